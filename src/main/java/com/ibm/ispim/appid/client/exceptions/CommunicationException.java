package com.ibm.ispim.appid.client.exceptions;

/**
 * The server could not be reached or the secure connection could not be set up.
 */
public class CommunicationException extends ExecutionException {

	private static final long serialVersionUID = 1L;

	public CommunicationException(String messageId, Throwable cause) {
		super(messageId, cause);
	}
}
