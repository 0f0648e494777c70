/*
 * Pairs a path string with a transformation string, set together through the two-argument
 * constructor or one at a time through the no-arg constructor and setters.
 */
package com.ibm.ispim.appid.client.fingerprint.info;

public class FingerprintBinaryHashInfo {

	private String path;
	private String transformation;

	public FingerprintBinaryHashInfo() {

	}

	public FingerprintBinaryHashInfo(String path, String transformation) {
		this.path = path;
		this.transformation = transformation;
	}

	public String getPath() {
		return path;
	}

	public String getTransformation() {
		return transformation;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}
}
