package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.CredentialEntitlement;
import com.ibm.ispim.appid.client.model.CredentialImpl;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;

import java.util.List;

/**
 * Represents Workflow containing all logic associated with "check out" command.
 * Given a secure password store name and entry name, this command can be
 * used to check out a password from the password store.
 * 
 * 
 * Parameters:  
 * 
 * <code>passwordStoreName</code> the name of the password store
 * <code>entryName</code> the name of the entry
 * <code> duration</code> check out duration
 *
 */
public class CheckOutAction extends ServerRelatedAction<CredentialImpl> {

    private static final int DEFAULT_LEASE_DURATION = 8;

    private String           passwordStoreName;
    private String           entryName;
    private String           appInstanceName;
    private int              duration;

    public CheckOutAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String passwordStoreName, String entryName,
            String appInstanceName) {
        this(serverProxy, authenticationStrategy, passwordStoreName, entryName, appInstanceName, DEFAULT_LEASE_DURATION);
    }

    public CheckOutAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String passwordStoreName, String entryName,
            String appInstanceName, int duration) {
        super(serverProxy, authenticationStrategy);
        this.passwordStoreName = passwordStoreName;
        this.entryName = entryName;
        this.appInstanceName = appInstanceName;
        this.duration = duration;
    }

    @Override
    public CredentialImpl executeImpl() throws ExecutionException {
        //Step 1: get the list of all entitlements
        List<CredentialEntitlement> entitlements = this.serverProxy.credential().getEntitlements(this.passwordStoreName);

        //Step 2: verify if there is an entitlement with the given name
        String id = null;

        for (CredentialEntitlement e : entitlements) {
            if (isDesiredEntitlement(e, this.entryName)) {
                id = e.getID();
                break;
            }
        }

        if (id == null) {
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_NO_VALID_ENTITLEMENT");
        }

        //Step 3: get credential
        CredentialImpl cred = this.serverProxy.credential().getCredential(id, this.appInstanceName, this.duration);

        return cred;
    }

    private boolean isDesiredEntitlement(CredentialEntitlement e, String credentialsName) {
        if (credentialsName == null || credentialsName.isEmpty()) {
            return !e.isPool();
        }

        return !e.isPool() && e.getName().equalsIgnoreCase(credentialsName);
    }

}
