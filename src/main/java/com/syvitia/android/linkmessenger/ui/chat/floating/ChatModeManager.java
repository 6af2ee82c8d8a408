/*
 * Singleton that picks a chat mode for the calling activity and forwards each chat operation to
 * it: MainActivity gets the fragment mode, any other activity the activity mode. getMode also
 * records in mainActivityFlag whether the last caller was MainActivity. When another activity
 * calls right after MainActivity, the chat still open there is closed as a tab switch. The
 * openChat overloads ignore empty names and fill missing details with defaults, and releaseMode
 * drops a mode so the next getMode builds a fresh one.
 */
package com.syvitia.android.linkmessenger.ui.chat.floating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.logging.Logger;

public class ChatModeManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ChatModeManager instance;

    private ChatActivityMode activityMode = new ChatActivityMode();
    /**
     * Either mode may be set to null by releaseMode and is then recreated by getMode.
     */
    public ChatFragmentMode fragmentMode = new ChatFragmentMode();

    /**
     * Null until getMode first sees a non-null activity; afterwards true when that caller was
     * MainActivity.
     */
    private Boolean mainActivityFlag;

    public static ChatModeManager getInstance() {
        if (instance == null){
            synchronized(ChatModeManager.class){
                if (instance == null) {
                    instance = new ChatModeManager();
                }
            }
        }
        return instance;
    }

    public final void setupVoiceHint(FragmentActivity activity) {
        getMode(activity).setupVoiceHint(activity);
    }

    /**
     * Type 0 with no details, so the chat opens with chat_Action 256 and no message to send.
     */
    public final void openChat(FragmentActivity activity, String userName) {
        if (!TextUtils.isEmpty(userName)) {
            ChatMode mode = getMode(activity);
            if (!TextUtils.isEmpty(userName)) {
                mode.setChatParams(activity, userName, 0, null, 0, false,"",false,0);
            }
        }
    }

    public final void openChat(FragmentActivity activity, String userName, int type, String content, int voiceTime) {
        if (!TextUtils.isEmpty(userName)) {
            ChatMode mode = getMode(activity);
            // fromMMessageActivity is false, so needsReset ends up false for this chat.
            mode.setChatParams(activity, userName, type, content, voiceTime,false,"",false,0 );
        }
    }

    public final void openChat(FragmentActivity activity, String userName, int type, String content, int voiceTime, boolean fromMMessageActivity, String Msgurl, boolean gifImage, int qualityType) {
        if (!TextUtils.isEmpty(userName)) {
            ChatMode mode = getMode(activity);
            mode.setChatParams(activity, userName, type, content, voiceTime,fromMMessageActivity,Msgurl,gifImage,qualityType);
        }
    }

    /**
     * @param switchTab  TRUE:切换tab时退出聊天   FALSE:点击返回键退出
     */
    public final void exitChat(FragmentActivity activity, boolean switchTab) {
        getMode(activity).exitChat(activity, switchTab);
    }

    public final boolean handleBack(FragmentActivity activity) {
        return getMode(activity).handleBack(activity);
    }

    public final boolean isPhotoBrowseVisible(FragmentActivity activity) {
        // getMode runs for its side effects: it updates mainActivityFlag and may close the main
        // screen's chat. The helper itself is static.
        ChatMode mode = getMode(activity);
        return mode.isPhotoBrowseVisible(activity);
    }

    public final void showPhotoBrowse(FragmentActivity activity, ChatMsg msg, ChatPhotoBrowseFragment.OnCloseListener closeListener) {
        ChatMode mode = getMode(activity);
        mode.showPhotoBrowse(activity, msg, closeListener);
    }

    public final void closePhotoBrowse(FragmentActivity activity) {
        ChatMode mode = getMode(activity);
        mode.closePhotoBrowseIfShown(activity);
    }

    public final ChatMode getMode(FragmentActivity activity) {
        if (activity == null) {
            // A null activity gets a throwaway fragment mode, and mainActivityFlag is left
            // unchanged.
            return new ChatFragmentMode();
        }
        ChatMode mode;
        if (isMainActivity(activity.getClass().getName())) {
            if (fragmentMode == null) {
                fragmentMode = new ChatFragmentMode();
            }
            mode = fragmentMode;
        } else {
            // Example: MainActivity calls, so the flag becomes true. A ChatActivity then calls,
            // and the open main-screen chat is removed at once as a tab switch before the activity
            // mode is returned.
            if (mainActivityFlag != null? mainActivityFlag:false) {
                try {
                    if (fragmentMode != null) {
                        fragmentMode.exitChat(fragmentMode.chatActivity, true);
                    }
                } catch (Exception e) {
                    // Any failure while closing the main-screen chat is logged and swallowed, so
                    // mode selection still completes.
                    Logger.error("NChatMng", e.getMessage());
                }
            }

            if (activityMode == null) {
                activityMode = new ChatActivityMode();
            }
            mode = activityMode;
        }
        // 记录最近一次是否来自MainActivity
        String className = activity.getClass().getName();
        if (className != null) {
            // Updated only after the mode is chosen, so the check above sees the previous caller.
            mainActivityFlag = MainActivity.class.getName().equals(className);
        }
        return mode;
    }

    private static boolean isMainActivity(String className){
        return MainActivity.class.getName().equals(className);
    }

    public static void onSaveInstanceState(Bundle outState) {
        // 不保存fragment状态
        outState.putParcelable("android:support:fragments", null);
    }

    public final void restartChatFragments(FragmentActivity activity) {
        // Called for its side effects on the tracked state; the forwarding itself is static.
        getMode(activity);
        ChatMode.restartChatFragments(activity);
    }

    public static void applyStatusBarColor(BaseActivity activity) {
        activity.setStatusBarColor(R.color.base_status_bar);
    }


    public final void dispatchActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        getMode(activity);
        ChatMode.dispatchActivityResult(activity, requestCode, resultCode, data);
    }

    public final void releaseMode(FragmentActivity activity) {
        // Nulls the mode matching the activity type. Once fragmentMode is null, the cross-screen
        // close in getMode is skipped until a new one is built.
        if (isMainActivity(activity.getClass().getName())) {
            fragmentMode = null;
        } else {
            activityMode = null;
        }
    }
}
