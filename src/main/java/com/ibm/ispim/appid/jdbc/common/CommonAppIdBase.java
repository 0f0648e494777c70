/*
 * Holds App ID settings as bean properties and passes them to a credential helper.
 * initCredentialHelper gathers the values that are set into a map keyed by the helper's attribute
 * names, then hands it to the helper, creating an AppIdCredentialHelper when none was set. Calling
 * it again updates the same helper with the current values.
 */
package com.ibm.ispim.appid.jdbc.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Common base for all AppID data sources
 */
public abstract class CommonAppIdBase {
	
	private String appinstance;
	private String serviceuri;
	private String group;
	private String username;
	private String workspace;
	private String serverName;
	private Integer serverPort;

	private CredentialHelper credentialHelper;

	private void initCredentialHelperCommon(Map<String, Object> attributes) {
		// A helper set through setCredentialHelper is kept and only receives the attributes.
		if (credentialHelper == null) {
			credentialHelper = new AppIdCredentialHelper();
		}
		credentialHelper.setAttributes(attributes);
	}

	protected void initCredentialHelper() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// Null or empty values are left out, so the helper keeps whatever it already held for
		// them.
		if (appinstance != null && !appinstance.isEmpty()) {
			attributes.put("appinstance", appinstance);
		}
		if (serviceuri != null && !serviceuri.isEmpty()) {
			attributes.put("serviceuri", serviceuri);
		}
		if (group != null && !group.isEmpty()) {
			attributes.put("group", group);
		}
		if (username != null && !username.isEmpty()) {
			attributes.put("username", username);
		}
		if (workspace != null && !workspace.isEmpty()) {
			attributes.put("workspace", workspace);
		}
		if (serverName != null && !serverName.isEmpty()) {
			// The key is camel case, but the helper lowercases names before lookup, so it still
			// matches.
			attributes.put("serverName", serverName);
		}
		// A port of zero or below is left out, just like an unset one.
		if (serverPort != null && serverPort > 0) {
			attributes.put("serverPort", serverPort);
		}
		initCredentialHelperCommon(attributes);
	}
	
	protected void initCredentialHelper(Map<String, Object> attributes) {
		// Writes into the caller's map, so that map must be mutable whenever a server name or port
		// is set. Server values replace entries under the same key, and the class's other
		// properties are not added.
		if (serverName != null && !serverName.isEmpty()) {
			attributes.put("serverName", serverName);
		}
		if (serverPort != null && serverPort > 0) {
			attributes.put("serverPort", serverPort);
		}
		initCredentialHelperCommon(attributes);
	}
	
	public String getAppinstance() {
		return appinstance;
	}

	public void setAppinstance(String appinstance) {
		this.appinstance = appinstance;
	}

	public String getServiceuri() {
		return serviceuri;
	}

	public void setServiceuri(String serviceuri) {
		this.serviceuri = serviceuri;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWorkspace() {
		return workspace;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	protected String getServerName() {
		return serverName;
	}

	protected void setServerName(String serverName) {
		this.serverName = serverName;
	}

	protected Integer getServerPort() {
		return serverPort;
	}

	protected void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public CredentialHelper getCredentialHelper() {
		return credentialHelper;
	}

	public void setCredentialHelper(CredentialHelper credHelper) {
		this.credentialHelper = credHelper;
	}

	
}
