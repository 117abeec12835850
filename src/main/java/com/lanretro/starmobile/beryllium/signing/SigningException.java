/*
 * Checked exception for signing failures, optionally wrapping a cause.
 */
package com.lanretro.starmobile.beryllium.signing;

public final class SigningException extends Exception {

    public SigningException() {
    }

    public SigningException(Throwable cause) {
        super(cause);
    }

}
