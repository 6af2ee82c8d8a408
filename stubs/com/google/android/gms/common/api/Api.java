package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (Play services' location is not rebuilt here): names a service
 * that a GoogleApiClient connects to.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
