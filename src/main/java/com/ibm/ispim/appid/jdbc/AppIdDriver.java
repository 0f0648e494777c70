/*
 * JDBC driver for URLs that start with "jdbc:appid:". connect stores the URL on this instance,
 * fetches the base data source and opens a connection with the user name and password from
 * getAppIdCredentials. acceptsURL and getPropertyInfo both rest on isAppIdUrlValid, called with
 * false. The driver reports version 1.0 and JDBC compliance.
 */
package com.ibm.ispim.appid.jdbc;

import com.ibm.ispim.appid.jdbc.common.CommonAppIdDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class AppIdDriver extends CommonAppIdDataSource implements Driver {
	
	private final static Logger logger = Logger.getLogger(AppIdDriver.class.getName());
	
	/**
	 * Describes the four URL properties. The second constructor argument fills each entry's value
	 * field, and here it holds a readable description.
	 */
	private static final DriverPropertyInfo[] DRIVER_PROP_INFO_LIST = {
		new DriverPropertyInfo("dsjndi",       "Underlying DataSource JNDI"),
		new DriverPropertyInfo("serviceuri",   "Service URI"),
		new DriverPropertyInfo("appinstance",  "Application Instance"),
		new DriverPropertyInfo("workspace",    "Directory for App ID Workspace")
	};
	
	@Override
	public boolean acceptsURL(String url) {
		logger.log(Level.FINE, "acceptsURL " + url);
		return isAppIdUrlValid(url, false);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		logger.log(Level.FINE, "connect " + url);
		// A null or empty URL is an error rather than being treated as a URL for another driver.
		if (url == null || url.isEmpty()) {
			throw new SQLException("Parameter URL not set.");
		}
		// A URL of another driver is not ours: the driver manager goes on to the next driver.
		if (!url.startsWith("jdbc:appid:")) {
			return null;
		}
		// The URL goes onto this instance first, ahead of the base data source and credential
		// lookups.
		setUrl(url);
		final DataSource ds = (DataSource) getBaseDataSource();
		final String[] creds = getAppIdCredentials();
		return ds.getConnection(creds[0], creds[1]);
	}

	@Override
	public int getMajorVersion() {
		logger.log(Level.FINE, "getMajorVersion = 1");
		return 1;
	}

	@Override
	public int getMinorVersion() {
		logger.log(Level.FINE, "getMinorVersion = 0");
		return 0;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		logger.log(Level.FINE, "getPropertyInfo URL = " + url);
		// A valid App ID URL gets an empty array, meaning no more properties are asked for. A null
		// or rejected URL gets the full list of four.
		return (url != null && isAppIdUrlValid(url, false)) ? new DriverPropertyInfo[0] : DRIVER_PROP_INFO_LIST;
	}

	@Override
	public boolean jdbcCompliant() {
		logger.log(Level.FINE, "jdbcCompliant : true");
		return true;
	}
	
	
}
