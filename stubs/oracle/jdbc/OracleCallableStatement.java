// Stand-in for the database driver's OracleCallableStatement: only the members this project calls.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.TIMESTAMP;

/**
 * A callable statement with the typed out-parameter getters the library uses. Everything else
 * (registerOutParameter, setObject, getArray, execute...) comes from {@link CallableStatement}.
 */
public interface OracleCallableStatement extends CallableStatement
{
  /** Reads out-parameter {@code idx} and converts it with {@code factory} (a struct, array or ref value). */
  Object getObject(int idx, OracleDataFactory factory) throws SQLException;

  /** Reads out-parameter {@code idx} and converts it with {@code factory}. */
  CustomDatum getCustomDatum(int idx, CustomDatumFactory factory) throws SQLException;

  /** Reads out-parameter {@code idx} and converts it with {@code factory}. */
  ORAData getORAData(int idx, ORADataFactory factory) throws SQLException;

  /** Reads a TIMESTAMP out-parameter. */
  TIMESTAMP getTIMESTAMP(int idx) throws SQLException;

  /** Binds a user object that turns itself into a datum for this statement's connection. */
  void setCustomDatum(int idx, CustomDatum value) throws SQLException;
}
