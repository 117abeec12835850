package com.lanretro.starmobile.beryllium;

import android.content.Context;
import android.util.Log;

import com.lanretro.starmobile.beryllium.executor.ClientIdentity;
import com.lanretro.starmobile.beryllium.executor.QueryExecutor;
import com.lanretro.starmobile.beryllium.executor.ReputationClient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Handle the enrichment process and streaming query process. A flush is triggered when the buffer
 * list reaches its threshold, or when all files accepted before a flush() call have been
 * preprocessed.
 */
public final class FileReputationStreamer implements StreamingFileReputationTask {
    /**
     * Shared by all instances so each streamer gets its own sessionId and its sequence names stay
     * apart from those of other scans.
     */
    private static AtomicInteger counter = new AtomicInteger();
    /**
     * Hold the un-resolved files for expected streaming in query.
     */
    List buffer = new ArrayList();
    /**
     * Read write lock.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Write lock.
     */
    Lock writeLock = rwLock.writeLock();
    /**
     * hold the context.
     */
    Context context = null;
    /**
     * ReputationClient for streamingQuery.
     */
    private ReputationClient client = null;
    /**
     * The sequence number of the streaming query during the whole scan. it starts from 1.
     */
    private int querySeq = 0;
    /**
     * The accepted files.
     */
    private int acceptedCount = 0;
    /**
     * The number of files whose enrichment is done.
     */
    long preprocessedCount = 0;
    /**
     * The accepted file count at the last flush request.
     */
    private long flushIndex = 0;
    /**
     * The buffer list maximum, arrives at which limit, triggers the flush.
     */
    int bufferThreshold = 70;
    /**
     * User customized callback.
     */
    StreamingFileReputationCallback callback;
    /**
     * Support cancel feature.
     */
    Map taskHolder;
    /**
     * Hold the pending flush indexes in order.
     */
    Queue flushQueue;
    /**
     * The sequence names for query.
     */
    private List sequenceNames;
    /**
     * The streaming query session Id.
     */
    private String sessionId;

    private QueryExecutor executor;

    /**
     * By which the streamer starts scanning.
     *
     * @param context       the context used to enrich the files
     * @param callback      which is customized by user for the query
     * @param client        client which is used to handle the query process in StaR. Multiple sequences
     *                      queries use the same client.
     * @param executor      runs the enrichment tasks
     * @param identity      setting bufferThreshold based on the input of the identity
     */
    public FileReputationStreamer(Context context, StreamingFileReputationCallback callback,
                                  ReputationClient client, QueryExecutor executor, ClientIdentity identity) {
        this.context = context;
        this.callback = callback;
        this.client = client;
        this.executor = executor;
        taskHolder = new ConcurrentHashMap();
        flushQueue = new LinkedList();
        sequenceNames = new ArrayList();
        // getAndIncrement gives the first streamer "0", the next "1", and so on.
        sessionId = String.valueOf(counter.getAndIncrement());
        // identity setting 6 selects the buffer threshold
        if (identity.get(6) != null) {
            // Any value other than 1, 2 or 3 keeps the default of 70. A setting that is not an
            // Integer throws ClassCastException here.
            switch ((Integer) identity.get(6)) {
                case 1:
                    bufferThreshold = 70;
                    break;
                case 2:
                    bufferThreshold = 30;
                    break;
                case 3:
                    bufferThreshold = 5;
                    break;
            }
        }
    }

    /**
     * Reports ex once for each file now held in buffer, then empties it. Callers hold writeLock.
     */
    final void notifyFailure(BerylliumException ex) {
        for (FileInfo fileInfo : (List<FileInfo>) buffer) {
            callback.onFailure(this, fileInfo, ex);
        }
        buffer.clear();
    }

    /**
     * True once every file accepted up to the oldest pending flush request has been enriched. For
     * example, a flush after 10 accepted files queues 10, and this turns true when
     * preprocessedCount reaches 10. flushQueue must not be empty, or unboxing the null head throws
     * NullPointerException.
     */
    final boolean isFlushReady() {
        return preprocessedCount >= (Integer) flushQueue.peek();
    }

    /**
     * Sends the buffered files as one streaming query sequence.
     */
    final void flushBuffer() throws BerylliumException {
        // An empty buffer sends nothing and leaves querySeq unchanged.
        if (buffer.size() > 0) {
            FileReputationInput sequence = new FileReputationInputImpl();
            sequence.getFileInfos().addAll(buffer);
            sequence.setTimeout(0);

            String name;
            if (sessionId != null) {
                // The pre-increment makes the first name end in 1, e.g. "0StreamedQuerySeq1" for
                // session "0".
                name = sessionId + "StreamedQuerySeq" + (++querySeq);
            } else {
                name = "StreamedQuerySeq" + (++querySeq);
            }
            // Kept so that cancel() can cancel every sequence issued during this scan.
            sequenceNames.add(name);

            client.queryStreaming(this, sequence, callback, name);
            // Cleared once the sequence is handed on, so files buffered later go into the next
            // sequence, and a failed send leaves its files for notifyFailure.
            buffer.clear();
        }
    }

    /**
     * Cancel The query of the scan to streamer. Return immediately without wait for the reputation
     * data yet and clean up the states of files.
     */
    public synchronized void cancel() {
        try {
            writeLock.lock();

            // Removing each pending FutureTask from the executor drops enrichment that has not
            // started yet.
            for (String index : (Set<String>) taskHolder.keySet()) {
                FutureTask future = (FutureTask) taskHolder.get(index);
                executor.remove(future);
            }

            // A running EnrichTask treats a missing taskHolder key as cancelled, so clearing the
            // map stops those tasks from reporting.
            taskHolder.clear();
            buffer.clear();

            // Setting both counters to acceptedCount means a later flush() only reacts to files
            // taken after this cancel.
            flushIndex = acceptedCount;
            preprocessedCount = acceptedCount;
            flushQueue.clear();

            client.cancelQueries(sequenceNames);
            sequenceNames.clear();

        } finally {
            writeLock.unlock();
        }
    }

    public synchronized void flush() {
        try {
            writeLock.lock();

            // A flush with no new files since the last request is ignored, and so is a flush
            // before any file was taken.
            if (acceptedCount > flushIndex && acceptedCount != 0) {
                flushIndex = acceptedCount;
                // Queued so that an EnrichTask can perform the flush later, once enrichment
                // reaches this index.
                flushQueue.offer(acceptedCount);
                if (isFlushReady()) {
                    flushBuffer();
                    // If flushBuffer throws, this poll is skipped and the index stays at the head
                    // of flushQueue.
                    flushQueue.poll();
                }
            }
        } catch (BerylliumException be) {
            Log.e("Beryllium", "Something wrong with flush for " + be.getMessage());
            notifyFailure(be);
        } finally {
            writeLock.unlock();
        }
    }

    public synchronized boolean takeFile(FileInfo fileInfo) {
        // Indexes start at 1. The index also keys the file's task in taskHolder.
        acceptedCount++;
        ((FileInfoRecord) fileInfo).setIndex(acceptedCount);
        Callable task = new EnrichTask(this, fileInfo);
        FutureTask future = new FutureTask(task);
        // Registered before execute so the task finds its own key when it starts. A missing key is
        // how EnrichTask detects cancellation.
        taskHolder.put(String.valueOf(acceptedCount), future);
        executor.execute(future);
        return true;
    }

}
