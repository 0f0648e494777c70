/*
 * Submits a new application instance to the server and returns the ID of the request the server
 * creates for it. The instance is serialised to JSON and posted to the app-instance URL; on a 200
 * response the request link yields the ID. Other statuses raise a ServerException built from the
 * error body, or a workflow failure naming unsupported AppID when the status is 403.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class AppInstanceServiceProxy extends ServiceProxy {

    public static final String APP_INSTANCE_URL = "/rest/appinstances";

    AppInstanceServiceProxy(URL serverURL, HttpService httpClient) {
        super(serverURL, httpClient);
    }

    public String create(AppInstance instance) throws ExecutionException {
        try {
            String body = JacksonObjectFactory.writer(AppInstance.class).writeValueAsString(instance);
            HttpService.Response response = httpClient.post(getServiceURL(), body, true);
            if (response.getCode() != HttpStatus.SC_OK) {
                ConsoleIO.verbose("Creating app instance failed.");
                ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
                int responseCode = response.getCode();
                ServerException e = new ServerException(errorInfo, responseCode); 
                // A 403 is turned into a dedicated failure code, with the server error kept as its
                // cause.
                if (responseCode == HttpStatus.SC_FORBIDDEN) {
                    throw new WorkflowFailureException("APPID_CLIENT_ERROR_APPID_NOT_SUPPORT", e);
                } else {
                    throw e;
                }
            }
            ConsoleIO.verbose("App instance creation request submitted.");
            return getRequestId(response.getBody());
        }
        catch (JsonGenerationException e) {
            // Serialisation, parsing and transport failures are all reported under the same
            // creation-failure code with the instance name as argument.
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED", e, instance.getName());
        }
        catch (JsonMappingException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED", e, instance.getName());
        }
        catch (IOException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED", e, instance.getName());
        }
        catch (CommunicationException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED", e, instance.getName());
        }
    }

    private static String getRequestId(String json) throws JsonParseException, JsonMappingException, IOException {
        JsonNode root = JacksonObjectFactory.getDefaultObjectMapper().readValue(json, JsonNode.class);
        String requestLink = root.path("_links").path("request").path("href").getTextValue();
        // The ID is the text after the last slash of the request href; for a link ending in
        // /requests/42 it is 42, and a link with no slash is returned whole because lastIndexOf
        // gives -1.
        return requestLink.substring(requestLink.lastIndexOf('/') + 1);
    }

    @Override
    protected String getServiceBase() {
        return APP_INSTANCE_URL;
    }
}
