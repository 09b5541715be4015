// Stand-in for the database driver's OracleRef: only what this project uses.
package oracle.jdbc;

import java.sql.Ref;

/** A reference to an object value; getObject and setObject come from {@link Ref}. */
public interface OracleRef extends Ref
{
}
