/*
 * A checked ExchangeException subtype. DefaultExchangeMessage.sendMessage throws it around the
 * ExchangeException of a failed forward to another node.
 */
package com.zennotec.ebcp.exchange.support.exception;

/**
 * 
 * MessageException
 *
 */
public class MessageException extends ExchangeException {

	private static final long serialVersionUID = 1L;

	public MessageException() {
		super();
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageException(String message) {
		super(message);
	}

	public MessageException(Throwable cause) {
		super(cause);
	}

}
