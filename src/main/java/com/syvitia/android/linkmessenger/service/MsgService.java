/*
 * Runs the messaging core's callbacks inside a started Android service and turns server events
 * into notifications, video-call screens or EventBus posts. onCreate hands this service and three
 * anonymous listeners to CoreManager2 modules: a GCM/auth listener, a notice listener and a VoIP
 * listener. onDestroy removes those registrations again. onStartCommand handles the connect and
 * reauth intent actions, registers a broadcast receiver and returns START_STICKY. Static helpers
 * start the service, stop it or ask it to reauthenticate, and an EventBus subscriber turns RedCnt
 * actions into an activity launch or contact tasks.
 */
package com.syvitia.android.linkmessenger.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.startup.AppStartup;
import com.syvitia.android.linkmessenger.logic.ContactSyncTask;
import com.syvitia.android.linkmessenger.logic.ContactUploadTask;
import com.syvitia.android.linkmessenger.receiver.PhoneStateReceiver;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.chat.notification.GcmHelper;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationFilter;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoCallLauncher;
import com.syvitia.android.linkmessenger.ui.contacts.FriendSuggestionsActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.moment.MyCommentsActivity;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyGuideActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.android.linkmessenger.utils.ActivityLauncher;
import com.syvitia.android.linkmessenger.utils.ImageUtils;
import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.report.LiveEvent;
import com.syvitia.im.core.api.model.SimpleVoipRoomInfo;
import com.syvitia.im.core.api.model.VoipRoomInfo;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.callback.chat.MessageCallback;
import com.syvitia.im.core.callback.chat.SecretChatCallback;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.callback.chat.VoipListener;
import com.syvitia.im.core.callback.auth.GcmCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接受消息
 * 
 */
public class MsgService extends Service implements  VoipCallback, SecretChatCallback{

    public static int sdkVersionCode = 3;

    private boolean connectedFlag = false;
	private int retryCount =0;

	/**
	 * 收消息
	 */
	public static void start(final Context context){
		// The intent has no action, so onStartCommand skips the connect and reauth branches and
		// only registers the background receiver.
		context.startService(new Intent(context, MsgService.class));
	}

	/**
	 * 取消接收消息
	 */
	public static void stop(final Context context){
		// Stopping the service leads to onDestroy, which detaches every callback that onCreate
		// registered.
		context.stopService(new Intent(context, MsgService.class));
	}

