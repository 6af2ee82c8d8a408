/*
 * Checks CoreManager wiring after init: the accessors on CoreManager, CoreManager2 and
 * ImCoreProvider all return the same core, and each module comes back as one instance through
 * several getter names. The test registers itself on the default EventBus only around the red dot
 * steps, collecting each RedCnt into posted, so the count it checks covers just those calls.
 * AppEnv gets the context before init. reset runs last because it replaces the red dot module.
 */
package com.syvitia.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.system.DatabaseManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The core hands out one instance per module under all the names its callers use, attached to the
 * core; the red dots it hands out are kept in the system database under the app's data directory;
 * reset drops the lazily created modules but keeps the database module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreManagerTest {

    private final List<RedCnt> posted = new ArrayList<>();

    @Subscribe
    public void onRedCnt(RedCnt redCnt) {
        posted.add(redCnt);
    }

    @Test
    public void coreHandsOutItsModulesUnderEveryName() {
        Context context = RuntimeEnvironment.getApplication();
        CoreManager core = CoreManager.getInstance();
        // As MyApplication does: the storage folders lie under the app context.
        com.syvitia.app.common.env.AppEnv.setContext(context);
        core.init(context);
        assertSame(core, CoreManager2.getInstance());
        assertSame(core, CoreManager2.getCoreManager());
        assertSame(core, ImCoreProvider.getInstance());
        assertSame(context, core.getContext());

        RedotManager redot = core.getRedotManager();
        assertSame(redot, core.getBadgeModule());
        assertSame(redot, core.getRedPointManager());
        assertSame(redot, CoreManager2.getInstance().getEventBusModule());
        assertSame(context, redot.getContext());
        assertSame(core, redot.controller);
        DatabaseManager db = core.getDbManager();
        assertSame(db, core.getDatabaseModule());
        assertSame(db, core.getSystemCoreModule());
        // After init the system database file already exists on disk under the app's data
        // directory, so it can be checked right away.
        assertTrue(new File(context.getApplicationInfo().dataDir, "databases/link_sys.db").isFile());

        EventBus.getDefault().register(this);
        try {
            assertFalse(redot.hasRedDot(1000L));
            // Setting 1008 under 1000 lights both ids, and clearing 1000 clears both, yet 1008
            // stays enabled: being enabled is kept apart from whether a dot is shown.
            redot.setRedDot(1008L, 1000L);
            assertTrue(redot.hasRedDot(1008L));
            assertTrue(core.getRedDotModule().hasRedDot(1000L));
            core.getRedPointModule().clearRedPoint(1000L);
            assertFalse(redot.hasRedDot(1008L));
            assertFalse(redot.hasRedDot(1000L));
            assertTrue(redot.isRedDotEnabled(1008L));
            assertEquals(3, posted.size());
            assertEquals(RedotManager.ACTION_FRIEND_REQUEST, posted.get(0).action);
        } finally {
            // Unregistering in finally keeps this instance from receiving events posted by later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }

        // reset drops the red dot module, so the next getter builds a new one, while the database
        // module is kept.
        core.reset();
        assertNotSame(redot, core.getRedotManager());
        assertSame(db, core.getDbManager());
    }
}
