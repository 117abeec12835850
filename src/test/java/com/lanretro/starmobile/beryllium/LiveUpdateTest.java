/*
 * Drives Beryllium.onLiveUpdate with packages built by lup and with content folders holding a
 * beryllium.conf or a RevokedFiles.db. Each effect is checked through the ReputationServer's
 * request count, which stays put while a cached reputation answers a query and rises when a
 * revoked or refused one is asked again. getProperty(1) lists the applied packages, with the
 * revocation list at index 0 and the config at index 1, as sequence reads them. setUp gives every
 * test a fresh server, storage folder and Beryllium.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.lanretro.starmobile.beryllium.common.storage.local.revocation.RevocationFileReader;
import com.lanretro.starmobile.beryllium.data.records.BinaryRecord;
import com.lanretro.starmobile.beryllium.data.records.HexRecord;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.reputation.RevocationFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReputationServer;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReputationServer standIn;
    private File storage;
    private Beryllium beryllium;

    @Before
    public void setUp() throws Exception {
        standIn = Fixtures.startServer(100, null);
        storage = folder.newFolder();
        beryllium = Fixtures.newBeryllium(storage, standIn.getPort());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static LiveUpdatePackage lup(String product, long sequence) {
        LiveUpdatePackage lup = new BerylliumFactoryImpl(RuntimeEnvironment.getApplication()).createLiveUpdatePackage();
        lup.setProduct(product);
        lup.setSequenceNumber(sequence);
        return lup;
    }

    /** A RevokedFiles.db with the given columns, each row a list of their values. */
    private static File revokedFiles(File dir, String columns, String... rows) {
        File file = new File(dir, "RevokedFiles.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE RevokedFiles (" + columns + ")");
        for (String row : rows) {
            database.execSQL("INSERT INTO RevokedFiles (" + columns + ") VALUES (" + row + ")");
        }
        database.close();
        return file;
    }

    private static File config(String text) throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        Files.write(new File(dir, "beryllium.conf").toPath(), text.getBytes());
        return dir;
    }

    /**
     * The first call asks the server and caches the answer; a later call reaches the server again
     * only if that cached reputation was dropped.
     */
    private FileReputation queryOne() {
        return beryllium.getFileReputation(input(apk(apkPath("one.apk"), "com.example.one", null)))
                .getFileReputations().get(0);
    }

    private long sequence(int index) {
        // getProperty(1) returns a raw List of LiveUpdatePackage, hence the casts.
        return ((LiveUpdatePackage) ((List) beryllium.getProperty(1)).get(index)).getSequenceNumber();
    }

    @Test
    public void aRevocationListDropsTheRevokedReputations() throws Exception {
        // Caches one.apk's reputation: the request count is now 1.
        queryOne();
        File contents = folder.newFolder();
        // A row that names the file's sha2 and puts wildcards in the other keys, at file version
        // 3.
        revokedFiles(contents, "FILE_SHA2, DIGEST_SHA2, PACKAGE_NAME, SIGNER_KEY_SHA2, FILE_VERSION",
                "'" + Fixtures.ONE_SHA2 + "', '*', '*', '*', 3");

        beryllium.onLiveUpdate(lup("AppInsight Revocation List", 7), contents);

        // After the update, the stored sequence is 7 and no RevokedFiles.db is left in storage to
        // be replayed later.
        assertEquals(7, sequence(0));
        assertFalse(new File(storage, "RevokedFiles.db").exists());
        queryOne();
        // The second query went to the server, 1 + 1 = 2, which shows the cached row was revoked.
        assertEquals(2, standIn.getRequestCount());
    }

    @Test
    public void aConfigSetsTheLimitsAndHowSignerKeysAreSent() throws Exception {
        beryllium.onLiveUpdate(lup("Beryllium Config", 3), config(
                "queries_per_hour=1\nserver_repu_format_version=2\nserver_support_signer_key_sha2=false\n"));

        // The config's sequence is kept at index 1.
        assertEquals(3, sequence(1));
        queryOne();
        ReputationServer.Package sent = standIn.getLastRequest().packages.get(0);
        // With server_support_signer_key_sha2=false, the request carries the signer key and no
        // signer key sha2.
        assertEquals(1, sent.signerKeys.size());
        assertEquals(0, sent.signerKeySha2s.size());
        FileReputation refused = beryllium.getFileReputation(input(apk(apkPath("two.apk"), "com.example.two", null)))
                .getFileReputations().get(0);
        // queries_per_hour=1 was used up by the one.apk query, so two.apk is refused with code 3
        // at index 1 and the server still saw only one request.
        assertEquals(3, refused.get(1));
        assertEquals(1, standIn.getRequestCount());
    }

    @Test
    public void oldSequencesAndMissingOrBadFilesFailAndChangeNothing() throws Exception {
        // Sequence 5 is accepted and sets a limit of 100, the baseline that the failing calls
        // below must leave unchanged.
        beryllium.onLiveUpdate(lup("Beryllium Config", 5), config("queries_per_hour=100\n"));
        // The product in lower case at sequence 5, not above the stored 5, fails with code 4. It
        // is not ignored the way an unknown product is, so product names match regardless of case.
        assertCode(4, () -> beryllium.onLiveUpdate(lup("beryllium config", 5), config("queries_per_hour=1\n")));
        // A folder without beryllium.conf fails with code 1.
        assertCode(1, () -> beryllium.onLiveUpdate(lup("Beryllium Config", 6), folder.newFolder()));
        assertCode(4, () -> beryllium.onLiveUpdate(lup("Beryllium Config", 6), config("queries_per_hour=many\n")));
        // A revocation list whose folder holds no RevokedFiles.db fails with code 4.
        assertCode(4, () -> beryllium.onLiveUpdate(lup("AppInsight Revocation List", 1), folder.newFolder()));
        // An unknown product is ignored without an exception.
        beryllium.onLiveUpdate(lup("Another Product", 9), folder.newFolder());

        // No revocation list was applied and the config stays at 5. With the limit still 100, the
        // second query is answered from the cache, one request in all.
        assertEquals(0, sequence(0));
        assertEquals(5, sequence(1));
        queryOne();
        queryOne();
        assertEquals(1, standIn.getRequestCount());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if call throws a BerylliumException with this code. A normal return reaches
     * fail(), whose AssertionError is not caught here, and any other exception propagates.
     */
    private static void assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (BerylliumException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void initializeReplaysARevocationListLeftByAnInterruptedUpdate() throws Exception {
        queryOne();
        File stored = folder.newFolder();
        // The database sits in the folder handed to initialize, where an update stopped before
        // applying it would leave it.
        revokedFiles(stored, "FILE_SHA2, DIGEST_SHA2, FILE_VERSION", "'" + Fixtures.ONE_SHA2 + "', NULL, 1");

        // restarted is built without resetProcessState, so it shares the database singleton with
        // beryllium. That is why the revocation it applies during initialize shows in beryllium's
        // next query.
        Beryllium restarted = new BerylliumFactoryImpl(RuntimeEnvironment.getApplication()).createBeryllium();
        restarted.initialize(stored);

        // initialize read the file, applied it and deleted it.
        assertFalse(new File(stored, "RevokedFiles.db").exists());
        queryOne();
        assertEquals(2, standIn.getRequestCount());
    }

    @Test
    public void eachFilterKindRevokesItsReputations() throws Exception {
        // Six reputations with no expiry, whose sha2s are 1 to 6 written as 64 hex digits.
        BerylliumDatabase database = BerylliumDatabase.getInstance(RuntimeEnvironment.getApplication());
        String[] sha2s = new String[6];
        for (int i = 0; i < 6; i++) {
            // %064x pads to 64 hex digits: i = 0 gives sixty-three zeros followed by 1.
            sha2s[i] = String.format("%064x", i + 1);
            BinaryRecord reputation = new BinaryRecord();
            reputation.setDigest(sha2s[i]);
            reputation.setPayload(new byte[0]);
            reputation.setExpiration(Long.MAX_VALUE);
            database.insertFileReputation(reputation);
        }
        // These file hashes tie sha2s[2] to com.example.pkg with signer bb and sha2s[3] to
        // com.example.other with signer cc, so filters by package or signer can reach those
        // reputations.
        database.insertFileHash(fileHash("aa", sha2s[2], "com.example.pkg", "bb"));
        database.insertFileHash(fileHash("ab", sha2s[3], "com.example.other", "cc"));
        File dir = folder.newFolder();
        File revoked = revokedFiles(dir, "FILE_SHA2, DIGEST_SHA2, PACKAGE_NAME, SIGNER_KEY_SHA2, FILE_VERSION",
                "'" + sha2s[0] + "', '*', '*', '*', 4",
                "'*', '" + sha2s[1] + "', '', NULL, 5",
                "NULL, NULL, 'com.example.pkg', 'bb', 6",
                "NULL, NULL, NULL, 'cc', 7",
                "'" + sha2s[4] + "', NULL, NULL, NULL, 2",
                "NULL, NULL, 'com.example.other', NULL, 8");

        List filters = new ArrayList();
        // With current version 3, readRevocations returns 8, the highest FILE_VERSION. It keeps
        // only the five rows above 3 (versions 4, 5, 6, 7 and 8); the version-2 row is skipped.
        assertEquals(8, RevocationFileReader.readRevocations(revoked, 3, filters, dir));
        assertEquals(5, filters.size());
        for (Object filter : filters) {
            ((RevocationFilter) filter).revoke(RuntimeEnvironment.getApplication());
        }

        for (int i = 0; i < 6; i++) {
            // Rows 0 to 3 are revoked: by file sha2, by digest, by package with signer bb, and by
            // signer cc or package com.example.other. sha2s[4] is named only by the skipped row
            // and sha2s[5] by none, so both remain.
            assertEquals(sha2s[i], i >= 4, database.findFileReputation(sha2s[i]) != null);
        }
        // Read again at version 8, where no row is newer, it still returns 8.
        assertEquals(8, RevocationFileReader.readRevocations(revoked, 8, new ArrayList(), dir));
    }

    private static HexRecord fileHash(String sfSha2, String fullFileSha2, String packageName, String signerKeySha2) {
        HexRecord fileHash = new HexRecord();
        fileHash.setSfSha2(sfSha2);
        fileHash.setFullFileSha2(fullFileSha2);
        fileHash.setPackageName(packageName);
        fileHash.setSignerKeySha2(signerKeySha2);
        return fileHash;
    }
}
