package com.syvitia.im.core.module.chat;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatBgDao;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.module.CachedModule;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Local store of chat background records, read and written through the chat background DAO of the
 * current DAO session.
 */
public class ChatBgModule extends CachedModule {

    public final ChatBgDao getChatBgDao() {
        return core.getDaoManager().getChatDaoSession().chatBgDao;
    }

    public final ArrayList<ChatBg> getChatBgList() {
        ArrayList<ChatBg> chatBgList = new ArrayList<ChatBg>();

        chatBgList = (ArrayList<ChatBg>) QueryBuilder.internalCreate(getChatBgDao()).build().list();

        return chatBgList;
    }

    /**
     * Builds a lookup keyed by record id. A null or empty result gives an empty map, and a later
     * record with the same id replaces an earlier one.
     */
    public final HashMap<Long, ChatBg> getChatBgMap() {
        HashMap<Long, ChatBg> chatBgMap = new HashMap<Long, ChatBg>();
        ArrayList<ChatBg> chatBgList = new ArrayList<ChatBg>();

        chatBgList = (ArrayList<ChatBg>) QueryBuilder.internalCreate(getChatBgDao()).build().list();

        if (chatBgList != null && chatBgList.size() > 0) {
            for (ChatBg chatBg : chatBgList) {
                chatBgMap.put(chatBg.getId(), chatBg);
            }
        }

        return chatBgMap;
    }

    /**
     * Static so the sync task can call it. Deletes the rows whose version property differs from the
     * given value.
     */
    public static void deleteChatBgByType(int version) {
        QueryBuilder.internalCreate(ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().chatBgDao).
                where(ChatBgDao.Properties.Version.notEq(version)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void saveChatBgs(ArrayList<ChatBg> chatbgs) {
        ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().chatBgDao.insertOrReplaceInTx(chatbgs);
    }

    /**
     * The native request always receives 20 as its third argument.
     */
    public static void getChatSceneList(int uListVersion, int uType, int uPageNo) {
        JavaCallC.GetChatSceneList(uListVersion, uType, 20);
    }
}
