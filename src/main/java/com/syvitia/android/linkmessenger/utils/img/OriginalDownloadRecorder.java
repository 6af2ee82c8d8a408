/*
 * A process-wide set of image URIs marked as downloading. Callers add a URI when a download starts
 * and check it before starting another. They must remove it afterwards, or later taps keep seeing
 * the download as under way.
 */
package com.syvitia.android.linkmessenger.utils.img;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The original-size pictures whose download is under way, so a second tap does not start it again.
 */
public final class OriginalDownloadRecorder {
    private static final OriginalDownloadRecorder instance = new OriginalDownloadRecorder();
    /**
     * A synchronized wrapper, so single add, remove and contains calls may come from different
     * threads.
     */
    private final Set<String> records = Collections.synchronizedSet(new HashSet<String>());

    private OriginalDownloadRecorder() {
    }

    public static OriginalDownloadRecorder getInstance() {
        return instance;
    }

    public void addRecord(String uri) {
        if (uri != null) {
            records.add(uri);
        }
    }

    public void removeRecord(String uri) {
        records.remove(uri);
    }

    public boolean hasRecord(String uri) {
        return uri != null && records.contains(uri);
    }
}
