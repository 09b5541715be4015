// Stand-in value class behind the database driver's OracleBlob interface.
package standin.types;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.jdbc.OracleBlob;

/**
 * A BLOB held in memory: growable byte content. Positions are 1-based as in JDBC. Writing past
 * the end fills the gap with zero bytes. After {@link #free()} every access except
 * {@code free} and {@code close} fails.
 */
public class BlobImpl implements OracleBlob
{
  private byte[] data;
  private int length;
  private boolean freed;

  /** An empty BLOB. */
  public BlobImpl()
  {
    this(null);
  }

  /** A BLOB holding a copy of {@code content} (empty when null). */
  public BlobImpl(byte[] content)
  {
    this.data = (content == null) ? new byte[0] : content.clone();
    this.length = data.length;
  }

  private void check() throws SQLException
  {
    if (freed)
      throw new SQLException("The BLOB has been freed", "0F001", 17287);
  }

  private static SQLException badPosition(long pos)
  {
    return new SQLException("Invalid LOB position " + pos, "22003", 17068);
  }

  private void ensure(int capacity)
  {
    if (capacity > data.length)
      data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
  }

  @Override
  public synchronized long length() throws SQLException
  {
    check();
    return length;
  }

  @Override
  public synchronized boolean isEmptyLob() throws SQLException
  {
    check();
    return length == 0;
  }

  /** Up to {@code count} bytes from the 1-based position {@code pos} (fewer at the end). */
  @Override
  public synchronized byte[] getBytes(long pos, int count) throws SQLException
  {
    check();
    if (pos < 1 || pos > length + 1L || count < 0)
      throw badPosition(pos);
    int from = (int) (pos - 1);
    return Arrays.copyOfRange(data, from, from + Math.min(count, length - from));
  }

  /** A stream over the content as it is now. */
  @Override
  public synchronized InputStream getBinaryStream() throws SQLException
  {
    check();
    return new ByteArrayInputStream(Arrays.copyOf(data, length));
  }

  @Override
  public synchronized InputStream getBinaryStream(long pos, long count) throws SQLException
  {
    check();
    if (pos < 1 || pos > length + 1L || count < 0 || pos - 1 + count > length)
      throw badPosition(pos);
    return new ByteArrayInputStream(data, (int) (pos - 1), (int) count);
  }

  @Override
  public synchronized long position(byte[] pattern, long start) throws SQLException
  {
    check();
    if (start < 1)
      throw badPosition(start);
    outer:
    for (long i = start - 1; i + pattern.length <= length; i++) {
      for (int j = 0; j < pattern.length; j++)
        if (data[(int) i + j] != pattern[j])
          continue outer;
      return i + 1;
    }
    return -1;
  }

  @Override
  public long position(Blob pattern, long start) throws SQLException
  {
    return position(pattern.getBytes(1, (int) pattern.length()), start);
  }

  @Override
  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  @Override
  public synchronized int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    check();
    if (pos < 1 || pos - 1 + len > Integer.MAX_VALUE - 8)
      throw badPosition(pos);
    if (offset < 0 || len < 0 || offset + len > bytes.length)
      throw new SQLException("Invalid offset/length " + offset + "/" + len, "22003", 17068);
    int from = (int) (pos - 1);
    ensure(from + len);
    if (from > length)
      Arrays.fill(data, length, from, (byte) 0);
    System.arraycopy(bytes, offset, data, from, len);
    length = Math.max(length, from + len);
    return len;
  }

  /** A stream that writes into this BLOB from the 1-based position {@code pos} onwards. */
  @Override
  public synchronized OutputStream setBinaryStream(long pos) throws SQLException
  {
    check();
    if (pos < 1 || pos > length + 1L)
      throw badPosition(pos);
    return new OutputStream() {
      private long at = pos;

      @Override
      public void write(int b) throws java.io.IOException
      {
        write(new byte[] { (byte) b }, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) throws java.io.IOException
      {
        try {
          at += setBytes(at, b, off, len);
        } catch (SQLException e) {
          throw new java.io.IOException(e.getMessage(), e);
        }
      }
    };
  }

  @Override
  public synchronized void truncate(long len) throws SQLException
  {
    check();
    if (len < 0 || len > length)
      throw new SQLException("Invalid LOB length " + len + " (length is " + length + ")", "22003", 17068);
    length = (int) len;
  }

  /** Releases the content; idempotent. */
  @Override
  public synchronized void free()
  {
    freed = true;
    data = new byte[0];
    length = 0;
  }

  /** Ends streaming access; the content stays. */
  @Override
  public void close()
  {
  }

  @Override
  public synchronized String toString()
  {
    return freed ? "BLOB(freed)" : "BLOB(" + length + " bytes)";
  }
}
