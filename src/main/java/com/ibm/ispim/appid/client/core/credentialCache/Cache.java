package com.ibm.ispim.appid.client.core.credentialCache;

import com.ibm.ispim.appid.client.api.Credential;
import com.ibm.ispim.appid.client.fingerprint.Fingerprint;
import com.ibm.ispim.appid.client.model.CredentialImpl;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the credentials checked out in this process, by app instance, service and
 * credential user. Each entry keeps the fingerprint of the caller that stored it, and only a
 * caller with the same fingerprint may read it.
 */
public final class Cache {

    /**
     * A cached credential is fresh for as long as the lease that CheckOutAction asks for (8 hours).
     */
    private static final long FRESH_MILLIS = 8L * 60 * 60 * 1000;

    private static final Cache INSTANCE = new Cache();

    /**
     * The fingerprint presented does not match the one stored with the credential.
     */
    public static class ValidationException extends Exception {
        private static final long serialVersionUID = 1L;

        ValidationException(String message) {
            super(message);
        }
    }

    private static class Entry {
        private final String   callerId;
        private final CredentialImpl credential;

        Entry(String callerId, CredentialImpl credential) {
            this.callerId = callerId;
            this.credential = credential;
        }
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private Cache() {
    }

    public static Cache getCache() {
        return INSTANCE;
    }

    /**
     * The cached credential, or null when there is none or, unless allowStale, it is no longer
     * fresh. An empty username asks for the credential last stored for the service.
     */
    public synchronized Credential getCredential(String appInstance, Fingerprint fingerprint, String serviceURI, String username,
            boolean allowStale) throws ValidationException {
        Entry entry = entries.get(key(appInstance, serviceURI, username));
        if (entry == null) {
            return null;
        }
        if (!entry.callerId.equals(callerId(fingerprint))) {
            throw new ValidationException("The fingerprint does not match the one stored with the credential.");
        }
        long age = System.currentTimeMillis() - Long.parseLong(entry.credential.getProperty(CredentialImpl.CREATION_TIME));
        return allowStale || age < FRESH_MILLIS ? entry.credential : null;
    }

    public synchronized Credential updateCredential(String appInstance, Fingerprint fingerprint, String serviceURI,
            CredentialImpl credential) {
        Entry entry = new Entry(callerId(fingerprint), credential);
        entries.put(key(appInstance, serviceURI, credential.getUserID()), entry);
        entries.put(key(appInstance, serviceURI, ""), entry);
        return credential;
    }

    private static String key(String appInstance, String serviceURI, String username) {
        return appInstance + "\n" + serviceURI + "\n" + (username == null ? "" : username.toLowerCase());
    }

    /**
     * What names the caller in a fingerprint: its user, host, group and code. The creation time
     * and the other details are left out.
     */
    private static String callerId(Fingerprint fingerprint) {
        try {
            return JacksonObjectFactory.getDefaultObjectMapper().writeValueAsString(new Object[] { fingerprint.getUserName(),
                    fingerprint.getHostName(), fingerprint.getGroup(), fingerprint.getBinaryPath(), fingerprint.getBinaryHash() });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
