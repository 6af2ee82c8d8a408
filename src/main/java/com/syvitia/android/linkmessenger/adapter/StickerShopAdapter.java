/*
 * Lists sticker packs (StickerInfoCopy) with icon, title, price and a set of action, download,
 * delete and progress views chosen from each pack's status flags and state. The two public
 * constructors pick mode 0 or mode 1, and the three-argument one always picks mode 1. Tapping the
 * action button starts DownloadService with type 6, sets state 3 and saves it through the emoticon
 * module. Packs from source 5 or 9 first show a dialog. Delete asks for confirmation, then resets
 * the pack to state 2, saves it, redraws the list, removes its files on a worker thread and
 * broadcasts a type 4 intent. StickerViewHolder.setProgress lets progress updates drive a bound
 * row.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.widget.RateTextCircularProgressBar;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sticker2.StickerPaths;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.libstatistics.StatisticsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

public final class StickerShopAdapter extends BaseAdapter {
    /**
     * Mode 0 shows the tips icon for packs lacking status flag 16. Mode 1 shows a delete icon for
     * downloaded packs (state 5) instead of a disabled action button.
     */
    private int mode;
    private List<StickerInfoCopy> stickers;
    /**
     * Public and toggled by the caller. While true, rows hide their buttons, show the drag handle
     * and write their list position into the pack's sort value.
     */
    public boolean sortMode;
    private boolean enabled;
    Context mContext;
    /**
     * Built once per adapter and shared by all rows.
     */
    private DisplayImageOptions imageOptions;

    public StickerShopAdapter(Context context, List<StickerInfoCopy> stickers) {
        this(context, stickers, false, 0);
    }

    public StickerShopAdapter(Context context, List<StickerInfoCopy> stickers, int mode) {
        // The mode argument is not passed on; this constructor always selects mode 1.
        this(context, stickers, false, 1);
    }

    private StickerShopAdapter(Context context, List<StickerInfoCopy> stickers, boolean isMoonPay, int mode) {
        this.mContext = context;
        this.stickers = stickers;
        enabled = true;
        sortMode = false;
        imageOptions = ImageOptions.getInstance().buildScaledOptions(true, ImageScaleType.IN_SAMPLE_POWER_OF_2);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return getSticker(paramInt);
    }

    private StickerInfoCopy getSticker(int paramInt) {
        return stickers.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The position doubles as the id, so ids change whenever the list is reordered.
        return paramInt;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        StickerViewHolder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_stickershop_sticker, null);
            holder = new StickerViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.conditionView = (TextView) view.findViewById(R.id.tv_condit);
            holder.progressBar = (RateTextCircularProgressBar) view.findViewById(R.id.progressbar_download);
            holder.actionButton = (TextView) view.findViewById(R.id.btn_opt);
            holder.downloadView = (ImageView) view.findViewById(R.id.iv_download);
            holder.tipsView = (ImageView) view.findViewById(R.id.iv_tips);
            holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
            holder.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            holder.buttonsLayout = (FrameLayout) view.findViewById(R.id.rl_buttons);
            // setProgress acts only on holders with this flag set.
            holder.initialized = true;
            view.setTag(holder);
        } else {
            holder = (StickerViewHolder) view.getTag();
        }
        // Progress and tips are hidden on every bind so a recycled row does not keep the previous
        // pack's state. bindItemState or the tips check may turn them back on.
        holder.progressBar.setVisibility(View.GONE);
        holder.tipsView.setVisibility(View.GONE);
        StickerInfoCopy sticker = getSticker(pos);
        // A new click listener is attached on every bind, capturing this row's pack and holder.
        holder.actionButton.setTag(Integer.valueOf(pos));
        holder.actionButton.setOnClickListener(new StickerClickListener(sticker, holder));
        holder.titleView.setText(sticker.getDisplayName());
        // Progress is reset to 0 of 100; setProgress later fills it.
        holder.progressBar.setProgress(0);
        holder.progressBar.setMax(100);

        // A zero price shows the free label. Otherwise it shows "$ " plus the price's text, e.g.
        // 0.99 becomes "$ 0.99".
        if (sticker.getPrice().doubleValue() == 0) {
            holder.conditionView.setText(R.string.sticker_shop_free);
        } else {
            holder.conditionView.setText("$ " + sticker.getPrice());
        }

        // The icon tag stores the path last requested, so a rebind with the same icon does not
        // restart loading.
        if (!sticker.getIconPath().equals(holder.iconView.getTag())) {
            ImageLoader.getInstance().displayImage(sticker.getIconPath(), holder.iconView, imageOptions, null);
            holder.iconView.setTag(sticker.getIconPath());
        }

        if (!sortMode) {
            if (!sticker.hasStatusFlag(16L) && mode == 0) {
                holder.tipsView.setVisibility(View.VISIBLE);
            }
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            bindItemState(holder, sticker);
            holder.dragHandle.setVisibility(View.GONE);
        } else {
            // Writes the row's current position into the pack on every bind, so after a drag and
            // redraw each pack's sort value matches its new place.
            stickers.get(pos).setSort(pos);
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.VISIBLE);
        }

        // The pack is read back from the view's tag on click, so the dialog acts on whichever pack
        // this row was last bound to.
        holder.deleteView.setTag(sticker);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final StickerInfoCopy target = (StickerInfoCopy) v.getTag();
                DialogUtils.showNoticeResDialog(mContext, R.string.stickshop_delete_confirm, R.string.btn_delete, R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // In-memory state is updated and saved before notifyDataSetChanged, so the
                        // redraw already shows the pack as downloadable (state 2). File removal
                        // then runs off the UI thread.
                        target.setFlag32(false);
                        target.setState(2);
                        ImCoreProvider.getInstance().getEmoticonModule().setStickerStatus(target.getStickId(), 2, target.getStatus());
                        notifyDataSetChanged();
                        new StickerDeleteThread(target.getStickId(), target.getStatus(), target.getSource(), target.getName()).start();
                        // Broadcast with type 4, the pack id and its URL, using the same action
                        // string as the download service intents.
                        Intent intent = new Intent("com.syvitia.android.linkmessenger.service.download.sticker");
                        intent.putExtra("type", 4);
                        intent.putExtra("id", target.getStickId());
                        intent.putExtra("url", target.getUrl());
                        mContext.sendBroadcast(intent);
                    }
                }, null).show();
            }
        });
        // The holder records the last bound position and is stored in the tag again.
        holder.position = pos;
        view.setTag(holder);
        return view;
    }

    /**
     * Receives the pack's id, status, source and name at creation, so its work does not read the
     * pack object later.
     */
    private final class StickerDeleteThread extends Thread {
        private long id;
        private long status;
        private int source;
        private String name;

        public StickerDeleteThread(long id, long status, int source, String name) {
            this.id = id;
            this.status = status;
            this.source = source;
            this.name = name;
        }

        @Override
        public void run() {
            super.run();

            ImCoreProvider.getInstance().getEmoticonModule().deleteStickerItems(id);
            ImCoreProvider.getInstance().getEmoticonModule();
            EmoticonManager.updateEmoticons(id, status, source);
            StorageUtil.deletePath(StickerPaths.getNativeDir() + File.separator + id);
            StatisticsAgent.getInstance().onEvent("10020002-" + id);
        }
    }

    private final class StickerClickListener implements View.OnClickListener {
        private StickerInfoCopy sticker;
        private StickerViewHolder holder;

        public StickerClickListener(StickerInfoCopy sticker, StickerViewHolder holder) {
            this.sticker = sticker;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The event is logged on every tap, including taps on packs already downloaded.
            StatisticsAgent.getInstance().onEvent("04040100");

            // State 5 ends here, so taps on downloaded packs do nothing beyond the event.
            if (sticker.getState().intValue() == 5) {
                return;
            } else {
                // Status bit 1 starts the download with no state or dialog check. The intent is
                // sent on every tap, but state 3 is set and saved only the first time.
                if (sticker.hasStatusFlag(1L)) {
                    Intent intent = new Intent(mContext, DownloadService.class);
                    intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                    intent.putExtra("type", 6);
                    intent.putExtra("url", sticker.getUrl());
                    intent.putExtra("file_name", sticker.getName());
                    intent.putExtra("id", sticker.getStickId());
                    mContext.startService(intent);
                    if (sticker.getState().intValue() != 3) {
                        sticker.setState(3);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        ImCoreProvider.getInstance().getEmoticonModule().setStickerState(sticker.getStickId(), sticker.getState());
                        holder.actionButton.setVisibility(View.INVISIBLE);
                        bindItemState(holder, sticker);
                    }
                } else if (sticker.hasStatusFlag(2L) && sticker.getState().intValue() == 2) {
                    boolean isPay = false;
                    if (!sticker.hasStatusFlag(65536L)) {
                        switch (sticker.getSource()) {
                            case 5: {
                                DialogUtils.showNoticeResSingleDialog(mContext, R.string.sticker_store_prize_freen, R.string.sticker_shop_download, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Setting flag 65536 makes later taps skip the dialog and
                                        // download directly.
                                        sticker.setFlag65536(true);
                                        if (null != stickers) {
                                            // When found, the pack is removed and reinserted at
                                            // its last index.
                                            int idx = stickers.lastIndexOf(sticker);
                                            if (idx != -1) {
                                                stickers.remove(idx);
                                            }
                                            stickers.add(idx, sticker);
                                        }
                                        // Saves the new status bits so flag 65536 survives a
                                        // reload.
                                        ImCoreProvider.getInstance().getEmoticonModule().setStickerStatus(sticker.getStickId(), sticker.getState(), sticker.getStatus());

                                        Intent intent = new Intent(mContext, DownloadService.class);
                                        intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                                        intent.putExtra("type", 6);
                                        intent.putExtra("url", sticker.getUrl());
                                        intent.putExtra("file_name", sticker.getName());
                                        intent.putExtra("id", sticker.getStickId());
                                        mContext.startService(intent);
                                        if (sticker.getState().intValue() != 3) {
                                            sticker.setState(3);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            ImCoreProvider.getInstance().getEmoticonModule().setStickerState(sticker.getStickId(), sticker.getState());
                                            holder.actionButton.setVisibility(View.INVISIBLE);
                                            bindItemState(holder, sticker);
                                        }
                                    }
                                }).show();
                                // isPay marks that the dialog callback owns the next step, so the
                                // plain download below is skipped.
                                isPay = true;
                                break;
                            }
                            case 9: {
                                DialogUtils.showNoticeResDialog(mContext, R.string.sticker_store_prize_textl, R.string.sticker_store_prize_gorate, R.string.btn_cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        sticker.setFlag65536(true);
                                        if (null != stickers) {
                                            int idx = stickers.lastIndexOf(sticker);
                                            if (idx != -1) {
                                                stickers.remove(idx);
                                            }
                                            stickers.add(idx, sticker);
                                        }
                                        ImCoreProvider.getInstance().getEmoticonModule().setStickerStatus(sticker.getStickId(), sticker.getState(), sticker.getStatus());

                                        // The source 9 path only opens the app store; no download
                                        // starts from this dialog.
                                        IntentHelper.openAppStore(mContext);
                                    }
                                }, null).show();
                                isPay = true;
                                break;
                            }
                        }
                    }
                    // Plain path for bit 2 packs in state 2 that need no dialog.
                    if (!isPay) {
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                        intent.putExtra("type", 6);
                        intent.putExtra("url", sticker.getUrl());
                        intent.putExtra("file_name", sticker.getName());
                        intent.putExtra("id", sticker.getStickId());
                        mContext.startService(intent);
                        if (sticker.getState().intValue() != 3) {
                            sticker.setState(3);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            ImCoreProvider.getInstance().getEmoticonModule().setStickerState(sticker.getStickId(), sticker.getState());
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            bindItemState(holder, sticker);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the row's controls from the pack's status and state. The action button is re-enabled
     * first because recycled rows may have been disabled by the downloaded or locked branches.
     */
    private void bindItemState(StickerViewHolder holder, StickerInfoCopy sticker) {
        holder.actionButton.setEnabled(true);
        if (sticker.hasStatusFlag(2L)) {
            // State 2 shows the download button, state 3 shows only progress, and state 5 marks
            // the pack downloaded. Any other state leaves visibility as the previous bind set it.
            switch (sticker.getState().intValue()) {
                case 2:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadView.setImageResource(R.drawable.ic_me_download);
                    break;
                case 3:
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    holder.progressBar.setVisibility(View.GONE);
                    // In mode 1 a downloaded pack shows delete instead of the action and download
                    // views. In mode 0 it shows a disabled action button.
                    if (mode == 1) {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.deleteView.setVisibility(View.VISIBLE);
                        holder.downloadView.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(false);
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.deleteView.setVisibility(View.GONE);
                    }
                    // The downloaded icon is set in both modes, even when the download view is
                    // hidden.
                    holder.downloadView.setImageResource(R.drawable.ic_me_downloadok);
                    break;
                default:
                    break;
            }
        } else {
            // Without status bit 2 the row shows the locked icon and a disabled action button,
            // whatever the state.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadView.setImageResource(R.drawable.ic_me_download_lock);
            holder.actionButton.setEnabled(false);
        }
    }

    public static final class StickerViewHolder {
        boolean initialized;
        ImageView iconView;
        int position;
        public TextView titleView;
        TextView conditionView;
        TextView actionButton;
        FrameLayout buttonsLayout;
        RateTextCircularProgressBar progressBar;
        ImageView downloadView;
        ImageView tipsView;
        ImageView deleteView;
        ImageView dragHandle;

        /**
         * Shows the bar if hidden and sets its value. It also makes the action button INVISIBLE,
         * which keeps its layout space, and hides the download icon.
         */
        public void setProgress(int progress) {
            if (initialized) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                actionButton.setVisibility(View.INVISIBLE);
                downloadView.setVisibility(View.GONE);
                progressBar.setProgress(progress);
            }
        }
    }
}
