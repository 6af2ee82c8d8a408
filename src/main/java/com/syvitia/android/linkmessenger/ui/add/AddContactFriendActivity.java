/*
 * Lists phone contacts in an expandable list and lets the user invite them by SMS, verify them as
 * friends or open their profiles. onCreate shows a waiting dialog, builds the adapter with a fake
 * search header and asks the ContactSearchPresenter to load phone contacts. Its listener fills the
 * adapter's two lists, toggles the empty view and calls showWaitingDialog with false. Both onError
 * and onSyncFinished reload the friend lists, so a sync ends in a reload whether or not it
 * succeeds. A second presenter, a DecalDownloadPresenter, runs alongside, and onActivityResult
 * marks returned user names as invited in the adapter.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;

import java.util.ArrayList;

public class AddContactFriendActivity extends BaseActivity implements View.OnClickListener, InviteFriendAdapter2.Listener {
    private final String TAG = "AddContactFriendActivity";

    ExpandableListView listView;
    InviteFriendAdapter2 adapter;
    /**
     * Created during construction on the main thread, so the no-argument Handler is tied to the
     * main looper; onSyncStarted posts its toast through it whatever thread the callback arrives
     * on.
     */
    Handler mHandler = new Handler();
    /**
     * When true, onContactsLoaded leaves the adapter's search list unset; it comes from the intent
     * extra or from saved state.
     */
    boolean hideRecommend;
    /**
     * Set to this in onCreate and used by the toast runnable posted from onSyncStarted.
     */
    Context context;

    /**
     * Registered with addPresenter in createPresenter; sendInvite calls downloadSticker on it with
     * the invited address.
     */
    private DecalDownloadPresenter inviteHelper;

    @Override
    protected final Presenter createPresenter() {
        // All three callbacks are built here; onDecalsDone and onDecalError call showWaitingDialog
        // with false, and an error is also shown through ErrorHandler.
        inviteHelper = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {
            @Override
            public void onDecalProgress(int state, String filePath, String decalPkgID, long per) {
            }

            @Override
            public void onDecalsDone(long total, String[] decalIds) {
                showWaitingDialog(null, false);
            }

            @Override
            public void onDecalError(int error_code, String error_msg) {
                showWaitingDialog(null, false);
                ErrorHandler.showError(error_code);
            }
        });
        addPresenter(inviteHelper);
        // Returned as the main presenter, which is why getPresenter results are cast to
        // ContactSearchPresenter throughout this class.
        return new ContactSearchPresenter(new ContactSearchPresenter.ContactSearchListener() {

            @Override
            public void onContactsLoaded(ArrayList<SearchBean> rcomendFriendList, ArrayList<SearchBean> inviteFriendList) {
                // The first list goes to setSearchFriends and the second to setRecommendFriends,
                // in that cross-named order.
                if (!hideRecommend) {
                    adapter.setSearchFriends(rcomendFriendList);
                }
                adapter.setRecommendFriends(inviteFriendList);
                adapter.notifyDataSetChanged();
                getPresenter();
                // Clears the presenter's contact cache once the data is held by the adapter;
                // onCreate clears it too before loading.
                ContactSearchPresenter.clearContactCache();
                // With no rows the list is hidden and add_contact_no_more_data shown instead, and
                // the reverse otherwise.
                if (adapter.getCount() == 0) {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                showWaitingDialog(null, false);
            }

            @Override
            public void onSyncStarted() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.net_net_work_not_available, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // onError and onSyncFinished both call loadFriendLists, whose results arrive through
            // onContactsLoaded.
            @Override
            public void onError(int nErrCode, String strErrMsg) {
                ((ContactSearchPresenter) getPresenter()).loadFriendLists();

            }

            @Override
            public void onSyncFinished() {
                ((ContactSearchPresenter) getPresenter()).loadFriendLists();

            }
        });
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AddContactFriendActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The "hide_recommend" extra set here is read back in onCreate.
     */
    public static void startHideRecommend(Context ctx) {
        Intent intent = new Intent(ctx, AddContactFriendActivity.class);
        intent.putExtra("hide_recommend", true);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search_txt:
                // Opens the search screen with both adapter lists and a listener that maps
                // onInvite to openProfile, onDetail to startFriendVerify and onAdd to sendInvite.
                // Each callback gets the search activity as its context.
                RecommendSearchActivity.start(this, adapter.getSearchFriends(), adapter.getRecommendFriends(), null, getString(R.string.add_txt_contact_search), 0, new PossibleFriendManager.PossibleFriendListener() {

                    @Override
                    public void onInvite(Activity context, PossibleFriend possibleFriend) {
                        openProfile(context, possibleFriend);
                    }

                    @Override
                    public void onDetail(Activity context, PossibleFriend possibleFriend) {
                        startFriendVerify(context, possibleFriend);
                    }

                    @Override
                    public void onAdd(Activity context, PossibleFriend possibleFriend) {
                        StatisticsAgent.getInstance().onEvent("03000105");
                        // Because context is the search activity, the SMS composer is started from
                        // it and its result goes to that activity, not to this one.
                        sendInvite(context, possibleFriend.getNickName(), possibleFriend.getPcThirdID());
                    }
                });
                break;
        }

    }

    /**
     * Adapter callbacks: add goes to friend verification, an item click sends an SMS invite and
     * selecting an item opens the profile.
     */
    @Override
    public void onAddFriend(PossibleFriend possibleFriend) {
        startFriendVerify(this, possibleFriend);
    }

    @Override
    public void onItemClick(PossibleFriend possibleFriend) {
        sendInvite(this, possibleFriend.getNickName(), possibleFriend.getPcThirdID());

    }

    @Override
    public void onItemSelected(PossibleFriend possibleFriend) {
        openProfile(this, possibleFriend);
    }

    @Override
    public void onInvite() {
        StatisticsAgent.getInstance().onEvent("03010101");
    }

    /**
     * A network type of 0 is treated as no network and only shows a toast; otherwise verification
     * starts with 101 and 103, and 101 is the value onActivityResult compares req against.
     */
    public static void startFriendVerify(Activity activity, PossibleFriend possibleFriend) {
        StatisticsAgent.getInstance().onEvent("03000104");
        int result = DeviceUtils.getNetworkType(activity);
        if (result == 0) {
            Toast.makeText(activity, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
        } else {
            AddFriendVerifyActivity.startVerifyWithSource(activity, possibleFriend.getUserName(), 101, 103);
        }
    }


    /**
     * Builds an ACTION_VIEW intent of type vnd.android-dir/mms-sms carrying the address and the
     * message body. It also starts the sticker download and asks the presenter to invite the
     * contact, and opens the composer only when that request answers.
     */
    public final void sendInvite(final Activity context, String name, String address) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", address);
        String body;
        ContactSearchPresenter contactSearchPresenter = (ContactSearchPresenter) getPresenter();
        StatisticsAgent.getInstance().onEvent("03000105");
        // Uses the presenter's tip SMS when tips are enabled; otherwise the body starts empty.
        if (ContactSearchPresenter.isTipEnabled()) {
            body = ContactSearchPresenter.getTipSms();
            StatisticsAgent.getInstance().onEvent("03010102");
        } else {
            body = "";
        }
        // Any empty body falls back to the default invite text; with tips enabled but an empty tip
        // SMS, the result is still add_txt_invite_sms3.
        if(TextUtils.isEmpty(body)){
            body = context.getResources().getString(R.string.add_txt_invite_sms3);
        }
        intent.putExtra("sms_body", body);
        intent.setType("vnd.android-dir/mms-sms");
        inviteHelper.downloadSticker(address);
        // Invites one contact as single-element name and address arrays.
        contactSearchPresenter.inviteContacts(new String[]{name}, new String[]{address}, new ContactSearchPresenter.ResultCallback() {
            @Override
            public void onResult(int error_code) {
                // A non-zero error code is shown, but the composer is still opened.
                if (error_code != 0) {
                    ErrorHandler.showError(error_code);
                }
                // ActivityNotFoundException is caught when no installed app handles the mms-sms
                // type.
                try {
                    // Request code 301 matches none of the branches in onActivityResult below.
                    context.startActivityForResult(intent, 301);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes 103 and 100; 100 is the request value handled by the "reslut.username" branch of
     * onActivityResult.
     */
    private static void openProfile(Activity activity, PossibleFriend possibleFriend) {
        ProfileNavigator.openFriendProfile(activity, possibleFriend.getUserName(), possibleFriend.getNickName(), 103, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 110 with RESULT_OK, the real request code is taken from the "request" extra.
        // For example, requestCode 110 with request=101 and RESULT_OK gives req 101, so the
        // returned userName is marked invited.
        int req = requestCode;
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            req = data.getIntExtra("request", 0);
        }
        // Any result for request 110, successful or not, refreshes the list and clears
        // PossibleFriendManager.
        if (requestCode == 110) {
            adapter.notifyDataSetChanged();
            PossibleFriendManager.getInstance().clear();
        }

        // For request 101, result codes 4 and RESULT_OK mark the returned userName as invited in
        // the adapter.
        if (101 == req) {
            if (resultCode == 3) {
                data.getStringExtra("userName");
            } else if (resultCode == 4) {
                String userName = data.getStringExtra("userName");
                adapter.addInvitedName(userName);
            } else if (resultCode == Activity.RESULT_OK) {
                String userName = data.getStringExtra("userName");
                adapter.addInvitedName(userName);
            }
        } else if (100 == req) {
            // The "reslut.username" key must match the spelling used by the sender; an empty name
            // is skipped here, unlike in the 101 branch.
            if (resultCode == -11) {
                data.getStringExtra("reslut.username");
            } else if (resultCode == Activity.RESULT_OK) {
                String userName = data.getStringExtra("reslut.username");
                if (!TextUtils.isEmpty(userName)) {
                    adapter.addInvitedName(userName);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        // Saved state wins over the intent so the flag survives recreation; onSaveInstanceState
        // writes it back under the same key.
        if (savedInstanceState != null) {
            hideRecommend = savedInstanceState.getBoolean("hide_recommend", false);
        } else {
            hideRecommend = getIntent().getBooleanExtra("hide_recommend", false);
        }
        ContactSearchPresenter contactSearchPresenter = (ContactSearchPresenter) getPresenter();
        ContactSearchPresenter.clearContactCache();
        context = this;
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.add_btn_phonecontact);
        initTitleBarBack();

        // Shown before loading starts and closed by showWaitingDialog with false once contacts
        // load.
        showWaitingDialog(getString(R.string.msg_waiting), true);
        adapter = new InviteFriendAdapter2(this);
        adapter.setListener(this);
        // The adapter shows the presenter's tip content only when tips are enabled; otherwise it
        // gets null.
        if (ContactSearchPresenter.isTipEnabled()) {
            adapter.setInviteMessage(ContactSearchPresenter.getTipContent());
        } else {
            adapter.setInviteMessage(null);
        }
        listView = (ExpandableListView) findViewById(R.id.invite_friend_listview);

        // A non-editable search header; taps on its text view reach onClick under
        // R.id.et_search_txt.
        View search = View.inflate(this, R.layout.layout_search_editfake, null);
        TextView text = (TextView) search.findViewById(R.id.et_search_txt);
        text.setOnClickListener(this);
        text.setText(R.string.add_txt_contact_search);
        listView.addHeaderView(search);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        // Expands each group the adapter reports at this point, before any contacts have loaded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 选中后不折叠
                return true;
            }
        });

        // Runs last because the load callback writes into adapter and listView, which must already
        // exist.
        contactSearchPresenter.loadPhoneContacts();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hide_recommend", hideRecommend);

    }
}
