/*
 * Starts with Collections.emptyList(), which cannot be added to, so callers that append must set a
 * list of their own first.
 */
package com.lanretro.starmobile.beryllium;

import java.util.Collections;
import java.util.List;

public final class FileReputationResultImpl implements FileReputationResult {

    private List fileReputations;

    public FileReputationResultImpl() {
        this.fileReputations = Collections.emptyList();
    }

    public final List getFileReputations() {
        return this.fileReputations;
    }

    public final void setFileReputations(List fileReputations) {
        this.fileReputations = fileReputations;
    }
}
