/*
 * Drives the phone-verification screen shared by the registration, captcha, phone-binding and
 * phone-change flows, with the flow chosen by the intent action. onCreate reads the country,
 * number, ticket and name from the intent or from saved state. It then starts a two-minute resend
 * countdown and a background thread that polls the SMS inbox for a code, and registers callbacks
 * on the connection, mobile, login and account modules. Submitting or resending first checks the
 * socket connection; when it is down, only connectServer is called, and the connection callback
 * replays either the submit or the resend depending on the shared submitting flag. Results come
 * back through the mobile and login callbacks, which reset the buttons and the wait dialog, then
 * open the next screen or show an error.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.utils.AppBuildConfig;
import com.syvitia.common.DeviceUtils;
import com.syvitia.common.Logger;
import com.syvitia.common.TimeUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.im.core.api.BaseRequestHelper;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.callback.notify.NotifyCallback;
import com.syvitia.im.core.callback.register.MobileCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.account.model.ServerNotify;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.widget.dialog.CustomAlertDialog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own View.OnClickListener, so a single onClick switch handles the back, next, resend,
 * voice and online-service views by id.
 */
public class VerificationAndLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the action string. It sits next to the literal extra keys in
     * onSaveInstanceState and in onCreate's saved-state branch.
     */
    private final String ACTION = "action";

    /**
     * Starts empty, but onCreate replaces it with the intent extra or the saved value whenever the
     * action is non-empty or state is being restored.
     */
    private String phoneNumber = "";
    private String countryCode;
    private String countryName;
    private String countryRegion;
    private TextView phoneNumberView;
    private EditText codeInput;
    private Button resendButton;
    private Button nextButton;
    private Button onlineServiceButton;
    private Button voiceButton;
    private String userName = "";
    private String action;
    /**
     * Comes from the "pcticket" extra. Debug builds copy it into the code field, and the SMS
     * thread overwrites it with any code it extracts.
     */
    private String pcTicket;
    Context context;
    Handler mHandler;
    /**
     * Seconds left before resending is allowed. Each tick of resendCountdownRunnable shows the
     * value and then decrements it.
     */
    int resendCountdownLeft;
    /**
     * Seconds left before another voice request may be sent. The voice dialog sends a request only
     * when this is zero or less.
     */
    int voiceCountdownLeft;
    /**
     * Set true by submitCode and false by resendCode and by the connection-failure branches. On a
     * connection result of 101, the connection callback reads it to decide whether to replay a
     * submission or a resend.
     */
    boolean submitting = false;
    /**
     * Assigned only in the login-success branch, where it supplies and saves the LoginInfo.
     */
    AccountLoginModule accountModule;

    /**
     * Delay in milliseconds between countdown ticks, and before the first resend tick after a
     * countdown is started.
     */
    private final int retryIntervalMs = 1000;
    /**
     * Set true when an SMS-extracted code is placed in the input, and reset to false each time a
     * new SMS thread starts.
     */
    private boolean codeAutoFilled = false;
    /**
     * Message codes posted by SmsCodeThread to smsHandler. Only their distinctness matters to the
     * switch below.
     */
    private final int msgCodeFound = 1;
    private final int msgWaitStarted = 3;
    private final int msgWaitEnded = 2;
    /**
     * 2 × 60 = 120 seconds, so the resend button stays disabled for about two minutes.
     */
    private final int resendCountdownSeconds = 2 * 60; // 重新发送验证码倒计时秒数
    private final int voiceCountdownSeconds = 10; // 语音验证倒计时秒数
    /**
     * The current SMS poller. startSmsThread replaces it, and releaseSmsThread cancels it and
     * drops the reference.
     */
    private SmsCodeThread smsThread;

    /**
     * simple SMS verification code extraction
     *
     */
    private final Handler smsHandler = new Handler() {

        // Created by a field initializer while the activity is constructed, so the no-argument
        // Handler binds to the main looper and can touch views posted from the worker thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case msgCodeFound:
                // A found-code message always carries the extracted digits as a String in obj.
                if (msg.obj != null) {
                    codeInput.setText((String) msg.obj);
                    codeInput.setHint(R.string.regist_edt_verify_waiting);
                    // The extracted code has 3 to 7 digits, so the text is normally non-empty and
                    // the code is submitted without pressing next. The else branch shows the input
                    // error instead.
                    if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                        codeAutoFilled = true;
                        // submit the auto-filled code directly
                        if (action.equals("action_regist")) {
                            SignStepEvent.reportAction("auto");
                        }
                        // Goes through the same network and connection checks as a manual press of
                        // next, but skips the four-character minimum enforced in onClick.
                        submitCode();
                    } else {
                        codeInput.setError(getString(R.string.verification_txt_error_input));
                    }
                }
                break;
            // The start and end of waiting both restore the same waiting hint.
            case msgWaitEnded:
                codeInput.setHint(R.string.regist_edt_verify_waiting);
                break;
            case msgWaitStarted:
                codeInput.setHint(R.string.regist_edt_verify_waiting);
                break;
            }
        }
    };

    // re-applies the window flag that onPause clears
    private Handler handler = new Handler() {

        // Runs one second after onResume through handlerRunnable and sets the same window flag
        // that onPause clears.
        @Override
        public void handleMessage(Message msg) {
            try {
                // Failures are printed and ignored so that super.handleMessage still runs.
                getWindow().setFlags(Integer.MIN_VALUE, Integer.MIN_VALUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted with a 1000 ms delay in onResume and removed in onPause, so the flag is restored only
     * while the screen stays resumed.
     */
    Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Packs the arguments into an intent whose action selects the flow. The extra keys must match
     * the ones onCreate reads, and the caller gets the result under requestCode.
     */
    public static void launch(Activity from, int requestCode, String countryCode, String phoneNumber, String userName,
            String pcTicket, String action, String countryName, String countryRegion) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("country", countryCode);
        intent.putExtra("country_name", countryName);
        intent.putExtra("country_region", countryRegion);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("pcticket", pcTicket);
        intent.putExtra("uname", userName);
        intent.setClass(from, VerificationAndLoginActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_verification);
        context = this;

        // On recreation, values come from the bundle written by onSaveInstanceState. The title is
        // set only on the intent path.
        if (savedInstanceState != null) {
            countryCode = savedInstanceState.getString("country");
            phoneNumber = savedInstanceState.getString("number");
            pcTicket = savedInstanceState.getString("pcticket");
            userName = savedInstanceState.getString("uname");
            action = savedInstanceState.getString(ACTION);
            countryName = savedInstanceState.getString("country_name");
            countryRegion = savedInstanceState.getString("country_region");
        } else {
            final Intent intent = getIntent();
            action = intent.getAction();
            // With an empty action, the fields keep their defaults: phoneNumber and userName stay
            // "", and the others stay null.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("action_regist")) {
                    setTitle(getText(R.string.regist_txt_title_regist).toString());
                } else if (action.equals("action_captcha")) {
                    setTitle(getText(R.string.regist_txt_title_captcha).toString());
                } else if (action.equals("action_bind_phone")) {
                    setTitle(getText(R.string.setting_txt_bind_phone_number).toString());
                } else if (action.equals("action_modify_phone")) {
                    setTitle(getText(R.string.setting_txt_modify_phone_number).toString());
                }

                countryCode = intent.getStringExtra("country");
                phoneNumber = intent.getStringExtra("number");
                pcTicket = intent.getStringExtra("pcticket");
                userName = intent.getStringExtra("uname");
                countryName = intent.getStringExtra("country_name");
                countryRegion = intent.getStringExtra("country_region");
            }
        }

        phoneNumberView = (TextView) findViewById(R.id.verification_phone_number);
        codeInput = (EditText) findViewById(R.id.verification_code_eidit);
        resendButton = (Button) findViewById(R.id.verification_resend);
        resendButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.verification_next);
        nextButton.setOnClickListener(this);
        // From here on, action is compared with equals in many places, so it must be non-null when
        // the screen is created.
        if (action.equals("action_regist")) {
            nextButton.setText(R.string.register_btn_upload_avatar);
        }
        onlineServiceButton = (Button) findViewById(R.id.verification_onlineservice);
        onlineServiceButton.setOnClickListener(this);
        voiceButton = (Button) findViewById(R.id.verification_voice);
        voiceButton.setOnClickListener(this);
        // The next button is enabled only while the code field holds text. For example, clearing
        // the field disables it again.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        initTitleBar(this);

        // Builds HTML with a black label, followed by "+countryCode phoneNumber" in a coloured
        // span, for example "+86 13800000000".
        String temp = "<font color='#000000'>" + getString(R.string.verification_txt_to_phone) + " </font>";
        temp += "<font color='#7b4300'>+" + countryCode + " " + phoneNumber + "</font>";
        phoneNumberView.setText(Html.fromHtml(temp));

        // Setting the text fires the TextWatcher, so a debug build starts with next already
        // enabled when pcTicket is non-empty.
        if (AppBuildConfig.isDebug) {
            codeInput.setText(pcTicket);
        }

        // 倒计时
        mHandler = new Handler();
        // The first countdown tick runs 1 s after creation, and the SMS thread starts at the same
        // time, so only messages dated from now on are matched.
        resendCountdownLeft = resendCountdownSeconds;
        mHandler.postDelayed(resendCountdownRunnable, retryIntervalMs);
        startSmsThread();

        // Handles connection results after submitCode, resendCode or the voice dialog has called
        // connectServer.
        registerCallback(CoreManager2.getInstance().getConnectionModule(), new ChatFileAdapter() {
            @Override
            public void onConnectResult(int result, String msg) {
                super.onConnectResult(result, msg);
                // submitCode sets submitting and may reconnect first. When the connection result
                // succeeds, the code is sent again here for the current action. With
                // submitting false, the success result triggers a resend instead.
                if (result == 101 && submitting) {
                    if (action.equals("action_regist")) {
                        registerAccount();
                    } else if (action.equals("action_captcha")) {
                        CoreManager2.getInstance().getMobileModule();
                        // Uses the same event numbers as submitCode's direct path: 6 for captcha,
                        // and 7 for binding or changing the phone.
                        RegisterModule.mobileWork(6, phoneNumber, countryCode,
                                codeInput.getText().toString());
                    } else if (action.equals("action_bind_phone") || action.equals("action_modify_phone")) {
                        CoreManager2.getInstance().getMobileModule();
                        RegisterModule.mobileWork(7, phoneNumber, countryCode,
                                codeInput.getText().toString());
                    }
                } else if (result == 101 && !submitting) {
                    // A successful reconnect with no submission pending is treated as a resend
                    // request.
                    resendCode();
                } else if (result == -1) {
                    // Each failure result closes the wait dialog, shows its message and clears
                    // submitting, so a later success result does not replay an old submission.
                    updateWaitDialog("", false);
                    ToastUtils.showToast(R.string.err_txt_sys);
                    submitting = false;
                } else if (result == -65534) {
                    updateWaitDialog("", false);
                    ToastUtils.showToast(R.string.err_txt_connect_server_fail);
                    submitting = false;
                } else if (result == 102 || result == 103) {
                    updateWaitDialog("", false);
                    ToastUtils.showConnectFailed();
                    submitting = false;
                }
            }
        });

        // event callback
        registerCallback(CoreManager2.getInstance().getMobileModule(), new MobileCallback() {

            @Override
            public void onMobileSuccess(int event, String pcticket) {
                nextButton.setEnabled(true);
                voiceButton.setEnabled(true);
                switch (event) {
                // Captcha verified: closes ForgetPwdActivity and opens SetPasswordActivity with
                // request code 101 and the pcticket returned by the server, then leaves this
                // screen.
                case 6:
                    updateWaitDialog("", false);
                    ActivityUtils.getInstance();
                    ActivityUtils.finishActivity(ForgetPwdActivity.class);
                    SetPasswordActivity.startForResult(VerificationAndLoginActivity.this, 101, phoneNumber, countryCode, pcticket,
                            "action_captcha", countryName, countryRegion);
                    finish();
                    break;

                // Event 3 is what resendCode sends for binding or changing the phone. Success
                // restarts the 120 s countdown immediately by posting with delay 0.
                case 3:
                    updateWaitDialog("", false);
                    resendCountdownLeft = resendCountdownSeconds;
                    mHandler.postDelayed(resendCountdownRunnable, 0);
                    break;

                // Phone bound or changed: stores "+" + countryCode + phoneNumber with no space on
                // the account, for example "+8613800000000", and persists it before checking the
                // password state.
                case 7:
                    AccountManager accountMgr = CoreManager2.getInstance().getAccountManager();
                    AccountInfo account = accountMgr.getAccountInfo();
                    account.setBindMobile("+" + countryCode + phoneNumber);
                    account.update();
                    boolean ret = accountMgr.hasNoPassword();
                    if (!ret) { // True：没有密码，False：有密码的
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // Pressing the button and dismissing the dialog both set RESULT_OK and
                        // finish. The button additionally opens SetPasswordActivity in
                        // "action_modify" mode.
                        Dialog dialog = DialogUtils.showNoticeResSingleDialog(context, R.string.more_setting_msg_need_set_password,
                                R.string.more_setting_txt_set_password, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        SetPasswordActivity.startWithAction((Activity) context, "action_modify");
                                    }
                                });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                        });
                        dialog.show();
                    }
                    break;

                // Voice request accepted (9 for registration, 10 for captcha, 11 for bind or
                // change): restarts the 10 s voice countdown at once.
                case 9:
                    updateWaitDialog("", false);
                    voiceCountdownLeft = voiceCountdownSeconds;
                    mHandler.postDelayed(voiceCountdownRunnable, 0);
                    break;

                case 10:
                    updateWaitDialog("", false);
                    voiceCountdownLeft = voiceCountdownSeconds;
                    mHandler.postDelayed(voiceCountdownRunnable, 0);
                    break;
                case 11:
                    updateWaitDialog("", false);
                    voiceCountdownLeft = voiceCountdownSeconds;
                    mHandler.postDelayed(voiceCountdownRunnable, 0);
                    break;
                }
            }

            @Override
            public void onMobileError(int event, int errorCode, String errMsg) {
                nextButton.setEnabled(true);
                voiceButton.setEnabled(true);
                updateWaitDialog("", false);
                if (event == -65535) {
                    ToastUtils.showToast(R.string.nearby_travel_error_network);
                } else if (event == -65534) {
                    ToastUtils.showToast(R.string.err_txt_connect_server_fail);
                } else if (event == -1) {
                    ToastUtils.showToast(R.string.err_txt_sys);
                } else {
                    // Event 5 with error -23 is reported as "wrong", event 9 as "voiceFail", and
                    // all others as "vcodeFail". The errorCode is attached as info in each case.
                    if (event == 5 && errorCode == -23) {
                        SignStepEvent.reportWithInfo("wrong", String.valueOf(errorCode));
                    } else if (event == 9) {
                        SignStepEvent.reportWithInfo("voiceFail", String.valueOf(errorCode));
                    } else {
                        SignStepEvent.reportWithInfo("vcodeFail", String.valueOf(errorCode));
                    }
                    ToastUtils.showToastText(com.syvitia.android.linkmessenger.global.ErrorHandler.getErrorText(errorCode));
                }
            }

            @Override
            public void onMobileFail(int event, String errMsg) {
                nextButton.setEnabled(true);
                voiceButton.setEnabled(true);
                updateWaitDialog("", false);
                if (event == -65535) {
                    ToastUtils.showToast(R.string.nearby_travel_error_network);
                } else if (event == -65534) {
                    ToastUtils.showToast(R.string.err_txt_connect_server_fail);
                } else if (event == -1) {
                    ToastUtils.showToast(R.string.err_txt_sys);
                } else {
                    com.syvitia.android.linkmessenger.global.ErrorHandler.showError(event);
                }
            }
        });

        // Reacts to login-module results. Result 0 completes registration; the others close the
        // dialog and report or display an error.
        registerCallback(CoreManager2.getInstance().getLoginModule(), new ChatFileAdapter() {
            @Override
            public void onLoginResult(int result) {

                nextButton.setEnabled(true);
                voiceButton.setEnabled(true);
                // On success, the country and mobile values cached under the "regist_*" keys are
                // copied into LoginInfo and saved before those cache entries are blanked and
                // committed.
                if (result == 0) {
                    updateWaitDialog("", false);

                    SignStepEvent.reportAction("vcode");
                    accountModule = CoreManager2.getInstance().getLoginModule();
                    LoginInfo loginInfo = accountModule.getLoginInfo();
                    SystemConfig sysConf = SystemConfig.getInstance();
                    loginInfo.countryName = sysConf.getString("regist_country_name", "");
                    loginInfo.countryCode = sysConf.getString("regist_country_code", "");
                    loginInfo.countryRegion = sysConf.getString("regist_country_region", "");
                    loginInfo.mobile = sysConf.getString("regist_phone_number", "");
                    accountModule.saveLoginInfo();

                    // Clear regist cache.
                    SystemConfig.getInstance().putString("regist_country_code", "");
                    SystemConfig.getInstance().putString("regist_country_name", "");
                    SystemConfig.getInstance().putString("regist_phone_number", "");
                    SystemConfig.getInstance().putString("regist_name", "");
                    SystemConfig.getInstance().putString("regist_avatar_path", "");
                    SystemConfig.getInstance().commit();

                    SignStepEvent.reportAction("done");
                    // A failure to start MsgService is swallowed so that navigation to the photo
                    // screen still happens.
                    try {
                        MsgService.start(VerificationAndLoginActivity.this);
                    } catch (Exception e) {
                    }
                    SignStepEvent.reportAction("newuin");
                    // Closes the pre-login and registration screens so that back from
                    // RegistPhotoSelectActivity does not return to them.
                    ActivityUtils.getInstance();
                    ActivityUtils.finishActivity(PreLoginActivity.class);
                    ActivityUtils.getInstance();
                    ActivityUtils.finishActivity(RegistActivity.class);
                    startActivity(new Intent(VerificationAndLoginActivity.this, RegistPhotoSelectActivity.class));

                    finish();
                } else if (result == -65535) {
                    updateWaitDialog("", false);
                    SignStepEvent.reportWithInfo("signFail", String.valueOf(result));
                    ToastUtils.showToast(R.string.nearby_travel_error_network);
                } else if (result == -65534) {
                    updateWaitDialog("", false);
                    SignStepEvent.reportWithInfo("signFail", String.valueOf(result));
                    ToastUtils.showToast(R.string.err_txt_connect_server_fail);
                } else if (result == -1) {
                    // try register again
                    if (loginRetryCount > 0) {
                        loginRetryCount = 0;
                        registerAccount();
                    } else {
                        updateWaitDialog("", false);
                        SignStepEvent.reportWithInfo("signFail", String.valueOf(result));
                        ToastUtils.showToast(R.string.err_txt_sys);
                    }
                } else if (result == -23) {
                    updateWaitDialog("", false);
                    SignStepEvent.reportWithInfo("wrong", String.valueOf(result));
                    ToastUtils.showToast(R.string.err_txt_verifycode_unmatch);
                } else if (result == -211 || result == -19) {
                    updateWaitDialog("", false);
                    ToastUtils.showToast(R.string.msg_operated_succ);
                    LoginActivity.start(VerificationAndLoginActivity.this);
                    finish();
                } else {
                    updateWaitDialog("", false);
                    SignStepEvent.reportWithInfo("signFail", String.valueOf(result));
                    com.syvitia.android.linkmessenger.global.ErrorHandler.showError(result);
                }
            }
        });

        // A server notice with MsgType 1 opens a dialog showing the entered number. Its only
        // button reports "change" and finishes with RESULT_OK.
        registerCallback(CoreManager2.getInstance().getAccountManager(), new NotifyCallback() {

            @Override
            public void onServerNotify(ServerNotify data) {
                if (data.MsgType == 1) {
                    String temp = "<font color='#7b4300'>+" + countryCode + "</font> " + phoneNumber;
                    SignStepEvent.reportAction("changeAlert");
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(VerificationAndLoginActivity.this);
                    builder.setMessage(R.string.register_txt_error_number);
                    builder.setTitle(R.string.register_title_error_number);
                    builder.setContentView(R.layout.dialog_regist_phone_err);
                    // Both views are looked up in the builder's custom content view and are
                    // null-checked before use.
                    TextView titleView = (TextView) builder.contentView.findViewById(R.id.dialog_title_two);
                    if (titleView != null) {
                        titleView.setText(Html.fromHtml(temp));
                    }
                    TextView msgView = (TextView) builder.contentView.findViewById(R.id.dialog_msg);
                    if (msgView != null) {
                        msgView.setGravity(Gravity.LEFT);
                    }
                    builder.setPositiveButton(R.string.register_btn_input_number,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SignStepEvent.reportAction("change");
                                    dialog.dismiss();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Swipe-back is turned off, so leaving goes through the back handlers that cancel the SMS
        // thread and set the result.
        enableSwipeBack(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that launch writes and onCreate reads back, so a recreated screen
        // keeps its flow and number.
        outState.putString("country", countryCode);
        outState.putString("number", phoneNumber);
        outState.putString("pcticket", pcTicket);
        outState.putString("uname", userName);
        outState.putString(ACTION, action);
        outState.putString("country_name", countryName);
        outState.putString("country_region", countryRegion);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules the window flag to be restored 1 s later. Next is re-enabled if the field kept
        // its text.
        handler.postDelayed(handlerRunnable, 1000);
        if (!TextUtils.isEmpty(codeInput.getText().toString())) {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending restore before clearing the flag, so the flag cannot be re-set while
        // paused.
        handler.removeCallbacks(handlerRunnable);
        getWindow().clearFlags(Integer.MIN_VALUE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops everything still queued on all three handlers and stops the SMS poller. Any
        // exception is ignored during teardown.
        try {
            handler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacksAndMessages(null);
            smsHandler.removeCallbacksAndMessages(null);
            releaseSmsThread();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void finish() {
        // Every path that calls finish also stops the SMS poller, so polling ends when the screen
        // closes.
        super.finish();
        releaseSmsThread();
    }

    @Override
    public void onBackPressed() {
        // Cancels the poller without clearing the reference, so a later releaseSmsThread cancels
        // it again harmlessly.
        super.onBackPressed();
        if (smsThread != null) {
            smsThread.cancel();
        }
    }

    /**
     * release SMS thread if it's running
     */
    private void releaseSmsThread() {
        // Cancelling clears the thread's handler, so any message it would post after this is
        // skipped. The thread itself may sleep up to 2 s more before it sees the flag.
        if (smsThread != null) {
            smsThread.cancel();
            smsThread = null;
        }
    }

    /**
     * Start the SMS listener thread
     */
    private void startSmsThread() {
        // The previous poller is cancelled first, which leaves only the newest thread holding
        // smsHandler.
        if (smsThread != null) {
            smsThread.cancel();
        }
        smsThread = new SmsCodeThread();
        // The handler is assigned before start so that the wait-started message sent at the top of
        // run reaches it.
        smsThread.handler = smsHandler;
        smsThread.start();
        codeAutoFilled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on captcha finishes without a result, and back on registration finishes with
        // RESULT_OK. Other actions fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && "action_captcha".equals(action)) {
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && "action_regist".equals(action)) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 重新发送验证码倒计时
    final Runnable resendCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (resendCountdownLeft <= 0) {
                resendButton.setEnabled(true);
                resendButton.setText(R.string.setting_btn_email_resend_verify);
                // Drops any further pending run, so the countdown stops once the button is
                // re-enabled.
                mHandler.removeCallbacks(resendCountdownRunnable);
                codeInput.setHint(R.string.regist_edt_verify_waiting);
            } else {
                // The waiting hint is refreshed only while the field is empty.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    codeInput.setHint(R.string.regist_edt_verify_waiting);
                }
                resendButton.setEnabled(false);
                String temp = "<font color='#b5b5b6'>"
                        + getString(R.string.setting_btn_email_resend_verify) + " (" + resendCountdownLeft + ")"
                        + "</font>";
                resendButton.setText(Html.fromHtml(temp));
                resendCountdownLeft--;
                // 倒计时
                mHandler.postDelayed(resendCountdownRunnable, retryIntervalMs);
            }
        }
    };

    /**
     * Counts voiceCountdownLeft down by one per second with no UI change. From 10 it reaches 0
     * after ten ticks and then stops rescheduling.
     */
    final Runnable voiceCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (voiceCountdownLeft <= 0) {
                voiceCountdownLeft = 0;
                mHandler.removeCallbacks(voiceCountdownRunnable);
            } else {
                voiceCountdownLeft--;
                // 倒计时
                mHandler.postDelayed(voiceCountdownRunnable, retryIntervalMs);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Stops the SMS poller. The captcha and phone-change flows finish without a result, and
        // the others finish with RESULT_OK.
        case R.id.rl_title_bar_back:
            if (smsThread != null) {
                smsThread.cancel();
            }
            if (action.equals("action_captcha")) {
                finish();
            } else if (action.equals("action_modify_phone")) {
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
        case R.id.verification_next:
            // Rejects codes shorter than four characters before submitting. For example, "123"
            // shows a toast and "1234" is submitted. An empty field shows an input error instead.
            if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                if (codeInput.getText().toString().length() < 4) {
                    ToastUtils.showToast(R.string.register_txt_error_verification);
                    return;
                }
                submitCode();
            } else {
                codeInput.setError(getString(R.string.verification_txt_error_input));
            }
            break;

        case R.id.verification_resend:
            if (action.equals("action_regist")) {
                SignStepEvent.reportAction("resend");
            }
            // Without network, nothing is sent and neither the countdown nor the SMS thread is
            // restarted.
            if (!DeviceUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(R.string.announcement_network_txt);
                return;
            }
            // Restarts the 120 s countdown and a fresh SMS thread whose start time is now, so
            // messages received before this resend are ignored.
            resendCode();
            resendCountdownLeft = resendCountdownSeconds;
            mHandler.postDelayed(resendCountdownRunnable, retryIntervalMs);
            startSmsThread();
            break;

        case R.id.verification_voice:
            if (action.equals("action_regist")) {
                SignStepEvent.reportAction("voice");
            }
            // Stays disabled while the dialog is open. Each of the dialog's two buttons re-enables
            // it.
            voiceButton.setEnabled(false);
            Dialog voiceDialog = DialogUtils.showResMessageDialog(this,
                    R.string.verification_msg_voice,
                    R.string.verification_btn_voice,
                    R.string.btn_ok,
                    R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            voiceButton.setEnabled(true);
                            dialog.dismiss();
                            showWaitDialog(getString(R.string.regist_txt_reauth), true, true);
                            // check connection
                            SocketConnectModule accountModule = CoreManager2.getInstance().getConnectionModule();
                            if (!accountModule.isConnected()) {
                                showWaitDialog(getString(R.string.msg_waiting), true, false);
                                accountModule.connectServer();
                            } else {
                                // A voice request goes out only once the 10 s voice countdown has
                                // run out. Otherwise showWaitTip is shown.
                                if (voiceCountdownLeft <= 0) {
                                    if (action.equals("action_regist")) {
                                        // Registration asks for voice event 9 after applying the
                                        // base request. Captcha uses event 10 and applies the base
                                        // request only when checkSession(false) is false.
                                        BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
                                        SignStepEvent.reportAction("confirm");
                                        CoreManager2.getInstance().getMobileModule();
                                        RegisterModule.mobileWork(9, phoneNumber, countryCode, "");
                                    } else if (action.equals("action_captcha")) {
                                        boolean ret = checkSession(false);
                                        if (!ret) {
                                            BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
                                        }
                                        CoreManager2.getInstance().getMobileModule();
                                        RegisterModule.mobileWork(10, phoneNumber, countryCode, "");
                                    } else if (action.equals("action_bind_phone")) {
                                        CoreManager2.getInstance().getMobileModule();
                                        // Binding and changing the phone both use event 11 and
                                        // send the currently typed code along with the number.
                                        RegisterModule.mobileWork(11,
                                                phoneNumber, countryCode, codeInput.getText().toString());
                                    } else if (action.equals("action_modify_phone")) {
                                        CoreManager2.getInstance().getMobileModule();
                                        RegisterModule.mobileWork(11,
                                                phoneNumber, countryCode, codeInput.getText().toString());
                                    }
                                } else {
                                    showWaitTip(0, false);
                                }
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            voiceButton.setEnabled(true);
                            dialog.dismiss();
                        }
                    });
            // The dialog cannot be cancelled by touch or back, so the voice button is re-enabled
            // only through one of its two buttons.
            voiceDialog.setCanceledOnTouchOutside(false);
            voiceDialog.setCancelable(false);
            voiceDialog.show();

            break;

        case R.id.verification_onlineservice:
            if (action.equals("action_regist")) {
                SignStepEvent.reportAction("support");
            }
            // Opens a feedback email that includes the phone number being verified.
            IntentUtils.sendFeedbackEmail(this, phoneNumber);
            break;
        default:
            break;
        }
    }

    /**
     * submit the verification code
     */
    private void submitCode() {
        // Without network, only a toast is shown and submitting keeps its previous value.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.announcement_network_txt);
        } else {
            // Set before the connection check, so that a reconnect triggered below replays the
            // submission rather than a resend.
            submitting = true;
            // check connection
            SocketConnectModule accountModule = CoreManager2.getInstance().getConnectionModule();
            if (!accountModule.isConnected()) {
                // When not connected, the wait dialog is shown and the request is deferred to the
                // connection callback's result-101 branch.
                showWaitDialog(getString(R.string.regist_txt_reauth), true, false);
                accountModule.connectServer();
            } else {
                nextButton.setEnabled(false);
                if (action.equals("action_regist")) {
                    // Resets the single retry that the login callback allows on a -1 result.
                    loginRetryCount = 1;
                    registerAccount();
                } else if (action.equals("action_captcha")) {
                    // checkSession(false) returning false means the base request is applied before
                    // verifying the captcha with event 6.
                    boolean ret = checkSession(false);
                    if (!ret) {
                        BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
                    }
                    CoreManager2.getInstance().getMobileModule();
                    RegisterModule.mobileWork(6, phoneNumber, countryCode,
                            codeInput.getText().toString());
                } else if (action.equals("action_bind_phone")) {
                    CoreManager2.getInstance().getMobileModule();
                    RegisterModule.mobileWork(7, phoneNumber, countryCode,
                            codeInput.getText().toString());
                } else if (action.equals("action_modify_phone")) {
                    CoreManager2.getInstance().getMobileModule();
                    RegisterModule.mobileWork(7, phoneNumber, countryCode,
                            codeInput.getText().toString());
                }
            }
        }
    }

    /**
     * resend the verification code
     */
    final void resendCode() {
        // Clearing submitting makes a reconnect triggered here come back to resendCode through the
        // connection callback.
        submitting = false;
        // check connection
        SocketConnectModule accountModule = CoreManager2.getInstance().getConnectionModule();
        if (!accountModule.isConnected()) {
            accountModule.connectServer();
        } else {
            // request server
            resendButton.setEnabled(false);
            // Resend events are 1 for registration and 2 for captcha, with the base-request rule
            // as in submitCode. Binding and changing the phone both use 3.
            if (action.equals("action_regist")) {
                BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
                CoreManager2.getInstance().getMobileModule();
                RegisterModule.mobileWork(1, phoneNumber, countryCode, "");
            } else if (action.equals("action_captcha")) {
                boolean ret = checkSession(false);
                if (!ret) {
                    BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
                }
                CoreManager2.getInstance().getMobileModule();
                RegisterModule.mobileWork(2, phoneNumber, countryCode, "");
            } else if (action.equals("action_modify_phone")) {
                CoreManager2.getInstance().getMobileModule();
                RegisterModule.mobileWork(3, phoneNumber, countryCode, "");
            } else if (action.equals("action_bind_phone")) {
                CoreManager2.getInstance().getMobileModule();
                RegisterModule.mobileWork(3, phoneNumber, countryCode, "");
            }
        }
        // Runs on both the connected and the disconnected path.
        updateWaitDialog(getString(R.string.regist_txt_reauth), false);
    }

    // retry time for login
    int loginRetryCount = 1;

    /**
     * register account
     */
    public final void registerAccount() {
        // Registers with the number as "+" + countryCode + phoneNumber, the saved "logined_pwd"
        // (empty by default), the device id, the OS version and the typed code. A non-zero
        // immediate return closes the wait dialog and shows the register error. A zero return
        // leaves the dialog open.
        BaseRequestHelper.applyBaseRequest(VerificationAndLoginActivity.this, 0, null, false);
        String deviceId = TimeUtil.getDeviceId();
        String osVersion = SystemConfig.getInstance().getOsVersion();
        String password = SystemConfig.getInstance().getString("logined_pwd", "");

        showWaitDialog(getString(R.string.regist_txt_reauth), true, false);
        int result = CoreManager2.getInstance().getMobileModule().register("+" + countryCode + phoneNumber, userName,
                password, deviceId, osVersion, codeInput.getText().toString(), countryName, countryCode);
        if (result != 0) {
            updateWaitDialog("", false);
            com.syvitia.android.linkmessenger.global.ErrorHandler.showRegisterError(result);
        }
    }

    /**
     * listen SMS, and extract the verification code from SMS content
     *
     */
    private final class SmsCodeThread extends Thread {
        /**
         * Written by cancel on the UI thread and read by run between polls.
         */
        private boolean cancelled = false;
        Handler handler;

        public void cancel() {
            cancelled = true;
            handler = null;
        }

        @Override
        public void run() {
            // Captured once, so every query matches only messages with date >= the thread's start
            // time in milliseconds.
            long startTime = Calendar.getInstance().getTimeInMillis();
            if (handler != null) {
                handler.sendEmptyMessage(msgWaitStarted);
            }

            // Passing null columns returns every inbox column, including "body", which is read
            // below.
            Uri sms = Uri.parse("content://sms//inbox");
            String[] columns = null;
            String filter = "date>=?";
            Cursor resultSet = null;
            int count = 0;
            // 150 polls × 2000 ms sleep = 300 s before the thread gives up.
            final int maxCount = 150; // 5min timeout
            while (count < maxCount) {
                // Cancellation is checked both before and after the sleep, so a cancelled thread
                // runs no further query.
                if (cancelled) {
                    if (handler != null) {
                        handler.sendEmptyMessage(msgWaitEnded);
                    }
                    return;
                }

                try {
                    // An interrupted sleep is logged and the loop continues with the next poll.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Logger.error("getVerifyCodeFromSMS", e.getMessage());
                }

                if (cancelled) {
                    if (handler != null) {
                        handler.sendEmptyMessage(msgWaitEnded);
                    }
                    return;
                }

                // The cursor from the previous poll is closed before the inbox is queried again.
                if (resultSet != null) {
                    resultSet.close();
                }
                resultSet = getContentResolver().query(sms, columns, filter,
                        new String[] { String.valueOf(startTime) }, null);
                // A null cursor ends polling immediately with a wait-ended message.
                if (resultSet == null) {
                    if (handler != null) {
                        handler.sendEmptyMessage(msgWaitEnded);
                    }
                    return;
                }
                if (resultSet.getCount() > 0) {
                    if (resultSet.moveToFirst()) {
                        do {
                            int bodyIndex = resultSet.getColumnIndex("body");

                            String body = resultSet.getString(bodyIndex);

                            // Matches a colon, then 3 to 7 digits, then a period. For a body
                            // containing "code:4821.", group() gives ":4821." and the substring
                            // gives "4821". The first matching row returned ends the search.
                            Pattern pattern = Pattern.compile("\\:[0-9]{3,7}\\.");
                            Matcher matcher = pattern.matcher(body);
                            boolean result = matcher.find();

                            if (result) {
                                String verifyCode = matcher.group();
                                verifyCode = verifyCode.substring(1, verifyCode.length() - 1);
                                // The extracted code is also stored in the activity's pcTicket
                                // field from this worker thread.
                                pcTicket = verifyCode;

                                resultSet.close();
                                resultSet = null;

                                // Posts the code to smsHandler, which fills the field and submits
                                // on the main thread.
                                Message message = new Message();
                                message.obj = verifyCode;
                                message.what = msgCodeFound;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                                return;
                            }
                        } while (resultSet.moveToNext());
                    }
                }
                // Counts only polls that found no matching message.
                count += 1;
            }

            // Timeout path: closes the last cursor and tells the handler that waiting has ended.
            if (resultSet != null) {
                resultSet.close();
            }
            if (handler != null) {
                handler.sendEmptyMessage(msgWaitEnded);
            }
        }
    }

}
