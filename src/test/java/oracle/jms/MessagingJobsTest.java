/*
 * Runs each messaging job against the database through the inherited connection and session,
 * usually on a fresh queue or topic from createQueue or createTopic, and checks what consumers,
 * subscribers and browsers get back. Most checks read bodies through the text helper, which fails
 * the test when a receive returns null, so a missing message shows up as a failed assertion rather
 * than as a null pointer. Object-type payloads use the PERSON_T type: createPersonType must run
 * before any queue or topic of that payload is made, and the nested Person class writes the value
 * out and its FACTORY rebuilds it from a Struct. Several refusals are checked by comparing the
 * JMSException error code with a fixed string. The class-level Timeout bounds each test to 60
 * seconds, so a receive that never returns fails the test instead of hanging it.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.jms.BytesMessage;
import jakarta.jms.DeliveryMode;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.InvalidSelectorException;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageFormatException;
import jakarta.jms.MessageNotWriteableException;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueSender;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The message-traffic jobs, each through
 * AQjmsFactory, a connection, a session and its producers, consumers and browsers, followed by
 * the rules and error paths they rest on.
 */
@Timeout(60)
class MessagingJobsTest extends JobFixture
{
  /** An object type of the test schema, the payload of the ADT queues. */
  static final String PERSON = USER + ".PERSON_T";

  /** A stopped connection holds back what its consumers would receive until it starts again. */
  @Test
  void stoppedConnectionHoldsDeliveryBack() throws Exception
  {
    Queue queue = createQueue(TEXT);
    // The message is sent before the consumer exists; the queue keeps it until a consumer takes
    // it.
    session.createProducer(queue).send(session.createTextMessage("held"));
    MessageConsumer consumer = session.createConsumer(queue);
    // The stop comes after the consumer is made, so receive(500) has a waiting message but must
    // still time out with null.
    connection.stop();
    assertNull(consumer.receive(500), "a stopped connection delivered");
    // Once the connection starts again, the same consumer gets the held message.
    connection.start();
    assertEquals("held", text(consumer.receive(5000)));
  }

  /** A send is seen only after commit; a rolled-back receive comes back redelivered. */
  @Test
  void transactedSessionCommitsAndRollsBack() throws Exception
  {
    Queue queue = createQueue(TEXT);
    // The outsider is on the fixture's session, outside the transaction, so it sees only what tx
    // has committed.
    MessageConsumer outsider = session.createConsumer(queue);
    Session tx = connection.createSession(true, Session.SESSION_TRANSACTED);

    tx.createProducer(queue).send(tx.createTextMessage("in a transaction"));
    // The send is part of tx's open transaction, so the queue still looks empty to other sessions.
    assertNull(outsider.receiveNoWait(), "an uncommitted send is visible");
    tx.commit();

    // The consumer belongs to tx, so its receive becomes part of tx's next transaction.
    MessageConsumer consumer = tx.createConsumer(queue);
    Message first = consumer.receive(5000);
    assertEquals("in a transaction", text(first));
    assertFalse(first.getJMSRedelivered());
    // Rollback undoes the receive and puts the message back for the same consumer.
    tx.rollback();

    Message again = consumer.receive(5000);
    assertEquals("in a transaction", text(again));
    assertTrue(again.getJMSRedelivered());
    // One delivery, then one redelivery after the rollback: the count goes from 1 to 2.
    assertEquals(2, again.getIntProperty("JMSXDeliveryCount"));
    tx.commit();
    // The commit makes the second receive final, so the message is gone from the queue.
    assertNull(outsider.receiveNoWait(), "a committed receive left the message in the queue");
  }

  /** In client-acknowledge mode, recover gives back what was not acknowledged. */
  @Test
  void recoverRedeliversWhatWasNotAcknowledged() throws Exception
  {
    Queue queue = createQueue(TEXT);
    session.createProducer(queue).send(session.createTextMessage("acknowledge me"));
    // In client-acknowledge mode a receive is not final until acknowledge is called.
    Session clientAck = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
    MessageConsumer consumer = clientAck.createConsumer(queue);

    Message first = consumer.receive(5000);
    assertEquals("acknowledge me", text(first));
    assertFalse(first.getJMSRedelivered());
    // Nothing has been acknowledged yet, so recover returns the message to the consumer.
    clientAck.recover();

    Message again = consumer.receive(5000);
    assertEquals("acknowledge me", text(again));
    assertTrue(again.getJMSRedelivered());
    // Acknowledging ends the delivery; the recover after it has nothing left to give back.
    again.acknowledge();
    clientAck.recover();
    assertNull(consumer.receiveNoWait(), "an acknowledged message came back");
    // an unknown mode is taken as auto-acknowledge
    assertEquals(Session.AUTO_ACKNOWLEDGE, connection.createSession(false, 99).getAcknowledgeMode());
  }

  /** Commit and rollback belong to transacted sessions, recover to the others. */
  @Test
  void transactionCallsOnTheWrongKindOfSessionAreRefused() throws Exception
  {
    Session tx = connection.createSession(true, Session.SESSION_TRANSACTED);
    // The fixture's session is not transacted, so commit and rollback are refused; tx is
    // transacted, so recover is refused.
    assertThrows(jakarta.jms.IllegalStateException.class, session::commit);
    assertThrows(jakarta.jms.IllegalStateException.class, session::rollback);
    assertThrows(jakarta.jms.IllegalStateException.class, tx::recover);
  }

