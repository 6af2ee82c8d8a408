package com.syvitia.im.core.module;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.utils.HashUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The core started on the test's application and connected to the JavaCallC stand-in, with the
 * login results its login module hands to a registered listener.
 */
public final class ImServerSession {
    private static int next = (int) (System.currentTimeMillis() % 100000);

    public final CoreManager core;
    public final List<Integer> loginResults = new ArrayList<>();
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
        core.init(RuntimeEnvironment.getApplication());
        core.start();
        // The socket module tries the saved address first: this machine, not the default server.
        ConfigManager.getInstance().putString2("server_addr_curr", "127.0.0.1:8080");
        ConfigManager.getInstance().commitEdits();
        core.getSocketConnectModule().connectServer();
        await(JavaCallC::IsConnect);
        listen();
    }

    /** A phone number no other test has registered on the stand-in. */
    public static String newAccount() {
        return "+7900" + (next++) + "11";
    }

    public static String pwd(String password) {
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
        core.getAccountProfileModule().register(account, nickName, pwdHash, "+03:00", "en", "", "Russia", "RU");
        await(() -> loginResults.size() > before);
    }

    public int logIn(String account, String pwdHash) {
        int before = loginResults.size();
        AccountLoginModule login = listen();
        login.login(account, pwdHash, null);
        await(() -> loginResults.size() > before);
        return loginResults.get(before);
    }

    public void logOut() {
        int before = sessionEnds;
        listen().logout();
        await(() -> sessionEnds > before);
    }

    /** Runs the main thread's queue until the condition holds; the stand-in answers on its own thread. */
    public static void await(BooleanSupplier condition) {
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
