/*
 * Converts between JSON object text and maps using org.json: jsonToMap copies each top-level key
 * and value, and mapToJson builds one object from string pairs. Both swallow parse or build errors
 * and fall back to an empty result.
 */
package com.syvitia.im.core.util2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json的序列化与反序列化
 */
public final class JsonUtils {

    /**
     * json反序列化成Map
     * @param json
     * @return HashMap
     */
    public static Map jsonToMap(String json) {
        Map map = new HashMap();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jo;
            try {
                jo = new JSONObject(json);
                Iterator<String> it = jo.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    // Values are copied as org.json returns them, so nested objects stay
                    // JSONObject or JSONArray rather than becoming maps.
                    map.put(key, jo.get(key));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Empty, null or malformed input yields an empty map, not null.
        return map;
    }

    /**
     * 序列化成Json串
     *
     * @param map
     * @return json字符串
     */
    public static String mapToJson(HashMap<String, String> map) {
        String strExtern = "";
        if(map != null && !map.isEmpty()){
            try {
                JSONObject mJsonExtern = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    mJsonExtern.put(entry.getKey().toString(), entry.getValue());
                }
                strExtern = mJsonExtern.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null or empty map, or a failed build, gives "" rather than "{}".
        return strExtern;
    }
}
