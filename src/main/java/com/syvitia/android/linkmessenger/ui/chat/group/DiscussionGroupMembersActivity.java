/*
 * Lists the members of the discussion group named by the "groupId" extra. Group info and members
 * are read synchronously from the presenter. Tapping a row opens that member's profile. The list
 * is reloaded in onRestart, so changes made on screens opened from here show up on return.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.GroupMemberAdapter2;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.CreateGroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.DiscussionGroupPresenterImpl;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.ArrayList;

/**
 *	讨论组成员
 */
public class DiscussionGroupMembersActivity extends BaseActivity implements View.OnClickListener,
															AdapterView.OnItemClickListener,
															CreateGroupPresenter.MembersView{
	
	private Long groupId;
	private GroupInfo groupInfo;
	private ListView membersList;
	private GroupMemberAdapter2 membersAdapter;
	private ArrayList<GroupMemberInfo> members;
	
	@Override
	protected final Presenter createPresenter() {
		return new DiscussionGroupPresenterImpl(this);
	}
	
	public static void start(Context context, Long groupId) {
		Intent intent = new Intent();
		intent.setClass(context, DiscussionGroupMembersActivity.class);
		intent.putExtra("groupId", groupId);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which the check below rejects.
		groupId = getIntent().getLongExtra("groupId", 0L);
		if(groupId <= 0) {//讨论组groupid不能为空
			Toast.makeText(this, getString(R.string.group_profile_msg_get_info_null), Toast.LENGTH_SHORT).show();
			// finish() only schedules closing; the rest of onCreate still runs with this id.
			finish();
		}
		setContentView(R.layout.activity_discussion_group_members);
		setTitle(getString(R.string.discussion_group_setting_txt_members));
		showBackButton();
        
		groupInfo = ((CreateGroupPresenter)getPresenter()).getGroupInfo(groupId);
		
		membersList = (ListView)findViewById(R.id.lst_discussion_group_members);
		membersList.setOnItemClickListener(this);
		membersAdapter = new GroupMemberAdapter2(this, groupInfo);
		membersList.setAdapter(membersAdapter);
		
		//加载群成员
		loadMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter passed in through parent, so the row position maps
		// straight to a member.
		GroupMemberAdapter2 adapter = (GroupMemberAdapter2) parent.getAdapter();
		GroupMemberInfo memberInfo = adapter.getItem(position);

		ProfileNavigator.openProfile(this, memberInfo.getUserName(), memberInfo.getNickName(), 106);
	}

	@Override
	public void onClick(View v) {
	    v.getId();
	}
	
	private void loadMembers() {
		// The cast requires the presenter to return an ArrayList at runtime.
		members = (ArrayList<GroupMemberInfo>) ((CreateGroupPresenter)getPresenter()).getGroupMembers(groupId);
		membersAdapter.setData(members);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		loadMembers();
	}
	
}
