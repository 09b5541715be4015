// Stand-in database: the PL/SQL single-message statements: the JMS enqueues (one procedure per
// message type), the object and RAW enqueues of the older queueing API, the RAW dequeue and listen.
package standin.db;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.ANYDATA;
import oracle.sql.Datum;
import standin.types.StructImpl;

/**
 * dbms_aqjms.aq$_jms_enqueue_{text,bytes,stream,map,object}_message and
 * dbms_aqin.aq$_enqueue_{obj,raw}[_no_recpl] (named binds: the message properties, the payload in
 * jms_message, object_user_data or raw_user_data, msgid OUT), dbms_aqin.aq$_dequeue_raw (the
 * positional dequeue with the RAW payload at 24) and dbms_aqin.aq$_listen. All go through
 * {@link MessageStore}, so what one path enqueues every other path dequeues.
 */
final class SingleMessageProcedures
{
  /** The specific JMS payload types by SYS.AQ$_JMS_MESSAGE message_type (0 text ... 4 object). */
  private static final List<String> KINDS = List.of(Payloads.TEXT, Payloads.BYTES, Payloads.STREAM, Payloads.MAP,
      Payloads.OBJECT);

  private SingleMessageProcedures()
  {
  }

  static void install()
  {
    for (String kind : new String[] { "text", "bytes", "stream", "map", "object" })
      Procedures.register("dbms_aqjms.aq$_jms_enqueue_" + kind + "_message", c -> enqueue(c, "jms_message"));
    for (String p : new String[] { "dbms_aqin.aq$_enqueue_obj", "dbms_aqin.aq$_enqueue_obj_no_recpl" })
      Procedures.register(p, c -> enqueue(c, "object_user_data"));
    for (String p : new String[] { "dbms_aqin.aq$_enqueue_raw", "dbms_aqin.aq$_enqueue_raw_no_recpl" })
      Procedures.register(p, c -> enqueue(c, "raw_user_data"));
    Procedures.register("dbms_aqin.aq$_dequeue_raw", MessageProcedures::dequeue,
        "queue_name", "consumer_name", "msgid", "correlation", "dequeue_mode", "navigation", "visibility", "wait",
        "enqueue_time", "state", "out_msgid", "out_correlation", "priority", "delay", "expiration", "attempts",
        "exception_queue", "recipients", "sender_name", "sender_address", "sender_protocol", "original_msgid",
        "payload_type", "raw_payload", "deq_condition", "signature", "out_signature", "transformation");
    Procedures.register("dbms_aqin.aq$_listen", SingleMessageProcedures::listen, "agent_list", "wait", "agent");
  }

  /**
   * One enqueue with the payload in argument {@code payload}. gen_payload 1 stores a message of a
   * specific JMS type as SYS.AQ$_JMS_MESSAGE; a JMS message for a SYS.ANYDATA queue is stored
   * wrapped in an ANYDATA. create_new_lob needs nothing: the store gives a body left for a later
   * write an empty LOB.
   */
  private static void enqueue(CallContext c, String payload) throws SQLException
  {
    MessageStore.Enqueue e = new MessageStore.Enqueue();
    e.queue = c.require("queue_name");
    String sender = c.str("sender_name"), address = c.str("sender_addr");
    if (sender != null || address != null)
      e.sender = new Agent(sender, address, orDefault(c.integer("sender_protocol"), 0));
    e.originalId = Values.bytes(c.value("original_msgid"));
    e.correlation = c.str("correlation");
    e.immediate = orDefault(c.integer("visibility"), 2) == 1;
    e.priority = orDefault(c.integer("priority"), 1);
    e.delay = orDefault(c.integer("delay"), 0);
    e.expiration = orDefault(c.integer("expiration"), -1);
    e.sequenceDeviation = c.integer("sequence_deviation");
    e.relativeId = Values.bytes(c.value("relative_msgid"));
    e.exceptionQueue = c.str("exception_queue");
    e.recipients = agents(c.value("recipients"), c.conn);
    e.signature = c.value("signature");
    e.transformation = c.str("transformation");
    e.deliveryMode = orDefault(c.integer("delivery_mode"), MessageStore.PERSISTENT);
    Object body = Payloads.store(c.value(payload), c.conn);
    if (body == null)
      throw Errors.error(Errors.BAD_ARGUMENT, c.call.procedure + ": " + payload + " is required");
    if (orDefault(c.integer("gen_payload"), 0) == 1)
      body = generic(body);
    else if (payload.equals("jms_message")) {
      String queueType;
      synchronized (c.db) {
        queueType = c.db.queue(e.queue, c.user()).table.objectType;
      }
      if (Payloads.ANY.equals(queueType))
        body = ANYDATA.convertDatum((Datum) body);
    }
    e.payload = body;
    c.out("msgid", MessageStore.enqueue(c.conn, c.tx, e).id.clone());
  }

