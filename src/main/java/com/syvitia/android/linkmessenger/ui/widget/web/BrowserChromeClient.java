/*
 * Bridges WebView page events to the app: JavaScript alerts become a native dialog titled with the
 * app name, and load progress and page titles go to the listener that
 * BrowserWebView.setWebViewOnLoadListener writes into the package-private loadListener field.
 * Until a listener is attached, progress and title events get only the default handling.
 */
package com.syvitia.android.linkmessenger.ui.widget.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syvitia.android.linkmessenger.R;

public final class BrowserChromeClient extends WebChromeClient {

    /**
     * The dialog builder.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * The webview load listener.
     */
    BrowserWebView.WebViewLoadListener loadListener;

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView,
     * java.lang.String, java.lang.String, android.webkit.JsResult)
     */
    @Override
    public final boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        // A new builder replaces the stored one on every alert, so the field only ever holds the
        // builder of the most recent dialog.
        dialogBuilder = new AlertDialog.Builder(view.getContext());
        dialogBuilder.setTitle(view.getContext().getString(R.string.app_name));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the JsResult releases the page script that is blocked waiting on
                // alert(). The dialog cannot be dismissed any other way because it is not
                // cancelable.
                result.confirm();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create();
        dialogBuilder.show();
        // Returning true tells WebView the alert is handled here, so it shows no dialog of its
        // own.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.
     * WebView, int)
     */
    @Override
    public final void onProgressChanged(final WebView view, final int progress) {
        // The listener is null until BrowserWebView attaches one, which only takes effect once
        // that view's core field points at this client.
        if (loadListener != null) {
            loadListener.onLoadProgress(progress);
        }
        super.onProgressChanged(view, progress);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public final void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        if (loadListener != null) {
            loadListener.setTitle(title);
        }
    }

}
