package com.syvitia.android.linkmessenger.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.PreLoginActivity;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.im.core.api.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsLoginEntryWithoutAccountAndMainWhenLoggedIn() throws Exception {
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity first = TestHost.startApp();
        assertEquals(PreLoginActivity.class, first.getClass());
        assertTrue(first.findViewById(R.id.btn_login).isShown());
        assertTrue(first.findViewById(R.id.btn_register).isShown());

        SignUpTest.signUp("5550103", "secret12");
        assertEquals(MainActivity.class, TestHost.startApp().getClass());

        // Started again while logged in, and after the IM library lost its session (a new
        // process): the account data loads meanwhile, and the main screen is asked for once.
        TestHost.launch(LoadingActivity.class, null);
        assertEquals(1, mainScreensAskedFor());
        ApiManager.init(RuntimeEnvironment.getApplication());
        TestHost.launch(LoadingActivity.class, null);
        assertEquals(1, mainScreensAskedFor());
    }

    /**
     * Waits until a main screen is asked for and the background work is done, and counts the main
     * screens asked for since.
     */
    private static int mainScreensAskedFor() throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        int[] count = {0};
        Callable<Boolean> asked = () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                count[0] += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
            return count[0] > 0;
        };
        assertTrue(TestHost.waitFor(() -> asked.call() && background.getActiveCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        asked.call();
        return count[0];
    }
}
