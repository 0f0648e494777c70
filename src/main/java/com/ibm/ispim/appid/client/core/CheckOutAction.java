package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.CredentialEntitlement;
import com.ibm.ispim.appid.client.model.CredentialImpl;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

import java.util.List;

/**
 * Represents Workflow containing all logic associated with "check out" command.
 * Given a service URI and the user name of a credential, this command can be
 * used to check out that credential of the service.
 * 
 * 
 * Parameters:  
 * 
 * <code>serviceURI</code> the URI of the service
 * <code>credentialUserName</code> the user name of the credential, empty for any
 * <code> duration</code> check out duration
 *
 */
public class CheckOutAction extends ServerRelatedAction<CredentialImpl> {

    private static final int DEFAULT_LEASE_DURATION = 8;

    private String           serviceURI;
    private String           credentialUserName;
    private String           appInstanceName;
    private int              duration;

    public CheckOutAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String serviceURI, String credentialUserName,
            String appInstanceName) {
        this(serverProxy, authenticationStrategy, serviceURI, credentialUserName, appInstanceName, DEFAULT_LEASE_DURATION);
    }

    public CheckOutAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String serviceURI, String credentialUserName,
            String appInstanceName, int duration) {
        super(serverProxy, authenticationStrategy);
        this.serviceURI = serviceURI;
        this.credentialUserName = credentialUserName;
        this.appInstanceName = appInstanceName;
        this.duration = duration;
    }

    @Override
    public CredentialImpl executeImpl() throws ExecutionException {
        //Step 1: get the list of all entitlements
        List<CredentialEntitlement> entitlements = this.serverProxy.credential().getEntitlements(this.serviceURI);

        //Step 2: verify if there is an entitlement with the given name
        String id = null;

        for (CredentialEntitlement e : entitlements) {
            if (isDesiredEntitlement(e, this.credentialUserName)) {
                id = e.getID();
                break;
            }
        }

        if (id == null) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_NO_VALID_ENTITLEMENT");
        }

        //Step 3: get credential
        return this.serverProxy.credential().getCredential(id, this.appInstanceName, this.duration);
    }

    private boolean isDesiredEntitlement(CredentialEntitlement e, String credentialsName) {
        if (credentialsName == null || credentialsName.isEmpty()) {
            return !e.isPool();
        }

        return !e.isPool() && e.getName().equalsIgnoreCase(credentialsName);
    }

}
