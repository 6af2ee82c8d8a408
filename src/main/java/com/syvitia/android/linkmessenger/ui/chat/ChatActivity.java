/*
 * Hosts the chat screen and hands its work to the ChatModeManager singleton. Each launching or
 * newly delivered intent is unpacked into chat parameters for openChat. Restart, activity results,
 * state saving and finishing are forwarded to the manager. A back press first closes an open photo
 * browser fragment, then lets the manager consume it, and otherwise finishes the activity after
 * making sure a main activity exists.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserFragment;
import com.syvitia.android.linkmessenger.utils.ActivityUtils;

public class ChatActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no intent there are no chat parameters, so the activity finishes before setting its
		// layout.
		if (intent == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_chat);

		ChatModeManager.getInstance().setupVoiceHint(this);
		openChatFromIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ChatModeManager.getInstance();
		ChatModeManager.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断是否在图片浏览页面
			PhotoBrowserFragment photoBrowserFragment =(PhotoBrowserFragment) getSupportFragmentManager()
					.findFragmentByTag(PhotoBrowserFragment.class.getSimpleName());
			if (photoBrowserFragment != null) {
				photoBrowserFragment.close();
				// Returning false after closing the photo browser skips super.onKeyDown, so the
				// back press ends there.
				return false;
			}
			if (ChatModeManager.getInstance().handleBack(this)) {
				return true;
			}

			ActivityUtils.getInstance();
			// A MainActivity is started when none is alive, so one remains after this activity
			// finishes.
			if (!ActivityUtils.hasActivity(MainActivity.class)) {
				MainActivity.startMain(this);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ChatModeManager.getInstance().restartChatFragments(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ChatModeManager.getInstance().dispatchActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openChatFromIntent(intent);
	}

    private void openChatFromIntent(Intent intent) {
        // Missing extras read as null strings, 0 ints and false flags.
        String talker = intent.getStringExtra("friend_name");
        int chat_msg_type = intent.getIntExtra("chat_msg_type", 0);
        String chat_msg_content = intent.getStringExtra("chat_msg_content");
        String chat_msg_urlbean = intent.getStringExtra("chat_msg_urlbean");
        int length = intent.getIntExtra("chat_msg_length", 0);
        boolean isGif = intent.getBooleanExtra("chat_msg_image_gif", false);
        boolean autoReconnect = intent.getBooleanExtra("chat_msg_from_outside", false);
        int qualityType = intent.getIntExtra("chat_msg_image_qualityType", 0);
        ChatModeManager.getInstance().openChat(this, talker,
                chat_msg_type, chat_msg_content,
                length, autoReconnect,
                chat_msg_urlbean, isGif, qualityType);
    }

	@Override
	protected final void onFinish() {
		super.onFinish();
		// 释放聊天对象
		ChatModeManager.getInstance().releaseMode(this);
	}
    
}
