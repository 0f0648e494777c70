package com.ibm.ispim.appid.client.exceptions;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.model.ErrorInfo;

/**
 * The server answered with an error status. The message is the one of the server's error body.
 */
public class ServerException extends ExecutionException {

	private static final long serialVersionUID = 1L;

	private int httpCode;

	public ServerException(ErrorInfo errorInfo, int httpCode) {
		super(errorInfo.getMessage(), null);
		this.httpCode = httpCode;
	}

	@Override
	public void printDetails() {
		ConsoleIO.verbose("HTTP status: " + httpCode);
	}
}
