/*
 * Matches the device address book against the user's friends, possible friends and bound account
 * numbers, and splits the results into matched users and contacts to invite. queryPhoneContacts
 * runs an AsyncQueryHandler query; AddressBookLoadTask reads the cursor in the background, refills
 * the static possibleFriends map keyed by normalized number and passes unknown numbers to
 * syncMobiles, which adds new numbers and removes vanished ones through the possible-friend
 * manager. QueryDoneContinuation then runs matchContacts, whose lists reach PhoneContactListener
 * on the UI thread. Static querying and needsReload flags, shared by all instances, block
 * overlapping queries and force a reread after ContactsChangeObserver reports a change.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.AsyncQueryHandler;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.MobileContact;
import com.syvitia.im.core.api.model.request.InviteMobileContactRequest;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public final class PhoneContactInviteSearch extends BasePresenter {
	/**
	 * Created lazily by getPrefs; syncMobiles reads the numbers already handled from it, and
	 * loadData writes the "mobile_friend" string into it.
	 */
	private MobileFriendStore prefs;

	/**
	 * Zero-length array used only as a monitor: AddressBookLoadTask holds it while it clears and
	 * refills possibleFriends.
	 */
	static final byte[] lock = new byte[0];

	// phone number, possible friend
	static Map<String, PossibleFriend> possibleFriends = new LinkedHashMap<>();

	/**
	 * True from the start of a query until QueryDoneContinuation runs, so further
	 * queryPhoneContacts calls during a query do nothing.
	 */
	static boolean querying = false;
	/**
	 * Starts true so the first queryPhoneContacts reads the address book; cleared when a query
	 * starts and set again by ContactsChangeObserver or resetQueryState.
	 */
	static boolean needsReload = true;

	// 新匹配的号码
	StringBuilder selectedMobiles;

	/**
	 * May be null; each use in this class checks it first.
	 */
	PhoneContactListener listener;

	public PhoneContactInviteSearch(PhoneContactListener listener) {
		this.listener = listener;
	}

	@Override
	public final void loadData() {
		bindModule(getContactModule(), new ContactLoadCallback() {
			@Override
			public void onContactNotify() {
				// selectedMobiles is built by syncMobiles; it is stored only when the module
				// notifies, and only if it holds at least one number.
				if (!TextUtils.isEmpty(selectedMobiles)) {
					getPrefs().getPrefs().edit().putString("mobile_friend", selectedMobiles.toString()).apply();
				}
				if (listener != null) {
					listener.onContactsSynced();
				}
			}

			@Override
			public void onContactNotifyResult(final int errCode, final String errMsg) {
				if (listener != null) {
					listener.onError(errCode, errMsg);
				}
			}
		});
	}

	final MobileFriendStore getPrefs() {
		if (prefs == null) {
			prefs = new MobileFriendStore();
		}
		return prefs;
	}

	public static void clearUnreadBadge() {
		RedotManager redot = ImCoreProvider.getInstance().getRedotManager();
		RedotManager.setUnreadFlag("contact_phone_unread");
		redot.core.getPossibleFriendManager().clearUnread(7);
		RedotManager.postFriendCommandRed();
	}

	/**
	 * Despite the name this returns the PossibleFriendManager; loadData binds to it, and the add,
	 * remove and invite calls go through it.
	 */
	static PossibleFriendManager getContactModule() {
		return ImCoreProvider.getInstance().getPossibleFriendManager();
	}

	public static List<PossibleFriend> getPossibleFriends() {
		return getContactModule().loadAllPossibleFriends();
	}

	public static ArrayList<Friend> getFriendList() {
		return ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
	}

	public static ArrayList<AccountInfo> getAccountInfos() {
		Map<String, AccountInfo> map = ImCoreProvider.getInstance().getAccountModule().getAccountMap();
		// Copies the account map's values into a new list for callers to iterate.
		ArrayList<AccountInfo> infos = new ArrayList<>(map.values());
		return infos;
	}

	/**
	 * Forces the next queryPhoneContacts to reread the address book and empties the cached
	 * numbers; clearing querying lets a new query start even if one is still running.
	 */
	public static void resetQueryState() {
		needsReload = true;
		querying = false;
		possibleFriends.clear();
	}

	public static boolean isTipEnabled() {
		return ImCoreProvider.getInstance().getActivityModule().isTipActive();
	}

	public static String getInviteTip() {
		return ImCoreProvider.getInstance().getActivityModule().getTipText();
	}

	/**
	 * Example: with language "ru" and TipCount 2 it returns TipList[1].Sms; with "en" and TipCount
	 * 1 it returns TipList[0].Sms; any other language, a too-small TipCount or no activity gives
	 * "".
	 */
	public static String getInviteSms() {
		ActivityModule activityModule = ImCoreProvider.getInstance().getActivityModule();
		String msg = "";
		if (activityModule.activity != null) {
			int idx = 0;
			String lang = ConfigManager.getInstance().getLanguageCode();
			if ("ru".equals(lang)) {
				idx = 1;
			}
			if ("en".equals(lang) && activityModule.activity.TipCount > 0) {
				msg = activityModule.activity.TipList[idx].Sms;
			} else if ("ru".equals(lang) && activityModule.activity.TipCount > 1) {
				msg = activityModule.activity.TipList[idx].Sms;
			}
		}
		return msg;
	}

	public final void queryPhoneContacts() {
		// While no reload is needed, the cached possibleFriends map is reused and only the
		// matching runs again; otherwise a query starts unless one is already running.
		if (!needsReload) {
			matchContacts();
		} else if (!querying) {
			querying = true;
			// Cleared before the query starts, so a change seen during the query sets it again and
			// QueryDoneContinuation queries once more.
			needsReload = false;

			AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContext().getContentResolver()) {
				@Override
				protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
					super.onQueryComplete(token, cookie, cursor);
					// Cursor reading moves to a background task; QueryDoneContinuation then runs
					// on the UI thread.
					Task.callInBackground(new AddressBookLoadTask(PhoneContactInviteSearch.this, cursor))
							.continueWith(new QueryDoneContinuation(PhoneContactInviteSearch.this), Task.UI_THREAD_EXECUTOR, null);
				}
			};
			String[] columns = new String[] {
					Phone.NUMBER, Phone.DISPLAY_NAME
			};

			// loadMatches reads the number at column 0 and the name at column 1, so the columns
			// array order matters; rows come sorted by the localized sort key.
			queryHandler.startQuery(0, null, Phone.CONTENT_URI, columns, null, null, "sort_key COLLATE LOCALIZED asc");
		}
	}

	/**
	 * Turns each cached address-book entry into a SearchBean, with the name as head and the number
	 * as second line. The result is delivered as the invite list with a null match list, in the
	 * map's insertion order, which is the cursor order.
	 */
	public final void loadPossibleFriends() {
		if (listener != null) {
			Task.callInBackground(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					ArrayList<SearchBean> searchRetList = new ArrayList<>();
					if (null != possibleFriends && possibleFriends.size() > 0) {
						for (String key : possibleFriends.keySet()) {
							PossibleFriend possfriend = possibleFriends.get(key);
							SearchBean bean = new SearchBean(possfriend);
							bean.headString = ContactNameUtil.stripBrackets(possfriend.getNickName());
							bean.secondString = possfriend.getPcThirdID();
							bean.inviteAvatarUrl = "";
							searchRetList.add(bean);
						}
					}
					return searchRetList;
				}
			}).continueWith(new Continuation() {
				@Override
				public Object then(Task task) throws Exception {
					if (listener != null) {
						listener.onSearchResults(null, (ArrayList<SearchBean>) task.getResult());
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR, null);
		}
	}

	/**
	 * Builds two lists in the background and delivers both on the UI thread. The match list holds
	 * possible friends found from the address book; the invite list holds cached numbers that
	 * match no known friend, possible friend or account.
	 */
	public final void matchContacts() {
		if (listener != null) {
			final ArrayList<SearchBean> matchedList = new ArrayList<>();
			final ArrayList<SearchBean> otherList = new ArrayList<>();
			Task.callInBackground(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					if (null != otherList && null != matchedList) {
						ArrayList<SearchBean> searchRetList = new ArrayList<>();
						// This local list shadows the static map, so the static map is named with
						// its class prefix below.
						List<PossibleFriend> possibleFriends = getPossibleFriends();
						List<RequestFriend> reqlist = ImCoreProvider.getInstance().getRequestFriendModule().getRequestFriendList();
						HashSet<String> reqUserNames = new HashSet<>();
						for (RequestFriend reqf : reqlist) {
							reqUserNames.add(reqf.getUserName());
						}
						if (possibleFriends != null && possibleFriends.size() > 0) {
							for (PossibleFriend possfriend : possibleFriends) {
								// Skips users who already have a pending friend request and keeps
								// only contact type 7; the head becomes the address-book name for
								// their number, or "" if there is none.
								if (!reqUserNames.contains(possfriend.getUserName()) && possfriend.getContactType() == 7) {
									String memo = ContactModule.getDisplayNameByPhone(possfriend.getPcThirdID());
									if (TextUtils.isEmpty(memo)) {
										memo = "";
									}
									SearchBean bean = new SearchBean(possfriend);
									bean.headString = memo;
									bean.secondString = ContactNameUtil.stripBrackets(possfriend.getNickName());
									bean.inviteAvatarUrl = "";
									searchRetList.add(bean);
								}
							}
						}
						matchedList.addAll(searchRetList);
						// The invite list is built only when the address-book cache holds entries.
						if (null != PhoneContactInviteSearch.possibleFriends && PhoneContactInviteSearch.possibleFriends.size() > 0) {
							HashSet<String> friendZones = new HashSet<>();
							CountryRepository countryRepository = ImCoreProvider.getInstance().getCountryRepository();
							Country country = countryRepository.getDefaultCountry();
							for (SearchBean f : matchedList) {
								if (f != null) {
									String phone = f.possfriend.getPcThirdID();
									if (!TextUtils.isEmpty(phone)) {
										// Matched numbers with no recognized zone code, or any
										// number when there is no default country, are kept whole;
										// the others are stored without their zone code.
										if (countryRepository.findByZoneCode(phone) == null || country == null) {
											friendZones.add(phone);
										} else {
											friendZones.add(countryRepository.stripZoneCode(phone));
										}
									}
								}
							}
							final ArrayList<Friend> friendList = PhoneContactInviteSearch.getFriendList();
							for (Friend f : friendList) {
								if (f != null && f.getPcMobile() != null && !TextUtils.isEmpty(f.getPcMobile())) {
									Country zone = countryRepository.findByZoneCode(f.getPcMobile());
									if (zone != null && country != null) {
										// A friend's number loses its zone code only when that
										// code is the default country's; numbers from other
										// countries are kept whole.
										if (zone.zoneCode.equals(country.zoneCode)) {
											friendZones.add(countryRepository.stripZoneCode(f.getPcMobile()));
										} else {
											friendZones.add(f.getPcMobile());
										}
									} else {
										friendZones.add(f.getPcMobile());
									}
								}
							}
							for (AccountInfo info : PhoneContactInviteSearch.getAccountInfos()) {
								if (info != null) {
									if (info.getBindMobile() != null && info.getBindMobile().length() > 1) {
										friendZones.add(countryRepository.stripZoneCode(info.getBindMobile()));
									}
								}
							}
							if (null != PhoneContactInviteSearch.possibleFriends && PhoneContactInviteSearch.possibleFriends.size() > 0) {
								// Suffix match: a cached key "+440123456" is treated as known if
								// the set holds "0123456", and is then left off the invite list.
								for (String key : PhoneContactInviteSearch.possibleFriends.keySet()) {
									boolean matched = false;
									for (String zone : friendZones) {
										if (key.endsWith(zone)) {
											matched = true;
											break;
										}
									}
									if (!matched) {
										PossibleFriend possfriend = PhoneContactInviteSearch.possibleFriends.get(key);
										SearchBean bean = new SearchBean(possfriend);
										bean.headString = ContactNameUtil.stripBrackets(possfriend.getNickName());
										bean.secondString = possfriend.getPcThirdID();
										bean.inviteAvatarUrl = "";
										otherList.add(bean);
									}
								}
							}
						}
					} else {
						AppLogger.errorLink("list error");
					}
					return null;
				}
			}).continueWith(new Continuation() {
				@Override
				public Object then(Task task) throws Exception {
					if (listener != null) {
						listener.onSearchResults(matchedList, otherList);
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR, null);
		}
	}

	/**
	 * contactMobile and newMobilePhone are paired by index, so newMobilePhone needs at least as
	 * many entries as contactMobile.
	 */
	public final void inviteMobileContacts(String[] contactMobile, String[] newMobilePhone, final InviteCallback callback) {
		PossibleFriendManager module = getContactModule();
		CallbackBase callbackBase = new CallbackBase((ListenerRegistry) getObserverRegistry()) {
			@Override
			public void onResult(int errCode, Object result) {
				if (callback != null) {
					callback.onInviteResult(errCode);
				}
			}
		};

		// With an empty array or no login it returns early, and the callback is never called.
		if (contactMobile.length == 0 || newMobilePhone.length == 0 || !module.core.getLoginModule().isLogined()) {
			return;
		}
		long Opcode = 1L;
		int Count = contactMobile.length;
		MobileContact[] MobileContactList = new MobileContact[contactMobile.length];
		for (int i = 0; i < contactMobile.length; i++) {
			MobileContact mobileContact = new MobileContact();
			mobileContact.UserName = contactMobile[i];
			mobileContact.Mobile = newMobilePhone[i];
			MobileContactList[i] = mobileContact;
		}
		InviteMobileContactRequest req = new InviteMobileContactRequest();
		req.Opcode = Opcode;
		req.Count = Count;
		req.MobileContactList = MobileContactList;

		// callbackBase forwards the result code to the InviteCallback; its subscription goes to
		// InviteContactCallback together with the module.
		Subscription handler = PossibleFriendManager.subscribe(callbackBase);
		ApiManager.getInstance().sendRequest(ProtocolCommand.inviteMobileContactCommand, req, new PossibleFriendManager.InviteContactCallback(module, handler));
	}

	// Uploads newly found numbers and removes numbers no longer in the address book
	static void syncMobiles(PhoneContactInviteSearch search, ArrayList<String> mobiles) {
		// 获取新的号码
		HashSet<String> newMobiles = new HashSet<>(); // 返回的所有手机号
		// Rebuilt on each run as the comma-joined input numbers with the last comma removed, e.g.
		// ["a","b"] gives "a,b" and an empty list gives "".
		search.selectedMobiles = new StringBuilder();
		for (String m : mobiles) {
			newMobiles.add(m);
			search.selectedMobiles.append(m).append(",");
		}
		if (search.selectedMobiles.length() > 0) {
			search.selectedMobiles.deleteCharAt(search.selectedMobiles.length() - 1);
		}

		// 去除已处理的手机号
		HashSet<String> localMobiles = search.getPrefs().getMobileFriendIds();
		ArrayList<String> notAdded = new ArrayList<>();// 要添加的
		for (String mobile : newMobiles) {
			if (!localMobiles.contains(mobile)) {
				notAdded.add(mobile);
			}
		}

		// 调用添加协议
		int count = notAdded.size();
		if (count > 0) {
			String[] assignMobiles = new String[count];
			for (int i = 0; i < assignMobiles.length; i++) {
				assignMobiles[i] = notAdded.get(i);
			}
			// When offline, the listener is told a sync is needed and matching runs on the current
			// data; when online, only the add request is sent here.
			if (search.isOnlineAndLoggedIn(false)) {
				getContactModule().addPhoneFriends(assignMobiles);
			} else {
				if (search.listener != null) {
					search.listener.onSyncNeeded();
					search.matchContacts();
				}
			}
		} else if (search.listener != null) {
			// With nothing new to add, matching runs right away.
			search.matchContacts();
		}

		// 通讯录中删除的人，如果从当前通讯录匹配到过，并且不在本次读取的通讯录中，则在服务器中删除
		// 本地找到不在本次读取通讯录里的
		notAdded.clear();
		// Second pass reuses notAdded. Example: with stored numbers {A,B} and read numbers {B,C},
		// the first pass adds C and this pass removes A.
		for (String mobile : localMobiles) {
			if (!TextUtils.isEmpty(mobile) && (!newMobiles.contains(mobile))) {
				notAdded.add(mobile);
			}
		}

		int removeCount = notAdded.size();
		String[] remove_mobilesArray = new String[removeCount];
		if (removeCount > 0) {
			for (int i = 0; i < removeCount; i++) {
				remove_mobilesArray[i] = notAdded.get(i);
			}
			if (search.isOnlineAndLoggedIn(false)) {
				getContactModule().removePhoneFriends(remove_mobilesArray);
			} else {
				if (search.listener != null) {
					search.listener.onSyncNeeded();
				}
			}
		}
	}

	public interface PhoneContactListener {
		void onError(int errCode, String errMsg);

		void onSearchResults(ArrayList<SearchBean> match, ArrayList<SearchBean> invite);

		void onSyncNeeded();

		void onContactsSynced();
	}

	public interface SearchCallback {
	}

	public interface InviteCallback {
		void onInviteResult(int errCode);
	}

	/**
	 * Sets the shared needsReload flag, so the next queryPhoneContacts, or a query already
	 * finishing in QueryDoneContinuation, rereads the address book.
	 */
	public static final class ContactsChangeObserver extends ContentObserver {
		final PhoneContactInviteSearch search;

		public ContactsChangeObserver(PhoneContactInviteSearch search, Handler handler) {
			super(handler);
			this.search = search;
		}

		@Override
		public void onChange(boolean selfChange) {
			PhoneContactInviteSearch.needsReload = true;
		}
	}

	static final class QueryDoneContinuation implements Continuation {
		final PhoneContactInviteSearch search;

		QueryDoneContinuation(PhoneContactInviteSearch search) {
			this.search = search;
		}

		@Override
		public final Object then(Task task) throws Exception {
			// querying is cleared first so the requery below can start; matching runs on the fresh
			// cache before that.
			PhoneContactInviteSearch.querying = false;
			search.matchContacts();

			if (PhoneContactInviteSearch.needsReload) {
				search.queryPhoneContacts();
				PhoneContactInviteSearch.needsReload = false;
			}

			return null;
		}
	}

	static final class AddressBookLoadTask implements Callable {
		final PhoneContactInviteSearch search;
		final Cursor cursor;

		AddressBookLoadTask(PhoneContactInviteSearch search, Cursor cursor) {
			this.search = search;
			this.cursor = cursor;
		}

		@Override
		public final Object call() throws Exception {
			return loadMatches();
		}

		private Boolean loadMatches() throws Exception {
			// The lock covers the clear and the refill so that two loads cannot interleave on the
			// static map.
			synchronized (PhoneContactInviteSearch.lock) {
				PhoneContactInviteSearch.possibleFriends.clear();

				// A null or empty cursor leaves the map empty and skips syncMobiles, so nothing is
				// added or removed.
				if (cursor != null && cursor.moveToFirst()) {
					List<PossibleFriend> possibleFriends = PhoneContactInviteSearch.getPossibleFriends();
					// evaluate is friend
					Set<String> friendZones = new HashSet<>();
					final ArrayList<Friend> friendList = PhoneContactInviteSearch.getFriendList();
					CountryRepository countryRepository = ImCoreProvider.getInstance().getCountryRepository();
					// The known-number set gathers friends' mobiles, type-7 possible friends and
					// account bound numbers, each with its zone code stripped and skipped if one
					// character or shorter.
					for (Friend f : friendList) {
						if (f != null && f.getPcMobile() != null && f.getPcMobile().length() > 1) {
							friendZones.add(countryRepository.stripZoneCode(f.getPcMobile()));
						}
					}
					for (PossibleFriend f : possibleFriends) {
						if (f != null && f.getContactType() == 7) {
							if (f.getPcThirdID() != null && f.getPcThirdID().length() > 1) {
								friendZones.add(countryRepository.stripZoneCode(f.getPcThirdID()));
							}
						}
					}
					for (AccountInfo info : PhoneContactInviteSearch.getAccountInfos()) {
						if (info != null) {
							if (info.getBindMobile() != null && info.getBindMobile().length() > 1) {
								friendZones.add(countryRepository.stripZoneCode(info.getBindMobile()));
							}
						}
					}

					// query all mobiles
					final ArrayList<String> mobiles = new ArrayList<>();
					do {
						String number = cursor.getString(0);
						if (number != null) {
							// The normalized number is both the lookup value and the map key, so
							// duplicate numbers collapse into one entry and the later row's name
							// wins.
							number = StringUtils.normalizePhoneNumber(number);
							Boolean isNotInFriend = true;
							if (friendZones.contains(countryRepository.stripZoneCode(number))) {
								isNotInFriend = false;
							}
							String name = cursor.getString(1);
							PossibleFriend pf = new PossibleFriend();
							// A contact with an empty name is shown by its number.
							if (TextUtils.isEmpty(name)) {
								pf.setNickName(number);
							} else {
								pf.setNickName(name);
							}
							pf.setPcThirdID(number);

							PhoneContactInviteSearch.possibleFriends.put(number, pf);

							// Every number is cached for display, but only numbers not already
							// known go to syncMobiles; duplicates in mobiles collapse there in a
							// HashSet.
							if (isNotInFriend) {
								mobiles.add(number);
							}
						}
					} while (cursor.moveToNext());

					PhoneContactInviteSearch.syncMobiles(search, mobiles);
				}

				return null;
			}
		}
	}
}
