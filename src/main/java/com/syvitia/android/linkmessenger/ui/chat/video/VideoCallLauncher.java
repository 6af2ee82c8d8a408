/*
 * Starts voice or video calls through VideoActivity. It refuses when the device fails the
 * CallPresenter API check or when a different call is already running. One entry starts a call
 * from '#'-joined user names and a group id; the other starts one from room information, and only
 * while no call is active.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.video.call2.CallPresenter;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.api.model.VoipRoomInfo;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动多人视频版本
 */
public final class VideoCallLauncher {

    /**
     * 启动视频音频
     *
     * @param chatType 所要开启的音视频类型
     * @param userNames 所要开启视频的人的userName(有多人的话，中间以#隔开)
     * @param groupId 群id(单聊传值为0)
     */
    public static void launch(final Context context, final int chatType, final String userNames, final long groupId) {
        // Unsupported devices get only a toast; VideoGroupLauncher applies the same check before
        // opening its screens.
        if (!CallPresenter.supportsApi14()) {
            ToastUtils.showToast(R.string.chat_voicesim_msg_myoslowtips);
            return ;
        }
        // 正在音视频通话
        if (VideoActivity.current != null) {
            // A call is already open, and this launch passes through only when it targets that
            // same call: either groupId 0 with the same non-empty user list, or a positive groupId
            // equal to the running one. Anything else posts action 1007 over EventBus and starts
            // nothing.
            if ((groupId != 0 || TextUtils.isEmpty(VideoActivity.current.userNameList)
                    || !userNames.equals(VideoActivity.current.userNameList))
                    && (!(groupId > 0 && groupId == VideoActivity.current.groupId))) {
                ChatVideoNotifition notifition = new ChatVideoNotifition();
                notifition.action = 1007;
                EventBus.getDefault().post(notifition);
                return ;
            }
        }
        // 启动
        VideoActivity.startWithUsers(context, chatType, userNames, groupId);
    }

    /**
     * 根据房间信息启动
     */
    public static void launch(final Context context, final VoipRoomInfo voipRoomInfo) {
        if (VideoActivity.current == null) {
            // Room id 0 is a one-to-one invite and a positive id is a group room, and InviteType 1
            // or 2 chooses the launch type. Any other InviteType, a negative room id, or an active
            // call starts nothing.
            if (voipRoomInfo.RoomId == 0) {// 单聊发起音视频
                if (voipRoomInfo.InviteType == 1) {
                    VideoActivity.startWithRoom(context, 2, voipRoomInfo);
                } else if (voipRoomInfo.InviteType == 2) {
                    VideoActivity.startWithRoom(context, 22, voipRoomInfo);
                }
            } else if (voipRoomInfo.RoomId > 0) {// 群聊发起音视频
                // Member user names are collected from MemberStatus; a group room with no members
                // starts nothing.
                List<String> list = new ArrayList<String>();
                VoipStatusItem[] members = voipRoomInfo.MemberStatus;
                for (int i = 0; i < members.length; i++) {
                    list.add(members[i].Username);
                }
                if (list.size() > 0 || voipRoomInfo.RoomId == 0) {
                    StringBuilder membersbBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        membersbBuilder.append(list.get(i)).append("#");
                    }
                    if (membersbBuilder.length() > 0) {
                        membersbBuilder.deleteCharAt(membersbBuilder.length() - 1);
                    }
                    if (voipRoomInfo.InviteType == 1) { // 多人群语音
                        VideoActivity.startWithRoom(context, 12, voipRoomInfo);
                    } else if (voipRoomInfo.InviteType == 2) { // 多人群视频
                        VideoActivity.startWithRoom(context, 32, voipRoomInfo);
                    }
                }
            }
        }
    }
}
