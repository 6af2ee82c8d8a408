/*
 * Picks how a chat opens when the caller is not the main screen. If the caller is already
 * ChatActivity, the chat fragment is shown inside it; otherwise ChatActivity is started with the
 * message details as intent extras. Back presses are consumed in a fixed order: pending reset,
 * then photo viewer, then expanded bottom panel. When the chat was opened with
 * fromMMessageActivity set, leaving it restores and exits the app.
 */
package com.syvitia.android.linkmessenger.ui.chat.floating;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;

public final class ChatActivityMode extends ChatMode {
    @Override
    public final void setChatParams(FragmentActivity activity, String userName, int type, String content, int voiceTime, boolean fromMMessageActivity, String Msgurl, boolean gifImage, int qualityType) {
        // Runs first so userName and needsReset are stored (only for a non-empty name); exitChat
        // and handleBack later read needsReset.
        super.setChatParams(activity, userName, type, content, voiceTime,fromMMessageActivity, Msgurl, gifImage, qualityType);

        //如果当前已经打开ChatActivity，fragment显示聊天窗口
        if (activity.getClass().getName().equals(ChatActivity.class.getName())) {
            // reAddFragment is false here, so the chat is swapped in without the push animation.
            showChatFragment(activity, userName, false, type, content, voiceTime,fromMMessageActivity, Msgurl, gifImage, qualityType);
        } else {//如果没打开，去打开ChatActivity
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("chat_msg_type", type);
            intent.putExtra("chat_msg_content", content);
            intent.putExtra("chat_msg_length", voiceTime);
            // With CLEAR_TOP, an existing ChatActivity in the task is brought forward and the
            // activities above it are finished, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("friend_name", userName);
            intent.putExtra("chat_msg_from_outside", fromMMessageActivity);
            intent.putExtra("chat_msg_urlbean", Msgurl);
            intent.putExtra("chat_msg_image_qualityType", qualityType);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void exitChat(FragmentActivity activity, boolean switchTab) {
        if (activity != null) {
            activity.finish();
            // The flag is cleared so the restore and exit run once, after this activity has been
            // asked to finish.
            if (needsReset) {
                needsReset = false;
                ActivityUtils.restoreApp();
                ActivityUtils.exitApp();
            }
        }
    }

    @Override
    public final boolean handleBack(FragmentActivity activity) {
        // Returns true when the back press was consumed here; false lets the activity apply its
        // default back handling.
        if (activity != null) {
            if (needsReset) {
                ActivityUtils.restoreApp();
                ActivityUtils.exitApp();
                needsReset = false;
                return true;
            }
            else if (closePhotoBrowseIfShown(activity)) {
                return true;
            }
            // 收缩底部工具栏
            else if (hideBottomPanelIfShown(activity)) {
                return true;
            }
        }
        return false;
    }
}
