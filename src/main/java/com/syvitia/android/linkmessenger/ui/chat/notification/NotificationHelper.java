/*
 * Turns incoming chat messages into system notifications and plays the matching sound and
 * vibration, all through one app-wide instance obtained from getInstance. notifyNewMessage filters
 * each message by unknown chat partner, notification switch, no-disturb window and per-chat mute.
 * It then builds the notification text and tap intent and hands the result to postNotification and
 * notifySoundAndVibrate. postNotification queues the notification on the handler with a delay
 * tracked in lastNotifyTime, so a burst comes out about one second apart. The handler adds LED
 * settings, wakes a locked screen and posts it, and a receiver for clock, date and time-zone
 * changes resets that schedule.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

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

import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.setting.account.NoDisturbSettings;
import com.syvitia.android.linkmessenger.receiver.CheckServiceBroadcastReceiver;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.account.AccountSettingSync;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.system.SystemConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 *	通知
 */
public class NotificationHelper {

	public Context mContext;

	private NotificationManager notificationManager;

	/**
	 * Ids cancelled by cancelCurrentOther; 2 and 3 are also the ids cleared by
	 * cancelSecretNotification and cancelChatNotification.
	 */
	public static final int[] NOTIFY_IDS = new int[] { 2, 3 };

	private static final int WHAT_SHOW_NOTIFICATION = 1;

	private static final int WHAT_CHECK_SERVICE_TIMER = 2;

	/**
	 * Minimum gap between two sound/vibration alerts in notifySoundAndVibrate.
	 */
	private final int intervalMs = 1000;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	public ConcurrentHashMap<Integer, NotificationFilter> pendingNotifications = new ConcurrentHashMap<Integer, NotificationFilter>();

