/*
 * Handles the server's answer to a posted moment. compute finds the draft by client id, removes it
 * from the pending list, and then acts on the code. On 0 and 207 it replaces the draft with the
 * server object; on 206 it removes the draft and reloads the timeline; otherwise it stores a
 * failure status. Unless it returned early, it then drains the resend queue, and onResult tells
 * listeners with the resulting moment. A moment deleted during posting is given its server id and
 * deleted on the server instead.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.Collection;

public final class PostResultCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;

    private SNSObject sns;
    /**
     * Holds the draft at first, and after success the stored server copy with the client id put
     * back; onResult passes it on.
     */
    private Moment moment;

    public PostResultCallable(MomentModule paramMomentModule, CachedModule mod, SNSObject sns) {
        super(mod, sns);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        if ((Boolean) param) {
            if (list != null) {
                for (Callback m : (Collection<Callback>) list) {
                    ((MomentListener) m).onMomentItem(sns.nRetCode == 0, sns.nRetCode, sns.getErrMsg(), moment);
                }
            }
        }
    }

    @Override
    protected final Object compute(Object result) {
        sns = (SNSObject) result;
        moment = SnsDbManager.getMomentByClientId(sns.strClientMsgId);
        if (moment == null) {
            return false;
        }
        moment.medias = SnsDbManager.getMediasByMomentId(moment.getMomentId());
        boolean logined = ImCoreProvider.getInstance().getAccountLoginModule().isLogined();
        // The moment leaves the pending list first, so postMoment does not refuse a later repost
        // of it.
        momentModule.removePending(moment.getMomentId());
        // Delete operation is submitted while moment is being posted
        if (moment.getStatus() == 16) {
            // Without login or a server id nothing is sent, and the row stays at 16 where
            // resendPending finds it.
            if (logined && !TextUtils.isEmpty(sns.llId)) {
                moment.setStatus(16);
                moment.setMomentId(sns.llId);
                moment.setTimestamp(System.currentTimeMillis());
                SnsDbManager.updateMoment(moment);
                JavaCallC.SNSObjectOpt(sns.llId, 1, 0, "", "");
                momentModule.sendPendingQueue(logined);
            }
            return false;
        }

        if (sns.nRetCode == 0 || 207 == sns.nRetCode) {
            StatisticsAgent.getInstance().onEvent("09000019");
            // Code 207 counts as 0 from here on, so listeners see success.
            sns.nRetCode = 0;
            // The draft row is deleted and the server object saved in its place. The copy read
            // back gets the client id again so listeners can match it to the draft.
            SnsDbManager.deleteMomentByClientId(sns.strClientMsgId);
            momentModule.momentStore.saveSnsObject(sns, 5);
            moment = momentModule.momentStore.getMomentDetail(sns.llId);
            if(moment != null) {
                moment.setClientId(sns.strClientMsgId);
            }

            AccountInfo info = ImCoreProvider.getInstance().getAccountInfo();
            // While the moment invite has not been shown and the user has at most 2 stored
            // moments, the own page is requested again.
            if(info != null && !ConfigManager.getInstance().isMomentInviteShown()){
                long count = SnsDbManager.countMomentsByUserName(info.getUserName());
                if(count <= 2){
                    MomentModule.getOwnPage();
                }
            }
        }
        else if(206 == sns.nRetCode){
            // 206 also counts as success to listeners. isTimelineLoading makes TimeLineCallable
            // load from the newest moment when that timeline arrives.
            sns.nRetCode = 0;
            SnsDbManager.deleteMomentByClientId(sns.strClientMsgId);
            MomentModule.getTimeLine("", "0", "0", 0);
            momentModule.isTimelineLoading = true;
        }
        else {
            int status = MomentModule.statusFromCode(sns.nRetCode);
            // Same limits as the upload path: code 103 maps to 15, but a moment read twice or
            // older than 300 seconds gets 13. Only 15 returns the moment to the recent queue for
            // sendPendingQueue.
            if (2 <= moment.getReadCount() || (moment.getTimestamp() + 300) < ((System.currentTimeMillis() / 1000))) {
                status = 13;
            }
            moment.setStatus(status);
            SnsDbManager.updateMoment(moment);
            if (15 == status) {
                momentModule.momentStore.addRecentMoment(moment);
            }
        }
        momentModule.sendPendingQueue(logined);
        return true;
    }

}
