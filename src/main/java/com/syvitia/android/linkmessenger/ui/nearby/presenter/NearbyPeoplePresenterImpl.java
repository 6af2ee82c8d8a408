/*
 * Finds people near the device's position in pages of 20 and hands the growing list to the view.
 * loadNearby resets paging and asks the location module for a position, with this presenter as the
 * callback. The search starts at once when a position is returned directly, or later in
 * onLocationFound. Each successful page from the LBS listener updates the paging fields in
 * lbsRequest and is appended to nearbyUsers, and reloadNearby reuses those fields to fetch the
 * next page. The chosen filter is stored under a per-user config key and read back on
 * construction.
 */
package com.syvitia.android.linkmessenger.ui.nearby.presenter;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.nearby.view.NearbyPeopleContract;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.lbs.LbsListener;
import com.syvitia.im.core.module.lbs.LbsService;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;

public final class NearbyPeoplePresenterImpl extends BasePresenter implements NearbyPeopleContract, LocationModule.LocationCallback {

    /**
     * Reused for every search: type, skipCount and serIndex carry the filter and paging between
     * requests, and requestNearby fills in the coordinates.
     */
    LbsService.LbsRequest lbsRequest = new LbsService.LbsRequest();

    private LocationInfo location;
    /**
     * Holds the first page's list object itself, with later pages appended to it; the view
     * receives this same reference each time.
     */
    ArrayList<LbsContact> nearbyUsers;
    private int filter = 1;
    NearbyPeopleContract.NearbyPeopleView view;

    public NearbyPeoplePresenterImpl(NearbyPeopleContract.NearbyPeopleView nearbyPeopleView) {
        this.view = nearbyPeopleView;

        // Falls back to filter 1 when nothing is stored for the current user.
        filter = ConfigManager.getInstance().getInt(ConfigManager.getUserScopedKey("nearby_filter_"), 1);
        lbsRequest.type = filter;
        lbsRequest.length = 20;

        autoResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback that loadNearby registered through requestLocation, so later
        // location results no longer call onLocationFound.
        ImCoreProvider.getInstance().getLocationModule().removeListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();

        bindModule(ImCoreProvider.getInstance().getLbsService(), new LbsListener() {
            @Override
            public void onLbsContacts(int errorCode, int startIndex, int serIndex, ArrayList<LbsContact> list) {
                if (view != null) {
                    int userCount = 0;

                    if (errorCode == 0) {
                        // The next request skips past this page: a reply with startIndex 20 sets
                        // skipCount to 40, and serIndex is kept exactly as the server sent it.
                        lbsRequest.serIndex = serIndex;
                        lbsRequest.skipCount = startIndex + 20;
                        if (list != null) {
                            userCount = list.size();
                            if (nearbyUsers != null) {
                                nearbyUsers.addAll(list);
                            } else {
                                nearbyUsers = list;
                            }
                        }

                    } else {
                        // Failures are sent to statistics and toasted, then the view still gets
                        // onNearbyLoaded with count 0 and the list held so far.
                        ClientErrorFileEvent event = new ClientErrorFileEvent();
                        event.location = "nearby";
                        event.errorType = "common";
                        event.code = errorCode;
                        event.info = "onLbsFindFail";
                        event.stackTrace = "";
                        StatisticsAgent.getInstance().onEvent(event);
                        ErrorToast.toastIfError(errorCode);
                    }

                    view.onNearbyLoaded(startIndex, userCount, nearbyUsers);
                }
            }

            @Override
            public void onLbsDone(int errorCode) {
                if (view != null) {
                    // errorCode 0 is shown as an empty result, any other code as an error.
                    if (errorCode == 0) {
                        view.onNearbyEmpty();
                    } else {
                        view.onNearbyError(errorCode);
                    }
                }
            }
        });
    }

    @Override
    public void setFilter(int filter) {
        // Stores the filter at once, but only loadNearby copies it into the request type, so
        // reloadNearby keeps paging with the previous filter.
        this.filter = filter;
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.putInt2(ConfigManager.getUserScopedKey("nearby_filter_"), filter);
        configManager.commitEdits();
    }

    @Override
    public boolean loadNearby() {
        if (!isOnlineAndLoggedIn(false)) {
            return false;
        }

        // A fresh load starts from the first page and drops the people already loaded.
        lbsRequest.skipCount = 0;
        lbsRequest.serIndex = 0;
        lbsRequest.type = filter;

        if (nearbyUsers != null) {
            nearbyUsers.clear();
        }

        LocationModule locationModule = ImCoreProvider.getInstance().getLocationModule();
        // If this returns null while a provider exists, the method still returns true and the
        // search waits for onLocationFound. Without a provider, the view gets onLocationFailed and
        // false is returned.
        location = locationModule.requestLocation(this);
        if (location == null) {
            if (!locationModule.hasProvider()) {
                if (view != null) {
                    view.onLocationFailed();
                }
                return false;
            }
        } else {
            requestNearby();
        }
        return true;
    }

    @Override
    public boolean reloadNearby() {
        if (!isOnlineAndLoggedIn(false)) {
            return false;
        }

        // Skips the paging reset, so the request continues from the skipCount and serIndex of the
        // last successful page.
        requestNearby();
        return true;
    }

    @Override
    public boolean stopNearby() {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        // Asks the LBS service to clear its data. Unlike the load methods, it checks
        // isOnlineAndLoggedIn with true.
        ImCoreProvider.getInstance().getLbsService().clearLbs();
        return true;
    }

    private void requestNearby() {
        if (location != null) {
            AppLogger.logDebug("NearbyFriendPresenter", "getLocation lat:" + location.fLatitude
                    + ", lng:" + location.fLongitude);
            // The location's coordinates are narrowed to float for the request.
            lbsRequest.latitude = (float) location.fLatitude;
            lbsRequest.longitude = (float) location.fLongitude;
            LbsService.findLbs(lbsRequest);
        } else if (view != null) {
            view.onLocationFailed();
        }
    }

    @Override
    public boolean onLocationFound(LocationInfo locationInfo) {
        location = locationInfo;

        // A null fix is replaced by a placeholder with 361 for both coordinates, so a search is
        // still sent.
        if (locationInfo == null) {
            location = new LocationInfo();
            location.fLatitude = 361;
            location.fLongitude = 361;
        }

        if (isOnlineAndLoggedIn(true)) {
            requestNearby();
        } else {
            if (view != null) {
                view.onNearbyLoaded(0, 0, nearbyUsers);
            }
        }
        return false;
    }
}
