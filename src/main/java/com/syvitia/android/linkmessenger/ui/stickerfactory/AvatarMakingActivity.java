/*
 * Builds a face sticker by laying a chosen face template over either a live camera shot or a
 * picture picked from the album, then masking that image and passing the saved file to
 * StickerFaceSelectActivity. The three parallel arrays become a list of AvatarMakeBean entries
 * shown in a gallery, and picking one swaps the overlay drawn in the viewfinder. The mode field
 * drives the screen: camera mode shows the SurfaceView preview, which is opened from
 * surfaceCreated or straight from onResume when the surface survived a pause, while photo mode
 * shows a zoomable view of the picked file. The shutter either takes a picture, finishing in
 * onPictureTaken, or grabs the picture view's drawing cache, and both paths apply the current
 * template's mask through FaceMaskUtil.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvitia.common.AppLogger;
import com.syvitia.common.DisplayUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.sticker.face.AvatarGalleryAdapter;
import com.syvitia.android.linkmessenger.model.AvatarMakeBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.camera.CameraConfigManager;
import com.syvitia.android.linkmessenger.ui.camera.CameraManager;
import com.syvitia.android.linkmessenger.ui.camera.CaptureActivityHandler;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.android.linkmessenger.ui.widget.AdjustHeightImageView;
import com.syvitia.android.linkmessenger.ui.widget.DetialGallery;
import com.syvitia.android.linkmessenger.ui.widget.TouchImageView;
import com.syvitia.android.linkmessenger.utils.FaceMaskUtil;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionUtils;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarMakingActivity extends BaseActivity implements Camera.PictureCallback, SurfaceHolder.Callback,
        View.OnClickListener {

    /**
     * The three arrays are read together by index in onCreate, so they must keep the same length
     * and order; entry i of each describes one template.
     */
    public static final String[] FACE_SHOW_PATHS = {
            "face/face/face_show_2.png",
            "face/face/face_show_3.png",
            "face/face/face_show_4.png",
            "face/face/face_show_5.png",
            "face/face/face_show_6.png"};

    /**
     * Mask image per template, loaded from assets and applied to the captured picture when the
     * shutter fires.
     */
    public static final String[] FACE_MASK_PATHS = {
            "face/face/face_mask_2.png",
            "face/face/face_mask_3.png",
            "face/face/face_mask_4.png",
            "face/face/face_mask_5.png",
            "face/face/face_mask_6.png"};

    /**
     * Drawable id per template, passed twice into each AvatarMakeBean.
     */
    public static final int[] FACE_TYPE_IDS = {
            R.drawable.facetype_2,
            R.drawable.facetype_3,
            R.drawable.facetype_4,
            R.drawable.facetype_5,
            R.drawable.facetype_6};

    private SurfaceView previewView;// 预览页面
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; startPreview uses it to choose
     * between opening the camera at once and waiting for the surface callback.
     */
    boolean surfaceReady;// surface状态
    /**
     * Comes from the pic_path extra or from the album result; in photo mode it is loaded as a file
     * URI.
     */
    private String picturePath;// 图片路径
    /**
     * Created only after camera setup succeeds; cleared at the start of startPreview and in
     * stopPreview.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * Sets no action_type, so onCreate falls back to camera mode; the flag lets the one-time
     * prompt dialog appear.
     */
    public static void launchFaceFirst(Context context) {
        Intent intent = new Intent(context, AvatarMakingActivity.class);
        intent.putExtra("face_first_into", true);
        context.startActivity(intent);
    }

    /**
     * Opens the activity in camera mode by setting action_type to 1.
     */
    public static void launchCamera(Context context, int requestCode) {
        Intent intent = new Intent(context, AvatarMakingActivity.class);
        intent.putExtra("action_type", 1);
        context.startActivity(intent);
    }

    /**
     * Opens in photo mode; applyMode then shows the file at this path in the zoomable picture
     * view.
     */
    public static void launchWithPicture(Context context, String path) {
        Intent intent = new Intent(context, AvatarMakingActivity.class);
        intent.putExtra("action_type", 2);
        intent.putExtra("pic_path", path);
        context.startActivity(intent);
    }

    /**
     * Shows the current template overlay; its size-change callback drives the relayout of the
     * preview or picture area.
     */
    private AdjustHeightImageView viewfinderView;

    private LinearLayout localPromptLayout;// 图片显示提示
    private ImageView switchCameraView;// 切换摄像机
    private ImageView cameraView; // 照相
    private ImageView leftView; // 左边按钮(显示相册)
    private ImageView okView; // 右边ok按钮
    private DetialGallery faceGallery;// 表情选择
    private AvatarGalleryAdapter faceAdapter;

    private boolean faceFirstInto;

    private List<AvatarMakeBean> avatarList;
    private AvatarMakeBean currentAvatar;

    RelativeLayout faceDetectLayout;

    /**
     * Starts in camera mode; an album pick switches it to ACTION_TYPE_AFTER_PHOTO and a photo-mode
     * capture switches it back.
     */
    int mode = ACTION_TYPE_CAMERA;
    public static final int ACTION_TYPE_CAMERA = 1; // 直接摄像机
    public static final int ACTION_TYPE_AFTER_PHOTO = 2;//照片选择后

    TouchImageView picView;

    private CameraManager cameraManager;
    /**
     * -1 means no camera chosen yet, in which case startCameraPreview picks the back camera first
     * and the front camera second.
     */
    private int cameraId = -1;
    private boolean useFrontCamera = false;//使用前置摄像头



    /**
     * The screen runs full screen without the shared title bar.
     */
    @Override
    protected final boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected final BasePresenter createPresenter() {
        return new FacePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen is requested before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_avatar_making);

        // Entry i pairs the show image, mask image and drawable id at the same index of the three
        // arrays.
        avatarList = new ArrayList<AvatarMakeBean>();
        for (int i = 0; i < FACE_SHOW_PATHS.length; i++) {
            AvatarMakeBean avatarMakeBean = new AvatarMakeBean(FACE_SHOW_PATHS[i], FACE_MASK_PATHS[i], FACE_TYPE_IDS[i], FACE_TYPE_IDS[i]);
            avatarList.add(avatarMakeBean);
        }

        Intent intent = getIntent();
        // A missing action_type means camera mode, and a missing pic_path leaves picturePath null,
        // which applyMode skips.
        mode = intent.getIntExtra("action_type", ACTION_TYPE_CAMERA);
        faceFirstInto = intent.getBooleanExtra("face_first_into", false);
        picturePath = intent.getStringExtra("pic_path");

        localPromptLayout = (LinearLayout) findViewById(R.id.ll_local_prompt);
        viewfinderView = (AdjustHeightImageView) findViewById(R.id.viewfinder_view);
        previewView = (SurfaceView) findViewById(R.id.preview_view);

        // 大头贴
        currentAvatar = avatarList.get(2);
        // Index 2 is the starting template and matches faceGallery.setSelection(2) below; its
        // bitmap is loaded here when needed because the viewfinder sizing right after reads its
        // dimensions.
        if (currentAvatar.faceBitmap == null) {
            prepareFaceData();
            currentAvatar.faceBitmap = FacePresenter.loadAssetBitmap(this, currentAvatar.faceShow);
        }

        // The viewfinder width is fixed by a dimension and its height keeps the template's aspect,
        // e.g. a 300x400 bitmap with a 240px width gives 240*400/300 = 320px; integer division
        // truncates.
        int width = currentAvatar.faceBitmap.getWidth();
        int height = currentAvatar.faceBitmap.getHeight();
        int dimensionPixelSize = getResources().getDimensionPixelOffset(R.dimen.sticker_camera_face_show_width);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewfinderView.getLayoutParams();
        lp.width = dimensionPixelSize;
        lp.height = dimensionPixelSize * height / width;
        showFaceBitmap(currentAvatar);

        faceDetectLayout = (RelativeLayout) findViewById(R.id.face_dect_layout);
        picView = (TouchImageView) findViewById(R.id.iv_pic);
        // The drawing cache is needed so a photo-mode capture can read exactly what the view
        // shows, including the user's pan and zoom.
        picView.setDrawingCacheEnabled(true);

        viewfinderView.setSizeChangeListener(new AdjustHeightImageView.SizeChangeListener() {
                                                 @Override
                                                 public void onSizeChange(int w, int h, int oldw, int oldh) {
                                                     // In camera mode the preview is resized only once
                                                     // the surface exists; in photo mode the picture view
                                                     // becomes a square of the face width and its
                                                     // container a square of the parent width.
                                                     if (surfaceReady && mode==ACTION_TYPE_CAMERA) {
                                                         adjustPreviewSize();
                                                     } else if (mode == ACTION_TYPE_AFTER_PHOTO) {
                                                         int dimensionPixelSize =
                                                                 getResources().getDimensionPixelOffset(R.dimen.sticker_camera_face_show_width);

                                                         RelativeLayout.LayoutParams layoutPic = (RelativeLayout.LayoutParams) picView.getLayoutParams();
                                                         layoutPic.width = dimensionPixelSize;
                                                         layoutPic.height = dimensionPixelSize;

                                                         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) faceDetectLayout.getLayoutParams();
                                                         lp.width = getResources().getDimensionPixelOffset(R.dimen.sticker_camera_face_show_parent_width);
                                                         lp.height = lp.width;
                                                     }
                                                 }
                                             }
        );

        // face gallery
        faceGallery = (DetialGallery) findViewById(R.id.ga_list);
        // The adapter gets the same list as avatarList, so gallery positions and list indices line
        // up.
        faceAdapter = new AvatarGalleryAdapter(this, avatarList);
        faceGallery.setAdapter(faceAdapter);
        faceGallery.setGravity(Gravity.CENTER_HORIZONTAL);
        // Preselecting index 2 keeps the gallery in step with currentAvatar chosen above.
        faceGallery.setSelection(2);
        faceGallery.setSpacing(DisplayUtil.scaleSize(getResources().getDimensionPixelOffset(R.dimen.SmallMargin)));
        faceGallery.setOnItemSelectedListener(itemSelectedListener);

        findViewById(R.id.ll_sel).setOnClickListener(this);
        switchCameraView = (ImageView) findViewById(R.id.switch_camera);
        cameraView = (ImageView) findViewById(R.id.iv_camera);
        leftView = (ImageView) findViewById(R.id.iv_left);
        okView = (ImageView) findViewById(R.id.iv_ok);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        leftView.setOnClickListener(this);


        // Cleared before applyMode so the camera is not opened until surfaceCreated reports a
        // surface.
        surfaceReady = false;
        applyMode(this.mode);

        // The prompt shows only when launched through launchFaceFirst and the stored flag is still
        // true, with true as the default; the flag is then saved as false so the prompt appears
        // once.
        if (faceFirstInto && SystemConfig.getInstance().getBoolean("face_first_into", true)) {
            FacePromptDialogFragment promptDialogFragment = new FacePromptDialogFragment();
            promptDialogFragment.show(fragmentManager, FacePromptDialogFragment.class.getSimpleName());
            SystemConfig.getInstance().putBoolean("face_first_into", false);
            SystemConfig.getInstance().commit();
        }

    }

    /**
     * Toggles visibility between the camera preview with its switch button and the picture view
     * with its OK button and prompt; photo mode also loads picturePath when it is non-empty.
     */
    private void applyMode(int mode) {
        if (mode == ACTION_TYPE_CAMERA) {
            previewView.setVisibility(View.VISIBLE);
            picView.setVisibility(View.GONE);
            switchCameraView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.GONE);
            localPromptLayout.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.GONE);
            switchCameraView.setVisibility(View.GONE);
            okView.setVisibility(View.VISIBLE);
            picView.setVisibility(View.VISIBLE);
            localPromptLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(picturePath)) {
                // ImageLoader takes URIs, so the plain file path gets the file scheme prefix.
                String imageUrl = "file://" + picturePath;
                ImageLoader imageLoader = ImageLoader.getInstance();
                ImageOptions.getInstance();
                imageLoader.displayImage(imageUrl, picView, ImageOptionUtils.getDisplayOptions());
            }
        }
    }

    /**
     * A null bean is ignored; a template whose bitmap is not yet loaded is read from assets first
     * and cached on the bean for later selections.
     */
    private void showFaceBitmap(AvatarMakeBean avatarMakeBean) {
        if (avatarMakeBean != null) {
            Bitmap bitmap = avatarMakeBean.faceBitmap;
            if (bitmap == null) {
                prepareFaceData();
                avatarMakeBean.faceBitmap = FacePresenter.loadAssetBitmap(this, avatarMakeBean.faceShow);
                bitmap = avatarMakeBean.faceBitmap;
            }
            viewfinderView.setImageBitmap(bitmap);
        }
    }

    /**
     * Keeps the adapter's highlighted index, currentAvatar and the viewfinder overlay in step with
     * the gallery selection.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            // The adapter is refreshed only when the index really changes, so repeated callbacks
            // for the same item do not rebind the list.
            if (faceAdapter.selectedIndex != position) {
                faceAdapter.selectedIndex = position;
                faceAdapter.notifyDataSetChanged();
            }
            // Taking the position modulo the list size maps any position onto a template, e.g.
            // position 7 with 5 templates gives index 2.
            currentAvatar = avatarList.get(position % avatarList.size());
            showFaceBitmap(currentAvatar);
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
            // Nothing is cleared here, so the last template stays current.
            AppLogger.log("onNothingSelected");
        }

    };

    /**
     * Camera mode re-applies its layout on each resume, while photo mode keeps the picture view;
     * startPreview runs in either mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mode == ACTION_TYPE_CAMERA) {
            applyMode(mode);
        }
        startPreview();
    }

    /**
     * A fresh CameraManager is created on each start, so no camera, configuration or framing state
     * carries over from the last run.
     */
    private void startPreview() {

        cameraManager = new CameraManager(getApplication());
        captureHandler = null;

        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            startCameraPreview(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push buffers are required for camera preview surfaces on older Android versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses so it is not held while the activity
        // is off screen.
        stopPreview();
        super.onPause();
    }

    /**
     * Marks the handler done, stops its preview, releases the camera and clears the framing
     * rectangles so the next startPreview opens it again from scratch.
     */
    private void stopPreview() {
        if (captureHandler != null) {
            captureHandler.state = CaptureActivityHandler.State.DONE;
            captureHandler.cameraManager.stopPreview();
            captureHandler = null;
        }
        // release the camera
        if (cameraManager.camera != null) {
            cameraManager.camera.release();
            cameraManager.camera = null;
            cameraManager.framingRect = null;
            cameraManager.framingRectInPreview = null;
        }
        // While no surface exists the callback is removed, so surfaceCreated cannot open the
        // camera while the activity is paused.
        if (!surfaceReady) {
            previewView.getHolder().removeCallback(this);
        }
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder the SurfaceHolder used by the preview
     */
    private void startCameraPreview(SurfaceHolder surfaceHolder) {
        try {
            // Only an unset id triggers the default choice; an id set by the switch button is used
            // as it stands.
            if (cameraId == -1) {
                useFrontCamera = false;
                cameraId = CameraManager.getBackCameraId();
                if (cameraId == -1) {
                    useFrontCamera = true;
                    cameraId = CameraManager.getFrontCameraId();
                }
            }

            // With neither a back nor a front camera the error toast is shown and setup stops.
            if (cameraId == -1) {
                showCameraError();
                return;
            }

            Camera camera = cameraManager.camera;
            // An already open camera is reused; otherwise it is opened, and a null result is
            // turned into an IOException so it reaches the same error toast.
            if (camera == null) {
                camera = Camera.open(cameraId);
                if (camera == null) {
                    throw new IOException();
                }
                cameraManager.camera = camera;
            }
            camera.setPreviewDisplay(surfaceHolder);
            // Display orientation can only be set this way from Gingerbread on; a back-facing
            // camera uses its reported orientation and any other gets 90 degrees.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera.setDisplayOrientation(info.orientation);
                } else {
                    camera.setDisplayOrientation(90);
                }
            }

            CameraConfigManager configManager = cameraManager.configManager;
            // Runs once per CameraManager, and since startPreview makes a new one each time, once
            // per preview start: it records the preview format, screen size and best preview size.
            if (!cameraManager.initialized) {
                cameraManager.initialized = true;
                Camera.Parameters parameters = camera.getParameters();
                configManager.previewFormat = parameters.getPreviewFormat();
                configManager.previewFormatString = parameters.get("preview-format");
                Display display = ((WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                // screen resolution is kept with the longer side first
                if (width >= height) {
                    int temp = height;
                    height = width;
                    width = temp;
                }
                // The point holds the longer side first, e.g. a 1080x1920 display gives
                // Point(1920, 1080).
                configManager.screenResolution = new Point(height, width);
                configManager.cameraResolution = configManager.findBestPreviewSize(parameters, configManager.screenResolution);
                // When viewfinder dimensions are set they become a framing rectangle centred on
                // the screen, each side capped at the screen size; e.g. 600x400 on 1920x1080 gives
                // left 660 and top 340. The stored dimensions are reset to 0 afterwards.
                if (cameraManager.viewfinderWidth > 0 && cameraManager.viewfinderHeight > 0) {
                    int rectWidth = cameraManager.viewfinderWidth;
                    int rectHeight = cameraManager.viewfinderHeight;
                    if (cameraManager.initialized) {
                        Point screenResolution = cameraManager.configManager.screenResolution;
                        if (rectWidth > screenResolution.x) {
                            rectWidth = screenResolution.x;
                        }
                        if (rectHeight > screenResolution.y) {
                            rectHeight = screenResolution.y;
                        }
                        int left = (screenResolution.x - rectWidth) / 2;
                        int top = (screenResolution.y - rectHeight) / 2;
                        cameraManager.framingRect = new Rect(left, top, rectWidth + left, rectHeight + top);
                        cameraManager.framingRectInPreview = null;
                    } else {
                        cameraManager.viewfinderWidth = rectWidth;
                        cameraManager.viewfinderHeight = rectHeight;
                    }
                    cameraManager.viewfinderWidth = 0;
                    cameraManager.viewfinderHeight = 0;
                }
            }

            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                // The flash value is 1 only for the Behold II model on Cupcake and 2 everywhere
                // else.
                if (Build.MODEL.contains("Behold II") && CameraManager.SDK_INT == Build.VERSION_CODES.CUPCAKE) {
                    parameters.set("flash-value", 1);
                } else {
                    parameters.set("flash-value", 2);
                }
                String zoomSupported = parameters.get("zoom-supported");
                // A missing zoom-supported key is treated as supported.
                if (zoomSupported == null || Boolean.parseBoolean(zoomSupported)) {
                    // zoom values are handled in tenths
                    int desiredZoom = 27;
                    String maxZoom = parameters.get("max-zoom");
                    if (maxZoom != null) {
                        try {
                            int tenMaxZoom = (int) (10.0 * Double.parseDouble(maxZoom));
                            // The default of 27 tenths is capped by the device maximum, e.g. a
                            // max-zoom of "2.0" gives 20; an unparseable value keeps 27.
                            desiredZoom = 27 <= tenMaxZoom ? 27 : tenMaxZoom;
                        } catch (NumberFormatException e) {
                            // keep the default zoom
                        }
                    }
                    String takingPictureZoomMax = parameters.get("taking-picture-zoom-max");
                    int zoom;
                    // taking-picture-zoom-max, when present and parseable, caps the zoom further;
                    // when it cannot be parsed the desired zoom is used.
                    if (takingPictureZoomMax != null) {
                        try {
                            zoom = Integer.parseInt(takingPictureZoomMax);
                            if (desiredZoom <= zoom) {
                                zoom = desiredZoom;
                            }
                        } catch (NumberFormatException e) {
                            zoom = desiredZoom;
                        }
                    } else {
                        zoom = desiredZoom;
                    }
                    String motZoomValues = parameters.get("mot-zoom-values");
                    if (motZoomValues != null) {
                        // When the device lists its zoom values, the zoom snaps to the closest
                        // listed one.
                        zoom = CameraConfigManager.parseClosestValue(motZoomValues, zoom);
                    }
                    String motZoomStep = parameters.get("mot-zoom-step");
                    if (motZoomStep != null) {
                        try {
                            // The zoom is rounded down to a multiple of the step in tenths, e.g.
                            // 27 with a step of "0.5" becomes 25; steps of one tenth or less leave
                            // it as is.
                            int zoomStep = (int) (Double.parseDouble(motZoomStep.trim()) * 10.0);
                            if (zoomStep > 1) {
                                zoom -= zoom % zoomStep;
                            }
                        } catch (NumberFormatException e) {
                            // keep the zoom unaligned
                        }
                    }
                    if (maxZoom != null || motZoomValues != null) {
                        // The value goes back in whole units as text, e.g. 25 becomes "2.5".
                        parameters.set("zoom", String.valueOf(zoom / 10.0));
                    }
                    if (takingPictureZoomMax != null) {
                        parameters.set("taking-picture-zoom", zoom);
                    }
                }
                // The preview size is the best size found during first-time setup.
                parameters.setPreviewSize(configManager.cameraResolution.x, configManager.cameraResolution.y);
                camera.setParameters(parameters);
            }

            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }
            // Sizing follows setup because it reads the preview size just written to the camera.
            adjustPreviewSize();
        } catch (IOException ioe) {
            showCameraError();
        } catch (RuntimeException e) {
            showCameraError();
        } catch (Exception e) {
            showCameraError();
        }
    }//初始化相机设置，设置相机参数

    /**
     * The preview height is fixed at the parent width dimension and its width keeps the camera's
     * aspect, e.g. a 1280x720 preview with a 600px dimension gives round(720*600/1280) =
     * round(337.5) = 338px wide.
     */
    final void adjustPreviewSize() {
        int dimensionPixelSize =
                getResources().getDimensionPixelOffset(R.dimen.sticker_camera_face_show_parent_width);

        Camera.Size previewSize;
        // Without an open camera there is no preview size, so the layout is left unchanged.
        if (cameraManager.camera != null) {
            previewSize = cameraManager.camera.getParameters().getPreviewSize();
        } else {
            return;
        }

        int min = Math.min(previewSize.width, previewSize.height);
        int max = Math.max(previewSize.width, previewSize.height);
        // A zero side would divide by zero, so the layout is only changed when both sides are
        // positive.
        if (min != 0 && max != 0) {
            int shortSide = Math.round((float) min * dimensionPixelSize / max);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
            layout.height = dimensionPixelSize;
            layout.width = shortSide;
            previewView.requestLayout();
            // The face overlay container gets the same height as the preview so the template lines
            // up with it.
            RelativeLayout.LayoutParams faceLayout = (RelativeLayout.LayoutParams) faceDetectLayout.getLayoutParams();
            faceLayout.height = dimensionPixelSize;
        }
    }

    private void showCameraError() {
        Toast.makeText(this, "Allow LINK Messenger to access your device\\'s camera.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes sure one surface opens the camera once, even if the callback arrives
        // more than once.
        if (!surfaceReady) {
            surfaceReady = true;
            startCameraPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next startPreview waits for a new surface instead of drawing
        // onto a destroyed one.
        surfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_camera:
                // Switches to the other camera; when it is missing a toast is shown and cameraId
                // stays -1, so the next preview start picks the back camera first again.
                if (useFrontCamera) {
                    cameraId = CameraManager.getBackCameraId();
                    if (cameraId == -1) {
                        SessionUtil.showToast(R.string.chat_video_txt_switch_fail);
                    } else {
                        useFrontCamera = false;
                        // The running camera is fully stopped and released before reopening with
                        // the new id, since only one can be open.
                        stopPreview();
                        startPreview();
                    }
                } else {
                    cameraId = CameraManager.getFrontCameraId();
                    if (cameraId == -1) {
                        SessionUtil.showToast(R.string.chat_video_txt_switch_fail);
                    } else {
                        useFrontCamera = true;
                        stopPreview();
                        startPreview();
                    }
                }

                // Records a usage statistics event for the switch.
                StatisticsAgent.getInstance().onEvent("01000067");
                break;

            case R.id.iv_camera:
                // Only the JPEG callback is passed, so this activity's onPictureTaken receives the
                // compressed image; failures to start the capture are only logged.
                if (mode == ACTION_TYPE_CAMERA) {
                    if (cameraManager.camera != null) {
                        try {
                            cameraManager.camera.takePicture(null, null, this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Rebuilding the cache captures the picture view as currently panned and
                    // zoomed rather than an older cached frame.
                    picView.destroyDrawingCache();
                    picView.buildDrawingCache();
                    Bitmap bitmap = picView.getDrawingCache();
                    FaceMaskUtil.init(getApplicationContext());
                    prepareFaceData();
                    // The same mask step as the camera path, applied to the on-screen picture.
                    Bitmap processedBitmap = FaceMaskUtil.applyMask(bitmap,
                            FacePresenter.loadAssetBitmap(this, currentAvatar.faceMask));
                    prepareFaceData();
                    StickerFaceSelectActivity.launch(this,
                            FacePresenter.saveAvatarToFile(processedBitmap));

                    // Back in camera mode, the next onResume shows the camera preview again.
                    mode = ACTION_TYPE_CAMERA;
                }

                // Records a usage statistics event for the shutter.
                StatisticsAgent.getInstance().onEvent("01000066");
                break;

            case R.id.iv_left:
                // Clearing the shared selection first means onActivityResult sees only the photo
                // picked in this round.
                PhotoSelectionManager.getInstance().clearData();
                SelectAlbumActivity.startWithCamera(this, REQUEST_SELET_PHOTO, 1, false, true);
                break;

            case R.id.tv_cancel:
                // Cancel closes the screen without producing a sticker.
                finish();
                break;

        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // Preview is stopped before the heavy bitmap work; any failure while stopping is
            // ignored.
            cameraManager.stopPreview();
        } catch (Exception e) {
        }

        // Without a current template there is no mask to apply, so the shot is dropped.
        if (currentAvatar != null) {
            try {
                Bitmap origBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                int rotatedDegrees = CameraManager.getDisplayOrientation(this, useFrontCamera ? false : true);
                prepareFaceData();
                boolean isMirror = useFrontCamera;
                Matrix matrix = new Matrix();
                // The picture is rotated by the display orientation and, for the back camera, also
                // flipped horizontally.
                matrix.postRotate(rotatedDegrees);
                if (!isMirror) matrix.postScale(-1, 1);
                Bitmap resizedOrigBitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
                // createBitmap may return its input unchanged, so the original is recycled only
                // when a new bitmap was made.
                if (origBitmap != resizedOrigBitmap) {
                    origBitmap.recycle();
                }
                FaceMaskUtil.init(getApplicationContext());
                // The mask of the template selected at shutter time is applied to the rotated
                // picture.
                Bitmap processedBitmap = FaceMaskUtil.applyMask(resizedOrigBitmap,
                        FacePresenter.loadAssetBitmap(this, currentAvatar.faceMask));
                StickerFaceSelectActivity.launch(this,
                        FacePresenter.saveAvatarToFile(processedBitmap));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the album request is handled; with at least one selected photo the first one
        // becomes the picture and the screen switches to photo mode.
        switch (requestCode) {
            case REQUEST_SELET_PHOTO: {
                if (PhotoSelectionManager.getInstance().getCount() != 0) {
                    picturePath = PhotoSelectionManager.getInstance().getPhoto(0).imagePath;
                    mode = ACTION_TYPE_AFTER_PHOTO;
                    // onResume, which follows this callback, re-applies the layout only in camera
                    // mode, so the photo layout set here stays.
                    applyMode(mode);

                }
                break;
            }
        }
    }

    /**
     * Request code passed to the album picker and matched in onActivityResult.
     */
    private static final int REQUEST_SELET_PHOTO = 111;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only template bitmaps that were loaded and are not yet recycled are freed, and their
        // references are cleared.
        if (avatarList != null) {
            for (AvatarMakeBean avatarBean : avatarList) {
                if (avatarBean.faceBitmap != null && !avatarBean.faceBitmap.isRecycled()) {
                    avatarBean.faceBitmap.recycle();
                    avatarBean.faceBitmap = null;
                }
            }
        }

        avatarList.clear();
        avatarList = null;
    }
}
