/*
 * Sets up accounts on the in-process server for UI tests: sign up, log out, log in through the
 * screens, and make two accounts friends. All of these work on the shared CoreManager and
 * CoreManager2 singletons, so only one account is logged in at a time, and logIn and befriend log
 * out whoever was logged in first. Each step waits for the account state to settle and drops
 * recorded activity starts, so the next follow or startApp sees only new screens. Smaller helpers
 * place the device at a location, fill in dialogs, tap pop-up menu items and search a view tree.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.LoginActivity;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the in-process server for the contact tests: signed up, logged in, made friends. */
public final class People {

    /**
     * Every account made here shares this password, which is how logIn can sign in to any number
     * made through signUp.
     */
    public static final String PASSWORD = "secret12";

    private People() {
    }

    /** Signs up the number (named "Ann" by the sign-up screen); the new account stays logged in. */
    public static String signUp(String number) throws Exception {
        SignUpTest.signUp(number, PASSWORD);
        // Signing up finishes asynchronously; the account info is set once the new account is
        // logged in.
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountInfo() != null));
        return me();
    }

    public static String me() {
        // An account must be logged in: after logOut getAccountInfo is null, so this call would
        // throw.
        return CoreManager.getInstance().getAccountInfo().getUserName();
    }

    /** Logs out; the screens asked for until then are not shown. */
    public static void logOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.logout(app);
        // Both conditions are awaited, because the login flag and the account info are cleared
        // separately.
        assertTrue(TestHost.waitFor(() -> !CoreManager.getInstance().getAccountLoginModule().isLogined()
                && CoreManager.getInstance().getAccountInfo() == null));
        // Screens the app asked for before logging out are drained so a later follow does not land
        // on a stale one.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Logs out, then logs the number in through the log-in screen and returns the main screen. */
    public static MainActivity logIn(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logOut();
        Activity login = TestHost.startApp();
        // The app may open on an entry screen instead of the log-in screen; its log-in button
        // leads there.
        if (!(login instanceof LoginActivity)) {
            assertTrue("the log-in entry: " + login, login.findViewById(R.id.btn_login) != null);
            TestHost.tap(login, R.id.btn_login);
            login = TestHost.follow(login);
        }
        TestHost.type(login, R.id.txt_user_name, number);
        TestHost.type(login, R.id.txt_user_pwd, PASSWORD);
        TestHost.tap(login, R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        // A successful log-in records a start of the main screen, and that start is what follow
        // returns.
        assertTrue(TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return (MainActivity) TestHost.follow(login);
    }

    /**
     * Signs up me, then the friend, who adds me at once (opcode 1); then logs me in again and
     * returns the friend's user name once my contact list holds it.
     */
    public static String befriend(String myNumber, String friendNumber) throws Exception {
        String me = signUp(myNumber);
        logOut();
        String friend = signUp(friendNumber);
        CoreManager2.getInstance().getFriendRequestManager().verifyUsers(1, new String[]{me},
                new String[]{""}, new int[]{3}, "", null);
        // logIn first logs out the friend, then logs me back in.
        logIn(myNumber);
        assertTrue("the friend reaches my contacts",
                TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(friend)));
        return friend;
    }

    /** From the app's start: the contact tab, then the friend's row, whose profile opens. */
    public static Activity profileOf(String friend) throws Exception {
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        // The contact tab is the fragment tagged TAB_TAGS[1]; its contactList is read directly.
        ContactFragment tab = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[1]);
        ListView list = tab.contactList;
        assertTrue("the friend is listed", TestHost.waitFor(() -> rowOf(list, friend) >= 0));
        // The index is looked up again after the wait, because the lambda cannot hand its result
        // back.
        int row = rowOf(list, friend);
        // A fresh row view is built for the click, and the position is passed as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity profile = TestHost.follow(main);
        // A profile not kept on the phone comes from the server first, behind the wait dialog;
        // its menu works once it has come.
        assertTrue("the profile loads", TestHost.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing()));
        return profile;
    }

    public static int rowOf(ListView list, String userName) {
        // A linear scan over the adapter that skips rows that are not Friend objects; -1 means the
        // name is not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Friend && userName.equals(((Friend) item).getUserName())) {
                return i;
            }
        }
        return -1;
    }

    /** The device stands at this place: GPS on, with a fix there. */
    public static void here(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the app can read the fix without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time so it reads as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Types the text into the input dialog last shown and confirms it. */
    public static void input(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        // The dialog's right-hand button confirms the input, and idling runs its result.
        dialog.findViewById(R.id.tv_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the item of the pop-up menu last shown whose id (its icon) is given. */
    public static void menu(int itemId) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.lv_pop_menu_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by adapter item id, and that id is passed on with the click.
            if (list.getAdapter().getItemId(i) == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Running out of items means the menu lacks that id, which fails the test.
        throw new AssertionError("no menu item " + itemId);
    }

    /** The first view under root of the given type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // A depth-first, pre-order search: the root is checked before its children, and the first
        // match in child order wins.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
