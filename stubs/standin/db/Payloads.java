// Stand-in database: message payloads as the database keeps them, read by attribute name, and
// converted by message transformations.
package standin.db;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.jdbc.OracleArray;
import oracle.sql.ANYDATA;
import oracle.xdb.XMLType;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import standin.types.ArrayImpl;
import standin.types.BlobImpl;
import standin.types.ClobImpl;
import standin.types.StructImpl;
import standin.types.TypeMaps;

/**
 * The database form of a value: object wrappers become structs, numbers BigDecimal, dates
 * Timestamp, "" and empty RAW are NULL, LOB contents are copied (the client may reuse its
 * temporary LOB), struct type names are upper-case and owner-qualified. Attribute names come
 * from the built-in types below or the types created with "create type" ({@link Database#types}).
 */
final class Payloads
{
  static final String TEXT = "SYS.AQ$_JMS_TEXT_MESSAGE", BYTES = "SYS.AQ$_JMS_BYTES_MESSAGE",
      STREAM = "SYS.AQ$_JMS_STREAM_MESSAGE", MAP = "SYS.AQ$_JMS_MAP_MESSAGE",
      OBJECT = "SYS.AQ$_JMS_OBJECT_MESSAGE", GENERIC = "SYS.AQ$_JMS_MESSAGE", ANY = "SYS.ANYDATA";
  /** JMS payload types by message_type code (0 text ... 4 object). */
  private static final List<String> KINDS = List.of(TEXT, BYTES, STREAM, MAP, OBJECT);
  private static final List<String> BODY = List.of("header", "bytes_len", "bytes_raw", "bytes_lob");
  private static final Map<String, List<String>> BUILT_IN = Map.of(
      "SYS.AQ$_AGENT", List.of("name", "address", "protocol"),
      "SYS.AQ$_SIG_PROP", List.of("signature", "canalgo", "digalgo", "sigalgo", "certificate", "digval"),
      "SYS.AQ$_JMS_HEADER", List.of("replyto", "type", "userid", "appid", "groupid", "groupseq", "properties"),
      "SYS.AQ$_JMS_USERPROPERTY", List.of("name", "type", "str_value", "num_value", "java_type"),
      TEXT, List.of("header", "text_len", "text_vc", "text_lob"),
      BYTES, BODY, STREAM, BODY, MAP, BODY, OBJECT, BODY,
      GENERIC, List.of("header", "senderid", "message_type", "text_len", "bytes_len", "text_vc", "bytes_raw",
          "text_lob", "bytes_lob"));
  /** Inline limits: longer bodies go to the LOB attribute. */
  private static final int MAX_VC = 4000, MAX_RAW = 2000;

  private Payloads()
  {
  }

  // ---------------------------------------------------------------- database form

  /** {@code v} in database form; unqualified type names get the owner {@code c.user}. */
  static Object store(Object v, DbConnection c) throws SQLException
  {
    v = TypeMaps.toJdbc(v, c.proxy());
    if (v instanceof SQLData)
      v = TypeMaps.toStruct((SQLData) v, c.typeMap());
    if (v == null)
      return null;
    if (v instanceof ANYDATA)
      return ANYDATA.convertDatum((Datum) store(((ANYDATA) v).accessDatum(), c));
    if (v instanceof Struct) {
      Object[] a = ((Struct) v).getAttributes();
      for (int i = 0; i < a.length; i++)
        a[i] = store(a[i], c);
      return new StructImpl(qualify(((Struct) v).getSQLTypeName(), c.user), a);
    }
    if (v instanceof Array) {
      Array arr = (Array) v;
      Object in = arr.getArray();
      int n = (in == null) ? 0 : java.lang.reflect.Array.getLength(in);
      Object[] out = new Object[n];
      Class<?> common = null;
      for (int i = 0; i < n; i++) {
        out[i] = store(java.lang.reflect.Array.get(in, i), c);
        Class<?> k = (out[i] == null) ? null : out[i].getClass();
        common = (i == 0) ? k : (common == k ? common : Object.class);
      }
      Object els = out;
      if (common != null && common != Object.class) {
        els = java.lang.reflect.Array.newInstance(common, n);
        System.arraycopy(out, 0, els, 0, n);
      }
      String name = (arr instanceof OracleArray) ? ((OracleArray) arr).getSQLTypeName() : null;
      return new ArrayImpl(name == null ? null : qualify(name, c.user), arr.getBaseType(), arr.getBaseTypeName(), els);
    }
    if (v instanceof Clob)
      return new ClobImpl(Values.str(v));
    if (v instanceof Blob)
      return new BlobImpl(Values.bytes(v));
    if (v instanceof TIMESTAMP)
      return ((TIMESTAMP) v).timestampValue();
    if (v instanceof XMLType)
      return v;
    if (v instanceof Datum)
      return ((Datum) v).bigDecimalValue();
    if (v instanceof Boolean)
      return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    if (v instanceof Number)
      return Values.number(v);
    if (v instanceof String || v instanceof Character)
      return v.toString().isEmpty() ? null : v.toString();
    if (v instanceof byte[])
      return ((byte[]) v).length == 0 ? null : ((byte[]) v).clone();
    if (v instanceof java.util.Date)
      return new Timestamp(((java.util.Date) v).getTime());
    return v;
  }

