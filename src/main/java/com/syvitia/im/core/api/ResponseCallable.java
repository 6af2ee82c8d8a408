/*
 * Turns a native response packet into a typed JniResponse and delivers it to a
 * DetailedResultCallback. call picks the target class from the callback's type argument. It parses
 * packet.strJson with a ByteBuffAdapter bound to the same packet, so buffer indices resolve to
 * bytes. It reports a server error event when the code is -1, then chooses the code and message
 * passed on.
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

public final class ResponseCallable implements Callable {

    final ApiManager apiManager;
    final DetailedResultCallback callback;
    final DataPacket packet;
    final int code;
    final String message;

    public ResponseCallable(ApiManager apiManager, DetailedResultCallback callback, DataPacket packet, int code, String message) {
        this.apiManager = apiManager;
        this.callback = callback;
        this.packet = packet;
        this.code = code;
        this.message = message;
    }

    @Override
    public final Object call() throws Exception {
        JniResponse response;
        Type callbackType = ApiManager.getCallbackType(callback);
        // A callback without a type argument gets the response class the packet names.
        if (callbackType == null) {
            callbackType = ApiClientSendTask.responseType(packet);
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(ByteBuff.class, new ByteBuffAdapter(packet)).create();
        if (callbackType == null) {
            response = gson.fromJson(packet.strJson, JniResponse.class);
        } else {
            response = gson.fromJson(packet.strJson, callbackType);
        }
        if (code == -1) {
            ApiManager.reportEvent((int) packet.iResponseCmdID);
        }
        // Any nonzero transport code becomes -65535 and keeps the original message; on code 0 the
        // response's own Ret is used, with its ErrMsg when present, e.g. Ret 5 yields code 5.
        int retCode = code;
        String retMsg = message;
        if (retCode != 0) {
            retCode = -65535;
        } else if (response != null && response.response != null) {
            retCode = response.response.Ret;
            if (response.response.ErrMsg != null) {
                retMsg = response.response.ErrMsg.toString();
            }
        }
        callback.onDetailedResult(retCode, retMsg, (int) packet.iResponseCmdID, response);
        return null;
    }
}
