/*
 * Defines the single access point through which the app reaches its modules. getModule(Class) is
 * the one generic lookup, each abstract getter hands out one module type, and the many default
 * getters forward either to one of those getters or straight to getModule. The life cycle runs
 * setContext (or init or attachContext), then start, then reset (or stop or release). Default
 * methods that read account data go through the account and login modules and return null or 0
 * when those getters give null. The ensure-style methods only fetch a module and drop it.
 */
package com.syvitia.im.core;

import android.content.Context;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.AccountModuleBase;
import com.syvitia.im.core.module.account.AccountNoteModule;
import com.syvitia.im.core.module.account.FriendCacheModule;
import com.syvitia.im.core.module.account.FriendInfoCache;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.chat.ChatEmojiModule;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatLocationModule;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.DirectSendBusiness;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.VoiceChatBusiness;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.VoipManager;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.config.ConfigModule;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.lbs.LbsService;
import com.syvitia.im.core.module.linkmessenger.LinkMessengerLaunch;
import com.syvitia.im.core.module.linkmessenger.RecvMsgModule;
import com.syvitia.im.core.module.message.ChatLaunchTracker;
import com.syvitia.im.core.module.message.MsgReceiver;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.system.AppUpdateManager;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.im.core.module.system.DatabaseManager;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SyncDbManager;
import com.syvitia.im.core.module.system.SyncModule;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.module.system.SysDbModule;
import com.syvitia.im.core.storage.ModelCallback;

/**
 * The core as the app and the modules see it: it holds one instance of each module and hands it
 * out. The same module is reached under several getter names; each getter below names the module
 * it hands out. {@link ImCore} is this interface under its first name, and {@link ImCoreImpl}
 * holds the modules.
 */
public interface CoreManager {

    /**
     * The process-wide core, the same instance as {@link ImCoreProvider#getInstance()}.
     */
    static CoreManager getInstance() {
        // No field is kept in the interface, so each call asks ImCoreProvider again.
        return ImCoreProvider.getInstance();
    }

    /**
     * The module of the given class, created and attached on first use.
     */
    <T extends BaseModule> T getModule(Class<T> cls);

    /**
     * init and attachContext both forward here, so overriding this changes all three ways of
     * setting the context.
     */
    void setContext(Context context);

    /**
     * getAppContext forwards here, so both names always give the same context.
     */
    Context getContext();

    /**
     * Nothing in this interface calls start: init only sets the context, so the caller must call
     * start itself afterwards.
     */
    void start();

    /**
     * stop and release forward here with no steps of their own, so all three end the core in the
     * same way.
     */
    void reset();

    /**
     * addObserver forwards here, so both names register the callback in the same way.
     */
    void addListener(ModelCallback listener);

    /**
     * Gives AccountModule, also returned by getAccountInfoModule and getUserModule. getUserId and
     * loadAccountData call it and check for null, and initModules fetches it first.
     */
    AccountModule getAccountModule();

    /**
     * Gives ChatModule, also returned by getChatMsgModule; initModules fetches it third.
     */
    ChatModule getChatModule();

    /**
     * Gives SyncSettings, also returned by getNotifyModule, getSyncSettings and
     * getSyncSettingModule. syncData and the last step of initModules go through this getter.
     */
    SyncSettings getSystemNotifyModule();

    /**
     * Gives LbsService and backs getLbsService; getLbsModule asks getModule for the same class
     * without passing through this getter.
     */
    LbsService getLocalStorageModule();

    /**
     * Gives SocketConnectModule, also returned by getChatCore, getConnectModule,
     * getConnectionModule, getGcmModule, getSocketConnectModule and getSocketModule.
     */
    SocketConnectModule getSystemSyncModule();

    /**
     * Gives CountryRepository, also returned by getCountryManager, getCountryModule and
     * getCountryRepository.
     */
    CountryRepository getSystemTaskModule();

    /**
     * Gives RecvMsgModule; getRecvMsgModule is its only alias.
     */
    RecvMsgModule getBusinessModule();

    /**
     * getCurrentAccount, getCurrAccountInfo, getCurrentUser, getUserInfo and getAccountService all
     * return this value and add no check of their own.
     */
    AccountInfo getAccountInfo();

