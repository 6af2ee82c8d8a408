/*
 * Builds a statistics event that carries the device id and reports it at once only when the id is
 * non-empty and differs from the id stored under device_id_reported. On success the id is stored
 * under that key and committed, so a later event with the same id is no longer immediate. Failure
 * stores nothing, so the next event with that id is still immediate.
 */
package com.syvitia.im.core.event;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.model.BaseEvent;

/**
 * Reports the device id, once per device id.
 */
public final class DeviceIdEvent extends BaseEvent {

    private final String type = "deviceId";
    public String deviceId;

    @Override
    protected String getBody(Context context) {
        // The body is built once and kept in the inherited body field, so later calls return the
        // same text with its first timestamp, e.g.
        // "type=deviceId;deviceId=abc;time=1700000000000;".
        if (TextUtils.isEmpty(body)) {
            StringBuffer sb = new StringBuffer();
            sb.append("type=").append(type).append(";");
            sb.append("deviceId=").append(deviceId).append(";");
            sb.append("time=").append(System.currentTimeMillis()).append(";");
            body = sb.toString();
        }
        return body;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return !TextUtils.isEmpty(deviceId)
                && !deviceId.equals(ConfigManager.getInstance().getString("device_id_reported", ""));
    }

    @Override
    public void success(Context context) {
        ConfigManager.getInstance().putString2("device_id_reported", deviceId);
        ConfigManager.getInstance().commitEdits();
    }

    @Override
    public void failed(Context context, String msg) {
    }
}
