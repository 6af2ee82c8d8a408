/*
 * Holds one account's activity (invitation and tip) data in memory and saves it as JSON in a
 * private preferences file, discarding a stored copy that belongs to another user. loadActivity
 * must run first with a Context, because it creates the preferences object that getEditor,
 * saveActivity and the stored-user checks depend on; until then those calls do nothing or return
 * defaults. The tip and invite queries read the in-memory activity, and buildRequestParams
 * produces a signed parameter map tied to the current account.
 */
package com.syvitia.im.core.module.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.Activity1;
import com.syvitia.im.core.api.model.Activity1Tip;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.HashUtils;

import java.security.SecureRandom;
import java.util.HashMap;

public class ActivityManager2 extends CachedModule {
    private static String prefsFileName = "ActiveConfig";
    public static String activeDataKey = "Active";
    private static String invitorKey = "showinvitor";
    public static String newScoreKey = "newscore";

    private SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private HashMap<String, String> lastParams;

    /**
     * Flat copy of an Activity1 tagged with the owning user name; Gson writes it to preferences
     * and rebuilds it on load. flags is not filled from the activity.
     */
    public class ActivityInfo2 {
        public String userName;
        public long BeginTime;
        public long EndTime;
        public long RegTime;
        public long InvitorValid;
        public String Invitor;
        public String FirstInvitor;
        public long TipCount;
        public Activity1Tip[] TipList;
        public long IsInvited;
        public long[] flags;

        public ActivityInfo2(String userName, Activity1 activity) {
            this.userName = userName;
            this.BeginTime = activity.BeginTime;
            this.EndTime = activity.EndTime;
            this.RegTime = activity.RegTime;
            this.InvitorValid = activity.InvitorValid;
            this.Invitor = activity.Invitor;
            this.FirstInvitor = activity.FirstInvitor;
            this.TipCount = activity.TipCount;
            this.TipList = activity.TipList;
            this.IsInvited = activity.IsInvited;
        }
    }

    public ActivityInfo2 activity;
    public byte[] lock = new byte[0];

    /**
     * 保存当前账号用户名
     */
    public final void saveUserName() {
        // getEditor also fills the editor field, which is why the field can be used directly on
        // the next line.
        if (getEditor() != null) {
            editor.putString(invitorKey, ImCoreProvider.getInstance().getAccountInfo().getUserName());
            editor.commit();
        }
    }

    /**
     * 当前账号是否与已记录的用户名一致
     */
    public final boolean isStoredUser() {
        boolean isNewAccount = false;
        if (prefs != null) {
            String saveUserName = prefs.getString(newScoreKey, null);
            String currentUserName = ImCoreProvider.getInstance().getAccountInfo().getUserName();
            if (currentUserName != null && saveUserName != null) {
                if (currentUserName.equals(saveUserName)) {
                    isNewAccount = true;
                }
            }
        }
        return isNewAccount;
    }

    public final boolean isInvitorCurrent() {
        boolean isSame = false;
        // Without preferences there is nothing stored to compare, so the check passes.
        if (prefs == null || getEditor() == null) {
            return true;
        }
        String saveInvitor = prefs.getString(invitorKey, null);
        String currentUserName = ImCoreProvider.getInstance().getAccountInfo().getUserName();
        // A missing or empty stored name counts as not current; a missing current user name counts
        // as a match.
        if (TextUtils.isEmpty(saveInvitor)) {
            isSame = false;
        } else if (currentUserName == null) {
            isSame = true;
        } else if (saveInvitor.equals(currentUserName)) {
            isSame = true;
        } else {
            // 记录的用户名不是当前账号，清除记录
            getEditor().remove(invitorKey);
            getEditor().commit();
        }
        return isSame;
    }

