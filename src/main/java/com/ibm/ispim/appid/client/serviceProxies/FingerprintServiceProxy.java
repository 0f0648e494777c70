package com.ibm.ispim.appid.client.serviceProxies;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.EncryptionException;
import com.ibm.ispim.appid.client.exceptions.ExecutionException;
import com.ibm.ispim.appid.client.exceptions.JsonDataConversionException;
import com.ibm.ispim.appid.client.exceptions.ServerException;
import com.ibm.ispim.appid.client.exceptions.WorkflowFailureException;
import com.ibm.ispim.appid.client.model.ErrorInfo;
import com.ibm.ispim.appid.client.utils.HttpService;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectReader;
import org.codehaus.jackson.map.ObjectWriter;

public class FingerprintServiceProxy extends ServiceProxy{
	final static String FINGERPRINT_URL = "/rest/fingerprints";
	final static String KEYED_HASH_ALGORITHM = "HmacSHA256";
	final static String ENCRYPTION_ALGORITHM = "AES";
	final static Logger logger = Logger.getLogger(FingerprintServiceProxy.class.getName());
	// AES key used to decrypt the server challenge (placeholder value)
	final static byte[] STATIC_KEY = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00 };

	FingerprintServiceProxy(URL serverURL, HttpService httpClient) {
		super(serverURL, httpClient);
	}

	static class ServerChallenge {
		String osid;
		String challenge;

		public String getOsid() { return osid; }
		public String getChallenge() { return challenge; }

		static public ServerChallenge create(String json) throws JsonDataConversionException {
			try {
				ObjectReader reader = JacksonObjectFactory.reader(ServerChallenge.class);
				return reader.readValue(json);
			} catch (JsonProcessingException e) {
				throw new JsonDataConversionException(e);
			} catch (IOException e) {
				throw new JsonDataConversionException(e);
			}
		}
	}

	static class FingerprintVerificationRequest {
		String appInstanceName;
		String osid;
		String fingerprint;
		String hash;

		public FingerprintVerificationRequest(String appInstanceName, String osid, String fingerprint, String hash) {
			this.appInstanceName = appInstanceName;
			this.osid = osid;
			this.fingerprint = fingerprint;
			this.hash = hash;
		}

		@Override
		public String toString() {
			try {
				ObjectWriter writer = JacksonObjectFactory.writer(FingerprintVerificationRequest.class);
				return writer.writeValueAsString(this);
			} catch (JsonGenerationException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (JsonMappingException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			return "";
		}
	}

	/**
	 * This is the main entry of the verification flow. It gets a challenge from
	 * the server, answers it with the hashed fingerprint and gets the OSID back.
	 *
	 * @param appInstanceName
	 * @param fingerprint
	 * @return the OSID from the server challenge
	 * @throws ServerException
	 * @throws ExecutionException 
	 */
    public String verify(String appInstanceName, String fingerprint) throws ServerException, ExecutionException {
        
    	HttpService.Response response = httpClient.get(getServiceURL() ,null, true);
    	
    	if (response.getCode() != HttpStatus.SC_UNAUTHORIZED) {
    		ErrorInfo errorInfo = ErrorInfo.fromJson(response.getBody());
    		throw new ServerException(errorInfo, response.getCode());
    	}
    	
    	// Construct verification request
    	ServerChallenge challenge = ServerChallenge.create(response.getBody());
    	
    	FingerprintVerificationRequest verificationRequest = constructVerificationRequest(challenge, fingerprint, appInstanceName);
        
    	// Send verification request to the server
    	HttpService.Response verificationResponse = httpClient.post(getServiceURL(), verificationRequest.toString(), true);
    	
        if (verificationResponse.getCode() != HttpStatus.SC_OK) {
        	ErrorInfo errorInfo = ErrorInfo.fromJson(verificationResponse.getBody());
    		throw new ServerException(errorInfo, verificationResponse.getCode());        	
        }

        ConsoleIO.verbose("Fingerprint verification succeeded.");
        
        return verificationRequest.osid;
    }

	/**
	 * This routine constructs the fingerprint verification request.
	 *
	 * 
	 * @param challenge
	 * @param fingerprint
	 * @param appInstanceName
	 * @return
	 * @throws WorkflowFailureException 
	 */
	private FingerprintVerificationRequest constructVerificationRequest(ServerChallenge challenge, String fingerprint, String appInstanceName) throws WorkflowFailureException {
			try {
				byte[] decryptedChallenge = decrypt(STATIC_KEY, challenge.getChallenge());

				// Construct D = base64(HMAC_SHA256(challenge_auth_secret, raw fingerprint))
				String hashedFingerprint = keyedHash(decryptedChallenge, fingerprint);
				return new FingerprintVerificationRequest(appInstanceName, challenge.getOsid(), fingerprint, hashedFingerprint);
			} catch (InvalidKeyException e) {
				throw new EncryptionException(e);
			}
	}

	/**
	 * Computes HMAC_SHA256 based on the given data and key.
	 * @param SECRET_KEY
	 * @param fingerPrint
	 * @return base64 encoded hash value. Returns null when there is a NoSuchAlgorithmException.
	 * @throws InvalidKeyException
	 */
	static String keyedHash(byte[] SECRET_KEY, String fingerPrint) throws InvalidKeyException {
		try {
			Mac sha256_HMAC = Mac.getInstance(KEYED_HASH_ALGORITHM);

			// Create a new secret key
			SecretKeySpec secretKey = new SecretKeySpec(SECRET_KEY, KEYED_HASH_ALGORITHM);

			// Assign secret key to Mac instance
			sha256_HMAC.init(secretKey);
			return new String(Base64.encodeBase64(sha256_HMAC.doFinal(fingerPrint.getBytes())));

		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Decrypts base64 encoded AES data with the given key.
	 * @param key
	 * @param encrypted
	 * @return the decrypted bytes, or null when the algorithm or padding is unavailable
	 * @throws EncryptionException 
	 */
	static byte[] decrypt(byte[] key, String encrypted) throws EncryptionException {
		
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, ENCRYPTION_ALGORITHM);
			Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	
			byte[] decoded = Base64.decodeBase64(encrypted);
			return cipher.doFinal(decoded);

		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (InvalidKeyException e) {
			throw new EncryptionException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptionException(e);
		} catch (BadPaddingException e) {
			throw new EncryptionException(e);
		}
		
		return null;
	}

	@Override
	protected String getServiceBase() {
		return FINGERPRINT_URL;
	}

}
