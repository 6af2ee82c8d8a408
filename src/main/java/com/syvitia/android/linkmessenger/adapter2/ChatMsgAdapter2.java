/*
 * Builds and fills the row views of a chat message list, one layout per message type and per
 * direction. createMsgView inflates a layout for the message type, looks up its child views into a
 * holder object, and stores that holder in the view's tag. bindMsgView later reads the tag back,
 * casts it to the holder class that belongs to the same type, and fills in content, listeners,
 * avatar, date and send state. A view must therefore be bound only with a message of the type and
 * direction it was created for, or the cast fails. The inflater, activity, account info and
 * per-adapter caches come from the base class and are set up by the constructors. Location taps go
 * through the inner LocationClickListener, which opens a map or passes the message to the
 * listener, then marks the message with status 5.
 */
package com.syvitia.android.linkmessenger.adapter2;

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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import com.syvitia.android.linkmessenger.ui.chat.messages.ChatNavigator;
import com.syvitia.android.linkmessenger.ui.chat.messages.ChatReceiptManager;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.CircularProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.ViewUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Creates and binds the item views of the chat message list.
 */
public final class ChatMsgAdapter2 extends BaseChatAdapter {
    /**
     * Read only in bindMsgView, where ContactNameUtil.isGroupLinkContact(friend) decides whether
     * read receipts are queued for outgoing messages. Neither constructor sets it, so it stays
     * null until a caller assigns it.
     */
    public Friend friend;

