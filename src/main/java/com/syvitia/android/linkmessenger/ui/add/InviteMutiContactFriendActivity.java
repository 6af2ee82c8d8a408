/*
 * Lets the user pick several phone contacts and invite them by SMS. onCreate builds the list with
 * a tappable fake search header and a confirm button that counts selections, then asks the
 * ContactSearchPresenter to load phone contacts. The presenter's listener shows only the
 * recommended contacts in the adapter, and both sync finish and sync error lead to
 * loadPossibleFriends. Tapping the fake search field opens RecommendSearchActivity with request
 * code 110. On return, the selected names it left in PossibleFriendManager are copied back into
 * the adapter and the singleton is cleared. Confirming passes the selection to inviteContacts and,
 * once its callback fires, opens an SMS compose screen addressed to every selected number.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter;
import com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter.DecalDownloadPresenter;
import com.syvitia.im.core.dao.model.PossibleFriend;

import java.util.ArrayList;

/**
 * 邀请好友界面
 */
public class InviteMutiContactFriendActivity extends BaseActivity implements View.OnClickListener, InviteFriendAdapter.OnSelectListener {

    private final String TAG = "InviteContactFriendActivity";

    /**
     * Created during construction on the main thread, so posting to it runs the toast in
     * onSyncStarted on that thread whatever thread calls the listener.
     */
    Handler mHandler = new Handler();

    ExpandableListView contactListView;
    InviteFriendAdapter contactAdapter;
    /**
     * Receives the selected phone numbers when the user confirms; its callbacks only dismiss the
     * waiting indicator.
     */
    private DecalDownloadPresenter contactSyncManager;
    private TextView confirmButton;

    private ArrayList<SearchBean> searchBeans = new ArrayList<>();

