/*
 * Checks which screen the app opens at start: with no account logged in it is the pre-login entry
 * showing both log-in and register buttons, and once SignUpTest.signUp has left an account logged
 * in, a fresh start opens MainActivity.
 */
package com.syvitia.android.linkmessenger.ui.main;

import android.app.Activity;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.PreLoginActivity;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsLoginEntryWithoutAccountAndMainWhenLoggedIn() throws Exception {
        // Confirms that Robolectric runs MyApplication as the application, so its start-up code
        // applies to these screens.
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity first = TestHost.startApp();
        assertEquals(PreLoginActivity.class, first.getClass());
        assertTrue(first.findViewById(R.id.btn_login).isShown());
        assertTrue(first.findViewById(R.id.btn_register).isShown());

        SignUpTest.signUp("5550103", "secret12");
        assertEquals(MainActivity.class, TestHost.startApp().getClass());
    }
}
