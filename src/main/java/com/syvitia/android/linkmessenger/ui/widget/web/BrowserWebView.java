package com.syvitia.android.linkmessenger.ui.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BrowserWebView extends WebView {

    /**
     * The chrome client that receives the load listener.
     */
    public BrowserChromeClient core;

    public BrowserWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the webview on load listener.
     *
     * @param loadListener
     *            the loadListener to set
     */
    public void setWebViewOnLoadListener(final WebViewLoadListener loadListener) {
        if (core != null) {
            core.loadListener = loadListener;
        }
    }

    /**
     * Receives load progress and page title updates.
     * 
     */
    public interface WebViewLoadListener {
        /**
         * On load progress.
         * 
         * @param progress
         *            the progress
         */
        void onLoadProgress(int progress);

        /**
         * Sets the title.
         * 
         * @param title
         *            the title to set
         */
        void setTitle(String title);
    }
}
