/*
 * Manages the signed-in user's sticker packs across native calls (JavaCallC, ApiClient), the
 * per-user greenDAO tables for pack rows (StickerInfo) and image rows (StickerItem), and unpacked
 * files under StickerPaths. N2A_GetEmoticonsList receives store list replies: it either updates
 * new-pack counters for a single flagged entry, or converts and saves each batch, hiding packs
 * absent from the first page, and then notifies IEmoticonCallback listeners. A pack counts as
 * imported once importSticker has written item rows from <id>/source and set state 5.
 * initDefaultEmoticons installs the built-in pack 1001 from assets. Counters and check times live
 * in SystemConfig.
 */
package com.syvitia.im.core.module.emoticon;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.EmoticonBatch;
import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.utils.FileUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.CheckDecalsTaskProgressReq;
import com.syvitia.im.core.api.model.request.ReportDecalsTaskProgressReq;
import com.syvitia.im.core.api.model.response.CheckDecalsTaskProgressResp;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.dao.StickerInfoDao;
import com.syvitia.im.core.dao.StickerItemDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;
import com.syvitia.utils.HashUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.AppContextUtil;
import com.syvitia.util.FileUtil;
import com.syvitia.utils.HashUtils;
import com.syvitia.util.Logger;
import com.syvitia.utils.ZipUtils;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/*
 * 表情包管理
 */
public class StickerManager extends EntityModule<CallbackTarget> {

    //表情包管理
    public static void updateEmoticons(long sStickerId, long sCount, int sStatus) {
        // Passes straight to the native layer, with no account check, unlike the list queries
        // below.
        JavaCallC.UpdateEmoticons(sStickerId, sCount, sStatus);
    }

    public static int getEmoticonsList(int sSkip, int sMax, long sTimeCheck) {
        // Without a signed-in account this returns -1 and makes no native call; otherwise it
        // returns the native result, with the user name as the first argument.
        AccountInfo accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        if (null == accountInfo) {
            return -1;
        }
        return JavaCallC.GetEmoticonsList(accountInfo.getUserName(), sSkip, sMax, sTimeCheck);
    }

    public static int getMyEmoticonsList(int sSkip, int sMax) {
        // Same account guard and -1 result as getEmoticonsList; this query takes no time-check
        // argument.
        AccountInfo accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        if (null == accountInfo) {
            return -1;
        }
        return JavaCallC.GetMyEmoticonsList(accountInfo.getUserName(), sSkip, sMax);
    }

    public final int checkDecalsTaskProgress(long lID, MobileInviteCallback<CheckDecalsTaskProgressResp> sCallback) {
        CheckDecalsTaskProgressReq req = new CheckDecalsTaskProgressReq();
        req.EmojiID = lID;
        // CheckDecalsCallback carries this handle, and CheckDecalsNotifyTask later calls release()
        // on it to get sCallback back on the UI thread; the method returns sendRequest's result.
        ResourceHandle handle = createCallback(sCallback);

        return ApiClient.getInstance().sendRequest(ProtocolCommand.checkDecalsTaskProgressCommand, req, new CheckDecalsCallback(this, handle));
    }

    public final int reportDecalsTaskProgress(int sTaskType, String[] sInfoList) {
        ReportDecalsTaskProgressReq req = new ReportDecalsTaskProgressReq();
        req.TaskType = sTaskType;
        // Count mirrors the array length, and each string becomes a StringBuff in the same order.
        // A null sInfoList throws NullPointerException here before anything is sent. Replies reach
        // all IDecalsTaskCallback entities through ReportDecalsCallback, not a per-call callback.
        req.Count = sInfoList.length;
        StringBuff[] lists = new StringBuff[sInfoList.length];
        for (int i = 0; i < sInfoList.length; i++) {
            lists[i] = StringBuff.newString(sInfoList[i]);
        }
        req.AboutInfoList = lists;

        return ApiClient.getInstance().sendRequest(ProtocolCommand.reportDecalsTaskProgressCommand, req, new ReportDecalsCallback(this));
    }

    /**
     * 设置表情包状态
     **/
    public final void setStickerState(long sId, int status) {
        // The pack row is looked up by StickId; if no row matches, nothing is written.
        StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        StickerInfo sticker = (StickerInfo) QueryBuilder.internalCreate(stickerInfoDao)
                .where(StickerInfoDao.Properties.StickId.eq(sId)).build().unique();
        if (sticker != null) {
            sticker.setState(status);
            stickerInfoDao.update(sticker);
        }
    }

