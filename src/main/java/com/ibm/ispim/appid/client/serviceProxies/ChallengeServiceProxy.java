/*
 * Requests a fresh challenge from the OAuth token challenge endpoint and returns it as a
 * ServerChallenge holding an osid and a challenge string. get posts an empty body; a 200 response
 * is deserialised by Jackson, and any other status raises a ServerException carrying the parsed
 * error info.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonProcessingException;

public class ChallengeServiceProxy extends ServiceProxy {
    static final String CHALLENGES_URL = "/rest/oauthtokens/challenges";

    /**
     * The class represents the server challenge object retrieved from the server.
     */
    public static class ServerChallenge {
        String osid;
        String challenge;

        public String getOsid() {
            return osid;
        }

        public String getChallenge() {
            return challenge;
        }

        /**
         * Both JSON parse and read failures are wrapped in JsonDataConversionException, so callers
         * handle one type.
         */
        public static ServerChallenge create(String json) throws JsonDataConversionException {
            try {
                return JacksonObjectFactory.reader(ServerChallenge.class).readValue(json);
            }
            catch (JsonProcessingException e) {
                throw new JsonDataConversionException(e);
            }
            catch (IOException e) {
                throw new JsonDataConversionException(e);
            }
        }
    }

    public ChallengeServiceProxy(URL serverURL, HttpService httpClient) {
        super(serverURL, httpClient);
    }

    public ServerChallenge get(String appInstanceName, String fingerprint) throws ServerException, ExecutionException {
        HttpService.Response response = httpClient.post(getServiceURL(), "", true);
        // The error body is parsed before throwing, so the exception carries the server's error
        // details.
        if (response.getCode() != HttpStatus.SC_OK) {
            ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
            throw new ServerException(errorInfo, response.getCode());
        }
        return ServerChallenge.create(response.getBody());
    }

    @Override
    protected String getServiceBase() {
        return CHALLENGES_URL;
    }
}
