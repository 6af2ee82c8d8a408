/*
 * Declares the four results NearPlacePresenterImpl delivers, each with an empty default.
 */
package com.syvitia.android.linkmessenger.ui.map.presenter;

import com.syvitia.android.linkmessenger.model.NearLocationData;

/**
 * Results of NearPlacePresenter. A screen overrides only the results it asks for.
 */
public interface NearPlaceCallback {

    /**
     * result is null when the search failed.
     */
    default void onSearchResult(NearLocationData result, int radius, String keyword) {
    }

    /**
     * From NearPlacePresenterImpl, location is never null: a failed lookup arrives as an empty
     * NearLocationData.
     */
    default void onNearPlacesLoaded(NearLocationData location, int searchRadius) {
    }

    /**
     * location is null when the geocoder filled none of the four address parts.
     */
    default void onLocationNameLoaded(String location) {
    }

    default void onAddressLoaded(double lat, double lng, String address) {
    }
}
