/*
 * Deletes a batch of contacts from local storage. The friend rows go in one transaction, then the
 * matching friend requests are removed. After that, each user's chat history and stored user info
 * are removed one user at a time.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.FriendDao;
import com.syvitia.logging.TimeUtil;
import com.syvitia.logging.Logger;

import java.util.ArrayList;

public final class ContactHelper {

    /**
     * Looks up the current user session's friend DAO on every call instead of caching it.
     */
    public static final FriendDao getFriendDao() {
        return CoreManager2.getInstance().getDatabaseModule().getUserDaoSession().friendDao;
    }

    public static final void deleteContacts(ArrayList<String> arrFriend) {
        if (arrFriend != null && arrFriend.size() != 0) {
            String[] strFriends = new String[arrFriend.size()];
            getFriendDao().deleteByKeyInTx(arrFriend.toArray(strFriends));// 删除本地好友

            // strFriends is exactly the list's size, so toArray fills it in place, and it already
            // holds the names when passed here.
            CoreManager2.getInstance().getRequestFriendModule().deleteRequestFriends(strFriends);// 删除对方请求我加为好友的信息
            for (String mUserName : arrFriend) {
                // An exception from clearChatHistory skips that user's user-info deletion, so that
                // row stays in place.
                try {
                    Logger.print("ContactDelete,Time====" + TimeUtil.now() + "; mUserName =" + mUserName);

                    CoreManager2.getInstance().getChatModule().clearChatHistory(mUserName);// 删除聊天信息
                    CoreManager2.getInstance().getFriendManager().getUserInfoDao().deleteByKey(mUserName);
                } catch (Exception e) {
                    // a failure for one user does not stop deleting the others
                }
            }
        }
    }
}
