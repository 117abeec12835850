/*
 * Holds two fixed column-name lists: all five revocation columns, and a three-name subset with the
 * file sha2, digest sha2 and file version columns.
 */
package com.lanretro.starmobile.beryllium.columns;

public final class DbColumns {

    private DbColumns() {
    }

    public static final String[] allColumns = {
            "FILE_SHA2", "DIGEST_SHA2", "PACKAGE_NAME", "SIGNER_KEY_SHA2",
            "FILE_VERSION"
    };

    public static final String[] digestColumns = {
            "FILE_SHA2", "DIGEST_SHA2", "FILE_VERSION"
    };

}
