package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps BitmapDescriptor (Play services' maps are not rebuilt here):
 * the image of a marker, here a drawable resource.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
