// Stand-in database: an XA connection (javax.sql.XAConnection) over one stand-in connection.
package standin.xa;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import standin.db.Driver;

/**
 * Hands out its stand-in connection (marked as in XA use while this XA connection is open) and
 * the XAResource that runs branches on it. No pool sits on these connections, so event
 * listeners are accepted but never called.
 */
public final class XaConnection implements XAConnection
{
  private final Connection conn;
  private final ResourceManager rm;
  private final XaResource resource;
  private volatile boolean closed;

  /** Takes over {@code conn}, a connection opened by the stand-in driver. */
  public XaConnection(Connection conn) throws SQLException
  {
    this.conn = conn;
    this.rm = ResourceManager.of(conn);
    this.resource = new XaResource(this, conn, rm);
    Driver.setUsingXA(conn, true);
  }

  /** The stand-in connection itself (one per XA connection). */
  @Override
  public Connection getConnection() throws SQLException
  {
    check();
    return conn;
  }

  @Override
  public XAResource getXAResource() throws SQLException
  {
    check();
    return resource;
  }

  /**
   * Closes the connection: a branch it is active in (started, not ended or suspended) loses its
   * work; ended, suspended and prepared branches stay for any resource of the database.
   */
  @Override
  public void close() throws SQLException
  {
    if (closed)
      return;
    closed = true;
    try {
      conn.close();
    } finally {
      Driver.setUsingXA(conn, false);
      rm.connectionClosed();
    }
  }

  boolean isClosed()
  {
    return closed;
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener)
  {
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener)
  {
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener)
  {
  }

  private void check() throws SQLException
  {
    if (closed)
      throw new SQLException("Closed connection", "08003", 17008);
  }
}
