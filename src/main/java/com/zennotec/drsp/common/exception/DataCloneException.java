/*
 * Unchecked exception; the message-and-cause constructor builds msg + ">>>>" + the cause's
 * message, so "copy" with cause "timeout" gives "copy>>>>timeout".
 */
package com.zennotec.drsp.common.exception;

public class DataCloneException extends RuntimeException {
    private static final long serialVersionUID = 8281550670560115625L;

    public DataCloneException(String msg) {
        super(msg);
    }

    public DataCloneException(String msg, Exception e) {
        super(msg + ">>>>" + e.getMessage(), e);
    }

    public DataCloneException(Exception e) {
        super(e);

    }
}
