/*
 * Each call names its FileInfo, since answers arrive one file at a time.
 */
package com.lanretro.starmobile.beryllium;

/**
 * Told once per file taken by a streaming scan.
 */
public interface StreamingFileReputationCallback {

    void onSuccess(StreamingFileReputationTask task, FileInfo fileInfo, FileReputation reputation);

    void onFailure(StreamingFileReputationTask task, FileInfo fileInfo, BerylliumException exception);
}
