/*
 * Asks the user to fill in a missing sex or birthday before entering the nearby screen, then opens
 * NearbyActivity. onCreate reads the go_hello and force_check extras. With force_check set and no
 * guide needed, it forwards straight away; otherwise it shows the form and asks
 * NearbyGuidePresenterImpl to load the user info, which calls showInfo to reveal only the missing
 * rows. The OK button passes the privacy choice to the presenter and saves. onSaveSuccess records
 * that the guide was completed, launches NearbyActivity and closes, while onSaveError shows the
 * error.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.NearbyGuidePresenterImpl;
import com.syvitia.android.linkmessenger.ui.nearby.view.NearbyGuideContract;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.Calendar;

public class NearbyGuideActivity extends BaseActivity implements View.OnClickListener, NearbyGuideContract.NearbyGuideView {

    /**
     * Read from the go_hello extra and passed unchanged to NearbyActivity.launch on either exit
     * path.
     */
    private boolean     goHello;
    ImageView   genderIcon;
    DatePickerDialog birthdayPicker;
    private View compTipsView;
    private View sexLayout;
    private View    dividerView;
    private View    birthdayLayout;
    TextView birthdayText;
    private CheckBox cbPublicMoment;

    /**
     * The birthday defaults to 1 January 2000, with a 1-based month. It seeds the date picker and
     * is updated by onDateSet.
     */
    int birthDay = 1;
    int birthMonth = 1;
    int birthYear = 2000;

    /**
     * Sets only go_hello, so force_check stays false and the form is shown without checking
     * needsGuide.
     */
    static void start(Context context, boolean goHello) {
        context.startActivity(new Intent(context, NearbyGuideActivity.class)
                .putExtra("go_hello", goHello));
    }

    @Override
    protected final Presenter createPresenter() {
        return new NearbyGuidePresenterImpl(this);
    }

    /**
     * Sets both extras to true, so onCreate skips the form and goes straight to NearbyActivity
     * when needsGuide() is false.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NearbyGuideActivity.class)
                .putExtra("go_hello", true)
                .putExtra("force_check", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        boolean forceCheck = false;
        super.onCreate(savedInstanceState);
        // A missing intent leaves both goHello and forceCheck false.
        Intent data = getIntent();
        if (data != null) {
            goHello = data.getBooleanExtra("go_hello", false);
            forceCheck = data.getBooleanExtra("force_check", false);
        }
        if (forceCheck && !NearbyHelper.needsGuide()) {

            // 完整信息成功，直接进入Nearby
            NearbyActivity.launch(this, goHello);
            finish();

        } else {

            setContentView(R.layout.activity_nearby_guide);
            setTitle(R.string.nearby_title_nearbypeople);

            // retrieve controls
            compTipsView = findViewById(R.id.tv_comp_tips);
            genderIcon = (ImageView) findViewById(R.id.iv_gender);
            sexLayout = findViewById(R.id.layout_sex);
            dividerView = findViewById(R.id.divider_view);
            birthdayLayout = findViewById(R.id.layout_birthday);
            birthdayText = (TextView) findViewById(R.id.tv_birthday);
            cbPublicMoment = (CheckBox) findViewById(R.id.cb_public_moment);
            findViewById(R.id.tv_ok).setOnClickListener(this);

            initTitleBar();

            NearbyGuideContract presenter = (NearbyGuideContract) getPresenter();
            // When loadUserInfo returns false, finish() is requested, but the rest of onCreate
            // still runs, including cancelling the notification below.
            if (!presenter.loadUserInfo()) {
                // 不需要完善
                finish();
            }

            NotificationHelper.getInstance(this).cancelSecretNotification();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_ok) {
            boolean public_moment = cbPublicMoment.isChecked();
            final NearbyGuideContract presenter = (NearbyGuideContract) getPresenter();
            // The privacy flag must reach the presenter before save(), so the save includes it.
            presenter.setPrivacyFlag(public_moment);
            boolean completed = presenter.save();
            if (completed) {
                // The saving progress is shown only when save() started a request; onSaveSuccess
                // or onSaveError later ends it with showLoading(false).
                showProgress(R.string.common_tips_saving, true);
            }
            // The event is logged only when the public checkbox is left unchecked.
            if (!public_moment) {
                StatisticsAgent.getInstance().onEvent("03050001");
            }
        } else if (id == R.id.layout_sex) {
            DialogUtils.showGenderDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NearbyGuideContract presenter = (NearbyGuideContract) getPresenter();
                    presenter.setSex(which);

                    // Choice index 2 shows the female icon; every other index shows the male icon.
                    int genderresId = which == 2 ? R.drawable.ic_profile_female : R.drawable.ic_profile_male;
                    genderIcon.setImageResource(genderresId);
                }
            }).show();
        } else if (id == R.id.layout_birthday) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            birthdayPicker = DialogUtils.createDatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int day) {
                            birthYear = year;
                            // DatePicker months are 0-based, so March arrives as 2 and is stored
                            // as 3 before formatBirthday receives it.
                            birthMonth = monthOfYear + 1;
                            birthDay = day;
                            birthdayText.setText(((NearbyGuideContract) getPresenter()).formatBirthday(
                                    birthYear, birthMonth, birthDay));
                            birthdayPicker.dismiss();
                        }
                    }, birthYear, birthMonth, birthDay);

            // 设置禁止焦点外消失
            birthdayPicker.setCancelable(false);
            birthdayPicker.show();
        }
    }

    @Override
    public final void showInfo(boolean hasSex, boolean hasBirthday, boolean hasCompTips) {
        // A row gets its click listener only when its value is missing, so onClick's sex and
        // birthday branches can only be reached from rows that were shown.
        if (!hasSex) {
            sexLayout.setVisibility(View.VISIBLE);
            sexLayout.setOnClickListener(this);
        }

        if (!hasBirthday) {
            birthdayLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setOnClickListener(this);
        }

        // The divider and completion tips appear when either value is missing and stay as they are
        // only when both are set.
        if (!(hasSex && hasBirthday)) {
            dividerView.setVisibility(View.VISIBLE);
            compTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onSaveSuccess() {
        showLoading(false);
        NearbyActivity.launch(this, goHello);

        //提示完善之后不再提示了
        SystemConfig config = SystemConfig.getInstance();
        config.putBoolean(SystemConfig.userKey("nearby_guide_"), true).commit();
        finish();
    }

    @Override
    public final void onSaveError(int errorCode) {
        showLoading(false);
        // The error is not shown if the activity is already finishing.
        if (!isFinishing()) {
            ErrorHandler.showError(errorCode);
        }
    }
}
