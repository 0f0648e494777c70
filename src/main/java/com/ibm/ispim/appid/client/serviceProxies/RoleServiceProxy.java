package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.model.Role;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class RoleServiceProxy extends ServiceProxy {

	private static final String ROLES_URL = "/rest/roles";
	
	/**
	 * This builder helps creating instances of a {@link Role} class from scratch.
	 *
	 */
	public static class RoleRequest extends Role<String> {
	    public static class Builder extends Role.Builder<String> {
	    	public Builder() {
	    		this.role = new RoleRequest();
	    	}
	    	@Override
	    	public Role.Builder<String> setDefaults() {
	    		setClassification("role.classification.appid");
	    		return this;
	    	}
	    }
		public static Builder custom(){
			return new Builder();
		}
	}
	
	/**
	 * This builder helps creating instances of a {@link Role} class from scratch.
	 *
	 */
	public static class RoleResponse extends Role<String[]> {
	    public static class Builder extends Role.Builder<String[]> {
	    	public Builder() {
	    		this.role = new RoleResponse();
	    	}
	    	@Override
	    	public Role.Builder<String[]> setDefaults() {
	    		return this;
	    	}
	    }
		public static Builder custom(){
			return new Builder();
		}
	}
	
	RoleServiceProxy(URL serverURL, HttpService httpClient) {
		super(serverURL, httpClient);
	}

	@Override
	protected String getServiceBase() {
		return ROLES_URL;
	}
	
	/**
	 * Creates a role based on the supplied data
	 * @param role
	 * @return the role created by the server
	 * @throws ExecutionException 
	 */
	public RoleResponse create(RoleRequest role) throws ExecutionException {
		try {
			String roleJson = JacksonObjectFactory.writer(RoleRequest.class).writeValueAsString(role);
			HttpService.Response response = httpClient.post(getServiceURL(), roleJson, true);

			if (response.getCode() != HttpStatus.SC_OK) {
				ConsoleIO.verbose("Failed to create role: " + role);
				ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
				throw new ServerException(errorInfo, response.getCode());
			}

			ObjectMapper mapper = JacksonObjectFactory.getRelaxObjectMapper();
			return mapper.readValue(response.getBody(), RoleResponse.class);

		} catch (JsonGenerationException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (JsonMappingException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (IOException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (CommunicationException e) {
			throw new WorkflowFailureException("TODO", e);
		}
    }
	
	/**
	 * Searches for the role with the specified name.  If no such role is found, null is returned; otherwise, the first role in the collection is returned.
	 * @param roleName
	 * @return the first matching role, or null
	 * @throws ExecutionException
	 */
	public RoleResponse search(String roleName) throws ExecutionException {
		try {
			String param = "/orgroles?filter=(errolename=" + URLEncoder.encode(roleName, "UTF-8") + ")(erroleclassification=role.classification.appid)";
			HttpService.Response response = httpClient.get(getServiceURL() + param, null, true);
			if (response.getCode() != HttpStatus.SC_OK) {
				ConsoleIO.verbose("Failed to search for role: " + roleName);
				throw new ServerException(ErrorInfo.fromJson(response.getBody()), response.getCode());
			}
			return getFirstRole(response.getBody());
		} catch (UnsupportedEncodingException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (CommunicationException e) {
			throw new WorkflowFailureException("TODO", e);
		}
	}

	/**
	 * Returns the first role in the specified response string.
	 * @return First role in the supplied response text.  If no roles in the collection, returns null.
	 * @throws ExecutionException
	 */
	private static RoleResponse getFirstRole(String json) throws ExecutionException {
		
		try {
			ObjectMapper mapper = JacksonObjectFactory.getRelaxObjectMapper();
			RoleResponse roles[] = mapper.readValue(json, RoleResponse[].class);
			if (roles == null || roles.length == 0)
				return null;
			else {
				if (roles.length>1) {
					ConsoleIO.verbose("WARNING: Multiple roles returned.");
				}
				return roles[0];
			}
		} catch (JsonParseException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (JsonMappingException e) {
			throw new WorkflowFailureException("TODO", e);
		} catch (IOException e) {
			throw new WorkflowFailureException("TODO", e);
		}

	}

}
