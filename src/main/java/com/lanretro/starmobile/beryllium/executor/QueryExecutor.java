/*
 * Runs FutureTasks on a fixed pool of eight worker threads, and lets callers drop a queued task or
 * shut the pool down. Every method is synchronized on the instance. Once shutdown has been called,
 * execute rejects new tasks with IllegalStateException.
 */
package com.lanretro.starmobile.beryllium.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class QueryExecutor {
    private ThreadPoolExecutor executor = null;

    public QueryExecutor() {
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);
    }

    public final synchronized void shutdown() {
        executor.shutdown();
    }

    public final synchronized void execute(FutureTask task) {
        if (executor.isShutdown()) {
            throw new IllegalStateException("Beryllium is shutdown. No more operations are accepted.");
        }
        executor.execute(task);
    }

    public final synchronized ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public final synchronized void remove(FutureTask task) {
        executor.remove(task);
    }
}
