/*
 * Lets the user pick a city by typing free text or tapping a location row filled from the device
 * location, and returns the choice to the calling activity. onCreate reads the prefilled names,
 * shows a trimmed character counter and requests a location from LocationModule. The location
 * arrives either as the return value or later through a callback, and both paths go through
 * updateLocationText. That method geocodes the coordinates again and enables the row only when it
 * has text. onDestroy unregisters the same listener instance that onCreate passed in.
 */
package com.syvitia.android.linkmessenger.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;

public class CitySelectActivity extends BaseActivity {

    /**
     * Kept as a field because removeListener in onDestroy needs the same instance that
     * requestLocation received.
     */
    private LocationModule.LocationCallback locationListener;

    private EditText cityEdit;

    private TextView locationText;

    TextView charCountText;

    /**
     * Null until a fix arrives. It is replaced by the geocoded result in updateLocationText, and
     * tapping the location row does nothing while it is null.
     */
    LocationInfo location;

    private int flag = 0;

    private String countryName;
    private String cityName;

    /**
     * The result comes back under the caller's requestCode. It carries the "country_name" and
     * "city_name" extras.
     */
    public static void start(Activity context, String countryName, String cityName, int requestCode) {
        Intent intent = new Intent(context, CitySelectActivity.class);
        intent.putExtra("city_name", cityName);
        intent.putExtra("country_name", countryName);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            cityName = intent.getStringExtra("city_name");
            countryName = intent.getStringExtra("country_name");
        }
        // Set before anything else so that back, or any finish without a choice, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_city_select);
        setTitle(R.string.me_profile_txt_city);
        setRightButtonText(R.string.btn_ok);
        setRightButtonListener(clickListener);
        locationText = (TextView) findViewById(R.id.tv_location);
        cityEdit = (EditText) findViewById(R.id.et_selected_city);
        charCountText = (TextView) findViewById(R.id.et_selected_city_chars);
        locationText.setOnClickListener(clickListener);
        // The city wins over the country when both are given; for example, country "France" with
        // city "Lyon" prefills "Lyon", and with an empty city prefills "France".
        String text = countryName;
        if (!TextUtils.isEmpty(cityName)) {
            text = cityName;
        }
        if (TextUtils.isEmpty(text)) {
            cityEdit.setText(null);
        } else {
            cityEdit.setText(text);
        }

        // The counter counts the trimmed text, so "  ab " shows "2/30"; the afterTextChanged
        // watcher below repeats this on every edit.
        String chars = String.valueOf(cityEdit.getText().toString().trim().length());
        charCountText.setText(chars + "/30");
        cityEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String chars = String.valueOf(s.toString().trim().length());
                charCountText.setText(chars + "/30");
            }
        });
        
        // Back only finishes, leaving the RESULT_CANCELED set earlier.
        setBackListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loading text stays until either the synchronous result below or the callback
        // replaces it.
        locationText.setText(R.string.me_profile_txt_gpsloading);
        LocationModule locationCore = CoreManager.getInstance().getLocationModule();
        locationListener = new LocationModule.LocationCallback() {
            @Override
            public boolean onLocationFound(LocationInfo location) {
                CitySelectActivity.this.location = location;
                updateLocationText();
                return false;
            }
        };

        // A non-null return is used at once. A null return while the module is still locating
        // keeps the loading text for the callback, and a null return while idle shows the failure
        // text on a disabled row.
        location = locationCore.requestLocation(locationListener);
        if (location == null) {
            if (!locationCore.isLocating()) {
                locationText.setEnabled(false);
                locationText.setText(R.string.profile_me_location_failure_txt);
            }
        } else {
            updateLocationText();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_right:
                // Typed text is returned under "country_name" with "city_name" always null, so
                // "Lyon" comes back as country_name "Lyon". An empty field returns country_name ""
                // rather than null.
                if (TextUtils.isEmpty(cityEdit.getText())) {
                    setResult(RESULT_OK, new Intent().putExtra("country_name", "")
                            .putExtra("city_name", (String) null));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("country_name",
                            cityEdit.getText().toString())
                            .putExtra("city_name", (String) null));
                }
                finish();
                break;

            case R.id.tv_location:
                // When location is null the tap is ignored and the screen stays open.
                if (location != null) {
                    setResult(RESULT_OK, new Intent()
                                .putExtra("country_name", location.strCountry)
                                .putExtra("city_name", location.strCity));
                    finish();
                }
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationModule locationCore = CoreManager.getInstance().getLocationModule();
        locationCore.removeListener(locationListener);
    }

    /**
     * Geocodes the stored coordinates again and joins city, province and country with ", ",
     * skipping empty parts. For example, an empty city with "Ontario" and "Canada" gives "Ontario,
     * Canada".
     */
    final void updateLocationText() {
        String value = null;
        try {
            if (location != null) {
                LocationModule locationCore = CoreManager.getInstance().getLocationModule();
                // Overwrites the location field with the geocoded result, so a later tap on the
                // row returns these country and city values. If this returns null, reading strCity
                // throws inside the try and the failure text is shown.
                location = LocationModule.geocodeLocation(location.fLatitude, location.fLongitude);
                value = location.strCity;
                if (!TextUtils.isEmpty(location.strProvince)) {
                    if (TextUtils.isEmpty(value)) {
                        value = location.strProvince;
                    } else {
                        value += ", " + location.strProvince;
                    }
                }
                if (!TextUtils.isEmpty(location.strCountry)) {
                    if (TextUtils.isEmpty(value)) {
                        value = location.strCountry;
                    } else {
                        value += ", " + location.strCountry;
                    }
                }
            }
        } catch (Exception e) {
            // A thrown exception keeps whatever value was built before it; that is null when
            // geocoding itself fails.
            e.printStackTrace();
        }

        // An empty result disables the row so that the click handler cannot return an empty
        // location.
        if (TextUtils.isEmpty(value)) {
            locationText.setEnabled(false);
            locationText.setText(R.string.profile_me_location_failure_txt);
        } else {
            locationText.setEnabled(true);
            locationText.setText(value);
        }
    }
}
