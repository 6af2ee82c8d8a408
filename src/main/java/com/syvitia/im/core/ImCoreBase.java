/*
 * Declares the IM core's contract: set a context, start, reset, register listeners keyed by module
 * type, and fetch each module through its own getter. In ImCoreImpl each getter builds its module
 * on the first call, attaches it to the core and caches it, so later calls return the same object
 * until reset releases the lazily cached ones. The return type, not the getter's name, decides
 * which module comes back.
 */
package com.syvitia.im.core;

import android.content.Context;

import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.AccountModuleBase;
import com.syvitia.im.core.module.account.FriendInfoCache;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatLocationModule;
import com.syvitia.im.core.module.chat.ChatModule;
import com.syvitia.im.core.module.chat.ChatEmojiModule;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.DirectSendBusiness;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.VoiceChatBusiness;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.lbs.LbsService;
import com.syvitia.im.core.module.linkmessenger.LinkMessengerLaunch;
import com.syvitia.im.core.module.linkmessenger.RecvMsgModule;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.system.AppUpdateManager;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.storage.ModelCallback;

/**
 * getModule(Class), which ImCoreImpl overrides, comes from CoreManager or its supertypes.
 */
public interface ImCoreBase extends CoreManager {

    /**
     * start reads this context, so it is set first.
     */
    void setContext(Context context);

    /**
     * Only initializes ApiManager with the stored context; no module is created here.
     */
    void start();

    /**
     * Return the context passed to setContext.
     */
    Context getContext();

    /**
     * Releases the lazily created modules and clears the API callbacks.
     */
    void reset();

    /**
     * Registers a listener for the module type given by its generic interface argument.
     *
     * @param listener
     *            the data callback listener
     */
    void addListener(ModelCallback listener);

    /**
     * Get the account manager module
     *
     * @return the account manager instance
     */
    AccountModule getAccountModule();

    /**
     *  Get the chat message manager module
     *
     * @return the message manager instance
     */
    ChatModule getChatModule();

    /**
     * Each module is built with a no-argument newInstance call; if that or attach fails, the
     * getter returns null and tries again on the next call.
     */
    SyncSettings getSystemNotifyModule();

    LbsService getLocalStorageModule();

    /**
     * Served from the eager cache, so this SocketConnectModule is neither released nor dropped by
     * reset.
     */
    SocketConnectModule getSystemSyncModule();

    CountryRepository getSystemTaskModule();

    /**
     * ImCore re-declares this with the same return type.
     */
    RecvMsgModule getBusinessModule();

    /**
     * 获取当前登陆用户信息，账号模块不可用时返回null
     */
    AccountInfo getAccountInfo();

    AccountLoginModule getAccountLoginModule();

    ActivityManager2 getAppModule();

    MomentModule getSnsModule();

    AppUpdateManager getSystemConfigModule();

    LocationModule getSystemNetworkModule();

    RegisterModule getAccountProfileModule();

    ChatRecentModule getChatRoomModule();

    FriendInfoCache getAccountAuthModule();

    EmoticonManager getEmoticonModule();

    ContactModule getContactModule();

    ChatImgModule getChatSessionModule();

    /**
     * Returns ChatVideoBusiness; listeners registered for ChatVideoBusiness.class hear when it is
     * first built.
     */
    ChatVideoBusiness getChatMessageModule();

    VoiceChatBusiness getChatExtraModule();

    P2PChatManager getChatNotifyModule();

    ChatLocationModule getChatDaoModule();

    ChatEmojiModule getChatSearchModule();

    DirectSendBusiness getChatFileModule();

    ChatMsgNotifier getChatGroupModule();

    ChatBgModule getChatStateModule();

    PossibleFriendManager getContactManager();

    ChatGroupUtils getChatHistoryModule();

    GroupContactManager getContactSyncModule();

    ContactVerifyManager getContactRequestModule();

    RedotManager getEventBusModule();

    /**
     * Cached under AccountModuleBase itself, apart from the AccountModule that getAccountModule
     * returns.
     */
    AccountModuleBase getAccountSettingsModule();

    LinkMessengerLaunch getFileTransferModule();

    ChatDao getChatPluginModule();

    /**
     * Like every getter here except getSystemSyncModule, this is backed by the lazy cache that
     * reset empties.
     */
    VoipChatManager getChatMediaModule();

}