    /**
     * 查询表情图片信息
     */
    public final StickerItem getStickerItemByName(String name) {
        // limit(1) caps the result at one row even when several packs hold a file with this name,
        // because importSticker uses plain file names; no order is set, so which pack's row comes
        // back is not fixed.
        StickerItemDao stickerItemDao = core.getDbModule().getUserDaoSession().stickerItemDao;
        StickerItem sticker = (StickerItem) QueryBuilder.internalCreate(stickerItemDao)
                .where(StickerItemDao.Properties.Name.eq(name)).limit(1).build().unique();
        return sticker;
    }

    /**
     * 查询表情图片列表
     */
    public final List<StickerItem> getStickerItemsByGroupId(Long groupId) {
        // GroupId holds the owning pack's StickId, as set by importSticker; a pack with no items
        // gives an empty list.
        StickerItemDao stickerItemDao = core.getDbModule().getUserDaoSession().stickerItemDao;
        List<StickerItem> items = QueryBuilder.internalCreate(stickerItemDao)
                .where(StickerItemDao.Properties.GroupId.eq(groupId)).build().list();
        return items;
    }

    /**
     * 删除表情图片
     */
    public final void deleteStickerItems(long groupId) {
        // Bulk delete by GroupId in one statement; the deleted entities are not detached, so
        // StickerItem objects loaded earlier may still be held in the session.
        StickerItemDao stickerItemDao = core.getDbModule().getUserDaoSession().stickerItemDao;
        QueryBuilder.internalCreate(stickerItemDao)
                .where(StickerItemDao.Properties.GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 设置所有IsFromstore为0
     */
    private int clearFromStoreFlag() {
        // Runs in two phases and returns the number of rows whose store flag was cleared;
        // N2A_GetEmoticonsList calls it only for a first page and ignores the result.
        AbstractDaoSession daoSession = core.getDbModule().getUserDaoSession();
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                //删掉下载过但是导入失败的表情
                List<StickerInfo> notImportedList = getNotImportedStickers();
                StickerItemDao stickerItemDao = core.getDbModule().getUserDaoSession().stickerItemDao;
                // Item rows are removed first, keyed by each pack's StickId, so no item rows point
                // at a deleted pack once the pack rows go.
                for (int i = 0; i < notImportedList.size(); i++) {
                    QueryBuilder.internalCreate(stickerItemDao)
                            .where(StickerItemDao.Properties.GroupId.eq(notImportedList.get(i).getStickId())).buildDelete().executeDeleteWithoutDetachingEntities();
                }
                core.getDbModule().getUserDaoSession().stickerInfoDao.deleteInTx(notImportedList);
            }
        };
        // Both deletes run in one transaction; if either throws, endTransaction runs without
        // setTransactionSuccessful, so nothing from this phase is kept.
        daoSession.getDatabase().beginTransaction();
        try {
            runnable.run();
            daoSession.getDatabase().setTransactionSuccessful();
        } finally {
            daoSession.getDatabase().endTransaction();
        }
        // Outside that transaction, every row with IS_FROMSTORE 1 is set to 0; the store-page save
        // that follows marks the packs in the reply as from the store again.
        ContentValues values = new ContentValues();
        values.put("IS_FROMSTORE", 0);
        return core.getDbModule().getUserDaoSession().stickerInfoDao.update5(values, "IS_FROMSTORE = ?", new String[]{"1"});
    }

    /**
     * 查询所有可显示的表情
     */
    public final List<StickerInfoCopy> getVisibleStickers() {
        // Loads every pack, newest StickId first, and keeps those with IsHide 0; the filter runs
        // in memory, and each result is a new StickerInfoCopy built from its row.
        StickerInfoDao stickerDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        QueryBuilder builder = QueryBuilder.internalCreate(stickerDao);
        builder.orderDesc(StickerInfoDao.Properties.StickId);
        List<StickerInfo> emoticons = builder.build().list();

        List<StickerInfoCopy> stickers = new ArrayList<StickerInfoCopy>();
        for (int i = 0, size = emoticons.size(); i < size; i++) {
            StickerInfoCopy emo = new StickerInfoCopy(emoticons.get(i));
            if (emo.getIsHide() == 0) {
                stickers.add(emo);
            }
        }

        return stickers;
    }


    /**
     * 查询表情包信息
     */
    public final StickerInfoCopy getStickerInfoByName(String packName) {
        StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        // Returns null when no pack has this name.
        StickerInfo item = (StickerInfo) QueryBuilder.internalCreate(stickerInfoDao)
                .where(StickerInfoDao.Properties.Name.eq(packName)).build().unique();
        StickerInfoCopy sticker = (item != null ? new StickerInfoCopy(item) : null);
        return sticker;
    }

