/*
 * Turns ChatMsg records into rows of a chat list. createItemView inflates a layout chosen by
 * message type and direction, looks up its child views once into a holder object, and stores that
 * holder as the view's tag. bindView later reads the tag back, casts it to the holder class that
 * createItemView made for the same type, and fills it from a message, so the two calls must be
 * paired by message type and direction. Binding relies on inherited helpers for avatars,
 * nicknames, send state and date headers, and on state the constructors set up: the account info
 * and three ArrayMaps, one of them a spannable cache keyed by client message id. Clicks are routed
 * to the group-name listener, the message action helper, the in-app browser or SecretMsgHelper,
 * and incoming one-to-one messages are also passed to ChatNotifyManager on a background task.
 */
package com.syvitia.android.linkmessenger.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.add.AddFriendVerifyActivity;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.chat.notification.ChatNotifyManager;
import com.syvitia.android.linkmessenger.ui.chat.notification.SecretMsgHelper;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageLoadView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.CircularProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.GIFImageLoadView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ImageUtils;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.ViewUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

/**
 * The inflater, activity, accountInfo, caches, groupNameListener and msgActionHelper are not
 * declared here; they come from BaseChatMsgAdapter and are assigned or read through this.
 */
public final class ChatMsgAdapter extends BaseChatMsgAdapter {
    /**
     * Neither constructor sets this field. bindView reads it only to skip background handling of
     * incoming messages when ContactNameUtil reports the contact as a group link contact.
     */
    public Friend friend;

