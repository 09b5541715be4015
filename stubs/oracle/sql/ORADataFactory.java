// Stand-in for the database driver's ORADataFactory: only the members this project calls.
package oracle.sql;

import java.sql.SQLException;

/** Builds an {@link ORAData} from a datum of the given SQL type code. */
public interface ORADataFactory
{
  ORAData create(Datum d, int sqlType) throws SQLException;
}
