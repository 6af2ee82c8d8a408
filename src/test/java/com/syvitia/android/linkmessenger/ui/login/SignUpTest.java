/*
 * Covers account sign-up under Robolectric against the in-process server. signUp goes from the
 * entry screen through the form, the number confirmation dialog and the code check, typing the
 * code that TestHost.smsCode reports for the number, and returns the screen shown after log-in.
 * signUpWithPhoto adds the avatar step: it gives storage free space, puts one picture into the
 * fake media store, picks it through the album and grid screens, and crops and uploads it. It then
 * decodes only the bounds of the account's big head image. The other tests check the confirmation
 * dialog's texts, the country picker's result and the code field's hint.
 */
package com.syvitia.android.linkmessenger.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.photo.MediaStoreFake;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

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
        // Next only shows the dialog. The test waits for the code only after the dialog's OK
        // button is clicked.
        TestHost.tap(regist, R.id.regist_bt_next);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("the number is shown for confirmation", confirm);
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("the server sends a code", TestHost.waitFor(() -> TestHost.smsCode(number) != null));
        // The verification screen is started for a result once the code step is under way. So the
        // test polls until the next started-for-result intent names VerificationAndLoginActivity,
        // then follows it.
        assertTrue("the verification step opens", TestHost.waitFor(() -> shadowOf(regist).peekNextStartedActivityForResult() != null
                && shadowOf(regist).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                        .equals(VerificationAndLoginActivity.class.getName())));
        Activity verification = TestHost.follow(regist);
        assertTrue(verification instanceof VerificationAndLoginActivity);
        // The code is read back from the server's record for the number, so the test does not
        // depend on its value.
        TestHost.type(verification, R.id.verification_code_eidit, TestHost.smsCode(number));
        TestHost.tap(verification, R.id.verification_next);
        // The verification screen finishing is taken as the end of log-in, and isLogined confirms
        // it on the account module.
        assertTrue("the new account is logged in", TestHost.waitFor(verification::isFinishing));
        assertTrue(CoreManager.getInstance().getAccountLoginModule().isLogined());
        // The returned screen is the one verification started next; the first test expects the
        // photo step there.
        return TestHost.follow(verification);
    }

    @Test
    public void signUpWithVerificationAndPhotoStep() throws Exception {
        Activity after = signUp("5550101", "secret12");
        // The message includes the screen, so a failure names what opened instead.
        assertTrue("the photo step follows: " + after, after instanceof RegistPhotoSelectActivity);
        // Before any photo is chosen, the button reads Skip and leads straight to the main screen.
        assertEquals("Skip", ((TextView) after.findViewById(R.id.btn_pass_next)).getText().toString());
        TestHost.tap(after, R.id.btn_pass_next);
        assertTrue(TestHost.follow(after).getClass().getSimpleName().equals("MainActivity"));
    }

    /**
     * On the photo step of a phone with free space: tap the avatar, pick the album's only picture,
     * crop it and upload it. Returns the size of the photo the new account then has.
     */
    static int[] signUpWithPhoto(String number, int width, int height) throws Exception {
        // StatFs for both directories is given nonzero free and available blocks, so storage
        // checks on either path see space.
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        }
        // The fake media store is installed and filled before sign-up, so the album screen finds
        // the picture when it loads.
        MediaStoreFake.install();
        MediaStoreFake.addPicture("Camera", "me.jpg", 0xFF3366CC, width, height);
        Activity step = signUp(number, "secret12");
        TestHost.tap(step, R.id.iv_avatar);
        Activity albums = SettingsTest.startedForResult(step);
        ListView albumList = (ListView) albums.findViewById(R.id.album_listview);
        // The test waits for three rows and opens row 1, relying on that row to hold the added
        // picture.
        assertTrue(TestHost.waitFor(() -> albumList.getAdapter().getCount() == 3));
        albumList.performItemClick(albumList.getAdapter().getView(1, null, albumList), 1, 1);
        Activity grid = SettingsTest.startedForResult(albums);
        GridView photos = (GridView) grid.findViewById(R.id.photo_gridview);
        assertTrue(TestHost.waitFor(() -> photos.getAdapter().getCount() > 0));
        // The last grid cell is clicked as the added picture.
        photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).performClick();
        // Results are handed back in order, grid to albums and then albums to the photo step. Only
        // after that is the cropper that the step started picked up.
        SettingsTest.giveBack(albums, grid);
        SettingsTest.giveBack(step, albums);
        Activity cropper = SettingsTest.startedForResult(step);
        assertTrue(cropper instanceof CropImageActivity);
        // Waiting for the save button's listener keeps the tap from coming before the cropper has
        // set it up.
        assertTrue(TestHost.waitFor(() -> cropper.findViewById(R.id.btn_save).hasOnClickListeners()));
        TestHost.tap(cropper, R.id.btn_save);
        assertTrue(TestHost.waitFor(cropper::isFinishing));
        SettingsTest.giveBack(step, cropper);
        // the photo step comes to the front again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(step);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(step);
        // Next uploads the cropped photo. The account's big head image URL becomes non-empty once
        // that is done.
        TestHost.tap(step, R.id.btn_next);
        assertTrue("the new account gets the photo", TestHost.waitFor(
                () -> !TextUtils.isEmpty(CoreManager2.getInstance().getAccountInfo().getPcBigHeadImgUrl())));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CoreManager2.getInstance().getAccountInfo().getPcBigHeadImgUrl().replace("file://", ""), bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    /**
     * Native graphics mode gives the fake picture real pixels, so cropping and decoding report
     * real sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSmallPictureCroppedBecomesTheAccountsPhoto() throws Exception {
        // The 64 by 48 source is not square, so a square result shows the crop was applied.
        int[] size = signUpWithPhoto("5550121", 64, 48);
        assertTrue("square, as cropped: " + size[0] + "x" + size[1], size[0] > 0 && size[0] == size[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargePictureCroppedBecomesTheAccountsPhoto() throws Exception {
        // The 1600 by 1200 source must also come out square; the test does not fix the final side
        // length.
        int[] size = signUpWithPhoto("5550122", 1600, 1200);
        assertTrue("square, as cropped: " + size[0] + "x" + size[1], size[0] > 0 && size[0] == size[1]);
    }

    @Test
    public void theNumberDialogShowsTheTextsItIsGiven() {
        Context app = RuntimeEnvironment.getApplication();
        // Each view is checked against the string id at the same index in texts. The number text
        // passed to the dialog is not among the checked views.
        Dialog dialog = DialogUtils.showVerifyDialog(app, R.string.dlg_title_notice, R.string.setting_txt_faq, "+1 5550117",
                R.string.regist_btn_next_verify, R.string.btn_cancel, null, null);
        int[] views = {R.id.dialog_msg, R.id.dialog_title, R.id.dialog_btn_ok, R.id.dialog_btn_cancel};
        int[] texts = {R.string.dlg_title_notice, R.string.setting_txt_faq, R.string.regist_btn_next_verify, R.string.btn_cancel};
        for (int i = 0; i < views.length; i++) {
            assertEquals(app.getString(texts[i]), ((TextView) dialog.findViewById(views[i])).getText().toString());
        }
    }

    @Test
    public void countrySelectReturnsTheChosenCountry() throws Exception {
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_register);
        Activity regist = TestHost.follow(entry);
        TestHost.tap(regist, R.id.load_country);
        // The country screen is launched by hand from the intent that the registration screen
        // started for a result, and its result is fed back the same way.
        Intent pick = shadowOf(regist).getNextStartedActivityForResult().intent;
        Activity select = TestHost.launch(CountrySelectActivity.class, pick);
        android.widget.ListView list = (android.widget.ListView) select.findViewById(R.id.lst_country);
        assertTrue("countries are listed", list.getAdapter().getCount() > 0);
        // The first country is picked. The English name in its result is what the form must then
        // show.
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
        // This test stops once the verification screen is open; it types no code.
        assertTrue("the verification step opens", TestHost.waitFor(() -> shadowOf(regist).peekNextStartedActivityForResult() != null
                && shadowOf(regist).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                        .equals(VerificationAndLoginActivity.class.getName())));
        Activity verification = TestHost.follow(regist);
        assertTrue(verification instanceof VerificationAndLoginActivity);
        EditText code = (EditText) verification.findViewById(R.id.verification_code_eidit);
        // The hint is polled and compared as a string, including its ellipsis character.
        assertTrue("the hint says the code is awaited",
                TestHost.waitFor(() -> "Waiting for the code…".equals(String.valueOf(code.getHint()))));
    }
}
