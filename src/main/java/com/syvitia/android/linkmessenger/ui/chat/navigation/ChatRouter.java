/*
 * Holds the fragment mechanics shared by both routers. It picks a one-to-one or group chat
 * fragment from the user name and swaps it into R.id.frame_chat. It also shows and hides the
 * ChatBottomFragment input panel, opens and closes the photo viewer, and forwards restart and
 * activity-result calls to visible chat fragments. The two package fields are the router's state:
 * saveChatInfo records the current chat and whether it came from outside, and subclasses read
 * openedFromOutside to decide whether leaving ends the whole activity stack. Fragments are found
 * by the tags in chatTags and by the fixed "ChatPhotoBrowseFragment" tag, so those strings must
 * match in every lookup.
 */
package com.syvitia.android.linkmessenger.ui.chat.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.ChatBaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatBottomFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatGroupFragment;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;

public abstract class ChatRouter {
    /**
     * Name of the chat last shown; FragmentChatRouter derives from it which chat fragment tag to
     * close.
     */
    String userName;
    boolean openedFromOutside;
    /**
     * Index 0 is the one-to-one chat tag and index 1 the group chat tag. showChat and
     * getChatTagFor rely on that order, and the loops below visit both.
     */
    public static final String[] chatTags = new String[]{"chat_tag", "chat_group_tag"};

    /**
     * Only a non-empty name updates state, so a call with an empty name keeps the previous chat
     * and outside flag.
     */
    public void saveChatInfo(FragmentActivity context, String userName, int msgType, String content, int msgTime, boolean fromOutside, String thumbUrl, int qualityType) {
        if (!TextUtils.isEmpty(userName)) {
            this.userName = userName;
            this.openedFromOutside = fromOutside;
        }
    }

    /**
     * Hands the voice hint view from the activity layout to the bottom panel fragment. It assumes
     * R.id.fragment_bottom holds a ChatBottomFragment, since a null fragment here throws. It also
     * clears openedFromOutside.
     */
    public void initVoiceView(FragmentActivity context) {
        ChatBottomFragment fragmentBottom = (ChatBottomFragment) context.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        fragmentBottom.voiceHintView = (VoiceRecordHintView) context.findViewById(R.id.chat_view_voice);
        this.openedFromOutside = false;
    }

