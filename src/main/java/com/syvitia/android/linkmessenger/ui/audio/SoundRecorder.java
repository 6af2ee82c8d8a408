/*
 * Holds one shared MediaRecorder and an isRecording flag, both public fields set by callers. stop
 * ends and releases the recorder only while a recording is marked active. deleteFile removes a
 * recorded file by path.
 */
package com.syvitia.android.linkmessenger.ui.audio;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class SoundRecorder {

    private static SoundRecorder instance = null;
    public MediaRecorder mediaRecorder   = null;
    public double duration = 0.0;
    /// 是否在录制中
    public boolean isRecording = false;

    public static synchronized SoundRecorder getInstance() {
        if (instance == null) {
            instance = new SoundRecorder();
        }
        return instance;
    }

    private SoundRecorder() {

    }

    /**
     * Null or empty names and missing files are ignored; the result of delete is not checked.
     */
    public static void deleteFile(String filename) {
        if (TextUtils.isEmpty(filename)) return;
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 停止录音
     */
    public void stop() {
        // Acts only when a recorder exists and isRecording is true, so repeated calls do nothing.
        if (mediaRecorder != null && this.isRecording)
        {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                isRecording = false;
            } catch (Exception e) {
                // On failure the recorder is reset and released and isRecording cleared, but the
                // mediaRecorder field itself is left set.
                Log.e("SoundRecorder", e.getMessage());
                mediaRecorder.reset();
                mediaRecorder.release();
                isRecording = false;
            }
        }
    }
}
