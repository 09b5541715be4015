// Stand-in for the type information the database driver returns from OracleStruct.getOracleMetaData():
// only the member this project calls.
package oracle.jdbc;

import java.sql.SQLException;

/** Type information of a structured value. */
public interface OracleTypeMetaData
{
  /** The SQL type code of the value (for example {@link OracleTypes#STRUCT}). */
  int getTypeCode() throws SQLException;
}
