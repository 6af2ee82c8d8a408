/*
 * Handles the reply to an answer request sent by AnswerCallable, and acts only when the reply
 * succeeded, carries data and the presenter still has a view.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.api.model.response.VoipAnswerResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

/** 接听 */
final class AnswerCallback extends CallbackBase<VoipAnswerResp> {
    final AnswerCallable callable;

    AnswerCallback(AnswerCallable answercallable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = answercallable;
    }

    @Override
    public void onResult(int error, VoipAnswerResp voipanswerresp) {
        if (callable.presenter.view != null && error == 0 && voipanswerresp != null) {
            // AnswerType 1 stops the ringtone and tells the view the room's user was removed; 2
            // stops it and reports the call stopped; any other value leaves the view untouched.
            if (voipanswerresp.AnswerType == 1) {
                callable.presenter.stopStatusTimer();
                callable.presenter.view.onStatusUserRemoved(callable.roomId);
            } else if (voipanswerresp.AnswerType == 2) {
                callable.presenter.stopStatusTimer();
                callable.presenter.view.onStatusStopped();
            }
        }
    }
}
