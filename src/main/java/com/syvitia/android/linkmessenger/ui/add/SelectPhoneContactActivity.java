/*
 * Lets the user pick phone contacts from two groups, joined and unjoined, and hands the picks back
 * to the caller. start packs any earlier picks and a list of contacts to hide. onCreate restores
 * both lists and asks PhoneContactInviteSearch for the contacts. onSearchResults drops hidden
 * contacts, re-marks earlier picks and fills InviteFriendAdapter2, while taps on items toggle
 * entries in selectedContacts, which the selected list shows. Typing filters both groups by
 * substring with a highlight, and the back key or title back button returns the picks under
 * RESULT_KEY.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.adapter.PhoneFriendListAdapter;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.PhoneContactInviteSearch;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.widget.RotateLayout;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友选择界面
 */
public class SelectPhoneContactActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = SelectPhoneContactActivity.class.getSimpleName();
    /**
     * The two EXIST keys name both the intent extras written by start and the saved-state entries
     * written by onSaveInstanceState, so onCreate reads either source with the same key.
     */
    private final static String RESULT_KEY = "result_selected_contact_list";
    private final static String EXIST_CONTACT_LIST_KEY = "exist_selected_contact_list";
    private final static String EXIST_FILTER_CONTACT_LIST_KEY = "exist_filter_contact_list";

    private TextView rightTextView;
    private EditText searchEdit;
    LinearLayout searchLayout;
    ExpandableListView contactListView;

    /**
     * 选中的通讯录好友头像
     */
    private ListView selectedListView;
    private PhoneFriendListAdapter selectedAdapter;

    InviteFriendAdapter2 contactAdapter;
    /**
     * Both groups are as last delivered by onSearchResults, minus hidden contacts, and are null
     * until the first result arrives, which is why the search watcher checks them for null. The
     * adapter gets either these lists or keyword subsets built from them.
     */
    ArrayList<SearchBean> joinedContacts;
    ArrayList<SearchBean> unjoinedContacts;
    private RotateLayout phoneTmpListLayout;

    /**
     * These are the current picks, keyed by userName, which holds the contact's pcThirdID.
     * onCreate replaces this list, and refreshSelectedView hands the same reference to
     * selectedAdapter, so adds and removals show after the next notify.
     */
    ArrayList<PhoneFriendParcelable> selectedContacts = new ArrayList<>();
    /**
     * These contacts are left out of both groups; contactType 2 entries are matched against the
     * unjoined group, every other type against the joined group.
     */
    ArrayList<PhoneFriendParcelable> filterContacts = new ArrayList<>();

    /**
     * Both lists are put into the intent only when non-empty, so a missing extra means an empty
     * list, and onCreate depends on that. The result comes back under RESULT_KEY with the given
     * request code.
     */
    public static void start(Activity activity, int requestCode, ArrayList<PhoneFriendParcelable> selectedList, ArrayList<PhoneFriendParcelable> filterList) {
        Intent intent = new Intent(activity, SelectPhoneContactActivity.class);
        if (null != selectedList && selectedList.size() > 0) {
            intent.putParcelableArrayListExtra(EXIST_CONTACT_LIST_KEY, selectedList);
        }
        if (null != filterList && filterList.size() > 0) {
            intent.putParcelableArrayListExtra(EXIST_FILTER_CONTACT_LIST_KEY, filterList);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected final Presenter createPresenter() {
        // The presenter reports back only through this listener; onContactsSynced and onSyncNeeded
        // do nothing, so the screen reacts only to results and errors.
        return new PhoneContactInviteSearch(new PhoneContactInviteSearch.PhoneContactListener() {
            @Override
            public void onContactsSynced() {

            }

            @Override
            public void onSyncNeeded() {

            }

            @Override
            public void onSearchResults(ArrayList<SearchBean> joinContacts, ArrayList<SearchBean> unjoinContacts) {
                joinedContacts = joinContacts;
                unjoinedContacts = unjoinContacts;

                // With both groups empty, only the no-data view is shown and the search bar stays
                // hidden, so there is nothing to filter.
                if (joinedContacts.size() == 0 && unjoinedContacts.size() == 0) {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.add_contact_no_more_data).setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);

                    //过滤已经添加过的成员
                    if (null != filterContacts && filterContacts.size() > 0) {
                        // Matches are collected first and removed after the loops, so the inner
                        // loops never remove from a list they are indexing. For example, a hidden
                        // entry of type 2 with userName "a1" drops every unjoined bean whose
                        // pcThirdID is "a1", and an entry of type 1 does the same in the joined
                        // group.
                        int filterSize = filterContacts.size();
                        List<SearchBean> unjoinFiList = new ArrayList<>();
                        List<SearchBean> joinFiList = new ArrayList<>();
                        for (int i = 0; i < filterSize; i++) {
                            PhoneFriendParcelable phoneFriend = filterContacts.get(i);
                            if (phoneFriend.contactType == 2) {
                                for (int j = 0; j < unjoinedContacts.size(); j++) {
                                    SearchBean bean = unjoinedContacts.get(j);
                                    PossibleFriend friend = bean.possfriend;
                                    if (TextUtils.equals(phoneFriend.userName, friend.getPcThirdID())) {
                                        unjoinFiList.add(bean);
                                    }
                                }
                            } else {
                                for (int j = 0; j < joinedContacts.size(); j++) {
                                    SearchBean bean = joinedContacts.get(j);
                                    PossibleFriend friend = bean.possfriend;
                                    if (TextUtils.equals(phoneFriend.userName, friend.getPcThirdID())) {
                                        joinFiList.add(bean);
                                    }
                                }
                            }
                        }
                        if (unjoinFiList.size() > 0) {
                            unjoinedContacts.removeAll(unjoinFiList);
                        }
                        if (joinFiList.size() > 0) {
                            joinedContacts.removeAll(joinFiList);
                        }
                    }
                    // The joined group goes in as search friends and the unjoined group as
                    // recommend friends; the marking loop below and the search watcher rely on
                    // this pairing.
                    contactAdapter.setSearchFriends(joinedContacts);
                    contactAdapter.setRecommendFriends(unjoinedContacts);
                    contactAdapter.notifyDataSetChanged();

                    //处理已经选中的联系人
                    if (selectedContacts.size() > 0) {
                        // Earlier picks are re-marked by setting isSelected on each adapter bean
                        // whose pcThirdID equals the pick's userName. Picks of type 0 are skipped,
                        // in line with returnSelectedContacts, which also drops them.
                        int size = selectedContacts.size();
                        for (int i = 0; i < size; i++) {
                            PhoneFriendParcelable phoneFriend = selectedContacts.get(i);
                            if (phoneFriend.contactType != 0) {
                                if (phoneFriend.contactType == 2) {
                                    ArrayList<SearchBean> fList = contactAdapter.getRecommendFriends();
                                    for (int j = 0; j < fList.size(); j++) {
                                        SearchBean bean = fList.get(j);
                                        PossibleFriend friend = bean.possfriend;
                                        if (TextUtils.equals(phoneFriend.userName, friend.getPcThirdID())) {
                                            bean.isSelected = true;
                                        }
                                    }
                                } else {
                                    ArrayList<SearchBean> fList = contactAdapter.getSearchFriends();
                                    for (int j = 0; j < fList.size(); j++) {
                                        SearchBean bean = fList.get(j);
                                        PossibleFriend friend = bean.possfriend;
                                        if (TextUtils.equals(phoneFriend.userName, friend.getPcThirdID())) {
                                            bean.isSelected = true;
                                        }
                                    }
                                }
                            }
                        }
                        contactAdapter.notifyDataSetChanged();
                        refreshSelectedView();
                    }
                }
                // The dialog opened in onCreate is closed on every result, empty or not.
                showWaitDialog(null, false);
            }

            @Override
            public void onError(int code, String message) {
                // Errors only close the dialog; the views stay as initViews left them, with the
                // search bar hidden.
                showWaitDialog(null, false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_select);

        // A recreated activity takes the lists from its saved state rather than the intent, so
        // picks made before recreation are kept. Either source lacks a key when that list was
        // empty, which the null checks below turn into empty lists.
        if (null != savedInstanceState) {
            selectedContacts = savedInstanceState.getParcelableArrayList(EXIST_CONTACT_LIST_KEY);
            filterContacts = savedInstanceState.getParcelableArrayList(EXIST_FILTER_CONTACT_LIST_KEY);
        } else {
            selectedContacts = getIntent().getParcelableArrayListExtra(EXIST_CONTACT_LIST_KEY);
            filterContacts = getIntent().getParcelableArrayListExtra(EXIST_FILTER_CONTACT_LIST_KEY);
        }
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        if (filterContacts == null) {
            filterContacts = new ArrayList<>();
        }
        // initViews has to run before the query, since onSearchResults uses contactAdapter,
        // contactListView and searchLayout, which it assigns.
        initViews();

        // The dialog stays up until onSearchResults or onError closes it.
        showWaitDialog(getString(R.string.msg_waiting), true);
        ((PhoneContactInviteSearch) getPresenter()).queryPhoneContacts();
    }

    private void initViews() {
        rightTextView = (TextView) findViewById(R.id.tv_right);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        phoneTmpListLayout = (RotateLayout) findViewById(R.id.phone_tmp_list_layout);
        selectedListView = (ListView) findViewById(R.id.hlistview);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        contactListView = (ExpandableListView) findViewById(R.id.listview);

        setTitle(R.string.add_btn_phonecontact);
        setBackClickListener(this);

        // The selected-list adapter starts with no data; refreshSelectedView assigns its list.
        selectedAdapter = new PhoneFriendListAdapter(this, null);
        selectedListView.setAdapter(selectedAdapter);

        contactAdapter = new InviteFriendAdapter2(this, true, true,
                getString(R.string.groupchat_create_phone_title_joined),
                getString(R.string.groupchat_create_phone_title_join));

        // Every group the adapter reports is expanded, and the group click listener returns true
        // to consume group taps, so the groups cannot be collapsed.
        contactListView.setGroupIndicator(null);
        contactListView.setAdapter(contactAdapter);
        for (int i = 0; i < contactAdapter.getGroupCount(); i++) {
            contactListView.expandGroup(i);
        }
        contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The search bar stays hidden until onSearchResults finds at least one contact.
        searchLayout.setVisibility(View.GONE);
        contactAdapter.setListener(new InviteFriendAdapter2.Listener() {
            @Override
            public void onItemSelected(PossibleFriend possibleFriend) {
                // Only contacts with a userName or a pcThirdID can be picked. A contact with a
                // userName becomes type 1 and one with only a pcThirdID type 2, which later
                // decides which group it is matched against and whether it is returned.
                if (null != possibleFriend && (!TextUtils.isEmpty(possibleFriend.getUserName()) || !TextUtils.isEmpty(possibleFriend.getPcThirdID()))) {
                    PhoneFriendParcelable phoneFriend = new PhoneFriendParcelable();
                    phoneFriend.recommendUserName = possibleFriend.getUserName();
                    phoneFriend.userName = possibleFriend.getPcThirdID();
                    if (!TextUtils.isEmpty(possibleFriend.getUserName())) {
                        phoneFriend.contactType = 1;
                    } else {
                        phoneFriend.contactType = 2;
                    }

                    // A tap toggles: if a pick with the same userName (the pcThirdID) exists it is
                    // removed and nothing is added; otherwise the new pick gets the nickname, sex
                    // and small avatar URL and is appended. The break after remove keeps the index
                    // loop from reading past the shortened list.
                    boolean isNeedAdd = true;
                    int selSize = selectedContacts.size();
                    for (int i = 0; i < selSize; i++) {
                        PhoneFriendParcelable mPhoneFriendParcelable = selectedContacts.get(i);
                        if (TextUtils.equals(mPhoneFriendParcelable.userName, phoneFriend.userName)) {
                            isNeedAdd = false;
                            selectedContacts.remove(i);
                            break;
                        }
                    }
                    if (isNeedAdd) {
                        phoneFriend.nickName = possibleFriend.getNickName();
                        phoneFriend.sex = possibleFriend.getSex();
                        phoneFriend.pcSmallImgUrl = possibleFriend.getPcSmallImgUrl();
                        selectedContacts.add(phoneFriend);
                    }
                    refreshSelectedView();
                }
            }

            @Override
            public void onAddFriend(PossibleFriend possibleFriend) {

            }

            @Override
            public void onInvite() {

            }

            @Override
            public void onItemClick(PossibleFriend possibleFriend) {
                // This runs the same toggle as onItemSelected, so a click and a selection change
                // the picks in the same way.
                if (null != possibleFriend && (!TextUtils.isEmpty(possibleFriend.getUserName()) || !TextUtils.isEmpty(possibleFriend.getPcThirdID()))) {
                    PhoneFriendParcelable phoneFriend = new PhoneFriendParcelable();
                    phoneFriend.recommendUserName = possibleFriend.getUserName();
                    phoneFriend.userName = possibleFriend.getPcThirdID();
                    if (!TextUtils.isEmpty(possibleFriend.getUserName())) {
                        phoneFriend.contactType = 1;
                    } else {
                        phoneFriend.contactType = 2;
                    }

                    boolean isNeedAdd = true;
                    int selSize = selectedContacts.size();
                    for (int i = 0; i < selSize; i++) {
                        PhoneFriendParcelable mPhoneFriendParcelable = selectedContacts.get(i);
                        if (TextUtils.equals(mPhoneFriendParcelable.userName, phoneFriend.userName)) {
                            isNeedAdd = false;
                            selectedContacts.remove(i);
                            break;
                        }
                    }
                    if (isNeedAdd) {
                        phoneFriend.nickName = possibleFriend.getNickName();
                        phoneFriend.sex = possibleFriend.getSex();
                        phoneFriend.pcSmallImgUrl = possibleFriend.getPcSmallImgUrl();
                        selectedContacts.add(phoneFriend);
                    }
                    refreshSelectedView();
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 实时搜索关键字
                String keyword = s.toString().trim();
                // The keyword is trimmed first, so whitespace alone counts as empty and restores
                // the full groups and leaves search mode.
                if (TextUtils.isEmpty(keyword)) {
                    contactAdapter.setRecommendFriends(unjoinedContacts);
                    contactAdapter.setSearchFriends(joinedContacts);
                    contactAdapter.notifyDataSetChanged();
                    contactAdapter.setSearchMode(false);
                } else {
                    // Matching is a case-sensitive substring test on headString. For headString
                    // "Wang Lei" and keyword "Lei", indexOf gives 5 and the span covers indexes 5
                    // to 8 with 8 excluded. The span is stored on the shared bean as
                    // displayNameBySearch, and matches go into new lists, so the full groups stay
                    // intact for when the keyword is cleared.
                    contactAdapter.setSearchMode(true);
                    ArrayList<SearchBean> searchListJoined = new ArrayList<>();
                    if (null != joinedContacts && joinedContacts.size() > 0) {
                        int joinSize = joinedContacts.size();
                        for (int i = 0; i < joinSize; i++) {
                            SearchBean bean = joinedContacts.get(i);
                            int index = bean.headString.indexOf(keyword);
                            if (index >= 0) {
                                SpannableString spannableString = new SpannableString(bean.headString);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coffee_deep)),
                                        index, keyword.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                bean.displayNameBySearch = spannableString;
                                searchListJoined.add(bean);
                            }
                        }
                    }
                    ArrayList<SearchBean> searchListUnjoined = new ArrayList<>();
                    if (null != unjoinedContacts && unjoinedContacts.size() > 0) {
                        int unjoinSize = unjoinedContacts.size();
                        for (int i = 0; i < unjoinSize; i++) {
                            SearchBean bean = unjoinedContacts.get(i);
                            int indexUnjoin = bean.headString.indexOf(keyword);
                            if (indexUnjoin >= 0) {
                                SpannableString spannableStringUnjoin = new SpannableString(bean.headString);
                                spannableStringUnjoin.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coffee_deep)),
                                        indexUnjoin, keyword.length() + indexUnjoin, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                bean.displayNameBySearch = spannableStringUnjoin;
                                searchListUnjoined.add(bean);
                            }
                        }
                    }
                    contactAdapter.setRecommendFriends(searchListUnjoined);
                    contactAdapter.setSearchFriends(searchListJoined);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
        // Any touch on the list, and any scroll state change below, hides the keyboard; returning
        // false lets the list still handle the touch itself.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                InputMethodUtil.hideSoftInput(searchEdit);
                return false;
            }
        });
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 隐藏键盘
                InputMethodUtil.hideSoftInput(searchEdit);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 刷新选中的联系人列表
     */
    void refreshSelectedView() {
        // The adapter gets the live selectedContacts list, then the list is measured with an
        // unspecified size to learn its natural width.
        selectedAdapter.phoneFriends = selectedContacts;
        selectedAdapter.notifyDataSetChanged();
        selectedListView.measure(0, 0);
        // Each slot is taken as that width plus 10, and contactCount is how many slots fit across
        // the screen. With a screen width of 1080 and a measured width of 120, contactWidth is 130
        // and contactCount 8; once 7 or more picks exist the wrapper is pinned to 1080 - 120 - 40
        // - 5 - 0 = 915 wide and 60 dp high, otherwise it wraps its content.
        int contactWidth = selectedListView.getMeasuredWidth() + 10;
        int contactCount = DisplayUtil.getScreenWidth() / contactWidth;
        // 选中的联系人较多时限制列表宽度
        if (selectedListView.getAdapter().getCount() >= contactCount - 1) {
            int selW = DisplayUtil.getScreenWidth() - selectedListView.getMeasuredWidth() - contactCount * 5 - 5 - contactCount % 2 * 5;
            int height = DisplayUtil.dp2px(60.0F);
            phoneTmpListLayout.setLayoutParams(new LinearLayout.LayoutParams(selW, height));
        } else {
            phoneTmpListLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 返回选中的联系人列表
     */
    private void returnSelectedContacts() {
        // 回传好友对象列表
        ArrayList<PhoneFriendParcelable> phoneFriendResultList = new ArrayList<>();
        // Picks whose contactType is 0 are dropped; every pick made on this screen has type 1 or
        // 2, so such entries only come from the caller's lists or saved state. The result is
        // RESULT_OK even when the list is empty.
        for (PhoneFriendParcelable temContact : selectedContacts) {
            if (temContact.contactType != 0) {
                phoneFriendResultList.add(temContact);
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(RESULT_KEY, phoneFriendResultList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the title bar back button is handled, and it returns the picks just as the back key
        // does.
        switch (view.getId()) {
            case R.id.rl_title_bar_back: // 返回按钮
                returnSelectedContacts();
                break;
            default:
                break;
        }
    }

    /**
     * 点击返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event returns the picks and finishes; returning false skips the
        // default back handling, while held-key repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnSelectedContacts();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty lists are not saved, and onCreate reads a missing key as an empty list.
        if (null != selectedContacts && selectedContacts.size() > 0) {
            outState.putParcelableArrayList(EXIST_CONTACT_LIST_KEY, selectedContacts);
        }
        if (null != filterContacts && filterContacts.size() > 0) {
            outState.putParcelableArrayList(EXIST_FILTER_CONTACT_LIST_KEY, filterContacts);
        }
    }
}
