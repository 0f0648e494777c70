package com.ibm.ispim.appid.client.model;

import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;

/**
 * OAuth token of an app instance, as the server issues it, with the instance and server it
 * belongs to.
 */
public class Token {

	private String access_token;
	private String refresh_token;
	private String app_instance_name;
	private String server;

	public static Token getFromRawJson(String json) throws JsonDataConversionException {
		try {
			return JacksonObjectFactory.reader(Token.class, true).readValue(json);
		} catch (IOException e) {
			throw new JsonDataConversionException(e);
		}
	}

	/**
	 * Takes the new tokens of a server response; a token that the response lacks is kept.
	 */
	public void updateWithRawToken(String json) throws JsonDataConversionException {
		Token raw = getFromRawJson(json);
		if (raw.access_token != null) {
			this.access_token = raw.access_token;
		}
		if (raw.refresh_token != null) {
			this.refresh_token = raw.refresh_token;
		}
	}

	public Token setAppInstanceName(String appInstanceName) {
		this.app_instance_name = appInstanceName;
		return this;
	}

	public Token setServer(String server) {
		this.server = server;
		return this;
	}

	public String getAccessToken() {
		return access_token;
	}

	public String getRefreshToken() {
		return refresh_token;
	}
}
