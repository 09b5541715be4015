// Stand-in for the database driver's OracleBlob: only the members this project calls.
package oracle.jdbc;

import java.sql.Blob;
import java.sql.SQLException;

/** A BLOB value; the byte-level members the library uses come from {@link Blob}. */
public interface OracleBlob extends Blob
{
  /** True when the LOB holds no data. */
  boolean isEmptyLob() throws SQLException;

  /** Closes the LOB after it was opened for streaming. */
  void close() throws SQLException;
}
