/*
 * Shared setup for the Robolectric tests. startServer launches a ReputationServer on a free port,
 * and newBeryllium clears the static per-process state before it builds and initializes a
 * Beryllium aimed at that port. apk and input wrap APK paths into the FileReputationInput that
 * getFileReputation takes. serve gives a bare HTTP endpoint with a fixed status, body and delay,
 * for tests that need slow or failing answers. Start the server before newBeryllium, since
 * newBeryllium needs its port.
 */
package com.lanretro.starmobile.beryllium;

import com.lanretro.starmobile.beryllium.database.BerylliumDatabase;
import com.lanretro.starmobile.beryllium.executor.FormatVersions;
import com.lanretro.starmobile.beryllium.executor.ReputationClient;
import com.lanretro.starmobile.beryllium.executor.RetryPolicy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import stubs.ReputationServer;

/** Starts the reputation server's stand-in and a Beryllium pointed at it. */
final class Fixtures {

    /**
     * Used as the FILE_SHA2 of revocation rows that must hit the one.apk reputation cached by an
     * earlier query.
     */
    static final String ONE_SHA2 = "c53bff5dbb59534f1c8c30f47b3c1662e5a7797f5bc306097152f3caac288711";
    static final String TWO_SHA2 = "d2a1fd84f5f13517425e1e82e77478b9e7c6c25d29a4082c7e026f94845ca958";

    private Fixtures() {
    }

    static ReputationServer startServer(int packageLimit, byte[] cat) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through getPort. The
        // reputations file path is relative to the working directory, and packageLimit and cat are
        // passed through unchanged.
        return new ReputationServer(0, new File("stubs/reputations.txt"), packageLimit, cat);
    }

    /**
     * Robolectric gives each test a new application, but the library's per-process state lives
     * in statics that outlive it: start each test from that state as a new process has it.
     */
    static void resetProcessState() throws Exception {
        // Nulling the singleton fields makes the next getInstance build fresh objects for the
        // current application instead of reusing one from an earlier test.
        Field database = BerylliumDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Field formatVersions = FormatVersions.class.getDeclaredField("instance");
        formatVersions.setAccessible(true);
        formatVersions.set(null, null);
        // These restore the values that a live-update config can change. Without them, a
        // queries_per_hour, format-version or signer-key setting applied in one test would still
        // throttle, reject or reshape queries in the next.
        FormatVersions.setMinVersion(0);
        RetryPolicy.setAllowQuery(true);
        Field keySha2 = ReputationClient.class.getDeclaredField("signerKeySha2Supported");
        keySha2.setAccessible(true);
        keySha2.set(null, true);
    }

    /**
     * A server on 127.0.0.1 that counts its requests and answers each with status and body after
     * delayMillis.
     */
    static HttpServer serve(int status, byte[] body, long delayMillis, AtomicInteger requests) throws Exception {
        // Port 0 picks a free port. The cached thread pool gives each concurrent request its own
        // thread, so the delays overlap instead of queueing behind one another.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/insight", exchange -> {
            requests.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // An empty body is declared with length -1, which HttpServer takes as no response
            // body; any other body declares its exact length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static Beryllium newBeryllium(File storage, int port) throws Exception {
        // Reset first so that the new instance starts from fresh singletons and default limits.
        resetProcessState();
        Beryllium beryllium = new BerylliumFactoryImpl(RuntimeEnvironment.getApplication()).createBeryllium();
        beryllium.initialize(storage);
        // Setting 1 takes the server's base URL as a String.
        beryllium.setSetting(1, "http://127.0.0.1:" + port);
        return beryllium;
    }

    static String apkPath(String name) {
        return new File("src/test/resources/apks/" + name).getAbsolutePath();
    }

    /** A FileInfo for an APK path with its package name, carrying tag as the caller's object. */
    static FileInfo apk(String path, String packageName, Object tag) {
        FileInfo file = new FileInfoRecord();
        // Index 1 holds the path, 4 the package name and 6 the tag, which StreamingTest reads back
        // from both the FileInfo and its FileReputation.
        file.set(1, path);
        file.set(4, packageName);
        file.set(6, tag);
        return file;
    }

    static FileReputationInput input(FileInfo... files) {
        FileReputationInput input = new FileReputationInputImpl();
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view of the varargs
        // array.
        input.setFileInfos(new ArrayList(Arrays.asList(files)));
        return input;
    }
}