    /**
     * 读取活动信息
     */
    public final void loadActivity(Context context) {
        // Preferences are created on the first load and reused afterwards, so later contexts are
        // not used for them.
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        }
        String userName = ImCoreProvider.getInstance().getAccountInfo().getUserName();
        // Holding the lock keeps two concurrent loads from both parsing and clearing the stored
        // data.
        synchronized (lock) {
            // 内存中没有时从本地配置读取
            if (activity == null) {
                String strActiveData = prefs.getString(activeDataKey, "");
                if (!TextUtils.isEmpty(strActiveData)) {
                    activity = new Gson().fromJson(strActiveData, ActivityInfo2.class);
                    // 判断是否为同一个人的活动信息
                    if (userName != null && activity.userName.equals(userName)) {

                    } else {
                        // A record saved for another user, or any record while no user name is
                        // known, is dropped from memory and from the preferences file so it is not
                        // read back later.
                        activity = null;
                        if (getEditor() != null) {
                            getEditor().remove(activeDataKey);
                            getEditor().commit();
                        }
                    }
                }
            }
        }

    }


    /**
     * Returns one cached editor for the life of the manager, or null until loadActivity has
     * created the preferences.
     */
    public final SharedPreferences.Editor getEditor() {
        if (prefs != null) {
            if (editor == null) {
                editor = prefs.edit();
            }
            return editor;
        } else {
            return null;
        }
    }


    /**
     * 判断当前语言的提示是否开启且在活动期内
     */
    public final boolean isTipActive() {
        boolean isActive = false;
        long now;
        if (activity != null) {
            String languageCode = ConfigManager.getInstance().getLanguageCode();
            // English uses the first tip entry and Russian the second; other languages never show
            // a tip. Times are compared in epoch seconds with the end excluded: with BeginTime 900
            // and EndTime 1000, now 999 is active but 1000 is not.
            if ("en".equals(languageCode)) {
                if (activity.TipCount > 0 && activity.TipList[0].Open != 0) {
                    now = System.currentTimeMillis() / 1000;
                    if (now >= activity.BeginTime && now < activity.EndTime) {
                        isActive = true;
                    }
                }
            } else if ("ru".equals(languageCode)) {
                if (activity.TipCount > 1 && activity.TipList[1].Open != 0) {
                    now = System.currentTimeMillis() / 1000;
                    if (now >= activity.BeginTime && now < activity.EndTime) {
                        isActive = true;
                    }
                }
            }
        }
        return isActive;
    }

    /**
     * 获取提示文本
     */
    public final String getTipText() {
        String str = "";
        if (activity != null) {
            String languageCode = ConfigManager.getInstance().getLanguageCode();
            // Uses the same language-to-index mapping as isTipActive but checks neither the open
            // flag nor the time window; other languages give an empty string.
            if ("en".equals(languageCode)) {
                if (activity.TipCount > 0) {
                    str = activity.TipList[0].Tip3;
                }
            } else if ("ru".equals(languageCode)) {
                if (activity.TipCount > 1) {
                    str = activity.TipList[1].Tip3;
                }
            }
        }
        return str;
    }

    /**
     * 获取邀请人
     */
    public final String getFirstInvitor() {
        return activity != null ? activity.FirstInvitor : "";
    }

    /**
     * 无活动信息、未被邀请或邀请人有效时返回 true
     */
    public final boolean isInviteAllowed() {
        return activity == null || activity.IsInvited == 0 || activity.InvitorValid != 0;
    }

    /**
     * 创建请求参数
     */
    public final HashMap<String, String> buildRequestParams() {
        String userName = String.valueOf(ImCoreProvider.getInstance().getAccountModule().getAccountUserId());
        // nextInt(10000000) yields 0 to 9999999, padded to eight digits, so 42 becomes "00000042".
        String r = String.format("%08d", new SecureRandom().nextInt(10000000));
        String key = "YOUR_SIGN_SALT";
        String sessionKey = ImCoreProvider.getInstance().getAccountInfo().getAccountHelpInfo().getSessionKey().trim();
        // The signature is the MD5 of the random value, user id, salt and trimmed session key
        // joined in that order; changing the order changes the hash.
        String str = r + userName + key + sessionKey;
        String hash = HashUtils.md5Bytes(str.getBytes());
        HashMap<String, String> params = new HashMap();
        params.put("i", userName);
        params.put("r", r);
        params.put("t", hash);
        params.put("l", ConfigManager.getInstance().getLanguageCode());
        // The latest map is kept in lastParams, replacing any earlier one.
        lastParams = params;
        return params;
    }

    public final void saveActivity() {
        // Overwrites the stored JSON under activeDataKey; loadActivity accepts it back only when
        // its userName matches the logged-in account.
        String json = new Gson().toJson(activity);
        if (getEditor() != null) {
            editor.putString(activeDataKey, json);
            editor.commit();
        }
    }
}
