/*
 * Supplies pooled connections to a connection pool: each request opens a new physical connection
 * on the base data source and wraps it in an AppIdPooledConnection. The no-argument form signs in
 * with the user name and password from getAppIdCredentials, at index 0 and 1. The two-argument
 * form passes the caller's credentials straight through and logs a warning.
 */
package com.ibm.ispim.appid.jdbc;

import com.ibm.ispim.appid.jdbc.common.AppIdPooledConnection;
import com.ibm.ispim.appid.jdbc.common.CommonAppIdDataSource;

import java.sql.SQLException;
import java.util.logging.Level;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

public class AppIdConnectionPoolDataSource extends CommonAppIdDataSource implements ConnectionPoolDataSource {

	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		this.getParentLogger().log(Level.FINE, "ConnPool DataSource conn request NO_PWD");
		// The cast requires the base data source object to implement DataSource, otherwise
		// ClassCastException is thrown.
		final DataSource realDataSource = (DataSource) getBaseDataSource();
		final String[] creds = getAppIdCredentials();
		return new AppIdPooledConnection(realDataSource.getConnection(creds[0], creds[1]));
	}

	@Override
	public PooledConnection getPooledConnection(String username, String password) throws SQLException {
		this.getParentLogger().log(Level.FINE, "ConnPool DataSource conn request PWD");
		this.getParentLogger().log(Level.WARNING, "Calling AppID DataSource with credentials is NOT recommended. It is only allowed in case of troubleshooting the underlying datasource.");
		final DataSource realDataSource = (DataSource) getBaseDataSource();
		// No App ID lookup takes place on this path.
		return new AppIdPooledConnection(realDataSource.getConnection(username, password));
	}
}
