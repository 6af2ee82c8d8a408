/*
 * Runs registration, log-in, message delivery and recall end to end through the core singleton,
 * whose answers are handled on the main looper. startCore initialises the core, clears the saved
 * login flag, connects, and waits for the connection. listen attaches a listener that records
 * every login result code. register and logIn note the size of loginResults, trigger the action,
 * wait for a new entry and read the code at that index. The core is shared between tests, so
 * logOut runs after each one.
 */
package com.syvitia.im.core.api.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.model.RevokeInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.libstatistics.StatisticsAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The account and chat modules against the native library's stand-in: the answers come back
 * through CCallJava (onNewRegist, onLogin, N2A_SendTextMsg, onNewInit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CCallJavaTest {

    private CoreManager core;
    private AccountLoginModule login;
    /**
     * Codes are kept in arrival order, and the helpers index the list by the size taken before
     * acting, so an earlier result is never read as the current one.
     */
    private final List<Integer> loginResults = new CopyOnWriteArrayList<>();

    private final ChatFileAdapter listener = new ChatFileAdapter() {
        @Override
        public void onLoginResult(int code) {
            loginResults.add(code);
        }
    };

    @Before
    public void startCore() {
        // The server address the core connects to is set to this machine.
        AppUrls.serverAddress = "127.0.0.1:8080";
        // The host's part of the app start: the core and the statistics agent get the context.
        core = CoreManager.getInstance();
        // As MyApplication does: the storage folders lie under the app context.
        com.syvitia.app.common.env.AppEnv.setContext(RuntimeEnvironment.getApplication());
        core.init(RuntimeEnvironment.getApplication());
        // Nobody is logged in yet, so an earlier test's session is not resumed.
        ConfigManager.getInstance().removeKey("is_login");
        // The removal is committed before core.start(), so it is already stored when the core
        // starts.
        ConfigManager.getInstance().commitEdits();
        core.start();
        StatisticsAgent.getInstance().mContext = RuntimeEnvironment.getApplication();
        listen();
        // The connection is not made at once: the wait below runs the looper until isConnected
        // reports true, and the setup fails otherwise.
        core.getSystemSyncModule().connectServer();
        waitFor(() -> core.getSystemSyncModule().isConnected());
    }

    /** A refused login resets the core, which then hands out a new login module. */
    private void listen() {
        // The field must be read again after a reset; otherwise it keeps pointing at the replaced
        // module and the listener hears nothing more.
        login = core.getAccountLoginModule();
        login.put(this, listener);
    }

    /** The core outlives a test: logging out keeps the next test from re-authenticating this session. */
    @After
    public void logOut() {
        login.doLogout();
    }

    /**
     * Polls up to 500 times at 10 ms, running main-looper tasks each round. A last idle delivers
     * any work the final check depends on, and then the condition must hold or the test fails.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private String register(String account, String nick) {
        int results = loginResults.size();
        core.getRegisterModule().register(account, nick, "secret-" + account, "+0", "en", "", "US", "us");
        // Waits both for a new login result and for the stored account name to match, so the user
        // name returned below belongs to this registration and not to a previous test's account.
        waitFor(() -> loginResults.size() > results && core.getAccountInfo() != null
                && account.equals(core.getAccountInfo().getAccountHelpInfo().getAccountName()));
        // A registration counts as logged in only if the first result after it is 0.
        assertEquals(0, (int) loginResults.get(results));
        return core.getAccountInfo().getUserName();
    }

    /** Logs in as the login screen does: the login info is saved first, then the module logs in. */
    private int logIn(String mobile, String password) {
        int results = loginResults.size();
        LoginInfo info = login.getLoginInfo();
        info.countryCode = "1";
        info.countryName = "United States";
        info.countryRegion = "US";
        info.mobile = mobile;
        info.pwdMd5 = password;
        login.saveLoginInfo();
        // The module gets the number with its +1 prefix, while the saved info holds the country
        // code and the bare number separately.
        login.login("+1" + mobile, password, null);
        waitFor(() -> loginResults.size() > results);
        // On any non-zero code the core replaces the login module. The helper waits for the swap
        // and puts the listener on the new module, so later calls and the @After log-out reach it.
        if (loginResults.get(results) != 0) {
            AccountLoginModule refused = login;
            waitFor(() -> core.getAccountLoginModule() != refused);
            listen();
        }
        return loginResults.get(results);
    }

    @Test
    public void registerThenLogInWithRightAndWrongPassword() {
        register("+15550001", "Ann");
        assertTrue(login.isLogined());
        login.doLogout();
        assertFalse(login.isLogined());

        // A known account with a wrong password gives -10, an unregistered number gives -11, and
        // only the right pair gives 0.
        assertEquals(-10, logIn("5550001", "wrong"));
        assertFalse(login.isLogined());
        assertEquals(-11, logIn("5559999", "secret-+15559999"));
        assertEquals(0, logIn("5550001", "secret-+15550001"));
        assertTrue(login.isLogined());
    }

    @Test
    public void messageWaitsForItsReceiverUntilHeLogsIn() {
        String bob = register("+15550002", "Bob");
        login.doLogout();
        String ann = register("+15550003", "Ann");
        // The id is built from the sender and receiver names plus a counter, and it is the key
        // that both lookups below use.
        String clientMsgId = "IGG_TEXT#" + ann + "#" + bob + "#1";
        ChatMsg sent = core.getChatManager().sendMsg(ann, bob, "hello bob", 1, 1, 0,
                System.currentTimeMillis() / 1000, clientMsgId, null, false);
        assertNotNull(sent);
        // The message counts as sent once the sender's copy, stored under the chat keyed by the
        // receiver, has a positive server id.
        waitFor(() -> {
            ChatMsg stored = core.getChatDao().getChatMsg(bob, clientMsgId);
            return stored != null && stored.getServerMsgID() != null && stored.getServerMsgID() > 0;
        });
        login.doLogout();

        // After the receiver logs in, the message shows up under the chat keyed by the sender,
        // with the same client id and content.
        assertEquals(0, logIn("5550002", "secret-+15550002"));
        waitFor(() -> core.getChatDao().getChatMsg(ann, clientMsgId) != null);
        assertEquals("hello bob", core.getChatDao().getChatMsg(ann, clientMsgId).getContent());
    }

    @Test
    public void recallAnswerReachesItsCallbackOnce() {
        String cid = register("+15550004", "Cid");
        login.doLogout();
        String dan = register("+15550005", "Dan");
        String clientMsgId = "IGG_TEXT#" + dan + "#" + cid + "#1";
        core.getChatManager().sendMsg(dan, cid, "oops", 1, 1, 0, System.currentTimeMillis() / 1000, clientMsgId, null, false);
        waitFor(() -> {
            ChatMsg stored = core.getChatDao().getChatMsg(cid, clientMsgId);
            return stored != null && stored.getServerMsgID() != null && stored.getServerMsgID() > 0;
        });
        List<RevokeInfo> answers = new CopyOnWriteArrayList<>();
        // recallMsg is static and takes the stored message. The callback asserts a zero code and
        // records the answer.
        ChatManager.recallMsg(core.getChatDao().getChatMsg(cid, clientMsgId), new ResultCallback<RevokeInfo>() {
            @Override
            public void onResult(int code, RevokeInfo result) {
                assertEquals(0, code);
                answers.add(result);
            }
        });
        // The wait needs exactly one answer. The final check that the manager's callbacks are
        // empty shows the entry was removed after delivery.
        waitFor(() -> answers.size() == 1);
        assertEquals(clientMsgId, answers.get(0).RecallClientMsgId.Buff);
        assertTrue(ApiManager.getInstance().callbacks.isEmpty());
    }
}
