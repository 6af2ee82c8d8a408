/*
 * Backs the chat setting screen: do-not-disturb state and its daily time window, syncing of
 * notification flags and saving of per-account settings. It also owns the listener that
 * ClearCacheTask and ClearDataTask report to. loadData binds a sync settings listener whose
 * account callback reports success and whose chat callback reports failure with the sync type and
 * return code. The static helpers read config and account settings directly and need a current
 * account from ImCoreProvider.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.dao.AccountSettingDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.module.account.AccountSettingSync;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 聊天设置
 */
public final class NoDisturbSettings extends AccountSettingBase {

    /**
     * ClearCacheTask and ClearDataTask also read this field to report onCacheCleared and
     * onDataCleared.
     */
    NoDisturbSettingsListener listener;

    /**
     * 聊天设置
     */
    public NoDisturbSettings(NoDisturbSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * 注册监听
     */
    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getSyncSettings(), new SyncSettingsListener() {
            @Override
            public void onAccountSwitchChanged(long nSetCount, long nGetCount) {
                //设置成功
                if (listener != null) {
                    listener.onNoDisturbUpdated(nSetCount, nGetCount);
                }
            }

            @Override
            public void onChatSwitchChanged(int syncType, String retCode, long nSetCount, long nGetCount) {
                //设置失败
                if (listener != null) {
                    listener.onNoDisturbFailed(syncType, retCode, nSetCount, nGetCount);
                }
            }
        });
    }

    /**
     * 是否开启勿打扰模式
     *
     * @return 是否开启勿打扰模式
     */
    public static boolean isNoDisturbEnabled() {
        // -1 marks a missing local value. A stored 1 means on and any other stored value means
        // off; the account module's switch bit is checked only when nothing is stored.
        int value = ConfigManager.getInstance().getInt("no_disturb", -1);
        if (value != -1) {
            return value == 1;
        } else {
            return ImCoreProvider.getInstance().getAccountModule().isSwitchBit400Set();
        }
    }

    /**
     * 获取当天设置的勿打扰时间段
     */
    public static String getNoDisturbPeriod() {
        String result = "";
        if (isNoDisturbEnabled()) {
            String startTime = AccountSettingSync.getAccountSettingValue("no_disturb_begin");
            String endTime = AccountSettingSync.getAccountSettingValue("no_disturb_end");
            // Seconds since the epoch, rounded down to a multiple of 86400, which is the start of
            // the current UTC day.
            long time = System.currentTimeMillis() / 1000 / 86400 * 86400;
            Calendar calendar = Calendar.getInstance();

            // If either bound is missing the result stays the empty string, as it does when
            // do-not-disturb is off.
            if (startTime != null && endTime != null) {
                // The stored bound is an offset in seconds from that day start, and Calendar reads
                // hour and minute in the device's default time zone. So 79200 (22 hours) shows as
                // 22:00 in a UTC zone but as 06:00 at UTC+8. A non-numeric value makes
                // Integer.valueOf throw.
                long start = Integer.valueOf(startTime) + time;
                calendar.setTimeInMillis(start * 1000);
                //开始时
                int startHour = calendar.get(Calendar.HOUR_OF_DAY);
                //开始分
                int startMinute = calendar.get(Calendar.MINUTE);
                result = DateUtils.twoDigits(startHour) + ":" + DateUtils.twoDigits(startMinute) + "-";

                long end = time + Integer.valueOf(endTime);
                calendar.setTimeInMillis(end * 1000);
                //结束时
                int endHour = calendar.get(Calendar.HOUR_OF_DAY);
                //结束分
                int endMinute = calendar.get(Calendar.MINUTE);
                // The result has the form HH:mm-HH:mm, with each number padded by twoDigits.
                result += DateUtils.twoDigits(endHour) + ":" + DateUtils.twoDigits(endMinute);
            }
        }
        return result;
    }

    public static void setNotifyFlag(final int flags, final boolean value) {
        ImCoreProvider.getInstance().getSyncModule();
        // setSyncSetting is static; the getSyncModule result above is discarded and not passed to
        // it.
        SyncSettings.setSyncSetting(flags, value);
    }

    /**
     * 保存配置
     */
    public static void saveAccountSetting(String key, String value) {
        AccountInfo account = ImCoreProvider.getInstance().getAccountInfo();

        List<AccountSetting> settingList = account.getAccountSettingList();
        AccountSettingDao settingDao = ImCoreProvider.getInstance().getDatabaseManager().sysDaoSession.accountSettingDao;
        for (int i = 0; i < settingList.size(); i++) {
            // Keys are compared with equals. The first match is updated in memory and in the
            // settings table, and the method returns without inserting anything.
            if (settingList.get(i).getItemKey().equals(key)) {
                //更新
                settingList.get(i).setItemValue(value);
                settingDao.update(settingList.get(i));
                return;
            }
        }
        //新增
        AccountSetting setting = new AccountSetting(null, key, account.getUserName(), value);
        settingList.add(setting);
        settingDao.insert(setting);
        // A new key is appended to the list and inserted into the table, and then
        // resetAccountSettingList is called; the update path above does not call it.
        account.resetAccountSettingList();
    }


    /**
     * 勿扰监听
     */
    public interface NoDisturbSettingsListener {

        /**
         * 设置成功
         */
        void onNoDisturbUpdated(long nSetCount, long nGetCount);

        /**
         * 设置失败
         */
        void onNoDisturbFailed(int syncType, String retCode, long nSetCount, long nGetCount);

        /**
         * 清除缓存
         */
        void onCacheCleared();

        /**
         * 清除数据
         */
        void onDataCleared(boolean clear);
    }

}
