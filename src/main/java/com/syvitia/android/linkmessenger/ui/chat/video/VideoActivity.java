/*
 * Runs the screen for one-to-one and group video or voice calls. A single int, chatType, holds
 * both the media kind and the call phase (outgoing, incoming or connected), and it decides which
 * layouts, bottom buttons and RtcEngine audio and video settings apply. Button taps, EventBus
 * notifications, presenter callbacks through VideoStatusCallback and RTC engine events all change
 * chatType or memberStatusList. They then call applyCallState for per-phase data and refreshViews
 * to redraw and reconfigure the engine. The engine and its event handler are static and shared by
 * every instance, and current points at the live screen. Most ways of ending a call pass through
 * onStatusStop, which leaves the channel and finishes the activity.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.util.Logger;
import com.syvitia.util.TimeUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter2.VideoStatusAdapter;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.receiver.PhoneStateReceiver;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.video.call.VideoStatusCallback;
import com.syvitia.android.linkmessenger.ui.chat.video.call2.CallPresenter;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.floatwindow.FloatWindowManager;
import com.syvitia.android.linkmessenger.ui.widget.video.ChatVideoButtonView;
import com.syvitia.android.linkmessenger.ui.widget.video.ChatVideoGroupView;
import com.syvitia.android.linkmessenger.ui.widget.video.ChatVideoTopView;
import com.syvitia.android.linkmessenger.ui.widget.video.ChatVoiceTopView;
import com.syvitia.android.linkmessenger.utils.AgoraEventHandler;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.api.model.VoipRoomInfo;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.report.DisconnectErrorEvent;
import com.syvitia.libstatistics.StatisticsAgent;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**	视频通话页面
 */
public class VideoActivity extends BaseEngineEventHandlerActivity implements SensorEventListener, View.OnClickListener, VideoStatusCallback.ViewCallback {
	/**回调*/
	public static AgoraEventHandler rtcEventHandler;
	/**引擎*/
	public static RtcEngine rtcEngine;
	/**当前页面*/
	public static VideoActivity current = null;
	/**
	 * Gets a proximity listener registered in every onResume; it is unregistered only in
	 * onDestroy, not in onPause.
	 */
	private SensorManager sensorManager;	// 距离传感器
	private PowerManager powerManager = null;	// 息屏
	/**
	 * Proximity screen-off wake lock that onSensorChanged acquires only during a connected voice
	 * call (chatType 23 or 33), so the screen goes dark while the sensor reads 0.
	 */
	private WakeLock wakeLock = null;
	/**
	 * Keeps the keyguard disabled from onCreate until onDestroy re-enables it, so the call screen
	 * is not blocked by the lock screen.
	 */
	private KeyguardLock keyguardLock = null;

	private RelativeLayout videoChatLayout;
	private RelativeLayout voiceChatLayout;
	private RelativeLayout videoSingleTopLayout;
	private RelativeLayout videoGroupSendLayout;
	private RelativeLayout videoGroupAcceptLayout;
	private RelativeLayout videoGroupConnectLayout;
	private RelativeLayout videoGroupTopLayout;
	private RelativeLayout voiceSingleTopLayout;
	private RelativeLayout voiceGroupTopLayout;
	private RelativeLayout voiceGroupSendLayout;
	private RelativeLayout videoGroupSelfLayout;	// 小视频窗
	private RelativeLayout voiceGroupAcceptLayout;
	private LinearLayout singleBottomLayout;
	private LinearLayout twoBottomLayout;
	private LinearLayout threeBottomLayout;
	/**
	 * Holds the small local preview during a connected single video call; onUserJoined adds a
	 * renderer only when this frame is still empty.
	 */
	FrameLayout singleTopFrame;	// onSitting的单视频窗
	/**
	 * Holds mainSurfaceView (the local preview) before the call connects, and later the remote
	 * user's renderer, which replaces everything in it. In chatType 3 a tap on it toggles the
	 * controls.
	 */
	FrameLayout videoChatFrame; // 视频窗SurfaceView
	/**
	 * Holds the local preview in a group video call; setSelfPreviewEnabled and onUserJoined add a
	 * new renderer to it.
	 */
	FrameLayout selfPreviewFrame;	// 群聊小视频窗
	private ImageView minimizeButton;
	private ImageView starButton;
	private ImageView groupSelfBackground;
	/**
	 * Decorative background images animated from onCreate. setBackgroundVisible(false) clears
	 * their animations, and showing them again only changes visibility, so it does not restart
	 * those animations.
	 */
	private ImageView bgImage1, bgImage2, bgImage3, bgImage4;
	private AvatarImageView groupSelfAvatar;
	private ImageView addFriendButton;
	private ChatVideoButtonView singleButton;
	private ChatVideoButtonView twoLeftButton;
	private ChatVideoButtonView twoRightButton;
	private ChatVideoButtonView threeLeftButton;
	private ChatVideoButtonView threeMiddleButton;
	private ChatVideoButtonView threeRightButton;
	private ChatVideoTopView singleTopView;
	private ChatVideoTopView groupTopView;

	private ChatVoiceTopView singleVoiceTopView;
	private ChatVoiceTopView groupVoiceTopView;

	/**
	 * These four grids share memberAdapter, so each setData call changes what all of them show,
	 * whichever one is visible.
	 */
	private GridView groupSendGrid;
	private GridView groupAcceptGrid, voiceSendGrid, voiceAcceptGrid;
	ChatVideoGroupView groupVideoView;
	/**
	 * Created lazily in refreshViews only while it is null. Removing it from videoChatFrame does
	 * not clear this reference, so it is never re-added after that.
	 */
	SurfaceView mainSurfaceView;
	/**动画*/
	private Animation bgAnimation1, bgAnimation2, bgAnimation3, bgAnimation4;
	private TextView awayTipsView;
	private TextView voiceAcceptPromptView;
	private TextView voiceSendConnectText;
	private VideoStatusAdapter memberAdapter;

	/**
	 * Created as a field initializer, so it is bound to the thread that builds the activity.
	 * Message 11 re-applies the current member list and message 12 redraws. The presenter gets
	 * this handler through bindStatuses and attachHandler, and onFinish drops every pending
	 * message and runnable.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// Passes the field itself, so showDetailStatus re-joins and redraws the current
				// list rather than a new one.
				showDetailStatus(memberStatusList);
				break;

			case 12:
				refreshViews();
				break;

			default:
				break;
			}
			// Runs after the switch, so the base Handler still sees every message, including the
			// two handled above.
			super.handleMessage(msg);
		}

	};

	/**会话列表*/
	private List<ChatVideoStatusBean> memberStatusList;
	/**会话信息*/
	private VoipRoomInfo voipRoomInfo;
	/**会话user列表*/
	public String userNameList;
	/**会话模式: 1/2/3 单人视频 呼出/来电/通话中, 11/12/13 群视频, 21/22/23 单人语音, 31/32/33 群语音*/
	int chatType = 1;
	/**群聊房间号*/
	long groupId = 0L;
	/**房间key*/
	private String roomKey;
	/**sdkKey*/
	private String sdkKey;
	/**本地uid*/
	private int localUid;
	/**
	 * The pending fields are filled from an action 1002 notification that matches this outgoing
	 * single call. switchChannel uses the room key, SDK key and uid only when all three are
	 * present and non-zero.
	 */
	private String pendingRoomKey;
	private String pendingSdkKey;
	private int pendingUid;
	private int pendingChatType = 0;
	/**
	 * Compared with createTime to decide whether this call's own room or the room from the
	 * notification is used.
	 */
	private long pendingCreateTime;
	/**
	 * Set only for single calls, in onStatusDetailChanged; a value of 0 means no room details have
	 * arrived yet.
	 */
	private long createTime;
	/**类型: 1 视频, 2 语音*/
	public int mediaType;
	/**主叫被叫*/
	private boolean isOutgoing = true;
	/**
	 * Keyed by the remote uid as a string. onUserJoined stores false and onUserMuteVideo stores
	 * the muted flag; groupVideoView reads the map to draw group tiles.
	 */
	private Map<String, Boolean> videoMuteMap = new HashMap<String, Boolean>();
	/**
	 * Only the first onUserJoined sends statistics, refreshes statuses and shows the join hint; it
	 * then clears this flag.
	 */
	private boolean firstUserJoin = true;
	/**设置*/
	private boolean speakerOn = false;
	/**
	 * Toggled by the left button in chatType 23 and 33, and pushed to the engine by refreshViews
	 * through muteLocalAudioStream.
	 */
	private boolean micMuted = false;
	/**
	 * In group video, when this is true the self preview is hidden and refreshViews mutes the
	 * local video stream.
	 */
	private boolean cameraMuted = false;
	/**
	 * Set by onJoinChannelSuccess and cleared by onLeaveChannel. It stops a second join in
	 * onStatusDetailChanged and showIndexError, and gates the speakerphone change in onLoadStart.
	 */
	private boolean joinedChannel = false;
	/**
	 * Remembers whether the bottom controls are shown, so refreshViews in group video can keep
	 * hidden controls hidden.
	 */
	private boolean controlsVisible = true;
	/**
	 * Cleared while a showTitleError dialog is open. During that time onStatusStop does nothing at
	 * all, so nothing can finish the screen behind the dialog.
	 */
	private boolean finishAllowed = true;
	/**是否结束呼叫*/
	private boolean callEnded = false;
	/**
	 * Set by onLoadStart. Once it is true, cancelCall no longer sends the single-call cancel
	 * report.
	 */
	private boolean hangupSignaled = false;
	/**
	 * Set by setTipVisible. If it is still false when an outgoing call joins the channel,
	 * onJoinChannelSuccess asks the presenter to play the outgoing tone.
	 */
	private boolean ringbackStarted = false;
	/**
	 * Copied from action 1011. When it is false, onStatusStop tears the call down but leaves the
	 * activity open.
	 */
	private boolean canDestroyOnFinish = true;

