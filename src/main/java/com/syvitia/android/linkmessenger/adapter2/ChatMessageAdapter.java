/*
 * Builds and fills chat list rows for a secret chat whose messages count down and then delete
 * themselves. createItemView inflates a layout chosen by message type and by
 * ChatMsgUtils.isOutgoing, and stores a holder in the view's tag; bindView must later get a view
 * made for the same type, because it casts that tag back. For holders that extend BaseMsgHolder,
 * bindView ends by calling handleSecretMessage, which may call startSelfDestroy. startSelfDestroy
 * stores an expiry time, saves it in the background and adds the holder to pendingMsgs.
 * countdownTask then runs on the main-thread handler about once a second, updates each timer, and
 * when one reaches zero plays the destroy animation, notifies destroyListener and deletes the
 * message.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.ChatSetActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.CircularProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint({"InflateParams", "NewApi"})
public final class ChatMessageAdapter extends BaseChatAdapter {

	// Set from outside the adapter; it is read only when the privacy-setting row of an invitation
	// item (type 29) is tapped, to launch ChatSetActivity for that user.
	public Friend chatFriend;
	// Bound to the main looper, so countdownTask and the delayed destroy callbacks touch views on
	// the UI thread even if the adapter was built on another thread.
	final Handler handler;
	// Called 280 ms after a message's countdown reaches zero, once the destroy animation has
	// started.
	DestroyListener destroyListener;
	// Holders whose countdown is running. startSelfDestroy adds a holder without duplicates, while
	// hideCountdown, bindView and countdownTask remove it. Each entry reads its message through
	// BaseMsgHolder.msg.
	ArrayList<BaseMsgHolder> pendingMsgs = new ArrayList<BaseMsgHolder>();
	// Makes sure only one chain of countdownTask is scheduled at a time. countdownTask sets it
	// back to false when it finds pendingMsgs empty.
	boolean countdownRunning = false;

    // chatName is stored in avatarUrl. The group-member and time-display maps start empty, and the
    // handler is tied to the main looper before initSizes runs.
    public ChatMessageAdapter(final Activity activity, final int iSex, final String chatName) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.iSex = iSex;
        this.avatarUrl = chatName;
        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        groupMemberCache = new HashMap<>();
        timeShowMap = new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
        initSizes();
    }

	// Implemented by the screen that owns the list. It receives the expired message so the row can
	// be removed from the data set.
	public interface DestroyListener {
        void onSelfDestroy(final ChatMsg chatMsg);
    }

    // Returns null when chatMsg is null or its type has no case. The divider (type 10) gets no
    // tag, and types 10000, 29, 30 and 31 get holders that are not BaseMsgHolder, so bindView
    // skips the countdown logic for them.
    public final View createItemView(final ChatMsg chatMsg) {
        View convertView = null;
        if (null != chatMsg) {
            final int msgType = chatMsg.getMsgType();
            final boolean isFrom = ChatMsgUtils.isOutgoing(chatMsg);
            switch (msgType) {
                case 1: // text
                    boolean isActionMsg = false;
                    // Text that contains a URL takes the link layout and gets a LinkMsgHolder,
                    // built after this if/else. Plain text gets a TextHolder right away. isFrom
                    // holds the result of ChatMsgUtils.isOutgoing.
                    if(StringUtils.containsUrl(chatMsg.getContent())){
                    	if(isFrom){
							isActionMsg = true;
                    		convertView = inflater.inflate(R.layout.chatting_item_text_msg_url_secret_come, null);
                    	}else{
							isActionMsg = true;
                    		convertView = inflater.inflate(R.layout.chatting_item_text_msg_url_secret_to, null);
                    	}
                    }else if(!isFrom){
						convertView = inflater.inflate(R.layout.chatting_item_text_msg_secret_to, null);
						final TextHolder holder = new TextHolder();
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
						holder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
						holder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
						holder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
						holder.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
						holder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
						holder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
						holder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
						// contentView is the view that countdownTask hides when the timer runs
						// out, so each holder must set it.
						holder.contentView = holder.contentText;
						convertView.setTag(holder);
                    }else {
                    	// Only this variant binds the translation views (translated text, label,
                    	// original text, loading icon and box). The other text variant has
                    	// send-state views instead.
                    	convertView = inflater.inflate(R.layout.chatting_item_text_msg_secret_come, null);
                    	final TextHolder holder = new TextHolder();
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
						holder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
						holder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
						holder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
						holder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
						holder.contentView = holder.contentText;
						holder.translationText = (TextView) convertView.findViewById(R.id.tv_translation);
						holder.translationLabel = (TextView) convertView.findViewById(R.id.v_ll_content_liner);
						holder.originalText = (TextView) convertView.findViewById(R.id.tv_ts_content);
						holder.translateLoading = (ImageView) convertView.findViewById(R.id.iv_translating);
						holder.translationBox = convertView.findViewById(R.id.ll_content);
						convertView.setTag(holder);
					}
                	// Both URL layouts share this holder. The resend button, progress bar and read
                	// icon are looked up only when isFrom is false.
                	if(isActionMsg){
						final LinkMsgHolder holder = new LinkMsgHolder();
						holder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_link_image);
						holder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
						holder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
						
						holder.linkImage = (ChatImageView) convertView.findViewById(R.id.iv_icon);
						holder.linkTitle = (TextView) convertView.findViewById(R.id.tv_title);
						holder.linkHost = (TextView) convertView.findViewById(R.id.tv_desc);
						holder.linkBox = convertView.findViewById(R.id.chat_group_view);
						holder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
						holder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
						
						if (!isFrom) {
    						holder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
    						holder.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
    						holder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
                    	}
                		holder.contentView = holder.contentText;
                    	convertView.setTag(holder);
                    }
                    break;
                // Types 3 and 4 use the same image layouts and the same ImageHolder.
                case 3: // image
                case 4:
                    if (isFrom) {
                        convertView = inflater.inflate(R.layout.chatting_item_image_msg_secret_come, null);
                    } else {
                        convertView = inflater.inflate(R.layout.chatting_item_image_msg_secret_to, null);
                    }
					final ImageHolder holder = new ImageHolder();
					holder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
					holder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
					holder.bubbleImage = (BubbleImageView) convertView.findViewById(R.id.iv_image);
					holder.contentView = convertView.findViewById(R.id.parent_view);
					holder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
					holder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
					// When isFrom is false the holder gets send-state views. Otherwise it gets
					// secretIcon and sendStatusView, which the image click handler hides once the
					// image is opened.
					if(!isFrom){
						holder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
						holder.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
						holder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
            		}else{
            			holder.secretIcon = (ImageView) convertView.findViewById(R.id.chatting_item_image_unread);
            			holder.sendStatusView = (ImageView) convertView.findViewById(R.id.chat_unread_state);
            		}
            		convertView.setTag(holder);
                    break;
                // Video uses a CircularProgressBar in the progress slot, plus the size, duration
                // and play views. sendStatusView is set only when isFrom is true and readIcon only
                // when it is false.
                case 5: { // video
                    if (isFrom) {
                        convertView = inflater.inflate(R.layout.chatting_item_video_msg_secret_come, null);
                    } else {
                        convertView = inflater.inflate(R.layout.chatting_item_video_msg_secret_to, null);
                    }
                    final VideoHolder videoHolder = new VideoHolder();
                    videoHolder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
                    videoHolder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
                    videoHolder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
                    videoHolder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
                    videoHolder.fileBubble = (BubbleImageView) convertView.findViewById(R.id.chatting_item_video_image);
                    videoHolder.iconView = (ImageView) convertView.findViewById(R.id.chatting_item_video_play);
                    videoHolder.sizeText = (TextView) convertView.findViewById(R.id.chat_video_filesize);
                    videoHolder.infoText = (TextView) convertView.findViewById(R.id.chat_video_timesize);
                    videoHolder.contentView = convertView.findViewById(R.id.parent_view);
                    videoHolder.actionButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_delete);
                    videoHolder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    videoHolder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
                    if (isFrom) {
                        videoHolder.sendStatusView = (ImageView) convertView.findViewById(R.id.chat_unread_state);
                    } else {
                        videoHolder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
                    }
                    convertView.setTag(videoHolder);
                    break;
                }
                case 2: // voice
                    if (isFrom) {
                        convertView = inflater.inflate(R.layout.chatting_item_voice_msg_secret_come, null);
                    } else {
                        convertView = inflater.inflate(R.layout.chatting_item_voice_msg_secret_to, null);
                    }
                    // Voice adds nameText and sendStatusView only when isFrom is true. contentView
                    // points at the voice bubble so the countdown hides the whole bubble.
                    final VoiceHolder voiceh = new VoiceHolder();
                    voiceh.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
                    voiceh.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
                    voiceh.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
                    voiceh.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_show_sound);
					voiceh.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
                    voiceh.voiceLengthText = (TextView) convertView.findViewById(R.id.tv_show_sound_length_value);
                    voiceh.voiceBubble = (RelativeLayout) convertView.findViewById(R.id.parent_view);
                    voiceh.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
                    voiceh.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    voiceh.contentView = voiceh.voiceBubble;
                    if(isFrom){
                    	voiceh.sendStatusView = (ImageView) convertView.findViewById(R.id.chat_unread_state);
                    	voiceh.nameText = (OfficeTextView) convertView.findViewById(R.id.tv_nickname);
                    }else{
						voiceh.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
                    }
                    convertView.setTag(voiceh);
                    break;
                case 88: // calls
                case 89:{
                    // Call rows get only content, avatar and date, with no timer or destroy views,
                    // so they must not be given to the countdown code.
                    convertView = createCallView(msgType, isFrom);
                    }
                    break;
                case 48: // location
                    if (isFrom) {
                        convertView = inflater.inflate(R.layout.chatting_item_location_msg_secret_come, null);
                    } else {
                        convertView = inflater.inflate(R.layout.chatting_item_location_msg_secret_to, null);
                    }
                    // Location sets contentView to the parent view, which bindView later widens to
                    // match the map image.
                    final LocationHolder lh = new LocationHolder();
                    lh.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                    lh.titleText = (TextView) convertView.findViewById(R.id.tv_location_desc);
                    lh.bubbleImage = (BubbleImageView) convertView.findViewById(R.id.iv_location_map);
                    lh.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
                    lh.contentView = convertView.findViewById(R.id.parent_view);
                    lh.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
                    lh.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    lh.contentView = convertView.findViewById(R.id.parent_view);
                    if(isFrom){
                    	lh.secretIcon = (ImageView) convertView.findViewById(R.id.chatting_item_image_unread);
                		lh.sendStatusView = (ImageView) convertView.findViewById(R.id.chat_unread_state);
                    }else{
						lh.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
						lh.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
						lh.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
                    }
                    convertView.setTag(lh);
                    break;
                // SystemMsgHolder does not extend BaseMsgHolder, so the common secret handling at
                // the end of bindView passes over this row.
                case 10000: // system message
                    convertView = inflater.inflate(R.layout.chatting_item_system_msg, null);
                    final SystemMsgHolder sysh = new SystemMsgHolder();
                    sysh.content = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(sysh);
                    break;
                case 10: // new message divider
                    convertView = inflater.inflate(R.layout.chatting_item_newmsg_dividing_line, null);
                    break;
                    
                case 6:{ // emoji
                    if (isFrom) {
                        convertView = inflater.inflate(R.layout.chatting_item_emoji_msg_secret_come, null);
                    } else {
                        convertView = inflater.inflate(R.layout.chatting_item_emoji_msg_secret_to, null);
                    }
                    // The sticker holder gets readIcon only when isFrom is false. The resend
                    // button and progress bar are bound in both directions.
                    StickerHolder emojiHolder = new StickerHolder();
                    emojiHolder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
                    emojiHolder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
                    emojiHolder.stickerImage = (GifImageView) convertView.findViewById(R.id.gif_emoji);
                    emojiHolder.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
                    emojiHolder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
                    emojiHolder.contentView = convertView.findViewById(R.id.parent_view);
                    emojiHolder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
                    emojiHolder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    if(!isFrom){
                    	emojiHolder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
                    }
                    convertView.setTag(emojiHolder);
                    break;
                }
				case 85: // friend card
					if (isFrom) {
						convertView = inflater.inflate(R.layout.chatting_item_friend_card_secret_msg_come, null);
					} else {
						convertView = inflater.inflate(R.layout.chatting_item_friend_card_secret_msg_to, null);
					}
					// The card holder holds the shared avatar and date plus the card's own avatar,
					// name, tip text, sex/age view and three purpose icons.
					final CardHolder cardHolder = new CardHolder();
					cardHolder.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
					cardHolder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);

					cardHolder.cardAvatar = (AvatarImageView) convertView.findViewById(R.id.friend_avatar);
					cardHolder.contentView = convertView.findViewById(R.id.parent_view);
					cardHolder.cardNameView = (OfficeTextView) convertView.findViewById(R.id.friend_name);
					cardHolder.cardTipText = (TextView) convertView.findViewById(R.id.friend_purpose_charm);
					cardHolder.sexAgeView = (SexAgeView) convertView.findViewById(R.id.friend_age);
					cardHolder.cardIcon1 = (ImageView) convertView.findViewById(R.id.friend_purpose_frienship);
					cardHolder.cardIcon2 = (ImageView) convertView.findViewById(R.id.friend_purpose_relationship);
					cardHolder.cardIcon3 = (ImageView) convertView.findViewById(R.id.friend_purpose_dating);

					cardHolder.timerText = (TextView) convertView.findViewById(R.id.chat_text_timer);
					cardHolder.destroyAnim = (ImageView) convertView.findViewById(R.id.chat_msg_destroy_anmation_view);
					if(!isFrom){
						cardHolder.sendingBar = (ProgressBar) convertView.findViewById(R.id.chat_send_state_progress);
						cardHolder.resendButton = (ImageButton) convertView.findViewById(R.id.chat_send_state_fail);
						cardHolder.readIcon = (ImageView) convertView.findViewById(R.id.chat_send_state_read);
					}
					convertView.setTag(cardHolder);
					break;
                // The invitation row holds option texts, an expand button with its intro section,
                // and a notice area. Its holder is a plain class, so no countdown applies.
                case 29:{ // secret chat invitation
                	convertView = inflater.inflate(R.layout.view_safe_talk, null);
                	SafeTalkHolder safeTalkHolder = new SafeTalkHolder();
                	safeTalkHolder.inviteText = (TextView) convertView.findViewById(R.id.tv_safe_talk_invite);
                	safeTalkHolder.allowCopyText = (TextView) convertView.findViewById(R.id.tv_allow_copy);
                    safeTalkHolder.selfDestroyText = (TextView) convertView.findViewById(R.id.tv_self_destroy);
                	safeTalkHolder.extendsButton = (ImageButton) convertView.findViewById(R.id.cb_extends);
                	safeTalkHolder.introLayout = (LinearLayout) convertView.findViewById(R.id.ll_introduce);
                	safeTalkHolder.introLine = convertView.findViewById(R.id.line_intro);
                	safeTalkHolder.setLine = convertView.findViewById(R.id.line_set);
                	safeTalkHolder.privacyView = (RelativeLayout) convertView.findViewById(R.id.btn_privacy_setting);
                	safeTalkHolder.noticeLayout = (LinearLayout) convertView.findViewById(R.id.lv_line_notice);
                	safeTalkHolder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
                	safeTalkHolder.noticeBg = (LinearLayout) convertView.findViewById(R.id.ll_notice_bg);
                	convertView.setTag(safeTalkHolder);
                }
                	break;
                case 30:{ // secret chat quit
					convertView = inflater.inflate(R.layout.item_privacy_talk_quit, null);
					PrivateQuitHolder privateQuitHolder = new PrivateQuitHolder();
					privateQuitHolder.quitText = (TextView) convertView.findViewById(R.id.tv_private_quit);
					privateQuitHolder.overTimeText = (TextView) convertView.findViewById(R.id.tv_over_time);
					convertView.setTag(privateQuitHolder);
                }
                	break;
                case 31:{ // secret chat settings notice
					convertView = inflater.inflate(R.layout.item_notify_privacy_talk, null);
					NotifyHolder notifyHolder = new NotifyHolder();
					notifyHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
					convertView.setTag(notifyHolder);
                }
                	break;
                default:
                    break;
            }
        }

        return convertView;
    }

    // Dispatches on msgType. Some types are handed to helper methods that fill the holder; others
    // are bound inline here. The block after the switch then runs for every holder that extends
    // BaseMsgHolder.
    public final void bindView(final View convertView, final ChatMsg chatMsg, final boolean isSearch) {
		final int chatMsgType = chatMsg.getMsgType();
		switch (chatMsgType) {
			case 1:
				bindMsg(convertView, chatMsg, isSearch);
				break;
			case 6:
				bindStickerMsg(convertView, chatMsg, isSearch);
				break;
			case 85:
				bindCardMsg(convertView, chatMsg, isSearch);
				break;
			// The name falls back from the message's display name to the cached friend's nickname;
			// it can stay null if the friend is not cached.
			case 30:{
				PrivateQuitHolder quitHolder = (PrivateQuitHolder) convertView.getTag();
				String chatName = chatMsg.mChatFriendDisplayName;
				if(TextUtils.isEmpty(chatName)){
					Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(chatMsg.getChatFriend());
					if(friend != null){
						chatName = friend.getNickName();
					}
				}
				// A height of exactly 0 picks the HTML template, filled with the highlighted name
				// plus an opening and closing highlight tag. Any other height, or null, shows the
				// raw content.
				if(chatMsg.getHeight() != null && chatMsg.getHeight() == 0){
					StringBuilder builder = new StringBuilder();
					String format = String.format(ChatMsgUtils.isOutgoing(chatMsg) ? activity.getString(R.string.message_txt_secretchat_quit): activity.getString(
							R.string.chat_txt_secretchat_quit), "<strong><font color=\"#ffa236\">"
							+ EllipsizeUtils.truncateDisplayName(chatName) + "</font></strong>",
							"<strong><font color=\"#ffa236\">", "</font></strong>"); 
					
					builder.append(format);
					quitHolder.quitText.setText(Html.fromHtml(builder.toString()));
				}else{
					quitHolder.quitText.setText(chatMsg.getContent());
				}
				// The footer shows when the chat ended, using the message timestamp formatted by
				// ChatUtils.
				String overText = ChatUtils.formatChatTime(chatMsg.getTimeStamp(), activity, R.string.date_yesterday);
				String tmp = String.format(activity.getString(R.string.chat_txt_secretchat_over), overText);
				quitHolder.overTimeText.setText(tmp);
			}
				break;
			// The content must be JSON such as {"type":1,"value":0}. Type 0 turns value into a
			// timer label, and type 1 turns it into yes (nonzero) or no (zero); any other type
			// sets empty text.
			case 31:{
				NotifyHolder notifyHolder = (NotifyHolder) convertView.getTag();
				String chatFriendDisplayName = null;
				// For outgoing messages the name shown is the friend's, with the same fallback as
				// type 30. For others it is the signed-in account's nickname, and the incoming
				// templates take no name at all.
				if(ChatMsgUtils.isOutgoing(chatMsg)){
					chatFriendDisplayName = chatMsg.mChatFriendDisplayName;
					if(TextUtils.isEmpty(chatFriendDisplayName)){
						Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(chatMsg.getChatFriend());
						if(friend != null){
							chatFriendDisplayName = friend.getNickName();
						}
					}
				}else{
					chatFriendDisplayName = accountInfo.getNickName();
				}
				chatFriendDisplayName = EllipsizeUtils.truncateDisplayName(chatFriendDisplayName);
				// If the JSON cannot be parsed, the error is only printed and the TextView keeps
				// whatever text the recycled view already had.
				try {
					String str = "";
					JSONObject jsonObject = new JSONObject(chatMsg.getContent());
					int type = jsonObject.getInt("type");
					int value = jsonObject.getInt("value");
					switch (type) {
						case 0:{
							StringBuilder builder = new StringBuilder("");
							StringBuilder timeBuilder = new StringBuilder("");
							String timeText = ChatUtils.getSecretChatTimeLabel(value, activity);
							timeBuilder.append("<strong>");
							timeBuilder.append("<font color=\"#e36c55\">");
							timeBuilder.append(timeText);
							timeBuilder.append("</font>");
							timeBuilder.append("</strong>");
							
							if(ChatMsgUtils.isOutgoing(chatMsg)){
								builder.append(String.format(activity.getString(R.string.chat_txt_secretchat_settime), chatFriendDisplayName, timeBuilder.toString()));
							}else{
								builder.append(String.format(activity.getString(R.string.chat_txt_secretchat_settime1), timeBuilder.toString()));
							}
							
							str = builder.toString();
						}
							break;
						case 1:{
							StringBuilder builder = new StringBuilder("");
							StringBuilder optionBuilder = new StringBuilder("");
							String yes = activity.getString(R.string.txt_yes);
							String no = activity.getString(R.string.txt_no);
							optionBuilder.append("<strong>");
							optionBuilder.append("<font color=\"#e36c55\">");
							optionBuilder.append(value != 0 ? yes : no);
							optionBuilder.append("</font>");
							optionBuilder.append("</strong>");
							
							if(ChatMsgUtils.isOutgoing(chatMsg)){
								builder.append(String.format(activity.getString(R.string.chat_txt_set_secretchat_option), chatFriendDisplayName, optionBuilder.toString()));
							}else{
								builder.append(String.format(activity.getString(R.string.chat_txt_set_secretchat_option1), optionBuilder.toString()));
							}
							
							str = builder.toString();
						} 
						break;
					default:
						break;
					}
					notifyHolder.content.setText(Html.fromHtml(str));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			// If the friend is not in the contact cache, the break leaves every field of this row
			// unbound. The timer and copy-option labels come from that friend's settings, so
			// nothing can be shown without it.
			case 29:{
				SafeTalkHolder safeTalkHolder = (SafeTalkHolder) convertView.getTag();
				String chatFriendDisplayName = chatMsg.mChatFriendDisplayName;
				Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(chatMsg.getChatFriend());
				if(friend == null){
					break;
				}
				chatFriendDisplayName = TextUtils.isEmpty(chatFriendDisplayName) ? friend.getNickName() : chatFriendDisplayName;
				chatFriendDisplayName = EllipsizeUtils.truncateDisplayName(chatFriendDisplayName);
				StringBuilder builder = new StringBuilder();
				String tmpName = "<strong><font color=\"#e36c55\">" + chatFriendDisplayName + "</font></strong>";
				String format = String.format(ChatMsgUtils.isOutgoing(chatMsg) ? activity.getString(R.string.message_txt_secretchat_invite) : activity.getString(R.string.chat_txt_secretchat_invite), tmpName, "<strong><font color=\"#e36c55\">","</font></strong>");
				builder.append(format);
				safeTalkHolder.inviteText.setText(Html.fromHtml(builder.toString()));
				StringBuilder timeBuilder = new StringBuilder();
				int secretChatTime = FriendSettingUtils.getSecretChatTime(friend);
				String text = ChatUtils.getSecretChatTimeLabel(secretChatTime, activity);
				text = "<font color=\"#e36c55\" >"+ text + "</font>";
				String timeFormat = String.format(activity.getString(R.string.chat_txt_secretchat_time2), text);;
				timeBuilder.append(timeFormat);
				safeTalkHolder.selfDestroyText.setText(Html.fromHtml(timeBuilder.toString()));
				String yes = activity.getString(R.string.txt_yes);
				String no = activity.getString(R.string.txt_no);
				String optionText = FriendSettingUtils.isSecretChatCopy(friend) ? yes: no;
				optionText = "<font color=\"#e36c55\" >"+ optionText + "</font>";
				String optionFormat = String.format(activity.getString(R.string.chat_txt_secretchat_option), optionText);
				safeTalkHolder.allowCopyText.setText(Html.fromHtml(optionFormat));
				final LinearLayout introLayout = safeTalkHolder.introLayout;
				final View introLine = safeTalkHolder.introLine;
				ImageButton extendsButton = safeTalkHolder.extendsButton;
				extendsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message's height field doubles as the expand flag: 20 means expanded
						// and anything else collapsed. Toggling it here keeps the state when the
						// row is rebound after scrolling.
						if(chatMsg.getHeight() == 20){
							introLayout.setVisibility(View.GONE);
							introLine.setVisibility(View.GONE);
							chatMsg.setHeight(0);
							((ImageView)v).setImageResource(R.drawable.check_box_down);
						}else{
							introLayout.setVisibility(View.VISIBLE);
							introLine.setVisibility(View.VISIBLE);
							chatMsg.setHeight(20);
							((ImageView)v).setImageResource(R.drawable.check_box_up);
						}
					}
				});
				RelativeLayout privacyView = safeTalkHolder.privacyView;
				privacyView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ChatSetActivity.launch(activity, chatFriend.getUserName());
					}
				});
				final ImageView arrowView = (ImageView) convertView.findViewById(R.id.iv_triangle);
				// Status 4 plays a 500 ms slide-in from -triangleOffset pixels with the arrow
				// visible. The status is then set to 5 and saved, so the animation plays only the
				// first time the row is bound.
				if(chatMsg.getStatus() == 4){
					final int triangleOffset = activity.getResources().getDimensionPixelSize(R.dimen.safe_talk_notice_offset);
					TranslateAnimation offsetAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.ABSOLUTE, -triangleOffset, Animation.RELATIVE_TO_PARENT, 0.0f);
					introLayout.setVisibility(View.VISIBLE);
					introLine.setVisibility(View.VISIBLE);
					offsetAnimation.setDuration(500);
					offsetAnimation.setInterpolator(new AccelerateInterpolator());
					offsetAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							arrowView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							arrowView.setVisibility(View.GONE);
						}
					});
					convertView.startAnimation(offsetAnimation);
					chatMsg.setStatus(5);
					getChatModule().updateMsgStatusInTable(chatMsg.getChatFriend(), chatMsg.getClientMsgID(), chatMsg.getStatus());
				}else{
					arrowView.setVisibility(View.GONE);
				}
				// The expand state is applied after the animation block, so the height flag
				// decides whether the intro is visible.
				if(chatMsg.getHeight() == 20){
					safeTalkHolder.extendsButton.setImageResource(R.drawable.check_box_up);
					introLayout.setVisibility(View.VISIBLE);
					introLine.setVisibility(View.VISIBLE);
				}else{
					safeTalkHolder.extendsButton.setImageResource(R.drawable.check_box_down);
					introLayout.setVisibility(View.GONE);
					introLine.setVisibility(View.GONE);
				}
				LinearLayout noticeLayout = safeTalkHolder.noticeLayout;
				// The start-time notice is shown only when showStatus is 5, with the timestamp
				// formatted by ChatUtils.
				if(chatMsg.getShowStatus() != 5){
					noticeLayout.setVisibility(View.GONE);
				}else{
					noticeLayout.setVisibility(View.VISIBLE);
					String text2 = ChatUtils.formatChatTime(chatMsg.getTimeStamp(), activity, R.string.date_yesterday);
					String text3 = String.format(activity.getString(R.string.chat_txt_secretchat_start), text2);
					safeTalkHolder.startTimeText.setText(text3);
				}
				
				// Status 30 removes the settings row, the divider and the expand button, collapses
				// the intro and swaps to the plain rounded background. Every other status restores
				// them.
				if(chatMsg.getStatus() == 30){
					privacyView.setVisibility(View.GONE);
					safeTalkHolder.setLine.setVisibility(View.GONE);
					safeTalkHolder.extendsButton.setVisibility(View.GONE);
					introLayout.setVisibility(View.GONE);
					introLine.setVisibility(View.GONE);
					safeTalkHolder.noticeBg.setBackgroundResource(R.drawable.bg_rounded_gray_white);
				}else{
					privacyView.setVisibility(View.VISIBLE);
					safeTalkHolder.setLine.setVisibility(View.VISIBLE);
					safeTalkHolder.extendsButton.setVisibility(View.VISIBLE);
					safeTalkHolder.noticeBg.setBackgroundResource(R.drawable.bg_safe_talk_notice);
				}
				break;
				}
			case 3:
			case 4:
				final ImageHolder holder = (ImageHolder) convertView.getTag();
				ViewGroup.LayoutParams params = holder.bubbleImage.getLayoutParams();
				/**大小**/
				int[] scale = ChatUtils.scaleImageSize(chatMsg.getWidth(), chatMsg.getHeight());
				// ChatUtils.scaleImageSize returns {width, height} fitted to the bubble, and the
				// ImageView is resized before the image loads.
				params.height = scale[1];
				params.width = scale[0];
				holder.bubbleImage.setLayoutParams(params);
				// isUnread, taken from ChatMsgUtils.isOutgoingNotFailed, asks the bubble to show
				// its hidden form and decides whether the secret icon is shown.
				boolean isUnread = ChatMsgUtils.isOutgoingNotFailed(chatMsg);
				holder.bubbleImage.showLoadingImage(ChatMsgUtils.getDisplayUrl(chatMsg), isUnread);
				if(ChatMsgUtils.isOutgoing(chatMsg)){
					if(isUnread){
						holder.secretIcon.setVisibility(View.VISIBLE);
					}else{
						holder.secretIcon.setVisibility(View.GONE);
					}
				}
				bindImageVisibility(holder.sendStatusView, chatMsg, ChatMsgUtils.isOutgoing(chatMsg));
				holder.contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A tap needs storage available. The first tap on an outgoing image whose
						// status is not 5 reveals it, starts its countdown through
						// handleSecretMessage and saves status 5. Any other tap is passed to
						// nameChangeListener.
						if (NetworkUtils.isSdCardAvailable()) {
							if(ChatMsgUtils.isOutgoing(chatMsg) && chatMsg.getStatus() != 5){
								chatMsg.setStatus(5);
								holder.secretIcon.setVisibility(View.GONE);
								holder.sendStatusView.setVisibility(View.GONE);
								holder.bubbleImage.showLoadingImage(ChatMsgUtils.getDisplayUrl(chatMsg), false);
								handleSecretMessage(holder, chatMsg);
								getChatModule().updateMsgStatusInTable(chatMsg.getChatFriend(), chatMsg.getClientMsgID(), 5);
							}else if (nameChangeListener != null){
								nameChangeListener.onMsgChanged(chatMsg);
							}
						} else {
							Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
						}
					}
				});
				holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						itemActionHandler.showDefaultMenu(chatMsg);
						return true;
					}
				});
				// The bubble's own touch listener is attached to the parent so that touches on the
				// whole row reach it.
				holder.contentView.setOnTouchListener(holder.bubbleImage.getTouchListener());
				bindAvatar(holder.avatar, chatMsg);
				break;
			case 5: {
				final VideoHolder videoHolder = (VideoHolder) convertView.getTag();
				// The duration is shown with an apostrophe, so a length of 12 displays as 12'.
				videoHolder.infoText.setText(chatMsg.getLength() + "'");
				bindFileStatus(videoHolder, chatMsg);
				bindImageVisibility(videoHolder.sendStatusView, chatMsg, ChatMsgUtils.isOutgoing(chatMsg));
				boolean isUnreadVideo = chatMsg.getSecret() && ChatMsgUtils.isOutgoing(chatMsg)
						&& ChatMsgUtils.isOutgoingNotFailed(chatMsg);
				if (chatMsg.getContent().startsWith("http://")) {
					ImageLoader.getInstance().displayImage(chatMsg.getContent(), videoHolder.fileBubble,
							ImageOptions.getInstance().getChatLoadingOptions(true));
				} else {
					ImageCache.getInstance().showVideoCover(videoHolder.fileBubble, chatMsg.getContent(),
							ChatMsgUtils.isOutgoing(chatMsg), isUnreadVideo);
				}
				if (chatMsg.getSecret() && ChatMsgUtils.isOutgoing(chatMsg)) {
					if (isUnreadVideo) {
						videoHolder.iconView.setImageResource(R.drawable.secret_image_unread);
					} else {
						videoHolder.iconView.setImageResource(R.drawable.chat_video_preview_btn);
					}
				}
				videoHolder.contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// As with images, the first tap on an outgoing secret video whose status
						// is not 5 shows the cover, starts its countdown and saves status 5. Later
						// taps go to bindImageStatus.
						if (chatMsg.getSecret() && chatMsg.getStatus() != 5 && ChatMsgUtils.isOutgoing(chatMsg)) {
							chatMsg.setStatus(5);
							videoHolder.iconView.setImageResource(R.drawable.chat_video_preview_btn);
							ImageCache.getInstance().showVideoCover(videoHolder.fileBubble, chatMsg.getContent(),
									ChatMsgUtils.isOutgoing(chatMsg), false);
							videoHolder.sendStatusView.setVisibility(View.GONE);
							handleSecretMessage(videoHolder, chatMsg);
							getChatModule().updateMsgStatusInTable(chatMsg.getChatFriend(), chatMsg.getClientMsgID(), 5);
						} else {
							bindImageStatus(chatMsg, videoHolder.sendStatusView, ChatMsgUtils.isOutgoing(chatMsg));
						}
					}
				});
				videoHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						itemActionHandler.showDefaultMenu(chatMsg);
						return true;
					}
				});
				videoHolder.contentView.setOnTouchListener(videoHolder.fileBubble.getTouchListener());
				bindAvatar(videoHolder.avatar, chatMsg);
				bindFileActionButton(chatMsg, videoHolder.actionButton, ChatMsgUtils.isOutgoing(chatMsg));
				break;
			}
			case 2:
				bindVoiceMsg(convertView, chatMsg, isSearch);
				break;
			case 88:
				// Both call types reuse the text binder, passing false.
				bindTextMsg(convertView, chatMsg, false);
				break;
			case 89:
				bindTextMsg(convertView, chatMsg, false);
				break;
			case 48:
				LocationHolder lHolder = (LocationHolder) convertView.getTag();
				((TextView) convertView.findViewById(R.id.tv_location_desc)).setText(chatMsg.getContent());
				bindImageMsg(lHolder, chatMsg, ChatMsgUtils.isOutgoing(chatMsg));
				bindSecretImage(lHolder, chatMsg, ChatMsgUtils.isOutgoing(chatMsg));
				bindSendingState(lHolder, chatMsg, ChatMsgUtils.isOutgoing(chatMsg));
				View parentView = lHolder.contentView;
				BubbleImageView bubbleImageView = lHolder.bubbleImage;
				// The parent is made exactly as wide as the map image, so the address text under
				// it wraps to the image width.
				parentView.getLayoutParams().width = bubbleImageView.getLayoutParams().width;
				parentView.setLayoutParams(parentView.getLayoutParams());
				parentView.setOnClickListener(new LocationClickListener(lHolder, chatMsg));
				parentView.setOnLongClickListener(new ItemLongClickListener(chatMsg, ChatMsgUtils.isOutgoing(chatMsg)));
				bindAvatar((AvatarImageView) convertView.findViewById(R.id.iv_userHead), chatMsg);
				break;
			default:
				break;
		}
		
        // Common secret handling runs only for BaseMsgHolder tags. The resend click is wired only
        // outside search results.
        Object obj = convertView.getTag();
    	if(obj != null && obj instanceof BaseMsgHolder){//secret
	    	BaseMsgHolder baseMsgHolder = (BaseMsgHolder) obj;
			bindDateLabel(baseMsgHolder, chatMsg);
	    	bindStatusIcons(chatMsg, baseMsgHolder, false);
	    	if (!isSearch) {
				bindMsgClick(baseMsgHolder.resendButton, chatMsg);
			}
			// A recycled view may have been counting down for another message, so its holder
			// leaves the pending list first. handleSecretMessage adds it back if this message's
			// countdown should run.
			pendingMsgs.remove(baseMsgHolder);
			handleSecretMessage(baseMsgHolder, chatMsg);
    	}
    }

	// Picks the layout and icon by isFrom. Only type 88 places the icon to the left of the text.
	private View createCallView(int msgType, boolean isFrom) {
		View convertView;
		Drawable drawable = null;
		if (isFrom) {
			convertView = inflater.inflate(R.layout.chatting_item_call_msg_come, null);
			drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_come);
		} else {
			convertView = inflater.inflate(R.layout.chatting_item_call_msg_to, null);
			drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_to);
		}
		
		final TextHolder callh = new TextHolder();
		callh.contentText = (TextView) convertView.findViewById(R.id.tv_content);
		callh.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_userHead);
		callh.dateText = (TextView) convertView.findViewById(R.id.tv_sendTime);
		
		if (msgType == 88) {
			callh.contentText.setCompoundDrawables(drawable, null, null, null);
		}
		
		convertView.setTag(callh);
		return convertView;
	}

	// The first tap on an unread outgoing secret location reveals the map and starts the
	// countdown. Later taps open a map app with the coordinates read from the JSON in filePath.
	private final class LocationClickListener implements View.OnClickListener {
		private final ChatMsg msg;
		private final LocationHolder holder;
		public LocationClickListener(LocationHolder holder, ChatMsg msg) {
			this.msg = msg;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if(msg.getSecret() && msg.getStatus() != 5 && ChatMsgUtils.isOutgoing(msg)){
				String url = msg.getUrl();
				msg.setStatus(5);
				holder.secretIcon.setVisibility(View.GONE);
				holder.sendStatusView.setVisibility(View.GONE);
				handleSecretMessage(holder, msg);
				holder.bubbleImage.showLoadingImage(url, false);
				getChatModule().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
			}else{
				try {
					String info = msg.getFilePath();
					String address = msg.getContent();
					boolean succ = false;
					// A parse or launch failure inside this block is swallowed, which leaves succ
					// false, so the tap falls through to nameChangeListener.
					try {
						JSONObject json = new JSONObject(info);
						double log = json.getDouble("longitude");
						double lat = json.getDouble("latitude");
						succ = IntentHelper.openMap(activity, lat, log, address);
					} catch (Exception e) {
					}
					
					if (!succ && nameChangeListener != null) {
						nameChangeListener.onMsgChanged(msg);
					}
				} catch (Exception e) {
					AppLogger.errorLink(e.getMessage());
				}
			}
		}

	}

	// A negative destroy duration always counts as destroyed. For isSelf only status 4 counts;
	// otherwise statuses 11 through 15 count.
	private static boolean isDestroyed(ChatMsg chatMsg, boolean isSelf) {

		if (chatMsg.getDestroyDuration().intValue() < 0) {
			return true;
		}
		boolean destroyedStatus;
		if (isSelf) {
			destroyedStatus = chatMsg.getStatus().intValue() == 4;
		} else {
			destroyedStatus = chatMsg.getStatus().intValue() == 12
					|| chatMsg.getStatus().intValue() == 11
					|| chatMsg.getStatus().intValue() == 13
					|| chatMsg.getStatus().intValue() == 14
					|| chatMsg.getStatus().intValue() == 15;
		}
		
		return destroyedStatus;
	}

	// Does nothing for non-secret messages. Only the types listed as secret can start or stop a
	// countdown, while types 29, 30, 31, 68 and unlisted types are left alone.
	final void handleSecretMessage(final BaseMsgHolder convertView, final ChatMsg chatMsg) {
		if (null != chatMsg && chatMsg.getSecret()) {
				boolean isSecret = false;
				switch (chatMsg.getMsgType()) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 48:
					case 84:
					case 85:
                    case 10000:
						isSecret = true;
						break;
					case 29:
					case 30:
					case 31:
					case 68:
						isSecret = false;
						break;
				}
				
				if (isSecret) {
				
				// Outgoing text, sticker and card messages are set to status 5 as soon as they are
				// bound, so their countdown starts on display. Images, videos and locations wait
				// for the tap that sets status 5.
				if (ChatMsgUtils.isOutgoing(chatMsg)) {
					if (chatMsg.getMsgType().intValue() == 1
							|| chatMsg.getMsgType().intValue() == 6 || chatMsg.getMsgType().intValue() == 85) {
						chatMsg.setStatus(5);
					}
					if (isDestroyed(chatMsg, true)) {
						hideCountdown(convertView);
					} else if (chatMsg.getStatus().intValue() == 5) {
						startSelfDestroy(convertView, chatMsg, true);
					}
				} else {
					// Adjusts the read icon for the other direction: status 12 shows the received
					// icon and hides the progress bar, while 2, 11, 13 and 15 hide the icon.
					switch (chatMsg.getStatus()) {
					case 2: {
						if (convertView.readIcon != null) {
							convertView.readIcon.setVisibility(View.GONE);
						}
						break;
					}
					case 12: {
						if(convertView.readIcon != null){
							convertView.readIcon.setVisibility(View.VISIBLE);
							convertView.readIcon.setImageResource(R.drawable.secret_chat_received);
						}

						if (null != convertView.sendingBar) {
							convertView.sendingBar.setVisibility(View.GONE);
						}
						break;
					}
					case 11: {
						if (convertView.readIcon != null) {
							convertView.readIcon.setVisibility(View.GONE);
						}
						break;
					}
					case 13: {
						if (null != convertView.readIcon) {
							convertView.readIcon.setVisibility(View.GONE);
						}
						break;
					}
					case 15: {
						if (convertView.readIcon != null) {
							convertView.readIcon.setVisibility(View.GONE);
						}
						break;
					}
					}

					// A destroyed message only has its countdown views reset and leaves the
					// pending list. Status 5 starts or resumes the timer, and any other status
					// leaves the row as it is.
					if (isDestroyed(chatMsg, false)) {
						hideCountdown(convertView);
					} else if (chatMsg.getStatus().intValue() == 5) {
						startSelfDestroy(convertView, chatMsg, false);
					}
				}	
			}
		}	
	}

	// A destroyTime of 0 means no countdown has started yet. A nonzero value, for example on
	// rebinding after a scroll, skips saving and resumes from the stored expiry.
	private void startSelfDestroy(final BaseMsgHolder convertView, final ChatMsg chatMsg, final boolean isSelf) {
		if (chatMsg.getDestroyTime().longValue() == 0) {
			if(!isSelf){
				convertView.readIcon.setVisibility(View.VISIBLE);
				convertView.readIcon.setImageResource(R.drawable.secret_chat_readed);
			}
			
			final String clientMsgId = chatMsg.getClientMsgID();
			final String chatFriendId = chatMsg.getChatFriend();
			final long longTime = (System.currentTimeMillis() / 1000);
			// The expiry is in seconds: with the clock at 1000 s and a duration of 30, destroyTime
			// becomes 1030.
			final long expireTime = longTime + chatMsg.getDestroyDuration().intValue();
			chatMsg.setDestroyTime(expireTime);
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... arg0) {
					ChatDao chatDao = getChatModule();
					// quotes in the id are doubled so it stays a single SQL literal
					String safeMsgId = clientMsgId != null ? clientMsgId.replace("'", "''") : null;
					// Writes only the DestroyTime column of this friend's message table, off the
					// UI thread. For outgoing messages the secret-chat module is then told about
					// the message through delayNotifyP2P.
					StringBuffer buffer = new StringBuffer();
					buffer.append("update ");
					buffer.append(ChatFileNameBuilder.getTableName(chatFriendId));
					buffer.append(" set ");
					buffer.append(ChatMsgDao.Properties.DestroyTime.columnName).append("=").append(expireTime);
					buffer.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName).append("='").append(safeMsgId).append("'");
					chatDao.getChatMsgDao(chatFriendId).getDatabase().execSQL(buffer.toString());
					if (isSelf) {
						ImCoreProvider.getInstance().getSecretChatModule().delayNotifyP2P(chatFriendId, clientMsgId);
					}
					return null;
				}
			};
			
			if (NetworkUtils.supportsExecutor()) {
				task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);	
			} else{
				task.execute();
			}
		}
		// Holder and message are linked before the first display update, because countdownTask
		// finds the message only through msg.
		convertView.msg = chatMsg;
		updateCountdown(convertView, chatMsg);
		if (!pendingMsgs.contains(convertView)) {
			pendingMsgs.add(convertView);
		}
		// The first tick is posted 50 ms later, and countdownTask then reposts itself. The flag
		// stops a second chain from starting.
		if (!countdownRunning) {
			handler.removeCallbacks(countdownTask);
			int msecs = 50;
			handler.postDelayed(countdownTask, msecs);
			countdownRunning = true;
		}
	}

	// Restores the message content and hides the timer and animation, so a recycled row does not
	// keep showing a finished countdown.
	private void hideCountdown(final BaseMsgHolder convertView) {
		convertView.contentView.setVisibility(View.VISIBLE);
		convertView.destroyAnim.setVisibility(View.GONE);
		convertView.timerText.setVisibility(View.GONE);
		pendingMsgs.remove(convertView);
	}

	// Each tick refreshes every pending timer. When pendingMsgs is empty it stops and clears
	// countdownRunning, and the next startSelfDestroy restarts it.
	final Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if(pendingMsgs.size()<=0){
				handler.removeCallbacks(countdownTask);
				countdownRunning = false;
				return;
			}
			try {
				if (pendingMsgs == null || pendingMsgs.size() == 0) {
					handler.removeCallbacks(countdownTask);
					countdownRunning = false;
					return;
				}

				// Expired holders are collected and removed after the loop, because removing them
				// from pendingMsgs during iteration would break the iterator.
				final ArrayList<BaseMsgHolder> removedIts = new ArrayList<BaseMsgHolder>();
				Iterator<BaseMsgHolder> itor = pendingMsgs.iterator();
				while (itor.hasNext()) {
					final BaseMsgHolder msgHolder = itor.next();
					if (msgHolder == null) {
						continue;
					}
					final ChatMsg chatMsg = msgHolder.msg;
					if (chatMsg == null) {
						continue;
					}

					int countdown = updateCountdown(msgHolder, chatMsg);
					// At zero or below, the content is hidden and the destroy animation plays.
					// Starting it is wrapped in a catch, so a drawable that is not an
					// AnimationDrawable is simply not animated.
					if (countdown <= 0) {
						msgHolder.contentView.setVisibility(View.GONE);
						msgHolder.destroyAnim.setVisibility(View.VISIBLE);
						try {
							msgHolder.timerText.setVisibility(View.GONE);
							((AnimationDrawable) msgHolder.destroyAnim.getDrawable()).start();
						} catch (Throwable throwable) {
						}
						removedIts.add(msgHolder);

						// The listener waits 280 ms, which lets the animation play before the row
						// is removed.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (destroyListener != null) {
									destroyListener.onSelfDestroy(chatMsg);
								}
							}
						}, 280);

						// The database row is deleted off the UI thread. For types 3 and 5 the
						// file at filePath and the file named by content are deleted too, when
						// they exist.
						AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
							@Override
							protected String doInBackground(String... arg0) {
								ChatDao chatDao = getChatModule();
								chatDao.deleteChatMsg(chatMsg, false, false);

								if (chatMsg.getMsgType().intValue() == 3
										|| chatMsg.getMsgType().intValue() == 5) {
									if (FileUtils.fileExists(chatMsg.getFilePath())) {
										FileUtils.deleteFileOrDir(chatMsg.getFilePath());
									}
									if (FileUtils.fileExists(chatMsg.getContent())) {
										FileUtils.deleteFileOrDir(chatMsg.getContent());
									}
								}
								return null;
							}
						};
						if (NetworkUtils.supportsExecutor()) {
							task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
					}
				}

				if (!removedIts.isEmpty()) {
					for (BaseMsgHolder msgHolder : removedIts) {
						pendingMsgs.remove(msgHolder);
					}
					removedIts.clear();
				}

				// The loop reschedules itself every 1000 ms. An exception skips this line, so no
				// further tick is posted.
				handler.postDelayed(countdownTask, 1000);
			} catch (Exception e) {
			}
		}
	};

	// Returns the seconds left as destroyTime minus the current time in seconds: destroyTime 1030
	// at 1000 s gives 30. A result of zero or less means expired. Each call resets content and
	// animation visibility and hides the progress bar and read icon.
	static int updateCountdown(BaseMsgHolder convertView, ChatMsg chatMsg) {
		long destroyTime = chatMsg.getDestroyTime();
		long sTime = System.currentTimeMillis();
		sTime = sTime / 1000;
		long deltaTime = destroyTime - sTime;
		int countdown = (int) deltaTime;
		if (null != convertView.sendingBar) {
			convertView.sendingBar.setVisibility(View.GONE);
		}
		if (null != convertView.readIcon) {
			convertView.readIcon.setVisibility(View.GONE);
		}
		convertView.destroyAnim.setVisibility(View.GONE);
		convertView.timerText.setVisibility(View.VISIBLE);
		convertView.contentView.setVisibility(View.VISIBLE);
		// More than an hour left hides the timer and shows the read icon instead. Otherwise the
		// timer shows DateUtils.formatDuration of the seconds left.
		if (countdown > 3600) {
			if (null != convertView.readIcon) {
				convertView.readIcon.setVisibility(View.VISIBLE);
				convertView.readIcon
						.setImageResource(R.drawable.secret_chat_readed);
			}
			convertView.timerText.setVisibility(View.GONE);
		} else {
			convertView.timerText
					.setText(DateUtils.formatDuration(countdown));	
		}
		return countdown;
	}
	
	// Holder for type 31 settings notices; it is not a BaseMsgHolder, so it gets no countdown.
	public final class NotifyHolder{
		public TextView content;
	}
	
	// Holder for type 30 quit notices: the quit text and the end-time line.
	public final class PrivateQuitHolder{
		public TextView quitText;
		public TextView overTimeText;
	}
	
	// Holder for type 29 invitations, with the option texts, the expandable intro, the
	// privacy-setting row and the start-time notice area.
	public final class SafeTalkHolder{
		public TextView inviteText;
		public TextView allowCopyText;
        public TextView selfDestroyText;
		public ImageButton extendsButton;
		public LinearLayout introLayout;
		public View introLine;
		public View setLine;
		public RelativeLayout privacyView;
		public LinearLayout noticeLayout;
		public TextView startTimeText;
		public LinearLayout noticeBg;
	}

	// Holder for type 10000 system messages, holding just their text view.
	private final class SystemMsgHolder {
        TextView content;
    }


}
