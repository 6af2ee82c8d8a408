/*
 * Backs the recent-chat list. setItems copies the messages and sorts them, pinned chats first and
 * then newest first, and getView builds each row from a RecentMsg plus the friend or group looked
 * up through ImCoreProvider. Pin and mute state are read live from the group and contact modules,
 * so sortItems has to be called again when a chat is pinned or unpinned for the order to follow.
 * Taps on a row or its avatar are routed by chat type to the listener, and a long press is handed
 * on to the enclosing AdapterView.
 */
package com.syvitia.android.linkmessenger.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The recent chats: one row per chat with its last message, time and unread count. Chats pinned
 * to the top come first, then the newest. Chat type 1 is a friend, 2 a group, 4 the friend
 * requests and 5 the suggestion to create a group.
 */
public final class RecentChatAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<RecentMsg> items = new ArrayList<>();
    /**
     * Set by the owner; while it is null, taps on rows and avatars do nothing.
     */
    public OnRecentChatListener listener;

    public interface OnRecentChatListener {
        void openChat(String userName);

        void openGroupChat(String userName);

        void onAvatarClick(String userName, String nickName);

        void openFriendRequests();

        void openSecretChat(String userName);

        void openGroupCreate();
    }

    public RecentChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null chat type counts as not a group.
     */
    private static boolean isGroup(RecentMsg msg) {
        return msg.getChatType() != null && msg.getChatType().intValue() == 2;
    }

    /**
     * Groups are looked up by user name in the group module, everyone else in the cached friends
     * of the contact module; the same check also picks the row background in getView.
     */
    public static boolean isOnTop(RecentMsg msg) {
        if (isGroup(msg)) {
            return GroupSettingUtil.isTopChat(ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(msg.getUserName()));
        }
        return FriendSettingUtils.isMsgTop(ImCoreProvider.getInstance().getContactModule().getCachedFriend(msg.getUserName()));
    }

    /**
     * A muted group carries bit 16, a muted friend bit 64.
     */
    public static boolean isNotifyEnabled(RecentMsg msg) {
        // Groups read the group flag; a friend missing from the cache counts as notifying.
        if (isGroup(msg)) {
            return !GroupSettingUtil.isBit16Set(ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(msg.getUserName()));
        }
        Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(msg.getUserName());
        return friend == null || !ChatFileChecker.isNotifyOff(friend);
    }

    /**
     * Copies the messages, so the caller's list can change without touching the rows; null clears
     * the list.
     */
    public final void setItems(ArrayList<RecentMsg> msgs) {
        items.clear();
        if (msgs != null) {
            items.addAll(msgs);
        }
        sortItems();
    }

    public final void sortItems() {
        // Pinned state is worked out once per sort, since the comparator would otherwise query the
        // modules on every comparison.
        final ArrayList<RecentMsg> top = new ArrayList<>();
        for (RecentMsg msg : items) {
            if (isOnTop(msg)) {
                top.add(msg);
            }
        }
        Collections.sort(items, new Comparator<RecentMsg>() {
            @Override
            public int compare(RecentMsg a, RecentMsg b) {
                // contains compares with equals over the pinned list, so each comparison scans it.
                boolean aTop = top.contains(a);
                boolean bTop = top.contains(b);
                // A pinned chat always sorts before an unpinned one, whatever their times.
                if (aTop != bTop) {
                    return aTop ? -1 : 1;
                }
                // A missing time counts as 0 and so sorts after every dated chat on the same side
                // of the pin split.
                long at = a.getTimeStamp() == null ? 0L : a.getTimeStamp();
                long bt = b.getTimeStamp() == null ? 0L : b.getTimeStamp();
                // Newest first: times 200 and 100 give -1, so the chat at 200 comes first. Equal
                // times keep their order, since Collections.sort is stable.
                return at == bt ? 0 : (at > bt ? -1 : 1);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecentMsg getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_chat, parent, false);
        }
        final RecentMsg msg = getItem(position);
        AvatarImageView avatar = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
        TextView contentText = (TextView) convertView.findViewById(R.id.tv_content);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_time);
        TextView countText = (TextView) convertView.findViewById(R.id.tv_unread_count);
        ImageView muteIcon = (ImageView) convertView.findViewById(R.id.iv_mute);
        // A missing chat type is treated as 1, a friend chat, for naming, muting and clicks.
        final int chatType = msg.getChatType() == null ? 1 : msg.getChatType();
        final String userName = msg.getUserName();
        String name = userName;
        // The create-group suggestion has a fixed title and icon and needs no lookup.
        if (chatType == 5) {
            name = context.getString(R.string.add_create_talk);
            avatar.setImageResource(R.drawable.ic_message_group);
        } else if (isGroup(msg)) {
            GroupInfo group = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(userName);
            if (group != null && !TextUtils.isEmpty(group.getGroupNickName())) {
                name = group.getGroupNickName();
            }
            avatar.setImageResource(R.drawable.ic_message_group);
        } else {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
            int sex = 0;
            String url = null;
            if (friend != null) {
                name = FriendSettingUtils.getDisplayName(friend);
                sex = friend.getSex() == null ? 0 : friend.getSex();
                url = friend.getPcSmallImgUrl();
            }
            avatar.loadAvatar(userName, sex, url);
        }
        final String displayName = name;
        nameText.setText(name);
        String content = msg.getContent();
        // A secret chat hides its last message behind a fixed text.
        if (Boolean.TRUE.equals(msg.getIsSecret())) {
            content = context.getString(R.string.chat_txt_whatis_secretchat);
        }
        // Emoticon codes in the text are turned into spans; empty content shows nothing.
        contentText.setText(TextUtils.isEmpty(content) ? "" : EllipsizeUtils.buildEmoticonSpannable(context, content));
        // A missing or non-positive time leaves the time blank rather than formatting 0.
        if (msg.getTimeStamp() != null && msg.getTimeStamp() > 0) {
            timeText.setText(ChatUtils.formatChatTime(msg.getTimeStamp(), context, R.string.date_yesterday));
        } else {
            timeText.setText("");
        }
        int unread = msg.getNewCount() == null ? 0 : msg.getNewCount();
        countText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped: 150 shows "99+" and 7 shows "7"; 0 hides the badge.
        countText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // The mute icon never shows on the create-group row.
        muteIcon.setVisibility(chatType != 5 && !isNotifyEnabled(msg) ? View.VISIBLE : View.GONE);
        // Pinned rows get a different background from the others.
        convertView.setBackgroundResource(isOnTop(msg) ? R.color.chat_bg_color : R.color.white);

        // Types 2, 4 and 5 have their own targets; friends and any unknown type open a normal
        // chat.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                switch (chatType) {
                    case 2:
                        listener.openGroupChat(userName);
                        break;
                    case 4:
                        listener.openFriendRequests();
                        break;
                    case 5:
                        listener.openGroupCreate();
                        break;
                    default:
                        listener.openChat(userName);
                        break;
                }
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A group's avatar calls openSecretChat and a friend's avatar passes the shown
                // name on; other types do nothing.
                if (chatType == 2) {
                    listener.openSecretChat(userName);
                } else if (chatType == 1) {
                    listener.onAvatarClick(userName, displayName);
                }
            }
        });
        // The row takes the clicks, so it hands a long press on to the list's listener.
        final int itemPosition = position;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is passed as both position and id, matching getItemId. When the
                // list has no long-click listener, false leaves the press unconsumed.
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    AdapterView.OnItemLongClickListener longClickListener = list.getOnItemLongClickListener();
                    return longClickListener != null && longClickListener.onItemLongClick(list, v, itemPosition, itemPosition);
                }
                return false;
            }
        });
        return convertView;
    }
}
