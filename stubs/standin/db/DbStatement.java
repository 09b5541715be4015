// Stand-in database: every statement the library prepares (a Proxy implementing
// oracle.jdbc.OracleCallableStatement, so it serves as Statement, PreparedStatement and
// CallableStatement alike).
package standin.db;

import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.TIMESTAMP;

/**
 * Binds by marker index (setXxx(int, ...)) or by formal name (setXxx(String, ...)); OUT
 * parameters registered with registerOutParameter and read with the getters. execute runs the
 * text: a registered {@link SqlHandler} first, then PL/SQL blocks through {@link Procedures} and
 * SELECTs through {@link Query}. With auto-commit on, a statement commits (or on failure rolls
 * back) the connection's transaction.
 */
final class DbStatement extends ProxyHandler
{
  /** Handles statement texts the generic paths do not (DML on queue tables, special selects). */
  interface SqlHandler
  {
    /**
     * @param lower the text in lower case with whitespace collapsed
     * @return null when the text is not this handler's, a {@link DbResultSet} for a query, or an
     *         Integer update count
     */
    Object handle(DbStatement st, String sql, String lower) throws SQLException;
  }

  private static final List<SqlHandler> HANDLERS = new ArrayList<>();

  static {
    register(MessageProcedures::sql);
  }

  static synchronized void register(SqlHandler h)
  {
    HANDLERS.add(h);
  }

  final DbConnection conn;
  /** The prepared text, null for a plain Statement. */
  final String sql;
  private final Map<Integer, Object> binds = new HashMap<>();
  private final Map<String, Object> named = new HashMap<>();
  private final Map<Integer, Integer> outTypes = new HashMap<>();
  private final Map<String, Integer> outNamedTypes = new HashMap<>();
  private final Map<Integer, Object> outValues = new HashMap<>();
  private final Map<String, Object> outNamed = new HashMap<>();
  private PlsqlBlock block;
  private ResultSet result;
  private int updateCount = -1;
  private boolean closed;

  DbStatement(DbConnection conn, String sql)
  {
    this.conn = conn;
    this.sql = sql;
  }

  OracleCallableStatement statement()
  {
    return (self != null) ? (OracleCallableStatement) self : proxy(OracleCallableStatement.class);
  }

  // ---------------------------------------------------------------- binds and OUT values

  /** The value bound for a marker (by the formal name first, when the caller bound by name). */
  Object bound(int marker, String name)
  {
    if (name != null && named.containsKey(name))
      return named.get(name);
    return binds.get(marker);
  }

  void setOut(int marker, String name, Object v)
  {
    outValues.put(marker, v);
    if (name != null)
      outNamed.put(name, v);
  }

  /** Fails with 17041 unless every marker 1..count has a value bound or an OUT registration. */
  void checkBound(int count, Map<Integer, String> names) throws SQLException
  {
    for (int i = 1; i <= count; i++) {
      String n = names.get(i);
      if (!binds.containsKey(i) && !outTypes.containsKey(i)
          && (n == null || (!named.containsKey(n) && !outNamedTypes.containsKey(n))))
        throw Errors.error(17041, "missing IN or OUT parameter at index " + i);
    }
  }

  /** Clears the bound values (OUT registrations stay, the statement is usually re-run as it is). */
  public void clearParameters()
  {
    binds.clear();
    named.clear();
  }

  public void registerOutParameter(int i, int type)
  {
    outTypes.put(i, type);
  }

  public void registerOutParameter(int i, int type, String typeName)
  {
    // The type name is ignored here; the driver uses it to build OUT values of named types.
    outTypes.put(i, type);
  }

  public void registerOutParameter(int i, int type, int scale)
  {
    // The scale is ignored here; the driver applies it to numeric OUT values.
    outTypes.put(i, type);
  }

  public void registerOutParameter(String name, int type)
  {
    outNamedTypes.put(name.toLowerCase(Locale.ROOT), type);
  }

  public void registerOutParameter(String name, int type, String typeName)
  {
    outNamedTypes.put(name.toLowerCase(Locale.ROOT), type);
  }

  public void setCustomDatum(int i, CustomDatum d)
  {
    binds.put(i, d);
  }

  private Object out(Object key) throws SQLException
  {
    check();
    Object v;
    if (key instanceof String) {
      String n = ((String) key).toLowerCase(Locale.ROOT);
      if (!outNamedTypes.containsKey(n) && !outNamed.containsKey(n))
        throw Errors.error(17021, "parameter " + key + " is not an OUT parameter");
      v = outNamed.get(n);
    } else {
      if (!outTypes.containsKey(key) && !outValues.containsKey(key))
        throw Errors.error(17021, "parameter " + key + " is not an OUT parameter");
      v = outValues.get(key);
    }
    return v;
  }

  public Object getObject(int i, OracleDataFactory f) throws SQLException
  {
    Object v = out(i);
    return f.create(v, typeCode(v));
  }

  public CustomDatum getCustomDatum(int i, CustomDatumFactory f) throws SQLException
  {
    Object v = out(i);
    return f.create((Datum) v, typeCode(v));
  }

  public ORAData getORAData(int i, ORADataFactory f) throws SQLException
  {
    Object v = out(i);
    return f.create((Datum) v, typeCode(v));
  }

