/*
 * Runs the older queueing API against a database. Before each test openSession opens a connection
 * with autocommit off, builds an AQSession over it and makes sure the POINT_T object type exists;
 * closeSession closes the session and then the connection. Each test makes its own started queues
 * through createQueue and commits on the shared connection between enqueues, dequeues and checks,
 * so each step sees the last one's work. The helpers build RAW and POINT_T messages and dequeue
 * options that never wait, and Point carries the object type to and from JDBC Structs.
 */
package oracle.AQ;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The older queueing API, a session from AQDriverManager on a JDBC connection
 * and its queues: RAW and object payloads, browse, correlation, recipient lists, subscribers and
 * listen. The caller's connection holds the transaction.
 */
@Timeout(60)
class LegacyApiJobsTest
{
  static final String URL = "jdbc:oracle:thin:@localhost:1521:LEGACYAPIJOBSTEST";
  static final String USER = "AQJMS";
  /** The object type of the object queues. */
  static final String POINT = USER + ".POINT_T";

  /**
   * One counter numbers every queue table and queue, so no two tests in this JVM make objects with
   * the same name; it is also the lock that guards driver registration in connect.
   */
  private static final AtomicInteger NAMES = new AtomicInteger();
  /**
   * Read and set only while the NAMES lock is held, so the driver is registered once even when two
   * threads connect at once.
   */
  private static boolean registered;

  Connection connection;
  AQSession session;

  @BeforeEach
  void openSession() throws Exception
  {
    connection = connect();
    session = AQDriverManager.createAQSession(connection);
    try (Statement ddl = connection.createStatement()) {
      // The type has to exist before any POINT queue table is made; create or replace lets each
      // test run this statement again.
      ddl.execute("create or replace type " + POINT + " as object (x number, y number)");
    }
  }

  @AfterEach
  void closeSession() throws SQLException
  {
    // The session goes first because it was built on this connection.
    session.close();
    connection.close();
  }

  /** RAW and object payloads, browsed, taken by correlation and in order. */
  @Test
  void rawAndObjectPayloadsGoInAndComeOut() throws Exception
  {
    // Enqueue returns the new message's id, which is kept to compare with the ids the browse and
    // the dequeue return.
    AQQueue raw = createQueue("RAW", false);
    byte[] firstId = raw.enqueue(new AQEnqueueOption(), rawMessage(raw, new byte[] { 1, 2, 3 }, "first", null));
    raw.enqueue(new AQEnqueueOption(), rawMessage(raw, new byte[] { 4, 5 }, "second", null));
    connection.commit();

    AQDequeueOption browse = options(null);
    // Browse reads the first message without taking it, so the dequeue from the start below still
    // finds it.
    browse.setDequeueMode(AQDequeueOption.DEQUEUE_BROWSE);
    AQMessage seen = raw.dequeue(browse);
    assertArrayEquals(firstId, seen.getMessageId());
    AQDequeueOption byCorrelation = options(null);
    // The correlation is a pattern: 'sec%' matches the message enqueued with correlation "second"
    // and skips "first".
    byCorrelation.setCorrelation("sec%");
    assertArrayEquals(new byte[] { 4, 5 }, raw.dequeue(byCorrelation).getRawPayload().getBytes());
    AQDequeueOption fromTheStart = options(null);
    // Going back to the first message restarts at the head of the queue, where only "first" is
    // left, with the id returned by its enqueue.
    fromTheStart.setNavigationMode(AQDequeueOption.NAVIGATION_FIRST_MESSAGE);
    AQMessage first = raw.dequeue(fromTheStart);
    assertArrayEquals(new byte[] { 1, 2, 3 }, first.getRawPayload().getBytes());
    assertArrayEquals(firstId, first.getMessageId());
    assertEquals("first", first.getMessageProperty().getCorrelation());
    connection.commit();
    // Both messages were taken and committed, and a dequeue that never waits fails on the empty
    // queue with AQException instead of returning null.
    assertThrows(AQException.class, () -> raw.dequeue(options(null)), "the queue should be empty");

    AQQueue points = createQueue(POINT, false);
    AQMessage message = points.createMessage();
    ((AQOracleObjectPayload) message.getObjectPayload()).setPayloadData(new Point(3, 4));
    // Priority 2 is checked again on the dequeued message.
    message.getMessageProperty().setPriority(2);
    byte[] pointId = points.enqueue(new AQEnqueueOption(), message);
    connection.commit();
    // The factory turns the dequeued Struct back into a Point, so record equality compares x and
    // y.
    AQMessage got = points.dequeue(options(null), Point.FACTORY);
    assertEquals(new Point(3, 4), ((AQOracleObjectPayload) got.getObjectPayload()).getPayloadData());
    assertArrayEquals(pointId, got.getMessageId());
    assertEquals(2, got.getMessageProperty().getPriority());
    connection.commit();
  }

