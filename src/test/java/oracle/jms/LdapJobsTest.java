/*
 * Starts one in-memory LDAP directory for the whole class on a loopback port, seeds the container
 * entries under SERVER_DN, and keeps one JNDI environment in the static env that every lookup and
 * every JNDI-side registration uses. Two tests register a queue and a topic connection factory,
 * one through JNDI and one through a JDBC connection taken from a library session. Each looks both
 * up under CONNECTIONS, sends a message through a queue made on the looked-up factory, then
 * unregisters both and expects NameNotFoundException. A third test writes a queue and a queue
 * table entry by hand and checks the destination a lookup builds from them.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import jakarta.jms.Queue;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.Reference;
import javax.naming.directory.InitialDirContext;
import javax.naming.spi.DirectoryManager;

import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connection factories and destinations kept in an LDAP directory (an in-memory directory on a
 * port of its choosing): registered directly through JNDI or through the database, rebuilt by a
 * JNDI lookup through the object factory the entry names, and unregistered.
 */
class LdapJobsTest
{
  static {
    // The JDK builds objects from LDAP references only with factories this filter lets through.
    System.setProperty("jdk.jndi.ldap.object.factoriesFilter",
        "oracle.jms.AQjmsConnectionFactory;oracle.jms.AQjmsDestinationFactory;java.naming/com.sun.jndi.ldap.**;!*");
  }

  private static final String DB = "LDAPJOBS";
  private static final int DB_PORT = 1521;
  /**
   * Resolves to the same host, port and database name that the host/database/port registration
   * overloads get separately, so both registration forms point at one database.
   */
  private static final String URL = "jdbc:oracle:thin:@localhost:" + DB_PORT + ":" + DB;
  private static final String USER = "LDAPUSER";
  private static final String PASSWORD = "secret";
  private static final String SERVER_DN = "cn=ldapjobs,dc=example,dc=com";
  /**
   * Connection factory entries live as cn=<name> under this container; lookup builds DNs from it.
   */
  private static final String CONNECTIONS = "cn=oracledbconnections," + SERVER_DN;

  private static InMemoryDirectoryServer directory;
  private static Hashtable<String, Object> env;

