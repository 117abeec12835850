package com.lanretro.starmobile.beryllium;

/**
 * One file's answer: 1 result code, 2 file SHA-256, 3 time to live in hours, 4 format version,
 * 5 reputation data, 6 the caller's object from its FileInfo.
 */
public interface FileReputation extends PropertyBag {
}
