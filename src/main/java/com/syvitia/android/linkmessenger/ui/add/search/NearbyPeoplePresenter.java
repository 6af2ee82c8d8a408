/*
 * Finds users near the device. checkLocation gets a location immediately, from the last known fix,
 * or later through onLocationFound, then sends a face-to-face request of type 1. refreshNearby
 * clears the cached maps and resends a request of type 2 from the last location. Search results,
 * incoming requests and finished requests come back through the listeners bound in loadData and go
 * to the view. Incoming and finished requests are matched by user name in nearbyUsers so the view
 * learns the slot key.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.google.gson.Gson;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.model.LocationInfo;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NearbyPeoplePresenter extends BasePresenter
    implements LocationModule.LocationCallback {

    /**
     * Filled and shuffled by getRandomNumbers.
     */
    public ArrayList<Integer> shuffledNumbers = new ArrayList<>();
    /**
     * Maps a slot number to the user shown there; the listeners search it by UserName to report
     * the slot. Nothing in this class adds entries.
     */
    public HashMap<Integer, FaceToFaceUserItem> nearbyUsers = new HashMap<>();
    /**
     * Keyed by user name; hasRequestSent checks only whether a key is present. This class only
     * clears it.
     */
    public HashMap<String, Integer> requestStatus = new HashMap<>();

    NearbyPeopleView view;
    private LocationInfo location;

    public NearbyPeoplePresenter(NearbyPeopleView view) {
        this.view = view;
    }

    @Override
    public final void loadData() {
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {

            @Override public final void onFaceToFaceFriend(int errCode, String s,
                FaceToFaceFriendResponse faceToFaceFriendResponse) {
                // Only errCode 0 yields a result; any other code goes to onSearchError.
                if (errCode == 0) {
                    view.onSearchResult(faceToFaceFriendResponse);
                } else {
                    view.onSearchError(errCode);
                }
            }

            @Override public final void onFriendRequestSent(String s) {
                try {
                    // The payload is parsed as JSON into a FaceToFaceUserItem. Malformed JSON is
                    // dropped without telling the view.
                    FaceToFaceUserItem userItem = new Gson().fromJson(s, FaceToFaceUserItem.class);
                    view.onUserFound(userItem);
                } catch (Exception ex) { }
            }

            @Override public final void onFriendSearch(ArrayList<Friend> arrayList) {
                view.onFriendsLoaded(arrayList);
            }
        });

        bindModule(ImCoreProvider.getInstance().getContactVerifyManager(), new ContactListener2() {
            @Override public final void onFriendRequest(RequestFriend requestFriend) {
                // Reports status 3 for the first nearby user whose name matches the requester.
                // Requests from users not in nearbyUsers are ignored.
                for (Map.Entry<Integer, FaceToFaceUserItem> entry : nearbyUsers.entrySet()) {
                    Integer key = entry.getKey();
                    FaceToFaceUserItem value = entry.getValue();
                    if (value.UserName.equals(requestFriend.getUserName())) {
                        view.onRequestStatus(value.UserName, 3, key);
                        return;
                    }
                }
            }

            @Override public final void onRequestDone(String userName) {
                for (Map.Entry<Integer, FaceToFaceUserItem> entry : nearbyUsers.entrySet()) {
                    Integer key = entry.getKey();
                    FaceToFaceUserItem value = entry.getValue();
                    if (value.UserName.equals(userName)) {
                        // Status 0 here matches the value getFriendStatus returns for an existing
                        // friend.
                        view.onRequestStatus(value.UserName, 0, key);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 查看位置信息,可用就请求附近的朋友,否则通知界面位置不可用
     */
    public final void checkLocation() {
        LocationModule locationModule = ImCoreProvider.getInstance().getLocationModule();
        // Registers this presenter as the location listener, which onDestroy removes. A null
        // result leads either to onLocationUnavailable when there is no provider, or to the last
        // known fix.
        location = locationModule.requestLocation(this);
        if (location == null) {
            if (!locationModule.hasProvider()) {
                if (view != null) {
                    view.onLocationUnavailable();
                }
                return;
            }
            location = locationModule.getLocation();
            // With no fix at all, the request is sent later from onLocationFound.
            if (location == null) {
                // waiting for location callback
                return;
            }
        }
        requestNearby(location);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ImCoreProvider.getInstance().getLocationModule().removeListener(this);
    }

    @Override
    public final boolean onLocationFound(LocationInfo location) {
        this.location = location;
        if (location == null) {
            // A null location reports unavailable; any fix triggers the nearby request.
            view.onLocationUnavailable();
        } else {
            requestNearby(location);
        }
        return false;
    }

    private static void requestNearby(LocationInfo location) {
        float latitude = (float) location.fLatitude;
        float longitude = (float) location.fLongitude;
        // Longitude is passed before latitude, both narrowed from the location fields to float.
        ImCoreProvider.getInstance().getContactModule().sendFaceToFaceRequest(1, longitude, latitude);
    }

    /**
     * 重新查找数据
     */
    public final void refreshNearby() {
        // The maps are cleared even when no location is known; in that case no new request is
        // sent.
        nearbyUsers.clear();
        requestStatus.clear();

        if (location != null) {
            ImCoreProvider.getInstance().getContactModule().sendFaceToFaceRequest(2,
                (float) location.fLongitude, (float) location.fLatitude);
        }
    }

    /**
     * 该用户是否存在
     *
     * @param name 帐号名
     * @return 返回一个boolean类型的值
     */
    public static boolean isAccountExists(String name) {
        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(name);
        return friend != null;
    }

    /**
     * 将0到9加入列表并随机打乱
     *
     * @return 返回一个ArrayList类型
     */
    public final ArrayList<Integer> getRandomNumbers() {
        // Appends 0 to 9 to the field and shuffles it in place. The field itself is returned, so
        // the caller shares the presenter's list.
        for (int i = 0; i < 10; i++) {
            shuffledNumbers.add(i);
        }
        Collections.shuffle(shuffledNumbers);
        return shuffledNumbers;
    }

    /**
     * 该用户是否存在
     *
     * @param name 帐号名
     * @return 返回一个boolean类型的值
     */
    public final boolean hasUserItem(String name) {
        // Linear scan comparing each user's UserName with name.
        for (Integer key : nearbyUsers.keySet()) {
            FaceToFaceUserItem userItem = nearbyUsers.get(key);
            if (userItem.UserName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该用户是否向其请求
     *
     * @param name 帐号名
     * @return 返回一个boolean类型的值
     */
    public final boolean hasRequestSent(String name) {
        // Compares each key's string form with name, giving the same answer as a containsKey check
        // on name.
        for (Object key : requestStatus.keySet()) {
            if (key.toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断该用户是否为好友
     *
     * @param name 帐号名
     * @return status (0：好友, 否则为 -1 或 3)
     */
    public static int getFriendStatus(String name) {
        // Example: a name in the contact list gives 0. Otherwise a missing request record, or one
        // with opcode 3, gives -1, and a record with any other opcode gives 3.
        if (isAccountExists(name)) {
            return 0;
        } else {
            RequestFriend requestFriend = ImCoreProvider.getInstance().getContactVerifyManager().getRequestFriend(name);
            return requestFriend == null || requestFriend.getOpcode().intValue() == 3 ? -1 : 3;
        }
    }

    public interface NearbyPeopleView {
        void onLocationUnavailable();

        void onFriendsLoaded(ArrayList<Friend> friends);

        void onUserFound(FaceToFaceUserItem s);

        void onSearchResult(FaceToFaceFriendResponse s);

        void onRequestStatus(String userItem, int status, int num);

        void onSearchError(int code);
    }
}
