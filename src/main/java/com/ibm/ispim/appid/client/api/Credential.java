package com.ibm.ispim.appid.client.api;

/**
 * Data structure used to hold a credential
 */
public abstract class Credential
{
	
	/**
	 * Used to obtain the servers unique identifier for the Security Identity Manager User Account.
	 * @return The servers unique identifier for the Security Identity Manager User Account.
	 */
	public abstract String getUserID ();
	
	/**
	 * Returns the password or secret value for the credential. 
	 * Note the password may be in the form of a token such as a OAuth token.
	 * @return The password or secret value.
	 */
	public abstract String getPassword();
	
	
	/**
	 * Returns an additional property for this credential. 
	 * @param name The property name.
	 * @return The property value.
	 */
	public abstract String getProperty(String name);
}
