// Stand-in for a marker on the map (com.google.android.gms.maps.model.Marker). The map draws
// nothing here; a marker keeps what it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in map draws no info windows. */
    public boolean isInfoWindowShown() {
        return false;
    }
}