  /** Every kind of message the session creates comes back with its body. */
  @Test
  void everyKindOfMessageTravelsWithItsBody() throws Exception
  {
    // ANY_JMS is the payload type that takes all of the message kinds sent below on one queue.
    Queue queue = createQueue(ANY_JMS);
    MessageProducer producer = session.createProducer(queue);

    producer.send(session.createTextMessage("text body"));
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeUTF("bytes body");
    bytes.writeLong(77L);
    producer.send(bytes);
    MapMessage map = session.createMapMessage();
    map.setString("name", "map body");
    map.setDouble("amount", 1.5);
    producer.send(map);
    StreamMessage stream = session.createStreamMessage();
    stream.writeString("stream body");
    stream.writeInt(5);
    stream.writeBoolean(true);
    producer.send(stream);
    // The object body is a list; at the end it is compared with List.of, which passes because List
    // equality goes by elements in order.
    producer.send(session.createObjectMessage(new ArrayList<>(List.of("object", "body"))));
    Message plain = session.createMessage();
    plain.setStringProperty("kind", "plain");
    producer.send(plain);

    // The consumer is made after all six sends, and the receives below expect them back in send
    // order.
    MessageConsumer consumer = session.createConsumer(queue);
    assertEquals("text body", text(consumer.receive(5000)));
    BytesMessage b = assertInstanceOf(BytesMessage.class, consumer.receive(5000));
    assertEquals("bytes body", b.readUTF());
    assertEquals(77L, b.readLong());
    MapMessage m = assertInstanceOf(MapMessage.class, consumer.receive(5000));
    assertEquals("map body", m.getString("name"));
    assertEquals(1.5, m.getDouble("amount"));
    StreamMessage s = assertInstanceOf(StreamMessage.class, consumer.receive(5000));
    assertEquals("stream body", s.readString());
    assertEquals(5, s.readInt());
    assertTrue(s.readBoolean());
    // a stream body holding a class other than the JMS value types is refused, not built
    ByteArrayOutputStream foreign = new ByteArrayOutputStream();
    // Try-with-resources closes the stream, which writes out the header and the Date before
    // foreign.toByteArray() is taken.
    try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
      out.writeObject(new java.util.Date(0));
    }
    // This message is built from the bytes, not received, so the consumer's next receive still
    // returns the object message.
    assertThrows(JMSException.class, new AQjmsStreamMessage(session, foreign.toByteArray())::readObject);
    ObjectMessage o = assertInstanceOf(ObjectMessage.class, consumer.receive(5000));
    assertEquals(List.of("object", "body"), o.getObject());
    // A message made by createMessage has no body; only its property travels.
    Message p = consumer.receive(5000);
    assertNotNull(p, "the message without body did not arrive");
    assertFalse(p instanceof BytesMessage, "a message without body came back with one");
    assertEquals("plain", p.getStringProperty("kind"));
  }

  /** A destination takes only messages and consumers of its payload type. */
  @Test
  void messagesAndConsumersMustMatchThePayloadType() throws Exception
  {
    Queue texts = createQueue(TEXT);
    Queue people = createPersonQueue();

    // A map message sent to a text queue is refused with code 108; the same code comes back for a
    // text message sent to the object-type queue.
    assertEquals("108", assertThrows(JMSException.class,
        () -> session.createProducer(texts).send(session.createMapMessage())).getErrorCode());
    assertEquals("108", assertThrows(JMSException.class,
        () -> session.createProducer(people).send(session.createTextMessage("not a person"))).getErrorCode());
    // A receiver on the object-type queue without a payload factory is refused with 137; one with
    // a factory on a text queue is refused with 136.
    assertEquals("137", assertThrows(JMSException.class,
        () -> session.createReceiver(people)).getErrorCode());
    assertEquals("136", assertThrows(JMSException.class,
        () -> session.createReceiver(texts, Person.FACTORY)).getErrorCode());
  }

  /** Headers and typed properties set by the sender arrive with the message. */
  @Test
  void headersAndPropertiesArriveWithTheMessage() throws Exception
  {
    Queue queue = createQueue(TEXT);
    // A second queue only to serve as the JMSReplyTo destination.
    Queue replies = createQueue(TEXT);
    TextMessage out = session.createTextMessage("with properties");
    out.setBooleanProperty("urgent", true);
    out.setByteProperty("b", (byte) 7);
    out.setShortProperty("s", (short) 300);
    out.setIntProperty("count", 42);
    out.setLongProperty("big", 1L << 40);
    out.setFloatProperty("ratio", 0.5f);
    out.setDoubleProperty("pi", 3.25);
    out.setStringProperty("color", "red");
    out.setStringProperty("JMSXGroupID", "group-1");
    out.setJMSCorrelationID("corr-14");
    out.setJMSType("order");
    out.setJMSReplyTo(replies);
    ((AQjmsMessage) out).setSenderID(new AQjmsAgent("SENDER_14", null));
    session.createProducer(queue).send(out);

    Message in = session.createConsumer(queue).receive(5000);
    assertEquals("with properties", text(in));
    // The message id and timestamp are stamped on out by the send, so the received copy must carry
    // the same values.
    assertEquals(out.getJMSMessageID(), in.getJMSMessageID());
    assertEquals(out.getJMSTimestamp(), in.getJMSTimestamp());
    assertTrue(in.getBooleanProperty("urgent"));
    assertEquals(7, in.getByteProperty("b"));
    assertEquals(300, in.getShortProperty("s"));
    assertEquals(42, in.getIntProperty("count"));
    assertEquals(1L << 40, in.getLongProperty("big"));
    assertEquals(0.5f, in.getFloatProperty("ratio"));
    assertEquals(3.25, in.getDoubleProperty("pi"));
    assertEquals("red", in.getStringProperty("color"));
    assertEquals("group-1", in.getStringProperty("JMSXGroupID"));
    // JMSXUserID is not set by the sender; it arrives as the connecting user.
    assertEquals(USER, in.getStringProperty("JMSXUserID"));
    assertEquals("corr-14", in.getJMSCorrelationID());
    assertEquals("order", in.getJMSType());
    assertEquals("SENDER_14", ((AQjmsMessage) in).getSenderID().getName());
    // The received reply-to is a separate destination object, so the two are compared by complete
    // name.
    assertEquals(((AQjmsDestination) replies).getCompleteName(),
        assertInstanceOf(AQjmsDestination.class, in.getJMSReplyTo()).getCompleteName());
  }

  /** Received properties read by the JMS conversions, and are read-only until cleared. */
  @Test
  void receivedPropertiesConvertAndAreReadOnly() throws Exception
  {
    Queue queue = createQueue(TEXT);
    TextMessage out = session.createTextMessage("conversions");
    out.setIntProperty("count", 42);
    out.setStringProperty("number", "17");
    session.createProducer(queue).send(out);

    Message in = session.createConsumer(queue).receive(5000);
    assertNotNull(in);
    // The int property 42 reads as the string "42" and as the long 42L; the string "17" parses to
    // the int 17.
    assertEquals("42", in.getStringProperty("count"));
    assertEquals(42L, in.getLongProperty("count"));
    assertEquals(17, in.getIntProperty("number"));
    // No boolean conversion exists from an int property, so MessageFormatException is thrown.
    assertThrows(MessageFormatException.class, () -> in.getBooleanProperty("count"));
    // A missing property is null, and reading null as an int parses null, which throws
    // NumberFormatException.
    assertThrows(NumberFormatException.class, () -> in.getIntProperty("missing"));
    // Properties of a received message are read-only; clearProperties at the next line makes them
    // writable again.
    assertThrows(MessageNotWriteableException.class, () -> in.setStringProperty("color", "blue"));
    in.clearProperties();
    in.setStringProperty("color", "blue");
    assertEquals("blue", in.getStringProperty("color"));
  }

  /** The sender's delivery mode, priority and time to live stamp the message. */
  @Test
  void sendStampsTheHeaders() throws Exception
  {
    Queue queue = createQueue(TEXT);
    QueueSender sender = session.createSender(queue);
    sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    sender.setPriority(7);
    // A time to live of 60,000 ms: a message stamped at time T expires at T + 60,000.
    sender.setTimeToLive(60_000);
    TextMessage out = session.createTextMessage("stamped");
    sender.send(out);

    // The headers are checked on the sent object itself, since send stamps them onto it.
    assertTrue(out.getJMSMessageID().startsWith("ID:"), out.getJMSMessageID());
    // assertSame: the destination stamped is the very queue object the sender was made with.
    assertSame(queue, out.getJMSDestination());
    assertEquals(DeliveryMode.NON_PERSISTENT, out.getJMSDeliveryMode());
    assertEquals(7, out.getJMSPriority());
    // For a timestamp of 1,000, the expiration would be 61,000.
    assertEquals(out.getJMSTimestamp() + 60_000, out.getJMSExpiration());

    Message in = session.createReceiver(queue).receive(5000);
    assertEquals("stamped", text(in));
    assertEquals(out.getJMSMessageID(), in.getJMSMessageID());
    assertEquals(DeliveryMode.NON_PERSISTENT, in.getJMSDeliveryMode());
    assertEquals(7, in.getJMSPriority());
    assertEquals(out.getJMSExpiration(), in.getJMSExpiration());
  }

  /** A message whose time to live has run out is not delivered. */
  @Test
  void expiredMessageIsNotDelivered() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    // The first message gets a time to live of 1,000 ms; the 1,500 ms sleep lets it run out while
    // "lasting" has none.
    producer.send(session.createTextMessage("short-lived"), DeliveryMode.PERSISTENT, 4, 1000);
    producer.send(session.createTextMessage("lasting"));
    Thread.sleep(1500);

    // Though sent first, the expired message is skipped, so the first receive gives "lasting".
    assertEquals("lasting", text(session.createConsumer(queue).receiveNoWait()));
  }

  /**
   * A message published to an explicit recipient list reaches only those recipients,
   * subscribers or not; one that is no subscriber takes its messages with a topic receiver.
   */
  @Test
  void publishToRecipientListReachesOnlyThem() throws Exception
  {
    Topic topic = createTopic(TEXT);
    TopicSubscriber chosen = session.createDurableSubscriber(topic, "CHOSEN");
    TopicSubscriber passedOver = session.createDurableSubscriber(topic, "PASSED_OVER");
    AQjmsTopicPublisher publisher = (AQjmsTopicPublisher) session.createPublisher(topic);

    // CHOSEN is a subscriber, OUTSIDER is not; PASSED_OVER is a subscriber left out of the list.
    AQjmsAgent[] recipients = { new AQjmsAgent("CHOSEN", null), new AQjmsAgent("OUTSIDER", null) };
    publisher.publish(session.createTextMessage("for two"), recipients);

    assertEquals("for two", text(chosen.receive(5000)));
    // The list overrides the subscriptions, so a subscriber left off it gets nothing.
    assertNull(passedOver.receiveNoWait());
    // A topic receiver named OUTSIDER, with a null selector, picks up what was addressed to that
    // name.
    assertEquals("for two", text(session.createTopicReceiver(topic, null, "OUTSIDER").receive(5000)));
  }

  /** A buffered message is received by a buffered receive, not by a persistent one. */
  @Test
  void bufferedMessageIsReceivedByBufferedReceive() throws Exception
  {
    Queue queue = createQueue(TEXT);
    AQjmsProducer producer = (AQjmsProducer) session.createProducer(queue);
    // A buffered send does not land in the persistent part of the queue, so only the buffered
    // receives below see it.
    producer.bufferSend(queue, session.createTextMessage("buffered"), 4, 0);

    AQjmsConsumer consumer = (AQjmsConsumer) session.createConsumer(queue);
    // A persistent receive does not look at buffered messages and returns null even though one is
    // waiting.
    assertNull(consumer.receiveNoWait(), "a persistent receive returned a buffered message");
    Message in = consumer.bufferReceive(5000);
    assertEquals("buffered", text(in));
    // Buffered messages come back marked non-persistent.
    assertEquals(DeliveryMode.NON_PERSISTENT, in.getJMSDeliveryMode());
    // The single buffered message was taken, so the next buffered receive is empty.
    assertNull(consumer.bufferReceiveNoWait());

    Topic topic = createTopic(TEXT);
    // The same split holds for a durable subscriber of a topic and a buffered publish.
    AQjmsConsumer subscriber = (AQjmsConsumer) session.createDurableSubscriber(topic, "BUFFERED");
    producer.bufferPublish(topic, session.createTextMessage("buffered to a topic"), 4, 0);
    assertNull(subscriber.receiveNoWait(), "a persistent receive returned a buffered message");
    assertEquals("buffered to a topic", text(subscriber.bufferReceive(5000)));
  }

  /** A consumer with a selector gets only what it selects; the rest stays for others. */
  @Test
  void consumerWithSelectorGetsOnlyWhatItSelects() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    producer.send(colored("first blue", "blue"));
    producer.send(colored("red", "red"));
    TextMessage correlated = colored("second blue", "blue");
    correlated.setJMSCorrelationID("order-2");
    producer.send(correlated);

    // The selector tests the color property, so only "red" matches and the two blue messages stay
    // in the queue.
    MessageConsumer reds = session.createConsumer(queue, "color = 'red'");
    assertEquals("red", text(reds.receive(5000)));
    assertNull(reds.receiveNoWait());
    // A selector may test a header too; only the second blue message carries correlation id
    // order-2.
    MessageConsumer byCorrelation = session.createConsumer(queue, "JMSCorrelationID = 'order-2'");
    assertEquals("second blue", text(byCorrelation.receive(5000)));
    // A consumer without a selector gets what the selecting consumers left, here only "first
    // blue".
    assertEquals("first blue", text(session.createConsumer(queue).receive(5000)));
  }

  /** Consumers and subscriptions that cannot work are refused up front. */
  @Test
  void unusableConsumersAndSubscriptionsAreRefused() throws Exception
  {
    Queue queue = createQueue(TEXT);
    Topic topic = createTopic(TEXT);

    // Both rules are malformed, "= =" and an unfinished "in", and are refused as selectors when
    // the consumer is made.
    assertThrows(InvalidSelectorException.class, () -> session.createConsumer(queue, "color = = 'red'"));
    assertThrows(InvalidSelectorException.class,
        () -> session.createDurableSubscriber(topic, "BAD_RULE", "color in", false));
    // A remote subscriber whose agent has a null address is refused with code 197.
    assertEquals("197", assertThrows(JMSException.class,
        () -> session.createRemoteSubscriber(topic, new AQjmsAgent("NOWHERE", null), null)).getErrorCode());
    // Unsubscribing a name that never had a subscription throws InvalidDestinationException.
    assertThrows(InvalidDestinationException.class, () -> session.unsubscribe("NEVER_SUBSCRIBED"));
  }

  /**
   * Non-durable subscribers of a topic get what is published, by their selector, until
   * they close; with noLocal, durable or not, a subscriber skips what its own connection publishes.
   */
  @Test
  void nonDurableAndNoLocalSubscribers() throws Exception
  {
    Topic topic = createTopic(TEXT);
    TopicSubscriber all = session.createSubscriber(topic);
    // createConsumer on a topic makes a non-durable subscriber, here with a selector.
    MessageConsumer reds = session.createConsumer(topic, "color = 'red'");
    // The third argument is noLocal; the durable subscriber on the next line sets it too.
    TopicSubscriber notMine = session.createSubscriber(topic, null, true);
    TopicSubscriber notMineDurable = session.createDurableSubscriber(topic, "NOT_MINE", null, true);
    // This publish comes from the test's own connection; the noLocal subscribers must skip it.
    session.createProducer(topic).send(colored("mine", "red"));
    // A second connection, so "theirs" is not local to the subscribers' connection; it has no
    // color property.
    jakarta.jms.Connection other = AQjmsFactory.getConnectionFactory(url(), credentials()).createConnection();
    try {
      Session os = other.createSession(false, Session.AUTO_ACKNOWLEDGE);
      os.createProducer(topic).send(os.createTextMessage("theirs"));
    } finally {
      // Closed in finally so the extra connection does not outlive the test when the send fails.
      other.close();
    }

    assertEquals("mine", text(all.receive(5000)));
    assertEquals("theirs", text(all.receive(5000)));
    // The red selector takes "mine" and skips "theirs", which has no color property.
    assertEquals("mine", text(reds.receive(5000)));
    assertNull(reds.receiveNoWait());
    // The noLocal subscribers, durable or not, get only the message from the other connection.
    assertEquals("theirs", text(notMine.receive(5000)));
    assertEquals("theirs", text(notMineDurable.receive(5000)));
    assertNull(notMine.receiveNoWait());
    assertNull(notMineDurable.receiveNoWait());
    all.close();
    reds.close();
    notMine.close();
    // Three non-durable subscribers were closed; the durable NOT_MINE stays, so the database lists
    // exactly one.
    assertEquals(1, subscribers(session.getDBConnection(), topic), "closed non-durable subscribers stayed");
  }

  /**
   * With oracle.jms.useAQNondurableSubscriber (read when the library loads, so in a fresh
   * class loader) non-durable subscribers are the database's own: they select and go when they
   * close; those still open go when their session closes.
   */
  @Test
  void databaseNonDurableSubscribers() throws Exception
  {
    // The property is read only when the library loads, so withFreshLibrary loads it anew and
    // hands over a connection from there.
    withFreshLibrary("oracle.jms.useAQNondurableSubscriber", c -> {
      Session ps = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // Reflection is needed because the session's class comes from the fresh class loader, not
      // the one this test is compiled against.
      java.sql.Connection db = (java.sql.Connection) ps.getClass().getMethod("getDBConnection").invoke(ps);
      String name = unique("T");
      // One PL/SQL block creates a multi-consumer queue table, a queue in it and starts the queue.
      try (CallableStatement ddl = db.prepareCall("begin dbms_aqadm.create_queue_table(queue_table => ?, "
          + "queue_payload_type => ?, multiple_consumers => true); dbms_aqadm.create_queue(queue_name => ?, "
          + "queue_table => ?); dbms_aqadm.start_queue(queue_name => ?); end;")) {
        // The binds follow the five placeholders in order: queue table, payload type, queue name,
        // queue table again, queue name again.
        Object[] binds = { name + "_QT", TEXT, name, name + "_QT", name };
        // JDBC parameters count from 1, hence i + 1.
        for (int i = 0; i < binds.length; i++)
          ddl.setObject(i + 1, binds[i]);
        ddl.execute();
      }
      TopicSession s = (TopicSession) c.createSession(false, Session.AUTO_ACKNOWLEDGE);
      Topic topic = s.createTopic(name);
      // The sharded queue is created and started through reflection, for the same class-loader
      // reason as above.
      Topic sharded = (Topic) s.getClass().getMethod("createJMSShardedQueue", String.class, boolean.class)
          .invoke(s, unique("ST"), true);
      sharded.getClass().getMethod("start", Session.class, boolean.class, boolean.class).invoke(sharded, s, true, true);
      TopicSubscriber all = s.createSubscriber(topic);
      TopicSubscriber reds = s.createSubscriber(topic, "color = 'red'", false);
      TopicSubscriber shardedReds = s.createSubscriber(sharded, "color = 'red'", false);
      // Each of the two topics gets red then blue, four messages in all, each sent from the
      // separate session ps.
      for (Topic t : List.of(topic, sharded))
        for (String color : List.of("red", "blue")) {
          TextMessage m = ps.createTextMessage(color);
          m.setStringProperty("color", color);
          ps.createProducer(t).send(m);
        }
      // On the plain topic the red subscriber takes only red, while the subscriber without a
      // selector takes both, in send order.
      assertEquals("red", text(reds.receive(5000)));
      assertNull(reds.receiveNoWait());
      assertEquals("red", text(all.receive(5000)));
      assertEquals("blue", text(all.receive(5000)));
      // The selector works the same on the sharded queue.
      assertEquals("red", text(shardedReds.receive(5000)));
      assertNull(shardedReds.receiveNoWait());

      shardedReds.close();
      // Closing a database-side non-durable subscriber removes it at once: 0 left on the sharded
      // queue.
      assertEquals(0, subscribers(db, sharded));
      reds.close();
      // After reds closes, only the unselective subscriber is left on the plain topic.
      assertEquals(1, subscribers(db, topic));
      s.close();
      // Closing the session removes the subscriber still open on it.
      assertEquals(0, subscribers(db, topic));
    });
  }

  /** An empty queue gives null at once or after the timeout; a waiting receive wakes up. */
  @Test
  void receiveWaitsAsLongAsItIsTold() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageConsumer consumer = session.createConsumer(queue);
    // receiveNoWait on an empty queue returns null at once.
    assertNull(consumer.receiveNoWait());
    long start = System.nanoTime();
    assertNull(consumer.receive(1000));
    long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    // 100 ms of slack: receive(1000) must wait at least 900 ms before giving null.
    assertTrue(waited >= 900, "receive(1000) gave up after " + waited + " ms");

    // The producer is on its own session so it can send while the fixture's session waits in
    // receive.
    Session other = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageProducer producer = other.createProducer(queue);
    // The send runs 500 ms later on another thread; a failure is wrapped so that join at the end
    // rethrows it.
    CompletableFuture<Void> sent = CompletableFuture.runAsync(() -> {
      try {
        Thread.sleep(500);
        producer.send(other.createTextMessage("late"));
      } catch (Exception e) {
        throw new CompletionException(e);
      }
    });
    start = System.nanoTime();
    assertEquals("late", text(consumer.receive(30_000)));
    waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    // The receive allows 30 s but must return well before that; a return under 15 s shows it woke
    // on the send rather than on its timeout.
    assertTrue(waited < 15_000, "the waiting receive woke up only after " + waited + " ms");
    sent.join();
  }

  /** A message listener gets the waiting messages in order. */
  @Test
  void listenerGetsTheMessages() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    // The messages are waiting before the listener is set, so it receives a backlog.
    for (String body : List.of("one", "two", "three"))
      producer.send(session.createTextMessage(body));

    // The listener adds from a delivery thread while the test thread reads, hence the concurrent
    // list.
    List<String> received = new CopyOnWriteArrayList<>();
    CountDownLatch all = new CountDownLatch(3);
    session.createConsumer(queue).setMessageListener(m -> {
      received.add(text(m));
      all.countDown();
    });
    // The latch opens after three deliveries; the wait is bounded at 20 seconds.
    assertTrue(all.await(20, TimeUnit.SECONDS), "the listener got only " + received);
    assertEquals(List.of("one", "two", "three"), received);
  }

  /** A message whose listener throws is rolled back and delivered again as redelivered. */
  @Test
  void listenerThatThrowsGetsTheMessageAgain() throws Exception
  {
    Queue queue = createQueue(TEXT);
    session.createProducer(queue).send(session.createTextMessage("try again"));

    List<Boolean> redelivered = new CopyOnWriteArrayList<>();
    CountDownLatch twice = new CountDownLatch(2);
    session.createConsumer(queue).setMessageListener(m -> {
      try {
        // getJMSRedelivered throws a checked JMSException, which the listener turns into an
        // AssertionError.
        redelivered.add(m.getJMSRedelivered());
      } catch (JMSException e) {
        throw new AssertionError(e);
      }
      twice.countDown();
      // Only the first delivery throws; the message then comes back once more, this time marked
      // redelivered.
      if (redelivered.size() == 1)
        throw new RuntimeException("the listener fails the first time");
    });
    assertTrue(twice.await(20, TimeUnit.SECONDS), "deliveries: " + redelivered);
    assertEquals(List.of(false, true), redelivered);
  }

  /**
   * A listener launched through the caller's thread proxy runs on that thread, feeds its
   * dispatch scheduler each message and reports a listener failure to it.
   */
  @Test
  void listenerRunsOnTheCallersThreadAndScheduler() throws Exception
  {
    Queue queue = createQueue(TEXT);
    session.createProducer(queue).send(session.createTextMessage("scheduled"));
    List<String> fed = new CopyOnWriteArrayList<>();
    List<Integer> failures = new CopyOnWriteArrayList<>();
    // The scheduler records each non-null message it is fed and the type of each failure it is
    // told about.
    DispatchScheduler scheduler = new DispatchScheduler() {
      public void feedException(int type, Exception e) { failures.add(type); }
      public void feedData(Message m) { if (m != null) fed.add(text(m)); }
      public long getNextSleepTime() { return 10; }
    };
    List<Thread> launched = new CopyOnWriteArrayList<>();
    // The proxy starts the worker on a new daemon thread and records it, so the test can see which
    // thread ran the listener.
    ThreadProxy proxy = worker -> {
      Thread t = new Thread(worker);
      t.setDaemon(true);
      launched.add(t);
      t.start();
      return t;
    };
    List<Thread> ranOn = new CopyOnWriteArrayList<>();
    CountDownLatch twice = new CountDownLatch(2);
    ((AQjmsConsumer) session.createConsumer(queue)).setMessageListener(m -> {
      ranOn.add(Thread.currentThread());
      twice.countDown();
      // The first run fails, which makes the message come back for a second run.
      if (ranOn.size() == 1)
        throw new RuntimeException("the listener fails the first time");
    }, scheduler, proxy);
    assertTrue(twice.await(20, TimeUnit.SECONDS), "the listener ran " + ranOn.size() + " times");
    // One thread from the proxy serves both deliveries.
    assertEquals(1, launched.size());
    assertEquals(List.of(launched.get(0), launched.get(0)), ranOn);
    // The scheduler is fed the message on each delivery, the failed one and the retry.
    assertEquals(List.of("scheduled", "scheduled"), fed);
    // The single listener failure is reported once, with type 2.
    assertEquals(List.of(2), failures);
  }

  /** A session's message listener takes its consumers' messages; they then refuse listeners of their own. */
  @Test
  void sessionListenerServesItsConsumers() throws Exception
  {
    Queue queue = createQueue(TEXT);
    // A separate session, since its listener takes over all of its consumers.
    Session listened = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    MessageConsumer consumer = listened.createConsumer(queue);
    CompletableFuture<String> got = new CompletableFuture<>();
    listened.setMessageListener(m -> got.complete(text(m)));
    // Once the session has a listener, a consumer of that session refuses its own with code 198.
    assertEquals("198", assertThrows(JMSException.class, () -> consumer.setMessageListener(m -> { })).getErrorCode());

    session.createProducer(queue).send(session.createTextMessage("for the session"));
    // The message, sent through another session, reaches the session listener; the wait is bounded
    // at 20 s.
    assertEquals("for the session", got.get(20, TimeUnit.SECONDS));
  }

  /**
   * Durable subscribers, one with a selector, one made the old way; a closed subscription
   * keeps its messages for getDurableSubscriber; unsubscribe ends it.
   */
  @Test
  void durableSubscribersAndUnsubscribe() throws Exception
  {
    Topic topic = createTopic(TEXT);
    TopicSubscriber all = session.createDurableSubscriber(topic, "ALL_COLORS");
    TopicSubscriber reds = session.createDurableSubscriber(topic, "REDS_ONLY", "color = 'red'", false);
    // Made with forceCreateOldSubscriber; it must select by its rule just as the others do.
    TopicSubscriber old = session.forceCreateOldSubscriber(topic, "OLD_BLUES", "color = 'blue'", false);
    MessageProducer publisher = session.createProducer(topic);
    publisher.send(colored("blue 1", "blue"));
    publisher.send(colored("red 1", "red"));

    assertEquals("blue 1", text(all.receive(5000)));
    assertEquals("red 1", text(all.receive(5000)));
    assertEquals("red 1", text(reds.receive(5000)));
    assertNull(reds.receiveNoWait());
    assertEquals("blue 1", text(old.receive(5000)));
    assertNull(old.receiveNoWait());

    // Closing a durable subscriber keeps the subscription, so "red 2" is kept for it.
    reds.close();
    publisher.send(colored("red 2", "red"));
    assertEquals("red 2", text(all.receive(5000)));
    // getDurableSubscriber attaches again to REDS_ONLY and gets what arrived while it was closed.
    TopicSubscriber back = session.getDurableSubscriber(topic, "REDS_ONLY");
    assertEquals("red 2", text(back.receive(5000)));
    // An unknown subscription name gives null rather than an exception.
    assertNull(session.getDurableSubscriber(topic, "NEVER_SUBSCRIBED"));
    // Closed before unsubscribe: a subscription with an open consumer cannot be ended under JMS.
    back.close();
    session.unsubscribe("REDS_ONLY");
    publisher.send(colored("red 3", "red"));
    assertEquals("red 3", text(all.receive(5000)));
    TopicSubscriber redsAgain = session.createDurableSubscriber(topic, "REDS_ONLY", "color = 'red'", false);
    // The subscription was recreated after "red 3" was published, so nothing waits for it.
    assertNull(redsAgain.receiveNoWait(), "a message published while unsubscribed was kept");
  }

  /** Messages for a remote subscriber are forwarded to its address until it is removed. */
  @Test
  void remoteSubscriberGetsMessagesForwarded() throws Exception
  {
    Topic topic = createTopic(TEXT);
    Topic farTopic = createTopic(TEXT);
    TopicSubscriber farEnd = session.createDurableSubscriber(farTopic, "FAR_END");
    // The agent's address is farTopic's complete name, so messages for FAR_END go to that topic.
    AQjmsAgent remote = new AQjmsAgent("FAR_END", ((AQjmsDestination) farTopic).getCompleteName());
    session.createRemoteSubscriber(topic, remote, null);
    ((AQjmsDestination) topic).schedulePropagation(session, null, null, null, null, 0.0);

    MessageProducer publisher = session.createProducer(topic);
    publisher.send(session.createTextMessage("forwarded"));
    // The message reaches farTopic only through the scheduled propagation, hence a 20-second wait.
    assertEquals("forwarded", text(farEnd.receive(20_000)));

    session.unsubscribe(topic, remote);
    publisher.send(session.createTextMessage("after removal"));
    // After unsubscribe the far end gets nothing within a second.
    assertNull(farEnd.receive(1000), "a removed remote subscriber still got messages");
  }

  /** A queue browser shows the waiting messages, all or the selected, and leaves them. */
  @Test
  void queueBrowserShowsMessagesWithoutTakingThem() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    producer.send(colored("a", "red"));
    producer.send(colored("b", "blue"));
    producer.send(colored("c", "red"));

    // A browser lists every waiting message in send order; a browser with a selector lists only
    // the red ones.
    assertEquals(List.of("a", "b", "c"), texts(session.createBrowser(queue).getEnumeration()));
    assertEquals(List.of("a", "c"), texts(session.createBrowser(queue, "color = 'red'").getEnumeration()));
    // Browsing took nothing: the consumer still gets all three messages.
    MessageConsumer consumer = session.createConsumer(queue);
    assertEquals("a", text(consumer.receive(5000)));
    assertEquals("b", text(consumer.receive(5000)));
    assertEquals("c", text(consumer.receive(5000)));
  }

  /**
   * A locking browse keeps the message for its transaction, so others skip it until
   * rollback; FIRST_MESSAGE navigation shows it to the browsing consumer again.
   */
  @Test
  void lockingBrowseHoldsTheMessageUntilRollback() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    producer.send(session.createTextMessage("first"));
    producer.send(session.createTextMessage("second"));
    Session tx = connection.createSession(true, Session.SESSION_TRANSACTED);
    // The browsing consumer belongs to the transacted session, so its locks last until tx ends.
    AQjmsConsumer browsing = (AQjmsConsumer) tx.createConsumer(queue);
    MessageConsumer other = session.createConsumer(queue);

    // A locking browse shows "first" and locks it for tx.
    assertEquals("first", text(browsing.browseNoWait(true)));
    assertEquals("second", text(other.receive(5000)));
    // "first" is locked and "second" already taken, so nothing is left for the other consumer.
    assertNull(other.receiveNoWait(), "a message locked by a browse was taken");
    // With FIRST_MESSAGE navigation the browse starts over and shows the message it locked.
    browsing.setNavigationMode(oracle.AQ.AQDequeueOption.NAVIGATION_FIRST_MESSAGE);
    assertEquals("first", text(browsing.browseNoWait(false)));
    // Rollback releases the lock, so the other consumer can now take "first".
    tx.rollback();
    assertEquals("first", text(other.receive(5000)));
  }

  /**
   * A topic browser shows what waits for a durable subscriber and leaves it there; a
   * locking one's purgeSeen takes what it showed.
   */
  @Test
  void topicBrowserShowsWhatWaitsForASubscriber() throws Exception
  {
    Topic topic = createTopic(TEXT);
    TopicSubscriber subscriber = session.createDurableSubscriber(topic, "BROWSED");
    MessageProducer publisher = session.createProducer(topic);
    publisher.send(session.createTextMessage("x"));
    publisher.send(session.createTextMessage("y"));

    // Browses what waits for the subscription named BROWSED.
    TopicBrowser browser = session.createBrowser(topic, "BROWSED");
    assertEquals(List.of("x", "y"), texts(browser.getEnumeration()));
    // The plain browse took nothing, so the subscriber still receives "x".
    assertEquals("x", text(subscriber.receive(5000)));
    TopicBrowser locking = session.createBrowser(topic, "BROWSED", true);
    // After "x" was received, only "y" is left to show.
    assertEquals(List.of("y"), texts(locking.getEnumeration()));
    ((AQjmsTopicBrowser) locking).purgeSeen();
    assertNull(subscriber.receiveNoWait(), "purgeSeen left a message");
  }

  /** A topic browser's selector, a property rule or a message id, lists only what matches. */
  @Test
  void topicBrowserSelectorListsOnlyTheMatches() throws Exception
  {
    Topic topic = createTopic(TEXT);
    session.createDurableSubscriber(topic, "READER");
    MessageProducer publisher = session.createProducer(topic);
    publisher.send(colored("1", "odd"));
    TextMessage second = colored("2", "even");
    publisher.send(second);
    publisher.send(colored("3", "odd"));

    // The rule on the color property picks messages 1 and 3 out of three.
    assertEquals(List.of("1", "3"), texts(session.createBrowser(topic, "READER", "color = 'odd'").getEnumeration()));
    // The second message's id is known after the send, so a selector can name it exactly.
    String byId = "JMSMessageID = '" + second.getJMSMessageID() + "'";
    assertEquals(List.of("2"), texts(session.createBrowser(topic, "READER", byId).getEnumeration()));
  }

  /** When a listening consumer can no longer receive, the exception listener is told. */
  @Test
  void listenerFailureReachesTheExceptionListener() throws Exception
  {
    Queue queue = createQueue(TEXT);
    CompletableFuture<JMSException> reported = new CompletableFuture<>();
    // The first exception handed to the listener completes the future.
    connection.setExceptionListener(reported::complete);
    MessageConsumer consumer = session.createConsumer(queue);
    ((AQjmsDestination) queue).stop(session, false, true, false);

    // The queue was stopped before the listener was set, so the listener cannot receive and the
    // failure goes to the exception listener.
    consumer.setMessageListener(m -> { });
    JMSException e = reported.get(20, TimeUnit.SECONDS);
    // The reported failure carries code 120.
    assertEquals("120", e.getErrorCode());
    // the monitor has ended; a listener can still be registered
    ((AQjmsConnection) connection).m_el.join(5000);
    // Setting an exception listener again after the failure must not throw.
    connection.setExceptionListener(reported::complete);
  }

  /**
   * A receive may carry the receiver's signature; a message its sender signed (sent in
   * bulk, the thin path that carries a signature) comes back with it from receiveSignature.
   */
  @Test
  void receiveWithSignatures() throws Exception
  {
    Queue queue = createQueue(TEXT);
    AQjmsProducer producer = (AQjmsProducer) session.createProducer(queue);
    // The first message is sent plainly and the second, signed, through bulkSend.
    producer.send(session.createTextMessage("first"));
    TextMessage second = session.createTextMessage("second");
    second.setStringProperty("color", "green");
    AQjmsSignature senderSignature = new AQjmsSignature();
    senderSignature.setSignature(new byte[] { 4, 5, 6 });
    senderSignature.setCertificate("CN=sender");
    ((AQjmsMessage) second).setSignature(senderSignature);
    producer.bulkSend(new Message[] { second });

    AQjmsSignature receiverSignature = new AQjmsSignature();
    receiverSignature.setSignature(new byte[] { 1, 2, 3 });
    receiverSignature.setSigalgo("SHA256withRSA");
    receiverSignature.setCertificate("CN=receiver");
    AQjmsConsumer consumer = (AQjmsConsumer) session.createConsumer(queue);

    // The receiver's signature goes with the receive; the message that comes back is the plain one
    // sent first.
    assertEquals("first", text(consumer.receive(5000, receiverSignature)));
    // receiveSignature returns the signed message with its id, property and the sender's signature
    // and certificate.
    Message signed = consumer.receiveSignature(5000);
    assertEquals("second", text(signed));
    assertEquals(second.getJMSMessageID(), signed.getJMSMessageID());
    assertEquals("green", signed.getStringProperty("color"));
    AQjmsSignature got = ((AQjmsMessage) signed).getSignature();
    assertArrayEquals(new byte[] { 4, 5, 6 }, got.getSignature());
    assertEquals("CN=sender", got.getCertificate());
    // Both messages were taken, so the queue is empty.
    assertNull(consumer.receiveNoWait());
  }

  /** Transformations on a producer and on a consumer convert the payload in and out. */
  @Test
  void transformationsConvertOnSendAndOnReceive() throws Exception
  {
    Queue queue = createQueue(BYTES);
    // Two transformations of the test schema, one for each direction between the text and bytes
    // message types.
    String toBytes = createTransformation("TEXT_TO_BYTES", "AQ$_JMS_TEXT_MESSAGE", "AQ$_JMS_BYTES_MESSAGE");
    String toText = createTransformation("BYTES_TO_TEXT", "AQ$_JMS_BYTES_MESSAGE", "AQ$_JMS_TEXT_MESSAGE");

    AQjmsProducer producer = (AQjmsProducer) session.createProducer(queue);
    // Every send of this producer goes through toBytes, so both text messages are stored as bytes
    // messages.
    producer.setTransformation(toBytes);
    producer.send(session.createTextMessage("stored as bytes"));
    producer.send(session.createTextMessage("read as text"));

    AQjmsConsumer consumer = (AQjmsConsumer) session.createConsumer(queue);
    // Received without a transformation, the first message comes back as bytes.
    BytesMessage stored = assertInstanceOf(BytesMessage.class, consumer.receive(5000));
    // The body length is a long; the body here is short, so the cast to int holds.
    byte[] body = new byte[(int) stored.getBodyLength()];
    stored.readBytes(body);
    assertEquals("stored as bytes", new String(body, StandardCharsets.UTF_8));
    AQjmsQueueBrowser browser = (AQjmsQueueBrowser) session.createBrowser(queue);
    // The browser's transformation shows the remaining bytes message as text, without taking it.
    browser.setTransformation(toText);
    assertEquals(List.of("read as text"), texts(browser.getEnumeration()));
    // From now on the consumer converts on receive, so the second message comes back as a text
    // message.
    consumer.setTransformation(toText);
    assertEquals("read as text", text(consumer.receive(5000)));
  }

  /**
   * An object-type payload goes out as an ORAData message and comes back through a
   * factory; browsers and receivers of the queue select by attribute.
   */
  @Test
  void objectTypePayloadTravelsThroughAPayloadFactory() throws Exception
  {
    Queue people = createPersonQueue();
    // Bob (20) goes first, then Ada (36) with a correlation id.
    session.createProducer(people).send(session.createORAMessage(new Person("Bob", 20)));
    AQjmsAdtMessage out = session.createORAMessage(new Person("Ada", 36));
    out.setJMSCorrelationID("person-1");
    session.createProducer(people).send(out);

    // The selector tests the age attribute of the stored payload; only Ada is over 30.
    Enumeration<?> elders = session.createBrowser(people, "tab.user_data.age > 30", Person.FACTORY).getEnumeration();
    assertEquals(out.getJMSMessageID(), ((Message) elders.nextElement()).getJMSMessageID());
    assertFalse(elders.hasMoreElements());
    // The receiver with the same selector takes Ada and builds the payload through Person.FACTORY.
    Message received = session.createReceiver(people, "tab.user_data.age > 30", Person.FACTORY).receive(5000);
    AdtMessage in = assertInstanceOf(AdtMessage.class, received);
    Person person = assertInstanceOf(Person.class, in.getAdtPayload());
    assertEquals("Ada", person.name);
    assertEquals(36, person.age);
    assertEquals("person-1", in.getJMSCorrelationID());
    // A receiver without a selector then gets the one left, Bob.
    Person other = (Person) ((AdtMessage) session.createReceiver(people, Person.FACTORY).receive(5000)).getAdtPayload();
    assertEquals("Bob", other.name);
  }

  /** Durable subscribers of an object-type topic take a payload factory and select by attribute. */
  @Test
  void objectTypeTopicSubscribersSelectByAttribute() throws Exception
  {
    // The object type must exist before a topic of that payload is made.
    createPersonType();
    Topic people = createTopic(PERSON);
    TopicSubscriber everyone = session.createDurableSubscriber(people, "EVERYONE", null, false, Person.FACTORY);
    TopicSubscriber elders = session.createDurableSubscriber(people, "ELDERS", "tab.user_data.age > 30", false,
        Person.FACTORY);
    MessageProducer publisher = session.createProducer(people);
    publisher.send(session.createORAMessage(new Person("Bob", 20)));
    publisher.send(session.createORAMessage(new Person("Ada", 36)));

    // The elders subscriber gets Ada only; Bob, age 20, does not pass age > 30.
    assertEquals("Ada", ((Person) ((AdtMessage) elders.receive(5000)).getAdtPayload()).name);
    assertNull(elders.receiveNoWait());
    // The subscriber without a selector gets Bob first, in publish order.
    assertEquals("Bob", ((Person) ((AdtMessage) everyone.receive(5000)).getAdtPayload()).name);
  }

  // ------------------------------------------------------------------ helpers

  /** The number of subscribers of a topic, as the database lists them. */
  private static int subscribers(java.sql.Connection db, Topic topic) throws Exception
  {
    // The subscribers come back as a single array out parameter of the procedure.
    try (CallableStatement list = db.prepareCall(
        "begin dbms_aqin.aq$_queue_subscribers(queue_name => ?, subscribers => ?); end;")) {
      list.setString(1, topic.getTopicName());
      // An ARRAY out parameter needs the SQL type name of the array.
      list.registerOutParameter(2, java.sql.Types.ARRAY, "SYS.AQ$_SUBSCRIBERS");
      list.execute();
      // The array's length is the count; for example, one remaining durable subscriber gives 1.
      return ((Object[]) list.getArray(2).getArray()).length;
    }
  }

  /** A queue of PERSON_T payloads; the object type is created first, as a program would. */
  private Queue createPersonQueue() throws Exception
  {
    // The type must exist before createQueue uses it as the payload.
    createPersonType();
    return createQueue(PERSON);
  }

  private void createPersonType() throws Exception
  {
    try (Statement ddl = session.getDBConnection().createStatement()) {
      // create or replace lets a later call succeed when the type already exists.
      ddl.execute("create or replace type " + PERSON + " as object (name varchar2(40), age number)");
    }
  }

  /**
   * Defines a transformation of the test schema between two types of the SYS schema and returns
   * its name. Its expression calls a conversion function of the test schema.
   */
  private String createTransformation(String prefix, String fromType, String toType)
      throws SQLException, JMSException
  {
    // unique gives each test its own transformation name, from a prefix such as TEXT_TO_BYTES_.
    String name = unique(prefix + "_");
    try (CallableStatement call = session.getDBConnection().prepareCall(
        "begin dbms_transform.create_transformation(schema => ?, name => ?, from_schema => ?, "
        + "from_type => ?, to_schema => ?, to_type => ?, transformation => ?); end;")) {
      call.setString(1, USER);
      call.setString(2, name);
      // Both message types are in the SYS schema; the transformation itself lives in the test
      // schema.
      call.setString(3, "SYS");
      call.setString(4, fromType);
      call.setString(5, "SYS");
      call.setString(6, toType);
      // For prefix TEXT_TO_BYTES the expression is USER.TEXT_TO_BYTES(source.user_data), applied
      // to each payload.
      call.setString(7, USER + "." + prefix + "(source.user_data)");
      call.execute();
    }
    return name;
  }

  private TextMessage colored(String body, String color) throws JMSException
  {
    TextMessage message = session.createTextMessage(body);
    // The color property is what the selectors of the tests above test.
    message.setStringProperty("color", color);
    return message;
  }

  /** The body of a text message; fails when no message came. */
  private static String text(Message message)
  {
    // A null here means a receive timed out, which fails the test with a clear message.
    assertNotNull(message, "no message received");
    try {
      // Any message that is not a text message fails the assertInstanceOf.
      return assertInstanceOf(TextMessage.class, message).getText();
    } catch (JMSException e) {
      // Wrapped so that listeners and lambdas can call text without handling a checked exception.
      throw new AssertionError(e);
    }
  }

  private static List<String> texts(Enumeration<?> messages)
  {
    List<String> bodies = new ArrayList<>();
    // Bodies are collected in the order the enumeration gives them, which is what the list
    // comparisons expect.
    while (messages.hasMoreElements())
      bodies.add(text((Message) messages.nextElement()));
    return bodies;
  }

  /** A PERSON_T value (name, age) as the driver's ORAData interface asks for it. */
  static final class Person implements ORAData
  {
    /**
     * The sqlType argument is not used; the datum's attributes come in the type's order, name then
     * age.
     */
    static final ORADataFactory FACTORY = (datum, sqlType) -> {
      Object[] attributes = ((Struct) datum).getAttributes();
      // The age attribute is read as a Number, so whatever numeric class the driver returns for
      // the NUMBER column is turned into an int.
      return new Person((String) attributes[0], ((Number) attributes[1]).intValue());
    };

    final String name;
    final int age;

    Person(String name, int age)
    {
      this.name = name;
      this.age = age;
    }

    @Override
    public Datum toDatum(java.sql.Connection connection) throws SQLException
    {
      // Attributes go in the order the type declares them, name then age, the same order FACTORY
      // reads them back.
      return (Datum) connection.createStruct(PERSON, new Object[] { name, age });
    }
  }
}
