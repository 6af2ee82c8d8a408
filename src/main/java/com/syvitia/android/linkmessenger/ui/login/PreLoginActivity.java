/*
 * Runs the entry screen shown before login: a guide pager with its indicator, and buttons leading
 * to login or registration. In non-release builds it also shows a radio group that picks one of
 * three server settings, stored as an int under key_curr_ip_status. onCreate reflects the stored
 * value in the radio buttons, and ipCheckedListener writes a new value back. A change logs out,
 * clears the stored current server address and reinitialises statistics. In release builds the
 * group is removed from the layout and the listener is never attached.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.guide.GuideHelper;
import com.syvitia.android.linkmessenger.guide.GuidePagerAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.ForegroundUtil;
import com.syvitia.im.core.api.BaseRequestHelper;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.widget.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 登录前界面
 */
@SuppressLint("ResourceAsColor")
public class PreLoginActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup ipSelectGroup;

    public static void startPreLogin(Context context) {
        Intent intent = new Intent(context,PreLoginActivity.class);
        // The log-out path passes the application context, which needs a task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelogin);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        // The group is looked up before the branch because both paths use it: release removes it
        // from rl_root, and other builds attach the listener.
        ipSelectGroup = (RadioGroup) findViewById(R.id.layout_ip_select);
        if (AppBuildConfig.isRelease) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rl_root);
            viewGroup.removeView(ipSelectGroup);
        } else {
            // The default of 0 matches no case, so no button is checked until a choice has been
            // stored.
            int ipStatus = ConfigManager.getInstance().getInt("key_curr_ip_status", 0);
            switch (ipStatus) {
            case 11:
                ((RadioButton) findViewById(R.id.chk_ip_out)).setChecked(true);
                break;
            case 22:
                ((RadioButton) findViewById(R.id.chk_ip_dev)).setChecked(true);
                break;
            case 33:
                ((RadioButton) findViewById(R.id.chk_ip_qa)).setChecked(true);
                break;
            }
            // The listener is attached after the initial setChecked calls, so restoring the saved
            // choice does not run the logout path.
            ipSelectGroup.setOnCheckedChangeListener(ipCheckedListener);
        }

        BaseRequestHelper.applyBaseRequest(PreLoginActivity.this, 0, null, false);

        setStatusBarColor(R.color.black);

        SignStepEvent.reportAction("guide");

        CustomViewPager pager = findViewById(R.id.view_pager_guide);
        CirclePageIndicator indicator = findViewById(R.id.view_pager_indicator);
        // The spacing is given in dp and converted to pixels so it scales with screen density.
        indicator.setExtraSpacing(DisplayUtil.dpToPx(7.0F));
        pager.setCompatTouchEvent(false);

        GuidePagerAdapter adapter = new GuidePagerAdapter();
        // Changes in pager width go to GuideHelper.WidthChangeListener, together with the adapter
        // it is given here.
        pager.setOnSizeChangedListener(new GuideHelper.WidthChangeListener(adapter, this));
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new GuideHelper.PageViewReporter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                LoginActivity.start(this);
                SignStepEvent.reportAction("login");
                break;
            case R.id.btn_register:
                // Only the registration path finishes this screen; the login path keeps it, so
                // LoginSureActivity can close it later through ActivityStack.
                RegistActivity.launch(PreLoginActivity.this, "action_type_login");
                finish();
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener ipCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            // An unrecognised id leaves 0, the same value as the stored default.
            int ipStatus = 0;
            switch (checkId) {
            case R.id.chk_ip_out:
                ipStatus = 11;
                break;
            case R.id.chk_ip_dev:
                ipStatus = 22;
                break;
            case R.id.chk_ip_qa:
                ipStatus = 33;
                break;
            }

            ConfigManager cfg = ConfigManager.getInstance();
            // Only a real change triggers the reset. For example, with 22 stored, checking
            // chk_ip_qa gives 33, so logout, address removal, saving and commit all run.
            if (cfg.getInt("key_curr_ip_status", 0) != ipStatus) {
                JavaCallC.logout(false);
                cfg.removeKey("server_addr_curr");
                cfg.putInt2("key_curr_ip_status", ipStatus);
                // The removal and the put are committed together before statistics are
                // reinitialised for the new setting.
                cfg.commitEdits();
                MyApplication.initStatistics(PreLoginActivity.this);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        ForegroundUtil.onActivityResumed(this, 0);
    }
}
