/*
 * Bridges Java request objects to the native messaging library. init loads the library with a log
 * directory, a temp directory and a server XML copied from assets, so it must run before any
 * request is sent. sendRequest fills a DataPacket from a ProtocolCommand and serializes the
 * request to JSON through ByteBuffAdapter, so byte buffers travel as indices. It then hands the
 * packet to JavaCallC.SendDataPacket. Callbacks sit in two plain HashMaps keyed by random UUIDs,
 * whose string form tags each native call.
 */
package com.syvitia.im.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.api.adapter.ByteBuffAdapter;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.report.ServerErrorEvent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

public final class ApiManager {

    private static volatile ApiManager instance = new ApiManager();
    /**
     * Keys come from registerCallback, and the UUID string it returns is the handle callers pass
     * on.
     */
    public HashMap<UUID, ResultCallback> callbacks = new HashMap<>();
    /**
     * Filled by sendRequest before the native send, and the entry for that UUID is removed again
     * when the send returns nonzero.
     */
    public HashMap<UUID, DetailedResultCallback> detailedCallbacks = new HashMap<>();

    public static ApiManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        String netLog = StorageUtil.getNetLogDir();
        FileUtils.createDirs(netLog);
        File xmlFile = prepareXmlFile(context);
        JavaCallC.loadLibrary(netLog, StorageUtil.getSecretChatTempDir(), xmlFile.getAbsolutePath());
        // Debug builds log at level 1, other builds at level 3.
        JavaCallC.IM_SetLogLevel(AppBuildConfig.isDebug ? 1 : 3);
    }

    /**
     * Returns the copy of the asset XML for this app version: the version code is appended to
     * xmlser.xml, e.g. xmlser.xml120 for version 120, so an app update writes a fresh copy.
     */
    private static File prepareXmlFile(Context context) {
        File relXmlDir = new File(context.getFilesDir(), "resxml");
        File relXmlFile = new File(relXmlDir, "xmlser.xml" + AppUtils.getVersionCode(context));
        InputStream assestIStream = null;
        BufferedOutputStream fos = null;
        try {
            // delete old resource
            if (!relXmlDir.exists()) {
                relXmlDir.mkdirs();
            } else {
                File[] files = relXmlDir.listFiles();
                // Cleanup runs when the directory holds more than one entry, and every entry
                // except the current version's file is then removed.
                if (files != null && files.length > 1) {
                    for (File nextFile : files) {
                        if (!nextFile.equals(relXmlFile)) {
                            nextFile.delete();
                        }
                    }
                }
            }
            // update
            if (!relXmlFile.exists()) {
                assestIStream = context.getResources().getAssets().open("serverXml/micromsg.xml");
                fos = new BufferedOutputStream(new FileOutputStream(relXmlFile));
                byte[] buff = new byte[4096];
                int len;
                while ((len = assestIStream.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
            }
        } catch (Throwable e) {
            AppLogger.logError("ApiManager", e.getMessage());
            // A partial copy is closed and deleted so the next launch copies again instead of
            // finding a truncated file; the File object is still returned.
            if (fos != null) {
                FileUtils.close(fos);
                relXmlFile.delete();
            }
        } finally {
            FileUtils.close(assestIStream);
            FileUtils.close(fos);
        }
        return relXmlFile;
    }

    /**
     * Returns null and stores nothing for a null callback.
     */
    public final String registerCallback(ResultCallback resultCallback) {
        String key = null;
        if (resultCallback != null) {
            UUID uuid = UUID.randomUUID();
            callbacks.put(uuid, resultCallback);
            key = uuid.toString();
        }
        return key;
    }

    /**
     * Reads the first type argument of the object's first generic interface, e.g. an anonymous
     * DetailedResultCallback<LoginResponse> yields LoginResponse; a raw interface or any
     * exception, such as a class with no interfaces, gives null.
     */
    public static Type getCallbackType(Object object) {
        try {
            Type type = object.getClass().getGenericInterfaces()[0];
            if (type instanceof ParameterizedType) {
                Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
                if (arguments != null && arguments.length > 0) {
                    return arguments[0];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public final int sendRequest(ProtocolCommand command, JniRequest request, DetailedResultCallback callback) {
        UUID uuid = UUID.randomUUID();
        detailedCallbacks.put(uuid, callback);
        DataPacket packet = new DataPacket();
        packet.iMMFuncID = command.typeId;
        packet.iRequestCmdID = command.requestId;
        packet.strRequestStructName = command.strRequestStructName;
        packet.iResponseCmdID = command.responseId;
        packet.strResponseStructName = command.strResponseStructName;
        // JSON is written only when the header fill succeeds, but the packet is sent either way.
        if (BaseRequestHelper.fillRequestHeader(packet, request)) {
            try {
                // A new Gson per call binds the adapter to this packet, so each ByteBuff field
                // becomes an index into this packet's buffer list.
                Gson gson = new GsonBuilder().registerTypeAdapter(ByteBuff.class, new ByteBuffAdapter(packet)).create();
                packet.strJson = gson.toJson(request);

                if (AppBuildConfig.isDebug) {
                    AppLogger.logError("video", "callApi: " + packet.strJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A return of zero means the packet was accepted, and the callback then stays registered
        // under its UUID.
        int nRet = JavaCallC.SendDataPacket(uuid.toString(), packet);
        if (nRet != 0) {
            detailedCallbacks.remove(uuid);
        }
        return nRet;
    }

    /**
     * Sends a server error statistics event whose location is the code as text, e.g. 1234 becomes
     * "1234".
     */
    public static void reportEvent(int code) {
        ServerErrorEvent event = new ServerErrorEvent();
        event.location = String.valueOf(code);
        StatisticsAgent.getInstance().onEvent(event);
    }

}
