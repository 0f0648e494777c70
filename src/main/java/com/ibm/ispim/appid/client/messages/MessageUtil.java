/*
 * Enum singleton that loads the ClientMessages bundle once, when INSTANCE is created, and turns a
 * key plus string inserts into finished text.
 */
package com.ibm.ispim.appid.client.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum MessageUtil {
	INSTANCE;
	
	private ResourceBundle resourceBundle;

	private MessageUtil() {
    	resourceBundle = ResourceBundle.getBundle(ClientMessages.CLASS_NAME);
	}
	
	/**
	 * Get the message. 
	 * @param messageFormatId
	 * @param inserts
	 * @return the message.
	 */
	public String getMessage(String messageFormatId, String... inserts) {
		if (resourceBundle == null) {
			return messageFormatId;
		}
		String messageFound = resourceBundle.getString(messageFormatId);
		// Inserts fill {0}, {1} in order, e.g. NO_CLASS_FOUND with A and x.jar yields "...Class A
		// cannot be found in jar file x.jar."
		return MessageFormat.format(messageFound, (Object[]) inserts);
	}
}
