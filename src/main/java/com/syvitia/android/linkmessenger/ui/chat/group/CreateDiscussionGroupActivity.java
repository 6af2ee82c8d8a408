/*
 * A contact picker used to choose members for a new group or discussion or, in choose mode, to
 * pick one friend and return their user name. onCreate reads the launch extras, loads the friend
 * list from SearchPresenter, filters it into candidateFriends, and feeds that list to the contact
 * layout and the search adapter. Typing text hides the full list and runs a presenter search over
 * the candidates not yet selected. Picks from the contact list, the search results and the
 * phone-contact picker all collect in selectedContacts, and refreshSelection redraws the selected
 * strip and the title button. The right title button either returns the selection to the caller
 * (edit mode) or passes it to the next creation step.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.PhoneFriendListAdapter;
import com.syvitia.android.linkmessenger.adapter.SearchResultAdapter2;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.SelectPhoneContactActivity;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.contacts.contract.SearchView;
import com.syvitia.android.linkmessenger.ui.contacts.contract.impl.SearchPresenter;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.ui.widget.RotateLayout;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建讨论组和创建群组共用界面
 * 
 */
public class CreateDiscussionGroupActivity extends BaseActivity implements View.OnClickListener {

	private TextView rightTitleView;
	/**
	 * refreshSelection switches this container's layout params between a computed fixed width and
	 * wrap_content, depending on how many contacts are selected.
	 */
	RotateLayout tmpListLayout;
	/**已选择列表*/
	private ListView selectedListView;
	/**
	 * Holds both friend entries, matched by userName, and phone-contact entries. refreshSelection
	 * makes it the selected adapter's data, and it is what gets returned or passed on.
	 */
	ArrayList<PhoneFriendParcelable> selectedContacts = new ArrayList<>();
	private PhoneFriendListAdapter selectedAdapter;

	/**自动补齐列表*/
	EditText searchEditText;
	ListView searchListView;
	SearchResultAdapter2 searchAdapter;

	/**总的联系人列表*/
	ContactListLayout contactListLayout;
	RelativeLayout addPhoneContactsLayout;
	/**
	 * Read from the intent or from saved state, defaulting to 0. It is only passed through to
	 * CreateDiscussionGroupSecondActivity.
	 */
	private int groupType;
	/**
	 * True only when the action_mode extra is 1. The check boxes are then hidden, and the first
	 * friend tapped finishes the screen with a result.
	 */
	public boolean chooseMode;
	/**
	 * Friends from the passed edit list that resolved to a known Friend; buildCandidateList leaves
	 * them out. It stays null when there are no extras or when a chat_set_name was given.
	 */
	private ArrayList<Friend> existingFriends;
	ArrayList<Friend> candidateFriends = new ArrayList<>();
	private ArrayList<Friend> allFriends;
	/**
	 * Non-friend entries from the passed edit list, handed to the phone-contact picker.
	 */
	private ArrayList<PhoneFriendParcelable> phoneContacts;
	/**
	 * Scratch flag that only buildCandidateList uses, reset for each friend it checks.
	 */
	private boolean includeFriend = false;
	/**
	 * True when launched through startEditMembers. Done then returns the selection as a result,
	 * and back does not reopen the group-type screen.
	 */
	private boolean editMember = false;
	private String chatSetName = "";
	private Friend presetFriend;
	private boolean showPhoneContacts = false;

