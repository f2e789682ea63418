package com.zennotec.drsp.sysconfig.persistent.exception;

/**
 * Thrown when a data type is asked for that the persistence layer has not published (mapped).
 */
public class DataTypeUnpublishedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, so every caller of get must catch or declare it.
     */
    public DataTypeUnpublishedException(String message) {
        super(message);
    }
}
