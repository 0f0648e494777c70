/*
 * Strategy whose authenticate does nothing. It sends no request and never marks the proxy as
 * authenticated.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

public class NoAuthenticationStrategy implements IAuthenticationStrategy {

    @Override
    public void authenticate(PIMServerProxy serverProxy) throws ExecutionException {
    }
}
