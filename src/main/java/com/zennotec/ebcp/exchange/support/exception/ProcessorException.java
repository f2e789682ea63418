/*
 * A checked ExchangeException subtype that adds no state. Code catching ExchangeException receives
 * it as well.
 */
package com.zennotec.ebcp.exchange.support.exception;

/**
 * 
 * ProcessorException
 *
 */
public class ProcessorException extends ExchangeException {

	private static final long serialVersionUID = 1L;

	public ProcessorException() {
		super();
	}

	public ProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProcessorException(String message) {
		super(message);
	}

	public ProcessorException(Throwable cause) {
		super(cause);
	}

}
