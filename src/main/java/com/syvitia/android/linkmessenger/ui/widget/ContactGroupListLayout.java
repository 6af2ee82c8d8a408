/*
 * Inflates a shared contact-list layout holding a ListView and a SideBar letter index, and shows
 * group members through a GroupMemberAdapter built on visibleMembers. setGroupMemberInfoList
 * copies the given members into both member lists, notifies the adapter, then rebuilds the side
 * bar letters from the visible members. Touching a side bar letter scrolls the list to that
 * section. Tapping a row toggles the member's isSelect flag, passes the member to the registered
 * OnMemberSelectedListener, and updates that row's checkbox directly.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.GroupMemberAdapter;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.ArrayList;
import java.util.List;

// 联系人列表
public class ContactGroupListLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	ListView listView;
	private SideBar sideBar;
	public GroupMemberAdapter adapter;

	private OnMemberSelectedListener contactViewListener;

	// 联系人列表数据
	private List<GroupMemberInfo> groupMembers = new ArrayList<>();
	/**
	 * The adapter receives this list instance at construction, so updates clear and refill it in
	 * place instead of assigning a new list.
	 */
	private List<GroupMemberInfo> visibleMembers = new ArrayList<>();

	public ContactGroupListLayout(Context context) {
		super(context);
		initView(context);
	}

	public ContactGroupListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ContactGroupListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ContactGroupListLayout(Context context, AttributeSet attrs, int defStyle,
								  int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context);
	}

	// 初始化联系人View
	private void initView(Context context) {
		// Inflated with no parent and then added with addView, so the inflated root becomes the
		// single child of this RelativeLayout.
		View layoutView = View.inflate(context, R.layout.layout_common_contact_list, null);
		listView = (ListView) layoutView.findViewById(R.id.lv_contact);
		sideBar = (SideBar) layoutView.findViewById(R.id.contacts_sort_sidrbar);
		adapter = new GroupMemberAdapter(visibleMembers, getContext(), this);
		listView.setAdapter(adapter);
		addView(layoutView);

		// 右侧搜索条回调
		sideBar.setOnTouchingLetterChangedListener(s -> {
			// The touched letter is turned into a section order with textToOrderRu, and the
			// adapter maps that order to a list position.
			int position = adapter.getPositionForSection(ContactSortUtils.textToOrderRu(s));
			// 滚动联系人列表
			if (position + 1 != -1 && position + 1 < adapter.getCount()) {
				listView.setSelection(position + 1);
			}

		});
		// Both callbacks are empty, so scrolling triggers nothing in this layout.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(this);
		// visibleMembers is still empty here, so the side bar starts out hidden.
		updateSideBar();
	}

	// 根据联系人数量修改侧滑栏可见性
	private void updateSideBar() {
		if(visibleMembers.isEmpty()){
			sideBar.setVisibility(View.GONE);
		} else {
			sideBar.setVisibility(View.VISIBLE);
			if (sideBar != null) {
				List<GroupMemberInfo> memberInfoList = visibleMembers;
				// The language code is read once per refresh and chooses which ordering function
				// fills firstLetterInt.
				String code=   ConfigManager.getInstance().getLanguageCode();
				List<String> order = new ArrayList<>();
				// Each member's firstLetterInt is overwritten, then mapped back to a letter; a
				// letter is appended only when it differs from the last one added. For example,
				// members whose letters come out A, A, B, A give [A, B, A], so the letters are
				// unique only when members arrive grouped by letter.
				for (GroupMemberInfo memberInfo : memberInfoList) {
					if(code.equals("ru")) {
						memberInfo.firstLetterInt = ContactSortUtils.textToOrderRu(memberInfo.getNickName());
					} else {
						memberInfo.firstLetterInt = ContactSortUtils.letterToOrder(memberInfo.getNickName());
					}
					String firstLetter = ContactSortUtils.orderToLetters(memberInfo.firstLetterInt);
					if (order.isEmpty()) {
						order.add(firstLetter);
					} else if (!order.get(order.size() - 1).equals(firstLetter)) {
						order.add(firstLetter);
					}
				}
				String[] letters = new String[order.size()];
				order.toArray(letters);
				sideBar.setSpell(letters);
				sideBar.invalidate();
			}
		}
	}

	// 刷新联系人列表 同时清除已选中状态
	public void setGroupMemberInfoListClear(List<GroupMemberInfo> groupInfoList) {
		// Clears the flag on the caller's objects; the same objects are then copied into the
		// lists, so every row starts unchecked.
		for (GroupMemberInfo groupMemberInfo : groupInfoList) {
			groupMemberInfo.isSelect = false;
		}
		setGroupMemberInfoList(groupInfoList);
	}

	// 刷新联系人列表
	public void setGroupMemberInfoList(List<GroupMemberInfo> groupMembers) {
		this.groupMembers.clear();
		this.groupMembers.addAll(groupMembers);
		this.visibleMembers.clear();
		this.visibleMembers.addAll(groupMembers);
		adapter.notifyDataSetChanged();
		updateSideBar();
	}

	public void setHideCheckBox(boolean hide) {
		// Unlike ContactListLayout.setHideCheckBox, no data change notification follows the
		// assignment.
		adapter.checkBoxHidden = hide;
	}

	// region Getters and Setters

	public OnMemberSelectedListener getContactViewListener() {
		return contactViewListener;
	}

	public void setContactViewListener(OnMemberSelectedListener contactViewListener) {
		this.contactViewListener = contactViewListener;
	}

	// endregion

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The checkbox is found in the clicked row view itself, so only that row is updated and
		// the adapter is not notified.
		CheckBox checkBox = (CheckBox) ViewFinder.findViewCached(view, R.id.contacts_checkBox);
		GroupMemberInfo groupMembers = (GroupMemberInfo) adapterView.getAdapter().getItem(position);
		// The flag is toggled before the listener runs, so the listener sees the new state.
		groupMembers.isSelect = !groupMembers.isSelect;
		onMemberSelected(groupMembers);
		checkBox.setChecked(groupMembers.isSelect);
	}


	// region Event Handlers

	public final void onMemberSelected(GroupMemberInfo groupMemberInfo) {
		// With no listener registered, a click only flips the flag and the checkbox.
		if (contactViewListener != null) {
			contactViewListener.onMemberSelected(groupMemberInfo);
		}
	}

	// endregion

	public interface OnMemberSelectedListener {
		void onMemberSelected(GroupMemberInfo groupMemberInfo);
	}

}
