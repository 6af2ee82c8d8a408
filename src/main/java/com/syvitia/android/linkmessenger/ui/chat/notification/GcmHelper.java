/*
 * Registers the device's push id with the IM server at most once per accepted registration.
 * checkRegister sends the stored id only when nothing is pending and the server has not yet
 * accepted it. The isSetting flag guards against sending twice, and onUnregister wipes both stored
 * values so the cycle starts again.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.module.system.SystemConfig;

/**
 * Keeps the push registration of this device in step with the IM server. The registration id is
 * stored under "gcm_registration_id"; "gcm_need_notify" is set once the server has accepted it
 * (see MsgService's onGcmSettingResult).
 */
public final class GcmHelper {
    private static GcmHelper instance;

    public Context mContext;
    /**
     * True while a push setting request is on its way; MsgService clears it when the answer
     * comes.
     */
    public boolean isSetting;

    private GcmHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GcmHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GcmHelper(context);
        }
        return instance;
    }

    /**
     * Sends the stored registration id to the server (push setting type 2) unless it was accepted
     * already, a request is pending, or the device has no registration id.
     */
    public final synchronized void checkRegister() {
        SystemConfig config = SystemConfig.getInstance();
        String registrationId = config.getString("gcm_registration_id", "");
        if (isSetting || TextUtils.isEmpty(registrationId) || config.getBoolean("gcm_need_notify", false)) {
            return;
        }
        isSetting = true;
        // The flag is set before the call. A nonzero return from PushSetting clears it at once, so
        // the next check tries again instead of waiting for an answer that will not come.
        if (JavaCallC.PushSetting(2, registrationId, "default", 0, "") != 0) {
            isSetting = false;
        }
    }

    /**
     * Forgets the registration of this device, so the next login registers again.
     */
    public static void onUnregister(Context context) {
        SystemConfig config = SystemConfig.getInstance();
        config.remove("gcm_registration_id");
        config.remove("gcm_need_notify");
        // The removals are only saved by commit.
        config.commit();
        // Creates the instance if none exists yet, so a pending flag never blocks the next
        // registration.
        getInstance(context).isSetting = false;
    }
}