	/**
	 * Earliest time the next queued notification may be shown; advanced by one second per queued
	 * notification and reset to 0 by timeChangeReceiver.
	 */
	private long lastNotifyTime;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that first
	 * calls getInstance, and that thread must have one.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// When logged in, control falls through to the shared display code below; when logged
			// out, the queued notification is dropped.
			case WHAT_SHOW_NOTIFICATION:
				// not logged in
				if(CoreManager2.getInstance().getAccountModule().getAccountInfo() == null){
					return;
				}
			case WHAT_CHECK_SERVICE_TIMER:
				if (msg.obj != null && msg.obj instanceof Notification) {
					// Clears the other tracked ids first, so at most the one with this id stays
					// among NOTIFY_IDS.
					cancelCurrentOther(msg.arg1);

					Notification notify = (Notification)msg.obj;
					if (notify != null) {
						// Green LED, 800 ms on and 1600 ms off, enabled by FLAG_SHOW_LIGHTS.
						notify.ledARGB = 0xFF76EE00;
						notify.ledOnMS=800;
						notify.ledOffMS=1600;
						notify.flags |= Notification.FLAG_SHOW_LIGHTS;
					}

					if (DeviceUtils.isScreenLocked(mContext)) {
						wakeScreen(mContext);
					}
					NotificationManager notificationManager = getNotificationManager();
					if(notificationManager != null){
						// postNotification leaves arg2 at 0, so its notifications are posted under
						// the id held in arg1.
						if (msg.arg2 == 0) {
							notificationManager.notify(null,msg.arg1, notify);
						} else {
							// A nonzero arg2 shows the notification briefly under fixed id 20 and
							// removes it two seconds later.
							notificationManager.notify(20, notify);
							postDelayed(new Runnable() {
								@Override
								public void run() {
									notificationManager.cancel(20);
								}
							}, 2000);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public BroadcastReceiver timeChangeReceiver;

	/**
	 * Lazily creates the singleton with double-checked locking; the application context is kept,
	 * so an Activity passed in is not held.
	 */
	public static NotificationHelper getInstance(Context context){
		if (sInstance == null) {
			synchronized (NotificationHelper.class){
				if (sInstance == null) {
					// Runs only once, when the first instance is created.
					SystemConfig.getInstance().clearCache();
					sInstance = new NotificationHelper(AppContextUtil.getAppContext(context));
				}
			}
		}
		return sInstance;
	}

	private static NotificationHelper sInstance;

	private NotificationHelper(Context context){
		mContext = context;

		// Setting lastNotifyTime to 0 after the clock moves means the next postNotification starts
		// a fresh schedule and does not wait on a time computed from the old clock.
		timeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lastNotifyTime = 0;
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		// Registered for the life of the singleton; the shown code never unregisters it.
		mContext.registerReceiver(timeChangeReceiver, intentFilter);
	}

	public final NotificationManager getNotificationManager(){
		if(notificationManager == null){
			synchronized (this) {
				if(notificationManager == null){
					notificationManager = (NotificationManager) 
							mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				}
			}
		}   
		return notificationManager;
	}

	/**
	 * 检测service
	 */
	public final void requestServiceCheck(){
		// Explicit broadcast to CheckServiceBroadcastReceiver with the connect action.
		Intent intent = new Intent(mContext, CheckServiceBroadcastReceiver.class);
		intent.setAction("com.syvitia.android.linkmessenger.connect");
		mContext.sendBroadcast(intent);
	}

	private long lastSoundTime;
	/**
	 * Up to 10 simultaneous streams on the ring stream; the beep is loaded on each alert and
	 * played from SoundLoadListener once loading completes.
	 */
	private final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
	/**
	 * 播放声音和震动
	 */
	public final synchronized void notifySoundAndVibrate(String notifyId) {
		// With switch bit 1 off there is neither sound nor vibration; synchronized keeps
		// lastSoundTime updates from racing.
		if (!CoreManager2.getInstance().getAccountModule().isSwitchBit1Set()) {
			return;
		}
		boolean isSound = CoreManager2.getInstance().getAccountModule().isSwitchBit2Set();
		if (isSound) {
			if (notifyId != null) {
				//忽略 免打扰和屏蔽
				boolean isIgnore = false;
				CoreManager2.getInstance().getChatUpdateModule();
				// Sound is muted for a group with bit 16 set or a friend ChatFileChecker reports
				// as muted; vibration is decided separately and still applies.
				if (ChatUpdateModule.isGroupId(notifyId)) {
					GroupInfo dbGroupInfo = CoreManager2.getInstance().getGroupModule().getGroupByUserName(notifyId);
					if (GroupSettingUtil.isBit16Set(dbGroupInfo)) {
						isIgnore = true;
					}
				} else {
					Friend dbFriend = CoreManager2.getInstance().getContactModule().getCachedFriend(notifyId);
					if (ChatFileChecker.isMuted(dbFriend)) {
						isIgnore = true;
					}
				}
				if(isIgnore){
					isSound = false;
				}
			}
		}
		boolean isVirbrate = CoreManager2.getInstance().getAccountModule().isNeedVibrateNotify();

		// A call within 1000 ms of the previous one is dropped and also restarts the window, so
		// calls arriving 500 ms apart after the first stay silent.
		if (System.currentTimeMillis() - lastSoundTime < intervalMs) {
			lastSoundTime = System.currentTimeMillis();
			return;
		}
		lastSoundTime = System.currentTimeMillis();

		if (isSound) {
			//正在通话不播放
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Sound plays only when no call is ringing or active, the switch is still on and the
			// ringer is in normal mode.
			if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				boolean isCanPlaySound = CoreManager2.getInstance().getAccountModule().isSwitchBit2Set();
				if (isCanPlaySound) {
					AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					switch (am.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
						isCanPlaySound = false;
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						isCanPlaySound = false;
						break;
					default:
						break;
					}
				}
				if (isCanPlaySound) {
					//播放提示铃声
					try {
						soundPool.load(mContext, R.raw.beep, 1);
						soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, 1.0f));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Vibration also needs the SystemConfig flag, which defaults to true when unset.
		if (isVirbrate && SystemConfig.getInstance().getBoolean("need_vibrate_notify", true)) {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);  
			// Fills {300, 400, 300, 400}: Vibrator waits 300 ms, vibrates 400, pauses 300,
			// vibrates 400; repeat index -1 plays it once.
			long[] pattern = new long[4];
			for (int i = 0; i < 2; i++) {
				pattern[i * 2] = 300;
				pattern[i * 2 + 1] = 400;
			}
			vibrator.vibrate(pattern, -1);
		}
	}

	/** 取消之前的消息 */
	private void cancelCurrentOther(int notifyId) {
		NotificationManager nm = getNotificationManager();
		if(nm != null){
			// Does nothing when the manager service is unavailable; notifyId itself is never
			// cancelled here.
			for (int id : NOTIFY_IDS) {
				if (id != notifyId) {
					nm.cancel(id);
				}
			}
		}
	}

	/** Cancel Notification */
	public final void cancelNotification(int type){
		NotificationManager nm = getNotificationManager();
		if(nm != null){
			nm.cancel(type);
		}
	}

	/**Cancel ChatNotification*/
	public final void cancelChatNotification(){
		NotificationManager nm = getNotificationManager();
		if(nm != null){
			nm.cancel(null,3);
		}
	}

	/**Cancel SecretNotification*/
	public final void cancelSecretNotification(){
		NotificationManager nm = getNotificationManager();
		if(nm != null){
			nm.cancel(null, 2);
		}
	}

	/**
	 * true	- 夜间免打扰
	 * false	- 工作时刻
	 */
	public static boolean isNoDisturbTime(){
		// 是否设置了夜间提醒
		if (NoDisturbSettings.isNoDisturbEnabled()) {
			// Seconds since midnight UTC, truncated to whole minutes, compared against settings in
			// the same seconds-of-day unit.
			int currentSec =  (int)((System.currentTimeMillis() / 1000) % (24 * 3600));
			int currentHour = currentSec / 3600;
			int currentMin  = (currentSec % 3600) / 60;
			int curTimeSec  = currentHour * 60 * 60 + currentMin * 60;

			int beginTime = 79200; // 22:00
			int endTime   = 28800; // 08:00
			String beginValue = AccountSettingSync.getAccountSettingValue("no_disturb_begin");
			if (beginValue != null) {
				// Integer.valueOf throws NumberFormatException if the stored setting is not a
				// number.
				beginTime = Integer.valueOf(beginValue);
			}
			String endValue = AccountSettingSync.getAccountSettingValue("no_disturb_end");
			if (endValue != null) {
				endTime = Integer.valueOf(endValue);
			}

			// With the defaults 79200 and 28800, the window wraps midnight: 23:30 (84600) is
			// inside and 12:00 (43200) is not. Equal bounds match only that exact minute.
			if (beginTime > endTime) {
				if (curTimeSec >= beginTime || curTimeSec <= endTime) {
					return true;
				}
			} else if (beginTime < endTime) {
				if (curTimeSec >= beginTime && curTimeSec <= endTime) {
					return true;
				}
			} else if (beginTime == endTime) {
				if (curTimeSec == beginTime) {
					return true;
				}
			}
		}
		return false;
	}

	private Bitmap largeIcon;
	/**
	 * New message reminder
	 */
	public final void notifyNewMessage(final ChatMsg msg, final boolean isSendRecvMsg) {
		// Returns without notifying for a null message, an unknown friend or group, switch bit 1
		// off, no-disturb time, or a chat whose notifications are ignored.
		if(msg == null) {
			return;
		}
		String msgChatFriend = msg.getChatFriend();

		boolean hasExist = false;
		CoreManager2.getInstance().getChatUpdateModule();
		if (ChatUpdateModule.isGroupId(msgChatFriend)) {
			GroupInfo dbGroupInfo = CoreManager2.getInstance().getGroupModule().getGroupByUserName(msgChatFriend);
			if (dbGroupInfo != null) {
				hasExist = true;
			}
		} else {
			Friend dbFriend = CoreManager2.getInstance().getContactModule().getCachedFriend(msgChatFriend);
			if (dbFriend != null) {
				hasExist = true;
			}
		}

		if(!hasExist){
			return;
		}

		boolean isSound = CoreManager2.getInstance().getAccountModule().isSwitchBit1Set();
		if (!isSound) {
			return;
		}
		//夜间提醒时间
		boolean isNoDisturb = isNoDisturbTime();
		if(isNoDisturb){
			return;
		}
		//忽略 免打扰和屏蔽
		boolean isIgnore = false;
		CoreManager2.getInstance().getChatUpdateModule();
		// Groups use bit 16 here, while friends use isNotifyOff instead of the isMuted check used
		// for sound.
		if (ChatUpdateModule.isGroupId(msg.getChatFriend())) {
			GroupInfo dbGroupInfo = CoreManager2.getInstance().getGroupModule().getGroupByUserName(msg.getChatFriend());
			if (dbGroupInfo != null) {
				isIgnore = GroupSettingUtil.isBit16Set(dbGroupInfo);
			}
		} else {
			Friend dbFriend = CoreManager2.getInstance().getContactModule().getCachedFriend(msg.getChatFriend());
			if (dbFriend != null) {
				isIgnore = ChatFileChecker.isNotifyOff(dbFriend);
			}
		}
		if(isIgnore){
			return;
		}

		String showName = "";
		int notifyId;

		// Types 68 and 84 use id 4 and the rest use 0; secret messages switch to 5 further down.
		switch (msg.getMsgType()) {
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

		// Keeps the first "|||"-separated part, or the second if the first is empty or the text
		// "null": "a|||b" gives "a", "null|||b" gives "b". The caller's message is modified.
		if(msg.getMsgType() == 68){
			String content = msg.getContent();
			if(content != null){
				String[] sign = content.split("\\|\\|\\|");
				if(sign != null && sign.length > 1){
					String str = sign[0];
					if(TextUtils.isEmpty(str) || str.equals("null")){
						str = sign[1];
					}
					msg.setContent(str);
				}
			}
		}

		Message m = new Message();
		String nickName = null;
		CoreManager2.getInstance().getChatUpdateModule();
		if(ChatUpdateModule.isGroupId(msg.getChatFriend())){
			GroupInfo dbGroupInfo = CoreManager2.getInstance().getGroupModule().getGroupByUserName(msg.getChatFriend());
			if (dbGroupInfo != null) {
				nickName = dbGroupInfo.getGroupNickName();
			}
		} else{
			Friend dbFriend = CoreManager2.getInstance().getContactModule().getCachedFriend(msg.getChatFriend());
			if (dbFriend != null) {
				nickName = ChatFileChecker.getFriendName(dbFriend);
			}
		}
		String content = msg.getContent();
		//内容
		if(!msg.getSecret()){
			switch (msg.getMsgType()) {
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
				CoreManager2.getInstance().getChatUpdateModule();
				if (ChatUpdateModule.isGroupId(msg.getChatFriend())) {
					content = mContext.getString(R.string.people_share_card_tips2_txt, msg.getFilePath());
				} else {
					content = mContext.getString(R.string.people_share_card_tips2_txt, msg.getFilePath());
				}
				break;
			default:
				break;
			}
		}
		// Content over 40 characters is cut to 40 plus "...", so a 50-character text becomes 43
		// characters before formatting.
		if (!TextUtils.isEmpty(content)){
			if(content.length() > 40){
				content = content.substring(0, 40) + "...";
			}
			showName = SpannableUtils.formatText(mContext, content);
		}

		String friendName = ContactNameUtil.stripBrackets(nickName);
		if(!TextUtils.isEmpty(friendName)){
			// Display names are capped at 15 characters; an empty name is left as is.
			if(friendName.length() >= 15){
				friendName = friendName.substring(0, 15);
			}
		}

		String title = mContext.getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
		.setAutoCancel(true)
		.setSmallIcon(R.drawable.ic_notice);
		if (!msg.getSecret()) {
			// Unless switch bit 100 is off, the notification shows only a count and the app name,
			// not who sent what.
			if(!CoreManager2.getInstance().getAccountModule().isSwitchBit100Off()){
				ChatRecentModule recentSvc = CoreManager2.getInstance().getRecentMsgModule();
				// The count shown is the difference between the two unread totals from the
				// recent-message module.
				int totalReadCount = recentSvc.getUnreadCount(false) - recentSvc.getUnreadCount(true);
				String tipStr = mContext.getString(R.string.chat_msg_receive_notify, totalReadCount);
				builder.setTicker(tipStr);

				title = mContext.getString(R.string.app_name);
				builder.setContentTitle(title);
				showName = tipStr;
				builder.setContentText(showName);
			}else {
				CoreManager2.getInstance().getChatUpdateModule();
				if (ChatUpdateModule.isGroupId(msg.getChatFriend())) {
					title = friendName;
					builder.setContentTitle(title);

					// Group notifications prefix the sender's display name, except for types 88,
					// 89 and 10000.
					boolean isAddSenderName = true;
					switch (msg.getMsgType()) {
					case 88:
						isAddSenderName = false;
						break;
					case 89:
						isAddSenderName = false;
						break;
					case 10000:
						isAddSenderName = false;
						break;
					}
					if(isAddSenderName){
						//添加发送者昵称
						showName = ContactNameUtil.stripBrackets(msg.getGroupMemberDisplayName()) + ":" + showName;
					}
					builder.setTicker(showName);
					builder.setContentText(showName);
				} else {
					if (msg.getMsgType() == 85) {
						title = friendName;
						builder.setContentTitle(title);
						builder.setTicker(ContactNameUtil.stripBrackets(title) + ":" + showName);
						builder.setContentText(showName);
					} else {
						builder.setContentTitle(title);
						showName = ContactNameUtil.stripBrackets(friendName) + ":" + showName;
						builder.setTicker(showName);
						builder.setContentText(showName);
					}
				}
			}
		} else {
			title = mContext.getString(R.string.app_name);
			builder.setContentTitle(title);

			// For secret chats other than types 29, 30 and 82, the text is the secret unread
			// count, and a count of 0 ends the method without a notification or sound.
			if (msg.getMsgType() != 29
					&& msg.getMsgType() != 30 
					&& msg.getMsgType() != 82) {
				int totalReadCount = CoreManager2.getInstance().getRecentMsgModule().getSecretUnreadCount(msgChatFriend, true);
				if (totalReadCount == 0) {
					return;
				}
				showName = String.format(mContext.getString(R.string.message_txt_secretchat_newchat), String.valueOf(totalReadCount));
			}    
			builder.setSmallIcon(R.drawable.ic_notice);
			// The large icon bitmap is decoded once and reused until recycled.
			if (largeIcon == null || largeIcon.isRecycled()) {
				largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_privace_talk_notify);
			}
			builder.setLargeIcon(largeIcon);
			builder.setTicker(showName);
			builder.setContentText(showName);
			notifyId = 5;
		}

		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("friend_name", msgChatFriend);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//不同的id来区分
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		m.arg2 = 0;
		// The notification is queued with delay, while sound and vibration fire immediately.
		postNotification(WHAT_SHOW_NOTIFICATION, builder.build(), notifyId);
		notifySoundAndVibrate(msgChatFriend);
	}

	public final void postNotification(int what, Notification notify, int type) {
		long mDelay = 1000;
		Message msg = new Message();
		msg.what = WHAT_SHOW_NOTIFICATION;
		msg.obj = notify;
		msg.arg1 = type;
		// First call: delay 1000 ms and lastNotifyTime = now+1000. Another call 200 ms later gets
		// 1000+800 = 1800 ms, landing at 2000 ms, with lastNotifyTime moved to 2000 ms, so the
		// queued notifications appear one second apart.
		if(System.currentTimeMillis() >= lastNotifyTime){
			lastNotifyTime = System.currentTimeMillis() + 1000;
		}else {
			mDelay = mDelay + Math.abs(lastNotifyTime - System.currentTimeMillis());
			lastNotifyTime = lastNotifyTime + 1000;
		}
		handler.sendMessageDelayed(msg, mDelay);
	}

	/**
	 * 解除锁屏状态
	 */
	public static void wakeScreen(Context context) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Acquiring and releasing at once only turns the screen on; no lock is held
			// afterwards. Failures are logged, not thrown.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
		} catch (Exception e) {
			Logger.error("wakeScreen", e.getMessage());
		}
	}
}
