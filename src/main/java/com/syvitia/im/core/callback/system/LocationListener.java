/*
 * Redirects the three update events to its own abstract methods, which an implementer must
 * provide.
 */
package com.syvitia.im.core.callback.system;

/**
 * The version check as seen by the about screen: a new version, an error, or the end.
 */
public interface LocationListener extends AppUpdateCallback {

    void onLocationA(long serverVersionCode, String versionName, int forceUpdate, String remark, String url, long size);

    void onLocationR(int errorCode, String errMsg);

    void onLocationDone();

    /**
     * The arguments are reordered: title goes to versionName, content to remark and gradeFlag to
     * size, while url moves to fifth place.
     */
    @Override
    default void onNewVersion(long newVersion, String url, int forceUpdate, String title, String content, long gradeFlag) {
        onLocationA(newVersion, title, forceUpdate, content, url, gradeFlag);
    }

    @Override
    default void onError(int errCode, String errMsg) {
        onLocationR(errCode, errMsg);
    }

    @Override
    default void onCheckFinished() {
        onLocationDone();
    }
}
