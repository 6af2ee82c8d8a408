/*
 * Drives joining a group from a scanned code. queryGroupInfo first checks the locally loaded
 * groups and answers onAlreadyInGroup without sending a request. Otherwise, when online and logged
 * in, it fetches the group profile and turns it into the values of the join screen for the
 * GroupJoinCallback. loadData binds a GroupListener to the group manager, so the server's join
 * answer and the arrival of the joined group reach the GroupJoinListener.
 */
package com.syvitia.android.linkmessenger.ui.qrcode.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.response.GetGroupProfileResponse;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.group.GroupListener;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.GroupManager;

import java.util.ArrayList;

/**
 * Joining a discussion group from its QR code: the group is looked up first (queryGroupInfo), then
 * the join goes through GroupManager, whose answer reaches the GroupJoinListener.
 */
public final class GroupJoinPresenter extends BasePresenter {

    /** At most this many member avatars are handed on for the group picture. */
    private static final int MAX_HEADS = 9;

    GroupJoinListener listener;

    public GroupJoinPresenter(GroupJoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        // Both forwarded events check listener for null first, so with no listener they are
        // dropped.
        bindModule(CoreManager2.getInstance().getGroupManager(), new GroupListener() {
            @Override
            public void onEnterGroupByQrcode(int retCode, String errMsg, int maxMemberCount) {
                if (listener != null) {
                    listener.onJoinResult(retCode, errMsg, maxMemberCount);
                }
            }

            @Override
            public void onJoinGroupInfosUpdated(ArrayList<GroupInfo> groupInfos) {
                if (listener != null) {
                    listener.onJoined();
                }
            }
        });
    }

    /**
     * Looks up the group of a scanned code: groupCode is the time the code was made, 0 for codes
     * with the group id only. A group that is already on this device answers onAlreadyInGroup at
     * once. False when no lookup was sent (not online or not logged in).
     */
    public boolean queryGroupInfo(final long groupId, final String userName, final long groupCode, final GroupJoinCallback callback) {
        GroupManager groupManager = CoreManager2.getInstance().getGroupManager();
        groupManager.ensureGroupsLoaded();
        // Membership answers through the callback synchronously and still returns true, since no
        // request is needed.
        if (groupManager.getGroupInfo(groupId) != null) {
            callback.onAlreadyInGroup();
            return true;
        }
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }
        groupManager.getGroupProfile(groupId, 1, groupCode, new MobileInviteCallback<GetGroupProfileResponse>(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, GetGroupProfileResponse response) {
                // A non-zero code or a missing response ends in onError with that code; a null
                // response with code 0 reports 0.
                if (errorCode != 0 || response == null) {
                    callback.onError(errorCode);
                    return;
                }
                // The avatars of the first nine members are joined with commas, and a member's
                // slot stays empty when the member or its URL is missing: three members with the
                // second lacking a URL give a,,c, and twelve members give nine entries.
                StringBuilder heads = new StringBuilder();
                if (response.MemberList != null) {
                    int count = Math.min(response.MemberList.length, MAX_HEADS);
                    for (int i = 0; i < count; i++) {
                        MemberResp member = response.MemberList[i];
                        if (i > 0) {
                            heads.append(',');
                        }
                        String head = member != null ? StringBuff.getString(member.SmallHeadImgUrl) : null;
                        if (head != null) {
                            heads.append(head);
                        }
                    }
                }
                String groupName = response.GroupInfo != null ? response.GroupInfo.GroupName : null;
                // The server's ChatRoomId is preferred, and 0 there falls back to the id that was
                // queried; groupName is null when the response has no GroupInfo.
                callback.onSuccess(response.ChatRoomId != 0 ? response.ChatRoomId : groupId, userName, groupCode,
                        groupName, response.MemberCount, heads.toString());
            }
        });
        return true;
    }

    /**
     * The answer to joining a group.
     */
    public interface GroupJoinListener {
        /**
         * errCode 0 when the join went through; limit is the group's member limit.
         */
        void onJoinResult(int errCode, String groupName, int limit);

        /**
         * The joined group arrived on this device.
         */
        void onJoined();
    }

    /**
     * The answer to queryGroupInfo. onSuccess carries what the group's join screen shows: who
     * shared the code, when it was made, the name, the member count and the avatars (comma
     * separated).
     */
    public interface GroupJoinCallback {
        void onSuccess(long groupId, String inviter, long qrcodeTime, String groupName, long memberCount, String heads);

        void onError(int retCode);

        void onAlreadyInGroup();
    }
}
