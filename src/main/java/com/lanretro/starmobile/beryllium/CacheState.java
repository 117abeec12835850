/*
 * Three cache states; copyValues returns a fresh array of them.
 */
package com.lanretro.starmobile.beryllium;

public enum CacheState {
    UNSUPPORTED,
    CACHED,
    NEW;

    public static CacheState[] copyValues() {
        return values().clone();
    }
}
