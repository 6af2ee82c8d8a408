/*
 * Collects a new account password in one of two modes chosen by the intent action. In
 * "action_captcha" mode it sets the password for a phone number, using the number, country and
 * pcTicket extras; in "action_modify" mode it changes the logged-in account's password through
 * old, new and confirm fields. onCreate reads its inputs from the intent, or from the state saved
 * by onSaveInstanceState, and registers one listener for the password-change result and one for
 * the login result. onClick validates the fields, keeps the chosen password in a field and sends
 * the request; the result listener then logs in, opens a login confirmation screen, or updates the
 * locally stored hash. Back from the title bar and the Back key end the screen the same way.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.AccountSettingBase;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.callback.register.RegisterListener;
import com.syvitia.im.core.dao.AccountHelpInfoDao;
import com.syvitia.im.core.dao.AccountInfoDao;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AccountManager;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.util.Md5Utils;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * Acts as its own click listener for both the next button and the title-bar back button, since
 * onCreate passes this to setTitleBarBackListener.
 */
public class SetPasswordActivity extends BaseActivity<AccountSettingBase> implements View.OnClickListener {

	private final String TAG = SetPasswordActivity.class.getSimpleName();

	/**
	 * onCreate sets the hints per mode: in captcha mode the first two fields hold the password and
	 * its confirmation; in modify mode they hold old, new and confirm. The third field and its
	 * divider are made visible only in modify mode.
	 */
	private EditText firstPasswordEdit, secondPasswordEdit, thirdPasswordEdit;
	private Button nextButton;

	/**
	 * password is set in onClick just before the request is sent and read later by the result
	 * listener, so it always holds the password the server was asked to accept.
	 */
	String phoneNumber, password, countryCode;
	private String pcTicket;
	/**
	 * Compared only against "action_captcha" and "action_modify"; any other value keeps the
	 * default layout, and the Back key then falls through to the superclass.
	 */
	String action;
	private boolean submitting = false;
	String countryName;
	String countryRegion;

