/*
 * Lists people found by a face-to-face search, each under a slot number taken from the presenter's
 * random numbers. Users arrive in bulk through onSearchResult or one at a time through
 * onUserFound, and both paths go through addUser. addUser drops duplicates and stops once the free
 * slots run out. The presenter holds nearbyUsers (slot to user) and requestStatus (user name to
 * state). The adapter lists slots in the order they were taken, and each row reads its user and
 * state back from the presenter. Tapping a row opens ShowFtoFFriendActivity, and a result with
 * request code 1 writes the user's new state into requestStatus and redraws the list.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.NearbyPeoplePresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

/**
 * 面对面加好友: people who open this screen at the same place at the same time find each other.
 * Each one found takes a free slot; tapping one opens ShowFtoFFriendActivity, which adds or
 * accepts the friend and reports the new state back.
 */
public class AddFtoFFriendActivity extends BaseActivity implements NearbyPeoplePresenter.NearbyPeopleView {

    private ListView userListView;
    private TextView tipsText;
    private final UserAdapter adapter = new UserAdapter();
    /** Free slots in the order they are handed out. */
    private ArrayList<Integer> freeSlots;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AddFtoFFriendActivity.class));
    }

    @Override
    protected final Presenter createPresenter() {
        return new NearbyPeoplePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ftof_friend);
        setTitle(R.string.add_ftof_title);
        initTitleBar();

        tipsText = (TextView) findViewById(R.id.tv_ftof_tips);
        userListView = (ListView) findViewById(R.id.lv_ftof_users);
        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the row position to its slot, and the slot is the key into nearbyUsers.
                int slot = adapter.slots.get(position);
                FaceToFaceUserItem user = ((NearbyPeoplePresenter) getPresenter()).nearbyUsers.get(slot);
                // Passes along the slot and the state shown for this user, so the opened screen
                // starts from that state.
                ShowFtoFFriendActivity.start(AddFtoFFriendActivity.this, user.UserName, user.NickName,
                        user.SmallHeadImg, slot, stateOf(user.UserName), user.Sex, 1);
            }
        });

        NearbyPeoplePresenter presenter = (NearbyPeoplePresenter) getPresenter();
        // Filled before checkLocation starts the search, so addUser has slots to hand out when
        // results arrive.
        freeSlots = new ArrayList<>(presenter.getRandomNumbers());
        presenter.checkLocation();
    }

    /**
     * The state ShowFtoFFriendActivity shows: 1 friend, 2 request sent, 3 waiting for my answer,
     * anything else not added.
     */
    int stateOf(String userName) {
        NearbyPeoplePresenter presenter = (NearbyPeoplePresenter) getPresenter();
        // The checks run in a fixed order: an existing account (1) beats a sent request (2), which
        // beats the presenter's friend status. A user who is a friend and also has a sent request
        // therefore shows 1.
        if (NearbyPeoplePresenter.isAccountExists(userName)) {
            return 1;
        }
        if (presenter.hasRequestSent(userName)) {
            return 2;
        }
        return NearbyPeoplePresenter.getFriendStatus(userName);
    }

    /**
     * A user not shown yet takes the next free slot; with no slot left it is not shown.
     */
    final void addUser(FaceToFaceUserItem user) {
        NearbyPeoplePresenter presenter = (NearbyPeoplePresenter) getPresenter();
        // Nulls, users without a name, users already listed and users beyond the last free slot
        // are all ignored. With 4 slots, a fifth new user is never shown.
        if (user == null || user.UserName == null || presenter.hasUserItem(user.UserName) || freeSlots.isEmpty()) {
            return;
        }
        // With an int argument this is remove(int index), so it takes the first free slot rather
        // than looking for the value 0.
        int slot = freeSlots.remove(0);
        presenter.nearbyUsers.put(slot, user);
        adapter.slots.add(slot);
        adapter.notifyDataSetChanged();
        // The tip changes to the found text once the first user is shown.
        tipsText.setText(R.string.add_ftof_txt_found);
    }

    @Override
    public void onSearchResult(FaceToFaceFriendResponse response) {
        // A null response, or one without a list, adds nobody.
        if (response != null && response.UserList != null) {
            for (FaceToFaceUserItem user : response.UserList) {
                addUser(user);
            }
        }
    }

    @Override
    public void onUserFound(FaceToFaceUserItem user) {
        addUser(user);
    }

    @Override
    public void onFriendsLoaded(ArrayList<Friend> friends) {
        // New friends change the states shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStatus(String userName, int status, int slot) {
        ((NearbyPeoplePresenter) getPresenter()).requestStatus.put(userName, status);
        // The state is stored under the user name and the slot argument is not used; the redraw
        // makes the rows read stateOf again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationUnavailable() {
        tipsText.setText(R.string.add_ftof_txt_nolocation);
    }

    @Override
    public void onSearchError(int code) {
        ErrorToast.showErrorToast(code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShowFtoFFriendActivity returns the user and its new state: 2 after a request, 0 after
        // accepting one.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String userName = data.getStringExtra("show_ftof_user_name");
            // A result without a state stores -1, which the rows show with a blank state text.
            int state = data.getIntExtra("show_ftof_state", -1);
            if (userName != null) {
                ((NearbyPeoplePresenter) getPresenter()).requestStatus.put(userName, state);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private final class UserAdapter extends BaseAdapter {
        /**
         * Row positions mapped to slots, in the order they were taken; only addUser appends to it.
         */
        final ArrayList<Integer> slots = new ArrayList<>();

        @Override
        public int getCount() {
            return slots.size();
        }

        @Override
        public Object getItem(int position) {
            return ((NearbyPeoplePresenter) getPresenter()).nearbyUsers.get(slots.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The row id is the slot, so ids stay stable while rows are appended.
            return slots.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled row is given; otherwise the row's views are
                // updated in place.
                convertView = View.inflate(AddFtoFFriendActivity.this, R.layout.item_ftof_user, null);
            }
            FaceToFaceUserItem user = (FaceToFaceUserItem) getItem(position);
            ((AvatarImageView) convertView.findViewById(R.id.iv_avatar)).loadAvatar(user.UserName, user.Sex, user.SmallHeadImg);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.NickName);
            int state = stateOf(user.UserName);
            TextView stateText = (TextView) convertView.findViewById(R.id.tv_state);
            // Both 1 and 0 show the friend text, since 0 is the state that comes back after a
            // request is accepted. Any unknown state clears the text.
            if (state == 1 || state == 0) {
                stateText.setText(R.string.add_txt_verifyhint_friend);
            } else if (state == 2) {
                stateText.setText(R.string.add_txt_verify_waiting);
            } else if (state == 3) {
                stateText.setText(R.string.add_txt_verify_waitingme);
            } else {
                stateText.setText(null);
            }
            return convertView;
        }
    }
}
