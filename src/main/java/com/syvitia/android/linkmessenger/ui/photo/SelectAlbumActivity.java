/*
 * Lets the user pick photos: a list of device albums, a header grid showing the first few images
 * of the first album, and a bottom bar with the selected count, preview, quality and done
 * controls. The static launchers either open the photo list of a given folder directly or start
 * this screen with its options in Intent extras. onCreate reads those options, configures the
 * shared PhotoSelectManager singleton, and starts an async task that fills the albums, photos,
 * albumName and selectedPhotos fields before handing them to the adapters. Selection state lives
 * in that manager, which the child photo and preview screens also change, so onResume and
 * onActivityResult re-read it through refreshSelection. Every exit except the camera capture path
 * goes through finishWithResult, which commits or rolls back the manager before finishing.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SelectAlbumAdapter;
import com.syvitia.android.linkmessenger.adapter.SelectPhotoAdapter;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.app.common.util.ImageFileUtils;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used when the album-loading task catches an exception.
     */
    final String TAG = SelectAlbumActivity.class.getSimpleName();


    /**已选数量textview*/
    private TextView albumCountText;
    /**预览textview*/
    private TextView previewText;
    /**完成*/
    private TextView completeText;
    /**质量选择按钮**/
    private TextView qualityText;

    /**
     * Clickable area around the done button; refreshSelection enables it together with
     * completeText, so it only reacts once at least one photo is selected.
     */
    private View completeView;
    /**底部布局*/
    private View bottomLayout;

    private ListView albumListView;
    /**
     * Grid inside the list header that shows up to eight cells from the first album, optionally
     * led by a camera cell.
     */
    private NoScrollGridView headGridView;

    /**
     * Posts the delayed grid rebuild from onResume on the thread that created the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Read once in onCreate and used as the target size when compressing a camera capture.
     */
    int screenWidth, screenHeight;

    LoadingView loadingView;

    /**
     * Set first thing in onDestroy; the load task and the delayed runnable check it so they stop
     * touching views and fields after the screen is gone.
     */
    boolean destroyed = false;

    boolean showCamera = false;//是否显示相机按钮
    /**
     * Cache mode changes how finishWithResult ends: cancelling puts back the selection snapshot
     * instead of clearing the manager, and large GIFs are disallowed.
     */
    boolean selectCacheMode = false;
    /**
     * Passed to AlbumUtil.loadAlbums; it is not saved in onSaveInstanceState, so a restored
     * activity keeps the default true.
     */
    boolean fresh = true;

    /**
     * The album adapter backs the main list and the preview adapter backs the header grid.
     */
    SelectAlbumAdapter albumAdapter;
    SelectPhotoAdapter previewAdapter;

    /**
     * Written by the load task and read by the click handlers and onResume; it can still be null
     * before loading finishes and after onDestroy, hence the repeated null checks.
     */
    List<SelectAlbumBean> albums;
    /**
     * photos holds the cells shown in the header grid; selectedPhotos is a copy of the manager's
     * selection taken when loading starts, used for the cancel rollback in cache mode and for the
     * initial quality label.
     */
    List<SelectPhotoBean> photos, selectedPhotos;

    /** 选择相片的数量， 默认为1张*/
    int maxSelectNumber;

    /**
     * Folder name of the first album, given to the grid adapter with each setPhotos call.
     */
    String albumName;

    /***是否显示质量选择模式**/
    boolean showQualityType;

    /**拍照**/
    private final static int REQ_CAMERA_CAPTURE = 100;
    /**从预览中返回**/
    private final static int REQ_PRE_QUALITY = 1;
    /**从选择中返回**/
    private final static int REQ_SELECTED_PHOTO = 3;

    /***照片质量：0 默认，1 原图，2 压缩****/
    int  qualityType = 0;

    /**
     *  选择专辑相册，有目录路径时直接进入该目录
     * @param fActivity     act
     * @param requestCode   返回码
     * @param maxSelecteNumber 未使用
     * @param selectCache   未使用
     * @param albumPath     目录路径
     **/
    public static void startWithAlbumPath(Activity fActivity, int requestCode, int maxSelecteNumber, boolean selectCache, String albumPath) {
        // Only albumPath is forwarded; the limit is always 1, the camera always shows and the
        // quality switch stays hidden. A non-empty path skips the album list and opens that
        // folder's photo screen.
        startWithOptions(fActivity, requestCode, false, true, 1, albumPath, 0, 0, true, false);
    }

    /***
     * 选择专辑相册，显示质量选择
     * @param fAct
     * @param requestCode
     * @param maxSelecteNumber 最多选择数量
     * @param showCamera    是否显示相机按钮
     * @param withQuality   未使用
     */
    public static void startWithCamera(Activity fAct, int requestCode, int maxSelecteNumber, boolean showCamera, boolean withQuality){
        // Never sends an albumPath, so this always opens the album list, with the quality switch
        // shown no matter what withQuality is.
        startWithOptions(fAct, requestCode, false, showCamera, maxSelecteNumber, null, 0, 0, true, true);
    }


    /**
     *  选择专辑相册
     * @param fActivity     act
     * @param requestCode   返回码
     * @param maxSelecteNumber 未使用
     * @param showCamera    是否显示相机按钮
     */
    public static void startForResult(Activity fActivity, int requestCode, int maxSelecteNumber, boolean showCamera) {
        // The limit is forced to 1, which makes onCreate clear any earlier selection and makes a
        // grid tap finish at once.
        startWithOptions(fActivity, requestCode, false, showCamera, 1, null, 0, 0, true, false);

    }
    /**
     * 选择专辑相册，照片质量默认为0
     * @param fActivity     act
     * @param requestCode   返回码
     * @param selectCache   是否是选择缓存
     * @param showCamera    是否显示相机按钮
     * @param maxSelecteNumber 最多选择数量
     * @param albumPath 目录路径
     * @param fresh 是否刷新相册
     * @param showQualityType    是否显示质量选择
     */
    public static void startWithOptions(Activity fActivity, int requestCode, boolean selectCache, boolean showCamera, int maxSelecteNumber, String albumPath,
                                         int qualityType, int notShowQuality,boolean fresh,boolean showQualityType){
        // Delegates with an initial quality of 0.
        startWithQuality(fActivity, requestCode, selectCache, showCamera, maxSelecteNumber, albumPath,qualityType,notShowQuality, fresh, showQualityType,0);
    }

    /**
     * like 上面一个方法 ， 添加了可选照片质量参数
     * @param originalQualityType 初始照片质量
     */
    public static void startWithQuality(Activity fActivity, int requestCode, boolean selectCache, boolean showCamera, int maxSelecteNumber, String albumPath,
                                         int qualityType, int notShowQuality,boolean fresh,boolean showQualityType,int originalQualityType){
        // qualityType and notShowQuality are only passed on in this branch; the Intent path below
        // carries originalQualityType as the starting quality instead.
        if (!TextUtils.isEmpty(albumPath)) {
            SelectPhotoActivity.start(fActivity, requestCode, selectCache, showCamera, maxSelecteNumber, albumPath, qualityType,notShowQuality,showQualityType,originalQualityType);
        } else {
            Intent intent = new Intent(fActivity, SelectAlbumActivity.class);
            intent.putExtra("extrs_is_selectcache", selectCache);
            intent.putExtra("extrs_max_SelecteNumber", maxSelecteNumber);
            intent.putExtra("extrs_is_show_camera", showCamera);
            intent.putExtra("extrs_is_fresh", fresh);
            intent.putExtra("extrs_isshow_qualitytype", showQualityType);
            intent.putExtra("extrs_qualitytype", originalQualityType);
            fActivity.startActivityForResult(intent, requestCode);
        }
    }
    /**
     *  注册时选择头像
     * @param fActivity     act
     * @param requestCode   未使用，固定为2
     * @param maxSelecteNumber 未使用
     * @param selectCache   未使用
     */
    public static void startForRegister(Activity fActivity, int requestCode, int maxSelecteNumber, boolean selectCache) {
            // albumPath is always null here, so only the Intent branch ever runs; it always uses
            // request code 2 and a single photo, sets the register flag, and leaves the quality
            // switch hidden.
            boolean showQualityType = false;
            String albumPath = null;
            if (!TextUtils.isEmpty(albumPath)) {
                SelectPhotoActivity.start(fActivity, 2, false, true, 1, albumPath, 0,0, showQualityType,0);
            } else {
                Intent intent = new Intent(fActivity, SelectAlbumActivity.class);
                intent.putExtra("extrs_is_selectcache", false);
                intent.putExtra("extrs_max_SelecteNumber", 1);
                intent.putExtra("extrs_is_show_camera", true);
                intent.putExtra("extrs_is_fresh", true);
                intent.putExtra("extrs_is_reg", true);
                fActivity.startActivityForResult(intent, 2);
            }
    }

    /***是否是注册**/
    private boolean registerMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity reads only the five keys written by onSaveInstanceState, so fresh
        // and qualityType fall back to their field defaults of true and 0.
        if (savedInstanceState != null) {
            selectCacheMode = savedInstanceState.getBoolean("extrs_is_selectcache", false);
            maxSelectNumber = savedInstanceState.getInt("extrs_max_SelecteNumber", 1);
            showCamera = savedInstanceState.getBoolean("extrs_is_show_camera", false);
            registerMode = savedInstanceState.getBoolean("extrs_is_reg");
            showQualityType = savedInstanceState.getBoolean("extrs_isshow_qualitytype");
        } else {
            selectCacheMode = getIntent().getBooleanExtra("extrs_is_selectcache", false);
            maxSelectNumber = getIntent().getIntExtra("extrs_max_SelecteNumber", 1);
            showCamera = getIntent().getBooleanExtra("extrs_is_show_camera", false);
            fresh = getIntent().getBooleanExtra("extrs_is_fresh", true);
            registerMode = getIntent().getBooleanExtra("extrs_is_reg", false);
            showQualityType = getIntent().getBooleanExtra("extrs_isshow_qualitytype", false);
            qualityType = getIntent().getIntExtra("extrs_qualitytype", 0);
        }
        setContentView(R.layout.activity_sel_album);
        screenWidth = ScreenUtil.getScreenWidth();//获取设备宽
        screenHeight = ScreenUtil.getScreenHeight();//获取设备高

        // A single-photo pick starts from an empty selection each time, while a multi-photo pick
        // keeps what was already in the manager.
        if (maxSelectNumber == 1) {
            PhotoSelectManager.getInstance().clear();
        }
        // The callbacks check the manager's maxCount, not the maxSelectNumber field, so both
        // must agree.
        PhotoSelectManager.getInstance().maxCount = maxSelectNumber;
        if (selectCacheMode) {
            PhotoSelectManager.getInstance().allowLargeGif = false;
        } else {
            PhotoSelectManager.getInstance().allowLargeGif = true;
        }

        albumCountText = (TextView) findViewById(R.id.album_count_txt);
        albumListView = (ListView) findViewById(R.id.album_listview);
        loadingView = (LoadingView) findViewById(R.id.album_loading_view);
        previewText = (TextView) findViewById(R.id.album_preview_txt);
        completeText = (TextView) findViewById(R.id.album_complete_txt);
        qualityText = (TextView)findViewById(R.id.quality_txt);
          bottomLayout = findViewById(R.id.album_bottom_layout);

        final View headView = LayoutInflater.from(this).inflate(R.layout.layout_album_head, null);
        headGridView = (NoScrollGridView) headView.findViewById(R.id.album_head_gridview);

        // The header is added with null data and as not selectable, so getItemAtPosition returns
        // null for it and list positions for albums start at 1.
        albumListView.addHeaderView(headView, null, false);



        /*****************专辑列表*******************/
        albumAdapter = new SelectAlbumAdapter(this);
        /**********图片网格**************/
        previewAdapter = new SelectPhotoAdapter(this, registerMode);

        /*设置各种适配器*/
        albumListView.setAdapter(albumAdapter);
        headGridView.setAdapter(previewAdapter);

         // The title bar has to exist before the title text and right-hand cancel button below are
         // set on it.
         initHead(this);
        if (registerMode) {
            setTitle(R.string.register_btn_set_avatar);
        } else {
            setTitle(R.string.album);
        }

        /*右边的取消按钮***/
        setTitleRightText(R.string.btn_cancel);
        setTitleRightTextColor(getResources().getColorStateList(R.color.white));
        setRightClickListener(this);

        /*一些布局的enable状态等*/
        previewText.setEnabled(false);
        completeText.setEnabled(false);
        previewText.setOnClickListener(this);
        qualityText.setOnClickListener(this);
        completeView = findViewById(R.id.album_complete_view);
        completeView.setOnClickListener(this);

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is already skipped by the null check; the position handed to the
                // photo screen still counts the header row, so the first album arrives as 1.
                SelectAlbumBean album = (SelectAlbumBean) parent.getItemAtPosition(position);
                if (album != null) {
                    SelectPhotoActivity.start(SelectAlbumActivity.this, REQ_SELECTED_PHOTO,
                            selectCacheMode, showCamera, maxSelectNumber, album.content, position, 0,showQualityType,qualityType);
                }
            }
        });

        // The grid adapter reports taps here; in single-photo mode a tap ends the screen at once
        // as a completed choice, otherwise the current quality is stamped onto the manager and the
        // counters are refreshed.
        previewAdapter.listener = new SelectPhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(int position) {
                if (PhotoSelectManager.getInstance().maxCount == 1) {
                    finishWithResult(true);
                } else {
                    PhotoSelectManager.getInstance().setQualityType(qualityType);
                    refreshSelection();
                }
            }

            @Override
            public void onPhotoLongClick(int position) {
                // Long-press preview works only when the grid has cells and albums are loaded, and
                // it always previews the first album, the one whose images fill the grid.
                if (previewAdapter.getCount() == 0) {
                    return;
                }
                if (albums == null || albums.size() == 0) {
                    return;
                }
                String albumPath = albums.get(0).content;
                SelectPreviewActivity.startPreview(SelectAlbumActivity.this, REQ_PRE_QUALITY, albumPath, 0, position);

            }
        };
        // Visibility is reset before refreshSelection runs, so the quality switch reappears only
        // if showQualityType is set and the count badge only if something is already selected.
        qualityText.setVisibility(View.GONE);
        albumCountText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        refreshSelection();
        // The spinner stays up until onResult hides it.
        loadingView.setVisibility(View.VISIBLE);
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
            @Override
            protected void onResult(Object data) {
                // The task may finish after the activity is destroyed; returning early keeps it
                // from touching released views.
                if (destroyed) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // An empty album list shows a toast; since computeResult turns a null result into
                // an empty list, this also covers the case where nothing loaded.
                if (albums == null || albums.size() == 0) {
                    Toast.makeText(SelectAlbumActivity.this, getString(R.string.dynamic_photos_norecord), Toast.LENGTH_LONG).show();
                } else {
                    if (albumAdapter != null)
                        albumAdapter.setAlbums(albums);
                }
                // photos stays null if computeResult threw before creating it, and the grid is
                // left untouched in that case.
                if (photos != null && photos.size() > 0) {
                    previewAdapter.setPhotos(photos, showCamera, albumName);
                }
                // Runs after loading because the label can depend on the snapshot in
                // selectedPhotos.
                updateQualityText();
            }

            @Override
            protected Object computeResult(Object data) {
                try {
                    // The snapshot is taken before loading so a later cancel in cache mode can put
                    // this exact selection back; with nothing selected it stays null.
                    if (PhotoSelectManager.getInstance().getCount() > 0) {
                        selectedPhotos = new ArrayList<>();
                        selectedPhotos.addAll(PhotoSelectManager.getInstance().selectedPhotos);
                    }
                    albums = AlbumUtil.getInstance().loadAlbums(fresh);
                    // Checked right after the slow load so a destroyed activity skips building the
                    // grid.
                    if (destroyed) {
                        return false;
                    }
                    if (albums == null) {
                        albums = new ArrayList<>();
                    }
                    List<SelectPhotoBean> list;
                    if (albums.size() > 0) {
                        list = albums.get(0).imageList;
                        albumName = albums.get(0).content;
                    }else{
                        list = new ArrayList<>();
                    }
                    photos = new ArrayList<>();
                    //最多显示8张
                    int tempCount = list.size();
                    // The camera cell takes one of the eight grid slots. For example, 20 images
                    // with the camera on give the camera cell plus 7 photos; 5 images with it off
                    // give 5 cells.
                    if (showCamera) {
                        SelectPhotoBean photo = new SelectPhotoBean();
                        photo.imageId = "Camera";
                        // The camera cell is a placeholder whose path points at a drawable
                        // resource rather than a file.
                        photo.imagePath = "drawable://2130838105";
                        photo.isSelected = false;
                        if (tempCount > 7)
                            tempCount = 7;
                        photos.add(photo);
                    } else {
                        if (tempCount > 8)
                            tempCount = 8;
                    }
                    for (int i = 0; i < tempCount; i++) {
                        photos.add(list.get(i));
                    }
                } catch (Exception e) {
                    // Any failure is logged and swallowed, so onResult still runs with whatever
                    // fields were filled in before the failure.
                    Logger.error(TAG, e.getMessage());
                    e.printStackTrace();
                }
                // The return value is ignored; onResult reads the fields instead.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In single-photo mode a grid tap finishes directly, so the count, preview and done bar is
        // hidden.
        if (PhotoSelectManager.getInstance().maxCount == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
        List<SelectAlbumBean> delList = new ArrayList<>();
        int count = albumAdapter.getCount();
        // Albums whose first image path is now empty are dropped from the list, and each album's
        // count is re-synced to its image list. The adapter is empty on the first resume, so this
        // only matters when returning from child screens.
        if (albums != null && count > 0) {
            SelectAlbumBean tempBean = null;
            for (int i = 0; i < count; i++) {
                tempBean = albumAdapter.getAlbum(i);
                if (TextUtils.isEmpty(tempBean.getFirstImagePath())) {
                    delList.add(tempBean);
                }
                if (tempBean.imageList!=null) {
                    tempBean.count = tempBean.imageList.size();
                }
            }
        }
        if (delList != null && delList.size() > 0) {
            albums.removeAll(delList);
            albumAdapter.setAlbums(albums);
        }
        // Runs 400 ms later; it drops grid cells whose files are gone, refreshes the counters, and
        // refills the grid when it shows fewer than 8 cells.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                previewAdapter.removeMissingPhotos();
                refreshSelection();
                // The photo limit is 7 with the camera cell and 8 without, then clamped to what
                // the album still has.
                int tempcount = showCamera ? 7 : 8;
                // Only refills when photos exists (loading succeeded) and the grid is not already
                // full.
                if (photos != null && previewAdapter.getCount() < 8) {
                    if (albums != null && albums.size() > 0) {
                        List<SelectPhotoBean> list = albums.get(0).imageList;
                        // The first album's image list is pruned in place of entries with an empty
                        // path or a missing file, so the album itself loses them too.
                        List<SelectPhotoBean> delList = new ArrayList<>();
                        int tempCount = list.size();
                        for (int i = 0; i < tempCount; i++) {
                            SelectPhotoBean photo = list.get(i);
                            if (!TextUtils.isEmpty(photo.imagePath)) {
                                if (!FileUtils.isFileExists(photo.imagePath)) {
                                    delList.add(photo);
                                }
                            } else {
                                delList.add(photo);
                            }
                        }
                        if (delList != null && delList.size() > 0) {
                            list.removeAll(delList);
                        }

                        // For example, with the camera on and 3 remaining images the limit drops
                        // from 7 to 3, giving 4 cells.
                        if (tempcount > list.size()) {
                            tempcount = list.size();
                        }
                        photos.clear();
                        if (showCamera) {
                            SelectPhotoBean photo = new SelectPhotoBean();
                            photo.imageId = "Camera";
                            photo.imagePath = "drawable://2130838105";
                            photo.isSelected = false;
                            photos.add(photo);
                            if (tempcount > 7)
                                tempcount = 7;
                        }
                        for (int i = 0; i < tempcount; i++) {
                            photos.add(list.get(i));
                        }

                        // With the camera off and an emptied album, photos is empty and the grid
                        // keeps its old cells.
                        if (photos.size() > 0) {
                            previewAdapter.setPhotos(photos, showCamera, albumName);
                        }
                    }
                }
            }
        },400);
    }

    void updateQualityText(){
        // Only acts when the quality switch is shown; the quality of the first photo in the
        // load-time snapshot overrides the current value. Values 0, 1 and 2 map to the default,
        // original and compressed labels and are pushed into the manager; any other value changes
        // nothing.
        if (showQualityType) {
                if (selectedPhotos!=null&&selectedPhotos.size()>0){
                    qualityType = selectedPhotos.get(0).qualityType;
                }
                switch (qualityType){
                    case 0:
                        PhotoSelectManager.getInstance().setQualityType(qualityType);
                        qualityText.setText(R.string.chat_photo_btn_defaultimage);
                        break;
                    case 1:
                        PhotoSelectManager.getInstance().setQualityType(qualityType);
                        qualityText.setText(R.string.chat_photo_btn_fullimage);
                        break;
                    case 2:
                        PhotoSelectManager.getInstance().setQualityType(qualityType);
                        qualityText.setText(R.string.chat_photo_btn_comimage);
                        break;
                }

        }
    }

    /**
     * Every branch returns RESULT_OK; in cache mode the only difference the caller sees is whether
     * the data Intent is present.
     */
    void finishWithResult(boolean complete) {
        // Cancelling in cache mode puts back the snapshot taken when loading started, which is
        // null if nothing was selected then.
        if (selectCacheMode) {
            if (!complete) {
                PhotoSelectManager.getInstance().selectedPhotos = selectedPhotos;
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_OK, new Intent());
            }
        } else {
            // Outside cache mode a cancel throws away the selection before committing, so the
            // commit records an empty choice.
            if (!complete) {
                PhotoSelectManager.getInstance().clear();
            }
            PhotoSelectManager.getInstance().commitSelection();
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Shows the manager's count in the badge and enables preview, done and quality only when it is
     * above zero.
     */
    void refreshSelection() {
        int count = PhotoSelectManager.getInstance().getCount();
        if (count > 0) {
            albumCountText.setVisibility(View.VISIBLE);
            albumCountText.setText(String.valueOf(count));
            previewText.setEnabled(true);
            completeText.setEnabled(true);
            completeView.setEnabled(true);
            qualityText.setEnabled(true);
        } else {
            albumCountText.setVisibility(View.INVISIBLE);
            previewText.setEnabled(false);
            completeText.setEnabled(false);
            completeView.setEnabled(false);
            qualityText.setEnabled(false);
        }
        // This only ever shows the quality switch; it never hides it again.
        if (showQualityType){
            qualityText.setVisibility(View.VISIBLE);
        }
        // Lets the album rows redraw, since the selection may have changed in a child screen.
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_bar_back:
                // Commits before the cancel path; outside cache mode finishWithResult then clears
                // and commits again.
                PhotoSelectManager.getInstance().commitSelection();
                finishWithResult(false);
                break;
            case R.id.tv_right:
                PhotoSelectManager.getInstance().commitSelection();
                finishWithResult(false);
                break;
            case R.id.album_preview_txt:
                // Same guards as a long-press: the preview needs grid cells and loaded albums.
                if (previewAdapter.getCount() == 0) {
                    return;
                }
                if (albums == null || albums.size() == 0) {
                    return;
                }
                SelectPreviewActivity.startSelectList(this, REQ_PRE_QUALITY);
                break;
            // Opens a three-item menu: original (with the total size of the selected files when it
            // is above zero), default, and compressed. The check icon marks the current quality,
            // and any value other than 1 or 2 marks default.
            case R.id.quality_txt:
                /*******************质量选择**********************/
                int count = PhotoSelectManager.getInstance().getCount();
                long cSize = 0;
                // File sizes are summed per selected photo; when the sum is 0 the plain original
                // label is shown without a size.
                for (int i = 0; i < count; i++) {
                    cSize += FileUtils.getFileSize(PhotoSelectManager.getInstance().getPhoto(i).imagePath);
                }
                String[] ss = new String[]{cSize==0?getString(R.string.chat_photo_btn_fullimage):String.format(getString(R.string.chat_photo_txt_fullimage), ImageFileUtils.formatFileSize(cSize)),
                        getString(R.string.chat_photo_txt_defaultimage), getString(R.string.chat_photo_txt_comimage)};

                int[] icons;
                if (qualityType == 1)
                    icons = new int[]{R.drawable.ic_me_selected, 0, 0};
                else if (qualityType == 2)
                    icons = new int[]{0, 0, R.drawable.ic_me_selected};
                else
                    icons = new int[]{0, R.drawable.ic_me_selected, 0};
                PopMenuAdapter popAdapter = new PopMenuAdapter(getApplicationContext(), ss, null);
                popAdapter.rightIcons = icons;
                PopMenu.showPopMenuWithOffsets(qualityText,1, popAdapter, 0, ScreenUtil.dp2px(-10.0f), ScreenUtil.dp2px(70.0f), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The menu order differs from the quality codes: item 0 sets 1 (original),
                        // item 1 sets 0 (default), item 2 sets 2 (compressed).
                        switch (position) {
                            case 0:
                                qualityType = 1;
                                PhotoSelectManager.getInstance().setQualityType(qualityType);
                                qualityText.setText(R.string.chat_photo_btn_fullimage);
                                StatisticsAgent.getInstance().onEvent("01060101");
                                break;
                            case 1:
                                qualityType = 0;
                                PhotoSelectManager.getInstance().setQualityType(qualityType);
                                qualityText.setText(R.string.chat_photo_btn_defaultimage);
                                break;
                            case 2:
                                qualityType = 2;
                                PhotoSelectManager.getInstance().setQualityType(qualityType);
                                qualityText.setText(R.string.chat_photo_btn_comimage);
                                StatisticsAgent.getInstance().onEvent("01060102");
                                break;
                        }
                    }
                });
                StatisticsAgent.getInstance().onEvent("01060100");
                break;
            case R.id.album_complete_view:
                PhotoSelectManager.getInstance().commitSelection();
                finishWithResult(true);
                // finish does not stop this method, so the event is still recorded after finishing
                // is requested.
                StatisticsAgent.getInstance().onEvent("02025000");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child results are ignored, and the screen stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PRE_QUALITY:
                    // The preview reports completion through the result_is_complete extra;
                    // otherwise the grid drops cells whose files vanished and the counters are
                    // refreshed.
                    if (data!=null&&data.getBooleanExtra("result_is_complete",false)){
                        finishWithResult(true);
                    }else {
                        previewAdapter.removeMissingPhotos();
                        refreshSelection();
                    }
                    break;
                /***
                 * 正常选择界面返回（非预览）
                 */
                case REQ_SELECTED_PHOTO:
                    // A completed result finishes here but does not break, so the quality update
                    // below still runs; only the cancel result leaves the switch early.
                    if (data!=null){
                        if (data.getBooleanExtra("result_is_complete",false)){
                            finishWithResult(true);
                        }else if (data.getBooleanExtra("Result_IS_cancel", false)){
                            finishWithResult(false);
                            break;
                        }
                        if (showQualityType) {
                            qualityType = data.getIntExtra("result_qualitytype", qualityType);
                            updateQualityText();
                        }
                    }
                    break;
                case REQ_CAMERA_CAPTURE:
                    // The capture path is read from a static field on the manager, so it must have
                    // been set before the camera was started.
                    final String sourcePath = PhotoSelectManager.cameraImagePath;
                    if (!TextUtils.isEmpty(sourcePath)) {
                        File file = new File(sourcePath);
                        if (!file.exists()) {
                            return;
                        }
                        showWaitingDialog(getString(R.string.msg_waiting), true);
                        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                            @Override
                            protected Object computeResult(Object data) {
                                // The capture is compressed to screen size. If that produces a
                                // different file that exists, the original is deleted and the
                                // compressed copy is added under the Camera folder; otherwise the
                                // original is added under the folder name with its slash removed.
                                String tempPath = ImageFileUtils.compressImage(SelectAlbumActivity.this, sourcePath, screenWidth, screenHeight);
                                if (tempPath != null && new File(tempPath).exists() && !tempPath.equals(sourcePath)) {
                                    FileUtils.deleteFile(sourcePath);
                                    PhotoSelectManager.getInstance().addPhoto(tempPath, "Camera", true, qualityType);
                                } else {
                                    PhotoSelectManager.getInstance().addPhoto(sourcePath, "/LINK Messenger".replace("/", ""), true, qualityType);
                                }
                                // The capture is committed right away, so the screen always
                                // finishes with an empty data Intent once the dialog closes,
                                // without going through finishWithResult.
                                PhotoSelectManager.getInstance().commitSelection();
                                return false;
                            }

                            @Override
                            protected void onResult(Object data) {
                                showWaitingDialog(null, false);
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything is released so that the pending load task and delayed runnable
        // return early.
        destroyed = true;
        AlbumUtil.clear();
        if (albums != null) {
            albums.clear();
            albums = null;
        }
        super.onDestroy();
        // Flagged on the grid adapter after super.onDestroy, and the image loader's memory cache
        // is dropped along with the album data.
        if (previewAdapter != null)
            previewAdapter.released = true;
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these five options are saved; fresh and qualityType are not, which matches what
        // onCreate reads back.
        outState.putBoolean("extrs_is_selectcache", selectCacheMode);
        outState.putInt("extrs_max_SelecteNumber", maxSelectNumber);
        outState.putBoolean("extrs_is_show_camera", showCamera);
        outState.putBoolean("extrs_is_reg", registerMode);
        outState.putBoolean("extrs_isshow_qualitytype",showQualityType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is treated as a cancel, and it is reported as handled by
        // returning false; repeated back events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            PhotoSelectManager.getInstance().commitSelection();
            finishWithResult(false);
        } else
            return super.onKeyDown(keyCode, event);
        return false;
    }
}
