/*
 * Signals a failure on the receiving side of an exchange; its four constructors pass the message
 * and cause through to ExchangeException.
 */
package com.zennotec.ebcp.exchange.support.exception;

/**
 * 
 * 接收端异常
 *
 */
public class ReceiveException extends ExchangeException {

	private static final long serialVersionUID = -3922559185366340717L;

	public ReceiveException() {
		super();
	}

	public ReceiveException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReceiveException(String message) {
		super(message);
	}

	public ReceiveException(Throwable cause) {
		super(cause);
	}

}
