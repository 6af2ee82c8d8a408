/*
 * Lists either blocked friends (type extra 0, the default) or special-care friends (any other
 * type) from the local friend table, and lets the adapter act on entries through a
 * FriendInfoLoader presenter. When the loader reports a finished change, the friend is removed
 * from the list and the waiting dialog hidden; on error the dialog is hidden and the error code
 * shown. The list is queried again on every onResume, so changes made elsewhere appear when the
 * screen comes back.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SpecialFriendAdapter;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.FriendInfoLoader;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactModule;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 特别关心,黑名单好友列表管理
 */
public class SpecialFriendSettingActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private ListView friendListView;
	private TextView titleView;
	/**
	 * 0 selects the blocked list, any other value the special-care list; read from the KEY_TYPE
	 * extra.
	 */
	int friendListType;
	SpecialFriendAdapter friendAdapter;

	/**
	 * Intent extra key written by start and read in onCreate.
	 */
	public static String KEY_TYPE="type";
	@Override
	protected final Presenter createPresenter() {
		// onCreate passes getPresenter() to the adapter cast to FriendInfoLoader, so the presenter
		// created here has to be that type.
		return new FriendInfoLoader(new FriendInfoLoader.Callback() {
			@Override
			public void onFriendLoaded(Friend friend) {

                // Both branches hide the waiting dialog; with false, the text passed for type 0
                // goes only into the hide call.
                if(friendListType==0){
                    showWaitDialog(getString(R.string.setting_msg_unblacking),false);
                }else {
                    showWaitDialog(null,false);
                }
				// The friend reported back is removed from the adapter's list and the view
				// redrawn.
				friendAdapter.getData().remove(friend);
				friendAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorDesc) {
                if(friendListType==0){
                    showWaitDialog(getString(R.string.setting_msg_unblacking),false);
                }else {
                    showWaitDialog(null,false);
                }
				ErrorToast.toastIfError(errorCode);
			}
		});
	}

	/**
	 * Opens the list for the given type: 0 for blocked friends, anything else for special-care
	 * friends.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, SpecialFriendSettingActivity.class);
		intent.putExtra(KEY_TYPE, type);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_special_friend_list);
		context = this;
		friendListType = getIntent().getIntExtra(KEY_TYPE, 0);
		titleView = (TextView) findViewById(R.id.title_bar_title);
		if(friendListType==0){
			titleView.setText(R.string.setting_txt_black_list_title);
		}else{
			titleView.setText(R.string.message_chatsetting_txt_specialcare);
		}

		initTitleBar();

		// The adapter gets the list type and the loader so it can start changes that report back
		// through the callback above.
		friendAdapter = new SpecialFriendAdapter(this, friendListType,(FriendInfoLoader) getPresenter());

		friendListView = (ListView) findViewById(R.id.lv_list);
		friendListView.setAdapter(friendAdapter);
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (friendAdapter != null) {
            getPresenter();
            // Type 0 loads friends matching ContactModule.buildFlag4Condition, any other type
            // those matching buildFlag128Condition; setData replaces the adapter's previous list.
            if(friendListType==0){
                friendAdapter.setData(QueryBuilder.internalCreate(ImCoreProvider.getInstance().getContactModule().getFriendDao())
                        .where(ContactModule.buildFlag4Condition())
                        .build()
                        .list());
            }else {
                friendAdapter.setData(QueryBuilder.internalCreate(ImCoreProvider.getInstance().getContactModule().getFriendDao())
                        .where(ContactModule.buildFlag128Condition())
                        .build()
                        .list());
            }
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

}
