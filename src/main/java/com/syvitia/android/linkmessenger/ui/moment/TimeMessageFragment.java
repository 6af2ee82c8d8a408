/*
 * Shows the signed-in user's own moment comments, read page by page from the local comment table
 * and newest first, and lets the user reply to, delete, translate or open each one. loadComments
 * runs an asynchronous task: computeResult queries the database and onResult rebuilds or extends
 * mList, which is also the adapter's item list, then sets the footer and empty views. When the
 * local table is empty or nearly empty, onResult asks the server to sync, and the presenter
 * callbacks answer by reloading or paging again. A child MomentComentBottomFragment is the reply
 * bar. The destroyed, deleting and count fields are shared by the async task, the callbacks and
 * the bulk-delete flow.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvitia.common.DeviceUtils;
import com.syvitia.common.Logger;
import com.syvitia.common.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.moment.comment.CommentAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentCallback;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.ui.widget.moment.CommentEmptyLayout;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.MomentCommentMineDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.moment.MomentXmlUtil;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.widget.adapter.MenuAdapter;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人评论列表界面
 */
public class TimeMessageFragment extends BaseFragment {
    /**
     * Used both as the log tag and as the date tag given to the pull-down list.
     */
    private final String TAG = TimeMessageFragment.class.getSimpleName();

    /**
     * Child fragment manager of this fragment; it holds the reply bar fragment under the tag
     * "frag_comment".
     */
    private FragmentManager fragmentManager;

    PullDownView            pullDownView;
    CommentEmptyLayout      emptyLayout;
    CommentAdapter          adapter;

    /**
     * Rows on screen, newest timestamp first. The same list is passed to adapter.setItems, so
     * changes here appear after the next notify or setItems. It is created anew in each
     * onCreateView.
     */
    ArrayList<MomentCommentMine> mList;

    /**
     * Reply input bar. It is looked up by tag before being created, so an existing instance is
     * reused instead of a second one being added.
     */
    public MomentComentBottomFragment commentBottomFragment;
    private FrameLayout     commentBarLayout;
    /**
     * Gates the "comments empty" toast when a bulk delete finishes. deleteAllComments clears it,
     * and onDeleteSucceeded sets it before checking the counter.
     */
    boolean emptyTipsEnabled;
    /**
     * Remaining outcomes of a bulk delete. Each removal callback, and each failed request in
     * deleteAllComments, decrements it; at zero or below the batch ends.
     */
    int                     count;
    /**
     * True while a bulk delete is running. Both removal callbacks ignore events while it is false,
     * so single deletes from the long-press menu do not touch count.
     */
    boolean                 deleting;
    /**
     * Optional host hook told whether the list has rows. Every use is null-checked, so leaving it
     * unset is allowed.
     */
    DataStateListener       dataStateListener;
    private boolean pendingLoad = false;
    /**
     * Read in onCreate; its user name forms the key "last_commit_time_<user>" used by the first
     * refresh.
     */
    private AccountInfo accountInfo;
    /**
     * Set in onDestroy. Callbacks and the async load check it so they do not touch released views
     * or the adapter.
     */
    boolean destroyed = false;

    /**
     * Posts the delayed scrolls, dialogs and notification cancels. It is also handed to the reply
     * bar fragment, so both share one queue.
     */
    Handler mHandler = new Handler();

    /**
     * Ensures pullDownView.setAdapter runs only once; onCreateView and onResult both check or set
     * it.
     */
    private boolean adapterAttached = false; //是否已加入数据

    /**
     * Only the first refresh after the view is built filters rows against the stored last-commit
     * time.
     */
    private boolean firstLoad = true; //是否第一次加载数据

