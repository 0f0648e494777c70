import com.ibm.ispim.appid.jdbc.AppIdDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Example application: connects through an AppID data source, whose database credential comes
 * from the PIM server, and prints the row it reads. Argument: the AppID JDBC URL.
 */
public class JdbcExample {

	public static void main(String[] args) throws Exception {
		AppIdDataSource dataSource = new AppIdDataSource();
		dataSource.setUrl(args[0]);
		Connection connection = dataSource.getConnection();
		try {
			connection.createStatement().execute("CREATE TABLE IF NOT EXISTS accounts (id INT PRIMARY KEY, name VARCHAR(40))");
			PreparedStatement insert = connection.prepareStatement("MERGE INTO accounts VALUES (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "alice");
			insert.executeUpdate();
			PreparedStatement query = connection.prepareStatement("SELECT id, name FROM accounts WHERE id = ?");
			query.setInt(1, 1);
			ResultSet row = query.executeQuery();
			row.next();
			System.out.println(row.getInt(1) + " " + row.getString(2) + " (read as " + connection.getMetaData().getUserName() + ")");
		} finally {
			connection.close();
		}
	}
}
