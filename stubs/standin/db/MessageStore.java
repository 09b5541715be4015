// Stand-in database: the message store behind every enqueue and dequeue path (the driver's queue
// calls, the PL/SQL message procedures): order, visibility, transactions, delay, expiry, retries,
// exception queues, subscribers and recipients, conditions, cursors, waits and propagation.
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import standin.cond.Condition;
import standin.db.Database.Transformation;

/**
 * Every method works under the database lock. A message lives in {@link Queue#messages} with one
 * {@link Message.Delivery} per consumer; see the design note in {@link Database}.
 */
final class MessageStore
{
  static final int BROWSE = 1, LOCKED = 2, REMOVE = 3, REMOVE_NODATA = 4, REMOVE_SIGNATURE = 5;
  static final int FIRST = 1, NEXT_TRANSACTION = 2, NEXT = 3;
  static final int PERSISTENT = 1, BUFFERED = 2, EITHER = 3;

  /** One enqueue: the caller fills what its API gives. */
  static final class Enqueue
  {
    String queue;
    /** A struct, an ANYDATA or RAW bytes, in any form Payloads.store reads. */
    Object payload;
    int priority = 1, delay, expiration = -1;
    String correlation, exceptionQueue, transformation;
    Agent sender;
    byte[] originalId, relativeId;
    /** Explicit recipients (multi-consumer queues), or null for the matching subscribers. */
    List<Agent> recipients;
    Object signature;
    /** True: visible at once, not part of the transaction. */
    boolean immediate;
    /** PERSISTENT or BUFFERED. */
    int deliveryMode = PERSISTENT;
    /** 2 BEFORE relativeId, 3 TOP, or null. */
    Integer sequenceDeviation;
    /** Put into Message.extra before the subscriber rules are applied (sharded JMS strings), or null. */
    java.util.Map<String, Object> extra;
  }

  /** One dequeue. */
  static final class Dequeue
  {
    String queue, consumer, correlation, condition, transformation;
    byte[] msgid;
    int mode = REMOVE, navigation = NEXT, deliveryFilter = PERSISTENT;
    boolean immediate;
    /** Seconds; -1 waits until a message comes. */
    int wait = -1;
    /** The payload type the caller reads, or null for no check. */
    String typeName;
  }

  /** What a dequeue found: the message, the consumer's delivery, and the payload as returned. */
  record Dequeued(Message message, Message.Delivery delivery, Object payload, int state, int attempts)
  {
  }

  private MessageStore()
  {
  }

  // ---------------------------------------------------------------- enqueue

  /** Stores a message in its queue as work of {@code tx} (or at once with immediate visibility). */
  static Message enqueue(DbConnection c, Transaction tx, Enqueue e) throws SQLException
  {
    Database db = c.db;
    Object payload = Payloads.store(e.payload, c);
    Object signature = Payloads.store(e.signature, c);
    synchronized (db) {
      Queue q = db.queue(e.queue, c.user, "ENQUEUE");
      if (!q.enqueueEnabled)
        throw Errors.error(Errors.ENQUEUE_DISABLED, "queue " + q.key() + " is not enabled for enqueue");
      if (e.expiration < -1)
        throw Errors.error(Errors.BAD_ARGUMENT, "invalid expiration " + e.expiration + ": seconds, or -1 for never");
      if (e.transformation != null && !e.transformation.isBlank()) {
        Transformation t = db.transformation(null, e.transformation, c.user);
        payload = Payloads.transform(payload, t.fromType(), t.toType());
      }
      String type = Payloads.typeName(payload), want = (q.table.objectType != null) ? q.table.objectType : q.table.type;
      if (type != null && !q.isSharded() && !type.equals(want))
        throw Errors.error(Errors.PAYLOAD_MISMATCH, "payload type " + type + " does not match " + want + " of queue "
            + q.key());
      Message m = new Message(Database.newId(), q, db.nextSeq());
      m.payload = Payloads.lobForLaterWrite(payload, db);
      m.payloadType = want;
      m.signature = signature;
      m.enqueueTime = Database.now();
      m.priority = e.priority;
      m.delay = Math.max(0, e.delay);
      m.expiration = e.expiration;
      m.correlation = e.correlation;
      m.exceptionQueue = e.exceptionQueue;
      m.sender = e.sender;
      m.originalId = e.originalId;
      m.recipients = e.recipients;
      m.deliveryMode = e.deliveryMode;
      if (e.extra != null)
        m.extra.putAll(e.extra);
      long ready = m.enqueueTime.getTime() + 1000L * m.delay;
      m.expireAt = (m.expiration < 0) ? Long.MAX_VALUE : ready + 1000L * m.expiration;
      deviate(q, m, e);
      addDeliveries(db, q, m, e.recipients);
      if (m.delay > 0)
        for (Message.Delivery d : m.deliveries) {
          d.state = Message.WAITING;
          d.readyAt = ready;
        }
      q.messages.add(m);
      if (e.immediate)
        committed(db, m);
      else {
        m.enqueuedBy = tx;
        tx.add(new Transaction.Action() {
          public void commit()
          {
            committed(db, m);
          }

          public void rollback()
          {
            q.messages.remove(m);
          }
        });
      }
      db.notifyAll();
      return m;
    }
  }

