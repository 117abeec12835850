package com.lanretro.starmobile.beryllium.data.records;

import com.lanretro.starmobile.beryllium.signing.FileUtils;

/**
 * Record keyed by a hex digest, carrying a raw payload, a count and a timestamp.
 */
public final class BinaryRecord {
    public String getDigest() {
        return digest;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDigest(String digest) {
        if (digest != null && FileUtils.parseHex(digest) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + digest);
        }

        this.digest = digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = FileUtils.toHex(digest);
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private String digest;

    private int count;

    private long timestamp;

    private byte[] payload;
}
