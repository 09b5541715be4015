// Stand-in for the database driver's OracleOpaque: only what this project uses.
package oracle.jdbc;

/** An opaque (server-defined) value; the library only tests values against this type. */
public interface OracleOpaque
{
}
