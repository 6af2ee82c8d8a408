/*
 * Static-only alias for CoreManager.getInstance(). Both getters return the same shared instance.
 */
package com.syvitia.im.core;

/**
 * Second way in to the core: both getters hand out the process-wide {@link CoreManager}.
 */
public final class CoreManager2 {

    /**
     * Private, so the class is never instantiated and only its static getters are used.
     */
    private CoreManager2() {
    }

    public static CoreManager getInstance() {
        return CoreManager.getInstance();
    }

    public static CoreManager getCoreManager() {
        return CoreManager.getInstance();
    }
}
