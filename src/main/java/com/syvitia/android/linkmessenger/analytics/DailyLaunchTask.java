/*
 * Sends the AppsFlyer "IGG_LAUNCH" event with the current user id at most once per date string
 * from DateUtils.getDate. The last date sent is kept in ConfigManager under the same key and is
 * compared before sending.
 */
package com.syvitia.android.linkmessenger.analytics;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

public final class DailyLaunchTask extends DefaultAsyncResultThread {

    @Override
    public Object computeResult(Object taskExecuteResult) {
        // Any exception is swallowed and the task returns null.
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            String sCurrentDate = configManager.getString("IGG_LAUNCH", null);
            // A stored date equal to today's means the event was already sent; a null stored value
            // means it has never been sent.
            if (sCurrentDate != null && sCurrentDate.equals(DateUtils.getDate())) {
                return null;
            }

            AccountHelpInfo mAccountHelpInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getAccountHelpInfo();
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("userid", mAccountHelpInfo.getUserId());
            AppsFlyerLib.trackEvent(ImCoreProvider.getInstance().getAppContext(), "IGG_LAUNCH", eventValue);

            // The date is saved only after trackEvent returns, so an exception before this point
            // leaves it unsaved and the next run tries again.
            configManager.putString2("IGG_LAUNCH", DateUtils.getDate());
            configManager.applyEdits();
        } catch (Exception e) {
        }

        return null;
    }
}
