/*
 * Looks up display names and photos of a user's VK and Facebook friends by friend id, and passes
 * login and connection results to registered listeners. Each of the four maps is filled lazily on
 * its own first lookup. It is filled by parsing a JSON array stored in ConfigManager under a
 * prefix plus the current account's user name, and it stays filled until the matching clear method
 * empties it. The two nested Callable classes capture this cache and a result code, plus a message
 * for logins. On call() they walk the cache's callbacks and dispatch only to those of the matching
 * listener type.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ConnectionListener;
import com.syvitia.im.core.callback.LoginListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoCache extends CachedModule<Callback> {

    /**
     * Friend id to name and friend id to photo for VK; both come from the same stored array but
     * are filled independently, so one map can be loaded while the other is still empty.
     */
    private HashMap<String, String> vkFriendNames = new HashMap<>();
    private HashMap<String, String> vkFriendPhotos = new HashMap<>();

    private HashMap<String, String> fbFriendNames = new HashMap<>();
    private HashMap<String, String> fbFriendPhotos = new HashMap<>();

    /**
     * Link id copied into the account info by LoginListenerNotifier on code 0, and only when it is
     * non-empty and the core is attached.
     */
    public String pcLinkId;

    /**
     * Empties both Facebook maps so the next lookup re-reads the stored JSON, picking up data
     * saved since the last load or stored under a different current user name.
     */
    public final void clearFbFriends() {
        fbFriendPhotos.clear();
        fbFriendNames.clear();
    }

    public final void clearVkFriends() {
        vkFriendPhotos.clear();
        vkFriendNames.clear();
    }

    /**
     * Static pass-through of both arguments to the native DelUser call; no map in this cache is
     * touched.
     */
    public static void deleteUser(String ipAddr, String userName) {
        JavaCallC.DelUser(ipAddr, userName);
    }

    public final String getVkFriendName(String userName) {
        // An empty map triggers a load; if the stored array has no usable entries the map stays
        // empty, so every call re-reads and re-parses the config string.
        if (vkFriendNames.size() == 0) {
            // The key is the prefix followed directly by the user name, e.g. user name "alice"
            // gives "vk_friend_info" + "alice"; a missing or empty value returns "" without
            // filling the map.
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
                    // optString yields "" for a missing field, so an entry without an id is stored
                    // under ""; an element that is not an object is logged and skipped while
                    // loading continues.
                    vkFriendNames.put(mData.optString("id"), mData.optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unknown ids come back as "" rather than null, so callers never receive null from any of
        // the four getters.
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
                // Unlike the VK getters, a parse failure here returns "" without logging, and
                // non-object elements below are skipped silently.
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

    /**
     * Dispatches one login result to each registered LoginListener: code 0 leads to onKickOut
     * after the link id is saved, and any other code goes to onLoginResult with the message.
     */
    public static final class LoginListenerNotifier implements Callable {
        final FriendInfoCache cache;
        final int code;
        final String msg;

        public LoginListenerNotifier(FriendInfoCache cacheInfo, int code, String message) {
            this.cache = cacheInfo;
            this.code = code;
            this.msg = message;
        }

        @Override
        public final Object call() throws Exception {
            // values() comes from CachedModule; callbacks of other types are ignored, so a
            // callback implementing both listener interfaces is reached by each notifier.
            for (Callback callback : this.cache.values()) {
                if (callback instanceof LoginListener) {
                    LoginListener loginListener = (LoginListener) callback;
                    if (this.code == 0) {
                        AccountModule accountModule;
                        // The link id is persisted only when the core is attached, pcLinkId is
                        // non-empty and account info exists; setPcLinkId and update() run before
                        // onKickOut is called.
                        if (!(this.cache.core == null || TextUtils.isEmpty(this.cache.pcLinkId))) {
                            accountModule = this.cache.core.getAccountModule();
                            String linkId = this.cache.pcLinkId;
                            if (!(TextUtils.isEmpty(linkId) || accountModule.accountInfo == null)) {
                                accountModule.accountInfo.setPcLinkId(linkId);
                                accountModule.accountInfo.update();
                            }
                        }
                        loginListener.onKickOut();
                    } else {
                        loginListener.onLoginResult(this.code, this.msg);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Dispatches a connection code to each registered ConnectionListener: 0 calls onTimeout, and
     * any other value is passed to onConnectStatus unchanged.
     */
    public static final class ConnectionListenerNotifier implements Callable {
        final FriendInfoCache cache;
        final int code;

        public ConnectionListenerNotifier(FriendInfoCache cacheInfo, int code) {
            this.cache = cacheInfo;
            this.code = code;
        }

        @Override
        public final Object call() throws Exception {
            for (Callback callback : this.cache.values()) {
                if (callback instanceof ConnectionListener) {
                    ConnectionListener cLis = (ConnectionListener) callback;
                    if (this.code == 0) {
                        cLis.onTimeout();
                    } else {
                        cLis.onConnectStatus(this.code);
                    }
                }
            }
            return null;
        }
    }

}