	/**
	 * Receives SearchPresenter callbacks; both methods do nothing once the activity is finishing.
	 */
	private SearchView.SearchListener searchCallback = new SearchView.SearchListener() {

		@Override
		public void showResults(List<SearchBean> searchBeans) {
			if (!isFinishing()) {
				searchAdapter.setData(searchBeans);
			}
		}

		// Reloads the friend list and rebuilds the candidates, then drops selected friend entries
		// whose userName no longer resolves. Phone-contact entries are kept. Deletions are
		// collected first and removed after the loop so the indexed walk stays valid.
		@Override
		public void onSearchReady() {
			if(!isFinishing()){
				getPresenter();
				allFriends = SearchPresenter.getFriendList();
				buildCandidateList();

				contactListLayout.setFriendList(candidateFriends);
				if (selectedContacts != null && selectedContacts.size() > 0) {
					int size = selectedContacts.size();
					List<PhoneFriendParcelable> deleteSets = new ArrayList<>();
					for (int i = 0; i < size; i++) {
						PhoneFriendParcelable phoneFriendParcelable = selectedContacts.get(i);
						//关联联系人才进行处理，电话联系人不处理
						if (phoneFriendParcelable != null && phoneFriendParcelable.contactType == PhoneFriendParcelable.CONTACT_TYPE_FRIEND && !TextUtils.isEmpty
								(phoneFriendParcelable.userName)) {
							getPresenter();
							Friend friend = SearchPresenter.findFriend(phoneFriendParcelable.userName);
							if (friend == null) {
								deleteSets.add(phoneFriendParcelable);
							}
						}
					}
					//删除不存在的好友
					if (deleteSets.size() > 0) {
						selectedContacts.removeAll(deleteSets);
					}
				}

				refreshSelection();
			}
		}
	};

