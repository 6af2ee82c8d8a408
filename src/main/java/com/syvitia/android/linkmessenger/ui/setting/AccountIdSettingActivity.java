/*
 * Lets the user choose an account ID: an edit box with a live length counter, and a save action
 * that checks the text, asks for confirmation and sends the new name through
 * JavaCallC.ModUserName. Two presenters work together. PrivacySettings is registered with
 * addPresenter and kept in a field. PcLinkBind is returned from createPresenter, and its listener
 * gets the rename result. After a successful rename, if privacy is reported off, the user is
 * offered to turn on flag 4. Every branch after success ends in one of two ways: a dialog leading
 * to PasswordSettingActivity when the account has status bit 8, or RESULT_OK and finish. Leaving
 * with text in the box asks for confirmation first.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.PcLinkBind;
import com.syvitia.android.linkmessenger.ui.setting.account.PrivacySettings;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.InputMethodUtil;

import java.util.regex.Pattern;

public class AccountIdSettingActivity extends BaseActivity implements View.OnClickListener {

    EditText idEditText;
    TextView charCountText;
    PrivacySettings presenter;
    private Dialog mDialog;

    @Override
    protected final Presenter createPresenter() {
        // Kept in a field so the rename flow can later call setNotifyFlag on it. Both of its
        // callbacks close the wait dialog and then run the same bit-8 check, so a failed privacy
        // save still leaves the screen after its toast.
        presenter = new PrivacySettings(new PrivacySettings.PrivacySettingsListener() {

            @Override
            public final void onPrivacyUpdated(long type, long retType) {
                showWaitDialog(null, false);
                ToastUtil.showToastRes(R.string.me_privacy_tips_savesucces);
                getPresenter();
                // With status bit 8 set, the screen finishes and opens PasswordSettingActivity
                // only after the user taps the dialog button. Without it, the screen returns
                // RESULT_OK to whoever launched it.
                if (PcLinkBind.getAccountModule().hasStatusBit8()) {
                    DialogUtils.showNoticeResSingleDialog(AccountIdSettingActivity.this, R.string.more_setting_msg_need_set_password, R.string.more_setting_txt_set_password, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            PasswordSettingActivity.start(AccountIdSettingActivity.this);
                        }
                    }).show();
                } else {
                    // The caller receives this result under request code 103, set in
                    // launchForResult.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public final void onPrivacyFailed(int errCode, String errMsg, long type, long retValue) {
                showWaitDialog(null, false);
                ToastUtil.showToastRes(R.string.me_privacy_tips_savefail);
                getPresenter();
                if (PcLinkBind.getAccountModule().hasStatusBit8()) {
                    DialogUtils.showNoticeResSingleDialog(AccountIdSettingActivity.this, R.string.more_setting_msg_need_set_password, R.string.more_setting_txt_set_password, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            PasswordSettingActivity.start(AccountIdSettingActivity.this);
                        }
                    }).show();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        // Registered as an extra presenter because createPresenter returns only one. The save flow
        // casts getPresenter() to PcLinkBind, so PcLinkBind must stay the returned one.
        addPresenter(presenter);

        return new PcLinkBind(new PcLinkBind.PcLinkBindListener() {

            @Override
            public final void onPcLinkBound() {
                showWaitDialog(null, false);

                // A failed rename only shows an error toast and keeps the screen open, so the user
                // can edit and try again.
                Toast.makeText(AccountIdSettingActivity.this, R.string.setting_msg_user_name_modify_success, Toast.LENGTH_LONG).show();
                StatisticsAgent.getInstance().onEvent("03000132");
                // When privacy is reported off, a dialog asks the user. OK sends setNotifyFlag(4,
                // true), and the PrivacySettings callbacks then finish the screen. Cancel goes
                // straight to the bit-8 check.
                if (!PrivacySettings.isPrivacyEnabled()) {
                    DialogUtils.showTitledDialog(AccountIdSettingActivity.this, getString(R.string.add_txt_id_switchclose), null,
                            R.string.btn_ok, R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    showWaitDialog(AccountIdSettingActivity.this.getResources().getString(R.string.msg_waiting), true, false);
                                    presenter.setNotifyFlag(4, true);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    getPresenter();
                                    if (PcLinkBind.getAccountModule().hasStatusBit8()) {
                                        //Pop up dialog boxes set the password
                                        DialogUtils.showNoticeResSingleDialog(AccountIdSettingActivity.this, R.string.more_setting_msg_need_set_password, R.string.more_setting_txt_set_password, new DialogInterface.OnClickListener() {

                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                                PasswordSettingActivity.start(AccountIdSettingActivity.this);
                                            }
                                        }).show();
                                    } else {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    getPresenter();
                    // Same ending as the privacy callbacks: a password dialog when status bit 8 is
                    // set, otherwise RESULT_OK and finish.
                    if (PcLinkBind.getAccountModule().hasStatusBit8()) {
                        //Set the dialog, set the password
                        DialogUtils.showNoticeResSingleDialog(AccountIdSettingActivity.this, R.string.more_setting_msg_need_set_password, R.string.more_setting_txt_set_password, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                PasswordSettingActivity.start(AccountIdSettingActivity.this);
                            }
                        }).show();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public final void onPcLinkFailed(int errCode, String errMsg) {
                showWaitDialog(null, false);
                ErrorToast.showErrorToast(errCode);
            }
        });
    }

    /**
     * Request code 103 identifies this screen's result in the caller's onActivityResult.
     */
    public static void launchForResult(Activity from) {
        Intent intent = new Intent(from, AccountIdSettingActivity.class);
        from.startActivityForResult(intent, 103);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountid_setting);

        TextView titleText = (TextView) findViewById(R.id.title_bar_title);
        titleText.setText(R.string.setting_txt_safe_user_name);
        ((TextView) findViewById(R.id.tv_right)).setText(R.string.btn_save);

        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        idEditText = (EditText) findViewById(R.id.et_accid);
        charCountText = (TextView) findViewById(R.id.tv_accidchars);
        idEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length out of 15. For example, "  ab " shows
                // "2/15". The 15 appears only in the label; this watcher does not shorten the
                // input.
                String content = s.toString().trim();
                String contentLen = String.valueOf(content.length());
                SpannableString spannable = new SpannableString(contentLen + "/15");
                // The span runs from 0 to the number of digits, so only the count is coloured. In
                // "12/15", "12" takes the action-bar colour and "/15" keeps the default.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_action_bar)), 0, contentLen.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                charCountText.setText(spannable);
            }
        });
    }

    private void goBack() {
        // The text is not trimmed here, so spaces alone also bring up the discard dialog. The
        // supplied listener hides the keyboard and finishes the screen; the dialog's other
        // listener is null.
        if (!TextUtils.isEmpty(idEditText.getText().toString())) {
            DialogUtils.showNoticeResDialog(this, R.string.common_edit_msg_giveupedit, R.string.common_edit_btn_goonedit, R.string.common_edit_btn_giveup, null,
            new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    InputMethodUtil.hideSoftInput(idEditText);
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press calls goBack, so repeats from a held key do
        // not open more dialogs. super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
                goBack();
                break;

            case R.id.tv_right:
                if (checkNetwork(true)) {
                    final String newId = idEditText.getText().toString();
                    // The raw, untrimmed text is checked, and anything shorter than 2 characters
                    // is rejected before the pattern test.
                    if (newId == null || newId.length() < 2) {
                        Toast.makeText(this, R.string.setting_msg_user_name_can_not_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        // find() only needs one match anywhere in the text: at least one ASCII
                        // letter (either case), dot, underscore or hyphen. For example, "12a"
                        // passes and "1234" fails. Digits or other characters next to a match are
                        // not rejected here.
                        Pattern pattern = Pattern.compile("[a-z._-]+", Pattern.CASE_INSENSITIVE);
                        if (pattern.matcher(newId).find()) {
                            mDialog = DialogUtils.showNoticeResDialog(this, R.string.setting_msg_user_name_warn, R.string.btn_ok, R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // The network is checked again when the user confirms, not
                                    // only before the dialog opened.
                                    if (checkNetwork(true)) {
                                        showWaitDialog(getString(R.string.msg_waiting), true);
                                        //modify id
                                        PcLinkBind presenter = (PcLinkBind) getPresenter();
                                        // The edit text is read again and written to the
                                        // presenter, to the account-modify module and to the
                                        // native rename call, so all three receive the same value.
                                        presenter.pcLinkId = idEditText.getText().toString();
                                        ImCoreProvider.getInstance().getAccountModifyModule().pcLinkId = idEditText.getText().toString();
                                        JavaCallC.ModUserName(idEditText.getText().toString());
                                    }
                                }
                            }, null);
                            mDialog.show();
                        } else {
                            Toast.makeText(this, R.string.setting_msg_Link_id_warn, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.btn_clear:
                // Clearing the box also resets the counter to "0/15" through the text watcher.
                idEditText.setText("");
                break;

            default:
                break;
        }
    }

}
