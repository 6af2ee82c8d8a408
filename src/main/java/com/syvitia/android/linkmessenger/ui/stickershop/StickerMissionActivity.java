/*
 * Shows the task a user must finish to acquire a sticker pack: a detail text, a state text, and a
 * two-digit counter read from that state text. Type, detail, state and sticker id come from the
 * launch extras, or from the saved bundle on recreation. The type chooses the entry button's label
 * and its action: type 1 opens friend suggestions and type 0 opens contact adding with
 * recommendations hidden. Type 2 asks DecalDownloadPresenter to select the sticker, and on success
 * finishes with RESULT_OK so the detail screen reloads under request code 205.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.AddContactFriendActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.contacts.FriendSuggestionsActivity;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.logging.Logger;

public class StickerMissionActivity extends BaseActivity implements View.OnClickListener {
    private TextView detailText;
    private TextView stateText;
    private TextView highDigitText;
    private TextView lowDigitText;
    private TextView entryButton;
    private TextView titleText;
    private long missionStickerId;
    private String missionDetail;
    private String missionState;
    private int missionType;

    @Override
    protected final Presenter createPresenter() {
        // Only the done and error callbacks act: done closes the dialog, returns RESULT_OK and
        // finishes, and error closes the dialog and shows the error code.
        return new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalsDone(long jsonrpcId, String[] urls) {
                showWaitingDialog(null, false);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDecalProgress(int type, String name,
                                        String detail, long stickerId) {

            }

            @Override
            public void onDecalError(int code, String msg) {
                showWaitingDialog(null, false);
                ErrorHandler.showError(code);
            }
        });
    }

    /**
     * Starts the screen with no result expected and no sticker id, so a type 2 tap started this
     * way only logs and closes the dialog.
     */
    public static void startMission(Activity activity, int type, String detail, String state) {
        Intent intent = new Intent();
        intent.setClass(activity, StickerMissionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("detail", detail);
        intent.putExtra("state", state);
        activity.startActivity(intent);
    }

    /**
     * Request code 205 is the one StickerDetailActivity.onActivityResult checks before reloading
     * the sticker.
     */
    public static void startMissionForResult(Activity activity, int type, String detail, String state, long stickerId) {
        Intent intent = new Intent();
        intent.setClass(activity, StickerMissionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("detail", detail);
        intent.putExtra("state", state);
        intent.putExtra("id", stickerId);
        activity.startActivityForResult(intent, 205);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("detail", missionDetail);
        outState.putString("state", missionState);
        outState.putInt("type", missionType);
        outState.putLong("id", missionStickerId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

        // Writes the same four keys as the single-bundle overload, without calling super.
        outState.putString("detail", missionDetail);
        outState.putString("state", missionState);
        outState.putInt("type", missionType);
        outState.putLong("id", missionStickerId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_mission);
        // Intent extras are read only on first creation. After that the saved bundle is used with
        // the same keys, and missing numbers default to 0.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            missionDetail = intent.getStringExtra("detail");
            missionState = intent.getStringExtra("state");
            missionType = intent.getIntExtra("type", 0);
            missionStickerId = intent.getLongExtra("id", 0l);
        } else {
            missionDetail = savedInstanceState.getString("detail");
            missionState = savedInstanceState.getString("state");
            missionType = savedInstanceState.getInt("type", 0);
            missionStickerId = savedInstanceState.getLong("id",0l);
        }

        titleText = (TextView) findViewById(R.id.tv_mission_title);
        detailText = (TextView) findViewById(R.id.tv_mission_detail);
        highDigitText = (TextView) findViewById(R.id.tv_num_high);
        lowDigitText = (TextView) findViewById(R.id.tv_num_low);
        stateText = (TextView) findViewById(R.id.tv_mission_state);
        entryButton = (TextView) findViewById(R.id.tv_mission_entry);
        detailText.setText(missionDetail);
        stateText.setText(missionState);
        titleText.setText(R.string.sticker_txt_acquire_title);
        // The count is capped at 99 and split into tens and units, e.g. 37 shows "3" and "7", 5
        // shows "0" and "5", and 150 shows "9" and "9".
        int count = parseMissionCount(missionState);
        if(count > 99) count = 99;
        highDigitText.setText(String.valueOf(count / 10));
        lowDigitText.setText(String.valueOf(count % 10));
        entryButton.setOnClickListener(this);
        // Types other than 0, 1 and 2 keep the layout's own button label and do nothing when
        // tapped.
        if(missionType == 1) {
            entryButton.setText(R.string.add_btn_addfriendone);
        } else if (missionType == 0){
            entryButton.setText(R.string.add_btn_user_invite);
        } else if(missionType == 2) {
            entryButton.setText(R.string.setting_txt_score);
        }
        initTitleBar();
        setTitle(R.string.sticker_btn_acquire);
    }

    // Reads the number between the last ':' and the last '/' of the state text.
    private static int parseMissionCount(String str) {
        // Returns 0 when either delimiter is missing or the text between them does not parse; the
        // parse exception is caught and printed. Example: "Done:3/5" gives 3.
        int count = 0;
        int index = str.lastIndexOf(":");
        if(index != -1) {
            int endIndex = str.lastIndexOf("/");
            if(endIndex != -1) {
                index++;
                String numStr = str.substring(index, endIndex);
                try {
                    count = Integer.parseInt(numStr);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mission_entry:
                // Types 1 and 0 move to another screen and finish without setting a result.
                if(missionType == 1) {
                    FriendSuggestionsActivity.start(this);
                    finish();
                } else if (missionType == 0){
                    AddContactFriendActivity.startHideRecommend(this);
                    finish();
                } else if(missionType == 2) {
                    // The waiting dialog opens first, and is closed by a presenter callback, or
                    // right away if selectSticker returns false or the sticker id is 0.
                    showWaitingDialog(getString(R.string.msg_waiting), true);
                    getPresenter();
                    if(missionStickerId != 0) {
                        // The sticker is fetched by id from the core emoticon manager and wrapped
                        // in a StickerInfoCopy before being passed to the presenter.
                        if(!((DecalDownloadPresenter)getPresenter()).selectSticker(new StickerInfoCopy(CoreManager2.getInstance().getEmoticonManager().getStickerById(missionStickerId)))) {
                            showWaitingDialog(null, false);
                        }
                    } else {
                        Logger.error("stickerId error!");
                        showWaitingDialog(null, false);
                    }
                }
                break;
        }
    }
}
