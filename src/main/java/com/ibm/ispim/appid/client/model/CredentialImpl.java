/*
 * Holds a user ID, password and string properties parsed from the server's JSON; buildFromJson
 * parses one and stamps it with its receipt time.
 */
package com.ibm.ispim.appid.client.model;

import com.ibm.ispim.appid.client.api.Credential;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A credential checked out from the server. The property creation_time holds the time, in
 * milliseconds, at which it was received.
 */
public class CredentialImpl extends Credential {

	public static final String CREATION_TIME = "creation_time";

	private String userID;
	private String password;
	private Map<String, String> properties = new HashMap<String, String>();

	@Override
	public String getUserID() {
		return userID;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getProperty(String name) {
		return properties.get(name);
	}

	public static CredentialImpl buildFromJson(String json) throws JsonDataConversionException {
		try {
			CredentialImpl credential = JacksonObjectFactory.reader(CredentialImpl.class, true).readValue(json);
			// Set after parsing, so it replaces any creation_time in the JSON; Cache parses this
			// value with Long.parseLong to judge the credential's age.
			credential.properties.put(CREATION_TIME, Long.toString(System.currentTimeMillis()));
			return credential;
		} catch (IOException e) {
			// A parse failure becomes the data-conversion error.
			throw new JsonDataConversionException(e);
		}
	}
}