  private static void committed(Database db, Message m)
  {
    m.enqueuedBy = null;
    if (m.commitSeq == Long.MAX_VALUE)
      m.commitSeq = db.nextSeq();
    propagate(db, m.queue);
  }

  /** Sequence deviation: TOP puts the message first, BEFORE just ahead of the relative message. */
  private static void deviate(Queue q, Message m, Enqueue e) throws SQLException
  {
    if (e.sequenceDeviation == null || q.messages.isEmpty())
      return;
    List<Message> sorted = sorted(q);
    Message rel = sorted.get(0);
    if (e.sequenceDeviation == 2) {
      rel = null;
      for (Message x : sorted)
        if (Arrays.equals(x.id, e.relativeId))
          rel = x;
      if (rel == null)
        throw Errors.error(Errors.NO_MESSAGE_ID, "no message with the relative message id in " + q.key());
    }
    double before = rel.order - 1;
    for (Message x : sorted)
      if (x.order < rel.order)
        before = Math.max(before, x.order);
    m.enqueueTime = rel.enqueueTime;
    m.commitSeq = rel.commitSeq;
    m.order = (before + rel.order) / 2;
  }

  /**
   * One delivery per consumer: the explicit recipients, else the subscribers whose rule matches;
   * none on a multi-consumer queue is 24033. A single-consumer queue has one delivery.
   */
  private static void addDeliveries(Database db, Queue q, Message m, List<Agent> recipients) throws SQLException
  {
    boolean listed = recipients != null && !recipients.isEmpty();
    if (!q.isMultiConsumer()) {
      if (listed)
        throw Errors.error(Errors.NOT_MULTI_CONSUMER, "queue " + q.key() + " takes no recipient list");
      m.deliveries.add(new Message.Delivery(null));
      return;
    }
    if (listed) {
      for (Agent a : recipients)
        if (a != null && (a.name() != null || a.address() != null) && !delivers(m, a.name(), a.address()))
          m.deliveries.add(new Message.Delivery(a.name() == null ? null : Database.upper(a.name()), a.address()));
    } else {
      View view = new View(db, m, null);
      for (Subscriber s : q.subscribers) {
        boolean match = s.rule == null || s.rule.isBlank();
        if (!match) {
          try {
            match = Condition.parse(s.rule).matches(view);
          } catch (SQLException ex) {
            match = false;
          }
        }
        if (match && !delivers(m, s.agent.name(), s.agent.address()))
          m.deliveries.add(new Message.Delivery(s.agent.name(), s.agent.address()));
      }
    }
    if (m.deliveries.isEmpty())
      throw Errors.error(Errors.NO_RECIPIENTS, "no recipients for the message on " + q.key());
  }

  private static boolean delivers(Message m, String name, String address)
  {
    for (Message.Delivery d : m.deliveries)
      if (Agent.upper(d.consumer).equals(Agent.upper(name)) && Agent.upper(d.address).equals(Agent.upper(address)))
        return true;
    return false;
  }

