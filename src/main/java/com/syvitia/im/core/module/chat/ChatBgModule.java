/*
 * Keeps the local table of chat backgrounds (scenes) in step with the scene list the native layer
 * returns, and tells listeners how a sync ended. Reads go through the chat DAO session held by the
 * core. The static helpers reach the same DAO through ImCoreProvider, so they work without a
 * module instance. SceneListSaveTask turns one GetChatSceneListRespone into ChatBg rows and writes
 * them. SceneSyncNotifier reports that response's return code to each ChatBgCallback among the
 * module's values. Both take the module and the response and are shaped to run as a bolts
 * background task and a continuation.
 */
package com.syvitia.im.core.module.chat;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.ChatSceneInfo;
import com.syvitia.android.im.msg.GetChatSceneListRespone;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatBgDao;
import com.syvitia.im.core.dao.model.ChatBg;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.moment.MomentXmlUtil;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatBgCallback;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;

import de.greenrobot.dao.query.QueryBuilder;

public class ChatBgModule extends CachedModule {

    public final ChatBgDao getChatBgDao() {
        return core.getDaoManager().getChatDaoSession().chatBgDao;
    }

    public final ArrayList<ChatBg> getChatBgList() {
        ArrayList<ChatBg> chatBgList = new ArrayList<ChatBg>();

        // Loads every row with no filter or order; the ArrayList built just above is discarded and
        // replaced by the query result.
        chatBgList = (ArrayList<ChatBg>) QueryBuilder.internalCreate(getChatBgDao()).build().list();

        return chatBgList;
    }

