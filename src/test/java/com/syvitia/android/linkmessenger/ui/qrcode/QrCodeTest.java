package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.util.crypto.AesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // As the scanner does: the reader misses some sharp codes in one orientation only, so
            // the code is read once more a quarter turn round.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.rotateCounterClockwise()))).getText();
        }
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
        String text = read(shown);
        String prefix = "http://app.example/q/d/00";
        assertTrue("a code the scanner takes: " + text, text.startsWith(prefix));
        assertEquals("linkp=" + me, AesUtils.decrypt(text.substring(prefix.length())));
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
        assertEquals("the saved picture scans as my code", read(((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr))
                .getDrawable()).getBitmap()), ImageDecoder.decodeImage(saved[0].getAbsolutePath()).getText());
    }

    @Test
    public void scanAFriendsCodeFromAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = People.signUp("5551493");
        Bitmap bobsCode = ((BitmapDrawable) ((ImageView) myCode().findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        File picture = new File(app.getCacheDir(), "bob.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bobsCode.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        People.logOut();
        People.signUp("5551494");

        // The scanner screen is for phones with a camera, though here the code comes from a picture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_qrcode_scan_sel);
        Activity scanner = TestHost.follow(main);
        assertTrue(scanner instanceof CaptureActivity);
        TestHost.tap(scanner, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_qrcode_save);
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        PhotoSelectManager.getInstance().add(picture.getAbsolutePath(), "Camera");
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        boolean opened = TestHost.waitFor(scanner::isFinishing);
        assertTrue("the code opens Bob's profile (last toast: " + ShadowToast.getTextOfLatestToast() + ")", opened);
        Activity profile = TestHost.follow(scanner);
        assertTrue(profile instanceof ProfileFriendActivity);
        assertEquals(bob, profile.getIntent().getStringExtra("name"));
    }
}
