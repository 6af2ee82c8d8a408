package com.syvitia.android.linkmessenger.ui.moment;

import com.syvitia.logging.AppLogger;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.moment.presenter.VkMomentPresenter;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.system.SystemConfig;
import com.vk.sdk.VKSdk;

import java.util.List;

/**
 * Receives the importer's results for this screen; every callback returns early once the screen is
 * finishing.
 */
final class ImportVKActivity$7 implements VkMomentPresenter.Callback {
    final ImportVKActivity activity;

    ImportVKActivity$7(ImportVKActivity importVKActivity) {
        this.activity = importVKActivity;
    }

    @Override
    public final void onLikeCountChanged(int errCode, int type, int pcType) {
        if (this.activity.isFinishing()) {
            return;
        }
        AppLogger.log(this.activity.TAG, "onPlugBindOpt");
        this.activity.showWaitDialog("", false);
        if (errCode == 0) {
            AccountInfo accountInfo = CoreManager.getInstance().getAccountModule().getAccountInfo();
            // Only pcType 1 stores the VK token and uid, updates the bound uid and starts the
            // import; account info is saved for any pcType.
            if (pcType == 1) {
                SystemConfig.getInstance().putString("vkSendTokenKey", this.activity.accessToken);
                SystemConfig.getInstance().putString("s_vkid_key", this.activity.vkUserId);
                SystemConfig.getInstance().commit();
                accountInfo.setPcVKUid(this.activity.vkUserId);
                CoreManager.getInstance().getAccountModule().setVkUid(this.activity.vkUserId);
                AppLogger.log(this.activity.TAG, "onPlugBindOpt_vkUserId:" + this.activity.vkUserId);
                this.activity.showImportProgress();
            }
            CoreManager.getInstance().getAccountModule().saveAccount(accountInfo);
            return;
        }
        // Codes -210 and -50 lead to VK logout and the already-used notice; every other error
        // shows a message and leaves the screen open.
        if (errCode != -210 && errCode != -50) {
            if (errCode == -1) {
                SessionUtil.showToast(R.string.err_txt_sys);
                return;
            }
            if (errCode == -65534) {
                SessionUtil.showToast(R.string.err_txt_connect_server_fail);
                return;
            }
            if (errCode == -2) {
                SessionUtil.showToast(R.string.err_txt_arg);
                return;
            }
            // Type 3 is the replace request sent by ImportVKActivity$1.
            if (type == 3) {
                SessionUtil.showToast(R.string.me_account_social_txt_updatefail);
                return;
            }
            ErrorHandler.handleError(errCode);
            return;
        }
        //  使用Vk登入绑定LINK
        VKSdk.logout();
        this.activity.accountUsedDialog = DialogUtils.showOkResDialog(this.activity, this.activity.getString(R.string.me_account_social_msg_usedvk), R.string.btn_ok, new ImportVKActivity$3(this.activity));
        this.activity.accountUsedDialog.setCanceledOnTouchOutside(false);
        this.activity.accountUsedDialog.setCancelable(false);
        this.activity.accountUsedDialog.show();
    }

    @Override
    public final void onLoadResult(boolean success, int errCode) {
        if (this.activity.isFinishing()) {
            return;
        }
        AppLogger.log(this.activity.TAG, "onRequestVKMoments");
        if (success) {
            // Progress jumps to 20 and the handler ticks toward 80.
            this.activity.progress = 20;
            this.activity.progressBar.setProgress(this.activity.progress);
            this.activity.mHandler.sendEmptyMessageDelayed(1, 1000L);
            return;
        }
        this.activity.showImportFailed();
        SessionUtil.showToast(R.string.moments_import_vk_failure_txt);
    }

    @Override
    public final void onMomentsLoaded(boolean success, int errCode, List<Moment> list) {
        if (this.activity.isFinishing()) {
            return;
        }
        AppLogger.log(this.activity.TAG, "onSnsBatchPost");
        if (success) {
            // The exit dialog is dismissed so it is not left showing when the screen finishes.
            this.activity.progressBar.setProgress(100);
            if (this.activity.exitDialog != null && this.activity.exitDialog.isShowing()) {
                this.activity.exitDialog.dismiss();
            }
            this.activity.finish();
            return;
        }
        // The importing flag stays set, so back still asks to confirm.
        this.activity.showImportFailed();
    }
}
