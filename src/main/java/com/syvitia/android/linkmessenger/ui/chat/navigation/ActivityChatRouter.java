/*
 * Routes chat navigation when the chat is not hosted in the main screen. Opening a chat does one
 * of two things: if the caller is already ChatActivity, it swaps the chat fragment in place;
 * otherwise it launches ChatActivity with the message details as intent extras. Closing and back
 * handling both read the inherited openedFromOutside flag. When the flag is set, they clear it and
 * finish every activity tracked by ActivityStack, so a chat launched from outside ends the app's
 * screens instead of returning to earlier ones.
 */
package com.syvitia.android.linkmessenger.ui.chat.navigation;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.utils.ActivityStack;

public final class ActivityChatRouter extends ChatRouter {

    /**
     * Calls the base first so userName and openedFromOutside are stored before either branch runs;
     * with an empty userName they keep their previous values.
     */
    @Override
    public final void saveChatInfo(FragmentActivity context, String userName, int msgType, String content, int msgTime, boolean fromOutside, String thumbUrl, int qualityType) {
        super.saveChatInfo(context, userName, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);

        // Compares exact class names, so a subclass of ChatActivity takes the intent branch.
        // Inside ChatActivity the fragment is swapped without the push animation.
        if (context.getClass().getName().equals(ChatActivity.class.getName())) {
            showChat(context, userName, false, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);
        } else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("chat_msg_type", msgType);
            intent.putExtra("chat_msg_content", content);
            intent.putExtra("chat_msg_length", msgTime);
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ChatActivity in the task
            // instead of stacking another one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("friend_name", userName);
            intent.putExtra("chat_msg_from_outside", fromOutside);
            intent.putExtra("chat_msg_urlbean", thumbUrl);
            intent.putExtra("chat_msg_image_qualityType", qualityType);
            context.startActivity(intent);
        }
    }

    @Override
    public final void closeChat(FragmentActivity context, boolean save) {
        // The save flag is ignored here. The activity itself is finished, and the flag is reset
        // before the stack is cleared.
        if (context != null) {
            context.finish();
            if (openedFromOutside) {
                openedFromOutside = false;
                ActivityStack.getInstance().finishAllActivities();
            }
        }
    }

    @Override
    public final boolean handleBack(FragmentActivity context) {
        if (context != null) {
            // Checks run in priority order: an outside launch exits the whole stack, then an open
            // photo viewer is closed, then a shown bottom panel is reset. Each of these consumes
            // the press by returning true; false leaves the activity's default back behaviour.
            if (openedFromOutside) {
                ActivityStack.getInstance().finishAllActivities();
                openedFromOutside = false;
                return true;
            }

            if (closePhotoBrowse(context)) {
                return true;
            }

            return hideBottomIfShown(context);
        }
        return false;
    }
}
