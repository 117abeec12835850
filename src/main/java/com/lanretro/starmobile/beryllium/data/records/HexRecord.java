package com.lanretro.starmobile.beryllium.data.records;

import com.lanretro.starmobile.beryllium.signing.FileUtils;

/**
 * Record whose hex-valued fields reject strings that are not valid hex.
 */
public final class HexRecord {
    public String getFileSha2() {
        return fileSha2;
    }

    public void setFileSha2(String fileSha2) {
        if (fileSha2 != null && FileUtils.parseHex(fileSha2) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + fileSha2);
        }
        this.fileSha2 = fileSha2;
    }
    
    public void setFileSha2(byte[] sha2) {
        this.fileSha2 = FileUtils.toHex(sha2);
    }    

    public String getSignerKeys() {
        return signerKeys;
    }

    public void setSignerKeys(String signerKeys) {
        if (signerKeys != null && FileUtils.parseHex(signerKeys) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + signerKeys);
        }
            this.signerKeys = signerKeys;
    }
    
    public void setSignerKeys(byte[] signerKeys) {
        this.signerKeys = FileUtils.toHex(signerKeys);
    }

    public byte[] getSignerKeysBytes() {
        return FileUtils.parseHex(signerKeys);
    }

    public void setCookie(String cookie) {
        if (cookie != null && FileUtils.parseHex(cookie) == null) {
            throw new IllegalArgumentException("Not a valid hex string: " + cookie);
        }
        this.cookie = cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = FileUtils.toHex(cookie);
    }

    public String getCookie() {
        return cookie;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    private String fileSha2;

    private String signerKeys;

    private String cookie;

    private String packageName;
}
