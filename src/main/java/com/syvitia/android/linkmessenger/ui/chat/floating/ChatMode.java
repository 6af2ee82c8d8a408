/*
 * Base for the two ways the chat screen is shown, holding the shared state: the current partner
 * name and the needsReset flag. Its helpers pick the single or group chat fragment by tag from the
 * user name and fill that fragment's argument bundle. They swap the fragment into R.id.frame_chat
 * and reveal the bottom input fragment at R.id.fragment_bottom. Static helpers open, detect and
 * close the photo viewer under the tag "ChatPhotoBrowseFragment", and collapse the bottom panel.
 * Restart and activity-result events are forwarded to whichever chat fragment is visible.
 * Subclasses decide how exit and back presses behave.
 */
package com.syvitia.android.linkmessenger.ui.chat.floating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.ChatBaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatBottomFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatGroupFragment;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.ChatUpdateModule;

public abstract class ChatMode {
    /**
     * Tags for the single and the group chat fragment; getChatTagFor returns one of them.
     */
    public static final String[] FRAGMENT_TAGS = new String[]{"chat_tag", "chat_group_tag"};
    /**
     * Last chat partner, set by setChatParams (non-empty names only) and by showChatFragment.
     */
    String userName;
    /**
     * True when the last chat was opened with fromMMessageActivity; leaving the chat then restores
     * and exits the app. Cleared by setupVoiceHint and after the reset runs.
     */
    boolean needsReset;

