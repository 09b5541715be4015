// Stand-in database: JMS notification registrations on sharded queues (the driver's
// registerJMSNotification, start/stop/unregisterJMSNotification and ackJMSNotification).
package standin.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.jdbc.internal.JMSNotificationRegistration.Directive;
import oracle.jdbc.internal.JMSNotificationRegistration.RegistrationState;
import standin.cond.Condition;
import standin.types.NotificationEventImpl;
import standin.types.NotificationRegistrationImpl;

/**
 * A registration names "queue" (single consumer) or "queue:subscriber" and may carry a selector
 * rule. It is DISABLED until started; while ACTIVE a thread of its own takes each message for it
 * that arrives (a REMOVE dequeue, first eligible message, in a transaction of its own per message)
 * and hands it to the listeners. The removal stays open until the library acknowledges: COMMIT
 * removes the messages delivered up to the given id for good, ROLLBACK puts them back (attempts+1,
 * past max_retries to the exception queue), and they are delivered again. Stop disables delivery,
 * unregister (and closing the registering connection) ends the registration and puts back what
 * was not acknowledged. A dropped queue disables it, and an acknowledgement for it fails (24010).
 */
final class Notifications
{
  /** How long an idle delivery thread waits before it looks again (delayed messages becoming ready). */
  private static final long POLL_MILLIS = 500;
  /** The registrations of each open connection. */
  private static final Map<DbConnection, List<Registration>> OPEN = new IdentityHashMap<>();

  private Notifications()
  {
  }

  static Map<String, JMSNotificationRegistration> register(DbConnection c, String[] names, String selector)
      throws SQLException
  {
    c.checkUsable();
    String rule = (selector == null || selector.isBlank()) ? null : selector;
    if (rule != null)
      Condition.parse(rule);
    Map<String, JMSNotificationRegistration> out = new LinkedHashMap<>();
    for (String name : names) {
      int colon = name.indexOf(':');
      String queue = (colon < 0) ? name : name.substring(0, colon);
      String consumer = (colon < 0) ? null : name.substring(colon + 1);
      synchronized (c.db) {
        Queue q = c.db.queue(queue, c.user);
        if (!q.isSharded())
          throw Errors.error(Errors.BAD_ARGUMENT, "queue " + q.key() + " is not a sharded queue");
        if ((consumer != null) != q.isMultiConsumer())
          throw Errors.error(Errors.BAD_CONSUMER, "registration " + name + ": a subscriber name is "
              + (q.isMultiConsumer() ? "required for " : "not allowed for ") + q.key());
        if (consumer != null && q.subscriber(consumer) == null)
          throw Errors.error(Errors.SUBSCRIBER_MISSING, consumer + " is not a subscriber of " + q.key());
      }
      out.put(name, new Registration(c, name, queue, consumer, rule));
    }
    synchronized (OPEN) {
      for (JMSNotificationRegistration r : out.values())
        OPEN.computeIfAbsent(c, k -> new ArrayList<>()).add((Registration) r);
    }
    return out;
  }

  static void start(DbConnection c, JMSNotificationRegistration reg) throws SQLException
  {
    c.checkUsable();
    Registration r = of(c, reg);
    synchronized (c.db) {
      r.active();
      r.setState(RegistrationState.ACTIVE);
      if (r.thread == null) {
        r.thread = new Thread(r, "stand-in notification " + r.getName());
        r.thread.setDaemon(true);
        r.thread.start();
      }
      c.db.notifyAll();
    }
  }

  static void stop(DbConnection c, JMSNotificationRegistration reg) throws SQLException
  {
    Registration r = of(c, reg);
    synchronized (c.db) {
      r.active();
      r.setState(RegistrationState.DISABLED);
      c.db.notifyAll();
    }
  }

  static void unregister(DbConnection c, JMSNotificationRegistration reg) throws SQLException
  {
    Registration r = of(c, reg);
    r.active();
    r.close();
    synchronized (OPEN) {
      List<Registration> l = OPEN.get(r.conn);
      if (l != null)
        l.remove(r);
    }
  }

