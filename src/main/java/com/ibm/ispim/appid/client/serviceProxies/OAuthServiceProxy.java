package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class OAuthServiceProxy extends ServiceProxy{
	public static final String OAUTH_TOKENS_URL = "/rest/oauthtokens";
	private static final String ACCESS_TOKEN_PARAM = "access_token";
	/**
	 * Login success is judged only by this cookie being present on the shared client, not by the
	 * status code.
	 */
	private static final String AUTH_COOKIE_NAME = "LtpaToken2";

	public static class RegisterRequest {
		/**
		 * The grant type is fixed for this request; because it is a public final field, it is
		 * serialized next to the getter properties.
		 */
		public final String grant_type = "password";
		private String app_instance_name;
		private String registrant_username;
		private String registrant_password;
		RegisterRequest(String username, String password, String appInstanceName){
			this.app_instance_name = appInstanceName;
			this.registrant_username = username;
			this.registrant_password = password;
		}
		/**
		 * The getter names keep their underscores so that Jackson's default naming produces the
		 * wire names; for example, getApp_instance_name becomes app_instance_name.
		 */
		public String getApp_instance_name() { return app_instance_name; }

		public String getRegistrant_username() { return registrant_username; }

		public String getRegistrant_password() { return registrant_password; }
	}

	public static class RefreshRequest {
		public final String grant_type = "refresh_token";
		String app_instance_name;
		String refresh_token;
		String fingerprint;
		String fingerprint_hash;
		String osid;

		/**
		 * The argument order differs from refresh(), which takes osid before appInstanceName; the
		 * call in refresh swaps them to fit this constructor.
		 */
		RefreshRequest(String refreshToken, String fingerPrint, String fpHash, String appInstanceName, String osid){
			this.app_instance_name = appInstanceName;
			this.refresh_token = refreshToken;
			this.fingerprint = fingerPrint;
			this.fingerprint_hash = fpHash;
			this.osid = osid;
		}
	}

	public OAuthServiceProxy(URL serverURL, HttpService httpClient){
		super(serverURL, httpClient);
	}

	/**
	 * Requests an oAuth token from the server with a password grant for the
	 * given registrant and application instance. If the server does not answer
	 * with 200, an exception is thrown.
	 *
	 * @param username
	 * @param password
	 * @param appInstanceName
	 * @return the server response holding the token
	 * @throws ExecutionException
	 */
	public HttpService.Response obtain(String username, String password, String appInstanceName) throws ExecutionException {
		try {
			// Serialization failures surface as JsonGenerationException, JsonMappingException or
			// IOException, and the catches below rewrap them all under one message key.
			HttpService.Response response = httpClient.post(getServiceURL(), JacksonObjectFactory.writer(RegisterRequest.class).writeValueAsString(new RegisterRequest(username, password, appInstanceName)), true);
			// Any status other than 200, including other 2xx codes, is treated as failure, and the
			// body is then parsed as ErrorInfo.
			if (response.getCode() != HttpStatus.SC_OK) {
				ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
				throw new ServerException(errorInfo, response.getCode());
			}

			ConsoleIO.verbose("Getting oAuth token succeeded.");
			return response;

		} catch (JsonGenerationException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (JsonMappingException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (IOException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (CommunicationException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		}
	}

	/**
	 * Get setup with a specified access token for later login.
	 */
	public void login(String accessToken) throws WorkflowFailureException {
	    try {
			// Presents the token to the service; login succeeds when the auth cookie is set
			HttpService.Response response = httpClient.get(getServiceURL(), makePairs(ACCESS_TOKEN_PARAM, accessToken), true);

			// This checks the shared client's cookies rather than the response status; if the
			// LtpaToken2 cookie is missing, the login-failed key is raised.
			if (!isLoginSuccessful(response)) {
				throw new WorkflowFailureException("APPID_CLIENT_ERROR_OAUTH_LOGIN_FAILED");
	    	}

	    	ConsoleIO.verbose("OAuth login succeeded.");
		} catch (CommunicationException e) {
			// Transport failures use the same message key as a missing cookie, so the key alone
			// does not tell the two cases apart.
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_OAUTH_LOGIN_FAILED", e);
		}
	}

	public HttpService.Response refresh(String refreshToken, String fingerprint, String fingerprintHash, String osid, String appInstanceName) throws ExecutionException {
		try {
			// refresh follows the same steps as obtain: serialize, post, require 200, and wrap
			// serialization and transport errors under the token-failure key.
			String request = JacksonObjectFactory.writer(RefreshRequest.class).writeValueAsString(new RefreshRequest(refreshToken, fingerprint, fingerprintHash, appInstanceName, osid));
			HttpService.Response response = httpClient.post(getServiceURL(), request, true);

			if (response.getCode() != HttpStatus.SC_OK) {
				ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
				throw new ServerException(errorInfo, response.getCode());
			}

			ConsoleIO.verbose("Refreshing oAuth token succeeded.");
			return response;

		} catch (JsonGenerationException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (JsonMappingException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (IOException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		} catch (CommunicationException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_OAUTH_TOKEN_FAILED", e);
		}
	}

	private boolean isLoginSuccessful(HttpService.Response response) {
		// The result comes only from HttpService.hasCookie; the response argument is not read.
		return httpClient.hasCookie(AUTH_COOKIE_NAME);
	}

	@Override
	protected String getServiceBase() {
		return OAUTH_TOKENS_URL;
	}
}