	/**
	 * The extra keys must match those read in onCreate; the action travels as the intent action,
	 * not as an extra.
	 */
	public static void startForResult(Activity activity, int requestCode, String number, String countryCode, String pcTicket, String action, String countryName, String countryRegion) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setClass(activity, SetPasswordActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("pcticket", pcTicket);
		intent.putExtra("countrycode", countryCode);
		intent.putExtra("countryname", countryName);
		intent.putExtra("countryregion", countryRegion);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts without extras, so phoneNumber, countryCode and pcTicket stay null; the modify path
	 * never reads them.
	 */
	public static void startWithAction(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setClass(context, SetPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		// On recreation the values come from the bundle written by onSaveInstanceState, which uses
		// the same keys plus "action".
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			action = intent.getAction();
			phoneNumber = intent.getStringExtra("number");
			countryCode = intent.getStringExtra("countrycode");
			countryName = intent.getStringExtra("countryname");
			countryRegion = intent.getStringExtra("countryregion");
			pcTicket = intent.getStringExtra("pcticket");
		} else {
			phoneNumber = savedInstanceState.getString("number");
			countryCode = savedInstanceState.getString("countrycode");
			pcTicket = savedInstanceState.getString("pcticket");
			countryName = savedInstanceState.getString("countryname");
			countryRegion = savedInstanceState.getString("countryregion");
			action = savedInstanceState.getString("action");
		}

		firstPasswordEdit = (EditText) findViewById(R.id.regist_retpass_edit_first);
		secondPasswordEdit = (EditText) findViewById(R.id.regist_retpass_edit_second);
		thirdPasswordEdit = (EditText) findViewById(R.id.regist_retpass_edit_third);
		nextButton = (Button) findViewById(R.id.regist_retpass_edit_next);
		nextButton.setOnClickListener(this);

		if ("action_captcha".equals(action)) {
			setTitle(getText(R.string.regist_txt_title_captcha).toString());
		} else if ("action_modify".equals(action)) {
			setTitle(R.string.regist_txt_title_modify);
			thirdPasswordEdit.setVisibility(View.VISIBLE);
			findViewById(R.id.view_line_pwd_third).setVisibility(View.VISIBLE);
			firstPasswordEdit.setHint(R.string.setting_edt_midify_pwd_old);
			secondPasswordEdit.setHint(R.string.setting_edt_midify_pwd_new);
			thirdPasswordEdit.setHint(R.string.setting_edt_midify_pwd_confirm);
		}

		// Title-bar back clicks arrive in onClick under rl_title_bar_back.
		setTitleBarBackListener(this);

		registerModule(ImCoreProvider.getInstance().getRegisterModule(), new RegisterListener() {

			@Override
			public void onModPasswordResult(int retCode, String functionType, int reqId) {
				// Success dismisses the wait dialog before branching on the mode.
				if (retCode == 0) {
					toggleWaitDialog("", false);
					if ("action_captcha".equals(action)) {
						AccountLoginModule loginModule = ImCoreProvider.getInstance().getAccountLoginModule();
						// With a live session the new password is not used to log in; the session
						// is ended through both loginModule.logout and MyApplication.logout.
						if (loginModule.isLogined()) {
							loginModule.logout();
							MyApplication.logout(SetPasswordActivity.this);
						} else {
							LoginInfo info = loginModule.getLoginInfo();  // 取上次登录
							// The account is built as "+" + countryCode + phoneNumber; for
							// example, code "1" and number "5550100" give "+15550100", which must
							// match the stored account exactly.
							if (info.account == null || !(info.account.equals("+" + countryCode + phoneNumber))) {
								// 账号与上次登录不同，显示登录确认页面
								LoginSureActivity.startLoginSure(SetPasswordActivity.this, countryCode, phoneNumber, password, countryName, countryRegion);
								finish();
							} else {
								// Reuses the last LoginInfo, overwrites its country and mobile
								// fields, and derives two hashes: pwdMd5 from HashUtils is the
								// login password, and pwdLocal from Md5Utils is passed as the
								// third login argument.
								info.countryCode = countryCode;
								info.countryName = countryName;
								info.countryRegion = countryRegion;
								info.mobile = phoneNumber;
								String pwdLocal = Md5Utils.md5(password);
								String pwdMd5 = HashUtils.md5LowerString(password);
								info.pwdMd5 = pwdMd5;
								// The key listener consumes every key, so Back cannot dismiss the
								// waiting dialog; onLoginResult closes it.
								showWaitDialogWithKeyListener(getString(R.string.msg_login_waiting), true,
										new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												return true;
											}
										});
								com.syvitia.im.core.api.BaseRequestHelper.applyBaseRequest(SetPasswordActivity.this, 0, null, false);
								loginModule.login("+" + info.countryCode + info.mobile, info.pwdMd5, pwdLocal);
							}
						}
					} else if ("action_modify".equals(action)) {
						// 修改本地密码
						RegisterModule registerModule = ImCoreProvider.getInstance().getRegisterModule();
						// Finds the AccountHelpInfo row for the user stored under "logined_user",
						// reloads accountInfo for that user, writes the new hash and sets
						// accountChanged. If no row matches, nothing changes locally but the
						// screen still returns RESULT_OK.
						String pwdMd5 = HashUtils.md5LowerString(password);
						String loginedUser = ConfigManager.getInstance().getString("logined_user", "");
						AccountManager accountManager = registerModule.core.getAccountManager();
						AccountHelpInfoDao accountHelpInfoDao = accountManager.core.getDbManager().sysDaoSession.accountHelpInfoDao;
						WhereCondition helpInfoCondition = AccountHelpInfoDao.Properties.UserName.eq(loginedUser);
						AccountHelpInfo helpInfo = (AccountHelpInfo) QueryBuilder.internalCreate(accountHelpInfoDao).where(helpInfoCondition).build().unique();
						if (helpInfo != null) {
							AccountInfoDao accountInfoDao = accountManager.core.getDbManager().sysDaoSession.accountInfoDao;
							WhereCondition accountCondition = AccountInfoDao.Properties.UserName.eq(helpInfo.getUserName());
							accountManager.accountInfo = QueryBuilder.internalCreate(accountInfoDao).where(accountCondition).build().unique();
							helpInfo.setUserPwd(pwdMd5);
							registerModule.core.getDbManager().sysDaoSession.accountHelpInfoDao.update(helpInfo);
							registerModule.core.getAccountManager().accountChanged = true;
						}
						setResult(RESULT_OK);
						finish();
					}
				} else {
					// On failure the screen stays open with its fields intact, so the user can
					// submit again.
					toggleWaitDialog("", false);
					ErrorToast.toastIfError(retCode);
				}
			}
		});

