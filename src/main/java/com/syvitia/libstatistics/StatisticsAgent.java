/*
 * Collects event counts in memory through one shared agent, spills them to a file once enough pile
 * up, and hands reports to the report classes for upload. Callers set the public fields and call
 * saveSettings so the report code can read them back from shared preferences. Every event entry
 * point first runs checkInit and silently returns if it throws. flush drains the in-memory counts
 * to the file and then starts a click report, which decides for itself whether enough time has
 * passed to upload.
 */
package com.syvitia.libstatistics;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.libstatistics.util.SharedPrefs;
import com.syvitia.libstatistics.util.Utils;
import com.syvitia.libstatistics.config.Config;
import com.syvitia.libstatistics.cache.EventCache;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.libstatistics.report.ClickReport;
import com.syvitia.libstatistics.report.Report;
import com.syvitia.libstatistics.report.ReportCounter;

public final class StatisticsAgent {
    private static StatisticsAgent instance = new StatisticsAgent();

    /**
     * Context used for every preference, file and report call; checkInit rejects a null value only
     * while Config.debug is set.
     */
    public Context mContext;
    public String appId, channel, url, userId, language;
    /**
     * When true, the next ClickReport check uploads regardless of elapsed time and clears this
     * flag.
     */
    public boolean forceReport = false;

    public static StatisticsAgent getInstance() {
        return instance;
    }

    private StatisticsAgent() {
    }

    /**
     * Throws to make callers skip their work. An empty userId is first filled from the stored
     * "app_id" preference, defaulting to appId, so the second check fails only when both are
     * empty.
     */
    private void checkInit() throws Exception {
        if (mContext == null && Config.debug) {
            android.util.Log.e("IGGAgent", "Must Transfer IGGAgent.init(Context mContext, String mUrl, String language, String mChannel) before this");
            throw new Exception();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = SharedPrefs.getString2(mContext, "app_id", this.appId);
            if (TextUtils.isEmpty(userId)) {
                android.util.Log.e("IGGAgent", "Must Transfer IGGAgent.bindUserIdentifier(String userid) before this");
                throw new Exception();
            }
        }
    }

    /**
     * Persists each non-empty setting under the keys that Utils reads when building report headers
     * and choosing the upload address; an empty value leaves any earlier stored value in place.
     */
    public final void saveSettings(Context context) {
        if (!TextUtils.isEmpty(appId)) {
            SharedPrefs.putString(context, "app_id", appId);
        }

        if (!TextUtils.isEmpty(url)) {
            Logger.log(TAG, "setUrl, cache = " + url);
            SharedPrefs.putString(context, "url", url);
        } else {
            android.util.Log.e(TAG, "URL = null , you must init it");
        }

        if (!TextUtils.isEmpty(userId)) {
            SharedPrefs.putString(context, "userId", userId);
        }

        if (!TextUtils.isEmpty(channel)) {
            SharedPrefs.putString(context, "channel", channel);
        }
        if (!TextUtils.isEmpty(language)) {
            SharedPrefs.putString(context, "language", language);
        }
    }

    private static final String TAG = "IGGAgent";

    /**
     * Adds one to the event's in-memory count under the cache lock, then flushes to the file when
     * five or more distinct events are held or this event's count passes five, e.g. on the sixth
     * call for the same event. An empty id counts nothing but can still trigger a flush.
     */
    public final void onEvent(final String eventId) {
        try {
            checkInit();
        } catch (Exception e) {
            return;
        }
        EventCache instance = EventCache.getInstance();
        Context context = mContext;
        synchronized (instance.events) {
            int i = 0;
            if (!TextUtils.isEmpty(eventId)) {
                if (instance.events.get(eventId) != null) {
                    i = instance.events.get(eventId);
                }
                i++;
                instance.events.put(eventId, i);
            }

            if (instance.events.size() >= 5 || i > 5) {
                instance.flush(context);
            }
        }
    }

    /**
     * Works like onEvent but adds count at once, so a single call with count 6 flushes
     * immediately; exceptions inside the lock are swallowed.
     */
    public final void onEventCount(final String eventId, final int count) {
        int i;
        try {
            checkInit();
        } catch (Exception e) {
            return;
        }
        EventCache instance = EventCache.getInstance();
        Context context = mContext;
        synchronized (instance.events) {
            i = 0;
            try {
                if (!TextUtils.isEmpty(eventId)) {
                    if (instance.events.get(eventId) != null) {
                        i = instance.events.get(eventId);
                    }
                    i += count;
                    instance.events.put(eventId, i);
                }
                if (instance.events.size() >= 5 || i > 5) {
                    instance.flush(context);
                }
            } catch (Exception e2) {
            }
        }
    }

    public final void flush() {
        try {
            checkInit();
        } catch (Exception e) {
            return;
        }
        // Here instance is still the static agent, because the local EventCache variable is only
        // declared below.
        if (TextUtils.isEmpty(instance.url)) {
            Logger.log(TAG, "URL = null , You must init IGGAgent at Application:Oncreate");
        } else {
            EventCache instance = EventCache.getInstance();
            Context mContext = this.mContext;

            synchronized (instance.events) {
                if (instance.events != null && instance.events.size() > 0) {
                    instance.flush(mContext);
                }

                ReportCounter.getInstance();
                String writeContent = ReportCounter.getReportCountString(mContext);
                if (!TextUtils.isEmpty(writeContent))
                Utils.writeFile(mContext, writeContent, "EVENT_PATH.txt");
                // Both report counters restart at zero after their summary has been appended to
                // the event file.
                SharedPrefs.putInt(mContext, "report_number", 0);
                SharedPrefs.putInt(mContext, "report_fail_number", 0);
                // Uploads only if ClickReport.isReportImmediately agrees; the file contents stay
                // until its success callback deletes them.
                new ClickReport().report(mContext);
            }
        }
    }

    /**
     * Delegates to the report's own check-and-upload sequence once init passes.
     */
    public final void onEvent(Report report) {
        try {
            checkInit();
        } catch (Exception e) {
            return;
        }
        report.report(mContext);
    }

    public final void onEvent(BaseEvent event) {
        try {
            checkInit();
        } catch (Exception e) {
            return;
        }
        event.report(mContext);
    }
}