    /**
     * 查询表情包信息
     */
    public final StickerInfoCopy getStickerInfo(Long stickId) {
        // Returns null when no pack has this StickId.
        StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        StickerInfo item = (StickerInfo) QueryBuilder.internalCreate(stickerInfoDao)
                .where(StickerInfoDao.Properties.StickId.eq(stickId)).build().unique();
        StickerInfoCopy sticker = (item != null ? new StickerInfoCopy(item) : null);
        return sticker;
    }

    /**
     * 查询所有排序完毕的表情
     */
    public final List<StickerInfoCopy> getSortedStickers() {
        // Only packs with IsMine 1, ordered by Sort ascending, with ImportTime descending breaking
        // ties, so among equal Sort values the latest import comes first.
        StickerInfoDao stickerDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        QueryBuilder builder = QueryBuilder.internalCreate(stickerDao);
        builder.where(StickerInfoDao.Properties.IsMine.eq(1));
        builder.orderAsc(StickerInfoDao.Properties.Sort);
        builder.orderDesc(StickerInfoDao.Properties.ImportTime);
        List<StickerInfo> emoticons = builder.build().list();

        List<StickerInfoCopy> stickers = new ArrayList<StickerInfoCopy>();
        for (int i = 0, size = emoticons.size(); i < size; i++) {
            stickers.add(new StickerInfoCopy(emoticons.get(i)));
        }

        return stickers;
    }

    /**
     * 查询所有下载过但未导入的表情
     */
    public final List<StickerInfo> getNotImportedStickers() {
        // importSticker sets state 5 after writing item rows, so this returns packs that are not
        // the user's and did not finish importing; clearFromStoreFlag deletes exactly these.
        StickerInfoDao stickerDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        QueryBuilder builder = QueryBuilder.internalCreate(stickerDao);
        builder.where(StickerInfoDao.Properties.IsMine.eq(0),
                StickerInfoDao.Properties.State.notEq(5));
        builder.orderAsc(StickerInfoDao.Properties.Sort);
        return builder.build().list();
    }

    /**
     * 按表情来源查询表情列表
     * 先按排序字段，再按导入时间排序
     */
    public final List<StickerInfoCopy> getStickersBySource(int source) {
        // The built-in pack from initDefaultEmoticons is saved with source 0, so source 0 selects
        // it.
        StickerInfoDao stickerDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        QueryBuilder builder = QueryBuilder.internalCreate(stickerDao);
        builder.where(StickerInfoDao.Properties.Source.eq(source));
        builder.orderAsc(StickerInfoDao.Properties.Sort);
        builder.orderDesc(StickerInfoDao.Properties.ImportTime);
        List<StickerInfo> emoticons = builder.build().list();

        List<StickerInfoCopy> stickers = new ArrayList<StickerInfoCopy>();
        for (int i = 0, size = emoticons.size(); i < size; i++) {
            stickers.add(new StickerInfoCopy(emoticons.get(i)));
        }

        return stickers;
    }

    /**
     * 批量更新表情包信息
     */
    public final void updateStickerInfos(List<StickerInfo> stickerInfos) {
        // Writes the given rows by key in one transaction; new packs are added through saveSticker
        // instead.
        core.getDbModule().getUserDaoSession().stickerInfoDao.updateInTx(stickerInfos);
    }

    /**
     * 构建表情图片信息数据
     */
    public final boolean importSticker(StickerInfo sticker) {
        Logger.d("StickerMng", "imported start");
        List<StickerItem> items = new ArrayList<StickerItem>();

        // Expects the pack already unpacked at <native path>/<StickId>/source; without that folder
        // it returns false and touches no table. Thumbnail paths point at the same file name in
        // the sibling icon folder, but those files are not checked.
        File nativeDir = new File(StickerPaths.getNativePath(), String.valueOf(sticker.getStickId()));

        File soureDir = new File(nativeDir, "/source");
        if (!soureDir.exists()) {
            return false;
        }

        File iconDir = new File(nativeDir, "/icon");

        String[] files = soureDir.list();
        // Sorting makes the item rows follow file-name order, e.g. 01.png before 02.png.
        Arrays.sort(files);
        for (String f : files) {
            if (TextUtils.isEmpty(f)) {
                continue;
            }
            StickerItem item = new StickerItem();
            File imageFile = new File(soureDir, f);
            File iconFile = new File(iconDir, f);

            // An unreadable file keeps an empty md5 but is still added as an item.
            String md5 = "";
            byte[] bytes = FileUtil.readBytes(imageFile);
            if (bytes != null) {
                md5 = HashUtils.md5Bytes(bytes);
            }
            item.setMd5(md5);
            item.setName(f);
            item.setFilePath(imageFile.getAbsolutePath());
            item.setThumbPath(iconFile.getAbsolutePath());
            item.setGroupId(sticker.getStickId());
            items.add(item);

        }
        // insertOrReplace lets a repeated import overwrite rows with the same key instead of
        // failing. The pack row is updated only after all items are written.
        core.getDbModule().getUserDaoSession().stickerItemDao.insertOrReplaceInTx(items);
        long sticId = sticker.getStickId();
        long createTime = System.currentTimeMillis();
        // With StickId 0, item rows are still written with GroupId 0 but no pack row is marked.
        // Otherwise the stored row, not the passed object, gets state 5 and the current time in
        // milliseconds as ImportTime.
        if (sticId != 0) {
            StickerInfoDao sticDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
            StickerInfo sticInfo = (StickerInfo) QueryBuilder
                    .internalCreate(sticDao)
                    .where(StickerInfoDao.Properties.StickId
                            .eq(sticId))
                    .build().unique();
            if (null != sticInfo) {
                sticInfo.setState(5);
                sticInfo.setImportTime(createTime);
                sticDao.update(sticInfo);
            }
        }
        Logger.d("StickerMng", "imported finish");
        return true;
    }

