/*
 * Stores and reads the logged-in user's sticker packs (StickerInfo), their images (StickerItem)
 * and recently sent entries through the user DAO session, and forwards list requests to the native
 * layer through JavaCallC. A pack on disk lives under StickerPaths.getNativeDir() in a folder
 * named by its stick id, with "source" and "icon" subfolders. importSticker turns such a folder
 * into item rows and sets the pack's state to 5, and clearLocalStickers deletes every pack that is
 * neither mine nor in state 5. toStickerInfo maps a server EmoticonBatch to a StickerInfoCopy.
 * Mall counters and the last update-check time live in ConfigManager.
 */
package com.syvitia.im.core.module.sticker2;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.EmoticonBatch;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.StickerInfoDao;
import com.syvitia.im.core.dao.StickerItemDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.ZipUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.AbstractDaoSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The core field used by every instance method is inherited, since this class declares no fields
 * of its own.
 */
public class EmoticonManager extends CachedModule {
    /**
     * Recently sent stickers and made faces (the chat emoji panel's first page).
     */
    public final void addRecent(com.syvitia.im.core.dao.model.StickerRecent recent) {
        // A plain insert with no lookup by md5 or path, so a caller that wants one entry per
        // sticker must first call deleteRecentByMd5 or deleteRecentByPath.
        core.getDbHelper().getUserDaoSession().stickerRecentDao.insert(recent);
    }

    public final void deleteRecentByMd5(String md5) {
        // Deletes in bulk every recent row whose EmojiMd5 matches, and does nothing when none
        // match; greenDAO leaves any already loaded entities in its identity scope.
        QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerRecentDao)
                .where(com.syvitia.im.core.dao.StickerRecentDao.Properties.EmojiMd5.eq(md5))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public final void deleteRecentByPath(String path) {
        // Same bulk delete as deleteRecentByMd5, but keyed on the stored file path.
        QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerRecentDao)
                .where(com.syvitia.im.core.dao.StickerRecentDao.Properties.EmojiPath.eq(path))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void updateEmoticons(long iID, long iTimestamp, int iPage) {
        // Passes the arguments straight to the native layer with no checks; this method returns
        // nothing.
        JavaCallC.UpdateEmoticons(iID, iTimestamp, iPage);
    }

    public static int getEmoticonsList(int start, int count, long blockNumber) {
        AccountInfo loginedAccount = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        // Returns -1 without calling native code when no account is logged in; otherwise it
        // returns the native call's result unchanged.
        if (loginedAccount == null) {
            return -1;
        }
        String userName = loginedAccount.getUserName();
        return JavaCallC.GetEmoticonsList(userName, start, count, blockNumber);
    }

    public static int getMyEmoticonsList(int start, int count) {
        // Same -1 guard for a missing account as getEmoticonsList.
        AccountInfo loginedAccount = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        if (loginedAccount == null) {
            return -1;
        }
        String userName = loginedAccount.getUserName();
        return JavaCallC.GetMyEmoticonsList(userName, start, count);
    }

    public final void setStickerState(long stickerID, int state) {
        // greenDAO's unique() gives null for no match and throws for more than one, so StickId is
        // expected to be unique.
        StickerInfo stickerInfo = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                            .where(StickerInfoDao.Properties.StickId.eq(stickerID)).build().unique();
        // An unknown id is silently ignored.
        if (stickerInfo != null) {
            stickerInfo.setState(state);
            core.getDbHelper().getUserDaoSession().stickerInfoDao.update(stickerInfo);
        }
    }

