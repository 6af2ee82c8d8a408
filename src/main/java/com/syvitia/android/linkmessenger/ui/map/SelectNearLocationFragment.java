/*
 * Shows a map and a paged list of places near the device so the user can pick one, and reports
 * picks, list sizes and map taps through NearLocationListener. A location fix comes from
 * LocationModule, either at once in onCreateView or later through locationListener; updateLocation
 * then adjusts the coordinates inside a fixed box, builds currentLocation and asks the presenter
 * for the place name and a page of nearby places. Presenter callbacks, ignored once destroyed is
 * set, fill NearLocationAdapter, drive the pull-down footer and redraw markers, and the entry for
 * the current position is inserted once from pendingLocationName. A live map is added when Play
 * services are available and set up in onResume; otherwise a static map image is loaded from a
 * URL.
 */
package com.syvitia.android.linkmessenger.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvitia.util.ScreenUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.NearLocationAdapter;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.model.NearLocationData;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlaceCallback;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlacePresenter;
import com.syvitia.android.linkmessenger.ui.map.presenter.NearPlacePresenterImpl;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.android.linkmessenger.utils.geo.Coordinate;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Hosts the nearby-place picker and handles taps on the "don't show" row, the search bar, the
 * open-location-settings button and the my-location icon through onClick.
 */
