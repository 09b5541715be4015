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
    handler(c).usingXA = on;
  }

  /**
   * Takes the open transaction off a stand-in connection (XA end/suspend): the connection goes
   * on in a fresh empty one; the returned one stays open in the database until committed, rolled
   * back or attached again.
   */
  public static Transaction detach(Connection c)
  {
    return handler(c).detach();
  }

  /** Makes a detached transaction the open one of {@code c} again; c's own must be empty. */
  public static void attach(Connection c, Transaction t)
  {
    handler(c).attach(t);
  }

  private static DbConnection handler(Connection c)
  {
    return (DbConnection) java.lang.reflect.Proxy.getInvocationHandler(c);
  }
}
