/*
 * Creates the single ImCoreImpl on first request with double-checked locking; volatile makes the
 * finished instance visible to every thread.
 */
package com.syvitia.im.core;

public class ImCoreProvider {
    private static volatile ImCore instance;

    public static final ImCore getInstance() {
        if (instance == null) {
            synchronized (ImCoreProvider.class) {
                if (instance == null) {
                    instance = new ImCoreImpl();
                }
            }
        }

        return instance;
    }

}
