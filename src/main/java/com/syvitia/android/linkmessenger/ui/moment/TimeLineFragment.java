/*
 * Shows a list of moments in one of two modes: the signed-in user's timeline (tabType 0, requested
 * with MomentModule.getTimeLine) or a single user's page (tabType 1, requested with
 * MomentModule.getUserPage for mUserName). onCreateView builds the view, wires MomentListAdapter
 * into the ListView and a pull-to-refresh frame with a load-more footer, and can start
 * MomentLoadTask to fill the list from local storage first. refreshData and loadMore only send
 * requests and return a status code. The MomentCallback built in createPresenter receives loaded
 * pages, failures, post results and status changes; it replaces or appends adapter rows and
 * settles the footer through finishLoadMore. Lifecycle methods and these callbacks share flags
 * such as isFirstPage, isPaused, isVisibleToUser, needRefresh and isLoadingStatus, and posting
 * state is kept in step by resetFailedMoments, the delayed status task in onResume, and
 * rePostMoment with MomentUploadTask.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.adapter3.MomentListAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentLoadTask;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentCallback;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentUploadTask;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserFragment;
import com.syvitia.android.linkmessenger.ui.widget.moment.ImageScrollListener;
import com.syvitia.android.linkmessenger.ui.widget.moment.MomentEmptyLayout;
import com.syvitia.android.linkmessenger.ui.widget.moment.NewPhotoLayout;
import com.syvitia.android.linkmessenger.ui.widget.moment.TimeLineMenuView;
import com.syvitia.android.linkmessenger.ui.widget.pullrefresh.PtrClassicFrameLayout;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.WebProxyTaskManager;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.thread.dispatch.ThreadPools;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 动态
 */
