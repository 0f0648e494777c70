/*
 * Contract for making a PIMServerProxy ready for server calls, with any failure reported as
 * ExecutionException.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

public interface IAuthenticationStrategy {

    void authenticate(PIMServerProxy serverProxy) throws ExecutionException;
}
