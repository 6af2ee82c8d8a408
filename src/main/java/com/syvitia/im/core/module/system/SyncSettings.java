/*
 * Pushes sync setting values to native code and updates the account's switch bitmask in the
 * database. setSyncSetting wraps one key and a boolean into the array form. saveSetting sets or
 * clears bits in the stored switch status, updates the row and marks the account module dirty.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.EntityModule;

public class SyncSettings extends EntityModule {

    public static void setSyncSettings(int[] settings, int[] values) {
        JavaCallC.SyncSetting(settings, values);
    }

    public static void setSyncSetting(int key, boolean enabled) {
        // true maps to 1 and false to 0 in a one-element array.
        setSyncSettings(new int[]{key}, new int[]{enabled ? 1 : 0});
    }

    /**
     * 修改switch数值并修改数据库值
     *
     * @param type   0:com
     */
    public static void saveSetting(int type, long modSwitch, long value) {
        // Only type 0 is handled, and other types change nothing. Without an account, nothing is
        // written either.
        if (type == 0) { // com
            AccountInfo acc = CoreManager2.getInstance().getAccountModule().getAccountInfo();
            if (acc != null) {
                long swiVal = 0;
                // A null stored status counts as 0.
                if (acc.getSwitchStatus() != null) {
                    swiVal = acc.getSwitchStatus();
                }
                // value 1 ORs the mask in, and any other value clears it. For example, status
                // 0b0101 with mask 0b0010 and value 1 gives 0b0111, and mask 0b0100 with value 0
                // gives 0b0001.
                if (value == 1) { // 设置switch bit位
                    swiVal = swiVal | modSwitch;
                } else { // 去除switch bit位
                    swiVal = swiVal & ~modSwitch;
                }
                acc.setSwitchStatus(swiVal);
                acc.update();
                CoreManager2.getInstance().getAccountModule().accountDirty = true;
            }
        }
    }
}
