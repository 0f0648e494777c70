/*
 * Authenticates a server proxy by refreshing a stored OAuth token in exchange for a server
 * challenge tied to this machine's fingerprint. If the proxy is already marked authenticated,
 * authenticate returns at once. Otherwise it loads the instance's token from the store and fetches
 * a challenge. It decrypts the challenge and hashes it keyed with the fingerprint, then sends the
 * refresh token, fingerprint, hash and osid. Finally it saves the refreshed token back to the
 * store and logs in with the new access token. The kind of fingerprint depends on the integration
 * type given at construction.
 */
package com.ibm.ispim.appid.client.core;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.EncryptionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.AppInstance;
import com.ibm.ispim.appid.client.model.Token;
import com.ibm.ispim.appid.client.serviceProxies.ChallengeServiceProxy;
import com.ibm.ispim.appid.client.serviceProxies.FingerprintServiceProxy;
import com.ibm.ispim.appid.client.serviceProxies.PIMServerProxy;
import com.ibm.ispim.appid.client.utils.CryptoUtil;
import com.ibm.ispim.appid.client.utils.FingerprintUtils;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.TokenStore;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OAuth20AuthenticationStrategy implements IAuthenticationStrategy {

    static final byte[] STATIC_KEY  = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    static final Log logger = LogFactory.getLog(FingerprintServiceProxy.class.getName());

    private String                      appInstanceName;
    private String                      tokenStorePath;
    private String                      groupID;
    private AppInstance.IntegrationType integrationType;

    public OAuth20AuthenticationStrategy(String appInstanceName, String oAuthTokenPath, String groupID, AppInstance.IntegrationType integrationType) {
        this.appInstanceName = appInstanceName;
        this.tokenStorePath = oAuthTokenPath;
        this.groupID = groupID;
        this.integrationType = integrationType;

    }

    @Override
    public void authenticate(PIMServerProxy serverProxy) throws ExecutionException {
        // The proxy's flag makes repeated calls return immediately. It is set only after a
        // successful login below, so a failure anywhere earlier leaves it unset and the next call
        // repeats the whole exchange.
        if (serverProxy.isAuthenticated()) {
            return;
        }

        try {
            TokenStore ts = new TokenStore();
            Token token = getToken(ts, this.tokenStorePath, this.appInstanceName);

            ChallengeServiceProxy.ServerChallenge challenge = serverProxy.challenge().get(this.appInstanceName, getFingerprint());

            String fp = getFingerprint();
            // The decrypted challenge is hashed with the fingerprint as the key. The refresh
            // request then carries both the fingerprint and this hash, together with the osid from
            // the same challenge.
            String fpHash = CryptoUtil.keyedHash(CryptoUtil.decrypt(challenge.getChallenge(), STATIC_KEY), fp);

            HttpService.Response response = serverProxy.oAuthToken().refresh(token.getRefreshToken(), fp, fpHash, challenge.getOsid(), this.appInstanceName);
            token.updateWithRawToken(response.getBody());
            // The refreshed token is written back through the same store instance that loaded it,
            // before login, so the stored refresh token is replaced by the new one.
            ts.persist(this.tokenStorePath, this.appInstanceName);

            serverProxy.oAuthToken().login(token.getAccessToken());
            serverProxy.setAuthenticated();

        } catch (IOException e) {
            // Only IOException, such as failing to read the token file, is mapped to the
            // no-token-file error. Other exceptions propagate unchanged.
            throw new WorkflowFailureException("APPID_CLIENT_ERROR_NO_TOKEN_FILE_FOUND", e);
        }
    }

    private Token getToken(TokenStore ts, String oAuthTokenPath, String appInstanceName) throws JsonDataConversionException, IOException, EncryptionException {

        // init has to run first so the store is loaded from the file for this instance name before
        // getToken reads from it.
        ts.init(oAuthTokenPath, appInstanceName);
        return ts.getToken();
    }

    private String getFingerprint() {

        String fp = null;

        // SDK uses the fingerprint that includes binary information, while CLT and DATA_SOURCE use
        // the variant without it. Any other type, including null, logs an error and yields a null
        // fingerprint.
        if (this.integrationType == AppInstance.IntegrationType.SDK) {
            fp = FingerprintUtils.generateFingerprint(this.groupID).toString();
        } else if (this.integrationType == AppInstance.IntegrationType.CLT || this.integrationType == AppInstance.IntegrationType.DATA_SOURCE) {
            fp = FingerprintUtils.generateFingerprintWithoutBinaryInfo(this.groupID, this.integrationType).toString();
        } else {
            logger.error("Invalid integration type: " + this.integrationType);
            fp = null;
        }

        ConsoleIO.nonProductionLog(fp);
        return fp;
    }
}
