/*
 * Builds two lists from the device address book and keeps the server's set of synced phone numbers
 * in step with it. The first list holds contacts already matched as possible friends of type 7;
 * the second holds the remaining contacts that could be invited. loadPhoneContacts queries the
 * phone numbers, fills the static possibleFriends map under lock, and compares the numbers with
 * the store so the possible friend module can sync new ones and unsync removed ones. It then calls
 * loadFriendLists, which delivers both lists to the ContactSearchListener on the UI thread. The
 * static flags contactsChanged and queryInProgress are shared across instances; they hold back a
 * second query while one runs and trigger a rerun after the content observer reports a change. The
 * sync callback bound in loadData writes the stored mobile_friend list that loadFriendLists reads.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.listener.PossibleFriendCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.util.Logger;
import com.syvitia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class ContactSearchPresenter extends BasePresenter {
    /**
     * A zero-length array used only as a monitor; it guards possibleFriends between the query task
     * and the two list builders.
     */
    static final byte[] lock = new byte[0];

    /**
     * Keyed by normalized phone number. The LinkedHashMap keeps the cursor's display-name order,
     * and a number seen twice keeps its first position but takes the later nickname.
     */
    static Map<String, PossibleFriend> possibleFriends = new LinkedHashMap<>();

    /**
     * Static, so shared by every presenter instance. It is true from the start of a contacts query
     * until its continuation finishes, or until resetState runs.
     */
    static boolean queryInProgress = false;

    /**
     * Starts true so the first loadPhoneContacts runs a query. The content observer sets it, and
     * starting a query clears it.
     */
    static boolean contactsChanged = true;

    public interface ResultCallback {
        void onResult(int statusCode);
    }

    public interface ContactSearchListener {
        public void onContactsLoaded(ArrayList<SearchBean> listFriend, ArrayList<SearchBean> listPosFriend);

        public void onSyncStarted();

        public void onSyncFinished();

        public void onError(int errCode, String errMsg);
    }

    /**
     * May be null; every callback checks it before use.
     */
    ContactSearchListener listener;

    public ContactSearchPresenter(ContactSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        // After a sync, the comma-joined number list built by the last contact query is persisted
        // as mobile_friend, except when syncType is 1 and state is 2. Nothing is written while the
        // list is null or empty. loadFriendLists reads this value back to prune third-party
        // friends.
        bindModule(getContactManager(), new PossibleFriendCallback() {
            @Override
            public void onSyncDone(int syncType, int state) {
                if ((syncType != 1 || state != 2) && !TextUtils.isEmpty(mobileFriendList)) {
                    getStore().getPrefs().edit().putString("mobile_friend", mobileFriendList.toString()).apply();
                }
                if (listener != null) {
                    listener.onSyncFinished();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }
        });
    }

    public final void init() {
        Context context = getContext();
        // The migration task runs in the background only while the mobile_friend_migrated flag is
        // false.
        if (!SystemConfig.getInstance().getBoolean("mobile_friend_migrated", false)) {
            Task.callInBackground(new MobileFriendMigrationTask(context));
        }
    }

    private MobileFriendStore store;

    /**
     * Created lazily on first use, from whichever thread asks first.
     */
    final MobileFriendStore getStore() {
        if (store == null) {
            store = new MobileFriendStore();
        }
        return store;
    }

    public static void clearContactCache() {
        CoreManager2.getInstance().getPossibleFriendManager().clearUnread(7);
    }

    static PossibleFriendModule getContactManager() {
        return CoreManager2.getInstance().getPossibleFriendModule();
    }

    public static List<PossibleFriend> getPossibleFriends() {
        return CoreManager2.getInstance().getPossibleFriendModule().getAllPossibleFriends();
    }

    public static AccountInfo getAccountInfo() {
        return CoreManager2.getInstance().getAccountModule().getAccountInfo();
    }

    /**
     * Returns the shared static state to its starting values, so the next loadPhoneContacts runs a
     * fresh query and the candidate map is empty until that query fills it.
     */
    public static void resetState() {
        contactsChanged = true;
        queryInProgress = false;
        possibleFriends.clear();
    }

    public final void registerContactObserver() {
        // Observes descendants too, so any change under the contacts URI only sets
        // contactsChanged. Nothing is reloaded here; the next loadPhoneContacts picks the change
        // up, and a change during a running query makes the continuation run another pass.
        getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        contactsChanged = true;
                    }
        });
    }

    public final void loadPhoneContacts() {
        // Three cases. If nothing changed, the lists are rebuilt from cached data. If something
        // changed and no query is running, a query starts. If a query is already running, nothing
        // happens here; its continuation sees contactsChanged and reruns.
        if (!contactsChanged) {
            loadFriendLists();
        } else if (!queryInProgress) {
            queryInProgress = true;
            // The flag is cleared before the query starts, so an observer notice that arrives
            // during the query sets it again and is not lost.
            contactsChanged = false;
            // The query asks for the number and display name of every phone row, sorted by the
            // primary sort key, and onQueryComplete comes back on the thread that created the
            // handler.
            new AsyncQueryHandler(getContext().getContentResolver()) {
                @Override
                protected final void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                    super.onQueryComplete(token, cookie, cursor);
                    // Cursor processing moves onto a Bolts background thread, and the finally
                    // block closes the cursor whether or not processing throws.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public final Void call() throws Exception {
                            try {
                            synchronized (lock) {
                                // The map is rebuilt from scratch under the lock, so the list
                                // builders never see it half filled. An empty or null cursor
                                // leaves it empty and skips all sync work.
                                possibleFriends.clear();
                                if (cursor != null && cursor.moveToFirst()) {
                                    List<PossibleFriend> friends = getPossibleFriends();
                                    // friendNumbers collects the numbers of possible friends
                                    // already known with contact type 7, plus the user's bound
                                    // mobile, with the zone code stripped so they compare with
                                    // contact numbers stripped the same way. The length check
                                    // skips empty and one-character values.
                                    Set<String> friendNumbers = new HashSet<>();
                                    CountryRepository countryManager = CoreManager2.getInstance().getCountryManager();
                                    for (PossibleFriend friend : friends) {
                                        if (friend != null && friend.getContactType() == 7) {
                                            String phone = friend.getPcThirdID();
                                            if (phone != null && phone.length() > 1) {
                                                friendNumbers.add(countryManager.stripZoneCode(phone));
                                            }
                                        }
                                    }
                                    String phone = getAccountInfo().getBindMobile();
                                    if(phone != null && phone.length() > 1) {
                                        friendNumbers.add(countryManager.stripZoneCode(phone));
                                    }
                                    ArrayList<String> allContacts = new ArrayList<>();
                                    do {
                                        // Column 0 is NUMBER and column 1 is DISPLAY_NAME,
                                        // following the projection order passed to startQuery.
                                        phone = cursor.getString(0);
                                        if(phone != null) {
                                            phone = StringUtils.normalizePhone(phone);
                                            // A contact whose stripped number is already in
                                            // friendNumbers still enters possibleFriends, but it
                                            // stays out of allContacts, so it is neither synced
                                            // nor written to mobile_friend.
                                            boolean isValidFriend = !friendNumbers.contains(countryManager.stripZoneCode(phone));
                                            String nickName = cursor.getString(1);
                                            PossibleFriend possibleFriend = new PossibleFriend();
                                            // When the contact has no display name, its normalized
                                            // number serves as the nickname.
                                            if (TextUtils.isEmpty(nickName)) {
                                                possibleFriend.setNickName(phone);
                                            } else {
                                                possibleFriend.setNickName(nickName);
                                            }
                                            possibleFriend.setPcThirdID(phone);
                                            possibleFriends.put(phone, possibleFriend);
                                            if (isValidFriend) {
                                                allContacts.add(phone);
                                            }
                                        }
                                    } while (cursor.moveToNext());

                                    // The set drops duplicates while the string keeps them; for
                                    // example, allContacts [a, b, a] gives the set {a, b} and the
                                    // string "a,b,a" once the trailing comma is removed.
                                    Set<String> phoneNumbers = new HashSet<>();
                                    mobileFriendList = new StringBuilder();
                                    for (String no : allContacts) {
                                        phoneNumbers.add(no);
                                        mobileFriendList.append(no).append(",");
                                    }
                                    if (mobileFriendList.length() > 0) {
                                        mobileFriendList.deleteCharAt(mobileFriendList.length() - 1);
                                    }
                                    // The difference with the store's ids decides the sync calls.
                                    // For example, device numbers {1, 2, 3} and stored ids {2, 4}
                                    // give sync for 1 and 3, and unsync for 4.
                                    Set<String> unsyncedNumbers = getStore().getMobileFriendIds();
                                    List<String> newNumbers = new ArrayList<>();
                                    for (String no : phoneNumbers) {
                                        if (!unsyncedNumbers.contains(no)) {
                                            newNumbers.add(no);
                                        }
                                    }

                                    int size = newNumbers.size();
                                    if (size > 0) {
                                        String[] syncPhones = new String[size];
                                        for (int i = 0; i < size; i++) {
                                            syncPhones[i] = newNumbers.get(i);
                                        }

                                        // When offline or logged out, no sync request is sent; the
                                        // listener gets onSyncStarted and the lists are rebuilt
                                        // from cached data.
                                        if (isOnlineAndLoggedIn(false)) {
                                            getContactManager().syncPhoneFriends(syncPhones);
                                        } else {
                                            if (listener != null) {
                                                listener.onSyncStarted();
                                                loadFriendLists();
                                            }
                                        }
                                    } else {
                                        // With no new numbers the lists are rebuilt at once; the
                                        // continuation rebuilds them again after this task ends.
                                        if (listener != null) {
                                            loadFriendLists();
                                        }
                                    }
                                    // The same list is reused for numbers stored but no longer on
                                    // the device, and empty stored entries are skipped.
                                    newNumbers.clear();
                                    for (String no : unsyncedNumbers) {
                                        if (!TextUtils.isEmpty(no)) {
                                            if (!phoneNumbers.contains(no)) {
                                                newNumbers.add(no);
                                            }
                                        }
                                    }
                                    int unsyncSize = newNumbers.size();
                                    if (unsyncSize > 0) {
                                        String[] unsyncPhones = new String[unsyncSize];
                                        for (int i = 0; i < unsyncSize; i++) {
                                            unsyncPhones[i] = newNumbers.get(i);
                                        }

                                        if (isOnlineAndLoggedIn(false)) {
                                            getContactManager().unsyncPhoneFriends(unsyncPhones);
                                        } else {
                                            // When offline, the unsync is skipped and only
                                            // onSyncStarted is reported.
                                            if (listener != null) {
                                                listener.onSyncStarted();
                                            }
                                        }
                                    }
                                }
                            }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            return null;
                        }
                    }).continueWith(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            // continueWith runs on the UI thread even when the background task
                            // threw. It releases the in-progress flag, rebuilds the lists, and
                            // starts one more pass if the observer fired while this query ran.
                            queryInProgress = false;
                            loadFriendLists();
                            if (contactsChanged) {
                                loadPhoneContacts();
                                contactsChanged = false;
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, null);
                }
            }.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
        }
    }

    /**
     * Delivers a snapshot of possibleFriends taken under the lock. Each entry gets its
     * bracket-stripped nickname as heading and its number as second line. The result goes out as
     * the second list with a null first list, and nothing runs without a listener.
     */
    public final void loadPossibleFriends() {
        if(listener != null) {
            Task.callInBackground(new Callable<List<SearchBean>>() {
                @Override
                public final List<SearchBean> call() throws Exception {
                    final List<SearchBean> lists = new ArrayList<>();
                    synchronized (lock) {
                    if (possibleFriends != null && possibleFriends.size() > 0) {
                        for (String phone : possibleFriends.keySet()) {
                            PossibleFriend posFriend = possibleFriends.get(phone);
                            final SearchBean bean = new SearchBean(posFriend);
                            bean.headString = ContactNameUtil.stripBrackets(posFriend.getNickName());
                            bean.secondString = posFriend.getPcThirdID();
                            bean.inviteAvatarUrl = "";
                            lists.add(bean);
                        }
                    }
                    }
                    return lists;
                }
            }).continueWith(new Continuation<List<SearchBean>, Object>() {
                @Override
                public final Object then(Task<List<SearchBean>> task) throws Exception {
                    if (listener != null) {
                        listener.onContactsLoaded(null, (ArrayList<SearchBean>) task.getResult());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }
    }

    /**
     * Builds both lists in the background and hands them to the listener on the UI thread.
     * friendBeans holds type-7 possible friends with no request whose opcode is other than 3.
     * candidateBeans holds possibleFriends entries whose number does not end with any known
     * number.
     */
    public final void loadFriendLists() {
        if(listener != null) {
            final ArrayList<SearchBean> friendBeans = new ArrayList<>();
            final ArrayList<SearchBean> candidateBeans = new ArrayList<>();
            Task.callInBackground(new Callable<Void>() {
                @Override
                public final Void call() throws Exception {
                    if (candidateBeans != null && friendBeans != null) {
                        // An absent preference yields a one-element array holding an empty string,
                        // and that list is passed on as is to deleteMissingThirdPartyFriends.
                        String[] phones = getStore().getPrefs().getString("mobile_friend", "").split(",");
                        final List<String> mobileFriendList = new ArrayList<>();
                        for (String phone : phones) {
                            mobileFriendList.add(phone);
                        }
                        CoreManager2.getInstance().getPossibleFriendModule().deleteMissingThirdPartyFriends(mobileFriendList);

                        ArrayList<SearchBean> tempBeanList = new ArrayList<>();
                        //Load friend list
                        List<PossibleFriend> posFriends = getPossibleFriends();
                        final Set<String> requestedFriends = new HashSet<>();
                        final List<RequestFriend> invites = CoreManager2
                                .getInstance().getRequestFriendModule().getRequestFriendList();
                        for (final RequestFriend invite : invites) {
                            // Users named in a request whose opcode is not 3 are left out of the
                            // friend list below.
                            if (invite.getOpcode() != 3) {
                                requestedFriends.add(invite.getUserName());
                            }
                        }
                        if (posFriends != null && posFriends.size() > 0) {
                            for (PossibleFriend posFriend : posFriends) {
                                if (!requestedFriends.contains(
                                        posFriend.getUserName())
                                        && posFriend.getContactType() == 7) {
                                    // For matched friends, the heading is the device address-book
                                    // name for the number, blank if none, and the nickname goes to
                                    // the second line. Candidate beans use the opposite order.
                                    String headString = FriendManager.getContactNameByPhone(posFriend.getPcThirdID());
                                    if (TextUtils.isEmpty(headString)) {
                                        headString = "";
                                    }

                                    final SearchBean bean = new SearchBean(posFriend);
                                    bean.headString = headString;
                                    bean.secondString = ContactNameUtil.stripBrackets(posFriend.getNickName());
                                    bean.inviteAvatarUrl = "";
                                    tempBeanList.add(bean);
                                }
                            }
                        }

                        friendBeans.addAll(tempBeanList);

                        //Load Possible friends
                        if (possibleFriends != null && possibleFriends.size() > 0) {
                            // existingFriends gathers the numbers hidden from the candidate list:
                            // matched friends, cached friends and the user's own mobile. A matched
                            // friend's number is stripped whenever its zone code is recognized and
                            // a default country exists. A cached friend's number is stripped only
                            // when its zone code equals the user's, and is otherwise kept whole.
                            Set<String> existingFriends = new HashSet<>();
                            CountryRepository countryManager = CoreManager2.getInstance().getCountryManager();
                            Country userCountry = countryManager.getDefaultCountry();
                            for(SearchBean bean : friendBeans) {
                                if(bean != null) {
                                    String pcMobile = bean.possfriend.getPcThirdID();
                                    if (!TextUtils.isEmpty(pcMobile)) {
                                        Country country = countryManager.findByZoneCode(pcMobile);
                                        if (country != null && userCountry != null) {
                                            existingFriends.add(countryManager.stripZoneCode(pcMobile));
                                        } else {
                                            existingFriends.add(pcMobile);
                                        }
                                    }
                                }
                            }
                            List<Friend> fnds = CoreManager2.getInstance().getFriendModule().getCachedFriends();
                            for (Friend fnd : fnds) {
                                if(fnd != null) {
                                    String pcMobile = fnd.getPcMobile();
                                    if (!TextUtils.isEmpty(pcMobile)) {
                                        Country country = countryManager.findByZoneCode(pcMobile);
                                        if (country != null && userCountry != null) {
                                            if (country.zoneCode.equals(userCountry.zoneCode)) {
                                                existingFriends.add(countryManager.stripZoneCode(pcMobile));
                                            } else {
                                                existingFriends.add(pcMobile);
                                            }
                                        } else {
                                            existingFriends.add(pcMobile);
                                        }
                                    }
                                }
                            }
                            String mobile = getAccountInfo().getBindMobile();
                            if (mobile != null && mobile.length() > 1) {
                                existingFriends.add(countryManager.stripZoneCode(mobile));
                            }
                            synchronized (lock) {
                            if (possibleFriends != null && possibleFriends.size() > 0) {
                                for (String phone : possibleFriends.keySet()) {
                                    boolean added = false;
                                    for (String number : existingFriends) {
                                        // The match is by suffix, so a contact saved with a
                                        // country prefix still hides a stripped number; for
                                        // example, contact "+71234567890" is hidden by the known
                                        // number "1234567890".
                                        if (phone.endsWith(number)) {
                                            added = true;
                                            break;
                                        }
                                    }
                                    if (!added) {
                                        PossibleFriend posFriend = possibleFriends.get(phone);
                                        final SearchBean bean = new SearchBean(posFriend);
                                        bean.headString = ContactNameUtil.stripBrackets(posFriend.getNickName());
                                        bean.secondString = posFriend.getPcThirdID();
                                        bean.inviteAvatarUrl = "";
                                        candidateBeans.add(bean);
                                    }
                                }
                            }
                            }
                        }
                    } else {
                        Logger.log("list error");
                    }
                    return null;
                }
            }).continueWith(new Continuation<Void, Object>() {
                @Override
                public final Object then(Task<Void> task) throws Exception {
                    if (listener != null) {
                        listener.onContactsLoaded(friendBeans, candidateBeans);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }
    }

    /**
     * The phone and nick arrays are forwarded unchanged, and the callback, which may be null,
     * receives only the status code.
     */
    public final void inviteContacts(String[] phones, String[] nicks, final ResultCallback callback) {
        MobileInviteCallback inviteCallback = new MobileInviteCallback(getObserverRegistry()) {
            @Override
            public void onInviteResult(int statusCode, Object data) {
                if(callback != null) {
                    callback.onResult(statusCode);
                }
            }
        };
        getContactManager().inviteMobileContacts(phones, nicks, inviteCallback);
    }

    public static boolean isTipEnabled() {
        return CoreManager2.getInstance().getActivityModule().isTipActive();
    }

    public static String getTipContent() {
        return CoreManager2.getInstance().getActivityModule().getTipText();
    }

    /**
     * The tip entry is chosen by language: "en" reads entry 0 and "ru" reads entry 1, each only
     * when TipCount is large enough. Any other language, or no activity, returns an empty string.
     */
    public static String getTipSms() {
        String txt = "";
        ActivityModule module = CoreManager2.getInstance().getActivityModule();
        if (module.activity != null) {
            String language = SystemConfig.getInstance().getLanguage();
            if ("en".equals(language)) {
                if(module.activity.TipCount > 0) {
                    txt = module.activity.TipList[0].Sms;
                }
            } else if ("ru".equals(language)) {
                if(module.activity.TipCount > 1) {
                    txt = module.activity.TipList[1].Sms;
                }
            }
        }
        return txt;
    }

    /**
     * Written by the query task and read by the sync callback bound in loadData. It stays null
     * until the first query that returns contacts.
     */
    StringBuilder mobileFriendList;
}
