package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (the Facebook service is not rebuilt here). No
 * log-in can succeed, so there is never a current token: getCurrentAccessToken() is null until a
 * token is set.
 */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
