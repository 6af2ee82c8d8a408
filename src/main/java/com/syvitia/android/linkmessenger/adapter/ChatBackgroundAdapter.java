/*
 * Shows the chat background choices as a grid with three entries per list row. setList takes the
 * flat list of ChatBg records and, when it is non-empty, puts a plain white placeholder at index
 * 0, and getView maps row p to entries 3p, 3p+1 and 3p+2. Tapping the placeholder, or an entry
 * whose full image is already at its storage path, reports the choice straight to
 * backgroundSelectListener. Tapping any other entry downloads the image on a CustomAsyncTask,
 * saves the new path through the ChatBg DAO, then reports the choice. The shared field
 * downloadingId lets the click handlers start one download at a time and tells getView which cell
 * shows its progress bar, while selectedPath, set from outside, decides which cell gets the
 * selection marker.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.FadeInImageListener;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.module.chat.download.FileDownloader;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public final class ChatBackgroundAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final Activity activity;

    /**
     * Flat list of backgrounds, read three at a time per row. setList swaps in the caller's list
     * as-is, so the placeholder it inserts is added to that same list.
     */
    ArrayList<ChatBg> mList = new ArrayList<>();

    private final DisplayImageOptions displayOptions;

    /**
     * Compared with each entry's org_path in bindItemState. The placeholder cell is marked instead
     * when this is empty, equals "chat_bg_white", or names a file that does not exist.
     */
    public String selectedPath;

    /**
     * Id of the background being downloaded, or -1 when no download is running. A click handler
     * sets it before starting its task and onPostExecute puts it back to -1. While it is not -1
     * every click handler except the placeholder's returns at once.
     */
    long downloadingId = -1;

    private final int screenWidth;
    /**
     * Side of each square cell, one third of the screen width through integer division: 1080 px
     * gives 360 px, and 1081 px also gives 360 px.
     */
    private final int itemSize;

    /**
     * One listener shared by every thumbnail load in the grid.
     */
    private final com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayer = new FadeInImageListener();

    /**
     * Receives the chosen entry, the tag view of the tapped cell, and the tag view bindItemState
     * last marked as selected. That last view is null until some cell has been marked.
     */
    public interface BackgroundSelectListener {
        void onBackgroundSelected(ChatBg bg, ImageView view, ImageView lastView);
    }

    public ChatBackgroundAdapter(Activity activity) {
        displayOptions = ImageOptions.getInstance().getSmallPicOptions();

        screenWidth = DisplayUtil.getScreenWidth();
        itemSize = screenWidth / 3;

        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public BackgroundSelectListener backgroundSelectListener;

    /**
     * Set by bindItemState when it marks a cell as selected, and passed to the listener as
     * lastView.
     */
    ImageView selectedImageView;
    /**
     * A null list is ignored and the previous list stays. An empty list gets no placeholder, so
     * getCount returns 0 and the grid stays empty.
     */
    public void setList(ArrayList<ChatBg> list) {
        if (list == null) {
            return;
        }
        mList = list;

        int size = mList.size();
        if (size > 0) {
            // Placeholder with id 0, the path "chat_bg_white", and no thumbnail or URL. getView
            // and the first cell's click handler spot it by index 0, not by these values.
            ChatBg bg = new ChatBg();
            bg.setId(0L);
            bg.setOrg_path("chat_bg_white");
            mList.add(0, bg);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Number of rows is the list size divided by three, rounded up. For example, 7 entries
        // give 7 / 3 = 2 with a remainder of 1, so there are 3 rows and the last one has a single
        // cell.
        int count = 0;
        if (mList == null) {
            count = 0;
        } else {
            count = mList.size() / 3;
            if (mList.size() % 3 != 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Chooses one of three states for a cell's tag icon. While this entry is downloading, the tag
     * is hidden so that only the progress bar shows. If the image file exists, the tag is shown as
     * the selection marker when the path equals selectedPath and is hidden otherwise. If the file
     * is missing, the tag shows the icon that waits for a download.
     */
    private void bindItemState(ImageView tagImageView, String imgPath , long bgId) {
        if (downloadingId == bgId) {
            tagImageView.setVisibility(View.GONE);// show progress
        } else if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            if (imgPath.equals(selectedPath)) {
                tagImageView.setVisibility(View.VISIBLE); //show select icon
                tagImageView.setImageResource(R.drawable.icon_left_g);
                selectedImageView = tagImageView;
            } else {
                tagImageView.setVisibility(View.GONE);
            }
        } else {
            tagImageView.setVisibility(View.VISIBLE);//show download icon
            tagImageView.setImageResource(R.drawable.chat_bg_down_wait);
        }
    }

    /**
     * Version of the last entry, or 1 when the list is empty. Because setList puts the placeholder
     * first, any non-empty list ends with a real entry.
     */
    public int getLastVersion() {
        int version = 1;
        if (mList != null && mList.size() > 0) {
            version = mList.get(mList.size() - 1).getVersion();
        }

        return version;
    }
    /**
     * Raw entry count, placeholder included, unlike getCount, which counts rows.
     */
    public int getListSize() {
        int size = 0;
        if (mList != null) {
            size = mList.size();
        }
        return size;
    }

    /**
     * Binds row `position` to entries 3*position through 3*position+2. Each cell is turned on only
     * when the cell before it exists, so the partial last row hides its trailing cells.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatBgViewHolder holder = null;
        // Each cell is sized to itemSize only when a row is inflated. A recycled row keeps the
        // layout params already set on it.
        if (convertView == null) {
            holder = new ChatBgViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_background_list, null);

            holder.chatBgImage1 = (ImageView) convertView.findViewById(R.id.chat_back_ground_image1);
            holder.chatBgImage2 = (ImageView) convertView.findViewById(R.id.chat_back_ground_image2);
            holder.chatBgImage3 = (ImageView) convertView.findViewById(R.id.chat_back_ground_image3);
            holder.chatBgTag1 = (ImageView) convertView.findViewById(R.id.chat_back_ground_tag1);
            holder.chatBgTag2 = (ImageView) convertView.findViewById(R.id.chat_back_ground_tag2);
            holder.chatBgTag3 = (ImageView) convertView.findViewById(R.id.chat_back_ground_tag3);
            holder.chatBgItem1 = (FrameLayout) convertView.findViewById(R.id.chat_back_ground_item1);
            holder.chatBgItem2 = (FrameLayout) convertView.findViewById(R.id.chat_back_ground_item2);
            holder.chatBgItem3 = (FrameLayout) convertView.findViewById(R.id.chat_back_ground_item3);
            holder.chatBgProgress1 = (ProgressBar) convertView.findViewById(R.id.chat_back_ground_progress1);
            holder.chatBgProgress2 = (ProgressBar) convertView.findViewById(R.id.chat_back_ground_progress2);
            holder.chatBgProgress3 = (ProgressBar) convertView.findViewById(R.id.chat_back_ground_progress3);

            ViewGroup.LayoutParams itemLp = holder.chatBgItem1.getLayoutParams();
            itemLp.width = itemSize;
            itemLp.height = itemSize;
            holder.chatBgItem1.setLayoutParams(itemLp);

            ViewGroup.LayoutParams item2Lp = holder.chatBgItem2.getLayoutParams();
            item2Lp.width = itemSize;
            item2Lp.height = itemSize;
            holder.chatBgItem2.setLayoutParams(item2Lp);

            ViewGroup.LayoutParams item3Lp = holder.chatBgItem3.getLayoutParams();
            item3Lp.width = itemSize;
            item3Lp.height = itemSize;
            holder.chatBgItem3.setLayoutParams(item3Lp);

            convertView.setTag(holder);
        } else {
            holder = (ChatBgViewHolder) convertView.getTag();
        }

        final ChatBgViewHolder finalHolder = holder;
        // If the row has no first entry, all three cells are made invisible but keep their space.
        if (position * 3 >= mList.size()) {
            holder.chatBgImage1.setImageBitmap(null);
            holder.chatBgTag1.setImageBitmap(null);
            holder.chatBgImage1.setImageBitmap(null);
            holder.chatBgItem1.setVisibility(View.INVISIBLE);
            holder.chatBgItem2.setVisibility(View.INVISIBLE);
            holder.chatBgItem3.setVisibility(View.INVISIBLE);
        } else {
            holder.chatBgItem1.setVisibility(View.VISIBLE);

            final ChatBg bg1 = mList.get(position * 3);
            // Index 0 is the white placeholder, so no thumbnail is loaded. Its tag shows the
            // marker whenever selectedPath does not point to an existing custom image.
            if (position * 3 == 0) {
                holder.chatBgImage1.setImageBitmap(null);
                if (TextUtils.isEmpty(selectedPath) || "chat_bg_white".equals(selectedPath) || !new File(selectedPath).exists()) {
                    holder.chatBgTag1.setImageResource(R.drawable.icon_left_g);
                } else {
                    holder.chatBgTag1.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().displayImage(bg1.getThumb_url(), holder.chatBgImage1, displayOptions, imageDisplayer);
                bindItemState(holder.chatBgTag1, bg1.getOrg_path(), bg1.getId());
            }

            // Only the cell whose id equals downloadingId shows a progress bar. When no download
            // is running, downloadingId is -1 and no real entry matches it.
            if (bg1.getId() != downloadingId) {
                holder.chatBgProgress1.setVisibility(View.GONE);
            } else {
                holder.chatBgProgress1.setVisibility(View.VISIBLE);
            }

            // A missing second entry also hides the third cell, because the third can exist only
            // if the second does.
            if (position * 3 + 1 >= mList.size()) {
                holder.chatBgImage2.setImageBitmap(null);
                holder.chatBgTag2.setImageBitmap(null);
                holder.chatBgItem2.setVisibility(View.INVISIBLE);
                holder.chatBgItem3.setVisibility(View.INVISIBLE);
            } else {
                holder.chatBgItem2.setVisibility(View.VISIBLE);

                final ChatBg bg2 = mList.get(position * 3 + 1);
                ImageLoader.getInstance().displayImage(bg2.getThumb_url(), holder.chatBgImage2, displayOptions, imageDisplayer);
                bindItemState(holder.chatBgTag2, bg2.getOrg_path(), bg2.getId());

                if (bg2.getId() != downloadingId) {
                    holder.chatBgProgress2.setVisibility(View.GONE);
                } else {
                    holder.chatBgProgress2.setVisibility(View.VISIBLE);
                }

                if (position * 3 + 2 >= mList.size()) {
                    holder.chatBgImage3.setImageBitmap(null);
                    holder.chatBgTag3.setImageBitmap(null);
                    holder.chatBgItem3.setVisibility(View.INVISIBLE);
                } else {
                    holder.chatBgItem3.setVisibility(View.VISIBLE);

                    final ChatBg bg3 = mList.get(position * 3 + 2);
                    ImageLoader.getInstance().displayImage(bg3.getThumb_url(), holder.chatBgImage3, displayOptions, imageDisplayer);
                    bindItemState(holder.chatBgTag3, bg3.getOrg_path(), bg3.getId());

                    if (bg3.getId() != downloadingId) {
                        holder.chatBgProgress3.setVisibility(View.GONE);
                    } else {
                        holder.chatBgProgress3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The listener keeps the row position and reads mList at click time, so it acts on
        // whatever entry sits at that index when the cell is tapped.
        holder.chatBgItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position * 3 >= mList.size()) {
                    return;
                }

                final ChatBg bg = mList.get(position * 3);

                // The placeholder needs no file, so it is reported before the check for a running
                // download.
                if (position * 3 == 0) {
                    if (backgroundSelectListener != null) {
                        backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag1, selectedImageView);
                    }
                    return;
                }

                if(downloadingId != -1) {
                    //anther download process
                    return;
                }

                if (bg == null || TextUtils.isEmpty(bg.getOrg_url())) {
                    return;
                }

                // Counts as already downloaded only if the stored org_path equals the path
                // StorageUtil derives from the URL and that file exists. Any other case falls
                // through to a new download.
                if (!TextUtils.isEmpty(bg.getOrg_path())) {
                    String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                    if (imgPath.equals(bg.getOrg_path()) && new File(imgPath).exists()) {
                        if (backgroundSelectListener != null) {
                            backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag1, selectedImageView);
                        }
                        return;
                    }
                }

                if (downloadingId == bg.getId()) {
                    return;
                }

                // downloadingId is set before the task starts, so a second tap on any cell during
                // the download returns at the guard above. The tag and progress bar swap at once,
                // without waiting for getView.
                downloadingId = bg.getId();
                finalHolder.chatBgProgress1.setTag("" + downloadingId);
                finalHolder.chatBgTag1.setTag("" + downloadingId);
                finalHolder.chatBgTag1.setVisibility(View.GONE);
                finalHolder.chatBgProgress1.setVisibility(View.VISIBLE);
                CustomAsyncTask task = new CustomAsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {

                        // Runs the download synchronously inside the task. It creates the storage
                        // directory first, and only on success writes the derived path into bg and
                        // persists it through the DAO. A failed download leaves the record
                        // unchanged.
                        String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                        boolean result = false;
                        FileUtils.createDirs(StorageUtil.getChatBackgroundDir());
                        result = FileDownloader.downloadSync(bg.getOrg_url(), imgPath);
                        if (result) {
                            bg.setOrg_path(StorageUtil.getChatBackgroundPath(bg.getOrg_url()));
                            ImCoreProvider.getInstance().getChatBgModule().getChatBgDao().update(bg);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Either result clears downloadingId so that further taps work again.
                        // Failure puts back the icon that waits for a download and shows a toast.
                        // Success hides the tag and reports the choice to the listener.
                        boolean data = (Boolean) result;
                        if (!data) {//file download fail
                            finalHolder.chatBgProgress1.setVisibility(View.GONE);
                            finalHolder.chatBgTag1.setVisibility(View.VISIBLE);
                            finalHolder.chatBgTag1.setImageResource(R.drawable.chat_bg_down_wait);
                            downloadingId = -1;
                            ToastUtil.showToastRes(R.string.chat_background_txt_fail);

                        } else {
                            finalHolder.chatBgProgress1.setVisibility(View.GONE);
                            finalHolder.chatBgTag1.setVisibility(View.GONE);
                            downloadingId = -1;
                            if (backgroundSelectListener != null) {
                                backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag1, selectedImageView);
                            }

                        }
                    }
                };

                // NetworkUtils.supportsExecutor decides between the shared thread pool executor
                // and a plain execute.
                if (NetworkUtils.supportsExecutor()) {
                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        });

        // Same flow as the first cell, except that index 3p+1 is never the placeholder. The check
        // for a running download comes before the entry is read.
        holder.chatBgItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position * 3 + 1 >= mList.size()) {
                    return;
                }

                if(downloadingId != -1) {
                    //anther download process
                    return;
                }
                final ChatBg bg = mList.get(position * 3 + 1);

                if (bg == null || TextUtils.isEmpty(bg.getOrg_url())) {
                    return;
                }

                if (!TextUtils.isEmpty(bg.getOrg_path())) {
                    String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                    if (imgPath.equals(bg.getOrg_path()) && new File(imgPath).exists()) {
                        if (backgroundSelectListener != null) {
                            backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag2, selectedImageView);
                        }
                        return;
                    }
                }

                if (downloadingId == bg.getId()) {
                    return;
                }

                // Marks this entry as downloading and swaps the second cell's tag for its progress
                // bar before the task is created.
                downloadingId = bg.getId();
                finalHolder.chatBgProgress2.setTag("" + downloadingId);
                finalHolder.chatBgTag2.setTag("" + downloadingId);
                finalHolder.chatBgTag2.setVisibility(View.GONE);
                finalHolder.chatBgProgress2.setVisibility(View.VISIBLE);
                CustomAsyncTask task = new CustomAsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {

                        // Same background work as the first cell: the path is derived from the URL
                        // and stored only after a successful download.
                        String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                        boolean result = false;
                        FileUtils.createDirs(StorageUtil.getChatBackgroundDir());
                        result = FileDownloader.downloadSync(bg.getOrg_url(), imgPath);
                        if (result) {
                            bg.setOrg_path(StorageUtil.getChatBackgroundPath(bg.getOrg_url()));
                            ImCoreProvider.getInstance().getChatBgModule().getChatBgDao().update(bg);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // On failure the second cell shows the icon that waits for a download
                        // again; on success the listener gets this cell's tag view.
                        boolean data = (Boolean) result;
                        if (!data) {//file download fail
                            finalHolder.chatBgProgress2.setVisibility(View.GONE);
                            finalHolder.chatBgTag2.setVisibility(View.VISIBLE);
                            finalHolder.chatBgTag2.setImageResource(R.drawable.chat_bg_down_wait);
                            downloadingId = -1;
                            ToastUtil.showToastRes(R.string.chat_background_txt_fail);

                        } else {
                            finalHolder.chatBgProgress2.setVisibility(View.GONE);
                            finalHolder.chatBgTag2.setVisibility(View.GONE);
                            downloadingId = -1;
                            if (backgroundSelectListener != null) {
                                backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag2, selectedImageView);
                            }

                        }
                    }
                };

                if (NetworkUtils.supportsExecutor()) {
                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        });

        // Same flow as the second cell for index 3p+2, using the third set of holder views.
        holder.chatBgItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position * 3 + 2 >= mList.size()) {
                    return;
                }

                if(downloadingId != -1) {
                    //anther download process
                    return;
                }
                final ChatBg bg = mList.get(position * 3 + 2);

                if (bg == null || TextUtils.isEmpty(bg.getOrg_url())) {
                    return;
                }

                if (!TextUtils.isEmpty(bg.getOrg_path())) {
                    String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                    if (imgPath.equals(bg.getOrg_path()) && new File(imgPath).exists()) {
                        if (backgroundSelectListener != null) {
                            backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag3, selectedImageView);
                        }
                        return;
                    }
                }

                if (downloadingId == bg.getId()) {
                    return;
                }

                // Blocks further downloads and shows the third cell's progress bar until
                // onPostExecute resets downloadingId.
                downloadingId = bg.getId();
                finalHolder.chatBgProgress3.setTag("" + downloadingId);
                finalHolder.chatBgTag3.setTag("" + downloadingId);
                finalHolder.chatBgTag3.setVisibility(View.GONE);
                finalHolder.chatBgProgress3.setVisibility(View.VISIBLE);
                CustomAsyncTask task = new CustomAsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {

                        String imgPath = StorageUtil.getChatBackgroundPath(bg.getOrg_url());
                        boolean result = false;
                        FileUtils.createDirs(StorageUtil.getChatBackgroundDir());
                        result = FileDownloader.downloadSync(bg.getOrg_url(), imgPath);
                        if (result) {
                            bg.setOrg_path(StorageUtil.getChatBackgroundPath(bg.getOrg_url()));
                            ImCoreProvider.getInstance().getChatBgModule().getChatBgDao().update(bg);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Same result handling as the other cells: downloadingId goes back to -1
                        // on either outcome.
                        boolean data = (Boolean) result;
                        if (!data) {//file download fail
                            finalHolder.chatBgProgress3.setVisibility(View.GONE);
                            finalHolder.chatBgTag3.setVisibility(View.VISIBLE);
                            finalHolder.chatBgTag3.setImageResource(R.drawable.chat_bg_down_wait);
                            downloadingId = -1;
                            ToastUtil.showToastRes(R.string.chat_background_txt_fail);

                        } else {
                            finalHolder.chatBgProgress3.setVisibility(View.GONE);
                            finalHolder.chatBgTag3.setVisibility(View.GONE);
                            downloadingId = -1;
                            if (backgroundSelectListener != null) {
                                backgroundSelectListener.onBackgroundSelected(bg, finalHolder.chatBgTag3, selectedImageView);
                            }

                        }
                    }
                };

                if (NetworkUtils.supportsExecutor()) {
                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        });

        return convertView;
    }

    /**
     * Holds three parallel sets of cell, thumbnail, tag and progress views, one set for each entry
     * a row can show.
     */
    final class ChatBgViewHolder {
        public ImageView chatBgImage1;
        public ImageView chatBgTag1;
        public FrameLayout chatBgItem1;
        public ProgressBar chatBgProgress1;
        public ImageView chatBgImage2;
        public ImageView chatBgTag2;
        public FrameLayout chatBgItem2;
        public ProgressBar chatBgProgress2;
        public ImageView chatBgImage3;
        public ImageView chatBgTag3;
        public FrameLayout chatBgItem3;
        public ProgressBar chatBgProgress3;
    }
}
