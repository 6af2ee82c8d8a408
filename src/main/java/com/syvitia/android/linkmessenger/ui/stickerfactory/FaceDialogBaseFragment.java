/*
 * Shares a sticker image to Facebook or VK from a dialog fragment, first binding the chosen social
 * account to the user's messenger account. A FacePresenter is built with a ShareActionListener,
 * and its callbacks drive the flow. When the share URL is ready, the listener saves it in imageUrl
 * and starts a Facebook token task or a VK login task, chosen by shareType. VK login results come
 * back through onActivityResult. Both platforms then check for a different, already bound ID: a
 * conflict opens a replace dialog, and no conflict goes straight to prepareShare. saveShareAccount
 * then stores the ID and opens the platform's share dialog. The shared state is the fields
 * shareType, imageUrl, stickerFrame and busy.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseDialogFragment;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.StickerFaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacebookTokenTask;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.VkLoginTask;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.common.ActivityUtil;
import com.syvitia.utils.AppBuildConfig;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

/**
 * 第三方登录分享
 * 
 */
public abstract class FaceDialogBaseFragment extends BaseDialogFragment implements FacePresenter.FacePresenterView {
	/** 分享类型 */
	protected String	shareType = "fb_share";

	/** 是否忙时 */
	protected boolean	busy;

	/** 分享成功更新 */
	public abstract void onShareSuccess();

	// [Facebook]
	/** facebook 登录控件 */
	protected LoginButton		loginButton;
	/** facebook 返回管理器 */
	private CallbackManager		callbackManager;
	/** facebook 分享连接 */
	private String				imageUrl;
	/** facebook 分享控件 */
	private ShareDialog			shareDialog;

	/**
	 * Its singleFramePath is decoded into the bitmap attached to VK posts; when this is null, a
	 * null bitmap is passed to VKUploadImage.
	 */
	protected StickerFaceInfo stickerFrame;

	/** 账号已经被其它账号绑定的提示 */
	private Dialog accountInUseDialog;
	/** 已存在另外一个账号的提示 */
	private Dialog updateAccountDialog;

	@Override
	public BasePresenter createPresenter() {
		return newPresenter();
	}

	/**
	 * Overridable factory; every cast of getPresenter() to FacePresenter in this class relies on
	 * createPresenter going through here.
	 */
	protected FacePresenter newPresenter() {
		return new FacePresenter(this, new ShareActionListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialised with the active activity before the callback manager and
		// share dialog are built, and both registrations below use the presenter created through
		// newPresenter.
		FacebookSdk.sdkInitialize(getActiveActivity());
		// One callback manager serves both the login and the share callbacks; onActivityResult
		// forwards every result to it.
		callbackManager = CallbackManager.Factory.create();

		//facebook 登录回调
		LoginManager.getInstance().registerCallback(callbackManager, ((FacePresenter)getPresenter()).facebookLoginCallback);

		//facebook 分享回调
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, ((FacePresenter) getPresenter()).facebookShareCallback);
	}

	// build share url from the image url
	private String buildShareUrl(String shareUrl) {
		// A null or empty image URL falls back to the app link string, with no language parameter.
		if (TextUtils.isEmpty(shareUrl)) {
			return getString(R.string.app_link);
		}

		String langParam = "";
		if(FacePresenter.isRussianLocale()) {
			langParam = "&lang=ru";
		} else {
			langParam = "&lang=en";
		}
		if(!AppBuildConfig.useProductionServer) {
			return "http://10.0.2.81/appweb/msgappweb/emojishare.php?id=" + shareUrl.replace("http://", "") + langParam;
		} else {
			return "http://share.example/msgappweb/emojishare.php?id=" + shareUrl.replace("http://", "") + langParam;
		}
	}

