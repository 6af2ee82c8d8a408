/*
 * Many names for a few NetworkUtils calls. Every network-type getter returns the same code, and
 * the four SD-card names share isSdCardMounted. The three space checks share hasFreeSpace, and the
 * three Honeycomb names share hasHoneycomb. The holder classes wrap that same type code in an
 * object.
 */
package com.syvitia.util;

import android.content.Context;

import com.syvitia.utils.NetworkUtils;

/**
 * Device, network and storage checks, on com.syvitia.utils.NetworkUtils. Network types: 0 none,
 * 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 other.
 */
public final class DeviceUtils {
    /**
     * Holder for one network type code, filled only by getNetState; NetworkInfo below has the same
     * single field and is filled by getNetworkInfo.
     */
    public static class NetState {
        public int nType;
    }

    /**
     * Being nested, this name shadows android.net.NetworkInfo inside this file, so the platform
     * type would need its full name here.
     */
    public static class NetworkInfo {
        public int nType;
    }

    /**
     * Each call builds a new holder with the type read at that moment; it does not follow later
     * network changes.
     */
    public static NetState getNetState(Context context) {
        NetState state = new NetState();
        state.nType = NetworkUtils.getNetworkType(context);
        return state;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo info = new NetworkInfo();
        info.nType = NetworkUtils.getNetworkType(context);
        return info;
    }

    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static int getNetworkState(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static int getNetType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * Turns a type code from getNetworkType into the name NetworkUtils.getNetworkTypeName gives
     * it; getNetTypeName is the same call.
     */
    public static String getNetworkTypeName(int type) {
        return NetworkUtils.getNetworkTypeName(type);
    }

    public static String getNetTypeName(int type) {
        return NetworkUtils.getNetworkTypeName(type);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getDeviceId(Context context) {
        return NetworkUtils.getDeviceId(context);
    }

    public static boolean isScreenLocked(Context context) {
        return NetworkUtils.isScreenLocked(context);
    }

    public static boolean hasSdCard() {
        return NetworkUtils.isSdCardMounted();
    }

    public static boolean isSdCardAvailable() {
        return NetworkUtils.isSdCardMounted();
    }

    public static boolean isSdCardMounted() {
        return NetworkUtils.isSdCardMounted();
    }

    public static boolean isSdcardMounted() {
        return NetworkUtils.isSdCardMounted();
    }

    /** At least sizeKb kilobytes free where the app stores its files. */
    public static boolean hasFreeSpace(long sizeKb) {
        return NetworkUtils.hasFreeSpace(sizeKb);
    }

    /**
     * Same kilobyte test as hasFreeSpace; isAvailable below is a third name for it.
     */
    public static boolean hasEnoughStorage(long sizeKb) {
        return NetworkUtils.hasFreeSpace(sizeKb);
    }

    public static boolean isAvailable(long sizeKb) {
        return NetworkUtils.hasFreeSpace(sizeKb);
    }

    public static boolean hasHoneycomb() {
        return NetworkUtils.hasHoneycomb();
    }

    public static boolean isAboveHoneycomb() {
        return NetworkUtils.hasHoneycomb();
    }

    public static boolean isHoneycombOrLater() {
        return NetworkUtils.hasHoneycomb();
    }

    /**
     * Same result as ActivityUtil.supportsExecutor, both from NetworkUtils.supportsExecutor.
     */
    public static boolean canUseThreadPool() {
        return NetworkUtils.supportsExecutor();
    }

    /**
     * Returns NetworkUtils.isEncryptedDbEnabled unchanged.
     */
    public static boolean isSupportEncrypt() {
        return NetworkUtils.isEncryptedDbEnabled();
    }
}
