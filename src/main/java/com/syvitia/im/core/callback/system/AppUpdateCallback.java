/*
 * Carries a found version with its URL, force flag, title, content and grade flag, or an error, or
 * the end of a check. The empty defaults let subtypes such as LocationListener redirect them.
 */
package com.syvitia.im.core.callback.system;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Results of the version check of AppUpdateManager. Every method does nothing unless overridden.
 */
public interface AppUpdateCallback extends CallbackTarget {

    default void onNewVersion(long newVersion, String url, int forceUpdate, String title, String content, long gradeFlag) {
    }

    default void onError(int errCode, String errMsg) {
    }

    default void onCheckFinished() {
    }
}
