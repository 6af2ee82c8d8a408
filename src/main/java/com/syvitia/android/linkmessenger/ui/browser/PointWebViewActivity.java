/*
 * Specialises the browser screen for points pages. It launches with a POST parameter map, scoring
 * on and the base toolbar button off, and replaces the page client to track the last started and
 * finished URLs. A load error with code 401 is retried once by POSTing the activity manager's
 * request parameters to the last started URL; the retry flag resets when a page finishes. Back,
 * from the key or the title bar, walks history until the launch URL, and a back that lands on the
 * points page reloads it. Per page the right button becomes a history or invite link, and a script
 * bridge lets pages open contacts or profiles, close the screen, read or clear the red-dot state
 * and report events.
 */
package com.syvitia.android.linkmessenger.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.add.InviteMutiContactFriendActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.web.BrowserWebView;
import com.syvitia.android.linkmessenger.ui.widget.web.BrowserWebViewClient;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;

import java.util.HashMap;

/**
 * 积分商城或者积分明细
 * */
public class PointWebViewActivity extends BrowserWebActivity {
	/**
	 * Small red dot added to the title bar in onCreate; hidden on every page finish and when the
	 * history button is tapped.
	 */
	private ImageView redDotView;
	/**
	 * URL from the launch extras, taken before the base class adds a scheme or strips whitespace;
	 * goBack leaves when the current page equals it.
	 */
	protected String originalUrl;
	/**
	 * URL of the page most recently started, which the 401 retry posts to.
	 */
	protected String lastPageUrl;
	/**
	 * Limits the 401 retry to one per page; cleared in onPageFinished.
	 */
	private boolean errorRetried;

	public static void startPointPage(Context c, String title, String url, HashMap<String, String> parameters) {
		Intent intent = new Intent(c, PointWebViewActivity.class);
		intent.putExtra("extrs_title", title);
		intent.putExtra("extrs_url", url);
		intent.putExtra("extrs_ishide_more", true);
		intent.putExtra("extrs_is_changetitle", true);
		intent.putExtra("extrs_is_enable_score", true);
		intent.putExtra("extrs_parameters", parameters);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Because addJsBridge is overridden, the base onCreate registers PointJsBridge before the
		// first load. The client set below replaces the base one, so the base finish handler, with
		// its button logic and showSource call, no longer runs.
		super.onCreate(savedInstanceState);

		originalUrl = getIntent().getStringExtra("extrs_url");
		webView.setWebViewClient(new BrowserWebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				lastPageUrl = url;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Retry once with the request parameters posted
				if (errorCode == 401 && !errorRetried) {
					errorRetried = true;
					postUrlWithParameters(lastPageUrl, ImCoreProvider.getInstance().getActivityManager().buildRequestParams());
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// backPending is set by goBack; if that back lands on the points page, the page
				// reloads and the rest is skipped, so the reload's own finish updates currentUrl
				// and the button.
				if(backPending) {
					backPending = false;
					if(url.equals(AppUrls.myIntegralUrl)) {
						webView.reload();
						return;
					}
				}
				currentUrl = url;
				updateRightButton(view, url);
				// A page that finished, even after a retry, re-arms the one-time 401 retry for the
				// next load.
				errorRetried = false;
			}
		});

		// The dot is 10dp square, right-aligned, with a 10dp top and right margin inside
		// titleBarLayout.
		redDotView = new ImageView(this);
		int redDotSize = DisplayUtil.dp2px(10);
		RelativeLayout.LayoutParams redDotSP = new RelativeLayout.LayoutParams(redDotSize, redDotSize);
		redDotSP.setMargins(0, redDotSize, redDotSize, 0);
		redDotSP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		redDotView.setImageResource(R.drawable.circle_red);
		titleBarLayout.addView(redDotView, redDotSP);
		redDotView.setVisibility(View.GONE);

		// The title-bar back control shares goBack with the back key.
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private boolean backPending;

	/**
	 * Leaves when there is no page, no history, or the current page is the launch URL; otherwise
	 * goes back one step and flags backPending for onPageFinished.
	 */
	private void goBack() {
		if (webView == null || webView.getUrl() == null) {
			finish();
		} else {
			if (webView.canGoBack()) {
				if(!webView.getUrl().equals(originalUrl)){
					webView.goBack();
					backPending = true;
				}else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Every first back press goes to goBack and returns false; repeats and other keys go to the
	 * base handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 更新积分商城的右按钮
	 */
	protected final boolean updateRightButton(WebView view, String url) {
		boolean handled = false;
		redDotView.setVisibility(View.GONE);
		if (enableScore) {
			if (url.equals(AppUrls.redeemPointsUrl)) {
				rightButton.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_more_history);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsAgent.getInstance().onEvent("04110201");
						redDotView.setVisibility(View.GONE);
						webView.loadUrl(AppUrls.exchangeRecordsUrl);
					}
				});
				handled = true;
			} else if (url.equals(AppUrls.invitationUrl)) {
				rightButton.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_more_invite);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsAgent.getInstance().onEvent("04110105");
						webView.loadUrl(AppUrls.inviteRecordsUrl);
					}
				});
				handled = true;
			} else {
				rightButton.setVisibility(View.GONE);
			}
		} else {
			rightButton.setVisibility(View.GONE);
		}
		return handled;
	}

	@Override
	protected final void addJsBridge(BrowserWebView webView) {
		// Registers PointJsBridge under the same "android" name at any API level, in place of
		// PageSourceBridge, so htmlBean is not filled on these pages.
		webView.addJavascriptInterface(new PointJsBridge(this), "android");
	}

	final class PointJsBridge {
		Context mContext;

		PointJsBridge(Context c) {
			mContext = c;
		}

		/**
		 * Web跳转好友页面
		 */
		@JavascriptInterface
		public void toContact() {
			InviteMutiContactFriendActivity.start(mContext);
		}

		/**
		 * Web跳转用户资料页
		 */
		@JavascriptInterface
		public void toProfile(String userId,int jumpType) {
			ProfileNavigator.openProfile(mContext, userId, null, jumpType);
		}

		/**
		 * Web关闭web页面
		 */
		@JavascriptInterface
		public void closeWebView() {
			finish();
		}

		/**
		 * Web是否显示红点
		 */
		@JavascriptInterface
		public int isDetailNeedRedot() {
			return ImCoreProvider.getInstance().getActivityManager().isStoredUser() ? 1 : 0;
		}

		/**
		 * Web清除红点
		 */
		@JavascriptInterface
		public void clickDetailRedot() {
			// Removes the new-score key and commits only when getEditor() returns an editor.
			ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
			if (activityManager.getEditor() != null) {
				activityManager.editor.remove(ActivityManager2.newScoreKey);
				activityManager.editor.commit();
			}
		}

		/**
		 * 统计上报事件
		 */
		@JavascriptInterface
		public void submitUserAction(String m_actionId) {
			StatisticsAgent.getInstance().onEvent(m_actionId);
		}

		/**
		 * 关闭输入法
		 */
		@JavascriptInterface
		public void closeInputMethod() {
			InputMethodUtil.hideSoftInput(webView);
		}
	}
}
