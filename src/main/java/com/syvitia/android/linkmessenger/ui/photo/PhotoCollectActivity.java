/*
 * Lists the image messages of one chat or group in a grid and opens a tapped one in an overlaid
 * browse fragment. The chat or group identifier and the group flag come from intent extras and are
 * kept across recreation in saved state. loadMessages picks its data source by that flag and feeds
 * both the adapter and the list that clicks index into. A click re-reads the message from the chat
 * store. If the message is gone, or is still stored with type 10000, a dialog explains this and
 * reloads the grid. Otherwise a ChatPhotoBrowseFragment is pushed onto the back stack, and the
 * back key pops it.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.ImageAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class PhotoCollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageAdapter adapter;
    private String friendName;
    /**
     * When true, friendName holds a group id rather than a friend name.
     */
    private boolean groupMode;
    /**
     * Must hold the same list the adapter shows, because onItemClick looks entries up by grid
     * position. loadMessages sets both together.
     */
    private ArrayList<ChatMsg> messages;

    /**
     * Starts the screen with request code 20, so the caller should match on 20 in
     * onActivityResult.
     */
    public static void startFriendCollect(Activity context, String friendName, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoCollectActivity.class);
        intent.putExtra("friendName", friendName);
        intent.putExtra("group_mode", false);
        context.startActivityForResult(intent, 20);
    }

    /**
     * Same as the friend launch, but the group id is stored under the "friendName" key and the
     * group flag is true.
     */
    public static void startGroupCollect(Activity context, String groupId, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoCollectActivity.class);
        intent.putExtra("friendName", groupId);
        intent.putExtra("group_mode", true);
        context.startActivityForResult(intent, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collect);
        // After recreation, saved state wins over the intent. Its keys mirror onSaveInstanceState.
        if (savedInstanceState == null) {
            this.friendName = getIntent().getStringExtra("friendName");
            this.groupMode = getIntent().getBooleanExtra("group_mode", false);
        } else {
            this.friendName = savedInstanceState.getString("friendName");
            this.groupMode = savedInstanceState.getBoolean("group_mode", false);
        }
        setTitle(R.string.photo_txt_collect_title);
        GridView gvPhoto = (GridView) findViewById(R.id.gv_photo);
        this.adapter = new ImageAdapter(this);
        gvPhoto.setAdapter(this.adapter);
        gvPhoto.setOnItemClickListener(this);
        initBaseViews();
        // The two true flags pause image loading while the grid scrolls or flings.
        gvPhoto.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, null));
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        // This must follow the adapter's creation, because loadMessages calls setData on it.
        loadMessages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("friendName", this.friendName);
        outState.putBoolean("group_mode", this.groupMode);
        super.onSaveInstanceState(outState);
    }

    final void loadMessages() {
        if (this.groupMode) {
            // Group mode asks the group contact manager. Otherwise the chat DAO supplies the
            // friend's media messages. The dialog's OK handler also calls this to refresh.
            this.messages = ImCoreProvider.getInstance().getGroupContactManager().getChatMsgsByType(this.friendName);
        } else {
            this.messages = ImCoreProvider.getInstance().getChatDao().getMediaMsgs(this.friendName);
        }
        this.adapter.setData(this.messages);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                setResult(RESULT_OK);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // testShow means "show the failure dialog". It turns false only when the message still
        // exists and its type is not 10000.
        boolean testShow = true;
        final ChatMsg msg = this.messages.get(position);
        // Re-reads the message by chat friend and client message id, so a change since the list
        // was loaded is noticed.
        ChatMsg checkDeleteMsg = ImCoreProvider.getInstance().getChatDao().getChatMsg(msg.getChatFriend(), msg.getClientMsgID());
        if (checkDeleteMsg != null && checkDeleteMsg.getMsgType().intValue() != 10000) {
            testShow = false;
        }
        if (testShow) {
            // A missing record or a secret one selects the destroy text. A record that still
            // exists, has type 10000 and is not secret selects the retract text.
            DialogUtils.showOkDialog(this, getString(checkDeleteMsg == null || checkDeleteMsg.getSecret().booleanValue() ? R.string.chat_destroy_extreme_txt_fail : R.string.chat_retract_extreme_txt_fail),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            loadMessages();
                            dialog.dismiss();
                        }
                    }).show();
        }
        if (!testShow && msg != null) {
            ChatPhotoBrowseFragment photoBrowseFragment = new ChatPhotoBrowseFragment();
            Bundle chatData = new Bundle();
            // A group passes its own id under "groupId". A single chat passes the message's friend
            // under "friendName".
            if (!this.groupMode) {
                chatData.putString("friendName", msg.getChatFriend());
            } else {
                chatData.putString("groupId", this.friendName);
            }
            chatData.putString("clientMsgId", msg.getClientMsgID());
            chatData.putBoolean("from_collect", true);
            photoBrowseFragment.setArguments(chatData);
            photoBrowseFragment.closeListener = new ChatPhotoBrowseFragment.OnCloseListener() {
                @Override
                @SuppressLint("ResourceAsColor")
                public final void onClose(boolean fromPress) {
                    // Restores the normal status-bar colour when the overlay closes.
                    PhotoCollectActivity.this.setStatusBarColor(R.color.base_status_bar);
                }
            };
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            ft.add(R.id.chat_photo_browse_view, photoBrowseFragment, "ChatPhotoBrowseFragment");
            // The back-stack entry is what onKeyDown pops to close the overlay.
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.zoomin, R.anim.zoomin, R.anim.zoomout, R.anim.zoomout);
            ft.show(photoBrowseFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // If the browse fragment is visible, popping with a null name and POP_BACK_STACK_INCLUSIVE
        // clears the whole back stack, removing it. super is not called, so default back handling
        // does not also run.
        Fragment f = this.fragmentManager.findFragmentByTag("ChatPhotoBrowseFragment");
        if (f != null && !f.isHidden()) {
            this.fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return false;
        }
        // With no overlay showing, back behaves like the title-bar back button: finish with
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
        return false;
    }
}
