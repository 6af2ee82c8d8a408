/*
 * Lets the user pick a nearby place and returns it to the caller as an activity result. onCreate
 * reuses a SelectNearLocationFragment found under the tag "TAB_ADDRESS" or adds a new one into the
 * location container. In both cases it attaches a NearLocationListener that records the picked
 * place's coordinates and name and enables the Send title button. Pressing Send builds a static
 * map URL for those coordinates and returns it with the name, latitude and longitude under
 * RESULT_OK before finishing.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.content.Intent;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.map.NearbyPlacesApi;
import com.syvitia.android.linkmessenger.ui.map.SelectNearLocationFragment;
import com.syvitia.logging.Logger;

/**
 * 选择并发送位置
 */
public class ShareLocationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Coordinates and name of the last place picked. They stay at 0 and null until the first pick,
     * and Send stays disabled until then.
     */
    private double mLatitude;
    private double mLongitude;
    private String locationName;

    private SelectNearLocationFragment locationFragment;
    /**
     * Map URL builder, created on the first Send press and reused after that.
     */
    private NearbyPlacesApi mapUrlBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        setTitle(R.string.libs_select_location);
        initPresenter();
        setTitleRightText(R.string.btn_send);
        setRightClickListener(this);
        // Send starts disabled. Only the listener turns it on, and only after a place has been
        // picked.
        setSendEnabled(false);

        // After recreation the fragment manager restores the fragment but not its listener field.
        // A new listener is attached, and the rest of setup is skipped so that no second copy is
        // added.
        locationFragment = (SelectNearLocationFragment) getSupportFragmentManager().findFragmentByTag("TAB_ADDRESS");
        if (locationFragment != null) {
            locationFragment.listener = new NearLocationListener();
            findViewById(R.id.ll_location_layout).setVisibility(View.VISIBLE);
            return;
        }
        // The new fragment receives "extrs_isshow_dontshow" set to false and is added under the
        // same tag that the lookup above searches for.
        locationFragment = new SelectNearLocationFragment();
        locationFragment.listener = new NearLocationListener();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extrs_isshow_dontshow", false);
        locationFragment.setArguments(bundle);
        // 显示位置列表
        findViewById(R.id.ll_location_layout).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_location_layout, locationFragment, "TAB_ADDRESS");
        // commitAllowingStateLoss lets the add go through even after state has been saved, but the
        // add is lost if the activity is then killed.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Send handler. It sets the result and finishes at once, so the caller receives these
            // extras as its activity result.
            case R.id.tv_right:
                // 发送位置信息
                Logger.log("log", "\u7d93\u7def\u5ea62:"+mLatitude+","+mLongitude);

                Intent toDetail = new Intent();
                if (mapUrlBuilder == null) {
                    mapUrlBuilder = new NearbyPlacesApi();
                }
                // Builds the URL from the picked coordinates with 348 and 240 as size arguments.
                // The last flag is passed as true.
                String file = mapUrlBuilder.buildStaticMapUrl(mLatitude, mLongitude, 348, 240, true);
                toDetail.putExtra("map_url", file);
                toDetail.putExtra("map_location_name", locationName);
                toDetail.putExtra("longitude", mLongitude);
                toDetail.putExtra("latitude", mLatitude);

                setResult(RESULT_OK, toDetail);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Bridge from the fragment back to this activity. It writes the activity's fields directly, so
     * each pick changes what Send returns.
     */
    private final class NearLocationListener implements SelectNearLocationFragment.NearLocationListener {
        // 选择地址
        @Override
        public final void onLocationSelected(NearLocationBean bean, boolean longClick) {
            // A null bean is ignored, leaving the previous pick and the button state as they were.
            if (bean != null) {
                mLatitude = bean.latitude;
                mLongitude = bean.longitude;
                locationName = bean.name;
                Logger.log("link","NearLocationBean_latlng:"+mLatitude
                        +","+mLongitude+",name:"+locationName);
                setSendEnabled(true);
            }
        }
        @Override
        public final void onCountChanged(int count) {
            // A change in list size re-enables Send only if a place was picked earlier.
            // locationName is never cleared, so an old pick still counts after the list is
            // cleared.
            if (!TextUtils.isEmpty(locationName)) {
                setSendEnabled(true);
            }
        }
        @Override
        public final void onListCleared() {
            // Clearing the list disables Send but keeps the last picked values.
            setSendEnabled(false);
        }
    }
}
