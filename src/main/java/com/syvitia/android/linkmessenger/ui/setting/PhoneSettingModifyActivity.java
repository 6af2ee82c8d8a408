/*
 * Collects a new phone number and country for the account, then starts verification. The country
 * comes from the country module's default and can be replaced through CountrySelectActivity
 * (request 100). A text watcher enables the verify button only when the number is valid for "+"
 * plus the country code. After the user confirms in a dialog, RegisterModule.mobileWork is called
 * with the pending number, and the SettingUpdate failure callback opens
 * VerificationAndLoginActivity with request 101. When that returns RESULT_OK, the bound mobile is
 * saved as the displayed code plus the number, and the activity finishes with RESULT_OK for the
 * caller.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.login.CountrySelectActivity;
import com.syvitia.android.linkmessenger.ui.login.VerificationAndLoginActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.SettingUpdate;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.utils.StringUtils;

public class PhoneSettingModifyActivity extends BaseActivity implements View.OnClickListener {
    private AccountInfo accountInfo;
    /**
     * Zone code without the leading "+"; it stays empty until a default or a chosen country sets
     * it.
     */
    String countryCode = "";
    EditText phoneEdit;
    private TextView countryNameView;
    private TextView countryCodeView;
    private TextView currentPhoneView;
    private int countryRequestCode = 100;
    String plusPrefix = "+";
    String countryName = "";
    /**
     * Trimmed number captured when the confirmation dialog is shown; it is reused for the
     * verification launch and for the saved binding.
     */
    String pendingPhone;
    Button verifyButton;
    String countryRegion = "";

    @Override
    protected final Presenter createController() {
        return new SettingUpdate(new SettingUpdate.SettingUpdateListener() {
            @Override
            public final void onSettingFailed(int errorCode, String errorMsg) {
                // This callback opens the verification screen. It passes the current country code,
                // the pending phone, the error message, the action "action_modify_phone", the
                // country name and the region, and uses request code 101, which onActivityResult
                // handles.
                VerificationAndLoginActivity.launch(PhoneSettingModifyActivity.this, 101, PhoneSettingModifyActivity.this.countryCode, PhoneSettingModifyActivity.this.pendingPhone, "", errorMsg, "action_modify_phone", PhoneSettingModifyActivity.this.countryName, PhoneSettingModifyActivity.this.countryRegion);
            }

            @Override
            public final void onSettingChanged(int id, int errorCode, String errorMsg) {
                // Only shows a toast for the error code; no state changes.
                ErrorToast.toastIfError(errorCode);
            }
        });
    }

    public static void start(Activity activity) {
        // Request code 102; PhoneSettingActivity refreshes on any RESULT_OK and does not check the
        // code.
        activity.startActivityForResult(new Intent(activity, PhoneSettingModifyActivity.class), 102);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_setting_modify);
        this.accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.setting_txt_change_phone_number);
        initBackButton();
        this.verifyButton = (Button) findViewById(R.id.btn_verify_phone);
        this.verifyButton.setOnClickListener(this);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone);
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Skipped while no country code is set, so the button keeps whatever enabled state
                // it had before.
                if (!TextUtils.isEmpty(PhoneSettingModifyActivity.this.countryCode)) {
                    String phone = PhoneSettingModifyActivity.this.phoneEdit.getText().toString();
                    // The number is checked against "+" plus the code, for example "+44" with a
                    // countryCode of "44", together with the typed digits.
                    if (TextUtils.isEmpty(phone) || !StringUtils.isValidPhoneNumber(PhoneSettingModifyActivity.this.plusPrefix + PhoneSettingModifyActivity.this.countryCode, phone)) {
                        PhoneSettingModifyActivity.this.verifyButton.setEnabled(false);
                    } else {
                        PhoneSettingModifyActivity.this.verifyButton.setEnabled(true);
                    }
                }
            }
        });
        this.countryCodeView = (TextView) findViewById(R.id.tv_countrycode);
        this.countryNameView = (TextView) findViewById(R.id.tv_choosecountry);
        findViewById(R.id.rl_choosecountry).setOnClickListener(this);
        Country countryModel = ImCoreProvider.getInstance().getCountryModule().getDefaultCountry();
        // With no default country, the name and code stay empty and the views show "" and "+".
        if (countryModel != null) {
            this.countryName = countryModel.mName;
            this.countryCode = countryModel.zoneCode;
            this.countryRegion = countryModel.mRegion;
        }
        this.countryNameView.setText(this.countryName);
        this.countryCodeView.setText(this.plusPrefix + this.countryCode);
        this.currentPhoneView = (TextView) findViewById(R.id.tv_currphone);
        // The current number is shown only when one is bound.
        if (!TextUtils.isEmpty(this.accountInfo.getBindMobile())) {
            this.currentPhoneView.setText(this.accountInfo.getBindMobile());
        }
    }

    @Override
    public void onClick(View v) {
        // Set to true only when a country is chosen and the number passes validation; it decides
        // whether the confirmation dialog is shown.
        boolean hasError = false;
        switch (v.getId()) {
            case R.id.rl_choosecountry:
                CountrySelectActivity.start(this, this.countryRequestCode);
                return;
            case R.id.btn_verify_phone:
                if (TextUtils.isEmpty(this.countryCode)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.setting_msg_no_chose_country), Toast.LENGTH_SHORT).show();
                } else {
                    String phone = this.phoneEdit.getText().toString();
                    // The check is repeated on click because the watcher runs only on text edits,
                    // not when the country changes.
                    if (TextUtils.isEmpty(phone) || !StringUtils.isValidPhoneNumber(this.plusPrefix + this.countryCode, phone)) {
                        Toast.makeText(this, R.string.regist_txt_error_number, Toast.LENGTH_LONG).show();
                    } else {
                        hasError = true;
                    }
                }
                if (hasError) {
                    // Stored trimmed; the dialog shows it wrapped in a font tag.
                    this.pendingPhone = this.phoneEdit.getText().toString().trim();
                    String phoneNum = "<font color='#000000'>" + this.pendingPhone + "</font>";
                    Dialog dialog = DialogUtils.showVerifyDialog(this, R.string.regist_txt_dialog_title, R.string.regist_btn_next_verify, phoneNum, R.string.btn_ok, R.string.regist_btn_dialog_change, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Runs only for a logged-in user. When SettingUpdate has no account
                            // info, the base request is reset to user 0 with a null session before
                            // the request is sent.
                            if (PhoneSettingModifyActivity.this.checkLoggedIn(true)) {
                                PhoneSettingModifyActivity.this.getController();
                                String phonenumber = PhoneSettingModifyActivity.this.pendingPhone;
                                String countrycode = PhoneSettingModifyActivity.this.countryCode;
                                if (SettingUpdate.getAccountInfo() == null) {
                                    ImCoreProvider.getInstance().getUpdateManager().setBaseRequest(0, null);
                                }
                                ImCoreProvider.getInstance().getRegisterModule();
                                // Starts the mobile request with the pending phone and the
                                // selected country code.
                                RegisterModule.mobileWork(3, phonenumber, countrycode, "");
                            }
                        }
                    }, null);
                    dialog.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A country result updates both the views and the fields that the watcher and the
            // click handler read; the phone field is not checked again here.
            if (requestCode == this.countryRequestCode) {
                String cName = data.getStringExtra(CountrySelectActivity.countryNameEnKey);
                String ccode = data.getStringExtra(CountrySelectActivity.countryCodeKey);
                String regionId = data.getStringExtra(CountrySelectActivity.countryRegionKey);
                this.countryNameView.setText(cName);
                this.countryCodeView.setText(this.plusPrefix + ccode);
                this.countryCode = ccode;
                this.countryName = cName;
                this.countryRegion = regionId;
            } else if (requestCode == 101) {
                this.accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
                this.accountInfo.setBindMobile(this.countryCodeView.getText().toString().trim() + this.pendingPhone);
                this.accountInfo.update();
                // RESULT_OK tells PhoneSettingActivity to refresh its display.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
