/*
 * Orders byte arrays lexicographically, element by element. When one array is a prefix of the
 * other, the shorter array sorts first.
 */
package com.lanretro.starmobile.beryllium.signing;

import java.io.Serializable;
import java.util.Comparator;

public final class ByteArrayComparator implements Serializable, Comparator {

    @Override
    public final int compare(Object o1, Object o2) {

        byte[] b1 = (byte[])o1;
        byte[] b2 = (byte[])o2;

        for(int i = 0; i < b1.length && i < b2.length; ++i) {

            // Bytes compare as signed values, so 0x80 (-128) sorts before 0x7f (127).
            if(b1[i] < b2[i]) {
                return -1;
            }

            if(b1[i] > b2[i]) {
                return 1;
            }
        }

        if(b1.length < b2.length) {
            return -1;
        }

        if(b1.length > b2.length) {
            return 1;
        }

        return 0;
    }
}
