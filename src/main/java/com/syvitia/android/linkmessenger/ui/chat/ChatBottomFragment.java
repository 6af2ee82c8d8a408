/*
 * Runs the chat screen's bottom input bar: a text box with send and voice buttons, plus a
 * fixed-height bottom frame that holds one of three child panels (emoji, media or voice). Each
 * panel button runs a child-fragment transaction that adds its panel on first use, shows it and
 * hides the other two, then opens the frame and hides the keyboard. resetLayout is the shared way
 * back: it closes the frame, stops any recording, restores the button icons and lets the window
 * resize for the keyboard again. Text edits pass through one TextWatcher, which switches between
 * the send and voice buttons and forwards each change to the host's ChatInputListener. The host
 * supplies inputListener, voiceGate, inputGuard, voiceHintView and the target user; applyTheme and
 * setMode pass the current mode on to the voice panel.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.common.DeviceUtils;
import com.syvitia.common.KeyboardUtil;
import com.syvitia.common.Logger;
import com.syvitia.common.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.emoji.NEmoticonsFragment;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.List;

/**
 * 聊天界面底栏Fragment
 */
@SuppressLint("InflateParams")
public class ChatBottomFragment extends BaseFragment implements View.OnClickListener, NEmoticonsFragment.EmoticonListener {

	// 表情
	NEmoticonsFragment emoticonsFragment;

	/**
	 * Re-read by tag from the child manager on each panel click, so it stays null until a panel
	 * button has been pressed.
	 */
	MediaFragment mediaFragment;

	/**
	 * resetLayout uses this to abort a recording in progress, so a recording stops whenever the
	 * bar is reset; it is null until a panel button has been clicked.
	 */
	VoiceFragemt voiceFragment;

	/**
	 * Every panel transaction goes through this manager. That nests the panels inside this
	 * fragment under the tags "emoji", "media" and "voice", which is how later clicks find them
	 * again.
	 */
	private FragmentManager childFragmentManager;
	
	/**
	 * Input box backgrounds for empty and non-empty text, picked in afterTextChanged and
	 * reassigned by setMode.
	 */
	private int normalBg, secretBg;

	// 聊天用户
	private String targetUser;

	// 输入监听
	ChatInputListener inputListener;


	/**
	 * The red dot depends on whether the target is a group, so it is refreshed each time the
	 * target changes.
	 */
	public final void setTargetUser(String targetUser) {
		this.targetUser = targetUser;
		updateMediaRedDot();
	}

	public boolean focusLocked = false;

	/**
	 * 录音提示视图
	 */
	public VoiceRecordHintView voiceHintView;

	/**
	 * Supplied by the host. When set, the voice panel opens only if it reports ready; when null,
	 * the voice button skips the check. It is also handed to the media panel as its callback.
	 */
	VoiceGate voiceGate;

	/**
	 * Consulted by canInput; when this is null, canInput returns false.
	 */
	InputGuard inputGuard;

	/**
	 * One-shot request to restore focus: onResume reads it, clears it, then focuses the box and
	 * raises the keyboard.
	 */
	boolean pendingFocus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken once here because every click handler starts its panel transactions on this
		// manager.
		childFragmentManager = getChildFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the root of the inflated layout are not
		// applied.
		View mainView = inflater.inflate(R.layout.fragment_chat_bottom, null);

		// 聊天工具条区
		mainView.findViewById(R.id.rl_chat_bar).setOnClickListener(this);
		
