// Stand-in for the database driver's OracleStruct: only the members this project calls.
package oracle.jdbc;

import java.sql.SQLException;
import java.sql.Struct;

/** A structured (object type) value. */
public interface OracleStruct extends Struct
{
  /** Type information of this value; the library reads its type code. */
  OracleTypeMetaData getOracleMetaData() throws SQLException;
}