    public final void deleteStickerItems(long stickerID) {
        StickerItemDao stickerItemDao = core.getDbHelper().getUserDaoSession().stickerItemDao;
        // Removes every item whose GroupId is this pack's id; the pack row itself stays.
        QueryBuilder.internalCreate(stickerItemDao)
                .where(StickerItemDao.Properties.GroupId.eq(Long.valueOf(stickerID))).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes in one transaction each pack with IsMine 0 and State not 5, along with its items,
     * then clears IS_FROMSTORE on the rows that remain. Example: packs A (mine 0, state 2), B
     * (mine 0, state 5) and C (mine 1, state 2) leave only A and A's items deleted.
     */
    public final int clearLocalStickers() {
        AbstractDaoSession dbSession = core.getDbHelper().getUserDaoSession();
        Runnable clearrunnable = new Runnable() {
            @Override
            public final void run() {
                // The two conditions are ANDed, and the sort order does not affect what gets
                // deleted.
                List<StickerInfo> stickerInfoList = QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                        .where(StickerInfoDao.Properties.IsMine.eq(0),
                                new WhereCondition[]{StickerInfoDao.Properties.State.notEq(5)})
                        .orderAsc(StickerInfoDao.Properties.Sort)
                        .build().list();

                StickerItemDao stickerItemDao = core.getDbHelper().getUserDaoSession().stickerItemDao;
                // Items are deleted per pack before the pack rows so that no item is left whose
                // GroupId points at a removed pack.
                for (int i = 0; i < stickerInfoList.size(); ++i) {
                    QueryBuilder.internalCreate(stickerItemDao)
                            .where(StickerItemDao.Properties.GroupId.eq(stickerInfoList.get(i)
                                    .getStickId()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                }

                core.getDbHelper().getUserDaoSession().stickerInfoDao.deleteInTx(stickerInfoList);
            }
        };
        // If the runnable throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, so no item or pack deletion is kept.
        dbSession.getDatabase().beginTransaction();
        try {
            clearrunnable.run();
            dbSession.getDatabase().setTransactionSuccessful();
        } finally {
            dbSession.getDatabase().endTransaction();
        }

        // This flag reset runs after the transaction has closed and is not part of it.
        ContentValues values = new ContentValues();
        values.put("IS_FROMSTORE", 0);
        // Every row with IS_FROMSTORE "1" becomes 0, and the method returns whatever update5
        // returns.
        return core.getDbHelper().getUserDaoSession().stickerInfoDao.update5(values, "IS_FROMSTORE = ?", new String[]{"1"});
    }

    public final StickerInfoCopy getStickerByName(String name) {
        // The argument is matched against the Url column, not Name.
        StickerInfo sticker = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                                .where(StickerInfoDao.Properties.Url.eq(name)).build().unique();
        // Callers get a StickerInfoCopy built from the row, or null when no row matches.
        return sticker != null ? new StickerInfoCopy(sticker) : null;
    }

    public final StickerInfoCopy getStickerById(Long stickID) {
        StickerInfo sticker = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                                .where(StickerInfoDao.Properties.StickId.eq(stickID)).build().unique();
        return sticker != null ? new StickerInfoCopy(sticker) : null;
    }

    public final List<StickerInfoCopy> getStickerList(int type) {
        // Here type filters on the State column; rows sort by Sort ascending, and ties go newest
        // ImportTime first.
        List<StickerInfo> list = QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                .where(StickerInfoDao.Properties.State.eq(type))
                .orderAsc(StickerInfoDao.Properties.Sort)
                .orderDesc(StickerInfoDao.Properties.ImportTime)
                .build().list();
        // Always returns a list, which is empty when nothing matches.
        List<StickerInfoCopy> result = new ArrayList<StickerInfoCopy>();

        for (int i = 0; i < list.size(); ++i) {
            StickerInfoCopy info = new StickerInfoCopy(list.get(i));
            result.add(info);
        }
        return result;
    }

    public final boolean importSticker(StickerInfo stickerInfo) {
        AppLogger.logDebug("StickerMng", "imported start");

        StickerItem stickerItem;
        String name;
        List<StickerItem> stickerItems = new ArrayList<StickerItem>();

        // Example: stick id 42 reads images from <native>/42/source and sets thumbnails to
        // <native>/42/icon.
        String sourceDirPath = StickerPaths.getNativeDir(),
               stickerDirPath = new File(sourceDirPath, String.valueOf(stickerInfo.getStickId())).getAbsolutePath(),
               sourcePath = stickerDirPath + "/source",
               iconPath = stickerDirPath + "/icon";
        File sourceDir = new File(sourcePath);

        // sourceDir must exist
        if (!sourceDir.exists()) {
            // Returns false only when the source folder is missing; nothing is written in that
            // case.
            return false;
        }

        File iconDir = new File(iconPath),
             sourceImg,
             iconImg;

        // get sticker item names from filenames, and hashCode
        String[] filenames = sourceDir.list();
        // Sorting by filename fixes the insert order, so a.png is added before b.png.
        Arrays.sort(filenames);
        for (int i = 0; i < filenames.length; i++) {
            name = filenames[i];
            if (TextUtils.isEmpty(name) == false) {
                stickerItem = new StickerItem();
                sourceImg = new File(sourceDir, name);
                // The thumbnail path reuses the source filename under icon, and the icon file is
                // not checked to exist.
                iconImg = new File(iconDir, name);
                byte[] temp = FileUtils.readBytes(sourceImg);
                String bytesmd5 = "";
                // When the bytes cannot be read, the item is still saved with an empty md5.
                if (temp != null) {
                    bytesmd5 = HashUtils.md5Bytes(temp);
                }

                stickerItem.setMd5(bytesmd5);
                stickerItem.setName(name);
                stickerItem.setFilePath(sourceImg.getAbsolutePath());
                stickerItem.setThumbPath(iconImg.getAbsolutePath());
                stickerItem.setGroupId(stickerInfo.getStickId());
                stickerItems.add(stickerItem);
            }
        }
        // All items are written in one transaction; the list may be empty when the source folder
        // has no files.
        core.getDbHelper().getUserDaoSession().stickerItemDao.insertOrReplaceInTx(stickerItems);
        // modify state
        long stickerID = stickerInfo.getStickId();
        long importTime = System.currentTimeMillis();
        // With stick id 0, items are still inserted under GroupId 0, but no pack row is updated.
        if (stickerID != 0) {
            StickerInfo sticker = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                                        .where(StickerInfoDao.Properties.StickId.eq(stickerID)).build().unique();
            if (sticker != null) {
                // State 5 is the value clearLocalStickers spares, so an imported pack survives a
                // local clear.
                sticker.setState(5);
                sticker.setImportTime(importTime);
                core.getDbHelper().getUserDaoSession().stickerInfoDao.update(sticker);
            }
        }
        AppLogger.logDebug("StickerMng", "imported finish");
        // Returns true even when no pack row matched the id.
        return true;
    }

    public final void setStickerStatus(long stickerID, int state, long status) {
        // Stick id 0 is ignored, before any query runs.
        if (0 == stickerID) {
            return;
        }
        StickerInfo sticker = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                                    .where(StickerInfoDao.Properties.StickId.eq(stickerID)).build().unique();

        if (sticker != null) {
            sticker.setState(state);
            // State and status are separate columns, and both are overwritten together.
            sticker.setStatus(status);
            core.getDbHelper().getUserDaoSession().stickerInfoDao.update(sticker);
        }
    }

    // write to sticker info
    public final void updateStickerInfo(StickerInfo info, boolean isRef) {
        // Server data replaces the row, but the local fields state, sort and import time are
        // carried over from any existing row.
        StickerInfo oldSticker = (StickerInfo) QueryBuilder.internalCreate(core.getDbHelper().getUserDaoSession().stickerInfoDao)
                               .where(StickerInfoDao.Properties.StickId.eq(info.getStickId())).build().unique();
        if (oldSticker != null) {
            info.setState(oldSticker.getState());
            info.setSort(oldSticker.getSort());
            info.setImportTime(oldSticker.getImportTime());
            // isHide is kept from the old row only when isRef is false; with isRef true, the
            // incoming value wins.
            if (!isRef) {
                info.setIsHide(oldSticker.getIsHide());
            }
        }
        // When no row exists yet, info is inserted exactly as passed, with none of the local
        // fields filled in.
        core.getDbHelper().getUserDaoSession().stickerInfoDao.insertOrReplace(info);
    }

    public static StickerInfoCopy toStickerInfo(EmoticonBatch emoticonBatch) {
        StickerInfoCopy sticker = null;
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iID:" + emoticonBatch.iID);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strName:" + emoticonBatch.strName);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strDepict:" + emoticonBatch.strDepict);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strCoverPath:" + emoticonBatch.strCoverPath);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strURL:" + emoticonBatch.strURL);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iStatus:" + emoticonBatch.iStatus);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iSource:" + emoticonBatch.iSource);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iCreateTime:" + emoticonBatch.iCreateTime);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iPkgSize:" + emoticonBatch.iPkgSize);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strDetailDepict:" + emoticonBatch.strDetailDepict);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strAuthorName:" + emoticonBatch.strAuthorName);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strTimeLimit:" + emoticonBatch.strTimeLimit);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strPkgVersion:" + emoticonBatch.strPkgVersion);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strPrice:" + emoticonBatch.strPrice);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strBGUrl:" + emoticonBatch.strBGUrl);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.strReserve:" + emoticonBatch.strReserve);
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonBatch.iReserve:" + Long.toBinaryString(emoticonBatch.iReserve));
        // emoticonMD5List is read here, before the name check, so it is read even when the method
        // returns null.
        AppLogger.logDebug("StickerMng", "getStickerInfo emoticonMD5List.size:" + emoticonBatch.emoticonMD5List.size());
        AppLogger.logDebug("StickerMng", "getStickerInfo strIconChosenUrl" + emoticonBatch.strIconChosenUrl);
        AppLogger.logDebug("StickerMng", "getStickerInfo strIconUnChosenUrl" + emoticonBatch.strIconUnChosenUrl);

        // A batch with an empty name maps to null; otherwise every field below is copied.
        if (!TextUtils.isEmpty(emoticonBatch.strName)) {
            sticker = new StickerInfoCopy();
            sticker.setStickId(emoticonBatch.iID);
            sticker.setName(emoticonBatch.strName);
            sticker.setDisplayName(emoticonBatch.strDepict);
            sticker.setIconPath(emoticonBatch.strCoverPath);
            // Count is the number of md5 entries in the batch, not a separate server field.
            sticker.setCount(emoticonBatch.emoticonMD5List.size());
            sticker.setDesc(emoticonBatch.strDetailDepict);
            // Format becomes 1 when hasFlag reports flag 4 in iStatus, and 0 otherwise.
            sticker.setFormat(HashUtils.hasFlag(emoticonBatch.iStatus, 4L) ? 1 : 0);
            sticker.setUrl(emoticonBatch.strURL);
            sticker.setCondition("");
            // The test is inverted here: type is 0 when flag 16 is set, and 1 otherwise.
            sticker.setType(HashUtils.hasFlag(emoticonBatch.iStatus, 16L) ? 0 : 1);
            sticker.setAuthor(emoticonBatch.strAuthorName);
            sticker.setSize(emoticonBatch.iPkgSize);
            // The price defaults to 0.0 so that a parse failure below leaves a defined value.
            sticker.setPrice(0.0);
            sticker.setSource(emoticonBatch.iSource);
            sticker.setVersion(emoticonBatch.strPkgVersion);
            sticker.setCreatetime(emoticonBatch.iCreateTime);
            sticker.setStatus(emoticonBatch.iStatus);
            // New packs start in state 2; importSticker later moves them to 5.
            sticker.setState(2);
            sticker.setPcEmojiIconUrlPrefix(emoticonBatch.pcEmojiIconUrlPrefix);
            sticker.selected = false;

            sticker.setCoverMd5(emoticonBatch.strBGUrl);
            sticker.setIconActiveUrl(emoticonBatch.strIconChosenUrl);
            sticker.setIconInactiveUrl(emoticonBatch.strIconUnChosenUrl);

            double price;
            try {
                // Example: "1.99" gives 1.99, while "free" or null throws, is logged and leaves
                // 0.0.
                price = Double.parseDouble(emoticonBatch.strPrice);
                sticker.setPrice(price);
            } catch (Exception e) {
                AppLogger.logDebug("StickerMng", "cast emoticonBatch.strPrice to float fail! str:" + emoticonBatch.strPrice);
            }
        }
        return sticker;
    }

    public static int getEmoticonMallNewCount() {
        // Returns 0 until a count has been saved.
        return ConfigManager.getInstance().getInt("emoticon_mall_new_count", 0);
    }

    public static void setEmoticonMallNewCount(int count) {
        // commitEdits persists the value that putInt2 staged.
        ConfigManager.getInstance().putInt2("emoticon_mall_new_count", count);
        ConfigManager.getInstance().commitEdits();
    }

    public static void setEmoticonMallTotalCount(int count) {
        ConfigManager.getInstance().putInt2("emoticon_mall_total_count", count);
        ConfigManager.getInstance().commitEdits();
    }

    /**
     * 安装默认表情包
     */
    public static boolean installBundledSticker(Context context, String packageId, long groupId) {
        boolean isInitSuccess = false;
        String targetDir = null;
        File targetFileI = null;
        // Copies the asset named packageId to <download>/1001.zip and unpacks it into
        // <native>/1001, so every bundled pack lands in that same folder whatever packageId is.
        try {
            InputStream is = null;
            OutputStream os = null;
            String destZipPath = StickerPaths.getDownloadDir() + File.separator;
            File dir = new File(destZipPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The zip name is fixed, and FileOutputStream truncates any earlier copy.
            destZipPath = destZipPath + "1001.zip";
            is = context.getAssets().open(packageId);
            os = new FileOutputStream(destZipPath);
            byte[] buf = new byte[1024];
            int read = is.read(buf);
            // read returns -1 at end of stream, which ends the loop; the buffer is 1 KB.
            while (read > 0) {
                os.write(buf, 0, read);
                read = is.read(buf);
            }
            os.flush();
            is.close();
            os.close();

            File nativeFile = new File(StickerPaths.getNativeDir());
            if (!nativeFile.exists()) {
                nativeFile.mkdirs();
            }
            File zipFile = new File(destZipPath);
            targetDir = StickerPaths.getNativeDir() + File.separator + "1001";
            String backupDir = targetDir + "_old";
            File targetFile = new File(targetDir);
            targetFileI = new File(backupDir);
            if (zipFile.exists()) {
                // Any existing pack folder is renamed to 1001_old before the target path is
                // deleted and unzipped.
                if (targetFile.exists()) {
                    targetFile.renameTo(targetFileI);
                }
                StorageUtil.deletePath(StickerPaths.getNativeDir() + File.separator + "1001");
                ZipUtils.unzip(zipFile, StickerPaths.getNativeDir() + File.separator + "1001");
            }
            // Also reached when the zip file did not exist and nothing was unpacked.
            isInitSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The _old backup is deleted whether the unzip succeeded or threw, once its path has
            // been set.
            if (targetFileI != null) {
                StorageUtil.deleteFile(targetFileI);
            }
        }
        // Returns false when any exception was caught.
        return isInitSuccess;
    }

    /**
     * 检查表情包是否需要更新
     */
    public static int checkStickerUpdate() {
        // The stored time is in seconds, and this method never updates it.
        long lastCheckTime = ConfigManager.getInstance().getLongValue("sticker_checkupdate_time", 0L);
        // Example: last check 1000 and now 4000 gives 3000, which is under 3600, so the method
        // returns -1 without a request.
        if ((System.currentTimeMillis() / 1000) - lastCheckTime < 60 * 60) {
            return -1;
        }
        // Requests one entry from index 0 with block 1; -1 also comes back when no account is
        // logged in.
        return EmoticonManager.getEmoticonsList(0, 1, 1);
    }
}
