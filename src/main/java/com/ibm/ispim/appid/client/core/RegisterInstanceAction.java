/*
 * Registers a new app instance on the server and stores the OAuth token obtained for it.
 * executeImpl reads the admin domain global id and finds or creates the application role. It then
 * submits an app instance linked to that role and carrying a machine fingerprint, and reads back
 * the result of the request. Next it obtains a token with the given user's credentials and
 * persists it under the workspace token path. isFirstInstance decides whether the role must be new
 * or must already exist.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.fingerprint.Fingerprint;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.model.Request;
import com.ibm.ispim.appid.client.model.Token;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.serviceProxies.RoleServiceProxy;
import com.ibm.ispim.appid.client.utils.FingerprintUtils;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.PersistentStorage;
import com.ibm.ispim.appid.client.utils.StringProvider;
import com.ibm.ispim.appid.client.utils.TokenStore;

public class RegisterInstanceAction extends ServerRelatedAction<AppInstance> {

    private String                      applicationName;
    private AppInstance.IntegrationType type;
    private String                      appInstanceName;
    private String                      appInstanceDescription;
    private String                      username;
    private String                      password;
    private String                      tokenPath;
    private String                      groupID;
    private String                      binaryPath;
    private String                      binaryClassName;
    private String                      systemUserName;

    /**
     * True when this is an application's first instance. In that case the role is created and must
     * not exist yet; otherwise the role must already exist.
     */
    private boolean                     isFirstInstance;

    public RegisterInstanceAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String applicationName, AppInstance.IntegrationType type,
            String appInstanceName, String appInstanceDescription, String username, String password, String workspacePath, String groupID, String binaryPath,
            String binaryClassName, String systemUserName, boolean isFirstInstance) {
        super(serverProxy, authenticationStrategy);
        this.applicationName = applicationName;
        this.type = type;
        this.appInstanceName = appInstanceName;
        this.appInstanceDescription = appInstanceDescription;
        this.username = username;
        this.password = password;
        // Only the token store path is kept; it is derived from the workspace at construction.
        this.tokenPath = PersistentStorage.getTokenStorePath(workspacePath);
        this.binaryClassName = binaryClassName;
        this.binaryPath = binaryPath;
        this.groupID = groupID;
        this.isFirstInstance = isFirstInstance;
        this.systemUserName = systemUserName;
    }

    @Override
    protected AppInstance executeImpl() throws ExecutionException {
        // The admin domain id serves both as the parent of a newly created role and as the admin
        // domain of the new instance.
        String adminDomainGlobalId = this.serverProxy.getGlobalId();

        String roleHref = getApplicationRole(applicationName, adminDomainGlobalId).getSelfLink();
        AppInstance instance = createAppInstance(adminDomainGlobalId, roleHref);
        // The token is requested only after the creation request succeeded, because
        // createAppInstance throws otherwise. It is obtained for the name of the instance just
        // registered.
        Token token = downloadToken(this.username, this.password, instance);

        saveTokens(token);

        return instance;
    }

    private AppInstance createAppInstance(String adminDomainGlobalId, String roleHref) throws ExecutionException {
        Fingerprint fp = null;

        // SDK fingerprints take the binary path and class name. Every other type, including null,
        // uses the variant without binary info, built from the group id and the type.
        if (this.type == AppInstance.IntegrationType.SDK) {
            fp = FingerprintUtils.generateFingerprint(groupID, binaryPath, binaryClassName);
        } else {
            fp = FingerprintUtils.generateFingerprintWithoutBinaryInfo(groupID, type);
        }

        // A non-empty system user name overrides the user name in the fingerprint. When it is null
        // or empty, whatever the generator set is kept.
        if (systemUserName != null && !systemUserName.isEmpty()) {
            fp.setUserName(systemUserName);
        }
        ConsoleIO.nonProductionLog(fp.toString());

        // The fingerprint goes to the server in its string form, after any user-name override has
        // been applied.
        AppInstance instance = AppInstance.custom().setName(this.appInstanceName).setDescription(this.appInstanceDescription)
                .setAdminDomainId(adminDomainGlobalId).setType(this.type).setRoleLink(roleHref).setFingerPrint(fp.toString()).build();

        //Create the app instance
        String requestId = this.serverProxy.appInstance().create(instance);

        ConsoleIO.info(StringProvider.getString("info_creation_request_submitted").replace("$1", instance.getName()));

        // The outcome is read from the Request returned for the creation request id. On failure
        // the reason appears only in verbose output, and the thrown error names the instance.
        Request request = waitUntilRequestIsProcessed(requestId);

        if (!request.isSuccessful()) {
            ConsoleIO.verbose("App instance creation request was not fulfilled. " + "Reason: " + request.getMessage());
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_APP_INSTANCE_CREATION_FAILED", this.appInstanceName);
        } else {
            ConsoleIO.verbose("Creating app instance succeeded.");
        }

        //The request was successful, return the submitted instance
        return instance;
    }

    private Token downloadToken(String username, String password, AppInstance instance) throws ExecutionException {
        HttpService.Response res = this.serverProxy.oAuthToken().obtain(username, password, instance.getName());
        // The token records the instance name and the server host from the proxy URL, the same
        // tagging GetOAuthTokenAction applies.
        return Token.getFromRawJson(res.getBody()).setAppInstanceName(instance.getName()).setServer(this.serverProxy.getURL().getHost());
    }

    private void saveTokens(Token token) throws WorkflowFailureException {
        TokenStore ts = new TokenStore();
        ts.add(token);

        ts.persist(this.tokenPath, this.appInstanceName);
    }

    private RoleServiceProxy.RoleResponse getApplicationRole(String roleName, String adminDomainGlobalId) throws ExecutionException {

        // The search result decides the branch, with null meaning no such role. A first instance
        // with no role creates one. A first instance whose role already exists fails with the
        // already-exists error, and a later instance with no role fails with the does-not-exist
        // error.
        RoleServiceProxy.RoleResponse role = this.serverProxy.role().search(roleName);

        if (isFirstInstance) {
            if (role != null) {
                //Role with the specified name already exists - this is an error
                ConsoleIO.verbose("ERROR: Role " + roleName + " already exists [" + role.getSelfLink() + "]");
                throw new WorkflowFailureException("APPID_CLIENT_ERROR_APPLICATION_ALREADY_EXISTS", roleName);
            } else {
                return createApplicationRole(roleName, adminDomainGlobalId);
            }
        } else {
            if (role == null) {
                //Role with the specified name does not exist - this is an error
                throw new WorkflowFailureException("APPID_CLIENT_ERROR_APPLICATION_DOES_NOT_EXIST", roleName);
            }

        }
        return role;

    }

    private RoleServiceProxy.RoleResponse createApplicationRole(String roleName, String adminDomainGlobalId) throws ExecutionException {
        // The new role takes the application name as both its name and its access name, with the
        // admin domain as parent. The builder's result is cast back to RoleRequest before it is
        // sent.
        RoleServiceProxy.RoleRequest role = (RoleServiceProxy.RoleRequest) RoleServiceProxy.RoleRequest.custom().setDefaults().setName(roleName)
                .setAccessName(roleName).setParentId(adminDomainGlobalId).build();
        return this.serverProxy.role().create(role);
    }

}
