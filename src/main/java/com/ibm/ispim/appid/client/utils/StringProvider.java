/*
 * Gives out message strings by key from a properties file, either the bundled "strings.properties"
 * or a file set with setSourceFile. Each lookup loads the file again into the same Properties
 * object. A missing key throws IllegalArgumentException, and a load failure ends the process.
 */
package com.ibm.ispim.appid.client.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringProvider {
	
	private static Properties strings;
	private static String propertyFile;
	
	private final static String defaultPropertyFile = "strings.properties";
	
	private static final Log logger = LogFactory.getLog(StringProvider.class.getName());
	
	
	public static String getString(String key) throws IllegalArgumentException {
		
		if (key == null) {
			throw new IllegalArgumentException();
		}
		
		String str = getStrings().getProperty(key, null);
		if (str == null) {
			throw new IllegalArgumentException("Cannot get a string for key " + key + ".");
		}
		
		return str;
	}
	
	/**
	 * Build the line of the specified length, consisting of the char symbol.
	 */
	public static String getDivider(char symbol, int len) {
		
		// For example, ('-', 3) gives "---\n".
		char[] temp = new char[len+1];  // the last one is new line
		temp[len] = '\n';
		for (int i=0; i < len; i++) {
			temp[i] = symbol;
		}
		
		return new String(temp);
	}
	
	public static void setSourceFile(String fileName) {
		propertyFile = fileName;
	}
	
	private static Properties getStrings() {
		
		// Later loads add to the same Properties, so keys from an earlier source file stay after
		// setSourceFile changes it.
		if (strings == null) {
			strings = new Properties();
		}
		
		loadStrings();
		
		return strings;
	}
	
	private static void loadStrings() {
		
		try {
			InputStream in;
			// getResourceAsStream with a relative name looks in the class's own package.
			if (propertyFile == null) {
				in = StringProvider.class.getResourceAsStream(defaultPropertyFile);
			}
			else {
				in = new FileInputStream(propertyFile);
			}
			strings.load(in);
			in.close();
		}
		catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Any IOException while loading stops the JVM with status -1.
			System.exit(-1);
		}
	}
	
}
