// Stand-in for the database driver's NUMBER: only the members this project calls.
package oracle.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * An exact decimal number. The value is normalised (no trailing fractional zeros, scale >= 0)
 * and held as bytes: 4 bytes big-endian scale followed by the two's-complement bytes of the
 * unscaled value. {@code new NUMBER(n.getBytes())} gives back the same number.
 */
public class NUMBER extends Datum
{
  public NUMBER(int value)
  {
    this(BigDecimal.valueOf(value));
  }

  public NUMBER(long value)
  {
    this(BigDecimal.valueOf(value));
  }

  public NUMBER(short value)
  {
    this(BigDecimal.valueOf(value));
  }

  public NUMBER(byte value)
  {
    this(BigDecimal.valueOf(value));
  }

  /** The decimal value that prints as {@code Float.toString(value)}; NaN and infinities are rejected. */
  public NUMBER(float value) throws SQLException
  {
    this(finite(Float.isNaN(value) || Float.isInfinite(value), Float.toString(value)));
  }

  /** The decimal value that prints as {@code Double.toString(value)}; NaN and infinities are rejected. */
  public NUMBER(double value) throws SQLException
  {
    this(finite(Double.isNaN(value) || Double.isInfinite(value), Double.toString(value)));
  }

  /** 1 for true, 0 for false. */
  public NUMBER(boolean value)
  {
    this(value ? BigDecimal.ONE : BigDecimal.ZERO);
  }

  public NUMBER(BigDecimal value)
  {
    super(encode(value));
  }

  /** A number from its byte form (see the class comment). */
  public NUMBER(byte[] bytes)
  {
    super(bytes);
  }

  private static BigDecimal finite(boolean bad, String text) throws SQLException
  {
    if (bad)
      throw new SQLException("Cannot convert " + text + " to NUMBER", "22003", 17009);
    return new BigDecimal(text);
  }

  /**
   * This byte layout exists only in the stub: the driver's NUMBER holds the database's internal
   * number bytes, so byte arrays cannot be passed between the two.
   */
  private static byte[] encode(BigDecimal value)
  {
    if (value == null)
      throw new NullPointerException("NUMBER value is null");
    BigDecimal v = value.stripTrailingZeros();
    if (v.scale() < 0)
      v = v.setScale(0);
    int scale = v.scale();
    byte[] unscaled = v.unscaledValue().toByteArray();
    byte[] out = new byte[4 + unscaled.length];
    out[0] = (byte) (scale >>> 24);
    out[1] = (byte) (scale >>> 16);
    out[2] = (byte) (scale >>> 8);
    out[3] = (byte) scale;
    System.arraycopy(unscaled, 0, out, 4, unscaled.length);
    return out;
  }

  private BigDecimal decode() throws SQLException
  {
    byte[] b = rawBytes();
    if (b == null || b.length < 5)
      throw new SQLException("Invalid NUMBER bytes", "22018", 17002);
    int scale = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    byte[] unscaled = new byte[b.length - 4];
    System.arraycopy(b, 4, unscaled, 0, unscaled.length);
    return new BigDecimal(new BigInteger(unscaled), scale);
  }

  /** Narrowing as for {@link BigDecimal#shortValue()}: the fraction is dropped, high bits are lost. */
  public short shortValue() throws SQLException
  {
    return decode().shortValue();
  }

  @Override
  public int intValue() throws SQLException
  {
    return decode().intValue();
  }

  @Override
  public long longValue() throws SQLException
  {
    return decode().longValue();
  }

  @Override
  public double doubleValue() throws SQLException
  {
    return decode().doubleValue();
  }

  @Override
  public float floatValue() throws SQLException
  {
    return decode().floatValue();
  }

  @Override
  public byte byteValue() throws SQLException
  {
    return decode().byteValue();
  }

  /** True for any non-zero value. */
  @Override
  public boolean booleanValue() throws SQLException
  {
    return decode().signum() != 0;
  }

  /** Plain decimal notation, for example "42" or "-0.5". */
  @Override
  public String stringValue() throws SQLException
  {
    return decode().toPlainString();
  }

  @Override
  public BigDecimal bigDecimalValue() throws SQLException
  {
    return decode();
  }

  /** The value as a {@link BigDecimal}. */
  @Override
  public Object toJdbc() throws SQLException
  {
    return decode();
  }

  @Override
  public String toString()
  {
    try {
      return decode().toPlainString();
    } catch (SQLException e) {
      return "NUMBER(invalid)";
    }
  }
}
