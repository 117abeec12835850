/*
 * Fixes which setting ids a property bag accepts and each id's value type, ids 1 to 6, by handing
 * one shared static type table to SparseArrayPropertyBag.
 */
package com.lanretro.starmobile.beryllium;

import android.util.SparseArray;

/** @exclude */
public final class DefaultPropertyBag extends SparseArrayPropertyBag
{
    /**
     * Shared by every instance and filled once by the static block.
     */
    private static SparseArray PROPERTY_TYPES = new SparseArray();

    public DefaultPropertyBag()
    {
        super(PROPERTY_TYPES);
    }

    // supported property ids and their value types
    static
    {
        PROPERTY_TYPES.put(1, String.class);
        PROPERTY_TYPES.put(2, byte[].class);
        PROPERTY_TYPES.put(3, Boolean.class);
        PROPERTY_TYPES.put(4, byte[].class);
        PROPERTY_TYPES.put(5, Integer.class);
        PROPERTY_TYPES.put(6, Integer.class);
    }
}
