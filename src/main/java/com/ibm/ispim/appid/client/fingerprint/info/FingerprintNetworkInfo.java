/*
 * Describes one network entry of a Fingerprint as IP address and hardware address strings, an
 * adapter name and three address-kind flags, with a no-arg constructor and setters as well as a
 * full constructor.
 */
package com.ibm.ispim.appid.client.fingerprint.info;

public class FingerprintNetworkInfo {

	private String ipAddress;
	/**
	 * The three flags are stored exactly as given; nothing here derives them from ipAddress, so
	 * they match the address only if the caller set them to.
	 */
	private boolean linkLocalAddress;
	private boolean multicastAddress;
	private boolean siteLocalAddress;
	private String adapterName;
	private String hardwareAddress;

	public FingerprintNetworkInfo() {

	}

	/**
	 * Argument order differs from field order: hardwareAddress is second and adapterName comes
	 * last, after the three flags, so positional calls must follow this order.
	 */
	public FingerprintNetworkInfo(String ipAddress, String hardwareAddress, boolean linkLocalAddress,
			boolean multicastAddress, boolean siteLocalAddress, String adapterName) {
		this.ipAddress = ipAddress;
		this.linkLocalAddress = linkLocalAddress;
		this.adapterName = adapterName;
		this.hardwareAddress = hardwareAddress;
		this.multicastAddress = multicastAddress;
		this.siteLocalAddress = siteLocalAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public boolean isLinkLocalAddress() {
		return linkLocalAddress;
	}

	public boolean isMulticastAddress() {
		return multicastAddress;
	}

	public boolean isSiteLocalAddress() {
		return siteLocalAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setLinkLocalAddress(boolean linkLocalAddress) {
		this.linkLocalAddress = linkLocalAddress;
	}

	public void setMulticastAddress(boolean multicastAddress) {
		this.multicastAddress = multicastAddress;
	}

	public void setSiteLocalAddress(boolean siteLocalAddress) {
		this.siteLocalAddress = siteLocalAddress;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getHardwareAddress() {
		return hardwareAddress;
	}

	public void setHardwareAddress(String hardwareAddress) {
		this.hardwareAddress = hardwareAddress;
	}
}