  @BeforeAll
  static void startDirectory() throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    config.setSchema(null);    // accepts the object classes and attributes the library writes
    config.addAdditionalBindCredentials("cn=admin", PASSWORD);
    // Port 0 lets the server pick a free port, so the LDAP URL can only be built after
    // startListening, from getListenPort.
    config.setListenerConfigs(
        InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    directory = new InMemoryDirectoryServer(config);
    directory.startListening();
    // Entries are added parent first: the base entry, then the server entry, then its three
    // containers, so each entry's parent already exists when it is added.
    directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    directory.add("dn: " + SERVER_DN, "objectClass: top", "cn: ldapjobs");
    for (String cn : new String[] { "oracledbconnections", "oracledbqueues", "oracledbqueuetables" })
      directory.add("dn: cn=" + cn + "," + SERVER_DN, "objectClass: top", "cn: " + cn);

    // Every context and the directory properties below use this URL, so they all reach the server
    // started above.
    String ldapUrl = "ldap://localhost:" + directory.getListenPort();
    env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, AQjmsConstants.INIT_CTX_FACTORY);
    env.put(Context.PROVIDER_URL, ldapUrl);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, "cn=admin");
    env.put(Context.SECURITY_CREDENTIALS, PASSWORD);
    // Handed with the rest of env to every InitialDirContext and to the JNDI-side register and
    // unregister calls.
    env.put("server_dn", SERVER_DN);

    // the directory the stand-in database writes its registrations to
    System.setProperty("standin.ldap.url", ldapUrl);
    System.setProperty("standin.ldap.serverDn", SERVER_DN);
    System.setProperty("standin.ldap.principal", "cn=admin");
    System.setProperty("standin.ldap.credentials", PASSWORD);
  }

  @AfterAll
  static void stopDirectory()
  {
    // Clearing the properties keeps later test classes in the same JVM from seeing a directory
    // that is about to shut down.
    for (String p : new String[] { "url", "serverDn", "principal", "credentials" })
      System.clearProperty("standin.ldap." + p);
    // The null check covers a startDirectory that failed before assigning the field.
    if (directory != null)
      directory.shutDown(true);
  }

  /** Registered through JNDI, looked up, used, unregistered. */
  @Test
  void factoryRegisteredInTheDirectory() throws Exception
  {
    // Two register overloads are used, one with host, database, port and driver, one with a URL
    // and Properties; the last argument, "queue" or "topic", decides the factory class the lookup
    // later returns, as the two asserts check.
    AQjmsFactory.registerConnectionFactory(env, "qcf_direct", "localhost", DB, DB_PORT, "thin", "queue");
    Properties info = credentials();
    AQjmsFactory.registerConnectionFactory(env, "tcf_direct", URL, info, "topic");

    // assertInstanceOf hands back the value already cast, so the looked-up factory can be used
    // directly.
    AQjmsQueueConnectionFactory qcf = assertInstanceOf(AQjmsQueueConnectionFactory.class, lookup("qcf_direct"));
    assertInstanceOf(AQjmsTopicConnectionFactory.class, lookup("tcf_direct"));
    // This connection gets the user and password as arguments, unlike the one in the database
    // test, whose factory is built from an entry registered with credentials.
    roundTrip(qcf.createQueueConnection(USER, PASSWORD), "Q_DIRECT");

    // Once unregistered, each name must be gone from the directory, so its lookup throws
    // NameNotFoundException.
    AQjmsFactory.unregisterConnectionFactory(env, "qcf_direct");
    AQjmsFactory.unregisterConnectionFactory(env, "tcf_direct");
    assertThrows(NameNotFoundException.class, () -> lookup("qcf_direct"));
    assertThrows(NameNotFoundException.class, () -> lookup("tcf_direct"));
  }

  /** Registered through the database (dbms_aqadm.add_connection_to_ldap / del_connection_from_ldap). */
  @Test
  void factoryRegisteredThroughTheDatabase() throws Exception
  {
    // The admin connection only supplies the JDBC connection that the database registration
    // overloads take; the finally block closes it even when an assert fails.
    QueueConnection admin = AQjmsFactory.getQueueConnectionFactory(URL, credentials()).createQueueConnection();
    try {
      // The library session is cast to reach getDBConnection; the registrations run over this JDBC
      // connection rather than over env.
      java.sql.Connection db =
          ((AQjmsSession) admin.createQueueSession(true, Session.SESSION_TRANSACTED)).getDBConnection();
      AQjmsFactory.registerConnectionFactory(db, "qcf_db", URL, credentials(), "queue");
      AQjmsFactory.registerConnectionFactory(db, "tcf_db", "localhost", DB, DB_PORT, "thin", "topic");

      AQjmsQueueConnectionFactory qcf = assertInstanceOf(AQjmsQueueConnectionFactory.class, lookup("qcf_db"));
      assertInstanceOf(AQjmsTopicConnectionFactory.class, lookup("tcf_db"));
      roundTrip(qcf.createQueueConnection(), "Q_DB");    // the credentials come from the entry

      AQjmsFactory.unregisterConnectionFactory(db, "qcf_db");
      AQjmsFactory.unregisterConnectionFactory(db, "tcf_db");
      assertThrows(NameNotFoundException.class, () -> lookup("qcf_db"));
      assertThrows(NameNotFoundException.class, () -> lookup("tcf_db"));
    } finally {
      admin.close();
    }
  }

  /** A queue entry, pointing at its queue table entry, rebuilt as a destination by a JNDI lookup. */
  @Test
  void destinationEntryIsRebuiltByLookup() throws Exception
  {
    // The table entry must exist first because the queue entry points to it through
    // orclDBAQPointerAttr.
    String table = "cn=JOBS_QT," + "cn=oracledbqueuetables," + SERVER_DN;
    directory.add("dn: " + table, "objectClass: top", "cn: JOBS_QT", "orclDBAQObjOwner: " + USER,
        "orclDBAQObjName: JOBS_QT", "orclDBAQGeneric: payloadtype=SYS.AQ$_JMS_TEXT_MESSAGE",
        "orclDBAQGeneric: multiconsumers=false");
    String queue = "cn=JOBS_Q,cn=oracledbqueues," + SERVER_DN;
    // The javaContainer, javaObject and javaNamingReference classes with javaClassName and
    // javaFactory make JNDI treat the entry as a reference built by AQjmsDestinationFactory, which
    // the filter set in the static block lets through.
    directory.add("dn: " + queue, "objectClass: top", "objectClass: javaContainer", "objectClass: javaObject",
        "objectClass: javaNamingReference", "cn: JOBS_Q", "javaClassName: oracle.jms.AQjmsDestination",
        "javaFactory: oracle.jms.AQjmsDestinationFactory", "orclDBAQObjOwner: " + USER, "orclDBAQObjName: JOBS_Q",
        "orclDBAQPointerAttr: " + table, "orclDBAQGeneric: queuetype=0", "orclDBAQGeneric: maxretries=7",
        "orclDBAQGeneric: retryinterval=2.5");

    AQjmsDestination q = assertInstanceOf(AQjmsDestination.class, lookupDn(queue));
    // The expected values come from the orclDBAQ attributes of the two entries: the queue table
    // name appears only in the pointed-to entry, and 7 and 2.5 come from the maxretries and
    // retryinterval generic values.
    assertEquals(USER, q.getQueueOwner());
    assertEquals("JOBS_Q", q.getQueueName());
    assertEquals("JOBS_QT", q.getQueueTableName());
    assertEquals(7, q.getProperty().getMaxRetries());
    assertEquals(2.5, q.getProperty().getRetryInterval());
  }

  private static Properties credentials()
  {
    Properties info = new Properties();
    info.put("user", USER);
    info.put("password", PASSWORD);
    return info;
  }

  /**
   * For example, lookup("qcf_direct") reads
   * cn=qcf_direct,cn=oracledbconnections,cn=ldapjobs,dc=example,dc=com.
   */
  private static Object lookup(String name) throws Exception
  {
    return lookupDn("cn=" + name + "," + CONNECTIONS);
  }

  /**
   * A JNDI lookup. Should the JDK's factory filter have been fixed before this class set it, the
   * lookup hands back the entry's Reference, and the object factory is called as the lookup
   * would have.
   */
  private static Object lookupDn(String dn) throws Exception
  {
    // A fresh context per lookup, closed in finally, so no LDAP connection outlives the call.
    InitialDirContext ctx = new InitialDirContext(env);
    try {
      Object o = ctx.lookup(dn);
      if (o instanceof Reference)
        o = DirectoryManager.getObjectInstance(o, new CompositeName().add(dn), ctx, env, null);
      return o;
    } finally {
      ctx.close();
    }
  }

  /** Creates a queue, sends a text message to it and receives it back. */
  private static void roundTrip(QueueConnection connection, String queueName) throws Exception
  {
    // The connection is closed here in every case, so callers hand over a new connection each
    // time.
    try {
      QueueSession session = connection.createQueueSession(true, Session.SESSION_TRANSACTED);
      // The queue table is named after the queue, for example Q_DIRECT_T for Q_DIRECT.
      AQQueueTable table = ((AQjmsSession) session).createQueueTable(USER, queueName + "_T",
          new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE"));
      Queue queue = ((AQjmsSession) session).createQueue(table, queueName, new AQjmsDestinationProperty());
      ((AQjmsDestination) queue).start(session, true, true);

      session.createSender(queue).send(session.createTextMessage("hello from " + queueName));
      // The send is committed before the receive, since an uncommitted message in a transacted
      // session is not yet in the queue.
      session.commit();
      // Delivery only begins once the connection is started, so start comes before the receive.
      connection.start();
      // Waits up to 5000 ms; a null result fails the assertNotNull below with the queue's name.
      TextMessage m = (TextMessage) session.createReceiver(queue).receive(5000);
      // Committing the receive takes the message off the queue.
      session.commit();
      assertNotNull(m, "no message received from " + queueName);
      assertEquals("hello from " + queueName, m.getText());
    } finally {
      connection.close();
    }
  }
}