		// Only onLoginResult is overridden; it answers the login started in the captcha branch
		// above.
		registerModule(ImCoreProvider.getInstance().getAccountLoginModule(), new ChatFileAdapter() {
			@Override
			public void onLoginResult(int retCode) {
				// The dialog is dismissed for every result code, including errors.
				toggleWaitDialog("", false);
				if (retCode == 0) {
					Context context = AppUtils.getAppContext(SetPasswordActivity.this);
					try {
						MsgService.start(context);
					} catch (Exception e) {
					}
					// On success PreLoginActivity is removed from the stack before MainActivity
					// opens, and then this screen finishes.
					ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
					MainActivity.startFromLogin(SetPasswordActivity.this);
					MsgService.start(context);
					finish();
				} else if (retCode == -65535) {  // 网络断开
					ToastUtil.showToastRes(R.string.nearby_travel_error_network);
				} else if (retCode == -1) {   // 系统错误
					ToastUtil.showToastRes(R.string.err_txt_sys);
				} else if (retCode == -65534) {   //  连接服务器失败
					ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
				} else {
					ErrorToast.toastIfError(retCode);
				}
			}
		});
	}

	/**
	 * Saves exactly the keys that onCreate's restore branch reads; the typed passwords and the
	 * password field are not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("number", phoneNumber);
		outState.putString("countrycode", countryCode);
		outState.putString("pcticket", pcTicket);
		outState.putString("countryname", countryName);
		outState.putString("countryregion", countryRegion);
		outState.putString("action", action);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.rl_title_bar_back:
				// In captcha mode, when checkLoggedIn(false) returns false, any existing
				// PreLoginActivity is finished before a new one starts, so only one instance
				// remains; this screen finishes either way.
				if ("action_captcha".equals(action)) {
					if (!checkLoggedIn(false)) {
						ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
						PreLoginActivity.startPreLogin(SetPasswordActivity.this);
					}
					finish();
				} else if ("action_modify".equals(action)) {
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			case R.id.regist_retpass_edit_next: {
				// Checks run in order and stop at the first failure, which sets an error on the
				// field or shows a toast. The first field must be non-empty, contain no spaces and
				// be 6 to 20 characters after trimming: "abc12" (5) is rejected, "abcdef" (6)
				// passes.
				String firstpass = firstPasswordEdit.getText().toString();
				String secondpass = secondPasswordEdit.getText().toString();
				String thridpass = thirdPasswordEdit.getText().toString();
				if (TextUtils.isEmpty(firstpass)) {
					firstPasswordEdit.setError(getString(R.string.registsetpass_txt_first));
					return;
				}
				if (firstpass.contains(" ")) {
					firstPasswordEdit.setError(getString(R.string.registsetpass_txt_first_error));
					return;
				}
				if (firstpass.trim().length() < 6) {
					firstPasswordEdit.setError(getString(R.string.registsetpass_txt_short));
					return;
				}
				if (firstpass.trim().length() > 20) {
					firstPasswordEdit.setError(getString(R.string.registsetpass_txt_long));
					return;
				}
				if (TextUtils.isEmpty(secondpass)) {
					secondPasswordEdit.setError(getString(R.string.registsetpass_txt_second));
					return;
				}
				// In captcha mode the second field must equal the first. In modify mode the first
				// field is the old password and is never compared with the new one; instead the
				// second field gets the same space and length rules and must equal the third.
				if (!"action_modify".equals(action) && !firstpass.equals(secondpass)) {
					Toast.makeText(this, R.string.registsetpass_txt_error, Toast.LENGTH_LONG).show();
					return;
				}
				if ("action_modify".equals(action) && secondpass.contains(" ")) {
					secondPasswordEdit.setError(getString(R.string.registsetpass_txt_first_error));
					return;
				}
				if ("action_modify".equals(action) && secondpass.trim().length() < 6) {
					secondPasswordEdit.setError(getString(R.string.registsetpass_txt_short));
					return;
				}
				if ("action_modify".equals(action) && secondpass.trim().length() > 20) {
					secondPasswordEdit.setError(getString(R.string.registsetpass_txt_long));
					return;
				}
				if ("action_modify".equals(action) && TextUtils.isEmpty(thridpass)) {
					thirdPasswordEdit.setError(getString(R.string.registsetpass_txt_error));
					return;
				}
				if ("action_modify".equals(action) && !secondpass.equals(thridpass)) {
					Toast.makeText(this, R.string.registsetpass_txt_error, Toast.LENGTH_LONG).show();
					return;
				}

				// In captcha mode secondpass equals firstpass; in modify mode it is the new
				// password.
				password = secondpass;
				submitting = true;
				showWaitDialog(getString(R.string.registsetpass_txt_progress), true, true);

				// When getNetworkType returns 0, only a toast is shown and no request is sent.
				if (NetworkUtils.getNetworkType(this) == 0) {
					Toast.makeText(this, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
				} else if ("action_captcha".equals(action)) {
					InputMethodUtil.hideSoftInput(secondPasswordEdit);
					RegisterModule registerModule = ImCoreProvider.getInstance().getRegisterModule();
					// The number is sent in the same "+" + countryCode + phoneNumber form that the
					// result listener later compares against the last login account.
					registerModule.modPasswordMobile(pcTicket, "+" + countryCode + phoneNumber, HashUtils.md5LowerString(password));
				} else if ("action_modify".equals(action)) {
					InputMethodUtil.hideSoftInput(secondPasswordEdit);
					// Old and new passwords are both hashed with HashUtils.md5LowerString; the old
					// one is also hashed with Md5Utils.md5 and sent as the third argument.
					String pwdold = HashUtils.md5LowerString(firstpass);
					String pwdnew = HashUtils.md5LowerString(secondpass);
					String pwdLocal = Md5Utils.md5(firstpass);
					RegisterModule registerModule = ImCoreProvider.getInstance().getRegisterModule();
					registerModule.modPasswordLocal(pwdold, pwdnew, pwdLocal);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title-bar back handling in onClick and returns true for both modes, so the
		// superclass does not also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ("action_captcha".equals(action)) {
				if (!checkLoggedIn(false)) {
					ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
					PreLoginActivity.startPreLogin(SetPasswordActivity.this);
				}
				finish();
				return true;
			} else if ("action_modify".equals(action)) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
