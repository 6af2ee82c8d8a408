/*
 * Feeds a group chat ListView from one list of messages, all built and bound by a single
 * ChatMsgAdapter2 helper that shares the list and the Handler. A row counts as incoming when its
 * group member name differs from the signed-in user's name, which is read from ImCoreProvider once
 * at construction. replaceMessages and appendMessage change the list and then call refresh, which
 * recomputes time labels before redrawing. Helper refresh requests, self-destroy callbacks and
 * playback stops each redraw the list, and getItemViewType keeps one view type per message kind
 * and direction so recycled rows fit.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.ui.audio.AudioPlayer;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.utils.StringUtils;

import java.util.ArrayList;

public final class GroupChatMsgAdapter extends BaseAdapter implements BaseChatAdapter.ViewRefreshListener,
		ChatMessageAdapter.DestroyListener, AudioPlayer.PlaybackListener {
	/**
	 * handleMessage only calls super, so this behaves as a plain Handler on the constructing
	 * thread's Looper; the adapter must be built on a Looper thread.
	 */
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

    /**
     * Read once in the constructor; every direction check compares against this value.
     */
    private String selfUserName;
    /* helper that builds and binds the message views */
    public ChatMsgAdapter2 textHelper;
    public ListView listView;
    public ArrayList<ChatMsg> messages;
	private GroupInfo groupInfo;

    public GroupChatMsgAdapter(Activity activity, GroupInfo groupInfo) {

		this.groupInfo = groupInfo;

		selfUserName = ImCoreProvider.getInstance().getUserInfo().getUserName();

        messages = new ArrayList<ChatMsg>();

        // Built with the one-argument constructor, unlike the two-party adapter, which passes chat
        // type and user name.
        textHelper = new ChatMsgAdapter2(activity);
        textHelper.setMsgList(messages);
        textHelper.setHandler(mHandler);
        textHelper.setViewRefreshListener(this);
    }

    /**
     * Ignores null or empty input; otherwise it clears the list and the helper's caches, copies
     * the entries in and empties the caller's list.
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
     * dropped.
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
     * Exceptions, such as from an index outside the list, are swallowed and leave the list
     * unchanged; no redraw is triggered.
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

    public final void clearMessages() {
        if (messages != null) {
            messages.clear();
        }

        textHelper.clearCaches();
    }

    public final void refresh() {
        textHelper.computeTimeLabels();
        notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void scrollToBottom() {
        // Scrolls only when the last row is visible; the transcript mode goes back to NORMAL once
        // the posted task has moved the selection.
        if(listView != null && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listView.post(new Runnable() {
                @Override
                public void run() {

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

    public ChatMsg getMessage(int position) {

        return messages != null && getCount() > position ? messages.get(position) : null;
    }

    @Override
    public final Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Every getItemViewType result must lie in 0..91 for ListView to accept it.
     */
    @Override
    public int getViewTypeCount() {

        return 92;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public void onSelfDestroy(ChatMsg message) {
        // Removes the first entry equal to the message and redraws.
        if (messages != null) {
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

	public void setMessageListener(BaseChatAdapter.ChatMsgListener messageListener){

		// Stored on the helper's nameChangeListener field.
		textHelper.nameChangeListener = messageListener;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsg msg = messages.get(position);
        if (msg != null) {

			// equals with a null member name is false, so such a message counts as incoming.
			boolean isOther = !selfUserName.equals(msg.getGroupMemberName());
			if (convertView == null) {

				convertView = textHelper.createMsgView(msg, isOther);
			}
			// Every row goes through the text helper with true as the third argument, where the
			// two-party adapter passes false; secrecy plays no part here.
			textHelper.bindMsgView(convertView, msg, true);
        }
        return convertView;
    }

    /* maps message type and sender to a view type; unknown types keep their message type */
    @Override
    public int getItemViewType(int position) {

        ChatMsg msg = messages.get(position);
        int type = -1;
        if (msg == null) {
            type = -1;
        } else {

			boolean isOther = !selfUserName.equals(msg.getGroupMemberName());
            type = msg.getMsgType();

            switch (msg.getMsgType()) {
                // Example: an outgoing plain text with a link gives 0 + 55 = 55; an incoming emoji
                // text without one gives 42.
                case 1: {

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
					// A text that is a link is made as a link row (ChatMsgAdapter2 asks isUrl), so
					// its types are apart from the text rows': 55 and 56.
					if (StringUtils.containsUrl(msg.getContent())) {
						type += 55;
					}

                    break;
                }

                case 2: {

					if (isOther) {
						type = 3;
					} else {
						type = 2;
					}

                    break;
                }
                case 3: {

					if (isOther) {
						type = 5;
					} else {
						type = 4;
					}

                    break;
                }
                case 4: {

					if (isOther) {
						type = 7;
					} else {
						type = 6;
					}

                    break;
                }
                case 5: {

					if (isOther) {
						type = 9;
					} else {
						type = 8;
					}

                    break;
                }
                case 6: {

					if (isOther) {
						type = 11;
					} else {
						type = 10;
					}

                    break;
                }

                case 10: {
                    type = 87;
                    break;
                }

                case 48: {

					if (isOther) {
						type = 34;
					} else {
						type = 33;
					}

                    break;
                }

                case 68: {
                    type = 13;
                    break;
                }

                case 84: {
                    type = 39;
                    break;
                }

                case 85: {

					if (isOther) {
						type = 44;
					} else {
						type = 45;
					}

                    break;
                }

                // Type 86 gets its own pair, 52 for incoming and 53 for outgoing.
                case 86: {
					if (isOther) {
						type = 52;
					} else {
						type = 53;
					}
					break;
				}

                // Types 88 and 89 ignore direction here and always use 90 and 91.
                case 88: {
                    type = 90;
                    break;
                }

                case 89: {
                    type = 91;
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

    /**
     * The flag is set on the helper and the list redrawn, so every visible row picks it up at
     * once.
     */
    public void setShowNickName(boolean show) {
        textHelper.showNickName = show;
        notifyDataSetChanged();
    }

    public void setChatGroupName(String strTalker){

        textHelper.setTextColor(strTalker);
    }

}
