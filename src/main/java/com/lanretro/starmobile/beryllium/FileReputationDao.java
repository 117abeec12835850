/*
 * Stores FileReputation rows and turns a server Response into results. The static synchronized
 * helpers each open the database, work on the fullFileSha2 key and close it in a finally block. An
 * instance is built from a Response and its input, and at once converts each response record into
 * a FileReputationRecord held by getResult.
 */
package com.lanretro.starmobile.beryllium;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.data.records.BinaryRecord;
import com.lanretro.starmobile.beryllium.protocol.Record;
import com.lanretro.starmobile.beryllium.protocol.Response;

import java.util.ArrayList;
import java.util.List;

public class FileReputationDao {

    private FileReputationResult result;

    private FileReputationDao() {
    }

    /**
     * Works on a database the caller has already opened and does not close it; each public caller
     * closes it in its own finally block.
     */
    private static synchronized int deleteRows(final SQLiteDatabase pDatabase, final String pFullFileSha2) {
        return pDatabase.delete(
                "FileReputation",
                "fullFileSha2 = ?",
                new String[] { pFullFileSha2 });
    }

    public static synchronized int deleteAll(final BerylliumDatabase pDatabase) {
        try {
            return pDatabase.openDatabase().delete("FileReputation", null, null);
        } finally {
            pDatabase.closeDatabase();
        }
    }
    
    public static synchronized int deleteFileReputation(final BerylliumDatabase pDatabase, final BinaryRecord record) {
        try {
            return deleteRows(pDatabase.openDatabase(), record.getDigest());
        } finally {
            pDatabase.closeDatabase();
        }
    }

    /**
     * The database is opened once for the whole list, and the returned count is the sum over all
     * hashes. An empty list deletes nothing and returns 0.
     */
    public static synchronized int deleteFileReputations(final BerylliumDatabase pDatabase, final List pFullFileSha2s) {
        try {
            final SQLiteDatabase database = pDatabase.openDatabase();
            int numberOfRowsDeleted = 0;
            for(final Object fullFileSha2 : pFullFileSha2s) {
                numberOfRowsDeleted += deleteRows(database, (String) fullFileSha2);
            }
            return numberOfRowsDeleted;
        } finally {
            pDatabase.closeDatabase();
        }
    }

    /**
     * Columns are found by name, so their order in the table does not matter. Returns null when no
     * row has this hash.
     */
    public static synchronized BinaryRecord findFileReputation(BerylliumDatabase database, String fullFileSha2) {
        String selectQuery = "SELECT  * FROM FileReputation WHERE fullFileSha2 = ?";
        Cursor cursor = null;
        BinaryRecord fileReputation = null;
        try {
            cursor = database.openDatabase().rawQuery(selectQuery, new String[] { String.valueOf(fullFileSha2) });
            if(cursor == null) {
                return fileReputation;
            }
            if(cursor.moveToFirst()) {
                fileReputation = new BinaryRecord();
                fileReputation.setDigest(cursor.getString(cursor.getColumnIndex("fullFileSha2")));
                fileReputation.setPayload(cursor.getBlob(cursor.getColumnIndex("reputation")));
                fileReputation.setExpiration(cursor.getLong(cursor.getColumnIndex("expiration")));
                fileReputation.setFormatVersion(cursor.getInt(cursor.getColumnIndex("formatVersion")));
            }
        }
        finally {
            BerylliumDatabase.closeCursor(cursor);
            database.closeDatabase();
        }
        return fileReputation;
    }

    /**
     * Every record in the response gets the same result code. For example, a server code of 3, or
     * an unknown code that fromCode maps to SERVER_ERROR, gives 2 on every record.
     */
    private void populateResults(Response response, FileReputationInput input) {
        ServerResponseCode responseCode = ServerResponseCode.fromCode(response.getResultCode().getNumber());
        // Result code 1 for a successful response, 2 for any other
        int resultCode = 2;
        switch(responseCode) {
            case SUCCESS:
                resultCode = 1;
                break;
            case AUTHENTICATION_FAILURE:
            case INVALID_REQUEST:
            case SERVER_ERROR:
            case UNKNOWN:
                resultCode = 2;
                break;
        }
        List<Record> responseRecords = response.getReputationsList();
        List reputationResults = new ArrayList();
        for(Record responseRecord : responseRecords) {
            FileReputationRecord fileReputationRecord = new FileReputationRecord();
            // Key 1 holds the result code, key 3 the time to live, key 4 the format version and
            // key 5 the raw reputation data.
            fileReputationRecord.set(1, resultCode);
            fileReputationRecord.set(3, responseRecord.getTimeToLive());
            fileReputationRecord.set(4, responseRecord.getReputationFormatVersion());
            fileReputationRecord.set(5, responseRecord.getReputationData().toByteArray());
            fileReputationRecord.setIndex(responseRecord.getCookie());
            // The cookie echoed by the server is matched to the index of an input record, and that
            // record's key 6 object is carried over. When no index matches, key 6 stays unset.
            for(FileInfo fileInfo : (List<FileInfo>) input.getFileInfos()) {
                if(responseRecord.getCookie() == ((FileInfoRecord) fileInfo).getIndex()) {
                    fileReputationRecord.set(6, fileInfo.get(6));
                    break;
                }
            }
            reputationResults.add(fileReputationRecord);
        }
        this.result.setFileReputations(reputationResults);
    }
    
    /**
     * Existing rows for this hash are deleted before the insert, so storing a hash again replaces
     * its row instead of adding another.
     */
    public static synchronized long insertFileReputation(BerylliumDatabase pDatabase, BinaryRecord record) {
        try {
            final SQLiteDatabase database = pDatabase.openDatabase();
            deleteRows(database, record.getDigest());

            final ContentValues rawValues = new ContentValues();
            rawValues.put("fullFileSha2", record.getDigest());
            rawValues.put("expiration", record.getExpiration());
            rawValues.put("reputation", record.getPayload());
            rawValues.put("formatVersion", record.getFormatVersion());
            return database.insert("FileReputation", null, rawValues);
        }
        finally {
            pDatabase.closeDatabase();
        }
    }
    
    /**
     * The result object must exist before populateResults, because that method stores its list
     * into it.
     */
    public FileReputationDao(Response response, FileReputationInput input) {
        result = new FileReputationResultImpl();
        populateResults(response, input);
    }

    public final FileReputationResult getResult() {
        return this.result;
    }
}
