/*
 * Robolectric tests that walk the photo-picking screens end to end, with MediaStoreFake supplying
 * the album pictures. Each screen is opened with SettingsTest's helpers, and its result is handed
 * back to the screen that started it. The earlier screen is then paused and resumed with backTo
 * before it is checked. One test goes from the feedback screen's add tile through the album list,
 * a folder's grid, the preview and the viewer, checking the PhotoSelectManager count. Another
 * picks a picture from a chat's media panel, waits until it has a server id, then uses the full
 * view's menu to save, forward and open the chat's photos. The last sends a picture by intent and
 * finds it in the chat settings' photo collection.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.chat.MediaFragment;
import com.syvitia.android.linkmessenger.ui.setting.FeedbackSettingActivity;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Photos from the device's albums, picked on the feedback screen as the settings open it: the
 * album list, an album's grid, the preview of the picked ones and the viewer that drops one; a
 * picture sent in a chat, and its full view's menu; and the photos of a chat collected on its
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /**
     * Builds the cell's view fresh from the adapter rather than using the one on screen, and
     * clicks it. It then runs the main looper's queued work, so the click's effects are in place
     * before the next assertion.
     */
    static void tapCell(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The screen comes to the front again. */
    static void backTo(Activity screen) {
        // Pauses, then resumes the same activity through the instrumentation without recreating
        // it, so views found earlier, such as the tile grid, stay valid.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    @Test
    public void albumPhotosArePickedPreviewedAndDropped() throws Exception {
        // install must come before addPicture, because the picture rows are inserted through the
        // registered provider.
        MediaStoreFake.install();
        // Three pictures in two buckets: "Trips" holds two and "Pets" holds one.
        MediaStoreFake.addPicture("Trips", "beach.jpg", 0xFF3366CC);
        MediaStoreFake.addPicture("Trips", "hill.jpg", 0xFF33CC66);
        MediaStoreFake.addPicture("Pets", "cat.jpg", 0xFFCC6633);
        FeedbackSettingActivity feedback = (FeedbackSettingActivity) SettingsTest.open(
                SettingsTest.settingsTab("5550401"), R.id.rl_feedback);
        GridView tiles = (GridView) feedback.findViewById(R.id.gv_pic);
        // Before any pick, the grid holds only the add tile, so clicking position 0 opens the
        // album list.
        assertEquals("only the add tile", 1, tiles.getAdapter().getCount());
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);

        Activity albums = SettingsTest.startedForResult(feedback);
        assertEquals(SelectAlbumActivity.class, albums.getClass());
        ListView albumList = (ListView) albums.findViewById(R.id.album_listview);
        // The row count is polled with waitFor rather than read once. Row 1 is expected to hold
        // all three pictures.
        assertTrue("all pictures, then each folder", TestHost.waitFor(() -> albumList.getAdapter().getCount() == 4));
        assertEquals(3, ((com.syvitia.android.linkmessenger.model.SelectAlbumBean) albumList.getItemAtPosition(1)).imageList.size());
        albumList.performItemClick(albumList.getAdapter().getView(1, null, albumList), 1, 1);

        Activity grid = SettingsTest.startedForResult(albums);
        assertEquals(SelectPhotoActivity.class, grid.getClass());
        GridView photos = (GridView) grid.findViewById(R.id.photo_gridview);
        assertTrue(TestHost.waitFor(() -> photos.getAdapter().getCount() == 3));
        // Picking the first and third cells makes the count text read 2 and enables the preview
        // button.
        tapCell(photos, 0);
        tapCell(photos, 2);
        assertEquals("2", SettingsTest.text(grid, R.id.photo_count_txt));
        assertTrue(grid.findViewById(R.id.photo_preview_text).isEnabled());

        TestHost.tap(grid, R.id.photo_preview_text);
        Activity preview = SettingsTest.startedForResult(grid);
        assertEquals(SelectPreviewActivity.class, preview.getClass());
        // Lets 200 ms of queued main-looper work run before the preview's pager is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("the picked ones", 2, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.hackyViewPager)).getAdapter().getCount());
        // Tapping the select area of the shown page unpicks it, so the preview's count drops from
        // 2 to 1.
        TestHost.tap(preview, R.id.sel_layout);
        assertEquals("one is put back", "1", SettingsTest.text(preview, R.id.count_txt));
        TestHost.tap(preview, R.id.ok_view);
        // Results go back from the innermost screen outward: preview to grid, grid to albums,
        // albums to feedback. The grid and the album list are expected to finish once they receive
        // theirs.
        SettingsTest.giveBack(grid, preview);
        assertTrue("the grid finishes as complete", grid.isFinishing());
        SettingsTest.giveBack(albums, grid);
        assertTrue(albums.isFinishing());
        SettingsTest.giveBack(feedback, albums);
        backTo(feedback);
        // One picture survived the preview, so the grid shows it plus the add tile: 2 cells.
        assertEquals("the picture and the add tile", 2, tiles.getAdapter().getCount());

        // Position 0 now holds the picked picture, so this click opens the viewer instead of the
        // album list.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        Activity viewer = SettingsTest.startedForResult(feedback);
        assertEquals(SelectedPhotoOperatorActivity.class, viewer.getClass());
        TestHost.tap(viewer, R.id.title_bar_right_btn);
        // The title's right button drops the shown picture from the PhotoSelectManager singleton,
        // leaving 0. With nothing left, the viewer finishes itself.
        assertEquals(0, PhotoSelectManager.getInstance().getCount());
        assertTrue("dropping the only one closes the viewer", viewer.isFinishing());
        SettingsTest.giveBack(feedback, viewer);
        backTo(feedback);
        assertEquals("only the add tile again", 1, tiles.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPictureIsSentInAChat() throws Exception {
        // Element 0 of befriend's result is passed as "friend_name" and later used as the key for
        // the stored media messages.
        String bob = ChatPeople.befriend("5550403", "5550453")[0];
        MediaStoreFake.install();
        MediaStoreFake.addPicture("Trips", "beach.jpg", 0xFF3366CC);
        Activity chat = TestHost.launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", bob));
        ChatFragment fragment = (ChatFragment) ((ChatActivity) chat).getSupportFragmentManager().findFragmentByTag("chat_tag");
        // The bottom panel fragment is polled for before the media button is tapped, because the
        // code that follows reaches into it.
        assertTrue(TestHost.waitFor(() -> fragment.bottomFragment != null));
        TestHost.tap(chat, R.id.btn_media);
        ((MediaFragment) fragment.bottomFragment.getChildFragmentManager().findFragmentByTag("media")).openAlbum();

        Activity albums = SettingsTest.startedForResult(chat);
        ListView albumList = (ListView) albums.findViewById(R.id.album_listview);
        // With one picture stored, three album rows are expected here; the row at position 1 is
        // opened.
        assertTrue(TestHost.waitFor(() -> albumList.getAdapter().getCount() == 3));
        albumList.performItemClick(albumList.getAdapter().getView(1, null, albumList), 1, 1);
        Activity grid = SettingsTest.startedForResult(albums);
        GridView photos = (GridView) grid.findViewById(R.id.photo_gridview);
        assertTrue(TestHost.waitFor(() -> photos.getAdapter().getCount() > 0));
        // Picks the grid's last cell, whatever the count, and completes. The results then go back
        // grid to albums to chat.
        tapCell(photos, photos.getAdapter().getCount() - 1);
        TestHost.tap(grid, R.id.photo_complete_view);
        SettingsTest.giveBack(albums, grid);
        SettingsTest.giveBack(chat, albums);
        // Sending counts as done only when exactly one media message exists for the friend and it
        // carries a positive server id.
        assertTrue("the picture is sent", TestHost.waitFor(() -> {
            java.util.List<ChatMsg> sent = ImCoreProvider.getInstance().getChatDao().getMediaMsgs(bob);
            return sent.size() == 1 && sent.get(0).getServerMsgID() != null && sent.get(0).getServerMsgID() > 0;
        }));

        // Its full view's menu: save to the phone's pictures, forward, the chat's photos.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Marks external storage mounted and registers it with 100000 blocks, 50000 free and 50000
        // available, before the save is tried.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        backTo(chat);
        ListView messages = (ListView) chat.findViewById(R.id.listview);
        // The picture message is the last row of the message list. Its view is built fresh, and
        // clicking parent_view opens the full view.
        View picture = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        picture.findViewById(R.id.parent_view).performClick();
        assertTrue("the full view opens", TestHost.waitFor(() -> ((ChatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("ChatPhotoBrowseFragment") != null));
        photoMenu(chat, R.string.photo_txt_save);
        // With MediaStoreFake installed and no sort order, rows come back in insert order. The
        // picture added at the start is first, so the last row is the one the save inserted.
        android.database.Cursor pictures = chat.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(pictures.moveToLast());
        File saved = new File(pictures.getString(0));
        assertTrue("the picture is in the phone's pictures", saved.exists()
                && saved.getParent().equals(com.syvitia.app.common.storage.StorageUtil.getAppStorageDir()));
        // Each menu row starts another screen: forward opens ForwardActivity, and the chat's
        // photos open PhotoCollectActivity.
        photoMenu(chat, R.string.message_chat_btn_forward);
        assertEquals(ForwardActivity.class, SettingsTest.startedForResult(chat).getClass());
        photoMenu(chat, R.string.chat_label_chat_photos);
        assertEquals(PhotoCollectActivity.class, SettingsTest.startedForResult(chat).getClass());
    }

    /** Opens the full view's menu and taps the row that reads the text. */
    static void photoMenu(Activity chat, int text) throws Exception {
        ((ChatActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment").getView()
                .findViewById(R.id.btn_photo_operate).performClick();
        // The operate button starts the menu as a screen for result. The row is then found by its
        // visible text anywhere in the menu's window.
        Activity menu = SettingsTest.startedForResult(chat);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(rows, menu.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the text, so the click cannot land on another row.
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        // Hands the menu's result back and resumes the chat, so the next call finds the full view
        // in front again.
        SettingsTest.giveBack(chat, menu);
        backTo(chat);
    }

    @Test
    public void chatPhotosAreCollected() throws Exception {
        String bob = ChatPeople.befriend("5550402", "5550452")[0];
        // A 40 by 30 PNG is written to the app's internal files folder, and its path is passed in
        // the launch intent.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sea.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The intent carries message type 3 with the file path as content. The wait below expects
        // exactly one media message to be stored from it.
        Intent send = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", bob)
                .putExtra("chat_msg_type", 3).putExtra("chat_msg_content", file.getAbsolutePath());
        Activity chat = TestHost.launch(ChatActivity.class, send);
        assertTrue("the picture is stored", TestHost.waitFor(() ->
                ImCoreProvider.getInstance().getChatDao().getMediaMsgs(bob).size() == 1));

        // External storage is marked mounted before the settings screen and the photo collection
        // are opened.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity settings = SettingsTest.open(chat, R.id.rl_right);
        assertEquals(com.syvitia.android.linkmessenger.ui.chat.ChatSetActivity.class, settings.getClass());
        Activity collect = SettingsTest.openForResult(settings, R.id.rl_photo);
        assertEquals(PhotoCollectActivity.class, collect.getClass());
        GridView grid = (GridView) collect.findViewById(R.id.gv_photo);
        // The one sent picture gives the grid one cell. Clicking it is expected to add the browse
        // fragment to the collection screen.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue("the picture opens in the browser", TestHost.waitFor(() ->
                ((PhotoCollectActivity) collect).getSupportFragmentManager().findFragmentByTag("ChatPhotoBrowseFragment") != null));
        TextView title = (TextView) collect.findViewById(R.id.title_bar_title);
        assertNotNull(title);
    }
}
