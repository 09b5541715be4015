/*
 * Tests sharded destinations on JobFixture's per-test started connection and auto-acknowledge
 * session, with every destination made through sharded(), so names never clash between tests. The
 * message helper writes a body of the form "color size type" that mirrors the message's
 * properties, and text reads it back, so asserts on bodies show which messages a selector,
 * priority or listener let through. Extra sessions, a second connection or a separately loaded
 * library are made where a test needs transactions, a connection it can close, or a setting read
 * at class load. @Timeout(60) fails any test, such as a receive or latch that hangs, after a
 * minute.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSubscriber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sharded-queue jobs: sharded queues and topics made with createJMSShardedQueue, message
 * listeners fed by database notifications and the session's exception listener, streamed bodies,
 * and temporary destinations (sharded queues of their own), each through the library.
 */
@Timeout(60)
class ShardedJobsTest extends JobFixture
{
  /** A sharded queue and topic carry text and bytes messages, by priority and selector. */
  @Test
  void shardedQueueAndTopicCarryMessagesBySelector() throws Exception
  {
    Queue queue = (Queue) sharded("SQ", false);
    // Four messages go in: three text messages from message() and one bytes message with only the
    // urgent property.
    assertTrue(((AQjmsDestination) queue).isSharded());
    MessageProducer producer = session.createProducer(queue);
    producer.send(message("blue", 10, "order"));
    producer.send(message("red", 3, "order"));
    producer.send(message("red", 3, "note"));
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeBytes(new byte[] { 1, 2, 3 });
    bytes.setBooleanProperty("urgent", true);
    producer.send(bytes);

    // Only "red 3 order" matches: blue fails the color test, "red 3 note" fails JMSType, and the
    // bytes message has no color property, so its condition is unknown and it is not selected.
    MessageConsumer reds = session.createConsumer(queue, "color = 'red' AND size < 5 AND JMSType = 'order'");
    TextMessage red = assertInstanceOf(TextMessage.class, reds.receive(5000));
    assertEquals("red 3 order", red.getText());
    assertEquals(3, red.getIntProperty("size"));
    assertEquals("order", red.getJMSType());
    // A null here proves the selector matched no second message.
    assertNull(reds.receiveNoWait());
    // Only the bytes message carries a true urgent property; afterwards the queue still holds
    // "blue 10 order" and "red 3 note".
    BytesMessage b = assertInstanceOf(BytesMessage.class, session.createConsumer(queue, "urgent").receive(5000));
    byte[] body = new byte[3];
    assertEquals(3, b.readBytes(body));
    assertArrayEquals(new byte[] { 1, 2, 3 }, body);

    // higher JMS priority first; a rolled-back receive comes back redelivered
    producer.send(message("low", 1, null), DeliveryMode.PERSISTENT, 1, 0);
    producer.send(message("high", 1, null), DeliveryMode.PERSISTENT, 8, 0);
    // A transacted session, so a rollback puts the received message back.
    Session tx = connection.createSession(true, Session.SESSION_TRANSACTED);
    MessageConsumer all = tx.createConsumer(queue);
    // "high" comes first because its priority 8 beats the default 4 of the earlier messages and
    // the 1 of "low".
    Message first = all.receive(5000);
    assertEquals("high 1 null", text(first));
    assertFalse(first.getJMSRedelivered());
    // The rollback returns "high" to the queue, and it comes back with JMSRedelivered set.
    tx.rollback();
    Message again = all.receive(5000);
    assertEquals("high 1 null", text(again));
    assertTrue(again.getJMSRedelivered());
    // The rest follow by priority, and within priority 4 in send order: blue, then red note, then
    // low with priority 1.
    assertEquals(List.of("blue 10 order", "red 3 note", "low 1 null"),
        List.of(text(all.receive(5000)), text(all.receive(5000)), text(all.receive(5000))));
    tx.commit();
    assertNull(session.createConsumer(queue).receiveNoWait());

    Topic topic = (Topic) sharded("ST", true);
    // Both durable subscribers exist before anything is published; BIG gets only messages with
    // size above 5, and false lets it get messages from its own connection.
    TopicSubscriber big = session.createDurableSubscriber(topic, "BIG", "size > 5", false);
    TopicSubscriber every = session.createDurableSubscriber(topic, "EVERY");
    MessageProducer publisher = session.createProducer(topic);
    publisher.send(message("green", 2, null));
    publisher.send(message("green", 20, null));
    // Only the size-20 message passes BIG's selector, while EVERY gets both in send order.
    assertEquals("green 20 null", text(big.receive(5000)));
    assertNull(big.receiveNoWait());
    assertEquals("green 2 null", text(every.receive(5000)));
    assertEquals("green 20 null", text(every.receive(5000)));
  }

