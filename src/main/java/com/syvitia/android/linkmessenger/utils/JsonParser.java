/*
 * Turns JSON text into a flat map of strings or a ShareDataBean. Empty input and parse errors are
 * logged or skipped rather than thrown, so callers get an empty map, or a null or partly filled
 * bean.
 */
package com.syvitia.android.linkmessenger.utils;

import android.text.TextUtils;

import com.syvitia.im.core.module.sns.model.ShareDataBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

    public static Map parseToMap(String jsonStr) {
        Map map = new HashMap();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> keys = json.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    // Each top-level value is stored via toString, so nested objects and arrays
                    // become JSON text, and the key id is stored as id_. Example: {"id":5,"a":[1]}
                    // gives id_ to "5" and a to "[1]". Invalid text gives an empty map.
                    if("id".equals(key)) {
                        map.put(key+"_", json.get(key).toString());
                        continue;
                    }
                    map.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static ShareDataBean parseShareData(String jsonStr) {
        ShareDataBean bean = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // The bean is created only after the text parses. isNull skips missing keys and
                // JSON nulls, leaving those fields null.
                bean = new ShareDataBean();
                if (!json.isNull("app_downurl")) {
                    bean.appDownUrl = json.getString("app_downurl");
                }
                if (!json.isNull("app_name")) {
                    bean.appName = json.getString("app_name");
                }
                if (!json.isNull("app_package")) {
                    bean.appPackage = json.getString("app_package");
                }
                if (!json.isNull("text")) {
                    bean.text = json.getString("text");
                }
                if (!json.isNull("url")) {
                    bean.url = json.getString("url");
                }
                if (!json.isNull("video")) {
                    bean.video = json.getString("video");
                }
                if (!json.isNull("images")) {
                    String imgJson = json.getString("images");
                    // The images value is read as text and parsed again as an array. An empty
                    // array leaves images null, and a failure here returns the bean with the
                    // earlier fields already set.
                    JSONArray jArray = new JSONArray(imgJson);
                    if (jArray.length() > 0) {
                        bean.images = new String[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            bean.images[i] = jArray.getString(i);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }
}
