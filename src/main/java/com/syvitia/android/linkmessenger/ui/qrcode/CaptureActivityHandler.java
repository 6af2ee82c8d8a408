/*
 * Runs the scan loop on the main thread as a small state machine over PREVIEW and SUCCESS. The
 * constructor starts a decode thread and the camera preview. After that, each incoming message
 * either asks for another preview frame, re-arms auto-focus, or hands a finished result to the
 * activity. Preview frames are sent to the decode thread's handler, and replies come back here as
 * decode_failed or decode_succeeded.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.syvitia.android.linkmessenger.R;

import java.util.Collection;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    final DecodeThread decodeThread;
    State state;
    final CameraManager cameraManager;

    CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
            String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(cameraManager, this,
                null, null, new ViewfinderResultPointCallback(activity.viewfinderView));
        decodeThread.start();
        // State starts at SUCCESS so the restartPreview call at the end of the constructor passes
        // its guard and sends the first frame and focus requests.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        // The preview is started only when a camera exists and is not already previewing, and the
        // flag records it so it is not started twice.
        if (cameraManager.camera != null && !cameraManager.previewing) {
            cameraManager.camera.startPreview();
            cameraManager.previewing = true;
        }
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreview();
                break;
            case R.id.return_scan_result:
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            case R.id.launch_product_query:
                String url = (String) message.obj;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(intent);
                break;
            case R.id.auto_focus:
                // Auto-focus keeps re-arming itself only while previewing, so the focus loop stops
                // once a result has been decoded.
                if (state == State.PREVIEW) {
                    cameraManager.requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            case R.id.decode_failed:
                // When one decode fails, try to decode another frame.
                state = State.PREVIEW;
                // Each failed frame leads to exactly one new frame request, which keeps a single
                // decode in flight.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            case R.id.decode_succeeded: {
                state = State.SUCCESS;
                // The raw result is kept on the activity before it is parsed for display.
                Result rawResult = activity.decodedResult = (Result) message.obj;
                ResultHandler resultHandler = new ResultHandler(activity, ResultParser.parseResult(rawResult));
                activity.hintView.setVisibility(View.GONE);
                activity.viewfinderView.setVisibility(View.GONE);
                // Carriage returns are stripped, so "a\r\nb" reaches the activity as "a\nb".
                activity.handleScanResult(resultHandler.parsedResult.getDisplayResult().replace("\r", "").toString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Acts only from SUCCESS, so a restart message during PREVIEW adds no duplicate frame or focus
     * requests. Clearing hintPositioned and invalidating makes the viewfinder lay out its hint
     * again on the next draw.
     */
    private void restartPreview() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            ViewfinderView viewfinderView = activity.viewfinderView;
            viewfinderView.hintPositioned = false;
            viewfinderView.invalidate();
        }
    }

    enum State {
        PREVIEW, SUCCESS, DONE
    }

}
