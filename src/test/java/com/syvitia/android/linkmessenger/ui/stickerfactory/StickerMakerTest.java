/*
 * Drives the sticker maker screens end to end under Robolectric: from the settings tab into the
 * avatar maker or sticker factory, through face selection and the face dialog, to the stored
 * avatars and saved stickers, then on to forwarding a saved sticker into a chat and deleting one
 * in edit mode. Each test signs up its own user first, either directly or through
 * ChatPeople.befriend. It then seeds its data with the helpers before opening any screen:
 * solid-colour PNGs in the cache directory, stored avatars, and a two-frame GIF registered through
 * StickerMakePresenter.saveFaceSaved. openMaker clears the first-visit flag, so its tap lands on
 * StickerFactory rather than on the avatar maker seen in the first test. The last test calls the
 * frame-config parser directly.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.stickerfactory.frame.FrameInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.StickerMakePresenter;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.system.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import magick.ImageInfo;
import magick.MagickImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerMakerTest {

    /**
     * All fixture files share this one directory, so the helpers give each file a distinct name
     * within a test (photo, avatar, s1, s2, made, made.gif).
     */
    private static File dir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /**
     * Creates a size by size ARGB_8888 bitmap filled with one colour, saves it as name.png through
     * ImageUtil.saveBitmap and returns the path; for example png("avatar", Color.YELLOW, 40)
     * yields a 40 by 40 yellow avatar.png in the cache directory.
     */
    private static String png(String name, int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        String path = new File(dir(), name + ".png").getPath();
        ImageUtil.saveBitmap(b, path);
        return path;
    }

    @Test
    public void anAvatarIsMadeFromAPickedPhoto() throws Exception {
        // With face_first_into not yet cleared, the gifSticker entry opens AvatarMakingActivity,
        // and its prompt fragment is expected.
        SignUpTest.signUp("5551801", "secret12");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_gifSticker);
        AvatarMakingActivity maker = (AvatarMakingActivity) TestHost.follow(main);
        assertTrue("the first visit shows how to make one",
                maker.getSupportFragmentManager().findFragmentByTag("FacePromptDialogFragment") != null);

        TestHost.tap(maker, R.id.iv_left);
        // The album request is captured here so that its result can later be delivered to that
        // same request.
        Intent album = shadowOf(maker).getNextStartedActivityForResult().intent;
        // Also takes the start recorded on the application off its queue, so it is not left there
        // for later lookups.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The photo is handed over through the PhotoSelectionManager singleton before the result
        // arrives, because the result intent carries no data (null).
        PhotoSelectionManager.getInstance().addImage(png("photo", Color.YELLOW, 200), "Camera");
        shadowOf(maker).receiveResult(album, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.iv_ok).getVisibility());
        // Advances the main looper clock by 100 ms so that steps posted with a delay after the
        // photo loads run before the camera tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        TestHost.tap(maker, R.id.iv_camera);
        Activity faces = TestHost.follow(maker);
        assertTrue("the face pages open: " + faces, faces instanceof StickerFaceSelectActivity);
        // The masked avatar reaches the face pages as the "picture_avatar" extra, and the same
        // path must be the first avatar stored for page 0.
        String avatar = faces.getIntent().getStringExtra("picture_avatar");
        assertTrue("the masked face is saved", new File(avatar).exists());
        assertEquals(avatar, CoreManager.getInstance().getStickerImageModule().getAvatars(0).get(0).getAvatarPath());
    }

    /** The sticker maker, opened from the settings tab once its first visit is over. */
    private static StickerFactory openMaker() throws Exception {
        // The flag is committed before startApp, so the gifSticker entry leads to StickerFactory
        // instead of the first-visit avatar maker.
        SystemConfig.getInstance().putBoolean("face_first_into", false);
        SystemConfig.getInstance().commit();
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_gifSticker);
        return (StickerFactory) TestHost.follow(main);
    }

    /**
     * Builds the item view from the adapter and fires the click with the position passed as both
     * position and id. It then idles the main looper, so the handlers posted by the click have run
     * before the caller checks anything.
     */
    private static void clickItem(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFaceIsPickedRenderedWithTheAvatarAndSaved() throws Exception {
        SignUpTest.signUp("5551802", "secret12");
        String avatar = png("avatar", Color.YELLOW, 40);
        // The avatar is stored before the maker opens, so the avatar grid shows it at position 0.
        CoreManager.getInstance().getStickerImageModule().addAvatar(avatar);
        StickerFactory maker = openMaker();
        // The face templates install in the background, so the test polls until exactly one is
        // present.
        assertTrue("the app installs its face templates",
                TestHost.waitFor(() -> CoreManager.getInstance().getStickerImageModule().getFaces().size() == 1));
        clickItem((GridView) maker.findViewById(R.id.grid_Avatar), 0);
        StickerFaceSelectActivity pages = (StickerFaceSelectActivity) TestHost.follow(maker);
        // Clicking the avatar passes its own path, unchanged, to the face pages.
        assertEquals(avatar, pages.getIntent().getStringExtra("picture_avatar"));

        FaceSelectFragment page = (FaceSelectFragment) pages.getSupportFragmentManager().getFragments().get(0);
        // The first item gets an animation only once its template has been drawn with the avatar,
        // and the template yields two frames.
        assertTrue("the face is drawn with the avatar", TestHost.waitFor(() -> !page.items.isEmpty() && page.items.get(0).animation != null));
        assertEquals(2, page.items.get(0).animation.getNumberOfFrames());
        clickItem((GridView) page.getView().findViewById(R.id.gv_emoji), 0);
        // The dialog opened from the emoji grid carries the tag "1".
        FaceDialogFragment dialog = (FaceDialogFragment) pages.getSupportFragmentManager().findFragmentByTag("1");
        assertNotNull("the face opens in its dialog", dialog);

        dialog.getView().findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous. It produces one record for page 0, whose GIF must be animated
        // with the same two frames and whose single-frame file must not be empty.
        assertTrue("the sticker is saved",
                TestHost.waitFor(() -> CoreManager.getInstance().getStickerImageModule().getSavedFaces(0).size() == 1));
        StickerFaceSaved saved = CoreManager.getInstance().getStickerImageModule().getSavedFaces(0).get(0);
        MagickImage gif = new MagickImage(new ImageInfo(saved.getFacePath()));
        assertTrue(gif.isAnimatedImage());
        assertEquals(2, gif.breakFrames().length);
        assertTrue(new File(saved.getSingleFramePath()).length() > 0);
    }

    /** A made sticker as the face dialog saves it: its GIF, its first frame, its record. */
    private static String madeSticker() throws Exception {
        // A red and a blue 32 px PNG are read as MagickImages and joined into one multi-frame
        // image in GIF format.
        MagickImage[] frames = {new MagickImage(new ImageInfo(png("s1", Color.RED, 32))),
                new MagickImage(new ImageInfo(png("s2", Color.BLUE, 32)))};
        MagickImage gif = new MagickImage(frames);
        gif.setImageFormat("gif");
        String path = new File(dir(), "made.gif").getPath();
        gif.writeImage(new ImageInfo(path));
        // Registers the GIF together with a separate red PNG as its first frame. The returned GIF
        // path is what later tests compare with the forward extra and with the deleted file.
        StickerMakePresenter.saveFaceSaved(path, png("made", Color.RED, 32));
        return path;
    }

    @Test
    public void savedStickersAreListedAndOneIsSentInAChat() throws Exception {
        // Index 0 of the befriend result is used as Bob.
        String bob = ChatPeople.befriend("5551803", "5551804")[0];
        long now = System.currentTimeMillis();
        // A text message sent first gives Bob a recent chat, which the forward screen must list
        // later (count 1). The message time is in seconds (now / 1000), while the client message
        // id is built from the millisecond time.
        CoreManager2.getInstance().getChatModule().sendTextMsg(People.me(), bob, "Hi Bob", 1, 1, 0, now / 1000,
                ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", People.me(), bob, now), null, false);
        String sticker = madeSticker();
        StickerFactory maker = openMaker();
        // In the factory, title_bar_right_btn opens the list of saved stickers.
        TestHost.tap(maker, R.id.title_bar_right_btn);
        StickerSavedActivity saved = (StickerSavedActivity) TestHost.follow(maker);
        GridView grid = (GridView) saved.findViewById(R.id.grid_Avatar);
        assertTrue("the saved sticker is listed", TestHost.waitFor(() -> grid.getAdapter().getCount() == 1));

        clickItem(grid, 0);
        FaceDialogFragment dialog = (FaceDialogFragment) saved.getSupportFragmentManager()
                .findFragmentByTag(StickerSavedActivity.class.getSimpleName());
        assertNotNull("the sticker opens in its dialog", dialog);
        GridView actions = (GridView) dialog.getView().findViewById(R.id.face_grid);
        // The button of the first action in the dialog's action grid starts the forward.
        actions.getAdapter().getView(0, null, actions).findViewById(R.id.media_gird_view_ib).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peek rather than get leaves the intent queued for TestHost.follow below.
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.syvitia.android.linkmessenger.ui.chat.ForwardActivity", forward.getComponent().getClassName());
        // The forward carries the GIF path itself and the gif flag set to true.
        assertEquals(sticker, forward.getStringExtra("extrs_forward_msgcontent"));
        assertTrue(forward.getBooleanExtra("extrs_forward_image_gif", false));

        Activity targets = TestHost.follow(saved);
        ListView recent = (ListView) targets.findViewById(R.id.recent_listview);
        assertTrue("the recent chat with Bob is offered", TestHost.waitFor(() -> recent.getAdapter().getCount() == 1));
        assertEquals(bob, ((Friend) recent.getAdapter().getItem(0)).getUserName());
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        // Picking Bob opens a confirmation dialog, and its OK button starts the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // True once Bob's newest 50 messages include one with type 3, gif flag 2 and a positive
        // server id, that is, one the server has answered.
        Callable<Boolean> sent = () -> {
            for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(bob, 0L, 50)) {
                if (msg.getMsgType() == 3 && msg.getIsGif() == 2 && msg.getServerMsgID() != null && msg.getServerMsgID() > 0) {
                    return true;
                }
            }
            return false;
        };
        // Chains up to four more waits, because one TestHost.waitFor may time out before the
        // upload and the server reply finish; the final call alone decides the assertion.
        for (int i = 0; i < 4 && !sent.call(); i++) {
            TestHost.waitFor(sent);
        }
        assertTrue("the sticker reaches the server as a GIF picture to Bob", sent.call());
    }

    @Test
    public void aSavedStickerDeletedInEditModeLeavesTheAvatars() throws Exception {
        SignUpTest.signUp("5551805", "secret12");
        String avatar = png("avatar", Color.YELLOW, 40);
        CoreManager.getInstance().getStickerImageModule().addAvatar(avatar);
        String sticker = madeSticker();
        StickerFactory maker = openMaker();
        TestHost.tap(maker, R.id.title_bar_right_btn);
        StickerSavedActivity saved = (StickerSavedActivity) TestHost.follow(maker);
        GridView grid = (GridView) saved.findViewById(R.id.grid_Avatar);
        assertTrue(TestHost.waitFor(() -> grid.getAdapter().getCount() == 1));

        // Tapping the title button a second time switches the saved list to edit mode, where a
        // click deletes the sticker instead of opening its dialog.
        TestHost.tap(saved, R.id.title_bar_right_btn);
        clickItem(grid, 0);
        // Deletion empties the list, shows the empty view, removes the record and the GIF file,
        // and leaves the avatar alone.
        assertTrue("the sticker leaves the list", TestHost.waitFor(() -> grid.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.rl_empty).getVisibility());
        assertTrue(CoreManager.getInstance().getStickerImageModule().getSavedFaces(0).isEmpty());
        assertTrue("its file is deleted", !new File(sticker).exists());
        assertEquals("the avatar stays", 1, CoreManager.getInstance().getStickerImageModule().getAvatars(0).size());
    }

    @Test
    public void frameConfigsGiveOnePlacePerFrame() {
        // cx and cy on the root give every frame its width and height, while x, y and rotation are
        // read per frame; here frame 1 gets width 40 and height 30, and frame 0 gets x 1.5 and
        // rotation 15.
        List<FrameInfo> frames = StickerMakePresenter.parseFrames(
                "<root cx=\"40\" cy=\"30\"><frame x=\"1.5\" y=\"2\" rotation=\"15\"/><frame x=\"3\" y=\"4\" rotation=\"0\"/></root>");
        assertEquals(2, frames.size());
        assertEquals(40, frames.get(1).width);
        assertEquals(30, frames.get(1).height);
        assertEquals(1.5f, frames.get(0).x, 0f);
        assertEquals(15.0, frames.get(0).rotation, 0.0);
        // The second frame has no y or rotation, so parsing stops there and only the first of the
        // three frames is returned.
        assertEquals("a frame without a place ends the list", 1, StickerMakePresenter.parseFrames(
                "<root cx=\"40\" cy=\"30\"><frame x=\"1\" y=\"2\" rotation=\"0\"/><frame x=\"3\"/><frame x=\"5\" y=\"6\" rotation=\"0\"/></root>").size());
        // Empty input yields null, not an empty list.
        assertEquals(null, StickerMakePresenter.parseFrames(""));
    }
}