    /**
     * Gives AccountLoginModule, also returned by getLoginModule and getSessionModule. logout and
     * getLoginInfo check it for null, and onVersionUpgrade only fetches it.
     */
    AccountLoginModule getAccountLoginModule();

    /**
     * Gives ActivityManager2, also returned by getActivityManager, getUserCenterManager and
     * getWebModule.
     */
    ActivityManager2 getAppModule();

    /**
     * Gives MomentModule and backs getMomentModule, getPhotoSnsModule, getSnsDbManager and
     * updateNewPhotoTime. getMomentManager and getSnsManager reach the same class through
     * getModule instead.
     */
    MomentModule getSnsModule();

    /**
     * Gives AppUpdateManager, also returned by getAppUpdateManager, getUpdateManager and
     * getVersionModule.
     */
    AppUpdateManager getSystemConfigModule();

    /**
     * Gives LocationModule, also returned by getLocationModule; stopLocationUpdates only fetches
     * it.
     */
    LocationModule getSystemNetworkModule();

    /**
     * Gives RegisterModule, also returned by getMobileModule and getRegisterModule.
     */
    RegisterModule getAccountProfileModule();

    /**
     * Gives ChatRecentModule, also returned by getChatListModule, getChatRecentModule,
     * getConversationModule, getRecentChatModule, getRecentModule, getRecentMsgModule and
     * getUnreadModule.
     */
    ChatRecentModule getChatRoomModule();

    /**
     * Gives FriendInfoCache, also returned by getAccountModifyModule, getThirdContactModule and
     * getThirdPartyManager.
     */
    FriendInfoCache getAccountAuthModule();

    /**
     * Gives EmoticonManager, also returned by getEmoticonManager and getStickerRecentModule.
     */
    EmoticonManager getEmoticonModule();

    /**
     * Gives ContactModule, also returned by getStateModule; initModules fetches it fourth.
     */
    ContactModule getContactModule();

    /**
     * Gives ChatImgModule, also returned by getChatImgModule and getUploadModule.
     */
    ChatImgModule getChatSessionModule();

    /**
     * Gives ChatVideoBusiness, also returned by getChatVideoBusiness, getChatVideoModule,
     * getMediaModule, getVideoBusiness and getVideoModule.
     */
    ChatVideoBusiness getChatMessageModule();

    /**
     * Gives VoiceChatBusiness, also returned by getChatAudioModule, getChatVoiceModule,
     * getVoiceBusiness, getVoiceChatBusiness and getVoiceModule; stopPlayback only fetches it.
     */
    VoiceChatBusiness getChatExtraModule();

    /**
     * Gives P2PChatManager, also returned by getP2PChatManager, getP2PManager and
     * getSecretChatModule.
     */
    P2PChatManager getChatNotifyModule();

    /**
     * Gives ChatLocationModule, also returned by getChatLocationModule.
     */
    ChatLocationModule getChatDaoModule();

    /**
     * Gives ChatEmojiModule, also returned by getChatEmojiModule, getDownloadModule and
     * getEmojiModule.
     */
    ChatEmojiModule getChatSearchModule();

    /**
     * Gives DirectSendBusiness, also returned by getDirectSendBusiness and getFileBusiness.
     */
    DirectSendBusiness getChatFileModule();

    /**
     * Gives ChatMsgNotifier, also returned by getChatMsgNotifier, getChatNotifier,
     * getMsgNotifyModule, getNoticeModule and getNotificationModule.
     */
    ChatMsgNotifier getChatGroupModule();

    /**
     * Gives ChatBgModule, also returned by getChatBgModule.
     */
    ChatBgModule getChatStateModule();

    /**
     * Gives PossibleFriendManager, also returned by getFriendNoticeModule and
     * getPossibleFriendManager. PossibleFriendModule is a different class, reached through
     * getModule.
     */
    PossibleFriendManager getContactManager();

    /**
     * Gives ChatGroupUtils, also returned by getChatGroupUtils and getGroupChatModule;
     * prepareCall, prepareGroupChat and prepareSession only fetch it.
     */
    ChatGroupUtils getChatHistoryModule();

