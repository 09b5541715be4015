// Stand-in database: the PL/SQL and SQL statements around single messages: the positional dequeue
// statement, the purge after a failed send, the LOB writes after an enqueue, and "create type".
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;
import standin.types.ArrayImpl;
import standin.types.BlobImpl;
import standin.types.ClobImpl;
import standin.types.StructImpl;

/**
 * dbms_aqin.aq$_dequeue_in (25, 29 or 31 positional arguments, see AQjmsInterOp),
 * dbms_aqjms.aq$_purge_message, and the statements DbStatement hands to {@link #sql}:
 * "update &lt;qt&gt; tab set tab.user_data.text_lob|bytes_lob = ? where tab.msgid = ?",
 * "select tab.user_data.text_lob|bytes_lob from &lt;qt&gt; tab where msgid = ?",
 * "select dbms_aqin.aq$_getclob|getblob_from_jmsanydata(user_data) from &lt;qt&gt; where msgid = ?",
 * "create [or replace] type &lt;name&gt; as object (attr type, ...)" and "drop type &lt;name&gt;".
 */
final class MessageProcedures
{
  private static final Pattern UPDATE_LOB = Pattern.compile(
      "update (\\S+) (\\w+) set \\2\\.user_data\\.(text_lob|bytes_lob) = \\? where \\2\\.msgid = \\?;?");
  private static final Pattern SELECT_LOB = Pattern.compile(
      "select (?:(\\w+)\\.)?user_data\\.(text_lob|bytes_lob) from (\\S+)(?: \\w+)? where (?:\\w+\\.)?msgid = \\?;?");
  private static final Pattern SELECT_ANYDATA_LOB = Pattern.compile(
      "select (?:sys\\.)?dbms_aqin\\.aq\\$_get(clob|blob)_from_jmsanydata\\((?:\\w+\\.)?user_data\\) "
      + "from (\\S+)(?: \\w+)? where (?:\\w+\\.)?msgid = \\?;?");
  /**
   * Only the attribute names are kept and each type is skipped, unlike Oracle, which also records
   * every attribute's type.
   */
  private static final Pattern CREATE_TYPE = Pattern.compile(
      "create (?:or replace )?type (\\S+) (?:force )?(?:as|is) object ?\\((.*)\\)\\s*[;/]?", Pattern.CASE_INSENSITIVE);
  private static final Pattern DROP_TYPE = Pattern.compile("drop type (\\S+)(?: force)?;?", Pattern.CASE_INSENSITIVE);

  private MessageProcedures()
  {
  }

  static void install()
  {
    Procedures.register("dbms_aqin.aq$_dequeue_in", MessageProcedures::dequeue,
        "queue_name", "consumer_name", "msgid", "correlation", "dequeue_mode", "navigation", "visibility", "wait",
        "enqueue_time", "state", "out_msgid", "out_correlation", "priority", "delay", "expiration", "attempts",
        "exception_queue", "recipients", "sender_name", "sender_address", "sender_protocol", "original_msgid",
        "payload_type", "raw_payload", "payload", "deq_condition", "signature", "out_signature", "transformation",
        "delivery_mode", "out_delivery_mode");
    Procedures.register("dbms_aqjms.aq$_purge_message", MessageProcedures::purge, "queue_name", "msgid");
  }

  // ---------------------------------------------------------------- PL/SQL

  /** The positional dequeue: IN arguments 1-8, 23, 26, 27, 29, 30; the rest are OUT. */
  static void dequeue(CallContext c) throws SQLException
  {
    MessageStore.Dequeue d = new MessageStore.Dequeue();
    d.queue = c.require("queue_name");
    d.consumer = c.str("consumer_name");
    d.msgid = Values.bytes(c.value("msgid"));
    d.correlation = c.str("correlation");
    d.mode = orDefault(c.integer("dequeue_mode"), MessageStore.REMOVE);
    d.navigation = orDefault(c.integer("navigation"), MessageStore.NEXT);
    d.immediate = orDefault(c.integer("visibility"), 2) == 1;
    d.wait = orDefault(c.integer("wait"), -1);
    d.condition = c.str("deq_condition");
    d.transformation = c.str("transformation");
    d.deliveryFilter = orDefault(c.integer("delivery_mode"), MessageStore.PERSISTENT);
    MessageStore.Dequeued r = MessageStore.dequeue(c.conn, c.tx, d);
    Message m = r.message();
    c.out("enqueue_time", m.enqueueTime);
    c.out("state", BigDecimal.valueOf(r.state()));
    c.out("out_msgid", m.id.clone());
    c.out("out_correlation", m.correlation);
    c.out("priority", BigDecimal.valueOf(m.priority));
    c.out("delay", BigDecimal.valueOf(m.delay));
    c.out("expiration", BigDecimal.valueOf(m.expiration));
    c.out("attempts", BigDecimal.valueOf(r.attempts()));
    c.out("exception_queue", m.exceptionQueue);
    c.out("recipients", recipients(m, c.conn));
    c.out("sender_name", m.sender == null ? null : m.sender.name());
    c.out("sender_address", m.sender == null ? null : m.sender.address());
    c.out("sender_protocol", m.sender == null ? null : BigDecimal.valueOf(m.sender.protocol()));
    c.out("original_msgid", m.originalId == null ? null : m.originalId.clone());
    c.out("raw_payload", r.payload() instanceof byte[] ? r.payload() : null);
    c.out("payload", r.payload() instanceof byte[] ? null : r.payload());
    c.out("out_signature", Payloads.fetch(m.signature, c.conn.typeMap()));
    c.out("out_delivery_mode", BigDecimal.valueOf(m.deliveryMode));
  }

