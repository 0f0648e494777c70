/*
 * checkCertInstall handshakes with the server through a RecordingTrustManager that wraps a trust
 * manager built from the workspace keystore, so it learns both the chain the server presents and
 * whether the keystore already trusts it. The leaf must match the host either way; an untrusted
 * leaf is then stored under host:port once the user agrees or silentlyInstall is set, and the
 * keystore file is rewritten. getSSLContext builds a context from the same keystore and password,
 * so it trusts what checkCertInstall saved.
 */
package com.ibm.ispim.appid.client.utils;

import com.ibm.ispim.appid.client.clt.ConsoleIO;
import com.ibm.ispim.appid.client.exceptions.CommunicationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Keeps the server certificates that the user trusts in the workspace's keystore, and builds the
 * SSL context that trusts them alone.
 */
public class CertManager {

	private static final String PROTOCOL = "TLS";
	/**
	 * Milliseconds, used both as the connect timeout and as the socket read timeout during the
	 * handshake.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	/**
	 * Records the chain the server presents and, when a trust manager is given, checks it.
	 */
	private static class RecordingTrustManager implements X509TrustManager {
		private final X509TrustManager trustManager;
		/**
		 * Stays null until the server presents a chain during a handshake.
		 */
		private X509Certificate[] chain;

		RecordingTrustManager(X509TrustManager trustManager) {
			this.trustManager = trustManager;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Only used on the client side, so any client check is refused.
			throw new CertificateException();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Recorded before delegating, so the chain is kept even when the keystore rejects it;
			// handshake relies on this to tell a trust failure from a failure to get a
			// certificate.
			this.chain = chain;
			trustManager.checkServerTrusted(chain, authType);
		}
	}

	/**
	 * Connects to the server and, when the keystore does not trust its certificate yet, asks the
	 * user (or, when silentlyInstall is set, does not ask) and stores it in the keystore.
	 */
	public static void checkCertInstall(URL server, String keystorePath, char[] password, boolean silentlyInstall)
			throws CommunicationException {
		KeyStore keystore = loadKeystore(keystorePath, password);
		RecordingTrustManager recorder = new RecordingTrustManager(getTrustManager(keystore));
		boolean trusted = handshake(server, recorder);
		X509Certificate[] chain = recorder.chain;
		if (chain == null || chain.length == 0) {
			throw new CommunicationException("APPID_CLIENT_ERROR_GET_CERT_FAIL", null);
		}
		try {
			// Checked before the trusted shortcut, so even a certificate the keystore already
			// trusts must match the URL's host.
			new DefaultHostnameVerifier().verify(server.getHost(), chain[0]);
		} catch (SSLException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_CERTIFICATE_ERROR", e);
		}
		if (trusted) {
			return;
		}
		// With silentlyInstall the user is not asked; otherwise a refusal stops here and nothing
		// is saved.
		if (!silentlyInstall && !askPermission(chain[0])) {
			throw new CommunicationException("APPID_CLIENT_ERROR_INSTALL_CERTIFICATE_FAILED", null);
		}
		try {
			// The alias is host and port, so the same host on two ports gets two entries; a server
			// whose host is h on port 9443 is stored as h:9443.
			keystore.setCertificateEntry(server.getHost() + ":" + server.getPort(), chain[0]);
			File file = new File(keystorePath);
			// Creates the workspace folders, so the first save into a new workspace can open the
			// file.
			file.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// Saved with the same password it was loaded with, which later loads and
				// getSSLContext must pass.
				keystore.store(out, password);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_SAVE_TO_STORE_FAIL", e);
		}
		ConsoleIO.verbose("Certificate of " + server.getHost() + " saved to " + keystorePath);
	}

