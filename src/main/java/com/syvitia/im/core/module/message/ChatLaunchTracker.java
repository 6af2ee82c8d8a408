/*
 * Counts calls to two tracking methods, per user and per calendar day, and posts a launch event
 * once a threshold is reached: six calls for chat and two for moments. Both static methods keep
 * their state in SystemConfig under keys prefixed by the current user name: the day being counted,
 * the running count, and the last day a launch was posted. Each call reads, updates and saves the
 * counter first, then checks the threshold and the last-launch day, so repeated calls on one day
 * post at most once. Any exception is swallowed and the call simply has no effect from that point
 * on.
 */
package com.syvitia.im.core.module.message;

import android.text.TextUtils;

import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.util.TimeUtil;

/**
 * 聊天自动拉起数据监控
 */
public class ChatLaunchTracker extends BaseModule {

    @Override
    public final void attach(ImCore controller) {
        super.attach(controller);
    }

    /**
     * 每日聊天消息计数，当天达到6条时拉起聊天
     */
    public static void trackChatDaily() {
        try {
            String userName = CoreManager2.getCoreManager().getAccountModule().getAccountInfo().getUserName();
            String storeKey = userName + "linkmessenger_chat";
            String storeNmKey = userName + "linkmessenger_chat_num";
            String DATE = TimeUtil.getDate();

            // An empty stored day means first use; it is treated like the same day, so the count
            // becomes the stored count (0 by default) plus one.
            String Db_Date = SystemConfig.getInstance().getString(storeKey, "");
            int MSG_COUNT = SystemConfig.getInstance().getInt(storeNmKey, 0) + 1;
            // 时间段不同，重新计数
            if (TextUtils.isEmpty(Db_Date) || Db_Date.equals(DATE)) {
                SystemConfig.getInstance().putString(storeKey, DATE);
                SystemConfig.getInstance().putInt(storeNmKey, MSG_COUNT);
            } else {
                // A stored day that differs from today restarts the count at 1; for example a
                // count of 9 left from yesterday becomes 1 today, and no launch follows.
                MSG_COUNT = 1;
                SystemConfig.getInstance().putString(storeKey, DATE);
                SystemConfig.getInstance().putInt(storeNmKey, MSG_COUNT);
            }
            SystemConfig.getInstance().save();
            // 当条件达到6时，拉起消息
            if (MSG_COUNT >= 6) {
                // The last-launch day has its own key, so reaching the threshold again later on
                // the same day, for example on the 7th call, posts nothing.
                String storekey = userName + "launch_linkmessenger_chat_time";
                String saveDate = SystemConfig.getInstance().getString(storekey, null);
                //判断是否需要拉起
                if(saveDate == null || !saveDate.equals(TimeUtil.getDate())){
                    // The account is refreshed before the launch event is posted, and the
                    // last-launch day is written only after posting.
                    CoreManager2.getCoreManager().refreshAccount();
                    EventPoster.postLaunchChat();
                    //修改保存的日期
                    SystemConfig.getInstance().putString(storekey, DATE);
                    SystemConfig.getInstance().save();
                }
            }

        } catch (Exception e) {
            // 忽略统计异常
        }
    }

    /**
     * 自动拉起朋友圈
     */
    public static void trackMomentsDaily() {
        try {
            String userName = CoreManager2.getCoreManager().getAccountModule().getAccountInfo().getUserName();
            String storeKey = userName + "linkmessenger_moments";
            String storeNmKey = userName + "linkmessenger_moments_num";
            String DATE = TimeUtil.getDate();

            String Db_Date = SystemConfig.getInstance().getString(storeKey, "");
            int MSG_COUNT = SystemConfig.getInstance().getInt(storeNmKey, 0) + 1;
            // 时间段不同，重新计数
            if (TextUtils.isEmpty(Db_Date) || Db_Date.equals(DATE)) {
                SystemConfig.getInstance().putString(storeKey, DATE);
                SystemConfig.getInstance().putInt(storeNmKey, MSG_COUNT);
            } else {
                MSG_COUNT = 1;
                SystemConfig.getInstance().putString(storeKey, DATE);
                SystemConfig.getInstance().putInt(storeNmKey, MSG_COUNT);
            }
            SystemConfig.getInstance().save();
            // 当条件达到2时，拉起朋友圈
            if (MSG_COUNT >= 2) {
                // Same scheme as trackChatDaily with separate keys and a threshold of 2, so the
                // second call of a day posts the moments launch.
                String storekey = userName + "launch_linkmessenger_moments_time";
                String saveDate = SystemConfig.getInstance().getString(storekey, null);
                //判断是否需要拉起
                if(saveDate == null || !saveDate.equals(TimeUtil.getDate())){
                    CoreManager2.getCoreManager().refreshAccount();
                    EventPoster.postLaunchMoments();
                    //修改保存的日期
                    SystemConfig.getInstance().putString(storekey, DATE);
                    SystemConfig.getInstance().save();
                }
            }

        } catch (Exception e) {
            // 忽略统计异常
        }
    }
}
