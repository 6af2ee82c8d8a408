/*
 * Hold-to-record voice button fragment: touch down hides the button, shows a loading hint and, 100
 * ms later, builds a file path and starts the shared SoundRecorder. Moves track whether the finger
 * has left a screen rectangle, which switches the hint to cancel. Release either discards the
 * recording or, 50 ms later, measures its length and passes the file name and seconds to
 * voiceSender. While recording, amplitude and timer runnables poll on mHandler, and stopRecording
 * removes them. The fields recording, startTime, filePath and fileName are shared by all these
 * paths; hintView must be set before touches do anything, and onPause or hiding aborts.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.audio.SoundRecorder;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.dialog.normal.DialogBuilder;

import java.io.File;
import java.io.IOException;

public class VoiceFragemt extends BaseFragment implements View.OnTouchListener {

    /**
     * Selects the button image in setMode: 0 uses the normal drawable, 1 and 2 the secret one. It
     * is stored so onCreateView can apply a mode set before the view existed.
     */
    int mode = 0;

    ImageButton voiceButton;

    private Animation fadeAnimation;

    /**
     * Rebuilt on each ACTION_DOWN and tested on every ACTION_MOVE to decide inCancelArea.
     */
    private Rect rect;

    /**
     * Obtained only when the delayed start runs while still recording; until then discardFile
     * deletes nothing.
     */
    SoundRecorder recorder;

    String filePath, fileName;

    /**
     * Zero means the recorder has not started: it is reset on touch down and after finishing, and
     * set to the clock only in the delayed start, so the timers and finishRecording treat 0 as no
     * recording.
     */
    long startTime;
    private long endTime;

    /**
     * True from touch down until stop, cancel or abort; the delayed start checks it, so a start
     * arriving after it was cleared does nothing.
     */
    boolean recording = false;

    Handler mHandler;

    /**
     * Used as the talker part of the file key when talker is empty.
     */
    private final String defaultTalker = "tempname@123";

    /**
     * Receives the file name and capped seconds of each kept recording; it must be set before a
     * recording finishes.
     */
    ChatBottomFragment.ChatInputListener voiceSender;

    /**
     * 警告限制
     */
    private final int warnSeconds = 110;

    /**
     * 最大限制
     */
    private final int maxSeconds = 120;

    String talker;
    private boolean inCancelArea = false;

    /**
     * While this is null, onTouch ignores every gesture.
     */
    VoiceRecordHintView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        voiceButton = (ImageButton) view.findViewById(R.id.voice_fragment_button);
        voiceButton.setOnTouchListener(this);

        // Applies a mode that was set while voiceButton was still null.
        setMode(mode);

        // Registering a listener makes the root view clickable, so taps on it are consumed here
        // rather than reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stops and discards any recording in progress when the fragment is hidden.
            abortRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and discards any recording in progress when the fragment pauses.
        abortRecording();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-finger gestures are ignored entirely.
        if (hintView == null || event.getPointerCount() > 1) {
            return false;
        }
        if (!NetworkUtils.isSdCardAvailable()) {
            FragmentActivity activity = getHostActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StatisticsAgent.getInstance().onEvent("01000035");
            inCancelArea = false;
            // Area above the button's top edge; leaving it while recording means cancel
            rect = new Rect(0, v.getTop() - DisplayUtil.dp2px(10.0F), DisplayUtil.getScreenWidth(),
                    DisplayUtil.getScreenHeight());
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Maps the button-local touch point into parent coordinates by adding the button's
            // left and top. For example, with top 500 and 10 dp = 30 px, the rect starts at 470,
            // so a finger 50 px above the button (mapped y 450) enters the cancel area.
            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                inCancelArea = true;
            } else {
                inCancelArea = false;
            }
        }
        // The down/move bookkeeping above still runs while the button is unclickable, such as
        // during the too-short dialog; only the actions below are skipped.
        if (voiceButton.getId() != v.getId() || !voiceButton.isClickable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Releasing inside the cancel area tears down like abortRecording and also logs a
                // statistics event.
                if (inCancelArea) {
                    if (recording) {
                        stopRecording();
                        recording = false;
                        discardFile(filePath);
                        hintView.setHintViewState(VoiceRecordHintView.HintState.GONE);
                        if (fadeAnimation != null) {
                            fadeAnimation.cancel();
                        }
                        voiceButton.setVisibility(View.VISIBLE);

                        StatisticsAgent.getInstance().onEvent("01000037");
                    }
                } else {
                    finishRecording();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                AppLogger.logDebug("", "ACTION_OUTSIDE:");
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    if (inCancelArea) {
                        hintView.setHintViewState(VoiceRecordHintView.HintState.SHOWCANCEL);
                    } else if (startTime != 0) {
                        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);

                        if (seconds >= warnSeconds) {
                            hintView.setHintViewState(VoiceRecordHintView.HintState.RECIPROCAL);
                        } else {
                            hintView.setHintViewState(VoiceRecordHintView.HintState.RECORDING);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // While VideoActivity.current is set, no recording starts; a notice dialog appears
                // only for mediaType 1 or 2.
                if (VideoActivity.current != null) {
                    if (VideoActivity.current.mediaType == 1) {
                        DialogUtils.showNoticeResSingleDialog(getHostActivity(), R.string.chat_video_txt_againminitips, R.string.btn_ok, null).show();
                    } else if (VideoActivity.current.mediaType == 2) {
                        DialogUtils.showNoticeResSingleDialog(getHostActivity(), R.string.chat_voice_txt_againminitips, R.string.btn_ok, null).show();
                    }
                } else {
                    voiceButton.setVisibility(View.GONE);
                    fadeView(voiceButton, 100);
                    // Resets timing before the delayed start, so a release before it runs leaves
                    // startTime 0 and finishRecording takes the too-short path.
                    startTime = 0;
                    endTime = 0;
                    recording = false;
                    hintView.setHintViewState(VoiceRecordHintView.HintState.LOADING);
                    voiceButton.setVisibility(View.GONE);
                    fadeView(voiceButton, 100);

                    // Created lazily on the first touch down, on the thread handling touches.
                    // finishRecording and stopRecording rely on it, and they only run after
                    // recording was set here.
                    if (mHandler == null) {
                        mHandler = new Handler();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTime = System.currentTimeMillis();
                            if (TextUtils.isEmpty(talker)) {
                                talker = defaultTalker;
                            }
                            // The key combines the current user's name, the talker and startTime,
                            // so each recording gets its own file path.
                            fileName = ChatMsgUtils.buildMsgKey("IGG_VOICE", ImCoreProvider.getInstance()
                                    .getCurrentUser()
                                    .getUserName(), talker, startTime);
                            filePath = StorageUtil.getVoicePath(fileName);

                            if (VoiceFragemt.this.recording) {
                                recorder = SoundRecorder.getInstance();
                                startRecording(filePath);
                                hintView.setHintViewState(VoiceRecordHintView.HintState.RECORDING);
                            }
                        }
                    }, 100);
                    // Set right after posting; the runnable runs later on the same thread, so it
                    // always sees this value unless a release or abort cleared it first.
                    recording = true;
                }
                break;
        }
        return false;
    }

    private void finishRecording() {
        // Nothing was started, so only the hidden button is restored.
        if (recording == false) {
            voiceButton.setVisibility(View.VISIBLE);
            return;
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (fadeAnimation != null) {
                    fadeAnimation.cancel();
                }
                voiceButton.setVisibility(View.VISIBLE);

                if (recording) {
                    stopRecording();

                    recording = false;

                    endTime = System.currentTimeMillis();
                    // Integer division truncates, so 1600 ms gives 1 and is promoted to 2 because
                    // 1.6 >= 1.5. 1400 ms stays 1, and 900 ms gives 0, which shows the too-short
                    // dialog.
                    int seconds = (int) ((endTime - startTime) / 1000);
                    if (seconds == 1 && (endTime - startTime) * 1.0 / 1000.0 >= 1.5) {
                        seconds = 2;
                    }

                    // A startTime of 0 means the recorder never started, which is treated like a
                    // zero-length recording.
                    if (startTime != 0 && seconds > 0) {
                        hintView.setHintViewState(VoiceRecordHintView.HintState.GONE);
                        // Caps the reported length at 120 s, even if the timer tick finished late.
                        if (seconds > maxSeconds) {
                            seconds = maxSeconds;
                        }
                        // If the recorder produced no file, a toast appears and nothing is sent.
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            voiceSender.onVoiceRecorded(fileName, seconds);
                        } else {
                            ToastUtil.showToastRes(R.string.chat_txt_record_short_title);
                        }
                    } else {

                        hintView.setHintViewState(VoiceRecordHintView.HintState.TOOSHORT);
                        FragmentActivity activity = getHostActivity();
                        DialogBuilder dialogBuilder = DialogUtils.createNormalDialogBuilder(activity);
                        dialogBuilder.setTitle(R.string.chat_txt_record_short_title);
                        dialogBuilder.setMessage(R.string.chat_txt_record_short);
                        dialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                discardFile(filePath);
                                hintView.setHintViewState(VoiceRecordHintView.HintState.GONE);
                                voiceButton.setClickable(true);
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = dialogBuilder.create();
                        dialog.show();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                discardFile(filePath);
                                hintView.setHintViewState(VoiceRecordHintView.HintState.GONE);
                                voiceButton.setClickable(true);
                            }
                        });

                        // Until the dialog is confirmed or cancelled, the button stays
                        // unclickable, so onTouch drops further gestures after its down/move
                        // bookkeeping.
                        voiceButton.setClickable(false);
                    }
                    // Clears timing and file fields so the next gesture starts fresh.
                    endTime = 0;
                    startTime = 0;
                    filePath = "";
                    fileName = "";
                }
            }
        }, 50);
    }

    /**
     * Uses one shared AlphaAnimation from opaque to transparent over 100 ms and keeps the end
     * state with fillAfter. An existing animation is cancelled and restarted rather than rebuilt.
     */
    private void fadeView(View view, int duration) {
        if (view != null) {
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            } else {
                fadeAnimation = new AlphaAnimation(1, 0);
                fadeAnimation.setDuration(100);
                fadeAnimation.setFillAfter(true);
            }
            view.startAnimation(fadeAnimation);
        }
    }

    /**
     * Does nothing unless a recording is in progress; otherwise it stops, deletes the file, hides
     * the hint and shows the button again.
     */
    public final void abortRecording() {
        if (recording) {
            stopRecording();
            recording = false;
            discardFile(filePath);
            hintView.setHintViewState(VoiceRecordHintView.HintState.GONE);
            if (fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes only after a recorder instance was obtained, so a gesture cancelled before the
     * delayed start leaves nothing to remove.
     */
    final void discardFile(String filePath) {
        if (recorder != null)
            SoundRecorder.deleteFile(filePath);
    }

    private void stopRecording() {
        // Removing the pending callbacks first ensures no amplitude or timer tick runs against a
        // stopped recorder.
        mHandler.removeCallbacks(stopRunnable);
        mHandler.removeCallbacks(amplitudeRunnable);
        mHandler.removeCallbacks(timerRunnable);
        if (recorder != null)
            recorder.stop();
        hintView.updateVolume(0);
    }

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    public final void setMode(int mode) {
        this.mode = mode;
        if (voiceButton == null)
            return;

        // Modes other than 0, 1 and 2 leave the current image unchanged.
        switch (mode) {
            case 0:
                voiceButton.setImageResource(R.drawable.record_voice_start_bg);
                break;
            case 1:
            case 2:
                voiceButton.setImageResource(R.drawable.record_voice_start_secret_bg);
                break;
        }
    }

    private void startRecording(String filePath) {
        try {
            SoundRecorder soundRecorder = recorder;
            // A new MediaRecorder is created only when none is recording, external storage is
            // mounted and no previous MediaRecorder remains. It records AMR-NB from the microphone
            // into filePath.
            if (!soundRecorder.isRecording
                    && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && soundRecorder.mediaRecorder == null) {
                soundRecorder.mediaRecorder = new MediaRecorder();
                soundRecorder.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                soundRecorder.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                soundRecorder.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                soundRecorder.mediaRecorder.setAudioEncodingBitRate(100);
                soundRecorder.mediaRecorder.setOutputFile(filePath);
                try {
                    soundRecorder.mediaRecorder.prepare();
                    soundRecorder.mediaRecorder.start();
                    soundRecorder.isRecording = true;
                    soundRecorder.duration = 0.0;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception is shown as a toast and skips scheduling the polls.
            ToastUtil.showToast(e.getMessage());
            return;
        }
        // The volume polls every 200 ms; the first duration tick comes after 1 s.
        mHandler.postDelayed(amplitudeRunnable, 200);
        mHandler.postDelayed(timerRunnable, 1000);
    }

    final Runnable amplitudeRunnable = new Runnable() {

        @Override
        public void run() {

            // While the cancel hint is shown, the volume update is skipped but polling continues.
            if (hintView.getHintViewState() == VoiceRecordHintView.HintState.SHOWCANCEL) {
                mHandler.postDelayed(amplitudeRunnable, 200);
                return;
            }

            // getMaxAmplitude reports the peak since the previous call, scaled down by 1000; a
            // peak of 8000 shows as 8.0.
            double amp = recorder.mediaRecorder != null ? recorder.mediaRecorder.getMaxAmplitude() / 1000.0 : 0.0;
            hintView.updateVolume(amp);
            mHandler.postDelayed(amplitudeRunnable, 200);
        }
    };

    final Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Before the delayed start sets startTime, the timer only reschedules itself every
            // second.
            if (startTime > 0) {
                int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000.0);
                // Between 110 and 120 s inclusive, it ticks every 500 ms with the warning flag set
                // and switches the hint to RECIPROCAL at exactly 110 s.
                if (startTime != 0 && seconds >= warnSeconds && seconds <= maxSeconds) {

                    if (seconds == warnSeconds) {
                        hintView.setHintViewState(VoiceRecordHintView.HintState.RECIPROCAL);
                    }
                    hintView.updateDuration(System.currentTimeMillis() - startTime, true);
                    if (maxSeconds - seconds == 0) {
                        // At 120 s the finish is queued; the re-post below is then cleared by
                        // stopRecording when that finish runs 50 ms later.
                        finishRecording();
                        mHandler.removeCallbacks(timerRunnable);
                    }
                    mHandler.postDelayed(timerRunnable, 500);
                    return;
                }
                // Below 110 s, it updates the duration without the warning flag, and the next tick
                // follows in 1 s.
                hintView.updateDuration(System.currentTimeMillis() - startTime, false);
            }
            mHandler.postDelayed(timerRunnable, 1000);
        }
    };
}
