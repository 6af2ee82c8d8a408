/*
 * Records a short video over a full-screen camera preview into a file path derived from the client
 * id. A half-second timer updates the elapsed-time label, blinks a state indicator, and stops
 * recording at 15 seconds. RESULT_OK carries the client id and elapsed whole seconds when
 * recording ends through the done or start button, the time limit, or a pause mid-recording.
 * Cancel deletes the file and returns RESULT_CANCELED, as does a surface error. Each button press
 * blocks all four controls for one second, and the client id survives recreation through the
 * saved-state bundle.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.widget.VideoSurfaceView;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.utils.NetworkUtils;

import java.io.File;

/**
 * 小视频录制页面
 */
@TargetApi(11)
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, VideoSurfaceView.ErrorListener {

	/**
	 * The client id travels under the same key that finishWithResult echoes back to the caller.
	 */
	public static void startForResult(int requestCode, Activity activity, String clientId) {
		Intent intent = new Intent();
		intent.setClass(activity, VideoRecordActivity.class);
		intent.putExtra("key_video_client_id", clientId);
		activity.startActivityForResult(intent, requestCode);
	}
	private String clientId;
	private VideoSurfaceView surfaceView;
	private TextView cancelView, doneView;
	private Button startButton;
	private ImageButton switchButton;
	private TextView timeView;
	private ImageView stateView;

	private File videoFile;

	/**
	 * Created with the looper of the thread constructing the activity, so the timer and re-enable
	 * runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable timerRunnable, enableButtonsRunnable;

	private final int refreshIntervalMs = 500;
	private long startTime = 0L; // 视频开始录制的时间
	private long recordSeconds = 0L; // 已经录制了多少秒
	private final int maxRecordSeconds = 15; // 只能录15秒
	/**
	 * Flipped on every tick to blink the state indicator.
	 */
	private boolean stateVisible = true;

	@Override
	protected final boolean shouldShowTitleBar() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record_activity);
		surfaceView = (VideoSurfaceView) findViewById(R.id.surfaceView);
		// Registers this activity as the surface's error listener, so onError can end the screen.
		surfaceView.setmVideoSurfaceViewException(this);

		cancelView = (TextView) findViewById(R.id.camera_video_cancel);
		cancelView.setOnClickListener(this);
		doneView = (TextView) findViewById(R.id.camera_video_done);
		doneView.setOnClickListener(this);
		startButton = (Button) findViewById(R.id.camera_video_start);
		startButton.setOnClickListener(this);
		switchButton = (ImageButton) findViewById(R.id.video_record_switch);
		switchButton.setOnClickListener(this);
		// The camera switch is hidden when only one camera is available.
		if(!NetworkUtils.hasMultipleCameras()){
			switchButton.setVisibility(View.GONE);
		}
		timeView = (TextView) findViewById(R.id.video_record_time);
		stateView = (ImageView) findViewById(R.id.video_record_state);
		// 尝试在旋转中保存
		if (savedInstanceState != null) {
			clientId = savedInstanceState.getString("key_video_client_id");
		} else {
			clientId = getIntent().getStringExtra("key_video_client_id");
		}
	}

	@Override
	protected final void onFinish() {
		// The re-enable runnable exists only after the first button press, hence the null check.
		if (null != enableButtonsRunnable) {
			mHandler.removeCallbacks(enableButtonsRunnable);
		}
		mHandler.removeCallbacks(timerRunnable);
	}

	private void setButtonsClickable(boolean clickable) {
		cancelView.setClickable(clickable);
		doneView.setClickable(clickable);
		switchButton.setClickable(clickable);
		startButton.setClickable(clickable);
	}

	/**
	 * 不管是开始录制还是完成录制，点击后暂时屏蔽其他控件指令，防止过度操作
	 */
	private void disableButtonsTemporarily() {
		setButtonsClickable(false);
		// Created once and reused; every press posts it again with a one-second delay.
		if (null == enableButtonsRunnable) {
			enableButtonsRunnable = new Runnable() {

				@Override
				public void run() {
					setButtonsClickable(true);
				}
			};
		}
		mHandler.postDelayed(enableButtonsRunnable, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_video_client_id", clientId);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(timerRunnable);
	}

	private void stopRecording() {
		// 手工终止录制
		if (surfaceView.recording) {
			surfaceView.stopRecording();
			startButton.setBackgroundResource(R.drawable.camera_take_normal);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause这里要结束录制并存储文件
		if (surfaceView.recording) {
			finishWithResult();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_video_done:
			disableButtonsTemporarily();
			// Done acts only while recording; otherwise the press just blocks the controls for a
			// second.
			if (surfaceView.recording) {
				finishWithResult();
			}
			break;

		case R.id.camera_video_cancel:
			disableButtonsTemporarily();
			// cancel，直接结束录制不存储
			surfaceView.stopRecording();
			if (null != videoFile && videoFile.exists()) {
				videoFile.delete();
			}
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;

		case R.id.camera_video_start:
			disableButtonsTemporarily();
			// The first press starts recording; a press while recording finishes and returns the
			// result.
			if (!surfaceView.recording) {
				// 启动定时器
				switchButton.setVisibility(View.GONE);
				if (surfaceView.recording) {
					startButton.setBackgroundResource(R.drawable.chat_record_video_normal_btn);
				} else {
					startButton.setBackgroundResource(R.drawable.chat_record_video_recording_btn);
				}
				// The file is kept in a field so cancel can delete it later.
				videoFile = new File(VideoFileHelper.getVideoFilePath(clientId));
				surfaceView.startRecording(videoFile.getPath());
				// A zero delay runs the first tick on the next loop pass; that tick only records
				// startTime and shows "0:00".
				mHandler.postDelayed(timerRunnable, 0);
			} else {
				// 结束录制，并存盘
				finishWithResult();
			}

			break;

		case R.id.video_record_switch:
			disableButtonsTemporarily();
			// Switching cameras also resets the start button's background.
			surfaceView.switchCamera();
			startButton.setBackgroundResource(R.drawable.camera_take_normal);
			break;

		default:
			break;
		}
	}

	private void finishWithResult() {
		// The timer is stopped first, so no tick can call finishWithResult again while finishing.
		stopTimer();
		stopRecording();
		Intent intent = new Intent();
		intent.putExtra("key_video_client_id", clientId);
		// Whole seconds, truncated by the division in the timer.
		intent.putExtra("key_video_time_length", (int) recordSeconds);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onError(String reason) {
		Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
		stopRecording();
		// Cancels without result data.
		setResult(RESULT_CANCELED);
		finish();
	}

	{
		// 视频定时器
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				// A startTime of zero marks the first tick of the timer.
				if (0L == startTime) {// 起始计时时的第一次进入的初始化
					startTime = System.currentTimeMillis();
				} else {
					// For example, 12400 ms elapsed gives 12 seconds.
					recordSeconds = (System.currentTimeMillis() - startTime) / 1000;
				}

				// Reaching 15 seconds ends the recording with a result, just like pressing done.
				if (recordSeconds >= maxRecordSeconds) {
					// time to stop
					stopTimer();
					finishWithResult();
				} else {
					if (60 == recordSeconds) {
						timeView.setText("1:00");
					} else {
						// Pads single digits: 7 shows "0:07" and 12 shows "0:12".
						timeView.setText("0:" + (recordSeconds >= 10 ? recordSeconds : ("0" + recordSeconds)));
					}
					// Alternating at each 500 ms tick, the indicator shows for half a second and
					// hides for half a second.
					if (stateVisible) {
						stateView.setBackgroundDrawable(null);
						stateVisible = false;
					} else {
						stateView.setBackgroundResource(R.drawable.video_record_state_up);
						stateVisible = true;
					}

					// Reposts itself, so the timer keeps running until it is removed from the
					// handler.
					mHandler.postDelayed(timerRunnable, refreshIntervalMs);
				}
			}
		};
	}
}
