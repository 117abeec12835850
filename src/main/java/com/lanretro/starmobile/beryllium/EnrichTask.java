package com.lanretro.starmobile.beryllium;

import android.util.Log;

import com.lanretro.starmobile.beryllium.executor.RetryPolicy;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Enriches one accepted file. It then answers the file from local data or buffers it for a
 * streaming query, and counts it toward pending flushes.
 */
final class EnrichTask implements Callable {

    private FileInfo fi;
    private FileReputationStreamer outer;

    EnrichTask(FileReputationStreamer outer, FileInfo fi) {
        this.outer = outer;
        this.fi = fi;
    }

    @Override
    public Object call() {
        android.os.Process.setThreadPriority(11);
        boolean needFlush = false;
        FileInfoRecord fir = (FileInfoRecord) fi;
        try {
            // Exits early when cancel() ran before this task started.
            if (!outer.taskHolder.containsKey(String.valueOf(fir.getIndex()))) {
                String debugInfo =
                        new StringBuilder(64).append("FileCookie=").append(fir.getIndex()).append(" is canceled.").toString();

                return null;
            }
            LocalReputationCache lrc = new LocalReputationCache();
            CacheState flag = lrc.enrich(fi, outer.context);
            String debugInfo = new StringBuilder(64).append("Done enrich file with cookie ").append(fir.getIndex()).toString();

            outer.writeLock.lock();
            // Checked again under writeLock because cancel() may have cleared taskHolder while
            // enrichment ran outside the lock.
            if (!outer.taskHolder.containsKey(String.valueOf(fir.getIndex()))) {
                String debugInfo1 =
                        new StringBuilder(64).append("FileCookie=").append(fir.getIndex()).append(" is canceled.").toString();

                return null;
            }
            switch (flag) {
                case UNSUPPORTED: // not processed by streamer
                    FileReputationRecord ufr =
                            LocalReputationCache.createReputation(fir.getIndex(), fir, 6);
                    outer.callback.onSuccess(outer, fi, ufr);

                    break;
                case CACHED: // not processed by streamer
                    for (FileReputation fReputation : (List<FileReputation>) lrc.getCachedReputations()) {
                        outer.callback.onSuccess(outer, fi, fReputation);
                    }
                    break;
                case NEW: // need to query the streamingQuery
                    if (RetryPolicy.isAllowQuery()) {
                        outer.buffer.add(fi);
                        String queryDebugInfo = "BufferSize is changed to " + outer.buffer.size();

                        // Threshold flush, e.g. on the 70th buffered file with the default
                        // threshold.
                        if (outer.buffer.size() >= outer.bufferThreshold) {

                            try {
                                outer.flushBuffer();
                            } catch (BerylliumException be) {
                                outer.notifyFailure(be);
                            }
                        }
                    } else {
                        FileReputationRecord fr2 = LocalReputationCache.createReputation(fir.getIndex(), fir, 3);
                        outer.callback.onSuccess(outer, fi, fr2);
                    }
                    break;
                default:
                    break;
            }

            // Counted for every outcome, including UNSUPPORTED and CACHED, so flush readiness
            // follows enrichment progress and not only queried files.
            outer.preprocessedCount++;
            // Each finished task serves at most one pending flush index.
            if (!outer.flushQueue.isEmpty()) {
                needFlush = outer.isFlushReady();
                if (needFlush) {
                    try {
                        outer.flushBuffer();
                    } catch (BerylliumException be) {
                        outer.notifyFailure(be);
                    }
                    outer.flushQueue.poll();
                }
            }
            // An exception skips this removal, so the key stays in taskHolder until cancel()
            // clears it.
            outer.taskHolder.remove(String.valueOf(fir.getIndex()));
        } catch (Exception e) {
            Log.e("Beryllium", "Strming task exception for " + e.getMessage());
            BerylliumException ex1 = e instanceof BerylliumException ? (BerylliumException) e : new BerylliumException(e, 4);
            outer.callback.onFailure(outer, fir, ex1);
        } finally {
            String debugInfo = new StringBuilder(64).append("preprocessedFileNum=").append(outer.preprocessedCount).toString();

            // An early return or an exception before lock() leaves nothing to unlock.
            if (((ReentrantReadWriteLock.WriteLock) outer.writeLock).isHeldByCurrentThread()) {
                outer.writeLock.unlock();
            }
        }
        return null;
    }
}
