package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches VK and Facebook friend names and photos, keyed by friend id and filled lazily from JSON
 * stored in config per signed-in user. Entries stay until the matching clear method runs.
 */
public class FriendInfoCache extends CachedModule<Callback> {

    private HashMap<String, String> vkFriendNames = new HashMap<>();
    private HashMap<String, String> vkFriendPhotos = new HashMap<>();

    private HashMap<String, String> fbFriendNames = new HashMap<>();
    private HashMap<String, String> fbFriendPhotos = new HashMap<>();

    public String pcLinkId;

    /**
     * Both maps are cleared together, so the next name or photo lookup re-reads the stored JSON.
     */
    public final void clearFbFriends() {
        fbFriendPhotos.clear();
        fbFriendNames.clear();
    }

    public final void clearVkFriends() {
        vkFriendPhotos.clear();
        vkFriendNames.clear();
    }

    public static void deleteUser(String ipAddr, String userName) {
        JavaCallC.DelUser(ipAddr, userName);
    }

    public final String getVkFriendName(String userName) {
        // Loading runs only while the map is empty. A missing, empty or unparsable list leaves it
        // empty, so every later call reads and parses config again.
        if (vkFriendNames.size() == 0) {
            // The key is suffixed with the current user name, so each account keeps its own list.
            // Names and photos are parsed separately from the same JSON.
            String jsonInfo = ConfigManager.getInstance().getString("vk_friend_info" + ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(jsonInfo)) {
                return "";
            }
            JSONArray mArray;
            try {
                mArray = new JSONArray(jsonInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }

            for (int i = 0; i < mArray.length(); i++) {
                try {
                    JSONObject mData = mArray.getJSONObject(i);
                    // optString yields "" for an absent field. A duplicate id keeps the last
                    // entry, and an element that is not an object is skipped without stopping the
                    // rest.
                    vkFriendNames.put(mData.optString("id"), mData.optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // An unknown id returns "" rather than null.
        String name = vkFriendNames.get(userName);
        if (name == null) {
            name = "";
        }
        return name;
    }

    public final String getVkFriendPhoto(String userName) {
        if (vkFriendPhotos.size() == 0) {
            String jsonInfo = ConfigManager.getInstance().getString("vk_friend_info" + ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(jsonInfo)) {
                return "";
            }
            JSONArray mArray;
            try {
                mArray = new JSONArray(jsonInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
            for (int i = 0; i < mArray.length(); i++) {
                try {
                    JSONObject mData = mArray.getJSONObject(i);
                    vkFriendPhotos.put(mData.optString("id"), mData.optString("photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String photo = vkFriendPhotos.get(userName);
        if (photo == null) {
            photo = "";
        }
        return photo;
    }

    public final String getFbFriendName(String userName) {
        if (fbFriendNames.size() == 0) {
            String jsonInfo = ConfigManager.getInstance().getString("fb_friend_info" + ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(jsonInfo)) {
                return "";
            }
            JSONArray mArray;
            String name = "";
            try {
                // Unlike the VK lookups, a parse failure here returns "" without printing the
                // stack trace.
                mArray = new JSONArray(jsonInfo);
            } catch (JSONException e) {
                return name;
            }

            for (int i = 0; i < mArray.length(); i++) {
                try {
                    JSONObject mData = mArray.getJSONObject(i);
                    fbFriendNames.put(mData.optString("id"), mData.optString("name"));
                } catch (JSONException e) {
                }
            }
        }
        String name = fbFriendNames.get(userName);
        if (name == null) {
            name = "";
        }
        return name;
    }

    public final String getFbFriendPhoto(String userName) {
        if (fbFriendPhotos.size() == 0) {
            String jsonInfo = ConfigManager.getInstance().getString("fb_friend_info" + ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName(), null);
            if (TextUtils.isEmpty(jsonInfo)) {
                return "";
            }
            JSONArray mArray;
            String name = "";
            try {
                mArray = new JSONArray(jsonInfo);
            } catch (JSONException e) {
                return name;
            }

            for (int i = 0; i < mArray.length(); i++) {
                try {
                    JSONObject mData = mArray.getJSONObject(i);
                    fbFriendPhotos.put(mData.optString("id"), mData.optString("photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String name = fbFriendPhotos.get(userName);
        if (name == null) {
            name = "";
        }
        return name;
    }

}
