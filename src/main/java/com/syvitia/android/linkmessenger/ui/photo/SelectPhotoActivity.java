/*
 * Shows a grid of one device photo album so the user can pick up to a set number of images,
 * keeping the selection in the shared PhotoSelectManager singleton. Callers launch it through the
 * static starters, which pack options into Intent extras. onCreate reads those options, or the
 * saved state, configures the manager, wires the views and scans albums on a background task;
 * onResult then fills the grid. Taps update the counter and buttons, and results from the preview,
 * album list and camera come back through onActivityResult. The activity finishes only through
 * finishWithResult, which reports completion, change or cancel flags plus the quality type.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SelectPhotoAdapter;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.app.common.util.ImageUtils;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.widget.LoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {

    static final        String            TAG                = SelectPhotoActivity.class.getSimpleName();

    // 标题view占位控件
    View              backView;        // 返回
    TextView          titleText;       // 标题
    /**
     * Button that opens the image-quality menu; it is shown only when showQualityType is set.
     */
    TextView          qualityText;
    LoadingView       loadingView;
    GridView          gridView;
    SelectPhotoAdapter photoAdapter;
    List<SelectAlbumBean> albums;
    SelectAlbumBean      currentAlbum;
    /**
     * Snapshot of the manager's selection taken in loadData; cancel and back copy it back into the
     * manager to drop changes made on this screen.
     */
    List<SelectPhotoBean> selectedPhotos;
    int screenWidth;
    int screenHeight;
    private View bottomLayout;

    private TextView countText;        // 已选图片数量
    private TextView previewText;    // 预览
    private TextView completeText;    // 完成
    private TextView cancelText;    // 取消

    private View     completeView;    // 完成

    private Handler  mHandler              = new Handler();

    // 参数
    boolean selectCache   = false;
    boolean showCamera    = false;        // 是否显示照相机按钮
    boolean selectionChanged = false;
    /**
     * In album-fragment mode a cancel restores the selection snapshot in finishWithResult.
     */
    private boolean albumFragment       = false;
    boolean openNew        = true;            // 是否首次打开
    String         albumName;                          // 相册名称
    int    maxSelectNumber;                        // 最大选择
    int    photoPosition;                    // 照片位置
    int    albumPosition;                    // 相册位置
    /**
     * Checked by the load callbacks and the delayed refresh so they do nothing once onDestroy has
     * run.
     */
    boolean destroyed          = false;
    boolean showQualityType;
    /**
     * Quality type: 0 uses the default label, 1 the full-image label and 2 the compressed label.
     */
    int       qualityType = 0;

    /**
     * Packs the options into the extras that onCreate reads back and starts the activity for a
     * result under the caller's request code.
     */
    public static void start(Activity activity, int requestCode, boolean selectCache, boolean showCamera, int maxSelectNumber, String albumName, int albumPosition, int photoPosition, boolean isOpenNew, int qualityType) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("extrs_is_selectcache", selectCache);
        intent.putExtra("extrs_is_show_camera", showCamera);
        intent.putExtra("extrs_max_SelecteNumber", maxSelectNumber);
        intent.putExtra("extrs_album_name", albumName);
        intent.putExtra("extrs_album_position", albumPosition);
        intent.putExtra("extrs_photo_position", photoPosition);
        intent.putExtra("extrs_is_open_new", true);
        intent.putExtra("extrs_isshow_qualitytype", isOpenNew);
        intent.putExtra("extrs_qualitytype", qualityType);
        activity.startActivityForResult(intent,
                                        requestCode);
    }
    /**
     * Starts the picker in album-fragment mode. Selection caching is forced on, the grid opens at
     * the top, and the album-fragment flag makes a cancel restore the entry snapshot of the
     * selection.
     */
    public static void startAlbumFragment(Activity activity, int requestCode,
                                     boolean selectCache, boolean showCamera,
                                     int maxSelectNumber, String albumName,
                                     int albumPosition, int photoPosition, boolean isOpenNew , int qualityType) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("extrs_is_selectcache", true);
        intent.putExtra("extrs_is_show_camera", showCamera);
        intent.putExtra("extrs_max_SelecteNumber", maxSelectNumber);
        intent.putExtra("extrs_album_name", albumName);
        intent.putExtra("extrs_album_position", albumPosition);
        intent.putExtra("extrs_photo_position", 0);
        intent.putExtra("extrs_is_albumfragment", true);
        intent.putExtra("extrs_is_open_new", true);
        intent.putExtra("extrs_isshow_qualitytype", isOpenNew);
        intent.putExtra("extrs_qualitytype", qualityType);
        activity.startActivityForResult(intent,
                7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selphoto);
        // A recreated activity takes its options from the saved Bundle so it reopens the same
        // album and scroll position. A fresh launch reads the same keys from the Intent.
        if (savedInstanceState != null) {
            openNew = savedInstanceState.getBoolean("extrs_is_open_new", true);
            selectCache = savedInstanceState.getBoolean("extrs_is_selectcache", false);
            showCamera = savedInstanceState.getBoolean("extrs_is_show_camera", false);
            albumFragment = savedInstanceState.getBoolean("extrs_is_albumfragment", false);
            showQualityType = savedInstanceState.getBoolean("extrs_isshow_qualitytype");
            maxSelectNumber = savedInstanceState.getInt("extrs_max_SelecteNumber", 1);
            albumName = savedInstanceState.getString("extrs_album_name");
            photoPosition = savedInstanceState.getInt("extrs_photo_position");
            albumPosition = savedInstanceState.getInt("extrs_album_position");
        } else {
            openNew = getIntent().getBooleanExtra("extrs_is_open_new", true);
            selectCache = getIntent().getBooleanExtra("extrs_is_selectcache", false);
            showCamera = getIntent().getBooleanExtra("extrs_is_show_camera", false);
            albumFragment = getIntent().getBooleanExtra("extrs_is_albumfragment", false);
            showQualityType = getIntent().getBooleanExtra("extrs_isshow_qualitytype", false);
            qualityType = getIntent().getIntExtra("extrs_qualitytype", 0);
            maxSelectNumber = getIntent().getIntExtra("extrs_max_SelecteNumber", 1);
            albumName = getIntent().getStringExtra("extrs_album_name");
            photoPosition = getIntent().getIntExtra("extrs_photo_position", 0);
            albumPosition = getIntent().getIntExtra("extrs_album_position", 0);

        }
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        // The manager is a process-wide singleton, so the limits written here stay in place after
        // this activity ends.
        PhotoSelectManager.getInstance().maxCount = maxSelectNumber;
        // Large GIFs are allowed only when selection caching is off.
        if (selectCache) {
            PhotoSelectManager.getInstance().allowLargeGif = false;
        } else {
            PhotoSelectManager.getInstance().allowLargeGif = true;
        }
        // title view
        backView = findViewById(R.id.photo_back_view);
        previewText = (TextView) findViewById(R.id.photo_preview_text);
        completeText = (TextView) findViewById(R.id.photo_complete_text);
        titleText = (TextView) findViewById(R.id.photo_title_txt);
        cancelText = (TextView) findViewById(R.id.photo_cancel_txt);
        countText = (TextView) findViewById(R.id.photo_count_txt);
        gridView = (GridView) findViewById(R.id.photo_gridview);
        loadingView = (LoadingView) findViewById(R.id.photo_loading_view);
        bottomLayout = findViewById(R.id.photo_bottom_layout);
        qualityText = (TextView) findViewById(R.id.quality_txt);
        // The counter, preview and complete controls start hidden or disabled. refreshSelection at
        // the end of setup turns them on if the manager already holds selected photos.
        countText.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.setText(R.string.msg_operating);
        // Back stays invisible until onResult, so it cannot open the album list before the albums
        // have loaded.
        backView.setVisibility(View.INVISIBLE);
        backView.setOnClickListener(SelectPhotoActivity.this);
        previewText.setEnabled(false);
        completeText.setEnabled(false);
        previewText.setOnClickListener(SelectPhotoActivity.this);
        qualityText.setOnClickListener(SelectPhotoActivity.this);
        completeView = findViewById(R.id.photo_complete_view);
        completeView.setOnClickListener(SelectPhotoActivity.this);
        cancelText.setOnClickListener(SelectPhotoActivity.this);
        // grid view
        photoAdapter = new SelectPhotoAdapter(this);
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, null));
        gridView.setAdapter(photoAdapter);
        // 底部显示
        qualityText.setVisibility(View.GONE);
        photoAdapter.listener =new SelectPhotoAdapter.PhotoActionListener() {

            @Override
            public final void onPhotoClick(int position) {
                selectionChanged = true;
                // With a one-photo limit, a tap ends the picker at once as completed. Otherwise
                // the tapped position is kept for onSaveInstanceState, and the counter and buttons
                // are refreshed.
                if (PhotoSelectManager.getInstance().maxCount == 1) {
                    finishWithResult(true, false);
                } else {
                    photoPosition = position;
                    PhotoSelectManager.getInstance().setQualityType(qualityType);
                    refreshSelection();
                }
            }

            @Override
            public final void onPhotoLongClick(int position) {
                // Ignores long presses before albums have loaded or with an out-of-range index.
                // Otherwise it opens the preview at that photo under request code 1, which
                // onActivityResult handles.
                if (photoAdapter.getCount() == 0 || albums == null
                        || albums.size() == 0) {
                    return;
                }
                if (position < 0 || position >= photoAdapter.getCount()) {
                    return;
                }
                SelectPreviewActivity.startPreview(SelectPhotoActivity.this, 1, albumName,
                        albumPosition, position);
            }
        };
        refreshSelection();

        loadingView.setVisibility(View.VISIBLE);
        // Album scanning runs as a background task. computeResult calls loadData, and onResult
        // then fills the views from the fields that loadData set.
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {

            @Override
            protected final Object computeResult(Object params) {
                return loadData(params);
            }

            @Override
            protected final void onResult(Object combo) {
                // The activity may be destroyed while albums load. onDestroy sets destroyed first,
                // so this check stops updates to a finished screen.
                if (destroyed) {
                    return;
                }
                backView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (showQualityType) {
                    // The first already-selected photo decides the quality type, so returning to
                    // the picker keeps the earlier choice. Any value other than 0, 1 or 2 leaves
                    // the label unset.
                    if (selectedPhotos != null && selectedPhotos.size()>0) {
                        qualityType = selectedPhotos.get(0).qualityType;
                    }
                    switch (qualityType) {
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
                if (currentAlbum != null) {
                    titleText.setText(currentAlbum.content);
                    photoAdapter.setPhotos(currentAlbum.imageList, false,currentAlbum.content);
                }
                // Position 0 is already the top of the grid, so scrolling happens only for
                // positions 1 through count-1. For example, a saved position of 40 in an album of
                // 30 photos is ignored.
                if (photoAdapter.getCount() > 0 && photoPosition > 0 && photoPosition < photoAdapter.getCount()) {
                    gridView.setSelection(photoPosition);
                }
                // An empty current album on a first open hands over to the album list under
                // request code 3. An OK result for that code finishes this picker as completed.
                if (photoAdapter.getCount() == 0 && openNew) {
                    SelectAlbumActivity.startWithOptions(SelectPhotoActivity.this, 3, selectCache, showCamera, maxSelectNumber, null, 0, 0, false, showQualityType);
                }
            }

            // Copies the manager's current selection into the snapshot, loads the albums and picks
            // the current one. It returns false when there are no albums or the activity is gone.
            // A caught exception or OutOfMemoryError is only logged and still yields true.
            private Boolean loadData(Object params) {
                try {
                    SelectAlbumBean dcimAlbum = null;
                    selectedPhotos = new ArrayList<>();
                    selectedPhotos.addAll(PhotoSelectManager.getInstance().selectedPhotos);
                    albums = AlbumUtil.getInstance().loadAlbums(false);
                    if (albums == null || albums.size() == 0) {
                        return false;
                    }
                    // An album index saved from an earlier, longer list falls back to the first
                    // album.
                    if (albumPosition >= albums.size()) {
                        albumPosition = 0;
                    }
                    if (destroyed) {
                        return false;
                    }
                    currentAlbum = albums.get(albumPosition);
                    // The search runs only when a name was given and the album at the index does
                    // not already carry it. Example: name Camera with albums All, DCIM, Camera
                    // records DCIM at index 1, then matches Camera at index 2 and returns with
                    // albumPosition 2. Camera and DCIM ignore case; other names need an exact,
                    // case-sensitive match.
                    if (!TextUtils.isEmpty(albumName) && !currentAlbum.content.equals(albumName)) {
                        int size = albums.size();
                        int dcimPosition = 0;
                        for (int i = 0; i < size; i++) {
                            SelectAlbumBean albumBean = albums.get(i);
                            // the search stops at the first album without a name
                            if (TextUtils.isEmpty(albumBean.content)) {
                                break;
                            }
                            if (albumName.equals("Camera")) {
                                if (albumBean.content
                                        .equalsIgnoreCase("Camera")) {
                                    currentAlbum = albumBean;
                                    albumPosition = i;
                                    return true;
                                } else if (albumBean.content
                                        .equalsIgnoreCase("DCIM")) {
                                    dcimAlbum = albumBean;
                                    dcimPosition = i;
                                }
                            } else if (albumBean.content.equals(albumName)) {
                                currentAlbum = albumBean;
                                albumPosition = i;
                                break;
                            }
                        }
                        // without a Camera album, fall back to the last DCIM album
                        if (dcimAlbum != null) {
                            currentAlbum = dcimAlbum;
                            albumPosition = dcimPosition;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                } catch (OutOfMemoryError e) {
                    Logger.error(TAG, e.getMessage());
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-photo limit hides the bottom bar, since a tap already completes the pick.
        if (PhotoSelectManager.getInstance().maxCount == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the counter and buttons with the manager's count. With 3 photos selected, the counter
     * shows 3 and preview, complete and quality are enabled; with 0, the counter is hidden and all
     * four are disabled. This method only ever makes the quality button visible, never hides it.
     */
    final void refreshSelection() {
        int count = PhotoSelectManager.getInstance().getCount();
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
            previewText.setEnabled(true);
            completeText.setEnabled(true);
            completeView.setEnabled(true);
            qualityText.setEnabled(true);
        } else {
            countText.setVisibility(View.INVISIBLE);
            previewText.setEnabled(false);
            completeText.setEnabled(false);
            completeView.setEnabled(false);
            qualityText.setEnabled(false);
        }
        if(showQualityType) {
            qualityText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Request code 1 is the preview, 3 the album list, and 100 a
        // camera capture whose file path the manager holds.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // A preview closed with complete ends this picker too. Otherwise the selection
                    // may have changed there, so removeMissingPhotos and a refresh run after a 200
                    // ms delay, skipped if the activity is gone by then.
                    if (data != null && data.getBooleanExtra("result_is_complete", false)) {
                        finishWithResult(true, false);
                    } else {
                        selectionChanged = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                photoAdapter.removeMissingPhotos();
                                refreshSelection();
                            }
                        }, 200l);
                    }
                }
                break;
                case 3:
                    finishWithResult(true, false);
                    break;
                case 100:
                    final String cameraPath = PhotoSelectManager.cameraImagePath;
                    // An empty path or a file that does not exist leaves the picker open and
                    // unchanged.
                    if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                        showLoading(getString(R.string.msg_waiting), true);
                        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                            @Override
                            protected final Object computeResult(Object params) {
                                // The capture is compressed to screen size on the background task.
                                // If that yields a different existing file, the raw capture is
                                // deleted and the compressed copy is added. Otherwise the raw file
                                // itself is added under the other album label. onResult does not
                                // read the returned boolean.
                                String resultPath = ImageUtils.compressImage(SelectPhotoActivity.this, cameraPath, screenWidth, screenHeight);
                                if (resultPath != null
                                        && new File(resultPath).exists() && !resultPath.equals(cameraPath)) {
                                    // 删除内部拍照文件
                                    FileUtils.deleteFile(cameraPath);
                                    PhotoSelectManager.getInstance().addImage(resultPath, "Camera", true, 0,false);
                                } else {
                                    PhotoSelectManager.getInstance().addImage(cameraPath, "/LINK Messenger".replace("/",""), true, 1);
                                }
                                return false;
                            }

                            @Override
                            protected final void onResult(Object combo) {
                                // Once the capture is added to the selection, the picker closes as
                                // completed and the loading indicator is hidden.
                                finishWithResult(true, false);
                                showLoading(null, false);
                            }
                        });
                    }
                    break;

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the options that onCreate reads back on recreation, under the same keys as the
        // launch extras.
        outState.putBoolean("extrs_is_open_new", openNew);
        outState.putBoolean("extrs_is_selectcache", selectCache);
        outState.putBoolean("extrs_is_show_camera", showCamera);
        outState.putInt("extrs_max_SelecteNumber", maxSelectNumber);
        outState.putString("extrs_album_name", albumName);
        outState.putInt("extrs_photo_position", photoPosition);
        outState.putInt("extrs_album_position", albumPosition);
        outState.putBoolean("extrs_is_albumfragment", albumFragment);
        outState.putBoolean("extrs_isshow_qualitytype", showQualityType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_back_view:
                // On a first open, back leads to the album list under request code 3 instead of
                // closing. Otherwise the picker closes as neither complete nor cancelled.
                if (openNew) {
                    SelectAlbumActivity.startWithQuality(this, 3, selectCache,
                            showCamera, maxSelectNumber, null, 0, 0, false, showQualityType,qualityType);
                } else {
                    finishWithResult(false, false);
                }
                break;
            case R.id.photo_cancel_txt:
                // On a first open, cancel restores the loadData snapshot, dropping changes made on
                // this screen, then shows the album list. Otherwise it finishes with the cancel
                // flag.
                if (openNew) {
                    PhotoSelectManager.getInstance().selectedPhotos = selectedPhotos;
                    SelectAlbumActivity.startWithQuality(this, 3, selectCache,
                            showCamera, maxSelectNumber, null, 0, 0, false, showQualityType,qualityType);
                } else {
                    finishWithResult(false, true);
                }
                break;
            case R.id.photo_preview_text:
                // Preview needs loaded photos and albums; before loading finishes, the tap does
                // nothing.
                if (photoAdapter.getCount() != 0 && albums != null
                        && albums.size() != 0) {
                    SelectPreviewActivity.startSelectList(this, 1);
                }
                break;
            case R.id.photo_complete_view:
                // Records the album name, album index and scroll position in the manager before
                // finishing, so they stay available after this screen closes.
                PhotoSelectManager photoSelectManager = PhotoSelectManager.getInstance();
                photoSelectManager.currentAlbum = albumName;
                photoSelectManager.lastPosition = albumPosition;
                photoSelectManager.lastOffset = photoPosition;
                finishWithResult(true, false);
                StatisticsAgent.getInstance().onEvent("02025000");
                break;
            case R.id.quality_txt: {
                // Totals the file sizes of all selected photos for the full-image menu label; a
                // total of 0 uses the plain label. Menu rows run full, default, compressed, which
                // differs from the type numbers: row 0 sets type 1, row 1 sets type 0 and row 2
                // sets type 2.
                int count = PhotoSelectManager.getInstance().getCount();
                long sumSize = 0l;
                for (int i = 0; i < count; i++) {
                    SelectPhotoBean selectPhotoBean = PhotoSelectManager.getInstance().getPhoto(i);
                    sumSize += FileUtils.getFileSize(selectPhotoBean.imagePath);
                }
                String[] strs = new String[]{sumSize == 0 ? getString(R.string.chat_photo_btn_fullimage) : String.format(getString(R.string.chat_photo_txt_fullimage), ImageUtils.formatSize(sumSize)), getString(R.string.chat_photo_txt_defaultimage), getString(R.string.chat_photo_txt_comimage)};
                int[] rightIcon;
                // The check icon marks the row of the current type. Type 1 marks row 0, type 2
                // marks row 2, and 0 or any other value marks row 1.
                if (qualityType == 1) {
                    rightIcon = new int[]{R.drawable.ic_me_selected, 0, 0};
                } else if (qualityType == 2) {
                    rightIcon = new int[]{0, 0, R.drawable.ic_me_selected};
                } else {
                    rightIcon = new int[]{0, R.drawable.ic_me_selected, 0};
                }
                PopMenuAdapter adapter = new PopMenuAdapter(this.getApplicationContext(), strs, null);
                adapter.rightIcons = rightIcon;
                PopMenu.showPopMenuWithOffsets(
                        qualityText, 1,
                        adapter,
                        0, ScreenUtil.dpToPx(-10.0F),ScreenUtil.dpToPx(70.0F),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int
                                    position, long id) {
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
            }
            break;

        }
    }

    /**
     * Builds the result and finishes. A completed pick carries only the complete flag. Otherwise
     * the result reports whether the selection changed, forced true when the adapter has a
     * selection, and whether this was a cancel. The quality type is added only when the quality
     * option is shown, and the result code is RESULT_OK on every path.
     */
    final void finishWithResult(boolean isComplete, boolean isCancel) {
        if (isCancel && albumFragment) {
            PhotoSelectManager.getInstance().selectedPhotos = selectedPhotos;
        }
        Intent intent = new Intent();
        if (isComplete) {
            intent.putExtra("result_is_complete", isComplete);
        } else {
            if (photoAdapter.hasSelection()) {
                selectionChanged = true;
            }
            intent.putExtra("result_is_change_select", selectionChanged);
            intent.putExtra("Result_IS_cancel", isCancel);
        }
        // AlbumUtil's loaded data is cleared only on a first open.
        if(openNew) AlbumUtil.clear();
        if (showQualityType) {
            intent.putExtra("result_qualitytype", qualityType);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Set before anything else so pending load and delayed callbacks see it. The adapter is
        // then flagged released, and the image loader's memory cache is cleared.
        destroyed = true;
        super.onDestroy();
        if (photoAdapter != null) {
            photoAdapter.released = true;
        }
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press restores the snapshot on a first open and closes as not complete.
        // Repeat events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (openNew) {
                PhotoSelectManager.getInstance().selectedPhotos = selectedPhotos;
            }
            finishWithResult(false, false);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
