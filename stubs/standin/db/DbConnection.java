// Stand-in database: a connection (a Proxy implementing oracle.jdbc.internal.OracleConnection).
package standin.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.OracleConnection;
import oracle.sql.ANYDATA;
import standin.types.AQMessageImpl;
import standin.types.ArrayImpl;
import standin.types.BlobImpl;
import standin.types.ClobImpl;
import standin.types.StructImpl;
import standin.types.TypeMaps;

/**
 * One logged-on connection: user, URL, protocol, type map, auto-commit (on by default, as in
 * JDBC), the open {@link Transaction} and the dequeue cursors. Closing rolls back what is not
 * committed (and wakes a dequeue of it that waits). The driver's queue calls enqueue and dequeue
 * go to {@link MessageStore}; a later helper answers a further driver call (jmsEnqueue...) by
 * adding a public method with the interface's signature here.
 */
final class DbConnection extends ProxyHandler
{
  /** Collection type → {element type code, element type name}. */
  private static final Map<String, Object[]> COLLECTIONS = Map.ofEntries(
      Map.entry("SYS.AQ$_RECIPIENTS", new Object[] { OracleTypes.STRUCT, "SYS.AQ$_AGENT" }),
      Map.entry("SYS.AQ$_SUBSCRIBERS", new Object[] { OracleTypes.STRUCT, "SYS.AQ$_AGENT" }),
      Map.entry("SYS.AQ$_JMS_USERPROPARRAY", new Object[] { OracleTypes.STRUCT, "SYS.AQ$_JMS_USERPROPERTY" }),
      Map.entry("SYS.AQ$_JMS_MESSAGE_PROPERTIES", new Object[] { OracleTypes.STRUCT, "SYS.AQ$_JMS_MESSAGE_PROPERTY" }),
      Map.entry("SYS.AQ$_JMS_ARRAY_ERRORS", new Object[] { OracleTypes.STRUCT, "SYS.AQ$_JMS_ARRAY_ERROR_INFO" }),
      Map.entry("SYS.AQ$_JMS_ARRAY_MSGIDS", new Object[] { OracleTypes.RAW, "RAW" }),
      Map.entry("SYS.AQ$_JMS_NAMEARRAY", new Object[] { OracleTypes.VARCHAR, "VARCHAR2" }));

  final Database db;
  final String user;
  final String url;
  final String protocol;
  /** The open transaction; replaced by detach/attach (XA), so read the field on each use. */
  private volatile Transaction tx;
  volatile boolean autoCommit = true;
  private volatile boolean closed;
  private volatile boolean lost;
  private Map<String, Class<?>> typeMap = new Hashtable<>();
  private int networkTimeout;
  /** Set by the XA layer for a connection that belongs to an XA connection. */
  volatile boolean usingXA;
  /** Session switches set by dbms_aqin.set_multi_retry / set_deq_sort. */
  volatile boolean multiRetry, dequeueSort;
  /** Counts cancel() calls; a waiting call that sees it change stops with error 1013. */
  volatile int cancels;
  /** Dequeue position per "OWNER.QUEUE|CONSUMER": the message last returned (guarded by the database lock). */
  final Map<String, Message> cursors = new java.util.HashMap<>();

  private DbConnection(Database db, String user, String url, String protocol)
  {
    this.db = db;
    this.user = user;
    this.url = url;
    this.protocol = protocol;
    this.tx = new Transaction(db);
  }

  /**
   * Opens a connection for a URL the driver accepts: "jdbc:oracle:<driver>:[user/password]@<db>"
   * or a server-side URL. User and password come from {@code info} ("user", "password") or the
   * URL; a server-side connection without a user is the default user SYS.
   */
  static OracleConnection open(String url, Properties info) throws SQLException
  {
    String u = url.trim();
    String lower = u.toLowerCase(Locale.ROOT);
    String user = (info == null) ? null : info.getProperty("user");
    String password = (info == null) ? null : info.getProperty("password");
    Database db;
    String protocol;
    int at = u.indexOf('@');
    if (lower.startsWith("jdbc:oracle:kprb") || lower.startsWith("jdbc:default:connection")) {
      db = Database.named(Database.DEFAULT_NAME);
      protocol = "kprb";
      if (user == null)
        user = "SYS";
    } else {
      int colon = lower.indexOf(':', "jdbc:oracle:".length());
      if (at < 0 || colon < 0 || colon > at)
        throw Errors.error(17067, "invalid URL: " + url);
      protocol = lower.substring("jdbc:oracle:".length(), colon);
      String credentials = u.substring(colon + 1, at);
      if (!credentials.isEmpty() && user == null) {
        int slash = credentials.indexOf('/');
        user = (slash < 0) ? credentials : credentials.substring(0, slash);
        password = (slash < 0) ? null : credentials.substring(slash + 1);
      }
      db = Database.named(u.substring(at + 1));
      db.logon(user, password);
    }
    DbConnection c = new DbConnection(db, Database.upper(user), u, protocol);
    db.connections.add(c);
    return c.proxy(OracleConnection.class);
  }

