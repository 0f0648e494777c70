/*
 * Builds Fingerprint objects that describe the running process: OS user, host name, time zone,
 * current time, user and OS system properties and the machine's non-loopback network addresses,
 * plus optionally a Base64 SHA-512 hash of one class file and a jar: URI pointing at it. Every
 * public generator starts from generateFingerprintBasic, sets the group, then fills the binary
 * fields from a class inside a named JAR, a class found through this class's loader, the first
 * caller outside the client package, or a constant picked by integration type. isBinaryPathValid
 * is a separate check that a JAR contains a class. The only static state is the logger and the
 * constants.
 */
package com.ibm.ispim.appid.client.utils;

import com.ibm.ispim.appid.client.fingerprint.Fingerprint;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintBinaryHashInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintNetworkInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintOsInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintUserInfo;
import com.ibm.ispim.appid.client.model.AppInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FingerprintUtils {
	private static Log logger = LogFactory.getLog(FingerprintUtils.class.getName());
	/**
	 * Used both as the MessageDigest algorithm name and as the algorithm label stored with
	 * computed hashes, so the two always agree.
	 */
	private static final String HASH_ALGO = "SHA-512";
	/**
	 * Label recorded in place of a real algorithm when the hash is one of the fixed constants
	 * below rather than a digest of code.
	 */
	private static final String FIXED_HASH_ALGO = "CONSTANT";
	private static final String CLT_FIXED_HASH = "30C7D9851769AC42639113E26FC6D69C9AF6C623FF19A5D80E807E07742B1A3D";
	private static final String DATA_SOURCE_FIXED_HASH = "833F5911A9500726B397F9EFC85D8E725310CAD5887175C2D5AE04925928EF46";
	
	/**
	 * Returns the Base64 SHA-512 digest of the class's .class entry in the JAR, or null if the JAR
	 * cannot be opened, the class name is null or empty, the entry is missing, or reading or
	 * hashing fails.
	 */
	private static String computeBinaryHash(String jarFilePath, String className) {
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jarFilePath);
		} catch (IOException e) {
			logger.warn("Error occurred while locating the binary " + jarFilePath, e);
		}

		if (jarFile == null || className == null || className.isEmpty())
			return null;
		// Converts a dotted class name to its entry name, e.g. com.x.A becomes com/x/A.class,
		// which is compared exactly against each entry in a linear scan.
		final String CLASSNAME = className.replace('.', '/') + ".class";
		Enumeration<JarEntry> jarEntries = jarFile.entries();
		JarEntry classFileEntry = null;
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement();
			if (!jarEntry.getName().equals(CLASSNAME))
				continue;
			classFileEntry = jarEntry;
			break;
		}
		
		String resultHashString = null;
		if (classFileEntry != null) {
			InputStream jInStr = null;
			try {
				jInStr = jarFile.getInputStream(classFileEntry);
				resultHashString = getDigestString(getBytesFromInputStream(jInStr), HASH_ALGO);
			} catch (IOException e) {
				logger.warn("Error occurred while reading entry " + classFileEntry.getName() + " in the jarfile " + jarFilePath, e);
			} catch (NoSuchAlgorithmException e) {
				logger.warn("Error occurred while generating the hash of the entry " + classFileEntry.getName() + " in the jarfile " + jarFilePath, e);
			} finally {
				if (jInStr != null) {
					try {
						jInStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Runs whether or not the entry was found or hashed, so the archive is released on every
		// path that reaches here.
		try {
			jarFile.close();
		} catch (IOException e) {}  // suppress
		return resultHashString;
	}
	
	/**
	 * Rethrows an unknown algorithm after logging, so callers decide what a missing digester
	 * means; the raw digest bytes are returned Base64-encoded.
	 */
	private static String getDigestString(byte[] binary, 
			String algo) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algo);
		} catch (NoSuchAlgorithmException e) {
			logger.warn("Cannot initialize the digester for this algorithm : " + algo);
			throw e;
		}
		
		return Base64.encodeBase64String(md.digest(binary));
	}
	
	/**
	 * Reads the stream to its end in 4096-byte chunks; if a read fails, the bytes gathered so far
	 * are returned instead of an exception.
	 */
	private static byte[] getBytesFromInputStream(InputStream stream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int n;
		byte[] chunk = new byte[4096];
		
		try {
			while ((n = stream.read(chunk, 0, chunk.length)) != -1) {
				buffer.write(chunk, 0, n);
			}
		} catch (IOException e) {
			logger.warn("Error reading from inputstream.", e);
		}
		
		try {
			buffer.flush();
		} catch (IOException e) {
			logger.warn("Error flushing the buffer.", e);
		}
		
		return buffer.toByteArray();
	}
	
	private static FingerprintUserInfo getUserProperties() {
		return new FingerprintUserInfo(System.getProperty("user.dir", ""),
							System.getProperty("user.home", ""),
							System.getProperty("user.language", ""),
							System.getProperty("user.country", ""));
	}
	
	private static FingerprintOsInfo getOsProperties() {
		return new FingerprintOsInfo(System.getProperty("os.name", ""),
								System.getProperty("os.version", ""),
								System.getProperty("os.arch", ""));
	}
	
	/**
	 * Returns null if the interface list cannot be obtained, in which case the host-resolved
	 * addresses are not used either. Otherwise it holds one entry per non-loopback interface
	 * address, followed by resolved host addresses not bound to any interface.
	 */
	private static List<FingerprintNetworkInfo> getNetworkProperties(String hostName) {
		List<FingerprintNetworkInfo> networkInfos = new ArrayList<FingerprintNetworkInfo>();
		
		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.debug("Error getting network interfaces list.", e);
			return null;
		}
		
		// Resolve host addresses
		List<InetAddress> iaddrs = new ArrayList<InetAddress>();
		try {
			iaddrs = new ArrayList<InetAddress>(Arrays.asList(InetAddress.getAllByName(hostName)));
		} catch (UnknownHostException e) {
			logger.warn("Error fetching ip address for host : " + hostName, e);
		}
		
		if (netInterfaces != null) {
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface netInt = netInterfaces.nextElement();
				Enumeration<InetAddress> inetAddrs = netInt.getInetAddresses();
				while (inetAddrs.hasMoreElements()) {
					InetAddress iaddr = inetAddrs.nextElement();
					
					// Removing addresses that also appear on a local interface leaves iaddrs with
					// only addresses the host name resolves to but no interface carries; this
					// happens before the loopback check, so loopback matches are also removed.
					if (iaddrs.contains(iaddr)) {
						iaddrs.remove(iaddr);
					}
					
					if (iaddr.isLoopbackAddress())
						continue;
					
					String macStr = null;
					try {
						StringBuilder sb = new StringBuilder();
						byte[] mac = netInt.getHardwareAddress();
						// Interfaces without a hardware address keep a null MAC
						if (mac != null) {
							for (int i = 0; i < mac.length; i++) {
								// Formats each byte as two uppercase hex digits joined by dashes,
								// e.g. bytes 0x00, 0x1A, 0x2B give 00-1A-2B; an empty address
								// array gives an empty string.
								sb.append(String.format("%02X%s", 
										mac[i], 
										(i < mac.length - 1) ? "-" : ""));
							}
						macStr = sb.toString();
						}
					} catch (SocketException e) {
						logger.debug("Error getting network interface hardware address.", e);
					}
					FingerprintNetworkInfo fpNetInfo = new FingerprintNetworkInfo(iaddr.getHostAddress(),
																			macStr,
																			iaddr.isLinkLocalAddress(),
																			iaddr.isMulticastAddress(),
																			iaddr.isSiteLocalAddress(),
																			netInt.getName());
					networkInfos.add(fpNetInfo);
				}
			}
		}
		
		// Addresses known only from name resolution have no interface, so their MAC and interface
		// name are left null.
		for (InetAddress iaddr : iaddrs) {
			if (iaddr.isLoopbackAddress())
				continue;
			FingerprintNetworkInfo fpNetInfo = new FingerprintNetworkInfo(iaddr.getHostAddress(),
					null,
					iaddr.isLinkLocalAddress(),
					iaddr.isMulticastAddress(),
					iaddr.isSiteLocalAddress(),
					null);
			networkInfos.add(fpNetInfo);
		}
		return networkInfos;
	}
	
	/**
	 * Uses the Java resolver first and falls back to SystemUtil.getHostnameNative only when that
	 * yields null or an empty name.
	 */
	private static String getHostname() {
		// Discover host name
				String hostName = null;
				try {
					hostName = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e1) {
					logger.warn("Error occurred while getting the hostname.", e1);
				}
				
				if (hostName == null || hostName.isEmpty()) {
					hostName = SystemUtil.getHostnameNative();
				}
		return hostName;
	}
	
	/**
	 * Fills everything that does not depend on a binary; group, file path and binary hash start
	 * null for the public generators to set. The timestamp is milliseconds since the epoch at the
	 * time of the call.
	 */
	private static Fingerprint generateFingerprintBasic() {
		String userName = SystemUtil.getCurrentOSUser();
		String hostName = getHostname();
		String hostTz = System.getProperty("user.timezone", "");
		// initialize the fingerprint with whatever info is known at this point.
		return new Fingerprint(userName,
								hostName, 
								null,                              // group
								hostTz,
								new Date().getTime(),              // timestamp
								null,									// file path
								null,												// binary hash
								getUserProperties(),              	// user props
								getNetworkProperties(hostName),     // Network props
								getOsProperties());       			// OS properties
	}
	
	/**
	 * Group 1 captures the JAR path after the leading jar:file:/ without its .jar suffix, and
	 * group 2 captures the entry path without .class.
	 */
	private static final Pattern JAR_URI_PATTERN = Pattern.compile("jar\\:file\\:\\/(.*).jar!\\/(.*).class");
	/**
	 * Returns the input unchanged if it does not match the pattern or the path cannot be
	 * canonicalised. Example on Windows: jar:file:/C:/app/../lib/a.jar!/com/x/A.class gives
	 * C:/app/../lib/a.jar, canonicalised to C:\lib\a.jar, rewritten as
	 * jar:file:/C:/lib/a.jar!/com/x/A.class.
	 */
	private static String getResolvedJarPath(final String classUri) {
		String resolvedClassUri = classUri;
		Matcher matcher = JAR_URI_PATTERN.matcher(classUri);
		if (matcher.matches()) {
			String extractedJarPath = matcher.group(1) + ".jar";
			String extractedClassName = matcher.group(2);
			try {
				// strip the jarPath of any relative paths if necessary
				String canonicalJarPath = new File(extractedJarPath).getCanonicalPath();
				if (canonicalJarPath != null && !canonicalJarPath.isEmpty() && extractedClassName != null && !extractedClassName.isEmpty()) {
					canonicalJarPath = canonicalJarPath.replace("\\", "/");  // Replace any windows file separator character by unix style file separators
					if (canonicalJarPath.startsWith("/")) // Strip any preceding file separator character, as it will be appended in the String.format below
						canonicalJarPath = canonicalJarPath.substring(1, canonicalJarPath.length());
					resolvedClassUri = String.format("jar:file:/%s!/%s.class", canonicalJarPath, extractedClassName.replace('.', '/'));
				}
			} catch (IOException e) {
				logger.warn("Classpath cannot be resolved. Using the raw JAR filepath instead", e);
			}
		}
		return resolvedClassUri;
	}
	
	/**
	 * Generates a fingerprint with the binary hash and resolved path of the given class
	 * inside the given JAR file, when the class can be found there.
	 */
	public static Fingerprint generateFingerprint(String groupName, String jarFilePath, String className) {
		// The network, OS and user data are gathered on every call, so two calls made at different
		// times differ at least in their timestamps.
		Fingerprint fp = generateFingerprintBasic();
		fp.setGroup(groupName);
		if (jarFilePath != null && !jarFilePath.isEmpty()) {
			String hash = computeBinaryHash(jarFilePath, className);
			// The path is set only together with a hash, so a fingerprint never carries a binary
			// path without the digest that goes with it.
			if (hash != null) {
				fp.setBinaryHash(new FingerprintBinaryHashInfo(hash, HASH_ALGO));
				// The URI is built from the caller's JAR path and then canonicalised by
				// getResolvedJarPath, so relative segments in jarFilePath are resolved.
				fp.setBinaryPath(getResolvedJarPath(String.format("jar:file:/%s!/%s.class", jarFilePath, className.replace('.', '/'))));
			}
		}
		
		return fp;
	}
	
	/**
	 * Generates a fingerprint carrying the given fixed hash instead of a computed class hash.
	 */
	public static Fingerprint generateFingerprintWithFixedHash(String groupName, String hash) {
		Fingerprint fp = generateFingerprintBasic();
		fp.setGroup(groupName);
		// The hash is stored as given, including null, always under the CONSTANT label.
		fp.setBinaryHash(new FingerprintBinaryHashInfo(hash, FIXED_HASH_ALGO));
		
		return fp;
	}
	
	/**
	 * Looks the class up through this class's own class loader instead of a given JAR, hashes its
	 * bytes and records its resolved location; if any step fails, including a class that cannot be
	 * found, the exception is swallowed and the fingerprint carries no binary fields.
	 */
	public static Fingerprint generateFingerprint(String groupName, String className) {
		String binaryPath = null;
		String binaryHashString = null;
		//Discover the path to the class file from the classpath itself
		InputStream classStream = FingerprintUtils.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class");
		URL location = FingerprintUtils.class.getResource('/' + className.replace('.', '/') + ".class");
		
		//Attempt to generate a binary hash of the resource
		try {
			binaryHashString = getDigestString(getBytesFromInputStream(classStream), HASH_ALGO);
			classStream.close();
			if (binaryHashString != null) {
				binaryPath = getResolvedJarPath(location.toString());				
			}
		} catch (Exception e1) {
		}
		
		Fingerprint fp = generateFingerprintBasic();
		fp.setGroup(groupName);
		// Both fields are set only when a resolved path was produced, and that happens only after
		// the hash was computed.
		if (binaryPath != null && !binaryPath.isEmpty()) {
			fp.setBinaryPath(binaryPath);
			fp.setBinaryHash(new FingerprintBinaryHashInfo(binaryHashString, HASH_ALGO));
			
		}
		
		return fp;
	}
	
	public static Fingerprint generateFingerprintWithoutBinaryInfo(String groupName, AppInstance.IntegrationType integrationType) {
		// Integration types other than CLT and DATA_SOURCE map to a null hash, so the fingerprint
		// then records a null hash under the CONSTANT label.
		return generateFingerprintWithFixedHash(groupName, getFixedHash(integrationType));
	}
	
	/*
	 * Generates a fingerprint of the first class on the call stack that lies outside this
	 * client package. If there is none, the outermost stack frame is used instead.
	 */
	public static Fingerprint generateFingerprint(String groupName) {
		String binaryPath = null;
		String binaryHashString = null;
		// The exception is never thrown; it is created only to capture the current call stack,
		// whose first frames are this method and its callers.
		Exception exception = new Exception("this is not an exception");
		// get the stack trace
		StackTraceElement[] strace = exception.getStackTrace();
		StackTraceElement straceEle = null;
		//traverse & exclude entries from the fingerprint package
		if (strace != null && strace.length >= 2) {
			for (StackTraceElement st : strace) {
				String className = st.getClassName();
				String thisPkgName = FingerprintUtils.class.getPackage().getName();
				// With this class in com.ibm.ispim.appid.client.utils, the prefix becomes
				// com.ibm.ispim.appid.client, so frames from any class under the client package
				// are skipped.
				thisPkgName = thisPkgName.substring(0, thisPkgName.lastIndexOf("."));//Strip the utils sub package
				logger.trace("thisPkgName : " + thisPkgName);
				if (className.startsWith(thisPkgName))
					continue;
				logger.trace("Found match : " + className);
				straceEle = st;
				break;
			}
			
			// If every frame lies inside the client package, the last frame, the outermost caller,
			// is fingerprinted instead.
			if (straceEle == null) {
				straceEle = strace[strace.length-1];
				logger.trace("Setting default caller.");
			}
		} 
	
		if (straceEle != null) {
				boolean isMethodNative = straceEle.isNativeMethod();
				String className = straceEle.getClassName();
				String methodName = straceEle.getMethodName();
				String fileName = straceEle.getFileName();
				int lineNumber = straceEle.getLineNumber();

				//Discover the path to the class file from the classpath itself
				InputStream classStream = FingerprintUtils.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class");
				URL location = FingerprintUtils.class.getResource('/' + className.replace('.', '/') + ".class");
				logger.trace("class info : " + className + "." + methodName + "_" + fileName + ":" + lineNumber + "." + isMethodNative);
				//Attempt to generate a binary hash of the resource
				try {
					binaryHashString = getDigestString(getBytesFromInputStream(classStream), HASH_ALGO);
					classStream.close();
					if (binaryHashString != null) {
						// Unlike the other overloads, the location URL is stored as returned,
						// without going through getResolvedJarPath.
						binaryPath = location.toString();					}
				} catch (Exception e1) {
				}
				
			}
			
		
		Fingerprint fp = generateFingerprintBasic();
		fp.setGroup(groupName);
		if (binaryPath != null && !binaryPath.isEmpty()) {
			fp.setBinaryPath(binaryPath);
			fp.setBinaryHash(new FingerprintBinaryHashInfo(binaryHashString, HASH_ALGO));
		}
		
		return fp;
	}
	

	/**
	 * Method to process a given JAR and looks for the specified class. This method does not validate any hashes.
	 * @param jarFilePath path of the JAR file to search
	 * @param className fully qualified name of the class to look for
	 * @return true if the class was found in the JAR
	 */
	public static boolean isBinaryPathValid(String jarFilePath, String className) {
		// Stays false for null or empty arguments, for a JAR that cannot be opened, and for a JAR
		// without the entry; only an exact entry-name match sets it.
		boolean result = false;
		if (jarFilePath == null || jarFilePath.isEmpty()
				|| className == null || className.isEmpty())
			return result;

		final String CLASSNAME = className.replace('.', '/') + ".class";

		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jarFilePath);
			Enumeration<JarEntry> jarEntries = jarFile.entries();
			while (jarEntries.hasMoreElements()) {
				JarEntry jarEntry = jarEntries.nextElement();
				if (!jarEntry.getName().equals(CLASSNAME))
					continue;
				result = true;
				break;
			}

		} catch (IOException e) {
			logger.warn("Error occurred while locating the binary " + jarFilePath + "\n." + e.getMessage());
		} finally {
			// Closing in finally releases the archive after both a successful scan and a failed
			// one.
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					logger.warn("Error occurred while closing the archive" + jarFilePath + "\n." + e.getMessage());
				}
			}
		}

		return result;
	}
	
	/**
	 * Maps an integration type to its stored constant; any other type, or null, gives null.
	 */
	private static String getFixedHash(AppInstance.IntegrationType integrationType) {
		String hash = null;
		if (integrationType == AppInstance.IntegrationType.CLT) {
			hash = CLT_FIXED_HASH;
		} else if (integrationType == AppInstance.IntegrationType.DATA_SOURCE) {
			hash = DATA_SOURCE_FIXED_HASH;
		}
		return hash;
	}
}
