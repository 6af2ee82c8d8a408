/*
 * Shows a full-screen splash with one line of text at the bottom and sends install and attribution
 * tracking. It then sends the user either to the main screen or to the pre-login screen. On each
 * resume it checks the stored account and the login state. With a stored account that is not
 * logged in, it starts a background data load, re-authentication and a five-second fallback timer.
 * The login callback, the re-auth callback, the load and the timer all end in goToNextScreen,
 * which the navigationLocked flag can block. Pause and destroy cancel the timer.
 */
package com.syvitia.android.linkmessenger.ui.main;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.analytics.ChannelReporter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.login.PreLoginActivity;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.session.ChatFileAdapter;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.report.InstallEvent;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.CheckUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {

    private Timer timer;
    /**
     * Nothing here resets this flag, so goToNextScreen does nothing for the rest of this
     * activity's life. The failure branch of onLoginResult and the logged-in branch of onResume
     * start screens themselves and ignore the flag.
     */
    boolean navigationLocked = false;

    @Override
    protected final boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A full-size vertical layout with bottom gravity puts the text at the bottom edge, and
        // the bottom padding keeps it 36 pixels above that edge.
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        ll.setLayoutParams(layoutParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.BOTTOM);

        TextView linkTxt = new TextView(this);
        linkTxt.setText(getResources().getText(R.string.app_link));
        linkTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        linkTxt.setPadding(0,0,0,36);
        linkTxt.setTextColor(getResources().getColor(R.color.loading_txt));
        linkTxt.setGravity(Gravity.CENTER);

        ll.addView(linkTxt);

        setContentView(ll);

        // For Appsflyer
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(AppUtils.getAppContext(LoadingActivity.this));
        // The user id is sent to AppsFlyer as a small JSON object string holding g_id; if building
        // it throws, from stays as initialised.
        JSONObject jo = new JSONObject();
        String from = "";
        try {
            jo.put("g_id", "YOUR_GAME_ID");
            from = jo.toString();
        } catch (Exception e) {
        }

        AppsFlyerLib.setAppUserId(from);

        // Navigate once login or sync finishes; code -73 locks navigation
        final AccountLoginModule loginModule = ImCoreProvider.getInstance().getAccountLoginModule();
        registerCallback(loginModule, new ChatFileAdapter() {
            @Override
            public void onLoginResult(int nRetCode) {
                // Codes 0, -1 and -65534 go through goToNextScreen, which checks the lock. Any
                // other code except -73 logs out and opens pre-login directly.
                if (nRetCode == 0 ||
                        nRetCode == -1 || nRetCode == -65534) {
                    goToNextScreen();
                } else if (nRetCode == -73) {
                    navigationLocked  = true;
                } else {
                    ImCoreProvider.getInstance().getAccountLoginModule().logout();
                    PreLoginActivity.startPreLogin(LoadingActivity.this);
                    finish();
                }
            }

            @Override
            public void onReAuthResult(int nSyncType, String strErrMsg) {
                super.onReAuthResult(nSyncType, strErrMsg);
                // Re-auth navigates only for these four values. Other sync types leave the screen
                // waiting for the timer or the background load.
                if (nSyncType == 0 || nSyncType == -1
                        ||nSyncType==  -65534 || nSyncType == -65535) {
                    goToNextScreen();
                }
            }
        });

        setAutoLifecycle(false);
        InstallEvent event = new InstallEvent(getApplicationContext());
        StatisticsAgent.getInstance().onEvent(event);
        // The channel report task is queued on a background thread only while the
        // is_report_channel config flag is false, and the flag defaults to false when unset.
        boolean isInitLabel = com.syvitia.im.core.module.system.SystemConfig.getInstance().getBoolean("is_report_channel", false);
        if (!isInitLabel) {
            ThreadManager.getInstance().addAsyncTask(new ChannelReporter.ReportTask(AppUtils.getAppContext(this)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
        AccountLoginModule loginModule = ImCoreProvider.getInstance().getAccountLoginModule();
        boolean isOnceLoginSuccess = loginModule.isLogined();
        final AccountInfo aInfo = accountModule.getAccountInfo();

        // Three cases: a stored account that is not logged in gets a load, a re-auth and the
        // fallback; no account goes to goToNextScreen, which picks pre-login; a logged-in account
        // goes straight to MainActivity.
        if (!isOnceLoginSuccess && aInfo != null) {
            loadAccountAsync();
            loginModule.reAuth();
            if (timer == null) {
                timer = new Timer();
            }
            try {
               // The task runs on the Timer's own thread, not the UI thread. schedule throws
               // IllegalStateException on a cancelled Timer, and the catch keeps onResume from
               // crashing in that case.
               timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        goToNextScreen();
                    }
                }, 5000);
            } catch (IllegalStateException e) {
            }
        } else if (aInfo == null) {
            goToNextScreen();
        } else {
            loadAccountAsync();
            MainActivity.startFromLogin(LoadingActivity.this);
            finish();
        }
    }

    /**
     * Login, sync, the timer and the load task can each call this; the first unlocked call starts
     * a screen and finishes, and later calls find the activity finishing and do nothing.
     */
    final void goToNextScreen() {
        // The target is chosen from the account as it is at call time: null opens
        // PreLoginActivity, anything else opens MainActivity.
        AccountInfo aInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (!navigationLocked && !isFinishing()) {
            if (aInfo == null) {
                AppLogger.debugLink("===================loading null == aInfo PreLoginActivity.startPreLoginActivity");
                PreLoginActivity.startPreLogin(LoadingActivity.this);
                finish();
            } else {
                MainActivity.startFromLogin(LoadingActivity.this);
                finish();
            }
        }
    }

    private void loadAccountAsync() {
        // loadData runs in the background and its result is ignored. The continuation runs on the
        // UI thread and navigates only if a current user now exists. It first cancels the timer so
        // the fallback cannot fire as well.
        bolts.Task.callInBackground(() -> loadData()).continueWith((bolts.Continuation<Boolean, Object>) task -> {
            if (!CheckUtils.isEmpty(ImCoreProvider.getInstance().getCurrentUser())) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                goToNextScreen();
            }
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Any failure in loading account data or refreshing recent messages is absorbed, and false is
     * returned in every case.
     */
    private static Boolean loadData() throws Exception {
        try {
            com.syvitia.im.core.ImCoreProvider.getInstance().loadAccountData();
            com.syvitia.im.core.ImCoreProvider.getInstance().getChatRecentModule().refreshRecentMsgs();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field here means the next onResume creates a new Timer and arms a fresh
        // five-second fallback.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the onPause cleanup so that no scheduled task is left once the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
