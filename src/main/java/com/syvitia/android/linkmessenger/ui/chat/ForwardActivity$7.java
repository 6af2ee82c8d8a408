package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.input.ForwardView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.common.Logger;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.libstatistics.StatisticsAgent;

/**
 * Confirm button of confirmForward. When not logged in, it shows a toast only. For msgId >= 0 with
 * a clientMsgId, a missing source message or type 10000 shows a failure dialog and stops. Then
 * msgId <= 0 forwards local content. A positive id forwards locally for a valid single-chat
 * friend, and otherwise relays.
 */
final class ForwardActivity$7 implements DialogInterface.OnClickListener {
    final ForwardActivity activity;
    final String username;

    ForwardActivity$7(ForwardActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!TextUtils.isEmpty(this.activity.shareTitle)) {
            StatisticsAgent.getInstance().onEvent("02044000");
        }
        if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
            ToastUtils.showToast(R.string.notice_tip_txt_network);
        } else {
            // msgId -1 from a text share skips the source lookup.
            if (this.activity.msgId >= 0) {
                ForwardActivity activity = this.activity;
                int proceed;
                if (TextUtils.isEmpty(activity.clientMsgId)) {
                    proceed = 1;
                } else {
                    ChatMsg msg = CoreManager2.getInstance().getChatModule().getChatDao().getMsgByClientId(activity.friendUserName,
                            activity.clientMsgId);
                    if (msg != null && msg.getMsgType().intValue() != 10000) {
                        proceed = 1;
                    } else {
                        // The destroy text is used when the message is missing or secret, the
                        // retract text otherwise.
                        DialogUtils.showOkDialog(activity,
                                activity.getString(msg == null || msg.getSecret().booleanValue()
                                ? R.string.chat_destroy_extreme_txt_fail : R.string.chat_retract_extreme_txt_fail),
                                new ForwardActivity$8(activity)).show();
                        proceed = 0;
                    }
                }
                if (proceed == 0) {
                    return;
                }
            }
            if (this.activity.msgId <= 0) {
                this.activity.forwardLocalContent(username);
            } else {
                if (this.activity.chatType == 1) {
                    Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(username);
                    if (friend != null && ChatFileChecker.isValidFriend(friend)) {
                        this.activity.forwardLocalContent(username);
                        return;
                    }
                }
                Logger.debug(this.activity.TAG,
                        "relayMsg-username:" + username + ",sourUserName:" + this.activity.sourceUserName + ",msgId:"
                        + this.activity.msgId + ",msgSeq:" + this.activity.msgSeq);
                // Kept on the activity so onDestroy and onDataBeanReady can update it. Any status
                // but 13 waits for onDataBeanReady behind a progress view. Status 13 or a null
                // message ends with the failure toast.
                this.activity.relayMsg = ((ForwardView) this.activity.getPresenter()).buildForwardMsg(username,
                        this.activity.sourceUserName, this.activity.msgId, this.activity.msgSeq);
                if (this.activity.relayMsg != null) {
                    if (this.activity.relayMsg.getStatus().intValue() != 13) {
                        this.activity.showProgress(this.activity.getString(R.string.msg_waiting), true);
                        return;
                    }
                    CoreManager2.getInstance().getChatModule().getChatDao().saveMsg(this.activity.relayMsg, false, true);
                }
                ToastUtils.showToast(R.string.chat_forward_msg_failure);
            }
        }
    }
}
