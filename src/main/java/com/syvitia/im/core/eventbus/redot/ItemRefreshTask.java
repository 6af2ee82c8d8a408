/*
 * Runnable wrapper that lets RedotManager.refresh be queued, e.g. through RedotManager.post onto
 * the main thread, where the RedCnt posts then happen.
 */
package com.syvitia.im.core.eventbus.redot;

/**
 * Makes the badges count again, on the thread it is posted to.
 */
public final class ItemRefreshTask implements Runnable {

    final RedotManager manager;

    public ItemRefreshTask(RedotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.refresh();
    }
}
