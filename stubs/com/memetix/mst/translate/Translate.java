package com.memetix.mst.translate;

import com.memetix.mst.language.Language;

import java.net.UnknownHostException;

/**
 * Stand-in for the Microsoft Translator client's Translate (the translator service is not rebuilt
 * here and no served package translates): every call fails as a call to an unreachable service
 * would, after the same checks of its arguments.
 */
public final class Translate {
    private static String clientId;
    private static String clientSecret;

    private Translate() {
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static void setClientSecret(String secret) {
        clientSecret = secret;
    }

    public static String[] execute(String[] texts, Language toLang) throws Exception {
        if (clientId == null || clientSecret == null) {
            throw new RuntimeException("Must provide a Windows Azure Marketplace Client Id and Client Secret");
        }
        if (texts == null || toLang == null) {
            throw new IllegalArgumentException("Nothing to translate");
        }
        throw new UnknownHostException("The translator service cannot be reached");
    }
}
