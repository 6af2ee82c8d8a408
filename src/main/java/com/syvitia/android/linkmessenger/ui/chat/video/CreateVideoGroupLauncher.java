/*
 * Opens the group video creation screen, passing the group name and chat type as Intent extras. If
 * VoipCallPresenter.isApiLevel14Plus() fails, it shows a toast and starts nothing.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.content.Context;
import android.content.Intent;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.video.permission.VoipCallPresenter;
import com.syvitia.android.linkmessenger.utils.ToastUtil;

public final class CreateVideoGroupLauncher {
    public static void startCreateVideoGroup(Context context, String groupName, int i) {
        if (!VoipCallPresenter.isApiLevel14Plus()) {
            ToastUtil.showToastRes(R.string.chat_voicesim_msg_myoslowtips);
            return;
        }
        // The Intent is explicit and carries no FLAG_ACTIVITY_NEW_TASK, so the context passed in
        // should be an Activity.
        Intent intent = new Intent();
        intent.setClass(context, CreateVideoGroupActivity.class);
        intent.putExtra("chat_group_name", groupName);
        intent.putExtra("chat_type", i);
        context.startActivity(intent);
    }
}
