/*
 * Holds the files for one lookup and a timeout, which starts at 5000. setFileInfos keeps the given
 * list itself rather than a copy.
 */
package com.lanretro.starmobile.beryllium;

import java.util.ArrayList;
import java.util.List;

public final class FileReputationInputImpl implements FileReputationInput {

    private List fileInfos;
    private long timeout;

    public FileReputationInputImpl() {
        this.fileInfos = new ArrayList();
        this.timeout = 5000;
    }

    public final List getFileInfos() {
        return this.fileInfos;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    public final void setFileInfos(List fileInfos) {
        this.fileInfos = fileInfos;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