	/**
	 * Starts an outgoing call from user names and a group id (0 for a single call).
	 * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start it.
	 */
	public static void startWithUsers(final Context context, int chatType, String userNameList, long groupId) {
		context.startActivity(
				new Intent(context, VideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("chat_type", chatType)
				.putExtra("user_name_list", userNameList)
				.putExtra("group_id", groupId));
	}

	/**
	 * Starts a screen for an existing room. onCreate reads voip_room_info, takes groupId from its
	 * RoomId and marks the call as not outgoing.
	 */
	public static void startWithRoom(final Context context, int chatType, VoipRoomInfo voipRoomInfo) {
		context.startActivity(
				new Intent(context, VideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("chat_type", chatType)
				.putExtra("voip_room_info", voipRoomInfo));
	}

	@Override
	protected final boolean shouldShowTitleBar() {
		return false;
	}

	/**
	 * One listener serves all six bottom buttons, and what a button does depends on chatType;
	 * refreshButtons sets the matching labels. CallPresenter.countdownActive is a static gate: paths
	 * that end or refuse the call clear it so repeated taps are swallowed. Paths that break reach
	 * refreshViews at the end; paths that return skip it.
	 */
	private ChatVideoButtonView.VideoButtonClickListener buttonListener = new ChatVideoButtonView.VideoButtonClickListener() {
		@Override
		public final void onVideoButtonClick(View v) {
			// Every tap is ignored while CallPresenter.countdownActive is false; in that case even
			// the trailing refreshViews does not run.
			Logger.d("111111111", "buttomOnClick:" + CallPresenter.countdownActive);
			if(CallPresenter.countdownActive) {
				switch (v.getId()) {
				// The single button is shown only in outgoing phases (1, 11, 21, 31), where it
				// cancels the call.
				case R.id.cvb_video_bottom_single:
					CallPresenter.countdownActive = false;
					cancelCall();
					break;
				case R.id.cvb_video_bottom_two_left:
					// Refusing an incoming single voice call sends the refuse report only when a
					// room key and a list exist, and it takes entry 0 as the caller.
					if(chatType == 22) {
						CallPresenter.countdownActive = false;
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 2, roomKey);
							((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_refusetips2), 0, true);
							((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, memberStatusList.get(0).userName, mediaType,
									getString(R.string.chat_voice_msg_refuseed), false);
						}
						return;
					}
					// Unlike 22, this group branch falls through to break, so refreshViews still
					// runs after the refuse report.
					if(chatType == 32) {
						CallPresenter.countdownActive = false;
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 2, roomKey);
							((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_refusetips2), 0, true);
							((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, 2,
									getString(R.string.chat_voicemany_txt_refuseed), true);
						}
					}
					break;
				// Accepting moves 22 to 23 and 32 to 33 only when the room key and list checks
				// pass. Otherwise chatType is unchanged and the refresh redraws the same incoming
				// screen.
				case R.id.cvb_video_bottom_two_right:
					if(chatType == 22) {
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 1, roomKey);
							chatType = 23;
							((VideoStatusCallback) getPresenter()).showLoading();
							applyCallState();
						}
						break;
					}
					if(chatType == 32) {
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 1, roomKey);
							chatType = 33;
							((VideoStatusCallback) getPresenter()).showLoading();
							applyCallState();
						}
					}
					break;
				case R.id.cvb_video_bottom_three_left:
					// In a connected single video call the left button switches to voice. It sets
					// chatType 23 and mediaType 2 and mutes local video, then returns, so the
					// screen is not redrawn here.
					if(chatType == 3) {
						StatisticsAgent.getInstance().onEvent("01010504");
						((VideoStatusCallback) getPresenter()).onMemberStatusCode(groupId, roomKey, 2, 0);
						chatType = 23;
						mediaType = 2;
						rtcEngine.muteLocalVideoStream(true);
						return;
					}
					// For 23 and 33 this whole block is skipped and the tap reaches the mute
					// toggle below.
					if(chatType != 23 && chatType != 33) {
						// Answering an incoming video call as voice moves to 23 with the earpiece,
						// not the speaker.
						if(chatType == 2) {
							StatisticsAgent.getInstance().onEvent("01010503");
							((VideoStatusCallback) getPresenter()).onMemberStatusCode(groupId, roomKey, 2, 1);
							chatType = 23;
							((VideoStatusCallback) getPresenter()).showLoading();
							speakerOn = false;
							applyCallState();
							mediaType = 2;
							rtcEngine.muteLocalVideoStream(true);
							break;
						}
						// In group video the left button toggles the camera. It hides or shows the
						// self frame, rebuilds or clears the preview surface and mutes the stream.
						// It returns after refreshButtons so only the button label changes.
						if(chatType == 13) {
							if(!cameraMuted) {
								StatisticsAgent.getInstance().onEvent("01020504");
							}
							cameraMuted = !cameraMuted;
							if(cameraMuted) {
								selfPreviewFrame.setVisibility(View.GONE);
								ToastUtils.showRes(R.string.chat_videomany_txt_hidecatips);
							}
							else {
								selfPreviewFrame.setVisibility(View.VISIBLE);
								ToastUtils.showRes(R.string.chat_videomany_txt_hidecatips2);
							}
							setSelfPreviewEnabled(!cameraMuted);
							rtcEngine.muteLocalVideoStream(cameraMuted);
							refreshButtons();
							return;
						}
						// Accepting a group video call with the left button sets cameraMuted
						// before applyCallState, so the refresh after break hides the self frame
						// and mutes local video.
						if(chatType == 12) {
							StatisticsAgent.getInstance().onEvent("01020508");
							((VideoStatusCallback) getPresenter()).notifyDataChanged();
							if (!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
								((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 1, roomKey);
								chatType = 13;
								((VideoStatusCallback) getPresenter()).showLoading();
								cameraMuted = true;
								ToastUtils.showRes(R.string.chat_videomany_txt_accepthideca);
								applyCallState();
							}
						}
						break;
					}
					// 静音
					micMuted = !micMuted;
					ToastUtils.showRes(micMuted ? R.string.chat_voicesim_txt_silencetips
							: R.string.chat_voicesim_txt_unsilencetips);
					break;
				case R.id.cvb_video_bottom_three_middle:
					// Hanging up a connected call goes through setStatusEnabled(true, false),
					// which reports the end, plays the hangup sound and stops the screen.
					if(chatType == 3 || chatType == 13 || chatType == 33 || chatType == 23) {
						// 挂断
						CallPresenter.countdownActive = false;
						setStatusEnabled(true, false);
						return;
					}
					// The middle button is shown only for 2, 3, 12, 13, 23 and 33, so this part
					// handles refusing 2 and 12. onStatusStop runs even when the report was
					// skipped.
					if(chatType == 2) {
						CallPresenter.countdownActive = false;
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 2, roomKey);
							((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_refusetips2), 0, true);
							((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, memberStatusList.get(0).userName, mediaType,
									getString(R.string.chat_voicesim_txt_refusetips2), false);
						}
					}
					else if(chatType == 12) {
						CallPresenter.countdownActive = false;
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 2, roomKey);
							((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_refusetips2), 0, true);
							((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, 1,
									getString(R.string.chat_videomany_txt_refuseed), true);
						}
					}
					onStatusStop();
					break;
				case R.id.cvb_video_bottom_three_right:
					// In connected video calls the right button switches camera. In connected
					// voice calls it toggles speakerOn, which the refresh applies; with a wired
					// headset the tap is ignored.
					if(chatType == 3 || chatType == 13) {
						rtcEngine.switchCamera();
						return;
					}
					if(chatType == 23) {
						if(isWiredHeadsetOn2()) {
							return;
						}
						if(!speakerOn) {
							StatisticsAgent.getInstance().onEvent("01010403");
						}
						speakerOn = !speakerOn;
						break;
					}
					if(chatType == 33) {
						if(isWiredHeadsetOn2()) {
							return;
						}
						if(!speakerOn) {
							StatisticsAgent.getInstance().onEvent("01020404");
						}
						speakerOn = !speakerOn;
						break;
					}
					// Accepting an incoming single video call moves it to 3. speakerOn is cleared,
					// but refreshViews for chatType 3 turns on the speakerphone unless a headset
					// is plugged in.
					if(chatType == 2) {
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 1, roomKey);
							chatType = 3;
							speakerOn = false;
							((VideoStatusCallback) getPresenter()).showLoading();
							applyCallState();
						}
						break;
					}
					// Accepting an incoming group video call moves it to 13 with the camera state
					// left as it is.
					if(chatType == 12) {
						((VideoStatusCallback) getPresenter()).notifyDataChanged();
						if (!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
							((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 1, roomKey);
							chatType = 13;
							((VideoStatusCallback) getPresenter()).showLoading();
							applyCallState();
						}
					}
					break;
				default:
					break;
				}
				// Reached by every branch that breaks, so the new chatType, mute and speaker flags
				// are drawn and sent to the engine in one place.
				refreshViews();
			}
		}
	};

	/**
	 * Removes any existing preview first, then for enabled creates a new renderer, puts it above
	 * the other video surfaces and makes it the local video canvas. selfPreviewFrame must already
	 * be bound when enabled is true.
	 */
	private void setSelfPreviewEnabled(boolean enabled) {
		if(selfPreviewFrame != null && selfPreviewFrame.getChildCount() != 0) {
			selfPreviewFrame.removeAllViews();
		}
		if(enabled) {
			SurfaceView selfSurface = RtcEngine.CreateRendererView(getApplicationContext());
			selfPreviewFrame.addView(selfSurface,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
			selfSurface.setZOrderOnTop(true);
			selfSurface.setZOrderMediaOverlay(true);
			rtcEngine.enableVideo();
			rtcEngine.setupLocalVideo(new VideoCanvas(selfSurface));
		}
	}

	/**
	 * Registers with EventBus first so no notification is missed. It then sets up the shared
	 * engine before reading the intent, because the start calls below need rtcEngine.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// These flags let an incoming call wake the device and show over the lock screen.
		// Keep-screen-on lasts until onStatusStop clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_video);
		// Static, so other code can reach the live call screen; onFinish sets it back to null.
		current = this;
		// 解锁
		KeyguardManager km = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("");
		keyguardLock.disableKeyguard();
		// 设置距离传感器
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		// While this lock is held, the platform turns the screen off when the proximity sensor is
		// covered; onSensorChanged decides when to hold it.
		wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		// 设置RTC引擎
		setupRtcEngine();
		// Missing extras default to chatType 1 (outgoing single video) and groupId 0.
		chatType = getIntent().getIntExtra("chat_type", 1);
		groupId = getIntent().getLongExtra("group_id", 0);
		userNameList = getIntent().getStringExtra("user_name_list");
		voipRoomInfo = (VoipRoomInfo) getIntent().getSerializableExtra("voip_room_info");
		// 布局界面
		videoChatLayout = (RelativeLayout)findViewById(R.id.rl_video_chat);
		voiceChatLayout = (RelativeLayout)findViewById(R.id.rl_voice_chat);
		videoSingleTopLayout = (RelativeLayout)findViewById(R.id.rl_video_single_top);
		videoGroupTopLayout = (RelativeLayout)findViewById(R.id.rl_video_group_top);
		voiceSingleTopLayout = (RelativeLayout)findViewById(R.id.rl_voice_single_top);
		voiceGroupTopLayout = (RelativeLayout)findViewById(R.id.rl_voice_group_top);
		videoGroupSendLayout = (RelativeLayout)findViewById(R.id.rl_video_group_top_send);
		videoGroupAcceptLayout = (RelativeLayout)findViewById(R.id.rl_video_group_top_accept);
		videoGroupConnectLayout = (RelativeLayout)findViewById(R.id.rl_video_group_top_connect);
		voiceGroupSendLayout = (RelativeLayout)findViewById(R.id.rl_voice_group_top_send_connect);
		voiceGroupAcceptLayout = (RelativeLayout)findViewById(R.id.rl_voice_group_top_accept);
		videoGroupSelfLayout = (RelativeLayout)findViewById(R.id.rl_video_group_self);
		singleBottomLayout = (LinearLayout)findViewById(R.id.rl_video_bottom_single_btn);
		twoBottomLayout = (LinearLayout)findViewById(R.id.rl_video_bottom_two_btn);
		threeBottomLayout = (LinearLayout)findViewById(R.id.rl_video_bottom_three_btn);
		singleTopFrame = (FrameLayout)findViewById(R.id.fl_video_single_top);
		videoChatFrame = (FrameLayout)findViewById(R.id.fl_video_chat);
		selfPreviewFrame = (FrameLayout)findViewById(R.id.fl_video_group_self);
		minimizeButton = (ImageView)findViewById(R.id.iv_video_min);
		starButton = (ImageView)findViewById(R.id.iv_video_star);
		groupSelfBackground = (ImageView) findViewById(R.id.iv_video_group_self_bg);
		bgImage1 = (ImageView) findViewById(R.id.iv_video_bg1);
		bgImage2 = (ImageView) findViewById(R.id.iv_video_bg2);
		bgImage3 = (ImageView) findViewById(R.id.iv_video_bg3);
		bgImage4 = (ImageView) findViewById(R.id.iv_video_bg4);
		addFriendButton = (ImageView) findViewById(R.id.iv_video_add_friend);
		singleTopView = (ChatVideoTopView)findViewById(R.id.cvt_video_singal_top);
		groupTopView = (ChatVideoTopView)findViewById(R.id.cvt_video_group_top);
		singleVoiceTopView = (ChatVoiceTopView)findViewById(R.id.cvt_voice_single_top);
		groupVoiceTopView = (ChatVoiceTopView)findViewById(R.id.cvt_voice_group_top);
		singleButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_single);
		twoLeftButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_two_left);
		twoRightButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_two_right);
		threeLeftButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_three_left);
		threeMiddleButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_three_middle);
		threeRightButton = (ChatVideoButtonView)findViewById(R.id.cvb_video_bottom_three_right);

		// One adapter serves all four member grids below.
		memberAdapter = new VideoStatusAdapter(VideoActivity.this);
		groupSendGrid = (GridView)findViewById(R.id.gv_video_group_top_send);
		groupSendGrid.setAdapter(memberAdapter);
		groupAcceptGrid = (GridView)findViewById(R.id.gv_video_group_top_accept);
		groupAcceptGrid.setAdapter(memberAdapter);

		groupVideoView = (ChatVideoGroupView)findViewById(R.id.cvg_video_group);

		voiceSendGrid = (GridView)findViewById(R.id.gv_voice_group_top_send_connect);
		voiceSendGrid.setAdapter(memberAdapter);
		voiceAcceptGrid = (GridView)findViewById(R.id.gv_voice_group_top_accept);
		voiceAcceptGrid.setAdapter(memberAdapter);

		// Images 1 and 3 use one animation resource and images 2 and 4 use the other.
		bgAnimation1 = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.anim_chat_video_bg_1);
		bgImage1.startAnimation(bgAnimation1);
		bgAnimation2 = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.anim_chat_video_bg_2);
		bgImage2.startAnimation(bgAnimation2);
		bgAnimation3 = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.anim_chat_video_bg_1);
		bgImage3.startAnimation(bgAnimation3);
		bgAnimation4 = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.anim_chat_video_bg_2);
		bgImage4.startAnimation(bgAnimation4);
		awayTipsView = (TextView) findViewById(R.id.tv_awaytips);
		voiceAcceptPromptView = (TextView) findViewById(R.id.tv_voice_group_accept_prompt);
		voiceSendConnectText = (TextView) findViewById(R.id.tv_voice_group_top_send_connect);
		groupSelfAvatar = (AvatarImageView) findViewById(R.id.iv_video_group_self);

		minimizeButton.setOnClickListener(this);
		addFriendButton.setOnClickListener(this);
		videoChatFrame.setOnClickListener(this);
		videoGroupConnectLayout.setOnClickListener(this);
		singleButton.setChatVideoButtonListener(buttonListener);
		twoLeftButton.setChatVideoButtonListener(buttonListener);
		twoRightButton.setChatVideoButtonListener(buttonListener);
		threeLeftButton.setChatVideoButtonListener(buttonListener);
		threeMiddleButton.setChatVideoButtonListener(buttonListener);
		threeRightButton.setChatVideoButtonListener(buttonListener);

		// 初始化数据
		Logger.d("111111111", "initData");
		// Builds the member list from the launch names and group id. For a room launch it is
		// rebuilt from the room's member statuses and caller, groupId becomes RoomId, and
		// userNameList is derived from the statuses when it was not passed.
		memberStatusList = ((VideoStatusCallback) getPresenter()).loadStatusList(userNameList, groupId);
		if(voipRoomInfo != null) {
			roomKey = voipRoomInfo.RoomKey;
			sdkKey = voipRoomInfo.SdkKey;
			groupId = voipRoomInfo.RoomId;
			memberStatusList = ((VideoStatusCallback) getPresenter()).filterStatuses(voipRoomInfo.MemberStatus, groupId, voipRoomInfo.CallerUserName);
			if(TextUtils.isEmpty(userNameList)) {
				userNameList = ((VideoStatusCallback) getPresenter()).formatStatus(voipRoomInfo.MemberStatus);
			}
			isOutgoing = false;
		}
		// Derived from chatType, for example 12 gives 1 (video) and 32 gives 2 (voice). Video
		// calls start with the speaker on.
		mediaType = (chatType == 1 || chatType == 2 || chatType == 3
				|| chatType == 11 || chatType == 12 || chatType == 13) ? 1 : 2;
		if(mediaType == 1) {
			speakerOn = true;
		}
		// Outgoing calls dial only when the engine exists and the network is up. Incoming calls
		// report their status, and group screens load the adapter.
		switch (chatType) {
			case 1:
			case 21:
				if (rtcEngine != null && isNetworkAvailable(false)) {
					startSingleCall(mediaType);
				}
				break;
			case 2:
			case 22:
				if(memberStatusList != null && memberStatusList.size() > 0) {
					((VideoStatusCallback) getPresenter()).onMemberStatus(groupId,
							memberStatusList.get(0).userName, mediaType);
				}
				break;
			case 11:
				if (rtcEngine != null && isNetworkAvailable(false)) {
					startGroupCall(1);
				}
				break;
			case 12:
				((VideoStatusCallback) getPresenter()).onMemberStatus(groupId, null, mediaType);
				memberAdapter.setData(memberStatusList);
				break;
			case 13:
				groupVideoView.setViewData(memberStatusList, videoMuteMap, true);
				break;
			case 31:
				memberAdapter.setData(memberStatusList);
				if (rtcEngine != null && isNetworkAvailable(false)) {
					startGroupCall(2);
				}
				break;
			case 32:
				((VideoStatusCallback) getPresenter()).onMemberStatus(groupId, null, mediaType);
				memberAdapter.setData(memberStatusList);
				break;
			case 33:
				memberAdapter.setData(memberStatusList);
				break;
			default:
				break;
		}
		// applyCallState runs first so labels and volume stream are set before refreshViews
		// decides visibility and engine state.
		applyCallState();
		refreshViews();

		// An outgoing call started offline asks the presenter to fetch status with 10. When the
		// presenter reports the end, an interrupt record is written: single text for groupId 0,
		// otherwise a toast and the group video or voice text.
		if (!isNetworkAvailable(false)
				&& (chatType == 21 || chatType == 1 || chatType == 31 || chatType == 11)) {
			((VideoStatusCallback) getPresenter()).fetchStatus(null, 10, false, new CallPresenter.CallEndListener() {
				@Override
				public final void onCallEnd() {
					if(groupId == 0) {
						((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
					}
					else {
						ToastUtils.showRes(R.string.chat_voicesim_txt_overtime);
						((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1
								? R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), true);
					}
				}
			});
		}
	}

	@Override
	protected final Presenter createPresenter() {
		return new CallPresenter(this);
	}

	/**
	 * An existing instance brought forward with a new intent hides the floating small window.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FloatWindowManager.hideSmallWindow();
	}

	/**
	 * Receivers are created anew and registered on each resume and unregistered in onPause. The
	 * proximity listener is registered here each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		homeWatcher = new HomeWatcherReceiver();
		wifiReceiver = new WifiStateReceiver();
		headsetReceiver = new HeadsetReceiver();
		IntentFilter itHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		IntentFilter itWifi = new IntentFilter();
		IntentFilter itHeadset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		itWifi.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		itWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		registerReceiver(homeWatcher, itHome);
		registerReceiver(wifiReceiver, itWifi);
		registerReceiver(headsetReceiver, itHeadset);
		FloatWindowManager.hideSmallWindow();
		// 打开距离传感器
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Unregisters only the three broadcast receivers; the proximity listener stays registered
	 * until onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(homeWatcher != null) {
			unregisterReceiver(homeWatcher);
		}
		if(wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
		if(headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
	}

	/**
	 * Detaches this screen from the shared event handler and EventBus, and drops every delayed
	 * runnable and message so none of them runs against a finished screen.
	 */
	@Override
	protected final void onFinish() {
		Logger.d("111111111", "onFinish");
		release();
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacksAndMessages(null);
		current = null;
		super.onFinish();
	}

	/**
	 * Restores the keyguard and stops proximity updates. A wake lock that is not held throws on
	 * release, so that failure is caught and ignored.
	 */
	@Override
	protected void onDestroy() {
		Logger.d("111111111", "onDestroy");
		super.onDestroy();
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		if (this.sensorManager != null) {
			try {
				this.wakeLock.release();
			}
			catch(Throwable ignored){}
			this.sensorManager.unregisterListener(this);
		}
	}

	/**
	 * 释放资源
	 */
	private void release() {
		if(rtcEventHandler != null) {
			rtcEventHandler.handlerActivity = null;
		}
	}

	/**
	 * EventBus calls this on the main thread; e.action selects the reaction.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChatVideoNotifition e) {
		switch (e.action) {
		case 1001:
			// 1001 affects only this call: roomId must match groupId and roomKey must match a
			// non-empty roomKey.
			if(!TextUtils.isEmpty(roomKey) && e.roomId == groupId && e.roomKey.equals(roomKey)) {
				((VideoStatusCallback) getPresenter()).clearStatus(groupId, roomKey);
			}
			break;

		case 1002:
			// 1002 is treated as a second room for this same outgoing single call when it comes
			// from the current user to the one peer in userNameList, has 2 members and chatType is
			// 1 or 21. If this call's createTime is later (for example 200 against 150), the call
			// switches at once; if it is 0, onStatusDetailChanged decides later.
			if(e.roomId == 0 && !TextUtils.isEmpty(e.selfUserName)
					&& e.selfUserName.equals(CoreManager.getInstance().getAccountModule().getAccountInfo().getUserName())
					&& !TextUtils.isEmpty(e.otherUserName) && !TextUtils.isEmpty(userNameList)
					&& e.otherUserName.equals(userNameList) && e.memberCount == 2
					&& (chatType == 1 || chatType == 21)) {
				pendingCreateTime = e.createTime;
				pendingRoomKey = e.roomKey;
				pendingSdkKey = e.sdkKey;
				pendingUid = (int) e.uid;
				pendingChatType = e.chatType;
				if(createTime != 0 && createTime > pendingCreateTime) {
					// 切换sdk
					switchChannel(mediaType);
				}
				refreshViews();
				break;
			}
			// Any other 1002 records a no-answer entry for that room (single text when roomId is
			// 0, group text otherwise) and sends status 3 for it.
			if(e.roomId == 0) {
				if(!TextUtils.isEmpty(e.otherUserName)) {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(e.roomId, e.otherUserName, e.chatType,
							getString(R.string.chat_voice_msg_noanswer), true);
				}
			}
			else {
				((VideoStatusCallback) getPresenter()).onMemberStatusFull(e.roomId, null, e.chatType,
						e.chatType == 1 ? getString(R.string.chat_videomany_txt_noanswer)
								: getString(R.string.chat_voicemany_txt_noanswer), true);
			}
			((VideoStatusCallback) getPresenter()).onStatusUpdate(e.roomId, 3, e.roomKey);
			break;

		case 1003:
			// 1003 is a cancel for this room; for a single call it names entry 0 of the member
			// list in the record.
			if(!TextUtils.isEmpty(roomKey) && e.roomId == groupId && e.roomKey.equals(roomKey)) {
				((VideoStatusCallback) getPresenter()).notifyDataChanged();
				((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_canceltips), 0, true);

				if(groupId == 0) {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, memberStatusList.get(0).userName, mediaType, getString(R.string.chat_voice_msg_canceled), true);
				}
				else {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, mediaType, mediaType == 1
							? getString(R.string.chat_videomany_txt_cancel) : getString(R.string.chat_voicemany_txt_cancel), true);
				}
			}
			break;

		// 1006 passes the current call data and the added user's name to the presenter to store.
		case 1006:
			((VideoStatusCallback) getPresenter()).saveStatuses(memberStatusList,
					sdkKey, groupId, roomKey, mediaType, e.addUserName, localUid);
			break;

		// 1007 chooses the minimize toast: single calls include the peer's nickname, and group
		// calls use a plain video or voice text.
		case 1007:
			// 缩小界面
			if(groupId == 0 && memberStatusList != null && memberStatusList.size() > 0 && mediaType == 1) {
				ToastUtils.showText(String.format(getString(R.string.chat_video_txt_minimize), memberStatusList.get(0).nickName));
			}
			else if(groupId == 0 && memberStatusList != null && memberStatusList.size() > 0 && mediaType == 2) {
				ToastUtils.showText(String.format(getString(R.string.chat_voice_txt_minimize), memberStatusList.get(0).nickName));
			}
			else if(groupId > 0 && mediaType == 1) {
				ToastUtils.showRes(R.string.chat_videomany_txt_minimize);
			}
			else if(groupId > 0 && mediaType == 2) {
				ToastUtils.showRes(R.string.chat_voicemany_txt_minimize);
			}
			break;

		// 1008 is ignored while PhoneStateReceiver.callActive is true. Incoming and connected
		// calls, and outgoing calls that already have a room, call cancelStatus; an outgoing call
		// without a room dials again.
		case 1008:
			if(!PhoneStateReceiver.callActive) {
				((VideoStatusCallback) getPresenter()).showLoading();
				if(chatType != 1 && chatType != 21 && chatType != 11 && chatType != 31) {
					// 接听
					((VideoStatusCallback) getPresenter()).cancelStatus(groupId, roomKey);
				}
				else if(!TextUtils.isEmpty(roomKey)) {
					((VideoStatusCallback) getPresenter()).cancelStatus(groupId, roomKey);
				}
				else if(chatType != 1 && chatType != 21) {
					// 拨号
					startGroupCall(mediaType);
				}
				else {
					startSingleCall(mediaType);
				}
			}
			break;

		case 1009:
			((VideoStatusCallback) getPresenter()).showLoading();
			// Only codes -311, -309, -11 and -305 have a text; any other code just calls
			// showLoading and shows no dialog. The dialog cannot be dismissed without OK, which
			// records an interrupt and stops the screen.
			String errText = null;
			switch(e.errCode) {
				case -311:
					errText = getString(R.string.chat_voicesim_msg_lowtips);
					break;
				case -309:
				case -11:
					errText = getString(R.string.chat_voicesim_msg_nonetips);
					break;
				case -305:
					// 非好友不可发起
					errText = getString(R.string.chat_group_txt_notfriendtips);
					break;
				default:
					break;
			}
			if(!TextUtils.isEmpty(errText)) {
				Dialog dlg = DialogUtils.showOkDialog(this, errText,
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
								onStatusStop();
							}
						});
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
			break;

		// 1010 sets callEnded before any branch. Outgoing calls record a cancel, incoming calls
		// record not accepted or no answer, and connected calls leave the channel and call
		// setStatusEnabled(false, false), which reports but does not stop.
		case 1010:
			callEnded = true;
			if(chatType == 1 || chatType == 21 || chatType == 11 || chatType == 31) {
				// 主动发起挂断
				((VideoStatusCallback) getPresenter()).notifyDataChanged();
				((VideoStatusCallback) getPresenter()).showLoading();

				if(chatType == 1 || chatType == 21) {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_canceled), false);
				}
				else {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1
							? R.string.chat_videomany_txt_cancel : R.string.chat_voicemany_txt_cancel), true);
				}
			}
			else if(chatType == 2 || chatType == 22 || chatType == 12 || chatType == 32) {
				((VideoStatusCallback) getPresenter()).notifyDataChanged();
				((VideoStatusCallback) getPresenter()).showLoading();

				if(chatType == 2 || chatType == 22) {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, chatType, getString(R.string.chat_voice_msg_notaccept), false);
				}
				else {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType,
							getString(mediaType == 1 ?
									R.string.chat_videomany_txt_noanswer : R.string.chat_voicemany_txt_noanswer), true);
				}
			}
			else {
				// 通话结束
				if(rtcEngine != null) {
					rtcEngine.leaveChannel();
				}
				((VideoStatusCallback) getPresenter()).showLoading();
				((VideoStatusCallback) getPresenter()).notifyDataChanged();
				FloatWindowManager.removeSmallWindow(this);
				setStatusEnabled(false, false);
			}
			break;

		// 1011 writes an interrupt record unless the event is a logout, then stops;
		// canDestroyOnFinish from the event decides whether the activity also finishes.
		case 1011:
			if(!e.isLoginOut) {
				if(groupId == 0) {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
				}
				else {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1 ?
							R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), true);
				}
			}
			canDestroyOnFinish = e.candestory;
			onStatusStop();
			break;

		// 1012: outgoing calls cancel, and incoming calls are refused. Connected calls keep the
		// channel but lose video, speaker, microphone and all remote streams. Every branch then
		// sends status text 3 with the current user's name.
		case 1012:
			if(chatType == 1 || chatType == 21 || chatType == 11 || chatType == 31) {
				cancelCall();
			}
			else if(chatType == 2 || chatType == 22 || chatType == 12 || chatType == 32) {
				// 拒绝来电
				((VideoStatusCallback) getPresenter()).notifyDataChanged();
				if(!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() > 0) {

					((VideoStatusCallback) getPresenter()).onStatusUpdate(groupId, 2, roomKey);
					((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_refusetips2), 0, true);

					if(groupId == 0) {
						((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, memberStatusList.get(0).userName, mediaType, getString(R.string.chat_voice_msg_refuseed), false);
					}
					else {
						((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, mediaType, mediaType == 1
								? getString(R.string.chat_videomany_txt_refuseed) : getString(R.string.chat_voicemany_txt_refuseed), true);
					}
				}
			}
			else {
				rtcEngine.disableVideo();
				rtcEngine.setEnableSpeakerphone(false);
				rtcEngine.muteLocalAudioStream(true);
				rtcEngine.muteAllRemoteAudioStreams(true);
				rtcEngine.muteAllRemoteVideoStreams(true);
			}
			((VideoStatusCallback) getPresenter()).onMemberStatusText(groupId, roomKey, 3, CoreManager.getInstance().getAccountModule().getAccountInfo().getUserName());
			break;

		default:
			break;
		}
	}

	/**
	 * These three receivers are created in onResume, registered there and unregistered in onPause.
	 */
	private HomeWatcherReceiver homeWatcher;
	private WifiStateReceiver wifiReceiver;
	private HeadsetReceiver headsetReceiver;

	// 设置UI
	private void applyCallState() {
		switch(chatType) {
		case 1:
			// Outgoing calls bind the volume keys to the voice-call stream, while incoming calls
			// use the music stream.
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
				singleTopView.setTopInfo(memberStatusList.get(0), getString(R.string.chat_voicesim_txt_waitaccept));
			}
			break;
		case 2:
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
				singleTopView.setTopInfo(memberStatusList.get(0), getString(R.string.chat_voicesim_txt_voicevoice));
			}
			break;
		case 3:
			// updateStatusRecord runs only while getStatusCount is 0; setStatusEnabled formats
			// that same count as the call duration.
			if(((VideoStatusCallback) getPresenter()).getStatusCount() == 0) {
				((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, 1);
			}
			break;
		case 11:
			if(rtcEngine != null) {
				groupVideoView.setRtcEngine(rtcEngine);
			}
			break;
		// Case 32 has no break, so after binding entry 0 to the group voice top view it also runs
		// the case 12 steps and hands the engine to groupVideoView.
		case 32:
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if(memberStatusList != null && memberStatusList.size() > 0) {
				groupVoiceTopView.bindStatus(memberStatusList.get(0), getString(R.string.chat_voicemany_txt_wantvoice));
			}
		case 12:
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if(rtcEngine != null) {
				groupVideoView.setRtcEngine(rtcEngine);
			}
			break;
		case 13:
			// Clears the shared video frame, including mainSurfaceView. The field keeps its
			// reference, so refreshViews does not add it back.
			if(videoChatFrame != null && videoChatFrame.getChildCount() > 0) {
				videoChatFrame.removeAllViews();
			}
			if(((VideoStatusCallback) getPresenter()).getStatusCount() == 0) {
				((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, mediaType);
			}
			break;
		// 语音
		case 21:
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
				singleVoiceTopView.bindStatus(memberStatusList.get(0), getString(R.string.chat_voicesim_txt_waitaccept));
			}
			break;
		case 22:
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
				singleVoiceTopView.bindStatus(memberStatusList.get(0), getString(R.string.chat_voicesim_txt_wantvoice));
			}
			break;
		case 23:
			if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
				singleVoiceTopView.bindStatus(memberStatusList.get(0), getString(R.string.chat_voicesim_txt_connecttips));
			}
			if(((VideoStatusCallback) getPresenter()).getStatusCount() == 0) {
				((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, 2);
			}
			break;
		// 语音群聊
		case 33:
			if(videoChatFrame != null && videoChatFrame.getChildCount() > 0) {
				videoChatFrame.removeAllViews();
			}
			voiceSendConnectText.setVisibility(View.GONE);
			if(((VideoStatusCallback) getPresenter()).getStatusCount() == 0) {
				((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, mediaType);
			}
			break;
		default:
			break;
		}
	}

	// 拨打单人通话
	private void startSingleCall(int mediaType) {
		if(memberStatusList != null && memberStatusList.size() == 1) {
			((VideoStatusCallback) getPresenter()).onStatusListUpdate(0, mediaType, memberStatusList);
		}
	}

	// 多人通话
	private void startGroupCall(int mediaType) {
		if(memberStatusList != null && memberStatusList.size() > 1) {
			memberAdapter.setData(memberStatusList);
			((VideoStatusCallback) getPresenter()).onStatusListUpdate(groupId, mediaType, memberStatusList);
		}
	}

	// 取消拨打
	public final void cancelCall() {
		if((chatType == 1 || chatType == 21) && !hangupSignaled &&
				!TextUtils.isEmpty(roomKey) && memberStatusList != null && memberStatusList.size() == 1 && groupId == 0) {
			ToastUtils.showRes(R.string.chat_voice_msg_canceled);
			((VideoStatusCallback) getPresenter()).onMemberStatusExtra(groupId, roomKey, memberStatusList.get(0).userName, chatType == 1 ? 1 : 2);
			((VideoStatusCallback) getPresenter()).showLoading();
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, memberStatusList.get(0).userName, mediaType, getString(R.string.chat_voice_msg_canceled), false);
		}
		if((chatType == 11 || chatType == 31)
				&& !TextUtils.isEmpty(roomKey) && memberStatusList != null) {
			ToastUtils.showRes(R.string.chat_voice_msg_canceled);
			((VideoStatusCallback) getPresenter()).onMemberStatusExtra(groupId, roomKey, null, chatType == 11 ? 1 : 2);
			((VideoStatusCallback) getPresenter()).showLoading();
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, mediaType, mediaType == 1
					? getString(R.string.chat_videomany_txt_cancel) : getString(R.string.chat_voicemany_txt_cancel), true);
		}
		onStatusStop();
	}

	@Override
	public final void setStatusEnabled(boolean isCancel, boolean choke) {
		if(!TextUtils.isEmpty(roomKey)) {
			((VideoStatusCallback) getPresenter()).deleteStatus(groupId, roomKey);
			((VideoStatusCallback) getPresenter()).hideLoading();
		}
		if(chatType == 13 || chatType == 33) {
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, mediaType, mediaType == 1
					? getString(R.string.chat_videomany_txt_videoover) : getString(R.string.chat_voicemany_txt_voiceover), true);
		}
		else if((chatType == 3 || chatType == 23)
				&& ((VideoStatusCallback) getPresenter()).getStatusCount() > 0) {
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_chattimes) + " "
					+ TimeUtil.formatDuration(((VideoStatusCallback) getPresenter()).getStatusCount()), choke);
		}
		ToastUtils.showRes(R.string.chat_voicesim_txt_overtips);
		onLoadStart();
		((VideoStatusCallback) getPresenter()).setPageIndex(R.raw.hangup);
		if(isCancel) {
			onStatusStop();
		}
	}

	// 刷新
	private void refreshViews() {
		switch (chatType) {
			//呼叫对方中
			case 1:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.VISIBLE);
				videoGroupTopLayout.setVisibility(View.GONE);
				singleTopFrame.setVisibility(View.GONE);
				videoChatFrame.setVisibility(View.VISIBLE);
				singleTopView.setVisibility(View.VISIBLE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(true);
				break;
			//对方正在呼叫中
			case 2:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.VISIBLE);
				videoGroupTopLayout.setVisibility(View.GONE);
				singleTopFrame.setVisibility(View.GONE);
				singleTopView.setVisibility(View.VISIBLE);
				videoChatFrame.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(true);
				break;
			//视频进行中
			case 3:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.VISIBLE);
				videoGroupTopLayout.setVisibility(View.GONE);
				videoChatFrame.setVisibility(View.VISIBLE);
				singleTopFrame.setVisibility(View.VISIBLE);
				singleTopView.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(false);
				break;
			case 11:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.GONE);
				videoGroupTopLayout.setVisibility(View.VISIBLE);
				videoGroupSendLayout.setVisibility(View.VISIBLE);
				videoGroupAcceptLayout.setVisibility(View.GONE);
				videoGroupConnectLayout.setVisibility(View.GONE);
				videoChatFrame.setVisibility(View.VISIBLE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				memberAdapter.chatType = chatType;
				memberAdapter.setData(memberStatusList);
				setBackgroundVisible(true);
				break;
			case 12:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.GONE);
				videoGroupTopLayout.setVisibility(View.VISIBLE);
				videoGroupSendLayout.setVisibility(View.GONE);
				videoGroupAcceptLayout.setVisibility(View.VISIBLE);
				videoGroupConnectLayout.setVisibility(View.GONE);
				videoChatFrame.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				memberAdapter.chatType = chatType;
				// Entry 0 (the inviter) goes to the top view and the others to the grid: 2 others
				// give 2 columns, and 5 or more others give 4.
				if (memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
					groupTopView.setTopInfo(memberStatusList.get(0), getString(R.string.chat_videomany_txt_wantvideo));
					List<ChatVideoStatusBean> tempList = new ArrayList<>();
					for (int i = 1; i < memberStatusList.size(); i++) {
						tempList.add(memberStatusList.get(i));
					}
					if (tempList.size() <= 3) {
						groupAcceptGrid.setNumColumns(tempList.size());
					} else {
						groupAcceptGrid.setNumColumns(4);
					}
					memberAdapter.setData(tempList);
				}
				setBackgroundVisible(true);
				break;
			case 13:
				videoChatLayout.setVisibility(View.VISIBLE);
				voiceChatLayout.setVisibility(View.GONE);
				videoSingleTopLayout.setVisibility(View.GONE);
				videoGroupTopLayout.setVisibility(View.VISIBLE);
				videoGroupSendLayout.setVisibility(View.GONE);
				videoGroupAcceptLayout.setVisibility(View.GONE);
				videoGroupConnectLayout.setVisibility(View.VISIBLE);
				videoChatFrame.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.VISIBLE);
				// Redraws the group tiles with the mute map and reapplies controlsVisible so
				// controls the user hid stay hidden after a refresh.
				groupVideoView.setViewData(memberStatusList, videoMuteMap, false);
				if (cameraMuted) {
					selfPreviewFrame.setVisibility(View.GONE);
				} else {
					selfPreviewFrame.setVisibility(View.VISIBLE);
				}
				setBackgroundVisible(false);
				setControlsVisible(controlsVisible);
				break;
			case 21:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.VISIBLE);
				voiceGroupTopLayout.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(true);
				break;
			case 22:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.VISIBLE);
				voiceGroupTopLayout.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(true);
				break;
			case 23:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.VISIBLE);
				voiceGroupTopLayout.setVisibility(View.GONE);
				minimizeButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(false);
				break;
			case 31:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.GONE);
				voiceGroupTopLayout.setVisibility(View.VISIBLE);
				voiceGroupSendLayout.setVisibility(View.VISIBLE);
				voiceGroupAcceptLayout.setVisibility(View.GONE);
				memberAdapter.chatType = chatType;
				memberAdapter.setData(memberStatusList);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				setBackgroundVisible(true);
				break;
			case 32:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.GONE);
				voiceGroupTopLayout.setVisibility(View.VISIBLE);
				voiceGroupSendLayout.setVisibility(View.GONE);
				voiceGroupAcceptLayout.setVisibility(View.VISIBLE);
				minimizeButton.setVisibility(View.GONE);
				addFriendButton.setVisibility(View.GONE);
				memberAdapter.chatType = chatType;
				if(memberStatusList != null && memberStatusList.size() > 0 && groupId > 0) {
					List<ChatVideoStatusBean> tempList = new ArrayList<ChatVideoStatusBean>();
					for (int i = 1 ; i < memberStatusList.size(); i++) {
						tempList.add(memberStatusList.get(i));
					}
					// The accept prompt is hidden when the inviter is the only member.
					if (tempList.size() == 0) {
						voiceAcceptPromptView.setVisibility(View.GONE);
					}
					else {
						voiceAcceptPromptView.setVisibility(View.VISIBLE);
					}
					if (tempList.size() <= 3) {
						voiceAcceptGrid.setNumColumns(tempList.size());
					} else {
						voiceAcceptGrid.setNumColumns(4);
					}
					memberAdapter.setData(tempList);
					memberAdapter.notifyDataSetChanged();
				}
				setBackgroundVisible(true);
				break;
			case 33:
				videoChatLayout.setVisibility(View.GONE);
				voiceChatLayout.setVisibility(View.VISIBLE);
				voiceSingleTopLayout.setVisibility(View.GONE);
				voiceGroupTopLayout.setVisibility(View.VISIBLE);
				voiceGroupSendLayout.setVisibility(View.VISIBLE);
				voiceGroupAcceptLayout.setVisibility(View.GONE);
				memberAdapter.chatType = chatType;
				memberAdapter.setData(memberStatusList);
				memberAdapter.notifyDataSetChanged();
				minimizeButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.VISIBLE);
				setBackgroundVisible(false);
				break;
			default:
				break;
		}
		Logger.d("111111111", "refreshSDK" + "：");
		// The engine is configured only with an engine and a network. The first pass also creates
		// mainSurfaceView and makes it the local preview.
		if(rtcEngine != null && isNetworkAvailable(false)) {
			// 添加图层
			if(mainSurfaceView == null) {
				mainSurfaceView = RtcEngine.CreateRendererView(getApplicationContext());
				videoChatFrame.addView(mainSurfaceView,
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				rtcEngine.enableVideo();
				rtcEngine.setupLocalVideo(new VideoCanvas(mainSurfaceView));
			}
			// Outgoing video shows the local preview but mutes remote audio. Incoming and outgoing
			// voice phases turn video off and mute remote audio. Connected 3 always prefers the
			// speaker, while 13, 23 and 33 follow speakerOn; a wired headset always forces the
			// earpiece.
			switch (chatType) {
				case 1:
				case 11:
					rtcEngine.enableVideo();
					rtcEngine.muteLocalVideoStream(cameraMuted);
					rtcEngine.muteLocalAudioStream(micMuted);
					rtcEngine.muteAllRemoteVideoStreams(false);
					rtcEngine.muteAllRemoteAudioStreams(true);
					if(isWiredHeadsetOn2()) {
						rtcEngine.setEnableSpeakerphone(false);
					} else {
						rtcEngine.setEnableSpeakerphone(true);
					}
					break;
				case 2:
				case 12:
				case 21:
				case 22:
				case 31:
				case 32:
					rtcEngine.disableVideo();
					rtcEngine.muteLocalVideoStream(true);
					rtcEngine.muteAllRemoteVideoStreams(true);
					rtcEngine.muteAllRemoteAudioStreams(true);
					if(isWiredHeadsetOn2()) {
						rtcEngine.setEnableSpeakerphone(false);
					} else {
						rtcEngine.setEnableSpeakerphone(true);
					}
					break;
				case 3:
					rtcEngine.enableVideo();
					rtcEngine.muteLocalVideoStream(cameraMuted);
					rtcEngine.muteLocalAudioStream(micMuted);
					if(isWiredHeadsetOn2()) {
						rtcEngine.setEnableSpeakerphone(false);
					} else {
						rtcEngine.setEnableSpeakerphone(true);
					}
					rtcEngine.muteAllRemoteVideoStreams(false);
					rtcEngine.muteAllRemoteAudioStreams(false);
					break;
				case 13:
					rtcEngine.enableVideo();
					rtcEngine.muteLocalVideoStream(cameraMuted);
					rtcEngine.muteLocalAudioStream(micMuted);
					if(isWiredHeadsetOn2()) {
						rtcEngine.setEnableSpeakerphone(false);
					}
					else {
						rtcEngine.setEnableSpeakerphone(speakerOn);
					}
					rtcEngine.muteAllRemoteVideoStreams(false);
					rtcEngine.muteAllRemoteAudioStreams(false);
					break;
				case 23:
				case 33:
					rtcEngine.disableVideo();
					rtcEngine.muteLocalVideoStream(true);
					rtcEngine.muteAllRemoteVideoStreams(true);
					if(isWiredHeadsetOn2()) {
						rtcEngine.setEnableSpeakerphone(false);
					}
					else {
						rtcEngine.setEnableSpeakerphone(speakerOn);
					}
					rtcEngine.muteLocalAudioStream(micMuted);
					rtcEngine.muteAllRemoteAudioStreams(false);
					break;
				default:
					break;
			}
		}
		refreshButtons();
	}

	@Override
	public final void onLoadStart() {
		hangupSignaled = true;
		if(rtcEngine != null && joinedChannel) {
			if(isWiredHeadsetOn2()) {
				rtcEngine.setEnableSpeakerphone(false);
			} else {
				rtcEngine.setEnableSpeakerphone(true);
			}
		}
	}

	/**
	 * Reads the platform's wired-headset flag at each call; HeadsetReceiver triggers refreshViews
	 * so the route follows plugging and unplugging.
	 */
	public final boolean isWiredHeadsetOn2() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn();
	}

	@Override
	public final void showNameError(String name) {
		// Stores the given string as the room key used by every later report and join.
		this.roomKey = name;
	}

	@Override
	public final void setTipVisible(boolean visible) {
		// Ignores its argument and only records that the tone was started, which stops
		// onJoinChannelSuccess from starting it again.
		ringbackStarted = true;
	}

	private void setBackgroundVisible(boolean isVisible) {
		if (isVisible) {
			bgImage1.setVisibility(View.VISIBLE);
			bgImage2.setVisibility(View.VISIBLE);
			bgImage3.setVisibility(View.VISIBLE);
			bgImage4.setVisibility(View.VISIBLE);
		} else {
			bgImage1.clearAnimation();
			bgImage2.clearAnimation();
			bgImage3.clearAnimation();
			bgImage4.clearAnimation();
			bgImage1.setVisibility(View.GONE);
			bgImage2.setVisibility(View.GONE);
			bgImage3.setVisibility(View.GONE);
			bgImage4.setVisibility(View.GONE);
		}
	}

	/**
	 * Outgoing phases get one cancel button. Incoming video (2, 12) gets three: voice, refuse and
	 * accept. Incoming voice (22, 32) gets two. Connected phases get three whose labels follow
	 * cameraMuted, micMuted and speakerOn.
	 */
	private void refreshButtons() {
		switch (chatType) {
		// 等待对方
		case 1:
		case 11:
		case 21:
		case 31:
			singleBottomLayout.setVisibility(View.VISIBLE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.GONE);
			singleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_set_msg_cancle));
			break;

		// 等待确认
		case 2:
		case 12:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.VISIBLE);
			threeLeftButton.setButtonContent(R.drawable.btn_chat_video_answer_switch_selector, getString(R.string.chat_videosim_btn_turnvoice));
			threeMiddleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_refuse));
			threeRightButton.setButtonContent(R.drawable.btn_chat_video_video_selector, getString(R.string.chat_voicesim_btn_accept));
			break;

		// 通话进行中
		case 3:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.VISIBLE);
			threeLeftButton.setButtonContent(R.drawable.btn_chat_video_sound_selector, getString(R.string.chat_videosim_btn_turnvoice2));
			threeMiddleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_hangup));
			threeRightButton.setButtonContent(R.drawable.btn_chat_video_switch_camera_selector, getString(R.string.chat_videosim_btn_turncamera));
			threeMiddleButton.setTimeVisible(true);
			break;

		case 13:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.VISIBLE);
			threeLeftButton.setButtonContent(cameraMuted ? R.drawable.btn_chat_video_start_camera_selector
					: R.drawable.btn_chat_video_screen_camera_selector, cameraMuted ? getString(R.string.chat_videomany_btn_hidecamera2)
					: getString(R.string.chat_videomany_btn_hidecamera));
			threeMiddleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_hangup));
			threeRightButton.setButtonContent(R.drawable.btn_chat_video_switch_camera_selector, getString(R.string.chat_videosim_btn_turncamera));
			threeMiddleButton.setTimeVisible(true);
			break;

		case 22:
		case 32:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.VISIBLE);
			threeBottomLayout.setVisibility(View.GONE);
			twoLeftButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_refuse));
			twoRightButton.setButtonContent(R.drawable.btn_chat_video_answer_selector, getString(R.string.chat_voicesim_btn_accept));
			break;

		case 23:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.VISIBLE);
			threeLeftButton.setButtonContent(micMuted ? R.drawable.btn_chat_video_sound_selector
					: R.drawable.btn_chat_video_mute_selector, micMuted ? getString(R.string.chat_voicesim_btn_unsilence)
					: getString(R.string.chat_voicesim_btn_silence));
			threeMiddleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_hangup));
			// Single voice hides the timer on the middle button because showAwayTips writes the
			// time into the voice top view instead.
			threeMiddleButton.setTimeVisible(false);
			// With a wired headset the speaker button shows the disabled icons, matching the
			// listener, which ignores taps then.
			if(isWiredHeadsetOn2()) {
				threeRightButton.setButtonContent(speakerOn ? R.drawable.ic_chat_video_speaker_open_unable
						: R.drawable.ic_chat_video_hands_free_unable, speakerOn ? getString(R.string.chat_voicesim_btn_earpiece)
						: getString(R.string.chat_voicesim_btn_handsfree));
			}
			else {
				threeRightButton.setButtonContent(speakerOn ? R.drawable.btn_chat_video_speaker_open_selector
						: R.drawable.btn_chat_video_hands_free_selector, speakerOn ? getString(R.string.chat_voicesim_btn_earpiece)
						: getString(R.string.chat_voicesim_btn_handsfree));
			}
			break;

		// 语音群聊
		case 33:
			singleBottomLayout.setVisibility(View.GONE);
			twoBottomLayout.setVisibility(View.GONE);
			threeBottomLayout.setVisibility(View.VISIBLE);
			threeLeftButton.setButtonContent(micMuted ? R.drawable.btn_chat_video_sound_selector
					: R.drawable.btn_chat_video_mute_selector, micMuted ? getString(R.string.chat_voicesim_btn_unsilence)
					: getString(R.string.chat_voicesim_btn_silence));
			threeMiddleButton.setButtonContent(R.drawable.btn_chat_video_refuse_selector, getString(R.string.chat_voicesim_btn_hangup));
			threeMiddleButton.setTimeVisible(true);
			if(isWiredHeadsetOn2()) {
				threeRightButton.setButtonContent(speakerOn ? R.drawable.ic_chat_video_speaker_open_unable
						: R.drawable.ic_chat_video_hands_free_unable, speakerOn ? getString(R.string.chat_voicesim_btn_earpiece)
						: getString(R.string.chat_voicesim_btn_handsfree));
			}
			else {
				threeRightButton.setButtonContent(speakerOn ? R.drawable.btn_chat_video_speaker_open_selector
						: R.drawable.btn_chat_video_hands_free_selector, speakerOn ? getString(R.string.chat_voicesim_btn_earpiece)
						: getString(R.string.chat_voicesim_btn_handsfree));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fl_video_chat: // 视频点击
			if(chatType == 3) {
				controlsVisible = controlsVisible ? false : true;
				setControlsVisible(controlsVisible);
			}
			break;

		case R.id.rl_video_group_top_connect:
			if(chatType == 13) {
				controlsVisible = controlsVisible ? false : true;
				setControlsVisible(controlsVisible);
			}
			break;

		case R.id.iv_video_min: // 最小化
			// Opens the chat with the peer (single) or the group, then shows the floating window;
			// statistics are sent only for connected phases.
			if(groupId == 0) {
				// 单聊
				if(chatType == 23) {
					StatisticsAgent.getInstance().onEvent("01010404");
				} else if(chatType == 3) {
					StatisticsAgent.getInstance().onEvent("01010505");
				}
				if(memberStatusList != null && memberStatusList.size() > 0) {
					ChatModeManager.getInstance().openChat(this, memberStatusList.get(0).userName);
				}
			}
			else if(memberStatusList != null && memberStatusList.size() > 0) {
				// 多聊
				if(chatType == 33) {
					StatisticsAgent.getInstance().onEvent("01020405");
				} else if(chatType == 13) {
					StatisticsAgent.getInstance().onEvent("01020505");
				}
				ChatModeManager manager = ChatModeManager.getInstance();
				CoreManager.getInstance().getChatModule();
				manager.openChat(this, ChatUpdateModule.toGroupId(groupId));
			}
			ToastUtils.showRes(R.string.chat_voice_txt_minimizetips);
			showMinimizedWindow(chatType);
			break;
		case R.id.iv_video_add_friend: // 添加好友
			if(chatType == 33) {
				StatisticsAgent.getInstance().onEvent("01020406");
			} else if(chatType == 13) {
				StatisticsAgent.getInstance().onEvent("01020506");
			}
			// Voice calls block invites at 8 or more members and video calls at 4 or more.
			// Otherwise the names are joined with '#', for example "a#b#c", and sent with the
			// group id and mediaType to CreateVideoGroupActivity.
			if (mediaType == 2 && memberStatusList != null && memberStatusList.size() >= 8) {
				ToastUtils.showText(String.format(getString(R.string.chat_voicemany_txt_limittips), 9));
			} else if (mediaType == 1 && memberStatusList != null && memberStatusList.size() >= 4) {
				ToastUtils.showText(String.format(getString(R.string.chat_voicemany_txt_limittips), 5));
			} else if (mediaType == 2 && memberStatusList != null && memberStatusList.size() < 8
					|| mediaType == 1 && memberStatusList != null && memberStatusList.size() < 4) {
				StringBuilder mSb = new StringBuilder();
				for (int i = 0; i < memberStatusList.size(); i++) {
					mSb.append(memberStatusList.get(i).userName);
					mSb.append("#");
				}
				if (mSb.length() > 0) {
					mSb.deleteCharAt(mSb.length() - 1);
				}
				CoreManager.getInstance().getChatModule();
				String groupName = ChatUpdateModule.toGroupId(groupId);
				int budget = mediaType;
				String onlineNames = mSb.toString();
				Intent it = new Intent();
				it.setClass(this, CreateVideoGroupActivity.class);
				it.putExtra("chat_group_name", groupName);
				it.putExtra("chat_type", budget);
				it.putExtra("online_name", onlineNames);
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Affects only the minimize button and the three-button row, plus the invite button in group
	 * video; other layouts keep their visibility.
	 */
	public final void setControlsVisible(boolean visible) {
		if(visible) {
			minimizeButton.setVisibility(View.VISIBLE);
			threeLeftButton.setVisibility(View.VISIBLE);
			threeMiddleButton.setVisibility(View.VISIBLE);
			threeRightButton.setVisibility(View.VISIBLE);
			if(chatType == 13) {
				addFriendButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			minimizeButton.setVisibility(View.GONE);
			threeLeftButton.setVisibility(View.GONE);
			threeMiddleButton.setVisibility(View.GONE);
			threeRightButton.setVisibility(View.GONE);
			if(chatType == 13) {
				addFriendButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removes any existing floating window first so only one is shown. After callEnded nothing is
	 * shown; otherwise the timer starts from getStatusCount, marked connected for 3, 13, 23 and 33
	 * and video for the video phases.
	 */
	public final void showMinimizedWindow(int chatType) {
		FloatWindowManager.removeSmallWindow(VideoActivity.this);
		if (!callEnded) {
			FloatWindowManager.showSmallWindow(VideoActivity.this);
			boolean isConnected = (chatType == 33 || chatType == 23 || chatType == 13 || chatType == 3);
			boolean isVideo = (chatType == 3 || chatType == 1 || chatType == 2
					|| chatType == 11 || chatType == 12 || chatType == 13);
			FloatWindowManager.showCallTimer(((VideoStatusCallback) getPresenter()).getStatusCount(), isConnected, isVideo);
		}
	}

	// 切换通道
	private void switchChannel(int targetMediaType) {
		Logger.d("11111111", "switchVideoChannel:sameChatType:" + pendingChatType + " type:" + targetMediaType);
		if(!TextUtils.isEmpty(pendingRoomKey) && !TextUtils.isEmpty(pendingSdkKey)
				&& pendingUid != 0) {
			roomKey = pendingRoomKey;
			sdkKey = pendingSdkKey;
			localUid = pendingUid;
			((VideoStatusCallback) getPresenter()).notifyDataChanged();
			((VideoStatusCallback) getPresenter()).showLoading();
			if(pendingChatType != targetMediaType) {
				if(pendingChatType == 1)
					this.chatType = 2;
				else {
					this.chatType = 22;
				}
				this.mediaType = pendingChatType;
				((VideoStatusCallback) getPresenter()).onMemberStatus(groupId, userNameList, mediaType);
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						applyCallState();
					}
				});
			}
			else {
				// 同类不同通道
				joinRoomChannel(pendingSdkKey, pendingRoomKey, pendingUid);
				if(targetMediaType == 1)
					this.chatType = 3;
				else {
					this.chatType = 23;
				}
				((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, mediaType);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;
		if ((its == null) || (event.sensor.getType() != Sensor.TYPE_PROXIMITY)) {
			return;
		}
		if (its[0] == 0.0) {
			if((chatType == 23 || chatType == 33) && !this.wakeLock.isHeld()) {
				this.wakeLock.acquire(); // 申请设备电源锁
			}
		}
		else if ((chatType == 23 || chatType == 33) && this.wakeLock.isHeld()) {
			this.wakeLock.setReferenceCounted(false);
			this.wakeLock.release(); //释放设备电源锁
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		Logger.d("111111111", "onKeyDown:" + paramInt);
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	/**
	 * Synchronized so two callbacks cannot interleave leave and join. Leaving first lets a switch
	 * replace the current channel; roomKey is the channel name and localUid the user id.
	 */
	private synchronized void joinRoomChannel(String sdkKey, String roomKey, int localUid) {
		this.roomKey = roomKey;
		this.localUid = localUid;
		rtcEngine.leaveChannel();
		rtcEngine.joinChannel(sdkKey, roomKey, "", localUid);
		Logger.d("111111111", "RtcEngine:roomKey:" + this.roomKey + " " + this.localUid);
	}

	@Override
	public final void onLoadEnd() {
		ToastUtils.showRes(R.string.chat_voicesim_txt_neterrortips);
		mHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if(!isNetworkAvailable(false)) {
					onStatusStop();
				}
				if(isFinishing()) {
				}
			}
		}, 10000);
	}

	@Override
	public final void onStatusDetailChanged(List<ChatVideoStatusBean> statusList, String sdkKey, String roomKey, long createTime, int localUid, int mediaType) {
		if(groupId == 0) {
			this.createTime = createTime;
			Logger.d("111111111", "join1:" + this.createTime + " " + pendingCreateTime + " " + roomKey);
			if(pendingCreateTime == 0 || pendingCreateTime >= this.createTime) {
				Logger.d("111111111", "join1:22222222:" + pendingChatType + " " + this.mediaType
						+ " " + mediaType + " " + roomKey + " " + sdkKey + " " + localUid);
				joinRoomChannel(sdkKey, roomKey, localUid);
			}
			else {
				Logger.d("111111111", "join2:33333333:" + pendingChatType + " " + this.mediaType
						+ " " + mediaType + " " + pendingSdkKey + " " + pendingRoomKey + " " + pendingUid);
				// 切换sdk
				switchChannel(mediaType);
			}
			this.memberStatusList = statusList;
		}
		else {
			if(statusList.size() == 0) {
				this.memberStatusList = statusList;
				((VideoStatusCallback) getPresenter()).showLoading();
				return;
			}
			if(!joinedChannel) {
				joinRoomChannel(sdkKey, roomKey, localUid);
			}
			VideoStatusCallback data = ((VideoStatusCallback) getPresenter());
			this.memberStatusList = data.mergeStatuses(this.memberStatusList, statusList);
			this.memberStatusList = data.sortStatuses(this.memberStatusList);
			data.joinStatuses(this.memberStatusList);
			data.bindStatuses(mHandler, this.memberStatusList);
		}
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				refreshViews();
			}
		});
	}

	@Override
	public final void onAnswerAccepted(long roomId) {
		Logger.d("11111111", "onVoipAnswerAccept:" + roomKey);
		rtcEngine.joinChannel(sdkKey, roomKey, "", localUid);
		((VideoStatusCallback) getPresenter()).bindStatuses(mHandler, memberStatusList);
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				refreshViews();
			}
		});
	}

	@Override
	public final synchronized void onStatusChangedAt(List<ChatVideoStatusBean> statusList, long roomId, final int newMediaType) {
		Log.d("111111111", "onRevVoipAnswerAccept:");
		final VideoStatusCallback data = ((VideoStatusCallback) getPresenter());
		memberStatusList = data.mergeStatuses(memberStatusList, statusList);
		memberStatusList = data.sortStatuses(memberStatusList);
		data.joinStatuses(memberStatusList);
		data.bindStatuses(mHandler, memberStatusList);
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if(chatType == 13) {
					data.onStatusesLoaded(memberStatusList);
				}
				if(chatType != 12 && chatType != 32) {
					if(chatType == 21) {
						chatType = 23;
						applyCallState();
					}
					if(chatType == 1) {
						chatType = 3;
						applyCallState();
					}
					if(chatType == 3 || chatType == 23) {
						if(memberStatusList != null && memberStatusList.size() == 0) {
							setStatusEnabled(true, true);
						}
						else if(memberStatusList != null && memberStatusList.size() == 1
								&& memberStatusList.get(0).status == 7) {
							ToastUtils.showRes(R.string.chat_voicesim_txt_awaytips);
						}
					}
					if(chatType == 31 && data.hasStatuses(memberStatusList)) {
						chatType = 33;
						applyCallState();
					}
					if(chatType == 33) {
						memberAdapter.setData(memberStatusList);
						data.onStatusesLoaded(memberStatusList);
					}
					// A connected video call whose peer reports voice becomes 23; message 12 with
					// delay 0 redraws after this runnable finishes.
					if(chatType == 3 && mediaType != newMediaType) {
						chatType = 23;
						setControlsVisible(true);
						mediaType = newMediaType;
						if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
							singleVoiceTopView.setViewValue(memberStatusList.get(0));
						}
						speakerOn = false;
						ToastUtils.showRes(R.string.chat_videosim_txt_turnvoicetips2);
						Message msg = new Message();
						msg.what = 12;
						mHandler.sendMessageDelayed(msg, 0);
					}
					else {
						if(FloatWindowManager.isSmallWindowShowing()) {
							showMinimizedWindow(chatType);
						}
						refreshViews();
					}
				}
			}
		});
	}

	@Override
	public final void onHoldConnect(List<ChatVideoStatusBean> statusList) {
		Logger.d("111111111", "onHoldConnect:" + chatType);
		if(rtcEngine != null && chatType == 3) {
			Logger.d("111111111", "onHoldConnect");
			rtcEngine.muteAllRemoteVideoStreams(true);
		}
		if(chatType == 3 || chatType == 23) {
			((VideoStatusCallback) getPresenter()).updateStatusRecord(groupId, roomKey, userNameList, mediaType);
		}
	}

	@Override
	public final void onPageStatusChanged(final int uid, List<ChatVideoStatusBean> statusList, final int newMediaType) {
		Logger.d("111111111", "onRevUserRejoin:");
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				((VideoStatusCallback) getPresenter()).showLoading();
				if(uid != 0 && chatType == 3) {
					videoChatFrame.removeAllViews();
					final SurfaceView videoSurface = RtcEngine.CreateRendererView(getApplicationContext());
					videoChatFrame.addView(videoSurface,
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT));
					rtcEngine.enableVideo();
					// setupRemoteVideo returns a negative value when it fails, so the same canvas
					// is tried once more after 300 ms.
					if(rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid)) < 0) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid));
								videoSurface.invalidate();
							}
						}, 300);
					}
					if(mediaType != newMediaType) {
						chatType = 23;
						mediaType = newMediaType;
						if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
							singleVoiceTopView.setViewValue(memberStatusList.get(0));
						}
						speakerOn = false;
						Message msg = new Message();
						msg.what = 12;
						mHandler.sendMessageDelayed(msg, 0);
					}
				}
				refreshViews();
			}
		});
	}

	@Override
	public final void showTypeError(final int mediaType) {
		if(mediaType == 1) {
			ToastUtils.showRes(R.string.chat_videosim_txt_turnvoicetips);
			rtcEngine.joinChannel(sdkKey, roomKey, "", localUid);
		}
		else {
			ToastUtils.showRes(R.string.chat_voicesim_txt_turnvoicetips);
			speakerOn = false;
		}
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
					singleVoiceTopView.setViewValue(memberStatusList.get(0));
				}
				Message msg = new Message();
				msg.what = 12;
				mHandler.sendMessageDelayed(msg, 0);
			}
		});
	}

	@Override
	public final void showIndexError(final int uid) {
		Log.d("111111111", "onRevSelfConnectSuccess:" + chatType);
		if(!joinedChannel) {
			rtcEngine.joinChannel(sdkKey, roomKey, "", localUid);
		}
		ToastUtils.showRes(R.string.chat_voicesim_txt_reconnecttips);
		((VideoStatusCallback) getPresenter()).onMemberStatusText(groupId, roomKey, 4, CoreManager.getInstance().getAccountModule().getAccountInfo().getUserName());
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if(uid != 0 && chatType == 3) {
					videoChatFrame.removeAllViews();
					final SurfaceView videoSurface = RtcEngine.CreateRendererView(getApplicationContext());
					videoChatFrame.addView(videoSurface,
							new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					rtcEngine.enableVideo();
					if(rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid)) < 0) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public final void run() {
								rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid));
								videoSurface.invalidate();
							}
						}, 300);
					}
				}
				if (chatType == 13) {
					Log.d("111111111", "onRevSelfConnectSuccess:CHAT_VIDEO_GROUP_CONNECT");
				}
				refreshViews();
			}
		});
	}

	@Override
	public final void onCallClosed() {
		if(chatType == 3 || chatType == 13 || chatType == 33 || chatType == 23) {
			setStatusEnabled(true, true);
		}
	}

	@Override
	public final void closeCall() {
		onStatusStop();
	}

	@Override
	public final void onStatusStart() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				Dialog dlg = DialogUtils.showOkDialog(VideoActivity.this, getString(R.string.chat_voicesim_msg_otheroslowtips),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								if(groupId == 0) {
									((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
								}
								else {
									((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1 ?
											R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), true);
								}
								onStatusStop();
							}
						});
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		});
	}

	@Override
	public final void showTitleError(final String errMsg) {
		if(!TextUtils.isEmpty(errMsg)) {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Dialog dlg = DialogUtils.showOkDialog(VideoActivity.this, errMsg,
							new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finishAllowed = true;
							if(memberStatusList == null || memberStatusList.size() == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										onStatusStop();
									}
								});
							}
						}
					});
					dlg.setCancelable(false);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
					finishAllowed = false;
				}
			});
		}
	}

	@Override
	public final void showCountError(int uid) {
		localUid = uid;
	}

	@Override
	public final void showDetailStatus(final List<ChatVideoStatusBean> statusList) {
		Log.d("111111111", "nodifyDataList");
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				memberStatusList = statusList;
				((VideoStatusCallback) getPresenter()).joinStatuses(memberStatusList);
				refreshViews();
				switch (chatType) {
				case 3:
				case 23:
					if(memberStatusList == null || memberStatusList.size() == 0) {
						// 结束
						setStatusEnabled(true, true);
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public final void showAwayTips(final String timeText) {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				VideoStatusCallback data = ((VideoStatusCallback) getPresenter());
				switch (chatType) {
				case 3:
				case 13:
				case 33:
					if(data.isStatusEnabled()) {
						awayTipsView.setVisibility(View.VISIBLE);
						threeMiddleButton.setTimeInfo(false, "");
						break;
					}
					awayTipsView.setVisibility(View.GONE);
					threeMiddleButton.setTimeInfo(true, timeText);
					break;
				case 23:
					if(data.isStatusEnabled()) {
						awayTipsView.setVisibility(View.VISIBLE);
						singleVoiceTopView.setSubtitle(false, "");
						break;
					}
					awayTipsView.setVisibility(View.GONE);
					singleVoiceTopView.setSubtitle(true, timeText);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public final void onStatusStop() {
		if(finishAllowed) {
			if(rtcEngine != null) {
				rtcEngine.leaveChannel();
			}
			VideoStatusCallback data = ((VideoStatusCallback) getPresenter());
			data.showLoading();
			data.notifyDataChanged();
			FloatWindowManager.removeSmallWindow(VideoActivity.this);
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
			runOnUiThread(new VideoViewsDetachTask(VideoActivity.this));
			((VideoStatusCallback) getPresenter()).attachHandler(mHandler);
			CallPresenter.countdownActive = true;
			if(canDestroyOnFinish) {
				finish();
			}
		}
	}

	@Override
	public final List<ChatVideoStatusBean> getPendingStatuses() {
		return memberStatusList;
	}

	@Override
	public final void onCallOver() {
		if(chatType == 11 || chatType == 31) {
			((VideoStatusCallback) getPresenter()).onMemberStatusExtra(groupId, roomKey, null, chatType);
		}
		else if(chatType == 13 || chatType == 33) {
			((VideoStatusCallback) getPresenter()).deleteStatus(groupId, roomKey);
		}
		((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, null, mediaType, mediaType == 1
				? getString(R.string.chat_videomany_txt_videoover) : getString(R.string.chat_voicemany_txt_voiceover), true);
	}

	/**
	 * Creates the static handler and engine only when they are missing, so later screens reuse
	 * them. Each new screen points the handler back at itself, which routes engine events here.
	 */
	private void setupRtcEngine() {
		Logger.d("111111111", "setupRtcEngine:" +
				(rtcEventHandler == null) + " " +
				(rtcEngine == null));
		if (rtcEventHandler == null)
			rtcEventHandler = new AgoraEventHandler();
		if (rtcEngine == null)
			rtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", rtcEventHandler);
		rtcEventHandler.handlerActivity = this;
	}

	/**
	 * Never calls super, so Back always minimizes to the chat and the floating window and does not
	 * finish the screen.
	 */
	@Override
	public void onBackPressed() {
		// 最小化
		if(groupId == 0) {
			if(memberStatusList != null && memberStatusList.size() > 0) {
				ChatModeManager.getInstance().openChat(this, memberStatusList.get(0).userName);
			}
		}
		else if(memberStatusList != null && memberStatusList.size() > 0) {
			ChatModeManager manager = ChatModeManager.getInstance();
			CoreManager.getInstance().getChatModule();
			manager.openChat(this, ChatUpdateModule.toGroupId(groupId));
		}
		showMinimizedWindow(chatType);
	}

	@Override
	public final synchronized void onUserJoined(final int uid, int elapsed) {
		Log.d("111111111", "userJoined:" + uid);
		VideoStatusCallback videoStatusCallback = ((VideoStatusCallback) getPresenter());
		boolean showHint = true;
		if(firstUserJoin) {
			if((chatType == 21 || chatType == 23) && isOutgoing) {
				StatisticsAgent.getInstance().onEvent("01010402");
			}
			else if((chatType == 1 || chatType == 3) && isOutgoing) {
				StatisticsAgent.getInstance().onEvent("01010502");
			}
			else if((chatType == 31 || chatType == 33) && isOutgoing) {
				StatisticsAgent.getInstance().onEvent("01020403");
			}
			else if((chatType == 11 || chatType == 13) && isOutgoing) {
				StatisticsAgent.getInstance().onEvent("01020503");
			}
			videoStatusCallback.refreshStatuses();
			firstUserJoin = false;
		}
		else {
			showHint = false;
		}
		if(rtcEngine == null) {
			setupRtcEngine();
		}
		videoMuteMap.put(String.valueOf(uid), false);
		videoStatusCallback.notifyDataChanged();
		videoStatusCallback.showLoading();
		// 刷新界面
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				VideoStatusCallback data = ((VideoStatusCallback) getPresenter());
				// Outgoing cases fall through into their connected case after changing chatType: 1
				// into 3, 11 into 13 and 21 into 23.
				switch (chatType) {
					case 1:
						chatType = 3;
					case 3:
						refreshViews();
						// Marks the joined uid with 1 in the list before running the same merge
						// and phase logic as a remote answer.
						memberStatusList = data.pageStatuses(memberStatusList, uid, 1);
						onStatusChangedAt(memberStatusList, groupId, 1);
						videoChatFrame.removeAllViews();
						final SurfaceView videoSurface = RtcEngine.CreateRendererView(getApplicationContext());
						videoChatFrame.addView(videoSurface,
								new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT));
						if(rtcEngine != null) {
							rtcEngine.enableVideo();
							if(rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid)) < 0) {
								mHandler.postDelayed(new Runnable() {
									@Override
									public final void run() {
										rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid));
										videoSurface.invalidate();
									}
								}, 300);
							}
							// The small local preview is added only once, while its frame is
							// empty.
							if(singleTopFrame.getChildCount() == 0) {
								SurfaceView selfSurface = RtcEngine.CreateRendererView(getApplicationContext());
								singleTopFrame.addView(selfSurface,
										new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
												FrameLayout.LayoutParams.MATCH_PARENT));
								selfSurface.setZOrderOnTop(true);
								selfSurface.setZOrderMediaOverlay(true);
								rtcEngine.enableVideo();
								rtcEngine.setupLocalVideo(new VideoCanvas(selfSurface));
							}
						}
						break;
					case 11:
						chatType = 13;
						refreshViews();
					case 13:
						if(videoChatFrame != null && videoChatFrame.getChildCount() > 0) {
							videoChatFrame.removeAllViews();
						}
						memberStatusList = data.pageStatuses(memberStatusList, uid, 1);
						userNameList = data.joinStatuses(memberStatusList);
						data.bindStatuses(mHandler, memberStatusList);
						onStatusChangedAt(memberStatusList, groupId, 1);
						if(selfPreviewFrame.getChildCount() == 0 && rtcEngine != null) {
							Logger.d("11111111", "CHAT_VIDEO_GROUP_CONNECT----------");
							groupSelfAvatar.loadAvatar(CoreManager.getInstance().getAccountModule().getAccountInfo().getUserName(),
									CoreManager.getInstance().getAccountModule().getAccountInfo().getSex(),
									CoreManager.getInstance().getAccountModule().getAccountInfo().getPcSmallHeadImgUrl());
							groupSelfBackground.setVisibility(View.VISIBLE);
							SurfaceView selfSurface = RtcEngine.CreateRendererView(getApplicationContext());
							selfPreviewFrame.addView(selfSurface,
									new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
											FrameLayout.LayoutParams.MATCH_PARENT));
							selfSurface.setZOrderOnTop(true);
							selfSurface.setZOrderMediaOverlay(true);
							rtcEngine.enableVideo();
							rtcEngine.setupLocalVideo(new VideoCanvas(selfSurface));
						}
						break;
					case 21:
						chatType = 23;
					case 23:
						refreshViews();
						memberStatusList = data.pageStatuses(memberStatusList, uid, 1);
						onStatusChangedAt(memberStatusList, groupId, 2);
						break;
					default:
						break;
				}
			}
		});

		// After the first join only, the floating timer is updated 1500 ms later as connected, and
		// video phases hide the controls.
		if(showHint) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					FloatWindowManager.updateCallTimer(((VideoStatusCallback) getPresenter()).getStatusCount(), true, mediaType == 1);
				}
			}, 1500);
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if(chatType == 1 || chatType == 3 || chatType == 11 || chatType == 13) {
						controlsVisible = false;
						setControlsVisible(controlsVisible);
					}
				}
			});
		}
	}

	@Override
	public final void onUserOffline(int uid, int reason) {
		Log.d("111111111", "onUserOffline:" + uid + " " + reason);
		if(isFinishing()) {
			FloatWindowManager.removeSmallWindow(VideoActivity.this);
		}
		else {
			ChatVideoStatusBean status = null;
			for (ChatVideoStatusBean chatVideoStatusBean : memberStatusList) {
				if(chatVideoStatusBean.uid == uid) {
					if(1 == reason) {
						chatVideoStatusBean.status = 7;
					}
					else {
						chatVideoStatusBean.status = 4;
					}
					status = chatVideoStatusBean;
				}
			}
			if(status != null) {
				VideoStatusCallback videoStatusCallback = ((VideoStatusCallback) getPresenter());
				if(status.status == 7) {
					videoStatusCallback.onMemberStatusText(groupId, roomKey, 1, status.userName);
				}
				else if(status.status == 4) {
					videoStatusCallback.onMemberStatusText(groupId, roomKey, 5, status.userName);
				}
				// Status 7 keeps the call: single calls update the record, and group calls mark
				// the uid with 7 and redraw. Status 4 redraws connected calls and names the member
				// in a group toast.
				if(status.status == 7) {
					if(chatType == 3 || chatType == 23) {
						// 单人
						videoStatusCallback.updateStatusRecord(groupId, roomKey, userNameList, mediaType);
					}
					else if(chatType == 13 || chatType == 33) {
						videoStatusCallback.pageStatuses(memberStatusList, status.uid, 7);
						onStatusChangedAt(memberStatusList, groupId, mediaType);
					}
				}
				else if(chatType == 3 || chatType == 23 || chatType == 13 || chatType == 33) {
					onStatusChangedAt(memberStatusList, groupId, mediaType);
					if(chatType == 13 || chatType == 33) {
						ToastUtils.showText(String.format(getString(R.string.chat_voicemany_txt_overtips), status.nickName));
					}
				}
			}
		}
	}

	@Override
	public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		Logger.d("111111111", "onJoinChannelSuccess:" + uid);
		joinedChannel = true;
		if (!ringbackStarted && isOutgoing) {
			((VideoStatusCallback) getPresenter()).setStatusFlags(R.raw.outgoing, true, false);
		}
		super.onJoinChannelSuccess(channel, uid, elapsed);
	}

	@Override
	public final void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
		Logger.d("111111111", "onLeaveChannel");
		joinedChannel = false;
		try {
			super.onLeaveChannel(stats);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onUserMuteVideo(final int uid, final boolean muted) {
		Log.d("111111111", "onUserMuteVideo uid:" + uid + " " + muted);
		if(isFinishing()) {
			FloatWindowManager.removeSmallWindow(VideoActivity.this);
		}
		else {
			videoMuteMap.put(String.valueOf(uid), muted);
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					switch (chatType) {
						case 3:
							if(muted && mediaType == 1) {
								chatType = 23;
								mediaType = 2;
								setControlsVisible(true);
								if(memberStatusList != null && memberStatusList.size() > 0 && groupId == 0) {
									singleVoiceTopView.setViewValue(memberStatusList.get(0));
								}
								speakerOn = false;
								ToastUtils.showRes(R.string.chat_voicesim_txt_turnvoicetips2);
								Message msg = new Message();
								msg.what = 12;
								mHandler.sendMessageDelayed(msg, 0);
							}
							break;
						case 23:
							if(!muted) {
								chatType = 3;
								refreshViews();
								videoChatFrame.removeAllViews();
								final SurfaceView videoSurface = RtcEngine.CreateRendererView(getApplicationContext());
								videoChatFrame.addView(videoSurface,
										new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
												FrameLayout.LayoutParams.MATCH_PARENT));
								rtcEngine.enableVideo();
								if(rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid)) < 0) {
									mHandler.postDelayed(new Runnable() {
										@Override
										public final void run() {
											rtcEngine.setupRemoteVideo(new VideoCanvas(videoSurface, 3, uid));
											videoSurface.invalidate();
										}
									}, 300);
								}
							}
							break;
						default:
							break;
					}
					refreshViews();
				}

			});
		}
	}

	@Override
	public final void onConnectionLost() {
		Log.d("111111111", "onConnectionLost");
		if(chatType == 21 || chatType == 1) {
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
			onStatusStop();
		}
		else if(chatType == 23 || chatType == 3) {
			((VideoStatusCallback) getPresenter()).fetchStatus(null, 30, false, new CallPresenter.CallEndListener() {
				@Override
				public final void onCallEnd() {
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(R.string.chat_voice_msg_interrupt), false);
				}
			});
		}
		else if(chatType == 31 || chatType == 11) {
			// 取消等待
			((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1 ?
					R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), true);
			onStatusStop();
		}
		else if(chatType == 33 || chatType == 13) {
			((VideoStatusCallback) getPresenter()).fetchStatus(null, 20, false, new CallPresenter.CallEndListener() {
				@Override
				public final void onCallEnd() {
					ToastUtils.showRes(R.string.chat_voicesim_txt_overtime);
					((VideoStatusCallback) getPresenter()).onMemberStatusFull(groupId, userNameList, mediaType, getString(mediaType == 1 ?
							R.string.chat_videomany_txt_videointerrupt : R.string.chat_voicemany_txt_voiceinterrupt), true);
				}
			});
		}
		super.onConnectionLost();
	}

	@Override
	public final void onError(int err) {
		Logger.d("11111111", "err:" + err);
		if(err == 104) {
			((VideoStatusCallback) getPresenter()).showLoading();
			if(chatType == 33 || chatType == 23 || chatType == 13 || chatType == 3) {
				((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_neterrortips), 30, false);
			}
			else {
				((VideoStatusCallback) getPresenter()).setStatusState(getString(R.string.chat_voicesim_txt_neterrortips), 10, false);
			}
		}
		if(err == 1 || err == 1002) {
			try {
				DisconnectErrorEvent statisticsBo = new DisconnectErrorEvent();
				statisticsBo.info = String.valueOf(err);
				statisticsBo.stackTrace = String.valueOf(err);
				StatisticsAgent.getInstance().onEvent(statisticsBo);
			} catch (Exception e) {}
		}
	}

	/**
	 * Logs network and Wi-Fi changes; when Wi-Fi is switched off it also shows the network error
	 * toast.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Logger.d("111111111", "WifiStateReceiver:net_shutdown");
				}
				else if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					Logger.d("111111111", "WifiStateReceiver:net_connect");
				}
			}
			else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if(wifiState == WifiManager.WIFI_STATE_DISABLED) {
					Logger.d("111111111", "WifiStateReceiver:shutdown");
					ToastUtils.showRes(R.string.chat_voicesim_txt_neterrortips);
					if(chatType != 3 && chatType != 13 && chatType != 33 && chatType == 23) {
					}
				}
				else if(wifiState == WifiManager.WIFI_STATE_ENABLED) {
					Logger.d("111111111", "WifiStateReceiver:connect");
				}
			}
		}
	}

	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" for Home and "recentapps"
	 * for the recents key; both minimize the call to the floating window.
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					// 短按Home键
					showMinimizedWindow(chatType);
				} else if ("recentapps".equals(reason)) {
					// 长按Home键 或者 activity切换键
					showMinimizedWindow(chatType);
				}
			}
		}
	}

	/**
	 * ACTION_HEADSET_PLUG is a sticky broadcast, so each registration in onResume also delivers
	 * the last plug state and triggers refreshViews once.
	 */
	public class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && intent.hasExtra("state")) {
				refreshViews();
			}
		}
	}

}
