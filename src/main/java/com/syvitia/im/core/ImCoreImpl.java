/*
 * Implements ImCore as a registry that builds each module by reflection on first request, attaches
 * it to this core, caches it by class and then tells the listeners registered for that class.
 * There are two caches. lazyModules, used by getModule and most getters, is released and emptied
 * by reset, while eagerModules, used only by getSystemCoreModule and getSystemSyncModule, is kept
 * across reset. Despite its name, the eager cache also creates modules only when first asked.
 * addListener maps each listener to a module class read from its generic interface, and
 * notifyModuleReady looks that list up by the module's exact runtime class.
 */
package com.syvitia.im.core;

import android.content.Context;

import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.BaseModule;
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
import com.syvitia.im.core.module.system.DatabaseManager;
import com.syvitia.im.core.module.system.LocationModule;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SyncModule;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.module.system.SysDbModule;
import com.syvitia.im.core.storage.ModelCallback;
import com.syvitia.utils.AppLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Package-private, so code outside com.syvitia.im.core reaches it through ImCoreProvider.
 */
final class ImCoreImpl implements ImCore {

    /**
     * Null until setContext is called; start and getContext hand it out as is.
     */
    private Context mContext;

    /**
     * Guarded by synchronizing on the map; reset releases every entry and empties it.
     */
    private HashMap<Class<? extends BaseModule>, BaseModule> lazyModules = new HashMap<>();
    /**
     * Guarded by its own monitor; no method here removes entries, so these modules last for the
     * life of this object.
     */
    private HashMap<Class<? extends BaseModule>, BaseModule> eagerModules = new HashMap<>();
    /**
     * Entries are never removed and reset leaves them, so listeners stay registered and are told
     * again when a module is rebuilt after reset.
     */
    private HashMap<Class<? extends BaseModule>, ArrayList<ModelCallback>> moduleListeners = new HashMap<>();

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void start() {
        // Passes mContext as it stands, which is null if setContext was not called first.
        ApiManager.init(mContext);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void reset() {
        // Clears both callback collections of the ApiManager singleton; eagerModules and
        // moduleListeners are left untouched.
        ApiManager api = ApiManager.getInstance();
        api.callbacks.clear();
        api.detailedCallbacks.clear();

        synchronized (lazyModules) {
            Collection<BaseModule> collection = lazyModules.values();
            if (collection != null) {
                for (BaseModule m : collection) {
                    // Release runs under the lazyModules lock, so a getter on another thread waits
                    // until the cache is emptied and then builds a new instance.
                    m.release();
                }
            }
            lazyModules.clear();
        }

        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();
    }

    @Override
    public void addListener(ModelCallback listener) {
        Class<?> cls = null;
        try {
            // Only the first interface the listener's own class declares is read. Example: new
            // ModelCallback<ChatModule>() {...} gives ChatModule, but a lambda, a raw
            // ModelCallback or a type-variable argument leaves cls null. A subclass declaring no
            // interface throws here and is caught, so such listeners are dropped without notice.
            Type type = listener.getClass().getGenericInterfaces()[0];
            // 泛型类
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type argType = parameterizedType.getActualTypeArguments()[0];
                if (argType instanceof Class<?>) {
                    cls = (Class<?>) argType;
                }
            }
        } catch (Exception e) {
            // Empty
        }

        if (cls != null) {
            synchronized (moduleListeners) {
                ArrayList<ModelCallback> listeners = moduleListeners.get(cls);
                if (listeners != null) {
                    // The same listener object is kept at most once per class.
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                    }
                } else {
                    listeners = new ArrayList<>();
                    listeners.add(listener);
                    // The unchecked cast is not checked at run time, so a non-module class can
                    // become a key; its listeners are simply never matched.
                    moduleListeners.put((Class<? extends BaseModule>) cls, listeners);
                }
            }
        }
    }

    private <T extends BaseModule> void notifyModuleReady(T m) {
        if (m != null) {
            ArrayList<ModelCallback> listeners = null;
            synchronized (moduleListeners) {
                // Looked up by the module's exact runtime class, so a listener keyed to a
                // superclass or interface of the module is not called.
                listeners = moduleListeners.get(m.getClass());
            }
            if (listeners != null) {
                // Runs outside the moduleListeners lock, on the thread that first asked for the
                // module and while getLazyModule or getEagerModule holds its cache lock.
                for (ModelCallback listener : listeners) {
                    listener.onModel(m);
                }
            }
        }
    }

    /**
     * Double-checked creation. The module needs an accessible no-argument constructor, and it is
     * attached before it is stored. Listeners run while the lazyModules lock is held. If creation
     * or attach fails, nothing is cached and null is returned, so the next call tries again.
     */
    private <T extends BaseModule> T getLazyModule(Class<T> cls) {
        BaseModule m;
        synchronized (lazyModules) {
            m = lazyModules.get(cls);
        }
        if (m != null)  // fast path
            return (T) m;

        synchronized (lazyModules) {
            m = lazyModules.get(cls);  // double check
            if (m != null) {
                return (T) m;
            }

            try {
                // newInstance also passes on any exception the constructor throws, which the catch
                // below handles.
                m = cls.newInstance();
                m.attach(this);
                lazyModules.put(cls, m);
                // Notification runs after the put, so if a listener throws, the module stays
                // cached and the catch returns it anyway.
                notifyModuleReady(m);
            } catch (Exception e) {
                AppLogger.errorLink("jdoe getModuleInstance e:" + e.getMessage());
                // Re-read: null when newInstance or attach failed, the stored module when only a
                // listener failed.
                m = lazyModules.get(cls);
            }
        }

        return (T) m;
    }

    /**
     * Same double-checked steps as getLazyModule but over eagerModules, which reset never touches;
     * failures print a stack trace instead of logging.
     */
    private <T extends BaseModule> T getEagerModule(Class<T> cls) {
        BaseModule m;
        synchronized (eagerModules) {
            m = eagerModules.get(cls);
        }
        if (m != null)  // fast path
            return (T) m;

        synchronized (eagerModules) {
            m = eagerModules.get(cls);  // double check
            if (m != null) {
                return (T) m;
            }
            try {
                m = cls.newInstance();
                m.attach(this);
                eagerModules.put(cls, m);
                notifyModuleReady(m);
            } catch (Exception e) {
                e.printStackTrace();
                m = eagerModules.get(cls);
            }
        }

        return (T) m;
    }

    @Override
    public <T extends BaseModule> T getModule(Class<T> cls) {
        // Any BaseModule class can be asked for; it shares the lazy cache with the named getters,
        // so getModule(ChatModule.class) and getChatModule() return the same object.
        return getLazyModule(cls);
    }

    @Override
    public DatabaseManager getSystemCoreModule() {
        // Eager cache, so this DatabaseManager outlives reset.
        return getEagerModule(DatabaseManager.class);
    }

    @Override
    public AccountModule getAccountModule() {
        return getLazyModule(AccountModule.class);
    }

    @Override
    public ChatModule getChatModule() {
        return getLazyModule(ChatModule.class);
    }

    @Override
    public SyncModule getSystemHelperModule() {
        return getLazyModule(SyncModule.class);
    }

    @Override
    public SyncSettings getSystemNotifyModule() {
        return getLazyModule(SyncSettings.class);
    }

    @Override
    public LbsService getLocalStorageModule() {
        return getLazyModule(LbsService.class);
    }

    @Override
    public SocketConnectModule getSystemSyncModule() {
        // Eager cache: reset neither releases nor drops this module.
        return getEagerModule(SocketConnectModule.class);
    }

    @Override
    public CountryRepository getSystemTaskModule() {
        return getLazyModule(CountryRepository.class);
    }

    @Override
    public RecvMsgModule getBusinessModule() {
        return getLazyModule(RecvMsgModule.class);
    }

    @Override
    public AccountInfo getAccountInfo() {
        // May build and attach AccountModule on the first call, which also notifies its listeners.
        AccountModule module = getAccountModule();
        return (module != null) ? module.getAccountInfo() : null;
    }

    @Override
    public AccountLoginModule getAccountLoginModule() {
        return getLazyModule(AccountLoginModule.class);
    }

    @Override
    public MomentModule getSnsModule() {
        return getLazyModule(MomentModule.class);
    }

    @Override
    public SysDbModule getSystemUpdateModule() {
        return getLazyModule(SysDbModule.class);
    }

    @Override
    public LocationModule getSystemNetworkModule() {
        return getLazyModule(LocationModule.class);
    }

    @Override
    public RegisterModule getAccountProfileModule() {
        return getLazyModule(RegisterModule.class);
    }

    @Override
    public ChatRecentModule getChatRoomModule() {
        return getLazyModule(ChatRecentModule.class);
    }

    @Override
    public FriendInfoCache getAccountAuthModule() {
        return getLazyModule(FriendInfoCache.class);
    }

    @Override
    public EmoticonManager getEmoticonModule() {
        return getLazyModule(EmoticonManager.class);
    }

    @Override
    public ContactModule getContactModule() {
        return getLazyModule(ContactModule.class);
    }

    @Override
    public AppUpdateManager getSystemConfigModule() {
        return getLazyModule(AppUpdateManager.class);
    }

    @Override
    public ChatImgModule getChatSessionModule() {
        return getLazyModule(ChatImgModule.class);
    }

    @Override
    public ChatVideoBusiness getChatMessageModule() {
        return getLazyModule(ChatVideoBusiness.class);
    }

    @Override
    public VoiceChatBusiness getChatExtraModule() {
        return getLazyModule(VoiceChatBusiness.class);
    }

    @Override
    public P2PChatManager getChatNotifyModule() {
        return getLazyModule(P2PChatManager.class);
    }

    @Override
    public ChatLocationModule getChatDaoModule() {
        return getLazyModule(ChatLocationModule.class);
    }

    @Override
    public ChatEmojiModule getChatSearchModule() {
        return getLazyModule(ChatEmojiModule.class);
    }

    @Override
    public DirectSendBusiness getChatFileModule() {
        return getLazyModule(DirectSendBusiness.class);
    }

    @Override
    public ChatMsgNotifier getChatGroupModule() {
        return getLazyModule(ChatMsgNotifier.class);
    }

    @Override
    public ChatBgModule getChatStateModule() {
        return getLazyModule(ChatBgModule.class);
    }

    @Override
    public PossibleFriendManager getContactManager() {
        return getLazyModule(PossibleFriendManager.class);
    }

    @Override
    public ChatGroupUtils getChatHistoryModule() {
        return getLazyModule(ChatGroupUtils.class);
    }

    @Override
    public GroupContactManager getContactSyncModule() {
        return getLazyModule(GroupContactManager.class);
    }

    @Override
    public ContactVerifyManager getContactRequestModule() {
        return getLazyModule(ContactVerifyManager.class);
    }

    @Override
    public RedotManager getEventBusModule() {
        return getLazyModule(RedotManager.class);
    }

    @Override
    public AccountModuleBase getAccountSettingsModule() {
        // Instantiated through newInstance like the rest, so AccountModuleBase must have an
        // accessible no-argument constructor or this returns null.
        return getLazyModule(AccountModuleBase.class);
    }

    @Override
    public LinkMessengerLaunch getFileTransferModule() {
        return getLazyModule(LinkMessengerLaunch.class);
    }

    @Override
    public ChatDao getChatPluginModule() {
        return getLazyModule(ChatDao.class);
    }

    @Override
    public VoipChatManager getChatMediaModule() {
        return getLazyModule(VoipChatManager.class);
    }

    @Override
    public ActivityManager2 getAppModule() {
        // Like the other lazy getters, this module is released by reset and rebuilt on the next
        // call.
        return getLazyModule(ActivityManager2.class);
    }

}
