/*
 * Fetches the signed-in user's Facebook friends through the Graph API and filters out anyone who
 * is already a cached friend or already a possible friend of contact type 9. It then compares the
 * remaining ids with the comma-separated list stored in ConfigManager under "fb_friend" plus the
 * user id. Ids not yet stored are sent to the possible-friend manager to be added, and stored ids
 * that were not fetched are sent to be removed. loadData must run first: its callback stores
 * pendingIds (built during the sync) as the new list and notifies the view. fbUserId, set by
 * loginCallback or FbTokenTask, is passed with every add and remove call.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.syvitia.android.linkmessenger.model.FbFriendInfo;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.utils.JsonParser;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookFriendPresenter extends BasePresenter {

    FacebookFriendView view;
    public Activity activity2;
    /**
     * Facebook user id of the logged-in account, passed to addFacebookFriends and
     * removeFacebookFriends; it is null until loginCallback or FbTokenTask sets it.
     */
    public String fbUserId;

    public FacebookFriendPresenter(FacebookFriendView view) {
        this.view = view;
    }

    @Override public final void loadData() {
        bindModule(getContactModule(), new ContactLoadCallback() {
            @Override public final void onContactNotifyResult(int errCode,
                String msg) {
                if (FacebookFriendPresenter.this.view != null){
                    FacebookFriendPresenter.this.view.onError(errCode, msg);
                }
            }

            @Override public final void onContactNotify() {
                if (pendingIds != null) {
                    // Uses the same key that syncFacebookFriends reads, so the ids of the last
                    // sync become the baseline only once the module reports success. The error
                    // callback writes nothing, so the old baseline stays.
                    ConfigManager.getInstance().putString2("fb_friend" + getAccountInfo().getAccountHelpInfo().getUserId(), pendingIds.toString());
                    ConfigManager.getInstance().commitEdits();
                }
                if (FacebookFriendPresenter.this.view != null) {
                    FacebookFriendPresenter.this.view.onComplete();
                }
            }
        });
    }

    /**
     * 请求Facebook好友
     *
     * @param accessToken
     */
    public final void requestFbFriends(final String accessToken) {
        // The accessToken argument is only checked for emptiness; the Graph request itself uses
        // the SDK's current token. The outcome arrives later in onCompleted, and exceptions thrown
        // while building the request are swallowed.
        try {
            if(!TextUtils.isEmpty(accessToken)){
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                            // A null array or an empty friend list falls through to view.onCancel.
                            // An exception during filtering returns without notifying the view.
                            if(jsonArray != null){
                                FbFriendInfo allFBInfo = FacebookFriendPresenter.parseFriendInfo(jsonArray.toString());
                                if (allFBInfo.count > 0) {
                                    try {
                                        List<PossibleFriend> allPossibleFriends = getPossibleFriends();

                                        // 已是好友或已在可能认识的人中的Facebook ID
                                        ArrayList<Friend> modelArrayList = ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
                                        // Collects ids to exclude: positive Facebook ids of cached
                                        // friends, plus the third-party ids of possible friends
                                        // whose contact type is 9.
                                        Set<String> friendIdsSet = new HashSet<String>();
                                        for (int i = 0; i < modelArrayList.size(); i++) {
                                            if (modelArrayList.get(i).getFBUserID() > 0) {
                                                friendIdsSet.add(String.valueOf(modelArrayList.get(i).getFBUserID()));
                                            }
                                        }
                                        for (int i = 0; i < allPossibleFriends.size(); i++) {
                                            if (allPossibleFriends.get(i).getContactType() == 9
                                                && !TextUtils.isEmpty(allPossibleFriends.get(i).getPcThirdID())) {
                                                friendIdsSet.add(allPossibleFriends.get(i).getPcThirdID());
                                            }
                                        }
                                        ArrayList<String> possibleFriendsList = new ArrayList<String>();
                                        // Iterates up to count, not items.size(). Empty maps are
                                        // skipped, and the id is read under the key "id_".
                                        for (int i = 0; i < allFBInfo.count; i++) {
                                            Map<String, String> item = allFBInfo.items.get(i);
                                            if (item.isEmpty()) {
                                                continue;
                                            }
                                            String id = item.get("id_");

                                            // Example: a cached friend with Facebook id 100, a
                                            // type-9 possible friend with third id "200", and
                                            // Graph ids 100, 200 and 300 leave only "300" for the
                                            // sync.
                                            boolean modelShow = !friendIdsSet.contains(id);
                                            if (modelShow) {
                                                String fullName = item.get("name");
                                                PossibleFriend modelPossibleFriend = new PossibleFriend();
                                                modelPossibleFriend.setNickName(fullName);
                                                modelPossibleFriend.setUserName(id);
                                                modelPossibleFriend.setPcThirdID(id);
                                                possibleFriendsList.add(modelPossibleFriend.getPcThirdID());
                                            }
                                        }
                                        syncFacebookFriends(possibleFriendsList);
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }
                                }
                            }
                            view.onCancel();
                        }
                    });
                Bundle parameters = new Bundle();
                // Asks for the nested picture url, which saveFriendInfo later reads as
                // picture.data.url.
                parameters.putString("fields", "id,name,picture{url}");
                request.setParameters(parameters);
                request.executeAsync();
            }else{
                view.onLoginFailed();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 拼接对象并保存
     *
     * @param content
     *            Graph Api
     */
    public static FbFriendInfo parseFriendInfo(final String content) {
        // Each array element is taken as a string with optString and turned into a map. If the
        // array cannot be parsed, the returned object keeps its default count and items.
        FbFriendInfo allFBInfo = new FbFriendInfo();
        try {
            JSONArray jsonArray = new JSONArray(content);
            allFBInfo.count = jsonArray.length();
            allFBInfo.items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String itemObj = jsonArray.optString(i);
                Map<String, String> allFBInfoItem = JsonParser.parseToMap(itemObj);
                allFBInfo.items.add(allFBInfoItem);
            }
            // 保存最新json
            saveFriendInfo(allFBInfo);
        } catch (Exception e) {
        }

        return allFBInfo;
    }

    /**
     * Rewrites each friend as {id, name, photo} and stores the array under "fb_friend_info" plus
     * the user name. With count 0 it stores "[]", replacing any earlier list.
     */
    private static void saveFriendInfo(final FbFriendInfo allFBInfo) {
        JSONArray jsonbj = new JSONArray();
        if (allFBInfo.count > 0) {
            try {
                for (Map<String, String> map : allFBInfo.items) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", map.get("id_"));
                    jo.put("name", map.get("name").toString());
                    JSONObject pictureObj = null;
                    try {
                        // A missing or malformed picture gives an empty photo instead of dropping
                        // the friend.
                        pictureObj = new JSONObject(map.get("picture")
                            .toString());
                        jo.put(
                            "photo",
                            pictureObj.getJSONObject("data").getString(
                                "url"));
                    } catch (Exception e) {
                        jo.put("photo", "");
                    }
                    jsonbj.put(jo);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, but friends already put into jsonbj are still
                // saved below.
                AppLogger.logError("saveAllFBInfo", "saveAllFBInfo"
                    + e.toString());
            }
        }
        ConfigManager.getInstance().putString2("fb_friend_info" + getAccountInfo().getUserName(), jsonbj.toString());
        ImCoreProvider.getInstance().getVkFriendModule().clearFbCaches();
        ConfigManager.getInstance().commitEdits();
        ImCoreProvider.getInstance().getVkFriendModule().clearFbCaches();
    }

    /**
     * 同步facebook好友: 添加新的好友, 移除已不是facebook好友的联系人
     *
     * @param possibleFriendsList
     */
    public final void syncFacebookFriends(ArrayList<String> possibleFriendsList) {
        // Rebuilds pendingIds from the fetched ids. For example, ["300","400"] becomes "300,400"
        // once the trailing comma is removed, and an empty list gives "" rather than null.
        HashSet<String> friendsUserIDSet = new HashSet<>();
        pendingIds = new StringBuilder();
        for (String id : possibleFriendsList) {
            friendsUserIDSet.add(id);
            pendingIds.append(id).append(",");
        }
        if (pendingIds.length() > 0) {
            pendingIds.deleteCharAt(pendingIds.length() - 1);
        }

        //获取配置好友idsSet
        String key = "fb_friend" + getAccountInfo().getAccountHelpInfo().getUserId();
        // Splitting "" yields one empty string, so idsSet is never empty. The removal loop skips
        // that entry with its isEmpty check.
        String idsStr = ConfigManager.getInstance().getString(key, "");
        String[] idsArray = idsStr.split(",");
        HashSet<String> idsSet = new HashSet<>();
        for (String uid : idsArray) {
            idsSet.add(uid);
        }

        // New ids are those fetched but not stored. For example, stored "300,500" and fetched 300
        // and 400 lead to adding 400 and removing 500.
        ArrayList<String> newFriendsList = new ArrayList<>();
        for (String id : friendsUserIDSet) {
            boolean show = !idsSet.contains(id);
            if (show) {
                newFriendsList.add(id);
            }
        }
        if (newFriendsList.size() > 0) {
            String[] facebookIDs = new String[newFriendsList.size()];
            for (int i = 0; i < newFriendsList.size(); i++) {
                facebookIDs[i] = newFriendsList.get(i);
            }

            // When logged out, nothing is added and the view gets onNoNewFriends, the same
            // callback it gets when there is nothing new.
            if (isLogined()) {
                getContactModule().addFacebookFriends(facebookIDs, fbUserId);
            } else {
                if (view != null){
                    view.onNoNewFriends();
                }
            }
        } else {
            if (view != null){
                view.onNoNewFriends();
            }
        }
        //移除未FB好友的联系人
        ArrayList<String> removeFriendsList = new ArrayList<>();
        // Stored ids missing from this fetch are removed, but only when logged in, and the view
        // gets no callback for removals.
        for (String id : idsSet) {
            if (!TextUtils.isEmpty(id)){
                boolean show = !friendsUserIDSet.contains(id);
                if (show) {
                    removeFriendsList.add(id);
                }
            }
        }
        if (removeFriendsList.size() > 0) {
            String[] facebookIDs = new String[removeFriendsList.size()];
            for (int i = 0; i < removeFriendsList.size(); i++) {
                facebookIDs[i] = removeFriendsList.get(i);
            }

            if (isLogined()) {
                getContactModule().removeFacebookFriends(facebookIDs, fbUserId);
            }
        }
    }


    // 本次获取到的facebook好友ID, 以逗号分隔
    public StringBuilder pendingIds;

    /**
     * The callback is untyped, so onSuccess casts to LoginResult. fbUserId is recorded before the
     * view is told, and any exception there suppresses onLoginSuccess.
     */
    public FacebookCallback loginCallback = new FacebookCallback() {

        @Override
        public void onSuccess(Object obj) {
            LoginResult loginResult = (LoginResult) obj;
            try {
                fbUserId = loginResult.getAccessToken().getUserId();
                view.onLoginSuccess();
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
            view.onLoginCancel();
        }

        @Override
        public void onError(FacebookException exception) {
            view.onLoginFailed();
        }
    };

    /**
     * Static shortcuts into ImCoreProvider. getContactModule returns the possible-friend manager,
     * which loadData binds and which receives the add and remove calls.
     */
    public static List<PossibleFriend> getPossibleFriends() {
        return ImCoreProvider.getInstance().getPossibleFriendManager().loadAllPossibleFriends();
    }

    public static AccountInfo getAccountInfo() {
        return ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
    }

    private static boolean isLogined() {
        return ImCoreProvider.getInstance().getLoginModule().isLogined();
    }

    public static PossibleFriendManager getContactModule() {
        return ImCoreProvider.getInstance().getPossibleFriendManager();
    }

    /**
     * onNoToken is called by FbTokenTask; the presenter calls every other method.
     */
    public interface FacebookFriendView {
        void onError(int err, String msg);

        void onLoginSuccess();

        void onLoginFailed();

        void onLoginCancel();

        void onNoToken();

        void onNoNewFriends();

        void onComplete();

        void onCancel();
    }
}