    /**
     * Gives GroupContactManager, also returned by getGroupContactManager.
     */
    GroupContactManager getContactSyncModule();

    /**
     * Gives ContactVerifyManager, also returned by getContactVerifyManager.
     */
    ContactVerifyManager getContactRequestModule();

    /**
     * Gives RedotManager, also returned by getBadgeModule, getCounterManager, getRedDotModule,
     * getRedPointManager, getRedPointModule and getRedotManager. refreshRedot,
     * onContactRequestAdded and onRequestFriendChanged only fetch it.
     */
    RedotManager getEventBusModule();

    /**
     * Gives AccountModuleBase, which has no alias in this interface.
     */
    AccountModuleBase getAccountSettingsModule();

    /**
     * Gives LinkMessengerLaunch; onSayHelloSent is the only other member that reaches it.
     */
    LinkMessengerLaunch getFileTransferModule();

    /**
     * Gives ChatDao, also returned by getChatDao, getChatMsgDao, getChatStore, getMessageModule
     * and getMsgDao.
     */
    ChatDao getChatPluginModule();

    /**
     * Gives VoipChatManager, also returned by getVoipChatManager. VoipManager is a different
     * class, reached through getModule.
     */
    VoipChatManager getChatMediaModule();

    /**
     * Gives DatabaseManager, also returned by getDaoManager, getDataManager, getDatabaseManager,
     * getDatabaseModule, getDbHelper, getDbManager, getDbModule and getUserDb.
     */
    DatabaseManager getSystemCoreModule();

    /**
     * Gives SyncModule, also returned by getSyncModule; initModules fetches it fifth.
     */
    SyncModule getSystemHelperModule();

    /**
     * Gives SysDbModule, also returned by getSysDbModule.
     */
    SysDbModule getSystemUpdateModule();

    /**
     * Sets the application context; {@link #start()} follows once the process is set up.
     */
    default void init(Context context) {
        // No module is created here; initModules or the getters do that.
        setContext(context);
    }

    default void attachContext(Context context) {
        // Works the same as init: its one step is setContext.
        setContext(context);
    }

    default Context getAppContext() { return getContext(); }

    /**
     * Stops the core: the modules are released as by {@link #reset()}.
     */
    default void stop() {
        reset();
    }

    default void release() {
        // Works the same as stop: it calls reset with nothing before or after.
        reset();
    }

    default void logout() {
        AccountLoginModule module = getAccountLoginModule();
        // When the login module getter gives null, logout does nothing and tells the caller
        // nothing.
        if (module != null) {
            module.logout();
        }
    }

    default void addObserver(ModelCallback listener) {
        addListener(listener);
    }

    default AccountInfo getCurrentAccount() { return getAccountInfo(); }
    default AccountInfo getCurrAccountInfo() { return getAccountInfo(); }
    default AccountInfo getCurrentUser() { return getAccountInfo(); }
    default AccountInfo getUserInfo() { return getAccountInfo(); }

    /**
     * The core's own services; the account service is the logged-in account.
     */
    default CoreManager getCoreService() {
        // Returns the core itself, so calls made through it reach the same getters.
        return this;
    }

    /**
     * Gives the same result as getAccountInfo.
     */
    default AccountInfo getAccountService() { return getAccountInfo(); }

    default LoginInfo getLoginInfo() {
        AccountLoginModule module = getAccountLoginModule();
        // Null when there is no login module; otherwise whatever that module's getLoginInfo
        // returns.
        return (module != null) ? module.getLoginInfo() : null;
    }

    /**
     * The id of the logged-in account, 0 when none.
     */
    default int getUserId() {
        AccountModule module = getAccountModule();
        // Here the 0 comes only from a missing AccountModule; when the module exists, the value is
        // whatever getAccountUserId returns.
        return (module != null) ? module.getAccountUserId() : 0;
    }

    default EventPoster getEventPoster() {
        // Not tied to this core: the shared EventPoster instance is returned whichever core is
        // asked.
        return EventPoster.getInstance();
    }

