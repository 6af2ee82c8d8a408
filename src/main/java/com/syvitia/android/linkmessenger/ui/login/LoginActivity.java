/*
 * Runs the phone-number-and-password login screen. It prefills country and number from the saved
 * LoginInfo or the SIM line number, and keeps the login button enabled only while isInputValid
 * passes. A button click sets loginRequested, then either calls doLogin at once when the socket is
 * connected, or starts a connection whose result in connectListener calls doLogin. doLogin writes
 * the entered values into the shared LoginInfo and calls the account module, whose answer arrives
 * in loginListener. Back navigation returns to PreLoginActivity, and onResize scrolls the form
 * when the root layout shrinks.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.BaseRequestHelper;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.model.LoginEvent;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.system.CountryRepository;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.storage.session.ChatFileListener;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.util.Md5Utils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.ResizeRelativeLayout;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResizeRelativeLayout.OnResizeListener {
    private final String TAG = LoginActivity.class.getSimpleName();
    private EditText userNameEdit;
    EditText pwdEdit;
    private AvatarImageView avatarView;
    private View loginButton;
    private LinearLayout countryLayout;
    private TextView countryNameView, countryCodeView, liveSupportView;
    private CheckBox showPwdCheckBox;
    private Context context;

    /**
     * Shared object from accountManager.getLoginInfo(); doLogin and onActivityResult write the
     * country fields into it, and saveLoginInfo in doLogin persists them.
     */
    private LoginInfo loginInfo;
    private AccountLoginModule accountManager;
    /**
     * countryCode is held without a leading "+"; every account key and display string adds one,
     * e.g. code "49" and number "15112345678" give "+4915112345678".
     */
    private String countryCode, countryName, countryRegion;
    /**
     * True from a login-button click until the next connect or login result; connectListener
     * ignores results while it is false, and doLogin only sends credentials while it is true.
     */
    private boolean loginRequested = false;
    /**
     * Keyed by the full account string "+" + countryCode + number, which is the key updateAvatar
     * looks up.
     */
    private HashMap<String, AccountInfo> accountInfoMap;


    View accountLayout,pwdLayout;

    private ResizeRelativeLayout rootLayout;
    private ScrollView scrollView;
    /**
     * Screen y of the login button taken on the first shrink that is handled; once non-zero it is
     * kept, so later resizes scroll to the same target.
     */
    private int scrollTargetY = 0;
    /**
     * Tallest root height onResize has seen; a smaller height counts as the layout having shrunk.
     */
    private int maxHeight;
    /**
     * Filled in onResize and read later in the posted task's onResult, so it holds the button
     * position at the time of the resize.
     */
    private int[] buttonLocation;
    int screenHeight = 0;

    /**
     * Plain intent with no extras; the screen takes all prefill data from the saved LoginInfo.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The module and its LoginInfo must be fetched before the views are filled, because the
        // prefill below reads loginInfo.mobile and the saved country fields.
        accountManager = ImCoreProvider.getInstance().getAccountLoginModule();
        loginInfo = accountManager.getLoginInfo();
        accountInfoMap = ImCoreProvider.getInstance().getAccountInfoModule().getAccountMap();
        setTitle(R.string.login_btn_ok);

        // Height changes of the root layout are reported to onResize.
        rootLayout= (ResizeRelativeLayout)findViewById(R.id.rl_root);
        rootLayout.setOnResizeListener(this);

        scrollView = (ScrollView)findViewById(R.id.sv_root);
        userNameEdit = (EditText) findViewById(R.id.txt_user_name);
        pwdEdit = (EditText) findViewById(R.id.txt_user_pwd);
        avatarView = (AvatarImageView) findViewById(R.id.img_avatar);
        liveSupportView = (TextView) findViewById(R.id.tv_liveSupport);
        loginButton = findViewById(R.id.btn_ok);
        countryLayout = (LinearLayout) findViewById(R.id.load_country);
        accountLayout = findViewById(R.id.account_layout);
        pwdLayout= findViewById(R.id.pwd_layout);
        countryNameView = (TextView) findViewById(R.id.login_country_name);
        countryCodeView = (TextView) findViewById(R.id.login_country);
        showPwdCheckBox = (CheckBox) findViewById(R.id.cb_show_pwd);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        context = this;
        // onClick handles the title-bar back id together with the click targets registered below.
        setTitleBarBackListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_reg_forget).setOnClickListener(this);
        findViewById(R.id.tv_liveSupport).setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        //用户名框聚焦
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the field's focus onto the selected state of its wrapping layout.
                accountLayout.setSelected(hasFocus);
            }
        });
        //密码框聚焦
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwdLayout.setSelected(hasFocus);
            }
        });


        // Starts with the password hidden; the typeface is set again after every input-type change
        // because the password type can swap the font.
        showPwdCheckBox.setChecked(false);
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pwdEdit.setTypeface(Typeface.SANS_SERIF);
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only taps change the input type, so the state is driven by the user and not by
                // programmatic setChecked calls.
                if (buttonView.isPressed()) { // 如果是手动点击触发
                    if (isChecked) {
                        StatisticsAgent.getInstance().onEvent("01000054");
                        // Shown state uses the visible-password variation, so the characters
                        // appear while input still behaves as a password field.
                        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    pwdEdit.setTypeface(Typeface.SANS_SERIF);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
            }
        });

        // A saved number is restored and focus goes straight to the password field.
        if (!TextUtils.isEmpty(loginInfo.mobile)) {
            userNameEdit.setText(loginInfo.mobile);
            pwdEdit.requestFocus();
        }

        // Country is resolved in this order: saved zone and region, then the SIM line number, then
        // the repository default; a Country found here overrides the fields read from loginInfo.
        Country defaultCountry = null;
        countryCode = loginInfo.countryCode;
        countryRegion = loginInfo.countryRegion;
        CountryRepository repository = ImCoreProvider.getInstance().getCountryRepository();
        // Both parts are needed for the lookup; the zone is passed with a "+", e.g. "+49" with its
        // region.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryRegion)) {
            defaultCountry = repository.findByZoneAndRegion("+" + countryCode, countryRegion);

        } else {
            //如果上次没登录过，需要自动填写国家、区号、手机号
            if (!autoFillPhoneNumber()) {
                defaultCountry = repository.getDefaultCountry();
            }
        }

        // With no Country found, the values held so far are shown as they are; a null or empty
        // countryName leaves the country view empty, and isInputValid then keeps login disabled.
        if (defaultCountry != null) {
            countryName = defaultCountry.mName;
            countryCode = defaultCountry.zoneCode;
            countryRegion = defaultCountry.mRegion;
        }
        countryNameView.setText(countryName);
        countryCodeView.setText("+" + countryCode);
        // Picks the avatar stored for the prefilled account, or the default image.
        updateAvatar("+" + countryCode + loginInfo.mobile);
        // Initial button state is computed before the watchers are attached; from then on they
        // keep it current.
        loginButton.setEnabled(isInputValid());

        userNameEdit.addTextChangedListener(userNameWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);

        // Subscribes to login and connection results; the same call runs again after a KICK_OUT
        // event.
        registerListeners();
        setSwipeBackEnabled(false);
        // Registration is paired with the unregister in onDestroy so events stop after the
        // activity is gone.
        EventBus.getDefault().register(this);
    }
    
    /**
     * Returns true only when the SIM line number maps to a Country; any exception while reading it
     * is swallowed, leaving the fields unchanged and returning false.
     */
    private boolean autoFillPhoneNumber() {
        boolean found = false;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String phoneNumber = tm.getLine1Number();
            String number = "";
            if (!TextUtils.isEmpty(phoneNumber)) {
                //优先使用系统返回的实际区号和手机号。当前服务商区号
                Country country = ImCoreProvider.getInstance().getCountryRepository().findByZoneCode(phoneNumber);
                if (country != null) {
                    countryCode = country.zoneCode;
                    countryName = country.mName;
                    countryRegion = country.mRegion;
                    found = true;
                }

                // Checks countryCode rather than found, so a code already held from saved info
                // still lets the number be split and shown.
                if (!TextUtils.isEmpty(countryCode)) {
                    //手机号
                    number = phoneNumber.replace("+" + countryCode, "");
                    countryNameView.setText(countryName);
                    //手机号区号
                    countryCodeView.setText("+" + countryCode);
                    if (!TextUtils.isEmpty(number)) {
                        userNameEdit.setText(number);
                        pwdEdit.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
        }
        return found;
    }
    
	/**
	 * Called by EventBus on the main thread; on KICK_OUT the module listeners are registered
	 * again, and other events are ignored.
	 */
	public void onEventMainThread(LoginEvent loginEvent) {
		switch (loginEvent) {
		case KICK_OUT:
			registerListeners();
			break;
		default:
			break;
		}
	}   

    private void registerListeners() {
        // login() results arrive in loginListener and connectServer() results in connectListener.
        registerModuleListener(ImCoreProvider.getInstance().getAccountLoginModule(), loginListener);
        registerModuleListener(ImCoreProvider.getInstance().getSocketConnectModule(), connectListener);
    }

    /**
     * 获取用户头像
     *
     * @param account
     */
    private void updateAvatar(String account) {
        // Falls back to the default drawable when the map is null or empty, has no entry for the
        // key, the entry's small head URL is empty, or loading throws; the small URL decides,
        // while the big URL is the one loaded.
        AccountInfo info = null;
        if (accountInfoMap == null || accountInfoMap.isEmpty()
                || accountInfoMap.get(account) == null) {
            avatarView.setImageResource(R.drawable.ic_login_hear_img);
        } else {
            info = accountInfoMap.get(account);
            try {
                if (TextUtils.isEmpty(info.getPcSmallHeadImgUrl())) {
                    avatarView.setImageResource(R.drawable.ic_login_hear_img);
                } else {
                    avatarView.loadAvatar(info.getUserName(), 2,info.getPcBigHeadImgUrl());
                }
            } catch (Exception e) {
                avatarView.setImageResource(R.drawable.ic_login_hear_img);
            }
        }

    }

    /**
     * Login is allowed only with a shown country name, a non-empty number and a password of 6 to
     * 20 characters, e.g. "abc12" (5) fails and "abc123" (6) passes.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(countryNameView.getText().toString())
                || TextUtils.isEmpty(userNameEdit.getText().toString())) {
            return false;
        }
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6
                || pwd.length() > 20) {
            return false;
        }
        return true;
    }

    private void doLogin() {
        // Disabled to block repeat taps; the connect and login listeners enable it again.
        loginButton.setEnabled(false);
        // An account that is already logged in skips the request and opens the main screen
        // directly.
        if (accountManager.isLogined()) {
            MainActivity.startFromLogin(LoginActivity.this);
            ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
            finish();
        } else {
            String userName = userNameEdit.getText().toString();
            String password = pwdEdit.getText().toString();
            // Reached both from a click and from connectListener after code 101; the listener
            // clears loginRequested only after this returns, so the flag is still true here.
            if (!"".equals(userName) && !"".equals(password) && loginRequested) {
                BaseRequestHelper.applyBaseRequest(LoginActivity.this, 0, null, false);
                loginInfo.countryCode = countryCode;
                loginInfo.countryName = countryName;
                loginInfo.countryRegion = countryRegion;
                loginInfo.mobile = userNameEdit.getText().toString();
                password = pwdEdit.getText().toString();
                // Two separate MD5 helpers are used; the value from HashUtils is stored in
                // loginInfo, and both are passed to login.
                String enPassword = Md5Utils.md5(password);
                loginInfo.pwdMd5 = HashUtils.md5LowerString(password);
                showLoginProgress();
                // Saved before the request, so the entered number and country stay stored whether
                // or not login succeeds.
                accountManager.saveLoginInfo();
                accountManager.login("+" + loginInfo.countryCode + loginInfo.mobile, loginInfo.pwdMd5, enPassword);
            }
        }
    }

    /**
     * 显示登录等待对话框
     */
    private void showLoginProgress() {
    	// The key listener returns true for every key, so Back cannot dismiss the dialog; the
    	// listeners close it with showWaitDialog("", false).
    	showBlockingWaitDialog(
				getString(R.string.msg_login_waiting), true,
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        return true;
                    }
                });
    }

    /**
     * Socket连接监听事件
     */
    ChatFileListener connectListener = new ChatFileAdapter() {

        @Override
        public void onConnectResult(final int iErrCode, final String pErrMsg) {
            // Every connection result enables the button, but only one following a click acts:
            // code 101 continues into doLogin with the wait dialog still up, while the other
            // listed codes close it and show a message; code 102 also sends a statistics event
            // carrying the typed number.
            super.onConnectResult(iErrCode, pErrMsg);
            loginButton.setEnabled(true);
            if (loginRequested) {
                if (iErrCode == 101) {
                    doLogin();
                } else if (iErrCode == -65535) {
                    showWaitDialog("", false);
                    ToastUtil.showToastRes(R.string.nearby_travel_error_network);       
                } else if (iErrCode== -1) {
                    showWaitDialog("", false);
                    ToastUtil.showToastRes(R.string.err_txt_sys);
                } else if (iErrCode== -65534) {
                    showWaitDialog("", false);
                    ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
                } else if (iErrCode == 102) {
                    showWaitDialog("", false);
                    ToastUtil.showNetworkErrorToast();
                    ClientErrorFileEvent event = new ClientErrorFileEvent();
                    event.location = "login";
                    event.errorType = "common";
                    event.code = iErrCode;
                    event.info = "disconnect";
                    if (userNameEdit != null) {
                        event.stackTrace = userNameEdit.getText().toString();
                    }
                    StatisticsAgent.getInstance().onEvent(event);
                }
            }
            // Cleared after the branch, so a later connection result will not start a login
            // without a new click.
            loginRequested = false;
        };
    };

    private ChatFileListener loginListener = new ChatFileAdapter(){
        @Override
        public void onLoginResult(final int iErrCode) {
        	// Runs for every result code: closes the wait dialog, enables the button and ends the
        	// current request.
        	showWaitDialog("", false);
            loginButton.setEnabled(true);
            loginRequested = false;
            if (0 == iErrCode){
                try {
                    // A failure to start MsgService is ignored so the move to the main screen
                    // still happens.
                    MsgService.start(LoginActivity.this);
                } catch (Exception e) {
                }

                // Per-user setting, key "distance_unit_config" plus the user name; 0 means not set
                // yet, and only then is it chosen from the shown country name.
                int unitConfig = ConfigManager.getInstance().getInt("distance_unit_config" + ImCoreProvider.getInstance().getCurrentUser().getUserName(), 0);
                if (unitConfig == 0) {

                    String tempCountryName = countryNameView.getText().toString();
                    String unitStates = getResources().getString(R.string.common_unitedstates);
                    String liberia = getResources().getString(R.string.common_liberia);
                    // A country name equal to either resource string stores 2, any other stores 1.
                    if (tempCountryName.equals(unitStates) || tempCountryName.equals(liberia)) {
                        ConfigManager.getInstance().putInt2("distance_unit_config" + ImCoreProvider.getInstance().getCurrentUser().getUserName(), 2);
                    } else {
                        ConfigManager.getInstance().putInt2("distance_unit_config" + ImCoreProvider.getInstance().getCurrentUser().getUserName(), 1);
                    }
                    // Persists the value written by putInt2.
                    ConfigManager.getInstance().commitEdits();
                }

                // PreLoginActivity is closed as well, so both login screens are gone once the main
                // screen opens.
                ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                MainActivity.startFromLogin(LoginActivity.this);
                finish();
            } else if (-51 == iErrCode){
                // 显示帐户锁定对话框
                // 帐户锁定提示
                Dialog dlg = DialogUtils.showTitledSingleButtonDialog(context, getString(R.string.login_msg_account_locked_warn, "+" + countryCode + userNameEdit.getText().toString()),
                        getString(R.string.dlg_title_notice), R.string.login_txt_account_locked_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dlg.show();
            }  else if (-65535 == iErrCode) {  //登陆时网络缺失错误判断
                ToastUtil.showToastRes(R.string.nearby_travel_error_network);
                // Each failure branch sends a ClientErrorFileEvent with location "login", the
                // code, a short info tag, and the typed number in stackTrace.
                ClientErrorFileEvent event = new ClientErrorFileEvent();
                event.location = "login";
                event.errorType = "common";
                event.code = iErrCode;
                event.info = "timeout";
                if (userNameEdit != null) {
                    event.stackTrace = userNameEdit.getText().toString();
                }
                StatisticsAgent.getInstance().onEvent(event);
            }else if(-1 == iErrCode){
                ToastUtil.showToastRes(R.string.err_txt_sys);
                ClientErrorFileEvent event = new ClientErrorFileEvent();
                event.location = "login";
                event.errorType = "common";
                event.code = iErrCode;
                event.info = "disconnect";
                if (userNameEdit != null) {
                    event.stackTrace = userNameEdit.getText().toString();
                }
                StatisticsAgent.getInstance().onEvent(event);
            }else if(-65534 == iErrCode){
                ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
                ClientErrorFileEvent event = new ClientErrorFileEvent();
                event.location = "login";
                event.errorType = "common";
                event.code = iErrCode;
                event.info = "disconnect";
                if (userNameEdit != null) {
                    event.stackTrace = userNameEdit.getText().toString();
                }
                StatisticsAgent.getInstance().onEvent(event);
            }else{
                // Any code not handled above goes to ErrorToast and is reported with the info tag
                // "authFail".
                ErrorToast.toastIfError(iErrCode);
                ClientErrorFileEvent event = new ClientErrorFileEvent();
                event.location = "login";
                event.errorType = "common";
                event.code = iErrCode;
                event.info = "authFail";
                if (userNameEdit != null) {
                    event.stackTrace = userNameEdit.getText().toString();
                }
                StatisticsAgent.getInstance().onEvent(event);
            }
        }
    };

	private TextWatcher userNameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit re-checks the inputs and refreshes the avatar for the new "+" +
			// countryCode + text key.
			loginButton.setEnabled(isInputValid());
			updateAvatar( "+" + countryCode + s.toString());
		}
	};

    private TextWatcher pwdWatcher = new TextWatcher() {

        private String previousText = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Text before the change, compared afterwards so that an edit leaving the password
            // unchanged does not re-run the check.
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(previousText)) {
                loginButton.setEnabled(isInputValid());
            }
        }
    };
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
                ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                PreLoginActivity.startPreLogin(this);
                finish();
                break;
            case R.id.btn_ok:
                // Login click: hide the keyboard, mark a request, then either check the network or
                // go on.
                AppLogger.logDebug(TAG, "============================ login--Click");
                InputMethodUtil.hideSoftInput(pwdEdit);

                // Set before connecting so connectListener knows the next result belongs to this
                // click.
                loginRequested = true;
                SocketConnectModule socketConnectModule = ImCoreProvider.getInstance().getSocketConnectModule();
                 if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastRes(R.string.announcement_network_txt);
                } else {
                    // A live connection logs in at once; otherwise connectServer is started and
                    // connectListener calls doLogin when the result arrives.
                    if (socketConnectModule.isConnected()) {
                        doLogin();
                    } else {
                        socketConnectModule.connectServer();
                        showLoginProgress();
                    }
                }
                break;
            case R.id.load_country:
                // Request code 100 is the case onActivityResult reads the chosen country from.
                CountrySelectActivity.start(this, 100);
                break;
            case R.id.btn_sign_up:
                // Sign-up and forgot-password each close PreLoginActivity and this screen before
                // the next screen takes over.
                ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                RegistActivity.launch(this, "action_type_regist");
                finish();
                break;
            case R.id.btn_reg_forget:
                ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
                ForgetPwdActivity.startWithAction(this, "action_captcha");
                finish();
                break;
            case R.id.tv_liveSupport:
                // Opens a feedback email with an empty second argument.
                IntentHelper.sendFeedbackEmail(this, "");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware Back does the same as the title-bar back: return to a new PreLoginActivity and
        // consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
            PreLoginActivity.startPreLogin(this);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 100 is used; the chosen name, code and region replace
        // the fields, the views and loginInfo, and are persisted by the next doLogin.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    countryName = data.getStringExtra(CountrySelectActivity.countryNameEnKey);
                    countryCode = data.getStringExtra(CountrySelectActivity.countryCodeKey);
                    countryRegion = data.getStringExtra(CountrySelectActivity.countryRegionKey);
                    countryNameView.setText(countryName);
                    countryCodeView.setText("+" + countryCode);
                    loginInfo.countryCode = countryCode;
                    loginInfo.countryName = countryName;
                    loginInfo.countryRegion = countryRegion;
                    break;
                default:
                    break;
            }
        }
    }

	@Override
	public final void onResize(int w, int h, int oldw, int oldh) {

		// maxHeight only grows, so any height below it counts as the layout having shrunk.
		if( maxHeight<h)
			maxHeight = h;
		try {
			buttonLocation = new int[2];
			// Both branches scroll so the login button sits at the bottom edge of the scroll view:
			// offset = button y minus the view height, floored at 0; e.g. y 1400 and height 900
			// give 500. Heights of 800 or less scroll 50 pixels less.
			if (h > 800) {
				loginButton.getLocationOnScreen(buttonLocation);
				if (maxHeight - h > 0) {
					// Scrolling is done in the posted task's onResult instead of straight away in
					// this callback.
					ThreadManager.getInstance().addAsyncTask(
							new DefaultAsyncResultThread<String, String>() {
								@Override
								public void onResult(String result) {
									super.onResult(result);
									if (scrollTargetY == 0) {
										scrollTargetY = buttonLocation[1];
									}
									int offset = scrollTargetY
											- scrollView.getMeasuredHeight();
									if (offset < 0) {
										offset = 0;
									}
									scrollView.smoothScrollTo(0, offset);
								}
							});
				}
			} else {
				loginButton.getLocationOnScreen(buttonLocation);
				if (maxHeight - h > 0) {
					ThreadManager.getInstance().addAsyncTask(
							new DefaultAsyncResultThread<String, String>() {
								@Override
								public void onResult(String result) {
									super.onResult(result);
									if (scrollTargetY == 0) {
										scrollTargetY = buttonLocation[1];
									}
									int offset = scrollTargetY
											- scrollView.getMeasuredHeight();
									if (offset < 0) {
										offset = 0;
									}
									// Same target as the branch above, minus 50, e.g. 500 becomes
									// 450.
									scrollView.smoothScrollTo(0, offset - 50);
								}
							});
				}
			}
		} catch (Exception e) {
		}

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
