/*
 * Parses JSON text into a flat map of string values and into a share payload bean. Both methods
 * catch JSONException, print it and return what they have built so far.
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

public final class JsonUtils {
    /**
     * Each value is stored through toString, so numbers become strings and nested objects or
     * arrays become JSON text. Null or empty input, or text that is not a JSON object, gives an
     * empty map.
     */
    public static Map parseJsonToMap(String json) {
        Map hashMap = new HashMap();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jSONObject = new JSONObject(json);
                Iterator keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String str = (String) keys.next();
                    // The "id" key is stored as "id_"
                    if ("id".equals(str)) {
                        hashMap.put(str + "_", jSONObject.get(str).toString());
                    } else {
                        hashMap.put(str, jSONObject.get(str).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    /**
     * Returns null for empty input, and also when the text is not a JSON object, because the bean
     * has not been created at that point. A later error returns the bean with the fields set so
     * far. Fields that are absent or JSON null stay unset.
     */
    public static ShareDataBean parseShareData(String str) {
        JSONArray jSONArray = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ShareDataBean newInstance = null;
        try {
            JSONObject jSONObject = new JSONObject(str);
            newInstance = new ShareDataBean();
            if (!jSONObject.isNull("app_downurl")) {
                newInstance.appDownUrl = jSONObject.getString("app_downurl");
            }
            if (!jSONObject.isNull("app_name")) {
                newInstance.appName = jSONObject.getString("app_name");
            }
            if (!jSONObject.isNull("app_package")) {
                newInstance.appPackage = jSONObject.getString("app_package");
            }
            if (!jSONObject.isNull("text")) {
                newInstance.text = jSONObject.getString("text");
            }
            if (!jSONObject.isNull("url")) {
                newInstance.url = jSONObject.getString("url");
            }
            if (!jSONObject.isNull("video")) {
                newInstance.video = jSONObject.getString("video");
            }
            // The images value is read as text and parsed as a JSON array: ["a","b"] gives a
            // two-element images array. An empty array leaves images unset.
            if (!jSONObject.isNull("images")) {
                String string = jSONObject.getString("images");
                jSONArray = new JSONArray(string);
                if (jSONArray.length() <= 0) {
                    return newInstance;
                }
                newInstance.images = new String[jSONArray.length()];
                for (int i = 0; i < jSONArray.length(); i++) {
                    newInstance.images[i] = jSONArray.getString(i);
                }
                return newInstance;
            }
            return newInstance;
        } catch (JSONException e) {
            e.printStackTrace();
            return newInstance;
        }
    }
}
