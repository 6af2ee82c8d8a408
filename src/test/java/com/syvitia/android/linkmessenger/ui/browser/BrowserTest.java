/*
 * Drives the in-app browser screens under Robolectric. Each test opens a page from the settings
 * tab and calls loaded to fire the web view client's callbacks by hand. It then checks the title
 * bar's right button. The help test also copies the link through the menu, then calls the page's
 * JavaScript bridge from a second thread and idles the main looper before checking the result. The
 * points test first gives the activity module an activity with an extra id, and only then does the
 * settings tab show the points row.
 */
package com.syvitia.android.linkmessenger.ui.browser;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.model.Activity1;
import com.syvitia.im.core.module.activity.ActivityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages inside the app, as the settings open them: the help pages of "about" with their
 * "more" menu, and, once the server has switched the points on, the points pages with the button
 * each of them adds.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /** The page has come: the web view tells its client. */
    static void loaded(WebView web) {
        // The shadow web view only records what was passed to loadUrl, so the client hears about a
        // page only through these calls. Started comes before finished, as it would for a real
        // page, and both use the last URL given to loadUrl.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void helpPageLoadsAndItsLinkIsCopied() throws Exception {
        // About is reached from the settings tab, and the FAQ row from the about screen.
        Activity about = SettingsTest.open(SettingsTest.settingsTab("5550701"), R.id.rl_about);
        Activity page = SettingsTest.open(about, R.id.rl_faq);
        assertEquals(BrowserWebActivity.class, page.getClass());
        assertEquals(page.getString(R.string.setting_txt_faq), SettingsTest.text(page, R.id.title_bar_title));
        WebView web = (WebView) page.findViewById(R.id.browser_webview);
        String url = page.getString(R.string.faq_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View more = page.findViewById(R.id.title_bar_right_btn);
        assertEquals("no menu before the page is there", View.INVISIBLE, more.getVisibility());

        // The menu button shows only after the client has been told that the page finished.
        loaded(web);
        assertEquals(View.VISIBLE, more.getVisibility());
        TestHost.tap(page, R.id.title_bar_right_btn);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btns_view).getVisibility());
        // Copying hides the button panel and leaves the loaded URL as the first item of the
        // clipboard's primary clip.
        TestHost.tap(page, R.id.ll_copy_link);
        assertEquals(View.GONE, page.findViewById(R.id.btns_view).getVisibility());
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the page's script hands over the offline notice, on the script's own thread: no menu, no title
        Throwable[] failed = new Throwable[1];
        // The bridge is looked up under the name android and called off the main thread, as a
        // page's script would call it. Anything thrown is kept in failed, because an exception on
        // another thread would not fail the test by itself.
        Thread script = new Thread(() -> {
            try {
                ((BrowserWebActivity.PageSourceBridge) shadowOf(web).getJavascriptInterface("android"))
                        .showSource(page.getString(R.string.net_net_work_not_available));
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        // join waits for the bridge call to return. idle then runs what it posted to the main
        // looper; without it the menu and the title would still show their old state.
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed[0]);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("", SettingsTest.text(page, R.id.title_bar_title));
    }

    @Test
    public void pointsPagesShowTheirRecordsButton() throws Exception {
        Activity main = SettingsTest.settingsTab("5550702");
        assertFalse("no points until the server switches them on", main.findViewById(R.id.rl_myscore).isShown());
        ActivityModule module = CoreManager2.getInstance().getActivityModule();
        // The module gets an activity for the signed-in user with one extra id. The inner class
        // needs the module instance to be built.
        module.activity = module.new ActivityInfo2(CoreManager2.getInstance().getAccountInfo().getUserName(), new Activity1());
        module.activity.extraIds = new long[]{15001101L};
        // Going to the messages tab and back to settings is what makes the row show once the
        // module has changed.
        TestHost.tap(main, R.id.rb_message);
        TestHost.tap(main, R.id.rb_setting);
        assertTrue(main.findViewById(R.id.rl_myscore).isShown());
        Activity points = SettingsTest.open(main, R.id.rl_myscore);
        assertEquals(PointWebViewActivity.class, points.getClass());
        assertEquals(points.getString(R.string.me_txt_mypoints), SettingsTest.text(points, R.id.title_bar_title));
        WebView web = (WebView) points.findViewById(R.id.browser_webview);
        View more = points.findViewById(R.id.title_bar_right_btn);

        // Each page is loaded by hand, and loaded hands its URL to the client, which sets the
        // button for that URL.
        web.loadUrl(AppUrls.myIntegralUrl);
        loaded(web);
        assertEquals("the points page has none", View.GONE, more.getVisibility());

        web.loadUrl(AppUrls.redeemPointsUrl);
        loaded(web);
        assertEquals("the redeem page has its records", View.VISIBLE, more.getVisibility());
        // On the redeem page the button loads the exchange records URL into the same web view.
        TestHost.tap(points, R.id.title_bar_right_btn);
        assertEquals(AppUrls.exchangeRecordsUrl, shadowOf(web).getLastLoadedUrl());
    }
}
