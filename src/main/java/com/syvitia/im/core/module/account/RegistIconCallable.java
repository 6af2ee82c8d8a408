/*
 * Completes the registration avatar step. When the id stored under "regist_path_user_icon_msgid"
 * is non-empty and matches this task's id, it passes the uploaded avatar URL, MD5 and key to
 * onAvatarUploaded on the register module reached through the manager's controller; any other id
 * is ignored. IconCleanupCallable applies the same id check to the failure path.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.module.system.SystemConfig;

import java.util.concurrent.Callable;

public final class RegistIconCallable implements Callable {
    final AccountManager accountManager;
    final String msgId;
    final String avatarUrl;
    final String avatarMd5;
    final String avatarKey;

    public RegistIconCallable(AccountManager accountManager, String msgId, String avatarUrl, String avatarMd5, String avatarKey) {
        this.accountManager = accountManager;
        this.msgId = msgId;
        this.avatarUrl = avatarUrl;
        this.avatarMd5 = avatarMd5;
        this.avatarKey = avatarKey;
    }

    @Override
    public Object call() throws Exception {
        String msgId = SystemConfig.getInstance().getString("regist_path_user_icon_msgid", "");
        if (!TextUtils.isEmpty(msgId) && msgId.equals(this.msgId)) {
            accountManager.controller.getRegisterModule().onAvatarUploaded(this.avatarUrl, this.avatarMd5, this.avatarKey);
        }
        return null;
    }
}
