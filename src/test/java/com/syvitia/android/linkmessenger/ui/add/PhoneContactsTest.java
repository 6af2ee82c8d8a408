/*
 * Registers AddressBook, a ContentProvider with two fixed rows, under the contacts authority,
 * grants READ_CONTACTS, and walks from the contact tab to the add-contacts screen. That screen's
 * expandable list puts numbers that match an account in group 0 and the others in group 1. The
 * tests click children of each group and read the screens started for a result from the activity's
 * shadow. The first test checks that a matched row opens the friend verification and an unmatched
 * row writes an SMS invite; the second checks that the invite carries the server's event text.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

    /** The phone's address book: one number that has an account, one that has none. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller asks for, and each row gives the
            // number first and the name second, so the values line up only with a two-column
            // projection in that order.
            MatrixCursor rows = new MatrixCursor(projection);
            // Every query returns both rows whatever its selection, arguments or sort order;
            // +15551431 is the number Bob signs up with in the first test, and +15559999 belongs
            // to no account signed up here.
            for (String[] row : new String[][]{{"+15551431", "Bob"}, {"+15559999", "Carol"}}) {
                rows.addRow(new Object[]{row[0], row[1]});
            }
            return rows;
        }

        /**
         * The book is only read: type, insert, delete and update do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsWithAnAccountCanBeAddedTheOthersInvited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bob's account is made and logged out first, so his number in the book matches an account
        // when 5551430 reads it.
        String bob = People.signUp("5551431");
        People.logOut();
        People.signUp("5551430");
        // The permission and the provider are set before the app starts, so both are in effect
        // when the screen reads the book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.add_friend_layout);
        Activity screen = TestHost.follow(main);
        assertTrue(screen instanceof AddContactFriendActivity);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.invite_friend_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The wait passes only when group 0 and group 1 each hold exactly one child.
        assertTrue("matched and unmatched numbers are listed apart", TestHost.waitFor(
                () -> adapter.getChildrenCount(0) == 1 && adapter.getChildrenCount(1) == 1));
        assertEquals(bob, ((SearchBean) adapter.getChild(0, 0)).getUserName());
        assertEquals("Carol", ((SearchBean) adapter.getChild(1, 0)).getNickName());

        // getChildView builds a fresh row view; clicking its add button must start the
        // verification screen with the user name as extra.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.add_contact_recommend_added).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AddFriendVerifyActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(bob, add.getStringExtra("userName"));

        // Clicking the unmatched row's content must write an SMS invite to that number.
        adapter.getChildView(1, 0, false, null, list).findViewById(R.id.rl_content).performClick();
        // (screens started before stay queued; the one asked for last comes first)
        assertTrue("an SMS invite is written", TestHost.waitFor(
                () -> Intent.ACTION_VIEW.equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getAction())));
        // peek looked at the intent without removing it; get takes it off the queue.
        Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("+15559999", sms.getStringExtra("address"));
        // Only a non-empty body is checked here; the second test checks its text.
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    @Test
    public void anInvitationCarriesTheEventsTextAndIsTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        People.signUp("5551432");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        MainActivity main = (MainActivity) TestHost.startApp();
        // Waits until the presenter reports the server's invitation event, so its text is known
        // before the invite is written.
        assertTrue("the server tells of its invitation event", TestHost.waitFor(ContactSearchPresenter::isTipEnabled));
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.add_friend_layout);
        Activity screen = TestHost.follow(main);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.invite_friend_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Carol's index in group 1 is not fixed, so the wait searches the whole group by nick
        // name.
        assertTrue("Carol is listed to invite", TestHost.waitFor(() -> {
            for (int i = 0; i < adapter.getChildrenCount(1); i++) {
                if ("Carol".equals(((SearchBean) adapter.getChild(1, i)).getNickName())) {
                    return true;
                }
            }
            return false;
        }));
        // Only the first two indices are tried: if index 0 is not Carol, she is taken to be at
        // index 1.
        int carol = "Carol".equals(((SearchBean) adapter.getChild(1, 0)).getNickName()) ? 0 : 1;
        adapter.getChildView(1, carol, false, null, list).findViewById(R.id.rl_content).performClick();
        // peek is checked for null first, since the wait may poll before any screen has been
        // started.
        assertTrue("an SMS invite is written", TestHost.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null
                && Intent.ACTION_VIEW.equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getAction())));
        Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("+15559999", sms.getStringExtra("address"));
        // The event text must be non-empty so that the equality below cannot pass on two empty
        // strings.
        assertFalse(ContactSearchPresenter.getTipSms().isEmpty());
        assertEquals("with the event's text", ContactSearchPresenter.getTipSms(), sms.getStringExtra("sms_body"));
        // The test reads the absence of any toast as the server taking the invitation.
        assertNull("the server takes the invitation", ShadowToast.getTextOfLatestToast());
    }
}

