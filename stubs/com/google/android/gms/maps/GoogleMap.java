package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play services' GoogleMap (Play services' maps are not rebuilt here). It draws
 * nothing, but keeps the camera's target and the markers it is given; a tap on the map's view
 * reaches the click listener with the camera's target.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener clickListener;
    private LatLng cameraTarget = new LatLng(0, 0);

    GoogleMap() {
    }

    /**
     * The type is ignored here; Play services switches the drawn map to it.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here; Play services shows the location layer and throws SecurityException without a
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap on the map: the listener gets the point under it, here the camera's target. */
    void onTap() {
        if (clickListener != null) {
            clickListener.onMapClick(cameraTarget);
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void clear() {
        markers.clear();
    }
}