    /**
     * 修改表情状态与状态标志
     */
    public final void updateStickerStateAndStatus(long stickId, int state, long status) {
        // StickId 0 is treated as no pack, and the call does nothing.
        if (stickId == 0) {
            return;
        }

        StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        StickerInfo item = (StickerInfo) QueryBuilder.internalCreate(stickerInfoDao)
                .where(StickerInfoDao.Properties.StickId.eq(stickId)).build().unique();
        if (item != null) {
            item.setState(state);
            item.setStatus(status);
            stickerInfoDao.update(item);
        }
    }

    /**
     * 将状态为3的表情重置为2
     *
     * @return 是否有记录被修改
     */
    public final boolean resetDownloadingState() {
        ContentValues values = new ContentValues();
        values.put("STATE", 2);
        // True when at least one row changed, judged by the count update5 returns.
        int ret = core.getDbModule().getUserDaoSession().stickerInfoDao.update5(values, "STATE=?", new String[]{"3"});
        return ret != 0;
    }

    /**
     * 保存表情信息到DB
     */
    public final void saveSticker(StickerInfo sticker, boolean fromStore) {
        StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
        // When the pack already exists, the incoming object takes the stored state, sort and
        // import time, so a server refresh keeps local download progress and ordering. Store saves
        // (fromStore true) keep the incoming IsHide; other saves keep the stored one.
        StickerInfo tempSticker = (StickerInfo) QueryBuilder.internalCreate(stickerInfoDao)
                .where(StickerInfoDao.Properties.StickId.eq(sticker.getStickId()))
                .build().unique();
        if (tempSticker != null) {
            sticker.setState(tempSticker.getState());
            sticker.setSort(tempSticker.getSort());
            sticker.setImportTime(tempSticker.getImportTime());
            //非商城来源时保留原有的is_hide，否则覆盖
            if (!fromStore) {
                sticker.setIsHide(tempSticker.getIsHide());
            }
        }

        //表情下载统计
        if (sticker.getSource() != 0
                && (tempSticker == null || (tempSticker.getStatus() & 2L) != 0)
                && (sticker.getStatus() & 2L) == 0) {
            // Sources 1, 2 and 3 each send their own event id; any other source logs nothing.
            switch (sticker.getSource()) {
                case 1:
                    StatisticsAgent.getInstance().onEvent("05010003");
                    break;
                case 2:
                    StatisticsAgent.getInstance().onEvent("05010001");
                    break;
                case 3:
                    StatisticsAgent.getInstance().onEvent("05010002");
                    break;
                default:
                    break;
            }
        }
        // The merged object replaces the stored row, so the sort, state and import time copied
        // above survive the replace.
        stickerInfoDao.insertOrReplace(sticker);
    }

