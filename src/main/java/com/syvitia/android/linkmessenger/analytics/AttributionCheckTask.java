/*
 * Reports the install's attribution channel, guarded by a flag kept per user name. It reads the
 * AppsFlyer conversion data, takes media_source or else af_message as the channel, and sends a
 * UserChannelEvent through StatisticsAgent when that value is non-empty. The task returns null.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AttributionIDNotReady;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.report.UserChannelEvent;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.HashMap;
import java.util.Map;

public final class AttributionCheckTask extends DefaultAsyncResultThread {

    final Context appContext;

    public AttributionCheckTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public Object computeResult(Object taskExecuteResult) {
        // 上报渠道
        String sKey =
                "is_report_channel"
                        + ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
        ConfigManager configManager = ConfigManager.getInstance();
        // The flag key ends with the account's user name, so each account has its own flag; when
        // it is true nothing is sent. This class only reads the flag and never sets it.
        boolean bISRpot = configManager.getBoolean(sKey, false);
        if (!bISRpot) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // getConversionData can throw AttributionIDNotReady, which jumps to the fallback
                // below.
                map = AppsFlyerLib.getConversionData(appContext);
                UserChannelEvent channelEvent = new UserChannelEvent();
                // media_source wins whenever the key exists, even if its value is null or empty;
                // af_message is read only when that key is absent.
                if(map.containsKey("media_source")){
                    channelEvent.sourceChannel = map.get("media_source");
                } else {
                    channelEvent.sourceChannel = map.get("af_message");
                }

                // A null or empty channel sends nothing.
                if (!TextUtils.isEmpty(channelEvent.sourceChannel)) {
                    StatisticsAgent.getInstance().onEvent(channelEvent);
                }
            } catch (AttributionIDNotReady e) {
                // fall back to the channel saved by the conversion listener
                String sAfChannel = ConfigManager.getInstance().getString("af_channel", "");
                // The stored value defaults to empty, and an empty value sends nothing.
                if (sAfChannel != null && !"".equalsIgnoreCase(sAfChannel)) {
                    UserChannelEvent channelEvent = new UserChannelEvent();
                    channelEvent.sourceChannel = sAfChannel;
                    StatisticsAgent.getInstance().onEvent(channelEvent);
                }
            }
        }
        return null;
    }
}
