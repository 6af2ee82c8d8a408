package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.concurrent.Callable;

public final class HeadImageTask implements Callable<Object> {
    final AccountModule module;
    final String msgId;
    final String path;
    final String md5;
    final String url;
    public HeadImageTask(AccountModule module,String msgId, String path, String md5, String url) {
        this.module = module;
        this.msgId = msgId;
        this.path = path;
        this.md5 = md5;
        this.url = url;
    }
    @Override
    public final Object call() throws Exception {
        ConfigManager configManager = ConfigManager.getInstance();
        String sMsgId = configManager.getString("regist_path_user_icon_msgid", "");
        if (!TextUtils.isEmpty(sMsgId) && sMsgId.equals(msgId)) {
            RegisterModule registerModule = module.core.getAccountProfileModule();
            String lastPath = path;
            String lastMd5 = md5;
            final String lastUrl = url;

            SignStepEvent.reportAction("headDone");
            // Clearing the id before the rest of the work means a second call with the same msgId
            // finds no match and does nothing.
            configManager.putString2("regist_path_user_icon_msgid", "");
            configManager.commitEdits();

            registerModule.core.ensureInit();
            // Sends the uploaded image's path, MD5 and URL to the native side through
            // UserInfoBuilder.setHeadImg.
            AccountModule.createHandle(new UserInfoBuilder().setHeadImg(lastPath, lastMd5, lastUrl));
            AccountInfo userInfo = registerModule.core.getAccountInfo();
            if (userInfo != null) {
                // Per-user path is rebuilt the same way saveAccount builds it: avatar directory
                // plus user name.
                String sLocalPath = RegisterModule.getAvatarPath(registerModule.mContext) + userInfo.getUserName();
                FileUtils.deleteFileOrDir(sLocalPath);
                DiskCacheUtils.removeFromCache("file://" + sLocalPath, ImageLoader.getInstance().getDiskCache());
            }
        }
        return null;
    }
}
