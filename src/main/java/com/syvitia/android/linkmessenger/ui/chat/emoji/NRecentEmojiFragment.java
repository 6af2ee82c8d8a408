/*
 * Shows the user's recently sent stickers and custom emoji in a paged grid and resends them on
 * tap. onCreateView builds the pager and adapter once, then reuses the cached view on later calls.
 * loadRecentEmojis reads recent rows on a background task and rebuilds the shared recentChats list
 * on the UI thread, skipping rows whose files are gone, then asks the adapter to repaginate. A tap
 * sends the item through chatBottomListener and writes a fresh recent row in place of the old one.
 * bindIndicator attaches an external page indicator and triggers another reload.
 */
package com.syvitia.android.linkmessenger.ui.chat.emoji;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvitia.util.ActivityUtil;
import com.syvitia.util.AppLogger;
import com.syvitia.util.FileUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.chat.emoji.EmojiAdapter;
import com.syvitia.android.linkmessenger.model.EmojiChat;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatBottomFragment;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.StickerRecentDao;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.dao.model.StickerRecent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NRecentEmojiFragment extends BaseFragment {
    private ViewPager viewPager;
    private RelativeLayout emptyView;
    private EmojiAdapter adapter;
    private CirclePageIndicator indicator;
    /**
     * Backing list shared by reference with the adapter; loads clear and refill it in place, then
     * call refreshPages, so the field must not be reassigned after the adapter is built.
     */
    private ArrayList<EmojiChat> recentChats;
    /**
     * Root view cached across onCreateView calls so the pager, adapter and list survive the
     * fragment's view being recreated.
     */
    private View mView;

    public static NRecentEmojiFragment newInstance() {
        NRecentEmojiFragment fragment = new NRecentEmojiFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view must first be detached from its old parent, because Android throws
        // IllegalStateException when a view that still has a parent is added to a new container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_nrecent_emoji, container, false);
        viewPager = (ViewPager) mView.findViewById(R.id.pager);
        recentChats = new ArrayList();
        // The adapter keeps a reference to the still-empty recentChats and only shows content
        // after a load fills it.
        adapter = new EmojiAdapter(recentChats, 2, getHostActivity(), 0);
        viewPager.setAdapter(adapter);
        adapter.onEmojiClickListener = new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public final void onEmojiClick(EmojiChat emojiChat, int position) {
                // Type 4 entries are resent and recorded by file path, which also serves as their
                // URL. Every other type is handled through mStickerItem, keyed by md5 and recorded
                // as type 2.
                if (emojiChat.EmojiType == 4) {
                    if (chatBottomListener != null) {
                        chatBottomListener.sendCustomEmoji(emojiChat.facePath, emojiChat.isGif);
                        StickerRecent stickerRecent = new StickerRecent();
                        stickerRecent.setEmojiPath(emojiChat.facePath);
                        stickerRecent.setIsGif(emojiChat.isGif);
                        stickerRecent.setEmojiThumbPath(emojiChat.faceFramePath);
                        stickerRecent.setEmojiUrl(emojiChat.facePath);
                        stickerRecent.setEmojiType(4);
                        // The old row for the same path is removed before the new one is added, so
                        // the just-sent item replaces its earlier entry rather than sitting beside
                        // it.
                        CoreManager.getInstance().getStickerRecentModule().deleteRecentByPath(emojiChat.facePath);
                        CoreManager.getInstance().getStickerRecentModule().addRecent(stickerRecent);
                    }
                } else {
                    // Relies on mStickerItem being set; every entry built by loadRecentEmojis gets
                    // one.
                    StickerItem stickerItem = emojiChat.mStickerItem;
                    String path = stickerItem.getFilePath();
                    String md5 = stickerItem.getMd5();
                    String emojiUrl = emojiChat.url;
                    boolean isGif = emojiChat.isGif;
                    if (chatBottomListener != null) {
                        chatBottomListener.sendSticker(path, emojiUrl, md5, isGif);
                        StickerItem item = emojiChat.mStickerItem;
                        StickerRecent stickerRecent = new StickerRecent();
                        stickerRecent.setStickerId(item.getGroupId());
                        stickerRecent.setEmojiMd5(item.getMd5());
                        stickerRecent.setEmojiPath(item.getFilePath());
                        stickerRecent.setEmojiThumbPath(item.getThumbPath());
                        stickerRecent.setIsGif(isGif);
                        stickerRecent.setEmojiUrl(emojiChat.url);
                        stickerRecent.setEmojiType(2);
                        CoreManager.getInstance().getStickerRecentModule().deleteRecentByMd5(item.getMd5());
                        CoreManager.getInstance().getStickerRecentModule().addRecent(stickerRecent);
                    }
                    // The statistics event fires whether or not a listener is bound, while sending
                    // and the recents update need the listener.
                    long stickerId = stickerItem.getGroupId();
                    StatisticsAgent.getInstance().onEvent("10020003-" + stickerId);
                }
            }
        };
        emptyView = (RelativeLayout) mView.findViewById(R.id.recent_emoji_empty);
        AppLogger.log("Emo - sys new");
        // bindIndicator may have stored an indicator before the view existed; it is attached here
        // once the pager is ready.
        if (indicator != null) {
            indicator.setViewPager(viewPager);
            updateIndicatorVisibility();
        }
        loadRecentEmojis();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The two branches run the same task and differ only in how it is started: plain execute()
     * when ActivityUtil.supportsExecutor() is false, the shared thread pool otherwise.
     */
    private void loadRecentEmojis() {
        if (!ActivityUtil.supportsExecutor()) {
            (new CustomAsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    // Rows come back newest Id first, capped at 24. When the cap is hit, the
                    // delete condition is Id at or below the 24th row's Id, while the returned
                    // list still holds all 24 for display. For example, with Ids 1..30 the list
                    // holds 30 down to 7 and the condition is Id <= 7.
                    QueryBuilder query = QueryBuilder.internalCreate(CoreManager.getInstance().getStickerRecentModule().core.getDbHelper().getUserDaoSession().stickerRecentDao);
                    query.orderDesc(StickerRecentDao.Properties.Id);
                    query.limit(24);
                    List list = query.build().list();
                    // keep only the newest 24 entries
                    if (list != null && list.size() == 24) {
                        query.where(StickerRecentDao.Properties.Id.le(((StickerRecent) list.get(23)).getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                    return list;
                }

                @Override
                protected final void onPostExecute(Object o) {
                    List result = (List) o;
                    super.onPostExecute(result);
                    if (result != null) {
                        // Any exception while rebuilding is swallowed. recentChats keeps the
                        // entries added before it, and the pager refresh below still runs.
                        try {
                            recentChats.clear();
                            for (StickerRecent entity : (List<StickerRecent>) result) {
                                // A row whose image or thumbnail file is missing is dropped from
                                // the display and deleted from the database by its md5.
                                if (!FileUtil.fileExists(entity.getEmojiPath()) || !FileUtil.fileExists(entity.getEmojiThumbPath())) {
                                    CoreManager.getInstance().getStickerRecentModule().deleteRecentByMd5(entity.getEmojiMd5());
                                    continue;
                                }
                                EmojiChat chat = new EmojiChat();
                                chat.url = entity.getEmojiUrl();
                                chat.isGif = entity.getIsGif();
                                chat.EmojiType = entity.getEmojiType();
                                chat.facePath = entity.getEmojiPath();
                                chat.faceFramePath = entity.getEmojiThumbPath();
                                // A StickerItem is rebuilt for every row, type 4 included, so the
                                // click handler's non-type-4 branch always finds one.
                                StickerItem item = new StickerItem();
                                item.setFilePath(entity.getEmojiPath());
                                item.setGroupId(entity.getStickerId());
                                item.setMd5(entity.getEmojiMd5());
                                item.setThumbPath(entity.getEmojiThumbPath());
                                chat.mStickerItem = item;
                                recentChats.add(chat);
                            }
                        } catch (Exception e) {
                        }
                        // The pager is shown only if at least one row passed the file check.
                        if (recentChats.size() > 0) {
                            viewPager.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        // Visibility is only ever switched toward the pager here. When no row
                        // survives, the pager and empty view keep their current states, but the
                        // adapter is still repaginated.
                        adapter.refreshPages(viewPager);
                        // The page count may have changed with the new list, so the indicator's
                        // visibility is re-evaluated after refreshPages.
                        updateIndicatorVisibility();
                    }
                }
            }).execute();
        } else {
            (new CustomAsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    // Same query and trim as the branch above.
                    QueryBuilder query = QueryBuilder.internalCreate(CoreManager.getInstance().getStickerRecentModule().core.getDbHelper().getUserDaoSession().stickerRecentDao);
                    query.orderDesc(StickerRecentDao.Properties.Id);
                    query.limit(24);
                    List list = query.build().list();
                    // keep only the newest 24 entries
                    if (list != null && list.size() == 24) {
                        query.where(StickerRecentDao.Properties.Id.le(((StickerRecent) list.get(23)).getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                    return list;
                }

                @Override
                protected final void onPostExecute(Object o) {
                    List result = (List) o;
                    super.onPostExecute(result);
                    if (result != null) {
                        try {
                            recentChats.clear();
                            for (StickerRecent entity : (List<StickerRecent>) result) {
                                if (!FileUtil.fileExists(entity.getEmojiPath()) || !FileUtil.fileExists(entity.getEmojiThumbPath())) {
                                    CoreManager.getInstance().getStickerRecentModule().deleteRecentByMd5(entity.getEmojiMd5());
                                    continue;
                                }
                                EmojiChat chat = new EmojiChat();
                                chat.url = entity.getEmojiUrl();
                                chat.isGif = entity.getIsGif();
                                chat.EmojiType = entity.getEmojiType();
                                chat.facePath = entity.getEmojiPath();
                                chat.faceFramePath = entity.getEmojiThumbPath();
                                StickerItem item = new StickerItem();
                                item.setFilePath(entity.getEmojiPath());
                                item.setGroupId(entity.getStickerId());
                                item.setMd5(entity.getEmojiMd5());
                                item.setThumbPath(entity.getEmojiThumbPath());
                                chat.mStickerItem = item;
                                recentChats.add(chat);
                            }
                        } catch (Exception e) {
                        }
                        if (recentChats.size() > 0) {
                            viewPager.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.refreshPages(viewPager);
                        updateIndicatorVisibility();
                    }
                }
            }).executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The indicator is made INVISIBLE, keeping its layout space, only when there is exactly one
     * page. Zero or several pages leave it VISIBLE.
     */
    private void updateIndicatorVisibility() {
        if (indicator != null) {
            if (adapter != null && adapter.pageCount == 1) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Set from outside this fragment. While null, taps neither send anything nor update recents.
     */
    ChatBottomFragment.OnEmojiSendListener chatBottomListener;

    /**
     * Before onCreateView has built the adapter, this only stores the indicator for onCreateView
     * to attach later. emptyView is set in the same onCreateView call as the adapter, so it is
     * non-null here.
     */
    public final void bindIndicator(CirclePageIndicator indicator, int selectPage) {
        this.indicator = indicator;
        if ((adapter != null) && (indicator != null)) {
            if (adapter.pageCount > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            updateIndicatorVisibility();
            // selectPage 2 jumps to the first page and 3 to the last; with pageCount 3, value 3
            // selects item 2. Any other value keeps the current page.
            switch (selectPage) {
                case 2:
                    viewPager.setCurrentItem(0);
                    break;
                case 3:
                    viewPager.setCurrentItem(adapter.pageCount - 1);
                    break;
            }
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(viewPager.getCurrentItem());
            indicator.invalidate();
            // Reloads so the freshly bound indicator reflects current data. The reload's own
            // refresh calls updateIndicatorVisibility again.
            loadRecentEmojis();
        }
    }
}
