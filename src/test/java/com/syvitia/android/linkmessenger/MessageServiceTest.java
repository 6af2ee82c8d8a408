/*
 * Checks the app's background pieces end to end. The first test reads what the application did at
 * start, then drives a push through to a re-login by MsgService and follows phone call states. The
 * second test builds and stores a crash report, then starts the app against WebServers. It reads
 * the statistics log to see the report sent and its file removed. Both tests rely on
 * TestHost.waitFor to let the in-process servers answer while the main looper runs.
 */
package com.syvitia.android.linkmessenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.syvitia.android.linkmessenger.global.CustomACRACrashSend;
import com.syvitia.android.linkmessenger.receiver.PhoneStateReceiver;
import com.syvitia.android.linkmessenger.receiver.ScreenBroadcastReceiver;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.CoreManager;

import org.acra.ReportField;
import org.acra.builder.ReportBuilder;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servers.WebServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Test
    public void serviceStartsAndSyncsReceiversAreRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes the intent off the queue, so the drain loop below sees only
        // services started after this point.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("the application starts the message service", MsgService.class.getName(),
                service.getComponent().getClassName());
        boolean screenReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // |= keeps the flag true once any registered receiver matches.
            screenReceiver |= wrapper.broadcastReceiver instanceof ScreenBroadcastReceiver;
        }
        assertTrue("the screen receiver is registered", screenReceiver);

        SignUpTest.signUp("5550105", "secret12");
        // The IM library starts afresh, as after the process was killed: no connection, no session.
        CoreManager.getInstance().start();
        assertFalse(CoreManager.getInstance().getAccountLoginModule().isLogined());
        // A push arrives: the push receiver asks for a service check, the check receiver for a new log-in.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reauth = null;
        // Drains every service started since the first check and keeps the last, which must be the
        // reauth request.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            reauth = next;
        }
        assertEquals("intent_action_reauth", reauth.getAction());
        // Robolectric records started services without running them, so create() and startCommand
        // carry out what the system would.
        Robolectric.buildService(MsgService.class, reauth).create().startCommand(0, 1);
        assertTrue("the session is resumed with the server",
                TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));

        // The phone receiver follows the phone's calls (a video call gives way to them).
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read right after each setCallState with no looper idle, so the change has to
        // reach the receiver synchronously.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(PhoneStateReceiver.callActive);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PhoneStateReceiver.callActive);
    }

    @Test
    public void crashReportsAndStatisticsGoThroughTheirSenders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportBuilder builder = new ReportBuilder();
        // Only the presence of the UserId key in the custom data is checked, not its value.
        new CrashReportHandler().primeReport(app, builder);
        assertTrue(builder.getCustomData().containsKey("UserId"));

        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        new CustomACRACrashSend().create(app, null).send(app, report);
        // send wrote the report to the file at StorageUtil.getLogFilePath. Besides the stack
        // trace, that file must hold AccountInfo.
        String saved = new String(Files.readAllBytes(new File(StorageUtil.getLogFilePath(app)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved.contains("boom"));
        assertTrue(saved.contains("AccountInfo"));

        // useWebServers also sets up statistics again, so it runs before the sign-up and start
        // that produce events.
        TestHost.useWebServers();
        SignUpTest.signUp("5550106", "secret12");
        TestHost.startApp();
        // collected() reads the lines WebServers logs under its tag, so any event at all shows the
        // start reached it.
        assertTrue("the start is reported to the statistics server", TestHost.waitFor(() -> !collected().isEmpty()));
        // The next start of the app sends the saved crash report, once.
        app.onCreate();
        assertTrue("the crash report is sent", TestHost.waitFor(() -> collected().contains("boom")));
        // Sending and deleting both finish after onCreate returns, so each is polled on its own.
        assertTrue(TestHost.waitFor(() -> !new File(StorageUtil.getLogFilePath(app)).exists()));
    }

    /** The events the statistics server has kept in this test. */
    private static String collected() {
        StringBuilder events = new StringBuilder();
        // ShadowLog keeps every log call of the test, so an empty result means no event has
        // arrived yet.
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag(WebServers.TAG)) {
            events.append(event.msg).append('\n');
        }
        return events.toString();
    }
}