  /** Listeners on a sharded queue and topic are notified; stop holds delivery, a failure redelivers. */
  @Test
  void listenersOnShardedDestinationsAreNotified() throws Exception
  {
    Queue queue = (Queue) sharded("SQ", false);
    MessageProducer producer = session.createProducer(queue);
    List<String> received = new CopyOnWriteArrayList<>();
    // Every callback counts down both latches: two opens after the first two reds, three after the
    // red sent during the stop.
    CountDownLatch two = new CountDownLatch(2);
    CountDownLatch three = new CountDownLatch(3);
    MessageConsumer reds = session.createConsumer(queue, "color = 'red'");
    reds.setMessageListener(m -> {
      received.add(text(m));
      two.countDown();
      three.countDown();
    });
    // getNtfReg is checked to be set, so the listener is fed by a database notification
    // registration rather than by polling.
    assertNotNull(((AQjmsConsumer) reds).getNtfReg(), "the listener does not use a notification registration");
    producer.send(message("red", 1, null));
    producer.send(message("blue", 2, null));
    producer.send(message("red", 3, null));
    // The blue message fails the listener's selector and stays in the queue.
    assertTrue(two.await(10, TimeUnit.SECONDS), "the listener got only " + received);
    assertEquals(List.of("red 1 null", "red 3 null"), received);

    // With the connection stopped, "red 4" must not reach the listener in the next 300 ms; the
    // size still being 2 shows delivery is held.
    connection.stop();
    producer.send(message("red", 4, null));
    Thread.sleep(300);
    assertEquals(2, received.size(), "a stopped connection delivered " + received);
    // Restarting releases the held message, which opens three.
    connection.start();
    assertTrue(three.await(10, TimeUnit.SECONDS), "the listener got only " + received);
    assertEquals("red 4 null", received.get(2));

    Session other = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // A second session's consumer without a selector gets the blue message the listener skipped.
    MessageConsumer rest = other.createConsumer(queue);
    assertEquals("blue 2 null", text(rest.receive(5000)));
    // The listener is closed before the empty check, so the check shows the reds were acknowledged
    // rather than merely not yet delivered.
    reds.close();
    assertNull(rest.receiveNoWait(), "an acknowledged notification left its message in the queue");

    Topic topic = (Topic) sharded("ST", true);
    List<Boolean> redelivered = new CopyOnWriteArrayList<>();
    CountDownLatch twice = new CountDownLatch(2);
    // The first call throws after recording, so under auto-acknowledge the message is delivered
    // again with JMSRedelivered set, giving false then true.
    other.createDurableSubscriber(topic, "WATCH").setMessageListener(m -> {
      try {
        redelivered.add(m.getJMSRedelivered());
      } catch (JMSException e) {
        // The listener cannot throw the checked JMSException, so it is wrapped in an unchecked
        // AssertionError.
        throw new AssertionError(e);
      }
      twice.countDown();
      if (redelivered.size() == 1)
        throw new RuntimeException("the listener fails the first time");
    });
    session.createProducer(topic).send(message("news", 1, null));
    assertTrue(twice.await(10, TimeUnit.SECONDS), "deliveries: " + redelivered);
    assertEquals(List.of(false, true), redelivered);
  }

  /**
   * With oracle.jms.useJmsStreaming, which the library reads when it loads (so it runs in a
   * fresh class loader), a bytes body streams into a sharded queue and out of it again.
   */
  @Test
  void streamedBodyTravelsThroughAShardedQueue() throws Exception
  {
    byte[] body = new byte[100_000];
    // Fills 100,000 bytes with a repeating pattern, so bytes out of order or missing make the
    // final array compare fail.
    for (int i = 0; i < body.length; i++)
      body[i] = (byte) (i % 251);
    // withFreshLibrary sets oracle.jms.useJmsStreaming to true only for this call and restores the
    // old value afterwards.
    withFreshLibrary("oracle.jms.useJmsStreaming", c -> {
      Session s = c.createSession(true, Session.SESSION_TRANSACTED);
      // The session's class comes from the separate loader, not from the test's own AQjmsSession,
      // so a cast would fail; library methods are reached by reflection, while jakarta.jms types
      // are shared through the parent loader and can be cast.
      Queue q = (Queue) s.getClass().getMethod("createJMSShardedQueue", String.class, boolean.class)
          .invoke(s, unique("SQ"), false);
      q.getClass().getMethod("start", Session.class, boolean.class, boolean.class).invoke(q, s, true, true);
      BytesMessage out = s.createBytesMessage();
      // setInputStream hands the body over as a stream instead of writing it into the message.
      out.getClass().getMethod("setInputStream", InputStream.class).invoke(out, new ByteArrayInputStream(body));
      s.createProducer(q).send(out);
      // The session is transacted, so the send is committed before the receive can see it.
      s.commit();

      BytesMessage in = (BytesMessage) s.createConsumer(q).receive(5000);
      assertNotNull(in, "the streamed message did not arrive");
      ByteArrayOutputStream read = new ByteArrayOutputStream();
      // getBody copies the streamed body into the given OutputStream.
      in.getClass().getMethod("getBody", OutputStream.class).invoke(in, read);
      assertArrayEquals(body, read.toByteArray());
      s.commit();
    });
  }

