/*
 * Composes and posts a moment from text, selected photos, an optional link preview, a location and
 * @-mentioned friends. The static start helpers pack intent extras, and onCreate reads them (or a
 * restored Bundle), also accepts SEND/SEND_MULTIPLE intents and a JSON share payload, then wires
 * the editor, photo grid, link view and a sliding bottom panel that hosts the emoji or album
 * fragment. The selection lives in the PhotoSelectManager singleton, read by the grid adapter, the
 * album fragment and submitMoment, so every exit path clears it. Posting builds the Moment in a
 * queued AsyncResultThread; share posts finish through the MomentCallback from createPresenter.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SelectPhotoAdapter;
import com.syvitia.android.linkmessenger.adapter3.PhotoSelectAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.MomentFromExtShare;
import com.syvitia.android.linkmessenger.model.NearLocationBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.emoji.NSystemEmojiFragment;
import com.syvitia.android.linkmessenger.ui.map.SelectNearLocationActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentCallback;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAblumFragment;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.photo.SelectedPhotoOperatorActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.ui.widget.EmojiconEditText;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.ui.widget.moment.EnterUrlDialog;
import com.syvitia.android.linkmessenger.ui.widget.moment.MomentUrlView;
import com.syvitia.android.linkmessenger.ui.widget.slideup.SlidingUpPanelLayout;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.JsonUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.app.common.util.ImageUtils;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.model.ShareDataBean;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;
import com.syvitia.logging.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友圈.
 * 
 */
