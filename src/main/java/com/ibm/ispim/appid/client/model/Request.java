package com.ibm.ispim.appid.client.model;

/**
 * A request that the server processes asynchronously, such as the creation of an app instance.
 * Its status is PENDING until the server has processed it, then SUCCESS or FAILED.
 */
public class Request {

	private String status;
	private String message;

	public boolean isProcessed() {
		return !"PENDING".equals(status);
	}

	public boolean isSuccessful() {
		return "SUCCESS".equals(status);
	}

	public String getMessage() {
		return message;
	}
}