  /** A destination dropped while its listener handles a message is reported to the session's exception listener. */
  @Test
  void droppedDestinationIsReportedToTheSessionExceptionListener() throws Exception
  {
    AQjmsDestination queue = (AQjmsDestination) sharded("SQ", false);
    AQjmsSession listening = (AQjmsSession) connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    CompletableFuture<JMSException> toSession = new CompletableFuture<>();
    CompletableFuture<JMSException> toConnection = new CompletableFuture<>();
    // The session and the connection each get their own future, so the test can tell which
    // listener was told.
    listening.setExceptionListener(toSession::complete);
    connection.setExceptionListener(toConnection::complete);
    listening.createConsumer(queue).setMessageListener(m -> {
      try {
        // The listener drops its own queue through the fixture's session while the message is
        // being handled.
        queue.drop(session);
      } catch (JMSException e) {
        throw new AssertionError(e);
      }
    });
    session.createProducer(queue).send(session.createTextMessage("the last one"));

    // get throws TimeoutException if nothing reaches the session's listener within 10 seconds.
    JMSException e = toSession.get(10, TimeUnit.SECONDS);
    assertInstanceOf(AQjmsDestinationClosedException.class, e);
    assertEquals("24010", e.getErrorCode());
    // The report must go only to the session's listener.
    assertFalse(toConnection.isDone(), "the connection's listener was told too");
  }

  /** A temporary queue and topic carry the replies to requests and are dropped when their connection closes. */
  @Test
  void temporaryDestinationsCarryRepliesAndGoAwayOnClose() throws Exception
  {
    Queue requests = (Queue) sharded("REQ", false);
    // A second connection, so closing it removes its temporary destinations while the fixture's
    // connection stays open.
    Connection client = AQjmsFactory.getConnectionFactory(url(), credentials()).createConnection();
    Session cs = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
    client.start();
    TemporaryQueue replyQueue = cs.createTemporaryQueue();
    TemporaryTopic replyTopic = cs.createTemporaryTopic();
    assertTrue(((AQjmsDestination) replyQueue).isSharded());
    // The topic consumer is made before any reply is published, since a non-durable consumer only
    // gets messages published after it exists; the queue consumer can come later because the queue
    // keeps its reply.
    MessageConsumer topicReplies = cs.createConsumer(replyTopic);
    MessageProducer requester = cs.createProducer(requests);
    for (Destination replyTo : List.of(replyQueue, replyTopic)) {
      TextMessage request = cs.createTextMessage("ping");
      request.setJMSReplyTo(replyTo);
      requester.send(request);
    }

    MessageConsumer server = session.createConsumer(requests);
    List<Destination> replyTos = new CopyOnWriteArrayList<>();
    // Requests arrive in send order, so "pong 0" goes to the temporary queue and "pong 1" to the
    // temporary topic.
    for (int i = 0; i < 2; i++) {
      Message request = server.receive(5000);
      Destination to = request.getJMSReplyTo();
      assertNotNull(to, "the request has no reply-to");
      replyTos.add(to);
      session.createProducer(to).send(session.createTextMessage("pong " + i));
    }
    assertEquals("pong 0", text(cs.createConsumer(replyQueue).receive(5000)));
    assertEquals("pong 1", text(topicReplies.receive(5000)));

    // The name is read before the close, which drops the temporary queue.
    String name = ((AQjmsDestination) replyQueue).getQueueName();
    client.close();
    // After the close, neither the temporary queue nor a send to either reply destination may
    // succeed.
    assertThrows(JMSException.class, () -> session.getQueue(USER, name));
    for (Destination gone : replyTos)
      assertThrows(JMSException.class, () -> session.createProducer(gone).send(session.createTextMessage("late")));
  }

  /** A new started sharded queue (a topic when {@code multi}). */
  private Destination sharded(String prefix, boolean multi) throws Exception
  {
    // unique("SQ") appends the JVM-wide counter; start enables both enqueue and dequeue.
    AQjmsDestination d = (AQjmsDestination) session.createJMSShardedQueue(unique(prefix), multi);
    d.start(session, true, true);
    return d;
  }

  private TextMessage message(String color, int size, String type) throws JMSException
  {
    // For example, message("red", 3, "order") gives the body "red 3 order"; a null type gives "red
    // 3 null" and sets no JMSType.
    TextMessage m = session.createTextMessage(color + " " + size + " " + type);
    m.setStringProperty("color", color);
    m.setIntProperty("size", size);
    if (type != null)
      m.setJMSType(type);
    return m;
  }

  private static String text(Message message)
  {
    // The null check turns a receive that timed out into a clear failure; the JMSException is
    // rethrown unchecked so listener lambdas can call this.
    assertNotNull(message, "no message received");
    try {
      return assertInstanceOf(TextMessage.class, message).getText();
    } catch (JMSException e) {
      throw new AssertionError(e);
    }
  }
}
