// Stand-in for the timestamp datum the database driver returns from
// OracleCallableStatement.getTIMESTAMP(int): only the members this project calls.
package oracle.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A timestamp held as 12 bytes: 8 bytes big-endian milliseconds since the epoch (whole
 * seconds) followed by 4 bytes big-endian nanoseconds.
 */
public class TIMESTAMP extends Datum
{
  public TIMESTAMP(Timestamp value)
  {
    super(encode(value));
  }

  /**
   * The driver's TIMESTAMP holds the database's 11-byte form, not this 12-byte layout.
   */
  private static byte[] encode(Timestamp t)
  {
    long millis = Math.floorDiv(t.getTime(), 1000L) * 1000L;
    int nanos = t.getNanos();
    byte[] b = new byte[12];
    for (int i = 0; i < 8; i++)
      b[i] = (byte) (millis >>> (56 - 8 * i));
    for (int i = 0; i < 4; i++)
      b[8 + i] = (byte) (nanos >>> (24 - 8 * i));
    return b;
  }

  public Timestamp timestampValue() throws SQLException
  {
    byte[] b = rawBytes();
    if (b == null || b.length != 12)
      throw new SQLException("Invalid TIMESTAMP bytes", "22018", 17002);
    long millis = 0;
    for (int i = 0; i < 8; i++)
      millis = (millis << 8) | (b[i] & 0xff);
    int nanos = 0;
    for (int i = 0; i < 4; i++)
      nanos = (nanos << 8) | (b[8 + i] & 0xff);
    Timestamp t = new Timestamp(millis);
    t.setNanos(nanos);
    return t;
  }

  /** The value as a {@link Timestamp}. */
  @Override
  public Object toJdbc() throws SQLException
  {
    return timestampValue();
  }

  @Override
  public String stringValue() throws SQLException
  {
    return timestampValue().toString();
  }
}
