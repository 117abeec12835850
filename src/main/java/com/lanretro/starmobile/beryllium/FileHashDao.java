/*
 * Stores and queries FileHash rows and builds the outgoing request message. The static
 * synchronized methods each open the database, run one insert, query, update or delete, and close
 * the database again in a finally block, so every call stands alone and no two run at once. An
 * instance holds the client identity and a FileReputationInput, and buildPayload turns each
 * FileInfo of that input into one Request inside a single PackageMessage. Each request carries the
 * record's index as its cookie, which FileReputationDao later matches against the response
 * records.
 */
package com.lanretro.starmobile.beryllium;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.beryllium.signing.FileUtils;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.data.records.HexRecord;
import com.lanretro.starmobile.beryllium.protocol.PackageMessage;
import com.lanretro.starmobile.beryllium.protocol.PackageMessageBuilder;
import com.lanretro.starmobile.beryllium.protocol.Request;
import com.lanretro.starmobile.beryllium.protocol.RequestBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileHashDao {

    private int version;
    private PackageManager packageManager;
    private String hostPackageName;
    private int hostPackageVersion;
    private String berylliumVersion;
    private FileReputationInput input;
    private byte[] clientId;
    private boolean hashSignerKeys;  // send SHA-256 hashes of the signer keys instead of the keys themselves

    private FileHashDao() {
    }

    /**
     * Returns the row id that SQLiteDatabase.insert reports, which is -1 when the insert fails.
     */
    public static synchronized long insertFileHash(BerylliumDatabase database, HexRecord record) {
        ContentValues values = toContentValues(record);
        try {
            return database.openDatabase().insert("FileHash", null, values);
        }
        finally {
            database.closeDatabase();
        }
    }

    /**
     * Both hash columns are always set, but packageName and signerKeySha2 are only put when
     * non-null. On update this means a null field leaves the stored value as it was rather than
     * clearing it.
     */
    private static ContentValues toContentValues(HexRecord record) {
        ContentValues values = new ContentValues();
        values.put("sfSha2", record.getSfSha2());
        values.put("fullFileSha2", record.getFullFileSha2());
        if(record.getPackageName() != null) {
            values.put("packageName", record.getPackageName());
        }
        if(record.getSignerKeySha2() != null) {
            values.put("signerKeySha2", record.getSignerKeySha2());
        }
        return values;
    }

    /**
     * The byte key is matched in its FileUtils.toHex form against sfSha2, and only the first
     * matching row is read. The four columns are read by position 0 to 3, so the table must keep
     * the order sfSha2, fullFileSha2, packageName, signerKeySha2. Returns null when no row
     * matches.
     */
    public static synchronized HexRecord findFileHash(BerylliumDatabase database, byte[] fileSha2) {
        String selectQuery = "SELECT  * FROM FileHash WHERE sfSha2 = '" + FileUtils.toHex(fileSha2) + "'";

        Cursor cursor = null;
        HexRecord fileHash = null;
        try {
            cursor = database.openDatabase().rawQuery(selectQuery, null);
            if(cursor == null) {
                return fileHash;
            }
            if(cursor.moveToFirst()) {
                fileHash = new HexRecord();
                fileHash.setSfSha2(cursor.getString(0));
                fileHash.setFullFileSha2(cursor.getString(1));
                if(cursor.getColumnIndex("packageName") != -1) {
                    fileHash.setPackageName(cursor.getString(2));
                }
                if(cursor.getColumnIndex("signerKeySha2") != -1) {
                    fileHash.setSignerKeySha2(cursor.getString(3));
                }
            }
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
        return fileHash;
    }

    /**
     * Returns an empty list when the cursor is null, lacks a fullFileSha2 column or has no rows.
     * Otherwise it returns one entry per row, in cursor order, and duplicates are kept.
     */
    private static List readFullFileSha2s(Cursor cursor) {
        List<String> result = new ArrayList<>();
        if(cursor != null) {
            // Only the full file sha2 column is read from the cursor
            int fullFileSha2Column = cursor.getColumnIndex("fullFileSha2");
            if(fullFileSha2Column != -1 && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getString(fullFileSha2Column));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    /**
     * Returns the full file hashes of rows without a known package name or signer key sha2
     */
    public static synchronized List findUnverifiedFileHashes(BerylliumDatabase database) {
        // A stored '*' counts as unknown just like null, for either column.
        String selectQuery = "SELECT * FROM FileHash WHERE packageName is null or packageName = '*' or signerKeySha2 is null or signerKeySha2 = '*'";
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().rawQuery(selectQuery, null);
            return readFullFileSha2s(cursor);
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
    }

    /**
     * Returns the full file hashes of every FileHash row.
     */
    public static synchronized List findAll(BerylliumDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().rawQuery("SELECT * FROM FileHash", null);
            return readFullFileSha2s(cursor);
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
    }

    /**
     * Bound as a query argument, so the key is matched exactly. Results pass through
     * readFullFileSha2s and hold only full file hashes.
     */
    public static synchronized List findBySignerKey(BerylliumDatabase database, String signerKeySha2) {
        String selectQuery = "SELECT * FROM FileHash WHERE signerKeySha2 = ?";
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().rawQuery(selectQuery, new String[] { String.valueOf(signerKeySha2) });
            return readFullFileSha2s(cursor);
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
    }

    /**
     * Both columns must equal their arguments; a row whose package or signer is null or '*' never
     * matches here.
     */
    public static synchronized List findByPackageAndSigner(BerylliumDatabase database, String packageName, String signerKeySha2) {
        String selectQuery = "SELECT * FROM FileHash WHERE packageName = ? AND signerKeySha2 = ?";
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().rawQuery(selectQuery,
                    new String[] { String.valueOf(packageName), String.valueOf(signerKeySha2) });
            return readFullFileSha2s(cursor);
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
    }

    /**
     * Hashes the signer key with the digest returned by FileUtils.newSha256Digest(). A missing
     * algorithm is rethrown as a BerylliumException with code 4.
     */
    private static byte[] sha256Of(byte[] signerKey) {
        MessageDigest digest;
        try {
            digest = FileUtils.newSha256Digest();
        } catch (NoSuchAlgorithmException e) {
            // Error code 4 tells callers the digest could not be created.
            throw new BerylliumException("Exception to calculate sha256 of signer key for " + e.getMessage(), 4);
        }
        digest.update(signerKey);
        return digest.digest();
    }

    /**
     * Rows are found by sfSha2 and the count of changed rows is returned, which is 0 when the hash
     * is not stored.
     */
    public static synchronized int updateFileHash(BerylliumDatabase database, HexRecord record) {
        ContentValues values = toContentValues(record);
        try {
            return database.openDatabase().update("FileHash", values, "sfSha2 = ?",
                    new String[] { record.getSfSha2() });
        }
        finally {
            database.closeDatabase();
        }
    }

    /**
     * Only sfSha2 of the record is used to find rows; the other fields are ignored.
     */
    public static synchronized int deleteFileHash(BerylliumDatabase database, HexRecord hexRecord) {
        try {
            return database.openDatabase().delete("FileHash", "sfSha2 = ?",
                    new String[] { hexRecord.getSfSha2() });
        }
        finally {
            database.closeDatabase();
        }
    }

    /**
     * @param packageManager It can be null. It is to retrieve installerPackageName
     */
    public FileHashDao(PackageManager packageManager, int version, String hostPackageName, int hostPackageVersion, String berylliumVersion, FileReputationInput input, byte[] clientId, boolean hashSignerKeys) {
        this.packageManager = packageManager;
        this.version = version;
        this.hostPackageName = hostPackageName;
        this.hostPackageVersion = hostPackageVersion;
        this.berylliumVersion = berylliumVersion;
        this.input = input;
        this.clientId = clientId;
        this.hashSignerKeys = hashSignerKeys;
    }

    /**
     * Requests are added in the input list's order. For each FileInfo, key 2 gives the file hash,
     * key 4 the package name and key 5 the signer keys. Each missing optional value is simply left
     * out of its request.
     */
    public final PackageMessage buildPayload() {
        PackageMessageBuilder messageBuilder = PackageMessage.newBuilder();
        messageBuilder.setVersion(this.version);
        messageBuilder.setClientProductPackage(this.hostPackageName);
        messageBuilder.setClientProductVersion(this.hostPackageVersion);
        messageBuilder.setClientComponentVersion(this.berylliumVersion);
        messageBuilder.setClientGuid(ByteString.copyFrom(this.clientId));

        Iterator fileInfoIterator = this.input.getFileInfos().iterator();

        while (fileInfoIterator.hasNext()) {
            FileInfo fileInfo = (FileInfo) fileInfoIterator.next();
            RequestBuilder requestBuilder = Request.newBuilder();
            byte[] fileSha2 = (byte[]) fileInfo.get(2);
            if (fileSha2 != null) {
                requestBuilder.setFileSha2(ByteString.copyFrom(fileSha2));
            }

            String packageName = (String) fileInfo.get(4);
            if (packageName != null) {
                requestBuilder.setPackageName(packageName);
                // The installer lookup needs a package manager, so with a null one, requests carry
                // no installer name.
                if (this.packageManager != null) {
                    try {
                        String installerPackageName = this.packageManager.getInstallerPackageName(
                                packageName);
                        if (installerPackageName != null) {
                            requestBuilder.setInstallerPackageName(installerPackageName);
                        }
                    } catch (IllegalArgumentException e) {
                        // the package is not installed; the installer is left out
                    }
                }
            }

            // Key 5 must hold a list, which may be empty. A null value here throws a
            // NullPointerException.
            List signerKeys = (List) fileInfo.get(5);
            Iterator signerKeyIterator = signerKeys.iterator();

            while (signerKeyIterator.hasNext()) {
                byte[] signerKey = (byte[]) signerKeyIterator.next();
                // Each key is sent either as its SHA-256 digest or as raw bytes, never both, as
                // hashSignerKeys chooses.
                if (this.hashSignerKeys) {
                    requestBuilder.addSignerKeysSha2(ByteString.copyFrom(sha256Of(signerKey)));
                } else {
                    requestBuilder.addSignerKeys(ByteString.copyFrom(signerKey));
                }
            }

            // Every FileInfo in the input must be a FileInfoRecord; its index becomes the cookie
            // that ties the answer back to this file.
            requestBuilder.setCookie(((FileInfoRecord) fileInfo).getIndex());
            messageBuilder.addPackages(requestBuilder.build());
        }

        return messageBuilder.build();
    }

}
