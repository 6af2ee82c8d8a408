/*
 * Declares the presenter for greetings with a single user and the view callbacks for history, send
 * results and friend actions.
 */
package com.syvitia.android.linkmessenger.ui.nearby.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.SayHello;

import java.util.List;

public interface SayHelloContract extends Presenter {

    /**
     * Must be called first, because every other method uses this user and ticket.
     */
    void setUserInfo(String userName, String ticket);

    boolean refreshHelloState();

    /**
     * 加为好友
     */
    boolean requestFriend(boolean starred);

    /**
     * 发送SayHello
     */
    boolean sendHello(int opcode, String verifyContent);

    interface SayHelloView {

        void showHelloList(List<SayHello> helloList);

        /**
         * isSent is true when the user's greeting record has opcode 2 or 5.
         */
        void onHelloState(boolean isSent);

        void onSendHelloError(int errorCode);

        void onHelloSent();

        void onFriendError(int errorCode);

        void onFriendAdded();

        void onFriendDeleted();
    }
}