  // ---------------------------------------------------------------- dequeue

  /**
   * Finds the next message for the consumer and takes it as the mode says; waits (releasing the
   * lock) until one comes, the wait ends (25228, or 25263 for a message id) or the connection
   * cancels (1013).
   */
  static Dequeued dequeue(DbConnection c, Transaction tx, Dequeue d) throws SQLException
  {
    Database db = c.db;
    Condition cond = (d.condition == null || d.condition.isBlank()) ? null : Condition.parse(d.condition);
    long deadline = (d.wait < 0) ? Long.MAX_VALUE : System.currentTimeMillis() + 1000L * d.wait;
    synchronized (db) {
      int cancels = c.cancels;
      while (true) {
        c.checkUsable();
        Queue q = db.queue(d.queue, c.user, "DEQUEUE");
        boolean named = d.consumer != null && !d.consumer.isBlank();
        if (named != q.isMultiConsumer())
          throw Errors.error(Errors.BAD_CONSUMER, q.isMultiConsumer() ? "a consumer name is required to dequeue from "
              + q.key() : "no consumer name may be given to dequeue from single-consumer queue " + q.key());
        if (!q.dequeueEnabled)
          throw Errors.error(Errors.DEQUEUE_DISABLED, "queue " + q.key() + " is not enabled for dequeue");
        Transformation t = (d.transformation == null || d.transformation.isBlank()) ? null
            : db.transformation(null, d.transformation, c.user);
        String type = (t != null) ? t.toType() : (q.table.objectType != null) ? q.table.objectType : q.table.type;
        if (d.typeName != null && !q.isSharded() && !Database.upper(d.typeName).equals(type))
          throw Errors.error(Errors.PAYLOAD_MISMATCH, "type " + d.typeName + " does not match " + type + " of "
              + q.key());
        long now = System.currentTimeMillis();
        long next = refresh(db, q, now);
        String key = q.key() + "|" + (named ? Agent.upper(d.consumer) : "");
        Message from = (d.navigation == FIRST || d.msgid != null) ? null : c.cursors.get(key);
        Comparator<Message> order = order(q);
        for (Message m : sorted(q)) {
          if (from != null && order.compare(m, from) <= 0)
            continue;
          Message.Delivery dl = eligible(db, tx, q, m, named ? d.consumer : null, d, cond);
          if (dl != null) {
            Object payload = null;
            if (d.mode != REMOVE_NODATA) {
              payload = Payloads.fetch(m.payload, c.typeMap());
              if (t != null)
                payload = Payloads.transform(payload, t.fromType(), t.toType());
            }
            Dequeued found = new Dequeued(m, dl, payload, dl.state, dl.attempts);
            take(db, tx, m, dl, d, now);
            c.cursors.put(key, m);
            return found;
          }
        }
        c.cursors.remove(key);
        if (c.cancels != cancels)
          throw Errors.error(Errors.CANCELLED, "user requested cancel of current operation");
        if (now >= deadline)
          throw (d.msgid != null)
              ? Errors.error(Errors.NO_MESSAGE_ID, "no message in queue " + q.key() + " with message id " + Values.str(d.msgid))
              : Errors.error(Errors.NO_MESSAGE, "end-of-fetch during dequeue from " + q.key());
        try {
          db.wait(Math.max(1, Math.min(deadline, next) - now));
        } catch (InterruptedException ie) {
          Thread.currentThread().interrupt();
          throw Errors.error(Errors.CANCELLED, "user requested cancel of current operation");
        }
      }
    }
  }

