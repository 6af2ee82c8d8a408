/*
 * Plays the device and the OS around the app in tests. launch keeps a static back stack of
 * ActivityControllers and moves screens through the lifecycle a device would. It first calls
 * newProcess, so a new test's application starts with the core state dropped. follow turns the
 * starts the shadow application recorded into launch calls, and type, tap and waitFor idle the
 * main looper so posted work runs before the caller checks. The static state outlives a test in
 * one JVM, which is why it is keyed to the current Application.
 */
package com.syvitia.android.linkmessenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.syvitia.android.linkmessenger.ui.map.NearbyPlacesApi;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SystemConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import servers.WebServers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app in the tests: runs the main thread until the in-process IM
 * server has answered, starts the screens the app asks for, types and taps.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Where the web servers' stand-in keeps the uploads and statistics events it receives. */
    public static final File WEB_SERVERS = new File("target/webservers");

    /**
     * Starts the stand-in of the outside web servers (stubs/servers) and points the feedback upload,
     * the statistics and the places search at it; the statistics are set up again for the new address.
     * Returns its address.
     */
    public static String useWebServers() throws IOException {
        // These are static fields, so the new addresses hold for the rest of the JVM, not only
        // this test.
        String address = WebServers.start(WEB_SERVERS);
        AppUrls.uploadUrl = address + "/upload";
        AppUrls.submitTextUrl = address + "/submitText";
        NearbyPlacesApi.placesUrl = address + "/place/";
        MyApplication.initStatistics(RuntimeEnvironment.getApplication());
        return address;
    }

    /** Runs the main thread, giving the server's thread time to answer, until done or 20 s (slow under load). */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        // Wall-clock time is used because the answer comes from another thread, not from the
        // looper's paused clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // The 10 ms sleep lets the other thread run between polls. done is checked after each
            // idle, so a condition that is already true returns at once.
            Thread.sleep(10);
        }
        return false;
    }


    /** The screens of this test, the one in front last. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Shows the screen. As on a device, the one in front goes to the back (paused and stopped, so
     * it no longer hears from the core) and the screens that have finished are destroyed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        newProcess();
        // As on a device, CLEAR_TOP | SINGLE_TOP brings back the open screen of that class: the
        // screens above it close and it gets the intent (onNewIntent); no second one is made.
        int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Both flags must be set; CLEAR_TOP alone builds a new screen. The search starts at the
        // front, so the nearest open screen of that class wins.
        for (int i = screens.size() - 1; intent != null && (intent.getFlags() & top) == top && i >= 0; i--) {
            ActivityController<?> open = screens.get(i);
            if (open.get().getClass() != screen || open.get().isFinishing()) {
                continue;
            }
            int last = screens.size() - 1;
            for (int j = last; j > i; j--) {
                ActivityController<?> above = screens.remove(j);
                // Only the front screen is running; the others were stopped when they went to the
                // back, so they are just finished and destroyed.
                if (j == last) {
                    above.pause().stop();
                }
                above.get().finish();
                above.destroy();
            }
            // A match at the front is only paused for the new intent. One from further back was
            // stopped, so it goes through restart first.
            if (i == last) {
                open.pause().newIntent(intent).resume();
            } else {
                open.restart().newIntent(intent).resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return (T) open.get();
        }
        // The loop walks from the front, so removing by index never shifts entries still to be
        // visited.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> shown = screens.get(i);
            boolean front = i == screens.size() - 1;
            if (front) {
                shown.pause().stop();
            }
            // Finished screens are destroyed here, at the next launch, rather than when they call
            // finish.
            if (shown.get().isFinishing()) {
                shown.destroy();
                screens.remove(i);
            }
        }
        // setup() takes the screen through create, start and resume to visible, so it is in front
        // when returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The Application that the back stack and core state belong to; a different instance marks a
     * new test.
     */
    private static Application process;

    /**
     * Each test is a new install in a new process, but the JVM keeps the process-wide state of the
     * previous test: the core's databases and the preferences opened in its data directory. The
     * first start in a test drops them, so they are opened anew in this test's directory.
     */
    private static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (process == app) {
            return;
        }
        process = app;
        // The screens of the previous test go with its process.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                // Only the front screen is still resumed and needs pause and stop before destroy.
                if (i == screens.size() - 1) {
                    screens.get(i).pause().stop();
                }
                screens.get(i).destroy();
            } catch (RuntimeException e) {
                // it ends with the old process anyway
            }
        }
        screens.clear();
        CoreManager core = CoreManager.getInstance();
        // Besides reset, reflection empties the private eagerModules map and sets the static
        // instance of ConfigManager and SystemConfig to null. A missing field ends in the
        // IllegalStateException below.
        core.reset();
        try {
            Field eager = core.getClass().getDeclaredField("eagerModules");
            eager.setAccessible(true);
            ((Map<?, ?>) eager.get(core)).clear();
            for (Class<?> config : new Class<?>[] { ConfigManager.class, SystemConfig.class }) {
                Field instance = config.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's start: the launcher screen, then each screen it opens in turn. */
    public static Activity startApp() throws Exception {
        // A null intent skips the CLEAR_TOP search, so this always builds a new launcher screen.
        Activity shown = launch(com.syvitia.android.linkmessenger.ui.main.LoadingActivity.class, null);
        return follow(shown);
    }

    /** Opens the screens that were asked for since the last call, in turn, and returns the last one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity shown) throws Exception {
        // Six rounds at most, in case screens keep opening others; a round that finds nothing
        // stops early.
        for (int hops = 0; hops < 6; hops++) {
            // The shadow hands out the screen asked for last first.
            LinkedList<Intent> asked = new LinkedList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // addFirst restores the asked order: if A then B were asked, B comes out first,
                // yet A is launched before B.
                asked.addFirst(next);
            }
            if (asked.isEmpty()) {
                break;
            }
            for (Intent next : asked) {
                // Each launch gets the recorded intent, so its flags and extras reach the screen.
                shown = launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            }
        }
        return shown;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // The idle runs work posted in reaction to the new text before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the click listener directly, and the idle then runs what it posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The verification code the server "sent by SMS" to the number (it writes it to its log). */
    public static String smsCode(String mobile) {
        // The last matching log line wins, so after a resend the newest code is returned; the
        // result is null if none was logged.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMServer")) {
            String prefix = "verification code for " + mobile + ": ";
            if (item.msg != null && item.msg.startsWith(prefix)) {
                code = item.msg.substring(prefix.length());
            }
        }
        return code;
    }
}
