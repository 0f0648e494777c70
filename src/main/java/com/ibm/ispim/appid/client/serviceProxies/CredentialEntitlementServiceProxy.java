/*
 * Reads the credential entitlements available for a service and checks out a credential from one
 * of them. getEntitlements sends a GET with serviceURI and includeExclusive=0 query pairs and
 * deserialises the 200 body into a list. getCredential posts a justification and duration to the
 * chosen entitlement's sessions resource and builds a CredentialImpl from the reply. Communication
 * and JSON failures in each method are wrapped in a WorkflowFailureException with a
 * method-specific code.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.CredentialEntitlement;
import com.ibm.ispim.appid.client.model.CredentialImpl;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class CredentialEntitlementServiceProxy extends ServiceProxy {
    /**
     * Returned as the service base; getCredential addresses sessions below the resulting service
     * URL.
     */
    static final String CREDENTIAL_SERVICE_URL = "/rest/credentialEntitlements";
    private static final String SERVICE_URI_PARAM = "serviceURI";
    
    CredentialEntitlementServiceProxy(URL serverURL, HttpService httpClient){
        super(serverURL, httpClient);
    }

    @Override
    protected String getServiceBase() {
        return CREDENTIAL_SERVICE_URL;
    }

    /**
     * Request body for a checkout; public fields let Jackson serialise it as justification and
     * durationInHours, with the duration sent as a string.
     */
    public static class CredentialRequest {
        public String justification;
        public String durationInHours;

        public CredentialRequest(String justification, String durationInHours) {
        	this.justification = justification;
        	this.durationInHours = durationInHours;
        }
    }

    public List<CredentialEntitlement> getEntitlements(String serviceURI) throws ExecutionException {
		try {
			// includeExclusive is always sent as 0 together with the given service URI.
			HttpService.Response response = httpClient.get(getServiceURL(), makePairs(
				SERVICE_URI_PARAM, serviceURI,
				"includeExclusive", "0"), true);
			// Any status other than 200 is reported as a ServerException carrying the parsed error
			// info.
			if (response.getCode() != HttpStatus.SC_OK) {
			    ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
			    throw new ServerException(errorInfo, response.getCode());
            }

			ConsoleIO.verbose("Getting credential entitlement succeeded.");
			// An anonymous TypeReference subclass keeps the List element type at runtime, which a
			// plain class literal would lose to erasure.
			return JacksonObjectFactory.reader(new TypeReference<List<CredentialEntitlement>>(){}).readValue(response.getBody());
		}
		catch (CommunicationException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED", e);
		}
		catch (JsonProcessingException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED", e);
		}
		catch (IOException e) {
			throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_ENTITLEMENT_FAILED", e);
		}
    }

    /**
     * Posts a checkout request to the entitlement's sessions resource, below the service URL. On
     * a status other than 200, the body is logged only in verbose mode and a generic failure is
     * thrown without the server's error details.
     */
    public CredentialImpl getCredential(String id, String justification, int duration) throws WorkflowFailureException {
        HttpService.Response response;
        try {
            // The int duration becomes text, so 8 gives "8", matching the String field.
            String requestBody = JacksonObjectFactory.writer(CredentialRequest.class).writeValueAsString(new CredentialRequest(
                justification, Integer.toString(duration)));
            // Example: ID abc yields the service URL followed by /abc/sessions.
            response = httpClient.post(getServiceURL() + "/" + id + "/sessions", requestBody, true);
            if (response.getCode() != HttpStatus.SC_OK) {
                ConsoleIO.verbose(response.getBody());
                throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED");
            }

            ConsoleIO.verbose("Getting credential succeeded.");
            return CredentialImpl.buildFromJson(response.getBody());
        }
        catch (CommunicationException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED", e);
        }
        catch (JsonMappingException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED", e);
        }
        catch (JsonGenerationException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED", e);
        }
        catch (IOException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED", e);
        }
        catch (JsonDataConversionException e) {
            // Every failure kind maps to the same code with its cause attached, so only the cause
            // tells them apart.
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_CREDENTIAL_FAILED", e);
        }
    }
}
