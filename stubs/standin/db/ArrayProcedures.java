// Stand-in database: the PL/SQL array statements that enqueue and dequeue JMS messages in bulk.
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;
import standin.types.ArrayImpl;
import standin.types.StructImpl;

/**
 * aq$_jms_enqueue_&lt;kind&gt; and aq$_jms_dequeue_&lt;kind&gt; of dbms_aqjms (and of
 * dbms_aqjms_internal, the package older releases keep them in), kinds messages (the generic
 * SYS.AQ$_JMS_MESSAGE), text_, bytes_, str_/stream_, map_ and obj_/object_messages. The enqueue
 * takes each message with its SYS.AQ$_JMS_MESSAGE_PROPERTY and goes on past a message the store
 * refuses: msgids holds an id per enqueued message, errors an SYS.AQ$_JMS_ARRAY_ERROR_INFO at the
 * position of each refused one (NULL when none was refused). The dequeue waits for the first
 * message only, then takes what is there, up to num_messages.
 */
final class ArrayProcedures
{
  private ArrayProcedures()
  {
  }

  static void install()
  {
    String[][] kinds = { { "", Payloads.GENERIC }, { "text_", Payloads.TEXT }, { "bytes_", Payloads.BYTES },
        { "str_", Payloads.STREAM }, { "stream_", Payloads.STREAM }, { "map_", Payloads.MAP },
        { "obj_", Payloads.OBJECT }, { "object_", Payloads.OBJECT } };
    for (String pkg : new String[] { "dbms_aqjms.", "dbms_aqjms_internal." })
      for (String[] k : kinds) {
        Procedures.register(pkg + "aq$_jms_enqueue_" + k[0] + "messages", ArrayProcedures::enqueue,
            "queue_name", "messages", "num_messages", "message_props", "visibility", "relative_msgid",
            "sequence_deviation", "transformation", "msgids", "errors", "num_enqueued");
        Procedures.register(pkg + "aq$_jms_dequeue_" + k[0] + "messages", c -> dequeue(c, k[1]),
            "queue_name", "num_messages", "consumer_name", "dequeue_mode", "navigation", "visibility", "wait",
            "correlation", "deq_condition", "signature", "transformation", "message_props", "messages", "msgids",
            "num_dequeued");
      }
  }

  /**
   * Enqueues the first num_messages messages in order. A sequence deviation places the first
   * message; the others follow it (each before the message the first was put before).
   */
  private static void enqueue(CallContext c) throws SQLException
  {
    String queue = c.require("queue_name");
    Object[] messages = SingleMessageProcedures.elements(c.value("messages"));
    Object props = c.value("message_props");
    Object[] properties = (props == null) ? new Object[0] : SingleMessageProcedures.elements(props);
    int n = Math.min(SingleMessageProcedures.orDefault(c.integer("num_messages"), messages.length), messages.length);
    Integer deviation = c.integer("sequence_deviation");
    byte[] relative = Values.bytes(c.value("relative_msgid"));
    if (deviation != null && deviation == 3)
      synchronized (c.db) {
        List<Message> sorted = MessageStore.sorted(c.db.queue(queue, c.user()));
        relative = sorted.isEmpty() ? null : sorted.get(0).id;
      }
    byte[][] ids = new byte[n][];
    StructImpl[] errors = new StructImpl[n];
    int enqueued = 0;
    for (int i = 0; i < n; i++) {
      try {
        if (messages[i] == null)
          throw Errors.error(Errors.BAD_ARGUMENT, "message " + (i + 1) + " of the array is null");
        MessageStore.Enqueue e = new MessageStore.Enqueue();
        e.queue = queue;
        e.payload = messages[i];
        e.immediate = SingleMessageProcedures.orDefault(c.integer("visibility"), 2) == 1;
        e.transformation = c.str("transformation");
        if (deviation != null && (i == 0 || relative != null)) {
          e.sequenceDeviation = (i == 0) ? deviation : 2;
          e.relativeId = relative;
        }
        if (i < properties.length && properties[i] != null)
          properties(e, Values.attributes(properties[i], c.conn), c.conn);
        ids[i] = MessageStore.enqueue(c.conn, c.tx, e).id.clone();
        enqueued++;
      } catch (SQLException refused) {
        errors[i] = new StructImpl("SYS.AQ$_JMS_ARRAY_ERROR_INFO",
            new Object[] { i + 1, refused.getErrorCode(), refused.getMessage() });
      }
    }
    c.out("msgids", new ArrayImpl("SYS.AQ$_JMS_ARRAY_MSGIDS", OracleTypes.RAW, "RAW", ids));
    c.out("errors", enqueued == n ? null
        : new ArrayImpl("SYS.AQ$_JMS_ARRAY_ERRORS", OracleTypes.STRUCT, "SYS.AQ$_JMS_ARRAY_ERROR_INFO", errors));
    c.out("num_enqueued", BigDecimal.valueOf(enqueued));
  }

