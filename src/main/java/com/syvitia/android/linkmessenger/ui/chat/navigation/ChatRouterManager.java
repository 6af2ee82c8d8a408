/*
 * Process-wide entry point that picks, per call, which router handles a chat request based on the
 * calling activity. MainActivity gets the fragment router, which shows chats inside the main
 * screen; any other activity gets the activity router. Every public chat operation looks up its
 * router this way and then delegates. lastWasMain remembers whether the previous caller was
 * MainActivity, so a chat still open in the main screen is closed when calls move to another
 * activity. Each router is kept in a field and rebuilt lazily after clearRouter drops it.
 */
package com.syvitia.android.linkmessenger.ui.chat.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.AppLogger;

/**
 * 聊天路由管理器
 */
public class ChatRouterManager {
    /**
     * Created on first use through double-checked locking in getInstance.
     */
    private static ChatRouterManager instance = null;

    private ActivityChatRouter activityRouter = new ActivityChatRouter();
    public FragmentChatRouter fragmentRouter = new FragmentChatRouter();

    /**
     * Null until getRouter sees a non-null activity; afterwards it is true only when that last
     * caller was MainActivity.
     */
    private Boolean lastWasMain = null;

    public static ChatRouterManager getInstance() {
        if (instance == null) {
            synchronized (ChatRouterManager.class) {
                if (instance == null) {
                    instance = new ChatRouterManager();
                }
            }
        }
        return instance;
    }

    public final void initVoiceView(FragmentActivity context) {
        ChatRouter router = getRouter(context);
        router.initVoiceView(context);
    }

    /**
     * Opens a chat with no message: msgType 0 makes the arguments use action 256 and skips the
     * message fields. An empty name does nothing.
     */
    public final void startChat(FragmentActivity context, String userName) {
        if (!TextUtils.isEmpty(userName)) {
            ChatRouter router = getRouter(context);
            if (!TextUtils.isEmpty(userName)) {
                router.saveChatInfo(context, userName, 0, null, 0, false, "", 0);
            }
        }
    }

    public final void startChatMessage(FragmentActivity context, String userName, int msgType, String content, int msgTime) {
        if (!TextUtils.isEmpty(userName)) {
            ChatRouter router = getRouter(context);

            router.saveChatInfo(context, userName, msgType, content, msgTime, false, "", 0);
        }
    }

    /**
     * The int passed as fileSize goes into the same message length slot that the other start
     * methods fill with msgTime.
     */
    public final void startChatDetailed(FragmentActivity context, String userName, int msgType, String content, int fileSize, boolean fromOutside, String thumbUrl, int qualityType) {
        if (!TextUtils.isEmpty(userName)) {
            ChatRouter router = getRouter(context);

            router.saveChatInfo(context, userName, msgType, content, fileSize, fromOutside, thumbUrl, qualityType);
        }
    }

    public final void closeChat(FragmentActivity context, boolean save) {
        ChatRouter router = getRouter(context);
        router.closeChat(context, save);
    }

    public final boolean handleBack(FragmentActivity context) {
        ChatRouter router = getRouter(context);
        return router.handleBack(context);
    }

    public final boolean isPhotoBrowseShowing(FragmentActivity context) {
        ChatRouter router = getRouter(context);
        return router.isPhotoBrowseShowing(context);
    }

    public final void showPhotoBrowse(FragmentActivity context, ChatMsg chatMsg, ChatPhotoBrowseFragment.OnCloseListener closeListener) {
        ChatRouter router = getRouter(context);
        router.showPhotoBrowse(context, chatMsg, closeListener);
    }

    public final void closePhotoBrowse(FragmentActivity context) {
        ChatRouter router = getRouter(context);
        router.closePhotoBrowse(context);
    }

    /**
     * A null activity gets a fresh, unshared FragmentChatRouter, so state saved through it is not
     * kept. For example, a call from MainActivity returns fragmentRouter. A following call from
     * ChatActivity first closes the main screen's chat with save true, which removes that
     * fragment, and then returns activityRouter.
     */
    public final ChatRouter getRouter(FragmentActivity context) {
        ChatRouter router = null;

        if (context == null) {
            router = new FragmentChatRouter();
        } else {
            if (isMainActivity(context.getClass().getName())) {
                if (fragmentRouter == null) {
                    fragmentRouter = new FragmentChatRouter();
                }
                router = fragmentRouter;
            } else {
                // The close runs only on the first non-main call after a main one, because
                // lastWasMain is updated below. Errors are logged and do not stop routing.
                boolean wasMain = lastWasMain != null && lastWasMain;
                if (wasMain) {
                    try {
                        if (fragmentRouter != null) {
                            // chatActivity is the activity that last opened a chat through the
                            // fragment router; when it is null, closeChat does nothing.
                            fragmentRouter.closeChat(fragmentRouter.chatActivity, true);
                        }
                    } catch (Exception e) {
                        AppLogger.logError("NChatMng", e.getMessage());
                    }
                }
                if (activityRouter == null) {
                    activityRouter = new ActivityChatRouter();
                }
                router = activityRouter;
            }
            String name = context.getClass().getName();
            if (name != null) {
                lastWasMain = MainActivity.class.getName().equals(name);
            }
        }

        return router;
    }

    private static boolean isMainActivity(String name) {
        return MainActivity.class.getName().equals(name);
    }

    /**
     * Drops the saved support fragment state so that fragments are not restored.
     */
    public static void onSaveInstanceState(Bundle outState) {
        // The null only takes effect if nothing writes this key into outState afterwards.
        outState.putParcelable("android:support:fragments", null);
    }

    public final void restartChatFragments(FragmentActivity context) {
        ChatRouter router = getRouter(context);
        router.restartChatFragments(context);
    }

    public static void applyStatusBarColor(BaseActivity baseActivity) {
        baseActivity.setStatusBarColor(R.color.base_status_bar);
    }

    public final void dispatchActivityResult(FragmentActivity context, int requestCode, int resultCode, Intent data) {
        ChatRouter router = getRouter(context);
        router.dispatchActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Drops the router for the caller's kind of activity, and the next getRouter call for that
     * kind builds a new one with empty state. The activity must be non-null.
     */
    public final void clearRouter(FragmentActivity context) {
        if (isMainActivity(context.getClass().getName())) {
            fragmentRouter = null;
        } else {
            activityRouter = null;
        }
    }
}
