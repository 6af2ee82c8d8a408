/*
 * Reports steps of the sign-in flow, each named by action with optional info. reportAction and
 * reportWithInfo create an event and pass it to StatisticsAgent. For login and guide through
 * guide4, isReportImmediately sends only while the matching signstep_ flag is unset; every other
 * action is immediate. success in this class sets the flags for the four guide actions only, using
 * applyEdits, and logs under SignStep.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.AppLogger;

/**
 * 登录过程
 *
 */
public final class SignStepEvent extends BaseEvent {

    public final String type = "signStep";
    public String action;
    public String info;
    public String time;

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            // Without an action, no body is built and the current body value is returned.
            if (!TextUtils.isEmpty(action)) {
                time = String.valueOf(System.currentTimeMillis());
                StringBuffer sb = new StringBuffer();
                sb.append("type=").append(type).append(";");
                sb.append("action=").append(action).append(";");
                // Info is left out when it is null or the literal text null. For example, info
                // "null" with action login gives type=signStep;action=login;time=…;
                if (info != null && !"null".equals(info)) {
                    sb.append("info=").append(info).append(";");
                }
                sb.append("time=").append(time).append(";");
                body = sb.toString();
            }
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        // Every branch below assigns a value, so this starting false is always replaced.
        boolean isReportImmediately = false;
        if ("login".equals(action)) {
            isReportImmediately = !ConfigManager.getInstance().getBoolean("signstep_login", false);
        } else if ("guide".equals(action)) {
            isReportImmediately = !ConfigManager.getInstance().getBoolean("signstep_guide", false);
        } else if ("guide2".equals(action)) {
            isReportImmediately = !ConfigManager.getInstance().getBoolean("signstep_guide2", false);
        } else if ("guide3".equals(action)) {
            isReportImmediately = !ConfigManager.getInstance().getBoolean("signstep_guide3", false);
        } else if ("guide4".equals(action)) {
            isReportImmediately = !ConfigManager.getInstance().getBoolean("signstep_guide4", false);
        } else {
            // Actions with no once-only flag, including unknown ones, are always sent immediately.
            isReportImmediately = true;
        }
        return isReportImmediately;
    }

    @Override
    public void success(Context context) {
        // No flag is written for login here, so only the guide steps become once-only through this
        // method.
        if ("guide".equals(action)) {
            ConfigManager.getInstance().putBoolean2("signstep_guide", true);
            ConfigManager.getInstance().applyEdits();
        } else if ("guide2".equals(action)) {
            ConfigManager.getInstance().putBoolean2("signstep_guide2", true);
            ConfigManager.getInstance().applyEdits();
        } else if ("guide3".equals(action)) {
            ConfigManager.getInstance().putBoolean2("signstep_guide3", true);
            ConfigManager.getInstance().applyEdits();
        } else if ("guide4".equals(action)) {
            ConfigManager.getInstance().putBoolean2("signstep_guide4", true);
            ConfigManager.getInstance().applyEdits();
        }
        AppLogger.logDebug("SignStep", "success ...");
    }

    @Override
    public void failed(Context context, String msg) {
        AppLogger.logDebug("SignStep", "fail : " + msg);
    }

    /**
     * Sends an event with both action and info; an info of null or "null" is dropped from the
     * body.
     */
    public static void reportWithInfo(String action, String info) {
        SignStepEvent ev = new SignStepEvent();
        ev.action = action;
        ev.info = info;
        StatisticsAgent.getInstance().onEvent(ev);
    }

    /**
     * Leaves info null, so the body carries only type, action and time.
     */
    public static void reportAction(String action) {
        SignStepEvent ev = new SignStepEvent();
        ev.action = action;
        StatisticsAgent.getInstance().onEvent(ev);
    }
}
