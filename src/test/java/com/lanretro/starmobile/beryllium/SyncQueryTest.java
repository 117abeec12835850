/*
 * Runs Beryllium.getFileReputation against an in-process reputation server and checks three
 * things: the answers it returns for signed and unreadable packages, the file hash row it stores
 * in the database, and that a repeat query for known files is answered without another server
 * request. setUp builds a fresh server and Beryllium instance in a temporary folder for each test,
 * and tearDown stops the server.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanretro.starmobile.beryllium.data.records.HexRecord;
import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.signing.FileUtils;
import com.lanretro.starmobile.beryllium.signing.JarSignatures;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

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
public class SyncQueryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReputationServer server;
    private Beryllium beryllium;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.startServer(100, null);
        // Beryllium is given this server's port, so every query it sends in the test reaches this
        // server and is counted by getRequestCount.
        beryllium = Fixtures.newBeryllium(folder.newFolder(), server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedApksGetTheServersReputationsThenTheCachedOnes() throws Exception {
        // This file's content is not a zip archive, so it cannot be read as a signed APK; it
        // checks how an unreadable package is reported.
        File plain = folder.newFile("plain.apk");
        Files.write(plain.toPath(), "not a zip".getBytes());
        // The request order is two, one, three, plain, and answers are checked by index, so they
        // must come back in request order. The last apk argument ("a" to "d") returns as field 6
        // of the matching answer.
        FileReputationInput request = input(apk(apkPath("two.apk"), "com.example.two", "b"),
                apk(apkPath("one.apk"), "com.example.one", "a"),
                apk(apkPath("three.apk"), "com.example.three", "c"),
                apk(plain.getPath(), "com.example.plain", "d"));

        List<FileReputation> answers = beryllium.getFileReputation(request).getFileReputations();

        assertEquals(4, answers.size());
        assertReputation(answers.get(0), Fixtures.TWO_SHA2, 48, "cafe", "b");
        assertReputation(answers.get(1), Fixtures.ONE_SHA2, 24, "0a0b0c0d", "a");
        // three.apk gets 1 in field 1 but empty data, unlike one and two, which get data back.
        assertEquals(1, answers.get(2).get(1));
        assertEquals(0, ((byte[]) answers.get(2).get(5)).length);
        assertEquals("c", answers.get(2).get(6));
        // The non-zip file gets 6 in field 1 instead of 1.
        assertEquals(6, answers.get(3).get(1));
        assertEquals("d", answers.get(3).get(6));
        // All four packages must go to the server in a single request.
        assertEquals(1, server.getRequestCount());
        // The row is looked up by one.apk's combined signature digest. The expected signer key
        // hash is recomputed from its certificate public keys, so the stored value is checked
        // against the APK itself.
        try (ZipFile one = new ZipFile(apkPath("one.apk"))) {
            HexRecord fileHash = BerylliumDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .findFileHash(JarSignatures.getCombinedDigest(one));
            assertEquals(Fixtures.ONE_SHA2, fileHash.getFullFileSha2());
            assertEquals("com.example.one", fileHash.getPackageName());
            assertEquals(FileUtils.toHex(FileUtils.computeListDigest(JarSignatures.getCertificatePublicKeys(one))),
                    fileHash.getSignerKeySha2());
        }

        List<FileReputation> again = beryllium.getFileReputation(input(
                apk(apkPath("one.apk"), "com.example.one", "x"),
                apk(apkPath("two.apk"), "com.example.two", "y"))).getFileReputations();

        // Still one request, so both files were answered from the cache. Yet fields 6 hold the new
        // tags "x" and "y", so the tag comes from the current request.
        assertEquals(1, server.getRequestCount());
        assertReputation(again.get(0), Fixtures.ONE_SHA2, 24, "0a0b0c0d", "x");
        assertReputation(again.get(1), Fixtures.TWO_SHA2, 48, "cafe", "y");
    }

    /**
     * Checks fields 1 to 6 of one answer. Fields 1 and 4 must be 1 and 3, and field 2 is compared
     * as hex.
     */
    private static void assertReputation(FileReputation reputation, String sha2, int hours, String data, Object tag) {
        assertEquals(1, reputation.get(1));
        assertEquals(sha2, FileUtils.toHex((byte[]) reputation.get(2)));
        assertEquals(hours, reputation.get(3));
        assertEquals(3, reputation.get(4));
        assertArrayEquals(FileUtils.parseHex(data), (byte[]) reputation.get(5));
        assertEquals(tag, reputation.get(6));
    }
}