public class MomentAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys for launch extras. The same strings are read again from a restored Bundle in onCreate,
     * so a key renamed here changes both the intent contract and saved-state restoration.
     */
    public static String EXTRA_NEED_CLEAR_PHOTO_DATA = "extrs_need_clear_photo_data";
    public static String EXTRA_HTML_URL              = "extrs_html_url";
    public static String EXTRA_IS_EXT_URL            = "extrs_isext_url";
    public static String EXTRA_IMAGE_ARRAY           = "extrs_image_array";
    public static String EXTRA_HTML_BEAN             = "extrs_html_bena";
    public static String EXTRA_EXT_ACTION            = "extrs_ext_action";
    public static String EXTRA_NEAR_INFO             = "extrs_near_info";
    public static String EXTRA_IS_POST_EVENT         = "extrs_ispost_event";
    public static String EXTRA_CONTENT               = "extrs_content";
    /**
     * Value carried under EXTRA_EXT_ACTION; when onCreate sees it, the screen is treated as a
     * share (isFromShare), which changes dialogs, network checks and how the post finishes.
     */
    public static String EXT_ACTION_SHARE            = "ext_action_share";
    /**
     * Log tag used by the panel, watcher and lifecycle logging below.
     */
    final String         TAG                         = MomentAddActivity.class.getSimpleName();
    /** 屏幕宽度 */
    int                  screenWidth;
    /** 屏幕高度 */
    int                  screenHeight;
    /** 文本输入 */
    EmojiconEditText     contentEdit;

    /**********************
     * 添加底部View
     ******************/
    private NoScrollGridView photoGrid;
    private View             locationView;
    private ImageView        locationIcon;
    private TextView         locationText;
    private View             bottomView;
    private View             locationDeleteView;
    ImageView                urlButton;
    /**
     * Public so other classes can reach the bottom-bar icons; all four are also grouped in
     * bottomButtons for selectBottomButton.
     */
    public ImageView         cameraButton, emojiButton, moreButton;
    MomentUrlView            urlView;
    /**
     * Hidden while the bottom panel is fully expanded and shown again when it collapses, anchors
     * or hides.
     */
    public LinearLayout      bottomBar;
    /** Bottom Icon */
    public ImageView[]       bottomButtons;
    /** 照片Adapter */
    PhotoSelectAdapter       photoAdapter;
    /** 当前登录号账号信息 */
    private AccountInfo      accountInfo;
    /** Url 相关信息 */
    String                   htmlUrl;
    /**
     * Preparsed link preview from the launcher or saved state; with a valid htmlUrl it lets
     * urlView render the preview directly instead of loading the page.
     */
    private HtmlBean         htmlBean;
    /** 当前动态 */
    private Moment           moment;
    /** clientId */
    String                   clientId;
    /** 是否正在提交动态 */
    boolean                  isPosting;
    /** 是否可以刷新adapter */
    private boolean          shouldRefreshAdapter = true;
    /** Activity是否销毁 */
    boolean                  isDestroyed          = false;
    /** 表情面板 */
    private NSystemEmojiFragment emojiFragment;
    /** 相册选择 */
    SelectAblumFragment      albumFragment;
    /**
     * Assigned in onCreate before ensureAlbumFragment runs, because that method commits its
     * transaction through this manager.
     */
    private FragmentManager  fragmentManager;
    /** URL输入 */
    EnterUrlDialog           urlHelper;
    /** 是否是分享layout跳转过来的 */
    boolean                  isFromShare          = false;
    /** 分享内容 */
    private String           shareText;
    /** 是否是外部分享跳转过来的(注：外部分享可能是图片或URL) */
    boolean                  isExternalShare;
    /** 是否跳转过来已经发表了 */
    boolean                  isPosted             = false;
    /** URL标题 */
    private String           htmlTitle;
    /** 定位信息 */
    private NearLocationBean nearLocation;
    /** 选择照片目录 */
    private String           albumName;
    /** 选择照片宽度 */
    private int              photoWidth;
    /** 选择照片高度 */
    private int              photoHeight;
    /** 底部Button选择 --> 0、无 1、表情 2、相册 */
    private int              bottomIndex;
    /** 外部图片分享动作类型 */
    private String           shareAction;
    /**
     * Raw JSON passed under "data_for_share_service"; JsonUtils.parseShareData turns it into
     * shareData, and it is written back in onSaveInstanceState so a recreated screen keeps the
     * same restrictions.
     */
    private String           shareServiceData;
    /** 是否已经拍摄照片 */
    private boolean          isPhotoTaken         = false;
    /** 最大选择照片数 */
    private int              maxPhotoCount;
    /** 内容最大长度 */
    private int maxTextLength;
    /**
     * Created with the activity, so its delayed runnables run on the main thread; each of them
     * checks isDestroyed or view state because it may fire after the user has left.
     */
    private Handler             mHandler         = new Handler();
    SlidingUpPanelLayout        slidingLayout;
    RelativeLayout              rootLayout;
    ContactListLayout           contactList;
    /**
     * Friends picked from the contact list, in insertion order and with duplicates if a friend is
     * picked twice; their user names become atUserArr when the moment is built.
     */
    List<Friend>                mentionedFriends;
    boolean                     isPanelAnchoredPending = false;
    /**
     * Only decides whether an extra statistics event is sent when the post button is pressed.
     */
    private boolean             isFromPostEvent        = false;
    /**
     * Parsed share payload; when non-null it hides the camera and link buttons, can lock the
     * editor, and after an ordinary post its app fields are copied onto the moment.
     */
    private ShareDataBean       shareData;

    /**
     * Keeps any existing PhotoSelectManager selection (clear flag false) and passes no images, so
     * onCreate neither clears nor opens the album picker automatically.
     */
    public static void startFromActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MomentAddActivity.class);
        intent.putExtra(EXTRA_NEED_CLEAR_PHOTO_DATA, false);
        intent.putExtra(EXTRA_IMAGE_ARRAY, (String[])null);
        // Started with request code 1, so the caller receives this screen's result under 1.
        activity.startActivityForResult(intent, 1);
    }

    public static void startFromFragment(Fragment fragment, int requestCode) {
        // Delegates with no images, so the album picker is not auto-launched; the intent is built
        // from the fragment's activity but started from the fragment, routing the result to the
        // fragment.
        startWithImagesAndFlag(fragment, 1, null, false);
    }

    public static void startWithImages(Fragment fragment, int requestCode, String[] images) {
        // Images passed here are added to the selection in onCreate and then the album picker is
        // opened with request code 7 so the user can adjust them.
        startWithImagesAndFlag(fragment, 1, images, false);
    }

    /** 启动 */
    private static void startWithImagesAndFlag(Fragment fragment, int requestCode, String images[], boolean isEditNewest) {
        // The clear flag is put as false, so onCreate keeps whatever is already selected in
        // PhotoSelectManager.
        Intent intent = new Intent(fragment.getActivity(), MomentAddActivity.class);
        intent.putExtra(EXTRA_NEED_CLEAR_PHOTO_DATA, false);
        intent.putExtra(EXTRA_IMAGE_ARRAY, images);
        fragment.startActivityForResult(intent, 1);
    }

    /** 启动分享界面 */
    public static void startWithShareAction(Activity activity, int requestCode, String content, String[] images) {
        // EXTRA_EXT_ACTION set to EXT_ACTION_SHARE makes onCreate set isFromShare, and because of
        // that the launcher images are added without opening the album picker.
        Intent intent = new Intent(activity, MomentAddActivity.class);
        intent.putExtra(EXTRA_EXT_ACTION, EXT_ACTION_SHARE);
        // Prefills the editor through shareText; started with request code 100.
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_IMAGE_ARRAY, images);
        activity.startActivityForResult(intent, 100);
    }

    public static void startWithHtml(Activity activity, int requestCode, String htmlUrl, HtmlBean htmlBean) {
        // Marks the link as external, which routes posting through the network-checked share path
        // and repostMoment; a supplied HtmlBean lets urlView show the preview without fetching it.
        Intent intent = new Intent(activity, MomentAddActivity.class);
        intent.putExtra(EXTRA_HTML_URL, htmlUrl);
        intent.putExtra(EXTRA_IS_EXT_URL, true);
        intent.putExtra(EXTRA_HTML_BEAN, htmlBean);
        activity.startActivityForResult(intent, -1);
    }

    /** 启动动态 */
    public static void startWithUrl(Fragment fragment, int requestCode, String htmlUrl, boolean isPostEvent) {
        Intent intent = new Intent(fragment.getActivity(), MomentAddActivity.class);
        // Link extras are only added for a non-empty URL, so an empty string leaves the screen in
        // plain photo/text mode.
        if (!TextUtils.isEmpty(htmlUrl)) {
            intent.putExtra(EXTRA_HTML_URL, htmlUrl);
            intent.putExtra(EXTRA_IS_EXT_URL, true);
        }
        // Forwarded to isFromPostEvent, which only adds a statistics event when posting.
        intent.putExtra(EXTRA_IS_POST_EVENT, isPostEvent);
        fragment.startActivityForResult(intent, 1);
    }

    @Override protected final Presenter createPresenter() {
        // Receives the post outcome from MomentPresenter, mainly for share posts whose final
        // result arrives after repostMoment.
        MomentCallback callback = new MomentCallback() {
            @Override public final void onPostResult(boolean isSucess, int error, String showmsg, Moment nmoment) {
                // Recorded before the destroyed check so the outcome is kept even if the screen is
                // already gone.
                isPosted = isSucess;
                if (isDestroyed) {
                    return;
                }
                // A result carrying a moment is handled only if its client id equals clientId,
                // which is assigned only in the repost branch of submitMoment; results for other
                // moments leave the screen untouched.
                if (nmoment != null && !nmoment.getClientId().equals(clientId)) {
                    return;
                }
                isPosting = false;
                // Passing null and false dismisses the wait dialog shown during submission.
                showWaitDialog(null, false);
                if (isSucess) {
                    // 发表完成删除用户选择
                    PhotoSelectManager.getInstance().clear();
                    if (isFromShare) {
                        ToastUtils.showToast(R.string.moments_share_to_link_ok);
                        setResult(RESULT_OK);
                    } else if (isExternalShare) {
                        ToastUtils.showToast(R.string.more_social_msg_share_success);
                    }
                    // Static flag picked up by MomentFragment so its list reloads after a
                    // successful post.
                    MomentFragment.needsRefresh = true;
                    finish();
                } else {
                    // On failure the post button is re-enabled in the active colour and
                    // ErrorHandler reports the error code, letting the user retry.
                    setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
                    ErrorHandler.handleError(error);
                }
            }
        };
        return new MomentPresenter(callback);
    }

    @TargetApi(12)
    @Override public void onCreate(Bundle savedInstanceState) {
        // Stays false when restoring from a Bundle, so a recreated screen never clears the
        // selection.
        boolean isEditNewest = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_add);
        setSwipeBackEnabled(false);
        fragmentManager = getSupportFragmentManager();
        // 接收上传图片
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Default photo limit; a share payload with images lowers it to 3 before those images are
        // added.
        maxPhotoCount = 9;
        if (savedInstanceState == null) {
            // Defaults to true when the extra is absent, so a plain launch without the helpers
            // starts from an empty selection (unless a photo was already taken).
            isEditNewest = intent.getBooleanExtra(EXTRA_NEED_CLEAR_PHOTO_DATA, true);
            htmlUrl = intent.getStringExtra(EXTRA_HTML_URL);
            isExternalShare = intent.getBooleanExtra(EXTRA_IS_EXT_URL, false);
            imagePaths = intent.getStringArrayExtra(EXTRA_IMAGE_ARRAY);
            htmlBean = intent.getParcelableExtra(EXTRA_HTML_BEAN);
            shareAction = intent.getStringExtra(EXTRA_EXT_ACTION);
            shareServiceData = intent.getStringExtra("data_for_share_service");
            isFromPostEvent = intent.getBooleanExtra(EXTRA_IS_POST_EVENT, false);
            shareText = intent.getStringExtra(EXTRA_CONTENT);
        } else {
            // onSaveInstanceState always stores true here, so after recreation the selection is
            // kept.
            isPhotoTaken = savedInstanceState.getBoolean("flag_is_taken");
            htmlUrl = savedInstanceState.getString(EXTRA_HTML_URL);
            isExternalShare = savedInstanceState.getBoolean(EXTRA_IS_EXT_URL);
            htmlBean = savedInstanceState.getParcelable(EXTRA_HTML_BEAN);
            imagePaths = savedInstanceState.getStringArray(EXTRA_IMAGE_ARRAY);
            shareAction = savedInstanceState.getString(EXTRA_EXT_ACTION);
            shareServiceData = savedInstanceState.getString("data_for_share_service");
            nearLocation = (NearLocationBean)savedInstanceState.getSerializable(EXTRA_NEAR_INFO);
            isFromPostEvent = savedInstanceState.getBoolean(EXTRA_IS_POST_EVENT, false);
            shareText = savedInstanceState.getString(EXTRA_CONTENT);
        }
        // May be null; the share branch below checks this to stash the share and close instead of
        // composing.
        accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        // 初始化
        ensureAlbumFragment();
        rootLayout = (RelativeLayout) findViewById(R.id.root_view);
        contentEdit = (EmojiconEditText)findViewById(R.id.chat_view_media_etit_message);
        photoGrid = (NoScrollGridView) findViewById(R.id.dynamic_add_photo_gridview);
        locationIcon = (ImageView) findViewById(R.id.dynamic_add_location_img);
        locationText = (TextView) findViewById(R.id.dynamic_add_location_txt);
        bottomView = findViewById(R.id.dynamic_add_btm01_view);
        // 地图
        locationView = findViewById(R.id.dynamic_add_location_view);
        locationDeleteView = findViewById(R.id.rl_location_delete);
        urlButton = (ImageView) findViewById(R.id.dynamic_add_bottom_url_img);
        cameraButton = (ImageView) findViewById(R.id.dynamic_add_bottom_camera_img);
        urlView = (MomentUrlView) findViewById(R.id.moment_add_urlView);

        bottomBar = (LinearLayout) findViewById(R.id.bar_moment_add);
        emojiButton = (ImageView) findViewById(R.id.btn_emoji);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_bottom);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        contactList = (ContactListLayout) findViewById(R.id.contact_layout);
        // The mention list stays hidden until handleMention finds an @ query and a search returns
        // results.
        contactList.setHideCheckBox(true);
        contactList.setVisibility(View.GONE);
        urlHelper = new EnterUrlDialog(this);
        photoAdapter = new PhotoSelectAdapter(this);
        // A photo taken before recreation protects the selection from being cleared.
        if (isEditNewest && !isPhotoTaken) {
            PhotoSelectManager.getInstance().clear();
        }
        /***** 外部分享数据处理 *******/
        if (("android.intent.action.SEND".equals(action) || "android.intent.action.SEND_MULTIPLE".equals(action)) && type != null) {
            // 解析用户外部分享操作
            if (Intent.ACTION_SEND.equals(action)) {  // 一次分享
                // For ACTION_SEND the text may come from EXTRA_SUBJECT/EXTRA_TEXT; plain text
                // types go to parseSharedText, image types to handleSharedImage, any other type
                // adds nothing.
                Bundle extras = intent.getExtras();
                String subject = null;
                // This local hides the shareText field; the field is only filled by
                // parseSharedText or handleSharedImage.
                String shareText = null;
                // Bundle.getString with a default value exists from API 12, hence the version
                // check and the @TargetApi(12) on onCreate; older devices read the extras without
                // fallbacks.
                if (DeviceUtils.hasHoneycombMr1()) {
                    subject = extras.getString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_TITLE));
                    shareText = extras.getString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    subject = extras.getString(Intent.EXTRA_SUBJECT);
                    shareText = extras.getString(Intent.EXTRA_TEXT);
                }
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if ("text/plain".equals(type) || "text/*".equals(type)) {
                    htmlTitle = subject;
                    parseSharedText(shareText);
                } else if (type.startsWith("image/")) {
                    handleSharedImage(imageUri, shareText);
                }
                // Without a logged-in account the share is stored in the static MomentFromExtShare
                // so a later launch can replay it through the else-if branch below; the screen
                // then finishes.
                if (accountInfo == null) { // 处理外族分享发动态
                    MomentFromExtShare.setMomentFromExtShare(action, type, subject, shareText, imageUri);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {  // 多次分享(focus on image)
                if (type.startsWith("image/")) {
                    ArrayList<Uri> extraStreamList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    // Multiple images are capped at maxPhotoCount by addSharedImages; non-image
                    // multi-shares add nothing.
                    addSharedImages(extraStreamList);
                    if (accountInfo == null) { // 处理外族分享发动态
                        MomentFromExtShare.setMomentFromExtShare(action, type, extraStreamList);
                    }
                }
            }
            // Returns before any listener or title bar setup, so none of the later wiring runs for
            // a logged-out share.
            if (accountInfo == null) {
                finish();
                return;
            }
            isFromShare = true;
        } else if (MomentFromExtShare.momentFromExtShare != null) {
            // Replays a share stored earlier by a logged-out launch; unlike the live branch it
            // accepts only "text/plain" for text and sets no link title.
            MomentFromExtShare mShare = MomentFromExtShare.momentFromExtShare;
            if (("android.intent.action.SEND".equals(mShare.action) || "android.intent.action.SEND_MULTIPLE".equals(mShare.action)) && mShare.type != null) {
                if (Intent.ACTION_SEND.equals(mShare.action)) { // 一次分享
                    if ("text/plain".equals(mShare.type)) {
                        parseSharedText(mShare.extraText);
                    } else if (mShare.type.startsWith("image/")) {
                        handleSharedImage(mShare.extraStream, mShare.extraText);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(mShare.action)) { // 多次分享(focus on image)
                    if (mShare.type.startsWith("image/")) {
                        addSharedImages(mShare.extraStreamList);
                    }
                }
            }
            isFromShare = true;
            // Cleared after use so the stored share is consumed once and not replayed on the next
            // launch.
            MomentFromExtShare.momentFromExtShare.clear();
        }
        if (MomentAddActivity.EXT_ACTION_SHARE.equals(shareAction)) {
            isFromShare = true;
        }
        if (!TextUtils.isEmpty(shareServiceData)) {
            // A share payload's url wins over its images; a url that StringUtils.isUrl rejects is
            // dropped and its images are not used either.
            shareData = JsonUtils.parseShareData(shareServiceData);
            if (shareData != null) {
                if (!TextUtils.isEmpty(shareData.url)) {
                    if (StringUtils.isUrl(shareData.url)) {
                        htmlUrl = shareData.url;
                    }
                }else if (shareData.images != null && shareData.images.length > 0) {
                    // Lowered before addSharedImages so the payload is cut to 3; for example 5
                    // image paths leave the first 3 and show the limit toast.
                    maxPhotoCount = 3;
                    List<Uri> imgUris = new ArrayList<Uri>();
                    for (int i = 0; i < shareData.images.length; i++) {
                        imgUris.add(Uri.fromFile(new File(shareData.images[i])));
                    }
                    addSharedImages(imgUris);
                    // Payload photos cannot be removed from the grid, and the same flag is passed
                    // to SelectedPhotoOperatorActivity.
                    photoAdapter.hideDeleteButton = true;
                }
                if (!TextUtils.isEmpty(shareData.text)) {
                    // Payload text is shown read-only: the emoji button is hidden, the editor
                    // disabled and the length limit set to 2000 before the filter is installed
                    // below.
                    shareText = shareData.text;
                    emojiButton.setVisibility(View.GONE);

                    contentEdit.setEnabled(false);
                    contentEdit.setTextColor(getResources().getColorStateList(R.color.txt_title));
                    maxTextLength = 2000;
                }
                // Any parsed payload hides camera and link buttons so the user cannot change the
                // shared media type.
                cameraButton.setVisibility(View.GONE);
                urlButton.setVisibility(View.GONE);
            }
        }
        // 初始化titleBar
        setTitle(R.string.dynamic_update_dynamic);
        showTitleBarBack();
        setTitleRightText(R.string.btn_post);
        setTitleBarBackListener(this);
        photoGrid.setSelector(new ColorDrawable(0)); // 去除grid默认的selector
        photoGrid.setAdapter(photoAdapter);
        // Zero means no payload text set a limit, so the editor gets the 5000 default.
        if (maxTextLength == 0) {
            maxTextLength = 5000;
        }
        contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxTextLength) });
        setTitleBarRightListener(this);
        findViewById(R.id.rl_toolbar).setOnClickListener(this);
        locationView.setOnClickListener(this);
        locationDeleteView.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        urlButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        // Stops the scrolling parent from stealing the gesture so the multi-line editor can scroll
        // itself; returning false keeps the editor's own touch handling.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StatisticsAgent.getInstance().onEvent("02019000");
            }
        });
        // The three callbacks share state for one edit: beforeTextChanged saves the replaced
        // slice, onTextChanged saves where and how much was inserted, and afterTextChanged passes
        // both to handleMention.
        contentEdit.addTextChangedListener(new TextWatcher() {
            private int    cursorIndex;
            private int    addedCount;
            private String removedText;

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Index of the last inserted character; typing one char at 5 gives start 5, count
                // 1, cursorIndex 5, while a pure deletion at 7 gives count 0 and cursorIndex 6.
                cursorIndex = start + count - 1;
                addedCount = count;
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The exact text about to be replaced; for a pure insertion count is 0 and this is
                // the empty string, which handleMention relies on.
                removedText = s.toString().substring(start, start + count);
                String inputMethod = Settings.Secure.getString(getContentResolver(), "default_input_method");
                // after == 0 means the edit only removes text, which is when the input method
                // check runs; its failures are logged and do not stop the edit.
                if (after == 0) {
                    try {
                        SpanUtils.checkInputMethod(getApplication(), inputMethod, contentEdit, this);
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {
                updatePostButton();
                // Warns at 5000 characters regardless of the filter limit installed in onCreate.
                if (s.length() >= 5000) {
                    ToastUtils.showMessage(String.format(getString(R.string.moment_comment_length_error), 5000));
                }
                String text = contentEdit.getText().toString();
                String filtered = ContactNameUtil.filterName(text);
                // When filtering changes the text, the filtered text replaces it with the caret at
                // the end; that setText fires this watcher again and the second pass, with
                // unchanged text, reaches handleMention.
                if (!TextUtils.isEmpty(text) && !text.equals(filtered)) {
                    contentEdit.setText(filtered);
                    contentEdit.setSelection(filtered.length());
                } else {
                    try {
                        // Any exception from the mention parsing is dropped so a failed lookup
                        // never interrupts typing.
                        handleMention(s.toString(), cursorIndex, removedText, addedCount);
                    } catch (Exception e) {
                    }
                }
            }
        });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the photo viewer at the tapped position with request code 8; its result
                // refreshes both grids in onActivityResult.
                SelectedPhotoOperatorActivity.start(MomentAddActivity.this, position, 8, photoAdapter.hideDeleteButton);
            }
        });
        photoAdapter.deleteListener = new PhotoSelectAdapter.OnPhotoDeleteListener() {
            @Override public void onPhotoDelete(int position) {
                // Photos and a link are mutually exclusive, so the link button reappears only when
                // the last photo is deleted; the album grid is reloaded to unmark the photo.
                if (photoAdapter.getCount() == 0) {
                    urlButton.setVisibility(View.VISIBLE);
                } else {
                    urlButton.setVisibility(View.GONE);
                }
                albumFragment.reloadPhotoGrid();
            }
        };
        slidingLayout.setEnableDragViewTouchEvents(true);
        // The camera button starts selected so the bottom bar shows the album as the active
        // choice.
        cameraButton.setSelected(true); // 默认打开相册
        mentionedFriends = new ArrayList<Friend>();
        // The contact list is filled from the cached friend list once; later filtering works on
        // this set.
        ArrayList<Friend> fList = CoreManager2.getInstance().getContactModule().getCachedFriendList();
        contactList.setFriendListClear(fList);
        contactList.setContactViewListener(new ContactListLayout.ContactViewListener() {
            @Override public void onFriendSelected(Friend friend) {
                String friendName = null;
                // Display name is the remark when present, else the nickname; removeMentionedUser
                // derives names the same way, so both must change together.
                if (!TextUtils.isEmpty(friend.getRemark())) {
                    friendName = friend.getRemark();
                } else {
                    friendName = friend.getNickName();
                }
                if (!TextUtils.isEmpty(friendName)) { // remove "@" and "\t" of nickName
                    friendName = ContactNameUtil.filterName(friendName);
                    // The friend is recorded before the name is inserted, so the text change
                    // triggered by insertAtName already sees it; an empty name inserts nothing and
                    // records nothing.
                    mentionedFriends.add(friend);
                    SpanUtils.insertAtName(contentEdit, friendName);
                }
                hideContactList();
            }

            // The list is shown only while the current keyword has matches.
            @Override public void onSearchResultCount(int count) {
                if (count == 0) {
                    contactList.setVisibility(View.GONE);
                } else {
                    contactList.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onListScrolled() {
                KeyboardUtil.hideKeyboard(contentEdit);
            }
        });
        if (!isFromShare) {
            // Opens the album panel 400 ms after creation unless the screen came from a share;
            // isShown skips it when the camera button is hidden, as in link or payload mode.
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (cameraButton.isShown()) { // 开始时打开相册
                        showBottomPanel();
                    }
                }
            }, 400);
        }
        // Restores the location row after recreation, since nearLocation comes back from the
        // Bundle.
        if (nearLocation != null) { // 屏幕旋转后重新显示位置
            showLocation();
        }
        // 底部拖动板监听
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override public void onPanelSlide(View view, float slideOffset) {
                Logger.debug(TAG, "onPanelSlide, offset " + slideOffset);
            }

            // Fully expanded panel: the album title fades in over 500 ms, the bottom bar hides and
            // dragging is disabled so the panel stays open until the fragment closes it.
            @Override public void onPanelExpanded(View panel) {
                Logger.debug(TAG, "onPanelExpanded");
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(500);
                albumFragment.titleLayout.setAnimation(animation);
                albumFragment.titleLayout.setVisibility(View.VISIBLE);
                // clickAction tracks the panel: 1 expanded, 0 anchored, 2 collapsed; onKeyDown and
                // onActivityResult branch on these values.
                albumFragment.clickAction = 1;
                albumFragment.completeText.setEnabled(true);
                albumFragment.previewText.setEnabled(true);
                bottomBar.setVisibility(View.GONE);
                if (PhotoSelectManager.getInstance().getCount() > 0) {
                    // The fragment gets a new list holding the current selection, so structural
                    // edits to its list do not alter the manager's list; an empty selection just
                    // clears any previous list.
                    albumFragment.selectedPhotos = new ArrayList<>();
                    albumFragment.selectedPhotos.addAll(PhotoSelectManager.getInstance().selectedPhotos);
                } else if (albumFragment.selectedPhotos != null) {
                    albumFragment.selectedPhotos.clear();
                }
                albumFragment.reloadPhotoGrid();
                slidingLayout.setTouchEnabled(false);
            }

            @Override public void onPanelCollapsed(View panel) {
                Logger.debug(TAG, "onPanelCollapsed");
                // Collapsing restores the bottom bar and hides the album title.
                albumFragment.clickAction = 2;
                albumFragment.hideTitleBar();
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override public void onPanelAnchored(View panel) {
                Logger.debug(TAG, "onPanelAnchored");
                albumFragment.clickAction = 0;
                albumFragment.hideTitleBar();
                bottomBar.setVisibility(View.VISIBLE);
                // Anchoring the panel hides the soft keyboard so both do not share the screen.
                KeyboardUtil.hideKeyboard(contentEdit);
                if (isPanelAnchoredPending) {
                    albumFragment.reloadPhotoGrid();
                    photoAdapter.notifyDataSetChanged();
                    isPanelAnchoredPending = true;
                }
            }

            @Override public void onPanelHidden(View panel) {
                Logger.debug(TAG, "onPanelHidden");
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        // 监听键盘出现
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                    if (heightDiff > 250) { // if more than 250 pixels, its probably a keyboard...
                        collapseBottomPanel();
                        selectBottomButton(0);
                    }
                } catch (Exception e) {
                    // Layout measurement errors are only logged so the listener keeps running on
                    // later layouts.
                    Logger.printError(e.getMessage());
                }
            }
        });
        rootLayout.setOnClickListener(this);
        // 添加url输入回调
        urlHelper.urlListener = new EnterUrlDialog.UrlInputListener() {
            // A URL that differs from the current link replaces the photos, loads a preview,
            // clears the editor when it holds the same URL, locks the panel and hides the camera;
            // resubmitting the same URL only deselects the buttons.
            @Override public void onUrlSubmitted(String url) {
                // 关闭当前选择
                selectBottomButton(0);
                if (TextUtils.isEmpty(htmlUrl) || !htmlUrl.equals(url)) {
                    PhotoSelectManager.getInstance().clear(); // 清空数据
                    photoAdapter.notifyDataSetChanged();
                    htmlUrl = url;
                    urlView.load(url, null);
                    String contentUrl = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(htmlUrl) && htmlUrl.equals(contentUrl)) {
                        contentEdit.setText(""); //如果网址输入框的内容和下面框内内容一样, 则清空下面的框.
                    }
                    collapseBottomPanel();
                    slidingLayout.setTouchEnabled(false);
                    cameraButton.setVisibility(View.GONE);
                }
            }

            @Override public void onClose() {
                selectBottomButton(0);
            }
        };
        urlView.setOnMomentUrlListener(new MomentUrlView.UrlListener() {
            // Closing the preview drops the link and restores the camera; the post button is
            // disabled only if the editor is also empty, because photos cannot coexist with a
            // link.
            @Override public void onClose() {
                htmlUrl = null;
                urlHelper.clearInput();
                cameraButton.setVisibility(View.VISIBLE);
                if (isEmptyText(contentEdit.getText().toString())) {
                    setTitleRightTextColor(getResources().getColorStateList(R.color.btn_post_nor)).setEnabled(false);
                }
            }
            @Override public void onLoaded() {
                // A loaded preview is enough content to post, so the button is enabled even with
                // empty text.
                setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
            }
            @Override public void onLoadingClick() {
                // Tapping a loading preview with photos selected hides the keyboard and collapses
                // the panel.
                if (photoAdapter.getCount() > 0) {
                    KeyboardUtil.hideKeyboard(contentEdit);
                    collapseBottomPanel();
                }
            }
        });
        // Order does not matter to selectBottomButton; calling it with 0 deselects every entry
        // because no button has that id.
        bottomButtons = new ImageView[] {
                emojiButton, cameraButton, urlButton, moreButton
        };
        isPosting = false;
        // Link mode: the photo grid, camera and link buttons are hidden, the panel is locked as
        // collapsed, and urlView cannot be closed by the user.
        if (!TextUtils.isEmpty(htmlUrl) && StringUtils.isUrl(htmlUrl)) {
            photoGrid.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            urlButton.setVisibility(View.GONE);
            slidingLayout.setTouchEnabled(false);
            albumFragment.clickAction = 2;
            urlView.closeHidden = true;
            // With a prepared bean the preview is rendered directly and loading stopped; otherwise
            // urlView fetches the page, using htmlTitle from a shared subject.
            if (htmlBean != null) {
                urlView.htmlBean = htmlBean;
                urlView.url = htmlUrl;
                urlView.stopLoading();
                urlView.show();
                urlView.showHtml(urlView.htmlBean);
            } else {
                urlView.load(htmlUrl, htmlTitle);
            }
            urlView.clearFocus();
        }
        if (!TextUtils.isEmpty(shareText)) {
            // Caret placed at the end of the prefilled text.
            contentEdit.setText(shareText);
            contentEdit.setSelection(shareText.length());
        }
        // 弹出图片选择组件
        if (imagePaths != null && imagePaths.length > 0) {
            for (int i = 0; i < imagePaths.length; i++) {
                // Files inside this app's data directory are skipped unless the launcher is this
                // same package; without a result-starting caller getCallingPackage gives no match,
                // so the check applies.
                if (!getPackageName().equals(getCallingPackage()) && isAppPrivateFile(imagePaths[i])) {
                    continue;
                }
                PhotoSelectManager.getInstance().addPhoto(imagePaths[i], getString(R.string.dynamic_all_images));
            }
            // Launcher images open the album picker with request code 7 so they can be adjusted;
            // share launches post them as they are.
            if (!isFromShare) {
                SelectAlbumActivity.startWithOptions(this, 7, true, true, maxPhotoCount, albumName, photoWidth, photoHeight, true, true);
            }
        }
        // The more button is hidden in every mode.
        moreButton.setVisibility(View.GONE);
    }

    /**
     * 提交动态
     */
    @SuppressLint({ "NewApi", "DefaultLocale" })
    final void submitMoment() {
        // Prevents a second submission while one is in flight; isPosting is reset on every failure
        // path and in the callback.
        if (isPosting) {
            return;
        }
        // 记录置顶照片引导标记
        if (!SystemConfig.getInstance().getBoolean("guide_top_photo_" + accountInfo.getAccountHelpInfo().getUserId(), false)) {
            SystemConfig.getInstance().putBoolean("guide_top_photo_" + accountInfo.getAccountHelpInfo().getUserId(), true);
            SystemConfig.getInstance().commit();
        }
        final int count = PhotoSelectManager.getInstance().getCount();
        // Nothing to post means no text, no photos and no link preview; only a toast is shown.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && count == 0 && urlView.getHtmlBean() == null) {
            ToastUtils.showToast(R.string.dynamic_input_no_empty);
        } else if (!isFromShare && !isExternalShare || checkNetwork(false)) {
            setTitleRightTextColor(getResources().getColorStateList(R.color.btn_post_nor)).setEnabled(false);
            if (!isFromShare && !isExternalShare) {
                // Ordinary posts show the wait dialog, share posts a progress dialog; both are
                // dismissed with showWaitDialog(null, false).
                showWaitDialog(getString(R.string.dynamic_submit_sending), true);
            } else {
                showProgressDialog(getString(R.string.dynamic_submit_sending), true, false);
            }
            isPosting = true;
            // computeResult builds and stores the moment and returns a Boolean, which onResult
            // then uses to finish, retry or repost.
            ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                private String content;
                @Override public Object computeResult(Object inputData) {
                    // Returning false after destruction makes onResult clear the selection and
                    // stop.
                    if (isDestroyed) {
                        return false;
                    }
                    int count = PhotoSelectManager.getInstance().getCount();
                    long curTime = System.currentTimeMillis();
                    // Without clientId a fresh moment gets a client id of a random code followed
                    // by the current time; with one, the stored draft is reused or recreated with
                    // the same id.
                    if (TextUtils.isEmpty(clientId)) {
                        moment = new Moment();
                        moment.setClientId(MomentModule.randomCode() + curTime);
                        moment.setType(1);
                    } else { // 读取草稿箱
                        moment = SnsDbManager.getMomentByClientId(clientId);
                        if (moment == null) {
                            moment = new Moment();
                            moment.setClientId(clientId);
                        }
                    }
                    moment.setUserName(accountInfo.getUserName());
                    moment.setNickName(accountInfo.getNickName());
                    moment.setSex(accountInfo.getSex());
                    moment.setTimestamp(curTime);
                    moment.setStatus(11);
                    content = contentEdit.getText().toString();
                    HtmlBean bean = null;
                    bean = urlView.getHtmlBean();
                    // Text that is a lone URL, with no photos and no preview, is parsed into a
                    // link; if parsing succeeds the text is emptied so the URL is not posted
                    // twice.
                    if (bean == null && !TextUtils.isEmpty(content) && count == 0) {
                        if (StringUtils.isUrl(content)) {
                            bean = HtmlParser.parse(contentEdit.getContext(), content);
                            if (bean != null) { // 判定为URL分享，置空内容
                                content = "";
                            }
                        }
                    }
                    // A URL in urlView without a parsed bean still becomes a link, with its host
                    // derived and empty title and image.
                    if (bean == null) {
                        if (!TextUtils.isEmpty(urlView.getUrl())) {
                            bean = new HtmlBean();
                            bean.url = urlView.getUrl();
                            bean.host = HtmlParser.getHost(bean.url);
                            bean.title = "";
                            bean.firstImgURL = "";
                        }
                    }
                    if (bean != null) {
                        moment.setHtmlHost(bean.host);
                        moment.setHtmlImage(bean.firstImgURL);
                        moment.setHtmlTitle(bean.title);
                        moment.setHtmlUrl(bean.url);
                        // A link with no text gets the default link caption as content.
                        if (TextUtils.isEmpty(content)) { // 如果包含url,但是内容为空，默认显示复制链接
                            content = getString(R.string.moments_link_copy_txt);
                        }
                    }
                    // Mentioned friends become an array of user names in pick order, duplicates
                    // included.
                    if (mentionedFriends.size() > 0) {
                        int length = mentionedFriends.size();
                        String[] userArr = null;
                        if (length == 0) {
                            userArr = null;
                        } else {
                            userArr = new String[length];
                            for (int i = 0; i < length; i++) {
                                userArr[i] = mentionedFriends.get(i).getUserName();
                            }
                        }
                        moment.atUserArr = userArr;
                    }
                    moment.setContent(content);
                    if (nearLocation != null) {
                        moment.setAddress(nearLocation.name);
                        moment.setLatitude(nearLocation.latitude);
                        moment.setLongitude(nearLocation.longitude);
                    }
                    // Draft path: an existing row is updated, its media rows deleted and rebuilt
                    // from moment.medias; otherwise createMoment creates the record and returns
                    // the moment used from here on.
                    if (!TextUtils.isEmpty(clientId)) { // 入库、更新草稿箱
                        Moment savedMoment = SnsDbManager.getMomentByClientId(moment.getClientId());
                        if (savedMoment != null) {
                            moment.setId(savedMoment.getId());
                            SnsDbManager.updateMoment(moment);
                        }
                        SnsDbManager.deleteMediasByMomentId(moment.getMomentId());
                        if (moment.isExistMedias()) {
                            for (int i = 0; i < moment.medias.size(); i++) {
                                MomentMedia media = moment.medias.get(i);
                                MomentMedia m = getSnsManager().createMedia(moment.getMomentId(), i, media.getFilePath(), media.getType(), media.getWidth(), media.getHeigth(), media.getQualityType());
                                SnsDbManager.saveMedia(m);
                            }
                        }
                    } else { // 直接发表
                        moment = getSnsManager().createMoment(moment.getClientId(), moment.getContent(), moment.getLongitude(), moment.getLatitude(), moment.getAddress(), moment.getType(), moment.atUserArr, bean, shareData);
                    }
                    // Each selected photo with a path becomes a media record indexed by its
                    // selection position, so a skipped entry leaves a gap; share posts also run
                    // updateMediaFile on each.
                    if (count > 0) {
                        List<MomentMedia> mediaList = new ArrayList<MomentMedia>();
                        List<String> imagePaths = new ArrayList<String>();
                        for (int i = 0; i < count; i++) {
                            // Checked per photo because measuring and saving several images can
                            // take long enough for the user to leave.
                            if (isDestroyed) {
                                return false;
                            }
                            SelectPhotoBean photoBean = PhotoSelectManager.getInstance().getPhoto(i);
                            if (photoBean != null && !TextUtils.isEmpty(photoBean.imagePath)) {
                                String filepath = photoBean.imagePath;
                                int[] array = ImageUtils.getImageSize(filepath);
                                int width = array[0];
                                int heigth = array[1];
                                MomentMedia media = getSnsManager().createMedia(moment.getMomentId(), i, filepath, photoBean.type, width, heigth, photoBean.qualityType);
                                // 入库
                                SnsDbManager.saveMedia(media);
                                if (isFromShare) {
                                    updateMediaFile(media, i);
                                }
                                mediaList.add(media);
                                imagePaths.add(photoBean.imagePath);
                            }
                        }
                        if (mediaList.size() > 0) {
                            // Medias are attached only if at least one photo produced a record.
                            moment.medias = mediaList;
                        }
                        CoreManager2.getInstance().getSnsManager();
                        // Marks the posted image paths through MomentModule.markShownNew.
                        MomentModule.markShownNew(imagePaths);
                    }
                    return true;
                }

                @Override public void onResult(Object inputData) {
                    // Destruction is checked first, so a finished task never touches dismissed
                    // views.
                    boolean isSuccess = (Boolean) inputData;
                    if (isDestroyed) {
                        PhotoSelectManager.getInstance().clear();  // 强制退出时清除残留的用户选择图片
                        return;
                    }
                    // Failure leaves the screen open with the button re-enabled so the user can
                    // retry.
                    if (!isSuccess) {
                        ToastUtils.showToast(R.string.dynamic_send_failure);
                        setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
                        showWaitDialog(null, false);
                        isPosting = false;
                        return;
                    } else if (!isFromShare && !isExternalShare) {
                        PhotoSelectManager.getInstance().clear();
                        isPosting = false;
                        showWaitDialog(null, false);
                        if (shareData != null) {
                            moment.appPackage = shareData.appPackage;
                            moment.appName = shareData.appName;
                            moment.appDownUrl = shareData.appDownUrl;
                            getSnsManager().currentMoment = moment;
                            com.syvitia.android.linkmessenger.ui.main.MainActivity.startWithFragment(MomentAddActivity.this, 2);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("extra_clientid_add", moment.getClientId());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                        return;
                    }
                    // Share posts are sent by repostMoment; storing clientId first lets the
                    // callback filter match this moment and lets onDestroy delete it if it never
                    // succeeds. Any result other than -1 waits for onPostResult.
                    if (checkNetwork(false)) {
                        clientId = moment.getClientId();
                        int result = getSnsManager().repostMoment(clientId);
                        if (result != -1) {
                            return;
                        }
                        // fail
                        ToastUtils.showToast(R.string.more_social_msg_share_fail);
                    } else {
                        ToastUtils.showToast(R.string.notice_tip_txt_network);
                    }
                    showWaitDialog(null, false);
                    isPosting = false;
                    setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
                }
            });
        } else {
            ToastUtils.showNetworkError();
        }
    }

    private void updateMediaFile(final MomentMedia media, final int index) {
        // A zero rotation lets the original file stand as the large image URL.
        int digree = ImageUtils.getRotateDegree(media.getFilePath());
        if (digree == 0) {
            media.setUrlBig(media.getFilePath());
        }
        boolean result;
        String resultPath = null;
        // Media type 1 from FileUtils.getMediaType sets type 6 with quality 0, anything else type
        // 2; the branch below depends on these values.
        if (com.syvitia.app.common.util.FileUtils.getMediaType(media.getFilePath()) == 1) {
            media.setType(6);
            media.setQualityType(0);
        }else {
            media.setType(2);
        }
        // These items are copied, or rotated when the degree is non-zero, into the media directory
        // under mediaId, index and user id joined; for mediaId "m1", index 2 and user 55 the name
        // ends in "m1255". Others go through compressImage.
        if (media.getQualityType() == 1 || media.getType() == 6) { // 强制转换 or 视频
            resultPath = com.syvitia.app.common.util.FileUtils.getMediaDir() + '/' + media.getMediaId() + index + accountInfo.getAccountHelpInfo().getUserId();
            if (media.getType() == 6 || digree == 0) {
                result = FileUtils.copyFile(media.getFilePath(), resultPath);
            }else {
                result = ImageUtils.rotateImage(digree, media.getFilePath(), resultPath);
            }
            if (result) {
                media.setFilePath(resultPath);
            }else {
                // A failed copy or rotate leaves resultPath null, so the media keeps its source
                // path and no database update happens.
                resultPath = null;
            }
        }else {
            resultPath = com.syvitia.app.common.util.FileUtils.compressImage(media.getFilePath(), media.getClientId(), media.getQualityType() == 0);
        }
        // On success the new file's measured size replaces the stored one when it differs; for
        // example a record of 4000×3000 whose output measures 3000×4000 takes the new values
        // before the row is updated.
        if (!TextUtils.isEmpty(resultPath)) {
            media.setFilePath(resultPath);
            int[] array = ImageUtils.getImageSize(resultPath);
            int width = array[0];
            int heigth = array[1];
            if (width != media.getWidth() || heigth != media.getHeigth()) {
                media.setWidth(width);
                media.setHeigth(heigth);
            }
            // update mediaFile
            SnsDbManager.updateMedia(media);
        }
    }

    @Override
    protected void onResume() {
        // Each resume re-evaluates the post button, since selections made in other screens change
        // what can be posted.
        super.onResume();
        KeyboardUtil.hideKeyboard(contentEdit);
        updatePostButton();
        // 移除已不存在的照片
        List<SelectPhotoBean> invalidPhotos = new ArrayList<SelectPhotoBean>();
        int photoCount = photoAdapter.getCount();
        for (int i = 0; i < photoCount; i++) {
            SelectPhotoBean photoBean = PhotoSelectAdapter.getPhotoAt(i);
            if (TextUtils.isEmpty(photoBean.imagePath) || !FileUtils.exists(photoBean.imagePath)) {
                invalidPhotos.add(photoBean);
            }
        }
        if (invalidPhotos.size() > 0) {
            for (int i = 0; i < invalidPhotos.size(); i++) {
                PhotoSelectManager.getInstance().removePhoto(invalidPhotos.get(i).imagePath);
            }
            photoAdapter.notifyDataSetChanged();
            albumFragment.reloadPhotoGrid();
            // After a removal the grids are already refreshed, so the extra refresh below is
            // skipped for this resume only.
            shouldRefreshAdapter = false;
        }
        // Refreshes immediately and again after 500 ms, unless a post is running or the screen is
        // destroyed by then.
        if (photoAdapter.getCount() > 0 && !isPosting && shouldRefreshAdapter) {
            photoAdapter.notifyDataSetChanged();
            mHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (!isPosting && !isDestroyed) {
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }
        // The last album and scroll position are kept in albumName, photoWidth and photoHeight and
        // passed to SelectAlbumActivity so the picker reopens where the user left.
        albumName = PhotoSelectManager.getInstance().currentAlbum;
        photoWidth = PhotoSelectManager.getInstance().lastPosition;
        photoHeight = PhotoSelectManager.getInstance().lastOffset;
        // Resets the skip flag so the next resume refreshes normally.
        if (!shouldRefreshAdapter) {
            shouldRefreshAdapter = true;
        }
        // The link button shows only with no photos, no external link share and no share payload,
        // matching the rule that photos and links do not mix.
        if (photoAdapter.getCount() == 0 && !isExternalShare && shareData == null) {
            urlButton.setVisibility(View.VISIBLE);
        } else {
            urlButton.setVisibility(View.GONE);
        }
        // In link mode the editor gets focus and the keyboard 500 ms after resume, if no post
        // started and the screen is alive.
        if (!TextUtils.isEmpty(htmlUrl)) {
            mHandler.postDelayed(new Runnable() { // 弹出输入法框,
                @Override public void run() {
                    if (!isPosting && !isDestroyed) {
                        contentEdit.requestFocus();
                        KeyboardUtil.showKeyboard(contentEdit);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        KeyboardUtil.hideKeyboard(contentEdit);
        Logger.info(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so pending runnables and the posting task stop touching views.
        isDestroyed = true;
        // Unposted share moments stored under clientId are deleted when the screen goes away;
        // ordinary drafts are kept.
        if (!isPosted && (isFromShare || isExternalShare) && getSnsManager() != null) {
            if (!TextUtils.isEmpty(clientId)) {
                getSnsManager().deleteObject(clientId, 1, 0);
            }
        }
        // Clears the image loader's memory cache when the screen is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }
    
    /**
     * Used by the link view listener to test editor emptiness.
     */
    static boolean isEmptyText(String s) {
        return TextUtils.isEmpty(s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled screens change nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3: // 选择地址返回
                if (data != null) {
                    // The location screen can report that the location should not be shown, which
                    // clears it; otherwise its bean is stored and displayed.
                    boolean isshow = data.getBooleanExtra("extrs_result_location_isshow", true);
                    if (isshow) {
                        nearLocation = (NearLocationBean) data.getSerializableExtra("extrs_result_location_info");
                        showLocation();
                    } else {
                        clearLocation();
                    }
                }
                break;
            case 7: // 选择照片
                // Both grids refresh now and again after 500 ms; shouldRefreshAdapter is set false
                // so the following onResume skips its own extra refresh.
                if (albumFragment != null && photoAdapter != null) {
                    albumFragment.reloadPhotoGrid();
                    photoAdapter.notifyDataSetChanged();
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            photoAdapter.notifyDataSetChanged();
                        }
                    }, 500);
                    shouldRefreshAdapter = false;
                    // The panel collapses unless it is already collapsed (clickAction 2).
                    if (albumFragment.clickAction != 2) {
                        collapseBottomPanel();
                    }
                    // For a screen launched with images, returning without data counts as giving
                    // up: the selection is cleared and the screen closes; with data imagePaths is
                    // nulled so later results never close it.
                    if (imagePaths != null) {
                        if (data == null) { // 取消后关闭 Activity
                            // 清空数据
                            PhotoSelectManager.getInstance().clear();
                            finish();
                            break;
                        } else {
                            imagePaths = null;
                        }
                    }
                }
                break;
            case 8: // 拍照
                // Viewer edits may delete or reorder photos, so both grids reload and onResume
                // skips its extra refresh.
                shouldRefreshAdapter = false;
                albumFragment.reloadPhotoGrid();
                photoAdapter.notifyDataSetChanged();
                break;
            case 100: // 创建照片选择
                shouldRefreshAdapter = false;
                // The camera writes to PhotoSelectManager.cameraImagePath; nothing happens if the
                // file is missing or the path empty.
                final String filepath = PhotoSelectManager.cameraImagePath;
                if (!TextUtils.isEmpty(filepath) && FileUtils.exists(filepath)) {
                    showWaitDialog(getString(R.string.msg_waiting), true);
                    ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                        @Override public Object computeResult(Object inputData) {
                            String newPath = com.syvitia.app.common.util.FileUtils.scaleImage(MomentAddActivity.this, filepath, screenWidth, screenHeight);
                            // When scaling produced a new file the original is deleted and the
                            // scaled one selected; when it returned the same path the original is
                            // selected as is.
                            if (!newPath.equals(filepath)) {
                                FileUtils.deleteFile(filepath);
                                PhotoSelectManager.getInstance().addCameraPhoto(newPath, "Camera", true, PhotoSelectManager.getInstance().getQualityType());
                            } else {
                                PhotoSelectManager.getInstance().addCameraPhoto(filepath, "/LINK Messenger".replace("/", ""), true, PhotoSelectManager.getInstance().getQualityType());
                            }
                            // The bean added to the album grid always points at newPath, the file
                            // actually kept in either case.
                            SelectPhotoBean bean = new SelectPhotoBean();
                            bean.imagePath = newPath;
                            bean.albumName = "Camera";
                            bean.isTempFile = false;
                            bean.isSelected = true;
                            bean.isNewCamera = true;
                            bean.type = 2;
                            bean.imageId = String.valueOf(System.currentTimeMillis());
                            return bean;
                        }

                        @Override public void onResult(Object inputData) {
                            SelectPhotoBean bean = (SelectPhotoBean) inputData;
                            SelectAblumFragment fragment = albumFragment;
                            SelectPhotoAdapter gridAdapter = fragment.photoAdapter;
                            if (bean != null) {
                                int gridCount = gridAdapter.getCount();
                                boolean hasCameraItem = false;
                                for (int i = 0; i < gridCount; i++) {
                                    // The grid's camera entry is identified by the imageId
                                    // "Camera"; the new photo goes right after it, or first when
                                    // there is none.
                                    if ("Camera".equals(gridAdapter.getPhoto(i).imageId)) {
                                        hasCameraItem = true;
                                        break;
                                    }
                                }
                                // 有拍照入口时插在其后
                                if (hasCameraItem) {
                                    gridAdapter.list.add(1, bean);
                                } else {
                                    gridAdapter.list.add(0, bean);
                                }
                                // Trims the last entry when the grid held more than 8 before the
                                // insert, and the check below trims again whenever the adapter
                                // still reports more than 8.
                                if (gridCount > 8) {
                                    gridAdapter.list.remove(gridAdapter.list.size() - 1);
                                }
                                gridAdapter.notifyDataSetChanged();
                            }
                            if (fragment.photoAdapter.getCount() > 8) {
                                SelectPhotoAdapter fragmentAdapter = fragment.photoAdapter;
                                int lastIndex = fragment.photoAdapter.getCount() - 1;
                                fragmentAdapter.list.remove(lastIndex);
                                fragmentAdapter.notifyDataSetChanged();
                            }
                            photoAdapter.notifyDataSetChanged();
                            setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
                            showWaitDialog(null, false);
                            // With the album fully expanded the new photo completes the selection
                            // at once through finishSelection(true).
                            if (albumFragment != null && albumFragment.clickAction == 1) {
                                albumFragment.finishSelection(true);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /***
     * 更新地址信息显示
     */
    private void showLocation() {
        // Does nothing without a location, so restoring a screen with none keeps the default row.
        if (nearLocation != null) {
            locationText.setText(nearLocation.name);
            // The selected state uses a different right padding dimension to make room for the
            // delete view shown next to it.
            locationText.setPadding(0, 0, (int)getResources().getDimension(R.dimen.moment_location_sel_right), 0);
            locationText.setTextColor(getResources().getColorStateList(R.color.coffee_deep));
            locationIcon.setImageResource(R.drawable.ic_location_active);
            locationDeleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空地址信息
     */
    private void clearLocation() {
        // Resets to the placeholder text, grey icon and hidden delete view, then drops the stored
        // location.
        locationText.setText(getString(R.string.libs_select_location));
        locationText.setPadding(0, 0, (int)getResources().getDimension(R.dimen.moment_location_nosel_right), 0);
        locationText.setTextColor(getResources().getColorStateList(R.color.txt_remark));
        locationIcon.setImageResource(R.drawable.ic_location_gray);
        locationDeleteView.setVisibility(View.GONE);
        nearLocation = null;
    }

    /**
     * 关闭
     */
    private void cancel() {
        KeyboardUtil.hideKeyboard(contentEdit);
        String contentStr = contentEdit.getText().toString().trim();
        final int imagechose = PhotoSelectManager.getInstance().getCount();
        // With no trimmed text, no photos and no visible link preview the screen closes at once;
        // anything entered triggers a confirm dialog.
        if (TextUtils.isEmpty(contentStr) && imagechose <= 0 && (urlView==null||!urlView.isShown())) {
            PhotoSelectManager.getInstance().clear();
            finish();
        } else {
            DialogUtils.showNoticeResDialog(MomentAddActivity.this, R.string.profile_edit_cancel_text, R.string.common_edit_btn_giveup, R.string.common_edit_btn_goonedit,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // Giving up deletes the stored moment for clientId, clears the shared
                        // selection and closes; the null second listener keeps the user editing.
                        if (!TextUtils.isEmpty(clientId)) {
                            getSnsManager().deleteObject(clientId, 1, 0);
                        }
                        PhotoSelectManager.getInstance().clear();
                        finish();
                    }
                }, null).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled one layer at a time: first the mention list, then an expanded album
        // (closed without applying), then an anchored panel, and only then cancel; super.onKeyDown
        // is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (contactList.isShown()) {
                contactList.setVisibility(View.GONE);
            } else  {
                if (albumFragment != null) {
                    if (albumFragment.clickAction == 1) {
                        albumFragment.finishSelection(false);
                        return false;
                    } else if (albumFragment.clickAction == 0) {
                        collapseBottomPanel();
                        return false;
                    }
                }
                cancel();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                cancel();
                StatisticsAgent.getInstance().onEvent("02022000");
                break;
            case R.id.root_view:
                KeyboardUtil.hideKeyboard(contentEdit);
                break;
            case R.id.btn_emoji:
                // The emoji button toggles: a second press closes the panel and returns to the
                // keyboard.
                if (bottomIndex == 1) {
                    selectBottomButton(0);
                    bottomIndex = 0;
                    collapseBottomPanel();
                    contentEdit.requestFocus();
                    KeyboardUtil.showKeyboard(contentEdit);
                } else {
                    StatisticsAgent.getInstance().onEvent("02021000");
                    KeyboardUtil.hideKeyboard(contentEdit);
                    // The keyboard is hidden first and the panel opened 400 ms later, since the
                    // global layout listener collapses the panel while the keyboard is still
                    // taller than 250 pixels.
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            selectBottomButton(R.id.btn_emoji);
                            if (slidingLayout != null && !isDestroyed) {
                                switchBottomFragment(1); // 表情
                                // Emoji panel anchors at 0.53 of the height, lower than the
                                // album's 0.6, with dragging disabled and a panel height of 600.
                                float anchorPoint = 0.53f;
                                slidingLayout.setAnchorPoint(anchorPoint);
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                                slidingLayout.smoothSlideTo(anchorPoint, 0);
                                slidingLayout.setTouchEnabled(false);
                                NSystemEmojiFragment.setPanelHeight(600);
                            }
                        }
                    }, 400);
                }
                break;
            case R.id.dynamic_add_location_view: //地址点击
                // Opens the location picker with request code 3, passing the current location so
                // it can be preselected.
                SelectNearLocationActivity.start(this, 3, nearLocation);
                StatisticsAgent.getInstance().onEvent("02010300");
                break;
            case R.id.rl_location_delete: //删除地址
                clearLocation();
                break;
            case R.id.dynamic_add_bottom_camera_img: //相册
                selectBottomButton(R.id.dynamic_add_bottom_camera_img);
                collapseBottomPanel();
                // The album picker opens with request code 7, the current limit and the last album
                // position.
                SelectAlbumActivity.startWithOptions(this, 7, true, true, maxPhotoCount, albumName, photoWidth, photoHeight, true, true);
                StatisticsAgent.getInstance().onEvent("02020000");
                break;
            case R.id.dynamic_add_bottom_url_img: //链接
                selectBottomButton(R.id.dynamic_add_bottom_url_img);
                collapseBottomPanel();
                // While a preview is loading the dialog is refused with a toast; otherwise it is
                // prefilled with the editor text if that contains a URL, else with the current
                // link.
                if (!urlView.loading) {
                    KeyboardUtil.hideKeyboard(contentEdit);
                    String contentString = contentEdit.getText().toString();
                    if (StringUtils.containsUrl(contentString)) {
                        urlHelper.show(contentString);
                    } else {
                        urlHelper.show(htmlUrl);
                    }
                } else {                    
                    ToastUtils.showToast(R.string.msg_operating);
                }
                StatisticsAgent.getInstance().onEvent("02010400");
                break;
            case R.id.tv_right: //发表
                if (isFromPostEvent) {
                    StatisticsAgent.getInstance().onEvent("03030502");
                }
                // 流量提醒：所选图片总大小过大时先确认再发表
                if (SystemConfig.getInstance().isTrafficTipEnabled()) {
                    int count = PhotoSelectManager.getInstance().getCount();
                    if (count > 0) {
                        long size = 0;
                        for (int i = 0; i < count; i++) {
                            SelectPhotoBean photoBean = PhotoSelectManager.getInstance().getPhoto(i);
                            size += FileUtils.getFileSize(photoBean.imagePath);
                        }
                        if (size >= 5242880L) {
                            DialogUtils.showNoticeResDialog(MomentAddActivity.this, R.string.gif_post_tips_txt, R.string.gif_post_tips1_btn, R.string.gif_post_tips2_btn, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitMoment();
                                }
                            }, null).show();
                        } else {                            
                            submitMoment();
                        }
                    } else {
                        submitMoment();
                    }
                } else {
                    submitMoment();
                }
                // The post statistics event is sent on every press, even when the confirm dialog
                // is pending.
                StatisticsAgent.getInstance().onEvent("02018000");
                break;
            default:
                break;
        }
    }
    
    public final void selectBottomButton(final int id) {
        // Exactly one button whose id matches is selected; any id not in the array deselects all.
        for (ImageView iv : bottomButtons) {
            if (iv.getId() != id) {
                iv.setSelected(false);
            } else {
                iv.setSelected(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true so onCreate keeps the selection after recreation.
        outState.putBoolean("flag_is_taken", true);
        outState.putString(EXTRA_HTML_URL, htmlUrl);
        outState.putBoolean(EXTRA_IS_EXT_URL, isExternalShare);
        outState.putParcelable(EXTRA_HTML_BEAN, htmlBean);
        outState.putString(EXTRA_EXT_ACTION, shareAction);
        outState.putString("data_for_share_service", shareServiceData);
        outState.putString(EXTRA_EXT_ACTION, shareAction);
        // The location is saved so showLocation can restore it.
        outState.putSerializable(EXTRA_NEAR_INFO, nearLocation);
    }

    // ===============================以下是分享功能===============================
    /**
     * 解析外部分享文本信息，可能是热点时间也可能是url
     * @param data 内容
     */
    @SuppressLint("DefaultLocale") private void parseSharedText(final String data) {
        // Text before a link is cut off: with "Read this " followed by a link, the https index is
        // 10 and only the link is kept; an index of 0 needs no cut.
        if (!TextUtils.isEmpty(data)) { // 截取"http://"and"https://"几种类型
            String text = data.trim();
            int https = text.toLowerCase().indexOf("https://");
            if (https > 0) {
                text = text.substring(https, text.length());
            }
            int http = text.toLowerCase().indexOf("http://");
            if (http > 0) {
                text = text.substring(http, text.length());
            }
            // A string that passes isUrl becomes an external link, anything else becomes the
            // editor text.
            if (StringUtils.isUrl(text)) {
                isExternalShare = true;
                htmlUrl = text;
            } else {
                shareText = text;
            }
        }
    }

    /**
     * 解析外部分享图片，可能携带文本信息
     * @param uri 图片
     * @param data 携带的文本信息
     */
    private void handleSharedImage(Uri uri, String data) {
        // A URL in the caption turns the share into a link share; the URL is stripped from the
        // text and the image is not added.
        if (!TextUtils.isEmpty(data)) {
            // 截取URL进入地址栏
            String url = StringUtils.extractUrl(data);
            if (!TextUtils.isEmpty(url)) {
                isExternalShare = true;
                htmlUrl = url;
                shareText = data.replace(url, "");
                return;
            } else {
                shareText = data;
            }
        }
        if (uri != null) {
            // The image is added only below the limit and only if it is outside the app data
            // directory; otherwise the limit toast is shown.
            if (PhotoSelectManager.getInstance().getCount() < maxPhotoCount) {
                String imagePath = com.syvitia.app.common.util.FileUtils.getPathFromUri(this, uri);
                if (isAppPrivateFile(imagePath)) {
                    return;
                }
                PhotoSelectManager.getInstance().addPhoto(imagePath, null);
            } else {
                ToastUtils.showMessage(getString(R.string.dynamic_photo_select_max).replace("1$", String.valueOf(maxPhotoCount)));
            }
        }
    }

    /**
     * 处理外部分享照片，处理截取最大数
     * @param uriList 照片列表
     */
    private void addSharedImages(List<Uri> uriList) {
        if (uriList != null) {
            // Extra URIs are dropped: 12 images with a limit of 9 keep the first 9 and show the
            // limit toast; existing selection is not counted.
            if (uriList.size() > maxPhotoCount) {
                // 超出部分舍去
                uriList = uriList.subList(0, maxPhotoCount);
                ToastUtils.showMessage(getString(R.string.dynamic_photo_select_max).replace("1$", String.valueOf(maxPhotoCount)));
            }
            for (Uri image : uriList) {
                final String imagePath = com.syvitia.app.common.util.FileUtils.getPathFromUri(this, image);
                if (isAppPrivateFile(imagePath)) {
                    continue;
                }
                PhotoSelectManager.getInstance().addPhoto(imagePath, null);
            }
        }
    }

    /**
     * 判断路径是否位于本应用的私有数据目录内
     * @param path 文件路径
     */
    private boolean isAppPrivateFile(String path) {
        // An empty path is not private, so the check lets it pass to the selection.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            // Canonical paths resolve symbolic links and dot segments before comparing; the
            // separator suffix keeps a sibling directory whose name merely starts with the data
            // path from matching.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as private, so it is skipped.
            return true;
        }
    }

    /** 关闭底部选择相册（布局回到原位） */
    final void collapseBottomPanel() {
        if (slidingLayout != null) {
            // Slides to offset 0 then records the collapsed state, which triggers
            // onPanelCollapsed.
            slidingLayout.smoothSlideTo(0, 0);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /** 弹出底部相册布局 */
    final void showBottomPanel() {
        if (slidingLayout != null && !isDestroyed) {
            KeyboardUtil.hideKeyboard(contentEdit);
            // The album panel anchors at 0.6 of the height and then shows the photo fragment; the
            // keyboard is hidden first so the layout listener does not collapse it.
            float anchorPoint = 0.6f;
            slidingLayout.setAnchorPoint(anchorPoint);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            slidingLayout.smoothSlideTo(anchorPoint, 0);
            switchBottomFragment(2);
        }
    }

    final Fragment switchBottomFragment(int index) {
        // Walks every tag: the target is added if absent or shown if present, and any other
        // visible fragment is hidden, all with commitAllowingStateLoss so calls from delayed
        // runnables do not throw.
        fragmentManager = getSupportFragmentManager();
        String tag = FRAGMENT_TAGS[index];
        BaseFragment fragment = null;
        for (String fTag : FRAGMENT_TAGS) {
            Fragment fm = fragmentManager.findFragmentByTag(fTag);
            if (fm == null && tag.equals(fTag)) {
                switch (index) {
                    case 1:
                        if (emojiFragment == null) {                        
                            emojiFragment = new NSystemEmojiFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("sysemoji_flag", 1);
                            emojiFragment.setArguments(bundle);
                        }
                        fragment = emojiFragment;
                        break;
                    case 2:
                        ensureAlbumFragment();
                        fragment = albumFragment;
                        break;
                    default:
                        fragment = null;
                        break;
                }
                fragmentManager.beginTransaction().add(R.id.fl_bottom, fragment, fTag).commitAllowingStateLoss();
            } else if (fm != null && tag.equals(fTag)) {
                fragmentManager.beginTransaction().show(fm).commitAllowingStateLoss();
            } else if ((fm != null && !tag.equals(fTag)) && !fm.isHidden()) {
                fragmentManager.beginTransaction().hide(fm).commitAllowingStateLoss();
            }
        }
        // bottomIndex records the panel content and drives the emoji toggle in onClick.
        bottomIndex = index;
        // Only a newly added fragment is returned; when the fragment already existed the result is
        // null.
        return fragment;
    }
    
    final void updatePostButton() { // 发表按钮状态
        int count = PhotoSelectManager.getInstance().getCount();
        // The button is disabled only when there are no photos, the trimmed text is empty and no
        // preview is loaded.
        if (count == 0 && isEmptyText(contentEdit.getText().toString().trim()) && urlView.getHtmlBean() == null) {
            setTitleRightTextColor(getResources().getColorStateList(R.color.btn_post_nor)).setEnabled(false);
        } else {
            setTitleRightTextColor(getResources().getColorStateList(R.color.title_yellow)).setEnabled(true);
        }
    }
    
    private void ensureAlbumFragment() {
        // Creates the album fragment once and adds it under the photo tag, so
        // switchBottomFragment(2) later finds and shows it instead of adding it again.
        if (albumFragment == null) {
            albumFragment = new SelectAblumFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extrs_isshow_qualitytype", true);
            albumFragment.setArguments(bundle);
            albumFragment.listener = new SelectAblumFragment.OnSelectListener() {
                // Picking a photo ends any link mode: the link is dropped, the preview cleared,
                // and the link button shown only if no photo remains.
                @Override public void onPhotoPicked(String path) {
                    photoAdapter.notifyDataSetChanged();
                    updatePostButton();
                    cameraButton.setVisibility(View.VISIBLE);
                    if (photoAdapter.getCount() > 0) {
                        urlButton.setVisibility(View.GONE);
                    } else {
                        urlButton.setVisibility(View.VISIBLE);
                    }
                    htmlUrl = null;
                    urlView.clear();
                }

                // Closing the album collapses the panel and drops htmlUrl; the preview is kept for
                // external link shares, whose link is the content being shared.
                @Override public void onClose() {
                    collapseBottomPanel();
                    selectBottomButton(0);
                    updatePostButton();
                    htmlUrl = null;
                    if(!isExternalShare) {
                        urlView.clear();
                    }
                    if (photoAdapter.getCount() > 0) {
                        urlButton.setVisibility(View.GONE);
                    } else {
                        urlButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override public void onComplete() {
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            };
            fragmentManager.beginTransaction().add(R.id.fl_bottom, albumFragment, FRAGMENT_TAGS[2]).commit();
        }
    }
    
    /**
     * Indexes match bottomIndex: 0 none, 1 emoji, 2 photo.
     */
    public static final String[] FRAGMENT_TAGS = { "tag_none", "tag_emoji", "tag_photo"};
    private FrameLayout         bottomContainer;
    /**
     * Images passed by the launcher; nulled after the first album result so that only that first
     * result can close the screen.
     */
    private String[]            imagePaths;

    public final void hideContactList() {
        contactList.setVisibility(View.GONE);
    }

    /**
     * 处理输入中的"@"：删除整个@名字、搜索联系人或关闭联系人列表
     */
    private void handleMention(String text, int cursor, String removedText, int addedCount) {
        Spannable spannable = null;
        // More than two inserted characters, as from a paste or insertAtName, close the contact
        // list.
        if (addedCount > 2) {
            hideContactList();
        } else if (TextUtils.isEmpty(text)) {
            // An emptied editor can hold no mentions, so the list is cleared.
            if (mentionedFriends != null) {
                mentionedFriends.clear();
            }
            hideContactList();
        } else {
            // end is just past the caret; an out-of-range value falls back to the text length.
            int end = cursor + 1;
            if (end > text.length() || end < 0) {
                end = text.length();
            }
            String beforeCursor = text.substring(0, end);
            int atIndex = beforeCursor.lastIndexOf("@");
            int tabIndex = beforeCursor.lastIndexOf("\t");
            // Deleting the tab that ends a mention removes the whole mention: with "hi @Ann\t ok"
            // and the tab at 7 deleted, cursor is 6, end 7, the @ is at 3, "Ann" is removed from
            // the list and the text becomes "hi  ok", respanned with the remaining mentions.
            if ("\t".equals(removedText) && atIndex != -1) {
                String name = text.substring(atIndex + 1, end);
                removeMentionedUser(!TextUtils.isEmpty(name) && name.startsWith("\uaaaa") ? name.replace("\uaaaa", "") : name);
                String head = text.substring(0, atIndex);
                String tail = text.substring(end, text.length());
                if (mentionedFriends != null) {
                    spannable = SpanUtils.buildAtSpannable(this, head + tail, mentionedFriends, (int) contentEdit.getTextSize());
                }
                if (spannable != null) {
                    contentEdit.setText(spannable);
                } else {
                    contentEdit.setText(head + tail);
                }
                contentEdit.setSelection(contentEdit.length());
            } else {
                int startIndex;
                // When the @ follows neither a tab nor a space, the query start is searched from
                // an earlier @ after the last tab, so text like "a@b" is not treated as a new
                // query.
                if (atIndex > 0) {
                    String prev = beforeCursor.substring(atIndex - 1, atIndex);
                    if (!"\t".equals(prev) && !" ".equals(prev)) {
                        String head = beforeCursor.substring(0, atIndex);
                        startIndex = head.indexOf("@");
                        if (startIndex != -1) {
                            head.substring(startIndex, head.length());
                            int lastTab = beforeCursor.lastIndexOf("\t");
                            if (lastTab != -1) {
                                startIndex = beforeCursor.indexOf("@", lastTab);
                            }
                        } else {
                            startIndex = atIndex;
                        }
                    } else {
                        startIndex = atIndex;
                    }
                } else {
                    startIndex = atIndex;
                }
                // A tab after the start means that mention is already complete, so no query is
                // active.
                if (tabIndex > startIndex) {
                    startIndex = -1;
                }
                // Typing "n" into "hi @An": cursor 5, end 6, @ at 3 preceded by a space,
                // removedText empty, so the keyword "An" filters friends, excluding ones already
                // mentioned.
                if (startIndex != -1 && (removedText.indexOf("@") != 0 || removedText.lastIndexOf("\t") != removedText.length() - 1)) {
                    if (startIndex > 0) {
                        String prev = beforeCursor.substring(startIndex - 1, startIndex);
                        // An @ glued to a preceding character other than tab, space or @ starts no
                        // query.
                        if (!"\t".equals(prev) && !" ".equals(prev) && !"@".equals(prev)) {
                            return;
                        }
                        // A run of consecutive @ signs is walked back to its first one before the
                        // keyword is taken.
                        while (prev != null && "@".equals(prev)) {
                            startIndex--;
                            if (startIndex > 0) {
                                prev = beforeCursor.substring(startIndex - 1, startIndex);
                                continue;
                            }
                            prev = null;
                        }
                    }
                    String keyword = end > startIndex ? beforeCursor.substring(startIndex + 1, beforeCursor.length()) : null;
                    contactList.filterFriends(keyword, mentionedFriends);
                } else if ("@".equals(removedText)) {
                    hideContactList();
                } else if (removedText.indexOf("@") == 0 && removedText.lastIndexOf("\t") == removedText.length() - 1) {
                    removeMentionedUser(removedText.replace("@", "").replace("\t", "").replace("\uaaaa", ""));
                }
            }
        }
    }

    final void removeMentionedUser(String nName) {
        if (TextUtils.isEmpty(nName) || mentionedFriends == null) {
            return;
        }
        // Scans from the end and removes only the first match, so of two mentions with the same
        // name only the later one is dropped.
        for (int i = mentionedFriends.size()-1; i >= 0; i--) {
            Friend friend = mentionedFriends.get(i);
            // Name derived exactly as when the friend was inserted: remark if set, else nickname,
            // passed through filterName.
            String name = ContactNameUtil.filterName(!TextUtils.isEmpty(friend.getRemark()) ? friend.getRemark() : friend.getNickName());
            if (nName.equals(name)) {
                mentionedFriends.remove(i);
                break;
            }
        }
    }

    private MomentModule getSnsManager() {
        getPresenter();
        // The MomentModule comes from MomentPresenter's static accessor; onDestroy checks it for
        // null before use.
        return MomentPresenter.getSnsService();
    }
}
