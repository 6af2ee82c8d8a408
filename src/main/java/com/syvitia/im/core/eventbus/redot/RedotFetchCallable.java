/*
 * Second step after RedotCheckTask: when the list arrives, the pending version becomes
 * KEY_VERSION, so later checks with that version return false.
 */
package com.syvitia.im.core.eventbus.redot;

import com.syvitia.android.im.msg.GetRedotListResponse;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.concurrent.Callable;

/**
 * Takes in a fetched red dot list: on success the version that was to be fetched becomes the
 * stored one. The result is whether the list was taken in.
 */
public final class RedotFetchCallable implements Callable<Boolean> {

    final RedotManager manager;
    final GetRedotListResponse response;

    public RedotFetchCallable(RedotManager manager, GetRedotListResponse response) {
        this.manager = manager;
        this.response = response;
    }

    @Override
    public Boolean call() throws Exception {
        // A null response or a nonzero nRetCode leaves the stored version as it was, so the next
        // check asks again.
        if (response == null || response.nRetCode != 0) {
            return false;
        }
        ConfigManager config = ConfigManager.getInstance();
        // If no check ever stored a pending version, 0 is written as the current one.
        long pending = config.getLongValue(RedotCheckTask.KEY_PENDING_VERSION, 0);
        config.setLongValue(RedotCheckTask.KEY_VERSION, pending);
        config.commitEdits();
        return true;
    }
}