    @Override
    protected final Presenter createPresenter() {
        // Progress is ignored, completion hides the waiting indicator, and an error also shows its
        // code through ErrorHandler.
        contactSyncManager = new DecalDownloadPresenter(new DecalDownloadPresenter.DecalDownloadCallback() {

            @Override
            public void onDecalProgress(int errCode, String localPath, String webUrl, long percent) {
            }

            @Override
            public void onDecalsDone(long errCode, final String[] locals) {
                showWaiting(null, false);
            }

            @Override
            public void onDecalError(int errCode, String localPath) {
                showWaiting(null, false);
                ErrorHandler.showError(errCode);
            }
        });
        // Registered with the base activity inside createPresenter, so it exists before any click
        // can reach onClick.
        addModule(contactSyncManager);
        // The returned presenter is what getPresenter() yields, which is why every use below casts
        // it to ContactSearchPresenter.
        return new ContactSearchPresenter(new ContactSearchPresenter.ContactSearchListener() {
            @Override
            public void onSyncStarted() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.net_net_work_not_available, Toast.LENGTH_LONG).show();
                    }
                });

            }

            // Sync success and sync error (below) both fall through to loadPossibleFriends, so the
            // list is loaded either way.
            @Override
            public void onSyncFinished() {
                ((ContactSearchPresenter) getPresenter()).loadPossibleFriends();
            }

            @Override
            public void onContactsLoaded(ArrayList<SearchBean> localContacts, ArrayList<SearchBean> recommendContacts) {
                showWaiting(getString(R.string.new_friend_msg_search_friend), false);
                // Only the recommended list is shown; the local contacts passed in are not used
                // here.
                contactAdapter.setSearchResults(recommendContacts);
                contactAdapter.notifyDataSetChanged();

                // Only group 0 is checked: with no children the no-data view replaces the list,
                // otherwise the list is shown again.
                if (contactAdapter.getChildrenCount(0) == 0) {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ((ContactSearchPresenter) getPresenter()).loadPossibleFriends();
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteMutiContactFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // names and phones are parallel arrays filled at the same index, and every number
                // is followed by ';', e.g. two picks give "123;456;".
                final ArrayList<SearchBean> selectedBeans = contactAdapter.getSelectedBeans();
                StringBuilder addresses = new StringBuilder();
                String[] names = new String[selectedBeans.size()];
                String[] phones = new String[selectedBeans.size()];
                Intent intent = null;
                for (int i = 0; i < selectedBeans.size(); i++) {
                    SearchBean searchBean = selectedBeans.get(i);
                    addresses.append(searchBean.secondString).append(";");
                    names[i] = searchBean.headString;
                    phones[i] = searchBean.secondString;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", addresses.toString());
                intent.putExtra("sms_body", ((ContactSearchPresenter) getPresenter()).getTipSms());
                // The same phone array goes to the invite call below; this call's callbacks only
                // hide the waiting indicator.
                contactSyncManager.downloadStickers(phones);
                intent.setType("vnd.android-dir/mms-sms");
                // A final copy is needed so the anonymous callback can capture the intent.
                final Intent finalIntent = intent;
                ((ContactSearchPresenter) getPresenter()).inviteContacts(names, phones, new ContactSearchPresenter.ResultCallback() {
                    @Override
                    public void onResult(int errCode) {
                        // The SMS screen opens even when errCode is non-zero; the error is only
                        // shown first, and a failure to start the activity is ignored.
                        if (errCode != 0) {
                            ErrorHandler.showError(errCode);
                        }
                        try {
                            context.startActivity(finalIntent);
                        } catch (Exception ex) {

                        }
                    }
                });

                break;
            case R.id.et_search_txt:
                // Type 1 makes the search screen use InviteFriendAdapter. It starts with request
                // code 110, which onActivityResult handles. searchBeans is passed as the local
                // contacts and is never filled here.
                RecommendSearchActivity.start(InviteMutiContactFriendActivity.this, searchBeans, contactAdapter.getBeans(), contactAdapter.getSelectedNames(), getString(R.string.add_txt_contact_search), 1, null);
                break;

        }
    }

    /**
     * Set in onCreate and used by the toast and the SMS launch, both of which run after onCreate.
     */
    Context context;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friend);
        context = this;
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.add_btn_phonecontact);
        initTitleBar();
        // Stays up until a later callback hides it.
        showWaiting(getString(R.string.msg_waiting), true);

        contactAdapter = new InviteFriendAdapter(InviteMutiContactFriendActivity.this);
        String headerTitle = getString(R.string.addfriend_txt_phonecontacts_linkuser);
        contactAdapter.showTitle = true;
        contactAdapter.title = headerTitle;
        contactAdapter.setListener(InviteMutiContactFriendActivity.this);
        contactListView = (ExpandableListView) findViewById(R.id.invite_friend_listview);
        View fakeSearch = View.inflate(this, R.layout.layout_search_editfake, null);
        TextView fakeEditText = (TextView) fakeSearch.findViewById(R.id.et_search_txt);
        fakeEditText.setOnClickListener(this);
        fakeEditText.setText(R.string.add_txt_contact_search);
        confirmButton = (TextView) findViewById(R.id.tv_right);
        // The button starts as "OK(0)" and disabled; updateConfirmButton keeps the count in step
        // with the adapter.
        String confirmText = getString(R.string.btn_ok) + "(0)";
        confirmButton.setText(confirmText);
        confirmButton.setVisibility(View.VISIBLE);
        // Routes clicks on tv_right to onClick, where the invite is sent.
        setRightButtonListener(this);
        confirmButton.setEnabled(false);
        // The header is added before setAdapter, which older Android versions require for headers
        // to appear.
        contactListView.addHeaderView(fakeSearch);
        contactListView.setGroupIndicator(null);
        contactListView.setAdapter(contactAdapter);
        // Only groups that exist at this moment are expanded.
        for (int i = 0; i < contactAdapter.getGroupCount(); i++) {
            contactListView.expandGroup(i);
        }

        // Returning true consumes every group click, so groups cannot be collapsed.
        contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        ((ContactSearchPresenter)getPresenter()).loadPhoneContacts();
    }

    @Override
    public final void onSelectChanged(PossibleFriend friend, boolean isChecked) {
        updateConfirmButton();
    }

    /**
     * The label is rewritten only when the count is above zero; at zero the button is just
     * disabled and keeps its last text.
     */
    private void updateConfirmButton() {
        if (contactAdapter.getSelectedCount() > 0) {
            confirmButton.setEnabled(true);
            String text = getString(R.string.btn_ok) + "(" + contactAdapter.getSelectedCount() + ")";
            confirmButton.setText(text);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 110 is the request code RecommendSearchActivity.start uses; its finish stores the
        // selected names in keywords, which are applied here and then cleared from the singleton.
        if (requestCode == 110) {
            contactAdapter.setSelectedNames(PossibleFriendManager.getInstance().keywords);
            updateConfirmButton();
            PossibleFriendManager.getInstance().clear();
        }
    }
}
