/*
 * Lets the user pick a chat background and save it for one friend, one group or all chats. The
 * background is either a preset from a paged list or a photo from the album. onCreate reads the
 * target from the saved state or the launching intent. It fills the list from locally stored
 * backgrounds and asks the chat background module for more pages; the module's callback refreshes
 * the adapter. A preset opens a bottom menu, while a photo goes through the album picker and then
 * the crop screen. Both paths end in applyBackground, which writes files and settings on a worker
 * thread, then returns RESULT_OK and finishes on success.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.ChatBackgroundAdapter;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.common.PopupMenuBottom;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.widget.pulldown.PullDownView;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.chat.ChatBgCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天背景设置
 *
 */
public class ChatBackGroundSetActivity extends BaseActivity implements ChatBackgroundAdapter.BackgroundSelectListener {
    private final String TAG = "ChatBackGroundSetActivity";

    /**
     * Keys shared by the launching intent and the saved instance state, so both restore paths read
     * the same values.
     */
    private static String EXTRA_IS_GROUP_CHAT = "is_group_chat";
    private static String EXTRA_FRIEND_ID = "chat_friend_id";
    private static String EXTRA_CURRENT_PATH = "chat_current_path";

    private final int REQUEST_CODE_SELECT_PHOTO = 100;

    /** 当前路径  */
    private String currentPath;
    /** 当前聊天的id，可以是好友，也可以是gid */
    private String chatTargetId;
    /** 是否群聊 */
    private boolean isGroupChat = false;
    /** 选择的图片路径  */
    private String selectedImagePath;
    /** , 背景字体颜色 */
    private String fontColor;

    private ImageView selectedView;
    PullDownView chatBackgroundList;
    ChatBackgroundAdapter adapter;

    private final int PAGE_SIZE = 20;
    private final int REQUEST_CODE_CHOOSE_TYPE = 19;

    private ImageView currentImageView;

