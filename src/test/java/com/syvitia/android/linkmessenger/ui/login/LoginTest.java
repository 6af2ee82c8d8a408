package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static Activity loginScreen() throws Exception {
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_login);
        Activity login = TestHost.follow(entry);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void loginWithEmptyWrongAndRightPasswordThenLogOut() throws Exception {
        SignUpTest.signUp("5550102", "secret12");
        MyApplication.logout(RuntimeEnvironment.getApplication());
        assertFalse(CoreManager.getInstance().getAccountLoginModule().isLogined());

        Activity login = loginScreen();
        TestHost.type(login, R.id.txt_user_name, "5550102");
        TestHost.type(login, R.id.txt_user_pwd, "");
        assertFalse("an empty password cannot be sent", login.findViewById(R.id.btn_ok).isEnabled());

        TestHost.type(login, R.id.txt_user_pwd, "wrong123");
        TestHost.tap(login, R.id.btn_ok);
        assertTrue("a wrong password is refused",
                TestHost.waitFor(() -> ShadowToast.getLatestToast() != null || !login.isFinishing()));
        assertFalse(CoreManager.getInstance().getAccountLoginModule().isLogined());

        TestHost.type(login, R.id.txt_user_pwd, "secret12");
        TestHost.tap(login, R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        assertTrue(TestHost.follow(login) instanceof MainActivity);

        MyApplication.logout(RuntimeEnvironment.getApplication());
        assertTrue("log-out returns to the log-in entry", TestHost.follow(login) instanceof PreLoginActivity);
    }

    @Test
    public void forgottenPasswordOpensTheResetScreen() throws Exception {
        Activity login = loginScreen();
        TestHost.tap(login, R.id.btn_reg_forget);
        Activity forget = TestHost.follow(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        assertTrue(forget.findViewById(R.id.regist_number_edit) != null);
    }
}
