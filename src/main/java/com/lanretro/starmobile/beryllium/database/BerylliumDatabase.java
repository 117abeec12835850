/*
 * Keeps one shared helper for the app's Beryllium.db at schema version 3. It gives callers a
 * reference-counted writable database and forwards record reads and writes to FileHashDao and
 * FileReputationDao. Calls to openDatabase and closeDatabase must be paired: the first open opens
 * the database, and it is closed when the count falls back to zero. onCreate defines three tables.
 * onUpgrade moves the old tables aside, recreates them, copies version 1 or 2 rows with binary
 * hashes turned into lowercase hex text, and drops the old copies. onDowngrade drops every table
 * and recreates them empty, so all stored rows are lost.
 */
package com.lanretro.starmobile.beryllium.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanretro.starmobile.beryllium.FileHashDao;
import com.lanretro.starmobile.beryllium.FileReputationDao;
import com.lanretro.starmobile.beryllium.data.records.BinaryRecord;
import com.lanretro.starmobile.beryllium.data.records.HexRecord;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class BerylliumDatabase extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance call that has a non-null context; later contexts are ignored.
     */
    private static BerylliumDatabase instance = null;
    /**
     * Guards openCount and database, so concurrent opens and closes agree on when the real open
     * and close happen.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private SQLiteDatabase database;
    /**
     * Counts callers that have opened the database and not yet closed it.
     */
    private int openCount = 0;

    private BerylliumDatabase(Context context) {
        // Version 3 makes the framework run onUpgrade for databases stored at version 1 or 2.
        super(context, "Beryllium.db", null, 3);
    }

    /**
     * The method returns null while no call has supplied a context. The application context is
     * preferred, so the helper does not hold on to a shorter-lived context.
     */
    public static synchronized BerylliumDatabase getInstance(Context context) {
        if (context != null && instance == null) {
            if (context.getApplicationContext() != null) {
                instance = new BerylliumDatabase(context.getApplicationContext());
            } else {
                instance = new BerylliumDatabase(context);
            }
        }
        return instance;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void copyFileReputations(SQLiteDatabase db, String oldFileReputationsTable) {
        // lower(hex(...)) turns a blob key into lowercase hex text; for example, bytes 0xAB 0x01
        // become "ab01", matching the TEXT primary key of the new table.
        db.execSQL("INSERT INTO FileReputation(fullFileSha2, expiration, formatVersion, reputation) "
                + " SELECT lower(hex(fullFileSha2)), expiration, formatVersion, reputation FROM " + oldFileReputationsTable);
    }

    private static void copySchemaFormats(SQLiteDatabase db, String oldCheckPointTable) {
        // Schema format rows are copied unchanged.
        db.execSQL("INSERT INTO SchemaFormat(schemaFormat) SELECT schemaFormat FROM " + oldCheckPointTable);
    }

    public int deleteFileReputations(List fileReputations) {
        return FileReputationDao.deleteFileReputations(this, fileReputations);
    }

    public long insertFileHash(HexRecord fileHash) {
        return FileHashDao.insertFileHash(this, fileHash);
    }

    public long insertFileReputation(BinaryRecord fileReputation) {
        return FileReputationDao.insertFileReputation(this, fileReputation);
    }

    public SQLiteDatabase openDatabase() {
        try {
            lock.lock();
            openCount++;

            // Only the first opener calls getWritableDatabase; later callers receive the same
            // handle. This uses instance, which is this object when it was built through
            // getInstance.
            if (openCount == 1) {
                // Opening new database
                database = instance.getWritableDatabase();
            } else {
                // Database has been opened
                String openDBInfo = "db already opened, reuse it, open counter: " + openCount;
            }
            // Every returned handle is shared, so each caller must call closeDatabase exactly once
            // when done.
            return database;
        } finally {
            lock.unlock();
        }
    }

    public HexRecord findFileHash(byte[] sha2SigningFileHash) {
        return FileHashDao.findFileHash(this, sha2SigningFileHash);
    }

    public List findBySignerKey(String signerKey) {
        return FileHashDao.findBySignerKey(this, signerKey);
    }

    public List findByPackageAndSigner(String packageName, String signerKey) {
        return FileHashDao.findByPackageAndSigner(this, packageName, signerKey);
    }

    public int updateFileHash(final HexRecord fileHash) {
        return FileHashDao.updateFileHash(this, fileHash);
    }

    public BinaryRecord findFileReputation(String fullFileSha2) {
        return FileReputationDao.findFileReputation(this, fullFileSha2);
    }

    public int deleteFileReputation(BinaryRecord fileReputation) {
        return FileReputationDao.deleteFileReputation(this, fileReputation);
    }

    public void closeDatabase() {
        try {
            lock.lock();
            openCount--;

            // For example, two opens followed by one close leave the count at 1, and the database
            // stays open for the other caller.
            if (openCount == 0) {
                // No more clients are using...
                database.close();
            } else {
                // Still in use...
                String closeDBInfo = "ignore close, open counter: " + openCount;
            }
        } finally {
            lock.unlock();
        }
    }

    public int deleteFileHash(HexRecord fileHash) {
        return FileHashDao.deleteFileHash(this, fileHash);
    }

    public List findAllFileHashes() {
        return FileHashDao.findAll(this);
    }

    public int deleteAllFileReputations() {
        return FileReputationDao.deleteAll(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // schemaFormat Table
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("SchemaFormat (");
        sql.append("schemaFormat INTEGER NOT NULL");
        sql.append(" );");
        db.execSQL(sql.toString());

        // FileReputations Table
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("FileReputation (");
        // NOCASE lets hex hashes match whether they are stored in upper or lower case.
        sql.append("fullFileSha2 TEXT PRIMARY KEY NOT NULL COLLATE NOCASE, ");
        sql.append("expiration INT8 NOT NULL, ");
        sql.append("formatVersion INTEGER NOT NULL,");
        sql.append("reputation BLOB NOT NULL ");

        sql.append(");");
        db.execSQL(sql.toString());

        // FileHashes Table
        sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("FileHash (");
        // packageName and signerKeySha2 may be null, because rows migrated from version 1 have no
        // values for them.
        sql.append("sfSha2 TEXT PRIMARY KEY NOT NULL COLLATE NOCASE, ");
        sql.append("fullFileSha2 TEXT NOT NULL COLLATE NOCASE, ");
        sql.append("packageName TEXT, ");
        sql.append("signerKeySha2 TEXT COLLATE NOCASE ");
        sql.append(");");
        db.execSQL(sql.toString());

        Log.i("BerylliumDB", "Created tables done");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate all tables.
        Log.i("BerylliumDB", "Downgrading databae from version " + oldVersion + " to version " + newVersion);

        Log.i("BerylliumDB", "Drop and recreate all tables needed");
        // All three tables are dropped before onCreate, so the recreated tables start empty.
        db.execSQL("DROP TABLE IF EXISTS FileHash");
        db.execSQL("DROP TABLE IF EXISTS FileReputation");
        db.execSQL("DROP TABLE IF EXISTS SchemaFormat");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("BerylliumDB", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // The framework calls onUpgrade only for a newer version; this branch covers direct calls
        // with an equal or lower version.
        if (oldVersion >= newVersion) {
            // Same or lower version: handled as a downgrade
            onDowngrade(db, oldVersion, newVersion);
        } else {
            // First, rename the old tables
            StringBuilder sql = new StringBuilder();
            // Renaming instead of dropping keeps the old rows readable while onCreate builds new
            // tables under the original names.
            String oldFileHashesTable = "temp_table_FileHash";

            // Rename FileHashes
            sql.append("ALTER TABLE FileHash RENAME TO ").append(oldFileHashesTable);
            db.execSQL(sql.toString());

            String oldFileReputationsTable = "temp_table_FileReputation";

            // Rename FileReputation Cache
            sql = new StringBuilder();
            sql.append("ALTER TABLE FileReputation RENAME TO ").append(oldFileReputationsTable);
            db.execSQL(sql.toString());
            String oldCheckPointTable = "temp_table_SchemaFormat";

            // Rename schemaFormat
            sql = new StringBuilder();
            sql.append("ALTER TABLE SchemaFormat RENAME TO ").append(oldCheckPointTable);
            // After this rename, onCreate builds the new tables and rows are copied by old
            // version. Version 1 FileHash rows keep only their two hashes. Version 2 rows also
            // keep packageName and a lowercased signer key. For any other old version, nothing is
            // copied.
            db.execSQL(sql.toString());

            // Now do the new create table with the columns and PRIMARY KEY used in the new schema
            onCreate(db);

            // Lastly, load the old data into the new schema

            // Upgrading database from version 1 to 3
            if (oldVersion == 1) {
                // FileHashes Table
                db.execSQL("INSERT INTO FileHash(sfSha2, fullFileSha2)"
                        + " SELECT lower(hex(sfSha2)), lower(hex(fullFileSha2)) FROM " + oldFileHashesTable);

                // FileReputations Cache Table
                copyFileReputations(db, oldFileReputationsTable);

                // SchemaFormat Table
                copySchemaFormats(db, oldCheckPointTable);

            } else if (oldVersion == 2) {
                // FileHashes Table
                db.execSQL("INSERT INTO FileHash(sfSha2, fullFileSha2, packageName, signerKeySha2) "
                        + " SELECT  lower(hex(sfSha2)),  lower(hex(fullFileSha2)),  packageName,  lower(signerKeySha2) "
                        + " FROM " + oldFileHashesTable);

                // FileReputations Cache Table
                copyFileReputations(db, oldFileReputationsTable);

                // SchemaFormat Table
                copySchemaFormats(db, oldCheckPointTable);
            }

            // End of the migrations, so drop the temp tables
            db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(oldFileHashesTable).toString());
            // Dropping the renamed tables ends the migration; any rows not copied above are
            // discarded with them.
            db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(oldFileReputationsTable).toString());
            db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS ").append(oldCheckPointTable).toString());
        }
    }
}
