/*
 * Drives the signed-in user's own profile screen from the app's start under Robolectric and checks
 * that edits reach the account held by CoreManager2. Both tests sign up a fresh number, reach the
 * profile through the settings tab with myProfile, act on the screen, then poll with
 * TestHost.waitFor until the account and the view show the change, since updates arrive
 * asynchronously.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.CoreManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /** From the settings tab to my profile. */
    private static Activity myProfile() throws Exception {
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_profile);
        // follow returns the screen the main activity started; the instanceof check fails the test
        // early if the profile row opened anything else.
        Activity profile = TestHost.follow(main);
        assertTrue(profile instanceof ProfileMeActivity);
        return profile;
    }

    @Test
    public void changeMyName() throws Exception {
        People.signUp("5551495");
        Activity profile = myProfile();
        // Checked before any edit: for a just-created account the ID row is still enabled.
        assertTrue("a new account may still set its ID", profile.findViewById(R.id.item_id).isEnabled());
        TestHost.tap(profile, R.id.item_nickname);
        People.input("Annie");
        // The account is polled first, then the view, since the name on screen is only expected
        // once the account has taken it.
        assertTrue("the account takes the name", TestHost.waitFor(
                () -> "Annie".equals(CoreManager2.getInstance().getAccountInfo().getNickName())));
        assertTrue(TestHost.waitFor(() -> ((OfficeTextView) profile.findViewById(R.id.tv_name)).getText().toString().equals("Annie")));
    }

    @Test
    public void changeMyPhoto() throws Exception {
        People.signUp("5551496");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A 200 by 200 solid blue PNG is written to the cache directory so the album step has a
        // real, decodable file to hand on.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity profile = myProfile();
        TestHost.tap(profile, R.id.iv_avatar);
        // Tapping the avatar shows a list dialog of choices; clicking its first row is expected to
        // start the album for a result.
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = People.find(choices.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        // The album's result intent is empty, so the chosen picture is registered with
        // PhotoSelectManager before the OK result is delivered.
        PhotoSelectManager.getInstance().add(picture.getAbsolutePath(), "Camera");
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent());

        // Handling that result asks for the crop screen, whose intent is launched for real so its
        // save path runs.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Activity cropper = TestHost.launch(CropImageActivity.class, crop.intent);
        // The save button gets its listener only once the cropper is ready, so tapping earlier
        // would do nothing.
        assertTrue(TestHost.waitFor(() -> cropper.findViewById(R.id.btn_save).hasOnClickListeners()));
        TestHost.tap(cropper, R.id.btn_save);
        assertTrue(TestHost.waitFor(cropper::isFinishing));
        // The cropper's own result code and data are fed back to the profile, completing the
        // request the profile started.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue("the account gets the new photo", TestHost.waitFor(
                () -> !TextUtils.isEmpty(CoreManager2.getInstance().getAccountInfo().getPcSmallHeadImgUrl())));
    }
}