    /**
     * Use this constructor when rows need a fallback sex and avatar URL; it stores both before
     * creating the caches and calling initSizes.
     */
    public ChatMsgAdapter(Activity activity, int defaultSex, String defaultAvatarUrl) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.defaultSex = defaultSex;
        this.defaultAvatarUrl = defaultAvatarUrl;
        // The account info is read once here. In group chats bindView compares its user name with
        // each message's group member name to decide the direction, so later account changes are
        // not seen by this adapter.
        this.accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        // These three maps start empty for each adapter. The spannable cache is filled lazily by
        // bindView for type 84, keyed by client message id, so a given id is parsed only once per
        // adapter.
        this.spannableCache = new android.support.v4.util.ArrayMap<>();
        this.dateShownMap = new android.support.v4.util.ArrayMap<>();
        this.senderInfoCache = new android.support.v4.util.ArrayMap<>();
        // initSizes runs last, after the inflater, activity and maps are in place.
        initSizes();
    }

    /**
     * Same setup as the other constructor, except that defaultSex and defaultAvatarUrl are not
     * assigned here and keep whatever value the base class gives them.
     */
    public ChatMsgAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        this.spannableCache = new android.support.v4.util.ArrayMap<>();
        this.dateShownMap = new android.support.v4.util.ArrayMap<>();
        this.senderInfoCache = new android.support.v4.util.ArrayMap<>();
        initSizes();
    }

    /**
     * Holder for types 68 and 84. Type 68 fills the title and image views but not avatar. Type 84
     * fills avatar but leaves titleView and imageView null, so binding code for 84 must not touch
     * those two.
     */
    private final class SystemAdHolder extends BaseHolder {
        public View adParentView;
        public TextView descView;
        public RelativeLayout readAllLayout;
        public View dividerView;
        public TextView moreTextView;
        public TextView titleView;
        public ImageView imageView;
    }

    /**
     * Builds an unbound row. Each branch inflates a layout, fills a holder with findViewById
     * results, and sets the holder as the view's tag, which bindView depends on. isCome picks
     * between the come and to layouts and decides which direction-only fields get filled: outgoing
     * holders get resend, progress and read views, and incoming holders get the nickname and, for
     * some types, an unread icon.
     */
    public final View createItemView(ChatMsg item, boolean isCome) {
        View chatItemView = null;
        // A null item, or any type not listed in the switch, yields null, so the caller must
        // handle a null view.
        if (item != null) {
            switch (item.getMsgType()) {
                case 1:
                case 86:
                    // Types 1 and 86 share the text layouts. A URL found in the content chooses
                    // the link-preview layout with a LinkHolder instead of the plain
                    // TranslationHolder.
                    chatItemView = createTextView(isCome, StringUtils.containsUrl(item.getContent()));
                    break;
                case 2:
                    if (isCome) {
                        // Passing a null parent means the root's layout_ attributes are not
                        // applied at inflation, and the view is attached to no parent, leaving
                        // that to the list.
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_voice_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_voice_msg_to, (ViewGroup) null);
                    }
                    VoiceHolder holder2 = new VoiceHolder();
                    holder2.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder2.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder2.sendProgress = (ProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                    holder2.soundIcon = (ImageView) chatItemView.findViewById(R.id.iv_show_sound);
                    holder2.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                    holder2.soundLength = (TextView) chatItemView.findViewById(R.id.tv_show_sound_length_value);
                    holder2.parentLayout = (RelativeLayout) chatItemView.findViewById(R.id.parent_view);
                    // parentView is pointed at the same RelativeLayout so that base-class helpers
                    // working on parentView reach this voice bubble.
                    holder2.parentView = holder2.parentLayout;
                    if (isCome) {
                        holder2.unreadIcon = (ImageView) chatItemView.findViewById(R.id.chat_unread_state);
                        holder2.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    } else {
                        holder2.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    }
                    // The tag is the only link between creation and binding; bindView recovers the
                    // holder from it.
                    chatItemView.setTag(holder2);
                    break;
                case 3:
                case 4:
                    if (isCome) {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_image_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_image_msg_to, (ViewGroup) null);
                    }
                    // Both the bubble image and the GIF view are looked up because bindView shows
                    // exactly one of them, picked by getIsGif, on each bind.
                    SmallStickerHolder holder3 = new SmallStickerHolder();
                    holder3.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder3.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder3.bubbleImage = (BubbleImageView) chatItemView.findViewById(R.id.iv_image);
                    holder3.gifImage = (GIFImageLoadView) chatItemView.findViewById(R.id.iv_image_gif);
                    holder3.parentView = chatItemView.findViewById(R.id.parent_view);
                    // Only outgoing image rows have send-state views; incoming ones get a nickname
                    // view instead.
                    if (!isCome) {
                        holder3.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                        holder3.sendProgress = (ProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                        holder3.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    } else {
                        holder3.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    }
                    chatItemView.setTag(holder3);
                    break;
                case 5:
                    if (isCome) {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_video_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_video_msg_to, (ViewGroup) null);
                    }
                    // Video rows look up resend, progress and delete buttons for both directions.
                    // bindView later hands the delete button, not the resend one, to
                    // bindResendButton.
                    FileHolder holder4 = new FileHolder();
                    holder4.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder4.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder4.videoProgress = (CircularProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                    holder4.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                    holder4.videoImage = (BubbleImageView) chatItemView.findViewById(R.id.chatting_item_video_image);
                    holder4.videoPlayIcon = (ImageView) chatItemView.findViewById(R.id.chatting_item_video_play);
                    holder4.videoSize = (TextView) chatItemView.findViewById(R.id.chat_video_filesize);
                    holder4.videoTime = (TextView) chatItemView.findViewById(R.id.chat_video_timesize);
                    holder4.parentView = chatItemView.findViewById(R.id.parent_view);
                    holder4.deleteButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_delete);
                    if (isCome) {
                        holder4.unreadIcon = (ImageView) chatItemView.findViewById(R.id.chat_unread_state);
                        holder4.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    } else {
                        holder4.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    }
                    chatItemView.setTag(holder4);
                    break;
                case 6:
                    if (isCome) {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_emoji_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_emoji_msg_to, (ViewGroup) null);
                    }
                    // Type 6 uses the emoji layouts and a StickerHolder whose GIF view is filled
                    // by bindSticker.
                    StickerHolder holder5 = new StickerHolder();
                    holder5.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder5.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder5.gifEmoji = (GIFImageLoadView) chatItemView.findViewById(R.id.gif_emoji);
                    holder5.sendProgress = (ProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                    holder5.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                    holder5.parentView = chatItemView.findViewById(R.id.parent_view);
                    if (!isCome) {
                        holder5.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    } else {
                        holder5.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    }
                    chatItemView.setTag(holder5);
                    break;
                case 10:
                    // Type 10 sets no tag, so bindView has no case for it and skips its shared
                    // tail because getTag() is null.
                    chatItemView = this.inflater.inflate(R.layout.chatting_item_newmsg_dividing_line, (ViewGroup) null);
                    break;
                case 48:
                    if (isCome) {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_location_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_location_msg_to, (ViewGroup) null);
                    }
                    // No avatar is stored in this holder. bindView looks up iv_userHead directly
                    // for type 48 on every bind.
                    BubbleImageHolder holder6 = new BubbleImageHolder();
                    holder6.content = (TextView) chatItemView.findViewById(R.id.tv_content);
                    holder6.locationDesc = (TextView) chatItemView.findViewById(R.id.tv_location_desc);
                    holder6.bubbleImage = (BubbleImageView) chatItemView.findViewById(R.id.iv_location_map);
                    holder6.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder6.parentView = chatItemView.findViewById(R.id.parent_view);
                    if (!isCome) {
                        holder6.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                        holder6.sendProgress = (ProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                        holder6.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    } else {
                        holder6.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    }
                    chatItemView.setTag(holder6);
                    break;
                case 68:
                    // Type 68 has a single layout for both directions, so isCome is ignored here.
                    chatItemView = this.inflater.inflate(R.layout.chatting_item_system_ad_msg, (ViewGroup) null);
                    SystemAdHolder holder7 = new SystemAdHolder();
                    holder7.adParentView = chatItemView.findViewById(R.id.chat_item_system_parent);
                    holder7.sendTime = (TextView) chatItemView.findViewById(R.id.chatting_itme_system_send_time);
                    holder7.titleView = (TextView) chatItemView.findViewById(R.id.chatting_itme_system_spread_title);
                    holder7.descView = (TextView) chatItemView.findViewById(R.id.chatting_itme_system_spread_description);
                    holder7.imageView = (ImageView) chatItemView.findViewById(R.id.chatting_itme_system_spread_image);
                    holder7.readAllLayout = (RelativeLayout) chatItemView.findViewById(R.id.chatting_itme_system_spread_readall);
                    holder7.dividerView = chatItemView.findViewById(R.id.chatting_itme_system_spread_devider);
                    holder7.moreTextView = (TextView) chatItemView.findViewById(R.id.chatting_itme_system_spread_moretxt);
                    chatItemView.setTag(holder7);
                    break;
                case 84:
                    // Type 84 maps descView to tv_content and keeps an avatar, unlike type 68.
                    chatItemView = this.inflater.inflate(R.layout.chatting_item_system_ad_text_msg, (ViewGroup) null);
                    SystemAdHolder holder8 = new SystemAdHolder();
                    holder8.adParentView = chatItemView.findViewById(R.id.parent_view);
                    holder8.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder8.descView = (TextView) chatItemView.findViewById(R.id.tv_content);
                    holder8.readAllLayout = (RelativeLayout) chatItemView.findViewById(R.id.chatting_itme_system_spread_readall);
                    holder8.dividerView = chatItemView.findViewById(R.id.chatting_itme_system_spread_devider);
                    holder8.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder8.moreTextView = (TextView) chatItemView.findViewById(R.id.chatting_itme_system_spread_moretxt);
                    chatItemView.setTag(holder8);
                    break;
                case 85:
                    if (isCome) {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_friend_card_msg_come, (ViewGroup) null);
                    } else {
                        chatItemView = this.inflater.inflate(R.layout.chatting_item_friend_card_msg_to, (ViewGroup) null);
                    }
                    // Card rows carry the card's own avatar, name, charm text, age view and three
                    // icons besides the sender's avatar.
                    CardHolder holder9 = new CardHolder();
                    holder9.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    holder9.avatar = (AvatarImageView) chatItemView.findViewById(R.id.iv_userHead);
                    holder9.friendAvatar = (AvatarImageView) chatItemView.findViewById(R.id.friend_avatar);
                    holder9.parentView = chatItemView.findViewById(R.id.parent_view);
                    holder9.friendName = (OfficeTextView) chatItemView.findViewById(R.id.friend_name);
                    holder9.charmText = (TextView) chatItemView.findViewById(R.id.friend_purpose_charm);
                    holder9.ageView = (SexAgeView) chatItemView.findViewById(R.id.friend_age);
                    holder9.friendshipIcon = (ImageView) chatItemView.findViewById(R.id.friend_purpose_frienship);
                    holder9.relationshipIcon = (ImageView) chatItemView.findViewById(R.id.friend_purpose_relationship);
                    holder9.datingIcon = (ImageView) chatItemView.findViewById(R.id.friend_purpose_dating);
                    if (!isCome) {
                        holder9.sendProgress = (ProgressBar) chatItemView.findViewById(R.id.chat_send_state_progress);
                        holder9.resendButton = (ImageButton) chatItemView.findViewById(R.id.chat_send_state_fail);
                        holder9.readIcon = (ImageView) chatItemView.findViewById(R.id.chat_send_state_read);
                    } else {
                        holder9.nickName = (OfficeTextView) chatItemView.findViewById(R.id.tv_nickname);
                    }
                    chatItemView.setTag(holder9);
                    break;
                case 88:
                    CoreManager2.getInstance().getChatUpdateModule();
                    // The call layout depends on whether the chat friend is a group, and bindView
                    // passes the same flag into bindTextBubble, which receives a SystemMsgHolder
                    // or a TranslationHolder accordingly.
                    chatItemView = createCallView(88, isCome, ChatUpdateModule.isGroupChat(item.getChatFriend()));
                    break;
                case 89:
                    CoreManager2.getInstance().getChatUpdateModule();
                    chatItemView = createCallView(89, isCome, ChatUpdateModule.isGroupChat(item.getChatFriend()));
                    break;
                case 10000:
                    // Type 10000 rows are centred text with a send time only, with no avatar or
                    // direction.
                    chatItemView = this.inflater.inflate(R.layout.chatting_item_system_msg, (ViewGroup) null);
                    SystemMsgHolder holder10 = new SystemMsgHolder();
                    holder10.systemText = (TextView) chatItemView.findViewById(R.id.tv_content);
                    holder10.sendTime = (TextView) chatItemView.findViewById(R.id.tv_sendTime);
                    chatItemView.setTag(holder10);
                    break;
            }
        }
        // Null is returned both for a null item and for types the switch does not list.
        return chatItemView;
    }

    /**
     * Fills a row made by createItemView. chatMsg must be non-null, and the view's tag must be the
     * holder created for this message type and direction, since most cases cast getTag() straight
     * away. After the per-type case, any BaseHolder tag also gets its date header, status icons,
     * possible background handling and, for outgoing rows, a retry click.
     */
    public final void bindView(View chatItemView, final ChatMsg chatMsg, boolean isGroup) {
        String[] infoStrs = null;
        String additional = null;
        // The direction comes from the message first; group chats then replace it by comparing the
        // sender name with the current user.
        boolean isCome = ChatFileNameBuilder.isIncoming(chatMsg);
        if (isGroup) {
            // In a group a row counts as incoming unless its group member name equals the
            // account's user name. For example, member "ann" on account "bob" gives isCome true.
            // Several later checks still call isIncoming directly instead of using this value.
            isCome = !this.accountInfo.getUserName().equals(chatMsg.getGroupMemberName());
        }
        switch (chatMsg.getMsgType()) {
            case 1:
                bindContent(chatItemView, chatMsg, isCome);
                break;
            case 2:
                bindVoice(chatItemView, chatMsg, isCome);
                break;
            case 3:
            case 4:
                SmallStickerHolder sticker4 = (SmallStickerHolder) chatItemView.getTag();
                ViewGroup.LayoutParams layoutParams = sticker4.bubbleImage.getLayoutParams();
                // getImageSize returns width at index 0 and height at index 1. The bubble is
                // resized before any image loads, so the row keeps its final size while loading.
                int[] size = ImageUtils.getImageSize(chatMsg.getWidth(), chatMsg.getHeight());
                layoutParams.height = size[1];
                layoutParams.width = size[0];
                sticker4.bubbleImage.setLayoutParams(layoutParams);
                updateImageStatusIcon(sticker4.unreadIcon, chatMsg, isCome);
                bindNickName(sticker4.nickName, chatMsg);
                bindAvatar(sticker4.avatar, chatMsg);
                // Only isGif 2 switches to the GIF view through bindSmallSticker; every other
                // value uses the bubble view and the thumbnail-then-full-image path.
                if (chatMsg.getIsGif().intValue() != 2) {
                    sticker4.bubbleImage.setVisibility(View.VISIBLE);
                    sticker4.gifImage.setVisibility(View.GONE);
                    BubbleImageLoadView bubbleImage = sticker4.bubbleImage;
                    String thumbPath = ChatFileNameBuilder.getThumbPath(chatMsg);
                    // The thumbnail is loaded first with the loading drawable as stub, so
                    // something is shown even when the full image is skipped below.
                    bubbleImage.loadImage(chatMsg, thumbPath, false, false, bubbleImage.getDisplayOptions(false, thumbPath), R.drawable.chat_img_loading);
                    // The full image loads only for messages that are not local files, and then
                    // only if data saving is off or isGif is not 0. For example, with data saving
                    // on, isGif 0 shows just the thumbnail, while isGif 1 still loads the full
                    // image.
                    if (!isLocalFile(chatMsg) && (!SystemConfig.getInstance().isDataSaving() || chatMsg.getIsGif().intValue() != 0)) {
                        String url = chatMsg.getUrl();
                        // Outgoing messages load from the local file path instead of the server
                        // URL.
                        if (!ChatFileNameBuilder.isIncoming(chatMsg)) {
                            url = ChatFileNameBuilder.getFilePath(chatMsg, false);
                        }
                        Logger.debug("NChatMsgAdapterMng", "显示大图 - " + url);
                        bubbleImage.loadImage(chatMsg, url, true, true, bubbleImage.getDisplayOptions(true, url), R.drawable.chat_img_loading);
                    }
                } else {
                    sticker4.bubbleImage.setVisibility(View.GONE);
                    sticker4.gifImage.setVisibility(View.VISIBLE);
                    bindSmallSticker(sticker4, chatMsg);
                }
                // Clicks only act on non-GIF images. Without an SD card a toast is shown;
                // otherwise the message is opened through the group-name listener when one is set.
                sticker4.parentView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (chatMsg.getIsGif().intValue() != 2) {
                            if (!DeviceUtils.hasSdCard()) {
                                Toast.makeText(ChatMsgAdapter.this.activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                            } else if (ChatMsgAdapter.this.groupNameListener != null) {
                                CoreManager2.getInstance().getChatImgModule();
                                // The viewing message id is recorded in ChatImgModule before
                                // onMsgClick runs, so the opened viewer can read it.
                                ChatImgModule.setViewingMsg(chatMsg.getClientMsgID());
                                ChatMsgAdapter.this.groupNameListener.onMsgClick(chatMsg);
                            }
                        }
                    }
                });
                sticker4.parentView.setOnLongClickListener(new View.OnLongClickListener() {
                    public final boolean onLongClick(View v) {
                        ChatMsgAdapter.this.msgActionHelper.onImageLongClick(chatMsg);
                        // Returning true consumes the long click, so no click follows on release.
                        return true;
                    }
                });
                // The bubble image's own touch listener is reused on the whole bubble, so touches
                // anywhere in the row reach it.
                sticker4.parentView.setOnTouchListener(sticker4.bubbleImage.getTouchListener());
                break;
            case 5:
                final FileHolder cr2 = (FileHolder) chatItemView.getTag();
                // The length is shown with a trailing apostrophe; a length of 12 reads 12'.
                cr2.videoTime.setText(chatMsg.getLength() + "'");
                bindNickName(cr2.nickName, chatMsg);
                bindFileProgress(cr2, chatMsg);
                updateImageStatusIcon(cr2.unreadIcon, chatMsg, isCome);
                if (chatMsg.getContent() != null && chatMsg.getContent().startsWith("http://")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    ImageOptionsUtil.getInstance();
                    imageLoader.displayImage(chatMsg.getContent(), cr2.videoImage, ImageOptionsUtil.getBubbleOptions(true));
                } else if (!FileUtils.fileExists(chatMsg.getContent())) {
                    String path = ChatFileNameBuilder.getFilePath(chatMsg, true);
                    if (path != null) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        BubbleImageView bubbleImageView = cr2.videoImage;
                        ImageOptionsUtil.getInstance();
                        imageLoader.displayImage(path, bubbleImageView, ImageOptionsUtil.getBubbleOptionsWithStub(true, R.drawable.ic_btn_regist_clic_dis));
                    }
                } else {
                    ImageCache.getInstance().showVideoCover(cr2.videoImage, chatMsg.getContent(), isCome, false);
                }
                // isCome was reassigned above for groups, so it is not effectively final; this
                // final copy lets the click listener capture it.
                final boolean isCome2 = isCome;
                cr2.parentView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        ChatMsgAdapter.this.bindImage(chatMsg, cr2.unreadIcon, isCome2);
                    }
                });
                cr2.parentView.setOnLongClickListener(new View.OnLongClickListener() {
                    public final boolean onLongClick(View v) {
                        ChatMsgAdapter.this.msgActionHelper.onVideoLongClick(chatMsg, cr2.unreadIcon);
                        return true;
                    }
                });
                cr2.parentView.setOnTouchListener(cr2.videoImage.getTouchListener());
                bindAvatar(cr2.avatar, chatMsg);
                // The delete button goes to bindResendButton together with the direction.
                bindResendButton(chatMsg, cr2.deleteButton, isCome);
                break;
            case 6:
                bindSticker(chatItemView, chatMsg, isCome);
                break;
            case 48:
                BubbleImageHolder bubbleImageHolder = (BubbleImageHolder) chatItemView.getTag();
                ((TextView) chatItemView.findViewById(R.id.tv_location_desc)).setText(chatMsg.getContent());
                bindNickName(bubbleImageHolder.nickName, chatMsg);
                bindBubbleImage(bubbleImageHolder, chatMsg, isCome);
                bindSecretImageMark(bubbleImageHolder, chatMsg, isCome);
                bindSendingState(bubbleImageHolder, chatMsg, isCome);
                View parentView = bubbleImageHolder.parentView;
                // The outer bubble is given the map image's width so the frame matches the map
                // preview.
                parentView.getLayoutParams().width = bubbleImageHolder.bubbleImage.getLayoutParams().width;
                parentView.setLayoutParams(parentView.getLayoutParams());
                // The click opens a map from the coordinates stored in the file path; see
                // LocationClickListener.
                parentView.setOnClickListener(new LocationClickListener(bubbleImageHolder, chatMsg));
                parentView.setOnLongClickListener(new MsgLongClickListener(chatMsg, isCome));
                bindAvatar((AvatarImageView) chatItemView.findViewById(R.id.iv_userHead), chatMsg);
                break;
            case 68:
                SystemAdHolder adHolder3 = (SystemAdHolder) chatItemView.getTag();
                // The description stays empty unless the content splits into at least two parts.
                String string = "";
                if (chatMsg.getContent() != null) {
                    // The pipes are escaped because split takes a regex, so the separator is the
                    // literal "|||".
                    infoStrs = chatMsg.getContent().split("\\|\\|\\|");
                }
                // With content "Sale|||Half off" the title is "Sale" and the description "Half
                // off". With fewer than two parts the title is not set here, so a recycled view
                // keeps its earlier title, and the description view is hidden.
                if (infoStrs != null && infoStrs.length >= 2) {
                    adHolder3.titleView.setText(SpannableUtils.getSpannable(this.activity, infoStrs[0]));
                    string = infoStrs[1];
                }
                if (!TextUtils.isEmpty(string)) {
                    adHolder3.descView.setVisibility(View.VISIBLE);
                    Spannable spannableText = SpannableUtils.getSpannable(this.activity, string);
                    adHolder3.descView.setText(spannableText);
                } else {
                    adHolder3.descView.setVisibility(View.GONE);
                }
                // For special durations the read-all row and divider are always shown. Otherwise
                // they are hidden only when there is no URL; with a URL their visibility is left
                // as it was.
                if (!ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                    if (TextUtils.isEmpty(chatMsg.getUrl())) {
                        adHolder3.readAllLayout.setVisibility(View.GONE);
                        adHolder3.dividerView.setVisibility(View.GONE);
                    }
                } else {
                    adHolder3.readAllLayout.setVisibility(View.VISIBLE);
                    adHolder3.dividerView.setVisibility(View.VISIBLE);
                }
                // The image takes the screen width minus 40dp and a 604:482 aspect. On a
                // 1080px-wide screen at density 3 that gives 960px wide and 960 / 604 * 482, about
                // 766px, high.
                int screenWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(40.0f);
                ViewGroup.LayoutParams param = adHolder3.imageView.getLayoutParams();
                param.width = screenWidth;
                param.height = (int) ((((double) screenWidth) / 604.0d) * 482.0d);
                adHolder3.imageView.setLayoutParams(param);
                // The file path is kept as the image view's tag while the loader runs.
                adHolder3.imageView.setTag(chatMsg.getFilePath());
                adHolder3.imageView.setVisibility(View.VISIBLE);
                ImageLoader adImageLoader = ImageLoader.getInstance();
                String filePath = chatMsg.getFilePath();
                ImageView imageView = adHolder3.imageView;
                ImageOptionsUtil.getInstance();
                adImageLoader.displayImage(filePath, imageView, ImageOptionsUtil.getSpreadOptions(), new ImageLoadingListener() {
                    @Override
                    public final void onLoadingStarted(String s, View view) {
                        ((ImageView) view).setImageBitmap(null);
                        // The previous bitmap is cleared and a loading background shown, so a
                        // recycled row does not show the prior ad's image.
                        view.setBackgroundResource(R.drawable.image_loading);
                    }

                    @Override
                    public final void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public final void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        // Once a bitmap arrives the loading background is made transparent so it
                        // no longer shows behind the image.
                        view.setBackgroundColor(ChatMsgAdapter.this.activity.getResources().getColor(R.color.transparent));
                        // Integer division makes this true only when the bitmap is at least as
                        // tall as it is wide. A 800x1000 bitmap gives 1 and is resized to 960x1200
                        // on a 960px width. A 1000x800 bitmap gives 0 and keeps the 604:482 size
                        // set above.
                        if (loadedImage.getHeight() / loadedImage.getWidth() != 0) {
                            int screenWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(40.0f);
                            int imageHeight = (loadedImage.getHeight() * screenWidth) / loadedImage.getWidth();
                            ViewGroup.LayoutParams param = view.getLayoutParams();
                            param.width = screenWidth;
                            param.height = imageHeight;
                            view.setLayoutParams(param);
                        }
                    }

                    @Override
                    public final void onLoadingCancelled(String s, View view) {
                    }
                });
                // infoStrs is not final, so this copy lets the click listener read the split
                // content.
                final String[] strArr = infoStrs;
                adHolder3.adParentView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if ((TextUtils.isEmpty(chatMsg.getUrl()) || chatMsg.getUrl().equals("http://")) && !ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                            return;
                        }
                        Friend friend = CoreManager2.getInstance().getContactModule().getFriend(chatMsg.getChatFriend());
                        if (friend != null && ContactNameUtil.isGroupLinkContact(friend)) {
                            // The statistics event is sent only when the chat friend is a group
                            // link contact.
                            StatisticsAgent.getInstance().onEvent("01050201");
                        }
                        // A destroy duration of 0 opens the URL in the browser. A special duration
                        // shows secret content from the md5 field. Any other value opens the
                        // browser with a title and optional headers.
                        if (chatMsg.getDestroyDuration().intValue() == 0) {
                            if (!TextUtils.isEmpty(chatMsg.getUrl()) && !chatMsg.getUrl().equals("http://")) {
                                BrowserWebActivity.start(ChatMsgAdapter.this.activity, "", chatMsg.getUrl());
                            }
                        } else if (ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                            String md5Url = null;
                            String md5TitleName = null;
                            // The md5 field holds "|||"-separated parts: the first is the title
                            // and the second the URL passed to SecretMsgHelper. Missing parts stay
                            // null.
                            String[] md5Infos = chatMsg.getMd5().split("\\|\\|\\|");
                            if (md5Infos != null) {
                                if (md5Infos.length > 0) {
                                    md5TitleName = md5Infos[0];
                                }
                                if (md5Infos.length > 1) {
                                    md5Url = md5Infos[1];
                                }
                            }
                            SecretMsgHelper.getInstance();
                            SecretMsgHelper.showContent(ChatMsgAdapter.this.activity, chatMsg.getDestroyDuration(), md5TitleName, md5Url);
                        } else {
                            String title = "";
                            if (strArr != null && strArr.length >= 2) {
                                title = strArr[0];
                            }
                            // Web headers are passed only when the message width equals 1; any
                            // other width sends none.
                            BrowserWebActivity.startWithHeaders(ChatMsgAdapter.this.activity, title, chatMsg.getUrl(), chatMsg.getWidth().intValue() == 1 ? ImageUtils.getWebHeaders() : null);
                        }
                    }
                });
                // The third md5 part, when present and non-empty, replaces the default "read all"
                // text. For example, "T|||U|||Learn more" shows "Learn more".
                String[] strArr2 = TextUtils.isEmpty(chatMsg.getMd5()) ? null : chatMsg.getMd5().split("\\|\\|\\|");
                if (!TextUtils.isEmpty(chatMsg.getMd5()) && strArr2 != null && strArr2.length >= 3) {
                    if (TextUtils.isEmpty(strArr2[2])) {
                        adHolder3.moreTextView.setText(R.string.offocoal_link_all);
                        break;
                    }
                    adHolder3.moreTextView.setText(strArr2[2]);
                    break;
                }
                adHolder3.moreTextView.setText(R.string.offocoal_link_all);
                break;
            case 84:
                SystemAdHolder adHolder2 = (SystemAdHolder) chatItemView.getTag();
                // Parsed text is cached per client message id, so later binds of the same message
                // skip emoji parsing.
                Spannable spannableText2 = this.spannableCache.get(chatMsg.getClientMsgID());
                if (spannableText2 == null) {
                    // The raw content is put on the view before parseEmoji is called, since
                    // parseEmoji receives the view. The returned spannable is then cached, and the
                    // incoming flag is passed through to it.
                    adHolder2.descView.setText(chatMsg.getContent());
                    if (ChatFileNameBuilder.isIncoming(chatMsg)) {
                        spannableText2 = ImageUtils.parseEmoji(this.activity, adHolder2.descView, null, true, 0);
                    } else {
                        spannableText2 = ImageUtils.parseEmoji(this.activity, adHolder2.descView, null, false, 0);
                    }
                    this.spannableCache.put(chatMsg.getClientMsgID(), spannableText2);
                } else {
                    adHolder2.descView.setText(spannableText2);
                }
                // The md5 parts are read as title, content and extra label; any missing part stays
                // null.
                String[] strArr2s = TextUtils.isEmpty(chatMsg.getMd5()) ? null : chatMsg.getMd5().split("\\|\\|\\|");
                final String title;
                final String adContent;
                if (strArr2s == null || strArr2s.length <= 0) {
                    title = null;
                } else {
                    title = strArr2s[0];
                }
                if (strArr2s == null || strArr2s.length <= 1) {
                    adContent = null;
                } else {
                    adContent = strArr2s[1];
                }
                if (strArr2s != null && strArr2s.length > 2) {
                    additional = strArr2s[2];
                }
                // Besides an empty label, the literal string "null" also falls back to the default
                // text.
                if (TextUtils.isEmpty(additional) || additional.equals("null")) {
                    adHolder2.moreTextView.setText(R.string.offocoal_link_all);
                } else {
                    adHolder2.moreTextView.setText(additional);
                }
                // Same read-all rule as type 68: always shown for special durations, hidden only
                // when there is no URL otherwise.
                if (!ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                    if (TextUtils.isEmpty(chatMsg.getUrl())) {
                        adHolder2.readAllLayout.setVisibility(View.GONE);
                        adHolder2.dividerView.setVisibility(View.GONE);
                    }
                } else {
                    adHolder2.readAllLayout.setVisibility(View.VISIBLE);
                    adHolder2.dividerView.setVisibility(View.VISIBLE);
                }
                // Special durations show the md5 title and content through SecretMsgHelper and
                // return. Otherwise the browser opens with the first content part as title when
                // the content has at least two parts, "" when it has fewer, and null when the
                // content is null.
                adHolder2.adParentView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if ((TextUtils.isEmpty(chatMsg.getUrl()) || chatMsg.getUrl().equals("http://")) && !ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                            return;
                        }
                        if (ChatFileNameBuilder.isSpecialDuration(chatMsg.getDestroyDuration())) {
                            SecretMsgHelper.getInstance();
                            SecretMsgHelper.showContent(ChatMsgAdapter.this.activity, chatMsg.getDestroyDuration(), title, adContent);
                            return;
                        }
                        String browserTitle;
                        if (chatMsg.getContent() != null) {
                            String[] contentInfos = chatMsg.getContent().split("\\|\\|\\|");
                            browserTitle = "";
                            if (contentInfos != null && contentInfos.length >= 2) {
                                browserTitle = contentInfos[0];
                            }
                        } else {
                            browserTitle = null;
                        }
                        BrowserWebActivity.startWithHeaders(ChatMsgAdapter.this.activity, browserTitle, chatMsg.getUrl(), chatMsg.getWidth().intValue() == 1 ? ImageUtils.getWebHeaders() : null);
                    }
                });
                bindAvatar(adHolder2.avatar, chatMsg);
                break;
            case 85:
                bindCard(chatItemView, chatMsg, isCome);
                break;
            case 86:
                // Type 86 rows use the plain text holder. bindTranslation reports whether a
                // translation is shown.
                final TranslationHolder textHolder = (TranslationHolder) chatItemView.getTag();
                boolean showTranslation = bindTranslation(chatMsg, textHolder, isCome);
                // When a translation is shown, the bubble, text target, long click and touch
                // handling all move to the translation container and tsContent instead of the
                // plain content view.
                textHolder.parentView = showTranslation ? textHolder.translationContainer : textHolder.content;
                bindTextContent(chatMsg, showTranslation ? textHolder.tsContent : textHolder.content, textHolder.parentView, isCome);
                bindNickName(textHolder.nickName, chatMsg);
                bindSendingState(textHolder, chatMsg, isCome);
                bindAvatar(textHolder.avatar, chatMsg);
                // LinkMovementMethod makes links in the content clickable.
                textHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
                ViewUtils.setupBubbleView(textHolder.parentView);
                textHolder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
                    public final boolean onLongClick(View v) {
                        ChatMsgAdapter.this.msgActionHelper.onTextLongClick(chatMsg, StringUtils.containsUrl(chatMsg.getContent()));
                        // The flag records the long click so the touch listener below can consume
                        // the release that ends it.
                        textHolder.parentView.setTag(R.id.TAG_LONG_CLICK, Boolean.valueOf(true));
                        return true;
                    }
                });
                // Consumes the touch-up that ends a long click so no click follows it.
                textHolder.parentView.setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View v, MotionEvent event) {
                        boolean handled;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // On release the flag is read and reset, so only the single
                                // release after a long click is consumed; later taps pass through.
                                if ((Boolean) v.getTag(R.id.TAG_LONG_CLICK)) {
                                    v.setTag(R.id.TAG_LONG_CLICK, Boolean.valueOf(false));
                                    handled = true;
                                    break;
                                }
                                handled = false;
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
                break;
            case 88:
                bindTextBubble(chatItemView, chatMsg, isGroup);
                break;
            case 89:
                bindTextBubble(chatItemView, chatMsg, isGroup);
                break;
            case 10000:
                SystemMsgHolder systemMsgHolder = (SystemMsgHolder) chatItemView.getTag();
                // Only a message with id -34 is rendered as HTML and made clickable; a null id or
                // any other id gives plain text.
                if (chatMsg.getId() == null || chatMsg.getId().longValue() != -34) {
                    systemMsgHolder.systemText.setText(chatMsg.getContent());
                } else {
                    // A click on this system text opens friend verification for the chat's friend.
                    systemMsgHolder.systemText.setText(Html.fromHtml(chatMsg.getContent()));
                    systemMsgHolder.systemText.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View v) {
                            AddFriendVerifyActivity.startVerify(ChatMsgAdapter.this.activity, chatMsg.getChatFriend());
                        }
                    });
                }
                break;
            default:
                break;
        }
        // The shared tail runs only for tags that are BaseHolder instances, which leaves out type
        // 10 rows and views without a tag.
        if (chatItemView != null && chatItemView.getTag() != null && chatItemView.getTag() instanceof BaseHolder) {
            BaseHolder holder = (BaseHolder) chatItemView.getTag();
            bindDateHeader(holder, chatMsg);
            bindStatusIcons(chatMsg, holder, isGroup);
            // Incoming one-to-one messages are handed to the chat's manager in the background.
            if (!isGroup && ChatFileNameBuilder.isIncoming(chatMsg) && chatMsg.getDestroyDuration().intValue() != -100
                    && chatMsg.getServerMsgID().intValue() != 0 && !ContactNameUtil.isGroupLinkContact(this.friend)) {
                // The task runs only for one-to-one incoming messages whose destroy duration is
                // not -100, whose server message id is not 0, and whose friend field is not a
                // group link contact. The message is captured by the anonymous class.
                CustomAsyncTask asyncTask = new CustomAsyncTask() {
                    protected final Object doInBackground(Object[] params) {
                        ChatNotifyManager.forChat(chatMsg.getChatFriend()).handleReceivedMsg(chatMsg);
                        // The return value is not used by the code shown.
                        return false;
                    }
                };
                // The pool executor is used when DeviceUtils.hasHoneycomb() is true, and plain
                // execute() otherwise.
                if (DeviceUtils.hasHoneycomb()) {
                    asyncTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asyncTask.execute();
                }
            }
            // Only outgoing rows get the retry click, which matches createItemView filling resend
            // buttons mainly for outgoing holders.
            if (!isCome) {
                bindRetryClick(holder.resendButton, chatMsg);
            }
        }
    }

    /**
     * Builds a call row. Group chats get a centred system-style row, one-to-one chats get a
     * direction-specific bubble. The icon is attached only for type 88, so type 89 rows show no
     * icon.
     */
    private View createCallView(int type, boolean isCome, boolean isGroup) {
        View childView;
        Drawable icon;
        if (isGroup) {
            childView = this.inflater.inflate(R.layout.chatting_item_sys_call_msg, (ViewGroup) null);
            SystemMsgHolder systemMsgHolder = new SystemMsgHolder();
            systemMsgHolder.systemText = (TextView) childView.findViewById(R.id.tv_content);
            systemMsgHolder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
            if (type == 88) {
                icon = this.activity.getResources().getDrawable(R.drawable.ic_voicechat_group);
                // setCompoundDrawables draws a drawable within its own bounds, so the bounds are
                // set to its minimum size first; without this the icon would not appear.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                systemMsgHolder.systemText.setCompoundDrawables(icon, null, null, null);
            }
            childView.setTag(systemMsgHolder);
        } else {
            // The direction picks both the layout and the icon, but the icon is only attached
            // below when the type is 88.
            if (isCome) {
                childView = this.inflater.inflate(R.layout.chatting_item_call_msg_come, (ViewGroup) null);
                icon = this.activity.getResources().getDrawable(R.drawable.ic_voicechat_come);
            } else {
                childView = this.inflater.inflate(R.layout.chatting_item_call_msg_to, (ViewGroup) null);
                icon = this.activity.getResources().getDrawable(R.drawable.ic_voicechat_to);
            }
            // Only content, avatar and send time are looked up, so the translation and send-state
            // fields of this holder stay null for call rows.
            TranslationHolder translationHolder = new TranslationHolder();
            translationHolder.content = (TextView) childView.findViewById(R.id.tv_content);
            translationHolder.avatar = (AvatarImageView) childView.findViewById(R.id.iv_userHead);
            translationHolder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
            if (type == 88) {
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                translationHolder.content.setCompoundDrawables(icon, null, null, null);
            }
            childView.setTag(translationHolder);
        }
        return childView;
    }

    /**
     * Lint is silenced because every layout here is inflated with a null parent on purpose.
     */
    @SuppressLint({"InflateParams"})
    private View createTextView(boolean isCome, boolean isUrl) {
        View childView;
        // Four cases: outgoing link, outgoing plain, incoming link, incoming plain. Outgoing
        // holders get resend, progress and read views, incoming ones do not.
        if (!isCome) {
            if (isUrl) {
                LinkHolder linkHolder = new LinkHolder();
                childView = this.inflater.inflate(R.layout.chatting_item_text_msg_url_to, (ViewGroup) null);
                linkHolder.linkImageLayout = (RelativeLayout) childView.findViewById(R.id.rl_link_image);
                linkHolder.avatar = (AvatarImageView) childView.findViewById(R.id.iv_userHead);
                linkHolder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
                linkHolder.content = (TextView) childView.findViewById(R.id.tv_content);
                linkHolder.linkIcon = (ChatImageView) childView.findViewById(R.id.iv_icon);
                linkHolder.linkTitle = (TextView) childView.findViewById(R.id.tv_title);
                linkHolder.linkDesc = (TextView) childView.findViewById(R.id.tv_desc);
                linkHolder.groupView = childView.findViewById(R.id.chat_group_view);
                // Link rows hide the plain content view and center-crop the preview icon to fill
                // its frame.
                linkHolder.content.setVisibility(View.GONE);
                linkHolder.linkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                linkHolder.nickName = (OfficeTextView) childView.findViewById(R.id.tv_nickname);
                linkHolder.resendButton = (ImageButton) childView.findViewById(R.id.chat_send_state_fail);
                linkHolder.sendProgress = (ProgressBar) childView.findViewById(R.id.chat_send_state_progress);
                linkHolder.readIcon = (ImageView) childView.findViewById(R.id.chat_send_state_read);
                childView.setTag(linkHolder);
            } else {
                childView = this.inflater.inflate(R.layout.chatting_item_text_msg_to, (ViewGroup) null);
                TranslationHolder holder = new TranslationHolder();
                holder.content = (TextView) childView.findViewById(R.id.tv_content);
                holder.avatar = (AvatarImageView) childView.findViewById(R.id.iv_userHead);
                holder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
                holder.resendButton = (ImageButton) childView.findViewById(R.id.chat_send_state_fail);
                holder.sendProgress = (ProgressBar) childView.findViewById(R.id.chat_send_state_progress);
                holder.readIcon = (ImageView) childView.findViewById(R.id.chat_send_state_read);
                childView.setTag(holder);
            }
        } else if (isUrl) {
            // The incoming link holder has no send-state views, so bindRetryClick is never reached
            // for it because bindView skips it for incoming rows.
            LinkHolder linkHolder = new LinkHolder();
            childView = this.inflater.inflate(R.layout.chatting_item_text_msg_url_come, (ViewGroup) null);
            linkHolder.linkImageLayout = (RelativeLayout) childView.findViewById(R.id.rl_link_image);
            linkHolder.avatar = (AvatarImageView) childView.findViewById(R.id.iv_userHead);
            linkHolder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
            linkHolder.content = (TextView) childView.findViewById(R.id.tv_content);
            linkHolder.linkIcon = (ChatImageView) childView.findViewById(R.id.iv_icon);
            linkHolder.linkTitle = (TextView) childView.findViewById(R.id.tv_title);
            linkHolder.linkDesc = (TextView) childView.findViewById(R.id.tv_desc);
            linkHolder.groupView = childView.findViewById(R.id.chat_group_view);
            linkHolder.content.setVisibility(View.GONE);
            linkHolder.linkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linkHolder.nickName = (OfficeTextView) childView.findViewById(R.id.tv_nickname);
            childView.setTag(linkHolder);
        } else {
            // Only the incoming plain layout has translation views. For outgoing or link text rows
            // the translation fields stay null.
            childView = this.inflater.inflate(R.layout.chatting_item_text_msg_come, (ViewGroup) null);
            TranslationHolder holder = new TranslationHolder();
            holder.content = (TextView) childView.findViewById(R.id.tv_content);
            holder.avatar = (AvatarImageView) childView.findViewById(R.id.iv_userHead);
            holder.sendTime = (TextView) childView.findViewById(R.id.tv_sendTime);
            holder.translationText = (TextView) childView.findViewById(R.id.tv_translation);
            holder.translationLiner = (TextView) childView.findViewById(R.id.v_ll_content_liner);
            holder.tsContent = (TextView) childView.findViewById(R.id.tv_ts_content);
            holder.translatingIcon = (ImageView) childView.findViewById(R.id.iv_translating);
            holder.translationContainer = childView.findViewById(R.id.ll_content);
            holder.nickName = (OfficeTextView) childView.findViewById(R.id.tv_nickname);
            childView.setTag(holder);
        }
        return childView;
    }

    /**
     * Handles a tap on a location row. It tries to open a map app, falls back to the message
     * listener, then marks the message with status 5 in memory and in storage and hides the row's
     * mask and unread icon.
     */
    private final class LocationClickListener implements View.OnClickListener {
        private final ChatMsg msg;
        private final BubbleImageHolder holder;

        public LocationClickListener(BubbleImageHolder holder2, ChatMsg chatMsg) {
            this.msg = chatMsg;
            this.holder = holder2;
        }

        /**
         * Any exception in the handler is caught and logged, so a failed tap changes nothing else.
         */
        public final void onClick(View v) {
            try {
                String content = this.msg.getFilePath();
                String desc = this.msg.getContent();
                boolean shown = false;
                try {
                    // The file path field holds a JSON object with numeric latitude and longitude.
                    // Malformed JSON, a missing key or an openMap failure all leave shown false.
                    JSONObject obj = new JSONObject(content);
                    shown = IntentUtils.openMap(ChatMsgAdapter.this.activity, obj.getDouble("latitude"), obj.getDouble("longitude"), desc);
                } catch (Exception e) {
                }
                // When no map was opened and a listener is set, the message is handed to the
                // listener instead.
                if (!shown && ChatMsgAdapter.this.groupNameListener != null) {
                    ChatMsgAdapter.this.groupNameListener.onMsgClick(this.msg);
                }
                String file = this.msg.getUrl();
                // Status 5 is set on the in-memory message first so this row reflects it at once,
                // and is then written through updateMsgStatus below.
                this.msg.setStatus(5);
                if (this.holder.locationMask != null) {
                    this.holder.locationMask.setVisibility(View.GONE);
                }
                if (this.holder.unreadIcon != null) {
                    this.holder.unreadIcon.setVisibility(View.GONE);
                }
                // The bubble shows the image at the message's URL after the mask is removed.
                this.holder.bubbleImage.showImage(file, false);
                // The status change is stored by chat friend and client message id, so it persists
                // beyond this view.
                ChatMsgAdapter.this.getChatMsgManager().updateMsgStatus(this.msg.getChatFriend(), this.msg.getClientMsgID(), 5);
            } catch (Exception e2) {
                // Only the exception message is logged; the failure is not shown to the user.
                Logger.error(e2.getMessage());
            }
        }
    }
}
