/*
 * Shows the signed-in user's friend list with an A–Z side bar, a header of friend requests and
 * social import entry points, an invite footer, and a search overlay. Two presenters feed it:
 * ContactsPresenter answers onFriendsChanged with the friend list and supplies the counters that
 * updateRedDots turns into badges, while SearchPresenter answers typed keywords through
 * searchCallback. refreshData runs when the view is built and whenever the fragment is shown
 * again; it reloads friends, sets the invite labels and redraws the badges. RedCnt events on the
 * EventBus also redraw the badges, and the fragment posts its own RedCnt when any social badge is
 * showing.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.FriendListAdapter;
import com.syvitia.android.linkmessenger.adapter.SearchResultAdapter2;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.add.AddContactFriendActivity;
import com.syvitia.android.linkmessenger.ui.add.AddFbFriendActivity;
import com.syvitia.android.linkmessenger.ui.add.AddVkFriendActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.ContactsPresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.SearchView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.SearchPresenter;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.qrcode.DownloadQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.view.AvatarView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SideBar;
import com.syvitia.android.linkmessenger.ui.widget.pullrefresh.PtrClassicFrameLayout;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields hold header, footer or search views that onCreateView looks up once, so every
 * callback, listener and updateRedDots call assumes onCreateView has already run.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {
    private PtrClassicFrameLayout refreshLayout;
    public EditText searchEdit;
    public ListView contactList;
    private View searchInputView;

    private View friendHeadView;
    private RelativeLayout discussLayout;
    private RelativeLayout newFriendLayout;

    private OfficeTextView requestLabel;
    private TextView requestContentText;
    private TextView requestCountText;
    /**
     * Five fixed avatar slots in the request row; updateRedDots shows up to five and hides the
     * rest.
     */
    private AvatarView[] requestAvatars;
    /**
     * Read in onCreateView; its user name is the key for every loadFriends call, including
     * pull-to-refresh and the retry in onLoadFailed.
     */
    AccountInfo accountInfo;

    private TextView phoneNewBadge;
    private ImageView vkActiveLabel;
    private ImageView contactsActiveLabel;
    private TextView vkNewBadge;
    private TextView fbNewBadge;

    private LinearLayout requestContentLayout;
    private LinearLayout newRequestLayout;

    private SideBar sideBar;
    private TextView cancelButton;
    private ImageView clearButton;
    private ListView searchList;

    private TextView vkStatusText;
    private TextView fbStatusText;

    private FriendListAdapter friendAdapter;
    private SearchResultAdapter2 searchAdapter;

    /**
     * The same list object is handed to FriendListAdapter, so it is only ever changed in place,
     * never reassigned.
     */
    private List<Friend> friends = new ArrayList<>();
    private Activity activity;
    private TextView requestNewBadge;

    /**
     * Registers SearchPresenter as an extra presenter with autoResume off, and returns
     * ContactsPresenter as the main one, which getPresenter() calls then cast to
     * ContactsPresenter.
     */
    @Override
    protected Presenter createPresenter() {
        searchPresenter = new SearchPresenter(searchCallback);
        addPresenter(searchPresenter);
        searchPresenter.autoResume = false;

        return new ContactsPresenter(presenterCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so RedCnt events reach onEventMainThread for the
        // whole fragment lifetime, not only while the view is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached because listeners and callbacks open activities through this reference instead of
        // calling getActivity() each time.
        activity = getActivity();
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(getActivity());
        }
        accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();

        // The result is discarded; the call is made before any listener or refreshData casts
        // getPresenter() to ContactsPresenter.
        getPresenter();
        // This local shadows the field of the same name: the local is the inflated header root,
        // used for every findViewById below, while the field keeps only the inner ll_friend_head
        // view.
        View friendHeadView = inflater.inflate(R.layout.layout_contacts_sort_head, null);
        vkStatusText = (TextView) friendHeadView.findViewById(R.id.tv_vk_status);
        fbStatusText = (TextView) friendHeadView.findViewById(R.id.tv_fb_status);
        this.friendHeadView = friendHeadView.findViewById(R.id.ll_friend_head);
        discussLayout = (RelativeLayout) friendHeadView.findViewById(R.id.rl_discuss);
        newFriendLayout = (RelativeLayout) friendHeadView.findViewById(R.id.rl_new_friend_contact);
        phoneNewBadge = (TextView) friendHeadView.findViewById(R.id.tv_phone_new);
        discussLayout.setOnClickListener(this);
        newFriendLayout.setOnClickListener(this);

        newRequestLayout = (LinearLayout) friendHeadView.findViewById(R.id.ll_new_request);
        requestContentLayout = (LinearLayout) friendHeadView.findViewById(R.id.ll_request_content);
        // Avatar slot i maps to view iv_avatar(i+1); updateRedDots indexes 0 to 4 and relies on
        // all five being filled here.
        requestAvatars = new AvatarView[5];
        requestAvatars[0] = (AvatarView) friendHeadView.findViewById(R.id.iv_avatar1);
        requestAvatars[1] = (AvatarView) friendHeadView.findViewById(R.id.iv_avatar2);
        requestAvatars[2] = (AvatarView) friendHeadView.findViewById(R.id.iv_avatar3);
        requestAvatars[3] = (AvatarView) friendHeadView.findViewById(R.id.iv_avatar4);
        requestAvatars[4] = (AvatarView) friendHeadView.findViewById(R.id.iv_avatar5);
        requestLabel = (OfficeTextView) friendHeadView.findViewById(R.id.tv_request_lb);
        requestContentText = (TextView) friendHeadView.findViewById(R.id.tv_request_content);
        requestCountText = (TextView) friendHeadView.findViewById(R.id.tv_request_cnt);
        contactsActiveLabel = (ImageView) friendHeadView.findViewById(R.id.iv_active_label_contacts);
        vkActiveLabel = (ImageView) friendHeadView.findViewById(R.id.iv_active_label_vk);
        vkNewBadge = (TextView) friendHeadView.findViewById(R.id.tv_vk_new);
        fbNewBadge = (TextView) friendHeadView.findViewById(R.id.tv_fb_new);
        requestNewBadge = (TextView) friendHeadView.findViewById(R.id.tv_request_new);
        newRequestLayout.setOnClickListener(this);

        friendHeadView.findViewById(R.id.add_friend_layout).setOnClickListener(this);
        friendHeadView.findViewById(R.id.add_vk_layout).setOnClickListener(this);
        friendHeadView.findViewById(R.id.add_fb_layout).setOnClickListener(this);

        // The VK and Facebook rows are mutually exclusive: in a Russian locale only the VK row
        // shows, otherwise only the Facebook row shows.
        if (ContactUtils.isRussianLocale()) {
            if (friendHeadView != null)
                friendHeadView.findViewById(R.id.add_vk_layout).setVisibility(View.VISIBLE);
        } else {
            if (friendHeadView != null)
                friendHeadView.findViewById(R.id.add_vk_layout).setVisibility(View.GONE);
        }

        if (ContactUtils.isRussianLocale()) {
            if (friendHeadView != null)
                friendHeadView.findViewById(R.id.add_fb_layout).setVisibility(View.GONE);
        } else {
            if (friendHeadView != null)
                friendHeadView.findViewById(R.id.add_fb_layout).setVisibility(View.VISIBLE);
        }

        // Invite footer with three click targets, each handled in onClick by its view id.
        View bottomView = inflater.inflate(R.layout.layout_contact_invite_foot, null);
        bottomView.findViewById(R.id.rl_invite).setOnClickListener(this);
        bottomView.findViewById(R.id.rl_qrcode).setOnClickListener(this);
        bottomView.findViewById(R.id.tv_activity).setOnClickListener(this);

        View baseView = inflater.inflate(R.layout.fragment_contacts_sort, null);
        sideBar = (SideBar) baseView.findViewById(R.id.contacts_sort_sidrbar);
        contactList = (ListView) baseView.findViewById(R.id.lv_contact);
        searchInputView = baseView.findViewById(R.id.contacts_sort_input_view);

        refreshLayout = (PtrClassicFrameLayout) baseView.findViewById(R.id.load_more_list_view_ptr_frame);
        // A zero minimum loading time lets refreshComplete in onFriendsChanged close the header as
        // soon as the friend list arrives.
        refreshLayout.setLoadingMinTime(0);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.initLoadMoreContainer();
        refreshLayout.setEnabled(false);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses contactList as the content to test, so a pull only starts refreshing when
                // the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, contactList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ContactsPresenter presenter = (ContactsPresenter) getPresenter();
                // A pull reloads the same friend list as refreshData; the result comes back
                // through presenterCallback.onFriendsChanged, which ends the refresh.
                presenter.loadFriends(accountInfo.getUserName());
            }
        });

        searchEdit = (EditText) baseView.findViewById(R.id.et_search_txt);
        searchList = (ListView) baseView.findViewById(R.id.lv_searchlist);
        cancelButton = (TextView) baseView.findViewById(R.id.tv_cancel);
        clearButton = (ImageView) baseView.findViewById(R.id.iv_delete);
        searchEdit.setHint(R.string.contact_search_txt_keyword);
        searchAdapter = new SearchResultAdapter2(activity);
        searchList.setAdapter(searchAdapter);

        // Header and footer are added before setAdapter and marked not selectable, with null data;
        // they occupy list positions, so adapter positions are shifted by one, which the side bar
        // listener compensates for.
        contactList.addHeaderView(friendHeadView, null, false);
        contactList.addFooterView(bottomView, null, false);

        // The adapter keeps the friends list itself, which is why onFriendsChanged refills that
        // list and then calls notifyDataSetChanged.
        friendAdapter = new FriendListAdapter(getActivity(), friends);

        contactList.setAdapter(friendAdapter);
        // With pauseOnScroll false and pauseOnFling true, image loading stops only while the list
        // is flinging.
        contactList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        // Touching the friend list, or touching or scrolling the search list below, hides the
        // keyboard opened by the search box.
        contactList.setOnTouchListener(listTouchListener);

        sideBar.setOnTouchingLetterChangedListener(sideBarListener);
        contactList.setOnItemClickListener(friendItemClickListener);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnFocusChangeListener(searchFocusListener);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchList.setOnItemClickListener(searchItemClickListener);
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideSoftInput(searchEdit);
                return false;
            }
        });

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                KeyboardUtil.hideSoftInput(searchEdit);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        disableResume(false);

        // First load happens as the view is built; later loads happen in onHiddenChanged when the
        // fragment is shown again.
        refreshData();

        return baseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to visible triggers a reload; hiding the fragment does nothing.
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Starts the friend load, then sets the invite labels and badges at once from the presenter's
     * current state instead of waiting for the load to finish.
     */
    private void refreshData() {
        ContactsPresenter presenter = (ContactsPresenter) getPresenter();
        presenter.loadFriends(accountInfo.getUserName());
        // Same rule as onFriendsLoaded: the VK and contacts active labels are shown together when
        // the presenter allows inviting, and hidden together otherwise.
        if (presenter.canInvite()) {
            vkActiveLabel.setVisibility(View.VISIBLE);
            contactsActiveLabel.setVisibility(View.VISIBLE);
        } else {
            vkActiveLabel.setVisibility(View.GONE);
            contactsActiveLabel.setVisibility(View.GONE);
        }
        updateRedDots();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Emptying the text fires afterTextChanged, which hides the search list and both
                // buttons, so cancel and clear need nothing more.
                searchEdit.setText("");
                break;
            case R.id.iv_delete:
                searchEdit.setText("");
                break;
            // The QR page is opened for the user name from the presenter's account info, not from
            // the accountInfo field.
            case R.id.rl_qrcode:
                DownloadQRCodeActivity.start(getActivity(), ((ContactsPresenter) getPresenter()).getAccountInfo().getUserName());
                StatisticsAgent.getInstance().onEvent("03000121");
                break;
            case R.id.btn_searchvk:
                StatisticsAgent.getInstance().onEvent("03100003");
                AddVkFriendActivity.start(getActivity());
                break;
            case R.id.tv_activity:
                // The presenter's invite codes are passed as parameters to the invitation web
                // page.
                ContactsPresenter presenter = (ContactsPresenter) getPresenter();
                HashMap<String, String> params = presenter.getInviteCodes();
                PointWebViewActivity.startPointPage(getActivity(), "", AppUrls.invitationUrl, params);
                break;
            case R.id.rl_invite:
                presenter = (ContactsPresenter) getPresenter();
                presenter.shareInvite(getActivity());
                StatisticsAgent.getInstance().onEvent("03000120");
                break;
            // The single-contact row and the request row both lead to the same suggestions screen,
            // because updateRedDots shows at most one of them.
            case R.id.rl_new_friend_contact:
            case R.id.ll_new_request:
                FriendSuggestionsActivity.start(activity);
                StatisticsAgent.getInstance().onEvent("03000011");
                break;
            case R.id.rl_discuss:
                DiscussActivity.start(activity);
                StatisticsAgent.getInstance().onEvent("03000010");
                break;
            case R.id.add_friend_layout:
                StatisticsAgent.getInstance().onEvent("03000103");
                AddContactFriendActivity.start(getActivity());
                break;
            case R.id.add_vk_layout:
                StatisticsAgent.getInstance().onEvent("03000106");
                AddVkFriendActivity.start(getActivity());
                break;
            case R.id.add_fb_layout:
                StatisticsAgent.getInstance().onEvent("03000113");
                AddFbFriendActivity.launch(getActivity());
                break;
        }
    }

    /**
     * Receives the results of loadFriends from ContactsPresenter.
     */
    private ContactsPresenter.Callback presenterCallback = new ContactsPresenter.Callback() {

        @Override
        public void onFriendsLoaded() {
            ContactsPresenter presenter = (ContactsPresenter) getPresenter();
            // Repeats the invite-label rule from refreshData so the labels match the presenter's
            // state after a load.
            if (presenter.canInvite()) {
                vkActiveLabel.setVisibility(View.VISIBLE);
                contactsActiveLabel.setVisibility(View.VISIBLE);
            } else {
                vkActiveLabel.setVisibility(View.GONE);
                contactsActiveLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadFailed() {
            ContactsPresenter presenter = (ContactsPresenter) getPresenter();
            // A failed load starts the same load again straight away.
            presenter.loadFriends(accountInfo.getUserName());
        }

        @Override
        public void onFriendsChanged(List<Friend> newFriends) {
            // friends is the list passed to FriendListAdapter at creation. It is cleared and refilled
            // rather than reassigned, so the reference handed to the adapter stays the one updated
            // here.
            friends.clear();
            friends.addAll(newFriends);
            friendAdapter.notifyDataSetChanged();

            // An empty list hides the side bar; otherwise its letters are rebuilt from the names
            // the presenter extracts from the current friends.
            if (friends.isEmpty()) {
                sideBar.setVisibility(View.GONE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
                if (sideBar != null) {
                    ContactsPresenter presenter = (ContactsPresenter) getPresenter();
                    List<String> spells = presenter.extractNames(friends);
                    String[] spell = new String[spells.size()];
                    spells.toArray(spell);
                    sideBar.setSpell(spell);
                    sideBar.invalidate();
                }
            }

            // This check runs last, so it decides the final side bar visibility: with 15 friends
            // the letters are rebuilt above but the side bar and search box end up hidden, and
            // with 21 or more both show.
            int friendNum = friends.size();
            if (friendNum > 20) {
                searchInputView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                searchInputView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
            }

            // Ends any pull-to-refresh in progress and finishes the load-more footer, passing
            // whether the adapter is empty, false, and a total string built from friends.size().
            refreshLayout.refreshComplete();
            refreshLayout.getLoadMoreContainer().loadMoreFinish(
                    friendAdapter == null ||
                            friendAdapter.getCount() == 0, false,
                    getString(R.string.contact_friends_txt_total, friends.size()));
        }

        @Override
        public void onUsersAdded(String[] userNames) {
            // A reload follows any users being added, so the list, labels and badges pick up the
            // new friends.
            refreshData();
        }
    };

    /**
     * Jumps the friend list to the first friend filed under the letter touched on the side bar.
     */
    private SideBar.LetterChangedListener sideBarListener = new SideBar.LetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String name) {
            // The letter is turned into a section key with ContactSortUtils.textToOrderRu before
            // asking the adapter where that section starts.
            int position = friendAdapter.getPositionForSection(ContactSortUtils.textToOrderRu(name));
            // Offset by one for the list header view
            position++;
            // The selection is applied only when the shifted position is below the adapter's item
            // count.
            if (position != -1 && position < friendAdapter.getCount()) {
                contactList.setSelection(position);
            }

            StatisticsAgent.getInstance().onEvent("03000003");
        }
    };

    /**
     * Delivered on the main thread, so updateRedDots can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedCnt info) {
        // Only events with towards 0 redraw the badges; the events updateRedDots posts carry
        // towards 1, so the fragment's own posts never loop back into this handler.
        if (info.towards == 0) {
            switch (info.action) {
                case 1000001:
                case 1000002:
                case 1000004:
                    updateRedDots();
                    break;
            }
        }
    }

    /**
     * Recomputes every badge and row in the header from the presenter's counters, then signals on
     * the EventBus when any social badge is showing.
     */
    private void updateRedDots() {
        ContactsPresenter presenter = (ContactsPresenter) getPresenter();
        long newFriendCount = presenter.getNewFriendCount();
        long unreadCount = presenter.getUnreadCount();
        List<RequestFriend> newFriends = presenter.getNewFriends();
        // Pending requests take over the header: the request row is shown and the plain new-friend
        // row is hidden.
        if (newFriends != null && newFriends.size() > 0) {
            newRequestLayout.setVisibility(View.VISIBLE);
            // One request shows its avatar, nickname and message, where the message line is hidden
            // when the content is empty; two or more show only avatars.
            if (newFriends.size() == 1) {
                requestContentLayout.setVisibility(View.VISIBLE);
                RequestFriend friend = newFriends.get(0);
                requestAvatars[0].setVisibility(View.VISIBLE);
                requestAvatars[0].loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
                for (int i = 1; i < 5; i++) {
                    requestAvatars[i].setVisibility(View.GONE);
                }
                requestLabel.setTextValue(friend.getNickName());
                if (TextUtils.isEmpty(friend.getContent())) {
                    requestContentText.setVisibility(View.GONE);
                } else {
                    requestContentText.setVisibility(View.VISIBLE);
                    requestContentText.setText(friend.getContent());
                }
            } else {
                requestContentLayout.setVisibility(View.GONE);
                // Capped at the five avatar slots: 3 requests fill slots 0 to 2 and hide 3 and 4,
                // while 8 requests fill all five.
                int count = newFriends.size() > 5 ? 5 : newFriends.size();
                for (int i = 0; i < count; i++) {
                    RequestFriend friend = newFriends.get(i);
                    requestAvatars[i].setVisibility(View.VISIBLE);
                    requestAvatars[i].loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
                }
                for (int i = count; i < 5; i++) {
                    requestAvatars[i].setVisibility(View.GONE);
                }
            }
            // The count adds the request list size to the new-friend count, so 8 requests and a
            // count of 2 display 10, even though only five avatars appear.
            requestCountText.setText(String.valueOf(newFriends.size() + newFriendCount));
            requestCountText.setVisibility(View.VISIBLE);
            newFriendLayout.setVisibility(View.GONE);
        } else {
            requestContentLayout.setVisibility(View.GONE);
            newRequestLayout.setVisibility(View.GONE);
            // With no requests, the new-friend row appears if either the unread count or the
            // new-friend count is above zero.
            if (unreadCount > 0 || newFriendCount > 0) {
                newFriendLayout.setVisibility(View.VISIBLE);
            } else {
                newFriendLayout.setVisibility(View.GONE);
            }

            // The numeric badge only reflects the new-friend count; an unread count alone shows
            // the row without a number.
            if (newFriendCount > 0) {
                requestNewBadge.setVisibility(View.VISIBLE);
                requestNewBadge.setText(String.valueOf(newFriendCount));
            } else {
                requestNewBadge.setVisibility(View.GONE);
            }
        }

        // Set by any of the phone, VK or Facebook badges below and read at the end to decide
        // whether to post.
        boolean hasBadge = false;

        long otherCnt = presenter.getSocialCount();
        if (otherCnt > 0) {
            phoneNewBadge.setVisibility(View.VISIBLE);
            hasBadge = true;
            // Each visible number badge is forced to a 20 dp square before its layout params are
            // set back.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) phoneNewBadge.getLayoutParams();
            phoneNewBadge.setText(String.valueOf(otherCnt));
            phoneNewBadge.setVisibility(View.VISIBLE);
            lp.width = lp.height = ScreenUtil.dpToPx(20.0F);
            phoneNewBadge.setLayoutParams(lp);
        } else {
            phoneNewBadge.setVisibility(View.GONE);
        }

        // The discussion row only appears once the user has at least one friend.
        if (presenter.getFriendCount() > 0) {
            discussLayout.setVisibility(View.VISIBLE);
        } else {
            discussLayout.setVisibility(View.GONE);
        }

        // When signed in to VK, the status text is hidden and a pending count above zero shows a
        // badge; when signed out, only the status text shows.
        if (VKSdk.isLoggedIn()) {
            vkStatusText.setVisibility(View.GONE);
            long pendingCount = presenter.getPendingCount();
            if (pendingCount > 0) {
                hasBadge = true;
                vkNewBadge.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vkNewBadge.getLayoutParams();
                vkNewBadge.setText(String.valueOf(pendingCount));
                vkNewBadge.setVisibility(View.VISIBLE);
                lp.width = lp.height = ScreenUtil.dpToPx(20.0F);
                vkNewBadge.setLayoutParams(lp);
            } else {
                vkNewBadge.setVisibility(View.GONE);
            }
        } else {
            vkStatusText.setVisibility(View.VISIBLE);
        }

        // Same pattern for Facebook, using the presenter's recent count as the badge number.
        if(ContactUtils.isFacebookLoggedIn()){
            fbStatusText.setVisibility(View.GONE);
            long fbCount = presenter.getRecentCount();
            if (fbCount > 0) {
                hasBadge = true;
                fbNewBadge.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fbNewBadge.getLayoutParams();
                fbNewBadge.setText(String.valueOf(fbCount));
                fbNewBadge.setVisibility(View.VISIBLE);
                lp.width = lp.height = ScreenUtil.dpToPx(20.0F);
                fbNewBadge.setLayoutParams(lp);
            } else {
                fbNewBadge.setVisibility(View.GONE);
            }
        }else{
            fbStatusText.setVisibility(View.VISIBLE);
        }

        // The posted event carries towards 1 and action 1000002, the form that onEventMainThread
        // ignores here.
        if (hasBadge) {
            RedCnt info = new RedCnt();
            info.towards = 1;
            info.action = 1000002;
            EventBus.getDefault().post(info);
        }
    }

    /**
     * Opens the profile of a tapped friend.
     */
    private AdapterView.OnItemClickListener friendItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // getItemAtPosition is used so the header offset is handled; header and footer were
            // added with null data, so tapping them gives null and nothing happens.
            Friend friend = (Friend) adapterView.getItemAtPosition(position);
            if (friend != null) {
                StatisticsAgent.getInstance().onEvent("03000026");
                StatisticsAgent.getInstance().onEvent("05000101");
                ProfileNavigator.openProfile(activity, friend.getUserName(),
                        friend.getNickName(),
                        103);
            }
        }
    };

    /**
     * Returns false so the list still gets the touch for scrolling and clicks after the keyboard
     * is hidden.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KeyboardUtil.hideSoftInput(searchEdit);
            return false;
        }
    };

    /**
     * Opens a search hit, as either a friend profile or a group chat.
     */
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The search list has no header, so the adapter position maps straight to the result.
            SearchBean bean = (SearchBean) parent.getAdapter().getItem(position);
            // A result carrying a friend opens that friend's profile; only when there is no friend
            // does a group open its chat.
            if (bean.friend != null) {
                ProfileNavigator.openProfile(activity, bean.friend.getUserName(),
                        bean.friend.getNickName(),
                        103);
                StatisticsAgent.getInstance().onEvent("05000101");
            } else if (bean.groupInfo != null) {
                ChatModeManager.getInstance().openChat(getHostActivity(), bean.groupInfo.getGroupUserName());
            }
        }
    };
    /**
     * Created in createPresenter and used by searchTextWatcher to run each keyword search.
     */
    private SearchPresenter searchPresenter;

    private View.OnFocusChangeListener searchFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is counted; losing focus is ignored.
            if (hasFocus) {
                StatisticsAgent.getInstance().onEvent("03000004");
            }
        }
    };

    /**
     * Only afterTextChanged has work to do; it toggles the search overlay and starts searches.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text closes the overlay: the search list and both buttons are hidden and no
            // search is run.
            if (TextUtils.isEmpty(s)) {
                searchList.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            } else {
                searchList.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // Each edit starts a new search with the full text; the adapter's keyword is then
                // set to the same text, and the results arrive later through searchCallback.
                searchPresenter.search(s.toString());
                searchAdapter.keyword = s.toString();
            }
        }
    };

    /**
     * Dropping focus on pause means the focus listener counts the search box again the next time
     * the user taps into it.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchEdit.clearFocus();
    }

    /**
     * Receives search results from SearchPresenter and hands them to the search adapter.
     */
    private SearchView.Callback searchCallback = new SearchView.Callback() {

        @Override
        public void onSearchResults(List<SearchBean> results) {
            // Replaces the adapter's data with the latest results; the keyword was set when the
            // search was started.
            searchAdapter.setData(results);
        }

        // A failed search leaves the list showing whatever results it had before.
        @Override
        public void onLoadFailed() {

        }
    };
}
