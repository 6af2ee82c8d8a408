/*
 * Shows a pull-to-refresh list of stickers that loads 20 at a time, with a looping banner of
 * flagged stickers above it. createDataSource builds two presenters: a download presenter whose
 * callbacks hide the progress dialog and open StickerMissionActivity, and a collection presenter
 * whose callbacks fill the adapter, advance the paging offset and rebuild the banner. onCreateView
 * wires the list, the refresh and load-more handlers and a CycleViewPager fragment tagged "cycle",
 * then calls loadStickers. Each page is requested through
 * StickerCollectionPresenter.getStickerCount(offset, 20); results arrive later through onProgress
 * or onLoadFailed, while onStickersLoaded handles only an immediate non-zero error code.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.StickerCollectionPresenter;
import com.syvitia.android.linkmessenger.ui.widget.IndexViewPager;
import com.syvitia.android.linkmessenger.ui.widget.cycleviewpager.CycleViewPager;
import com.syvitia.android.linkmessenger.ui.widget.pullrefresh.PtrClassicFrameLayout;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class StickerShopFragment extends BaseFragment implements StickerAdapter.StickerActionListener {

    PtrClassicFrameLayout pullRefreshLayout;
    ListView listView;
    StickerAdapter stickerAdapter;
    private DecalDownloadPresenter stickerPresenter;

    /**
     * Start index of the next page. reloadFromStart resets it to 0, onProgress sets it to offset
     * plus loaded, and load-more falls back to the adapter's count while it is still 0.
     */
    int offset = 0;
    private boolean refreshOnStart;
    /**
     * Set at the end of loadStickers; refreshIfPending does nothing until this is true, so a
     * pending refresh cannot run before the first load.
     */
    private boolean loaded = false;
    /**
     * Public so other code can request a refresh; refreshIfPending consumes and clears it.
     */
    public boolean pendingRefresh = false;
    View bannerLayout;
    IndexViewPager indexViewPager;
    PageListener pageListener;

    public static interface PageListener {
        void onPageShown();
        void onPageHidden();
    }

    @Override
    protected final Presenter createDataSource() {
        stickerPresenter = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalsDone(long productId, String[] raw) {
                StickerShopFragment.this.showProgress(null, false);
            }

            @Override
            public void onDecalError(int errCode, String errMsg) {
                StickerShopFragment.this.showProgress(null, false);
                ErrorHandler.handleError(errCode);
            }

            @Override
            public void onDecalProgress(int action, String local, String url, long productId) {
                StickerShopFragment.this.showProgress(null, false);
                // Action 2 uses the for-result variant, which also passes productId; any other
                // action starts the mission without it.
                if (action == 2) {
                    StickerMissionActivity.startMissionForResult(StickerShopFragment.this.getActivity(),
                                                                 action,
                                                                 local,
                                                                 url,
                                                                 productId);
                } else {
                    StickerMissionActivity.startMission(StickerShopFragment.this.getActivity(),
                                                        action,
                                                        local,
                                                        url);
                }
            }
        });
        attachPresenter(stickerPresenter);

        return new StickerCollectionPresenter(new StickerListView.StickerListCallback() {
            @Override
            public void onComplete() {
                StickerShopFragment.this.showProgress(null, false);
                Logger.log("StickerShopFragment", "onUpdateEmoticonsOK");
            }

            @Override
            public void onSendFailed(int errCode, String errMsg) {
                Logger.log("StickerShopFragment", "onUpdateEmoticonsFail");
                StickerShopFragment.this.showProgress(null, false);
                ErrorHandler.handleError(errCode);
            }

            @Override
            public void onRequestFailed(int errCode, String errMsg) {

            }

            @Override
            public void onStateChanged(int state, int downloadedSize, int totalSize) {

            }

            @Override
            public void onStickerIdsLoaded(int errCode, String[] ids) {

            }

            @Override
            public void onProgress(int offset, int total, int loaded) {
                startLoading();
                List<StickerInfoCopy> s = StickerCollectionPresenter.getSortedStickers();
                CoreManager.getInstance().getStickerModule();
                List<StickerInfoCopy> list = StickerManager.refreshStickerStates(s);
                stickerAdapter.setStickers(list);
                stickerAdapter.notifyDataSetChanged();
                // A page shorter than the requested 20 means the end was reached. For example
                // loaded = 7 calls stopLoading(false) and shows the no-more hint, while loaded =
                // 20 leaves load-more enabled.
                if (loaded < 20) {
                    stopLoading(false);
                } else {
                    stopLoading(true);
                }
                StickerShopFragment.this.showProgress(null, false);
                // For example onProgress(20, 100, 20) moves offset to 40, so the next load-more
                // asks for stickers from index 40.
                StickerShopFragment.this.offset = offset + loaded;

                CoreManager.getInstance().getStickerModule();
                // The new count is set to -1 and the total comes straight from the callback's
                // total argument.
                StickerManager.setMallNewCount(-1);
                CoreManager.getInstance().getStickerModule();
                StickerManager.setMallTotalCount(total);

                // stickers flagged for the banner
                List<StickerInfoCopy> topStickers = new ArrayList<>();
                for (StickerInfoCopy i : list) {
                    // Only stickers carrying status flag 64L go to the banner; the rest appear
                    // only in the list.
                    if (i.hasStatusFlag(64L)) {
                        topStickers.add(i);
                    }
                }
                // The page list is padded with the last flagged sticker in front and the first at
                // the end, so the looping pager can wrap. For example flagged A, B, C with URLs
                // give C, A, B, C, A. The two padding pages are added even when their URL is
                // empty; only the middle ones are filtered.
                if (topStickers.size() > 0) {
                    List<View> stickersTop = new ArrayList<>();
                    stickersTop.add(createCoverView(topStickers.get(topStickers.size() - 1)));
                    for (int i=0; i<topStickers.size(); i++) {
                        if (!TextUtils.isEmpty(topStickers.get(i).getUrl())) {
                            stickersTop.add(createCoverView(topStickers.get(i)));
                        }
                    }
                    stickersTop.add(createCoverView(topStickers.get(0)));

                    // Relies on the "cycle" fragment that onCreateView added to the banner frame;
                    // the banner is rebuilt on every onProgress call.
                    CycleViewPager cyc = (CycleViewPager) getFragmentManager().findFragmentByTag("cycle");
                    cyc.infiniteLoop = true;  // 是否循环播放
                    cyc.container = pullRefreshLayout;
                    CycleViewPager.disableScroll(indexViewPager);
                    cyc.setViews(stickersTop, 0);

                    // 自动播放
                    cyc.autoScrollEnabled = true;
                    cyc.infiniteLoop = true;
                    cyc.handler.postDelayed(cyc.switchTask, cyc.interval);
                    // Fixes the banner at 160 dp, converted to pixels, and stretches it to the
                    // full width.
                    cyc.getView().getLayoutParams().height = ScreenUtil.dpToPx(160.0F);
                    cyc.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    cyc.interval = 3 * 1000;  // 自动播放间隔

                    // The banner header is hidden whenever no sticker carries the flag, so the
                    // list starts directly under the bar.
                    bannerLayout.setVisibility(View.VISIBLE);

                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFailed(int errCode, String errMsg) {
                ErrorHandler.handleError(errCode);
                StickerShopFragment.this.showProgress(null, false);

                StickerAdapter adapter = stickerAdapter;
                startLoading();
                List<StickerInfoCopy> stickers = StickerCollectionPresenter.getSortedStickers();
                adapter.setStickers(stickers);
                stickerAdapter.notifyDataSetChanged();
                stopLoading(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_sticker_shop, null);
        listView = (ListView) view.findViewById(R.id.lv_stickers);
        pullRefreshLayout = (PtrClassicFrameLayout) view
                .findViewById(R.id.load_more_list_view_ptr_frame);
        // A minimum loading time of 0 lets the refresh header close as soon as stopLoading calls
        // refreshComplete.
        pullRefreshLayout.setLoadingMinTime(0);
        pullRefreshLayout.setLastUpdateTimeRelateObject(this);
        // Horizontal drags, such as swiping the banner, do not start a pull-to-refresh.
        pullRefreshLayout.disableWhenHorizontalMove(true);
        pullRefreshLayout.initLoadMoreContainer();
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            // ListView没有滑到顶部，禁止Pull
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView itself rather than the content view passed in, so a pull starts
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger
                        .log("StickerShopFragment",
                                        "onRefreshBegin");
                // Without a connection the refresh header is simply closed and the list is left
                // unchanged.
                if (!isOnlineAndLoggedIn(false)) {
                    stopLoading(false);
                } else {
                    reloadFromStart();
                }
            }
        });
        pullRefreshLayout.getLoadMoreContainer().setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                Logger
                        .log("StickerShopFragment",
                                        "Load more");
                // Failing the check with false ends paging with the no-more hint; failing the
                // check with true ends it but keeps load-more enabled.
                if (!isOnlineAndLoggedIn(false)) {
                    stopLoading(false);
                } else {
                    if (!isOnlineAndLoggedIn(true)) {
                        stopLoading(true);
                    } else {
                        // Covers the case where no onProgress has set offset yet, so the next page
                        // starts after the items already shown.
                        if (offset == 0) {
                            offset = StickerShopFragment.this.stickerAdapter.getCount();
                        }
                        startLoading();
                        onStickersLoaded(StickerCollectionPresenter.getStickerCount(offset, 20));
                    }
                }
            }
        });
        // Starts in the no-more state until the first page arrives and calls stopLoading.
        updateLoadMoreState(true, getString(R.string.custom_listview_txt_nomore));
        stickerAdapter = new StickerAdapter(getActivity());
        stickerAdapter.actionListener = this;

        View head = View.inflate(getActivity(), R.layout.layout_banner, null);
        bannerLayout = head.findViewById(R.id.frame_layout);
        // The banner is added as a list header before setAdapter; item clicks use
        // getItemAtPosition, which accounts for the header position.
        listView.addHeaderView(head);
        listView.setAdapter(stickerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerInfo itemAtPosition = (StickerInfo) parent.getItemAtPosition(position);
                StickerDetailActivity.startStickerDetail(getActivity(), itemAtPosition.getStickId());
            }
        });

        // process arguments
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments refreshOnStart stays false.
            refreshOnStart = args.getBoolean("extrs_sticker_refresh");
        }

        FragmentManager fm = getFragmentManager();
        CycleViewPager fragment = new CycleViewPager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any earlier "cycle" fragment is removed first, so a recreated view holds just one pager
        // under that tag.
        CycleViewPager previous = (CycleViewPager) fm.findFragmentByTag("cycle");
        if (previous != null) {
            ft.remove(previous);
        }
        ft.add(R.id.frame_layout, fragment, "cycle");
        // commitAllowingStateLoss commits even after the state has been saved, instead of
        // throwing; the transaction may be lost if the activity is restored.
        ft.commitAllowingStateLoss();

        loadStickers();
        return view;
    }

    /**
     * Runs only after the first load and only once per request: both flags are cleared before
     * reloading, so repeated calls do nothing until pendingRefresh is set again.
     */
    public final void refreshIfPending() {
        if (this.loaded) {
            if (this.pendingRefresh) {
                this.refreshOnStart = false;
                this.pendingRefresh = false;
                loadStickers();
            }
        }
    }

    /**
     * Closes the refresh header, then updates the load-more footer; the no-more hint is passed
     * only when hasMore is false.
     */
    final void stopLoading(boolean hasMore) {
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
        String emptyHint = hasMore ? null : getString(R.string.custom_listview_txt_nomore);
        updateLoadMoreState(hasMore, emptyHint);
    }

    private void updateLoadMoreState(boolean hasMore, String emptyHint) {
        // The first argument is true when the adapter is missing or empty, so the footer can tell
        // an empty list from a finished one.
        pullRefreshLayout.getLoadMoreContainer().loadMoreFinish(stickerAdapter == null || stickerAdapter.getCount() == 0, hasMore, emptyHint);
    }

    /**
     * Resets offset to 0 before requesting the first 20, so the next onProgress starts paging from
     * the start again.
     */
    public final void reloadFromStart() {
        if (!isOnlineAndLoggedIn(true)) {
            stopLoading(true);
        } else {
            offset = 0;
            startLoading();
            onStickersLoaded(StickerCollectionPresenter.getStickerCount(0, 20));
        }
    }

    /**
     * A zero return leaves the loading state to the presenter callbacks; a non-zero code is
     * reported at once and paging is stopped.
     */
    final void onStickersLoaded(int errCode) {
        if (errCode != 0) {
            ErrorHandler.handleError(errCode);
            stopLoading(false);
        }
    }

    @Override
    public final void onPrivateDownload(StickerInfoCopy batch, String url) {
        // The third argument picks the download mode: 1 here, 0 for normal and 2 for VIP. The
        // waiting dialog is shown only when downloadDecal returns true, and the download callbacks
        // hide it again.
        if (stickerPresenter.downloadDecal((BaseActivity) getActivity(), batch, 1, url)) {
            showProgress(getString(R.string.msg_waiting), true);
        }
    }

    @Override
    public final void onNormalDownload(StickerInfoCopy batch, String url) {
        if (stickerPresenter.downloadDecal((BaseActivity) getActivity(), batch, 0, url)) {
            showProgress(getString(R.string.msg_waiting), true);
        }
    }

    @Override
    public final void onVipDownload(StickerInfoCopy batch, String url) {
        if (stickerPresenter.downloadDecal((BaseActivity) getActivity(), batch, 2, url)) {
            showProgress(getString(R.string.msg_waiting), true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the waiting dialog, clears the adapter, then either stops at once when a refresh is
     * not forced and the adapter still holds at least 2 items, or requests the first 20 stickers.
     * loaded is set in every branch, which enables refreshIfPending.
     */
    private void loadStickers() {
        showProgress(getString(R.string.msg_waiting), true);
        stickerAdapter.clearStickers();
        if (!refreshOnStart && stickerAdapter.getCount() >= 2) {
            showProgress(null, false);
            stopLoading(false);
        } else {
            Logger.log("StickerShopFragment",
                            "refresh stickers");
            // Offline, only the dialog is hidden; the list stays as clearStickers left it.
            if (!isOnlineAndLoggedIn(true)) {
                showProgress(null, false);
            } else {
                startLoading();
                onStickersLoaded(StickerCollectionPresenter.getStickerCount(0, 20));
            }
        }
        loaded = true;
    }

    /**
     * Builds one banner page. The sticker is stored as the view's tag, and the click handler reads
     * it back from the tag instead of from the captured parameter.
     */
    final ImageView createCoverView(final StickerInfoCopy top) {
        ImageView view = new ImageView(getActivity());
        // The cover is loaded from the value returned by getCoverMd5, passed to the image loader
        // as the URL.
        String url = top.getCoverMd5();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageOptionsUtil.getInstance();
        imageLoader.displayImage(url, view, ImageOptionsUtil.getDisplayOptions(true));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setTag(top);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerInfoCopy sticker = (StickerInfoCopy) v.getTag();
                // Does nothing when the fragment has no base activity, for example after it is
                // detached; otherwise logs the event and opens the detail screen.
                if (getBaseActivity() != null) {
                    StatisticsAgent.getInstance().onEvent("05010000");
                    StickerDetailActivity.startStickerDetail(getBaseActivity(), sticker.getStickId());
                }
            }
        });
        return view;
    }

}
