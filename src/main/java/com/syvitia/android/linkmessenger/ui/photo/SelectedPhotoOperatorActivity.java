/*
 * Shows the photos held by PhotoSelectionManager full screen in a swipeable pager and lets the
 * user delete the photo on screen. The pager adapter reads the shared list live, so a delete in
 * onClick is followed by rebuilding the pager and clamping the current index. Each page loads its
 * file through Universal Image Loader and reports progress to a spinner that is reached through
 * the image view's tag. If a load runs out of memory, the cached copies of that image are dropped
 * and it is reloaded with other options, and the URI is remembered so later pages use those
 * options from the start. The caller gets RESULT_OK only when at least one photo was deleted.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ImgLoad;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.widget.LoadingRotateView;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class SelectedPhotoOperatorActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = SelectedPhotoOperatorActivity.class.getSimpleName();
    private static final String EXT_PHOTO_INDEX = "extra_photo_index";
    private static final String EXT_IS_HIDE_DEL = "extra_is_hide_del";

    private HackyViewPager photoPager;

    private PhotoPagerAdapter pagerAdapter;

    private int imageWidth;
    private int imageHeight;

    /**
     * Index into the shared selection, kept in step with the pager's page.
     */
    private int currentIndex;

    private Handler mHandler = new Handler();
    /**
     * Set in onDestroy so image-load callbacks that arrive later leave the views alone.
     */
    private boolean destroyed = false;
    /**
     * Set on any delete; it decides whether closing reports RESULT_OK.
     */
    private boolean dataChanged = false;
    private boolean hideDelete = false;
    private PhotoSelectionManager selectedPhotos;
    private Map<String, String> outOfMemoryUris = new HashMap<String, String>();

    /**
     * The request code goes to startActivityForResult, so the caller can tell this screen's result
     * apart.
     */
    public static void start(Activity context, int currentIndex, int code, boolean hideDelete) {
        Intent newIntent = new Intent();
        newIntent.putExtra(EXT_PHOTO_INDEX, currentIndex);
        newIntent.putExtra(EXT_IS_HIDE_DEL, hideDelete);
        newIntent.setClass(context, SelectedPhotoOperatorActivity.class);
        context.startActivityForResult(newIntent, code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_photo_operater);

        // Saved state is read first, so the page and delete-button state survive recreation, for
        // example after rotation.
        if (savedInstanceState == null) {
            currentIndex = this.getIntent().getIntExtra(EXT_PHOTO_INDEX, 0);
            hideDelete = this.getIntent().getBooleanExtra(EXT_IS_HIDE_DEL, false);
        } else {
            currentIndex = savedInstanceState.getInt(EXT_PHOTO_INDEX, 0);
            hideDelete = savedInstanceState.getBoolean(EXT_IS_HIDE_DEL);
        }

        imageWidth = DisplayUtil.getScreenWidth();
        imageHeight = DisplayUtil.getScreenHeight();
        photoPager = (HackyViewPager) this.findViewById(R.id.moment_photo_pager);
        pagerAdapter = new PhotoPagerAdapter();

        // This is the shared singleton, so deletes here change the caller's selection directly.
        selectedPhotos = PhotoSelectionManager.getInstance();

        setTitleBarBackListener(this);
        setTitleBarRightImage(R.drawable.ic_msg_center_delete);
        setTitleBarRightListener(this);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        if (hideDelete) {
            hideTitleBarRightButton();// 隐藏右边按钮
        }

        refreshPage();
    }

    private void refreshPage() {
        // Out-of-range indexes are ignored; for index 1 of 5 photos the title reads "2/5".
        if (currentIndex >= 0 && currentIndex < selectedPhotos.getCount()) {
            this.setTitle(String.format("%s/%s", currentIndex + 1, selectedPhotos.getCount()));
            photoPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {

        // Swiping keeps the index that the delete button acts on in step with the page on screen.
        currentIndex = position;

        refreshPage();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXT_PHOTO_INDEX, currentIndex);
        outState.putBoolean(EXT_IS_HIDE_DEL, hideDelete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_btn:
                dataChanged = true;
                try {
                    selectedPhotos.remove(currentIndex);
                    if (selectedPhotos.getCount() > 0) {
                        // Clamp after removal: deleting index 2 out of 3 leaves 2 photos, so the
                        // index moves back to 1.
                        if (currentIndex < 0) {
                            currentIndex = 0;
                        } else if (currentIndex >= selectedPhotos.getCount()) {
                            currentIndex = selectedPhotos.getCount() - 1;
                        }
                        // The adapter keeps the default getItemPosition, so notifyDataSetChanged
                        // alone would not rebuild pages that already exist; resetting the adapter
                        // makes every page reload from the shortened list.
                        photoPager.removeAllViews();
                        photoPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                        refreshPage();
                    } else {
                        // Deleting the only remaining photo closes the screen with RESULT_OK. The
                        // pager is told first: a layout before the screen goes would find it stale.
                        pagerAdapter.notifyDataSetChanged();
                        this.setResult(RESULT_OK, new Intent());
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure during delete is only logged, and the screen stays open.
                    AppLogger.e(TAG, e.getMessage());
                }
                break;
            case R.id.rl_title_bar_back:
                // Without a delete no result is set, so the caller gets the default cancelled
                // result.
                if (dataChanged) {
                    this.setResult(RESULT_OK, new Intent());
                }
                finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 ignores auto-repeat from a held key, so finish runs once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (dataChanged) {
                this.setResult(RESULT_OK, new Intent());
            }
            finish();
        }

        // Returns false for every key, including the handled back press.
        return false;
    }

    private final class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            // Counts are read live from the shared list, so they match the selection right after a
            // delete.
            return selectedPhotos.getCount();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public final Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_moment_photo, view, false);
            assert imageLayout != null;
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.iv_pic);
            final LoadingRotateView loadingView = (LoadingRotateView) imageLayout.findViewById(R.id.loading_view);

            // adaptImageSize
            imageView.getLayoutParams().width = imageWidth;
            imageView.getLayoutParams().height = imageHeight;
            MentionTextUtils.setHardwareLayer(imageView, false);
            // end

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (position >= 0 && position < getCount()) {
                final String imageUrl = "file://" + selectedPhotos.getPhoto(position).imagePath;
                // The tag carries the page's spinner, so the load callbacks can reach it from the
                // view they are given.
                imageView.setTag(new ImgLoad(position, loadingView));//保存到tag中
                DisplayImageOptions options = null;
                // A URI that has run out of memory before goes straight to the fallback options;
                // otherwise the image is loaded without scaling.
                if (!TextUtils.isEmpty(outOfMemoryUris.get(imageUrl))) {
                    options = ImageOptions.getInstance().getPhotoOptions();
                } else {
                    options = ImageOptions.getInstance().buildPhotoOptions(false, ImageScaleType.NONE);
                }
                ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (!destroyed) {
                            ImgLoad imgtag = (ImgLoad) view.getTag();
                            LoadingRotateView loadingRotateView = imgtag.getLoadingView();
                            loadingRotateView.show();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (!destroyed) {
                            PhotoView imageView = (PhotoView) view;
                            ImgLoad imgtag = (ImgLoad) view.getTag();
                            LoadingRotateView loadingRotateView = imgtag.getLoadingView();
                            loadingRotateView.hide();

                            if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                                outOfMemoryUris.put(imageUri, failReason.getType().toString());
                                // 内存不足时移除该图片的所有内存缓存后重新加载
                                ImageLoader imageLoader = ImageLoader.getInstance();
                                MemoryCache memoryCache = imageLoader.getMemoryCache();
                                List<String> keysToRemove = new ArrayList<String>();
                                // Every cached entry whose key starts with the URI is dropped,
                                // including copies cached at other sizes. The keys are gathered
                                // first so the cache is not changed while its keys are being
                                // iterated.
                                for (String key : memoryCache.keys()) {
                                    if (key.startsWith(imageUri)) {
                                        keysToRemove.add(key);
                                    }
                                }
                                for (String key : keysToRemove) {
                                    memoryCache.remove(key);
                                }
                                // The retry has no listeners, so the spinner gets no progress for
                                // this load.
                                ImageLoader.getInstance().displayImage(imageUri, imageView, ImageOptions.getInstance().getPhotoOptions());

                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (destroyed) {
                            return;
                        }
                        // Nothing is done without a bitmap, so the spinner stays visible in that
                        // case.
                        if (loadedImage == null) {
                            return;
                        }
                        PhotoView imageView = (PhotoView) view;

                        try {
                            ImgLoad imgtag = (ImgLoad) view.getTag();
                            LoadingRotateView loadingRotateView = imgtag.getLoadingView();
                            loadingRotateView.hide();

                            // The scheme prefix is removed to turn the URI back into a file path.
                            File gifFile = new File(imageUri.replace("file://", ""));
                            // Each loaded file is tried as an animated GIF first; when it cannot
                            // be read as a GIF, the constructor throws IOException and the loaded
                            // bitmap stays on screen.
                            GifDrawable gifDrawable = new GifDrawable(gifFile);
                            gifDrawable.reset();
                            gifDrawable.start();
                            imageView.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            // For bitmaps, center-crop is used when ImageUtil.shouldCenterCrop
                            // allows it for these dimensions; otherwise FIT_CENTER stays.
                            if (ImageUtil.shouldCenterCrop(loadedImage.getWidth(), loadedImage.getHeight())) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    }
                }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        PhotoView imageView = (PhotoView) view;
                        // Once the screen is destroyed, the remaining download is cancelled
                        // instead of updating the views.
                        if (destroyed) {
                            if (imageView != null) {
                                ImageLoader.getInstance().cancelDisplayTask(imageView);
                            }
                            return;
                        }
                        ImgLoad imgtag = (ImgLoad) view.getTag();
                        LoadingRotateView loadingRotateView = imgtag.getLoadingView();
                        loadingRotateView.updateProgress(total, current);
                    }
                });
            }

            // The layout is added to the container here, so destroyItem must remove that same
            // view, and isViewFromObject compares against it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an equality check
            // is enough.
            return view.equals(object);
        }

        @Override
        public final Parcelable saveState() {
            // No adapter state is saved; the current index is restored from the activity's own
            // bundle instead.
            return null;
        }

        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {

        }

    }

}
