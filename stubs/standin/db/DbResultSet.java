// Stand-in database: the result set of a query (a Proxy implementing java.sql.ResultSet).
package standin.db;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Rows held in memory; getters by column index (from 1) or label convert like the driver. */
final class DbResultSet extends ProxyHandler
{
  private final DbStatement stmt;
  private final String[] labels;
  private final List<Object[]> rows;
  private int cursor = -1;
  private boolean closed;

  /** A result set for {@code stmt} (null when it belongs to no statement). */
  DbResultSet(DbStatement stmt, String[] labels, List<Object[]> rows)
  {
    this.stmt = stmt;
    this.labels = labels;
    this.rows = rows;
  }

  ResultSet resultSet()
  {
    return (self != null) ? (ResultSet) self : proxy(ResultSet.class);
  }

  public boolean next() throws SQLException
  {
    check();
    if (cursor < rows.size())
      cursor++;
    return cursor < rows.size();
  }

  public void close()
  {
    closed = true;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public int findColumn(String label) throws SQLException
  {
    for (int i = 0; i < labels.length; i++)
      if (labels[i].equalsIgnoreCase(label))
        return i + 1;
    throw Errors.error(17006, "invalid column name " + label);
  }

  private void check() throws SQLException
  {
    if (closed)
      throw Errors.error(17010, "result set is closed");
    if (stmt != null)
      stmt.conn.checkUsable();
  }

  private Object value(Object column) throws SQLException
  {
    check();
    if (cursor < 0 || cursor >= rows.size())
      throw Errors.error(17011, "result set has no current row");
    int i = (column instanceof String) ? findColumn((String) column) : (Integer) column;
    if (i < 1 || i > labels.length)
      throw Errors.error(17003, "invalid column index " + i);
    Object v = rows.get(cursor)[i - 1];
    return v;
  }

  /** getXxx(index | label [, Class | Map]): the column value converted to what the getter returns. */
  @Override
  @SuppressWarnings("unchecked")
  Object fallback(Method m, Object[] a) throws Exception
  {
    String n = m.getName();
    if (!n.startsWith("get") || a.length < 1 || !(a[0] instanceof Integer || a[0] instanceof String))
      return UNHANDLED;
    Object v = value(a[0]);
    if (a.length == 2 && a[1] instanceof Class)
      return Values.convert(v, (Class<?>) a[1], stmt == null ? null : stmt.conn.typeMap());
    if (a.length == 2 && a[1] instanceof Map)
      return Values.convert(v, Object.class, (Map<String, Class<?>>) a[1]);
    return Values.convert(v, m.getReturnType(), stmt == null ? null : stmt.conn.typeMap());
  }

  @Override
  String describe()
  {
    return "stand-in result set (" + String.join(", ", labels).toLowerCase(Locale.ROOT) + ")";
  }
}
