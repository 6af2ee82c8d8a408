/*
 * Applies a native verify-user response to local storage, then dispatches the waiting callback.
 * The userName field holds the UUID string that ContactVerifyManager.verifyUser registered in
 * pendingCallbacks, not a contact name. A successful opcode 3 response marks each accepted user's
 * say-hello and request rows with opcode 3. Code -11 deletes the listed users from the request and
 * possible-friend tables. The callback is then taken from the map and run on the UI thread through
 * VerifyUserResultTask.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.im.core.storage.contact.UserSearchCallback;

import bolts.Task;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class VerifyUserResponseTask implements Callable {
    final ContactVerifyManager manager;
    final String userName;
    final VerifyUserResponse response;

    public VerifyUserResponseTask(ContactVerifyManager manager, VerifyUserResponse response, String userName) {
        this.manager = manager;
        this.response = response;
        this.userName = userName;
    }

    @Override
    public final Object call() throws Exception {
        if (response.nRetCode == 0) {
            // Only entries with iRet 0 are handled. deleteSayHello gets no fallback row, so users
            // with no live say-hello row get nothing written.
            if (response.iOpcode == 3) {
                ArrayList<String> userNames = new ArrayList<String>();
                for (UserResultInfo info : response.userResultList) {
                    if (info.iRet == 0) {
                        userNames.add(info.strUserName);
                        manager.deleteSayHello(info.strUserName, null);
                    }
                }
                // All collected names are marked in one batch after the loop.
                manager.deleteRequestFriends(userNames.toArray(new String[userNames.size()]));
            }
        } else if (response.nRetCode == -11) {
            ArrayList<String> userNames = new ArrayList<String>();
            for (UserResultInfo info : response.userResultList) {
                if (info.iRet == -11) {
                    userNames.add(info.strUserName);
                }
            }
            // Adds the response's top-level user name too, unless it is empty or already listed,
            // so it is removed even when it is absent from userResultList.
            if (!TextUtils.isEmpty(response.strUserName) && !userNames.contains(response.strUserName)) {
                userNames.add(response.strUserName);
            }
            String[] blackUsernames = userNames.toArray(new String[userNames.size()]);
            manager.getRequestFriendDao().deleteByKeyInTx(blackUsernames);
            ContactModule contactModule = manager.core.getContactModule();
            // Possible-friend rows are deleted only when at least one name was collected.
            if (blackUsernames != null && blackUsernames.length > 0) {
                contactModule.core.getDbManager().getUserDaoSession().possibleFriendDao.deleteByKeyInTx(blackUsernames);
            }
        }

        if (!TextUtils.isEmpty(userName)) {
            // UUID.fromString throws IllegalArgumentException if the string is not in UUID form.
            UUID unique = UUID.fromString(userName);
            UserSearchCallback callback = manager.pendingCallbacks.get(unique);
            if (callback != null) {
                // Removed before dispatch, so a later response with the same id finds no callback.
                manager.pendingCallbacks.remove(unique);
                Task.call(new VerifyUserResultTask(manager, callback, response)
                        , Task.UI_THREAD_EXECUTOR);
            }
        }
        return null;
    }
}
