/*
 * Tests AppIdDataSource, AppIdConnectionPoolDataSource and AppIdDriver against the stub server
 * loaded from pim-jdbc.json and an in-memory H2 database. The database is created once per class
 * with one row. Each success test registers a DATA_SOURCE instance, builds a jdbc:appid URL or
 * bean properties for it, and reads the row back. The user-name check shows that the connection
 * used the credential fetched from the server. The failure tests pin the SQLState and vendor code
 * of each kind of refusal.
 */
package com.ibm.ispim.appid.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ispim.appid.StubServerSupport;
import com.ibm.ispim.appid.jdbc.common.CommonAppIdDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JDBC data sources and driver, on simple-jndi and an H2 database whose user and password
 * the stand-in holds for the service db.example.com.
 */
public class JdbcTest extends StubServerSupport {

	/**
	 * Held for the whole class; DB_CLOSE_DELAY=-1 keeps the in-memory appdb alive until the JVM
	 * exits, so later connections to it still see the table.
	 */
	private static Connection database;

	@BeforeClass
	public static void start() throws Exception {
		startServer("src/test/resources/pim-jdbc.json");
		// Opening the new database with this user and password sets the account that later
		// connections must present.
		database = DriverManager.getConnection("jdbc:h2:mem:appdb;DB_CLOSE_DELAY=-1", "dbuser", "Db-Secret-42");
		database.createStatement().execute("CREATE TABLE accounts (id INT PRIMARY KEY, name VARCHAR(40))");
		PreparedStatement insert = database.prepareStatement("INSERT INTO accounts VALUES (?, ?)");
		insert.setInt(1, 1);
		insert.setString(2, "alice");
		insert.executeUpdate();
	}

	/** Registers a data-source instance; returns the URL of the AppID data source for it. */
	private String register(String instance, String service) {
		return register(instance, service, folder.getRoot().getPath());
	}

	private String register(String instance, String service, String workspace) {
		register("register-first-instance", workspace, instance + "App", "DATA_SOURCE", instance);
		assertEquals(0, exitCode);
		return "jdbc:appid://localhost:" + server.getPort() + "/dsjndi=jdbc/appdb;appinstance=" + instance + ";serviceuri="
				+ service + ";workspace=" + workspace + ";";
	}

	private static String readAccount(Connection connection) throws SQLException {
		try {
			PreparedStatement query = connection.prepareStatement("SELECT name FROM accounts WHERE id = ?");
			query.setInt(1, 1);
			ResultSet row = query.executeQuery();
			assertTrue(row.next());
			// H2 reports user names in upper case, so DBUSER shows that the credential's user made
			// the connection.
			assertEquals("DBUSER", connection.getMetaData().getUserName());
			return row.getString(1);
		} finally {
			// Closing in finally lets the pooled test see its close event even when a check fails.
			connection.close();
		}
	}

	private static void assertRefused(CommonAppIdDataSource source, String sqlState, int vendorCode) {
		try {
			((AppIdDataSource) source).getConnection();
			fail("connected");
		} catch (SQLException e) {
			assertEquals(sqlState, e.getSQLState());
			assertEquals(vendorCode, e.getErrorCode());
		}
	}

	@Test
	public void dataSourceConnectsWithTheCredentialFromTheServer() throws Exception {
		AppIdDataSource source = new AppIdDataSource();
		source.setUrl(register("ds1", "db.example.com"));
		assertEquals("alice", readAccount(source.getConnection()));

		AppIdDataSource spaced = new AppIdDataSource();
		// A workspace path with a space in it must still be parsed whole from the URL.
		spaced.setUrl(register("ds6", "db.example.com", folder.newFolder("my workspace").getPath()));
		assertEquals("alice", readAccount(spaced.getConnection()));
	}

	@Test
	public void pooledDataSourceTakesTheInstanceFromBeanProperties() throws Exception {
		register("ds2", "db.example.com");
		AppIdConnectionPoolDataSource source = new AppIdConnectionPoolDataSource();
		// The URL names only the JNDI data source; the instance, service and workspace come from
		// the bean setters below.
		source.setUrl("jdbc:appid://localhost:" + server.getPort() + "/dsjndi=jdbc/appdb");
		source.setAppinstance("ds2");
		source.setServiceuri("db.example.com");
		source.setWorkspace(folder.getRoot().getPath());
		PooledConnection pooled = source.getPooledConnection();
		final List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		});
		assertEquals("alice", readAccount(pooled.getConnection()));
		// Closing the logical connection fires connectionClosed once and leaves the pooled
		// connection open for reuse.
		assertEquals(1, closed.size());
		// the pool hands the same connection out again
		assertEquals("alice", readAccount(pooled.getConnection()));
		pooled.close();
	}

	@Test
	public void driverAcceptsCompleteUrlsAndConnects() throws Exception {
		String url = register("ds3", "db.example.com");
		AppIdDriver driver = new AppIdDriver();
		assertTrue(driver.acceptsURL(url));
		// A URL without serviceuri and workspace is not accepted.
		assertFalse(driver.acceptsURL("jdbc:appid://localhost:1/dsjndi=jdbc/appdb;appinstance=ds3;"));
		assertEquals(0, driver.getPropertyInfo(url, new Properties()).length);
		// For a URL the driver does not handle, getPropertyInfo still answers with four entries.
		assertEquals(4, driver.getPropertyInfo("jdbc:h2:mem:x", new Properties()).length);
		assertEquals("alice", readAccount(driver.connect(url, new Properties())));

		// For a URL it does not accept, connect returns null instead of throwing, as the JDBC
		// Driver contract requires.
		assertNull(driver.connect("jdbc:h2:mem:appdb", new Properties()));
		try {
			// The second URL differs only in an unbound JNDI name and must fail, which shows the
			// driver does not reuse the data source looked up for the first URL.
			driver.connect(url.replace("jdbc/appdb", "jdbc/nosuchdb"), new Properties());
			fail("connected to the data source of the first URL");
		} catch (SQLException e) {
			assertEquals(10000001, e.getErrorCode());
		}
	}

	@Test
	public void badConfigurationIsReportedAsInitFailure() throws Exception {
		AppIdDataSource noJndi = new AppIdDataSource();
		// A missing dsjndi and an unbound JNDI name both give SQLState ISAI001, told apart by
		// vendor codes 10000000 and 10000001.
		noJndi.setUrl("jdbc:appid://localhost:1/appinstance=x;serviceuri=y;workspace=z;");
		assertRefused(noJndi, "ISAI001", 10000000);

		AppIdDataSource unbound = new AppIdDataSource();
		unbound.setUrl("jdbc:appid://localhost:1/dsjndi=jdbc/nosuchdb;");
		assertRefused(unbound, "ISAI001", 10000001);
	}

	@Test
	public void credentialThatTheServerWillNotGiveIsAClientError() {
		AppIdDataSource source = new AppIdDataSource();
		// A service that the server has no credential for gives ISAI002 with vendor code 10001001.
		source.setUrl(register("ds4", "nosuch.example.com"));
		assertRefused(source, "ISAI002", 10001001);
	}

	@Test
	public void storedPasswordThatTheDatabaseRefusesFails() {
		AppIdDataSource source = new AppIdDataSource();
		source.setUrl(register("ds5", "stale.example.com"));
		// The database's own refusal comes through unchanged as H2's SQLState and error code
		// 28000.
		assertRefused(source, "28000", 28000);
	}
}
