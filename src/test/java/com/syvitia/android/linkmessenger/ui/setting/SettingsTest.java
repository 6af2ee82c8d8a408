package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Logged in, the settings tab of the main screen. */
    static MainActivity settingsTab(String number) throws Exception {
        SignUpTest.signUp(number, "secret12");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        return main;
    }

    /** Taps a row of the settings tab and returns the screen it opens. */
    static Activity open(MainActivity main, int row) throws Exception {
        TestHost.tap(main, row);
        return TestHost.follow(main);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity main = settingsTab("5550301");
        Activity about = open(main, R.id.rl_about);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(((android.widget.TextView) about.findViewById(R.id.tv_version)).getText().length() > 0);
    }
}
