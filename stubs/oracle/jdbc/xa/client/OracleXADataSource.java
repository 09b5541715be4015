// Stand-in for the database driver's OracleXADataSource: only the members this project calls
// and those javax.sql.XADataSource forces; its XA connections come from standin.xa.
package oracle.jdbc.xa.client;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import oracle.jdbc.OracleDriver;
import standin.xa.XaConnection;

/**
 * A source of XA connections configured by URL, user, password and connection properties. Each
 * XA connection logs on to the stand-in database through the stand-in driver and runs its
 * branches in that database's transactions.
 */
public class OracleXADataSource implements XADataSource
{
  private String url;
  private String user;
  private String password;
  private Properties connectionProperties;

  public OracleXADataSource()
  {
  }

  /** The JDBC URL of the database; must start with "jdbc:". */
  public void setURL(String url) throws SQLException
  {
    if (url == null || !url.startsWith("jdbc:"))
      throw new SQLException("Invalid JDBC URL: " + url, "08001", 17067);
    this.url = url;
  }

  public void setUser(String user) throws SQLException
  {
    this.user = user;
  }

  public void setPassword(String password) throws SQLException
  {
    this.password = password;
  }

  public void setConnectionProperties(Properties props) throws SQLException
  {
    this.connectionProperties = (props == null) ? null : (Properties) props.clone();
  }

  /**
   * Whether transaction control goes through the native client rather than through the server.
   * Both paths end in the same stand-in transactions, so the choice is not kept.
   */
  public void setNativeXA(boolean nativeXA)
  {
  }

  /** An XA connection as the configured user (setUser/setPassword, else the connection properties). */
  @Override
  public XAConnection getXAConnection() throws SQLException
  {
    return getXAConnection(user, password);
  }

  @Override
  public XAConnection getXAConnection(String user, String password) throws SQLException
  {
    if (url == null || !new OracleDriver().acceptsURL(url))
      throw new SQLException("Invalid JDBC URL: " + url, "08001", 17067);
    Properties info = new Properties();
    if (connectionProperties != null)
      info.putAll(connectionProperties);
    if (user != null)
      info.setProperty("user", user);
    if (password != null)
      info.setProperty("password", password);
    return new XaConnection(standin.db.Driver.connect(url, info));
  }

  // The four members below are required by XADataSource; nothing calls them.

  @Override
  public PrintWriter getLogWriter() throws SQLException
  {
    // Always null, and setLogWriter drops its writer; the driver's data source keeps and returns
    // it.
    return null;
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException
  {
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException
  {
  }

  @Override
  public int getLoginTimeout() throws SQLException
  {
    // Always 0; the driver returns the timeout last set.
    return 0;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("No parent logger");
  }
}
