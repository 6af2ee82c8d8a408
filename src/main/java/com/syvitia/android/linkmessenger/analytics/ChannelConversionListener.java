/*
 * AppsFlyer callback registered by ChannelTrackingTask. When install conversion data arrives and
 * the global is_report_channel flag is false, it sends a ChannelEvent whose channel is
 * media_source, or af_message if that key is absent. It also saves that channel under af_channel,
 * which AttributionCheckTask falls back to.
 */
package com.syvitia.android.linkmessenger.analytics;

import com.appsflyer.AppsFlyerConversionListener;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.report.ChannelEvent;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.Map;

final class ChannelConversionListener implements AppsFlyerConversionListener {

    /**
     * Reference to the registering task; this class never reads it.
     */
    final ChannelTrackingTask outer;

    ChannelConversionListener(ChannelTrackingTask outer) {
        this.outer = outer;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> data) {
        // 上报渠道
        ConfigManager configManager = ConfigManager.getInstance();
        boolean bIsRpot = configManager.getBoolean("is_report_channel", false);
        if (!bIsRpot) {
            ChannelEvent channelEvent = new ChannelEvent();
            if(data.containsKey("media_source")){
                channelEvent.sourceChannel = data.get("media_source");
            } else {
                channelEvent.sourceChannel = data.get("af_message");
            }

            // Only a non-null, non-empty channel is reported and stored; applyEdits after
            // putString2 commits the value.
            if (channelEvent.sourceChannel != null
                    && !"".equalsIgnoreCase(channelEvent.sourceChannel)) {
                StatisticsAgent.getInstance().onEvent(channelEvent);
                configManager.putString2("af_channel", channelEvent.sourceChannel);
                configManager.applyEdits();
            }
        }
    }
}
