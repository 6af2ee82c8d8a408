/*
 * Tells a friend's client the local direct-connection state by sending a small JSON object through
 * the native layer.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.module.CachedModule;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectSendBusiness extends CachedModule {

    private static DirectSendBusiness instance = null;

    /**
     * 发送直连状态.
     *
     * @param iDirect 直连状态
     */
    public static void sendDirectStatus(String friendUsername, int iDirect) {
        // 发送给好友直连状态
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the object is still sent with whatever keys were
        // added before it.
        try {
            jsonObject.put("direct_seend_opt", 1);
            jsonObject.put("direct_seend_status", iDirect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JavaCallC.DirectSendClientBuss(friendUsername, jsonObject.toString());
    }
}
