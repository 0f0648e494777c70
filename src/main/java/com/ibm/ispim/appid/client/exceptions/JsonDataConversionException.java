/*
 * Wraps a JSON read or write failure; the one-argument form uses the data-conversion message id,
 * the other takes any id.
 */
package com.ibm.ispim.appid.client.exceptions;

/**
 * JSON data could not be read or written.
 */
public class JsonDataConversionException extends WorkflowFailureException {

	private static final long serialVersionUID = 1L;

	public JsonDataConversionException(Throwable cause) {
		super("APPID_CLIENT_ERROR_DATA_CONVERSION", cause);
	}

	public JsonDataConversionException(String messageId, Throwable cause) {
		super(messageId, cause);
	}
}
