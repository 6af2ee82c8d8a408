/*
 * ACRA calls primeReport as it builds each crash report. The process name is recorded first, so
 * that entry is present even when the user lookup fails. A RuntimeException from the core lookup
 * leaves UserId as an empty string instead of breaking the report.
 */
package com.syvitia.android.linkmessenger;

import android.content.Context;

import com.syvitia.im.core.CoreManager;
import com.syvitia.util.AppUtils;

import org.acra.builder.ReportBuilder;
import org.acra.builder.ReportPrimer;

/**
 * Adds the process and the logged-in user to each crash report before ACRA collects it.
 */
public class CrashReportHandler implements ReportPrimer {

    @Override
    public void primeReport(Context context, ReportBuilder builder) {
        builder.customData("Process", String.valueOf(AppUtils.getProcessName(context)));
        try {
            builder.customData("UserId", String.valueOf(CoreManager.getInstance().getUserId()));
        } catch (RuntimeException e) {
            // The core may not be up when the crash happens; the report goes without the user.
            builder.customData("UserId", "");
        }
    }
}
