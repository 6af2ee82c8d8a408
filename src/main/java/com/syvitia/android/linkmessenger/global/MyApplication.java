/*
 * Wires up the messenger's global services in the main process and offers static helpers for
 * logging out and restarting. The constructor hands the Application object to the storage and
 * error-toast helpers, and attachBaseContext sets the log paths and attaches the IM core. onCreate
 * returns early in any process whose name contains remote. Otherwise it starts the IM core, two
 * image loaders, notification listeners, the message service, statistics, crash capture, a
 * one-time upgrade step and a screen-state receiver. logoutAll ends third-party sessions, calls
 * stopServices to tear down push, notifications, the message service and the IM core, and returns
 * the user to the pre-login screen.
 */
package com.syvitia.android.linkmessenger.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.receiver.ScreenBroadcastReceiver;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.chat.ChatModuleSetup;
import com.syvitia.android.linkmessenger.ui.chat.messages.GcmManager;
import com.syvitia.android.linkmessenger.ui.chat.messages.GcmManager$3;
import com.syvitia.android.linkmessenger.ui.chat.messages.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.login.PreLoginActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyHelper;
import com.syvitia.android.linkmessenger.ui.widget.SingletonImageLoader;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.SessionCleaner;
import com.syvitia.app.common.AppUrls;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.report.CrashReportEvent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.config.StatConfig;
import com.syvitia.libstatistics.storage.StatUtils;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.vk.sdk.VKSdk;
import com.xsj.crasheye.Crasheye;

import java.io.File;

public class MyApplication extends Application {

    /**
     * Set in the constructor, so it is null only before the Application object exists.
     */
    private static Context mContext;
    private ScreenBroadcastReceiver screenReceiver;

    static {
        // Build flags are fixed when the class loads; isRelease = true makes initStatistics skip
        // its server-switch block.
        AppBuildConfig.isDebug = false;
        AppBuildConfig.isRelease = true;
    }

