package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile (the Facebook service is not rebuilt here). The profile
 * of the signed-in user is fetched only with a current token, and none can be had.
 */
public final class Profile {
    private static Profile currentProfile;

    private Profile() {
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Without a current access token there is nothing to fetch. */
    public static void fetchProfileForCurrentAccessToken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            synchronized (Profile.class) {
                currentProfile = null;
            }
        }
    }
}
