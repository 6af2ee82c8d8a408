/*
 * Bolts continuation that delivers one registration avatar result. It calls onRegisterResult with
 * the captured message id, account id, avatar URL, MD5, key and local path on every
 * AccountCallback from the manager's getEntities. It does not read the preceding task's result or
 * error, and it always returns null.
 */
package com.syvitia.im.core.module.account;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.callback.account.AccountCallback;

public final class PhotoUploadContinuation implements Continuation {
    final AccountManager accountManager;
    final String msgId;
    final int accountId;
    final String avatarUrl;
    final String avatarMd5;
    final String avatarKey;
    final String avatarPath;

    public PhotoUploadContinuation(AccountManager accountManager, String msgId, int accountId, String avatarUrl, String avatarMd5, String avatarKey, String avatarPath) {
        this.accountManager = accountManager;
        this.msgId = msgId;
        this.accountId = accountId;
        this.avatarUrl = avatarUrl;
        this.avatarMd5 = avatarMd5;
        this.avatarKey = avatarKey;
        this.avatarPath = avatarPath;
    }

    @Override
    public Object then(Task task) throws Exception {

        for (AccountCallback accountCallback : accountManager.getEntities()) {
            accountCallback.onRegisterResult(this.msgId, this.accountId, this.avatarUrl, this.avatarMd5, this.avatarKey, this.avatarPath);
        }
        return null;
    }
}
