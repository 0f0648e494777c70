/*
 * Server-related action with no work of its own: its executeImpl always yields true, so only the
 * proxy and authentication strategy given to the ServerRelatedAction base matter.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

public class EmptyAction extends ServerRelatedAction<Boolean> {

    public EmptyAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy) {
        super(serverProxy, authenticationStrategy);

    }

    @Override
    protected Boolean executeImpl() throws ExecutionException {
        return true;
    }
}
