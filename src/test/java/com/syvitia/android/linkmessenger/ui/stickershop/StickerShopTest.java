package com.syvitia.android.linkmessenger.ui.stickershop;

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
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.emoticon.StickerPaths;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    /** Signs up and puts one made sticker on the server, which makes the user's sticker set. */
    private static void makeSet(String number) throws Exception {
        SignUpTest.signUp(number, "secret12");
        String user = CoreManager.getInstance().getAccountInfo().getUserName();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), number + ".png");
        ImageUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), png.getPath());
        assertEquals(0, StickerModule.sendMediaImageMessage(user, png.getPath()));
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
        for (int i = 0; i < 100; i++) {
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

    private static void clickRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShopListsTheSetsOnTheServer() throws Exception {
        makeSet("5551701");
        People.logOut();
        SignUpTest.signUp("5551702", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue("the other user's set is listed", waitFor(() -> adapter.getCount() == 1));
        assertEquals("Ann", adapter.getSticker(0).getName());
    }

    @Test
    public void aSetOpensItsDetailAndStartsDownloading() throws Exception {
        makeSet("5551703");
        StickerShopActivity shop = openShop();
        assertTrue(waitFor(() -> shop.stickerFragment.stickerAdapter.getCount() == 1));
        clickRow(shop.stickerFragment.listView, 0);
        StickerDetailActivity detail = (StickerDetailActivity) TestHost.follow(shop);
        long id = detail.sticker.getStickId();
        assertEquals(id, shop.stickerFragment.stickerAdapter.getSticker(0).getStickId().longValue());
        assertTrue("the set's stickers are shown", waitFor(() -> detail.thumbAdapter != null && detail.thumbAdapter.getCount() == 1));

        // the user's own set (status 1) downloads at once
        TestHost.tap(detail, R.id.tv_opt);
        Intent download = shadowOf(detail).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(6, download.getIntExtra("type", -1));
        assertEquals(id, download.getLongExtra("id", 0));
        assertEquals("the set shows as downloading", 3, (int) stored(id).getState());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_downloading).getVisibility());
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
        assertTrue("the order is saved", waitFor(() -> stored(902).getSort() == 0 && stored(901).getSort() == 1));
        assertEquals(View.VISIBLE, mine.listView.getVisibility());
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());

        // delete: the row's delete button, confirmed
        adapterOf(mine.listView).getView(1, null, mine.listView).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapterOf(mine.listView).getCount());
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());
        assertEquals("Cats can be downloaded again", 2, (int) stored(901).getState());
    }

    @Test
    public void aSetWonByAMissionOpensTheMission() throws Exception {
        makeSet("5551705");
        People.logOut();
        SignUpTest.signUp("5551706", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> adapter.getCount() == 1));
        View row = adapter.getView(0, null, shop.stickerFragment.listView);
        TextView get = (TextView) row.findViewById(R.id.btn_opt);
        assertEquals(shop.getString(R.string.sticker_btn_acquire), get.getText().toString());
        get.performClick();
        assertTrue("the mission is asked for", waitFor(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        StickerMissionActivity mission = (StickerMissionActivity) TestHost.follow(shop);
        assertEquals(View.VISIBLE, mission.findViewById(R.id.tv_mission_entry).getVisibility());
    }
}