  /**
   * The SYS.AQ$_JMS_MESSAGE_PROPERTY attributes an enqueue takes: priority, delay, expiration,
   * correlation, recipient_list, exception_queue, sender_id, signature (attempts, enqueue_time,
   * state, original_msgid and transaction_group are the database's).
   */
  private static void properties(MessageStore.Enqueue e, Object[] p, DbConnection conn) throws SQLException
  {
    e.priority = SingleMessageProcedures.orDefault(Values.integer(p[0]), 1);
    e.delay = SingleMessageProcedures.orDefault(Values.integer(p[1]), 0);
    e.expiration = SingleMessageProcedures.orDefault(Values.integer(p[2]), -1);
    e.correlation = Values.str(p[3]);
    e.recipients = SingleMessageProcedures.agents(p[5], conn);
    e.exceptionQueue = Values.str(p[6]);
    e.sender = Values.agent(p[9], conn);
    e.signature = p[11];
  }

  /** Dequeues up to num_messages messages of type {@code type} (the queue's, or a transformation's target). */
  private static void dequeue(CallContext c, String type) throws SQLException
  {
    MessageStore.Dequeue d = new MessageStore.Dequeue();
    d.queue = c.require("queue_name");
    d.consumer = c.str("consumer_name");
    d.mode = SingleMessageProcedures.orDefault(c.integer("dequeue_mode"), MessageStore.REMOVE);
    d.navigation = SingleMessageProcedures.orDefault(c.integer("navigation"), MessageStore.NEXT);
    d.immediate = SingleMessageProcedures.orDefault(c.integer("visibility"), 2) == 1;
    d.wait = SingleMessageProcedures.orDefault(c.integer("wait"), -1);
    d.correlation = c.str("correlation");
    d.condition = c.str("deq_condition");
    d.transformation = c.str("transformation");
    d.typeName = type;
    int max = SingleMessageProcedures.orDefault(c.integer("num_messages"), 1);
    if (max < 1)
      throw Errors.error(Errors.BAD_ARGUMENT, "num_messages must be at least 1, not " + max);
    List<MessageStore.Dequeued> found = new ArrayList<>();
    while (found.size() < max) {
      try {
        found.add(MessageStore.dequeue(c.conn, c.tx, d));
      } catch (SQLException ex) {
        if (found.isEmpty() || ex.getErrorCode() != Errors.NO_MESSAGE)
          throw ex;
        break;
      }
      d.wait = 0;
      d.navigation = MessageStore.NEXT;
    }
    int n = found.size();
    StructImpl[] props = new StructImpl[n];
    Object[] payloads = new Object[n];
    byte[][] ids = new byte[n][];
    for (int i = 0; i < n; i++) {
      MessageStore.Dequeued r = found.get(i);
      Message m = r.message();
      props[i] = new StructImpl("SYS.AQ$_JMS_MESSAGE_PROPERTY", new Object[] {
          BigDecimal.valueOf(m.priority), BigDecimal.valueOf(m.delay), BigDecimal.valueOf(m.expiration),
          m.correlation, BigDecimal.valueOf(r.attempts()), MessageProcedures.recipients(m, c.conn),
          m.exceptionQueue, m.enqueueTime, BigDecimal.valueOf(r.state()),
          m.sender == null ? null : new StructImpl("SYS.AQ$_AGENT", new Object[] { m.sender.name(),
              m.sender.address(), BigDecimal.valueOf(m.sender.protocol()) }, c.conn.typeMap()),
          m.originalId == null ? null : m.originalId.clone(),
          Payloads.fetch(m.signature, c.conn.typeMap()),
          null }, c.conn.typeMap());
      payloads[i] = r.payload();
      ids[i] = m.id.clone();
    }
    c.out("message_props", new ArrayImpl("SYS.AQ$_JMS_MESSAGE_PROPERTIES", OracleTypes.STRUCT,
        "SYS.AQ$_JMS_MESSAGE_PROPERTY", props));
    c.out("messages", new ArrayImpl(type + "S", OracleTypes.STRUCT, type, payloads));
    c.out("msgids", new ArrayImpl("SYS.AQ$_JMS_ARRAY_MSGIDS", OracleTypes.RAW, "RAW", ids));
    c.out("num_dequeued", BigDecimal.valueOf(n));
  }
}
