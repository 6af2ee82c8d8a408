/*
 * Drives the log-in screens end to end under Robolectric, always starting from an account made by
 * SignUpTest.signUp and then logged out, so the app opens at the log-in entry. The loginScreen
 * helper opens that entry, taps its log-in button and follows the activity it started. Each test
 * then types into fields and taps buttons, and polls with TestHost.waitFor until the core's
 * asynchronous work settles. Log-in state is read from CoreManager's account login module. One
 * test covers an empty password, a wrong password, a right password and log-out; the other two
 * walk the forgotten-password flow from code entry to a new password.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.eventbus.model.LoginEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns the activity that the entry's log-in button started; the instanceof check stops the
     * test at once if the tap led elsewhere, so callers can rely on the log-in field ids.
     */
    private static Activity loginScreen() throws Exception {
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_login);
        Activity login = TestHost.follow(entry);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void loginWithEmptyWrongAndRightPasswordThenLogOut() throws Exception {
        // signUp leaves the new account logged in, so this logout must come before the log-in
        // entry can be reached; the assertion confirms that starting state.
        SignUpTest.signUp("5550102", "secret12");
        MyApplication.logout(RuntimeEnvironment.getApplication());
        assertFalse(CoreManager.getInstance().getAccountLoginModule().isLogined());

        Activity login = loginScreen();
        TestHost.type(login, R.id.txt_user_name, "5550102");
        TestHost.type(login, R.id.txt_user_pwd, "");
        // The OK button's enabled state follows the password field, so typing an empty string is
        // enough to check the rule without tapping.
        assertFalse("an empty password cannot be sent", login.findViewById(R.id.btn_ok).isEnabled());

        // The subscriber is registered before the tap so that a kick-out posted during the refused
        // attempt is counted; it is unregistered right after, so the count covers only this
        // attempt.
        KickOuts kickOuts = new KickOuts();
        EventBus.getDefault().register(kickOuts);
        TestHost.type(login, R.id.txt_user_pwd, "wrong123");
        TestHost.tap(login, R.id.btn_ok);
        // Both a toast and exactly one KICK_OUT event are needed; a second kick-out would keep the
        // count at 2 and fail the wait.
        assertTrue("a wrong password is refused and the session put out",
                TestHost.waitFor(() -> ShadowToast.getLatestToast() != null && kickOuts.count.get() == 1));
        EventBus.getDefault().unregister(kickOuts);
        assertFalse(CoreManager.getInstance().getAccountLoginModule().isLogined());
        // The refusal leaves the log-in screen open, which is why the same activity is reused for
        // the right password below.
        assertFalse(login.isFinishing());

        TestHost.type(login, R.id.txt_user_pwd, "secret12");
        TestHost.tap(login, R.id.btn_ok);
        // A successful log-in finishes the log-in activity and starts MainActivity, which the
        // following follow call picks up.
        assertTrue(TestHost.waitFor(login::isFinishing));
        assertTrue(CoreManager.getInstance().getAccountLoginModule().isLogined());
        assertTrue(TestHost.follow(login) instanceof MainActivity);

        MyApplication.logout(RuntimeEnvironment.getApplication());
        // The pre-login entry is started from the activity that was last followed, not from the
        // main screen object.
        assertTrue("log-out returns to the log-in entry", TestHost.follow(login) instanceof PreLoginActivity);
    }

    /** Counts the times the core puts the session out. */
    public static class KickOuts {
        /**
         * Atomic because EventBus may deliver on the posting thread, which need not be the thread
         * that polls the count in waitFor.
         */
        final AtomicInteger count = new AtomicInteger();

        /**
         * EventBus of this library finds subscriber methods by the public onEvent name and
         * parameter type, so the name must stay; LoginEvent values other than KICK_OUT are
         * ignored.
         */
        public void onEvent(LoginEvent event) {
            if (event == LoginEvent.KICK_OUT) {
                count.incrementAndGet();
            }
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        SignUpTest.signUp("5550107", "secret12");
        MyApplication.logout(RuntimeEnvironment.getApplication());
        // The code from sign-up is kept so the reset request can be told apart: the wait below
        // passes only once a different code exists for the same number.
        String signUpCode = TestHost.smsCode("5550107");

        Activity login = loginScreen();
        TestHost.tap(login, R.id.btn_reg_forget);
        Activity forget = TestHost.follow(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        TestHost.type(forget, R.id.regist_number_edit, "5550107");
        TestHost.tap(forget, R.id.regist_bt_next);
        // Next first shows a confirmation dialog for the number; no code is requested until its OK
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("a new code is sent", TestHost.waitFor(() -> !TestHost.smsCode("5550107").equals(signUpCode)));
        // The verification activity is started only after the code request completes, so the test
        // waits for it to be queued before following it.
        assertTrue(TestHost.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null));
        Activity verification = TestHost.follow(forget);
        assertEquals(VerificationAndLoginActivity.class, verification.getClass());

        // smsCode now returns the newer code sent for the reset, not the sign-up one.
        TestHost.type(verification, R.id.verification_code_eidit, TestHost.smsCode("5550107"));
        TestHost.tap(verification, R.id.verification_next);
        assertTrue("the code is taken", TestHost.waitFor(verification::isFinishing));
        Activity reset = TestHost.follow(verification);
        assertEquals(SetPasswordActivity.class, reset.getClass());
        TestHost.type(reset, R.id.regist_retpass_edit_first, "newpass34");
        TestHost.type(reset, R.id.regist_retpass_edit_second, "newpass34");
        TestHost.tap(reset, R.id.regist_retpass_edit_next);
        assertTrue(TestHost.waitFor(reset::isFinishing));
        Activity next = TestHost.follow(reset);
        // Both paths are accepted here: when a LoginSureActivity appears, its log-in button must
        // be tapped and it must finish before MainActivity is started.
        if (next instanceof LoginSureActivity) {
            TestHost.tap(next, R.id.login_sure_login);
            assertTrue(TestHost.waitFor(next::isFinishing));
            next = TestHost.follow(next);
        }
        assertTrue("logged in with the new password: " + next, next instanceof MainActivity);
        assertTrue(CoreManager.getInstance().getAccountLoginModule().isLogined());
    }

    @Test
    public void passwordResetForAnotherNumberIsConfirmedAndLogsIn() throws Exception {
        // Two accounts are made in this order so 5550112 is the last one logged in; resetting
        // 5550111 afterwards is the different-number case that asks for confirmation.
        SignUpTest.signUp("5550111", "secret12");
        MyApplication.logout(RuntimeEnvironment.getApplication());
        SignUpTest.signUp("5550112", "secret12");
        MyApplication.logout(RuntimeEnvironment.getApplication());

        Activity login = loginScreen();
        TestHost.tap(login, R.id.btn_reg_forget);
        Activity forget = TestHost.follow(login);
        TestHost.type(forget, R.id.regist_number_edit, "5550111");
        TestHost.tap(forget, R.id.regist_bt_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(TestHost.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null));
        Activity verification = TestHost.follow(forget);
        TestHost.type(verification, R.id.verification_code_eidit, TestHost.smsCode("5550111"));
        TestHost.tap(verification, R.id.verification_next);
        assertTrue(TestHost.waitFor(verification::isFinishing));
        Activity reset = TestHost.follow(verification);
        TestHost.type(reset, R.id.regist_retpass_edit_first, "newpass56");
        TestHost.type(reset, R.id.regist_retpass_edit_second, "newpass56");
        TestHost.tap(reset, R.id.regist_retpass_edit_next);
        assertTrue(TestHost.waitFor(reset::isFinishing));
        Activity sure = TestHost.follow(reset);
        assertEquals("another number than the last one asks for a confirmation", LoginSureActivity.class, sure.getClass());

        TestHost.tap(sure, R.id.login_sure_login);
        assertTrue("the confirmation closes once logged in", TestHost.waitFor(sure::isFinishing));
        assertTrue(CoreManager.getInstance().getAccountLoginModule().isLogined());
        assertTrue(TestHost.follow(sure) instanceof MainActivity);
    }
}
