/*
 * Serves a list of Country records, read lazily from a JSON asset chosen by the current language
 * code and cached in memory. Callers look countries up by system region, by phone-number prefix,
 * by zone code and region together, or by region alone. stripZoneCode builds on the prefix lookup
 * to cut the matched dialling code off a number. Every lookup goes through getCountries, so the
 * first lookup also triggers the load. The asset is read through mContext, which comes from
 * BaseModule.
 */
package com.syvitia.im.core.module.system;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.system.model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryRepository extends BaseModule {
    /**
     * An empty list means "not loaded yet". getCountries returns this very list, so callers share
     * it.
     */
    private ArrayList<Country> countries = new ArrayList<>();

    /**
     * Matches the system region against mRegion without regard to case, so "kz" and "KZ" are
     * equal. If nothing matches it falls back to the first country, which needs at least one
     * country to be loaded.
     */
    public final Country getDefaultCountry() {
        Country country;
        String regionCode = Locale.getDefault().getCountry();
        List<Country> countries = getCountries();
        Country found = null;
        int i = 0;
        int size = countries.size();
        while (true) {
            if (i < size) {
                Country candidate = countries.get(i);
                if (candidate.mRegion.compareToIgnoreCase(regionCode) != 0) {
                    i++;
                } else {
                    found = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        if (found == null) {
            country = countries.get(0);
        } else {
            country = found;
        }
        return country;
    }

    /**
     * 根据手机号头缀 找到该地区
     *
     * @param phoneNum 手机号码
     */
    public final Country findByZoneCode(String phoneNum) {
        // Strips one leading "+" and returns the first country, in asset order, whose zoneCode is
        // a prefix of the number. When one code is a prefix of another, whichever comes first in
        // the asset wins. Null or empty input, or no match, gives null.
        Country country;
        if (!TextUtils.isEmpty(phoneNum)) {
            if (phoneNum.startsWith("+")) {
                phoneNum = phoneNum.substring(1);
            }
            List<Country> countries = getCountries();
            Iterator<Country> it = countries.iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                country = it.next();
            } while (!phoneNum.startsWith(country.zoneCode));
        } else {
            return null;
        }
        return country;
    }

    /**
     * 去除该手机号的 区码 返回其手机号
     *
     * @param phoneNum 手机号
     */
    public final String stripZoneCode(String phoneNum) {
        Country country = findByZoneCode(phoneNum);
        if (country != null) {
            String zoneCode = country.zoneCode;
            // Adds one for the "+" that findByZoneCode stripped. "+71234567890" with zone code "7"
            // cuts 2 characters and leaves "1234567890".
            int length = phoneNum.startsWith("+") ? zoneCode.length() + 1 : zoneCode.length();
            // A number no longer than the code itself, such as "+7", is returned unchanged, as is
            // any number with no matching country.
            if (phoneNum.length() > length) {
                return phoneNum.substring(length);
            }
        }
        return phoneNum;
    }

    /**
     * 根据区码和地区代码查找国家
     *
     * @param phoneCode 区码
     * @param region    地区
     */
    public final Country findByZoneAndRegion(String phoneCode, String region) {
        // Both values must match exactly and with case, after one leading "+" is removed from the
        // code. An empty code or empty region gives null without loading the list.
        Country country;
        if (!TextUtils.isEmpty(phoneCode)) {
            if (TextUtils.isEmpty(region)) {
                return null;
            }
            if (phoneCode.startsWith("+")) {
                phoneCode = phoneCode.substring(1);
            }
            List<Country> countries = getCountries();
            Iterator<Country> it = countries.iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                country = it.next();
            } while (!phoneCode.equals(country.zoneCode) || !region.equals(country.mRegion));
        } else {
            return null;
        }
        return country;
    }

    /**
     * Exact, case-sensitive match on mRegion, unlike the case-insensitive compare in
     * getDefaultCountry.
     */
    public final Country findByRegion(String range) {
        Country country;
        if (!TextUtils.isEmpty(range)) {
            List<Country> countries = getCountries();
            Iterator<Country> it = countries.iterator();
            do {
                if (!it.hasNext()) {
                    return null;
                }
                country = it.next();
            } while (!range.equals(country.mRegion));
        } else {
            return null;
        }
        return country;
    }

    public final ArrayList<Country> getCountries() {
        // Loads only while the list is empty. The language is read once here, so a later language
        // change does not switch the cached list to the other file.
        if (this.countries == null || this.countries.size() <= 0) {
            String json;
            try {
                String fileName = ("ru".equals(ConfigManager.getInstance().getLanguageCode()) ? "countries_ru.json" : "countries.json");
                InputStream stream = mContext.getResources().getAssets().open(fileName);
                // Sizes the buffer from available() and fills it with a single read call.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                Log.e("Country", e.getMessage());
                e.printStackTrace();
                json = "";
            }
            // After a read failure the text is empty and the list stays empty, so the next call
            // tries the asset again.
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Country country = new Country(jsonObject);
                        // Countries are appended one at a time. A JSON error partway keeps those
                        // already added, and the non-empty list is not reloaded afterwards.
                        this.countries.add(country);
                    }
                } catch (JSONException e) {
                    Log.e("Country", e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("Country", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return this.countries;
    }
}
