// Stand-in for the database driver's OracleClob: only what this project uses.
package oracle.jdbc;

import java.sql.Clob;

/** A CLOB value; every member the library calls comes from {@link Clob}. */
public interface OracleClob extends Clob
{
}