	/**
	 * An SSL context that trusts the certificates of the keystore.
	 */
	public static SSLContext getSSLContext(URL server, String keystorePath, char[] password) throws CommunicationException {
		X509TrustManager trustManager = getTrustManager(loadKeystore(keystorePath, password));
		try {
			SSLContext context = SSLContext.getInstance(PROTOCOL);
			// Null key managers mean no client certificate is offered; null randomness leaves the
			// default source.
			context.init(null, new TrustManager[] { trustManager }, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER", e);
		}
	}

	private static boolean askPermission(X509Certificate certificate) throws CommunicationException {
		ConsoleIO.info("Subject: " + certificate.getSubjectX500Principal());
		ConsoleIO.info("Issuer: " + certificate.getIssuerX500Principal());
		try {
			// The SHA-256 digest of the certificate's encoded form is shown in hex so the user can
			// compare it before agreeing.
			ConsoleIO.info("SHA-256: " + Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())));
			return ConsoleIO.getCertificateInstallPermission();
		} catch (GeneralSecurityException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_GET_CERT_FAIL", e);
		} catch (IllegalArgumentException e) {
			// silent mode: nobody to ask
			return false;
		}
	}

	/**
	 * True when the handshake succeeded with the keystore's trust, false when only the trust
	 * failed.
	 */
	private static boolean handshake(URL server, RecordingTrustManager recorder) throws CommunicationException {
		SSLSocket socket = null;
		try {
			SSLContext context = SSLContext.getInstance(PROTOCOL);
			context.init(null, new TrustManager[] { recorder }, null);
			socket = (SSLSocket) context.getSocketFactory().createSocket();
			// The handshake runs on this socket only to see the certificate, and the socket is
			// always closed afterwards.
			socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), CONNECT_TIMEOUT);
			socket.setSoTimeout(CONNECT_TIMEOUT);
			// Starting the handshake is what calls the recorder's checkServerTrusted.
			socket.startHandshake();
			return true;
		} catch (UnknownHostException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_UNKNOWN_SERVER", e);
		} catch (SSLException e) {
			// An SSL failure with no recorded chain means no certificate was received; with a
			// chain, only the keystore's trust failed.
			if (recorder.chain == null) {
				throw new CommunicationException("APPID_CLIENT_ERROR_GET_CERT_FAIL", e);
			}
			return false;
		} catch (IOException e) {
			// Any other I/O failure, such as a refused connection or a timeout, is reported as an
			// unknown server.
			throw new CommunicationException("APPID_CLIENT_ERROR_UNKNOWN_SERVER", e);
		} catch (GeneralSecurityException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER", e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Loads the keystore, or an empty one when the file does not exist yet.
	 */
	private static KeyStore loadKeystore(String keystorePath, char[] password) throws CommunicationException {
		// Both are required, since they name and unlock the file that is loaded and later stored.
		if (keystorePath == null || password == null) {
			throw new CommunicationException("APPID_CLIENT_ERROR_INVALID_PARAMS", null);
		}
		File file = new File(keystorePath);
		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			if (!file.exists()) {
				// A keystore that does not exist yet starts empty, and is written to the path only
				// when a certificate is saved.
				keystore.load(null, password);
				return keystore;
			}
			InputStream in = new FileInputStream(file);
			try {
				keystore.load(in, password);
			} finally {
				in.close();
			}
			return keystore;
		} catch (IOException e) {
			// Some keystore types report a wrong password as an IOException caused by
			// UnrecoverableKeyException.
			if (e.getCause() instanceof UnrecoverableKeyException) {
				throw new CommunicationException("APPID_CLIENT_ERROR_KEYSTORE_PASSWORD", e);
			}
			// An existing file that fails to load gets the load error; a path that is not a file,
			// such as a folder, gets the invalid-path error.
			throw new CommunicationException(file.isFile() ? "APPID_CLIENT_ERROR_CANNOT_LOAD_CERT" : "APPID_CLIENT_ERROR_INVALID_KEYSTORE_PATH", e);
		} catch (GeneralSecurityException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_CANNOT_LOAD_CERT", e);
		}
	}

	private static X509TrustManager getTrustManager(KeyStore keystore) throws CommunicationException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialised with this keystore alone, so only its entries are trusted, not the
			// platform's default trust store.
			factory.init(keystore);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CommunicationException("APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER", e);
		}
		// Reached when the factory offers no X509TrustManager.
		throw new CommunicationException("APPID_CLIENT_ERROR_CANNOT_INIT_TRUST_MANAGER", null);
	}
}