    /**
     * Reloads the logged-in account from the database when it changed.
     */
    default void loadAccountData() {
        AccountModule module = getAccountModule();
        // Does nothing when getAccountModule gives null; any change check is left to
        // refreshAccountData.
        if (module != null) {
            module.refreshAccountData();
        }
    }

    default void refreshAccount() {
        // Only forwards to loadAccountData.
        loadAccountData();
    }

    /**
     * Creates the modules that work in the background from the main screen on.
     */
    default void initModules() {
        // Each getter is called for its side effect and its result dropped, in the order account,
        // login, chat, contact, sync and then SyncSettings.
        getAccountModule();
        getAccountLoginModule();
        getChatModule();
        getContactModule();
        getSystemHelperModule();
        getSystemNotifyModule();
    }

    // The methods below make sure that a module exists (created and attached, with its
    // listeners notified) before the caller goes on to use its static members.

    default void ensureInit() {
        // Its whole effect is the ChatUpdateModule lookup; ensureReady, refresh and
        // updateContactList make the same call.
        getChatUpdateModule();
    }

    default void ensureReady() {
        // Makes the same single lookup as ensureInit.
        getChatUpdateModule();
    }

    default void refresh() {
        // Makes the same single lookup as ensureInit; nothing is reloaded here.
        getChatUpdateModule();
    }

    default void updateContactList() {
        // Makes the same single lookup as ensureInit; no contact list is touched here.
        getChatUpdateModule();
    }

    default void prepareCall() {
        // prepareCall, prepareGroupChat and prepareSession all only make sure that ChatGroupUtils
        // exists.
        getChatHistoryModule();
    }

    default void prepareGroupChat() {
        getChatHistoryModule();
    }

    default void prepareSession() {
        getChatHistoryModule();
    }

    default void stopPlayback() {
        // Only fetches VoiceChatBusiness; no playback is stopped in this method.
        getChatExtraModule();
    }

    default void stopLocationUpdates() {
        // Only fetches LocationModule through getSystemNetworkModule.
        getSystemNetworkModule();
    }

    default void syncData() {
        // Only fetches SyncSettings through getSystemNotifyModule.
        getSystemNotifyModule();
    }

    default void refreshSettings() {
        // Only fetches AccountManager through getModule.
        getAccountManager();
    }

    default void updateNewPhotoTime() {
        // Only fetches MomentModule through getSnsModule.
        getSnsModule();
    }

    default void onVersionUpgrade() {
        // Only fetches AccountLoginModule; nothing tied to a version runs here.
        getAccountLoginModule();
    }

    default void refreshPossibleFriends() {
        // Fetches PossibleFriendModule, not PossibleFriendManager.
        getPossibleFriendModule();
    }

    default void refreshRedot() {
        // refreshRedot, onContactRequestAdded and onRequestFriendChanged all only fetch
        // RedotManager.
        getEventBusModule();
    }

    default void onContactRequestAdded() {
        getEventBusModule();
    }

    default void onRequestFriendChanged() {
        getEventBusModule();
    }

    default void onSayHelloChanged() {
        // Fetches ChatLaunchTracker through getStatsModule.
        getStatsModule();
    }

    default void onSayHelloSent() {
        // Fetches LinkMessengerLaunch through getFileTransferModule.
        getFileTransferModule();
    }

