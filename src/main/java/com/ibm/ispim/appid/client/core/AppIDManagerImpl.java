package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.api.AppIDManager;
import com.ibm.ispim.appid.client.api.Credential;
import com.ibm.ispim.appid.client.core.credentialCache.Cache;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.fingerprint.Fingerprint;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.model.CredentialImpl;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.utils.FingerprintUtils;
import com.ibm.ispim.appid.client.utils.LogUtil;
import com.ibm.ispim.appid.client.utils.PersistentStorage;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AppIDManagerImpl {

    private URL                           serverURL;
    private String                        sslKeystorePath;
    private String                        sslKeystorePassword;
    private String                        appInstanceName;
    private String                        oauthTokensPath;
    private String                        workspace;
    private String                        groupID;
    private AppInstance.IntegrationType   integrationType;

    private OAuth20AuthenticationStrategy authenticationStrategy;
    private PIMServerProxy                serverProxy;

    private final String                  DEFAULT_KEYSTORE_PASSWORD = "whatever";

    private static Log                    log                       = LogFactory.getLog(AppIDManagerImpl.class);

    public AppIDManagerImpl() {
        this.serverProxy = new PIMServerProxy();
    }

    public AppIDManagerImpl setServerURL(URL url) {
        this.serverURL = url;

        return this;
    }

    public AppIDManagerImpl setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;

        return this;
    }

    public AppIDManagerImpl setWorkspace(String workspace) {
        this.workspace = workspace;

        return this;
    }

    public AppIDManagerImpl setGroupId(String groupId) {
        this.groupID = groupId;

        return this;
    }

    public AppIDManagerImpl setIntegrationType(AppInstance.IntegrationType type) {
        this.integrationType = type;

        return this;
    }

    /*
     * Prepares the workspace and logging, configures the server proxy
     * with the keystore stored in the workspace and sets up the
     * OAuth 2.0 authentication strategy.
     */
    public void init() throws WorkflowFailureException {
        if (!PersistentStorage.prepareWorkspace(workspace)) {
            throw new WorkflowFailureException("");
        }

        try {
            LogUtil.init(workspace);
        } catch (IOException e) {
            throw new WorkflowFailureException("");
        }
        this.sslKeystorePath = PersistentStorage.getKeystorePath(workspace);
        this.sslKeystorePassword = DEFAULT_KEYSTORE_PASSWORD;
        this.oauthTokensPath = PersistentStorage.getTokenStorePath(workspace);

        serverProxy.setParams(serverURL, sslKeystorePath, sslKeystorePassword, true);
        authenticationStrategy = new OAuth20AuthenticationStrategy(appInstanceName, oauthTokensPath, this.groupID, integrationType);
    }

    /*
     * Returns credential object for the corresponding account managed in PIM
     * 
     * @param serviceURI .. name of the endpoint
     * 
     * @param username .. username of the user managed in the service
     * 
     * @return credential object 
     */
    private CredentialImpl getCredentialFromServer(String serviceURI, String username) throws ExecutionException {
        synchronized (AppIDManagerImpl.class) {
            CredentialImpl ret;
            reInitServerProxy();
            CheckOutAction action = new CheckOutAction(this.serverProxy, this.authenticationStrategy, serviceURI, username, this.appInstanceName);

            try {
                ret = action.execute();
            } finally {
                tearDownServerProxy();
            }
            return ret;
        }
    }

    /*
     * Returns credential object for the corresponding account managed in PIM
     * 
     * @param serviceURI .. name of the endpoint
     * 
     * @param username .. username of the user managed in the service
     * 
     * @param type .. type of the cache option
     * 
     * @return credential
     */
    public Credential getCredential(String serviceURI, String username, AppIDManager.CacheOption type) throws ExecutionException {

        if (username == null) {
            username = "";
        }

        try {
            LogUtil.init(workspace);
        } catch (IOException e) {

        }

        try {
            if (type == AppIDManager.CacheOption.NO_CACHE) {
                return getCredentialFromServer(serviceURI, username);
            } else if (type == AppIDManager.CacheOption.CACHE_FIRST) {
                return getCredentialCacheFirst(serviceURI, username);
            } else { /*CacheOption.SERVER_FIRST*/
                return getCredentialServerFirst(serviceURI, username);
            }

        } catch (ExecutionException e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /*
     * Returns credential object for the corresponding account managed in PIM
     * The server will be only contacted if there is no credential in the local cache
     * 
     * @param serviceURI .. name of the endpoint
     * 
     * @param username .. username of the user managed in the service
     * 
     * @return credential object 
     */
    private Credential getCredentialCacheFirst(String serviceURI, String username) throws ExecutionException {
        try {
            Fingerprint fp = FingerprintUtils.generateFingerprint(this.groupID);

            synchronized (AppIDManagerImpl.class) {
                Credential cached = Cache.getCache().getCredential(this.appInstanceName, fp, serviceURI, username, false);

                if (cached != null) {
                    return cached;
                }

                try {
                    cached = Cache.getCache().updateCredential(this.appInstanceName, fp, serviceURI, getCredentialFromServer(serviceURI, username));
                } catch (CommunicationException e) {
                    cached = Cache.getCache().getCredential(this.appInstanceName, fp, serviceURI, username, true);
                    if (cached == null) {
                        throw e;
                    }
                    log.info("Commnunication exception happened. Get a stale credential (obtained at " + cached.getProperty("creation_time") + ") from local cache.");
                }
                return cached;
            }
        } catch (Cache.ValidationException e1) {
            log.error("Failed to get credential from the cache. Fingerprint prensented by the retriever does not match the one stored.");
            return null;
        }

    }

    /*
     * Returns credential object for the corresponding account managed in PIM.
     * The server will be always contacted first to try to get a freshly minted credential.
     * In case of any communication errors retrieval of a stale credential will be attempted. 
     * 
     * @param serviceURI .. name of the endpoint
     * 
     * @param username .. username of the user managed in the service
     * 
     * @return credential object 
     */
    private Credential getCredentialServerFirst(String serviceURI, String username) throws ExecutionException {
        Fingerprint fp = FingerprintUtils.generateFingerprint(this.groupID);

        synchronized (AppIDManagerImpl.class) {
            try {
                try {
                    CredentialImpl cred = getCredentialFromServer(serviceURI, username);
                    return Cache.getCache().updateCredential(this.appInstanceName, fp, serviceURI, cred);
                } catch (CommunicationException e) {
                    Credential cred = Cache.getCache().getCredential(this.appInstanceName, fp, serviceURI, username, true);
                    if (cred == null) {
                        throw e;
                    }
                    log.info("Commnunication exception happened. Get credential (obtained at " + cred.getProperty("creation_time") + ") from local cache.");
                    return cred;
                }
            } catch (Cache.ValidationException ex) {
                log.error("Failed to get credential from the cache. Fingerprint prensented by the retriever does not match the one stored.");
                return null;
            }
        }
    }

    /**
     * Initializes server proxy if it does not exist
     */
    private void reInitServerProxy() {
        if (this.serverProxy == null) {
            this.serverProxy = new PIMServerProxy();
            this.serverProxy.setParams(this.serverURL, this.sslKeystorePath, this.sslKeystorePassword, true);
        }
    }

    /**
     * Closes connections to server and drops the proxy, so that the next call makes a new one
     */
    private void tearDownServerProxy() {
        if (this.serverProxy != null) {
            this.serverProxy.close();
            this.serverProxy = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        tearDownServerProxy();
        super.finalize();
    }

}
