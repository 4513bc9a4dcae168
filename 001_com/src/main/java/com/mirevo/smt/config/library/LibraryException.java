/*
 * Unchecked exception for library failures, carrying a message and optionally the cause it wraps.
 */
package com.mirevo.smt.config.library;

public class LibraryException extends RuntimeException {

    public LibraryException(String pMessage) {
        super(pMessage);
    }

    public LibraryException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
