/*
 * Shows one contact's name, avatar and identifier, and lets the user send that contact an
 * invitation. onCreate reads userName, phone and from from the launching intent and decides how
 * the avatar and id are drawn. onClick either cancels back to the caller or starts the presenter's
 * downloadSticker request behind a waiting dialog. The presenter built in createPresenter reports
 * back through its callback. Only its done callback returns userName and phone to the caller with
 * RESULT_OK; its error callback hides the dialog and passes the status to ErrorHandler.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.libstatistics.StatisticsAgent;

public class SnsInviteFriendActivity extends BaseActivity implements View.OnClickListener {

    private Activity self;

    private TextView nameText;

    private AvatarImageView avatarView;

    private TextView idText;

    String userName;              //用户名

    String phone;              //电话号码

    private int from;                //1 VK friend, otherwise mobile contact

    @Override
    protected final Presenter createPresenter() {
        // This callback is the only route by which the outcome of the send button reaches the
        // activity, and both outcome methods dismiss the waiting dialog opened in onClick.
        return new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            // Progress is ignored, so the dialog stays up unchanged until onDecalsDone or
            // onDecalError arrives.
            @Override
            public final void onDecalProgress(int progress, String dldIconUrl, String stkOutlineIdUrl, long stickTotalSize) {
            }

            @Override
            public void onDecalsDone(long stickerPackId, String[] localPaths) {
                showWaitingDialog(null, false);
                // The result echoes back the same extras read in onCreate, so the caller can tell
                // which contact was invited.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("userName", userName);
                resultIntent.putExtra("phone", phone);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onDecalError(int statuCode, String errMsg) {
                showWaitingDialog(null, false);
                // No result is set and the activity stays open, so the user can press send again.
                ErrorHandler.handleError(statuCode);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snsinvite_friend);
        self = this;
        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        userName = getIntent().getStringExtra("userName");
        phone = getIntent().getStringExtra("phone");
        // Defaults to 0 when the extra is absent, which selects the mobile-contact branch below.
        from = getIntent().getIntExtra("from", 0);
        findViewById(R.id.btn_sendsns).setOnClickListener(this);
        nameText = (OfficeTextView) findViewById(R.id.tv_name);
        avatarView = findViewById(R.id.iv_avatar);
        idText = findViewById(R.id.tv_id);
        setTitle(R.string.add_btn_user_invite);

        // When from is 1, phone holds the VK id: it is used both to fetch the friend photo and as
        // the text after the VK id label, and the avatar key gets a prefix. Otherwise phone is
        // shown as is and no avatar URL is passed.
        if (from == 1) {
            avatarView.loadAvatar("vk@link_auth@" + userName, 0, CoreManager2.getInstance().getVkModule().getVkFriendPhoto(phone));
            idText.setText(getString(R.string.add_txt_user_vkid) + phone);
        } else {
            avatarView.loadAvatar(userName, 0, "");
            idText.setText(phone);
        }
        nameText.setText(userName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
                // Cancelling sets no data, so the caller can tell a back press apart from a
                // finished invite.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_sendsns:
                StatisticsAgent.getInstance().onEvent("03000119");
                // The dialog is cancellable and shown before the call; when downloadSticker
                // returns false it is hidden at once instead of waiting for onDecalsDone or
                // onDecalError.
                showWaitingDialog(getString(R.string.msg_waiting), true);
                if(!((DecalDownloadPresenter)getPresenter()).downloadSticker(phone)){
                    showWaitingDialog(null, false);
                }
                break;
        }
    }
}
