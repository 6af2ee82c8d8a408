/*
 * Process-wide holder for possible-friend data: contact and recommendation lists, search keywords
 * and a listener for the detail, invite and add actions, shared through one lazily created
 * instance.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.app.Activity;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.im.core.dao.model.PossibleFriend;

import java.util.ArrayList;

public class PossibleFriendManager {

    private static PossibleFriendManager instance;

    public ArrayList<SearchBean> contacts;
    public ArrayList<SearchBean> recommendations;
    public ArrayList<String> keywords;
    public PossibleFriendListener listener;

    private PossibleFriendManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PossibleFriendManager getInstance() {
        if (instance == null) {
            synchronized (PossibleFriendManager.class) {
                if (instance == null) {
                    instance = new PossibleFriendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops all four references, including the listener, while the single instance stays in place
     * for later use.
     */
    public final void clear() {
        contacts = null;
        recommendations = null;
        listener = null;
        keywords = null;
    }

    public interface PossibleFriendListener {
        void onDetail(Activity activity, PossibleFriend possibleFriend);

        void onInvite(Activity activity, PossibleFriend possibleFriend);

        void onAdd(Activity activity, PossibleFriend possibleFriend);
    }
}
