/*
 * Screen that turns a do-not-disturb period on or off and picks its start and end times with two
 * 24-hour pickers. onCreate loads the enabled flag and the stored start and end (seconds past UTC
 * midnight) into the checkbox and pickers, and keeps the loaded hour and minute values as a
 * baseline. Leaving by the back button or the title bar back view runs checkAndExit, which
 * disables the mode at once, or asks for confirmation before saving new times locally, to the
 * account setting and to the settings sync. The presenter listener only reacts to the result of an
 * update.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.NoDisturbSettings;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.AccountSettingSync;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SyncSettings;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DateUtils;

import java.util.Calendar;

public class SleepModeActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private CheckBox nightModeCheckBox;
    private TextView tipText;
    private RelativeLayout timeLayout;

    private TimePicker beginTimePicker;
    private int        beginMinute;
    private int        beginHour;

    private TimePicker endTimePicker;
    private int        endHour;
    private int        endMinute;

    private Dialog     dialog;

    /**
     * The success and failure callbacks both call refresh(null, false); a failure first shows the
     * error message as a toast.
     */
    @Override
    protected final Presenter createPresenter() {
        return new NoDisturbSettings(new NoDisturbSettings.NoDisturbSettingsListener() {

            @Override
            public final void onNoDisturbUpdated(long newbegin, long mNewend) {
                refresh(null, false);
            }

            @Override
            public final void onNoDisturbFailed(int errType, String errMsg, long newbegin, long newend) {
                ToastUtil.showToast(errMsg);
                refresh(null, false);
            }

            @Override
            public final void onDataCleared(boolean success) {
                // not used
            }

            @Override
            public final void onCacheCleared() {
                // not used
            }
        });
    }

    /**
     * The caller gets RESULT_OK back only when checkAndExit turned the mode off or the user
     * confirmed new times; every other exit finishes without setting a result.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SleepModeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_mode);

        TextView textView = (TextView) findViewById(R.id.title_bar_title);

        textView.setText(R.string.me_setting_txt_notdismode);
        nightModeCheckBox = (CheckBox) findViewById(R.id.chkbox_night_mode);
        // The listener is attached before tipText and timeLayout are found, so the setChecked call
        // below reaches onCheckedChanged while those fields are still null; the isPressed guard
        // there keeps this programmatic call from touching them.
        nightModeCheckBox.setOnCheckedChangeListener(this);

        prepare();
        boolean enabled = NoDisturbSettings.isNoDisturbEnabled();
        nightModeCheckBox.setChecked(enabled);

        tipText = (TextView) findViewById(R.id.tv_tip);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);

        if (enabled) {
            tipText.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        }

        beginTimePicker = (TimePicker) findViewById(R.id.time_picker_begin);
        beginTimePicker.setIs24HourView(true);
        // Picker changes are not handled here; checkAndExit reads the pickers' current values when
        // the user leaves.
        beginTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            }
        });

        endTimePicker = (TimePicker) findViewById(R.id.time_picker_end);
        endTimePicker.setIs24HourView(true);
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            }
        });

        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.rl_sleepmode).setOnClickListener(this);

        // start of the current day in seconds
        long todayMS = System.currentTimeMillis() / 1000 / (24 * 60 * 60) * (24 * 60 * 60);
        Calendar cal = Calendar.getInstance();

        prepare();
        // If the setting is absent, the picker keeps its own time and beginHour and beginMinute
        // stay 0. Integer.valueOf throws NumberFormatException on a value that is not numeric.
        String begin = AccountSettingSync.getAccountSettingValue("no_disturb_begin");
        if (begin != null) {
            int hours = Integer.valueOf(begin);
            // A value past one day falls back to 22:00 local time. Otherwise the stored seconds
            // are added to UTC midnight and read back in the device's time zone. For example,
            // 50400 in a UTC+8 zone gives 14:00 UTC, which the picker shows as 22:00.
            if (hours > 24 * 60 * 60) {
                cal.set(Calendar.HOUR_OF_DAY, 22);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            } else {
                cal.setTimeInMillis((hours + todayMS) * 1000L);
            }
            // The loaded values become the baseline that checkAndExit compares against to tell
            // whether the user edited the times.
            beginHour = cal.get(Calendar.HOUR_OF_DAY);
            beginMinute = cal.get(Calendar.MINUTE);
            beginTimePicker.setCurrentHour(beginHour);
            beginTimePicker.setCurrentMinute(beginMinute);
        }

        String end = AccountSettingSync.getAccountSettingValue("no_disturb_end");
        if (end != null) {
            int hours = Integer.valueOf(end);
            // Same conversion as the start time, with 08:00 local as the fallback for a value past
            // one day.
            if (hours > 24 * 60 * 60) {
                cal.set(Calendar.HOUR_OF_DAY, 8);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            } else {
                cal.setTimeInMillis((todayMS + hours) * 1000L);
            }
            endHour = cal.get(Calendar.HOUR_OF_DAY);
            endMinute = cal.get(Calendar.MINUTE);
            endTimePicker.setCurrentHour(endHour);
            endTimePicker.setCurrentMinute(endMinute);
        }
    }

    /**
     * Any earlier confirmation dialog is dismissed first, so calling this again does not stack two
     * dialogs.
     */
    private void checkAndExit() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        prepare();
        // Checkbox off: if the mode was already off, the activity just finishes. Otherwise it
        // stores no_disturb as 0, clears notify flag 11 and returns RESULT_OK. The stored times
        // are left unchanged.
        if (!nightModeCheckBox.isChecked()) {
            if (!NoDisturbSettings.isNoDisturbEnabled()) {
                finish();
            } else {
                ConfigManager.getInstance().putInt2("no_disturb", 0);
                ConfigManager.getInstance().commitEdits();
                NoDisturbSettings.setNotifyFlag(11, false);
                setResult(RESULT_OK);
                finish();
            }

        } else {
            // Checkbox on: the dialog appears when any picker differs from the loaded baseline, or
            // when the times are equal but the mode was off until now. Re-entering an unchanged,
            // already-enabled setting just finishes.
            boolean isChanged = true;
            if ((beginHour == beginTimePicker.getCurrentHour().intValue())
                    && (beginMinute == beginTimePicker.getCurrentMinute().intValue())
                    && (endHour == endTimePicker.getCurrentHour().intValue())
                    && (endMinute == endTimePicker.getCurrentMinute().intValue())) {
                // times unchanged, but still confirm when the mode is being switched on
                isChanged = nightModeCheckBox.isChecked() && !NoDisturbSettings.isNoDisturbEnabled();
            }
            if (isChanged) {
                // The leading %n puts the range on its own line, for example a line break followed
                // by "22:00-08:00". Each part is passed through DateUtils.twoDigits.
                String msg = String.format("%n%s:%s-%s:%s",
                        DateUtils.twoDigits(beginTimePicker.getCurrentHour().intValue()),
                        DateUtils.twoDigits(beginTimePicker.getCurrentMinute().intValue()),
                        DateUtils.twoDigits(endTimePicker.getCurrentHour().intValue()),
                        DateUtils.twoDigits(endTimePicker.getCurrentMinute().intValue()));
                dialog = DialogUtils.showTitleResDialog(
                        this,
                        String.format(getResources().getString(R.string.me_setting_notdismode_msg_timetips), msg),
                        R.string.dlg_title_notice,
                        R.string.btn_ok,
                        R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                prepare();
                                StatisticsAgent.getInstance().onEvent("04060402");
                                ConfigManager config = ConfigManager.getInstance();
                                config.putInt2("no_disturb", 1);
                                // The picker time is set on today's local date. Taking epoch
                                // seconds modulo 86400 then gives seconds past UTC midnight. For
                                // example, 22:00 in UTC+8 is 14:00 UTC, so 50400 is stored, which
                                // is the same form onCreate reads back.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.HOUR_OF_DAY, beginTimePicker.getCurrentHour().intValue());
                                cal.set(Calendar.MINUTE, beginTimePicker.getCurrentMinute().intValue());
                                cal.set(Calendar.SECOND, 0);
                                int begin = (int) ((cal.getTimeInMillis() / 1000) % (24 * 60 * 60));
                                // Each time is written both to ConfigManager and to the account
                                // setting. The ConfigManager edits take effect only after the
                                // commitEdits below.
                                config.putInt2("no_disturb_begin", begin);

                                NoDisturbSettings.saveAccountSetting("no_disturb_begin",
                                        String.valueOf(begin));

                                cal.set(Calendar.HOUR_OF_DAY, endTimePicker.getCurrentHour().intValue());
                                cal.set(Calendar.MINUTE, endTimePicker.getCurrentMinute().intValue());
                                cal.set(Calendar.SECOND, 0);
                                int end = (int) ((cal.getTimeInMillis() / 1000) % (24 * 60 * 60));

                                config.putInt2("no_disturb_end", end);
                                NoDisturbSettings.saveAccountSetting("no_disturb_end", String.valueOf(end));

                                config.commitEdits();
                                // The two arrays pair up index by index: key 11 gets 1, key 12
                                // gets the start seconds and key 13 gets the end seconds.
                                int[] settingKay = new int[] { 11, 12, 13 };
                                int[] settingVal = new int[] { 1, begin, end };
                                ImCoreProvider.getInstance().syncData();
                                SyncSettings.setSyncSettings(settingKay, settingVal);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {

                            // Cancel leaves without saving or setting a result, even when the
                            // checkbox was just switched on.
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                // The dialog cannot be cancelled from outside its buttons, so the activity only
                // closes through Confirm or Cancel.
                TextView msgView = (TextView) dialog.findViewById(R.id.dialog_msg);
                msgView.setGravity(Gravity.CENTER);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            if (isChecked) {
                tipText.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                StatisticsAgent.getInstance().onEvent("04060401");
            } else {
                tipText.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.title_bar_back:
                checkAndExit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        checkAndExit();
    }

}
