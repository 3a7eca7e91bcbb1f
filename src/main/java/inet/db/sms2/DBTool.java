package inet.db.sms2;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Opens the connections of the data layer, from db.properties; the system
 * property db.url overrides its url.
 */
public class DBTool {

	private static Properties props = null;

	public static synchronized Connection getConnection() throws SQLException {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = DBTool.class.getResourceAsStream("/db.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				throw new SQLException("db.properties: " + e);
			}
		}
		String url = System.getProperty("db.url", props.getProperty("url"));
		return DriverManager.getConnection(url, props.getProperty("user"), props.getProperty("password"));
	}

	/**
	 * Runs a query: a Vector of the rows, each an Object[] of its columns,
	 * numbers as BigDecimal. Null on a database error.
	 */
	public static Vector query(String sql, Object[] params) {
		Connection conn = null;
		try {
			conn = getConnection();
			PreparedStatement ps = prepare(conn, sql, params);
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			Vector rows = new Vector();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
					if (row[i] instanceof Number) {
						row[i] = new BigDecimal(row[i].toString());
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(conn);
		}
	}

	/**
	 * Runs an insert, update or delete: the count of rows, -1 on a database error.
	 */
	public static int execute(String sql, Object[] params) {
		Connection conn = null;
		try {
			conn = getConnection();
			return prepare(conn, sql, params).executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			close(conn);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] params)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static void close(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
		}
	}
}
