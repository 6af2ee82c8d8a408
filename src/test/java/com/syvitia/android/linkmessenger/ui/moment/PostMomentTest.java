/*
 * Posts a moment with two photos through the add page, then hides my moments from a friend through
 * the privacy screen. The server side is checked by what the friend's timeline returns. The photos
 * are real PNG files written to the cache directory and handed to PhotoSelectManager before the
 * picker's result arrives. The server's answer is read from the stored moment and media rows. The
 * privacy setting is read from bit 8 of the friend's stored value.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.CheckBox;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.MomentDao;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.storage.moment.MomentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostMomentTest {

    /**
     * Writes a 40 by 30 pixel PNG into the app cache under the name and returns its path. Each new
     * name therefore gives a separate file.
     */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private static Moment posted(String text) {
        List<Moment> moments = SnsDbManager.getMomentDao().queryBuilder().where(MomentDao.Properties.Content.eq(text)).list();
        // Returns the first stored moment with the text, or null before one is stored.
        return moments.isEmpty() ? null : moments.get(0);
    }

    /** How many photos of the moment with the text the server has taken (they carry its address), once posted (status 5). */
    private static int uploaded(String text) {
        Moment moment = posted(text);
        int count = 0;
        // Nothing counts until the moment has status 5. From then on, each media row whose large
        // image url starts with http counts once, so a result of 2 means both photos were taken.
        if (moment != null && moment.getStatus() == 5) {
            for (MomentMedia media : SnsDbManager.getMediasByMomentId(moment.getMomentId())) {
                count += media.getUrlBig() != null && media.getUrlBig().startsWith("http") ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aMomentWithTextAndPhotosIsSentAndAFriendIsKeptFromMyMoments() throws Exception {
        // External storage is marked mounted before the app starts, ahead of the camera and photo
        // steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String friend = People.befriend("5552501", "5552502");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_moment);
        TestHost.tap(main, R.id.title_bar_right_btn);
        // Robolectric only records started activities, so the add page is launched by hand from
        // the recorded intent.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MomentAddActivity.class.getName(), post.getComponent().getClassName());
        MomentAddActivity add = TestHost.launch(MomentAddActivity.class, post);

        TestHost.tap(add, R.id.dynamic_add_bottom_camera_img);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The photos are put in the selection before the picker's result is delivered, so the add
        // page finds them when it handles that result.
        PhotoSelectManager.getInstance().addPhoto(photo("lake.png"), "Camera");
        PhotoSelectManager.getInstance().addPhoto(photo("hill.png"), "Camera");
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent());
        TestHost.type(add, R.id.chat_view_media_etit_message, "Weekend hike");
        TestHost.tap(add, R.id.tv_right);
        assertTrue("the post page closes", TestHost.waitFor(add::isFinishing));
        // The add page's result is passed back to the main screen by hand, since Robolectric does
        // not deliver it.
        shadowOf(main).receiveResult(post, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue("the moment and its photos reach the server", TestHost.waitFor(() -> uploaded("Weekend hike") == 2));

        Activity profile = People.profileOf(friend);
        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_privacy_selector);
        Activity privacy = TestHost.follow(profile);
        assertTrue(privacy instanceof MomentPrivilegeActivity);
        CheckBox hideMine = (CheckBox) privacy.findViewById(R.id.privilege_noaccess_box);
        // The box is marked pressed before the click, as a real touch would leave it.
        hideMine.setPressed(true);
        hideMine.performClick();
        assertTrue("the friend no longer sees my moments", TestHost.waitFor(() -> {
            // The friend cache is reloaded on every poll before the friend's value is read, so
            // each check looks at the latest stored row.
            CoreManager2.getInstance().getContactModule().reloadFriendCache();
            return (CoreManager2.getInstance().getContactModule().loadFriendFromDb(friend).getBitVal() & 8L) != 0;
        }));

        People.logIn("5552502");
        List<List<Moment>> pages = new ArrayList<>();
        // A listener keyed by the pages list collects every moment list the module reports. The
        // first page it gets is the friend's timeline requested next.
        CoreManager2.getInstance().getSnsModule().put(pages, new MomentAdapter() {
            @Override
            public void onMomentList(int count, String maxId, List<Moment> moments) {
                pages.add(moments);
            }
        });
        MomentModule.getTimeLine("", "0", "0", 0L);
        assertTrue("the friend's timeline comes", TestHost.waitFor(() -> !pages.isEmpty()));
        for (Moment m : pages.get(0)) {
            // Only the first page returned is checked for my moment.
            assertNotEquals("the friend's timeline leaves my moment out", "Weekend hike", m.getContent());
        }
    }

    @Test
    public void keepingAFriendFromMyMomentsSaysSavedWithoutAnError() throws Exception {
        String friend = People.befriend("5552503", "5552504");
        Activity profile = People.profileOf(friend);
        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_privacy_selector);
        MomentPrivilegeActivity privacy = (MomentPrivilegeActivity) TestHost.follow(profile);
        CheckBox hideMine = (CheckBox) privacy.findViewById(R.id.privilege_noaccess_box);
        hideMine.setPressed(true);
        hideMine.performClick();
        assertTrue("the screen says it is saved", TestHost.waitFor(() -> !privacy.isWaitDialogShowing()
                && privacy.getString(R.string.me_profile_tips_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one toast, the saved one, means no error toast came alongside it.
        assertEquals("and shows no error", 1, ShadowToast.shownToastCount());
        // The box keeps its tick after the save.
        assertTrue("the box stays ticked", hideMine.isChecked());
        assertTrue(TestHost.waitFor(() -> {
            CoreManager2.getInstance().getContactModule().reloadFriendCache();
            return (CoreManager2.getInstance().getContactModule().loadFriendFromDb(friend).getBitVal() & 8L) != 0;
        }));
    }
}
