/*
 * Runs on the result of a version check and writes the server version and timestamp to
 * ConfigManager as pending. RedotFetchCallable later copies the pending version into KEY_VERSION
 * after a fetch succeeds. Two keys let a failed fetch be retried: the stored version stays old, so
 * the next check with the same server version returns true again.
 */
package com.syvitia.im.core.eventbus.redot;

import com.syvitia.im.core.module.system.ConfigManager;

import java.util.concurrent.Callable;

/**
 * Handles the server's answer to "is there a newer red dot list": a successful answer with a
 * version other than the stored one is stored as the version to fetch. The result is whether the
 * list is to be fetched.
 */
public final class RedotCheckTask implements Callable<Boolean> {

    static final String KEY_PENDING_VERSION = "redot_pending_version";
    static final String KEY_VERSION = "redot_version";
    static final String KEY_TIMESTAMP = "redot_timestamp";

    final RedotManager manager;
    final int ret;
    final long timestamp;
    final long version;
    final String data;

    public RedotCheckTask(RedotManager manager, int ret, long timestamp, long version, String data) {
        this.manager = manager;
        this.ret = ret;
        this.timestamp = timestamp;
        this.version = version;
        this.data = data;
    }

    @Override
    public Boolean call() throws Exception {
        if (ret != 0) {
            return false;
        }
        ConfigManager config = ConfigManager.getInstance();
        // Example: stored 7 and server 7 give false; server 8 stores 8 as pending and gives true.
        // A missing stored version reads as 0, so a server version of 0 counts as current.
        if (config.getLongValue(KEY_VERSION, 0) == version) {
            return false;
        }
        config.setLongValue(KEY_PENDING_VERSION, version);
        config.setLongValue(KEY_TIMESTAMP, timestamp);
        config.commitEdits();
        return true;
    }
}
