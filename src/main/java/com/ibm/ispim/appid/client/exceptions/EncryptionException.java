package com.ibm.ispim.appid.client.exceptions;

/**
 * Data could not be encrypted, decrypted or hashed.
 */
public class EncryptionException extends WorkflowFailureException {

	private static final long serialVersionUID = 1L;

	public EncryptionException(Throwable cause) {
		super("APPID_CLIENT_ERROR_ENCRYPTION", cause);
	}
}
