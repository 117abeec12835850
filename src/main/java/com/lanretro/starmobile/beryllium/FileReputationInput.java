/*
 * A timeout set here bounds the whole query; past it, the query fails with error code 4.
 */
package com.lanretro.starmobile.beryllium;

import java.util.List;

/**
 * The files of one query and its timeout in milliseconds.
 */
public interface FileReputationInput {

    List<FileInfo> getFileInfos();

    void setFileInfos(List fileInfos);

    long getTimeout();

    void setTimeout(long timeout);
}
