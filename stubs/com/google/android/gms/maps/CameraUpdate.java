package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services' maps CameraUpdate (Play services' maps are not rebuilt here): a new
 * camera target; the map draws nothing, so a zoom is not kept.
 */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
