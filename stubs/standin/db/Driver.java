// Stand-in database: the entry point the stand-in driver (oracle.jdbc.OracleDriver) opens
// connections through.
package standin.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/** Opens a connection to the stand-in database a URL names. */
public final class Driver
{
  private Driver()
  {
  }

  /** A new connection; the caller has checked that the driver accepts {@code url}. */
  public static Connection connect(String url, Properties info) throws SQLException
  {
    return DbConnection.open(url, info);
  }

  /** Marks a stand-in connection as part of an XA connection (what getUsingXAFlag reports). */
  public static void setUsingXA(Connection c, boolean on)
  {
    ((DbConnection) java.lang.reflect.Proxy.getInvocationHandler(c)).usingXA = on;
  }
}
