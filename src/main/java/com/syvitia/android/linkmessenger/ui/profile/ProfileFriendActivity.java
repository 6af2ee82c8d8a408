/*
 * Shows another user's profile screen and lets the viewer chat, call, add, accept, unblock or
 * manage that user. Callers build the launch intent with createIntent, which carries the account
 * name, a source code and a request code. onCreate checks the name, binds the views and asks the
 * FriendProfilePresenter to load the profile. The presenter answers through the ProfileView
 * callbacks, and most of them first hide the wait dialog. showRelation then picks the action
 * button label, the call buttons and the overflow menu. User actions call presenter methods that
 * return true when an asynchronous operation has started, in which case the wait dialog is shown
 * until a callback hides it; results go back to the caller keyed by "reslut.username".
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.MenuAdapter;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.AddFriendVerifyActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.chat.messages.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.navigation.ChatRouterManager;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoCallLauncher;
import com.syvitia.android.linkmessenger.ui.common.InputDialog;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.moment.MomentPrivilegeActivity;
import com.syvitia.android.linkmessenger.ui.moment.TimeLineActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserActivity;
import com.syvitia.android.linkmessenger.ui.profile.friend.FriendProfileView;
import com.syvitia.android.linkmessenger.ui.profile.friend.presenter.FriendProfilePresenter;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.ListItemView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看好友信息界面
 */
public class ProfileFriendActivity extends BaseActivity implements OnClickListener, FriendProfileView.ProfileView {
    /**
     * Account name read from the "name" extra; onCreate finishes at once when it is empty or
     * contains "@", so every later use can rely on a non-empty value.
     */
    String      userName;

    private ImageView         coverImageView;
    private AvatarImageView   avatarView;
    private OfficeTextView       nameView;
    private TextView          remarkNameView;
    private ImageView         sexImageView;
    private ListItemView      cityItem;
    private ListItemView      aboutItem;
    private ListItemView      sourceItem;
    private MomentView        momentView;
    private View              specialIconView, userInfoLayout;
    private TextView          actionTextView;
    private View              actionButton, categoryView, editNameLayout;
    private FrameLayout       voiceCallLayout, videoCallLayout;
    /**
     * Last relation code applied by showRelation; it starts at -1 so the first callback always
     * differs and builds the UI, and click handlers and the overflow menu read it at click time.
     */
    private int               friendStatus                      = -1;
    /**
     * isNearby is true only for source 101; avatarBrowsed and needRefresh are one-shot flags
     * consumed in onResume; isHiddenMode is set for relation 4096 and makes showFriendState hide
     * the special icon; hasRemark comes from setNickName.
     */
    private boolean           isNearby, avatarBrowsed = false, needRefresh, isHiddenMode = false, hasRemark;
    private DisplayImageOptions imageOptions;
    /**
     * thumbUrl and avatarUrl are cached by showAvatar for the photo browser and the onResume
     * redisplay; signature is cached by showDisplayName and passed to the timeline screen.
     */
    private String            thumbUrl, avatarUrl, signature;
    /**
     * Currently open overflow pop menu; a second tap while it is showing is ignored, and an item
     * click clears it.
     */
    Dialog menuDialog;

    /**
     * Request code for the forward target picker, matched in onActivityResult to send this profile
     * as a card.
     */
    private final int         shareRequestCode = 12;
    /**
     * Greeting input dialog for nearby users; kept so onRequestSent can dismiss it once the
     * request succeeds.
     */
    private Dialog sayHiDialog;

    /**
     * The presenter receives this activity as its view, and the rest of the class casts
     * getPresenter() to FriendProfileView to call it.
     */
    @Override
    protected final Presenter createPresenter() {
        return new FriendProfilePresenter(this);
    }

    /**
     * Plain launch with request code 0 stored in the extras.
     */
    static void startProfile(Context context, String userName, int source) {
        Intent intent = createIntent(context, userName, source, 0);
        context.startActivity(intent);
    }

