/*
 * Holds the properties of one file to look up, keyed by small integers, with a static table giving
 * each key's value type. The index is kept apart from the bag and serves as the request cookie.
 */
package com.lanretro.starmobile.beryllium;

import android.content.pm.PackageInfo;
import android.util.SparseArray;

import java.util.List;

public final class FileInfoRecord extends SparseArrayPropertyBag implements FileInfo {

    // Value type of each property key
    private static SparseArray fieldTypes = new SparseArray();
    private int index = 0;

    public FileInfoRecord() {
        super(fieldTypes);
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    static {
        fieldTypes.put(1, String.class);
        fieldTypes.put(2, byte[].class);
        fieldTypes.put(3, PackageInfo.class);
        fieldTypes.put(4, String.class);
        fieldTypes.put(5, List.class);
        fieldTypes.put(6, Object.class);
    }
}
