package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location LocationListener (Play services' location is not rebuilt
 * here).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