    /**
     * The same requestCode is both stored in the extras and used as the activity request code, so
     * the callee and the caller agree on it.
     */
    static void startProfileForResult(Activity context, String userName, int source, int requestCode) {
        Intent intent = createIntent(context, userName, source, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    public static Intent createIntent(Context context, String userName, int source, int requestCode) {
        Intent intent = new Intent(context, ProfileFriendActivity.class)
                .putExtra("source", source)
                .putExtra("name", userName)
                .putExtra("friend.request.result", requestCode);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as a service or the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults the result to cancelled so that leaving early reports cancellation unless a
        // later path calls setResult.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null) {
            userName = intent.getStringExtra("name");
            // A missing extra falls back to source 3; 101 marks a launch from the nearby list and
            // changes both the action button and the relation mapping.
            source = intent.getIntExtra("source", 3);
            isNearby = (source == 101);
        }

        // Stops before setContentView, so every view field stays null on this path.
        if (TextUtils.isEmpty(userName) || userName.contains("@")) {
            ToastUtil.showToastRes(R.string.err_msg_login_invalid_account);
            finish();
            return;
        }

        setContentView(R.layout.activity_profile_friend);
        initTitleBar();
        setStatusBarColor(android.R.color.black);

        // init options
        ImageOptions.getInstance();
        // Cover options come from ImageOptions and are used later when showCoverImage loads the
        // cover URL.
        imageOptions = ImageOptions.getCoverOptions(true);

        // initView
        coverImageView = (ImageView) findViewById(R.id.iv_user_cover);
        avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
        nameView = (OfficeTextView) findViewById(R.id.tv_friend_name);
        remarkNameView = (TextView) findViewById(R.id.tv_remarkname);
        editNameLayout = findViewById(R.id.layout_edit_name);
        sexImageView = (ImageView) findViewById(R.id.tv_age_sex);
        cityItem = (ListItemView) findViewById(R.id.item_city);
        aboutItem = (ListItemView) findViewById(R.id.item_about);
        actionTextView = (TextView) findViewById(R.id.tv_profile_action);
        sourceItem = (ListItemView) findViewById(R.id.item_friend_source);
        momentView = (MomentView) findViewById(R.id.layout_moment);
        specialIconView = findViewById(R.id.iv_friend_special);
        userInfoLayout = findViewById(R.id.layout_user_info);
        categoryView = findViewById(R.id.category_view);

        // Scales the image drawn beside the name text to 0.8.
        nameView.setImageScale(0.8f);

        editNameLayout.setOnClickListener(this);
        momentView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // Lifts the line limit of the about item and turns off ellipsizing and single-line mode so
        // the whole text wraps.
        aboutItem.lineLimit = Integer.MAX_VALUE;
        aboutItem.contentView.setEllipsize(null);
        aboutItem.contentView.setSingleLine(false);
        aboutItem.contentView.setMaxLines(aboutItem.lineLimit);

        // cover height = width * 0.375
        int height = (int) (DisplayUtil.getScreenWidth() * 0.375f);
        ((RelativeLayout.LayoutParams)coverImageView.getLayoutParams()).height = height;

        // Registers this activity again as the avatar listener; the result is the same as the
        // earlier registration.
        avatarView.setOnClickListener(this);

        actionButton = findViewById(R.id.btn_profile_action);
        actionButton.setOnClickListener(this);
        // Hidden until showRelation has chosen a label for it.
        actionButton.setVisibility(View.GONE);

        voiceCallLayout = (FrameLayout) findViewById(R.id.rl_voicecall);
        videoCallLayout = (FrameLayout) findViewById(R.id.rl_videocall);
        voiceCallLayout.setOnClickListener(this);
        videoCallLayout.setOnClickListener(this);
        // Call buttons stay hidden unless showRelation receives relation 2.
        setCallButtonsVisible(false);

        initTitleBarEvents();

        final FriendProfileView presenter = (FriendProfileView) getPresenter();
        // loadProfile returns true when a load has started; the wait dialog is then hidden by
        // whichever display callback arrives first.
        if (presenter.loadProfile(userName)) {
            showWaitDialog(true);
        }
        // Removes pending chat notifications when the profile opens.
        NotificationHelper.getInstance().cancelChatNotifications(this);

        // The statistics event is sent only when the presenter reports the user as a friend.
        if (presenter.isFriend(userName)) {
            StatisticsAgent.getInstance().onEvent("05000102");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when the timeline was opened from this screen; the flag is cleared before the
        // refresh so it runs once per return.
        if (needRefresh) {
            needRefresh = false;
            FriendProfileView presenter = (FriendProfileView) getPresenter();
            presenter.refreshFriendState(userName);
        }
        // Set after opening the photo browser; redraws the avatar from the cached URLs and the
        // stored mSex, and skips this when no avatar URL is known.
        if (avatarBrowsed) {
            avatarBrowsed = false;
            if (!TextUtils.isEmpty(avatarUrl)) {
                showAvatar(mSex, thumbUrl, avatarUrl);
            }
        }
    }

    /**
     * Rebuilds the action button, call buttons, remark views and overflow menu from the relation
     * code the presenter reports.
     */
    @Override
    public final void showRelation(int relation) {
        // 附近的人: 待验证按无关系处理
        if (isNearby && relation == 6) {
            // A nearby user with relation 6 becomes 3, which falls into the final else branch and
            // shows the greeting label instead of the accept label.
            relation = 3;
        }
        // Repeated callbacks with an unchanged relation do nothing, so the UI and the menu
        // listener are only rebuilt on a real change.
        if (friendStatus != relation) {
            friendStatus = relation;

            int actionStringRes = 0;
            // Hides all relation-dependent views first so that leaving relation 2 does not leave
            // the edit, category or remark views on screen.
            isHiddenMode = false;
            editNameLayout.setVisibility(View.GONE);
            categoryView.setVisibility(View.GONE);
            remarkNameView.setVisibility(View.GONE);
            if (relation == 2) {
                editNameLayout.setVisibility(View.VISIBLE);
                categoryView.setVisibility(View.VISIBLE);
                remarkNameView.setVisibility(View.VISIBLE);
                actionStringRes = R.string.friend_profile_txt_chat;
                setCallButtonsVisible(true);
            } else {
                setCallButtonsVisible(false);
                // Relation 4096 still offers chat but turns on hidden mode, hides the special icon
                // and recomputes the name padding because the icon area changed.
                if (relation == 4096) {
                    actionStringRes = R.string.friend_profile_txt_chat;
                    isHiddenMode = true;
                    specialIconView.setVisibility(View.GONE);
                    refreshNamePadding();
                } else if (relation == 6) {
                    actionStringRes = R.string.add_txt_validation_pass;
                } else if (relation == 5) {
                    actionStringRes = R.string.me_profile_btn_unblacklist;
                    // The remark stays visible under relation 5 only when setNickName has reported
                    // a non-empty remark.
                    if (hasRemark) {
                        remarkNameView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other relation offers a greeting to nearby users and an add-friend
                    // action otherwise.
                    actionStringRes = isNearby ? R.string.me_profile_nearby_btn_hi : R.string.add_btn_addfriendone;
                }
            }

            // Relations 5 and 4096 get no overflow icon; every other relation shows it with a
            // fresh click listener.
            if (relation == 5) {
                setMoreVisible(0);
            } else if (relation == 4096) {
                setMoreVisible(0);
            } else {
                setMoreVisible(R.drawable.ic_message_more);
                setMoreListener(new OnClickListener() {
                    @Override
                    public final void onClick(View anchorView) {
                        // Ignores the tap while a menu from a previous tap is still showing.
                        if (null != menuDialog && menuDialog.isShowing()) {
                            return;
                        }
                        int[] listItemIcons = null;
                        String[] listItems = null;
                        // Builds the menu from friendStatus at tap time: relation 2 gets six
                        // entries, any other value reaching this point gets blacklist and report,
                        // and case 5 leaves both arrays null so no menu opens.
                        switch (friendStatus) {
                        case 5:
                            break;

                        case 2:
                            boolean isStarred = ((FriendProfileView) getPresenter()).isVerified();
                            // mSex 2 selects the girl wording of the share text; any other value
                            // selects the boy wording.
                            int txtShareContact = (mSex == 2 ? R.string.people_share_card_girl_txt : R.string.people_share_card_boy_txt);
                            int txtSpecialContact = (isStarred ? R.string.me_profile_btn_unfavorite
                                    : R.string.me_profile_btn_favorite);
                            listItems = new String[]{getString(txtShareContact), getString(txtSpecialContact),
                                    getString(R.string.userprofile_more_btn_setmoment),
                                    getString(R.string.friend_profile_menu_txt_black_list),
                                    getString(R.string.friend_profile_menu_txt_report),
                                    getString(R.string.friend_profile_menu_txt_delete)};
                            // Icons must stay parallel to listItems in order and length, because
                            // the click handler identifies each entry by its icon resource id
                            // rather than its position.
                            listItemIcons = new int[]{R.drawable.ic_profile_intro_selector,
                                    isStarred ? R.drawable.ic_profile_unspecial_selector
                                            : R.drawable.ic_profile_special_selector,
                                    R.drawable.ic_profile_privacy_selector,
                                    R.drawable.ic_profile_blacklist_selector, R.drawable.ic_profile_report_selector,
                                    R.drawable.ic_profile_delete_selector};
                            break;

                        default:
                            listItems = new String[]{getString(R.string.friend_profile_menu_txt_black_list),
                                    getString(R.string.friend_profile_menu_txt_report)};
                            listItemIcons = new int[]{R.drawable.ic_profile_blacklist_selector,
                                    R.drawable.ic_profile_report_selector};
                            break;
                        }

                        // Only opens the menu when a list was built, which excludes relation 5.
                        if (listItems != null) {
                            menuDialog = PopMenu.showPopMenuAt(anchorView, 0,
                                    new MenuAdapter(getApplicationContext(), listItems, listItemIcons),
                                    android.R.color.black, 0, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View anchor, int position,
                                                long id) {
                                            // id 为菜单项图标的资源id
                                            if (id == R.drawable.ic_profile_intro_selector) {
                                                // Opens the forward picker with shareRequestCode;
                                                // the chosen target is handled in onActivityResult.
                                                ForwardActivity.startForwardPickTarget(ProfileFriendActivity.this,
                                                        getString(R.string.me_profile_txt_shareProfile),
                                                        shareRequestCode);
                                                StatisticsAgent.getInstance()
                                                        .onEvent("05000007");
                                            } else {
                                                final FriendProfileView presenter = (FriendProfileView) getPresenter();
                                                if (id == R.drawable.ic_profile_delete_selector) {
                                                    // Asks for confirmation first; only the positive
                                                    // button's listener runs further code, which
                                                    // dismisses the dialog and may show the wait dialog.
                                                    DialogUtils.showNoticeResDialog(ProfileFriendActivity.this,
                                                            R.string.friend_profile_msg_sure, R.string.btn_cancel,
                                                            R.string.btn_ok, null, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    if (((FriendProfileView) getPresenter()).isStarred()) {
                                                                        showWaitDialog(true);
                                                                    }
                                                                }
                                                            })
                                                            .show();
                                                    StatisticsAgent.getInstance()
                                                            .onEvent("05000012");
                                                } else if (id == R.drawable.ic_profile_blacklist_selector) {
                                                    // setStarred returns true when a request has
                                                    // started, which shows the wait dialog until
                                                    // onStarChanged or onOperationError hides it.
                                                    if (presenter.setStarred(true)) {
                                                        showWaitDialog(true);
                                                    }
                                                    // The statistics event depends on whether the viewed
                                                    // user is a friend at the time of the tap.
                                                    String eventId = (friendStatus == 2)
                                                            ? "05000011"
                                                            : "05000003";
                                                    StatisticsAgent.getInstance().onEvent(eventId);
                                                } else if (id == R.drawable.ic_profile_report_selector) {
                                                    // Depending on presenter.isBlacklisted(), either
                                                    // shows a tip toast or starts the report screen with
                                                    // request code 81, whose result is handled in
                                                    // onActivityResult.
                                                    if (!presenter.isBlacklisted()) {
                                                        Toast.makeText(ProfileFriendActivity.this,
                                                                R.string.report_tip, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        ReportActivity.startReport(ProfileFriendActivity.this, 81);
                                                    }
                                                } else if (id == R.drawable.ic_profile_privacy_selector) {
                                                    // Opens the moment privilege screen with request
                                                    // code 11, passing the user name and the stored
                                                    // mSex.
                                                    MomentPrivilegeActivity.launchForResult(
                                                            ProfileFriendActivity.this, userName, mSex,
                                                            11);
                                                    StatisticsAgent.getInstance()
                                                            .onEvent("05000010");
                                                } else if (id == R.drawable.ic_profile_unspecial_selector) {
                                                    // The unspecial and special entries call
                                                    // setHideMoments with false and true, showing the
                                                    // wait dialog when a request starts.
                                                    if (presenter.setHideMoments(false))
                                                        showWaitDialog(true);
                                                    StatisticsAgent.getInstance()
                                                            .onEvent("05000009");
                                                } else if (id == R.drawable.ic_profile_special_selector) {
                                                    if (presenter.setHideMoments(true))
                                                        showWaitDialog(true);
                                                    StatisticsAgent.getInstance()
                                                            .onEvent("05000008");
                                                }
                                            }
                                            // Cleared after every item click so the next tap on
                                            // the overflow icon opens a new menu.
                                            menuDialog = null;
                                        }
                                    });

                        }
                    }
                });
            }

            // Reached only when the relation changed; actionStringRes is always set by one of the
            // branches above.
            actionTextView.setText(actionStringRes);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides both the voice and video call containers together.
     */
    private void setCallButtonsVisible(boolean b) {
        if (b) {
            videoCallLayout.setVisibility(View.VISIBLE);
            voiceCallLayout.setVisibility(View.VISIBLE);
        } else {
            videoCallLayout.setVisibility(View.GONE);
            voiceCallLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the padding at once and again 20 ms later, because userInfoLayout may not be
     * measured yet and updateNamePadding skips a zero width.
     */
    private void refreshNamePadding() {
        updateNamePadding();
        // 延时再更新一次padding
        nameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNamePadding();
            }
        }, 20);
    }

    /**
     * Sets the name view's right padding to the width of userInfoLayout so the name text does not
     * run under it; for example, a width of 120 px gives a right padding of 120 px, and a width of
     * 0 leaves the padding unchanged.
     */
    private void updateNamePadding() {
        // 计算右边图标区域的宽度
        int iconWidth = userInfoLayout.getWidth();
        if (iconWidth > 0) {
            // 进行一次padding的补齐
            nameView.setPadding(nameView.getPaddingLeft(), nameView.getPaddingTop(),
                    iconWidth, nameView.getPaddingBottom());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_edit_name:
            // Remark editing is disabled in hidden mode; the listener always returns true, unlike
            // the greeting dialog, which this class dismisses itself in onRequestSent.
            if (friendStatus != 4096) {
                InputDialog.showRemarkEditor(ProfileFriendActivity.this, ((FriendProfileView) getPresenter()).getRemark(), 80, new InputDialog.OnInputListener() {
                    @Override
                    public boolean onInput(int requestCode, String text) {
                        if (((FriendProfileView)getPresenter()).setRemark(text))
                            showWaitDialog(true);
                        return true;
                    }
                });
                StatisticsAgent.getInstance().onEvent("05000006");
            }
            break;

        case R.id.btn_profile_action:
            // Relations 2 and 4096 open the chat; the other statuses below either call the
            // presenter or open another screen.
            if (friendStatus == 2 || friendStatus == 4096) {
                ChatRouterManager.getInstance().startChat(this, userName);
                StatisticsAgent.getInstance().onEvent("05000103");
            } else {
                // Only non-nearby users can reach relation 6 here, since showRelation maps nearby
                // 6 to 3.
                if (!isNearby && friendStatus == 6) {
                    FriendProfileView presenter = (FriendProfileView) getPresenter();
                    if (presenter.acceptFriendRequest(source)) {
                        showWaitDialog(true);
                    }
                    StatisticsAgent.getInstance().onEvent("05000005");
                } else if (friendStatus == 5) {
                    // 取消拉黑
                    FriendProfileView presenter = (FriendProfileView) getPresenter();
                    // Unblocking calls setStarred(false) and waits for the presenter callback.
                    if (presenter.setStarred(false)) {
                        showWaitDialog(true);
                    }
                } else if (isNearby) {
                    // The greeting input allows at most 50 characters and is opened with request
                    // code 15.
                    InputDialog.InputParams inputParams = new InputDialog.InputParams();
                    inputParams.title = getString(R.string.me_profile_nearby_btn_hi);
                    inputParams.maxLength = 50;
                    inputParams.confirmTextRes = R.string.common_btn_send;
                    inputParams.hint = getString(R.string.nearby_hi_tips_sayhitips);
                    sayHiDialog = InputDialog.show2(this, inputParams, 15,
                            new InputDialog.OnInputListener() {
                                @Override
                                public boolean onInput(int requestCode, String text) {
                                    // An empty greeting falls back to the default greeting text.
                                    String verifyMsg = TextUtils.isEmpty(text)
                                            ? getString(R.string.nearby_hi_txt_defaultmsg)
                                            : text;
                                    FriendProfileView presenter = (FriendProfileView) getPresenter();
                                    if (presenter.requestFriend(source, verifyMsg, false)) {
                                        showWaitDialog(true);
                                    }
                                    // Returns false and keeps the dialog open; onRequestSent
                                    // closes it after the request succeeds.
                                    return false;
                                }

                            });
                    StatisticsAgent.getInstance().onEvent("03050105");
                } else {
                    // Opens the verification screen with request code 14; its result is handled in
                    // onActivityResult.
                    AddFriendVerifyActivity.startVerifyWithSource(this, userName, 14, source);

                    StatisticsAgent.getInstance().onEvent("05000002");
                }
            }
            break;

        case R.id.layout_moment:
            // Makes onResume refresh the friend state when the user comes back from the timeline.
            needRefresh = true;
            TimeLineActivity.start(this, userName, signature, thumbUrl, mSex);
            StatisticsAgent.getInstance().onEvent("05000001");

            if (((FriendProfileView) getPresenter()).isFriend(userName)) {
                StatisticsAgent.getInstance().onEvent("05000104");
            }
            break;

        case R.id.iv_avatar:
            // Opens the browser only when an avatar URL is known; the flag makes onResume redraw
            // the avatar afterwards.
            if (!TextUtils.isEmpty(avatarUrl)) {
                PhotoBrowserActivity.start(ProfileFriendActivity.this, 0, new String[]{avatarUrl},
                        new String[]{thumbUrl}, false);
                avatarBrowsed = true;
            }
            break;

        case R.id.rl_voicecall:
            StatisticsAgent.getInstance().onEvent("05010101");
            // Voice and video calls use the same launcher and differ only in the integer passed
            // before the user name.
            VideoCallLauncher.launch(ProfileFriendActivity.this, 21, userName, 0L);
            break;

        case R.id.rl_videocall:
            StatisticsAgent.getInstance().onEvent("05010102");
            VideoCallLauncher.launch(ProfileFriendActivity.this, 1, userName, 0L);
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Verification result: OK shows a toast and reports OK with the user name, resultCode 3
        // reports -11 and closes this screen, and anything else reports cancelled.
        if (requestCode == 14) {
            final Intent intent = new Intent().putExtra("reslut.username", userName);
            if (resultCode == RESULT_OK) {
                ToastUtil.showToastRes(R.string.add_txt_verifyhint_send);
                setResult(RESULT_OK, intent);
            } else if (resultCode == 3) {
                setResult(-11, intent);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED, intent);
            }
        } else {

                // Other request codes are handled only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    switch (requestCode) {
                    case shareRequestCode:
                        // The forward picker returns the chosen chat partner, and this profile's
                        // userName is saved as chat info for that partner.
                        String username = data.getStringExtra("result_username");
                        if (!TextUtils.isEmpty(username)) {
                            ChatRouterManager routerManager = ChatRouterManager.getInstance();
                            routerManager.getRouter(this).saveChatInfo(this, username, 85, userName, 0, false, "", 0);
                        }
                        break;

                    case 81:
                        // The report screen returns a "report" value, and -1 means none was
                        // chosen; otherwise it is passed to setPrivacyLevel.
                        int report = data.getIntExtra("report", -1);
                        if (report != -1) {
                            FriendProfileView presenter = (FriendProfileView) getPresenter();
                            if (presenter.setPrivacyLevel(report)) {
                                showWaitDialog(true);
                            }
                        }
                        break;
                    }
                }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void setNickName(String nickName) {
        // An empty nickname only clears hasRemark and leaves the view's visibility unchanged; only
        // showRelation hides the remark view.
        showWaitDialog(false);
        if (TextUtils.isEmpty(nickName)) {
            hasRemark = false;
        } else {
            remarkNameView.setVisibility(View.VISIBLE);
            hasRemark = true;
        }

        // The stripped text is shown even when empty, which blanks the view.
        remarkNameView.setText(ContactNameUtil.stripBrackets(nickName));
    }

    @Override
    public final void showDisplayName(String signature, boolean isOfficial) {
        this.signature = signature;
        showWaitDialog(false);
        // The presenter may call back after finish, so view updates are skipped once the activity
        // is finishing.
        if (!isFinishing()) {
            nameView.setTextWithOffice(signature, isOfficial);
            refreshNamePadding();
        }
    }

    @Override
    public final void showCoverImage(String url, String userName) {
        showWaitDialog(false);
        if (!isFinishing()) {
            // Loads the cover asynchronously with the cover options prepared in onCreate.
            ImageLoader.getInstance().displayImage(url, coverImageView, imageOptions);
        }
    }

    @Override
    public final void showAvatar(int mSex, String thumbUrl, String avatarUrl) {
        this.thumbUrl = thumbUrl;
        this.avatarUrl = avatarUrl;
        showWaitDialog(false);
        // Cached URLs are stored even when finishing so onResume and the photo browser stay
        // consistent.
        if (!isFinishing()) {
            avatarView.loadCachedAvatar(mSex, thumbUrl, avatarUrl);
        }
    }

    /**
     * Sex code used for the avatar, the share wording and the timeline; it starts at 1 and is
     * replaced by showProfileInfo.
     */
    int mSex = 1;

    @Override
    public final void showProfileInfo(int mSex, int age, String city, String about) {
        showWaitDialog(false);
        if (!isFinishing()) {
            // A zero-width space is appended to both the about and city texts before display.
            aboutItem.setContent(MentionTextUtils.appendZeroWidthSpace(about));
            cityItem.setContent(MentionTextUtils.appendZeroWidthSpace(city));

            this.mSex = mSex;
            int drawableId = 0;
            // 2 shows the female icon and 1 the male icon; any other value passes resource 0,
            // which clears the image.
            if (mSex == 2) {
                drawableId = R.drawable.ic_profile_female;
            } else if (mSex == 1) {
                drawableId = R.drawable.ic_profile_male;
            }
            sexImageView.setImageResource(drawableId);
            // The sex icon may change the width of the info area, so the name padding is
            // recomputed.
            refreshNamePadding();
        }
    }

    @Override
    public final void setMoment(Moment moment) {
        if (!isFinishing()) {
            momentView.setMoment(moment);
        }
    }

    /**
     * Default source; onCreate replaces it with the "source" extra, also defaulting to 3.
     */
    int source = 3;

    @Override
    public final void showFriendState(boolean isSpecial) {
        // The view is null when onCreate finished early, so this guard avoids touching unbound
        // views.
        if (specialIconView != null) {
            if (isHiddenMode) {
                specialIconView.setVisibility(View.GONE);
                refreshNamePadding();
            } else {
                // INVISIBLE keeps the icon's layout space, so the name padding does not need to
                // change here.
                specialIconView.setVisibility(isSpecial ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onReported() {
        showWaitDialog(false);
        if (!isFinishing()) {
            Toast.makeText(ProfileFriendActivity.this, R.string.profile_msg_report_succ, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onProfileChanged() {
        showWaitDialog(false);
        if (!isFinishing()) {
            Toast.makeText(ProfileFriendActivity.this, R.string.me_profile_tips_deleted, Toast.LENGTH_SHORT).show();
            // Finishes the screen after telling the user; the result stays whatever was set
            // earlier.
            finish();
        }
    }

    @Override
    public final void onStarChanged() {
        showWaitDialog(false);
    }

    @Override
    public final void onVerifyChanged() {
        showWaitDialog(false);
    }

    @Override
    public final void onFriendRequestAccepted() {
        showWaitDialog(false);
        if (!isFinishing()) {
            // Reports success with the user name but keeps the screen open; the relation callback
            // updates the buttons.
            setResult(RESULT_OK, new Intent().putExtra("reslut.username", userName));
        }
    }

    @Override
    public final void onRequestSent() {
        showWaitDialog(false);
        if (!isFinishing()) {
            // Dismisses the greeting dialog only if it is still showing, then drops the reference.
            if (null != sayHiDialog) {
                if (sayHiDialog.isShowing()) {
                    sayHiDialog.dismiss();
                }
                sayHiDialog = null;
            }
            ToastUtil.showToastRes(R.string.nearby_hi_tips_sayhisucces);
        }
    }

    @Override
    public final void onOperationError(int operation, int errorCode) {
        showWaitDialog(false);
        if (!isFinishing()) {
            // Error codes 0 and -34 produce no toast; -11 also reports -11 with the user name and
            // closes the screen, matching the verification path for resultCode 3.
            if (errorCode != 0 && errorCode != -34) {
                ErrorToast.showErrorToast(errorCode);
            }
            if (errorCode == -11) {
                setResult(-11, new Intent().putExtra("reslut.username", userName));
                finish();
            }
        }
    }
}