  /**
   * A copy of a stored value for a reader: new structs and collections bound to {@code typeMap}
   * (the reading connection's), LOBs and RAW copied.
   */
  static Object fetch(Object v, Map<String, Class<?>> typeMap) throws SQLException
  {
    if (v instanceof ANYDATA)
      return ANYDATA.convertDatum((Datum) fetch(((ANYDATA) v).accessDatum(), typeMap));
    if (v instanceof Struct) {
      Object[] a = ((Struct) v).getAttributes();
      for (int i = 0; i < a.length; i++)
        a[i] = fetch(a[i], typeMap);
      return new StructImpl(((Struct) v).getSQLTypeName(), a, typeMap);
    }
    if (v instanceof ArrayImpl) {
      ArrayImpl arr = (ArrayImpl) v;
      Object in = arr.getArray();
      Object out = java.lang.reflect.Array.newInstance(in.getClass().getComponentType(), arr.length());
      for (int i = 0; i < arr.length(); i++)
        java.lang.reflect.Array.set(out, i, fetch(java.lang.reflect.Array.get(in, i), typeMap));
      return new ArrayImpl(arr.getSQLTypeName(), arr.getBaseType(), arr.getBaseTypeName(), out);
    }
    if (v instanceof Clob)
      return new ClobImpl(Values.str(v));
    if (v instanceof Blob)
      return new BlobImpl(Values.bytes(v));
    if (v instanceof byte[])
      return ((byte[]) v).clone();
    return v;
  }

  static String qualify(String type, String owner)
  {
    String t = Database.upper(type);
    return (t.indexOf('.') < 0 && !t.equals("RAW")) ? Database.upper(owner) + "." + t : t;
  }

  /** Type name of a stored payload: its object type, SYS.ANYDATA, SYS.XMLTYPE or RAW; null for none. */
  static String typeName(Object payload) throws SQLException
  {
    return (payload instanceof Struct) ? ((Struct) payload).getSQLTypeName() : (payload instanceof ANYDATA) ? ANY
        : (payload instanceof XMLType) ? "SYS.XMLTYPE" : (payload instanceof byte[]) ? "RAW" : null;
  }

  // ---------------------------------------------------------------- attributes by name

  /** The attribute names (lower case) of an object type, or null when the type is unknown. */
  static List<String> attributeNames(String type, Database db)
  {
    String t = Database.upper(type);
    List<String> names = BUILT_IN.get(t);
    return (names != null) ? names : db.types.get(t);
  }

  /** The named attribute of a struct, or null (unknown type or attribute). */
  static Object attribute(Object struct, String name, Database db) throws SQLException
  {
    if (!(struct instanceof Struct))
      return null;
    List<String> names = attributeNames(((Struct) struct).getSQLTypeName(), db);
    int i = (names == null) ? -1 : names.indexOf(name.toLowerCase(Locale.ROOT));
    Object[] a = ((Struct) struct).getAttributes();
    return (i >= 0 && i < a.length) ? a[i] : null;
  }

  /** The payload itself, or the value an ANYDATA payload holds. */
  static Object unwrap(Object payload) throws SQLException
  {
    return (payload instanceof ANYDATA) ? ((ANYDATA) payload).accessDatum() : payload;
  }

  /** The value at a dotted attribute path ("header.type") of the payload; "" is the payload. */
  static Object path(Object payload, String path, Database db) throws SQLException
  {
    Object v = unwrap(payload);
    for (String seg : path.split("\\.")) {
      if (!seg.isEmpty())
        v = attribute(v, seg, db);
    }
    return v;
  }

  /**
   * The payload with attribute {@code name} of its (possibly ANYDATA-wrapped) struct set to
   * {@code value}.
   */
  static Object withAttribute(Object payload, String name, Object value, Database db) throws SQLException
  {
    Object s = unwrap(payload);
    List<String> names = (s instanceof Struct) ? attributeNames(((Struct) s).getSQLTypeName(), db) : null;
    int i = (names == null) ? -1 : names.indexOf(name);
    if (i < 0)
      throw Errors.error(904, "invalid identifier user_data." + name);
    Object[] a = ((Struct) s).getAttributes();
    a[i] = value;
    Struct changed = new StructImpl(((Struct) s).getSQLTypeName(), a);
    return (payload instanceof ANYDATA) ? ANYDATA.convertDatum((Datum) changed) : changed;
  }

  /**
   * The payload, with an empty LOB when a JMS body's length is set but its text or bytes are in
   * neither the inline attribute nor the LOB: the body is written after the enqueue, into this
   * LOB.
   */
  static Object lobForLaterWrite(Object payload, Database db) throws SQLException
  {
    Object s = unwrap(payload);
    List<String> names = (s instanceof Struct) ? attributeNames(((Struct) s).getSQLTypeName(), db) : null;
    if (names == null)
      return payload;
    for (String[] f : new String[][] { { "text_len", "text_vc", "text_lob" },
        { "bytes_len", "bytes_raw", "bytes_lob" } }) {
      Integer n = names.contains(f[0]) ? Values.integer(attribute(s, f[0], db)) : null;
      if (n != null && n > 0 && attribute(s, f[1], db) == null && attribute(s, f[2], db) == null)
        return withAttribute(payload, f[2], f[2].equals("text_lob") ? new ClobImpl() : new BlobImpl(), db);
    }
    return payload;
  }

