/*
 * Applies versioned upgrade SQL in order: row i of the statements array holds the steps from
 * version i+1 to version i+2.
 */
package com.syvitia.im.core.dao.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvitia.utils.AppLogger;

public final class SqlUpgrader {

	public static final void runStatements(SQLiteDatabase db, int oldVersion, int newVersion, String[][] statements) {
		// For example, old version 2 and new version 4 run rows 1 and 2, so the array needs at
		// least newVersion - 1 rows.
		for (int version = oldVersion - 1; version < newVersion - 1; ++version) {
			String[] versionStatements = statements[version];
			for (String statement : versionStatements) {
				if (!TextUtils.isEmpty(statement)) {
					try {
						// A failing statement is logged and skipped, so the later statements and
						// rows still run.
						db.execSQL(statement);
					} catch (Exception e) {
						AppLogger.errorLink("jdoe : UpdateDbSns , " + e.getMessage());
					}
				}
			}
		}
	}
}
