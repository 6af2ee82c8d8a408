/*
 * Shows one sticker group as a page of the emoticon panel. The page's index comes from saved state
 * or the arguments, and the group itself comes from a StickerDataSource, normally the parent
 * EmoticonsFragment. When the group's state is 5 and its local source folder holds files, the
 * group's StickerItem rows are queried on a background task and shown in a grid. Taps on the grid
 * go to the chat input listener. Otherwise a download panel appears, and its button starts
 * DownloadService. A receiver, registered in onCreateView and unregistered in onDestroyView,
 * updates that panel as download broadcasts arrive.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.StickerItemAdapter;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.StickerItemDao;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sticker2.StickerPaths;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPanelFragment extends BaseFragment {
    /**
     * Set from outside this class; when it is null, grid taps still log a statistics event but
     * insert nothing.
     */
    ChatBottomFragment.ChatInputListener stickerSelectListener;
    GridView gridView;
    View mView;
    /**
     * Gives the StickerInfoCopy for stickerIndex and is told when its download finishes; if
     * nothing has set it before onCreateView, the parent fragment is used when it is an
     * EmoticonsFragment.
     */
    StickerDataSource stickerSource;
    StickerItemAdapter adapter;
    /**
     * Backing list shared with the adapter; the background query appends to it and
     * notifyDataSetChanged redraws the grid.
     */
    List<StickerItem> stickerItems;
    /**
     * 下标
     */
    int stickerIndex;

    /**
     * 详情页状态显示
     */
    private View downloadLayout;

    /**
     * 详情页button显示
     */
    private Button optButton;

    /**
     * 详情页 下载进度条显示
     */
    private ProgressBar progressBar;

    /**
     * 详情页显示下载中..
     */
    private TextView downloadingText;


    /**
     * Uses the key "sticker_index", the same one onSaveInstanceState writes and onCreateView reads
     * back, so the index survives recreation.
     */
    public static StickerPanelFragment newInstance(int index) {
        StickerPanelFragment frgContent = new StickerPanelFragment();
        Bundle args = new Bundle();
        args.putInt("sticker_index", index);
        frgContent.setArguments(args);

        return frgContent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sticker_panel, null);
        // Saved state takes precedence over the arguments; with neither, stickerIndex stays 0.
        if (savedInstanceState != null) {
            stickerIndex = savedInstanceState.getInt("sticker_index");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                stickerIndex = args.getInt("sticker_index");
            }
        }

        gridView = (GridView) mView.findViewById(R.id.gv_emoji);
        downloadLayout = mView.findViewById(R.id.ll_download);
        downloadingText = (TextView) mView.findViewById(R.id.tv_downloading);
        optButton = (Button) mView.findViewById(R.id.btn_opt);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressbar);

        // A fresh empty list on every view creation, so the grid shows nothing until the
        // background query delivers.
        stickerItems = new ArrayList<>();

        adapter = new StickerItemAdapter(getHostActivity(), stickerItems);
        gridView.setAdapter(adapter);

        if (stickerSource == null) {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof EmoticonsFragment) {
                stickerSource = (EmoticonsFragment) parent;
            }
        }

        if (stickerSource != null) {
            StickerInfoCopy stickerInfo = stickerSource.getSticker(stickerIndex);
            boolean showGrid = false;
            if (stickerInfo != null) {
                int stickerState = stickerInfo.getState();
                // Only state 5 can lead to the grid; any other state, or a null sticker, falls
                // through to the download panel below.
                if (stickerState == 5) {
                    //判断文件是否存在

                    String _path = StickerPaths.getNativeDir() + File.separator + stickerInfo.getStickId() + File.separator + "source";
                    // The folder checked is the native dir, then the sticker id, then "source";
                    // for id 42 that is getNativeDir()/42/source. File.list() returns null for a
                    // path that is not a directory, which is treated the same as an empty folder.
                    File tempid = new File(_path);
                    String[] savepath = null;
                    if (tempid.exists()) {
                        savepath = tempid.list();
                    }
                    if (savepath == null || savepath.length == 0) {
                        //文件已被删除
                        stickerInfo.setState(6);
                        // showGrid stays false, so the download panel below is drawn from the
                        // state just set.
                        ToastUtil.showToastResDuration(R.string.sticker_store_filedelete_txt, Toast.LENGTH_LONG);
                    } else {
                        gridView.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);

                        CustomAsyncTask task = new CustomAsyncTask() {
                            // Fetched again in the background so that onPostExecute hands the
                            // adapter the same sticker object as the items it loaded.
                            private StickerInfoCopy stickerInfo;

                            @Override
                            protected Object doInBackground(Object... params) {
                                if (stickerSource != null) {
                                    stickerInfo = stickerSource.getSticker(stickerIndex);
                                    EmoticonManager manager = ImCoreProvider.getInstance().getEmoticonManager();
                                    Long stickId = stickerInfo.getStickId();
                                    // Selects every StickerItem whose GroupId equals the sticker's
                                    // id; the list reaches onPostExecute on the main thread.
                                    return QueryBuilder.internalCreate(manager.controller.getDbModule().getUserDaoSession().stickerItemDao)
                                            .where(StickerItemDao.Properties.GroupId.eq(stickId)).build().list();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                List<StickerItem> list = (List<StickerItem>) result;
                                // A null result, returned when there is no data source, leaves the
                                // grid empty.
                                if (list != null) {
                                    adapter.stickerInfo = stickerInfo;
                                    stickerItems.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        };
                        if (NetworkUtils.hasHoneycomb()) {
                            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }

                        showGrid = true;
                    }
                }
            }
            // Reached for a null sticker, a state other than 5, or an empty or absent source
            // folder.
            if (!showGrid) {
                gridView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                updateViewState(stickerInfo);
                optButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getHostActivity();
                        if (activity == null || null == stickerSource) {
                            return;
                        }
                        // Looked up again at click time rather than captured, so the click acts on
                        // whatever the data source holds then.
                        StickerInfoCopy stickerInfo = stickerSource.getSticker(stickerIndex);
                        if (stickerInfo == null) {
                            return;
                        }
                        // The action matches the filter the receiver registers below; progress and
                        // completion come back as broadcasts that are matched to this page by
                        // their url extra.
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                        intent.putExtra("type", 6);
                        intent.putExtra("url", stickerInfo.getUrl());
                        intent.putExtra("id", stickerInfo.getStickId());
                        intent.putExtra("file_name", stickerInfo.getName());
                        // State 3 is stored on the object and through EmoticonManager before the
                        // service starts, so updateViewState switches straight to the progress
                        // view when status flag 2 is set.
                        stickerInfo.setState(3);
                        ImCoreProvider.getInstance().getEmoticonManager().setStickerState(stickerInfo.getStickId(), stickerInfo.getState());
                        activity.startService(intent);
                        updateViewState(stickerInfo);
                    }
                });
            }
        }

        // Registered on every view creation, whichever panel is shown; onDestroyView unregisters
        // it, keeping each create and destroy pair balanced.
        detailReceiver = new StickerDetailReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
        getHostActivity().registerReceiver(detailReceiver, mFilter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the values the cell carries as view tags; unboxing the ISGIF or GROUPID
                // tag throws a NullPointerException if that tag is absent.
                String filePath = (String) view.getTag(R.id.STICKER_FILEPATH);
                String md5 = (String) view.getTag(R.id.STICKER_MD5);
                String url = (String) view.getTag(R.id.STICKER_URL);
                boolean isGif = (Boolean) view.getTag(R.id.STICKER_ISGIF);
                if (stickerSelectListener != null) {
                    stickerSelectListener.onInputAttach(filePath, url, md5, isGif);
                }
                long groupId = (Long) view.getTag(R.id.STICKER_GROUPID);
                // The event name carries the group id, e.g. group 42 gives "10020003-42".
                StatisticsAgent.getInstance().onEvent("10020003-" + groupId);
                AppLogger.debugLink(filePath);
            }
        });
        return mView;
    }

    private StickerDetailReceiver detailReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getHostActivity();
        if (activity != null) {
            // Unregisters from the host activity, the same object the receiver was registered on
            // in onCreateView.
            activity.unregisterReceiver(detailReceiver);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sticker_index", stickerIndex);
    }

    /**
     * 更新下载状态
     *
     * @param stickerInfo
     */
    private void updateViewState(StickerInfoCopy stickerInfo) {
        if (null == stickerInfo) {
            return;
        }
        // Status flag 2 gates the state-driven layout; without it the button keeps the download
        // label and turns gray, and no visibility is changed.
        boolean isReady = stickerInfo.hasStatusFlag(2L);
        if (isReady) {
            // State 3 shows only the progress views, state 5 shows the button with the downloaded
            // label, and any other state shows the download button.
            switch (stickerInfo.getState()) {
                case 3:
                    optButton.setVisibility(View.GONE);
                    downloadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    optButton.setText(R.string.sticker_shop_downloaded);
                    optButton.setVisibility(View.VISIBLE);
                    downloadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    optButton.setText(R.string.sticker_shop_download);
                    optButton.setVisibility(View.VISIBLE);
                    downloadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            optButton.setText(R.string.sticker_shop_download);
            optButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }


    /**
     * 广播处理
     */
    public class StickerDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every page instance registers for the same action, so each broadcast is matched to
            // this page by comparing its url extra with the current sticker's url.
            if (null == stickerSource) {
                return;
            }
            if (intent == null) {
                return;
            }
            if (!"com.syvitia.android.linkmessenger.service.download.sticker".equals(intent.getAction())) {
                return;
            }

            // A missing type extra gives -1, which the default branch ignores.
            int type = intent.getIntExtra("type", -1);
            StickerInfoCopy stickerInfo = stickerSource.getSticker(stickerIndex);
            if (stickerInfo == null) {
                return;
            }
            String _url;
            switch (type) {

                case 0:
                    _url = intent.getStringExtra("url");
                    if (_url != null && _url.equals(stickerInfo.getUrl())) {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        optButton.setVisibility(View.GONE);
                        // Progress arrives as a string extra and is parsed here; a null or
                        // non-numeric value makes parseInt throw a NumberFormatException.
                        progressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
                    }
                    break;
                case 1:
                    _url = intent.getStringExtra("url");
                    // On a matching completion, state 5 is stored and the panel redrawn, and the
                    // data source is notified; the grid itself is not rebuilt in this method.
                    if (!TextUtils.isEmpty(_url) && _url.equals(stickerInfo.getUrl())) {
                        stickerInfo.setState(5);
                        ImCoreProvider.getInstance().getEmoticonManager().setStickerState(stickerInfo.getStickId(),
                                stickerInfo.getState());
                        updateViewState(stickerInfo);
                        //更新数据源
                        stickerSource.onStickerDownloaded(stickerIndex);
                    }
                    break;
                case 9:
                    _url = intent.getStringExtra("url");
                    if (_url != null && _url.equals(stickerInfo.getUrl())) {
                        // Type 9 resets the stored state to 2, which updateViewState draws through
                        // its default branch as the download button.
                        stickerInfo.setState(2);
                        ImCoreProvider.getInstance().getEmoticonManager().setStickerState(stickerInfo.getStickId(), stickerInfo.getState());
                        updateViewState(stickerInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EmoticonsFragment implements this, as the assignment in onCreateView requires. getSticker
     * can return null, which onCreateView, the click handler and the receiver check for.
     */
    public interface StickerDataSource {
        void onStickerDownloaded(int stickerIndex);

        StickerInfoCopy getSticker(int index);
    }
}