  /**
   * A stored JMS message of a specific type as SYS.AQ$_JMS_MESSAGE: the same header, lengths,
   * inline body and LOB, so a body the library writes after the enqueue still has its length.
   */
  private static Object generic(Object body) throws SQLException
  {
    int kind = KINDS.indexOf(Payloads.typeName(body));
    if (kind < 0)
      return Payloads.transform(body, Payloads.typeName(body), Payloads.GENERIC);
    Object[] a = ((Struct) body).getAttributes();
    return new StructImpl(Payloads.GENERIC, (kind == 0)
        ? new Object[] { a[0], null, BigDecimal.ZERO, a[1], null, a[2], null, a[3], null }
        : new Object[] { a[0], null, BigDecimal.valueOf(kind), null, a[1], null, a[2], null, a[3] });
  }

  /**
   * Waits until one of the agents (name = consumer, null on a single-consumer queue; address =
   * the queue) has a message it could dequeue, and returns that agent; null when the wait (s,
   * -1 or null forever) ends first. Looking does not move the connection's dequeue positions.
   */
  private static void listen(CallContext c) throws SQLException
  {
    List<Agent> agents = agents(c.value("agent_list"), c.conn);
    if (agents == null)
      throw Errors.error(Errors.BAD_ARGUMENT, "listen needs a list of agents");
    Integer wait = c.integer("wait");
    long deadline = (wait == null || wait < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + 1000L * wait;
    synchronized (c.db) {
      int cancels = c.conn.cancels;
      while (true) {
        for (Agent a : agents)
          if (hasMessage(c, a)) {
            c.out("agent", new StructImpl("SYS.AQ$_AGENT",
                new Object[] { a.name(), a.address(), BigDecimal.valueOf(a.protocol()) }, c.conn.typeMap()));
            return;
          }
        if (c.conn.cancels != cancels)
          throw Errors.error(Errors.CANCELLED, "user requested cancel of current operation");
        long now = System.currentTimeMillis();
        if (now >= deadline) {
          c.out("agent", null);
          return;
        }
        try {
          c.db.wait(Math.max(1, Math.min(deadline - now, 1000)));
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
          throw Errors.error(Errors.CANCELLED, "user requested cancel of current operation");
        }
      }
    }
  }

  /** A browse of the first message the agent may dequeue (caller holds the database lock). */
  private static boolean hasMessage(CallContext c, Agent a) throws SQLException
  {
    if (a.address() == null || a.address().isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, "listen: agent " + a.name() + " names no queue (address)");
    MessageStore.Dequeue d = new MessageStore.Dequeue();
    d.queue = a.address();
    d.consumer = a.name();
    d.mode = MessageStore.BROWSE;
    d.navigation = MessageStore.FIRST;
    d.wait = 0;
    Map<String, Message> cursors = new HashMap<>(c.conn.cursors);
    try {
      MessageStore.dequeue(c.conn, c.tx, d);
      return true;
    } catch (SQLException ex) {
      if (ex.getErrorCode() == Errors.NO_MESSAGE)
        return false;
      throw ex;
    } finally {
      c.conn.cursors.clear();
      c.conn.cursors.putAll(cursors);
    }
  }

  /** The agents of a bound SYS.AQ$_RECIPIENTS collection; null for none or an empty one. */
  static List<Agent> agents(Object collection, DbConnection conn) throws SQLException
  {
    if (collection == null)
      return null;
    List<Agent> out = new ArrayList<>();
    for (Object el : elements(collection))
      if (el != null)
        out.add(Values.agent(el, conn));
    return out.isEmpty() ? null : out;
  }

  /** The elements of a bound collection. */
  static Object[] elements(Object collection) throws SQLException
  {
    if (!(collection instanceof Array))
      throw Errors.error(17004, "cannot read a " + collection.getClass().getName() + " as a collection");
    Object a = ((Array) collection).getArray();
    Object[] out = new Object[(a == null) ? 0 : java.lang.reflect.Array.getLength(a)];
    for (int i = 0; i < out.length; i++)
      out[i] = java.lang.reflect.Array.get(a, i);
    return out;
  }

  static int orDefault(Integer v, int dflt)
  {
    return (v == null) ? dflt : v;
  }
}
