// Stand-in for the database driver's CustomDatum: only the members this project calls.
package oracle.sql;

import java.sql.SQLException;

/** The older form of {@link ORAData}: a user object that turns itself into a datum. */
public interface CustomDatum
{
  Datum toDatum(oracle.jdbc.driver.OracleConnection conn) throws SQLException;
}
