/*
 * Exercises the administrative paths of the AQ JMS library: building connection factories from a
 * URL with properties, from host, driver, port and SID, from a DataSource, from a directory entry
 * and through the database registry; opening connections and sessions; creating and finding queue
 * tables, queues, topics and temporary destinations; and granting privileges, scheduling
 * propagation and managing agents. Connections go through `open`, which records them so `closeAll`
 * can close them after each test. Assertions check both what the library returns and what the
 * in-memory Database has recorded. That Database is found by the same host:port:SID string the URL
 * ends with. JMSException codes are compared as strings, while AQException and SQLException codes
 * are compared as ints.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.ConnectionMetaData;
import jakarta.jms.ExceptionListener;
import jakarta.jms.IllegalStateException;
import jakarta.jms.JMSException;
import jakarta.jms.JMSSecurityException;
import jakarta.jms.MapMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueConnectionFactory;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;
import jakarta.jms.TopicConnectionFactory;
import jakarta.jms.TopicSession;
import jakarta.jms.XAQueueConnectionFactory;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.CompositeName;
import javax.naming.Reference;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.sql.DataSource;

import oracle.AQ.AQAgent;
import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQQueue;
import oracle.AQ.AQQueueProperty;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.AQ.AQSession;
import oracle.jdbc.OracleDriver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.db.Database;

/**
 * Administrative jobs (factories, connections, sessions, queue tables, queues and topics,
 * lookups, destination and system administration) through the library's own classes, against
 * the in-memory stand-in database.
 */
class AdminJobsTest
{
  private static final String DB = "ADMINJOBS";
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:" + DB;
  private static final String USER = "scott";
  private static final String PASSWORD = "tiger";

  /**
   * Connections registered by open. With JUnit's default per-method lifecycle each test gets a new
   * instance, so the list starts empty for every test.
   */
  private final List<Connection> opened = new ArrayList<>();

  /**
   * Registers the thin driver once for the class, so DriverManager.getConnection(URL, ...) in the
   * tests and in the DataSource proxy can resolve the URL.
   */
  @BeforeAll
  static void driver() throws SQLException
  {
    DriverManager.registerDriver(new OracleDriver());
  }

  @AfterEach
  void closeAll()
  {
    // A close that throws JMSException is swallowed, so one broken or already closed connection
    // does not stop the rest from being closed. The list is not cleared here;
    // wrapAnExistingJdbcConnection clears it itself after calling this early.
    for (Connection c : opened) {
      try {
        c.close();
      } catch (JMSException e) {
        // already closed or broken
      }
    }
  }

  private static Properties info()
  {
    // A new object on every call, because some tests change their copy (a wrong password, a
    // different user) and must not affect others.
    Properties p = new Properties();
    p.put("user", USER);
    p.put("password", PASSWORD);
    return p;
  }

  /**
   * Generic so callers keep the concrete subtype (QueueConnection, TopicConnection) while the
   * connection is queued for cleanup; the same object is returned.
   */
  private <C extends Connection> C open(C c)
  {
    opened.add(c);
    return c;
  }

  private QueueConnection queueConnection() throws JMSException
  {
    return open(AQjmsFactory.getQueueConnectionFactory(URL, info()).createQueueConnection());
  }

  private Connection connection() throws JMSException
  {
    return open(AQjmsFactory.getConnectionFactory(URL, info()).createConnection());
  }

  private static Database db()
  {
    // The key omits the "jdbc:oracle:thin:@" prefix and matches the tail of URL.
    return Database.named("localhost:1521:" + DB);
  }

  private static standin.db.Queue storedQueue(String name) throws SQLException
  {
    // Looks the queue up in USER's schema. Several tests rely on this throwing SQLException once
    // the queue no longer exists.
    return db().queue(name, USER);
  }

  private static String code(Exception e)
  {
    return (e instanceof JMSException) ? ((JMSException) e).getErrorCode() : String.valueOf(((AQException) e).getErrorCode());
  }

  /** A queue table (single or multi consumer) of JMS text messages. */
  private static AQQueueTable table(AQjmsSession s, String name, boolean multi) throws Exception
  {
    // The payload type makes this a table of JMS text messages. The multi-consumer flag decides
    // whether it can hold topics: createTopic on a single-consumer table fails with 142, and
    // createQueue on a multi-consumer table fails with 144.
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    p.setMultiConsumer(multi);
    p.setComment("table " + name);
    // Created in USER's schema. A second call with the same name fails with 24001.
    return s.createQueueTable(USER, name, p);
  }

  private static void sql(AQjmsSession s, String text, Object... binds) throws Exception
  {
    // Runs on the session's own JDBC connection, so the statement shares that session's logon.
    // Binds are 1-based, and try-with-resources closes the statement even when execute throws, as
    // the drop tests expect.
    try (CallableStatement cs = s.getDBConnection().prepareCall(text)) {
      for (int i = 0; i < binds.length; i++)
        cs.setObject(i + 1, binds[i]);
      cs.execute();
    }
  }

  // ---------------------------------------------------------------- factories

  @Test
  void factoriesFromUrlAndProperties() throws Exception
  {
    ConnectionFactory cf = AQjmsFactory.getConnectionFactory(URL, info());
    assertInstanceOf(AQjmsConnectionFactory.class, cf);
    // Each factory kind is shown to work by opening a session on it and closing it again.
    open(cf.createConnection()).createSession(false, Session.AUTO_ACKNOWLEDGE).close();
    open(AQjmsFactory.getQueueConnectionFactory(URL, info()).createQueueConnection())
        .createQueueSession(false, Session.AUTO_ACKNOWLEDGE).close();
    // The topic factory is built with the extra false flag and gives a transacted session.
    open(AQjmsFactory.getTopicConnectionFactory(URL, info(), false).createTopicConnection())
        .createTopicSession(true, Session.SESSION_TRANSACTED).close();

    // Bean-style setup: URL, user and password are set one by one instead of being passed as a
    // Properties object.
    AQjmsConnectionFactory bean = new AQjmsConnectionFactory();
    bean.setJdbcURL(URL);
    bean.setUsername(USER);
    bean.setPassword(PASSWORD);
    assertEquals(URL, bean.getJdbcURL());
    open(bean.createConnection()).close();

    // Only the password changes. The test requires the JMSSecurityException subtype, not just any
    // JMSException.
    Properties wrong = info();
    wrong.put("password", "not-" + PASSWORD);
    assertThrows(JMSSecurityException.class,
        () -> open(AQjmsFactory.getConnectionFactory(URL, wrong).createConnection()));
  }

