package com.vk.sdk;

/**
 * Stand-in for the VK SDK's VKAccessToken (the VK service is not rebuilt here).
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;

    private static VKAccessToken current;

    /**
     * Stays null, since only logout sets it, and only to null; the SDK returns the token that a
     * log-in saved.
     */
    public static synchronized VKAccessToken currentToken() {
        return current;
    }

    static synchronized void replaceToken(VKAccessToken token) {
        current = token;
    }
}
