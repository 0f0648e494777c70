package com.ibm.ispim.appid.client.fingerprint.info;

/**
 * Name, version and architecture of the operating system, stored as given.
 */
public class FingerprintOsInfo {

	private String name;
	private String version;
	private String arch;

	public FingerprintOsInfo(String name, String version, String arch) {
		this.name = name;
		this.version = version;
		this.arch = arch;
	}
}
