package com.syvitia.android.linkmessenger.ui.map.presenter;

import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.module.system.model.LocationInfo;

/**
 * Places around a location for the place picker and the place search. Every result comes back
 * through NearPlaceCallback on the UI thread.
 */
public interface NearPlacePresenter extends Presenter {

    /**
     * Places matching the keyword around location ("lat,lng"). The result goes to onSearchResult
     * together with the radius and the keyword it was made for.
     */
    void searchNearby(String location, int radius, String pageToken, String keyword);

    /**
     * Places around location ("lat,lng"), leaving out the selected one. The result goes to
     * onNearPlacesLoaded.
     */
    void searchNearPlaces(String location, int radius, String pageToken, NearLocationBean selectedLocation);

    /**
     * The name of the place at the given fix, for onLocationNameLoaded.
     */
    void loadLocationName(LocationInfo location);

    /**
     * The address of a point picked on the map, for onAddressLoaded.
     */
    void loadAddress(double latitude, double longitude, LocationInfo location);
}
