/*
 * Composes and sends user feedback. The user writes up to 400 characters of text, picks a suggest
 * or bug tab, chooses between send-problem-only and send-all, and attaches up to three photos
 * through the shared PhotoSelectionManager. Sending starts a FeedbackTask with the FeedbackSender
 * presenter, which holds this screen's handler. The handler's message codes finish the screen on
 * success or re-enable the send button on failure.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.PhotoGridAdapter;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.photo.SelectedPhotoOperatorActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.FeedbackSender;
import com.syvitia.android.linkmessenger.ui.setting.account.FeedbackTask;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DisplayUtil;

/**
 * 反馈
 */
public class FeedbackSettingActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollGridView imageGrid;
    PhotoGridAdapter photoAdapter;
    TextView sendButton, countText;
    private EditText inputEdit;
    private TextView bugTab, suggestTab;
    private View leftDivider, rightDivider;
    private LinearLayout tabLayout;
    private ImageView sendAllIcon, sendProblemIcon;
    Activity activity;
    String strContent;
    /**
     * Sent as the feedback type: "suggest" or "bug", set by the title tabs.
     */
    private String feedbackType = "suggest";
    /**
     * False selects send-problem-only and true selects send-all; the two rows toggle it.
     */
    private boolean sendToAll;
    /**
     * Copied from PhotoSelectionManager in onResume and passed to the album picker, so the picker
     * reopens where the user left off.
     */
    String currentAlbum;
    int lastPosition;
    int lastOffset;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. Any message first
     * hides the wait dialog. what 1 toasts success and closes the screen; what 2 toasts failure
     * and re-enables sending.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            showWaitDialog(null, false);
            switch (msg.what) {
                case 1:
                    Toast.makeText(activity, R.string.feedback_msg_success, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(activity, R.string.feedback_msg_fail, Toast.LENGTH_LONG).show();
                    sendButton.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected final Presenter createPresenter() {
        // FeedbackSender is given the handler; its messages with what 1 or 2 decide what the
        // screen does next.
        return new FeedbackSender(handler);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_setting);
        activity = this;

        initBackButton();

        sendButton = (TextView) findViewById(R.id.tv_right);
        inputEdit = (EditText) findViewById(R.id.et_input);

        setTitleRightText(R.string.btn_send);
        setTitleRightListener(this);
        findViewById(R.id.rl_sendproblem).setOnClickListener(this);
        findViewById(R.id.rl_sendall).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        sendAllIcon = (ImageView) findViewById(R.id.iv_sendall);
        sendProblemIcon = (ImageView) findViewById(R.id.iv_sendproblem);

        // Clears any previous selection so photos picked elsewhere do not appear in a new
        // feedback.
        PhotoSelectionManager.getInstance().clearData();
        imageGrid = (NoScrollGridView) findViewById(R.id.gv_pic);
        photoAdapter = new PhotoGridAdapter(this);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageGrid.setAdapter(photoAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectPhotoBean photoBean = photoAdapter.getPhoto(position);
                // The last cell with no image path is the add cell, which opens the album picker
                // with request 7. Any other cell opens the selected-photo screen for that
                // position.
                if (position == photoAdapter.getCount() - 1 && (photoBean == null || TextUtils.isEmpty(photoBean.imagePath))) {
                    SelectAlbumActivity.startWithOptions(activity, 7, true, true, 3, currentAlbum, lastPosition, lastOffset, true, false);
                } else {
                    SelectedPhotoOperatorActivity.start(activity, position, 7, false);
                }
            }
        });
        tabLayout = (LinearLayout) View.inflate(FeedbackSettingActivity.this, R.layout.layout_select_title, null);
        bugTab = (TextView) tabLayout.findViewById(R.id.tv_selectright);
        suggestTab = (TextView) tabLayout.findViewById(R.id.tv_selectleft);
        bugTab.setSelected(true);
        bugTab.setText(R.string.feedback_txt_bug);
        suggestTab.setText(R.string.feedback_txt_suggest);
        bugTab.setOnClickListener(this);
        suggestTab.setOnClickListener(this);
        leftDivider = tabLayout.findViewById(R.id.divider_left);
        rightDivider = tabLayout.findViewById(R.id.divider_right);
        // The tab strip is three fifths of the screen wide, for example 648 px on a 1080 px
        // screen, and is centred in the title bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.getScreenWidth() * 3 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        titleBarLayout.addView(tabLayout, params);

        countText = (TextView) findViewById(R.id.tv_count);

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows characters left out of 400. Typing 25 characters shows
                // "375/400", and empty text shows "400/400". Above 400 the counter is not updated
                // and keeps its last value.
                int max = 400;
                strContent = s.toString();
                int num = strContent.length();
                if (num > 0) {
                    if (max >= num) {
                        countText.setText(String.valueOf(max - num) + "/" + String.valueOf(max));
                    }
                } else {
                    countText.setText(String.valueOf(max) + "/" + String.valueOf(max));
                }

                // The send button is grey and not clickable while the text is empty, and
                // highlighted and clickable otherwise.
                if (strContent != null && strContent.length() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.title_yellow));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.txt_gray));
                    sendButton.setClickable(false);
                }
            }
        });

        // Starts in the disabled look, because afterTextChanged does not run until the first edit.
        sendButton.setTextColor(getResources().getColor(R.color.txt_gray));
        sendButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                inputEdit.setText("");
                break;
            case R.id.rl_sendproblem:
                // Works like a radio pair: tapping the row that is already selected changes
                // nothing.
                if (sendToAll) {
                    sendToAll = false;
                    sendAllIcon.setVisibility(View.INVISIBLE);
                    sendProblemIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_sendall:
                if (!sendToAll) {
                    sendToAll = true;
                    sendProblemIcon.setVisibility(View.INVISIBLE);
                    sendAllIcon.setVisibility(View.VISIBLE);
                }
                break;
            // The left tab selects "suggest", swaps the highlight and divider to the left, and
            // sets the suggestion hint. The right tab does the mirror for "bug".
            case R.id.tv_selectleft:
                feedbackType = "suggest";

                suggestTab.setTextColor(getResources().getColor(R.color.white));
                bugTab.setTextColor(getResources().getColor(R.color.title_slide_text));
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.INVISIBLE);
                inputEdit.setHint(getResources().getString(R.string.feedback_txt_hint));
                break;
            case R.id.tv_selectright:
                feedbackType = "bug";
                bugTab.setTextColor(getResources().getColor(R.color.white));
                suggestTab.setTextColor(getResources().getColor(R.color.title_slide_text));
                leftDivider.setVisibility(View.INVISIBLE);
                rightDivider.setVisibility(View.VISIBLE);
                inputEdit.setHint(getResources().getString(R.string.feedback_txt_bugdetails));
                break;
            case R.id.tv_right:
                if (!canOperate(true)) {
                    return;
                }
                // Stays disabled until the handler receives what 2. On what 1 the screen finishes
                // instead.
                sendButton.setEnabled(false);
                StatisticsAgent.getInstance().onEvent("04070100");
                FeedbackSender sender = (FeedbackSender) getPresenter();
                // The task takes the text as it is at this moment, so later edits are not sent.
                new FeedbackTask(sender, sendToAll, feedbackType, inputEdit.getText().toString()).start();
                showWaitDialog(getString(R.string.feedback_msg_submiting), true);
                break;
        }
    }

    /**
     * Reads back the picker position saved by the photo screens and resets the photo limit to 3.
     * The refresh then shows photos chosen while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentAlbum = PhotoSelectionManager.getInstance().currentAlbum;
        lastPosition = PhotoSelectionManager.getInstance().lastPosition;
        lastOffset = PhotoSelectionManager.getInstance().lastOffset;
        PhotoSelectionManager.getInstance().maxCount = 3;

        photoAdapter.notifyDataSetChanged();
    }
}
