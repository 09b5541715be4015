/*
 * Holds one lazily opened connection, plus one shared CLOB and one shared BLOB that are reused
 * across calls and released by clean.
 */
package oracle.jms.plsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;

class ResourceMgr
{
  private static OracleClob shareClob = null;
  private static OracleBlob shareBlob = null;
  private static Connection db_conn = null;

  /**
   * Opened on first use with the default-connection URL and cached, so every later call returns
   * the same object.
   */
  static Connection getConnection() throws SQLException
  {
    if (db_conn == null)
      db_conn = DriverManager.getConnection("jdbc:default:connection:");
    return db_conn;
  }

  /**
   * The same CLOB is handed out each time, emptied first, so a caller must be finished with its
   * earlier contents before asking again.
   */
  static OracleClob getSharedClob() throws SQLException
  {
    if (shareClob == null)
      shareClob = (OracleClob)getConnection().createClob();
    else 
      shareClob.truncate(0);
    return shareClob;
  }

  static OracleBlob getSharedBlob() throws SQLException
  {
    if (shareBlob == null)
      shareBlob = (OracleBlob)getConnection().createBlob();
    else 
      shareBlob.truncate(0);
    return shareBlob;
  }

  static void clean() throws SQLException
  {
    SQLException ex = null;

    // Each LOB is freed and its field cleared even if freeing fails. A failure is held until both
    // are tried, and when both fail, the BLOB's exception is the one thrown.
    if (shareClob != null)
    {
      try
      {
        shareClob.free();
      }
      catch (SQLException ex1)
      {
        ex = ex1;
      }
      finally
      {
        shareClob = null;
      }
    }

    if (shareBlob != null)
    {
      try
      {
        shareBlob.free();
      }
      catch (SQLException ex1)
      {
        ex = ex1;
      }
      finally
      {
        shareBlob = null;
      }
    }

    if (ex != null) throw ex;
  }
}
