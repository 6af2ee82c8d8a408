/*
 * Shows one moment in full, with its author, text, images, link card, likes and comments, and lets
 * the user like, comment, reply, translate, report or delete it. onCreate reads the moment from
 * the local store and builds the list header through inflateHeader and bindMoment. It fills the
 * comments from the database through loadComments and then asks the module for fresh detail. The
 * presenter callbacks in createPresenter run the same binders again when results arrive. The
 * moment field, the comments list and the module store's translationCache are shared by the
 * binders, the callbacks and the dialogs. finishWithResult returns the isDeleted, isCommented and
 * isLiked flags, plus any replaced image URLs, to the caller.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter3.MomentCommentAdapter;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentLikeTask;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentViewAdapter;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserFragment;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.moment.MomentGifImageView;
import com.syvitia.android.linkmessenger.ui.widget.moment.TimeLineMenuView;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.MomentTimeFormatter;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentCommentDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.report.SnsReportEvent;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.im.core.util2.TranslateUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.FlowLayout;
import com.syvitia.widget.ResizeRelativeLayout;
import com.syvitia.widget.dialog.ArrayDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One activity serves as the click listener for the avatar, the username, the header buttons and
 * the title bar, and onClick tells them apart by view id.
 */
public class MomentDetailActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = MomentDetailActivity.class.getSimpleName();

    private ResizeRelativeLayout rootLayout;
    private TimeLineMenuView timeLineMenu;

    private final boolean isSDKWorkflow = false;
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    LinearLayout emptyLayout;
    PullDownView pullDownView;

    /**
     * Key for every store lookup, database query and delete in this screen; it comes from the
     * intent on first launch or from the saved state after re-creation.
     */
    String momentId;
    /**
     * When nonzero, bindMoment loads this comment from the database and sets it as the reply
     * target; it is also passed back in the result.
     */
    private int commentId;
    /**
     * startFromFragment sets 0 and start and startWithDrag set 1, while startToComment passes the
     * caller's value. It chooses timeline versus profile navigation, statistics events and the
     * mention mode, and a value of 2 keeps the screen open in the empty state when the moment is
     * not stored.
     */
    private int fragmentType;
    /**
     * Bottom input fragment, found in the layout in onCreate; this class sets its handler, its
     * moment, its listener and its reply target.
     */
    public MomentComentBottomFragment commentFragment;
    FragmentManager fragmentManager;

    /**
     * Set by the first inflateHeader call and never cleared, so the header binding in that method
     * runs once per activity.
     */
    private boolean headerInflated;
    private View headView;
    private AvatarImageView avatarView;
    private OfficeTextView usernameView;
    private RelativeLayout buttonsLayout;
    private TextView locationView;
    private TextView shareAppView;
    private TextView contentView;
    private TextView translateView;
    private TextView timeView;
    private FlowLayout imagesFlow;
    private LinearLayout likesLayout;
    private FlowLayout likesFlow;
    private TextView likeCountView;
    private ImageView likeIcon;
    public TextView commentCountView;
    private ImageView menuImage;
    private LinearLayout commentLayout;
    private LinearLayout translateLayout;
    /**
     * Taken lazily from the translate view's right compound drawable the first time a pending
     * translation is shown, and reused after that.
     */
    private AnimationDrawable translateAnimation;
    /**
     * Avatar URL and sex from the launching intent, used by bindMoment only when the moment
     * carries no friend record.
     */
    private String smallImageUrl;
    private int userSex;

    private RelativeLayout linkLayout;
    public ImageView htmlImageView;
    public TextView htmlTitleView;
    public TextView htmlHostView;

    /**
     * Comment rows shown by the list; loadComments fills this same instance in place instead of
     * replacing it, because it is the list handed to the adapter's constructor.
     */
    public List<MomentComment> comments;
    MomentCommentAdapter commentAdapter;

    private LinearLayout likeLayout;
    /**
     * Height difference measured by the global layout listener whenever it exceeds 100 pixels; it
     * is not reset when the keyboard closes, and scrollToView adds it to its scroll distance.
     */
    public int keyboardHeight;
    private int screenWidth;
    /**
     * Half the screen width; in the single-image layout it caps landscape and square images.
     */
    private int halfScreenWidth;
    /**
     * Despite its name this holds one third of the screen height, and it caps the height of a
     * single portrait image.
     */
    private int thirdScreenWidth;

    /**
     * Pixel sizes computed once in onCreate: liker avatar size, gap between photos, and the width
     * available to the content column.
     */
    float avatarSize;
    float mediaImageSize;
    float contentWidth;
    int photoMargin;
    /**
     * Current moment; the callbacks and refreshMoment replace it by reading the store again, so
     * bound views must be rebound afterwards.
     */
    Moment moment;
    private AccountInfo accountInfo;
    Dialog dialog;

    /**
     * True while a long-press list dialog is open; it blocks a second dialog and is cleared by the
     * dialog's dismiss listener.
     */
    private boolean menuShowing = false;

    /**
     * Result flags returned by finishWithResult; each is only ever set to true in this class.
     */
    boolean isDeleted = false;
    private boolean isLiked = false;
    boolean isCommented = false;
    /**
     * Comments deleted here; when fresh detail arrives, any comment with the same id is dropped
     * from the list and the local database so that it does not come back.
     */
    List<MomentComment> deletedComments = new ArrayList<MomentComment>();

    /**
     * Set in onDestroy before super runs; asynchronous callbacks check it so they do not touch
     * views after the activity is gone.
     */
    boolean destroyed = false;

    // 保存完整图 URL
    String[] completeUrls;

    /**
     * Drag entry flag from the intent; when true, onCreate selects list row 2 after binding. It is
     * not part of the saved state.
     */
    private boolean isDragEntry = false;
    /**
     * Main-thread handler shared with the comment fragment; scrollToView and the last-item
     * listener post their work through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds the presenter with a view adapter whose callbacks map moment-module results back onto
     * this screen; each callback reads or replaces the shared moment and comments.
     */
    @Override
    protected final Presenter createPresenter() {
        return new MomentPresenter(new MomentViewAdapter() {

            // Handles a failed moment request. Codes -2 and 211 switch to the empty state, clear
            // the title, hide the input fragment and mark the moment deleted; any other code shows
            // the error toast. In both cases the list's refresh and load-more states are closed.
            @Override
            public void onDeleteResult(int errorCode, String errmsg, String snsId) {
                if(!destroyed) {
                    AppLogger.logDebug(TAG, "onSnsObjectDetailFail:" + errmsg + ",code: " + errorCode + ",MommentID:" + snsId);
                    if (errorCode == -2 || errorCode == 211) {
                        hideTitleRightButton();
                        emptyLayout.setVisibility(View.VISIBLE);
                        pullDownView.setVisibility(View.GONE);
                        setTitleText("");
                        fragmentManager.beginTransaction().hide(commentFragment).commit();
                        isDeleted = true;
                    } else {
                        ErrorToast.toastIfError(errorCode);
                    }
                    pullDownView.stopRefresh();
                    pullDownView.onLoadMoreComplete();
                    // With no comments loaded, the footer shows the empty-comments text instead of
                    // the load-more state.
                    if(comments == null || comments.size()==0) {
                        pullDownView.setNoMoreDataCustomTxt(R.string.comment_empty);
                    }
                }
            }

            // Receives the fresh detail moment. A non-null value replaces the current one and
            // marks isCommented, so the caller refreshes. If no moment is left, the empty state is
            // shown; otherwise the header, the comments and the comment count are rebuilt.
            @Override
            public void onMomentDeleted(Moment detailMoment) {
                if(!destroyed) {
                    AppLogger.logDebug(TAG, " onSnsObjectDetailOK :");
                    if (detailMoment != null) {
                        isCommented = true;
                        MomentDetailActivity.this.moment = detailMoment;
                    }
                    if (MomentDetailActivity.this.moment == null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        pullDownView.setVisibility(View.GONE);
                        fragmentManager.beginTransaction().hide(commentFragment).commit();
                        isDeleted = true;
                    } else {
                        inflateHeader();
                        bindMoment();
                        commentFragment.moment = MomentDetailActivity.this.moment;
                        loadComments();
                        pullDownView.setNoMoreDataDefault();
                        // Comments deleted in this session may still come back from the server.
                        // Each one is matched against the reloaded list by comment id, removed
                        // from the local table, and then removed from the list.
                        if(comments!=null){
                            int listSize = comments.size();
                            if(deletedComments!=null && deletedComments.size() > 0){
                                List<MomentComment> deletedList = new ArrayList<MomentComment>();
                                for(int i = 0; i < deletedComments.size(); i++){
                                    MomentComment comment = deletedComments.get(i);
                                    for(int k = 0; k< listSize; k++){
                                        MomentComment tmpComment = comments.get(k);
                                        // Only positive ids are compared, so comments that have no
                                        // server id yet are never matched here.
                                        if(tmpComment.getCommentId().intValue() > 0 && tmpComment.getCommentId().equals(comment.getCommentId())){
                                            ImCoreProvider.getInstance().getMomentModule();
                                            int deletedCommentId = tmpComment.getCommentId();
                                            String deletedMomentId = MomentDetailActivity.this.moment.getMomentId();
                                            // 从本地数据库删除该评论
                                            if (deletedCommentId != 0 && !TextUtils.isEmpty(deletedMomentId)) {
                                                // The delete uses both moment id and comment id, so
                                                // a comment id shared across moments is not removed
                                                // elsewhere.
                                                QueryBuilder queryBuilder = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao());
                                                queryBuilder.where(MomentCommentDao.Properties.MomentId.eq(deletedMomentId),
                                                        new WhereCondition[]{MomentCommentDao.Properties.CommentId.eq(Integer.valueOf(deletedCommentId))});
                                                queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                                            }
                                            deletedList.add(tmpComment);
                                        }
                                    }
                                }
                                // Matches are gathered in deletedList and removed after the loops,
                                // because removing inside the index loop would shift positions
                                // while listSize is still the old length.
                                if(deletedList.size() > 0){
                                    comments.removeAll(deletedList);
                                    if(commentAdapter!=null){
                                        commentAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            // The comment count shown is the length of the filtered list, not the
                            // server's count. For example, 5 loaded minus 1 deleted here shows 4.
                            listSize = comments.size();
                            MomentDetailActivity.this.moment.setCommentCount(listSize);
                            if(MomentDetailActivity.this.moment.getCommentCount() > 0){
                                commentCountView.setText(AgeUtils.formatCount(MomentDetailActivity.this.moment.getCommentCount()));
                                commentCountView.setVisibility(View.VISIBLE);
                            }else{
                                pullDownView.setNoMoreDataCustomTxt(R.string.comment_empty);
                                commentCountView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            
            // Any edit result is treated as a like change: the moment is reread and the like area
            // rebound.
            @Override
            public void onMomentEdited(Moment moment) {
                refreshMoment(1);
            }

            // Rereads the moment by the given id. Type 1 rebinds only the likes; any other type
            // reloads the comments.
            @Override
            public void onReportResult(String errmsg,
                                       String momentId,
                                       int type) {
                MomentDetailActivity.this.moment = getSnsModule().momentStore.getMomentDetail(momentId);
                if(type == 1){
                    bindLikes();
                }else{
                    reloadComments();
                }
            }

            // Maps comment and like failures to toasts. Type 2 is a comment and type 1 a like.
            // With -102, the toast depends on the type; with 205, a failed like rebinds the likes
            // and a failed comment reloads the comments. For any other code, only comments show
            // the error and reload, so a like failure outside these codes is silent.
            @Override
            public void onCommentResult(int errorCode, String strMsg, String clientCommentId, String commentId, int type) {
                AppLogger.logDebug(TAG, "onSnsCommentFail-strMsg:" + strMsg + ",strClientMsgId:" + clientCommentId);
                if(errorCode == -102){
                    if(type == 2){
                        ToastUtil.showToastRes(R.string.err_txt_sns_comment_too_large);
                    }else{
                        ToastUtil.showToastRes(R.string.err_txt_sns_like_too_large);
                    }
                }else if(errorCode == 205){
                    if(type == 1){
                        ToastUtil.showToastRes(R.string.dynamic_like_failure);
                        MomentDetailActivity.this.moment = getSnsModule().momentStore.getMomentDetail(MomentDetailActivity.this.momentId);
                        bindLikes();
                    }else{
                        ToastUtil.showToastRes(R.string.dynamic_comment_failure);
                        reloadComments();
                    }
                }else if(type == 2){
                    ErrorToast.toastIfError(errorCode);
                    reloadComments();
                }
            }

            // A translation arrived for a comment (commentId > 0) or for the moment itself
            // (commentId 0, as sent from bindMoment). After destroy, only the moment-level cache
            // entry is removed.
            @Override
            public void onTranslateSuccess(int errorCode, String strMsg, int commentId, String translation) {
                if(destroyed){
                    String languageCode = TranslateUtils.getDefaultLanguageCode();
                    getSnsModule().momentStore.translationCache.remove(moment.getMomentId() +languageCode);
                }else{
                    // For a comment, the translation is stored on the row and in the cache under
                    // momentId + commentId + language code, and the adapter is refreshed. If the
                    // comment is no longer listed, nothing changes.
                    if(commentId > 0){
                        int index = findCommentIndex(commentId);
                        if(index != -1){
                            MomentComment comment = comments.get(index);
                            comment.isTranslationShow = true;
                            comment.translation = translation;
                            getSnsModule().momentStore.translationCache.put(comment.getMomentId() + comment.getCommentId() + TranslateUtils.getDefaultLanguageCode(), translation);
                            if(commentAdapter!=null){
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        // For the moment, the translation replaces the pending placeholder text,
                        // and refreshTranslation stops the waiting animation.
                        moment.isTranslationShow = true;
                        moment.translation = translation;
                        refreshTranslation(false);
                    }
                }
            }

            // Clears the pending translation on the comment or the moment. A failure for a comment
            // that is no longer in the list only sets the local isDeleted, which suppresses the
            // toast.
            @Override
            public void onTranslateFailure(int errorCode, String strMsg, int commentId, String translation) {
                if(!destroyed){
                    boolean isDeleted = false;
                    if(commentId > 0){
                        int index = findCommentIndex(commentId);
                        if(index == -1){
                            isDeleted = true;
                        }else{
                            MomentComment comment = comments.get(index);
                            comment.isTranslationShow = false;
                            comment.translation = "";
                            getSnsModule().momentStore.translationCache.remove(comment.getMomentId() + comment.getCommentId() + TranslateUtils.getDefaultLanguageCode());
                            if(commentAdapter!=null){
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        moment.isTranslationShow = false;
                        moment.translation = "";
                        refreshTranslation(false);
                    }
                    if(!isDeleted){
                        // The toast names a network problem when no network is available, and a
                        // generic translation failure otherwise.
                        if(!NetworkUtils.isNetworkAvailable(MomentDetailActivity.this)){
                            ToastUtil.showToastRes(R.string.network_tips_error);
                        }else{
                            ToastUtil.showToastRes(R.string.message_chat_msg_transfai);
                        }
                    }
                }
            }

            // Rereads the moment after a follow change and rebinds both the likes and the
            // comments.
            @Override
            public void onFollowResult(String snsId, int followStatus, int errCode, String errmsg) {
                MomentDetailActivity.this.moment = getSnsModule().momentStore.getMomentDetail(snsId);
                bindLikes();
                reloadComments();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moment_detail);
        // Keeps the soft keyboard hidden when the screen opens; the input appears only when the
        // user asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The intent extras are read only on first launch. After re-creation the same keys are
        // read from the bundle written by onSaveInstanceState, which does not include the drag
        // flag.
        if (savedInstanceState == null) {
            momentId = getIntent().getStringExtra("extrs_moment_id");
            fragmentType = getIntent().getIntExtra("extrs_fragment_type", 0);
            commentId = getIntent().getIntExtra("extrs_comment_id", 0);
            isDragEntry = getIntent().getBooleanExtra("extrs_is_drag", false);
            smallImageUrl=getIntent().getStringExtra("extrs_smallimgurl");
            userSex=getIntent().getIntExtra("extrs_usersex", 0);
        } else {
            momentId = savedInstanceState.getString("extrs_moment_id");
            fragmentType = savedInstanceState.getInt("extrs_fragment_type");
            commentId = savedInstanceState.getInt("extrs_comment_id");
            smallImageUrl=savedInstanceState.getString("extrs_smallimgurl");
            userSex=savedInstanceState.getInt("extrs_usersex");
        }

        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        fragmentManager = getSupportFragmentManager();
        Resources res = getResources();
        avatarSize = res.getDimension(R.dimen.moment_avatar_size);
        photoMargin = res.getDimensionPixelSize(R.dimen.moment_photo_margin);
        float padding = res.getDimension(R.dimen.MiddleMargin);
        float statusWidth = res.getDimension(R.dimen.avatar_lst_item);
        float statusPadding = res.getDimension(R.dimen.moment_photo_margin_right);
        float photoPadding = res.getDimension(R.dimen.SmallPadding);

        // Sizes for the header content. For example, on a 1080-pixel-wide screen with padding 24,
        // status width 120 and status padding 20, contentWidth = 1080 - 72 - 120 - 20 = 868, and
        // mediaImageSize subtracts two photo paddings from that.
        int screenHeight = DisplayUtil.getScreenHeight();
        screenWidth = DisplayUtil.getScreenWidth();
        halfScreenWidth = screenWidth / 2;
        thirdScreenWidth = screenHeight / 3;

        contentWidth = screenWidth - padding * 3 - statusWidth - statusPadding;
        mediaImageSize = contentWidth - photoPadding * 2;

        // The comment fragment comes from the layout, so it exists before any callback; it gets
        // the shared handler and the contact list view used for mentions.
        commentFragment = (MomentComentBottomFragment) fragmentManager.findFragmentById(R.id.fragment_comment);
        commentFragment.mHandler = mHandler;
        commentFragment.setContactListLayout((ContactListLayout) findViewById(R.id.contact_layout));
        timeLineMenu = (TimeLineMenuView) findViewById(R.id.menu_view);
        pullDownView = (PullDownView) findViewById(R.id.lv_comment);
        pullDownView.setDateVisiable(View.GONE);
        pullDownView.setDivider(0);
        pullDownView.setTag(R.id.TAG_LONG_CLICK, false);
        pullDownView.disablePullRefresh();
        rootLayout = (ResizeRelativeLayout) findViewById(R.id.rl_root);
        // On each layout pass, the root view height minus the visible frame height shows whether
        // the keyboard covers the window. A difference above 100 pixels counts as open and is
        // stored as the keyboard height; anything smaller counts as closed.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                try{
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    int heightDifference = rootLayout.getRootView().getHeight()-(r.bottom - r.top);
                    if(heightDifference > 100){
                        // 获取键盘高度
                        keyboardHeight = heightDifference;
                        // The checks keep inputShown from being written when its value would not
                        // change.
                        if(!commentFragment.inputShown){
                            commentFragment.inputShown = true;
                        }
                    }else{
                        if(commentFragment.inputShown){
                            commentFragment.inputShown = false;
                        }
                    }
                }catch(Exception e){
                    AppLogger.errorLink(e.getMessage());
                }
            }
        });
        // Pull-to-refresh is disabled above, and onRefresh only closes the refresh states; new
        // data comes from getSnsObjectDetail instead.
        pullDownView.setHeadViewState(R.string.nearby_autorefresh_refreshing);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                pullDownView.onLoadMoreComplete();
                pullDownView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

        setBackClickListener(this);
        setTitleClickListener(this);
        setTitle(R.string.moments_details_all_txt);
        titleBarText.setTextColor(res.getColorStateList(R.color.white));
        setRightClickListener(this);

        // The presenter is created here, before the module is read through
        // MomentPresenter.getSnsService.
        getPresenter();

        moment = MomentPresenter.getSnsService().momentStore.getMomentDetail(momentId);
        // A moment that is not stored ends the activity at once, unless fragment type is 2; in
        // that case the screen stays open in the empty state with the input hidden. In either case
        // the adapter is not created.
        if (moment == null) {
            if (fragmentType == 2) {
                hideTitleRightButton();
                emptyLayout.setVisibility(View.VISIBLE);
                pullDownView.setVisibility(View.GONE);
                fragmentManager.beginTransaction().hide(commentFragment).commit();
            } else {
                finish();
            }
        } else {
            commentFragment.moment = moment;
            comments = new ArrayList<MomentComment>();
            commentAdapter = new MomentCommentAdapter(this, fragmentType, comments);
            // When the adapter binds its last row, the scroll is posted to the handler, so it runs
            // after the current layout pass.
            commentAdapter.lastItemListener = new MomentCommentAdapter.OnLastItemListener() {
                @Override
                public void onLastItemBound(final View view) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToView(view);
                        }});
                }
            };
            commentAdapter.commentClickListener = new MomentCommentAdapter.OnCommentClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    onCommentClick(position, view);
                }

                @Override
                public void onItemLongClick(int position, View view) {
                    showCommentMenu(position, view);
                }
            };
            // The menu's delete action asks for confirmation first; the statistics event is sent
            // only for fragment type 0.
            timeLineMenu.setOnTimeLineMenuViewListener(new TimeLineMenuView.MenuListener() {
                @Override
                public void onDelete(Moment moment) {
                    showDeleteMomentDialog();
                    if(fragmentType == 0){
                        StatisticsAgent.getInstance().onEvent("02013000");
                    }
                }
            });
            // A submitted comment is sent and the comment list reloaded; tapping the input scrolls
            // to the newest comment.
            commentFragment.listener = new MomentComentBottomFragment.CommentListener() {
                @Override
                public void onCommentSubmitted(MomentComment comment) {
                    sendCommentAndRefresh(comment);
                }

                @Override
                public void onInputReset() {
                }

                @Override
                public void onInputClicked() {
                    scrollToLatestComment();
                }
            };
            // The order matters: inflateHeader creates the header views and sets the adapter, and
            // bindMoment and loadComments then write into those views.
            inflateHeader();
            bindMoment();
            loadComments();
            // Footer state from the cached comments: none shows the empty text, up to 30 shows
            // load-more, and more than 30 shows the default no-more text. The footer stays hidden
            // until the detail request below has been sent.
            if(comments!=null){
                if(comments.size()==0){
                    pullDownView.setNoMoreDataCustomTxt(R.string.comment_empty);
                }else if(comments.size()<=30){
                    pullDownView.setFootLoadMore();
                }else{
                    pullDownView.setNoMoreDataDefault();
                }
            }
            pullDownView.hideFoot();

            // 请求详情
            int errorCode = getSnsModule().getSnsObjectDetail(momentId);
            if(errorCode!=0){
                pullDownView.stopRefresh();
                pullDownView.onLoadMoreComplete();
                pullDownView.showFoot();
                pullDownView.setNoMoreDataDefault();
                if(comments==null || comments.size()==0){
                    pullDownView.setNoMoreDataCustomTxt(R.string.comment_empty);
                }
                ErrorToast.toastIfError(errorCode);
            }else{
                pullDownView.showFoot();
            }
            // Drag entry jumps straight to list row 2, past the rows above the comments.
            if(isDragEntry){
                pullDownView.getListView().setSelection(2);
            }
        }
    }

    /**
     * Builds the moment header once and adds it to the list. It looks up every header view and
     * binds the parts that are set only once: the media grid, the link card and the sharing app
     * name. Calls after the first return at once, because headerInflated stays true.
     */
    final void inflateHeader() {
        if (!headerInflated) {
            if (headView == null) {
                headView = View.inflate(this, R.layout.item_moment_detail_head, null);
                headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // The header is added before the adapter is set on the same list.
                pullDownView.addHeaderView(headView);
                pullDownView.setAdapter(commentAdapter);
                avatarView = (AvatarImageView) headView.findViewById(R.id.iv_avatar);
                usernameView = (OfficeTextView) headView.findViewById(R.id.tv_username);
                buttonsLayout = (RelativeLayout) headView.findViewById(R.id.rl_buttons);
                contentView = (TextView) headView.findViewById(R.id.tv_content);
                translateView = (TextView) headView.findViewById(R.id.tv_content_translate);
                timeView = (TextView) headView.findViewById(R.id.tv_time);
                shareAppView = (TextView) headView.findViewById(R.id.tv_share_app);
                imagesFlow = (FlowLayout) headView.findViewById(R.id.flow_images);
                likeCountView = (TextView) headView.findViewById(R.id.tv_like);
                likeIcon = (ImageView) headView.findViewById(R.id.iv_like);
                likesLayout = (LinearLayout) headView.findViewById(R.id.ll_likes);
                likesFlow = (FlowLayout) headView.findViewById(R.id.flow_likes);
                menuImage = (ImageView) headView.findViewById(R.id.menu_img);
                locationView = (TextView) headView.findViewById(R.id.tv_location);
                commentCountView = (TextView) headView.findViewById(R.id.tv_comment_count);
                commentLayout = (LinearLayout) headView.findViewById(R.id.ll_comment);
                translateLayout = (LinearLayout) headView.findViewById(R.id.ll_translate);
                // The link card views are looked up from the activity's view tree, not from
                // headView.
                linkLayout = (RelativeLayout) findViewById(R.id.rl_moment_link);
                htmlImageView = (ImageView) findViewById(R.id.iv_html_img);
                htmlTitleView = (TextView) findViewById(R.id.tv_html_title);
                htmlHostView = (TextView) findViewById(R.id.tv_html_host);
                likeLayout = (LinearLayout) headView.findViewById(R.id.ll_like);

                menuImage.setOnClickListener(this);
                likeLayout.setOnClickListener(this);
            }
            headerInflated = true;

            loadMediaImages(moment, contentWidth);

            // The moment is captured in a final local, so the click listener opens the link that
            // was bound here even if the moment field is replaced later.
            final Moment linkMoment = moment;
            if(linkMoment!=null){
                if(!TextUtils.isEmpty(linkMoment.getHtmlUrl())){
                    linkLayout.setVisibility(View.VISIBLE);
                    linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserWebActivity.start(MomentDetailActivity.this, linkMoment.getHtmlTitle(), linkMoment.getHtmlUrl());
                        }
                    });
                    htmlImageView.setBackgroundResource(R.drawable.image_loading);
                    // The negative padding is applied together with the loading background, the
                    // same way as for the media images.
                    htmlImageView.setPadding(-10, -10, -10, -10);
                    if(!TextUtils.isEmpty(linkMoment.getHtmlImage())){
                        String htmlImageUrl;
                        try{
                            // The stored image address is URL-decoded as UTF-8 before loading; if
                            // the encoding is not supported, the raw value is used.
                            htmlImageUrl = URLDecoder.decode(linkMoment.getHtmlImage(),"utf-8");
                        }catch(UnsupportedEncodingException e){
                            htmlImageUrl = linkMoment.getHtmlImage();
                        }
                        ImageLoader.getInstance().displayImage(htmlImageUrl, htmlImageView, ImageOptions.getInstance().getBlurredPhotoOptions(),
                                new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A loaded image 20 pixels high or less is replaced by a
                                // transparent one. In every case the loading background is swapped
                                // for the gray background.
                                if(loadedImage!=null){
                                    if(loadedImage.getHeight() <=20){
                                        ((ImageView)view).setImageResource(R.color.transparent);
                                    }
                                    ((ImageView)view).setBackgroundResource(R.color.gray_weak);
                                }
                            }

                        });
                    }
                    if(!TextUtils.isEmpty(linkMoment.getHtmlTitle())){
                        htmlTitleView.setText(Html.fromHtml(linkMoment.getHtmlTitle()));
                    }
                    if(!TextUtils.isEmpty(linkMoment.getHtmlHost())){
                        htmlHostView.setText(linkMoment.getHtmlHost());
                    }
                }else{
                    linkLayout.setVisibility(View.GONE);
                }
            }

            if(moment!=null){
                if(!TextUtils.isEmpty(moment.appName)){
                    shareAppView.setVisibility(View.VISIBLE);
                    shareAppView.setText(moment.appName);
                }else{
                    shareAppView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds the header views to the current moment: avatar, name, report button, text with
     * translation and long-press menu, likes, comment count, time, location and owner menu. It
     * also sets the list's item listeners and the reply target. This method can run again after
     * each refresh, and it does nothing when there is no moment.
     */
    final void bindMoment() {

        if (moment == null) {
            return;
        }

        Friend friend = moment.friend;

        headView.setVisibility(View.VISIBLE);

        // Avatar source in order of preference: the friend record, then the avatar URL passed in
        // the intent with the intent's sex, then the default male image.
        if (friend != null) {
            avatarView.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        } else if(!TextUtils.isEmpty(smallImageUrl)){
            avatarView.loadAvatar(moment.getUserName(), userSex, smallImageUrl);
        }else{
            avatarView.setImageResource(R.drawable.ic_contact_default_male);
        }
        avatarView.setOnClickListener(this);

        String username = moment.getNickName();
        // Without a friend record, the action buttons and the comment input are hidden, so only a
        // known contact's moment can be liked or commented on here.
        if (friend != null) {
            username = ContactNameUtil.getFriendDisplayName(friend);
        } else {
            buttonsLayout.setVisibility(View.GONE);
            commentFragment.mView.setVisibility(View.GONE);
        }
        boolean isGroupLink = ContactNameUtil.isGroupLinkContact(friend);
        // The report button is shown only for another user's moment whose author is not a
        // group-link contact and whose display name has no dot suffix.
        if (!accountInfo.getUserName().equals(moment.getUserName()) && (!isGroupLink && !ContactNameUtil.hasDotSuffix(username))) {
            showTitleRightButton(R.string.friend_profile_menu_txt_report);
        } else {
            hideTitleRightButton();
        }
        usernameView.setTextWithOffice(username, isGroupLink);
        usernameView.setOnClickListener(this);


        if (!TextUtils.isEmpty(moment.getContent())) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setTag(R.id.TAG_LONG_CLICK,false);
            // Long-pressing the text opens a list. Item 0 copies the text. For another user's
            // moment, item 1 toggles the translation, and its label becomes "show original" while
            // a translation is shown. For the user's own moment, item 1 does nothing.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    if (!menuShowing) {
                        String[] items;
                        if(moment.getUserName().equals(accountInfo.getUserName())){
                            items = getResources().getStringArray(R.array.moment_copy_cancel);
                        }else{
                            items = getResources().getStringArray(R.array.moment_copy_translate_cancel);
                            if(moment.isTranslationShow){
                                items[1] = getString(R.string.message_chat_btn_txtoriginal);
                            }
                        }

                        ArrayDialog adapter = new ArrayDialog(MomentDetailActivity.this, items);
                        dialog = DialogUtils.showListDialog(MomentDetailActivity.this, null, adapter, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                if (position == 0) {
                                    IntentHelper.copyToClipboard(MomentDetailActivity.this, contentView.getText().toString());
                                }else if(position == 1){
                                    if(moment.getUserName().equals(accountInfo.getUserName())){
                                        return;
                                    }else{
                                        if(moment.isTranslationShow){
                                            moment.isTranslationShow = false;
                                            // Hiding the translation also removes the cached entry
                                            // under momentId + language code, so a later bind does
                                            // not restore it.
                                            moment.translation = "";
                                            String languageCode = TranslateUtils.getDefaultLanguageCode();
                                            getSnsModule().momentStore.translationCache.remove(moment.getMomentId() +languageCode);
                                            refreshTranslation(false);
                                        }else{
                                            // The placeholder is written to the cache before the
                                            // request is sent. onTranslateSuccess replaces it with the
                                            // translation, and onTranslateFailure clears it on failure.
                                            moment.isTranslationShow = true;
                                            moment.translation = getString(R.string.message_chat_ms_waittrans);
                                            String languageCode = TranslateUtils.getDefaultLanguageCode();
                                            getSnsModule().momentStore.translationCache.put(moment.getMomentId() +languageCode,moment.translation);
                                            refreshTranslation(true);

                                            ((MomentPresenter) getPresenter()).requestDetail(moment.getMomentId(), 0, contentView.getText().toString());
                                        }
                                    }
                                }
                            }
                        });
                        dialog.show();
                        menuShowing = true;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                menuShowing = false;
                            }
                        });
                        // After a handled long press, the TAG_LONG_CLICK tag changes from the
                        // false value set above to true.
                        arg0.setTag(R.id.TAG_LONG_CLICK, true);
                    }
                    return true;
                }
            });
            MentionTextUtils.setLongClickTouchListener(contentView);
            String contentText = moment.getContent();
            contentView.setText(contentText);
            // The mention mode is 6 when the screen was opened with fragment type 0, and 1
            // otherwise; refreshTranslation uses the same choice.
            MentionTextUtils.applyMentions(this, fragmentType == 0 ? 6 : 1, contentView, moment.atUserArr, moment.atNickNameArr);
            MentionTextUtils.ellipsizeText(this, contentView, moment.getUserName(), -1, 1000);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // A cached placeholder means a translation request that never finished, so it is
            // hidden instead of showing a spinner that would never stop.
            if(moment.isTranslationShow){
                if(moment.translation.equals(getResources().getString(R.string.message_chat_ms_waittrans))){
                    moment.isTranslationShow = false;
                }
            }
            refreshTranslation(true);
        } else {
            contentView.setVisibility(View.GONE);
        }

        commentLayout.setOnClickListener(this);
        bindLikes();
        if(moment.getCommentCount() > 0){
            commentCountView.setText(AgeUtils.formatCount(moment.getCommentCount()));
            commentCountView.setVisibility(View.VISIBLE);
        }else{
            commentCountView.setVisibility(View.GONE);
        }

        // The timestamp is in seconds and is scaled to milliseconds for Date.
        Date date = new Date(moment.getTimestamp() * 1000L);
        String text = MomentTimeFormatter.formatRelativeTime(date, this);
        timeView.setText(text);
        // List positions include the rows in front of the comments, so the comment index is
        // position - 2. For example, position 2 is comment 0. Position comments.size() + 2 is the
        // row after the last comment and is ignored, as are the rows before position 2.
        pullDownView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                                           View arg1, int arg2, long arg3) {
                boolean flag = false;
                int index = arg2 - 2;
                if(index >=0 && index!=comments.size()){
                    showCommentMenu(index, arg1);
                    flag = true;
                }
                return flag;
            }
        });
        pullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                int position = arg2 - 2;
                if(position < 0 || position == comments.size()){
                    return;
                }
                onCommentClick(position, arg1);
            }
        });
        // 访问评论
        if (commentId != 0) {
            // 如果是点击评论进入，才处理
            getSnsModule();
            // The comment is looked up in the local database by moment id and comment id, and
            // becomes the reply target before the input hint is updated.
            MomentComment replyComment = SnsDbManager.getCommentByCommentId(moment.getMomentId(), commentId);
            commentFragment.setReplyComment(replyComment);
        }
        commentFragment.updateHint();

        // 定位
        if (!TextUtils.isEmpty(moment.getAddress()) && !moment.getAddress().contains("null")) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(moment.getAddress());
        } else {
            locationView.setVisibility(View.GONE);
        }

        // The owner menu is shown only on the user's own moment, and not when its status is 11.
        if (accountInfo.getUserName().equals(moment.getUserName())) {
            if(moment.getStatus()!=11){
                menuImage.setVisibility(View.VISIBLE);
            }else{
                menuImage.setVisibility(View.GONE);
            }
        } else {
            menuImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reads this moment's comments from the local database, oldest first. The query keeps rows of
     * type 2 whose status is not 16. Each row gets its cached translation, its mentions, and
     * friend records for the author and for the reply target, before the shared list is refreshed.
     */
    final void loadComments() {
        if (moment == null) {
            return;
        }
        SnsDbManager dbManager = getSnsModule().momentStore;
        List<MomentComment> dbComments;
        // With an empty moment id nothing is queried, and the list keeps its current contents.
        if (TextUtils.isEmpty(momentId)) {
            dbComments = null;
        } else {
            AccountInfo currentAccount = ImCoreProvider.getInstance().getCurrentAccount();
            dbComments = new ArrayList<MomentComment>();
            WhereCondition momentCondition = MomentCommentDao.Properties.MomentId.eq(momentId);
            WhereCondition typeCondition = MomentCommentDao.Properties.Type.eq(2);
            WhereCondition statusCondition = MomentCommentDao.Properties.Status.notEq(16);
            List queried = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao())
                    .where(momentCondition, new WhereCondition[]{typeCondition, statusCondition})
                    .orderAsc(MomentCommentDao.Properties.Timestamp)
                    .build().list();
            int size = queried.size();
            String languageCode = TranslateUtils.getDefaultLanguageCode();
            for (int i = 0; i < size; i++) {
                MomentComment comment = (MomentComment) queried.get(i);
                // 恢复缓存的翻译
                String cachedTranslation = dbManager.translationCache.get(comment.getMomentId() + comment.getCommentId() + languageCode);
                if (!TextUtils.isEmpty(cachedTranslation)) {
                    comment.isTranslationShow = true;
                    comment.translation = cachedTranslation;
                }
                ImCoreProvider.getInstance().getMomentModule();
                MomentModule.parseCommentAtUsers(comment.getAtUser(), comment);
                // The user's own comments get a friend record built from the current account, not
                // from a contacts lookup.
                if (currentAccount.getUserName().equals(comment.getUserName())) {
                    ImCoreProvider.getInstance().getMomentModule();
                    comment.friend = MomentModule.toFriend(currentAccount);
                } else {
                    comment.friend = ImCoreProvider.getInstance().getContactModule().getFriend(comment.getUserName());
                }
                // A replyId other than 0 marks a reply, so the friend it answers is looked up too.
                if (comment.getReplyId().intValue() != 0) {
                    comment.replyFriend = ImCoreProvider.getInstance().getContactModule().getFriend(comment.getReplyUserName());
                }
                dbComments.add(comment);
            }
        }
        // An empty query result leaves the previous list as it is, so deleting the last comment
        // relies on the caller removing it from the list.
        if(dbComments!=null && dbComments.size() > 0){
            comments.clear();
            comments.addAll(dbComments);
        }
        if(commentAdapter!=null){
            commentAdapter.notifyDataSetChanged();
        }
        if(moment.getCommentCount() > 0){
            commentCountView.setText(AgeUtils.formatCount(moment.getCommentCount()));
            commentCountView.setVisibility(View.VISIBLE);
        }else{
            commentCountView.setVisibility(View.GONE);
        }
        pullDownView.stopRefresh();
        pullDownView.onLoadMoreComplete();
    }

    /**
     * Shows or hides the translation line under the text. A placeholder translation starts the
     * waiting animation and lets the text wrap to its content; a real translation stops the
     * animation on its first frame and fills the width.
     */
    final void refreshTranslation(boolean syncRefresh) {
        if(moment.isTranslationShow){
            translateLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) translateView.getLayoutParams();
            boolean isWaitTrans = false;
            if(moment.translation.equals(getResources().getString(R.string.message_chat_ms_waittrans))){
                isWaitTrans = true;
                if(translateAnimation == null){
                    // Index 2 of the compound drawables is the right-hand drawable; it is cast to
                    // AnimationDrawable, so the layout must put an animation there.
                    Drawable waitingDrawable = translateView.getCompoundDrawables()[2];
                    translateAnimation = (AnimationDrawable) waitingDrawable;
                    translateAnimation.setBounds(0, 0, translateAnimation.getIntrinsicWidth(), translateAnimation.getIntrinsicHeight());
                }
                translateAnimation.start();
            }else{
                isWaitTrans = false;
                if(translateAnimation!=null){
                    translateAnimation.stop();
                    translateAnimation.selectDrawable(0);
                }
            }
            if(isWaitTrans){
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }else{
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            translateView.setLayoutParams(lp);
            translateView.setText(moment.translation);
            MentionTextUtils.applyMentions(this, fragmentType == 0 ? 6 : 1, translateView,moment.atUserArr, moment.atNickNameArr);
            MentionTextUtils.ellipsizeText(this, translateView, moment.getUserName(), -1, 1000);
            translateView.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            translateLayout.setVisibility(View.GONE);
            translateView.setText("");
        }
    }

    //加载媒体控件的图片
    private void loadMediaImages(final Moment source, float width) {
        if (source == null || source.medias == null || source.medias.size() <=0) {
            return;
        }
        final DisplayImageOptions options = ImageOptions.getInstance().buildScaledOptions(true, ImageScaleType.IN_SAMPLE_POWER_OF_2);
        // For example, with width 600 and margin 10, a two-column tile is (600 - 10) / 2 = 295 and
        // a three-column tile is (600 - 20) / 3 = 193.
        int itemWidth = (int) ((width - photoMargin) / 2);
        int smallItemWidth = (int) ((width - photoMargin * 2) / 3);
        List<MomentMedia> medias = source.medias;
        final int count = medias.size();

        imagesFlow.removeAllViews();

        FlowLayout.LayoutParams lp;
        for (int i = 0; i < count; i++) {
            MomentMedia media = medias.get(i);
            // The count and both tile sizes are stored on the media, so the load callback can read
            // them back from the view tag.
            media.mediaCount = count;
            media.mediumSize = itemWidth;
            media.smallSize = smallItemWidth;
            final String imgShowUrl = media.imgShowUrl;

            MomentGifImageView gifImageView = new MomentGifImageView(this);
            gifImageView.setTag(media);

            gifImageView.setAdjustViewBounds(true);
            gifImageView.setMinimumHeight(smallItemWidth);
            gifImageView.setMinimumWidth(smallItemWidth);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp = new FlowLayout.LayoutParams(smallItemWidth, smallItemWidth);
            switch (count) {
                case 1:
                    int imageWidth = media.getWidth(), imageHeight = media.getHeigth();

                    // Portrait example: 400x1200 with a cap of 640 (a third of a 1920 screen
                    // height) becomes 400*640/1200 = 213 by 640. A width below the small tile size
                    // is raised to it.
                    if (imageWidth < imageHeight) {
                        if (imageHeight > thirdScreenWidth) {
                            imageWidth = imageWidth * thirdScreenWidth / imageHeight;
                            imageHeight = thirdScreenWidth;
                            if (imageWidth < smallItemWidth) {
                                imageWidth = smallItemWidth;
                            }
                        }
                    } else if (imageHeight < imageWidth) {
                        // Landscape above half the screen width: at 1.5 screen widths or more, it
                        // is scaled to the full content width, so 2000x1000 with width 600 gives
                        // 600x300. Otherwise it is scaled to half the screen, so 1000x500 on a
                        // 1080 screen gives 540x270.
                        if (imageWidth > halfScreenWidth) {
                            if (imageWidth >= screenWidth * 1.5) {
                                imageHeight =  imageHeight * (int)width / imageWidth;
                                imageWidth = (int) width;
                            } else {
                                imageHeight =  imageHeight * halfScreenWidth / imageWidth;
                                imageWidth = halfScreenWidth;
                            }
                            if (imageHeight < smallItemWidth) {
                                imageHeight = smallItemWidth;
                            }
                        }
                    } else if (imageWidth == imageHeight) {
                        if (imageWidth > halfScreenWidth) {
                            imageHeight = halfScreenWidth;
                            imageWidth = halfScreenWidth;
                        }
                    }

                    // 最小尺寸
                    if (imageWidth < smallItemWidth || imageHeight < smallItemWidth) {
                        imageWidth = imageHeight = smallItemWidth;
                    }

                    lp = new FlowLayout.LayoutParams(imageWidth, imageHeight);
                    break;

                // Two or four images use the two-column size; any other count from 3 to 9 uses the
                // three-column size. Counts above 9 keep the small-size params set before the
                // switch.
                case 4:
                case 2:
                    lp = new FlowLayout.LayoutParams(itemWidth, itemWidth);
                    break;

                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    lp = new FlowLayout.LayoutParams(smallItemWidth, smallItemWidth);
                    break;
            }

            if(media.getType().intValue() == 6){
                gifImageView.setDrawTag(true);
            }
            gifImageView.setVisibility(View.VISIBLE);
            gifImageView.setLayoutParams(lp);
            gifImageView.setBackgroundResource(R.drawable.image_loading);
            gifImageView.setPadding(-10, -10, -10, -10);
            final int position = i;
            // The index is captured per tile, so the browser opens at the tapped image.
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (source != null) {
                        openPhotoBrowser(source.getMomentId(), source.medias, position);
                    }
                }
            });

            ImageLoader.getInstance().displayImage(imgShowUrl, gifImageView, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View gifImageView, Bitmap loadedImage) {
                    if (destroyed) {
                        return;
                    }
                    if (gifImageView != null && !TextUtils.isEmpty(imageUri)) {

                        String filePath;
                        if (imageUri.startsWith("file://")) {
                            filePath = imageUri.replace("file://", "");
                        } else {
                            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                            if (!file.exists()) {
                                return;
                            }
                            filePath = file.getAbsolutePath();
                        }

                        MomentMedia media = (MomentMedia) gifImageView.getTag();
                        if (media!=null) {
                            // Without stored dimensions, the tile keeps its crop and its loading
                            // background.
                            if(media.getWidth() == 0 || media.getHeigth() == 0){
                                // 图片未获取到尺寸，暂不处理
                               return;
                            }else{

                                int smallItemWidth = 0;
                                // The threshold matches the tile size: the medium size for 2 or 4
                                // images, and the small size otherwise.
                                if(media.mediaCount == 2 || media.mediaCount == 4){
                                    smallItemWidth = media.mediumSize;
                                }else{
                                    smallItemWidth = media.smallSize;
                                }
                                // 判断文件类型
                                if (media.fileType == -1) {
                                    media.fileType = StorageUtil.getImageFormat(filePath);
                                }
                                // 居中
                                if(media.fileType == 2 && (media.getWidth() < smallItemWidth || media.getHeigth() < smallItemWidth)) {
                                    ((MomentGifImageView)gifImageView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                }
                            }
                            ((MomentGifImageView)gifImageView).setBackgroundResource(R.color.gray_weak);
                        }
                    }
                }
            });

            imagesFlow.addView(gifImageView);
        }

        imagesFlow.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard and prepares the photo browser for this moment's media at the tapped
     * position. When the browser reports new image URLs, they replace the shown ones and the grid
     * is rebuilt.
     */
    private void openPhotoBrowser(String sourceMomentId, List<MomentMedia> medias, int position) {
        InputMethodUtil.hideKeyboard(commentFragment.inputEditText);

        String username = moment.getUserName();
        getSnsModule();
        PhotoBrowserFragment fragment = PhotoBrowserFragment.newInstanceWithMoment(MomentDetailActivity.this, sourceMomentId, username, medias, position, MomentModule.isFinalMoment(moment));
        fragment.listener = new PhotoBrowserFragment.PhotoActionListener() {

            @Override
            public void close() {
                setStatusBarColor(R.color.base_status_bar);
            }

            @Override
            public void onPhotoResult(String originalUrl, String[] urls, boolean pressBack, boolean isEditMode) {
                setStatusBarColor(R.color.base_status_bar);
                // URLs are applied by index, so the result is ignored unless its length matches
                // the current media count.
                if (urls == null || urls.length <= 0) {
                    return;
                }
                List<MomentMedia> medias = moment.medias;
                if (medias == null || medias.size() <= 0 || urls.length != medias.size()) {
                    return;
                }

                boolean changed = false;
                for(int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    MomentMedia media = medias.get(i);
                    if(!TextUtils.isEmpty(url) && !url.equals(media.imgShowUrl)) {
                        media.imgShowUrl = url;
                        changed = true;
                    }
                }
                // completeUrls is kept for finishWithResult and the grid is rebuilt when any URL
                // changed, or always in edit mode.
                if(changed || isEditMode) {
                    completeUrls = urls;
                    loadMediaImages(moment, contentWidth);
                }
            }
        };
    }

    /**
     * Saves the same keys onCreate reads from its bundle, so a re-created activity reloads the
     * same moment and entry mode.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("extrs_moment_id", momentId);
        outState.putInt("extrs_comment_id", commentId);
        outState.putInt("extrs_fragment_type", fragmentType);
        outState.putString("extrs_smallimgurl", smallImageUrl);
        outState.putInt("extrs_usersex", userSex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are forwarded, and only to a photo browser fragment found by its
        // tag.
        if (resultCode == RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoBrowserFragment");
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the comment fragment's bottom panel; only when it is closed does back
        // finish with a result.
        if(commentFragment != null && commentFragment.isBottomLayoutShown()){
            commentFragment.hideBottomLayout();
        }else{
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_avatar:
            case R.id.tv_username: {
                // Fragment type 0 opens the author's timeline; other types open the profile with
                // request code 102.
                if (fragmentType == 0) {
                    TimeLineActivity.startFromContext(this, moment.getUserName(), moment.getNickName());
                } else {
                    ProfileNavigator.openProfile(this, moment.getUserName(), moment.getNickName(), 102);
                }
                break;
            }
            case R.id.rl_title_bar_back:
                finishWithResult();
                break;

            case R.id.title_bar_title:
                pullDownView.setSelection(0);
                break;

            case R.id.menu_img:
                timeLineMenu.show(v, moment);
                break;

            case R.id.ll_like: {
                // The like icon pulses to 1.2 times its size around its center for 300 ms. isLiked
                // is set before the background task runs, so the result reports a like even if the
                // request fails later.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                ImageView iconImage = (ImageView)v.findViewById(R.id.iv_like);
                iconImage.startAnimation(scaleAnimation);
                isLiked = true;
                MomentPresenter presenter = (MomentPresenter) getPresenter();
                Moment likedMoment = moment;
                bolts.Task.callInBackground(new MomentLikeTask(presenter, likedMoment));
                break;
            }

            // 评论
            case R.id.ll_comment:
                // A pending reply or typed text is saved as a draft before the reply target is
                // cleared, so a new top-level comment starts empty.
                if (commentFragment.replyComment != null || commentFragment.inputEditText.length() > 0) {
                    commentFragment.saveDraft();
                }
                commentFragment.setReplyComment(null);
                commentFragment.showInput();
                scrollToLatestComment();
                if(fragmentType == 0){
                    StatisticsAgent.getInstance().onEvent("02012000");
                }
                break;

            case R.id.tv_right:
                // When the contact module does not allow a report, only a tip is shown; otherwise
                // the chosen reason's index is reported.
                if(!ImCoreProvider.getInstance().getContactModule().shouldReportProfile()){
                    ToastUtil.showToastRes(R.string.report_tip);
                }else{
                    String[] items = getResources().getStringArray(R.array.reoprt_reason);
                    Dialog dialog = DialogUtils.showListDialog(this, null, new ArrayDialog(this, items), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            reportMoment(position);
                        }
                    });
                    dialog.show();
                    StatisticsAgent.getInstance().onEvent("02010700");
                }
                break;
        }
    }

    /**
     * Sends the report as a statistics event that carries a callback, showing a wait dialog until
     * the callback hides it. The reason is the index chosen in the dialog, stored as a string.
     */
    private void reportMoment(int reason) {
        if (checkNetwork(true)) {
            showWaitDialog(getString(R.string.msg_operating), true);
            SnsReportEvent event = new SnsReportEvent();
            event.reason = String.valueOf(reason);
            event.snsId = momentId;
            event.callback = new SnsReportEvent.Callback() {

                @Override
                public void onSuccess() {
                    if(!destroyed){
                        showWaitDialog(null, false);
                        ToastUtil.showToastRes(R.string.report_post_txt_submit);
                    }
                }

                @Override
                public void onFailed(String errmsg) {
                    showWaitDialog(null, false);
                    ToastUtil.showToast(errmsg);
                }
            };
            StatisticsAgent.getInstance().onEvent(event);
        }
    }

    /**
     * After confirmation, the moment is deleted and the screen finishes at once with isDeleted
     * set, without waiting for the delete result.
     */
    private void showDeleteMomentDialog() {
        DialogUtils.showNoticeResDialog(this, R.string.dynamic_delete_content, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isDeleted = true;
                // 未发送成功的动态用客户端ID删除
                if(getSnsModule().isFinalMoment(moment)){
                    getSnsModule().deleteObject(moment.getClientId(), 1, 0);
                }else{
                    getSnsModule().deleteObject(momentId, 1, 0);
                }
                finishWithResult();
            }
        }, null).show();
    }

    /**
     * Sends a new comment or resends one. The comment list reloads and the input resets even when
     * sending returns an error code.
     */
    private void sendCommentAndRefresh(MomentComment comment) {
        int errorCode = getSnsModule().sendComment(comment);
        if(errorCode!=0){
            ErrorToast.toastIfError(errorCode);
        }
        refreshMoment(2);
        isCommented = true;
    }

    /**
     * Asks before deleting a comment. On success the row is removed at its position when that
     * position is in range, the list is reloaded, and the comment is kept in deletedComments so
     * that fresh detail cannot bring it back.
     */
    private void confirmDeleteComment(final MomentComment comment, final int position) {
        DialogUtils.showNoticeResDialog(this, R.string.moment_comment_msg_deleteconfirm, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int errorCode = getSnsModule().cancelObjectOpt(comment.getMomentId(), 4, comment.getCommentId(), comment.getClientId());
                if(errorCode!=0){
                    ErrorToast.toastIfError(errorCode);
                }else{
                    if(position >= 0 && position < commentAdapter.comments.size()){
                        commentAdapter.comments.remove(position);
                    }
                    commentAdapter.notifyDataSetChanged();
                    reloadComments();
                    deletedComments.add(comment);
                    isCommented = true;
                }
            }
        }, null).show();
    }

    /**
     * A tap on the user's own comment offers delete, or resend and delete when its status is 13 or
     * 15. A tap on anyone else's comment makes it the reply target and opens the input scrolled to
     * that row. Position -1 clears the reply target instead.
     */
    private void onCommentClick(final int position, View view) {
        if (position != -1) {
            final MomentComment comment = comments.get(position);
            if (comment.getUserName().equals(accountInfo.getUserName())) {
                // 自己的评论：删除或重发
                final int status = comment.getStatus();
                String[] items;
                // The item list and the handler below both test the status captured when the
                // dialog opened, so their indexes always agree.
                if(status != 13 && status != 15){
                    items = getResources().getStringArray(R.array.moment_del);
                }else{
                    items = getResources().getStringArray(R.array.moment_resend_del);
                }
                DialogUtils.showListDialog(this, null, new ArrayDialog(this, items), new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                        if(status != 13 && status != 15){
                            if (which == 0) {
                                confirmDeleteComment(comment, position);
                            }
                        }else if(which == 0){
                            if(NetworkUtils.isNetworkAvailable(MomentDetailActivity.this)){
                                StatisticsAgent.getInstance().onEvent("09000020");
                            }
                            sendCommentAndRefresh(comment);
                        }else if(which == 1){
                            confirmDeleteComment(comment, position);
                        }
                    }
                }).show();
                return;
            }
            // The draft is saved only when no reply was in progress, so the text of a top-level
            // comment is kept when switching to a reply.
            if (commentFragment.replyComment == null) {
                commentFragment.saveDraft();
            }
            commentFragment.setReplyComment(comment);
        } else {
            commentFragment.setReplyComment(null);
        }
        commentFragment.inputEditText.requestFocus();
        commentFragment.showInput();
        if(view!=null){
            scrollToView(view);
        }
    }

    /**
     * Turns a comment's translation on or off. Off clears the row and its cache entry. On stores a
     * placeholder in both, refreshes the row, and sends the request with the comment's id, which
     * the translate callbacks use to find the row again.
     */
    private void toggleCommentTranslation(int position) {
        String languageCode = TranslateUtils.getDefaultLanguageCode();
        MomentComment comment = comments.get(position);
        String cacheKey = comment.getMomentId() + comment.getCommentId() + languageCode;
        if(comment.isTranslationShow){
            comment.isTranslationShow = false;
            comment.translation = "";
            getSnsModule().momentStore.translationCache.remove(cacheKey);
            if(commentAdapter!=null){
                commentAdapter.notifyDataSetChanged();
            }
        }else{
            comment.isTranslationShow = true;
            comment.translation = getString(R.string.message_chat_ms_waittrans);
            getSnsModule().momentStore.translationCache.put(cacheKey, comment.translation);
            if(commentAdapter!=null){
                commentAdapter.notifyDataSetChanged();
            }
            ((MomentPresenter) getPresenter()).requestDetail(moment.getMomentId(), comment.getCommentId().intValue(), comment.getContent());
        }
    }

    /**
     * Type 1 rereads the moment and rebinds the likes. Any other type reloads the comments, clears
     * the input, and gives the fragment the reloaded moment.
     */
    final void refreshMoment(final int type) {
        if (type == 1) {
            // 更新赞信息
            moment = getSnsModule().momentStore.getMomentDetail(momentId);
            bindLikes();
        } else {
            // 更新评论信息
            reloadComments();
            commentFragment.resetInput(true);
            commentFragment.moment = moment;
        }
    }

    /**
     * Rereads the moment before loadComments, so the comment count comes from the stored moment;
     * the footer then shows the empty text or the default end text.
     */
    final void reloadComments() {
        moment = getSnsModule().momentStore.getMomentDetail(momentId);
        loadComments();
        if(comments==null || comments.size()==0){
            pullDownView.setNoMoreDataCustomTxt(R.string.comment_empty);
        }else{
            pullDownView.setNoMoreDataDefault();
        }
    }

    /**
     * Long-press menu for a comment. Item type 0 is the user's own comment: delete. Type 1 is
     * someone else's comment on another user's moment: reply or translate. Type 2 is someone
     * else's comment on the user's own moment: reply, delete or translate. The translate label
     * becomes "show original" while a translation is shown.
     */
    public final void showCommentMenu(final int position, final View view) {
        if (!menuShowing) {
            final MomentComment comment = comments.get(position);
            final String username = accountInfo.getUserName();
            String[] items;
            int itemType = 0;

            if(moment.getUserName().equals(username)){
                if(comment.getUserName().equals(username)){
                    items = getResources().getStringArray(R.array.moment_del);
                    itemType = 0;
                }else{
                    items = getResources().getStringArray(R.array.moment_comment_reply_del_translate);
                    if(comment.isTranslationShow){
                        items[2] = getString(R.string.message_chat_btn_txtoriginal);
                    }
                    itemType = 2;
                }
            }else{
                if(comment.getUserName().equals(username)){
                    items = getResources().getStringArray(R.array.moment_del);
                    itemType = 0;
                }else{
                    items = getResources().getStringArray(R.array.moment_comment_reply_translate);
                    if(comment.isTranslationShow){
                        items[1] = getString(R.string.message_chat_btn_txtoriginal);
                    }
                    itemType = 1;
                }
            }
            final int finalItemType = itemType;
            dialog = DialogUtils.showListDialog(this, null, new ArrayDialog(this, items), new AdapterView.OnItemClickListener() {

               @Override
               public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                   // "which" is the tapped row; its meaning depends on the item type chosen above.
                   // For example, with type 2, row 1 deletes and row 2 translates.
                   switch (finalItemType) {
                       case 0:
                           if (which == 0) {
                               confirmDeleteComment(comment, position);
                           }
                           break;

                       case 1:
                           if (which == 0) {
                               onCommentClick(position, view);
                               break;
                           }
                           if (which == 1) {
                               toggleCommentTranslation(position);
                           }
                           break;

                       case 2:
                           if (which == 0) {
                               onCommentClick(position, view);
                               break;
                           }
                           if (which == 1) {
                               confirmDeleteComment(comment, position);
                               break;
                           }
                           if (which == 2) {
                               toggleCommentTranslation(position);
                           }
                           break;

                       default:
                           break;
                   }
               }
            });
            dialog.show();
            menuShowing = true;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuShowing = false;
                }
            });
        }
    }

    /**
     * Linear search by comment id that returns -1 when no comment matches; the translate callbacks
     * use it because the list may have changed since the request.
     */
    final int findCommentIndex(int commentId) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().intValue() == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the like area from the moment's likers: the count, one avatar per liker that opens
     * their timeline or profile, and the button style. A liked moment (like flag 1) gets the
     * highlighted style. With no likers, the row is hidden and the button reset.
     */
    final void bindLikes() {
        if(moment!=null){
            final List<MomentComment> likers = moment.likers;
            if (likers != null && likers.size() > 0) {
                likeCountView.setVisibility(View.VISIBLE);
                likeCountView.setText("  "+AgeUtils.formatCount(moment.getLikeCount()));
                likesLayout.setVisibility(View.VISIBLE);
                likesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                likesFlow.setVisibility(View.VISIBLE);
                likesFlow.removeAllViews();
                int size = likers.size();
                for (int i = 0; i < size; i++) {
                    MomentComment like = likers.get(i);
                    AvatarImageView avatarImage = new AvatarImageView(this);
                    avatarImage.setLayoutParams(new FlowLayout.LayoutParams((int) avatarSize, (int) avatarSize));
                    avatarImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    avatarImage.setTag(like);
                    Friend friend;
                    // The user's own like gets a friend record built from the account, so the
                    // user's own avatar shows even without a contact entry.
                    if (like.getUserName().equals(accountInfo.getUserName())) {
                        friend = getSnsModule().toFriend(accountInfo);
                    } else {
                        friend = ImCoreProvider.getInstance().getContactModule().getFriend(like.getUserName());
                    }

                    if (friend != null) {
                        avatarImage.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
                    } else {
                        avatarImage.setImageResource(R.drawable.ic_contact_default_male);
                    }
                    avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MomentComment comment = (MomentComment) v.getTag();
                            if(fragmentType == 0){
                                TimeLineActivity.startFromContext(MomentDetailActivity.this, comment.getUserName(), comment.getNickName());
                            }else{
                                ProfileNavigator.openProfile(MomentDetailActivity.this, comment.getUserName(), comment.getNickName(), 102);
                            }
                        }
                    });

                    likesFlow.addView(avatarImage);
                }
                // 处理点赞按钮
                if (moment.getLikeFlag() == 1) {
                    likeLayout.setBackgroundResource(R.drawable.btn_yellow_corners);
                    likeIcon.setImageResource(R.drawable.ic_moment_like_white);
                    likeCountView.setTextColor(getResources().getColorStateList(R.color.coffee_deep));
                } else {
                    likeLayout.setBackgroundResource(R.drawable.btn_moment_operater_selector);
                    likeIcon.setImageResource(R.drawable.ic_moment_like_full);
                    likeCountView.setTextColor(getResources().getColorStateList(R.color.moment_like_gray));
                }
            } else {
                likesLayout.setVisibility(View.GONE);
                likeLayout.setBackgroundResource(R.drawable.btn_moment_operater_selector);
                likeIcon.setImageResource(R.drawable.ic_moment_like_full);
                likeCountView.setText("");
            }
        }
    }

    /**
     * Returns to the caller with the moment id, the comment id, the three change flags, the
     * fragment type and any new image URLs, always with RESULT_OK.
     */
    final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("extrs_moment_id", momentId);
        intent.putExtra("extrs_comment_id", commentId);
        intent.putExtra("result_is_delete", isDeleted);
        intent.putExtra("result_is_commented", isCommented);
        intent.putExtra("result_is_liked", isLiked);
        intent.putExtra("result_fragment_type", fragmentType);
        intent.putExtra("RESULT_COMPLETE_URLS", completeUrls);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats. Each press closes one layer in
        // order: photo browser, timeline menu, contact list, bottom panel; when none is open, the
        // screen finishes with a result. The method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.findFragmentByTag("PhotoBrowserFragment") != null) {
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if(timeLineMenu.isShowing()){
                    timeLineMenu.setVisibility(View.GONE);
                }else if(commentFragment != null && commentFragment.isContactListShown()){
                    commentFragment.hideContactList();
                }else if(commentFragment != null && commentFragment.isBottomLayoutShown()){
                    commentFragment.hideBottomLayout();
                }else{
                    finishWithResult();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is saved and the keyboard hidden whenever the screen leaves the foreground.
        commentFragment.saveDraft();
        commentFragment.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // The flag is set before super so that callbacks arriving during teardown already see it.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Scrolls the list so that a view ends up above the keyboard. Its screen position is read now,
     * and the distance is computed 300 ms later. Example: height 100, top 1500, screen 1920 and
     * bar 120 give keyBoardPos 1800 and differ -200; adding keyboard 800 and subtracting status
     * bar 60 scrolls 540 pixels over 400 ms.
     */
    @SuppressLint("NewApi") public final void scrollToView(final View view){
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                int height = view.getHeight();
                int screenHeight = DisplayUtil.getDisplayHeight(MomentDetailActivity.this);
                int tabHeight = getResources().getDimensionPixelOffset(R.dimen.add_column_height);
                int yPos = location[1];
                int keyBoardPos = screenHeight - tabHeight;
                int differ = height + yPos -  keyBoardPos;
                int keyBoardOffset = keyboardHeight;
                int heightBar = DisplayUtil.getStatusBarHeight();
                pullDownView.getListView().smoothScrollBy(differ + keyBoardOffset - heightBar, 400);
            }}, 300);
    }

    /**
     * With more than one adapter row, the footer is hidden and the last row selected. When that
     * row is already visible, only the data is refreshed. autoLoadPending is then set on the
     * adapter.
     */
    private void scrollToLatestComment() {
        if(commentAdapter.getCount() > 1){
            pullDownView.hideFoot();
            if(pullDownView.getListView().getLastVisiblePosition() - 1 == commentAdapter.getCount()){
                commentAdapter.notifyDataSetChanged();
            }else{
                pullDownView.getListView().setSelection(commentAdapter.getCount());
            }
            commentAdapter.autoLoadPending = true;
        }
    }

    /**
     * getPresenter is called first, as in onCreate, and then the static moment service is
     * returned.
     */
    final MomentModule getSnsModule() {
        getPresenter();
        return MomentPresenter.getSnsService();
    }

    /**
     * Opens the screen with fragment type 1 and the author's avatar data for the fallback avatar;
     * results come back with request code 3.
     */
    public static void start(Activity activity, String momentId, int type, String smallImgUrl, int userSex) {
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra("extrs_moment_id", momentId);
        intent.putExtra("extrs_fragment_type", 1);
        intent.putExtra("extrs_smallimgurl", smallImgUrl);
        intent.putExtra("extrs_usersex", userSex);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Same as start, but also passes the drag flag that makes onCreate jump to list row 2.
     */
    public static void startWithDrag(Activity activity, String momentId, boolean isDrag, int type, String smallImgUrl, int userSex) {
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra("extrs_moment_id", momentId);
        intent.putExtra("extrs_fragment_type", 1);
        intent.putExtra("extrs_is_drag", isDrag);
        intent.putExtra("extrs_smallimgurl", smallImgUrl);
        intent.putExtra("extrs_usersex", userSex);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Launched from a fragment with fragment type 0, so the result goes to that fragment; no
     * avatar fallback data is passed.
     */
    public static void startFromFragment(Fragment context, String momentId, boolean isDrag, int type) {
        Activity activity = context.getActivity();
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra("extrs_moment_id", momentId);
        intent.putExtra("extrs_fragment_type", 0);
        intent.putExtra("extrs_is_drag", isDrag);
        context.startActivityForResult(intent, 3);
    }

    /**
     * The comment id makes bindMoment preset that comment as the reply target, and the caller's
     * type is used as the fragment type.
     */
    public static void startToComment(Activity activity, String momentId, int commentId, int type) {
        Intent intent = new Intent(activity, MomentDetailActivity.class);
        intent.putExtra("extrs_moment_id", momentId);
        intent.putExtra("extrs_comment_id", commentId);
        intent.putExtra("extrs_fragment_type", type);
        activity.startActivityForResult(intent, 3);
    }

}
