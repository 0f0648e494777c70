package com.ibm.ispim.appid.client.fingerprint.info;

/**
 * Working directory, home directory, language and country of the user, stored as given.
 */
public class FingerprintUserInfo {

	private String dir;
	private String home;
	private String language;
	private String country;

	public FingerprintUserInfo(String dir, String home, String language, String country) {
		this.dir = dir;
		this.home = home;
		this.language = language;
		this.country = country;
	}
}
