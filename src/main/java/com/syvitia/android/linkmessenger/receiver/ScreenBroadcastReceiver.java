/*
 * When the user unlocks the device while the app is in the background, this stores the time in
 * seconds in SystemConfig under "live_time". When the screen later turns off with the app in the
 * background, it reports the seconds elapsed since that stored time as a count to StatisticsAgent.
 * Screen-on does nothing.
 */
package com.syvitia.android.linkmessenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.AppContextUtil;

/**
 * 计算在线时长
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    public boolean screenOn = false;

    private String TAG = "ScreenActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            boolean isBackground = AppContextUtil.isBackground(context);
            if(isBackground) {
                SystemConfig systemConfig = SystemConfig.getInstance();
                try {
                    // With no stored value the default is the current second, so liveTime is 0 and
                    // nothing is reported. Example: unlock at 1000 and screen off at 1600 reports
                    // 600.
                    long lastTime = systemConfig.getLong("live_time", System.currentTimeMillis() / 1000);
                    long liveTime = (System.currentTimeMillis() / 1000) - lastTime;

                    if (liveTime > 0) {
                        StatisticsAgent.getInstance().onEventCount("09000030", (int) liveTime);
                    }
                } catch (Exception e) {
                }
            }

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            boolean isBackground = AppContextUtil.isBackground(context);
            if(isBackground) {
                // remember when the user unlocked the screen
                SystemConfig systemConfig = SystemConfig.getInstance();
                // save() persists the value so a later screen-off broadcast can read it.
                systemConfig.putLong("live_time", System.currentTimeMillis() / 1000);
                systemConfig.save();
            }

        }
    }

}
