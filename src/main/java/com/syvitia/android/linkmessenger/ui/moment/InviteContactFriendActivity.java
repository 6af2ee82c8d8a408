/*
 * Lists suggested friends from the phone contacts in an always-expanded list and opens an SMS
 * invite for the one the user picks. onCreate builds the list and calls loadPhoneContacts on the
 * ContactSearchPresenter; both its sync-finished and error callbacks go on to loadPossibleFriends,
 * and onContactsLoaded fills the adapter and switches between the list and the empty view.
 * Clicking an item, or adding from the search screen, opens the messaging app with a prefilled
 * body and then passes the phone to the second presenter's downloadSticker, whose callbacks only
 * hide loading or show an error.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.RecommendSearchActivity;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.im.core.dao.model.PossibleFriend;

import java.util.ArrayList;

/**
 * 邀请通讯录好友
 */
@SuppressLint("UseSparseArrays")
public class InviteContactFriendActivity extends BaseActivity implements View.OnClickListener, InviteFriendAdapter2.Listener {

    private final String TAG = InviteContactFriendActivity.class.getSimpleName();
    /**
     * Set in onCreate; the toast in onSyncStarted uses it.
     */
    Context                     context;
    ExpandableListView contactListView;
    InviteFriendAdapter2 contactAdapter;

    /**
     * Created with the activity, so runnables posted here run on that thread.
     */
    Handler mHandler = new Handler();

    /** 搜索手机联系人和推荐联系人结果 */
    private ArrayList<SearchBean> searchResults = new ArrayList<SearchBean>();
    
    private DecalDownloadPresenter inviteManager;
    
    @Override
    protected final Presenter createPresenter() {
    	// Registered through addPresenter, while the ContactSearchPresenter returned below is what
    	// getPresenter is cast to elsewhere.
    	inviteManager = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
			@Override
			public final void onDecalsDone(long decalId, String[] pcIDs) {
				showLoading(null, false);
			}

			@Override
			public final void onDecalProgress(int downCnt, String name,
					String pcThirdID, long decalId) {
			}

			@Override
			public final void onDecalError(int decalId, String pcThirdID) {
				showLoading(null, false);
				// The first callback argument is passed on as the service error code.
				ErrorHandler.showServiceError(decalId);
			}
		});
    	addPresenter(inviteManager);
        ContactSearchPresenter mContactSearchPresenter = new ContactSearchPresenter(new ContactSearchPresenter.ContactSearchListener() {
            // Sync finishing and sync failing both continue to loadPossibleFriends, so suggestions
            // still load when the contact sync fails.
            @Override
            public final void onSyncFinished() {
                ((ContactSearchPresenter)getPresenter()).loadPossibleFriends();
            }

            @Override
            public final void onError(int nbErrCode, String src) {
                ((ContactSearchPresenter)getPresenter()).loadPossibleFriends();
            }

            @Override
            public final void onSyncStarted() {
                // The toast is posted through mHandler so it is shown on the handler's thread
                // whichever thread delivers this callback.
                mHandler.post(new Runnable() {
                    @Override
					public void run() {
                        Toast.makeText(context, R.string.net_net_work_not_available, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public final void onContactsLoaded(ArrayList<SearchBean> phoneContacts, ArrayList<SearchBean> possibleFriends) {
                showLoading(getString(R.string.new_friend_msg_search_friend), false);
                // Only possibleFriends are handed to the adapter.
                contactAdapter.setRecommendFriends(possibleFriends);
                contactAdapter.notifyDataSetChanged();
                // An empty adapter shows the no-data view in place of the list.
                if (contactAdapter.getCount()==0) {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                }
            }
        });
        return mContactSearchPresenter;
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, InviteContactFriendActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        context=this;
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.add_btn_phonecontact);
        showBackButton();
        showLoading(getString(R.string.msg_waiting), true);
        
        contactAdapter = new InviteFriendAdapter2(this);
        contactAdapter.setListener(this);
        contactListView = (ExpandableListView)findViewById(R.id.invite_friend_listview);

        View headerSearch = View.inflate(this, R.layout.layout_search_editfake, null);
        TextView searchView = (TextView) headerSearch.findViewById(R.id.et_search_txt);
        searchView.setOnClickListener(this);
        searchView.setText(R.string.add_txt_contact_search);
        contactListView.addHeaderView(headerSearch);
        contactListView.setGroupIndicator(null);
        contactListView.setAdapter(contactAdapter);
        // Groups are expanded once here, and the group click listener below returning true keeps
        // taps from collapsing them.
        for (int i = 0; i < contactAdapter.getGroupCount(); i++) {
            contactListView.expandGroup(i);
        }
        // 屏蔽display组开关的点击事件
        contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        ((ContactSearchPresenter)getPresenter()).loadPhoneContacts();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.et_search_txt:
                // The search screen gets the current results and suggestions; its onAdd sends the
                // same SMS invite as a list click.
                RecommendSearchActivity.start(this, searchResults, contactAdapter.getRecommendFriends(), null,
                        getString(R.string.add_txt_contact_search), 0, new PossibleFriendManager.PossibleFriendListener() {

                            @Override
                            public final void onDetail(Activity activity, PossibleFriend possibleFriend) {
                            }

                            @Override
                            public final void onAdd(Activity activity, PossibleFriend possibleFriend) {
                                sendInviteSms(activity, possibleFriend);
                            }

                            @Override
                            public final void onInvite(Activity activity, PossibleFriend possibleFriend) {
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
	public final void onInvite() { }
	@Override
	public final void onItemSelected(PossibleFriend friend) { }
	@Override
	public final void onAddFriend(PossibleFriend msg) { }
	@Override
	public final void onItemClick(PossibleFriend friend) {
		sendInviteSms(this, friend);
	}
	/**
	 * ACTION_VIEW with the mms-sms type and the address and sms_body extras opens the messaging
	 * app addressed to the friend's third-party id; if startActivity throws, for example when no
	 * app handles it, the exception is swallowed and downloadSticker is skipped.
	 */
	private void sendInviteSms(Context context, PossibleFriend friend) {
        try {
            String phone = friend.getPcThirdID();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", phone);
            intent.putExtra("sms_body", getResources().getString(R.string.coments_friend_moments_link1_txt));
            intent.setType("vnd.android-dir/mms-sms");
            context.startActivity(intent);
            inviteManager.downloadSticker(friend.getPcThirdID());
        } catch (Exception e) {
        }
    }
}
