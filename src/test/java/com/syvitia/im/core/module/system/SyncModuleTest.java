/*
 * Calls the CCallJava entry points the native library uses to store and read sync keys in the
 * core's database. Per-command keys are written in one batch, and chat-room keys are written one
 * room at a time.
 */
package com.syvitia.im.core.module.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvitia.im.core.api.jni.CCallJava;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The native library keeps its sync keys in the core's database through CCallJava: per account
 * and command, and for chat rooms also per room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncModuleTest {

    @Test
    public void syncKeysAreKeptPerCommandAndChatRoom() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Dina", ImServerSession.pwd("secret5"));
        // The sign-up's first sync stores the server's keys last (command 2); the library's keys come after it.
        ImServerSession.await(() -> !session.core.getSyncDbManager().loadSyncKeys(new int[]{2}).isEmpty());

        // The three arrays run in parallel: commands, current keys and max keys. Index i belongs
        // together, so command 2 gets current key 20 and max key 21.
        CCallJava.N2A_SetLastSyncKey(new int[]{1, 2, 4}, new int[]{10, 20, 40}, new int[]{11, 21, 41});
        // Keys come back in the order of the requested commands, so asking for {2, 4} gives {20,
        // 40}.
        assertArrayEquals(new int[]{20, 40}, CCallJava.N2A_GetLastCurrSyncKey(new int[]{2, 4}));
        assertArrayEquals(new int[]{11}, CCallJava.N2A_GetLastMaxSyncKey(new int[]{1}));

        CCallJava.N2A_SetSyncMultiCurrKey(7, "101@group", 5, 9);
        CCallJava.N2A_SetSyncMultiCurrKey(7, "102@group", 8, 9);
        // Writing room 101 again replaces its key 5 with 6, while room 102 keeps 8.
        CCallJava.N2A_SetSyncMultiCurrKey(7, "101@group", 6, 9);
        assertEquals(6, CCallJava.N2A_GetSyncMultiCurrKey(7, "101@group"));
        assertEquals(8, CCallJava.N2A_GetSyncMultiCurrKey(7, "102@group"));
        // A room that was never written reads as 0.
        assertEquals(0, CCallJava.N2A_GetSyncMultiCurrKey(7, "103@group"));
    }
}
