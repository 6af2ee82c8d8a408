package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

/**
 * Handles a click on a recent contact. Pick-only (-99) and html (-98) are checked before link
 * share, and anything else goes to confirmForward. chatType is set first because ForwardActivity$7
 * reads it to decide on a local forward.
 */
final class ForwardActivity$4 implements AdapterView.OnItemClickListener {
    final ForwardActivity activity;

    ForwardActivity$4(ForwardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend item = (Friend) activity.recentAdapter.getItem(position);
        if (activity.msgType == -99) {
            Intent intent = new Intent();
            intent.putExtra("result_username", item.getUserName());
            intent.putExtra("result_displayname", ContactNameUtil.getFriendDisplayName(item));
            // -1 is RESULT_OK.
            activity.setResult(-1, intent);
            activity.finish();
        } else if (activity.msgType == -98) {
            activity.forwardDialog.showForward(item.getUserName(), activity.htmlUrl, activity.msgContent,
                    activity.shareTitle);
        } else if (ShareHelper.isLinkShare(activity.getIntent())) {
            CoreManager2.getInstance().ensureReady();
            if (ChatUpdateModule.isGroupId(item.getUserName())) {
                activity.chatType = 2;
            } else {
                activity.chatType = 1;
            }
            activity.targetUserName = item.getUserName();
            activity.shareHelper.handleIntent(activity.getIntent());
            activity.shareHelper.loadContent();
            activity.shareHelper.showDialog();
        } else {
            CoreManager2.getInstance().ensureReady();
            if (ChatUpdateModule.isGroupId(item.getUserName())) {
                activity.chatType = 2;
            } else {
                activity.chatType = 1;
            }
            ForwardActivity.confirmForward(activity, item.getUserName(), ContactNameUtil.getFriendDisplayName(item));
        }
    }
}
