/*
 * Shows photos full screen in a swipeable pager and lets the user add or remove each one from the
 * shared selection held by PhotoSelectionManager, then returns a result to the calling activity.
 * It runs in one of two modes: previewing a copy of the current selection, or browsing every photo
 * of one album that a background task loads by index. onCreate fills imageList and then builds
 * PhotoPagerAdapter. Each page change stores the index in position and calls updateCurrentItem,
 * which syncs the tick icon, the title counter and the select control with that photo. Each page
 * loads its file through ImageLoader, retries once with other options after an out-of-memory
 * failure and plays GIF files, and every callback checks destroyed first because a load can finish
 * after the activity is gone.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ImgLoad;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.widget.LoadingRotateView;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Screen state lives in fields shared by the click handler, the pager callbacks, the image-load
 * listeners and onResume, and position and imageList are read by all of them.
 */
public class SelectPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    final String TAG = SelectPreviewActivity.class.getSimpleName();
    Context mContext;
    HackyViewPager viewPager;
    LoadingRotateView loadingView;
    private ImageButton backButton;
    private TextView titleText;
    private LinearLayout selectLayout;
    private ImageView selectImage;
    /**
     * Index into imageList of the page on screen; it is restored from saved state, updated on
     * every page selection and moved back when onResume drops missing files.
     */
    private int position;
    private int screenWidth;
    private int screenHeight;
    private View bottomView;
    /**
     * Flipped by each photo tap; the bottom bar is set to GONE whenever the flip makes it true.
     */
    private boolean bottomHidden = false;
    /**
     * Becomes true after any tap on the select control in multi-pick mode, and makes back
     * navigation report RESULT_OK without extras so the caller knows the selection may have
     * changed.
     */
    private boolean isSelected = false;
    /**
     * Set in onDestroy; the album loader, the delayed runnable and the image callbacks check it so
     * they do not touch the views of a finished activity.
     */
    boolean destroyed = false;
    /**
     * True when previewing the existing selection rather than an album; it is read from the intent
     * or saved state and written again in onSaveInstanceState.
     */
    private boolean selectListMode = false;
    private View okView;
    private TextView countText;

    PhotoPagerAdapter pagerAdapter;
    /**
     * Pages shown by the adapter; in album mode it is the album's own list object, and in
     * selection mode it is a separate list.
     */
    List<SelectPhotoBean> imageList;
    private String albumName;
    /**
     * Index into the list returned by AlbumUtil; if it is not below that list's size, no album is
     * picked and the activity closes with an error toast.
     */
    int albumIndex;
    SelectAlbumBean currentAlbum;
    List<SelectAlbumBean> albumList;

    /**
     * Bound to the thread that creates the activity; it is only used for the delayed setup in
     * selection mode.
     */
    private Handler mHandler = new Handler();
    // image urls that ran out of memory on their first load
    private Map<String,String> failedUrls = new HashMap<>();

    /**
     * Opens the preview over the current selection; no album, position or name extras are set, so
     * onCreate falls back to album 0, position 0 and a null title.
     */
    public static void startSelectList(Activity context,int requestCode){
        Intent intent = new Intent(context,SelectPreviewActivity.class);
        intent.putExtra("extra_select_list",true);
        context.startActivityForResult(intent, requestCode);
    }
    /**
     * Opens the preview on one album, starting at the given photo; the extra keys match those read
     * in onCreate and written in onSaveInstanceState.
     */
    public static void startPreview(Activity context,int requestCode,String albumName,int albumIndex,int position){
        Intent intent = new Intent(context,SelectPreviewActivity.class);
        intent.putExtra("extra_select_album",albumIndex);
        intent.putExtra("extra_select_position",position);
        intent.putExtra("extra_album_name",albumName);
        intent.putExtra("extra_select_list",false);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selphoto_preview);
        mContext = this;

        // Saved state takes priority over the intent, so a recreated activity returns to the page
        // that was showing rather than the one it was launched with.
        if(savedInstanceState!=null) {
            position = savedInstanceState.getInt("extra_select_position");
            albumIndex = savedInstanceState.getInt("extra_select_album");
            albumName = savedInstanceState.getString("extra_album_name");
            selectListMode = savedInstanceState.getBoolean("extra_select_list");
        } else {
            position = getIntent().getIntExtra("extra_select_position",0);
            albumIndex = getIntent().getIntExtra("extra_select_album",0);
            albumName = getIntent().getStringExtra("extra_album_name");
            selectListMode = getIntent().getBooleanExtra("extra_select_list",false);
        }

        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        backButton = (ImageButton) findViewById(R.id.back_img);
        titleText = (TextView) findViewById(R.id.title_txt);
        selectLayout = (LinearLayout) findViewById(R.id.sel_layout);
        selectImage = (ImageView) findViewById(R.id.sel_img);
        loadingView = (LoadingRotateView) findViewById(R.id.loading_view);
        bottomView = findViewById(R.id.bottom_view);
        okView = findViewById(R.id.ok_view);
        countText = (TextView) findViewById(R.id.count_txt);
        
        // Screen size is read once and applied to the image view of every page.
        screenWidth = DisplayUtil.getScreenWidth();
        screenHeight = DisplayUtil.getScreenHeight();

        selectLayout.setOnClickListener(this);
        okView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The select control and the bottom bar stay hidden until a photo has loaded, and the
        // count badge stays hidden until the selection is changed on this screen.
        selectLayout.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.GONE);

        countText.setVisibility(View.INVISIBLE);

        // The album name is only a placeholder title; updateCurrentItem replaces it with the page
        // counter once the pager is ready.
        titleText.setText(albumName);

        if(!selectListMode) {
            loadingView.show();
            // load the album's photos in the background, dropping missing files
            ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                @Override
                protected Object computeResult(Object param) {
                    return loadImageList(param);
                }

                // Returns true only when the album exists and has at least one photo; exceptions
                // and out-of-memory errors are logged and turned into false.
                private Boolean loadImageList(Object param) {
                    try {
                        // Runs on the worker thread; the album list and the chosen album are kept
                        // in fields that onResult and the rest of the activity read later.
                        albumList = AlbumUtil.getInstance().loadAlbums(false);
                        if(albumList != null && albumList.size() > 0 && albumIndex < albumList.size() ) {
                            currentAlbum = albumList.get(albumIndex);
                        }

                        if(currentAlbum != null && currentAlbum.imageList!=null && currentAlbum.imageList.size() >0) {
                            imageList = currentAlbum.imageList;
                            // Collects the photos whose path is empty or whose file no longer
                            // exists and removes each from the selection, then drops them from the
                            // list only after the loop, so the indices being walked stay valid.
                            List<SelectPhotoBean> viewRemoveList = new ArrayList<SelectPhotoBean>();
                            int imgSize = imageList.size();
                            for(int i=0;i<imgSize;i++ ) {
                                SelectPhotoBean imgBean = imageList.get(i);
                                if(TextUtils.isEmpty(imgBean.imagePath) || !FileUtils.fileExists(imgBean.imagePath)) {
                                    viewRemoveList.add(imgBean);
                                    PhotoSelectionManager.getInstance().removeByPath(imgBean.imagePath);
                                }
                            }
                            if(imageList.size()>0) {
                                imageList.removeAll(viewRemoveList);
                            }

                            return true;
                        }
                    } catch (Exception e) {
                        AppLogger.logError(TAG, e.getMessage());
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        AppLogger.logError(TAG, e.getMessage());
                    }
                    return false;
                }

                @Override
                protected void onResult(Object result) {
                    // A false result leads to an error toast and closes the screen; if the
                    // activity was already destroyed, nothing is touched.
                    Boolean isok = (Boolean)result;
                    if(!destroyed) {
                        loadingView.hide();
                        
                        if(!isok) {
                            Toast.makeText(mContext, R.string.err_txt_arg,
                                    Toast.LENGTH_LONG).show();
                            finish();
                        } else {

                            // The adapter is only built here, after imageList is filled, because
                            // getCount reads imageList directly.
                            pagerAdapter = new PhotoPagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(SelectPreviewActivity.this);

                            updateCurrentItem();
                        }
                    }
                }
            });

        } else {
            // Selection mode needs no disk scan; after a 100 ms delay it copies the selected
            // photos into a new list, so later changes to the selection do not add or remove
            // pages.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!destroyed) {
                        loadingView.hide();

                        imageList = new ArrayList<SelectPhotoBean>();
                        imageList.addAll(PhotoSelectionManager.getInstance().selectedPhotos);

                        // An empty selection leaves nothing to preview, so the screen shows an
                        // error and closes.
                        if (imageList.size() > 0) {

                            pagerAdapter = new PhotoPagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(SelectPreviewActivity.this);

                            updateCurrentItem();
                        } else {
                            ToastUtil.showToastRes(R.string.err_txt_arg);
                            finish();
                        }
                    }
                }
            }, 100);
        }

    }

    /**
     * Does nothing when position is past the end of imageList. Otherwise it asks
     * PhotoSelectionManager whether the photo's path is selected, stores the answer on the bean,
     * sets the matching tick icon, moves the pager, and shows the select control only if that
     * photo has loaded. Title example: position 2 of 10 photos gives 3/10.
     */
    final void updateCurrentItem() {
        if (position < imageList.size()) {
            SelectPhotoBean selectingBean = imageList.get(position);
            selectingBean.isSelected = PhotoSelectionManager.getInstance().containsImage(
                    selectingBean.imagePath, null);

            if (selectingBean.isSelected) {
                selectImage.setImageResource(R.drawable.ic_selected_white_yes);
            } else {
                selectImage.setImageResource(R.drawable.ic_selected_white_no);
            }

            viewPager.setCurrentItem(position);

            if(selectingBean.isLoadSuccess) {
                selectLayout.setVisibility(View.VISIBLE);
            } else {
                selectLayout.setVisibility(View.INVISIBLE);
            }

            titleText.setText((position + 1) +
                    "/" + imageList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Back reports RESULT_OK without extras only when the selection was touched;
                // otherwise the caller gets the default result.
                if (isSelected) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.sel_layout:
                SelectPhotoBean seltingBean = imageList.get(position);

                // Single-pick mode: tapping select adds this photo and closes at once with
                // result_is_complete set, so the caller can finish its own flow.
                if(PhotoSelectionManager.getInstance().maxCount == 1) {
                    selectImage.setImageResource(R.drawable.ic_selected_white_yes);
                    PhotoSelectionManager.getInstance().addImage(seltingBean.imagePath,
                            seltingBean.albumName);

                    Intent intent = new Intent();
                    intent.putExtra("result_is_complete", true);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    // Multi-pick mode: a selected photo is removed; an unselected one is added
                    // only while canAddMore allows it, and otherwise a limit toast is shown and
                    // the bean keeps its state.
                    if(seltingBean.isSelected){
                        selectImage.setImageResource(R.drawable.ic_selected_white_no);
                        PhotoSelectionManager.getInstance().removeByPath(seltingBean.imagePath);
                        seltingBean.isSelected = !seltingBean.isSelected;
                    } else {
                        if(PhotoSelectionManager.getInstance().maxCount == 1 && PhotoSelectionManager.getInstance().getCount()==1){
                            PhotoSelectionManager.getInstance().selectedPhotos.clear();
                        }

                        if(PhotoSelectionManager.getInstance().canAddMore()) {
                            selectImage.setImageResource(R.drawable.ic_selected_white_yes);
                            PhotoSelectionManager.getInstance().addImage(seltingBean.imagePath, seltingBean.albumName);

                            seltingBean.isSelected = !seltingBean.isSelected;
                        } else {
                            // The message template has a 1$ marker that is replaced by the limit,
                            // so with maxCount 9 the marker becomes 9; the single-photo text is
                            // used when the limit is one.
                            String tip = getString(R.string.dynamic_photo_select_max).replace("1$",String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            if(PhotoSelectionManager.getInstance().maxCount == 1){
                                tip = getString(R.string.dynamic_photo_single_max).replace("1$",String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            }
                            ToastUtil.showToast(tip);
                        }
                    }

                    // Set even when the limit toast blocked the add, so back still reports
                    // RESULT_OK; the badge shows the manager's count, for example 3, and is
                    // removed when the count falls to 0.
                    isSelected = true;
                    int selectedCount = PhotoSelectionManager.getInstance().getCount();
                    if(selectedCount>0){
                        countText.setVisibility(View.VISIBLE);
                        countText.setText(String.valueOf(selectedCount));
                    } else {
                        countText.setVisibility(View.GONE);
                    }
                }
                break;
            // Done button: returns the same completion flag as single-pick mode and leaves the
            // chosen photos in PhotoSelectionManager.
            case R.id.ok_view:
                Intent intent = new Intent();
                intent.putExtra("result_is_complete", true);
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back event is handled here, in the same way as the back button, and
        // super.onKeyDown is not called for it; repeated events and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isSelected) {
                setResult(RESULT_OK);
            }
            finish();
            flag = false;
        }
        if (flag) {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        // The flag is set before the superclass teardown, so callbacks that arrive from here on
        // skip their view updates.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Files may be deleted while the activity is paused, so each resume checks every path
        // again. Missing photos are removed from the selection first. If any selected photos
        // remain, the missing ones leave the list and position moves back by the number removed,
        // for example from 5 to 3 when two go, never below 0. If no selected photos remain, the
        // activity finishes.
        if(imageList!=null){
        	List<SelectPhotoBean> viewRemoveList = new ArrayList<SelectPhotoBean>();
    		int imgSize = imageList.size();
    		for(int i = 0;i < imgSize;i++ ) {
    			SelectPhotoBean imgBean = imageList.get(i);
    			if(TextUtils.isEmpty(imgBean.imagePath) || !FileUtils.fileExists(imgBean.imagePath)) {
    				viewRemoveList.add(imgBean);
    			}
    		}
    		if(viewRemoveList.size() > 0){
                for(int i=0;i<viewRemoveList.size();i++){
                    PhotoSelectionManager.getInstance().removeByPath(viewRemoveList.get(i).imagePath);
                }

                if(PhotoSelectionManager.getInstance().getCount()>0) {
                	imageList.removeAll(viewRemoveList);
                	position -= viewRemoveList.size();
                	if(position < 0){
                		position = 0;
                	}
                	// The views are cleared and the same adapter is set again, so the pager
                	// rebuilds every page from the shortened list instead of keeping views bound
                	// to old indices.
                	viewPager.removeAllViews();
                	viewPager.setAdapter(pagerAdapter);
                	pagerAdapter.notifyDataSetChanged();
                	updateCurrentItem();
                }else{
                	finish();
                }
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the four values that onCreate reads back; imageList itself is rebuilt from
        // disk or from the selection when the activity is recreated.
        outState.putInt("extra_select_position", position);
        outState.putInt("extra_select_album",albumIndex);
        outState.putString("extra_album_name",albumName);
        outState.putBoolean("extra_select_list",selectListMode);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // The parameter shadows the field; the pager's index is copied in before updateCurrentItem
        // reads it.
        this.position = position;
        updateCurrentItem();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds one page per imageList entry on demand and keeps no state of its own; saveState
     * returns null and restoreState does nothing, so the pager restores no adapter state and pages
     * reload.
     */
    final class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public final int getCount() {
            // Reads the activity's list live, so notifyDataSetChanged after removals is enough to
            // change the page count.
            return imageList.size();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @TargetApi(11)
        public final Object instantiateItem(ViewGroup container, int position) {
            // Each page is sized to the full screen, and its own loading view shows progress for
            // that page only.
            View imageLayout = inflater.inflate(R.layout.item_moment_photo, container, false);
            assert imageLayout != null;
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.iv_pic);
            final LoadingRotateView loadingView = (LoadingRotateView) imageLayout.findViewById(R.id.loading_view);

            imageView.getLayoutParams().width = screenWidth;
            imageView.getLayoutParams().height = screenHeight;

            MentionTextUtils.setHardwareLayer(imageView, false);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    bottomHidden = !bottomHidden;
                    if (bottomHidden) {
                        bottomView.setVisibility(View.GONE);
                    }
                }
            });
            
            String imageUrl = "file://" + imageList.get(position).imagePath;
            // The tag carries the page index and its loading view, so the shared listeners can
            // find the right bean; each callback checks the index against the current size of
            // imageList before using it.
            imageView.setTag(new ImgLoad(position, loadingView));

            // urls that already hit an out-of-memory error use the photo options directly
            DisplayImageOptions options = null;
            if(!TextUtils.isEmpty(failedUrls.get(imageUrl))) {
                ImageOptions.getInstance();
                options = ImageOptions.getPhotoOptions();
            } else {
                ImageOptions.getInstance();
                options = ImageOptions.buildPhotoOptions(false, ImageScaleType.NONE);
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if(!destroyed) {
                        ((ImgLoad) view.getTag()).getLoadingView().show();
                    }
                }

                @Override
                public void onLoadingFailed(final String url, View view, FailReason reason) {
                    if(!destroyed) {
                        PhotoView photoView = (PhotoView) view;
                        ImgLoad tagImg = (ImgLoad) view.getTag();
                        tagImg.getLoadingView().hide();
                        // Recording the url before retrying means pages built later for it skip
                        // the first attempt; a failure of the retry is final and only marks the
                        // bean as not loaded.
                        if (reason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                            failedUrls.put(url, reason.getType().toString());

                            // retry once with the photo options
                            ImageLoader loader = ImageLoader.getInstance();
                            ImageOptions.getInstance();
                            loader.displayImage(url,photoView,ImageOptions.getPhotoOptions(),new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if(!destroyed) {
                                        ImgLoad tagImg = (ImgLoad) view.getTag();
                                        SelectPhotoBean selectingBean = null;
                                        // The bounds check guards against a list that shrank in
                                        // onResume while the load was still running.
                                        if(tagImg.getPosition()>=0 && tagImg.getPosition() < imageList.size()) {
                                            selectingBean = imageList.get(tagImg.getPosition());
                                        }

                                        if(selectingBean!=null){
                                            selectingBean.isLoadSuccess = false;
                                        }
                                        // Only the page on screen changes the shared select
                                        // control; loads that finish for neighbouring pages just
                                        // update their beans.
                                        if(SelectPreviewActivity.this.position == tagImg.getPosition()) {
                                            selectLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    if(!destroyed) {
                                        ImgLoad tagImg = (ImgLoad) view.getTag();
                                        if(tagImg.getPosition()>=0 && tagImg.getPosition() < imageList.size()) {
                                            imageList.get(tagImg.getPosition()).isLoadSuccess = true;
                                        }
                                        if(SelectPreviewActivity.this.position == tagImg.getPosition()) {
                                            selectLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });

                        } else {
                            // Any other failure marks the photo as not loaded, so
                            // updateCurrentItem keeps the select control hidden for it.
                            ImgLoad tag = (ImgLoad) view.getTag();
                            SelectPhotoBean selectingBean = null;
                            if(tag.getPosition()>=0 && tag.getPosition() < imageList.size()) {
                                selectingBean = imageList.get(tag.getPosition());
                            }

                            if(selectingBean!=null){
                                selectingBean.isLoadSuccess = false;
                            }
                            if(SelectPreviewActivity.this.position == tag.getPosition()) {
                                selectLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(!destroyed) {
                        PhotoView imageView = (PhotoView) view;
                        ImgLoad tagImg = (ImgLoad) view.getTag();
                        SelectPhotoBean selectingBean = null;
                        // Success marks the bean as loaded, so the select control appears when
                        // this page is on screen, now or later.
                        if(tagImg.getPosition()>=0 && tagImg.getPosition() < imageList.size()) {
                            selectingBean = imageList.get(tagImg.getPosition());
                        }

                        if(selectingBean!=null){
                            selectingBean.isLoadSuccess = true;
                        }

                        tagImg.getLoadingView().hide();
                        if(SelectPreviewActivity.this.position == tagImg.getPosition()) {
                            selectLayout.setVisibility(View.VISIBLE);
                        }
                        // play the file as a GIF; if it is not one, keep the decoded bitmap
                        try {
                            File gifFile = new File(imageUri.replace("file://",""));
                            GifDrawable gifFromFile = new GifDrawable(gifFile);

                            gifFromFile.reset();
                            gifFromFile.start();
                            imageView.setImageDrawable(gifFromFile);
                        } catch(Exception e) {
                        	// A file that is not a GIF keeps FIT_CENTER unless ImageUtil judges
                        	// that its width and height call for CENTER_CROP.
                        	if(ImageUtil.shouldCenterCrop(loadedImage.getWidth(),loadedImage.getHeight())) {
                        		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        	}
                        }
                    }
                }

            },new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int fileSize) {
                    PhotoView imageView = (PhotoView) view;
                    // A load that still reports progress after destroy is cancelled; otherwise the
                    // page's loading view shows the bytes read against the file size.
                    if(destroyed) {
                        if(imageView!=null) {
                            ImageLoader.getInstance().cancelDisplayTask(imageView);
                        }
                    } else {
                        ImgLoad tag = (ImgLoad) imageView.getTag();
                        final LoadingRotateView loadingView = tag.getLoadingView();
                        loadingView.updateProgress(fileSize,current);
                    }
                }
            });

            // The layout is inserted at index 0 and returned as the key object, which
            // isViewFromObject matches by equality against the view.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public final Parcelable saveState() {
            return null;
        }
    }
}
