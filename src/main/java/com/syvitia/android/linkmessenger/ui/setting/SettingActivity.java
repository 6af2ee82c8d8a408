/*
 * Runs the general settings screen: switches for receiving messages, sound, vibration and image
 * quality, plus rows that open the language, distance and sleep-mode screens and rows that clear
 * chat data or the cache. refreshSwitches reads switch states from the account manager and
 * SystemConfig. User changes go through onCheckedChanged, which either calls static
 * GeneralSettingPresenter methods after a network check or writes SystemConfig directly. Clearing
 * runs as background tasks built around the presenter, whose listener callbacks end the loading
 * state and report the outcome. Sub-screens are started with request codes, so onActivityResult
 * refreshes only the label that changed.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.options.ClearCacheTask;
import com.syvitia.android.linkmessenger.ui.setting.options.ClearDataTask;
import com.syvitia.android.linkmessenger.ui.setting.options.GeneralSettingPresenter;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.DeviceUtils;

/**
 * Acts as its own click listener for the rows and its own checked-change listener for the four
 * switches, so both dispatches switch on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    private CheckBox  chkReceiveMsg;
    private CheckBox  chkSound;
    private CheckBox  chkVibrate;
    private CheckBox  chkImageQuality;

    private ImageView ivNoDisturbIcon;
    private TextView tvLanguage;
    private TextView  tvDistance;
    private TextView  tvNoDisturb;

    /**
     * These three request codes must stay distinct and match the codes passed to the start calls
     * in onClick, because onActivityResult tells the sub-screens apart by them alone.
     */
    private final int languageRequestCode = 2;
    private final int distanceRequestCode = 3;
    private final int sleepModeRequestCode = 4;

    @Override
    protected final Presenter createPresenter() {
        // Every callback clears the loading state first, so an operation's finish always releases
        // the busy UI whatever else it does.
        return new GeneralSettingPresenter(new GeneralSettingPresenter.GeneralSettingListener() {
            @Override
            public final void onSizeChanged(long total, long cached) {
                setLoading(false);
                // A size change re-reads all switch states from storage rather than trusting the
                // on-screen checkboxes.
                refreshSwitches();
            }

            @Override
            public final void onItemChanged(int id, String name, long total, long cached) {
                setLoading(false);
                ToastUtils.showTextToast(name);
            }

            @Override
            public final void onCleared() {
                setLoading(false);
                ToastUtils.showToast(R.string.more_setting_cache_txt_suc, 1);
            }

            @Override
            public final void onResult(boolean result) {
                setLoading(false);
                // Only a true result shows the success toast; false just ends loading with no
                // message.
                if (result) {
                    ToastUtils.showShortToast(R.string.announcement_deletesuccess_txt);
                }
            }
        });
    }

    /**
     * Starts the screen without a request code, so no result is delivered back to the caller.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.more_btn_setting);

        // Each row's click goes to onClick below, which picks the action by view id.
        findViewById(R.id.rl_language).setOnClickListener(this);
        findViewById(R.id.rl_distance).setOnClickListener(this);
        findViewById(R.id.rl_clearchat).setOnClickListener(this);
        findViewById(R.id.rl_clearcache).setOnClickListener(this);
        findViewById(R.id.rl_nodisturb).setOnClickListener(this);
        initTitleBar();
        // Listeners are attached before refreshSwitches sets the initial states; those setChecked
        // calls do fire onCheckedChanged, which is why that method only acts on pressed buttons.
        chkReceiveMsg = (CheckBox) findViewById(R.id.chkbox_receivemsg);
        chkReceiveMsg.setOnCheckedChangeListener(this);
        chkSound = (CheckBox) findViewById(R.id.chkbox_sound);
        chkSound.setOnCheckedChangeListener(this);
        chkVibrate = (CheckBox) findViewById(R.id.chkbox_vibrate);
        chkVibrate.setOnCheckedChangeListener(this);
        chkImageQuality = (CheckBox) findViewById(R.id.chkbox_imagequality);
        chkImageQuality.setOnCheckedChangeListener(this);

        tvLanguage = (TextView) findViewById(R.id.tv_language);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvNoDisturb = (TextView) findViewById(R.id.tv_nodisturb);
        ivNoDisturbIcon = (ImageView) findViewById(R.id.iv_nodisturb_icon);

        // Only "zh_TW" and "ru" have their own labels; any other stored value, including null,
        // falls through to English because the comparisons are made on the literals.
        String curLanguage = SystemConfig.getInstance().getLanguage();
        if ("zh_TW".equals(curLanguage)) {
            tvLanguage.setText(R.string.setting_txt_language_zh_tw);
        } else if ("ru".equals(curLanguage)){
            tvLanguage.setText(R.string.setting_txt_language_ru);
        } else {
            tvLanguage.setText(R.string.setting_txt_language_en);
        }
        // Both refreshes run after all views are bound, because they write into the fields
        // assigned above.
        refreshDistance();
        refreshSwitches();
    }

    /**
     * Syncs the four checkboxes with stored state; when message receipt is off, the sound, vibrate
     * and no-disturb rows are hidden, so they appear only while receipt is on.
     */
    final void refreshSwitches() {
        getPresenter();
        chkReceiveMsg.setChecked(CoreManager2.getInstance().getAccountManager().isSwitchBit1Set());
        if (!chkReceiveMsg.isChecked()) {
            findViewById(R.id.rl_sound).setVisibility(View.GONE);
            findViewById(R.id.rl_vibrate).setVisibility(View.GONE);
            findViewById(R.id.rl_nodisturb).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_sound).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_vibrate).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_nodisturb).setVisibility(View.VISIBLE);
        }
        chkSound.setChecked(CoreManager2.getInstance().getAccountManager().isSwitchBit2Set());
        chkVibrate.setChecked(CoreManager2.getInstance().getAccountManager().isVibrateNotifyOn());

        getPresenter();
        // Image quality reads as checked for any stored value except 1; onCheckedChanged stores 0
        // for checked and 1 for unchecked, so a stored 1 shows unchecked and 0 shows checked.
        chkImageQuality.setChecked(SystemConfig.getInstance().getImageQuality() != 1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume; an empty or null time range hides both the text and its icon,
        // while a non-empty one is shown with the icon.
        getPresenter();
        if (TextUtils.isEmpty(GeneralSettingPresenter.getNoDisturbTimeRange())) {
            tvNoDisturb.setVisibility(View.GONE);
            ivNoDisturbIcon.setVisibility(View.GONE);
        } else {
            tvNoDisturb.setText(GeneralSettingPresenter.getNoDisturbTimeRange());
            tvNoDisturb.setVisibility(View.VISIBLE);
            ivNoDisturbIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unit 1 shows kilometres and 2 shows miles; any other value falls back by language, so "en"
     * gets miles and everything else kilometres, e.g. unit 0 with language "ru" shows kilometres.
     */
    private void refreshDistance() {
        switch (ContactUtils.getDistanceUnit(this)) {
            case 1:
                tvDistance.setText(R.string.setting_txt_distance_km);
                break;
            case 2:
                tvDistance.setText(R.string.setting_txt_distance_mi);
                break;
            default:
                if("en".equals(SystemConfig.getInstance().getLanguage())){
                    tvDistance.setText(R.string.setting_txt_distance_mi);
                }else{
                    tvDistance.setText(R.string.setting_txt_distance_km);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nodisturb:
                // Sub-screens are started with the request codes so their results come back to
                // onActivityResult.
                SleepModeActivity.start(this, sleepModeRequestCode);
                break;
            case R.id.rl_language:
                LanguageSettingActivity.start(this, languageRequestCode);
                break;
            case R.id.rl_distance:
                DistanceSettingActivity.start(this, distanceRequestCode);
                break;
            case R.id.rl_clearchat:
                // Clearing chat needs confirmation; the cancel button has no listener, so it only
                // closes the dialog.
                Dialog showDialog = DialogUtils.showResMessageDialog(this, R.string.me_setting_txt_deletemsgtips, R.string.dlg_title_notice, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        StatisticsAgent.getInstance().onEvent("04060504");
                        // The progress dialog is shown before the task starts, so the wait is
                        // visible while data is cleared in the background.
                        showProgressDialog(getString(R.string.more_setting_cache_txt_clearing), true);
                        // The task is built with the presenter and given the single argument 0.
                        new ClearDataTask((GeneralSettingPresenter) getPresenter()).executeWith(new Integer[]{0});
                    }
                }, null);
                showDialog.show();
                break;
            case R.id.rl_clearcache:
                // Clearing the cache goes through its own confirmation dialog before any work
                // starts.
                showDialog = DialogUtils.showResMessageDialog(this, R.string.more_setting_txt_cache, R.string.dlg_title_notice, R.string.multi_choice_btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        StatisticsAgent.getInstance().onEvent("04060505");
                        showProgressDialog(getString(R.string.more_setting_cache_txt_clearing), true);
                        GeneralSettingPresenter presenter = (GeneralSettingPresenter) getPresenter();
                        CustomAsyncTask task = new ClearCacheTask(presenter);
                        // Uses the thread-pool executor when the device reports Honeycomb support,
                        // otherwise plain execute().
                        if (DeviceUtils.hasHoneycomb()) {
                            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    }
                }, null);
                showDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to a pressed button, so the setChecked calls made by refreshSwitches don't
        // write any setting.
        if (buttonView.isPressed()) {
            getPresenter();
            switch (buttonView.getId()){
            case R.id.chkbox_receivemsg:
                // Turning receipt on or off needs the network; when it is available, a waiting
                // dialog appears and mode 1 is sent with the new state, then the method returns.
                if (checkNetwork(true)) {
                    showWaitingDialog(getResources().getString(R.string.msg_waiting), true, false);
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04060100");
                    }
                    GeneralSettingPresenter.setNoDisturbMode(1, isChecked);
                    return;
                }
                // Offline, the box is set back to the opposite of the new state, which is its
                // previous state: unchecking gives isChecked false, so it is checked again.
                boolean revertedState;
                if (isChecked) {
                    revertedState = false;
                } else {
                    revertedState = true;
                }
                chkReceiveMsg.setChecked(revertedState);
                break;

            case R.id.chkbox_sound:
                if (checkNetwork(true)) {
                    showWaitingDialog(getResources().getString(R.string.msg_waiting), true, false);
                    if (!isChecked) {
                        StatisticsAgent.getInstance().onEvent("04060200");
                    }
                    // Sound follows the same pattern as message receipt, but sends mode 2.
                    GeneralSettingPresenter.setNoDisturbMode(2, isChecked);
                    return;
                }
                if (isChecked) {
                    revertedState = false;
                } else {
                    revertedState = true;
                }
                chkSound.setChecked(revertedState);
                break;
            case R.id.chkbox_vibrate:
                // The event is logged only when vibration is turned off.
                if (!isChecked) {
                    StatisticsAgent.getInstance().onEvent("04060300");
                }
                // Vibration is stored on the device only, with no network check, under a key that
                // ends with the user id so each account keeps its own value.
                AccountManager accountManager = CoreManager2.getInstance().getAccountManager();
                if (accountManager.accountInfo != null) {
                    SystemConfig.getInstance().putBoolean("need_vibrate_notify" + accountManager.accountInfo.getAccountHelpInfo().getUserId(), isChecked);
                    SystemConfig.getInstance().commit();
                    return;
                }
                // With no account info, nothing is stored and the box simply keeps the state the
                // user gave it.
                return;
            case R.id.chkbox_imagequality:

                getPresenter();
                // Checked maps to 0 and unchecked to 1, the same mapping refreshSwitches reads
                // back with its != 1 test; the key is prefixed with the user name, so it is kept
                // per account.
                int i = isChecked ? 0 : 1;
                SystemConfig systemConfig = SystemConfig.getInstance();
                systemConfig.putInt(CoreManager2.getInstance().getAccountInfo().getUserName() + "key_flow\uff3fimage_id", i);
                systemConfig.commit();
                if (isChecked) {
                    StatisticsAgent.getInstance().onEvent("04060602");
                } else {
                    StatisticsAgent.getInstance().onEvent("04060601");
                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling a sub-screen leaves every label
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == languageRequestCode) {
                // The language label shows the text the language screen returned in the
                // "language_config" extra, as given.
                String msg = data.getStringExtra("language_config");
                tvLanguage.setText(msg);
            } else if(requestCode == distanceRequestCode) {
                // The distance screen returns no data, so the label is rebuilt from the stored
                // unit.
                refreshDistance();
            } else if (requestCode == sleepModeRequestCode) {
                getPresenter();
                // Applies the same show-or-hide rule as onResume to the no-disturb time range that
                // the sleep-mode screen may have just changed.
                String msg = GeneralSettingPresenter.getNoDisturbTimeRange();
                if (TextUtils.isEmpty(msg)) {
                    tvNoDisturb.setVisibility(View.GONE);
                    ivNoDisturbIcon.setVisibility(View.GONE);
                } else {
                    tvNoDisturb.setText(msg);
                    tvNoDisturb.setVisibility(View.VISIBLE);
                    ivNoDisturbIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
