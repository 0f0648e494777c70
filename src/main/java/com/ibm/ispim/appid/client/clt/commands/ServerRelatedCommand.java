/*
 * Base for commands that talk to the server. The subclass constructor fixes the authentication
 * method. parse also turns the server URL option into a URL, so a malformed URL fails
 * construction. execute builds the authentication strategy and keystore settings from the parsed
 * params and hands the URL and SSL settings to the injected serverProxy. Subclasses call
 * super.execute first, then use serverProxy and authenticationStrategy. The proxy must be set
 * through setPIMServerProxy before execute.
 */
package com.ibm.ispim.appid.client.clt.commands;

import com.ibm.ispim.appid.client.clt.commands.options.OptionsBuilder;
import com.ibm.ispim.appid.client.core.IAuthenticationStrategy;
import com.ibm.ispim.appid.client.core.NoAuthenticationStrategy;
import com.ibm.ispim.appid.client.core.OAuth20AuthenticationStrategy;
import com.ibm.ispim.appid.client.core.PasswordAuthenticationStrategy;
import com.ibm.ispim.appid.client.exceptions.CommandConstructionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.PersistentStorage;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class ServerRelatedCommand extends Command {
	
	/**
	 * Chooses which strategy populateAuthenticationParameters builds.
	 */
	public enum AuthenticationMethod {
		NO_AUTHENTICATION, PASSWORD_LOGIN, OAUTH20_LOGIN
	}
	
	/**
	 * <p>Trustore uses password to verify it's integrity - because of that password is hardcoded with a value.</p>
	 */
	private final String DEFAULT_KEYSTORE_PASSWORD = "whatever";
	
	/** <p>Makes server requests.</p> */
	protected PIMServerProxy serverProxy;
	/** <p>Server URL.</p> */
	protected URL serverURL;
	/**
	 * This SSL field and the two below are filled only by populateSSLParameters during execute,
	 * not at construction.
	 */
	private String keystorePath;
	private String keystorePassword;
	private boolean silentlyInstallCert;
	private AuthenticationMethod authenticationMethod;
	protected IAuthenticationStrategy authenticationStrategy;
	
	/**
	 * <p>Constructor.</p>
	 */
	public ServerRelatedCommand(final AuthenticationMethod authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
	}
	
	/**
	 * <p>Inject {@link PIMServerProxy}.</p>
	 * @param serverProxy
	 * @return <code>this</code>
	 */
	public ServerRelatedCommand setPIMServerProxy(final PIMServerProxy serverProxy){
		// Returns this so injection can be chained onto construction.
		this.serverProxy = serverProxy;
		return this;
	}
	
	@Override
	public void parse(final String[] args) throws CommandConstructionException {
		// The base parse must run first because it fills params, which the URL lookup reads. A
		// MalformedURLException is rethrown as CommandConstructionException carrying its message.
		super.parse(args);
		try{
			this.serverURL = HttpService.getURL(params.get(OptionsBuilder.SERVER_URL.getOpt()));
		} catch (MalformedURLException e){
			throw new CommandConstructionException(options, getName(), e.getMessage(), e);
		}
	}
	
	@Override
	public void execute() throws ExecutionException {
		// Both populate steps must precede setParams, which reads the keystore path, password and
		// certificate flag they set.
		populateAuthenticationParameters();
		populateSSLParameters();
		
		serverProxy.setParams(this.serverURL, keystorePath, keystorePassword, silentlyInstallCert);
	}
	
	private void populateAuthenticationParameters() {
		
		switch (authenticationMethod) {
		case PASSWORD_LOGIN:
			populatePasswordAuthenticationParameters();
			break;
		case OAUTH20_LOGIN:
			populateOAuth20AuthenticationParameters();
			break;
		case NO_AUTHENTICATION:
		// Falls through from NO_AUTHENTICATION, so any value without its own case also gets no
		// authentication.
		default:
			authenticationStrategy = new NoAuthenticationStrategy();
			break;
		} 

	}

	private void populatePasswordAuthenticationParameters() {
		String username = params.get(OptionsBuilder.USERNAME.getOpt());
		String password = params.get(OptionsBuilder.PASSWORD.getOpt());
		authenticationStrategy = new PasswordAuthenticationStrategy(username, password);
	}
	
	private void populateOAuth20AuthenticationParameters(){
		String appInstanceName = params.get(OptionsBuilder.INSTANCE_NAME.getOpt());
		// Both the token store and the keystore path are derived from the same workspace option.
		String tokenStorePath = PersistentStorage.getTokenStorePath(params.get(OptionsBuilder.WORKSPACE.getOpt()));
		String groupID = params.get(OptionsBuilder.GROUP_ID.getOpt());
		// The OAuth strategy is always tagged with the CLT integration type.
		authenticationStrategy = new OAuth20AuthenticationStrategy(appInstanceName, tokenStorePath, groupID, AppInstance.IntegrationType.CLT);
	}
	
	private void populateSSLParameters(){
		keystorePath = PersistentStorage.getKeystorePath(params.get(OptionsBuilder.WORKSPACE.getOpt()));
		keystorePassword = DEFAULT_KEYSTORE_PASSWORD;
		// The certificate flag depends only on whether the option is present: any value sets it
		// true, and absence sets it false.
		silentlyInstallCert = (params.get(OptionsBuilder.INSTALL_CERTIFICATE.getOpt()) != null);
	}
}
