/*
 * Process-wide holder for the add-friend screen's recommendation, contact and search-keyword
 * lists, plus a listener for actions on recommended friends. Callers get the single instance from
 * getInstance, fill the public fields directly, and call clear to drop them all at once.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.app.Activity;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.im.core.dao.model.PossibleFriend;

import java.util.ArrayList;

/**
 * 临时缓存数据
 */
public class AddFriendCache {
    /** 可能认识的人列表 */
    public ArrayList<SearchBean> recommendations;
    /** 联系人列表 */
    public ArrayList<SearchBean> contacts;
    /** 搜索记录 */
    public ArrayList<String> keywords;

    private static AddFriendCache instance;
    /** 推荐的好友的事件监听 */
    public PossibleFriendListener listener;

    private AddFriendCache() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AddFriendCache getInstance() {
        if (instance == null) {
            synchronized (AddFriendCache.class) {
                if (instance == null) {
                    instance = new AddFriendCache();
                }
            }
        }
        return instance;
    }

    public final void clear() {
        recommendations = null;
        contacts = null;
        listener = null;
        keywords = null;
    }

    /**
     * 推荐的好友的事件
     */
    public interface PossibleFriendListener {

        /**
         * 忽略好友
         */
        void onIgnore(Activity activity, PossibleFriend bean);

        /**
         * 接受发送好友请求
         */
        void onAccept(Activity activity, PossibleFriend bean);

        /**
         * 好友详细资料
         */
        void onDetail(Activity activity, PossibleFriend bean);
    }

}
