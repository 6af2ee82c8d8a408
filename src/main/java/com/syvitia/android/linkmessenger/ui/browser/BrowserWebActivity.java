package com.syvitia.android.linkmessenger.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.web.BrowserChromeClient;
import com.syvitia.android.linkmessenger.ui.widget.web.BrowserWebView;
import com.syvitia.android.linkmessenger.ui.widget.web.BrowserWebViewClient;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.utils.AppLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Subclasses can reach webView, rightButton, currentUrl and enableScore, and can override
 * addJsBridge to register a different bridge object.
 */
public class BrowserWebActivity extends BaseActivity  {
    protected BrowserWebView webView;
    ProgressBar loadingBar;

    protected View rightButton;
    private View buttonsView, bottomView;

    private String url;
    private String title;
    private FrameLayout container;
    OfficeTextView titleView;

    /**
     * When non-null, the first load is a POST of these pairs instead of a GET; it comes from the
     * intent and survives recreation through the saved state.
     */
    private HashMap<String, String> parameters;
    /**
     * When true, the more button is set to GONE after every finished page, so the action panel
     * cannot be opened.
     */
    boolean hideMore;
    /**
     * When false, page titles reported by the web view leave the title bar text unchanged.
     */
    boolean changeTitle = true;
    protected boolean enableScore = false;

    /**
     * Set to the cleaned starting URL at the end of onCreate and to each finished page's URL;
     * copy, moment sharing and HTML parsing read it.
     */
    protected String currentUrl;

    /**
     * Only this Uri's scheme is used, to recognise incoming deep links.
     */
    private static final Uri privateMessageUrl = Uri.parse("com.syvitia.android.linkmessenger://message_private_url");

    /**
     * Every id gets the same ToolbarClickListener, which switches on the clicked view's id.
     */
    private final static int[] toolbarButtonIds = {
            R.id.ll_send_friend, R.id.ll_share_dynamic, R.id.ll_copy_link, R.id.ll_refresh, R.id.ll_open_browser
    };

    /**
     * Stays null until the first page body comes back through the bridge; it is replaced on each
     * finished page but left unchanged when the body matches a network-error text.
     */
    private HtmlBean htmlBean;

    /**
     * Shows the more button and lets page titles replace the title bar text.
     */
    public static void start(Context context, String title, String url) {
        startWithOptions(context, title, url, false, true);
    }

    public static void startWithOptions(Context context, String title, String url, boolean hideMore, boolean changeTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_ishide_more", hideMore);
        intent.putExtra("extrs_is_changetitle", changeTitle);
        context.startActivity(intent);
    }

