/*
 * Supplies the client's error texts as a ListResourceBundle: each public key constant names one
 * row of the CONTENTS table, and MessageUtil loads this bundle by CLASS_NAME and fills the {n}
 * placeholders of a looked-up text with MessageFormat. Every text starts with a message code
 * numbered in table order. Adding a message means adding a key constant and a matching row, since
 * a key with no row makes the bundle's getString throw MissingResourceException.
 */
package com.ibm.ispim.appid.client.messages;

import java.util.ListResourceBundle;

public class ClientMessages extends ListResourceBundle {

	/**
	 * Notice text only; no row of CONTENTS refers to it, so it never appears in looked-up
	 * messages.
	 */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Examplesoft (5698-FRA) " +
	"(C) Copyright Examplesoft Corp. (2014). All Rights Reserved " +
	"US Government Users Restricted Rights - Use, duplication, or disclosure restricted " +
	"by GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * ResourceBundle.getBundle loads the bundle by this exact fully qualified name, so it must
	 * change whenever the class is renamed or moved to another package, or MessageUtil fails to
	 * initialize.
	 */
	public static final String CLASS_NAME = "com.ibm.ispim.appid.client.messages.ClientMessages";
	
	/**
	 * Each key's value equals its own name and is the lookup key in CONTENTS; because every text
	 * passes through MessageFormat, a literal apostrophe in a new text must be written as two, or
	 * it starts a quoted section and vanishes.
	 */
	public static final String APPID_CLIENT_ERROR_KEYSTORE_PASSWORD = "APPID_CLIENT_ERROR_KEYSTORE_PASSWORD";
	public static final String APPID_CLIENT_ERROR_UNKNOWN_SERVER = "APPID_CLIENT_ERROR_UNKNOWN_SERVER";
	public static final String APPID_CLIENT_ERROR_GET_CERT_FAIL = "APPID_CLIENT_ERROR_GET_CERT_FAIL";
	/**
	 * This key and CANNOT_LOAD_CERT both report keystore trouble: this text blames only the path,
	 * the other the path or the password.
	 */
	public static final String APPID_CLIENT_ERROR_INVALID_KEYSTORE_PATH = "APPID_CLIENT_ERROR_INVALID_KEYSTORE_PATH";
	public static final String APPID_CLIENT_ERROR_INVALID_PARAMS = "APPID_CLIENT_ERROR_INVALID_PARAMS";
	public static final String APPID_CLIENT_ERROR_SAVE_TO_STORE_FAIL = "APPID_CLIENT_ERROR_SAVE_TO_STORE_FAIL";
	public static final String APPID_CLIENT_ERROR_CANNOT_LOAD_CERT = "APPID_CLIENT_ERROR_CANNOT_LOAD_CERT";
	public static final String APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER = "APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER";
	/**
	 * Shares the unreachable-server meaning of UNKNOWN_SERVER, with a shorter text that mentions
	 * no URL.
	 */
	public static final String APPID_CLIENT_ERROR_HTTP_ACTION_ERROR = "APPID_CLIENT_ERROR_HTTP_ACTION_ERROR";
	public static final String APPID_CLIENT_ERROR_USER_LOGIN_FAILED = "APPID_CLIENT_ERROR_USER_LOGIN_FAILED";
	/**
	 * Takes one insert, the app instance shown in the text; for example an insert of app1 gives
	 * "CTGSAE011E The app instance app1 cannot be authenticated."
	 */
	public static final String APPID_CLIENT_ERROR_OAUTH_LOGIN_FAILED = "APPID_CLIENT_ERROR_OAUTH_LOGIN_FAILED";
	/**
	 * Also takes the app instance as its single insert.
	 */
	public static final String APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED = "APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED";
	public static final String APPID_CLIENT_ERROR_REFRESHING_OAUTH_TOKEN_FAILED = "APPID_CLIENT_ERROR_REFRESHING_OAUTH_TOKEN_FAILED";	
	public static final String APPID_CLIENT_ERROR_GETTING_ADMIN_ID_FAILED = "APPID_CLIENT_ERROR_GETTING_ADMIN_ID_FAILED";
	/**
	 * Its insert is the location the token store file was being saved to.
	 */
	public static final String APPID_CLIENT_ERROR_SAVING_TOKEN_FAILED = "APPID_CLIENT_ERROR_SAVING_TOKEN_FAILED";
	/**
	 * Its insert is the log location the user is told to read.
	 */
	public static final String APPID_CLIENT_ERROR_UNKNOWN_ERROR = "APPID_CLIENT_ERROR_UNKNOWN_ERROR";
	public static final String APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED = "APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED";
	public static final String APPID_CLIENT_ERROR_NO_VALID_ENTITLEMENT = "APPID_CLIENT_ERROR_NO_VALID_ENTITLEMENT";
	public static final String APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED = "APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED";
	public static final String APPID_CLIENT_ERROR_GET_REQUEST_FAILED = "APPID_CLIENT_ERROR_GET_REQUEST_FAILED";
	/**
	 * This key and the next take the application name as {0}, e.g. "CTGSAE021E The payroll
	 * application already exists." for an insert of payroll.
	 */
	public static final String APPID_CLIENT_ERROR_APPLICATION_ALREADY_EXISTS = "APPID_CLIENT_ERROR_APPLICATION_ALREADY_EXISTS";
	public static final String APPID_CLIENT_ERROR_APPLICATION_DOES_NOT_EXIST = "APPID_CLIENT_ERROR_APPLICATION_DOES_NOT_EXIST";
	public static final String APPID_CLIENT_ERROR_DATA_CONVERSION = "APPID_CLIENT_ERROR_DATA_CONVERSION";
	public static final String APPID_CLIENT_ERROR_ENCRYPTION = "APPID_CLIENT_ERROR_ENCRYPTION";
	public static final String APPID_CLIENT_ERROR_INSTALL_CERTIFICATE_FAILED = "APPID_CLIENT_ERROR_INSTALL_CERTIFICATE_FAILED";
	public static final String APPID_CLIENT_ERROR_INITIALIZE_LOGGER_FAILED = "APPID_CLIENT_ERROR_INITIALIZE_LOGGER_FAILED";
	/**
	 * The only text with two inserts: {0} is the class and {1} the jar file, filled in the order
	 * they are passed to MessageUtil.getMessage.
	 */
	public static final String APPID_CLIENT_ERROR_NO_CLASS_FOUND = "APPID_CLIENT_ERROR_NO_CLASS_FOUND";
	public static final String APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED = "APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED";
	public static final String APPID_CLIENT_ERROR_NO_TOKEN_FILE_FOUND = "APPID_CLIENT_ERROR_NO_TOKEN_FILE_FOUND";
	/**
	 * Its insert is the option whose input was rejected.
	 */
	public static final String APPID_CLIENT_ERROR_INVALID_INPUT = "APPID_CLIENT_ERROR_INVALID_INPUT";
	public static final String APPID_CLIENT_ERROR_INCOMPLETE_PARAMETERS = "APPID_CLIENT_ERROR_INCOMPLETE_PARAMETERS";
	public static final String APPID_CLIENT_ERROR_CERTIFICATE_ERROR = "APPID_CLIENT_ERROR_CERTIFICATE_ERROR";
	/**
	 * Last key constant; its row ends the table, followed by a trailing comma that Java accepts in
	 * array initializers.
	 */
	public static final String APPID_CLIENT_ERROR_APPID_NOT_SUPPORT = "APPID_CLIENT_ERROR_APPID_NOT_SUPPORT";
	/**
	 * The contents of the ClientMessages class
	 */
	private static final Object[][] CONTENTS = {
	   	{APPID_CLIENT_ERROR_KEYSTORE_PASSWORD,"CTGSAE001E The SSL keystore password is not correct."},
	    {APPID_CLIENT_ERROR_UNKNOWN_SERVER,"CTGSAE002E The specified server URL cannot be resolved or reached."},	 		 
	    {APPID_CLIENT_ERROR_GET_CERT_FAIL,"CTGSAE003E The client cannot validate the SSL certificate of the server."},
	    {APPID_CLIENT_ERROR_INVALID_KEYSTORE_PATH,"CTGSAE004E The SSL keystore path is not correct."},
	    {APPID_CLIENT_ERROR_INVALID_PARAMS,"CTGSAE005E Invalid parameters are passed to the command."},
	    {APPID_CLIENT_ERROR_SAVE_TO_STORE_FAIL,"CTGSAE006E The SSL certificate cannot be saved to the keystore."},
	    {APPID_CLIENT_ERROR_CANNOT_LOAD_CERT,"CTGSAE007E The SSL keystore path or password is not correct."},	 	    
        {APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER,"CTGSAE008E The Java trust manager cannot be initialized."},
        {APPID_CLIENT_ERROR_HTTP_ACTION_ERROR,"CTGSAE009E The server cannot be reached."},
        {APPID_CLIENT_ERROR_USER_LOGIN_FAILED,"CTGSAE010E The specified user name or password is not correct."},
        {APPID_CLIENT_ERROR_OAUTH_LOGIN_FAILED,"CTGSAE011E The app instance {0} cannot be authenticated."}, 
        {APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED,"CTGSAE012E The app instance {0} cannot be created."},
	    {APPID_CLIENT_ERROR_REFRESHING_OAUTH_TOKEN_FAILED,"CTGSAE013E Access token refresh failed."},
	    {APPID_CLIENT_ERROR_GETTING_ADMIN_ID_FAILED,"CTGSAE014E Admin Domains cannot be retrieved."},
	    {APPID_CLIENT_ERROR_SAVING_TOKEN_FAILED,"CTGSAE015E Saving the token store file to {0} failed."},
	    {APPID_CLIENT_ERROR_UNKNOWN_ERROR,"CTGSAE016E The operation failed. Refer to the log at {0}."},
	    {APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED,"CTGSAE017E The client cannot get the list of credential entitlements from the server."},
	    {APPID_CLIENT_ERROR_NO_VALID_ENTITLEMENT,"CTGSAE018E There are no credential entitlements that can be used."},
	    {APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED,"CTGSAE019E The requested credential cannot be retrieved."},
	    {APPID_CLIENT_ERROR_GET_REQUEST_FAILED,"CTGSAE020E The request status cannot be checked."},
	    {APPID_CLIENT_ERROR_APPLICATION_ALREADY_EXISTS,"CTGSAE021E The {0} application already exists."},
	    {APPID_CLIENT_ERROR_APPLICATION_DOES_NOT_EXIST,"CTGSAE022E The {0} application does not exist."},
	    {APPID_CLIENT_ERROR_DATA_CONVERSION,"CTGSAE023E The operation failed because of a data conversion error."},
	    {APPID_CLIENT_ERROR_ENCRYPTION,"CTGSAE024E The operation failed because of an encryption error."},
	    {APPID_CLIENT_ERROR_INSTALL_CERTIFICATE_FAILED,"CTGSAE025E The SSL certificate cannot be installed."},
	    {APPID_CLIENT_ERROR_INITIALIZE_LOGGER_FAILED,"CTGSAE026E The log file cannot be initialized."}, 
	    {APPID_CLIENT_ERROR_NO_CLASS_FOUND,"CTGSAE027E Class {0} cannot be found in jar file {1}."},
	    {APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED,"CTGSAE028E The access token cannot be retrieved from the server."},
	    {APPID_CLIENT_ERROR_NO_TOKEN_FILE_FOUND,"CTGSAE029E Token file cannot be found."},
	    {APPID_CLIENT_ERROR_INVALID_INPUT,"CTGSAE030E The input for option {0} is invalid."},
	    {APPID_CLIENT_ERROR_INCOMPLETE_PARAMETERS,"CTGSAE031E Some required parameters are missing."},
	    {APPID_CLIENT_ERROR_CERTIFICATE_ERROR,"CTGSAE032E The host name does not match the actual server information."},
	    {APPID_CLIENT_ERROR_APPID_NOT_SUPPORT,"CTGSAE033E The server does not allow application instance creation."},
	};

	/**
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	public Object[][] getContents() {
		// Hands back the shared static array itself on every call rather than a copy;
		// ListResourceBundle reads it to build its key-to-text lookup.
		return CONTENTS;
	}
}
