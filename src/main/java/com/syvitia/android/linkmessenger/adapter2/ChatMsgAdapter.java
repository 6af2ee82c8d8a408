/*
 * Feeds a ListView from one shared list of chat messages, drawing secret messages through a
 * ChatMessageAdapter helper and all other messages through a ChatMsgAdapter2 helper. The
 * constructor gives both helpers the same list and Handler and makes this adapter their
 * ViewRefreshListener, so a refresh request from either helper becomes notifyDataSetChanged here.
 * The secret helper also reports self-destroyed messages, which are then removed from the list.
 * replaceMessages and appendMessage change the list and then call refresh, which has the text
 * helper recompute time labels before the list is redrawn.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.ui.audio.AudioPlayer;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.StringUtils;

import java.util.ArrayList;

/**
 * The view-refresh, self-destroy and playback-stop callbacks it implements each end in
 * notifyDataSetChanged; scrollToBottom only moves the ListView.
 */
public final class ChatMsgAdapter extends BaseAdapter implements BaseChatAdapter.ViewRefreshListener,
		ChatMessageAdapter.DestroyListener, AudioPlayer.PlaybackListener {
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper; the
	 * adapter must therefore be built on a Looper thread such as the UI thread. Both helpers share
	 * it.
	 */
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler();
    /* helper for regular (non-secret) messages */
    public ChatMsgAdapter2 textHelper;
    /* helper for secret messages */
    public ChatMessageAdapter secretHelper;
    /**
     * Set by the owner after construction; scrollToBottom does nothing while it is null.
     */
    public ListView listView;
    public ArrayList<ChatMsg> messages;

    public ChatMsgAdapter(Activity activity, int chatType, String selfUsername) {

        // Created before the helpers so that both receive this same instance through setMsgList,
        // and every method here changes it in place.
        messages = new ArrayList<ChatMsg>();

        textHelper = new ChatMsgAdapter2(activity, chatType, selfUsername);
        textHelper.setMsgList(messages);
        textHelper.setHandler(mHandler);
        textHelper.setViewRefreshListener(this);

        secretHelper = new ChatMessageAdapter(activity, chatType, selfUsername);
        secretHelper.setMsgList(messages);
        secretHelper.setHandler(mHandler);
        secretHelper.setViewRefreshListener(this);
        // Only the secret helper gets this adapter as destroy listener, so onSelfDestroy is
        // reached only from that helper.
        secretHelper.destroyListener = this;
    }

    /**
     * The same value goes to both helpers so secret and plain rows agree.
     */
    public void setChatUserName(String strTalker){

        textHelper.setAvatarUrl(strTalker);
        secretHelper.setAvatarUrl(strTalker);
    }

    public void setChatGroupName(String strTalker){

        textHelper.setTextColor(strTalker);
        secretHelper.setTextColor(strTalker);
    }

    /**
     * Ignores null or empty input and keeps the current messages. Otherwise it clears the list and
     * both helpers' caches, copies the entries in, then empties the caller's list, so the caller
     * must not expect its list to keep them.
     */
    public final void replaceMessages(ArrayList<ChatMsg> massList) {
        if (massList != null && massList.size() > 0) {
            clearMessages();
            messages.addAll(massList);
            massList.clear();
            refresh();
        }
    }

    /**
     * Only the newest entry's client message id is compared, so just an immediate repeat is
     * dropped; an older entry with the same id is still added.
     */
    public final void appendMessage(ChatMsg massage) {
        if (massage != null) {
            if (!(messages.size() > 0 && messages.get(messages.size() - 1).getClientMsgID().equals(massage.getClientMsgID()))) {
                messages.add(massage);
                refresh();
            }
        }
    }

    /**
     * Swaps the entry at an existing index. Any exception, such as from an index outside 0..size-1
     * where get throws, is swallowed and nothing is added. No redraw is triggered, so the caller
     * must call refresh or notifyDataSetChanged.
     */
    public final void setMessageAt(int position, ChatMsg message) {
        try {
            if (messages.get(position) != null) {
                messages.remove(position);
            }
            messages.add(position, message);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the helpers' caches too, so nothing tied to the old messages stays behind; it does not
     * redraw.
     */
    public final void clearMessages() {
        if (messages != null) {
            messages.clear();
        }

        textHelper.clearCaches();
        secretHelper.clearCaches();
    }

    /**
     * Removes queued runs of the secret helper's countdownTask from that helper's handler, so no
     * further scheduled run happens.
     */
    public final void cancelPendingUpdate() {
        secretHelper.handler.removeCallbacks(secretHelper.countdownTask);
    }

    /**
     * Time labels are recomputed from the current list before notifying, so they match the rows
     * the ListView draws next.
     */
    public final void refresh() {
        textHelper.computeTimeLabels();
        notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Acts only when the last row is visible, so a reader scrolled up is not pulled down. Example:
     * with 10 rows and last visible position 9 it scrolls; with last visible 6 it does not.
     */
    @Override
    public void scrollToBottom() {
        if(listView != null && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // ALWAYS_SCROLL holds only until the posted task has run, which resets NORMAL so later
            // data changes do not force scrolling.
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.post(new Runnable() {
                @Override
                public void run() {

                    // With one row or none there is nothing to scroll to.
                    if(getCount() > 1) {
                        listView.setSelection(getCount());
                    }
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                }
            });
        }
    }

    @Override
    public void onPlaybackStopped(String msgId) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Only the upper bound is checked: a position at or past the end gives null.
     */
    public ChatMsg getMessage(int position) {

        return messages != null && getCount() > position ? messages.get(position) : null;
    }

    @Override
    public final Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * ListView requires every getItemViewType result to lie in 0..91 with this count, and reuses a
     * row only for an item of the same type.
     */
    @Override
    public int getViewTypeCount() {

        return 92;
    }

    /**
     * Ids are positions, so they change when entries are inserted or removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * ArrayList.remove(Object) drops the first entry equal to the message, if any.
     */
    @Override
    public void onSelfDestroy(ChatMsg message) {
        if (messages != null) {
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

    /**
     * A row is created only when no recycled view is passed; since ListView recycles within one
     * getItemViewType value, the kind of row fits the message. Binding then runs on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsg msg = messages.get(position);
        if (msg != null) {
            // Direction comes from ChatFileNameBuilder.isIncoming here, not from comparing sender
            // names.
            boolean isOther = ChatFileNameBuilder.isIncoming(msg);
            if (convertView == null) {
                if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                    convertView = secretHelper.createItemView(msg);
                } else {

                    convertView = textHelper.createMsgView(msg, isOther);
                }
            }
            if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                secretHelper.bindView(convertView, msg, isOther);
            } else {
                // The text helper is given false as the third argument for every plain row.
                textHelper.bindMsgView(convertView, msg, false);
            }
        }
        return convertView;
    }

    /* maps message type, secrecy and direction to a view type; unknown types keep their message type */
    @Override
    public int getItemViewType(int position) {

        ChatMsg msg = messages.get(position);
        int type = -1;
        if (msg == null) {
            type = -1;
        } else {

            boolean isOther = ChatFileNameBuilder.isIncoming(msg);
            type = msg.getMsgType();

            switch (msg.getMsgType()) {
                // Example: a plain outgoing text without a link gives 0; an incoming secret text
                // with a link gives 20 + 55 = 75.
                case 1: {
                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {

                        if(StringUtils.isEmojiText(msg.getContent())){
                            if (isOther) {
                                type = 43;
                            } else {
                                type = 54;
                            }
                        }else {
                            if (isOther) {
                                type = 20;
                            } else {
                                type = 19;
                            }
                        }
                    }else{

                        if(StringUtils.isEmojiText(msg.getContent())){
                            if (isOther) {
                                type = 42;
                            } else {
                                type = 49;
                            }
                        }else {
                            if (isOther) {
                                type = 1;
                            } else {
                                type = 0;
                            }
                        }
                    }
                    // A text that is a link is made as a link row (both helpers ask containsUrl or
                    // isUrl), so its types are apart from the text rows': 55, 56, 74 and 75.
                    if (StringUtils.containsUrl(msg.getContent())) {
                        type += 55;
                    }

                    break;
                }

                // Types 2, 3, 5, 6 and 48 follow one pattern: secret and plain messages get
                // separate pairs of view types, and in each pair the outgoing type is one less
                // than the incoming one.
                case 2: {

                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                        if (isOther) {
                            type = 22;
                        } else {
                            type = 21;
                        }
                    }else{
                        if (isOther) {
                            type = 3;
                        } else {
                            type = 2;
                        }
                    }
                    break;
                }
                case 3: {

                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                        if (isOther) {
                            type = 24;
                        } else {
                            type = 23;
                        }
                    }else{
                        if (isOther) {
                            type = 5;
                        } else {
                            type = 4;
                        }
                    }
                    break;
                }
                // Secrecy is not checked here, so secret and plain messages of this type share
                // view types 6 and 7.
                case 4: {

                    if (isOther) {
                        type = 7;
                    } else {
                        type = 6;
                    }

                    break;
                }
                case 5: {

                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                        if (isOther) {
                            type = 26;
                        } else {
                            type = 25;
                        }
                    }else{
                        if (isOther) {
                            type = 9;
                        } else {
                            type = 8;
                        }
                    }
                    break;
                }
                case 6: {

                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                        if (isOther) {
                            type = 28;
                        } else {
                            type = 27;
                        }
                    }else{
                        if (isOther) {
                            type = 11;
                        } else {
                            type = 10;
                        }
                    }
                    break;
                }

                // Types 10, 68, 69, 84 and 10000 each map to one view type whatever the direction
                // or secrecy.
                case 10: {
                    type = 87;
                    break;
                }

                case 48: {

                    if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                        if (isOther) {
                            type = 36;
                        } else {
                            type = 35;
                        }
                    }else{

                        if (isOther) {
                            type = 34;
                        } else {
                            type = 33;
                        }
                    }
                    break;
                }

                case 68: {
                    type = 13;
                    break;
                }

                case 69: {
                    type = 15;
                    break;
                }

                case 84: {
                    type = 39;
                    break;
                }

                // Unlike the other pairs, the outgoing type is the higher one here: 47 against 46,
                // and 45 against 44.
                case 85: {

                    if (msg.getSecret().booleanValue()) {
                        if (isOther) {
                            type = 46;
                        } else {
                            type = 47;
                        }
                    }else{

                        if (isOther) {
                            type = 44;
                        } else {
                            type = 45;
                        }
                    }
                    break;
                }

                // For 88 and 89 an incoming row keeps the message type itself as view type, while
                // outgoing rows use 90 and 91.
                case 88: {

                    if (isOther) {
                        type = 88;
                    } else {
                        type = 90;
                    }
                    break;
                }

                case 89: {

                    if (isOther) {
                        type = 89;
                    } else {
                        type = 91;
                    }
                    break;
                }

                case 10000: {
                    type = 12;
                    break;
                }
            }
        }

        return type;
    }

}
