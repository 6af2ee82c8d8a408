/*
 * Shows the linked VK or Facebook account's name and avatar and lets the user unlink it after
 * confirming. The link details arrive as extras from launch and are kept across recreation through
 * the saved-instance bundle under the same four keys. A confirmed tap on the unbind button sends
 * the request through the account module. The server's answer comes back to the listener
 * registered in onCreate. On success that listener clears the local link and the SDK session and
 * finishes with RESULT_OK; on failure it shows an error toast and keeps the screen open.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.vk.sdk.VKSdk;

public class PlugBindOperationActivity extends BaseActivity implements View.OnClickListener {

    private AvatarImageView photoView;
    private TextView        nameView;

    String bindId;
    String bindName;
    String bindPhoto;
    String bindToken;

    /**
     * Starts the screen for a result, so the caller learns of a successful unlink through
     * RESULT_OK. The four extra keys must match those read in onCreate and written in
     * onSaveInstanceState.
     */
    public static void launch(Activity act, String bindId, String bindName, String bindPhoto, String bindToken, int requestCode) {
        Intent i = new Intent();
        i.putExtra("key_bind_id",    bindId);
        i.putExtra("key_bind_name",  bindName);
        i.putExtra("key_bind_photo", bindPhoto);
        i.putExtra("key_bind_token", bindToken);
        i.setClass(act, PlugBindOperationActivity.class);
        act.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugbind_operation);

        // A fresh start reads the launching intent; after recreation the bundle filled by
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            bindId    = getIntent().getStringExtra("key_bind_id");
            bindName  = getIntent().getStringExtra("key_bind_name");
            bindPhoto = getIntent().getStringExtra("key_bind_photo");
            bindToken = getIntent().getStringExtra("key_bind_token");
        } else {
            bindId    = savedInstanceState.getString("key_bind_id");
            bindName  = savedInstanceState.getString("key_bind_name");
            bindPhoto = savedInstanceState.getString("key_bind_photo");
            bindToken = savedInstanceState.getString("key_bind_token");
        }

        nameView  = (TextView)         findViewById(R.id.tv_name);
        photoView = (AvatarImageView)  findViewById(R.id.pic_path);

        findViewById(R.id.btn_unbound).setOnClickListener(this);

        // A Russian locale means VK, otherwise Facebook; onClick makes the same test to choose
        // bind type 1 or 2, so the title and the request always agree.
        if (ContactHelper.isRussianLocale()) {
            setTitle(R.string.me_account_social_title_vk);
        } else {
            setTitle(R.string.me_account_social_title_fb);
        }
        initTitleBar();
        nameView.setText(bindName);
        photoView.loadCachedAvatar(1, bindPhoto, bindPhoto);

        // Receives the server's answer to the request sent from onClick. The wait dialog shown
        // there is hidden first, whatever the result.
        registerListener(ImCoreProvider.getInstance().getAccountModule(), new ServerNotifyAdapter() {
            @Override
            public void onStatusChange(int result, int opType, int bindType) {
                toggleWaitDialog("", false);
                // Zero is success; any other value leaves the screen open with a toast.
                if (result == 0) {
                    AccountInfo account = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();

                    // 1 = VK, 2 = Facebook
                    if (bindType == 1) {
                        // Clears the stored VK uid, ends the VK SDK session and blanks both stored
                        // VK config keys; commitEdits writes the two puts.
                        account.setPcVKUid("");
                        VKSdk.logout();
                        ConfigManager.getInstance().putString2("vkSendTokenKey", "");
                        ConfigManager.getInstance().putString2("s_vkid_key", "");
                        ConfigManager.getInstance().commitEdits();
                    } else if (bindType == 2) {
                        // Any exception from the Facebook logout is swallowed, so the local unlink
                        // is still saved below.
                        account.setFBUserID(0L);
                        try {
                            LoginManager.getInstance();
                            LoginManager.getInstance().logOut();
                        } catch (Exception ignore) {}
                    }
                    // Runs after either branch. Any other bindType also saves the account
                    // unchanged and finishes with RESULT_OK.
                    ImCoreProvider.getInstance().getAccountModule().saveAccount(account);

                    // Set result
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Codes -1, -65534 and -2 each map to their own error string. Other codes show
                    // the unbind-failure string when opType is 2, which is the operation onClick
                    // sends, and are then passed to ErrorToast.
                    if (result == -1) {
                        ToastUtil.showToastRes(R.string.err_txt_sys);
                    } else if (result == -65534) {
                        ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
                    } else if (result == -2) {
                        ToastUtil.showToastRes(R.string.err_txt_arg);
                    } else {
                        if (opType == 2) {
                            ToastUtil.showToastRes(R.string.me_account_social_txt_unbindfail);
                        } else {
                            ErrorToast.toastIfError(result);
                        }
                        ErrorToast.toastIfError(result);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_bind_id",    bindId);
        outState.putString("key_bind_name",  bindName);
        outState.putString("key_bind_photo", bindPhoto);
        outState.putString("key_bind_token", bindToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_unbound:
            // Nothing is sent until the user confirms; the cancel button has no listener and only
            // closes the dialog.
            DialogUtils.showNoticeResDialog(this, R.string.me_account_social_msg_unbindingtips, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The wait dialog is shown only when the network check passes, and it stays up
                    // until onStatusChange hides it.
                    if (checkNetwork(true)) {
                        toggleWaitDialog(getString(R.string.msg_waiting), true);

                        if (ContactHelper.isRussianLocale()) {
                            StatisticsAgent.getInstance().onEvent("04020406");

                            // The first argument, 2, is the operation type that onStatusChange
                            // compares against opType; the second is the bind type, 1 here for VK
                            // and 2 below for Facebook.
                            ImCoreProvider.getInstance().getAccountModule().sendPlugBindOpt(2, 1, bindId);
                        } else {
                            StatisticsAgent.getInstance().onEvent("04020407");

                            ImCoreProvider.getInstance().getAccountModule().sendPlugBindOpt(2, 2, bindId);
                        }
                    }
                }
            }, null).show();

            break;
        }
    }
}
