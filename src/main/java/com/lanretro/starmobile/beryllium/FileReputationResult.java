/*
 * Answers match input files by position, so the order of this list carries meaning.
 */
package com.lanretro.starmobile.beryllium;

import java.util.List;

/**
 * The FileReputations of one query, in the order of its files.
 */
public interface FileReputationResult {

    List<FileReputation> getFileReputations();

    void setFileReputations(List fileReputations);
}
