/*
 * Shared base for the account setting presenters. Its static shortcuts fetch the current account,
 * the account module and the config flag checks from the ImCoreProvider singleton, so subclasses
 * and other classes reach them without holding a module reference.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountModule;

public class AccountSettingBase extends BasePresenter {

    /**
     * 获取当前的账号
     */
    public static AccountInfo getAccountInfo() {
        return ImCoreProvider.getInstance().getAccountInfo();
    }

    public static boolean isUserFlagged(long grpInfoId) {
        return ImCoreProvider.getInstance().getConfigModule().isEnabled(grpInfoId);
    }

    /**
     * Runs the same isEnabled check as isUserFlagged, but passes the whole id array in one call.
     */
    public static boolean applyToContacts(long[] userIds) {
        return ImCoreProvider.getInstance().getConfigModule().isEnabled(userIds);
    }
    public static AccountModule getAccountModule() {
        return ImCoreProvider.getInstance().getAccountModule();
    }
}
