// Stand-in for the maps SDK's marker image (com.google.android.gms.maps.model.BitmapDescriptor):
// the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
