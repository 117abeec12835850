/*
 * Opens the package's database read-only, first probing the table's columns, then reads every row
 * and turns those newer than the caller's version into RevocationFilters appended to the caller's
 * list. The returned version lets a caller resume: passing it back as fromVersion skips rows
 * already read. For example, with fromVersion 3 and rows at versions 2, 4 and 5, filters are added
 * for 4 and 5 and the call returns 5.
 */
package com.lanretro.starmobile.beryllium.common.storage.local.revocation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretro.starmobile.beryllium.columns.DbColumns;
import com.lanretro.starmobile.beryllium.reputation.RevocationFilter;

import java.io.File;
import java.util.List;

/**
 * Reads a LiveUpdate package's RevokedFiles.db: a table RevokedFiles with the columns of
 * DbColumns.allColumns, or only DbColumns.digestColumns.
 */
public final class RevocationFileReader {

    private RevocationFileReader() {
    }

    /**
     * Adds a RevocationFilter for every row whose FILE_VERSION is above fromVersion, and returns
     * the highest FILE_VERSION read, or fromVersion when none is newer.
     */
    public static int readRevocations(File revFile, int fromVersion, List filters, File dir) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(revFile.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = null;
        int maxVersion = fromVersion;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which is all the probe needs.
            cursor = database.rawQuery("SELECT * FROM RevokedFiles LIMIT 0", null);
            String[] columns = cursor.getColumnIndex("PACKAGE_NAME") == -1
                    ? DbColumns.digestColumns : DbColumns.allColumns;
            // Closed before the variable is reused for the real query; otherwise the probe cursor
            // would stay open.
            cursor.close();
            cursor = database.query("RevokedFiles", columns, null, null, null, null, null);
            int versionColumn = cursor.getColumnIndex("FILE_VERSION");
            while (cursor.moveToNext()) {
                int version = cursor.getInt(versionColumn);
                if (version > fromVersion) {
                    // RevocationFilter reads the cursor's current row, so it must be built before
                    // moveToNext advances it.
                    filters.add(new RevocationFilter(cursor));
                    maxVersion = Math.max(maxVersion, version);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return maxVersion;
    }
}