    /**
     * Reuses a chat fragment already registered under the tag, overwriting its arguments with the
     * new message data, or else creates one. Either way needsRefresh is set, the fragment replaces
     * whatever is in R.id.frame_chat, and the bottom panel is then shown with the push animation.
     * Both transactions use commitAllowingStateLoss, so they run even after state is saved but are
     * not kept in that saved state.
     */
    protected final void showChat(FragmentActivity context, String userName, boolean animationOn, int msgType, String content, int msgTime, boolean fromOutside, String thumbUrl, int qualityType) {
        if (context != null) {
            this.userName = userName;

            String tag = getChatTagFor(userName);
            FragmentManager manager = context.getSupportFragmentManager();
            Fragment chatFragment = manager.findFragmentByTag(tag);

            if (chatFragment == null) {
                Bundle args = new Bundle();
                putChatArgs(args, userName, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);
                // chatTags[0] means a plain user, so a ChatFragment is built; any other tag builds
                // a ChatGroupFragment.
                if (tag.equals(ChatRouter.chatTags[0])) {
                    chatFragment = ChatFragment.newInstance(args);
                } else {
                    chatFragment = ChatGroupFragment.newInstance(args);
                }
            } else {
                // Arguments of an existing fragment are updated only when it already has a bundle;
                // a fragment without one keeps its old data.
                Bundle args = chatFragment.getArguments();
                if (args != null) {
                    putChatArgs(args, userName, msgType, content, msgTime, fromOutside, thumbUrl, qualityType);
                }
            }
            ChatBaseFragment chatBaseFragment = ((ChatBaseFragment) chatFragment);
            chatBaseFragment.needsRefresh = true;
            android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
            if (animationOn) {
                setPushAnimation(transaction);
            }
            transaction.replace(R.id.frame_chat, chatFragment, tag);
            transaction.commitAllowingStateLoss();

            // A second transaction shows the bottom panel, always with the push animation
            // regardless of animationOn.
            manager = context.getSupportFragmentManager();
            ChatBottomFragment fragmentBottom = (ChatBottomFragment) manager.findFragmentById(R.id.fragment_bottom);
            transaction = manager.beginTransaction();
            setPushAnimation(transaction);
            transaction.show(fragmentBottom);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Writes the chat extras into the given bundle and returns it. msgType 0 gives action 256 and
     * any other value gives 288. The message fields are written only when msgType is positive, so
     * a negative msgType gets action 288 but no message fields. A reused bundle called with
     * msgType 0 keeps message fields from an earlier call.
     */
    private static Bundle putChatArgs(Bundle args, String userName, int msgType, String content, int msgTime, boolean fromOutside, String thumbUrl, int qualityType) {
        args.putString("chat_msg_name", userName);

        if (msgType == 0) {
            args.putInt("chat_Action", 256);
        } else {
            args.putInt("chat_Action", 288);
        }

        if (msgType > 0) {
            args.putInt("chat_msg_type", msgType);
            args.putString("chat_msg_content", content);
            args.putInt("chat_msg_length", msgTime);
            args.putBoolean("chat_msg_from_outside", fromOutside);
            args.putString("chat_msg_urlbean", thumbUrl);
            args.putInt("chat_msg_image_qualityType", qualityType);
        }

        return args;
    }

    public abstract void closeChat(FragmentActivity context, boolean save);

    /**
     * Resets the panel layout before hiding it. When closeKeyboard is true the hide runs without
     * animation.
     */
    public static void hideBottomFragment(FragmentActivity context, boolean closeKeyboard) {
        FragmentManager manager = context.getSupportFragmentManager();

        ChatBottomFragment fragmentBottom = (ChatBottomFragment) manager.findFragmentById(R.id.fragment_bottom);
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        fragmentBottom.resetLayout();
        if (!closeKeyboard) {
            setPushAnimation(transaction);
        }
        transaction.hide(fragmentBottom);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does not hide the fragment. It treats the panel as shown when bottomFrame is not GONE and
     * then calls resetLayout, returning true only in that case so back handlers can consume the
     * press.
     */
    public static boolean hideBottomIfShown(FragmentActivity context) {
        ChatBottomFragment fragmentBottom = (ChatBottomFragment) context.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        boolean hidden = fragmentBottom.bottomFrame.getVisibility() == View.GONE;
        if (!hidden) {
            fragmentBottom.resetLayout();
        }
        return !hidden;
    }

    /**
     * Any viewer already under the tag is closed, and a new one keyed by the message's friend and
     * client id takes its place. Adding it to the back stack lets a back press pop it. A null
     * message does nothing.
     */
    protected static void showPhotoBrowse(FragmentActivity context, ChatMsg chatMsg, ChatPhotoBrowseFragment.OnCloseListener closeListener) {
        //显示图片浏览选框
        if (chatMsg != null) {
            FragmentManager manager = context.getSupportFragmentManager();
            ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) manager.findFragmentByTag("ChatPhotoBrowseFragment");
            if (photoBrowseFragment != null) {
                photoBrowseFragment.close();
            }
            photoBrowseFragment = new ChatPhotoBrowseFragment();
            Bundle bundle = new Bundle();
            bundle.putString("friendName", chatMsg.getChatFriend());
            bundle.putString("clientMsgId", chatMsg.getClientMsgID());
            photoBrowseFragment.setArguments(bundle);
            photoBrowseFragment.closeListener = closeListener;
            android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_photo_browse_view, photoBrowseFragment, "ChatPhotoBrowseFragment");
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.zoomin, R.anim.zoomin, R.anim.zoomout, R.anim.zoomout);
            transaction.show(photoBrowseFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Closes only a viewer that is currently visible and reports whether it did, so a hidden or
     * absent viewer passes the press to the next handler.
     */
    protected static boolean closePhotoBrowse(FragmentActivity context) {
        ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) context.getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment");
        if (photoBrowseFragment != null && photoBrowseFragment.isVisible()) {
            photoBrowseFragment.close();
            return true;
        }
        return false;
    }

    protected static boolean isPhotoBrowseShowing(FragmentActivity context) {
        ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) context.getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment");
        return photoBrowseFragment != null && photoBrowseFragment.isVisible();
    }

    protected static void setPushAnimation(android.support.v4.app.FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Names that ChatGroupUtils.isGroupId accepts map to chatTags[1]; every other name, including
     * one it rejects, maps to chatTags[0].
     */
    public static String getChatTagFor(String userName) {
        ImCoreProvider.getInstance().getChatModule();
        if (ChatGroupUtils.isGroupId(userName)) {
            return ChatRouter.chatTags[1];
        }
        return ChatRouter.chatTags[0];
    }

    public abstract boolean handleBack(FragmentActivity context);

    /**
     * Each tag is looked up once, so at most one one-to-one and one group fragment get onRestart,
     * and only if visible.
     */
    protected static void restartChatFragments(FragmentActivity context) {
        FragmentManager manager = context.getSupportFragmentManager();
        for (String tag : chatTags) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }
            if (fragment.isVisible()) {
                ((ChatBaseFragment) fragment).onRestart();
            }
        }
    }

    /**
     * Forwards the result to each chat fragment that is currently visible and skips the rest.
     */
    protected static void dispatchActivityResult(FragmentActivity context, int requestCode, int resultCode, Intent data) {
        FragmentManager manager = context.getSupportFragmentManager();
        for (String tag : chatTags) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                continue;
            }
            if (fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
