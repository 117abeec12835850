/*
 * Runs streaming tasks from startStreamingTask. takeFile hands each FileInfo to the task, which
 * enriches it, batches files into queries and reports each answer or failure to the callback from
 * other threads. Callback pairs files with answers by the tag at index 6, and awaitCalls polls its
 * counter so that assertions wait for the expected number of reports. The cancel test reaches into
 * FileReputationStreamer's writeLock and preprocessedCount to freeze and watch the task, and uses
 * a slow server from Fixtures.serve to keep queries in flight.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReputationServer;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReputationServer standIn;
    private HttpServer slowServer;
    private final AtomicInteger slowRequests = new AtomicInteger();

    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
        if (slowServer != null) {
            slowServer.stop(0);
        }
    }

    /** Keeps each file's answer, by the file's own tag, and checks the pairing of file and answer. */
    private static final class Callback implements StreamingFileReputationCallback {
        /**
         * A concurrent map, because reports arrive on task threads.
         */
        final Map<Object, FileReputation> answers = new ConcurrentHashMap<>();
        final AtomicInteger calls = new AtomicInteger();

        public void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo, FileReputation reputation) {
            // An AssertionError thrown here runs on a task thread, so a mixed-up pairing shows up
            // as a missing call in awaitCalls.
            assertEquals(fileInfo.get(6), reputation.get(6));
            answers.put(fileInfo.get(6), reputation);
            calls.incrementAndGet();
        }

        public void onFailure(StreamingFileReputationTask task, FileInfo fileInfo, BerylliumException exception) {
            calls.incrementAndGet();
        }

        void awaitCalls(int count) throws InterruptedException {
            // Polls up to 500 times at 20 ms, about 10 seconds, then asserts the exact count, so
            // extra calls fail as well.
            for (int i = 0; i < 500 && calls.get() < count; i++) {
                Thread.sleep(20);
            }
            assertEquals(count, calls.get());
        }
    }

    private Beryllium standIn() throws Exception {
        standIn = Fixtures.startServer(100, null);
        return Fixtures.newBeryllium(folder.newFolder(), standIn.getPort());
    }

    /** A file of its own sha2, which neither the cache nor the stand-in knows. */
    private static FileInfo apkNumber(int i) {
        // Every file shares one.apk's path but gets its own sha2 at index 2 and tag i: i = 3 gives
        // byte 3 followed by 31 zero bytes.
        FileInfo file = apk(apkPath("one.apk"), "com.example.app", i);
        file.set(2, sha2(i));
        return file;
    }

    private static byte[] sha2(int i) {
        byte[] sha2 = new byte[32];
        sha2[0] = (byte) i;
        return sha2;
    }

    @Test
    public void eachFileIsAnsweredWithItsOwnReputation() throws Exception {
        Beryllium beryllium = standIn();
        // Caches one.apk first, request 1.
        beryllium.getFileReputation(input(apk(apkPath("one.apk"), "com.example.one", null)));
        File plain = folder.newFile("plain.apk");
        Files.write(plain.toPath(), "not a zip".getBytes());
        Callback callback = new Callback();

        StreamingFileReputationTask task = beryllium.startStreamingTask(callback);
        task.takeFile(apk(apkPath("one.apk"), "com.example.one", "cached"));
        task.takeFile(apk(apkPath("two.apk"), "com.example.two", "new"));
        task.takeFile(apk(plain.getPath(), "com.example.plain", "plain"));
        task.takeFile(apk(apkPath("three.apk"), "com.example.three", "unknown"));
        task.flush();

        callback.awaitCalls(4);
        // one.apk is answered from the cache with 24 at index 3, and two.apk is asked and gets 48.
        // The non-zip file still reaches onSuccess, with code 6 at index 1, and three.apk's answer
        // holds an empty array at index 5. A count of 2 means the streamed files went out in a
        // single request.
        assertEquals(24, callback.answers.get("cached").get(3));
        assertEquals(48, callback.answers.get("new").get(3));
        assertEquals(6, callback.answers.get("plain").get(1));
        assertEquals(0, ((byte[]) callback.answers.get("unknown").get(5)).length);
        assertEquals(2, standIn.getRequestCount());
    }

    @Test
    public void theBufferIsSentWhenItReachesTheThresholdOfSetting6() throws Exception {
        Beryllium beryllium = standIn();
        // As the counts show, each automatic send here carries five files: twelve files give two
        // requests covering 10, and flush sends the last 2 as a third.
        beryllium.setSetting(6, 3);
        Callback callback = new Callback();
        FileReputationStreamer task = (FileReputationStreamer) beryllium.startStreamingTask(callback);
        for (int i = 0; i < 12; i++) {
            task.takeFile(apkNumber(i));
        }

        callback.awaitCalls(10);
        assertEquals(2, standIn.getRequestCount());
        task.flush();
        callback.awaitCalls(12);
        assertEquals(3, standIn.getRequestCount());
        for (int i = 0; i < 12; i++) {
            // The answer kept under tag i carries at index 2 the sha2 given to file i.
            assertArrayEquals(sha2(i), (byte[]) callback.answers.get(i).get(2));
        }
    }

    @Test
    public void cancelDropsEnrichmentNotStartedAndQueuedQueries() throws Exception {
        Beryllium beryllium = standIn();
        Callback callback = new Callback();
        FileReputationStreamer task = (FileReputationStreamer) beryllium.startStreamingTask(callback);
        // While the test holds the streamer's lock, enrichment can't report, and most of it has
        // not started: the executor runs eight files at once.
        task.writeLock.lock();
        for (int i = 0; i < 20; i++) {
            task.takeFile(apkNumber(i));
        }
        task.flush();
        // Cancelling while the lock is held means the queued work sees the cancel before it can
        // report.
        task.cancel();
        task.writeLock.unlock();
        // An enrichment that starts after the cancel ends quietly.
        assertNull(new EnrichTask(task, apkNumber(1)).call());
        // Waits a second for any late report or request; both counts must stay 0.
        Thread.sleep(1000);
        assertEquals(0, callback.calls.get());
        assertEquals(0, standIn.getRequestCount());

        // A server that answers 500 with no body after 1.5 seconds keeps queries in flight while
        // cancel runs.
        slowServer = Fixtures.serve(500, new byte[0], 1500, slowRequests);
        beryllium.setSetting(1, "http://127.0.0.1:" + slowServer.getAddress().getPort());
        beryllium.setSetting(6, 3);
        Callback slow = new Callback();
        task = (FileReputationStreamer) beryllium.startStreamingTask(slow);
        // Seven queries of five files: the task manager runs five, two wait in its queue.
        for (int i = 0; i < 35; i++) {
            task.takeFile(apkNumber(i));
        }
        // Waits until all 35 files are preprocessed and five requests have arrived, so the cancel
        // meets both running and queued queries.
        while (task.preprocessedCount < 35 || slowRequests.get() < 5) {
            Thread.sleep(20);
        }
        task.cancel();
        // The five running queries of five files each report a failure, 25 calls in all, and the
        // two queued ones are dropped.
        slow.awaitCalls(25);
        // The pause lets any late report or request show up; the counts must stay at 25 calls and
        // 5 requests.
        Thread.sleep(500);
        assertEquals(25, slow.calls.get());
        assertEquals(5, slowRequests.get());
    }
}
