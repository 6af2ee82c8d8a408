package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the in-process server for the contact tests: signed up, logged in, made friends. */
public final class People {

    public static final String PASSWORD = "secret12";

    private People() {
    }

    /** Signs up the number (named "Ann" by the sign-up screen); the new account stays logged in. */
    public static String signUp(String number) throws Exception {
        SignUpTest.signUp(number, PASSWORD);
        return me();
    }

    public static String me() {
        return CoreManager.getInstance().getAccountInfo().getUserName();
    }

    /** Logs out, then logs the number in through the log-in screen and returns the main screen. */
    public static MainActivity logIn(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.logout(app);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens asked for by the log-out are not shown
        }
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_login);
        Activity login = TestHost.follow(entry);
        TestHost.type(login, R.id.txt_user_name, number);
        TestHost.type(login, R.id.txt_user_pwd, PASSWORD);
        TestHost.tap(login, R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        return (MainActivity) TestHost.follow(login);
    }

    /**
     * Signs up the friend, then me, and adds the friend at once (opcode 1); returns the friend's
     * user name once my contact list holds it. Me stays logged in.
     */
    public static String befriend(String myNumber, String friendNumber) throws Exception {
        String friend = signUp(friendNumber);
        MyApplication.logout(RuntimeEnvironment.getApplication());
        signUp(myNumber);
        CoreManager2.getInstance().getFriendRequestManager().verifyUsers(1, new String[]{friend},
                new String[]{""}, new int[]{3}, "", null);
        assertTrue("the friend reaches my contacts",
                TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(friend)));
        return friend;
    }

    /** Taps the item of the pop-up menu last shown whose id (its icon) is given. */
    public static void menu(int itemId) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.lv_pop_menu_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The first view under root of the given type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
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
