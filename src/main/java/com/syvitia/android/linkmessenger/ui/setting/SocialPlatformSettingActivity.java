/*
 * Lets the user link the account to a VK or Facebook profile, showing the VK row for a Russian
 * locale and the Facebook row otherwise. A tap either starts that platform's SDK login or, when a
 * session already exists, opens PlugBindOperationActivity with request code 101. Login results
 * come back through onActivityResult and fbCallback, which do one of three things: ask the account
 * module to bind the social user id, reload the profile when the same id logs in again, or offer
 * to replace a different bound id. The module answers in onStatusChange, which on success saves
 * the ids and sets pendingBind so the next finished profile load opens the bind screen. Profile
 * loads run asynchronously, are kept to one at a time by loadingUserInfo, and report to the UI
 * through handler messages 1 (Facebook) and 3 (VK).
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.android.linkmessenger.utils.JsonParser;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.utils.AppUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class SocialPlatformSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String[] vkScopesFull = {"photos", "friends", "messages", "wall"};
    /**
     * Permission scopes passed to VKSdk.login when the VK row is tapped without a session.
     */
    public static final String[] vkScopesBasic = {"photos", "friends"};
    /**
     * Static tag read by vkRequestListener, which parses a response only while the tag equals
     * "load_vk_userinfo"; loadVkUserInfo sets it before each request.
     */
    private static String action = "load_vk_userinfo";
    private String avatarUrl = "";
    private String vkUserName;
    /**
     * Static, so the VK id is shared by every instance; it is set from the login token in
     * onActivityResult and overwritten by the "id" of each loaded profile.
     */
    static String vkUserId;
    private String fbUserName;
    /**
     * Static Facebook id, starting as "0", the same value initViews and fbCallback treat as "no
     * Facebook account bound".
     */
    static String fbUserId = "0";
    /**
     * VK token from the latest login, stored under "vkSendTokenKey" after a successful bind and
     * handed to the bind screen.
     */
    String accessToken;
    /**
     * Names read from ConfigManager in initViews so a label can show before the fresh profile
     * arrives.
     */
    String cachedFirstName;
    String cachedLastName;

    private TextView vkStatusText;
    private TextView fbStatusText;
    private RelativeLayout vkLayout;
    private RelativeLayout fbLayout;
    private LoginButton fbLoginButton;
    private CallbackManager fbCallbackManager;

    Dialog bindConflictDialog;
    private Dialog updateDialog;
    /**
     * Set when a VK or Facebook profile request starts and cleared after its response has been
     * parsed.
     */
    private boolean loadingUserInfo;
    /**
     * 为true时, 拉取到用户信息后打开绑定操作界面
     */
    boolean pendingBind = false;

    /**
     * Handler消息
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Message codes: 0 shows the waiting dialog; 1 puts the loaded Facebook name and 3 the
            // loaded VK name on screen, and both then hide the dialog. The request callbacks post
            // here rather than touching views themselves.
            switch (msg.what) {
                case 0: {
                    // 显示等待框
                    SocialPlatformSettingActivity.this.showWaitDialog(getString(R.string.msg_waiting), true);
                }
                break;
                case 1: {
                    // 更新社交平台账号界面上的用户信息
                    if (fbUserName != null) {
                        fbStatusText.setText(fbUserName);
                    }
                    SocialPlatformSettingActivity.this.showWaitDialog(null, false);
                }
                break;
                case 3: {
                    // 更新社交平台账号界面上的用户信息
                    if (vkUserName != null) {
                        vkStatusText.setText(vkUserName);
                    }
                    SocialPlatformSettingActivity.this.showWaitDialog(null, false);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SocialPlatformSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before the layout is inflated, because the layout
        // contains the Facebook LoginButton.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_social_platform_setting);
        initViews();

        VKSdk.initialize(this);

        // 添加FB/VK绑定结果的监听回调
        addModuleCallback(ImCoreProvider.getInstance().getAccountModule(),
                new ServerNotifyAdapter() {
                    @Override
                    public void onStatusChange(int code, int type, final int platform) {
                        // The waiting dialog is hidden for every outcome; the branches below only
                        // choose what follows.
                        SocialPlatformSettingActivity.this.showWaitDialog("", false);
                        if (code == 0) {
                            // 绑定账户成功
                            AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule()
                                    .getAccountInfo();
                            if (platform == 1) {
                                // VK
                                ConfigManager.getInstance().putString2("vkSendTokenKey",
                                        accessToken);
                                ConfigManager.getInstance().putString2("s_vkid_key", vkUserId);
                                ConfigManager.getInstance().commitEdits();
                                pendingBind = true;
                                loadVkUserInfo();
                                // The account copy is changed in memory here and saved once after
                                // the platform branch. The profile load above is asynchronous, so
                                // this runs before that load finishes.
                                accountInfo.setPcVKUid(vkUserId);
                            } else if (platform == 2) {
                                // FB
                                pendingBind = true;
                                loadFbUserInfo();
                                // fbUserId was set by fbCallback before the bind request and must
                                // hold a decimal number for this parse.
                                accountInfo.setFBUserID(Long.parseLong(fbUserId));
                            }
                            ImCoreProvider.getInstance().getAccountModule()
                                    .saveAccount(accountInfo);
                        } else if (code == -210 || code == -50) {
                            String bindOtherStr = "";
                            if (platform == 1) {
                                bindOtherStr = getString(R.string.me_account_social_msg_usedvk);
                            } else if (platform == 2) {
                                bindOtherStr = getString(R.string.me_account_social_msg_usedfb);
                            }

                            // 账号已被使用的提示对话框, 确认后注销该社交账号
                            bindConflictDialog = DialogUtils.showOkDialog(SocialPlatformSettingActivity.this,
                                    bindOtherStr,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (platform == 1) {
                                                VKSdk.logout();
                                            } else if (platform == 2) {
                                                LoginManager.getInstance();
                                                LoginManager.getInstance().logOut();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                            // The dialog cannot be closed with back or an outside touch, so it
                            // closes only through its OK handler, which runs the logout.
                            bindConflictDialog.setCanceledOnTouchOutside(false);
                            bindConflictDialog.setCancelable(false);
                            bindConflictDialog.show();
                        } else if (code == -1) {
                            ToastUtil.showToastRes(R.string.err_txt_sys);
                        } else if (code == -65534) {
                            ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
                        } else if (code == -2) {
                            ToastUtil.showToastRes(R.string.err_txt_arg);
                        } else if (type == 3) {
                            ToastUtil.showToastRes(R.string.me_account_social_txt_updatefail);
                        } else {
                            ErrorToast.toastIfError(code);
                        }
                    }
                });
    }

    /**
     * Sets the labels and row visibility from the current login state. onActivityResult runs it
     * again when the bind screen (request 101) returns OK, which also creates and registers a new
     * Facebook callback manager.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.me_account_social_title_socialac);
        initTitleBar();

        // This manager receives only the results that onActivityResult passes on in its last
        // branch; it then calls fbCallback.
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, fbCallback);

        // The button is not tapped directly; onClick calls performClick on it when no Facebook
        // token exists.
        fbLoginButton = (LoginButton) findViewById(R.id.fblogin);
        fbLoginButton.setReadPermissions(Arrays.asList(new String[]{"public_profile, email, user_birthday, user_friends"}));

        vkLayout = (RelativeLayout) findViewById(R.id.rl_vk);
        vkLayout.setOnClickListener(this);
        fbLayout = (RelativeLayout) findViewById(R.id.rl_fb);
        fbLayout.setOnClickListener(this);

        vkStatusText = (TextView) findViewById(R.id.tv_vk);
        fbStatusText = (TextView) findViewById(R.id.tv_fb);

        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();

        if (ContactHelper.isRussianLocale()) {
            vkLayout.setVisibility(View.VISIBLE);
            fbLayout.setVisibility(View.GONE);

            // With a live VK session the cached name shows at once: cached "Ivan" and "" show as
            // "Ivan ", and two empty values show an empty label. pendingBind is cleared so the
            // refresh below updates only the label.
            if (VKSdk.isLoggedIn()) {
                // 设置VKID状态
                cachedFirstName = ConfigManager.getInstance().getString("first_name", "");
                cachedLastName = ConfigManager.getInstance().getString("last_name", "");
                if (TextUtils.isEmpty(cachedFirstName) && TextUtils.isEmpty(cachedLastName)) {
                    vkStatusText.setText("");
                } else {
                    vkStatusText.setText(cachedFirstName + " " + cachedLastName);
                }
                pendingBind = false;

                // 拉取用户信息, 显示在界面上
                loadVkUserInfo();
            } else {
                // Without a session the label shows whether a VK id is bound: no id gives the
                // binding prompt, a saved id the reconnect text.
                if (TextUtils.isEmpty(accountInfo.getPcVKUid())) {
                    // 设置VKID状态
                    vkStatusText.setText(R.string.me_account_social_txt_bindingnow);
                } else {
                    // 设置VKID状态
                    vkStatusText.setText(R.string.me_account_social_txt_reconnect);
                }
            }
        } else {
            vkLayout.setVisibility(View.GONE);
            fbLayout.setVisibility(View.VISIBLE);

            // Same scheme for Facebook, using the current access token and the "fb_name" key that
            // loadFbUserInfo writes.
            if (AccessToken.getCurrentAccessToken() != null) {
                // 设置FBID状态
                cachedFirstName = ConfigManager.getInstance().getString(
                        "fb_name", "");
                if (TextUtils.isEmpty(cachedFirstName)) {
                    fbStatusText.setText("");
                } else {
                    fbStatusText.setText(cachedFirstName);
                }
                pendingBind = false;

                // 拉取用户信息, 显示在界面上
                loadFbUserInfo();
            } else {
                // A saved Facebook id of 0 counts as not bound.
                if (accountInfo.getFBUserID().longValue() == 0) {
                    // 设置FBID状态
                    fbStatusText.setText(R.string.me_account_social_txt_bindingnow);
                } else {
                    // 设置FBID状态
                    fbStatusText.setText(R.string.me_account_social_txt_reconnect);
                }
            }
        }
    }

    /**
     * 拉取VK用户信息
     */
    final void loadVkUserInfo() {
        // A call made while a load is running does nothing. pendingBind is read only when the
        // running load finishes, so a bind asked for meanwhile is still handled by that load.
        if (!loadingUserInfo) {
            showWaitDialog(getString(R.string.me_account_social_txt_getvk), true);
            loadingUserInfo = true;

            // Requests id, names, sex, birth date and the 200-pixel photo; the listener reads id,
            // first_name, last_name and photo_200.
            StringBuffer fields = new StringBuffer();
            fields.append("id,first_name,last_name,sex,");
            fields.append("bdate,photo_200");
            VKRequest vkRequest = VKApi.users().get(
                    VKParameters.from("fields", fields.toString()));
            if (vkRequest != null) {
                vkRequest.unregisterObject();
            }

            // Marks the request so vkRequestListener.onComplete parses its response as user info.
            action = "load_vk_userinfo";
            vkRequest.executeWithListener(vkRequestListener);
        }
    }

    /**
     * 拉取FB用户信息
     */
    final void loadFbUserInfo() {
        if (!loadingUserInfo) {
            showWaitDialog(getString(R.string.me_account_social_txt_getfb), true);
            loadingUserInfo = true;

            // Graph "me" request with the current token. Its callback hides the waiting dialog
            // before parsing.
            GraphRequest myInfoGr = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject me, GraphResponse r) {
                            SocialPlatformSettingActivity.this.showWaitDialog("", false);

                            // A missing field or malformed JSON is caught and ignored, so no step
                            // after the failing one runs.
                            try {
                                Map<String, Object> map = JsonParser.parseToMap(me.toString());
                                fbUserId = map.get("id_").toString();
                                fbUserName = map.get("name").toString();
                                // The "picture" value is an object whose "data" holds "url", the
                                // shape asked for by the "picture{url}" field below.
                                JSONObject picObject = new JSONObject(map.get("picture").toString());
                                JSONObject dataObj = picObject.getJSONObject("data");
                                avatarUrl = dataObj.getString("url");
                                ConfigManager.getInstance().putString2("fb_name", fbUserName);
                                ConfigManager.getInstance().commitEdits();
                                // Posts message 1 so the handler puts fbUserName on the label.
                                handler.sendEmptyMessage(1);
                                loadingUserInfo = false;

                                // Set by onStatusChange after a bind, or by fbCallback for a
                                // re-login with the same id. Opens the bind screen with request
                                // code 101; an OK result reruns initViews.
                                if (pendingBind) {
                                    pendingBind = false;
                                    PlugBindOperationActivity.launch(SocialPlatformSettingActivity.this,
                                            fbUserId, fbUserName, avatarUrl, AccessToken.getCurrentAccessToken().getToken(),
                                            101);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

            // Limits the Graph response to id, name and picture URL.
            Bundle params = new Bundle();
            params.putString("fields", "id,name,picture{url}");
            myInfoGr.setParameters(params);
            myInfoGr.executeAsync();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_vk: {
                AccountInfo accountInfo = ImCoreProvider.getInstance()
                        .getAccountModule().getAccountInfo();
                // The statistics event is sent only while no VK id is bound.
                if (TextUtils.isEmpty(accountInfo.getPcVKUid())) {
                    StatisticsAgent.getInstance().onEvent(
                            "04020404");
                }

                boolean isLoggedIn = VKSdk.isLoggedIn();
                ConfigManager.getInstance().getString("vkSendTokenKey", "");
                // Without a session, VK login starts with the basic scopes. Its result comes back
                // to onActivityResult, where request code 10485 is handed to VKSdk.
                if (!isLoggedIn) {
                    showWaitDialog(getString(R.string.msg_waiting), true);
                    VKSdk.login(SocialPlatformSettingActivity.this, vkScopesBasic);
                } else {
                    // With a session, the bind screen opens only after a profile load has set
                    // vkUserName; before that, the tap does no more than wake the session.
                    VKSdk.wakeUpSession(this);
                    if (vkUserName != null) {
                        PlugBindOperationActivity.launch(this, vkUserId, vkUserName, avatarUrl, accessToken, 101);
                    }

                }
                break;
            }
            case R.id.rl_fb:
                // 接入FB
                AccountInfo accountInfo = ImCoreProvider.getInstance()
                        .getAccountModule().getAccountInfo();
                // The statistics event is sent only while no Facebook id is bound.
                if (accountInfo.getFBUserID().longValue() == 0) {
                    StatisticsAgent.getInstance().onEvent(
                            "04020405");
                }

                AccessToken token = AccessToken.getCurrentAccessToken();
                // With a token the bind screen opens directly using the last loaded name and
                // avatar. Without one, login goes through the LoginButton.
                if (token != null) {
                    // 绑定FB
                    PlugBindOperationActivity.launch(this, fbUserId, fbUserName, avatarUrl,
                            token.getToken(), 101);
                } else {
                    // The waiting dialog is shown only when the named package is not installed on
                    // the device.
                    if (!AppUtils.isAppInstalled(this, "com.facebook.katana")) {
                        showWaitDialog(getString(R.string.msg_waiting), true);
                    }
                    fbLoginButton.performClick();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops queued handler messages so no label update or dialog call runs after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled login, only hides the waiting
        // dialog and is passed to neither SDK.
        if (resultCode != Activity.RESULT_OK) {
            showWaitDialog(null, false);
            return;
        }

        if (10485 == requestCode) {
            VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    // Kept in fields because onStatusChange stores them once the bind succeeds.
                    vkUserId = res.userId;
                    accessToken = res.accessToken;
                    showWaitDialogRes(R.string.msg_waiting, true);
                    AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule()
                            .getAccountInfo();
                    // Three cases: with no VK id bound, a bind request goes out with op 1,
                    // platform 1; the same id reloads the profile with pendingBind; another id
                    // opens the update dialog. For example, bound "123" and a login as "456" open
                    // the dialog.
                    if (TextUtils.isEmpty(accountInfo.getPcVKUid())) {
                        // VK没绑定过, 直接根据当前VK的userId绑定
                        showWaitDialogRes(R.string.msg_waiting, true);
                        ImCoreProvider.getInstance().getAccountModule()
                                .sendPlugBindOpt(1, 1, vkUserId);
                    } else {
                        // VK已经绑定过, 检查要绑定的VK账户和之前绑定的是否一致
                        if (accountInfo.getPcVKUid().equals(vkUserId)) {
                            // 要绑定的VK账户和之前绑定的一致, 重连VK
                            pendingBind = true;
                            loadVkUserInfo();
                        } else {
                            // 要绑定的VK账户和之前绑定的不一致, 弹出对话框让用户选择放弃VK重连或者更新账号
                            createUpdateDialog(1, vkUserId).show();
                        }
                    }
                }

                @Override
                public void onError(final VKError error) {
                    // 登录VK失败
                    ToastUtil.showToastResDuration(R.string.login_vk_txt_fail, 1);
                }
            });
        } else if (101 == requestCode) {
            // The bind screen returned OK; the labels are rebuilt from the new account state.
            initViews();
        } else {
            // Every other request code is treated as a Facebook login result.
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * VKRequestListener
     */
    VKRequest.VKRequestListener vkRequestListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse response) {
            // An absent or empty response is ignored.
            if (response == null || "".equals(response.json.toString())) {
                return;
            }
            try {
                if ("load_vk_userinfo".equals(action)) {
                    String result = response.json.getString("response");
                    // VK USER INFO
                    if (result.indexOf("[") == 0) {
                        result = result.substring(1, result.length() - 1);
                    }
                    Map<String, Object> vkInfoMap = JsonUtils.jsonToMap(result);

                    vkUserId = vkInfoMap.get("id").toString();
                    String firstName = vkInfoMap.get("first_name").toString();
                    String lastName = vkInfoMap.get("last_name").toString();
                    avatarUrl = vkInfoMap.get("photo_200").toString();
                    // "Ivan" and "Petrov" give "Ivan Petrov", the text message 3 puts on the
                    // label.
                    vkUserName = firstName + " " + lastName;
                    // Only store the VK id when none is saved yet.
                    if (TextUtils.isEmpty(ConfigManager.getInstance().getString("s_vkid_key", ""))) {
                        ConfigManager.getInstance().putString2("s_vkid_key", vkUserId);
                    }
                    // Cached for initViews to show on the next visit while a new load is running.
                    ConfigManager.getInstance().putString2("first_name", firstName);
                    ConfigManager.getInstance().putString2("last_name", lastName);
                    ConfigManager.getInstance().commitEdits();
                    handler.sendEmptyMessage(3);
                    loadingUserInfo = false;
                    if (pendingBind) {
                        pendingBind = false;
                        PlugBindOperationActivity.launch(SocialPlatformSettingActivity.this,
                                vkUserId, vkUserName, avatarUrl, accessToken, 101);
                    }
                }
            } catch (Exception ex) {
                // A parse failure hides the waiting dialog; with false, the text argument is
                // passed only as part of the hide call.
                SocialPlatformSettingActivity.this.showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
            }
        }

        @Override
        public void onError(VKError error) {
            try {
                SocialPlatformSettingActivity.this.showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
            } catch (Exception e) {
                SocialPlatformSettingActivity.this.showWaitDialog(getString(R.string.new_friend_msg_search_friend), false);
            }
            // A failed profile request ends the VK session and puts the VK id on the label instead
            // of a name.
            VKSdk.logout();
            vkStatusText.setText(vkUserId);
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    };

    /**
     * FB登录回调
     */
    public FacebookCallback fbCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object obj) {
            LoginResult loginResult = (LoginResult) obj;
            try {
                // Stored in the static field before branching, because both the bind request and
                // onStatusChange's later parse use it.
                SocialPlatformSettingActivity.fbUserId = loginResult.getAccessToken().getUserId();
                AccountInfo accountInfo = ImCoreProvider.getInstance()
                        .getAccountModule().getAccountInfo();
                // Mirrors the VK path: id 0 sends a bind with op 1, platform 2; the same id
                // reloads the profile with pendingBind; another id opens the update dialog. For
                // example, saved 1000 and login "1000" reload.
                if (accountInfo.getFBUserID().longValue() == 0) {
                    // FB没绑定过, 直接根据当前FB的userId绑定
                    showWaitDialogRes(R.string.msg_waiting, true);
                    ImCoreProvider.getInstance().getAccountModule()
                            .sendPlugBindOpt(1, 2, fbUserId);
                } else {
                    // FB已经绑定过, 检查要绑定的FB账户和之前绑定的是否一致
                    if (accountInfo.getFBUserID().longValue() == Long.parseLong(fbUserId)) {
                        // 要绑定的FB账户和之前绑定的一致, 重连FB
                        pendingBind = true;
                        loadFbUserInfo();
                    } else {
                        // 要绑定的FB账户和之前绑定的不一致, 弹出对话框让用户选择放弃FB重连或者更新账号
                        createUpdateDialog(2, fbUserId).show();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
            // Hides the waiting dialog.
            SocialPlatformSettingActivity.this.showWaitDialog("", false);
        }

        @Override
        public void onError(FacebookException ex) {
            // A login error hides the waiting dialog and shows the token-invalid toast.
            SocialPlatformSettingActivity.this.showWaitDialog("", false);
            ToastUtil.showToastResDuration(R.string.err_txt_fb_token_invalid, 1);
        }
    };

    /**
     * Builds the dialog without showing it; callers call show(). It is kept in updateDialog and
     * offers to replace the bound id for platform 1 (VK) or 2 (Facebook).
     */
    private Dialog createUpdateDialog(final int platform, final String userId) {
        String msgStr = "";
        if (platform == 1) {
            msgStr = getString(R.string.me_account_social_msg_updatevk);
        } else if (platform == 2) {
            msgStr = getString(R.string.me_account_social_msg_updatefb);
        }

        updateDialog = DialogUtils.showTwoButtonDialog(SocialPlatformSettingActivity.this,
                msgStr,
                getString(R.string.dlg_title_notice),
                getString(R.string.me_account_social_btn_update),
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    // 更新帐号
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The statistics event depends on the platform being updated.
                        if (platform == 1) {
                            StatisticsAgent.getInstance().onEvent(
                                    "04020408");
                        } else if (platform == 2) {
                            StatisticsAgent.getInstance().onEvent(
                                    "04020409");
                        }
                        showWaitDialogRes(R.string.msg_waiting, true);
                        // Requests the update with op 3 and the newly logged-in id; the answer
                        // arrives in onStatusChange like a first bind.
                        ImCoreProvider.getInstance().getAccountModule()
                                .sendPlugBindOpt(3, platform, userId);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    // 取消, 注销VK/FB账号
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining hides the waiting dialog and logs the platform out, so the
                        // next tap starts a fresh login.
                        SocialPlatformSettingActivity.this.showWaitDialogRes(R.string.msg_waiting, false);
                        if (platform == 1) {
                            // VK账号注销
                            VKSdk.logout();
                        } else if (platform == 2) {
                            // FB账号注销
                            try {
                                LoginManager.getInstance();
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                            }
                        }
                        dialog.dismiss();
                    }
                }
        );
        // The dialog cannot be dismissed except through one of its two buttons.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);

        return updateDialog;
    }
}