    /**
     * Registered with the auth module in onCreate; it reacts to login results, connection status
     * changes and GCM registration results.
     */
    GcmCallback gcmCallback = new GcmCallback(){
        @Override
        public void onAuthResult(int errCode, String strErrMsg) {
            // Only errCode 0 counts as success. The login hook sits in its own try, so a failure
            // there is swallowed and the GCM registration check still runs.
            if (errCode == 0) {
                try{ AppStartup.onLoginSuccess(); } catch (Exception e){}
                try {
                    GcmHelper.getInstance(getApplicationContext()).checkRegister();
                }catch(Exception e){
                    Logger.error("MsgService", e.getMessage());
                }
            }
        }

        @Override
        public void onStatusChanged(int status) {
            // Every status change, whatever its value, rechecks the GCM registration.
            try {
                GcmHelper.getInstance(getApplicationContext()).checkRegister();
            }catch(Exception e){
                Logger.error("MsgService", e.getMessage());
            }
        }

        @Override
        public void onGcmSettingResult(int errCode, final String errMsg, int type, String gcmRegId) {
            GcmHelper gcmHelper = GcmHelper.getInstance(getApplicationContext());
            Logger.debug("GcmUtil", "gcmSetttingBack");
            // The in-progress flag is cleared before the switch, so it is reset for every result
            // type and error code.
            gcmHelper.isSetting = false;
            switch (type) {
                // Type 2 on success stores the registration id and the notify flag. On failure
                // only the notify flag is removed and any stored id stays. commit() is what
                // persists each change.
                case 2:
                    if (errCode == 0) {
                        SystemConfig.getInstance().putString("gcm_registration_id", gcmRegId);
                        SystemConfig.getInstance().putBoolean("gcm_need_notify", true);
                        SystemConfig.getInstance().commit();
                    } else {
                        SystemConfig.getInstance().remove("gcm_need_notify");
                        SystemConfig.getInstance().commit();
                    }
                    break;
                // Type 3 removes the stored id only on success, but onUnregister runs whether or
                // not it succeeded.
                case 3:
                    if (errCode == 0) {
                        SystemConfig.getInstance().remove("gcm_registration_id");
                        SystemConfig.getInstance().commit();
                    }
                    GcmHelper.onUnregister(gcmHelper.mContext);
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Registered with the message-notify module; onNotify maps a notice code to text, title,
	 * target screen and notifyNo, and onNewMessages handles chat unread counts and new messages.
	 */
	MessageCallback messageCallback = new MessageCallback(){
		@Override
		public void onNotify(int errCode, String errMsg, String jsonData, int stats){
            NotificationHelper nh = NotificationHelper.getInstance(getApplicationContext());
            // Nothing is shown when there is no account info, the user is not logged in, or the
            // no-disturb period is active.
            if (CoreManager2.getInstance().getUserModule().getAccountInfo() == null || !CoreManager2.getInstance().getLoginModule().isLogined() || NotificationHelper.isNoDisturbTime()) {
                return;
            }
            // A filter registered for this code in the helper's pendingNotifications can suppress
            // the notice before any text is built.
            NotificationFilter nf = nh.pendingNotifications.get(errCode);
            if(nf != null && nf.isFiltered(errCode, errMsg, jsonData, stats)){
                return;
            }

            // errMsg2 is non-null and is what the switch uses, so the "0" comparison, the contact
            // lookup and ProfileFriendActivity never receive null from it.
            String errMsg2 = errMsg != null ? errMsg : "";

            Context appContext = nh.mContext;
            Intent intent = null;
            String notifyTitle = appContext.getString(R.string.dlg_title_notice);

            String strMsg = null;
            // notifyNo defaults to 2 and is passed as the third argument of postNotification. A
            // code with no case leaves strMsg null, so nothing is posted.
            int notifyNo = 2;
            switch(errCode){
                case 10:
                    //add friend
                    strMsg = appContext.getString(R.string.msgCenter_txt_AddFriend_Request_1, jsonData);
                    intent = new Intent(appContext, FriendSuggestionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyTitle = appContext.getString(R.string.msgcenter_txt_title_bar);
                    break;
                case 11:
                    //add friend
                    strMsg = appContext.getString(R.string.msgCenter_txt_AddFriend_Succ, jsonData);
                    intent = ProfileFriendActivity.createIntent(appContext, errMsg2, 3, 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyTitle = appContext.getString(R.string.msgcenter_txt_title_bar);
                    break;
                case 20: {
                    // stats above 1 is a count: stats 3 gives the "more" text with 3. A stats of 0
                    // or 1 gives the single-name text from jsonData.
                    if (stats > 1) {
                        strMsg = appContext.getString(R.string.friend_vk_more_txt, stats);
                    } else {
                        strMsg = appContext.getString(R.string.vk_enter_link, jsonData);
                    }
                    intent = new Intent(appContext, FriendSuggestionsActivity.class);
                    notifyNo = 2;
                } break;
                case 21: {
                    if (stats > 1) {
                        strMsg = appContext.getString(R.string.friend_phonebook_more_txt, stats);
                    } else {
                        // errMsg2 is the contact lookup key. When no contact name is found,
                        // jsonData is shown instead.
                        String name = ContactNameUtil.lookupContactName(errMsg2, false);
                        name = TextUtils.isEmpty(name) ? jsonData : name;
                        strMsg = appContext.getString(R.string.msgCenter_txt_Telephone_Friend_1, name);
                    }
                    intent = new Intent(appContext, FriendSuggestionsActivity.class);
                    notifyNo = 2;
                } break;
                // Codes 30 and 31 build the same text and open the same screen.
                case 30:
                    strMsg = jsonData + " " + appContext.getString(R.string.moments_txt_at_me);
                    intent = new Intent(appContext, MyCommentsActivity.class);
                    notifyNo = 3;
                    break;
                case 31:
                    strMsg = jsonData + " " + appContext.getString(R.string.moments_txt_at_me);
                    intent = new Intent(appContext, MyCommentsActivity.class);
                    notifyNo = 3;
                    break;
                case 32:
                    strMsg = appContext.getString(R.string.activity_comment_you_moment_txt, jsonData);
                    intent = new Intent(appContext, MyCommentsActivity.class);
                    notifyNo = 3;
                    break;
                case 33:
                    strMsg = appContext.getString(R.string.activity_comment_you_reply_txt, jsonData);
                    intent = new Intent(appContext, MyCommentsActivity.class);
                    notifyNo = 3;
                    break;
                case 34:
                    strMsg = appContext.getString(R.string.notice_msg_specialmoments);
                    // The curr_fragment extra of 2 tells MainActivity which page to show, and
                    // CLEAR_TOP reuses a running instance.
                    intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("curr_fragment", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyNo = 3;
                    break;
                case 37:
                    strMsg = appContext.getString(R.string.activity_comment_you_part2_txt, jsonData);
                    intent = new Intent(appContext, MainActivity.class);
                    intent.putExtra("curr_fragment", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyNo = 3;
                    break;
                case 36:
                    strMsg = appContext.getString(R.string.activity_comment_you_part_txt, jsonData);
                    intent = new Intent(appContext, MyCommentsActivity.class);
                    notifyNo = 3;
                    break;
                // Example: errMsg2 "0" with jsonData "5" gives the success text with 5. errMsg2
                // "0" with jsonData "0" gives the first failure text. Any other errMsg2, including
                // a null errMsg turned into "", gives the general failure text.
                case 35:
                    strMsg = "0".equals(errMsg2)
                            ? "0".equals(jsonData) ? appContext.getString(R.string.moments_import_vk_failure1_txt)
                            : String.format(appContext.getString(R.string.moments_import_vk_succeed_number_txt), jsonData)
                            : appContext.getString(R.string.moments_import_vk_failure_txt);
                    intent = new Intent(appContext, MainActivity.class);
                    notifyNo = 3;
                    break;
                case 43:
                    // stats is formatted into the text as a number; the notification opens the web
                    // page at AppUrls.inviteRecordsUrl with the web module's parameters.
                    strMsg = appContext.getString(R.string.invite_txt_idsuccesspush, stats);
                    HashMap<String, String> map = CoreManager2.getInstance().getWebModule().buildRequestParams();
                    intent = new Intent(appContext, PointWebViewActivity.class);
                    intent.putExtra("extrs_url", AppUrls.inviteRecordsUrl);
                    intent.putExtra("extrs_ishide_more", true);
                    intent.putExtra("extrs_is_changetitle", true);
                    intent.putExtra("extrs_is_enable_score", true);
                    intent.putExtra("extrs_parameters", map);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyNo = 6;
                    break;
                case 40:
                    strMsg = appContext.getString(R.string.nearby_message_hi_you_txt);
                    intent = NearbyGuideActivity.createIntent(appContext);
                    notifyNo = 2;
                    break;
            }

            //发送通知
            if (strMsg != null) {
                // Brackets are stripped from the final text, so every case, including names
                // inserted from jsonData, passes through it.
                strMsg = ContactNameUtil.stripBrackets(strMsg);
                NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(nh.mContext)
                        .setSmallIcon(R.drawable.ic_notice)
                        .setContentTitle(notifyTitle)
                        .setAutoCancel(true)
                        .setTicker(strMsg)
                        .setContentText(strMsg);
                // Every case above sets strMsg and intent together, so a notice with text is
                // posted together with its tap target.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Intent equality includes the data URI, so the timestamp URI keeps this
                    // PendingIntent (request code 0, FLAG_UPDATE_CURRENT) from replacing the
                    // extras of an earlier notification. Two notices in the same millisecond would
                    // still share one.
                    intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                    notifyBuilder.setContentIntent(PendingIntent.getActivity(nh.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    nh.postNotification(1, notifyBuilder.build(), notifyNo);
                    nh.notifySoundAndVibrate(null);
                }
            }
        }

        @Override
        public void onNewMessages(ArrayList<String> unread, ArrayList<ChatMsg> msgList) {
            NotificationHelper nh = NotificationHelper.getInstance(getApplicationContext());
            Logger.log("notifyFriendMsg======1");
            //未读消息
            if (unread != null && !unread.isEmpty()) {
                Logger.log("notifyFriendMsg======2");
                String[] unreadList = unread.toArray(new String[unread.size()]);
                Logger.log("notifyFriendMsg======3");
                Context appContext = nh.mContext;
                // unreadList comes from toArray and so is never null here; the count equals
                // unread.size().
                int unreadCount = unreadList == null ? 0 : unreadList.length;

                if (unreadCount != 0 && CoreManager2.getInstance().getLoginModule().isLogined() && !com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper.isNoDisturbTime()) {
                    // Counts of 100 or more display as "99+": 150 shows "99+", 42 shows "42", and
                    // exactly 100 also shows "99+".
                    String count = unreadCount >= 100 ? "99+" : String.valueOf(unreadCount);
                    String strUnread = String.format(appContext.getResources().getString(R.string.chat_messages_txt_unread), count);
                    NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(nh.mContext)
                            .setSmallIcon(R.drawable.ic_notice)
                            .setContentTitle(appContext.getString(R.string.app_name))
                            .setAutoCancel(true)
                            .setContentText(strUnread)
                            .setTicker(strUnread);
                    Intent intent = new Intent(nh.mContext, MainActivity.class);
                    // The lev1 extra of 0 selects MainActivity's first page; the timestamp URI
                    // keeps the PendingIntent distinct, as in onNotify.
                    intent.putExtra("lev1", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                    notifyBuilder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    // The summary is posted with 0 as the third argument, unlike onNotify, which
                    // passes notifyNo.
                    nh.postNotification(1, notifyBuilder.build(), 0);
                    nh.notifySoundAndVibrate(null);
                }
                Logger.log("notifyFriendMsg======4");
            }
            Logger.log("notifyFriendMsg======5");
            //新消息
            if (msgList != null && !msgList.isEmpty()) {
                Logger.log("notifyFriendMsg======6");
                // Per-message notifications are shown only when the app is in the background or
                // the screen is locked.
                if (!ImageUtils.isAppForeground(nh.mContext) || DeviceUtils.isScreenLocked(nh.mContext)) {
                    int msgSize = msgList.size();
                    for (int i = 0; i < msgSize; i++) {
                        ChatMsg msg = msgList.get(i);

                        // The condition is rechecked for each message. If the app comes to the
                        // foreground during the loop, the remaining messages are skipped and the
                        // method returns.
                        if (ImageUtils.isAppForeground(nh.mContext) && !DeviceUtils.isScreenLocked(nh.mContext)) {
                            Logger.log("notifyFriendMsg======8");
                            return;
                        }
                        nh.notifyNewMessage(msg, false);

                    }//end for
                    Logger.log("notifyFriendMsg======9");
                } else {
                    Logger.log("notifyFriendMsg======7");
                }
            }
        }
    };

    /**
     * Registered with the VoIP module; it either launches the call screen or forwards events to it
     * as ChatVideoNotifition posts with action codes 1001, 1002, 1003, 1008 and 1009.
     */
    VoipListener voipCallback = new VoipListener(){
        @Override
        public void onInvite(String jsonData) {
            Logger.debug("111111111", "strJson1:" + jsonData);

            Gson gson = new Gson();
            // Gson parses the raw JSON, and malformed input throws out of the callback before any
            // state changes.
            VoipRoomInfo info = gson.fromJson(jsonData, VoipRoomInfo.class);

            // Invites no newer than the pending one (isInviteExpired false) are dropped without any status
            // being sent.
            if (CoreManager2.getInstance().getVoipModule().isInviteExpired(info.CreateTime)) {
                String gId = new String();
                // RoomId 0 marks a one-to-one call: the peer is the first member whose username
                // differs from the account's, and gId stays empty if none differs. Otherwise gId
                // is derived from the room id.
                if (info.RoomId == 0) {
                    List<VoipStatusItem> list = Arrays.asList(info.MemberStatus);
                    if (list != null && list.size() > 0) {
                        for (VoipStatusItem vi : list) {
                            if (!vi.Username.equals(CoreManager2.getInstance().getUserModule().getAccountInfo().getUserName())) {
                                gId = vi.Username;
                                break;
                            }
                        }
                    }
                } else {
                    gId = com.syvitia.im.core.module.chat.ChatGroupUtils.toGroupId(info.RoomId);
                }

                // The invite is recorded with the voip module before deciding how to present it.
                CoreManager2.getInstance().getVoipModule().addInviteMsg(info.RoomId, info.RoomKey, info.CreateTime, true, info.InviteType, gId);

                // Below API 14 no call screen is opened; the invite is answered with status 4 and
                // the result is ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    CoreManager2.getInstance().getVoipModule().answer(info.RoomId, 4, info.RoomKey, new MobileInviteCallback(null) {
                        @Override
                        public void onResult(int error, Object responseObj) {
                        }
                    });
                } else {
                    // With no call screen open, the screen is launched unless PhoneStateReceiver
                    // reports an active phone call, in which case the invite is answered with
                    // status 3.
                    if (VideoActivity.current == null) {
                        Context context = getApplicationContext();
                        if (VideoActivity.current == null && !PhoneStateReceiver.callActive) {
                            VideoCallLauncher.launch(context, info);
                        } else if (PhoneStateReceiver.callActive) {
                            CoreManager2.getInstance().getVoipModule().answer(info.RoomId, 3, info.RoomKey, new MobileInviteCallback(null) {
                                @Override
                                public void onResult(int error, Object responseObj) {
                                }
                            });
                        }
                    } else {
                        // A call screen is already open, so the invite goes to it over EventBus as
                        // action 1002 instead of launching another.
                        ChatVideoNotifition lv = new ChatVideoNotifition();
                        lv.action = 1002;
                        lv.roomId = info.RoomId;
                        lv.roomKey = info.RoomKey;
                        lv.chatType = info.InviteType;
                        List<VoipStatusItem> list = Arrays.asList(info.MemberStatus);
                        if (list != null && list.size() > 0) {
                            // uid is overwritten on every member, so it ends as the last member's
                            // UId. Example: members [self, A, B] give otherUserName B and B's uid.
                            for (VoipStatusItem vi : list) {
                                if (vi.Username.equals(CoreManager2.getInstance().getUserModule().getAccountInfo().getUserName())) {
                                    lv.selfUserName = vi.Username;
                                    lv.uid = vi.UId;
                                } else {
                                    lv.otherUserName = vi.Username;
                                    lv.uid = vi.UId;
                                }
                            }
                        }
                        lv.memberCount = info.MemberCount;
                        lv.createTime = info.CreateTime;
                        lv.sdkKey = info.SdkKey;
                        EventBus.getDefault().post(lv);
                    }
                }
            }
        }

        @Override
        public void onAllDismiss(String jsonData) {
            Gson gson = new Gson();
            SimpleVoipRoomInfo info = gson.fromJson(jsonData, SimpleVoipRoomInfo.class);
            ChatVideoNotifition lv = new ChatVideoNotifition();
            lv.action = 1001;
            lv.roomId = info.RoomId;
            lv.roomKey = info.RoomKey;
            EventBus.getDefault().post(lv);
        }

        @Override
        public void onInviteFlag(int status) {
            ChatVideoNotifition lv = new ChatVideoNotifition();
            lv.action = 1009;
            lv.errCode = status;
            EventBus.getDefault().post(lv);
        }

        @Override
        public void onShowInvite(String jsonData) {
            Gson gson = new Gson();
            if (VideoActivity.current == null) {
                VoipRoomInfo info = gson.fromJson(jsonData, VoipRoomInfo.class);
                VideoCallLauncher.launch(getApplicationContext(), info);
            }
        }

        @Override
        public void onCameraMute() {
            if (VideoActivity.current != null) {
                ChatVideoNotifition lv = new ChatVideoNotifition();
                lv.action = 1008;
                EventBus.getDefault().post(lv);
            }
        }

        @Override
        public void onQuitRoom(String jsonData) {
            Gson gson = new Gson();
            SimpleVoipRoomInfo info = gson.fromJson(jsonData, SimpleVoipRoomInfo.class);
            if (VideoActivity.current != null) {
                ChatVideoNotifition lv = new ChatVideoNotifition();
                lv.action = 1003;
                lv.roomId = info.RoomId;
                lv.roomKey = info.RoomKey;
                EventBus.getDefault().post(lv);
            }

            CoreManager2.getInstance().getVoipModule().addCancelMsg(info.RoomKey, 1L, true);
        }
    };

	/**
	 * Filled in onCreate with the five modules whose removeEntity onDestroy must call; the
	 * message-notify module is removed separately.
	 */
	private ArrayList<EntityModule> modules;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
		super.onCreate();

        modules = new ArrayList<>();
        modules.add(CoreManager2.getInstance().getSecretChatModule());
        modules.add(CoreManager2.getInstance().getChatMsgModule());
        modules.add(CoreManager2.getInstance().getUploadModule());
        modules.add(CoreManager2.getInstance().getDownloadModule());
        modules.add(CoreManager2.getInstance().getAuthModule());

        CoreManager2.getInstance().getSecretChatModule().putEntity(this, this);
        CoreManager2.getInstance().getChatMsgModule().putEntity(this, this);
        CoreManager2.getInstance().getUploadModule().putEntity(this, this);
        CoreManager2.getInstance().getDownloadModule().putEntity(this, this);
        CoreManager2.getInstance().getMsgNotifyModule().put(this, messageCallback);
        CoreManager2.getInstance().getAuthModule().putEntity(this, gcmCallback);
        CoreManager2.getInstance().getVoipModule().putEntity(this, voipCallback);

		// Registration enables the @Subscribe handler below. EventBus throws if this object is
		// already registered, and that is ignored.
		try{
			EventBus.getDefault().register(this);
		}catch(Exception e){
			//ignore
		}
			
	}

    @Override
    public void onDestroy() {
		Logger.debug("111111111", "onDestroy");
        super.onDestroy();
        // Each entry gets removeEntity(this), which mirrors the putEntity calls in onCreate.
        if (modules != null) {
            int modulesSize = modules.size();
            for (int i = 0; i < modulesSize; ++i) {
                final EntityModule pe = modules.get(i);
                pe.removeEntity(this);
            }
        }
        // The message-notify module is not in the list, so its registration is removed here.
        CoreManager2.getInstance().getMsgNotifyModule().remove(this);

		try{
			// Both calls share one try; the receiver is the one registered in onStartCommand.
			unregisterReceiver(backgroundReceiver);
			EventBus.getDefault().unregister(this);
		}catch(Exception e){
			//ignore
		}

	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // After a sticky restart the system may pass a null intent, so both action branches are
        // skipped then.
        if(intent != null) {
            String intentAction = intent.getAction();
            // Connection is started only when the network is available and the connect module
            // reports no connection.
            if("intent_action_connect".equals(intentAction)) {
                 if(DeviceUtils.isNetworkAvailable(this)) {
                    if(!CoreManager2.getInstance().getConnectModule().isConnected()){
                         Logger.log("onStartCommand INTENT_CONNECT: server not connect, start connect");
                         Logger.debug("MsgService", "MsgService , startConnect()");
                         CoreManager2.getInstance().getConnectModule().connectServer();
                     }else{
                         Logger.log("onStartCommand INTENT_CONNECT: server was connected");
                     }
                 }
            }else if("intent_action_reauth".equals(intentAction)){
                CoreManager2.getInstance().getLoginModule().reAuth();
            }
        }

		// Runs on every start command, whatever the action and including a null intent.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syvitia.android.linkmessenger.in.background");
		registerReceiver(backgroundReceiver, intentFilter);

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    public final void onMessageSent(String sendId, String receiverId, int msgId) {

    }

    /**
     * On a successful create, the message content is replaced with the join text using the
     * nickname of the friend found by errMsg. The message is handled in every case.
     */
    public final void onSecretChatJoin(int errCode, String errMsg, boolean bCreate, ChatMsg chatMsg) {
        if (errCode == 0 && bCreate){
            Friend friend = CoreManager2.getInstance().getFriendModule().getFriend(errMsg);
            chatMsg.setContent(String.format(getString(R.string.message_txt_secretchat_join), friend.getNickName()));
        }
        handleChatMsg(chatMsg);
    }

    public final void onMessageReceived(int errCode, String errMsg, String offset, ChatMsg chatMsg, boolean isMore) {
        handleChatMsg(chatMsg);
    }

    public final void onMessageResult(int errCode, String errMsg, String friendOrRoomId, int sequenceID) {

    }

    public final void onSecretChatCreated(int errCode, boolean bCreate, long roomId, String secretgKey) {

    }

    /**
     * A null message is ignored. A notification appears only when the app is in the background or
     * the screen is locked, the same rule onNewMessages uses.
     */
    private void handleChatMsg(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        if (!ImageUtils.isAppForeground(this) || DeviceUtils.isScreenLocked(this)) {
            NotificationHelper nh = NotificationHelper.getInstance(this);
            nh.notifyNewMessage(msg, false);
        }

    }

    public final void onMediaUploaded(int errCode, String errMsg, String contentURL, int mediaId, int flag){}
	/**
	 * Only messages flagged secret are passed on for notification.
	 */
	public final void onSecretMessage(ChatMsg chatMsg) {
		if(chatMsg.getSecret()) {
		    handleChatMsg(chatMsg);
		}
	}
	@Override
    public final void onUploadProgress(String mUserName,  int prog, int status){}
	@Override
	public final void onDataReceived(DataBean dataBean, String friendId){}
	public final void onFileDownloaded(String userName, String path){}
	@Override
	public final void onDownloadProgress(String userName,  int prog, int status){}

	/**
	 * Only results whose packageUrl has an entry in ImageUtils.pendingMap are handed on, together
	 * with returnCode.
	 */
	public final void onRequestResult(int errCode, String qrCodeUrl, String packageUrl, int type, String returnCode) {
		if(ImageUtils.pendingMap.get(packageUrl) != null){
            ImageUtils.handlePendingResult(this, packageUrl, returnCode);
		}
	}
    public final void onSendProgress(String mUserName, int prog, int status){}
	public final void onFileProgress(int errCode, int progress, String fileSign){}
	public final void onUserInfoUpdate(int errCode, String nickName, int sex, int flag) {
		//ignore
    }

    /**
     * Sends the "back" statistics event when at least 12 whole hours have passed since the time
     * stored under live_back.
     */
    private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.syvitia.android.linkmessenger.in.background")) {
				// With no stored value the default is now, so the difference is about 0 and no
				// event is sent.
				long backTime = SystemConfig.getInstance().getLong("live_back", System.currentTimeMillis());
				long time = System.currentTimeMillis() - backTime;
				// Integer division floors the hours: 13 hours elapsed gives 13 and sends the
				// event, while 11 hours 59 minutes gives 11 and does not.
				if(time / (1000 * 60 * 60) >= 12){
					LiveEvent event = new LiveEvent();
					event.action = "back";
					StatisticsAgent.getInstance().onEvent(event);
				}
            }
        }
    };

	/**
	 * Runs on the main thread. Only the three listed actions do anything, and the contact tasks
	 * are queued on ThreadManager with the application context.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RedCnt redCnt){
		switch(redCnt.action){
			case 2000001:
				ActivityLauncher.launch(this);
				break;
			case 3000001: {
				Context context = AppContextUtil.getAppContext(this);
				ThreadManager.getInstance().addAsyncTask(new ContactSyncTask(context));
			} break;
			case 3000002: {
				Context context = AppContextUtil.getAppContext(this);
				ThreadManager.getInstance().addAsyncTask(new ContactUploadTask(context));
			} break;
		}
	}

    /**
     * Sends the reauth action handled in onStartCommand. A SecurityException from startService is
     * swallowed; other exceptions propagate.
     */
    public static void startReauth(Context context) {
        try{
            Intent intentConnect = new Intent(context, MsgService.class);
            intentConnect.setAction("intent_action_reauth");
            context.startService(intentConnect);
        }catch (SecurityException e){

        }
    }

}