		// 聊天界面表情图标
		emojiBtn = (ImageButton) mainView
				.findViewById(R.id.chat_view_emoji_btn);
		emojiBtn.setOnClickListener(this);
		// 键盘按钮
		editKeyboardBtn = (ImageButton) mainView
				.findViewById(R.id.btn_edit_keybord);
		editKeyboardBtn.setOnClickListener(this);
		// 发送按钮
		sendBtn = (Button) mainView.findViewById(R.id.chat_view_btn_send);
		sendBtn.setOnClickListener(this);
		// 编辑框布局
		editLayout = (RelativeLayout) mainView.findViewById(R.id.chat_view_edit);
		editLayout.setOnClickListener(this);
		// 语音或文本按钮
		keyboardBtn = (ImageButton) mainView
				.findViewById(R.id.chat_view_keyboard_btn);
		keyboardBtn.setOnClickListener(this);
		// 键盘按钮
		showKeyboardBtn = (ImageButton) mainView
				.findViewById(R.id.btn_show_keybord);
		showKeyboardBtn.setOnClickListener(this);
		// 聊天界面语音图标
		voiceBtn = (ImageButton) mainView.findViewById(R.id.chat_view_voice_btn);
		voiceBtn.setOnClickListener(this);
		// 编辑框
		editText = (EditText) mainView
				.findViewById(R.id.chat_view_media_etit_message);
		editText.setOnClickListener(this);
		// The box starts without focus, so the first tap produces a focus gain that the listener
		// below handles.
		editText.clearFocus();

		// 底部弹出功能选择区域
		bottomFrame = (FrameLayout) mainView.findViewById(R.id.fl_bottom);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
		// The panel area has a fixed 200 dp height no matter how tall the keyboard is; every panel
		// is drawn inside this frame.
		lp.height = ScreenUtil.dpToPx(200.0F);

		// 更多功能按钮
		mediaBtn = (ImageButton) mainView.findViewById(R.id.btn_media);
		mediaBtn.setOnClickListener(this);
		mediaBtnLayout = (RelativeLayout) mainView.findViewById(R.id.rl_btn_media);
		// 更多功能小红点
		mediaRedDot = (ImageView) mainView.findViewById(R.id.iv_media_red);

		privateMaskLayout = (LinearLayout) mainView.findViewById(R.id.ll_private_talk_mask);

		waitingHint = (TextView) mainView.findViewById(R.id.tv_waitting_hint);

		chatBarLayout = (RelativeLayout) mainView.findViewById(R.id.rl_chat_bar);
		recordBarLayout = (FrameLayout) mainView.findViewById(R.id.fl_record_bar);
		
