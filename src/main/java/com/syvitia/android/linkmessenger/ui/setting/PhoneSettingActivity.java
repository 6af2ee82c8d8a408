/*
 * Shows the phone number bound to the account and opens PhoneSettingModifyActivity to change it.
 * The AccountInfo read in onCreate fills tv_phone. When the modify screen returns RESULT_OK, the
 * text is read again from that same AccountInfo object.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;

public class PhoneSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fetched once in onCreate and read again by refreshPhone.
     */
    private AccountInfo accountInfo;
    private TextView phoneText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PhoneSettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_setting);
        this.accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.setting_txt_phone);
        findViewById(R.id.btn_changephone).setOnClickListener(this);
        initBackButton();
        this.phoneText = (TextView) findViewById(R.id.tv_phone);
        refreshPhone();
    }

    private void refreshPhone() {
        this.phoneText.setText(this.accountInfo.getBindMobile());
    }

    @Override
    protected final Presenter createController() {
        // No presenter is needed, since this screen only reads account data.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_changephone:
                PhoneSettingModifyActivity.start(this);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that comes back with RESULT_OK triggers a refresh.
        if (resultCode == RESULT_OK) {
            refreshPhone();
        }
    }
}
