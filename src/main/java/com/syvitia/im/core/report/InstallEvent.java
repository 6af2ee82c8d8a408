/*
 * Reports device details once per installation. The constructor reads the OS version, model,
 * screen size, MAC, IMEI, Android ID and locale only while the is_installed flag is unset. getBody
 * formats them with the current time into a cached body. success stores is_installed, so later
 * instances skip collection and are not sent immediately.
 */
package com.syvitia.im.core.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.NetworkUtils;

import java.util.Locale;

public final class InstallEvent extends BaseEvent {
    private final String type = "install";
    private String os = "android", osVersion, deviceModel, sizeInfo, macAddress, imei, androidId, systemLanguage;
    /**
     * This class declares its own body field, so getBody caches into this field rather than the
     * one used by the other events.
     */
    private String body;

    public InstallEvent(Context context) {
        // The check runs from the constructor. Once the install has been reported, every device
        // field stays null, and getBody would write each of them as null.
        if (isReportImmediately(context)) {
            osVersion = Build.VERSION.RELEASE;
            deviceModel = Build.MODEL;
            sizeInfo = DisplayUtil.getScreenSize();
            macAddress = NetworkUtils.getMacAddress(context);
            imei = NetworkUtils.getImei(context);
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            systemLanguage = Locale.getDefault().toString();
        }
    }

    /**
     * Returns true until success has stored is_installed, so after a failed send a later
     * InstallEvent is again sent immediately.
     */
    @Override
    protected boolean isReportImmediately(Context context) {
        // 尚未上报过安装数据
        return !ConfigManager.getInstance().getBoolean("is_installed", false);
    }

    @Override
    protected String getBody(Context context) {
        if (TextUtils.isEmpty(body)) {
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("osVersion=").append(osVersion).append(";");
            sb.append("deviceType=").append(deviceModel).append(";");
            sb.append("size=").append(sizeInfo).append(";");
            sb.append("mac=").append(macAddress).append(";");
            sb.append("imei=").append(imei).append(";");
            sb.append("androidId=").append(androidId).append(";");
            sb.append("time=").append(System.currentTimeMillis()).append(";");
            sb.append("syslang=").append(systemLanguage).append(";");
            body = sb.toString();
        }
        return body;
    }

    @Override
    public void success(Context context) {
        // 标记安装数据已发送
        ConfigManager.getInstance().putBoolean2("is_installed", true);
        // commitEdits is used here, while several other events in this package use applyEdits.
        ConfigManager.getInstance().commitEdits();
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
