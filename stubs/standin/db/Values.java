// Stand-in database: conversions between the Java values bound or read by the library and the
// values the database keeps.
package standin.db;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;
import java.util.Map;

import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import standin.types.TypeMaps;

/** Conversions used by statements, result sets and procedures. */
final class Values
{
  private Values()
  {
  }

  static String str(Object v) throws SQLException
  {
    if (v == null || v instanceof String)
      return (String) v;
    if (v instanceof Clob)
      return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
    if (v instanceof Datum)
      return ((Datum) v).stringValue();
    if (v instanceof BigDecimal)
      return ((BigDecimal) v).stripTrailingZeros().toPlainString();
    if (v instanceof byte[])
      return oracle.jdbc.util.RepConversion.bArray2String((byte[]) v);
    return v.toString();
  }

  static BigDecimal number(Object v) throws SQLException
  {
    if (v == null || v instanceof BigDecimal)
      return (BigDecimal) v;
    if (v instanceof Boolean)
      return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    if (v instanceof Datum)
      return ((Datum) v).bigDecimalValue();
    if (v instanceof Double || v instanceof Float)
      return BigDecimal.valueOf(((Number) v).doubleValue());
    // A Timestamp becomes its epoch milliseconds here, unlike Oracle, which does not turn a
    // timestamp into a number and raises an inconsistent-datatypes error instead.
    if (v instanceof Timestamp)
      return BigDecimal.valueOf(((Timestamp) v).getTime());
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      throw Errors.error(1722, "invalid number: " + v);
    }
  }

  static Integer integer(Object v) throws SQLException
  {
    BigDecimal n = number(v);
    return (n == null) ? null : n.intValue();
  }

  static Double dbl(Object v) throws SQLException
  {
    BigDecimal n = number(v);
    return (n == null) ? null : n.doubleValue();
  }

  static Boolean bool(Object v) throws SQLException
  {
    if (v == null || v instanceof Boolean)
      return (Boolean) v;
    if (v instanceof String)
      return ((String) v).trim().equalsIgnoreCase("true") || ((String) v).trim().equals("1");
    return number(v).signum() != 0;
  }

  static byte[] bytes(Object v) throws SQLException
  {
    if (v == null || v instanceof byte[])
      return (byte[]) v;
    if (v instanceof Blob)
      return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
    if (v instanceof Datum && ((Datum) v).getBytes() != null)
      return ((Datum) v).getBytes();
    if (v instanceof String)
      return hex((String) v);
    throw Errors.error(17004, "cannot read a " + v.getClass().getName() + " as bytes");
  }

  static byte[] hex(String s) throws SQLException
  {
    if (s.length() % 2 != 0)
      throw Errors.error(1465, "invalid hex number " + s);
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static Timestamp timestamp(Object v) throws SQLException
  {
    if (v == null || v instanceof Timestamp)
      return (Timestamp) v;
    if (v instanceof TIMESTAMP)
      return ((TIMESTAMP) v).timestampValue();
    if (v instanceof java.util.Date)
      return new Timestamp(((java.util.Date) v).getTime());
    if (v instanceof String)
      return Timestamp.valueOf((String) v);
    throw Errors.error(17004, "cannot read a " + v.getClass().getName() + " as a timestamp");
  }

  /**
   * The attributes of an object value as bound by the library: a struct, or an object that
   * turns itself into one (OracleData, ORAData, CustomDatum, SQLData).
   */
  static Object[] attributes(Object v, DbConnection c) throws SQLException
  {
    Object j = TypeMaps.toJdbc(v, c.proxy());
    if (j instanceof SQLData)
      j = TypeMaps.toStruct((SQLData) j, c.typeMap());
    if (j instanceof Struct)
      return ((Struct) j).getAttributes();
    throw Errors.error(17004, "cannot read a " + (v == null ? "null" : v.getClass().getName()) + " as an object value");
  }

  /** An agent (SYS.AQ$_AGENT) bound by the library, or null. */
  static Agent agent(Object v, DbConnection c) throws SQLException
  {
    if (v == null)
      return null;
    Object[] a = attributes(v, c);
    Integer protocol = a.length > 2 ? integer(a[2]) : null;
    return new Agent(a.length > 0 ? str(a[0]) : null, a.length > 1 ? str(a[1]) : null,
        protocol == null ? 0 : protocol);
  }

  /** {@code v} as the Java type a JDBC getter returns ({@code want}), using {@code typeMap} for objects. */
  static Object convert(Object v, Class<?> want, Map<String, Class<?>> typeMap) throws SQLException
  {
    if (want.isPrimitive()) {
      if (want == boolean.class)
        return v != null && bool(v);
      BigDecimal n = (v == null) ? BigDecimal.ZERO : number(v);
      if (want == int.class) return n.intValue();
      if (want == long.class) return n.longValue();
      if (want == short.class) return n.shortValue();
      if (want == byte.class) return n.byteValue();
      if (want == float.class) return n.floatValue();
      if (want == double.class) return n.doubleValue();
    }
    if (v == null)
      return null;
    // A TIMESTAMP value reaches getObject as java.sql.Timestamp, unlike the Oracle driver, which
    // by default returns oracle.sql.TIMESTAMP for such a column.
    if (want == Object.class)
      return TypeMaps.toJava(v instanceof TIMESTAMP ? ((TIMESTAMP) v).timestampValue() : v, typeMap);
    if (want == String.class)
      return str(v);
    if (want == BigDecimal.class)
      return number(v);
    if (want == byte[].class)
      return bytes(v);
    if (want == Timestamp.class)
      return timestamp(v);
    if (want == java.sql.Date.class)
      return new java.sql.Date(timestamp(v).getTime());
    if (want == TIMESTAMP.class)
      return new TIMESTAMP(timestamp(v));
    if (want.isInstance(v))
      return v;
    if (want == Integer.class || want == Long.class || want == Double.class) {
      BigDecimal n = number(v);
      return want == Integer.class ? (Object) n.intValue() : want == Long.class ? (Object) n.longValue() : n.doubleValue();
    }
    throw Errors.error(17004, "cannot read a " + v.getClass().getName() + " as " + want.getSimpleName());
  }
}
