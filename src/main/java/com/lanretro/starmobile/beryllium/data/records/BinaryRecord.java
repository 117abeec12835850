/*
 * Holds one record: a digest kept as a hex string, a raw payload byte array, an int format version
 * and a long expiration, each set and read through plain accessors.
 */
package com.lanretro.starmobile.beryllium.data.records;

import com.lanretro.starmobile.beryllium.signing.FileUtils;

/**
 * Record keyed by a hex digest, carrying a raw payload, a format version and an expiration time.
 */
public final class BinaryRecord {
    public String getDigest() {
        return digest;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * A non-null string is accepted only when FileUtils.parseHex returns non-null for it; null is
     * stored as is and clears the digest.
     */
    public void setDigest(String digest) {
        if (digest != null && FileUtils.parseHex(digest) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + digest);
        }

        this.digest = digest;
    }

    /**
     * Skips the hex check of the string setter and stores whatever FileUtils.toHex returns for the
     * bytes.
     */
    public void setDigest(byte[] digest) {
        this.digest = FileUtils.toHex(digest);
    }

    /**
     * The array reference is stored without copying, so later changes by the caller show through
     * getPayload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public long getExpiration() {
        return expiration;
    }

    private String digest;

    private int formatVersion;

    private long expiration;

    private byte[] payload;
}
