/*
 * Sits before account deletion and offers alternatives first. One link opens the private settings,
 * another opens feedback, and a button continues to DeleteAccountActivity. Each choice records its
 * own statistics event. The screen is started for a result with request code 102, and
 * onActivityResult only passes results to the superclass.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.libstatistics.StatisticsAgent;

/**
 * 删除账号
 */
public class DeleteAccountFeedbackActivity extends BaseActivity<Presenter> implements View.OnClickListener {
    /**
     * Uses request code 102, so the caller can match this screen's result in its own
     * onActivityResult.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, DeleteAccountFeedbackActivity.class);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account_feedback);

        TextView barTitle = (TextView) findViewById(R.id.title_bar_title);
        barTitle.setText(R.string.setting_profile_txt_delete);
        findViewById(R.id.title_bar_back).setOnClickListener(this);

        findViewById(R.id.btn_continuedelete).setOnClickListener(this);
        closeSyncText = (TextView)findViewById(R.id.tv_closesync);
        feedbackText= (TextView)findViewById(R.id.tv_feedback);
        closeSyncText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        // Each label is wrapped in <u> and followed by " >". Html.fromHtml turns this into
        // underlined text with a trailing arrow-like mark, so the two TextViews look like links.
        closeSyncText.setText(Html.fromHtml(String.format("<u>%s</u> >", getString(R.string.me_account_delete_btn_confirm3))));
        feedbackText.setText(Html.fromHtml(String.format("<u>%s</u> >", getString(R.string.me_account_delete_btn_confirm4))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

            case R.id.tv_closesync:
                PrivateSettingActivity.launch(this);
                StatisticsAgent.getInstance().onEvent("04100001");
                break;

            case R.id.tv_feedback:
                FeedbackSettingActivity.start(this);
                StatisticsAgent.getInstance().onEvent("04100002");
                break;

            // Continuing records two events, 04100003 for this screen's button and 04020500 for
            // entering the delete flow, and then opens DeleteAccountActivity on top of this
            // screen.
            case R.id.btn_continuedelete:
                DeleteAccountActivity.start(this);
                StatisticsAgent.getInstance().onEvent("04100003");
                StatisticsAgent.getInstance().onEvent("04020500");
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Both are assigned and given click listeners in onCreate, so they are null before it runs.
     */
    private TextView closeSyncText,feedbackText;
}
