package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.util.crypto.AesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The contact tab's add screen, then my QR code. */
    static Activity myCode() throws Exception {
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.iv_self_qrcode);
        return TestHost.follow(add);
    }

    @Test
    public void myQrCodeCarriesMyAccount() throws Exception {
        String me = People.signUp("5551491");
        Activity code = myCode();
        assertTrue(code instanceof PersonQRCodeActivity);
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        assertEquals("http://app.example/q/d/00" + AesUtils.encrypt("linkp=" + me), read(shown));
    }

    @Test
    public void saveMyQrCode() throws Exception {
        People.signUp("5551492");
        Activity code = myCode();
        File dir = new File(StorageUtil.getAppStorageDir());
        int before = dir.exists() ? dir.list().length : 0;
        TestHost.tap(code, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_qrcode_save);
        assertEquals(code.getString(R.string.photo_msg_save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = dir.listFiles((d, name) -> name.startsWith("qrcode_"));
        assertEquals(before + 1, dir.list().length);
        assertTrue(saved[0].length() > 0);
    }
}
