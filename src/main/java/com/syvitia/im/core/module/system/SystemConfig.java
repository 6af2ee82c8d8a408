/*
 * Wraps the ConfigManager singleton in a lazily made singleton of its own. getInstance builds it
 * on the first call and keeps the same ConfigManager and Context afterwards. Getters and putters
 * forward one to one, with aliases such as putBoolean/setBoolean, putLong/setLong and commit/save
 * doing the same work. The puts queue changes on the shared editor, and commit or apply then
 * writes what is queued.
 */
package com.syvitia.im.core.module.system;

import android.content.Context;
import android.os.Build;

/**
 * The app's settings under the names most callers use. Every value lives in ConfigManager's one
 * preferences file and its one shared editor, so a key written here reads back through
 * ConfigManager and the other way round.
 */
public final class SystemConfig {
    private static SystemConfig instance;
    private final ConfigManager config;
    /**
     * Taken from ConfigManager once in the constructor, so it is the same Context that
     * ConfigManager holds.
     */
    public final Context mContext;

    private SystemConfig(ConfigManager config) {
        this.config = config;
        this.mContext = config.mContext;
    }

    public static SystemConfig getInstance() {
        // Built on first use from ConfigManager.getInstance(), so ConfigManager has to be able to
        // give an instance before any caller gets here.
        if (instance == null) {
            instance = new SystemConfig(ConfigManager.getInstance());
        }
        return instance;
    }

    /**
     * The prefix followed by the current user name, e.g. "nearby_guide_" for "u1" gives
     * "nearby_guide_u1".
     */
    public static String userKey(String prefix) {
        return ConfigManager.getUserScopedKey(prefix);
    }

    public final String getString(String key, String defValue) {
        return config.getString(key, defValue);
    }

    public final void putString(String key, String value) {
        config.putString2(key, value);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return config.getBoolean(key, defValue);
    }

    /**
     * Returns this so calls can be chained, for example putBoolean(a, true).putBoolean(b, false).
     * setBoolean below does the same write without returning anything.
     */
    public final SystemConfig putBoolean(String key, boolean value) {
        config.putBoolean2(key, value);
        return this;
    }

    public final void setBoolean(String key, boolean value) {
        config.putBoolean2(key, value);
    }

    public final int getInt(String key, int defValue) {
        return config.getInt(key, defValue);
    }

    public final void putInt(String key, int value) {
        config.putInt2(key, value);
    }

    public final long getLong(String key, long defValue) {
        return config.getLongValue(key, defValue);
    }

    public final void putLong(String key, long value) {
        config.setLongValue(key, value);
    }

    public final void setLong(String key, long value) {
        // Same write as putLong, through setLongValue.
        config.setLongValue(key, value);
    }

    public final void remove(String key) {
        config.removeKey(key);
    }

    /**
     * Writes every queued change now.
     */
    public final void commit() {
        config.commitEdits();
    }

    public final void save() {
        // Same synchronous write as commit.
        config.commitEdits();
    }

    /**
     * Writes every queued change in the background.
     */
    public final void apply() {
        config.applyEdits();
    }

    /**
     * "en" or "ru".
     */
    public final String getLanguage() {
        return config.getLanguageCode();
    }

    public final String getOsVersion() {
        // Read from the device build, not from the preferences file like the other getters.
        return Build.VERSION.RELEASE;
    }

    /**
     * The current user's picture setting: 1 is "save data", anything else full quality.
     */
    public final int getImageQuality() {
        return config.getFlowImageId();
    }

    /**
     * True while no picture setting is stored and the device is online but not on WiFi.
     */
    public final boolean isDataSaving() {
        return config.shouldPromptFlow();
    }

    public final boolean isTrafficTipEnabled() {
        // Same check as isDataSaving, through shouldPromptFlow.
        return config.shouldPromptFlow();
    }

    public final void markGroupCreated() {
        config.markGroupCreated();
    }

    /**
     * Puts the stored language (or the device's) on the resources before a screen is built.
     */
    public final void attach(Context context) {
        config.initLocale(context);
    }

    /**
     * Puts the stored language on the resources again, e.g. when a push wakes the process.
     */
    public final void refresh() {
        config.applyStoredLocale();
    }

    public final void clearCache() {
        config.applyStoredLocale();
    }
}
