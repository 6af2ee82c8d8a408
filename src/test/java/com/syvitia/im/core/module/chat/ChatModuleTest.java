package com.syvitia.im.core.module.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.im.core.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatModuleTest {

    static boolean waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void experiment() throws Exception {
        final CoreManager core = CoreManager.getInstance();
        core.init(RuntimeEnvironment.getApplication());
        core.start();
        core.getSystemSyncModule().connectServer();
        System.out.println("connected: " + waitFor(() -> core.getSystemSyncModule().isConnected()));
        int r = core.getRegisterModule().register("alice@example.org", "Alice", "pw1", "0", "en", "", "US", "us");
        System.out.println("register ret " + r);
        waitFor(() -> false);
        core.getLoginModule().login("alice@example.org", "pw1", null);
        System.out.println("logined: " + waitFor(() -> core.getLoginModule().isLogined()));
        System.out.println("user: " + core.getAccountModule().getUserName() + " info " + core.getAccountInfo());
    }
}
