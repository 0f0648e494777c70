/*
 * Authenticates a proxy by logging in with a fixed username and password, unless the proxy is
 * already marked authenticated. The flag is set only after login returns, so a failed login leaves
 * it unset.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

public class PasswordAuthenticationStrategy implements IAuthenticationStrategy {

    private String username;
    private String password;

    public PasswordAuthenticationStrategy(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void authenticate(PIMServerProxy serverProxy) throws ExecutionException {
        if (serverProxy.isAuthenticated()) {
            return;
        }

        serverProxy.user().login(this.username, this.password);
        serverProxy.setAuthenticated();
    }
}
