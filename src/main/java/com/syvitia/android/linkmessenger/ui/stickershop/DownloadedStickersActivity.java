/*
 * Lists the user's downloaded stickers in a pull-to-refresh list that loads more in pages of 20
 * and keeps rows in step with sticker download broadcasts. Data comes from StickerListPresenter
 * static calls, each made after getDataSource(). Results come back through the list callback,
 * which refills the adapter and closes the loader. loadedCount and needsReload are shared by
 * refresh, load-more and those callbacks. The broadcast receiver is registered in onCreate and
 * unregistered in onFinish, so it updates rows only while the screen exists.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.StickerListPresenter;
import com.syvitia.android.linkmessenger.ui.widget.pullrefresh.PtrClassicFrameLayout;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.logging.Logger;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class DownloadedStickersActivity extends BaseActivity {
    private PtrClassicFrameLayout   ptrFrame;
    ListView                  listView;
    StickerAdapter                   adapter;

    private Activity                     activity;
    /**
     * Offset for the next load-more page: set to start + total when state changes, or taken from
     * the adapter size if it is still 0 when load-more fires.
     */
    int                                 loadedCount           = 0;
    /**
     * Set once a page has been applied, so a later refresh() just closes the loader while rows
     * exist; pull-to-refresh and request code 210 clear it to force a real reload.
     */
    boolean                             needsReload           = false;
    private MyReceiver receiver;


    private DecalDownloadPresenter                                    stickerInfoLoader;

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadedStickersActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds two presenters: the decal loader is registered through addPresenter, and the list
     * presenter is returned as the data source. Every decal callback dismisses the wait dialog.
     */
    @Override
    protected final Presenter createDataSource() {
        stickerInfoLoader = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalProgress(int type, String guid, String language, long progress) {
                showWaitDialog(null, false);
                Logger.debug("sticker info error");
            }

            @Override
            public void onDecalError(int errCode, String errMsg) {
                showWaitDialog(null, false);
                ErrorHandler.handleError(errCode);
                Logger.debug("sticker info error");
            }

            @Override
            public void onDecalsDone(long progress, String[] decalArray) {
                showWaitDialog(null, false);
                Logger.debug("sticker info error");
            }
        });
        addPresenter(stickerInfoLoader);
        // Both onRequestFailed and onStateChanged refill the adapter from getAllStickers() before
        // closing the loader; the other list callbacks do nothing here.
        return new StickerListPresenter(new StickerListView.StickerListCallback() {
            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode);
                getDataSource();
                adapter.setStickers(StickerListPresenter.getAllStickers());
                finishLoading(false);
            }

            @Override
            public void onStickerIdsLoaded(int errorCode, String[] result) {
            }

            @Override
            public void onStateChanged(int start, int count, int total) {
                Logger.debug("=======refresh======");
                needsReload = true;
                getDataSource();
                adapter.setStickers(StickerListPresenter.getAllStickers());
                // Fewer than 20 results marks the last page: total 12 calls finishLoading(false)
                // and shows the no-more footer, while total 20 leaves load-more enabled.
                if (total < 20) {
                    finishLoading(false);
                } else {
                    finishLoading(true);
                }
                // Example: start 20 and total 20 give loadedCount 40, so the next load-more asks
                // from offset 40.
                loadedCount = start + total;
                Logger.info("DownloadStickersActivity", "onGetMyEmoticons ok");
                finishLoading(total >= 20);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSendFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onProgress(int errCode, int all, int total) {

            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_stickers);
        activity = this;

        listView = (ListView) findViewById(R.id.lv_my_stickers);
        // The same adapter instance is also searched by download URL in the receiver, so row
        // positions there match list positions.
        adapter = new StickerAdapter(this, 1, true);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StickerInfo info = (StickerInfo) parent.getItemAtPosition(position);
			    // The cast assumes each row item is a StickerInfo; the detail screen is opened by
			    // its stick id.
			    StickerDetailActivity.startStickerDetail(activity, info.getStickId());
			}
		});

        ptrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.load_more_list_view_ptr_frame);
        // A zero minimum time lets the header close as soon as refreshComplete() is called.
        ptrFrame.setLoadingMinTime(0);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.initLoadMoreContainer();
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger.info("DownloadStickersActivity", "onRefreshBegin");
                // Without network the header is closed at once, with no request and needsReload
                // left as it was.
                if (!checkNetwork(false)) {
                    finishLoading(false);
                } else {
                    // Clearing needsReload first makes refresh() request the first page again,
                    // even when rows are already shown.
                    needsReload = false;
                    refresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View view1) {
                // Pulling down is allowed only when the library's default check on listView
                // passes.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, view1);
            }
        });
        ptrFrame.getLoadMoreContainer().setLoadMoreHandler(
                new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer container) {
                        Logger.info("DownloadStickersActivity", "Load more");
                        if (!checkNetwork(false)) {
                            finishLoading(false);
                        } else {
                            // If no page has set the offset yet, the current row count becomes the
                            // start of the next page.
                            if (loadedCount == 0) {
                                loadedCount = adapter.getCount();
                            }
                            getDataSource();
                            // Requests 20 stickers from loadedCount; a zero result does nothing,
                            // and a non-zero one is reported and closes the loader.
                            onPageLoaded(StickerListPresenter.getStickerCount(loadedCount, 20));
                        }
                    }
                }
        );
        
        // The footer starts with the no-more text while still allowing loading.
        updateLoadMoreFooter(true, getString(R.string.custom_listview_txt_nomore));

        setTitle(R.string.sticker_txt_downloaded);
		initBackButton();
		
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
		registerReceiver(receiver, filter);
		
		// First load; onCreate has set needsReload to false, so this takes the request path.
		refresh();
    }

    private void updateLoadMoreFooter(boolean canLoad, String end) {
        // The first argument is true when the adapter is missing or empty, so the container is
        // told whether the list has content.
        ptrFrame.getLoadMoreContainer().loadMoreFinish((adapter == null || adapter.getCount() == 0), canLoad, end);
    }

    final void finishLoading(boolean canLoad) {
        if (ptrFrame != null) {
            ptrFrame.refreshComplete();
        }
        // The no-more text is passed only when loading stops; otherwise the end text is null.
        updateLoadMoreFooter(canLoad, !canLoad ? getString(R.string.custom_listview_txt_nomore) : null);
    }

    public final void refresh() {
        Logger.debug("=======refresh start==========");
        Logger.debug("====" + adapter.getCount());
        // After a page has been applied, a refresh with rows present only closes the loader
        // instead of asking again.
        if (needsReload && (adapter == null || adapter.getCount() > 0)) {
            finishLoading(false);
        } else {
            // With rows already shown, the header is opened by code so the reload is visible.
            if (adapter.getCount() > 0) {
                ptrFrame.autoRefresh();
            }
			// The first page, offset 0 and size 20, is requested only if the network check passes.
			if (checkNetwork(true)) {
				getDataSource();
				onPageLoaded(StickerListPresenter.getStickerCount(0, 20));
            }
        }
    }
    
    final void onPageLoaded(int errorCode) {
        if (errorCode != 0) {
            ErrorHandler.handleError(errorCode);
            finishLoading(false);
        }
    }

	/**
	 * Routes each download broadcast by its "type" extra: 9 to onStickerDownloaded, 1 to
	 * onStickerDownloading, 0 to a progress update of one visible row, 4 to a full redraw. Any
	 * other value, including the default -1, is ignored.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if (intent.getAction().equals("com.syvitia.android.linkmessenger.service.download.sticker")) {
					int type = intent.getIntExtra("type", -1);
					switch (type) {
					case 9:
						onStickerDownloaded(intent);
						break;
					case 1:
						onStickerDownloading(intent);
						break;
					case 0:
						String url = intent.getStringExtra("url");
						if (!TextUtils.isEmpty(url)) {
							int position = adapter.getPositionByUrl(url);
							if (position != -1) {
								// Turns an adapter position into a child index. For example, first
								// visible 10 with 1 header gives 9, so position 12 maps to child
								// 3. Rows that are off screen give an index outside the children,
								// and getChildAt returns null for them.
								int firstVisiblePosition = listView.getFirstVisiblePosition()
										- listView.getHeaderViewsCount();
								
								View childView = listView.getChildAt(position - firstVisiblePosition);
								if (childView !=null) {
									try {
										StickerAdapter.StickerViewHolder viewHolder = (StickerAdapter.StickerViewHolder) childView
												.getTag();
										if (viewHolder != null) {
											// A missing or non-numeric progress extra, or a tag of
											// another type, only prints a stack trace, so the
											// receiver keeps running.
											int progress = Integer.parseInt(intent.getStringExtra("process_progress"));
											viewHolder.setProgress(progress);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					case 4:
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

		}

	}

    /**
     * 下载完毕
     * @param intent
     */
	public final void onStickerDownloaded(Intent intent) {
		
		// Only URLs already present in the adapter are handled. The row is replaced at the same
		// position by a fresh copy from the presenter with its state set to 2.
		String  url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			int position = adapter.getPositionByUrl(url);
			if (position != -1) {
				getDataSource();
				StickerInfoCopy sticker = StickerListPresenter.getStickerByCode(url);
				sticker.setState(2);
				adapter.removeAt(position);
				adapter.insertSticker(position,sticker);
			}
		}
	}

	/**
	 * 下载中
	 * @param intent
	 */
	public final void onStickerDownloading(Intent intent) {
		// An unknown URL appends the presenter's sticker if it exists and is not already in the
		// list. A known URL sets that row's state to 5 and redraws.
		String  url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			int position = adapter.getPositionByUrl(url);
			if (position == -1) {
				getDataSource();
				StickerInfoCopy sticker = StickerListPresenter.getStickerByCode(url);
				if (sticker != null) {
                    if (!adapter.stickers.contains(sticker)) {
                        adapter.addSticker(sticker);
                    }
				}
			} else {
                adapter.getSticker(position).setState(5);
                if (position >= adapter.stickers.size()) {
                    StickerInfoCopy s = adapter.removeAt(position);
                    adapter.addSticker(s);
                }
                adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onFinish() {
		super.onFinish();
		// Paired with registerReceiver in onCreate; the null check covers a receiver that was
		// never created.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A successful result for request 210 clears needsReload so that refresh() fetches
                // the first page again.
                case 210:
                    needsReload = false;
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }
}
