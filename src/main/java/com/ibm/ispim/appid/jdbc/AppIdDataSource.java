/*
 * Hands out connections from the base data source, filling in the user name and password from
 * getAppIdCredentials when the caller gives none. Credentials supplied by the caller are passed
 * through unchanged, with a warning logged. The wrapper queries are answered by the base data
 * source.
 */
package com.ibm.ispim.appid.jdbc;

import com.ibm.ispim.appid.jdbc.common.CommonAppIdDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.sql.DataSource;

public class AppIdDataSource extends CommonAppIdDataSource implements DataSource {
	
	@Override
	public Connection getConnection() throws SQLException {
		getParentLogger().log(Level.FINE, "DataSource conn request NO_PWD - ");
		final DataSource realDataSource = (DataSource) getBaseDataSource();
		final String[] creds = getAppIdCredentials();
		// creds[0] is the user name and creds[1] the password.
		return realDataSource.getConnection(creds[0], creds[1]);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		getParentLogger().log(Level.FINE, "DataSource conn request PWD - ");
		getParentLogger().log(Level.WARNING, "Calling AppID DataSource with credentials is NOT recommended. It is only allowed in case of troubleshooting the underlying datasource.");
		final DataSource realDataSource = (DataSource) getBaseDataSource();
		return realDataSource.getConnection(username, password);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		final DataSource ds = (DataSource) getBaseDataSource();
		return ds.isWrapperFor(iface);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		final DataSource ds = (DataSource) getBaseDataSource();
		return ds.unwrap(iface);
	}

	
}
