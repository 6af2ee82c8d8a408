/*
 * Binds StickerInfoCopy rows to recycled views through StickerViewHolder: bindState picks the
 * visible controls from the pack's state, and onAction picks what a tap on the button does. A tap
 * on the button goes through onAction to download or to actionListener; a tap on the delete icon
 * goes through confirmDelete to delete. Both download and delete change the pack object itself as
 * well as the emoticon module's store, then refresh. The adapter keeps its own list, which callers
 * change through setStickers and the add, insert and remove methods, each refreshing.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.android.linkmessenger.ui.widget.RateTextCircularProgressBar;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sticker2.StickerPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker packs of the shop and of the user's own lists, one row each: icon, name, price and the
 * button the pack's state calls for. A pack that is free to take downloads at once; one that is
 * won by a mission goes to actionListener by its source; a downloaded pack of the user's own list
 * (mode 1) can be deleted. In edit mode the rows show their drag handle instead.
 */
public final class StickerAdapter extends BaseAdapter {

    /** The mission a locked pack asks for, by the pack's source: 1 gives type 2, 3 gives 1, 2 gives 0. */
    public interface StickerActionListener {
        /**
         * The String passed is the taskDetailDepict entry that onAction takes from the pack's
         * parsed remark.
         */
        void onVipDownload(StickerInfoCopy sticker, String language);

        void onPrivateDownload(StickerInfoCopy sticker, String language);

        void onNormalDownload(StickerInfoCopy sticker, String language);
    }

    /** A downloaded pack the user deleted from a list of their own. */
    public interface StickerRemoveListener {
        /**
         * Called only when the adapter was built with mine set; the listener then owns taking the
         * pack out of the list and refreshing.
         */
        void onRemove(StickerInfoCopy sticker);
    }

    /**
     * Used to inflate rows, start DownloadService, send broadcasts and show the delete dialog, so
     * it must be one that can host an AlertDialog.
     */
    private final Context context;
    /** 0 for the shop, 1 for the user's own packs, where a downloaded pack can be deleted. */
    private final int mode;
    /** The rows are the user's packs, so a deleted one leaves the list. */
    private final boolean mine;
    /**
     * Owned by the adapter: setStickers copies a given list in, so later changes to the caller's
     * list show only when it is passed again.
     */
    public final List<StickerInfoCopy> stickers = new ArrayList<StickerInfoCopy>();
    /**
     * Read in getView; after changing it, call notifyDataSetChanged so the rows switch between
     * drag handles and buttons.
     */
    public boolean editMode;
    /**
     * When null, a tap on a pack that is not free to take does nothing.
     */
    public StickerActionListener actionListener;
    public StickerRemoveListener removeListener;

    /**
     * Shop mode 0 and not mine: a downloaded pack shows a disabled button, and deleting one only
     * redraws its row.
     */
    public StickerAdapter(Context context) {
        this(context, 0, false);
    }

    public StickerAdapter(Context context, int mode, boolean mine) {
        this.context = context;
        this.mode = mode;
        this.mine = mine;
    }

