// Stand-in for the map camera's place (com.google.android.gms.maps.model.CameraPosition): the
// centre and the zoom the stand-in map's camera was last moved to.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
