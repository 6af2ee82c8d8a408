/*
 * Asks the user, with a checkbox that starts checked, whether contacts should be added
 * automatically. It saves the choice as flag 7 through PrivacySettings and then moves on with
 * MainActivity.startFromLogin. The title-bar back control is hidden. On failure it reports
 * setUploadFail and shows the error, but still moves on to the main screen as on success. If the
 * network check fails, nothing is sent and the screen stays open.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.PrivacySettings;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.libstatistics.StatisticsAgent;

public class AutoAddContactSettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox autoAddCheckBox;

    @Override
    protected final Presenter createPresenter() {
        return new PrivacySettings(new PrivacySettings.PrivacySettingsListener() {

            @Override
            public final void onPrivacyUpdated(long type, long retType) {
                showWaitDialog(null, false);
                MainActivity.startFromLogin(AutoAddContactSettingActivity.this);
                finish();
            }

            @Override
            public final void onPrivacyFailed(int errCode, String errMsg, long type, long retValue) {
                showWaitDialog(null, false);
                SignStepEvent.reportAction("setUploadFail");
                ToastUtil.showToast(errMsg);
                MainActivity.startFromLogin(AutoAddContactSettingActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoadd_contact);

        TextView titleText = (TextView) findViewById(R.id.title_bar_title);
        titleText.setText(R.string.me_profile_txt_addfriend);

        // INVISIBLE hides the back control and keeps its space in the title bar.
        findViewById(R.id.rl_title_bar_back).setVisibility(View.INVISIBLE);
        autoAddCheckBox = (CheckBox) findViewById(R.id.chk_autoaddcontact);
        // Checked when the screen first opens; leaving and returning keeps the user's choice.
        autoAddCheckBox.setChecked(true);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.rl_autoaddcontact).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // noUpload is reported before the network check, so an unchecked box is recorded
                // even when the tap then stops for lack of network. The statistics event below is
                // only sent once the check passes.
                if (!autoAddCheckBox.isChecked()) {
                    SignStepEvent.reportAction("noUpload");
                }

                if (checkNetwork(true)) {
                    if (!autoAddCheckBox.isChecked()) {
                        StatisticsAgent.getInstance().onEvent("03000101");
                    }
                    // The wait dialog is closed by whichever PrivacySettings callback fires. Both
                    // callbacks then open the main screen and finish this one.
                    showWaitDialog(R.string.add_txt_AutoAdd_upload, true);
                    ((PrivacySettings) getPresenter()).setNotifyFlag(7, autoAddCheckBox.isChecked());
                }
                break;

            default:
                break;
        }
    }
}
