/*
 * Covers Beryllium's settings and stored state: the 64-byte cat of setting 4, the type checks of
 * setSetting, the client identity sent with every request, and the upgrade of Beryllium.db from
 * older schema versions. Tests that need a server start one through standIn, which tearDown stops
 * only if it was started. code queries three.apk, which nothing caches, so every call makes one
 * request and its result code shows how the server judged that request's cat.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanretro.starmobile.beryllium.common.core.platform.device.PreferenceStore;
import com.lanretro.starmobile.beryllium.data.records.HexRecord;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.signing.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReputationServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ReputationServer standIn;

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static byte[] cat(int seed) {
        // All 64 bytes equal seed except byte 40, which is 7, so cat(1) and cat(2) differ
        // everywhere but byte 40.
        byte[] cat = new byte[64];
        Arrays.fill(cat, (byte) seed);
        cat[40] = 7;
        return cat;
    }

    private Beryllium standIn(byte[] cat) throws Exception {
        // The server is started with cat, and newBeryllium resets process state, so the Beryllium
        // begins without a cat.
        standIn = Fixtures.startServer(100, cat);
        return Fixtures.newBeryllium(folder.newFolder(), standIn.getPort());
    }

    /** The result code of a query of three.apk, which no cache answers. */
    private static Object code(Beryllium beryllium) {
        return beryllium.getFileReputation(input(apk(apkPath("three.apk"), "com.example.three", null)))
                .getFileReputations().get(0).get(1);
    }

    @Test
    public void theCatIsKeptAndSeedsTheKeyOfEveryRequest() throws Exception {
        Beryllium beryllium = standIn(cat(1));
        // Without the server's cat the answer is code 2; once that cat is set, it is code 1.
        assertEquals(2, code(beryllium));
        beryllium.setSetting(4, cat(1));
        assertEquals(1, code(beryllium));
        assertEquals(1, code(beryllium));

        // A new Beryllium after a reset reports a null getSetting(4), yet its query still gets
        // code 1, so the kept cat outlives the statics.
        Beryllium restarted = Fixtures.newBeryllium(folder.newFolder(), standIn.getPort());
        assertNull(restarted.getSetting(4));
        assertEquals(1, code(restarted));
        restarted.setSetting(4, null);
        // Setting null clears the kept cat, including the CAT preference.
        assertEquals(2, code(restarted));
        assertNull(PreferenceStore.getString(context, "CAT", null));

        restarted.setSetting(4, cat(2));
        // A cat other than the server's gets code 2 again.
        assertEquals(2, code(restarted));
        restarted.setSetting(4, cat(1));
        assertEquals(1, code(restarted));
        // Seven queries made seven requests, since three.apk is never answered from the cache.
        assertEquals(7, standIn.getRequestCount());
    }

    @Test
    public void settingsTakeOnlyTheirOwnTypesAndTheCatOnly64Bytes() throws Exception {
        Beryllium beryllium = standIn(null);
        // Each pair must be refused with IllegalArgumentException: a 63-byte cat, an Integer for
        // setting 1 (which takes a URL String), and an Integer for setting 7.
        for (Object[] setting : new Object[][] {{4, new byte[63]}, {1, 8080}, {7, 1}}) {
            try {
                beryllium.setSetting((Integer) setting[0], setting[1]);
                fail("setting " + setting[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
        beryllium.setSetting(3, Boolean.FALSE);
        assertEquals(Boolean.FALSE, beryllium.getSetting(3));
        // Setting 6 reads 1 before anything sets it.
        assertEquals(1, beryllium.getSetting(6));
    }

    @Test
    public void everyRequestCarriesTheClientIdentity() throws Exception {
        Beryllium beryllium = standIn(null);
        code(beryllium);
        ReputationServer.Client first = standIn.getLastRequest();
        // The second request comes from a new Beryllium after a reset, so a matching guid shows
        // the guid is kept in preferences, not in statics.
        code(Fixtures.newBeryllium(folder.newFolder(), standIn.getPort()));
        ReputationServer.Client second = standIn.getLastRequest();

        // The guid is stored as hex under BERYLLIUM_GUID and sent as raw bytes.
        assertArrayEquals(FileUtils.hexToBytes(PreferenceStore.getString(context, "BERYLLIUM_GUID", null)),
                first.clientGuid);
        assertArrayEquals(first.clientGuid, second.clientGuid);
        assertEquals(context.getPackageName(), first.productPackage);
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,
                first.productVersion);
        assertEquals("4.0.0.40", first.componentVersion);
    }

    /** Beryllium.db at an older schema version, with one file hash and one reputation. */
    private void oldDatabase(int version, String fileHashColumns, String fileHashValues) throws Exception {
        // Resetting first makes BerylliumDatabase.getInstance open this file afresh instead of
        // returning an earlier instance.
        Fixtures.resetProcessState();
        File path = context.getDatabasePath("Beryllium.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
        database.execSQL("CREATE TABLE SchemaFormat (schemaFormat INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE FileReputation (fullFileSha2 BLOB PRIMARY KEY, expiration INT8, "
                + "formatVersion INTEGER, reputation BLOB)");
        database.execSQL("CREATE TABLE FileHash (" + fileHashColumns + ")");
        database.execSQL("INSERT INTO SchemaFormat VALUES (1)");
        // One reputation keyed by a BLOB sha2, with expiration Long.MAX_VALUE and format version
        // 3.
        database.execSQL("INSERT INTO FileReputation VALUES (X'ABCD', 9223372036854775807, 3, X'01')");
        database.execSQL("INSERT INTO FileHash VALUES (" + fileHashValues + ")");
        // setVersion writes SQLite's user_version, which decides how the next open treats the
        // file.
        database.setVersion(version);
        database.close();
    }

    @Test
    public void aDatabaseOfSchema1Or2KeepsItsRowsAndANewerOneIsRebuilt() throws Exception {
        oldDatabase(1, "sfSha2 BLOB, fullFileSha2 BLOB", "X'EF01', X'ABCD'");
        BerylliumDatabase database = BerylliumDatabase.getInstance(context);
        // At version 1 the rows survive and BLOB keys come back as lowercase hex: X'ABCD' reads as
        // abcd.
        assertEquals(3, database.findFileReputation("abcd").getFormatVersion());
        assertEquals("abcd", database.findFileHash(new byte[] {(byte) 0xef, 1}).getFullFileSha2());
        // Closing and deleting the file lets the next oldDatabase start from an empty one.
        database.close();
        context.deleteDatabase("Beryllium.db");

        oldDatabase(2, "sfSha2 BLOB, fullFileSha2 BLOB, packageName TEXT, signerKeySha2 TEXT",
                "X'EF01', X'ABCD', 'com.example.one', 'BEEF'");
        database = BerylliumDatabase.getInstance(context);
        HexRecord fileHash = database.findFileHash(new byte[] {(byte) 0xef, 1});
        assertEquals("abcd", fileHash.getFullFileSha2());
        assertEquals("com.example.one", fileHash.getPackageName());
        // The TEXT value 'BEEF' comes back lowercase, and the lookup at 544 shows that hex keys
        // match in either case.
        assertEquals("beef", fileHash.getSignerKeySha2());
        assertEquals(Arrays.asList("abcd"), database.findByPackageAndSigner("com.example.one", "beef"));
        assertEquals(3, database.findFileReputation("ABCD").getFormatVersion());
        database.close();
        context.deleteDatabase("Beryllium.db");

        // At version 4 the database is rebuilt and both tables come back empty.
        oldDatabase(4, "sfSha2 TEXT, fullFileSha2 TEXT", "'ef01', 'abcd'");
        database = BerylliumDatabase.getInstance(context);
        assertNull(database.findFileReputation("abcd"));
        assertEquals(0, database.findAllFileHashes().size());
    }
}
