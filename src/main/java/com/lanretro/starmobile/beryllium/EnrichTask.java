/*
 * Enriches one accepted file on an executor thread and routes the result through the streamer's
 * shared state. Unsupported and cached files are answered at once through the callback; new files
 * join the streamer's buffer for a streaming query, or are answered locally when queries are not
 * allowed. The task checks taskHolder before enriching and again after taking writeLock, so a file
 * cancelled meanwhile is dropped. After each file it counts the file as preprocessed and sends the
 * buffer once the oldest pending flush index is reached.
 */
package com.lanretro.starmobile.beryllium;

import android.util.Log;

import com.lanretro.starmobile.beryllium.executor.RetryPolicy;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class EnrichTask implements Callable {

    private FileInfo fileInfo;
    private FileReputationStreamer streamer;

    EnrichTask(FileReputationStreamer streamer, FileInfo fileInfo) {
        this.streamer = streamer;
        this.fileInfo = fileInfo;
    }

    @Override
    public Object call() {
        // Adding the less-favorable step to background priority makes enrichment yield to even
        // ordinary background work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                + android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
        boolean needFlush = false;
        FileInfoRecord record = (FileInfoRecord) fileInfo;
        try {
            // This early check avoids the enrichment work when cancel() has already cleared
            // taskHolder.
            if (!streamer.taskHolder.containsKey(String.valueOf(record.getIndex()))) {
                return null;
            }
            LocalReputationCache cache = new LocalReputationCache();
            // Enrichment runs without the lock, so several tasks can enrich at once.
            CacheState state = cache.enrich(fileInfo, streamer.context);

            streamer.writeLock.lock();
            // This check is repeated under writeLock because cancel() may have run during
            // enrichment; cancel() takes the same lock, so it cannot clear this file's state again
            // until unlock.
            if (!streamer.taskHolder.containsKey(String.valueOf(record.getIndex()))) {
                return null;
            }
            switch (state) {
                case UNSUPPORTED: // not processed by streamer
                    FileReputationRecord unsupported =
                            LocalReputationCache.createReputation(record.getIndex(), record, 6);
                    streamer.callback.onSuccess(streamer, fileInfo, unsupported);

                    break;
                case CACHED: // not processed by streamer
                    for (FileReputation reputation : (List<FileReputation>) cache.getCachedReputations()) {
                        streamer.callback.onSuccess(streamer, fileInfo, reputation);
                    }
                    break;
                case NEW: // need to query the streamingQuery
                    if (RetryPolicy.isAllowQuery()) {
                        streamer.buffer.add(fileInfo);

                        // With a threshold of 70, the 70th buffered file sends the whole buffer as
                        // one sequence.
                        if (streamer.buffer.size() >= streamer.bufferThreshold) {

                            try {
                                streamer.flushBuffer();
                            } catch (BerylliumException be) {
                                streamer.notifyFailure(be);
                            }
                        }
                    } else {
                        FileReputationRecord notAnswered = LocalReputationCache.createReputation(record.getIndex(), record, 3);
                        streamer.callback.onSuccess(streamer, fileInfo, notAnswered);
                    }
                    break;
                default:
                    break;
            }

            // Every outcome counts, so flush indexes compare against accepted files. For example,
            // after flush() queues 5, whichever task raises the count to 5 sends the buffer,
            // whatever order the tasks finish in.
            streamer.preprocessedCount++;
            if (!streamer.flushQueue.isEmpty()) {
                needFlush = streamer.isFlushReady();
                if (needFlush) {
                    try {
                        streamer.flushBuffer();
                    } catch (BerylliumException be) {
                        streamer.notifyFailure(be);
                    }
                    // The index is popped only after the send, so the next pending index becomes
                    // the one compared.
                    streamer.flushQueue.poll();
                }
            }
            // Removing the entry marks the file done, so a later cancel() will not try to remove
            // its future.
            streamer.taskHolder.remove(String.valueOf(record.getIndex()));
        } catch (Exception e) {
            Log.e("Beryllium", "Strming task exception for " + e.getMessage());
            BerylliumException failure = e instanceof BerylliumException ? (BerylliumException) e : new BerylliumException(e, 4);
            streamer.callback.onFailure(streamer, record, failure);
        } finally {
            // An early return or an exception before lock() leaves nothing to unlock.
            if (((ReentrantReadWriteLock.WriteLock) streamer.writeLock).isHeldByCurrentThread()) {
                streamer.writeLock.unlock();
            }
        }
        return null;
    }
}
