/*
 * Lets the user rename a discussion group's nickname and sends the change through the group
 * presenter. start passes a numeric group id, and onCreate uses it to look up the GroupInfo.
 * onCreate then fills the editor with the current nickname and keeps a length counter in step with
 * it. Saving checks the trimmed text, asks the presenter to set the nickname and shows a waiting
 * dialog. onInviteResult then writes the new name into the local GroupInfo, persists it and closes
 * the screen, or shows an error toast. Leaving with unsaved edits goes through goBack, which asks
 * for confirmation.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.GroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.GroupContract;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;

/**
 * 讨论组修改群名称
 */
public class DiscussionGroupSettingNameActivity extends BaseActivity implements View.OnClickListener, GroupContract.InviteCallback {
    /**
     * Shown as the denominator of the character counter, for example "6/32".
     */
    int maxLength = 32;
    EditText nameEdit;
    TextView nameCountText;

    private GroupInfo groupInfo;

    @Override
    protected final Presenter createPresenter() {
        return new GroupPresenter(this);
    }

    /**
     * The id is put as a Long extra and read back with getLongExtra in onCreate, which falls back
     * to 0 when the extra is absent.
     */
    public static void start(Context context, Long groupId) {
        Intent i = new Intent();
        i.setClass(context, DiscussionGroupSettingNameActivity.class);
        i.putExtra("groupId", groupId);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        setTitle(R.string.chat_set_txt_mod_remark);
        setTitleRightText(R.string.btn_save);

        final long groupId = getIntent().getLongExtra("groupId", 0);
        // Save, back and result handling all read this one GroupInfo instance.
        groupInfo = ((GroupContract) getPresenter()).getGroupById(groupId);

        nameCountText = (TextView) findViewById(R.id.name_len);
        nameEdit = (EditText) findViewById(R.id.edit_remark);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameEdit.getText().toString();
                // The counter shows the current length in black followed by the limit, so typing
                // "Team A" gives 6 in black and then "/32".
                nameCountText.setText(Html.fromHtml("<font color='#000000'>"
                        + nameEdit.length() + "</font>/" + maxLength));
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId,
                                          KeyEvent event) {

                // Returning true for an editor action with no key event, or for Enter, consumes it
                // so the editor's default action does not run.
                return event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Prefills the editor with the current nickname and places the cursor at the end.
        nameEdit.setText(groupInfo.getGroupNickName());
        nameEdit.setSelection(nameEdit.getText().toString().length());
        nameCountText.setText(Html.fromHtml("<font color='#000000'>"
                + nameEdit.length() + "</font>/" + maxLength));

        setBackClickListener(this);
        setRightClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                goBack();
                break;
            case R.id.btn_clean:
                // Clearing goes through setText, so the watcher resets the counter to 0.
                nameEdit.setText("");
                break;
            case R.id.tv_right: {
                String strNickName = nameEdit.getText().toString().trim();
                // Names carrying a bracket tag are rejected before any network check.
                if (ContactNameUtil.hasBracketTag(strNickName)) {
                    ToastUtil.showToastRes(R.string.regist_txt_nickname_limit);
                    return;
                }
                // When offline, saving stops here with a toast and sends no request.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastRes(R.string.announcement_network_txt);
                } else {
                    if (strNickName != null
                            && !"".equals(strNickName)) {
                        InputMethodUtil.hideSoftInput(nameEdit);
                        // Compares the untrimmed editor text with the stored name; an unchanged
                        // name closes the screen without sending a request.
                        if (nameEdit.getText().toString().equals(groupInfo.getGroupNickName())) {
                            finish();
                        } else {
                            ((GroupContract) getPresenter()).setGroupNickName(groupInfo.getGroupUserName(), strNickName);
                            showWaitDialog(getString(R.string.discussion_group_setting_txt_modify_name_sending), true);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.cha_set_msg_remark_warn,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Only the first press of a held back key triggers goBack.
            goBack();
        }
        return false;
    }

    private void goBack() {
        // Uses the same untrimmed comparison as saving: with no edits the screen finishes
        // directly, otherwise a dialog offers to keep editing or give up.
        if (nameEdit.getText().toString().equals(groupInfo.getGroupNickName())) {
            finish();
        } else {
            DialogUtils.showNoticeResDialog(DiscussionGroupSettingNameActivity.this, R.string.common_edit_msg_giveupedit, R.string.common_edit_btn_goonedit,
                    R.string.common_edit_btn_giveup, null, new DialogInterface.OnClickListener() {

                        // Giving up dismisses the dialog, hides the keyboard and finishes without
                        // saving.
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            InputMethodUtil.hideSoftInput(nameEdit);
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onInviteResult(int errCode, String errMsg, String groupId, String strRes) {
        // The false flag is the counterpart of the wait dialog shown when the request was sent.
        showWaitDialog("", false);
        if (errCode == 0) {
            // On success the local copy takes the editor text and is persisted through the
            // presenter before the screen closes; any other code only shows a toast and leaves the
            // screen open.
            groupInfo.setGroupNickName(nameEdit.getText().toString());
            ((GroupContract) getPresenter()).saveGroup(groupInfo);
            finish();
        } else {
            ErrorToast.toastIfError(errCode);
        }
    }
}
