/*
 * Runs named Callable tasks on a fixed pool of five threads and keeps each submitted FutureTask in
 * a map under its name, so the task can be taken back out of the queue before it starts.
 * Cancelling removes the map entry and removes the task from the pool's queue, but a task already
 * running is not stopped. The synchronized methods that use the pool throw IllegalStateException
 * once it is shut down, and removeTask only drops the map entry.
 */
package com.lanretro.starmobile.beryllium.executor;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskManager {

    // a thread pool used for file query. thread number is 5.
    private ThreadPoolExecutor executor = null;

    // a map used for save the submitted query tasks for future use.
    // key is task name; value is FutureTask object.
    private Map tasks = null;

    public TaskManager() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        tasks = new ConcurrentHashMap();
    }

    private void checkNotShutdown() {
        if (executor.isShutdown()) {
            throw new IllegalStateException(
                    "Beryllium is shutdown. No more operations are accepted.");
        }
    }

    public final synchronized void cancelAll() {
        checkNotShutdown();
        // The ConcurrentHashMap allows removal while its key set is iterated. executor.remove has
        // no effect on tasks that have already started or finished.
        for (Iterator ite = tasks.keySet().iterator(); ite.hasNext();) {
            String taskId = (String) ite.next();
            Runnable task = (Runnable) tasks.remove(taskId);
            if (task != null) {
                executor.remove(task);
            }
        }
    }

    public final synchronized void cancelTask(String taskId) {
        checkNotShutdown();
        FutureTask task = (FutureTask) tasks.get(taskId);
        // A missing name is only logged, so cancelling an unknown or already removed task is
        // harmless.
        if (task == null) {
            Log.i("Beryllium", "Task " + taskId + " maybe be done and cannot be canceled.");
        } else {
            task = (FutureTask) tasks.remove(taskId);
            if (task != null) {
                executor.remove(task);
            }
        }
    }

    public final synchronized void submit(Callable callable, String taskId) {
        checkNotShutdown();
        FutureTask task = new FutureTask(callable);
        tasks.put(taskId, task);
        executor.execute(task);
    }

    public final synchronized void shutdown() {
        // Queued tasks are dropped first, and shutdown then lets running ones finish. cancelAll
        // has to come before shutdown because it throws once the pool is shut down.
        cancelAll();
        executor.shutdown();
    }

    public final synchronized void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    public final ThreadPoolExecutor getExecutor() {
        // Unlike the mutating methods, this is not synchronized, and it refuses to hand out a pool
        // that is shut down.
        checkNotShutdown();
        return executor;
    }

    public final boolean isShutdown() {
        return executor.isShutdown();
    }

}
