// Stand-in database: what a procedure sees of one call in a PL/SQL block.
package standin.db;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * The arguments of one call, by formal name ("queue_name") or by position (from 1), resolved
 * to the bound values or the literals in the text, and the OUT values the procedure returns.
 * A positional argument answers to a formal name through the formal list the procedure was
 * registered with.
 */
final class CallContext
{
  final DbStatement stmt;
  final DbConnection conn;
  final Database db;
  final PlsqlBlock.Call call;
  /** The transaction the call works in: the connection's, or the block's own autonomous one. */
  final Transaction tx;
  final boolean autonomous;
  private final List<String> formals;

  CallContext(DbStatement stmt, PlsqlBlock.Call call, List<String> formals, Transaction tx, boolean autonomous)
  {
    this.stmt = stmt;
    this.conn = stmt.conn;
    this.db = stmt.conn.db;
    this.call = call;
    this.formals = formals;
    this.tx = tx;
    this.autonomous = autonomous;
  }

  /** The connected user (default owner of unqualified names). */
  String user()
  {
    return conn.user;
  }

  private PlsqlBlock.Arg arg(String formal)
  {
    for (PlsqlBlock.Arg a : call.args)
      if (formal.equals(a.name))
        return a;
    int i = formals.indexOf(formal);
    // No check keeps positional arguments ahead of named ones, so either kind may come anywhere in
    // the call; Oracle PL/SQL rejects a positional argument that follows a named one when it
    // compiles the block.
    return (i >= 0 && i < call.args.size() && call.args.get(i).name == null) ? call.args.get(i) : null;
  }

  private PlsqlBlock.Arg arg(int position) throws SQLException
  {
    if (position < 1 || position > call.args.size())
      throw Errors.error(Errors.BAD_ARGUMENT, call.procedure + " has no argument " + position);
    return call.args.get(position - 1);
  }

  private Object resolve(PlsqlBlock.Arg a) throws SQLException
  {
    if (a == null)
      return null;
    if (a.marker == 0)
      return a.literal;
    Object v = stmt.bound(a.marker, a.name);
    if (a.comparison)
      return (v == null) ? null : Boolean.valueOf(Values.number(v).compareTo(Values.number(a.literal)) == 0);
    return v;
  }

  boolean has(String formal)
  {
    return arg(formal) != null;
  }

  Object value(String formal) throws SQLException
  {
    return resolve(arg(formal));
  }

  Object value(int position) throws SQLException
  {
    return resolve(arg(position));
  }

  String str(String formal) throws SQLException
  {
    return Values.str(value(formal));
  }

  /** A string argument that must be given. */
  String require(String formal) throws SQLException
  {
    String s = str(formal);
    if (s == null || s.isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, call.procedure + ": " + formal + " is required");
    return s;
  }

  Integer integer(String formal) throws SQLException
  {
    return Values.integer(value(formal));
  }

  Double dbl(String formal) throws SQLException
  {
    return Values.dbl(value(formal));
  }

  boolean bool(String formal, boolean dflt) throws SQLException
  {
    Boolean b = Values.bool(value(formal));
    return (b == null) ? dflt : b;
  }

  Timestamp timestamp(String formal) throws SQLException
  {
    return Values.timestamp(value(formal));
  }

  Agent agent(String formal) throws SQLException
  {
    return Values.agent(value(formal), conn);
  }

  /** Returns {@code v} in the OUT (or IN OUT) argument {@code formal}; ignored when it is not a marker. */
  void out(String formal, Object v)
  {
    PlsqlBlock.Arg a = arg(formal);
    if (a != null && a.marker != 0)
      stmt.setOut(a.marker, a.name, v);
  }

  void out(int position, Object v) throws SQLException
  {
    PlsqlBlock.Arg a = arg(position);
    if (a.marker != 0)
      stmt.setOut(a.marker, a.name, v);
  }

  /**
   * For an administrative call with auto_commit true: like DDL it first commits the caller's
   * open transaction (an autonomous block leaves that transaction alone).
   */
  void autoCommit(boolean autoCommit)
  {
    if (autoCommit && !autonomous)
      conn.transaction().commit();
  }
}
