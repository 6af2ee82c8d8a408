/*
 * Routes WebView navigation by URL. http, https and ftp links load inside the view; market:,
 * mailto: and tel: links and any URL ending in .apk go to IntentHelper.openUri; all other schemes
 * are dropped. Both shouldOverrideUrlLoading and onPageFinished send external links through
 * openExternal. openExternal keeps a lazily created list of URLs it has already opened, so each
 * distinct URL launches an external app at most once per client instance. Navigations whose URL
 * contains type=eventlisten also report an event to StatisticsAgent. A load error while the
 * network is unavailable replaces the page with a local announcement text.
 */
package com.syvitia.android.linkmessenger.ui.widget.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.utils.NetworkUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class BrowserWebViewClient extends WebViewClient {

    /**
     * These are matched as prefixes of the lowercased URL, and only these schemes are loaded
     * inside the view.
     */
    private static final String[] httpPrefixes       = { "http://", "https://", "ftp://" };
    /**
     * These schemes must leave the WebView for another app. They are checked before httpPrefixes,
     * and the .apk suffix test takes precedence over both.
     */
    private static final String[] appSchemePrefixes = { "market://", "mailto:", "tel:" };

    /**
     * 存放已经处理过的链接
     */
    private List<String>			handledUrls;

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
     * int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        if (view != null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The fallback page is shown only when the device has no network; any other error
            // keeps the default error handling.
            if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                // The announcement string resource is rendered as UTF-8 HTML in place of the
                // failed page.
                view.loadDataWithBaseURL("", view.getContext().getString(R.string.announcement_network_txt), "text/html", "UTF-8", "");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView,
     * android.webkit.SslErrorHandler, android.net.http.SslError)
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        if (view != null) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public void onLoadResource(final WebView view, final String url) {
        if (view != null) {
            super.onLoadResource(view, url);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            super.onPageFinished(view, url);
            // Network images are unblocked on every finished page, whether or not blocking was set
            // earlier.
            view.getSettings().setBlockNetworkImage(false);
            // This repeats the external-link check for pages that reached the WebView without
            // passing through shouldOverrideUrlLoading. The history in openExternal stops a URL
            // already opened on that path from launching twice.
            if (!url.toLowerCase().endsWith(".apk")) {
                for (int i = 0; i < appSchemePrefixes.length; i++) {
                    if (url.toLowerCase().startsWith(appSchemePrefixes[i])) {
                        openExternal(view.getContext(), url);
                        return;
                    }
                }
            } else {
                openExternal(view.getContext(), url);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
     * java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView
     * , java.lang.String)
     */
    @SuppressLint("DefaultLocale")
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true for an empty URL or a missing view cancels the navigation outright.
        if (TextUtils.isEmpty(url) || view == null) {
            return true;
        }
        final String tmpUrl = url.trim();
        // 统计处理
        if (tmpUrl.contains("type=eventlisten")) {
            // Example: for a?type=eventlisten&event_id=42 the split gives ["a?type=eventlisten&",
            // "=42"], so the reported event id is "=42", including the leading '=' and anything
            // that follows it.
            final String[] vals = tmpUrl.split("event_id");
            if (vals != null && vals.length > 1) {
                StatisticsAgent.getInstance().onEvent(vals[1]);
            }
        }

        // The .apk check comes before scheme matching, so an http link to an .apk file is opened
        // externally instead of loading in the view.
        if (!tmpUrl.toLowerCase().endsWith(".apk")) {
            // 网址中可能包含market:// mailto:,这时需要跳转到其他页面
            for (int i = 0; i < appSchemePrefixes.length; i++) {
                if (tmpUrl.toLowerCase().startsWith(appSchemePrefixes[i])) {
                    openExternal(view.getContext(), tmpUrl);
                    return true;
                }
            }
            for (int i = 0; i < httpPrefixes.length; i++) {
                if (tmpUrl.toLowerCase().startsWith(httpPrefixes[i])) {
                    // The URL is loaded manually and true is returned, which keeps the navigation
                    // inside this view.
                    view.loadUrl(tmpUrl);
                    return true;
                }
            }
            // Any other scheme, for example an intent: URL, is neither loaded nor opened
            // externally.
            return true;
        } else {
            openExternal(view.getContext(), tmpUrl);
        }
        // Every path returns true, so WebView never continues a navigation on its own after this
        // callback.
        return true;
    }

    /**
     * Opens url through IntentHelper unless this client has opened the exact same string before,
     * compared case-sensitively. The history list is never cleared, so it grows with each distinct
     * external URL.
     */
    private void openExternal(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // 避免多次跳转相同处理过的外链接
            boolean isHandle = true;
            if (handledUrls != null) {
                int num = handledUrls.size();
                for (int i = 0; i < num; i++) {
                    String handledUrl = handledUrls.get(i);
                    if (handledUrl.equals(url)) {
                        isHandle = false;
                        break;
                    }
                }
            } else {
                // The list is created on first use, so the first URL is always treated as new.
                handledUrls = new ArrayList<String>();
            }
            if (isHandle) {
                // The URL is recorded before the launch, so it counts as handled even if opening
                // it throws.
                handledUrls.add(url);
                IntentHelper.openUri(context, url);
            }
        }
    }

}
