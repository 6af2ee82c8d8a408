/*
 * Pushes locally stored preferences to the server. A pending language in SystemConfig is sent as a
 * user-info change, and the no-disturb mode goes through JavaCallC.SyncSetting. The no-disturb
 * hours come first from SystemConfig, then from the current account's AccountSetting rows, and
 * last from fixed defaults. Any exception is printed and stops the rest of the sync.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.module.system.SystemConfig;

import java.util.List;

public final class AccountSettingSync {

    public static void syncAccountSettings(AccountInfo accountInfo) {
        try {
            String language = SystemConfig.getInstance().getString("language_config", "");
            // An empty string means no pending language. refreshSettings runs before the change is
            // sent.
            if (!"".equals(language)) {
                CoreManager2.getInstance().refreshSettings();
                AccountManager.createCallback(new UserInfoBuilder().setLanguage(language));
            }
            //免打扰状态
            int noDisturb = SystemConfig.getInstance().getInt("no_disturb", -1);
            // -1 means no mode was saved, so nothing is sent. Mode 0 sends setting 11 as 0. Mode 1
            // sends settings 11, 12 and 13 as 1, begin and end, e.g. {1, 23, 8} when no hours are
            // stored anywhere. Any other mode sends nothing.
            if (noDisturb != -1) {
                switch (noDisturb) {
                    case 0:
                        JavaCallC.SyncSetting(new int[]{11}, new int[]{0});
                        break;
                    case 1:
                        int begin, end;
                        begin = SystemConfig.getInstance().getInt("no_disturb_begin", -1);
                        if (begin == -1) {
                            String tempString = getAccountSettingValue("no_disturb_begin");
                            if (tempString != null) {
                                // Integer.valueOf throws on a non-numeric stored value, and the
                                // outer catch then skips the rest of the sync.
                                begin = Integer.valueOf(tempString);
                            } else {
                                begin = 23;
                            }
                        }

                        end = SystemConfig.getInstance().getInt("no_disturb_end", -1);
                        if (end == -1) {
                            String tempString = getAccountSettingValue("no_disturb_end");
                            if (tempString != null) {
                                end = Integer.valueOf(tempString);
                            } else {
                                end = 8;
                            }
                        }

                        JavaCallC.SyncSetting(new int[]{11, 12, 13}, new int[]{1, begin, end});
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search of the current account's settings list that returns the first matching value,
     * or null when the key is absent. A loaded account is required, because getAccountInfo's
     * result is dereferenced directly.
     */
    public static String getAccountSettingValue(String key) {
        String value = null;
        List<AccountSetting> asList = CoreManager2.getInstance().getAccountInfo().getAccountSettingList();
        for (int i = 0; i < asList.size(); i++) {
            if (asList.get(i).getItemKey().equals(key)) {
                value = asList.get(i).getItemValue();
                break;
            } else {
                value = null;
            }
        }
        return value;
    }
}
