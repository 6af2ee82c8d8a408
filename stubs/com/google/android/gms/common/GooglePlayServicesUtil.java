package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil (Play services' location and maps are not
 * rebuilt here; their stand-ins are). The stand-ins are always there, so the answer is 0 (SUCCESS)
 * for any context.
 */
public final class GooglePlayServicesUtil {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context == null ? SERVICE_MISSING : SUCCESS;
    }
}
