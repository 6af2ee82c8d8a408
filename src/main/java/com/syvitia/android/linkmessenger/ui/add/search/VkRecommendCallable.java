/*
 * Builds the two lists for the VK friend screen. friendBeans gets stored type-11 possible friends
 * that have no pending friend request. inviteBeans gets VK friends from the presenter's last load
 * that are not already in friendBeans. Entries already shown in friendBeans are removed from
 * presenter.possibleVkFriends, so that map shrinks on each run.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public final class VkRecommendCallable implements Callable {

    final VkFriendPresenter presenter;
    final ArrayList friendBeans;
    final ArrayList inviteBeans;

    public VkRecommendCallable(VkFriendPresenter presenter, ArrayList friendBeans, ArrayList inviteBeans) {
        this.presenter = presenter;
        this.friendBeans = friendBeans;
        this.inviteBeans = inviteBeans;
    }


    @Override
    public Object call() throws Exception {
        Context context = presenter.getContext();
        if (friendBeans != null) {
            // Only friendBeans is cleared here; inviteBeans keeps whatever it already held.
            friendBeans.clear();
            String recommendText = context.getString(R.string.contact_recommend_txt_vk);
            List<PossibleFriend> possibleFriends = VkFriendPresenter.getPossibleFriends();
            List<RequestFriend> requestFriends = ImCoreProvider.getInstance().getRequestFriendModule().getRequestFriendList();
            // User names with a pending friend request are excluded from the recommendations.
            HashSet<String> requestUserNames = new HashSet<>();
            for (RequestFriend requestFriend : requestFriends) {
                requestUserNames.add(requestFriend.getUserName());
            }
            if (possibleFriends != null && possibleFriends.size() > 0) {
                for (PossibleFriend friend : possibleFriends) {
                    // 11: VK contact type
                    if (friend != null && !requestUserNames.contains(friend.getUserName())
                            && friend.getContactType().intValue() == 11) {
                        String vkName = ImCoreProvider.getInstance().getVkFriendModule().getVkFriendName(friend.getPcThirdID());
                        SearchBean bean = new SearchBean(friend);
                        // The title falls back from the VK module's stored name, to the
                        // bracket-stripped nickname, to the bare VK id.
                        if (TextUtils.isEmpty(vkName)) {
                            if (TextUtils.isEmpty(friend.getNickName())) {
                                bean.headString = friend.getPcThirdID();
                            } else {
                                bean.headString = ContactNameUtil.stripBrackets(friend.getNickName());
                            }
                        } else {
                            bean.headString = vkName;
                        }
                        bean.secondString = ContactNameUtil.stripBrackets(friend.getNickName());
                        bean.inviteAvatarUrl = ImCoreProvider.getInstance().getVkFriendModule().getVkFriendPhoto(friend.getPcThirdID());
                        friendBeans.add(bean);
                        // Each recommended possible friend also gets the recommendation text as
                        // its content.
                        friend.setContent(recommendText);
                    }
                }
            }
        }
        // Nothing is added to inviteBeans when the last friend load left no unlinked VK ids.
        if (presenter.possibleVkFriends != null && presenter.possibleVkFriends.size() > 0) {
            // Drop VK friends that are already listed
            for (int i = 0, size = friendBeans == null ? 0 : friendBeans.size(); i < size; i++) {
                SearchBean bean = (SearchBean) friendBeans.get(i);
                if (bean != null && bean.possfriend != null) {
                    String pcThirdID = bean.possfriend.getPcThirdID();
                    if (!TextUtils.isEmpty(pcThirdID)) {
                        // VK friends already shown as recommendations are removed from the
                        // presenter's map, so they are not also offered for invite.
                        presenter.possibleVkFriends.remove(pcThirdID);
                    }
                }
            }
            if (presenter.possibleVkFriends != null && presenter.possibleVkFriends.size() > 0) {
                for (String vkId : presenter.possibleVkFriends.keySet()) {
                    boolean listed = false;
                    for (int i = 0, size = friendBeans == null ? 0 : friendBeans.size(); i < size; i++) {
                        SearchBean bean = (SearchBean) friendBeans.get(i);
                        if (bean != null && bean.possfriend != null && vkId.equals(bean.possfriend.getPcThirdID())) {
                            listed = true;
                            break;
                        }
                    }
                    // Unlisted VK friends become invite rows titled with the "first last" nickname
                    // built by the listener, with no second line.
                    if (!listed) {
                        PossibleFriend friend = presenter.possibleVkFriends.get(vkId);
                        SearchBean bean = new SearchBean(friend);
                        bean.headString = friend.getNickName();
                        bean.secondString = null;
                        bean.inviteAvatarUrl = ImCoreProvider.getInstance().getVkFriendModule().getVkFriendPhoto(friend.getPcThirdID());
                        inviteBeans.add(bean);
                    }
                }
            }
        }
        return null;
    }
}
