/*
 * Builds and fills the rows of a chat list of self-destructing messages, and runs a
 * once-per-second countdown that removes messages whose time is up. createMessageView inflates a
 * layout chosen by message type and direction, and stores a holder of view references as the
 * view's tag. bindMessageView reads that tag back, fills it per type, then runs a shared pass for
 * the date header, status icons, retry click and secret state. applySecretState decides whether to
 * hide or start a countdown, and startDestroyCountdown records the destroy time once and enlists
 * the holder in pendingDestroyList, which destroyTicker polls on the main-looper handler.
 * bindMessageView casts the tag to the holder type made by createMessageView, so a view has to be
 * created for the same type before it is bound.
 */
package com.syvitia.android.linkmessenger.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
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
import com.syvitia.android.linkmessenger.ui.add.AddFriendVerifyActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatSetActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.CircularProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.GIFImageLoadView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ImageUtils;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

import java.util.ArrayList;

import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.StringUtils;
import com.syvitia.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every inflate call here passes null as the parent, which is why the InflateParams lint check is
 * suppressed for the whole class.
 */
@SuppressLint({ "InflateParams", "NewApi" })
public final class ChatMessageAdapter
        extends BaseChatMsgAdapter {

    // Told about each message whose countdown reached zero, 280 ms after its destroy animation
    // starts; the ticker checks for null, so leaving it unset only skips the notification.
    DestroyListener destroyListener;
    // Only the privacy-setting click of a type 29 row reads this, taking its user name, so it has
    // to be assigned before such a row can be tapped.
    public Friend friend;

    // Holders whose countdown is running; the ticker reads and trims it, and hideDestroyCountdown
    // removes from it. Holders belong to recycled row views, and startDestroyCountdown overwrites
    // holder.msg on each call, so an entry always counts down the message most recently started on
    // that holder.
    ArrayList<BaseHolder> pendingDestroyList = new ArrayList<BaseHolder>();
    // True from the moment startDestroyCountdown posts the ticker until the ticker finds the list
    // empty; it keeps a second copy of the ticker from being posted while one is already pending.
    boolean destroyTickerRunning = false;
    // Built on the main looper, so every tick and the delayed listener call run on the UI thread
    // and may touch views directly.
    final Handler handler;
    // Runs once per second while pendingDestroyList has entries: it refreshes each countdown,
    // destroys rows whose time is up, and stops scheduling itself once the list is empty.
    final Runnable destroyTicker = new Runnable() {
        @Override
        public final void run() {
            // An empty list ends the loop: pending posts are dropped and the flag is cleared so
            // the next startDestroyCountdown posts a fresh ticker.
            if (pendingDestroyList.size() <= 0) {
                handler.removeCallbacks(this);
                destroyTickerRunning = false;

            } else {
                try {
                    if (pendingDestroyList == null || pendingDestroyList.size() == 0) {
                        handler.removeCallbacks(this);
                        destroyTickerRunning = false;

                    } else {
                        // Finished holders are collected here and removed after the loop, because
                        // removing from pendingDestroyList inside the for-each would throw
                        // ConcurrentModificationException.
                        ArrayList<BaseHolder> removeHolderList = new ArrayList<BaseHolder>();
                        for (final BaseHolder holder : pendingDestroyList) {
                            // Null holders and holders without a message are skipped but left in
                            // the list, so they are visited again on every tick.
                            if (holder == null) {
                                continue;
                            }
                            final ChatMsg msg = holder.msg;
                            if (msg == null) {
                                continue;
                            }
                            // Redraws the timer text and returns the whole seconds left. Example:
                            // destroyTime 5030 with the clock at 5029.6 s gives 5030 - 5029 = 1,
                            // so the row stays; one second later the result is 0 and the row is
                            // destroyed.
                            int rtvDuration = updateCountdown(holder, msg);
                            if (rtvDuration <= 0) {
                                // Time is up: the bubble is hidden and the destroy animation view
                                // is shown in its place.
                                holder.parentView.setVisibility(View.GONE);
                                holder.destroyAnimView.setVisibility(View.VISIBLE);
                                // The timer is hidden and the animation started inside a
                                // catch-all, so a drawable that is not an AnimationDrawable, or a
                                // missing view, does not stop the rest of the destroy steps.
                                try {
                                    holder.destroyTimerText.setVisibility(View.GONE);
                                    ((AnimationDrawable) holder.destroyAnimView.getDrawable()).start();
                                } catch (Throwable t) {
                                }
                                // Marked for removal so this holder is not destroyed a second time
                                // on the next tick.
                                removeHolderList.add(holder);
                                // The 280 ms delay lets the animation play before the listener is
                                // told, since that call may remove the row.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (destroyListener != null) {
                                            destroyListener.onMessageDestroyed(msg);
                                        }
                                    }
                                }, 280);

                                // Database and file deletion run off the main thread; the message
                                // is deleted through the chat message manager first, before any
                                // files are removed.
                                final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                                    @Override
                                    protected final String doInBackground(final String... params) {
                                        getChatMsgManager().deleteChatMsg(msg, false, false);

                                        if (msg.getMsgType() == 3 || msg.getMsgType() == 5) { // 删除本地文件
                                            // Both the file path and the content are tried as
                                            // paths, and each is deleted only when FileUtils
                                            // reports that it exists.
                                            if (FileUtils.exists(msg.getFilePath())) {
                                                FileUtils.deleteFile(msg.getFilePath());
                                            }
                                            if (FileUtils.exists(msg.getContent())) {
                                                FileUtils.deleteFile(msg.getContent());
                                            }
                                        }

                                        return null;
                                    }
                                };
                                // executeOnExecutor exists only from API 11; on older devices
                                // execute() is used instead. The custom pool lets several
                                // deletions run in parallel rather than queue on the default
                                // serial executor.
                                if (DeviceUtils.isAboveHoneycomb()) {
                                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    task.execute();
                                }

                            }

                        }

                        // Done after the loop; removal uses equals, which for these holders is the
                        // List's normal element match.
                        if (!removeHolderList.isEmpty()) {
                            for (BaseHolder holder : removeHolderList) {
                                pendingDestroyList.remove(holder);
                            }
                            removeHolderList.clear();
                        }

                        // The ticker reposts itself one second later for as long as it reaches
                        // this line with holders still listed.
                        handler.postDelayed(destroyTicker, 1000);
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    // The account info is read once here and is later used for the user's own nickname in type 31
    // rows; the handler and caches are created before initSizes runs.
    public ChatMessageAdapter(Activity activity, int defaultSex, String defaultAvatarUrl) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.iSex = defaultSex;
        this.defaultAvatarUrl = defaultAvatarUrl;
        accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        spannableCache = new android.support.v4.util.ArrayMap<>();
        dateShownMap = new android.support.v4.util.ArrayMap<>();
        handler = new Handler(Looper.getMainLooper());
        initSizes();
    }

    // Returns a new row view whose tag is a holder for the message's type and direction, or null
    // for a null message or an unhandled type. Holder fields for views a layout lacks are left
    // null, which later code checks before using readIcon and progressBar.
    public final View createMessageView(ChatMsg msg) {
        View rtvView = null;
        if (msg != null) {
            int type = msg.getMsgType();
            // Direction is taken from the message itself here, while bindMessageView is given it
            // as a parameter by the caller.
            boolean isIncoming = ChatFileNameBuilder.isIncoming(msg);
            switch (type) {
                case 1:
                    // A text message whose whole content passes StringUtils.isUrl gets the
                    // link-preview layout and a LinkHolder; any other text gets a
                    // TranslationHolder.
                    boolean isEncloseUrl = StringUtils.isUrl(msg.getContent());
                    if (!isIncoming) {
                        if (!isEncloseUrl) {
                            rtvView = inflater.inflate(R.layout.chatting_item_text_msg_secret_to, null);
                            TranslationHolder holder = new TranslationHolder();
                            holder.content = (TextView) rtvView.findViewById(R.id.tv_content);
                            holder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                            holder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                            holder.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                            holder.progressBar = (ProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                            holder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                            holder.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                            holder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);

                            // For text rows the content TextView itself is the view the countdown
                            // hides when the message is destroyed.
                            holder.parentView = holder.content;
                            rtvView.setTag(holder);

                        } else {
                            rtvView = inflater.inflate(R.layout.chatting_item_text_msg_url_secret_to, null);

                            LinkHolder holder = new LinkHolder();
                            holder.linkContainer = (RelativeLayout) rtvView.findViewById(R.id.rl_link_image);
                            holder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                            holder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                            holder.content = (TextView) rtvView.findViewById(R.id.tv_content);
                            holder.linkIcon = (ChatImageView) rtvView.findViewById(R.id.iv_icon);
                            holder.linkTitle = (TextView) rtvView.findViewById(R.id.tv_title);
                            holder.linkDesc = (TextView) rtvView.findViewById(R.id.tv_desc);
                            holder.groupView = rtvView.findViewById(R.id.chat_group_view);
                            holder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                            holder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                            holder.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                            holder.progressBar = (ProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                            holder.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                            holder.parentView = holder.content;
                            rtvView.setTag(holder);
                        }

                    } else {
                        if (isEncloseUrl) {
                            rtvView = inflater.inflate(R.layout.chatting_item_text_msg_url_secret_come, null);

                            // The incoming link holder looks up no fail button, progress bar or
                            // read icon, so those fields stay null.
                            LinkHolder holder = new LinkHolder();
                            holder.linkContainer = (RelativeLayout) rtvView.findViewById(R.id.rl_link_image);
                            holder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                            holder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                            holder.content = (TextView) rtvView.findViewById(R.id.tv_content);
                            holder.linkIcon = (ChatImageView) rtvView.findViewById(R.id.iv_icon);
                            holder.linkTitle = (TextView) rtvView.findViewById(R.id.tv_title);
                            holder.linkDesc = (TextView) rtvView.findViewById(R.id.tv_desc);
                            holder.groupView = rtvView.findViewById(R.id.chat_group_view);
                            holder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                            holder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                            holder.parentView = holder.content;
                            rtvView.setTag(holder);

                        } else {
                            rtvView = inflater.inflate(R.layout.chatting_item_text_msg_secret_come, null);

                            TranslationHolder holder = new TranslationHolder();
                            holder.content = (TextView) rtvView.findViewById(R.id.tv_content);
                            holder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                            holder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                            holder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                            holder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);

                            holder.parentView = holder.content;
                            // Only incoming plain text rows look up the translation views; other
                            // TranslationHolders leave them null.
                            holder.translationText = (TextView) rtvView.findViewById(R.id.tv_translation);
                            holder.translationLayout = (TextView) rtvView.findViewById(R.id.v_ll_content_liner);
                            holder.translatingText = (TextView) rtvView.findViewById(R.id.tv_ts_content);
                            holder.translatingIcon = (ImageView) rtvView.findViewById(R.id.iv_translating);
                            holder.contentLayout = rtvView.findViewById(R.id.ll_content);
                            rtvView.setTag(holder);
                        }
                    }
                    break;
                case 6:
                    if (isIncoming) {
                        rtvView = inflater.inflate(R.layout.chatting_item_emoji_msg_secret_come, null);

                    } else {
                        rtvView = inflater.inflate(R.layout.chatting_item_emoji_msg_secret_to, null);
                    }

                    // Stickers use one holder for both directions; the read icon is looked up only
                    // for outgoing rows, and findViewById gives null for views a layout does not
                    // contain.
                    StickerHolder holder = new StickerHolder();
                    holder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                    holder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                    holder.gifEmoji = (GIFImageLoadView) rtvView.findViewById(R.id.gif_emoji);
                    holder.progressBar = (ProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                    holder.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                    holder.parentView = rtvView.findViewById(R.id.parent_view);
                    holder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                    holder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    if (!isIncoming) {
                        holder.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                    }
                    rtvView.setTag(holder);
                    break;
                case 3:
                case 4:
                    if (isIncoming) {
                        rtvView = inflater.inflate(R.layout.chatting_item_image_msg_secret_come, null);

                    } else {
                        rtvView = inflater.inflate(R.layout.chatting_item_image_msg_secret_to, null);
                    }
                    // Types 3 and 4 share a layout holding both a bubble image and a GIF view;
                    // bindMessageView shows one of them depending on getIsGif.
                    SmallStickerHolder shd = new SmallStickerHolder();
                    shd.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                    shd.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                    shd.bubbleImage = (BubbleImageView) rtvView.findViewById(R.id.iv_image);
                    shd.gifImage = (GIFImageLoadView) rtvView.findViewById(R.id.iv_image_gif);
                    shd.parentView = rtvView.findViewById(R.id.parent_view);
                    shd.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                    shd.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    // Outgoing rows get the send-state views; incoming rows get the unread overlay
                    // and unread icon instead.
                    if (!isIncoming) {
                        shd.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                        shd.progressBar = (ProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                        shd.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                    } else {
                        shd.unreadImage = (ImageView) rtvView.findViewById(R.id.chatting_item_image_unread);
                        shd.unreadIcon = (ImageView) rtvView.findViewById(R.id.chat_unread_state);
                    }
                    rtvView.setTag(shd);
                    break;
                case 2:
                    if (isIncoming) {
                        rtvView = inflater.inflate(R.layout.chatting_item_voice_msg_secret_come, null);

                    } else {
                        rtvView = inflater.inflate(R.layout.chatting_item_voice_msg_secret_to, null);
                    }
                    VoiceHolder vmh = new VoiceHolder();
                    vmh.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                    vmh.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                    vmh.progressBar = (ProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                    vmh.soundIcon = (ImageView) rtvView.findViewById(R.id.iv_show_sound);
                    vmh.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                    vmh.soundLengthText = (TextView) rtvView.findViewById(R.id.tv_show_sound_length_value);
                    vmh.parentLayout = (RelativeLayout) rtvView.findViewById(R.id.parent_view);
                    vmh.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                    vmh.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    // For voice rows the countdown hides and shows the same RelativeLayout that
                    // the holder keeps as parentLayout.
                    vmh.parentView = vmh.parentLayout;
                    if (isIncoming) {
                        vmh.unreadIcon = (ImageView) rtvView.findViewById(R.id.chat_unread_state);
                        vmh.nicknameText = (OfficeTextView) rtvView.findViewById(R.id.tv_nickname);
                    } else {
                        vmh.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                    }
                    rtvView.setTag(vmh);
                    break;
                case 5:
                    if (isIncoming) {
                        rtvView = inflater.inflate(R.layout.chatting_item_video_msg_secret_come, null);

                    } else {
                        rtvView = inflater.inflate(R.layout.chatting_item_video_msg_secret_to, null);

                    }
                    FileHolder fileHolder = new FileHolder();
                    fileHolder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                    fileHolder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
                    fileHolder.circularProgress = (CircularProgressBar) rtvView.findViewById(R.id.chat_send_state_progress);
                    fileHolder.failButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_fail);
                    fileHolder.videoImage = (BubbleImageView) rtvView.findViewById(R.id.chatting_item_video_image);
                    fileHolder.videoPlayIcon = (ImageView) rtvView.findViewById(R.id.chatting_item_video_play);
                    fileHolder.videoFileSize = (TextView) rtvView.findViewById(R.id.chat_video_filesize);
                    fileHolder.videoTimeSize = (TextView) rtvView.findViewById(R.id.chat_video_timesize);
                    fileHolder.parentView = rtvView.findViewById(R.id.parent_view);
                    fileHolder.deleteButton = (ImageButton) rtvView.findViewById(R.id.chat_send_state_delete);
                    fileHolder.destroyAnimView = (ImageView) rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                    fileHolder.destroyTimerText = (TextView) rtvView.findViewById(R.id.chat_text_timer);
                    if (isIncoming) {
                        fileHolder.unreadIcon = (ImageView) rtvView.findViewById(R.id.chat_unread_state);
                    } else {
                        fileHolder.readIcon = (ImageView) rtvView.findViewById(R.id.chat_send_state_read);
                    }
                    rtvView.setTag(fileHolder);
                    break;
                case 88:
                      // Types 88 and 89 share createCallView; only type 88 receives the call icon
                      // beside the content.
                      rtvView = createCallView(88, isIncoming);
                    break;
                case 89:
                      rtvView = createCallView(89, isIncoming);

                    break;
                // System rows use a holder that the shared pass in bindMessageView skips, so they
                // get no date header, status icons or countdown.
                case 10000:
                    rtvView = inflater.inflate(R.layout.chatting_item_system_msg, null);
                    SystemMsgHolder systemHolder = new SystemMsgHolder();
                    systemHolder.systemText = (TextView) rtvView.findViewById(R.id.tv_content);
                    systemHolder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
                    rtvView.setTag(systemHolder);
                    break;
                // SafeTalkHolder, like PrivacyQuitHolder and PrivacyNoticeHolder below, is
                // declared in this class and does not extend BaseHolder, so the shared pass in
                // bindMessageView skips these rows.
                case 29:
                	rtvView = inflater.inflate(R.layout.view_safe_talk, null);
                	SafeTalkHolder sthder = new SafeTalkHolder();
                	sthder.inviteText = (TextView)rtvView.findViewById(R.id.tv_safe_talk_invite);
                	sthder.allowCopyText = (TextView)rtvView.findViewById(R.id.tv_allow_copy);
                	sthder.destroyTimeText = (TextView)rtvView.findViewById(R.id.tv_self_destroy);
                	sthder.expandButton = (ImageButton)rtvView.findViewById(R.id.cb_extends);
                	sthder.introLayout = (LinearLayout)rtvView.findViewById(R.id.ll_introduce);
                	sthder.introLine = rtvView.findViewById(R.id.line_intro);
                	sthder.settingLine = rtvView.findViewById(R.id.line_set);
                	sthder.privacySettingLayout = (RelativeLayout)rtvView.findViewById(R.id.btn_privacy_setting);
                	sthder.noticeLineLayout = (LinearLayout)rtvView.findViewById(R.id.lv_line_notice);
                	sthder.startTimeText = (TextView)rtvView.findViewById(R.id.tv_start_time);
                	sthder.noticeBgLayout = (LinearLayout)rtvView.findViewById(R.id.ll_notice_bg);
                	rtvView.setTag(sthder);
                	break;
                case 30:
                	rtvView = inflater.inflate(R.layout.item_privacy_talk_quit, null);
                	PrivacyQuitHolder pqhder = new PrivacyQuitHolder();
                	pqhder.quitText = (TextView)rtvView.findViewById(R.id.tv_private_quit);
                	pqhder.overTimeText = (TextView)rtvView.findViewById(R.id.tv_over_time);
                	rtvView.setTag(pqhder);
                	break;
                case 31:
                	rtvView = inflater.inflate(R.layout.item_notify_privacy_talk, null);
                	PrivacyNoticeHolder pnhder = new PrivacyNoticeHolder();
                	pnhder.content = (TextView)rtvView.findViewById(R.id.tv_content);
                	rtvView.setTag(pnhder);
                	break;
                case 48:
                	if (isIncoming) {
                		rtvView = inflater.inflate(R.layout.chatting_item_location_msg_secret_come, null);
                	} else {
                		rtvView = inflater.inflate(R.layout.chatting_item_location_msg_secret_to, null);
                	}
                	// Location rows: outgoing views get the send-state views, incoming ones the
                	// unread overlay and icon, mirroring the image rows.
                	BubbleImageHolder bih = new BubbleImageHolder();
                	bih.content = (TextView)rtvView.findViewById(R.id.tv_content);
                	bih.locationDesc = (TextView)rtvView.findViewById(R.id.tv_location_desc);
                	bih.bubbleImage = (BubbleImageView)rtvView.findViewById(R.id.iv_location_map);
                	bih.sendTimeText = (TextView)rtvView.findViewById(R.id.tv_sendTime);
                	bih.parentView = rtvView.findViewById(R.id.parent_view);
                	bih.destroyTimerText = (TextView)rtvView.findViewById(R.id.chat_text_timer);
                	bih.destroyAnimView = (ImageView)rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                	bih.parentView = rtvView.findViewById(R.id.parent_view);
                	if (isIncoming) {
                		bih.unreadImage = (ImageView)rtvView.findViewById(R.id.chatting_item_image_unread);
                		bih.unreadIcon = (ImageView)rtvView.findViewById(R.id.chat_unread_state);
                	} else {
                		bih.readIcon = (ImageView)rtvView.findViewById(R.id.chat_send_state_read);
                		bih.failButton = (ImageButton)rtvView.findViewById(R.id.chat_send_state_fail);
                		bih.progressBar = (ProgressBar)rtvView.findViewById(R.id.chat_send_state_progress);
                	}
                	rtvView.setTag(bih);
                	break;
                case 85:
                	if (isIncoming) {
                		rtvView = inflater.inflate(R.layout.chatting_item_friend_card_secret_msg_come, null);
                	} else {
                		rtvView = inflater.inflate(R.layout.chatting_item_friend_card_secret_msg_to, null);
                	}
                	// Card rows look up the send-state views only when outgoing; incoming card
                	// holders keep them null.
                	CardHolder cardHolder = new CardHolder();
                	cardHolder.sendTimeText = (TextView)rtvView.findViewById(R.id.tv_sendTime);
                	cardHolder.avatarView = (AvatarImageView)rtvView.findViewById(R.id.iv_userHead);
                	cardHolder.friendAvatar = (AvatarImageView)rtvView.findViewById(R.id.friend_avatar);
                	cardHolder.parentView = rtvView.findViewById(R.id.parent_view);
                	cardHolder.friendName = (OfficeTextView)rtvView.findViewById(R.id.friend_name);
                	cardHolder.charmText = (TextView)rtvView.findViewById(R.id.friend_purpose_charm);
                	cardHolder.ageView = (SexAgeView)rtvView.findViewById(R.id.friend_age);
                	cardHolder.friendshipIcon = (ImageView)rtvView.findViewById(R.id.friend_purpose_frienship);
                	cardHolder.relationshipIcon = (ImageView)rtvView.findViewById(R.id.friend_purpose_relationship);
                	cardHolder.datingIcon = (ImageView)rtvView.findViewById(R.id.friend_purpose_dating);
                	cardHolder.destroyTimerText = (TextView)rtvView.findViewById(R.id.chat_text_timer);
                	cardHolder.destroyAnimView = (ImageView)rtvView.findViewById(R.id.chat_msg_destroy_anmation_view);
                	if (!isIncoming) {
                		cardHolder.progressBar = (ProgressBar)rtvView.findViewById(R.id.chat_send_state_progress);
                		cardHolder.failButton = (ImageButton)rtvView.findViewById(R.id.chat_send_state_fail);
                		cardHolder.readIcon = (ImageView)rtvView.findViewById(R.id.chat_send_state_read);
                	}
                	rtvView.setTag(cardHolder);
                	break;
                // The divider row gets no tag, so bindMessageView finds a null tag and does
                // nothing for it.
                case 10:
                	rtvView = inflater.inflate(R.layout.chatting_item_newmsg_dividing_line, null);
                	break;
                // Any other type leaves rtvView null, so the caller receives null and has to
                // supply its own view.
                default:
                    break;
            }
        }
        return rtvView;
    }

    // Fills a view made by createMessageView for the same message type, then runs the shared pass
    // for any tag that is a BaseHolder other than SystemMsgHolder. Types without a case here, such
    // as 10, get only that shared pass.
    public final void bindMessageView(final View convertView, final ChatMsg msg, final boolean isIncoming) {
        switch (msg.getMsgType()) {
            case 1:
                bindContent(convertView, msg, isIncoming);
                break;
            case 89:
                // Type 89 is bound through bindTextBubble with false as its last argument, the
                // same call used for type 88 below.
                bindTextBubble(convertView, msg, false);
                break;
            case 6:
                bindSticker(convertView, msg, isIncoming);
                break;
            case 3:
            case 4:
                // Types 3 and 4 are bound inline: the bubble is sized, the unread overlay set,
                // then either a still image or a GIF is shown.
                final SmallStickerHolder imageHolder = (SmallStickerHolder) convertView.getTag();
                ViewGroup.LayoutParams params = imageHolder.bubbleImage.getLayoutParams();
                // scaleSize returns width at index 0 and height at index 1, and the bubble's
                // layout params are set from them before any image is loaded.
                int[] size = ImageUtils.scaleSize(msg.getWidth(), msg.getHeight());
                params.height = size[1];
                params.width = size[0];
                imageHolder.bubbleImage.setLayoutParams(params);
                // Read once so the overlay and the image loading below agree on the unread state
                // at bind time.
                boolean isUnread = ChatFileNameBuilder.isUnread(msg);
                if (ChatFileNameBuilder.isIncoming(msg)) {
                    if (isUnread) {
                        imageHolder.unreadImage.setVisibility(View.VISIBLE);

                    } else {
                        imageHolder.unreadImage.setVisibility(View.GONE);
                    }
                }

                bindAvatar(imageHolder.avatarView, msg);
                // Any getIsGif value other than 2 shows the still bubble image; only 2 switches to
                // the GIF view.
                if (msg.getIsGif().intValue() != 2) {
                    imageHolder.bubbleImage.setVisibility(View.VISIBLE);
                    imageHolder.gifImage.setVisibility(View.GONE);
                    imageHolder.bubbleImage.setImage(ChatFileNameBuilder.getImagePath(msg), isUnread);
                } else {
                    imageHolder.bubbleImage.setVisibility(View.GONE);
                    imageHolder.gifImage.setVisibility(View.VISIBLE);
                    // An incoming GIF counts as viewed as soon as it is bound: status 5 is set and
                    // stored, its countdown is started, and the unread markers are hidden.
                    if (ChatFileNameBuilder.isIncoming(msg)) {
                        msg.setStatus(5);
                        imageHolder.unreadIcon.setVisibility(View.GONE);
                        imageHolder.unreadImage.setVisibility(View.GONE);
                        applySecretState(imageHolder, msg);
                        getChatMsgManager().updateStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
                    }

                    bindSmallSticker(imageHolder, msg);
                }

                // Runs after the GIF branch may have changed the status, so the icon reflects the
                // status set just above.
                updateImageStatusIcon(imageHolder.unreadIcon, msg, ChatFileNameBuilder.isIncoming(msg));
                imageHolder.parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Taps on GIF rows do nothing; only still images react.
                        if (msg.getIsGif().intValue() != 2) {
                            // Without a mounted SD card a toast is shown and nothing else happens.
                            if (!DeviceUtils.isSdCardMounted()) {
                                Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                            } else if (ChatFileNameBuilder.isIncoming(msg) && msg.getStatus().intValue() != 5) {
                                msg.setStatus(5);
                                imageHolder.unreadImage.setVisibility(View.GONE);
                                imageHolder.unreadIcon.setVisibility(View.GONE);
                                imageHolder.bubbleImage.setImage(ChatFileNameBuilder.getImagePath(msg), false);
                                applySecretState(imageHolder, msg);
                                getChatMsgManager().updateStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
                            } else if (groupNameListener != null) {
                                groupNameListener.onMsgClick(msg);
                            }
                        }
                    }
                });
                // A long press always opens the message menu and consumes the event.
                imageHolder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(final View v) {
                        msgActionHelper.showMsgMenu(msg);
                        return true;
                    }
                });
                // Touches on the whole row are routed to the listener the bubble image supplies,
                // not to the image alone.
                imageHolder.parentView.setOnTouchListener(imageHolder.bubbleImage.getTouchListener());
                break;
            case 2:
                bindVoice(convertView, msg, isIncoming);
                break;
            case 5:
                final FileHolder fileHolder = (FileHolder) convertView.getTag();
                // The video length gets an apostrophe after it; a length of 12 is shown as 12'.
                fileHolder.videoTimeSize.setText(msg.getLength() + "'");
                bindFileProgress(fileHolder, msg);
                updateImageStatusIcon(fileHolder.unreadIcon, msg, ChatFileNameBuilder.isIncoming(msg));
                // True only for an incoming secret video still unread; it selects the cover passed
                // to ImageCache and the play icon below.
                boolean tempUnread = false;
                if (msg.getSecret() && ChatFileNameBuilder.isIncoming(msg) && ChatFileNameBuilder.isUnread(msg)) {
                    tempUnread = true;
                }
                if (msg.getContent().startsWith("http://")) {
                    com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                    // init is called before the display options are read from ImageOptionsUtil.
                    ImageOptionsUtil.init();
                    imageLoader.displayImage(msg.getContent(),
                            fileHolder.videoImage, ImageOptionsUtil.getDisplayOptions(true));
                } else {
                    ImageCache.getInstance().showVideoCover(fileHolder.videoImage, msg.getContent(), ChatFileNameBuilder.isIncoming(msg), tempUnread);
                }
                // The play icon is set only for incoming secret videos; every other row keeps
                // whatever icon the view already shows.
                if (msg.getSecret() && ChatFileNameBuilder.isIncoming(msg)) {
                    if (tempUnread) {
                        fileHolder.videoPlayIcon.setImageResource(R.drawable.secret_image_unread);
                    } else {
                        fileHolder.videoPlayIcon.setImageResource(R.drawable.chat_video_preview_btn);
                    }
                }
                fileHolder.parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // The first tap on an incoming secret video not yet at status 5 reveals
                        // it: icon and cover swapped, unread icon hidden, countdown started,
                        // status 5 stored. Any other tap goes to bindImage.
                        if (msg.getSecret() && msg.getStatus().intValue() != 5 && ChatFileNameBuilder.isIncoming(msg)) {
                            msg.setStatus(5);
                            fileHolder.videoPlayIcon.setImageResource(R.drawable.chat_video_preview_btn);
                            ImageCache.getInstance().showVideoCover(fileHolder.videoImage, msg.getContent(), ChatFileNameBuilder.isIncoming(msg), false);
                            fileHolder.unreadIcon.setVisibility(View.GONE);
                            applySecretState(fileHolder, msg);
                            getChatMsgManager().updateStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
                        } else {
                            bindImage(msg, fileHolder.unreadIcon, ChatFileNameBuilder.isIncoming(msg));
                        }
                    }
                });
                fileHolder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(final View v) {
                        msgActionHelper.showMsgMenu(msg);
                        return true;
                    }
                });
                fileHolder.parentView.setOnTouchListener(fileHolder.videoImage.getTouchListener());
                bindAvatar(fileHolder.avatarView, msg);
                // bindResendButton is given the delete button together with the message and its
                // direction.
                bindResendButton(msg, fileHolder.deleteButton, ChatFileNameBuilder.isIncoming(msg));
                break;
            case 10000:
                final SystemMsgHolder systemMsgHolder = (SystemMsgHolder) convertView.getTag();
                // Only a system message whose id is exactly -34 is rendered as HTML and made
                // clickable to open AddFriendVerifyActivity for the chat friend; every other
                // system message is shown as plain text.
                if ((msg.getId() != null) && (msg.getId().longValue() == -34)) {
                    systemMsgHolder.systemText.setText(Html.fromHtml(msg.getContent()));
                    systemMsgHolder.systemText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            AddFriendVerifyActivity.startVerify(activity, msg.getChatFriend());
                        }
                    });
                } else {
                    systemMsgHolder.systemText.setText(msg.getContent());
                }
                break;
            case 88:
                bindTextBubble(convertView, msg, false);
                break;
            case 29:
            	final SafeTalkHolder stHolder = (SafeTalkHolder)convertView.getTag();
            	// The display name carried on the message is preferred, falling back to the
            	// friend's nickname. Everything in this case runs only when the friend lookup
            	// succeeds; otherwise the row is left as it was.
            	String fromUserName = msg.mChatFriendDisplayName;
            	Friend friend = CoreManager2.getInstance().getFriendModule().getFriend(msg.getChatFriend());
            	if (friend != null) {
            		if (TextUtils.isEmpty(fromUserName)) {
                		fromUserName = friend.getNickName();
                	}
            		// The name is HTML-escaped before it is wrapped in font tags, so markup inside
            		// a name is shown as text instead of being parsed by Html.fromHtml.
            		fromUserName = SpannableUtils.escapeHtml(fromUserName);
                	fromUserName = "<strong><font color=\"#e36c55\">" + fromUserName + "</font></strong>";
                	String inviteInfo = null;
                	if (ChatFileNameBuilder.isIncoming(msg)) {
                		inviteInfo = activity.getString(R.string.message_txt_secretchat_invite);
                	} else {
                		inviteInfo = activity.getString(R.string.chat_txt_secretchat_invite);
                	}
                	// The template receives the highlighted name plus an opening and a closing
                	// tag, so it can highlight a part of its own wording as well.
                	inviteInfo = String.format(inviteInfo, fromUserName, "<strong><font color=\"#e36c55\">", "</font></strong>");
                	stHolder.inviteText.setText(Html.fromHtml(inviteInfo));
                	// The self-destroy duration and the copy permission both come from the
                	// friend's settings through ChatFileChecker, each highlighted and placed into
                	// its own string template.
                	String durationStr = ImageUtils.formatDuration(ChatFileChecker.getSecretDuration(friend), activity);
                	durationStr = "<font color=\"#e36c55\" >" + durationStr + "</font>";
                	durationStr = String.format(activity.getString(R.string.chat_txt_secretchat_time2), durationStr);
                	stHolder.destroyTimeText.setText(Html.fromHtml(durationStr));
                	String allowCopyStr = activity.getString(R.string.txt_yes);
                	String allowCopyNo = activity.getString(R.string.txt_no);
                	boolean allowCopy = ChatFileChecker.isAllowCopy(friend);
                	allowCopyStr = "<font color=\"#e36c55\" >" + (allowCopy ? allowCopyStr : allowCopyNo) + "</font>";
                	allowCopyStr = String.format(activity.getString(R.string.chat_txt_secretchat_option), allowCopyStr);
                	stHolder.allowCopyText.setText(Html.fromHtml(allowCopyStr));
                	final LinearLayout introLayout = stHolder.introLayout;
                	final View introLine = stHolder.introLine;
                	stHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			// The message's height field serves as an expand flag for this row: 20
                			// means expanded and any other value collapsed. The toggle changes msg
                			// in memory only; nothing is stored here.
                			if (msg.getHeight() == 20) {
                				introLayout.setVisibility(View.GONE);
                				introLine.setVisibility(View.GONE);
                				msg.setHeight(0);
                				((ImageView)v).setImageResource(R.drawable.check_box_down);
                			} else {
                				introLayout.setVisibility(View.VISIBLE);
                				introLine.setVisibility(View.VISIBLE);
                				msg.setHeight(20);
                				((ImageView)v).setImageResource(R.drawable.check_box_up);
                			}
                		}
                	});
                	// Opens the chat settings for the adapter's friend field, not for the friend
                	// looked up above.
                	stHolder.privacySettingLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ChatSetActivity.start(activity, ChatMessageAdapter.this.friend.getUserName());
						}
                	});
                	final ImageView triangleView = (ImageView)convertView.findViewById(R.id.iv_triangle);
                	// Status 4 plays a one-time slide-in with the triangle shown during it, then
                	// status 5 is set and stored, so later binds of this row skip the animation.
                	if (msg.getStatus() == 4) {
                		Resources resource = activity.getResources();
                		int px = resource.getDimensionPixelSize(R.dimen.safe_talk_notice_offset);
                		// X stays at 0 relative to the parent while Y moves from -px absolute to 0
                		// over 500 ms, so the row slides down into place.
                		TranslateAnimation animation  = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT
                				, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE
	                			, -px, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                		stHolder.introLayout.setVisibility(View.VISIBLE);
                		stHolder.introLine.setVisibility(View.VISIBLE);
                		animation.setDuration(500);
                		animation.setInterpolator(new AccelerateInterpolator());
                		animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								triangleView.setVisibility(View.VISIBLE);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								triangleView.setVisibility(View.GONE);
							}
                		});
                		convertView.startAnimation(animation);
                		msg.setStatus(5);
                		getChatMsgManager().updateStatusInTable(msg.getChatFriend()
                				, msg.getClientMsgID(), msg.getStatus());
                	} else {
                		triangleView.setVisibility(View.GONE);
                	}
                	// Applied after the animation branch, so the expand flag decides the final
                	// visibility of the intro, even over the VISIBLE set when the animation
                	// starts.
                	if (msg.getHeight() == 20) {
                		stHolder.expandButton.setImageResource(R.drawable.check_box_up);
                		stHolder.introLayout.setVisibility(View.VISIBLE);
                		stHolder.introLine.setVisibility(View.VISIBLE);
                	} else {
                		stHolder.expandButton.setImageResource(R.drawable.check_box_down);
                		stHolder.introLayout.setVisibility(View.GONE);
                		stHolder.introLine.setVisibility(View.GONE);
                	}
                	// A show status of 5 adds the start-time notice, formatted with date_yesterday
                	// as the label for a timestamp that falls on the previous day.
                	if (msg.getShowStatus() == 5) {
                		stHolder.noticeLineLayout.setVisibility(View.VISIBLE);
                		String startTimeStr = ImageUtils.formatTimeStamp(msg.getTimeStamp().longValue(), activity, R.string.date_yesterday);
                		startTimeStr = String.format(activity.getString(R.string.chat_txt_secretchat_start), startTimeStr);
                		stHolder.startTimeText.setText(startTimeStr);
                	} else {
                		stHolder.noticeLineLayout.setVisibility(View.GONE);
                	}
                	// Status 30 turns the row into a plain gray notice: settings, expand button
                	// and intro are all hidden, overriding the expand state chosen above.
                	if (msg.getStatus() == 30) {
                		stHolder.privacySettingLayout.setVisibility(View.GONE);
                		stHolder.settingLine.setVisibility(View.GONE);
                		stHolder.expandButton.setVisibility(View.GONE);
                		stHolder.introLayout.setVisibility(View.GONE);
                		stHolder.introLine.setVisibility(View.GONE);
                		stHolder.noticeBgLayout.setBackgroundResource(R.drawable.bg_rounded_gray_white);
                	} else {
                		stHolder.privacySettingLayout.setVisibility(View.VISIBLE);
                		stHolder.settingLine.setVisibility(View.VISIBLE);
                		stHolder.expandButton.setVisibility(View.VISIBLE);
                		stHolder.noticeBgLayout.setBackgroundResource(R.drawable.bg_safe_talk_notice); 
                	}
            	}
            	break;
            case 30:
            	PrivacyQuitHolder pqholder = (PrivacyQuitHolder)convertView.getTag();
            	// fromUserName and friend are the locals declared under case 29; they share the
            	// switch block's scope and are assigned afresh here before use.
            	fromUserName = msg.mChatFriendDisplayName;
            	if (TextUtils.isEmpty(fromUserName)) {
        			friend = CoreManager2.getInstance().getFriendModule()
        					.getFriend(msg.getChatFriend());
        			if (friend != null) {
        				fromUserName = friend.getNickName();
        			}
        		}
        		// A height of exactly 0 selects the localized quit template with the highlighted
        		// name; a null or any other height shows the raw content instead.
        		if (msg.getHeight() != null && msg.getHeight() == 0) {
    				String quitInfo = null;
                	if (ChatFileNameBuilder.isIncoming(msg)) {
                		quitInfo = activity.getString(R.string.message_txt_secretchat_quit);
                	} else {
                		quitInfo = activity.getString(R.string.chat_txt_secretchat_quit);
                	}
                	fromUserName = "<strong><font color=\"#ffa236\">" + SpannableUtils.escapeHtml(fromUserName) + "</font></strong>";
                	quitInfo = String.format(quitInfo, fromUserName, "<strong><font color=\"#ffa236\">", "</font></strong>");
                	pqholder.quitText.setText(Html.fromHtml(quitInfo));
	        	} else {
	        		pqholder.quitText.setText(msg.getContent());
	        	}
        		// The end time always comes from the message timestamp, whichever quit text was
        		// chosen above.
        		String quitInfo = ImageUtils.formatTimeStamp(msg.getTimeStamp().longValue(), activity, R.string.date_yesterday);
        		quitInfo = String.format(activity.getString(R.string.chat_txt_secretchat_over), quitInfo);
        		pqholder.overTimeText.setText(quitInfo);
            	break;
            case 31:
            	// Incoming notices name the other party, using the same fallback to the friend's
            	// nickname; outgoing notices use the user's own nickname from the account info.
            	if (ChatFileNameBuilder.isIncoming(msg)) {
            		fromUserName = msg.mChatFriendDisplayName;
                	if (TextUtils.isEmpty(fromUserName)) {
            			friend = CoreManager2.getInstance().getFriendModule()
            					.getFriend(msg.getChatFriend());
            			if (friend != null) {
            				fromUserName = friend.getNickName();
            			}
            		}
            	} else {
            		fromUserName = accountInfo.getNickName();
            	}
            	String strName = SpannableUtils.escapeHtml(fromUserName);
            	String content = "";
            	PrivacyNoticeHolder nholder = (PrivacyNoticeHolder)convertView.getTag();
            	try {
					// Content is a JSON object with integer fields type and value. Type 0 formats
					// value as a duration; type 1 shows yes for any nonzero value and no for 0, so
					// {"type":1,"value":0} highlights no. Other types leave content empty, which
					// clears the text; malformed JSON leaves it unchanged and prints the stack
					// trace.
					JSONObject object = new JSONObject(msg.getContent());
					int type = object.getInt("type");
					int value = object.getInt("value");
					switch(type) {
					case 0:
						fromUserName = "<strong><font color=\"#e36c55\">" + ImageUtils.formatDuration(value, activity) + "</font></strong>";
						if (ChatFileNameBuilder.isIncoming(msg)) {
							// Incoming templates get the escaped sender name and the highlighted
							// value; the outgoing templates get only the value.
							content = String.format(activity.getString(R.string.chat_txt_secretchat_settime), strName, fromUserName);
						} else {
							content = String.format(activity.getString(R.string.chat_txt_secretchat_settime1), fromUserName);
						}
						break;
					
					case 1:
						fromUserName = activity.getString(R.string.txt_yes);
						String fromUserName2 = activity.getString(R.string.txt_no);
						fromUserName = "<strong><font color=\"#e36c55\">" + (value != 0 ? fromUserName : fromUserName2) + "</font></strong>";
						if (ChatFileNameBuilder.isIncoming(msg)) {
							content = String.format(activity.getString(R.string.chat_txt_set_secretchat_option), strName, fromUserName);
						} else {
							content = String.format(activity.getString(R.string.chat_txt_set_secretchat_option1), fromUserName);
						}
						break;
					}
					nholder.content.setText(Html.fromHtml(content));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	break;
            
            case 48:
            	BubbleImageHolder bholder = (BubbleImageHolder)convertView.getTag();
            	// The description text is looked up from the view again rather than through the
            	// holder, and is filled with the message content.
            	TextView locationDescText = (TextView)convertView.findViewById(R.id.tv_location_desc);
            	locationDescText.setText(msg.getContent());
            	boolean incoming = ChatFileNameBuilder.isIncoming(msg);
            	bindBubbleImage(bholder, msg, incoming);
            	bindSecretImageMark(bholder, msg, incoming);
            	bindSendingState(bholder, msg, incoming);
            	View parentView = bholder.parentView;
            	BubbleImageView bubbleView = bholder.bubbleImage;
            	// The parent's width is copied from the bubble image after bindBubbleImage has
            	// run, so the row is as wide as the map image; setLayoutParams is called again so
            	// the new width is applied.
            	parentView.getLayoutParams().width = bubbleView.getLayoutParams().width;
            	parentView.setLayoutParams(parentView.getLayoutParams());
            	parentView.setOnClickListener(new LocationClickListener(bholder, msg));
            	parentView.setOnLongClickListener(new MsgLongClickListener(msg, incoming));
            	bindAvatar((AvatarImageView)convertView.findViewById(R.id.iv_userHead), msg);
            	break;
            case 85:
            	bindCard(convertView, msg, isIncoming);
            	break;
        }
        
        // Shared pass for holder-based rows: date header, status icons and, for outgoing rows
        // only, the retry click on the fail button.
        if (convertView != null) {
            if (convertView.getTag() != null &&
                    (convertView.getTag() instanceof BaseHolder) &&
                    !(convertView.getTag() instanceof SystemMsgHolder)) {
                final BaseHolder holder = (BaseHolder) convertView.getTag();
                bindDateHeader(holder, msg);
                bindStatusIcons(msg, holder, false);
                if (!isIncoming) {
                    bindRetryClick(holder.failButton, msg);
                }
                // Runs last, after bindStatusIcons, so the read icon and progress bar visibility
                // chosen by the secret-state logic take effect over the earlier settings.
                applySecretState(holder, msg);
            }
        }
    }

    // Click handler for location rows, keeping the holder and message it was bound with.
    private final class LocationClickListener implements View.OnClickListener {
		
    	private final ChatMsg msg;
    	private final BubbleImageHolder holder;
    	
    	public LocationClickListener(BubbleImageHolder holder,ChatMsg msg) {
			this.msg = msg;
			this.holder = holder;
		}
    	
		@Override
		public final void onClick(final View v) {
			// The first tap on an incoming secret location not yet at status 5 reveals the map
			// from msg.getUrl, starts the countdown and stores status 5; nothing else happens on
			// that tap.
			if (msg.getSecret() && msg.getStatus().intValue() != 5 && ChatFileNameBuilder.isIncoming(msg)) {
				String url = msg.getUrl();
				msg.setStatus(5);
				holder.unreadImage.setVisibility(View.GONE);
				holder.unreadIcon.setVisibility(View.GONE);
				applySecretState(holder, msg);
				holder.bubbleImage.setImage(url, false);
				getChatMsgManager().updateStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);				
			} else {
				try {
					// The file path holds JSON with longitude and latitude and the content holds
					// the address. Any parse error, or openMap returning false, falls back to
					// groupNameListener when it is set.
					String locationInfo = msg.getFilePath();
					String address = msg.getContent();
					boolean success = false;
					try {
						JSONObject object = new JSONObject(locationInfo);
						double longitude = object.getDouble("longitude");
						double latitude = object.getDouble("latitude");
						success = IntentUtils.openMap(activity, latitude, longitude, address);
					} catch(Exception e) {
						
					}
					if (!success) {
						if (groupNameListener != null) {
		            		groupNameListener.onMsgClick(msg);
		            	}
		            }
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		}
	}
    
	// Builds the shared view for types 88 and 89 with a TranslationHolder that has only content,
	// avatar and send time, so it has no send-state or countdown views. The drawable is loaded in
	// both cases but attached only for type 88.
	private View createCallView(int msgType, boolean isIncoming) {
        View rtvView;
        Drawable drawable;
        if (isIncoming) {
            rtvView = inflater.inflate(R.layout.chatting_item_call_msg_come, null);
            drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_come);

        } else {
            rtvView = inflater.inflate(R.layout.chatting_item_call_msg_to, null);
            drawable = activity.getResources().getDrawable(R.drawable.ic_voicechat_to);
        }
        TranslationHolder messageHolder = new TranslationHolder();
        messageHolder.content = (TextView) rtvView.findViewById(R.id.tv_content);
        messageHolder.avatarView = (AvatarImageView) rtvView.findViewById(R.id.iv_userHead);
        messageHolder.sendTimeText = (TextView) rtvView.findViewById(R.id.tv_sendTime);
        if (msgType == 88) {
            messageHolder.content.setCompoundDrawables(drawable, null, null, null);
        }

        rtvView.setTag(messageHolder);

        return rtvView;
    }

    // A negative destroy duration always counts as expired. Otherwise incoming messages are
    // expired only at status 4, and outgoing ones at any status from 11 to 15.
    private static boolean isExpired(ChatMsg msg, boolean isIncoming) {
        if (msg.getDestroyDuration().intValue() < 0) {
            return true;

        } else {
            if (isIncoming) {
                return msg.getStatus().intValue() == 4;
            } else {
                return msg.getStatus().intValue() == 12 ||
                        msg.getStatus().intValue() == 11 ||
                        msg.getStatus().intValue() == 13 ||
                        msg.getStatus().intValue() == 14 ||
                        msg.getStatus().intValue() == 15;
            }
        }
    }

    // Acts only on secret messages of the listed types; for the others, including 29 to 31 and 68,
    // it does nothing. Depending on direction and status it either hides the countdown or starts
    // it, and for outgoing rows it also sets the read icon.
    final void applySecretState(final BaseHolder holder, final ChatMsg msg) {
        if (msg != null && msg.getSecret()) {
            boolean shouldShow = false;
            switch (msg.getMsgType()) {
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
                    shouldShow = true;
                    break;
                case 29:
                case 30:
                case 31:
                case 68:
                default:
                	shouldShow = false;
                	break;
            }
            if (shouldShow) {
                // Incoming text, stickers and cards need no tap to reveal, so binding them sets
                // status 5 at once and the countdown starts on first display; other incoming types
                // wait until a click handler sets 5.
                if (ChatFileNameBuilder.isIncoming(msg)) {    // 对方发出的阅后即焚消息
                    if (msg.getMsgType() == 1 || msg.getMsgType() == 6 || msg.getMsgType() == 85) {
                        msg.setStatus(5);
                    }
                    // 如果倒计时结束则隐藏倒计时视图
                    if (isExpired(msg, true)) {
                        hideDestroyCountdown(holder);
                    } else {
                        if (msg.getStatus().intValue() == 5) {
                            startDestroyCountdown(holder, msg, true);
                        }
                    }

                } else {    // 我方发出的阅后即焚消息
                    // Statuses 2, 11, 13 and 15 hide the read icon; 12 shows the received icon and
                    // hides the progress bar; any other status leaves both as they are.
                    switch (msg.getStatus()) {
                    case 2:
                    case 11:
                    case 13:
                    case 15:
                        if (holder.readIcon != null) {
                            holder.readIcon.setVisibility(View.GONE);
                        }
                        break;
                    case 12:
                        if (holder.readIcon != null) {
                            holder.readIcon.setVisibility(View.VISIBLE);
                            holder.readIcon.setImageResource(R.drawable.secret_chat_received);
                        }
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        break;
                    }

                    // 如果倒计时结束则隐藏倒计时视图
                    if (isExpired(msg, false)) {
                        hideDestroyCountdown(holder);
                    } else {
                        // Outgoing rows start counting only once their status reaches 5; any other
                        // non-expired status leaves the countdown views untouched.
                        if (msg.getStatus().intValue() == 5) {
                            startDestroyCountdown(holder, msg, false);
                        }
                    }
                }
            }
        }
    }

    // Starts or resumes the countdown for a holder. The destroy time is fixed only while it is
    // still 0, so re-binding a row keeps the original deadline. Example: 5000 s now plus a
    // duration of 30 gives destroyTime 5030.
    private void startDestroyCountdown(BaseHolder holder, final ChatMsg msg, final boolean isIncoming) {
        // 记录阅读时间
        if (msg.getDestroyTime().longValue() == 0) {
            if (!isIncoming) {
                // Only outgoing rows touch the read icon here, so it is assumed to be present in
                // outgoing holders of the types that reach this method.
                holder.readIcon.setVisibility(View.VISIBLE);
                holder.readIcon.setImageResource(R.drawable.secret_chat_readed);
            }

            final String clientMsgId = msg.getClientMsgID();
            final String chatFriend = msg.getChatFriend();

            // Whole seconds, matching the unit of the destroy duration and of updateCountdown.
            long timestampSec = System.currentTimeMillis() / 1000;
            final long destroyTime = timestampSec + msg.getDestroyDuration().intValue();
            msg.setDestroyTime(destroyTime);

            // The new destroy time is written straight to the friend's message table by
            // ClientMsgID in the background; for incoming messages the chat module's deleteMsg is
            // then called for the same id.
            final AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                @Override
                protected final String doInBackground(final String... params) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ");
                    builder.append(ChatFileNameBuilder.getTableName(chatFriend));
                    builder.append(" set ");
                    builder.append(ChatMsgDao.Properties.DestroyTime.columnName).append("=").append(destroyTime);
                    // quotes are doubled so the id stays inside the SQL string literal
                    builder.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName).append("='")
                            .append(clientMsgId == null ? null : clientMsgId.replace("'", "''")).append("'");
                    getChatMsgManager().getDbHelper(chatFriend).execSql(builder.toString());
                    if (isIncoming) {
                        CoreManager2.getInstance().getChatModule().deleteMsg(chatFriend, clientMsgId);
                    }
                    return null;
                }
            };

            if (DeviceUtils.isAboveHoneycomb()) {
                task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }

        // Stores which message this holder counts down, since the ticker reads holder.msg and
        // holders are reused across rows.
        holder.msg = msg;
        // Draws the timer once at once, so the row does not wait up to a second for the first
        // tick.
        updateCountdown(holder, msg);
        // The contains check keeps a re-bound holder from being listed twice.
        if (!pendingDestroyList.contains(holder)) {
            pendingDestroyList.add(holder);
        }
        // The first tick comes after 50 ms; later ticks reschedule themselves every second.
        if (!destroyTickerRunning) {
            handler.removeCallbacks(destroyTicker);
            handler.postDelayed(destroyTicker, 50);
            destroyTickerRunning = true;
        }
    }

    // Restores the bubble, hides both countdown views and drops the holder from the ticker, so a
    // recycled row showing an expired or unrelated message stops counting down.
    private void hideDestroyCountdown(BaseHolder holder) {
        holder.parentView.setVisibility(View.VISIBLE);
        holder.destroyAnimView.setVisibility(View.GONE);
        holder.destroyTimerText.setVisibility(View.GONE);
        pendingDestroyList.remove(holder);
    }

    // Returns the seconds left, truncated to int, and redraws the countdown: above 3600 s the
    // timer is hidden and the read icon shown, otherwise the timer shows TimeUtil.formatCountdown.
    // Example: 3601 hides the timer; 90 is formatted and shown; 0 or less is still drawn here, and
    // the ticker then destroys the row.
    static int updateCountdown(BaseHolder holder, ChatMsg msg) {
        int duration = (int) (msg.getDestroyTime() - (System.currentTimeMillis() / 1000));
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }
        if (holder.readIcon != null) {
            holder.readIcon.setVisibility(View.GONE);
        }
        holder.destroyAnimView.setVisibility(View.GONE);
        holder.destroyTimerText.setVisibility(View.VISIBLE);
        holder.parentView.setVisibility(View.VISIBLE);
        if (duration > 3600) {
            if (holder.readIcon != null) {
                holder.readIcon.setVisibility(View.VISIBLE);
                holder.readIcon.setImageResource(R.drawable.secret_chat_readed);
            }
            holder.destroyTimerText.setVisibility(View.GONE);
        } else {
            holder.destroyTimerText.setText(TimeUtil.formatCountdown(duration));
        }
        return duration;
    }
    
    // Holder for type 31 rows: only the single notice text.
    public final class PrivacyNoticeHolder {
    	public TextView content;
    }

    // Holder for type 30 rows: the quit text and the end-time text.
    public final class PrivacyQuitHolder {
    	public TextView quitText;
    	public TextView overTimeText;
    }
    
    // Holder for type 29 rows; bindMessageView shows or hides its intro, settings and notice parts
    // according to the message's height, status and show status.
    public final class SafeTalkHolder {
    	public TextView inviteText;
    	public TextView destroyTimeText;
    	public TextView allowCopyText;
    	public ImageButton expandButton;
    	public LinearLayout introLayout;
    	public View introLine;
    	public View settingLine;
    	public RelativeLayout privacySettingLayout;
    	public LinearLayout noticeLineLayout;
    	public TextView startTimeText;
    	public LinearLayout noticeBgLayout;
    }
    
    // Implemented outside this adapter; called on the main thread with the message whose countdown
    // just ended.
    public interface DestroyListener {
        void onMessageDestroyed(ChatMsg resendMsg);
    }

}