  /** The consumer's delivery of {@code m} when the dequeue may return it, else null. */
  private static Message.Delivery eligible(Database db, Transaction tx, Queue q, Message m, String consumer,
      Dequeue d, Condition cond)
  {
    if (m.enqueuedBy != null && m.enqueuedBy != tx)
      return null;
    if (d.msgid != null && !Arrays.equals(d.msgid, m.id))
      return null;
    if (d.deliveryFilter != EITHER && d.deliveryFilter != m.deliveryMode)
      return null;
    Message.Delivery dl = m.delivery(consumer);
    if (dl == null || dl.consumed || !(dl.state == Message.READY || q.exceptionQueue && dl.state == Message.EXPIRED))
      return null;
    if (d.mode == BROWSE ? dl.removing && dl.lockedBy == tx : dl.lockedBy != null && (dl.lockedBy != tx || dl.removing))
      return null;
    if (d.correlation != null && !d.correlation.isEmpty()
        && (m.correlation == null || !like(m.correlation, d.correlation)))
      return null;
    return (cond == null || cond.matches(new View(db, m, dl))) ? dl : null;
  }

  /** AQ correlation matching: % and _ are wildcards. */
  private static boolean like(String value, String pattern)
  {
    StringBuilder re = new StringBuilder();
    for (char ch : pattern.toCharArray())
      re.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
    return value.matches(re.toString());
  }

  /** Applies the dequeue mode to the found delivery. */
  private static void take(Database db, Transaction tx, Message m, Message.Delivery dl, Dequeue d, long now)
  {
    if (d.mode == BROWSE)
      return;
    if (d.mode == LOCKED) {
      if (dl.lockedBy == null) {
        dl.lockedBy = tx;
        tx.add(release(dl));
      }
      return;
    }
    if (d.immediate) {
      consume(m, dl, now);
      return;
    }
    dl.lockedBy = tx;
    dl.removing = true;
    tx.add(new Transaction.Action() {
      public void commit()
      {
        dl.lockedBy = null;
        dl.removing = false;
        consume(m, dl, System.currentTimeMillis());
      }

      public void rollback()
      {
        dl.lockedBy = null;
        dl.removing = false;
        retry(db, m, dl);
      }
    });
  }

  private static Transaction.Action release(Message.Delivery dl)
  {
    return new Transaction.Action() {
      public void commit()
      {
        dl.lockedBy = null;
      }

      public void rollback()
      {
        dl.lockedBy = null;
      }
    };
  }

  /** A delivery removed for good; the message leaves once all are, unless retained. */
  private static void consume(Message m, Message.Delivery dl, long now)
  {
    dl.consumed = true;
    dl.state = Message.PROCESSED;
    if (m.deliveries.stream().allMatch(x -> x.consumed)) {
      m.doneAt = now;
      if (m.queue.retention == 0)
        m.queue.messages.remove(m);
    }
  }

  /** A rolled-back removal: one more attempt; past max_retries to the exception queue, else after retry_delay. */
  private static void retry(Database db, Message m, Message.Delivery dl)
  {
    dl.attempts++;
    if (dl.attempts > m.queue.maxRetries)
      toExceptionQueue(db, m, dl);
    else if (m.queue.retryDelay > 0) {
      dl.state = Message.WAITING;
      dl.readyAt = System.currentTimeMillis() + (long) (1000 * m.queue.retryDelay);
    }
  }

  // ---------------------------------------------------------------- time, expiry, exception queues

  /**
   * Brings the queue up to {@code now}: waiting deliveries whose time came are ready, ready ones
   * past the expiration go to the exception queue, processed messages past retention leave.
   * Returns when the next waiting delivery becomes ready (Long.MAX_VALUE: none).
   */
  static long refresh(Database db, Queue q, long now)
  {
    long next = Long.MAX_VALUE;
    for (Message m : new ArrayList<>(q.messages)) {
      if (m.enqueuedBy != null)
        continue;
      if (!m.deliveries.isEmpty() && m.deliveries.stream().allMatch(x -> x.consumed)) {
        if (q.retention >= 0 && now >= m.doneAt + (long) (1000 * q.retention))
          q.messages.remove(m);
        continue;
      }
      for (Message.Delivery d : new ArrayList<>(m.deliveries)) {
        if (d.consumed || d.lockedBy != null)
          continue;
        if (d.state == Message.WAITING) {
          if (now < d.readyAt) {
            next = Math.min(next, d.readyAt);
            continue;
          }
          d.state = Message.READY;
        }
        // Expiry is applied only when a dequeue or propagation refreshes the queue, unlike Oracle,
        // whose background queue monitor expires messages on its own.
        if (d.state == Message.READY && !q.exceptionQueue && now >= m.expireAt)
          toExceptionQueue(db, m, d);
      }
    }
    return next;
  }

