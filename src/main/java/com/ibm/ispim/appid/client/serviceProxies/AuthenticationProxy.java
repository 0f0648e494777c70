/*
 * Logs in with form-based credentials and decides success from cookie state held by the HTTP
 * client. It first requests the login page, then posts j_username and j_password to the
 * security-check URL. It treats the presence of the LtpaToken2 cookie in the client afterwards as
 * success.
 */
package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.utils.HttpService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AuthenticationProxy extends ServiceProxy {
    private static final String AUTH_COOKIE_NAME = "LtpaToken2";
    private static final String LOGIN_URL = "/restlogin/login.jsp";
    private static final String JSECURITY_CHECK_URL = "/j_security_check";

    AuthenticationProxy(URL serverURL, HttpService httpClient) {
        super(serverURL, httpClient);
    }

    public void login(String username, String password) throws WorkflowFailureException  {
        HttpService.Response response;
        Boolean res;
        try {
            // Get the login page first
            response = httpClient.get(getServiceRoot() + LOGIN_URL, null, true);

            // Login with username/password
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("j_username", username));
            nvps.add(new BasicNameValuePair("j_password", password));
            response = httpClient.post(getServiceRoot() + JSECURITY_CHECK_URL, nvps, true);

            res = isLoginSuccessful(response);
            ConsoleIO.verbose(res ? "Login succeeded." : "Login failed.");
        }
        catch (CommunicationException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_USER_LOGIN_FAILED", e);
        }
        catch (IllegalArgumentException e) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_USER_LOGIN_FAILED", e);
        }
        // Checked outside the try, so a rejected login is reported after the verbose outcome
        // message, with no cause attached.
        if (!res)
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_USER_LOGIN_FAILED");
    }

    private boolean isLoginSuccessful(HttpService.Response response) {
        // Result depends only on the client's cookie store: true once a cookie named LtpaToken2 is
        // present.
        return httpClient.hasCookie(AUTH_COOKIE_NAME);
    }

    /**
     * Empty; login builds its URLs from getServiceRoot() plus the fixed paths instead.
     */
    @Override
    protected String getServiceBase() {
        return "";
    }
}
