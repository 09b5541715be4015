// Stand-in for the database driver's OracleData: only the members this project calls.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/** A Java object that can turn itself into a JDBC value (struct, array, ref) for a connection. */
public interface OracleData
{
  Object toJDBCObject(Connection conn) throws SQLException;
}
