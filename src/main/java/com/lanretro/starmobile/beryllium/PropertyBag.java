/*
 * get returns Object, so callers cast each value to the type their bag documents.
 */
package com.lanretro.starmobile.beryllium;

import java.util.Set;

/**
 * Values kept under integer keys; each bag accepts its own keys and value types.
 */
public interface PropertyBag {

    Object get(int key);

    void set(int key, Object value);

    Set entrySet();
}
