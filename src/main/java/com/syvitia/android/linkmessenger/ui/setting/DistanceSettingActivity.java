/*
 * Lets the user choose between kilometres and miles. A check icon marks the current unit, read
 * from ContactHelper when the screen opens. Each change is saved to ConfigManager under a key that
 * includes the account's user name. Both the title-bar back view and the hardware back key set
 * RESULT_OK before finishing, so the caller is told to refresh in either case.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;

/**
 * @des 距离单位设置
 */
public class DistanceSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView miIcon, kmIcon;
    private AccountInfo accountInfo;

    /**
     * The result uses request code 3. distanceType is accepted, but no value from it reaches the
     * Intent.
     */
    public static void start(Activity activity, int distanceType) {
        Intent intent = new Intent();
        intent.setClass(activity, DistanceSettingActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_setting);
        setTitle(R.string.setting_distance_title);
        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        miIcon = (ImageView) findViewById(R.id.iv_mi);
        kmIcon = (ImageView) findViewById(R.id.iv_km);
        findViewById(R.id.rl_mi).setOnClickListener(this);
        findViewById(R.id.rl_km).setOnClickListener(this);
        // distance unit: 1 = kilometres, 2 = miles
        switch (ContactHelper.getDistanceUnit(this)) {
            // A unit other than 1 or 2 matches no case, so both icons stay as the layout defines
            // them.
            case 1: {
                miIcon.setVisibility(View.GONE);
                kmIcon.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                miIcon.setVisibility(View.VISIBLE);
                kmIcon.setVisibility(View.GONE);
            }
            break;
        }

    }

    /**
     * The key is per user: for user name "u1" it is "distance_unit_configu1". commitEdits persists
     * the value right after putInt2 stages it.
     */
    private static void saveDistanceUnit(AccountInfo accountInfo, final int distanceUnit) {
        ConfigManager.getInstance().putInt2("distance_unit_config" + accountInfo.getUserName(), distanceUnit);
        ConfigManager.getInstance().commitEdits();
    }

    @Override
    public void onClick(View view) {
        // Fetched again on every click, so a null account still switches the icons but saves
        // nothing.
        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();

        switch (view.getId()) {
            case R.id.rl_title_bar_back: {
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;

            case R.id.rl_mi: {
                // Acts only when miles is not already shown as selected, so tapping the current
                // choice again writes nothing.
                if (miIcon.getVisibility() == View.GONE) {
                    miIcon.setVisibility(View.VISIBLE);
                    kmIcon.setVisibility(View.GONE);
                    if (accountInfo != null) {
                        saveDistanceUnit(accountInfo, 2);
                    }
                }
            }
            break;

            case R.id.rl_km: {
                if (kmIcon.getVisibility() == View.GONE) {
                    miIcon.setVisibility(View.GONE);
                    kmIcon.setVisibility(View.VISIBLE);
                    if (accountInfo != null) {
                        saveDistanceUnit(accountInfo, 1);
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title-bar back view, so the caller receives RESULT_OK whichever way the user
        // leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return false;
    }
}
