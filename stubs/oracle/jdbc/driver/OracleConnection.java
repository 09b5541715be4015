// Stand-in for the database driver's oracle.jdbc.driver.OracleConnection: only what this project uses.
package oracle.jdbc.driver;

/**
 * The driver's implementation-level connection type. The project only casts to it (to call
 * {@code oracle.sql.CustomDatum.toDatum}); it declares no member of its own.
 */
public interface OracleConnection extends oracle.jdbc.OracleConnection
{
}
