package com.ibm.ispim.appid.client.api;

import com.ibm.ispim.appid.client.core.AppIDManagerImpl;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.model.AppInstance;

import java.net.URL;

/**
 * Manager providing credential check out operations to instances of
 * AppID.
 * 
 * Usage example:
 * manager = AppIDManager.create().withServerURL(url).build();
 * credential = manager.getCredential("path/to/service");
 * 
 */
public final class AppIDManager{
	/***
	 * Builder class for AppIDManager
	 **/
	 public static class Builder{
		 /**
		  * The builder wraps a single manager from the start, and every with* call writes straight
		  * into that manager's impl. build() therefore returns the very instance that was
		  * configured.
		  */
		 private AppIDManager inst=null;
		 private Builder(){
			 inst=new AppIDManager();  
		 }
		 public Builder withServerURL(URL serverURL) {
			 // The setter only stores the value; nothing is checked here. init() runs only in
			 // build().
			 inst.impl.setServerURL(serverURL);
			return this; 
		 }
		 public Builder withAppInstanceName(String appInstanceName) {
			 inst.impl.setAppInstanceName(appInstanceName);
			return this; 
		 }
		 public Builder withWorkspace(String workspace) {
			 inst.impl.setWorkspace(workspace);
			return this; 
		 }
		 
		 public Builder withGroupId(String groupID) {
			 inst.impl.setGroupId(groupID);
			return this; 
		 }
		 /**
		  * init() runs on every call to build(). Repeated calls on one builder re-initialise and
		  * return the same manager instance.
		  */
		 public AppIDManager build() throws ExecutionException{
			 inst.impl.init();
			 return inst;
		 }
	}
	
	/**
	 * Can be used to set the behaviour of the client in terms of when and if the cache is being used. 
	 * <ul>
	 * <li>{@link SERVER_FIRST SERVER_FIRST} will always attempt to obtain a credential from the AppIDServer 
	 * 		first before attempting to obtain the credential from the cached information. 
	 *    This is appropriate for cluster configurations. </li> 
	 * <li> {@link CACHE_FIRST CACHE_FIRST} will always attempt to obtain a credential from local cached 
	 * 		information first before attempting to use the AppIDServer. This can be used 
	 * 		for non-clustered configurations. </li> 
	 * <li> {@link NO_CACHE NO_CACHE} will never use the local cache to obtain a credential, an 
	 * 		error will be returned if this is not possible. This will be useful for production credentials.</li>
	 * </ul>
	 * If not specified the default behaviour is SERVER_FIRST.
	 */
	 public enum CacheOption { SERVER_FIRST, CACHE_FIRST, NO_CACHE }


	/**
	 * Each manager has exactly one impl, created with the manager and never replaced. All
	 * configuration and checkouts go through it.
	 */
	private final AppIDManagerImpl impl = new AppIDManagerImpl();
	
	/**
	 * Private constructor - create must be used to obtain a Builder.
	 */
	private AppIDManager()
	{
		// Set in the constructor, so the SDK integration type is already in place before any
		// builder setter or init() runs.
		impl.setIntegrationType(AppInstance.IntegrationType.SDK);
	}
	
	
	/**
	 * Creates a Builder used to configure and initialise an AppIDManager.
	 * @return a new Builder.
	 */
	public static Builder create() {
			// Each call gives a new builder wrapping a new manager, so two builders never share
			// configuration.
			return new Builder();
	}
	
	/**
	 * Returns a credential for the given service URI. For synchronised credentials this will return 
	 * the password which is stored on IBM Security Identity Manager and available to the calling AppID 
	 * for the AppID integrated service. Unsynchronised credentials are not available. 
	 * This method will pull an unsynchronised credential from the cache for 
	 * a service if it is not available from the AppIDServer, however this is only applicable in a 
	 * non-clustered environment. Specifying other cache behaviour can be done by using the 
	 * {@link #getCredential(String, CacheOption) getCredential(serviceURI, cacheBehaviour)} 
	 * method.
	 * @param serviceURI The URI of the service for which the credential is to be checked out.
	 * @return The corresponding credential.
	 * @throws ExecutionException Exception to be thrown in case get credential fails 
	 */
	public Credential getCredential(String serviceURI) throws ExecutionException {
		// Passes an empty string, not null, as the username, and uses SERVER_FIRST as the default
		// cache option.
		return impl.getCredential(serviceURI,"",CacheOption.SERVER_FIRST);
	 }
	
	/**
	 * Returns a credential for the given service URI. This URI can be any string which uniquely 
	 * identifies the specific service. The user will force that credential check out if the 
	 * credential is not synchronised with credential synchronisation. This method will pull an unsynchronised credential 
	 * from the cache for a service if it is not available from the AppIDServer, however this is only 
	 * applicable in a non-clustered environment. Specifying other cache behaviour can be done by using the 
	 * {@link #getCredential(String, String, CacheOption) getCredential(serviceURI, user, cacheBehaviour)} 
	 * method.
	 * @param serviceURI The URI of the service for which the credential is to be checked out.
	 * @param username The username for the given service. If a user is not applicable in the context of 
	 * 		a checkout, simply pass in null. For example, in the case of a certificate, there is no username.
	 * @return The corresponding credential.
	 * @throws ExecutionException Exception to be thrown in case of credential checkout failure.
	 */
	public Credential getCredential(String serviceURI, String username) throws ExecutionException {
			// The username is passed on unchanged, null included. The cache option is fixed to
			// SERVER_FIRST.
			return impl.getCredential(serviceURI,username,CacheOption.SERVER_FIRST);
	 }
	
	/**
	 * Returns a credential for the given service URI. This URI can be any string which uniquely 
	 * identifies the specific service. The user will force that credential check out if the 
	 * credential is not synchronised with credential synchronisation. Otherwise the corresponding 
	 * credential will be returned. A cache option is provided to define the behaviour of the client
	 * in terms on when and if the cached information can be used to obtain a credential.
	 * @param serviceURI The URI of the service for which the credential is to be checked out.
	 * @param cacheOpt Defines when and if the cache is used to obtain the credential.
	 * @return The corresponding credential.
	 * @throws ExecutionException Exception to be thrown in case of credential checkout failure.
	 */
	public Credential getCredential(String serviceURI, CacheOption cacheOpt) throws ExecutionException {
		// Passes an empty string as the username. The cache option goes through unchecked, null
		// included.
		return impl.getCredential(serviceURI,"",cacheOpt);
	 }

	/**
	 * Returns a credential for the given service URI. This URI can be any string which uniquely 
	 * identifies the specific service. The user will force that credential check out if the 
	 * credential is not synchronised with credential synchronisation. Otherwise the corresponding 
	 * credential will be returned. Optionally a cache option can be provided to define the behaviour 
	 * of the client in terms on when and if the cached information can be used to obtain a credential.
	 * @param serviceURI The URI of the service for which the credential is to be checked out.
	 * @param username The username for the given service. If a user is not applicable in the context of 
	 * 		a checkout, simply pass in null. For example, in the case of a certificate, there is no username.
	 * @param cacheOpt Defines when and if the cache is used to obtain the credential.
	 * @return The corresponding credential.
	 * @throws ExecutionException Exception to be thrown in case of credential checkout failure.
	 */
	public Credential getCredential(String serviceURI, String username, CacheOption cacheOpt) throws ExecutionException {
		// All three arguments go to impl unchanged; the other overloads only fill in defaults for
		// this one.
		return impl.getCredential(serviceURI,username,cacheOpt);
	 }
}
