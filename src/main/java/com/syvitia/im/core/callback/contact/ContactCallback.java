/*
 * Friend-list listener made only of no-op defaults, one per kind of change. Subinterfaces narrow
 * it by overriding a default to forward to a required method.
 */
package com.syvitia.im.core.callback.contact;

import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * Friend list events sent by FriendManager. Every method does nothing unless overridden.
 */
public interface ContactCallback extends CallbackTarget {

    /**
     * Possible friends come as a String[], while the other friend events pass an ArrayList.
     */
    default void onPossibleFriendsConfirmed(String[] userNames) {
    }

    default void onFriendNamesChanged(ArrayList<String> friendNames) {
    }

    default void onFriendDetailChanged(int flags, String remark) {
    }

    default void onContactsReloaded() {
    }

    /**
     * FriendListListener and FriendLoadListener override this default to forward the list to their
     * own load method.
     */
    default void onFriendsUpdated(ArrayList<Friend> friends) {
    }

    default void onFriendsSaved(ArrayList<Friend> friends) {
    }

    default void onRemarkUpdated(int retCode, String errMsg) {
    }

    default void onContactUpdated(int types) {
    }

    default void onFriendsDeleted(ArrayList<Friend> friends) {
    }

    default void onFriendProfile(String userName, int flag) {
    }

    default void onFaceToFaceResult(int ret, String errMsg, FaceToFaceFriendResponse response) {
    }

    default void onPacketJson(String json) {
    }

    /**
     * Search success and search error are separate events, so an implementation that shows search
     * results should override both.
     */
    default void onSearchContactResult(int hitCount, int skipCount, int count, Friend friend) {
    }

    default void onSearchContactError(int errCode, String errMsg, String name) {
    }
}
