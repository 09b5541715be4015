// Stand-in for the database driver's OracleArray: only the members this project calls.
package oracle.jdbc;

import java.sql.Array;
import java.sql.SQLException;

/** A collection value; getArray, getBaseType and getBaseTypeName come from {@link Array}. */
public interface OracleArray extends Array
{
  /** Number of elements. */
  int length() throws SQLException;

  /** Name of the SQL collection type. */
  String getSQLTypeName() throws SQLException;
}
