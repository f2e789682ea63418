/*
 * The checked base exception of the exchange package. MessageException, ProcessorException and
 * SendException extend it, so catching it also catches them.
 */
package com.zennotec.ebcp.exchange.support.exception;

/**
 * 
 * ExchangeException
 *
 */
public class ExchangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExchangeException() {
		super();
	}

	public ExchangeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExchangeException(String message) {
		super(message);
	}

	public ExchangeException(Throwable cause) {
		super(cause);
	}

}