		// Start with the same pair that setMode assigns for MODE_CHAT.
		normalBg = R.drawable.ic_message_input_bg;
		secretBg = R.drawable.ic_message_input_bg;
		// Only focus gain is handled. It collapses any open panel, shows the voice button if the
		// trimmed text is empty and the send button otherwise, then tells the listener. Focus loss
		// does nothing.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (hasFocus) {
						Logger.log("keybord", "onFocusChange");
						resetLayout();
					}

					// Text made only of whitespace counts as empty; for example "  " shows the
					// voice button.
					if (TextUtils.isEmpty(editText.getText().toString().trim())) {
						sendBtn.setVisibility(View.INVISIBLE);
						voiceBtn.setVisibility(View.VISIBLE);
					} else {
						voiceBtn.setVisibility(View.INVISIBLE);
						sendBtn.setVisibility(View.VISIBLE);
					}

					if (inputListener != null) {
						inputListener.onInputFocused();
					}

				}
			}
		});
		// The watcher is an instance field set at construction, so it already exists when the view
		// is built.
		editText.addTextChangedListener(textWatcher);

		resetLayout();
		updateMediaRedDot();

		return mainView;
	}

	/**
	 * The dot shows only for a non-group target when the function config enables the feature, the
	 * master switch is on and at least one of the two sub-switches is on. Every switch defaults to
	 * true when unset. Example: master true, first sub-switch false, second true gives a visible
	 * dot.
	 */
	private void updateMediaRedDot() {
		// The core config is refreshed before the function flag is read from it.
		CoreManager2.getInstance().refresh();
		boolean isGroup = ChatUpdateModule.isGroupId(targetUser);

		if (!isGroup && CoreManager2.getInstance().getFunctionConfig().isFunctionEnabled(13000500L)) {
			boolean functionSwitchOpen = SystemConfig.getInstance().getBoolean("chat_redots_13000500", true);
			boolean redButtonShow = functionSwitchOpen
					&& (SystemConfig.getInstance().getBoolean("chat_redots_13000502", true)
					|| SystemConfig.getInstance().getBoolean("chat_redots_13000501", true));
			if (redButtonShow) {
				mediaRedDot.setVisibility(View.VISIBLE);
			} else {
				mediaRedDot.setVisibility(View.GONE);
			}
		} else {
			mediaRedDot.setVisibility(View.GONE);
		}


	}

	@Override
	public void onPause() {
		// Before pausing, a blank box is made visible again and the keyboard is hidden.
		if (editText != null
				&& TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setVisibility(View.VISIBLE);
		}
		KeyboardUtil.hideKeyboard(editText);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resuming resets the bar. The keyboard then comes back only if pendingFocus was set;
		// otherwise it is hidden.
		super.onResume();
		if (editText != null) {
			editText.setVisibility(View.VISIBLE);

			resetLayout();
			getSafeActivity();

			if (pendingFocus) {
				pendingFocus = false;
				editText.requestFocus();
				KeyboardUtil.showKeyboard(editText);
			} else {
				KeyboardUtil.hideKeyboard(editText);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// Activity已不可用时不处理点击
		final FragmentActivity activity = getSafeActivity();
		if (activity == null)
			return;

		switch (v.getId()) {
		case R.id.chat_view_media_etit_message:
			// A tap on the box while a panel is open collapses it 100 ms later, posted on the
			// frame. With no panel open, nothing happens here and the focus listener handles
			// layout.
			if (bottomFrame.getVisibility() == View.VISIBLE) {
				bottomFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.log("keybord", "chat_view_media_etit_message");
						resetLayout();
					}
				}, 100);
			}
			break;
		// 更多按钮
		case R.id.btn_media:
			StatisticsAgent.getInstance().onEvent("01000017");
			// Panels are found by tag instead of through the cached fields, so a panel the manager
			// already holds is reused rather than added a second time.
			emoticonsFragment = (NEmoticonsFragment) childFragmentManager
					.findFragmentByTag("emoji");
			mediaFragment = (MediaFragment) childFragmentManager
					.findFragmentByTag("media");
			voiceFragment = (VoiceFragemt) childFragmentManager
					.findFragmentByTag("voice");
			
			FragmentTransaction ft = childFragmentManager.beginTransaction();
			// The media panel is created and added only the first time; later opens just show it
			// again.
			if (mediaFragment == null) {
				mediaFragment = new MediaFragment();
				ft.add(R.id.fl_bottom, mediaFragment, "media");
			}
			// Group chats give the media panel a set of item types to hide; other chats clear that
			// set.
			if (MediaFragment.isGroupChat(targetUser)) {
				mediaFragment.updateHiddenTypes(new int[]{6, 7}, 8);
			} else {
				mediaFragment.updateHiddenTypes(null, 0);
			}
			mediaFragment.targetUser = targetUser;
			mediaFragment.refreshAdapter();
			mediaFragment.chatBottomCallback = voiceGate;
			// Showing one panel and hiding the other two in the same transaction keeps exactly one
			// panel visible in the frame.
			ft.show(mediaFragment);
			if (emoticonsFragment != null) {
				ft.hide(emoticonsFragment);
			}
			if (voiceFragment != null) {
				ft.hide(voiceFragment);
			}
			// The commit is allowed even after the activity state has been saved; the change is
			// then lost if the activity is recreated.
			ft.commitAllowingStateLoss();
			
			// On tablets the window stops resizing for the keyboard while a panel is open;
			// resetLayout sets ADJUST_RESIZE back.
			if (DeviceUtils.isPad()) {
				if (activity != null) {
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}
			}
			bottomFrame.setVisibility(View.VISIBLE);
			KeyboardUtil.hideKeyboard(editText);

			// The more button is replaced by the show-keyboard button so the user can return to
			// typing.
			mediaBtnLayout.setVisibility(View.INVISIBLE);
			showKeyboardBtn.setVisibility(View.VISIBLE);

			emojiBtn.setVisibility(View.VISIBLE);
			editKeyboardBtn.setVisibility(View.INVISIBLE);
			
			canInput();
			break;
			
		case R.id.chat_view_edit:
			editText.setVisibility(View.VISIBLE);

			// Focus goes to the box straight away, and the layout reset waits 500 ms.
			editText.requestFocus();

			// 延迟重置布局
			editText.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.log("keybord", "chat_view_edit_send_parent");
					resetLayout();
				}
			}, 500);
			break;

		// 弹出表情
		case R.id.chat_view_emoji_btn:
			StatisticsAgent.getInstance().onEvent("01000051");
			// The emoji button gives way to the keyboard button, and the more button becomes
			// visible again.
			emojiBtn.setVisibility(View.INVISIBLE);
			editKeyboardBtn.setVisibility(View.VISIBLE);
			showKeyboardBtn.setVisibility(View.INVISIBLE);
			mediaBtnLayout.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);

			emoticonsFragment = (NEmoticonsFragment) childFragmentManager
					.findFragmentByTag("emoji");
			mediaFragment = (MediaFragment) childFragmentManager
					.findFragmentByTag("media");
			voiceFragment = (VoiceFragemt) childFragmentManager
					.findFragmentByTag("voice");

			ft = childFragmentManager.beginTransaction();
			if (emoticonsFragment == null) {
				emoticonsFragment = new NEmoticonsFragment();
				ft.add(R.id.fl_bottom, emoticonsFragment, "emoji");
			}
			// Brings an existing emoji panel back to its tab state: refreshes the adapter,
			// reselects the current tab and closes an open sub-panel, resetting the tab
			// backgrounds. On the first open these views are still null, so the null checks skip
			// these steps.
			NEmoticonsFragment ef = emoticonsFragment;
			ef.inputListener = inputListener;
			if (ef.emoticonsAdapter != null) {
				ef.emoticonsAdapter.notifyDataSetChanged();
			}
			if (ef.emoticonsView != null) {
				ef.emoticonsView.clearAnimation();
				ef.emoticonsView.clearFocus();
			}
			if (ef.viewPager != null) {
				ef.selectTab(ef.viewPager.getCurrentItem(), 1);
			}
			if (ef.subPanel != null && ef.subPanel.getVisibility() == View.VISIBLE) {
				ef.resetSubPanel();
				ef.subPanel.setVisibility(View.GONE);
				ef.subPanelTab.setBackgroundResource(R.color.chat_bg_color);
				((LinearLayout) ef.tabBar.getChildAt(0)).getChildAt(ef.viewPager.getCurrentItem())
						.setBackgroundResource(R.color.std_background_color);
			}
			// Pointing the panel and its sub-panel back at this fragment is what makes chosen
			// emoji reach insertEmoji.
			emoticonsFragment.callback = this;

			if (emoticonsFragment.subEmoticons != null) {
				emoticonsFragment.subEmoticons.listener = this;
			}
			ft.show(emoticonsFragment);
			if (mediaFragment != null) {
				ft.hide(mediaFragment);
			}
			if (voiceFragment != null) {
				ft.hide(voiceFragment);
			}
			ft.commitAllowingStateLoss();

			editText.setOnClickListener(this);

			if (DeviceUtils.isPad()) {
				if (activity != null) {
					activity.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}
			}

			bottomFrame.setVisibility(View.VISIBLE);
			KeyboardUtil.hideKeyboard(editText);
			// The send and voice buttons are synced here because the keyboard is hidden and the
			// focus listener will not run.
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				sendBtn.setVisibility(View.INVISIBLE);
				voiceBtn.setVisibility(View.VISIBLE);
			} else {
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			
			canInput();
			break;

		// This case has no break, so it falls through into the next case and shares its
		// keyboard-raising steps after swapping the show-keyboard button for the more button.
		case R.id.btn_show_keybord:
			showKeyboardBtn.setVisibility(View.INVISIBLE);
			mediaBtnLayout.setVisibility(View.VISIBLE);
			
			canInput();
			// 继续执行弹起键盘

		// 弹起键盘
		case R.id.btn_edit_keybord:

			editKeyboardBtn.setVisibility(View.INVISIBLE);
			emojiBtn.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);

			// The keyboard comes up first; 100 ms later resetLayout closes the frame and restores
			// ADJUST_RESIZE.
			KeyboardUtil.showKeyboard(editText);
			editText.postDelayed(new Runnable() {

				@Override
				public void run() {
					Logger.log("keybord", "edit_keybord");
					resetLayout();
				}
			}, 100);

			editText.requestFocus();

			// The voice button is made visible, then the emptiness check below decides between
			// voice and send.
			voiceBtn.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				voiceBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
			} else {
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			
			canInput();
			break;
			
		case R.id.chat_view_voice_btn:
			StatisticsAgent.getInstance().onEvent("01000034");
			
			// 是否可以开启录音
			if (voiceGate != null && !voiceGate.isVoiceReady()) {
				return;
			}
			emoticonsFragment = (NEmoticonsFragment) childFragmentManager
					.findFragmentByTag("emoji");
			mediaFragment = (MediaFragment) childFragmentManager
					.findFragmentByTag("media");
			voiceFragment = (VoiceFragemt) childFragmentManager
					.findFragmentByTag("voice");
			
			ft = childFragmentManager.beginTransaction();
			if (voiceFragment == null) {
				// A new voice panel takes the current mode before it is added; later mode changes
				// reach it through setMode.
				VoiceFragemt vf = voiceFragment = new VoiceFragemt();
				vf.setMode(mode);
				ft.add(R.id.fl_bottom, voiceFragment, "voice");
			}
			// The sender, hint view and talker are set on every open, so the panel follows the
			// current listener and target.
			voiceFragment.voiceSender = inputListener;
			voiceFragment.hintView = voiceHintView;
			if (voiceFragment.hintView != null) {
				voiceFragment.hintView.setClickable(true);
			}
			voiceFragment.talker = targetUser;
			ft.show(voiceFragment);
			if (mediaFragment != null) {
				ft.hide(mediaFragment);
			}
			if (emoticonsFragment != null) {
				ft.hide(emoticonsFragment);
			}

			ft.commitAllowingStateLoss();

			bottomFrame.setVisibility(View.VISIBLE);
			KeyboardUtil.hideKeyboard(editText);

			final SystemConfig sysCfg = SystemConfig.getInstance();
			// The first-use notice flag defaults to true. It is written false and committed in the
			// same branch, so the notice shows once; if the activity is gone at that moment, it is
			// still marked as shown.
			boolean voiceNotice = sysCfg.getBoolean("guide_voice_notice", true);
			// 首次使用时弹出提示
			if (voiceNotice) {
				final FragmentActivity activity1 = getSafeActivity();
				if (activity1 != null) {
					LayoutInflater inflater = activity1.getLayoutInflater();
					View voiceView = inflater.inflate(R.layout.layout_popup_notice_voice, null);

					final PopupWindow popupWindow = new PopupWindow(voiceView,
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
					chatBarLayout.measure(0, 0);
					int y = ScreenUtil.dpToPx(180.0F);
					// With Gravity.BOTTOM, y is an upward offset from the bottom of the window,
					// placing the popup 180 dp above it.
					popupWindow.showAtLocation(bottomFrame, Gravity.BOTTOM, 0, y);

					View mainView = getView();
					if (mainView != null) {
						// The notice dismisses itself after 3200 ms if still showing; because it
						// is focusable and outside-touchable, a touch outside it also closes it.
						mainView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						}, 3200);
					}
				}
				sysCfg.putBoolean("guide_voice_notice", false);
				sysCfg.commit();
			}
			
			canInput();
			break;
			
			
		case R.id.chat_view_keyboard_btn:
			// Hides the record bar, shows the text bar and raises the keyboard into the box.
			recordBarLayout.setVisibility(View.GONE);
			chatBarLayout.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			KeyboardUtil.showKeyboard(editText);
			editText.requestFocus();
			canInput();
			break;
		case R.id.chat_view_btn_send:
			// The raw, untrimmed text is sent; the box is not cleared here, and the caller can use
			// clearInput.
			String msg = editText.getText().toString();
			if (inputListener != null) {
				inputListener.onSendMessage(msg);
			}
			canInput();
			break;
		}
	}
	
	/**
	 * 是否可输入
	 */
	public final boolean canInput() {
		// Delegates to the host's guard; returns false when none is set.
		if (inputGuard != null) {
			return inputGuard.canInput();
		}
		return false;
	}

	/**
	 * 恢复底栏默认显示状态
	 */
	public final void resetLayout() {
		// Returns at once while the fragment has no view, because the views below do not exist
		// yet.
		if (getView() == null) {
			return;
		}

		// Resetting always ends an active recording first.
		if (voiceFragment != null) {
			voiceFragment.abortRecording();
		}

		showKeyboardBtn.setVisibility(View.INVISIBLE);
		mediaBtnLayout.setVisibility(View.VISIBLE);
		editKeyboardBtn.setVisibility(View.INVISIBLE);

		emojiBtn.setVisibility(View.VISIBLE);

		bottomFrame.setVisibility(View.GONE);

		final FragmentActivity activity = getSafeActivity();
		if (activity != null) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// The red dot is re-checked on every reset.
		updateMediaRedDot();
	}

	/**
	 * Collapses an open emoji, media or voice panel. Returns false when none was open.
	 */
	public final boolean collapseIfExpanded() {
		// A bottomFrame that is still null, before the view is built, counts as collapsed.
		if (bottomFrame != null && bottomFrame.getVisibility() == View.VISIBLE) {
			resetLayout();
			return true;
		}
		return false;
	}

	/**
	 * Hides the keyboard and takes the focus from the input box.
	 */
	public final void hideSoftInput() {
		if (editText != null) {
			KeyboardUtil.hideKeyboard(editText);
			editText.clearFocus();
		}
	}

	/**
	 * The host's channel for text changes, sends, focus, recorded voice and attachments. Only
	 * onInputChanged, onSendMessage and onInputFocused are called directly in this class; the
	 * listener is also passed to the emoji and voice panels.
	 */
	public interface ChatInputListener {

		/**
		 * 输入框文字改变
		 * 
		 * @param data
		 *            当前输入框内容
		 * @param k
		 *            起始位置减去被替换的字符数
		 * @param p
		 *            被替换的原文字
		 * @param c
		 *            新增字符数
		 */
		public void onInputChanged(String data, int k, CharSequence p, int c);

		/**
		 * 发送输入框文字
		 * 
		 * @param msg
		 */
		public void onSendMessage(String msg);

		/**
		 * The voice panel receives this listener as its voiceSender.
		 */
		public void onVoiceRecorded(String path, int seconds);

		public void onInputAttach(String path, String url, String md5, boolean isGif);

		/**
		 * 输入框获得焦点
		 */
		public void onInputFocused();
	}

	/**
	 * Sticker taps of the emoji panel pages.
	 */
	public interface OnEmojiSendListener {
		void sendSticker(String path, String url, String md5, boolean isGif);

		void sendCustomEmoji(String path, boolean isGif);
	}

	/**
	 * isVoiceReady is checked before the voice panel opens.
	 */
	public interface VoiceGate {
		/**
		 * 语音功能已准备好?
		 * 
		 * @return
		 */
		boolean isVoiceReady();

		boolean canStartVoice();
	}

	public interface InputGuard {
		boolean canInput();
	}

	/**
	 * 插入表情
	 * 
	 * @param text
	 */
	@Override
	public final void insertEmoji(SpannableString text) {
		// 插入的位置
		int insert = editText.getSelectionStart();
		// When the caret is at the end, the emoji is appended. Otherwise the text is rebuilt as
		// head + emoji + tail and the caret is moved past the emoji. Example: "abcd" with the
		// caret at 2 and an emoji of length 2 gives "ab" + emoji + "cd" with the caret at 4.
		Editable edit = editText.getText();
		int editEnd = edit.length();
		if (insert == editEnd) {
			// 光标在末尾，直接添加新的表情
			editText.append(text);
		} else {
			// 插入到特定位置
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(edit.subSequence(0, insert));
			sb.append(text);
			sb.append(edit.subSequence(insert, editEnd));
			editText.setText(sb, TextView.BufferType.SPANNABLE);

			// 调整光标位置
			int newCursor = insert + text.length();
			// The new caret position is clamped to the text length.
			if (newCursor > editText.length()) {
				newCursor = editText.length();
			}
			editText.setSelection(newCursor);
		}
	}

	/**
	 * Keeps values across the three callbacks so afterTextChanged can report them. Example:
	 * replacing "ab" at 3 with "x" gives lastChanged "ab" (from beforeTextChanged) and lastDelta 1
	 * and lastCount 1 (from onTextChanged).
	 */
	TextWatcher textWatcher = new TextWatcher() {

		private int lastDelta;

		private int lastCount;

		private CharSequence lastChanged;

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			lastDelta = start - before;
			lastCount = count;
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

			lastChanged = s.subSequence(start, start + count);

			// after == 0 means a pure deletion; only then is the input method applied again.
			if (after == 0) {
				// 删除字符时重新应用输入法
				applyInputMethod();
			}

		}

		@Override
		public final void afterTextChanged(Editable s) {

			String chatViewMessage = s.toString();

			// Whitespace-only text shows the voice button and the normal background; any other
			// text shows the send button and the second background.
			if (TextUtils.isEmpty(chatViewMessage.trim())) {
				voiceBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
				
				editLayout.setBackgroundResource(normalBg);
			} else {
				voiceBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.VISIBLE);
				
				editLayout.setBackgroundResource(secretBg);
			}
			if (inputListener != null) {
				inputListener.onInputChanged(chatViewMessage, lastDelta,
						lastChanged, lastCount);
			}

		}
	};

	/**
	 * 对输入框重新应用当前输入法
	 */
	public final void applyInputMethod() {
		// Reads the default input method id from secure settings and passes it, with the box and
		// this watcher, to SpanUtils; any exception is logged and not rethrown.
		FragmentActivity activity = getSafeActivity();
		if (activity != null) {
			String inputMethod = Settings.Secure
					.getString(activity.getContentResolver(),
							Settings.Secure.DEFAULT_INPUT_METHOD);
			try {
				SpanUtils.applyInputMethod(activity, inputMethod, editText,
						textWatcher);
			} catch (Exception e) {
				Logger.log("ChatBottomFragment", e.getMessage());
			}
		}
	}

	/**
	 * 聊天输入框
	 */
	public EditText editText;

	/**
	 * Declaring the other Views of the ChatView;
	 */
	private ImageButton emojiBtn;

	private ImageButton editKeyboardBtn;

	/**
	 * sendBtn and voiceBtn are switched together by the focus listener, the click handler and the
	 * watcher, so only one of them shows at a time.
	 */
	Button sendBtn;

	private ImageButton keyboardBtn;

	private ImageButton showKeyboardBtn;

	ImageButton voiceBtn;

	private ImageButton mediaBtn;

	private RelativeLayout mediaBtnLayout;
	
	private ImageView mediaRedDot;

	private LinearLayout privateMaskLayout;

	private TextView waitingHint;

	// 多功能区的Frame
	public FrameLayout bottomFrame;

	/**
	 * 编辑框布局
	 */
	private RelativeLayout editLayout;

	/**
	 * 聊天工具条
	 */
	private RelativeLayout chatBarLayout;

	/**
	 * 录音工具条
	 */
	private FrameLayout recordBarLayout;

	/**
	 * 清空编辑框内容
	 */
	public final void clearInput() {
		// setText runs the watcher, which brings back the voice button and reports the empty text
		// to the listener.
		editText.setText("");
		editText.setSelection(0);
	}

	/**
	 * 添加文本
	 */
	public final void appendText(String text) {
		editText.setVisibility(View.VISIBLE);
		// The text goes through SpannableUtils before appending, and the caret is then moved to
		// the end.
		Spannable span = SpannableUtils.toSpannable(getSafeActivity(), text);
		editText.append(span);
		editText.setSelection(editText.length());
	}

	/**
	 * 添加@
	 */
	public final void appendMention(String atText, List<GroupMemberInfo> mentionsList) {
		appendText(atText);
		// Mention spans are applied only when there is at least one member; the caret is then put
		// back at the end.
		if (mentionsList != null && mentionsList.size() > 0) {
			SpanUtils.applyMentions(editText, mentionsList);
			editText.setSelection(editText.length());
		}
	}

	/**
	 * 刷新主题
	 */
	public final void applyTheme(int theme) {
		// Only the two chat themes change the icons and mode; for any other id, setMode runs again
		// with the current mode.
		switch (theme) {
		case R.style.ChatActivity_Theme_Normal:
			// Normal background
			voiceBtn.setImageResource(R.drawable.btn_voice_selector);
			sendBtn.setBackgroundResource(R.drawable.btn_chat_general_yellow_selector);
			sendBtn.setTextColor(getResources().getColor(R.color.coffee_deep));
			emojiBtn.setImageResource(R.drawable.ic_chat_emoji);
			mediaBtn.setImageResource(R.drawable.btn_extends_selector);
			editKeyboardBtn.setImageResource(R.drawable.ic_chat_keyboard);
			keyboardBtn.setImageResource(R.drawable.ic_chat_keyboard);
			editLayout.setBackgroundResource(R.drawable.bg_input_selector);
			showKeyboardBtn.setImageResource(R.drawable.ic_chat_keyboard);

			mode = MODE_CHAT;
			editText.setHint("");
			break;
		case R.style.ChatActivity_Theme_Safe:
			// Safe background
			voiceBtn.setImageResource(R.drawable.btn_voice_secret_selector);
			sendBtn.setBackgroundResource(R.drawable.btn_chat_general_red_selector);
			sendBtn.setTextColor(getResources().getColor(R.color.white));
			emojiBtn.setImageResource(R.drawable.ic_chat_emoji_secret);
			mediaBtn.setImageResource(R.drawable.btn_extends_secret_selector);
			editKeyboardBtn.setImageResource(R.drawable.ic_chat_keyboard_secret);
			keyboardBtn.setImageResource(R.drawable.ic_chat_keyboard_secret);
			editLayout.setBackgroundResource(R.drawable.bg_input_secret_selector);
			showKeyboardBtn.setImageResource(R.drawable.btn_show_keybord_secret);

			mode = MODE_SECRET;
			editText.setHint(R.string.chat_txt_whatis_secretchat);
			break;
		}
		setMode(mode);
	}

	public final void showWaitingHint(String userName) {
	    FragmentActivity activity = getSafeActivity();
	    if (activity != null) {
			privateMaskLayout.setVisibility(View.VISIBLE);

			String linefeed = "<br>";

			// The nickname is wrapped in a colour tag and the line break is passed as an HTML
			// break, so the formatted string is rendered through Html.fromHtml.
			String nickName = "<font color=\"#e36c55\" >" + userName
					+ "</font>";
			String waittingHint = activity
					.getString(R.string.chat_txt_secretchat_waiting);
			String hintStr = String.format(waittingHint, linefeed, nickName);
			waitingHint.setText(Html.fromHtml(hintStr));
		}

	}

	public final void hideWaitingHint() {
		privateMaskLayout.setVisibility(View.GONE);
	}

	/**
	 * 一般模式
	 */
	private static final int MODE_CHAT = 0;
	/**
	 * 私聊模式
	 */
	private static final int MODE_SECRET = 1;

	/**
	 * setMode treats this mode the same as MODE_SECRET.
	 */
	private static final int MODE_BROADCAST = 2;

	/**
	 * Starts at 0, MODE_CHAT, and is handed to a newly created voice panel.
	 */
	private int mode;

	/**
	 * 设置当前模式
	 * 
	 * @param _mode
	 *            指定模式
	 */
	public final void setMode(int _mode) {
		// Stores the mode, forwards it to an existing voice panel, then picks the input
		// backgrounds for that mode.
		mode = _mode;
		if (voiceFragment != null) {
			voiceFragment.setMode(mode);
		}

		switch (mode) {
		case MODE_CHAT:
			normalBg = R.drawable.ic_message_input_bg;
			secretBg = R.drawable.ic_message_input_bg;
			break;
		case MODE_SECRET:
		case MODE_BROADCAST:
			normalBg = R.drawable.ic_message_input_bg;
			secretBg = R.drawable.ic_message_input_bg;
			break;
		}
	}

	/**
	 * 获取当前聊天输入框内容
	 */
	public final String getInputText() {
		// Returns the raw text, untrimmed.
		return editText.getText().toString();
	}
}
