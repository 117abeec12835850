/*
 * Drives synchronous and asynchronous queries against local servers that delay, refuse, fail or
 * are missing, and checks the result code each file gets or the exception the query throws. serve
 * starts a server from Fixtures.serve with a fixed status, body and delay that counts requests in
 * requests; standIn starts a ReputationServer. tearDown stops both, but a test that calls serve
 * twice must stop the first server itself, because the field keeps only the latest. query gives
 * each file its own package name and its position as the caller's object.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReputationServer;

/** getFileReputation when the server is slow, refuses, fails or is missing. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private ReputationServer standIn;
    private final AtomicInteger requests = new AtomicInteger();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        if (standIn != null) {
            standIn.stop();
        }
    }

    private Beryllium serve(int status, byte[] body, long delayMillis) throws Exception {
        server = Fixtures.serve(status, body, delayMillis, requests);
        return Fixtures.newBeryllium(folder.newFolder(), server.getAddress().getPort());
    }

    private Beryllium standIn(int packageLimit, byte[] cat) throws Exception {
        standIn = Fixtures.startServer(packageLimit, cat);
        return Fixtures.newBeryllium(folder.newFolder(), standIn.getPort());
    }

    private static List<FileReputation> query(Beryllium beryllium, int files) {
        FileReputationInput input = input();
        for (int i = 0; i < files; i++) {
            input.getFileInfos().add(apk(apkPath(i % 2 == 0 ? "one.apk" : "two.apk"), "com.example.app" + i, i));
        }
        return beryllium.getFileReputation(input).getFileReputations();
    }

    /**
     * Checks the number of answers as well as each one's code, so a dropped or extra file also
     * fails.
     */
    private static void assertCodes(List<FileReputation> reputations, int code, int files) {
        assertEquals(files, reputations.size());
        for (FileReputation reputation : reputations) {
            assertEquals(code, reputation.get(1));
        }
    }

    @Test
    public void aServerSlowerThanTheTimeoutEndsTheQueryWithCode4() throws Exception {
        // The server answers only after 3000 ms, well past the 300 ms timeout set below.
        Beryllium beryllium = serve(200, new byte[0], 3000);
        FileReputationInput input = input(apk(apkPath("one.apk"), "com.example.one", null));
        input.setTimeout(300);
        try {
            beryllium.getFileReputation(input);
            fail();
        } catch (BerylliumException e) {
            // A timeout fails the whole synchronous call with BerylliumException code 4, unlike
            // the server failures below, which come back as per-file result codes.
            assertEquals(4, e.getErrorCode());
            assertEquals("Beryllium timeout.", e.getMessage());
        }
    }

    @Test
    public void status500IsAServerFailureAndItsConnectionIsReleased() throws Exception {
        Beryllium beryllium = serve(500, "busy".getBytes(), 0);
        // The pool holds five connections: a sixth answer needs the others released.
        for (int i = 0; i < 6; i++) {
            assertCodes(query(beryllium, 2), 2, 2);
        }
    }

    @Test
    public void anotherStatusOrAnUnreadableBodyIsNotAnswered() throws Exception {
        assertCodes(query(serve(404, new byte[0], 0), 2), 3, 2);
        // serve overwrites the server field, so the old server is stopped here; tearDown stops
        // only the latest.
        server.stop(0);
        assertCodes(query(serve(200, new byte[] {(byte) 0xff, (byte) 0xff, 0x01}, 0), 1), 3, 1);
        server.stop(0);
        // Field 3 holds a Reputation without its required fields, and field 1 is missing.
        assertCodes(query(serve(200, new byte[] {0x1a, 0x02, 0x08, 0x01}, 0), 1), 3, 1);
    }

    @Test
    public void tooLargeARequestIsSplitUntilASingleFileIsRefused() throws Exception {
        // With a limit of 0 even a single file is refused, so it gets result code 5.
        assertCodes(query(standIn(0, null), 1), 5, 1);
        standIn.stop();

        List<FileReputation> reputations = query(standIn(1, null), 2);
        assertCodes(reputations, 1, 2);
        assertEquals(24, reputations.get(0).get(3));
        assertEquals(48, reputations.get(1).get(3));
        // Three requests fit one refused two-file request followed by one request per file.
        assertEquals(3, standIn.getRequestCount());
    }

    @Test
    public void status503IsRetriedUntilTheRetriesAreUsedUp() throws Exception {
        // Every answer is status 503, so only the retry limit ends the query.
        Beryllium beryllium = serve(503, new byte[0], 0);
        FileReputationTask task = new FileReputationTaskImpl();
        task.setFileReputationInput(input(apk(apkPath("one.apk"), "com.example.one", null)));
        CompletableFuture<FileReputationResult> answer = new CompletableFuture<>();
        beryllium.getFileReputationAsync(task, new FileReputationCallback() {
            public void onSuccess(FileReputationTask task, FileReputationResult result) {
                answer.complete(result);
            }

            public void onFailure(FileReputationTask task, BerylliumException exception) {
                answer.completeExceptionally(exception);
            }
        });
        assertCodes(answer.get(10, TimeUnit.SECONDS).getFileReputations(), 3, 1);
        // Three requests reached the server in total, the first and its retries, before the file
        // was given code 3.
        assertEquals(3, requests.get());
    }

    @Test
    public void noServerListeningIsNotAnswered() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        assertCodes(query(Fixtures.newBeryllium(folder.newFolder(), port), 1), 3, 1);
    }

    @Test
    public void blockedQueriesAndTheHourlyLimitSendNoRequest() throws Exception {
        Beryllium beryllium = standIn(100, null);
        // With setting 3 false, the query ends with code 5 before any request is sent.
        beryllium.setSetting(3, false);
        assertCodes(query(beryllium, 1), 5, 1);
        assertEquals(0, standIn.getRequestCount());

        beryllium.setSetting(3, true);
        File contents = folder.newFolder();
        Files.write(new File(contents, "beryllium.conf").toPath(), "queries_per_hour=1\n".getBytes());
        LiveUpdatePackage config = new LiveUpdatePackageImpl();
        config.setProduct("Beryllium Config");
        config.setSequenceNumber(1);
        // Applies a Beryllium Config package whose beryllium.conf allows one query per hour.
        beryllium.onLiveUpdate(config, contents);
        assertCodes(query(beryllium, 1), 1, 1);
        // Only the second file is checked, since the first repeats the file and package name of
        // the earlier query; it gets code 3 because the hourly limit is used up.
        assertCodes(query(beryllium, 2).subList(1, 2), 3, 1);
        assertEquals(1, standIn.getRequestCount());
    }

    @Test
    public void aRefusedRequestIsAServerFailure() throws Exception {
        // The ReputationServer is started with a 64-byte array as its second argument, and both
        // files are expected to get code 2.
        assertCodes(query(standIn(100, new byte[64]), 2), 2, 2);
    }
}
