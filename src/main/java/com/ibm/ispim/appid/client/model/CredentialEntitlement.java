package com.ibm.ispim.appid.client.model;

/**
 * A credential that the app instance is entitled to check out. A pool entitlement stands for a
 * group of credentials rather than one.
 */
public class CredentialEntitlement {

	private String id;
	private String name;
	private boolean pool;

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isPool() {
		return pool;
	}
}