  @Test
  void factoriesFromHostSidPortDriver() throws Exception
  {
    // Host, driver, port and SID form. No credentials are stored, so they are passed at connect
    // time.
    QueueConnectionFactory qcf = AQjmsFactory.getQueueConnectionFactory("localhost", "thin", 1521, DB);
    QueueConnection qc = open(qcf.createQueueConnection(USER, PASSWORD));
    QueueSession s = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    // The URL assembled from the four parts must equal URL, which fixes the layout as
    // jdbc:oracle:thin:@host:port:SID.
    assertEquals(URL, ((oracle.jdbc.internal.OracleConnection) ((AQjmsSession) s).getDBConnection()).getURL());

    // "THIN" in upper case is accepted the same as "thin".
    TopicConnectionFactory tcf = AQjmsFactory.getTopicConnectionFactory("localhost", "THIN", 1521, DB);
    open(tcf.createTopicConnection(USER, PASSWORD)).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    open(AQjmsFactory.getConnectionFactory("localhost", "thin", 1521, DB).createConnection(USER, PASSWORD));

    // An unknown driver name is refused with code 135 when the factory is built, before any
    // connection is tried.
    JMSException bad = assertThrows(JMSException.class,
        () -> AQjmsFactory.getQueueConnectionFactory("localhost", "jdbc-odbc", 1521, DB));
    assertEquals("135", bad.getErrorCode());
    // Without a user the database refuses the logon.
    assertThrows(JMSSecurityException.class, () -> open(qcf.createQueueConnection()));
  }

  /** Without the native client, factories of the OCI drivers and OCI pools are refused with an error. */
  @Test
  void nativeClientConnectionsAreRefused() throws Exception
  {
    // Factories for both OCI driver names can be built; the refusal comes only on connect. The
    // linked SQLException carries 17002.
    for (String driver : new String[] { "oci", "oci8" }) {
      QueueConnectionFactory f = AQjmsFactory.getQueueConnectionFactory("localhost", driver, 1521, DB);
      JMSException e = assertThrows(JMSException.class, () -> open(f.createQueueConnection(USER, PASSWORD)));
      assertEquals(17002, ((SQLException) e.getLinkedException()).getErrorCode());
    }
    // The cast selects the overload that takes an OCI connection pool. A null pool is refused with
    // code 111.
    assertEquals("111", assertThrows(JMSException.class,
        () -> AQjmsQueueConnectionFactory.createQueueConnection((oracle.jdbc.pool.OracleOCIConnectionPool) null))
        .getErrorCode());
  }

