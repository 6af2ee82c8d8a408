/*
 * Shows a two-option screen for one friend, named by the user name passed in the launch intent,
 * where one of two check icons is visible at a time. On create it restores that name, builds the
 * chat presenter, looks the friend up through it and sets the starting icon from the presenter's
 * isFriendMuted result. A tap on the row whose icon is hidden swaps the icons and writes the new
 * choice through setFriendPinned. Tapping the row already shown changes nothing.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.view.FriendView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenterImpl;
import com.syvitia.im.core.dao.model.Friend;

/**
 * 秘聊阅后是否允许复制
 */
public class SecretChatIsCopyActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, FriendView.ChatCallback {

    /**
     * Friend user name. It survives recreation through the saved-state bundle under the
     * "friendName" key.
     */
    private String friendName;
    private ImageView canCopyIcon;
    private ImageView cannotCopyIcon;

    /**
     * Result of the name lookup in onCreate, passed unchanged to every later presenter call from
     * this screen.
     */
    private Friend friend;

    @Override
    protected final Presenter createPresenter() {
        return new ChatPresenterImpl(this);
    }

    /**
     * Starts the screen with the friend name under "friendName", the same key that onCreate and
     * onSaveInstanceState use.
     */
    public static void launch(Context context, String friendName) {
        Intent intent = new Intent();
        intent.setClass(context, SecretChatIsCopyActivity.class);
        intent.putExtra("friendName", friendName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_chat_is_copy);
        // A fresh start reads the name from the intent. After recreation the saved bundle value is
        // used instead.
        if (savedInstanceState == null) {
            friendName = getIntent().getStringExtra("friendName");
        } else {
            friendName = savedInstanceState.getString("friendName");
        }
        setTitle(R.string.chat_txt_secretchat_allowcopy);
        canCopyIcon = (ImageView) findViewById(R.id.iv_can_copy);
        cannotCopyIcon = (ImageView) findViewById(R.id.iv_can_not_copy);
        findViewById(R.id.rl_can_copy).setOnClickListener(this);
        findViewById(R.id.rl_can_not_copy).setOnClickListener(this);
        // Sets up the presenter, which createPresenter builds with this activity as its callback,
        // before the lookup below uses it.
        initPresenter();
        friend = ((FriendView) getPresenter()).findFriend(friendName);
        // True shows only the copy-allowed icon and false only the not-allowed icon, so the two
        // icons start in opposite states.
        if(((FriendView) getPresenter()).isFriendMuted(friend)){
            canCopyIcon.setVisibility(View.VISIBLE);
            cannotCopyIcon.setVisibility(View.GONE);
        }else{
            canCopyIcon.setVisibility(View.GONE);
            cannotCopyIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("friendName", friendName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when its own icon is GONE, so repeated taps on the current choice
        // send no update.
        switch (v.getId()) {
            case R.id.rl_can_copy:
                // 允许复制
                if (canCopyIcon.getVisibility() == View.GONE) {
                    // The icons are swapped before the presenter call. This branch stores true and
                    // the other branch stores false.
                    canCopyIcon.setVisibility(View.VISIBLE);
                    cannotCopyIcon.setVisibility(View.GONE);
                    // 设置阅后是否允许复制聊天
                    ((FriendView) getPresenter()).setFriendPinned(friend, true);
                }
                break;
            case R.id.rl_can_not_copy:
                // 不允许复制
                if (cannotCopyIcon.getVisibility() == View.GONE) {
                    cannotCopyIcon.setVisibility(View.VISIBLE);
                    canCopyIcon.setVisibility(View.GONE);
                    // 设置阅后是否允许复制聊天
                    ((FriendView) getPresenter()).setFriendPinned(friend, false);
                }
                break;
            default:
                break;
        }
    }

}
