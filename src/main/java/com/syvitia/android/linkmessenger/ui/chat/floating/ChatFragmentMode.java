/*
 * Manages the chat on the main screen, where it is a fragment swapped into R.id.frame_chat over
 * the tab fragments. Opening stores the host in chatActivity, which ChatModeManager reads to close
 * this chat from another screen, and always slides the chat in. Leaving either swaps in a
 * placeholder TempFragment with animation (back press) or removes the chat outright (tab switch).
 * It then hides the bottom input and calls the chat's onPause and the tabs' onResume directly, so
 * their lifecycle callbacks match what is on screen. Back presses are handled in order: reset,
 * photo viewer, bottom panel, then the chat itself.
 */
package com.syvitia.android.linkmessenger.ui.chat.floating;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.TempFragment;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;

public final class ChatFragmentMode extends ChatMode {
    /**
     * Placeholder that replaces the chat on a back-press exit; created on first use and reused
     * afterwards.
     */
    private TempFragment tempFragment;
    /**
     * Package-visible so ChatModeManager can close this chat when a different activity takes over.
     */
    FragmentActivity chatActivity;

    @Override
    public final void setChatParams(FragmentActivity activity, String userName, int type, String content, int voiceTime, boolean fromMMessageActivity, String Msgurl, boolean gifImage, int qualityType) {
        super.setChatParams(activity, userName, type, content, voiceTime, fromMMessageActivity,Msgurl, gifImage, qualityType);

        this.chatActivity = activity;
        showChatFragment(activity, userName, true, type, content, voiceTime,fromMMessageActivity, Msgurl, gifImage, qualityType);
    }

    @Override
    public final void setupVoiceHint(FragmentActivity activity) {
        // The base call wires the voice hint view into the bottom fragment and clears needsReset.
        super.setupVoiceHint(activity);
        boolean hasChatFragment = false;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment;
        // Both single and group tags are checked; the flag becomes true if either fragment is
        // visible.
        for (String tag : ChatFragmentMode.FRAGMENT_TAGS) {
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                hasChatFragment = true;
            }
        }

        // With no chat on screen, the bottom input is hidden at once, without animation, and any
        // leftover photo viewer is closed.
        if (!hasChatFragment) {
            //先隐藏底部的工具栏
            hideBottomFragment(activity, true);
            //隐藏图片浏览界面
            ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) fm.findFragmentByTag("ChatPhotoBrowseFragment");
            if (photoBrowseFragment != null) {
                photoBrowseFragment.close();
            }
        }
    }

    @Override
    public final void exitChat(FragmentActivity activity, boolean switchTab) {
        if (activity != null) {
            // The tag follows the last stored userName, so it selects the group or the single chat
            // fragment.
            String tag = getChatTagFor(userName);
            // The reset path finishes the whole activity and exits the app instead of just
            // dismissing the fragment.
            if (needsReset) {
                activity.finish();
                needsReset = false;
                ActivityUtils.restoreApp();
                ActivityUtils.exitApp();
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag(tag);
                // Does nothing further if the current user's chat fragment is not visible.
                if (fragment != null && fragment.isVisible()) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    // 切换tab退出聊天界面, 直接移除聊天界面,不需要动画
                    if (!switchTab) {
                        // Back press: the chat slides out by being replaced with the placeholder.
                        // Tab switch: it is removed with no animation.
                        if (tempFragment == null) {
                            tempFragment = new TempFragment();
                        }
                        setPushAnimation(transaction);
                        transaction.replace(R.id.frame_chat, tempFragment);
                    } else {
                        transaction.remove(fragment);
                    }
                    transaction.commitAllowingStateLoss();
                    // switchTab doubles as the immediate flag, so the bottom panel animates out on
                    // back but vanishes instantly on a tab switch.
                    hideBottomFragment(activity, switchTab);
                    ((BaseActivity) activity).setStatusBarColor(R.color.base_status_bar);

                    // onPause and onResume are called directly because the transaction above is
                    // only scheduled and does not run these callbacks at this point.
                    if (fragment != null) {
                        fragment.onPause();
                    }

                    fm = activity.getSupportFragmentManager();
                    String[] tabTags = MainActivity.TAB_TAGS;
                    // Resumes the fragments named by the first four entries of
                    // MainActivity.TAB_TAGS; tabs not yet added are skipped.
                    for (int i = 0; i < 4; i++) {
                        fragment = fm.findFragmentByTag(tabTags[i]);
                        if (fragment != null) {
                            fragment.onResume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean handleBack(FragmentActivity activity) {
        // Unlike the activity mode, a back press that reaches a visible chat closes it with
        // animation and counts as consumed.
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
            //收缩底部工具栏
            else if (hideBottomPanelIfShown(activity)) {
                return true;
            } else if (isChatFragmentVisible(activity)) {
                //退出聊天窗口
                exitChat(activity, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the group chat fragment is visible, or else the single chat fragment; the
     * group tag is checked first.
     */
    public static boolean isChatFragmentVisible(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("chat_group_tag");
        if (fragment == null || !fragment.isVisible()) {
            fragment = fm.findFragmentByTag("chat_tag");
            if (fragment == null || !fragment.isVisible()) {
                return false;
            }
        }
        return true;
    }
}
