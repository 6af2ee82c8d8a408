/*
 * Drives one cold start under Robolectric and records the result. First it starts WebServers
 * through TestHost and sets up the launcher activity. It then follows each activity start the
 * shadow application recorded, building each screen with its intent. Finally it draws the last
 * screen's window into a PNG. Each hop idles the main looper, so posted work, including the next
 * startActivity, runs before the next lookup.
 */
package com.syvitia.android.linkmessenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syvitia.android.linkmessenger.ui.main.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: the application from the manifest, then the
 * launcher activity, then each screen that one starts. Before the screens, it starts the stand-in of
 * the outside web servers (feedback upload, statistics, places) and points the app at it. Prints the
 * screen that shows and saves a picture of it to target/app-start.png.
 *
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // useWebServers runs inside the print, so the servers are up before any screen starts.
        System.out.println("web servers: " + TestHost.useWebServers() + ", keeping in " + TestHost.WEB_SERVERS);

        Activity shown = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Five hops at most, so screens that keep starting one another cannot loop forever; it
        // also stops once no start is pending.
        for (int hops = 0; hops < 5 && (next = shadowOf(app).getNextStartedActivity()) != null; hops++) {
            // The class is loaded by the name in the intent's component, so each hop builds the
            // screen the app actually asked for.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("screen: " + shown.getClass().getName());

        // The window is laid out at the screen's size (480 x 800, as configured above).
        View root = shown.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/app-start.png");
        // Creates target before writing, since FileOutputStream does not create missing
        // directories.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the encoder ignores the quality of 100.
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("picture: " + out.getAbsolutePath());
    }
}
