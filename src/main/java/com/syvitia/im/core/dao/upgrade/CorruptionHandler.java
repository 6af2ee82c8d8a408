/*
 * Handles SQLite corruption reports for Android by logging the database path, recording a
 * statistics event and then deleting the database's files. A closed database has its own file set
 * deleted directly. For an open database, the handler first tries to read the attached-database
 * list and close the connection, then deletes the files in a finally block. It deletes each
 * attached database, or only the main path when no list was obtained. Each deletion also removes
 * the journal, shm, wal and master-journal companions beside the file.
 */
package com.syvitia.im.core.dao.upgrade;

import android.annotation.TargetApi;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Pair;

import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class CorruptionHandler implements DatabaseErrorHandler {

	public CorruptionHandler(){
	}
	
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        AppLogger.logError("DefaultDatabaseErrorHandler", "jdoe Corruption reported by sqlite on database: " + dbObj.getPath());
        StatisticsAgent.getInstance().onEvent("09000026");
        
        // A closed database cannot be asked for its attached databases, so only its own path is
        // cleared.
        if (!dbObj.isOpen())
        {
            deleteDatabaseFiles(dbObj.getPath());
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        try
        {
            
            // try to get list of attached databases
            try
            {
                // A failure here leaves attachedDbs null, and the finally block then falls back to
                // the main path.
                attachedDbs = dbObj.getAttachedDbs();
            }
            catch (SQLiteException e)
            {
                // ignore
            }
            
            // Close the database, which will cause subsequent operations to fail.
            try
            {
                // Closing before deleting makes any later operation on this handle fail instead of
                // touching removed files; a close error is ignored so deletion still runs.
                dbObj.close();
            }
            catch (SQLiteException e)
            {
                // ignore
            }
        }
        finally {
            // Delete all files of this corrupted database and/or attached databases
            if (attachedDbs != null)
            {
                // Android includes the main database in the attached list, so this loop also
                // removes the primary file.
                for (Pair<String, String> p : attachedDbs)
                {
                    deleteDatabaseFiles(p.second);
                }
            }
            else
            {
                // no list of attached databases, delete the main database file
                deleteDatabaseFiles(dbObj.getPath());
            }
        }
    }

    private static void deleteDatabaseFiles(String path)
    {
        // Skips in-memory databases (matched case-insensitively) and blank paths, since neither
        // has files on disk.
        if (!path.equalsIgnoreCase(":memory:") && path.trim().length() != 0)
        {
            AppLogger.logError("DefaultDatabaseErrorHandler", "jdoe deleting the database file: " + path);
            try
            {
                // Any exception is logged and swallowed, so one failed path does not stop the loop
                // over the remaining attached databases.
                deleteDatabase(new File(path));
            }
            catch (Exception e)
            {
                /* print warning and ignore exception */
                AppLogger.logError("DefaultDatabaseErrorHandler", "jdoe delete failed: " + e.getMessage());
            }
        }
    }
	
    /**
     * Returns true when at least one file was removed. Because |= is used instead of ||, every
     * delete call still runs after an earlier success.
     */
    private static boolean deleteDatabase(File file) {
        boolean deleted = false;
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
          // For example, chat.db matches sibling files whose names begin with chat.db-mj.
          final String prefix = file.getName() + "-mj";
          FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File candidate) {
              return candidate.getName().startsWith(prefix);
            }
          };

          File[] files = dir.listFiles(filter);
          // listFiles returns null when the directory cannot be read, and in that case no master
          // journals are deleted.
          if (files != null) {
            for (File masterJournal : files) {
              deleted |= masterJournal.delete();
            }
          }
        }
        return deleted;
      }
}
