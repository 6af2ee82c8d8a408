/*
 * Shows friends in the shared contact-list layout through a ContactListAdapter built on
 * visibleFriends, with a SideBar letter index. allFriends holds the full set and visibleFriends
 * the shown subset: setFriendList fills both, while filterFriends rebuilds only visibleFriends
 * from allFriends and a search result. After every change the adapter is notified and the side bar
 * letters are rebuilt. A ContactViewListener receives selection toggles, the size of each filter
 * result, and scroll-state changes; the static helpers sort friends and clear their selection
 * flags.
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
import com.syvitia.android.linkmessenger.adapter.ContactListAdapter;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.android.linkmessenger.utils.ViewFinder;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactSortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 联系人列表
public class ContactListLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	ListView listView;
	private SideBar sideBar;
	public ContactListAdapter adapter;

	ContactViewListener contactViewListener;

	// 联系人列表数据
	public List<Friend> allFriends = new ArrayList<>();
	/**
	 * This instance is handed to the adapter, so every update clears and refills it rather than
	 * replacing it.
	 */
	public List<Friend> visibleFriends = new ArrayList<>();

	public ContactListLayout(Context context) {
		super(context);
		initView(context);
	}

	public ContactListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ContactListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ContactListLayout(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context);
	}

	// 初始化联系人View
	private void initView(Context context) {
		View layoutView = View.inflate(context, R.layout.layout_common_contact_list, null);
		listView = (ListView) layoutView.findViewById(R.id.lv_contact);
		sideBar = (SideBar) layoutView.findViewById(R.id.contacts_sort_sidrbar);
		adapter = new ContactListAdapter(visibleFriends, getContext(), this);
		listView.setAdapter(adapter);
		addView(layoutView);

		// 右侧搜索条回调
		sideBar.setOnTouchingLetterChangedListener(s -> {
			// Same lookup as the group list: the letter becomes an order via textToOrderRu and the
			// adapter gives that section's position.
			int position = adapter.getPositionForSection(ContactSortUtils.textToOrderRu(s));
			// 滚动联系人列表
			if (position + 1 != -1 && position + 1 < adapter.getCount()) {
				// The row after the section position is selected, only when it is below the
				// adapter's item count.
				listView.setSelection(position + 1);
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll-state change, including the return to idle, calls onListScrolled.
				if (contactViewListener != null) {
					contactViewListener.onListScrolled();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(this);
		updateSideBar();
	}

	// 根据联系人数量修改侧滑栏可见性
	public final void updateSideBar() {
		// With no visible friends, for instance after a search that matched nothing, the side bar
		// is hidden.
		if(visibleFriends.isEmpty()){
			sideBar.setVisibility(View.GONE);
		} else {
			sideBar.setVisibility(View.VISIBLE);
			if (sideBar != null) {
				// Letters come from the visible subset, so after filtering the index offers only
				// letters present in the results.
				List<String> spells = ContactHelper.getFirstLetters(visibleFriends);
				String[] letters = new String[spells.size()];
				spells.toArray(letters);
				sideBar.setSpell(letters);
				sideBar.invalidate();
			}
		}
	}

	// 刷新联系人列表 同时清除已选中状态
	public void setFriendListClear(List<Friend> friendList) {
		// Flags are cleared on the caller's objects before they are copied in, so the list shows
		// them all unchecked.
		clearSelection(friendList);
		setFriendList(friendList);
	}

	// 刷新联系人列表
	public void setFriendList(List<Friend> friendList) {
		this.allFriends.clear();
		this.allFriends.addAll(friendList);
		this.visibleFriends.clear();
		this.visibleFriends.addAll(friendList);
		adapter.notifyDataSetChanged();
		updateSideBar();
	}

	// 按分组排序联系人: 特别关注在前, 其余按索引字母
	public static void sortFriends(List<Friend> friendList) {
		// A stable sort, so friends keep their order within a group; equal firstLetterInt values
		// end up adjacent, which the section headers of the adapter rely on.
		Collections.sort(friendList, (a, b) -> a.isSpecial != b.isSpecial ? (a.isSpecial ? -1 : 1)
				: Integer.compare(a.firstLetterInt, b.firstLetterInt));
	}

	// 清除选中状态
	public static void clearSelection(List<Friend> friendList) {
		// Works on the objects themselves, so any other list holding the same Friend instances
		// sees the cleared flags.
		for (Friend friend : friendList) {
			friend.isSelect = false;
		}
	}

	// 根据搜索结果过滤联系人列表
	public final void filterFriends(String filterStr, List<Friend> result) {
		// A null allFriends skips this branch. When it is empty, the field is made to refer to the
		// list returned by getCachedFriendList, so a later setFriendList clears and refills that
		// returned object.
		if (allFriends != null && allFriends.size() == 0) {
			allFriends = ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
		}

		// The returned list becomes the new visible subset; allFriends itself is left unchanged,
		// so a later filter starts again from the full set.
		List<Friend> filterFriends = ContactHelper.filterFriends(allFriends, result, filterStr);

		visibleFriends.clear();
		visibleFriends.addAll(filterFriends);
		adapter.notifyDataSetChanged();
		updateSideBar();

		// 回调搜索结果数量
		if (contactViewListener != null) {
			// The count is reported after the adapter and side bar have already been refreshed.
			contactViewListener.onSearchResultCount(filterFriends.size());
		}
	}

	public void setHideCheckBox(boolean hide) {
		// The flag is stored in the adapter's checkable field and the adapter is notified, so
		// visible rows rebind at once.
		adapter.checkable = hide;
		adapter.notifyDataSetChanged();
	}

	// region Getters and Setters

	public ContactViewListener getContactViewListener() {
		return contactViewListener;
	}

	public void setContactViewListener(ContactViewListener contactViewListener) {
		this.contactViewListener = contactViewListener;
	}

	// endregion

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the tapped row's checkbox is updated; the adapter is not notified.
		CheckBox checkBox = (CheckBox) ViewFinder.findViewCached(view, R.id.contacts_checkBox);
		Friend friend = (Friend) adapterView.getAdapter().getItem(position);
		// Toggled before the listener call so the listener sees the new state.
		friend.isSelect = !friend.isSelect;
		onFriendSelected(friend);
		checkBox.setChecked(friend.isSelect);
	}

	// region Event Handlers

	public final void onFriendSelected(Friend friend) {
		if (contactViewListener != null) {
			contactViewListener.onFriendSelected(friend);
		}
	}

	/**
	 * For toggles that do not come from a row click: with no row view at hand, the whole adapter
	 * is notified to redraw the checkbox.
	 */
	public final void toggleSelection(Friend friend) {

		friend.isSelect = !friend.isSelect;
		onFriendSelected(friend);
		adapter.notifyDataSetChanged();
	}

	// endregion

	public interface ContactViewListener {
		void onFriendSelected(Friend friend);

		void onSearchResultCount(int resultCount);

		void onListScrolled();
	}

}
