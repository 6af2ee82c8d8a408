/*
 * Keeps VK and Facebook friend names and photos for the logged-in account, read from a JSON array
 * stored in SystemConfig under a prefix plus the account's user name, and serves lookups by friend
 * id from four in-memory maps. Each getter fills only its own map, and only while that map is
 * empty, so names and photos are parsed separately from the same stored string. The clear methods
 * empty the maps so that the next lookup parses the stored data again. Every getter returns an
 * empty string, never null, when data or an id is missing. ListenerNotifyTask and PcLinkSyncTask
 * walk this module's entities, and PcLinkSyncTask also reads pcLinkId.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.system.SystemConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCacheModule extends EntityModule<CallbackTarget> {

    /**
     * Read by PcLinkSyncTask on a successful link, which copies it into the account info when it
     * is non-empty.
     */
    public String pcLinkId;

    /**
     * Each map goes from a friend's "id" field to one value. An empty map counts as "not loaded",
     * so stored data that yields no entries is read and parsed again on every call.
     */
    private HashMap<String, String> vkNameCache = new HashMap<String, String>();
    private HashMap<String, String> vkPhotoCache = new HashMap<String, String>();
    private HashMap<String, String> fbNameCache = new HashMap<String, String>();
    private HashMap<String, String> fbPhotoCache = new HashMap<String, String>();

    /**
     * After clearing, the next getFbFriendName or getFbFriendPhoto call reloads from SystemConfig.
     */
    public final void clearFbCaches() {
        fbNameCache.clear();
        fbPhotoCache.clear();
    }

    public final void clearVkCaches() {
        vkPhotoCache.clear();
        vkNameCache.clear();
    }

    public final String getVkFriendName(String id) {
        // The maps are not keyed by account, so data loaded for one user name stays in use until
        // the VK caches are cleared.
        if (vkNameCache.size() == 0) {
            try {
                String content = SystemConfig.getInstance().getString(
                        "vk_friend_info" + CoreManager2.getInstance().getAccountManager().getAccountInfo().getUserName(), null);
                // A missing or empty stored string returns "" and leaves the map empty, so a later
                // call tries again.
                if (TextUtils.isEmpty(content)) {
                    return "";
                }
                JSONArray array = new JSONArray(content);
                // Each element has its own try, so one bad element is skipped and the rest still
                // load. For [{"id":"7","name":"Ann"},5], "7" maps to "Ann" and 5 fails
                // getJSONObject. optString gives "" for an absent field, so an entry without "id"
                // is stored under the key "".
                for (int i = 0; i != array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        vkNameCache.put(jsonObject.optString("id"), jsonObject.optString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // Text that is not a JSON array lands here, and the map stays empty.
                e.printStackTrace();
                return "";
            }
        }

        // HashMap.get returns null for an unknown id, which is turned into "".
        String ret = vkNameCache.get(id);
        return ret != null ? ret : "";
    }

    /**
     * Same loading as getVkFriendName, but it keeps each entry's "photo" field in its own map, so
     * the stored array is parsed once for names and once for photos.
     */
    public final String getVkFriendPhoto(String id) {
        if (vkPhotoCache.size() == 0) {
            try {
                String content = SystemConfig.getInstance().getString(
                        "vk_friend_info" + CoreManager2.getInstance().getAccountManager().getAccountInfo().getUserName(), null);
                if (TextUtils.isEmpty(content)) {
                    return "";
                }
                JSONArray array = new JSONArray(content);
                for (int i = 0; i != array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        vkPhotoCache.put(jsonObject.optString("id"), jsonObject.optString("photo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        String ret = vkPhotoCache.get(id);
        return ret != null ? ret : "";
    }

    public final String getFbFriendName(String id) {
        if (fbNameCache.size() == 0) {
            // The Facebook data is stored under the "fb_friend_info" prefix. Here the SystemConfig
            // read sits outside the try.
            String content = SystemConfig.getInstance().getString("fb_friend_info" + CoreManager2.getInstance().getAccountManager().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            try {
                // If the whole array fails to parse, control falls through to the lookup, which
                // returns "" because the map is still empty.
                JSONArray array = new JSONArray(content);
                for (int i = 0; i != array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        fbNameCache.put(jsonObject.optString("id"), jsonObject.optString("name"));
                    } catch (JSONException e) {

                    }
                }
            } catch (JSONException e1) {
            }
        }

        String ret = fbNameCache.get(id);
        return ret != null ? ret : "";
    }

    public final String getFbFriendPhoto(String id) {
        if (fbPhotoCache.size() == 0) {
            String content = SystemConfig.getInstance().getString("fb_friend_info" + CoreManager2.getInstance().getAccountManager().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            try {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i != array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Elements that fail are skipped with a stack trace. The name loader above
                        // skips them with no output.
                        fbPhotoCache.put(jsonObject.optString("id"), jsonObject.optString("photo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e1) {
            }
        }

        String ret = fbPhotoCache.get(id);
        return ret != null ? ret : "";
    }

    /**
     * A static forward to the native layer that touches none of this module's caches.
     */
    public static void delUser(String UserName, String Info) {
        JavaCallC.DelUser(UserName, Info);
    }

}
