package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps BitmapDescriptor (Play services' maps are not rebuilt here):
 * the image of a marker. The map draws nothing, so the image is not kept.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