  private static int orDefault(Integer v, int dflt)
  {
    return (v == null) ? dflt : v;
  }

  static ArrayImpl recipients(Message m, DbConnection c)
  {
    if (m.recipients == null)
      return null;
    List<StructImpl> agents = new ArrayList<>();
    for (Agent a : m.recipients)
      agents.add(new StructImpl("SYS.AQ$_AGENT",
          new Object[] { a.name(), a.address(), BigDecimal.valueOf(a.protocol()) }, c.typeMap()));
    return new ArrayImpl("SYS.AQ$_RECIPIENTS", OracleTypes.STRUCT, "SYS.AQ$_AGENT", agents.toArray(new StructImpl[0]));
  }

  /** Removes a message at once, whatever its state (an enqueue whose LOB write failed). */
  private static void purge(CallContext c) throws SQLException
  {
    byte[] id = Values.bytes(c.value("msgid"));
    synchronized (c.db) {
      Queue q = c.db.queue(c.require("queue_name"), c.user());
      Message m = MessageStore.find(q, id, c.tx);
      if (m == null)
        throw Errors.error(Errors.NO_MESSAGE_ID, "no message in queue " + q.key() + " with message id "
            + Values.str(id));
      q.messages.remove(m);
      c.db.notifyAll();
    }
  }

  // ---------------------------------------------------------------- SQL

  /** DbStatement.SqlHandler for the LOB and type statements; null for other texts. */
  static Object sql(DbStatement st, String sql, String lower) throws SQLException
  {
    Matcher u = UPDATE_LOB.matcher(lower);
    if (u.matches()) {
      Object v = st.bound(1, null);
      Object lob = u.group(3).equals("text_lob") ? (v == null ? null : new ClobImpl(Values.str(v)))
          : (v == null ? null : new BlobImpl(Values.bytes(v)));
      return lob(st, u.group(1), Values.bytes(st.bound(2, null)), u.group(3), lob, true) == null ? 0 : 1;
    }
    Matcher s = SELECT_LOB.matcher(lower), a = SELECT_ANYDATA_LOB.matcher(lower);
    if (s.matches() || a.matches()) {
      String attr = s.matches() ? s.group(2) : a.group(1).equals("clob") ? "text_lob" : "bytes_lob";
      Object[] lob = lob(st, s.matches() ? s.group(3) : a.group(2), Values.bytes(st.bound(1, null)), attr, null, false);
      List<Object[]> rows = new ArrayList<>();
      if (lob != null)
        rows.add(lob);
      return new DbResultSet(st, new String[] { attr.toUpperCase(Locale.ROOT) }, rows);
    }
    Matcher t = CREATE_TYPE.matcher(sql.trim());
    if (t.matches())
      return createType(st, t.group(1), t.group(2));
    Matcher dt = DROP_TYPE.matcher(sql.trim());
    if (dt.matches()) {
      st.conn.transaction().commit();
      synchronized (st.conn.db) {
        if (st.conn.db.types.remove(Database.key(dt.group(1), st.conn.user)) == null)
          throw Errors.error(4043, "object " + dt.group(1) + " does not exist");
      }
      return 0;
    }
    return null;
  }

  /**
   * The LOB attribute of a message of queue table {@code table} visible to the connection, as a
   * one-element array (null when there is no such message); with {@code write} it is first set to
   * {@code value} (undone on rollback). A body left for a later write has an empty LOB from the
   * enqueue (see Payloads.lobForLaterWrite), the locator the caller writes through.
   */
  private static Object[] lob(DbStatement st, String table, byte[] msgid, String attr, Object value, boolean write)
      throws SQLException
  {
    Database db = st.conn.db;
    Transaction tx = st.conn.transaction();
    synchronized (db) {
      QueueTable t = db.queueTable(table, st.conn.user);
      for (Queue q : db.queues.values()) {
        Message m = (q.table == t) ? MessageStore.find(q, msgid, tx) : null;
        if (m == null)
          continue;
        if (write) {
          Object old = m.payload;
          m.payload = Payloads.withAttribute(old, attr, value, db);
          tx.add(new Transaction.Action() {
            public void commit()
            {
            }

            public void rollback()
            {
              m.payload = old;
            }
          });
        }
        return new Object[] { Payloads.path(m.payload, attr, db) };
      }
      return null;
    }
  }

  /** Records an object type: its name and attribute names; like DDL it commits first. */
  private static Object createType(DbStatement st, String name, String attributes) throws SQLException
  {
    List<String> names = new ArrayList<>();
    int depth = 0, start = 0;
    for (int i = 0; i <= attributes.length(); i++) {
      char ch = (i < attributes.length()) ? attributes.charAt(i) : ',';
      depth += (ch == '(') ? 1 : (ch == ')') ? -1 : 0;
      if (ch == ',' && depth == 0) {
        String[] def = attributes.substring(start, i).trim().split("\\s+");
        if (def.length < 2 || def[0].isEmpty())
          throw Errors.error(Errors.BAD_STATEMENT, "cannot read the attribute list of type " + name);
        names.add(def[0].replace("\"", "").toLowerCase(Locale.ROOT));
        start = i + 1;
      }
    }
    st.conn.transaction().commit();
    synchronized (st.conn.db) {
      st.conn.db.types.put(Database.key(name, st.conn.user), names);
    }
    return 0;
  }
}
