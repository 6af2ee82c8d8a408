/*
 * Runs account scenarios through ImServerSession, which starts the shared core, connects it, and
 * records the login results and session ends that the login module reports. Each helper notes a
 * count, triggers an action, and runs the main looper in await until the count grows, so the tests
 * can read results by position. Logged-in state is judged both by the saved is_login flag and by
 * the modules. The profile test sets accountDirty before each read of the account info.
 */
package com.syvitia.im.core.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.im.core.api.jni.CCallJava;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.model.LoginInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sign-up, log-in, log-out and a profile change, through the account modules the screens use and
 * the JavaCallC stand-in's answers coming back through CCallJava.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountFlowTest {

    private static boolean loggedIn() {
        // Reads the persisted flag with false as the default, so a missing key reads as logged
        // out.
        return ConfigManager.getInstance().getBoolean("is_login", false);
    }

    @Test
    public void signUpLogsTheNewAccountInAndStoresIt() {
        ImServerSession session = new ImServerSession();
        String account = ImServerSession.newAccount();

        session.signUp(account, "Anna", ImServerSession.pwd("secret1"));

        // The sign-up's login result must be 0. Index 0 is valid because the session is new and
        // its list started empty.
        assertEquals(Integer.valueOf(0), session.loginResults.get(0));
        assertTrue(loggedIn());
        assertTrue(session.core.getAccountLoginModule().isLogined());
        AccountInfo info = session.core.getAccountModule().getAccountInfo();
        assertNotNull(info);
        assertEquals("Anna", info.getNickName());
        assertEquals(account, info.getAccountHelpInfo().getAccountName());
        // The module's user id must equal the one stored in the help info.
        assertEquals(info.getAccountHelpInfo().getUserId().intValue(), session.core.getAccountModule().getAccountUserId());
    }

    @Test
    public void logInWithTheRightPasswordOnlyAndLogOut() {
        ImServerSession session = new ImServerSession();
        String account = ImServerSession.newAccount();
        String pwd = ImServerSession.pwd("secret2");
        session.signUp(account, "Boris", pwd);
        session.logOut();
        assertFalse(loggedIn());
        // JavaCallC's own login state must agree with the saved flag.
        assertFalse(JavaCallC.isLogined());
        // The log-out clears the last-login mark, so no account is current any more.
        assertEquals(0, session.core.getAccountModule().getAccountUserId());
        assertNull(session.core.getAccountModule().getAccountInfo());

        AccountLoginModule before = session.core.getAccountLoginModule();
        // A wrong password gives -10, and the core then swaps the login module; the wait below
        // watches for that using the module held before the attempt.
        assertEquals(-10, session.logIn(account, ImServerSession.pwd("wrong")));
        // A refused log-in is not retried: the user is put out and the core is reset.
        ImServerSession.await(() -> session.core.getAccountLoginModule() != before);
        assertFalse(loggedIn());
        assertNull(session.core.getAccountModule().getAccountInfo());

        assertEquals(0, session.logIn(account, pwd));
        assertTrue(loggedIn());
        assertEquals("Boris", session.core.getAccountModule().getNickName());
    }

    @Test
    public void aLogInThatTimesOutIsRetriedInsteadOfPuttingTheUserOut() {
        ImServerSession session = new ImServerSession();
        AccountLoginModule login = session.listen();
        // A response built in the test and fed straight into CCallJava.onLogin, with no request
        // sent first.
        CAuthResponse timeout = new CAuthResponse();
        timeout.nRetCode = -65535;
        CCallJava.onLogin(timeout);
        ImServerSession.await(() -> !session.loginResults.isEmpty());

        assertEquals(Integer.valueOf(-65535), session.loginResults.get(0));
        // After -65535 the key_auth_first flag is set and the same login module stays in place.
        assertTrue(ConfigManager.getInstance().getBoolean("key_auth_first", false));
        assertSame(login, session.core.getAccountLoginModule());

        // A refused one is not retried: the user is put out and the core reset.
        CAuthResponse refused = new CAuthResponse();
        // -51 instead makes the core hand out a new login module, and its code is still recorded
        // as the second result.
        refused.nRetCode = -51;
        CCallJava.onLogin(refused);
        ImServerSession.await(() -> session.core.getAccountLoginModule() != login);
        assertEquals(Integer.valueOf(-51), session.loginResults.get(1));
    }

    @Test
    public void profileChangeAnswersTheListenersAndReachesTheDatabase() {
        ImServerSession session = new ImServerSession();
        String account = ImServerSession.newAccount();
        String pwd = ImServerSession.pwd("secret3");
        session.signUp(account, "Vera", pwd);
        final List<Integer> answers = new ArrayList<>();
        final List<String> reloads = new ArrayList<>();
        // onNotifyMessage records notices. onReconnect records the signature the account module
        // holds at that moment, which shows when the profile came back.
        ServerNotifyAdapter profileScreen = new ServerNotifyAdapter() {
            @Override
            public void onNotifyMessage(int code, String userName) {
                answers.add(code);
            }

            @Override
            public void onReconnect() {
                reloads.add(session.core.getAccountModule().getAccountInfo().getPcSignature());
            }
        };
        AccountModule accountModule = session.core.getAccountModule();
        // The same object serves as both the key and the listener.
        accountModule.put(profileScreen, profileScreen);

        UserInfoBuilder builder = new UserInfoBuilder().setSex(2);
        // Sets one more bit on top of the flags the builder already holds and leaves the other
        // bits unchanged.
        builder.userInfo.iBitFlag |= 0x80;
        builder.userInfo.pcSignature = "on holiday";
        // A static call with the built profile; its effect is checked only through the stored
        // account info.
        AccountModule.createHandle(builder);
        // The server syncs the profile back, so the change reaches the database at once; only a
        // failure is told to the listeners as a notice.
        ImServerSession.await(() -> {
            // Set before every read, because the wait needs the profile read afresh in each round.
            accountModule.accountDirty = true;
            return "on holiday".equals(accountModule.getAccountInfo().getPcSignature());
        });
        // No notice at all: a successful change is not reported to the listeners.
        assertTrue(answers.isEmpty());

        // The server keeps the change and hands it back with the profile at the next log-in.
        session.logOut();
        // The listener is put again on the module the core hands out after the log-out, before the
        // log-in that should lead to onReconnect.
        session.core.getAccountModule().put(profileScreen, profileScreen);
        assertEquals(0, session.logIn(account, pwd));
        ImServerSession.await(() -> reloads.contains("on holiday"));
        session.core.getAccountModule().accountDirty = true;
        AccountInfo stored = session.core.getAccountModule().getAccountInfo();
        assertEquals(Integer.valueOf(2), stored.getSex());
        assertEquals("on holiday", stored.getPcSignature());
    }

    /**
     * The core started on the test's application and connected to the JavaCallC stand-in, with the
     * login results its login module hands to a registered listener.
     */
    public static final class ImServerSession {
        /**
         * Starts from the clock modulo 100000 and grows by one per account, so a run's numbers
         * differ from those of runs before it.
         */
        private static int next = (int) (System.currentTimeMillis() % 100000);

        public final CoreManager core;
        public final List<Integer> loginResults = new ArrayList<>();
        /**
         * Counted by onSessionEnd; logOut waits for this number to rise.
         */
        public int sessionEnds;

        public final ChatFileAdapter loginListener = new ChatFileAdapter() {
            @Override
            public void onLoginResult(int errCode) {
                loginResults.add(errCode);
            }

            @Override
            public void onSessionEnd() {
                sessionEnds++;
            }
        };

        public ImServerSession() {
            core = CoreManager.getInstance();
            // As MyApplication does: the storage folders lie under the app context.
            com.syvitia.app.common.env.AppEnv.setContext(RuntimeEnvironment.getApplication());
            core.init(RuntimeEnvironment.getApplication());
            // The app's start binds the statistics agent to the application (initStatistics).
            StatisticsAgent.getInstance().mContext = RuntimeEnvironment.getApplication();
            // Each test starts the app afresh: nobody is logged in yet, and the socket module tries
            // the saved address first, this machine rather than the default server.
            ConfigManager.getInstance().removeKey("is_login");
            ConfigManager.getInstance().putString2("server_addr_curr", "127.0.0.1:8080");
            ConfigManager.getInstance().commitEdits();
            core.start();
            core.getSocketConnectModule().connectServer();
            // Waits until JavaCallC reports a connection, then registers the listener.
            await(JavaCallC::IsConnect);
            listen();
        }

        /** A phone number no other test has registered on the stand-in. */
        public static String newAccount() {
            // The result is +7900, then the counter, then 11; a counter of 12345 gives
            // +79001234511.
            return "+7900" + (next++) + "11";
        }

        public static String pwd(String password) {
            // The lower-case hex MD5 of the password, the form that sign-up and log-in pass on.
            return HashUtils.md5LowerString(password);
        }

        /** Registers the listener on the login module, which a reset replaces. */
        public AccountLoginModule listen() {
            AccountLoginModule login = core.getAccountLoginModule();
            login.put(this, loginListener);
            return login;
        }

        public void signUp(String account, String nickName, String pwdHash) {
            int before = loginResults.size();
            // Success shows up as a new login result, which is what the wait below watches for.
            core.getAccountProfileModule().register(account, nickName, pwdHash, "+03:00", "en", "", "Russia", "RU");
            await(() -> loginResults.size() > before);
        }

        /** As the log-in screen does: the country and number are saved, then the log-in is sent. */
        public int logIn(String account, String pwdHash) {
            int before = loginResults.size();
            // Listens again because an earlier refused log-in may have replaced the module.
            AccountLoginModule login = listen();
            LoginInfo info = login.getLoginInfo();
            info.countryCode = "7";
            info.countryName = "Russia";
            info.countryRegion = "RU";
            // Drops the first two characters, the plus sign and the country digit, and keeps the
            // rest as the saved number.
            info.mobile = account.substring(2);
            info.pwdMd5 = pwdHash;
            login.saveLoginInfo();
            login.login(account, pwdHash, null);
            await(() -> loginResults.size() > before);
            // The first result after the call is this log-in's code, for example 0 or -10.
            return loginResults.get(before);
        }

        public void logOut() {
            int before = sessionEnds;
            // Calls logout rather than doLogout, and waits for onSessionEnd rather than for a
            // login result.
            listen().logout();
            await(() -> sessionEnds > before);
        }

        /** Runs the main thread's queue until the condition holds; the stand-in answers on its own thread. */
        public static void await(BooleanSupplier condition) {
            // Fails after 15 seconds. It polls every 5 ms, running main-looper work each time, and
            // after success runs it once more so that callbacks queued by the last answer are
            // delivered.
            long end = System.currentTimeMillis() + 15000;
            while (!condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no answer from the core");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
