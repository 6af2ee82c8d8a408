/*
 * Brings up the messenger's main process and holds the static helpers for leaving and re-entering
 * a session. The constructor stores the instance in the static mContext and hands it to the
 * environment and error handler. attachBaseContext then starts logging and initializes the IM
 * core. onCreate returns early in remote, leakcanary and acra processes. Otherwise it starts the
 * core, configures two image loaders, wires notifications, services, statistics and crash
 * reporting, migrates data after a version change, and registers the screen receiver. logout,
 * clearUserSession and openMainScreen depend on mContext having been set by the constructor.
 */
package com.syvitia.android.linkmessenger;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.syvitia.util.AppLogger;
import com.syvitia.util.AppUtils;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.global.CustomACRACrashSend;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.receiver.ScreenBroadcastReceiver;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.chat.ChatModuleSetup;
import com.syvitia.android.linkmessenger.ui.chat.notification.GcmHelper;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.util.UnbindGcmRunnable;
import com.syvitia.android.linkmessenger.ui.login.PreLoginActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyNotificationFilter;
import com.syvitia.android.linkmessenger.ui.widget.SingletonImageLoader;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.SessionUtils;
import com.syvitia.app.common.AppUrls;
import com.syvitia.app.common.env.AppEnv;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.event.DeviceIdEvent;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SyncModule;
import com.syvitia.im.core.report.CrashReportEvent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.libstatistics.config.StatConfig;
import com.syvitia.libstatistics.storage.StatUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vk.sdk.VKSdk;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reports silently through the custom sender factory, attaching the last 100 logcat lines
 * with timestamps; ACRA.init itself is called at the end of onCreate.
 */
@ReportsCrashes(reportPrimerClass=CrashReportHandler.class,
    reportSenderFactoryClasses=CustomACRACrashSend.class,
    mode=ReportingInteractionMode.SILENT,
    logcatArguments={"-t", "100", "-e", "time"})
public class MyApplication extends Application{
    
    // Set once in the constructor and read by getContext and clearUserSession; it stays null until
    // the application object exists.
    private static Context mContext = null;
    static {
        // These flags are assigned when the class loads, before any instance exists, so
        // initStatistics already sees isRelease as true.
        AppBuildConfig.isDebug = false;
        AppBuildConfig.isRelease = true;
    }

    // Kept so the receiver registered in onCreate stays referenced by the application.
    private ScreenBroadcastReceiver screenReceiver;

    @Deprecated
    public static Context getContext() {
        return mContext;
    }
    
    // Runs before attachBaseContext, so AppEnv and ErrorHandler receive this instance before its
    // base context is attached.
    public MyApplication() {
        mContext = MyApplication.this;
        Context appContext = mContext;
        AppEnv.setContext(appContext);
        ErrorHandler.setContext(appContext);
    }
    
    @Override
    protected void attachBaseContext(Context appContext) {
        super.attachBaseContext(appContext);
        
        // The parameter is replaced with this application, so the logger and the core keep the
        // application object rather than the raw base context.
        appContext = MyApplication.this;
        
        AppLogger.setContext(appContext);
        // The logger's directory and file name come from AppEnv, which the constructor has already
        // given a context.
        AppLogger.init(AppEnv.getLogDir(), AppEnv.getLogName());
        
        //init im core
        CoreManager.getInstance().init(appContext);
    }
    
    // Callback if Application starts
    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = MyApplication.this;
        // onCreate runs once in each process of the app, so the process name decides whether the
        // full setup below happens.
        String curProcessName = AppUtils.getProcessName(appContext);
        AppLogger.info("Link Messenger, start Application : " + curProcessName);
        // only the main process is initialized; an unknown process name counts as main
        if (curProcessName != null && (curProcessName.contains("remote")
                || curProcessName.contains("leakcanary")
                || curProcessName.contains("acra"))) {
            return;
        }
        AppLogger.info("Link Messenger, Application init");
        // These resource ids are registered before the core starts.
        ContactNameUtil.setTeamNameResId(R.string.linkmessager_linkteam_name);
        ContactNameUtil.setFunctionNameResId(R.string.linkmessager_linkfunction_name);
        //start im core
        CoreManager.getInstance().start();
        
