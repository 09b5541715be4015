// Stand-in for the database driver's CustomDatumFactory: only the members this project calls.
package oracle.sql;

import java.sql.SQLException;

/** Builds a {@link CustomDatum} from a datum of the given SQL type code. */
public interface CustomDatumFactory
{
  CustomDatum create(Datum d, int sqlType) throws SQLException;
}
