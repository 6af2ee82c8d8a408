/*
 * Covers people nearby: the guide that asks for sex and birthday, the list of users near a place,
 * hellos sent and answered, and the distance shown in each row in miles or kilometres. openNearby
 * is the shared way in: from the contacts tab, through the guide, to the nearby page, ending with
 * a new location for the device. rowOf finds a user in either the nearby list or the hello list.
 * Tests set up the other user first, registering that user's place with LbsService or sending a
 * hello. They then switch accounts and check the exchange from both sides.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.lbs.LbsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** From the contact tab's add screen to people nearby, filling in sex and birthday on the way. */
    private static NearbyActivity openNearby(MainActivity main) throws Exception {
        // The contacts tab's right title button opens the add screen. For a user who has not set
        // sex and birthday, its nearby entry leads first to the guide.
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.add_nearby_layout);
        Activity guide = TestHost.follow(add);
        assertTrue("sign-up leaves sex and birthday to the guide", guide instanceof NearbyGuideActivity);
        TestHost.tap(guide, R.id.layout_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_female).performClick();
        TestHost.tap(guide, R.id.layout_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 shows as 05 in the label checked below.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, so the birthday label is
        // set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-12", ((TextView) guide.findViewById(R.id.tv_birthday)).getText().toString());
        TestHost.tap(guide, R.id.tv_ok);
        // The guide finishes after its OK and starts the nearby page, which follow then returns.
        assertTrue(TestHost.waitFor(guide::isFinishing));
        Activity nearby = TestHost.follow(guide);
        assertTrue(nearby instanceof NearbyActivity);
        // the device gets its next fix
        People.here(55.7559, 37.6174);
        return (NearbyActivity) nearby;
    }

    /**
     * Matches a row by user name, whether it holds a nearby contact or a hello. Because && binds
     * tighter than ||, each name check pairs with its own type check. Returns the first match, or
     * -1 while the adapter is null or the user is absent.
     */
    private static int rowOf(ListView list, String userName) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof LbsContact && userName.equals(((LbsContact) item).strUserName)
                    || item instanceof SayHello && userName.equals(((SayHello) item).getUserName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void peopleNearbyAreListedAndGreeted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first user registers a place with LbsService while logged in, then logs out, so the
        // second user can find them nearby.
        String bob = People.signUp("5551461");
        LbsService.LbsRequest there = new LbsService.LbsRequest();
        there.latitude = 37.6173f;
        there.longitude = 55.7558f;
        there.length = 20;
        LbsService.findLbs(there);
        People.logOut();
        String me = People.signUp("5551460");

        NearbyActivity nearby = openNearby((MainActivity) TestHost.startApp());
        ListView people = (ListView) nearby.findViewById(R.id.lst_nearby);
        assertTrue("Bob is near", TestHost.waitFor(() -> rowOf(people, bob) >= 0));
        int row = rowOf(people, bob);
        people.performItemClick(people.getAdapter().getView(row, null, people), row, row);
        Activity profile = TestHost.follow(nearby);
        assertTrue(profile instanceof ProfileFriendActivity);
        // The profile opened from the nearby list offers the hello action once its label reads the
        // hello text.
        assertTrue(TestHost.waitFor(() -> ((TextView) profile.findViewById(R.id.tv_profile_action)).getText()
                .toString().equals(profile.getString(R.string.me_profile_nearby_btn_hi))));
        TestHost.tap(profile, R.id.btn_profile_action);
        People.input("Hi, I am new here");

        // Logging back in as the first user, the hello shows once the server has delivered it to
        // that account.
        People.logIn("5551461");
        FriendRequestManager requests = CoreManager2.getInstance().getFriendRequestManager();
        assertTrue("Bob gets the hello", TestHost.waitFor(() -> requests.getSayHello(me) != null));
        assertEquals("Hi, I am new here", requests.getSayHello(me).getContent());
    }

    @Test
    public void helloDetailsAndAReply() throws Exception {
        String ann = People.signUp("5551463");
        People.logOut();
        People.signUp("5551464");
        // The second user sends a hello with its text to the first user before that user logs in.
        // The first user then waits for exactly one unread hello.
        CoreManager2.getInstance().getFriendRequestManager().verifyUsers(2, new String[]{ann}, new String[]{""},
                new int[]{101}, "Coffee nearby?", null);
        MainActivity main = People.logIn("5551463");
        FriendRequestManager requests = CoreManager2.getInstance().getFriendRequestManager();
        assertTrue(TestHost.waitFor(() -> requests.countUnreadSayHello() == 1));
        // The greeter's name is taken from the stored hellos, which hold only this one.
        String greeter = NearbyHelper.loadDistinctHellos().get(0).getUserName();

        NearbyActivity nearby = openNearby(main);
        ((ViewPager) nearby.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager, selected just above, holds the hello list.
        ListView hellos = (ListView) nearby.findViewById(R.id.lst_nearby_hello);
        assertTrue(TestHost.waitFor(() -> rowOf(hellos, greeter) >= 0));
        int row = rowOf(hellos, greeter);
        hellos.performItemClick(hellos.getAdapter().getView(row, null, hellos), row, row);
        Activity detail = TestHost.follow(nearby);
        assertTrue(detail instanceof HelloDetailActivity);
        ListView history = (ListView) detail.findViewById(R.id.lv_histroy);
        // The history always shows five rows, the messages first.
        assertTrue(TestHost.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 5));
        // The first history row is the received message, ending with a colon and its text.
        assertTrue(history.getAdapter().getItem(0).toString().endsWith(":Coffee nearby?"));

        TestHost.tap(detail, R.id.btn_reply);
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.edt_pwd)).setText("Sure, at noon");
        // The reply is typed into the dialog's edt_pwd field and sent with its OK button. Idling
        // the main looper lets the send run before the accounts switch.
        reply.findViewById(R.id.dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        People.logIn("5551464");
        FriendRequestManager theirs = CoreManager2.getInstance().getFriendRequestManager();
        assertTrue("the greeter gets the reply", TestHost.waitFor(() -> theirs.getSayHello(ann) != null
                && "Sure, at noon".equals(theirs.getSayHello(ann).getContent())));
    }

    /** The distance shown in the row of the user, once the list holds it. */
    private static String distanceTo(ListView people, String userName) throws Exception {
        // Waits until the list holds the user, then builds that row to read its distance label.
        assertTrue(TestHost.waitFor(() -> rowOf(people, userName) >= 0));
        View row = people.getAdapter().getView(rowOf(people, userName), null, people);
        return ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
    }

    @Test
    public void theDistanceIsTheOneBetweenUsInTheUnitChosen() throws Exception {
        String bob = People.signUp("5551465");
        // 1.02 km east of the place openNearby stands at (one degree of longitude is 62.6 km there)
        LbsService.LbsRequest there = new LbsService.LbsRequest();
        there.latitude = 55.7559f;
        // 0.0163 degrees times 62.6 km per degree is about 1.02 km.
        there.longitude = 37.6174f + 0.0163f;
        there.length = 20;
        LbsService.findLbs(there);
        People.logOut();
        People.signUp("5551466");

        // an account in the US is shown miles
        NearbyActivity nearby = openNearby((MainActivity) TestHost.startApp());
        // 1.02 km is about 0.63 miles, shown with one decimal as 0.6 followed by the mile unit
        // string.
        assertEquals("0.6" + nearby.getString(R.string.setting_txt_distance_mi),
                distanceTo((ListView) nearby.findViewById(R.id.lst_nearby), bob));

        Activity general = SettingsTest.open(SettingsTest.meTab(), R.id.rl_setting);
        Activity unit = SettingsTest.openForResult(general, R.id.rl_distance);
        // Choosing kilometres and leaving the unit page by its back button saves the choice before
        // the app is started again.
        TestHost.tap(unit, R.id.rl_km);
        TestHost.tap(unit, R.id.rl_title_bar_back);
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.add_nearby_layout);
        // With sex and birthday already set, the add screen's nearby entry now goes straight to
        // the nearby page.
        Activity inKm = TestHost.follow(add);
        assertTrue(inKm instanceof NearbyActivity);
        People.here(55.7559, 37.6174);
        // The same 1.02 km, shown in kilometres with one decimal, reads 1.0km.
        assertEquals("1.0km", distanceTo((ListView) inKm.findViewById(R.id.lst_nearby), bob));
    }
}
