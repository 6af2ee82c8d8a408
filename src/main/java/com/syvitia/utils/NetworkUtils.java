/*
 * Answers device questions from platform services, asking them afresh on every call.
 * getNetworkType is the hub: it reads the active connection and turns it into one of the NET_
 * codes, which getNetworkInfo pairs with a name and which the availability and Wi-Fi checks
 * compare against. getDeviceId prefers the platform id and otherwise creates and stores its own.
 * The storage helpers choose external storage when it is mounted and internal storage otherwise,
 * and most of the remaining methods are the same API 11 test under other names. isWifi relies on
 * the context that AppUtils stored earlier.
 */
package com.syvitia.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

/**
 * Network state, device identity, storage and platform level checks.
 * Network types: 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 other.
 */
public final class NetworkUtils {
    /**
     * getNetworkTypeName maps each code to its label, and any unknown code to "other".
     */
    public static final int NET_NONE = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_WIFI = 4;
    public static final int NET_OTHER = 5;

    /** The network type of the moment, see getNetworkInfo. */
    public static class NetInfo {
        /**
         * nType holds a NET_ code, and name holds its label from getNetworkTypeName.
         */
        public int nType;
        public String name;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            // A null context, or no connectivity service, reads as no network.
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is active but not connected, for instance one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are graded by radio subtype.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NET_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NET_4G;
                    default:
                        // Every other mobile subtype, UNKNOWN included, counts as 3G.
                        return NET_3G;
                }
            default:
                // Any connection that is neither Wi-Fi nor mobile, such as Ethernet, is NET_OTHER.
                return NET_OTHER;
        }
    }

    public static int getNetType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case NET_NONE:
                return "none";
            case NET_2G:
                return "2G";
            case NET_3G:
                return "3G";
            case NET_4G:
                return "4G";
            case NET_WIFI:
                return "wifi";
            default:
                return "other";
        }
    }

    public static NetInfo getNetworkInfo(Context context) {
        // A new NetInfo is built on each call, so a caller may keep it.
        NetInfo info = new NetInfo();
        info.nType = getNetworkType(context);
        info.name = getNetworkTypeName(info.nType);
        return info;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any connected type counts, NET_OTHER included.
        return getNetworkType(context) != NET_NONE;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == NET_WIFI;
    }

    /** Wi-Fi check on the application context kept by AppUtils; false before it is known. */
    public static boolean isWifi() {
        // Until AppUtils.getAppContext has been called with a context, appContext is null,
        // activeNetwork returns null and this gives false.
        return isWifiConnected(AppUtils.appContext);
    }

    /** Statistics are sent only while a network is up. */
    public static boolean isReportEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * A stable id for this installation: the platform's ANDROID_ID, or a random id kept in the
     * app's preferences where the platform gives none; "" without a context.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = getAndroidId(context);
        // An empty id and one fixed value are both treated as missing, and the stored id is used
        // instead.
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        // The fallback id lives in the private preferences file device_info under the key
        // device_id, so it lasts until the app's data is cleared.
        SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its dashes is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A failure and a missing value both become "", never null.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI where the app may read it, else "". */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws a SecurityException, which is
            // caught below and gives "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address where the app may read it, else "". */
    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardMounted() {
        return isSdCardMounted();
    }

    public static boolean isSdCardAvailable() {
        return isSdCardMounted();
    }

    /** Root of the external storage, whether mounted or not. */
    public static String getExternalStorageRoot() {
        // This does not check that the storage is mounted; getStorageRoot checks that first.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root under which the app keeps its folders: the external storage when mounted, else the
     * app's files directory.
     */
    public static String getStorageRoot(Context context) {
        if (isSdCardMounted()) {
            return getExternalStorageRoot();
        }
        // With no external storage and no context, the result is null.
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    public static String getStoragePath(Context context) {
        return getStorageRoot(context);
    }

    /** Free bytes where the app stores its files. */
    static long getAvailableBytes() {
        // Measures the same volume that getStorageRoot picks: external storage when mounted, else
        // the data partition.
        File dir = isSdCardMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBytes();
        } catch (RuntimeException e) {
            // A failed StatFs reports 0 bytes free, so any positive request fails.
            return 0;
        }
    }

    /** True when at least sizeKb kilobytes are free. */
    public static boolean hasFreeSpace(long sizeKb) {
        // Kilobytes are turned into bytes, so 2048 needs 2,097,152 free bytes; a request of 0 is
        // always met.
        return getAvailableBytes() >= sizeKb * 1024L;
    }

    public static boolean hasEnoughSpace(long sizeKb) {
        return hasFreeSpace(sizeKb);
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen that is not interactive counts as off; without a power service the screen
        // counts as on.
        return pm != null && !pm.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True only while the keyguard is locked; without the keyguard service, the screen counts
        // as not locked.
        return km != null && km.isKeyguardLocked();
    }

    public static boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public static boolean hasHoneycomb() {
        // HONEYCOMB is API 11, and the aliases below all return this same test.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isApi11OrAbove() {
        return hasHoneycomb();
    }

    public static boolean isSdkAtLeastHoneycomb() {
        return hasHoneycomb();
    }

    /** AsyncTask.executeOnExecutor exists from API 11. */
    public static boolean canExecuteOnExecutor() {
        return hasHoneycomb();
    }

    public static boolean isExecutorSupported() {
        return hasHoneycomb();
    }

    public static boolean supportsExecutor() {
        return hasHoneycomb();
    }

    public static boolean supportsParallelExecution() {
        return hasHoneycomb();
    }

    public static boolean supportsHardwareAcceleration() {
        return hasHoneycomb();
    }

    /** Views may draw on a transparent background from API 11. */
    public static boolean shouldUseTransparentBackground() {
        return hasHoneycomb();
    }

    /** Camera.getCameraInfo exists from API 9. */
    public static boolean isCameraInfoSupported() {
        // GINGERBREAD is API 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** The encrypted database runs from API 11. */
    public static boolean isEncryptedDbEnabled() {
        return hasHoneycomb();
    }
}
