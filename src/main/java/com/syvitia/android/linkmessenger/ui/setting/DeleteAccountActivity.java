/*
 * Runs the final step of account deletion. A button opens a password dialog, which also links to
 * password recovery. Confirming it opens a second confirmation dialog, which checks the network,
 * shows a wait dialog and sends two MD5 digests of the typed password to
 * FriendInfoCache.deleteUser. The AccountDelete presenter built in createPresenter reports the
 * outcome. On success the screen locks its controls and flushes statistics, then clears login
 * state and logs out after a delay. On failure it toasts a message chosen by status code.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.login.ForgetPwdActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.AccountDelete;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.FriendInfoCache;
import com.syvitia.im.core.util.Md5Utils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.NetworkUtils;

/**
 * 删除账号
 */
public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found in onCreate; the same view is later looked up again by id and disabled once deletion
     * succeeds.
     */
    private Button deleteAccountButton;
    Context context;

    /**
     * Starts the screen without asking for a result, so the caller gets nothing back when the
     * account is deleted.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeleteAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);
        // Kept so the delayed logout runnable in createPresenter can pass it to
        // MyApplication.logout.
        context = this;

        TextView barTitle = (TextView) findViewById(R.id.title_bar_title);
        barTitle.setText(R.string.setting_profile_txt_delete);

        initBackButton();

        deleteAccountButton = (Button) findViewById(R.id.btnDeleteAccount);
        deleteAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeleteAccount:
                // When canOperate(true) returns false, no event is recorded and no dialog opens.
                if(!canOperate(true)) {
                    break;
                }

                StatisticsAgent.getInstance().onEvent("04020501");
                final DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        EditText edtPwd = (EditText) ((Dialog) dialogInterface).findViewById(R.id.edt_pwd);

                        // Both digests come from the same trimmed text, so input such as " abc "
                        // is hashed as "abc". One digest comes from HashUtils and the other from
                        // Md5Utils, and both are passed to deleteUser.
                        final String strPwdLower = HashUtils.md5LowerString(edtPwd.getText().toString().trim());
                        final String strPwdUpper = Md5Utils.md5(edtPwd.getText().toString().trim());

                        // Second-stage listener: it shadows the outer listenerOk and runs only
                        // when the confirmation dialog's OK button is pressed.
                        DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();

                                // Checked again because time has passed since the first dialog
                                // opened.
                                if(!canOperate(true)) {
                                    return;
                                }

                                StatisticsAgent.getInstance().onEvent("04020502");
                                // The network check comes before showWaitDialog, so no wait dialog
                                // is left showing when the request is never sent.
                                if(!NetworkUtils.isNetworkAvailable(DeleteAccountActivity.this)) {
                                    Toast.makeText(DeleteAccountActivity.this, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The wait dialog is hidden again by onDeleteSucceeded or
                                // onDeleteFailed in the presenter listener.
                                showWaitDialog(getString(R.string.setting_profile_txt_deleting), true);
                                getPresenter();
                                ImCoreProvider.getInstance().getAccountAuthModule();
                                FriendInfoCache.deleteUser(strPwdLower, strPwdUpper);
                            }
                        };

                        // Cancel has a null listener, so cancelling only closes the dialog and
                        // nothing is deleted.
                        DialogUtils.showNoticeResDialog(DeleteAccountActivity.this, R.string.setting_profile_txt_confirm, R.string.btn_ok, R.string.btn_cancel, listenerOk, null).show();
                    }
                };
                final DialogInterface.OnClickListener forgetPwdListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        ForgetPwdActivity.startWithAction(DeleteAccountActivity.this, "action_login_forget_pwd");
                    }
                };

                // Reuses the generic input layout: its title is hidden and its "forgot password"
                // link is made visible.
                View viewContent = View.inflate(this, R.layout.dialog_input_btn_content, null);
                TextView tvMsg = (TextView) viewContent.findViewById(R.id.tv_title);
                tvMsg.setVisibility(View.GONE);
                final TextView tvForgetPass = (TextView) viewContent.findViewById(R.id.tv_forget_pass);
                tvForgetPass.setVisibility(View.VISIBLE);
                tvForgetPass.setText(R.string.login_btn_forget_pass);

                final Dialog pwdDialog=DialogUtils.showViewDialog(this,
                        getString(R.string.chatroom_setting_txt_input_password),
                        getString(R.string.setting_profile_txt_delete),
                        viewContent,
                        R.string.btn_ok,
                        R.string.btn_cancel,
                        listenerOk, null);

                // Clears FLAG_ALT_FOCUSABLE_IM so the password field inside the dialog can bring
                // up the soft keyboard.
                pwdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                pwdDialog.show();
                // The link closes the password dialog before opening password recovery, so the
                // dialog is not left behind the new screen.
                tvForgetPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forgetPwdListener!=null){
                            pwdDialog.dismiss();
                            forgetPwdListener.onClick(pwdDialog,0);
                        }
                    }
                });

                break;
        }

    }

    @Override
    protected final Presenter createPresenter() {
        // The listener callbacks are how deleteUser's result reaches this screen.
        return new AccountDelete(new AccountDelete.AccountDeleteListener() {
            @Override
            public final void onDeleteSucceeded() {
                showWaitDialog(null, false);
                // Disables the delete button and the title-bar back view so nothing can be
                // retriggered during the 2000 ms delay. onKeyDown reads the back view's enabled
                // state to ignore the back key.
                findViewById(R.id.btnDeleteAccount).setEnabled(false);
                findViewById(R.id.rl_title_bar_back).setEnabled(false);
                // Forces statistics to be reported and flushed now, before the logout below runs.
                StatisticsAgent.getInstance().forceReport = true;
                StatisticsAgent.getInstance().flush();

                // After 2000 ms, login info is cleared first, then the login module logs out, then
                // the application-level logout runs with the stored context.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImCoreProvider.getInstance().getAccountLoginModule();
                        AccountLoginModule.clearLoginInfo();
                        ImCoreProvider.getInstance().getAccountLoginModule().logout();
                        MyApplication.logout(context);
                    }
                }, 2000);
            }

            @Override
            public final void onDeleteFailed(int status) {
                showWaitDialog(null, false);
                // -65534 shows the network toast and -12 shows the wrong-password toast. Any other
                // status goes to ErrorToast.toastIfError.
                if (status == -65534) {
                    ToastUtil.showToastResDuration(R.string.notice_tip_txt_network, 1);
                } else if (status == -12) {
                    ToastUtil.showToastResDuration(R.string.chatroom_setting_msg_pwd_error, 1);
                } else {
                    ErrorToast.toastIfError(status);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first (non-repeated) back press finishes the screen, unless the back view was disabled
        // by a successful delete. In every case the method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!findViewById(R.id.rl_title_bar_back).isEnabled()) {
                return false;
            }
            finish();
        }
        return false;
    }
}
