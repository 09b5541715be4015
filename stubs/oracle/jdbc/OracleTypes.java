// Stand-in for the database driver's OracleTypes: only the constants this project reads.
package oracle.jdbc;

import java.sql.Types;

/**
 * SQL type codes. Codes with a standard meaning use the {@link Types} numbers; RAW is the
 * database's binary string type and shares the code of {@link Types#BINARY}.
 */
public final class OracleTypes
{
  private OracleTypes()
  {
  }

  public static final int INTEGER = Types.INTEGER;       // 4
  public static final int VARCHAR = Types.VARCHAR;       // 12
  public static final int BINARY = Types.BINARY;         // -2
  public static final int RAW = Types.BINARY;            // -2
  public static final int TIMESTAMP = Types.TIMESTAMP;   // 93
  public static final int STRUCT = Types.STRUCT;         // 2002
  public static final int ARRAY = Types.ARRAY;           // 2003
  public static final int BLOB = Types.BLOB;             // 2004
  public static final int CLOB = Types.CLOB;             // 2005
  public static final int REF = Types.REF;               // 2006
  /** Opaque (server-defined) types such as XML documents and self-describing values. */
  public static final int OPAQUE = 2007;
}
