/*
 * Drives the call status screen for one-to-one calls (roomId 0) and group calls. Server requests
 * are wrapped in this package's Callable classes and run through Task.callInBackground. Their
 * callbacks read this presenter's view and fields and call back into its methods, so these members
 * are shared with background and Timer threads. resetCountdownTimer keeps one countdown running at
 * a time, and every countdown task shares count and isCountingUp. durationTimer counts call
 * seconds, mediaPlayer and soundPool play tones, retryTasks holds per-member timeouts posted to a
 * Handler, and the static isBusy and isConnected flags span all instances.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.video.status.ChatVideoStatusView;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.VoipMemberItemRet;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.response.VoipInviteResp;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class VoipCallPresenter extends BasePresenter
    implements ChatVideoStatusView {
    /**
     * Static, and true at start and after onDestroy. In this package only startCountdown with a
     * delay and onLine true sets it false, and the end of that countdown sets it true again.
     */
    public static boolean isBusy = true;
    /**
     * Static. In this package SyncStatusCallback sets it true on status 7 and false on status 8,
     * SyncSelfCallback and onDestroy clear it, and isStatusActive returns it.
     */
    public static boolean isConnected = false;
    /**
     * Every use in this package checks it for null first.
     */
    ChatVideoStatusView.Callback            view;
    /** 视屏通话时间 */
    private int                             callSeconds       = 0;
    /** 记录挂断电话时间 */
    int                                     count             = 0;
    /** 全局计时器 */
    private java.util.Timer                 durationTimer     = new java.util.Timer();
    /** 全局计时器 */
    Timer                                   countdownTimer    = new Timer();
    /** 是否向上计时 */
    boolean                                 isCountingUp      = true;
    public int                              callState         = 0;
    /** 超时重试任务列表 */
    private List<RetryTask>                 retryTasks        = new ArrayList<RetryTask>();
    /**
     * Built by setStatusMode for one-shot sounds on the ring stream, and released and replaced on
     * the next call.
     */
    private SoundPool                       soundPool;
    /** 铃声播放器 */
    MediaPlayer                             mediaPlayer;
    public VoipCallPresenter(final ChatVideoStatusView.Callback view) {
        this.view = view;
    }

    /**
     * The registry the request callbacks of this presenter subscribe to.
     */
    final ListenerRegistry getDataModule() {
        // Every Callable here hands this registry to its callback's CallbackBase constructor.
        return (ListenerRegistry) getObserverRegistry();
    }

    /**
     * Stops the ringtone and returns both static flags to their defaults.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopStatusTimer();
        isConnected = false;
        isBusy = true;
    }

    /**
     * Resolves the '#'-joined user names into beans and invites them. When findStatusBeans returns
     * null, for a one-to-one target that is not a cached friend, it has already posted its
     * notification event and nothing is sent.
     */
    @Override
    public final void saveStatusRecord(final List<ChatVideoStatusBean> prevList,
                                              final String title, final long roomId,
                                              final String roomKey, final int type, String userNames, final int from) {
    	final List<ChatVideoStatusBean> beens = findStatusBeans(userNames, roomId);
    	if (beens == null) {
    		return;
    	}
    	inviteVoipMembers(prevList, title, roomId, roomKey, type, beens, from);
    }

    /**
     * Creates a new room first. CreateRoomCallback then shows infoBeens and calls
     * inviteVoipMembers with the new room key.
     */
    @Override
    public final void updateStatusList(long roomId, int roomType, final List<ChatVideoStatusBean> infoBeens) {
        Task.callInBackground(new CreateRoomCallable(this, infoBeens, roomId, roomType));
    }

    /**
     * Invites the beans' users into the room. On a successful reply it marks each accepted
     * invitation, warns about refused ones, and either signals that nobody was invited or hands
     * the accepted beans to the view. For a one-to-one call it also starts NoAnswerTimerTask on
     * the countdown timer.
     */
    public final void inviteVoipMembers(final List<ChatVideoStatusBean> prevList,
                                         final String title, final long roomId,
                                         final String roomKey, final int type, final List<ChatVideoStatusBean> beens, final int from) {
        // names keeps beens' order, so names.get(0) is the one-to-one callee used by the no-answer
        // timer.
        final List<String> names = new ArrayList<String>();
        for (ChatVideoStatusBean bean : beens) {
            names.add(bean.userName);
            AppLogger.logDebug("11111111111", "getVoipInvite1:" + bean.nickName);
        }
        AppLogger.logDebug("11111111111", "getVoipInvite:");
        ImCoreProvider.getInstance().getVoipChatManager().inviteUsers(roomId, roomKey, type, names, new CallbackBase<VoipInviteResp>(getDataModule()) {
            @Override
            public void onResult(int error, VoipInviteResp data) {
                if (error == 0 && data != null) {
                    StringBuffer nickNames = new StringBuffer();
                    List<ChatVideoStatusBean> standby = new ArrayList<ChatVideoStatusBean>(); //受邀者
                    // onList is beens itself, so adding prevList also changes the caller's list.
                    List<ChatVideoStatusBean> onList = beens;

                    if (prevList != null && prevList.size() > 0) { //显示已邀请好友
                        onList.addAll(prevList);
                    }
                    List<VoipMemberItemRet> rets = Arrays.asList(data.UserList);
                    AppLogger.logDebug("11111111111", "getVoipInvite2:" + onList.size() + " " + rets.size());
                    // Each bean is compared with each returned entry by user name. Ret 0 records
                    // the UId, sets status 3 and adds the bean to standby; Ret -311 adds its
                    // nickname to the warning; other codes are ignored. For example, beens [a, b]
                    // with replies a Ret 0 and b Ret -311 give standby [a] and a toast starting
                    // with b's nickname.
                    for (int i = onList.size() - 1; i >= 0; i--) {
                        for (int j = rets.size() - 1; j >= 0; j--) {
                            if (onList.get(i).userName.equals(rets.get(j).UserName)) {
                                if (rets.get(j).Ret == 0) {
                                    onList.get(i).uid = rets.get(j).UId;
                                    onList.get(i).userName = rets.get(j).UserName;
                                    onList.get(i).status = 3;
                                    standby.add(onList.get(i));
                                } else if (rets.get(j).Ret == -311) {
                                    nickNames.append(onList.get(i).nickName).append(",");
                                }
                            }
                        }
                    }

                    // Drops the trailing comma, so two refusals read as two nicknames separated by
                    // one comma.
                    if (nickNames.length() > 0) {
                        nickNames.deleteCharAt(nickNames.length() - 1);
                        ToastUtil.showToast(nickNames.toString() + getContext().getString(R.string.chat_voicesim_msg_lowtips));
                    }

                    if (view != null) {
                        // With no accepted invitation, onStatusStarted is called instead of
                        // onStatusRecordSaved.
                        if(standby.size() == 0) {
                            view.onStatusStarted();
                        }else{
                            // Only roomId 0 gets the no-answer countdown. count and isBusy are
                            // reset first, and resetCountdownTimer cancels any countdown already
                            // running.
                            if(roomId == 0) { //单人提示时间
                                count = 0;
                                VoipCallPresenter.isBusy = true;
                                final TimerTask task = new NoAnswerTimerTask(VoipCallPresenter.this, roomId, names.get(0), type, roomKey);
                                // The first tick comes after 1 second and then every second, so
                                // the task's 60 check puts the timeout on about the 62nd tick.
                                resetCountdownTimer().schedule(task, 1000, 1000);
                            }
                            VoipCallPresenter.this.view.onStatusRecordSaved(standby, title, roomKey, data.InviteTime, from, type);
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void updateStatusName(long roomId, String roomKey, String toUserName, int type) {
        stopStatusTimer();
        Task.callInBackground(new CancelInviteCallable(this, roomId, roomKey, toUserName, type));
    }

    /**
     * 接听返回
     */
    @Override
    public final void updateStatusText(long roomId, int type, String roomKey) {
        Task.callInBackground(new AnswerCallable(this, roomId, type, roomKey));
    }

    @Override
    public final void clearStatusFor(long roomId, String roomKey) {
        Log.d("11111111111", "getVoipShutDown:send");
        // Sends the hang-up in the background. Its reply is only logged, so callers reset the
        // screen themselves.
        Task.callInBackground(new ShutDownCallable(this, roomId, roomKey));
    }

    @Override
    public final void removeStatusFor(long roomId, String roomKey) {
        Log.d("11111111111", "getVoipSync:" + roomId + " " + roomKey);
        // removeStatusFor and refreshStatusFor send the same sync request and differ only in
        // whether SyncStatusCallback or SyncSelfCallback handles the reply.
        Task.callInBackground(new SyncStatusCallable(this, roomId, roomKey));
    }

    @Override
    public final void refreshStatusFor(long roomId, String roomKey) {
        Log.d("11111111111", "getVoipSelfSync");
        Task.callInBackground(new SyncSelfCallable(this, roomId, roomKey));
    }

    /**
     * Returns false as soon as any bean has status 1, 3, 5 or 7. An empty list counts as nobody
     * active and returns true.
     */
    public static boolean isNoneActive(List<ChatVideoStatusBean> beens) {
        for (ChatVideoStatusBean been :beens) {
            if (been.status == 1 || been.status == 5 || been.status == 3 || been.status == 7) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void updateStatusCode(long roomId, String roomKey, int roomType, int answerType) {
        // NewRoomType 2 is passed to ModifyRoomCallable; the roomType argument here does not reach
        // the request.
        stopStatusTimer();
        Task.callInBackground(new ModifyRoomCallable(this, roomId, roomKey, 2, answerType));
    }

    @Override
    public final void updateStatusMessage(long roomId, String roomKey, int reportType, String reportData) {
        Task.callInBackground(new ReportCallable(this, roomId, roomKey, reportType, reportData));
    }

    /**
     * Shows the toast only when it is non-empty, then runs startCountdown with isClear as the
     * onLine flag, so isClear decides whether isBusy changes.
     */
    @Override
    public final void requestStatusCount(final String toast, final int delay, final boolean isClear) {
    	if (!TextUtils.isEmpty(toast)) {
    		ToastUtil.showToast(toast);
    	}
    	startCountdown(delay, isClear, null);
    }

    /**
     * Runs startCountdown with onLine false, so isBusy is left alone. The listener is called only
     * when a countdown with a non-zero delay ends; with delay 0 the view is reset at once.
     */
    @Override
    public final void endCallWithCallback(final String toast, final int delay, final boolean isClear,
                                               final CountdownListener countdownListener) {
    	if (!TextUtils.isEmpty(null)) {
    		ToastUtil.showToast(null);
    	}
    	startCountdown(delay, false, countdownListener);
    }

    @Override
    public final void showStatusPanel() {
        // Restarts the call length at 0 seconds. Each tick adds one and sends the
        // DateUtils.formatSeconds text to the view, so after 65 ticks callSeconds is 65.
        callSeconds = 0;

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callSeconds++;
                String duration = DateUtils.formatSeconds(callSeconds);
                if (view != null) {
                    view.onStatusSubtitleChanged(duration);
                }
            }};
        // The null check keeps schedule off the Timer that startStatusTimer cancelled, because
        // scheduling on a cancelled Timer throws IllegalStateException.
        if (durationTimer != null) {
            durationTimer.schedule(task, 1000, 1000);
        }
    }

    @Override
    public final int getStatusCount() {
        return callSeconds;
    }

    /**
     * 被叫电话等待超时
     */
    @Override
    public final void updateStatusUser(final long roomId, final String inviteName, final int callType) {
        // Starts the looping incoming ringtone, which RingtoneCallable plays on STREAM_MUSIC
        // because loop is true. The countdown below ends an unanswered incoming call on about the
        // 62nd tick, saving a no-answer message with call true for a one-to-one call.
        this.setStatusFlags(R.raw.incoming, true, true);
        count = 0;
        isBusy = true;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(isCountingUp){
                    if(count == 60){
                        isCountingUp = false;
                    }
                    count++;
                }else{
                    count = 0;
                    if(countdownTimer != null){ countdownTimer.cancel(); }
                    if (view != null) {
                        if (roomId == 0) {
                        	saveCallMessage(roomId, inviteName, callType, getContext().getString(R.string.chat_voice_msg_noanswer), true);
                        } else {
                        	saveCallMessage(roomId, inviteName, callType, getContext().getString(callType == 1 ? R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), false);
                        }
                        view.onStatusReset();
                    }
                    // isCountingUp goes back to true so the next countdown starts by counting, and
                    // the ringtone is stopped last.
                    isCountingUp = true;
                    stopStatusTimer();
                }
            }};
        resetCountdownTimer().schedule(task, 1000, 1000);
    }

    @Override
    public final void updateStatusDetail(final long roomId, final String roomKey, final String inviteName, final int callType) {
        // Stops the ringtone and waits for the connection. The count stops at 30, so on about the
        // 32nd tick the overtime toast shows and, for a one-to-one call, the message is saved and
        // clearStatusFor hangs up.
        stopStatusTimer();
        count = 0;
        isBusy = true;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(isCountingUp){
                    if(count == 30){ isCountingUp = false; }
                    count++;
                }else{
                    count = 0;
                    if(countdownTimer != null){ countdownTimer.cancel(); }
                    ToastUtil.showToastRes(R.string.chat_voicesim_txt_overtime);
                    if (view != null) {
                        if (roomId == 0) {
                            saveCallMessage(roomId, inviteName, callType, getContext().getString(R.string.chat_voice_msg_interrupt), false);
                            clearStatusFor(roomId, roomKey);
                        } else {
                        	saveCallMessage(roomId, inviteName, callType, getContext().getString(callType == 1 ? R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), false);
                        }
                        view.onStatusReset();
                    }
                    isCountingUp = true;
                }
            }};

        resetCountdownTimer().schedule(task, 1000, 1000);
    }

    /**
     * Resets the call screen after a countdown. delay 0 resets the view at once, and onLine true
     * sets isBusy true there. With a delay, onLine true sets isBusy false until the countdown
     * ends, when it is set true whatever onLine was.
     */
    public final void startCountdown(final int delay, final boolean onLine, final CountdownListener countdownListener) {
        if(delay == 0){
            if (view != null) {
                view.onStatusReset();
            }
            isCountingUp = true;

            if (onLine) {
                isBusy = true;
            }
        } else {
            count = 0;
            if (onLine) {
                isBusy = false;
            }

            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Assumes isCountingUp is true when scheduled. count runs from 0 to delay+1
                    // and the next tick resets, so delay 4 resets about 6 seconds after
                    // scheduling.
                    if (isCountingUp) {
                        if (count == delay) {
                            isCountingUp = false;
                        }
                        count++;
                    } else {
                        count = 0;
                        if (countdownTimer != null) { countdownTimer.cancel();}
                        if (countdownListener != null) { countdownListener.onCountdownEnd(); }
                        if (view != null) {
                            view.onStatusReset();
                        }
                        isCountingUp = true;
                        isBusy = true;
                    }
                }
            };
            resetCountdownTimer().schedule(task, 1000, 1000);
        }
    }

    /**
     * Cancels and drops the countdown timer. A cancelled java.util.Timer cannot take new tasks, so
     * resetCountdownTimer always builds a fresh one.
     */
    @Override
    public final void hideStatusPanel() {
        AppLogger.logDebug("1111111", "cancelCountDown");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Cancels the call duration timer for good: durationTimer is never rebuilt, so showStatusPanel
     * has no effect afterwards.
     */
    @Override
    public final void startStatusTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
    }

    /**
     * In this package every countdown is scheduled through here, so at most one countdown task
     * runs at a time and they can share count and isCountingUp.
     */
    public final Timer resetCountdownTimer() {
        hideStatusPanel();
        countdownTimer = new Timer();
        return countdownTimer;
    }

    /**
     * Turns '#'-joined user names into beans. For a group (roomId not 0), each non-empty name is
     * looked up as a group member, and a non-empty friend remark is preferred for the nickname.
     * For a one-to-one call the whole string is one friend name. For example, "a##b" in a group
     * gives two beans, and an empty string gives an empty list.
     */
    @Override
    public final List<ChatVideoStatusBean> findStatusBeans(String userNames, long roomId) {
        List<ChatVideoStatusBean> beens = new ArrayList<ChatVideoStatusBean>();

        if (!TextUtils.isEmpty(userNames)) {
            if (roomId != 0) {
                for (String userName : userNames.split("#")) {
                    if (!TextUtils.isEmpty(userName)) {
                        ChatVideoStatusBean bean = new ChatVideoStatusBean();
                        GroupMemberInfo member = ImCoreProvider.getInstance().getGroupMemberModule().findGroupMemberByUserName(roomId, userName, false);

                        bean.userName = member.getUserName();
                        Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(bean.userName);
                        if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
                            bean.nickName = friend.getRemark();
                        } else {
                            bean.nickName = member.getNickName();
                        }
                        if(!TextUtils.isEmpty(bean.nickName)){
                            bean.nickName = ContactNameUtil.stripBrackets(bean.nickName);
                        }
                        bean.sex = member.getSex();
                        bean.pcSmallImgUrl = member.getPcSmallImgUrl();
                        beens.add(bean);
                    }
                }
            } else {
                final Friend friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(userNames);
                // A name that is not a cached friend posts a ChatVideoNotifition with action 1009
                // and errCode -309 on EventBus and returns null, which callers treat as nothing to
                // show or invite.
                if (friend == null) { //不是好友
                    final ChatVideoNotifition msg = new ChatVideoNotifition();
                	msg.action = 1009;
                    msg.errCode = -309;
                    EventBus.getDefault().post(msg);

                    beens = null;
                } else {
                    final ChatVideoStatusBean bean = new ChatVideoStatusBean();
                    bean.nickName = ContactNameUtil.getFriendPlainName(friend);
                    bean.userName = friend.getUserName();
                    bean.sex = friend.getSex();
                    bean.pcSmallImgUrl = friend.getPcSmallImgUrl();

                    beens.add(bean);
                }
            }
        }
        return beens;
    }

    /**
     * Merges bList into aList in place by user name and returns aList. Missing users are appended
     * first. Then each matching bList entry overwrites sequence, uid and status when its sequence
     * is not lower or the aList entry has uid 0. For example, aList u1 with sequence 5 and uid 7,
     * merged with bList u1 with sequence 4, stays as it was.
     */
    @Override
    public final List<ChatVideoStatusBean> mergeStatusBeans(List<ChatVideoStatusBean> aList, List<ChatVideoStatusBean> bList) {
        for (int j = 0; j < bList.size(); j++) {
            boolean isCreate = true;
            for (int i = 0; i < aList.size(); i++){
                if(aList.get(i).userName.equals(bList.get(j).userName)){
                    isCreate = false;
                }
            }
            if (isCreate) {
                aList.add(bList.get(j));
            }
        }

        //更新状态
        for (int i = 0; i < aList.size(); i++) {
            for (int j = 0; j < bList.size(); j++) {
                if (aList.get(i).userName.equals(bList.get(j).userName)) {
                    if (bList.get(j).sequence >= aList.get(i).sequence || aList.get(i).uid == 0) {
                        aList.get(i).sequence = bList.get(j).sequence;
                        aList.get(i).uid = bList.get(j).uid;
                        aList.get(i).status = bList.get(j).status;
                    }
                }
            }
        }
        return aList;
    }

    /**
     * Builds member beans from a status list. The caller's name comes first, then every other user
     * except this one, joined with '#' for findStatusBeans, while this user's own entry only
     * reports its UId to the view. For example, items for me, b and caller c give "c#b".
     */
    @Override
    public final List<ChatVideoStatusBean> buildStatusBeans(VoipStatusItem[] items, long roomId, String callerName) {
        List<ChatVideoStatusBean> beens = new ArrayList<ChatVideoStatusBean>();
        List<VoipStatusItem> list = new ArrayList<VoipStatusItem>();
        List<VoipStatusItem> standby = new ArrayList<VoipStatusItem>();
        StringBuffer sb = new StringBuffer();
        List<VoipStatusItem> oldList = Arrays.asList(items);
        // Copied into a plain ArrayList because the Arrays.asList view does not allow the caller
        // to be removed.
        for (VoipStatusItem oldTtem : new ArrayList<VoipStatusItem>(oldList)) {
            list.add(oldTtem);
        }

        String loginUserName = ImCoreProvider.getInstance().getAccountModule().getUserName();

        VoipStatusItem item = null;
        for (int i = 0; i < list.size(); i ++) {
            VoipStatusItem current = list.get(i);
            if (!current.Username.equals(loginUserName)) {//不是自己
                if (current.Username.equals(callerName)) {
                    sb.append(current.Username).append("#");
                    item = current;
                    break;
                }
            }
        }

        if (item != null) {
            // Removing the caller keeps it from being appended a second time in the next loop.
            list.remove(item);
        }

        for (int i = 0; i < list.size(); i ++) {
            item = list.get(i);
            if (!item.Username.equals(loginUserName)) {//不是自己
                sb.append(item.Username).append("#");
            }else{
                if (item.Username.equals(loginUserName) && view != null) {
                    view.onStatusIndexChanged((int)item.UId);
                }
            }
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        List<VoipStatusItem> itemList = Arrays.asList(items);
        beens.clear();
        beens = findStatusBeans(sb.toString(), roomId);
        // A null result, for a one-to-one peer who is not a cached friend, becomes an empty list,
        // so callers always get a list.
        if (beens == null) {
            beens = new ArrayList<ChatVideoStatusBean>();
        }
        //查找状态
        int beanSize = beens.size();
        int itemSize = itemList.size();
        // Each bean takes sequence, UId and status from the items with the same user name, and the
        // last match wins.
        for (int i = 0; i < beanSize; i++) {
            for (int j = 0; j < itemSize; j++) {
                ChatVideoStatusBean bean = beens.get(i);
                VoipStatusItem statusItem = itemList.get(j);
                if (bean.userName != null && bean.userName.equals(statusItem.Username)) {
                    bean.sequence = statusItem.Sequence;
                    bean.uid = (int)statusItem.UId;
                    bean.status = statusItem.Status;
                }
            }
        }
        return beens;
    }

    @Override
    public final boolean isStatusActive() {
        return isConnected;
    }

    /**
     * Joins every other user's name with '#'. For me, a and b the result is "a#b", and it is an
     * empty string when only this user is listed.
     */
    @Override
    public final String getStatusText(VoipStatusItem[] items) {
        List<VoipStatusItem> list = Arrays.asList(items);
        StringBuffer sb = new StringBuffer();
        String loginUserName = ImCoreProvider.getInstance().getAccountModule().getUserName();
        for (VoipStatusItem item1 : list) {
            if (!item1.Username.equals(loginUserName)) { //不是自己
                sb.append(item1.Username).append("#");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Sets the status of the first bean with this uid and returns the same list; nothing changes
     * when no uid matches.
     */
    @Override
    public final List<ChatVideoStatusBean> pageStatusBeans(List<ChatVideoStatusBean> beens, int uid, int status) {
        for (ChatVideoStatusBean bean: beens) {
            if (bean.uid == uid) {
                bean.status = status;
                break;
            }
        }
        return beens;
    }

    @Override
    public final boolean hasStatusBeans(List<ChatVideoStatusBean> beens) {
        for (ChatVideoStatusBean bean: beens) {
            if (bean.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one timeout per member still in status 3 or 7. First it removes the Handler callback
     * and task for each member that has left those states. Then it creates and starts a RetryTask
     * for each member in 3 or 7 that has a user name and no task yet for its uid. When a timeout
     * fires, that member is marked status 9, the view's beans are merged in, settled tasks are
     * dropped, and the view and end-of-call check are updated.
     */
    @Override
    public final void postStatusList(final Handler handler, final List<ChatVideoStatusBean> beens) {
        // Iterates backwards so removing a task does not skip the next one, and break moves on
        // once this task is gone.
        for(int i = retryTasks.size() - 1; i >= 0; i--) {
            for (int j = 0; j < beens.size(); j++) {
                RetryTask task = retryTasks.get(i);
                ChatVideoStatusBean bean = beens.get(j);
                if (task.uid == bean.uid && bean.status != 3 && bean.status != 7) {
                    handler.removeCallbacks(task.timeoutRunnable);
                    retryTasks.remove(task);
                    break;
                }
            }
        }

        for (final ChatVideoStatusBean bean: beens) {
            if ((bean.status == 3 || bean.status == 7) && !TextUtils.isEmpty(bean.userName)) {
                boolean isAdd = true;
                for (int i = 0; i < retryTasks.size(); i ++) {
                    if (bean.uid == retryTasks.get(i).uid) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                	final int beanUid = bean.uid;
                    RetryTask task = new RetryTask(handler, beens, 9, bean.status, bean.uid, new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                // mergeStatusBeans writes into beens, the list captured when the
                                // task was created, and returns it.
                                List<ChatVideoStatusBean> nowBeens = mergeStatusBeans(beens, VoipCallPresenter.this.view.getStatusBeans());
                                nowBeens = pageStatusBeans(nowBeens, beanUid, 9);

                                List<RetryTask> nowTasks = new ArrayList<RetryTask>();
                                for(RetryTask nowTask: retryTasks) {
                                    for(ChatVideoStatusBean nowBean: nowBeens) {
                                        if(nowTask.uid == nowBean.uid) {
                                            if(nowBean.status != 1
                                                    && nowBean.status != 3
                                                    && nowBean.status != 7
                                                    && nowBean.status != 5) {
                                                nowTasks.add(nowTask);
                                            }
                                        }
                                    }
                                }

                                if(retryTasks.size() > 0) {
                                    retryTasks.removeAll(nowTasks);
                                }

                                nowBeens = filterStatusBeans(nowBeens);
                                view.onStatusUpdated(nowBeens);
                                applyStatusBeans(nowBeens);
                            }
                            //移除
                            for (RetryTask rTask : retryTasks) {
                                // Returning right after remove means the for-each iterator is
                                // never advanced after the list changed, which would throw
                                // ConcurrentModificationException.
                                if (rTask.uid == beanUid) {
                                    retryTasks.remove(rTask);
                                    return;
                                }
                            }

                        }
                    });

                    // The thread only posts the runnable to the Handler, so the timeout itself
                    // runs on the Handler's thread.
                    task.start();
                    retryTasks.add(task);
                }
            }
        }
    }

    /**
     * Keeps beans whose status is 1, 3, 5 or 7, the same set isNoneActive treats as active.
     */
    @Override
    public final List<ChatVideoStatusBean> filterStatusBeans(List<ChatVideoStatusBean> beens) {
        List<ChatVideoStatusBean> list = new ArrayList<ChatVideoStatusBean>();
        for (ChatVideoStatusBean bean: beens) {
            if (bean.status == 1
                    || bean.status == 3
                    || bean.status == 5
                    || bean.status == 7) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * When no bean is active, the view is told the call is done, the screen is reset with isBusy
     * set true, and each retry thread is interrupted.
     */
    @Override
    public final void applyStatusBeans(List<ChatVideoStatusBean> nowBeans) {
        if(VoipCallPresenter.isNoneActive(nowBeans)) {
            if(view != null) {
                view.onStatusDone();
            }
            startCountdown(0, true, null);

            if(retryTasks != null && retryTasks.size() > 0) {
                for(RetryTask rt: retryTasks) {
                    if(rt != null) {
                        rt.interrupt();
                    }
                }
            }
        }
    }

    /**
     * On resume both timers are cancelled and every pending retry timeout is removed from the
     * handler, iterating backwards so removal skips nothing.
     */
    @Override
    public final void onOwnerResume(Handler handler) {
        hideStatusPanel();
        startStatusTimer();
        for(int i = retryTasks.size() - 1; i >= 0; i--) {
            RetryTask task = retryTasks.get(i);
            handler.removeCallbacks(task.timeoutRunnable);
            retryTasks.remove(task);
        }
    }

    /**
     * Stops the current ringtone, then plays rawID in the background. The loop argument becomes
     * RingtoneCallable's stream flag: true plays on STREAM_MUSIC and false on STREAM_VOICE_CALL,
     * and playback always loops.
     */
    @Override
    public final void setStatusFlags(int rawID, boolean onLine, boolean loop) {
        stopStatusTimer();
        Task.callInBackground(new RingtoneCallable(this, rawID, loop, true));
    }

    /**
     * Stops and drops the ringtone player only while it plays. A player that is not playing stays
     * and is reused by the next RingtoneCallable.
     */
    @Override
    public final void stopStatusTimer() {
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer = null;
            }
        }
    }

    /**
     * One thread per member timeout, keyed by uid. run() only posts timeoutRunnable on the Handler
     * and returns.
     */
    public final class RetryTask extends Thread {
        Runnable timeoutRunnable;
        int status, callStatus, uid;
        Handler mHandler;
        List<ChatVideoStatusBean> memberList;

        public RetryTask(Handler mHandler, List<ChatVideoStatusBean> memberList, int status, int callStatus, int uid, Runnable runnable) {
            this.uid = uid;
            this.mHandler = mHandler;
            this.status = 9;
            this.callStatus = callStatus;
            this.timeoutRunnable = runnable;
            this.memberList = memberList;
        }

        @Override
        public void run() {
            // Members in status 7 time out after 22 seconds, and all others, status 3 from
            // postStatusList, after 62 seconds.
            if(callStatus == 7) {
                mHandler.postDelayed(timeoutRunnable, 22 * 1000);
            } else {
                mHandler.postDelayed(timeoutRunnable, 62 * 1000);
            }
        }
    }

    /**
     * Stores a local call record message: msgType 89 for callType 1 and 88 otherwise. It is
     * addressed to the peer name or, for a group, to the group id built from roomId, and the call
     * flag is passed on to insertChatMsg.
     */
    @Override
    public final void saveCallMessage(long roomId, String userName, int callType, String content, boolean call) {
        final int msgType;
        if(callType == 1) { //视频
            msgType = 89;
        } else { //音频
            msgType = 88;
        }

        if (roomId != 0) {
            ImCoreProvider.getInstance().prepareGroupChat();
            userName = ChatGroupUtils.toGroupId(roomId);
        }
        ChatDao chatDao = ImCoreProvider.getInstance().getChatDao();
        ChatMsg msg = new ChatMsg();
        long time = System.currentTimeMillis();
        // The client message key combines a fixed text prefix, this user's name, the chat partner
        // and the current time in milliseconds. The timestamp is stored in seconds.
        msg.setClientMsgID(ChatMsgUtils.buildMsgKey("IGG_TEXT", chatDao.core.getUserModule().getUserName(), userName, time));
        msg.setChatFriend(userName);
        msg.setTimeStamp(System.currentTimeMillis() / 1000);
        msg.setMsgType(msgType);
        msg.setContent(content);
        msg.setShowStatus(2);
        msg.setStatus(12);
        msg.setSecret(false);
        chatDao.insertChatMsg(msg, call, true);
    }

    /**
     * Plays rawID once through a new SoundPool on the ring stream, after stopping the ringtone and
     * releasing the previous pool. Sound plays only when isSwitchBit2Set is true and the ringer
     * mode is normal.
     */
    @Override
    public final void setStatusMode(int rawID) {
        stopStatusTimer();
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        boolean needSound = ImCoreProvider.getInstance().getAccountModule().isSwitchBit2Set();
        if(needSound && ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            needSound = false;
        }

        if(needSound) {
            soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
            try {
                soundPool.load(getContext(), rawID, 1);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return;
            }

            // play must wait for loading to finish, so it is issued from the load-complete
            // listener at full volume, priority 0, no repeat and normal rate.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }
    }

    public static boolean isApiLevel14Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Called by a startCountdown task when a countdown with a non-zero delay ends, before the view
     * is reset.
     */
    public interface CountdownListener {
        void onCountdownEnd();
    }
}
