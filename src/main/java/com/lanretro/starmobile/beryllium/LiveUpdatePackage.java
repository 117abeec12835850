/*
 * Beryllium.getProperty(1) lists one of these per known product, and onLiveUpdate takes one
 * together with the folder holding that package's files, such as beryllium.conf for Beryllium
 * Config.
 */
package com.lanretro.starmobile.beryllium;

/**
 * Describes a LiveUpdate package: its product, language, version and sequence number.
 */
public interface LiveUpdatePackage {

    String getLanguage();

    void setLanguage(String language);

    String getProduct();

    void setProduct(String product);

    long getSequenceNumber();

    void setSequenceNumber(long sequenceNumber);

    String getVersion();

    void setVersion(String version);
}
