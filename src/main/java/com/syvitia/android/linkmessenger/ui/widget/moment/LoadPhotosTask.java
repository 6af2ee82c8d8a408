/*
 * Fills the new-photo strip of a MomentPhotoLayout from the device's recent photos. The background
 * step rebuilds the static MomentFragment.selectedPhotos list from at most five recent photos and
 * marks all of them as shown. It falls back to the existing list when nothing new is found. The UI
 * step then inflates the strip, adds one thumbnail per photo file that still exists, and wires the
 * close and thumbnail taps to dismissWithGuide on the layout. onPreExecute hides the layout first
 * when no photos are cached, and it reads and writes the package fields of the layout directly.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.moment.MomentAddActivity;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载图片处理
 */
public final class LoadPhotosTask extends CustomAsyncTask {
    /**
     * Target layout; the task reads its sizes, context and fragment and writes its loading,
     * loaded, photosChanged, lastLoadTime, photoContainer and closeImage fields.
     */
    final MomentPhotoLayout layout;

    public LoadPhotosTask(MomentPhotoLayout monentPhotoLayout) {
        layout = monentPhotoLayout;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        boolean isLoad = false;
        // loading stays true only for the duration of this background query and is reset before
        // returning.
        layout.loading = true;

        List<SelectPhotoBean> newAllList = AlbumUtil.getInstance().getRecentPhotos();
        if (newAllList != null && newAllList.size() > 0) {
            AppLogger.logDebug(MomentPhotoLayout.TAG, "doInBackground_newAllList:" + newAllList.size());
            // 重新生成首页要显示的照片列表
            MomentFragment.selectedPhotos = new ArrayList<SelectPhotoBean>();
            // Selection example: for recent photos [a,b,c,d,e,f,g] the list becomes e,d,c,b,a; for
            // [a,b,c] it becomes c,b,a.
            if (newAllList.size() < 5) {
                // 少于5张图片，全部加载到首页要选择的图片中
                for (int i = newAllList.size() - 1; i >= 0; i--) {
                    SelectPhotoBean cellBean = newAllList.get(i);
                    MomentFragment.selectedPhotos.add(cellBean);
                }
            } else {
                // 从后往前，添加5张图片到首页要选择的图片中
                for (int i = 4; i >= 0; i--) {
                    SelectPhotoBean cellBean = newAllList.get(i);
                    MomentFragment.selectedPhotos.add(cellBean);
                }
            }

            // 更新最新照片的最后时间戳
            ImCoreProvider.getInstance().updateNewPhotoTime();
            // 标记这些照片已提醒
            List<String> paths = new ArrayList<String>();
            // Every recent photo path is marked as shown, not only the five that were picked.
            int photoCount = newAllList.size();
            for (int i = 0; i < photoCount; i++) {
                paths.add(newAllList.get(i).imagePath);
            }
            MomentModule.markShownNew(paths);
            // Clears the list returned by AlbumUtil after use; the picked beans are already
            // referenced from selectedPhotos.
            newAllList.clear();
            isLoad = true;
            layout.photosChanged = true;
        } else {
            // 如果查询不到新照片，则使用已保存的照片列表
            isLoad = MomentFragment.selectedPhotos == null || MomentFragment.selectedPhotos.size() == 0 ? false : true;
        }
        layout.loading = false;
        return isLoad;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so this cast and the unboxing below hold.
        Boolean success = (Boolean) result;
        super.onPostExecute(success);

        // Recorded on success and failure alike; the close button and hide both reset it to 0.
        layout.lastLoadTime = System.currentTimeMillis();
        if (success) {
            // 更新布局视图
            if (MomentFragment.selectedPhotos == null || MomentFragment.selectedPhotos.size() == 0) {
                layout.hide();
                return;
            }
            // 从头加载新图片讯息
            layout.removeAllViews();

            View layoutView = LayoutInflater.from(layout.mContext).inflate(R.layout.layout_newphoto, null);
            // Storing the container and close image on the layout lets setOnCloseClickListener
            // reach closeImage after this point.
            layout.photoContainer = (LinearLayout) layoutView.findViewById(R.id.newphoto_imgs_layout);

            layout.closeImage = (ImageView) layoutView.findViewById(R.id.newphoto_close_img);
            layout.closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    layout.lastLoadTime = 0L;
                    layout.dismissWithGuide(true);
                    StatisticsAgent.getInstance().onEvent("02026000");
                }
            });

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height taken from the
            // inflated content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layout.addView(layoutView, layoutParams);

            for (int i = 0; i < MomentFragment.selectedPhotos.size(); i++) {
                if (MomentFragment.selectedPhotos.size() == 0) {
                    layout.hide();
                    return;
                }
                SelectPhotoBean photo = MomentFragment.selectedPhotos.get(i);
                // Photos whose file no longer exists are skipped without a placeholder.
                if (FileUtils.fileExists(photo.imagePath)) {
                    ImageView imageView = new ImageView(layout.mContext);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.photoSize, layout.photoSize);
                    imageView.setMinimumWidth(layout.photoSize);
                    imageView.setMinimumHeight(layout.photoSize);
                    // Only thumbnails after the first index get a left margin, so that the row
                    // spacing equals photoMargin.
                    if (i > 0) {
                        params.leftMargin = layout.photoMargin;
                    }
                    layout.photoContainer.addView(imageView, params);

                    String uri = "file://" + photo.imagePath;
                    // The tag carries the plain path, which the click handler reads back to start
                    // MomentAddActivity.
                    imageView.setTag(photo.imagePath);
                    ImageLoader.getInstance().displayImage(uri, imageView, ImageOptions.getInstance().getSmallPicOptionsNoFade());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String[] imagePaths = new String[] { v.getTag().toString() };
                            MomentAddActivity.start(layout.fragment, 1, imagePaths);
                            layout.dismissWithGuide(false);
                            StatisticsAgent.getInstance().onEvent("02027000");
                        }
                    });
                }
            }
            layout.setVisibility(View.VISIBLE);
            // loaded makes a later dismissWithGuide update the per-user guide counter.
            layout.loaded = true;
        } else {
            // On failure loaded is usually false, so dismissWithGuide just clears the cache and
            // hides.
            layout.dismissWithGuide(false);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Hides the strip up front when nothing is cached, so an empty layout is not shown while
        // loading.
        if(MomentFragment.selectedPhotos == null || MomentFragment.selectedPhotos.size() == 0) {
            layout.hide();
        }
    }

}
