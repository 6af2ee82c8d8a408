/*
 * Syncs the user's VK friends into the app's possible-friend list through the VK SDK and the
 * possible-friend manager. A friends.get response is parsed and cached. Ids already linked as
 * friends or as type-11 possible friends are dropped, and the rest are diffed against the
 * per-account stored id list so that new ids are uploaded and missing ones removed. One shared
 * request listener branches on the action field, and loadingFriends guards against overlapping
 * friend loads. sendingInvite marks a pending upload, so the contact callback bound in loadData
 * saves the VK token and id and reloads instead of finishing the sync.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.model.VkFriendInfo;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.utils.JsonParser;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.utils.AppLogger;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VkFriendPresenter extends BasePresenter {

    /**
     * Events sent to the UI. onAuthFailed fires for contact code -210. onSyncFinished fires when
     * an upload completes or nothing needed uploading. onRequestDone fires after VK requests, with
     * the action and data, or with nulls on failure.
     */
    public interface VkFriendCallback {
        void onLoadStarted();
        void onLoadFailed();
        void onAuthFailed();
        void onSyncFinished();
        void onSearchResult(ArrayList<SearchBean> friendBeans, ArrayList<SearchBean> inviteBeans);
        void onRequestDone(String action, String data);
    }

    public VkFriendPresenter(VkFriendCallback callback) {
        super();
        this.callback = callback;
        autoResume = true;
    }

    public VkFriendCallback callback;
    public String accessToken;
    public String inviteMessage;
    public String vkUserId;
    /**
     * Set by VkLoginCallable when it starts a VK login, and cleared when the next contact
     * notification arrives.
     */
    public boolean waitingLogin;
    /**
     * True from inviteFriends until the next contact callback. It decides whether onContactNotify
     * stores the VK credentials and reloads, or just reports the sync as finished.
     */
    boolean sendingInvite;
    public boolean loadingFriends;
    public Activity loginActivity;
    /**
     * Comma-joined ids from the last diffFriendIds run. They are written under "vk_friend"+userId
     * on the next contact notification, which makes the stored list the baseline for the following
     * diff.
     */
    public StringBuilder friendIdsBuilder;

    public static boolean isVkSupported() {
        return ImCoreProvider.getInstance().getActivityModule().isTipActive();
    }

    @Override
    public final void loadData() {
        // Registers callbacks on the possible-friend manager, the same manager that inviteFriends
        // and diffFriendIds upload to and remove from.
        bindModule(ImCoreProvider.getInstance().getPossibleFriendManager(), new ContactLoadCallback() {
            @Override
            public void onContactNotifyResult(int nCode, String strMsg) {
                if (callback != null) {
                    // Code -210 routes to onAuthFailed; otherwise onSyncFinished is sent only when
                    // no upload is pending. sendingInvite is reset in every case, so a failed
                    // upload does not later take the credential-saving path.
                    if (nCode == -210) {
                        AppLogger.errorLink("jdoe AddVkFriendActivity , onSyncPlugFriendFail nCode = " + nCode + ", strMsg = " + strMsg);
                        callback.onAuthFailed();

                    } else if (!sendingInvite) {
                        callback.onSyncFinished();
                    }
                    sendingInvite = false;
                }
            }

            @Override
            public void onContactNotify() {
                if (friendIdsBuilder != null) {
                    ConfigManager configManager = ConfigManager.getInstance();
                    // The stored baseline changes only here, once the manager has reported, not
                    // when diffFriendIds computes it.
                    configManager.putString2("vk_friend" + VkFriendPresenter.getAccountInfo().getAccountHelpInfo().getUserId(), friendIdsBuilder.toString());
                    configManager.commitEdits();
                }
                // After an upload, saves the token and VK id that VkLoginCallable checks on its
                // next run, reloads the VK list, and records the VK uid on the account module.
                if (sendingInvite) {
                    sendingInvite = false;
                    ConfigManager configManager = ConfigManager.getInstance();
                    configManager.putString2("vkSendTokenKey", accessToken);
                    configManager.putString2("s_vkid_key", vkUserId);
                    configManager.commitEdits();
                    loadVkFriends();

                    ImCoreProvider.getInstance().getAccountModule().setVkUid(vkUserId);
                } else {
                    callback.onSyncFinished();
                }
                waitingLogin = false;
            }
        });
    }

    public static List<PossibleFriend> getPossibleFriends() {
        return ImCoreProvider.getInstance().getPossibleFriendManager().loadAllPossibleFriends();
    }

    public static AccountInfo getAccountInfo() {
        return ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
    }

    //----------------------------------------------------------------------------------------------
    // Async

    public String action = "load_vk_friend";
    /**
     * One listener serves every VK request. onComplete and onError branch on action, which
     * loadVkFriends and VkUserInfoContinuation set just before executing.
     */
    public VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse response) {
            // The loading guard is cleared before parsing, so a later loadVkFriends can still run
            // even if the parsing below throws.
            if ("load_vk_friend".equals(action)) {
                loadingFriends = false;
            }

            if (response != null && response.json != null) {
                String text = response.json.toString();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        if ("load_vk_friend".equals(action)) {
                            VkFriendInfo vkFriendInfo = parseVkFriends(text);
                            // A zero count skips the merge entirely and reports onRequestDone with
                            // null data.
                            if (vkFriendInfo.count > 0) {
                                try {
                                    // Rebuilt on every load and keyed by VK id in response order.
                                    // VkRecommendCallable later reads this map and removes entries
                                    // from it.
                                    possibleVkFriends = new LinkedHashMap<>();

                                    List<PossibleFriend> possibleFriends = getPossibleFriends();

                                    //Friend List
                                    ArrayList<Friend> friends = ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
                                    // Collects VK ids that are already linked: each friend's
                                    // PcVKUid and, in the next loop, the third-party id of each
                                    // type-11 possible friend.
                                    HashSet<String> exitFriendPcVkUids = new HashSet<>();
                                    for (int index = 0, size = friends.size(); index < size; index++) {
                                        Friend friend = friends.get(index);
                                        if (friend != null && !TextUtils.isEmpty(friend.getPcVKUid())) {
                                            exitFriendPcVkUids.add(friend.getPcVKUid());
                                        }
                                    }

                                    //Possible friend list
                                    for (int i = 0, size = possibleFriends.size(); i < size; i++) {
                                        PossibleFriend friend = possibleFriends.get(i);
                                        // 11: VK contact type
                                        if (friend != null && friend.getContactType().intValue() == 11
                                                && !TextUtils.isEmpty(friend.getPcThirdID())) {
                                            exitFriendPcVkUids.add(friend.getPcThirdID());
                                        }
                                    }

                                    ArrayList<String> allVkFriendIds = new ArrayList<>();
                                    // Only VK ids missing from that set are kept. For example, the
                                    // item {id_: "5", first_name: "Ann", last_name: "Lee"} becomes
                                    // an entry keyed "5" with nickname "Ann Lee".
                                    for (int i = 0; i < vkFriendInfo.count; i++) {
                                        Map<String, String> map = vkFriendInfo.items.get(i);
                                        if (!map.isEmpty()) {
                                            String friendId = map.get("id_");
                                            boolean isVkFriend = !exitFriendPcVkUids.contains(friendId);

                                            if (isVkFriend) {
                                                String nickName = map.get("first_name") + " " + map.get("last_name");
                                                PossibleFriend pfriend = new PossibleFriend();
                                                pfriend.setNickName(nickName);
                                                pfriend.setUserName(friendId);
                                                pfriend.setPcThirdID(friendId);
                                                possibleVkFriends.put(friendId, pfriend);
                                                allVkFriendIds.add(pfriend.getPcThirdID());
                                            }
                                        }
                                    }
                                    // The remaining ids go to the diff, which decides what to
                                    // upload and what to remove.
                                    diffFriendIds(allVkFriendIds);
                                } catch (Exception e) {
                                }
                            } else {
                                if (callback != null) {
                                    callback.onRequestDone(action, null);
                                }
                            }
                            loadingFriends = false;
                        } else if ("load_vk_userinfo".equals(action)) {
                            JSONObject jsonObject = response.json;
                            String s = jsonObject.getString("response");
                            // A response such as "[{...}]" is trimmed to "{...}" so it parses as
                            // one object. Its id becomes vkUserId before the friend list is
                            // requested.
                            if(s.indexOf("[") == 0)
                                s = s.substring(1, s.length() - 1);
                            Map<String, Object> result = JsonUtils.jsonToMap(s);
                            vkUserId = result.get("id").toString();
                            loadVkFriends();
                        } else if ("send_vk_msg".equals(action)) {
                            // On a successful invite send, the callback receives the sent message
                            // as its data.
                            ToastUtil.showToastResDuration(R.string.contact_invite_vk_txt_suc, Toast.LENGTH_LONG);
                            if (callback != null) {
                                callback.onRequestDone(action, inviteMessage);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling a response reports onRequestDone with
                        // nulls.
                        if (callback != null) {
                            callback.onRequestDone(null, null);
                        }
                    }
                }
            }
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        @Override
        public void onError(VKError error) {
            if ("load_vk_friend".equals(action)) {
                loadingFriends = false;
            }
            try {
                if ("send_vk_msg".equals(action)) {
                    if (error.apiError.errorCode == 9) { // Already send msg.
                        ToastUtil.showToastRes(R.string.contact_invite_vk_txt_repeat);
                    } else {
                        ToastUtil.showToastRes(R.string.contact_invite_vk_txt_fail);
                    }
                }
            } catch (Exception e) {
            }
            // Every error ends with onRequestDone(null, null), whatever the action was.
            if (callback != null) {
                callback.onRequestDone(null, null);
            }
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    };
    public Map<String, PossibleFriend> possibleVkFriends = new LinkedHashMap<>();

    public final void loadVkFriends() {
        // Ignored while a load is pending; onComplete or onError clears the flag.
        if (!loadingFriends) {
            loadingFriends = true;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("id,first_name,last_name,sex,bdate,photo_200");

            // Asks friends.get for id, names, sex, birth date and the 200px photo. The id, names
            // and photo_200 feed saveVkFriendInfo and the listener's merge.
            VKRequest request = VKApi.friends().get(VKParameters.from("fields", stringBuffer.toString()));
            if (request != null) {
                request.unregisterObject();
            }
            action = "load_vk_friend";
            request.executeWithListener(vkRequestListener);
        }
    }

    /**
     * Uploads the ids as link friends tagged with vkUserId and marks the upload as pending, so the
     * next onContactNotify takes the credential-saving branch.
     */
    public final void inviteFriends(String[] ids) {
        ImCoreProvider.getInstance().getPossibleFriendManager().addLinkFriends(ids, vkUserId);
        sendingInvite = true;
    }

    /**
     * Compares the given VK friend ids with the stored ones, then adds the new ids and removes the missing ones.
     * @param ids current VK friend ids
     */
    final void diffFriendIds(ArrayList<String> ids) {
        // Example: for ids [a, b] and stored "b,c", the builder becomes "a,b", a is uploaded and c
        // is removed.
        HashSet<String> vkFriendIds = new HashSet<>();
        friendIdsBuilder = new StringBuilder();

        //Collect ids into a set and a comma-separated list
        for (String id : ids) {
            vkFriendIds.add(id);
            friendIdsBuilder.append(id).append(",");
        }
        // Drops the trailing comma. With no ids the builder stays empty, and an empty string is
        // what gets stored later.
        if (friendIdsBuilder.length() > 0) {
            friendIdsBuilder.deleteCharAt(friendIdsBuilder.length() - 1);
        }

        HashSet<String> exitedFriendIds = new HashSet<>();

        String fbFriendKey = "vk_friend" + getAccountInfo().getAccountHelpInfo().getUserId();
        // An empty stored string splits into one empty id, so with nothing stored every current id
        // counts as new. The isEmpty check in the delete loop stops that empty id from being sent
        // for removal.
        String oldIds = ConfigManager.getInstance().getString(fbFriendKey, "");
        String[] idArray = oldIds.split(",");
        for (String id : idArray) {
            exitedFriendIds.add(id);
        }

        ArrayList<String> addFriendIds = new ArrayList<>();
        for (String id : vkFriendIds) {
            if (!exitedFriendIds.contains(id)) {
                addFriendIds.add(id);
            }
        }

        //Add
        if (addFriendIds.size() > 0) {
            String[] addIds = new String[addFriendIds.size()];
            for (int i = 0, size = addFriendIds.size(); i < size; i++) {
                addIds[i] = addFriendIds.get(i);
            }

            // Uploads only when isOnlineAndLoggedIn(false) passes; otherwise the sync simply ends.
            if (isOnlineAndLoggedIn(false)) {
                inviteFriends(addIds);
            } else {
                if (callback != null) {
                    callback.onSyncFinished();
                }
            }
        } else {
            if (callback != null) {
                callback.onSyncFinished();
            }
        }

        //Delete
        ArrayList<String> deleteFriendIds = new ArrayList<>();
        // Ids that were stored before but are absent from the current VK list are removed from the
        // possible-friend manager.
        for (String id : exitedFriendIds) {
            if (!TextUtils.isEmpty(id)) {
                if (!vkFriendIds.contains(id)) {
                    deleteFriendIds.add(id);
                }
            }
        }
        //Remove
        if (deleteFriendIds.size() > 0) {
            String[] deleteIds = new String[deleteFriendIds.size()];
            for (int i = 0, size = deleteFriendIds.size(); i < size; i++) {
                deleteIds[i] = deleteFriendIds.get(i);
            }

            // When the online check fails, removal is skipped without any callback.
            if (isOnlineAndLoggedIn(false)) {
                ImCoreProvider.getInstance().getPossibleFriendManager().removeLinkFriends(deleteIds, vkUserId);
            }
        }
    }

    /**
     * Parses {"response": {"count": n, "items": [...]}} into a VkFriendInfo, turning each item
     * into a string map, and then caches names and photos. An exception returns whatever had been
     * filled in up to that point.
     */
    public static VkFriendInfo parseVkFriends(String result) {
        VkFriendInfo vkFriendInfo = new VkFriendInfo();
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject objResponse = obj.getJSONObject("response");
            vkFriendInfo.count = objResponse.getInt("count");
            if (vkFriendInfo.count >= 0) {
                vkFriendInfo.items = new ArrayList<Map<String, String>>();
                JSONArray array = objResponse.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    String msg = array.optString(i);
                    vkFriendInfo.items.add(JsonParser.parseToMap(msg));
                }
            }
            saveVkFriendInfo(vkFriendInfo);
        } catch (Exception e) {
        }
        return vkFriendInfo;
    }

    /**
     * Stores a JSON array of {id, name, photo} under "vk_friend_info"+user name and clears the VK
     * friend module caches. A zero count stores an empty array.
     */
    private static void saveVkFriendInfo(VkFriendInfo vkFriendInfo) { // vk_friend_info
        JSONArray array = new JSONArray();
        if (vkFriendInfo.count > 0) {
            try {
                for (Map<String, String> map : vkFriendInfo.items) {
                    JSONObject object = new JSONObject();
                    object.put("id", map.get("id_"));
                    object.put("name", map.get("first_name").toString() + " " + map.get("last_name"));
                    object.put("photo", map.get("photo_200"));
                    array.put(object);
                }
            } catch (JSONException e) {
                AppLogger.logError("saveAllFBInfo", "saveAllVKInfo" + e.toString());
            }
        }
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.putString2("vk_friend_info" + getAccountInfo().getUserName(), array.toString());
        ImCoreProvider.getInstance().getVkFriendModule().clearVkCaches();
        configManager.commitEdits();
        ImCoreProvider.getInstance().getVkFriendModule().clearVkCaches();
    }
}
