/*
 * Routes chat navigation inside MainActivity, where the chat is a fragment in R.id.frame_chat over
 * the main tabs rather than a screen of its own. Opening a chat stores the hosting activity in
 * chatActivity, which ChatRouterManager uses to close the chat when calls move to another
 * activity. Closing either swaps in a placeholder TempFragment or removes the chat fragment. It
 * then hides the bottom panel, restores the status bar color, calls onPause on the chat fragment
 * and calls onResume on each main tab fragment.
 */
package com.syvitia.android.linkmessenger.ui.chat.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.TempFragment;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.android.linkmessenger.utils.ActivityStack;

public final class FragmentChatRouter extends ChatRouter {
    /**
     * Placeholder put into R.id.frame_chat when a chat is closed without saving; it is created
     * once and reused.
     */
    private TempFragment tempFragment;
    FragmentActivity chatActivity;

    @Override
    public final void saveChatInfo(FragmentActivity context, String userName, int msgType, String content, int msgTime, boolean fromOutside, String thumbUrl, int qualityType) {
        super.saveChatInfo(context, userName, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);
        // Kept so the chat can later be closed from outside this activity.
        chatActivity = context;
        showChat(context, userName, true, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);
    }

    @Override
    public final void initVoiceView(FragmentActivity context) {
        super.initVoiceView(context);

        FragmentManager manager = context.getSupportFragmentManager();
        boolean visible = false;
        for (String tag : chatTags) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }
            if (fragment.isVisible()) {
                visible = true;
                break;
            }
        }

        // When no chat fragment is visible, the bottom panel is hidden without animation and any
        // leftover photo viewer is closed.
        if (!visible) {
            hideBottomFragment(context, true);
            ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) manager.findFragmentByTag("ChatPhotoBrowseFragment");
            if (photoBrowseFragment != null) {
                photoBrowseFragment.close();
            }
        }
    }

    @Override
    public final void closeChat(FragmentActivity context, boolean save) {
        if (context != null) {
            // The tag comes from the stored userName, so only the fragment of the last opened chat
            // is closed; if that fragment is not visible nothing happens.
            String tag = getChatTagFor(userName);
            if (openedFromOutside) {
                context.finish();
                openedFromOutside = false;
                ActivityStack.getInstance().finishAllActivities();
            } else {
                FragmentManager manager = context.getSupportFragmentManager();
                Fragment chatFragment = manager.findFragmentByTag(tag);
                if (chatFragment != null && chatFragment.isVisible()) {
                    FragmentTransaction ft = manager.beginTransaction();
                    // save false replaces the chat with the placeholder using the push animation.
                    // save true removes the chat, and hideBottomFragment then hides the panel
                    // without animation.
                    if (!save) {
                        if (tempFragment == null) {
                            tempFragment = new TempFragment();
                        }
                        setPushAnimation(ft);
                        ft.replace(R.id.frame_chat, tempFragment);
                    } else {
                        ft.remove(chatFragment);
                    }
                    ft.commitAllowingStateLoss();

                    hideBottomFragment(context, save);
                    ((BaseActivity) context).setStatusBarColor(R.color.base_status_bar);
                    if (chatFragment != null) {
                        // Lifecycle calls are made directly on the fragments: the chat gets
                        // onPause and each main tab found by tag gets onResume.
                        chatFragment.onPause();
                    }
                    manager = context.getSupportFragmentManager();
                    for (String mainTag : MainActivity.TAB_TAGS) {
                        Fragment mainFragment = manager.findFragmentByTag(mainTag);
                        if (mainFragment != null) {
                            mainFragment.onResume();
                        }
                    }
                }
            }

        }
    }

    @Override
    public final boolean handleBack(FragmentActivity context) {
        // Follows the same order as the activity router, with one extra last step: a chat fragment
        // that is still visible is closed without saving and the press is consumed.
        if (context == null) {
            return false;
        } else if (openedFromOutside) {
            ActivityStack.getInstance().finishAllActivities();
            openedFromOutside = false;
            return true;
        } else if (closePhotoBrowse(context)) {
            return true;
        } else if (hideBottomIfShown(context)) {
            return true;
        } else if (isChatFragmentVisible(context)) {
            closeChat(context, false);
            return true;
        }
        return false;
    }

    /**
     * Checks the group tag first, then the one-to-one tag; these literals must stay equal to the
     * entries in chatTags.
     */
    public static boolean isChatFragmentVisible(FragmentActivity context) {
        FragmentManager manager = context.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("chat_group_tag");
        if (fragment != null && fragment.isVisible()) {
            return true;
        }
        fragment = manager.findFragmentByTag("chat_tag");
        if (fragment != null && fragment.isVisible()) {
            return true;
        }
        return false;
    }
}
