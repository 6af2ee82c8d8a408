/*
 * Robolectric tests that drive the sticker shop from end to end against the server and the app's
 * local storage. Helpers sign a user up and upload one picture, which gives that user a set. They
 * then open the shop from the main screen's settings tab and find the set's row by its author.
 * Tests follow taps from the shop list to the detail, mission and taken-sets screens, and run the
 * download service by hand on the intent the detail asked for. They check stored state, sort order
 * and sent chat messages, waiting for each by running the paused main looper in small steps.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.chat.emoji.NEmoticonsFragment;
import com.syvitia.android.linkmessenger.ui.chat.emoji.NStickerPanelFragment;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.jni.CCallJava;
import com.syvitia.im.core.callback.sticker.DecalTaskCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so views, the main looper and services work on the JVM. Sets made by
 * earlier tests stay on the server, so every lookup of a set goes by its author, never by its
 * place in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    /** Signs up and puts one made sticker on the server, which makes the user's sticker set. */
    private static String makeSet(String number) throws Exception {
        // The password is the same for every user; only the number tells users apart, and the same
        // number later names the picture file and sets its colour.
        SignUpTest.signUp(number, "secret12");
        return addMadeSticker(number);
    }

    /** Puts one made sticker on the server as the user logged in, into the user's own set. */
    private static String addMadeSticker(String number) throws Exception {
        // The uploader is whoever is logged in now, and its user name is returned so callers can
        // find the resulting set by author in the shop.
        String user = CoreManager.getInstance().getAccountInfo().getUserName();
        // The file sits in the app's cache directory and is named by the number, so two users in
        // one run write different files.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), number + ".png");
        // a picture of its own (a picture, by its md5, is in one set only)
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // OR-ing with 0xff000000 forces full alpha while the number's hash fills the colour bits.
        // Two numbers whose hashes differ in their low 24 bits therefore give pictures of
        // different colours, and so different md5s.
        picture.eraseColor(0xff000000 | number.hashCode());
        ImageUtil.saveBitmap(picture, png.getPath());
        // Zero is taken as the call's success code; any other code fails the test before any
        // waiting.
        assertEquals(0, StickerModule.sendMediaImageMessage(user, png.getPath()));

        // The sticker is made once its upload has ended (its answer reaches the listeners on the
        // main thread), before the user goes on and logs out.
        final List<Integer> made = new java.util.ArrayList<>();
        // The result list doubles as the key the listener is registered under, so removeEntity can
        // take off exactly this listener afterwards.
        StickerModule stickers = CoreManager.getInstance().getStickerImageModule();
        stickers.putEntity(made, new com.syvitia.im.core.callback.sticker.StickerListener() {
            @Override
            public void onSticker(String stickerId, int type, String extra, String name, String path, String url) {
                // A sticker answer is recorded as 0, the same value as success, so the list can be
                // compared with a single success code.
                made.add(0);
            }

            @Override
            public void onStickerType(int errorCode, String errorMessage) {
                // A type answer records its error code, which makes the later comparison with [0]
                // fail unless that code is 0.
                made.add(errorCode);
            }
        });
        // Blocks until the first answer arrives, so the caller cannot log out while the upload is
        // still running.
        assertTrue(TestHost.waitFor(() -> !made.isEmpty()));
        stickers.removeEntity(made);
        // Exactly one answer, and a successful one: a second answer or a non-zero code makes the
        // list differ from [0].
        assertEquals(Arrays.asList(0), made);
        return user;
    }

    /** A set the user has downloaded (state 5), its pictures in place. */
    private static void downloaded(long id, String name, int sort) {
        // Writes the set straight into local storage with no server round trip, so the My stickers
        // tests start from known rows.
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
        // The sort value orders the rows on My stickers: Cats with 0 is listed before Dogs with 1.
        s.setSort(sort);
        CoreManager2.getInstance().getStickerManager().saveSticker(s, false);
        // Creates the set's source folder under the native sticker path so the set has its
        // pictures in place. mkdirs answers false when the folder already exists, and that also
        // fails the assert.
        assertTrue(new File(StickerPaths.getNativePath() + "/" + id + "/source").mkdirs());
    }

    /** The shop, opened from the settings tab of the main screen. */
    private static StickerShopActivity openShop() throws Exception {
        // follow returns the activity that the main screen started, so the cast fails if the
        // sticker row opened some other screen.
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_sticker);
        return (StickerShopActivity) TestHost.follow(main);
    }

    /** Like TestHost.waitFor, with the clock running, for the screens' delayed steps (the pager's layout). */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Polls for at most 10000 ms of wall time. Each round advances the paused main looper's
        // clock by 50 ms, which runs posted and delayed messages, and then checks the condition.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return true;
            }
            // The short sleep lets work on other threads, such as server answers, move on between
            // rounds.
            Thread.sleep(10);
        }
        // Returns false on timeout, so callers wrap the call in assertTrue to fail instead of
        // hanging.
        return false;
    }

    private static StickerInfoCopy stored(long stickId) {
        // Reads the set from local storage afresh on each call, so a wait sees state written by
        // the service or the screens after it started.
        return CoreManager2.getInstance().getStickerManager().getStickerInfo(stickId);
    }

    private static StickerAdapter adapterOf(ListView list) {
        // The list has header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // gives the StickerAdapter, whose rows count from zero without headers.
        return (StickerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the set its author made, or -1 (the server keeps the sets of earlier tests). */
    private static int rowOf(StickerAdapter adapter, String author) {
        // Returns the first row whose author matches. Each test signs up its own number, so its
        // set is told apart from older ones.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (author.equals(adapter.getSticker(i).getAuthor())) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(ListView list, int row) {
        // Adapter rows and list positions differ by the header count: with one header view, row 0
        // is list position 1.
        int position = row + list.getHeaderViewsCount();
        // performItemClick needs an item view, so one is built fresh by the list's own adapter at
        // that position; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the click's posted work, so the started activity is recorded before the
        // caller follows it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShopListsTheSetsOnTheServer() throws Exception {
        // One user makes the set and another views the shop, so the listed set is not the viewer's
        // own.
        String author = makeSet("5551701");
        People.logOut();
        SignUpTest.signUp("5551702", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        // Waits because the shop loads its list from the server after it opens.
        assertTrue("the other user's set is listed", waitFor(() -> rowOf(adapter, author) >= 0));
        assertEquals("Ann", adapter.getSticker(rowOf(adapter, author)).getDisplayName());
    }

    @Test
    public void aSetOpensItsDetailAndStartsDownloading() throws Exception {
        // Here the viewer is also the author, which makes the set the user's own.
        String me = makeSet("5551703");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> rowOf(adapter, me) >= 0));
        int row = rowOf(adapter, me);
        View item = adapter.getView(row, null, shop.stickerFragment.listView);
        // The user's own set is listed as free, with a plain download button.
        assertEquals("Free", ((TextView) item.findViewById(R.id.tv_condit)).getText().toString());
        assertEquals("Download", ((TextView) item.findViewById(R.id.btn_opt)).getText().toString());
        clickRow(shop.stickerFragment.listView, row);
        StickerDetailActivity detail = (StickerDetailActivity) TestHost.follow(shop);
        long id = detail.sticker.getStickId();
        // The detail that opened belongs to the clicked row, compared by set id.
        assertEquals(id, adapter.getSticker(row).getStickId().longValue());
        // thumbAdapter stays null until the detail has loaded the set's stickers; one picture was
        // uploaded, so exactly one thumb is expected.
        assertTrue("the set's stickers are shown", waitFor(() -> detail.thumbAdapter != null && detail.thumbAdapter.getCount() == 1));

        // the user's own set (status 1) downloads at once
        Intent download = askDownload(detail);
        // The service intent carries type 6 and the set id, and the set is already stored at state
        // 3 before the service runs.
        assertEquals(6, download.getIntExtra("type", -1));
        assertEquals(id, download.getLongExtra("id", 0));
        assertEquals("the set is stored as downloading", 3, (int) stored(id).getState());

        // the service fetches the set's package and imports its stickers, and the screen marks it downloaded
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        // Marking the set downloaded may land after the handler returns, hence the wait for state
        // 5.
        assertTrue(waitFor(() -> stored(id).getState() == 5));
        List<StickerItem> items = CoreManager2.getInstance().getStickerManager().getStickerItemsByGroupId(id);
        assertEquals("its one sticker is imported", 1, items.size());
        // Both the full picture and the thumbnail of the imported sticker must exist as files on
        // disk.
        assertTrue(new File(items.get(0).getFilePath()).isFile() && new File(items.get(0).getThumbPath()).isFile());
        // The refresh is given the stored row and must return it still at state 5.
        assertEquals("a refresh keeps it downloaded", 5, (int) StickerManager.refreshStickerStates(Arrays.asList(stored(id))).get(0).getState());
    }

    @Test
    public void aDecalReportLostOnTheWayIsToldAsAnError() throws Exception {
        SignUpTest.signUp("5551712", "secret12");
        StickerManager stickers = CoreManager2.getInstance().getStickerManager();
        List<Integer> results = new CopyOnWriteArrayList<>();
        // The callback records only the error code of each report answer; the same object serves
        // as both the key and the listener.
        DecalTaskCallback screen = (error, msg, taskId, list) -> results.add(error);
        stickers.putEntity(screen, screen);
        ApiClient api = ApiClient.getInstance();
        Set<UUID> earlier;
        // The pending map is read while holding the client's lock, both here and below. Keys
        // already pending before the report are kept so the new request can be told apart.
        synchronized (api) {
            earlier = new HashSet<>(api.pendingDataCallbacks.keySet());
        }
        // A report for task 1 with no decals gets one answer, which adds the first result.
        stickers.reportDecalsTaskProgress(1, new String[]{});
        assertTrue(waitFor(() -> results.size() == 1));

        // the same request timing out in the library comes back with no answer at all
        UUID request = null;
        synchronized (api) {
            // Picks a request that is new since the snapshot and whose callback class is
            // ReportDecalsCallback; if several match, the last one seen wins.
            for (Map.Entry<UUID, ApiCallback> e : api.pendingDataCallbacks.entrySet()) {
                boolean mine = !earlier.contains(e.getKey()) && e.getValue().getClass().getSimpleName().equals("ReportDecalsCallback");
                request = mine ? e.getKey() : request;
            }
        }
        // Calls the native entry by hand with code -1, a "time out" message, the request id as
        // text and no data.
        CCallJava.N2A_SendDataPacket(-1, "time out", request.toString(), null);
        assertTrue("the screens hear of the failure", waitFor(() -> results.size() == 2));
        // The lost answer must not be dropped: it reaches the listener as a second result carrying
        // -65535.
        assertEquals(Integer.valueOf(-65535), results.get(1));
    }

    @Test
    public void myStickersAreReorderedAndDeleted() throws Exception {
        SignUpTest.signUp("5551704", "secret12");
        downloaded(901, "Cats", 0);
        downloaded(902, "Dogs", 1);
        StickerShopActivity shop = openShop();
        ((ViewPager) shop.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is My stickers, and its fragment is read after the switch.
        MyStickersFragment mine = shop.myStickersFragment;
        // Both sets saved locally are listed, with Cats first because its sort is 0.
        assertTrue(waitFor(() -> adapterOf(mine.listView).getCount() == 2));
        assertEquals("Cats", adapterOf(mine.listView).getSticker(0).getName());

        // sort: Cats is dragged below Dogs, and Done keeps the new order
        TestHost.tap(shop, R.id.title_bar_right_btn);
        // The title bar's right button switches the page to sorting, which shows the drag list.
        assertEquals(View.VISIBLE, mine.dragListView.getVisibility());
        // Starts dragging row 0 with a float view made for it, then lifts the finger at y 10000,
        // far below the last row, so Cats lands after Dogs.
        mine.dragListView.startDrag(0, mine.dragListView.floatViewManager.onCreateFloatView(0), 0, 0, 0);
        mine.dragListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        TestHost.tap(shop, R.id.tv_right);
        // Done rewrites the sort values, giving Dogs 0 and Cats 1, and brings back the plain list.
        assertTrue("the order is saved and shown", waitFor(() -> stored(902).getSort() == 0 && stored(901).getSort() == 1
                && mine.listView.getVisibility() == View.VISIBLE));
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());

        // delete: the row's delete button, confirmed
        adapterOf(mine.listView).getView(1, null, mine.listView).findViewById(R.id.iv_delete).performClick();
        // Confirms the delete dialog with its positive button; idling lets the list refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapterOf(mine.listView).getCount());
        assertEquals("Dogs", adapterOf(mine.listView).getSticker(0).getName());
        // Deleting keeps the set's stored row and sets it to state 2.
        assertEquals("Cats can be downloaded again", 2, (int) stored(901).getState());

        // the footer opens all the sets the user has taken
        TestHost.tap(shop, R.id.rl_container);
        DownloadedStickersActivity taken = (DownloadedStickersActivity) TestHost.follow(shop);
        // The taken-sets screen still lists both sets, including the one just deleted from My
        // stickers.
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
        // A set made by someone else shows the acquire label instead of a download.
        assertEquals("another user's set is won by a mission", shop.getString(R.string.sticker_btn_acquire), get.getText().toString());
        clickRow(shop.stickerFragment.listView, row);
        StickerDetailActivity detail = (StickerDetailActivity) TestHost.follow(shop);
        assertEquals(shop.getString(R.string.sticker_btn_acquire), ((TextView) detail.findViewById(R.id.tv_opt)).getText().toString());

        long id = detail.sticker.getStickId();

        // the server tells the mission and how far it is, and the mission opens
        TestHost.tap(detail, R.id.tv_opt);
        // Waits until the mission screen has been started, since the tap first has to hear back
        // from the server.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        StickerMissionActivity mission = (StickerMissionActivity) TestHost.follow(detail);
        assertEquals("Rate the app to get this set", ((TextView) mission.findViewById(R.id.tv_mission_detail)).getText().toString());
        // The mission text and the progress of 0 are shown as the server's answer gives them.
        assertEquals("0", ((TextView) mission.findViewById(R.id.tv_num_low)).getText().toString());

        // rating the app wins the set: the store opens, the set is marked and the mission ends
        TestHost.tap(mission, R.id.tv_mission_entry);
        // Tapping the entry finishes the mission with RESULT_OK, sets status flag 2 on the stored
        // set and starts the store.
        assertTrue(waitFor(mission::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mission).getResultCode());
        assertTrue(stored(id).hasStatusFlag(2L));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details"));
    }

    /** Taps the detail's button: the download service is asked. */
    private static Intent askDownload(StickerDetailActivity detail) throws Exception {
        TestHost.tap(detail, R.id.tv_opt);
        Intent download;
        do {
            // The detail may start other services as well, so started services are taken one by
            // one until one names DownloadService or none are left.
            download = shadowOf(detail).getNextStartedService();
        } while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName()));
        // A null here means the tap started no download service at all.
        assertTrue("the download service is asked", download != null);
        return download;
    }

    /** Taps the detail's button and lets the download service fetch and import the set it was asked for. */
    private static void download(StickerDetailActivity detail) throws Exception {
        Intent download = askDownload(detail);
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        long id = detail.sticker.getStickId();
        // Waits for the stored state to reach 5 before the caller goes on.
        assertTrue(waitFor(() -> stored(id).getState() == 5));
    }

    /** The detail of the set its author made, opened from its row in the shop. */
    private static StickerDetailActivity detailOf(StickerShopActivity shop, String author) throws Exception {
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> rowOf(adapter, author) >= 0));
        // Opens the row of the author's set in the shop, waiting first for it to be listed.
        clickRow(shop.stickerFragment.listView, rowOf(adapter, author));
        return (StickerDetailActivity) TestHost.follow(shop);
    }

    @Test
    public void myOwnSetOnceDownloadedSaysDownloaded() throws Exception {
        String me = makeSet("5551707");
        StickerDetailActivity detail = detailOf(openShop(), me);
        TextView button = (TextView) detail.findViewById(R.id.tv_opt);
        // Before the download, the button reads download and can be tapped.
        assertEquals(detail.getString(R.string.sticker_shop_download), button.getText().toString());
        assertTrue(button.isEnabled());

        download(detail);
        // After the download, the text turns to downloaded while the button stays visible but
        // disabled.
        assertTrue("the button says so", waitFor(() -> detail.getString(R.string.sticker_shop_downloaded).equals(button.getText().toString())));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse("and takes no tap", button.isEnabled());
    }

    @Test
    public void downloadedSetsAreMyStickersAndGoInAChat() throws Exception {
        String other = makeSet("5551708");
        People.logOut();
        // The first name returned is used as the chat partner, and the set made next is uploaded
        // by whoever is logged in after befriending.
        String bob = ChatPeople.befriend("5551710", "5551709")[0];
        String me = addMadeSticker("5551710");
        StickerShopActivity shop = openShop();

        // the other user's set is won by its mission, then downloaded; my own set downloads at once
        StickerDetailActivity detail = detailOf(shop, other);
        TestHost.tap(detail, R.id.tv_opt);
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        StickerMissionActivity mission = (StickerMissionActivity) TestHost.follow(detail);
        TestHost.tap(mission, R.id.tv_mission_entry);
        assertTrue(waitFor(mission::isFinishing));
        assertTrue("the store opens to be rated", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getDataString().startsWith("market://details"));
        // receiveResult hands the mission's RESULT_OK to the detail, so the detail knows the set
        // was won before its button is tapped again to download.
        shadowOf(detail).receiveResult(new Intent(detail, StickerMissionActivity.class), Activity.RESULT_OK, null);
        download(detail);
        // The user's own set needs no mission and downloads at once.
        download(detailOf(shop, me));

        // the shop is opened twice more (each time it lists the sets again) and
        // both are on the shop's "My stickers" page, where sorting works on them
        for (int again = 0; again < 2; again++) {
            // shop is reassigned on each pass, so the steps after the loop use the last shop that
            // was opened.
            shop = openShop();
            StickerAdapter listed = shop.stickerFragment.stickerAdapter;
            assertTrue(waitFor(() -> rowOf(listed, me) >= 0));
        }
        ((ViewPager) shop.findViewById(R.id.pager)).setCurrentItem(1);
        MyStickersFragment mine = shop.myStickersFragment;
        assertTrue("My stickers lists both", waitFor(() -> adapterOf(mine.listView).getCount() == 2));
        // The ids are noted before sorting so the new order can be checked by id and not by name.
        long first = adapterOf(mine.listView).getSticker(0).getStickId();
        long second = adapterOf(mine.listView).getSticker(1).getStickId();
        TestHost.tap(shop, R.id.title_bar_right_btn);
        mine.dragListView.startDrag(0, mine.dragListView.floatViewManager.onCreateFloatView(0), 0, 0, 0);
        mine.dragListView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        TestHost.tap(shop, R.id.tv_right);
        // Dragging row 0 to the end gives the second set sort 0 and the first set sort 1, and the
        // list then shows the second set on top.
        assertTrue("the new order is saved and shown", waitFor(() -> stored(second).getSort() == 0 && stored(first).getSort() == 1
                && mine.listView.getVisibility() == View.VISIBLE && adapterOf(mine.listView).getSticker(0).getStickId() == second));

        // in a chat, the sticker panel has a page for each, and a sticker picked from either is sent
        Activity chat = TestHost.launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", bob));
        // Waits for the chat fragment and its bottom fragment, which appear only after the
        // activity has started.
        assertTrue(TestHost.waitFor(() -> chatOf(chat) != null && chatOf(chat).bottomFragment != null));
        TestHost.tap(chat, R.id.chat_view_emoji_btn);
        NEmoticonsFragment panel = (NEmoticonsFragment) chatOf(chat).bottomFragment.getChildFragmentManager().findFragmentByTag("emoji");
        // The tab bar's first child holds one tab per page, and tab 0 is recent stickers.
        LinearLayout tabs = (LinearLayout) panel.tabBar.getChildAt(0);
        assertEquals("recent stickers, then the two sets", 3, tabs.getChildCount());
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Tabs 1 and 2 map to the panel's sets 0 and 1, hence tab - 1.
            long set = panel.getSticker(tab - 1).getStickId();
            // The index is copied into a final local so the lambda can use it.
            final int index = tab - 1;
            assertTrue("the set's stickers show", waitFor(() -> pageOf(panel, index) != null));
            GridView grid = pageOf(panel, index);
            // Clicks the first sticker of the page's grid, which sends it to the friend.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            assertTrue("a sticker of set " + set + " is sent", TestHost.waitFor(() -> sentSticker(bob, set)));
        }
        // Returns from the chat to the shop, whose My stickers page is used next.
        ChatPeople.back(chat, shop);

        // one is deleted on My stickers, the other among all the sets taken; both stay taken, to download again
        adapterOf(mine.listView).getView(0, null, mine.listView).findViewById(R.id.iv_delete).performClick();
        // Deletes the top row on My stickers and confirms the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> adapterOf(mine.listView).getCount() == 1));
        long kept = adapterOf(mine.listView).getSticker(0).getStickId();
        TestHost.tap(shop, R.id.rl_container);
        DownloadedStickersActivity taken = (DownloadedStickersActivity) TestHost.follow(shop);
        assertTrue("the sets taken list both", waitFor(() -> taken.adapter.getCount() == 2));
        // Picks the row of the set still kept on My stickers, so the second delete path works on
        // the other set.
        int row = taken.adapter.getSticker(0).getStickId() == kept ? 0 : 1;
        taken.adapter.getView(row, null, taken.listView).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both sets end at state 2: deleted, but still available to download again.
        assertTrue(waitFor(() -> stored(first).getState() == 2 && stored(second).getState() == 2));
        // Deleting from the taken-sets screen leaves its row listed.
        assertEquals("both are still listed there", 2, taken.adapter.getCount());
    }

    @Test
    public void eachSetIsOneRowRightUnderTheTabs() throws Exception {
        String me = makeSet("5551711");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue(waitFor(() -> rowOf(adapter, me) >= 0));
        ListView list = shop.stickerFragment.listView;
        // Measures at an exact width of 720 px with an unbounded height.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Position 0 of the list's own adapter is the header; while there is no banner it must
        // measure zero tall.
        View banner = list.getAdapter().getView(0, null, list);
        banner.measure(width, any);
        assertEquals("no band above the rows while there is no banner", 0, banner.getMeasuredHeight());

        ViewGroup row = (ViewGroup) adapter.getView(rowOf(adapter, me), null, list);
        row.measure(width, any);
        // Lays the row out so its children get positions that can be compared.
        row.layout(0, 0, 720, row.getMeasuredHeight());
        // left starts at -1, so the first part passes the order check at any x.
        int left = -1;
        for (int id : new int[]{R.id.iv_icon, R.id.tv_title, R.id.tv_condit, R.id.btn_opt}) {
            View part = row.findViewById(id);
            Rect at = new Rect(0, 0, part.getWidth(), part.getHeight());
            // Converts each part's bounds into the row's coordinates, since a part may sit inside
            // inner layouts.
            row.offsetDescendantRectToMyCoords(part, at);
            assertTrue("icon, name, price and button side by side", at.left >= left && at.width() > 0);
            // Each part must start at or after the previous part's right edge and must cross the
            // row's middle: in a row 60 tall, every part spans y 30.
            assertTrue("on the one line", at.top < row.getMeasuredHeight() / 2 && at.bottom > row.getMeasuredHeight() / 2);
            left = at.right;
        }
    }

    private static ChatFragment chatOf(Activity chat) {
        // The chat fragment is found by its tag; it is null until the activity has added it.
        return (ChatFragment) ((ChatActivity) chat).getSupportFragmentManager().findFragmentByTag("chat_tag");
    }

    /** The first page of stickers of the panel's set, once loaded. */
    private static GridView pageOf(NEmoticonsFragment panel, int index) {
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            // Only panel fragments with this index and a created view count; otherwise null is
            // returned and the caller keeps waiting.
            if (f instanceof NStickerPanelFragment && ((NStickerPanelFragment) f).index == index && f.getView() != null) {
                ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
                if (pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() > 0) {
                    // instantiateItem for position 0 gives the first page's view, which is taken
                    // as its grid.
                    return (GridView) pager.getAdapter().instantiateItem(pager, 0);
                }
            }
        }
        return null;
    }

    /** Whether a sticker of the set went to the friend (a sent message of type 6 with one of its pictures). */
    private static boolean sentSticker(String friend, long set) {
        for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(friend, 0L, 50)) {
            // A message counts when its type is 6, its file path has the set id as a whole folder
            // name (so set 90 does not match 901), and its server id is above zero.
            if (msg.getMsgType() != null && msg.getMsgType() == 6 && msg.getFilePath() != null
                    && msg.getFilePath().contains(File.separator + set + File.separator)
                    && msg.getServerMsgID() != null && msg.getServerMsgID() > 0) {
                return true;
            }
        }
        return false;
    }
}
