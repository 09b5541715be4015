// Stand-in database: subscriber procedures (durable, non-durable, the subscriber list).
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleTypes;
import standin.types.ArrayImpl;
import standin.types.StructImpl;

/**
 * The JMS statements (dbms_aqjms.aq$_jms_*_subscriber, aq$_jms_*_nondurable_*) and the older
 * API's (dbms_aqadm.add/alter/remove_subscriber, dbms_aqin.aq$_queue_subscribers). Subscribers
 * exist on multi-consumer queues only; on a secure queue (or when the caller says secure) the
 * subscriber must be an AQ agent given access as the connected user, else 1031.
 */
final class SubscriberProcedures
{
  private SubscriberProcedures()
  {
  }

  static void install()
  {
    Procedures.register("dbms_aqjms.aq$_jms_add_subscriber", c -> add(c, secure(c)),
        "queue_name", "subscriber", "rule", "transformation", "secure", "simple_durable");
    Procedures.register("dbms_aqjms.aq$_jms_alter_subscriber", c -> alter(c, secure(c)),
        "queue_name", "subscriber", "rule", "transformation", "secure");
    Procedures.register("dbms_aqjms.aq$_jms_remove_subscriber", c -> remove(c, secure(c)),
        "queue_name", "subscriber", "secure");
    Procedures.register("dbms_aqjms.aq$_jms_check_subscriber", SubscriberProcedures::check,
        "queue_name", "subscriber", "check_flags", "protocol", "address", "rule", "transformation",
        "subscriber_type", "subscriber_exists");
    Procedures.register("dbms_aqadm.add_subscriber", c -> add(c, false),
        "queue_name", "subscriber", "rule", "transformation");
    Procedures.register("dbms_aqadm.alter_subscriber", c -> alter(c, false),
        "queue_name", "subscriber", "rule", "transformation");
    Procedures.register("dbms_aqadm.remove_subscriber", c -> remove(c, false), "queue_name", "subscriber");
    Procedures.register("dbms_aqin.aq$_queue_subscribers", SubscriberProcedures::list, "queue_name", "subscribers");

    Procedures.register("dbms_aqjms.aq$_jms_add_nondurable_sub", c -> {
      String guid = c.str("session_guid");
      if (guid == null || guid.isBlank())
        guid = oracle.jdbc.util.RepConversion.bArray2String(Database.newId());
      c.out("session_guid", guid);
      c.out("subscriber_name", addNondurable(c, guid));
    }, "queue_name", "rule", "transformation", "session_guid", "subscriber_name");
    Procedures.register("dbms_aqjms.aq$_jms_add_nondurable_sub_sq",
        c -> c.out("subscriber_name", addNondurable(c, "")),
        "queue_name", "rule", "transformation", "subscriber_name");
    Procedures.register("dbms_aqjms.aq$_jms_remove_nondurable_sub_sq", c -> {
      synchronized (c.db) {
        Queue q = c.db.queue(c.require("queue_name"), c.user());
        Subscriber s = q.subscriber(c.require("subscriber_name"));
        if (s == null || s.sessionGuid == null)
          throw Errors.error(Errors.SUBSCRIBER_MISSING, "non-durable subscriber " + c.str("subscriber_name")
              + " of " + q.key() + " does not exist");
        drop(q, s);
      }
    }, "queue_name", "subscriber_name");
    Procedures.register("dbms_aqjms.aq$_jms_remove_nondurable_subs", c -> {
      String guid = c.require("session_guid");
      synchronized (c.db) {
        for (Queue q : c.db.queues.values())
          for (Subscriber s : new ArrayList<>(q.subscribers))
            if (guid.equals(s.sessionGuid))
              drop(q, s);
      }
    }, "session_guid");
  }

  private static boolean secure(CallContext c) throws SQLException
  {
    return c.bool("secure", false);
  }

  /** The multi-consumer queue named by queue_name (caller holds the lock). */
  private static Queue topic(CallContext c) throws SQLException
  {
    Queue q = c.db.queue(c.require("queue_name"), c.user());
    if (!q.isMultiConsumer())
      throw Errors.error(Errors.NOT_MULTI_CONSUMER, "queue " + q.key() + " is not a multi-consumer queue");
    return q;
  }

  private static Agent subscriber(CallContext c) throws SQLException
  {
    Agent a = c.agent("subscriber");
    if (a == null || a.name() == null || a.name().isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, c.call.procedure + ": the subscriber needs a name");
    return new Agent(Database.upper(a.name()), a.address() == null ? null : a.address().trim(), a.protocol());
  }

