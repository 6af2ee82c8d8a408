/*
 * Starts a group voice or video call from a group chat. With no call running, it opens
 * CreateVideoGroupActivity with the group's user name and the call type as extras so members can
 * be picked. With a call running, it brings VideoActivity forward if that call belongs to the same
 * group; otherwise it posts action 1007 over EventBus and starts nothing.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.content.Context;
import android.content.Intent;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.video.call2.CallPresenter;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动多人视频版本
 */
public final class VideoGroupLauncher{

    public static void launch(final Context context, final String groupUserName,final int chatType) {
        if (!CallPresenter.supportsApi14()) {
            ToastUtils.showToast(R.string.chat_voicesim_msg_myoslowtips);
            return ;
        }

        Intent intent = new Intent();
        if (VideoActivity.current == null) {
            intent.setClass(context, CreateVideoGroupActivity.class);
            intent.putExtra("chat_group_name", groupUserName);
            intent.putExtra("chat_type", chatType);
            context.startActivity(intent);
        } else {
            // The group id is resolved from the group's user name so it can be compared with the
            // running call's groupId.
            long groupId = CoreManager2.getInstance().getGroupManager().getGroupByUserName(groupUserName).getGroupId();
            if (VideoActivity.current.groupId == groupId) {
                intent.setClass(context, VideoActivity.class);
                context.startActivity(intent);
            } else {
                ChatVideoNotifition notifition = new ChatVideoNotifition();
                notifition.action = 1007;
                EventBus.getDefault().post(notifition);
            }
        }
    }
}
