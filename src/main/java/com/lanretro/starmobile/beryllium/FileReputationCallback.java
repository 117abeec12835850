/*
 * Exactly one method runs per request, and neither runs once the request is cancelled.
 */
package com.lanretro.starmobile.beryllium;

/**
 * Told once per asynchronous query, of its result or of its failure.
 */
public interface FileReputationCallback {

    void onSuccess(FileReputationTask task, FileReputationResult result);

    void onFailure(FileReputationTask task, BerylliumException exception);
}
