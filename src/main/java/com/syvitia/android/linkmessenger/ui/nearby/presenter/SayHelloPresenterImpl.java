/*
 * Drives the screen for one other user: it shows the greetings exchanged with that user, sends a
 * reply greeting and can add the user as a friend. setUserInfo must run first, since mUserName and
 * ticket feed every query and request here. requestFriend applies contact flags and sets
 * requestPending. The contact-module listener then waits for a friend list that contains the user
 * and sends a verify request with the stored ticket. Verify replies are read through
 * findResultCode, and a successful sendHello refreshes the shown state through refreshHelloState.
 */
package com.syvitia.android.linkmessenger.ui.nearby.presenter;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.nearby.view.SayHelloContract;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.dao.SayHelloDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.module.contact.ContactVerifyManager;
import com.syvitia.im.core.module.contact.FriendFlags;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public final class SayHelloPresenterImpl extends BasePresenter implements SayHelloContract {

    /**
     * Set by setUserInfo. onRequestDone calls equals on mUserName, so it must be set before
     * replies reach the listener bound in loadData.
     */
    String mUserName;
    String ticket;

    /**
     * Set only by a successful requestFriend, and the friend-list and delete listeners ignore
     * events while it is false. It stays true after a reply until the next requestFriend call.
     */
    boolean requestPending = false;

    SayHelloContract.SayHelloView view;

    public SayHelloPresenterImpl(SayHelloContract.SayHelloView view) {
        this.view = view;
        autoResume = false;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getContactVerifyManager(), new ContactListener2() {

            @Override
            public void onRequestDone(String userName) {
                // A completed request for this user is reported to the view as onFriendDeleted.
                if (userName !=null && view != null && mUserName.equals(userName)) {
                    view.onFriendDeleted();
                }
            }

            @Override
            public void onSayHello(SayHello sayHello) {
                // Only greetings from the current user refresh the screen.
                if (sayHello != null && mUserName != null && mUserName.equals(sayHello.getUserName())) {
                    refreshHelloState();
                }
            }
        });

        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {

            @Override
            public void onFriendListLoaded(ArrayList<Friend> friendList) {
                if (requestPending) {
                    // Nothing is sent until a loaded friend list contains the user; lists without
                    // them are ignored and the request stays pending.
                    Friend user = findFriendByName(mUserName, friendList);
                    if (user != null) {
                        final ContactVerifyManager cm = ImCoreProvider.getInstance().getContactVerifyManager();
                        cm.verifyUserWithContent(mUserName, ticket, new UserSearchCallback() {
                            @Override
                            public void onUserSearchResult(int errorCode, ArrayList<UserResultInfo> users) {
                                if (view != null) {
                                    // Same reading as elsewhere: 0 is success, and any other code
                                    // except -1 replaces errorCode.
                                    int resultCode = ContactVerifyManager.findResultCode(mUserName, users);
                                    if (resultCode == 0) {
                                        view.onFriendAdded();
                                    } else {
                                        if (resultCode != -1) {
                                            errorCode = resultCode;
                                        }
                                        view.onFriendError(errorCode);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFriendDelete(int errorCode, String userName) {
                // Any delete event while pending is reported as a friend error, whichever user it
                // names.
                if (requestPending) {
                    if (view != null) {
                        view.onFriendError(errorCode);
                    }
                }
            }
        });
    }

    @Override
    public void setUserInfo(String userName, String ticket) {
        this.mUserName = userName;
        this.ticket = ticket;
    }

    @Override
    public boolean refreshHelloState() {
        if (view != null) {
            final ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
            // Lists this user's greetings oldest first, leaving out those with opcode 3.
            WhereCondition userCondition = SayHelloDao.Properties.UserName.eq(mUserName);
            WhereCondition opcodeCondition = SayHelloDao.Properties.Opcode.notEq(3);
            List<SayHello> helloList = QueryBuilder.internalCreate(verifyManager.getSayHelloDao())
                    .orderAsc(SayHelloDao.Properties.CreateTime)
                    .where(userCondition, opcodeCondition)
                    .build().list();
            view.showHelloList(helloList);

            // The sent flag comes from the record getSayHello returns: opcode 2 or 5 counts as
            // sent, and any other opcode or no record counts as not sent.
            SayHello item = verifyManager.getSayHello(mUserName);
            boolean isSent = false;
            if (item != null) {
                int op = item.getOpcode();
                if (op == 2 || op == 5) {
                    isSent = true;
                }
                view.onHelloState(isSent);
            } else {
                view.onHelloState(isSent);
            }
        }

        // Always returns false, even after updating the view.
        return false;
    }

    @Override
    public boolean requestFriend(boolean starred) {
        // Cleared first so a failed call leaves no earlier request marked pending.
        requestPending = false;

        if (isOnlineAndLoggedIn(true)) {
            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(mUserName).setStarFlag(starred));
            requestPending = true;
            return true;
        }

        return false;
    }

    @Override
    public boolean sendHello(int opcode, String verifyContent) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        final ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
        // The request uses these copies, while the callback reads mUserName as it is when the
        // reply arrives.
        String userName = this.mUserName;
        String ticket = this.ticket;
        UserSearchCallback callback = new UserSearchCallback() {
            @Override
            public void onUserSearchResult(int errorCode, ArrayList<UserResultInfo> users) {
                if (view != null) {
                    int resultCode = ContactVerifyManager.findResultCode(mUserName, users);
                    if (resultCode == 0) {
                        view.onHelloSent();
                        // A successful send rereads the history so the new state is shown.
                        refreshHelloState();
                    } else {
                        if (resultCode != -1) {
                            errorCode = resultCode;
                        }
                        view.onSendHelloError(errorCode);
                    }
                }
            }
        };

        // opcode为2或5时以6发送，为6时以5发送，其余不发送
        switch (opcode) {
            case 2:
            case 5:
                verifyManager.verifyUser(6, new String[]{userName}, new String[]{ticket}, new int[]{101}, verifyContent, verifyManager.new VerifyUserCallbackWrapper(callback, userName, verifyContent, 6));
                break;

            case 6:
                verifyManager.verifyUser(5, new String[]{userName}, new String[]{ticket}, new int[]{101}, verifyContent, verifyManager.new VerifyUserCallbackWrapper(callback, userName, verifyContent, 5));
                break;
        }

        // Returns true whenever online, including for opcodes that send nothing.
        return true;
    }
}
