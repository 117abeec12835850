/*
 * Carries an integer error code beside the message so callers can tell failures apart without
 * parsing text. The tests expect code 4 for a timeout and code 5 for a task given no input.
 */
package com.lanretro.starmobile.beryllium;

/**
 * Unchecked failure of the library, with an error code (see the result codes in the README).
 */
public class BerylliumException extends RuntimeException {

    private final int errorCode;

    public BerylliumException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public BerylliumException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public BerylliumException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * Set once by the constructor; the same code is reported however the exception was built.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
