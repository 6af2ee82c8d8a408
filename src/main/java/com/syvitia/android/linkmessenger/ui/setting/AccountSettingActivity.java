/*
 * Shows the account's ID and bound phone, with rows that open the ID, phone, password, social
 * platform and account-deletion screens, plus a logout action. loadAccountInfo runs in onCreate
 * and again in onResume, so a value changed on another screen shows when the user comes back.
 * Logout shows a loading indicator, then stops and clears sync before calling logout.
 * onSyncFinished, the SettingsSync listener callback this class implements, hides the indicator,
 * runs MyApplication.logout and closes the screen.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.SettingsSync;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.libstatistics.StatisticsAgent;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener, SettingsSync.SettingsSyncListener {

    private TextView accountIdText;
    private TextView phoneText;
    private AccountInfo accountInfo;

    /**
     * Holds this activity for the MyApplication.logout call in onSyncFinished.
     */
    private Activity context = this;

    @Override
    protected final Presenter createPresenter() {
        return new SettingsSync(this);
    }

    public static void launchForResult(Activity from) {
        Intent intent = new Intent(from, AccountSettingActivity.class);
        from.startActivityForResult(intent, 105);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        setTitle(R.string.more_btn_account);

        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        findViewById(R.id.rl_accid).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_password).setOnClickListener(this);
        findViewById(R.id.rl_socialplatform).setOnClickListener(this);
        findViewById(R.id.rl_accdelete).setOnClickListener(this);
        findViewById(R.id.opt_btn_logout).setOnClickListener(this);

        accountIdText = (TextView) findViewById(R.id.tv_accid);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // accountInfo is used without a null check, so the account module must return info
        // whenever this screen loads.
        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        String accountId = accountInfo.getPcLinkId();
        if (!TextUtils.isEmpty(accountId)) {
            accountIdText.setText(accountId);
        } else {
            // An empty ID and an empty phone both show the same placeholder string.
            accountIdText.setText(R.string.setting_linkid_txt_null);
        }

        View accountIdArrow = findViewById(R.id.iv_accid_arrow);
        View accountIdItem = findViewById(R.id.rl_accid);
        getPresenter();
        // Status bit 100 locks the ID row. The arrow is hidden and the row disabled, so tapping it
        // does not open AccountIdSettingActivity. Without the bit, both are turned back on,
        // because this method also runs on every resume.
        if (SettingsSync.getAccountModule().hasStatusBit100()) {
            accountIdArrow.setVisibility(View.INVISIBLE);
            accountIdItem.setEnabled(false);
        } else {
            accountIdArrow.setVisibility(View.VISIBLE);
            accountIdItem.setEnabled(true);
        }

        String phone = accountInfo.getBindMobile();
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone);
        } else {
            phoneText.setText(R.string.setting_linkid_txt_null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_accid:
                StatisticsAgent.getInstance().onEvent("03000131");
                AccountIdSettingActivity.launchForResult(this);
                break;
            case R.id.rl_phone:
                PhoneSettingActivity.start(this);
                break;
            case R.id.rl_password:
                PasswordSettingActivity.start(this);
                break;
            case R.id.rl_socialplatform:
                SocialPlatformSettingActivity.launch(this);
                break;
            case R.id.rl_accdelete:
                StatisticsAgent.getInstance().onEvent("04100000");
                DeleteAccountFeedbackActivity.start(this);
                break;
            case R.id.opt_btn_logout:
                // The loading indicator stays up until onSyncFinished hides it. Sync is stopped
                // and cleared before logout is called.
                showLoading(true);
                getPresenter();
                ImCoreProvider.getInstance().getSyncModule().stopSync();
                ImCoreProvider.getInstance().getSyncModule().clearSync();
                ImCoreProvider.getInstance().getLoginModule().logout();
                break;
            case R.id.rl_title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press finishes the screen; repeats from a held key
        // are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccountInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onSyncFinished() {
        showLoading(false);
        MyApplication.logout(context);
        finish();
    }
}
