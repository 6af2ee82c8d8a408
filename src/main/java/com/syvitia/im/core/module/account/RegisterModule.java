/*
 * Handles registration, password changes and the avatar picked during registration. register sends
 * a NewRegRequest through ApiClient with a RegisterCallback. dispatchRegResult and N2A_ModPassWord
 * hand results to listeners as tasks queued with submitTask. The avatar waits in a temp file named
 * after the user name. cacheRegAvatar uploads it and stores the returned message id under
 * "regist_path_user_icon_msgid". onAvatarUploaded clears that id, passes on the image URLs, and
 * deletes the file and its image-cache entry. The static helpers forward mobile and password
 * operations to native calls.
 */
package com.syvitia.im.core.module.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.NewRegRequest;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.register.MobileCallback;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterModule extends EntityModule<RegisterListener> {
    /**
     * Filled lazily by getTempAvatarPath and shared by all instances.
     */
    private static String tempAvatarPath;

    /**
     * Returns the value from ApiClient.send. RegType is always 2, and the account, password,
     * nickname, verify code and random key are wrapped with StringBuff. If building the request
     * throws, the fields set so far remain and the request is still sent.
     */
    public final int register(String userName, String nickName, String password, String timeZone, String language, String verifyCode, String regCountry, String regIso) {
        NewRegRequest req = new NewRegRequest();
        try {
            req.Account = StringBuff.newString(userName);
            req.Pwd = StringBuff.newString(password);
            req.NickName = StringBuff.newString(nickName);
            req.VerifyCode = StringBuff.newString(verifyCode);

            req.TimeZone = timeZone;
            req.Language = language;
            req.Country = regCountry;
            req.CountryCode = regIso;
            req.RegType = 2;

            String randomKey = JavaCallC.IGGGetRandonKey();
            req.RandomEncryKey = StringBuff.newString(randomKey);
        } catch (Exception e) {
        }
        JavaCallC.SetNewSyncBlock(true);
        // The RegisterCallback passed here reacts to only one error code, by queuing a
        // RegisterRetryTask.
        return ApiClient.getInstance().send(ProtocolCommand.newRegCommand, req, new RegisterCallback(this));
    }

    /**
     * The listener runs through submitTask, not on the caller's thread. A code of 0 means success.
     * Any other code is passed to onMobileError.
     */
    public final void dispatchRegResult(int code, String errMsg, final int headImg, final String path) {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget target) throws Exception {
                // The cast requires each target reached here to be a MobileCallback; any other
                // target throws ClassCastException.
                MobileCallback callback = (MobileCallback) target;
                if (code == 0) {
                    callback.onMobileSuccess(headImg, path);
                } else {
                    callback.onMobileError(headImg, code, errMsg);
                }
            }
        });
    }

    /**
     * Queues a task that hands the three values unchanged to each target's onModPasswordResult.
     */
    public final void N2A_ModPassWord(final int nResult, final String strData, final int nModType) {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget target) throws Exception {
                RegisterListener callback = (RegisterListener) target;
                callback.onModPasswordResult(nResult, strData, nModType);
            }
        });
    }

    public static void mobileWork(int nType, String strMobile, String strCode, String strMask) {
        JavaCallC.MobileWork(nType, strMobile, strCode, strMask);
    }

    public static void modPasswordMobile(String strEmailCode, String strMobile, String strPassword) {
        JavaCallC.ModPassWord_Mobile(strEmailCode, strMobile, strPassword);
    }

    public static void modPasswordLocal(String strUserName, String strPassword, String strFindPwdPath) {
        JavaCallC.ModPassWord_Local(strUserName, strPassword, strFindPwdPath);
    }

    /**
     * Finds the account stored under "logined_user" (default ""), sets its password, writes it
     * back through the DAO and sets accountChanged. If no account matches, nothing happens.
     */
    public final void savePassword(String password) {
        String userName = SystemConfig.getInstance().getString("logined_user", "");
        AccountHelpInfo account = controller.getAccountManager().loadAccountByAccountName(userName);
        if (account != null) {
            account.setUserPwd(password);
            controller.getDaoManager().sysDaoSession.accountHelpInfoDao.update(account);
            controller.getAccountManager().accountChanged = true;
        }
    }

    // 头像缓存目录
    public static String getTempAvatarPath() {
        // The path is rebuilt when it is unset or contains "null". For example, if getAppDir
        // returned null, the concatenation gives "null/reg_info_temp_avatar", and that is rebuilt
        // on the next call.
        if (TextUtils.isEmpty(tempAvatarPath)
                || tempAvatarPath.contains("null")) {
            tempAvatarPath = FileUtils.getAppDir() + "/reg_info_temp_avatar";
        }
        return tempAvatarPath;
    }

    public static String getAvatarPath(Context context) {
        // Both branches end in "/reg_info_temp_avatar", and callers append the user name to it.
        if (DeviceUtils.isAvailable(100L)) {
            return getTempAvatarPath();
        } else {
            // 否则使用应用内部文件目录做缓存
            return context.getFilesDir().getAbsolutePath() + "/reg_info_temp_avatar";
        }
    }

    // 上传注册时缓存在临时目录的头像
    public final void cacheRegAvatar() {
        SystemConfig pref = SystemConfig.getInstance();
        AccountInfo accountInfo = controller.getAccountInfo();
        if (accountInfo == null) {
            return;
        }
        // The user name is appended with no separator, so ".../reg_info_temp_avatar" plus "bob"
        // gives ".../reg_info_temp_avatarbob".
        String path = getAvatarPath(getContext()) + accountInfo.getUserName();
        String pathOri = pref.getString("regist_path_user_icon_original", "");
        // The upload runs only when the temp file exists and an original image path was stored
        // during registration.
        if (accountInfo != null && !TextUtils.isEmpty(path) && FileHelper.exists(path) && !TextUtils.isEmpty(pathOri)) {
            SignStepEvent.reportAction("head");
            String hMsg = controller.getAccountManager().uploadUserPhoto(accountInfo.getNickName(), 0, path, pathOri);
            // This message id stays stored until onAvatarUploaded writes "" over it.
            pref.putString("regist_path_user_icon_msgid", hMsg);
            pref.commit();
        }
    }

    public final void onAvatarUploaded(String imgUrlSmall, String imgUrlBig, String imgUrlXbig) {
        SignStepEvent.reportAction("headDone");
        SystemConfig pref = SystemConfig.getInstance();
        pref.putString("regist_path_user_icon_msgid", "");
        pref.commit();

        // The three URLs go to the account manager in a UserInfoBuilder, in small, big, extra-big
        // order.
        controller.getAccountManager().createCallback(new UserInfoBuilder()
                .setHeadImg(imgUrlSmall, imgUrlBig, imgUrlXbig));

        AccountInfo accountInfo = controller.getAccountInfo();
        if(accountInfo != null) {
            // 清空本地临时缓存
            String path = getAvatarPath(getContext()) + accountInfo.getUserName();
            FileHelper.delete(path);
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + path, ImageLoader.getInstance().getDiskCache());
        }
    }

    public static void onAvatarUploadFail() {
        // Only reports the step; the temp file and the stored message id are left as they are.
        SignStepEvent.reportAction("headFail");
    }

}
