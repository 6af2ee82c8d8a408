/*
 * Runs the app's four-tab main screen: recent chats, contacts, moments and settings. Each tab's
 * fragment is created the first time its tab is selected and is then shown or hidden by its tag. A
 * selection comes from a container click or an intent and goes through a RadioButton's
 * performClick into onCheckedChanged, which sets currentTab, rebuilds the title bar and commits
 * the fragment changes; tabClickListener handles taps on a tab that is already selected. A
 * MainPresenter reports badge, moment and invite state back through an anonymous view, and an
 * EventBus subscription keeps the contact badge current. onCreate also starts setup and analytics
 * tasks and moves the rows of a ChatMsgTables table from the system database into the user DAO
 * session.
 */
package com.syvitia.android.linkmessenger.ui.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.analytics.AppLaunchEventTask;
import com.syvitia.android.linkmessenger.analytics.AttributionCheckTask;
import com.syvitia.android.linkmessenger.analytics.ChannelTrackingTask;
import com.syvitia.android.linkmessenger.analytics.DailyLaunchTask;
import com.syvitia.android.linkmessenger.analytics.FacebookInitTask;
import com.syvitia.android.linkmessenger.analytics.SignUpTask;
import com.syvitia.android.linkmessenger.startup.AppStartup;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.AddContactActivity;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.RecentChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatFragmentMode;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupTypeActivity;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.contacts.ContactFragment;
import com.syvitia.android.linkmessenger.ui.main.presenter.MainContract;
import com.syvitia.android.linkmessenger.ui.main.presenter.impl.GradeConditionTask;
import com.syvitia.android.linkmessenger.ui.main.presenter.impl.MainPresenter;
import com.syvitia.android.linkmessenger.ui.main.presenter.impl.MomentCountTask;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.android.linkmessenger.ui.moment.MyCommentsActivity;
import com.syvitia.android.linkmessenger.ui.qrcode.CaptureActivity;
import com.syvitia.android.linkmessenger.ui.setting.SettingFragment;
import com.syvitia.android.linkmessenger.ui.view.TitleStatus;
import com.syvitia.android.linkmessenger.ui.widget.moment.InviteFriendDialog;
import com.syvitia.android.linkmessenger.ui.widget.moment.MomentStartDialog;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.util.SqliteTableUtils;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.activity.ActivityModule;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.SocketConnectModule;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.thread.dispatch.ThreadPools;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.ResizeRelativeLayout;
import com.syvitia.widget.dialog.normal.DialogBuilder;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity
  extends BaseActivity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  /**
   * Fragment tags indexed by tab position; index 0 to 3 matches tabButtons and the values of
   * currentTab, and each tag always maps to one fragment type (0 RecentChatFragment, 1
   * ContactFragment, 2 MomentFragment, 3 SettingFragment).
   */
  public static final String[] TAB_TAGS = { "tab_message", "tab_contact", "tab_moment", "tab_setting" };
  /**
   * Shared across instances and written only by the layout listener in onCreate, and only when the
   * hidden part of the window is taller than 100 px, so a small change does not overwrite a real
   * keyboard height.
   */
  public static int lastKeyboardHeight = 0;
  /**
   * Index of the selected tab in TAB_TAGS; -1 is accepted only as an intent value in handleIntent,
   * where it means open a chat and is replaced by 0.
   */
  public int currentTab;
  private FragmentTransaction fragmentTransaction;
  private ImageView titleImage;
  private LinearLayout titleAddButton;
  private TextView titleText;
  private LinearLayout bottomLayout;
  TextView messageNewBadge;
  private TextView contactNewBadge;
  TextView momentNewBadge;
  TextView settingNewBadge;
  /**
   * Fragment made visible by the last onCheckedChanged, either newly added or shown again; it is
   * reset to null before the fragment loop runs.
   */
  public Fragment currentFragment;
  /**
   * Read from the "extrs_opetator_type" extra, -1 when absent; 1 asks for the moment composer, and
   * openMomentAdd sets it back to -1 once the composer has been started.
   */
  private int operatorType;
  /**
   * Non-null only while the invite dialog is open; showInviteDialog does nothing while it is set,
   * and both dialog buttons clear it.
   */
  private Dialog inviteDialog;
  /**
   * Last text given to showInviteDialog, kept so that a failed invite can reopen the dialog with
   * the same input.
   */
  private String inviteText;
  /**
   * Created and registered as an extra presenter in createPresenter; onCreate and onResume use it
   * to load phone contacts.
   */
  private ContactSearchPresenter addContactHelper;
  private final int switchDelayMs = 500;
  /**
   * Filled in onCreate in tab order; the buttons are unchecked by hand in checkTabButton, which
   * keeps only one of them checked at a time.
   */
  private final RadioButton[] tabButtons = new RadioButton[4];
  /**
   * Tab that was current at the previous tab tap; comparing it with currentTab tells a reselection
   * from a switch.
   */
  private int lastTab;
  /**
   * True for up to 500 ms after a reselection tap; a further tap on the moment tab during that
   * window refreshes instead of scrolling to the top.
   */
  private boolean momentTabReselected = false;
  /**
   * Set by showMomentState; when true, selecting the moment tab refreshes the moment list.
   */
  boolean momentHasNew = false;
  TitleStatus titleStatus;
  ResizeRelativeLayout rootLayout;
  TextView momentMsgCountBadge;
  MomentStartDialog gradeDialog;
  InviteFriendDialog momentInviteDialog;
  /**
   * Created on the UI thread during construction, so runnables posted by openMomentAdd run on the
   * main thread.
   */
  private Handler mHandler = new Handler();
  
  private View.OnClickListener captureClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      CaptureActivity.start(MainActivity.this);
    }
  };
  /**
   * Opens the four-item pop-up menu under the title bar's right button, unless a floating chat
   * fragment is open.
   */
  private View.OnClickListener addMenuClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      ChatModeManager localChatModeManager = ChatModeManager.getInstance();
      MainActivity localMainActivity = MainActivity.this;
      // The menu is shown when no chat fragment mode is set, or when one is set but its chat
      // fragment is not visible.
      if ((localChatModeManager.fragmentMode == null) || (!ChatFragmentMode.isChatFragmentVisible(localMainActivity)))
      {
        StatisticsAgent.getInstance().onEvent("01000002");
        String[] arrayOfString = new String[4];
        arrayOfString[0] = MainActivity.this.getString(R.string.more_btn_scanQRcode);
        arrayOfString[1] = MainActivity.this.getString(R.string.add_friend_title);
        arrayOfString[2] = MainActivity.this.getString(R.string.add_create_talk);
        arrayOfString[3] = MainActivity.this.getString(R.string.strangerhello_btn_clearmark);
        // The label array and the icon array are parallel, so item i gets label i and icon i, and
        // the position checked in onItemClick matches that order.
        PopMenuAdapter localPopMenuAdapter = new PopMenuAdapter(MainActivity.this.getApplicationContext(), arrayOfString, new int[] { R.drawable.ic_qrcode_scan_sel, R.drawable.icon_add_friend_selector, R.drawable.icon_create_talk_selector, R.drawable.icon_msrk_as_read_selector });
        AdapterView.OnItemClickListener localOnItemClickListener = new AdapterView.OnItemClickListener()
        {
          @Override
          public final void onItemClick(AdapterView<?> paramAnonymous2AdapterView, View paramAnonymous2View, int paramAnonymous2Int, long paramAnonymous2Long)
          {
            // Positions follow the label array: 0 scan a QR code, 1 add a friend, 2 create a
            // discussion group, 3 mark all chats as read; any other position does nothing.
            switch (paramAnonymous2Int)
            {
            default: 
              return;
            case 0: 
              CaptureActivity.start(MainActivity.this);
              return;
            case 1: 
              AddContactActivity.start(MainActivity.this);
              return;
            case 2: 
              CreateDiscussionGroupTypeActivity.start(MainActivity.this);
              StatisticsAgent.getInstance().onEvent("01000003");
              return;
            case 3: 
              CoreManager2.getInstance().getChatModule().markAllAsRead();
              return;
            }
          }
        };
        // The menu is anchored to the right title button and offset by 5 dp converted to pixels.
        PopMenu.showPopMenu(MainActivity.this.titleAddButton, localPopMenuAdapter, localOnItemClickListener, ScreenUtil.dpToPx(5.0F));
      }
    }
  };
  
  private View.OnClickListener momentAddClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      MainActivity.this.openMomentAdd(null, false);
      StatisticsAgent.getInstance().onEvent("02010200");
    }
  };
  private View.OnClickListener momentCommentsClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      MyCommentsActivity.launch(MainActivity.this);
      StatisticsAgent.getInstance().onEvent("02010100");
    }
  };
  private View.OnClickListener addContactClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      AddContactActivity.start(MainActivity.this);
      StatisticsAgent.getInstance().onEvent("03000002");
    }
  };
  
  /**
   * Runs after the RadioButton's checked state has changed, so onCheckedChanged has already
   * updated currentTab by the time this code reads it.
   */
  private final View.OnClickListener tabClickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      // A RadioButton stays checked when clicked again, so this is true both for a tab switch and
      // for a reselection.
      if (((RadioButton)paramAnonymousView).isChecked())
      {
        String str = MainActivity.TAB_TAGS[MainActivity.this.currentTab];
        Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
        if (localFragment == null) {
          return;
        }
        // The switch is on lastTab, but the fragment comes from currentTab, so each instanceof
        // check passes only when both point to the same tab type; in effect scroll and refresh
        // actions happen only on a reselection, while the tab-0 analytics event fires on any tap
        // that leaves tab 0 as lastTab.
        switch (MainActivity.this.lastTab)
        {
        case 0: 
          StatisticsAgent.getInstance().onEvent("01000001");
          if ((localFragment instanceof RecentChatFragment)) {
            RecentChatFragment.doNothing();
          }
          break;
        case 1: 
          if ((localFragment instanceof ContactFragment))
          {
            ContactFragment localContactFragment = (ContactFragment)localFragment;
            if (localContactFragment.contactList != null) {
              localContactFragment.contactList.setSelection(0);
            }
          }
          break;
        case 2: 
          if ((localFragment instanceof MomentFragment))
          {
            // On the moment tab, the first reselection scrolls to the top; a second one within 500
            // ms finds the flag set, refreshes the list and clears the flag.
            if (MainActivity.this.momentTabReselected)
            {
              ((MomentFragment)localFragment).refreshMoments();
              MainActivity.this.momentTabReselected = false;
              break;
            }
            ((MomentFragment)localFragment).scrollToTop();
          }
          break;
        case 3: 
          if ((localFragment instanceof SettingFragment))
          {
            SettingFragment localSettingFragment = (SettingFragment)localFragment;
            if (localSettingFragment.scrollView != null) {
              localSettingFragment.scrollView.scrollTo(0, 0);
            }
          }
          break;
        default: 
          break;
        }
        // a second tap on the same tab within 500 ms counts as a reselection
        if (MainActivity.this.lastTab != MainActivity.this.currentTab)
        {
          MainActivity.this.momentTabReselected = false;
        }
        else
        {
          MainActivity.this.momentTabReselected = true;
          paramAnonymousView.postDelayed(new Runnable()
          {
            @Override
            public final void run()
            {
              // Ends the reselection window so that a later single tap scrolls again instead of
              // refreshing.
              MainActivity.this.momentTabReselected = false;
            }
          }, 500L);
        }
        // Recorded last, so the next tap compares against the tab shown after this one.
        MainActivity.this.lastTab = MainActivity.this.currentTab;
      }
    }
  };
  
  /**
   * Brings an existing MainActivity to the front, or starts it, without choosing a tab; with these
   * flags a running instance receives the intent in onNewIntent.
   */
  public static void startMain(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, MainActivity.class);
    // CLEAR_TOP finishes activities above this one in the task, and SINGLE_TOP reuses the instance
    // instead of creating a new one.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    paramContext.startActivity(localIntent);
  }
  
  public static void startWithFragment(Context paramContext, int paramInt)
  {
    startWithFragmentAndType(paramContext, paramInt, 0, null);
  }
  
  /**
   * Opens the tab at index paramInt1 with operator type paramInt2; the moment URL extra is always
   * stored as null here.
   */
  public static void startWithFragmentAndType(Context paramContext, int paramInt1, int paramInt2, String paramString)
  {
    Intent localIntent = new Intent(paramContext, MainActivity.class);
    localIntent.putExtra("curr_fragment", paramInt1);
    localIntent.putExtra("extrs_opetator_type", paramInt2);
    localIntent.putExtra("extrs_momenthtmlurl", (String)null);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    paramContext.startActivity(localIntent);
  }
  
  /**
   * Opens the moment tab (index 2) with operator type 1, the given URL and the post-event flag
   * set; handleIntent then calls openMomentAdd with that URL and flag.
   */
  public static void startForMomentPost(Context paramContext, int paramInt1, int paramInt2, String paramString, boolean paramBoolean)
  {
    Intent localIntent = new Intent(paramContext, MainActivity.class);
    localIntent.putExtra("curr_fragment", 2);
    localIntent.putExtra("extrs_opetator_type", 1);
    localIntent.putExtra("extrs_momenthtmlurl", paramString);
    localIntent.putExtra("extrs_ispost_event", true);
    paramContext.startActivity(localIntent);
  }
  
  /**
   * Marks the launch with a "from_login" extra and uses the same reuse flags as startMain.
   */
  public static void startFromLogin(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, MainActivity.class);
    localIntent.putExtra("from_login", true);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    paramContext.startActivity(localIntent);
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    // SystemConfig is attached to this activity before super.onCreate, so configuration values are
    // available to the code that runs from there on.
    SystemConfig.getInstance().attach(this);
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_main);
    this.titleStatus = ((TitleStatus)findViewById(R.id.view_status));
    this.rootLayout = ((ResizeRelativeLayout)findViewById(R.id.rl_root));
    this.titleText = this.titleBarText;
    this.messageNewBadge = ((TextView)findViewById(R.id.tv_msg_new));
    this.titleImage = this.titleBarLeftImage;
    this.titleAddButton = this.titleBarRightLayout;
    this.bottomLayout = ((LinearLayout)findViewById(R.id.ll_bottom));
    this.contactNewBadge = ((TextView)findViewById(R.id.tv_contact_new));
    this.momentNewBadge = ((TextView)findViewById(R.id.tv_moment_new));
    this.momentMsgCountBadge = ((TextView)findViewById(R.id.tv_moment_msg_count));
    this.settingNewBadge = ((TextView)findViewById(R.id.tv_setting_new));
    // runFirstTask is called on the presenter before any tab is selected or any badge is drawn.
    MainPresenter localMainPresenter = (MainPresenter)getPresenter();
    localMainPresenter.runFirstTask();
    StickerModule localStickerModule = CoreManager2.getInstance().getStickerImageModule();
    // Sticker template installation is queued on the background thread manager instead of running
    // during startup on the UI thread.
    ThreadManager.getInstance().addCallableTask(new StickerModule.FaceTemplateInstallTask(localStickerModule));
    SystemConfig localSystemConfig = SystemConfig.getInstance();
    boolean needGrade = localSystemConfig.getBoolean("app_need_grade", false);
    boolean gradeNoMore = localSystemConfig.getBoolean("app_need_grade_no_more", false);
    long gradeShowTime = localSystemConfig.getLong("app_need_grade_show_time", 0L);
    boolean forceGrade = localSystemConfig.getBoolean("app_need_force_grade", false);
    long now = System.currentTimeMillis();
    // Forced rating: the rate dialog opens when grading is needed, the user has not opted out and
    // the stored show time has passed. With a show time of 0, the default, any current time
    // passes.
    if ((forceGrade) && (needGrade) && (!gradeNoMore) && (now > gradeShowTime)) {
      localMainPresenter.showRateDialog(this);
    }
    // Non-forced rating checks its conditions in the background until all three low bits of the
    // flag are set; for example, a flag of 5 (binary 101) gives 5 != 7 and runs the task, while a
    // flag of 7 skips it.
    if ((!forceGrade) && (needGrade) && (!gradeNoMore) && ((localSystemConfig.getInt("app_need_grade_condition_flag", 0) & 0x7) != 7))
    {
      CustomAsyncTask localTask = new GradeConditionTask(localMainPresenter, this);
      // On Honeycomb and later, execute() runs tasks one after another, so the pool executor is
      // named explicitly to run this task in parallel.
      if (DeviceUtils.hasHoneycomb()) {
        localTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        localTask.execute();
      }
    }
    setTitleClickListener(this);
    // Called on every layout pass; it compares the visible window height with the root view height
    // to tell whether the soft keyboard is open.
    this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public final void onGlobalLayout()
      {
        try
        {
          Rect localRect = new Rect();
          MainActivity.this.rootLayout.getWindowVisibleDisplayFrame(localRect);
          // i is the visible height and j the full height, both in pixels; for example, 1100
          // visible of 1920 gives 0.57, which counts as keyboard open with a height of 820.
          int i = localRect.bottom - localRect.top;
          int j = MainActivity.this.rootLayout.getRootView().getHeight();
          // the soft keyboard is taken as open when less than 80% of the root height is visible
          if ((double)i / j < 0.8D)
          {
            if (j - i > 100) {
              MainActivity.lastKeyboardHeight = j - i;
            }
            // Outside the moment tab, an open keyboard hides the bottom bar, since
            // setBottomBarVisible(true) sets it to GONE.
            if (MainActivity.this.currentTab != 2)
            {
              MainActivity.this.setBottomBarVisible(true);
            }
            else
            {
              // On the moment tab, the bottom bar is left as it is, and only the comment
              // fragment's inputShown flag is updated to match the keyboard state.
              String str = MainActivity.TAB_TAGS[2];
              Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
              if ((localFragment != null) && ((localFragment instanceof MomentFragment)))
              {
                MomentFragment localMomentFragment = (MomentFragment)localFragment;
                if ((localMomentFragment.commentFragment != null) && (!localMomentFragment.commentFragment.inputShown)) {
                  ((MomentFragment)localFragment).commentFragment.inputShown = true;
                }
              }
            }
          }
          else if (MainActivity.this.currentTab != 2)
          {
            MainActivity.this.setBottomBarVisible(false);
          }
          else
          {
            String str = MainActivity.TAB_TAGS[2];
            Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
            if ((localFragment != null) && ((localFragment instanceof MomentFragment)))
            {
              MomentFragment localMomentFragment = (MomentFragment)localFragment;
              if ((localMomentFragment.commentFragment != null) && (localMomentFragment.commentFragment.inputShown)) {
                ((MomentFragment)localFragment).commentFragment.inputShown = false;
              }
            }
          }
        }
        catch (Exception localException)
        {
          // Any failure while measuring is logged and ignored, so a bad layout pass cannot crash
          // the activity.
          Logger.error(localException.getMessage());
        }
      }
    });
    // Order must match TAB_TAGS, because tabButtons[currentTab] is clicked to select a tab.
    this.tabButtons[0] = ((RadioButton)findViewById(R.id.rb_message));
    this.tabButtons[1] = ((RadioButton)findViewById(R.id.rb_contact));
    this.tabButtons[2] = ((RadioButton)findViewById(R.id.rb_moment));
    this.tabButtons[3] = ((RadioButton)findViewById(R.id.rb_setting));
    // The surrounding containers forward their clicks to the matching RadioButton in onClick,
    // which makes the tap area larger than the button.
    findViewById(R.id.rl_message).setOnClickListener(this);
    findViewById(R.id.rl_contact).setOnClickListener(this);
    findViewById(R.id.rl_moment).setOnClickListener(this);
    findViewById(R.id.rl_setting).setOnClickListener(this);
    // Each button reports checked changes to onCheckedChanged and taps to tabClickListener.
    int i = 0;
    while (i < 4)
    {
      RadioButton localRadioButton = this.tabButtons[i];
      localRadioButton.setOnCheckedChangeListener(this);
      localRadioButton.setOnClickListener(this.tabClickListener);
      i += 1;
    }
    // Must come after the buttons and title views are set up, because handleIntent clicks a tab
    // button, which runs onCheckedChanged and tabClickListener.
    handleIntent(getIntent(), paramBundle);
    // Paired with the unregister in onDestroy; RedCnt events are delivered to onEventMainThread.
    EventBus.getDefault().register(this);
    updateChatBadge();
    // addContactHelper was assigned in createPresenter, so that must have run before this point.
    this.addContactHelper.init();
    this.addContactHelper.registerContactObserver();
    ContactSearchPresenter.resetState();
    this.addContactHelper.loadPhoneContacts();
    ((MainPresenter)getPresenter()).getPendingCount();
    CoreManager2.getInstance().getActivityModule().loadActivity(this);
    // The sign-up task is queued only when the account has help info; the server time is read once
    // here and passed to it.
    AccountHelpInfo localAccountHelpInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo().getAccountHelpInfo();
    long sysTime = AccountLoginModule.getSysTime();
    if (localAccountHelpInfo != null) {
      ThreadManager.getInstance().addAsyncTask(new SignUpTask(localAccountHelpInfo, sysTime));
    }
    ThreadManager.getInstance().addAsyncTask(new AttributionCheckTask(AppContextUtil.getAppContext(this)));
    // Facebook setup runs through Bolts on the UI thread executor, unlike the other analytics
    // tasks, which go to the background thread manager.
    Task.call(new FacebookInitTask(AppContextUtil.getAppContext(this)), Task.UI_THREAD_EXECUTOR);
    ThreadManager.getInstance().addAsyncTask(new AppLaunchEventTask(AppContextUtil.getAppContext(this)));
    ThreadManager.getInstance().addAsyncTask(new ChannelTrackingTask(AppContextUtil.getAppContext(this)));
    // Core modules are initialised and the socket connect timer is started before the table
    // migration below, so an early return there cannot skip them.
    CoreManager2.getInstance().initModules();
    SocketConnectModule.startConnectTimer();
    // copies the rows of the old ChatMsgTables table into the DAO store and drops the old table
    SQLiteDatabase localSQLiteDatabase = CoreManager2.getInstance().getDbManager().sysDatabase;
    // When the old table is gone there is nothing to copy; this return ends onCreate.
    if (!SqliteTableUtils.tableExists(localSQLiteDatabase, ChatMsgTablesDao.TABLENAME)) {
      return;
    }
    ArrayList<ChatMsgTables> localArrayList = new ArrayList<ChatMsgTables>();
    Cursor localCursor = null;
    try
    {
      localCursor = localSQLiteDatabase.query(ChatMsgTablesDao.TABLENAME, null, null, null, null, null, null);
      // Each row becomes a ChatMsgTables with its table name, create time and resver; an empty
      // table gives an empty list, and the table is still dropped.
      while (localCursor.moveToNext())
      {
        String tableName = localCursor.getString(localCursor.getColumnIndex(ChatMsgTablesDao.Properties.TableNname.columnName));
        Long localLong = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex(ChatMsgTablesDao.Properties.CreateTime.columnName)));
        String resver = localCursor.getString(localCursor.getColumnIndex(ChatMsgTablesDao.Properties.Resver.columnName));
        ChatMsgTables localChatMsgTables = new ChatMsgTables();
        localChatMsgTables.setTableNname(tableName);
        localChatMsgTables.setCreateTime(localLong);
        localChatMsgTables.setResver(resver);
        localArrayList.add(localChatMsgTables);
      }
      // All rows are written in one transaction with replace semantics on the DAO's keys, so
      // running the copy again after a partial failure writes the same rows again.
      CoreManager2.getInstance().getDbManager().getUserDaoSession().chatMsgTablesDao.insertOrReplaceInTx(localArrayList);
      // The drop runs only after the insert succeeds; if anything throws first, the old table
      // stays and the copy is tried again on the next onCreate.
      localSQLiteDatabase.execSQL("DROP TABLE IF EXISTS \"" + ChatMsgTablesDao.TABLENAME + "\"");
      Logger.debug("jdoe  PatchChatMsgTablesCopy Success");
    }
    catch (Exception localException2)
    {
      Logger.error("jdoe  PatchChatMsgTablesCopy, e: " + localException2.getMessage());
    }
    finally
    {
      // The cursor is closed on every path, including when the query or the insert throws.
      if ((localCursor != null) && (!localCursor.isClosed())) {
        localCursor.close();
      }
    }
  }
  
  @Override
  protected final Presenter createPresenter()
  {
    // Creates the contact search helper and registers it as an extra presenter, then returns the
    // main presenter whose anonymous view holds the callbacks below.
    this.addContactHelper = new ContactSearchPresenter(null);
    addPresenter(this.addContactHelper);
    return new MainPresenter(new MainContract.View2()
    {
      @Override
      public final void onVersionReady(String paramAnonymousString)
      {
        StatisticsAgent.getInstance().onEvent("01100101");
        MainActivity.this.showInviteDialog(paramAnonymousString);
      }
      
      @Override
      public final void onTabFlag(boolean paramAnonymousBoolean)
      {
        MainActivity.this.refreshBadges();
        if (MainActivity.this.currentTab == 3)
        {
          String str = MainActivity.TAB_TAGS[MainActivity.this.currentTab];
          Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
          if (localFragment != null) {
            ((SettingFragment)localFragment).refreshUserInfo();
          }
        }
      }
      
      @Override
      public final void showRedPoint(boolean paramAnonymousBoolean)
      {
        if (paramAnonymousBoolean) {
          MainActivity.this.settingNewBadge.setVisibility(View.VISIBLE);
        } else {
          MainActivity.this.settingNewBadge.setVisibility(View.GONE);
        }
        if (MainActivity.this.currentTab == 3)
        {
          String str = MainActivity.TAB_TAGS[MainActivity.this.currentTab];
          Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
          if (localFragment != null) {
            ((SettingFragment)localFragment).refreshRedPoints();
          }
        }
      }
      
      @Override
      public final void showMomentState(boolean paramAnonymousBoolean1, boolean paramAnonymousBoolean2, int paramAnonymousInt)
      {
        if (paramAnonymousInt > 0)
        {
          MainActivity.this.momentMsgCountBadge.setVisibility(View.VISIBLE);
          MainActivity.this.momentMsgCountBadge.setText(String.valueOf(paramAnonymousInt));
        }
        else
        {
          MainActivity.this.momentMsgCountBadge.setVisibility(View.GONE);
        }
        MainActivity.this.momentHasNew = paramAnonymousBoolean1;
        // The plain new dot is hidden when neither flag is set, or when the number badge is on
        // screen; for example, a count of 3 shows "3" and hides the dot, while a count of 0 with
        // the first flag true shows only the dot.
        if (((!paramAnonymousBoolean1) && (!paramAnonymousBoolean2)) || (MainActivity.this.momentMsgCountBadge.isShown())) {
          MainActivity.this.momentNewBadge.setVisibility(View.GONE);
        } else {
          MainActivity.this.momentNewBadge.setVisibility(View.VISIBLE);
        }
        // On the moment tab, the title bar badge repeats the count; onCheckedChanged hides it
        // again when the tab changes.
        if (MainActivity.this.currentTab == 2)
        {
          if (paramAnonymousInt > 0)
          {
            MainActivity.this.titleBarBadge.setVisibility(View.VISIBLE);
            MainActivity.this.titleBarBadge.setText(String.valueOf(paramAnonymousInt));
          }
          else
          {
            MainActivity.this.titleBarBadge.setVisibility(View.GONE);
          }
        }
      }
      
      @Override
      public final void onRecordCount(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, boolean paramAnonymousBoolean)
      {
        if (paramAnonymousInt1 == 0) {
          MainActivity.this.refreshMomentUnread();
        }
      }
      
      @Override
      public final void onNotify()
      {
        MainActivity.this.refreshBadges();
      }
      
      @Override
      public final void onSessionChanged(String paramAnonymousString)
      {
        if (MainActivity.this.messageNewBadge != null)
        {
          if (TextUtils.isEmpty(paramAnonymousString))
          {
            MainActivity.this.messageNewBadge.setVisibility(View.GONE);
            return;
          }
          MainActivity.this.messageNewBadge.setVisibility(View.VISIBLE);
          MainActivity.this.messageNewBadge.setText(paramAnonymousString);
        }
      }
      
      @Override
      public final void onGroupUpdate(int paramAnonymousInt, String paramAnonymousString)
      {
        if (paramAnonymousInt == 0) {
          MainActivity.this.titleStatus.setTitle(1);
        }
      }
      
      @Override
      public final void onFriendEvent(int paramAnonymousInt, String paramAnonymousString)
      {
        MainActivity.this.updateConnectionTitle();
      }
    });
  }
  
  @Override
  public final void onFinish()
  {
    ChatModeManager.getInstance().releaseMode(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Open dialogs are dismissed so that their windows do not outlive the activity.
    super.onDestroy();
    if ((this.gradeDialog != null) && (this.gradeDialog.isShown())) {
      this.gradeDialog.dismiss();
    }
    if ((this.momentInviteDialog != null) && (this.momentInviteDialog.mDialog != null) && (this.momentInviteDialog.mDialog.isShowing())) {
      this.momentInviteDialog.dismiss();
    }
    // Stops RedCnt delivery, which would otherwise keep calling into a destroyed activity.
    EventBus.getDefault().unregister(this);
    ChatModeManager.getInstance().releaseMode(this);
    NotificationHelper localNotificationHelper = NotificationHelper.getInstance(this);
    // The time-change receiver belongs to the NotificationHelper singleton and is unregistered
    // from this activity's context.
    if (localNotificationHelper.timeChangeReceiver != null) {
      try
      {
        unregisterReceiver(localNotificationHelper.timeChangeReceiver);
      }
      catch (Exception localException)
      {
        // the receiver may not be registered
      }
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    ChatModeManager.getInstance().onSaveInstanceState(paramBundle);
    paramBundle.putInt("curr_fragment", this.currentTab);
  }
  
  /**
   * Picks the tab to show and performs any actions requested by the intent; it is called from
   * onCreate with the saved state and from onNewIntent with a null bundle.
   */
  private void handleIntent(Intent paramIntent, Bundle paramBundle)
  {
    // A saved state takes precedence over the intent, so after recreation the user returns to the
    // tab that was showing, not the one first requested.
    if (paramBundle != null) {
      this.currentTab = paramBundle.getInt("curr_fragment");
    } else {
      this.currentTab = paramIntent.getIntExtra("curr_fragment", 0);
    }
    ChatModeManager.getInstance().setupVoiceHint(this);
    // -1 opens a chat with the "friend_name" extra over the chat tab; any other value closes an
    // open chat fragment.
    if (this.currentTab == -1)
    {
      ChatModeManager.getInstance().openChat(this, paramIntent.getStringExtra("friend_name"));
      this.currentTab = 0;
    }
    else
    {
      ChatModeManager.getInstance().exitChat(this, true);
    }
    int i = this.currentTab;
    // Only 0 to 3 select a tab; any other value clicks no button.
    if ((i < 4) && (i >= 0))
    {
      this.currentTab = i;
      // performClick checks the button, which runs onCheckedChanged when the button was unchecked,
      // and then runs tabClickListener.
      this.tabButtons[this.currentTab].performClick();
    }
    // A missing extra gives -1, so only intents that ask for it open the composer.
    this.operatorType = paramIntent.getIntExtra("extrs_opetator_type", -1);
    if (this.operatorType == 1)
    {
      final String str = paramIntent.getStringExtra("extrs_momenthtmlurl");
      final Boolean localBoolean = Boolean.valueOf(paramIntent.getBooleanExtra("extrs_ispost_event", false));
      // Posted to the UI thread with the URL and post flag captured as finals; openMomentAdd
      // itself waits for the moment fragment when it is missing.
      runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          MainActivity.this.openMomentAdd(str, localBoolean.booleanValue());
        }
      });
    }
  }
  
  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    int j = paramCompoundButton.getId();
    // The uncheck calls caused by checkTabButton return here, so each tab switch does its work
    // only once.
    if (!paramBoolean) {
      return;
    }
    // The title badge shows the moment count; it is hidden on every switch and shown again by
    // showMomentState while the moment tab is current.
    this.titleBarBadge.setVisibility(View.GONE);
    switch (j)
    {
    case R.id.rb_message: 
      this.currentTab = 0;
      // currentTab is set before setTitleBar, because setTitleBar reads it to choose the
      // sleep-mode icon and the settings red-point handling.
      setTitleBar(false, true, R.drawable.ic_qrcode_scan_sel, R.drawable.ic_message_menu_sel, R.string.tab_recent_chat, this.captureClickListener, this.addMenuClickListener);
      updateMomentBadge(false);
      break;
    case R.id.rb_contact: 
      this.currentTab = 1;
      setTitleBar(false, true, 0, R.drawable.ic_title_add, R.string.tab_contact, null, this.addContactClickListener);
      StatisticsAgent.getInstance().onEvent("03000001");
      updateMomentBadge(false);
      break;
    case R.id.rb_moment: 
      this.currentTab = 2;
      // Moment tab: both title buttons are shown, and a new unread check runs each time the tab is
      // selected.
      setTitleBar(true, true, R.drawable.ic_moment_msg, R.drawable.ic_add_moment, R.string.moment_timeline, this.momentCommentsClickListener, this.momentAddClickListener);
      refreshMomentUnread();
      // Looked up before the loop below, so on the first visit the fragment is still missing and
      // no refresh or guide check happens.
      Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[this.currentTab]);
      if (localFragment != null)
      {
        MomentFragment localMomentFragment = (MomentFragment)localFragment;
        if ((localMomentFragment.currentTab == 0) && (localMomentFragment.timeLineFragment != null)) {
          localMomentFragment.timeLineFragment.checkPhotoBrowserGuide();
        }
        if (this.momentHasNew) {
          ((MomentFragment)localFragment).refreshMoments();
        }
        // Tells the timeline that it is visible; the other tabs pass false.
        updateMomentBadge(true);
      }
      StatisticsAgent.getInstance().onEvent("02010000");
      break;
    case R.id.rb_setting: 
      this.currentTab = 3;
      StatisticsAgent.getInstance().onEvent("04000000");
      setTitleBar(false, false, 0, 0, R.string.me_title_me, null, null);
      updateMomentBadge(false);
      break;
    default: 
      break;
    }
    // k keeps the new tab index for the whole loop, and j the checked button's id for
    // checkTabButton.
    int k = this.currentTab;
    FragmentManager localFragmentManager = getSupportFragmentManager();
    String selectedTag = TAB_TAGS[k];
    this.currentFragment = null;
    int i = 0;
    // Each tag leads to one of three actions: add the selected fragment when it is missing, show
    // the selected fragment when it exists, or hide an unselected fragment that is still visible.
    while (i < 4)
    {
      String tag = TAB_TAGS[i];
      Fragment localFragment2 = localFragmentManager.findFragmentByTag(tag);
      // First selection of this tab: its fragment is built here and added under its tag.
      if ((localFragment2 == null) && (selectedTag.equals(tag)))
      {
        Fragment localFragment1;
        switch (k)
        {
        case 0: 
          StatisticsAgent.getInstance().onEvent("01000001");
          localFragment1 = new RecentChatFragment();
          break;
        case 1: 
          localFragment1 = new ContactFragment();
          break;
        case 2: 
          localFragment1 = new MomentFragment();
          CoreManager2.getInstance().getSnsModule();
          // The moment start dialog is shown once, on the first moment fragment built while the
          // start flag is set, and the flag is then cleared.
          if (MomentModule.isStartFlag())
          {
            if (this.gradeDialog == null) {
              this.gradeDialog = new MomentStartDialog(this);
            }
            if (this.gradeDialog.mDialog != null) {
              this.gradeDialog.mDialog.show();
            }
            CoreManager2.getInstance().getSnsModule();
            MomentModule.clearStartFlag();
          }
          ((MomentFragment)localFragment1).closeListener = new MomentFragment.OnCloseListener()
          {
            @Override
            public final void onClose()
            {
              // When the moment fragment closes, the invite dialog opens unless the start dialog
              // is still showing.
              if ((MainActivity.this.gradeDialog == null) || (!MainActivity.this.gradeDialog.isShown()))
              {
                if (MainActivity.this.momentInviteDialog == null) {
                  MainActivity.this.momentInviteDialog = new InviteFriendDialog(MainActivity.this);
                }
                if (MainActivity.this.momentInviteDialog.mDialog != null)
                {
                  MainActivity.this.momentInviteDialog.mDialog.show();
                  SystemConfig localSystemConfig = SystemConfig.getInstance();
                  // The shown flag is stored under the current user's name plus a fixed suffix, so
                  // each account on the device keeps its own flag.
                  localSystemConfig.putBoolean(CoreManager2.getInstance().getCurrentUser().getUserName() + "key_moment_invite_isshowed", true);
                  localSystemConfig.commit();
                }
              }
            }
          };
          break;
        case 3: 
          localFragment1 = new SettingFragment();
          break;
        default: 
          localFragment1 = null;
          break;
        }
        // Every tab fragment gets a "key_is_hiden" argument, which the show and hide branches
        // below keep in step with its visibility.
        if (localFragment1 != null)
        {
          Bundle localBundle = new Bundle();
          localBundle.putBoolean("key_is_hiden", false);
          localFragment1.setArguments(localBundle);
        }
        this.fragmentTransaction = localFragmentManager.beginTransaction();
        this.fragmentTransaction.add(R.id.content_frame, localFragment1, tag);
        // Each fragment change is its own transaction; commitAllowingStateLoss does not throw when
        // a tab is switched after the state has been saved, for example from onNewIntent.
        this.fragmentTransaction.commitAllowingStateLoss();
        this.currentFragment = localFragment1;
      }
      else if ((localFragment2 != null) && (selectedTag.equals(tag)))
      {
        // An existing fragment for the selected tab is shown again and its hidden argument is
        // cleared.
        this.fragmentTransaction = localFragmentManager.beginTransaction();
        this.fragmentTransaction.show(localFragment2);
        this.fragmentTransaction.commitAllowingStateLoss();
        Bundle localBundle = localFragment2.getArguments();
        if (localBundle != null) {
          localBundle.putBoolean("key_is_hiden", false);
        }
        this.currentFragment = localFragment2;
      }
      else if ((localFragment2 != null) && (!selectedTag.equals(tag)) && (!localFragment2.isHidden()))
      {
        // Only fragments that are not already hidden get a hide transaction.
        this.fragmentTransaction = localFragmentManager.beginTransaction();
        this.fragmentTransaction.hide(localFragment2);
        this.fragmentTransaction.commitAllowingStateLoss();
        Bundle localBundle = localFragment2.getArguments();
        if (localBundle != null) {
          localBundle.putBoolean("key_is_hiden", true);
        }
      }
      i += 1;
    }
    // k is written back as the final value of currentTab.
    this.currentTab = k;
    // Unchecks every other tab button, because the buttons do not uncheck each other on their own.
    checkTabButton(j);
  }
  
  /**
   * Passes the moment timeline's visible state when the moment fragment and its timeline exist;
   * otherwise it does nothing.
   */
  private void updateMomentBadge(boolean paramBoolean)
  {
    Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[2]);
    if (localFragment != null)
    {
      MomentFragment localMomentFragment = (MomentFragment)localFragment;
      if (localMomentFragment.timeLineFragment != null) {
        localMomentFragment.timeLineFragment.setVisibleState(paramBoolean);
      }
    }
  }
  
  /**
   * Arguments: show left image, show right button, left icon, right icon, title text, left
   * listener and right listener. A resource id of 0 leaves the current image in place.
   */
  private void setTitleBar(boolean paramBoolean1, boolean paramBoolean2, int paramInt1, int paramInt2, int paramInt3, View.OnClickListener paramOnClickListener1, View.OnClickListener paramOnClickListener2)
  {
    this.titleImage.setVisibility(paramBoolean1 ? View.VISIBLE : View.GONE);
    this.titleAddButton.setVisibility(paramBoolean2 ? View.VISIBLE : View.GONE);
    // An icon or listener is applied only when its side is shown, except the right listener, which
    // is always passed, even when null.
    if ((paramBoolean1) && (paramInt1 != 0)) {
      this.titleImage.setImageResource(paramInt1);
    }
    if ((paramBoolean2) && (paramInt2 != 0)) {
      setTitleRightImage(paramInt2);
    }
    if ((paramBoolean1) && (paramOnClickListener1 != null)) {
      setTitleLeftClickListener(paramOnClickListener1);
    }
    setTitleRightClickListener(paramOnClickListener2);
    this.titleText.setText(paramInt3);
    // The sleep-mode icon can appear only on the chat tab, when no-disturb is enabled and the
    // current time is inside the no-disturb period.
    if (this.currentTab == 0)
    {
      getPresenter();
      int i = SystemConfig.getInstance().getInt("no_disturb", -1);
      // -1 means no local setting, so the account's setting applies
      boolean bool = i == -1 ? CoreManager2.getInstance().getAccountModule().isSwitchBit400Set() : i == 1;
      if (bool)
      {
        NotificationHelper.getInstance(this);
        if (NotificationHelper.isNoDisturbTime()) {
          findViewById(R.id.ic_sleepmode).setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.ic_sleepmode).setVisibility(View.GONE);
        }
      }
      else
      {
        findViewById(R.id.ic_sleepmode).setVisibility(View.GONE);
      }
    }
    else
    {
      findViewById(R.id.ic_sleepmode).setVisibility(View.GONE);
    }
    // Opening the settings tab while its dot is visible clears that red point and asks the
    // presenter to check red points again.
    if ((this.currentTab == 3) && (this.settingNewBadge.getVisibility() == View.VISIBLE))
    {
      CoreManager2.getInstance().getRedPointModule().clearRedPoint(15000000L);
      ((MainPresenter)getPresenter()).checkRedPoint();
    }
  }
  
  /**
   * Unchecks each button whose id differs from the given one; the matching button keeps its
   * checked state.
   */
  private void checkTabButton(int paramInt)
  {
    int i = 0;
    while (i < 4)
    {
      RadioButton localRadioButton = this.tabButtons[i];
      if (localRadioButton.getId() != paramInt) {
        localRadioButton.setChecked(false);
      }
      i += 1;
    }
  }
  
  /**
   * true sets the bottom bar to GONE and false sets it to VISIBLE; the keyboard listener passes
   * true when the keyboard opens, and the back key on the contact tab passes false to bring the
   * bar back.
   */
  public final void setBottomBarVisible(boolean paramBoolean)
  {
    if (this.bottomLayout != null)
    {
      if (paramBoolean)
      {
        this.bottomLayout.setVisibility(View.GONE);
        return;
      }
      this.bottomLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Shows a text-input dialog asking for an inviter and fills it with paramString. Only one dialog
   * exists at a time, and the text is kept for a retry after failure.
   */
  public final void showInviteDialog(String paramString)
  {
    this.inviteText = paramString;
    if (this.inviteDialog == null)
    {
      getPresenter();
      ActivityModule localActivityModule = CoreManager2.getInstance().getActivityModule();
      String tipMessage;
      // The message comes from the activity tips by language: "en" uses entry 0 when at least one
      // tip exists, "ru" uses entry 1 when at least two exist, and every other case uses an empty
      // string.
      if (localActivityModule.activity != null)
      {
        String language = SystemConfig.getInstance().getLanguage();
        if (("en".equals(language)) && (localActivityModule.activity.TipCount > 0L)) {
          tipMessage = localActivityModule.activity.TipList[0].Tip4;
        } else if (("ru".equals(language)) && (localActivityModule.activity.TipCount > 1L)) {
          tipMessage = localActivityModule.activity.TipList[1].Tip4;
        } else {
          tipMessage = "";
        }
      }
      else
      {
        tipMessage = "";
      }
      String title = getString(R.string.invite_btn_reminder);
      DialogInterface.OnClickListener local10 = new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          // OK sends the entered text as the inviter; the dialog is dismissed and cleared at once,
          // without waiting for the result.
          String str = DialogUtils.getPasswordField(paramAnonymousDialogInterface).getText().toString();
          CoreManager2.getInstance().getActivityModule().setInviter(str, new MobileInviteCallback(MainActivity.this.getRequestTag())
          {
            @Override
            public final void onResult(int paramAnonymous2Int, Object paramAnonymous2Object)
            {
              Long localLong = (Long)paramAnonymous2Object;
              // A null result counts as 0 in the success toast.
              long l = localLong == null ? 0L : localLong.longValue();
              if (paramAnonymous2Int == 0)
              {
                ToastUtils.show(String.format(MainActivity.this.getString(R.string.invite_txt_idsuccesstips), new Object[] { Long.valueOf(l) }));
                StatisticsAgent.getInstance().onEvent("01100102");
                return;
              }
              ErrorHandler.showError(paramAnonymous2Int);
              // On failure the error is shown, and the dialog reopens with the saved text unless
              // the code is -216 or -217; -213, -214 and -215 each also report their own analytics
              // event.
              if ((paramAnonymous2Int != -216) && (paramAnonymous2Int != -217)) {
                MainActivity.this.showInviteDialog(MainActivity.this.inviteText);
              }
              if (paramAnonymous2Int == -213)
              {
                StatisticsAgent.getInstance().onEvent("01100104");
                return;
              }
              if (paramAnonymous2Int == -214)
              {
                StatisticsAgent.getInstance().onEvent("01100106");
                return;
              }
              if (paramAnonymous2Int == -215) {
                StatisticsAgent.getInstance().onEvent("01100105");
              }
            }
          });
          paramAnonymousDialogInterface.dismiss();
          MainActivity.this.inviteDialog = null;
        }
      };
      DialogInterface.OnClickListener local11 = new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          // Cancel reports an event and clears the reference, so the next call can build a new
          // dialog.
          StatisticsAgent.getInstance().onEvent("01100103");
          paramAnonymousDialogInterface.dismiss();
          MainActivity.this.inviteDialog = null;
        }
      };
      DialogBuilder localBuilder = DialogUtils.createNormalDialogBuilder(this);
      View localView = View.inflate(this, R.layout.dialog_input_content, null);
      localBuilder.mView = localView;
      localBuilder.title = title;
      // tipMessage is never null here, so the message is always set, even when it is empty.
      if (tipMessage != null) {
        localBuilder.message = tipMessage;
      }
      localBuilder.setPositiveButton(R.string.btn_ok, local10);
      localBuilder.setNegativeButton(R.string.btn_cancel, local11);
      EditText localEditText = (EditText)localView.findViewById(R.id.edt_pwd);
      // Plain text input limited to 15 characters; the counter below uses the same limit of 15.
      localEditText.setInputType(InputType.TYPE_CLASS_TEXT);
      localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
      TextView localTextView = (TextView)localView.findViewById(R.id.tv_input_chars);
      TextWatcher localTextWatcher = new DialogUtils.CharCountWatcher(15, localTextView);
      // Called once by hand so the counter shows its starting value before the user types.
      localTextWatcher.afterTextChanged(null);
      localEditText.addTextChangedListener(localTextWatcher);
      Dialog localDialog = localBuilder.create();
      // Clearing ALT_FOCUSABLE_IM lets the soft keyboard appear for the text field in this dialog.
      localDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      localDialog.show();
      this.inviteDialog = localDialog;
      // The text is set after show(), on the field found in the created dialog.
      DialogUtils.getPasswordField(this.inviteDialog).setText(this.inviteText);
    }
  }
  
  /**
   * Skipped while finishing, so callbacks that arrive late do not query the presenter.
   */
  final void refreshBadges()
  {
    if (!isFinishing()) {
      ((MainPresenter)getPresenter()).checkRedPoint();
    }
  }
  
  /**
   * Counts unread moments on the moment-check pool instead of the UI thread; the presenter reports
   * the result through showMomentState.
   */
  public final void refreshMomentUnread()
  {
    if (!isFinishing())
    {
      MainPresenter localMainPresenter = (MainPresenter)getPresenter();
      ThreadPools.getInstance().executeMomentCheck(new MomentCountTask(localMainPresenter));
    }
  }
  
  /**
   * Back is handled in order: photo browser, moment overlays, contact bottom bar and search,
   * floating chat, and finally sending the task to the back. Returning false without passing the
   * key to super ends the handling for this press.
   */
  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
    {
      FragmentManager localFragmentManager = getSupportFragmentManager();
      // While the photo browser is open, back pops the whole fragment back stack in one step.
      if (localFragmentManager.findFragmentByTag("PhotoBrowserFragment") != null)
      {
        localFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        bool = false;
      }
      else
      {
        // On the moment tab, back first closes a visible comment bar, or else an open timeline
        // menu, before anything else.
        if (this.currentTab == 2)
        {
          Fragment localFragment = localFragmentManager.findFragmentByTag(TAB_TAGS[2]);
          if ((localFragment != null) && ((localFragment instanceof MomentFragment)))
          {
            MomentFragment localMomentFragment = (MomentFragment)localFragment;
            boolean consumed;
            if ((localMomentFragment.commentBar != null) && (localMomentFragment.commentBar.getVisibility() == View.VISIBLE))
            {
              localMomentFragment.commentBar.setVisibility(View.GONE);
              localMomentFragment.setCommentBarVisible(true);
              consumed = true;
            }
            else if (localMomentFragment.timeLineFragment.menuView.isShowing())
            {
              localMomentFragment.timeLineFragment.menuView.setVisibility(View.GONE);
              consumed = true;
            }
            else
            {
              consumed = false;
            }
            if (consumed) {
              return false;
            }
          }
        }
        // On the contact tab, back first brings back a hidden bottom bar, then clears a non-empty
        // search box; only after that does it leave.
        if (this.currentTab == 1)
        {
          if (!this.bottomLayout.isShown())
          {
            setBottomBarVisible(false);
            return false;
          }
          Fragment localFragment = localFragmentManager.findFragmentByTag(TAB_TAGS[1]);
          if ((localFragment != null) && ((localFragment instanceof ContactFragment)) && (((ContactFragment)localFragment).searchEdit.length() > 0))
          {
            ((ContactFragment)localFragment).searchEdit.setText("");
            return false;
          }
        }
        ActivityUtils.getInstance();
        // The activity is registered in ActivityUtils before the chat mode handles back.
        ActivityUtils.putActivity(getClass(), this);
        // An open floating chat fragment takes the back press before the task is sent to the back.
        if (ChatModeManager.getInstance().handleBack(this))
        {
          Logger.debug("MainActivity click back , close chat Fragment");
          bool = true;
        }
        else
        {
          ActivityUtils.getInstance();
          // A running VideoActivity is sent to the back together with this one.
          if (ActivityUtils.contains(VideoActivity.class))
          {
            ActivityUtils.getInstance();
            ActivityUtils.getActivity(VideoActivity.class).moveTaskToBack(true);
          }
          // moveTaskToBack(false) moves the task only when this activity is its root; when it
          // returns false, the activity finishes instead.
          if (!moveTaskToBack(false)) {
            finish();
          } else {
            Logger.debug("MainActivity click back , moveTaskToBack(false) return true");
          }
          bool = true;
        }
      }
    }
    else
    {
      // Any key other than a back press is handled by the superclass.
      bool = super.onKeyDown(paramInt, paramKeyEvent);
    }
    return bool;
  }
  
  /**
   * Refreshes everything that can change while the activity is in the background: connection
   * title, moment count, red points, status bar colour, app update check and contacts.
   */
  @Override
  @SuppressLint({"NewApi"})
  protected void onResume()
  {
    super.onResume();
    updateConnectionTitle();
    refreshMomentUnread();
    refreshBadges();
    ChatModeManager.getInstance().applyStatusBarColor(this);
    MainPresenter localMainPresenter = (MainPresenter)getPresenter();
    localMainPresenter.checkUpdate(this);
    ActivityModule localActivityModule = CoreManager2.getInstance().getActivityModule();
    localActivityModule.loadActivity(this);
    // When the inviter preference is not valid, an inviter can no longer be set and a tip is
    // active, the inviter is saved and the invite dialog opens with the first inviter.
    if ((!localActivityModule.validateInviterPref()) && (!localActivityModule.canSetInviter()) && (localActivityModule.isTipActive()))
    {
      localActivityModule.saveInviterUser();
      if (localMainPresenter.view != null) {
        localMainPresenter.view.onVersionReady(CoreManager2.getInstance().getActivityModule().getFirstInvitor());
      }
    }
    // Phone contacts are reloaded on every resume as well as in onCreate.
    this.addContactHelper.loadPhoneContacts();
    ThreadManager.getInstance().addAsyncTask(new DailyLaunchTask());
    AppStartup.onMainResume();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  /**
   * Connection title states are checked in this order: 4 when there is no network, 2 when
   * ensureSessionReady returns true, 3 when not logged in, and 1 otherwise.
   */
  final void updateConnectionTitle()
  {
    if (!DeviceUtils.isNetworkAvailable(this)) {
      this.titleStatus.setTitle(4);
    } else if (CoreManager2.getInstance().getLoginModule().ensureSessionReady()) {
      this.titleStatus.setTitle(2);
    } else if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
      this.titleStatus.setTitle(3);
    } else {
      this.titleStatus.setTitle(1);
    }
  }
  
  /**
   * Rebuilds the floating chat fragments when the activity comes back from stopped.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    ChatModeManager.getInstance().restartChatFragments(this);
  }
  
  /**
   * Delivered on the main thread because it updates views; only actions 1000001, 1000002 and
   * 1000004 change the contact badge.
   */
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEventMainThread(RedCnt paramRedCnt)
  {
    switch (paramRedCnt.action)
    {
    case 1000001: 
    case 1000002: 
    case 1000004: 
      updateChatBadge();
      break;
    default: 
      break;
    }
  }
  
  /**
   * The contact badge shows pending requests plus friend recommendations, minus the sources the
   * user cannot use.
   */
  private void updateChatBadge()
  {
    long requestCount = EventPoster.getContactRequestCount();
    long badgeCount = EventPoster.getRecommendTotal();
    // VK recommendations count only in a Russian locale with a VK login; other recommendations
    // count only when the language is not "ru" and a Facebook login exists.
    if ((!ContactUtils.isRussianLocale()) || (!VKSdk.isLoggedIn())) {
      badgeCount -= EventPoster.getVkRecommendCount();
    }
    if ((SystemConfig.getInstance().getLanguage().equals("ru")) || (!ContactUtils.isFacebookLoggedIn())) {
      badgeCount -= EventPoster.getOtherRecommendCount();
    }
    // For example, total 10, VK 3, other 2 and 1 request, in a non-Russian locale with language
    // "en" and a Facebook login: 10 - 3 = 7, plus 1 request, so "8" is shown. A result of 0 or
    // less hides the badge.
    badgeCount += requestCount;
    if (badgeCount > 0L)
    {
      this.contactNewBadge.setText(String.valueOf(badgeCount));
      this.contactNewBadge.setVisibility(View.VISIBLE);
      // The badge is set to a fixed 18 dp square with margins of 4 dp on the right and 2 dp on
      // top, converted to pixels.
      int i = ScreenUtil.dpToPx(18.0F);
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.contactNewBadge.getLayoutParams();
      localLayoutParams.height = i;
      localLayoutParams.width = i;
      localLayoutParams.rightMargin = ScreenUtil.dpToPx(4.0F);
      localLayoutParams.topMargin = ScreenUtil.dpToPx(2.0F);
      this.contactNewBadge.setLayoutParams(localLayoutParams);
      return;
    }
    this.contactNewBadge.setVisibility(View.GONE);
  }
  
  /**
   * Starts the moment composer from the moment fragment. When the fragment is missing, the start
   * waits 500 ms so the add transaction from the tab switch can complete first.
   */
  private void openMomentAdd(final String paramString, final boolean paramBoolean)
  {
    String str = TAB_TAGS[2];
    // waits for the moment fragment to be added when it does not exist yet
    int i = getSupportFragmentManager().findFragmentByTag(str) == null ? 500 : 0;
    // Runs on the main thread through mHandler and does nothing if the activity is finishing or
    // the fragment still does not exist.
    this.mHandler.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        if (!MainActivity.this.isFinishing())
        {
          String str = MainActivity.TAB_TAGS[2];
          Fragment localFragment = MainActivity.this.getSupportFragmentManager().findFragmentByTag(str);
          if ((localFragment != null) && ((localFragment instanceof MomentFragment)))
          {
            MomentAddActivity.startWithUrl(localFragment, 1, paramString, paramBoolean);
            // Operator type 1 is consumed here, so the same intent does not open the composer
            // again.
            if (MainActivity.this.operatorType == 1) {
              MainActivity.this.operatorType = -1;
            }
          }
        }
      }
    }, i);
  }
  
  /**
   * The chat mode gets every result first; on the settings tab the settings fragment also receives
   * it.
   */
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    ChatModeManager.getInstance().dispatchActivityResult(this, paramInt1, paramInt2, paramIntent);
    if (this.currentTab == 3)
    {
      String str = TAB_TAGS[this.currentTab];
      // The tab has been shown, so its fragment is expected to exist under its tag.
      getSupportFragmentManager().findFragmentByTag(str).onActivityResult(paramInt1, paramInt2, paramIntent);
    }
  }
  
  /**
   * Fires for a running instance started with SINGLE_TOP; the null bundle makes the new intent's
   * tab apply.
   */
  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    handleIntent(paramIntent, null);
  }
  
  /**
   * The title tap scrolls the moment list to the top on the moment tab; container taps are
   * forwarded to their tab buttons.
   */
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.title_bar_title: 
      if (this.currentTab == 2)
      {
        Fragment localFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[2]);
        if (localFragment != null) {
          ((MomentFragment)localFragment).scrollToTop();
        }
      }
      break;
    // performClick goes through the same onCheckedChanged and tabClickListener path as a direct
    // tap on the button.
    case R.id.rl_message: 
      this.tabButtons[0].performClick();
      break;
    case R.id.rl_contact: 
      this.tabButtons[1].performClick();
      break;
    case R.id.rl_moment: 
      this.tabButtons[2].performClick();
      break;
    case R.id.rl_setting: 
      this.tabButtons[3].performClick();
      break;
    default: 
      break;
    }
  }
}
