/*
 * Lazily created, app-wide ImageLoader subclass instance, kept in its own static field and
 * separate from the object that ImageLoader.getInstance() returns.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class SingletonImageLoader extends ImageLoader {

    private static SingletonImageLoader instance = null;

    public static SingletonImageLoader getInstance() {
        if (instance == null) {
            instance = new SingletonImageLoader();
        }
        return instance;
    }
}
