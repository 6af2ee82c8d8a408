/*
 * Obtains the device location for callers, preferring Google Play services' fused provider, then
 * Android LocationManager one-shot updates, then the values last saved in ConfigManager.
 * requestLocation either answers at once, when it is within three minutes of the last recorded
 * fix, or registers the caller's LocationCallback and starts updates. A fix arriving through
 * onLocationChanged, or the 20-second stopTask timeout, goes to updateLocation. updateLocation
 * notifies the waiting callbacks once on the UI thread via NotifyLocationListenersTask and saves
 * the result. All timers run on a main-looper Handler, and LocationTimeoutTask later stops any
 * updates still running.
 */
package com.syvitia.im.core.module.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.im.core.module.system.model.LocationInfo;
import com.syvitia.utils.AppLogger;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import bolts.Task;

public class LocationModule extends BaseModule implements LocationListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Delay before stopTask stops waiting for a live fix (20 000 ms); waiting callbacks are then
     * served from last-known or saved data.
     */
    private static final int REQUSET_TIMEOUT = 20 * 1000;
    /**
     * Window after the last recorded fix in which requestLocation reuses getLocation instead of
     * waiting: 180 000 ms, three minutes.
     */
    private static final long MIN_REQUEST_TIMEOUT = 180 * 1000;

    /**
     * Bound to the main looper, so stopTask and LocationTimeoutTask run on the UI thread whichever
     * thread calls requestLocation.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    LocationManager locationManager;

    private String provider;
    /**
     * True while a request still owes its callbacks an answer; updateLocation clears it when it
     * notifies them, so one request notifies at most once. It starts true before any request.
     */
    private boolean requestingFix = true;

    /**
     * Wall-clock millis of the last updateLocation that had a location; 0 means none yet, so the
     * first request never takes the reuse shortcut.
     */
    private long lastFixTime = 0;
    private long requestTime = 0;

    /**
     * Vector, so single add and remove calls are synchronized; entries are added by
     * requestLocation and dropped after notification or through removeListener.
     */
    List<LocationCallback> listeners = new Vector<>();

    /**
     * Returns true only if the fused client is already connected, or connected synchronously, and
     * updates were requested. GoogleApiClient.connect() is asynchronous, so on a first call
     * isConnecting() is normally true and this returns false, making requestLocation also use
     * LocationManager; onConnected later starts fused updates as well. A missing Play services or
     * any thrown error also yields false.
     */
    private boolean tryConnectGoogleApi() {
        try {
            AppLogger.logDebug("LocationModule", "tryConnect GoogleApi");
            boolean googleApiInited = false;

            if (!isGoogleApiConnected()) {
                int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                // Non-zero means Play services are missing or unusable, so the fused path is
                // skipped.
                if (isAvailable != 0) {
                    googleApiInited = false;
                } else {
                    if (locationRequest == null) {
                        // Interval of 10s, explicit fastest interval of 5s, high accuracy
                        locationRequest = LocationRequest.create();
                        locationRequest.setInterval(10000L);
                        locationRequest.setFastestInterval(5000L);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    }

                    // The client and the request are built once and reused by later calls; this
                    // module receives onConnected.
                    if (googleApiClient == null) {
                        googleApiClient = new GoogleApiClient.Builder(mContext)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(this)
                                .build();
                    }

                    AppLogger.logDebug("LocationModule", "connecting GoogleApi");
                    googleApiClient.connect();


                    if (googleApiClient.isConnecting()) {
                        googleApiInited = false;
                    } else if (isGoogleApiConnected()) {
                        googleApiInited = true;
                    }
                }
            } else {
                googleApiInited = true;
            }

            if (googleApiInited) {
                startGoogleUpdates();
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    private GoogleApiClient googleApiClient;
    private com.google.android.gms.location.LocationListener googleLocationListener;
    private LocationRequest locationRequest;

    private boolean isGoogleApiConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /**
     * Returns null when the client is not connected or the fused API throws, letting getLocation
     * try LocationManager next.
     */
    private Location getGoogleLastLocation() {
        if (isGoogleApiConnected()) {
            AppLogger.logDebug("LocationModule", "GoogleApi: LastLocation");
            try {
                return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The listener wrapper is created once so stopGoogleUpdates can remove that same instance;
     * fused fixes go into this module's onLocationChanged, which system updates also use.
     */
    private void startGoogleUpdates() {
        if (googleLocationListener == null) {
            googleLocationListener = new com.google.android.gms.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    AppLogger.logDebug("LocationModule", "GoogleApi: onLocationChanged: " + location);
                    LocationModule.this.onLocationChanged(location);
                }
            };
        }

        AppLogger.logDebug("LocationModule", "GoogleApi: requestLocationUpdates");
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, googleLocationListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-visible so LocationTimeoutTask can call it; does nothing while the client is not
     * connected.
     */
    final void stopGoogleUpdates() {
        if (isGoogleApiConnected()) {
            AppLogger.logDebug("LocationModule", "GoogleApi: stop Location");
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, googleLocationListener);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether a location request is still waiting for its fix.
     */
    public final boolean isLocating() {
        // requestingFix starts true, so this reports true even before any request has been made.
        return requestingFix;
    }

    /**
     * Reflects the provider stored by the last requestLocation, not the current device state;
     * false before any request.
     */
    public final boolean hasProvider() {
        return !TextUtils.isEmpty(provider);
    }

    /**
     * Picks the best enabled system provider in the order GPS, network, passive, logging every
     * enabled one. Returns null when there is no LocationManager or no provider is enabled.
     */
    public final String getProvider() {
        initLocationManager();
        if (locationManager != null) {
            List<String> providers = locationManager.getProviders(true);
            for (String s : providers) {
                AppLogger.logError("LocationModule", "loc provider: " + s);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return LocationManager.GPS_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return LocationManager.NETWORK_PROVIDER;
                } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    return LocationManager.PASSIVE_PROVIDER;
                }
            }
        }

        return null;
    }

    /**
     * Lazily fetches the system service; it stays null while mContext is null, which callers
     * check.
     */
    final void initLocationManager() {
        if (locationManager == null && mContext != null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Returns the freshest stored location without waiting: the fused last location, else
     * LocationManager last-known for GPS, network, then passive, else the values updateLocation
     * saved. lProviderType only labels the log line with the last source tried.
     */
    public final LocationInfo getLocation() {
        String lProviderType = "google api";
        Location location = getGoogleLastLocation();

        if (location == null) {
            initLocationManager();
            if (locationManager != null) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    lProviderType = LocationManager.GPS_PROVIDER;
                }

                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    lProviderType = LocationManager.NETWORK_PROVIDER;
                }

                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    lProviderType = LocationManager.PASSIVE_PROVIDER;
                }
            }
        }

        LocationInfo locationInfo = null;
        if (location != null) {
            locationInfo = new LocationInfo(location);
        } else {
            AppLogger.logError("LocationModule", "getLocationFromLocal");
            ConfigManager configManager = ConfigManager.getInstance();
            // The -1000 default marks a value that was never stored; a saved entry is used only
            // when both coordinates and the country name exist, otherwise null is returned.
            float longitude = configManager.getFloatValue("longitude", -1000.0f);
            float latitude = configManager.getFloatValue("Latitude", -1000.0f);
            String strAreaCode = configManager.getString("location_areacode", null);
            String strCountryCode = configManager.getString("location_countrycode", null);
            String strCountry = configManager.getString("location_country", null);
            String strProvince = configManager.getString("location_province", null);
            String strCity = configManager.getString("location_city", null);
            String strSubLocality = configManager.getString("location_sublocality", null);
            if (-1000.0f != longitude && -1000.0f != latitude
                    && !TextUtils.isEmpty(strCountry)) {
                locationInfo = new LocationInfo();
                locationInfo.fLongitude = longitude;
                locationInfo.fLatitude = latitude;
                locationInfo.strAreaCode = strAreaCode;
                locationInfo.strCountryCode = strCountryCode;
                locationInfo.strCountry = strCountry;
                locationInfo.strProvince = strProvince;
                locationInfo.strCity = strCity;
                locationInfo.strSubLocality = strSubLocality;
            }
        }
        AppLogger.logError("LocationModule", "getLastKnownLocation：" + lProviderType + (locationInfo != null ? (" log,lat:" + locationInfo.fLongitude + "," + locationInfo.fLatitude) : ""));


        return locationInfo;
    }

    /**
     * Returns a location at once only inside the three-minute reuse window; otherwise it returns
     * null and the answer reaches locationCallback later. With no context it returns null; with no
     * enabled provider it returns getLocation() and never registers the callback.
     */
    public final LocationInfo requestLocation(LocationCallback locationCallback) {
        boolean requestSuccess = false;

        if (mContext == null) {
            return null;
        }

        LocationInfo location = null;
        initLocationManager();

        provider = getProvider();
        //No location provider
        if (locationManager == null || TextUtils.isEmpty(provider)) {
            AppLogger.logError("LocationModule", "no location Provider");
            return getLocation();
        }

        requestingFix = true;
        requestTime = System.currentTimeMillis();
        // Example: last fix at t=1 000 000 ms and a request at t=1 150 000 ms gives 1 150 000 <= 1
        // 180 000, so the stored location is returned and requestingFix is cleared; updates still
        // start below and refresh the saved data.
        if (requestTime <= lastFixTime + MIN_REQUEST_TIMEOUT) {
            location = getLocation();
            if (location != null) {
                requestingFix = false;
            }
        }

        // A callback is registered only while an answer is still owed; contains() keeps the same
        // callback from being notified twice.
        if (requestingFix && locationCallback != null && !listeners.contains(locationCallback)) {
            listeners.add(locationCallback);
        }

        AppLogger.logError("LocationModule", "requestLocation");
        requestSuccess = tryConnectGoogleApi();


        if (!requestSuccess) {
            AppLogger.logError("LocationModule", "request Location From System");

            boolean isHasGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isHasNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isHasPassiveProvider = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            // Later providers are chained with ||, so a successful GPS request skips passive and
            // network, and a successful passive request skips network; at most one one-shot system
            // request succeeds per call.
            requestSuccess = false;
            if (isHasGpsProvider) {
                requestSuccess = requestSingleProvider(LocationManager.GPS_PROVIDER);
            }

            if (isHasPassiveProvider) {
                requestSuccess = requestSuccess || requestSingleProvider(LocationManager.PASSIVE_PROVIDER);
            }

            if (isHasNetworkProvider) {
                requestSuccess = requestSuccess || requestSingleProvider(LocationManager.NETWORK_PROVIDER);
            }

            // When every provider failed, this clears any partial registration; no timeout is
            // armed then.
            if (!requestSuccess) {
                locationManager.removeUpdates(this);
            }
        }

        // Removing before posting keeps a single pending stopTask, so a repeated request restarts
        // the 20-second window.
        if (requestSuccess) {
            mHandler.removeCallbacks(stopTask);
            mHandler.postDelayed(stopTask, REQUSET_TIMEOUT);
        }

        return location;
    }

    /**
     * Returns false instead of throwing when the request is refused, for example a
     * SecurityException without location permission. A null Looper delivers the update on the
     * calling thread's looper.
     */
    private boolean requestSingleProvider(String provider) {
        try {
            locationManager.requestSingleUpdate(provider, this, null);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void removeListener(LocationCallback locationCallback) {
        listeners.remove(locationCallback);
    }

    private Runnable timeoutTask;
    /**
     * Runs when no fix arrived within REQUSET_TIMEOUT. updateLocation(null) answers the waiting
     * callbacks from getLocation, but updates keep running for another 50 000 ms so a late fix can
     * still refresh the saved data; timeoutTask then stops them.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            updateLocation(null);

            if (timeoutTask == null) {
                timeoutTask = new LocationTimeoutTask(LocationModule.this);
            } else {
                // Reusing one timeoutTask lets this cancel an earlier pending stop before posting
                // it again.
                mHandler.removeCallbacks(timeoutTask);
            }

            //Calculate Time Out
            mHandler.postDelayed(timeoutTask, 50000);
        }
    };

    /**
     * System and fused fixes both arrive here. The first fix stops both sources and cancels both
     * timers, so stopTask and timeoutTask don't fire for a request that has finished.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLogger.logError("LocationModule", "onLocationChanged: " + (location != null));

        stopGoogleUpdates();
        locationManager.removeUpdates(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(stopTask);
            mHandler.removeCallbacks(timeoutTask);
        }

        updateLocation(new LocationInfo(location));
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider1) {
    }

    @Override
    public void onProviderDisabled(String provider1) {
    }

    /**
     * Cleanup on garbage collection: removes this listener from LocationManager and cancels both
     * pending timers.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(stopTask);
            mHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * A null input (the timeout path) falls back to getLocation. Any non-null result sets
     * lastFixTime, which opens the reuse window in requestLocation. The result is also written to
     * ConfigManager under the keys getLocation reads back, so the key strings must match there.
     */
    private void updateLocation(LocationInfo location) {
        if (location == null) {
            location = getLocation();
        }

        if (location != null) {
            lastFixTime = System.currentTimeMillis();
        }

        // Clearing requestingFix before posting means later calls for the same request only
        // refresh the saved data; listeners run on the UI thread and may receive null.
        if (requestingFix && listeners.size() > 0) {
            requestingFix = false;
            Task.call(new NotifyLocationListenersTask(this, location), Task.UI_THREAD_EXECUTOR);
        }

        if (location != null) {
            ConfigManager configManager = ConfigManager.getInstance();
            configManager.setFloatValue("Latitude", (float) location.fLatitude);
            configManager.setFloatValue("longitude", (float) location.fLongitude);
            configManager.putString2("location_areacode", location.strAreaCode);
            configManager.putString2("location_countrycode", location.strCountryCode);
            configManager.putString2("location_country", location.strCountry);
            configManager.putString2("location_province", location.strProvince);
            configManager.putString2("location_city", location.strCity);
            configManager.putString2("location_sublocality", location.strSubLocality);
            configManager.commitEdits();
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        AppLogger.logDebug("LocationModule", "onConnected");
        startGoogleUpdates();
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    /**
     * Blocking reverse geocode of one address with the platform Geocoder; the country code is
     * mapped to a zone code through the country module. Missing fields become empty strings, and
     * an IOException is swallowed. Any failure, including no address found, therefore ends in a
     * bare Exception rather than a null return.
     */
    public static LocationInfo geocodeLocation(double lat, double lng) throws Exception {
        LocationInfo locationInfo = null;
        try {
            Geocoder geocoder = new Geocoder(ImCoreProvider.getInstance().getAppContext());
            List<Address > addressList = geocoder.getFromLocation(lat, lng, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                String strCountryCode = address.getCountryCode();
                Country country = ImCoreProvider.getInstance().getCountryModule().findByRegion(strCountryCode);
                String strAreaCode = country != null ? country.zoneCode : null;
                String strCountry = address.getCountryName();
                String strProvince = address.getAdminArea();
                String strCity = address.getLocality();
                String strSubLocality = address.getSubLocality();

                locationInfo = new LocationInfo();
                locationInfo.fLatitude = lat;
                locationInfo.fLongitude = lng;
                locationInfo.strAreaCode = TextUtils.isEmpty(strAreaCode) ? "" : strAreaCode;
                locationInfo.strCountryCode = TextUtils.isEmpty(strCountryCode) ? "" : strCountryCode;
                locationInfo.strCountry = TextUtils.isEmpty(strCountry) ? "" : strCountry;
                locationInfo.strProvince = TextUtils.isEmpty(strProvince) ? "" : strProvince;
                locationInfo.strCity = TextUtils.isEmpty(strCity) ? "" : strCity;
                locationInfo.strSubLocality = TextUtils.isEmpty(strSubLocality) ? "" : strSubLocality;
                AppLogger.logError("LocationModule", "Country: " + strCountry +
                        " city: " + strCity);
            } else {
                AppLogger.logError("LocationModule", "get address by geocoder failed!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (locationInfo == null) {
            throw new Exception();
        }

        return locationInfo;
    }
    /**
     * Receives one result per registration, possibly null; NotifyLocationListenersTask ignores the
     * boolean it returns.
     */
    public interface LocationCallback {
        public boolean onLocationFound(LocationInfo location);
    }
}