    /**
     * The presenter callbacks below drive UI updates for replies, deletion, sync status and
     * translation. Each one either checks destroyed and the activity, or checks the host activity,
     * before touching views.
     */
    @Override
    protected final Presenter createPresenter() {
        return new MomentPresenter(new MomentCallback() {
            @Override
            public final void onReplySuccess(String s, String s1, int i) {
                // A reply result can arrive after the fragment is gone; the toast is shown only
                // while it is alive and attached.
                if (!destroyed && getActivity() != null) {
                    ToastUtils.show(R.string.moments_txt_reply_sucess);
                }
            }

            @Override
            public final void onReplyFailed(int errCode, String clientId, String s1, String s2, int i) {
                if (!destroyed && getActivity() != null) {
                    ToastUtils.show(R.string.moments_txt_reply_fail);
                }
            }

            @Override
            public final void onCommentRemoved(String clientId, int type, int errCode, String errDesc) {
                // Acts only during a bulk delete. For example, with count 3 the first two
                // callbacks just refresh the adapter, and the third hides the progress dialog,
                // reloads from the database and clears deleting.
                if (!destroyed && getActivity() != null && deleting) {
                    count--;
                    if (count <= 0) {
                        if (emptyTipsEnabled) {
                            ToastUtils.show(R.string.moments_comments_empty_tips3_txt);
                        }
                        ((BaseActivity) getActivity()).toggleProgressDialog(null, false);
                        reloadComments();
                        deleting = false;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public final void onDeleteSucceeded(int type, String momentId, String momentUserName, int commentId,
                                                int timestamp, String clientId) {
                if (!destroyed && getActivity() != null && deleting) {
                    // Set before the counter check, so a batch that ends on this callback shows
                    // the empty toast.
                    emptyTipsEnabled = true;
                    count--;
                    if (count <= 0) {
                        if (emptyTipsEnabled) {
                            ToastUtils.show(R.string.moments_comments_empty_tips3_txt);
                        }
                        ((BaseActivity) getActivity()).toggleProgressDialog(null, false);
                        reloadComments();
                        deleting = false;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public final void onCommentStatus(int errorCode, int pullCount, int total, boolean pullMine) {
                // getHostActivity is used here instead of the destroyed flag, so the status is
                // ignored once the fragment has no host.
                if (getHostActivity() == null) {
                    return;
                }
                // The sync failed: show the error, stop the footer spinner and, when nothing is
                // listed, show the empty layout instead of the list.
                if (errorCode != 0) {
                    // 操作失败
                    ErrorHandler.showError(errorCode);
                    pullDownView.hideFoot();
                    if (mList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        pullDownView.setVisibility(View.GONE);
                    }
                } else if (total == 0) {
                    reloadComments();
                } else if (pullMine) {
                    reloadComments();
                } else if (pullCount > 0) {
                    if (dataStateListener != null) {
                        dataStateListener.setHasData(true);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    pullDownView.setVisibility(View.VISIBLE);
                    loadMoreComments(); //返回的新数据
                } else {
                    getPresenter();
                    MomentPresenter.getSnsService();
                    if (SnsDbManager.countMyComments() == mList.size()) {
                        pullDownView.hideFoot();
                    } else {
                        pullDownView.showFoot();
                        pullDownView.footerLoading.setVisibility(View.GONE);
                        pullDownView.setFootName(getString(R.string.moments_comments_empty_tips2_txt));
                    }

                    if (mList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        pullDownView.setVisibility(View.GONE);
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(false);
                        }
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        pullDownView.setVisibility(View.VISIBLE);
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(true);
                        }
                    }
                }
                // Whatever the status, the chat notification is cancelled one second later. The
                // activity is fetched again when the task runs because the fragment may have been
                // detached in between.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        FragmentActivity activity = getHostActivity();
                        if (activity != null) {
                            NotificationHelper.getInstance(activity).cancelChatNotification();
                        }
                    }
                }, 1000L);
            }

            @Override
            public final void onTranslateSucceeded(int position, String clientId,
                                                   int transStatus, String translation) {
                if (!destroyed && getActivity() != null) {
                    // The row is found by client id; the position argument is not used. An id that
                    // is not listed (-1) is ignored.
                    int postion = findPositionByClientId(clientId);
                    if (postion != -1) {
                        MomentCommentMine comment = mList.get(postion);
                        comment.isTranslationShow = true;
                        comment.translation = translation;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public final void onTranslateFailed(int position, String clientId, int statusCode, String errorString) {
                if (!destroyed && getActivity() != null) {
                    int postion = findPositionByClientId(clientId);
                    if (postion != -1) {
                        MomentCommentMine comment = mList.get(postion);
                        // On failure the row returns to its original text. The toast tells a
                        // missing network apart from a failed translation.
                        comment.isTranslationShow = false;
                        comment.translation = "";
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        //翻译失败提示
                        if (!DeviceUtils.isNetworkAvailable(getHostActivity())) {
                            ToastUtils.show(R.string.network_tips_error);
                        } else {
                            ToastUtils.show(R.string.message_chat_msg_transfai);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the fragment's lifetime; loadComments reads it when it builds the last-commit
        // key.
        accountInfo = CoreManager2.getInstance().getAccountInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The EXIST_FLAG argument is only logged; the fragment works the same without it.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String flag = bundle.getString("EXIST_FLAG");
            Logger.debug(TAG, "flag:" + flag);
        }
        View view = inflater.inflate(R.layout.fragment_my_comments, null);
        fragmentManager = getChildFragmentManager();
        pullDownView = (PullDownView) view.findViewById(R.id.lst_my_comments);
        pullDownView.setDateTag(TAG);
        // A hardware layer is requested only on API levels that support setLayerType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            pullDownView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        emptyLayout = (CommentEmptyLayout) view.findViewById(R.id.rl_empty);
        // A new list and adapter are made for each view. reloadComments at the end of this method
        // fills them.
        mList = new ArrayList<MomentCommentMine>();
        adapter = new CommentAdapter(TimeMessageFragment.this);
        commentBarLayout = (FrameLayout) view.findViewById(R.id.fl_comment_bar);

        // After a configuration change the child fragment manager may already hold the reply bar,
        // so it is reused by tag. Otherwise it is placed into fl_comment_bar.
        commentBottomFragment = (MomentComentBottomFragment) fragmentManager.findFragmentByTag("frag_comment");
        if (commentBottomFragment == null) {
            commentBottomFragment = new MomentComentBottomFragment();
            fragmentManager.beginTransaction().replace(R.id.fl_comment_bar, commentBottomFragment, "frag_comment").commit();
        }
        // The contact layout and handler are set on the instance directly, so they are in place
        // even before the transaction commits.
        commentBottomFragment.setContactListLayout((ContactListLayout) view.findViewById(R.id.contact_layout));
        commentBottomFragment.mHandler = mHandler;

        // The adapter is attached here and the flag recorded, so onResult does not attach it a
        // second time.
        pullDownView.setAdapter(adapter);
        adapterAttached = true;
        pullDownView.setHeadViewState(R.string.nearby_autorefresh_refreshing);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh does not reload anything. It only stops the header, and when
                // checkNetwork(false) reports false it also ends any footer loading and shows a
                // network toast.
                if (checkNetwork(false)) {
                    pullDownView.stopRefresh();
                } else {
                    pullDownView.stopRefresh();
                    pullDownView.onLoadMoreComplete();
                    ToastUtils.show(R.string.announcement_network_txt);
                }
            }

            @Override
            public final void onLoadMore() {
                // Reads the next page from the local database only; no server request is made
                // here.
                loadMoreComments(); //不拉取数据
            }
        });
        pullDownView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the reply bar for the tapped comment's moment. It then scrolls so
                // the content text, or the whole row when the text is hidden, sits above the input
                // bar.
                MomentCommentMine comment =
                        (MomentCommentMine) parent.getItemAtPosition(position);
                if (comment != null) {
                    Moment m = new Moment();
                    m.setMomentId(comment.getMomentId());
                    m.setUserName(comment.getMomentUsername());
                    showReplyBar(m, comment);

                    TextView tv = (TextView) view.findViewById(R.id.tv_content);
                    if (tv.getVisibility() == View.VISIBLE) {
                        scrollToItem(tv);
                    } else {
                        scrollToItem(view);
                    }
                }
            }
        });
        pullDownView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                                 long id) {
                // getItemAtPosition counts header rows but the adapter does not, so the header
                // count is subtracted. A result of -1 is a tap on the single header and gets no
                // menu.
                final int itemPosition = position - pullDownView.getHeaderViewsCount();
                if (itemPosition == -1) {
                    return false;
                }

                final MomentCommentMine item = (MomentCommentMine) adapter.getItem(itemPosition);
                // Only comments whose type is 2 get the long-press menu; returning false lets the
                // list handle the press as usual.
                if (item == null || item.getType().intValue() != 2) {
                    return false;
                }

                // The order of the menu entries is fixed to match the switch cases 0–3. Only the
                // third label changes, showing "original" when a translation is displayed and
                // "translate" otherwise.
                final String[] menu;
                if (item.isTranslationShow) {
                    menu = new String[]{getString(R.string.moment_reply), getString(R.string.btn_delete)
                            , getString(R.string.message_chat_btn_txtoriginal), getString(R.string.moment_comment_btn_viewmoment)};
                } else {
                    menu = new String[]{getString(R.string.moment_reply), getString(R.string.btn_delete)
                            , getString(R.string.message_chat_btn_txttrans), getString(R.string.moment_comment_btn_viewmoment)};
                }

                MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menu);
                DialogUtils.showListDialog(getActivity(), null, menuAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The comment is read again by the saved index when an entry is picked, so
                        // the value reflects the adapter at that moment.
                        final MomentCommentMine comment =
                                (MomentCommentMine) adapter.getItem(itemPosition);
                        if (comment != null) {
                            Moment m = new Moment();
                            m.setMomentId(comment.getMomentId());
                            m.setUserName(comment.getMomentUsername());
                            switch (pos) {
                                case 0: // 回复评论
                                    showReplyBar(m, comment);
                                    break;
                                case 1: // 删除评论
                                    // Delete asks for confirmation. On OK it sends operation 4 for
                                    // this comment and removes the row at once, without waiting
                                    // for the server.
                                    DialogUtils.showNoticeResDialog(getActivity(), R.string.dynamic_delete_content, R.string.btn_ok,
                                            R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    getPresenter();
                                                    MomentPresenter.getSnsService().cancelMineObjectOpt(comment.getMomentId(), 4,
                                                            comment.getCommentId(), comment.getPcClientId());
                                                    // The index is checked against the current count
                                                    // because the list may have been reloaded while the
                                                    // dialog was open.
                                                    if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                                                        adapter.remove(itemPosition);
                                                    }
                                                }
                                            }, null).show();
                                    break;
                                case 2: // 翻译评论
                                    if (comment != null) {
                                        // The cache key is client id plus the current user name,
                                        // the same key loadComments uses to restore translations.
                                        // This lets a toggled state survive reloads.
                                        String currentUserName = CoreManager.getInstance().getAccountInfo().getUserName();
                                        final MomentCommentMine cache = mList.get(itemPosition);
                                        String key = cache.getPcClientId() + currentUserName;
                                        // Hiding a translation drops the cached entry. Showing one
                                        // stores the "waiting" text as a placeholder and requests
                                        // the translation; onTranslateSucceeded or
                                        // onTranslateFailed then replaces it.
                                        if (cache.isTranslationShow) {
                                            cache.isTranslationShow = false;
                                            cache.translation = "";
                                            getPresenter();
                                            MomentPresenter.getSnsService().momentStore.translationCache.remove(key);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            cache.isTranslationShow = true;
                                            cache.translation = getString(R.string.message_chat_ms_waittrans);
                                            getPresenter();
                                            MomentPresenter.getSnsService().momentStore.translationCache.put(key, cache.translation);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }

                                            MomentPresenter presenter = (MomentPresenter) getPresenter();
                                            presenter.requestDetail(cache.getPcClientId(), 0, cache.getContent());
                                        }
                                    }
                                    break;
                                case 3: // 查看动态
                                    if (comment != null) {
                                        // Opens the moment detail screen positioned at this
                                        // comment.
                                        MomentDetailActivity.startToComment(getActivity(), comment.getMomentId(), comment.getCommentId(), 2);
                                    }
                                    break;
                            }
                        }
                    }
                }).show();
                return true;
            }
        });
        pullDownView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the reply bar. Returning false leaves scrolling and
                // clicks to the list.
                hideCommentBar(true);
                return false;
            }
        });
        // Taps inside a row's widgets are routed back here, so they behave like the list-level
        // click handlers.
        adapter.listener = new CommentAdapter.Listener() {
            @Override
            public final void onUserClick(String clientId, int type) {
                MomentDetailActivity.startToComment(getActivity(), clientId, type, 2);
            }

            @Override
            public final void onContentClick(View view) {
                scrollToItem(view);
            }

            @Override
            public final void onReplyClick(Moment m, MomentCommentMine comment) {
                showReplyBar(m, comment);
            }
        };
        // 初始化列表数据和状态
        adapter.setItems(mList);

        //数据库读取数据
        reloadComments();
        return view;
    }

    /**
     * Full reload from the newest row, which also zeroes the unread comment counter. Both the view
     * setup and the status callbacks use it.
     */
    final void reloadComments() {
        loadComments(true);
        resetUnreadCount();
    }

    /**
     * Marks the list as loading and shows the footer spinner and text before the page query
     * starts. The non-refresh branch of onResult clears isLoadingMore again.
     */
    public final void loadMoreComments() {
        pullDownView.isLoadingMore = true;
        String text = getString(R.string.custom_listview_txt_loadmore);
        pullDownView.footerLoading.setVisibility(View.VISIBLE);
        pullDownView.footerText.setText(text);
        loadComments(false);
    }

    /**
     * Reads one page of the user's comments from the local table asynchronously. pullMine true
     * rebuilds the list from the top; false appends the page after the last loaded timestamp.
     */
    private void loadComments(final boolean pullMine) {


        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(pullMine) {
            boolean refresh;
            int sameTimeCount;
            long commentTotal;

            @Override
            public final Object computeResult(Object arg) {
                // arg is the pullMine value passed to the AsyncResultThread constructor.
                refresh = (Boolean) arg;

                // When appending, rows that share the oldest loaded timestamp are counted, because
                // the query below starts at that timestamp inclusively and will return them again.
                // For example, with 40 rows where the last 3 share time T, sameTimeCount is 3, the
                // limit is 23, and onResult skips the first 3 results.
                sameTimeCount = 0;
                long timestamp = 0L;
                if (!refresh && mList.size() > 0) {
                    int size = mList.size();

                    timestamp = mList.get(size - 1).getTimestamp();

                    sameTimeCount = 0;
                    for (int i = size - 1; i >= 0; i--) {
                        if (mList.get(i).getTimestamp() == timestamp) {
                            sameTimeCount++;
                        }
                    }
                }
                getPresenter();
                SnsDbManager dataStore = MomentPresenter.getSnsService().momentStore;
                int limit = sameTimeCount + 20;
                List<MomentCommentMine> newList = new ArrayList<MomentCommentMine>();
                QueryBuilder queryBuilder = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentMineDao());
                // Rows with status 16 are always excluded. A refresh has no timestamp bound, so it
                // gets the newest rows.
                queryBuilder.where(
                        MomentCommentMineDao.Properties.Status.notEq(Integer.valueOf(16)), new WhereCondition[0]);
                if (timestamp > 0L) {
                    queryBuilder.where(MomentCommentMineDao.Properties.Timestamp.le(Long.valueOf(timestamp)));
                }
                queryBuilder.orderDesc(MomentCommentMineDao.Properties.Timestamp);
                queryBuilder.limit(limit);
                List queryResult = queryBuilder.build().list();
                String currentUserName = CoreManager.getInstance().getAccountInfo().getUserName();
                // Each row gets its moment parsed from XML, the @-mentions of the moment and the
                // comment filled in, and any cached translation for this user restored.
                for (int i = 0, size = queryResult.size(); i < size; i++) {
                    MomentCommentMine comment = (MomentCommentMine) queryResult.get(i);
                    Moment moment = MomentXmlUtil.parseMoment(comment.getMomentXml());
                    CoreManager2.getInstance().getMomentManager();
                    MomentModule.parseMomentAtUsers(comment.getMomentAtUser(), moment);
                    comment.referMoment = moment;
                    //填充动态和评论中@的内容
                    MomentModule.parseMineAtUsers(comment.getAtUser(), comment);
                    MomentModule.parseMomentAtUsersMine(comment.getMomentAtUser(), comment);
                    //翻译本地缓存
                    String str = dataStore.translationCache.get(comment.getPcClientId() + currentUserName);
                    if (!TextUtils.isEmpty(str)) {
                        comment.isTranslationShow = true;
                        comment.translation = str;
                    }
                    newList.add(comment);
                }
                // Once destroyed, the result is dropped and the total is not queried. onResult
                // then returns early before reading either.
                if (destroyed) {
                    newList = null;
                } else {
                    MomentPresenter.getSnsService();
                    // commentTotal holds the local row count used to decide the footer and whether
                    // the server must be asked for more.
                    commentTotal = SnsDbManager.countMyComments(); //获取到最新的回复总数
                }
                return newList;
            }

            @Override
            @SuppressWarnings("unchecked")
            public final void onResult(Object result) {
                List<MomentCommentMine> newList = (List<MomentCommentMine>) result;
                if (getActivity() == null || destroyed) {
                    return;
                }
                // Refresh with an empty local table: tell the host there is no data and start a
                // server sync from -1. An error code of -1 shows a network toast, any other
                // nonzero code goes to ErrorHandler, and the footer becomes a network notice when
                // offline.
                if (refresh) {
                    if (commentTotal == 0L) {
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(false);
                        }
                        getPresenter();
                        MomentPresenter.getSnsService();
                        int errCode = MomentModule.syncSns(-1L, 1);
                        if (errCode != 0) {
                            if (errCode == -1) {
                                ToastUtils.show(R.string.announcement_network_txt);
                            } else {
                                ErrorHandler.showError(errCode);
                            }
                            pullDownView.stopRefresh();
                            if (checkNetwork(false)) {
                                pullDownView.hideFoot();
                            } else {
                                pullDownView.setNoMoreData(getString(R.string.notice_tip_txt_network));
                            }
                        }
                    } else {
                        // The list is rebuilt. On the first load, if the newest row is newer than
                        // the stored last-commit time, only rows newer than that time are shown.
                        // For example, stored 1000 and rows 1300, 1200, 900 show 1300 and 1200 and
                        // store 1300. Later refreshes show every row and store the newest
                        // timestamp.
                        mList.clear();
                        SystemConfig systemConfig = SystemConfig.getInstance();
                        long lastTime = systemConfig.getLong("last_commit_time_" + accountInfo.getUserName(), 0L);
                        if (newList.size()>0) {
                            if (lastTime < newList.get(0).getTimestamp() && firstLoad) {
                                for (int i = 0; i < newList.size(); i++) {
                                    if (newList.get(i).getTimestamp() > lastTime) {
                                        mList.add(newList.get(i));
                                    }
                                }
                                if(mList.size()>0) {
                                    long time = mList.get(0).getTimestamp();
                                    SystemConfig.getInstance().setLong("last_commit_time_" + accountInfo.getUserName(), time);
                                    SystemConfig.getInstance().save();
                                }
                            } else {
                                mList.addAll(newList);
                                if(mList.size()>0){
                                    long time = mList.get(0).getTimestamp();
                                    SystemConfig.getInstance().setLong("last_commit_time_" + accountInfo.getUserName(), time);
                                    SystemConfig.getInstance().save();
                                }
                            }
                        }
                        firstLoad = false;
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(true);
                        }
                        pullDownView.onLoadMoreComplete();
                        // With fewer than 4 comments stored locally, more are requested from the
                        // server. Otherwise the footer stays hidden when every local row is
                        // listed, or offers more.
                        if (commentTotal < 4L) {
                            int errCode = requestCommentStatus();
                            if (errCode != 0) {
                                if (errCode == -1) {
                                    ToastUtils.show(R.string.announcement_network_txt);
                                } else {
                                    ErrorHandler.showError(errCode);
                                }
                                pullDownView.stopRefresh();
                                pullDownView.hideFoot();
                            }
                        } else {
                            pullDownView.showFoot();
                            pullDownView.footerLoading.setVisibility(View.GONE);

                            if (commentTotal == mList.size()) {
                                pullDownView.hideFoot();
                            } else {
                                pullDownView.setFootName(getString(R.string.moments_comments_empty_tips2_txt));
                            }
                        }
                    }
                } else {
                    // When appending with an empty local table, the server is asked for comments
                    // instead.
                    if (commentTotal == 0L) {
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(false);
                        }
                        int errCode = requestCommentStatus();
                        if (errCode != 0) {
                            if (errCode == -1) {
                                ToastUtils.show(R.string.announcement_network_txt);
                            } else {
                                ErrorHandler.showError(errCode);
                            }
                            pullDownView.stopRefresh();
                            pullDownView.hideFoot();
                        }
                    } else {
                        if (dataStateListener != null) {
                            dataStateListener.setHasData(true);
                        }
                        // The first sameTimeCount results repeat rows already listed, so they are
                        // skipped. Up to 20 new rows are appended.
                        for (int i = sameTimeCount; i < newList.size(); i++) {
                            mList.add(newList.get(i));
                        }
                        pullDownView.isLoadingMore = false;

                        if (commentTotal == mList.size()) {
                            pullDownView.hideFoot();
                        } else {
                            pullDownView.setFootName(getString(R.string.moments_comments_empty_tips2_txt));
                        }
                    }
                }
                if (!adapterAttached) {
                    adapterAttached = true;
                    pullDownView.setAdapter(adapter);
                }
                adapter.setItems(mList);

                // The first-use guide is shown once, 500 ms later, and only when rows exist. The
                // flag is cleared and applied right away, so the guide does not show again even if
                // the dialog is skipped because the fragment detached.
                if (adapter.getCount() > 0) {
                    if (SystemConfig.getInstance().getBoolean("moment_delete_comment_first_tips", true)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (getActivity() != null) {
                                    DialogUtils.showNoticeResSingleDialog(getActivity(),
                                            R.string.moment_comment_msg_firstguide, R.string.btn_ok, null).show();
                                }
                            }
                        }, 500L);
                        SystemConfig.getInstance().setBoolean("moment_delete_comment_first_tips", false);
                        SystemConfig.getInstance().apply();
                    }
                }
            }

        });
    }

    /**
     * Scrolls so the tapped view ends up just above the reply bar and keyboard. The on-screen
     * position is captured now, before any scrolling, and both delayed steps use it.
     */
    public final void scrollToItem(final View itemView) {
        final int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Context context = getActivity();
                if (context != null) {

                    int h = itemView.getHeight();
                    int sh = ScreenUtil.getScreenHeight(TimeMessageFragment.this.getActivity());
                    int ah = context.getResources().getDimensionPixelOffset(R.dimen.add_column_height);
                    // First step: how far the view's bottom plus the bar height extends past the
                    // screen bottom. For example, h 200, screen 1920, y 1800 and bar 100 give 180,
                    // so the list scrolls down 180 pixels; negative values skip this step.
                    int ofs = h - (sh - location[1]) + ah;
                    if (ofs >= 0) {
                        pullDownView.getListView().smoothScrollBy(ofs, 0);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Context context = getActivity();
                            if (context != null) {

                                int h = itemView.getHeight();
                                int ah = context.getResources().getDimensionPixelOffset(R.dimen.add_column_height);
                                int sh = ScreenUtil.getScreenHeight(TimeMessageFragment.this.getActivity());
                                int sb = ScreenUtil.getStatusBarHeight();
                                // Second step, 100 ms later, when the keyboard height is known.
                                // The room below the original position, plus the status bar when a
                                // keyboard height is recorded, minus the bar, the view and the
                                // keyboard height, gives the distance to scroll.
                                int ofs = sh - location[1];
                                int soft = 0;
                                // The keyboard height comes from the static field of whichever of
                                // the three host activities this fragment is in; any other host
                                // counts as no keyboard.
                                if (context instanceof MainActivity) {
                                    soft = MainActivity.lastKeyboardHeight;
                                } else if (context instanceof TimeLineActivity) {
                                    soft = TimeLineActivity.lastKeyboardHeight;
                                } else if (context instanceof MyCommentsActivity) {
                                    soft = MyCommentsActivity.lastKeyboardHeight;
                                }
                                if (soft != 0) {
                                    ofs += sb;
                                } else {
                                    ofs += 0;
                                }
                                ofs -= ah + h;
                                ofs = ofs - soft;
                                // Example: screen 1920, y 1800, status bar 60, keyboard 700, bar
                                // 100, h 200 give ofs = 120 + 60 - 300 - 700 = -820, so the list
                                // scrolls by 820 pixels over 100 ms.
                                pullDownView.getListView().smoothScrollBy(-ofs, 100);
                            }
                        }
                    }, 100L);
                }
            }
        }, 100L);
    }

    /**
     * Asks the server for the user's comments, starting from the stored request key. An empty key
     * leaves the start at -1. A key that does not parse is logged and returns -1, which callers
     * show as a network toast.
     */
    private int requestCommentStatus() {
        getPresenter();
        MomentPresenter.getSnsService();
        String s = SnsDbManager.getCommentRequestKey(1);
        long momentId = -1L;
        try {
            if (!TextUtils.isEmpty(s)) {
                momentId = Long.parseLong(s);
            }
        } catch (Exception ex) {
            Logger.error(ex.toString());
            return -1;
        }
        getPresenter();
        MomentPresenter.getSnsService();
        // Returns syncSns's code; callers treat 0 as success.
        return MomentModule.syncSns(momentId, 1);
    }

    /**
     * The unread counter is written only when it is positive, so a counter that is already zero is
     * left alone.
     */
    public final void resetUnreadCount() {
        getPresenter();
        MomentPresenter.getSnsService();
        if (SnsDbManager.getUnreadCount() > 0) { //重置评论未读消息
            getPresenter();
            MomentPresenter.getSnsService();
            SnsDbManager.setUnreadCount(0);
        }
    }

    /**
     * The reply bar's input is reset whenever the bar layout exists, even if it is already hidden.
     */
    final void hideCommentBar(boolean clear) {
        if (commentBarLayout != null) {
            commentBottomFragment.resetInput(true);
            if (commentBarLayout.getVisibility() == View.VISIBLE) {
                commentBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear search for the first row with this client id. It returns -1 for a null list, an empty
     * id or no match.
     */
    final int findPositionByClientId(String clientId) {
        int position = -1;
        if (mList != null && !TextUtils.isEmpty(clientId)) {
            int count = mList.size();
            for (int i = 0; i < count; i++) {
                if (clientId.equals((mList.get(i)).getPcClientId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Deletes comments through the server while a blocking progress dialog is shown; without a
     * network it only shows a toast. The empty toast flag is cleared first, so only
     * onDeleteSucceeded can turn it back on.
     */
    public final void deleteAllComments() {
        if (!checkNetwork(false)) {
            ToastUtils.show(R.string.setting_txt_not_connection_network);
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.msg_operating), true, false);
        emptyTipsEnabled = false;
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
            @Override
            public final Object computeResult(Object arg) {
                // deleting is set inside the task so the removal callbacks start counting from
                // here. Operations 6 and 7 are sent for the first listed row, and only the result
                // of 7 is checked; a failure decrements count and shows the error.
                deleting = true;
                if (mList.size() > 0) {
                    MomentCommentMine comment = mList.get(0);
                    getPresenter();
                    MomentPresenter.getSnsService().cancelMineObjectOpt(comment.getMomentId(), 6,
                            comment.getCommentId(), comment.getPcClientId());
                    getPresenter();
                    int errCode = MomentPresenter.getSnsService().cancelMineObjectOpt(comment.getMomentId(), 7,
                            comment.getCommentId(), comment.getPcClientId());
                    if (errCode != 0) {
                        count--;
                        ErrorHandler.showError(errCode);
                    }
                }
                return count;
            }

            @Override
            public final void onResult(Object result) {
                // The list is emptied and the empty layout shown at once, without waiting for the
                // server callbacks; those later reload from the database once count reaches zero.
                mList.clear();
                adapter.setItems(mList);
                if (dataStateListener != null) {
                    dataStateListener.setHasData(false);
                }
                ((BaseActivity) getActivity()).toggleProgressDialog(null, false);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // When the input is not showing, its draft is saved and the field cleared before pausing;
        // the bar is hidden in every case.
        if (!commentBottomFragment.inputShown) {
            commentBottomFragment.saveDraft();
            commentBottomFragment.clearInput();
        }
        hideCommentBar(true);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the adapter is released, so callbacks and async results that
        // arrive later skip all view work.
        destroyed = true;
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host to learn whether the list currently has rows, for example to enable
     * a clear-all action.
     */
    public interface DataStateListener {
        void setHasData(boolean hasData);
    }

    /**
     * Points the reply bar at a moment and comment and opens it. The current draft is saved first,
     * then the bar's target and submit listener are replaced. Submitting sends the comment through
     * the SNS service and hides the bar.
     */
    private void showReplyBar(final Moment moment, MomentCommentMine comment) {
        commentBottomFragment.saveDraft();
        commentBottomFragment.moment = moment;
        commentBottomFragment.listener = new MomentComentBottomFragment.CommentListener() {
            @Override
            public final void onCommentSubmitted(MomentComment comment) {
                getPresenter();
                MomentPresenter.getSnsService().sendComment(comment);
                hideCommentBar(true);
            }

            @Override
            public final void onInputClicked() {
            }

            @Override
            public final void onInputReset() {
            }
        };
        // The reply target depends on the row type. Type 4 sets it only when the row has a nonzero
        // reply id, and types 1 and 2 always set it; any other type keeps the bar's previous reply
        // target.
        switch (comment.getType()) {
            case 4:
                if (comment.getReplyId() != 0) {
                    commentBottomFragment.setReplyComment(comment.getMomentComment());
                }
                break;
            case 2:
            case 1:
                commentBottomFragment.setReplyComment(comment.getMomentComment());
                break;
        }
        // Adjust-resize makes the window shrink for the keyboard, so the bar stays visible above
        // it; scrollToItem relies on this layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (commentBarLayout.getVisibility() != View.VISIBLE) {
            commentBarLayout.setVisibility(View.VISIBLE);
        }
        commentBottomFragment.inputEditText.requestFocus();
        commentBottomFragment.showInput();
    }
}
