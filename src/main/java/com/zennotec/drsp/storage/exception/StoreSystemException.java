/*
 * Checked exception that storage operations declare, with a message and optionally the underlying
 * cause.
 */
package com.zennotec.drsp.storage.exception;

/** A failure of the storage system. */
public class StoreSystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public StoreSystemException(String message) {
        super(message);
    }

    public StoreSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
