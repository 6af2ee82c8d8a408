/*
 * Walks the settings rows from a logged-in start and checks each row's effect on the account, on
 * the server and on notifications. Helpers keep one flow: drain empties Robolectric's queue of
 * started activities, open and openForResult tap a row and show the screen it asked for, and
 * startedForResult and giveBack pass results between screens by hand. press and confirm drive
 * switches and dialogs, and account and switches read the local account whose switch bits the
 * tests poll. For notifications, sends and writes post as another account, logInAndLeave logs back
 * in while the process is reported as backgrounded, and notified gathers the texts shown.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.contacts.MultiChoiseFriendActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.login.CountrySelectActivity;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.setting.account.NoDisturbSettings;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.contact.FriendFlags;
import com.syvitia.im.core.module.system.ConfigManager;
import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servers.WebServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings from the app's start, logged in: each row of the "me" tab and of the screens it
 * opens, with its effect on the account and on the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs the number up and shows the "me" tab of the main screen. */
    public static MainActivity settingsTab(String number) throws Exception {
        // The fixed password secret12 is the one later typed back when changing the password or
        // deleting the account.
        SignUpTest.signUp(number, "secret12");
        return meTab();
    }

    /** Starts the app, waits until it has logged in again, and shows the "me" tab. */
    public static MainActivity meTab() throws Exception {
        // Draining first leaves the queue holding only what startApp and the following taps ask
        // for.
        drain();
        MainActivity main = (MainActivity) TestHost.startApp();
        // startApp can return before the IM login finishes, and rows that reach the server need
        // that login.
        assertTrue("logged in", TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        TestHost.tap(main, R.id.rb_setting);
        return main;
    }

    /** Forgets the screens asked for that were not shown. */
    public static void drain() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes one intent per call, so the empty body loops until the
        // queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // not shown
        }
    }

    /** Taps the row (on the main screen, the row of its "me" tab) and returns the screen it opens. */
    public static Activity open(Activity from, int row) throws Exception {
        tapRow(from, row);
        return TestHost.follow(from);
    }

    /** Taps the row that opens a screen for a result and returns that screen. */
    public static Activity openForResult(Activity from, int row) throws Exception {
        tapRow(from, row);
        return startedForResult(from);
    }

    static void tapRow(Activity from, int row) {
        View view = from.findViewById(row);
        if (from instanceof MainActivity) {
            // On the main screen the rows sit inside the fragment of the fourth tab, so the search
            // is narrowed to that fragment's view.
            view = ((MainActivity) from).getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[3]).getView().findViewById(row);
        }
        view.performClick();
        // Idling runs the work the click posted before the caller looks for the screen it asked
        // for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The screen the other one asked for a result from, shown. */
    public static Activity startedForResult(Activity from) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so a request made later from a background callback is
        // still caught before it is taken.
        assertTrue("a screen is asked for", TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The class is loaded from the intent's component name and launched with that same intent,
        // so its extras arrive as sent.
        return TestHost.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Hands the result the screen finished with back to the screen that opened it. */
    public static void giveBack(Activity from, Activity screen) {
        // receiveResult matches the screen's own intent against the pending request of from, then
        // delivers the code and data the screen finished with.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger on a switch: pressed while it is clicked, as the screens tell taps apart. */
    public static void press(Activity screen, int id) {
        CheckBox box = (CheckBox) screen.findViewById(id);
        // Holding the pressed state around the click lets listeners that check isPressed treat it
        // as a user's tap.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void confirm() {
        // The latest dialog in the process is taken, so this must follow the action that shows it,
        // before anything else opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog asks", dialog);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static AccountInfo account() {
        return CoreManager.getInstance().getAccountModule().getAccountInfo();
    }

    public static long switches() {
        AccountInfo account = account();
        // A missing account or switch status counts as 0, so every bit test reads false until the
        // account loads.
        return account == null || account.getSwitchStatus() == null ? 0 : account.getSwitchStatus();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity main = settingsTab("5550301");
        Activity about = open(main, R.id.rl_about);
        assertEquals(AboutActivity.class, about.getClass());
        // The shown version must match the versionName the package manager reports for the app.
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                text(about, R.id.tv_version));

        // Rating the app on a phone with neither a store app nor the stock browser: any browser shows the store page.
        String page = "https://play.google.com/store/apps/details?id=" + about.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Only this browser resolves the store page intent, so the rate row has to fall back to a
        // plain view intent.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With checkActivities on, a start whose intent nothing resolves throws instead of being
        // queued.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Draining first makes the next started intent the one the rate row sends.
        drain();
        tapRow(main, R.id.rl_score);
        assertEquals(page, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountIdIsSetOnce() throws Exception {
        Activity accountScreen = open(settingsTab("5550302"), R.id.rl_account);
        assertEquals(AccountSettingActivity.class, accountScreen.getClass());
        assertEquals("no ID yet", "Not set", text(accountScreen, R.id.tv_accid));
        Activity idScreen = openForResult(accountScreen, R.id.rl_accid);
        TestHost.type(idScreen, R.id.et_accid, "ann.ident");
        // The counter shows the typed length over the cap: ann.ident has 9 characters, against 15.
        assertEquals("9/15", text(idScreen, R.id.tv_accidchars));
        TestHost.tap(idScreen, R.id.tv_right);
        // This dialog asks to confirm the ID; a second one, confirmed below, follows once the
        // server has taken it.
        confirm();
        assertTrue("the server takes the ID",
                TestHost.waitFor(() -> "ann.ident".equals(account().getPcLinkId())));
        confirm();
        // The test expects bit 8 of the switches to be set and the screen to finish.
        assertTrue("and the account is found by it",
                TestHost.waitFor(() -> (switches() & 8) != 0 && idScreen.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(idScreen).getResultCode());
    }

    @Test
    public void passwordChangeLogsOut() throws Exception {
        Activity accountScreen = open(settingsTab("5550303"), R.id.rl_account);
        Activity passwordScreen = open(accountScreen, R.id.rl_password);
        assertEquals(PasswordSettingActivity.class, passwordScreen.getClass());
        TestHost.type(passwordScreen, R.id.et_oldpwd, "secret12");
        TestHost.type(passwordScreen, R.id.et_newpwd, "abc");
        TestHost.tap(passwordScreen, R.id.btn_cfmpwd);
        // abc has 3 characters, below the 6 that the dialog's message names, so no request is
        // sent.
        assertEquals("a short password is refused", "The new password must have 6 to 16 characters",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        TestHost.type(passwordScreen, R.id.et_newpwd, "secret34");
        TestHost.tap(passwordScreen, R.id.btn_cfmpwd);
        // Logging out is taken as the sign that the server accepted secret34.
        assertTrue("the new password is kept and the account logged out", TestHost.waitFor(() ->
                !CoreManager.getInstance().getAccountLoginModule().isLogined() && passwordScreen.isFinishing()));
    }

    @Test
    public void phoneNumberIsChangedWithACode() throws Exception {
        Activity accountScreen = open(settingsTab("5550304"), R.id.rl_account);
        Activity phoneScreen = open(accountScreen, R.id.rl_phone);
        assertTrue("the bound number is shown", text(phoneScreen, R.id.tv_phone).endsWith("5550304"));
        Activity modify = openForResult(phoneScreen, R.id.btn_changephone);
        // the country is picked from the list (here the one already shown)
        String code = text(modify, R.id.tv_countrycode).substring(1);
        TestHost.tap(modify, R.id.rl_choosecountry);
        // The country list is never shown: its intent is taken from the for-result queue, the
        // plain queue is drained, and the request is answered with the code read above.
        Intent countries = shadowOf(modify).getNextStartedActivityForResult().intent;
        drain();
        shadowOf(modify).receiveResult(countries, Activity.RESULT_OK, new Intent().putExtra(CountrySelectActivity.countryCodeKey, code));
        TestHost.type(modify, R.id.et_phone, "5550394");
        assertTrue("a valid number can be verified", modify.findViewById(R.id.btn_verify_phone).isEnabled());
        TestHost.tap(modify, R.id.btn_verify_phone);
        confirm();
        // Polls until TestHost reports a code sent to the new number.
        assertTrue("the server sends a code", TestHost.waitFor(() -> TestHost.smsCode("5550394") != null));
        Activity verify = startedForResult(modify);
        TestHost.type(verify, R.id.verification_code_eidit, TestHost.smsCode("5550394"));
        TestHost.tap(verify, R.id.verification_next);
        assertTrue("the code is taken", TestHost.waitFor(() -> verify.isFinishing()));
        // The verify screen's result must reach the number screen before the account shows the new
        // number.
        giveBack(modify, verify);
        assertTrue("the account has the new number", account().getBindMobile().endsWith("5550394"));
        // With code 7 this expects +75550394.
        assertEquals("with its + code, as when no country is picked", "+" + code + "5550394", account().getBindMobile());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void privacySwitchReachesTheServer() throws Exception {
        Activity privacy = open(settingsTab("5550305"), R.id.rl_private);
        assertEquals(PrivateSettingActivity.class, privacy.getClass());
        // Reading the box first lets the test hold whichever way it starts: bit 0x10 must be set
        // exactly when the box was unchecked before.
        boolean before = ((CheckBox) privacy.findViewById(R.id.chkbox_findbyphone)).isChecked();
        press(privacy, R.id.chkbox_findbyphone);
        assertTrue("the account's switch follows the box",
                TestHost.waitFor(() -> ((switches() & 0x10) != 0) == !before));
        // A new account is expected to show an empty blacklist count.
        assertEquals("0", text(privacy, R.id.tv_blacklist));
    }

    @Test
    public void privilegeListSendsThePickedFriend() throws Exception {
        String friend = People.befriend("5550306", "5550356");
        MainActivity main = meTab();
        Activity privacy = open(main, R.id.rl_private);
        Activity list = open(privacy, R.id.rl_hidemymoment);
        assertEquals(PrivilegeSettingActivity.class, list.getClass());
        assertEquals("Add", text(list, R.id.tv_right));
        TestHost.tap(list, R.id.tv_right);
        // The friend picker is never shown; its request is answered with a list holding the one
        // user name under the key the list screen reads.
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(friend);
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiChoiseFriendActivity.userNameListKey, picked));
        assertTrue("the server takes the friend and the list closes", TestHost.waitFor(() -> list.isFinishing()));
        assertEquals(list.getString(R.string.msg_operated_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSwitchRestartsTheMainScreen() throws Exception {
        Activity general = open(settingsTab("5550307"), R.id.rl_setting);
        assertEquals(SettingActivity.class, general.getClass());
        assertEquals("English", text(general, R.id.tv_language));
        Activity languages = openForResult(general, R.id.rl_language);
        ListView list = (ListView) languages.findViewById(R.id.lv_locale);
        // Two languages are listed; the second is tapped, and leaving the screen is expected to
        // store ru.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestHost.tap(languages, R.id.rl_title_bar_back);
        assertEquals("ru", ConfigManager.getInstance().getLanguageCode());
        // The language change is expected to ask for a fresh main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void russianReadsOnTheScreensAfterPickingIt() throws Exception {
        Activity general = open(settingsTab("5550327"), R.id.rl_setting);
        Activity languages = openForResult(general, R.id.rl_language);
        ListView list = (ListView) languages.findViewById(R.id.lv_locale);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestHost.tap(languages, R.id.rl_title_bar_back);
        // follow shows that restarted main screen, whose tab labels must now read in Russian.
        MainActivity main = (MainActivity) TestHost.follow(languages);
        assertEquals("Чаты", text(main, R.id.rb_message));
        assertEquals("Контакты", text(main, R.id.rb_contact));
        assertEquals("Я", text(main, R.id.rb_setting));
        TestHost.tap(main, R.id.rb_setting);
        Activity again = open(main, R.id.rl_setting);
        assertEquals("Русский", text(again, R.id.tv_language));
    }

    @Test
    public void sleepModeKeepsTheChosenHours() throws Exception {
        Activity general = open(settingsTab("5550308"), R.id.rl_setting);
        Activity sleep = openForResult(general, R.id.rl_nodisturb);
        assertEquals(SleepModeActivity.class, sleep.getClass());
        // The hours row stays hidden until the mode is switched on.
        assertEquals(View.GONE, sleep.findViewById(R.id.rl_time).getVisibility());
        press(sleep, R.id.chkbox_night_mode);
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.rl_time).getVisibility());
        ((TimePicker) sleep.findViewById(R.id.time_picker_begin)).setCurrentHour(23);
        ((TimePicker) sleep.findViewById(R.id.time_picker_end)).setCurrentHour(7);
        // Leaving the screen asks whether to save, and confirm sends the change.
        TestHost.tap(sleep, R.id.title_bar_back);
        confirm();
        assertTrue("the server keeps the mode on", TestHost.waitFor(() -> (switches() & 0x400) != 0));
        // the server's answer drops the device's own key, so the mode now follows the account's switch
        assertTrue("and so does the device", NoDisturbSettings.isNoDisturbEnabled());
        giveBack(general, sleep);
        // The row is expected to begin with the chosen hours, 23 to 7, in HH:mm form.
        assertTrue("the hours are listed", text(general, R.id.tv_nodisturb).startsWith("23:00-07:00"));
    }

    @Test
    public void distanceUnitIsKeptForTheAccount() throws Exception {
        Activity general = open(settingsTab("5550309"), R.id.rl_setting);
        Activity distance = openForResult(general, R.id.rl_distance);
        // Tapping the miles row moves the tick from km to mi.
        TestHost.tap(distance, R.id.rl_mi);
        assertEquals(View.VISIBLE, distance.findViewById(R.id.iv_mi).getVisibility());
        assertEquals(View.GONE, distance.findViewById(R.id.iv_km).getVisibility());
        TestHost.tap(distance, R.id.rl_title_bar_back);
        giveBack(general, distance);
        assertEquals("Miles", text(general, R.id.tv_distance));
        // The unit is kept per account in ConfigManager under a key ending in the user name; the
        // test expects 2 after picking miles.
        assertEquals(2, ConfigManager.getInstance().getInt("distance_unit_config" + account().getUserName(), 0));
    }

    @Test
    public void deletingAllChatsClearsTheirCachedFiles() throws Exception {
        // A mounted state lets the clearing code reach the external storage root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity general = open(settingsTab("5550338"), R.id.rl_setting);
        // An empty file in the app's video folder stands for a chat's cached media, which must be
        // deleted with the chats.
        File clip = new File(com.syvitia.utils.NetworkUtils.getExternalStorageRoot() + "/LINK Messenger/video", "clip.mp4");
        clip.getParentFile().mkdirs();
        assertTrue(clip.createNewFile());
        tapRow(general, R.id.rl_clearchat);
        confirm();
        assertTrue("the chats are deleted", TestHost.waitFor(() ->
                general.getString(R.string.announcement_deletesuccess_txt).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("and the cached files with them", clip.exists());
    }

    @Test
    public void autoAddContactsStepSetsTheSwitch() throws Exception {
        settingsTab("5550310");
        // The step screen is launched directly, with the account already logged in.
        Activity step = TestHost.launch(AutoAddContactSettingActivity.class, null);
        CheckBox box = (CheckBox) step.findViewById(R.id.chk_autoaddcontact);
        assertTrue(box.isChecked());
        box.performClick();
        // A pause followed by a resume acts as leaving and coming back; the box must keep its
        // unchecked state.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(step);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(step);
        assertFalse("the box stays as left before leaving the app", box.isChecked());
        // The box is checked again before OK, so the server is asked to turn auto-add on.
        box.performClick();
        TestHost.tap(step, R.id.btn_ok);
        assertTrue("the server sets auto-add", TestHost.waitFor(() -> (switches() & 0x40) != 0));
        assertTrue("and the main screen follows", TestHost.waitFor(() -> step.isFinishing()));
    }

    @Test
    public void specialFriendIsTakenOffTheList() throws Exception {
        String friend = People.befriend("5550311", "5550361");
        // as the friend's profile marks the friend; the server then sends the changed contact
        CoreManager.getInstance().getContactModule().applyContactBits(new FriendFlags(friend).setInfoFlags(true));
        // The mark arrives by the server's changed contact, so the local row is polled.
        assertTrue("the friend is marked special", TestHost.waitFor(() -> special(friend)));
        MainActivity main = meTab();
        Activity privacy = open(main, R.id.rl_private);
        assertEquals("1", text(privacy, R.id.tv_specialfocus));
        Activity special = open(privacy, R.id.rl_specialfocus);
        ListView list = (ListView) special.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_remove).performClick();
        // Checked right after the tap, before the server answers.
        assertTrue("a wait shows", ((SpecialFriendSettingActivity) special).isWaitDialogShowing());
        assertTrue("the friend leaves the list", TestHost.waitFor(() -> list.getAdapter().getCount() == 0));
        assertTrue("and is special no more", TestHost.waitFor(() -> !special(friend)));
    }

    static boolean special(String friend) {
        // Reads the friend's row from the local database, so it reflects only changes already
        // synced.
        return FriendFlags.isSpecialFriend(CoreManager.getInstance().getContactModule().loadFriendFromDb(friend));
    }

    @Test
    public void socialAccountLoginCancelledLeavesItUnbound() throws Exception {
        Activity accountScreen = open(settingsTab("5550312"), R.id.rl_account);
        Activity social = open(accountScreen, R.id.rl_socialplatform);
        assertEquals(SocialPlatformSettingActivity.class, social.getClass());
        assertEquals("Connect", text(social, R.id.tv_fb));
        TestHost.tap(social, R.id.rl_fb);
        // With no access token the tap binds nothing: the user id stays 0 and the label keeps
        // reading Connect.
        assertEquals("still unbound", 0L, account().getFBUserID().longValue());
        assertEquals("Connect", text(social, R.id.tv_fb));
    }

    @Test
    public void plugInBindingOffersToDisconnect() throws Exception {
        Activity accountScreen = open(settingsTab("5550313"), R.id.rl_account);
        // A current token makes the row open the binding screen; finally clears it so later tests
        // start with none.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100200300"));
        try {
            Activity social = open(accountScreen, R.id.rl_socialplatform);
            Activity binding = openForResult(social, R.id.rl_fb);
            assertEquals(PlugBindOperationActivity.class, binding.getClass());
            assertEquals("Facebook", text(binding, R.id.title_bar_title));
            TestHost.tap(binding, R.id.btn_unbound);
            assertEquals("Disconnect this account?",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void feedbackIsUploadedAndReported() throws Exception {
        // useWebServers returns the base address of the in-process web servers, used for the
        // upload URLs below.
        String servers = TestHost.useWebServers();
        Activity feedback = open(settingsTab("5550314"), R.id.rl_feedback);
        assertEquals(FeedbackSettingActivity.class, feedback.getClass());
        TestHost.type(feedback, R.id.et_input, "The app is fine");
        // The app is fine has 15 characters, and 400 minus 15 leaves 385.
        assertEquals("385/400", text(feedback, R.id.tv_count));
        // a failed upload is told, and Send can be tapped again
        AppUrls.uploadUrl = servers + "/down";
        TestHost.tap(feedback, R.id.tv_right);
        assertTrue("Send again", TestHost.waitFor(() -> feedback.findViewById(R.id.tv_right).isEnabled()));
        AppUrls.uploadUrl = servers + "/upload";
        TestHost.tap(feedback, R.id.tv_right);
        assertTrue("the logs are packed, uploaded, reported, and the screen closes",
                TestHost.waitFor(feedback::isFinishing));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        String report = "";
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag(WebServers.TAG)) {
            // report is reassigned on each match, so the last feedback entry logged wins.
            report = event.msg.contains("type=feedback;") ? event.msg : report;
        }
        assertTrue("the report is collected", report.contains("The app is fine"));
        // Takes the text between file= and the next semicolon after it; adding 5 skips the five
        // characters of file=.
        String file = report.substring(report.indexOf("file=") + 5, report.indexOf(';', report.indexOf("file=")));
        assertTrue(file.startsWith("feedback_"));
        byte[] kept = Files.readAllBytes(new File(TestHost.WEB_SERVERS, "uploads/" + file).toPath());
        // A zip archive starts with the bytes P and K, and ISO-8859-1 maps each byte to one
        // character.
        assertEquals("the uploaded file is the packed logs", "PK", new String(kept, 0, 2, "ISO-8859-1"));
    }

    @Test
    public void deleteAccountAfterFeedbackScreen() throws Exception {
        Activity accountScreen = open(settingsTab("5550315"), R.id.rl_account);
        Activity ask = openForResult(accountScreen, R.id.rl_accdelete);
        assertEquals(DeleteAccountFeedbackActivity.class, ask.getClass());
        Activity delete = open(ask, R.id.btn_continuedelete);
        assertEquals(DeleteAccountActivity.class, delete.getClass());
        TestHost.tap(delete, R.id.btnDeleteAccount);
        // The delete button first asks for the password in a dialog; the confirm after it answers
        // the final question.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edt_pwd)).setText("secret12");
        password.findViewById(R.id.dialog_btn_ok).performClick();
        confirm();
        assertTrue("the server deletes the account",
                TestHost.waitFor(() -> !delete.findViewById(R.id.btnDeleteAccount).isEnabled()));
    }

    @Test
    public void messageNotificationStaysOnAfterLoggingInAgain() throws Exception {
        String friend = ChatPeople.befriend("5550316", "5550366")[0];
        Activity general = open(meTab(), R.id.rl_setting);
        // A new account starts with message notifications off.
        assertFalse(((CheckBox) general.findViewById(R.id.chkbox_receivemsg)).isChecked());
        press(general, R.id.chkbox_receivemsg);
        assertTrue("the server turns message notifications on", TestHost.waitFor(() -> (switches() & 1) != 0));

        // Logging in again reloads the account, so the checked box must come from the server's
        // kept switch.
        MainActivity main = ChatPeople.logIn("5550316");
        TestHost.tap(main, R.id.rb_setting);
        Activity again = open(main, R.id.rl_setting);
        assertTrue("the setting is still on", ((CheckBox) again.findViewById(R.id.chkbox_receivemsg)).isChecked());

        // Away from the app, the device is pushed the friend's message.
        Application app = RuntimeEnvironment.getApplication();
        // The receive action with the app's package as category reaches the app's push receiver;
        // the JSON body carries the alert text and, under f, the friend's name.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "{\"e\":82,\"alert\":\"Are you there?\",\"f\":\"" + friend + "\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the message is notified", TestHost.waitFor(() -> {
            // Each poll runs a second of main-thread time, so delayed notification posts happen.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return !shadowOf(manager).getAllNotifications().isEmpty();
        }));
        assertEquals("Are you there?",
                String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence("android.text")));
    }

    /** The message with that text in the chat, or null. */
    static ChatMsg message(String chat, String text) {
        // Scans the up to 50 messages the DAO returns for the chat and returns the first whose
        // content matches.
        for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(chat, 0L, 50)) {
            if (text.equals(msg.getContent())) {
                return msg;
            }
        }
        return null;
    }

    /** The friend logs in here while I am away and writes to me. */
    static void sends(String number, String to, String text) throws Exception {
        ChatPeople.logIn(number);
        String from = People.me();
        long now = System.currentTimeMillis();
        // The send time goes as seconds, now / 1000, while the client message id is built from the
        // millisecond value.
        CoreManager2.getInstance().getChatModule().sendTextMsg(from, to, text, 1, 1, 0, now / 1000,
                ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", from, to, now), null, false);
    }

    /** As sends; the server takes the text. */
    static void writes(String number, String to, String text) throws Exception {
        sends(number, to, text);
        // A server message id above 0 shows the server stored the message.
        assertTrue("the server takes it", TestHost.waitFor(() -> message(to, text) != null
                && message(to, text).getServerMsgID() != null && message(to, text).getServerMsgID() > 0));
    }

    /** The user leaves the app for the home screen, or comes back to it. */
    static void away(boolean away) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Each process is copied with its importance set to background or foreground, and the
            // list is handed to setProcesses.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process.processName, process.pid, process.pkgList);
            info.importance = away ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            processes.add(info);
        }
        shadowOf(manager).setProcesses(processes);
    }

    /** Logs the number in through the log-in screen, the message service running, and leaves the app at once. */
    static ServiceController<MsgService> logInAndLeave(String number) throws Exception {
        // Ending the session first lets startApp show the log-in entry instead of the main screen.
        ChatPeople.endSession();
        Activity entry = TestHost.startApp();
        TestHost.tap(entry, R.id.btn_login);
        Activity login = TestHost.follow(entry);
        TestHost.type(login, R.id.txt_user_name, number);
        TestHost.type(login, R.id.txt_user_pwd, People.PASSWORD);
        // The service is created before logging in, so it is running when the missed messages
        // sync.
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create();
        // "Log in" is tapped as the user leaves the app
        away(true);
        TestHost.tap(login, R.id.btn_ok);
        // The app is reported as backgrounded while this login completes.
        assertTrue(TestHost.waitFor(() -> CoreManager.getInstance().getAccountLoginModule().isLogined()));
        return service;
    }

    /** The texts of the notifications shown, once the main thread has run for a second. */
    static String notified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Running a second of main-thread time lets delayed posts reach the notification manager
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StringBuilder texts = new StringBuilder();
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            // Every text is followed by a bar, so an empty result means no notification at all.
            texts.append(notification.extras.getCharSequence("android.text")).append('|');
        }
        return texts.toString();
    }

    @Test
    public void messageBySyncInTheBackgroundIsNotifiedWithTheSwitchOn() throws Exception {
        String bob = ChatPeople.befriend("5550317", "5550367")[0];
        String me = People.me();

        // Notifications are off: Bob's message, come by sync while I am away from the app, shows nothing.
        writes("5550367", me, "Lunch today?");
        ServiceController<MsgService> service = logInAndLeave("5550317");
        assertTrue("the message comes", TestHost.waitFor(() -> message(bob, "Lunch today?") != null));
        long end = System.currentTimeMillis() + 3000;
        // Waits up to 3 s for a notification that must not come, and the next assertion checks
        // that none came.
        TestHost.waitFor(() -> !notified().isEmpty() || System.currentTimeMillis() > end);
        assertEquals("", notified());
        service.destroy();
        // Destroying the service and coming back to the foreground lets meTab below run as a user
        // in the app.
        away(false);

        Activity general = open(meTab(), R.id.rl_setting);
        press(general, R.id.chkbox_receivemsg);
        assertTrue("the server turns message notifications on", TestHost.waitFor(() -> (switches() & 1) != 0));

        // On: the next one is notified.
        writes("5550367", me, "At noon?");
        service = logInAndLeave("5550317");
        assertTrue("the message is notified", TestHost.waitFor(() -> notified().contains("At noon?")));
        service.destroy();
        away(false);
    }

    /** The friend's chat, its settings, then its message notifications. */
    static Activity messageSettings(String friend) throws Exception {
        // The chat is launched directly with the friend's name under friend_name.
        Activity chat = TestHost.launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", friend));
        TestHost.tap(chat, R.id.rl_right);
        Activity settings = TestHost.follow(chat);
        TestHost.tap(settings, R.id.rl_mute);
        return TestHost.follow(settings);
    }

    /** The box beside the label. */
    static CheckBox labelled(Activity screen, int label) {
        ArrayList<View> found = new ArrayList<>();
        // The first view showing the label is taken, and its parent is searched as the row; null
        // is returned when that row holds no CheckBox.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup row = (android.view.ViewGroup) found.get(0).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CheckBox) {
                return (CheckBox) row.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aChatTurnedOffByItsNotifyBoxPostsNothingTillTurnedOnAgain() throws Exception {
        String bob = ChatPeople.befriend("5550318", "5550368")[0];
        String me = People.me();
        press(open(meTab(), R.id.rl_setting), R.id.chkbox_receivemsg);
        assertTrue("the server turns message notifications on", TestHost.waitFor(() -> (switches() & 1) != 0));
        // The first pass finds the box on and turns it off; the second finds it off and turns it
        // on.
        for (boolean on : new boolean[]{true, false}) {
            Activity set = messageSettings(bob);
            CheckBox notify = labelled(set, R.string.chat_label_new_msg_notify);
            assertEquals("as left, also after logging in again", on, notify.isChecked());
            press(set, notify.getId());
            assertTrue("the chat keeps the tap's setting",
                    TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && notify.isChecked() != on));
            String text = on ? "Muted?" : "Not any more";
            writes("5550368", me, text);
            ServiceController<MsgService> service = logInAndLeave("5550318");
            assertTrue("the message comes", TestHost.waitFor(() -> message(bob, text) != null));
            // When no notification is expected, 3 s of waiting suffice; when one is expected, up
            // to 20 s are allowed.
            long end = System.currentTimeMillis() + (on ? 3000 : 20000);
            TestHost.waitFor(() -> notified().contains(text) || System.currentTimeMillis() > end);
            // on is the state before the tap, so a notification is expected only when the box was
            // just turned on.
            assertEquals("notified only while on", !on, notified().contains(text));
            service.destroy();
            away(false);
        }
    }

    @Test
    public void aFriendWhoseMomentsIHideStillWritesButABlockedOneCannot() throws Exception {
        String[] friends = ChatPeople.befriend("5550319", "5550369", "5550370");
        String me = People.me();
        Activity list = open(open(meTab(), R.id.rl_private), R.id.rl_hidetheirmoment);
        TestHost.tap(list, R.id.tv_right);
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        // The picker is answered with a one-name list, the first friend, under the key the list
        // screen reads.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiChoiseFriendActivity.userNameListKey, new ArrayList<>(java.util.Collections.singletonList(friends[0]))));
        assertTrue("her moments are hidden", TestHost.waitFor(() -> list.isFinishing()));
        Activity profile = ChatPeople.profileOf(friends[1]);
        TestHost.tap(profile, R.id.title_bar_right_btn);
        // The blacklist entry is picked from the profile menu by its icon.
        People.menu(R.drawable.ic_profile_blacklist_selector);
        assertTrue("he is blocked", TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFlaggedFriend(friends[1])));

        writes("5550369", me, "Fay here");
        // sends does not wait for a server id, since this message is expected not to get one; the
        // test expects status 14 for the blocked friend's text.
        sends("5550370", me, "Bob here");
        assertTrue("his text is refused", TestHost.waitFor(() -> message(me, "Bob here") != null
                && message(me, "Bob here").getStatus() == 14));
    }
}
