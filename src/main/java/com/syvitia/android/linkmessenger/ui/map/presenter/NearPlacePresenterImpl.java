/*
 * Each public method starts one bolts Task on the background executor and continues on
 * Task.UI_THREAD_EXECUTOR to hand the result to the callback field. The callback is read when the
 * continuation runs, not when the request starts, so setting it to null meanwhile drops the
 * result. Requests are neither cancelled nor ordered, so two searches in a row may report in
 * either order. That is why onSearchResult carries the radius and keyword it was made for.
 */
package com.syvitia.android.linkmessenger.ui.map.presenter;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.model.NearLocationData;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.map.NearbyPlacesApi;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;

import java.util.Locale;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Runs the place lookups of NearbyPlacesApi and the reverse geocoding of LocationModule off the
 * UI thread and hands the results to the callback, which may be null.
 */
public final class NearPlacePresenterImpl extends BasePresenter implements NearPlacePresenter {
    /**
     * Package-private and not final, so it can be replaced or cleared; each continuation reads it
     * at delivery time.
     */
    NearPlaceCallback callback;
    /**
     * One API client is shared by every request of this presenter, including requests running at
     * the same time.
     */
    private final NearbyPlacesApi placesApi = new NearbyPlacesApi();

    public NearPlacePresenterImpl(NearPlaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void searchNearby(final String location, final int radius, final String pageToken, final String keyword) {
        // If textSearch throws, the task faults instead of the exception reaching the caller.
        Task.callInBackground(new Callable<NearLocationData>() {
            @Override
            public NearLocationData call() throws Exception {
                return placesApi.textSearch(location, radius, pageToken, keyword);
            }
        }).continueWith(new Continuation<NearLocationData, Object>() {
            @Override
            public Object then(Task<NearLocationData> task) throws Exception {
                if (callback != null) {
                    // getResult() is null when textSearch threw or returned null; that null is
                    // what the callback reads as a failed search.
                    callback.onSearchResult(task.getResult(), radius, keyword);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void searchNearPlaces(final String location, final int radius, final String pageToken, final NearLocationBean selectedLocation) {
        Task.callInBackground(new Callable<NearLocationData>() {
            @Override
            public NearLocationData call() throws Exception {
                // selectedLocation is passed to nearbySearch so that place can be left out of the
                // page.
                return placesApi.nearbySearch(location, radius, pageToken, selectedLocation);
            }
        }).continueWith(new Continuation<NearLocationData, Object>() {
            @Override
            public Object then(Task<NearLocationData> task) throws Exception {
                // A failed lookup arrives as an empty page, which the screens read as "nothing
                // more".
                NearLocationData data = task.getResult() != null ? task.getResult() : new NearLocationData();
                if (callback != null) {
                    callback.onNearPlacesLoaded(data, radius);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void loadLocationName(final LocationInfo location) {
        // A null fix returns at once, and no callback is made at all.
        if (location == null) {
            return;
        }
        // The coordinates are copied before the task starts, so later changes to the LocationInfo
        // fields do not affect the lookup.
        final double lat = location.fLatitude;
        final double lng = location.fLongitude;
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The most precise part of the address names the place.
                LocationInfo info = LocationModule.geocodeLocation(lat, lng);
                // The narrowest part wins: an empty sublocality with a city present gives the
                // city, and all four empty gives null.
                return firstNonEmpty(info.strSubLocality, info.strCity, info.strProvince, info.strCountry);
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // A failed lookup leaves the list without a current-location entry.
                if (callback != null && !task.isFaulted()) {
                    // A null name, with every part empty, is still passed on; only a lookup that
                    // threw is dropped.
                    callback.onLocationNameLoaded(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void loadAddress(final double latitude, final double longitude, LocationInfo location) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                LocationInfo info = LocationModule.geocodeLocation(latitude, longitude);
                // Parts go from widest to narrowest, the reverse of loadLocationName's order.
                return join(info.strCountry, info.strProvince, info.strCity, info.strSubLocality);
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // Without an address the point is named by its coordinates, so it can still be
                // picked.
                String address = task.isFaulted() ? null : task.getResult();
                // isEmpty covers both null and "". For example, 31.2304, 121.4737 becomes
                // "31.23040, 121.47370".
                if (TextUtils.isEmpty(address)) {
                    // Locale.US keeps '.' as the decimal mark, so the text is the same on every
                    // device locale.
                    address = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
                }
                if (callback != null) {
                    callback.onAddressLoaded(latitude, longitude, address);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Returns the first part that is neither null nor empty, or null when there is none, including
     * when no parts are given.
     */
    static String firstNonEmpty(String... parts) {
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                return part;
            }
        }
        return null;
    }

    /**
     * Null and empty parts are skipped without adding spaces: ("A", "", null, "B") gives "A B".
     */
    static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        // When every part is empty this gives "", which loadAddress then replaces with
        // coordinates.
        return builder.toString();
    }
}
