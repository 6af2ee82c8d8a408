/*
 * Changes the account password. The user types the old and new passwords, which are checked
 * locally and sent as MD5 hashes through RegisterModule, while the plain new password is handed to
 * the PasswordChange presenter. The presenter callbacks drive the rest: on success the core login
 * module logs out; on failure the progress dialog is turned off and an error toast is shown; when
 * sync finishes a confirmation appears, the app logs out and the screen closes. A passwordVisible
 * flag, kept across recreation under "pwd_on", picks the text transformation for both fields, and
 * the eye button flips it.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.login.ForgetPwdActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.PasswordChange;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.util.Md5Utils;
import com.syvitia.utils.HashUtils;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private ImageView showPwdButton;
    /**
     * When true, both fields use PasswordTransformationMethod (masked); when false, they use
     * HideReturnsTransformationMethod.
     */
    private boolean passwordVisible;

    @Override
    protected final Presenter createController() {
        return new PasswordChange(new PasswordChange.PasswordChangeListener() {
            @Override
            public final void onPasswordChanged() {
                // Success here only logs out of the core login module; the user feedback and
                // closing the screen happen in onSyncFinished.
                ImCoreProvider.getInstance().getLoginModule().logout();
            }

            @Override
            public final void onPasswordFailed(int errorCode, String errorMsg) {
                // Turns off the progress dialog that onClick turned on with true, then shows a
                // toast for the error code.
                PasswordSettingActivity.this.showProgressDialog(null, false);
                ErrorToast.toastIfError(errorCode);
            }

            @Override
            public final void onSyncFinished() {
                PasswordSettingActivity.this.showWaitingDialog(false);
                ToastUtil.showToastRes(R.string.me_changepassword_msg_txt1);
                // After the toast the app is logged out and this screen is closed.
                MyApplication.logout(PasswordSettingActivity.this);
                PasswordSettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key has to match the one onCreate reads back from the saved bundle.
        outState.putBoolean("pwd_on", this.passwordVisible);
        super.onSaveInstanceState(outState);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        // A fresh launch starts with the flag false; a recreated activity gets back the saved
        // value.
        if (savedInstanceState != null) {
            this.passwordVisible = savedInstanceState.getBoolean("pwd_on");
        } else {
            this.passwordVisible = false;
        }
        setTitle(R.string.setting_txt_modify_password_title);
        this.showPwdButton = (ImageView) findViewById(R.id.btn_showpwd);
        this.showPwdButton.setOnClickListener(this);
        findViewById(R.id.btn_cfmpwd).setOnClickListener(this);
        findViewById(R.id.tv_forgetpwd).setOnClickListener(this);
        initBackButton();
        this.newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
        this.oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
        // Applies the transformation that matches the flag to both fields; the icon is set to
        // hide_pwd in both cases.
        if (this.passwordVisible) {
            this.oldPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
            this.newPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            this.oldPwdEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            this.newPwdEdit.setTransformationMethod(new HideReturnsTransformationMethod());
        }
        this.showPwdButton.setImageResource(R.drawable.hide_pwd);
    }

    /**
     * Puts the caret after the last character, and is called after each transformation swap so
     * typing goes on at the end of the text.
     */
    private static void moveCursorToEnd(EditText editText) {
        Editable et = editText.getText();
        Selection.setSelection(et, et.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_showpwd:
                // Each tap swaps both fields together and flips the flag, so the two fields always
                // share one mode; from true, for example, they get
                // HideReturnsTransformationMethod, the icon becomes show_pwd and the flag becomes
                // false.
                if (this.passwordVisible) {
                    this.oldPwdEdit.setTransformationMethod(new HideReturnsTransformationMethod());
                    this.newPwdEdit.setTransformationMethod(new HideReturnsTransformationMethod());
                    moveCursorToEnd(this.oldPwdEdit);
                    moveCursorToEnd(this.newPwdEdit);
                    this.showPwdButton.setImageResource(R.drawable.show_pwd);
                    this.passwordVisible = false;
                    return;
                }
                this.oldPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
                this.newPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
                moveCursorToEnd(this.oldPwdEdit);
                moveCursorToEnd(this.newPwdEdit);
                this.showPwdButton.setImageResource(R.drawable.hide_pwd);
                this.passwordVisible = true;
                return;
            case R.id.tv_forgetpwd:
                ForgetPwdActivity.startWithAction(this, "action_login_forget_pwd");
                return;
            case R.id.btn_cfmpwd:
                if (checkLoggedIn(true) && checkLoggedIn(true)) {
                    // Both inputs are trimmed, so leading and trailing spaces are dropped before
                    // the checks and the hashing.
                    String oldPwd = this.oldPwdEdit.getText().toString().trim();
                    String newPwd = this.newPwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(oldPwd)) {
                        showMessage(R.string.setting_msg_pwd_old_null);
                        return;
                    } else if (TextUtils.isEmpty(newPwd)) {
                        showMessage(R.string.setting_msg_pwd_new_null);
                        return;
                    } else if (newPwd.trim().length() < 6) {
                        showMessage(R.string.setting_msg_pwd_new_format_wrong);
                        return;
                    } else {
                        showProgressDialog(getString(R.string.setting_msg_pwd_modifing), true);
                        ((PasswordChange) getController()).password = newPwd;
                        // The old password is hashed with two helpers, HashUtils lower-case MD5
                        // and Md5Utils.md5, and both forms are passed with the new password's
                        // hash.
                        String md5StrOld = HashUtils.md5LowerString(oldPwd);
                        String md5StrOldUp = Md5Utils.md5(oldPwd);
                        String md5StrNew = HashUtils.md5LowerString(newPwd);
                        ImCoreProvider.getInstance().getRegisterModule();
                        RegisterModule.modPasswordLocal(md5StrOld, md5StrNew, md5StrOldUp);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Shows a single-button notice with the given message, an OK label and no click listener.
     */
    private void showMessage(int stringId) {
        DialogUtils.showNoticeResSingleDialog(this, stringId, R.string.btn_ok, null).show();
    }
}
