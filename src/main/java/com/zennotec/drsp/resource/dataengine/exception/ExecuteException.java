package com.zennotec.drsp.resource.dataengine.exception;

/**
 * Thrown when the data engine fails to execute an operation on a data set.
 */
public class ExecuteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers of data-engine operations need not declare it.
     */
    public ExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
