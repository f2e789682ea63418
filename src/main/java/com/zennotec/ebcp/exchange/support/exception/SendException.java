/*
 * A checked ExchangeException subtype with the usual four constructors. It adds no fields, so
 * ExchangeException handlers catch it too.
 */
package com.zennotec.ebcp.exchange.support.exception;

/**
 * 
 * SendException
 *
 */
public class SendException extends ExchangeException {

	private static final long serialVersionUID = 1L;

	public SendException() {
		super();
	}

	public SendException(String message, Throwable cause) {
		super(message, cause);
	}

	public SendException(String message) {
		super(message);
	}

	public SendException(Throwable cause) {
		super(cause);
	}

}