  /**
   * Subscribers of a multi-consumer queue get what has no recipient list; a list names who
   * gets it, and a dequeue for propagation hands the list back with the message.
   */
  @Test
  void recipientListsAndSubscribers() throws Exception
  {
    AQQueue points = createQueue(POINT, true);
    points.addSubscriber(new AQAgent("GREEN", null, 0), null);
    // BLUE's rule takes only points whose x is above 5.
    points.addSubscriber(new AQAgent("BLUE", null, 0), "tab.user_data.x > 5");
    assertEquals(List.of("GREEN", "BLUE"), names(points.getSubscribers()));

    // (1,1) has no recipient list, so it goes to the subscribers; GREEN takes it, and BLUE's rule
    // x > 5 turns it down.
    points.enqueue(new AQEnqueueOption(), pointMessage(points, new Point(1, 1), null));
    Vector<AQAgent> red = new Vector<>(List.of(new AQAgent("RED", null, 0)));
    // (9,9) names RED as its only recipient, so no subscriber gets it, though BLUE's rule would
    // match.
    points.enqueue(new AQEnqueueOption(), pointMessage(points, new Point(9, 9), red));
    connection.commit();

    assertEquals(new Point(1, 1), payload(points.dequeue(options("GREEN"), Point.FACTORY)));
    // propDequeue gives the message back together with its recipient list, which is checked below
    // to hold only RED.
    AQMessage forRed = points.propDequeue(options("RED"), Point.FACTORY);
    assertEquals(new Point(9, 9), payload(forRed));
    assertEquals(List.of("RED"), names((AQAgent[]) forRed.getMessageProperty().getRecipientList().toArray(new AQAgent[0])));
    connection.commit();
    // After the commit GREEN has nothing left and BLUE never got a message, so both dequeues fail.
    assertThrows(AQException.class, () -> points.dequeue(options("GREEN"), Point.FACTORY));
    assertThrows(AQException.class, () -> points.dequeue(options("BLUE"), Point.FACTORY));

    points.removeSubscriber(new AQAgent("BLUE", null, 0));
    assertEquals(List.of("GREEN"), names(points.getSubscribers()));
  }

  /** Listen on two queues returns the agent with a message, waiting for one when none has. */
  @Test
  void listenOnTwoQueues() throws Exception
  {
    AQQueue single = createQueue("RAW", false);
    AQQueue multi = createQueue("RAW", true);
    multi.addSubscriber(new AQAgent("WATCHER", null, 0), null);
    // The single-consumer queue is listened on by address alone, with a null name; on the
    // multi-consumer queue the agent names the subscriber WATCHER. Both addresses take the form
    // owner.name.
    AQAgent singleAgent = new AQAgent(null, single.getOwner() + "." + single.getName(), 0);
    AQAgent multiAgent = new AQAgent("WATCHER", multi.getOwner() + "." + multi.getName(), 0);
    AQAgent[] agents = { singleAgent, multiAgent };
    // A wait of 0 returns at once, with null, since neither queue holds a message yet.
    assertNull(session.listen(agents, 0));

    // Another connection enqueues for WATCHER after 300 ms and commits there, so the listen below
    // must wait for a message that does not yet exist.
    CompletableFuture<Void> later = CompletableFuture.runAsync(() -> {
      try (Connection other = connect()) {
        Thread.sleep(300);
        AQQueue q = AQDriverManager.createAQSession(other).getQueue(multi.getOwner(), multi.getName());
        Vector<AQAgent> watcher = new Vector<>(List.of(new AQAgent("WATCHER", null, 0)));
        q.enqueue(new AQEnqueueOption(), rawMessage(q, new byte[] { 7 }, null, watcher));
        other.commit();
      } catch (Exception e) {
        // Wrapped as unchecked so the failure comes out of join() and fails the test.
        throw new IllegalStateException(e);
      }
    });
    AQAgent ready = session.listen(agents, 10);
    // join rethrows any failure of the enqueuing task before the assertions run.
    later.join();
    assertEquals("WATCHER", ready.getName());
    assertEquals(multiAgent.getAddress(), ready.getAddress());
    // Taking WATCHER's message here leaves only the single-consumer queue with a message for the
    // second listen.
    assertArrayEquals(new byte[] { 7 }, multi.dequeue(options("WATCHER")).getRawPayload().getBytes());

    single.enqueue(new AQEnqueueOption(), rawMessage(single, new byte[] { 8 }, null, null));
    connection.commit();
    ready = session.listen(agents, 10);
    // For the single-consumer queue the agent returned has no name, just the address.
    assertNull(ready.getName());
    assertEquals(singleAgent.getAddress(), ready.getAddress());
    assertArrayEquals(new byte[] { 8 }, single.dequeue(options(null)).getRawPayload().getBytes());
    connection.commit();
  }

