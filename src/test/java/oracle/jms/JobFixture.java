package oracle.jms;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Shared setup of the job tests. Each test class gets a database of its own (the URL ends in the
 * class name), each test a started connection made through {@link AQjmsFactory} with an
 * auto-acknowledge session, and each destination a test asks for a queue table of its own.
 */
abstract class JobFixture
{
  static final String USER = "AQJMS";
  static final String PASSWORD = "secret";

  /** Payload types of the queue tables. */
  static final String TEXT = "SYS.AQ$_JMS_TEXT_MESSAGE";
  static final String BYTES = "SYS.AQ$_JMS_BYTES_MESSAGE";
  static final String ANY_JMS = "SYS.AQ$_JMS_MESSAGE";

  private static final AtomicInteger NAMES = new AtomicInteger();

  Connection connection;
  AQjmsSession session;

  @BeforeEach
  void openConnection() throws JMSException
  {
    // The URL carries the test class's name, so each test class talks to a database of its own.
    connection = AQjmsFactory.getConnectionFactory(url(), credentials()).createConnection();
    session = (AQjmsSession) connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Started last, so consumers made in a test receive at once; a test that needs delivery held
    // back stops the connection itself.
    connection.start();
  }

  @AfterEach
  void closeConnection() throws JMSException
  {
    // Null when openConnection failed before the connection existed. Closing the connection also
    // closes the sessions made from it.
    if (connection != null)
      connection.close();
  }

  String url()
  {
    // For example, a class named MessagingJobsTest connects to
    // jdbc:oracle:thin:@localhost:1521:MESSAGINGJOBSTEST.
    return "jdbc:oracle:thin:@localhost:1521:" + getClass().getSimpleName().toUpperCase();
  }

  static Properties credentials()
  {
    Properties info = new Properties();
    info.setProperty("user", USER);
    info.setProperty("password", PASSWORD);
    return info;
  }

  /**
   * A class loader that loads the library and the stand-in afresh, so that settings the library
   * reads once, when its classes load, can be tried in the suite's JVM. The caller closes it.
   */
  static URLClassLoader freshLibrary()
  {
    // The location the library's classes come from; it is the only URL the new loader searches
    // itself.
    URL classes = AQjmsSession.class.getProtectionDomain().getCodeSource().getLocation();
    return new URLClassLoader(new URL[] { classes }, JobFixture.class.getClassLoader())
    {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
      {
        // Names under oracle. and standin. are defined anew by this loader, so their static state
        // starts fresh. All other names, the JMS API among them, come from the parent, so casts to
        // jakarta.jms types still hold.
        if (!name.startsWith("oracle.") && !name.startsWith("standin."))
          return super.loadClass(name, resolve);
        // Takes the same lock as ClassLoader.loadClass, so two threads cannot define one class
        // twice, which would throw LinkageError.
        synchronized (getClassLoadingLock(name)) {
          Class<?> c = findLoadedClass(name);
          return (c != null) ? c : findClass(name);
        }
      }
    };
  }

  /** A test on a started connection. */
  interface ConnectionTest
  {
    void run(Connection connection) throws Exception;
  }

  /**
   * Runs {@code test} on a started connection to {@link #url()} made by the library loaded afresh
   * while system property {@code key} is "true". That library has a stand-in database of its own.
   */
  void withFreshLibrary(String key, ConnectionTest test) throws Exception
  {
    // setProperty returns the previous value; the finally block puts it back, so the property does
    // not carry into later tests.
    String old = System.setProperty(key, "true");
    try (URLClassLoader loader = freshLibrary()) {
      // Reached by reflection: the fresh loader's AQjmsFactory is another class than the one this
      // file compiles against. The cast to ConnectionFactory holds because jakarta.jms comes from
      // the parent.
      Connection c = ((ConnectionFactory) loader.loadClass(AQjmsFactory.class.getName())
          .getMethod("getConnectionFactory", String.class, Properties.class).invoke(null, url(), credentials()))
          .createConnection();
      try {
        c.start();
        test.run(c);
      } finally {
        // Closed before the loader is, while the loader's classes can still be loaded.
        c.close();
      }
    } finally {
      if (old == null)
        System.clearProperty(key);
      else
        System.setProperty(key, old);
    }
  }

  /** A name no other destination or queue table of this JVM has. */
  static String unique(String prefix)
  {
    // The counter is static and atomic, so names are unique across all fixtures and threads of the
    // JVM; the first call with "QT" gives "QT1".
    return prefix + NAMES.incrementAndGet();
  }

  /** A started queue in a new single-consumer queue table of the given payload type. */
  Queue createQueue(String payloadType) throws Exception
  {
    AQQueueTable table = session.createQueueTable(USER, unique("QT"), new AQQueueTableProperty(payloadType));
    Queue queue = session.createQueue(table, unique("Q"), new AQjmsDestinationProperty());
    ((AQjmsDestination) queue).start(session, true, true);
    return queue;
  }

  /** A started topic in a new multi-consumer queue table of the given payload type. */
  Topic createTopic(String payloadType) throws Exception
  {
    AQQueueTableProperty property = new AQQueueTableProperty(payloadType);
    // Topics need a multi-consumer queue table, since their subscribers are the consumers.
    property.setMultiConsumer(true);
    AQQueueTable table = session.createQueueTable(USER, unique("TT"), property);
    Topic topic = session.createTopic(table, unique("T"), new AQjmsDestinationProperty());
    ((AQjmsDestination) topic).start(session, true, true);
    return topic;
  }
}