    public final HashMap<Long, ChatBg> getChatBgMap() {
        HashMap<Long, ChatBg> chatBgMap = new HashMap<Long, ChatBg>();
        ArrayList<ChatBg> chatBgList = new ArrayList<ChatBg>();

        chatBgList = (ArrayList<ChatBg>) QueryBuilder.internalCreate(getChatBgDao()).build().list();

        // An empty table gives an empty map; each row is keyed by its id.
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
        // Removes in one delete statement every row whose Version differs from the argument. Rows
        // already loaded into the session's entity cache are not detached, so ChatBg objects read
        // earlier stay usable. Example: rows at versions 3, 3 and 4, called with 4, leave only the
        // version-4 row.
        QueryBuilder.internalCreate(ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().chatBgDao).
                where(ChatBgDao.Properties.Version.notEq(version)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void saveChatBgs(ArrayList<ChatBg> chatbgs) {
        // Writes the whole list in one transaction and replaces any row with the same id, so every
        // column, org_path included, takes the new object's value.
        ImCoreProvider.getInstance().getDaoManager().getChatDaoSession().chatBgDao.insertOrReplaceInTx(chatbgs);
    }

    public static void getChatSceneList(int uListVersion, int uType, int uPageNo) {
        // Only starts the request: the list version and type go to the native layer with a fixed
        // 20 as the third argument, and nothing is returned here.
        JavaCallC.GetChatSceneList(uListVersion, uType, 20);
    }

    public static final class SceneSyncNotifier implements Continuation<Object, Object> {

        final ChatBgModule module;
        final GetChatSceneListRespone response;

        public SceneSyncNotifier(ChatBgModule module, GetChatSceneListRespone response) {
            this.module = module;
            this.response = response;
        }

        @Override
        public final Object then(Task<Object> task) throws Exception {
            // Only ChatBgCallback values are told. The task's own result is ignored, so the
            // outcome comes only from the response fields; a code of 0 means success.
            for (Callback callback : (Collection<Callback>) module.values()) {
                if (!(callback instanceof ChatBgCallback)) {
                    continue;
                }
                if (response.nRetCode == 0) {
                    ((ChatBgCallback) callback).onChatSyncDone();
                } else {
                    ((ChatBgCallback) callback).onChatSync(response.nRetCode, response.getErrMsg());
                }
            }

            return null;
        }
    }

    public static final class SceneListSaveTask implements Callable<Object> {

        final ChatBgModule module;
        final GetChatSceneListRespone response;

        public SceneListSaveTask(ChatBgModule module, GetChatSceneListRespone response) {
            this.module = module;
            this.response = response;
        }

        @Override
        public final Object call() throws Exception {
            // A nonzero return code skips every write and leaves the table as it was.
            if (response.nRetCode == 0) {
                // Holds the current rows, so org_path is carried over on every update.
                HashMap chatBgMap = module.getChatBgMap();
                // The map is read before this delete, so rows removed here still give up their
                // org_path. Example: rows 7 and 9 are at version 3, and the response has new
                // version 4 with only scene 7. Both rows are deleted, then 7 is written back at
                // version 4 with its old org_path, and 9 is gone. With any other iVerUpdate, row 9
                // would stay at version 3.
                if (1 == response.iVerUpdate) {
                    ChatBgModule.deleteChatBgByType(response.iNewListVersion);
                }
                ArrayList chatbgs = new ArrayList();
                for (ChatSceneInfo chatSceneInfo : response.infoList) {
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.pcName:" + chatSceneInfo.pcName);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.pcDepict:" + chatSceneInfo.pcDepict);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.pcURL_one:" + chatSceneInfo.pcURL_one);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.pcURL_oneThumb:" + chatSceneInfo.pcURL_oneThumb);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.iStatus:" + chatSceneInfo.iStatus);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.iSource:" + chatSceneInfo.iSource);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType1:" + chatSceneInfo.uType1);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType2:" + chatSceneInfo.uType2);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType3:" + chatSceneInfo.uType3);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType4:" + chatSceneInfo.uType4);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType5:" + chatSceneInfo.uType5);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.uType6:" + chatSceneInfo.uType6);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.pcReserve:" + chatSceneInfo.pcReserve);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.iReserve:" + chatSceneInfo.iReserve);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.ibsceneID:" + chatSceneInfo.ibsceneID);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.iCreateTime:" + chatSceneInfo.iCreateTime);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.iPkgSize:" + chatSceneInfo.iPkgSize);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.tDetailDepict:" + chatSceneInfo.tDetailDepict);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.tAuthorName:" + chatSceneInfo.tAuthorName);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.tTimeLimit:" + chatSceneInfo.tTimeLimit);
                    // parseFontColors fills these buffers from pcReserve; if it leaves them empty,
                    // the stored colors are empty strings.
                    StringBuilder strFontColor1 = new StringBuilder();
                    StringBuilder strFontColor2 = new StringBuilder();
                    MomentXmlUtil.parseFontColors(chatSceneInfo.pcReserve, strFontColor1, strFontColor2);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.strFontColor1:" + strFontColor1);
                    AppLogger.debugLink("N2A_GetChatSceneList chatSceneInfo.strFontColor2:" + strFontColor2);
                    ChatBg chatBg = new ChatBg();
                    // The scene id becomes the row id, which lets insertOrReplace overwrite the
                    // earlier row and lets the map lookup below find it.
                    chatBg.setId(Long.valueOf(chatSceneInfo.ibsceneID));
                    chatBg.setName(chatSceneInfo.pcName);
                    chatBg.setDisc(chatSceneInfo.pcDepict);
                    chatBg.setOrg_url(chatSceneInfo.pcURL_one);
                    chatBg.setThumb_url(chatSceneInfo.pcURL_oneThumb);
                    chatBg.setStatus(Long.valueOf(chatSceneInfo.iStatus));
                    chatBg.setSource(chatSceneInfo.iSource);
                    chatBg.setCreate_time(chatSceneInfo.iCreateTime);
                    chatBg.setAuthor(chatSceneInfo.tAuthorName);
                    chatBg.setTime_limit(chatSceneInfo.tTimeLimit);
                    chatBg.setType1(chatSceneInfo.uType1);
                    chatBg.setType2(chatSceneInfo.uType2);
                    chatBg.setType3(chatSceneInfo.uType3);
                    chatBg.setType4(chatSceneInfo.uType4);
                    chatBg.setType5(chatSceneInfo.uType5);
                    chatBg.setType6(chatSceneInfo.uType6);
                    chatBg.setFont_color1(strFontColor1.toString());
                    chatBg.setFont_color2(strFontColor2.toString());
                    // Every saved row is stamped with the response's new list version, the value a
                    // later deleteChatBgByType compares against.
                    chatBg.setVersion(response.iNewListVersion);
                    ChatBg tempChatBg = (ChatBg) chatBgMap.get(chatBg.getId());
                    // The response carries no org_path, so without this copy a replaced row would
                    // lose its stored path.
                    if (tempChatBg != null) {
                        chatBg.setOrg_path(tempChatBg.getOrg_path());
                    }
                    chatbgs.add(chatBg);
                }
                // An empty infoList still arrives here, and saving an empty list changes nothing.
                ChatBgModule.saveChatBgs(chatbgs);
            }

            return null;
        }
    }
}
