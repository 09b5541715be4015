// Stand-in for the database driver's OracleOCIConnectionPool: only the members this project calls.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A connection pool of the native client. The native client is not part of this build, so a
 * pool cannot be created: the constructor always fails, and no instance ever exists.
 */
public class OracleOCIConnectionPool
{
  private final String user;

  public OracleOCIConnectionPool(String user, String password, String url, Properties props)
      throws SQLException
  {
    this.user = user;
    // Always throws; the driver's own pool would open native-client connections here.
    throw notAvailable();
  }

  public void setPoolConfig(Properties props) throws SQLException
  {
    throw notAvailable();
  }

  public Connection getConnection() throws SQLException
  {
    throw notAvailable();
  }

  public String getUser()
  {
    return user;
  }

  public void close() throws SQLException
  {
  }

  private static SQLException notAvailable()
  {
    return new SQLException("The native client is not available: OCI connection pools cannot be used",
        "08001", 17002);
  }
}
