/*
 * Drives the QR-code screens from the app's start under Robolectric with native graphics, so the
 * shown bitmaps hold real pixels that ZXing can decode in read. myCode walks from the contact tab
 * to the personal code screen, and scan walks from the main screen's menu to the scanner and feeds
 * it a saved picture through the album result. Tests chain these with People sign-up and log-out,
 * so one account makes a code and another account reads it. Each code's text is checked by cutting
 * off a fixed prefix and decrypting the rest with AesUtils.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupProfileActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.MemberReq;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.CreateGroupRequest;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.ContactRequestCallback;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /**
     * Returns the decoded text; a ReaderException from the rotated second pass reaches the caller,
     * so a picture holding no code fails the test.
     */
    static String read(Bitmap bitmap) throws Exception {
        // getPixels writes one ARGB int per pixel, row after row, so the array needs width times
        // height entries and the stride equals the width; a 200 by 200 bitmap needs 40000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            // HybridBinarizer turns the luminance into black and white by local blocks before
            // QRCodeReader looks for the code's finder patterns.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // As the scanner does: the reader misses some sharp codes in one orientation only, so
            // the code is read once more a quarter turn round.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.rotateCounterClockwise()))).getText();
        }
    }

    /** The contact tab's add screen, then my QR code. */
    static Activity myCode() throws Exception {
        // startApp has to land on the main screen, so an account must already be signed in, as
        // every caller does first.
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        // follow shows the screen that the title bar's right button asked for; the same
        // tap-and-follow step then reaches the code screen.
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.iv_self_qrcode);
        return TestHost.follow(add);
    }

    @Test
    public void myQrCodeCarriesMyAccount() throws Exception {
        // signUp returns the account's user name, which the code must carry once decrypted.
        String me = People.signUp("5551491");
        Activity code = myCode();
        assertTrue(code instanceof PersonQRCodeActivity);
        // The image view is expected to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        String text = read(shown);
        String prefix = "http://app.example/q/d/00";
        assertTrue("a code the scanner takes: " + text, text.startsWith(prefix));
        // The decrypted payload must be linkp= followed by the user name, with nothing else around
        // it.
        assertEquals("linkp=" + me, AesUtils.decrypt(text.substring(prefix.length())));
    }

    @Test
    public void saveMyQrCode() throws Exception {
        People.signUp("5551492");
        Activity code = myCode();
        File dir = new File(StorageUtil.getAppStorageDir());
        // Counting the files already in the directory, or 0 when it does not exist yet, lets the
        // later check expect exactly one new entry whatever other tests left there.
        int before = dir.exists() ? dir.list().length : 0;
        TestHost.tap(code, R.id.title_bar_right_btn);
        // People.menu picks the popup entry by its icon, here the save icon.
        People.menu(R.drawable.ic_qrcode_save);
        assertEquals(code.getString(R.string.photo_msg_save_success), ShadowToast.getTextOfLatestToast());
        // Only names starting with qrcode_ are kept, and saved[0] is taken as the picture just
        // written.
        File[] saved = dir.listFiles((d, name) -> name.startsWith("qrcode_"));
        assertEquals(before + 1, dir.list().length);
        // Both sides are decoded, the shown bitmap by read and the saved file by ImageDecoder, so
        // decoded texts are compared rather than pixels.
        assertEquals("the saved picture scans as my code", read(((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr))
                .getDrawable()).getBitmap()), ImageDecoder.decodeImage(saved[0].getAbsolutePath()).getText());
    }

    @Test
    public void scanAFriendsCodeFromAPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = People.signUp("5551493");
        Bitmap bobsCode = ((BitmapDrawable) ((ImageView) myCode().findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // PNG is lossless and ignores the quality argument, so the saved picture keeps the code's
        // modules as sharp as shown.
        File picture = new File(app.getCacheDir(), "bob.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bobsCode.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Logging out and signing up a second number makes the scanner run as someone who is not
        // bob's friend.
        People.logOut();
        People.signUp("5551494");

        Activity profile = scan(picture);
        assertTrue(profile instanceof ProfileFriendActivity);
        // The friend profile is expected to receive bob's user name in its name extra.
        assertEquals(bob, profile.getIntent().getStringExtra("name"));
        // Bob's code screen, opened by someone not his friend, shows his code
        Activity bobs = TestHost.launch(PersonQRCodeActivity.class, new Intent().putExtra("userName", bob));
        // Launched directly with a userName extra, the code screen is expected to show bob's code
        // rather than the viewer's.
        String text = read(((BitmapDrawable) ((ImageView) bobs.findViewById(R.id.iv_qr)).getDrawable()).getBitmap());
        assertEquals("linkp=" + bob, AesUtils.decrypt(text.substring("http://app.example/q/d/00".length())));
    }

    /** From the app's start: the scanner, from the main screen's menu, reads the picture from the album; the screen it opens. */
    static Activity scan(File picture) throws Exception {
        // The scanner screen is for phones with a camera, though here the code comes from a picture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The camera feature is set before the app starts, so the menu offers the scanner entry.
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_qrcode_scan_sel);
        Activity scanner = TestHost.follow(main);
        assertTrue(scanner instanceof CaptureActivity);
        TestHost.tap(scanner, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_qrcode_save);
        // The album is the next screen asked for with a result; its intent lets receiveResult find
        // the matching pending request.
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        // The picture is added to PhotoSelectManager before the result is handed back, so it is
        // already selected when the scanner handles that result.
        PhotoSelectManager.getInstance().add(picture.getAbsolutePath(), "Camera");
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        // The scanner finishes once a decoded code opens another screen; waitFor polls for that.
        boolean opened = TestHost.waitFor(scanner::isFinishing);
        assertTrue("the code opens a screen (last toast: " + ShadowToast.getTextOfLatestToast() + ")", opened);
        return TestHost.follow(scanner);
    }

    /**
     * Reads names from the local group store, so callers poll with waitFor until the server's
     * changes have been synced into it.
     */
    static List<String> members(GroupInfo group) {
        List<String> names = new ArrayList<>();
        for (GroupMemberInfo m : CoreManager2.getInstance().getGroupManager().getGroupMembers(group.getGroupId())) {
            names.add(m.getUserName());
        }
        return names;
    }

    @Test
    public void joinAGroupByItsCode() throws Exception {
        String bob = People.signUp("5551497");
        People.logOut();
        String ann = People.signUp("5551498");
        // Ann's group with Bob, asked for as the create-group screen asks for it.
        MemberReq member = new MemberReq();
        member.MemberName = StringBuff.newString(bob);
        CreateGroupRequest request = new CreateGroupRequest();
        request.IntroDuce = StringBuff.newString("Hikers");
        request.MemberCount = 1;
        request.MemberList = new MemberReq[]{member};
        // The request lists one member and a count of 1; the creator is not in the list, yet the
        // later screen counts two members.
        request.GroupType = 1;
        // ContactRequestCallback gets the group manager, so the server's answer fills the local
        // group list polled on the next line.
        ApiClient.getInstance().sendRequest(ProtocolCommand.createGroupCommand, request,
                new ContactRequestCallback(CoreManager2.getInstance().getGroupManager()));
        assertTrue(TestHost.waitFor(() -> CoreManager2.getInstance().getGroupManager().getGroupList().size() == 1));
        // The new group is the only entry, since ann has just signed up.
        GroupInfo group = CoreManager2.getInstance().getGroupManager().getGroupList().get(0);
        Activity main = TestHost.startApp();
        // The screen is asked for from main and then shown by follow.
        DiscussionGroupQRCodeActivity.launch(main, group.getGroupUserName());
        Activity code = TestHost.follow(main);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hikers.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qr)).getDrawable()).getBitmap()
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        People.logOut();
        String dan = People.signUp("5551499");

        // dan is not a member, so scanning is expected to open the group's profile with a join
        // button.
        Activity join = scan(picture);
        assertTrue("the group's join screen: " + join, join instanceof DiscussionGroupProfileActivity);
        assertEquals("Hikers", ((TextView) join.findViewById(R.id.tv_discussion_group_name)).getText().toString());
        // Two members, ann and bob, before dan joins.
        assertEquals("(2 members)", ((TextView) join.findViewById(R.id.tv_discussion_group_people)).getText().toString());
        TestHost.tap(join, R.id.tv_joingroup);
        // Each poll first runs 100 ms of main-thread time, so delayed posts from the join run
        // before the finish check.
        assertTrue("the join closes its screen", TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return join.isFinishing();
        }));
        Activity chat = TestHost.follow(join);
        assertTrue("its chat opens: " + chat, chat instanceof ChatActivity && !chat.isFinishing());
        assertTrue("I am a member", TestHost.waitFor(() -> members(group).containsAll(Arrays.asList(ann, bob, dan))));

        // Once dan is a member, the same picture is expected to go straight to the group chat.
        assertTrue("as a member, the code opens the chat", scan(picture) instanceof ChatActivity);
        // Logging back in as ann checks the membership from her own local store.
        People.logIn("5551498");
        assertTrue("Ann sees me among the members", TestHost.waitFor(() -> members(group).contains(dan)));
    }
}