  /**
   * Moves one delivery (EXPIRED) to the message's exception queue, or the queue table's default
   * one (AQ$_<table>_E, created on first use): the same message id, one delivery there.
   */
  static void toExceptionQueue(Database db, Message m, Message.Delivery d)
  {
    Queue q = m.queue;
    d.state = Message.EXPIRED;
    m.deliveries.remove(d);
    if (m.deliveries.isEmpty())
      q.messages.remove(m);
    Queue eq = null;
    if (m.exceptionQueue != null && !m.exceptionQueue.isBlank())
      eq = db.queues.get(Database.upper(m.exceptionQueue.indexOf('.') < 0 ? q.owner + "." + m.exceptionQueue
          : m.exceptionQueue));
    if (eq == null || !eq.exceptionQueue) {
      String name = "AQ$_" + q.table.name + "_E";
      eq = db.queues.get(q.table.owner + "." + name);
      // The default exception queue is made here on first use, unlike Oracle, which creates it
      // together with the queue table.
      if (eq == null) {
        eq = new Queue(q.table.owner, name, q.table, true);
        db.queues.put(eq.key(), eq);
      }
    }
    Message x = null;
    for (Message e : eq.messages)
      if (Arrays.equals(e.id, m.id))
        x = e;
    if (x == null) {
      x = copy(db, m, eq, m.id);
      x.commitSeq = db.nextSeq();
      eq.messages.add(x);
    }
    Message.Delivery xd = new Message.Delivery(d.consumer);
    xd.state = Message.EXPIRED;
    xd.attempts = d.attempts;
    x.deliveries.add(xd);
  }

  /** A copy of {@code m} (properties and payload, no deliveries) for another queue. */
  private static Message copy(Database db, Message m, Queue target, byte[] id)
  {
    Message x = new Message(id, target, db.nextSeq());
    x.payload = m.payload;
    x.payloadType = m.payloadType;
    x.signature = m.signature;
    x.enqueueTime = m.enqueueTime;
    x.priority = m.priority;
    x.delay = m.delay;
    x.expiration = m.expiration;
    x.expireAt = m.expireAt;
    x.correlation = m.correlation;
    x.exceptionQueue = m.exceptionQueue;
    x.sender = m.sender;
    x.originalId = m.originalId;
    x.recipients = m.recipients;
    x.deliveryMode = m.deliveryMode;
    x.extra.putAll(m.extra);
    return x;
  }

  // ---------------------------------------------------------------- propagation

  /**
   * Forwards the committed deliveries of {@code q} addressed to a queue of this database
   * ("owner.name", no database link) when q has an enabled schedule to the local database: a new
   * message in the target queue (previous message id = the source id) for the named agent there,
   * or for the target's matching subscribers when the agent has no name. The source delivery is
   * then consumed. Deliveries whose target is missing or not enabled for enqueue wait for a later
   * call (each commit on q, schedule_propagation, enable_propagation_schedule).
   */
  static void propagate(Database db, Queue q)
  {
    // Forwarding runs at once inside the committing call, unlike Oracle, where scheduled
    // background jobs propagate later.
    boolean scheduled = false;
    for (Database.Schedule s : db.schedules.values())
      scheduled |= s.queue.equals(q.key()) && s.enabled && s.destination.isEmpty();
    if (!scheduled)
      return;
    long now = System.currentTimeMillis();
    refresh(db, q, now);
    for (Message m : new ArrayList<>(q.messages)) {
      if (m.enqueuedBy != null)
        continue;
      for (Message.Delivery d : new ArrayList<>(m.deliveries)) {
        // Addresses with a database link are never forwarded here, unlike Oracle, which propagates
        // over the link.
        if (d.address == null || d.address.indexOf('@') >= 0 || d.consumed || d.lockedBy != null
            || d.state != Message.READY)
          continue;
        String to = Database.upper(d.address.indexOf('.') < 0 ? q.owner + "." + d.address : d.address);
        Queue target = db.queues.get(to);
        if (target == null || !target.enqueueEnabled || target == q)
          continue;
        Message x = copy(db, m, target, Database.newId());
        x.originalId = m.id;
        x.enqueueTime = Database.now();
        x.delay = 0;
        x.recipients = null;
        try {
          addDeliveries(db, target, x, (d.consumer == null || !target.isMultiConsumer()) ? null
              : List.of(new Agent(d.consumer, null, 0)));
          x.commitSeq = db.nextSeq();
          target.messages.add(x);
        } catch (SQLException noRecipient) {
          // nobody there takes it: it is dropped, as a failed propagation
        }
        consume(m, d, now);
        propagate(db, target);
      }
    }
    db.notifyAll();
  }

