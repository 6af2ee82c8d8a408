/*
 * Tests one-to-one chat under Robolectric against the in-process server, and provides static
 * helpers that the group tests reuse. Helpers read messages directly from the chat DAO (stored,
 * sent, withText, dump) and open ChatActivity by intent, as other screens do. Others drive the
 * long-press message menu, or wait in one of two ways: waitLong and settle keep calling
 * TestHost.waitFor, while waitOffMain polls without letting the main looper run. Activities the
 * app asks to start are caught from Robolectric shadows with asked and started, and answered with
 * receiveResult wherever the real screen would return a result. Each test befriends its own
 * accounts.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-to-one chat from the app's start: a friend's message opens his chat from the recent chats,
 * messages of every kind go to the in-process server, the message menu works on them, and the
 * chat's settings set its background and the secret chat's timer.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

    static List<ChatMsg> stored(String friend) {
        // Every lookup helper below scans this one list, which holds at most 50 messages. A chat
        // with more messages may hide some of them from those helpers.
        return ImCoreProvider.getInstance().getChatDao().getMsgsBefore(friend, 0L, 50);
    }

    /** The stored message of that type, sent (status 5 or later) by the server. */
    static ChatMsg sent(String friend, int msgType) {
        // The first stored message of that type with a positive server id. Null types and ids are
        // checked first so that they are skipped rather than unboxed.
        for (ChatMsg msg : stored(friend)) {
            if (msg.getMsgType() != null && msg.getMsgType() == msgType && msg.getServerMsgID() != null
                    && msg.getServerMsgID() > 0) {
                return msg;
            }
        }
        return null;
    }

    static String dump(String friend) {
        // Each stored message becomes type/direction/status/serverId/filePath followed by "; ".
        // The result is used only inside failure messages.
        StringBuilder b = new StringBuilder();
        for (ChatMsg msg : stored(friend)) {
            b.append(msg.getMsgType()).append('/').append(msg.getChatDirection()).append('/').append(msg.getStatus()).append('/').append(msg.getServerMsgID())
                    .append('/').append(msg.getFilePath()).append("; ");
        }
        return b.toString();
    }

    static ChatMsg withText(String friend, String text) {
        // Calling text.equals keeps messages with null content from throwing. Callers often call
        // this twice in one condition, because the first call may return null.
        for (ChatMsg msg : stored(friend)) {
            if (text.equals(msg.getContent())) {
                return msg;
            }
        }
        return null;
    }

    static ChatFragment chatOf(Activity chat) {
        // Null until the chat fragment has been added under "chat_tag".
        return (ChatFragment) ((ChatActivity) chat).getSupportFragmentManager().findFragmentByTag("chat_tag");
    }

    /** The chat screen as the other screens open it for a friend. */
    static Activity openChat(String friend) throws Exception {
        // friend_name is the only extra, so the chat opens without sending anything. The wait
        // covers both the fragment and its adapter, so callers can read chatAdapter right away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", friend);
        Activity chat = TestHost.launch(ChatActivity.class, intent);
        assertTrue(TestHost.waitFor(() -> chatOf(chat) != null && chatOf(chat).chatAdapter != null));
        return chat;
    }

    /** The chat screen as another screen opens it with a message to send at once. */
    static Activity openSending(String friend, int type, String content, int length) throws Exception {
        // The type, content and length extras make the chat send a message as soon as it opens.
        // This returns without waiting; callers wait on the stored message instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("friend_name", friend).putExtra("chat_msg_type", type)
                .putExtra("chat_msg_content", content).putExtra("chat_msg_length", length);
        return TestHost.launch(ChatActivity.class, intent);
    }

    static void sendText(Activity chat, String text) {
        TestHost.type(chat, R.id.chat_view_media_etit_message, text);
        TestHost.tap(chat, R.id.chat_view_btn_send);
    }

    /** Long-presses the message's bubble and picks the menu item with that flag. */
    static void menu(Activity chat, ChatMsg msg, int flag) throws Exception {
        menu(chatOf(chat), msg, flag);
    }

    static void menu(ChatFragment fragment, ChatMsg msg, int flag) throws Exception {
        ListView list = fragment.listView;
        int found = -1;
        // The last matching position wins. The row is built fresh from the adapter rather than
        // taken from the list, so the message need not be on screen.
        for (int i = 0; i < fragment.chatAdapter.getCount(); i++) {
            if (msg.getClientMsgID().equals(fragment.chatAdapter.getMessage(i).getClientMsgID())) {
                found = i;
            }
        }
        final int position = found;
        assertTrue("the message is listed", position >= 0);
        View row = fragment.chatAdapter.getView(position, null, list);
        View bubble = row.findViewById(R.id.tv_content);
        // Text rows are long-pressed on tv_content. Rows where that view is missing or not
        // visible, such as pictures, fall back to parent_view.
        if (bubble == null || bubble.getVisibility() != View.VISIBLE) {
            bubble = row.findViewById(R.id.parent_view);
        }
        bubble.performLongClick();
        // The menu dialog's item ids are the flags, so the matching item is clicked with the flag
        // as its id. settle then gives the action time to take effect.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.dialog_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == flag) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, flag);
                settle();
                return;
            }
        }
        // Reached only when no item carries the flag. The error lists the flags that were offered
        // and the message's status.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.append(items.getAdapter().getItemId(i)).append(' ');
        }
        throw new AssertionError("no menu item " + flag + " among " + ids + " status "
                + fragment.chatAdapter.getMessage(position).getStatus());
    }

    /** As TestHost.waitFor, with room for a loaded machine: up to 20 s. */
    static boolean waitLong(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each round is one full TestHost.waitFor. The loop can therefore overrun 20 s by up to
        // one such call, and it returns false only after the deadline has passed.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (TestHost.waitFor(done)) {
                return true;
            }
        }
        return false;
    }

    /** The last screen the activity asked for with that class, or null. */
    static Intent asked(Activity activity, Class<?> screen) {
        Intent found = null;
        // Drains every pending start-for-result of the activity and keeps the last one with a
        // matching class. A later call therefore sees only starts made after this one.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (screen.getName().equals(next.intent.getComponent().getClassName())) {
                found = next.intent;
            }
        }
        return found;
    }

    /** The last screen of that class the app was asked to start, or null. */
    static Intent started(Class<?> screen) {
        Intent found = null;
        // Drains the application's started intents in the same way as asked, keeping the last
        // match.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    static String dialogText() {
        // Every TextView's text in the latest dialog, each followed by '|'. Returns empty when no
        // dialog has been shown, so it can always be appended to a failure message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        // Depth first, so texts appear in layout order; for example, a title over two buttons
        // yields "Title|OK|Cancel|".
        if (view instanceof android.widget.TextView) {
            b.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    static void settle() throws Exception {
        // Gives pending work 300 ms of wall time while waitFor keeps running; the result of the
        // wait is ignored.
        long end = System.currentTimeMillis() + 300;
        TestHost.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A recorded voice note to the friend, where voice notes are kept; its name is its message id. */
    static String voiceNote(String friend) throws Exception {
        // The name is built like a client message id of the voice kind, so the file name doubles
        // as the message's id. The file goes under the storage voice path, which callers make
        // available by mounting external storage first.
        String voice = ChatFileNameBuilder.buildClientMsgId("IGG_VOICE", People.me(), friend, System.currentTimeMillis());
        File voiceFile = new File(com.syvitia.app.common.storage.StorageUtil.getVoicePath(voice));
        voiceFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(voiceFile);
        // Writes a few header bytes so the voice file is not empty.
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        out.close();
        return voice;
    }

    static String picture(String name) throws Exception {
        // A solid 40 by 30 PNG in the app's files directory. Reusing a name overwrites the earlier
        // file. The absolute path is returned for use as message content or as a picked image.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void chatWithAFriend() throws Exception {
        String[] friends = ChatPeople.befriend("5552001", "5552002", "5552003");
        String bob = friends[0];
        String carol = friends[1];
        String me = People.me();

        // Bob writes while I am away: his chat opens from the recent chats.
        ChatPeople.logIn("5552002");
        long now = System.currentTimeMillis();
        // Sent from the friend's side while the other account is logged in, so the message waits
        // on the server for the current user. The wait that follows requires the server to have
        // accepted it before the accounts switch again.
        CoreManager2.getInstance().getChatModule().sendTextMsg(bob, me, "Hi from Bob", 1, 1, 0, now / 1000,
                ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", bob, me, now), null, false);
        assertTrue(waitLong(() -> sent(me, 1) != null));

        MainActivity main = ChatPeople.logIn("5552001");
        assertTrue("the message arrives", TestHost.waitFor(() -> withText(bob, "Hi from Bob") != null));
        // The recent chats fragment is the first tab. Its first row is taken to be the friend's
        // chat.
        RecentChatFragment recent = (RecentChatFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TAB_TAGS[0]);
        assertNotNull(recent);
        ListView list = (ListView) recent.getView().findViewById(R.id.lst_conversation_friend);
        assertTrue("Bob's chat is in the recent chats", TestHost.waitFor(() -> list.getAdapter().getCount() > 0));
        list.getAdapter().getView(0, null, list).performClick();
        settle();
        // The chat opens as a fragment inside the main activity rather than as a new activity, so
        // it is looked up in main's fragment manager.
        ChatFragment bobChat = (ChatFragment) main.getSupportFragmentManager().findFragmentByTag("chat_tag");
        assertNotNull("the chat opens over the tabs", bobChat);
        assertTrue("and shows Bob's message", TestHost.waitFor(() -> {
            for (int i = 0; i < bobChat.chatAdapter.getCount(); i++) {
                if ("Hi from Bob".equals(bobChat.chatAdapter.getMessage(i).getContent())) {
                    return true;
                }
            }
            return false;
        }));

        // Translating asks the translator, which cannot be reached: the chat says so.
        menu(bobChat, withText(bob, "Hi from Bob"), 0x40);
        assertTrue("the failed translation is reported", TestHost.waitFor(() ->
                main.getString(R.string.message_chat_msg_transfai).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("and the text stays as it was", withText(bob, "Hi from Bob") != null);

        // Every kind of message goes to Bob.
        Activity chat = openChat(bob);

        sendText(chat, "Hello Bob");
        assertTrue("the text reaches the server", waitLong(() -> withText(bob, "Hello Bob") != null
                && withText(bob, "Hello Bob").getServerMsgID() > 0));
        assertTrue("and is listed", chatOf(chat).chatAdapter.getCount() > 0);

        // The content is a picture path followed by "#sticker#smile", and the message must reach
        // the server as type 6.
        openSending(bob, 6, picture("smile.png") + "#sticker#smile", 0);
        assertTrue("a sticker " + dump(bob), waitLong(() -> sent(bob, 6) != null));

        openSending(bob, 3, picture("photo.png"), 0);
        assertTrue("a picture", waitLong(() -> sent(bob, 3) != null));

        // The device has its SD card in, where voice notes are kept.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String voice = voiceNote(bob);
        // The voice note is sent with a length of 3 and must reach the server as type 2.
        Activity voiceChat = openSending(bob, 2, voice, 3);
        assertTrue("a voice note " + dump(bob), waitLong(() -> sent(bob, 2) != null));

        // The location item of the "more" panel asks for a place, which the chat receives back.
        TestHost.tap(voiceChat, R.id.btn_media);
        // The panel's ViewPager is found under the bottom frame. After switching to page 1, the
        // pager's last child is taken as that page's grid.
        android.support.v4.view.ViewPager pages = People.find(voiceChat.findViewById(R.id.fl_bottom),
                android.support.v4.view.ViewPager.class);
        assertNotNull("the panel shows its pages", pages);
        pages.setCurrentItem(1);
        settle();
        android.widget.GridView grid = (android.widget.GridView) pages.getChildAt(pages.getChildCount() - 1)
                .findViewById(R.id.media_gridview);
        // Each cell is built from the grid's adapter, and only the cell whose label reads the
        // location string has its button clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            android.widget.TextView label = (android.widget.TextView) cell.findViewById(R.id.media_gird_view_tv);
            if (voiceChat.getString(R.string.chat_btn_location).equals(label.getText().toString())) {
                cell.findViewById(R.id.media_gird_view_ib).performClick();
            }
        }
        // The place screen is never run. Its request is answered here with a name, coordinates and
        // an empty map URL, and either type 48 or type 4 counts as the location being sent.
        Intent ask = asked(voiceChat, ShareLocationActivity.class);
        assertNotNull("the place is asked for", ask);
        Intent place = new Intent().putExtra("map_location_name", "Harbour")
                .putExtra("longitude", 8.5).putExtra("latitude", 47.3).putExtra("map_url", "");
        shadowOf(voiceChat).receiveResult(ask, Activity.RESULT_OK, place);
        assertTrue("a location", waitLong(() -> sent(bob, 48) != null || sent(bob, 4) != null));

        // The message menu: copy, forward to Carol, recall.
        Activity menuChat = openChat(bob);
        sendText(menuChat, "See you at noon");
        assertTrue(waitLong(() -> withText(bob, "See you at noon") != null
                && withText(bob, "See you at noon").getServerMsgID() > 0));
        ChatMsg msg = withText(bob, "See you at noon");

        // Flag 0x1 copies the text, which must then be the clipboard's exact text.
        menu(menuChat, msg, 0x1);
        ClipboardManager clipboard = (ClipboardManager) menuChat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", "See you at noon", clipboard.getText().toString());

        long later = System.currentTimeMillis();
        // A message to the second friend puts that chat among the recent chats, which the forward
        // screen lists. The wait for at least two rows relies on this.
        CoreManager2.getInstance().getChatModule().sendTextMsg(People.me(), carol, "Hi Carol", 1, 1, 0, later / 1000,
                ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", People.me(), carol, later), null, false);
        assertTrue(waitLong(() -> sent(carol, 1) != null));
        menu(menuChat, msg, 0x4);
        Intent forwardIntent = asked(menuChat, ForwardActivity.class);
        assertNotNull("the forward screen opens", forwardIntent);
        Activity forward = TestHost.launch(ForwardActivity.class, forwardIntent);
        ListView targets = (ListView) forward.findViewById(R.id.recent_listview);
        assertTrue("it lists the recent chats", TestHost.waitFor(() -> targets.getAdapter().getCount() >= 2));
        int row = -1;
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if (carol.equals(((Friend) targets.getAdapter().getItem(i)).getUserName())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Choosing the second friend and confirming makes the app ask for that friend's chat. The
        // test launches the chat itself from the caught intent, and then waits for the forwarded
        // copy to reach the server.
        targets.performItemClick(targets.getAdapter().getView(row, null, targets), row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        Intent toCarol = started(ChatActivity.class);
        assertNotNull("Carol's chat opens", toCarol);
        assertEquals(carol, toCarol.getStringExtra("friend_name"));
        TestHost.launch(ChatActivity.class, toCarol);
        assertTrue("the text is forwarded to Carol", TestHost.waitFor(() -> withText(carol, "See you at noon") != null
                && withText(carol, "See you at noon").getServerMsgID() > 0));

        // The message is read from the store again before recalling. Flag 0x100 must turn the
        // stored copy into type 10000, with the self-recall tip as its content.
        ChatMsg noon = withText(bob, "See you at noon");
        menu(menuChat, noon, 0x100);
        assertTrue("the text is recalled " + dump(bob) + dialogText(), waitLong(() -> {
            ChatMsg recalled = ImCoreProvider.getInstance().getChatDao().getChatMsg(bob, noon.getClientMsgID());
            return recalled.getMsgType() == 10000
                    && menuChat.getString(R.string.message_chat_msg_selfrevoketips).equals(recalled.getContent());
        }));

        // The chat's settings: a background, and the timer of a secret chat.
        Activity setChat = openChat(bob);
        // rl_right is the chat's settings button; the screen it opens must be ChatSetActivity.
        TestHost.tap(setChat, R.id.rl_right);
        Activity settings = TestHost.follow(setChat);
        assertTrue(settings instanceof ChatSetActivity);
        // Turned, the screen is made anew from what it saved, and stays open.
        ActivityController<ChatSetActivity> turned =
                Robolectric.buildActivity(ChatSetActivity.class, settings.getIntent()).setup().recreate();
        assertFalse("the settings stay open when turned", turned.get().isFinishing());
        turned.pause().stop().destroy();

        TestHost.tap(settings, R.id.rl_set_chat_bg);
        Activity backgrounds = TestHost.follow(settings);
        assertTrue(backgrounds instanceof ChatBackGroundSetActivity);
        // A picture from the album, cropped: the album and crop screens answer with it.
        TestHost.tap(backgrounds, R.id.chat_set_bg_chose);
        Intent album = asked(backgrounds, com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity.class);
        assertNotNull("the album opens", album);
        com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager.getInstance().addImage(picture("beach.png"), "Camera");
        shadowOf(backgrounds).receiveResult(album, Activity.RESULT_OK, new Intent());
        Intent cropAsk = asked(backgrounds, com.syvitia.android.linkmessenger.ui.common.CropImageActivity.class);
        assertNotNull("then the crop screen", cropAsk);
        Intent crop = new Intent().putExtra("key_ret_bmp_path", picture("crop.png")).putExtra("action_flag", false);
        shadowOf(backgrounds).receiveResult(cropAsk, Activity.RESULT_OK, crop);
        // The background is kept as a file path, so it must be set and must point to an existing
        // file.
        assertTrue("the background is kept for Bob's chat", TestHost.waitFor(() -> {
            Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(bob);
            return FriendSettingUtils.getChatBackground(friend) != null
                    && new File(FriendSettingUtils.getChatBackground(friend)).exists();
        }));
        // The server publishes no backgrounds; with one kept from an earlier sync, the list offers
        // the white one first, for this chat or for all chats.
        ChatBg stored = new ChatBg();
        stored.setId(7L);
        stored.setVersion(1);
        ChatBgModule.saveChatBgs(new ArrayList<>(Arrays.asList(stored)));
        // Choosing white for this chat clears the friend's background to null and leaves the other
        // friend's unset. Choosing white for all chats then stores "chat_bg_white" for the other
        // friend too.
        whiteBackground(settings, R.string.chat_label_bg_this_chat);
        assertNull("white for Bob's chat", FriendSettingUtils.getChatBackground(
                CoreManager2.getInstance().getContactModule().getCachedFriend(bob)));
        assertNull("not yet for Carol's", FriendSettingUtils.getChatBackground(
                CoreManager2.getInstance().getContactModule().getCachedFriend(carol)));
        whiteBackground(settings, R.string.chat_label_bg_all_chats);
        assertEquals("and for every chat", "chat_bg_white", FriendSettingUtils.getChatBackground(
                CoreManager2.getInstance().getContactModule().getCachedFriend(carol)));

        TestHost.tap(settings, R.id.rl_secret_chat_time);
        Activity timer = TestHost.follow(settings);
        assertTrue(timer instanceof SecretChatTimeActivity);
        ListView times = (ListView) timer.findViewById(R.id.lv_secret_time);
        // The second row of the timer list must set the secret chat time to 60.
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(bob);
        assertEquals("secret messages live a minute", 60, FriendSettingUtils.getSecretChatTime(friend));

        // Tapping the lock may first show a dialog; if it is showing, its cancel button is pressed
        // so the secret chat still starts.
        TestHost.tap(setChat, R.id.rl_lock);
        Dialog offline = ShadowDialog.getLatestDialog();
        if (offline != null && offline.isShowing()) {
            // Bob has been away a while: the secret chat starts anyway.
            offline.findViewById(R.id.dialog_btn_cancel).performClick();
        }
        ChatFragment fragment = chatOf(setChat);
        // The fragment must reach chat mode 2, and the newest listed message must be of type 29.
        assertTrue("the secret chat waits for Bob", TestHost.waitFor(() -> fragment.chatMode == 2));
        assertEquals("with the invitation in the list", 29,
                (int) fragment.chatAdapter.getMessage(fragment.chatAdapter.getCount() - 1).getMsgType());
    }

    /** Opens the backgrounds, taps the white one and picks the menu's row that reads the choice. */
    static void whiteBackground(Activity settings, int choice) throws Exception {
        // SettingsTest opens the backgrounds screen for a result. Tapping the first cell of the
        // first row opens a menu screen, also for a result. The menu's texts must be exactly the
        // three rows in this order. The row whose text matches the choice is clicked, its result
        // is handed back, and the backgrounds screen must finish.
        ChatBackGroundSetActivity backgrounds = (ChatBackGroundSetActivity) SettingsTest.openForResult(settings, R.id.rl_set_chat_bg);
        backgrounds.adapter.getView(0, null, null).findViewById(R.id.chat_back_ground_item1).performClick();
        Activity menu = SettingsTest.startedForResult(backgrounds);
        StringBuilder rows = new StringBuilder();
        collect(menu.findViewById(android.R.id.content), rows);
        assertEquals("This chat|All chats|Cancel|", rows.toString());
        ArrayList<View> row = new ArrayList<>();
        menu.findViewById(android.R.id.content).findViewsWithText(row, menu.getString(choice), View.FIND_VIEWS_WITH_TEXT);
        row.get(0).performClick();
        SettingsTest.giveBack(backgrounds, menu);
        assertTrue("the background is set", TestHost.waitFor(backgrounds::isFinishing));
    }

    /** The row the list shows for the message, scrolled into view, or null. */
    static View rowShown(ChatFragment fragment, ChatMsg msg) {
        ListView list = fragment.listView;
        // Returns null when the message is not in the adapter.
        for (int i = 0; i < fragment.chatAdapter.getCount(); i++) {
            if (msg.getClientMsgID().equals(fragment.chatAdapter.getMessage(i).getClientMsgID())) {
                // List positions count header views and adapter positions do not, hence the
                // offset. After the selection and the idle, the row is the child at its distance
                // from the first visible position.
                int position = i + list.getHeaderViewsCount();
                list.setSelection(position);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    static String textOf(View row) {
        // Throws if the row is null or has no tv_content.
        return ((android.widget.TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    /** A finger's tap (performClick alone leaves the view unpressed). */
    static void touch(View view) {
        // Down and up at (5, 5), 80 ms apart on the uptime clock, the clock that motion events
        // use.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // As on a device, the press ends once the finger is up (the clock stands still here
        // otherwise, and a later setChecked on a view still pressed reads as a tap).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The friend's bits as cached; none while a sync reloads the cache on its thread. */
    static Long bitVal(String user) {
        Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(user);
        // Null while the friend is not cached.
        return friend == null ? null : friend.getBitVal();
    }

    /** As waitFor, but the main thread does not run meanwhile; false after the time. */
    static boolean waitOffMain(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        // Polls every 10 ms on the test thread and never idles the main looper, so main-thread
        // callbacks stay queued. The recall test relies on this to look at the state before the
        // list has been told.
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    static void sendAndWait(Activity chat, String friend, String text) throws Exception {
        // Waits for the stored copy to have a positive server id, so the texts are listed in the
        // order they were sent.
        sendText(chat, text);
        assertTrue("sent: " + text, waitLong(() -> withText(friend, text) != null
                && withText(friend, text).getServerMsgID() > 0));
    }

    @Test
    public void linksAreListedWithTheirTexts() throws Exception {
        String bob = ChatPeople.befriend("5552701", "5552702")[0];
        Activity chat = openChat(bob);
        // The six texts cover a link among words, a link without scheme, links alone and plain
        // words. Only the words row and the schemeless row are checked for their full text.
        String words = "tides here http://127.0.0.1:8080/t.html and more";
        String bare = "127.0.0.1:8080/t.html";
        String link = "http://127.0.0.1:8080/t.html";
        for (String text : new String[]{words, "plain words", bare, link, "more words", link + "?2"}) {
            sendAndWait(chat, bob, text);
        }
        ChatFragment fragment = chatOf(chat);
        // Scrolled up and down, rows are used again for other messages.
        assertEquals("a link among words is a text", words, textOf(rowShown(fragment, withText(bob, words))));
        assertEquals(bare, textOf(rowShown(fragment, withText(bob, bare))));
        // Scrolling to other rows first makes the list recycle rows before the link row is
        // fetched.
        rowShown(fragment, withText(bob, "plain words"));
        rowShown(fragment, withText(bob, link + "?2"));
        View linkRow = rowShown(fragment, withText(bob, link));
        // Tapping a lone link's row must ask for the browser, with the link under "extrs_url".
        linkRow.findViewById(R.id.chat_group_view).performClick();
        Intent browser = started(com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity.class);
        assertNotNull("a link alone opens in the browser", browser);
        assertEquals(link, browser.getStringExtra("extrs_url"));
    }

    @Test
    public void aRecalledTextBecomesATip() throws Exception {
        String bob = ChatPeople.befriend("5552711", "5552712")[0];
        Activity chat = openChat(bob);
        sendAndWait(chat, bob, "Recall me");
        sendAndWait(chat, bob, "Keep me");
        ChatMsg msg = withText(bob, "Recall me");
        ChatFragment fragment = chatOf(chat);
        // The message's row is brought on screen before its text view is long-pressed.
        rowShown(fragment, msg).findViewById(R.id.tv_content).performLongClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Clicks the recall item, the one whose id is 0x100.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == 0x100) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, 0x100);
            }
        }
        // The server answers on its own thread. The screen is drawn again (as it is many times a
        // second) after the answer came and before the list has been told.
        assertTrue("the server answers", waitOffMain(() -> ImCoreProvider.getInstance().getChatDao()
                .getChatMsg(bob, msg.getClientMsgID()).getMsgType() == 10000, 20000));
        // Gives the adapter up to a second to see the new type. The result is ignored, because the
        // relayout below must show the tip either way.
        waitOffMain(() -> {
            for (int i = 0; i < fragment.chatAdapter.getCount(); i++) {
                if (fragment.chatAdapter.getMessage(i).getClientMsgID().equals(msg.getClientMsgID())) {
                    return fragment.chatAdapter.getMessage(i).getMsgType() == 10000;
                }
            }
            return false;
        }, 1000);
        ListView list = fragment.listView;
        // Measuring and laying out at the list's current size redraws the rows as a frame would.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        String tip = chat.getString(R.string.message_chat_msg_selfrevoketips);
        assertTrue("the text becomes the recall tip", TestHost.waitFor(() -> tip.equals(textOf(rowShown(fragment, msg)))));
        // The kept message must still read its own text, so a recycled row cannot show the tip for
        // the wrong message.
        assertEquals("Keep me", textOf(rowShown(fragment, withText(bob, "Keep me"))));
    }

    @Test
    public void adsWithoutTheirLinkPartsAreListed() throws Exception {
        String bob = ChatPeople.befriend("5552761", "5552762")[0];
        long now = System.currentTimeMillis();
        List<ChatMsg> ads = new ArrayList<>();
        // An ad with a picture (68) and a text ad (84), both without their "|||" link parts.
        for (int type : new int[]{68, 84}) {
            // The ads are inserted straight into the DAO as received messages. Adding the type to
            // the time keeps their ids apart. Each row's more-text view must read the default link
            // label.
            ChatMsg ad = com.syvitia.im.core.module.chat.sysmsg.MsgConverter.createMsg(ChatFileNameBuilder
                    .buildClientMsgId("IGG_TEXT", bob, People.me(), now + type), now / 1000, type, bob, "Sale|||Half price", "file://" + picture("ad.png"), false);
            ImCoreProvider.getInstance().getChatDao().insertChatMsg(ad, true, false);
            ads.add(ad);
        }
        Activity chat = openChat(bob);
        for (ChatMsg ad : ads) {
            View row = rowShown(chatOf(chat), ad);
            assertEquals("ad " + ad.getMsgType() + " reads the default link", chat.getString(R.string.offocoal_link_all),
                    ((android.widget.TextView) row.findViewById(R.id.chatting_itme_system_spread_moretxt)).getText().toString());
        }
    }

    @Test
    public void aPictureHeldDownShowsItsMenuAlone() throws Exception {
        String bob = ChatPeople.befriend("5552771", "5552772")[0];
        // The chat is opened once before storage is mounted and the picture is sent.
        openChat(bob);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity chat = openSending(bob, 3, picture("held.png"), 0);
        assertTrue("a picture", waitLong(() -> sent(bob, 3) != null));
        View bubble = rowShown(chatOf(chat), sent(bob, 3)).findViewById(R.id.parent_view);
        // A finger held on the picture, then lifted.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger stays down for 800 ms of idled main-looper time before it is lifted.
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Only the message menu dialog may open. The photo browse fragment must not have been
        // added.
        assertNotNull("its menu opens", ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list));
        assertNull("and not the picture", ((ChatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("ChatPhotoBrowseFragment"));
    }

    @Test
    public void theTitleSaysWhenTheFriendWasLastOnline() throws Exception {
        // Bob logged out a moment ago, as the accounts were made.
        String bob = ChatPeople.befriend("5552721", "5552722")[0];
        // The first opening and the settle come before the status is read from a second opening.
        openChat(bob);
        settle();
        // The chat shows what the server said of Bob when it opens again: seen within the minute.
        Activity chat = openChat(bob);
        android.widget.TextView status = (android.widget.TextView) chat.findViewById(R.id.tv_friend_info);
        assertEquals(chat.getString(R.string.chat_txt_online), status.getText().toString());
    }

    @Test
    public void aSentVoiceNoteKeepsItsAddress() throws Exception {
        String bob = ChatPeople.befriend("5552731", "5552732")[0];
        openChat(bob);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String voice = voiceNote(bob);
        openSending(bob, 2, voice, 3);
        assertTrue("a voice note " + dump(bob), waitLong(() -> sent(bob, 2) != null));
        // The sent voice note's url field holds JSON. Its mediaurl must be a file URI that names
        // an existing file.
        com.syvitia.im.core.module.chat.model.SendMsgMedia media = new com.google.gson.Gson()
                .fromJson(sent(bob, 2).getUrl(), com.syvitia.im.core.module.chat.model.SendMsgMedia.class);
        assertNotNull("the server's answer says where the voice note is kept", media.mediaurl);
        assertTrue(media.mediaurl, new File(java.net.URI.create(media.mediaurl)).isFile());
    }

    @Test
    public void aChatOpenedToSendListsItsHistory() throws Exception {
        String bob = ChatPeople.befriend("5552741", "5552742")[0];
        Activity chat = openChat(bob);
        sendAndWait(chat, bob, "First");
        sendAndWait(chat, bob, "Second");
        // Another screen opens the chat with a text to send.
        Activity shared = openSending(bob, 1, "Shared from elsewhere", 0);
        assertTrue(waitLong(() -> withText(bob, "Shared from elsewhere") != null
                && withText(bob, "Shared from elsewhere").getServerMsgID() > 0));
        ChatFragment fragment = chatOf(shared);
        // Three messages: the two sent earlier and the shared one, with the oldest first.
        assertEquals("the earlier messages are listed too", 3, fragment.chatAdapter.getCount());
        assertEquals("First", fragment.chatAdapter.getMessage(0).getContent());
    }

    @Test
    public void soundAndNotificationsTurnedOffStayOff() throws Exception {
        String bob = ChatPeople.befriend("5552751", "5552752")[0];
        // Eight rounds, each from fresh screens. Even rounds expect both boxes on and turn them
        // off; odd rounds expect both off and turn them back on. Each tap must leave the cached
        // friend's bit value equal to its listed step. The last step must still hold after settle;
        // for example, an even round ends at 73, and the next round finds both boxes off.
        for (int round = 0; round < 8; round++) {
            Activity chat = openChat(bob);
            TestHost.tap(chat, R.id.rl_right);
            Activity settings = TestHost.follow(chat);
            TestHost.tap(settings, R.id.rl_mute);
            Activity set = TestHost.follow(settings);
            assertTrue(set instanceof SingleChatMsgSetActivity);
            android.widget.CheckBox sound = (android.widget.CheckBox) set.findViewById(R.id.chkbox_mute);
            android.widget.CheckBox notice = (android.widget.CheckBox) set.findViewById(R.id.chkbox_notice);
            boolean on = round % 2 == 0;
            assertEquals("sound as left", on, sound.isChecked());
            assertEquals("notifications as left", on, notice.isChecked());
            // Both turned off (sound first: its row shows only while notifications are on), or
            // both on again, the user wavering over notifications; each tap once the screen is back.
            android.widget.CompoundButton[] taps = on ? new android.widget.CompoundButton[]{sound, notice, notice, notice}
                    : new android.widget.CompoundButton[]{notice, notice, notice, sound};
            long[] steps = on ? new long[]{9, 73, 9, 73} : new long[]{9, 73, 9, 1};
            for (int i = 0; i < taps.length; i++) {
                touch(taps[i]);
                long bits = steps[i];
                assertTrue("the chat keeps the tap's setting", TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                        && Long.valueOf(bits).equals(bitVal(bob))));
            }
            long bits = steps[3];
            settle();
            assertEquals("and stay", Long.valueOf(bits), bitVal(bob));
        }
    }
}
