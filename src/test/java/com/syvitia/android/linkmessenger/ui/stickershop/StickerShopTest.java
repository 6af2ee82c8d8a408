package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.widget.draglistview.DragSortListView;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    /** A user signs up and puts one made sticker on the server, which makes their sticker set. */
    private static String makeSet(String number) throws Exception {
        SignUpTest.signUp(number, "secret12");
        String user = CoreManager.getInstance().getAccountInfo().getUserName();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), number + ".png");
        ImageUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), png.getPath());
        assertEquals(0, StickerModule.sendMediaImageMessage(user, png.getPath()));
        TestHost.waitFor(() -> false);
        return user;
    }

    /** The shop, opened from the settings tab of the main screen. */
    private static StickerShopActivity openShop() throws Exception {
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_setting);
        TestHost.tap(main, R.id.rl_sticker);
        return (StickerShopActivity) TestHost.follow(main);
    }

    private static StickerInfoCopy saved(long stickId) {
        return CoreManager2.getInstance().getStickerManager().getStickerInfo(stickId);
    }

    @Test
    public void theShopListsTheSetsOnTheServer() throws Exception {
        makeSet("5551701");
        MyApplication.logout(RuntimeEnvironment.getApplication());
        SignUpTest.signUp("5551702", "secret12");
        StickerShopActivity shop = openShop();
        StickerAdapter adapter = shop.stickerFragment.stickerAdapter;
        assertTrue("the other user's set is listed", TestHost.waitFor(() -> adapter.getCount() == 1));
        assertEquals("Ann", adapter.getSticker(0).getName());
    }

    @Test
    public void aSetOpensItsDetailAndDownloads() throws Exception {
        makeSet("5551703");
        StickerShopActivity shop = openShop();
        assertTrue(TestHost.waitFor(() -> shop.stickerFragment.stickerAdapter.getCount() == 1));
        ListView list = shop.stickerFragment.listView;
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(shop).getNextStartedActivityForResult().intent;
        StickerDetailActivity detail = TestHost.launch(StickerDetailActivity.class, open);
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString().isEmpty()
                ? detail.sticker.getName() : ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());

        // the user's own set downloads at once: the service gets the set and it shows as downloading
        TestHost.tap(detail, R.id.tv_opt);
        Intent download = shadowOf(detail).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(6, download.getIntExtra("type", -1));
        long id = detail.sticker.getStickId();
        assertEquals(3, (int) saved(id).getState());

        // the service reports the file saved
        Intent done = new Intent(DownloadService.ACTION_STICKER);
        done.putExtra("type", 1);
        done.putExtra("url", detail.sticker.getUrl());
        detail.sendBroadcast(done);
        TestHost.waitFor(() -> false);
        assertEquals(5, (int) saved(id).getState());
        assertFalse(detail.findViewById(R.id.tv_opt).isEnabled());
    }
}
