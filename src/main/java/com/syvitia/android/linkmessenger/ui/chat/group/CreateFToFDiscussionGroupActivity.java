/*
 * Runs face-to-face group joining. The user types a four-digit code on an on-screen keypad. When
 * the fourth digit is entered and the network is up, the presenter searches for a group by that
 * code. onSearchResult fills the member grid, and onGroupMemberChanged keeps it current from enter
 * and leave events for the same chatRoomId. The create button calls createGroup(number,
 * chatRoomId); on success the group is saved and its chat opens. onResume needs either the GPS or
 * the network location provider before it requests a location, and the keypad is locked through
 * canInput while a search is pending.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.FtofMemberAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.CreateGroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.DiscussionGroupPresenterImpl;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.response.SearchGroupByNumResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.DeviceUtils;

import java.util.ArrayList;

/**
 * 当面组
 */
public class CreateFToFDiscussionGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CreateGroupPresenter.Callback{
	
	private View f2fTextLayout;
	private View numberLayout;
	
	private View bgView;
	private TextView digit0Text, digit1Text, digit2Text, digit3Text, digit4Text, digit5Text, digit6Text, digit7Text, digit8Text, digit9Text;
	private View keyDelView;
	private TextView createMsgText;
	/**
	 * Mirror of the adapter data; after a search its last element is an empty placeholder entry.
	 */
	private ArrayList<Friend> members = new ArrayList<Friend>();
	/**
	 * Gates the keypad, deletion included. It is cleared when the fourth digit is typed and set
	 * again only on offline, location-error or search-error paths, so after a successful search
	 * the code cannot be edited.
	 */
	private boolean canInput = true;
	private View groupMemberLayout;
	private GridView memberGrid;
	private FtofMemberAdapter memberAdapter;
	/**
	 * Integer form of the typed code, so leading zeros are lost: "0123" gives 123.
	 */
	public int number;
	/**
	 * Zero means no group has been found yet; the create button and the quit-on-back logic both
	 * test it.
	 */
	public long chatRoomId = 0;
	
	private TextView codeOne, codeTwo, codeThree, codeFour;
	private TextView createButton;
	private ProgressBar progressBar;
	