  /** The proxy callers hold. */
  OracleConnection proxy()
  {
    return (OracleConnection) self;
  }

  Transaction transaction()
  {
    return tx;
  }

  /** Hands out the open transaction (kept in Database.detached) and starts a fresh empty one. */
  Transaction detach()
  {
    synchronized (db) {
      Transaction t = tx;
      tx = new Transaction(db);
      db.detached.add(t);
      return t;
    }
  }

  /** Makes {@code t}, a detached transaction of this database, the open one again. */
  void attach(Transaction t)
  {
    synchronized (db) {
      if (t.db != db || !tx.isEmpty())
        throw new IllegalStateException(t.db != db ? "a transaction of another database" : "the connection has open work");
      db.detached.remove(t);
      tx = t;
    }
  }

  Map<String, Class<?>> typeMap()
  {
    return typeMap;
  }

  /** Fails when the connection is closed (17008) or its database went away (17002). */
  void checkUsable() throws SQLException
  {
    if (lost)
      throw Errors.error(Errors.CONNECTION_LOST, "the connection to database " + db.name + " was lost");
    if (closed)
      throw Errors.error(Errors.CONNECTION_CLOSED, "connection is closed");
  }

  /** The database went away: open work is gone and every later call fails. */
  void lose()
  {
    lost = true;
    tx.rollback();
  }

  // ---------------------------------------------------------------- java.sql.Connection

  public OracleCallableStatement createStatement() throws SQLException
  {
    checkUsable();
    return new DbStatement(this, null).statement();
  }

  public OracleCallableStatement prepareStatement(String sql) throws SQLException
  {
    checkUsable();
    return new DbStatement(this, sql).statement();
  }

  public OracleCallableStatement prepareCall(String sql) throws SQLException
  {
    checkUsable();
    return new DbStatement(this, sql).statement();
  }

  public void setAutoCommit(boolean on) throws SQLException
  {
    checkUsable();
    if (on && !autoCommit)
      tx.commit();
    autoCommit = on;
  }

  public boolean getAutoCommit() throws SQLException
  {
    checkUsable();
    return autoCommit;
  }

  public void commit() throws SQLException
  {
    checkUsable();
    // Commits even while auto-commit is on, where JDBC throws a SQLException for commit in
    // auto-commit mode.
    tx.commit();
  }

  public void rollback() throws SQLException
  {
    checkUsable();
    // Rolls back even while auto-commit is on, where JDBC throws a SQLException for rollback in
    // auto-commit mode.
    tx.rollback();
  }

  public void close()
  {
    if (closed)
      return;
    if (!lost)
      tx.rollback();
    closed = true;
    db.connections.remove(this);
    Notifications.closed(this);
    synchronized (db) {
      db.notifyAll();
    }
  }

  public boolean isClosed()
  {
    return closed;
  }

  public boolean isValid(int timeout)
  {
    // The timeout is ignored, and a negative one is accepted, where JDBC throws a SQLException for
    // a timeout below 0.
    return !closed && !lost;
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    checkUsable();
    return new MetaData().proxy(DatabaseMetaData.class);
  }

  public Map<String, Class<?>> getTypeMap()
  {
    return typeMap;
  }

  public void setTypeMap(Map<String, Class<?>> map)
  {
    typeMap = (map instanceof Hashtable || map == null) ? map : new Hashtable<>(map);
  }

  public void setNetworkTimeout(Executor executor, int millis)
  {
    // Only stored: no call is ever timed out by it. A null executor or a negative value is
    // accepted, where JDBC throws a SQLException for either.
    networkTimeout = millis;
  }

  public int getNetworkTimeout()
  {
    return networkTimeout;
  }

  public Clob createClob() throws SQLException
  {
    checkUsable();
    return new ClobImpl();
  }

  public Blob createBlob() throws SQLException
  {
    checkUsable();
    return new BlobImpl();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    checkUsable();
    return new StructImpl(typeName, attributes, typeMap);
  }

  // ---------------------------------------------------------------- oracle.jdbc.OracleConnection

