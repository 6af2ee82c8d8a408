/*
 * Shows the about screen: the installed version name, a marker when the version module reports a
 * newer version, and rows that open web pages or start an update check. The VersionCheck presenter
 * built in createPresenter receives the check result. onClick opens a wait dialog before calling
 * checkUpdate, and both listener callbacks close it again. When the installed version code is
 * already at or above the reported one, a short toast says so; otherwise the callback does nothing
 * more.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.VersionCheck;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.utils.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private ImageView newVersionIcon;

    @Override
    protected final Presenter createPresenter() {
        return new VersionCheck(this, new VersionCheck.VersionCheckListener() {

            @Override
            public final void onVersionChecked(long versionCode, String versionName, int versionSize, String url, String str, long currentTime) {
                showWaitDialog(null, false);
                // Compares the installed code with the reported one. For example, installed 120
                // with reported 118 or 120 shows the toast, while reported 121 shows nothing in
                // this callback.
                if (AppUtils.getVersionCode(AboutActivity.this) >= versionCode) {
                    Toast.makeText(AboutActivity.this, R.string.setting_about_txt_update, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public final void onVersionCheckFailed(int errCode, String errMsg) {
                // The wait dialog opened in onClick is closed before the error text is shown, so a
                // failed check does not leave it on screen.
                showWaitDialog(null, false);
                ToastUtil.showToast(errMsg);
            }
        });
    }

    /**
     * An explicit intent with no extras; the screen reads nothing from its intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initTitleBar();
        TextView title = ((TextView) this.findViewById(R.id.title_bar_title));
        title.setText(R.string.me_btn_about);

        initTitleBar();
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppUtils.getVersionName(this));
        newVersionIcon = (ImageView) findViewById(R.id.iv_checkversionnew);
        // The marker is set once when the screen is created. INVISIBLE keeps its space in the
        // layout, so the row does not shift whether or not the marker shows.
        if (ImCoreProvider.getInstance().getVersionModule().hasNewVersion()) {
            newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            newVersionIcon.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.rl_checkversion).setOnClickListener(this);
        findViewById(R.id.rl_introduce).setOnClickListener(this);
        findViewById(R.id.rl_faq).setOnClickListener(this);
        findViewById(R.id.tv_service_terms).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_introduce:
                BrowserWebActivity.start(this, getString(R.string.setting_txt_whats_new), getString(R.string.whatsnew_url));
                break;
            case R.id.rl_faq:
                BrowserWebActivity.start(this, getString(R.string.setting_txt_faq), getString(R.string.faq_url));
                break;
            case R.id.rl_checkversion:
                // The check only starts when checkNetwork passes. Otherwise no wait dialog is
                // opened, so no callback is needed to close one.
                if (checkNetwork(true)) {
                    showWaitDialog(getString(R.string.msg_waiting), true);
                    ImCoreProvider.getInstance().getVersionModule().checkUpdate(true);
                }
                break;
            case R.id.tv_service_terms:
                // The two legal pages use fixed addresses, while What's New and FAQ take theirs
                // from string resources.
                BrowserWebActivity.start(this, getString(R.string.setting_txt_service_terms_title), "http://www.appsite.example/project/rule/terms_of_service.php");
                break;
            case R.id.tv_privacy:
                BrowserWebActivity.start(this, getString(R.string.regist_privacy_policy_title), "http://www.appsite.example/project/rule/privacy_policy.php");
                break;
            default:
                break;
        }
    }
}
