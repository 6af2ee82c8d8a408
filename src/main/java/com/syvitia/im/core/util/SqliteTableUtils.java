/*
 * Reports whether a named table exists by counting matching rows in sqlite_master.
 */
package com.syvitia.im.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description: Sqlite 表是否存在的检查
 */

public final class SqliteTableUtils {

    public static boolean tableExists(SQLiteDatabase database,String tableName){

        boolean result = false;
        Cursor cursor = null;

        try {

            // The name is bound as a query argument, and only entries of type table are counted.
            cursor = database.rawQuery("SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name =? ", new String[]{tableName});
            if (cursor ==null) return false;

            // An empty result or a count of zero keeps the result false; errors are printed and
            // also give false.
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if (count>0){
                    result=true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // Closes the cursor on every path, including after an exception.
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }
}