  // ---------------------------------------------------------------- order and views

  /** The queue table's sort order (priority, enq_time, commit_time), ties by {@link Message#order}. */
  static Comparator<Message> order(Queue q)
  {
    String[] keys = q.table.sortOrder.split(",");
    return (a, b) -> {
      for (String k : keys) {
        int c = k.equals("PRIORITY") ? (q.isSharded() ? Integer.compare(b.priority, a.priority) // JMS: higher first
            : Integer.compare(a.priority, b.priority))
            : k.equals("ENQ_TIME") ? a.enqueueTime.compareTo(b.enqueueTime) : Long.compare(a.commitSeq, b.commitSeq);
        if (c != 0)
          return c;
      }
      return Double.compare(a.order, b.order);
    };
  }

  static List<Message> sorted(Queue q)
  {
    List<Message> l = new ArrayList<>(q.messages);
    l.sort(order(q));
    return l;
  }

  /** A stored message (and a consumer's delivery of it) as dequeue conditions and subscriber rules see it. */
  static final class View implements Condition.Message
  {
    private final Database db;
    private final Message m;
    private final Message.Delivery d;

    View(Database db, Message m, Message.Delivery d)
    {
      this.db = db;
      this.m = m;
      this.d = d;
    }

    @Override
    public Object column(String name)
    {
      try {
        if (name.startsWith("tab.user_data") && m.extra.containsKey(ShardedMessages.HEADER))
          return ShardedMessages.column(m, name);
        if (name.equals("tab.user_data") || name.startsWith("tab.user_data."))
          return Payloads.path(m.payload, name.substring("tab.user_data".length()), db);
        switch (name) {
          case "priority": return BigDecimal.valueOf(m.priority);
          case "corrid": return m.correlation;
          case "enq_time": return m.enqueueTime;
          case "tab.msgid": return Values.str(m.id).toUpperCase();
          case "delay": return BigDecimal.valueOf(m.delay);
          case "expiration": return BigDecimal.valueOf(m.expiration);
          case "retry_count": return BigDecimal.valueOf(d == null ? 0 : d.attempts);
          case "state": return BigDecimal.valueOf(d == null ? Message.READY : d.state);
          case "q_name": return m.queue.name;
          case "exception_queue": return m.exceptionQueue;
          // An unknown column gives null here, unlike Oracle, which rejects a condition naming a
          // column that does not exist.
          default: return null;
        }
      } catch (SQLException e) {
        return null;
      }
    }

    @Override
    public Object property(String name)
    {
      try {
        if (m.extra.containsKey(ShardedMessages.HEADER))
          return ShardedMessages.property(m, name);
        return Payloads.property(m.payload, name, db);
      } catch (SQLException e) {
        return null;
      }
    }
  }

  /** The queue's message with this id visible to {@code tx} (committed or its own), or null. */
  static Message find(Queue q, byte[] id, Transaction tx)
  {
    for (Message m : q.messages)
      if (Arrays.equals(m.id, id) && (m.enqueuedBy == null || m.enqueuedBy == tx))
        return m;
    return null;
  }
}