    /**
     * Both constructors create empty caches for this adapter instance and call initSizes last.
     * Only this one stores iSex and keeps the name argument in avatarUrl; the one-argument
     * constructor leaves both at their defaults.
     */
    public ChatMsgAdapter2(Activity activity, int iSex, String name) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.iSex = iSex;
        this.avatarUrl = name;
        // The account info is read once, at construction. bindMsgView compares its user name with
        // group member names on every bind, so this instance keeps using the account that was
        // current when it was built.
        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        spannableCache = new HashMap<>();
        groupMemberCache = new HashMap<>();
        timeShowMap = new HashMap<>();
        initSizes();
    }

    /**
     * Same setup as the three-argument constructor, minus iSex and avatarUrl.
     */
    public ChatMsgAdapter2(Activity activity) {
       this.inflater = LayoutInflater.from(activity);
       this.activity = activity;
       this.accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
       this.spannableCache = new HashMap<>();
       this.groupMemberCache = new HashMap<>();
       this.timeShowMap = new HashMap<>();
       initSizes();
    }

    /**
     * Returns null when msg is null and for any type the switch does not list, so callers must
     * handle a null view. Every listed type except 10 stores a holder in the view's tag, and
     * bindMsgView depends on that tag for its casts. The views are inflated with a null parent, so
     * the list supplies the layout parameters when it attaches them.
     */
    public final View createMsgView(ChatMsg msg, boolean isIncoming) {
        View view = null;
        if (msg != null) {
            switch (msg.getMsgType()) {
                case 1: // text
                case 86:
                    // Types 1 and 86 share one builder. A content string that StringUtils.isUrl
                    // accepts gets the link-preview layout with a LinkMsgHolder; any other content
                    // gets the plain text layout with a TextHolder.
                    view = createTextView(isIncoming, StringUtils.isUrl(msg.getContent()));
                    break;
                case 2: // voice
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_voice_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_voice_msg_to, null);
                    }
                    // contentView points at the same RelativeLayout as voiceBubble, so helper code
                    // that works through contentView acts on the voice bubble.
                    VoiceHolder vHolder = new VoiceHolder();
                    vHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    vHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    vHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                    vHolder.voiceIcon = (ImageView) view.findViewById(R.id.iv_show_sound);
                    vHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                    vHolder.voiceLengthText = (TextView) view.findViewById(R.id.tv_show_sound_length_value);
                    vHolder.voiceBubble = (RelativeLayout) view.findViewById(R.id.parent_view);
                    vHolder.contentView = vHolder.voiceBubble;
                    // Only incoming voice rows look up the unread marker and the nickname, and
                    // only outgoing ones look up the read icon. Holder fields not looked up for a
                    // direction keep their default value.
                    if (isIncoming) {
                        vHolder.sendStatusView = (ImageView) view.findViewById(R.id.chat_unread_state);
                        vHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    } else {
                        vHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                    }
                    view.setTag(vHolder);
                    break;
                case 3: // image
                case 4:
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_image_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_image_msg_to, null);
                    }
                    ImageHolder imageHolder = new ImageHolder();
                    imageHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    imageHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    imageHolder.bubbleImage = (BubbleImageView) view.findViewById(R.id.iv_image);
                    imageHolder.contentView = view.findViewById(R.id.parent_view);
                    // Outgoing image rows get the resend button, progress bar and read icon;
                    // incoming ones get only the nickname. sendStatusView is not looked up for
                    // images in either direction, yet bindMsgView passes it to bindImageVisibility
                    // as it stands.
                    if (!isIncoming) {
                        imageHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                        imageHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                        imageHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                    } else {
                        imageHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    }
                    view.setTag(imageHolder);
                    break;
                case 5: // video
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_video_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_video_msg_to, null);
                    }
                    VideoHolder videoHolder = new VideoHolder();
                    videoHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    videoHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    // Video rows keep their progress indicator in progressBar, a
                    // CircularProgressBar, not in sendingBar as the other types do. actionButton
                    // is the view with ID chat_send_state_delete, which bindFileActionButton later
                    // configures.
                    videoHolder.progressBar = (CircularProgressBar) view.findViewById(R.id.chat_send_state_progress);
                    videoHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                    videoHolder.fileBubble = (BubbleImageView) view.findViewById(R.id.chatting_item_video_image);
                    videoHolder.iconView = (ImageView) view.findViewById(R.id.chatting_item_video_play);
                    videoHolder.sizeText = (TextView) view.findViewById(R.id.chat_video_filesize);
                    videoHolder.infoText = (TextView) view.findViewById(R.id.chat_video_timesize);
                    videoHolder.contentView = view.findViewById(R.id.parent_view);
                    videoHolder.actionButton = (ImageButton) view.findViewById(R.id.chat_send_state_delete);
                    if (isIncoming) {
                        videoHolder.sendStatusView = (ImageView) view.findViewById(R.id.chat_unread_state);
                        videoHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    } else {
                        videoHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                    }
                    view.setTag(videoHolder);
                    break;
                case 10000: // system
                    // System rows hold only the text view. There is no date, avatar or send state
                    // here.
                    view = inflater.inflate(R.layout.chatting_item_system_msg, null);
                    SystemMsgHolder holder = new SystemMsgHolder();
                    holder.tipText = (TextView) view.findViewById(R.id.tv_content);
                    view.setTag(holder);
                    break;
                case 84: // system ad, text only
                    // Types 84 and 68 share SystemAdViewHolder but use different layouts and child
                    // IDs. Type 84 looks up the avatar and not the title or image; type 68 does
                    // the opposite. The binding code for each type touches only the fields its own
                    // layout filled.
                    view = inflater.inflate(R.layout.chatting_item_system_ad_text_msg, null);
                    SystemAdViewHolder systemAdViewHolder = new SystemAdViewHolder();
                    systemAdViewHolder.adParentView = view.findViewById(R.id.parent_view);
                    systemAdViewHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    systemAdViewHolder.descView = (TextView) view.findViewById(R.id.tv_content);
                    systemAdViewHolder.readAllView = (RelativeLayout) view.findViewById(R.id.chatting_itme_system_spread_readall);
                    systemAdViewHolder.dividerView = view.findViewById(R.id.chatting_itme_system_spread_devider);
                    systemAdViewHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    systemAdViewHolder.moreTextView = (TextView) view.findViewById(R.id.chatting_itme_system_spread_moretxt);
                    view.setTag(systemAdViewHolder);
                    break;
                case 68: // system ad with image
                    view = inflater.inflate(R.layout.chatting_item_system_ad_msg, null);
                    SystemAdViewHolder sysAdViewHolder = new SystemAdViewHolder();
                    sysAdViewHolder.adParentView = view.findViewById(R.id.chat_item_system_parent);
                    sysAdViewHolder.dateText = (TextView) view.findViewById(R.id.chatting_itme_system_send_time);
                    sysAdViewHolder.titleView = (TextView) view.findViewById(R.id.chatting_itme_system_spread_title);
                    sysAdViewHolder.descView = (TextView) view.findViewById(R.id.chatting_itme_system_spread_description);
                    sysAdViewHolder.imageView = (ImageView) view.findViewById(R.id.chatting_itme_system_spread_image);
                    sysAdViewHolder.readAllView = (RelativeLayout) view.findViewById(R.id.chatting_itme_system_spread_readall);
                    sysAdViewHolder.dividerView = view.findViewById(R.id.chatting_itme_system_spread_devider);
                    sysAdViewHolder.moreTextView = (TextView) view.findViewById(R.id.chatting_itme_system_spread_moretxt);
                    view.setTag(sysAdViewHolder);
                    break;
                case 6: // emoji
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_emoji_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_emoji_msg_to, null);
                    }
                    StickerHolder emojiHolder = new StickerHolder();
                    emojiHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    emojiHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    emojiHolder.stickerImage = (GifImageView) view.findViewById(R.id.gif_emoji);
                    emojiHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                    emojiHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                    emojiHolder.contentView = view.findViewById(R.id.parent_view);
                    if (!isIncoming) {
                        emojiHolder.readIcon = (ImageView)view.findViewById(R.id.chat_send_state_read);
                    } else {
                        emojiHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    }
                    view.setTag(emojiHolder);
                    break;
                case 85: // friend card
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_friend_card_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_friend_card_msg_to, null);
                    }
                    CardHolder cardHolder = new CardHolder();
                    cardHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    cardHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                    cardHolder.cardAvatar = (AvatarImageView) view.findViewById(R.id.friend_avatar);
                    cardHolder.contentView = view.findViewById(R.id.parent_view);
                    cardHolder.cardNameView = (OfficeTextView) view.findViewById(R.id.friend_name);
                    cardHolder.cardTipText = (TextView) view.findViewById(R.id.friend_purpose_charm);
                    cardHolder.sexAgeView = (SexAgeView) view.findViewById(R.id.friend_age);
                    cardHolder.cardIcon1 = (ImageView) view.findViewById(R.id.friend_purpose_frienship);
                    cardHolder.cardIcon2 = (ImageView) view.findViewById(R.id.friend_purpose_relationship);
                    cardHolder.cardIcon3 = (ImageView) view.findViewById(R.id.friend_purpose_dating);
                    if (!isIncoming) {
                       cardHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                       cardHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                       cardHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                    } else {
                        cardHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    }
                    view.setTag(cardHolder);
                    break;
                case 48: // location
                    if (isIncoming) {
                        view = inflater.inflate(R.layout.chatting_item_location_msg_come, null);
                    } else {
                        view = inflater.inflate(R.layout.chatting_item_location_msg_to, null);
                    }
                    LocationHolder locationHolder = new LocationHolder();
                    locationHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                    locationHolder.titleText = (TextView) view.findViewById(R.id.tv_location_desc);
                    locationHolder.bubbleImage = (BubbleImageView) view.findViewById(R.id.iv_location_map);
                    locationHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                    locationHolder.contentView = view.findViewById(R.id.parent_view);
                    if (!isIncoming) {
                        locationHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                        locationHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                        locationHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                    } else {
                        locationHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                    }
                    view.setTag(locationHolder);
                    break;
                case 10: // new message dividing line
                    // The divider row gets no holder, so its tag stays null. bindMsgView has no
                    // case 10, and its closing holder block skips the row.
                    view = inflater.inflate(R.layout.chatting_item_newmsg_dividing_line, null);
                    break;
                case 88: // call
                    // prepareCall runs each time a call row is inflated, not on each bind. A
                    // recycled call view that is bound again does not call it again.
                    ImCoreProvider.getInstance().prepareCall();
                    // The chat friend's ID decides the layout. Group chats get the centred
                    // system-style row with a SystemMsgHolder; one-to-one chats get a bubble row
                    // with a TextHolder. bindMsgView makes the same check again when it binds.
                    view = createCallView(88, isIncoming, ChatGroupUtils.isGroupId(msg.getChatFriend()));
                    break;
                case 89: // call
                    ImCoreProvider.getInstance().prepareCall();
                    view = createCallView(89, isIncoming, ChatGroupUtils.isGroupId(msg.getChatFriend()));
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Each case casts view.getTag() to the holder class that createMsgView stored for that type.
     * After the switch, any BaseMsgHolder row gets the date label, status icons, possibly a read
     * receipt, and the resend click.
     */
    public final void bindMsgView(View view, final ChatMsg msg, boolean isIncoming) {
        // The local isOutgoing is passed to the bind helpers. The receipt check further down calls
        // ChatMsgUtils.isOutgoing again rather than using this local value.
        boolean isOutgoing = ChatMsgUtils.isOutgoing(msg);
        if (isIncoming) {
            // For incoming rows the value is replaced by a name comparison. If the account user
            // name is "a" and the member name is "b", isOutgoing becomes true; if both are "a", it
            // becomes false. A null member name also yields true, because equals(null) returns
            // false.
            isOutgoing = !accountInfo.getUserName().equals(msg.getGroupMemberName());
        }
        switch (msg.getMsgType()) {
            case 1: // text
                bindMsg(view, msg, isOutgoing);
                break;
            case 2: // voice
                bindVoiceMsg(view, msg, isOutgoing);
                break;
            case 3: // image
            case 4:
                final ImageHolder imageHolder = (ImageHolder) view.getTag();
                ViewGroup.LayoutParams layoutParams = imageHolder.bubbleImage.getLayoutParams();
                // scaleImageSize returns {width, height}: index 0 goes to the width and index 1 to
                // the height. The bubble gets its final size before any image loads, so the row's
                // height does not change when the bitmap arrives.
                int[] size = ChatUtils.scaleImageSize(msg.getWidth(), msg.getHeight());
                layoutParams.height = size[1];
                layoutParams.width = size[0];
                imageHolder.bubbleImage.setLayoutParams(layoutParams);
                String displayUrl = ChatMsgUtils.getDisplayUrl(msg);
                // First pass: the display URL with both flags false and the loading drawable as
                // placeholder. Only if neither of the two early breaks below fires is it followed
                // by a second showImage call with both flags true.
                imageHolder.bubbleImage.showImage(msg, displayUrl, false, false, imageHolder.bubbleImage.getOptions(false, displayUrl), R.drawable.chat_img_loading);
                bindImageVisibility(imageHolder.sendStatusView, msg, isOutgoing);
                bindMemberName(imageHolder.nameText, msg);
                imageHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isSdCardAvailable()) {
                            Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (nameChangeListener != null) {
                            ImCoreProvider.getInstance().stopPlayback();
                            // Stops playback and cancels the download of this message before
                            // passing the click to the listener. Nothing happens without a
                            // listener or when external storage is unavailable.
                            ChatImgModule.removeImage(msg.getClientMsgID());
                            nameChangeListener.onMsgChanged(msg);
                        }
                    }
                });

                // The long press opens the delete menu for this message.
                imageHolder.contentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemActionHandler.showDeleteMenu(msg);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                // The bubble's own touch listener is attached to the whole container, so touches
                // anywhere on the bubble reach it.
                imageHolder.contentView.setOnTouchListener(imageHolder.bubbleImage.getTouchListener());
                bindAvatar(imageHolder.avatar, msg);
                if (msg.getFilePath() != null && !msg.getFilePath().startsWith("http://")
                        && FileUtils.fileExists(msg.getFilePath())) {
                    // 获取本地图片
                    break;
                }

                // When the config manager asks for a data-usage prompt, the large image is not
                // loaded and the row keeps the display image from the first pass.
                if (ConfigManager.getInstance().shouldPromptFlow()) {
                    break;
                }

                // Outgoing messages load their own stored URL; incoming ones resolve the media URL
                // through getMediaUrl with false.
                String imgUrl = msg.getUrl();
                if (!ChatMsgUtils.isOutgoing(msg)) {
                    imgUrl = ChatMsgUtils.getMediaUrl(msg, false);
                }

                AppLogger.logDebug("NChatMsgAdapterMng", "显示大图 - " + imgUrl);
                imageHolder.bubbleImage.showImage(msg, imgUrl, true, true, imageHolder.bubbleImage.getOptions(true, imgUrl), R.drawable.chat_img_loading);
                break;
            case 5: // video
                final VideoHolder videoHolder = (VideoHolder) view.getTag();
                // isOutgoing is reassigned above, so it is not effectively final and the anonymous
                // listener cannot capture it. This final copy carries the value into the click
                // handler.
                final boolean videoOutgoing = isOutgoing;
                // The duration is followed by an apostrophe, so a length of 15 shows as "15'".
                videoHolder.infoText.setText(msg.getLength() + "'");
                bindMemberName(videoHolder.nameText, msg);
                bindFileStatus(videoHolder, msg);
                bindImageVisibility(videoHolder.sendStatusView, msg, isOutgoing);
                if (msg.getContent() != null && msg.getContent().startsWith("http://")) {
                    ImageLoader.getInstance().displayImage(msg.getContent(), videoHolder.fileBubble, ImageOptions.getInstance().getChatLoadingOptions(true));
                } else if (!FileUtils.fileExists(msg.getContent())) {
                    String vurl = ChatMsgUtils.getMediaUrl(msg, true);
                    if (vurl != null) {
                        ImageLoader.getInstance().displayImage(vurl, videoHolder.fileBubble, ImageOptions.getInstance().getOptionsWithPlaceholder(true, R.drawable.ic_btn_regist_clic_dis));
                    }
                } else {
                    ImageCache.getInstance().showVideoCover(videoHolder.fileBubble, msg.getContent(), isOutgoing, false);
                }
                // Tapping the video calls bindImageStatus with the captured direction and the
                // holder's sendStatusView, which stays null for outgoing rows.
                videoHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindImageStatus(msg, videoHolder.sendStatusView, videoOutgoing);
                    }
                });
                // Unlike the image case, the long press here opens the general item menu and
                // passes the status view along with the message.
                videoHolder.contentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemActionHandler.showMenuForView(msg, videoHolder.sendStatusView);
                        return true;
                    }
                });
                videoHolder.contentView.setOnTouchListener(videoHolder.fileBubble.getTouchListener());
                bindAvatar(videoHolder.avatar, msg);
                bindFileActionButton(msg, videoHolder.actionButton, isOutgoing);
                break;
            case 6: // emoji
                bindStickerMsg(view, msg, isOutgoing);
                break;
            case 85: // friend card
                bindCardMsg(view, msg,isOutgoing);
                break;
            case 86: // text
                // The holder's contentView is reassigned on every bind, because recycled holders
                // keep the value from the previous message. It becomes the translation box when a
                // translation is shown and the plain text view otherwise. The listeners below
                // attach to whichever of the two is chosen. translationBox and originalText are
                // looked up only for the incoming plain text layout.
                final TextHolder textHolder = (TextHolder) view.getTag();
                // The return value picks where the message text goes: into originalText inside the
                // translation box, or directly into contentText.
                boolean showTranslation = bindTranslation(msg, textHolder, isOutgoing);
                textHolder.contentView = showTranslation ? textHolder.translationBox : textHolder.contentText;
                bindTextContent(msg, showTranslation ? textHolder.originalText : textHolder.contentText, textHolder.contentView, isOutgoing);
                bindMemberName(textHolder.nameText, msg);
                bindSendingState(textHolder, msg, isOutgoing);
                bindAvatar(textHolder.avatar, msg);
                // LinkMovementMethod makes the link spans in the text react to taps.
                textHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                // prepareLongClick runs before the listeners are set. The touch listener below
                // unboxes the TAG_LONG_CLICK tag, so a Boolean must be stored under that key by
                // the first ACTION_UP.
                ViewUtils.prepareLongClick(textHolder.contentView);
                // The long press opens the translate menu and sets the flag to true. The ACTION_UP
                // that follows sees the flag, resets it to false and returns true, so the release
                // is consumed. A normal tap finds false and returns false, which leaves link
                // handling to the text view.
                textHolder.contentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemActionHandler.showTranslateMenu(msg, StringUtils.isUrl(msg.getContent()));
                        textHolder.contentView.setTag(R.id.TAG_LONG_CLICK, Boolean.valueOf(true));
                        return true;
                    }
                });
                textHolder.contentView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                // consume the release that ends a long click
                                if ((Boolean) v.getTag(R.id.TAG_LONG_CLICK)) {
                                    v.setTag(R.id.TAG_LONG_CLICK, Boolean.valueOf(false));
                                    return true;
                                }
                                return false;
                            default:
                                return false;
                        }
                    }
                });
                break;
            case 88: // call
                // Call rows are bound as text, with the same group check that createMsgView used.
                // The holder class therefore matches: SystemMsgHolder for groups and TextHolder
                // otherwise.
                bindTextMsg(view, msg, ChatGroupUtils.isGroupId(msg.getChatFriend()));
                break;
            case 89: // call
                bindTextMsg(view, msg, ChatGroupUtils.isGroupId(msg.getChatFriend()));
                break;
            case 10000: // system
                final SystemMsgHolder systemHolder = (SystemMsgHolder) view.getTag();
                // Only for the ID -34 is the content parsed as HTML and the text made clickable,
                // opening friend verification for the chat friend. Every other system message is
                // set as plain text.
                if (msg.getId() != null && msg.getId() == -34) {
                    systemHolder.tipText.setText(Html.fromHtml(msg.getContent()));
                    systemHolder.tipText.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            AddFriendVerifyActivity
                                    .startVerify(activity, msg.getChatFriend());
                        }
                    });
                } else {
                    systemHolder.tipText.setText(msg.getContent());
                }
                break;
            case 84: // system ad, text only
                final SystemAdViewHolder systemAdViewTextHolder = (SystemAdViewHolder) view.getTag();
                // The link-detected text is cached by client message ID. On the first bind the raw
                // text is set, ChatUtils.addLinks builds the spans from the view, and the result
                // is stored. Later binds reuse the cached spannable and skip link detection.
                // Entries stay for the life of the adapter, one per text ad message. The two
                // addLinks calls differ only in the direction flag.
                Spannable spannable = spannableCache.get(msg.getClientMsgID());
                if (spannable == null) {
                    systemAdViewTextHolder.descView.setText(msg.getContent());
                    if (ChatMsgUtils.isOutgoing(msg)) {
                        spannable = ChatUtils.addLinks(activity, systemAdViewTextHolder.descView, null, true, 0);
                    } else {
                        spannable = ChatUtils.addLinks(activity, systemAdViewTextHolder.descView, null, false, 0);
                    }
                    spannableCache.put(msg.getClientMsgID(), spannable);
                } else {
                    systemAdViewTextHolder.descView.setText(spannable);
                }
                // The md5 field carries up to three "|||"-separated parts: redirect URL, redirect
                // title and the more-link text. The pipes are escaped because the split uses a
                // regular expression. For example, "u|||T|||More" gives u, T and More, while "u"
                // alone leaves the title and text null.
                final String[] textparams = TextUtils.isEmpty(msg.getMd5()) ? null : msg.getMd5().split("\\|\\|\\|");
                final String redirectUrl = (textparams != null && textparams.length > 0) ? textparams[0] : null;
                final String redirectUrlTitle = (textparams != null && textparams.length > 1) ? textparams[1] : null;
                final String systemAdtext = (textparams != null && textparams.length > 2) ? textparams[2] : null;
                // An empty part and the literal string "null" both fall back to the default link
                // text.
                if (!TextUtils.isEmpty(systemAdtext) && !systemAdtext.equals("null")) {
                    systemAdViewTextHolder.moreTextView.setText(systemAdtext);
                } else {
                    systemAdViewTextHolder.moreTextView.setText(R.string.offocoal_link_all);
                }
                // For a system-type destroy duration, the read-all row and divider are always
                // shown. Otherwise they are hidden only when the URL is empty; with a non-empty
                // URL their visibility is left as the recycled view had it.
                if (!ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration())) {
                    if (TextUtils.isEmpty(msg.getUrl())) {
                        systemAdViewTextHolder.readAllView.setVisibility(View.GONE);
                        systemAdViewTextHolder.dividerView.setVisibility(View.GONE);
                    }
                } else {
                    systemAdViewTextHolder.readAllView.setVisibility(View.VISIBLE);
                    systemAdViewTextHolder.dividerView.setVisibility(View.VISIBLE);
                }
                systemAdViewTextHolder.adParentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(msg.getUrl())
                                || msg.getUrl().equals("http://")) {
                            if (!ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration())) {
                                return;
                            }
                        }

                        if (ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration())) {
                            ChatNavigator.getInstance().navigate(activity, msg.getDestroyDuration(), redirectUrl , redirectUrlTitle);
                        } else {
                            String title = null;
                            if (msg.getContent() != null) {
                                title = "";
                                final String[] params = msg.getContent().split("\\|\\|\\|");
                                if (params != null && params.length >= 2) {
                                    title = params[0];
                                }
                            }
                            HashMap map = null;
                            if (msg.getWidth() == 1) {
                                map = ChatUtils.buildUserInfoMap();
                            }
                            BrowserWebActivity.startWithParameters(activity, title, msg.getUrl(), map);
                        }
                    }
                });
                bindAvatar(systemAdViewTextHolder.avatar, msg);
                break;
            case 68: // system ad with image
                final SystemAdViewHolder systemAdViewHolder = (SystemAdViewHolder) view.getTag();
                // Content has the form "title|||description". With "Sale|||Half price", the title
                // shows "Sale" and the description "Half price". With "Sale" alone, there are
                // fewer than two parts, so the title text is not set, keeping whatever the view
                // held, and the description is hidden.
                String content = "";
                String[] contentParams = null;
                if (msg.getContent() != null) {
                    contentParams = msg.getContent().split("\\|\\|\\|");
                }
                if (contentParams != null && contentParams.length >= 2) {
                    systemAdViewHolder.titleView.setText(EllipsizeUtils.buildEmoticonSpannable(activity, contentParams[0]));
                    content = contentParams[1];
                }
                // This final copy lets the click listener below read the split parts when it picks
                // the browser title.
                final String[] params = contentParams;

                if (!TextUtils.isEmpty(content)) {
                    systemAdViewHolder.descView.setVisibility(View.VISIBLE);
                    Spannable spannableDescText = EllipsizeUtils.buildEmoticonSpannable(activity, content);
                    systemAdViewHolder.descView.setText(spannableDescText);
                } else {
                        systemAdViewHolder.descView.setVisibility(View.GONE);
                }

                if (!ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration())) {
                    if (TextUtils.isEmpty(msg.getUrl())) {
                        systemAdViewHolder.readAllView.setVisibility(View.GONE);
                        systemAdViewHolder.dividerView.setVisibility(View.GONE);
                    }
                } else {
                    systemAdViewHolder.readAllView.setVisibility(View.VISIBLE);
                    systemAdViewHolder.dividerView.setVisibility(View.VISIBLE);
                }

                // The image width is the screen width minus 40dp, and the height keeps a 604:482
                // ratio. On a 1080px screen at density 3, 40dp is 120px, which gives a width of
                // 960 and a height of 960 / 604 * 482, about 766.09, truncated to 766.
                int systemAdImageWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(40f);
                ViewGroup.LayoutParams systemAdViewLayoutParams = systemAdViewHolder.imageView.getLayoutParams();
                systemAdViewLayoutParams.width = systemAdImageWidth;
                systemAdViewLayoutParams.height = (int) (systemAdImageWidth / 604.0 * 482.0);
                systemAdViewHolder.imageView.setLayoutParams(systemAdViewLayoutParams);
                systemAdViewHolder.imageView.setTag(msg.getFilePath());
                systemAdViewHolder.imageView.setVisibility(View.VISIBLE);
                // While loading, the bitmap is cleared and a loading background is shown. On
                // completion the background becomes transparent and the view may be resized to the
                // real image ratio. Failure and cancellation leave the 604:482 placeholder size in
                // place.
                ImageLoader.getInstance().displayImage(msg.getFilePath(), systemAdViewHolder.imageView, ImageOptions.getInstance().getExactlyOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                        // This is integer division, so the result is 0 whenever the height is less
                        // than the width. A 400-high by 800-wide bitmap returns here and keeps the
                        // 604:482 box. A bitmap at least as tall as it is wide goes on to be
                        // resized.
                        if (loadedImage.getHeight() / loadedImage.getWidth() == 0) {
                            return;
                        }
                        int width = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(40f);
                        // The multiplication comes before the division to keep precision in
                        // integer math. A bitmap 900 high and 600 wide at a width of 960 gives 900
                        // * 960 / 600 = 1440.
                        int imageHeight = loadedImage.getHeight() * width / loadedImage.getWidth();

                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.width = width;
                        lp.height = imageHeight;
                        view.setLayoutParams(lp);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(null);
                        view.setBackgroundResource(R.drawable.image_loading);
                    }
                });

                systemAdViewHolder.adParentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(msg.getUrl()) || msg.getUrl().equals("http://"))
                        {
                            if (!ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration()))
                                return;
                        }

                        // The statistics event is recorded only when the cached contact for this
                        // chat is a group link contact. A missing contact records nothing.
                        Friend contact = ImCoreProvider.getInstance().getContactModule().getCachedFriend(msg.getChatFriend());
                        if (contact != null && ContactNameUtil.isGroupLinkContact(contact)) {
                            StatisticsAgent.getInstance().onEvent("01050201");
                        }

                        // A destroy duration of 0 opens the browser with an empty title, and only
                        // for a usable URL. A system-type duration splits md5 at tap time and goes
                        // to ChatNavigator. Any other value opens the browser with the title from
                        // the content parts and, for width 1, the user-info map.
                        if (msg.getDestroyDuration() == 0) {
                            if (!TextUtils.isEmpty(msg.getUrl()) && !msg.getUrl().equals("http://")) {
                                BrowserWebActivity.start(activity, "", msg.getUrl());
                            }
                        } else if (ChatMsgUtils.isSystemMsgType(msg.getDestroyDuration())) {
                            String[] md5Params = msg.getMd5().split("\\|\\|\\|");
                            String redirectUrl = (md5Params != null && md5Params.length > 0) ? md5Params[0] : null;
                            String redirectUrlTitle = (md5Params != null && md5Params.length > 1) ? md5Params[1] : null;
                            ChatNavigator.getInstance().navigate(activity, msg.getDestroyDuration(), redirectUrl , redirectUrlTitle);
                        } else {
                            HashMap map = null;
                            if(msg.getWidth() == 1) {
                                map = ChatUtils.buildUserInfoMap();
                            }
                            String title = "";
                            if (params!= null && params.length >= 2) {
                                title = params[0];
                            }
                            BrowserWebActivity.startWithParameters(activity, title, msg.getUrl(), map);
                        }
                    }
                });

                // The more-link text is the third md5 part when there are at least three parts and
                // that part is non-empty. In every other case the default link string is used.
                String[] sysMoreTextTxt = TextUtils.isEmpty(msg.getMd5()) ? null : msg.getMd5().split("\\|\\|\\|");
                if (!TextUtils.isEmpty(msg.getMd5()) && sysMoreTextTxt != null && sysMoreTextTxt.length >=3) {
                    if (TextUtils.isEmpty(sysMoreTextTxt[2])) {
                        systemAdViewHolder.moreTextView.setText(R.string.offocoal_link_all);
                    } else {
                        systemAdViewHolder.moreTextView.setText(sysMoreTextTxt[2]);
                    }
                }else {
                    systemAdViewHolder.moreTextView.setText(R.string.offocoal_link_all);
                }
                break;
            case 48: // location
                // The description is set, then the image and secret-state helpers run, and only
                // then is the container sized. This order lets the container read the width those
                // helpers left on the map image.
                final LocationHolder locationHolder = (LocationHolder) view.getTag();
                // This is the same view as locationHolder.titleText, with ID tv_location_desc.
                TextView descTextView = (TextView) view.findViewById(R.id.tv_location_desc);
                descTextView.setText(msg.getContent());
                bindMemberName(locationHolder.nameText, msg);
                bindImageMsg(locationHolder, msg, isOutgoing);
                bindSecretImage(locationHolder, msg, isOutgoing);
                bindSendingState(locationHolder, msg, isOutgoing);
                View parentView = locationHolder.contentView;
                BubbleImageView bigImageView = locationHolder.bubbleImage;
                // The container takes the map image's width, so the tap and long-press area
                // matches the visible map.
                parentView.getLayoutParams().width = bigImageView.getLayoutParams().width;
                parentView.setLayoutParams(parentView.getLayoutParams());
                // A new click listener is created on every bind and captures this holder and
                // message.
                parentView.setOnClickListener(new LocationClickListener(locationHolder, msg));
                parentView.setOnLongClickListener(new ItemLongClickListener(msg, isOutgoing));
                // The location holder is built without an avatar field, so the avatar view is
                // looked up by ID on each bind.
                AvatarImageView avatarView = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                bindAvatar(avatarView, msg);
                break;
            default:
                break;
        }

        // This block runs for every row whose tag is a BaseMsgHolder, after the type-specific
        // binding. A divider row, with its null tag, is excluded.
        if (view.getTag() != null && view.getTag() instanceof BaseMsgHolder) {
            final BaseMsgHolder baseMsgHolder =  (BaseMsgHolder)view.getTag();
            bindDateLabel(baseMsgHolder, msg);
            bindStatusIcons(msg, baseMsgHolder, isIncoming);
            if (!isIncoming) {
                // A receipt is queued only for rows bound as not incoming, and only when
                // ChatMsgUtils reports the message as outgoing, its destroy duration is not -100,
                // it has a non-zero server ID, and the adapter's friend is not a group link
                // contact. The task runs on every bind that meets these conditions.
                if (ChatMsgUtils.isOutgoing(msg)
                        && msg.getDestroyDuration() != -100
                        && msg.getServerMsgID() != 0
                        && !ContactNameUtil.isGroupLinkContact(friend)) {
                    CustomAsyncTask task = new CustomAsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            ChatReceiptManager.getInstance(msg.getChatFriend()).queueReceipt(msg);
                            return false;
                        }
                    };
                    // On Wi-Fi the task runs on THREAD_POOL_EXECUTOR; otherwise it goes through
                    // execute(). The choice of executor is the only difference between the two
                    // paths.
                    if (NetworkUtils.isWifi()) {
                        task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            }

            // The resend click is bound only when the local isOutgoing is false. For layouts that
            // never looked up a resend button, the field passed here is the holder's default
            // value.
            if (!isOutgoing) {
                bindMsgClick(baseMsgHolder.resendButton, msg);
            }
        }
    }

    /**
     * For group chats the system-style layout is used and the group voice icon is added only for
     * type 88. One-to-one chats get a come or to layout, and the direction's drawable is loaded
     * for both types but attached only for 88, so type 89 rows get no icon here. setBounds is
     * required because setCompoundDrawables draws using the drawable's current bounds, and without
     * it the icon would have no size.
     */
    private View createCallView(int typeId, boolean isIncoming, boolean isGroup) {
        View view;
        if (isGroup){
            view = inflater.inflate(R.layout.chatting_item_sys_call_msg, null);
            SystemMsgHolder holder = new SystemMsgHolder();
            holder.tipText = (TextView) view.findViewById(R.id.tv_content);

            if (typeId == 88) {
                Drawable drawable= activity.getResources().getDrawable(R.drawable.ic_voicechat_group);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tipText.setCompoundDrawables(drawable, null, null, null);
            }
            view.setTag(holder);
        } else {
            Drawable drawable;
            if (isIncoming) {
                view = inflater.inflate(R.layout.chatting_item_call_msg_come, null);
                drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_come);
            } else {
                view = inflater.inflate(R.layout.chatting_item_call_msg_to, null);
                drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_to);
            }

            TextHolder textHolder = new TextHolder();
            textHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
            textHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
            textHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);

            if (typeId == 88) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textHolder.contentText.setCompoundDrawables(drawable, null, null, null);
            }
            view.setTag(textHolder);
        }

        return view;
    }

    @SuppressLint("InflateParams")
    private View createTextView(boolean isIncoming, boolean isUrl) {
        View view;
        if (!isIncoming) {
            // 发的
            if (isUrl) {
                LinkMsgHolder urlHolder = new LinkMsgHolder();
                view = inflater.inflate(R.layout.chatting_item_text_msg_url_to, null);
                urlHolder.linkLayout = (RelativeLayout) view.findViewById(R.id.rl_link_image);
                urlHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                urlHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                urlHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                urlHolder.linkImage = (ChatImageView) view.findViewById(R.id.iv_icon);
                urlHolder.linkTitle = (TextView) view.findViewById(R.id.tv_title);
                urlHolder.linkHost = (TextView) view.findViewById(R.id.tv_desc);
                urlHolder.linkBox = view.findViewById(R.id.chat_group_view);
                // In the link layouts the plain text view is hidden, and the preview box with
                // image, title and host takes its place.
                urlHolder.contentText.setVisibility(View.GONE);
                urlHolder.linkImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                urlHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                urlHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                urlHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                urlHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                view.setTag(urlHolder);
            } else {
                view = inflater.inflate(R.layout.chatting_item_text_msg_to, null);
                TextHolder textHolder = new TextHolder();
                textHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                textHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                textHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                textHolder.resendButton = (ImageButton) view.findViewById(R.id.chat_send_state_fail);
                textHolder.sendingBar = (ProgressBar) view.findViewById(R.id.chat_send_state_progress);
                textHolder.readIcon = (ImageView) view.findViewById(R.id.chat_send_state_read);
                view.setTag(textHolder);
            }
        } else {
            // 接收的
            if (isUrl) {
                LinkMsgHolder urlHolder = new LinkMsgHolder();
                // The incoming link layout has no resend, progress or read views, so those holder
                // fields stay unset.
                view = inflater.inflate(R.layout.chatting_item_text_msg_url_come, null);
                urlHolder.linkLayout = (RelativeLayout) view.findViewById(R.id.rl_link_image);
                urlHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                urlHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                urlHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                urlHolder.linkImage = (ChatImageView) view.findViewById(R.id.iv_icon);
                urlHolder.linkTitle = (TextView) view.findViewById(R.id.tv_title);
                urlHolder.linkHost = (TextView) view.findViewById(R.id.tv_desc);
                urlHolder.linkBox = view.findViewById(R.id.chat_group_view);
                urlHolder.contentText.setVisibility(View.GONE);
                urlHolder.linkImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                urlHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                view.setTag(urlHolder);
            } else {
                view = inflater.inflate(R.layout.chatting_item_text_msg_come, null);
                TextHolder textHolder = new TextHolder();
                textHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
                textHolder.avatar = (AvatarImageView) view.findViewById(R.id.iv_userHead);
                textHolder.dateText = (TextView) view.findViewById(R.id.tv_sendTime);
                textHolder.translationText = (TextView) view.findViewById(R.id.tv_translation);
                textHolder.translationLabel = (TextView) view.findViewById(R.id.v_ll_content_liner);
                textHolder.originalText = (TextView) view.findViewById(R.id.tv_ts_content);
                textHolder.translateLoading = (ImageView) view.findViewById(R.id.iv_translating);
                textHolder.translationBox = view.findViewById(R.id.ll_content);
                textHolder.nameText = (OfficeTextView) view.findViewById(R.id.tv_nickname);
                view.setTag(textHolder);
            }
        }

        return  view;
    }

    // ///////////////////////////////////////////////////////////////
    // / 位置消息
    // ///////////////////////////////////////////////////////////////
    private final class LocationClickListener implements View.OnClickListener {
        /**
         * Both fields are captured when the listener is created in bindMsgView, so a tap acts on
         * the message that was bound when the listener was made.
         */
        private final ChatMsg msg;
        private final LocationHolder viewHolder;

        public LocationClickListener(LocationHolder buffer, ChatMsg msg) {
            this.msg = msg;
            viewHolder = buffer;
        }

        @Override
        public void onClick(View v) {
            try {
                boolean mapData = false;
                String locationData = msg.getFilePath();
                String address = msg.getContent();
                try {
                    // A path of {"longitude":116.4,"latitude":39.9} leads to openMap(activity,
                    // 39.9, 116.4, address), with latitude first. A null path or a missing key
                    // throws, the empty catch swallows it, and mapData stays false.
                    JSONObject jsonObj = new JSONObject(locationData);
                    double longitude = jsonObj.getDouble("longitude");
                    double latitude = jsonObj.getDouble("latitude");
                    mapData = IntentHelper.openMap(activity, latitude, longitude, address);
                } catch (Exception e) {
                }

                if (!mapData) {
                    if (nameChangeListener != null) {
                        nameChangeListener.onMsgChanged(msg);
                    }
                }

                String locationString = msg.getUrl();
                // Status 5 is written to the in-memory message here and to the stored table by
                // updateMsgStatusInTable below.
                msg.setStatus(5);
                if (viewHolder.secretIcon != null) {
                    viewHolder.secretIcon.setVisibility(View.GONE);
                }
                if (viewHolder.sendStatusView != null) {
                    viewHolder.sendStatusView.setVisibility(View.GONE);
                }
                viewHolder.bubbleImage.showLoadingImage(locationString, false);
                getChatModule().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
            } catch (Exception e) {
                AppLogger.errorLink(e.getMessage());
            }
        }
    }

    /**
     * Shared by the text-only (84) and image (68) ad rows. Which fields are filled depends on the
     * layout inflated in createMsgView, and the rest keep their default values.
     */
    private final class SystemAdViewHolder extends BaseMsgHolder {
        public View adParentView;
        public ImageView imageView;
        public TextView titleView;
        public TextView descView;
        public TextView moreTextView;
        public View dividerView;
        public RelativeLayout readAllView;
    }
}
