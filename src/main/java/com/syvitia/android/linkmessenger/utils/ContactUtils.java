/*
 * Helpers for contact lists. They map relation codes to string resources, build section letters
 * for a friend list, and filter friends by an exclusion list and search text. They also choose a
 * distance unit from a stored setting or the account's country, and check Facebook login state and
 * the app language.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.SystemConfig;

import java.util.ArrayList;
import java.util.List;

public final class ContactUtils {
    /**
     * Codes 101 through 112 map to labels. Any other code returns -1, which callers must check
     * before using the result as a resource id.
     */
    public static int getRelationStringRes(int relation) {
        switch (relation) {
            case 101:
                return R.string.contact_friends_txt_relation1;
            case 102:
                return R.string.contact_friends_txt_relation6;
            case 103:
                return R.string.contact_relation_txt_contact;
            case 104:
                return R.string.contact_relation_txt_facebook;
            case 105:
                return R.string.contact_friends_txt_relation7;
            case 106:
                return R.string.contact_friends_txt_relation2;
            case 107:
                return R.string.contact_friends_txt_relation3;
            case 108:
                return R.string.contact_friends_txt_relation4;
            case 109:
                return R.string.contact_friends_txt_relation5;
            case 110:
                return R.string.contact_friends_txt_chat;
            case 111:
                return R.string.contact_friends_txt_code;
            case 112:
                return R.string.contact_friends_txt_vk;
            default:
                return -1;
        }
    }

    /**
     * A letter is added only when it differs from the last one added, so consecutive equal letters
     * collapse into one entry. The result has no repeats only if the input is sorted by letter:
     * letters A, A, B, A give [A, B, A].
     */
    public static ArrayList<String> getFirstLetters(List<Friend> list) {
        ArrayList<String> firstLetters = new ArrayList<>();
        for (Friend friend : list) {
            String firstLetter = ContactSortUtils.orderToLetters(friend.firstLetterInt);
            if (firstLetters.isEmpty()) {
                firstLetters.add(firstLetter);
            } else if (!firstLetters.get(firstLetters.size() - 1).equals(firstLetter)) {
                firstLetters.add(firstLetter);
            }
        }
        return firstLetters;
    }

    @SuppressLint({"DefaultLocale"})
    public static List<Friend> filterFriends(List<Friend> list, List<Friend> list2, String str) {
        // When the search text is empty and list2 is null or empty, the input list itself is
        // returned, not a copy.
        if (!TextUtils.isEmpty(str) || (list2 != null && list2.size() != 0)) {
            List<Friend> arrayList = new ArrayList<>();
            for (Friend next : list) {
                // Friends whose user name appears in list2 are dropped before the text test.
                if (!containsFriend(list2, next)) {
                    if (TextUtils.isEmpty(str)) {
                        arrayList.add(next);
                    } else {
                        String remark = next.getRemark();
                        String toLowerCase = str.toLowerCase();
                        if (remark != null && remark.toLowerCase().contains(toLowerCase)) {
                            arrayList.add(next);
                        } else {
                            String searchName = ContactNameUtil.stripBrackets(next.getNickName());
                            if (searchName != null && searchName.toLowerCase().contains(toLowerCase)) {
                                arrayList.add(next);
                            }
                        }
                    }
                }
            }
            list = arrayList;
        }
        return list;
    }

    /**
     * Compares friends by user name with equals. Returns false for a null or empty list or a null
     * friend. The scan is linear, so filterFriends costs the size of list times the size of list2.
     */
    private static boolean containsFriend(List<Friend> list, Friend friend) {
        if (list == null || list.size() == 0 || friend == null) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).getUserName().equals(friend.getUserName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The setting is stored per user under "distance_unit_config" followed by the user name. A
     * stored 1 or 2 is returned as is. Any other value, including the default 0 when nothing is
     * stored, falls back to the account country: 2 when it equals the United States or Liberia
     * string resource, otherwise 1.
     */
    public static int getDistanceUnit(Context context) {
        AccountInfo myAcountSession = CoreManager2.getInstance().getAccountInfo();
        int i = SystemConfig.getInstance().getInt("distance_unit_config" + myAcountSession.getUserName(), 0);
        switch (i) {
            case 1:
            case 2:
                return i;
            default:
                String pcCountry = myAcountSession.getPcCountry();
                Resources resources = context.getResources();
                String string = resources.getString(R.string.common_unitedstates);
                String string2 = resources.getString(R.string.common_liberia);
                if (pcCountry.equals(string) || pcCountry.equals(string2)) {
                    return 2;
                }
                return 1;
        }
    }

    /**
     * The SDK must be initialized before the current token is read. Otherwise the method returns
     * false without touching the token.
     */
    public static boolean isFacebookLoggedIn() {
        return FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean isRussianLocale() {
        return SystemConfig.getInstance().getLanguage().equals("ru");
    }
}
