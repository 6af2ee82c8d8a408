/*
 * Runs the status and timing side of a voice or video call: it invites members through the voip
 * module, turns sync results into view callbacks, call-log messages and timers, and plays ring and
 * cue sounds. A groupId of zero takes the single-contact path throughout, and any other value
 * takes the group path. All countdowns share one countdownTimer plus the tickCount and counting
 * fields; newCountdownTimer cancels the previous timer, so only one countdown ticks at a time.
 * Per-member timeouts are posted on a caller's Handler and tracked in memberTimeouts. The static
 * countdownActive and statusEnabled flags are shared by every instance and are reset in onDestroy.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.call2;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import org.greenrobot.eventbus.EventBus;
import com.syvitia.android.linkmessenger.ui.chat.video.call.VideoStatusCallback;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.model.VoipMemberItemRet;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.response.ModVoipRoomResp;
import com.syvitia.im.core.api.model.response.VoipAnswerResp;
import com.syvitia.im.core.api.model.response.VoipCancelInviteResp;
import com.syvitia.im.core.api.model.response.VoipInviteResp;
import com.syvitia.im.core.api.model.response.VoipNewChannelResp;
import com.syvitia.im.core.api.model.response.VoipSyncResp;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.logging.Logger;
import com.syvitia.logging.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;


/**
 * 语音视频对话状态/计时活动
 */
public final class CallPresenter extends BasePresenter implements VideoStatusCallback {

    /**
     * Every asynchronous callback below checks this for null before using it, and most effects on
     * screen are skipped when it is null.
     */
    VideoStatusCallback.ViewCallback    view;

    /**
     * Released and rebuilt on each setPageIndex call, so only one cue sound is held at a time.
     */
    private SoundPool soundPool;
    /**
     * Created lazily on a background thread by setStatusFlags. notifyDataChanged stops it and
     * drops it only while it is playing.
     */
    MediaPlayer                         ringtonePlayer;

    /**
     * Incremented once a second by the refreshStatuses task and read back through getStatusCount.
     */
    private int elapsedSeconds = 0;
    /**
     * Shared by every countdown TimerTask; each place that schedules one resets it to 0 first.
     * With the first run after 1 s and one run per second, run k starts with tickCount k-1.
     */
    int tickCount = 0;
    /**
     * Built with the presenter. After hideLoading cancels it and sets it to null, refreshStatuses
     * schedules nothing because it checks for null.
     */
    private Timer elapsedTimer = new Timer();
    /**
     * Holds whichever countdown is current; newCountdownTimer replaces it, and showLoading cancels
     * it and sets it to null.
     */
    Timer countdownTimer = new Timer();
    /**
     * Two-phase flag for the countdowns. While it is true, ticks are counted. When the limit is
     * hit it turns false, and the next tick runs the expiry branch and sets it back to true. With
     * a limit of 30, run 31 (about 31 s) sets it false and run 32 (about 32 s) expires.
     */
    boolean counting = true;
    /**
     * Keeps the group busy handling in clearStatus from repeating on later syncs. It is set after
     * the busy countdown starts and cleared by that countdown's listener when it expires.
     */
    public boolean busyNotified = false;
    /**
     * Static, so one value is shared across instances. The class sets it false only in
     * startCountdown with enable and a non-zero length; every other write sets it true.
     */
    public static boolean countdownActive = true;
    /**
     * Static flag returned by isStatusEnabled. It is set true for a sync status of 7, and false
     * for status 8, in cancelStatus, and on destroy.
     */
    public static boolean       statusEnabled = false;

    public int statusIndex = 0;

    /**
     * Timeouts posted on a Handler for members waiting in status 3, 7 or 12, keyed by uid.
     * bindStatuses adds and prunes entries, and attachHandler empties the list.
     */
    private List<MemberTimeout> memberTimeouts = new ArrayList<>();

    public CallPresenter(ViewCallback view) {
        this.view = view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyDataChanged();
        statusEnabled = false;
        countdownActive = true;
    }

    @Override
    public void saveStatuses(List<ChatVideoStatusBean> beans, String sdkKey, final long groupId, final String roomKey,
                             final int callType, String targetUserName, final int sourceKey) {
        List<ChatVideoStatusBean> bs = loadStatusList(targetUserName, groupId);
        if (bs == null) {
            return;
        }
        inviteMembers(beans, sdkKey, groupId, roomKey, callType, bs, sourceKey);
    }

