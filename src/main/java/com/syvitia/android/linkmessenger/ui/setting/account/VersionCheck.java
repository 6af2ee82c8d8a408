/*
 * Checks for an app update through the version module. When the reported server version code is
 * greater than the installed one, the APK download starts right away. The listener gets the
 * version details whenever the check answers, and an error callback becomes onVersionCheckFailed.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import android.app.Activity;
import android.content.Context;

import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.system.LocationListener;
import com.syvitia.utils.AppUtils;

public final class VersionCheck extends AccountSettingBase {
    private Activity activity;
    VersionCheckListener listener;

    public VersionCheck(Activity activity, VersionCheckListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void loadData() {
        // The context is captured once when loadData runs, and the callbacks reuse it later.
        final Context appContext = getContext();
        bindModule(ImCoreProvider.getInstance().getVersionModule(), new LocationListener() {
            @Override
            public void onLocationA(long serverVersionCode, String versionName, int forceUpdate, String remark,
                                    String url, long size) {
                //板本检测
                if (AppUtils.getVersionCode(appContext) < serverVersionCode) {
                    IntentHelper.downloadApk(appContext, serverVersionCode, versionName);
                }
                if (listener != null) {
                    listener.onVersionChecked(serverVersionCode, versionName, forceUpdate, remark, url, size);
                }
            }

            @Override
            public void onLocationR(int errorCode, String errMsg) {
                if (listener != null) {
                    listener.onVersionCheckFailed(errorCode, errMsg);
                }
            }

            @Override
            public void onLocationDone() {
                // Location updates are stopped only when a listener is set.
                if (listener != null) {
                    ImCoreProvider.getInstance().stopLocationUpdates();
                }
            }
        });
    }

    public interface VersionCheckListener {
        void onVersionChecked(long serverVersionCode, String versionName, int forceUpdate, String remark, String url, long size);

        void onVersionCheckFailed(int errorCode, String errMsg);
    }

}
