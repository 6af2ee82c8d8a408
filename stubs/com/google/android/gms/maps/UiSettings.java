package com.google.android.gms.maps;

/**
 * Stand-in for Play services' maps UiSettings (Play services' maps are not rebuilt here): the map's
 * controls. The map draws nothing, so they are not kept.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
