/*
 * Maps the server's numeric result codes to named values.
 */
package com.lanretro.starmobile.beryllium;

import android.util.Log;

public enum ServerResponseCode {
    UNKNOWN(0),
    SUCCESS(1),
    AUTHENTICATION_FAILURE(2),
    INVALID_REQUEST(3),
    SERVER_ERROR(4);

    private int code;

    private ServerResponseCode(int code) {
        this.code = code;
    }

    /**
     * Searches the values in order. A code that matches none, such as 7, is logged and read as
     * SERVER_ERROR.
     */
    public static ServerResponseCode fromCode(int code) {
        for(ServerResponseCode value : copyValues()) {
            if(value.code == code) {
                return value;
            }
        }
        Log.w("Beryllium", "Invalid ServerResponseResultCode value: " + code + ", return SERVER_ERROR by default.");
        return SERVER_ERROR;
    }

    public static ServerResponseCode[] copyValues() {
        return values().clone();
    }

}
