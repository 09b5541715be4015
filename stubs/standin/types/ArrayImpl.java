// Stand-in value class behind the database driver's OracleArray interface.
package standin.types;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

import oracle.jdbc.OracleArray;

/**
 * A collection value held in memory: the collection type name, the element type (code and
 * name) and the elements. The element array keeps its Java component type, so a collection
 * of RAW values built from a {@code byte[][]} gives back a {@code byte[][]}.
 */
public class ArrayImpl implements OracleArray
{
  private final String sqlTypeName;
  private final int baseType;
  private final String baseTypeName;
  private final Object elements;
  private final int length;

  /**
   * @param sqlTypeName  name of the collection type (for example "SYS.AQ$_RECIPIENTS")
   * @param baseType     SQL type code of the elements (for example {@code OracleTypes.STRUCT})
   * @param baseTypeName name of the element type (for example "SYS.AQ$_AGENT" or "RAW")
   * @param elements     a Java array of the elements (copied); null gives an empty collection
   */
  public ArrayImpl(String sqlTypeName, int baseType, String baseTypeName, Object elements)
  {
    if (elements != null && !elements.getClass().isArray())
      throw new IllegalArgumentException("elements must be an array, not " + elements.getClass().getName());
    this.sqlTypeName = sqlTypeName;
    this.baseType = baseType;
    this.baseTypeName = baseTypeName;
    this.elements = (elements == null) ? new Object[0] : copy(elements, 0, java.lang.reflect.Array.getLength(elements));
    this.length = java.lang.reflect.Array.getLength(this.elements);
  }

  private static Object copy(Object array, int from, int count)
  {
    Object out = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), count);
    System.arraycopy(array, from, out, 0, count);
    return out;
  }

  @Override
  public int length()
  {
    return length;
  }

  @Override
  public String getSQLTypeName()
  {
    return sqlTypeName;
  }

  @Override
  public int getBaseType()
  {
    return baseType;
  }

  @Override
  public String getBaseTypeName()
  {
    return baseTypeName;
  }

  /** A copy of the elements as held, with the element array's own component type. */
  @Override
  public Object getArray()
  {
    return copy(elements, 0, length);
  }

  /** The elements as an {@code Object[]}, each struct element turned into the class {@code map} registers for it. */
  @Override
  public Object getArray(Map<String, Class<?>> map) throws SQLException
  {
    return convert(0, length, map);
  }

  /** {@code count} elements from the 1-based position {@code index} (fewer at the end). */
  @Override
  public Object getArray(long index, int count) throws SQLException
  {
    int from = checkSlice(index, count);
    return copy(elements, from, Math.min(count, length - from));
  }

  @Override
  public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException
  {
    int from = checkSlice(index, count);
    return convert(from, Math.min(count, length - from), map);
  }

  private int checkSlice(long index, int count) throws SQLException
  {
    if (index < 1 || index > length + 1L || count < 0)
      throw new SQLException("Invalid array slice: index " + index + ", count " + count
          + " for " + length + " elements", "22003", 17068);
    return (int) (index - 1);
  }

  private Object[] convert(int from, int count, Map<String, Class<?>> map) throws SQLException
  {
    Object[] out = new Object[count];
    for (int i = 0; i < count; i++)
      out[i] = TypeMaps.toJava(java.lang.reflect.Array.get(elements, from + i), map);
    return out;
  }

  /**
   * java.sql.Array defines these to return one row per element, holding its index and value; in
   * this stub every getResultSet always throws instead.
   */
  @Override
  public ResultSet getResultSet() throws SQLException
  {
    throw new SQLFeatureNotSupportedException("Array.getResultSet is not supported");
  }

  @Override
  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("Array.getResultSet is not supported");
  }

  @Override
  public ResultSet getResultSet(long index, int count) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("Array.getResultSet is not supported");
  }

  @Override
  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("Array.getResultSet is not supported");
  }

  /** Nothing to release: the elements are plain Java objects. */
  @Override
  public void free()
  {
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(String.valueOf(sqlTypeName)).append('(');
    for (int i = 0; i < length; i++) {
      if (i > 0)
        sb.append(", ");
      Object e = java.lang.reflect.Array.get(elements, i);
      sb.append(e instanceof byte[] ? oracle.jdbc.util.RepConversion.bArray2String((byte[]) e) : String.valueOf(e));
    }
    return sb.append(')').toString();
  }
}
