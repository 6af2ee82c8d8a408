/*
 * Sends a one-time day-two retention report. trackDay2Retention queues an async task that compares
 * the install date saved by SignUpTask with the server time. When daysBetween finds them exactly
 * one day apart and the day_second_retention flag is unset, the task reports the "afday2" sign
 * step and the AppsFlyer "DAY2_RETENTION" event, then sets the flag.
 */
package com.syvitia.android.linkmessenger.analytics;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class RetentionTracker {

    public static void trackDay2Retention() {
        ThreadManager.getInstance().addAsyncTask(
                new DefaultAsyncResultThread() {
                    @Override
                    public Object computeResult(Object taskExecuteResult) {
                        try {
                            ConfigManager configManager = ConfigManager.getInstance();

                            // install_date defaults to 0 when SignUpTask has not stored it; both
                            // it and getSysTime are read as seconds and multiplied by 1000 for
                            // Date.
                            long lInstallTime = configManager.getLongValue("install_date", 0);
                            boolean isReportRetention = configManager.getBoolean("day_second_retention", false);

                            Date installDate = new Date(lInstallTime * 1000L);
                            Date currentDate = new Date(AccountLoginModule.getSysTime() * 1000L);

                            // Only a difference of exactly 1 passes: install on day-of-year 44 and
                            // now on day 45 reports, while the same day or two days later sends
                            // nothing.
                            if (!isReportRetention && daysBetween(currentDate, installDate) > 0
                                    && daysBetween(currentDate, installDate) <= 1) {
                                AccountHelpInfo mAccountHelpInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getAccountHelpInfo();
                                // Without account info the flag stays unset, so a later run may
                                // still report.
                                if (mAccountHelpInfo != null) {
                                    // A failure in reportAction is ignored, so the AppsFlyer event
                                    // is still sent.
                                    try {
                                        SignStepEvent.reportAction("afday2");
                                    } catch (Exception e) {
                                    }

                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                    eventValue.put("userid", mAccountHelpInfo.getUserId());
                                    AppsFlyerLib.trackEvent(ImCoreProvider.getInstance().getAppContext(), "DAY2_RETENTION",
                                            eventValue);

                                    // Once committed, this flag stops later runs from reporting
                                    // again.
                                    configManager.putBoolean2("day_second_retention", true);
                                    configManager.applyEdits();
                                }
                            }
                        } catch (Exception e) {
                        }

                        return null;
                    }
                });
    }

    /**
     * Returns date1's day-of-year minus date2's, using the default Calendar time zone; day 45 and
     * day 44 give 1. The years are not compared.
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(date2);
        int day2 = cal.get(Calendar.DAY_OF_YEAR);
        return day1 - day2;
    }
}