  /** Ends the registrations of a connection that closes. */
  static void closed(DbConnection c)
  {
    List<Registration> l;
    synchronized (OPEN) {
      l = OPEN.remove(c);
    }
    if (l != null)
      for (Registration r : l)
        r.close();
  }

  /** Acknowledges each registration's deliveries up to and including its message id. */
  static void ack(DbConnection c, List<JMSNotificationRegistration> regs, byte[][] lastIds, Directive directive)
      throws SQLException
  {
    c.checkUsable();
    synchronized (c.db) {
      for (int i = 0; i < regs.size(); i++) {
        Registration r = of(c, regs.get(i));
        r.active();
        c.db.queue(r.queue, c.user); // a queue dropped meanwhile: 24010
        int upTo = -1;
        for (int k = 0; k < r.pending.size(); k++)
          if (java.util.Arrays.equals(r.pending.get(k).id(), lastIds[i]))
            upTo = k;
        for (int k = 0; k <= upTo; k++) {
          Transaction tx = r.pending.remove(0).tx();
          if (directive == Directive.COMMIT)
            tx.commit();
          else
            tx.rollback();
        }
      }
    }
  }

  private static Registration of(DbConnection c, JMSNotificationRegistration reg) throws SQLException
  {
    if (!(reg instanceof Registration) || ((Registration) reg).conn.db != c.db)
      throw Errors.error(Errors.BAD_ARGUMENT, "not a notification registration of database " + c.db.name);
    return (Registration) reg;
  }

  /** A delivered message whose removal waits for the acknowledgement. */
  private record Pending(byte[] id, Transaction tx)
  {
  }

  /** One registration and its delivery thread. Fields other than the state are guarded by the database lock. */
  static final class Registration extends NotificationRegistrationImpl implements Runnable
  {
    final DbConnection conn;
    final String queue, consumer;
    final List<Pending> pending = new ArrayList<>();
    Thread thread;

    Registration(DbConnection conn, String name, String queue, String consumer, String rule)
    {
      super(name, rule);
      this.conn = conn;
      this.queue = queue;
      this.consumer = consumer;
    }

    void active() throws SQLException
    {
      if (getState() == RegistrationState.CLOSED)
        throw Errors.error(Errors.SUBSCRIBER_MISSING, "notification registration " + getName() + " was unregistered");
    }

    /** CLOSED; deliveries not acknowledged are put back. */
    void close()
    {
      synchronized (conn.db) {
        setState(RegistrationState.CLOSED);
        for (Pending p : pending)
          p.tx().rollback();
        pending.clear();
        conn.db.notifyAll();
      }
    }

    @Override
    public void run()
    {
      Database db = conn.db;
      while (true) {
        NotificationEventImpl event;
        synchronized (db) {
          if (getState() != RegistrationState.ACTIVE) {
            thread = null;
            return;
          }
          try {
            event = next();
          } catch (SQLException e) {
            if (e.getErrorCode() == Errors.NO_MESSAGE) {
              try {
                db.wait(POLL_MILLIS);
              } catch (InterruptedException ie) {
                thread = null;
                return;
              }
              continue;
            }
            if (getState() == RegistrationState.ACTIVE) // queue dropped, connection gone
              setState(RegistrationState.DISABLED);
            thread = null;
            return;
          }
        }
        try {
          deliver(event);
        } catch (RuntimeException | Error listenerFailure) {
          // the listener's own failure: the message stays unacknowledged until the library says
        }
      }
    }

    /** Takes the next message for this registration (caller holds the lock). */
    private NotificationEventImpl next() throws SQLException
    {
      Transaction tx = new Transaction(conn.db);
      MessageStore.Dequeue d = new MessageStore.Dequeue();
      d.queue = queue;
      d.consumer = consumer;
      d.condition = getSelector();
      d.navigation = MessageStore.FIRST;
      d.deliveryFilter = MessageStore.EITHER;
      d.wait = 0;
      MessageStore.Dequeued r = MessageStore.dequeue(conn, tx, d);
      Message m = r.message();
      pending.add(new Pending(m.id, tx));
      return new NotificationEventImpl(m.id, (byte[]) r.payload(), ShardedMessages.jmsProperties(m),
          ShardedMessages.properties(m, r.state(), r.attempts()));
    }
  }
}
