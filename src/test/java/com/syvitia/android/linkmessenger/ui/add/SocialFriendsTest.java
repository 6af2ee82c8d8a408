/*
 * Opens the Facebook and VK friend screens from the contact tab and checks that each one closes
 * once its log-in ends without success. Which entry the tab shows depends on the stored language:
 * the first test leaves it as it is and sees only Facebook, the second stores ru and sees only VK.
 * The Facebook screen is followed from the main screen and closes by itself. For VK, the test
 * builds each screen from the intent its caller queued and hands the log-in service's result back
 * by hand.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.module.system.ConfigManager;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook and VK cannot be signed in to here: their log-ins end cancelled and the screens close. */
@RunWith(RobolectricTestRunner.class)
public class SocialFriendsTest {

    @Test
    public void facebookFriendsCloseWhenTheLogInIsCancelled() throws Exception {
        People.signUp("5551441");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_fb_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.add_vk_layout).getVisibility());
        TestHost.tap(main, R.id.add_fb_layout);
        Activity facebook = TestHost.follow(main);
        assertTrue(facebook instanceof AddFbFriendActivity);
        // The Facebook screen finishes by itself, so the test only waits for isFinishing.
        assertTrue(TestHost.waitFor(facebook::isFinishing));
    }

    @Test
    public void vkFriendsCloseWhenTheLogInIsCancelled() throws Exception {
        People.signUp("5551442");
        // Stored and committed before the app starts, so the contact tab shows VK and hides
        // Facebook.
        ConfigManager.getInstance().putString2("language", "ru");
        ConfigManager.getInstance().commitEdits();
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_vk_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.add_fb_layout).getVisibility());
        TestHost.tap(main, R.id.add_vk_layout);
        // The VK screen's start is queued on the application, not on the main activity; launch
        // then builds the screen from that intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddVkFriendActivity.class.getName(), open.getComponent().getClassName());
        Activity vk = TestHost.launch(AddVkFriendActivity.class, open);
        assertTrue("the VK log-in is asked for",
                TestHost.waitFor(() -> shadowOf(vk).peekNextStartedActivityForResult() != null));
        // The log-in must be the VK service activity, started for a result.
        ShadowActivity.IntentForResult login = shadowOf(vk).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());
        Activity service = TestHost.launch(VKServiceActivity.class, login.intent);
        // The service's result code goes back with no data; the VK screen must already be
        // finishing, without any wait.
        shadowOf(vk).receiveResult(login.intent, shadowOf(service).getResultCode(), null);
        assertTrue(vk.isFinishing());
    }
}