	@Override
    protected final Presenter createPresenter() {
        return new DiscussionGroupPresenterImpl(this);
    }
	
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CreateFToFDiscussionGroupActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_ftof_discussion_group);
		setStatusBarColor(R.color.black);
		
        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
		
		f2fTextLayout = findViewById(R.id.txt_f2fgorup_layout);
		numberLayout = findViewById(R.id.number_layout);
		
		groupMemberLayout = findViewById(R.id.group_member_layout);
		bgView = findViewById(R.id.bg_view);
		bgView.setBackgroundColor(getResources().getColor(R.color.black));
		// The background alpha is 100 out of 255, so the black layer is drawn at roughly 39%
		// opacity.
		bgView.getBackground().setAlpha(100);
		
		codeOne = (TextView)findViewById(R.id.codenum_one);
		codeTwo = (TextView)findViewById(R.id.codenum_two);
		codeThree = (TextView)findViewById(R.id.codenum_three);
		codeFour = (TextView)findViewById(R.id.codenum_four);
		
		digit0Text = (TextView)findViewById(R.id.num_0);
		digit1Text = (TextView)findViewById(R.id.num_1);
		digit2Text = (TextView)findViewById(R.id.num_2);
		digit3Text = (TextView)findViewById(R.id.num_3);
		digit4Text = (TextView)findViewById(R.id.num_4);
		digit5Text = (TextView)findViewById(R.id.num_5);
		digit6Text = (TextView)findViewById(R.id.num_6);
		digit7Text = (TextView)findViewById(R.id.num_7);
		digit8Text = (TextView)findViewById(R.id.num_8);
		digit9Text = (TextView)findViewById(R.id.num_9);
		
		keyDelView = findViewById(R.id.key_del);
		
		createMsgText = (TextView)findViewById(R.id.create_msg);
		progressBar = (ProgressBar)findViewById(R.id.processBar);
		
		digit0Text.setOnClickListener(this);
		digit1Text.setOnClickListener(this);
		digit2Text.setOnClickListener(this);
		digit3Text.setOnClickListener(this);
		digit4Text.setOnClickListener(this);
		digit5Text.setOnClickListener(this);
		digit6Text.setOnClickListener(this);
		digit7Text.setOnClickListener(this);
		digit8Text.setOnClickListener(this);
		digit9Text.setOnClickListener(this);
		keyDelView.setOnClickListener(this);
		
		memberGrid = (NoScrollGridView) findViewById(R.id.grd_members);
		createButton = (TextView)findViewById(R.id.create_btn);
		createButton.setOnClickListener(this);
		
		memberAdapter = new FtofMemberAdapter(this);
        memberGrid.setOnItemClickListener(CreateFToFDiscussionGroupActivity.this);
        memberGrid.setAdapter(memberAdapter);
        
        // "-" marks an empty code slot; inputDigit fills and clears slots by comparing against it.
        codeOne.setText("-");
		codeTwo.setText("-");
		codeThree.setText("-");
		codeFour.setText("-");
		
		// onClick reads each key's digit back from its text, so these labels are the values
		// actually entered.
		digit0Text.setText("0");
		digit1Text.setText("1");
		digit2Text.setText("2");
		digit3Text.setText("3");
		digit4Text.setText("4");
		digit5Text.setText("5");
		digit6Text.setText("6");
		digit7Text.setText("7");
		digit8Text.setText("8");
		digit9Text.setText("9");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the code and room id are saved; the member list is not, so it starts empty after
		// recreation.
		outState.putInt("intentdata_number", number);
		outState.putLong("intentdata_chatroomid", chatRoomId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		number = savedInstanceState.getInt("intentdata_number");
		chatRoomId = savedInstanceState.getLong("intentdata_chatroomid");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both providers are off. Returning from the settings screen
        // triggers onResume again, which repeats this check.
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Dialog dialog = DialogUtils.showNoticeResDialog(this, R.string.add_txt_f2fgorup_gpsclosed, R.string.add_txt_nopermission_3, R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CreateFToFDiscussionGroupActivity.this.finish();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                // Without cancel or outside-touch dismissal, the user must either open settings or
                // leave the screen.
                dialog.setCancelable(false);
                dialog.show();
            } else {
			((CreateGroupPresenter)getPresenter()).requestLocation();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_back:
			// The temp group is quit only when the presenter reports it was joined and a room id
			// is known.
			if (((CreateGroupPresenter)getPresenter()).hasJoinedTempGroup() && chatRoomId > 0) {
				((CreateGroupPresenter)getPresenter()).quitTempGroup(chatRoomId);
			}
			finish();
			break;
		case R.id.num_1:
			inputDigit(digit1Text.getText().toString(), true);
			break;
		case R.id.num_2:
			inputDigit(digit2Text.getText().toString(), true);
			break;
		case R.id.num_3:
			inputDigit(digit3Text.getText().toString(), true);
			break;
		case R.id.num_4:
			inputDigit(digit4Text.getText().toString(), true);
			break;
		case R.id.num_5:
			inputDigit(digit5Text.getText().toString(), true);
			break;
		case R.id.num_6:
			inputDigit(digit6Text.getText().toString(), true);
			break;
		case R.id.num_7:
			inputDigit(digit7Text.getText().toString(), true);
			break;
		case R.id.num_8:
			inputDigit(digit8Text.getText().toString(), true);
			break;
		case R.id.num_9:
			inputDigit(digit9Text.getText().toString(), true);
			break;
		case R.id.num_0:
			inputDigit(digit0Text.getText().toString(), true);
			break;
		case R.id.key_del:
			inputDigit("", false);
			break;
		case R.id.create_btn:
			{
				// The event below is logged only when the device is connected.
				if (!DeviceUtils.isNetworkConnected(this)) {
	            	ToastUtils.showToast(R.string.announcement_network_txt);
	            	return ;
	            }
	            StatisticsAgent.getInstance().onEvent("03020002");
	            
	            // Before a search succeeds chatRoomId is 0, and the tap is ignored without
	            // feedback.
	            if (chatRoomId != 0) {
	                showWaitDialog(getString(R.string.group_create_msg_progress), true);
	                ((CreateGroupPresenter)getPresenter()).createGroup(number, chatRoomId);
	            }
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fades the view from opaque to transparent over 200 ms, keeps the end state with fillAfter,
	 * and marks the view GONE. Null views are skipped.
	 */
	private static void fadeOut(View view, int duration) {
		if (view != null) {
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(200);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Digits fill the slots left to right and deletions clear them right to left. Nothing happens
	 * while canInput is false. Typing 0,1,2,3 sends the string "0123" to the search, while number
	 * becomes 123.
	 */
	private void inputDigit(String digit, boolean isAdd) {
		if (canInput) {
			if (isAdd) {// 添加数字
				if (codeOne.getText().equals("-")) {
					codeOne.setText(digit);
				} else if (codeTwo.getText().equals("-")) {
					codeTwo.setText(digit);
				} else if (codeThree.getText().equals("-")) {
					codeThree.setText(digit);
				} else if (codeFour.getText().equals("-")) {
					codeFour.setText(digit);
					// The keypad is locked as soon as the fourth slot fills, so further taps
					// during the search are ignored.
					canInput = false;
					StatisticsAgent.getInstance().onEvent("03020001");
					
					String number0 = codeOne.getText().toString() + codeTwo.getText().toString() + codeThree.getText().toString() + codeFour.getText().toString();
					number = Integer.parseInt(number0);
					if(isNetworkAvailable(false)) {
						canInput = false;
						createMsgText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						createMsgText.setText(getString(R.string.msg_operating));
						((CreateGroupPresenter)getPresenter()).searchGroupByNumber(number0);
					} else {
						// When offline, input is unlocked again so the user can delete a digit and
						// retry.
						canInput = true;
						createMsgText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						createMsgText.setText(Html.fromHtml("<font color=red>" + getString(R.string.notice_tip_txt_network) + "</font>"));
					}
				}
			} else {
				// Clearing the fourth digit is the only step that unlocks input and hides the
				// status message.
				if (!codeFour.getText().equals("-")) {// 删除位数
					codeFour.setText("-");
					canInput = true;
					createMsgText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else if (!codeThree.getText().equals("-")) {
					codeThree.setText("-");
				} else if (!codeTwo.getText().equals("-")) {
					codeTwo.setText("-");
				} else if (!codeOne.getText().equals("-")) {
					codeOne.setText("-");
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same quit-then-finish path as the title bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (((CreateGroupPresenter)getPresenter()).hasJoinedTempGroup() && chatRoomId > 0) {
				((CreateGroupPresenter)getPresenter()).quitTempGroup(chatRoomId);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onLocationError() {
		// A location failure unlocks the keypad so the code can be edited and submitted again.
		canInput = true;
		createMsgText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		createMsgText.setText(Html.fromHtml("<font color=red>" + getString(R.string.profile_me_location_failure_txt) + "</font>"));
	}

	@Override
	public void showGroupMembers() {
		progressBar.setVisibility(View.GONE);
		createMsgText.setText(getString(R.string.add_txt_f2fgorup_3));
		groupMemberLayout.setVisibility(View.VISIBLE);
		fadeOut(f2fTextLayout, 200);
		fadeOut(numberLayout, 200);
	}

	@Override
	public void onSearchResult(int errorCode, String errorMsg, SearchGroupByNumResponse data) {
		if (errorCode == 0) {
			// The room id is stored before the list is built; it is later needed by create, quit
			// and the member-change filter.
			chatRoomId = data.ChatRoomId;
			
			members.clear();
			Friend tempFriend = null;
			for (MemberResp memberResp : data.MemberList) {
				tempFriend = new Friend();
				tempFriend.setUserName(memberResp.MemberName.toString());
				tempFriend.setNickName(memberResp.NickName.toString());
				tempFriend.setPcSmallImgUrl(memberResp.SmallHeadImgUrl.toString());
				
				members.add(tempFriend);
			}
			// An entry with empty fields is always added last; onGroupMemberChanged inserts new
			// members in front of it.
			tempFriend = new Friend();
			tempFriend.setUserName("");
			tempFriend.setNickName("");
			tempFriend.setPcSmallImgUrl("");
			
			members.add(tempFriend);

			memberAdapter.clearData();
	        memberAdapter.setData(members);
	        
	        memberAdapter.notifyDataSetChanged();
		} else {
			// On a search error, input is unlocked and the status is hidden so another code can be
			// tried.
			canInput = true;
			progressBar.setVisibility(View.GONE);
			createMsgText.setVisibility(View.GONE);
			ToastUtils.showToastText(ErrorHandler.getErrorMessage(errorCode));
		}
	}
	
	@Override
	public void onGroupMemberChanged(TempGroupMember changedMember) {
		// Events for other rooms and null events are dropped. While chatRoomId is 0, only events
		// whose groupid is also 0 pass this check.
		if(changedMember == null || changedMember.groupid != chatRoomId) {
			return;
		}
		Friend friend = new Friend();
		friend.setUserName(changedMember.optusername);
		friend.setNickName(changedMember.optnickname);
		friend.setPcSmallImgUrl(changedMember.smallheadimgurl);
		
		// Any opt other than "enter" is treated as leaving. Only the first entry with that user
		// name is removed, and the break stops the loop before iterating a list that was just
		// modified.
		if(!changedMember.opt.equals("enter")) {
			for (Friend f : members) {
				if (f.getUserName().equals(changedMember.optusername)) {
					members.remove(f);
					break;
				}
			}
	    }else {
	    	// Inserts before the placeholder that onSearchResult adds; an empty list (after
	    	// recreation) takes the member at index 0.
	    	members.add(Math.max(members.size() - 1, 0), friend);//不能加载最后，最后是分享的
	    }
		// The adapter is reloaded from the full list rather than patched.
		memberAdapter.clearData();
        memberAdapter.setData(members);
        
        memberAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateResult(int errorCode, String errorMsg) {
		// The wait dialog shown by the create button is closed before any branch runs.
		showWaitDialog("", false);
        if (errorCode == 0) {//OK
            // The chat name is the room id plus a suffix, for example 12345 gives "12345@group".
            String chatRoomName = chatRoomId + "@group";
            
            ((CreateGroupPresenter)getPresenter()).saveCreatedGroup(chatRoomId, chatRoomName);
            finish();

            ChatModeManager.getInstance().openChat(this, chatRoomName);
        } else if (errorCode == -42) {
            Toast.makeText(CreateFToFDiscussionGroupActivity.this, getString(R.string.groupchat_created_txt_limit, errorMsg), Toast.LENGTH_LONG).show();
        } else {
            ToastUtils.showToastText(ErrorHandler.getErrorMessage(errorCode));
        }
	}
	
}
