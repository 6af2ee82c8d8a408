/*
 * Shows one sticker pack, picked by index from a StickerProvider, as a tappable grid, or shows a
 * download panel for it. The provider is set directly or taken from the parent fragment. If the
 * pack's state is 5 and its source folder holds files, its items are read from the database in the
 * background and paged. Otherwise the panel's button starts DownloadService. A
 * StickerDetailReceiver, registered on every onCreateView and unregistered in onDestroyView,
 * matches download broadcasts by URL and updates the pack's persisted state, the button and the
 * provider. Taps send stickers through chatBottomListener and replace the matching recent row.
 */
package com.syvitia.android.linkmessenger.ui.chat.emoji;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.util.ActivityUtil;
import com.syvitia.util.AppLogger;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.chat.emoji.EmojiAdapter;
import com.syvitia.android.linkmessenger.model.EmojiChat;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatBottomFragment;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.StickerItemDao;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.dao.model.StickerRecent;
import com.syvitia.im.core.module.emoticon.StickerPaths;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.libstatistics.StatisticsAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NStickerPanelFragment extends BaseFragment {

    ViewPager viewPager;
    CirclePageIndicator indicator;
    LinearLayout downloadLayout;
    private TextView downloadingText;
    private ProgressBar progressBar;
    EmojiAdapter adapter;
    /**
     * Supplies pack data by index. If not set before onCreateView, it falls back to the parent
     * fragment when that is an NEmoticonsFragment.
     */
    StickerProvider stickerProvider;
    ArrayList<EmojiChat> chatList;
    private Button optButton;
    private StickerDetailReceiver detailReceiver;
    /**
     * Position of this page's pack in the provider. It is stored in arguments and saved state
     * under "sticker_index" so it survives recreation.
     */
    public int index;
    ChatBottomFragment.OnEmojiSendListener chatBottomListener;
    View mView;

    public static NStickerPanelFragment newInstance(int Index) {
        NStickerPanelFragment fragment = new NStickerPanelFragment();
        fragment.index = Index;
        Bundle args = new Bundle();
        args.putInt("sticker_index", Index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is detached from its old parent, and the existing receiver is registered
        // again because onDestroyView unregistered it.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            if (detailReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
                getHostActivity().registerReceiver(detailReceiver, filter);
            }
            return mView;
        }
        // Saved state takes priority over the construction arguments; without either, index keeps
        // its field value.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("sticker_index");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                index = args.getInt("sticker_index");
            }
        }
        // Inflating with a null parent means the root element's XML layout params are not applied
        // by a parent here.
        mView = inflater.inflate(R.layout.layout_emoji_page, null);
        viewPager = (ViewPager) mView.findViewById(R.id.pager);
        chatList = new ArrayList();
        adapter = new EmojiAdapter(chatList, 2, getHostActivity(), 0);
        viewPager.setAdapter(adapter);
        adapter.onEmojiClickListener = new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public final void onEmojiClick(EmojiChat emojiChat, int position) {
                // Relies on mStickerItem being set, which the item load does for every entry.
                StickerItem stickerItem = emojiChat.mStickerItem;
                String path = stickerItem.getFilePath();
                String md5 = stickerItem.getMd5();
                String emojiUrl = emojiChat.url;
                boolean isGif = emojiChat.isGif;
                long stickerId = stickerItem.getGroupId();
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
                    // The old recent row with the same md5 is deleted before the new one is added,
                    // so the sent sticker replaces its earlier entry. Unlike the recent-emoji
                    // page, the statistics event here fires only when a listener is bound.
                    CoreManager.getInstance().getStickerRecentModule().deleteRecentByMd5(item.getMd5());
                    CoreManager.getInstance().getStickerRecentModule().addRecent(stickerRecent);
                    StatisticsAgent.getInstance().onEvent("10020003-" + stickerId);
                }
            }
        };
        downloadLayout = (LinearLayout) mView.findViewById(R.id.ll_download);
        downloadingText = (TextView) mView.findViewById(R.id.tv_downloading);
        optButton = (Button) mView.findViewById(R.id.btn_opt);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressbar);
        // Without a provider from either source, neither the grid load nor the download panel is
        // set up, but the receiver below is still created and registered.
        if (stickerProvider == null) {
            Fragment fragment = getParentFragment();
            if ((fragment != null) && (fragment instanceof NEmoticonsFragment)) {
                stickerProvider = (NEmoticonsFragment) fragment;
            }
        }
        if (stickerProvider != null) {
            StickerInfoCopy stickerEntity = stickerProvider.getSticker(index);
            // set when the downloaded sticker files are being loaded instead of showing the download panel
            boolean stickerLoading = false;
            // A pack in state 5 is shown as a grid only if its source folder has files. An empty
            // or missing folder changes the in-memory state to 6 without persisting it, and the
            // download panel is shown instead.
            if ((stickerEntity != null) && (stickerEntity.getState().intValue() == 5)) {
                // The folder is the native sticker path, then the pack's stickId, then "source";
                // for stickId 12 that is <nativePath>/12/source.
                String path = StickerPaths.getNativePath() + File.separator + stickerEntity.getStickId() + File.separator + "source";
                File folderFile = new File(path);
                String[] strList = null;
                if (folderFile.exists()) {
                    strList = folderFile.list();
                }
                // File.list() returns null when the path is not a directory or cannot be read, so
                // null and empty are treated alike.
                if ((strList == null) || (strList.length == 0)) {
                    stickerEntity.setState(6);
                } else {
                    stickerLoading = true;
                    if (!ActivityUtil.supportsExecutor()) {
                        (new CustomAsyncTask() {
                            @Override
                            protected final Object doInBackground(Object[] params) {
                                // The pack is fetched again through the provider by index and its
                                // items are matched on GroupId equal to the pack's stickId. An
                                // empty result becomes null, and onPostExecute then changes
                                // nothing on screen.
                                StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
                                Long stickerId = stickerProvider.getSticker(index).getStickId();
                                QueryBuilder query = QueryBuilder.internalCreate(stickerModule.core.getDbHelper().getUserDaoSession().stickerItemDao);
                                query = query.where(StickerItemDao.Properties.GroupId.eq(stickerId));
                                List<StickerItem> itemList = query.build().list();
                                if ((itemList == null) || (itemList.size() == 0)) {
                                    itemList = null;
                                }
                                return itemList;
                            }

                            @Override
                            protected final void onPostExecute(Object o) {
                                List<StickerItem> itemList = (List<StickerItem>) o;
                                super.onPostExecute(itemList);
                                if (itemList != null) {
                                    try {
                                        chatList.clear();
                                        StickerInfoCopy sticker = stickerProvider.getSticker(index);
                                        for (int i = 0; i < itemList.size(); i++) {
                                            EmojiChat chat = new EmojiChat();
                                            // Every item in the pack gets the same URL prefix and
                                            // gif flag, both taken from the pack, and is typed 2.
                                            chat.url = sticker.getPcEmojiIconUrlPrefix();
                                            chat.isGif = sticker.hasStatusFlag(4L);
                                            chat.EmojiType = 2;
                                            chat.mStickerItem = itemList.get(i);
                                            chatList.add(chat);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // These switches run even if the loop threw part-way, so the
                                    // pager may show only the items built before the exception.
                                    viewPager.setVisibility(View.VISIBLE);
                                    if (indicator != null) {
                                        indicator.setVisibility(View.VISIBLE);
                                    }
                                    downloadLayout.setVisibility(View.GONE);
                                    adapter.refreshPages(viewPager);
                                }
                            }
                        }).execute();
                    } else {
                        (new CustomAsyncTask() {
                            @Override
                            protected final Object doInBackground(Object[] params) {
                                // Same query and display logic as the branch above; only the
                                // executor differs.
                                StickerManager stickerModule = CoreManager.getInstance().getStickerModule();
                                Long stickerId = stickerProvider.getSticker(index).getStickId();
                                QueryBuilder query = QueryBuilder.internalCreate(stickerModule.core.getDbHelper().getUserDaoSession().stickerItemDao);
                                query = query.where(StickerItemDao.Properties.GroupId.eq(stickerId));
                                List<StickerItem> itemList = query.build().list();
                                if ((itemList == null) || (itemList.size() == 0)) {
                                    itemList = null;
                                }
                                return itemList;
                            }

                            @Override
                            protected final void onPostExecute(Object o) {
                                List<StickerItem> itemList = (List<StickerItem>) o;
                                super.onPostExecute(itemList);
                                if (itemList != null) {
                                    try {
                                        chatList.clear();
                                        StickerInfoCopy sticker = stickerProvider.getSticker(index);
                                        for (int i = 0; i < itemList.size(); i++) {
                                            EmojiChat chat = new EmojiChat();
                                            chat.url = sticker.getPcEmojiIconUrlPrefix();
                                            chat.isGif = sticker.hasStatusFlag(4L);
                                            chat.EmojiType = 2;
                                            chat.mStickerItem = itemList.get(i);
                                            chatList.add(chat);
                                        }
                                    } catch (Exception e) {
                                    }
                                    viewPager.setVisibility(View.VISIBLE);
                                    if (indicator != null) {
                                        indicator.setVisibility(View.VISIBLE);
                                    }
                                    downloadLayout.setVisibility(View.GONE);
                                    adapter.refreshPages(viewPager);
                                }
                            }
                        }).executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
            // The download panel is shown when the provider returned no pack, the state is not 5,
            // or the source folder was empty.
            if (!stickerLoading) {
                viewPager.setVisibility(View.GONE);
                if (indicator != null) {
                    indicator.setVisibility(View.GONE);
                }
                downloadLayout.setVisibility(View.VISIBLE);
                updateButtonState(stickerEntity);
                optButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pack is re-read when the button is tapped so the current entry is
                        // used. It is set to state 3 and persisted before the service starts, and
                        // updateButtonState then switches to the progress view.
                        StickerInfoCopy entity = stickerProvider.getSticker(index);
                        if ((entity != null) && (getHostActivity() != null)) {
                            Intent it = new Intent(getHostActivity(), DownloadService.class);
                            it.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                            it.putExtra("type", 6);
                            it.putExtra("url", entity.getUrl());
                            it.putExtra("id", entity.getStickId());
                            it.putExtra("file_name", entity.getName());
                            entity.setState(3);
                            CoreManager.getInstance().getStickerModule().setStickerState(entity.getStickId().longValue(), entity.getState().intValue());
                            getHostActivity().startService(it);
                            updateButtonState(entity);
                        }
                    }
                });
            }
        }

        // Created and registered only on the first view creation; the reuse path above registers
        // this same instance again.
        detailReceiver = new StickerDetailReceiver(index);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
        getHostActivity().registerReceiver(detailReceiver, filter);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("Emo - onDestroyView");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that and any other failure is swallowed.
        try {
            if (getHostActivity() != null) {
                getHostActivity().unregisterReceiver(detailReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sticker_index", index);
    }

    /**
     * getSticker may return null, which every caller here checks. onStickerDownloaded is called
     * with the page index once a download for that pack's URL completes.
     */
    public interface StickerProvider {
        public StickerInfoCopy getSticker(int index);

        public void onStickerDownloaded(int Index);
    }

    public class StickerDetailReceiver extends BroadcastReceiver {
        /**
         * Pack index captured when the receiver is created, used instead of the fragment's index
         * field.
         */
        private int stickerIndex;

        public StickerDetailReceiver(int stickerIndex) {
            this.stickerIndex = stickerIndex;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no pack, no intent, or a different action are ignored. A null action
            // would throw at equals.
            StickerInfoCopy entity = stickerProvider.getSticker(stickerIndex);
            if ((entity == null) || (intent == null)) {
                return;
            }
            if (!intent.getAction().equals("com.syvitia.android.linkmessenger.service.download.sticker")) {
                return;
            }
            // Type 0 reports progress, type 1 completion, and type 9 sets the pack back to state
            // 2. Other types are ignored. Each case acts only when the broadcast's "url" equals
            // the pack's URL.
            switch (intent.getIntExtra("type", -1)) {
                case 0: {
                    String url = intent.getStringExtra("url");
                    if ((url == null) || (!url.equals(entity.getUrl()))) {
                        return;
                    }
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    optButton.setVisibility(View.GONE);
                    // Integer.parseInt throws NumberFormatException when "process_progress" is
                    // missing or not numeric. Only a value of exactly 100 continues past this
                    // case.
                    String process = intent.getStringExtra("process_progress");
                    int progress = Integer.parseInt(process);
                    progressBar.setProgress(progress);
                    if (progress != 100) {
                        return;
                    }
                    // a finished download falls through to the completion handling
                }
                case 1: {
                    String url = intent.getStringExtra("url");
                    // A matching URL marks the pack downloaded (state 5), persists that, refreshes
                    // the button and tells the provider. updateButtonState hides the progress bar
                    // only when the pack has status flag 2.
                    if (!TextUtils.isEmpty(url)) {
                        if (url.equals(entity.getUrl())) {
                            entity.setState(5);
                            CoreManager.getInstance().getStickerModule().setStickerState(entity.getStickId(), entity.getState().intValue());
                            updateButtonState(entity);
                            stickerProvider.onStickerDownloaded(stickerIndex);
                        }
                    }
                    break;
                }
                case 9: {
                    String url = intent.getStringExtra("url");
                    if ((url == null) || (!url.equals(entity.getUrl()))) {
                        return;
                    }
                    // The reset state is persisted as well, and the button returns to its download
                    // label.
                    entity.setState(2);
                    CoreManager.getInstance().getStickerModule().setStickerState(entity.getStickId(), entity.getState().intValue());
                    updateButtonState(entity);
                    break;
                }
            }
        }

    }

    /**
     * Does nothing for a null pack. With status flag 2, state 3 shows the progress view, 5 the
     * downloaded label and any other state the download label. Without the flag, the button gets
     * the download label and a gray background, and the progress views are left as they were.
     */
    final void updateButtonState(StickerInfoCopy entity) {
        if ((null != entity)) {
            if (entity.hasStatusFlag(2L)) {
                switch (entity.getState()) {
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
    }
}
