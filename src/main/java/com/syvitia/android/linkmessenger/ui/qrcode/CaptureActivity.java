/*
 * Scans QR codes, either from the live camera preview or from a photo picked in the album, and
 * sends the decoded text to a matching screen. onCreate checks that the device has a camera and
 * sets up the views. onResume builds a fresh CameraManager, then opens the camera at once if the
 * surface still exists, or waits for surfaceCreated. openCamera posts a delayed task on
 * mainHandler that opens and configures the camera, creates the CaptureActivityHandler and
 * stretches the preview to fill its container. stopScanning, called from both onPause and
 * onDestroy, undoes this: it stops the preview, quits the decode thread and releases the camera.
 * Text decoded from an album photo goes to handleScanResult, which picks a route by prefix and by
 * an encrypted key=value payload.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syvitia.common.DeviceUtils;
import com.syvitia.common.Logger;
import com.syvitia.common.ScreenUtil;
import com.syvitia.common.StringUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupProfileActivity;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.qrcode.presenter.GroupJoinPresenter;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.util.crypto.AesUtils;
import com.syvitia.libstatistics.StatisticsAgent;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * This activity opens the camera and scans QR codes, decoding on a background
 * thread. It draws a viewfinder to help the user place the code correctly.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Used both as the request code when starting SelectAlbumActivity and as the case label in
     * onActivityResult. Because it is a final field with a constant initializer, it counts as a
     * compile-time constant and is allowed in a switch case.
     */
    private final int targetType = 2;

    /**
     * Self reference for the anonymous callbacks below, where "this" would mean the inner class
     * instead of the activity.
     */
    private CaptureActivity activity;

    /**
     * Created once in onCreate and told about every resume, so it only exists when the device has
     * a camera.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Replaced with a new instance on every onResume. It stays null only when onCreate finished
     * early because there is no camera, and stopScanning checks for that case.
     */
    private CameraManager cameraManager;

    /**
     * Cleared in onResume and stopScanning and built again by openCameraTask, so each resume gets
     * a handler tied to that resume's CameraManager.
     */
    private CaptureActivityHandler captureHandler;

    private Result lastResult;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to open
     * the camera right away or wait for the surface callback.
     */
    private boolean hasSurface;

    private Collection<BarcodeFormat> decodeFormats;

    private String characterSet;

    /**
     * Looked up again on each resume and given the new CameraManager and the hint view.
     */
    ViewfinderView viewfinderView;

    View hintView;

    /**
     * Reset to null on each resume. While it is non-null, the Back key closes the activity
     * directly.
     */
    Result decodedResult;

    /**
     * Parallel to menuTitles: entry 0 of each describes the single popup item, which onItemClick
     * handles as position 0.
     */
    private int[] menuIcons;

    private String[] menuTitles;
    private SurfaceView previewView;

    private LinearLayout titleBarRightButton;

    private View previewContainer;

    /**
     * The listener given here has empty bodies. The group lookups in handleScanResult get their
     * results through the GroupJoinCallback passed to each queryGroupInfo call, after casting
     * getPresenter() to GroupJoinPresenter.
     */
    @Override
    protected Presenter createPresenter() {
        return new GroupJoinPresenter(new GroupJoinPresenter.GroupJoinListener() {
            @Override
            public void onJoinResult(int errorType, String errorMsg, int errorCode) {
            }

            @Override
            public void onJoined() {
            }
        });
    }

    /**
     * Convenience launcher with no extras. The scanner needs no input.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    /**
     * Used only to post finish() calls, so the activity closes on a later pass of the main looper
     * instead of inside the current callback.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        //判断当前设备是否支持相机
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Keeps the display on while the preview runs. This is only reached on devices that
            // report a camera.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.capture_activity);
            // One-item menu for the title bar popup: pick a QR image from the album.
            menuTitles = new String[] { getString(R.string.addfriend_btn_QRcode_photo) };
            menuIcons = new int[] { R.drawable.ic_qrcode_save };

            setTitle(R.string.addfriend_txt_QRcode_title);

            hintView = findViewById(R.id.rl_hint);

            findViewById(R.id.tv_mycode).setOnClickListener(this);
            findViewById(R.id.rl_title_bar_back).setOnClickListener(this);

            previewContainer = findViewById(R.id.preview_content);

            setTitleBarRightImage(R.drawable.ic_message_more);
            titleBarRightButton = (LinearLayout) findViewById(R.id.title_bar_right_btn);
            // The activity itself is the right-button listener, so taps end up in onClick.
            setTitleBarRightClickListener(activity);

            // No surface exists yet. onResume will register the surface callback and wait for
            // surfaceCreated.
            hasSurface = false;

            inactivityTimer = new InactivityTimer(activity);

        } else {
            // Without a camera the layout is never set and cameraManager stays null. finish() here
            // leads to onDestroy, whose stopScanning call returns early.
            Toast.makeText(activity, R.string.err_txt_withoutcamera, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager each time, because stopScanning released the camera held by the
        // previous one.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setHintView(hintView);

        // Dropping the old handler makes openCameraTask build a new one bound to the new
        // cameraManager.
        captureHandler = null;
        decodedResult = null;

        // Cancels any open task still pending, so that at most one is posted after this resume.
        mainHandler.removeCallbacks(openCameraTask);
        viewfinderView.setVisibility(View.VISIBLE);

        decodedResult = null;

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = previewView.getHolder();

        // Either path ends in openCamera. The direct path covers a pause without a stop, and the
        // callback path covers a new surface.
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            openCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push buffers is the surface type that older Android releases require for camera
            // preview. Newer releases ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }

        // The timer is resumed on every resume, alongside the camera restart.
        inactivityTimer.onResume();

        // Decode formats and character set are reset. The handler is built with null for both
        // anyway.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause frees the camera while the activity is paused, so another
        // app can open it.
        stopScanning();

        super.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after onPause has already stopped scanning. The second run only passes null
        // checks, because captureHandler and camera were cleared the first time.
        stopScanning();
    }

    private void stopScanning() {
        // Cancels a pending openCameraTask first, so a camera cannot be opened after this
        // teardown.
        mainHandler.removeCallbacks(openCameraTask);
        if (cameraManager == null) {
            // Scanning was never started (the device has no camera)
            return;
        }
        // Teardown order: mark the handler done, halt the preview and detach the callbacks, ask
        // the decode thread to quit, then drop any result messages it already queued.
        if (captureHandler != null) {
            CaptureActivityHandler quittingHandler = captureHandler;
            // Set before anything else, so the quitting handler is already marked done while the
            // rest of the teardown runs.
            quittingHandler.state = CaptureActivityHandler.State.DONE;
            CameraManager handlerCameraManager = quittingHandler.cameraManager;
            // The preview is only stopped if it is actually running. The preview and autofocus
            // callbacks are detached so they hold no handler once scanning stops.
            if (handlerCameraManager.camera != null && handlerCameraManager.previewing) {
                handlerCameraManager.camera.stopPreview();
                handlerCameraManager.previewCallback.setHandler(null, 0);
                handlerCameraManager.autoFocusCallback.setHandler(null, 0);
                handlerCameraManager.previewing = false;
            }
            // Sends the quit message to the decode thread's own handler.
            Message.obtain(quittingHandler.decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                // Wait at most half a second for the decode thread to finish
                quittingHandler.decodeThread.join(500L);
            } catch (InterruptedException e) {
            }
            // Result messages that arrived during the join are dropped, so no decode result is
            // acted on after scanning has stopped.
            quittingHandler.removeMessages(R.id.decode_succeeded);
            quittingHandler.removeMessages(R.id.decode_failed);
            captureHandler = null;
        }
        // Releases the camera whether or not a handler existed, and clears the cached framing
        // rectangles with it.
        CameraManager manager = cameraManager;
        if (manager.camera != null) {
            manager.camera.release();
            manager.camera = null;
            manager.framingRect = null;
            manager.framingRectInPreview = null;
        }

        // With no live surface, this activity is taken off the holder's callbacks, so a later
        // resume registers it once more.
        if (!hasSurface) {
            previewView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(activity);
            hasSurface = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes directly when a decoded result is kept. Otherwise the default
            // handling applies.
            if (decodedResult != null) {
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
            // Handle these events so they don't launch the Camera app
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from being opened twice for the same surface if the callback
        // repeats.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume register the surface callback instead of opening the camera
        // directly.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Only carries openCameraTask, so removeCallbacks on it cancels pending camera opens without
     * touching the finish() posts on handler.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds the last non-empty linkg value from a scan. If no such value was set, Long.parseLong
     * fails below and the catch closes the screen.
     */
    String groupId = "";

    /**
     * Handles decoded QR content: moment links, profile and group codes,
     * web addresses or plain text.
     */
    final void handleScanResult(String str) {
        // Counted for every scan before its kind is known.
        StatisticsAgent.getInstance().onEvent("03030003");
        // The longer prefix is tested first. Any string that starts with it also starts with the
        // shorter prefix below and would otherwise be read as encrypted data.
        if (str.startsWith("http://app.example/q/d/?s=")) {
            StatisticsAgent.getInstance().onEvent("03030501");
            // Whatever follows the prefix is passed on as the picture address for the moment post.
            String picUrl = str.replace("http://app.example/q/d/?s=", "");
            MainActivity.startForMomentPost(this, 2, 1, picUrl, true);
        } else if (str.startsWith("http://app.example/q/d/")) {
            // Splitting on the prefix leaves an empty first element when the prefix is at the
            // start, so index 1 is the text after it.
            String qrCode = str.split("http://app.example/q/d/")[1];
            // After the prefix, the first two characters are a type code. The rest is encoded data
            // that AesUtils decrypts.
            String type = qrCode.substring(0, 2);
            // For example, a remainder "01XYZ" gives type "01", and only "XYZ" is sent to
            // AesUtils.decrypt.
            qrCode = qrCode.substring(2);
            qrCode = AesUtils.decrypt(qrCode);

            boolean hasQRCodeData = false;
            String qrUserName = null;
            String qrGroupCode = null;
            String qrGroupId = null;

            // The decrypted text is a list of key=value pairs joined by "&". For example
            // "linkg=42&linkgu=u1" yields the group id 42 and the user name u1.
            String params[] = qrCode.split("&");
            for (String group : params) {
                // The limit of -1 keeps trailing empty strings, so "linkg=" still has a values[1],
                // which is empty and gets ignored below.
                String values[] = group.split("=", -1);
                // A profile code opens that profile at once and closes the scanner. The loop still
                // reads the rest of the pairs.
                if ("linkp".equals(values[0])) {
                    StatisticsAgent.getInstance().onEvent("03030004");
                    ProfileNavigator.openProfile(this, values[1], null, 111);
                    finish();
                } else if ("linkg".equals(values[0])) {
                    StatisticsAgent.getInstance().onEvent("03030005");
                    qrGroupId = values[1];
                    if (qrGroupId != null && !"".equals(qrGroupId)) {
                        groupId = qrGroupId;
                    }
                    hasQRCodeData = true;
                } else if ("linkgu".equals(values[0])) {
                    String username = values[1];
                    if (username != null && !"".equals(username)) {
                        qrUserName = username;
                    }
                    hasQRCodeData = true;
                } else if ("linkgt".equals(values[0])) {
                    String groupCode = values[1];
                    if (groupCode != null && !"".equals(groupCode)) {
                        qrGroupCode = groupCode;
                    }
                    hasQRCodeData = true;
                }
            }

            // The type code is only acted on when at least one group key (linkg, linkgu, linkgt)
            // was present.
            if (hasQRCodeData) {

                // Type "00" looks a group up by id alone, with an empty user name and a group code
                // of 0.
                if (type.equals("00")) {
                    // true shows the waiting dialog. Each exit path below calls it with false to
                    // hide it.
                    showWaitDialog(getString(R.string.msg_waiting), true);
                    try {
                        long sGroupId = Long.parseLong(groupId);
                        // A false return is taken to mean no request is pending, so the dialog is
                        // hidden here instead of in a callback.
                        boolean hasRequest = ((GroupJoinPresenter) getPresenter()).queryGroupInfo(sGroupId, "", 0, new GroupJoinPresenter.GroupJoinCallback() {
                            @Override
                            public void onSuccess(long groupId, String groupName, long createUserId, String groupImgUrl,
                                    long groupImgUploadTime, String creatorName) {
                                showWaitDialog(getString(R.string.msg_waiting), false);
                                DiscussionGroupProfileActivity.start(activity, groupId, groupName, createUserId, groupImgUrl, groupImgUploadTime, creatorName);
                                finish();
                            }

                            @Override
                            public void onError(int retCode) {
                                ErrorHandler.handleError(retCode);
                                showWaitDialog(getString(R.string.msg_waiting), false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onAlreadyInGroup() {
                                showWaitDialog(getString(R.string.msg_waiting), false);
                                // This callback has no parameters, so groupId is the activity
                                // field. For example "42" becomes "42@group", the id passed to
                                // openChat.
                                groupId = groupId + "@group";
                                ChatModeManager.getInstance().openChat(activity, groupId);
                                finish();
                            }
                        });
                        if (!hasRequest) {
                            showWaitDialog(null, false);
                        }
                    } catch (Exception e) {
                        showWaitDialog("", false);
                        e.printStackTrace();
                        finish();
                    }
                } else if (type.equals("01")){
                    // Type "01" needs both the group code and the inviting user name. If either is
                    // missing, the user is asked to upgrade and the screen closes.
                    if (qrGroupCode == null || qrUserName == null) {
                        ToastUtils.show(R.string.qrcode_txt_upgrade, Toast.LENGTH_LONG);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        showWaitDialog(getString(R.string.msg_waiting), true);
                        try {
                            long sGroupId = Long.parseLong(groupId);
                            // Both the id and the code must parse as long. A failure drops into
                            // the catch, which hides the dialog and closes the screen.
                            long sGroupCode = Long.parseLong(qrGroupCode);

                            ((GroupJoinPresenter) getPresenter()).queryGroupInfo(sGroupId, qrUserName, sGroupCode, new GroupJoinPresenter.GroupJoinCallback() {
                                @Override
                                public void onSuccess(long groupId, String groupName, long createUserId, String groupImgUrl,
                                        long groupImgUploadTime, String creatorName) {
                                    showWaitDialog(getString(R.string.msg_waiting), false);
                                    DiscussionGroupProfileActivity.start(activity, groupId, groupName, createUserId, groupImgUrl, groupImgUploadTime, creatorName);
                                    finish();
                                }

                                @Override
                                public void onError(int retCode) {
                                    // Error code -89 still opens the group profile screen, but
                                    // with zero and empty values. Any other code goes to
                                    // ErrorHandler.
                                    if (retCode == -89){
                                        DiscussionGroupProfileActivity.start(activity, 0, "", 0, "", 0, "");
                                    }else{
                                        ErrorHandler.handleError(retCode);
                                    }
                                    showWaitDialog(getString(R.string.msg_waiting), false);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onAlreadyInGroup() {
                                    showWaitDialog(getString(R.string.msg_waiting), false);
                                    groupId = groupId + "@group";
                                    ChatModeManager.getInstance().openChat(activity, groupId);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            showWaitDialog("", false);
                            e.printStackTrace();
                            finish();
                        }

                    }
                } else {
                    // Any type code other than "00" and "01" shows the upgrade toast and closes
                    // the scanner.
                    ToastUtils.show(R.string.qrcode_txt_upgrade, Toast.LENGTH_LONG);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        } else if (StringUtils.isUrl(str)) {
            // Content that is not one of the app's own codes opens in the browser if
            // StringUtils.isUrl accepts it.
            BrowserWebActivity.start(this, "", str);
        } else {
            // Anything else is shown as plain text.
            QRShowTextActivity.start(this, str);
        }
    }

    /** Opens the camera driver and initializes the hardware parameters. */
    private void openCamera(final SurfaceHolder surfaceHolder) {
        // The runnable is built once and keeps the holder from that first call. Later calls only
        // post it again.
        if (openCameraTask == null) {
            openCameraTask = new Runnable() {
                @Override
                public void run() {
                    // Zoom limit in tenths
                    int maxZoom = 27;
                    try {
                        CameraManager manager = cameraManager;
                        Camera camera = manager.camera;
                        // Reuses an open camera. Camera.open() returns null when there is no
                        // back-facing camera, and that case is turned into an IOException so it
                        // ends in the same dialog as other failures.
                        if (camera == null) {
                            camera = Camera.open();
                            if (camera == null) {
                                throw new IOException();
                            }
                            manager.camera = camera;
                        }
                        camera.setPreviewDisplay(surfaceHolder);
                        // CameraInfo needs Gingerbread. A back-facing camera 0 gets its own sensor
                        // orientation, and any other gets 90 degrees.
                        if (DeviceUtils.hasGingerbread()) {
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(0, cameraInfo);
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                manager.camera.setDisplayOrientation(cameraInfo.orientation);
                            } else {
                                manager.camera.setDisplayOrientation(90);
                            }
                        }
                        // One-time setup per CameraManager. Since onResume creates a new manager,
                        // this runs again after every resume.
                        if (!manager.initialized) {
                            manager.initialized = true;
                            CameraConfigurationManager configManager = manager.configManager;
                            Camera.Parameters parameters = camera.getParameters();
                            configManager.previewFormat = parameters.getPreviewFormat();
                            configManager.previewFormatString = parameters.get("preview-format");
                            configManager.screenResolution = CameraConfigurationManager.getDisplaySize(
                                    ((WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
                            // The camera resolution is looked up in landscape orientation
                            Point screenResolutionForCamera = new Point();
                            screenResolutionForCamera.x = configManager.screenResolution.x;
                            screenResolutionForCamera.y = configManager.screenResolution.y;
                            // The swap makes x the longer side. For example 1080x1920 becomes
                            // 1920x1080 before findCameraResolution.
                            if (configManager.screenResolution.x < configManager.screenResolution.y) {
                                screenResolutionForCamera.x = configManager.screenResolution.y;
                                screenResolutionForCamera.y = configManager.screenResolution.x;
                            }
                            configManager.cameraResolution = configManager.findCameraResolution(parameters, screenResolutionForCamera);
                            // A requested framing size is clamped to the screen and centred. For
                            // example, a request of 1200x600 on a 1080x1920 screen gives Rect(0,
                            // 660, 1080, 1260).
                            if (manager.requestedFramingRectWidth > 0 && manager.requestedFramingRectHeight > 0) {
                                int frameWidth = manager.requestedFramingRectWidth;
                                int frameHeight = manager.requestedFramingRectHeight;
                                if (manager.initialized) {
                                    Point screenResolution = manager.configManager.screenResolution;
                                    if (frameWidth > screenResolution.x) {
                                        frameWidth = screenResolution.x;
                                    }
                                    if (frameHeight > screenResolution.y) {
                                        frameHeight = screenResolution.y;
                                    }
                                    int leftOffset = (screenResolution.x - frameWidth) / 2;
                                    int topOffset = (screenResolution.y - frameHeight) / 2;
                                    manager.framingRect = new Rect(leftOffset, topOffset, frameWidth + leftOffset, frameHeight + topOffset);
                                    manager.framingRectInPreview = null;
                                } else {
                                    manager.requestedFramingRectWidth = frameWidth;
                                    manager.requestedFramingRectHeight = frameHeight;
                                }
                                // The request is cleared after use, so it only shapes the
                                // rectangle once.
                                manager.requestedFramingRectWidth = 0;
                                manager.requestedFramingRectHeight = 0;
                            }
                        }
                        // The steps below run on every open, not only on first initialisation.
                        CameraConfigurationManager configManager = manager.configManager;
                        Camera.Parameters parameters = camera.getParameters();
                        if (parameters != null) {
                            // Only this model on this SDK level gets the other flash value.
                            if (Build.MODEL.contains("Behold II") && CameraManager.SDK_INT == Build.VERSION_CODES.CUPCAKE) {
                                parameters.set("flash-value", 1);
                            } else {
                                parameters.set("flash-value", 2);
                            }
                            String zoomSupportedString = parameters.get("zoom-supported");
                            // A missing "zoom-supported" key counts as supported. Only an explicit
                            // false skips the zoom setup.
                            if (zoomSupportedString == null || Boolean.parseBoolean(zoomSupportedString)) {
                                String maxZoomString = parameters.get("max-zoom");
                                if (maxZoomString != null) {
                                    try {
                                        // Values are kept in tenths: "4.0" gives 40, capped to 27,
                                        // while "2.0" gives 20, which is kept.
                                        int tenMaxZoom = (int) (Double.parseDouble(maxZoomString) * 10.0);
                                        maxZoom = 27 <= tenMaxZoom ? 27 : tenMaxZoom;
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                // If set, the device's picture-zoom maximum lowers the target
                                // further. A value that cannot be parsed falls back to maxZoom.
                                String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
                                int tenDesiredZoom;
                                if (takingPictureZoomMaxString != null) {
                                    try {
                                        tenDesiredZoom = Integer.parseInt(takingPictureZoomMaxString);
                                        if (maxZoom <= tenDesiredZoom) {
                                            tenDesiredZoom = maxZoom;
                                        }
                                    } catch (NumberFormatException e) {
                                        tenDesiredZoom = maxZoom;
                                    }
                                } else {
                                    tenDesiredZoom = maxZoom;
                                }
                                // When the device lists its zoom values, the target is replaced
                                // with the one findBestMotZoomValue picks from that list.
                                String motZoomValuesString = parameters.get("mot-zoom-values");
                                if (motZoomValuesString != null) {
                                    tenDesiredZoom = CameraConfigurationManager.findBestMotZoomValue(motZoomValuesString, tenDesiredZoom);
                                }
                                String motZoomStepString = parameters.get("mot-zoom-step");
                                if (motZoomStepString != null) {
                                    try {
                                        // Rounds down to a whole step. A step of "0.5" becomes 5,
                                        // so a target of 27 turns into 25. Steps of one tenth or
                                        // less are left alone.
                                        int tenZoomStep = (int) (Double.parseDouble(motZoomStepString.trim()) * 10.0);
                                        if (tenZoomStep > 1) {
                                            tenDesiredZoom -= tenDesiredZoom % tenZoomStep;
                                        }
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                // Written back as a decimal, so 25 becomes "2.5". This only
                                // happens when a zoom key was found.
                                if (maxZoomString != null || motZoomValuesString != null) {
                                    parameters.set("zoom", String.valueOf(tenDesiredZoom / 10.0));
                                }
                                if (takingPictureZoomMaxString != null) {
                                    parameters.set("taking-picture-zoom", tenDesiredZoom);
                                }
                            }
                            // After applying, the preview size is read again. If the driver picked
                            // a different size, it replaces cameraResolution so later size maths
                            // uses the real frame.
                            parameters.setPreviewSize(configManager.cameraResolution.x, configManager.cameraResolution.y);
                            camera.setParameters(parameters);
                            Camera.Size previewSize = camera.getParameters().getPreviewSize();
                            if (previewSize != null
                                    && (configManager.cameraResolution.x != previewSize.width || configManager.cameraResolution.y != previewSize.height)) {
                                Logger.error("Camera only supported preview size " + previewSize.width + "x"
                                        + previewSize.height);
                                configManager.cameraResolution.x = previewSize.width;
                                configManager.cameraResolution.y = previewSize.height;
                            }
                        }

                        // Built only after the camera is configured, so it gets the fully set-up
                        // cameraManager. The formats and character set are passed as null.
                        if (captureHandler == null) {
                            captureHandler = new CaptureActivityHandler(activity, null, null, cameraManager);
                        }

                        // Stretches the preview to the container's width at the camera's aspect
                        // ratio and centres it with negative margins. This is skipped if the
                        // container has not been measured yet.
                        int pcw = previewContainer.getWidth();
                        int pch = previewContainer.getHeight();
                        if (pcw != 0 && pch != 0) {
                            Camera.Size size = cameraManager.getPreviewSize();
                            int width = Math.min(size.width, size.height);
                            int height = Math.max(size.width, size.height);
                            if (width != 0 && height != 0) {
                                // Example: a 1920x1080 preview in a 1080x1500 container gives a
                                // scale of about 1.78, an expanded height of 1920, an overflow of
                                // 420 and margins of -210 at top and bottom.
                                float scale = (float) height / width;
                                int contentExpandY = Math.round(pcw * scale);
                                int deltaY = contentExpandY - pch;
                                int offset = -(deltaY / 2);
                                CameraManager offsetManager = cameraManager;
                                // The size of the crop is stored as delta, and the cached preview
                                // framing rectangle is cleared with it.
                                offsetManager.delta = Math.abs(offset);
                                offsetManager.framingRectInPreview = null;

                                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) previewView.getLayoutParams();
                                mp.topMargin = offset;
                                mp.bottomMargin = offset;
                                previewView.setLayoutParams(mp);
                            }
                        }

                        decodeOrStoreSavedBitmap(null, null);
                    } catch (IOException ioe) {
                        // Every failure here (open, display, parameters, layout) shows the same
                        // dialog and logs the error.
                        showCameraForbidden();
                        Logger.error(ioe.toString());
                    } catch (RuntimeException e) {
                        showCameraForbidden();
                        Logger.error(e.toString());
                    } catch (Exception e) {
                        showCameraForbidden();
                        Logger.error(e.toString());
                    }
                }
            };
        }
        // Runs on the main thread after 80 ms. The removeCallbacks calls in onResume and
        // stopScanning cancel it while it is still pending.
        mainHandler.postDelayed(openCameraTask, 80L);
    }

    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        if (captureHandler == null) {
            lastResult = null;
        } else {
            lastResult = null;
        }
    }

    /**
     * A single OK button, which closes the scanner.
     */
    private void showCameraForbidden() {
        DialogUtils.showTitledDialog(CaptureActivity.this, getString(R.string.err_txt_camera_forbidden), getString(R.string.app_name), R.string.btn_ok, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null).show();
    }

    /**
     * Built lazily by openCamera, and also cancelled by onResume and stopScanning.
     */
    private Runnable openCameraTask;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_right_btn:
                // The popup hangs from the right title bar button, offset by 5 dp converted to
                // pixels.
                PopMenuAdapter adapter = new PopMenuAdapter(getApplicationContext() , menuTitles , menuIcons);
                PopMenu.showPopMenu(titleBarRightButton, adapter,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        StatisticsAgent.getInstance().onEvent("03030002");
                                        // The album picker is started with targetType as its
                                        // request code, so its result reaches the matching case in
                                        // onActivityResult.
                                        SelectAlbumActivity.startForResult(activity, targetType, 1, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, ScreenUtil.dp2px(5.0F));
                break;
            case R.id.rl_title_bar_back:
                finish();
                break;
            case R.id.tv_mycode: {
                // Opens the user's own QR page only when an account is signed in. The scanner
                // closes either way.
                StatisticsAgent.getInstance().onEvent("03030001");
                AccountInfo accountInfo = CoreManager2.getInstance().getAccountInfo();
                if (accountInfo != null) {
                    PersonQRCodeActivity.start(this, accountInfo.getUserName());
                }
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the photo selection is left as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case targetType:
                    String picPath = "";
                    // Only the first selected photo is decoded. The shared selection is cleared in
                    // both branches, so it does not carry over to the next pick.
                    if (PhotoSelectManager.getInstance().getCount() > 0) {
                        SelectPhotoBean item = PhotoSelectManager.getInstance().getItem(0);
                        if (item != null) {
                            picPath = item.imagePath;
                        }
                        PhotoSelectManager.getInstance().clear();

                        final String photoPath = picPath;
                        // Decoding runs on a bolts background thread. The continuation runs on the
                        // UI thread, so handleScanResult and the toasts run there. An
                        // out-of-memory error during decoding ends up as a null result.
                        Task.callInBackground(new Callable<Result>() {
                            @Override
                            public Result call() throws Exception {
                                Result result = null;
                                try {
                                    result = ImageDecoder.decodeImage(photoPath);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                                return result;
                            }
                        }).continueWith(new Continuation<Result, Object>() {
                            @Override
                            public Object then(Task<Result> task) throws Exception {
                                Result result = task.getResult();
                                if (result != null) {
                                    // ZXing's Result.toString() gives the decoded text, which goes
                                    // through the same routing as any other scan.
                                    String str = result.toString();
                                    handleScanResult(str);
                                } else {
                                    // A null result, including the out-of-memory case, shows the
                                    // wrong-code toast and leaves the scanner open.
                                    ToastUtils.show(R.string.addfriend_txt_QRcode_wrong, Toast.LENGTH_LONG);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR, null);
                        break;
                    }
                    // No photo was selected. The selection is still cleared before leaving.
                    PhotoSelectManager.getInstance().clear();
                    break;

            }
        }
    }
}