        // Portrait Image config option
        ImageLoaderConfiguration.Builder loadBuilder = new ImageLoaderConfiguration.Builder(appContext);
        // Portrait loader: its disk cache lives in its own directory, separate from the general
        // image cache set up below.
        loadBuilder.diskCache(new UnlimitedDiskCache(new File(AppEnv.getPortraitCacheDir())));
        loadBuilder.memoryCacheExtraOptions(1000, 1000);
        // 20971520 bytes is a 20 MB LRU memory cache; decoded images are capped at 1000x1000 for
        // the memory cache.
        loadBuilder.memoryCache(new LruMemoryCache(20971520));
        loadBuilder.denyCacheImageMultipleSizesInMemory();
        // 524288000 bytes is a 500 MB disk cache, limited to 500 files and loaded by 5 threads
        // running one step below normal priority.
        loadBuilder.diskCacheSize(524288000).diskCacheFileCount(500)
            .threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1);
        loadBuilder.denyCacheImageMultipleSizesInMemory();
        // MD5 file names keep cache keys safe for the file system; LIFO order loads the newest
        // requests first.
        ImageLoaderConfiguration config = loadBuilder
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        // The portrait settings go to the shared ImageLoader singleton, and the second
        // configuration goes to a separate SingletonImageLoader, so each keeps its own caches.
        ImageLoader.getInstance().init(config);
        
        // Others Image config option
        loadBuilder = new ImageLoaderConfiguration.Builder(appContext);
        loadBuilder.diskCache(new UnlimitedDiskCache(new File(AppEnv.getImageCacheDir())));
        loadBuilder.memoryCacheExtraOptions(600, 600);
        // Other images: a 5242880-byte (5 MB) memory cache, images capped at 600x600, and a
        // 104857600-byte (100 MB) disk cache of up to 500 files.
        loadBuilder.memoryCache(new LruMemoryCache(5242880));
        loadBuilder.denyCacheImageMultipleSizesInMemory();
        loadBuilder.diskCacheSize(104857600).diskCacheFileCount(500)
            .threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1);
        loadBuilder.denyCacheImageMultipleSizesInMemory();
        config = loadBuilder
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        SingletonImageLoader.getInstance().init(config);
        
        //Callback for im core
        CoreManager.getInstance().addObserver(new ChatModuleSetup.ChatManagerInitializer(appContext));
        
        // The filter is stored under key 40 only when that key is absent, so an entry already
        // there is not replaced.
        NotificationHelper chatHelper = NotificationHelper.getInstance(appContext);
        NearbyNotificationFilter nearbyListener = new NearbyNotificationFilter();
        if (!chatHelper.pendingNotifications.containsKey(40)) {
            chatHelper.pendingNotifications.put(40, nearbyListener);
        }
        //Init VK
        VKSdk.initialize(appContext);
        
        //start MsgService
        MsgService.start(appContext);
        // init statistics
        initStatistics(appContext);
        // send the crash report that the ACRA sender saved on the last run
        CrashReportEvent.reportCrash(appContext);
        
        // new version
        ConfigManager sysCfg = ConfigManager.getInstance();
        // The default of 0 means a fresh install also counts as a version change; for example,
        // lastVer 0 and nowVer 5 differ, so the logout and reset below run on first launch.
        int lastVer = sysCfg.getInt("app_last_login_version", 0);
        int nowVer = AppUtils.getVersionCode(appContext);
        if (lastVer != nowVer) {
            // The whole migration is inside one try, so a failure logs the message and skips the
            // remaining steps.
            try {
                // logout
                CoreManager.getInstance().logout();
                // The session is logged out and the core is reset before the sync key is reset
                // against the previous version.
                AccountLoginModule.setAuthFirst(true);
                CoreManager.getInstance().reset();
                
                SyncModule.resetSyncKey(lastVer);
                // upgrade old version data to new
                // version
                if (lastVer <= 1000000006) {
                    AccountInfo 
                    accInfo = CoreManager.getInstance().getAccountInfo();
                    if (accInfo != null) {
                        String accName = accInfo.getBindMobile();
                        if (!TextUtils.isEmpty(accName)) {
                            AccountHelpInfo 
                            accHelpInfo = accInfo.getAccountHelpInfo();
                            if (accHelpInfo != null) {
                                accHelpInfo.setAccountName(accName);
                                CoreManager.getInstance()
                                    .getDaoManager().sysDaoSession.accountHelpInfoDao
                                    .insertOrReplace(accHelpInfo);
                            }
                        }
                    }
                }
                
                // clear check update time
                ConfigManager.getInstance().removeKey("app_update_checktime");
                
            } catch (Throwable tr) {
                AppLogger.info("appdev, doNewVersion :"+tr.getMessage());
            }
            // The new version is stored outside the try, so even a failed migration is not
            // repeated on the next start.
            sysCfg.putInt2("app_last_login_version", nowVer);
            sysCfg.commitEdits();
        }
        
        // listen for screen off, screen on and unlock
        try {
            screenReceiver = new ScreenBroadcastReceiver();
            ScreenBroadcastReceiver receiver = screenReceiver;
            // A new receiver starts with screenOn false, so registration happens here and the flag
            // is set to true first; any exception during registration is ignored.
            if (!receiver.screenOn) {
                receiver.screenOn = true;
                IntentFilter filter = new IntentFilter();
                // The receiver is told about screen off, screen on, and the user unlocking the
                // device.
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
        
        // init ACRA
        ACRA.init(MyApplication.this); 
        // report device id
        DeviceIdEvent ev = new DeviceIdEvent();
        // The formatted device id is sent as a statistics event only when it is non-empty.
        ev.deviceId = AppEnv.formatDeviceId(AppEnv.getDeviceId(appContext));
        if (!TextUtils.isEmpty(ev.deviceId)) {
            StatisticsAgent.getInstance().onEvent(ev);
        }
    }
    
    /**
     * Selects the server addresses and initializes the statistics agent.
     * @param appContext context used by the statistics agent
     */
    public static void initStatistics(Context appContext) {
        // AppBuildConfig.isRelease is set to true in the static block, so this switch never runs in
        // this build. With status 0 or any other unlisted value, the AppUrls defaults stay.
        if( !AppBuildConfig.isRelease ){
            // The stored ip status chooses a set of server and page addresses that overwrite the
            // AppUrls fields.
            switch (ConfigManager.getInstance().getInt("key_curr_ip_status", 0)) {
            case 11:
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
            case 22:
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
            case 33:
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
            default:
                break;
            }
        }
        ConfigManager sysCfg = ConfigManager.getInstance();
        StatisticsAgent agent = StatisticsAgent.getInstance();
        // The URL is read after the switch, so the agent sends to whichever submit address is
        // current at this point.
        String serverUrl = AppUrls.submitTextUrl;
        String clientTag = sysCfg.getLanguageCode();
        String versionTag = AppUrls.getChannelId(sysCfg.mContext);
        // The agent's context, app key, URL, language and channel are set one field at a time, and
        // saveSettings stores them afterwards.
        agent.mContext = AppUtils.getAppContext(appContext);
        agent.appId = StatUtils.getAppKey(appContext);
        agent.url = serverUrl;
        agent.language = clientTag;
        agent.channel = versionTag;
        agent.saveSettings(appContext);
        if (StatConfig.logEnabled) {
            Log.e("IGGAgent",
                "IGGAgent init success , please bind userIdentifier after login");
        }
    }
    
    /**
     * logout
     * @param appContext
     */
    public static void logout(Context appContext) {
        // The VK session is logged out only when one exists; the Facebook logout has its own try
        // so an exception there does not stop the rest of the sign-out.
        if (VKSdk.isLoggedIn()) {
            VKSdk.logout();
        }
        try {
            LoginManager.getInstance();
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }
        // The pre-login screen is started before the activities are finished, and
        // finishAllActivitiesExcept spares PreLoginActivity, so it is the screen left after
        // logout.
        PreLoginActivity.startPreLogin(appContext);
        clearUserSession();
        
        // The user session is cleared before pending entries are dropped and the remaining
        // activities are finished; SessionUtils is notified last.
        ActivityStack.clearPending();
        ActivityStack.finishAllActivitiesExcept(PreLoginActivity.class);
        SessionUtils.onLogout(appContext);
    }
    
    /**
     * clear User Session
     */
    public static void clearUserSession() {
        // Uses the static context, so this method depends on the application having been
        // constructed first.
        Context appContext = mContext;
        try {
            // UnbindGcm
            GcmHelper gcmUtil = GcmHelper.getInstance(appContext);
            AppLogger.debug("GcmUtil", "unBindingGcm");
            Context gcmContext = gcmUtil.mContext;
            AppLogger.debug("GcmUtil", "unbindGcm");
            // GCM unbinding runs on a new thread so that any blocking work inside
            // UnbindGcmRunnable stays off the caller's thread.
            new Thread(new UnbindGcmRunnable(gcmUtil, gcmContext)).start();
            // The stored registration id is read before the notify flag is removed, and the
            // removal is applied at once.
            String registrationId = ConfigManager.getInstance().getString("gcm_registration_id", "");
            ConfigManager.getInstance().removeKey("gcm_need_notify");
            ConfigManager.getInstance().applyEdits();
            // If no id is stored, onUnregister runs directly; with an id, it runs only when
            // PushSetting returns something other than 0.
            if (!TextUtils.isEmpty(registrationId)) {
                if (JavaCallC.PushSetting(3, registrationId, "default", 0, "") != 0) {
                    GcmHelper.onUnregister(gcmUtil.mContext);
                }
            } else {
                GcmHelper.onUnregister(gcmUtil.mContext);
            }
        } catch (Exception e) {
            AppLogger.info( "appdev stop GcmMng fail"+e.getMessage());
        }
        try {
            // clear notifications
            NotificationHelper notifyHelper = NotificationHelper.getInstance(appContext);
            // Notification ids 0, 4, 2, 5 and 3 are cancelled; an exception from any of them skips
            // the remaining cancels in this block.
            notifyHelper.cancelNotification(0);
            notifyHelper.cancelNotification(4);
            notifyHelper.cancelNotification(2);
            notifyHelper.cancelNotification(5);
            notifyHelper.cancelNotification(3);
        } catch (Exception e) {
        }
        // Each remaining teardown step has its own try, so a failure in one still lets the message
        // service stop and the core shut down.
        try {
            // Stop msg service
            MsgService.stop(appContext);
        } catch (Exception e) {
        }
        try {
            // stop im core and help bot notify
            CoreManager.getInstance().stop();
            // The connect timer is stopped after the core, so no reconnect is scheduled once the
            // core has stopped.
            SocketConnectModule.stopConnectTimer();
        } catch (Exception e) {
        }
    }
    
    /**
     * openMain screen
     * @param appContext
     */
    public static void openMainScreen(Context appContext ) {
        // Pending entries are cleared and every activity is finished before MainActivity starts,
        // so the main screen opens on a clean activity stack.
        ActivityStack.clearPending();
        ActivityStack.finishAllActivities();
        MainActivity.startMain(appContext);
    }
}
