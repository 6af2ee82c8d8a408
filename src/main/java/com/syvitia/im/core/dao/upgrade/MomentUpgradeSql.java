/*
 * Two upgrade rows for SqlUpgrader: leaving version 1 adds two TEXT columns to the comment draft
 * table, and leaving version 2 adds a TEXT and an INTEGER column to the media table and creates
 * the image download status table.
 */
package com.syvitia.im.core.dao.upgrade;

import com.syvitia.im.core.dao.ImageDownStatusDao;
import com.syvitia.im.core.dao.MomentCommentDraftDao;
import com.syvitia.im.core.dao.MomentMediaDao;

public final class MomentUpgradeSql {

	public static final String[][] momentUpgradeStatements = {
		{
			"ALTER TABLE " + MomentCommentDraftDao.TABLENAME +" ADD " + MomentCommentDraftDao.Properties.AtNickName.columnName + " TEXT;",
			"ALTER TABLE " + MomentCommentDraftDao.TABLENAME +" ADD " + MomentCommentDraftDao.Properties.AtUserName.columnName + " TEXT;"
		},
		{
			"ALTER TABLE " + MomentMediaDao.TABLENAME +" ADD " + MomentMediaDao.Properties.UrlOriginal.columnName + " TEXT;",
			"ALTER TABLE " + MomentMediaDao.TABLENAME +" ADD " + MomentMediaDao.Properties.QualityType.columnName + " INTEGER;",
			ImageDownStatusDao.createTableSql(true,ImageDownStatusDao.TABLENAME)
		}
		
		
	};
}
