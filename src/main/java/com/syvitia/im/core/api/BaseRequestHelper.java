/*
 * Builds the common header that native requests carry from the account, app version, device id and
 * configuration. applyBaseRequest installs a BaseRequest in the native library, and
 * createBaseRequest returns one. fillRequestHeader turns a BaseRequest into a JniBaseRequest whose
 * byte fields are replaced by buffer-list indices in the DataPacket that ApiManager.sendRequest
 * later serializes. fillRequestHeader must run before the request becomes JSON, because the
 * adapter resolves byte buffers against the same packet.
 */
package com.syvitia.im.core.api;

import android.content.Context;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.BaseRequest;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.base.JniBaseRequest;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;

public final class BaseRequestHelper {

    /**
     * Switches to the application context, builds the header and installs it with SetBaseRequest;
     * a null session key leaves that field as BaseRequest starts it.
     */
    public static void applyBaseRequest(Context context, int iUin, byte[] sSessionKey, boolean flag) {
        context = AppUtils.getApplicationContext(context);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.iScene = 0;
        baseRequest.iUin = iUin;
        baseRequest.sDeviceType = AppUrls.platformVersion.getBytes();
        int vCode = AppUtils.getVersionCode(context);
        baseRequest.iClientVersion = vCode;
        baseRequest.cDeviceID = NetworkUtils.getDeviceId(context);
        ConfigManager config = ConfigManager.getInstance();
        String channelId = AppUrls.getChannelId(config.mContext);
        String languageCode = config.getLanguageCode();
        String channel = config.getString("af_channel", "");
        // Produces e.g. down=<channel>;lang=<language>;adx_channel=<af_channel>; where the last
        // value is empty when the af_channel setting is missing.
        baseRequest.strDownFrom = (new StringBuilder()).append("down=")
                .append(channelId)
                .append(";lang=")
                .append(languageCode)
                .append(";adx_channel=")
                .append(channel)
                .append(";")
                .toString();
        // Used only for the debug log line below.
        String deviceType = new String(baseRequest.sDeviceType);
        AppLogger.logDebug("setBaseReqForSocket",
                (new StringBuilder("setBaseReqForSocket:sDeviceType:")).append(deviceType).toString());
        if (sSessionKey != null) {
            baseRequest.sSessionKey = sSessionKey;
        }
        JavaCallC.SetBaseRequest(baseRequest);
    }

    /**
     * Builds the same header as applyBaseRequest but returns it instead of installing it; the
     * session key string is turned into bytes, and the context is used as passed.
     */
    public static BaseRequest createBaseRequest(Context context, int userId, String sessionKey) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.iScene = 0;
        baseRequest.iUin = userId;
        baseRequest.sDeviceType = AppUrls.platformVersion.getBytes();
        baseRequest.iClientVersion = AppUtils.getVersionCode(context);
        baseRequest.cDeviceID = NetworkUtils.getDeviceId(context);

        ConfigManager config = ConfigManager.getInstance();
        String channelId = AppUrls.getChannelId(config.mContext);
        String languageCode = config.getLanguageCode();
        String channel = config.getString("af_channel", "");
        baseRequest.strDownFrom = (new StringBuilder())
                .append("down=").append(channelId)
                .append(";lang=").append(languageCode)
                .append(";adx_channel=").append(channel)
                .append(";")
                .toString();
        if (sessionKey != null) {
            baseRequest.sSessionKey = sessionKey.getBytes();
        }
        return baseRequest;
    }

    /**
     * Returns true once the header and its three buffers are in place, or false on any exception,
     * in which case ApiManager skips writing the JSON.
     */
    public static boolean fillRequestHeader(DataPacket packet, JniRequest request) {
        boolean retFlag = false;

        // Without an account the header goes out with Uin 0 and no session key.
        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        int iUin = 0;
        String sessionKey = null;
        if (accountInfo != null) {
            iUin = accountInfo.getAccountHelpInfo().getUserId();
            sessionKey = accountInfo.getAccountHelpInfo().getSessionKey();
        }
        // Read before any buffer is appended, so the three byte fields get indices size, size+1
        // and size+2, e.g. 2, 3 and 4 when the packet already holds two buffers.
        int size = packet.bufferList.size();

        BaseRequest baseRequest = createBaseRequest(ImCoreProvider.getInstance().getContext(), iUin, sessionKey);
        JniBaseRequest jniBaseRequest = new JniBaseRequest();
        // Attached before the try block, so the request carries this header object even if filling
        // stops part way.
        request.baseRequest = jniBaseRequest;

        try {
            // byte fields are sent as indices into the packet's buffer list, appended below in the same order
            jniBaseRequest.SessionKey = 0 + size;
            jniBaseRequest.Uin = baseRequest.iUin;
            jniBaseRequest.DeviceID = size + 1;
            jniBaseRequest.ClientVersion = baseRequest.iClientVersion;
            jniBaseRequest.DeviceType = size + 2;
            jniBaseRequest.Scene = baseRequest.iScene;
            jniBaseRequest.Seq = 0L;
            jniBaseRequest.Reserve = new StringBuff();
            ConfigManager configManager = ConfigManager.getInstance();
            // The same down/lang/adx_channel string as strDownFrom, rebuilt from the
            // configuration.
            jniBaseRequest.Reserve.Buff = "down=" + AppUrls.getChannelId(configManager.mContext) + ";lang=" + configManager.getLanguageCode() + ";adx_channel=" + configManager.getString("af_channel", "") + ";";
            jniBaseRequest.MonitorFlag.MonitorFlag0 = 0L;
            jniBaseRequest.MonitorFlag.MonitorFlag1 = 1L;
            jniBaseRequest.MonitorFlag.MonitorFlag2 = 2L;
            jniBaseRequest.MonitorFlag.MonitorFlag3 = 3L;
            // The append order must match the indices set above: session key, then device id, then
            // device type.
            packet.addBufferToList(baseRequest.sSessionKey);
            packet.addBufferToList(baseRequest.cDeviceID.getBytes());
            packet.addBufferToList(baseRequest.sDeviceType);
            retFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retFlag;
    }

}
