/*
 * Wraps one private SharedPreferences file, "MingleConfig", as a lazily created singleton on the
 * application context. Reads go straight to the preferences and fall back to the caller's default.
 * Writes are buffered in a single shared Editor and only reach storage when commitEdits or
 * applyEdits runs. On top of this it picks the app language from a stored "language" value or the
 * system locale and applies it to the app resources. It also keeps a few per-user flags whose keys
 * are prefixed with the current account's user name.
 */
package com.syvitia.im.core.module.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;

import java.util.Locale;

@SuppressLint("CommitPrefEdits")
public final class ConfigManager {
    private final String TAG = "ConfigMng";
    public final Context mContext;
    private static ConfigManager instance;
    private SharedPreferences prefs;
    /**
     * The one shared editor: every put and remove from any caller piles up here. Reads through
     * prefs do not see these changes until commitEdits or applyEdits.
     */
    private SharedPreferences.Editor editor;
    private static String prefsName = "MingleConfig";

    private ConfigManager(Context context) {
        mContext = AppUtils.getAppContext(context);
        prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs ImCoreProvider to already have a context, since the preferences are
     * opened in the constructor.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager(ImCoreProvider.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Writes synchronously and on the calling thread. It flushes every pending change from all
     * callers, because they share one editor, which stays cached for later writes.
     */
    public final void commitEdits() {
        SharedPreferences.Editor editor = null;
        if (prefs != null) {
            editor = getEditor();
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Same flush as commitEdits, but apply hands the disk write off and returns at once.
     */
    public final void applyEdits() {
        if (prefs != null) {
            this.editor = getEditor();
        }
        if (this.editor != null) {
            this.editor.apply();
        }
    }

    /**
     * Appends the current user name to the key: with user name "u1", "draft" becomes "draftu1". A
     * null key gives the prefix "null", and the account info must be available.
     */
    public static String getUserScopedKey(String str) {
        return String.valueOf(str) + ImCoreProvider.getInstance().getAccountInfo().getUserName();
    }

    /**
     * 删一个键值对
     */
    public final void removeKey(String key) {
        // Only queues the removal; the key stays readable until the edits are committed or
        // applied.
        if (prefs != null) {
            getEditor().remove(key);
        }
    }

    /**
     * 取出该项
     */
    public final String getString(String param, String defValue) {
        String value = defValue;
        if (prefs != null) {
            value = prefs.getString(param, defValue);
        }
        return value;
    }

    /**
     * 写入字符串
     */
    public final void putString2(String param, String strValue) {
        if (prefs != null) {
            getEditor().putString(param, strValue);
        }
    }

    /**
     * 根据键值返回 Boolean
     */
    public final boolean getBoolean(String param, boolean defValue) {
        boolean value = defValue;
        if (prefs != null) {
            value = prefs.getBoolean(param, defValue);
        }
        return value;
    }

    /**
     * 写入该字段
     */
    public final ConfigManager putBoolean2(String param, boolean flag) {
        if (prefs != null) {
            getEditor().putBoolean(param, flag);
        }
        return this;
    }

    /**
     * 以int值形式读取该字段
     */
    public final int getInt(String param, int defaultInt) {
        int value = defaultInt;
        if (prefs != null) {
            value = prefs.getInt(param, defaultInt);
        }
        return value;
    }

    public final void putInt2(String param, int value) {
        if (prefs != null) {
            getEditor().putInt(param, value);
        }
    }

    /**
     * 以Long形式读取该字段
     */
    public final long getLongValue(String param, long defLong) {
        long value = defLong;
        if (prefs != null) {
            value = prefs.getLong(param, defLong);
        }
        return value;
    }

    /**
     * 写入Long型
     */
    public final void setLongValue(String param, long longValue) {
        if (prefs != null) {
            getEditor().putLong(param, longValue);
        }
    }

    /**
     * 读取Float型，默认值固定为 -1000.0F
     */
    public final float getFloatValue(String param, float defFloat) {
        float value = -1000.0F;
        if (prefs != null) {
            value = prefs.getFloat(param, -1000.0F);
        }
        return value;
    }

    /**
     * 写入Float值
     */
    public final void setFloatValue(String param, float floatValue) {
        if (prefs != null) {
            getEditor().putFloat(param, floatValue);
        }
    }

    /**
     * Creates the editor on first use and reuses it afterwards. Null is returned only when prefs
     * is null, and every writer checks prefs before calling this.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences.Editor editor = null;
        if (prefs != null) {
            if (this.editor == null) {
                this.editor = prefs.edit();
            }
            editor = this.editor;
        }
        return editor;
    }

    /**
     * 初始化语言
     */
    public final void initLocale(Context context) {
        // No stored value: Russian if isRussianRegion matches the system locale, otherwise
        // English. A stored "ru" in any case gives Russian; any other stored value gives English.
        String language = getString("language", "");
        if (TextUtils.isEmpty(language)) {
            if (isRussianRegion(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()))
                setRussian();
            else
                setEnglish();
        } else if ("ru".equalsIgnoreCase(language)) {
            setRussian();
        } else {
            setEnglish();
        }
    }

    private final static boolean isRussianRegion(String language, String country) {
        // Country codes are matched exactly in upper case, and the language without regard to
        // case. For example, en/KZ and RU/US match, while en/US does not.
        return ("AM".equals(country) ||
                "GE".equals(country) ||
                "UA".equals(country) ||
                "TJ".equals(country) ||
                "KZ".equals(country) ||
                "BY".equals(country) ||
                "AZ".equals(country) ||
                "TM".equals(country) ||
                "KG".equals(country) ||
                "ru".equalsIgnoreCase(language));
    }

    /**
     * Uses the same rules as initLocale but returns a code. The result is only ever "en" or "ru",
     * so a stored "de" yields "en".
     */
    public final String getLanguageCode() {
        String language = getString("language", "");
        String languageCode = "en";
        if (TextUtils.isEmpty(language)) {
            if (isRussianRegion(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())) {
                languageCode = "ru";
            }
        } else if ("ru".equalsIgnoreCase(language)) {
            languageCode = "ru";
        }
        return languageCode;
    }

    /**
     * Changes the shared Resources configuration in place, so resources looked up afterwards
     * through this context use the new locale.
     */
    public final void setLocale(Locale locale) {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 注册默认语言
     */
    public final void applyStoredLocale() {
        // Failures are logged under TAG and swallowed, so a bad locale never stops the caller.
        try {
            String strage = getLanguageCode();
            if ("en".equals(strage)) {
                setEnglish();
            } else if ("zh_TW".equals(strage)) {
                setLocale(new Locale("zh", "TW"));
            } else if ("ru".equals(strage)) {
                setRussian();
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e.getMessage());
        }
    }

    private void setEnglish() {
        setLocale(new Locale("en"));
    }

    private void setRussian() {
        setLocale(new Locale("ru"));
    }

    /**
     * 读取当前用户的流量图片提示标记
     */
    public final int getFlowImageId() {
        // The key is built from the user name plus a fixed suffix, so each account has its own
        // value. 0 means it was never set.
        return getInt(ImCoreProvider.getInstance().getAccountInfo().getUserName() + "key_flow\uff3fimage_id", 0);
    }

    /**
     * 是否给与流量提示：未设置标记、已联网且不是WiFi
     */
    public final boolean shouldPromptFlow() {
        // Prompts only when all three hold: no stored id for this user, a network connection, and
        // that connection is not Wi-Fi.
        if (getFlowImageId() == 0) {
            if (NetworkUtils.isNetworkConnected(mContext)) {
                if (!NetworkUtils.isWifiConnected(mContext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断该MomentInvite是否再显示
     */
    public final boolean isMomentInviteShown() {
        // False until something stores true under this user-prefixed key.
        return getBoolean(ImCoreProvider.getInstance().getAccountInfo().getUserName() + "key_moment_invite_isshowed", false);
    }

    /**
     * 标记当前用户已创建过群组，并立即提交
     */
    public final void markGroupCreated() {
        putBoolean2(ImCoreProvider.getInstance().getAccountInfo().getUserName() + "key_is_create_group", true);
        // Commits synchronously, which also writes any other edits still pending in the shared
        // editor.
        commitEdits();
    }
}