@SuppressLint("ResourceAsColor")
public class TimeLineFragment extends BaseFragment implements
    MomentComentBottomFragment.CommentListener {
        
    /**
     * Root of the inflated layout; showEmptyView casts it to ViewGroup so the empty view can be
     * attached beside the list.
     */
    private View rootView;
    /**
     * Banner that shows the count of failed posts; showPostFailureTip slides it in and hides it 3
     * seconds later, and onPostResult hides it once no failed rows remain.
     */
    LinearLayout promptView;
    private TextView promptText;
    PtrClassicFrameLayout refreshLayout;
    ListView listView;
    /**
     * Stays null until onCreateView runs, so every presenter callback returns early while it is
     * null.
     */
    public MomentListAdapter adapter;
    MomentEmptyLayout emptyView;
    /**
     * Popup menu for a row; each load result or failure hides it if it is still showing, so it
     * cannot stay pinned to a row that was replaced.
     */
    public TimeLineMenuView menuView;
    TextView toastText;
    ProgressBar loadingBar;
    /**
     * All delayed UI work goes through this handler: 3000 ms toast and banner hides, the 300 ms
     * resend check, the 500 ms status check in onResume, and the scroll delay in scrollToView.
     */
    Handler mHandler = new Handler();
    /**
     * No assignment appears in this class. onTouch, onPause and checkInviteGuide read it; onPause
     * saves and clears its draft only while its input is not shown.
     */
    public MomentComentBottomFragment bottomFragment;
    
    /**
     * Created only for tabType 0, so every method that uses it on the user page must handle null.
     */
    NewPhotoLayout headerView;
    /**
     * True means the next page result replaces the rows; false means it is appended. loadMore sets
     * it to false, and a refreshData request that succeeds sets it back to true.
     */
    public boolean isFirstPage = true;
    /**
     * Set by onStart and by every non-null post result, and cleared by rePostMoment; the delayed
     * task in onResume only rescans post statuses while it is true.
     */
    boolean needRefresh = false; 
    /**
     * True while the fragment is paused or while a photo browser opened from a row is up;
     * checkInviteGuide does nothing while it is set.
     */
    boolean isPaused = false;
    /**
     * Set by setVisibleState and by the first onMomentsLoaded; checkInviteGuide needs it true.
     */
    boolean isVisibleToUser = false;
    /**
     * 0 selects the timeline (getTimeLine), 1 selects a single user's page (getUserPage with
     * mUserName). Read from the saved state or from the arguments.
     */
    int tabType;
    private String smallImgUrl;
    private int userSex;
    
    /**
     * Read only from the arguments bundle; onSaveInstanceState does not store it, so after a
     * restore it keeps its default false. It picks 20-row paging versus a single 10-row page for
     * the user page.
     */
    public boolean isFriend;
    AccountInfo accountInfo;
    public String mUserName;
    /**
     * onSaveInstanceState always writes true, so this is true exactly when the fragment was
     * recreated from saved state. It forces a local load in onCreateView and suppresses the
     * first-load refresh on tab 0.
     */
    boolean isTaken = false;
    private int iSkip = 0;
    /**
     * Cleared at the end of the first onMomentsLoaded, so only the very first local load on tab 0
     * triggers a network refresh through this flag.
     */
    public boolean isInitialLoad = true;
    /**
     * When set before onCreateView, the local MomentLoadTask also runs for tab 0, which otherwise
     * waits for a refresh.
     */
    public boolean needLoadOnCreate = false;
    /**
     * Keeps more than one status-check task from running at once: doInBackground sets it and
     * onPostExecute clears it.
     */
    boolean isLoadingStatus = false;// 正在更新状态
    
    /**
     * Notified just before a photo browser is opened from a row.
     */
    ClearListener clearListener;
    /**
     * Copied into adapter.actionListener in onCreateView only if it is already set by then. It
     * also receives the scroll start and end signals used for the comment bar and the invite
     * guide.
     */
    MomentListAdapter.MomentActionListener momentCallback;
    
    /**
     * Builds the presenter around an anonymous MomentCallback. Each callback method first returns
     * when the adapter is null or no activity is attached, so no view is touched before
     * onCreateView or after the fragment leaves its activity.
     */
    @Override
    protected final Presenter createPresenter() {
        MomentPresenter momentPresenter = new MomentPresenter(new MomentCallback() {
            
            @Override
            public void onMomentsLoaded(List<Moment> moments, String strUserName) {
                if(adapter == null || getFragmentActivity() == null){
                    return;
                }
                // onCreateView hid the list and showed the progress bar while MomentLoadTask ran;
                // this reverses that once the local rows arrive.
                loadingBar.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                
                // A null or empty list leaves the current rows untouched.
                if (moments != null && moments.size() > 0) {
                    adapter.replaceMoments(moments);
                    showPostFailureTip();
                    // tabType is tested first, so on the timeline the user-name comparison is
                    // never evaluated; on the user page the check runs only for the signed-in
                    // user's own page.
                    if (tabType == 0 || mUserName.equals(accountInfo.getUserName())) {
                        // 检查发送失败的动态
                        resetFailedMoments();
                    }
                }
                // A network refresh follows when a user name came back, on any user page, on the
                // first timeline load of a fragment that was not restored, or when fewer than 3
                // rows are shown. For example, a restored timeline with 5 cached rows and an empty
                // user name skips the refresh.
                if (!TextUtils.isEmpty(strUserName) || 
                        tabType == 1 || 
                        (tabType == 0 && isInitialLoad && !isTaken) || 
                        adapter.getCount() < 3) {
                    refreshData();
                }
                
                // Marking the list visible before checkInviteGuide lets the guide appear right
                // after the first load.
                isVisibleToUser = true;
                checkInviteGuide();
                isInitialLoad = false;
            }

            // Attaches the media list to the row with the same clientId and redraws only for a
            // successful refresh-mode load; a failed load removes that row and updates the failure
            // banner.
            @Override
            public void onMediaLoaded(boolean isSuccess, boolean isRefreshModel, Moment moment, List<MomentMedia> media) {
                if(adapter == null || getFragmentActivity() == null){
                    return;
                }
                
                if (media != null && media.size() > 0) {
                    String clientId = moment.getClientId();
                    if (clientId != null) {
                        // Linear scan that stops at the first row whose clientId matches; rows
                        // without a match are left as they are.
                        int size = adapter.moments.size();
                        for (int i = 0; i < size; i++) {
                            Moment item = adapter.moments.get(i);
                            if (clientId.equals(item.getClientId())) {
                                item.medias = media;
                                break;
                            }
                        }
                    }
                    // Outside refresh mode the row's medias field still changes, but the list is
                    // not redrawn here.
                    if (isRefreshModel && isSuccess) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // This runs even when the media list is empty, so a failure always removes the
                // row.
                if (!isSuccess) {
                    adapter.removeMomentByClientId(moment.getClientId());
                    showPostFailureTip();
                }
            }

            // Serves only the user page. Rather than parsing strJson, it reloads the page for
            // mUserName from SnsDbManager, binds it through the presenter and replaces or appends
            // rows.
            @Override
            public void onUserMomentsLoaded(String strUserName, String strJson, int nRet) {
                if(adapter == null || getFragmentActivity() == null){
                    return;
                }
                
                List<Moment> momentList = null;
                if (tabType == 1 && getFragmentActivity() != null) {
                    // Results addressed to a different user name are dropped, so this page only
                    // ever shows mUserName's moments.
                    if (tabType == 1 && !strUserName.equals(mUserName)) {
                        return;
                    }
                    if (menuView.isShowing()) {
                        menuView.setVisibility(View.GONE);
                    }

                    if (1 == tabType) {
                        // A friend, or the signed-in user viewing their own page, gets paging in
                        // 20-row steps; anyone else gets a single page of 10 rows that always
                        // replaces the list.
                        if (isFriend || accountInfo.getUserName().equals(mUserName)) {
                            if (isFirstPage) {

                                momentList = SnsDbManager.loadTimelinePage(mUserName, null, 20);
                                ((MomentPresenter) getPresenter()).bindMoments(getFragmentActivity(), momentList, 1);
                                adapter.replaceMoments(momentList);
                                showPostFailureTip();
                            } else {
                                // The paging cursor is the last row's momentId; with no rows it
                                // stays the empty string rather than null.
                                String strClientId = "";
                                if (adapter.getLastMoment() != null) {
                                    strClientId = adapter.getLastMoment().getMomentId();
                                }
                                momentList = SnsDbManager.loadTimelinePage(mUserName, strClientId, 20);
                                ((MomentPresenter) getPresenter()).bindMoments(getFragmentActivity(), momentList, 1);
                                adapter.appendMoments(momentList);
                            }

                        } else {
                            momentList = SnsDbManager.loadTimelinePage(mUserName, null, 10);
                            ((MomentPresenter) getPresenter()).bindMoments(getFragmentActivity(), momentList, 1);
                            adapter.replaceMoments(momentList);
                            showPostFailureTip();
                        }

                    }
                    showEmptyView();
                    // A non-empty page keeps the load-more footer active; an empty page marks the
                    // end.
                    boolean isLoadMore = momentList.size() > 0;
                    finishLoadMore(isLoadMore);
                    if (isLoadMore) {
                        if (isFriend || accountInfo.getUserName().equals(mUserName)) {
                            // A short page triggers one more request straight away to fill the
                            // screen. For example, 3 rows loaded means loadMore("") asks for rows
                            // after the last row's momentId.
                            if (momentList.size() < 4) {
                                loadMore("");
                            }
                        } else {
                            // Exactly 10 rows for a stranger means the page limit was reached, so
                            // the footer shows the stranger-limit text; any other count closes the
                            // footer with the no-more text.
                            if (momentList.size() == 10 && tabType == 1) {
                                setLoadMoreFooter(false, getString(R.string.moment_stranger_limit));
                            } else {
                                finishLoadMore(false);
                            }
                        }
                    }
                }
            }

            // Handles only failures for this page's user: it hides the row menu, attaches the
            // empty view and closes the footer.
            @Override
            public void onUserTimeLineFail(int nRet, String strMsg, String strUserName, int nLoadType) {
                if(adapter == null || getFragmentActivity() == null){
                    return;
                }
                if (tabType == 1) {
                    if (tabType == 1 && !strUserName.equals(mUserName)) {
                        return;
                    }
                    if (menuView.isShowing()) {
                        menuView.setVisibility(View.GONE);
                    }
                    showEmptyView();
                    finishLoadMore(false);
                }
            }

            // Runs the invite guide check only while an activity is attached.
            @Override
            public void onCheckInviteGuide() {
                if (getFragmentActivity() != null) {
                	checkInviteGuide();
                }
            }

            // Serves only the timeline tab. The first page replaces the rows and brings back the
            // failure banner and photo guide; later pages are appended. nCount drives the footer,
            // and the tab badge is refreshed at the end.
            @Override
            public void onTimeLineOk(int nCount, String strClientId, final List<Moment> momentList) {
                if(adapter == null || getFragmentActivity() == null){
                    return;  
                }
                
                if (tabType == 0 && getFragmentActivity() != null) {
                    ((MomentPresenter) getPresenter()).bindMoments(getFragmentActivity(), momentList, 6);
                    if (menuView.isShowing()) {
                        menuView.setVisibility(View.GONE);
                    }
                    Logger.d("TimeLineFragment", "onSnsTimeLineOK");
                    if (isFirstPage) {
                        adapter.replaceMoments(momentList);
                        showPostFailureTip();
                        showGuideTip(true);
                    } else {
                        adapter.appendMoments(momentList);
                    }
                    showEmptyView();
                    boolean isLoadMore = nCount > 0;
                    finishLoadMore(isLoadMore);
                    // Between 1 and 3 new rows triggers another request using strClientId as the
                    // cursor. For example, nCount 2 calls loadMore(strClientId) at once, while
                    // nCount 0 only shows the no-more footer.
                    if (isLoadMore && nCount < 4) {
                        loadMore(strClientId);
                    }

                    refreshTabBadge();
                }
            }

            // Timeline tab only: hides the row menu, reports the error code and closes the footer
            // with the no-more text.
            @Override
            public void onTimeLineFail(int nRet, String strMsg) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }

                if (tabType == 0) {
                    if (menuView.isShowing()) {
                        menuView.setVisibility(View.GONE);
                    }
                    Logger.d("TimeLineFragment", "onSnsTimeLineFail-strMsg:" + strMsg);
                    ErrorHandler.showError(nRet);
                    finishLoadMore(false);
                    
                    // Even after a failed first page, the photo guide is attempted over whatever
                    // rows are already shown.
                    if (isFirstPage) {
                        showGuideTip(true);
                    }
                }
            }

            // A non-null moment sets needRefresh so the next onResume rescans post statuses.
            @Override
            public void onPostResult(boolean isSuccess, int nResultState, String strDetailUrl, Moment moment) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }
                
                if (moment != null) {
                    needRefresh = true;
                    Logger.d("TimeLineFragment", "resultSnsPost_isSuccess:" + isSuccess + ",nRet:" + nResultState);
                    // On success the row with the same clientId takes the returned moment. When no
                    // failed rows remain and the host is MainActivity, the unread count is
                    // refreshed and the banner hidden.
                    if (isSuccess) {
                        adapter.updateMomentByClientId(moment.getClientId(), moment);
                        
                        int nFailure = adapter.countFailedMoments();
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity && nFailure == 0) {
                            ((MainActivity) activity).refreshMomentUnread();
                            promptView.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure the row is removed, the banner recounted and the result code
                        // reported.
                        adapter.removeMomentByClientId(moment.getClientId());
                        showPostFailureTip();
                        ErrorHandler.showError(nResultState);
                    }
                }
            }

            // Handles the VK import result. Chat notifications are cancelled 3 seconds later,
            // imported moments are put at the top, and a text is shown for 3 seconds, either on
            // the empty view's own toast when the list has no rows or on toastText otherwise.
            @Override
            public void onVkImportResult(boolean isSuccess, int nResultState, List<Moment> momentList) {
                if (getFragmentActivity() == null) {
                    // 已经被回收掉
                    return;
                }
                // The delayed runnable fetches the activity again because the fragment can leave
                // its activity during the 3 seconds.
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                    	FragmentActivity activity = getFragmentActivity();
                    	if (activity != null) {
                    		NotificationHelper.getInstance(activity).cancelChatNotification();
						}
                    }
                }, 3000);

                // Called on every result, success or not, before any branch runs.
                emptyView.setVKImportLayoutByStatus(true);
                if (isSuccess) {
                    // Success with at least one moment formats the count into the text; for
                    // example, 4 imported moments pass "4" to the format string.
                    if (momentList != null && momentList.size() != 0) {
                        // 导入显示提示
                        String strNOfVK = String.format(TimeLineFragment.this.getString(R.string.moments_import_vk_succeed_number_txt), String.valueOf(momentList.size()));
                        
                        //插入导入的动态数据
                        if (momentList != null && momentList.size() > 0) {
                            // Rows are added directly to the adapter's list, bypassing
                            // replaceMoments, so notifyDataSetChanged has to follow.
                            adapter.moments.addAll(0, momentList);
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter.getCount() == 0) {
                            emptyView.toastText.setVisibility(View.VISIBLE);
                            emptyView.toastText.setText(strNOfVK);
                            // emptyView's handler is created lazily here so HideToastTask can be
                            // posted on it.
                            if (emptyView.mHandler == null) {
                                emptyView.mHandler = new Handler();
                            }
                            emptyView.mHandler.postDelayed(new MomentEmptyLayout.HideToastTask(emptyView), 3000);
                        } else {
                            toastText.setVisibility(View.VISIBLE);
                            toastText.setText(strNOfVK);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The hide step is skipped when isFriend is true, so the text
                                    // then stays on screen.
                                    if (!isFriend) {
                                        toastText.setText("");
                                        toastText.setVisibility(View.GONE);
                                    }
                                }
                            }, 3000);
                        }

                    } else {
                        // Success with no moments shows the first failure text, on whichever toast
                        // view the row count selects.
                        String strNOfVK = getString(R.string.moments_import_vk_failure1_txt);
                        if (adapter.getCount() == 0) {
                            emptyView.toastText.setVisibility(View.VISIBLE);
                            emptyView.toastText.setText(strNOfVK);
                            if (emptyView.mHandler == null) {
                                emptyView.mHandler = new Handler();
                            }
                            emptyView.mHandler.postDelayed(new MomentEmptyLayout.HideToastTask(emptyView), 3000);
                        } else {
                            toastText.setVisibility(View.VISIBLE);
                            toastText.setText(strNOfVK);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isFriend) {
                                        toastText.setText("");
                                        toastText.setVisibility(View.GONE);
                                    }
                                }
                            }, 3000);
                        }

                    }
                } else {
                    // A failed import shows the general failure text, again chosen by whether the
                    // list has rows.
                    String strNOfVK = getString(R.string.moments_import_vk_failure_txt);
                    if (adapter.getCount() == 0) {
                        emptyView.toastText.setVisibility(View.VISIBLE);
                        emptyView.toastText.setText(strNOfVK);
                        if (emptyView.mHandler == null) {
                            emptyView.mHandler = new Handler();
                        }
                        emptyView.mHandler.postDelayed(new MomentEmptyLayout.HideToastTask(emptyView), 3000);
                    } else {
                        toastText.setVisibility(View.VISIBLE);
                        toastText.setText(strNOfVK);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFriend) {
                                    toastText.setText("");
                                    toastText.setVisibility(View.GONE);
                                }
                            }
                        }, 3000);
                    }

                }

            }

            // Marks as in progress (status 11) every row whose clientId is listed and which is not
            // already 11, and stamps it with the current time in seconds. For example, clientIds
            // ["a"] with row "a" at status 13 makes that row 11. This local needRefresh shadows
            // the field, which stays unchanged.
            @Override
            public void onStatusUpdate(String[] clientIds) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }

                boolean needRefresh = false;
                if (clientIds != null && clientIds.length != 0) {
                    int size = adapter.moments.size();
                    for (int i = 0; i < size; i++) {
                        Moment moment = adapter.moments.get(i);
                        for (int j = 0; j < clientIds.length; j++) {
                            String clientId = clientIds[j];
                            // Empty ids never match; the inner loop stops at the first matching id
                            // for a row.
                            if (!TextUtils.isEmpty(clientId) && clientId.equals(moment.getClientId())
                                    && moment.getStatus().intValue() != 11) {
                                moment.setTimestamp(System.currentTimeMillis() / 1000L);
                                moment.setStatus(11);
                                needRefresh = true;
                                break;
                            }
                        }
                    }
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (needRefresh) {
                    showPostFailureTip();
                }
            }

            // The adapter reports whether marking the row changed anything; only then is the
            // banner recounted.
            @Override
            public void onMomentRemoved(String clientId) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }
                boolean needRefresh = adapter.markRepost(clientId);
                if (needRefresh) {
                    showPostFailureTip();
                }
            }

            // Reloads the changed moment from the store by its momentId and updates that row.
            @Override
            public void onMomentChanged(String strClientId, String strMomentId, int nLoadType) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }
                refreshMoment(strMomentId);
            }

            // Picks a toast by code and load type: -102 shows a too-large text (comment when
            // nLoadType is 2, like otherwise), 205 shows a like or comment failure (like when
            // nLoadType is 1). Any other code is reported only when nLoadType is 2. Every reported
            // case reloads the row from the store so it matches stored state.
            @Override
            public void onCommentFail(int nRet, final String strMsg, String strClientId, String strMomentId, int nLoadType) {
                if(adapter == null || getFragmentActivity() == null){
                    return; 
                }
                Logger.d("TimeLineFragment", "onSnsCommentFail-strMsg:" + strMsg + ",strClientMsgId:" + strClientId);
                if (nRet == -102) {
                    if (nLoadType == 2) {
                        ToastUtils.show(R.string.err_txt_sns_comment_too_large);
                    } else {
                        ToastUtils.show(R.string.err_txt_sns_like_too_large);
                    }
                    refreshMoment(strMomentId);
                } else if (nRet == 205) {
                    if (nLoadType == 1) {
                        ToastUtils.show(R.string.dynamic_like_failure);
                    } else {
                        ToastUtils.show(R.string.dynamic_comment_failure);
                    }
                    refreshMoment(strMomentId);
                } else if (nLoadType == 2) {
                    ErrorHandler.showError(nRet);
                    refreshMoment(strMomentId);
                }
            }

        });
        return momentPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableResume(false);
    }

    /**
     * Restores or reads its parameters, inflates the layout, builds the adapter and its listeners,
     * sets up pull-to-refresh, load-more, header and empty view, then may start the local load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        
        // Saved state takes priority over the arguments. The keys, including the "extrs_"
        // spellings, must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            isTaken = savedInstanceState.getBoolean("flag_is_taken");
            tabType = savedInstanceState.getInt("extra_flag_tab");
            mUserName = savedInstanceState.getString("extrs_username");
            smallImgUrl = savedInstanceState.getString("extrs_smallimgurl");
            userSex = savedInstanceState.getInt("extrs_usersex");
        } else {
	        Bundle argument = getArguments();
	        if (argument != null) {
		         tabType = argument.getInt("extra_flag_tab", 0);
		         isFriend = argument.getBoolean("flag_is_friend");
		         mUserName = argument.getString("extrs_username");
		         smallImgUrl = argument.getString("extrs_smallimgurl");
		         userSex = argument.getInt("extrs_usersex");
	        }
        }
        // Cached once per view creation; showGuideTip, onLikeClick and the callbacks read it
        // without reloading it.
        accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        Logger.d("MyFragmentPageAdapter", " start view : " + tabType);
        rootView = inflater.inflate(R.layout.fragment_time_line, container, false);
        toastText = (TextView) rootView.findViewById(R.id.toast_txt);
        promptView = (LinearLayout) rootView.findViewById(R.id.timeline_promptView);
        promptText = (TextView) rootView.findViewById(R.id.timeline_prompt_txt);

        menuView = (TimeLineMenuView) rootView.findViewById(R.id.menu_view);
        listView = (ListView) rootView.findViewById(R.id.lst_moments);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pgb_loading);

        // The adapter gets the tab type, the presenter, and the avatar URL and sex used for the
        // user page.
        adapter = new MomentListAdapter(getActivity(), tabType, (MomentPresenter) getPresenter(), smallImgUrl, userSex);
        // A callback set after this point does not reach the adapter.
        if (momentCallback!= null) {
            adapter.actionListener = momentCallback;
        }
        adapter.menuListener = new MomentListAdapter.MomentMenuListener() {

            // Checks off the UI path whether the moment was already sent, then 300 ms later on the
            // handler refreshes the badge and, if it was not sent, removes the row and recounts
            // the banner.
            @Override
            public void onResendClicked(final Moment moment) {
                if (moment != null) {
                	final TimeLineFragment fragment = TimeLineFragment.this;
                	final String clientId = moment.getClientId();
                	// The fragment and clientId are captured as finals because the result arrives
                	// after this method has returned.
                	ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
						
						@Override
						public Object computeResult(Object parameter) {
							Boolean blnRet = MomentPresenter.isMomentSent(clientId);
							return blnRet;
						}
						
						@Override
						public void onResult(Object result) {
							final Boolean blnRet = (Boolean) result;
			                fragment.mHandler.postDelayed(new Runnable() {
			
			                    @Override
			                    public void run() {
			                    	// The fragment may have left its activity during the
			                    	// background check and the delay, so nothing is touched then.
			                    	if (fragment.getFragmentActivity() != null) {
			                    		fragment.refreshTabBadge();
			            				if (!blnRet) {
			                                fragment.adapter.removeMomentByClientId(clientId);
			                                fragment.showPostFailureTip();
			                            }
									}
			                    }
			                }, 300);
			                
						}
					});
                }
            }

            // Notifies clearListener, marks the fragment paused and builds a PhotoBrowserFragment
            // whose listener undoes the pause when the browser closes or returns a result.
            @Override
            public void onMediaClicked(String strMomentId, String strContent, List<MomentMedia> mediaList, int nIndex, boolean showGuide) {
                if (clearListener != null) {
                    clearListener.onClear();
                }
                isPaused = true;
                PhotoBrowserFragment detailFragment = PhotoBrowserFragment.newInstanceWithMoment(getActivity(),strMomentId, strContent, mediaList, nIndex,
                		showGuide);
                detailFragment.listener = new PhotoBrowserFragment.PhotoActionListener() {

                    // Restores the base status bar colour on BaseActivity hosts and checks the
                    // invite guide again now that the fragment is no longer paused.
                    @Override
                    public void close() {
                        isPaused = false;
                        FragmentActivity activity = getFragmentActivity();
                        if (activity != null && activity instanceof BaseActivity) {
                            ((BaseActivity) activity).setStatusBarColor(R.color.base_status_bar);
                        }
                        checkInviteGuide();
                    }

					@Override
					public void onPhotoResult(String momentId, String[] imgShowUrl, boolean isFromGuide, boolean isLocal) {
						Logger.d("TimeLineFragment", "backResult_momentId:" + momentId);
						isPaused = false;
						FragmentActivity activity = getFragmentActivity();
						if (activity != null && activity instanceof BaseActivity) {
							((BaseActivity) activity).setStatusBarColor(R.color.base_status_bar);
						}
						// The browser may report newer image URLs; they are written into the
						// matching row's media.
						updateMediaUrls(momentId, imgShowUrl,isLocal);
						// Returning from the guide brings back the photo guide after 300 ms with
						// need true, so the 30-second throttle in showGuideTip does not apply.
						if (isFromGuide) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showGuideTip(true);
								}
							}, 300);
						}
						checkInviteGuide();
					}
                };
            }

            @Override
            public void onMenuClicked(View view, Moment moment) {
                menuView.show(view, moment);
            }
        };

        // Any touch on the list while the comment bar is visible sends the scroll-start signal;
        // returning false lets the list still handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bottomFragment != null && bottomFragment.isVisible()) {
                	if (momentCallback != null) {
                		momentCallback.onMomentsScrolledStart();
					}
                }
                return false;
            }
        });
        // The header was added with null data and is not selectable, so its position yields null
        // and is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Moment moment = (Moment) arg0.getItemAtPosition(arg2);
                if (moment != null) {
                	// Rows that MomentModule.isFinalMoment accepts do not open the detail screen.
                	if (!MomentModule.isFinalMoment(moment)) {
                    	openMomentDetail(false, moment.getMomentId());
                	}
                }
            }
        });
        menuView.setOnTimeLineMenuViewListener(new TimeLineMenuView.MenuListener() {

            @Override
            public void onDelete(final Moment moment) {
            	adapter.confirmDeleteMoment(moment);
            }
        });

        // A minimum loading time of 0 lets refreshComplete close the header as soon as a result
        // arrives; only the timeline ties the last-update time to this fragment.
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.load_more_list_view_ptr_frame);
        refreshLayout.setLoadingMinTime(0);
        if (tabType == 0) {
            refreshLayout.setLastUpdateTimeRelateObject(this);
        }
        refreshLayout.initLoadMoreContainer();
        refreshLayout.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    Logger.d("TimeLineFragment", "onRefreshBegin");
                    if (headerView != null) {
                        headerView.dismissGuide(false);
                    }
                    // Offline with rows present, the footer just closes; with no rows, the header
                    // is closed and the footer shows the network text instead.
                    if (checkNetwork(false)) {
                        refreshData();
                    } else {
                    	if (adapter.getCount() > 0) {
                            finishLoadMore(false);
						} else {
	                        refreshLayout.refreshComplete();
	                        setLoadMoreFooter(false, getString(R.string.announcement_network_txt));
						}
                    }

                }
                // Pulling down is allowed only when the list is scrolled to its top.
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);

                }
            });

        final LoadMoreContainer loadMoreContainer = refreshLayout.getLoadMoreContainer();
        // Load-more requests use the last row as cursor; offline, the footer closes with the
        // no-more text.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

                @Override
                public void onLoadMore(LoadMoreContainer container) {
                    Logger.d("TimeLineFragment", "Load more");
                    if (checkNetwork(false)) {
                        loadMore("");
                    } else {
                         finishLoadMore(false);
                    }
                }
            });
        // When the last row is visible and the list is past its second item, the header guide is
        // dismissed, but only while MomentFragment.newPhotos has entries.
        loadMoreContainer.setOnScrollListener(new ImageScrollListener(
                ImageLoader.getInstance(), 
                true, true,
                new ImageScrollListener.ScrollCallback() {
                    
                    @Override
                    public void onPositionChanged(int firstVisibleItem, boolean isLastRow, 
                            int visibleItemCount, int totalItemCount, int scrollState) {
                        if (isLastRow && firstVisibleItem > 1) {
                            if (headerView != null) {
                                if (MomentFragment.newPhotos != null && MomentFragment.newPhotos.size() > 0) {
                                    headerView.dismissGuide(false);
                                }
                            }
                        }
                    }
                }));
        
        setLoadMoreFooter(true, getString(R.string.custom_listview_txt_nomore));// 在ListView添加HeaderView之前就修改loadMore的样式
        // The header is only added on the timeline, and before setAdapter, which older ListView
        // versions require for header views.
        if (tabType == 0) {
            // 找朋友照片列表
            headerView = new NewPhotoLayout(this);
            listView.addHeaderView(headerView, null, false);
        }
        listView.setAdapter(adapter);
        // Gives the adapter a back reference to the list it feeds.
        adapter.listView = listView;
        // Built here but attached to the layout only later, by showEmptyView.
        emptyView = new MomentEmptyLayout(getActivity(),mUserName);
        emptyView.setFlag(tabType);
        // From a TimeLineActivity host the add screen is started by the activity; otherwise by
        // this fragment, so request code 1 comes back to onActivityResult here.
        emptyView.setMomentEmptyLayoutListener(new MomentEmptyLayout.MomentEmptyListener() {

            @Override
            public void onSharingClick() {
                FragmentActivity activity = getFragmentActivity();
                if (activity != null && activity instanceof TimeLineActivity) {
                	MomentAddActivity.startFromActivity(activity, 1);
				} else {
					MomentAddActivity.startFromFragment(TimeLineFragment.this, 1);
				}
            	
            }
        });
        
        // The timeline and the signed-in user's own page get a content text; another user's page,
        // or a missing user name or account, gets a top-aligned layout with its own image and
        // title and no sharing button.
        switch (tabType) {
        case 0:
			emptyView.setContent(R.string.moments_friend_null_one1_txt);
			break;
		case 1:
			if (mUserName == null || accountInfo == null || !mUserName.equals(accountInfo.getUserName())) {
				emptyView.contentLayout.setGravity(Gravity.TOP);
				emptyView.contentLayout.setPadding(0, (int) emptyView.getResources().getDimension(R.dimen.moment_emptydata_top), 0, 0);
				emptyView.topImage.setImageResource(R.drawable.add_contact_no_data);
				emptyView.sharingButton.setVisibility(View.GONE);
				emptyView.setTitle(R.string.people_home_null_moments_txt);
			} else {
				emptyView.setContent(R.string.moments_friend_null_one_txt);
			}
			break;
		default:
			break;
		}
        
        // The user page, an explicit request or a restored fragment loads rows from local storage
        // first, hiding the list behind the progress bar until onMomentsLoaded.
        if (tabType == 1 || needLoadOnCreate || isTaken) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

                CustomAsyncTask task = new MomentLoadTask((MomentPresenter) getPresenter(), tabType, mUserName, getActivity(), isFriend);
                // On Honeycomb and later the task runs on the pool executor so it does not queue
                // behind other tasks on a single serial thread.
                if (DeviceUtils.hasHoneycomb()) {
                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        }
        
        return rootView;
    }
    
    /**
     * Clears the pause flag and, 500 ms later, rescans post statuses if needRefresh is set. It
     * then handles a moment shared from another app, checks the invite guide, updates the VK
     * import layout and mirrors visibility into the service.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The account is fetched again at run time and nothing happens without one or
                // without a user name.
                if (needRefresh) {
                    final AccountInfo accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
                    if (accountInfo == null) {
                        return;
                    }
                    final String strUserName = accountInfo.getUserName();
                    if (TextUtils.isEmpty(strUserName)) {
                        return;
                    }

                    // Only the timeline and the signed-in user's own page hold the user's posts,
                    // so only they are rescanned.
                    if (tabType == 0
                    		|| (tabType == 1 && strUserName.equals(mUserName))) {
                        if (!isLoadingStatus) {
                            // onPreExecute copies the rows on the UI thread, doInBackground
                            // compares each copy with the store, and onPostExecute swaps replaced
                            // rows by identity and redraws once.
                            CustomAsyncTask updateTask = new CustomAsyncTask() {
                            	private int dataChanged = 0;
                            	private final List<Moment> snapshot = new ArrayList<Moment>();
                            	private final List<Moment> oldMoments = new ArrayList<Moment>();
                            	private final List<Moment> newMoments = new ArrayList<Moment>();
                                @Override
                                protected Object doInBackground(Object[] params) {

                                    if (adapter != null) {
                                        isLoadingStatus = true;
                                        SnsDbManager dataHelper = MomentPresenter.getSnsService().momentStore;

                                        // The loop reads the snapshot rather than the live adapter
                                        // list, but the snapshot holds the same Moment objects, so
                                        // setStatus calls change rows on screen directly.
                                        int momentCount = snapshot.size();
                                        
                                        for (int i = 0; i < momentCount; i++) {
                                            Moment moment = snapshot.get(i);
                                            if (moment != null) {
                                                // For a row at 11: store 12 or 5 queues a
                                                // replacement by the stored detail, while store 13
                                                // or 15 copies that status. For a row at 13 or 15:
                                                // store 12 or 5 queues a replacement, and store 11
                                                // sets 11 with isJustRePost. Any other combination
                                                // changes nothing.
                                                if (moment.getStatus() == 11) {
                                                    // 重新发表未完成
                                                    final Moment newMoment = SnsDbManager.getMomentByClientId(moment.getClientId());
                                                    if (newMoment != null) {
                                                        Integer status = newMoment.getStatus();
                                                        if (status == 12
                                                            || status == 5) {
                                                            // 完成发表或删除
                                                            Moment newMomentAt = dataHelper.getMomentDetail(newMoment.getMomentId());
                                                            // oldMoments and newMoments stay index-aligned:
                                                            // entry k of the first is replaced by entry k of the
                                                            // second in onPostExecute.
                                                            oldMoments.add(moment);
                                                            newMoments.add(newMomentAt);
                                                            dataChanged = 1;
                                                        } else if (status == 13) {
                                                            // 发表失败
                                                            moment.setStatus(13);
                                                            dataChanged = 1;
                                                        } else if (status == 15) {
                                                            //图片发送失败
                                                            moment.setStatus(15);
                                                            dataChanged = 1;
                                                        }
                                                    }
                                                } else if (moment.getStatus() == 13 
                                                        || moment.getStatus() == 15) {
                                                    // 发表失败
                                                    final Moment newMoment = SnsDbManager.getMomentByClientId(moment.getClientId());
                                                    if (newMoment != null) {
                                                        Integer status = newMoment.getStatus();
                                                        if (status == 12
                                                            || status == 5) {
                                                            // 完成发表或删除
                                                            Moment newMomentAt = dataHelper.getMomentDetail(newMoment.getMomentId());
                                                            oldMoments.add(moment);
                                                            newMoments.add(newMomentAt);
                                                            dataChanged = 1;
                                                        } else if (status == 11) {
                                                            // 开始发表
                                                        	moment.setStatus(11);
                                                        	moment.isJustRePost = true;
                                                        	dataChanged = 1;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    return null;
                                }
                                
								// doInBackground returns null, so the cast passes null on.
								@Override
                                protected void onPostExecute(Object result) {
                                    super.onPostExecute((String) result);
                                    isLoadingStatus = false;
                                    // Rows are matched by reference, since the snapshot holds the
                                    // adapter's own objects; a row removed in the meantime finds
                                    // no match and is skipped.
                                    for (int k = 0; k < oldMoments.size(); k++) {
                                        for (int j = 0; j < adapter.getCount(); j++) {
                                            if (adapter.getMoment(j) == oldMoments.get(k)) {
                                                adapter.replaceMomentAt(j, newMoments.get(k));
                                                break;
                                            }
                                        }
                                    }
                                    // Replacements also set dataChanged, so a single
                                    // notifyDataSetChanged covers both replacements and status
                                    // copies.
                                    if (dataChanged == 1) {
                                        adapter.notifyDataSetChanged();
									}
                                }

                                // Runs on the UI thread before doInBackground, so the snapshot
                                // sees a consistent list.
                                @Override
                                protected void onPreExecute() {

                                    super.onPreExecute();
                                    if (adapter != null) {
                                        for (int i = 0; i < adapter.getCount(); i++) {
                                            snapshot.add(adapter.getMoment(i));
                                        }
                                    }
                                }
                            };
                            // A rejected task is only logged; isLoadingStatus was never set, so
                            // the next resume can try again.
                            try {
                                if (DeviceUtils.hasHoneycomb()) {
                                    updateTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    updateTask.execute();
                                }
                            } catch (RejectedExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }, 500);

        // 重新发表分享的动态
        if (MomentPresenter.getSnsService().currentMoment != null) {
        	// A moment shared from another app is posted at the top and the service field is
        	// cleared afterwards, so it is handled once.
        	rePostMoment(MomentPresenter.getSnsService().currentMoment);
            // appName and appPackage are copied into finals because currentMoment is set to null
            // before either button can be pressed.
            final String appName = MomentPresenter.getSnsService().currentMoment.appName;
            final String appPackage = MomentPresenter.getSnsService().currentMoment.appPackage;
            DialogUtils.showTwoButtonDialog(getActivity(), getString(R.string.more_social_msg_share_success), getString(R.string.dlg_title_notice),
                getString(R.string.btn_back) + appName, getString(R.string.chat_gamesevice_btn_staylink), new DialogInterface.OnClickListener() {

                    // Returns to the sharing app, removes this activity from ActivityUtils and
                    // finishes it; any exception, for instance from a missing activity, is only
                    // logged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // back
                        dialog.dismiss();
                        FragmentActivity activity = getActivity();
                        try {
                            IntentUtils.returnToShareApp(activity, appPackage, 16);
                            ActivityUtils.getInstance();
                            ActivityUtils.removeActivity(activity);
                            activity.finish();
                        } catch (Exception ex) {
                            Logger.d("link", ex.getMessage());
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    // Also calls returnToShareApp, then dismisses the dialog, but leaves this
                    // activity in place.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.returnToShareApp(getActivity(), appPackage, 16);
                        dialog.dismiss();
                    }
                }).show();
            MomentPresenter.getSnsService().currentMoment = null;
        }
        
        checkInviteGuide();
        
        updateVKImportLayout();
        
        MomentPresenter.getSnsService().isFragmentVisible = true;
    }
    
    /**
     * Setting needRefresh on every start makes the following onResume rescan post statuses.
     */
    @Override
    public void onStart() {
        super.onStart();
        needRefresh = true;
    }
    
    /**
     * A draft is saved and cleared only when the comment input is not shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        
        if (bottomFragment != null && !bottomFragment.inputShown) {
            bottomFragment.saveDraft();
            bottomFragment.clearInput();
        }
        
        MomentPresenter.getSnsService().isFragmentVisible = false;
    }
    
    /**
     * isTaken is written as true whatever its current value, so any recreated fragment takes the
     * local-load path in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag_is_taken", true);
        outState.putInt("extra_flag_tab", tabType);
        outState.putString("extrs_username", mUserName);
        outState.putString("extrs_smallimgurl", smallImgUrl);
        outState.putInt("extrs_usersex", userSex);
    }

    /**
     * Prepends the moment and scrolls to the top. With fewer than 4 rows, auto loading is turned off on
     * the load-more container.
     */
    public final void insertMoment(Moment moment) {
    	if (adapter != null && moment != null) {
		    adapter.moments.add(0, moment);
		    adapter.notifyDataSetChanged();
	        if (adapter.getCount() < 4) {
	            refreshLayout.getLoadMoreContainer().setAutoLoadMore(false);
	        }
	        if (adapter.getCount() > 0) {
	            listView.setSelection(0);
	        }
		}
    }
    
    /**
     * Toggles the like on the row at nPosition: a like flag of 1 deletes the like, anything else
     * sends a like as a comment of type 1 with empty content. The row is then reloaded from the
     * store either way.
     */
    public final void onLikeClick(int nPosition) {
        Moment moment = adapter.getMoment(nPosition);
        final MomentComment comment;
        if (moment != null) {
            if (moment.getLikeFlag().intValue() == 1) {
                // 删除赞
                MomentPresenter.getSnsService().deleteObject(moment.getMomentId(), 5, 0);
            } else {
                // 添加赞
                comment = new MomentComment();
                comment.setMomentId(moment.getMomentId());
                comment.setType(1);
                comment.setUserName(accountInfo.getUserName());
                comment.setNickName(accountInfo.getNickName());
                comment.setTimestamp(System.currentTimeMillis() / 1000);
                // The client id joins the momentId and the current milliseconds; for example,
                // momentId "m42" at 1234 ms gives "m421234".
                comment.setClientId(moment.getMomentId() + System.currentTimeMillis());
                comment.setReplyNickName("");
                // The reply target is the moment's author and the reply nickname is left empty.
                comment.setReplyUserName(moment.getUserName());
                comment.setContent("");
                MomentPresenter.getSnsService().sendComment(comment);
                StatisticsAgent.getInstance().onEvent("02011000");
            }
            refreshMoment(moment.getMomentId());
        }
    }

    /**
     * Clears the adapter's cache, scrolls to the top and, unless a pull-to-refresh is already
     * running, starts one with autoRefresh. It then sends the first-page request for the current
     * tab; an error closes the footer, success resets the paging flags.
     */
    public final void refreshData() {
        Logger.d("TimeLineFragment", "refreshData");
        if (getFragmentActivity() == null) {
            return;
        }

        // Nothing is sent offline or before the list exists.
        if (listView != null && checkNetwork(false)) {
            int result = 0;
            adapter.snsCache.entries.clear();
            listView.setSelection(0);
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
                // autoRefresh calls onRefreshBegin at once, whose refreshData has sent the request
                if (refreshLayout.isRefreshing()) {
                    return;
                }
            }
            // An empty cursor asks for the first page, in contrast to loadMore, which passes a
            // momentId.
            switch (tabType) {
            case 0:
                result = MomentModule.getTimeLine("", "0", "0", 0L);
                break;
            case 1:
                result = MomentModule.getUserPage("", mUserName, "0", "0", 0L, 0);
                break;
            }
            if (result != 0) {
                ErrorHandler.showError(result);
                finishLoadMore(false);
            } else {
                // These are reset only after the request was accepted, so the next result replaces
                // the rows.
                iSkip = 0;
                isFirstPage = true;
            }
        }
    }
    
    public final void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Picks the cursor in order: the given strClientId, else the last row's momentId, else "". For
     * example, loadMore("") with last row "m9" requests rows after "m9".
     */
    public final void loadMore(String strClientId) {
        Logger.d("TimeLineFragment", "more data");
        int result = 0;
        String strMoment;
        if (!TextUtils.isEmpty(strClientId)) {
            strMoment = strClientId;
        } else {
            if (adapter.getLastMoment() != null) {
                strMoment = adapter.getLastMoment().getMomentId();
            } else {
                strMoment = "";
            }
        }
        switch (tabType) {
        case 0:
            result = MomentModule.getTimeLine(strMoment, "0", "0", 0L);
            break;
        case 1:
            result = MomentModule.getUserPage(strMoment, mUserName, "0", "0", 0L, 0);
            break;
        }
        // Set even when the request fails, so any later page result is appended.
        isFirstPage = false;
        // On error only the pull header is closed; the footer is left as it was.
        if (result != 0) {
            ErrorHandler.showError(result);
            refreshLayout.refreshComplete();
        }

    }
    
    /**
     * Clears needRefresh, marks the moment as just re-posted, puts it at the top and queues a
     * MomentUploadTask for it on ThreadManager.
     */
    public final void rePostMoment(Moment moment) {
		needRefresh = false;
		moment.isJustRePost = true;
		insertMoment(moment);
		// 有图片，需要重新显示引导提示
		if (moment.medias != null && moment.medias.size() > 0 && headerView != null) {
		    // A moment with media resets the header photos and rechecks the photo guide; on the
		    // user page headerView is null, so this step is skipped.
		    headerView.resetPhotos();
    	    checkPhotoBrowserGuide();
        }
		MomentUploadTask task = new MomentUploadTask((MomentPresenter) getPresenter(), moment);
		ThreadManager.getInstance().addCallableTask(task);
	}

    /**
     * Off the UI thread, finds rows at status 11 with no media upload still running. Online they
     * are handed to the service's repostMoment; offline they are marked 13 in the store and on the
     * row, and the list is redrawn afterwards.
     */
    public final void resetFailedMoments() {
    	if (getFragmentActivity() != null && adapter != null && adapter.getCount() != 0 ) {
    		AsyncResultCallable checkSendCallableTask = new AsyncResultCallable() {
				
				@Override
				protected Object computeResult(Object parameter) {
                    if (getFragmentActivity() != null && adapter != null) {
                    	boolean updateUi = false;
                        int nMomentCount = adapter.getCount();
                        for (int i = 0; i < nMomentCount; i++) {
                            Moment moment = adapter.getMoment(i);
                            if(moment != null && moment.getStatus() == 11){
                                
                                //判断发送状态
                                boolean isWebProxyTaskRunning = false;
                                // One running web proxy task for any media item is enough to leave
                                // the row alone.
                                if (moment.medias != null && moment.medias.size() > 0) {
                                    for (MomentMedia media : moment.medias) {
                                        if (media != null) {
                                            isWebProxyTaskRunning = WebProxyTaskManager.queryTask(media.getClientId());
                                            if (isWebProxyTaskRunning) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                
                                if(!isWebProxyTaskRunning) {
                                    if(checkNetwork(false)){
                                        MomentPresenter.getSnsService().repostMoment(moment.getClientId());
                                    } else{
                                        SnsDbManager dataHelper = MomentPresenter.getSnsService().momentStore;
                                        // 从CacheMoment中查询最新的状态
                                        final Moment cacheMoment = SnsDbManager.getMomentByClientId(moment.getClientId());
                                        if(cacheMoment != null){
                                            // The stored timestamp is kept while only the status
                                            // changes to 13.
                                            dataHelper.updateMomentStatusByClientId(cacheMoment.getClientId(), 13, cacheMoment.getTimestamp().longValue());
                                        }
                                        moment.setStatus(13);
                                        updateUi = true;
                                    }
                                }
                            }
                        }
                		// Returns a Boolean while attached and null otherwise; onResult checks the
                		// activity first, so null is not unboxed.
                		return updateUi;

                    }
                    return null;
				}
				
				@Override
				protected void onResult(Object result) {
                    Boolean updateUi  = (Boolean)result;
                    if (getFragmentActivity() != null && adapter != null && updateUi) {
						adapter.notifyDataSetChanged();
					}
				}
			};
            // Runs on the send-check executor of ThreadPools.
            ThreadPools.getInstance().executeSendCheck(checkSendCallableTask);
    	}
    }
    
    /**
     * Only a MainActivity host has the unread badge; on other hosts nothing happens.
     */
    final void refreshTabBadge() {
        FragmentActivity activity = getFragmentActivity();
        if (activity != null && activity instanceof MainActivity) {
            NotificationHelper.getInstance(activity).cancelChatNotification();
            ((MainActivity) activity).refreshMomentUnread();
        }
    }
    
    /**
     * Reloads one moment from momentStore by momentId; when none is found it only logs a warning
     * and the row stays unchanged.
     */
    final void refreshMoment(String strMomentId) {
        Moment moment = MomentPresenter.getSnsService().momentStore.getMomentDetail(strMomentId);
        if (moment == null) {
            Logger.w("TimeLineFragment", "refreshAffterOpt" + strMomentId);
            return;
        }
        adapter.updateMoment(moment);
    }

	/**
	 * Scrolls the list so that view ends up just above the input area once the keyboard is up.
	 */
	@SuppressLint("NewApi")
    public final void scrollToView(final View view) {
        // The screen position is taken immediately and used after the delay, so the view must not
        // move in between.
        final int location[] = new int[2];
        // 获取在屏幕上的绝对坐标
        view.getLocationOnScreen(location);

        // lastKeyboardHeight is read from the host's static field; hosts of other types count as
        // 0, meaning no keyboard.
        FragmentActivity activity = getActivity();
        int nKeyboardHeight = 0;
        if (activity instanceof MainActivity) {
            nKeyboardHeight = MainActivity.lastKeyboardHeight;
        } else if (activity instanceof TimeLineActivity) {
            nKeyboardHeight = TimeLineActivity.lastKeyboardHeight;
        } else if (activity instanceof MyCommentsActivity) {
            nKeyboardHeight = MyCommentsActivity.lastKeyboardHeight;
        }
        // 600 ms gives the keyboard time to open; 300 ms is enough when a keyboard height is
        // already known.
        long delayMillis = 600;
        if (nKeyboardHeight != 0) {
            // 输入法已弹出
            delayMillis = 300;
        }
        // The keyboard height is read again inside the runnable because it may have changed during
        // the delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (getFragmentActivity() != null) {
            		int keyboardHeight = 0;
            		int viewHeight = view.getHeight();
            		int addColumnHeight = getFragmentActivity().getResources().getDimensionPixelOffset(R.dimen.add_column_height);
            		// top is the screen height minus the add-column height, the lowest point the
            		// view may reach.
            		int top = ScreenUtil.getScreenHeight() - addColumnHeight;
                    // Example: screen 1920, add column 120 gives top 1800; a view at y 1500 with
                    // height 200 gives offset -100. With keyboard 700 and status bar 60 the list
                    // scrolls 700 - 100 - 60 = 540 pixels.
                    int offset = viewHeight + location[1] - top;
                    int statusBarHeight = ScreenUtil.getStatusBarHeight();
                    
                    if (getFragmentActivity() instanceof MainActivity) {
                        keyboardHeight = MainActivity.lastKeyboardHeight;
                    } else if (getFragmentActivity() instanceof TimeLineActivity) {
                        keyboardHeight = TimeLineActivity.lastKeyboardHeight;
                    } else if (getFragmentActivity() instanceof MyCommentsActivity) {
                        keyboardHeight = MyCommentsActivity.lastKeyboardHeight;
                    }
                    // 输入法弹出时不计状态栏高度
                    if (keyboardHeight != 0) {
                        // The status bar height is subtracted only while a keyboard is up.
                        offset -= statusBarHeight;
                    }

            		// Scrolls by the sum over 400 ms.
            		listView.smoothScrollBy(keyboardHeight + offset, 400);
				}
            }
        }, delayMillis);
    }

    /**
     * Rechecks the photo guide with need false, so the 30-second throttle applies, and only when
     * no fragment tagged PhotoBrowserFragment is present.
     */
    public final void checkPhotoBrowserGuide() {
		FragmentActivity activity = getFragmentActivity();
        Boolean showGuide = false;
		if (activity != null) {
		    if (activity.getSupportFragmentManager().findFragmentByTag("PhotoBrowserFragment") == null) {
                showGuideTip(showGuide);
		    }
		}
	}

	/**
	 * Shows or refreshes the header's recent-photo guide. It needs the per-user config flag, fewer
	 * than 3 hides, the timeline tab, at least one row and a header; a photo load is then started
	 * unless one is running.
	 */
	public final void showGuideTip(final boolean need) {
		FragmentActivity activity = getFragmentActivity();
        if (activity == null) {
            return;
        }
        // Both config keys end in the user id, so each account keeps its own flag and hide count.
        int userId = accountInfo.getAccountHelpInfo().getUserId();
        SystemConfig systemConfig = SystemConfig.getInstance();
        boolean show = systemConfig.getBoolean("guide_top_photo_" + userId, false);
        int hideCount = systemConfig.getInt("guide_hide_top_photo_count_" + userId, 0);
        if (!show || hideCount >= 3) {
            return;
        }
        if (tabType != 0 || adapter == null || adapter.getCount() <= 0 || headerView == null) {
            return;
        }
        // 找朋友照片列表
		if (headerView != null) {
		    long currentTime = System.currentTimeMillis();
			// Without need, a load less than 30 seconds old keeps the header when new photos exist
			// and hides it otherwise; for example, a load 10 seconds ago with no new photos hides
			// the header and returns.
			if (!need && headerView.lastLoadTime > 0
		            && currentTime - headerView.lastLoadTime < 30000L) {
                if (MomentFragment.newPhotos != null && MomentFragment.newPhotos.size() != 0) {
                    return;
                } else {
                    headerView.hide();
                    return;
                }
            }
            // 172800000 ms is 48 hours; older photos are reset before a new load.
            if (headerView.lastLoadTime > 0
                    && currentTime - headerView.lastLoadTime >= 172800000L) {
                headerView.resetPhotos();
            }
			// Skipped while headerView is already loading, so repeated calls start at most one
			// RecentPhotosLoadTask.
			if (!headerView.loading) {
                NewPhotoLayout.RecentPhotosLoadTask loadPhotosTask = new NewPhotoLayout.RecentPhotosLoadTask(headerView);
                if (DeviceUtils.hasHoneycomb()) {
                    loadPhotosTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadPhotosTask.execute();
                }
		    }
		}
    }

    /**
     * Attaches the empty view at most once, when the list has none. Removing it first keeps
     * addView from failing if it is already a child of rootView.
     */
    final void showEmptyView() {
        if(listView.getEmptyView() == null){
            ((ViewGroup) rootView).removeView(emptyView);
            ((ViewGroup) rootView).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }
    
    /**
     * true leaves the footer open with no text; false shows the no-more text.
     */
    final void finishLoadMore(boolean result) {
        refreshLayout.refreshComplete();
        setLoadMoreFooter(result, result ? null : getString(R.string.custom_listview_txt_nomore));
    }
    
    /**
     * The first argument is true when the list has no rows, including before the adapter exists.
     */
    final void setLoadMoreFooter(boolean result, String strNoMore) {
        refreshLayout.getLoadMoreContainer().loadMoreFinish(adapter == null || adapter.getCount() == 0, result, strNoMore);
    }

    @Override
    public final void onInputClicked() {
    }

    /**
     * Sends the comment, reports a non-zero result code, reloads the row from the store and sends
     * the scroll-start signal.
     */
    @Override
    public final void onCommentSubmitted(MomentComment comment) {
        int result = MomentPresenter.getSnsService().sendComment(comment);
        
        if (result != 0) {
            ErrorHandler.showError(result);
        }
        
        refreshMoment(comment.getMomentId());
        momentCallback.onMomentsScrolledStart();
    }
    
    /**
     * Works only on the timeline while it is visible, not paused and without the comment input
     * showing. When the invite has not been shown and the per-user config key is set,
     * onMomentsScrolledEnd is signalled.
     */
    final void checkInviteGuide() {
        if (tabType != 0
                || !isVisibleToUser || isPaused) {
            return;
        }
        // Either the input flag or a shown bottom layout counts as input being open.
        boolean isInputShown = bottomFragment.inputShown || bottomFragment.bottomLayout.isShown();
        if (isInputShown) {
            return;
        }
        if (momentCallback != null) {
            SystemConfig systemConfig = SystemConfig.getInstance();
            boolean isShow = false;
            // ConfigManager's shown flag takes priority; the per-account key in SystemConfig is
            // read only while that flag is false.
            if (!ConfigManager.getInstance().isMomentInviteShown()) {
                isShow = systemConfig.getBoolean(CoreManager2.getInstance().getCurrentAccount().getUserName() + "key_moment_invite_isshow",
                        false);
            }
            if(isShow) {
                momentCallback.onMomentsScrolledEnd();
            }
        }
	}
    
    /**
     * Only with an empty list is the VK import layout shown, and then only while the service's
     * vkImportChecked is false.
     */
    private void updateVKImportLayout() {
        if (emptyView != null) {
            if (adapter != null && adapter.getCount() == 0) {
                emptyView.setVKImportLayoutByStatus(!MomentPresenter.getSnsService().vkImportChecked);
            }
        }
	}

    @Override
    public final void onInputReset() {
        checkInviteGuide();
    }

    /**
     * After confirmation, deletes the comment through the service by moment and comment id, then
     * reloads the row.
     */
    public final void deleteComment(final MomentComment comment) {
        DialogUtils.showNoticeResDialog(getFragmentActivity(), R.string.moment_comment_msg_deleteconfirm, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MomentPresenter.getSnsService().deleteObject(comment.getMomentId(), 4, comment.getCommentId());
                refreshMoment(comment.getMomentId());
            }
        }, null).show();
    }

    /**
     * The user page opens the detail with drag support and the avatar data; the timeline opens it
     * through this fragment and records a statistics event.
     */
    public final void openMomentDetail(boolean needShowInput, String strMomentId) {
        if(tabType == 1){
            MomentDetailActivity.startWithDrag(getActivity(),strMomentId,needShowInput,1,smallImgUrl,userSex);
        }else{
            MomentDetailActivity.startFromFragment(this,strMomentId,needShowInput,0);
            StatisticsAgent.getInstance().onEvent("02010600");
        }

    }

    /**
     * Timeline only. The badge is refreshed on every call; the banner is shown only when failed
     * rows exist and it is not already on screen. For example, 2 failed rows put "2" into the
     * text.
     */
    public final void showPostFailureTip() {
        FragmentActivity activity = getFragmentActivity();
        if (activity == null) {
            return;
        }
        if (tabType == 0) {
            int nFailure = adapter.countFailedMoments();
            refreshTabBadge();
            if (nFailure != 0 && !promptView.isShown()) {
                String strTip = getString(R.string.moments_post_failure_txt, String.valueOf(nFailure));
                promptText.setText(strTip);
                // 显示提示动画
                promptView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_top_in));
                promptView.setVisibility(View.VISIBLE);
                // The hide step checks again that an activity is attached, since the fragment may
                // have left during the 3 seconds.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 消除提示动画
                    	FragmentActivity activity = getFragmentActivity();
                    	if (activity != null && promptView != null) {
                    		promptView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_top_out));
                            promptView.setVisibility(View.GONE);
						}
                    }
                }, 3000);
            }
        }
    }

    /**
     * Copies new image URLs into the media of the first row with this momentId, index by index.
     * For example, 3 media items and ["", "u2", "u3"] where u2 is already stored change only the
     * third item.
     */
    final void updateMediaUrls(String momentId, String[] strImgs, boolean isLocal) {
        // An empty momentId or an empty URL array changes nothing.
        if (TextUtils.isEmpty(momentId) || strImgs == null || strImgs.length <= 0) {
            return;
        }
        boolean dataChanged = false;
        List<MomentMedia> momentMedia = null;
        int size = adapter.moments.size();
        for (int i = 0; i < size; i++) {
            Moment moment = adapter.moments.get(i);
            if (momentId.equals(moment.getMomentId())) {
                momentMedia = moment.medias;
                break;
            }
        }
        // URLs are applied only when their count equals the row's media count; a row without
        // media, or a different count, is left alone.
        if (momentMedia != null && momentMedia.size() > 0 && (strImgs.length == momentMedia.size())) {
            for (int i = 0; i < strImgs.length; i++) {
                String strUrl = strImgs[i];
                MomentMedia cachedMedia = momentMedia.get(i);
                // Empty entries keep the stored URL.
                if (!TextUtils.isEmpty(strUrl)) {
                    if (!strUrl.equals(cachedMedia.imgShowUrl)) {
                        dataChanged = true;
                        cachedMedia.imgShowUrl = strUrl;
                    }
                }
            }
            // isLocal forces a redraw even when no URL changed.
            if (dataChanged || isLocal) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Implemented by the owner to clear its own state before a photo browser opens.
     */
    public interface ClearListener {
        public void onClear();
    }

    /**
     * Records visibility, and when becoming visible checks the invite guide and the VK import
     * layout.
     */
    public final void setVisibleState(boolean visibleState) {
        isVisibleToUser = visibleState;
        if (isVisibleToUser) {
            checkInviteGuide();
            updateVKImportLayout();
        }
        // Mirrors visibility into MomentModule, as onResume and onPause do.
        MomentPresenter.getSnsService().isFragmentVisible = visibleState;
    }
    
	/**
	 * Only RESULT_OK results are handled; request 1 comes from the add screen started in the empty
	 * view's sharing action.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1: {
                if(data != null) {
                	// Both ids are read as serializable extras and cast to String, and either may
                	// be null.
                	String strMomentId = (String) data.getSerializableExtra("extra_moment_id");
                	String strClientId = (String) data.getSerializableExtra("extra_clientid_add");
                	loadMomentById(strMomentId, strClientId);
            	 }
            	break;
            }
            // Request 3 carries a moment id and flags. A deleted moment's row is removed;
            // otherwise its image URLs are updated, and a liked or commented moment is reloaded
            // from the store.
            case 3: {
            	if(data != null) {
                    String strMomentId = data.getStringExtra("extrs_moment_id");
                    boolean isDelete = data.getBooleanExtra("result_is_delete", false);
                    boolean isLiked = data.getBooleanExtra("result_is_liked", false);
                    boolean isCommented = data.getBooleanExtra("result_is_commented", false);
                    String[] strImgs = data.getStringArrayExtra("RESULT_COMPLETE_URLS");
                    if (isDelete) {
                    	adapter.removeMomentById(strMomentId);
                    } else {
                    	updateMediaUrls(strMomentId, strImgs,false);
                        if (isLiked || isCommented) {
                        	Moment moment = MomentPresenter.getSnsService().momentStore.getMomentDetail(strMomentId);
                        	adapter.updateMoment(moment);
                        }
                    }
            	}
            	break;
            }
            default:
            	break;
            }			
		}
	}
	
	/**
	 * Looks the moment up on a ThreadManager worker and applies it on the result, so the store is
	 * not read on the UI path.
	 */
	public final void loadMomentById(final String strMomentId, final String strClientId) {
		ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
			
			@Override
			public Object computeResult(Object parameter) {
				Moment moment1 = null;
		        // A momentId is looked up in the store and inserted. Without one, strClientId goes
		        // to SnsDbManager.getMomentWithMedia and the result is re-posted.
		        if(!TextUtils.isEmpty(strMomentId)) {
                    moment1 = MomentPresenter.getSnsService().momentStore.getMomentDetail(strMomentId);
	            } else { 
	        	    if(!TextUtils.isEmpty(strClientId)) {
	        	        moment1 = SnsDbManager.getMomentWithMedia(strClientId);
	        	    }
	            }
		        return moment1;
			}
			
			// Branches on the same arguments as the lookup: a momentId inserts the moment, a
			// clientId alone re-posts it, and a null lookup result does nothing.
			@Override
			public void onResult(Object result) {
                Moment moment = (Moment) result;
                if (moment != null ) {
                	if(!TextUtils.isEmpty(strMomentId)) {
                		insertMoment(moment);
                	} else {
                	    if(!TextUtils.isEmpty(strClientId)) {
                	    	rePostMoment(moment);
                	    }
                	}
                }	
			}
		});
		
	}
}
