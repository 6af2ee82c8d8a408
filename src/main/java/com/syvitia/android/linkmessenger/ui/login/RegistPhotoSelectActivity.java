/*
 * Runs the registration step where a new user picks, crops and uploads a profile photo, or skips
 * to the main screen. A tap opens a picker. onActivityResult saves the picked image at most 800 px
 * and sends it to the crop screen. The crop result is written to tempAvatarPath, and avatarSet
 * turns on. The next button then calls uploadAvatar, which may first connect the socket; the
 * socket callback calls uploadAvatar again once connected. A matching server reply stores the
 * image URL, and the later onReconnect callback clears the saved registration data and opens the
 * main screen. Backing out logs the user out instead.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.account.RegisterModule;
import com.syvitia.im.core.module.account.UserInfoBuilder;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class RegistPhotoSelectActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "RegistPhotoSelectActivity";

	Button nextButton;
	private AvatarImageView avatarImage;
	private Bitmap avatarBitmap;// 头像
	private Button skipButton;
	private LinearLayout avatarContainer;

	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_ALBUM = 2;
	/**
	 * Evaluates to 1 + 2 = 3, so it stays distinct from the camera (1), album (2) and system album
	 * (4) request codes that onActivityResult compares against.
	 */
	private final int REQUEST_CROP = REQUEST_CAMERA + REQUEST_ALBUM;
	private final int REQUEST_SYSTEM_ALBUM = 4;// 系统本地相册

	/** 最小剩余空间 **/
	private final int MIN_FREE_SPACE_KB = 100;
	/** 生成头像尺寸800x800 **/
	private final int AVATAR_SIZE = 800;
	/**
	 * Holds the camera output and the final scaled or cropped avatar; uploadAvatar always sends
	 * this file, whatever avatarPath points at.
	 */
	private String tempAvatarPath;// 上传头像
	/**
	 * Briefly points at the user's original album file so the crop screen can read it, and is
	 * reset to tempAvatarPath once the crop result is handled.
	 */
	private String avatarPath;// 头像地址=上传头像地址
	/** 相册图片地址 **/
	private String selectedImagePath = "";
	private TextView changeTipView;
	private boolean pendingAlbumPick = false;//标记是否需要开启相册
	/**
	 * Turns true only when a crop result has been saved and displayed; it decides whether the next
	 * button uploads or reopens the picker, and uploadAvatar does nothing while it is false.
	 */
	private boolean avatarSet = false;
	/**
	 * Stays empty until the server reply for the current upload arrives; onReconnect only leaves
	 * this screen when it is non-empty.
	 */
	String uploadedAvatarUrl = "";
	/**
	 * Trace id returned by makeHeadImgMessage; onServerInfo ignores replies whose trace id
	 * differs.
	 */
	String uploadTaskId = "";
	private int index = 0;
	SocketConnectModule systemModule ;
	AccountLoginModule accountModule ;
	
	/**
	 * Looks the modules up at construction time, so they are ready before onCreate registers the
	 * callbacks that use them.
	 */
	public RegistPhotoSelectActivity() {
		systemModule = ImCoreProvider.getInstance().getSocketConnectModule();
		accountModule = ImCoreProvider.getInstance().getAccountLoginModule();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_photo_select);
		ConfigManager configMgr = ConfigManager.getInstance();
		// A stored unit of 0 means none has been chosen yet for this user, so a default is derived
		// from the registration country.
		int distanceUnit = configMgr.getInt(ConfigManager.getUserScopedKey("distance_unit_config"), 0);
		if (distanceUnit == 0) {
			String countryName = configMgr.getString("distance_country_config", "");
			if (!TextUtils.isEmpty(countryName)) {
				String enUnitedStates = getResources().getString(R.string.common_unitedstates);
				String enLiberia = getResources().getString(R.string.common_liberia);
				// Compares the country against the localized names of the United States and
				// Liberia: those get unit 2 and any other known country gets 1. For example
				// "Canada" stores 1; an empty country name stores nothing.
				if (countryName.equals(enUnitedStates) || countryName.equals(enLiberia)) {
					configMgr.putInt2("distance_unit_config"+ImCoreProvider.getInstance().getCurrentAccount().getUserName(), 2);
				} else {
					configMgr.putInt2("distance_unit_config"+ImCoreProvider.getInstance().getCurrentAccount().getUserName(), 1);
				}
				configMgr.applyEdits();
			}
		}


		// Uses the module's temp path only when at least 100 KB is free; otherwise the file goes
		// in the app's private files directory.
		if (NetworkUtils.hasFreeSpace(MIN_FREE_SPACE_KB)) {
			tempAvatarPath = RegisterModule.getTempAvatarPath();
		} else {
			tempAvatarPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/reg_info_temp_avatar";
		}
		avatarPath = tempAvatarPath;
		setTitle(getString(R.string.regist_txt_reg_info_icon));
		this.avatarImage = (AvatarImageView) findViewById(R.id.iv_avatar);
		this.avatarContainer = (LinearLayout) findViewById(R.id.iv_avatar_ll);
		this.nextButton = (Button) findViewById(R.id.btn_next);
		this.skipButton = (Button) findViewById(R.id.btn_pass_next);
		this.changeTipView = (TextView) findViewById(R.id.register_change_tv);
		this.skipButton.setVisibility(View.VISIBLE);
		loadDefaultAvatar();
		setTitleBarBackListener(this);
		this.avatarImage.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
		this.skipButton.setOnClickListener(this);
		this.avatarContainer.setOnClickListener(this);

		// A session result of 0, or connect state 101 while logged in, retries uploadAvatar. This
		// is how an upload that first had to start a connection resumes. State 102 only shows a
		// network error.
		registerCallback(ImCoreProvider.getInstance().getSocketConnectModule(), new ChatFileAdapter(){
            @Override
            public void onSessionResult(int result, String message) {
                super.onSessionResult(result, message);
				if(result == 0){
					uploadAvatar();
				}
            }

            @Override
            public void onConnectResult(int sessionState, String message) {
                super.onConnectResult(sessionState, message);
                if (sessionState == 101) {
                    if(accountModule.isLogined()){
                        uploadAvatar();
                    }
                }else if(sessionState == 102){
                    ToastUtil.showNetworkErrorToast();
                }

            }
        });
		
		registerCallback(ImCoreProvider.getInstance().getAccountModule(), new ServerNotifyAdapter() {
			// Every reply re-enables the next button and closes the wait dialog. Only the reply
			// for the current upload stores the large image URL and applies it, with its width and
			// height, as the user's head image.
			@Override
			public void onServerInfo(String traceid, int cmdResult, String url, String largeImageURL, String width, String height) {
				super.onServerInfo(traceid, cmdResult, url, largeImageURL, width, height);

				nextButton.setEnabled(true);
				setWaitDialog("", false);
				if(traceid.equals(uploadTaskId)){
					uploadedAvatarUrl = largeImageURL;
					ImCoreProvider.getInstance().getAccountModule();
					AccountModule.createHandle(new UserInfoBuilder().setHeadImg(largeImageURL, width, height));
				}
			}

			@Override
			public void onResult(int status, String errorMsg) {
				super.onResult(status, errorMsg);
                nextButton.setEnabled(true);
				setWaitDialog("", false);
				SignStepEvent.reportWithInfo("headFail", String.valueOf(status));
				if(status==-178){
                    ToastUtil.showToast(ErrorToast.getErrorMessage(status));
                } else if (status == -65535) {//网络错误
                    ToastUtil.showToastRes(R.string.nearby_travel_error_network);
                } else  if (status == -65534) {
                    ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
                } else  if (status == -1) {
                    ToastUtil.showToastRes(R.string.err_txt_sys);
                } else {
                    ToastUtil.showToast(errorMsg);
                }
			}

			@Override
			public void onReconnect() {
				if (!TextUtils.isEmpty(uploadedAvatarUrl)) {
                    setWaitDialog("", false);
					SignStepEvent.reportAction("done");
					RegistPhotoSelectActivity.clearRegisterInfo();
					MainActivity.startFromLogin(RegistPhotoSelectActivity.this);
					finish();
				}
			}

			@Override
			public void onNotifyMessage(int arg1, String string) {
                setWaitDialog("", false);
				Toast.makeText(RegistPhotoSelectActivity.this, getString(R.string.profile_edit_fail_text), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An OutOfMemoryError while decoding is swallowed, which leaves whatever image the view
	 * already had.
	 */
	private void loadDefaultAvatar() {
		try {
			this.avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reg_male_normal);
			this.avatarImage.setImageBitmap(this.avatarBitmap);
		} catch (OutOfMemoryError ex) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit path as the hardware back key: report, show the logout dialog, close
		// PreLoginActivity, clear the saved registration fields and log out.
		case R.id.rl_title_bar_back:
			SignStepEvent.reportAction("noHead");
			showWaitDialog(getString(R.string.login_msg_doing_logout), true, true);
			ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
			RegistPhotoSelectActivity.clearRegisterInfo();
			ImCoreProvider.getInstance().getAccountLoginModule().logout();
		    MyApplication.logout(RegistPhotoSelectActivity.this);
			break;
		case R.id.iv_avatar:
			SignStepEvent.reportAction("album");
			openAvatarPicker();
			break;
		case R.id.iv_avatar_ll:
			SignStepEvent.reportAction("album");
			openAvatarPicker();
			break;
		// The button has two roles. Before a photo is set it opens the picker; after that it
		// persists the avatar path and uploads.
		case R.id.btn_next:
			if (avatarSet) {
				SignStepEvent.reportAction("head");
				ConfigManager.getInstance().putString2("regist_avatar_path", this.avatarPath);
				ConfigManager.getInstance().applyEdits();
				uploadAvatar();
			} else {
				SignStepEvent.reportAction("setAlbum");
				openAvatarPicker();
			}
			break;
		case R.id.btn_pass_next:
			SignStepEvent.reportAction("skip");
			RegistPhotoSelectActivity.clearRegisterInfo();
			MainActivity.startFromLogin(this);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			SignStepEvent.reportAction("noHead");
			showWaitDialog(getString(R.string.login_msg_doing_logout), true, true);
			ActivityStack.getInstance().finishActivity(PreLoginActivity.class);
			RegistPhotoSelectActivity.clearRegisterInfo();
			ImCoreProvider.getInstance().getAccountLoginModule().logout();
		    MyApplication.logout(RegistPhotoSelectActivity.this);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			// Reads the EXIF rotation, decodes the photo upright within 800x800, and overwrites
			// the same temp file before cropping it. Any exception deletes the temp file.
			if (requestCode == REQUEST_CAMERA) {// 照相
				try {
					int iDegrees = ImageUtil.readPictureDegree(tempAvatarPath);
					avatarBitmap = ImageUtil.decodeRotatedBitmap(tempAvatarPath, AVATAR_SIZE, AVATAR_SIZE, iDegrees);
					if (avatarBitmap == null) {
						AppLogger.e(TAG, "camera return file is null");
					} else {
						if (!ImageUtil.saveBitmapToFile(avatarBitmap, tempAvatarPath)) {
							AppLogger.e(TAG, "CAMERA_PICKED_WITH_DATA: saveBitmapToFile fail");
						} else {
							CropImageActivity.startAvatarCrop(this, REQUEST_CROP, tempAvatarPath, 800);
							SignStepEvent.reportAction("imgCut");
						}
					}
				} catch (Exception e) {
					AppLogger.e(TAG, e.getMessage());
					// 清除临时文件
					FileUtils.deleteFileOrDir(tempAvatarPath);
				}
			} else if(requestCode == REQUEST_SYSTEM_ALBUM){
				// A missing intent or URI is ignored with no message. Otherwise the image is
				// loaded within 800x800 without caching and saved to avatarPath for cropping.
				if(intent != null && intent.getData() != null){
					Uri uri = intent.getData();
					ImageOptions.getInstance();
					Bitmap bm = ImageLoader.getInstance().loadImageSync(uri.toString(), new ImageSize(AVATAR_SIZE, AVATAR_SIZE), ImageOptions.getSmallPicOptionsNoCache());
					if(bm != null && !bm.isRecycled()){
						if(ImageUtil.saveBitmapToFile(bm, avatarPath)) {
							CropImageActivity.startRegCrop(this, REQUEST_CROP, avatarPath, 800);
							SignStepEvent.reportAction("imgCut");
						} else {
							// A failed save is explained in order: storage not mounted, then under
							// 500 KB free, then a generic failure that also resets the view.
							if (!NetworkUtils.isSdCardMounted()) {// 检查SDcard
								ToastUtil.showToastRes(R.string.msg_unmounted_sd);
							} else if (!NetworkUtils.hasFreeSpace(500L)) {// 剩余空间小于500KB
								ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
							} else {
								ToastUtil.showToastRes(R.string.profile_msg_get_photo);
								resetAvatarView();
							}
						}
					} else {
						ToastUtil.showToastRes(R.string.profile_msg_get_photo);
						resetAvatarView();
					}
				}
			} else if (requestCode == REQUEST_ALBUM) {// 相册
				// Only the first selection in the shared PhotoSelectionManager is used, and the
				// selection is cleared so the next pick starts empty. A count of 0 means nothing
				// was chosen, and the result is ignored.
				String imagePath = "";
				int count = PhotoSelectionManager.getInstance().getCount();
				if(count != 0){
					if (count > 0) {
						SelectPhotoBean selectPhotoBean = PhotoSelectionManager.getInstance().getPhoto(0);
						if (selectPhotoBean != null) {
							imagePath = selectPhotoBean.imagePath;
							selectedImagePath = selectPhotoBean.imagePath;
						}
					}
					PhotoSelectionManager.getInstance().clearData();
					if (TextUtils.isEmpty(imagePath) || !FileUtils.fileExists(imagePath)) {
						ToastUtil.showToastRes(R.string.profile_msg_get_photo);
						resetAvatarView();
					} else {
						// Points avatarPath at the original file so the crop screen reads it;
						// selectedImagePath keeps it for the upload call.
						avatarPath = imagePath;
						CropImageActivity.startRegCrop(this, REQUEST_CROP, avatarPath, 800);
						SignStepEvent.reportAction("imgCut");
					}
				}
			} else if (requestCode == REQUEST_CROP) {// 裁剪
				
				// Frees the previous bitmap before decoding the crop result so two full avatars
				// are not held at once.
				if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
					avatarBitmap.recycle();
					avatarBitmap = null;
				}
				
				String cutReturnPath = intent.getStringExtra("key_ret_bmp_path");
				// 裁剪成功有返回值
				if (!TextUtils.isEmpty(cutReturnPath) && FileUtils.fileExists(cutReturnPath)) {
					ImageOptions.getInstance();
					this.avatarBitmap = ImageLoader.getInstance().loadImageSync("file://" + cutReturnPath, new ImageSize(AVATAR_SIZE, AVATAR_SIZE), ImageOptions.getSmallPicOptionsNoCache());
					
					if (this.avatarBitmap == null) {
						resetAvatarView();
						// 没有头像时显示默认头像
						loadDefaultAvatar();
						ToastUtil.showToastRes(R.string.chose_image_txt_fail);
						return;
					}
					
					// The scaled copy replaces the decoded bitmap only if scaling produced a
					// usable bitmap; otherwise the unscaled one is kept.
					if (cutReturnPath.equals(avatarPath)) {
						// 上传新的图片，需要缩放
						Bitmap bmp = ImageUtil.scaleBitmap(avatarBitmap, AVATAR_SIZE, AVATAR_SIZE);
						if (bmp != null && !bmp.isRecycled()) {
							avatarBitmap.recycle();
							avatarBitmap = null;
							avatarBitmap = bmp;
						}
					}
					
					// From here on the result is written to tempAvatarPath, where uploadAvatar
					// reads it. A failed save nulls the bitmap, which sends the flow into the
					// failure branch below.
					avatarPath = tempAvatarPath;
					if (avatarBitmap != null) {
						if (!ImageUtil.saveBitmapToFile(avatarBitmap, avatarPath)) {
							avatarBitmap = null;
						}
					}
					
				} else {// 不裁剪，从相册中获取图片
					// 只能从相册中获取图片
					int iDegrees = ImageUtil.readPictureDegree(avatarPath);
					ImageOptions.getInstance();
					// With no crop output, the file at avatarPath is loaded instead, passing its
					// EXIF rotation along with the 800x800 bounds.
					this.avatarBitmap = ImageLoader.getInstance().loadImageSync("file://" + avatarPath, new ImageSize(AVATAR_SIZE, AVATAR_SIZE, iDegrees), ImageOptions.getSmallPicOptionsNoCache());
					
					avatarPath = tempAvatarPath;
					if (avatarBitmap != null) {
						// 缩放
						Bitmap bmp = ImageUtil.scaleBitmap(avatarBitmap, AVATAR_SIZE, AVATAR_SIZE);
						if (bmp != null && !bmp.isRecycled()) {
							avatarBitmap.recycle();
							avatarBitmap = null;
							avatarBitmap = bmp;
						}
					}
					if (!ImageUtil.saveBitmapToFile(avatarBitmap, avatarPath)) {
						this.avatarBitmap = null;
					}
				}

				// An OutOfMemoryError while displaying is treated like a failed load by nulling
				// the bitmap.
				if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
					try {
						this.avatarImage.setImageBitmap(avatarBitmap);
					} catch (OutOfMemoryError e) {
						this.avatarBitmap = null;
					}
				}

				// On failure the default avatar returns. Storage problems return early with their
				// own message; other failures fall through to the generic message below.
				if (this.avatarBitmap == null) {
					resetAvatarView();
					// 没有头像时显示默认头像
					loadDefaultAvatar();
					if (!NetworkUtils.isSdCardMounted()) {// 检查SDcard
						ToastUtil.showToastRes(R.string.msg_unmounted_sd);
						return;
					}
					if (!NetworkUtils.hasFreeSpace(500L)) {// 剩余空间小于500K
						ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
						return;
					}
				}

				// Success needs both the saved file and a bitmap. It switches the button to upload
				// mode, hides skip, shows the change tip and sets avatarSet.
				if (!FileUtils.fileExists(avatarPath) || avatarBitmap == null) {// 取图片失败
					ToastUtil.showToastRes(R.string.profile_msg_get_photo);
					resetAvatarView();
				} else {
					nextButton.setText(getString(R.string.register_btn_upload_avatar));
					skipButton.setVisibility(View.GONE);
					changeTipView.setVisibility(View.VISIBLE);
					avatarSet = true;
					avatarImage.setVisibility(View.VISIBLE);
					avatarContainer.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Reverses the success state, so the next button text asks to set an avatar and a tap reopens
	 * the picker.
	 */
	private void resetAvatarView() {
		nextButton.setText(getString(R.string.register_btn_set_avatar));
		skipButton.setVisibility(View.VISIBLE);
		changeTipView.setVisibility(View.GONE);
		avatarSet = false;
		avatarImage.setVisibility(View.GONE);
		avatarContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the in-app single-photo album when the media store can be queried, and falls back to
	 * the system picker otherwise.
	 */
	private void openAvatarPicker() {
		this.pendingAlbumPick = true;
		if(isMediaStoreReadable()){
			SelectAlbumActivity.startForRegister(this, REQUEST_ALBUM, 1, true);
		}else{
			SignStepEvent.reportAction("sysAlbum");
			IntentHelper.pickImage(this, REQUEST_SYSTEM_ALBUM);
		}
	}
	
	/**
	 * Probes the media store with a real query. A null cursor means unreadable, but an exception
	 * still returns true, so the in-app album is tried.
	 */
	private boolean isMediaStoreReadable() {
		try {
			boolean result = true;
			ContentResolver contentResolver = getContentResolver();
			String[] columns = {
			        MediaStore.Images.ImageColumns._ID,
			        MediaStore.Images.ImageColumns.BUCKET_ID,
			        MediaStore.Images.ImageColumns.PICASA_ID,
			        MediaStore.Images.ImageColumns.DATA,
			        MediaStore.Images.ImageColumns.DISPLAY_NAME,
			        MediaStore.Images.ImageColumns.TITLE,
			        MediaStore.Images.ImageColumns.SIZE,
			        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
			};
			Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_added");
			if(null != cursor){
				cursor.close();
				cursor = null;
			}else {
				result = false;
			}
			return result;
		} catch (Exception e) {
			return true;
		}
    }

	/**
	 * When offline it only shows a message. When the socket is down it only starts a connection
	 * and leaves the dialog up; the socket callback calls this method again. When connected but
	 * not logged in it stops with an auth error.
	 */
	final void uploadAvatar() {
        if (avatarSet == false) {
            return;
        }
		if (NetworkUtils.isNetworkAvailable(this)) {
			showWaitDialog(getString(R.string.user_profile_dialog_upload), true, true);

			if (!systemModule.isConnected()) {
				systemModule.connectServer();
			} else {
			    if(!accountModule.isLogined()){
                    setWaitDialog("", false);
                    ToastUtil.showToastRes(R.string.err_txt_auth_fail);
                    return;
                }
                // The button stays disabled until a server reply re-enables it, which keeps a
                // second upload from starting while one is pending.
                nextButton.setEnabled(false);
				ConfigManager.getInstance().putBoolean2("regist_send_photo", true);
				ConfigManager.getInstance().applyEdits();
				String username = ConfigManager.getInstance().getString("regist_name", null);
				// Cleared before sending so that onReconnect cannot act on a URL from an earlier
				// upload.
				uploadedAvatarUrl = "";

				ImCoreProvider.getInstance().getAccountModule();
                // Sends the processed temp file together with the original album path, which stays
                // empty for camera or system-picker images.
                uploadTaskId = AccountModule.makeHeadImgMessage(username, 0, tempAvatarPath, selectedImagePath);

			}
		} else {
			ToastUtil.showToastRes(R.string.announcement_network_txt);
		}
	}
	
	/**
	 * Blanks the five saved registration fields and commits them. It is called on skip, on
	 * back/logout, and after a successful upload.
	 */
	static void clearRegisterInfo(){
		ConfigManager.getInstance().putString2("regist_country_code", "");
		ConfigManager.getInstance().putString2("regist_country_name","");
		ConfigManager.getInstance().putString2("regist_phone_number","");
		ConfigManager.getInstance().putString2("regist_name","");
		ConfigManager.getInstance().putString2("regist_avatar_path","");
		ConfigManager.getInstance().applyEdits();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Context context = getApplicationContext(); 
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		boolean appOnForeground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					appOnForeground = true;
					break;
				}
			}
		}

		if (!appOnForeground) {
			SignStepEvent.reportAction("noHead");
		}
	}
}
