/*
 * Times out an unanswered outgoing call. It is scheduled once a second on the presenter's
 * countdownTimer and counts up in the presenter's shared count while isCountingUp is true. After
 * counting stops, it records the missed call, resets the view and restores the shared counters for
 * the next countdown.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ToastUtil;

import java.util.TimerTask;

/** 呼叫等待应答超时 */
final class NoAnswerTimerTask extends TimerTask {
    final VoipCallPresenter presenter;
    final int    callType;
    final long   roomId;
    final String userName;
    final String roomKey;

    NoAnswerTimerTask(VoipCallPresenter voipcallpresenter, long l,
                               String s, int i, String s1) {
        presenter = voipcallpresenter;
        roomId = l;
        userName = s;
        callType = i;
        roomKey = s1;
    }

    @Override
    public void run() {
        if (presenter.isCountingUp) {
            // Counting starts at 0. count is 30 on the 31st tick, which shows the
            // chat_voicesim_txt_goawaytips toast. It is 60 on the 61st tick, which stops counting,
            // and the 62nd tick takes the timeout branch.
            if (presenter.count == 30) {
                ToastUtil.showToastRes(R.string.chat_voicesim_txt_goawaytips);
            }
            if (presenter.count == 60) {
                presenter.isCountingUp = false;
            }
            presenter.count++;
        } else {
            presenter.count = 0;
            // Cancelling countdownTimer stops this task itself, so the timeout branch runs once.
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.cancel();
            }
            if (presenter.view != null) {
                // A one-to-one call (roomId 0) is logged as not accepted and its invitation is
                // cancelled on the server. A group call is logged as interrupted, with video or
                // voice text chosen by callType.
                if (roomId == 0) {
                    presenter.saveCallMessage(roomId, userName, callType,
                    		presenter.getContext().getString(R.string.chat_voice_msg_notaccept), false);
                    presenter.updateStatusName(roomId, roomKey, userName, callType);
                } else {
                    presenter.saveCallMessage(roomId, userName, callType,
                    		presenter.getContext().getString(callType == 1 ? R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt) , false);
                }
                presenter.view.onStatusReset();
            }
            presenter.isCountingUp = true;
            presenter.stopStatusTimer();
        }
    }
}
