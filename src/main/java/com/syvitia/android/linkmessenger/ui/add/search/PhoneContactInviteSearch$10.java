package com.syvitia.android.linkmessenger.ui.add.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Takes the finished address-book cursor and rebuilds the shared possibleFriends cache while
 * holding lock.
 */
final class PhoneContactInviteSearch$10 implements Callable {
	final PhoneContactInviteSearch search;
	final Cursor cursor;

	PhoneContactInviteSearch$10(PhoneContactInviteSearch search, Cursor cursor) {
		this.search = search;
		this.cursor = cursor;
	}

	@Override
	public final Object call() throws Exception {
		return loadMatches();
	}

	private Boolean loadMatches() throws Exception {
		synchronized (PhoneContactInviteSearch.lock) {
			PhoneContactInviteSearch.possibleFriends.clear();

			// A null or empty cursor leaves the cache empty and skips syncMobiles.
			if (cursor != null && cursor.moveToFirst()) {
				List<PossibleFriend> possibleFriends = PhoneContactInviteSearch.getPossibleFriends();
				// evaluate is friend
				Set<String> friendZones = new HashSet<>();
				final ArrayList<Friend> friendList = PhoneContactInviteSearch.getFriendList();
				CountryRepository countryRepository = ImCoreProvider.getInstance().getCountryRepository();
				// Numbers of one character or less are ignored. All known numbers are compared
				// with their zone codes stripped.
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
						// The normalized number keys the cache, so rows sharing a number keep one
						// entry: the later name wins, and the entry stays at the first row's
						// position.
						number = StringUtils.normalizePhoneNumber(number);
						Boolean isNotInFriend = true;
						if (friendZones.contains(countryRepository.stripZoneCode(number))) {
							isNotInFriend = false;
						}
						String name = cursor.getString(1);
						PossibleFriend pf = new PossibleFriend();
						// A contact without a name uses its number as the nickname.
						if (TextUtils.isEmpty(name)) {
							pf.setNickName(number);
						} else {
							pf.setNickName(name);
						}
						pf.setPcThirdID(number);

						PhoneContactInviteSearch.possibleFriends.put(number, pf);

						// Every number is cached, but only numbers not yet known go to syncMobiles
						// for upload.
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
