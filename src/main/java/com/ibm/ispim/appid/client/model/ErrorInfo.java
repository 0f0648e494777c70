package com.ibm.ispim.appid.client.model;

import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;

/**
 * Error body of a server response: {"code":..., "message":...}. A body that is not such JSON
 * becomes the message as it is.
 */
public class ErrorInfo {

	private String code;
	private String message;

	public String getMessage() {
		return message;
	}

	public static ErrorInfo fromJson(String json) {
		try {
			return JacksonObjectFactory.reader(ErrorInfo.class, true).readValue(json);
		} catch (IOException e) {
			ErrorInfo info = new ErrorInfo();
			info.message = json;
			return info;
		}
	}
}
