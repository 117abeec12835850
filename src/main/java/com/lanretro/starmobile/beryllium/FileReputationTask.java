/*
 * Cancelling through cancel or through Beryllium.cancelRequest both keep its callback from
 * running.
 */
package com.lanretro.starmobile.beryllium;

/**
 * An asynchronous query: its input, and a way to cancel it.
 */
public interface FileReputationTask {

    FileReputationInput getFileReputationInput();

    void setFileReputationInput(FileReputationInput input);

    void cancel();
}