    public final void setStickers(List<StickerInfoCopy> list) {
        // Passing this very list skips the copy, since clearing it first would empty the source
        // too; it still refreshes.
        if (list != stickers) {
            stickers.clear();
            // A null list leaves the adapter empty.
            if (list != null) {
                stickers.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public final void clearStickers() {
        stickers.clear();
        notifyDataSetChanged();
    }

    public final StickerInfoCopy getSticker(int position) {
        return stickers.get(position);
    }

    /**
     * The row of the pack with this download URL, or -1.
     */
    public final int getPositionByUrl(String url) {
        // Linear scan that returns the first match; url must not be null since url.equals is
        // called, while a pack whose getUrl is null simply never matches.
        for (int i = 0; i < stickers.size(); i++) {
            if (url.equals(stickers.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    public final StickerInfoCopy removeAt(int position) {
        // A position out of range throws IndexOutOfBoundsException before any refresh.
        StickerInfoCopy sticker = stickers.remove(position);
        notifyDataSetChanged();
        return sticker;
    }

    public final void removeSticker(StickerInfo sticker) {
        // List.remove(Object) drops the first element equal to the argument; if none is equal the
        // list is unchanged, yet it still refreshes.
        stickers.remove(sticker);
        notifyDataSetChanged();
    }

    public final void insertSticker(int position, StickerInfoCopy sticker) {
        // position may run from 0 to the current size, the last appending.
        stickers.add(position, sticker);
        notifyDataSetChanged();
    }

    public final void addSticker(StickerInfoCopy sticker) {
        stickers.add(sticker);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return stickers.size();
    }

    @Override
    public final Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        StickerViewHolder holder;
        // A new row is inflated and its views found once; the holder rides on the view's tag so a
        // recycled row skips findViewById.
        if (view == null) {
            view = View.inflate(context, R.layout.item_stickershop_sticker, null);
            holder = new StickerViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.conditionView = (TextView) view.findViewById(R.id.tv_condit);
            holder.progressBar = (RateTextCircularProgressBar) view.findViewById(R.id.progressbar_download);
            holder.actionButton = (TextView) view.findViewById(R.id.btn_opt);
            holder.downloadView = (ImageView) view.findViewById(R.id.iv_download);
            holder.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
            holder.buttonsLayout = (FrameLayout) view.findViewById(R.id.rl_buttons);
            // Progress is a percent from 0 to 100, as the holder's setProgress receives it.
            holder.progressBar.setMax(100);
            view.setTag(holder);
        } else {
            holder = (StickerViewHolder) view.getTag();
        }
        final StickerInfoCopy sticker = stickers.get(position);
        holder.titleView.setText(sticker.getDisplayName());
        // A null price or exactly 0 reads as free; otherwise the Double is joined unformatted, so
        // a price of 1.0 shows as "$ 1.0".
        if (sticker.getPrice() == null || sticker.getPrice() == 0D) {
            holder.conditionView.setText(R.string.sticker_shop_free);
        } else {
            holder.conditionView.setText("$ " + sticker.getPrice());
        }
        ImageLoader.getInstance().displayImage(sticker.getIconPath(), holder.iconView, ImageOptions.getSmallPicOptions());
        // Reset so a recycled row does not show another pack's progress; the holder's setProgress
        // raises it again.
        holder.progressBar.setProgress(0);

        // Edit mode hides every control and shows only the drag handle, whatever the pack's state.
        if (editMode) {
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.buttonsLayout.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.GONE);
            bindState(holder, sticker);
        }
        // Listeners are bound again on every call because the row may be recycled for another
        // pack; the final sticker ties each click to the pack this row now shows.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(sticker);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(sticker);
            }
        });
        return view;
    }

    /**
     * State 5 is downloaded, 3 downloading; any other state offers the download, or for a pack
     * without status flag 2 the mission that wins it (none for source 0).
     */
    private void bindState(StickerViewHolder holder, StickerInfoCopy sticker) {
        // Every control is reset first so a recycled row carries nothing over from the pack it
        // showed before.
        holder.actionButton.setEnabled(true);
        holder.deleteView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.VISIBLE);
        switch (sticker.getState()) {
            case 5:
                holder.downloadView.setImageResource(R.drawable.ic_me_downloadok);
                // In the user's own list a downloaded pack shows only the delete icon; in the shop
                // it shows a disabled downloaded button.
                if (mode == 1) {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.actionButton.setText(R.string.sticker_shop_downloaded);
                    holder.actionButton.setEnabled(false);
                }
                break;
            case 3:
                // INVISIBLE keeps the button's space in the layout while the progress ring takes
                // its place.
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.downloadView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                // Either status flag 1 or flag 2 makes the pack free to take; otherwise the button
                // asks for the mission and stays disabled for source 0, which onAction has no
                // listener call for.
                if (sticker.hasStatusFlag(1L) || sticker.hasStatusFlag(2L)) {
                    holder.downloadView.setImageResource(R.drawable.ic_me_download);
                    holder.actionButton.setText(R.string.sticker_shop_download);
                } else {
                    holder.downloadView.setImageResource(R.drawable.ic_me_download_lock);
                    holder.actionButton.setText(R.string.sticker_btn_acquire);
                    holder.actionButton.setEnabled(sticker.getSource() != 0);
                }
                break;
        }
    }

    private void onAction(StickerInfoCopy sticker) {
        // Downloaded or downloading packs ignore the tap, even one that arrives before the row is
        // drawn again.
        if (sticker.getState() == 5 || sticker.getState() == 3) {
            return;
        }
        if (sticker.hasStatusFlag(1L) || sticker.hasStatusFlag(2L)) {
            download(sticker);
        } else if (actionListener != null) {
            // The remark is parsed once and cached on the pack, so later taps reuse the same map.
            if (sticker.taskDetails == null) {
                sticker.taskDetails = StickerInfoCopy.parseRemark(sticker.getRemark());
            }
            String taskDetail = sticker.taskDetails.get("taskDetailDepict");
            // A source other than 1, 2 or 3, 0 included, is ignored here, just as bindState
            // disables the button for source 0.
            switch (sticker.getSource()) {
                case 1:
                    actionListener.onVipDownload(sticker, taskDetail);
                    break;
                case 3:
                    actionListener.onPrivateDownload(sticker, taskDetail);
                    break;
                case 2:
                    actionListener.onNormalDownload(sticker, taskDetail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands the pack to DownloadService and marks it downloading (state 3), in the row and in the
     * store.
     */
    private void download(StickerInfoCopy sticker) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_STICKER);
        // The url extra is also the key getPositionByUrl finds the row by when progress for this
        // download is shown.
        intent.putExtra("type", 6);
        intent.putExtra("url", sticker.getUrl());
        intent.putExtra("file_name", sticker.getName());
        intent.putExtra("id", sticker.getStickId());
        context.startService(intent);
        // The state is set on this object and in the emoticon module's store, so the row shows the
        // progress bar on the next refresh and other readers of the store see it too.
        sticker.setState(3);
        ImCoreProvider.getInstance().getEmoticonModule().setStickerState(sticker.getStickId(), 3);
        notifyDataSetChanged();
    }

    private void confirmDelete(final StickerInfoCopy sticker) {
        // The pack is captured so the positive button deletes exactly the pack tapped; cancel only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(R.string.stickshop_delete_confirm)
                .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delete(sticker);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * The pack goes back to downloadable (state 2) at once; its pictures and files are removed off
     * the main thread, and a type 4 broadcast tells the other sticker screens.
     */
    private void delete(StickerInfoCopy sticker) {
        // The object is changed at once so the row shows as downloadable on the next refresh; the
        // store gets state 2 with the status unchanged.
        sticker.setFlag32(false);
        sticker.setState(2);
        // Copied to finals before the thread starts, so the background work uses the values as
        // they were when delete began even if the object changes later.
        final long id = sticker.getStickId();
        final long status = sticker.getStatus();
        final int source = sticker.getSource();
        ImCoreProvider.getInstance().getEmoticonModule().setStickerStatus(id, 2, status);
        // Item removal, the emoticon update and the file deletion run on a plain thread; the
        // broadcast below is sent without waiting for them, so receivers may act before the files
        // are gone.
        new Thread() {
            @Override
            public void run() {
                ImCoreProvider.getInstance().getEmoticonModule().deleteStickerItems(id);
                EmoticonManager.updateEmoticons(id, status, source);
                // The pack's files sit in a folder named by its id under the native sticker
                // directory, e.g. that directory plus "/42" for pack 42.
                StorageUtil.deletePath(StickerPaths.getNativeDir() + File.separator + id);
            }
        }.start();
        Intent intent = new Intent(DownloadService.ACTION_STICKER);
        // setPackage keeps the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("id", id);
        intent.putExtra("url", sticker.getUrl());
        context.sendBroadcast(intent);
        // In the user's own list the listener takes the pack out; otherwise, or when mine is set
        // but no listener is, the row stays and is redrawn in state 2.
        if (mine && removeListener != null) {
            removeListener.onRemove(sticker);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Its fields are package-private and filled once in getView when a row is inflated.
     */
    public static final class StickerViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView conditionView;
        TextView actionButton;
        FrameLayout buttonsLayout;
        RateTextCircularProgressBar progressBar;
        ImageView downloadView;
        ImageView deleteView;
        ImageView dragHandle;

        /**
         * A download broadcast's percent: the row shows its progress in place of its button.
         */
        public void setProgress(int progress) {
            // Holds only until the row is bound again: getView resets progress to 0 and bindState
            // decides visibility anew, and since rows are recycled, a caller should only call this
            // for a row that still shows the downloading pack.
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            downloadView.setVisibility(View.GONE);
            progressBar.setProgress(progress);
        }
    }
}