    default AccountModule getAccountInfoModule() { return getAccountModule(); }
    /**
     * AccountManager has no abstract getter: this method and getAuthModule ask getModule for the
     * same class.
     */
    default AccountManager getAccountManager() { return getModule(AccountManager.class); }
    default FriendInfoCache getAccountModifyModule() { return getAccountAuthModule(); }
    default AccountNoteModule getAccountNoteModule() { return getModule(AccountNoteModule.class); }
    default ActivityManager2 getActivityManager() { return getAppModule(); }
    /**
     * ActivityModule is also reached through getInviteManager, getInviteModule and
     * getScoreManager, all asking getModule for the same class.
     */
    default ActivityModule getActivityModule() { return getModule(ActivityModule.class); }
    default AppUpdateManager getAppUpdateManager() { return getSystemConfigModule(); }
    default AccountManager getAuthModule() { return getModule(AccountManager.class); }
    default RedotManager getBadgeModule() { return getEventBusModule(); }
    default VoiceChatBusiness getChatAudioModule() { return getChatExtraModule(); }
    default ChatBgModule getChatBgModule() { return getChatStateModule(); }
    default SocketConnectModule getChatCore() { return getSystemSyncModule(); }
    /**
     * ChatDBHelper is reached only through getModule; getChatMsgManager, getChatMsgStorage,
     * getMessageManager, getMsgEntityModule, getMsgModule and getMsgStore ask for the same class.
     */
    default ChatDBHelper getChatDBHelper() { return getModule(ChatDBHelper.class); }
    default ChatDao getChatDao() { return getChatPluginModule(); }
    default ChatEmojiModule getChatEmojiModule() { return getChatSearchModule(); }
    default ChatGroupUtils getChatGroupUtils() { return getChatHistoryModule(); }
    default ChatImgModule getChatImgModule() { return getChatSessionModule(); }
    default ChatRecentModule getChatListModule() { return getChatRoomModule(); }
    default ChatLocationModule getChatLocationModule() { return getChatDaoModule(); }
    /**
     * ChatManager is reached by this method alone.
     */
    default ChatManager getChatManager() { return getModule(ChatManager.class); }
    default ChatDao getChatMsgDao() { return getChatPluginModule(); }
    default ChatDBHelper getChatMsgManager() { return getModule(ChatDBHelper.class); }
    default ChatModule getChatMsgModule() { return getChatModule(); }
    default ChatMsgNotifier getChatMsgNotifier() { return getChatGroupModule(); }
    default ChatDBHelper getChatMsgStorage() { return getModule(ChatDBHelper.class); }
    default ChatMsgNotifier getChatNotifier() { return getChatGroupModule(); }
    default ChatRecentModule getChatRecentModule() { return getChatRoomModule(); }
    default ChatDao getChatStore() { return getChatPluginModule(); }
    /**
     * Target of ensureInit, ensureReady, refresh and updateContactList.
     */
    default ChatUpdateModule getChatUpdateModule() { return getModule(ChatUpdateModule.class); }
    default ChatVideoBusiness getChatVideoBusiness() { return getChatMessageModule(); }
    default ChatVideoBusiness getChatVideoModule() { return getChatMessageModule(); }
    default VoiceChatBusiness getChatVoiceModule() { return getChatExtraModule(); }
    /**
     * ConfigModule is also reached through getFeatureManager, getFeatureModule and
     * getFunctionConfig.
     */
    default ConfigModule getConfigModule() { return getModule(ConfigModule.class); }
    default SocketConnectModule getConnectModule() { return getSystemSyncModule(); }
    default SocketConnectModule getConnectionModule() { return getSystemSyncModule(); }
    default ContactVerifyManager getContactVerifyManager() { return getContactRequestModule(); }
    default ChatRecentModule getConversationModule() { return getChatRoomModule(); }
    default RedotManager getCounterManager() { return getEventBusModule(); }
    default CountryRepository getCountryManager() { return getSystemTaskModule(); }
    default CountryRepository getCountryModule() { return getSystemTaskModule(); }
    default CountryRepository getCountryRepository() { return getSystemTaskModule(); }
    default DatabaseManager getDaoManager() { return getSystemCoreModule(); }
    default DatabaseManager getDataManager() { return getSystemCoreModule(); }
    default DatabaseManager getDatabaseManager() { return getSystemCoreModule(); }
    default DatabaseManager getDatabaseModule() { return getSystemCoreModule(); }
    default DatabaseManager getDbHelper() { return getSystemCoreModule(); }
    default DatabaseManager getDbManager() { return getSystemCoreModule(); }
    default DatabaseManager getDbModule() { return getSystemCoreModule(); }
    default DirectSendBusiness getDirectSendBusiness() { return getChatFileModule(); }
    default ChatEmojiModule getDownloadModule() { return getChatSearchModule(); }
    default ChatEmojiModule getEmojiModule() { return getChatSearchModule(); }
    default EmoticonManager getEmoticonManager() { return getEmoticonModule(); }
    default ConfigModule getFeatureManager() { return getModule(ConfigModule.class); }
    default ConfigModule getFeatureModule() { return getModule(ConfigModule.class); }
    default DirectSendBusiness getFileBusiness() { return getChatFileModule(); }
    /**
     * FriendManager is also reached through getFriendModule.
     */
    default FriendManager getFriendManager() { return getModule(FriendManager.class); }
    default FriendManager getFriendModule() { return getModule(FriendManager.class); }
    default PossibleFriendManager getFriendNoticeModule() { return getContactManager(); }
    /**
     * FriendRequestManager is also reached through getFriendRequestModule and
     * getRequestFriendModule.
     */
    default FriendRequestManager getFriendRequestManager() { return getModule(FriendRequestManager.class); }
    default FriendRequestManager getFriendRequestModule() { return getModule(FriendRequestManager.class); }
    /**
     * Gives PossibleFriendModule, the same class as getPossibleFriendModule.
     */
    default PossibleFriendModule getFriendSyncModule() { return getModule(PossibleFriendModule.class); }
    default ConfigModule getFunctionConfig() { return getModule(ConfigModule.class); }
    default SocketConnectModule getGcmModule() { return getSystemSyncModule(); }
    default ChatGroupUtils getGroupChatModule() { return getChatHistoryModule(); }
    default GroupContactManager getGroupContactManager() { return getContactSyncModule(); }
    /**
     * GroupManager is also reached through getGroupMemberModule and getGroupModule.
     */
    default GroupManager getGroupManager() { return getModule(GroupManager.class); }
    default GroupManager getGroupMemberModule() { return getModule(GroupManager.class); }
    default GroupManager getGroupModule() { return getModule(GroupManager.class); }
    default ActivityModule getInviteManager() { return getModule(ActivityModule.class); }
    default ActivityModule getInviteModule() { return getModule(ActivityModule.class); }
    /**
     * Goes straight to getModule, while getLbsService goes through getLocalStorageModule.
     */
    default LbsService getLbsModule() { return getModule(LbsService.class); }
    default LbsService getLbsService() { return getLocalStorageModule(); }
    default LocationModule getLocationModule() { return getSystemNetworkModule(); }
    default AccountLoginModule getLoginModule() { return getAccountLoginModule(); }
    default ChatVideoBusiness getMediaModule() { return getChatMessageModule(); }
    default ChatDBHelper getMessageManager() { return getModule(ChatDBHelper.class); }
    default ChatDao getMessageModule() { return getChatPluginModule(); }
    default RegisterModule getMobileModule() { return getAccountProfileModule(); }
    /**
     * Goes straight to getModule, while getMomentModule goes through getSnsModule.
     */
    default MomentModule getMomentManager() { return getModule(MomentModule.class); }
    default MomentModule getMomentModule() { return getSnsModule(); }
    default ChatDao getMsgDao() { return getChatPluginModule(); }
    default ChatDBHelper getMsgEntityModule() { return getModule(ChatDBHelper.class); }
    /**
     * MsgReceiver is reached by this method alone.
     */
    default MsgReceiver getMsgHandler() { return getModule(MsgReceiver.class); }
    default ChatDBHelper getMsgModule() { return getModule(ChatDBHelper.class); }
    default ChatMsgNotifier getMsgNotifyModule() { return getChatGroupModule(); }
    default ChatDBHelper getMsgStore() { return getModule(ChatDBHelper.class); }
    default ChatMsgNotifier getNoticeModule() { return getChatGroupModule(); }
    default ChatMsgNotifier getNotificationModule() { return getChatGroupModule(); }
    default SyncSettings getNotifyModule() { return getSystemNotifyModule(); }
    default P2PChatManager getP2PChatManager() { return getChatNotifyModule(); }
    default P2PChatManager getP2PManager() { return getChatNotifyModule(); }
    default MomentModule getPhotoSnsModule() { return getSnsModule(); }
    default PossibleFriendManager getPossibleFriendManager() { return getContactManager(); }
    default PossibleFriendModule getPossibleFriendModule() { return getModule(PossibleFriendModule.class); }
    default ChatRecentModule getRecentChatModule() { return getChatRoomModule(); }
    default ChatRecentModule getRecentModule() { return getChatRoomModule(); }
    default ChatRecentModule getRecentMsgModule() { return getChatRoomModule(); }
    default RecvMsgModule getRecvMsgModule() { return getBusinessModule(); }
    default RedotManager getRedDotModule() { return getEventBusModule(); }
    default RedotManager getRedPointManager() { return getEventBusModule(); }
    default RedotManager getRedPointModule() { return getEventBusModule(); }
    default RedotManager getRedotManager() { return getEventBusModule(); }
    default RegisterModule getRegisterModule() { return getAccountProfileModule(); }
    default FriendRequestManager getRequestFriendModule() { return getModule(FriendRequestManager.class); }
    default ActivityModule getScoreManager() { return getModule(ActivityModule.class); }
    default P2PChatManager getSecretChatModule() { return getChatNotifyModule(); }
    default AccountLoginModule getSessionModule() { return getAccountLoginModule(); }
    default MomentModule getSnsDbManager() { return getSnsModule(); }
    default MomentModule getSnsManager() { return getModule(MomentModule.class); }
    default SocketConnectModule getSocketConnectModule() { return getSystemSyncModule(); }
    default SocketConnectModule getSocketModule() { return getSystemSyncModule(); }
    default ContactModule getStateModule() { return getContactModule(); }
    /**
     * Also fetched by onSayHelloChanged.
     */
    default ChatLaunchTracker getStatsModule() { return getModule(ChatLaunchTracker.class); }
    /**
     * Gives StickerModule, a different class from the StickerManager that getStickerManager and
     * getStickerModule return.
     */
    default StickerModule getStickerImageModule() { return getModule(StickerModule.class); }
    default StickerManager getStickerManager() { return getModule(StickerManager.class); }
    default StickerManager getStickerModule() { return getModule(StickerManager.class); }
    default EmoticonManager getStickerRecentModule() { return getEmoticonModule(); }
    /**
     * SyncDbManager is reached by this method alone.
     */
    default SyncDbManager getSyncDbManager() { return getModule(SyncDbManager.class); }
    default SyncModule getSyncModule() { return getSystemHelperModule(); }
    default SyncSettings getSyncSettingModule() { return getSystemNotifyModule(); }
    default SyncSettings getSyncSettings() { return getSystemNotifyModule(); }
    default SysDbModule getSysDbModule() { return getSystemUpdateModule(); }
    default FriendInfoCache getThirdContactModule() { return getAccountAuthModule(); }
    default FriendInfoCache getThirdPartyManager() { return getAccountAuthModule(); }
    default ChatRecentModule getUnreadModule() { return getChatRoomModule(); }
    default AppUpdateManager getUpdateManager() { return getSystemConfigModule(); }
    default ChatImgModule getUploadModule() { return getChatSessionModule(); }
    default ActivityManager2 getUserCenterManager() { return getAppModule(); }
    default DatabaseManager getUserDb() { return getSystemCoreModule(); }
    default AccountModule getUserModule() { return getAccountModule(); }
    default AppUpdateManager getVersionModule() { return getSystemConfigModule(); }
    default ChatVideoBusiness getVideoBusiness() { return getChatMessageModule(); }
    default ChatVideoBusiness getVideoModule() { return getChatMessageModule(); }
    /**
     * FriendCacheModule is also reached through getVkModule.
     */
    default FriendCacheModule getVkFriendModule() { return getModule(FriendCacheModule.class); }
    default FriendCacheModule getVkModule() { return getModule(FriendCacheModule.class); }
    default VoiceChatBusiness getVoiceBusiness() { return getChatExtraModule(); }
    default VoiceChatBusiness getVoiceChatBusiness() { return getChatExtraModule(); }
    default VoiceChatBusiness getVoiceModule() { return getChatExtraModule(); }
    default VoipChatManager getVoipChatManager() { return getChatMediaModule(); }
    /**
     * VoipManager is also reached through getVoipModule, and differs from the VoipChatManager that
     * getVoipChatManager returns.
     */
    default VoipManager getVoipManager() { return getModule(VoipManager.class); }
    default VoipManager getVoipModule() { return getModule(VoipManager.class); }
    default ActivityManager2 getWebModule() { return getAppModule(); }
}
