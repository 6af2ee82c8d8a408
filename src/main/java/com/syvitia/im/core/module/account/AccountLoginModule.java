/*
 * Drives the account session: a full login with account and password, re-authentication with a
 * stored session key, forced logout (kick out) and user logout, passing each step to the native
 * layer through JavaCallC and keeping flags in ConfigManager. login and reAuth first check the
 * sync module and, when it is not connected, only start a server connection; otherwise they set
 * loginInProgress and call into native code. The result callables in this package call back into
 * onAuthSuccess, markLoggedIn, setAuthFirst and kickOut. The stored "is_login" flag gates
 * loginWithSavedAccount and reAuth; markLoggedIn sets it and doLogout removes it, while
 * "key_auth_first" chooses between a session-key reauth and a full saved-account login.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.BaseRequestHelper;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.model.LoginEvent;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.account.retry.RetryScheduler;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.config.StatConfig;
import com.syvitia.libstatistics.storage.SharedPrefsHelper;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.NetworkUtils;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.concurrent.Callable;

public class AccountLoginModule extends CachedModule<ChatFileListener> {
    /**
     * This file only ever sets this to true, in doLogin and reAuth, right before the native call.
     * While it is true, ensureSessionReady returns true at once.
     */
    public boolean loginInProgress = false;
    /**
     * Created lazily and reused by getLoginInfo. saveLoginInfo reads it with no null check, so
     * getLoginInfo must have run first.
     */
    private LoginInfo loginInfo;
    /**
     * Server time from the last successful auth (onAuthSuccess) or reauth (ReAuthResultCallable
     * writes it directly). It stays 0 until one of them runs.
     */
    static long sysTime = 0L;

    /**
     * The network is checked first, so without a connection this returns false whatever the native
     * layer reports.
     */
    public final boolean isLogined() {
        if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
            AppLogger.debugLink("-------image----------------0000000000000000--no net");
            return false;
        } else if (!JavaCallC.isLogined()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true while a login or reauth is pending; otherwise it reports whether the socket
     * module is in the middle of connecting.
     */
    public final boolean ensureSessionReady() {
        if (this.loginInProgress) {
            return true;
        }
        ImCore imCore = ImCoreProvider.getInstance();
        imCore.getSystemSyncModule();
        return SocketConnectModule.isDoConnecting();
    }

    /**
     * account is the account name, password the password and extra may be null, as
     * loginWithSavedAccount passes it.
     */
    private void doLogin(String account, String password, String extra) {
        StatisticsAgent.getInstance().onEvent("09000010");
        String timeZoneOffset = DateUtils.getTimeZoneOffset();
        ConfigManager instance = ConfigManager.getInstance();
        String languageCode = instance.getLanguageCode();
        String countryName = instance.getString("logined_country_name", "");
        // With no saved "logined_country_name", the English name of the system task module's
        // default country is sent instead.
        if (TextUtils.isEmpty(countryName)) {
            countryName = this.core.getSystemTaskModule().getDefaultCountry().mEnName;
        }
        // Set before the native call so that ensureSessionReady reports true while the login
        // result is still pending.
        this.loginInProgress = true;
        JavaCallC.login(BaseRequestHelper.createBaseRequest(this.mContext, 0, null), account, password, "", timeZoneOffset, languageCode, countryName, extra);
    }

    /**
     * Does nothing when already logged in. When the sync module is not connected, it only starts
     * the connection and does not keep the credentials, so the login has to be requested again
     * once the connection is up.
     */
    public final void login(String account, String password, String extra) {
        if (!isLogined()) {
            if (!this.core.getSystemSyncModule().isConnected()) {
                AppLogger.debugLink("onStartCommand INTENT_LOGIN: server not on line, start connectServer");
                this.core.getSystemSyncModule().connectServer();
            } else {
                AppLogger.logDebug("LoginModule", "LoginModule,callServiceLogin================================strUserName = " + account);
                doLogin(account, password, extra);
            }
        }
    }

    public static long getSysTime() {
        return sysTime;
    }

    /**
     * Shared by full-login success (onAuthSuccess) and reauth success. Clearing auth-first also
     * resets RetryScheduler, and any stored force-logout code is removed before "is_login" is set
     * to true.
     */
    static void markLoggedIn() {
        setAuthFirst(false);
        clearForceLogoutCode();
        ConfigManager instance = ConfigManager.getInstance();
        instance.putBoolean2("is_login", true);
        instance.applyEdits();
    }

    // Stores the authenticated session and initializes the native layer for the logged-in user.
    final void onAuthSuccess(CAuthResponse response, int syncState) {
        AppLogger.debugLink("Auth Success");
        this.core.getSystemUpdateModule().resetLoginState();
        markLoggedIn();
        StatisticsAgent statisticsAgent = StatisticsAgent.getInstance();
        String userId = String.valueOf(response.nUID);
        if (statisticsAgent.mContext != null || !StatConfig.logEnabled) {
            statisticsAgent.userId = userId;
            statisticsAgent.saveSettings(statisticsAgent.mContext);
            if (StatConfig.logEnabled) {
                Log.e("IGGAgent", "Bind userIdentifier success ");
            }
        } else {
            Log.e("IGGAgent", "Must Transfer IGGAgent.init(Context mContext, String url, String language, String channel) before this");
        }
        // Stores the server time so getSysTime reflects it.
        sysTime = response.iSysTime;
        ModUserInfo modUserInfo = response.tUserInfo;
        // Builds the account record that loginWithSavedAccount and reAuth read back later, flagged
        // as the last login and written with insertOrReplace. Any exception while building or
        // storing it is only logged, and the rest of the login still runs.
        try {
            AccountHelpInfo accountHelpInfo = new AccountHelpInfo();
            accountHelpInfo.setUserId(response.nUID);
            accountHelpInfo.setUserName(modUserInfo.tUserName);
            accountHelpInfo.setAccountName(response.tAccount);
            accountHelpInfo.setUserPwd(response.tPwd);
            // The session key arrives as bytes and is stored as a UTF-8 string; reAuth turns it
            // back into bytes with getBytes().
            accountHelpInfo.setSessionKey(new String(response.sSessionKey, "UTF-8"));
            accountHelpInfo.setIsLastLogin(1);
            AppLogger.logDebug("LoginModule", "============================ login passWord: ******");
            this.core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao.insertOrReplace(accountHelpInfo);
            AppLogger.logDebug("LoginModule", "============================ login");
        } catch (Exception e) {
            AppLogger.errorLink("devuser n2a_onLogin E:" + e.getMessage());
        }
        // Applies the new user id and raw session key bytes to BaseRequestHelper, the same call
        // reAuth makes with the stored key.
        BaseRequestHelper.applyBaseRequest(this.mContext, response.nUID, response.sSessionKey, false);
        this.core.getAccountModule().updateAccountFromServer(modUserInfo, syncState);
        String userName = modUserInfo.tUserName;
        String languageCode = ConfigManager.getInstance().getLanguageCode();
        AppLogger.logDebug("LoginModule", "============================ login,JavaCallC.newInit: userName = " + userName + ", language = " + languageCode);
        // syncState is passed through unchanged: AuthSuccessCallable passes 0, and
        // LoginResultCallable passes the chat manager's history sync state.
        JavaCallC.newInit(userName, languageCode, syncState);
        this.core.getBusinessModule().setRecvingMsg(true);
    }

    /**
     * Overwrites five fields from config on every call, using "" for missing keys. pwdMd5 and head
     * are left untouched, so values a caller set on the shared instance remain.
     */
    public final LoginInfo getLoginInfo() {
        if (this.loginInfo == null) {
            this.loginInfo = new LoginInfo();
        }
        this.loginInfo.account = ConfigManager.getInstance().getString("logined_user", "");
        this.loginInfo.countryCode = ConfigManager.getInstance().getString("logined_country_code", "");
        this.loginInfo.countryName = ConfigManager.getInstance().getString("logined_country_name", "");
        this.loginInfo.countryRegion = ConfigManager.getInstance().getString("logined_country_region", "");
        this.loginInfo.mobile = ConfigManager.getInstance().getString("logined_mobile", "");
        return this.loginInfo;
    }

    /**
     * Persists the shared LoginInfo and commits. For example, countryCode "86" and mobile "123"
     * store "logined_user" as "+86123".
     */
    public final void saveLoginInfo() {
        ConfigManager instance = ConfigManager.getInstance();
        instance.putString2("logined_country_name", this.loginInfo.countryName);
        instance.putString2("logined_country_code", this.loginInfo.countryCode);
        instance.putString2("logined_country_region", this.loginInfo.countryRegion);
        instance.putString2("logined_mobile", this.loginInfo.mobile);
        instance.putString2("logined_user", "+" + this.loginInfo.countryCode + this.loginInfo.mobile);
        // An empty password hash leaves any previously stored "logined_pwd" in place.
        if (!TextUtils.isEmpty(this.loginInfo.pwdMd5)) {
            instance.putString2("logined_pwd", this.loginInfo.pwdMd5);
        }
        instance.putString2("logined_head", this.loginInfo.head);
        instance.commitEdits();
    }

    /**
     * Removes all seven keys that saveLoginInfo writes, then commits.
     */
    public static void clearLoginInfo() {
        ConfigManager instance = ConfigManager.getInstance();
        instance.removeKey("logined_country_name");
        instance.removeKey("logined_country_code");
        instance.removeKey("logined_country_region");
        instance.removeKey("logined_mobile");
        instance.removeKey("logined_user");
        instance.removeKey("logined_pwd");
        instance.removeKey("logined_head");
        instance.commitEdits();
    }

    /**
     * true makes reAuth use loginWithSavedAccount instead of a session-key reauth; false also
     * resets RetryScheduler.
     */
    public static void setAuthFirst(boolean authFirst) {
        ConfigManager instance = ConfigManager.getInstance();
        instance.putBoolean2("key_auth_first", authFirst);
        instance.commitEdits();
        if (!authFirst) {
            RetryScheduler.reset();
        }
    }

    public static void clearForceLogoutCode() {
        ConfigManager instance = ConfigManager.getInstance();
        instance.removeKey("force_logout_code");
        instance.commitEdits();
    }

    /**
     * Returns 0 when no code is stored, including after clearForceLogoutCode.
     */
    public static int getForceLogoutCode() {
        return ConfigManager.getInstance().getInt("force_logout_code", 0);
    }

    /**
     * The code is kept only while "is_login" is true. Because doLogout removes that flag, kickOut
     * has to call this before doLogout.
     */
    public static void setForceLogoutCode(int code) {
        ConfigManager instance = ConfigManager.getInstance();
        if (Boolean.valueOf(instance.getBoolean("is_login", false)).booleanValue()) {
            instance.putInt2("force_logout_code", code);
        }
        instance.commitEdits();
    }

    /**
     * Runs only when not logged in but "is_login" is still set. A missing account record, missing
     * help info, or an empty account name or password leads to kickOut(-2). An empty password logs
     * both error lines before that happens.
     */
    public final void loginWithSavedAccount() {
        if (!isLogined() && Boolean.valueOf(ConfigManager.getInstance().getBoolean("is_login", false)).booleanValue()) {
            AccountInfo accountInfo = this.core.getAccountModule().getAccountInfo();
            if (accountInfo != null) {
                AccountHelpInfo accountHelpInfo = accountInfo.getAccountHelpInfo();
                if (accountHelpInfo != null) {
                    String accountName = accountHelpInfo.getAccountName();
                    String password = accountHelpInfo.getUserPwd();
                    if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
                        login(accountName, password, null);
                        return;
                    }
                    AppLogger.errorLink("devuser callServiceLogin() passWord = null");
                }
                AppLogger.errorLink("devuser callServiceLogin() accountHelpInfo = null");
            }
            kickOut(-2);
            AppLogger.errorLink("devuser callServiceLogin() Error");
        }
    }

    /**
     * Runs on a background thread. The code is stored before doLogout clears "is_login"
     * (setForceLogoutCode needs that flag), and the core is reset before KICK_OUT is posted.
     */
    public final void kickOut(final int code) {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public final Boolean call() throws Exception {
                AccountLoginModule.setForceLogoutCode(code);
                AccountLoginModule.this.doLogout();
                AccountLoginModule.this.core.reset();
                EventBus.getDefault().post(LoginEvent.KICK_OUT);
                return null;
            }
        });
    }

    /**
     * Needs both no current login and a set "is_login". When not connected it only starts
     * connecting. When connected and key_auth_first is false, it reuses the stored user id and
     * session key for a native ReAuth. If the account record is missing, nothing is sent. The log
     * at the end is written in every connected case.
     */
    public final void reAuth() {
        if (!isLogined() && Boolean.valueOf(ConfigManager.getInstance().getBoolean("is_login", false)).booleanValue()) {
            if (!this.core.getSystemSyncModule().isConnected()) {
                AppLogger.debugLink("callServiceReauth,onStartCommand INTENT_REAUTH: server not on line, start connectServer");
                this.core.getSystemSyncModule().connectServer();
            } else {
                if (!ConfigManager.getInstance().getBoolean("key_auth_first", false)) {
                    if (!isLogined() && Boolean.valueOf(ConfigManager.getInstance().getBoolean("is_login", false)).booleanValue()) {
                        AccountInfo accountInfo = this.core.getAccountModule().getAccountInfo();
                        if (accountInfo != null) {
                            if (accountInfo.getAccountHelpInfo() != null && !TextUtils.isEmpty(accountInfo.getAccountHelpInfo().getSessionKey())) {
                                StatisticsAgent.getInstance().onEvent("09000012");
                                int userId = accountInfo.getAccountHelpInfo().getUserId();
                                // getBytes uses the platform default charset, reversing the UTF-8
                                // decoding done in onAuthSuccess when that default is UTF-8.
                                BaseRequestHelper.applyBaseRequest(this.mContext, userId, accountInfo.getAccountHelpInfo().getSessionKey().getBytes(), false);
                                this.loginInProgress = true;
                                JavaCallC.ReAuth();
                                AppLogger.logDebug("LoginModule", "============================ JavaCallC.ReAuth()");
                            } else {
                                // No help info or stored session key: fall back to a full login.
                                loginWithSavedAccount();
                            }
                        }
                    }
                } else {
                    loginWithSavedAccount();
                }
                AppLogger.debugLink("callServiceReauth,onStartCommand INTENT_REAUTH: connect but not login, do reauth");
            }
        }
    }

    /**
     * The background step logs out, takes the listener snapshot and resets the core. The
     * continuation then runs on the UI thread executor, so onSessionEnd is called on the UI
     * thread.
     */
    public final void logout() {
        Task.callInBackground(new Callable<ChatFileListener[]>() {
            @Override
            public final ChatFileListener[] call() throws Exception {
                AccountLoginModule.this.doLogout();
                // The listener snapshot is taken before core.reset(), so listeners present at
                // logout still receive onSessionEnd.
                Collection values = AccountLoginModule.this.values();
                // A null or empty listener collection gives a null result, so the loop below
                // notifies no one.
                ChatFileListener[] values2 = (values == null || values.size() <= 0) ? null : (ChatFileListener[]) values.toArray(new ChatFileListener[values.size()]);
                AccountLoginModule.this.core.reset();
                return values2;
            }
        }).continueWith(new Continuation<ChatFileListener[], Void>() {
            @Override
            public final Void then(Task<ChatFileListener[]> task) throws Exception {
                ChatFileListener[] chatFileListenerArr;
                // If the background step threw, there is no result and no listener gets onSessionEnd.
                Exception error = task.getError();
                if (error != null) {
                    AppLogger.logError("LoginModule", "devuser logoutFail,Msg= " + error.getMessage());
                } else {
                    AppLogger.logDebug("LoginModule", "============================ logoutSuccess");
                }
                chatFileListenerArr = task.getResult();
                if (chatFileListenerArr != null) {
                    for (ChatFileListener chatFileListener : chatFileListenerArr) {
                        if (chatFileListener != null) {
                            chatFileListener.onSessionEnd();
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Clears the native session, the "is_login" flag and the statistics user id (in memory and in
     * prefs), resets the update module's login state, marks the account dirty, notifies the chat
     * media module and posts STOP_SERVICE. It does not reset the core; kickOut and logout do that
     * after calling it.
     */
    public final void doLogout() {
        JavaCallC.logout(false);
        ConfigManager instance = ConfigManager.getInstance();
        instance.removeKey("is_login");
        instance.commitEdits();
        StatisticsAgent statisticsAgent = StatisticsAgent.getInstance();
        statisticsAgent.userId = "";
        SharedPrefsHelper.remove(statisticsAgent.mContext, "userId");
        this.core.getSystemUpdateModule().resetLoginState();
        this.core.getAccountModule().accountDirty = true;
        this.core.getChatMediaModule().notifyCallDisconnected();
        this.core.getChatMediaModule().notifyCallConnected();
        EventBus.getDefault().post(LoginEvent.STOP_SERVICE);
    }

    /**
     * Logs out the native layer only, leaving "is_login" and the other stored state alone;
     * ReAuthResultCallable uses it for codes 3889 to 3891.
     */
    public static void logoutNative() {
        JavaCallC.logout(false);
    }
}