  // ------------------------------------------------------------------ helpers

  static Connection connect() throws SQLException
  {
    // The runAsync task in listenOnTwoQueues calls connect from another thread, so registration is
    // done under a lock.
    synchronized (NAMES) {
      if (!registered) {
        DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
        registered = true;
      }
    }
    Properties info = new Properties();
    info.setProperty("user", USER);
    info.setProperty("password", "secret");
    Connection c = DriverManager.getConnection(URL, info);
    // With autocommit off, every enqueue and dequeue stays in the caller's transaction until
    // commit.
    c.setAutoCommit(false);
    return c;
  }

  /** A started queue in a new queue table of the payload type (RAW or an object type). */
  AQQueue createQueue(String payloadType, boolean multiConsumer) throws AQException
  {
    AQQueueTableProperty property = new AQQueueTableProperty(payloadType);
    property.setMultiConsumer(multiConsumer);
    // Table and queue each draw from the counter, so on the first call the names are LQT1 and LQ2.
    AQQueueTable table = session.createQueueTable(USER, "LQT" + NAMES.incrementAndGet(), property);
    AQQueue queue = session.createQueue(table, "LQ" + NAMES.incrementAndGet(), new AQQueueProperty());
    queue.start();
    return queue;
  }

  static AQMessage rawMessage(AQQueue queue, byte[] body, String correlation, Vector<AQAgent> recipients)
      throws AQException
  {
    AQMessage message = queue.createMessage();
    message.getRawPayload().setBytes(body, body.length);
    message.getMessageProperty().setCorrelation(correlation);
    // A null list leaves the message to the subscribers, or to the single consumer of a
    // single-consumer queue.
    message.getMessageProperty().setRecipientList(recipients);
    return message;
  }

  static AQMessage pointMessage(AQQueue queue, Point point, Vector<AQAgent> recipients) throws AQException
  {
    AQMessage message = queue.createMessage();
    ((AQOracleObjectPayload) message.getObjectPayload()).setPayloadData(point);
    message.getMessageProperty().setRecipientList(recipients);
    return message;
  }

  /** Dequeue options without waiting, for the consumer (null on a single-consumer queue). */
  static AQDequeueOption options(String consumer) throws AQException
  {
    AQDequeueOption option = new AQDequeueOption();
    option.setConsumerName(consumer);
    // WAIT_NONE makes a dequeue on an empty queue fail at once with AQException, which the
    // empty-queue checks rely on.
    option.setWaitTime(AQDequeueOption.WAIT_NONE);
    return option;
  }

  static Object payload(AQMessage message) throws AQException
  {
    return ((AQOracleObjectPayload) message.getObjectPayload()).getPayloadData();
  }

  static List<String> names(AQAgent[] agents)
  {
    List<String> names = new ArrayList<>();
    for (AQAgent a : agents)
      names.add(a.getName());
    return names;
  }

  /** A POINT_T value as the API's object payloads take it: an OracleData with its factory. */
  record Point(int x, int y) implements OracleData, OracleDataFactory
  {
    /**
     * A Point serves as its own factory; create never reads the (0,0) of this instance.
     */
    static final OracleDataFactory FACTORY = new Point(0, 0);

    @Override
    public Object toJDBCObject(Connection connection) throws SQLException
    {
      // Attributes go in the order POINT_T declares them: x, then y.
      return connection.createStruct(POINT, new Object[] { x, y });
    }

    @Override
    public OracleData create(Object value, int sqlType) throws SQLException
    {
      // A null column value becomes a null payload.
      if (value == null)
        return null;
      Object[] attributes = ((Struct) value).getAttributes();
      // The attributes come back as Number values and are narrowed to int through intValue.
      return new Point(((Number) attributes[0]).intValue(), ((Number) attributes[1]).intValue());
    }
  }
}
