/*
 * Objects handed to a Beryllium should come from this factory: AsyncQueryTest expects a
 * FileReputationTask made elsewhere to be refused with IllegalArgumentException.
 */
package com.lanretro.starmobile.beryllium;

/**
 * Makes the library's objects, so a host app needs only this interface and its implementation.
 */
public interface BerylliumFactory {

    Beryllium createBeryllium();

    FileInfo createFileInfo();

    FileReputation createFileReputation();

    FileReputationInput createFileReputationInput();

    FileReputationResult createFileReputationResult();

    FileReputationTask createFileReputationTask();

    LiveUpdatePackage createLiveUpdatePackage();
}
