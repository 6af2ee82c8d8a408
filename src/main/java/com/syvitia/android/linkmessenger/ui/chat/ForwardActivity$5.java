package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

/**
 * Same dispatch as ForwardActivity$4, for search rows that hold a friend or a group; the friend is
 * checked first. In pick mode a row with neither still returns RESULT_OK, without extras. chatType
 * comes from the row kind, not from isGroupId.
 */
final class ForwardActivity$5 implements AdapterView.OnItemClickListener {
    final ForwardActivity activity;

    ForwardActivity$5(ForwardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchBean bean = activity.searchAdapter.getItemAt(position);
        Friend friend = bean.friend;
        GroupInfo groupInfo = bean.groupInfo;
        if (activity.msgType == -99) {
            Intent intent = new Intent();
            if (friend != null) {
                intent.putExtra("result_username", friend.getUserName());
                intent.putExtra("result_displayname", ContactNameUtil.getFriendDisplayName(friend));
            } else if (groupInfo != null) {
                intent.putExtra("result_username", groupInfo.getGroupUserName());
                intent.putExtra("result_displayname", groupInfo.getGroupNickName());
            }
            activity.setResult(-1, intent);
            activity.finish();
        } else if (activity.msgType == -98) {
            if (friend != null) {
                activity.forwardDialog.showForward(friend.getUserName(), activity.htmlUrl, activity.msgContent,
                        activity.shareTitle);
            } else if (groupInfo != null) {
                activity.forwardDialog.showForward(groupInfo.getGroupUserName(), activity.htmlUrl,
                        activity.msgContent, activity.shareTitle);
            }
        } else if (ShareHelper.isLinkShare(activity.getIntent())) {
            if (friend != null) {
                activity.chatType = 1;
                // targetUserName must be set before the share dialog, because onShareConfirmed
                // sends to it.
                activity.targetUserName = friend.getUserName();
            } else if (groupInfo != null) {
                activity.chatType = 2;
                activity.targetUserName = groupInfo.getGroupUserName();
            }
            activity.shareHelper.handleIntent(activity.getIntent());
            activity.shareHelper.loadContent();
            activity.shareHelper.showDialog();
        } else if (friend != null) {
            activity.chatType = 1;
            ForwardActivity.confirmForward(activity, friend.getUserName(), ContactNameUtil.getFriendDisplayName(friend));
        } else if (groupInfo != null) {
            activity.chatType = 2;
            ForwardActivity.confirmForward(activity, groupInfo.getGroupUserName(), groupInfo.getGroupNickName());
        }
    }
}
