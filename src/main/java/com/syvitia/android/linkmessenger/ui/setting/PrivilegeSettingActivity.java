/*
 * Lets the user edit one of two privacy friend lists, chosen by the listType intent extra, which
 * sets the title, the explanation text, the database filter used to load the list and which
 * PrivilegeOptions calls are made. reloadFriends fills allFriends and selectedFriends with the
 * same friends, so the two maps start equal. The friend picker (handled in onActivityResult) and
 * removals in edit mode then change only selectedFriends. Submitting compares the two maps: names
 * only in selectedFriends are sent as added and names only in allFriends as removed.
 * pendingOpCount counts the names sent, and the presenter callback reloads and finishes the
 * activity once it reaches zero.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.FriendSelectAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.contacts.MultiChoiseFriendActivity;
import com.syvitia.android.linkmessenger.ui.setting.options.PrivilegeOptions;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.SystemConfig;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class PrivilegeSettingActivity extends BaseActivity implements View.OnClickListener {

    private final int fixedValue = 1;

    private TextView titleText;
    /**
     * Its displayed text is the screen's mode: the click handler compares it with the Add, Edit
     * and Complete strings to choose what to do, so any code that sets this text also changes what
     * the next tap does.
     */
    TextView actionButton;
    private TextView descriptionText;
    private NoScrollGridView friendGrid;
    /**
     * Set when the Add text launches the picker, so that onActivityResult submits the picked
     * friends at once. A picker opened from the grid's placeholder item leaves it unset, and the
     * selection then waits for Complete.
     */
    boolean pendingAdd;
    /**
     * Read from the intent in onCreate; the value 2 picks the noaccess strings and getBit8Filter,
     * and any other value picks the noreceive strings and getBit32Filter.
     */
    int listType;

    /**
     * Set once the grid enters edit mode or a request is sent; onActivityResult reads it to decide
     * between refreshing the plain list and adding the placeholder item.
     */
    boolean editing;

    FriendSelectAdapter adapter;
    /**
     * Set to the total number of names sent in one submission; each presenter callback decrements
     * it, and completion work runs only when it reaches exactly zero.
     */
    int pendingOpCount = 0;
    /**
     * Created with the activity; onSuccess uses it to defer hiding the loading view and finishing.
     */
    Handler handler = new Handler();

    /**
     * Working selection keyed by user name; the grid shows its values, and removals and picker
     * results change only this map.
     */
    HashMap<String, Friend> selectedFriends = new HashMap<>();
    /**
     * Snapshot of the list as loaded by the last reloadFriends, keyed by user name; submissions
     * compare selectedFriends against it to find added and removed names.
     */
    HashMap<String, Friend> allFriends = new HashMap<>();

    @Override
    protected final Presenter createPresenter() {
        // The callback shares pendingOpCount with the submit code, which sets the count before
        // making any PrivilegeOptions call, so each reply moves it one step toward zero.
        return new PrivilegeOptions(new PrivilegeOptions.Callback() {

            @Override
            public final void onSuccess(ArrayList<Friend> failedFriends) {
                // When the last reply succeeds, the list is reloaded from the database so both
                // maps match the saved state, pendingAdd is cleared, a toast is shown and the
                // activity closes.
                pendingOpCount--;
                if (pendingOpCount == 0) {
                    reloadFriends();
                    if (pendingAdd) {
                        pendingAdd = false;
                    }

                    Toast.makeText(PrivilegeSettingActivity.this, R.string.msg_operated_succ, Toast.LENGTH_LONG).show();

                    // Posting queues the hide-and-finish step behind the work already waiting on
                    // this thread, so the toast and the reloaded list are handled before the
                    // activity closes.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            showLoading(null, false);
                            finish();
                        }
                    });
                }
            }

            @Override
            public final void onError(int errorCode, String errorMsg) {
                // After the last reply, the loading view is hidden and the button is re-enabled in
                // yellow without a reload, so the maps keep the user's edits and Complete can be
                // pressed again.
                pendingOpCount--;
                if (pendingOpCount == 0) {
                    showLoading(null, false);
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(getResources().getColor(R.color.title_yellow));
                }

                // Runs for every failed reply, not only the last, so a submission with three
                // failing names reports three errors.
                ErrorHandler.handleError(errorCode);
            }
        });
    }

    /**
     * The list type travels under the key moment_privilege_list_type, which is the key onCreate
     * reads.
     */
    public static void start(Context context, int listType) {
        Intent i = new Intent(context, PrivilegeSettingActivity.class);
        i.putExtra("moment_privilege_list_type", listType);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_setting);
        // A missing extra gives 0, which takes the non-2 branch everywhere listType is tested.
        listType = getIntent().getIntExtra("moment_privilege_list_type", 0);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        actionButton = (TextView) findViewById(R.id.tv_right);
        actionButton.setText(R.string.contacts_requests_btn_add);
        actionButton.setVisibility(View.VISIBLE);
        initTitleBar();
        friendGrid = (NoScrollGridView) findViewById(R.id.privilege_list_gridview);
        descriptionText = (TextView) findViewById(R.id.privilege_list_content_txt);
        adapter = new FriendSelectAdapter(this);
        friendGrid.setAdapter(adapter);

        // Only the title and explanation are chosen here; reloadFriends and the submit code test
        // listType again on their own.
        if (listType == 2) {
            titleText.setText(R.string.setting_privacy_txt_noaccess);
            descriptionText.setText(R.string.setting_privacy_noaccess_txt_explain);
        } else {
            titleText.setText(R.string.setting_privacy_txt_noreceive);
            descriptionText.setText(R.string.setting_privacy_noreceive_txt_explain);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add opens the picker, Edit shows the removable grid, and Complete submits. The
                // text flows Add or Edit from reloadFriends, then Complete from this handler.
                if (actionButton.getText().equals(getString(R.string.contacts_requests_btn_add))) {
                    MultiChoiseFriendActivity.start(PrivilegeSettingActivity.this);
                    pendingAdd = true;
                } else if (actionButton.getText().equals(getString(R.string.btn_edit))) {
                    // Adds the placeholder item to the grid, the one the item-click handler
                    // recognises by FBUserID -1, and flips the adapter's isSelect flag.
                    adapter.addPlaceholder();
                    adapter.isSelect = !adapter.isSelect;
                    adapter.notifyDataSetChanged();
                    editing = true;
                    actionButton.setText(R.string.btn_complete);
                    // On entering edit mode the two maps are still equal, so Complete starts
                    // disabled and gray; onFriendRemoved or a picker result turns it back on once
                    // they differ.
                    if (!hasUnselectedFriends()) {
                        actionButton.setEnabled(false);
                        actionButton.setTextColor(getResources().getColor(R.color.txt_gray));
                    }
                } else if (actionButton.getText().equals(getString(R.string.btn_complete))) {
                    // Holds nick names of removed friends for which hasBit4Friend is true, or null
                    // when there are none; a null or empty result skips the confirmation dialog
                    // and submits directly.
                    String[] arrays = getRemovedList();

                    if (arrays != null && arrays.length > 0) {
                        // Default used when no removed friend is found below; the gendered strings
                        // are chosen by whether this stays 1.
                        int male = 1; //男
                        // Walks allFriends with the same test as getRemovedList on the same
                        // unchanged map, so the sex taken here belongs to the friend whose nick
                        // name is arrays[0].
                        if (allFriends.size() != 0) {
                            Set<String> set = allFriends.keySet();
                            for (String keyName : set) {
                                if (!selectedFriends.containsKey(keyName)
                                        && CoreManager2.getInstance().getFriendManager().hasBit4Friend(keyName)) {
                                    male = allFriends.get(keyName).getSex();
                                    break;
                                }
                            }
                        }
                        String strContent = "";
                        // The message depends on how many names were found: one gives a
                        // single-name message, two give both names, and more give the first name
                        // plus a count of the others.
                        if (arrays.length == 1) {
                            if (listType == 2) {
                                // Only when the configured language is TW or zh_TW does the
                                // single-name message pick its _men or _women variant by the
                                // friend's sex.
                                if (!"TW".equals(SystemConfig.getInstance().getLanguage()) && !"zh_TW".equals(SystemConfig.getInstance().getLanguage()))
                                    strContent = String.format(getString(R.string.setting_privacy_access_msg_deleteblockone), arrays[0]);
                                else {
                                    if (male == 1) {
                                        strContent = String.format(getString(R.string.setting_privacy_access_msg_deleteblockone_men), arrays[0]);
                                    } else {
                                        strContent = String.format(getString(R.string.setting_privacy_access_msg_deleteblockone_women), arrays[0]);
                                    }
                                }

                            } else {
                                if (!"TW".equals(SystemConfig.getInstance().getLanguage()) && !"zh_TW".equals(SystemConfig.getInstance().getLanguage()))
                                    strContent = String.format(getString(R.string.setting_privacy_receive_msg_deleteblockone), arrays[0]);
                                else {
                                    if (male == 1) {
                                        strContent = String.format(getString(R.string.setting_privacy_receive_msg_deleteblockone_men), arrays[0]);
                                    } else {

                                        strContent = String.format(getString(R.string.setting_privacy_receive_msg_deleteblockone_women), arrays[0]);
                                    }
                                }
                            }
                        } else if (arrays.length == 2) {
                            if (listType == 2) {
                                strContent = String.format(getString(R.string.setting_privacy_access_msg_deleteblocktwo), arrays[0], arrays[1]);
                            } else {
                                strContent = String.format(getString(R.string.setting_privacy_receive_msg_deleteblocktwo), arrays[0], arrays[1]);
                            }
                        } else if (arrays.length > 2) {
                            if (listType == 2) {
                                // The second argument counts the removed friends other than the
                                // first, so with four names listed the message shows arrays[0] and
                                // 3.
                                strContent = String.format(getString(R.string.setting_privacy_access_msg_deleteblockthree), arrays[0], (arrays.length - 1));
                            } else {
                                strContent = String.format(getString(R.string.setting_privacy_receive_msg_deleteblockthree), arrays[0], (arrays.length - 1));
                            }
                        }

                        // The formatted text goes through ContactNameUtil.stripBrackets before
                        // display; only the OK button has a listener, and that listener does the
                        // submission.
                        DialogUtils.showNoticeTwoButtonDialog(PrivilegeSettingActivity.this,
                                ContactNameUtil.stripBrackets(strContent),
                                R.string.btn_ok, R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // A failed network check or a logged-out state stops the
                                        // submission before pendingOpCount or the loading view is
                                        // touched, leaving the screen as it was.
                                        if (checkNetwork(true)) {
                                            if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
                                                Toast.makeText(PrivilegeSettingActivity.this, R.string.err_txt_connect_server_fail, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            String[] values = null;
                                            // With an empty snapshot every selected name counts as
                                            // added; otherwise only names missing from allFriends
                                            // are added.
                                            if (allFriends.size() == 0) {
                                                values = new String[selectedFriends.size()];
                                                for (int n = adapter.friends.size() - 1; n >= 0; n--) {
                                                    Friend friend = adapter.getFriend(n);
                                                    if (friend.getFBUserID() != null && friend.getFBUserID() == -1) {
                                                        break;
                                                    }
                                                }
                                                // Copies the selected user names into values in the
                                                // map's iteration order.
                                                int n = 0;
                                                Set<String> set = selectedFriends.keySet();
                                                for (String keyName : set) {
                                                    values[n] = keyName;
                                                    n++;
                                                }
                                            } else {
                                                // Names are joined with a tab and split again, and
                                                // String.split drops the trailing empty piece, so
                                                // selected {a, b, c} against all {a} gives "b\tc\t",
                                                // which splits to [b, c]. With nothing new, values
                                                // stays null.
                                                StringBuilder sub = new StringBuilder();
                                                Set<String> set = selectedFriends.keySet();
                                                for (String keyName : set) {
                                                    if (!allFriends.containsKey(keyName)) {
                                                        sub.append(keyName + "\t");
                                                    }
                                                }
                                                if (!TextUtils.isEmpty(sub.toString())) {
                                                    values = sub.toString().split("\t");
                                                }
                                            }

                                            // Names in allFriends but no longer in
                                            // selectedFriends, or null when nothing was removed.
                                            String[] subs = getSubList();

                                            if (values != null || subs != null) {
                                                // The count is reset and filled before any request
                                                // is issued, so a reply that decrements it always
                                                // sees the full total for this submission.
                                                pendingOpCount = 0;

                                                if (values != null) {
                                                    pendingOpCount += values.length;
                                                }
                                                if (subs != null) {
                                                    pendingOpCount += subs.length;
                                                }
                                                prepareRequest();

                                                // For listType 2, added names go to applyAccess with
                                                // true and removed names to revokeAccess with false.
                                                // For the other list, removed names go to
                                                // applyReceive with false and added names to
                                                // revokeReceive with true.
                                                if (listType == 2) {
                                                    if (values != null) {
                                                        PrivilegeOptions.getInstance().applyAccess(values, true);
                                                    }
                                                    if (subs != null) {
                                                        PrivilegeOptions.getInstance().revokeAccess(subs, false);
                                                    }
                                                } else {
                                                    if (subs != null) {
                                                        PrivilegeOptions.getInstance().applyReceive(subs, false);
                                                    }
                                                    if (values != null) {
                                                        PrivilegeOptions.getInstance().revokeReceive(values, true);
                                                    }
                                                }
                                                // The loading view stays up until the presenter
                                                // callback hides it after the last reply.
                                                showLoading(getString(R.string.custom_listview_txt_loadmore), true);
                                                editing = true;
                                                // Unless the submission came from the Add flow, the
                                                // button keeps the Complete text while the requests
                                                // run.
                                                if (!pendingAdd) {
                                                    actionButton.setText(R.string.btn_complete);
                                                }
                                            } else {
                                                showLoading(null, false);
                                            }
                                        }
                                    }
                                }, null).show();
                    } else {
                        // No removed friend passed the hasBit4Friend test, so nothing needs
                        // confirming and the same added and removed lists are worked out and sent
                        // at once.
                        if (checkNetwork(true)) {

                            if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
                                Toast.makeText(PrivilegeSettingActivity.this, R.string.err_txt_connect_server_fail, Toast.LENGTH_LONG).show();
                                return;
                            }
                            String[] values = null;
                            if (allFriends.size() == 0) {
                                values = new String[selectedFriends.size()];
                                for (int n = adapter.friends.size() - 1; n >= 0; n--) {
                                    Friend friend = adapter.getFriend(n);
                                    if (friend.getFBUserID() != null && friend.getFBUserID() == -1) {
                                        break;
                                    }
                                }

                                int n = 0;
                                Set<String> set = selectedFriends.keySet();
                                for (String keyName : set) {
                                    values[n] = keyName;
                                    n++;
                                }
                            } else {
                                StringBuilder sub = new StringBuilder();
                                Set<String> set = selectedFriends.keySet();
                                for (String keyName : set) {
                                    if (!allFriends.containsKey(keyName)) {
                                        sub.append(keyName + "\t");
                                    }
                                }
                                if (!TextUtils.isEmpty(sub.toString())) {
                                    values = sub.toString().split("\t");
                                }
                            }

                            String[] subs = getSubList();

                            if (values != null || subs != null) {
                                pendingOpCount = 0;

                                if (values != null) {
                                    pendingOpCount += values.length;
                                }
                                if (subs != null) {
                                    pendingOpCount += subs.length;
                                }
                                prepareRequest();

                                // In this path, for listType 2 both added and removed names go to
                                // applyAccess, with true and false. For the other list, both go to
                                // revokeReceive, removed names with false and added names with
                                // true.
                                if (listType == 2) {
                                    if (values != null) {
                                        PrivilegeOptions.getInstance().applyAccess(values, true);
                                    }
                                    if (subs != null) {
                                        PrivilegeOptions.getInstance().applyAccess(subs, false);
                                    }
                                } else {
                                    if (subs != null) {
                                        PrivilegeOptions.getInstance().revokeReceive(subs, false);
                                    }
                                    if (values != null) {
                                        PrivilegeOptions.getInstance().revokeReceive(values, true);
                                    }
                                }
                                showLoading(getString(R.string.custom_listview_txt_loadmore), true);
                                editing = true;
                                if (!pendingAdd) {
                                    actionButton.setText(R.string.btn_complete);
                                }
                            } else {
                                showLoading(null, false);
                            }
                        }
                    }
                }

            }
        });

        friendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // the item with FBUserID -1 opens the friend picker
                if (position < adapter.getCount() && adapter.getFriend(position).getFBUserID() == -1) {
                    int size = adapter.friends.size();
                    ArrayList<String> names;
                    // An empty adapter list passes null to the picker; otherwise it passes the
                    // user names currently shown, with the placeholder left out, so the picker can
                    // start from the current selection.
                    if (size == 0) {
                        names = null;
                    } else {
                        names = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            Friend friend = adapter.friends.get(i);
                            if (friend.getFBUserID() != -1) {
                                names.add(friend.getUserName());
                            }
                        }
                    }
                    MultiChoiseFriendActivity.start(PrivilegeSettingActivity.this, names);
                }
            }
        });

        adapter.listener = new FriendSelectAdapter.OnFriendRemovedListener() {
            @Override
            public final void onFriendRemoved(boolean selected, Friend friend) {
                // The removed friend is dropped from the working selection by user name;
                // allFriends keeps it, so it shows up as removed on the next submission.
                selectedFriends.remove(friend.getUserName());

                // The button text stays Complete either way, and it is enabled only while the
                // selection differs from the loaded list.
                if (hasUnselectedFriends()) {
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(getResources().getColor(R.color.title_yellow));
                    actionButton.setText(getString(R.string.btn_complete));
                } else {
                    actionButton.setEnabled(false);
                    actionButton.setTextColor(getResources().getColor(R.color.txt_gray));
                    actionButton.setText(getString(R.string.btn_complete));
                }
            }
        };

        friendGrid.measure(0, 0);
        reloadFriends();
    }

    /**
     * Rebuilds both maps from the database, so any unsent edits are thrown away and the screen
     * returns to a no-change state with the grid out of edit mode.
     */
    final void reloadFriends() {
        allFriends.clear();
        selectedFriends.clear();
        prepareRequest();
        List<Friend> friends;
        // The filter picks which list is loaded: getBit8Filter for listType 2 and getBit32Filter
        // otherwise. The query runs on the calling thread.
        if (listType == 2) {
            friends = QueryBuilder.internalCreate(PrivilegeOptions.getInstance().getFriendDao())
                    .where(FriendManager.getBit8Filter()).build().list();
        } else {
            friends = QueryBuilder.internalCreate(PrivilegeOptions.getInstance().getFriendDao())
                    .where(FriendManager.getBit32Filter()).build().list();
        }

        // Both maps are filled from the same query, so hasUnselectedFriends is false right after a
        // reload; if two rows share a user name, the later one replaces the earlier.
        for (int i = 0; i < friends.size(); ++i) {
            allFriends.put(friends.get(i).getUserName(), friends.get(i));
        }

        for (int i = 0; i < friends.size(); ++i) {
            selectedFriends.put(friends.get(i).getUserName(), friends.get(i));
        }

        // The grid shows the working selection, and removePlaceholder with isSelect false takes it
        // out of edit mode.
        adapter.setFriends(selectedFriends.values());
        adapter.removePlaceholder();
        adapter.isSelect = false;
        adapter.notifyDataSetChanged();

        // An empty list shows Add, which leads to the picker; a list with entries shows Edit.
        if (selectedFriends.size() > 0) {
            actionButton.setText(R.string.btn_edit);
        } else {
            actionButton.setText(R.string.contacts_requests_btn_add);
        }
    }

    /**
     * Returns the user names in allFriends that are missing from selectedFriends, using the tab
     * join and split, or null when nothing was removed or the snapshot is empty. For example, all
     * {a, b, c} and selected {a, c} give "b\t", which splits to [b].
     */
    final String[] getSubList() {
        String[] subs = null;
        if (allFriends.size() != 0) {
            Set<String> set = allFriends.keySet();
            StringBuilder sub = new StringBuilder();
            for (String keyName : set) {
                if (!selectedFriends.containsKey(keyName)) {
                    sub.append(keyName + "\t");
                }
            }

            if (!TextUtils.isEmpty(sub.toString())) {
                subs = sub.toString().split("\t");
            }
        }
        return subs;
    }

    /**
     * Like getSubList, but it keeps only removed friends for which hasBit4Friend is true and
     * returns nick names rather than user names, since the result is only used for the
     * confirmation message.
     */
    private String[] getRemovedList() {
        String[] arrays = null;
        if (allFriends.size() != 0) {
            StringBuilder removedList = new StringBuilder();
            for (String keyName : allFriends.keySet()) {
                if (!selectedFriends.containsKey(keyName)
                        && CoreManager2.getInstance().getFriendManager().hasBit4Friend(keyName)) {
                    removedList.append(allFriends.get(keyName).getNickName() + "\t");
                }
            }

            if (!TextUtils.isEmpty(removedList.toString())) {
                arrays = removedList.toString().split("\t");
            }
        }
        return arrays;
    }

    /**
     * Returns true whenever the key sets of the two maps differ, including when names were added.
     * For example, all {a, b} and selected {a, c} have equal sizes, but b is missing, so the
     * result is true.
     */
    final boolean hasUnselectedFriends() {
        // Different sizes already prove a difference; with equal sizes, one missing key is enough.
        if (allFriends.size() != selectedFriends.size()) {
            return true;
        }
        Set<String> set = allFriends.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String keyName = (String) iterator.next();
            if (!selectedFriends.containsKey(keyName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default: {
                break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 199 is handled; any other result leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 199) {
            final ArrayList<String> objs = data.getStringArrayListExtra(MultiChoiseFriendActivity.userNameListKey);
            // The friend lookups run in the Callable and the UI work in the continuation, which is
            // given Task.UI_THREAD_EXECUTOR.
            Task.callInBackground(new Callable() {
                @Override
                public final Object call() throws Exception {
                    // Each picked user name is looked up through the friend manager on a
                    // background thread, keeping the same order as the picker's list.
                    List<Friend> friends = new ArrayList<>();
                    for (int i = 0; i < objs.size(); ++i) {
                        friends.add(CoreManager2.getInstance().getFriendManager().findFriendByName(objs.get(i)));
                    }
                    return friends;
                }
            }).continueWith(new Continuation() {
                @Override
                public final Object then(Task task) throws Exception {
                    List<Friend> friends = (List<Friend>) task.getResult();
                    // The picked friends replace the whole selection rather than being added to
                    // it, so the picker's result is the new full list, still compared against the
                    // unchanged allFriends.
                    selectedFriends.clear();
                    for (int i = 0; i < friends.size(); ++i) {
                        selectedFriends.put(friends.get(i).getUserName(), friends.get(i));
                    }
                    adapter.setFriends(selectedFriends.values());

                    // Outside edit mode the grid is refreshed and a non-empty pick switches the
                    // button to Edit; in edit mode the placeholder item is added back after
                    // setFriends.
                    if (editing == false) {
                        if (selectedFriends.size() > 0) {
                            actionButton.setText(R.string.btn_edit);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.addPlaceholder();
                    }

                    // Complete or Edit is enabled only if the pick made the selection differ from
                    // the loaded list; picking exactly the same friends disables it.
                    if (hasUnselectedFriends()) {
                        actionButton.setEnabled(true);
                        actionButton.setTextColor(getResources().getColor(R.color.title_yellow));
                    } else {
                        actionButton.setEnabled(false);
                        actionButton.setTextColor(getResources().getColor(R.color.txt_gray));
                    }

                    // Only a pick started from the Add text submits right away, with no
                    // confirmation dialog, using the same diff and call order as the button's
                    // direct path.
                    if (pendingAdd) {
                        if (checkNetwork(true)) {
                            if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
                                Toast.makeText(PrivilegeSettingActivity.this, R.string.err_txt_connect_server_fail, Toast.LENGTH_LONG).show();
                                return null;
                            }
                            String[] values = null;
                            // An empty snapshot, as on a list that started empty, makes every
                            // picked name an added name.
                            if (allFriends.size() == 0) {
                                values = new String[selectedFriends.size()];
                                for (int n = adapter.friends.size() - 1; n >= 0; n--) {
                                    Friend friend = adapter.getFriend(n);
                                    if (friend.getFBUserID() != null && friend.getFBUserID() == -1) {
                                        break;
                                    }
                                }

                                int n = 0;
                                Set<String> set = selectedFriends.keySet();
                                for (String keyName : set) {
                                    values[n] = keyName;
                                    n++;
                                }
                            } else {
                                StringBuilder sub = new StringBuilder();
                                Set<String> set = selectedFriends.keySet();
                                for (String keyName : set) {
                                    if (!allFriends.containsKey(keyName)) {
                                        sub.append(keyName + "\t");
                                    }
                                }
                                if (!TextUtils.isEmpty(sub.toString())) {
                                    values = sub.toString().split("\t");
                                }
                            }

                            String[] subs = getSubList();

                            if (values != null || subs != null) {
                                pendingOpCount = 0;

                                if (values != null) {
                                    pendingOpCount += values.length;
                                }
                                if (subs != null) {
                                    pendingOpCount += subs.length;
                                }
                                prepareRequest();

                                // The calls match the Complete button's direct path: for listType
                                // 2 both lists go to applyAccess, and otherwise both go to
                                // revokeReceive, with true for added names and false for removed
                                // ones.
                                if (listType == 2) {
                                    if (values != null) {
                                        PrivilegeOptions.getInstance().applyAccess(values, true);
                                    }
                                    if (subs != null) {
                                        PrivilegeOptions.getInstance().applyAccess(subs, false);
                                    }
                                } else {
                                    if (subs != null) {
                                        PrivilegeOptions.getInstance().revokeReceive(subs, false);
                                    }
                                    if (values != null) {
                                        PrivilegeOptions.getInstance().revokeReceive(values, true);
                                    }
                                }
                                showLoading(getString(R.string.custom_listview_txt_loadmore), true);
                                editing = true;
                                if (!pendingAdd) {
                                    actionButton.setText(R.string.btn_complete);
                                }
                            } else {
                                showLoading(null, false);
                            }
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }
    }
}
