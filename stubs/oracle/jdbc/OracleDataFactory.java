// Stand-in for the database driver's OracleDataFactory: only the members this project calls.
package oracle.jdbc;

import java.sql.SQLException;

/** Builds an {@link OracleData} from a JDBC value (struct, array or ref) of the given SQL type code. */
public interface OracleDataFactory
{
  OracleData create(Object jdbcValue, int sqlType) throws SQLException;
}
