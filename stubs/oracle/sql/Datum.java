// Stand-in for the database driver's Datum: only the members this project calls.
package oracle.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A SQL value in its database form. Subclasses with a scalar form keep it as bytes
 * (see {@link NUMBER}); composite values (structs, opaque values) have no byte form.
 * The conversions below fail unless the subclass supports them.
 */
public abstract class Datum
{
  private final byte[] bytes;

  /** A value without a byte form. */
  protected Datum()
  {
    this.bytes = null;
  }

  /** A value held as the given bytes (copied). */
  protected Datum(byte[] bytes)
  {
    this.bytes = (bytes == null) ? null : bytes.clone();
  }

  /** The database form of this value (a copy), or null for a composite value. */
  public byte[] getBytes()
  {
    return (bytes == null) ? null : bytes.clone();
  }

  /** The held bytes without copying, for subclasses that decode them. */
  protected final byte[] rawBytes()
  {
    return bytes;
  }

  public int intValue() throws SQLException
  {
    throw unsupported("int");
  }

  public long longValue() throws SQLException
  {
    throw unsupported("long");
  }

  public double doubleValue() throws SQLException
  {
    throw unsupported("double");
  }

  public float floatValue() throws SQLException
  {
    throw unsupported("float");
  }

  public byte byteValue() throws SQLException
  {
    throw unsupported("byte");
  }

  public boolean booleanValue() throws SQLException
  {
    throw unsupported("boolean");
  }

  public String stringValue() throws SQLException
  {
    throw unsupported("String");
  }

  public BigDecimal bigDecimalValue() throws SQLException
  {
    throw unsupported("BigDecimal");
  }

  /** This value as a standard Java/JDBC object. */
  public abstract Object toJdbc() throws SQLException;

  private SQLException unsupported(String target)
  {
    return new SQLException("Conversion of " + getClass().getSimpleName() + " to " + target
        + " is not supported", "22005", 17004);
  }
}