public class SelectNearLocationFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = SelectNearLocationFragment.class.getSimpleName();

    /**
     * Read once in onCreate and used only to size the static map image and its container.
     */
    private int screenWidth, screenHeight;
    private SupportMapFragment mapFragment;
    private FrameLayout mapContainer;
    PullDownView pullDownView;
    NearLocationAdapter adapter;
    private View noLocationLayout;
    ImageView noShowCheckImage;
    private ImageView myLocationImage;
    TextView noDataText;
    private View noShowView;
    LocationInfo locationInfo;
    /**
     * Paging token from the last nearby-places response, passed back on load-more; null until a
     * response carries one.
     */
    String nextPageToken;
    /**
     * Place chosen before this fragment opened, from the arguments or saved state; it is listed
     * first and marked selected, and buildCurrentLocationBean skips a current-location entry whose
     * name equals this one's.
     */
    NearLocationBean selectedLocation;
    private GoogleMap googleMap;
    private final int zoomLevel = 15;
    /**
     * Starts at 500 and is replaced by the radius each nearby-places response reports, so later
     * pages reuse it.
     */
    int searchRadius = 500;

    /**
     * currentLocation is "lat,lng" built from the adjusted fix, for example "39.9,116.4"; it stays
     * null until the first fix and gates the search screen and load-more. pendingLocationName
     * holds a looked-up place name until it is turned into a list entry.
     */
    String currentLocation, pendingLocationName;
    /**
     * Set in onDestroy so presenter callbacks that arrive later do not touch views or the adapter.
     */
    boolean destroyed = false;
    /**
     * Set in onPause and consumed in onResume to retry the location request once the fragment
     * comes back.
     */
    private boolean wasPaused = false;
    public NearLocationListener listener;
    /**
     * When true, the "don't show location" row is visible and nothing is selected for the user
     * automatically; when false, the current-location entry is selected and reported to the
     * listener as soon as it is built.
     */
    boolean showDontShowOption = true;
    private NearbyPlacesApi mapUrlBuilder = new NearbyPlacesApi();

    /**
     * Builds the presenter whose three callbacks turn name, address and nearby-place lookups into
     * list rows and markers.
     */
    @Override
    protected final Presenter createPresenter() {
        NearPlacePresenter presenter = new NearPlacePresenterImpl(new NearPlaceCallback() {
            @Override
            public void onLocationNameLoaded(String location) {
                if (!TextUtils.isEmpty(location) && !destroyed) {
                    pendingLocationName = location;
                    // With an empty list the name is left in pendingLocationName, and
                    // onNearPlacesLoaded adds the entry after the first page arrives.
                    if (adapter == null || adapter.getCount() <= 0) {
                        return;
                    }
                    // Returns null if the name matches the preselected place, so no duplicate row
                    // is added; otherwise the new row goes to the top of the list.
                    final NearLocationBean locationBean = buildCurrentLocationBean();
                    if (locationBean != null) {
                        adapter.list.add(0, locationBean);
                        adapter.notifyDataSetChanged();

                        showMarker(locationBean, true);
                        if (listener != null && !showDontShowOption) {
                            listener.onLocationSelected(locationBean, true);
                        }
                    }
                }
            }

            @Override
            public void onAddressLoaded(double lat, double lng, String address) {
                if (!destroyed) {
                    // Adds a row for a tapped map point now that its address is known, then
                    // scrolls the list to the top so it is visible.
                    NearLocationBean nearLocationBean = adapter.addMapLocation(lat, lng, address, false, true);
                    showMarker(nearLocationBean, false);
                    pullDownView.setSelection(0);
                    if (listener != null && !showDontShowOption) {
                        listener.onLocationSelected(nearLocationBean, true);
                    }
                }
            }

            @Override
            public void onNearPlacesLoaded(NearLocationData location, int searchRadius) {
                if (!destroyed) {
                    // Keeps the radius the presenter used so load-more asks for the same area.
                    SelectNearLocationFragment.this.searchRadius = searchRadius;

                    // Checked before nextPageToken is overwritten below, so the preselected marker
                    // is redrawn only when no page token is held yet, as on the first response.
                    if (selectedLocation != null && TextUtils.isEmpty(nextPageToken)) {
                        showMarker(selectedLocation, true);
                    }
                    nextPageToken = location != null ? location.nextPageToken : null;

                    // Handles a place name that arrived while the list was still empty;
                    // buildCurrentLocationBean clears the name, so the row is added only once.
                    if(!TextUtils.isEmpty(pendingLocationName)){
                        final NearLocationBean locationBean = buildCurrentLocationBean();
                        if(locationBean != null){
                            adapter.addLocation(locationBean);
                            showMarker(locationBean, true);

                            if (listener != null && !showDontShowOption) {
                                listener.onLocationSelected(locationBean, true);
                            }
                        }
                    }

                    // A non-empty page is appended and the footer switches back to load-more; an
                    // empty or null page marks the end, but only if something is already listed.
                    if (location != null && location.list.size() > 0) {
                        adapter.addLocations(location.list);
                        pullDownView.onLoadMoreComplete();
                        pullDownView.showFoot();
                        pullDownView.setFootLoadMore();
                    } else {
                        if (adapter.getCount() > 0) {
                            pullDownView.setNoMoreDataDefault();
                        }
                    }
                    // Swaps the list for the no-data text when nothing is listed, and switches
                    // back only if the text is currently on screen.
                    if (adapter.getCount() == 0) {
                        pullDownView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        if (noDataText.isShown()) {
                            pullDownView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                        }
                    }
                    // Reported after every page so the host can track the total number of rows.
                    if (listener != null) {
                        listener.onCountChanged(adapter.getCount());
                    }
                }
            }
        });
        presenter.disableResume(false);
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; note that the saved-state read falls
        // back to false when the key is missing, while the argument read falls back to true.
        if (savedInstanceState != null) {
            selectedLocation = (NearLocationBean) savedInstanceState.getSerializable("extrs_result_location_info");
            showDontShowOption = savedInstanceState.getBoolean("extrs_isshow_dontshow");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                selectedLocation = (NearLocationBean) bundle.getSerializable("extrs_result_location_info");
                showDontShowOption = bundle.getBoolean("extrs_isshow_dontshow", true);
            }
        }

        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the root XML element are not applied by
        // a container here.
        View rootView = inflater.inflate(R.layout.fragment_selectlocation, null);
        pullDownView = (PullDownView) rootView.findViewById(R.id.select_location_listview);
        noDataText = (TextView) rootView.findViewById(R.id.select_location_nodata_txt);
        noShowCheckImage = (ImageView) rootView.findViewById(R.id.select_location_noshow_sel_img);

        noShowView = rootView.findViewById(R.id.select_location_noShow_view);
        mapContainer = (FrameLayout) rootView.findViewById(R.id.select_location_map_view);
        noLocationLayout = rootView.findViewById(R.id.select_location_nolocation_layout);
        myLocationImage = (ImageView) rootView.findViewById(R.id.mylocation_img);

        rootView.findViewById(R.id.select_location_noShow_view).setOnClickListener(this);
        rootView.findViewById(R.id.select_location_search_view).setOnClickListener(this);
        rootView.findViewById(R.id.select_location_openlocation_btn).setOnClickListener(this);
        myLocationImage.setOnClickListener(this);
        // The "don't show" row only exists for the mode in which the user may opt out of sharing a
        // location.
        if(!showDontShowOption) {
            noShowView.setVisibility(View.GONE);
        }
        // Hidden until a location request fails and no provider is available.
        noLocationLayout.setVisibility(View.GONE);
        adapter = new NearLocationAdapter(getActivity());
        pullDownView.setAdapter(adapter);
        pullDownView.setFootNormal();
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Paging waits for the first fix; before then currentLocation is null and
                // load-more does nothing.
                if (!TextUtils.isEmpty(currentLocation)) {
                    ((NearPlacePresenter) getPresenter()).searchNearPlaces(currentLocation, searchRadius, nextPageToken, selectedLocation);
                }
            }

        });
        pullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NearLocationBean location = (NearLocationBean) parent.getItemAtPosition(position);

                // A row still waiting for its address cannot be chosen; a toast is shown instead.
                if (location.isLoadingLocation) {
                    ToastUtils.showMessage(R.string.nearby_autorefresh_getlocation);
                } else {
                    // Picking any place clears the "don't show" check mark.
                    if (showDontShowOption) {
                        noShowCheckImage.setVisibility(View.GONE);
                    }
                    adapter.selectLocation(location);
                    showMarker(location, true);
                    if (listener != null) {
                        listener.onLocationSelected(location, true);
                    }
                }
            }
        });

        // The preselected place is listed before any search result, so it stays at the top, and
        // the host is told the count at once.
        if (selectedLocation != null && !TextUtils.isEmpty(selectedLocation.name)) {
            selectedLocation.isSelected = true;
            noShowCheckImage.setVisibility(View.GONE);
            adapter.addLocation(selectedLocation);
            if (listener != null) {
                listener.onCountChanged(adapter.getCount());
            }
        }

        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            LocationModule locationModule = CoreManager.getInstance().getLocationModule();
            // requestLocation may return a fix at once; otherwise locationListener receives it
            // later and the footer shows a loading state.
            locationInfo = locationModule.requestLocation(locationListener);
            if(locationInfo != null) {
                updateLocation();
            } else {
                pullDownView.showFootLoading();
                // An empty provider name is taken to mean location is off, so the open-settings
                // layout is shown and the footer hidden.
                boolean hasPermission = !TextUtils.isEmpty(locationModule.getProvider());
                if (!hasPermission) {
                    noLocationLayout.setVisibility(View.VISIBLE);
                    pullDownView.hideFoot();
                } else {
                    pullDownView.setFootName(getString(R.string.nearby_autorefresh_getlocation));
                }
            }

            // With Play services, a SupportMapFragment is placed into the map layout; the
            // GoogleMap itself is fetched in onResume. Without them, a static image is used, which
            // needs a fix already held.
            if (isPlayServicesAvailable(activity)) {
                if (!destroyed) {
                    mapContainer.setVisibility(View.VISIBLE);
                    mapContainer.removeAllViews();
                    View mapLayout = View.inflate(getActivity(), R.layout.layout_map, null);
                    mapContainer.addView(mapLayout, new ViewGroup.LayoutParams(ViewGroup.
                            LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mapFragment = SupportMapFragment.newInstance();
                    // commitAllowingStateLoss lets the map be added even if state has already been
                    // saved.
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_map, mapFragment).commitAllowingStateLoss();
                }
            } else {
                showStaticMap();
            }
        }
        return rootView;
    }

    /**
     * Does nothing without a fix, since the image URL is built from its coordinates.
     */
    private void showStaticMap() {
        if (locationInfo != null) {
            mapContainer.removeAllViews();
            mapContainer.setVisibility(View.VISIBLE);
            View mapLayout = View.inflate(getActivity(), R.layout.layout_map_img, null);
            ImageView imageView = (ImageView) mapLayout.findViewById(R.id.mapview_im);
            imageView.setOnClickListener(this);
            // The image is a quarter of the screen height, or height / 4.5 on screens wider than
            // 1000 px; for 1080 x 1920 that is (int) 426.67 = 426 px, and for 720 x 1280 it is 320
            // px.
            int height = screenHeight / 4;
            if (screenWidth > 1000) {
                height = (int) (screenHeight / 4.5);
            }
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = height;
            mapContainer.getLayoutParams().height = height;
            mapContainer.addView(mapLayout, new ViewGroup.LayoutParams(screenWidth, height));

            // Recreates the URL builder if the field is null before it is used.
            if (mapUrlBuilder == null) {
                mapUrlBuilder = new NearbyPlacesApi();
            }

            String mapUrl = mapUrlBuilder.getStaticMapUrl(locationInfo.fLatitude, locationInfo.fLongitude, screenWidth, height);
            ImageLoader.getInstance()
                    .displayImage(mapUrl, imageView, ImageOptionsUtil.getInstance().getDefaultOptions());
        }
    }

    /**
     * Receives fixes requested in onCreateView and onResume; the listener is removed in onDestroy.
     */
    private LocationModule.LocationCallback locationListener = new LocationModule.LocationCallback() {
        @Override
        public boolean onLocationFound(LocationInfo info) {
            FragmentActivity activity = getHostActivity();
            if (activity != null) {
                // Only the first non-null fix is used, because currentLocation is set by
                // updateLocation. It is also used only while the list holds at most the
                // preselected entry.
                if (info != null && currentLocation == null) {
                    if (adapter.getCount() <= 1) {
                        locationInfo = info;
                        updateLocation();
                        noLocationLayout.setVisibility(View.GONE);
                        pullDownView.setFootName(activity.getString(R.string.msg_operating));
                        pullDownView.showFootLoading();
                        if(!isHidden()) {
                            try {
                                if (!isPlayServicesAvailable(activity)) {
                                    showStaticMap();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else if (info == null) {
                    // A null fix triggers a position lookup through the native layer instead.
                    JavaCallC.GetPositionByIp();
                }
            }
            return false;
        }
    };

    /**
     * 更新坐标
     */
    private void updateLocation() {
        // Adjusts the raw fix in place on locationInfo, then starts the name lookup and the nearby
        // search from the adjusted point.
        if (locationInfo != null) {
            double latitude = locationInfo.fLatitude;
            double longitude = locationInfo.fLongitude;
            Coordinate coord = new Coordinate();

            // 判断是否需要坐标转换
            boolean needTranslate = !(longitude < 72.004 || longitude > 137.8347
                    || latitude < 0.8293 || latitude > 55.8271);

            // Points outside the fixed longitude/latitude box are used as they are; for example
            // longitude 2.35 keeps its raw value.
            if (needTranslate) {
                // 有偏移
                double x = longitude - 105.0;
                // Offsets are polynomial and sine series in x and y relative to longitude 105 and
                // latitude 35; for a fix at 116.4, 39.9 this gives x = 11.4 and y = 4.9.
                double y = latitude - 35.0;
                // 经度数据
                double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                        * Math.sqrt(Math.abs(x));
                dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math
                        .sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
                dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0
                        * Math.PI)) * 2.0 / 3.0;
                dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math
                        .sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;

                // 维度数据
                double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                        + 0.2 * Math.sqrt(Math.abs(x));
                dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math
                        .sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
                dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0
                        * Math.PI)) * 2.0 / 3.0;
                dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math
                        .sin(y * Math.PI / 30.0)) * 2.0 / 3.0;

                // 转换后的经纬度
                double RLat = latitude / 180.0 * Math.PI;
                double ee = 0.00669342162296594323;
                double magic = Math.sin(RLat);
                magic = 1 - ee * magic * magic;
                double sqrtmagic = Math.sqrt(magic);
                // Scales the metre-like offsets to degrees using the sine of the latitude; the
                // longitude offset is also divided by cos of the latitude, so it grows toward the
                // poles.
                dLat = (dLat * 180.0) / ((6335552.717000426 / (magic * sqrtmagic)) * Math.PI);
                dLon = (dLon * 180.0) / ((6378245.0 / sqrtmagic) * Math.cos(RLat) * Math.PI);
                coord.latitude = latitude + dLat;
                coord.longitude = longitude + dLon;
            }
            else {
                // 无偏移
                coord.latitude = latitude;
                coord.longitude = longitude;
            }

            // Writes the adjusted point back to locationInfo, so markers, the camera and the
            // static map all use the same coordinates.
            locationInfo.fLatitude = coord.latitude;
            locationInfo.fLongitude = coord.longitude;

            currentLocation = locationInfo.fLatitude + "," + locationInfo.fLongitude;
            // The name lookup is skipped when the preselected place already is the current
            // location, which avoids a second current-location row.
            if (selectedLocation == null || !selectedLocation.isCurrentLocation) {
                ((NearPlacePresenter) getPresenter()).loadLocationName(locationInfo);
            }

            // The my-location button only makes sense on the live map.
            if (isPlayServicesAvailable(getHostActivity())) {
                myLocationImage.setVisibility(View.VISIBLE);
            }
            ((NearPlacePresenter) getPresenter()).searchNearPlaces(currentLocation, searchRadius, nextPageToken, selectedLocation);
            // Centres and zooms the map on the fix; this does nothing until googleMap exists, and
            // onResume repeats it once the map is ready.
            moveCamera(locationInfo.fLatitude, locationInfo.fLongitude, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GoogleMap is fetched only once; if getMap returns null the static image is shown
        // instead.
        if (mapFragment != null && googleMap == null) {
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                // map type and UI settings
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                UiSettings uiSettings1 = googleMap.getUiSettings();
                uiSettings1.setCompassEnabled(true);
                // The map's own location layer is kept off; the device position is drawn as a
                // marker in showMarker.
                googleMap.setMyLocationEnabled(false);

                mapContainer.setVisibility(View.VISIBLE);

                // Catches up on a fix that arrived before the map was available.
                if (locationInfo != null) {
                    moveCamera(locationInfo.fLatitude, locationInfo.fLongitude, true);
                }

                GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Taps do nothing until the list has rows; the toast shows the no-data
                        // text or a still-locating message.
                        if (adapter.getCount() == 0) {
                            if (noDataText.isShown()) {
                                ToastUtils.showText(noDataText.getText().toString());
                            } else {
                                ToastUtils.showMessage(R.string.nearby_autorefresh_getlocation);
                            }
                        } else {
                            if (listener != null) {
                                listener.onListCleared();
                            }
                            if (showDontShowOption) {
                                noShowCheckImage.setVisibility(View.GONE);
                            }
                            // Adds a placeholder row named with the locating text for the tapped
                            // point; loadAddress later calls onAddressLoaded, which adds a row
                            // with the real address.
                            NearLocationBean nearLocationBean = adapter.addMapLocation(latLng.latitude, latLng.longitude, getString(R.string.nearby_autorefresh_getlocation), true, false);
                            nearLocationBean.isGoogleMap = true;
                            showMarker(nearLocationBean, false);

                            ((NearPlacePresenter) getPresenter()).loadAddress(latLng.latitude, latLng.longitude, locationInfo);
                        }
                    }
                };
                googleMap.setOnMapClickListener(mapClickListener);
            } else {
                showStaticMap();
            }
        }

        // Retries the location request only after a pause, when no fix is held and the list holds
        // at most the preselected row, for example after coming back from the location settings
        // screen that the open-location button launches.
        if (locationInfo == null && adapter != null && adapter.getCount() <= 1 && wasPaused) {
            wasPaused = false;
            locationInfo = CoreManager.getInstance().getLocationModule().requestLocation(locationListener);
            if (locationInfo != null) {
                updateLocation();
                noLocationLayout.setVisibility(View.GONE);
                if (!isPlayServicesAvailable(getHostActivity())) {
                    showStaticMap();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onDestroy() {
        // Set before anything else so presenter callbacks arriving during teardown are ignored.
        destroyed = true;
        if (googleMap != null) {
            googleMap.clear();
        }
        super.onDestroy();

        // Stops further fixes from reaching this fragment's views.
        CoreManager.getInstance().getLocationModule().removeListener(locationListener);
    }

    /**
     * Redraws from scratch: the chosen place plus, unless it is exactly the device position, a
     * separate device marker; showSelLatLng decides whether the camera also zooms.
     */
    final void showMarker(NearLocationBean location, boolean showSelLatLng) {
        if (location != null && googleMap != null) {
            try {
                googleMap.clear();
                int locationRes = R.drawable.icon_map_large;
                // Exact double equality, so only a row built from the same adjusted fix, such as
                // the current-location row, gets the selected location icon.
                if (location.latitude == locationInfo.fLatitude && location.longitude == locationInfo.fLongitude) {
                    locationRes = R.drawable.ic_map_location_sel;
                } else {
                    LatLng currentLatLng = new LatLng(locationInfo.fLatitude, locationInfo.fLongitude);
                    googleMap.addMarker(new MarkerOptions().position(currentLatLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location)));
                }
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                googleMap.addMarker(new MarkerOptions().position(latLng).title(location.name).snippet(location.address)
                        .icon(BitmapDescriptorFactory.fromResource(locationRes)));

                moveCamera(location.latitude, location.longitude, showSelLatLng);
            } catch (Exception e) {
            }
        }
    }

    /**
     * With zoom the camera jumps to level 15; without it the camera keeps the current zoom and
     * only recentres.
     */
    private void moveCamera(double lat, double lng, boolean zoom) {
        if (googleMap != null) {
            LatLng latLng = new LatLng(lat, lng);
            if (zoom) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads, so the preselected place and mode survive
        // recreation.
        outState.putSerializable("extrs_result_location_info", selectedLocation);
        outState.putBoolean("extrs_isshow_dontshow",showDontShowOption);
    }

    /**
     * Gets if the Google Play service exists, access the google map.
     * @param context Context
     * @return boolean
     */
    private static boolean isPlayServicesAvailable(Context context) {
        // Returns false for a null context or if the check throws; only a result code of 0 counts
        // as available.
        boolean mapEnabled = false;
        try {
            if (context != null) {
                mapEnabled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return mapEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one passed to SearchNearPlaceActivity.start in onClick.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            if(data != null) {
                NearLocationBean nearLocationBean = (NearLocationBean) data.getSerializableExtra("extrs_result_location_info");
                // selectLocation returns the row position, which is used to scroll the list to the
                // chosen place.
                int pos = adapter.selectLocation(nearLocationBean);
                pullDownView.setSelection(pos);
                if (showDontShowOption) {
                    noShowCheckImage.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onLocationSelected(nearLocationBean, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opting out clears any selected row and tells the listener that nothing is selected.
            case R.id.select_location_noShow_view:
                adapter.clearSelection();
                noShowCheckImage.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onLocationSelected(null, false);
                }
                break;
            case R.id.select_location_search_view:
                // The search screen needs the current "lat,lng" string, so it stays closed until
                // the first fix.
                if(currentLocation != null) {
                    SearchNearPlaceActivity.start(this, 1, currentLocation);
                }else{
                    ToastUtils.showMessage(R.string.nearby_autorefresh_getlocation);
                }
                break;
            case R.id.select_location_openlocation_btn:
                IntentUtils.openLocationSettings(getActivity());
                break;
            // Recentres on the adjusted device position at zoom level 15.
            case R.id.mylocation_img:
                if (locationInfo != null) {
                    moveCamera(locationInfo.fLatitude, locationInfo.fLongitude, true);
                }
                break;
        }
    }

    /**
     * 生成当前搜索的位置
     */
    final NearLocationBean buildCurrentLocationBean() {
        // Returns null when there is no pending name or it equals the preselected place's name;
        // otherwise builds a row for the adjusted fix.
        NearLocationBean locationBean = null;
        if (!TextUtils.isEmpty(pendingLocationName) &&
                (selectedLocation == null || !pendingLocationName.equals(selectedLocation.name))) {
            locationBean = new NearLocationBean();
            // The id comes from the current time, so each built row gets a new id.
            locationBean.id = String.valueOf(System.currentTimeMillis());
            locationBean.latitude = locationInfo.fLatitude;
            locationBean.longitude = locationInfo.fLongitude;
            locationBean.name = pendingLocationName;
            locationBean.address = getString(R.string.location_txt_gps_location);
            if(!showDontShowOption){
                locationBean.isSelected = true;
            }

            locationBean.isCurrentLocation = true;
            // Consumes the name so a later callback cannot insert the same row twice.
            pendingLocationName = "";
            Logger.log(TAG, "NearLocationBean_latlng:" + locationBean.latitude + "," + locationBean.longitude);
        }
        return locationBean;
    }

    /**
     * Implemented by the host: onLocationSelected gets null and false when the user opts out,
     * onCountChanged gets the row count after changes, and onListCleared is called before a map
     * tap adds a row.
     */
    public interface NearLocationListener {
        void onLocationSelected(NearLocationBean locationBean, boolean isSel);

        void onCountChanged(int count);

        void onListCleared();
    }
}
