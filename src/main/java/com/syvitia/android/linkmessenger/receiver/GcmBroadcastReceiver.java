/*
 * Handles a push broadcast whose "message" extra holds a JSON string. It refreshes SystemConfig
 * and always asks NotificationHelper for a service check. When field "e" equals 82, it also builds
 * a chat message from the "alert" and "f" fields and shows it as a new-message notification. JSON
 * errors are logged, and the result code is set to RESULT_OK in every case that reaches the end.
 */
package com.syvitia.android.linkmessenger.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.im.core.module.chat.convert.MsgConverter;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.logging.Logger;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = extras.getString("message");
        Logger.d(TAG, "message:" + msg);
        SystemConfig.getInstance().refresh();
        NotificationHelper notiHelper = NotificationHelper.getInstance(context);
        int env = -1;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // A missing or null "e" leaves env at -1, which takes the else branch, so only the
            // service check runs. A value that cannot be read as an int throws into the catch.
            env = !jsonObject.isNull("e") ? jsonObject.getInt("e") : env;
            if (env == 82) {
                notiHelper.requestServiceCheck();

                String content = "";
                if (!jsonObject.isNull("alert"))
                    content = jsonObject.getString("alert");
                String uuidMsg = "";

                String fuid = "";
                if (!jsonObject.isNull("f"))
                    fuid = jsonObject.getString("f");

                // The notified message gets an empty uuid and the current time in seconds, not
                // milliseconds.
                MsgConverter.getInstance();
                // push messages
                notiHelper.notifyNewMessage(MsgConverter.createChatMsg(uuidMsg, System.currentTimeMillis() / 1000l,
                        env, fuid, content, "", true), false);
            } else
                notiHelper.requestServiceCheck();
        } catch (Exception e) {
            Logger.e("NotificationMng", e.getMessage());
        }
        this.setResultCode(Activity.RESULT_OK);
    }
}
