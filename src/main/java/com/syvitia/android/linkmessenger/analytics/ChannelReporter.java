/*
 * Sends the install channel to statistics from a BaseThread, then records in SystemConfig that
 * this was done, so callers can check "is_report_channel" before starting another ReportTask.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.report.UserChannelEvent;
import com.syvitia.im.core.thread.BaseThread;
import com.syvitia.libstatistics.StatisticsAgent;

/**
 * Reports the channel the app was installed from, once per install.
 */
public final class ChannelReporter {

    private ChannelReporter() {
    }

    /**
     * Sends the install channel to the statistics server and marks it as sent
     * ("is_report_channel").
     */
    public static final class ReportTask extends BaseThread {
        private final Context context;

        public ReportTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String channel = AppUrls.getChannelId(context);
            // An empty or null channel id sends no event.
            if (!TextUtils.isEmpty(channel)) {
                UserChannelEvent event = new UserChannelEvent();
                event.sourceChannel = channel;
                StatisticsAgent.getInstance().onEvent(event);
            }
            // The flag is set whether or not an event went out, so an install without a channel id
            // is never retried.
            SystemConfig config = SystemConfig.getInstance();
            config.putBoolean("is_report_channel", true);
            config.commit();
        }
    }
}
