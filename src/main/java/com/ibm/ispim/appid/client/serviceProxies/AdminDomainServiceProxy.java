/*
 * Resolves the global ID of an admin domain through two GET calls: one lists the domains, then the
 * chosen entry's self href is fetched and the first erglobalid of its attributes is returned. When
 * the list holds several domains, their titles are printed with 1-based numbers and the user is
 * prompted at the console until a number in range is entered. In getGlobalID() every failure,
 * including a non-200 list response, is wrapped in a WorkflowFailureException.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;
import com.ibm.ispim.appid.client.utils.StringProvider;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;

public class AdminDomainServiceProxy extends ServiceProxy {
    private static final String ADMINDOMAIN_URL = "/rest/organizationcontainers/admindomains";

    /**
     * Wraps one raw JSON element of the domain list; each getter re-parses the text and reads the
     * _links.self entry.
     */
    static public class AdminDomain {
        private String json;
        AdminDomain(String json) {
            this.json = json;
        }

        String getHref() throws JsonProcessingException, IOException {
            JsonNode root = JacksonObjectFactory.getDefaultObjectMapper().readValue(json, JsonNode.class);
            return root.path("_links").path("self").path("href").getTextValue();
        }

        String getTitle() throws JsonProcessingException, IOException {
            JsonNode root = JacksonObjectFactory.getDefaultObjectMapper().readValue(json, JsonNode.class);
            return root.path("_links").path("self").path("title").getTextValue();
        }
    }

    AdminDomainServiceProxy(URL serverURL, HttpService httpClient){
        super(serverURL, httpClient);
    }

    String getGlobalID() throws WorkflowFailureException {
        try {
            HttpService.Response domainListResponse = httpClient.get(getServiceURL() +"/?atttibute=*", null, true);
            if (domainListResponse.getCode() != HttpStatus.SC_OK) {
                ConsoleIO.verbose("Getting admin domains failed.");
                ErrorInfo errorInfo = ErrorInfo.fromJson(domainListResponse.getBody());
                throw new ServerException(errorInfo, domainListResponse.getCode());
            }

            // The href is appended to getHost(), so it is treated as a host-relative path.
            String domainChosen = AdminDomainServiceProxy.getDomain(domainListResponse.getBody());
            HttpService.Response domainAttributesResponse = httpClient.get(getHost() + domainChosen, null, true);
            return getGlobalID(domainAttributesResponse.getBody());
        }
        catch (Exception e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_ADMIN_ID_FAILED", e);
        }
    }

    static String getDomain(String json) throws JsonProcessingException, IOException, WorkflowFailureException {
        List<AdminDomain> list = new ArrayList<AdminDomain>();

        // Read in json data as list
        JsonNode root = JacksonObjectFactory.getDefaultObjectMapper().readValue(json, JsonNode.class);

        // No domains means no ID can be resolved; exactly one domain is taken without prompting.
        if (root.size() == 0) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_GETTING_ADMIN_ID_FAILED");
        }
 
        if (root.size() == 1) {
            return new AdminDomain(root.get(0).toString()).getHref();
        }

        ConsoleIO.info(StringProvider.getString("message_admin_domains_available"));
        for (int i = 0 ; i < root.size(); i++) {
            list.add(new AdminDomain(root.get(i).toString()));
            ConsoleIO.info(String.valueOf(i + 1) + "=" + list.get(i).getTitle());
        }

        // Example: with three domains the prompt accepts 1 to 3; entering 2 selects list index 1.
        int domainIndex = getUserInput(1 ,root.size());
        return list.get(domainIndex - 1).getHref();
    }

    private static int getUserInput(int min, int max) {
        // Non-numeric input is mapped to Integer.MIN_VALUE, which is below any min, so the loop
        // prompts again; there is no retry limit.
        int inputInt = Integer.MIN_VALUE;

        do {
            String input = ConsoleIO.getInput(StringProvider.getString("message_choose_admin_domain"));
            try {
                inputInt = Integer.valueOf(input);
            }
            catch (Exception e) {
                inputInt = Integer.MIN_VALUE;
            }
        } while (inputInt < min || inputInt > max);

        return inputInt;
    }

    private static String getGlobalID(String json) throws JsonProcessingException, IOException {
        JsonNode root = JacksonObjectFactory.getDefaultObjectMapper().readValue(json, JsonNode.class);
        // Takes the first value of the erglobalid array under _attributes.
        return root.path("_attributes").path("erglobalid").get(0).getTextValue();
    }

    @Override
    protected String getServiceBase() {
        return ADMINDOMAIN_URL;
    }
}
