/*
 * setUp caches one.apk's reputation with one request to the ReputationServer. Each test then
 * spoils that cached row in one way and checks that the next query asks the server again, bringing
 * the count to 2.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertEquals;

import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReputationServer;

/** A cached reputation is used only while it has not expired and its format version is supported. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReputationServer server;
    private Beryllium beryllium;

    @Before
    public void setUp() throws Exception {
        server = Fixtures.startServer(100, null);
        beryllium = Fixtures.newBeryllium(folder.newFolder(), server.getPort());
        query();
        assertEquals(1, server.getRequestCount());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FileReputation query() {
        return beryllium.getFileReputation(input(apk(apkPath("one.apk"), "com.example.one", null)))
                .getFileReputations().get(0);
    }

    @Test
    public void anExpiredRowIsAskedAgain() {
        // Expiration 1 lies far in the past, so the row counts as expired. The database is closed
        // afterwards so that the next query reopens it.
        BerylliumDatabase.getInstance(RuntimeEnvironment.getApplication()).openDatabase()
                .execSQL("UPDATE FileReputation SET expiration = 1");
        BerylliumDatabase.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();

        // The fresh answer still carries 24 at index 3, as the cached one did.
        assertEquals(24, query().get(3));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aRowOfAnUnsupportedFormatVersionIsAskedAgain() throws Exception {
        File contents = folder.newFolder();
        // The config sets server_repu_format_version to 4 and setSetting(5, 4) is also applied, so
        // the row cached in setUp no longer counts as supported.
        Files.write(new File(contents, "beryllium.conf").toPath(), "server_repu_format_version=4\n".getBytes());
        LiveUpdatePackage config = new BerylliumFactoryImpl(RuntimeEnvironment.getApplication())
                .createLiveUpdatePackage();
        config.setProduct("Beryllium Config");
        config.setSequenceNumber(1);
        beryllium.onLiveUpdate(config, contents);
        beryllium.setSetting(5, 4);

        query();
        assertEquals(2, server.getRequestCount());
    }
}
