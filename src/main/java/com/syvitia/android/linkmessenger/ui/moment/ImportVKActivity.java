/*
 * Walks the user through signing in to VK, binding the VK user id to the current account, and
 * importing VK posts as moments behind a percentage ring. onCreate starts the VK login when no VK
 * id is bound and the SDK session or stored token is missing, and onActivityResult takes the
 * returned token and either sends a bind request, goes straight to the import, or asks whether to
 * replace a different bound id. Presenter callbacks drive the rest: a successful bind stores the
 * token and id and calls showImportProgress, a successful feed request starts the handler ticking
 * from 20 toward 80, and a successful moment load sets 100 and closes the screen. The shared
 * progress field and the sns module's vkRequested flag gate both the ticker and the exit
 * confirmation.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.VkMomentPresenter;
import com.syvitia.android.linkmessenger.ui.widget.RateTextCircularProgressBar;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.AppLogger;
import com.syvitia.logging.Logger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.List;

public class ImportVKActivity extends BaseActivity implements View.OnClickListener {

	final String TAG = ImportVKActivity.class.getSimpleName();

    /**
     * Permission scopes requested from VK; onCreate passes them to VKSdk.login.
     */
    public final static String[] vkScopes = new String[]{"photos", "friends", "wall"};

    Dialog accountUsedDialog;// 该VK账号已被另一个帐号使用的通知
    /**
     * Created lazily by confirmExit and reused on later back presses; onMomentsLoaded dismisses it
     * if the import completes while it is showing.
     */
    Dialog exitDialog;

    /**
     * 提示用户当前VK帐号已被使用，请选择使用其他帐号登录的dialog
     */
    private Dialog getAccountUsedDialog(final Context context) {
        // Each call builds a new dialog and overwrites accountUsedDialog; cancel and outside touch
        // are turned off below, so OK, which finishes the screen, is the only way out.
        accountUsedDialog = DialogUtils.showOkResDialog(this, this.getString(R.string.me_account_social_msg_usedvk),
                R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ImportVKActivity.this.finish();;
            }
        });
        accountUsedDialog.setCanceledOnTouchOutside(false);
        accountUsedDialog.setCancelable(false);
        return accountUsedDialog;
    }

    String vkUserId;
    String accessToken;
    private final int loginRequestCode = 1;
    RateTextCircularProgressBar progressBar;
    private Button refreshButton;
    private TextView importingText;
    private TextView promptText;

    @Override
    protected final Presenter createPresenter() {
        // onLikeCountChanged is handled as the reply to sendPlugBindOpt, reading ret as a result
        // code, cid 1 as a new binding and type 3 as a replace; onLoadResult reports the feed
        // request and onMomentsLoaded the final result.
        VkMomentPresenter vkPresenter = new VkMomentPresenter(
                new VkMomentPresenter.Callback() {
                    @Override
                    public final void onLoadResult(boolean success, int vkId) {
                    	// A late reply after the screen started closing is ignored so no views of
                    	// a finishing activity are touched.
                    	if (!isFinishing()) {
                            Logger.debug(TAG, "onRequestVKMoments");
                            if (success) {
                                // Progress must be set before queuing message 1, because the
                                // handler drops any message while progress is still 0.
                                progress = 20;
                                progressBar.setProgress(progress);
                                mHandler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                showImportFailed();
                                ToastUtils.show(R.string.moments_import_vk_failure_txt);
                            }
                        }
                    }

					@Override
					public final void onMomentsLoaded(boolean success, int retCode, List<Moment> moments) {
						if (!isFinishing()) {
							Logger.debug(TAG, "onSnsBatchPost");
							if (success) {
								progressBar.setProgress(100);
								if (null != exitDialog && exitDialog.isShowing()) {
									exitDialog.dismiss();
								}
								finish();
							} else {
								showImportFailed();
							}
	                    }
					}

					@Override
					public final void onLikeCountChanged(int ret, int type, int cid) {
						if (!isFinishing()) {
							// 去掉加载中的title
							Logger.debug(TAG, "onPlugBindOpt");
							// Ends the waiting indicator shown when the bind request was sent.
							showLoading("", false);
							if (0 == ret) {
								AccountInfo account = CoreManager.getInstance().getAccountModule().getAccountInfo();
								// Only cid 1 stores the token and id and starts the import; any
								// other cid with ret 0 just saves the account as it is.
								if (1 == cid) { // 新增
									// onCreate reads this same key, so once it is stored a later
									// visit with a live SDK session skips the login.
									SystemConfig.getInstance().putString("vkSendTokenKey", accessToken);
									SystemConfig.getInstance().putString("s_vkid_key", vkUserId);
									SystemConfig.getInstance().commit();
									account.setPcVKUid(vkUserId);
									CoreManager.getInstance().getAccountModule().setVkUid(vkUserId);
									Logger.debug(TAG, "onPlugBindOpt_vkUserId:" + vkUserId);
									showImportProgress();
								}
								CoreManager.getInstance().getAccountModule().saveAccount(account);
							} else if (-210 == ret || -50 == ret) {// 这个VK账号已经被别人使用
								// Logging out of the SDK makes the next attempt ask for a fresh VK
								// login before the blocking dialog is shown.
								VKSdk.logout();
								getAccountUsedDialog(ImportVKActivity.this).show();
							} else if (ret == -1) {
								ToastUtils.show(R.string.err_txt_sys);
							} else if (ret == -65534) {
								ToastUtils.show(R.string.err_txt_connect_server_fail);
							} else if (ret == -2) {
								ToastUtils.show(R.string.err_txt_arg);
							} else {// 修改失败
								// Type 3 gets its own toast; any other unmatched code goes to
								// ErrorHandler.
								if (3 == type) {
									ToastUtils.show(R.string.me_account_social_txt_updatefail);
								} else {
									ErrorHandler.showServiceError(ret);
								}
							}
	                    }
					}
				});
        vkPresenter.autoResume = false;
        return vkPresenter;
    }
    public static void launch(Context context) {
        Intent i = new Intent(context, ImportVKActivity.class);
        context.startActivity(i);
    }

    /**
     * Percent shown on the ring: 0 means nothing is ticking, 20 is set when the feed request
     * succeeds, the handler adds 10 per second up to 80, and 100 is set on completion; onDestroy
     * resets it to 0.
     */
    int progress = 0;
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
        @Override
		public final void handleMessage(android.os.Message msg) {
            // Example: starting from 20, six ticks give 30, 40 … 80; at 80 no further message is
            // queued, so the ring waits there for onMomentsLoaded.
            if (isFinishing() || progress >= 80 || progress == 0){
                return;
            }
            getPresenter();
            // If the module no longer reports a VK request the message is dropped without queuing
            // another, so the ticking stops for good.
            if (VkMomentPresenter.getSnsModule().vkRequested) {
                if (msg.what == 1){
                    progress += 10;
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (progress < 80){
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_vk);
        //初始化SDK 建议在Application类中执行
        VKSdk.initialize(this);
        initView();
        // Without network the screen finishes, but the lines after this if still run and still set
        // vkImportChecked.
        if (!checkNetworkAvailable(true)) {
        	finish();
        } else {
        	// 先确认该帐号是否未导入过
        	if (TextUtils.isEmpty(CoreManager.getInstance().getAccountModule().getAccountInfo().getPcVKUid())) {
        		showTitleRight();
        		
        		// 判断用户是否已经登录，包括清除程序缓存后，若需登录，则需重新授权登录再获取token
        		boolean isLogedIn = VKSdk.isLoggedIn();
        		String token = SystemConfig.getInstance().getString("vkSendTokenKey", "");
        		// Login starts only when the SDK session or the token saved by an earlier bind is
        		// missing; its result comes back through onActivityResult.
        		if (!isLogedIn || TextUtils.isEmpty(token)) {
        			showLoading(getString(R.string.msg_waiting), true);
        			VKSdk.login(this, vkScopes);
        		}
        	} else {
        		// An id is already bound, so the login is skipped and the import starts right
        		// away.
        		showImportProgress();
        	}
        }
		getPresenter();
		// Set on the shared sns module on every creation, whichever branch above ran.
		VkMomentPresenter.getSnsModule().vkImportChecked = true;
    }

    /**
     * The ring is styled as a 0–100 percentage; the ring, both texts and the retry button start
     * hidden until showImportProgress or showImportFailed reveals them.
     */
    private void initView() {
        progressBar = (RateTextCircularProgressBar) findViewById(R.id.upload_progressbar);
        refreshButton = (Button) findViewById(R.id.refresh_btn);
        importingText = (TextView) findViewById(R.id.importing_txt);
        promptText = (TextView) findViewById(R.id.prompt_txt);
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setText(R.string.moments_import_vk_failure3_txt);
        titleRightText.setVisibility(View.VISIBLE);
    	setTitle(R.string.moments_import_vk_five_txt);
    	setSubTitle(R.string.moments_import_vk_five2_txt);
    	setBackClickListener(this);
        setRightClickListener(this);
        refreshButton.setOnClickListener(this);
        progressBar.setMax(100);
        progressBar.setCirCleWidth(getResources().getDimension(R.dimen.moment_importvk_circle_width));
        progressBar.setTextColor(R.color.coffee_deep);
        progressBar.setTextSize(getResources().getDimension(R.dimen.moment_importvk_txt_size));
        progressBar.setUnitText("%");
        progressBar.setUnitTextSize(getResources().getDimension(R.dimen.moment_importvk_mintxt_size));
        progressBar.setUnitTextColor(R.color.coffee_deep);
        progressBar.getCircularProgressBar().setBackgroundColor(Color.parseColor("#e6e6e6"));
        progressBar.getCircularProgressBar().setPrimaryColor(Color.parseColor("#ffe161"));
        progressBar.setVisibility(View.GONE);
        importingText.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
    }
    /** 导入失败  */
    final void showImportFailed(){
    	// The ring keeps its last value; the retry button calls showImportProgress again, and the
    	// title action is shown again so the user can leave.
    	showTitleRight();
    	importingText.setText(R.string.moments_import_vk_failure_txt);
    	refreshButton.setVisibility(View.VISIBLE);
    }
    /** 显示导入进度条  */
    final void showImportProgress() {
    	hideTitleRight();
        progressBar.setVisibility(View.VISIBLE);
        importingText.setVisibility(View.VISIBLE);
        promptText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        importingText.setText(R.string.moments_import_vk_five_txt);
        // Shows 0 on the first run or the last reached value when retrying.
        progressBar.setProgress(progress);
        // A false return swaps the progress view for the failure view at once.
        if (!((VkMomentPresenter)getPresenter()).loadVkFeed()) {
        	showImportFailed();
        } else {
        	hideTitleRight();
        }
    }
    
    /**
     * With no VK request marked as running the screen closes directly; otherwise confirming clears
     * vkRequested before finishing, which also stops the handler from ticking.
     */
    private void confirmExit() {
		getPresenter();
		if (!VkMomentPresenter.getSnsModule().vkRequested) {
			finish();
		} else {
			if (null == exitDialog) {
				exitDialog = DialogUtils.showNoticeResDialog(this,
						R.string.moments_import_vk_failure2_txt,
						R.string.btn_ok, R.string.btn_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								VkMomentPresenter presenter = (VkMomentPresenter) getPresenter();
								presenter.detached = true;
								if (presenter.detached) {
									VkMomentPresenter.getSnsModule().vkRequested = false;
								}
								finish();
							}
						}, null);
			}
			exitDialog.show();
		}
	}

    @Override
    public void onClick(View view) {
        // The back arrow goes through confirmExit, the title action finishes without confirmation,
        // and the retry button restarts the import.
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
            	confirmExit();
            	StatisticsAgent.getInstance().onEvent("02049000");
                break;
            case R.id.tv_right:
            	StatisticsAgent.getInstance().onEvent("02048000");
                finish();
                break;
            case R.id.refresh_btn:
                showImportProgress();
                StatisticsAgent.getInstance().onEvent("02050000");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Resetting progress and removing queued message 1 keeps the handler, an inner class
        // holding the activity, from running after destruction.
        super.onDestroy();
        progress = 0;
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result closes the screen whatever the request code; only code 10485 is handed
        // to VKSdk.onActivityResult, which answers through vkCallback.
        if (resultCode != RESULT_OK){
        	showLoading(null, false);
            finish();
        } else if (10485 == requestCode) {
            VKCallback<VKAccessToken> vkCallback = new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken vkAccessToken) {
                    // Kept on the activity so the bind callback can persist them once the server
                    // answers.
                    vkUserId = vkAccessToken.userId;
                    accessToken = vkAccessToken.accessToken;
                	/* 判断是否绑定过VK帐号
		            ---->	是：显示已绑定	
			        ---->	否：绑定VK */
	                showLoadingRes(R.string.msg_waiting, true);
	        		final String userId = vkUserId;
	        		AccountInfo account = CoreManager.getInstance().getAccountModule().getAccountInfo();
	        		String vkId = account.getPcVKUid();
	        		// No bound id sends a new bind with opt 1; the same id imports directly; a
	        		// different id asks to replace it with opt 3 or cancels, logging out of VK and
	        		// closing.
	        		if (TextUtils.isEmpty(vkId)) { // 新增
                        showLoadingRes(R.string.msg_waiting, true);
                        CoreManager.getInstance().getAccountModule().sendPlugBindOpt(1, 1, userId);
	        		} else if (vkId.equals(userId)) { // 已经绑定VK，直接进入导入界面
	        			Logger.debug(TAG, "checkBind_pcPlugID:" + userId);
	        			showImportProgress();
	        		} else {
	        			// 提示更换已绑定的VK帐号
	        			updateBindDialog = DialogUtils.showTwoButtonDialog(ImportVKActivity.this,
                                ImportVKActivity.this.getString(R.string.me_account_social_msg_updatevk),
                                ImportVKActivity.this.getString(R.string.dlg_title_notice),
                                ImportVKActivity.this.getString(R.string.me_account_social_btn_update),
                                ImportVKActivity.this.getString(R.string.btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 更新到服务器
                                        showLoadingRes(R.string.msg_waiting, true);
                                        CoreManager.getInstance().getAccountModule().sendPlugBindOpt(3, 1, userId);
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading(null, false);
                                        VKSdk.logout();
                                        dialog.dismiss();
                                        ImportVKActivity.this.finish();
                                    }
                                });
                        // Cancel and outside touch are off, so one of the two buttons must be
                        // chosen.
                        updateBindDialog.setCanceledOnTouchOutside(false);
                        updateBindDialog.setCancelable(false);
                        updateBindDialog.show();
	        		}
                }

                @Override
                public void onError(VKError vkError) {
                    ToastUtils.show(R.string.login_vk_txt_fail);
                    finish();
                }
            };
            VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback);
        }
    }
    /**
     * Replaced each time a login returns an id different from the bound one.
     */
    private Dialog updateBindDialog;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
		// The first back press goes to confirmExit and returns false; repeats from a held key and
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

    /**
     * Sends the replace request with opt 3 for the captured id, matching the confirm button built
     * in onActivityResult.
     */
    static final class ReplaceBindingListener implements DialogInterface.OnClickListener {
        final ImportVKActivity activity;
        final String vkUserId;

        ReplaceBindingListener(ImportVKActivity activity, String vkUserId) {
            this.activity = activity;
            this.vkUserId = vkUserId;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            this.activity.showLoadingRes(R.string.msg_waiting, true);
            CoreManager.getInstance().getAccountModule().sendPlugBindOpt(3, 1, this.vkUserId);
            dialogInterface.dismiss();
        }
    }

    /**
     * Hides the waiting dialog, logs out of VK and closes, matching the cancel button of the
     * replace dialog.
     */
    static final class CancelReplaceListener implements DialogInterface.OnClickListener {
        final ImportVKActivity activity;

        CancelReplaceListener(ImportVKActivity importVKActivity) {
            this.activity = importVKActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            this.activity.showWaitDialog(null, false);
            VKSdk.logout();
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }

    /**
     * OK button of the account-used dialog: dismisses it and closes the screen.
     */
    static final class AccountUsedOkListener implements DialogInterface.OnClickListener {
        final ImportVKActivity activity;

        AccountUsedOkListener(ImportVKActivity importVKActivity) {
            this.activity = importVKActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }

    /**
     * Mirrors the anonymous callback built in createPresenter, using showWaitDialog, AppLogger and
     * SessionUtil toasts, and ErrorHandler.handleError for leftover codes; it reaches the
     * activity's package-private fields directly.
     */
    static final class ImportResultCallback implements VkMomentPresenter.Callback {
        final ImportVKActivity activity;

        ImportResultCallback(ImportVKActivity importVKActivity) {
            this.activity = importVKActivity;
        }

        @Override
        public final void onLikeCountChanged(int errCode, int type, int pcType) {
            if (this.activity.isFinishing()) {
                return;
            }
            AppLogger.log(this.activity.TAG, "onPlugBindOpt");
            this.activity.showWaitDialog("", false);
            if (errCode == 0) {
                AccountInfo accountInfo = CoreManager.getInstance().getAccountModule().getAccountInfo();
                if (pcType == 1) {
                    SystemConfig.getInstance().putString("vkSendTokenKey", this.activity.accessToken);
                    SystemConfig.getInstance().putString("s_vkid_key", this.activity.vkUserId);
                    SystemConfig.getInstance().commit();
                    accountInfo.setPcVKUid(this.activity.vkUserId);
                    CoreManager.getInstance().getAccountModule().setVkUid(this.activity.vkUserId);
                    AppLogger.log(this.activity.TAG, "onPlugBindOpt_vkUserId:" + this.activity.vkUserId);
                    this.activity.showImportProgress();
                }
                CoreManager.getInstance().getAccountModule().saveAccount(accountInfo);
                return;
            }
            // Codes -210 and -50 skip this block and fall through to the logout and account-used
            // dialog; each other code shows one message and returns.
            if (errCode != -210 && errCode != -50) {
                if (errCode == -1) {
                    SessionUtil.showToast(R.string.err_txt_sys);
                    return;
                }
                if (errCode == -65534) {
                    SessionUtil.showToast(R.string.err_txt_connect_server_fail);
                    return;
                }
                if (errCode == -2) {
                    SessionUtil.showToast(R.string.err_txt_arg);
                    return;
                }
                // Type 3 is the replace request sent by ReplaceBindingListener.
                if (type == 3) {
                    SessionUtil.showToast(R.string.me_account_social_txt_updatefail);
                    return;
                }
                ErrorHandler.handleError(errCode);
                return;
            }
            //  使用Vk登入绑定LINK
            VKSdk.logout();
            // Builds the same non-cancelable dialog as getAccountUsedDialog, with
            // AccountUsedOkListener for its OK button.
            this.activity.accountUsedDialog = DialogUtils.showOkResDialog(this.activity, this.activity.getString(R.string.me_account_social_msg_usedvk), R.string.btn_ok, new AccountUsedOkListener(this.activity));
            this.activity.accountUsedDialog.setCanceledOnTouchOutside(false);
            this.activity.accountUsedDialog.setCancelable(false);
            this.activity.accountUsedDialog.show();
        }

        @Override
        public final void onLoadResult(boolean success, int errCode) {
            if (this.activity.isFinishing()) {
                return;
            }
            AppLogger.log(this.activity.TAG, "onRequestVKMoments");
            if (success) {
                // Same order as in createPresenter: progress is set before the tick message so the
                // handler does not drop it.
                this.activity.progress = 20;
                this.activity.progressBar.setProgress(this.activity.progress);
                this.activity.mHandler.sendEmptyMessageDelayed(1, 1000L);
                return;
            }
            this.activity.showImportFailed();
            SessionUtil.showToast(R.string.moments_import_vk_failure_txt);
        }

        @Override
        public final void onMomentsLoaded(boolean success, int errCode, List<Moment> list) {
            if (this.activity.isFinishing()) {
                return;
            }
            AppLogger.log(this.activity.TAG, "onSnsBatchPost");
            if (success) {
                this.activity.progressBar.setProgress(100);
                if (this.activity.exitDialog != null && this.activity.exitDialog.isShowing()) {
                    this.activity.exitDialog.dismiss();
                }
                this.activity.finish();
                return;
            }
            this.activity.showImportFailed();
        }
    }
}