  /** On a secure queue the subscriber must be an agent the connected user may act as. */
  private static void checkSecure(CallContext c, Queue q, Agent a, boolean secure) throws SQLException
  {
    if (!secure && !q.table.secure)
      return;
    Database.AqAgent agent = c.db.agents.get(a.name());
    if (agent == null || !agent.dbUsers.contains(Database.upper(c.user())))
      throw Errors.error(Errors.NO_PRIVILEGE, "insufficient privileges: " + a.name()
          + " is not an agent of user " + Database.upper(c.user()) + " on secure queue " + q.key());
  }

  /** A rule must be a condition the database can evaluate (its parse error otherwise). */
  private static String rule(CallContext c) throws SQLException
  {
    String rule = c.str("rule");
    if (rule != null && !rule.isBlank())
      standin.cond.Condition.parse(rule);
    return rule;
  }

  private static void add(CallContext c, boolean secure) throws SQLException
  {
    Agent a = subscriber(c);
    String rule = rule(c);
    synchronized (c.db) {
      Queue q = topic(c);
      if (q.subscriber(a) != null)
        throw Errors.error(Errors.SUBSCRIBER_EXISTS, "subscriber " + a.name() + " of " + q.key() + " already exists");
      checkSecure(c, q, a, secure);
      q.subscribers.add(new Subscriber(a, rule, c.str("transformation")));
    }
  }

  private static void alter(CallContext c, boolean secure) throws SQLException
  {
    Agent a = subscriber(c);
    String rule = rule(c);
    synchronized (c.db) {
      Queue q = topic(c);
      Subscriber s = q.subscriber(a);
      if (s == null)
        throw Errors.error(Errors.SUBSCRIBER_MISSING, "subscriber " + a.name() + " of " + q.key() + " does not exist");
      checkSecure(c, q, a, secure);
      s.rule = rule;
      s.transformation = c.str("transformation");
    }
  }

  private static void remove(CallContext c, boolean secure) throws SQLException
  {
    Agent a = subscriber(c);
    synchronized (c.db) {
      Queue q = topic(c);
      Subscriber s = q.subscriber(a);
      if (s == null)
        throw Errors.error(Errors.SUBSCRIBER_MISSING, "subscriber " + a.name() + " of " + q.key() + " does not exist");
      checkSecure(c, q, a, secure);
      drop(q, s);
    }
  }

  /** Removes a subscriber and the deliveries it has not consumed yet (caller holds the lock). */
  static void drop(Queue q, Subscriber s)
  {
    q.subscribers.remove(s);
    for (Message m : q.messages)
      m.deliveries.removeIf(d -> d.consumer != null && d.lockedBy == null
          && Agent.upper(d.consumer).equals(Agent.upper(s.agent.name()))
          && Agent.upper(d.address).equals(Agent.upper(s.agent.address())));
    q.messages.removeIf(m -> m.deliveries.isEmpty() && m.enqueuedBy == null);
  }

  private static void check(CallContext c) throws SQLException
  {
    Agent a = subscriber(c);
    Subscriber s;
    synchronized (c.db) {
      s = topic(c).subscriber(a);
    }
    c.out("subscriber_exists", new BigDecimal(s == null ? 0 : 1));
    if (s != null) {
      c.out("protocol", new BigDecimal(s.agent.protocol()));
      c.out("address", s.agent.address());
      c.out("rule", s.rule);
      c.out("transformation", s.transformation);
      c.out("subscriber_type", s.sessionGuid == null ? "DURABLE" : "NONDURABLE");
    }
  }

  private static String addNondurable(CallContext c, String guid) throws SQLException
  {
    synchronized (c.db) {
      Queue q = topic(c);
      String name;
      do {
        name = "NDS_" + oracle.jdbc.util.RepConversion.bArray2String(Database.newId()).substring(0, 24).toUpperCase();
      } while (q.subscriber(name) != null);
      Subscriber s = new Subscriber(new Agent(name, null, 0), rule(c), c.str("transformation"));
      s.sessionGuid = guid;
      q.subscribers.add(s);
      return name;
    }
  }

  private static void list(CallContext c) throws SQLException
  {
    List<StructImpl> agents = new ArrayList<>();
    synchronized (c.db) {
      for (Subscriber s : c.db.queue(c.require("queue_name"), c.user()).subscribers)
        agents.add(new StructImpl("SYS.AQ$_AGENT", new Object[] { s.agent.name(), s.agent.address(),
            new BigDecimal(s.agent.protocol()) }, c.conn.typeMap()));
    }
    c.out("subscribers", new ArrayImpl("SYS.AQ$_SUBSCRIBERS", OracleTypes.STRUCT, "SYS.AQ$_AGENT",
        agents.toArray(new StructImpl[0])));
  }
}
