package com.ibm.ispim.appid.client.exceptions;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.messages.MessageUtil;

import java.util.MissingResourceException;

/**
 * Base of the client's checked exceptions. The message is looked up in ClientMessages by its
 * message id and filled with the inserts; an id that the bundle lacks is shown as written.
 */
public class ExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final int EXIT_CODE = 1;

	public ExecutionException(String messageId, Throwable cause, String... inserts) {
		super(toMessage(messageId, inserts), cause);
	}

	private static String toMessage(String messageId, String... inserts) {
		if (messageId == null || messageId.isEmpty()) {
			return null;
		}
		try {
			return MessageUtil.INSTANCE.getMessage(messageId, inserts);
		} catch (MissingResourceException e) {
			return messageId;
		}
	}

	public int getExitCode() {
		return EXIT_CODE;
	}

	/**
	 * Prints the cause in verbose mode; the message itself is printed by the caller.
	 */
	public void printDetails() {
		if (getCause() != null) {
			ConsoleIO.verbose(getCause().toString());
		}
	}
}
