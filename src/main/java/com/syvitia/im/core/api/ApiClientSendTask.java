/*
 * A Callable that handles one native reply and calls its ApiCallback exactly once. It parses
 * strJson with a Gson bound to the packet's byte buffers, picks the response class by struct name
 * and derives the final code and message. call() always returns null.
 */
package com.syvitia.im.core.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.api.adapter.ByteBuffAdapter;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniResponse;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

/**
 * Turns a native reply to an ApiClient request into the response class that the reply names and
 * hands it to the waiting callback, like ResponseCallable does for ApiManager.
 */
public final class ApiClientSendTask implements Callable<Object> {

    final ApiClient apiClient;
    final ApiCallback callback;
    final DataPacket packet;
    final int code;
    final String message;

    public ApiClientSendTask(ApiClient apiClient, ApiCallback callback, DataPacket packet, int code, String message) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.packet = packet;
        this.code = code;
        this.message = message;
    }

    /**
     * The class in model.response whose simple name the packet gives as its response struct, or
     * JniResponse when there is none.
     */
    static Type responseType(DataPacket packet) {
        // The class is looked up by the package prefix plus the simple name. An unknown name
        // throws and falls back to JniResponse, so the base fields are still parsed.
        try {
            return Class.forName("com.syvitia.im.core.api.model.response." + packet.strResponseStructName);
        } catch (Exception e) {
            return JniResponse.class;
        }
    }

    @Override
    public Object call() throws Exception {
        JniResponse response = null;
        // With no packet or no JSON, the response stays null and the callback receives null.
        if (packet != null && packet.strJson != null) {
            Gson gson = new GsonBuilder().registerTypeAdapter(ByteBuff.class, new ByteBuffAdapter(packet)).create();
            response = gson.fromJson(packet.strJson, responseType(packet));
        }
        // The id is narrowed to int, and 0 is used when there is no packet.
        int cmdId = packet == null ? 0 : (int) packet.iResponseCmdID;
        // Only code -1 is reported to ApiManager.reportEvent. The callback still runs afterwards.
        if (code == -1) {
            ApiManager.reportEvent(cmdId);
        }
        // As in ResponseCallable: a transport failure becomes -65535, otherwise the body's Ret
        // and ErrMsg are the result.
        int retCode = code;
        String retMsg = message;
        // Example: code 0 with body Ret 5 and ErrMsg "busy" gives (5, "busy"). Code 3 gives
        // (-65535, message) whatever the body holds. Code 0 with no body gives (0, message).
        if (retCode != 0) {
            retCode = -65535;
        } else if (response != null && response.response != null) {
            retCode = response.response.Ret;
            if (response.response.ErrMsg != null) {
                retMsg = response.response.ErrMsg.toString();
            }
        }
        // The callback is called without a null check, so it must be non-null.
        callback.onResponse(retCode, retMsg, cmdId, response);
        return null;
    }
}
