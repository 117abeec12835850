/*
 * Shows the life of a client: the host makes one from a BerylliumFactory, calls initialize with a
 * storage folder, adjusts settings, then asks for reputations in one of three ways: synchronously,
 * by callback, or file by file through a streaming task. After shutdown, queries and
 * cancelAllRequests throw IllegalStateException, as AsyncQueryTest expects.
 */
package com.lanretro.starmobile.beryllium;

import java.io.File;

/**
 * A reputation client, made by BerylliumFactory.createBeryllium and usable once initialize has
 * been given a storage folder.
 */
public interface Beryllium {

    void initialize(File berylliumStorage);

    FileReputationResult getFileReputation(FileReputationInput input);

    void getFileReputationAsync(FileReputationTask task, FileReputationCallback callback);

    StreamingFileReputationTask startStreamingTask(StreamingFileReputationCallback callback);

    void cancelRequest(FileReputationTask task);

    void cancelAllRequests();

    void onLiveUpdate(LiveUpdatePackage lupPackage, File packageContentsDir);

    Object getProperty(int propertyId);

    Object getSetting(int settingId);

    void setSetting(int settingId, Object value);

    void shutdown();
}