  @Test
  void factoryFromDataSource() throws Exception
  {
    // A DataSource built as a dynamic proxy. The no-argument getConnection uses the test's own
    // credentials, and the two-argument form passes on the caller's. hashCode, equals and toString
    // are answered so the proxy works as a map key or in messages; any other method throws, which
    // fails the test if the library calls it.
    DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSource.class },
        (p, m, a) -> {
          switch (m.getName()) {
            case "getConnection":
              return (a == null) ? DriverManager.getConnection(URL, USER, PASSWORD)
                  : DriverManager.getConnection(URL, (String) a[0], (String) a[1]);
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            case "toString": return "test data source";
            default: throw new UnsupportedOperationException(m.getName());
          }
        });
    QueueConnection qc = open(AQjmsFactory.getQueueConnectionFactory(ds).createQueueConnection());
    assertNotNull(qc.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE));
    // Explicit credentials take the two-argument getConnection branch of the proxy.
    open(AQjmsFactory.getTopicConnectionFactory(ds).createTopicConnection(USER, PASSWORD)).close();
    open(AQjmsFactory.getConnectionFactory(ds).createConnection()).close();
  }

  // ---------------------------------------------------------------- directory, XA

  @Test
  void factoryFromDirectoryEntry() throws Exception
  {
    // The directory attribute holds "key=value" strings for the connect string, user and password.
    BasicAttribute generic = new BasicAttribute("orclDBAQGeneric");
    generic.add("JDBC_connect_string=" + URL);
    generic.add("Username=" + USER);
    generic.add("Password=" + PASSWORD);
    // BasicAttributes(true) ignores case in attribute IDs, so a lookup of the attribute name in
    // any case finds it.
    SearchResult found = new SearchResult("cn=cf", null, new BasicAttributes(true));
    found.getAttributes().put(generic);
    // A DirContext proxy that answers only search. Its enumeration never reports an end and
    // returns the same entry every time, so the test passes only if the factory reads a single
    // entry.
    DirContext ctx = (DirContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DirContext.class },
        (p, m, a) -> {
          if (!m.getName().equals("search"))
            throw new UnsupportedOperationException(m.getName());
          Object e = Proxy.newProxyInstance(getClass().getClassLoader(),
              new Class<?>[] { javax.naming.NamingEnumeration.class }, (p2, m2, a2) -> {
                switch (m2.getName()) {
                  case "next": case "nextElement": return found;
                  case "hasMore": case "hasMoreElements": return true;
                  // Other enumeration methods, such as close, return null, which is fine for void
                  // methods.
                  default: return null;
                }
              });
          return e;
        });
    // The reference's class name chooses the queue connection factory kind. The name "cn=cf"
    // matches the SearchResult above.
    Object cf = new AQjmsConnectionFactory().getObjectInstance(new Reference("oracle.jms.AQjmsQueueConnectionFactory"),
        new CompositeName("cn=cf"), ctx, null);
    QueueConnection qc = open(((QueueConnectionFactory) cf).createQueueConnection());
    assertNotNull(qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
    // A reference naming an unrelated class gives null rather than an exception.
    assertNull(new AQjmsConnectionFactory().getObjectInstance(new Reference("java.lang.String"), null, ctx, null));
  }

  @Test
  void registerFactoryThroughTheDatabase() throws Exception
  {
    java.sql.Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
    try {
      // The host, SID, port and driver form returns 0 on success and writes a directory row whose
      // "type" is 1 for a queue factory.
      assertEquals(0, AQjmsFactory.registerConnectionFactory(c, "cfq", "dbhost", "ORCL", 1521, "thin", "queue"));
      Map<String, Object> entry = db().directoryConnection("cfq");
      assertEquals("dbhost", entry.get("host"));
      assertEquals(1, ((Number) entry.get("type")).intValue());
      // The URL and properties form registers a topic factory, type 2. It is registered as "cft"
      // and read back as "CFT", so the name's case does not matter to the lookup.
      AQjmsFactory.registerConnectionFactory(c, "cft", URL, info(), "topic");
      assertEquals(URL, db().directoryConnection("CFT").get("jdbc_string"));
      assertEquals(2, ((Number) db().directoryConnection("CFT").get("type")).intValue());
      // Unregistering removes the row; a second unregister of the same name throws with some error
      // code.
      assertEquals(0, AQjmsFactory.unregisterConnectionFactory(c, "cfq"));
      assertNull(db().directoryConnection("cfq"));
      JMSException e = assertThrows(JMSException.class, () -> AQjmsFactory.unregisterConnectionFactory(c, "cfq"));
      assertNotNull(e.getErrorCode());
    } finally {
      c.close();
    }
  }

  @Test
  void xaFactoriesAreBuiltWithoutConnecting() throws Exception
  {
    XAQueueConnectionFactory f = AQjmsFactory.getXAQueueConnectionFactory(URL, info());
    assertInstanceOf(AQjmsXAQueueConnectionFactory.class, f);
    assertNotNull(AQjmsFactory.getXATopicConnectionFactory("localhost", "thin", 1521, DB));
    assertNotNull(AQjmsFactory.getXAConnectionFactory(URL, info()));
  }

  // ---------------------------------------------------------------- connections and sessions

  @Test
  void openConnectionGetsAnIdFromTheDatabase() throws Exception
  {
    // The id is checked after a session is created; it is 32 characters long and differs between
    // two connections.
    AQjmsConnection c = (AQjmsConnection) queueConnection();
    c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    assertNotNull(c.connection_id);
    assertEquals(32, c.connection_id.length());
    AQjmsConnection other = (AQjmsConnection) queueConnection();
    other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    assertFalse(c.connection_id.equals(other.connection_id));
  }

  @Test
  void wrapAnExistingJdbcConnection() throws Exception
  {
    java.sql.Connection jdbc = DriverManager.getConnection(URL, USER, PASSWORD);
    try {
      // Wraps the caller's JDBC connection instead of opening a new one. The session created below
      // uses that very object.
      QueueConnection qc = open(AQjmsQueueConnectionFactory.createQueueConnection(jdbc));
      QueueSession s = qc.createQueueSession(true, Session.SESSION_TRANSACTED);
      assertSame(jdbc, ((AQjmsSession) s).getDBConnection());
      // While the first session holds the wrapped connection, a second session is refused.
      JMSException busy = assertThrows(JMSException.class, () -> qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
      // The library wraps its own error 106 in a code-less exception (AQjmsDBConnMgr.getConnection's
      // catch (Exception)); the code is on the cause.
      JMSException why = (busy.getErrorCode() != null) ? busy : (JMSException) busy.getCause();
      assertEquals("106", why.getErrorCode());
      // After the first session closes, the wrapped connection is free again and a new session
      // succeeds.
      s.close();
      qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      // A topic connection can wrap the same JDBC connection.
      TopicConnection tc = open(AQjmsTopicConnectionFactory.createTopicConnection(jdbc));
      assertNotNull(tc);
    } finally {
      // Closing early and clearing the list keeps the @AfterEach method from closing these
      // connections a second time. The check that follows shows that closing the JMS connections
      // leaves the caller's JDBC connection open.
      closeAll();
      opened.clear();
      assertFalse(jdbc.isClosed(), "the caller's connection stays open");
      jdbc.close();
    }
  }

  @Test
  void connectionLifecycleAndMetadata() throws Exception
  {
    Connection c = connection();
    // The client ID can be set once; a second set throws IllegalStateException.
    c.setClientID("client-1");
    assertEquals("client-1", c.getClientID());
    assertThrows(IllegalStateException.class, () -> c.setClientID("client-2"));
    ConnectionMetaData md = c.getMetaData();
    assertTrue(md.getJMSMajorVersion() >= 1);
    assertNotNull(md.getJMSProviderName());
    // start, stop and start again must all succeed in that order.
    c.start();
    c.stop();
    c.start();
    // Connection consumers are refused with code 102.
    JMSException unsupported = assertThrows(JMSException.class,
        () -> ((QueueConnection) c).createConnectionConsumer((Queue) null, null, null, 1));
    assertEquals("102", unsupported.getErrorCode());
    // A second close is allowed, but getMetaData on a closed connection throws
    // IllegalStateException.
    c.close();
    c.close();
    assertThrows(IllegalStateException.class, c::getMetaData);
  }

  @Test
  void exceptionListenerSeesTheDatabaseGo() throws Exception
  {
    // A database of its own, so shutting it down does not affect the other tests that use
    // ADMINJOBS.
    String name = "localhost:1521:ADMINJOBS_PING";
    Connection c = open(AQjmsFactory.getConnectionFactory("jdbc:oracle:thin:@" + name, info()).createConnection());
    // Released by the first exception the listener sees; the synchronized list keeps that
    // exception for the message check.
    CountDownLatch failed = new CountDownLatch(1);
    List<JMSException> seen = Collections.synchronizedList(new ArrayList<>());
    ExceptionListener el = e -> {
      seen.add(e);
      failed.countDown();
    };
    c.setExceptionListener(el);
    assertSame(el, c.getExceptionListener());
    ((AQjmsConnection) c).setPingPeriod(50);
    c.start();
    // The listener thread is in its first (default-length) wait: wake it so the new period applies.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof AQjmsExceptionListener)
        t.interrupt();
    // For 300 ms while the database is up, no exception may arrive.
    assertFalse(failed.await(300, TimeUnit.MILLISECONDS), "pings succeed while the database is up");
    // Shutting the database down should make the next ping fail and reach the listener, whose
    // message must contain 17002.
    Database.shutdown(name);
    assertTrue(failed.await(5, TimeUnit.SECONDS), "the listener is told when the database goes");
    assertTrue(seen.get(0).getMessage().contains("17002"));
  }

  @Test
  void sessionsOfEachKind() throws Exception
  {
    QueueConnection qc = queueConnection();
    // A non-transacted CLIENT_ACKNOWLEDGE session still runs its JDBC connection with auto-commit
    // off.
    QueueSession qs = qc.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
    assertEquals(Session.CLIENT_ACKNOWLEDGE, qs.getAcknowledgeMode());
    assertFalse(((AQjmsSession) qs).getDBConnection().getAutoCommit());
    TopicSession ts = open(AQjmsFactory.getTopicConnectionFactory(URL, info()).createTopicConnection())
        .createTopicSession(true, 0);
    assertTrue(ts.getTransacted());
    Session gs = connection().createSession(false, Session.DUPS_OK_ACKNOWLEDGE);
    assertEquals(Session.DUPS_OK_ACKNOWLEDGE, gs.getAcknowledgeMode());
    // Each session has its own database connection.
    assertFalse(((AQjmsSession) qs).getDBConnection() == ((AQjmsSession) gs).getDBConnection());
    // A topic session refuses to create a queue, with code 234.
    JMSException wrongKind = assertThrows(JMSException.class, () -> ((AQjmsSession) ts).createQueue("ANY"));
    assertEquals("234", wrongKind.getErrorCode());
  }

  @Test
  void localTransactionsCommitAndRollBack() throws Exception
  {
    // commit and rollback work only on a transacted session. On an auto-acknowledge session both
    // throw IllegalStateException, while recover is allowed.
    QueueSession tx = queueConnection().createQueueSession(true, Session.SESSION_TRANSACTED);
    tx.commit();
    tx.rollback();
    QueueSession auto = queueConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    assertThrows(IllegalStateException.class, auto::commit);
    assertThrows(IllegalStateException.class, auto::rollback);
    auto.recover();
    // Once the session is closed, even commit on the transacted session throws.
    tx.close();
    assertThrows(IllegalStateException.class, tx::commit);
  }

  // ---------------------------------------------------------------- messages

  @Test
  void messagesAndPropertiesNeedNoDatabase() throws Exception
  {
    Session s = connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Messages are built and read entirely in memory; no destination is involved.
    TextMessage t = s.createTextMessage("hello");
    t.setStringProperty("colour", "blue");
    t.setIntProperty("size", 3);
    t.setJMSCorrelationID("corr-1");
    assertEquals("hello", t.getText());
    assertEquals("blue", t.getStringProperty("colour"));
    // An int property read with getStringProperty comes back as "3", following JMS property
    // conversion.
    assertEquals("3", t.getStringProperty("size"));
    assertEquals("corr-1", t.getJMSCorrelationID());
    MapMessage m = s.createMapMessage();
    m.setLong("n", 42L);
    assertEquals(42L, m.getLong("n"));
    assertNotNull(s.createBytesMessage());
    assertNotNull(s.createStreamMessage());
    assertNotNull(s.createObjectMessage("x"));
  }

  // ---------------------------------------------------------------- queue tables, destinations, lookups

  @Test
  void queueTablesAreCreatedAndFoundAgain() throws Exception
  {
    AQjmsSession s = (AQjmsSession) queueConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    AQQueueTable t = table(s, "JOBS_QT1", false);
    // The name comes back in upper case, and a lookup in lower case ("jobs_qt1") still finds the
    // table.
    assertEquals("JOBS_QT1", t.getName());
    AQQueueTable again = s.getQueueTable(USER, "jobs_qt1");
    // The multi-consumer flag is read back from the stored table, not from the property object
    // used to create it.
    assertFalse(((oracle.AQ.AQOracleQueueTable) again).isMulticonsumerEnabled());
    assertTrue(((oracle.AQ.AQOracleQueueTable) table(s, "JOBS_QT1M", true)).isMulticonsumerEnabled());
    assertTrue(((oracle.AQ.AQOracleQueueTable) s.getQueueTable(USER, "JOBS_QT1M")).isMulticonsumerEnabled());

    // A duplicate table fails with 24001, a missing table with 173, and an owner-qualified name
    // passed as the table name with 179.
    JMSException exists = assertThrows(JMSException.class, () -> table(s, "JOBS_QT1", false));
    assertEquals("24001", exists.getErrorCode());
    JMSException missing = assertThrows(JMSException.class, () -> s.getQueueTable(USER, "NO_SUCH_QT"));
    assertEquals("173", missing.getErrorCode());
    JMSException dotted = assertThrows(JMSException.class, () -> s.getQueueTable(USER, "A.B"));
    assertEquals("179", dotted.getErrorCode());
  }

  @Test
  void queuesAndTopicsWithProperties() throws Exception
  {
    AQjmsSession s = (AQjmsSession) connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    AQQueueTable single = table(s, "JOBS_QT2", false);
    AQQueueTable multi = table(s, "JOBS_QT2M", true);

    // Retry interval and retention are stored as floating-point numbers (30 becomes 30.0, 3600
    // becomes 3600.0), which is why the assertions below compare doubles.
    AQjmsDestinationProperty p = new AQjmsDestinationProperty();
    p.setMaxRetries(7);
    p.setRetryInterval(30);
    p.setRetentionTime(3600);
    p.setComment("work queue");
    Queue q = s.createQueue(single, "JOBS_Q2", p);
    assertEquals("JOBS_Q2", q.getQueueName());
    standin.db.Queue stored = storedQueue("JOBS_Q2");
    assertEquals(7, stored.maxRetries);
    assertEquals(30.0, stored.retryDelay);
    assertEquals(3600.0, stored.retention);
    assertEquals("work queue", stored.comment);

    // A topic needs a multi-consumer table; an empty property object takes the defaults.
    Topic t = s.createTopic(multi, "JOBS_T2", new AQjmsDestinationProperty());
    assertEquals("JOBS_T2", t.getTopicName());
    assertTrue(storedQueue("JOBS_T2").isMultiConsumer());

    // Wrong table kind: a queue in a multi-consumer table fails with 144, a topic in a
    // single-consumer table with 142. A duplicate queue name fails with 24006.
    assertEquals("144", assertThrows(JMSException.class,
        () -> s.createQueue(multi, "JOBS_Q2X", new AQjmsDestinationProperty())).getErrorCode());
    assertEquals("142", assertThrows(JMSException.class,
        () -> s.createTopic(single, "JOBS_T2X", new AQjmsDestinationProperty())).getErrorCode());
    assertEquals("24006", assertThrows(JMSException.class,
        () -> s.createQueue(single, "JOBS_Q2", new AQjmsDestinationProperty())).getErrorCode());

    // Sharded destinations need no queue table. The flag chooses the kind: false gives a queue and
    // true gives a topic.
    AQjmsDestination sharded = (AQjmsDestination) s.createJMSShardedQueue("JOBS_SQ2", false);
    assertTrue(sharded.isSharded());
    assertTrue(storedQueue("JOBS_SQ2").isSharded());
    // A lookup by owner and name still reports the sharded flag.
    AQjmsDestination found = (AQjmsDestination) s.getQueue(USER, "JOBS_SQ2");
    assertTrue(found.isSharded());
    assertTrue(((AQjmsDestination) s.createJMSShardedQueue("JOBS_ST2", true)).isTopic());
  }

  @Test
  void destinationsAreLookedUpByName() throws Exception
  {
    AQjmsSession s = (AQjmsSession) connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    s.createQueue(table(s, "JOBS_QT3", false), "JOBS_Q3", new AQjmsDestinationProperty());
    s.createTopic(table(s, "JOBS_QT3M", true), "JOBS_T3", new AQjmsDestinationProperty());

    // Looked up by lower-case name. getCompleteName is "owner.name", so substring(USER.length() +
    // 1) drops the owner and the dot: with a five-letter owner it starts at index 6 and leaves
    // "JOBS_Q3".
    Queue q = s.createQueue("jobs_q3");
    assertEquals("JOBS_Q3", ((AQjmsDestination) q).getCompleteName().substring(USER.length() + 1).toUpperCase());
    assertEquals(USER.toUpperCase(), ((AQjmsDestination) q).getQueueOwner().toUpperCase());
    // An owner-qualified name also resolves.
    assertNotNull(s.createQueue(USER + ".JOBS_Q3"));
    assertNotNull(s.getQueue(USER, "JOBS_Q3"));
    Topic t = s.createTopic("JOBS_T3");
    assertEquals("JOBS_T3", t.getTopicName().toUpperCase());
    assertNotNull(s.getTopic(USER.toUpperCase(), "jobs_t3"));
    // An older-API session on the same JDBC connection. Its queue object is converted back into a
    // JMS destination.
    AQSession aq = AQDriverManager.createAQSession(s.getDBConnection());
    Queue fromOlderApi = (Queue) s.getJmsDestination((AQOracleQueue) aq.getQueue(USER, "JOBS_Q3"));
    assertEquals("JOBS_Q3", fromOlderApi.getQueueName().toUpperCase());

    // An unknown name and a known name under another owner both fail with 190.
    assertEquals("190", assertThrows(JMSException.class, () -> s.createQueue("NO_SUCH_Q")).getErrorCode());
    assertEquals("190", assertThrows(JMSException.class, () -> s.getQueue(USER, "NO_SUCH_Q")).getErrorCode());
    assertEquals("190", assertThrows(JMSException.class, () -> s.getQueue("OTHER", "JOBS_Q3")).getErrorCode());
    // A queue is not a topic and a topic is not a queue.
    assertEquals("142", assertThrows(JMSException.class, () -> s.getTopic(USER, "JOBS_Q3")).getErrorCode());
    // A topic requested as a queue fails with 130; the reverse case above fails with 142.
    assertEquals("130", assertThrows(JMSException.class, () -> s.getQueue(USER, "JOBS_T3")).getErrorCode());
  }

  @Test
  void temporaryDestinationsComeAndGo() throws Exception
  {
    Connection c = connection();
    Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Temporary destinations are real stored queues. The queue is enabled for both enqueue and
    // dequeue, and the topic is multi-consumer.
    TemporaryQueue tq = s.createTemporaryQueue();
    TemporaryTopic tt = s.createTemporaryTopic();
    standin.db.Queue q = storedQueue(tq.getQueueName());
    assertTrue(q.enqueueEnabled && q.dequeueEnabled);
    assertTrue(storedQueue(tt.getTopicName()).isMultiConsumer());
    // delete removes the temporary queue at once, and closing the connection removes the temporary
    // topic.
    tq.delete();
    assertThrows(SQLException.class, () -> storedQueue(tq.getQueueName()));
    c.close();
    assertThrows(SQLException.class, () -> storedQueue(tt.getTopicName()));
  }

  // ---------------------------------------------------------------- administration

  @Test
  void destinationAdministration() throws Exception
  {
    AQjmsSession s = (AQjmsSession) connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    AQjmsDestination q = (AQjmsDestination) s.createQueue(table(s, "JOBS_QT4", false), "JOBS_Q4",
        new AQjmsDestinationProperty());
    // The test reads this same `stored` object after each call, so it relies on the Database
    // handing out its live record. A new queue starts with enqueue and dequeue disabled.
    standin.db.Queue stored = storedQueue("JOBS_Q4");
    assertFalse(stored.enqueueEnabled || stored.dequeueEnabled);

    // The two flags pick enqueue and dequeue. The stop call below with (false, true) turns off
    // only dequeue and leaves enqueue on.
    q.start(s, true, false);
    assertTrue(stored.enqueueEnabled);
    assertFalse(stored.dequeueEnabled);
    q.start(s, true, true);
    assertTrue(stored.dequeueEnabled);
    q.stop(s, false, true, false);
    assertTrue(stored.enqueueEnabled);
    assertFalse(stored.dequeueEnabled);

    // Only max retries and the comment are set; both must reach the stored record.
    AQjmsDestinationProperty changed = new AQjmsDestinationProperty();
    changed.setMaxRetries(2);
    changed.setComment("altered");
    q.alter(s, changed);
    assertEquals(2, stored.maxRetries);
    assertEquals("altered", stored.comment);

    // "all" grants both ENQUEUE and DEQUEUE. Grantee names match in any case ("alice" and
    // "ALICE").
    q.grantQueuePrivilege(s, "ENQUEUE", "alice", false);
    q.grantQueuePrivilege(s, "all", "bob", true);
    assertEquals(java.util.Set.of("ENQUEUE"), db().queuePrivileges(stored, "ALICE"));
    assertEquals(java.util.Set.of("ENQUEUE", "DEQUEUE"), db().queuePrivileges(stored, "bob"));
    q.revokeQueuePrivilege(s, "ENQUEUE", "alice");
    assertTrue(db().queuePrivileges(stored, "alice").isEmpty());
    // Revoking a privilege that is no longer held fails with 1927. BROWSE is not a grantable queue
    // privilege here.
    assertEquals("1927", assertThrows(JMSException.class,
        () -> q.revokeQueuePrivilege(s, "ENQUEUE", "alice")).getErrorCode());
    assertThrows(JMSException.class, () -> q.grantQueuePrivilege(s, "BROWSE", "alice", false));

    // The destination is stored upper-cased. The last argument is null and the stored latency is
    // 60.0.
    q.schedulePropagation(s, "remote_db", new Date(), 100.0, "SYSDATE + 1", null);
    Database.Schedule sch = db().schedules(stored).get(0);
    assertEquals("REMOTE_DB", sch.destination);
    assertEquals(60.0, sch.latency);
    // Scheduling the same destination twice fails with 24041.
    assertEquals("24041", assertThrows(JMSException.class,
        () -> q.schedulePropagation(s, "remote_db", null, null, null, null)).getErrorCode());
    // `sch` is the live record, so the new latency of 5.0 shows up without another lookup.
    q.alterPropagationSchedule(s, "remote_db", 50.0, null, 5.0);
    assertEquals(5.0, sch.latency);
    q.disablePropagationSchedule(s, "remote_db");
    assertFalse(sch.enabled);
    q.enablePropagationSchedule(s, "remote_db");
    assertTrue(sch.enabled);
    // This overload names a destination queue and adds a second schedule next to the remote one.
    q.schedulePropagation(s, null, "JOBS_Q4_COPY", null, null, null, 1.0);
    assertEquals(2, db().schedules(stored).size());
    q.unschedulePropagation(s, "remote_db");
    // Unscheduling a schedule that is already gone fails with 24042.
    assertEquals("24042", assertThrows(JMSException.class,
        () -> q.unschedulePropagation(s, "remote_db")).getErrorCode());

    // A started queue cannot be dropped (24011); it has to be stopped on both sides first.
    assertEquals("24011", assertThrows(JMSException.class, () -> q.drop(s)).getErrorCode());
    q.stop(s, true, true, true);
    q.drop(s);
    // After the drop, the Database lookup, start and getQueue fail with 24010, 24010 and 190.
    assertEquals("24010", assertThrows(SQLException.class, () -> storedQueue("JOBS_Q4")).getErrorCode() + "");
    assertEquals("24010", assertThrows(JMSException.class, () -> q.start(s, true, true)).getErrorCode());
    assertEquals("190", assertThrows(JMSException.class, () -> s.getQueue(USER, "JOBS_Q4")).getErrorCode());
  }

  /** Another user sends and receives only with a queue privilege, or ENQUEUE_ANY to send. */
  @Test
  void privilegesDecideWhoMaySendAndReceive() throws Exception
  {
    Connection owner = connection();
    owner.start();
    AQjmsSession s = (AQjmsSession) owner.createSession(false, Session.AUTO_ACKNOWLEDGE);
    AQjmsDestination q = (AQjmsDestination) s.createQueue(table(s, "JOBS_QT7", false), "JOBS_Q7",
        new AQjmsDestinationProperty());
    // The owner starts the queue on both sides, so any failure below comes from privileges, not
    // from a disabled queue.
    q.start(s, true, true);
    Properties alice = info();
    // Same password, different user; the owner's info() is not touched.
    alice.put("user", "alice");
    Connection c = open(AQjmsFactory.getConnectionFactory(URL, alice).createConnection());
    c.start();
    Session a = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
    jakarta.jms.MessageProducer producer = a.createProducer(q);

    // Without any privilege, send fails and the linked SQLException carries 1031.
    assertEquals(1031, sqlCode(assertThrows(JMSException.class, () -> producer.send(a.createTextMessage("x")))));
    q.grantQueuePrivilege(s, "ALL", "alice", false);
    producer.send(a.createTextMessage("granted"));
    jakarta.jms.MessageConsumer consumer = a.createConsumer(q);
    assertEquals("granted", ((TextMessage) consumer.receive(5000)).getText());
    // After revoking ALL, both send and receive fail again with 1031.
    q.revokeQueuePrivilege(s, "ALL", "alice");
    assertEquals(1031, sqlCode(assertThrows(JMSException.class, () -> producer.send(a.createTextMessage("x")))));
    assertEquals(1031, sqlCode(assertThrows(JMSException.class, () -> consumer.receiveNoWait())));
    // The system privilege ENQUEUE_ANY lets the second user send again. The owner then receives
    // the message, which shows it really arrived.
    s.grantSystemPrivilege("ENQUEUE_ANY", "alice", false);
    producer.send(a.createTextMessage("any"));
    assertEquals("any", ((TextMessage) s.createConsumer(q).receive(5000)).getText());
  }

  /** The database error code behind a library exception. */
  private static int sqlCode(JMSException e)
  {
    // Assumes the linked exception is an SQLException; anything else gives a ClassCastException.
    return ((SQLException) e.getLinkedException()).getErrorCode();
  }

  @Test
  void systemPrivilegesAndAgents() throws Exception
  {
    AQjmsSession s = (AQjmsSession) connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Granted in lower case and read back under "CAROL", so grantee names match in any case.
    // Revoking twice fails with 1927.
    s.grantSystemPrivilege("ENQUEUE_ANY", "carol", false);
    s.grantSystemPrivilege("MANAGE_ANY", "carol", true);
    assertEquals(java.util.Set.of("ENQUEUE_ANY", "MANAGE_ANY"), db().systemPrivileges("CAROL"));
    s.revokeSystemPrivilege("ENQUEUE_ANY", "carol");
    assertEquals(java.util.Set.of("MANAGE_ANY"), db().systemPrivileges("carol"));
    assertEquals("1927", assertThrows(JMSException.class,
        () -> s.revokeSystemPrivilege("ENQUEUE_ANY", "carol")).getErrorCode());

    s.createAQAgent("agent_a");
    // The boolean after the name turns on HTTP, and the string sets the certificate location. The
    // alter call below with (false, true, null) turns on SMTP.
    s.createAQAgent("agent_b", true, false, "cn=cert");
    assertTrue(db().agent("AGENT_B").http);
    assertEquals("cn=cert", db().agent("agent_b").certificateLocation);
    // A duplicate agent fails with 24089, and dropping a missing agent fails with 24088.
    assertEquals("24089", assertThrows(JMSException.class, () -> s.createAQAgent("agent_a")).getErrorCode());
    s.alterAQAgent("agent_a", false, true, null);
    assertTrue(db().agent("agent_a").smtp);
    // The database user is stored upper-cased. Disabling access that is not enabled throws.
    s.enableDBAccess("agent_a", USER);
    assertTrue(db().agent("agent_a").dbUsers.contains(USER.toUpperCase()));
    s.disableDBAccess("agent_a", USER);
    assertTrue(db().agent("agent_a").dbUsers.isEmpty());
    assertThrows(JMSException.class, () -> s.disableDBAccess("agent_a", USER));
    // bind records the agent in the directory at the given location, and unbind removes it.
    s.bindAgent(new AQjmsAgent("agent_a", null), "cn=where");
    assertTrue(db().isBound("agent_a"));
    s.unbindAgent(new AQjmsAgent("agent_a", null));
    assertFalse(db().isBound("agent_a"));
    s.dropAQAgent("agent_a");
    assertNull(db().agent("agent_a"));
    assertEquals("24088", assertThrows(JMSException.class, () -> s.dropAQAgent("agent_a")).getErrorCode());
  }

  // ---------------------------------------------------------------- session utilities

  @Test
  void sessionUtilities() throws Exception
  {
    Connection c = connection();
    AQjmsSession s = (AQjmsSession) c.createSession(false, Session.AUTO_ACKNOWLEDGE);
    java.sql.Connection jdbc = s.getDBConnection();
    // The logon user is reported in upper case.
    assertEquals(USER.toUpperCase(), jdbc.getMetaData().getUserName());
    assertNotNull(s.getTypeMap());
    assertSame(c, s.getJmsConnection());
    s.setCloseCheckInterval(5);
    // Zero is refused as a close-check interval, with code 123.
    assertEquals("123", assertThrows(JMSException.class, () -> s.setCloseCheckInterval(0)).getErrorCode());
    // A thin connection has no OCI context.
    assertFalse(s.hasOciAQContext());
    s.setDeqStmtCachingFlag(true);
    assertTrue(s.isDeqStmtCachingEnabled());
  }

  // ---------------------------------------------------------------- the older API

  @Test
  void olderApiAdministersQueueTablesQueuesAndSubscribers() throws Exception
  {
    java.sql.Connection jdbc = DriverManager.getConnection(URL, USER, PASSWORD);
    try {
      // The older API works on a raw JDBC connection with auto-commit off.
      jdbc.setAutoCommit(false);
      AQSession s = AQDriverManager.createAQSession(jdbc);
      AQQueueTableProperty tp = new AQQueueTableProperty("RAW");
      AQQueueTable t = s.createQueueTable(USER, "LEG_QT", tp);
      assertEquals("LEG_QT", t.getName());
      // Lookups work with a lower-case name and with a null owner, which resolves to the logged-on
      // user.
      assertNotNull(s.getQueueTable(USER, "leg_qt"));
      assertNotNull(s.getQueueTable(null, "LEG_QT"));
      AQQueueProperty qp = new AQQueueProperty();
      qp.setComment("legacy");
      qp.setMaxRetries(3);
      AQQueue q = s.createQueue(t, "LEG_Q", qp);
      // The queue is started through the older API. stop(true) below disables enqueue, as the
      // stored record shows.
      q.start();
      AQQueue found = s.getQueue(USER, "LEG_Q");
      assertEquals("legacy", found.getProperty().getComment());
      assertEquals(3, found.getProperty().getMaxRetries());
      assertNotNull(s.getQueue(null, "leg_q"));
      found.stop(true);
      assertFalse(storedQueue("LEG_Q").enqueueEnabled);
      AQQueueProperty changed = new AQQueueProperty();
      // A retention of -1 is kept as -1.0 and read back through getProperty.
      changed.setRetentionTime(-1);
      found.alterQueue(changed);
      assertEquals(-1.0, found.getProperty().getRetentionTime());

      AQQueueTableProperty mp = new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE");
      mp.setMultiConsumer(true);
      AQQueue topic = s.createQueue(s.createQueueTable(USER, "LEG_QTM", mp), "LEG_T", new AQQueueProperty());
      assertTrue(((AQOracleQueue) topic).isMultiConsumer());
      // A topic with no subscribers returns null, not an empty array.
      assertNull(topic.getSubscribers());
      topic.addSubscriber(new AQAgent("SUB1", null, 0), "priority > 2");
      topic.addSubscriber(new AQAgent("SUB2", "addr@remote", 0), null);
      AQAgent[] subs = topic.getSubscribers();
      assertEquals(2, subs.length);
      // Subscribers come back in the order they were added, with their addresses.
      assertEquals("SUB1", subs[0].getName());
      assertEquals("addr@remote", subs[1].getAddress());
      topic.alterSubscriber(new AQAgent("SUB1", null, 0), "priority > 5");
      assertEquals("priority > 5", storedQueue("LEG_T").subscriber("SUB1").rule);
      // "sub1" counts as a duplicate of "SUB1" (24034), so subscriber names match in any case.
      // Removing twice fails with 24035, and a single-consumer queue takes no subscribers (24039).
      assertEquals(24034, ((AQException) assertThrows(AQException.class,
          () -> topic.addSubscriber(new AQAgent("sub1", null, 0), null))).getErrorCode());
      topic.removeSubscriber(new AQAgent("SUB1", null, 0));
      assertEquals(24035, assertThrows(AQException.class,
          () -> topic.removeSubscriber(new AQAgent("SUB1", null, 0))).getErrorCode());
      assertEquals(24039, assertThrows(AQException.class,
          () -> found.addSubscriber(new AQAgent("SUB1", null, 0), null)).getErrorCode());

      found.drop();
      // After the drop, the lookup fails with 190; a missing table fails with 173.
      assertEquals(190, assertThrows(AQException.class, () -> s.getQueue(USER, "LEG_Q")).getErrorCode());
      assertEquals(173, assertThrows(AQException.class, () -> s.getQueueTable(USER, "NO_SUCH")).getErrorCode());
      // Creating a queue in a missing table through PL/SQL fails with 24002.
      try (CallableStatement cs = jdbc.prepareCall("begin dbms_aqadm.create_queue(queue_name => ?, "
          + "queue_table => ?); end;")) {
        cs.setString(1, "X");
        cs.setString(2, "NO_SUCH");
        assertEquals(24002, assertThrows(SQLException.class, cs::execute).getErrorCode());
      }
      // The older API's agent administration writes to the same Database records as the JMS
      // session does.
      s.createAQAgent("LEG_AGENT");
      s.alterAQAgent("LEG_AGENT", true, false, "cn=leg");
      assertEquals("cn=leg", db().agent("LEG_AGENT").certificateLocation);
      s.enableDBAccess("LEG_AGENT", USER);
      assertTrue(db().agent("LEG_AGENT").dbUsers.contains(USER.toUpperCase()));
      s.disableDBAccess("LEG_AGENT", USER);
      assertTrue(db().agent("LEG_AGENT").dbUsers.isEmpty());
      s.dropAQAgent("LEG_AGENT");
      assertNull(db().agent("LEG_AGENT"));
      s.close();
    } finally {
      jdbc.close();
    }
  }

  @Test
  void queueTableDropTakesItsQueues() throws Exception
  {
    AQjmsSession s = (AQjmsSession) connection().createSession(false, Session.AUTO_ACKNOWLEDGE);
    s.createQueue(table(s, "JOBS_QT5", false), "JOBS_Q5", new AQjmsDestinationProperty());
    // %s is filled with the force flag. Without force the table cannot be dropped while it holds a
    // queue (24005); with force the table and its queues go.
    String drop = "begin dbms_aqadm.drop_queue_table(queue_table => ?, force => %s, auto_commit => true); end;";
    SQLException inUse = assertThrows(SQLException.class, () -> sql(s, String.format(drop, "false"), USER + ".JOBS_QT5"));
    assertEquals(24005, inUse.getErrorCode());
    sql(s, String.format(drop, "true"), USER + ".JOBS_QT5");
    // Afterwards the table lookup fails with 173 and the queue lookup with 190.
    assertEquals("173", assertThrows(JMSException.class, () -> s.getQueueTable(USER, "JOBS_QT5")).getErrorCode());
    assertEquals("190", assertThrows(JMSException.class, () -> s.getQueue(USER, "JOBS_Q5")).getErrorCode());
    try (CallableStatement cs = s.getDBConnection().prepareCall("begin dbms_aqadm.stop_queue(queue_name => ?); end;")) {
      // A null queue name for stop_queue makes the call fail with SQLException.
      cs.setNull(1, Types.VARCHAR);
      assertThrows(SQLException.class, cs::execute);
    }
  }
}
