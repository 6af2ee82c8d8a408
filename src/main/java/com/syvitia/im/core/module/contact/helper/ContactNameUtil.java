/*
 * Builds the names and labels shown for contacts. resolveFriendName does most of the work: it
 * prefers a remark over a nickname, and it keeps or removes bracket tags such as "[.]" through
 * hasDotSuffix, addDotSuffix and stripBrackets. Contacts of type 4 or 6 get a type label instead
 * of a name. The label getters read string resources through the shared provider context, so they
 * return empty text until the matching set...ResId call has stored a resource id.
 * lookupContactName separately asks the device contacts provider for the name that matches a phone
 * number.
 */
package com.syvitia.im.core.module.contact.helper;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.UserInfo;
import com.syvitia.im.core.module.contact.FriendFlags;

import java.util.regex.Pattern;

/**
 * Name formatting and display name helpers for contacts.
 */
public final class ContactNameUtil {
    /**
     * The match is greedy, so in "a[x]b[y]" it spans from the first '[' to the last ']'.
     * hasBracketTag only needs to know whether any such span exists.
     */
    private static final Pattern bracketPattern = Pattern.compile("\\[.*\\]");
    /**
     * The character class allows only '.', '*', 'G' and 'M' between the brackets. It matches
     * "[.]", "[GM]" and "[]", but not "[abc]".
     */
    private static final Pattern gmBracketPattern = Pattern.compile("\\[[.*GM]*\\]");

    /**
     * Zero means unset, and getLinkTeamName and getLinkFunctionName then return empty text instead
     * of looking up a resource.
     */
    private static int teamNameResId = 0;
    private static int functionNameResId = 0;

    public static void setTeamNameResId(int id) {
        teamNameResId = R.string.linkmessager_linkteam_name;
    }

    public static void setFunctionNameResId(int id) {
        functionNameResId = R.string.linkmessager_linkfunction_name;
    }

    public static int getSpecialType() {
        return 2;
    }

    public static boolean isVisibleFriend(Friend friend) {
        return FriendFlags.isSpecialFriend(friend);
    }

    public static boolean isGroupLinkContact(Friend friend) {
        if (friend == null) {
            return false;
        }
        // A null contact type counts as 0, which is neither of the two group link types 4 and 6.
        int contactType = friend.getContactType() == null ? 0 : friend.getContactType();
        return contactType == 4 || contactType == 6;
    }

    public static boolean isSpecialRegType(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        int regType = userInfo.getRegType();
        return regType == 10 || regType == 14;
    }

    public static boolean isLinkFunctionContact(Friend friend) {
        if (friend == null) {
            return false;
        }
        int contactType = friend.getContactType() == null ? 0 : friend.getContactType();
        return 6 == contactType;
    }

    public static final String getContactTypeLabel(Friend friend) {
        int contactType = 0;
        if (friend != null) {
            contactType = friend.getContactType() == null ? 0 : friend.getContactType();
        }
        // Type 4 maps to the team label and type 6 to the function label. A null friend or any
        // other type gives empty text.
        return contactType == 4 ? getLinkTeamName() : isLinkFunctionContact(friend) ? getLinkFunctionName() : "";
    }

    public static final String getRegTypeLabel(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        int regType = userInfo.getRegType();
        if (regType == 10) {
            return getLinkTeamName();
        }
        // Registration type 10 gives the team label and 14 the function label; any other type
        // gives empty text.
        return regType == 14 ? getLinkFunctionName() : "";
    }

    private static final String getLinkTeamName() {
        return teamNameResId != 0 ? ImCoreProvider.getInstance().getContext().getString(teamNameResId) : "";
    }

    private static final String getLinkFunctionName() {
        return functionNameResId != 0 ? ImCoreProvider.getInstance().getContext().getString(functionNameResId) : "";
    }

    public static boolean hasDotSuffix(String name) {
        return !TextUtils.isEmpty(name) && name.endsWith("[.]");
    }

    public static String addDotSuffix(String name) {
        // The tag is added only when absent, so repeated calls never produce "Ann[.][.]". Null and
        // empty names pass through unchanged.
        if (TextUtils.isEmpty(name) || name.endsWith("[.]")) {
            return name;
        }
        return name + "[.]";
    }

    public static String stripBrackets(String name) {
        // For example, "Ann[.]" becomes "Ann", while brackets with other content stay.
        return !TextUtils.isEmpty(name) ? gmBracketPattern.matcher(name).replaceAll("") : name;
    }

    /**
     * Removes '\r', which separates the user and nickname fields of stored @ lists, so a typed
     * text or a mentioned name cannot split them. A null or empty text is returned unchanged.
     */
    public static String filterName(String text) {
        return !TextUtils.isEmpty(text) ? text.replace("\r", "") : text;
    }

    public static boolean hasBracketTag(String name) {
        if (name == null) {
            return false;
        }
        // Trimming first makes a whitespace-only name report false before the regex runs.
        String trimmed = name.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return false;
        }
        return bracketPattern.matcher(trimmed).find();
    }

    public static String resolveFriendName(Friend friend, boolean withSuffix) {
        // Group link contacts show their type label and never their own remark or nickname.
        if (isGroupLinkContact(friend)) {
            return getContactTypeLabel(friend);
        }
        if (friend != null) {
            String name = friend.getNickName();
            String remark = friend.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                // The tag follows the nickname onto the remark. Nickname "Ann[.]" with remark
                // "Boss" gives "Boss[.]" with the suffix and "Boss" without it.
                return (withSuffix && hasDotSuffix(name)) ? addDotSuffix(remark) : remark;
            }
            if (name != null) {
                // With no remark, the plain form strips bracket tags, so "Ann[.]" becomes "Ann".
                // The suffix form returns the nickname as stored.
                return !withSuffix ? stripBrackets(name) : name;
            }
        }
        // Reached for a null friend, or for a friend with neither a remark nor a nickname.
        return "";
    }

    public static String getFriendDisplayName(Friend friend) {
        return resolveFriendName(friend, true);
    }

    public static String getFriendPlainName(Friend friend) {
        return resolveFriendName(friend, false);
    }

    public static String lookupContactName(String phone, boolean fallbackToPhone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Empty if the query itself fails, the phone number if no contact matches
        String displayName = "";
        Cursor cursor = null;
        try {
            cursor = ImCoreProvider.getInstance().getContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{"display_name"},
                            "PHONE_NUMBERS_EQUAL(data1 , ?)",
                            new String[]{phone}, null);
            // This is set only after the query returns, which is why a thrown query leaves the
            // empty result.
            displayName = phone;
            if (cursor != null && cursor.getCount() > 0) {
                // Every row overwrites the name, so with several matching contacts the last row
                // wins.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return displayName;
    }
}
