/*
 * Obtains an OAuth token for one app instance using a username and password. The token is tagged
 * with the instance name and the server host, then written to the workspace token store and
 * returned.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.model.Token;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.PersistentStorage;
import com.ibm.ispim.appid.client.utils.TokenStore;

public class GetOAuthTokenAction extends ServerRelatedAction<Token> {

    private String username;
    private String password;
    private String appInstanceName;
    private String workspace;

    public GetOAuthTokenAction(PIMServerProxy serverProxy, IAuthenticationStrategy authenticationStrategy, String username, String password,
            String appInstanceName, String workspace) {
        super(serverProxy, authenticationStrategy);
        this.username = username;
        this.password = password;
        this.appInstanceName = appInstanceName;
        this.workspace = workspace;
    }

    @Override
    protected Token executeImpl() throws ExecutionException {
        HttpService.Response res = this.serverProxy.oAuthToken().obtain(this.username, this.password, this.appInstanceName);
        // The host is taken from the proxy URL, so the stored token records which server issued
        // it. The response body is parsed as raw JSON before it is tagged.
        Token token = Token.getFromRawJson(res.getBody()).setAppInstanceName(this.appInstanceName).setServer(this.serverProxy.getURL().getHost());

        TokenStore ts = new TokenStore();

        // A new store is created that holds only this token. It is then persisted under the app
        // instance name at the path derived from the workspace.
        ts.add(token);
        ts.persist(PersistentStorage.getTokenStorePath(this.workspace), this.appInstanceName);

        ConsoleIO.verbose("Saving oAuth token to " + PersistentStorage.getTokenStorePath(this.workspace) + " succeeded");
        return token;
    }

}
