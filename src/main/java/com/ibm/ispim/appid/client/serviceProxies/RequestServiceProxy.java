/*
 * Reads a single request record from the server's requests endpoint. getRequest appends the id to
 * the service URL, sends a GET through the shared HttpService, and on a 200 response maps the body
 * onto the Request model. It uses the mapper from JacksonObjectFactory.getRelaxObjectMapper for
 * this. Any other status becomes a ServerException carrying the parsed ErrorInfo.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.model.Request;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class RequestServiceProxy extends ServiceProxy {
	
	private static final String REQUESTS_URL = "/rest/requests";

	RequestServiceProxy(URL serverURL, HttpService httpClient) {
		super(serverURL, httpClient);
	}

	@Override
	protected String getServiceBase() {
		return REQUESTS_URL;
	}

	/**
	 * Fetches the request with the specified requestId.
	 * @param requestId
	 * @return the request for the specified requestId.
	 * @throws ExecutionException if the server does not answer with 200 or the response cannot be read
	 */
	public Request getRequest(String requestId) throws ExecutionException {
		
		String requestUrl = getServiceURL() + "/" + requestId;
		try {
			HttpService.Response response = httpClient.get(requestUrl, null, true);
			// Only 200 counts as success; the error body is parsed before the exception is raised.
			if (response.getCode() != HttpStatus.SC_OK) {
				ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
				throw new ServerException(errorInfo, response.getCode());
			}
	
			ObjectMapper mapper = JacksonObjectFactory.getRelaxObjectMapper();
			return mapper.readValue(response.getBody(), Request.class);
			
		} catch (CommunicationException e) {
			// Transport, parse, mapping and other I/O failures all share the get-request-failed
			// key; the two Jackson types are caught before IOException because they extend it.
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GET_REQUEST_FAILED", e);
		} catch (JsonParseException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GET_REQUEST_FAILED", e);
		} catch (JsonMappingException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GET_REQUEST_FAILED", e);
		} catch (IOException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GET_REQUEST_FAILED", e);
		}
	}

}
