// Stand-in for the database driver's OracleDataMutableStruct: only the members this project calls.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.sql.Datum;
import standin.types.TypeMaps;

/**
 * The attribute store behind a generated object-type wrapper. It holds one value per attribute
 * (0-based, in SQL attribute order), each either in Java form (as set by the wrapper) or in the
 * form a struct delivered it. A delivered value is turned into Java form on first
 * {@link #getAttribute}: through the attribute's factory when there is one (nested object
 * types), otherwise a scalar datum (such as a NUMBER) becomes its Java value.
 */
public class OracleDataMutableStruct
{
  private final Object[] values;
  private final boolean[] javaForm;
  private final int[] sqlTypes;
  private final OracleDataFactory[] factories;

  /**
   * A store for values set later (or given in {@code attrs}).
   * @param attrs     initial values in Java form (the array is copied)
   * @param sqlTypes  per-attribute SQL type codes
   * @param factories per-attribute factories, null entries for scalar attributes (the array may be null)
   */
  public OracleDataMutableStruct(Object[] attrs, int[] sqlTypes, OracleDataFactory[] factories)
  {
    int n = (attrs != null) ? attrs.length : (sqlTypes != null ? sqlTypes.length : 0);
    this.values = new Object[n];
    if (attrs != null)
      System.arraycopy(attrs, 0, values, 0, n);
    this.javaForm = new boolean[n];
    java.util.Arrays.fill(javaForm, true);
    this.sqlTypes = sqlTypes;
    this.factories = factories;
  }

  /** A store holding the attributes of {@code struct}, converted on first access. */
  public OracleDataMutableStruct(OracleStruct struct, int[] sqlTypes, OracleDataFactory[] factories)
      throws SQLException
  {
    Object[] attrs = struct.getAttributes();
    if (sqlTypes != null && attrs.length != sqlTypes.length)
      throw new SQLException("Struct " + struct.getSQLTypeName() + " has " + attrs.length
          + " attributes, the wrapper expects " + sqlTypes.length, "22000", 17049);
    this.values = attrs.clone();
    this.javaForm = new boolean[values.length];
    this.sqlTypes = sqlTypes;
    this.factories = factories;
  }

  private void checkIndex(int index) throws SQLException
  {
    if (index < 0 || index >= values.length)
      throw new SQLException("Invalid attribute index " + index + " (" + values.length + " attributes)",
          "22003", 17068);
  }

  /** The attribute in Java form. */
  public Object getAttribute(int index) throws SQLException
  {
    checkIndex(index);
    if (!javaForm[index]) {
      values[index] = toJava(index, values[index]);
      javaForm[index] = true;
    }
    return values[index];
  }

  /** Sets the attribute to a Java value. */
  public void setAttribute(int index, Object value) throws SQLException
  {
    checkIndex(index);
    values[index] = value;
    javaForm[index] = true;
  }

  /** The attribute as held, without any conversion (for LOB attributes, the LOB itself). */
  public Object getOracleAttribute(int index) throws SQLException
  {
    checkIndex(index);
    return values[index];
  }

  /** Sets the attribute to a value in database form; it is converted on the next {@link #getAttribute}. */
  public void setOracleAttribute(int index, Object value) throws SQLException
  {
    checkIndex(index);
    values[index] = value;
    javaForm[index] = false;
  }

  private Object toJava(int index, Object v) throws SQLException
  {
    if (v == null)
      return null;
    OracleDataFactory f = (factories != null && index < factories.length) ? factories[index] : null;
    if (f != null)
      return f.create(v, (sqlTypes != null && index < sqlTypes.length) ? sqlTypes[index] : 0);
    if (v instanceof Datum && !(v instanceof OracleStruct))
      return ((Datum) v).toJdbc();
    return v;
  }

  /**
   * A struct of type {@code sqlTypeName} built by {@code conn.createStruct} from the attributes;
   * attributes that are object wrappers are first turned into their JDBC values.
   */
  public Object toJDBCObject(Connection conn, String sqlTypeName) throws SQLException
  {
    Object[] attrs = new Object[values.length];
    for (int i = 0; i < attrs.length; i++)
      attrs[i] = TypeMaps.toJdbc(values[i], conn);
    return conn.createStruct(sqlTypeName, attrs);
  }
}
