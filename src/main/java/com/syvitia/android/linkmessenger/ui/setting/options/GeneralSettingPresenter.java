/*
 * Presenter for the general settings screen, plus static helpers for do-not-disturb and
 * per-account settings. loadData forwards image/video size changes and sync item progress from the
 * sync module to the listener. ClearCacheTask and ClearDataTask use the package-visible callback
 * field to report onCleared and onResult. The static helpers read the do-not-disturb flag, format
 * its stored begin and end times as "HH:mm-HH:mm", and insert or update one account setting in
 * both the in-memory list and the database.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.AccountSettingDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.module.account.AccountSettingSync;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.logging.TimeUtil;

import java.util.Calendar;
import java.util.List;

public final class GeneralSettingPresenter extends BaseSettingPresenter {
    /**
     * Package-visible so the clear tasks can reach it. It may be null, which the forwarding
     * methods below check.
     */
    GeneralSettingListener callback;

    public interface GeneralSettingListener {
        void onItemChanged(int key, String label, long total, long sync);
        void onSizeChanged(long imageSize, long videoSize);
        void onCleared();

        void onResult(boolean isOK);
    }


    public GeneralSettingPresenter(GeneralSettingListener callback) {
        this.callback = callback;

    }

    @Override
    public final void loadData() {
        registerCallback(CoreManager2.getInstance().getSyncSettingModule(),new SyncSettingsListener() {
            @Override
            public final void onSizeChanged(long imageSize, long videoSize) {
                if (callback != null) {
                    callback.onSizeChanged(imageSize, videoSize);
                }
            }

            @Override
            public final void onItemChanged(int key, String label, long total, long sync) {
                if (callback != null) {
                    callback.onItemChanged(key, label, total, sync);
                }
            }
        });

    }

    //check if no disturb is enabled
    public static boolean isNoDisturbEnabled() {
        // A value of -1 means no local value has been stored, so the account's switch bit decides.
        // Otherwise only the value 1 counts as enabled.
        int no_disturb = SystemConfig.getInstance().getInt("no_disturb", -1);
        if(no_disturb == -1){
            return  CoreManager2.getInstance().getAccountModule().isSwitchBit400Set();
        }else {
            return  no_disturb == 1;
        }
    }

    //get no disturb time range
    public static String getNoDisturbTimeRange() {
        if(isNoDisturbEnabled()){
            String beginSeconds = AccountSettingSync.getAccountSettingValue("no_disturb_begin");
            String endSeconds = AccountSettingSync.getAccountSettingValue("no_disturb_end");
            // Rounds the current epoch seconds down to the start of the UTC day; for example,
            // 90000 becomes 86400.
            long fromStamp = (System.currentTimeMillis() / 1000) / (24 * 60 * 60) * (24 * 60 * 60);
            Calendar fromCal = Calendar.getInstance();
            // If either key is missing, the method returns an empty string even when
            // do-not-disturb is enabled.
            if(beginSeconds != null && endSeconds != null) {
                // Stored values are seconds after UTC midnight, so a begin value of 79200 means
                // 22:00 UTC. Calendar.getInstance then reads the hour and minute in the device's
                // default time zone.
                fromCal.setTimeInMillis((fromStamp + Integer.valueOf(beginSeconds)) * 1000);
                int fromHour = fromCal.get(Calendar.HOUR_OF_DAY);
                int fromMinute = fromCal.get(Calendar.MINUTE);
                String fromTime = TimeUtil.formatTwoDigits(fromHour) + ":" + TimeUtil.formatTwoDigits(fromMinute);

                fromCal.setTimeInMillis((fromStamp + Integer.valueOf(endSeconds)) * 1000);
                int toHour = fromCal.get(Calendar.HOUR_OF_DAY);
                int toMinute = fromCal.get(Calendar.MINUTE);
                String toTime = TimeUtil.formatTwoDigits(toHour) + ":" + TimeUtil.formatTwoDigits(toMinute);
                return fromTime + "-" + toTime;
            }
        }
        return "";
    }


    //set no disturb mode
    public static void setNoDisturbMode(int mode, boolean enable) {
        CoreManager2.getInstance().getSyncSettingModule();
        SyncSettings.setSyncSetting(mode, enable);
    }



    //save setting to database
    public static void saveAccountSetting(String itemKey, String itemValue) {
        AccountInfo accountInfo = CoreManager2.getInstance().getCurrentAccount();
        List<AccountSetting> settingList = accountInfo.getAccountSettingList();
        AccountSettingDao accountSettingDao = CoreManager2.getInstance().getDbManager().sysDaoSession.accountSettingDao;
        // Linear search by key. The first match is updated in place and in the database, and the
        // method returns early without resetting the cached list.
        for (int i = 0; i < settingList.size(); i++) {
            if (settingList.get(i).getItemKey().equals(itemKey)) {
                settingList.get(i).setItemValue(itemValue);
                accountSettingDao.update(settingList.get(i));
                return;
            }
        }
        // Reached only when no existing setting has this key. The new row is added to the
        // in-memory list and inserted, so both stay in step.
        AccountSetting setting = new AccountSetting(null, itemKey, accountInfo.getUserName(), itemValue);
        settingList.add(setting);
        accountSettingDao.insert(setting);
        accountInfo.resetAccountSettingList();
    }


}