    /**
     * Launches this screen for a result. groupId is stored under the friend-id key and is treated
     * as a friend or a group id according to isGroupChat. The caller receives RESULT_OK only after
     * a background has been saved.
     */
    public static void start(Activity activity, boolean isGroupChat, String groupId, String currentPath, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatBackGroundSetActivity.class);
        intent.putExtra(EXTRA_IS_GROUP_CHAT, isGroupChat);
        intent.putExtra(EXTRA_FRIEND_ID, groupId);
        intent.putExtra(EXTRA_CURRENT_PATH, currentPath);
        activity.startActivityForResult(intent, requestCode);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_set_chat_background);
    	// On recreation the saved state takes precedence over the intent, which still carries the
    	// original launch values.
    	if (savedInstanceState != null) {
    		isGroupChat = savedInstanceState.getBoolean(EXTRA_IS_GROUP_CHAT, false);
    		chatTargetId = savedInstanceState.getString(EXTRA_FRIEND_ID);
    		currentPath = savedInstanceState.getString(EXTRA_CURRENT_PATH);
    	} else {
			isGroupChat = getIntent().getBooleanExtra(EXTRA_IS_GROUP_CHAT, false);
			chatTargetId = getIntent().getStringExtra(EXTRA_FRIEND_ID);
			currentPath = getIntent().getStringExtra(EXTRA_CURRENT_PATH);
    	}
    	setTitle(R.string.chat_title_background);
    	chatBackgroundList = (PullDownView) this.findViewById(R.id.chat_background_set_list);
    	adapter = new ChatBackgroundAdapter(this);
    	chatBackgroundList.setActivity(this);
    	chatBackgroundList.setListDividerDrawable(null);
    	chatBackgroundList.disablePullRefresh();
    	
    	// Header row that opens the album picker; onActivityResult reads back only the first photo
    	// in the selection.
    	View headView = LayoutInflater.from(this).inflate(R.layout.chat_background_list_headview, null);
    	headView.findViewById(R.id.chat_set_bg_chose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAlbumActivity.startForResult(ChatBackGroundSetActivity.this, REQUEST_CODE_SELECT_PHOTO, 1, true);
            }
        });
    	
    	chatBackgroundList.addHeaderView(headView);
        chatBackgroundList.setAdapter(adapter);
        // The locally stored backgrounds are shown at once, then the next page is requested. An
        // empty list starts from version 1 and offset 0. Otherwise the request uses the adapter's
        // last version, with its size minus one as the offset. Example: with 20 cached items, the
        // offset is 19.
        ArrayList<ChatBg> localBgList = ImCoreProvider.getInstance().getChatBgModule().getChatBgList();
        adapter.setList(localBgList);
        adapter.backgroundSelectListener = this;
        // selectedPath lets the adapter mark the background currently in use.
        adapter.selectedPath = currentPath;
        if (localBgList == null || localBgList.isEmpty()) {
			ImCoreProvider.getInstance().getChatBgModule().getChatSceneList(1, 0, PAGE_SIZE);
		} else {
			ImCoreProvider.getInstance().getChatBgModule().getChatSceneList(adapter.getLastVersion(), adapter.getListSize() - 1, PAGE_SIZE);
		}

        chatBackgroundList.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Paging continues from the adapter's full size, unlike the initial request above,
                // with the same page size of 20.
                ImCoreProvider.getInstance().getChatBgModule().getChatSceneList(adapter.getLastVersion(), adapter.getListSize(), PAGE_SIZE);
            }
        });
        setupTitleBar();

        // userName prefixes the global config keys and names the all-chats image file; if there is
        // no account it stays empty.
        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (accountInfo != null) {
			userName = accountInfo.getAccountHelpInfo().getUserName();
		}

        // Called after each page request; the results are read back from the module's list rather
        // than passed in.
        registerModuleCallback(ImCoreProvider.getInstance().getChatBgModule(), new ChatBgCallback() {

			@Override
            public void onChatSyncDone() {
				ArrayList<ChatBg> list = ImCoreProvider.getInstance().getChatBgModule().getChatBgList();
    			if (adapter != null && list != null) {
					// If the adapter already holds exactly one item more than the module's list,
					// nothing new arrived and paging stops. Otherwise the list is replaced, and
					// fewer than 20 entries also ends paging. Example: 15 entries returned means
					// no more data.
					if (adapter.getListSize() == list.size() + 1) {
						chatBackgroundList.setNoMoreDataDefault();
					} else {
						adapter.setList(list);
						if (list.size() < PAGE_SIZE) {
							chatBackgroundList.setNoMoreDataDefault();
						}
					}
				}
            }

			@Override
            public void onChatSync(int errorCode, String errorMsg) {
				// On a failed sync, paging stops and the message for the error code is shown.
				chatBackgroundList.setNoMoreDataDefault();
				Toast.makeText(ChatBackGroundSetActivity.this, ErrorToast.getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
            }
        });
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean(EXTRA_IS_GROUP_CHAT, isGroupChat);
    	outState.putString(EXTRA_FRIEND_ID, chatTargetId);
    	outState.putString(EXTRA_CURRENT_PATH, currentPath);
    }
    
    /**
     * Restores only the target fields; currentPath is read from the saved state in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	isGroupChat = savedInstanceState.getBoolean(EXTRA_IS_GROUP_CHAT, false);
    	chatTargetId = savedInstanceState.getString(EXTRA_FRIEND_ID);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
                // The selection manager is shared, so it is cleared on every path before cropping,
                // and the next pick starts empty. An empty path or a missing file ends the flow
                // without cropping.
                int cnt = PhotoSelectionManager.getInstance().getCount();
                if (cnt <= 0) {
                    PhotoSelectionManager.getInstance().clearData();
                    return;
                } else {
                    SelectPhotoBean spb = PhotoSelectionManager.getInstance().getPhoto(0);
                    if (spb != null) {
                		selectedImagePath = spb.imagePath;
                    }
                }

                PhotoSelectionManager.getInstance().clearData();
                if (TextUtils.isEmpty(selectedImagePath)) {
                    Toast.makeText(this, getString(R.string.profile_msg_get_photo), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    File file = new File(selectedImagePath);
                    if (!file.exists())
                        return;
                }

                // The crop result comes back under request code 9, handled below.
                CropImageActivity.startPortraitCrop(this, 9, selectedImagePath, 1080, true);
            } else if (requestCode == 9) {
                // A cropped photo carries no font color, so the color is cleared and later saved
                // as an empty string.
                fontColor = null;
                String returnPath = data.getStringExtra("key_ret_bmp_path");
                if (TextUtils.isEmpty(returnPath)) {
					return;
				}
                // action_flag true applies the image to all chats instead of only this one.
                // showProgress true marks the image as a temporary file that must be compressed
                // into storage.
                boolean actionFlag = data.getBooleanExtra("action_flag", false);
                applyBackground(returnPath, actionFlag, true);
            } else if (requestCode == REQUEST_CODE_CHOOSE_TYPE) {
            	// Result of the bottom menu opened for a preset; selectedImagePath and fontColor
            	// were set in onBackgroundSelected. The tapped row is marked at once, while the
            	// save still runs in the background.
            	boolean actionFlag = data.getBooleanExtra("action_flag", false);
				applyBackground(selectedImagePath, actionFlag, false);
                adapter.selectedPath = selectedImagePath;
                currentImageView.setVisibility(View.VISIBLE);
                if (selectedView != null) {
                	selectedView.setVisibility(View.GONE);
				}
                currentImageView.setImageResource(R.drawable.icon_left_g);
            }
        } else {
        	// Cancelling the menu forgets the row that was tapped.
        	if (requestCode == REQUEST_CODE_CHOOSE_TYPE) {
        		currentImageView = null;
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	String userName = "";

    /**
     * 保存背景
     */
    private void applyBackground(final String imgPath, final boolean applyToAll, final boolean showProgress) {
    	// Saves imgPath as the background on a worker thread. With showProgress, the source is a
    	// temporary crop: it is compressed into a new file and then deleted. Without it, the
    	// preset path is stored as it is. The boolean result decides the toast and whether the
    	// screen finishes.
    	CustomAsyncTask<Void, Void, Boolean> task = new CustomAsyncTask<Void, Void, Boolean>() {
    		
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			if (showProgress)
					updateWaitingDialog(getString(R.string.msg_waiting), false);
    		}
    		
    		@Override
    		protected Boolean doInBackground(Void... params) {
    			boolean isSuccess = false;
    			// Applying to all chats clears the per-group and per-friend background and color
    			// settings. The global values are then stored under keys prefixed with userName.
    			if (applyToAll) {
    				if (showProgress) {
    					// Unlike the per-chat branches, this file path is built from userName
    					// alone, with no timestamp.
    					selectedImagePath = StorageUtil.getFriendChatPath(userName);
    					if (StorageUtil.compressImage(imgPath, selectedImagePath) != null) {
							isSuccess = true;
						}
    					// The temporary crop is deleted even when compression failed.
    					if (!TextUtils.isEmpty(imgPath)) {
                            FileUtils.deleteFileOrDir(imgPath);
                        }
					} else {
						isSuccess = true;
					}
    				
//    				选择默认背景重置相关设置
    				GroupSettingUtil.clearGroupSettings("chat_bg");
        			FriendSettingUtils.clearSetting("chat_bg");
        			
        			GroupSettingUtil.clearGroupSettings("chat_color");
                    FriendSettingUtils.clearSetting("chat_color");
    				
    				ConfigManager.getInstance().putString2(userName + "chat_background_all_color", fontColor);
    				ConfigManager.getInstance().putString2(userName + "chat_background_all", selectedImagePath);
    				ConfigManager.getInstance().applyEdits();
				} else if (isGroupChat) {
					GroupInfo groupInfo = ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(chatTargetId);
					if (showProgress) {
						if (groupInfo != null) {
							String pathString = GroupSettingUtil.getChatBackground(groupInfo);
							// Only an old path containing /groupchat is deleted; other stored
							// paths are kept.
							if (pathString != null && pathString.contains("/groupchat")) {
								FileUtils.deleteFileOrDir(pathString);
							}
						}
						// Appending the current time in milliseconds gives each save a new file
						// name, so it never reuses the file deleted above.
						selectedImagePath = StorageUtil.getGroupChatPath(chatTargetId + System.currentTimeMillis());
						if (StorageUtil.compressImage(imgPath, selectedImagePath) != null) {
							isSuccess = true;
						}
						if (!TextUtils.isEmpty(imgPath)) {
                            FileUtils.deleteFileOrDir(imgPath);
                        }
					} else {
						isSuccess = true;
					}
					
					// An empty path or color is stored as an empty string rather than null.
					if (TextUtils.isEmpty(selectedImagePath)) {
						GroupSettingUtil.addGroupSetting(groupInfo, "chat_bg", "");
					} else {
						GroupSettingUtil.addGroupSetting(groupInfo, "chat_bg", selectedImagePath);
					}
					if (TextUtils.isEmpty(fontColor)) {
                        GroupSettingUtil.addGroupSetting(groupInfo, "chat_color", "");
                    } else {
                        GroupSettingUtil.addGroupSetting(groupInfo, "chat_color", fontColor);
                    }
				} else {
					// Same steps as the group branch, using friend storage and the /friendchat
					// check.
					Friend friend = ImCoreProvider.getInstance().getFriendModule().getCachedFriend(chatTargetId);
					if (showProgress) {
						if (friend != null) {
							String pathString = FriendSettingUtils.getChatBackground(friend);
							if (pathString != null && pathString.contains("/friendchat")) {
								FileUtils.deleteFileOrDir(pathString);
							}
						}
						selectedImagePath = StorageUtil.getFriendChatFilePath(chatTargetId + System.currentTimeMillis());
						if (StorageUtil.compressImage(imgPath, selectedImagePath) != null) {
							isSuccess = true;
						}
						if (!TextUtils.isEmpty(imgPath)) {
                            FileUtils.deleteFileOrDir(imgPath);
                        }
					} else {
						isSuccess = true;
					}
					
					if (TextUtils.isEmpty(selectedImagePath)) {
						FriendSettingUtils.saveSetting(friend, "chat_bg", "");
					} else {
						FriendSettingUtils.saveSetting(friend, "chat_bg", selectedImagePath);
					}
					if (TextUtils.isEmpty(fontColor)) {
                        FriendSettingUtils.saveSetting(friend, "chat_color", "");
                    } else {
                        FriendSettingUtils.saveSetting(friend, "chat_color", fontColor);
                    }
				}
    			// Drops any cached bitmap for the saved path so a later load reads the new file.
    			ImageCache.getInstance().remove(selectedImagePath);
    			return isSuccess;
    		}
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			super.onPostExecute(result);
    			if (showProgress)
					updateWaitingDialog(getString(R.string.msg_waiting), false);
    			// On success the caller gets RESULT_OK and this screen closes; on failure the user
    			// stays here and can try again.
    			if (result) {
                    ToastUtil.showToastRes(R.string.chat_setbackground_msg_ok);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtil.showToastRes(R.string.chat_msg_export_false);
				}
    		}
		};
		
        // Runs on the shared thread pool when parallel execution is supported, otherwise with
        // plain execute().
        if (NetworkUtils.supportsParallelExecution()) {
            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

	@Override
    public void onBackgroundSelected(ChatBg bg, ImageView currentImageView, ImageView selectedView) {
        // Ignores taps that arrive while the activity is closing.
        if (isFinishing()) {
            return;
        }
        // Both views are kept so onActivityResult can update the tapped row after the menu returns
        // its result under REQUEST_CODE_CHOOSE_TYPE.
        this.selectedView = selectedView;
        this.currentImageView = currentImageView;
		selectedImagePath = bg.getOrg_path();
        fontColor = bg.getFont_color1();
	    PopupMenuBottom.showChatBgMenu(this, 0, REQUEST_CODE_CHOOSE_TYPE);
	}
}
