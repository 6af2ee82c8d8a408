/*
 * Shows the screen for inviting a friend, from which the user can forward an invite text into a
 * chat, invite phone contacts, or post an invite link to Facebook or VK, with only one of the two
 * social rows shown depending on locale. A click on a social row records shareType and runs a
 * token-loading task on the SharePresenter. The presenter reports back through the ShareCallback
 * built in createPresenter, which logs the user in, binds the social account to the local account
 * and then opens that network's share dialog. Login and share results from the SDKs reach the
 * presenter only because onActivityResult forwards them to the callbackManager set up in onCreate.
 * shareType is the shared state that tells onComplete and onError which network is in progress.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.FacebookTokenLoadTask;
import com.syvitia.android.linkmessenger.ui.moment.presenter.SharePresenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.VkTokenLoadTask;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.IOException;
import java.util.Arrays;

/**
 * Invite comment friends
 * <p/>
 */
public class InviteFriendCommentActivity extends BaseActivity implements
		View.OnClickListener{

	/**
	 * fb
	 */
	private CallbackManager callbackManager;
	/**
	 * Not clicked by the user here: onNoFacebookToken clicks it in code to start the Facebook
	 * login, whose result reaches presenter.facebookLoginCallback through callbackManager.
	 */
	LoginButton fbLoginButton;
	/**
	 * Opened by onFacebookTokenReady; because onCreate registers it with callbackManager, share
	 * results go to presenter.facebookShareCallback.
	 */
	ShareDialog shareDialog;

	private RelativeLayout fbShareLayout;
	private RelativeLayout vkShareLayout;
	private String friendName;

	Dialog accountUsedDialog;
	Dialog updateAccountDialog;
	/**
	 * Either "fb_share" or "vk_share"; onClick sets it before starting a token task so that
	 * onComplete and onError later act on the right network, and it stays "fb_share" until the VK
	 * row is clicked.
	 */
	String shareType = "fb_share";
	private final int maxLength = 400;


	/**
	 * Puts the nickname under the "friendName" extra, which onCreate reads back when there is no
	 * saved state.
	 */
	public static void startForFriend(Context context, String nickname) {
		Intent intent = new Intent();
		intent.setClass(context, InviteFriendCommentActivity.class);
		intent.putExtra("friendName",nickname);
		context.startActivity(intent);
	}

	@Override
	protected Presenter createPresenter() {
		// Each callback runs against this activity, so the presenter drives the dialogs, progress
		// indicator and share screens shown here.
		return new SharePresenter(new SharePresenter.ShareCallback() {
			@Override
			public void onComplete() {
				// Runs once the presenter finishes binding: for Facebook it copies facebookUserId
				// into the account info and opens the link share dialog, for VK it stores vkUserId
				// and opens the VK share dialog, and in both cases the account info is saved
				// afterwards.
				AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
				SharePresenter presenter = (SharePresenter) getPresenter();
				if (shareType.equals("fb_share")) {
					AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
					String facebookUserId = presenter.facebookUserId;
					if (!TextUtils.isEmpty(facebookUserId) && accountModule.getAccountInfo() != null) {
						accountModule.getAccountInfo().setFBUserID(Long.parseLong(facebookUserId));
					}
					accountInfo.setFBUserID(Long.parseLong(presenter.facebookUserId));
					onFacebookTokenReady();
				} else if (shareType.equals("vk_share")) {
					ImCoreProvider.getInstance().getAccountModule().setVkUid(presenter.vkUserId);
					accountInfo.setPcVKUid(presenter.vkUserId);
					onVkLoggedIn();
				}
				ImCoreProvider.getInstance().getAccountModule().saveAccount(accountInfo);
			}

			@Override
			public void onFacebookLoggedIn() {

				// When checkLoggedIn(true) returns false the activity is closed and no binding or
				// dialog follows.
				if (!checkLoggedIn(true)) {
					finish();
					return;
				}
				final AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
				final SharePresenter presenter = (SharePresenter) getPresenter();
				// A stored Facebook id of 0 means no account is bound yet, so binding goes ahead
				// at once; a non-zero id that differs from the new one asks the user first, e.g.
				// stored 111 and new 222 shows the update dialog.
				if (accountInfo.getFBUserID() != 0 && accountInfo.getFBUserID() !=Long.parseLong(presenter.facebookUserId)) {
					// type is fixed at 2 here, so the Facebook message, statistics event and
					// actions are the ones used.
					final int type=2;
					final  String uid=presenter.facebookUserId;
					String txt="";
					if(type==1){
						txt= getString(R.string.me_account_social_msg_updatevk);
					}else if(type==2){
						txt= getString(R.string.me_account_social_msg_updatefb);
					}
					// The update button binds the new id under a progress indicator through
					// addFacebookFriends; the cancel button hides progress and logs out of
					// Facebook so the old binding stays.
					updateAccountDialog=DialogUtils.showTwoButtonDialog(InviteFriendCommentActivity.this, txt, getString(R.string.dlg_title_notice), getString(R.string.me_account_social_btn_update), getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									showProgress(R.string.msg_waiting, true);
									SharePresenter presenter=(SharePresenter)getPresenter();
									if(type==1) {
										StatisticsAgent.getInstance().onEvent("04020408");
										presenter.getContactModule().addLinkFriends(new String[]{""}, uid);
									}else if(type==2){
										StatisticsAgent.getInstance().onEvent("04020409");
										presenter.getContactModule().addFacebookFriends(new String[]{""}, uid);
									}
									dialog.dismiss();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									showProgress(R.string.msg_waiting,false);
									if (type==1) {
										VKSdk.logout();
									}else if(type==2){
										try {
											LoginManager.getInstance().logOut();
										} catch (Exception e) {
										}
									}
									dialog.dismiss();
								}
							});
					// Neither touching outside nor Back closes the dialog, so it only goes away
					// through one of its two buttons.
					updateAccountDialog.setCanceledOnTouchOutside(false);
					updateAccountDialog.setCancelable(false);
					updateAccountDialog.show();
				} else {
					showProgress(R.string.msg_waiting, true);
					// Same binding call as the update button, made directly because no other
					// Facebook id is bound; the progress indicator stays up until a later callback
					// hides it.
					presenter.getContactModule().addFacebookFriends(new String[]{""},presenter.facebookUserId);
				}
			}

			@Override
			public void onFacebookLoginCancel() {
				showProgress("", false);
			}

			@Override
			public void onFacebookLoginError() {
				showProgress("", false);
				Toast.makeText(InviteFriendCommentActivity.this, getString(R.string.err_txt_fb_token_invalid), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNoFacebookToken() {
				// Starting login through the button sends its result to onActivityResult, which
				// passes it on to callbackManager and on to the presenter's login callback.
				fbLoginButton.performClick();
			}

			@Override
			public void onFacebookTokenReady() {
				// Refreshes the cached profile, then builds a link share with the invite title, a
				// single-space description, the app link and a fixed preview image.
				Profile.fetchProfileForCurrentAccessToken();
				ShareLinkContent content = new ShareLinkContent.Builder().
						setContentTitle(getString(R.string.coments_friend_moments_link2_txt)).
						setContentDescription(" ").
						setContentUrl(Uri.parse(getString(R.string.app_link))).
						setImageUrl(Uri.parse("http://static.chatapp.example/v2/system_source/art2.png")).
						build();
				shareDialog.show(content);
			}

			@Override
			public void onVkLoggedIn() {
				// May be null, since loadShareBitmap returns null when the asset cannot be read or
				// decoded.
				Bitmap bitmap = loadShareBitmap();

				// Posts the invite text with share.png attached as a PNG under the stored VK user
				// id; all three listener outcomes hide progress, but only a completed post records
				// a statistics event.
				new VKShareDialog()
						.setUserId(((SharePresenter) getPresenter()).vkUserId)
						.setText(getString(R.string.coments_friend_moments_link1_txt))
						.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())})
						.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
							@Override
							public void onVkShareComplete(int postId) {
								showProgress(null, false);
								StatisticsAgent.getInstance().onEvent("02047115");
							}

							@Override
							public void onVkShareCancel() {
								showProgress(null, false);
							}

							@Override
							public void onVkShareError(VKError error) {
								showProgress(null, false);
							}
						})
						.show(fragmentManager, "");
			}

			@Override
			public void onShareSuccess() {
				// Hides the progress indicator and records the share in statistics.
				showProgress("", false);
				StatisticsAgent.getInstance().onEvent("02047114");
			}

			@Override
			public void onError(int errMode, String errMsg) {
				// Only error codes -210 and -50 lead to the "account already used" dialog for the
				// current network; any other code is handled by ErrorToast.
				if (errMode == -210 || errMode == -50){
					showProgress(null, false);

					if (shareType.equals("fb_share")){
						// Facebook case: the message names Facebook and the OK button logs out of
						// Facebook.
						final int type=2;
						String txt="";
						if(type==1){
							txt= getString(R.string.me_account_social_msg_usedvk);
						}else if(type==2){
							txt= getString(R.string.me_account_social_msg_usedfb);
						}
						// The dialog has only an OK button and cannot be cancelled, so dismissing
						// it always logs out of the network in question.
						accountUsedDialog=DialogUtils.showOkResDialog(InviteFriendCommentActivity.this, txt, R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if(type==1) {
									VKSdk.logout();
								}else if(type==2){
									LoginManager.getInstance().logOut();
								}
								dialog.dismiss();
							}
						});
						accountUsedDialog.setCanceledOnTouchOutside(false);
						accountUsedDialog.setCancelable(false);
						accountUsedDialog.show();
					}else if (shareType.equals("vk_share")){
						// VK case: type 1 picks the VK message and the OK button logs out of VK.
						final int type=1;
						String txt="";
						if(type==1){
							txt= getString(R.string.me_account_social_msg_usedvk);
						}else if(type==2){
							txt= getString(R.string.me_account_social_msg_usedfb);
						}
						accountUsedDialog=DialogUtils.showOkResDialog(InviteFriendCommentActivity.this, txt, R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if(type==1) {
									VKSdk.logout();
								}else if(type==2){
									LoginManager.getInstance().logOut();
								}
								dialog.dismiss();
							}
						});
						accountUsedDialog.setCanceledOnTouchOutside(false);
						accountUsedDialog.setCancelable(false);
						accountUsedDialog.show();
					}
				} else {
					ErrorToast.toastIfError(errMode);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Facebook SDK is set up before setContentView inflates the layout, which holds the
		// Facebook LoginButton.
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.layout_invite_friend_comment);

		// A recreated activity reads the name that onSaveInstanceState stored, not the launch
		// intent.
		if (savedInstanceState == null) {
			//get arguments
			friendName = getIntent().getStringExtra("friendName");
		} else {
			//get savedInstanceState
			friendName = savedInstanceState.getString("friendName");
		}

		setTitle(R.string.coments_friend_invit_txt);
		initTitleBar();

		findViewById(R.id.rl_discuss).setOnClickListener(this);
		findViewById(R.id.rl_new_friend_contact).setOnClickListener(this);

		fbShareLayout = (RelativeLayout) findViewById(R.id.rl_new_friend_fb);
		vkShareLayout = (RelativeLayout) findViewById(R.id.rl_new_friend_vk);
		fbShareLayout.setOnClickListener(this);
		vkShareLayout.setOnClickListener(this);

		// Only one social row is visible at a time: VK for a Russian locale, Facebook otherwise.
		if (ContactHelper.isRussianLocale()) {
			fbShareLayout.setVisibility(View.GONE);
			vkShareLayout.setVisibility(View.VISIBLE);
		} else {
			fbShareLayout.setVisibility(View.VISIBLE);
			vkShareLayout.setVisibility(View.GONE);
		}

		fbLoginButton = (LoginButton) findViewById(R.id.fblogin);
		fbLoginButton.setReadPermissions(Arrays.asList(new String[]{"public_profile, email, user_birthday, user_friends"}));
		// One callbackManager serves both login and sharing. The instanceof check rejects a
		// manager that the Factory did not make.
		callbackManager = CallbackManager.Factory.create();
		SharePresenter presenter = (SharePresenter) getPresenter();
		// Registered on the shared LoginManager, so logins started by fbLoginButton report to the
		// presenter.
		LoginManager.getInstance().registerCallback(callbackManager, presenter.facebookLoginCallback);

		shareDialog = new ShareDialog(this);
		if (!(callbackManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		// With this registration, share results arriving through onActivityResult reach the
		// presenter's share callback.
		shareDialog.registerCallback(callbackManager, presenter.facebookShareCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads when restoring.
		outState.putString("friendName", friendName);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rl_discuss:
				// Opens the chat picker to forward the invite text, passing a title, the share
				// label, the invite link text and the two numbers 1 and 0 to ForwardActivity.
				ForwardActivity.startForwardShareText(this,
						this.getString(R.string.coments_friend_choose_link_txt),
						this.getString(R.string.more_social_txt_share),
						1,
						this.getString(R.string.coments_friend_moments_link_txt),
						0);
				StatisticsAgent.getInstance().onEvent("02040000");
				break;
			case R.id.rl_new_friend_contact:

				// 点击面板事件
				InviteContactFriendActivity.launch(InviteFriendCommentActivity.this);
				StatisticsAgent.getInstance().onEvent("02041000");
				break;
			case R.id.rl_new_friend_fb:
				// facebook sdk
				showProgress(R.string.msg_waiting, true);
				// Set before the task starts, because callbacks fired by the task read shareType.
				shareType = "fb_share";
				SharePresenter presenter = (SharePresenter) getPresenter();
				// The presenter's activity3 field is pointed at this activity before the task
				// runs.
				presenter.activity3 = this;
				CustomAsyncTask fbTask = new FacebookTokenLoadTask(presenter);
				// run on the thread pool where supported
				if (DeviceUtils.canUseThreadPool()) {
					// Runs on the shared thread pool, so the token load does not wait behind other
					// tasks on the serial executor.
					fbTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					fbTask.execute();
				}
				StatisticsAgent.getInstance().onEvent("02042000");
				break;
			case R.id.rl_new_friend_vk:
				showProgress(R.string.msg_waiting, true);
				// Same flow as the Facebook row, with VK values for shareType, task and statistics
				// event.
				shareType = "vk_share";
				SharePresenter vkPresenter = (SharePresenter) getPresenter();
				vkPresenter.activity3 = this;
				CustomAsyncTask vkTask = new VkTokenLoadTask(vkPresenter);
				if (DeviceUtils.canUseThreadPool()) {
					vkTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					vkTask.execute();
				}
				StatisticsAgent.getInstance().onEvent("02043000");
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is passed to callbackManager first so Facebook login and share callbacks
		// fire; VKSdk only gets results whose request code is 10485 and whose result is RESULT_OK,
		// so a cancelled VK login never reaches the VK callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (10485 == requestCode && Activity.RESULT_OK == resultCode) {
			VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
				@Override
				public void onResult(final VKAccessToken vkAccessToken) {
					final SharePresenter sharePresenter = (SharePresenter) getPresenter();
					// The id and token are stored on the presenter first, because the dialogs
					// below and onComplete read them from there.
					sharePresenter.vkUserId=vkAccessToken.userId;
					sharePresenter.vkToken=vkAccessToken.accessToken;
					if (!checkLoggedIn(true)) {
						finish();
						return;
					}
					showProgress(R.string.msg_waiting, true);

					// Saves the VK token and user id under fixed keys; commitEdits writes the
					// pending values.
					ConfigManager configManager = ConfigManager.getInstance();
					configManager.putString2("vkSendTokenKey", sharePresenter.vkToken);
					configManager.putString2("s_vkid_key", sharePresenter.vkUserId);
					configManager.commitEdits();
					final AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
					// An empty stored VK uid means nothing is bound yet and binding runs at once;
					// a stored uid that differs, e.g. "5" against a new "7", asks the user before
					// replacing it.
					if (!TextUtils.isEmpty(accountInfo.getPcVKUid()) && !accountInfo.getPcVKUid().equals(sharePresenter.vkUserId)) {
						// type is fixed at 1 here, so the VK message and actions are the ones
						// used.
						final int type=1;
						final  String uid=sharePresenter.vkUserId;
						String txt="";
						if(type==1){
							txt= getString(R.string.me_account_social_msg_updatevk);
						}else if(type==2){
							txt= getString(R.string.me_account_social_msg_updatefb);
						}
						// The update button binds the new VK uid through addLinkFriends; the
						// cancel button hides progress and logs out of VK.
						updateAccountDialog=DialogUtils.showTwoButtonDialog(InviteFriendCommentActivity.this, txt, getString(R.string.dlg_title_notice), getString(R.string.me_account_social_btn_update), getString(R.string.btn_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										showProgress(R.string.msg_waiting, true);
										SharePresenter presenter=(SharePresenter)getPresenter();
										if(type==1) {
											StatisticsAgent.getInstance().onEvent("04020408");
											presenter.getContactModule().addLinkFriends(new String[]{""}, uid);
										}else if(type==2){
											StatisticsAgent.getInstance().onEvent("04020409");
											presenter.getContactModule().addFacebookFriends(new String[]{""}, uid);
										}
										dialog.dismiss();
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										showProgress(R.string.msg_waiting,false);
										if (type==1) {
											VKSdk.logout();
										}else if(type==2){
											try {
												LoginManager.getInstance().logOut();
											} catch (Exception e) {
											}
										}
										dialog.dismiss();
									}
								});
						updateAccountDialog.setCanceledOnTouchOutside(false);
						updateAccountDialog.setCancelable(false);
						updateAccountDialog.show();
					} else {
						// Same binding call as the update button, made directly because no other
						// VK uid is bound.
						sharePresenter.getContactModule().addLinkFriends(new String[]{""},sharePresenter.vkUserId);
					}
				}

				@Override
				public void onError(VKError error) {
					// Hides progress and shows a toast saying the VK login failed.
					showProgress("", false);
					ToastUtil.showToast(getString(R.string.login_vk_txt_fail));
				}
			});

		}
	}



	/**
	 * Decodes share.png from the app assets; an IOException is swallowed and null is returned, and
	 * a stream that decodes to nothing also gives null.
	 */
	final Bitmap loadShareBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getAssets().open("share.png"));
		} catch (IOException e) {
		}
		return bitmap;
	}


}
