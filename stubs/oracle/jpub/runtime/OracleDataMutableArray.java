// Stand-in for the database driver's OracleDataMutableArray: only the members this project calls.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.sql.Datum;
import standin.types.TypeMaps;

/**
 * The element store behind a generated collection wrapper. Element indexes are 0-based. Each
 * element is held either in Java form (as set by the wrapper) or in the form a collection
 * value delivered it; a delivered element is turned into Java form on first access through the
 * element factory (or, without one, a scalar datum becomes its Java value). A store built from
 * a null Java array stands for a SQL NULL collection: it has no elements and
 * {@link #toJDBCObject} gives null.
 */
public class OracleDataMutableArray
{
  private final int baseType;
  private final OracleDataFactory factory;
  private String baseTypeName;
  private Object[] values;
  private boolean[] javaForm;

  /**
   * @param baseType the SQL type code of the elements (for example 2002 for object types)
   * @param elements the elements in Java form (copied), or null for a NULL collection
   * @param factory  the element factory, or null for scalar elements
   */
  public OracleDataMutableArray(int baseType, Object[] elements, OracleDataFactory factory)
  {
    this.baseType = baseType;
    this.factory = factory;
    this.values = (elements == null) ? null : elements.clone();
    this.javaForm = (elements == null) ? null : filled(elements.length);
  }

  /** A store holding the elements of {@code array}, converted on first access. */
  public OracleDataMutableArray(int baseType, OracleArray array, OracleDataFactory factory)
      throws SQLException
  {
    this.baseType = baseType;
    this.factory = factory;
    this.baseTypeName = array.getBaseTypeName();
    Object raw = array.getArray();
    int n = (raw == null) ? 0 : java.lang.reflect.Array.getLength(raw);
    this.values = new Object[n];
    for (int i = 0; i < n; i++)
      values[i] = java.lang.reflect.Array.get(raw, i);
    this.javaForm = new boolean[n];
  }

  private static boolean[] filled(int n)
  {
    boolean[] b = new boolean[n];
    Arrays.fill(b, true);
    return b;
  }

  /** Number of elements (0 for a NULL collection). */
  public int length() throws SQLException
  {
    return (values == null) ? 0 : values.length;
  }

  public int getBaseType() throws SQLException
  {
    return baseType;
  }

  /** The element type name as the delivering collection gave it; null for a store built from Java values. */
  public String getBaseTypeName() throws SQLException
  {
    return baseTypeName;
  }

  private Object element(int i) throws SQLException
  {
    if (!javaForm[i]) {
      Object v = values[i];
      if (v != null) {
        if (factory != null)
          v = factory.create(v, baseType);
        else if (v instanceof Datum && !(v instanceof OracleStruct))
          v = ((Datum) v).toJdbc();
      }
      values[i] = v;
      javaForm[i] = true;
    }
    return values[i];
  }

  private int checkIndex(long index, boolean allowEnd) throws SQLException
  {
    int n = (values == null) ? 0 : values.length;
    if (index < 0 || index > n || (!allowEnd && index == n))
      throw new SQLException("Invalid element index " + index + " (" + n + " elements)", "22003", 17068);
    return (int) index;
  }

  /**
   * All elements in Java form, stored into {@code target} when it is large enough, otherwise
   * into a new array of the same component type; the array used is returned.
   */
  public Object getObjectArray(Object[] target) throws SQLException
  {
    int n = length();
    Object[] out = (target.length >= n) ? target
        : (Object[]) java.lang.reflect.Array.newInstance(target.getClass().getComponentType(), n);
    for (int i = 0; i < n; i++)
      out[i] = element(i);
    return out;
  }

  /** Elements from {@code index} on, as many as {@code target} holds (see {@link #sliceLength}). */
  public Object getObjectArray(long index, Object[] target) throws SQLException
  {
    int from = checkIndex(index, true);
    int count = Math.min(target.length, length() - from);
    for (int i = 0; i < count; i++)
      target[i] = element(from + i);
    return target;
  }

  /** Number of elements a slice of at most {@code count} elements from {@code index} has. */
  public int sliceLength(long index, int count) throws SQLException
  {
    int from = checkIndex(index, true);
    return Math.max(0, Math.min(count, length() - from));
  }

  /** Replaces all elements with {@code elements} (Java form; null makes a NULL collection). */
  public void setObjectArray(Object[] elements) throws SQLException
  {
    this.values = (elements == null) ? null : elements.clone();
    this.javaForm = (elements == null) ? null : filled(elements.length);
  }

  /** Writes {@code elements} from {@code index} on, growing the collection as needed. */
  public void setObjectArray(Object[] elements, long index) throws SQLException
  {
    int from = checkIndex(index, true);
    grow(from + elements.length);
    for (int i = 0; i < elements.length; i++) {
      values[from + i] = elements[i];
      javaForm[from + i] = true;
    }
  }

  public Object getObjectElement(long index) throws SQLException
  {
    return element(checkIndex(index, false));
  }

  /** Sets one element; an index equal to the length appends. */
  public void setObjectElement(Object element, long index) throws SQLException
  {
    int i = checkIndex(index, true);
    grow(i + 1);
    values[i] = element;
    javaForm[i] = true;
  }

  private void grow(int n)
  {
    if (values == null) {
      values = new Object[0];
      javaForm = new boolean[0];
    }
    if (n > values.length) {
      int old = values.length;
      values = Arrays.copyOf(values, n);
      javaForm = Arrays.copyOf(javaForm, n);
      Arrays.fill(javaForm, old, n, true);
    }
  }

  /**
   * A collection value of type {@code sqlTypeName} made by the connection's
   * {@code createOracleArray}; elements that are object wrappers are first turned into their
   * JDBC values. Null for a NULL collection.
   */
  public Object toJDBCObject(Connection conn, String sqlTypeName) throws SQLException
  {
    if (values == null)
      return null;
    if (!(conn instanceof oracle.jdbc.OracleConnection))
      throw new SQLException("Collection values need a connection of this driver", "0A000", 17023);
    Object[] elems = new Object[values.length];
    for (int i = 0; i < elems.length; i++)
      elems[i] = TypeMaps.toJdbc(values[i], conn);
    return ((oracle.jdbc.OracleConnection) conn).createOracleArray(sqlTypeName, elems);
  }
}
