/*
 * Edits a group name and hands it back to the calling activity as a result rather than saving it.
 * The current name arrives in the "group_name" extra and fills the editor. A text watcher keeps a
 * length counter current as the user types. Save rejects bracket-tagged or empty trimmed names
 * with a toast, then returns RESULT_OK with the trimmed name and a "group_name_update" flag. Back
 * just hides the keyboard and finishes.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.utils.InputMethodUtil;

/**
 * modify group name
 */
public class ModifiGroupNameActivity extends BaseActivity<Presenter> implements View.OnClickListener {

    /**
     * Static, so its value is shared by every instance in the process; the code here only ever
     * sets it to true.
     */
    public static boolean isUpdate = false;

    private int maxLength = 32;
    private EditText nameEdit;
    private TextView clearButton;
    private TextView countText;
    private String originalName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_group_modified_name);

        nameEdit = (EditText) findViewById(R.id.mod_edit);
        clearButton = (TextView) findViewById(R.id.clear_btn);
        countText = (TextView) findViewById(R.id.name_len);

        setTitle(R.string.group_dialog_txt_type_chatroom);
        setTitleRightText(R.string.btn_save);
        setBackClickListener(this);
        setRightClickListener(this);

        // Kept so that saving can tell whether the name changed.
        originalName = getIntent().getStringExtra("group_name");
        nameEdit.setText(originalName);
        nameEdit.setSelection(nameEdit.getText().toString().length());
        // The counter shows the length in black over the limit, for example "4/32" for "Team".
        countText.setText(Html.fromHtml("<font color='#000000'>" + nameEdit.length() + "</font>/" + maxLength));
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(Html.fromHtml("<font color='#000000'>" + nameEdit.length() + "</font>/" + maxLength));
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
                InputMethodUtil.hideSoftInput(nameEdit);
                // Finishes without calling setResult, so the caller gets no name back.
                finish();
                break;
            case R.id.tv_right: {
                // Logged on every save press, before validation.
                StatisticsAgent.getInstance().onEvent("01000006");
                InputMethodUtil.hideSoftInput(nameEdit);
                String remarks = nameEdit.getText().toString().trim();

                if (ContactNameUtil.hasBracketTag(remarks)) {
                    ToastUtil.showToastRes(R.string.regist_txt_nickname_limit);
                    return;
                }
                if (TextUtils.isEmpty(remarks)) {
                    ToastUtil.showToastRes(R.string.cha_set_msg_remark_warn);
                    return;
                }

                // Compares against the trimmed text: with an original of "Team", entering " Team "
                // leaves isUpdate unchanged, while "Team2" sets it.
                if (!originalName.equals(remarks)) {
                    if (isUpdate == false) {
                        isUpdate = true;
                    }
                }
                Intent data = new Intent();
                data.putExtra("group_name", remarks);
                // Because the flag is static, a change saved earlier in the process makes this
                // report true even when the name now matches the original.
                if (isUpdate) {
                    data.putExtra("group_name_update", true);
                } else {
                    data.putExtra("group_name_update", false);
                }
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }
}