  /**
   * A collection of the named type. Object elements (the library's wrappers, SQLData agents)
   * are turned into the struct values they stand for.
   */
  public Array createOracleArray(String typeName, Object elements) throws SQLException
  {
    checkUsable();
    Object[] type = COLLECTIONS.get(typeName.toUpperCase(Locale.ROOT));
    if (type == null && typeName.toUpperCase(Locale.ROOT).matches("SYS\\.AQ\\$_JMS_\\w*MESSAGES"))
      type = new Object[] { OracleTypes.STRUCT, typeName.substring(0, typeName.length() - 1).toUpperCase(Locale.ROOT) };
    // An unknown type name gives a collection of type OTHER with no element type, where the driver
    // fails for a type it cannot describe.
    if (type == null)
      type = new Object[] { java.sql.Types.OTHER, null };
    Object els = elements;
    if (elements instanceof Object[] && !(elements instanceof String[]) && !(elements instanceof byte[][])) {
      Object[] in = (Object[]) elements;
      Object[] out = new Object[in.length];
      for (int i = 0; i < in.length; i++) {
        Object e = TypeMaps.toJdbc(in[i], proxy());
        out[i] = (e instanceof java.sql.SQLData) ? TypeMaps.toStruct((java.sql.SQLData) e, typeMap) : e;
      }
      els = out;
    }
    return new ArrayImpl(typeName, (Integer) type[0], (String) type[1], els);
  }

  public Connection _getPC()
  {
    return proxy();
  }

  /** Stops a call of this connection that is waiting (it fails with error 1013). */
  public void cancel()
  {
    cancels++;
    synchronized (db) {
      db.notifyAll();
    }
  }

  /** Enqueues one message (see MessageStore.enqueue); the message gets its id when asked for. */
  public void enqueue(String queue, AQEnqueueOptions opts, AQMessage msg) throws SQLException
  {
    checkUsable();
    MessageStore.Enqueue e = new MessageStore.Enqueue();
    e.queue = queue;
    e.payload = msg.isSTRUCTPayload() ? msg.getStructPayload()
        : msg.isANYDATAPayload() ? msg.getANYDATAPayload() : null;
    ShardedMessages.takeProperties(e, msg.getMessageProperties());
    e.immediate = opts.getVisibility() == AQEnqueueOptions.VisibilityOption.IMMEDIATE;
    e.deliveryMode = opts.getDeliveryMode() == AQEnqueueOptions.DeliveryMode.BUFFERED ? MessageStore.BUFFERED
        : MessageStore.PERSISTENT;
    e.transformation = opts.getTransformation();
    if (opts.getSequenceDeviation() != null) {
      e.sequenceDeviation = opts.getSequenceDeviation() == AQEnqueueOptions.SequenceDeviationOption.BEFORE ? 2 : 3;
      e.relativeId = opts.getRelativeMessageId();
    }
    Message m;
    try {
      m = MessageStore.enqueue(this, tx, e);
    } catch (SQLException | RuntimeException ex) {
      callDone(false);
      throw ex;
    }
    callDone(true);
    if (opts.getRetrieveMessageId() && msg instanceof AQMessageImpl)
      ((AQMessageImpl) msg).setMessageId(m.id);
  }

  /** Dequeues one message (see MessageStore.dequeue) as the driver returns it. */
  public AQMessage dequeue(String queue, AQDequeueOptions opts, String typeName) throws SQLException
  {
    checkUsable();
    MessageStore.Dequeue d = new MessageStore.Dequeue();
    d.queue = queue;
    d.consumer = opts.getConsumerName();
    d.msgid = opts.getDequeueMessageId();
    d.correlation = opts.getCorrelation();
    d.condition = opts.getCondition();
    d.mode = opts.getDequeueMode().ordinal() + 1;
    d.navigation = switch (opts.getNavigation()) {
      case FIRST_MESSAGE -> MessageStore.FIRST;
      case NEXT_TRANSACTION -> MessageStore.NEXT_TRANSACTION;
      default -> MessageStore.NEXT;
    };
    d.immediate = opts.getVisibility() == AQDequeueOptions.VisibilityOption.IMMEDIATE;
    d.deliveryFilter = opts.getDeliveryFilter().ordinal() + 1;
    d.wait = opts.getWait();
    d.transformation = opts.getTransformation();
    d.typeName = typeName;
    MessageStore.Dequeued r;
    try {
      r = MessageStore.dequeue(this, tx, d);
    } catch (SQLException | RuntimeException ex) {
      callDone(false);
      throw ex;
    }
    callDone(true);
    Message m = r.message();
    AQMessageImpl a = new AQMessageImpl(ShardedMessages.properties(m, r.state(), r.attempts()));
    if (r.payload() instanceof ANYDATA)
      a.setPayload((ANYDATA) r.payload());
    else if (r.payload() instanceof OracleStruct)
      a.setPayload((OracleStruct) r.payload());
    if (opts.getRetrieveMessageId())
      a.setMessageId(m.id);
    return a;
  }

