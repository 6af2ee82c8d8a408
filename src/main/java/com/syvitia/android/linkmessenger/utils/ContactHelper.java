/*
 * Static helpers for contact screens. They map relation codes to string resources, build section
 * letters, filter friend lists, choose the distance unit, and read locale and unread-badge flags
 * from ConfigManager. The unread flags default to true, so a missing key counts as unread.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public final class ContactHelper {

    /**
     * Codes 101 to 112 each map to one string resource. Any other code returns -1, which callers
     * must check before using it as a resource id.
     */
    public static int getRelationStringRes(int isRelation) {
        int res = -1;
        switch (isRelation) {
            case 101:
                res = R.string.contact_friends_txt_relation1;
                break;
            case 102:
                res = R.string.contact_friends_txt_relation6;
                break;
            case 103:
                res = R.string.contact_relation_txt_contact;
                break;
            case 104:
                res = R.string.contact_relation_txt_facebook;
                break;
            case 105:
                res = R.string.contact_friends_txt_relation7;
                break;
            case 106:
                res = R.string.contact_friends_txt_relation2;
                break;
            case 107:
                res = R.string.contact_friends_txt_relation3;
                break;
            case 108:
                res = R.string.contact_friends_txt_relation4;
                break;
            case 109:
                res = R.string.contact_friends_txt_relation5;
                break;
            case 110:
                res = R.string.contact_friends_txt_chat;
                break;
            case 111:
                res = R.string.contact_friends_txt_code;
                break;
            case 112:
                res = R.string.contact_friends_txt_vk;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * 获取首字符参数列表
     */
    public static ArrayList<String> getFirstLetters(List<Friend> list) {
        // Only adjacent repeats are dropped, so the list must already be sorted by firstLetterInt
        // for each letter to appear once. Letters A, A, B, A give [A, B, A].
        ArrayList<String> letters = new ArrayList<String>();
        for (Friend friend : list) {
            String tmp = ContactSortUtils.orderToLetters(friend.firstLetterInt);
            if (letters.isEmpty()) {
                letters.add(tmp);
            } else if (!letters.get(letters.size() - 1).equals(tmp)) {
                letters.add(tmp);
            }
        }
        return letters;
    }

    /**
     * 过滤关键字和前面已经存在的列表
     */
    @SuppressLint("DefaultLocale")
    public static List<Friend> filterFriends(List<Friend> list, List<Friend> filterList, String key) {
        // True when the key is empty, in which case every friend not found in filterList is kept.
        boolean isFilterKey = TextUtils.isEmpty(key);
        // With no key and nothing to exclude, the same list instance is returned rather than a
        // copy. Every other path returns a new list.
        if (TextUtils.isEmpty(key) && (filterList == null || filterList.size() == 0)) {
            return list;
        }
        List<Friend> results = new ArrayList<Friend>();
        for (Friend friend : list) {
            //过滤已存在列表
            if (isFriendInList(filterList, friend)) {
                continue;
            }
            //关键字为空返回所有数据
            if (isFilterKey) {
                results.add(friend);
            } else {
                // 备注或昵称中包含关键字(不区分大小写)
                String remark = friend.getRemark();
                // Lowercasing uses the default locale. A remark match skips the nickname check.
                // Example: key "An" keeps a friend whose remark is "Anna", or whose nickname after
                // stripBrackets contains "an".
                key = key.toLowerCase();
                if (remark != null && remark.toLowerCase().contains(key)) {
                    results.add(friend);
                    continue;
                }
                String nickName = ContactNameUtil.stripBrackets(friend.getNickName());
                if (nickName != null && nickName.toLowerCase().contains(key)) {
                    results.add(friend);
                }
            }
        }
        list = results;
        return list;
    }

    /**
     * Matches by userName equality with a linear scan per friend. A null or empty list, or a null
     * friend, gives false.
     */
    private static boolean isFriendInList(List<Friend> list, Friend friend) {
        if (list == null || list.size() == 0 || friend == null) {
            return false;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).getUserName().equals(friend.getUserName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取距离单位
     *
     * @return 1:km  2:mile
     */
    public static int getDistanceUnit(Context context) {
        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountInfo();
        // The stored unit is per user: the key is distance_unit_config followed by the user name.
        // Only 1 or 2 are accepted; 0 or any other value falls through to the country check.
        int distance_unit = ConfigManager.getInstance().getInt("distance_unit_config" + accountInfo.getUserName(), 0);
        if (distance_unit == 1 || distance_unit == 2) {
            return distance_unit;
        } else {//如果默认返回值，判断国家
            String pcCountry = accountInfo.getPcCountry();
            Resources resources = context.getResources();
            String unitedStates = resources.getString(R.string.common_unitedstates);
            String liberia = resources.getString(R.string.common_liberia);
            // A match with either of the two country strings from resources gives 2 (mile);
            // anything else gives 1 (km). The derived value is returned but not stored.
            if (!pcCountry.equals(unitedStates) && !pcCountry.equals(liberia)) {
                distance_unit = 1;
            } else {
                distance_unit = 2;
            }
            return distance_unit;
        }
    }

    public static boolean isRussianLocale() {
        String languageCode = ConfigManager.getInstance().getLanguageCode();
        return languageCode.equals("ru");
    }

    public static void setVisibilityByConfig(View v, String configStr){
        // A missing key defaults to true, so the view stays visible until the flag is stored as
        // false.
        boolean isUnReaded = ConfigManager.getInstance().getBoolean(configStr, true);
        if (isUnReaded){
            v.setVisibility(View.VISIBLE);
        }else{
            v.setVisibility(View.GONE);
        }
    }

    public static boolean hasContactUnread(){
        // The phone flag always counts. contact_vk_unread counts only for the ru language code,
        // and contact_fb_unread only for other languages.
        return  (ConfigManager.getInstance().getBoolean("contact_phone_unread", true))
                || (isRussianLocale()  && ConfigManager.getInstance().getBoolean("contact_vk_unread", true))
                || (!isRussianLocale() && ConfigManager.getInstance().getBoolean("contact_fb_unread", true));
    }
}
