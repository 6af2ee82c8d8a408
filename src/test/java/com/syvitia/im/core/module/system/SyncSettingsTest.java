/*
 * Sends a settings switch to the server and checks both of its effects. The answer reaches the
 * registered SyncSettingsListener as a mask and an enable value, and the account's switch status
 * in the database has the matching bit set or cleared. The switch is turned on and then off, with
 * a wait for the listener each time.
 */
package com.syvitia.im.core.module.system;

import static org.junit.Assert.assertEquals;

import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings switch goes to the server through SyncSettings; its answer sets the account's switch
 * bit in the database and reaches the settings screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncSettingsTest {

    @Test
    public void settingsChangeIsStoredAndReachesTheListener() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Gleb", ImServerSession.pwd("secret4"));
        // Each change is stored as {mask, enable}.
        final List<long[]> changes = new ArrayList<>();
        SyncSettingsListener settingsScreen = new SyncSettingsListener() {
            @Override
            public void onAccountSwitchChanged(long mask, long enable) {
                changes.add(new long[]{mask, enable});
            }
        };
        SyncSettings settings = session.core.getSyncSettingModule();
        // The listener is registered before the first switch is sent, so that its answer has
        // somewhere to go.
        settings.putEntity(settingsScreen, settingsScreen);

        // Key 3 is the switch bit 4.
        SyncSettings.setSyncSetting(3, true);
        ImServerSession.await(() -> !changes.isEmpty());
        // The mask is 4 and the enable value is 1.
        assertEquals(4L, changes.get(0)[0]);
        assertEquals(1L, changes.get(0)[1]);
        // The account is marked dirty before it is read back, so that the switch status checked is
        // the one the answer stored. Masking with 4 tests only that bit: for example, 5 & 4 is 4.
        session.core.getAccountModule().accountDirty = true;
        assertEquals(4L, session.core.getAccountModule().getAccountInfo().getSwitchStatus() & 4L);

        changes.clear();
        // Turning the switch off must report an enable value of 0 and leave bit 4 cleared in the
        // stored status.
        SyncSettings.setSyncSetting(3, false);
        ImServerSession.await(() -> !changes.isEmpty());
        assertEquals(0L, changes.get(0)[1]);
        session.core.getAccountModule().accountDirty = true;
        assertEquals(0L, session.core.getAccountModule().getAccountInfo().getSwitchStatus() & 4L);
    }
}