	/**
	 * Starts with a friend preselected. When chat_set_name is non-empty, onCreate skips the
	 * edit-member extras entirely.
	 */
	public static void startWithChatSetName(Context context, String chatSetName) {
		Intent i = new Intent();
		i.setClass(context, CreateDiscussionGroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("chat_set_name",chatSetName);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * Sets action_mode to 1 so onCreate enables choose mode, and starts with request code 24; the
	 * result carries the picked user name under friend_name. The context must be an Activity
	 * because of the cast.
	 */
	public static void startForResult(Context context,int requestCode, int actionMode) {
		Intent i = new Intent();
		i.setClass(context, CreateDiscussionGroupActivity.class);
		i.putExtra("action_mode",1);
		((Activity) context).startActivityForResult(i,24);
	}

	/**
	 * Starts in create mode with the phone-contacts row shown.
	 */
	public static void startWithGroupType(Context context, int groupType) {
		Intent i = new Intent();
		i.putExtra("extrs_create_group_type",groupType);
		i.putExtra("extrs_isshow_phonecontacts",true);
		i.setClass(context, CreateDiscussionGroupActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * 添加联系人
	 * @param existList	传参数的联系人列表
	 * @param showPhoneContacts 是否显示手机联系人
	 */
	public static void startEditMembers(Context context,ArrayList<PhoneFriendParcelable> existList,boolean showPhoneContacts){
		// existList must be non-null. It is only stored when non-empty, so for an empty list
		// onCreate finds no list and leaves existingFriends and phoneContacts empty. The context
		// must be an Activity; the result arrives for request code 7.
		Intent i = new Intent();
		i.setClass(context, CreateDiscussionGroupActivity.class);
		Bundle bundle = new Bundle();
		if(existList.size()>0){
			bundle.putParcelableArrayList("extrs_selectedcontact_list", existList);
		}
		bundle.putBoolean("edit_member", true);
		i.putExtra("extrs_isshow_phonecontacts",showPhoneContacts);
		i.putExtras(bundle);
		((Activity) context).startActivityForResult(i,7);
	}
	
	@Override
	protected final Presenter createPresenter() {
		BasePresenter basePresenter = new SearchPresenter(searchCallback);
		basePresenter.autoResume = false;
		return basePresenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state restores only groupType and showPhoneContacts. action_mode and the other
		// extras are always read from the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_discussion_group);
		if (savedInstanceState != null) {
			groupType = savedInstanceState.getInt("extrs_create_group_type");
			showPhoneContacts = savedInstanceState.getBoolean("extrs_isshow_phonecontacts");
		} else {
			groupType = getIntent().getIntExtra("extrs_create_group_type", 0);
			showPhoneContacts = getIntent().getBooleanExtra("extrs_isshow_phonecontacts", false);
		}
		final int actionMode = getIntent().getIntExtra("action_mode",0);
		if(actionMode == 1){
			chooseMode = true;
			setTitle(R.string.card_choose_title_txt);
		} else {
			setTitle(R.string.groupchat_create_member_title_choice);
		}
		rightTitleView = (TextView) findViewById(R.id.tv_right);
		selectedListView = (ListView) findViewById(R.id.hlistview);
		contactListLayout = (ContactListLayout) findViewById(R.id.all_contact);
		searchEditText = (EditText) findViewById(R.id.auto_textView);
		tmpListLayout = (RotateLayout) findViewById(R.id.group_tmp_list_layout);
		searchListView = (ListView) findViewById(R.id.lv_searchlist);
		addPhoneContactsLayout = (RelativeLayout) findViewById(R.id.rl_add_phone_contacts);
		addPhoneContactsLayout.setOnClickListener(this);

		if(chooseMode){
			contactListLayout.setHideCheckBox(true);
		}

		if(showPhoneContacts){
			addPhoneContactsLayout.setVisibility(View.VISIBLE);
		}else{
			addPhoneContactsLayout.setVisibility(View.GONE);
		}

		setBackClickListener(this);
		setTitleRightClickListener(this);

		// A non-empty chat_set_name means a single preset friend. Otherwise each passed entry of
		// friend type is looked up by userName and silently dropped if not found, and every other
		// entry goes to phoneContacts.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chatSetName = bundle.getString("chat_set_name");
			//预设联系人不为空的时候,查找当前联系人
			if (chatSetName != null && !"".equals(chatSetName)) {
				getPresenter();
				presetFriend = SearchPresenter.findFriend(chatSetName);
			} else {
				editMember = bundle.getBoolean("edit_member",false);
				ArrayList<PhoneFriendParcelable> list = bundle.getParcelableArrayList("extrs_selectedcontact_list");
				existingFriends = new ArrayList<>();
				phoneContacts = new ArrayList<>();
				if(list!=null && list.size()>0){
					//实例化联系人Friend
					int size = list.size();
					for (int i = 0; i < size; i++) {
						PhoneFriendParcelable contactSerializable = list.get(i);
						//关联联系人
						if(contactSerializable.contactType==PhoneFriendParcelable.CONTACT_TYPE_FRIEND){
							getPresenter();
							Friend existFriend = SearchPresenter.findFriend(contactSerializable.userName);
							if(existFriend!=null){
								existingFriends.add(existFriend);
							}
						}else {
							phoneContacts.add(contactSerializable);
						}
					}
				}
			}
		}

		// Runs after existingFriends is filled, so members already in the edit list are excluded
		// from the candidates.
		getPresenter();
		allFriends = SearchPresenter.getFriendList();
		buildCandidateList();

		// The adapter starts with no data; refreshSelection later assigns selectedContacts to it.
		selectedAdapter = new PhoneFriendListAdapter(this, null);
		selectedListView.setAdapter(selectedAdapter);

		contactListLayout.setFriendListClear(candidateFriends);

		searchAdapter = new SearchResultAdapter2(this);
		// Until the user types, the search adapter holds every candidate.
		searchAdapter.setData(buildSearchBeans());
		searchListView.setAdapter(searchAdapter);

		searchListView.setOnItemClickListener(searchItemClickListener);
		contactListLayout.setContactViewListener(contactViewListener);
		// Returning false lets the list still handle the touch after the keyboard is hidden.
		searchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtil.hideSoftInput(searchEditText);
				return false;
			}
		});
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodUtil.hideSoftInput(searchEditText);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					contactListLayout.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
				} else {
					contactListLayout.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					//只在未选中的候选联系人中搜索
					ArrayList<Friend> localCandidateList = new ArrayList<>();
					localCandidateList.addAll(candidateFriends);
					if (selectedContacts != null && selectedContacts.size() > 0) {
						ArrayList<Friend> dels = new ArrayList<>();
						int selectedSize = selectedContacts.size();
						for (int i = 0; i < selectedSize; i++) {
							PhoneFriendParcelable phoneFriendParcelable = selectedContacts.get(i);
							if(phoneFriendParcelable.contactType==PhoneFriendParcelable.CONTACT_TYPE_FRIEND){
								int candSize = localCandidateList.size();
								for (int j = 0; j < candSize; j++) {
									Friend friend = localCandidateList.get(j);
									if(friend.getUserName().equals(phoneFriendParcelable.userName)){
										dels.add(friend);
										break;
									}
								}
							}
						}
						localCandidateList.removeAll(dels);
					}
					((SearchPresenter) getPresenter()).searchFriends(s.toString(), localCandidateList);
					searchAdapter.keyword = s.toString();
				}
			}
		});
		if (presetFriend != null) {
			contactListLayout.toggleSelection(presetFriend);
		}
		// The initial title state; with nothing selected it shows btn_ok, while refreshSelection
		// shows btn_complete in the same case.
		if (selectedContacts.size() > 0) {
			rightTitleView.setTextColor(getResources().getColor(R.color.title_yellow));
			String finishText = getString(R.string.groupchat_create_member_btn_done, String.valueOf(selectedContacts.size()));
			setTitleRightText(finishText);
		} else {
			rightTitleView.setTextColor(getResources().getColor(R.color.gray));
			setTitleRightText(R.string.btn_ok);
		}
		rightTitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 构建候选列表
	 */
	private void buildCandidateList() {
		candidateFriends.clear();
		for(Friend friend: allFriends) {
			includeFriend =true;
			do {
				//过滤掉关联群组
				if (ContactNameUtil.isGroupLinkContact(friend)) {
					includeFriend = false;
					break;
				}
				if(existingFriends!=null){
					for(Friend existingFriend: existingFriends) {
						if(existingFriend!=null&&friend.getUserName().equals(existingFriend.getUserName())){
							includeFriend=false;
							break;
						}
					}
					// Leaves the do block after the existing-friend scan; includeFriend already
					// holds the outcome.
					break;
				}

			} while (false);

			if(includeFriend){
				candidateFriends.add(friend);
			}
		}
	}

	/**
	 * Only results that carry a friend are toggled. The selection change is applied through the
	 * contact layout, not here.
	 */
	private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final SearchBean bean = (SearchBean) parent.getAdapter().getItem(position);
			if (bean.friend != null) {
				contactListLayout.toggleSelection(bean.friend);
			}

		}
	};

	private ContactListLayout.ContactViewListener contactViewListener = new ContactListLayout.ContactViewListener() {

		// Clears the search text and hides the keyboard first. In choose mode it returns the user
		// name at once. Otherwise friend.isSelect is read as the new state: false removes the
		// first matching friend entry, and true appends a new entry, so duplicates are not checked
		// here.
		@Override
		public void onFriendSelected(Friend friend) {
			if (isFinishing()) {
				return;
			}
			if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
				searchEditText.setText("");
			}
			InputMethodUtil.hideSoftInput(searchEditText);
			if (chooseMode) {
				// choose a card and return to caller
				Intent i = new Intent();
				i.putExtra("friend_name",friend.getUserName());
				setResult(RESULT_OK, i);
				finish();
			} else {
				if(!friend.isSelect){
					int contactsSize = selectedContacts.size();
					for (int i = 0; i < contactsSize; i++) {
						PhoneFriendParcelable itemSerializable = selectedContacts.get(i);
						if(itemSerializable.contactType==PhoneFriendParcelable.CONTACT_TYPE_FRIEND&&!TextUtils.isEmpty(friend.getUserName()) && friend
								.getUserName().equals(itemSerializable.userName)){
							// break stops the loop right after the removal, so the loop does not
							// go on past the list that has just shrunk.
							selectedContacts.remove(i);
							break;
						}

					}
				}else{
					selectedContacts.add(PhoneFriendParcelable.getPhoneFriendSerializable(friend));
				}
				refreshSelection();
			}
		}

		@Override
		public void onSearchResultCount(int count) {

		}

		@Override
		public void onListScrolled() {
			InputMethodUtil.hideSoftInput(searchEditText);
		}
	};

	/**
	 * Measures the selected list with unspecified size specs and estimates how many items of that
	 * width fit across the screen. For example, with a screen of 1080 and a measured width of 200:
	 * firstW is 210 and lineNum is 5. With 4 or more items, w = 1080 - 200 - 25 - 5 - 5 = 845, at
	 * a height of 60dp; otherwise the container wraps its content.
	 */
	private void refreshSelection() {
		selectedAdapter.phoneFriends = selectedContacts;
		selectedAdapter.notifyDataSetChanged();
		selectedListView.measure(0, 0);
		int firstW = selectedListView.getMeasuredWidth() + 10;
		int lineNum = DisplayUtil.getScreenWidth()/firstW;
		if(selectedListView.getAdapter().getCount()>=lineNum-1){
			int w = DisplayUtil.getScreenWidth()-selectedListView.getMeasuredWidth()-lineNum*5- 5-(lineNum%2)*5;
			int h = DisplayUtil.dpToPx(60.0F);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
			tmpListLayout.setLayoutParams(layoutParams);
		}else{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
					.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tmpListLayout.setLayoutParams(layoutParams);
		}
		// In choose mode the title button is left unchanged.
		if (!chooseMode) {
			if (selectedContacts.size() > 0) {
				rightTitleView.setTextColor(getResources().getColor(R.color.title_yellow));
				String finishText = getString(R.string.groupchat_create_member_btn_done, String.valueOf(selectedContacts.size()));
				setTitleRightText(finishText);
			} else {
				rightTitleView.setTextColor(getResources().getColor(R.color.gray));
				setTitleRightText(R.string.btn_complete);
			}
			rightTitleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_bar_back:
				if(!editMember){
					CreateDiscussionGroupTypeActivity.start(this);
				}
				finish();
				break;
			case R.id.rl_add_phone_contacts:
				//添加手机联系人
				SelectPhoneContactActivity.start(this, 9, selectedContacts, phoneContacts);
				StatisticsAgent.getInstance().onEvent("01001004");
				break;
			case R.id.tv_right:
				StatisticsAgent.getInstance().onEvent("01000004");
				if(editMember){
					Intent intent = getIntent();
					Bundle extras = new Bundle();
					// The result is written onto the launching intent under
					// result_selectcontact_list.
					intent.putParcelableArrayListExtra("result_selectcontact_list", selectedContacts);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					if (selectedContacts.size() > 0) {
						CreateDiscussionGroupSecondActivity.start(this,groupType,selectedContacts);
						finish();
					}
				}
				break;
		}
	}

	/**
	 * Wraps each candidate in a SearchBean for the initial search list.
	 */
	private ArrayList<SearchBean> buildSearchBeans() {
		ArrayList<SearchBean> items = new ArrayList<>();
		for (Friend cs : candidateFriends) {
			SearchBean sb = new SearchBean(cs);
			items.add(sb);
		}
		return items;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("extrs_create_group_type",groupType);
		outState.putBoolean("extrs_isshow_phonecontacts", showPhoneContacts);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 9 && data != null) {
			ArrayList<PhoneFriendParcelable> list = data.getParcelableArrayListExtra("result_selected_contact_list");
			if(selectedContacts.size()>0){
				List<PhoneFriendParcelable> deleteSets = new ArrayList<>();
				int size = selectedContacts.size();
				for (int i = 0; i < size; i++) {
					PhoneFriendParcelable phoneFriendParcelable = selectedContacts.get(i);
					if(phoneFriendParcelable.contactType!=PhoneFriendParcelable.CONTACT_TYPE_FRIEND){
						deleteSets.add(phoneFriendParcelable);
					}
				}
				if (deleteSets.size()>0) {
					selectedContacts.removeAll(deleteSets);
				}
			}
			if(list!=null&&list.size()>0){
				selectedContacts.addAll(list);
			}
			refreshSelection();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				KeyEvent.ACTION_DOWN) {
			if(!editMember){
				CreateDiscussionGroupTypeActivity.start(this);
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
