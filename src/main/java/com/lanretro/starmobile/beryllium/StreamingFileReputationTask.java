/*
 * Files are handed over with takeFile; flush and cancel act on the whole task.
 */
package com.lanretro.starmobile.beryllium;

/**
 * A streaming scan: files are taken one by one and answered through the callback.
 */
public interface StreamingFileReputationTask {

    boolean takeFile(FileInfo fileInfo);

    void flush();

    void cancel();
}
