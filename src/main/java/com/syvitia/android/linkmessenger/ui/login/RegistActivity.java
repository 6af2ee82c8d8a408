/*
 * Collects a phone number, nickname, password, country and optional avatar for a new account, then
 * starts phone-number verification. Partial input is written to SystemConfig as the user types, so
 * the fields are restored the next time the screen opens; the password is the exception and is
 * cleared each time. Pressing next runs validateInput, stores a hash of the password and shows a
 * confirm dialog. On confirm, if the socket module is already connected the mobile request is sent
 * at once; otherwise it is sent from the connect callback, with verifyPending and loginAfterRegist
 * deciding whether that callback acts. The avatar goes from the camera, the system picker or the
 * in-app album through a crop step, and every branch writes the result to the path from
 * RegisterModule.getAvatarPath.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.im.core.api.BaseRequestHelper;
import com.syvitia.im.core.callback.register.MobileCallback;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.utils.HashUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.model.Country;
import com.syvitia.im.core.thread.EmptyAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.Logger;
import com.syvitia.logging.StringUtils;
import com.syvitia.widget.ResizeRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class RegistActivity extends BaseActivity implements View.OnClickListener, ResizeRelativeLayout.OnResizeListener {

    private final String TAG = RegistActivity.class.getSimpleName();

    /**
     * 选择国家代码
     */
    private LinearLayout countryLayout;

    /**
     * 使用条款链接
     */
    private TextView termsLink;

    /**
     * 下一步按钮
     */
    Button nextButton;

    /**
     * 手机号码Edittext
     */
    EditText phoneNumberEdit;
    /**
     * 昵称Edittext
     */
    private EditText nameEdit;
    /**
     * 密码Edittext
     */
    EditText passwordEdit;
    /**
     * 密码是否可见的Checkbox
     */
    private CheckBox showPasswordCheck;

    /**
     * 手机号码Label
     */
    View accountLayout;
    /**
     * 昵称Label
     */
    View nameLayout;
    /**
     * 密码Label
     */
    View passwordLayout;

    /**
     * 地区名称
     */
    TextView countryNameView;
    /**
     * 国家区号
     */
    private TextView countryCodeView;
    /**
     * Scrolled to keep the focused field or the next button in view, either by scrollContentTo or
     * from onResize.
     */
    private ScrollView scrollView;
    /**
     * Reports its size changes to onResize, which this activity uses to detect the soft keyboard
     * showing.
     */
    private ResizeRelativeLayout rootLayout;
    /** 头像 */
    private AvatarImageView avatarView;

    /**
     * Country name as returned by the country module or the country picker; it is saved to config
     * and passed on to verification.
     */
    String countryName;
    /**
     * Held without a leading plus: every place that shows it or looks it up prepends "+" itself.
     * updateNextButton and validateInput treat an empty value as no country chosen.
     */
    String countryCode;
    /**
     * Region used with the code in onCreate to find the exact saved country, since a code alone
     * can match more than one region.
     */
    String countryRegion;
    /**
     * Copied from the phone field when next is pressed, and sent in the mobile request and to the
     * verification screen.
     */
    String	phoneNumber;
    /**
     * Trimmed nickname copied when next is pressed and passed to the verification screen.
     */
    String	mName;
    /**
     * Launch extra that decides where handleBack goes; any value other than the two it checks
     * leaves the user on this screen.
     */
    private String actionType;

    /** 拍照 */
    private final int cameraRequestCode = 1;
    /** 相册 */
    private final int albumRequestCode = 2;
    /** 裁剪图片 */
    private final int cropRequestCode = 3;
    /** 系统默认采集 */
    private final int sysAlbumRequestCode = 4;

    /**
     * Pixel bound used for decoding, scaling and cropping avatar images, so no avatar bitmap is
     * handled larger than 800 on either side.
     */
    private final int maxImageSize = 800;
    /**
     * Path of the picture last chosen from the in-app album, also saved to config under the
     * original-icon key.
     */
    private String avatarPath = "";
    /**
     * Bitmap currently shown as the avatar; the crop branch recycles the old one before loading a
     * new one, to free its memory.
     */
    private Bitmap avatarBitmap;
    /**
     * Display height in pixels. The focus listeners auto-scroll only when it is at most 800.
     */
    int screenHeight;
    /**
     * True only when a non-default avatar file is in place; it drives the "noDefault" report on
     * next.
     */
    boolean hasAvatar;
    /**
     * Set when the user confirms the number. The connect callback acts on result 101 only while
     * this is set, and result 102 clears it.
     */
    boolean verifyPending;
    /**
     * Set on each next press and cleared once the mobile request is sent, so a later connect
     * result cannot send it a second time.
     */
    boolean loginAfterRegist;
    private Dialog confirmDialog;

    /**
     * Kept apart from the other request codes handled in onActivityResult (1 to 4, 100 and 101) so
     * the verification result is routed on its own.
     */
    private final int verifyRequestCode = 102;

    /** 启动注册页 */
    public static void launch(Activity context, String actionType) {
        // The action type rides in the extra that onCreate reads into actionType; it decides the
        // back destination.
        Intent intent = new Intent();
        intent.setClass(context, RegistActivity.class);
        intent.putExtra("regist_action_type", actionType);
        context.startActivity(intent);
    }

    /**
     * Binds the views, restores the saved avatar, phone, name and country, and wires the focus,
     * text and check listeners plus the two module callbacks. Callbacks go through
     * registerCallback, so their lifetime follows BaseActivity's handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setTitle(R.string.login_btn_regist);

        rootLayout = (ResizeRelativeLayout) findViewById(R.id.rl_root);
        scrollView = (ScrollView) findViewById(R.id.sv_root);
        phoneNumberEdit = (EditText) findViewById(R.id.regist_number_edit);
        nameEdit = (EditText) findViewById(R.id.regist_txt_name_edit);
        passwordEdit = (EditText) findViewById(R.id.regist_txt_passwd_edit);
        countryLayout = (LinearLayout) findViewById(R.id.load_country);
        termsLink = (TextView) findViewById(R.id.regist_text_link);
        nextButton = (Button) findViewById(R.id.regist_bt_next);
        accountLayout = findViewById(R.id.account_layout);
        nameLayout = findViewById(R.id.name_layout);
        passwordLayout = findViewById(R.id.pwd_layout);
        countryNameView = (TextView) findViewById(R.id.regist_phone_country_name);
        countryCodeView = (TextView) findViewById(R.id.regist_phone_country);
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_pwd);
        avatarView = (AvatarImageView) findViewById(R.id.upload_icon);

        // The avatar file survives between visits. If it exists it is shown and counted as a
        // chosen avatar; otherwise the bundled default is shown and hasAvatar stays false.
        String orginalPath = RegisterModule.getAvatarPath(this);
        if (FileUtils.fileExists(orginalPath)) {
            avatarView.loadAvatar(null, 1, "file://"+orginalPath);
            hasAvatar = true;
        } else {
            showDefaultAvatar();
        }

        // Grey notice text followed by an underlined brown terms label; the whole TextView opens
        // the terms page when tapped.
        String str = "<font color='#b5b5b6'>" + getString(R.string.regist_txt_regist_notice) +
                " </font><u><font color='#7b4300'>" + getString(R.string.regist_txt_terms2) +
                "</font></u>";
        termsLink.setText(Html.fromHtml(str));
        phoneNumber = SystemConfig.getInstance().getString("regist_phone_number", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEdit.setText(phoneNumber);
        }

        mName = SystemConfig.getInstance().getString("regist_name", "");
        if (!TextUtils.isEmpty(mName)) {
            nameEdit.setText(mName);
        }

        // Looks up the saved code and region first and falls back to the module's default country.
        // If the lookup returns null, the saved strings stay as they are, and an empty code keeps
        // next disabled.
        countryCode = SystemConfig.getInstance().getString("regist_country_code", "");
        countryRegion = SystemConfig.getInstance().getString("regist_country_region", "");
        Country country = null;
        if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(countryRegion)){
            country = CoreManager2.getInstance().getCountryModule().findByZoneAndRegion("+"+countryCode, countryRegion);
        }else{
            country = CoreManager2.getInstance().getCountryModule().getDefaultCountry();
        }
        if(country != null){
            countryName = country.mName;
            countryCode = country.zoneCode;
            countryRegion = country.mRegion;
        }
        countryNameView.setText(countryName);
        countryCodeView.setText("+"+countryCode);

        // The password is never restored from config, so it starts empty even when the other
        // fields are refilled.
        passwordEdit.setText("");

        // Called after the restores so the button reflects the prefilled fields; with an empty
        // password it starts disabled.
        updateNextButton();
        showPasswordCheck.setChecked(false);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Switching an EditText to a password input type makes Android use a monospace font;
        // resetting the typeface keeps it the same as the other fields.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        actionType = getIntent().getStringExtra("regist_action_type");

        // Only the height is used, as the small-screen test in the focus listeners.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        setBackClickListener(this);

        nextButton.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        rootLayout.setOnResizeListener(this);
        avatarView.setOnClickListener(this);

        // Each field's focus listener marks its label as selected and reports a step when focus
        // leaves. On screens up to 800 pixels high it also scrolls to a fixed offset: 90 for
        // phone, 130 for name, 230 for password.
        phoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                accountLayout.setSelected(hasFocus);
                if (!hasFocus) {
                    SignStepEvent.reportAction("phone");
                } else {
                    if (screenHeight <= 800) {
                        scrollContentTo(90);
                    }
                }
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameLayout.setSelected(hasFocus);
                if (!hasFocus) {
                    SignStepEvent.reportAction("name");
                } else {
                    if (screenHeight <= 800) {
                        scrollContentTo(130);
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
                if (!hasFocus) {
                    SignStepEvent.reportAction("passwd");
                } else {
                    if (screenHeight <= 800) {
                        scrollContentTo(230);
                    }
                }
            }
        });
        // Each edit saves the current country together with the trimmed number, so a later visit
        // restores both as a pair.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
                SystemConfig.getInstance().putString("regist_country_code", countryCode);
                SystemConfig.getInstance().putString("regist_country_name", countryName);
                SystemConfig.getInstance().putString("regist_country_region", countryRegion);
                SystemConfig.getInstance().putString("regist_phone_number", s.toString().trim());
                SystemConfig.getInstance().apply();
            }
        });
        // Saves the trimmed nickname on every change and re-checks the next button.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if(name == null){
                    name = "";
                }else{
                    name = name.trim();
                }
                SystemConfig config = SystemConfig.getInstance();
                config.putString("regist_name", name);
                config.apply();
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            // Text as it was just before the edit, used to skip edits that leave the content
            // unchanged.
            private String beforeStr = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(beforeStr))
                    updateNextButton();
            }
        });
        // The isPressed check means only a user tap switches visibility; the programmatic
        // setChecked(false) in onCreate does nothing here.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordEdit.setTypeface(Typeface.SANS_SERIF);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });

        // Result of the mobile request sent by RegisterModule.mobileWork. On success it saves the
        // displayed country name and opens the verification screen with the register action and
        // verifyRequestCode.
        registerCallback(CoreManager2.getInstance().getMobileModule(), new MobileCallback() {

            @Override
            public void onMobileSuccess(int total, String accountName) {
                updateProgress("", false);
                SignStepEvent.reportWithInfo("number", "+"+countryCode+" "+phoneNumber);
                SystemConfig.getInstance().putString("distance_country_config", countryNameView.getText().toString());
                SystemConfig.getInstance().commit();
                VerificationAndLoginActivity.launch(
                        RegistActivity.this, verifyRequestCode, countryCode, phoneNumber, mName,
                        "", "action_regist", countryName, countryRegion);
            }

            // startAdd values of -65535, -65534 and -1 each map to a fixed toast. Any other value
            // means total carries the error code shown through ErrorHandler; a total of -19 is
            // reported as "numberExists" and other codes are reported with their number.
            @Override
            public void onMobileError(int startAdd, int total, String account) {
                updateProgress("", false);
                if(startAdd == -65535){
                    ToastUtils.show(R.string.nearby_travel_error_network);
                }else if(startAdd == -65534){
                    ToastUtils.show(R.string.err_txt_connect_server_fail);
                }else if(startAdd == -1){
                    ToastUtils.show(R.string.err_txt_sys);
                }else{
                    if (-19 == total) {
                        SignStepEvent.reportAction("numberExists");
                    } else {
                        SignStepEvent.reportWithInfo("numberFail", String.valueOf(total));
                    }
                    ToastUtils.showText(ErrorHandler.getErrorMessage(total));
                }
            }
        });
        // Connect results from the socket module. Only code 101 while verifyPending is set
        // continues the registration; codes -1, -65534 and 102 stop the progress and show a
        // message.
        registerCallback(CoreManager2.getInstance().getGcmModule(), new ChatFileAdapter() {

            @Override
            public void onConnectResult(int errCode, String message) {
                super.onConnectResult(errCode, message);
                if (errCode == 101 && verifyPending) {
                    // Reached when the confirm dialog had to start a connection. The request is
                    // sent here, and clearing the flag stops a repeated 101 from sending it again.
                    // Without the flag it only hides progress.
                    if (loginAfterRegist) {
                        showProgress(getString(R.string.regist_txt_progress), true, true);
                        // The same three calls as the already-connected branch of the confirm
                        // dialog, so both paths send an identical request.
                        BaseRequestHelper.applyBaseRequest(RegistActivity.this, 0, null, false);
                        CoreManager2.getInstance().getAccountModule();
                        RegisterModule.mobileWork(1, phoneNumber, countryCode, "");
                        loginAfterRegist = false;
                    } else {
                        updateProgress("", false);
                    }
                } else if(errCode == -1){
                    updateProgress("", false);
                    ToastUtils.show(R.string.err_txt_sys);
                }else if (errCode == -65534) {
                    updateProgress("", false);
                    ToastUtils.show(R.string.err_txt_connect_server_fail);
                } else if (errCode == 102) {
                    updateProgress("", false);
                    ToastUtils.showLimitTip();
                    verifyPending = false;
                }
            }
        });
        SignStepEvent.reportWithInfo("start", "1");
    }

    /**
     * Checks the raw text, not trimmed text, so a name of only spaces enables the button;
     * validateInput rejects it later.
     */
    void updateNextButton() {
        boolean enabled = !(TextUtils.isEmpty(phoneNumberEdit.getText().toString()) || TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString()) || TextUtils.isEmpty(countryCode));
        if (enabled) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress left showing, for example when returning from the verification
        // screen.
        updateProgress("", false);
        phoneNumberEdit.setSelection(phoneNumberEdit.getText().toString().length());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches taps on back, country, next, avatar and terms. The country picker uses request
     * code 100, which onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                handleBack();
                break;
            case R.id.load_country:
                CountrySelectActivity.start(this, 100);
                break;

            case R.id.regist_bt_next:
                // Nothing happens unless validation passes; validateInput has already shown the
                // error and focused the field at fault.
                if (validateInput()) {
                    loginAfterRegist = true;
                    // Moving focus onto the root takes it off the edit fields, which fires their
                    // focus-lost listeners and their step reports.
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();
                    // Stores the lowercase MD5 of the password as typed, untrimmed, and commits it
                    // synchronously before the dialog appears.
                    SystemConfig.getInstance().putString("logined_pwd", HashUtils.md5LowerString(passwordEdit.getText().toString()));
                    SystemConfig.getInstance().commit();
                    SignStepEvent.reportAction("next");
                    if (hasAvatar) {
                        SignStepEvent.reportAction("noDefault");
                    }
                    phoneNumber = phoneNumberEdit.getText().toString().trim();
                    mName = nameEdit.getText().toString().trim();
                    // Asks the user to confirm the number, shown as the plus-prefixed code in
                    // brown followed by the trimmed number.
                    confirmDialog = DialogUtils.showVerifyDialog(this,
                            R.string.regist_txt_dialog_title,
                            R.string.regist_btn_next_verify,
                            "<font color='#7b4300'>+" + countryCode + "</font> "
                                    + phoneNumber,
                            R.string.btn_ok,
                            R.string.regist_btn_dialog_change, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface paramDialogInterface,
                                        int paramInt) {
                                    SignStepEvent.reportAction("phoneOk");
                                    phoneNumber = phoneNumberEdit
                                            .getText().toString();
                                    // Marks the request as awaiting a connection, so a 101 from
                                    // the connect callback is acted on.
                                    verifyPending = true;
                                    KeyboardUtil.hideSoftInput(phoneNumberEdit);
                                    // A network type of 0 is handled as no connection: only a
                                    // toast is shown, and no request is sent.
                                    if (DeviceUtils.getNetworkType(RegistActivity.this) == 0) {
                                        Toast.makeText(RegistActivity.this, R.string.notice_tip_txt_network,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        showProgress(
                                                getString(R.string.regist_txt_progress),
                                                true, true);
                                        SocketConnectModule gcmModule = CoreManager2.getInstance().getGcmModule();
                                        boolean isEnableGcm = gcmModule.isConnected();
                                        // When not connected, the request is deferred:
                                        // connectServer's result arrives in the connect callback,
                                        // which sends it because loginAfterRegist is still true.
                                        if(!isEnableGcm){
                                            gcmModule.connectServer();
                                        }else{
                                            BaseRequestHelper.applyBaseRequest(RegistActivity.this, 0, null, false);
                                            CoreManager2.getInstance().getAccountModule();
                                            RegisterModule.mobileWork(1, phoneNumber, countryCode, "");
                                            loginAfterRegist = false;
                                        }
                                    }
                                    paramDialogInterface.dismiss();
                                    // Next was disabled while the dialog is up; both dialog
                                    // buttons turn it back on.
                                    nextButton.setEnabled(true);
                                }
                            },
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface paramDialogInterface,
                                        int paramInt) {
                                    if (paramDialogInterface != null) {
                                        SignStepEvent.reportAction("phoneCancel");
                                        paramDialogInterface.dismiss();
                                        phoneNumberEdit.requestFocus();
                                        nextButton.setEnabled(true);
                                    }
                                }
                            });
                    // Disabled so a second tap cannot open another dialog while this one is shown.
                    nextButton.setEnabled(false);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    // Back and outside taps are ignored, so the dialog closes only through its two
                    // buttons.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
                break;

            // Uses the system picker (code 4) when the media store cannot be queried, and the
            // in-app album limited to one image (code 2) otherwise.
            case R.id.upload_icon: {
                SignStepEvent.reportAction("album");
                if (!canQueryAlbum()) {
                    SignStepEvent.reportAction("sysAlbum");
                    IntentUtils.pickImage(this, sysAlbumRequestCode);
                } else {
                    SelectAlbumActivity.startForRegister(this, albumRequestCode, 1, true);
                }
                break;
            }
            case R.id.regist_text_link:
                SignStepEvent.reportAction("terms");
                BrowserWebActivity.startWithOptions(RegistActivity.this,
                        getString(R.string.setting_txt_service_terms_title),
                        "http://www.app.example/project/rule/terms_of_service.php",
                        true, true);
                break;
            default:
                break;
        }
    }

    /**
     * 判断能否从相册取图
     */
    private boolean canQueryAlbum() {
        // Returns false only when the media store query returns a null cursor. An exception is
        // swallowed and the method returns true, so the in-app album is still tried.
        String imageEntryCount[] = { BaseColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.PICASA_ID, ImageColumns.DATA,
                ImageColumns.DISPLAY_NAME, ImageColumns.TITLE, ImageColumns.SIZE, ImageColumns.BUCKET_DISPLAY_NAME };
        try {
            Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, imageEntryCount, null, null,
                    ImageColumns.DATE_ADDED);
            if (cursor == null) {
                return false;
            }
            cursor.close();
        } catch (Exception e) {}
        return true;
    }

    /**
     * Verification results come first, then country, then the avatar flow. Only RESULT_OK results
     * are handled; cancelled results fall through untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from verification with OK puts the user back on the phone field with the
        // keyboard up.
        if(requestCode == verifyRequestCode && resultCode == RESULT_OK){
            phoneNumberEdit.requestFocus();
            phoneNumberEdit.setSelection(phoneNumberEdit.getText().toString().length());
            KeyboardUtil.showSoftInput(phoneNumberEdit);
        }else if(resultCode == RESULT_OK){
            // Stores the picked country and saves it with the same keys the phone watcher uses, so
            // onCreate restores it on the next visit.
            if(requestCode == 100){
                countryName = data.getStringExtra(CountrySelectActivity.countryNameEnKey);
                countryCode = data.getStringExtra(CountrySelectActivity.countryCodeKey);
                countryRegion = data.getStringExtra(CountrySelectActivity.countryRegionKey);
                countryNameView.setText(countryName);
                countryCodeView.setText("+"+countryCode);
                SignStepEvent.reportWithInfo("country", "+"+countryCode);
                SystemConfig.getInstance().putString("regist_country_code", countryCode);
                SystemConfig.getInstance().putString("regist_country_name", countryName);
                SystemConfig.getInstance().putString("regist_country_region", countryRegion);
                SystemConfig.getInstance().apply();
            }else if(requestCode == 101){
                finish();
            }
            // All avatar branches read and write this one path, which is also where onCreate looks
            // for a saved avatar.
            String savePath = RegisterModule.getAvatarPath(this);
            if (cameraRequestCode == requestCode) {
                // 调相机
                try {
                    // The camera image is decoded with its rotation applied and sampled to at most
                    // 800 by 800, written back over the same file, and then sent to the avatar
                    // crop. Any exception deletes the file, so a partial image is not restored
                    // later.
                    int degree = ImageUtil.readRotation(savePath);
                    avatarBitmap = ImageUtil.decodeSampledBitmap(savePath, maxImageSize, maxImageSize, degree);
                    if (avatarBitmap == null) {
                        Logger.error(TAG, "camera return file is null");
                    } else {
                        if (ImageUtil.saveBitmap(avatarBitmap, savePath)) {
                            CropImageActivity.startAvatarCrop(this,
                                    cropRequestCode, savePath, maxImageSize);
                            SignStepEvent.reportAction("imgCut");
                        } else {
                            Logger.error(TAG,
                                    "CAMERA_PICKED_WITH_DATA: saveBitmapToFile fail");
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                    FileUtils.deleteFile(savePath);
                }
            } else if (sysAlbumRequestCode == requestCode) {
                // A picker that returns no Uri is ignored, leaving the current avatar unchanged.
                if (data == null || data.getData() == null) {
                    return;
                }
                Uri photoUri = data.getData();
                ImageOptionsUtil.getInstance();
                // Loads the picked image synchronously, bounded to 800 by 800, and copies it to
                // the avatar path so the crop step works on a local file.
                Bitmap photoPicked = ImageLoader.getInstance().loadImageSync(photoUri.toString(),
                        new ImageSize(maxImageSize, maxImageSize), ImageOptionsUtil.getDisplayOptions());
                if (photoPicked == null || photoPicked.isRecycled()) {
                    ToastUtils.show(R.string.profile_msg_get_photo);
                    return;
                }

                if (ImageUtil.saveBitmap(photoPicked, savePath)) {
                    CropImageActivity.startRegCrop(this,
                            cropRequestCode, savePath, maxImageSize);
                    SignStepEvent.reportAction("imgCut");
                } else {
                    // Narrows a failed save down to an unmounted card, too little free space (the
                    // 500L check), or a generic failure, and shows the matching message.
                    if (!DeviceUtils.isSdCardMounted()) {
                        ToastUtils.show(R.string.msg_unmounted_sd);
                    } else if (!DeviceUtils.hasEnoughSpace(500L)) {
                        ToastUtils.show(R.string.msg_sdcard_no_space);
                    } else {
                        ToastUtils.show(R.string.profile_msg_get_photo);
                    }
                }
            } else if (albumRequestCode == requestCode) {
                String imagePath = "";
                // The picked photo is read from the shared PhotoSelectManager, not from the
                // Intent. Only the first item is used, and the selection is cleared afterwards so
                // it does not leak into the next pick.
                int count = PhotoSelectManager.getInstance().getCount();
                if(count == 0){
                    return;
                }
                if(count > 0){
                    SelectPhotoBean bean = PhotoSelectManager.getInstance().getItem(0);
                    if (bean != null ) {
                        imagePath = bean.imagePath;
                        avatarPath = bean.imagePath;
                        SystemConfig.getInstance().putString("regist_path_user_icon_original", avatarPath);
                        SystemConfig.getInstance().commit();
                    }
                }

                PhotoSelectManager.getInstance().clear();

                if (!TextUtils.isEmpty(imagePath) && FileUtils.fileExists(imagePath)) {//存在
                    CropImageActivity.startRegCrop(this, cropRequestCode, imagePath, maxImageSize);
                    SignStepEvent.reportAction("imgCut");
                } else {
                    ToastUtils.show(R.string.profile_msg_get_photo);
                }
            } else if (cropRequestCode == requestCode) {
                // The previous avatar bitmap is recycled before a new one is loaded, so two full
                // bitmaps are not held at once.
                if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                }

                // A crop that reports an existing output file is loaded from there. When the
                // output is the avatar path itself it is scaled again, and the result is always
                // saved back to the avatar path so onCreate finds it.
                String cropPath = data.getStringExtra("key_ret_bmp_path");
                if(!TextUtils.isEmpty(cropPath) && FileUtils.fileExists(cropPath)){
                    ImageOptionsUtil.getInstance();
                    avatarBitmap = ImageLoader.getInstance().loadImageSync("file://" + cropPath,
                            new ImageSize(maxImageSize, maxImageSize), ImageOptionsUtil.getDisplayOptions());
                    if(avatarBitmap == null){
                        showDefaultAvatar();
                        ToastUtils.show(R.string.chose_image_txt_fail);
                        return;
                    }
                    if(cropPath.equals(savePath)){
                        Bitmap scalesBitmap = ImageUtil.scaleBitmap(avatarBitmap,
                                maxImageSize, maxImageSize);
                        if (scalesBitmap != null && !scalesBitmap.isRecycled()) {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                            avatarBitmap = scalesBitmap;
                        }
                    }
                    if (avatarBitmap != null && !ImageUtil.saveBitmap(avatarBitmap, savePath)) {
                        avatarBitmap = null;
                    }
                } else {
                    // Without a crop output, the avatar path is reloaded with its rotation, scaled
                    // and saved again. A null bitmap or a failed save leaves avatarBitmap null for
                    // the checks below.
                    int degree = ImageUtil.readRotation(savePath);
                    ImageOptionsUtil.getInstance();
                    avatarBitmap = ImageLoader.getInstance().loadImageSync("file://" + savePath,
                            new ImageSize(maxImageSize, maxImageSize, degree), ImageOptionsUtil.getDisplayOptions());
                    if (avatarBitmap != null) {
                        Bitmap scalesBitmap = ImageUtil.scaleBitmap(avatarBitmap,
                                maxImageSize, maxImageSize);
                        if (scalesBitmap != null && !scalesBitmap.isRecycled()) {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                            avatarBitmap = scalesBitmap;
                        }
                    }
                    if (!ImageUtil.saveBitmap(avatarBitmap, savePath)) {
                        avatarBitmap = null;
                    }
                }
                // An OutOfMemoryError while showing the bitmap is treated like a failed load and
                // ends in the default-avatar path below.
                if(avatarBitmap != null && !avatarBitmap.isRecycled()){
                    try{
                        avatarView.setImageBitmap(avatarBitmap);
                    }catch (OutOfMemoryError e) {
                        avatarBitmap = null;
                    }
                }
                // On failure the default avatar is restored and hasAvatar is cleared. Storage
                // problems get their own message and return early, so the generic message below is
                // not shown as well.
                if (avatarBitmap == null) {
                    showDefaultAvatar();
                    if (!DeviceUtils.isSdCardMounted()) {
                        ToastUtils.show(R.string.msg_unmounted_sd);
                        return;
                    } else if (!DeviceUtils.hasEnoughSpace(500L)) {
                        ToastUtils.show(R.string.msg_sdcard_no_space);
                        return;
                    }
                }
                // hasAvatar becomes true only when both the saved file and the loaded bitmap
                // exist.
                if (!FileUtils.fileExists(savePath) || avatarBitmap == null) {
                    ToastUtils.show(R.string.profile_msg_get_photo);
                } else {
                    hasAvatar = true;
                }
            }
        }
    }

    /**
     * Also resets hasAvatar, so each failure path that calls it stops the "noDefault" report. An
     * OutOfMemoryError while decoding is ignored and the view keeps its old image.
     */
    private void showDefaultAvatar() {
        try{
            hasAvatar = false;
            avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.register_user_icon);
            avatarView.setImageBitmap(avatarBitmap);
        }catch (OutOfMemoryError e) {}
    }

    /**
     * Checks in a fixed order and stops at the first failure, which shows its message and focuses
     * the field: country, phone format for the chosen code, non-blank name, bracket tags in the
     * name, then the password.
     */
    private boolean validateInput() {
        boolean succ = false;
        if (TextUtils.isEmpty(countryCode)) {
            Toast.makeText(getApplicationContext(), R.string.regist_msg_chose_country, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNumberEdit.getText().toString())
                || !StringUtils.isPhoneNumberValid("+" + countryCode, phoneNumberEdit.getText().toString())) {
            phoneNumberEdit.setError(getString(R.string.regist_txt_error_number));
            phoneNumberEdit.requestFocus();
        } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(getString(R.string.regist_hint_uername));
            nameEdit.requestFocus();
        } else {
            try {
                // An exception from the bracket-tag check is ignored, and the name is then treated
                // as acceptable.
                if (ContactNameUtil.hasBracketTag(nameEdit.getText().toString())) {
                    ToastUtils.show(R.string.regist_txt_nickname_limit);
                    return succ;
                }
            } catch (Exception e) {}
            // The password is trimmed first, so only inner spaces are refused. For example, "
            // abc123 " passes at length 6, while "abc 12345" is rejected; lengths 6 to 20 are
            // accepted.
            if (passwordEdit.getText().toString().trim().contains(" ")) {
                passwordEdit.setError(getString(R.string.registsetpass_txt_first_error));
                passwordEdit.requestFocus();
            } else if (passwordEdit.getText().toString().trim().length() < 6) {
                passwordEdit.setError(getString(R.string.registsetpass_txt_short));
                passwordEdit.requestFocus();
            } else if (passwordEdit.getText().toString().trim().length() > 20) {
                passwordEdit.setError(getString(R.string.registsetpass_txt_long));
                passwordEdit.requestFocus();
            } else {
                succ = true;
            }
        }
        return succ;
    }

    /**
     * 处理返回按钮
     */
    private void handleBack() {
        // Always reports "leave". Login launches go back to the pre-login screen and register
        // launches go to the login screen, finishing this one in both cases.
        SignStepEvent.reportAction("leave");
        if ("action_type_login".equals(actionType)) {
            PreLoginActivity.startPreLogin(this);
            finish();
        } else if ("action_type_regist".equals(actionType)) {
            LoginActivity.start(this);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back key presses are always consumed and sent to handleBack, so they never reach the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports "leave" only when no running process named after this package is at foreground
        // importance, that is, when the app as a whole went to the background rather than to
        // another of its own screens.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        boolean isonFront = false;
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with
                if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isonFront = true;
                    break;
                }
            }
        }
        if (!isonFront) {
            SignStepEvent.reportAction("leave");
        }
    }

    /**
     * 软键盘弹出/隐藏时监听，需要重新调整位置
     */
    private int maxResizeHeight;
    /**
     * Filled with the next button's screen coordinates when a resize is handled and read later
     * when the scroll task runs.
     */
    private int[] buttonLocation;
    /**
     * The largest height seen is taken as the height with no keyboard; a smaller height means the
     * keyboard is showing. For heights over 800 it scrolls so the next button is visible: with the
     * button at y 1500 and a scroll view 1100 tall, it scrolls to 400, never below 0.
     */
    @Override
    public final void onResize(int w, int h, int oldw, int oldh) {
        if(maxResizeHeight < h){
            maxResizeHeight = h;
        }
        buttonLocation = new int[2];
        if(h > 800){
            nextButton.getLocationOnScreen(buttonLocation);
            try{
                if(maxResizeHeight - h > 0){
                    ThreadManager.getInstance().addAsyncTask(new EmptyAsyncResultThread<String, String>() {

                        @Override
                        public void onResult(String object) {
                            super.onResult(object);
                            int height = buttonLocation[1] - scrollView.getMeasuredHeight();
                            if(height < 0){
                                height = 0;
                            }
                            scrollView.smoothScrollTo(0, height);
                        }
                    });
                }
            }catch (Exception e) {}
        }
    }

    /**
     * 设置scrollView滚动位置
     */
    public void scrollContentTo(final int position) {
        // Routed through ThreadManager's async task, so the scroll happens in onResult rather than
        // at once; any exception while queuing is ignored.
        try{
            ThreadManager.getInstance().addAsyncTask(new EmptyAsyncResultThread<String, String>() {
                @Override
                public void onResult(String object) {
                    super.onResult(object);
                    scrollView.smoothScrollTo(0, position);
                }
            });
        }catch (Exception e) {}
    }

}
