// Stand-in database: the stored procedures it knows, by name, and how a PL/SQL block runs them.
package standin.db;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Procedure name (lower case, without a "sys." prefix) → handler. A family registers its
 * procedures in its install() method, listed in the static block below; formal names given at
 * registration let a positional call be read by name.
 */
final class Procedures
{
  /** A stored procedure of the stand-in. */
  interface Procedure
  {
    void run(CallContext c) throws SQLException;
  }

  private record Entry(Procedure procedure, List<String> formals)
  {
  }

  private static final Map<String, Entry> BY_NAME = new HashMap<>();

  static {
    AdminProcedures.install();
    SubscriberProcedures.install();
    SessionProcedures.install();
    MessageProcedures.install();
    SingleMessageProcedures.install();
    ArrayProcedures.install();
  }

  private Procedures()
  {
  }

  static synchronized void register(String name, Procedure p, String... formals)
  {
    BY_NAME.put(name, new Entry(p, Arrays.asList(formals)));
  }

  private static synchronized Entry lookup(String name) throws SQLException
  {
    Entry e = BY_NAME.get(name.startsWith("sys.") ? name.substring(4) : name);
    if (e == null)
      throw Errors.error(Errors.UNKNOWN_PROCEDURE, "procedure " + name + " is not known to the stand-in database");
    return e;
  }

  /**
   * Runs the calls of a block in order. A failing block undoes its own changes (not the
   * earlier work of the transaction). An autonomous block works in a transaction of its own that
   * commits at the end.
   */
  static void run(DbStatement st, PlsqlBlock block) throws SQLException
  {
    Transaction tx = block.autonomous ? new Transaction(st.conn.db) : st.conn.transaction();
    int mark = tx.mark();
    try {
      for (PlsqlBlock.Call call : block.calls) {
        Entry e = lookup(call.procedure);
        e.procedure.run(new CallContext(st, call, e.formals, tx, block.autonomous));
      }
    } catch (SQLException | RuntimeException ex) {
      tx.rollbackTo(mark);
      throw ex;
    }
    // Commits an autonomous block's work itself; Oracle instead raises an error when such a block
    // ends with work still uncommitted.
    if (block.autonomous)
      tx.commit();
  }
}