  /**
   * A user property of a JMS payload (its header's property list): a String (type 100), a
   * Boolean (java_type 20) or a BigDecimal; null when unset.
   */
  static Object property(Object payload, String name, Database db) throws SQLException
  {
    Object list = path(payload, "header.properties", db);
    if (!(list instanceof Array))
      return null;
    Object els = ((Array) list).getArray();
    for (int i = 0; i < java.lang.reflect.Array.getLength(els); i++) {
      Object e = java.lang.reflect.Array.get(els, i);
      if (!(e instanceof Struct))
        continue;
      Object[] p = ((Struct) e).getAttributes();
      if (p.length < 5 || !name.equals(p[0]))
        continue;
      Integer type = Values.integer(p[1]), javaType = Values.integer(p[4]);
      if (type != null && type == 100)
        return p[2];
      BigDecimal num = Values.number(p[3]);
      return (javaType != null && javaType == 20 && num != null) ? Boolean.valueOf(num.signum() != 0) : num;
    }
    return null;
  }

  // ---------------------------------------------------------------- transformations

  /**
   * Converts a stored JMS payload of type {@code from} to type {@code to}: text to bytes (UTF-8
   * encoding) and back, a specific type to the generic SYS.AQ$_JMS_MESSAGE and back; the header is
   * kept. Other conversions fail with 25229 (the stand-in cannot run the transformation's own
   * expression).
   */
  static Object transform(Object payload, String from, String to) throws SQLException
  {
    if (payload == null)
      return null;
    String type = typeName(payload);
    if (!Database.upper(from).equals(type))
      throw Errors.error(Errors.PAYLOAD_MISMATCH, "payload type " + type + " is not the transformation's source type "
          + from);
    String target = Database.upper(to);
    if (target.equals(type))
      return payload;
    Object[] a = ((Struct) payload).getAttributes();
    int kind;
    Object sender = null;
    String text = null;
    byte[] bytes = null;
    if (type.equals(GENERIC)) {
      kind = Values.integer(a[2]);
      sender = a[1];
      if (kind == 0)
        text = text(a[3], a[5], a[7]);
      else
        bytes = bytes(a[4], a[6], a[8]);
    } else if ((kind = KINDS.indexOf(type)) == 0)
      text = text(a[1], a[2], a[3]);
    else if (kind > 0)
      bytes = bytes(a[1], a[2], a[3]);
    else
      throw cannot(type, target);
    int want = KINDS.indexOf(target);
    if (want == 0 && kind == 1) {
      text = (bytes == null) ? null : new String(bytes, StandardCharsets.UTF_8);
      bytes = null;
    } else if (want == 1 && kind == 0) {
      bytes = (text == null) ? null : text.getBytes(StandardCharsets.UTF_8);
      text = null;
    } else if (want != kind && !(want < 0 && target.equals(GENERIC)))
      throw cannot(type, target);
    int k = (want < 0) ? kind : want;
    Object textLen = (k == 0) ? BigDecimal.valueOf(text == null ? 0 : text.length()) : null;
    Object textVc = (k == 0 && text != null && text.length() <= MAX_VC) ? text : null;
    Object textLob = (k == 0 && text != null && textVc == null) ? new ClobImpl(text) : null;
    Object bytesLen = (k != 0) ? BigDecimal.valueOf(bytes == null ? 0 : bytes.length) : null;
    Object raw = (k != 0 && bytes != null && bytes.length <= MAX_RAW) ? bytes : null;
    Object blob = (k != 0 && bytes != null && raw == null) ? new BlobImpl(bytes) : null;
    Object[] out = (want < 0)
        ? new Object[] { a[0], sender, BigDecimal.valueOf(k), textLen, bytesLen, textVc, raw, textLob, blob }
        : (k == 0) ? new Object[] { a[0], textLen, textVc, textLob } : new Object[] { a[0], bytesLen, raw, blob };
    return new StructImpl(target, out);
  }

  private static SQLException cannot(String from, String to)
  {
    return Errors.error(Errors.TRANSFORMATION_FAILED, "error on transformation of message: the stand-in cannot convert "
        + from + " to " + to);
  }

  private static String text(Object len, Object vc, Object lob) throws SQLException
  {
    if (vc != null)
      return Values.str(vc);
    Integer n = Values.integer(len);
    return (lob instanceof Clob && n != null) ? ((Clob) lob).getSubString(1, n) : null;
  }

  private static byte[] bytes(Object len, Object raw, Object lob) throws SQLException
  {
    if (raw != null)
      return Values.bytes(raw);
    Integer n = Values.integer(len);
    return (lob instanceof Blob && n != null) ? ((Blob) lob).getBytes(1, n) : null;
  }
}
