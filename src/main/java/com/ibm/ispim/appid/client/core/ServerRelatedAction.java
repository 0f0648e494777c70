/*
 * Runs one server operation in a fixed order: execute initialises the proxy, lets the
 * authentication strategy authenticate on it, and only then calls the subclass's executeImpl, so
 * executeImpl can rely on an initialised, authenticated serverProxy. Subclasses that start
 * asynchronous server requests can block on waitUntilRequestIsProcessed, which polls through the
 * same proxy.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.Request;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

/**
 * An action against the server: connects, authenticates with the given strategy, then does its
 * own work in executeImpl.
 */
public abstract class ServerRelatedAction<T> {

    /**
     * Pause between polls; a request that takes 3 seconds is fetched about 7 times.
     */
    private static final long REQUEST_POLL_INTERVAL_MILLIS = 500;

    protected PIMServerProxy          serverProxy;
    protected IAuthenticationStrategy authenticationStrategy;

    public ServerRelatedAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy) {
        this.serverProxy = serverProxy;
        this.authenticationStrategy = authenticationStrategy;
    }

    public T execute() throws ExecutionException {
        this.serverProxy.init();
        this.authenticationStrategy.authenticate(this.serverProxy);
        return executeImpl();
    }

    protected abstract T executeImpl() throws ExecutionException;

    /**
     * Polls the server's request until the server has processed it.
     */
    protected Request waitUntilRequestIsProcessed(String requestId) throws ExecutionException {
        // Fetched once before any sleep, so a request that is already processed returns at once.
        Request request = this.serverProxy.requests().getRequest(requestId);
        while (!request.isProcessed()) {
            try {
                Thread.sleep(REQUEST_POLL_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the wait with this failure.
                throw new WorkflowFailureException("APPID_CLIENT_ERROR_GET_REQUEST_FAILED", e);
            }
            request = this.serverProxy.requests().getRequest(requestId);
        }
        return request;
    }
}
