/*
 * Composes and sends a friend request to one user, with a message and an option that the checkbox
 * toggles. onCreate prefills the message from the account's own nickname. The title-bar send
 * button passes the user name, the message and the source value to verifyUsersWithOpcode through a
 * VerifyFriendCallback, which wraps the FriendListPresenter and the checkbox state. The
 * presenter's listener closes the screen with an intent carrying "verifyTxt", "userName", "source"
 * and "checked". The result code is RESULT_OK on success, 4 after a general error and 3 after add
 * error -11.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.FriendListPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.VerifyFriendCallback;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class AddFriendVerifyActivity extends BaseActivity implements View.OnClickListener{
    Handler mHandler = new Handler();
    String userName;
    EditText contentEditText;
    /**
     * Its state goes to VerifyFriendCallback and is echoed back under "checked".
     */
    CheckBox noLetSeeCheckBox;
    /**
     * From the "source" extra, defaulting to 0; it is sent in the int array of the request and
     * returned under "source".
     */
    int source;

    @Override
    protected Presenter createPresenter() {
        return new FriendListPresenter(new FriendListPresenter.FriendListListener() {
            @Override
            public void onFriendsLoaded(ArrayList<Friend> result) {
                setWaitDialog(null, false);
                Intent intent = new Intent();
                intent.putExtra("verifyTxt", contentEditText.getText().toString());
                intent.putExtra("userName", userName);
                intent.putExtra("source", source);
                intent.putExtra("checked", noLetSeeCheckBox.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errCode, final String errMsg) {
                ErrorHandler.handleError(errCode);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setWaitDialog(null, false);
                        Intent intent = new Intent();
                        intent.putExtra("verifyTxt", contentEditText.getText().toString());
                        intent.putExtra("userName", userName);
                        intent.putExtra("source", source);
                        intent.putExtra("checked", noLetSeeCheckBox.isChecked());
                        setResult(4, intent);
                        finish();
                    }
                }, 500);
            }

            @Override
            public void onAddSuccess(String userName) {
                setWaitDialog(null, false);

                Intent intent = new Intent();
                intent.putExtra("verifyTxt", contentEditText.getText().toString());
                intent.putExtra("userName", userName);
                intent.putExtra("source", source);
                intent.putExtra("checked", noLetSeeCheckBox.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onAddError(final int errCode, String errMsg) {
                // For -11 the screen also closes 500 ms later with result code 3; for any other
                // code it stays open once the dialog is hidden below.
                if (errCode == -11) {
                    ErrorHandler.handleAddError(errCode);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setWaitDialog(null, false);
                            Intent intent = new Intent();
                            intent.putExtra("verifyTxt", contentEditText.getText().toString());
                            intent.putExtra("userName", userName);
                            intent.putExtra("source", source);
                            intent.putExtra("checked", noLetSeeCheckBox.isChecked());
                            setResult(3, intent);
                            finish();
                        }
                    }, 500);
                }
                // Runs for every error code, including -11.
                ErrorHandler.handleAddError(errCode);
                setWaitDialog("", false);
            }

            @Override
            public void onIdsLoaded(List<String> idLists) {

            }

            @Override
            public void onRequestError(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Uses request code 101 and passes no source, so onCreate falls back to 0.
     */
    public static void startVerify(Activity activity, String userName) {
        Intent intent = new Intent();
        intent.setClass(activity, AddFriendVerifyActivity.class);
        intent.putExtra("userName", userName);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * The caller chooses both the request code it will receive and the source that is sent with
     * the request.
     */
    public static void startVerifyWithSource(Activity activity, String userName, int requestCode, int source) {
        Intent intent = new Intent();
        intent.setClass(activity, AddFriendVerifyActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_verify);

        userName = getIntent().getStringExtra("userName");
        source = getIntent().getIntExtra("source", 0);
        AccountInfo info = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        showTitleRightButton(R.string.btn_send).setOnClickListener(this);
        setTitle(R.string.add_btn_addfriendone);

        noLetSeeCheckBox = (CheckBox) findViewById(R.id.chkbox_noletsee);

        contentEditText = (EditText) findViewById(R.id.et_input);

        // Brackets are stripped from the account nickname before it is inserted into the prefilled
        // message template.
        String nickName = ContactNameUtil.stripBrackets(info.getNickName());

        contentEditText.setText(String.format(getString(R.string.add_txt_verifyhint_imxx), nickName));

        initBackButton();

        // Logs a statistics event each time the message field gains focus; losing focus logs
        // nothing.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatisticsAgent.getInstance().onEvent("03000108");
                }
            }
        });
        // Logs only when the box becomes checked, not when it is cleared.
        noLetSeeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StatisticsAgent.getInstance().onEvent("03000109");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The send button created by showTitleRightButton in onCreate.
            case R.id.title_bar_right_btn: {
                if (checkNetworkAvailable(true)) {
                    showWaitDialog(R.string.msg_waiting, true);
                    FriendListPresenter presenter = (FriendListPresenter) getPresenter();
                    String userName = this.userName;
                    String verifyText = contentEditText.getText().toString();
                    int source = this.source;
                    boolean checked = noLetSeeCheckBox.isChecked();
                    // The presenter gets the target user name before the request is sent.
                    presenter.userName = userName;
                    // Single-element arrays, one target per request: index 0 holds the user name
                    // and the source, and the message text applies to all targets.
                    CoreManager2.getInstance().getFriendRequestModule().verifyUsersWithOpcode(new String[]{userName}, verifyText, new int[]{source}, new VerifyFriendCallback(presenter, checked));
                }
                break;
            }
        }
    }

}
