/*
 * Applies a friend-verify response to local state, then reports it to whoever is waiting on it. If
 * the return code is -11, it gathers every user whose result is -11, plus the response's own user
 * name. It deletes their friend requests and contacts. If the return code is 0 and the opcode is
 * 3, it accepts say-hello for each user whose result is 0 and resets those users' request opcodes.
 * Finally, when a request id is given, it takes the matching listener out of the pending verifies
 * and runs VerifyResultTask on the UI thread.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.im.core.listener.contact.VerifyListener;

import bolts.Task;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class VerifyResponseTask implements Callable {
    final FriendRequestManager manager;
    final VerifyUserResponse response;
    final String requestId;

    public VerifyResponseTask(FriendRequestManager manager, VerifyUserResponse response, String requestId) {
        this.manager = manager;
        this.response = response;
        this.requestId = requestId;
    }

    @Override
    public Object call() throws Exception {
        //处理失败回调的情形
        if (response.nRetCode != 0) {
            // Only code -11 triggers cleanup; any other nonzero code changes nothing and goes
            // straight to listener dispatch.
            if (response.nRetCode == -11) {
                ArrayList<String> failedUsers = new ArrayList<String>();
                for (UserResultInfo usrInfo : response.userResultList) {
                    if (usrInfo.iRet == -11) {
                        failedUsers.add(usrInfo.strUserName);
                    }
                }

                // The response's own user is added only if it is missing, so no name repeats; for
                // example, collected [a] with strUserName b gives [a, b].
                if (!TextUtils.isEmpty(response.strUserName) && !failedUsers.contains(response.strUserName)) {
                    failedUsers.add(response.strUserName);
                }

                String[] usernames = failedUsers.toArray(new String[failedUsers.size()]);
                manager.deleteRequestFriends(usernames);

                ContactHelper.deleteContacts(failedUsers);
            }
        } else if (response.iOpcode == 3) {
            ArrayList<String> successUsers = new ArrayList<String>();
            for (UserResultInfo usrInfo : response.userResultList) {
                if (usrInfo.iRet == 0) {
                    successUsers.add(usrInfo.strUserName);
                    FriendRequestManager.acceptSayHelloFor(manager, usrInfo.strUserName, null);
                }
            }

            manager.resetRequestOpcodes(successUsers.toArray(new String[successUsers.size()]));
        }

        if (!TextUtils.isEmpty(requestId)) {
            // UUID.fromString throws on a malformed id, and that exception leaves call before any
            // listener is notified.
            UUID uuid = UUID.fromString(requestId);
            VerifyListener handler = manager.pendingVerifies.get(uuid);
            if (handler != null) {
                // The listener is removed before dispatch, so a second response with the same id
                // finds no handler.
                manager.pendingVerifies.remove(uuid);
                Task.call(new VerifyResultTask(manager, handler, response), Task.UI_THREAD_EXECUTOR);
            }
        }

        return null;
    }
}
