package com.syvitia.android.linkmessenger.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsOpenAndSwitch() throws Exception {
        SignUpTest.signUp("5550104", "secret12");
        MainActivity main = (MainActivity) TestHost.startApp();
        int[] tabs = { R.id.rb_message, R.id.rb_contact, R.id.rb_moment, R.id.rb_setting };
        for (int i = 0; i < tabs.length; i++) {
            TestHost.tap(main, tabs[i]);
            assertEquals(i, main.currentTab);
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[i]);
            assertNotNull("tab " + i + " has its screen", shown);
            assertFalse(shown.isHidden());
            for (int j = 0; j < i; j++) {
                assertTrue("the other tabs are hidden",
                        main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[j]).isHidden());
            }
        }
        TestHost.tap(main, R.id.rl_message);
        assertEquals(0, main.currentTab);
    }
}
