package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile (the Facebook service is not rebuilt here). The profile
 * of the signed-in user is fetched only with a current token, and none can be had.
 */
public final class Profile {

    private Profile() {
    }

    /** Without a current access token there is nothing to fetch. */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
