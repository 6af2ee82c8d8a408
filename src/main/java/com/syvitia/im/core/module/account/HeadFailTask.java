/*
 * Callable that reacts to a failed avatar upload. Only when msgId equals the non-empty id that
 * saveAccount stored under regist_path_user_icon_msgid does it call the static
 * RegisterModule.onAvatarUploadFail. Ids from other sends are ignored, and it always returns null.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.concurrent.Callable;

public final class HeadFailTask implements Callable<Object> {
    final AccountModule module;
    final String msgId;
    public HeadFailTask(AccountModule module, String msgId) {
        this.module = module;
        this.msgId = msgId;
    }
    @Override
    public final Object call() throws Exception {
        String sMsgId = ConfigManager.getInstance().getString("regist_path_user_icon_msgid", "");
        if (!TextUtils.isEmpty(sMsgId) && sMsgId.equals(msgId)) {
            ImCore app = ImCoreProvider.getInstance();
            RegisterModule registerModule = app.getAccountProfileModule();
            RegisterModule.onAvatarUploadFail();
        }
        return null;
    }
}
