/*
 * Collects a country and phone number and asks the core register module to send a verification
 * code for that number, then opens VerificationAndLoginActivity with action "action_captcha". The
 * country defaults to the country module's default and can be replaced through
 * CountrySelectActivity (request code 100). Pressing Next validates the number and either checks
 * it against the account's bound mobile or asks for confirmation in a dialog, then calls
 * requestVerification. That call sends mobileWork(2, ...) directly when the socket is connected;
 * otherwise it connects first and sends the request from the connect callback. The mobile callback
 * reacts to request code 2 by hiding progress and launching verification.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.util.NetworkUtils;
import com.syvitia.util.PhoneUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.callback.register.MobileCallback;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.model.Country;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ForgetPwdActivity.class.getSimpleName();

	private View accountLayout;
	private LinearLayout loadCountryLayout;
	EditText numberEdit;
	private TextView countryNameView;
	private TextView countryCodeView;
	Button nextButton;

	/**
	 * Seeded from the default country and replaced by the CountrySelectActivity result.
	 * phoneNumber is set on Next and read later by the socket and mobile callbacks.
	 */
	String countryName;
	String countryCode, countryRegion;
	String phoneNumber;

	/**
	 * The launching intent's action picks the flow: "action_login_forget_pwd" checks the bound
	 * mobile and simply finishes on back, while "action_captcha" goes back to LoginActivity.
	 */
	private String action;

	public static void startWithAction(Activity activity, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setClass(activity, ForgetPwdActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		final Intent intent = getIntent();
		action = intent.getAction();
		accountLayout        = findViewById(R.id.account_layout);
		loadCountryLayout    = (LinearLayout) findViewById(R.id.load_country);
		numberEdit           = (EditText) findViewById(R.id.regist_number_edit);
		nextButton           = (Button) findViewById(R.id.regist_bt_next);
		countryNameView      = (TextView) findViewById(R.id.regist_phone_country_name);
		countryCodeView      = (TextView) findViewById(R.id.regist_phone_country);
		// When there is no default country, the country fields stay null, and the number watcher
		// leaves Next untouched until a country is chosen.
		Country defaultLocalCountry = ImCoreProvider.getInstance().getCountryModule().getDefaultCountry();
		if (defaultLocalCountry != null) {
			countryName = defaultLocalCountry.mName;
			countryCode = defaultLocalCountry.zoneCode;
			countryRegion = defaultLocalCountry.mRegion;
		}
		countryNameView.setText(countryName);
		countryCodeView.setText("+"+countryCode);
		final String title = getText(R.string.regist_txt_title_captcha).toString();
		setTitle(title);
		// The input hint appears only in the "action_login_forget_pwd" flow.
		if(action.equals("action_login_forget_pwd"))
			findViewById(R.id.tv_inputhint).setVisibility(View.VISIBLE);

		initTitleBar(this);
		loadCountryLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while the number is non-empty and PhoneUtils accepts it
				// with the code prefixed by "+". Nothing changes while no country code is set.
				if (!TextUtils.isEmpty(countryCode)) {
					String number = numberEdit.getText().toString();
					if (TextUtils.isEmpty(number) || !PhoneUtils.isValidPhoneNumber("+" + countryCode, number)) {
						nextButton.setEnabled(false);
					} else {
						nextButton.setEnabled(true);
					}
				}
			}
		});
		numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				accountLayout.setSelected(hasFocus);
			}
		});
		// Handles the connect that requestVerification starts when the socket is down. Result 101
		// sends the request with type 2 and the stored phoneNumber and countryCode, while 102
		// shows the error and hides progress. It reacts to any connect result reported while it is
		// registered.
		registerCallback(ImCoreProvider.getInstance().getSocketConnectModule(), new ChatFileAdapter() {
			@Override
			public void onConnectResult(int exChange, String cur) {
				super.onConnectResult(exChange, cur);
				if (exChange == 101) {
					ImCoreProvider.getInstance().getAccountModule();
					RegisterModule.mobileWork(2, phoneNumber, countryCode, "");
					ForgetPwdActivity.this.showProgressDialog(getString(R.string.regist_txt_progress_modify),
							true, true);
				} else if (exChange == 102) {
					ErrorHandler.showError(exChange);
					ForgetPwdActivity.this.toggleProgressDialog("", false);
				}
			}
		});
		// Only request code 2, the type sent by mobileWork, leads on to verification. It passes
		// request code 101 and the current country fields. Any error hides progress and shows the
		// mapped message in an OK dialog.
		registerCallback(ImCoreProvider.getInstance().getMobileModule(), new MobileCallback() {
			@Override
			public void onMobileSuccess(int requestCode, String message) {

				if (requestCode == 2) {
					ForgetPwdActivity.this.toggleProgressDialog("", false);
					VerificationAndLoginActivity.launch(ForgetPwdActivity.this, 101,
							countryCode, phoneNumber, "", "", "action_captcha", countryName, countryRegion);
				}
			}

			@Override
			public void onMobileError(int requestCode, int errorCode, String errmsg) {
				ForgetPwdActivity.this.toggleProgressDialog("", false);
				DialogUtils.showOkDialog(ForgetPwdActivity.this, ErrorHandler.getErrorMessage(errorCode), null).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 matches CountrySelectActivity.start(this, 100). Next is re-checked because the new
		// code changes whether the entered number is valid.
		if (resultCode == RESULT_OK && requestCode == 100) {
			countryName = data.getStringExtra(CountrySelectActivity.countryNameEnKey);
			countryCode = data.getStringExtra(CountrySelectActivity.countryCodeKey);
			countryRegion = data.getStringExtra(CountrySelectActivity.countryRegionKey);

			countryNameView.setText(countryName);
			countryCodeView.setText("+" + countryCode);
			String number = numberEdit.getText().toString();
			if (TextUtils.isEmpty(number) || !PhoneUtils.isValidPhoneNumber(countryCode, number)) {
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(true);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_back:
				// Except in the forget-password-from-login flow, the title-bar back reopens
				// LoginActivity before finishing.
				if(!action.equals("action_login_forget_pwd"))
					LoginActivity.start(ForgetPwdActivity.this);
				finish();
				break;
			case R.id.load_country:
				CountrySelectActivity.start(this, 100);
				break;
			// Next is allowed only with a country code and a number that PhoneUtils accepts.
			// Otherwise a toast or a field error is shown and nothing is sent.
			case R.id.regist_bt_next: {
				boolean canNext = false;
				if (TextUtils.isEmpty(countryCode)) {
					Toast.makeText(this.getApplicationContext(), R.string.regist_msg_chose_country, Toast.LENGTH_SHORT).show();
				} else {
					String number = numberEdit.getText().toString();
					if (TextUtils.isEmpty(number) || !PhoneUtils.isValidPhoneNumber(countryCode, number)) {
						numberEdit.setError(getString(R.string.regist_txt_error_number));
					} else {
						nextButton.setEnabled(true);
						canNext = true;
					}
				}
				if (canNext) {
					phoneNumber = numberEdit.getText().toString().trim();

					// The trimmed number must equal the bound mobile without separators; for
					// example, code "44" and number "7700" must match "+447700". On a mismatch,
					// break leaves the switch without requesting a code.
					if(action.equals("action_login_forget_pwd")){
						final String bindPhone = ImCoreProvider.getInstance().getUserModule().getAccountInfo().getBindMobile();
						if(!bindPhone.equals("+"+countryCode+phoneNumber)){
							ToastUtils.show(R.string.me_account_psword_txt_phonewrongtips);
							break;
						}
						// The number is re-read untrimmed for the request.
						phoneNumber = numberEdit.getText().toString();
						requestVerification();	
					}else {
						// The confirm dialog shows the code in a coloured HTML span before the
						// number. Confirming requests the code, and the second button only
						// dismisses.
						String countySign = "<font color='#7b4300'>+" + countryCode + "</font> ";
						String message = countySign + phoneNumber;
						DialogUtils.showVerifyDialog(this, R.string.regist_txt_dialog_title, R.string.regist_btn_next_verify, message, R.string.btn_ok, R.string.regist_btn_dialog_change, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								phoneNumber = numberEdit.getText().toString();
								requestVerification();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes in the forget-password flow; in the captcha flow it also closes
		// PreLoginActivity and opens LoginActivity. Either way the key still goes to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && action.equals("action_login_forget_pwd")){
				finish();
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && action.equals("action_captcha")){
				ActivityStack.getInstance();
				ActivityStack.finishActivity(PreLoginActivity.class);
				LoginActivity.start(ForgetPwdActivity.this);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With network type 0 it only toasts. When the socket is down it connects and leaves the send
	 * to onConnectResult. The progress dialog is shown in every case, including the no-network
	 * case.
	 */
	private void requestVerification() {
		if (NetworkUtils.getNetworkType(this) == 0) {
			Toast.makeText(this, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
		} else {
			SocketConnectModule msgSystem = ImCoreProvider.getInstance().getSocketConnectModule();
			if (!msgSystem.isConnected()) {
				msgSystem.connectServer();
			} else {
				ImCoreProvider.getInstance().getAccountModule();
				RegisterModule.mobileWork(2, phoneNumber, countryCode, "");
			}
		}
		showProgressDialog(getString(R.string.regist_txt_progress_modify), true, true);
	}

}
