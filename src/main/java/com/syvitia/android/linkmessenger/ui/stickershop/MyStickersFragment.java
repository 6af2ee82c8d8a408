/*
 * A fragment that shows the user's stickers in two views over one StickerAdapter: a plain list
 * whose footer opens DownloadedStickersActivity, and a drag-sort list used to reorder them in edit
 * mode. Stickers are read on a background task and shown on the UI thread, without those whose
 * state is 2. Turning edit mode on snapshots the current list and shows the drag list. Turning it
 * off writes each row's index as its sort value, saves in the background, reloads, and swaps the
 * plain list back. Download actions from the adapter go to DecalDownloadPresenter, whose progress
 * callback opens StickerMissionActivity.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.StickerListPresenter;
import com.syvitia.android.linkmessenger.ui.widget.draglistview.DragSortTouchListener;
import com.syvitia.android.linkmessenger.ui.widget.draglistview.DragSortListView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyStickersFragment extends BaseFragment implements StickerAdapter.StickerActionListener {

    public final String TAG = MyStickersFragment.class.getSimpleName();

	DragSortListView        dragListView;
    ListView                listView;
    boolean                 editMode;
    /**
     * Copy of the adapter's list, taken each time edit mode starts.
     */
    List<StickerInfoCopy>           previousStickers = new ArrayList<StickerInfoCopy>();
    
    public int lastPosition = 0;

    private boolean                     needsReload = false;
    private StickerAdapter              adapter;
    private DecalDownloadPresenter      stickerInfoLoader;

    /**
     * Equal indices change nothing. Otherwise the item read at from is removed by object and put
     * back at to, then both lists redraw.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                StickerInfoCopy item = adapter.getSticker(from);
                adapter.removeSticker((StickerInfo) item);
                adapter.insertSticker(to, item);
                adapter.notifyDataSetChanged();
            }
        }
    };
	
    /**
     * Must be set before a sticker is removed, because onRemove calls it without a null check.
     */
    ChangeListener          changeListener;
    
    /**
     * 当界面修改内容时添加此回调
     */
	public interface ChangeListener {

        void onStickersChanged();
    }

    @Override
    protected final Presenter createDataSource() {
        // Progress type 2 starts the mission screen for a result and passes the progress; any
        // other type starts it plainly. Each callback dismisses the wait dialog.
        stickerInfoLoader = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalProgress(int progressType, String guid, String language, long progress) {
                String result = null;
                showWaitDialog(result, false);
                if (progressType == 2) {
                    StickerMissionActivity.startMissionForResult(getActivity(), progressType, guid, language, progress);
                } else {
                    StickerMissionActivity.startMission(getActivity(), progressType, guid, language);
                }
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
        // Every list callback is empty; this fragment reads data through StickerListPresenter's
        // static methods after getDataSource().
        return new StickerListPresenter(new StickerListView.StickerListCallback() {
            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onStickerIdsLoaded(int errorCode, String[] result) {
            }

            @Override
            public void onStateChanged(int start, int count, int total) {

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_stickers, null);
        editMode = false;

        listView = (ListView) view.findViewById(R.id.lv_my_stickers);
        dragListView = (DragSortListView) view.findViewById(R.id.lv_imported_stickers);
        // One adapter feeds both lists, so changing their visibility changes the view without
        // copying data.
        adapter = new StickerAdapter(getActivity(), 1, true);
        // Makes this fragment receive the adapter's three download actions.
        adapter.actionListener = this;
        dragListView.setAdapter(adapter);

        //添加中间的下载按钮
        View footView = View.inflate(getActivity(), R.layout.layout_mysticker_foot, null);
        footView.findViewById(R.id.rl_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadedStickersActivity.open(getActivity());
            }
        });
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        listView.addFooterView(footView);

        listView.setAdapter(adapter);
        dragListView.setDropListener(dropListener);

        DragSortTouchListener controller = new DragSortTouchListener(dragListView);
		// A drag starts only from the view with id drag_handle inside a row.
		controller.dragHandleId = R.id.drag_handle;
        controller.dragMode = 0;
		
		dragListView.setFloatViewManager(controller);
		dragListView.setOnTouchListener(controller);
		dragListView.setDragEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Footer clicks are handled by the footer's own listener; item rows are cast to
				// StickerInfo and open the detail screen.
				StickerInfo info = (StickerInfo) parent.getItemAtPosition(position);
			    StickerDetailActivity.startStickerDetail(getActivity(), info.getStickId());
			}
		});



        //设置item移除监听
        adapter.removeListener = new StickerAdapter.StickerRemoveListener() {

            @Override
            public void onRemove(StickerInfoCopy sticker) {
                adapter.removeSticker((StickerInfo) sticker);
                changeListener.onStickersChanged();
            }
        };

        //加载本地并显示
        loadStickers();

		return view;
    }

    /**
     * 设置编辑顺序模式，显示下载的表情
     * @param value
     */
    public final void setEditMode(boolean value) {
        editMode = value;
        adapter.editMode = value;
        if (value) {
            previousStickers.clear();
            previousStickers.addAll(adapter.stickers);
            getDataSource();
            // The edit list leaves out state-2 stickers, the same rule showStickers applies.
            List<StickerInfoCopy> all = StickerListPresenter.filterStickers(StickerListPresenter.getRecentStickers());

            List<StickerInfoCopy> data = new ArrayList<StickerInfoCopy>();
            for (StickerInfoCopy stickInfo : all) {
                if (stickInfo.getState() != 2) {
                    data.add(stickInfo);
                }
            }

            adapter.clearStickers();
            adapter.setStickers(data);
            dragListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        } else {
            // Leaving edit mode saves the current adapter order; the lists swap back only when the
            // background save has finished.
            saveSortOrder(adapter.stickers);
        }
    }
	
	@Override
    public final void onVipDownload(StickerInfoCopy sticker, String language) {
        // The wait dialog opens only when downloadDecal accepts the request; the decal callbacks
        // close it. The three download methods differ only in the type passed: 2, 1 or 0.
        if (stickerInfoLoader.downloadDecal((BaseActivity) getActivity(), sticker, 2, language)) {
            showWaitDialog(getString(R.string.msg_waiting), true);
        }
    }

    @Override
    public final void onPrivateDownload(StickerInfoCopy sticker, String language) {
        if (stickerInfoLoader.downloadDecal((BaseActivity) getActivity(), sticker, 1, language)) {
            showWaitDialog(getString(R.string.msg_waiting), true);
        }
    }

    @Override
    public final void onNormalDownload(StickerInfoCopy sticker, String language) {
        if (stickerInfoLoader.downloadDecal((BaseActivity) getActivity(), sticker, 0, language)) {
            showWaitDialog(getString(R.string.msg_waiting), true);
        }
    }

    /**
     * Clears the reload flag and reloads the list while the fragment is shown.
     */
	public final void reloadOnShow() {
    	needsReload = false;
		if (!isHidden()) {
            loadStickers();
        }
	}
	
    /**
     * Load stickers.
     */
	public final void loadStickers() {
		// Reading runs off the UI thread, and the continuation runs on Task.UI_THREAD_EXECUTOR
		// because it changes the adapter.
		Task.callInBackground(new Callable<List<StickerInfoCopy>>() {
                @Override
                public List<StickerInfoCopy> call() throws Exception {
                    getDataSource();
                    return StickerListPresenter.filterStickers(StickerListPresenter.getRecentStickers());
                }
            })
            .continueWith(new Continuation<List<StickerInfoCopy>, Object>() {
                          @Override
                          public Object then(Task<List<StickerInfoCopy>> task) throws Exception {
                              showStickers(task.getResult());
                              Logger.debug("====init complete");
                              return null;
                          }
                      }, Task.UI_THREAD_EXECUTOR, null
            );
	}
	
	private void saveSortOrder(List<StickerInfoCopy> sortedStickers) { 
		// Each sticker's sort becomes its index, so the third row gets 2. The loop also copies the
		// items into a separate list for the background task.
		final List<StickerInfoCopy> sortedStickers_ = new ArrayList<StickerInfoCopy>();
		for (int i = 0; i < sortedStickers.size(); i++) {
			//设置每个表情贴过的位置
			sortedStickers.get(i).setSort(i);
			sortedStickers_.add(sortedStickers.get(i));
		}
		Task.callInBackground(new Callable<List<StickerInfoCopy>>() {
			
            @Override
            public List<StickerInfoCopy> call() throws Exception {
                getDataSource();
                // Saves the new order, then reads the list back so the shown order matches what
                // was stored.
                CoreManager2.getInstance().getStickerModule().updateStickerInfos(new ArrayList<StickerInfo>(sortedStickers_));
                return StickerListPresenter.filterStickers(StickerListPresenter.getRecentStickers());
            }
	        })
	        .continueWith(new Continuation<List<StickerInfoCopy>, Object>() {
	            @Override
	            public Object then(Task<List<StickerInfoCopy>> task) {
	                showStickers(task.getResult());
	                dragListView.setVisibility(View.GONE);
	                listView.setVisibility(View.VISIBLE);
	                return null;
	            }
            }, Task.UI_THREAD_EXECUTOR, null
	        );
	}

    /**
     * Refills the reused visibleStickers buffer with every sticker whose state is not 2 and hands
     * it to the adapter.
     */
    final void showStickers(List<StickerInfoCopy> stickers) {
        visibleStickers.clear();
        for (StickerInfoCopy s : stickers) {
            if (s.getState() != 2) {
                visibleStickers.add(s);
            }
        }
        adapter.setStickers(visibleStickers);
	}
	
    private ArrayList<StickerInfoCopy>    visibleStickers = new ArrayList<StickerInfoCopy>();
}
