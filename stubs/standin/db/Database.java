// Stand-in database: an in-memory queueing database shared by every connection to the same URL.
package standin.db;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*
 * Design
 * ------
 * Database     one per name (the URL text after '@'; server-side URLs share DEFAULT_NAME), kept
 *              in a static registry for the life of the JVM. Holds users, queue tables, queues
 *              (with their subscribers, messages and queue privileges), system privileges, AQ
 *              agents, propagation schedules and transformations. Every change and read of that
 *              state happens synchronized on the Database; waiting calls wait() on it and
 *              Transaction.commit/rollback notifyAll() it.
 * DbConnection the connection (a Proxy implementing oracle.jdbc.internal.OracleConnection): user,
 *              URL, type map, auto-commit, its Transaction, statements, LOB/struct factories.
 * DbStatement  every Statement/PreparedStatement/CallableStatement: binds by index and by name,
 *              OUT parameters, and execute: PL/SQL blocks go to Procedures, SELECTs to Query,
 *              other DML to the SqlHandlers registered in DbStatement.
 * PlsqlBlock   parses "[declare PRAGMA AUTONOMOUS_TRANSACTION;] begin p(a => ?, b => true); end;"
 *              and "{call p(TRUE)}" into calls with named or positional arguments.
 * Procedures   procedure name → handler. Families: AdminProcedures (dbms_aqadm queue tables,
 *              queues, privileges, propagation, agents), SubscriberProcedures (add/alter/remove/
 *              check subscribers, non-durable subscribers, subscriber list), SessionProcedures
 *              (dbms_aqin session switches, transformations).
 * Query/Views  a small SELECT engine (column lists, joins, "col = ?" conditions) over the
 *              dictionary views all_queue_tables, all_queues, user_* variants, v$version, dual.
 * Model        QueueTable, Queue, Subscriber, Agent, Message (+ Message.Delivery per consumer),
 *              Transaction (list of commit/rollback Actions per connection).
 * Messages     MessageStore (enqueue, dequeue, order, timing, exception queues, propagation,
 *              the condition view), Payloads (values in database form, attributes by name,
 *              transformations), MessageProcedures (aq$_dequeue_in, aq$_purge_message, the LOB
 *              UPDATE/SELECT texts and "create/drop type" via DbStatement's SqlHandler).
 *
 * Message store
 * -------------
 * A message (Message) sits in Queue.messages with one Delivery per consumer: null on a
 * single-consumer queue; on a multi-consumer queue the explicit recipients, else the subscribers
 * whose rule matches at enqueue (none: 24033). A Delivery has its own state (READY, WAITING until
 * readyAt, PROCESSED, EXPIRED), attempts, lock (lockedBy, removing) and, for a remote subscriber
 * or recipient, an address. Payloads are kept in database form (Payloads.store: structs with
 * BigDecimal numbers, copied LOBs, upper-case qualified type names) and handed out as copies
 * (Payloads.fetch, with the reader's type map).
 * - Order: the table's sort_list (PRIORITY, ENQ_TIME, COMMIT_TIME = commitSeq), ties by
 *   Message.order (the sequence number; sequence deviation BEFORE/TOP moves it).
 * - Visibility: an ON_COMMIT enqueue has enqueuedBy = its Transaction (seen only by that
 *   transaction) until commit; rollback drops it. A REMOVE dequeue locks the delivery (removing)
 *   in the transaction: consumed at commit (the message leaves when all deliveries are consumed
 *   and retention is 0), at rollback attempts+1, past the queue's max_retries to the exception
 *   queue, else WAITING for retry_delay. IMMEDIATE visibility does either at once. LOCKED locks
 *   until commit/rollback; BROWSE changes nothing (and sees others' uncommitted removals).
 * - Time: MessageStore.refresh(db, queue, now) runs before every scan: WAITING → READY after the
 *   delay, READY past the expiration (counted from ready time) → the exception queue (the
 *   message's exception_queue if it is one, else AQ$_<table>_E, created on first use, same id,
 *   state EXPIRED), processed messages past retention leave.
 * - Dequeue: a cursor per connection and "OWNER.QUEUE|CONSUMER" (DbConnection.cursors) holds the
 *   message last returned; NEXT takes the first eligible message after it, FIRST (and NEXT with
 *   no cursor) from the start; a scan that finds nothing clears the cursor. NEXT_TRANSACTION acts
 *   as NEXT (no message groups). Eligible: visible, delivery of this consumer (local: no address),
 *   READY (EXPIRED in an exception queue), not locked by another transaction, delivery mode
 *   allowed by the filter (1 persistent, 2 buffered, 3 either), msgid, correlation (LIKE with % _)
 *   and condition (standin.cond.Condition over MessageStore.View: header columns, tab.user_data
 *   paths by attribute name, properties from the JMS header's property list). Nothing found: the
 *   call waits on the database (notifyAll on every enqueue, commit, rollback, cancel, close,
 *   queue start/stop) until the wait ends (25228; 25263 with a msgid), the connection cancels
 *   (1013, DbConnection.cancels) or the connection closes/is lost (17008/17002). Also 25226
 *   queue not enabled for dequeue, 25231 consumer name missing/not allowed, 25215 type mismatch.
 * - Privileges: MessageStore.enqueue/dequeue look the queue up through Database.queue(name, user,
 *   ENQUEUE or DEQUEUE): the owner always may; another user needs that queue privilege (ALL gives
 *   both) or ENQUEUE_ANY/DEQUEUE_ANY, else 1031. Every enqueue, dequeue, browse and listen path
 *   goes through them.
 * - Propagation: MessageStore.propagate(db, queue) forwards committed deliveries with an address
 *   "owner.queue" (no @link) when the queue has an enabled schedule to the local database: a new
 *   message there (original id = source id) for the named agent, or the target's subscribers;
 *   run at each commit on the queue, schedule_propagation and enable_propagation_schedule.
 *   Database links (@link) are not forwarded.
 *
 * Entry points for the other message paths (each takes the lock itself; pass the transaction):
 *   MessageStore.enqueue(DbConnection c, Transaction tx, MessageStore.Enqueue e) → Message
 *     e: queue ("owner.name"), payload (struct, ANYDATA, byte[] RAW, or an OracleData/ORAData/
 *     CustomDatum/SQLData wrapper), priority, delay, expiration (-1 never), correlation,
 *     exceptionQueue, sender (Agent), originalId, recipients (List<Agent>, null = subscribers),
 *     signature, immediate (visibility 1), deliveryMode (1/2), transformation (name),
 *     sequenceDeviation (2 BEFORE relativeId, 3 TOP) + relativeId. Returns the message (m.id).
 *   MessageStore.dequeue(DbConnection c, Transaction tx, MessageStore.Dequeue d) → Dequeued
 *     d: queue, consumer, msgid, correlation, condition, mode (1 browse, 2 locked, 3 remove,
 *     4 remove-nodata, 5 remove with signature), navigation (1 first, 2 next transaction, 3 next),
 *     immediate, deliveryFilter, wait (s, -1 forever), transformation, typeName (null: no check).
 *     Dequeued: message (properties), delivery, payload (copy, transformed; null for mode 4),
 *     state and attempts as they were when found.
 *   The transaction: c.transaction() for a plain call, CallContext.tx in a PL/SQL procedure (an
 *   autonomous block has its own); in an XA branch c.transaction() is the branch's (see XA below).
 * PL/SQL message statements: SingleMessageProcedures answers the single enqueues (AQjmsInterOp
 *   kinds 1-3, dbms_aqin.aq$_enqueue_raw/obj[_no_recpl]) from their named binds (gen_payload 1:
 *   stored as SYS.AQ$_JMS_MESSAGE keeping lengths and LOB; a JMS message for a SYS.ANYDATA queue is
 *   wrapped; create_new_lob: MessageStore gives a deferred body an empty LOB), aq$_dequeue_raw
 *   (MessageProcedures.dequeue under the RAW formal list) and aq$_listen (per agent a BROWSE,
 *   FIRST look with wait 0 that leaves the cursors alone, waiting on the database between rounds;
 *   NULL agent when the wait ends). ArrayProcedures answers aq$_jms_enqueue_*_messages (each
 *   message on its own; an SYS.AQ$_JMS_ARRAY_ERROR_INFO at the position of each refused one) and
 *   aq$_jms_dequeue_*_messages (waits for the first message only; SYS.AQ$_JMS_MESSAGE_PROPERTY
 *   structs, whose signature is NULL for an unsigned message). MessageStore.enqueue
 *   refuses an expiration below -1 (24015).
 * Sharded queues (ShardedMessages): table type JMS_BYTES (payload type checks are skipped), order
 *   by JMS priority (higher first) then enqueue time; jmsEnqueue stores the body bytes as payload
 *   and the type code, header/user-property strings and a streamed flag in Message.extra
 *   (Enqueue.extra, set before subscriber rules run); jmsDequeue fills a Dequeue (FIRST for
 *   removals, NEXT for browse/locked); MessageStore.View reads properties and JMSType from those
 *   strings. JMS notifications (Notifications): a registration ("queue[:subscriber]", selector)
 *   runs a thread while ACTIVE that takes each message (REMOVE, a Transaction per message), hands
 *   it to the listeners and commits/rolls back on ackJMSNotification; unregister and connection
 *   close put back what was not acknowledged.
 * XA (standin.xa): a branch's work is one Transaction. Driver.detach(c) takes a connection's
 *   open transaction off it (the connection goes on in a fresh one) and keeps it in
 *   Database.detached; Driver.attach(c, t) makes it the connection's again (its own must be
 *   empty). A detached transaction counts as open work for stop_queue (24210), survives the close
 *   of the connections that did it, is completed by Transaction.commit/rollback (which wake
 *   waiting dequeues) and is rolled back by shutdown.
 */

/** The in-memory database: its registry, state and administrative operations. */
public final class Database
{
  /** Name of the database behind the server-side URLs (jdbc:oracle:kprb:, jdbc:default:connection:). */
  public static final String DEFAULT_NAME = "DEFAULT";
  /** Version number reported to the library (major*1000 + minor*100). */
  static final short VERSION = 23400;
  /** Database character set id reported to the library. */
  static final short CHARSET_ID = 31;

  private static final Map<String, Database> REGISTRY = new HashMap<>();
  private static final SecureRandom RANDOM = new SecureRandom();

  public final String name;
  /** user → password (a user is created by its first logon). */
  final Map<String, String> users = new HashMap<>();
  final Map<String, QueueTable> queueTables = new LinkedHashMap<>();
  final Map<String, Queue> queues = new LinkedHashMap<>();
  /** grantee → system privilege → admin option. */
  final Map<String, Map<String, Boolean>> systemGrants = new LinkedHashMap<>();
  final Map<String, AqAgent> agents = new LinkedHashMap<>();
  /** agent name (upper) → certificate location, for agents bound in the directory. */
  final Map<String, String> boundAgents = new LinkedHashMap<>();
  final Map<String, Schedule> schedules = new LinkedHashMap<>();
  /** Connection factories registered in the directory: name (upper) → their settings. */
  final Map<String, Map<String, Object>> directoryConnections = new LinkedHashMap<>();
  /** OWNER.NAME → transformation. */
  final Map<String, Transformation> transformations = new LinkedHashMap<>();
  /** OWNER.NAME → attribute names (lower case) of the object types created with "create type". */
  final Map<String, List<String>> types = new LinkedHashMap<>();
  final Set<DbConnection> connections = Collections.synchronizedSet(new LinkedHashSet<>());
  /** Open transactions held by no connection (XA branches between end and start; under the lock). */
  final Set<Transaction> detached = new LinkedHashSet<>();
  private long seq;

  private Database(String name)
  {
    this.name = name;
  }

  /** The database of this name, created on first use. */
  public static Database named(String name)
  {
    String key = (name == null || name.isBlank()) ? DEFAULT_NAME : name.trim().toUpperCase(Locale.ROOT);
    synchronized (REGISTRY) {
      return REGISTRY.computeIfAbsent(key, Database::new);
    }
  }

  /**
   * Takes the database down: it leaves the registry (a later connection gets a new, empty one)
   * and every open connection to it fails from now on as if the server had gone.
   */
  public static void shutdown(String name)
  {
    Database db;
    synchronized (REGISTRY) {
      db = REGISTRY.remove(name.trim().toUpperCase(Locale.ROOT));
    }
    if (db != null) {
      List<DbConnection> open;
      synchronized (db.connections) {
        open = new ArrayList<>(db.connections);
      }
      for (DbConnection c : open)
        c.lose();
      synchronized (db) {
        for (Transaction t : new ArrayList<>(db.detached))
          t.rollback();
        db.notifyAll();
      }
    }
  }

  // ---------------------------------------------------------------- users and ids

  /** Checks a logon: a new user is created with this password, a known one must match. */
  synchronized void logon(String user, String password) throws SQLException
  {
    if (user == null || user.isBlank())
      throw Errors.error(Errors.BAD_LOGON, "invalid username/password; logon denied");
    String u = upper(user);
    // A user that does not exist yet is created here with the given password (null counts as
    // empty); Oracle refuses a logon by an unknown user with ORA-01017.
    String known = users.putIfAbsent(u, password == null ? "" : password);
    if (known != null && !known.equals(password == null ? "" : password))
      throw Errors.error(Errors.BAD_LOGON, "invalid username/password; logon denied");
  }

  /** A new 16-byte globally unique id (message ids, SYS_GUID()). */
  public static byte[] newId()
  {
    byte[] b = new byte[16];
    RANDOM.nextBytes(b);
    return b;
  }

  /** The next enqueue sequence number (caller holds the lock). */
  long nextSeq()
  {
    return ++seq;
  }

  static Timestamp now()
  {
    return new Timestamp(System.currentTimeMillis());
  }

  // ---------------------------------------------------------------- names

  static String upper(String s)
  {
    // Quotes are dropped before upper-casing, so a quoted mixed-case name gets the same key as its
    // unquoted form; Oracle keeps the case of a quoted identifier.
    return s.trim().replace("\"", "").toUpperCase(Locale.ROOT);
  }

  /** Splits "owner.name" or "name" into {OWNER, NAME}; the owner defaults to {@code defaultOwner}. */
  static String[] split(String qualified, String defaultOwner) throws SQLException
  {
    if (qualified == null || qualified.isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, "a name is required");
    String s = upper(qualified);
    int dot = s.lastIndexOf('.');
    return (dot < 0) ? new String[] { upper(defaultOwner), s }
        : new String[] { s.substring(0, dot), s.substring(dot + 1) };
  }

  static String key(String qualified, String defaultOwner) throws SQLException
  {
    String[] n = split(qualified, defaultOwner);
    return n[0] + "." + n[1];
  }

  // ---------------------------------------------------------------- lookups

  /** The queue named {@code qualified} (owner defaults to {@code user}), or an error 24010. */
  public synchronized Queue queue(String qualified, String user) throws SQLException
  {
    Queue q = queues.get(key(qualified, user));
    if (q == null)
      throw Errors.error(Errors.QUEUE_MISSING, "queue " + key(qualified, user) + " does not exist");
    return q;
  }

  /**
   * The queue, when {@code user} may ENQUEUE to it (or DEQUEUE from it): its owner, a grantee of
   * that privilege on the queue, or a holder of the system privilege ENQUEUE_ANY (DEQUEUE_ANY);
   * otherwise error 1031.
   */
  synchronized Queue queue(String qualified, String user, String privilege) throws SQLException
  {
    Queue q = queue(qualified, user);
    String u = upper(user);
    if (!q.owner.equals(u) && !queuePrivileges(q, u).contains(privilege)
        && !systemPrivileges(u).contains(privilege + "_ANY"))
      throw Errors.error(Errors.NO_PRIVILEGE, "insufficient privileges: " + u + " has no " + privilege
          + " privilege on queue " + q.key());
    return q;
  }

  /** The queue table named {@code qualified}, or an error 24002. */
  public synchronized QueueTable queueTable(String qualified, String user) throws SQLException
  {
    QueueTable t = queueTables.get(key(qualified, user));
    if (t == null)
      throw Errors.error(Errors.QUEUE_TABLE_MISSING, "queue table " + key(qualified, user) + " does not exist");
    return t;
  }

  public synchronized List<QueueTable> queueTables()
  {
    return new ArrayList<>(queueTables.values());
  }

  // ---------------------------------------------------------------- queue tables and queues

  synchronized QueueTable createQueueTable(String qualified, String user, String payloadType,
      String sortList, boolean multi, int grouping, String comment, String compatible,
      int primary, int secondary, boolean secure) throws SQLException
  {
    String[] n = split(qualified, user);
    if (queueTables.containsKey(n[0] + "." + n[1]))
      throw Errors.error(Errors.QUEUE_TABLE_EXISTS, "queue table " + n[0] + "." + n[1] + " already exists");
    if (payloadType == null || payloadType.isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, "queue_payload_type is required");
    String p = upper(payloadType);
    boolean raw = p.equals("RAW");
    String objectType = raw ? null : (p.indexOf('.') < 0 ? n[0] + "." + p : p);
    if (objectType != null && !objectType.startsWith("SYS.") && !types.containsKey(objectType))
      throw Errors.error(Errors.BAD_TYPE, "invalid datatype: object type " + objectType + " does not exist");
    QueueTable t = new QueueTable(n[0], n[1], raw ? "RAW" : "OBJECT", objectType, sortOrder(sortList),
        multi, grouping, comment, compatible == null ? "8.1" : compatible.trim(), primary, secondary,
        secure, false);
    queueTables.put(t.key(), t);
    return t;
  }

  private static String sortOrder(String sortList) throws SQLException
  {
    if (sortList == null || sortList.isBlank())
      return "ENQ_TIME";
    List<String> keys = new ArrayList<>();
    for (String k : sortList.split(",")) {
      String key = k.trim().toUpperCase(Locale.ROOT);
      if (!key.equals("PRIORITY") && !key.equals("ENQ_TIME") && !key.equals("COMMIT_TIME"))
        throw Errors.error(Errors.BAD_ARGUMENT, "invalid sort_list " + sortList);
      keys.add(key);
    }
    return String.join(",", keys);
  }

  synchronized Queue createQueue(String queueName, String tableName, String user, int type,
      Integer maxRetries, double retryDelay, double retention, String comment) throws SQLException
  {
    QueueTable t = queueTable(tableName, user);
    String[] n = split(queueName, t.owner);
    if (queues.containsKey(n[0] + "." + n[1]))
      throw Errors.error(Errors.QUEUE_EXISTS, "queue " + n[0] + "." + n[1] + " already exists");
    if (type != 0 && type != 1)
      throw Errors.error(Errors.BAD_ARGUMENT, "invalid queue_type " + type);
    if ((maxRetries != null && maxRetries < 0) || retryDelay < 0 || (retention < 0 && retention != -1))
      throw Errors.error(Errors.BAD_ARGUMENT, "max_retries, retry_delay and retention_time must not be negative");
    Queue q = new Queue(n[0], n[1], t, type == 1);
    if (maxRetries != null)
      q.maxRetries = maxRetries;
    q.retryDelay = retryDelay;
    q.retention = retention;
    q.comment = comment;
    queues.put(q.key(), q);
    return q;
  }

  /** A sharded queue and its queue table of the same name (payload JMS_BYTES). */
  synchronized Queue createShardedQueue(String queueName, String user, Integer maxRetries,
      String comment, boolean multi) throws SQLException
  {
    String[] n = split(queueName, user);
    String key = n[0] + "." + n[1];
    if (queues.containsKey(key))
      throw Errors.error(Errors.QUEUE_EXISTS, "queue " + key + " already exists");
    if (queueTables.containsKey(key))
      throw Errors.error(Errors.QUEUE_TABLE_EXISTS, "queue table " + key + " already exists");
    QueueTable t = new QueueTable(n[0], n[1], "JMS_BYTES", null, "PRIORITY,ENQ_TIME", multi, 0, comment,
        "12.1", 0, 0, false, true);
    queueTables.put(key, t);
    Queue q = new Queue(n[0], n[1], t, false);
    if (maxRetries != null)
      q.maxRetries = maxRetries;
    q.comment = comment;
    queues.put(key, q);
    return q;
  }

  synchronized void startQueue(String queueName, String user, boolean enqueue, boolean dequeue)
      throws SQLException
  {
    Queue q = queue(queueName, user);
    if (enqueue && !q.exceptionQueue)
      q.enqueueEnabled = true;
    if (dequeue)
      q.dequeueEnabled = true;
    notifyAll();
  }

  /**
   * Stops enqueue and/or dequeue. Without {@code wait}, a queue on which another connection or a
   * detached (XA) transaction has uncommitted work is refused with 24210; with it the stop
   * applies at once (nothing to wait for in memory: uncommitted work still commits or rolls back
   * normally).
   */
  synchronized void stopQueue(String queueName, String user, boolean enqueue, boolean dequeue,
      boolean wait, Transaction caller) throws SQLException
  {
    Queue q = queue(queueName, user);
    if (!wait) {
      List<Transaction> open = new ArrayList<>(detached);
      for (DbConnection c : openConnections())
        open.add(c.transaction());
      for (Transaction t : open)
        if (t != caller && t.touches(q))
          throw Errors.error(Errors.QUEUE_BUSY, "queue " + q.key() + " has outstanding transactions");
    }
    if (enqueue)
      q.enqueueEnabled = false;
    if (dequeue)
      q.dequeueEnabled = false;
    notifyAll();
  }

  synchronized void alterQueue(String queueName, String user, Integer maxRetries, Double retryDelay,
      Double retention, String comment) throws SQLException
  {
    Queue q = queue(queueName, user);
    if ((maxRetries != null && maxRetries < 0) || (retryDelay != null && retryDelay < 0)
        || (retention != null && retention < 0 && retention != -1))
      throw Errors.error(Errors.BAD_ARGUMENT, "max_retries, retry_delay and retention_time must not be negative");
    if (maxRetries != null)
      q.maxRetries = maxRetries;
    if (retryDelay != null)
      q.retryDelay = retryDelay;
    if (retention != null)
      q.retention = retention;
    if (comment != null)
      q.comment = comment;
  }

  /** Drops a queue that is stopped for enqueue and dequeue, with its messages. */
  synchronized void dropQueue(String queueName, String user, boolean sharded) throws SQLException
  {
    Queue q = queue(queueName, user);
    if (q.isSharded() != sharded)
      throw Errors.error(Errors.BAD_ARGUMENT, "queue " + q.key() + (sharded ? " is not" : " is")
          + " a sharded queue");
    if (!sharded && (q.enqueueEnabled || q.dequeueEnabled))
      throw Errors.error(Errors.QUEUE_NOT_STOPPED, "queue " + q.key() + " must be stopped before it is dropped");
    queues.remove(q.key());
    forgetQueue(q);
    if (sharded)
      queueTables.remove(q.table.key());
    notifyAll();
  }

  synchronized void dropQueueTable(String tableName, String user, boolean force) throws SQLException
  {
    QueueTable t = queueTable(tableName, user);
    List<Queue> in = new ArrayList<>();
    for (Queue q : queues.values())
      if (q.table == t)
        in.add(q);
    if (!in.isEmpty() && !force)
      throw Errors.error(Errors.QUEUE_TABLE_IN_USE, "queue table " + t.key() + " still holds queues; drop them or use force");
    for (Queue q : in) {
      queues.remove(q.key());
      forgetQueue(q);
    }
    queueTables.remove(t.key());
    notifyAll();
  }

  private void forgetQueue(Queue q)
  {
    schedules.values().removeIf(s -> s.queue.equals(q.key()));
  }

  // ---------------------------------------------------------------- privileges

  private static final Set<String> QUEUE_PRIVILEGES = Set.of("ENQUEUE", "DEQUEUE", "ALL");
  private static final Set<String> SYSTEM_PRIVILEGES = Set.of("ENQUEUE_ANY", "DEQUEUE_ANY", "MANAGE_ANY");

  synchronized void grantQueuePrivilege(String privilege, String queueName, String user, String grantee,
      boolean grantOption) throws SQLException
  {
    Queue q = queue(queueName, user);
    for (String p : privileges(privilege, QUEUE_PRIVILEGES))
      q.grants.computeIfAbsent(upperArg(grantee, "grantee"), g -> new LinkedHashMap<>()).merge(p, grantOption,
          Boolean::logicalOr);
  }

  synchronized void revokeQueuePrivilege(String privilege, String queueName, String user, String grantee)
      throws SQLException
  {
    revoke(queue(queueName, user).grants, privileges(privilege, QUEUE_PRIVILEGES), upperArg(grantee, "grantee"));
  }

  synchronized void grantSystemPrivilege(String privilege, String grantee, boolean adminOption)
      throws SQLException
  {
    for (String p : privileges(privilege, SYSTEM_PRIVILEGES))
      systemGrants.computeIfAbsent(upperArg(grantee, "grantee"), g -> new LinkedHashMap<>()).merge(p,
          adminOption, Boolean::logicalOr);
  }

  synchronized void revokeSystemPrivilege(String privilege, String grantee) throws SQLException
  {
    revoke(systemGrants, privileges(privilege, SYSTEM_PRIVILEGES), upperArg(grantee, "grantee"));
  }

  /** The privileges {@code grantee} holds on a queue (ENQUEUE/DEQUEUE). */
  public synchronized Set<String> queuePrivileges(Queue q, String grantee)
  {
    return new LinkedHashSet<>(q.grants.getOrDefault(upper(grantee), Map.of()).keySet());
  }

  /** The system privileges {@code grantee} holds. */
  public synchronized Set<String> systemPrivileges(String grantee)
  {
    return new LinkedHashSet<>(systemGrants.getOrDefault(upper(grantee), Map.of()).keySet());
  }

  private static List<String> privileges(String privilege, Set<String> valid) throws SQLException
  {
    String p = upperArg(privilege, "privilege");
    if (!valid.contains(p))
      throw Errors.error(Errors.BAD_ARGUMENT, "invalid privilege " + privilege);
    return p.equals("ALL") ? List.of("ENQUEUE", "DEQUEUE") : List.of(p);
  }

  private static void revoke(Map<String, Map<String, Boolean>> grants, List<String> privs, String grantee)
      throws SQLException
  {
    Map<String, Boolean> held = grants.get(grantee);
    for (String p : privs)
      if (held == null || !held.containsKey(p))
        throw Errors.error(Errors.NOT_GRANTED, "privilege " + p + " was not granted to " + grantee);
    held.keySet().removeAll(privs);
    if (held.isEmpty())
      grants.remove(grantee);
  }

  static String upperArg(String s, String what) throws SQLException
  {
    if (s == null || s.isBlank())
      throw Errors.error(Errors.BAD_ARGUMENT, what + " is required");
    return upper(s);
  }

  // ---------------------------------------------------------------- propagation schedules

  /** A propagation schedule of a queue to a database link (and optionally a destination queue). */
  public static final class Schedule
  {
    public final String queue;
    public final String destination;
    public final String destinationQueue;
    public Timestamp startTime;
    public Double duration;
    public String nextTime;
    public double latency;
    public boolean enabled = true;

    Schedule(String queue, String destination, String destinationQueue)
    {
      this.queue = queue;
      this.destination = destination;
      this.destinationQueue = destinationQueue;
    }
  }

  private static String scheduleKey(String queue, String destination, String destinationQueue)
  {
    return queue + "|" + destination + "|" + (destinationQueue == null ? "" : destinationQueue);
  }

  synchronized Schedule schedule(String queueName, String user, String destination, String destinationQueue,
      boolean create) throws SQLException
  {
    Queue q = queue(queueName, user);
    String dest = destination == null || destination.isBlank() ? "" : upper(destination);
    String dq = destinationQueue == null || destinationQueue.isBlank() ? null : upper(destinationQueue);
    String k = scheduleKey(q.key(), dest, dq);
    Schedule s = schedules.get(k);
    if (create) {
      if (s != null)
        throw Errors.error(Errors.SCHEDULE_EXISTS, "a propagation schedule of " + q.key() + " to "
            + (dest.isEmpty() ? "the local database" : dest) + " already exists");
      s = new Schedule(q.key(), dest, dq);
      schedules.put(k, s);
    } else if (s == null)
      throw Errors.error(Errors.SCHEDULE_MISSING, "no propagation schedule of " + q.key() + " to "
          + (dest.isEmpty() ? "the local database" : dest) + " exists");
    return s;
  }

  synchronized void unschedule(Schedule s)
  {
    schedules.values().remove(s);
  }

  /** The propagation schedules of a queue, for tests. */
  public synchronized List<Schedule> schedules(Queue q)
  {
    List<Schedule> r = new ArrayList<>();
    for (Schedule s : schedules.values())
      if (s.queue.equals(q.key()))
        r.add(s);
    return r;
  }

  // ---------------------------------------------------------------- AQ agents

  /** An agent created with create_aq_agent: internet access flags and the users it may act as. */
  public static final class AqAgent
  {
    public final String name;
    public String certificateLocation;
    public boolean http;
    public boolean smtp;
    public final Set<String> dbUsers = new LinkedHashSet<>();

    AqAgent(String name)
    {
      this.name = name;
    }
  }

  /** The agent of this name, or null. */
  public synchronized AqAgent agent(String name)
  {
    return agents.get(upper(name));
  }

  synchronized AqAgent agent(String name, boolean create) throws SQLException
  {
    String n = upperArg(name, "agent_name");
    AqAgent a = agents.get(n);
    if (create) {
      if (a != null)
        throw Errors.error(Errors.AGENT_EXISTS, "agent " + n + " already exists");
      a = new AqAgent(n);
      agents.put(n, a);
    } else if (a == null)
      throw Errors.error(Errors.AGENT_MISSING, "agent " + n + " does not exist");
    return a;
  }

  synchronized void dropAgent(String name) throws SQLException
  {
    agents.remove(agent(name, false).name);
  }

  /** Whether an agent is bound in the directory (bind_agent), for tests. */
  public synchronized boolean isBound(String agentName)
  {
    return boundAgents.containsKey(upper(agentName));
  }

  /** The settings a connection factory was registered in the directory with, or null. */
  public synchronized Map<String, Object> directoryConnection(String name)
  {
    return directoryConnections.get(upper(name));
  }

  // ---------------------------------------------------------------- transformations

  /** A message transformation: source and destination payload types. */
  public record Transformation(String owner, String name, String fromType, String toType, String expression)
  {
  }

  synchronized Transformation transformation(String schema, String name, String user) throws SQLException
  {
    Transformation t = transformations.get(key((schema == null || schema.isBlank() ? "" : schema.trim() + ".")
        + name, user));
    if (t == null)
      throw Errors.error(Errors.NO_DATA, "no data found: transformation " + name + " does not exist");
    return t;
  }

  // ---------------------------------------------------------------- connections

  List<DbConnection> openConnections()
  {
    synchronized (connections) {
      return new ArrayList<>(connections);
    }
  }

  @Override
  public String toString()
  {
    return "stand-in database " + name;
  }
}
