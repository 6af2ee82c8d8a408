/*
 * Reads server-sent switches from the ActivityModule owned by the core. Each call to getTips
 * refreshes tipsConfig from core.getActivityModule().activity, and every isEnabled call goes
 * through getTips, so answers follow the module's current activity rather than an earlier copy.
 * isFeatureEnabled, isFunctionEnabled and hasFlag are plain aliases of the single-id check.
 */
package com.syvitia.im.core.module.config;

import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.activity.ActivityModule;

/**
 * The client configuration the server sends with the update check: the activity with its tips,
 * and the list of switch ids that AppUpdateManager stores with it (ActivityInfo2.extraIds). Both
 * are read from the ActivityModule that holds them.
 */
public class ConfigModule extends BaseModule {

    /**
     * The activity and its tips as last read by getTips, null when the server sent none.
     */
    public ActivityModule.ActivityInfo2 tipsConfig;

    public final ActivityModule.ActivityInfo2 getTips() {
        tipsConfig = core.getActivityModule().activity;
        return tipsConfig;
    }

    /**
     * True when the server's switch list holds this id.
     */
    public final boolean isEnabled(long switchId) {
        ActivityModule.ActivityInfo2 config = getTips();
        if (config == null || config.extraIds == null) {
            return false;
        }
        // A linear scan that stops at the first match; duplicate ids in the list change nothing.
        // For example, extraIds {3, 7} gives true for 7 and false for 9.
        for (long id : config.extraIds) {
            if (id == switchId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the server's switch list holds each of these ids.
     */
    public final boolean isEnabled(long[] switchIds) {
        // Every id must be present, and an empty array gives true. Each id rereads the activity,
        // so with {3, 7} stored, {3, 7} gives true and {3, 9} stops at 9 with false.
        for (long id : switchIds) {
            if (!isEnabled(id)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isFeatureEnabled(long switchId) {
        return isEnabled(switchId);
    }

    public final boolean isFunctionEnabled(long switchId) {
        return isEnabled(switchId);
    }

    public final boolean hasFlag(long switchId) {
        return isEnabled(switchId);
    }
}