	/** 账号已绑定其他账号的提示, type: 1 VK, 2 Facebook */
	private Dialog createAccountInUseDialog(final int type) {
		// A type other than 1 or 2 leaves the message empty, and the OK button then only
		// dismisses.
		String usedMsg = "";
		if(type == 1){
			usedMsg = getString(R.string.me_account_social_msg_usedvk);
		}else if(type == 2 ){
			usedMsg = getString(R.string.me_account_social_msg_usedfb);
		}
		accountInUseDialog = DialogUtils.showOkResDialog(getActiveActivity(), usedMsg,
				R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(type == 1) {
							VKSdk.logout();
						} else if(type == 2) {
							LoginManager.getInstance().logOut();
						}
						dialog.dismiss();
					}
				});
		// The dialog cannot be cancelled, so the user must press OK, which logs out of the social
		// session that clashes with the account.
		accountInUseDialog.setCanceledOnTouchOutside(false);
		accountInUseDialog.setCancelable(false);
		return accountInUseDialog;
	}

	/** 已存在另外一个账号时更换绑定的提示, type: 1 VK, 2 Facebook */
	private Dialog createUpdateAccountDialog(final int type, final String uid) {
		String msgStr = "";
		if(type == 1){
			msgStr = getString(R.string.me_account_social_msg_updatevk);
		}else if(type == 2){
			msgStr = getString(R.string.me_account_social_msg_updatefb);
		}
		// The positive button records a statistics event, calls prepareShare and adds friends with
		// the new uid, which replaces the bound ID; the negative button logs out of that platform.
		updateAccountDialog = DialogUtils.showTwoButtonDialog(getActiveActivity(), msgStr, getString(R.string.dlg_title_notice),
				getString(R.string.me_account_social_btn_update),
				getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWaitingDialog(R.string.msg_waiting,true);
						FacePresenter presenter = (FacePresenter) getPresenter();
						if(type == 1) {
							StatisticsAgent.getInstance().onEvent("04020408");
							presenter.prepareShare();
							PossibleFriendManager.addLinkFriends(new String[]{""}, uid);
						} else if(type == 2) {
							StatisticsAgent.getInstance().onEvent("04020409");
							presenter.prepareShare();
							PossibleFriendManager.addFacebookFriends(new String[]{""}, uid);
						}
						dialog.dismiss();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showWaitingDialog(R.string.msg_waiting,false);
						if(type == 1) {
							VKSdk.logout();
						} else if(type == 2) {
							// Exceptions from logOut are swallowed so that dismiss still runs.
							try {
								LoginManager.getInstance().logOut();
							}catch(Exception ex) {
							}
						}
						dialog.dismiss();
					}
				});
		updateAccountDialog.setCanceledOnTouchOutside(false);
		updateAccountDialog.setCancelable(false);
		return updateAccountDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook results are handled before the VK filter below, so an early return does not
		// lose them.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Only request code 10485 with RESULT_OK goes on to the VK SDK.
		if(requestCode != 10485 || resultCode != Activity.RESULT_OK) {
			return;
		}

		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken res) {
				FacePresenter presenter = (FacePresenter) getPresenter();
				// The uid and token are set on the presenter before checkLogin and before they are
				// saved in SystemConfig under two keys; commit writes them.
				presenter.vkUid = res.userId;
				presenter.vkToken = res.accessToken;

				checkLogin(true);

				showWaitingDialog(R.string.msg_waiting,true);
				SystemConfig systemConfig = SystemConfig.getInstance();
				systemConfig.putString("vkSendTokenKey", presenter.vkToken);
				systemConfig.putString("s_vkid_key", presenter.vkUid);
				systemConfig.commit();
				AccountInfo accountInfo = CoreManager.getInstance().getAccountManager().getAccountInfo();
				String pcVkUid = accountInfo.getPcVKUid();
				// Example: a bound uid "111" with a new uid "222" opens the replace dialog, while
				// an empty bound uid or an equal one proceeds straight to prepareShare.
				if(!TextUtils.isEmpty(pcVkUid) && !pcVkUid.equals(presenter.vkUid)) {
					createUpdateAccountDialog(1, presenter.vkUid).show();
				}else{
					presenter.prepareShare();
					PossibleFriendManager.addLinkFriends(new String[]{""}, presenter.vkUid);
				}
			}

			@Override
			public void onError(VKError error) {
				// Hides the progress dialog and shows the VK login failure toast.
				showProgressDialog("", false);
				SessionUtil.showToast(getString(R.string.login_vk_txt_fail));
			}
		});
	}

	/**
	 * Empty FacePresenterView hooks; subclasses may override them.
	 */
	@Override
	public void onUploadResult(int errCode, String errMsg, String url) {
	}

	@Override
	public void onShareUrlBuilt(String url) {
	}

	/**
	 * Passed to the presenter as its ShareView. Every method is final, so subclasses change
	 * behaviour only through onShareSuccess and the fragment-level hooks.
	 */
	protected final class ShareActionListener implements FacePresenter.ShareView {

		@Override
		public final void saveShareAccount() {
			// For both platforms the uid goes to the account manager and onto the AccountInfo, and
			// the share dialog opens. The AccountInfo is saved at the end in every branch.
			AccountInfo accountInfo = CoreManager.getInstance().getAccountManager().getAccountInfo();
			FacePresenter presenter = (FacePresenter) getPresenter();
			if(shareType.equals("fb_share")) {
				CoreManager.getInstance().getAccountManager().setFBUserId(presenter.fbUid);
				// Long.parseLong throws NumberFormatException if fbUid is not numeric.
				accountInfo.setFBUserID(Long.parseLong(presenter.fbUid));

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(getString(R.string.diy_share_txt_shared))
						.setContentDescription(" ")
						.setContentUrl(Uri.parse(buildShareUrl(imageUrl)))
						.setImageUrl(Uri.parse(imageUrl))
						.build();
				shareDialog.show(content);
			} else if(shareType.equals("vk_share")) {
				CoreManager.getInstance().getAccountManager().setVKUid(presenter.vkUid);
				accountInfo.setPcVKUid(presenter.vkUid);
				// The same VK dialog as in shareToVk, but reached only after the uid has been
				// recorded.
				Bitmap bitmap = stickerFrame == null ? null : ImageUtil.decodeFile(stickerFrame.singleFramePath);
				new VKShareDialog()
						.setUserId(presenter.vkUid)
						.setText(getString(R.string.diy_share_txt_shared) + buildShareUrl(imageUrl))
						.setAttachmentImages(new VKUploadImage[]{
								new VKUploadImage(bitmap, VKImageParameters.pngImage())
						})
						.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
							@Override
							public void onVkShareComplete(int postId) {
								showProgressDialog(null, false);
								SessionUtil.showToastById(R.string.more_social_msg_share_success);
								onShareSuccess();
							}

							@Override
							public void onVkShareCancel() {
								showProgressDialog(null, false);
							}

							@Override
							public void onVkShareError(VKError error) {
								showProgressDialog(null, false);
							}
						})
						.show(getFragmentManager(), "");
			}
			CoreManager.getInstance().getAccountManager().saveAccountInfo(accountInfo);
		}

		@Override
		public final void onShareError(int errCode, String errMsg) {
			// Codes -210 and -50 both open the account-in-use dialog, with type 2 for fb_share and
			// 1 for vk_share. Any other code goes to ErrorHandler.
			switch(errCode) {
			case -210:
			case -50:
				showProgressDialog(null, false);
				if(shareType.equals("fb_share")) {
					createAccountInUseDialog(2).show();
				} else if(shareType.equals("vk_share")) {
					createAccountInUseDialog(1).show();
				}
				break;
			default:
				ErrorHandler.handleError(errCode);
			}
		}

		@Override
		public final void shareToVk() {
			// Posts the share text, the share page URL and the PNG frame without saving any
			// account data; every outcome hides the progress dialog, and only completion also
			// toasts and calls onShareSuccess.
			Bitmap bitmap = stickerFrame == null ? null : ImageUtil.decodeFile(stickerFrame.singleFramePath);
			new VKShareDialog()
					.setUserId(((FacePresenter) getPresenter()).vkUid)
					.setText(getString(R.string.diy_share_txt_shared) + buildShareUrl(imageUrl))
					.setAttachmentImages(new VKUploadImage[]{
							new VKUploadImage(bitmap, VKImageParameters.pngImage())
					})
					.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
						@Override
						public void onVkShareComplete(int postId) {
							showProgressDialog(null, false);
							SessionUtil.showToastById(R.string.more_social_msg_share_success);
							onShareSuccess();
						}

						@Override
						public void onVkShareCancel() {
							showProgressDialog(null, false);
						}

						@Override
						public void onVkShareError(VKError error) {
							showProgressDialog(null, false);
						}
					})
					.show(getFragmentManager(), "");
		}

		@Override
		public final void shareToFacebook() {
			// Same link content as in saveShareAccount: a title, a one-space description, the
			// share page URL and the raw image URL.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentTitle(getString(R.string.diy_share_txt_shared))
					.setContentDescription(" ")
					.setContentUrl(Uri.parse(buildShareUrl(imageUrl)))
					.setImageUrl(Uri.parse(imageUrl))
					.build();
			shareDialog.show(content);
		}

		/**
		 * Simulates a tap on loginButton, which subclasses must assign first; the login result
		 * flows through the LoginManager callback registered in onCreate.
		 */
		@Override
		public final void triggerFacebookLogin() {
			//Facebook登录
			loginButton.performClick();
		}

		//绑定Facebook
		@Override
		public final void bindFacebook() {
			AccountInfo accountInfo = CoreManager.getInstance().getAccountManager().getAccountInfo();
			FacePresenter presenter = (FacePresenter) getPresenter();
			// Binding proceeds when no Facebook ID is stored (0) or the stored ID equals fbUid;
			// for example, stored 5 with fbUid "7" opens the replace dialog.
			if(accountInfo.getFBUserID() == 0 ||
					accountInfo.getFBUserID() == Long.parseLong(((FacePresenter) getPresenter()).fbUid)) {
				showWaitingDialog(R.string.msg_waiting,true);
				presenter.prepareShare();
				PossibleFriendManager.addFacebookFriends(new String[]{""}, presenter.fbUid);
			} else {
				createUpdateAccountDialog(2, presenter.fbUid).show();
			}
		}

		@Override
		public final void hideWaiting() {
			// Passing false hides the progress dialog; the empty message is not shown.
			showProgressDialog("", false);
		}

		@Override
		public final void onFbTokenInvalid() {
			// Besides hiding progress, shows a long toast that the Facebook token is invalid.
			showProgressDialog("", false);
			Toast.makeText(getActiveActivity(), getString(R.string.err_txt_fb_token_invalid), Toast.LENGTH_LONG).show();
		}

		@Override
		public final void onRequestDone() {
			showProgressDialog("", false);
		}

		@Override
		public final void onShareComplete() {
			showProgressDialog("", false);
			SessionUtil.showToastById(R.string.more_social_msg_share_success);
			onShareSuccess();
		}

		@Override
		public final void onShareUrlReady(String url, String shareLink) {
			// Ignored while the fragment is hidden or busy is true. This class only reads busy, so
			// subclasses must set it.
			if(!isVisible() || busy) {
				return;
			}

			// Stored before either task starts, so the later share builders use this URL.
			imageUrl = url;

			// fb_share runs FacebookTokenTask; any other shareType, including vk_share, runs
			// VkLoginTask with the active activity.
			if("fb_share".equals(shareType)) {
				CustomAsyncTask task = new FacebookTokenTask(((FacePresenter) getPresenter()));
				// The executor is chosen by ActivityUtil.isAboveHoneycomb: the thread pool when it
				// is true, plain execute otherwise.
				if (ActivityUtil.isAboveHoneycomb()) {
					task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} else {
				CustomAsyncTask task = new VkLoginTask(((FacePresenter) getPresenter()), getActiveActivity());
				if (ActivityUtil.isAboveHoneycomb()) {
					task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		}

		@Override
		public final void onSendFailed(int errCode) {
			// Reacts only while visible; errCode 0 hides progress without reporting an error.
			if(isVisible()) {
				showProgressDialog("", false);
				if(errCode != 0) {
					ErrorHandler.handleSendError(errCode);
				}
			}
		}
	}

}
