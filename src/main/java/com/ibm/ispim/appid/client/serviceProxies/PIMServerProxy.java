/*
 * Holds the connection settings for one server and, once init runs, one shared HttpService plus a
 * set of service proxies built on it. Callers pass the URL and keystore settings through
 * setParams, then call init, then reach each service through the accessor methods; until init
 * succeeds, the accessors return null. init checks or installs the server certificate through
 * CertManager before it opens the client. close releases the client, and an authenticated flag
 * records that login has happened, but only when a caller sets it.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.utils.CertManager;
import com.ibm.ispim.appid.client.utils.HttpService;

import java.net.URL;

public class PIMServerProxy {

	private URL serverURL;

	private HttpService httpClient;
    private AppInstanceServiceProxy appInstanceSvcProxy;
    private OAuthServiceProxy oAuthSvcProxy;
	private AuthenticationProxy userSvcProxy;
	private AdminDomainServiceProxy adminDomainSvcProxy;
	private RoleServiceProxy roleServiceProxy;
	private CredentialEntitlementServiceProxy credentialServiceProxy;
	private RequestServiceProxy requestServiceProxy;
	private ChallengeServiceProxy challengeServiceProxy;

	private String keystorePath;
	private String keystorePassword;
	private boolean silentlyInstallCert;
	
	/**
	 * Starts false and is only ever set to true in setAuthenticated; nothing here clears it.
	 */
	private boolean authenticated = false;

	public AuthenticationProxy user() { return userSvcProxy; }
	public AppInstanceServiceProxy appInstance() { return appInstanceSvcProxy; }
	public OAuthServiceProxy oAuthToken() { return oAuthSvcProxy; }
	public RoleServiceProxy role() { return roleServiceProxy; }
	public CredentialEntitlementServiceProxy credential() { return credentialServiceProxy; }
	public RequestServiceProxy requests() { return requestServiceProxy; }
	public ChallengeServiceProxy challenge() { return challengeServiceProxy; }

	public static String appInstanceURL() { return "/rest/appinstances"; }

	/**
	 * Only stores the values; it must be called before init, which reads serverURL and the
	 * keystore settings.
	 */
	public void setParams(URL serverURL, String keystorePath, String keystorePassword, boolean silentlyInstallCert) {
		this.serverURL = serverURL;
		this.keystorePath = keystorePath;
		this.keystorePassword = keystorePassword;
		this.silentlyInstallCert = silentlyInstallCert;
	}

	/**
	 * Sets up the connection to the server: checks the server certificate,
	 * creates the HTTP client and initializes all service proxies.
	 * Does nothing if already initialized or if the URL uses plain http.
	 *
	 * @throws CommunicationException 
	 */
	public void init() throws CommunicationException {
		
		// A non-null client marks a completed init, so repeated calls do nothing and keep the
		// existing session and proxies.
		if (httpClient != null)
			return;    // Already have a valid session.  No need to initialize.

		// Only https is supported.
		if (serverURL.getProtocol().compareToIgnoreCase("http") == 0) {
			// Returning here leaves httpClient and every proxy null, so a later init call will try
			// the setup again.
			ConsoleIO.verbose("http is not supported.");
			return;
		}

		// The password is converted to a char array at each use, and a null password is passed on
		// as null.
		CertManager.checkCertInstall(serverURL, keystorePath, keystorePassword == null ? null : keystorePassword.toCharArray(), silentlyInstallCert);

		httpClient = new HttpService(serverURL, keystorePath, keystorePassword == null ? null : keystorePassword.toCharArray());
		
		// Runs last so that every proxy receives the client just created.
		initProxies();
	}

	/**
	 * This routine initializes all the various proxies.
	 */
	private void initProxies(){
		appInstanceSvcProxy = new AppInstanceServiceProxy(serverURL, httpClient);
		oAuthSvcProxy = new OAuthServiceProxy(serverURL, httpClient);
		userSvcProxy = new AuthenticationProxy(serverURL, httpClient);
		adminDomainSvcProxy = new AdminDomainServiceProxy(serverURL, httpClient);
		roleServiceProxy = new RoleServiceProxy(serverURL, httpClient);
		credentialServiceProxy = new CredentialEntitlementServiceProxy(serverURL, httpClient);
		requestServiceProxy = new RequestServiceProxy(serverURL, httpClient);
		challengeServiceProxy = new ChallengeServiceProxy(serverURL, httpClient);
	}


	public String getGlobalId() throws WorkflowFailureException {
		// Depends on init having created adminDomainSvcProxy, which has no public accessor and is
		// reached only through this method.
		return adminDomainSvcProxy.getGlobalID();
	}

	public void close() {
		// The null check is needed because the client exists only after a successful https init.
		if (httpClient != null)
			httpClient.close();
	}

	public URL getURL() {
		return serverURL;
	}


	/**
	 * @return true if this proxy has been marked as authenticated.
	 */
	public boolean isAuthenticated() { return authenticated; }
	
	public void setAuthenticated() { authenticated = true; }
}
