/*
 * Background task that logs a "linkmessenger_moments" event through the Facebook AppEventsLogger,
 * with the current account's user id under "igg_id". computeResult casts its String input but
 * never uses it, and the result is always null.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;

public final class MomentsEventTask extends DefaultAsyncResultThread {

    final Context context;

    public MomentsEventTask(Context context) {
        this.context = context;
    }

    @Override
    public Object computeResult(Object taskExecuteResult) {
        return logMomentsEvent((String) taskExecuteResult);
    }

    private String logMomentsEvent(String param) {
        // Exceptions such as missing account info are swallowed, and the task still returns null.
        try {
            AccountHelpInfo mAccountHelpInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getAccountHelpInfo();
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle eventValue = new Bundle();
            // intValue narrows the id before it is stored as a long.
            eventValue.putLong("igg_id", mAccountHelpInfo.getUserId().intValue());
            logger.logEvent("linkmessenger_moments", eventValue);
        } catch (Exception ex) {
        }
        return null;
    }
}
