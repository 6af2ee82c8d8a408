/*
 * Runs the statistics agent against a local HTTP server that stands in for the upload address.
 * setUp starts the server, clears the singleton's in-memory events and points the agent at the
 * server. Events are counted in memory, written to the cache file in batches, and uploaded by
 * flush once the report window allows it or forceReport is set. The upload's result is handled on
 * the main looper, so waitFor keeps idling that looper until the expected file or preference state
 * appears.
 */
package com.syvitia.libstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syvitia.libstatistics.cache.EventCache;
import com.syvitia.libstatistics.util.SharedPrefs;
import com.syvitia.libstatistics.util.Utils;
import com.syvitia.util.DeviceUtils;
import com.syvitia.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsAgentTest {
    private Context context;
    private HttpServer server;
    /**
     * This is a CopyOnWriteArrayList because the server's handler thread adds posts while the test
     * thread reads them.
     */
    private final List<String> posts = new CopyOnWriteArrayList<String>();
    /**
     * volatile because the handler thread reads it. A reply other than "ok", such as "busy", makes
     * the upload count as failed.
     */
    private volatile String reply = "ok";
    private StatisticsAgent agent;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the whole request body, records it as UTF-8 text, and always answers
        // with status 200. It replies with the current reply text, so only the body signals a
        // failure.
        server.createContext("/submitText", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            posts.add(bos.toString("UTF-8"));
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();

        // the agent as the application sets it up, pointed at this machine
        agent = StatisticsAgent.getInstance();
        // The agent is a singleton, so events left by an earlier test are cleared first.
        EventCache.getInstance().events.clear();
        // With forceReport false, flush obeys the report window.
        agent.forceReport = false;
        agent.mContext = context;
        agent.appId = "app1";
        agent.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/submitText";
        agent.channel = "gp";
        agent.language = "en";
        agent.userId = "1001";
        agent.saveSettings(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns "" while nothing has been written, as the first assertion relies on.
     */
    private String eventFile() {
        return Utils.readFile(context, "EVENT_PATH.txt");
    }

    /** Runs the main looper until the upload's result has been handled there. */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The loop is capped at 10 seconds. The final assertion fails the test if the condition
        // never held within that time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void eventsAreCountedInBatchesAndUploadedToTheConfiguredAddress() throws Exception {
        for (int i = 0; i < 3; i++) {
            agent.onEvent("01000001");
        }
        agent.onEvent("01000002");
        agent.onEvent("01000003");
        agent.onEvent("01000004");
        // four different ids stay in memory
        assertEquals("", eventFile());
        agent.onEvent("01000005");
        // the fifth id writes the whole batch to the cache file
        String cached = eventFile();
        // The cache format is id, '*', count, '+', for each id.
        assertTrue(cached, cached.contains("01000001*3+"));
        assertTrue(cached, cached.contains("01000005*1+"));
        assertTrue(EventCache.getInstance().events.isEmpty());
        // one id counted past 5 is written on its own
        for (int i = 0; i < 6; i++) {
            agent.onEvent("01000006");
        }
        assertTrue(eventFile().endsWith("01000006*6+"));

        // the first report only starts the 24-hour window
        agent.flush();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posts.isEmpty());
        assertFalse(SharedPrefs.getString2(context, "collect_event_date", "").isEmpty());

        // a forced report (as on deleting the account) goes out at once
        agent.forceReport = true;
        agent.flush();
        // The cache file's removal marks a finished successful upload.
        waitFor(() -> !context.getFileStreamPath("EVENT_PATH.txt").exists());
        assertEquals(1, posts.size());
        // A post is a head line, a newline and then the body. The limit of 2 keeps the body whole
        // even if it contains newlines.
        String[] parts = posts.get(0).split("\n", 2);
        String head = parts[0];
        String body = parts[1];
        assertTrue(head, head.startsWith("type=head;appId=app1;deviceId=" + DeviceUtils.getDeviceId(context) + ";os=android;"));
        assertTrue(head, head.contains(";userId=1001;down=gp;lang=en;"));
        // The checksum is the MD5 of the body, the fixed string shown and the device id,
        // concatenated in that order.
        String checksum = HashUtils.md5Bytes((body + "iv8IcGBw" + DeviceUtils.getDeviceId(context)).getBytes());
        assertTrue(head, head.endsWith(";checksum=" + checksum + ";"));
        assertTrue(body, body.startsWith("type=click;count="));
        // counts of the same id from several batches are summed
        assertTrue(body, body.contains("01000006*6"));
        assertTrue(body, body.contains("01000001*3"));
        // forceReport is reset after a forced report, so a later flush obeys the window again.
        assertFalse(agent.forceReport);
    }

    @Test
    public void aFailedUploadKeepsTheEventsAndIsCountedInTheNextBatch() throws Exception {
        reply = "busy";
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            agent.onEvent(id);
        }
        agent.forceReport = true;
        agent.flush();
        // report_fail_number counts failed uploads and reaches 1 after this one.
        waitFor(() -> SharedPrefs.getInt2(context, "report_fail_number", 0) == 1);
        assertEquals(1, posts.size());
        // The events stay in the cache file after the failed upload.
        assertTrue(eventFile().contains("a*1+"));

        // the next report carries the counts of sent and failed reports as events
        reply = "ok";
        agent.forceReport = true;
        agent.flush();
        waitFor(() -> posts.size() == 2 && !context.getFileStreamPath("EVENT_PATH.txt").exists());
        String body = posts.get(1).split("\n", 2)[1];
        assertTrue(body, body.contains("09000001*1"));
        assertTrue(body, body.contains("09000002*1"));
        assertTrue(body, body.contains("a*1"));
        // A successful upload sets the failure count back to 0.
        assertEquals(0, (int) SharedPrefs.getInt2(context, "report_fail_number", 0));
    }

    @Test
    public void eventsBeforeAnyUserOrAppIsBoundAreDropped() {
        // Blank ids plus removing the saved app_id leave no id to fall back on, so onEvent keeps
        // nothing, not even past the batch size.
        agent.userId = "";
        agent.appId = "";
        SharedPrefs.remove(context, "app_id");
        for (int i = 0; i < 6; i++) {
            agent.onEvent("x");
        }
        assertTrue(EventCache.getInstance().events.isEmpty());
        assertEquals("", eventFile());
    }

    @Test
    public void countsAndTheReportWindowFollowTheirRules() throws Exception {
        // a*2 and a*3 are summed into a*5. The items "broken" and "c*x", which have no count or a
        // non-numeric one, are dropped, and no trailing '+' is left.
        String merged = Utils.mergeEventCounts("a*2+b*1+a*3+broken+c*x+");
        assertTrue(merged, merged.contains("a*5"));
        assertTrue(merged, merged.contains("b*1"));
        assertFalse(merged, merged.contains("broken") || merged.contains("c*") || merged.endsWith("+"));
        // Only whole hours count, so 23:59:59 gives 23. A later start than end gives -1.
        assertEquals(23, Utils.hoursBetween("2020-1-1 00:00:00", "2020-1-1 23:59:59"));
        assertEquals(24, Utils.hoursBetween("2020-1-1 00:00:00", "2020-1-2 00:00:00"));
        assertEquals(-1, Utils.hoursBetween("2020-1-2 00:00:00", "2020-1-1 00:00:00"));
    }
}
