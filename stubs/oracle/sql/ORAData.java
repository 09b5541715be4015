// Stand-in for the database driver's ORAData: only the members this project calls.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** A user object that turns itself into a datum for a connection. */
public interface ORAData
{
  Datum toDatum(Connection conn) throws SQLException;
}
