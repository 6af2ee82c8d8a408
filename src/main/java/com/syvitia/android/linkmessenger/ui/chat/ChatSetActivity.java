/*
 * Settings screen for a one-to-one chat, identified by friendName and started for a result with
 * request code 7. onCreate restores the name, looks up the friend through the presenter, takes
 * snapshots of its status and muted values, and wires the rows. onResume reloads the friend, or
 * finishes if none exists, and refreshes the header, pin box and labels. Each row opens another
 * screen or dialog. Leaving through either back control runs applyResult, which tells the caller
 * whether the copy or secret time values changed.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupActivity;
import com.syvitia.android.linkmessenger.ui.chat.view.FriendView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenterImpl;
import com.syvitia.android.linkmessenger.ui.photo.PhotoCollectActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.StorageUtils;

public class ChatSetActivity
  extends BaseActivity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FriendView.ChatCallback
{
  /**
   * Holds the value of getFriendStatus taken in onCreate. applyResult compares it with the current
   * value to set secrect_time.
   */
  private int secretTime;
  /**
   * Request code passed to the chat background screen. onActivityResult checks for the same value,
   * 100.
   */
  private final int requestCode = 100;
  private ImageView chatBgImage;
  TextView secretTimeText;
  TextView allowCopyText;
  /**
   * Holds the value of isFriendMuted taken in onCreate. applyResult compares it again to set
   * copy_setting.
   */
  private boolean allowCopy;
  private AvatarImageView avatarView;
  private OfficeTextView nameView;
  private SexAgeView sexAgeView;
  private CheckBox pinCheckBox;
  /**
   * This is null when the presenter finds no friend for the name. In that case onResume finishes
   * the activity.
   */
  private Friend friend;
  private String friendName;
  /**
   * Collects extras over the screen's life: clear_chat_history from the clear dialog, and
   * copy_setting and secrect_time from applyResult.
   */
  private Intent resultIntent = new Intent();
  
  @Override
  protected final Presenter createPresenter()
  {
    return new ChatPresenterImpl(this);
  }
  
  /**
   * Starts this screen for a result with request code 7, passing the name under the friendName key
   * that onCreate reads.
   */
  public static void launch(Activity activity, String friendName)
  {
    Intent intent = new Intent();
    intent.setClass(activity, ChatSetActivity.class);
    intent.putExtra("friendName", friendName);
    activity.startActivityForResult(intent, 7);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_set);
    // A recreated activity takes the name from the state saved by onSaveInstanceState instead of
    // from the intent.
    if (savedInstanceState == null) {
      this.friendName = getIntent().getStringExtra("friendName");
    } else {
      this.friendName = savedInstanceState.getString("friendName");
    }
    this.friend = ((FriendView)getPresenter()).findFriend(this.friendName);
    // Without a friend, secretTime and allowCopy keep their defaults of 0 and false.
    if (this.friend != null)
    {
      this.secretTime = ((FriendView)getPresenter()).getFriendStatus(this.friend);
      this.allowCopy = ((FriendView)getPresenter()).isFriendMuted(this.friend);
    }
    setTitle(R.string.chat_set_txt_title);
    this.avatarView = ((AvatarImageView)findViewById(R.id.img_avatar));
    this.nameView = ((OfficeTextView)findViewById(R.id.tv_friendName));
    this.sexAgeView = ((SexAgeView)findViewById(R.id.contacts_sort_item_age));
    this.pinCheckBox = ((CheckBox)findViewById(R.id.chkbox_pin));
    this.chatBgImage = ((ImageView)findViewById(R.id.iv_chat_bg_new));
    this.secretTimeText = ((TextView)findViewById(R.id.tv_secret_chat_time));
    this.allowCopyText = ((TextView)findViewById(R.id.tv_secret_chat_allow_copy));
    // Clicks on the back control and on each settings row below all go through onClick.
    setBackClickListener(this);
    this.pinCheckBox.setOnCheckedChangeListener(this);
    findViewById(R.id.rl_profile).setOnClickListener(this);
    findViewById(R.id.rl_set_chat_bg).setOnClickListener(this);
    findViewById(R.id.rl_secret_chat_time).setOnClickListener(this);
    findViewById(R.id.rl_secret_chat_allow_copy).setOnClickListener(this);
    findViewById(R.id.rl_clear_chat_history).setOnClickListener(this);
    findViewById(R.id.rl_photo).setOnClickListener(this);
    findViewById(R.id.rl_mute).setOnClickListener(this);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the name so that onCreate can restore it when the activity is recreated.
    outState.putString("friendName", this.friendName);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    this.friend = ((FriendView)getPresenter()).findFriend(this.friendName);
    if (this.friend == null)
    {
      finish();
    }
    else
    {
      this.friend = ((FriendView)getPresenter()).findFriend(this.friendName);
      if (this.friend != null)
      {
        this.avatarView.loadAvatar(this.friend.getUserName(), this.friend.getSex(), this.friend.getPcSmallImgUrl());
        // A non-empty remark is shown instead of the nickname.
        if (!TextUtils.isEmpty(this.friend.getRemark())) {
          this.nameView.setTextValue(this.friend.getRemark());
        } else {
          this.nameView.setTextValue(this.friend.getNickName());
        }
        // The birthday fields are passed as zeros, so only the friend's sex comes from data.
        this.sexAgeView.setBirthdayAndSex(0, 0, 0, this.friend.getSex());
        // The discussion-group row gets a listener unless the friend is both pinned and verified.
        if ((!((FriendView)getPresenter()).isFriendPinned(this.friend)) || (!((FriendView)getPresenter()).isFriendVerified(this.friend))) {
          findViewById(R.id.rl_creat_discuss_group).setOnClickListener(this);
        }
        // The box shows isFriendHidden. User toggles are written back through setFriendBlocked in
        // onCheckedChanged.
        this.pinCheckBox.setChecked(((FriendView)getPresenter()).isFriendHidden(this.friend));
        String[] arrayOfString = getResources().getStringArray(R.array.secret_chat_time);
        // map the secret chat time in seconds to its label
        switch (((FriendView)getPresenter()).getFriendStatus(this.friend))
        {
        // The value -1 takes index 8, while the listed durations map to indices 0 to 7 in
        // increasing order. For example, 600 maps to index 3.
        case -1: 
          this.secretTimeText.setText(arrayOfString[8]);
          break;
        case 30: 
          this.secretTimeText.setText(arrayOfString[0]);
          break;
        case 60: 
          this.secretTimeText.setText(arrayOfString[1]);
          break;
        case 180: 
          this.secretTimeText.setText(arrayOfString[2]);
          break;
        case 600: 
          this.secretTimeText.setText(arrayOfString[3]);
          break;
        case 1800: 
          this.secretTimeText.setText(arrayOfString[4]);
          break;
        case 3600: 
          this.secretTimeText.setText(arrayOfString[5]);
          break;
        case 86400: 
          this.secretTimeText.setText(arrayOfString[6]);
          break;
        case 604800: 
          this.secretTimeText.setText(arrayOfString[7]);
          break;
        // A value that is not listed leaves the label's previous text in place.
        default: 
          break;
        }
        // The label reads yes when isFriendMuted returns true, and no otherwise.
        if (((FriendView)getPresenter()).isFriendMuted(this.friend)) {
          this.allowCopyText.setText(R.string.txt_yes);
        } else {
          this.allowCopyText.setText(R.string.txt_no);
        }
      }
      // The background image is shown only when isFriendSelf accepts the fixed id 13000001L.
      if (((FriendView)getPresenter()).isFriendSelf(13000001L)) {
        this.chatBgImage.setVisibility(View.VISIBLE);
      } else {
        this.chatBgImage.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The result is set before finish, so the caller receives it.
    applyResult();
    finish();
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    default: 
      return;
    // The title bar back button behaves the same as the hardware back key.
    case R.id.rl_title_bar_back: 
      applyResult();
      finish();
      return;
    case R.id.rl_profile: 
      // Opens the friend's profile with request code 110.
      ProfileNavigator.openProfile(this, this.friendName, this.friend.getNickName(), 110);
      return;
    case R.id.rl_creat_discuss_group: 
      CreateDiscussionGroupActivity.startWithChatSetName(this, this.friendName);
      return;
    case R.id.rl_set_chat_bg: 
      // Logs a statistics event and opens the background picker with the friend's current
      // background and request code 100.
      if (this.friend != null)
      {
        StatisticsAgent.getInstance().onEvent("01000013");
        ChatBackGroundSetActivity.start(this, false, this.friendName, FriendSettingUtils.getChatBackground(this.friend), 100);
      }
      return;
    case R.id.rl_mute: 
      SingleChatMsgSetActivity.launch(this, this.friendName, getResources().getString(R.string.chatroom_set_btn_roomset));
      return;
    case R.id.rl_secret_chat_time: 
      StatisticsAgent.getInstance().onEvent("01000027");
      SecretChatTimeActivity.launch(this, this.friendName);
      return;
    case R.id.rl_secret_chat_allow_copy: 
      StatisticsAgent.getInstance().onEvent("01000028");
      SecretChatIsCopyActivity.launch(this, this.friendName);
      return;
    case R.id.rl_photo: 
      // Without storage, only a toast is shown and the collection screen is not opened.
      if (!StorageUtils.isSdCardAvailable())
      {
        Toast.makeText(this, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
        return;
      }
      PhotoCollectActivity.startFriendCollect(this, this.friendName, 20);
      return;
    case R.id.rl_clear_chat_history: 
      // The confirmation message includes the displayed name after stripBrackets has been applied.
      DialogUtils.showNoticeTwoButtonDialog(this, getString(R.string.chat_set_msg_clear_history, new Object[] { ContactNameUtil.stripBrackets(this.nameView.getText().toString()) }), R.string.chat_set_msg_clear, R.string.chat_set_msg_cancle, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          // The loading indicator is shown, removeFriend is called directly in this handler, the
          // indicator is hidden, and clear_chat_history is set to 1 in the result.
          ChatSetActivity.this.showLoading(ChatSetActivity.this.getString(R.string.chat_set_msg_clearing), true, false);
          ((FriendView)ChatSetActivity.this.getPresenter()).removeFriend(ChatSetActivity.this.friendName);
          ChatSetActivity.this.setLoading(null, false);
          Toast.makeText(ChatSetActivity.this.getBaseContext(), R.string.chat_set_msg_clear_success, Toast.LENGTH_LONG).show();
          ChatSetActivity.this.resultIntent.putExtra("clear_chat_history", 1);
        }
      }, null).show();
      return;
    }
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // setChecked in onResume also fires this listener. Checking isPressed limits the handling to
    // taps by the user.
    if (!buttonView.isPressed()) {
      return;
    }
    switch (buttonView.getId())
    {
    case R.id.chkbox_pin: 
      ((FriendView)getPresenter()).setFriendBlocked(this.friend, isChecked);
      break;
    default: 
      break;
    }
  }
  
  // tells the chat screen which settings changed
  private void applyResult()
  {
    // Each call recomputes both flags from the onCreate snapshots. For example, a secretTime of 30
    // with a current value of 60 sets secrect_time to true. With no friend, no result is set here.
    if (this.friend != null)
    {
      if (this.allowCopy != ((FriendView)getPresenter()).isFriendMuted(this.friend)) {
        this.resultIntent.putExtra("copy_setting", true);
      } else {
        this.resultIntent.putExtra("copy_setting", false);
      }
      if (this.secretTime != ((FriendView)getPresenter()).getFriendStatus(this.friend)) {
        this.resultIntent.putExtra("secrect_time", true);
      } else {
        this.resultIntent.putExtra("secrect_time", false);
      }
      setResult(RESULT_OK, this.resultIntent);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A RESULT_OK reply from the background screen closes this screen as well. This finish does
    // not go through applyResult.
    if ((requestCode == 100) && (resultCode == RESULT_OK)) {
      finish();
    }
  }
}
