/*
 * Builds a DataPacket from a ProtocolCommand and a JniRequest, serialises the request to JSON with
 * Gson and passes it to JavaCallC.SendDataPacket under a fresh random UUID. When a callback is
 * given, it is stored with its command under that UUID before the native call and removed again if
 * the call returns nonzero. cancelRequest removes entries by command id. Both send and
 * cancelRequest lock the singleton.
 */
package com.syvitia.im.core.api;

import com.google.gson.GsonBuilder;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.api.adapter.ByteBuffAdapter;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.command.ProtocolCommand;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Sends protocol requests to the native library and keeps, under the UUID sent with each one, the
 * callback that waits for the answer (CCallJava.N2A_SendDataPacket and N2A_PublicInterface look
 * them up). The plain result callbacks are the very map ApiManager registers into.
 */
public final class ApiClient {

    /**
     * Created eagerly. cancelRequest locks on this object, which is the same monitor that send
     * takes through synchronized(this).
     */
    private static final ApiClient instance = new ApiClient();
    public final HashMap<UUID, ResultCallback> pendingCallbacks = ApiManager.getInstance().callbacks;
    public final HashMap<UUID, ApiCallback> pendingDataCallbacks = new HashMap<>();
    /**
     * Holds the command of each pending data request under the same UUID as pendingDataCallbacks,
     * so cancelRequest can match by request or response id. Both maps always change together.
     */
    private final HashMap<UUID, ProtocolCommand> pendingCommands = new HashMap<>();

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Registers a result callback and returns the id to pass to the native call, or null for a
     * null callback.
     */
    public final String wrap(ResultCallback callback) {
        return ApiManager.getInstance().registerCallback(callback);
    }

    public static Type getResponseType(Object callback) {
        return ApiManager.getCallbackType(callback);
    }

    /**
     * Fills the request header, serialises the request with its byte buffers in the packet and
     * sends it. Returns the native result (0 when the request went out).
     */
    public final int send(ProtocolCommand command, JniRequest request, ApiCallback callback) {
        // A new random UUID per call keys the pending entries and, as a string, is passed to the
        // native call as the request id.
        UUID uuid = UUID.randomUUID();
        // The callback is stored before sending, so a reply handled on another thread just after
        // SendDataPacket already finds it.
        synchronized (this) {
            if (callback != null) {
                pendingDataCallbacks.put(uuid, callback);
                pendingCommands.put(uuid, command);
            }
        }
        DataPacket packet = new DataPacket();
        packet.iMMFuncID = command.typeId;
        packet.iRequestCmdID = command.requestId;
        packet.strRequestStructName = command.strRequestStructName;
        packet.iResponseCmdID = command.responseId;
        packet.strResponseStructName = command.strResponseStructName;
        // When fillRequestHeader returns false, the packet is sent without strJson.
        if (BaseRequestHelper.fillRequestHeader(packet, request)) {
            // A new Gson is built for each send because the adapter is bound to this packet.
            packet.strJson = new GsonBuilder().registerTypeAdapter(ByteBuff.class, new ByteBuffAdapter(packet))
                    .create().toJson(request);
        }
        int result = JavaCallC.SendDataPacket(uuid.toString(), packet);
        // On a nonzero result the stored entries are removed, so they do not stay in the maps.
        // With a null callback nothing was stored, so nothing is removed.
        if (result != 0 && callback != null) {
            synchronized (this) {
                pendingDataCallbacks.remove(uuid);
                pendingCommands.remove(uuid);
            }
        }
        return result;
    }

    public final int sendRequest(ProtocolCommand command, JniRequest request, ApiCallback callback) {
        return send(command, request, callback);
    }

    /**
     * Drops the callbacks still waiting for the given request or response command id; their
     * answers are then ignored.
     */
    public static void cancelRequest(int cmdId) {
        synchronized (instance) {
            Iterator<Map.Entry<UUID, ProtocolCommand>> it = instance.pendingCommands.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, ProtocolCommand> entry = it.next();
                // Either id matches. For example, cancelRequest(responseId) drops the same entries
                // as cancelRequest(requestId), and every matching pending request is removed, not
                // only the first.
                if (entry.getValue().requestId == cmdId || entry.getValue().responseId == cmdId) {
                    instance.pendingDataCallbacks.remove(entry.getKey());
                    it.remove();
                }
            }
        }
    }
}
