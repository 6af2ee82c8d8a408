/*
 * Counts per-user daily launches of the link messenger chat and moments screens in ConfigManager.
 * Once a day's count reaches a threshold, six for chat and two for moments, it posts a red-dot
 * event through RedotManager. All keys are the current user name plus a fixed suffix, so each
 * account keeps its own counts. Each tracker also stores the date it last posted, giving at most
 * one red dot per screen per day. Any exception ends the method silently.
 */
package com.syvitia.im.core.module.linkmessenger;

import android.text.TextUtils;

import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.DateUtils;

public class LinkMessengerLaunch extends BaseModule {
    @Override
    public final void attach(ImCore core) {
        super.attach(core);
    }

    /**
     * Reads the last launch date and count, adds one, and resets to 1 when the stored date is not
     * today; e.g. stored date yesterday with count 9 gives 1, while same-day count 5 gives 6 and
     * reaches the threshold. An empty stored date means no earlier launch, so the stored count
     * plus one is kept.
     */
    public static void trackChatLaunch() {
        try {
            String uMame = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
            String key = uMame + "linkmessenger_chat";
            String key1 = uMame + "linkmessenger_chat_num";
            int num = 0;
            String now = DateUtils.getDate();
            String pre = ConfigManager.getInstance().getString(key, "");
            num = ConfigManager.getInstance().getInt(key1, 0);
            num += 1;

            // a new day restarts the count
            if (!TextUtils.isEmpty(pre) && !pre.equals(now)) {
                num = 1;
            }

            // Date and count are saved before the threshold check, so the count keeps growing past
            // the threshold on later launches the same day.
            ConfigManager.getInstance().putString2(key, now);
            ConfigManager.getInstance().putInt2(key1, num);
            ConfigManager.getInstance().applyEdits();

            if (num >= 6) {
                String keyTime = uMame + "launch_linkmessenger_chat_time";
                String preTime = ConfigManager.getInstance().getString(keyTime, null);
                // The post-date key limits the dot to once per day: after posting at count 6,
                // launches 7, 8 and later that day find today's date stored and skip the post.
                if (preTime == null || !preTime.equals(DateUtils.getDate())) {
                    ImCoreProvider.getInstance().getEventBusModule();
                    RedotManager.postFbChatRed();
                    ConfigManager.getInstance().putString2(keyTime, now);
                    ConfigManager.getInstance().applyEdits();
                }
            }
        } catch (Exception e) {

        }
    }

    public static void trackMomentsLaunch() {
        try {
            String uMame = ImCoreProvider.getInstance().getAccountModule().getAccountInfo().getUserName();
            String key = uMame + "linkmessenger_moments";
            String key1 = uMame + "linkmessenger_moments_num";
            int num = 0;
            String now = DateUtils.getDate();
            String pre = ConfigManager.getInstance().getString(key, "");
            num = ConfigManager.getInstance().getInt(key1, 0);
            num += 1;

            // a new day restarts the count
            if (!TextUtils.isEmpty(pre) && !pre.equals(now)) {
                num = 1;
            }

            ConfigManager.getInstance().putString2(key, now);
            ConfigManager.getInstance().putInt2(key1, num);
            ConfigManager.getInstance().applyEdits();

            // Same flow as trackChatLaunch with its own keys, but the second moments launch of a
            // day already qualifies.
            if (num >= 2) {
                String keyTime = uMame + "launch_linkmessenger_moments_time";
                String preTime = ConfigManager.getInstance().getString(keyTime, null);
                if (preTime == null || !preTime.equals(DateUtils.getDate())) {
                    ImCoreProvider.getInstance().getEventBusModule();
                    RedotManager.postFbMomentsRed();
                    ConfigManager.getInstance().putString2(keyTime, now);
                    ConfigManager.getInstance().applyEdits();
                }
            }
        } catch (Exception e) {

        }

    }
}
