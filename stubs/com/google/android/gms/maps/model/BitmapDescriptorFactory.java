package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps BitmapDescriptorFactory (Play services' maps are not rebuilt
 * here).
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored here; Play services makes the marker image from it.
        return new BitmapDescriptor();
    }
}