    /**
     * 服务器数据转换
     */
    public static StickerInfoCopy convertBatchToStickerInfo(EmoticonBatch emoticonBatch) {
        // emoticonMD5List is read in the logging below and in setCount, so it must be non-null
        // even for a batch that later yields null.
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.iID:" + emoticonBatch.iID);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strName:" + emoticonBatch.strName);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strDepict:" + emoticonBatch.strDepict);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strCoverPath:" + emoticonBatch.strCoverPath);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strURL:" + emoticonBatch.strURL);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.Status:" + emoticonBatch.iStatus);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.iSource:" + emoticonBatch.iSource);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.iCreateTime:" + emoticonBatch.iCreateTime);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.iPkgSize:" + emoticonBatch.iPkgSize);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strDetailDepict:" + emoticonBatch.strDetailDepict);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strAuthorName:" + emoticonBatch.strAuthorName);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strTimeLimit:" + emoticonBatch.strTimeLimit);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strPkgVersion:" + emoticonBatch.strPkgVersion);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strPrice:" + emoticonBatch.strPrice);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strBGUrl:" + emoticonBatch.strBGUrl);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.strReserve:" + emoticonBatch.strReserve);
        Logger.d("StickerMng", "getStickerInfo emoticonBatch.iReserve:" + Long.toBinaryString(emoticonBatch.iReserve));
        Logger.d("StickerMng", "getStickerInfo emoticonMD5List.size:" + emoticonBatch.emoticonMD5List.size());
        Logger.d("StickerMng", "getStickerInfo strIconChosenUrl" + emoticonBatch.strIconChosenUrl);
        Logger.d("StickerMng", "getStickerInfo strIconUnChosenUrl" + emoticonBatch.strIconUnChosenUrl);

        StickerInfoCopy emoticonInfo = null;
        // A batch with an empty or null name yields null, and callers such as N2A_GetEmoticonsList
        // skip it.
        if (!TextUtils.isEmpty(emoticonBatch.strName)) {
            emoticonInfo = new StickerInfoCopy();

            emoticonInfo.setStickId(emoticonBatch.iID);
            emoticonInfo.setName(emoticonBatch.strName);
            emoticonInfo.setDisplayName(emoticonBatch.strDepict);
            emoticonInfo.setIconPath(emoticonBatch.strCoverPath);
            // Count is the number of MD5 entries, one per image in the pack.
            emoticonInfo.setCount(emoticonBatch.emoticonMD5List.size());
            emoticonInfo.setDesc(emoticonBatch.strDetailDepict);
            // Format is 1 when hasFlag finds flag 4 in iStatus, else 0. Type runs the other way: 0
            // when flag 16 is present, else 1.
            emoticonInfo.setFormat(HashUtils.hasFlag(emoticonBatch.iStatus, 4L) ? 1 : 0);
            emoticonInfo.setUrl(emoticonBatch.strURL);
            emoticonInfo.setCondition("");
            emoticonInfo.setType(HashUtils.hasFlag(emoticonBatch.iStatus, 16L) ? 0 : 1);
            emoticonInfo.setAuthor(emoticonBatch.strAuthorName);
            emoticonInfo.setSize(emoticonBatch.iPkgSize);
            emoticonInfo.setPrice(0.0);
            emoticonInfo.setLimitTime(emoticonBatch.strTimeLimit);
            emoticonInfo.setSource(emoticonBatch.iSource);
            emoticonInfo.setVersion(emoticonBatch.strPkgVersion);
            emoticonInfo.setCreatetime(emoticonBatch.iCreateTime);
            emoticonInfo.setStatus(emoticonBatch.iStatus);
            // Every converted pack starts in state 2; saveSticker replaces this with the stored
            // state when the pack already exists.
            emoticonInfo.setState(2);
            emoticonInfo.setPcEmojiIconUrlPrefix(emoticonBatch.pcEmojiIconUrlPrefix);
            emoticonInfo.selected = false;

            emoticonInfo.setCoverMd5(emoticonBatch.strBGUrl);
            emoticonInfo.setIconActiveUrl(emoticonBatch.strIconChosenUrl);
            emoticonInfo.setIconInactiveUrl(emoticonBatch.strIconUnChosenUrl);

            //价格
            try {
                // Price stays at the 0.0 set above when strPrice is null or not a number;
                // parseDouble throws for both, and the exception is only logged.
                emoticonInfo.setPrice(Double.parseDouble(emoticonBatch.strPrice));
            } catch (Exception ex) {
                Logger.d("StickerMng", "cast emoticonBatch.strPrice to float fail! str:" + emoticonBatch.strPrice);
            }
            emoticonInfo.setRemark(emoticonBatch.strReserve);
            emoticonInfo.hasReserveFlag = StickerInfoCopy.parseReserveFlag(emoticonBatch.strReserve);
        }

        return emoticonInfo;
    }

    /**
     * 商城新表情包数量
     */
    public static int getMallNewCount() {
        // Defaults to 0 until N2A_GetEmoticonsList stores a difference.
        return SystemConfig.getInstance().getInt("emoticon_mall_new_count", 0);
    }

    public static void setMallNewCount(int newCount) {
        // Each setter commits at once, so the value persists even if the other setter is not
        // called.
        SystemConfig.getInstance().putInt("emoticon_mall_new_count", newCount);
        SystemConfig.getInstance().commit();
    }

    public static void setMallTotalCount(int totalCount) {
        SystemConfig.getInstance().putInt("emoticon_mall_total_count", totalCount);
        SystemConfig.getInstance().commit();
    }

    public static List<StickerInfoCopy> refreshStickerStates(List<StickerInfoCopy> datas) {
        File soureDir;
        // Demotes each pack marked imported (state 5) back to state 2 when its <id>/source folder
        // does not exist. The objects in the list are changed in place, the same list is returned,
        // and nothing is written to the database.
        for (StickerInfo sticker : datas) {
            String path = new StringBuilder()
                    .append(StickerPaths.getNativePath())
                    .append(File.separator).append(sticker.getStickId())
                    .append(File.separator).append("source").toString();
            soureDir = new File(path);
            if (!soureDir.exists() && sticker.getState() == 5) {
                sticker.setState(2);
            }
        }
        return datas;
    }

    /**
     * 获取商城表情包列表
     */
    public final void N2A_GetEmoticonsList(final EmoticonBatchListResponse response) {
        Logger.d("StickerMng", "N2A_GetEmoticonsList nRetCode:" + response.nRetCode);
        Logger.d("StickerMng", "N2A_GetEmoticonsList getErrMsg:" + response.getErrMsg());
        Logger.d("StickerMng", "N2A_GetEmoticonsList iSkip:" + response.iSkip);
        Logger.d("StickerMng", "N2A_GetEmoticonsList iTotalCount:" + response.iTotalCount);
        Logger.d("StickerMng", "N2A_GetEmoticonsList emoticonBatchList.size:" + response.emoticonBatchList.size());

        if (response.nRetCode == 0) {
            // A reply with exactly one batch whose iReserve has flag 1 only updates counters and
            // the check time; that batch is not saved as a pack. This matches the one-item request
            // that checkEmoticonsUpdate sends.
            if (1 == response.emoticonBatchList.size() && HashUtils.hasFlag(response.emoticonBatchList.get(0).iReserve, 1L)) {
                //更新数量之前先更新上次的时间
                if (SystemConfig.getInstance().getLong("moticon_mall_new_time", 0L) != response.emoticonBatchList.get(0).iCreateTime) {
                    long iCreateTime = response.emoticonBatchList.get(0).iCreateTime;
                    SystemConfig.getInstance().putLong("moticon_mall_new_time", iCreateTime);
                    SystemConfig.getInstance().commit();
                    // The new count is the growth since the last stored total, e.g. stored total
                    // 40 and iTotalCount 43 give 3 new packs; the total is then stored, so the
                    // next change is measured from 43. This runs only when the create time differs
                    // from the stored one.
                    int mallTotalCount = SystemConfig.getInstance().getInt("emoticon_mall_total_count", 0);
                    int mallNewCount = response.iTotalCount - mallTotalCount;
                    setMallNewCount(mallNewCount);
                    setMallTotalCount(response.iTotalCount);
                }
                // The check time is stored in seconds, matching the comparison in
                // checkEmoticonsUpdate, and is refreshed on every flagged reply even when the
                // counters are unchanged.
                long currentTime = System.currentTimeMillis();
                SystemConfig.getInstance().putLong("sticker_checkupdate_time", currentTime / 1000);
                SystemConfig.getInstance().commit();
            } else {

                // A first page (skip 0) starts a full refresh: packs downloaded but not imported
                // are deleted and every store flag is cleared, so only packs in this reply are
                // flagged as from the store below.
                if (response.iSkip == 0) {
                    clearFromStoreFlag();
                }

                StickerInfoCopy tempEmoticonInfo;
                for (EmoticonBatch emoticonBatch : response.emoticonBatchList) {
                    tempEmoticonInfo = convertBatchToStickerInfo(emoticonBatch);
                    if (tempEmoticonInfo != null) {
                        StringBuilder sb = new StringBuilder();
                        // Batches with no MD5 entries are not saved. For the rest, the MD5s are
                        // joined with commas and the trailing comma removed, e.g. a, b, c becomes
                        // "a,b,c".
                        if (emoticonBatch.emoticonMD5List.size() > 0) {
                            for (String item : emoticonBatch.emoticonMD5List) {
                                sb.append(item).append(",");
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            tempEmoticonInfo.setThumbs(sb.toString());
                            tempEmoticonInfo.setIsFromstore(1);
                            tempEmoticonInfo.setIsHide(0);
                            // Saved as a store pack, so IsHide 0 here overrides the stored value.
                            saveSticker(tempEmoticonInfo, true);
                        }
                    }
                }

                if (response.iSkip == 0) {
                    // Pack 1001 is the built-in set from initDefaultEmoticons, and it is added
                    // whenever this page did not include it. The rows whose IDs are not in the
                    // resulting list get IsHide 1 in one batch below.
                    boolean moient = false;
                    List<Long> idlist = new ArrayList<Long>();
                    for (int i = 0, size = response.emoticonBatchList.size(); i < size; i++) {
                        idlist.add(response.emoticonBatchList.get(i).iID);
                        if (response.emoticonBatchList.get(i).iID == 1001L) {
                            moient = true;
                        }
                    }

                    if (!moient) {
                        idlist.add(1001L);
                    }

                    // Rows whose IDs are missing from this first page are hidden. Packs that
                    // arrive on later pages are hidden here first, then shown again when their own
                    // page is saved with IsHide 0.
                    StickerInfoDao stickerInfoDao = core.getDbModule().getUserDaoSession().stickerInfoDao;
                    List<StickerInfo> items = QueryBuilder.internalCreate(stickerInfoDao)
                            .where(StickerInfoDao.Properties.StickId.notIn(idlist.toArray()))
                            .build().list();
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setIsHide(1);
                    }
                    stickerInfoDao.updateInTx(items);
                }
            }
        }

        // Listeners get onEmoticonsListLoaded on success, including for the single-flag reply, and
        // onEmoticonsListFailed otherwise. Each handler is only constructed here; nothing else is
        // called on it.
        if (response.nRetCode == 0) {
            new CollectionResultHandler(StickerManager.this, null) {
                @Override
                protected void onResult(Object sender, Collection c) {
                    for (Object entity : c) {
                        if (entity instanceof IEmoticonCallback) {
                            ((IEmoticonCallback) entity).onEmoticonsListLoaded(response.iSkip, response.iTotalCount, response.emoticonBatchList.size());
                        }
                    }
                }
            };
        } else {
            new CollectionResultHandler(StickerManager.this, null) {
                @Override
                protected void onResult(Object sender, Collection c) {
                    for (Object entity : c) {
                        if (entity instanceof IEmoticonCallback) {
                            ((IEmoticonCallback) entity).onEmoticonsListFailed(response.nRetCode, response.getErrMsg());
                        }
                    }
                }
            };
            Logger.e("tester N2A_GetEmoticonsList fail : retCode = " + response.nRetCode + ", retMsg = " + response.getErrMsg());
        }
    }

    /**
     * 导入默认表情
     */
    public final boolean initDefaultEmoticons(Context context, int version) {
        AccountInfo accountInfo = CoreManager2
                .getInstance().getAccountModule().getAccountInfo();
        // Returns false when no account is signed in or the asset copy fails, and true when the
        // pack is already in place or was just imported.
        if (accountInfo != null) {
            String pkConfig = "emoji_" + accountInfo.getUserName() + "_Emoties";
            boolean hasCopy = SystemConfig.getInstance()
                    .getBoolean(pkConfig, false);
            int verCode = AppContextUtil.getVersionCode(getContext());
            File soureDir = new File(StickerPaths.getNativePath()
                    + File.separator + "1001/source");
            // The pack is reinstalled when its source folder is missing, the per-user copied flag
            // is unset, or the app's version code differs from the given version.
            if (!soureDir.exists() || !hasCopy || verCode != version) {
                AccountInfo user = CoreManager2
                        .getInstance().getAccountModule().getAccountInfo();
                // The database is touched only after a successful copy: the old pack row and its
                // items are deleted, then the fixed pack description is saved and importSticker
                // rebuilds the item rows from the unpacked files.
                if (copyAndUnzipAssetPackage(context, "emoji/1001.zip", 1001L)) {
                    StickerInfo stickerInfo = new StickerInfo();
                    stickerInfo.setStickId(1001L);
                    stickerInfo.setName("Emoties");
                    stickerInfo.setDisplayName("Emoties");
                    stickerInfo.setState(5);
                    stickerInfo.setCount(32);
                    stickerInfo.setUrl("http://statics.chat.example/appv2/Emoji/SysEmoji/1447152167");
                    stickerInfo.setIconPath("http://statics.chat.example/appv2/Emoji/profileimg/1447152167");
                    stickerInfo.setImportTime(System.currentTimeMillis());
                    stickerInfo.setSource(0);
                    stickerInfo.setStatus((long) 63);
                    stickerInfo.setSize(293817);
                    stickerInfo.setAuthor("");
                    stickerInfo.setDesc("Show everyone how you really feel with the Emoties! They're bright, loud, and perfect for every Chat!");
                    stickerInfo.setVersion("1");
                    stickerInfo.setLimitTime("0");
                    stickerInfo.setFormat(HashUtils.hasFlag(31L, 4L) ? 1 : 0);
                    stickerInfo.setType(HashUtils.hasFlag(31L, 16L) ? 0 : 1);
                    stickerInfo.setCreatetime(1447152168L);
                    stickerInfo.setCoverMd5("http://statics.chat.example/appv2/Emoji/bannerimg/1447152167");
                    stickerInfo.setPcEmojiIconUrlPrefix("http://statics.chat.example/appv2/Emoji/emoji_icon/");
                    stickerInfo.setIsMine(1);
                    stickerInfo.setIconInactiveUrl("http://statics.chat.example/appv2/Emoji/emoji_icon_unchosen/Emoties");
                    stickerInfo.setIconActiveUrl("http://statics.chat.example/appv2/Emoji/emoji_icon_chosen/Emoties");
                    // Deleting first means saveSticker finds no stored row, so no old state, sort
                    // or import time carries over, and source 0 means no statistics event is sent.
                    QueryBuilder
                            .internalCreate(core.getDbModule().getUserDaoSession().stickerInfoDao)
                            .where(StickerInfoDao.Properties.StickId
                                    .eq(1001L)).buildDelete().executeDeleteWithoutDetachingEntities();
                    deleteStickerItems(1001L);
                    saveSticker(stickerInfo, false);
                    importSticker(stickerInfo);
                    // The flag is keyed by user name, so each account on the device triggers its
                    // own first import.
                    String configKey = "emoji_" + user.getUserName() + "_Emoties";
                    SystemConfig.getInstance().putBoolean(configKey, true);
                    SystemConfig.getInstance().commit();
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 内置assets压缩包到native
     *
     * @return 是否拷贝成功
     */
    private static boolean copyAndUnzipAssetPackage(Context context, String fileName,
                                                    long stickerId) {
        // Copies the asset zip into the download folder as 1001.zip, then replaces <native
        // path>/1001 with its unzipped content. It returns true when no exception is thrown, even
        // if the copied file is not found, and false on any exception.
        File tempOldSticker = null;
        try {
            String storagePath;
            storagePath = StickerPaths.getDownloadPath() + File.separator;

            // 创建黏贴目录
            File storageDir = new File(storagePath);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            // 先拷贝文件到download文件夹
            String destFileName = storagePath + "1001" + ".zip";
            InputStream is = context.getAssets().open(fileName);
            OutputStream os = new FileOutputStream(destFileName);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
            is.close();
            os.close();

            // 解压目录
            File tempDir;
            tempDir = new File(StickerPaths.getNativePath());
            if (tempDir.exists()) {
                tempDir.mkdirs();
            }

            // 开始解压文件
            File srcFile = new File(destFileName);
            //先备份旧的的emotion， 解压后在删除
            String deskFileName = StickerPaths.getNativePath() + File.separator
                    + "1001";
            // An existing folder is renamed to 1001_old before the delete and unzip; the finally
            // block deletes that backup whether or not the unzip succeeded.
            tempOldSticker = new File(deskFileName + "_old");
            File deskFile = new File(deskFileName);
            if (srcFile.exists()) {
                if (deskFile.exists()) {
                    deskFile.renameTo(tempOldSticker);
                }
                FileUtils.deleteFileOrDir(StickerPaths.getNativePath()
                        + File.separator + "1001");
                ZipUtils.unzip(srcFile, StickerPaths.getNativePath()
                        + File.separator + "1001");
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (tempOldSticker != null) {
                FileUtils.deleteFile(tempOldSticker);
            }
        }
    }

    //Emoticon 刷新业务层的时间间隔(单位以秒为基准):大于3600秒，强制刷新表情商城数据
    private static final long REFRESH_EMOTICON_TIME_INTERVAL = 3600l;

    public static int checkEmoticonsUpdate() {
        long lastCheckUpdateTime = SystemConfig.getInstance().getLong("sticker_checkupdate_time", 0L);
        long currentTime = System.currentTimeMillis() / 1000;
        int emoticoncall = -1;
        // Returns -1 without a request when fewer than 3600 seconds have passed since the stored
        // check time; e.g. stored 1000 and now 4000 gives 3000, so no call is made. Otherwise it
        // requests one item from skip 0, and N2A_GetEmoticonsList stores a new check time when
        // that reply comes back flagged.
        if (currentTime - lastCheckUpdateTime < REFRESH_EMOTICON_TIME_INTERVAL) {
            return emoticoncall;
        }
        return getEmoticonsList(0, 1, 1);
    }
}
