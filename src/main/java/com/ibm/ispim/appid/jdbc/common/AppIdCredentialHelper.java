/*
 * Fetches the user name and password for the base data source from an App ID server. setAttributes
 * must run first: it copies values from a map onto the private fields by reflection, matching keys
 * without regard to case through a fixed name table and ignoring unknown keys. getCredentials then
 * configures a new AppIDManagerImpl from those fields, using an https URL built from the server
 * name and port. It calls init, asks for the credential cache-first, and returns the pair, or null
 * when no complete pair comes back.
 */
package com.ibm.ispim.appid.jdbc.common;

import com.ibm.ispim.appid.client.api.AppIDManager;
import com.ibm.ispim.appid.client.api.Credential;
import com.ibm.ispim.appid.client.core.AppIDManagerImpl;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.model.AppInstance;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AppIdCredentialHelper implements CredentialHelper {
	private final static Logger logger = Logger.getLogger(AppIdCredentialHelper.class.getName());

	private String appInstanceName;
	private String serviceUri;
	private String groupId;
	private String username;
	private String serverName;
	private Integer serverPort;
	private String workspace;
	
	/**
	 * Keys are lower case because setAttributes lowercases each incoming name. Values must equal
	 * declared field names exactly, e.g. "serverName" or "SERVERNAME" both reach the field
	 * serverName.
	 */
	private static final Map<String, String> jdbcAttrsToAppIdAttrsMap = new HashMap<String, String>(7); 
	
	static {
		jdbcAttrsToAppIdAttrsMap.put("servername",      "serverName");
		jdbcAttrsToAppIdAttrsMap.put("serverport",      "serverPort");
		jdbcAttrsToAppIdAttrsMap.put("appinstance",     "appInstanceName");
		jdbcAttrsToAppIdAttrsMap.put("serviceuri",      "serviceUri");
		jdbcAttrsToAppIdAttrsMap.put("group",           "groupId");
		jdbcAttrsToAppIdAttrsMap.put("username",        "username");
		jdbcAttrsToAppIdAttrsMap.put("workspace",       "workspace");
	}
	
	
	/**
	 * Method to get the authentication credentials for the underlying
	 * datasource from AppID server.
	 * @return String[2] - first component username, second component password
	 */
	@Override
	public String[] getCredentials() throws MalformedURLException, ExecutionException {
		final String CLASSNAME = AppIdCredentialHelper.class.getName();
		final String METHODNAME = "getCredentials";
		logger.entering(CLASSNAME, METHODNAME);

		AppIDManagerImpl appIdMgr = new AppIDManagerImpl();
		appIdMgr.setIntegrationType(AppInstance.IntegrationType.DATA_SOURCE);
		appIdMgr.setAppInstanceName(appInstanceName);
		appIdMgr.setGroupId(groupId);
		appIdMgr.setWorkspace(workspace);

		try {
			appIdMgr.setServerURL(getServerUrl());
		} catch (MalformedURLException me) {
			throw me;
		}

		// init comes after every setter, the server URL included.
		appIdMgr.init();
		// The field username names the account asked for; the locals declared below shadow it with
		// the returned values.
		Credential cred = appIdMgr.getCredential(serviceUri, this.username, AppIDManager.CacheOption.CACHE_FIRST);
		String[] result = null;
		if (cred != null) {
			final String username = cred.getUserID();
			final String password = cred.getPassword();
			// Both parts must be non-empty, otherwise null is returned, just as when no credential
			// comes back.
			if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
				result = new String[] {username, password};
			}
		}
		
		appIdMgr = null;
		cred = null;
		
		logger.exiting(CLASSNAME, METHODNAME);
		return result;
	}

	public URL getServerUrl() throws MalformedURLException {
        try {
            return new URL("https", serverName, serverPort.intValue(), "");
        } catch (MalformedURLException me) {
            logger.log(Level.WARNING,"Error setting AppID connection URL string..", me);
            throw me;
        }
    }

	/**
	 * Method to setup the necessary attributes so that the credential helper
	 * can get credentials from AppID.
	 */
	@Override
	public void setAttributes(Map<String, Object> attributeMap) {
		Class<?> thisClass = null;
		try {
			// If the class cannot be found, nothing is set, and the failure is logged only when
			// FINE logging is on.
			thisClass = Class.forName(AppIdCredentialHelper.class.getName());
		} catch (ClassNotFoundException ce) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.WARNING,"Error setting AppID attributes..", ce);
			}
			return;
		}
		
		// The map's iteration order decides which value wins when two keys differ only in case.
		for (final String attrName : attributeMap.keySet()) {
			final String lowercasedName = attrName.toLowerCase();
			final Object paramValue = attributeMap.get(attrName);
			
			// if the attribute is something AppID cred. helper understands,
			// set it. otherwise, ignore it!
			if (jdbcAttrsToAppIdAttrsMap.containsKey(lowercasedName)) {
				try {
					final Field field = thisClass.getDeclaredField(jdbcAttrsToAppIdAttrsMap.get(lowercasedName));
					if (field != null) {
						// Reflection from within this class can reach its private fields. A null
						// value sets the field to null. A value of the wrong type, such as a
						// String for serverPort, raises IllegalArgumentException, which is caught
						// below and logged only when FINE is on.
						field.set(this, paramValue);
					}
				} catch (NoSuchFieldException ne) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Ignoring the invalid attribute " + lowercasedName, ne);
					}
				} catch (Exception e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.WARNING,"Error setting AppID attributes..", e);
					}
				} 
			}
		}
	}

	

	/*
	 * Getters - Start
	 */
	public String getAppInstanceName() {
		return appInstanceName;
	}

	public String getServiceUri() {
		return serviceUri;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getUsername() {
		return username;
	}

	public String getWorkspace() {
		return workspace;
	}
	
	/*
	 * Getters - End
	 */


}
