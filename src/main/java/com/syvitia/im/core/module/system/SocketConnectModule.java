/*
 * Starts the native socket connection to the chat server through JavaCallC and holds the
 * ChatFileListener instances that NotifyConnectStateTask notifies of connect results.
 * connectServer builds the candidate server list, with a saved address from ConfigManager first
 * when present and the default from AppUrls after it. The native layer then connects by itself.
 * isConnected checks that the device has a network before asking the native layer.
 */
package com.syvitia.im.core.module.system;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import java.util.Arrays;

public class SocketConnectModule extends CachedModule<ChatFileListener> {
    public static boolean isDoConnecting() {
        return JavaCallC.IsDoConnecting();
    }

    public static void startConnectTimer() {
        JavaCallC.SetTimer(1, 10);
    }

    public static void stopConnectTimer() {
        JavaCallC.RemoveTimer(1);
    }

    public final boolean isConnected() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return false;
        }
        return JavaCallC.IsConnect();
    }

    /**
     * Returns early while a native attempt is running or a link is up, so repeated calls don't
     * replace the server list mid-connect; synchronized keeps two callers from both passing this
     * check.
     */
    public final synchronized void connectServer() {
        if (isDoConnecting() || isConnected()) {
            return;
        }

        int ports[];
        String currServerAddr = ConfigManager.getInstance().getString("server_addr_curr", "");
        String defaultServerAddr = AppUrls.serverAddress;
        String ips[];
        // Both addresses use the form "host:port"; e.g. a saved "savedHost:9000" yields ips
        // [savedHost, defaultHost] and ports [9000, defaultPort]. A non-numeric port makes
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(currServerAddr) && currServerAddr.contains(":")) {
            ips = new String[2];
            ports = new int[2];
            String[] temp = currServerAddr.split(":");
            ips[0] = temp[0];
            ports[0] = Integer.valueOf(temp[1]);
            String[] temp2 = defaultServerAddr.split(":");
            ips[1] = temp2[0];
            ports[1] = Integer.valueOf(temp2[1]);
        } else {
            ips = new String[1];
            ports = new int[1];
            String[] temp2 = defaultServerAddr.split(":");
            ips[0] = temp2[0];
            ports[0] = Integer.valueOf(temp2[1]);
        }

        JavaCallC.SetSrvInfo(ips, ports);
        JavaCallC.AutoConnectSrv();
        AppLogger.logDebug("SocketConnectModule", "JavaCallC.AutoConnectSrv(), strServerIP = " + Arrays.toString(ips) + " , strServerPort = " + Arrays.toString(ports));
    }
}
