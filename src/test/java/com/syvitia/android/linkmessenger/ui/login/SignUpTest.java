package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.im.core.CoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * From the log-in entry: sign up with a number, a name and a password, confirm the number,
     * type the code the server sent, and the new account is logged in.
     */
    public static Activity signUp(String number, String password) throws Exception {
        Activity entry = TestHost.startApp();
        assertTrue(entry instanceof PreLoginActivity);
        TestHost.tap(entry, R.id.btn_register);
        final Activity regist = TestHost.follow(entry);
        assertTrue(regist instanceof RegistActivity);
        TestHost.type(regist, R.id.regist_number_edit, number);
        TestHost.type(regist, R.id.regist_txt_name_edit, "Ann");
        TestHost.type(regist, R.id.regist_txt_passwd_edit, password);
        TestHost.tap(regist, R.id.regist_bt_next);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("the number is shown for confirmation", confirm);
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("the server sends a code", TestHost.waitFor(() -> TestHost.smsCode(number) != null));
        assertTrue("the verification step opens", TestHost.waitFor(() -> shadowOf(regist).peekNextStartedActivityForResult() != null
                && shadowOf(regist).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                        .equals(VerificationAndLoginActivity.class.getName())));
        Activity verification = TestHost.follow(regist);
        assertTrue(verification instanceof VerificationAndLoginActivity);
        TestHost.type(verification, R.id.verification_code_eidit, TestHost.smsCode(number));
        TestHost.tap(verification, R.id.verification_next);
        assertTrue("the new account is logged in", TestHost.waitFor(verification::isFinishing));
        assertTrue(CoreManager.getInstance().getAccountLoginModule().isLogined());
        return TestHost.follow(verification);
    }

    @Test
    public void signUpWithVerificationAndPhotoStep() throws Exception {
        Activity after = signUp("5550101", "secret12");
        assertTrue("the photo step follows: " + after, after instanceof RegistPhotoSelectActivity);
        assertEquals("Skip", ((TextView) after.findViewById(R.id.btn_pass_next)).getText().toString());
        TestHost.tap(after, R.id.btn_pass_next);
        assertTrue(TestHost.follow(after).getClass().getSimpleName().equals("MainActivity"));
    }

    @Test
    public void countrySelectReturnsTheChosenCountry() throws Exception {
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_register);
        Activity regist = TestHost.follow(entry);
        TestHost.tap(regist, R.id.load_country);
        Intent pick = shadowOf(regist).getNextStartedActivityForResult().intent;
        Activity select = TestHost.launch(CountrySelectActivity.class, pick);
        android.widget.ListView list = (android.widget.ListView) select.findViewById(R.id.lst_country);
        assertTrue("countries are listed", list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent result = shadowOf(select).getResultIntent();
        String name = result.getStringExtra(CountrySelectActivity.countryNameEnKey);
        shadowOf(regist).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(name, ((TextView) regist.findViewById(R.id.regist_phone_country_name)).getText().toString());
    }

    @Test
    public void codeFieldTellsThatTheCodeIsOnItsWay() throws Exception {
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_register);
        Activity regist = TestHost.follow(entry);
        TestHost.type(regist, R.id.regist_number_edit, "5550116");
        TestHost.type(regist, R.id.regist_txt_name_edit, "Ann");
        TestHost.type(regist, R.id.regist_txt_passwd_edit, "secret12");
        TestHost.tap(regist, R.id.regist_bt_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("the verification step opens", TestHost.waitFor(() -> shadowOf(regist).peekNextStartedActivityForResult() != null
                && shadowOf(regist).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                        .equals(VerificationAndLoginActivity.class.getName())));
        Activity verification = TestHost.follow(regist);
        assertTrue(verification instanceof VerificationAndLoginActivity);
        EditText code = (EditText) verification.findViewById(R.id.verification_code_eidit);
        assertTrue("the hint says the code is awaited",
                TestHost.waitFor(() -> "Waiting for the code…".equals(String.valueOf(code.getHint()))));
    }
}