    /**
     * Puts no hideMore or changeTitle extras, so onCreate falls back to false and true.
     */
    public static void startWithParameters(Context context, String title, String url, HashMap<String, String> parameters) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_parameters", parameters);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // After recreation the saved bundle takes precedence over the intent; none of the three
        // start methods puts extrs_is_enable_score, so from them it stays false.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            url = intent.getStringExtra("extrs_url");
            title = intent.getStringExtra("extrs_title");
            parameters = (HashMap<String, String>) intent.getSerializableExtra("extrs_parameters");
            hideMore = intent.getBooleanExtra("extrs_ishide_more", false);
            changeTitle = intent.getBooleanExtra("extrs_is_changetitle", true);
            enableScore = intent.getBooleanExtra("extrs_is_enable_score", false);
        } else {
            url = savedInstanceState.getString("extrs_url");
            title = savedInstanceState.getString("extrs_title");
            parameters = (HashMap<String, String>) savedInstanceState.getSerializable("extrs_parameters");
            hideMore = savedInstanceState.getBoolean("extrs_ishide_more");
            changeTitle = savedInstanceState.getBoolean("extrs_is_changetitle");
            enableScore = savedInstanceState.getBoolean("extrs_is_enable_score", false);
        }
        // The deep link is checked even after recreation, so its URL replaces the saved one.
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Any link with this scheme passes the check, but the URL is only replaced when the link
        // also starts with the full prefix; the rest is taken as-is, without decoding.
        if (data != null && privateMessageUrl.getScheme().equals(data.getScheme())) {
            // Deep link: the target URL follows the fixed prefix the chat links are built with
            String sUrl = data.toString();
            String prefix = "com.syvitia.android.linkmessenger://message_private_url/?iggurl=";
            if (sUrl.startsWith(prefix)) {
                url = sUrl.substring(prefix.length());
            }
        }
        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.trim().toLowerCase();
            if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                url = "http://" + url;
            }
        }

        titleView = (OfficeTextView) findViewById(R.id.title_bar_title);
        webView = (BrowserWebView) findViewById(R.id.browser_webview);
        loadingBar = (ProgressBar) findViewById(R.id.browser_loadingBar);
        container = (FrameLayout) findViewById(R.id.fl_container);
        rightButton = findViewById(R.id.title_bar_right_btn);
        buttonsView = findViewById(R.id.btns_view);
        bottomView = findViewById(R.id.bottom_view);

        ImageView ivRight = (ImageView) findViewById(R.id.iv_right);
        ivRight.setImageResource(R.drawable.ic_message_more);
        // Stays hidden until onPageFinished reveals it or hideMore removes it.
        rightButton.setVisibility(View.INVISIBLE);

        initTitleBar();

        initToolbarButtons();

        //设置WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Caching is off, so every load and reload goes to the network; images fetched over the
        // network are blocked by the next setting.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.core = new BrowserChromeClient();
        webView.setWebChromeClient(webView.core);

        // This client replaces the one set above. Its onPageFinished records the URL, sets the
        // more button's visibility and asks the page for its body.
        webView.setWebViewClient(new BrowserWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;
                if (!hideMore) {
                    rightButton.setVisibility(View.VISIBLE);
                }else{
                    rightButton.setVisibility(View.GONE);
                }

                // Hand the page body to the JS bridge
                if(webView != null){
                    // The script calls showSource on the object added under "android" in
                    // addJsBridge; when no object was added, window.android is undefined and the
                    // page body is not returned.
                    webView.loadUrl("javascript:window.android.showSource(document.body.innerHTML);");
                }
            }
        });

        webView.setWebViewOnLoadListener(new BrowserWebView.WebViewLoadListener() {

            @Override
            public void onLoadProgress(int newProgress) {
                // A value of 100 or more means loading is done and hides the bar.
                if (newProgress < 100) {
                    loadingBar.setProgress(newProgress);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void setTitle(String title) {
                if (changeTitle) {
                    titleView.setText(title);
                }
            }
        });
        addJsBridge(webView);
        // The intent's title shows first; page titles may replace it later while changeTitle is
        // true.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
        if (!TextUtils.isEmpty(url)) {
            // Tabs, newlines and carriage returns are removed anywhere in the URL, not only at its
            // ends.
            url = url.replaceAll("\t", "");
            url = url.replaceAll("\n", "");
            url = url.replaceAll("\r", "");
            url = url.trim();
            if (parameters == null) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else {
                postUrlWithParameters(url,parameters);
            }
        }
        // Lets copy and share use the starting URL before the first page finishes. url itself is
        // later the reference for the back key.
        currentUrl =url;
    }

    protected void addJsBridge(BrowserWebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new PageSourceBridge(), "android");
        }
    }

    final class PageSourceBridge {
        @JavascriptInterface
        public void showSource(final String html) {
            // Called on the JavaScript bridge thread: the views and htmlBean belong to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A body equal to one of the two network-error texts hides the more button and
                    // clears the title; any other body is parsed together with currentUrl.
                    if (getString(R.string.announcement_network_txt).equals(html)
                            || getString(R.string.net_net_work_not_available).equals(html)){
                        rightButton.setVisibility(View.GONE);
                        titleView.setText("");
                    }else{
                        htmlBean = HtmlParser.parse(html, currentUrl);
                    }
                }
            });
        }
    }

    private void initToolbarButtons() {
        // The panel starts hidden and the more button opens it. A tap on buttonsView outside
        // bottomView closes it, while bottomView's empty listener keeps taps on the panel itself
        // from reaching that handler.
        buttonsView.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buttonsView.setVisibility(View.VISIBLE);
            }
        });
        // Swallow clicks on the bottom panel so they don't close it
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        buttonsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buttonsView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideButtons();
            }
        });

        View.OnClickListener listener = new ToolbarClickListener();
        for (int id : toolbarButtonIds) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Each action first closes the panel, then works on the page currently shown.
     */
    private final class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_send_friend:
                hideButtons();
                // Forwarding prefers the parsed title and first image, and falls back to the title
                // bar text when htmlBean is null or its title is empty; the URL comes from the web
                // view, not currentUrl.
                String imagaeUrl = null;
                String title = null;
                if (htmlBean != null) {
                    imagaeUrl = htmlBean.firstImgURL;
                    title = htmlBean.title;
                }
                if (TextUtils.isEmpty(title)) {
                    title = titleView.getText().toString();
                }
                ForwardActivity.startForwardHtml(BrowserWebActivity.this, webView.getUrl(),imagaeUrl,title);
                break;
            case R.id.ll_share_dynamic:
                hideButtons();
                // A non-empty title bar text overwrites the parsed title before sharing, and a
                // null htmlBean is passed through as it is.
                if (htmlBean != null) {
                    String titleHtml = titleView.getText().toString();
                    if (!TextUtils.isEmpty(titleHtml)) {
                        htmlBean.title = titleHtml;
                    }
                }
                MomentAddActivity.startWithHtml(BrowserWebActivity.this, -1, currentUrl, htmlBean);
                break;
            case R.id.ll_copy_link:
                hideButtons();
                // Copies currentUrl, which is the URL of the last finished page or the starting
                // URL.
                IntentHelper.copyToClipboard(BrowserWebActivity.this, currentUrl);
                ToastUtil.showToastRes(R.string.chat_link_post_succeed_txt);
                break;
            case R.id.ll_refresh:
                hideButtons();
                webView.reload();
                hideButtons();
                break;
            case R.id.ll_open_browser:
                hideButtons();
                IntentHelper.openUri(BrowserWebActivity.this, webView.getUrl());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds key=value pairs joined by "&", with a trailing "&"; only values are URL-encoded, so
     * {q: "a b"} gives "q=a+b&". Pair order follows HashMap iteration. Any exception, such as a
     * null value passed to URLEncoder, is logged and nothing is loaded.
     */
    public final void postUrlWithParameters(String url, HashMap<String,String> postData) {
        try {
            String postParam = "";
            Iterator iter = postData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                postParam += entry.getKey() + "=" + URLEncoder.encode((String) entry.getValue(),"UTF-8") + "&";
            }
            if(webView != null){
                webView.postUrl(url, EncodingUtils.getBytes(postParam, "UTF-8"));
            }
        }catch (Throwable e){
            AppLogger.errorLink("Browser loadUrlAndPostData:"+e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Stops the web view and removes its children; destroy is called only when the container
        // view was found. webView is set to null afterwards so later null checks skip it.
        try {
            if(webView != null){
                webView.stopLoading();
                webView.removeAllViews();
                if(container != null){
                    container.removeView(webView);
                    webView.destroy();
                }
                webView = null;
            }
        } catch (Throwable e){
            AppLogger.logError("link",e.getMessage());
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extrs_title", title);
        outState.putString("extrs_url", url);
        outState.putSerializable("extrs_parameters", parameters);
        outState.putBoolean("extrs_ishide_more", hideMore);
        outState.putBoolean("extrs_is_changetitle", changeTitle);
        outState.putBoolean("extrs_is_enable_score", enableScore);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key closes the open panel first; only repeat count 0 goes on to page
        // navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && buttonsView.getVisibility() == View.VISIBLE) {
            hideButtons();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // With no web view or no loaded page, back leaves the activity.
            if(webView == null || webView.getUrl() == null){
                finish();
            } else {
                if (webView.canGoBack()) {
                    // Leave instead of going back past the starting page
                    if(!webView.getUrl().equals(url)){
                        url = webView.getUrl();
                        webView.goBack();
                    }else{
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } else {
            // Other keys, and repeated back presses while the panel is closed, go to the default
            // handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void hideButtons() {
        buttonsView.setVisibility(View.GONE);
    }

}
