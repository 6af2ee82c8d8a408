/*
 * When the broadcast arrives, this starts re-authentication of the message service, but only if
 * the core account module holds account info. Any exception from that check or from starting the
 * service is logged and swallowed rather than rethrown.
 */
package com.syvitia.android.linkmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.logging.Logger;

public class CheckServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("----CheckServiceBroadcastReceiver receive");
        if (null == context || null == intent) {
            return;
        }
        try {
            // Without account info the receiver returns here and MsgService is never started.
            if (null == CoreManager2.getInstance().getAccountModule().getAccountInfo()) {
                Logger.info("----CheckServiceBroadcastReceiver receive aInfo = null");
                return;
            }

            MsgService.startReauth(context);
        } catch (Exception e) {
            Logger.error("alexlee ----CheckServiceBroadcastReceiver err " + e.getMessage());
        }

    }
}
