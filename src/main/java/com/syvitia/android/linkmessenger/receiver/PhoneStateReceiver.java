/*
 * Tracks phone calls through two static flags and posts ChatVideoNotifition events on the
 * EventBus. An outgoing-call broadcast marks a call active, suppresses the later end event and
 * posts action 1011. Any other broadcast registers the listener, whose ringing, off-hook and idle
 * callbacks post 1012 when a call starts and 1008 when it goes idle, subject to the flags.
 */
package com.syvitia.android.linkmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the state is shared across receiver instances and with the listener. Setting
     * callActive keeps each call from posting 1012 more than once.
     */
    public static boolean callActive = false;
    /**
     * Cleared by an outgoing call and set to true by ringing. While it is false, off-hook posts no
     * 1012 and idle posts no 1008.
     */
    public static boolean sendCallEndEvent = true;

    public int count =0;
    private PhoneStateListener customPhoneListener = new PhoneCallStateListener();

    @Override
    public void onReceive(Context context, Intent intent) {

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // TelephonyManager object
        ChatVideoNotifition chatVideo = new ChatVideoNotifition();

        Logger.d("1111111111","ACTION:------" + intent.getAction());
        //通过判断ACTION决定是呼入还是呼出
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            Logger.d("1111111111","ACTION_NEW_OUTGOING_CALL------");
            callActive = true;
            sendCallEndEvent = false;
            chatVideo.action = 1011;
            chatVideo.isLoginOut = false;
            chatVideo.candestory = true;
            EventBus.getDefault().post(chatVideo);
        }
        else{
            Logger.d("1111111111","ACTION_NEW_INGOING_CALL------");
            // 监听来电
            telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /** Phone call listener class*/
    private class PhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            //来电状态判断
            ChatVideoNotifition chatVideo = new ChatVideoNotifition();
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    Logger.d("1111111111","CALL_STATE_OFFHOOK:" +callActive+ " " +sendCallEndEvent);
                    // Reached when neither ringing nor an outgoing broadcast has marked the call
                    // active. It posts 1012 only if sendCallEndEvent is still true.
                    if(!callActive){
                        if(sendCallEndEvent){
                            chatVideo.action = 1012;
                            EventBus.getDefault().post(chatVideo);
                        }
                        callActive = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.d("1111111111","CALL_STATE_RINGING:" +callActive+ " " +sendCallEndEvent);

                    // Ringing re-enables the end event even after an earlier outgoing call cleared
                    // it.
                    sendCallEndEvent = true;
                    if(!callActive){
                        chatVideo.action = 1012;
                        EventBus.getDefault().post(chatVideo);
                        callActive = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.d("1111111111","CALL_STATE_IDLE:" +callActive+ " " +sendCallEndEvent);

                    // Example: ringing posts 1012 and sets callActive; idle then clears it and,
                    // with sendCallEndEvent true, posts 1008. After an outgoing call, idle only
                    // clears callActive.
                    if (callActive) {
                        callActive = false;
                        if(sendCallEndEvent){
                            chatVideo.action = 1008;
                            EventBus.getDefault().post(chatVideo);
                        }
                    }

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
