/*
 * Holds a coordinate fix plus reverse-geocoded place fields, and turns them into display strings.
 * getCity and getAddress fill the place fields lazily. When both country and city are empty, they
 * call LocationModule.geocodeLocation with the stored coordinates and copy every place field from
 * its result, so later calls reuse the cached fields. The text is then ordered by the language
 * from SystemConfig: English puts the city first and other languages put the country first.
 */
package com.syvitia.im.core.module.system.model;

import android.location.Location;
import android.text.TextUtils;

import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.SystemConfig;

public class LocationInfo {
	public static final int FAIL_LOCATION_PARAM = 361;

	/**
	 * Coordinates stay 0 until set from a Location.
	 */
	public double fLongitude = .0f;
	public double fLatitude = .0f;
	public long iTime = 0l;

	public String strAreaCode = null;
	public String strCountryCode = null;
	public String strCountry = null;
	public String strProvince = null;
	public String strCity = null;
	public String strAddress = null;
    public String strSubLocality = null;

	public LocationInfo() {
	}

	/**
	 * A null Location leaves every field at its default. Otherwise the place fields are cleared,
	 * so the next getCity or getAddress call geocodes.
	 */
	public LocationInfo(Location location) {

		if (null != location) {
			fLongitude = location.getLongitude();
			fLatitude = location.getLatitude();
			iTime = location.getTime();

			strAreaCode = null;
			strCountryCode = null;
			strCountry = null;
			strProvince = null;
			strCity = null;
            strSubLocality = null;
		}
	}

	public String getCity() {
        if (TextUtils.isEmpty(strCountry)
                && TextUtils.isEmpty(strCity)) {
            // A failed geocode, including a null result, is only printed and the fields stay
            // empty, so an empty or partial string is returned.
            try {
                LocationInfo info = LocationModule.geocodeLocation(fLatitude, fLongitude);
                strAreaCode = info.strAreaCode;
                strCountryCode = info.strCountryCode;
                strCountry = info.strCountry;
                strProvince = info.strProvince;
                strCity = info.strCity;
                strSubLocality = info.strSubLocality;
                strAddress = info.strAddress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		String locale = SystemConfig.getInstance().getLanguage();
		String str = "";
		// With city "Paris" and country "France", English gives "Paris, France"; any other
		// language joins the two with no separator, giving "FranceParis".
		if (locale.equals("en")) {
			str = !TextUtils.isEmpty(strCity) ? strCity + ", " : "";
			str += !TextUtils.isEmpty(strCountry) ? strCountry : "";

		} else {
			str = !TextUtils.isEmpty(strCountry) ? strCountry : "";
			str += !TextUtils.isEmpty(strCity) ? strCity : "";
		}
		return str;
	}

    public String getAddress() {
        if (TextUtils.isEmpty(strCountry)
                && TextUtils.isEmpty(strCity)) {
            try {
                LocationInfo info = LocationModule.geocodeLocation(fLatitude, fLongitude);
                strAreaCode = info.strAreaCode;
                strCountryCode = info.strCountryCode;
                strCountry = info.strCountry;
                strProvince = info.strProvince;
                strCity = info.strCity;
                strSubLocality = info.strSubLocality;
                strAddress = info.strAddress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String locale = SystemConfig.getInstance().getLanguage();
        String str = "";
        // A street address takes the country's place: in English the city is appended after a
        // comma, otherwise the city is prefixed with no separator.
        if (!TextUtils.isEmpty(strAddress)) {
            str = strAddress;
            if (locale.equals("en")) {
                str += TextUtils.isEmpty(strCity) ? "" : ", " + strCity;
            } else {
                str = (TextUtils.isEmpty(strCity) ? "" : strCity) + str;
            }
        } else {
            if (locale.equals("en")) {
                str = !TextUtils.isEmpty(strCity) ? strCity + ", " : "";
                str += !TextUtils.isEmpty(strCountry) ? strCountry : "";

            } else {
                str = !TextUtils.isEmpty(strCountry) ? strCountry : "";
                str += !TextUtils.isEmpty(strCity) ? strCity : "";
            }
        }
        return str;
    }
}
