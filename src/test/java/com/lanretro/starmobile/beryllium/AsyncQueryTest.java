/*
 * Exercises getFileReputationAsync under Robolectric against local HTTP servers: the
 * ReputationServer from Fixtures.startServer, and one from Fixtures.serve that waits a set delay,
 * answers with status 500 and counts requests in slowRequests. Each test builds a fresh Beryllium
 * on its own temporary folder, and tearDown stops whichever servers were started. Callback turns
 * the expected single callback into a CompletableFuture and counts every call, so a test can wait
 * for the answer and then check that no second call followed. Timing rests on sleeps longer than
 * the server's delay, so these tests take several seconds.
 */
package com.lanretro.starmobile.beryllium;

import static com.lanretro.starmobile.beryllium.Fixtures.apk;
import static com.lanretro.starmobile.beryllium.Fixtures.apkPath;
import static com.lanretro.starmobile.beryllium.Fixtures.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.ReputationServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncQueryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReputationServer standIn;
    private HttpServer slowServer;
    /**
     * Passed to Fixtures.serve; the tests read it as the number of requests the slow server has
     * received.
     */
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

    /** Records the callbacks of one request. */
    private static final class Callback implements FileReputationCallback {
        /**
         * A CompletableFuture keeps only its first completion, so calls is what catches a
         * duplicate or late callback.
         */
        final CompletableFuture<FileReputationResult> answer = new CompletableFuture<>();
        final AtomicInteger calls = new AtomicInteger();

        public void onSuccess(FileReputationTask task, FileReputationResult result) {
            calls.incrementAndGet();
            answer.complete(result);
        }

        public void onFailure(FileReputationTask task, BerylliumException exception) {
            calls.incrementAndGet();
            answer.completeExceptionally(exception);
        }
    }

    private Beryllium standIn() throws Exception {
        standIn = Fixtures.startServer(100, null);
        return Fixtures.newBeryllium(folder.newFolder(), standIn.getPort());
    }

    /** A server that takes delayMillis to answer, with status 500. */
    private Beryllium slowServer(long delayMillis) throws Exception {
        slowServer = Fixtures.serve(500, new byte[0], delayMillis, slowRequests);
        return Fixtures.newBeryllium(folder.newFolder(), slowServer.getAddress().getPort());
    }

    /**
     * Files alternate between one.apk and two.apk under one package name, and the file's position
     * goes in as the caller's object, so answers can be checked against their input index.
     */
    private static FileReputationTaskImpl task(int files) {
        FileReputationInput input = input();
        for (int i = 0; i < files; i++) {
            input.getFileInfos().add(apk(apkPath(i % 2 == 0 ? "one.apk" : "two.apk"), "com.example.app", i));
        }
        FileReputationTaskImpl task = new FileReputationTaskImpl();
        task.setFileReputationInput(input);
        return task;
    }

    @Test
    public void theCallbackGetsTheMergedResultOnce() throws Exception {
        Callback callback = new Callback();
        standIn().getFileReputationAsync(task(2), callback);

        List<FileReputation> reputations = callback.answer.get(10, TimeUnit.SECONDS).getFileReputations();
        assertEquals(2, reputations.size());
        // one.apk is expected to come back with a 24-hour time to live and two.apk with 48, so the
        // order of the merged list is checked too.
        assertEquals(24, reputations.get(0).get(3));
        assertEquals(48, reputations.get(1).get(3));
        // Gives a second callback time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, callback.calls.get());
    }

    @Test
    public void moreThan70FilesAreAskedInGroupsMergedInInputOrder() throws Exception {
        Callback callback = new Callback();
        FileReputationTaskImpl task = task(150);
        standIn().getFileReputationAsync(task, callback);

        // 150 files give three task ids, the fewest groups that can hold 150 files at up to 70
        // each.
        assertEquals(Arrays.asList("1_1", "1_2", "1_3"), task.getTaskIds());
        List<FileReputation> reputations = callback.answer.get(20, TimeUnit.SECONDS).getFileReputations();
        assertEquals(150, reputations.size());
        for (int i = 0; i < 150; i++) {
            // Key 6 returns the caller's object given at position i, proving the groups were
            // merged back in input order.
            assertEquals(i, reputations.get(i).get(6));
            assertEquals(i % 2 == 0 ? 24 : 48, reputations.get(i).get(3));
        }
        // The test expects one mark on group 1_2 to leave the task not all done.
        task.markDone("1_2", false);
        assertFalse(task.isAllDone());
    }

    @Test
    public void cancelledRequestsGetNoCallback() throws Exception {
        // Each request takes 1500 ms, so the five running requests are still pending while tasks 5
        // and 6 wait in the queue.
        Beryllium beryllium = slowServer(1500);
        // The task manager runs five requests at once; the others wait in its queue.
        Callback[] callbacks = new Callback[7];
        FileReputationTask[] tasks = new FileReputationTask[7];
        for (int i = 0; i < 7; i++) {
            callbacks[i] = new Callback();
            tasks[i] = task(1);
            beryllium.getFileReputationAsync(tasks[i], callbacks[i]);
        }
        // One queued task is cancelled through the task and the other through Beryllium, so both
        // routes are checked.
        tasks[5].cancel();
        beryllium.cancelRequest(tasks[6]);
        for (int i = 0; i < 5; i++) {
            // The five running requests finish with result code 2, the code a status 500 answer
            // gets.
            assertEquals(2, callbacks[i].answer.get(10, TimeUnit.SECONDS).getFileReputations().get(0).get(1));
        }
        Thread.sleep(500);
        assertEquals(0, callbacks[5].calls.get() + callbacks[6].calls.get());
        // Only five requests reached the server, so the two cancelled tasks were dropped before
        // being sent, not merely silenced.
        assertEquals(5, slowRequests.get());

        Callback running = new Callback();
        Callback queued = new Callback();
        for (int i = 0; i < 5; i++) {
            beryllium.getFileReputationAsync(task(1), i == 0 ? running : new Callback());
        }
        beryllium.getFileReputationAsync(task(1), queued);
        // Waits until the five new requests are on the server, so cancelAllRequests hits them
        // while running, with the sixth still queued.
        while (slowRequests.get() < 10) {
            Thread.sleep(20);
        }
        beryllium.cancelAllRequests();
        // 2500 ms outlasts the 1500 ms delay, so any callback from the running requests would have
        // arrived by now.
        Thread.sleep(2500);
        assertEquals(0, running.calls.get() + queued.calls.get());
        // No eleventh request means the queued task was never sent.
        assertEquals(10, slowRequests.get());
    }

    @Test
    public void aRequestStillPendingAtItsTimeoutFails() throws Exception {
        Beryllium beryllium = slowServer(1000);
        Callback callback = new Callback();
        FileReputationTaskImpl task = task(1);
        task.getFileReputationInput().setTimeout(500);
        beryllium.getFileReputationAsync(task, callback);
        // Waits until the request has reached the server before moving the clock, so the timeout
        // hits a request that is in flight.
        while (slowRequests.get() == 0) {
            Thread.sleep(20);
        }
        // Moves Robolectric's clock 600 ms ahead, past the 500 ms timeout, while the server still
        // holds its answer for 1000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));

        try {
            callback.answer.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals("Beryllium timeout.", e.getCause().getMessage());
            assertEquals(4, ((BerylliumException) e.getCause()).getErrorCode());
        }
        // Outlasts the server's 1000 ms answer, which must not produce a second callback after the
        // timeout failure.
        Thread.sleep(1500);
        assertEquals(1, callback.calls.get());
    }

    @Test
    public void tasksItDidNotMakeOrWithoutInputAndCallsAfterShutdownAreRefused() throws Exception {
        Beryllium beryllium = standIn();
        // A FileReputationTask not made by the library is expected to be refused with
        // IllegalArgumentException, even though it returns a valid input.
        FileReputationTask foreign = new FileReputationTask() {
            public FileReputationInput getFileReputationInput() {
                return input();
            }

            public void setFileReputationInput(FileReputationInput input) {
            }

            public void cancel() {
            }
        };
        try {
            beryllium.getFileReputationAsync(foreign, new Callback());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A FileReputationTaskImpl that was never given an input is expected to fail with
            // error code 5.
            beryllium.getFileReputationAsync(new FileReputationTaskImpl(), new Callback());
            fail();
        } catch (BerylliumException e) {
            assertEquals(5, e.getErrorCode());
        }

        beryllium.shutdown();
        try {
            beryllium.getFileReputation(input(apk(apkPath("one.apk"), "com.example.one", null)));
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            beryllium.cancelAllRequests();
            fail();
        } catch (IllegalStateException expected) {
        }
        // None of the refused calls may have reached the server.
        assertEquals(0, standIn.getRequestCount());
    }
}