    @Override
    public void onStatusListUpdate(final long groupId, final int callType, final List<ChatVideoStatusBean> members) {
        CoreManager2.getInstance().getVoipModule().newChannel(new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, Object objRes) {
                VoipNewChannelResp resp = (VoipNewChannelResp) objRes;
                if (errorCode != 0 || resp == null) {
                    if (view != null) {
                        view.onLoadEnd();
                    }
                } else {
                    if (view != null) {
                        view.showDetailStatus(members);
                        view.showNameError(resp.RoomKey);
                        inviteMembers(null, resp.SdkKey, groupId, resp.RoomKey, callType, members, resp.Uid);
                    }
                }
            }
        });
    }

    /**
     * Invites the members' user names into the room and matches each invite result back to a
     * member by user name. An accepted result (Ret 0) copies the UId into the member and marks it
     * 12 if prior statuses were given, else 3. Results with Ret -307 or -311 collect nicknames for
     * a tip message. The members list is changed in place, so the caller sees the new uid and
     * status values. Nothing happens when the invite fails.
     */
    public void inviteMembers(final List<ChatVideoStatusBean> statuses, final String SdkKey, final long groupId, final String roomKey, final int callType,
                               final List<ChatVideoStatusBean> members, final int sourceKey) {
        // Built in member order. The single-contact branch reads strings.get(0), so on that path
        // members must hold at least one entry.
        final List<String> strings = new ArrayList<>();
        for (ChatVideoStatusBean bean : members) {
            strings.add(bean.userName);
        }
        CoreManager2.getInstance().getVoipModule().invite(groupId, roomKey, callType, strings, new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, Object objRes) {
                VoipInviteResp resp = (VoipInviteResp) objRes;
                if (errorCode == 0 && resp != null) {
                    String errMsg = new String();
                    List<String> lowAccountName = new ArrayList<>();
                    List<String> noWifiName = new ArrayList<>();
                    List<ChatVideoStatusBean> updates = new ArrayList<>();
                    // The update list starts with the prior statuses, so the view gets old and
                    // newly invited members together.
                    if (statuses != null && statuses.size() > 0) {
                        updates.addAll(statuses);
                    }
                    List<VoipMemberItemRet> retList = Arrays.asList(resp.UserList);
                    Logger.debug("11111111111", "getVoipInvite2:" + members.size() + " " + retList.size());
                    // Compares every member with every result by user name. Nothing is removed
                    // during the scan, so the backward order does not change the outcome. A member
                    // with no matching result keeps its old uid and status and is not added to
                    // updates.
                    for (int i = members.size() - 1; i >= 0; i--) {
                        for (int j = retList.size() - 1; j >= 0; j--) {
                            if (members.get(i).userName.equals(retList.get(j).UserName)) {
                                if (retList.get(j).Ret == 0) {
                                    members.get(i).uid = retList.get(j).UId;
                                    members.get(i).userName = retList.get(j).UserName;
                                    if (statuses != null && statuses.size() > 0) {
                                        members.get(i).status = 12;
                                    } else {
                                        members.get(i).status = 3;
                                    }
                                    updates.add(members.get(i));
                                } else if (retList.get(j).Ret == -311) {
                                    lowAccountName.add(members.get(i).nickName);
                                } else if (retList.get(j).Ret == -307) {
                                    noWifiName.add(members.get(i).nickName);
                                }
                            }
                        }
                    }
                    // Only one message is built: names collected for -307 take priority over names
                    // for -311, and only the first collected nickname is filled into the format.
                    // If no result failed, errMsg stays an empty string.
                    if (noWifiName.size() > 0) {
                        if (noWifiName.size() == 1) {
                            errMsg = String.format(getContext().getString(R.string.chat_voicemany_msg_nonetips), noWifiName.get(0));
                        } else {
                            errMsg = String.format(getContext().getString(R.string.chat_voicemany_msg_nonetips), noWifiName.get(0));
                        }
                    } else if (lowAccountName.size() > 0) {
                        // With more than one -311 name, the chat_voicemany_msg_mlowtips format is
                        // used, still filled with only the first name.
                        if (lowAccountName.size() == 1) {
                            errMsg = String.format(getContext().getString(R.string.chat_voicemany_msg_lowtips), lowAccountName.get(0));
                        } else {
                            errMsg = String.format(getContext().getString(R.string.chat_voicemany_msg_mlowtips), lowAccountName.get(0));
                        }
                    }
                    if (view != null) {
                        // Single contact: start a no-answer countdown instead of showing errMsg.
                        // Group: the title shows errMsg, which may be empty.
                        if (groupId == 0) {
                            tickCount = 0;
                            countdownActive = true;
                            final String tUserName = strings.get(0);
                            // Traced with one-second ticks: the tip toast shows at run 31 (about
                            // 31 s), run 61 turns counting off, and run 62 (about 62 s) expires.
                            // Expiry logs an unsynced not-accepted message, cancels the invite for
                            // the first user name, stops the view and stops a playing ringtone.
                            newCountdownTimer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (counting) {
                                        if (tickCount == 30) {
                                            ToastUtils.showTextRes(R.string.chat_voicesim_txt_goawaytips);
                                        }
                                        if (tickCount == 60) {
                                            counting = false;
                                        }
                                        tickCount++;
                                    } else {
                                        // The task cancels its own timer from inside run, which
                                        // stops later runs. Setting counting back to true lets the
                                        // next countdown start in the counting phase.
                                        tickCount = 0;
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                        }
                                        if (view != null) {
                                            if (groupId == 0) {
                                                onMemberStatusFull(groupId, tUserName, callType,
                                                        getContext().getString(R.string.chat_voice_msg_notaccept), false);
                                                onMemberStatusExtra(groupId, roomKey, tUserName, callType);
                                            } else {
                                                onMemberStatusFull(groupId, tUserName, callType, callType == 1
                                                        ? getContext().getString(R.string.chat_videomany_txt_videoover)
                                                        : getContext().getString(R.string.chat_voicemany_txt_voiceover)
                                                    , true);
                                            }
                                            view.onStatusStop();
                                        }
                                        counting = true;
                                        notifyDataChanged();
                                    }
                                }
                            }, 1000L, 1000L);
                        } else {
                            view.showTitleError(errMsg);
                        }
                        // Runs on both paths once view is non-null, passing the response
                        // InviteTime along with the accumulated updates.
                        view.onStatusDetailChanged(updates, SdkKey, roomKey, resp.InviteTime, sourceKey, callType);
                    }
                }
            }
        });
    }

    @Override
    public void updateStatusRecord(final long groupId, final String roomKey, final String userName, final int status) {
        notifyDataChanged();
        tickCount = 0;
        countdownActive = true;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (counting) {
                    if (tickCount == 30) {
                        counting = false;
                    }
                    tickCount++;
                } else {
                    tickCount = 0;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    ToastUtils.showTextRes(R.string.chat_voicesim_txt_overtime);
                    if (view != null) {
                        if (groupId == 0) {
                            onMemberStatusFull(groupId, userName, status,
                                    getContext().getString(R.string.chat_voice_msg_interrupt), false);
                            deleteStatus(groupId,roomKey);
                        } else {
                            onMemberStatusFull(groupId, userName, status, getContext()
                                    .getString(status == 1 ?
                                            R.string.chat_videomany_txt_videointerrupt
                                            : R.string.chat_voicemany_txt_voiceinterrupt), true);
                            onMemberStatusText(groupId, roomKey,
                                    5, CoreManager2.getInstance().getAccountInfo().getUserName());
                        }
                        view.onStatusStop();
                    }
                    counting = true;
                }
            }
        };
        newCountdownTimer().schedule(task, 1000L, 1000L);
    }

    @Override
    public void onMemberStatusExtra(final long groupId, String roomKey, final String targetUserName, final int callType) {
        notifyDataChanged();
        CoreManager2.getInstance().getVoipModule().cancelInvite(groupId, roomKey, targetUserName, callType,
                new MobileInviteCallback(getObserverRegistry()) {
                    @Override
                    public void onResult(int errorCode, Object objRes) {
                        VoipCancelInviteResp resp = (VoipCancelInviteResp) objRes;
                        if (errorCode == 0 && resp != null) {
                            Log.d("11111111111","getVoipCancelInvite");
                        }
                    }
                });
    }

    @Override
    public void onStatusUpdate(final long groupId, final int status, String roomKey) {
        CoreManager2.getInstance().getVoipModule().answer(groupId, status, roomKey, new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, Object objRes) {
                VoipAnswerResp resp = (VoipAnswerResp) objRes;
                if (view != null) {
                    if (errorCode == 0 && resp != null) {
                        int answerType = resp.AnswerType;
                        if (answerType == 1) {
                            view.onAnswerAccepted(groupId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void deleteStatus(final long groupId, String roomKey) {
        CoreManager2.getInstance().getVoipModule().shutDown(groupId, roomKey, new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, Object objRes) {
                Log.d("11111111111","getVoipShutDown");
            }
        });
    }

    @Override
    public void clearStatus(final long groupId, final String roomKey) {
        CoreManager2.getInstance().getVoipModule().syncStatus(groupId, roomKey, new MobileInviteCallback(getObserverRegistry()) {
                    @Override
                    public void onResult(int errorCode, Object objRes) {
                        VoipSyncResp resp = (VoipSyncResp) objRes;
                        if (errorCode != 0 || resp == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        List<VoipStatusItem> items = new ArrayList<>();
                        // The loop is bounded by CmdList.Count, so List must hold at least that
                        // many entries.
                        for (int i = 0; i < resp.CmdList.Count; i++) {
                            if (resp.CmdList.List[i].CmdBuf.Buff != null) {
                                String strJson = JavaCallC.BufferToJson("VoipStatusItem", resp.CmdList.List[i].CmdBuf.Buff).strJson;
                                items.add(gson.fromJson(strJson, VoipStatusItem.class));
                            }
                        }
                        String callerName = resp.CallerUserName;
                        // This is null when no member other than oneself is present, or when
                        // loadStatusList returned null for an unknown contact.
                        final List<ChatVideoStatusBean> tmpBeans = filterStatuses(
                                items.toArray(new VoipStatusItem[items.size()]), groupId, callerName);
                        String userName = CoreManager2.getInstance().getAccountInfo().getUserName();
                        // Only logs each other member's status and changes nothing.
                        for (VoipStatusItem item : items) {
                            if (!item.Username.equals(userName)) {
                                Log.d("11111111111", "getVoipSync:" + item.Username + " " + item.Status);
                            }
                        }
                        if (groupId == 0) {
                            // in a one-to-one call the other member's status decides the state
                            VoipStatusItem statusItem = new VoipStatusItem();
                            for (VoipStatusItem item : items) {
                                if (!item.Username.equals(userName)) {
                                    Log.d("11111111111", "getVoipSync:state:" + item.Status);
                                    statusItem = item;
                                    break;
                                }
                            }
                            // Statuses 1 and 5 refresh the view and cancel the countdown. Status 2
                            // toasts, logs a synced refused message, shuts the room down and stops
                            // at once. Status 4 re-enables the view only when it has pending
                            // statuses. Status 6 shows the busy tip, plays the busy cue, logs a
                            // busy message and stops after a 4-tick countdown, about 6 s. Status 7
                            // and 8 flip statusEnabled; 8 also cancels the countdown and hands the
                            // other member's UId, cast to int, to the view. Status 11 closes the
                            // call, and other values do nothing here.
                            switch (statusItem.Status) {
                                case 1:
                                case 5:
                                    if (view != null) {
                                        view.onStatusChangedAt(tmpBeans, groupId, resp.RoomType);
                                    }
                                    // Despite its name, showLoading cancels countdownTimer, which
                                    // stops a no-answer countdown once the other member's status
                                    // is 1 or 5.
                                    showLoading();
                                    break;
                                case 2:
                                    ToastUtils.showTextRes(R.string.chat_voicesim_txt_refusetips2);
                                    onMemberStatusFull(groupId, statusItem.Username, resp.RoomType,
                                            getContext().getString(R.string.chat_voice_msg_refuseed),
                                            true);
                                    deleteStatus(groupId,roomKey);
                                    // A length of zero stops the view right away and sets
                                    // countdownActive, with no timer and no listener call.
                                    startCountdown(0, true, null);
                                    break;
                                case 4:
                                    if (view != null) {
                                        List<ChatVideoStatusBean> beans = view.getPendingStatuses();
                                        if (beans != null && beans.size() > 0) {
                                            view.setStatusEnabled(true, true);
                                        }
                                    }
                                    break;
                                case 6:
                                    ToastUtils.showTextRes(R.string.chat_voicesim_txt_busytips);
                                    if (view != null) {
                                        view.onLoadStart();
                                        view.setTipVisible(true);
                                    }
                                    notifyDataChanged();
                                    // Plays the busy cue once through the SoundPool, and only if
                                    // the account switch is set and the ringer is in normal mode.
                                    setPageIndex(R.raw.busy);
                                    onMemberStatusFull(groupId, statusItem.Username, resp.RoomType,
                                            getContext().getString(R.string.chat_voice_msg_busy),
                                            true);
                                    startCountdown(4, false, null);
                                    break;
                                case 7:
                                    statusEnabled = true;
                                    if (view != null) {
                                        view.onHoldConnect(tmpBeans);
                                    }
                                    break;
                                case 8:
                                    statusEnabled = false;
                                    showLoading();
                                    ToastUtils.showTextRes(R.string.chat_voicesim_txt_reconnecttips);
                                    if (view != null) {
                                        view.onPageStatusChanged((int) statusItem.UId, tmpBeans, resp.RoomType);
                                    }
                                    break;
                                case 11:
                                    if (view != null) {
                                        view.onCallClosed();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Runs after every case, so a ringtone still playing is stopped
                            // whatever the status was.
                            notifyDataChanged();
                        } else {
                            // The branches are exclusive and checked in order, so a member's own
                            // interruption wins over every other outcome. onMemberStatusFull gets
                            // a null user name here because the group path replaces it with the
                            // group id.
                            if (selfInterrupted(items)) {
                                startCountdown(0, true, null);
                                onMemberStatusFull(groupId, null, resp.RoomType, resp.RoomType == 1 ?
                                                getContext().getString(R.string.chat_videomany_txt_videointerrupt)
                                                : getContext().getString(R.string.chat_voicemany_txt_voiceinterrupt),
                                        true);
                            } else if (tmpBeans == null || allOthersHaveStatus(tmpBeans, 6)) {
                                if (!busyNotified) {
                                    ToastUtils.showTextRes(R.string.chat_voicesim_txt_busytips);
                                    if (view != null) {
                                        view.onLoadStart();
                                        view.setTipVisible(true);
                                    }
                                    notifyDataChanged();
                                    setPageIndex(R.raw.busy);
                                    onMemberStatusFull(groupId, null, resp.RoomType, resp.RoomType == 1 ?
                                                    getContext().getString(R.string.chat_videomany_txt_videoover)
                                                    : getContext().getString(R.string.chat_voicemany_txt_voiceover),
                                            true);
                                    startCountdown(4, false, new CallEndListener() {
                                        @Override
                                        public void onCallEnd() {
                                            busyNotified = false;
                                        }
                                    });
                                    busyNotified = true;
                                }
                            } else if (allOthersHaveStatus(tmpBeans, 2)) {
                                ToastUtils.showTextRes(R.string.chat_voice_msg_refuseed);
                                notifyDataChanged();
                                onMemberStatusFull(groupId, null, resp.RoomType, resp.RoomType == 1 ?
                                                getContext().getString(R.string.chat_videomany_txt_videoover)
                                                : getContext().getString(R.string.chat_voicemany_txt_voiceover),
                                        true);
                                deleteStatus(groupId,roomKey);
                                startCountdown(0, false, null);
                            } else if(allOthersEnded(tmpBeans)) {
                                startCountdown(0, true, null);
                            } else if (view != null) {
                                view.onStatusChangedAt(tmpBeans, groupId, resp.RoomType);
                            }
                        }
                    }
                });
    }

    @Override
    public void cancelStatus(final long groupId, final String roomKey) {
        CoreManager2.getInstance().getVoipModule().syncStatus(groupId, roomKey, new MobileInviteCallback(getObserverRegistry()) {
                    @Override
                    public void onResult(int errorCode, Object objRes) {
                        VoipSyncResp resp = (VoipSyncResp) objRes;
                        if (errorCode != 0 || resp == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        List<VoipStatusItem> items = new ArrayList<>();
                        for (int i = 0; i < resp.CmdList.Count; i++) {
                            if (resp.CmdList.List[i].CmdBuf.Buff != null) {
                                String strJson = JavaCallC.BufferToJson("VoipStatusItem", resp.CmdList.List[i].CmdBuf.Buff).strJson;
                                items.add(gson.fromJson(strJson, VoipStatusItem.class));
                            }
                        }
                        String callerName = resp.CallerUserName;
                        final List<ChatVideoStatusBean> tmpBeans = filterStatuses(
                                items.toArray(new VoipStatusItem[items.size()]), groupId, callerName);
                        Log.d("11111111111", "getVoipSelfSync:" + items.size());
                        String userName = CoreManager2.getInstance().getAccountInfo().getUserName();
                        // Set when any other member's status is outside 1, 3, 5, 7, 8 and 12.
                        // otherUserSessionId keeps the UId of the last other member seen.
                        boolean endedOnOtherDevice = false;
                        long otherUserSessionId = 0;
                        VoipStatusItem selfStatus = null;
                        if (groupId == 0) {
                            for(VoipStatusItem item : items) {
                                if (!item.Username.equals(userName)) {
                                    otherUserSessionId = item.UId;
                                }
                                if (!item.Username.equals(userName) && item.Status != 1
                                        && item.Status != 3
                                        && item.Status != 12
                                        && item.Status != 5
                                        && item.Status != 7
                                        && item.Status != 8) {
                                    endedOnOtherDevice = true;
                                }
                            }
                            for (VoipStatusItem testItem : items) {
                                Log.d("11111111111", "getVoipSelfSync:selfStatus:" + testItem.Username + " " + testItem.Status);
                                if (testItem.Username.equals(userName)) {
                                    selfStatus = testItem;
                                    break;
                                }
                            }
                            if (selfStatus == null) {
                                return;
                            }
                            // An own status of 3 or 12 is not in this set, so for a single contact
                            // it leads to closeCall.
                            if (selfStatus.Status == 1
                                    || selfStatus.Status == 5
                                    || selfStatus.Status == 7
                                    || selfStatus.Status == 8) {
                                if (endedOnOtherDevice) {
                                    if (view != null) {
                                        view.onStatusStart();
                                    }
                                } else {
                                    if (view != null) {
                                        statusEnabled = false;
                                        view.showIndexError((int) otherUserSessionId);
                                    }
                                }
                            } else {
                                if (view != null) {
                                    view.closeCall();
                                }
                            }
                        } else {
                            if (selfInterrupted(items)) {
                                startCountdown(0, true, null);
                                onMemberStatusFull(groupId, null, resp.RoomType,
                                        resp.RoomType == 1 ?
                                                getContext().getString(R.string.chat_videomany_txt_videointerrupt)
                                                : getContext().getString(R.string.chat_voicemany_txt_voiceinterrupt),
                                        true);
                            } else if(tmpBeans == null || allOthersEnded(tmpBeans)) {
                                startCountdown(0, true, null);
                                onMemberStatusFull(groupId, null, resp.RoomType, resp.RoomType == 1 ?
                                                getContext().getString(R.string.chat_videomany_txt_videoover)
                                                : getContext().getString(R.string.chat_voicemany_txt_voiceover),
                                        true);
                                deleteStatus(groupId,roomKey);
                            } else {
                                if (view != null) {
                                    // When one's own entry is in status 1, 5, 7 or 8, the view
                                    // gets index 0 before the member list is refreshed.
                                    for (VoipStatusItem item : items) {
                                        if (item.Username.equals(userName)) {
                                            if (item.Status == 1
                                                    || item.Status == 5
                                                    || item.Status == 7
                                                    || item.Status == 8) {
                                                if (view != null) {
                                                    view.showIndexError(0);
                                                }
                                            }
                                        }
                                    }
                                    view.onStatusChangedAt(tmpBeans, groupId, resp.RoomType);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns true when one's own entry has a status outside 1, 3, 5, 7, 8 and 12. It returns
     * false when one's own user name is absent or the list is empty. The same status set decides
     * allOthersEnded for the other members.
     */
    public static boolean selfInterrupted(List<VoipStatusItem> items) {
        String userName = CoreManager2.getInstance().getAccountInfo().getUserName();
        for (VoipStatusItem item : items) {
            if (item.Username.equals(userName)
                    && item.Status != 1
                    && item.Status != 5
                    && item.Status != 12
                    && item.Status != 3
                    && item.Status != 7
                    && item.Status != 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when every bean other than oneself has exactly the given status. It is
     * true by default, so an empty list, or one holding only oneself, also returns true.
     */
    public static boolean allOthersHaveStatus(List<ChatVideoStatusBean> items, int status) {
        String userName = CoreManager2.getInstance().getAccountInfo().getUserName();
        boolean othersBusy = true;
        for (ChatVideoStatusBean item : items) {
            if (!item.userName.equals(userName) && item.status != status) {
                othersBusy = false;
                break;
            }
        }
        return othersBusy;
    }

    /**
     * Returns false as soon as another member is in status 1, 3, 5, 7, 8 or 12, and true
     * otherwise. An empty list returns true, and so does a status of 9 set by a member timeout.
     */
    public static boolean allOthersEnded(List<ChatVideoStatusBean> items) {
        String userName = CoreManager2.getInstance().getAccountInfo().getUserName();
        boolean othersEnded = true;
        for (ChatVideoStatusBean item : items) {
            if (!item.userName.equals(userName)) {
                if (item.status == 1
                        || item.status == 5
                        || item.status == 12
                        || item.status == 3
                        || item.status == 7
                        || item.status == 8) {
                    othersEnded = false;
                    break;
                }
            }
        }
        return othersEnded;
    }

    @Override
    public void onMemberStatusCode(final long groupId, String roomKey, int state, final int errorCode) {
        notifyDataChanged();
        CoreManager2.getInstance().getVoipModule().modifyRoom(groupId, roomKey, 2, errorCode, new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode1, Object objRes) {
                ModVoipRoomResp resp = (ModVoipRoomResp) objRes;
                if (errorCode1 == 0 && resp != null) {  // 上传新状态成功(状态改变成功)
                    if (view != null) {
                        view.showTypeError(errorCode);
                    }
                }
            }
        });
    }

    @Override
    public void onMemberStatusText(final long groupId, final String roomKey, final int state, final String content) {
        CoreManager2.getInstance().getVoipModule().report(groupId, roomKey, state, content, new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onResult(int errorCode, Object objRes) {
                Logger.debug("11111111111", "getVoipReport:" + state);
            }
        });
    }

    @Override
    public void setStatusState(final String errorMsg, final int callDuration, final boolean countingBack) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        }
        startCountdown(callDuration, countingBack, null);
    }

    @Override
    public void fetchStatus(final String errorMsg, final int callDuration, final boolean countingBack, CallEndListener listener) {
        if (!TextUtils.isEmpty(null)) {
            ToastUtils.showText(null);
        }
        // Passes false for enable, so this path never changes countdownActive at the start. The
        // listener is called only if callDuration is non-zero and the countdown expires.
        startCountdown(callDuration, false, listener);
    }

    @Override
    public void refreshStatuses() {
        elapsedSeconds = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                String mElapsedTime = TimeUtil.formatDuration(elapsedSeconds);
                if (view != null) {
                    view.showAwayTips(mElapsedTime);
                }
            }
        };
        if (elapsedTimer != null) {
            elapsedTimer.schedule(task, 1000L, 1000L);
        }
    }

    @Override
    public int getStatusCount() {
        return elapsedSeconds;
    }

    @Override
    public void onMemberStatus(final long groupId, final String userName, final int callType) {
        setStatusFlags(R.raw.incoming, true, true);
        tickCount = 0;
        countdownActive = true;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (counting) {
                    if (tickCount == 60) {
                        counting = false;
                    }
                    tickCount++;
                } else {
                    tickCount = 0;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    if (view != null) {
                        String content = groupId == 0
                                ? getContext().getString(R.string.chat_voice_msg_noanswer)
                                : callType == 1
                                ? getContext().getString(R.string.chat_videomany_txt_noanswer)
                                : getContext().getString(R.string.chat_voicemany_txt_noanswer);
                        onMemberStatusFull(groupId, userName, callType, content, true);
                        view.onStatusStop();
                    }
                    counting = true;
                    notifyDataChanged();
                }
            }
        };
        newCountdownTimer().schedule(task, 1000L, 1000L);

    }

    @Override
    public List<ChatVideoStatusBean> loadStatusList(String selected, long groupId) {
        List<ChatVideoStatusBean> beans = new ArrayList<>();
        if (!TextUtils.isEmpty(selected)) {
            if (groupId != 0) {
               String[] nickNames = selected.split("#");
               for(String userName : nickNames) {
                   if (!TextUtils.isEmpty(userName)) {
                       final ChatVideoStatusBean bean = new ChatVideoStatusBean();
                       GroupMemberInfo memberInfo = CoreManager2.getInstance().getGroupMemberModule().findGroupMemberByUserName(groupId, userName, false);
                       if (memberInfo == null) {
                           if (view != null) {
                               view.onStatusStop();
                           }
                           return beans;
                       }
                       bean.userName = memberInfo.getUserName();
                       Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(bean.userName);
                       // A non-empty friend remark is used instead of the group nickname, and
                       // either one has its brackets removed by ContactNameUtil.stripBrackets.
                       if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
                           bean.nickName = friend.getRemark();
                       } else {
                           bean.nickName = memberInfo.getNickName();
                       }
                       if (!TextUtils.isEmpty(bean.nickName)) {
                           bean.nickName = ContactNameUtil.stripBrackets(bean.nickName);
                       }
                       bean.sex = memberInfo.getSex();
                       bean.pcSmallImgUrl = memberInfo.getPcSmallImgUrl();
                       beans.add(bean);
                   }
               }
            } else {
                Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(selected);
                // An unknown friend gives null rather than an empty list. It also posts a
                // notification with action 1009 and errCode -309 through EventBus.getDefault().post.
                if (friend == null) {
                    beans = null;
                    ChatVideoNotifition cvn = new ChatVideoNotifition();
                    cvn.action = 1009;
                    cvn.errCode = -309;
                    EventBus.getDefault().post(cvn);
                } else {
                    ChatVideoStatusBean bean = new ChatVideoStatusBean();
                    bean.nickName = ContactNameUtil.getFriendDisplayName(friend);
                    bean.userName = friend.getUserName();
                    bean.sex = friend.getSex();
                    bean.pcSmallImgUrl = friend.getPcSmallImgUrl();
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    @Override
    public List<ChatVideoStatusBean> mergeStatuses(List<ChatVideoStatusBean> beans, List<ChatVideoStatusBean> incoming) {
        for (int i = 0; i < incoming.size(); i++) {
            boolean add = true;
            for (int j = 0; j < beans.size(); j++) {
                if (beans.get(j).userName.equals(incoming.get(i).userName)) {
                    add = false;
                }
            }
            if (add) {
                beans.add(incoming.get(i));
            }
        }
        for (int i = 0; i < beans.size(); i++) {
            for (int j = 0; j < incoming.size(); j++) {
                if (beans.get(i).userName.equals(incoming.get(j).userName)) {
                    if (incoming.get(j).sequence >= beans.get(i).sequence
                            || beans.get(i).uid == 0) {
                        if (beans.get(i).status == 12
                                && incoming.get(j).status == 1){
                            setPageIndex(R.raw.groupadd);
                            ToastUtils.showText(String.format(getContext().getString(R.string.chat_voicemany_txt_addmembertips), beans.get(i).nickName));
                        }
                        beans.get(i).sequence = incoming.get(j).sequence;
                        beans.get(i).uid = incoming.get(j).uid;
                        beans.get(i).status = incoming.get(j).status;
                    }
                }
            }
        }
        return beans;
    }

    @Override
    public List<ChatVideoStatusBean> filterStatuses(final VoipStatusItem[] items, long groupId, String mCallerName) {
        List<ChatVideoStatusBean> beans = null;
        List<VoipStatusItem> rests = new ArrayList<>();
        StringBuilder nameSb = new StringBuilder();
        List<VoipStatusItem> replies = Arrays.asList(items);
        // rests is a separate ArrayList so that the caller can be removed from it; the fixed-size
        // list from Arrays.asList would reject remove.
        for (VoipStatusItem item : new ArrayList<>(replies)) {
            rests.add(item);
        }
        // the caller is listed first
        VoipStatusItem caller = null;
        for (VoipStatusItem item : rests) {
            if (!item.Username.equals(CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName())) {
                if (item.Username.equals(mCallerName)) {
                    nameSb.append(item.Username).append("#");
                    caller = item;
                    break;
                }
            }
        }
        if (caller != null) {
            rests.remove(caller);
        }
        for (VoipStatusItem item : rests) {
            if (!item.Username.equals(CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName())) {
                nameSb.append(item.Username).append("#");
            } else {
                if (item.Username.equals(CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName())) {
                    if (view != null) {
                        view.showCountError((int) item.UId);
                    }
                }
            }
        }
        // Trims the trailing '#'. The bean fields are copied only when loadStatusList returned a
        // list.
        if (nameSb.length() > 0) {
            nameSb.deleteCharAt(nameSb.length() - 1);
            List<VoipStatusItem> userItems = Arrays.asList(items);
            beans = loadStatusList(nameSb.toString(), groupId);
            for (int i = 0, size = beans == null ? 0 : beans.size(); i < size; i++) {
                for (int j = 0, jsize = userItems.size(); j < jsize; j++) {
                    ChatVideoStatusBean bean = beans.get(i);
                    VoipStatusItem userItem = userItems.get(j);
                    if (bean.userName != null && bean.userName.equals(userItem.Username)) {
                        bean.sequence = userItem.Sequence;
                        bean.uid = (int) userItem.UId;
                        bean.status = userItem.Status;
                    }
                }
            }
        }
        return beans;
    }

    @Override
    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    @Override
    public String formatStatus(VoipStatusItem[] members) {
        StringBuilder sb = new StringBuilder();
        List<VoipStatusItem> replies = Arrays.asList(members);
        String self = CoreManager2.getInstance().getAccountInfo().getUserName();
        for (VoipStatusItem reply : replies) {
            if (!reply.Username.equals(self)) {
                sb.append(reply.Username).append("#");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public String joinStatuses(List<ChatVideoStatusBean> beans) {
        StringBuilder sb = new StringBuilder();
        String self = CoreManager2.getInstance().getAccountInfo().getUserName();
        for (ChatVideoStatusBean bean : beans) {
            if (!bean.userName.equals(self)) {
                sb.append(bean.userName).append("#");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public List<ChatVideoStatusBean> pageStatuses(List<ChatVideoStatusBean> members, int uid, int state) {
        for(ChatVideoStatusBean member : members) {
            if (member.uid == uid) {
                member.status = state;
                break;
            }
        }
        return members;
    }

    @Override
    public boolean hasStatuses(List<ChatVideoStatusBean> beans) {
        for (ChatVideoStatusBean bean : beans) {
            if (bean.status == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindStatuses(final Handler handler, final List<ChatVideoStatusBean> members) {
        if (memberTimeouts != null && memberTimeouts.size() > 0 && members != null && members.size() > 0) {
            // Walks backwards so that removing an entry does not shift entries still to be
            // visited.
            for(int i = memberTimeouts.size() - 1; i >= 0; i--) {
                MemberTimeout timeout = memberTimeouts.get(i);
                for(int j = 0; j < members.size(); j++) {
                    ChatVideoStatusBean bean = members.get(j);
                    Logger.debug("111111111", "timeOutChangeMemberStatus:for:"+timeout.uid +" "+timeout.triggerStatus+" "+bean.uid+" "+bean.status);
                    if (timeout.uid == bean.uid &&
                            bean.status != 12 &&
                            bean.status != 3 &&
                            bean.status != 7) {
                        handler.removeCallbacks(timeout.timeoutTask);
                        memberTimeouts.remove(timeout);
                    }
                }
            }
        }
        for(ChatVideoStatusBean bean : members) {
            if (bean.status == 12
                    || bean.status == 3
                    || bean.status == 7) {
                if (!TextUtils.isEmpty(bean.userName)) {
                    boolean created = true;
                    for(int i = 0; i < memberTimeouts.size(); i++) {
                        if (bean.uid == memberTimeouts.get(i).uid) {
                            created = false;
                        }
                    }
                    if (created) {
                        final int uid = bean.uid;
                        final int status = bean.status;
                        // Building the MemberTimeout posts its runnable at once, so adding it to
                        // the list only records a task that is already pending.
                        final MemberTimeout memberTimeout = new MemberTimeout(handler, members, 9,
                                bean.status, bean.uid, new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("111111111","timeOutChangeMemberStatus:run:"+uid+" "+status);
                                if (view != null) {
                                    // Merges the view's pending statuses into the list captured
                                    // when the timeout was bound, then marks this uid as 9.
                                    List<ChatVideoStatusBean> mmembers = mergeStatuses(members, view.getPendingStatuses());
                                    mmembers = pageStatuses(mmembers, uid, 9);
                                    List<MemberTimeout> secodmemberTimeouts = new ArrayList<>();
                                    // Drops timeouts whose member has left the statuses 1, 3, 5, 7
                                    // and 12. The uid just marked 9 falls into this set.
                                    for(MemberTimeout memberTimeOut : memberTimeouts) {
                                        for(ChatVideoStatusBean secodaryBean : mmembers) {
                                            if (memberTimeOut.uid == secodaryBean.uid && (secodaryBean.status != 1 &&
                                                    secodaryBean.status != 12 &&
                                                    secodaryBean.status != 3 &&
                                                    secodaryBean.status != 7 &&
                                                    secodaryBean.status != 5)) {
                                                secodmemberTimeouts.add(memberTimeOut);
                                            }
                                        }
                                    }
                                    if (memberTimeouts.size() > 0) {
                                        memberTimeouts.removeAll(secodmemberTimeouts);
                                    }
                                    List<ChatVideoStatusBean> activeMembers = sortStatuses(mmembers);
                                    view.showDetailStatus(activeMembers);
                                    onStatusesLoaded(activeMembers);
                                }
                                // Runs even when view is null, so the fired timeout is always
                                // removed from the list by its uid.
                                List<MemberTimeout> secodmemberTimeouts = new ArrayList<>();
                                for(MemberTimeout memberTimeOut : memberTimeouts) {
                                    if (memberTimeOut.uid == uid) {
                                        secodmemberTimeouts.add(memberTimeOut);
                                        break;
                                    }
                                }
                                if (memberTimeouts.size() > 0) {
                                    memberTimeouts.removeAll(secodmemberTimeouts);
                                }
                            }
                        });
                        memberTimeouts.add(memberTimeout);
                    }
                }
            }
        }
    }

    @Override
    public List<ChatVideoStatusBean> sortStatuses(List<ChatVideoStatusBean> members) {
        List<ChatVideoStatusBean> beans = new ArrayList<>();
        for (ChatVideoStatusBean bean : members) {
            if (bean.status == 1
                    || bean.status == 12
                    || bean.status == 3
                    || bean.status == 5
                    || bean.status == 7
                    || bean.status == 8) {
                beans.add(bean);
            }
        }
        return beans;
    }

    @Override
    public void onStatusesLoaded(List<ChatVideoStatusBean> members) {
        if (allOthersEnded(members)) {
            if (view != null) {
                view.onCallOver();
            }
            startCountdown(0, true, null);
        }
    }

    @Override
    public void attachHandler(Handler handler) {
        showLoading();
        hideLoading();
        if (memberTimeouts != null && memberTimeouts.size() > 0) {
            for(int i = memberTimeouts.size() - 1; i >= 0; i--) {
                MemberTimeout timeout = memberTimeouts.get(i);
                handler.removeCallbacks(timeout.timeoutTask);
                memberTimeouts.remove(timeout);
            }
        }
    }

    @Override
    public void setStatusFlags(final int resId, final boolean incoming, final boolean loops) {
        notifyDataChanged();
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                if (ringtonePlayer == null) {
                    ringtonePlayer = new MediaPlayer();
                }
                AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(resId);
                try {
                    ringtonePlayer.setDataSource(
                            afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The descriptor may be closed once setDataSource returns, because the player
                    // has taken what it needs from it.
                    afd.close();
                    if (loops) {
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    } else {
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    }
                    ringtonePlayer.setVolume(1f, 1f);
                    ringtonePlayer.setLooping(true);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    public void notifyDataChanged() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
            ringtonePlayer = null;
        }
    }

    @Override
    public void onMemberStatusFull(long groupId, String userName, int callType, String errMsg, boolean synced) {
        if (groupId != 0) {
            CoreManager2.getInstance().getChatModule();
            userName = ChatUpdateModule.toGroupId(groupId);
        }
        int msgType = callType == 1 ? 89 : 88;
        CoreManager2.getInstance().getMessageModule().addCallMessage(userName, msgType, errMsg, synced);
    }

    @Override
    public void setPageIndex(int resId) {
        notifyDataChanged();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        boolean busySound = CoreManager2.getInstance().getAccountModule().isSwitchBit2Set();
        // only play when the ringer is in normal mode
        if (busySound && ((AudioManager) getContext().getSystemService("audio")).getRingerMode()
                != AudioManager.RINGER_MODE_NORMAL) {
            busySound = false;
        }
        if (busySound) {
            soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
            try {
                soundPool.load(getContext(), resId, 1);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return;
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
        }
    }

    /**
     * True on API level 14 (ICE_CREAM_SANDWICH) and above.
     */
    public static boolean supportsApi14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Called once when a startCountdown countdown of non-zero length expires, before the view is
     * stopped.
     */
    public interface CallEndListener {

        void onCallEnd();
    }

    /**
     * A seconds value of zero stops the view at once, resets counting and, with enable, sets
     * countdownActive true. It does not call the listener or cancel a countdown already running.
     * Otherwise a timer counts to seconds and expires one tick later, about seconds+2 s after the
     * call. For example, 4 turns counting off at run 5 and expires at run 6, about 6 s. A negative
     * value never equals tickCount, so that countdown only ends when its timer is cancelled.
     */
    public void startCountdown(final int seconds, final boolean enable, final CallEndListener listener) {
        if (seconds == 0) {
            if (view != null) {
                view.onStatusStop();
            }
            counting = true;
            if (enable) {
                countdownActive = true;
            }
        } else {
            tickCount = 0;
            if (enable) {
                countdownActive = false;
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (counting) {
                        if (tickCount == seconds) {
                            counting = false;
                        }
                        tickCount++;
                    } else {
                        tickCount = 0;
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        if (listener != null) {
                            listener.onCallEnd();
                        }
                        if (view != null) {
                            view.onStatusStop();
                        }
                        counting = true;
                        // Expiry sets countdownActive back to true whether or not enable was set.
                        countdownActive = true;
                    }
                }
            };
            newCountdownTimer().schedule(task, 1000L, 1000L);
        }
    }

    @Override
    public void showLoading() {
        Logger.debug("1111111","cancelCountDown");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void hideLoading() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    /**
     * A cancelled java.util.Timer cannot accept new tasks, so each countdown gets a new Timer
     * after the old one is cancelled. This keeps a single countdown ticking on the shared
     * tickCount.
     */
    public Timer newCountdownTimer() {
        showLoading();
        countdownTimer = new Timer();
        return countdownTimer;
    }

    /**
     * A pending per-member timeout. The Runnable is kept so that it can be removed from the
     * Handler, and uid is the key bindStatuses uses to avoid duplicates.
     */
    public final class MemberTimeout {

        int uid;
        int status;
        int triggerStatus;
        List<ChatVideoStatusBean> members;
        Runnable timeoutTask;
        Handler mHandler;

        public MemberTimeout(Handler handler, List<ChatVideoStatusBean> members, int status, int triggerStatus, int uid, Runnable timeoutTask) {
            this.uid = uid;
            this.mHandler = handler;
            this.status = 9;
            this.triggerStatus = triggerStatus;
            this.timeoutTask = timeoutTask;
            this.members = members;
            // A trigger status of 7 waits 32 s, and any other status waits 62 s.
            if (triggerStatus == 7) {
                handler.postDelayed(timeoutTask, 32000L);
            } else {
                handler.postDelayed(timeoutTask, 62000L);
            }
        }
    }
}
