/*
 * encrypt turns UTF-8 text into Base64 of its AES ciphertext and decrypt reverses that with the
 * same key bytes; keyedHash returns Base64 of an HmacSHA256 over data, keyed with the UTF-8 bytes
 * of secret. Every failure, of any Exception type, becomes an EncryptionException.
 */
package com.ibm.ispim.appid.client.utils;

import com.ibm.ispim.appid.client.exceptions.EncryptionException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES encryption and HmacSHA256 keyed hashes of UTF-8 text, with Base64 encoded results.
 */
public class CryptoUtil {

	private static final String ENCRYPTION_ALGORITHM = "AES";
	private static final String KEYED_HASH_ALGORITHM = "HmacSHA256";
	private static final String CHARSET = "UTF-8";

	public static String encrypt(String plainText, byte[] key) throws EncryptionException {
		try {
			return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(CHARSET)));
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static String decrypt(String encrypted, byte[] key) throws EncryptionException {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(encrypted)), CHARSET);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static String keyedHash(String secret, String data) throws EncryptionException {
		try {
			Mac mac = Mac.getInstance(KEYED_HASH_ALGORITHM);
			mac.init(new SecretKeySpec(secret.getBytes(CHARSET), KEYED_HASH_ALGORITHM));
			return Base64.encodeBase64String(mac.doFinal(data.getBytes(CHARSET)));
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	/**
	 * Each call builds its own Cipher, so no cipher state is shared between calls.
	 */
	private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
		// AES accepts keys of 16, 24 or 32 bytes; any other length fails here and reaches the
		// caller as an EncryptionException.
		cipher.init(mode, new SecretKeySpec(key, ENCRYPTION_ALGORITHM));
		return cipher;
	}
}
