package com.lanretro.starmobile.beryllium;

/**
 * One file to query: 1 APK path, 2 file SHA-256, 3 installed PackageInfo, 4 package name, 5 signer
 * public keys, 6 the caller's own object.
 */
public interface FileInfo extends PropertyBag {
}