    @Deprecated
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Runs before attachBaseContext, so the helpers here receive the Application object while its
     * base context is still unattached.
     */
    public MyApplication() {
        super();
        mContext = this;
        StorageUtil.setContext(this);
        ErrorToast.appContext = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppLogger.setContext(this);
        // Logging and the IM core are set up here rather than in onCreate, so they are in place
        // even in the remote process that onCreate leaves early.
        AppLogger.setLogPaths(StorageUtil.getUiLogDir(), StorageUtil.getUiLogFile());
        ImCoreProvider.getInstance().attachContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.errorLink("Link Messenger, start Application");
        String curProcessName = AppUtils.getCurProcessName(this);
        // A process whose name contains remote skips every step below; only the setup from
        // attachBaseContext applies there.
        if (curProcessName != null && curProcessName.contains("remote")) {
            // 运行在后台进程中
            return;
        }

        AppLogger.errorLink("Link Messenger, Application init");
        // 设置默认群资源
        ContactNameUtil.setTeamNameResId(R.string.linkmessager_linkteam_name);
        ContactNameUtil.setFunctionNameResId(R.string.linkmessager_linkfunction_name);
        // 初始化IM Core SDK
        ImCoreProvider.getInstance().start();

        // 初始化图片加载组件
        ImageLoaderConfiguration.Builder toBuilder = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(StorageUtil.getImagesCacheDir())))
                .memoryCacheExtraOptions(1000, 1000);
        // 20 * 1024 * 1024 = 20,971,520 bytes. The deny flag is set on the builder before the chained
        // calls and again on the builder they return, so the setting holds either way.
        toBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(20 * 1024 * 1024));
        toBuilder.denyCacheImageMultipleSizesInMemory();
        // 500 * 1024 * 1024 = 524,288,000 bytes of disk cache, capped at 500 files, with loading
        // on a pool of 5 threads at priority 4.
        ImageLoaderConfiguration.Builder sizedBuilder = toBuilder.diskCacheSize(500 * 1024 * 1024).diskCacheFileCount(500).threadPoolSize(5).threadPriority(4);
        sizedBuilder.denyCacheImageMultipleSizesInMemory();
        // Cache files are named by the MD5 of their key, and LIFO order starts the most recently
        // queued load first.
        ImageLoaderConfiguration config = sizedBuilder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // This config goes to the shared ImageLoader; avatars get a separate loader below with
        // smaller limits.
        ImageLoader.getInstance().init(config);

        // 初始化头像加载组件
        ImageLoaderConfiguration.Builder toBuilderAvatar = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(StorageUtil.getAvatarCacheDir())))
                .memoryCacheExtraOptions(600, 600);
        // For avatars, decoded images up to 600 by 600 are kept in a 5 * 1024 * 1024 =
        // 5,242,880-byte memory cache, against 1000 by 1000 and 20 MB for general images.
        toBuilderAvatar.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(5 * 1024 * 1024));
        toBuilderAvatar.denyCacheImageMultipleSizesInMemory();
        // The avatar disk cache is 100 * 1024 * 1024 = 104,857,600 bytes and 500 files, with the
        // same thread settings as the general loader.
        ImageLoaderConfiguration.Builder sizedBuilderAvatar = toBuilderAvatar.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(500).threadPoolSize(5).threadPriority(4);
        sizedBuilderAvatar.denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration configAvatar = sizedBuilderAvatar.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Avatars load through their own singleton loader, so the two caches use different
        // directories and separate memory caches.
        SingletonImageLoader.getInstance().init(configAvatar);

        ImCoreProvider.getInstance().addListener(new ChatModuleSetup.ChatManagerInitializer(this));
        NotificationHelper notificationHelper = NotificationHelper.getInstance();
        NearbyHelper.NearbyNotifyListener nearbyListener = new NearbyHelper.NearbyNotifyListener();
        // 初始化消息提醒
        if (!notificationHelper.notifyListeners.containsKey(40)) {
            notificationHelper.notifyListeners.put(40, nearbyListener);
        }

        VKSdk.initialize(this);
        MsgService.startService(this);

        // 第三方数据统计
        initStatistics(this);

        // 保存崩溃日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        // mContext is assigned before the handler is installed, because saveCrashLog reads it for
        // the version code and the log path.
        crashHandler.mContext = this;
        // The handler in place before this one is kept in defaultHandler, then replaced for all
        // threads.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        CrashReportEvent.reportCrash(this);
        // 升级到新的版本处理
        ConfigManager config1 = ConfigManager.getInstance();
        // The stored value defaults to 0, so a first launch never matches a non-zero version code
        // and takes the upgrade branch.
        int lastLoginVersion = config1.getInt("app_last_login_version", 0);
        int currVersion = AppUtils.getVersionCode(this);
        if (lastLoginVersion != currVersion) {
            try {
                ImCoreProvider.getInstance().onVersionUpgrade();
                AccountLoginModule.setAuthFirst(true);
                // Accounts last used on version 1000000006 or earlier get their bound mobile
                // number saved as the account name; for example, 1000000005 qualifies, 1000000007
                // does not, and the default 0 also qualifies.
                if (lastLoginVersion <= 1000000006) {
                    // 旧版本：用绑定的手机号作为账号名保存
                    AccountInfo accountInfo = ImCoreProvider.getInstance().getCurrAccountInfo();
                    if (accountInfo != null) {
                        String bindMobile = accountInfo.getBindMobile();
                        if (!TextUtils.isEmpty(bindMobile)) {
                            AccountHelpInfo accountHelpInfo = accountInfo.getAccountHelpInfo();
                            if (accountHelpInfo != null) {
                                accountHelpInfo.setAccountName(bindMobile);
                                ImCoreProvider.getInstance().getDbModule().accountDb.accountHelpInfoDao.insertOrReplace(accountHelpInfo);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                AppLogger.errorLink("jdoe, doNewVersion :" + e.getMessage());
            }
            // Any throwable from the steps above is only logged, and the new version is still
            // stored here, so these steps run once per version change and are not retried.
            config1.putInt("app_last_login_version", currVersion);
            config1.commitEdits();
        }

        Crasheye.initWithNativeHandle(this, "YOUR_CRASHEYE_APP_KEY");
        try {
            // register screen on/off receiver
            this.screenReceiver = new ScreenBroadcastReceiver();
            ScreenBroadcastReceiver btmp = this.screenReceiver;
            // The receiver is registered only while its screenOn flag is false, and the flag is
            // set before registering. Any exception during registration is swallowed, so onCreate
            // still finishes.
            if (!btmp.screenOn) {
                btmp.screenOn = true;
                IntentFilter tmpFilter = new IntentFilter();
                tmpFilter.addAction(Intent.ACTION_SCREEN_OFF);
                tmpFilter.addAction(Intent.ACTION_SCREEN_ON);
                tmpFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(btmp, tmpFilter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化第三方数据统计
     */
    public static void initStatistics(Context context) {
        // Outside release builds, the stored key_curr_ip_status value picks a server set: 11, 22
        // and 33 each overwrite every AppUrls field listed, and any other value, including the
        // default 0, leaves AppUrls as it was.
        if (!AppBuildConfig.isRelease) {
            switch (ConfigManager.getInstance().getInt("key_curr_ip_status", 0)) {
                case 11: // 正式环境
                    AppUrls.serverAddress = "srv.chatapp.example:80";
                    AppUrls.submitTextUrl = "http://mcrec.chatapp.example:87/submitText";
                    AppUrls.uploadUrl = "http://mfile.chatapp.example/app_api/app_upload.php";
                    AppUrls.myIntegralUrl = "http://mapp.chatapp.example/myintegral.html";
                    AppUrls.redeemPointsUrl = "http://mapp.chatapp.example/myintegral/redeempoints.html";
                    AppUrls.inviteRecordsUrl = "http://mapp.chatapp.example/invitation/inviterecords.html";
                    AppUrls.exchangeRecordsUrl = "http://mapp.chatapp.example/myintegral/exchangerecords.html";
                    AppUrls.invitationUrl = "http://mapp.chatapp.example/invitation.html";
                    AppUrls.pointsDetailUrl = "http://mapp.chatapp.example/myintegral/pointsdetail.html";
                    break;
                case 22: // 内网环境
                    AppUrls.serverAddress = "10.0.2.69:80";
                    AppUrls.submitTextUrl = "http://10.0.2.81:8022/submitText";
                    AppUrls.uploadUrl = "http://10.0.2.56/test/app_upload.php";
                    AppUrls.myIntegralUrl = "http://10.0.2.81:8882/myintegral.html";
                    AppUrls.redeemPointsUrl = "http://10.0.2.81:8882/myintegral/redeempoints.html";
                    AppUrls.inviteRecordsUrl = "http://10.0.2.81:8882/invitation/inviterecords.html";
                    AppUrls.exchangeRecordsUrl = "http://10.0.2.81:8882/myintegral/exchangerecords.html";
                    AppUrls.invitationUrl = "http://10.0.2.81:8882/invitation.html";
                    AppUrls.pointsDetailUrl = "http://10.0.2.81:8882/myintegral/pointsdetail.html";
                    break;
                case 33: // 内网环境
                    AppUrls.serverAddress = "10.0.2.73:80";
                    AppUrls.submitTextUrl = "http://10.0.2.81:8021/submitText";
                    AppUrls.uploadUrl = "http://10.0.2.56/test/app_upload.php";
                    AppUrls.myIntegralUrl = "http://10.0.2.81:8882/myintegral.html";
                    AppUrls.redeemPointsUrl = "http://10.0.2.81:8882/myintegral/redeempoints.html";
                    AppUrls.inviteRecordsUrl = "http://10.0.2.81:8882/invitation/inviterecords.html";
                    AppUrls.exchangeRecordsUrl = "http://10.0.2.81:8882/myintegral/exchangerecords.html";
                    AppUrls.invitationUrl = "http://10.0.2.81:8882/invitation.html";
                    AppUrls.pointsDetailUrl = "http://10.0.2.81:8882/myintegral/pointsdetail.html";
                    break;
            }
        }

        // 初始化第三方数据统计
        final ConfigManager configManager = ConfigManager.getInstance();
        StatisticsAgent agent = StatisticsAgent.getInstance();
        // submitTextUrl is read after the switch above, so a server choice made there reaches the
        // statistics agent.
        String submitTextUrl = AppUrls.submitTextUrl;
        String languageCode = configManager.getLanguageCode();
        String channelId = AppUrls.getChannelId(configManager.mContext);
        agent.mContext = AppUtils.getAppContext(context);
        agent.appId = StatUtils.getAppKey(context);
        agent.url = submitTextUrl;
        agent.language = languageCode;
        agent.channel = channelId;
        // saveSettings is called only after every agent field has been assigned.
        agent.saveSettings(context);
        if (StatConfig.logEnabled) {
            Log.e("IGGAgent", "IGGAgent init success , please bind userIdentifier after login");
        }
    }

    /**
     * Ends VK and Facebook sessions, starts the pre-login screen, stops background services,
     * finishes every activity except PreLoginActivity, and clears the session. The pre-login
     * screen is started before the others are finished, so one activity remains when the stack is
     * cleared; a Facebook logout failure is ignored.
     */
    public static void logoutAll(final Context context) {
        // 登出第三方
        if (VKSdk.isLoggedIn()) {
            VKSdk.logout();
        }
        try {
            LoginManager.getInstance();
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }
        PreLoginActivity.startPreLogin(context);
        stopServices();
        ActivityStack.getInstance().finishAllActivitiesExcept(PreLoginActivity.class);
        SessionCleaner.clearSession(context);
    }

    /**
     * Each stage has its own try block, so a failure in push, notification, service or IM core
     * teardown does not stop the stages after it.
     */
    public static void stopServices() {
        Context context = ImCoreProvider.getInstance().getAppContext();
        // Gcm处理
        try {
            GcmManager unbindGcm = GcmManager.getInstance(context);
            AppLogger.logDebug("GcmUtil", "unBindingGcm");
            Context gcmContext = unbindGcm.mContext;
            AppLogger.logDebug("GcmUtil", "unbindGcm");
            // The unbind work runs on a new thread built from the manager and its context, so this
            // call does not wait for it.
            new Thread(new GcmManager$3(unbindGcm, gcmContext)).start();
            String mGcmId = ConfigManager.getInstance().getString("gcm_registration_id", "");
            ConfigManager.getInstance().removeKey("gcm_need_notify");
            ConfigManager.getInstance().applyEdits();
            // With a stored registration id, the native PushSetting call goes first and
            // unregisterGcm runs only when it returns non-zero; with no id, unregisterGcm runs
            // directly.
            if (!TextUtils.isEmpty(mGcmId)) {
                int n = JavaCallC.PushSetting(3, mGcmId, "default", 0, "");
                if (n != 0) {
                    GcmManager.unregisterGcm(unbindGcm.mContext);
                }
            } else {
                GcmManager.unregisterGcm(unbindGcm.mContext);
            }
        } catch (Exception e) {
            AppLogger.errorLink("jdoe stop GcmMng fail" + e.getMessage());
        }

        // 移除消息通知
        try {
            // The five notification ids share one try block, so an exception on one skips the
            // cancels after it.
            NotificationHelper mNotificationHelper = NotificationHelper.getInstance();
            mNotificationHelper.cancelNotification(0);
            mNotificationHelper.cancelNotification(4);
            mNotificationHelper.cancelNotification(2);
            mNotificationHelper.cancelNotification(5);
            mNotificationHelper.cancelNotification(3);
        } catch (Exception e) {
        }
        // 停止自定义服务
        try {
            MsgService.stopService(context);
        } catch (Exception e) {
        }
        try {
            // The IM core is released before the socket connect timer is stopped; an exception
            // from release also skips stopping the timer.
            ImCoreProvider.getInstance().release();
            SocketConnectModule.stopConnectTimer();
        } catch (Exception e) {
        }
    }

    /**
     * Finishes every tracked activity, then starts MainActivity with the given context.
     */
    public static void restartToMain(Context context){
        ActivityStack.getInstance().finishAllActivities();
        MainActivity.startMainActivity(context);
    }
}