  /** Sharded queues: one JMS message in (see ShardedMessages). */
  public void jmsEnqueue(String queue, oracle.jdbc.internal.JMSEnqueueOptions opts,
      oracle.jdbc.internal.JMSMessage msg, AQMessageProperties props) throws SQLException
  {
    checkUsable();
    try {
      ShardedMessages.enqueue(this, tx, queue, opts, msg, props);
    } catch (SQLException | RuntimeException ex) {
      callDone(false);
      throw ex;
    }
    callDone(true);
  }

  /** Sharded queues: one JMS message out (see ShardedMessages). */
  public oracle.jdbc.internal.JMSMessage jmsDequeue(String queue, oracle.jdbc.internal.JMSDequeueOptions opts)
      throws SQLException
  {
    checkUsable();
    oracle.jdbc.internal.JMSMessage m;
    try {
      m = ShardedMessages.dequeue(this, tx, queue, opts);
    } catch (SQLException | RuntimeException ex) {
      callDone(false);
      throw ex;
    }
    callDone(true);
    return m;
  }

  /** The streamed body behind a LOB locator that jmsDequeue returned. */
  public oracle.jdbc.OracleBlob createBlob(byte[] lobLocator) throws SQLException
  {
    return ShardedMessages.blob(this, lobLocator);
  }

  // JMS notifications on sharded queues (see Notifications)
  public Map<String, oracle.jdbc.internal.JMSNotificationRegistration> registerJMSNotification(String[] names,
      Map<String, Properties> options, String selector) throws SQLException
  {
    return Notifications.register(this, names, selector);
  }

  public void startJMSNotification(oracle.jdbc.internal.JMSNotificationRegistration reg) throws SQLException
  {
    Notifications.start(this, reg);
  }

  public void stopJMSNotification(oracle.jdbc.internal.JMSNotificationRegistration reg) throws SQLException
  {
    Notifications.stop(this, reg);
  }

  public void unregisterJMSNotification(oracle.jdbc.internal.JMSNotificationRegistration reg) throws SQLException
  {
    Notifications.unregister(this, reg);
  }

  public void ackJMSNotification(oracle.jdbc.internal.JMSNotificationRegistration reg, byte[] lastMessageId,
      oracle.jdbc.internal.JMSNotificationRegistration.Directive directive) throws SQLException
  {
    Notifications.ack(this, java.util.List.of(reg), new byte[][] { lastMessageId }, directive);
  }

  public void ackJMSNotification(java.util.List<oracle.jdbc.internal.JMSNotificationRegistration> regs,
      byte[][] lastMessageIds, oracle.jdbc.internal.JMSNotificationRegistration.Directive directive)
      throws SQLException
  {
    Notifications.ack(this, regs, lastMessageIds, directive);
  }

  /** After a driver call: with auto-commit on it commits, or rolls back when it failed. */
  private void callDone(boolean ok)
  {
    if (autoCommit) {
      if (ok)
        tx.commit();
      else
        tx.rollback();
    }
  }

  public String getUserName() throws SQLException
  {
    checkUsable();
    return user;
  }

  public boolean getUsingXAFlag()
  {
    return usingXA;
  }

  // ---------------------------------------------------------------- oracle.jdbc.internal.OracleConnection

  public short getVersionNumber() throws SQLException
  {
    checkUsable();
    return Database.VERSION;
  }

  public String getURL() throws SQLException
  {
    checkUsable();
    return url;
  }

  public String getProtocolType()
  {
    return protocol;
  }

  public short getDbCsId() throws SQLException
  {
    checkUsable();
    return Database.CHARSET_ID;
  }

  public short getJdbcCsId() throws SQLException
  {
    checkUsable();
    return Database.CHARSET_ID;
  }

  @Override
  String describe()
  {
    return "stand-in connection " + user + "@" + db.name + (closed ? " (closed)" : "");
  }

  /** DatabaseMetaData: the connected user and URL. */
  private final class MetaData extends ProxyHandler
  {
    public String getUserName()
    {
      return user;
    }

    public String getURL()
    {
      return url;
    }

    public Connection getConnection()
    {
      return DbConnection.this.proxy();
    }

    @Override
    String describe()
    {
      return "stand-in metadata of " + DbConnection.this.describe();
    }
  }
}
