/*
 * Holds one snapshot of user name, host, group, timezone, creation time, binary path, binary hash
 * details, user and OS details and a list of network entries, and renders itself as JSON through
 * the writer that JacksonObjectFactory returns for this class. The full constructor stamps the
 * current format number into version, while an object built with the no-arg constructor and
 * setters keeps version at 0 until setVersion is called. Nested objects and the network list are
 * stored by reference, not copied.
 */
package com.ibm.ispim.appid.client.fingerprint;

import com.ibm.ispim.appid.client.fingerprint.info.FingerprintBinaryHashInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintNetworkInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintOsInfo;
import com.ibm.ispim.appid.client.fingerprint.info.FingerprintUserInfo;
import com.ibm.ispim.appid.client.utils.JacksonObjectFactory;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class Fingerprint {

	private static Logger logger = Logger.getLogger(Fingerprint.class.getName());
	
	/**
	 * Copied into version only by the full constructor.
	 */
	private static final int VERSION = 1;

	private String userName;
	private String hostName;
	private String group;
	private String hostTimezone;
	private long creationTime;
	private String binaryPath;
	private FingerprintBinaryHashInfo binaryHash;
	private FingerprintUserInfo user;
	private List<FingerprintNetworkInfo> network;
	private FingerprintOsInfo os;

	private int version;

	public Fingerprint() {

	}

	/**
	 * The timeTaken argument lands in creationTime, and group is stored as passed, so unlike
	 * setGroup an empty string survives here.
	 */
	public Fingerprint(String userName, String hostName, String group, String hostTimezone, long timeTaken,
			String binaryPath, FingerprintBinaryHashInfo binaryHash, FingerprintUserInfo user,
			List<FingerprintNetworkInfo> network, FingerprintOsInfo os) {
		super();
		this.userName = userName;
		this.hostName = hostName;
		this.group = group;
		this.hostTimezone = hostTimezone;
		this.creationTime = timeTaken;
		this.binaryPath = binaryPath;
		this.binaryHash = binaryHash;
		this.user = user;
		this.network = network;
		this.os = os;
		this.version = VERSION;
	}

	public String getUserName() {
		return userName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getGroup() {
		return group;
	}

	public String getHostTimezone() {
		return hostTimezone;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getBinaryPath() {
		return binaryPath;
	}

	public FingerprintBinaryHashInfo getBinaryHash() {
		return binaryHash;
	}

	public FingerprintUserInfo getUser() {
		return user;
	}

	public List<FingerprintNetworkInfo> getNetwork() {
		return network;
	}

	public FingerprintOsInfo getOs() {
		return os;
	}

	public int getVersion() {
		return version;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Empty and null both collapse to null, so after this setter getGroup returns either null or a
	 * non-empty string; for example setGroup("") leaves group null.
	 */
	public void setGroup(String group) {
		if (group == null || group.isEmpty()) {
			this.group = null;
		} else {
			this.group = group;
		}
	}

	public void setHostTimezone(String hostTimezone) {
		this.hostTimezone = hostTimezone;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setBinaryPath(String binaryPath) {
		this.binaryPath = binaryPath;
	}

	public void setBinaryHash(FingerprintBinaryHashInfo binaryHash) {
		this.binaryHash = binaryHash;
	}

	public void setUser(FingerprintUserInfo user) {
		this.user = user;
	}

	public void setNetwork(List<FingerprintNetworkInfo> network) {
		this.network = network;
	}

	public void setOs(FingerprintOsInfo os) {
		this.os = os;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Returns the JSON text, or null after logging at SEVERE when serialization fails; the two
	 * Jackson exceptions are IOException subtypes, so they must be caught before the IOException
	 * branch, and all three are handled alike.
	 */
	@Override
	public String toString() {
		try {
			return JacksonObjectFactory.writer(Fingerprint.class).writeValueAsString(this);
		} catch (JsonGenerationException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (JsonMappingException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}
}
