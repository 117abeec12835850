/*
 * Keeps three hex-valued digests and a package name for one file. Each digest has a string setter,
 * which throws IllegalArgumentException when FileUtils.parseHex rejects a non-null value, and a
 * byte-array setter that stores FileUtils.toHex of the bytes. All values are stored only as
 * strings, and getFullFileSha2Bytes converts one back to bytes on request.
 */
package com.lanretro.starmobile.beryllium.data.records;

import com.lanretro.starmobile.beryllium.signing.FileUtils;

/**
 * Record whose hex-valued fields reject strings that are not valid hex.
 */
public final class HexRecord {
    public String getSfSha2() {
        return sfSha2;
    }

    /**
     * Null is allowed and clears the field; the check runs before assignment, so a rejected value
     * leaves the old one in place.
     */
    public void setSfSha2(String sfSha2) {
        if (sfSha2 != null && FileUtils.parseHex(sfSha2) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + sfSha2);
        }
        this.sfSha2 = sfSha2;
    }
    
    public void setSfSha2(byte[] sha2) {
        this.sfSha2 = FileUtils.toHex(sha2);
    }    

    public String getFullFileSha2() {
        return fullFileSha2;
    }

    public void setFullFileSha2(String fullFileSha2) {
        if (fullFileSha2 != null && FileUtils.parseHex(fullFileSha2) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + fullFileSha2);
        }
            this.fullFileSha2 = fullFileSha2;
    }
    
    public void setFullFileSha2(byte[] fullFileSha2) {
        this.fullFileSha2 = FileUtils.toHex(fullFileSha2);
    }

    /**
     * Converts the stored hex back through FileUtils.parseHex on every call; nothing is cached.
     */
    public byte[] getFullFileSha2Bytes() {
        return FileUtils.parseHex(fullFileSha2);
    }

    public void setSignerKeySha2(String signerKeySha2) {
        if (signerKeySha2 != null && FileUtils.parseHex(signerKeySha2) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + signerKeySha2);
        }
        this.signerKeySha2 = signerKeySha2;
    }

    public void setSignerKeySha2(byte[] signerKeySha2) {
        this.signerKeySha2 = FileUtils.toHex(signerKeySha2);
    }

    public String getSignerKeySha2() {
        return signerKeySha2;
    }

    /**
     * Unlike the digest fields, the package name is stored without validation.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    private String sfSha2;

    private String fullFileSha2;

    private String signerKeySha2;

    private String packageName;
}