  public TIMESTAMP getTIMESTAMP(int i) throws SQLException
  {
    Object v = out(i);
    return (v == null) ? null : new TIMESTAMP(Values.timestamp(v));
  }

  private static int typeCode(Object v)
  {
    return (v instanceof Array) ? OracleTypes.ARRAY : (v instanceof Struct) ? OracleTypes.STRUCT
        : (v instanceof byte[]) ? OracleTypes.RAW : java.sql.Types.OTHER;
  }

  /** setXxx(index|name, value, ...) binds; setNull binds null; getXxx(index|name, ...) reads OUT values. */
  @Override
  @SuppressWarnings("unchecked")
  Object fallback(Method m, Object[] a) throws Exception
  {
    String n = m.getName();
    if (a.length >= 1 && (a[0] instanceof Integer || a[0] instanceof String)) {
      if (n.startsWith("set") && a.length >= 2) {
        check();
        Object v = n.equals("setNull") ? null : a[1];
        if (a[0] instanceof String)
          named.put(((String) a[0]).toLowerCase(Locale.ROOT), v);
        else
          binds.put((Integer) a[0], v);
        return null;
      }
      if (n.startsWith("get")) {
        Object v = out(a[0]);
        if (a.length == 2 && a[1] instanceof Class)
          return Values.convert(v, (Class<?>) a[1], conn.typeMap());
        if (a.length == 2 && a[1] instanceof Map)
          return Values.convert(v, Object.class, (Map<String, Class<?>>) a[1]);
        return Values.convert(v, m.getReturnType(), conn.typeMap());
      }
    }
    return UNHANDLED;
  }

  // ---------------------------------------------------------------- execution

  public boolean execute() throws SQLException
  {
    return run(prepared());
  }

  public boolean execute(String text) throws SQLException
  {
    // Runs the given text even on a prepared statement, as executeQuery(String) and
    // executeUpdate(String) do too, where JDBC throws for these calls on a PreparedStatement.
    return run(text);
  }

  public ResultSet executeQuery() throws SQLException
  {
    return query(prepared());
  }

  public ResultSet executeQuery(String text) throws SQLException
  {
    return query(text);
  }

  public int executeUpdate() throws SQLException
  {
    run(prepared());
    // A statement that returned rows gives 0 here, where JDBC's executeUpdate throws when the
    // statement produces a result set.
    return Math.max(updateCount, 0);
  }

  public int executeUpdate(String text) throws SQLException
  {
    run(text);
    return Math.max(updateCount, 0);
  }

  /** Accepted and not applied: the stand-in does not time statements out. */
  public void setQueryTimeout(int seconds)
  {
  }

  public void cancel()
  {
    // Stops every waiting call of the connection, not only this statement's, as JDBC's cancel
    // does.
    conn.cancel();
  }

  public Connection getConnection()
  {
    return conn.proxy();
  }

  public void close() throws SQLException
  {
    closed = true;
    if (result != null)
      result.close();
    result = null;
  }

  public boolean isClosed()
  {
    return closed;
  }

  private String prepared() throws SQLException
  {
    if (sql == null)
      throw Errors.error(17104, "no statement text to execute");
    return sql;
  }

  private void check() throws SQLException
  {
    if (closed)
      throw Errors.error(17009, "statement is closed");
  }

  private ResultSet query(String text) throws SQLException
  {
    run(text);
    if (result == null)
      throw Errors.error(17166, "the statement returned no result set");
    return result;
  }

  private boolean run(String text) throws SQLException
  {
    check();
    conn.checkUsable();
    result = null;
    updateCount = -1;
    outValues.clear();
    outNamed.clear();
    String lower = text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    try {
      Object r = null;
      List<SqlHandler> handlers;
      synchronized (DbStatement.class) {
        handlers = new ArrayList<>(HANDLERS);
      }
      for (SqlHandler h : handlers)
        if ((r = h.handle(this, text, lower)) != null)
          break;
      if (r == null) {
        if (lower.startsWith("select") || lower.startsWith("with"))
          r = Query.run(this, text);
        else if (lower.startsWith("begin") || lower.startsWith("declare") || lower.startsWith("{")) {
          runBlock(text);
          r = 0;
        } else
          throw Errors.error(Errors.BAD_STATEMENT, "the stand-in database cannot run: " + text);
      }
      if (r instanceof DbResultSet)
        result = ((DbResultSet) r).resultSet();
      else
        updateCount = (Integer) r;
      if (conn.autoCommit)
        conn.transaction().commit();
    } catch (SQLException | RuntimeException e) {
      if (conn.autoCommit)
        conn.transaction().rollback();
      throw e;
    }
    return result != null;
  }

  private void runBlock(String text) throws SQLException
  {
    PlsqlBlock b = (block != null && text == sql) ? block : PlsqlBlock.parse(text);
    if (text == sql)
      block = b;
    Map<Integer, String> names = new HashMap<>();
    for (PlsqlBlock.Call c : b.calls)
      for (PlsqlBlock.Arg a : c.args)
        if (a.marker > 0 && a.name != null)
          names.put(a.marker, a.name);
    checkBound(b.markers, names);
    Procedures.run(this, b);
  }

  @Override
  String describe()
  {
    return "stand-in statement: " + sql;
  }
}
