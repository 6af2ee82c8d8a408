/*
 * Static helpers for the nearby feature. They decide whether the guide or the nearby screen opens,
 * map hello opcodes to display types, and load the newest hello per user. They also hold the
 * forceGuide flag that NearbyNotifyListener and NearbyNotificationFilter read for type 40.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.content.Context;

import com.syvitia.android.linkmessenger.ui.chat.messages.MessageResultCallback;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.NearbyGuidePresenterImpl;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.SayHelloDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.util.DeviceUtils;

import com.syvitia.im.core.eventbus.redot.RedotManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 附近人相关操作类
 */
public final class NearbyHelper {

    /**
     * Starts false. While it is false, both the message callback and the notification filter
     * return false for type 40.
     */
    static boolean forceGuide = false;

    public static void startNearby(Context context, boolean go_hello) {
        // Network and login are both required; if either check fails, the network-error toast is
        // shown.
        if (DeviceUtils.isNetworkAvailable(context) && CoreManager2.getInstance().getAccountLoginModule().isLogined()) {

            // 如果没有完整信息，先去完善信息
            if (needsGuide()) {
                NearbyGuideActivity.start(context, go_hello);
            } else {

                // 已有完整信息，直接进入Nearby
                NearbyActivity.launch(context, go_hello);
            }
        } else {
            ToastUtils.showNetworkError();
        }
    }

    static void clearAccount() {
        CoreManager2.getInstance().reset();
        EventPoster.clearAll();
    }

    /**
     * The greetings were seen, so the count behind the hello red dot is cleared.
     */
    static void clearNearbyData() {
        RedotManager.clearHelloCount();
    }

    static boolean needsGuide() {
        AccountInfo accountInfo = CoreManager2.getInstance().getCurrentAccount();
        // Example: if the account has sex and birthday set but no stored nearby_guide_ flag for
        // its user name, the guide is needed. With no current account the method returns false.
        if (accountInfo != null && (!NearbyGuidePresenterImpl.isSexSet(accountInfo) || !NearbyGuidePresenterImpl.isBirthdaySet(accountInfo) || !SystemConfig.getInstance().getBoolean("nearby_guide_" + accountInfo.getUserName(), false))) {
            return true;
        }
        return false;
    }

    public static int getHelloType(SayHello sayHello) {
        // Mapping: opcode 3 gives 1; opcode 2 gives 2 when the scene is 1000101 and 3 otherwise;
        // opcode 6 gives 2; opcode 5 gives 3. A null hello or any other opcode gives -1.
        int type = -1;
        if (sayHello != null) {
            int opcode = sayHello.getOpcode();
            if (opcode == 3) {
                type = 1;
            } else if (opcode == 2) {
                type = sayHello.getScene() == 1000101 ? 2 : 3;
            } else if (opcode == 6) {
                type = 2;
            } else if (opcode == 5) {
                type = 3;
            }
        }
        return type;
    }

    public static ArrayList<SayHello> loadDistinctHellos() {
        FriendRequestManager reqModule = CoreManager2.getInstance().getFriendRequestManager();
        // Rows with opcode 101 are excluded, and the rest are sorted newest first by CreateTime,
        // so the first row seen for each user is that user's latest.
        WhereCondition strOpcode = SayHelloDao.Properties.Opcode.notEq(101);
        List<SayHello> allHellos = QueryBuilder.internalCreate(reqModule.getSayHelloDao())
                .where(strOpcode)
                .orderDesc(SayHelloDao.Properties.CreateTime)
                .build()
                .list();
        // Stays null when the query finds nothing, so callers get null rather than an empty list.
        ArrayList<SayHello> array = null;
        if (allHellos != null && allHellos.size() > 0) {
            array = new ArrayList<SayHello>();
            // 每个用户只保留第一条
            HashSet<String> hs = new HashSet<String>();
            for (final SayHello hello : allHellos) {
                // HashSet.add returns false for a user name already seen. For rows A(new), B,
                // A(old), the result is [A(new), B].
                if (hs.add(hello.getUserName())) {
                    array.add(hello);
                }
            }
        }
        return array;
    }

    public static final class NearbyNotifyListener implements MessageResultCallback {

        @Override
        public final boolean onMessageResult(int type, String sender, String msgID, int processingRemains) {
            // Returns forceGuide for type 40 and false for every other type.
            return type == 40 ? NearbyHelper.forceGuide : false;
        }
    }
}
