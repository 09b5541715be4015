// Stand-in value class behind the database driver's OracleClob interface.
package standin.types;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.jdbc.OracleClob;

/**
 * A CLOB held in memory: growable character content. Positions are 1-based as in JDBC.
 * Writing past the end fills the gap with spaces. After {@link #free()} every access except
 * {@code free} fails. The ASCII streams use ISO-8859-1 (one byte per character).
 */
public class ClobImpl implements OracleClob
{
  private final StringBuilder data;
  private boolean freed;

  /** An empty CLOB. */
  public ClobImpl()
  {
    this(null);
  }

  /** A CLOB holding {@code content} (empty when null). */
  public ClobImpl(String content)
  {
    this.data = new StringBuilder(content == null ? "" : content);
  }

  private void check() throws SQLException
  {
    if (freed)
      throw new SQLException("The CLOB has been freed", "0F001", 17287);
  }

  private static SQLException badPosition(long pos)
  {
    return new SQLException("Invalid LOB position " + pos, "22003", 17068);
  }

  @Override
  public synchronized long length() throws SQLException
  {
    check();
    return data.length();
  }

  /** Up to {@code count} characters from the 1-based position {@code pos} (fewer at the end). */
  @Override
  public synchronized String getSubString(long pos, int count) throws SQLException
  {
    check();
    if (pos < 1 || pos > data.length() + 1L || count < 0)
      throw badPosition(pos);
    int from = (int) (pos - 1);
    return data.substring(from, from + Math.min(count, data.length() - from));
  }

  /** A reader over the content as it is now. */
  @Override
  public synchronized Reader getCharacterStream() throws SQLException
  {
    check();
    return new StringReader(data.toString());
  }

  @Override
  public synchronized Reader getCharacterStream(long pos, long count) throws SQLException
  {
    check();
    if (pos < 1 || count < 0 || pos - 1 + count > data.length())
      throw badPosition(pos);
    return new StringReader(data.substring((int) (pos - 1), (int) (pos - 1 + count)));
  }

  @Override
  public synchronized InputStream getAsciiStream() throws SQLException
  {
    check();
    return new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  @Override
  public synchronized long position(String pattern, long start) throws SQLException
  {
    check();
    if (start < 1)
      throw badPosition(start);
    if (start > data.length() + 1L)
      return -1;
    int at = data.indexOf(pattern, (int) (start - 1));
    return (at < 0) ? -1 : at + 1;
  }

  @Override
  public long position(Clob pattern, long start) throws SQLException
  {
    return position(pattern.getSubString(1, (int) pattern.length()), start);
  }

  @Override
  public int setString(long pos, String str) throws SQLException
  {
    return setString(pos, str, 0, str.length());
  }

  @Override
  public synchronized int setString(long pos, String str, int offset, int len) throws SQLException
  {
    check();
    if (pos < 1 || pos - 1 + len > Integer.MAX_VALUE - 8)
      throw badPosition(pos);
    if (offset < 0 || len < 0 || offset + len > str.length())
      throw new SQLException("Invalid offset/length " + offset + "/" + len, "22003", 17068);
    int from = (int) (pos - 1);
    while (data.length() < from)
      data.append(' ');
    int end = Math.min(data.length(), from + len);
    data.replace(from, end, str.substring(offset, offset + len));
    return len;
  }

  /** A writer that writes into this CLOB from the 1-based position {@code pos} onwards. */
  @Override
  public synchronized Writer setCharacterStream(long pos) throws SQLException
  {
    check();
    if (pos < 1 || pos > data.length() + 1L)
      throw badPosition(pos);
    return new Writer() {
      private long at = pos;

      @Override
      public void write(char[] cbuf, int off, int len) throws java.io.IOException
      {
        try {
          at += setString(at, new String(cbuf, off, len));
        } catch (SQLException e) {
          throw new java.io.IOException(e.getMessage(), e);
        }
      }

      @Override
      public void flush()
      {
      }

      @Override
      public void close()
      {
      }
    };
  }

  @Override
  public synchronized OutputStream setAsciiStream(long pos) throws SQLException
  {
    Writer w = setCharacterStream(pos);
    return new OutputStream() {
      @Override
      public void write(int b) throws java.io.IOException
      {
        w.write((char) (b & 0xff));
      }
    };
  }

  @Override
  public synchronized void truncate(long len) throws SQLException
  {
    check();
    if (len < 0 || len > data.length())
      throw new SQLException("Invalid LOB length " + len + " (length is " + data.length() + ")", "22003", 17068);
    data.setLength((int) len);
  }

  /** Releases the content; idempotent. */
  @Override
  public synchronized void free()
  {
    freed = true;
    data.setLength(0);
  }

  @Override
  public synchronized String toString()
  {
    return freed ? "CLOB(freed)" : "CLOB(" + data.length() + " chars)";
  }
}
