/*
 * Holds the properties of one reputation answer, keyed by small integers with a static type table.
 * The index holds the cookie that ties it to the input file.
 */
package com.lanretro.starmobile.beryllium;

import android.util.SparseArray;

public final class FileReputationRecord extends SparseArrayPropertyBag implements FileReputation {

    // Value type of each property key
    private static SparseArray fieldTypes;
    private int index;

    public FileReputationRecord() {
        super(fieldTypes);
        this.index = 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    static {
        fieldTypes = new SparseArray();
        fieldTypes.put(1, Integer.class);
        fieldTypes.put(2, byte[].class);
        fieldTypes.put(3, Integer.class);
        fieldTypes.put(4, Integer.class);
        fieldTypes.put(5, byte[].class);
        fieldTypes.put(6, Object.class);
    }
}
