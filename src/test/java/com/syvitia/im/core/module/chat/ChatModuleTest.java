/*
 * Tests drive the chat modules end to end under Robolectric against a live connection: each test
 * starts from twoAccounts, which connects, registers bob, logs out and registers alice, so alice
 * is logged in when a test body begins. Messages alice sends are looked up in the chat database
 * under bob's user name, and after login(bob) the ones he receives are looked up under alice's.
 * Every wait goes through waitFor, which runs the main looper's queued work before checking a
 * condition, so callbacks posted there have run before anything is asserted. Tests that switch
 * accounts call login, which first logs out and waits for the core to build fresh modules.
 */
package com.syvitia.im.core.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.syvitia.android.im.msg.ChatSceneInfo;
import com.syvitia.android.im.msg.GetChatSceneListRespone;
import com.syvitia.android.linkmessenger.ui.chat.ChatModuleSetup;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.callback.listener.SecretChatCallback;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.model.RevokeInfo;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.storage.chat.ChatRecentListener;
import com.syvitia.im.core.util.crypto.AesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Chat through the modules the chat screen uses (ChatModule, ChatImgModule, ChatEmojiModule,
 * ChatVideoBusiness, VoiceChatBusiness), with the native library's stand-in as the server: two
 * accounts register, one sends, the other logs in and syncs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatModuleTest {

    /**
     * Reassigned in each setup; every test reads modules from this instance rather than caching
     * them, because a log-out replaces them.
     */
    private CoreManager core;
    /**
     * User names returned by the account module after registering, not the e-mail style account
     * strings used to log in.
     */
    private String alice;
    private String bob;
    /**
     * JUnit makes a new instance per test, so each test gets its own suffix and registers accounts
     * and message ids that earlier tests did not use.
     */
    private final long run = System.nanoTime();

    /**
     * Polls up to 1000 times, 10 ms apart, so a condition gets about ten seconds plus idling time;
     * callers assert the result, so a timeout fails the test. An exception thrown by the condition
     * is not caught, so a condition must be safe to evaluate from the first try.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Lets the work that a log-in starts in the background end before the test goes on.
     */
    private static void settle() throws Exception {
        // Thirty rounds of idling and 20 ms sleeps give roughly 600 ms, whatever the background
        // work is doing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The account string is passed as the nickname as well, so a nickname equal to it shows that
     * this registration, not an earlier one, has finished.
     */
    private String register(final String account) throws Exception {
        core.getRegisterModule().register(account, account, "pw", "0", "en", "", "US", "us");
        assertTrue(waitFor(() -> core.getAccountInfo() != null && account.equals(core.getAccountInfo().getNickName())));
        settle();
        return core.getAccountModule().getUserName();
    }

    /** Logs out as the app does; it ends when the core has made new modules. */
    private void logOut() throws Exception {
        // The module is kept before logging out because the wait below compares references: only a
        // different, logged-out instance shows that new modules exist.
        final AccountLoginModule before = core.getLoginModule();
        before.logout();
        assertTrue(waitFor(() -> core.getLoginModule() != before && !core.getLoginModule().isLogined()));
    }

    /**
     * Logs out first, since the setup leaves alice logged in; the password matches the one
     * register uses.
     */
    private void login(final String userName, String account) throws Exception {
        logOut();
        core.getLoginModule().login(account, "pw", null);
        // Also checks the user name, so a login still finishing for the previous account does not
        // satisfy the wait.
        assertTrue(waitFor(() -> core.getLoginModule().isLogined() && userName.equals(core.getAccountModule().getUserName())));
        settle();
    }

    private ChatDBHelper store() {
        return core.getChatDBHelper();
    }

    /**
     * Linear search of the current recent list; returns null when the chat has no entry yet.
     */
    private RecentMsg recent(String userName) {
        for (RecentMsg recent : core.getChatRecentModule().getRecentMsgs()) {
            if (userName.equals(recent.getUserName())) {
                return recent;
            }
        }
        return null;
    }

    /**
     * Order matters: the context must be set before init because storage lies under it, the login
     * flag must be cleared and committed before start so no session resumes, and the connection
     * must be up before registering.
     */
    @Before
    public void twoAccounts() throws Exception {
        core = CoreManager.getInstance();
        // As MyApplication does: the storage folders lie under the app context.
        com.syvitia.app.common.env.AppEnv.setContext(RuntimeEnvironment.getApplication());
        core.init(RuntimeEnvironment.getApplication());
        // The app's start binds the statistics agent to the application (initStatistics).
        com.syvitia.libstatistics.StatisticsAgent.getInstance().mContext = RuntimeEnvironment.getApplication();
        // The app's start hands the chat modules the texts of their notices as it makes them
        // (MyApplication); a log-out makes new ones.
        core.addObserver(new ChatModuleSetup.ChatManagerInitializer(RuntimeEnvironment.getApplication()));
        // Each test starts the app afresh: nobody is logged in, so the last test's session is not resumed.
        ConfigManager.getInstance().removeKey("is_login");
        ConfigManager.getInstance().commitEdits();
        core.start();
        core.getSystemSyncModule().connectServer();
        assertTrue(waitFor(() -> core.getSystemSyncModule().isConnected()));
        // bob is registered first and logged out, so the second registration leaves alice as the
        // current account for every test.
        bob = register("bob" + run + "@example.org");
        logOut();
        alice = register("alice" + run + "@example.org");
    }

    /**
     * The client message id is built from the type tag, both parties and the same millisecond time
     * whose seconds are passed as the send time, so the id and timestamp agree.
     */
    private ChatMsg sendText(String text, boolean secret) {
        long now = System.currentTimeMillis();
        String id = ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", alice, bob, now);
        return core.getChatModule().sendTextMsg(alice, bob, text, 1, 1, 0, now / 1000, id, null, secret);
    }

    @Test
    public void textAndPictureAreSentStoredAndListedInRecentChats() throws Exception {
        final ArrayList<RecentMsg> shown = new ArrayList<>();
        // The listener is registered with the test instance as its key; every update replaces the
        // copy in shown, so it always holds the latest list.
        core.getChatRecentModule().put(this, new ChatRecentListener() {
            @Override
            public void onRecentList(ArrayList<RecentMsg> messages) {
                shown.clear();
                shown.addAll(messages);
            }

            @Override
            public void onRecentRemoved(String account) {
            }
        });

        final ChatMsg text = sendText("hello bob", false);
        // The recent chat takes the send result just after the message does.
        assertTrue(waitFor(() -> store().getMsgByClientId(bob, text.getClientMsgID()).getStatus() == 12
                && recent(bob).getStatus() == 12));
        // Read once the wait holds, so the server id has been assigned by the time it is checked.
        ChatMsg stored = store().getMsgByClientId(bob, text.getClientMsgID());
        assertEquals("hello bob", stored.getContent());
        assertEquals(2, stored.getChatDirection().intValue());
        assertTrue(stored.getServerMsgID() > 0);
        assertEquals("hello bob", recent(bob).getContent());
        assertEquals(12, recent(bob).getStatus().intValue());
        // The sender's own message leaves the unread count at zero.
        assertEquals(0, recent(bob).getNewCount().intValue());

        // A real 40 by 30 PNG is written so the image module has a decodable file to copy and
        // upload.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ChatImgModule images = core.getChatImgModule();
        // Creating the message stores it; sending is a separate call that takes the same path
        // again.
        ChatMsg image = images.createImgMsg(null, alice, bob, picture.getPath(), 1, 0, false, 0);
        final String imageId = image.getClientMsgID();
        images.sendImgMsg(image, alice, 0, picture.getPath(), false);
        assertTrue(waitFor(() -> store().getMsgByClientId(bob, imageId).getStatus() == 12));
        assertEquals(3, store().getMsgByClientId(bob, imageId).getMsgType().intValue());
        // The upload's answer tells where the picture is kept; the original's address is stored.
        assertTrue(store().getMsgByClientId(bob, imageId).getResereStr1().startsWith("file://"));
        // The recent entry now points at the picture, the newer of the two messages.
        assertEquals(imageId, recent(bob).getClientMsgId());
        assertEquals(3, recent(bob).getMsgType().intValue());

        // The listener may lag behind the module's list, so this waits until the first entry shown
        // is the picture.
        assertTrue(waitFor(() -> !shown.isEmpty() && imageId.equals(shown.get(0).getClientMsgId())));
        // Both the text and the picture remain in bob's chat.
        assertEquals(2, store().queryMsgsFrom(bob, 0).size());
    }

    @Test
    public void downloadedChatBackgroundKeepsItsFileWhenTheListIsUpdated() throws Exception {
        // A background is stored with a local file path, as after a download, before the list
        // update arrives.
        ChatBg downloaded = new ChatBg();
        downloaded.setId(7L);
        downloaded.setVersion(1);
        downloaded.setOrg_path("/sdcard/bg/7.jpg");
        ChatBgModule.saveChatBgs(new ArrayList<>(Arrays.asList(downloaded)));
        // The server sends the same background again, renamed, as a plain update of the list.
        GetChatSceneListRespone update = new GetChatSceneListRespone();
        update.iNewListVersion = 1;
        ChatSceneInfo scene = new ChatSceneInfo();
        scene.ibsceneID = 7;
        scene.pcName = "beach";
        update.infoList.add(scene);
        // The save task is run directly on the test thread, so its result can be read straight
        // after.
        new ChatBgModule.SceneListSaveTask(core.getChatBgModule(), update).call();
        ChatBg stored = core.getChatBgModule().getChatBgMap().get(7L);
        // The new name is taken from the update while the stored path survives it.
        assertEquals("beach", stored.getName());
        assertEquals("/sdcard/bg/7.jpg", stored.getOrg_path());
    }

    @Test
    public void receivedMessageIsParsedFromItsXmlIntoTheDatabase() throws Exception {
        // Alice sends an emoji message with a remote address, a local path and an md5; bob sees it
        // only when he logs in and syncs.
        core.getChatEmojiModule().createEmojiMsg(null, alice, bob, 1, "http://faces/1.gif", "/sdcard/face.gif",
                "0f0f", false, false);
        login(bob, "bob" + run + "@example.org");

        assertTrue(waitFor(() -> store().queryMsgsFrom(alice, 0).size() == 1));
        ChatMsg received = store().queryMsgsFrom(alice, 0).get(0);
        assertEquals(6, received.getMsgType().intValue());
        assertEquals(1, received.getChatDirection().intValue());
        // The md5 and remote address come through the received message, while the sender's local
        // path does not.
        assertEquals("0f0f", received.getMd5());
        assertEquals("http://faces/1.gif", received.getFilePath());
        // Unlike the sender's own message, a received one counts as unread.
        assertEquals(1, recent(alice).getNewCount().intValue());
    }

    @Test
    public void recalledMessageBecomesANoticeOnTheOtherSide() throws Exception {
        final ChatMsg text = sendText("sent by mistake", false);
        assertTrue(waitFor(() -> store().getMsgByClientId(bob, text.getClientMsgID()).getStatus() == 12));
        // An array holds the result so the anonymous callback can write to it.
        final RevokeInfo[] answer = new RevokeInfo[1];
        ChatModule.revokeMsg(store().getMsgByClientId(bob, text.getClientMsgID()), new ResultCallback<RevokeInfo>() {
            @Override
            public void onResult(int code, RevokeInfo result) {
                assertEquals(0, code);
                answer[0] = result;
            }
        });
        assertTrue(waitFor(() -> answer[0] != null));
        assertEquals(text.getClientMsgID(), answer[0].RecallClientMsgId.Buff);

        // After bob syncs, his chat with alice is expected to hold just one entry: the notice,
        // with the recalled text not shown alongside it.
        login(bob, "bob" + run + "@example.org");
        assertTrue(waitFor(() -> store().queryMsgsFrom(alice, 0).size() == 1));
        ChatMsg notice = store().queryMsgsFrom(alice, 0).get(0);
        assertEquals(10000, notice.getMsgType().intValue());
        assertEquals("A message was recalled", notice.getContent());
        // The recent chat shows the notice text as its last message.
        assertEquals(notice.getContent(), recent(alice).getContent());
    }

    @Test
    public void secretMessageIsEncryptedAndDecryptedBack() throws Exception {
        // Alice starts the secret chat as the chat screen does; Bob is away, so his key comes from the server.
        final ArrayList<Integer> started = new ArrayList<>();
        // The callback collects the result codes; a code of 0 is what the wait below looks for.
        core.getP2PChatManager().putEntity(this, new SecretChatCallback() {
            @Override
            public void onSecretChatStarted(int result, String chatFriend, boolean isSender, ChatMsg msg) {
                started.add(result);
            }
        });
        // The public key reply is fed in directly, standing for bob's answer while he is offline.
        P2PChatManager.replyP2PPublicKey(bob, alice, ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", alice, bob,
                System.currentTimeMillis()), "alice");
        assertTrue(waitFor(() -> started.contains(0)));

        final ChatMsg secret = sendText("for your eyes only", true);
        // Read without waiting, so sending a secret message stores it before returning.
        ChatMsg stored = store().getMsgByClientId(bob, secret.getClientMsgID());
        assertTrue(stored.getSecret());
        // Secret messages are stored with a destroy duration of 180.
        assertEquals(180, stored.getDestroyDuration().intValue());
        assertTrue(waitFor(() -> store().getMsgByClientId(bob, secret.getClientMsgID()).getStatus() == 12));

        // Round-trips the stored plain text through AesUtils: the sealed string must not contain
        // the text, and decrypting must give it back.
        String sealed = AesUtils.encrypt(stored.getContent());
        assertNotNull(sealed);
        assertFalse(sealed.contains("eyes"));
        assertEquals("for your eyes only", AesUtils.decrypt(sealed));

        // The message waits for Bob and is opened when he logs in.
        login(bob, "bob" + run + "@example.org");
        assertTrue(waitFor(() -> store().getMsgByClientId(alice, secret.getClientMsgID()) != null));
        ChatMsg received = store().getMsgByClientId(alice, secret.getClientMsgID());
        // Bob's copy arrives decrypted, with the same secret flag and destroy duration, and
        // copying is turned off.
        assertEquals("for your eyes only", received.getContent());
        assertEquals(1, received.getMsgType().intValue());
        assertTrue(received.getSecret());
        assertEquals(180, received.getDestroyDuration().intValue());
        assertFalse(received.getCopyEnable());
    }

    @Test
    public void cancelledCallThatArrivesIsRecordedInTheChat() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A message of type 88 from bob, keyed by its own id, is built as the call manager would
        // receive it.
        ChatMsg cancel = com.syvitia.im.core.module.chat.convert.MsgConverter.createChatMsg("call" + run, now, 88, bob,
                "", null, false);
        cancel.key = "call" + run;
        cancel.voiptype = 2;
        core.getVoipChatManager().addNewMsg(cancel);
        // Processing runs on the test thread, so the stored record can be read at once.
        core.getVoipChatManager().processNewMsgs();
        ChatMsg stored = store().getMsgByClientId(bob, "call" + run);
        assertNotNull(stored);
        // The stored call record must carry some text for the chat to show.
        assertFalse(stored.getContent().isEmpty());
    }

    @Test
    public void receivedVideoOrVoiceWithoutAnAddressEndsAsAFailedDownload() throws Exception {
        // One message of type 5 and one of type 2 are stored with no file address and status 1, as
        // if each were awaiting download.
        for (int type : new int[]{5, 2}) {
            ChatMsg media = com.syvitia.im.core.module.chat.convert.MsgConverter.createChatMsg("media" + type + run,
                    System.currentTimeMillis() / 1000, type, bob, null, null, false);
            media.setStatus(1);
            store().saveMsg(media, true, false);
        }
        // Each module is asked to download a message it cannot fetch.
        core.getVideoModule().downloadVideo(store().getMsgByClientId(bob, "media5" + run), false);
        core.getVoiceModule().downloadVoice(store().getMsgByClientId(bob, "media2" + run), false);
        for (int type : new int[]{5, 2}) {
            String id = "media" + type + run;
            // Each must reach status 3 within the wait rather than staying at its starting status.
            assertTrue("not left downloading", waitFor(() -> store().getMsgByClientId(bob, id).getStatus() == 3));
        }
    }

    @Test
    public void clearingAChatDeletesTheAppsPictureCopiesButNotThePickedPhotos() throws Exception {
        // Two separate picked photos let the test check that an unsent message's source file is
        // kept too.
        File[] photos = new File[2];
        for (int i = 0; i < 2; i++) {
            photos[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".png");
            FileOutputStream out = new FileOutputStream(photos[i]);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // Two picked photos are stored as messages before either is sent; only the first is sent,
        // as when the app is closed in the middle of sending several.
        ChatImgModule images = core.getChatImgModule();
        ChatMsg sent = images.createImgMsg(null, alice, bob, photos[0].getPath(), 1, 0, false, 0);
        images.createImgMsg(null, alice, bob, photos[1].getPath(), 1, 0, false, 0);
        images.sendImgMsg(sent, alice, 0, photos[0].getPath(), false);
        // The image module keeps its own copy of the picked photo, and the message points at that
        // copy.
        File copy = new File(store().getMsgByClientId(bob, sent.getClientMsgID()).getFilePath());
        assertTrue(copy.exists());
        assertFalse(copy.equals(photos[0]));

        // Clearing bob's chat must remove the app's copy while leaving both picked photos, the
        // sent one and the one never sent.
        core.getChatModule().clearChatHistory(bob);

        assertFalse(copy.exists());
        assertTrue(photos[0].exists());
        assertTrue(photos[1].exists());
    }
}
