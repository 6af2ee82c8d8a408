/*
 * Static entry points that open either the user's own profile screen or a friend's profile screen,
 * plus a helper that joins two strings.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.im.core.CoreManager2;

public final class ProfileNavigator {

    public static void openProfile(Context context, String userName, String nickName, int requestCode) {
        // For the current account the own-profile screen opens without a request code; any other
        // user opens the friend screen with requestCode.
        boolean isSelf = CoreManager2.getInstance().getAccountModule().isCurrentAccount(userName);
        if (isSelf) {
            ProfileMeActivity.launch(context);
        } else {
            ProfileFriendActivity.startProfile(context, userName, requestCode);
        }
    }

    public static void openFriendProfile(Activity activity,
                                  String userName, String nickName, int requestCode, int flags) {
        ProfileFriendActivity.startProfileForResult(activity, userName, requestCode, flags);
    }

    public static void openMyProfile(Activity activity, Integer requestCode) {
        // With a null code the screen starts without a result. Otherwise its result comes from
        // ProfileMeActivity.finish.
        if (requestCode != null) {
            activity.startActivityForResult(new Intent(activity, ProfileMeActivity.class), requestCode);
        } else {
            ProfileMeActivity.launch(activity);
        }
    }

    public static void openProfileDefault(Context context, String userName, String nickName) {
        openProfile(context, userName, nickName, 101);
    }

    /**
     * Puts part2 before part1. For example, ("Paris", "France") gives "France, Paris", ("",
     * "France") gives "France", and an empty part2 returns part1 unchanged.
     */
    public static String joinNonEmpty(String part1, String part2) {
        boolean p1Empty = TextUtils.isEmpty(part1);
        if (p1Empty) {
            part1 = part2;
        } else if (!TextUtils.isEmpty(part2)) {
            part1 = part2 + ", " + part1;
        }

        return part1;
    }
}
