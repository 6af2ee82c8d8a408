/*
 * Sends the same registration request twice through the API manager and checks what comes back
 * each time. send fills a request, passes it to the manager singleton with a callback that appends
 * to answers, then runs the main looper until exactly one new entry appears. The test reads the
 * entries by position, so the sends must happen in order and each must add one entry.
 */
package com.syvitia.im.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.NewRegRequest;
import com.syvitia.im.core.api.model.response.NewRegResponse;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.libstatistics.StatisticsAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request sent through ApiManager is answered through CCallJava.N2A_SendDataPacket, parsed into
 * the response class its command names even for a callback that names no type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiManagerTest {

    /**
     * Each entry holds the code, the command id and the response, in that order; the assertions
     * read them as positions 0, 1 and 2.
     */
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();

    private void send(String account) {
        NewRegRequest request = new NewRegRequest();
        request.Account = StringBuff.newString(account);
        request.Pwd = StringBuff.newString("pw");
        request.NickName = StringBuff.newString("Eve");
        // The size is noted before sending so that the wait below ends on this call's answer and
        // not on an earlier one.
        int before = answers.size();
        ApiManager.getInstance().sendRequest(ProtocolCommand.newRegCommand, request, new DetailedResultCallback() {
            @Override
            public void onDetailedResult(int code, String errMsg, int cmdId, JniResponse result) {
                answers.add(new Object[]{code, cmdId, result});
            }
        });
        // Up to 500 rounds of running main-thread work and then sleeping 10 ms, which is about
        // five seconds. The loop stops as soon as an entry is added, and the assertion fails if no
        // answer came or if more than one did.
        for (int i = 0; i < 500 && answers.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(before + 1, answers.size());
    }

    @Test
    public void registrationAnswerIsTypedAndADuplicateIsRefused() {
        CoreManager core = CoreManager.getInstance();
        // As MyApplication does: the storage folders lie under the app context.
        com.syvitia.app.common.env.AppEnv.setContext(RuntimeEnvironment.getApplication());
        core.init(RuntimeEnvironment.getApplication());
        core.start();
        StatisticsAgent.getInstance().mContext = RuntimeEnvironment.getApplication();

        send("+15551234");
        assertEquals(0, answers.get(0)[0]);
        assertEquals(10600108, answers.get(0)[1]);
        assertTrue(answers.get(0)[2] instanceof NewRegResponse);
        assertTrue(((NewRegResponse) answers.get(0)[2]).Uin > 0);

        // The same account a second time: code -19 must arrive both as the callback's code and
        // inside the response, which is read here only through the base JniResponse type.
        send("+15551234");
        assertEquals(-19, answers.get(1)[0]);
        assertEquals(-19, ((JniResponse) answers.get(1)[2]).getResponseCode());
    }
}
