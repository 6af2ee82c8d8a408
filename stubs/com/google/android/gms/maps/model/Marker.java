package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services' maps Marker (Play services' maps are not rebuilt here): a marker a
 * map keeps, from the options it was added with.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
