// Stand-in helper: how the database driver applies a connection type map to object values.
package standin.types;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * Conversions between struct values and the Java classes a type map registers for their SQL
 * type names, and from object wrappers to the JDBC values they stand for. A registered class
 * is built with its public no-argument constructor and filled according to what it is: a
 * {@link SQLData} reads the attributes in order; an {@link OracleDataFactory},
 * {@link ORADataFactory} or {@link CustomDatumFactory} creates the value from the struct.
 */
public final class TypeMaps
{
  private TypeMaps()
  {
  }

  /**
   * {@code value} turned into the class {@code map} registers for its SQL type name. A value that
   * is not a struct, or whose type is not in the map, is returned unchanged.
   */
  public static Object toJava(Object value, Map<String, Class<?>> map) throws SQLException
  {
    if (!(value instanceof Struct) || map == null || map.isEmpty())
      return value;
    Struct struct = (Struct) value;
    String typeName = struct.getSQLTypeName();
    Class<?> cls = lookup(map, typeName);
    if (cls == null)
      return value;
    Object target;
    try {
      target = cls.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new SQLException("Cannot instantiate " + cls.getName() + " for " + typeName + ": " + e, "22000", 17049, e);
    }
    if (target instanceof SQLData) {
      ((SQLData) target).readSQL(input(struct.getAttributes(), map), typeName);
      return target;
    }
    if (target instanceof OracleDataFactory)
      return ((OracleDataFactory) target).create(struct, OracleTypes.STRUCT);
    if (target instanceof ORADataFactory && struct instanceof Datum)
      return ((ORADataFactory) target).create((Datum) struct, OracleTypes.STRUCT);
    if (target instanceof CustomDatumFactory && struct instanceof Datum)
      return ((CustomDatumFactory) target).create((Datum) struct, OracleTypes.STRUCT);
    throw new SQLException("Type map class " + cls.getName() + " cannot be built from " + typeName, "22000", 17049);
  }

  /**
   * The struct {@code data} writes of itself: its {@link SQLData#getSQLTypeName()} and the values
   * it writes, in order. Nested {@code SQLData} values become nested structs.
   */
  public static StructImpl toStruct(SQLData data, Map<String, Class<?>> map) throws SQLException
  {
    List<Object> attrs = new ArrayList<>();
    SQLOutput out = (SQLOutput) Proxy.newProxyInstance(SQLOutput.class.getClassLoader(),
        new Class<?>[] { SQLOutput.class }, (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class)
            return objectMethod(proxy, method, args, "SQLOutput");
          if (!method.getName().startsWith("write") || args == null || args.length != 1)
            throw new SQLException("SQLOutput." + method.getName() + " is not supported", "0A000", 17023);
          Object v = args[0];
          if (v instanceof SQLData)
            v = toStruct((SQLData) v, map);
          attrs.add(v);
          return null;
        });
    data.writeSQL(out);
    return new StructImpl(data.getSQLTypeName(), attrs.toArray(), map);
  }

  /**
   * The JDBC value an object wrapper stands for ({@code OracleData.toJDBCObject},
   * {@code ORAData.toDatum} or {@code CustomDatum.toDatum} for {@code conn}); other values unchanged.
   */
  public static Object toJdbc(Object value, Connection conn) throws SQLException
  {
    if (value instanceof OracleData)
      return ((OracleData) value).toJDBCObject(conn);
    if (value instanceof ORAData)
      return ((ORAData) value).toDatum(conn);
    if (value instanceof CustomDatum && conn instanceof oracle.jdbc.driver.OracleConnection)
      return ((CustomDatum) value).toDatum((oracle.jdbc.driver.OracleConnection) conn);
    return value;
  }

  private static Class<?> lookup(Map<String, Class<?>> map, String typeName)
  {
    if (typeName == null)
      return null;
    Class<?> cls = map.get(typeName);
    return (cls != null) ? cls : map.get(typeName.toUpperCase());
  }

  /** An SQLInput that hands out {@code attrs} in order, converted to what each read method returns. */
  private static SQLInput input(Object[] attrs, Map<String, Class<?>> map)
  {
    int[] next = { 0 };
    boolean[] wasNull = { false };
    return (SQLInput) Proxy.newProxyInstance(SQLInput.class.getClassLoader(),
        new Class<?>[] { SQLInput.class }, (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class)
            return objectMethod(proxy, method, args, "SQLInput");
          if (method.getName().equals("wasNull"))
            return wasNull[0];
          if (!method.getName().startsWith("read"))
            throw new SQLException("SQLInput." + method.getName() + " is not supported", "0A000", 17023);
          if (next[0] >= attrs.length)
            throw new SQLException("No more attributes to read (" + attrs.length + " in the struct)", "22000", 17041);
          Object v = attrs[next[0]++];
          if (v instanceof Datum && !(v instanceof Struct))
            v = ((Datum) v).toJdbc();
          wasNull[0] = (v == null);
          Class<?> want = (args != null && args.length == 1 && args[0] instanceof Class)
              ? (Class<?>) args[0] : method.getReturnType();
          return convert(toJava(v, map), want);
        });
  }

  private static Object convert(Object v, Class<?> want) throws SQLException
  {
    if (want.isPrimitive()) {
      if (want == boolean.class)
        return (v instanceof Boolean) ? v : Boolean.valueOf(v != null && number(v).signum() != 0);
      BigDecimal n = (v == null) ? BigDecimal.ZERO : number(v);
      if (want == int.class) return n.intValue();
      if (want == long.class) return n.longValue();
      if (want == short.class) return n.shortValue();
      if (want == byte.class) return n.byteValue();
      if (want == float.class) return n.floatValue();
      if (want == double.class) return n.doubleValue();
    }
    if (v == null || want.isInstance(v))
      return v;
    if (want == String.class)
      return v.toString();
    if (want == BigDecimal.class)
      return number(v);
    throw new SQLException("Cannot read a " + v.getClass().getName() + " attribute as " + want.getName(), "22005", 17004);
  }

  private static BigDecimal number(Object v) throws SQLException
  {
    if (v instanceof BigDecimal)
      return (BigDecimal) v;
    if (v instanceof Number || v instanceof String) {
      try {
        return new BigDecimal(v.toString());
      } catch (NumberFormatException e) {
        throw new SQLException("Not a number: " + v, "22018", 17059);
      }
    }
    if (v instanceof Boolean)
      return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    throw new SQLException("Cannot read a " + v.getClass().getName() + " attribute as a number", "22005", 17004);
  }

  private static Object objectMethod(Object proxy, Method method, Object[] args, String name)
  {
    switch (method.getName()) {
      case "equals":
        return proxy == args[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      default:
        return "stand-in " + name;
    }
  }
}