    /**
     * Requires the layout to hold R.id.chat_view_voice and a ChatBottomFragment at
     * R.id.fragment_bottom; without that fragment the assignment below throws a
     * NullPointerException.
     */
    public void setupVoiceHint(FragmentActivity activity){
        VoiceRecordHintView voiceRecordHintView = (VoiceRecordHintView) activity.findViewById(R.id.chat_view_voice);

        ChatBottomFragment fragment = (ChatBottomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        fragment.voiceHintView = voiceRecordHintView;
        needsReset = false;
    }

    public void setChatParams(FragmentActivity activity, String userName, int type, String content, int voiceTime, boolean fromMMessageActivity, String Msgurl, boolean gifImage, int qualityType) {
        // An empty name is ignored, so both fields keep their previous values.
        if (!TextUtils.isEmpty(userName)) {
            this.userName = userName;
            this.needsReset = fromMMessageActivity;
        }
    }

    /**
     * Reuses the fragment already registered under the tag, updating its arguments, or creates a
     * new one. needsRefresh is set in both cases so the fragment reloads for the new partner.
     */
    protected final void showChatFragment(FragmentActivity activity, String userName, boolean reAddFragment, int type, String content, int voiceTime, boolean fromMMessageActivity, String urlFormatTmp, boolean gifImage, int qualityType) {
        if (activity != null){
            //fragment显示聊天窗口
            this.userName = userName;
            String tag = getChatTagFor(userName);

            FragmentManager fm = activity.getSupportFragmentManager();

            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                Bundle args = new Bundle();
                putChatArguments(args, userName, type, content, voiceTime, fromMMessageActivity, urlFormatTmp, gifImage, qualityType);
                // Example: a group id gives "chat_group_tag" and so a ChatGroupFragment; any other
                // name gives ChatFragment.
                if (tag.equals("chat_tag")) {
                    fragment = ChatFragment.newInstance(args);
                } else {
                    fragment = ChatGroupFragment.newInstance(args);
                }
            } else {
                Bundle args = fragment.getArguments();
                // A reused fragment created without arguments keeps its old state, since there is
                // no bundle to update.
                if (args != null){
                    putChatArguments(args, userName, type, content, voiceTime, fromMMessageActivity, urlFormatTmp, gifImage, qualityType);
                }
            }
            ((ChatBaseFragment) fragment).needsRefresh = true;

            FragmentTransaction transaction = fm.beginTransaction();
            // reAddFragment only chooses the slide animation; the replace happens either way.
            if (reAddFragment) {
                setPushAnimation(transaction);
            }
            // Replace drops whatever occupies frame_chat, such as the placeholder TempFragment,
            // and registers the chat under its tag for later lookups.
            transaction.replace(R.id.frame_chat, fragment, tag);
            transaction.commitAllowingStateLoss();

            //显示底部输入栏
            fm = activity.getSupportFragmentManager();

            // Shown in its own animated transaction; the bottom fragment must exist or show()
            // receives null.
            ChatBottomFragment bottomFragment = (ChatBottomFragment) fm.findFragmentById(R.id.fragment_bottom);

            transaction = fm.beginTransaction();
            setPushAnimation(transaction);
            transaction.show(bottomFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * True only when the viewer exists and is currently visible.
     */
    protected static boolean isPhotoBrowseVisible(FragmentActivity activity) {
        ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment");
        return photoBrowseFragment != null && photoBrowseFragment.isVisible();
    }

    /**
     * A null message does nothing. Any open viewer is closed, then a new one keyed by friend name
     * and client message id is added to the back stack, so the system back press can pop it.
     */
    protected static void showPhotoBrowse(FragmentActivity activity, ChatMsg chatMsg, ChatPhotoBrowseFragment.OnCloseListener closeListener) {
        if (chatMsg != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) fm.findFragmentByTag("ChatPhotoBrowseFragment");
            if (photoBrowseFragment != null) {
                photoBrowseFragment.close();
            }
            photoBrowseFragment = new ChatPhotoBrowseFragment();
            Bundle bundle = new Bundle();
            bundle.putString("friendName", chatMsg.getChatFriend());
            bundle.putString("clientMsgId", chatMsg.getClientMsgID());
            photoBrowseFragment.setArguments(bundle);
            photoBrowseFragment.closeListener = closeListener;
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.fragment_photo_browse_view, photoBrowseFragment, "ChatPhotoBrowseFragment");
            trans.addToBackStack(null);
            trans.setCustomAnimations(R.anim.zoomin, R.anim.zoomin, R.anim.zoomout, R.anim.zoomout);
            trans.show(photoBrowseFragment);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Example: type 0 stores only the name with chat_Action 256. Type 2 stores chat_Action 288
     * plus type, content, length, flags, URL and quality. A negative type gets 288 but no details.
     * The same bundle is returned.
     */
    private static Bundle putChatArguments(Bundle args, String userName, int type, String content, int voiceTime, boolean fromMWebActivity, String urlFormatTmp, boolean gifImage, int qualityType) {
        args.putString("chat_msg_name", userName);
        if (type == 0) {
            args.putInt("chat_Action", 256);
        } else {
            args.putInt("chat_Action", 288);
        }
        if (type > 0) {
            args.putInt("chat_msg_type", type);
            args.putString("chat_msg_content", content);
            args.putInt("chat_msg_length", voiceTime);
            args.putBoolean("chat_msg_from_outside", fromMWebActivity);
            args.putBoolean("chat_msg_image_gif", gifImage);
            args.putString("chat_msg_urlbean", urlFormatTmp);
            args.putInt("chat_msg_image_qualityType", qualityType);
        }
        return args;
    }

    /**
     * The soft keyboard is hidden before the fragment; the hide animates unless immediately is
     * true.
     */
    public static void hideBottomFragment(FragmentActivity activity, boolean immediately) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ChatBottomFragment fragment = (ChatBottomFragment) fm.findFragmentById(R.id.fragment_bottom);
        FragmentTransaction transaction = fm.beginTransaction();
        fragment.hideSoftInput();
        if (!immediately) {
            setPushAnimation(transaction);
        }
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Consumes one back press per step: first an expanded panel collapses; otherwise a focused
     * input loses its keyboard. Returns false when neither applies.
     */
    public static boolean hideBottomPanelIfShown(FragmentActivity activity) {
        ChatBottomFragment bottomFragment = (ChatBottomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);

        if (bottomFragment.collapseIfExpanded()) {
            return true;
        } else if (bottomFragment.editText.hasFocus()) {
            // 隐藏输入法
            bottomFragment.hideSoftInput();
            return true;
        }
        return false;
    }

    /**
     * Closes the viewer only if it is visible and reports whether it did.
     */
    protected static boolean closePhotoBrowseIfShown(FragmentActivity activity) {
        ChatPhotoBrowseFragment photoBrowseFragment = (ChatPhotoBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment");
        if (photoBrowseFragment != null && photoBrowseFragment.isVisible()) {
            photoBrowseFragment.close();
            return true;
        }
        return false;
    }

    /**
     * Only enter and exit animations are set; back-stack pops use none.
     */
    protected static void setPushAnimation(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Returns true when the back press was consumed.
     */
    public abstract boolean handleBack(FragmentActivity activity);
    /**
     * switchTab is true when leaving because of a tab change and false on a back press.
     */
    public abstract void exitChat(FragmentActivity activity, boolean switchTab);

    public static String getChatTagFor(String userName) {
        CoreManager2.getInstance().getChatModule();
        // Group ids map to "chat_group_tag", every other name to "chat_tag".
        boolean isGroup = ChatUpdateModule.isGroupId(userName);
        String tag = isGroup ? "chat_group_tag" : "chat_tag";
        return tag;
    }

    /**
     * Calls onRestart on each visible chat fragment, checking both tags.
     */
    protected static void restartChatFragments(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment;
        for (String tag : ChatMode.FRAGMENT_TAGS) {
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                ((ChatBaseFragment) fragment).onRestart();
            }
        }
    }

    /**
     * Forwards the result to each visible chat fragment, so a result is lost if no chat is
     * showing.
     */
    protected static void dispatchActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment;
        for (String tag : ChatMode.FRAGMENT_TAGS) {
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
