/*
 * Camera preview and video recorder on a SurfaceView. surfaceCreated opens a camera and
 * surfaceChanged starts a 640x480 preview on it. startRecording hands the same camera to a
 * MediaRecorder writing MP4, stopRecording takes it back, and surfaceDestroyed releases it.
 * switchCamera swaps between the back and front cameras. Failures are caught and reported to the
 * ErrorListener as string resources instead of being thrown.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.NetworkUtils;

import java.io.IOException;

/**
 * 视频画面 SurfaceView
 * 
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface ErrorListener {
        void onError(String error);
    }

    private SurfaceHolder surfaceHolder;
    private Camera camera = null;
    private final int previewWidth = 640;// 640;
    private final int previewHeight = 480;// 480;
    /**
     * 1000 * 1000 = 1,000,000 bits per second, passed to setVideoEncodingBitRate.
     */
    private final int bitRate = 1000 * 1000;
    private MediaRecorder mediaRecorder;
    /**
     * Orientation hint in degrees for recordings from a camera that is not back-facing.
     */
    private final int defaultOrientation = 270;

    /**
     * True from a successful start in startRecording until stopRecording or a failure clears it;
     * stopRecording touches the recorder only while it is set.
     */
    public boolean recording = false;

    /**
     * Starts as back and is set to back again when surfaceCreated opens the back camera.
     * switchCamera changes it after a camera on the other side has been opened.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private final int facingFront = Camera.CameraInfo.CAMERA_FACING_FRONT, facingBack = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Index passed to Camera.open and getCameraInfo; it stays 0 when camera info is not supported.
     */
    private int cameraId = 0;

    private ErrorListener errorListener;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public void setmVideoSurfaceViewException(ErrorListener listener) {
        this.errorListener = listener;
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }

    public VideoSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions need push buffers for a camera preview surface; newer ones set
        // this automatically and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public Surface getSurface() {
        return surfaceHolder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        startPreview();
    }

    /**
     * Runs on every surfaceChanged and after each switchCamera. Any Throwable, including a null
     * camera, is caught and reported as an open failure.
     */
    private void startPreview() {
        try {
            initHolder();
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            parameters.setPreviewSize(640, 480);

            camera.setParameters(parameters);

            if (NetworkUtils.isCameraInfoSupported()) {
                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // A back camera follows its sensor orientation, for example 90 degrees, while a
                // front camera always gets a fixed 90.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // 改变预览的方向
                    camera.setDisplayOrientation(info.orientation);
                } else {
                    camera.setDisplayOrientation(90);
                }
            }
            camera.startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != errorListener) {
                errorListener.onError(getResources().getString(R.string.chat_video_txt_open_fail));
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (NetworkUtils.isCameraInfoSupported()) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // The first back-facing camera found is opened. If none exists, camera stays null
                // and setPreviewDisplay throws, which is reported through the listener.
                int num = Camera.getNumberOfCameras();

                for (int i = 0; i < num; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera = Camera.open(i);
                        cameraId = i;
                        cameraFacing = facingBack;
                        break;
                    }
                }
            } else {
                // Without camera info, Camera.open() with no argument opens the first back-facing
                // camera.
                cameraId = 0;
                camera = Camera.open();
            }

            camera.setPreviewDisplay(surfaceHolder);
        } catch (Throwable e) {
            e.printStackTrace();

            if (null != errorListener) {
                errorListener.onError(getResources().getString(R.string.chat_video_txt_open_fail));
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Recording is stopped first, so the recorder is released and the camera relocked
            // before the camera itself is released.
            stopRecording();
            camera.stopPreview();
            camera.release();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as a toggle: a call while recording stops the recording and returns false. Otherwise
     * the camera is unlocked and given to a MediaRecorder, configured in the order its state
     * machine requires: sources before the output format, and the format before the file, size and
     * encoders. prepare must come before start.
     */
    public final boolean startRecording(String file) {
        boolean startOk = false;

        if (recording) {
            stopRecording();
        } else {
            recording = true;
            try {
                // Unlocking lets MediaRecorder use the camera; stopRecording and releaseRecorder
                // lock it back.
                camera.unlock();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                if (NetworkUtils.isCameraInfoSupported()) {
                    if (cameraFacing == facingBack) {// 后置摄像头
                        Camera.CameraInfo cameraInfo =
                                new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, cameraInfo);
                        // 改变录制的视频方向
                        mediaRecorder.setOrientationHint(cameraInfo.orientation);
                    } else {
                        mediaRecorder.setOrientationHint(defaultOrientation);
                    }
                }
                // 音视频源
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 声音
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 影象
                // 输出格式
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // 编码比特率
                mediaRecorder.setVideoEncodingBitRate(bitRate);
                mediaRecorder.setOutputFile(file);
                mediaRecorder.setVideoSize(640,480);

                // The AAC audio encoder constant exists from API 10 (GINGERBREAD_MR1); older
                // versions fall back to the default encoder.
                boolean nativeEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
                if (nativeEncoder) {
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                } else {
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                }
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频编码格式
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                mediaRecorder.prepare();
                mediaRecorder.start();
                startOk = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                releaseRecorder();
                recording = false;
                if (null != errorListener) {
                    errorListener.onError(getResources().getString(R.string.chat_video_txt_open_fail));
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (null != errorListener) {
                    errorListener.onError(getResources().getString(R.string.chat_video_txt_sd_fail));
                }
                releaseRecorder();
                recording = false;
            }
        }
        return startOk;
    }

    /**
     * Does nothing when not recording. MediaRecorder.stop throws a RuntimeException if no valid
     * data was recorded; the catch then releases the recorder and relocks the camera.
     */
    public final void stopRecording() {
        try {
            if (recording) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                camera.lock();
                recording = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            releaseRecorder();
            recording = false;
        }
    }

    /**
     * Each step has its own try, so a failing reset or release still lets the camera be relocked.
     */
    private void releaseRecorder() {
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            camera.lock();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches for the first camera facing the other way. The current camera is released before
     * the new one is opened. cameraFacing is updated only after startPreview returns, and since
     * startPreview catches its own errors, it is updated even when the preview fails. If no
     * opposite camera exists, nothing changes.
     */
    public final void switchCamera() {
        try {
            stopRecording();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int num = Camera.getNumberOfCameras();
            for (int i = 0; i < num; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraFacing == facingBack) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        cameraId = i;
                        startPreview();
                        cameraFacing = facingFront;
                        return;
                    }
                } else if (cameraFacing == facingFront) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        cameraId = i;
                        startPreview();
                        cameraFacing = facingBack;
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure here can leave camera released or null, and the switch failure is reported
            // through the listener.
            recording = false;

            if (null != errorListener) {
                errorListener.onError(getResources().getString(R.string.chat_video_txt_switch_fail));
            }
        }
    }

}
