/*
 * Account and screen helpers for the chat tests. endSession logs out through MyApplication.logout,
 * waits for the core to report no log-in, and empties the started-screen queues. befriend ends any
 * session, then signs up each friend with a session end after each, signs me up last, and waits
 * for every friend to reach my contacts. logIn goes through the entry and log-in screens.
 * profileOf waits for the profile's progress dialog to close, and back brings the lower screen to
 * the front itself, which Robolectric does not do on finish.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.app.Application;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts for the chat tests. The session ends through the IM core's log-out, as the server
 * would end it, so the next account starts from the log-in entry.
 */
public final class ChatPeople {

    /**
     * Not instantiable; all helpers are static.
     */
    private ChatPeople() {
    }

    /** Logs out from the main screen, as the settings screen does. */
    public static void endSession() throws Exception {
        Activity main = TestHost.startApp();
        // logout takes an activity, so the app is started to get its main screen.
        com.syvitia.android.linkmessenger.MyApplication.logout(main);
        assertTrue(TestHost.waitFor(() -> !CoreManager.getInstance().getAccountLoginModule().isLogined()));
        Application app = RuntimeEnvironment.getApplication();
        // Both queues are emptied, so a later follow or getNextStartedActivity cannot take a
        // screen left by this log-out.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens asked for by the log-out are not shown
        }
        while (shadowOf(main).getNextStartedActivity() != null) {
            // nor those the main screen asked for
        }
    }

    /** Signs up the friends, then me, and makes them my friends; me stays logged in. */
    public static String[] befriend(String myNumber, String... friendNumbers) throws Exception {
        // An account still signed in is logged out first, so the first signUp starts with no
        // session.
        if (CoreManager.getInstance().getAccountLoginModule().isLogined()) {
            endSession();
        }
        // Names come back in the order of friendNumbers, so index 0 is the account of the first
        // number.
        String[] friends = new String[friendNumbers.length];
        for (int i = 0; i < friendNumbers.length; i++) {
            friends[i] = People.signUp(friendNumbers[i]);
            endSession();
        }
        People.signUp(myNumber);
        for (String friend : friends) {
            // Sent after my sign-up, so the request comes from my account; each friend must be in
            // my contacts before the next one is sent.
            CoreManager2.getInstance().getFriendRequestManager().verifyUsers(1, new String[]{friend},
                    new String[]{""}, new int[]{3}, "", null);
            assertTrue("the friend reaches my contacts",
                    TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(friend)));
        }
        return friends;
    }

    /** From the app's start, the friend's profile as the friend list opens it. */
    public static Activity profileOf(String friend) throws Exception {
        Activity main = TestHost.startApp();
        // The same nick name and number are passed whatever the friend.
        com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator.openProfile(main, friend, "Ann", 110);
        Activity profile = TestHost.follow(main);
        // As People.profileOf: the profile's buttons work once it has come from the server.
        org.junit.Assert.assertTrue("the profile loads", TestHost.waitFor(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Passes when the latest dialog is not a progress dialog or is not showing, so with no
            // dialog at all it passes at once.
            return !(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing();
        }));
        return profile;
    }

    /** The back key on the screen in front: it closes and the one below comes to the front again. */
    public static void back(Activity front, Activity below) {
        front.finish();
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Called in the order restart, start, resume, then the looper idles so the work these
        // calls post has run before the test continues.
        in.callActivityOnRestart(below);
        in.callActivityOnStart(below);
        in.callActivityOnResume(below);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Ends the session and logs the number in through the log-in screen. */
    public static MainActivity logIn(String number) throws Exception {
        // The session always ends first, so the app opens on the entry screen with its log-in
        // button.
        endSession();
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_login);
        Activity login = TestHost.follow(entry);
        TestHost.type(login, R.id.txt_user_name, number);
        TestHost.type(login, R.id.txt_user_pwd, People.PASSWORD);
        TestHost.tap(login, R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        Application app = RuntimeEnvironment.getApplication();
        // Waits until the application's queue holds the screen the log-in started; follow then
        // returns it as the main screen.
        assertTrue(TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return (MainActivity) TestHost.follow(login);
    }
}
