/*
 * Lets the user pick several friends from the cached contact list and returns their user names to
 * the calling activity. Entries are preselected from an optional list of existing user names. The
 * friend list is copied from the contact module with group-link contacts removed, then sorted and
 * shown in a ContactListLayout. Each selection change from the layout updates the selectedFriends
 * map, keyed by user name. The title-bar confirm button returns that map's keys as the result when
 * the function extra is 1.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择好友
 */
public class MultiChoiseFriendActivity extends BaseActivity<Presenter> implements View.OnClickListener{

    public static String userNameListKey = "UserNameList";
    public static boolean isChoosing = false;
    public static String existListKey = "ExistList";

    public static String functionKey = "function";

    /**
     * Read from the intent in onCreate and 0 when the extra is missing. Only the value 1 makes the
     * confirm button return a result.
     */
    int function;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MultiChoiseFriendActivity.class);
        intent.putExtra(functionKey, 1);
        ((Activity) context).startActivityForResult(intent, 199);
    }

    public static void start(Context context, ArrayList<String> existUserNames) {
        Intent intent = new Intent();
        intent.setClass(context, MultiChoiseFriendActivity.class);
        intent.putExtra(functionKey, 1);
        intent.putExtra(existListKey, existUserNames);
        ((Activity) context).startActivityForResult(intent, 199);
    }

    /**
     * Keyed by user name, so selecting the same friend twice keeps one entry, and deselecting
     * removes it by name.
     */
    public Map<String, Friend> selectedFriends = new HashMap<>();
    private ContactListLayout contactListLayout;

    private ArrayList<Friend> friends;

    private ArrayList<String> names = null;
    private ArrayList<String> existList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiadd_friend);
        function = getIntent().getIntExtra(functionKey, 0);
        contactListLayout = (ContactListLayout) findViewById(R.id.all_contact);

        friends = CoreManager2.getInstance().getContactModule().getCachedFriendList();
        for (int i = 0; i < friends.size(); i++) {
            if (ContactNameUtil.isGroupLinkContact(friends.get(i))) {
                // Stepping i back after a removal makes the next pass read the element that
                // shifted into slot i. For example, with group-link contacts at indexes 2 and 3,
                // removing index 2 moves the old index 3 to 2, and i-- rechecks it.
                friends.remove(i);
                i--;
            }
        }
        ContactListLayout.sortFriends(friends);
        existList = getIntent().getStringArrayListExtra(existListKey);
        if (existList != null && existList.size() > 0) {
            for (int i = 0; i < existList.size(); i++) {
                // Preselected names that no longer resolve to a friend are skipped. A resolved
                // friend enters selectedFriends even if it was removed from friends above, such as
                // a group-link contact, so it is returned without being shown.
                Friend friend = CoreManager2.getInstance().getContactModule().getFriend(existList.get(i));
                if(friend != null){
                    selectedFriends.put(friend.getUserName(), friend);
                    // Every entry in friends with a matching user name is marked selected, so the
                    // layout shows it as checked when the list is set.
                    for (int j = 0; j < friends.size(); j++) {
                        if (friends.get(j).getUserName().equals(friend.getUserName())) {
                            friends.get(j).isSelect = true;
                        }
                    }
                }
            }
        }

        setTitle(R.string.contact_sort_title);
        initTitleBar();
        setTitleRightText(R.string.btn_ok);
        setTitleRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (function == 1) {
                    Intent intent = new Intent();
                    // The keys are copied into a new ArrayList, so clearing selectedFriends in
                    // finish does not empty the result. The order follows the HashMap and is not
                    // the display order.
                    intent.putStringArrayListExtra(
                            userNameListKey,
                            new ArrayList<>(selectedFriends.keySet()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        contactListLayout.setFriendList(friends);
        contactListLayout.setContactViewListener(new ContactListLayout.ContactViewListener() {
            @Override
            public void onSearchResultCount(int groupPostion) {

            }

            @Override
            public void onListScrolled() {

            }

            @Override
            public void onFriendSelected(Friend friend) {
                // The layout flips isSelect before this callback, so the map is brought in line
                // with the friend's current state.
                if (friend.isSelect) {
                    selectedFriends.put(friend.getUserName(), friend);
                } else {
                    if(selectedFriends.containsKey(friend.getUserName())) {
                        selectedFriends.remove(friend.getUserName());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(contactListLayout != null) {
            // Setting the list again on resume redraws the friends with their current isSelect
            // flags.
            contactListLayout.setFriendList(friends);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the static isChoosing flag and empties the selection after the activity finishes,
        // so the map holds no stale entries.
        isChoosing = false;
        selectedFriends.clear();
    }
}
