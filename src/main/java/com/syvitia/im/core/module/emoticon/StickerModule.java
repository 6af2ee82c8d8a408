/*
 * Stores and queries sticker data for the current user through the greenDAO session of the
 * controller's database module: recent stickers, avatar paths, saved faces, and face templates
 * with their items. Face templates come from asset zip files. installFaceTemplates, which
 * FaceTemplateInstallTask runs, copies them into the template zip folder given by StickerPaths and
 * unzips each into a numbered folder. importFaceFiles then rebuilds the face and face-item tables
 * from those folders. StickerResultNotifyTask reports one sticker result to every registered
 * entity that is a StickerListener.
 */
package com.syvitia.im.core.module.emoticon;

import android.text.TextUtils;

import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.utils.ZipUtils;
import com.syvitia.im.core.dao.StickerAvatarDao;
import com.syvitia.im.core.dao.StickerFaceDao;
import com.syvitia.im.core.dao.StickerFaceItemDao;
import com.syvitia.im.core.dao.StickerFaceSavedDao;
import com.syvitia.im.core.dao.StickerRecentDao;
import com.syvitia.im.core.dao.model.StickerAvatar;
import com.syvitia.im.core.dao.model.StickerFace;
import com.syvitia.im.core.dao.model.StickerFaceItem;
import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.im.core.dao.model.StickerRecent;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.sticker.StickerListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.WebProxyTaskManager;
import com.syvitia.im.core.thread.AsyncResultCallable;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerModule extends EntityModule<CallbackTarget> {

	/**
	 * Returns at most 24 recent stickers, highest Id first.
	 */
	public final List<StickerRecent> getRecentStickers(int limit) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerRecentDao);
		qb.orderDesc(StickerRecentDao.Properties.Id);// asc/desc
		qb.limit(24);

		List<StickerRecent> brands = qb.build().list();
		// Only when a full page of 24 comes back are rows with an Id at or below the last returned
		// row's Id deleted, using the builder that already holds the ordering.
		if (brands != null && brands.size() == 24) {
			StickerRecent b = brands.get(23);
			qb.where(StickerRecentDao.Properties.Id.le(b.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
		}

		return brands;
	}

	/**
	 * Matches configId against the EmojiPath column and deletes every recent row that has it.
	 */
	public final void deleteRecentSticker(String configId) {
		QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerRecentDao).where(StickerRecentDao.Properties.EmojiPath.eq(configId)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Deletes all recent rows whose StickerId column equals groupName.
	 */
	public final void deleteRecentByGroup(String groupName) {
		QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerRecentDao).where(StickerRecentDao.Properties.StickerId.eq(groupName)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public final long countRecentStickers() {
		return QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerRecentDao).buildCount().count();
	}

	/**
	 * Inserts a new avatar row holding only its path and returns the row id from insertOrReplace.
	 */
	public final long addAvatar(String avatarPath) {
		StickerAvatarDao dao = controller.getDatabaseModule().getUserDaoSession().stickerAvatarDao;
		StickerAvatar avatar = new StickerAvatar();
		avatar.setAvatarPath(avatarPath);
		return dao.insertOrReplace(avatar);
	}

	/**
	 * Newest avatars first by Id; a limit of 0 or below returns every row.
	 */
	public final List<StickerAvatar> getAvatars(int limit) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerAvatarDao);
		qb.orderDesc(StickerAvatarDao.Properties.Id);// asc/desc
		if (limit > 0) {
			qb.limit(limit);
		}
		return qb.build().list();
	}

	/**
	 * Returns only rows flagged IsAddToSticker, newest AddTime first; a limit of 0 or below means
	 * no cap.
	 */
	public final List<StickerFaceSaved> getSavedFacesLimited(int limit, boolean hasSavedLabel) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao);
		qb.orderDesc(StickerFaceSavedDao.Properties.AddTime);
		if (limit > 0) {
			qb.limit(limit);
		}
		qb.where(StickerFaceSavedDao.Properties.IsAddToSticker.eq(true));
		return qb.build().list();
	}

	/**
	 * Returns every saved face, newest AddTime first, without filtering on IsAddToSticker.
	 */
	public final List<StickerFaceSaved> getSavedFaces(int limit) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao);
		qb.orderDesc(StickerFaceSavedDao.Properties.AddTime);
		return qb.build().list();
	}

	public final void deleteAvatar(String avatarPath) {
		QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerAvatarDao).where(StickerAvatarDao.Properties.AvatarPath.eq(avatarPath)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public final void deleteSavedFace(String face) {
		QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao).where(StickerFaceSavedDao.Properties.FacePath.eq(face)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * With insertOrReplace, a StickerRecent whose key already exists overwrites that row instead
	 * of adding a new one.
	 */
	public final void addRecentSticker(StickerRecent info) {
		controller.getDatabaseModule().getUserDaoSession().stickerRecentDao.insertOrReplace(info);
	}

	/**
	 * AddTime is stamped here, so it sets the newest-first order used by both saved-face queries.
	 */
	public final void addSavedFace(StickerFaceSaved faceSaved) {
		faceSaved.setAddTime(System.currentTimeMillis());
		controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao.insertOrReplace(faceSaved);
	}

	/**
	 * Clears IsAddToSticker on every saved face with this path through raw SQL. For the path a'b
	 * it runs "update <table> set <flag>=0 where <path>='a''b'". A null or empty path does
	 * nothing.
	 */
	public final void clearSavedFlag(String faceSrc) {
		if (!TextUtils.isEmpty(faceSrc)) {
	        StickerFaceSavedDao dao = controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao;
	        StringBuilder sql = new StringBuilder();
	        sql.append("update ");
	        sql.append(StickerFaceSavedDao.TABLENAME);
	        sql.append(" set ");
	        sql.append(StickerFaceSavedDao.Properties.IsAddToSticker.columnName).append("=0");
	        sql.append(" where ");
	        // 转义单引号，避免破坏SQL字符串
	        sql.append(StickerFaceSavedDao.Properties.FacePath.columnName).append("='").append(faceSrc.replace("'", "''")).append("'");
	        dao.executeSql(sql.toString());
		}
	}

	/**
	 * unique() gives null when no row matches and throws when several match; the catch turns that
	 * case into null as well.
	 */
	public final StickerFaceSaved getSavedFace(String face) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerFaceSavedDao);
		Query query = qb.where(StickerFaceSavedDao.Properties.FacePath.eq(face)).build();
		StickerFaceSaved saved = null;
		try {
			saved = (StickerFaceSaved) query.unique();
		} catch (Exception e) {

		}
		return saved;
	}

	/**
	 * Returns all face templates, with an empty list in place of null.
	 */
	public final List<StickerFace> getFaces() {
		List<StickerFace> list = controller.getDatabaseModule().getUserDaoSession().stickerFaceDao.loadAll();
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}

	/**
	 * Returns the items of one template, matched on FaceId; an empty list replaces null, so the
	 * result is never null.
	 */
	public final List<StickerFaceItem> getFaceItems(long faceId) {
		QueryBuilder qb = QueryBuilder.internalCreate(controller.getDatabaseModule().getUserDaoSession().stickerFaceItemDao);
		Query query = qb.where(StickerFaceItemDao.Properties.FaceId.eq(faceId)).build();
		List<StickerFaceItem> list = query.list();
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}

	/**
	 * Sets IsLock to 0 for the item whose FaceItem path equals imgName within the given face. For
	 * example, it runs "... where <item>='x.gif' and <faceId>=3".
	 */
	public final long disableFaceItems(int isLock, Long faceId, String imgName) {
		StickerFaceItemDao dao = controller.getDatabaseModule().getUserDaoSession().stickerFaceItemDao;
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        sql.append(StickerFaceItemDao.TABLENAME);
        sql.append(" set ");
        sql.append(StickerFaceItemDao.Properties.IsLock.columnName).append("=0");
        sql.append(" where ");
        // 转义单引号，避免破坏SQL字符串
        sql.append(StickerFaceItemDao.Properties.FaceItem.columnName).append("='").append(imgName == null ? null : imgName.replace("'", "''")).append("'");
        sql.append(" and ");
        sql.append(StickerFaceItemDao.Properties.FaceId.columnName).append("=").append(faceId);
        return dao.executeSql(sql.toString());
	}
	
	/**
	 * Builds the message id "IGG_MEDIAIMG#<fromUser>#<millis>", for example
	 * "IGG_MEDIAIMG#u1#1000", and passes imgPath as both path arguments.
	 */
	public static int sendMediaImageMessage(String fromUser, String imgPath) {
    	String msgID = "IGG_MEDIAIMG#"+ fromUser + "#" + System.currentTimeMillis();
    	return WebProxyTaskManager.sendImageMessage(msgID, fromUser, 0, imgPath, imgPath, 2);
	}

	// 图象包模块

	public static final String FACE_FOLDER = "face";

	/**
	 * Empties both template tables first, so calling this again re-imports the data instead of
	 * duplicating rows.
	 */
	final void importFaceFiles() {
		controller.getDatabaseModule().getUserDaoSession().stickerFaceDao.deleteAll();
		controller.getDatabaseModule().getUserDaoSession().stickerFaceItemDao.deleteAll();
		File templatePath = new File(StickerPaths.getTemplatePath());
		if (templatePath.exists()) {
			List<File> faceFolders = Arrays.asList(templatePath.listFiles());
			// Sorts folders by their numeric names, so template "2" is imported before "10", which
			// plain string order would put first. Any pair that is not "smaller number first"
			// compares as 1.
			Collections.sort(faceFolders, new Comparator<File>() {
			    public int compare(File object1, File object2) {
	                int bResult = 1;
	                try {
	                    long fID1 = Long.parseLong(object1.getName());
	                    long fID2 = Long.parseLong(object2.getName());
	                    if (fID1 < fID2) {
	                        bResult = -1;
	                    }
	                } catch (NumberFormatException ex) {
	                }
	                return bResult;
			    }
			});
			for (File faceFolder : faceFolders) {
				String chosenImg = faceFolder.getAbsolutePath() + File.separator + "icon_chosen.png";
				String unchosenImg = faceFolder.getAbsolutePath() + File.separator + "icon_chosen.png";
				// A folder name that is not a number leaves faceId at 0.
				long faceId = 0;
				try {
					faceId = Long.parseLong(faceFolder.getName());
				} catch (NumberFormatException ex) {
				}

				StickerFaceDao dao = controller.getDatabaseModule().getUserDaoSession().stickerFaceDao;
				StickerFace item = new StickerFace();
				item.setFaceId(faceId);
				item.setFaceName("");
				item.setIconChosen(chosenImg);
				item.setIconUnChosen(unchosenImg);
				dao.insertOrReplace(item);

				// Items come from the .gif files in the folder's "face" subfolder. A name
				// containing "_lock" stores IsLock 1, and the config XML comes from the matching
				// config file.
				File faceConfigFolder = new File(faceFolder.getAbsolutePath() + File.separator + FACE_FOLDER);
				if (faceConfigFolder.exists()) {
					File[] gifFiles = faceConfigFolder.listFiles(new SuffixFilter(".gif"));
					for (File curFile : gifFiles) {
						String imgPath = curFile.getPath();
						String configXML = readFaceConfig(faceConfigFolder, curFile.getName());

						int isLock = curFile.getName().contains("_lock") ? 1 : 0;

						StickerFaceItemDao dao1 = controller.getDatabaseModule().getUserDaoSession().stickerFaceItemDao;
						StickerFaceItem faceItemInfo = new StickerFaceItem();
						faceItemInfo.setFaceId(faceId);
						faceItemInfo.setFaceItem(imgPath);
						faceItemInfo.setConfig(configXML);
						faceItemInfo.setIsLock(isLock);
						dao1.insertOrReplace(faceItemInfo);
					}
				}
			}
		}
	}
	
	/**
	 * 根据GIF文件读取Config。<p>
	 * 模版xml与GIF位于同一文件夹，命名为“config_GIF文件名.xml”格式（文件名不含“.gif”）
	 * @param configFolder 模版文件夹
	 * @param gifName GIF文件名（包含“.gif”）
	 * @return Config XML内容，未找到时为null
	 */
	private String readFaceConfig(File configFolder, String gifName) {
		String configXML = null;
		try {
			if (!TextUtils.isEmpty(gifName)) {
				File[] xmls = configFolder.listFiles(new SuffixFilter(".xml"));
				for (File curXml : xmls) {
					// For "smile.gif" this looks for "config_smile.xml". replace removes every
					// ".gif" in the name, not only a trailing one. A read error is logged and also
					// yields null.
					String xmlName = "config_" + gifName.replace(".gif", "") + ".xml";
					if (curXml.getName().equals(xmlName)) {
						byte[] by = FileUtils.readBytes(curXml);
						configXML = new String(by, "UTF-8");
						break;
					}
				}
			}
		} catch (IOException e) {
			Logger.error("StickerFactoryModule", e.getMessage());
		}
		return configXML;
	}

	/**
	 * Reinstalls when the unpacked folder is missing, its entry count differs from the asset count
	 * under face/template, or the stored face_template_version is not 21. A version mismatch first
	 * wipes both tables and both folders, which forces a full recopy. Assets not yet in the zip
	 * folder are copied and the version is stored; then every zip is unpacked and imported. All
	 * exceptions are printed and swallowed.
	 */
	static void installFaceTemplates(StickerModule module) {
		File path = new File(StickerPaths.getTemplatePath());
		try {
			String fileNames[] = module.mContext.getAssets().list("face/template");
			int faceTemplateVersion = SystemConfig.getInstance().getInt("face_template_version", 0);
			// path.exists() is checked first, so list() is never called on a folder that is
			// missing.
			if (!path.exists() || path.list().length != fileNames.length || faceTemplateVersion != 21) {
				if (faceTemplateVersion != 21) {
					module.controller.getDatabaseModule().getUserDaoSession().stickerFaceDao.deleteAll();
					module.controller.getDatabaseModule().getUserDaoSession().stickerFaceItemDao.deleteAll();
					FileUtils.deletePath(StickerPaths.getTemplatePath());
					FileUtils.deletePath(StickerPaths.getTemplateZipPath());
				}
				File templatezip = new File(StickerPaths.getTemplateZipPath());
				// The existence check comes first here too. The version is written only when this
				// copy branch runs.
				if (!templatezip.exists() || templatezip.list().length != fileNames.length) {
					for (int i = 0; i < fileNames.length; i++) {
						String dir = "face/template" + File.separator + fileNames[i];
						String toDir = StickerPaths.getTemplateZipPath() + File.separator + fileNames[i];
						if (!FileUtils.exists(toDir)) {
							FileUtils.saveStream(module.mContext.getAssets().open(dir), toDir);
						}
					}
					SystemConfig.getInstance().putInt("face_template_version", 21);
				}
				File[] files = templatezip.listFiles();
				for (File file : files) {
					// Drops the last four characters, so "12.zip" unpacks into template/12, the
					// folder name that importFaceFiles parses as faceId 12.
					String name = file.getName();
					// 去掉文件扩展名作为解压目录名
					ZipUtils.unzip(file, new StringBuilder(String.valueOf(StickerPaths.getTemplatePath())).append(File.separator).append(name.substring(0, name.length() - 4)).toString());
				}
				module.importFaceFiles();
			}
			// Imports even when the files were already in place but the face table is empty.
			if (module.controller.getDatabaseModule().getUserDaoSession().stickerFaceDao.count() == 0) {
				module.importFaceFiles();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts names ending with the suffix. Matching is case-sensitive, so ".GIF" files are not
	 * accepted.
	 */
	private final class SuffixFilter implements FilenameFilter {
		private String suffix;

		public SuffixFilter(String suffix) {
			this.suffix = suffix;
		}

		public final boolean accept(File folder, String fileName) {
			return fileName.endsWith(suffix);
		}
	}

	/**
	 * Carries one sticker result to listeners; errorCode 0 means success.
	 */
	public static final class StickerResultNotifyTask implements Callable<Object> {
		final StickerModule module;
		final int errorCode;
		final String stickerId;
		final String stickerName;
		final String stickerPath;
		final String stickerUrl;
		final String errorMessage;

		public StickerResultNotifyTask(StickerModule module, int errorCode, String stickerId, String stickerName, String stickerPath, String stickerUrl, String errorMessage) {
			this.module = module;
			this.errorCode = errorCode;
			this.stickerId = stickerId;
			this.stickerName = stickerName;
			this.stickerPath = stickerPath;
			this.stickerUrl = stickerUrl;
			this.errorMessage = errorMessage;
		}

		@Override
		public final Object call() throws Exception {
			// Only entities that are StickerListeners are told. Code 0 calls onSticker with status
			// 0 and an empty message; any other code calls onStickerType with the code and
			// message.
			for (CallbackTarget target : this.module.getEntities()) {
				if (target instanceof StickerListener) {
					if (this.errorCode == 0) {
						((StickerListener) target).onSticker(this.stickerId, 0, "", this.stickerName, this.stickerPath, this.stickerUrl);
					} else {
						((StickerListener) target).onStickerType(this.errorCode, this.errorMessage);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Wraps installFaceTemplates as an AsyncResultCallable; the result is null and onResult does
	 * nothing.
	 */
	public static final class FaceTemplateInstallTask extends AsyncResultCallable {
		final StickerModule module;

		public FaceTemplateInstallTask(StickerModule module) {
			this.module = module;
		}

		@Override
		protected final Object computeResult(Object param) {
			StickerModule.installFaceTemplates(this.module);
			return null;
		}

		@Override
		protected final void onResult(Object result) {
		}
	}

	
}
