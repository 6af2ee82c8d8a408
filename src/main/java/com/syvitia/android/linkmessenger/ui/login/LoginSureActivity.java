/*
 * Shows a confirmation screen for the phone number handed over by startLoginSure and runs the
 * account login once the user confirms. The launcher packs country code, name, region, number and
 * password into intent extras, which onCreate reads back into fields. onClick passes those fields
 * to login, which fills the module's LoginInfo, hashes the password and calls the login module.
 * The outcome arrives later through the callback registered in onCreate. That callback either
 * starts the message service and opens the main screen, or shows an error toast.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.util.Md5Utils;
import com.syvitia.utils.HashUtils;

/**
 * Asks the user to confirm logging in with the entered phone number.
 */
public class LoginSureActivity extends BaseActivity implements View.OnClickListener{

    /** account. */
    private LoginInfo               loginInfo;

    private String phoneNumber;

    private String password;

    private String countryCode;

    private String countryName;

    private String countryRegion;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sure);

        // These keys must match the ones written by startLoginSure; a missing extra comes back as
        // null and is used unchanged below.
        phoneNumber = getIntent().getStringExtra("INTENT_NUMBER");
        password = getIntent().getStringExtra("INTENT_PASSWORD");
        countryCode = getIntent().getStringExtra("INTENT_COUNTRY");
        countryName = getIntent().getStringExtra("INTENT_COUNTRY_NAME");
        countryRegion = getIntent().getStringExtra("INTENT_COUNTRY_REGION");

        ((TextView)findViewById(R.id.login_text_sure_text)).setText(getString(R.string.login_txt_sure_phone)
                + " " + phoneNumber + " " + getString(R.string.login_txt_sure_text));

        findViewById(R.id.login_sure_login).setOnClickListener(this);
        findViewById(R.id.login_sure_home).setOnClickListener(this);

        // The adapter overrides only onLoginResult, so this is how the result of the call made in
        // login reaches this screen.
        registerCallback(ImCoreProvider.getInstance().getAccountLoginModule(), new ChatFileAdapter() {

            @Override
            public final void onLoginResult(final int errCode) {
                // This runs before any branch, so every result ends the wait dialog that login
                // opened with true.
                showWaitDialog("", false);

                if (errCode == 0) {

                    // 登录成功
                    try {
                        // A failure to start the service is swallowed, so a successful login still
                        // moves on to the main screen.
                        MsgService.start(LoginSureActivity.this);
                    } catch (final Exception e) {
                    }

                    // The earlier pre-login screen is closed so it is not left beneath the main
                    // screen.
                    ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                    MainActivity.startFromLogin(LoginSureActivity.this);
                    finish();

                } else if (errCode == -65535) {
                    ToastUtil.showToastRes(R.string.nearby_travel_error_network);

                } else if (errCode == -1) {
                    ToastUtil.showToastRes(R.string.err_txt_sys);

                } else if (errCode == -65534) {
                    ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);

                } else {
                    ErrorToast.toastIfError(errCode);
                }
            }
        });
    }

    /**
     * Parameters come in the order countryCode, number, password, countryName, countryRegion,
     * which differs from the order of the extras; all are Strings, so a swapped argument would
     * still compile.
     */
    public static void startLoginSure(Context activity, String countryCode, String number, String password, String countryName, String countryRegion) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_COUNTRY", countryCode);
        intent.putExtra("INTENT_COUNTRY_NAME", countryName);
        intent.putExtra("INTENT_COUNTRY_REGION", countryRegion);
        intent.putExtra("INTENT_NUMBER", number);
        intent.putExtra("INTENT_PASSWORD", password);
        intent.setClass(activity, LoginSureActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The empty override makes the back key do nothing, so the screen is left only through its two
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_sure_login :
                login(countryCode, phoneNumber, password, countryName, countryRegion);
                break;
            // This finishes any existing PreLoginActivity and starts a fresh one before finishing
            // itself, so only one pre-login screen remains.
            case R.id.login_sure_home : // 返回主界面
                ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                PreLoginActivity.startPreLogin(this);
                finish();
                break;
            default :
                break;
        }
    }

    /**
     * 登录
     */
    private void login(final String countryCode, final String number, String password, String countryName, String countryRegion) {

        String msg = getString(R.string.msg_login_waiting);
        showWaitDialog(msg, true);

        // The fields read back by the login call below are assigned here, so they must be set
        // before it runs.
        loginInfo = ImCoreProvider.getInstance().getAccountLoginModule().getLoginInfo();
        loginInfo.countryCode = countryCode;
        loginInfo.countryName = countryName;
        loginInfo.countryRegion = countryRegion;
        loginInfo.mobile = number;

        // The password is hashed twice, by HashUtils into pwdMd5 and by Md5Utils into md5Pwd, and
        // both results are passed to login.
        loginInfo.pwdMd5 = HashUtils.md5LowerString(password);
        String md5Pwd = Md5Utils.md5(password);

        ImCoreProvider.getInstance().getSysDbModule().resetLoginState();
        // 执行登录
        ImCoreProvider.getInstance().getAccountLoginModule().login("+" + loginInfo.countryCode + loginInfo.mobile,
                loginInfo.pwdMd5, md5Pwd);
    }
}
