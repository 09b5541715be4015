// Stand-in for the database driver's OracleDriver: a java.sql.Driver that opens connections to
// the in-memory stand-in database (standin.db); it opens no socket.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts "jdbc:oracle:&lt;driver&gt;:[user/password]@&lt;database&gt;" (thin, oci8, ...; the text
 * after '@' names the database, so equal URLs share one) and the server-side URLs
 * "jdbc:oracle:kprb:" and "jdbc:default:connection:" (one shared default database).
 */
public class OracleDriver implements Driver
{
  public OracleDriver()
  {
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    return acceptsURL(url) ? standin.db.Driver.connect(url, info) : null;
  }

  @Override
  public boolean acceptsURL(String url)
  {
    if (url == null)
      return false;
    String u = url.trim().toLowerCase(Locale.ROOT);
    return u.startsWith("jdbc:oracle:kprb") || u.startsWith("jdbc:default:connection")
        || (u.matches("jdbc:oracle:[a-z0-9]+:.*") && u.indexOf('@') > 0);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[] { new DriverPropertyInfo("user", info == null ? null : info.getProperty("user")),
        new DriverPropertyInfo("password", null) };
  }

  @Override
  public int getMajorVersion()
  {
    return 23;
  }

  @Override
  public int getMinorVersion()
  {
    return 4;
  }

  /**
   * This stub always reports false; the real driver reports true.
   */
  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("no parent logger");
  }
}
