/*
 * Turns incoming chat messages into system notifications plus sound and vibration alerts, through
 * a single instance built on the application context. showChatNotification drops messages whose
 * conversation isn't cached, muted chats and messages that arrive while the account switch is off
 * or inside the no-disturb window. For the rest it builds the notification text and hands the
 * result to postNotification, then calls playAlert. postNotification queues a Handler message
 * spaced at least one second after the previous one using the shared nextAllowedTime, which a
 * time-change receiver resets. The handler cancels the other message ids, flashes the LED, wakes
 * the screen if needed and posts the notification.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.setting.account.NoDisturbSettings;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.receiver.CheckServiceBroadcastReceiver;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.account.AccountSettingSync;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 触发响铃、震动、顶部消息提示等。
 */
public class NotificationHelper {
    /**
     * Ids the handler cancels before posting, except the one being posted; an id of 0, 4 or 5
     * matches neither, so both 2 and 3 are cleared.
     */
    public static final int[] notificationIds = {2, 3};
    private static NotificationHelper instance;
    private final int minIntervalMs = 1000;
    private final int vibrateOnId = 1;
    private final int ledOnId = 2;
    public Context mContext;
    public BroadcastReceiver timeChangeReceiver;
    public ConcurrentHashMap<Integer, MessageResultCallback> pendingNotifications = new ConcurrentHashMap();
    /**
     * Earliest time the next queued notification may be shown; postNotification advances it one
     * second per post, and the receiver sets it back to 0.
     */
    private long nextAllowedTime;
    private NotificationManager notificationManager;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first calls getInstance; that thread must have a Looper or construction throws.
     */
    private final Handler notifyHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // What 1, the only value postNotification sends, proceeds only while account info
            // exists, so nothing is shown after logout; what 2 skips that check and any other
            // value is ignored.
            switch (message.what) {
                case 1:
                    if (ImCoreProvider.getInstance().getAccountModule().getAccountInfo() != null) {
                        break;
                    }
                    return;
                case 2:
                    break;
                default:
                    return;
            }
            if (message.obj != null) {
                // arg1 holds the id chosen by showChatNotification, 0, 4 or 5.
                int postedId = message.arg1;
                NotificationManager notificationManager2 = NotificationHelper.this.getNotificationManager();
                if (notificationManager2 != null) {
                    for (int id : notificationIds) {
                        if (id != postedId) {
                            notificationManager2.cancel(id);
                        }
                    }
                }
                Notification notification = (Notification) message.obj;
                // The LED notification uses id 1, which is not in notificationIds, so the cancel
                // loop above never removes it.
                NotificationHelper.this.flashLed();
                PowerManager.WakeLock wakeLock = null;
                // The bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on while the
                // notification is posted, and is released right after notify returns.
                if (NetworkUtils.isScreenOff(NotificationHelper.this.mContext)) {
                    wakeLock = ((PowerManager) NotificationHelper.this.mContext
                            .getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(
                                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                    "bright");
                    wakeLock.acquire();
                }
                final NotificationManager notificationManager = NotificationHelper.this.getNotificationManager();
                if (notificationManager != null) {
                    // A new Message has arg2 0 and postNotification leaves it there, so its posts
                    // use the arg1 id; the other branch shows a transient notification on id 20
                    // and cancels it two seconds later.
                    if (message.arg2 == 0) {
                        notificationManager.notify(null, message.arg1, notification);
                    } else {
                        notificationManager.notify(20, notification);
                        postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                notificationManager.cancel(20);
                            }
                        }, 2000);
                    }
                }
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }
    };

    /**
     * Time of the last playAlert call, read and written only inside the synchronized playAlert.
     */
    private long lastSoundTime = 0;
    /**
     * Up to 10 streams on the ring stream, so the volume follows the ringer volume.
     */
    private final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
    /**
     * Cached large icon for secret-chat notifications, decoded again if it is null or has been
     * recycled.
     */
    private Bitmap largeIcon;

    private NotificationHelper(Context context) {
        mContext = context;
        // On a time, date or time-zone change nextAllowedTime is set to 0, so postNotification
        // stops measuring delays against a timestamp from before the clock moved.
        timeChangeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                nextAllowedTime = 0;
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mContext.registerReceiver(timeChangeReceiver, intentFilter);
    }

    /**
     * Lazily builds the single instance with the application context under a class lock, applying
     * the stored locale before the constructor runs.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    ConfigManager.getInstance().applyStoredLocale();
                    instance = new NotificationHelper(MyApplication.getContext());
                }
            }
        }
        return instance;
    }

    // Posts an empty notification that only flashes the LED.
    private void flashLed() {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            Notification notification = new Notification();
            notification.ledARGB = 0xFF76EE00;
            notification.ledOnMS = 800;
            notification.ledOffMS = 1600;
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
            // Id 1 is shared with cancelMessageNotifications and cancelChatNotifications, which
            // both clear this LED notification.
            notificationManager.notify(1, notification);
        }
    }

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            synchronized (this) {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }
        }
        return notificationManager;
    }

    /**
     * Synchronized so that the lastSoundTime check and update happen as one step when several
     * messages arrive together.
     */
    public final synchronized void playAlert(String friendUserName) {
        boolean isMsgNotices = ImCoreProvider.getInstance().getAccountModule().isSwitchBit1Set();
        if (isMsgNotices) {
            //是否启动响铃提醒
            boolean isMsgRingSwith = ImCoreProvider.getInstance().getAccountModule().isSwitchBit2Set();
            //判断群和好友的免打扰设置
            if (isMsgRingSwith && friendUserName != null) {
                ImCoreProvider.getInstance().getChatModule();
                // The group or friend check only decides which mute bit to read; with a null name
                // the account ring switch stands as read.
                boolean isGroupOrFriend = ChatGroupUtils.isGroupId(friendUserName);
                boolean accept;
                if (isGroupOrFriend) {
                    accept = !GroupSettingUtil.isBit64Set(
                            ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(friendUserName));
                } else {
                    accept = !FriendSettingUtils.hasBit64(
                            ImCoreProvider.getInstance().getContactModule().getCachedFriend(friendUserName));
                }
                // A muted conversation turns off the ring but not vibration, which is decided
                // separately from isVibrate.
                isMsgRingSwith = accept;
            }

            boolean isVibrate = ImCoreProvider.getInstance().getAccountModule().isNeedVibrateNotify();

            // Calls less than a second apart refresh the timestamp and do nothing, so a burst
            // stays silent until it pauses: calls at 0, 600 and 1200 ms play only at 0, because
            // each gap is 600 ms.
            if (System.currentTimeMillis() - lastSoundTime < 1000) {
                lastSoundTime = System.currentTimeMillis();
            } else {
                lastSoundTime = System.currentTimeMillis();

                boolean play = false;
                if (isMsgRingSwith) {
                    // Sound is allowed only when the phone has no call ringing or active.
                    play = ((TelephonyManager) mContext.getSystemService(
                            Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE;
                }
                if (play) {
                    // 允许播放的时候再判断当前RingerMode是否为铃声模式
                    boolean ringer = ImCoreProvider.getInstance().getAccountModule().isSwitchBit2Set();
                    if (ringer && ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                            .getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        ringer = false;
                    }
                    if (ringer) {
                        // 可以播放
                        try {
                            // The sample is loaded again on each alert and played from the
                            // load-complete listener, which plays whatever sample finished loading
                            // with full volume, no loop and normal rate.
                            soundPool.load(mContext, R.raw.beep, 1);
                            soundPool.setOnLoadCompleteListener(new android.media.SoundPool.OnLoadCompleteListener() {
                                @Override
                                public final void onLoadComplete(SoundPool soundpool,
                                                                 int sampleId,
                                                                 int status) {
                                    soundpool.play(sampleId, 1, 1, 0, 0, 1);
                                }
                            });
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The stored flag defaults to true when unset, so only the account setting blocks
                // vibration in that case.
                if (isVibrate && ConfigManager.getInstance().getBoolean("need_vibrate_notify", true)) {
                    Vibrator vibrator = (Vibrator) NotificationHelper.this.mContext
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // The loop overwrites index 1 on its second pass, leaving {300, 300, 400, 0}:
                    // wait 300 ms, vibrate 300 ms, pause 400 ms, vibrate 0 ms; -1 means the
                    // pattern plays once.
                    long[] vibrateData = new long[4];
                    for (int i = 0; i < 2; i++) {
                        vibrateData[i] = 300;
                        vibrateData[i + 1] = 400;
                    }
                    vibrator.vibrate(vibrateData, -1);
                }

            }
        }
    }

    public final void cancelNotification(int notificationId) {
        NotificationManager notificationManager2 = getNotificationManager();
        if (notificationManager2 != null) {
            notificationManager2.cancel(notificationId);
        }
    }

    /**
     * Removes id 3 and the LED notification on id 1; the context argument is not read.
     */
    public final void cancelMessageNotifications(Context context) {
        NotificationManager manager = getNotificationManager();
        if (manager != null) {
            manager.cancel(null, 3);
            manager.cancel(null, 1);
        }
    }

    /**
     * Removes id 2 and the LED notification on id 1; the context argument is not read.
     */
    public final void cancelChatNotifications(Context context) {
        NotificationManager manager = getNotificationManager();
        if (manager != null) {
            manager.cancel(null, 2);
            manager.cancel(null, 1);
        }
    }

    /**
     * Reports whether the current minute falls in the stored no-disturb window, with both bounds
     * in seconds from midnight.
     */
    public static boolean isInNoDisturbPeriod() {
        boolean isNoDisturb = false;
        if (NoDisturbSettings.isNoDisturbEnabled()) {
            // Epoch seconds modulo 86400 give the seconds since midnight UTC, not local midnight.
            int secondsInDay = (int) ((System.currentTimeMillis() / 1000L) % 86400);
            // Rounds down to the whole minute: 45296 s (12:34:56) gives 34*60 + 12*3600 = 45240.
            int currTime = (secondsInDay % 3600 / 60) * 60 + (secondsInDay / 3600) * 3600;
            String beginTimeStr = AccountSettingSync.getAccountSettingValue("no_disturb_begin");
            // The defaults are 79200 s (22:00) and 28800 s (08:00); a stored value that isn't a
            // number makes Integer.valueOf throw NumberFormatException.
            int begin = 79200;
            if (null != beginTimeStr) {
                begin = Integer.valueOf(beginTimeStr);
            }

            String endTimeStr = AccountSettingSync.getAccountSettingValue("no_disturb_end");
            int end = 28800;
            if (null != endTimeStr) {
                end = Integer.valueOf(endTimeStr);
            }

            // A window crossing midnight, like 22:00 to 08:00, matches 82800 (23:00) through begin
            // and 25200 (07:00) through end, but not 43200 (noon); both bounds are inclusive.
            if (begin > end) {
                isNoDisturb = currTime >= begin || currTime <= end;
            } else if (begin < end) {
                isNoDisturb = currTime >= begin && currTime <= end;
            } else if (begin == end) {
                // Equal bounds match only that single minute.
                isNoDisturb = currTime == begin;
            }
        }
        return isNoDisturb;
    }

    /**
     * Builds and queues the notification for one received message, then plays the alert; secret
     * decides nothing here, the message's own getSecret flag does.
     */
    public final void showChatNotification(ChatMsg message, Context context, boolean secret) {

        if (message == null || context == null) {
            return;
        }

        ImCoreProvider.getInstance().getChatModule();
        // A conversation with no cached group or friend gets no notification at all.
        boolean hasSession = ChatGroupUtils.isGroupId(message.getChatFriend())
                ? ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(message.getChatFriend()) != null
                : ImCoreProvider.getInstance().getContactModule().getCachedFriend(message.getChatFriend()) != null;

        if (!hasSession) {
            return;
        }
        //用户是否设置关闭消息提醒
        if (!ImCoreProvider.getInstance().getAccountModule().isSwitchBit1Set() || isInNoDisturbPeriod()) {
            return;
        }
        ImCoreProvider.getInstance().getChatModule();
        boolean isNoDisturb = false;
        // Per-conversation mute is bit 64 of the group or friend settings; a missing record counts
        // as not muted.
        if (ChatGroupUtils.isGroupId(message.getChatFriend())) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(message.getChatFriend());
            isNoDisturb = groupInfo == null ? false : GroupSettingUtil.isBit64Set(groupInfo);
        } else {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(message.getChatFriend());
            isNoDisturb = friend == null ? false : FriendSettingUtils.hasBit64(friend);
        }
        if (isNoDisturb) {
            return;
        }

        // Types 68 and 84 use id 4 and all others use 0; the secret branch below replaces the id
        // with 5.
        int notifyId;
        switch (message.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 48:
            case 85:
            case 10000:
                notifyId = 0;
                break;
            case 29:
            case 30:
                notifyId = 0;
                break;
            case 68:
            case 84:
                notifyId = 4;
                break;
            default:
                notifyId = 0;
                break;
        }
        if (message.getMsgType().intValue() == 68 && message.getContent() != null) {
            // The content is split on the literal "|||": "|||hello" keeps "hello" and "hi|||there"
            // keeps "hi". Since split drops trailing empty parts, "hi|||" gives one part and the
            // content stays unchanged.
            String messages[] = message.getContent().split("\\|\\|\\|");
            if (messages != null && messages.length > 1) {
                if (TextUtils.isEmpty(messages[0]) || "null".equals(messages[0])) {
                    message.setContent(messages[1]);
                } else {
                    message.setContent(messages[0]);
                }
            }
        }
        Message msg = new Message();
        ImCoreProvider.getInstance().getChatModule();
        String name;
        if (ChatGroupUtils.isGroupId(message.getChatFriend())) {
            GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(message.getChatFriend());
            name = groupInfo == null ? null : groupInfo.getGroupNickName();
        } else {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(message.getChatFriend());
            name = friend == null ? null : FriendSettingUtils.getDisplayName(friend);
        }
        String content = message.getContent();
        // Media and special types show a fixed label instead of their raw content; type 85 puts
        // the message's file path into the card-share text in both branches.
        if (!message.getSecret()) {
            switch (message.getMsgType()) {
                case 2:
                    content = mContext.getString(R.string.recent_chat_msg_voice);
                    break;
                case 3:
                case 4:
                    content = mContext.getString(R.string.recent_chat_msg_image);
                    break;
                case 5:
                    content = mContext.getString(R.string.recent_chat_msg_video);
                    break;
                case 6:
                    content = mContext.getString(R.string.recent_chat_msg_emoji);
                    break;
                case 48:
                    content = mContext.getString(R.string.recent_chat_msg_location);
                    break;
                case 85:
                    ImCoreProvider.getInstance().getChatModule();
                    if (ChatGroupUtils.isGroupId(message.getChatFriend())) {
                        content = mContext.getString(R.string.people_share_card_tips2_txt, message.getFilePath());
                    } else {
                        content = mContext.getString(R.string.people_share_card_tips2_txt, message.getFilePath());
                    }
                    break;
                default:
                    break;
            }
        }

        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            // The text is cut before emoticons are replaced by labels: a 50-character message
            // becomes its first 40 characters plus "...".
            if (content.length() > 40) {
                content = content.substring(0, 40) + "...";
            }
            content = EllipsizeUtils.replaceEmoticonsWithLabel(mContext, content);
        }

        String chatName = ContactNameUtil.stripBrackets(name);
        // Names of 15 characters or more keep their first 15.
        if (!TextUtils.isEmpty(chatName) && chatName.length() >= 15) {
            chatName = chatName.substring(0, 15);
        }

        String appName = mContext.getString(R.string.app_name);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notice);

        msg.arg2 = 0;
        if (!message.getSecret()) {
            // Unless switch bit 100 is off, the notification shows only a count, the difference of
            // the two unread totals, and no sender or text.
            if (!ImCoreProvider.getInstance().getAccountModule().isSwitchBit100Off()) {
                ChatRecentModule recentChatModel = ImCoreProvider.getInstance().getChatRecentModule();
                String text = context.getString(R.string.chat_msg_receive_notify,
                        recentChatModel.getUnreadCount(false) - recentChatModel.getUnreadCount(true));

                builder.setTicker(text);
                builder.setContentTitle(mContext.getString(R.string.app_name));
                builder.setContentText(text);
            } else {
                ImCoreProvider.getInstance().getChatModule();
                // Group messages show the group name as title and "member:content"; a single-chat
                // type 85 shows the name as title with the bare content; other single chats use
                // the app name as title and "name:content".
                if (ChatGroupUtils.isGroupId(message.getChatFriend())) {
                    builder.setContentTitle(chatName);
                    String showMessage = message.getGroupMemberDisplayName() + ":" + content;
                    builder.setTicker(showMessage).setContentText(showMessage);
                } else {
                    if (message.getMsgType().intValue() == 85) {
                        builder.setContentTitle(chatName);
                        builder.setTicker(chatName + ":" + content).setContentText(content);
                    } else {
                        builder.setContentTitle(appName);
                        String showMessage = chatName + ":" + content;
                        builder.setTicker(showMessage).setContentText(showMessage);
                    }
                }
            }
        } else {
            builder.setContentTitle(mContext.getString(R.string.app_name));
            // For secret messages other than types 29 and 30 the text becomes an unread count, and
            // a count of zero returns before anything is posted or played.
            if (message.getMsgType().intValue() != 29 && message.getMsgType().intValue() != 30) {
                int secretMSgCount = ImCoreProvider.getInstance().getChatRecentModule()
                        .getSecretUnreadCount(message.getChatFriend(), true);
                if (secretMSgCount == 0) {
                    return;
                }
                content = String.format(mContext.getString(R.string.message_txt_secretchat_newchat),
                        String.valueOf(secretMSgCount));
            }
            builder.setSmallIcon(R.drawable.ic_notice);
            if (null == largeIcon || largeIcon.isRecycled()) {
                //加载large icon
                largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_privace_talk_notify);
            }
            builder.setLargeIcon(largeIcon);
            builder.setTicker(content)
                    .setContentText(content);
            // Secret notifications use id 5 whatever the type mapped to above.
            notifyId = 5;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("friend_name", message.getChatFriend());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unique data URI so each PendingIntent is a distinct one
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The first argument is not passed on; notifyId becomes the posted id, and the handler
        // shows the notification at least one second later.
        postNotification(1, builder.build(), notifyId);
        // Runs straight after queueing, so sound and vibration come before the delayed
        // notification appears.
        playAlert(message.getChatFriend());
    }

    /**
     * Sends an explicit broadcast with the connect action to CheckServiceBroadcastReceiver.
     */
    public static void sendConnectBroadcast(Context context) {
        Intent intent = new Intent(context, CheckServiceBroadcastReceiver.class);
        intent.setAction("com.syvitia.android.linkmessenger.connect");
        context.sendBroadcast(intent);
    }

    /**
     * Queues a notification on the handler with what 1, spacing posts at least one second apart
     * through nextAllowedTime.
     */
    public final void postNotification(int notificationId, Notification notification,
                                       int what) {
        long delay = 1000L;
        Message message = new Message();
        message.what = 1;
        message.obj = notification;
        message.arg1 = what;
        long nextTime;
        // With nothing pending the post waits 1000 ms, and nextAllowedTime becomes now + 1000.
        if (System.currentTimeMillis() >= nextAllowedTime) {
            nextTime = System.currentTimeMillis() + 1000L;
        } else {
            nextTime = nextAllowedTime + 1000L;
            // If a post is pending, this one waits until one second past it: at t=0 a post is due
            // at 1000; at t=200 next becomes 2000 and delay is 1000 + 800 = 1800, firing at 2000;
            // at t=300 delay is 1000 + 1700, firing at 3000.
            delay = 1000L + Math.abs(nextAllowedTime - System.currentTimeMillis());
        }
        nextAllowedTime = nextTime;
        notifyHandler.sendMessageDelayed(message, delay);
    }

}
