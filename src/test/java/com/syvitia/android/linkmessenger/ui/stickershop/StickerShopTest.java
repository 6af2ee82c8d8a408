package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.emoticon.StickerPaths;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    /** Signs up and puts one made sticker on the server, which makes the user's sticker set. */
    private static String makeSet(String number) throws Exception {
        SignUpTest.signUp(number, "secret12");
        String user = CoreManager.getInstance().getAccountInfo().getUserName();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), number + ".png");
        ImageUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), png.getPath());
        assertEquals(0, StickerModule.sendMediaImageMessage(user, png.getPath()));

        // The sticker is made once its upload has ended (its answer reaches the listeners on the
        // main thread), before the user goes on and logs out.
        final List<Integer> made = new java.util.ArrayList<>();
        StickerModule stickers = CoreManager.getInstance().getStickerImageModule();
        stickers.putEntity(made, new com.syvitia.im.core.callback.sticker.StickerListener() {
            @Override
            public void onSticker(String stickerId, int type, String extra, String name, String path, String url) {
                made.add(0);
            }

            @Override
            public void onStickerType(int errorCode, String errorMessage) {
                made.add(errorCode);
            }
        });
        assertTrue(TestHost.waitFor(() -> !made.isEmpty()));
        stickers.removeEntity(made);
        assertEquals(Arrays.asList(0), made);
        return user;
    }

    /** A set the user has downloaded (source 5), its pictures in place. */
    private static void downloaded(long id, String name, int sort) {
        StickerInfoCopy s = new StickerInfoCopy();
        s.setStickId(id);
        s.setName(name);
        s.setDisplayName(name);
        s.setIconPath("");
        s.setPrice(0.0);
        s.setState(5);
        s.setSource(5);
        s.setStatus(2L);
        s.setIsMine(1);
        s.setIsHide(0);
        s.setSort(sort);
        CoreManager2.getInstance().getStickerManager().saveSticker(s, false);
        assertTrue(new File(StickerPaths.getNativePath() + "/" + id + "/source").mkdirs());
    }

    /** The shop, opened from the settings tab of the main screen. */
    private static StickerShopActivity openShop() throws Exception {
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_sticker);
        return (StickerShopActivity) TestHost.follow(main);
    }

    /** Like TestHost.waitFor, with the clock running, for the screens' delayed steps (the pager's layout). */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static StickerInfoCopy stored(long stickId) {
        return CoreManager2.getInstance().getStickerManager().getStickerInfo(stickId);
    }

    private static StickerAdapter adapterOf(ListView list) {
        return (StickerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the set its author made, or -1 (the server keeps the sets of earlier tests). */
    private static int rowOf(StickerAdapter adapter, String author) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (author.equals(adapter.getSticker(i).getAuthor())) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShopListsTheSetsOnTheServer() throws Exception {
        String author = makeSet("5551701");
        People.logOut();
        SignUpTest.signUp("5551702", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue("the other user's set is listed", waitFor(() -> rowOf(adapter, author) >= 0));
        assertEquals("Ann", adapter.getSticker(rowOf(adapter, author)).getDisplayName());
    }

    @Test
    public void aSetOpensItsDetailAndStartsDownloading() throws Exception {
        String me = makeSet("5551703");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> rowOf(adapter, me) >= 0));
        int row = rowOf(adapter, me);
        clickRow(shop.stickerFragment.listView, row);
        StickerDetailActivity detail = (StickerDetailActivity) TestHost.follow(shop);
        long id = detail.sticker.getStickId();
        assertEquals(id, adapter.getSticker(row).getStickId().longValue());
        assertTrue("the set's stickers are shown", waitFor(() -> detail.thumbAdapter != null && detail.thumbAdapter.getCount() == 1));

        // the user's own set (status 1) downloads at once
        TestHost.tap(detail, R.id.tv_opt);
        Intent download;
        do {
            download = shadowOf(detail).getNextStartedService();
        } while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName()));
        assertTrue("the download service is asked", download != null);
        assertEquals(6, download.getIntExtra("type", -1));
        assertEquals(id, download.getLongExtra("id", 0));
        assertEquals("the set is stored as downloading", 3, (int) stored(id).getState());

        // the service fetches the set's package and imports its stickers, and the screen marks it downloaded
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        assertTrue(waitFor(() -> stored(id).getState() == 5));
        List<StickerItem> items = CoreManager2.getInstance().getStickerManager().getStickerItemsByGroupId(id);
        assertEquals("its one sticker is imported", 1, items.size());
        assertTrue(new File(items.get(0).getFilePath()).isFile() && new File(items.get(0).getThumbPath()).isFile());
        assertEquals("a refresh keeps it downloaded", 5, (int) StickerManager.refreshStickerStates(Arrays.asList(stored(id))).get(0).getState());
    }

    @Test
    public void myStickersAreReorderedAndDeleted() throws Exception {
        SignUpTest.signUp("5551704", "secret12");
        downloaded(901, "Cats", 0);
        downloaded(902, "Dogs", 1);
        StickerShopActivity shop = openShop();
        ((ViewPager) shop.findViewById(R.id.pager)).setCurrentItem(1);
        MyStickersFragment mine = shop.myStickersFragment;
        assertTrue(waitFor(() -> adapterOf(mine.listView).getCount() == 2));
        assertEquals("Cats", adapterOf(mine.listView).getSticker(0).getName());

        // sort: Cats is dragged below Dogs, and Done keeps the new order
        TestHost.tap(shop, R.id.title_bar_right_btn);
        assertEquals(View.VISIBLE, mine.dragListView.getVisibility());
        mine.dragListView.startDrag(0, mine.dragListView.floatViewManager.onCreateFloatView(0), 0, 0, 0);
        mine.dragListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        TestHost.tap(shop, R.id.tv_right);
        assertTrue("the order is saved and shown", waitFor(() -> stored(902).getSort() == 0 && stored(901).getSort() == 1
                && mine.listView.getVisibility() == View.VISIBLE));
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());

        // delete: the row's delete button, confirmed
        adapterOf(mine.listView).getView(1, null, mine.listView).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapterOf(mine.listView).getCount());
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());
        assertEquals("Cats can be downloaded again", 2, (int) stored(901).getState());

        // the footer opens all the sets the user has taken
        TestHost.tap(shop, R.id.rl_container);
        DownloadedStickersActivity taken = (DownloadedStickersActivity) TestHost.follow(shop);
        assertTrue(waitFor(() -> taken.adapter.getCount() == 2));
    }

    @Test
    public void aSetWonByAMissionShowsItsMission() throws Exception {
        String author = makeSet("5551705");
        People.logOut();
        SignUpTest.signUp("5551706", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> rowOf(adapter, author) >= 0));
        int row = rowOf(adapter, author);
        TextView get = (TextView) adapter.getView(row, null, shop.stickerFragment.listView).findViewById(R.id.btn_opt);
        assertEquals("another user's set is won by a mission", shop.getString(R.string.sticker_btn_acquire), get.getText().toString());
        clickRow(shop.stickerFragment.listView, row);
        StickerDetailActivity detail = (StickerDetailActivity) TestHost.follow(shop);
        assertEquals(shop.getString(R.string.sticker_btn_acquire), ((TextView) detail.findViewById(R.id.tv_opt)).getText().toString());

        long id = detail.sticker.getStickId();

        // the server tells the mission and how far it is, and the mission opens
        TestHost.tap(detail, R.id.tv_opt);
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        StickerMissionActivity mission = (StickerMissionActivity) TestHost.follow(detail);
        assertEquals("Rate the app to get this set", ((TextView) mission.findViewById(R.id.tv_mission_detail)).getText().toString());
        assertEquals("0", ((TextView) mission.findViewById(R.id.tv_num_low)).getText().toString());

        // rating the app wins the set: the store opens, the set is marked and the mission ends
        TestHost.tap(mission, R.id.tv_mission_entry);
        assertTrue(waitFor(mission::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mission).getResultCode());
        assertTrue(stored(id).hasStatusFlag(2L));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details"));
    }
}
