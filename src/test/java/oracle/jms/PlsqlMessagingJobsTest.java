/*
 * Exercises the message paths the library carries in PL/SQL statements: bulk send and receive, a
 * batch refused inside a transaction, receiveNoData with a locking browser's purgeSeen, a
 * connection opened through an oci8 URL exchanging messages with the thin session, and an XMLType
 * payload. Each test makes its own queue through the inherited fixture, sends on one path and
 * checks on the other the body, the int property "n", the correlation id and the message id. The
 * helpers build messages on the shared session, and text asserts that a message arrived and is a
 * TextMessage before reading it.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueConnection;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import oracle.sql.ORADataFactory;
import oracle.xdb.XMLType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs whose messages travel in PL/SQL statements: bulk send and receive, receiveNoData, a
 * locking browser's purgeSeen, XML documents, and a connection of a native-client URL, which sends
 * and receives every message through PL/SQL. What one path sends the other receives.
 */
@Timeout(60)
class PlsqlMessagingJobsTest extends JobFixture
{
  /**
   * Payload type names handed to createQueue: a queue of JMS map messages and a queue of ANYDATA.
   */
  static final String MAP = "SYS.AQ$_JMS_MAP_MESSAGE";
  static final String ANYDATA = "SYS.ANYDATA";

  /** Arrays of text and map messages go out and come back in one call each. */
  @Test
  void bulkSendAndBulkReceiveTextAndMapMessages() throws Exception
  {
    Queue texts = createQueue(TEXT);
    AQjmsProducer producer = (AQjmsProducer) session.createProducer(texts);
    // 900 copies of "long " give a 4500-character body, so the batch mixes short bodies with one
    // long one.
    String longText = String.join("", Collections.nCopies(900, "long "));
    Message[] batch = { numbered("one", 1), numbered("two", 2), numbered(longText, 3) };
    producer.bulkSend(batch);

    // Asks for up to 10 messages, waiting up to 5000 ms; three are queued, so three come back in
    // send order.
    Message[] received = ((AQjmsConsumer) session.createConsumer(texts)).bulkReceive(10, 5000);
    assertEquals(3, received.length);
    for (int i = 0; i < 3; i++) {
      assertEquals(((TextMessage) batch[i]).getText(), assertInstanceOf(TextMessage.class, received[i]).getText());
      assertEquals(i + 1, received[i].getIntProperty("n"));
      // bulkSend writes the assigned ids back into the batch array, so they can be compared with
      // the received ones.
      assertEquals(batch[i].getJMSMessageID(), received[i].getJMSMessageID());
    }
    // On an empty queue bulkReceiveNoWait returns null, not an empty array.
    assertNull(((AQjmsConsumer) session.createConsumer(texts)).bulkReceiveNoWait(10));
    // a message-id selector takes that message alone
    Message[] pair = { numbered("p", 1), numbered("q", 2) };
    producer.bulkSend(pair);
    // The selector uses the id bulkSend has just set on pair[1].
    String onlyQ = "JMSMessageID = '" + pair[1].getJMSMessageID() + "'";
    Message[] picked = ((AQjmsConsumer) session.createConsumer(texts, onlyQ)).bulkReceive(10, 5000);
    assertEquals(1, picked.length);
    assertEquals("q", text(picked[0]));
    // The unselected "p" is still queued for a plain consumer.
    assertEquals("p", text(session.createConsumer(texts).receive(5000)));

    Queue maps = createQueue(MAP);
    MessageProducer mapProducer = session.createProducer(maps);
    ((AQjmsProducer) mapProducer).bulkSend(new Message[] { map("a", 1), map("b", 2) });
    // A single send after the bulk send queues "c" behind "a" and "b".
    mapProducer.send(map("c", 3));
    AQjmsConsumer mapConsumer = (AQjmsConsumer) session.createConsumer(maps);
    // A single receive takes "a"; the following bulkReceive(5, ...) returns the remaining two in
    // order, so single and bulk paths share one queue order.
    assertEquals(1, assertInstanceOf(MapMessage.class, mapConsumer.receive(5000)).getInt("a"));
    Message[] rest = mapConsumer.bulkReceive(5, 5000);
    assertEquals(2, rest.length);
    assertEquals(2, ((MapMessage) rest[0]).getInt("b"));
    assertEquals(3, ((MapMessage) rest[1]).getInt("c"));
  }

  /**
   * A message of the batch the database refuses (an expiration it rejects) is reported at
   * its position; the messages before it keep their ids, and the transaction decides the rest.
   */
  @Test
  void bulkSendReportsTheMessageTheDatabaseRefuses() throws Exception
  {
    Queue queue = createQueue(TEXT);
    // A transacted session, so the outcome of the batch is decided by rollback or commit.
    Session tx = connection.createSession(true, Session.SESSION_TRANSACTED);
    AQjmsProducer producer = (AQjmsProducer) tx.createProducer(queue);
    Message[] batch = { tx.createTextMessage("kept"), tx.createTextMessage("refused"), tx.createTextMessage("after") };

    // The last array gives each message its expiration: 0, -5000 and 60000; -5000 on the second
    // message is the value refused.
    JMSException e = assertThrows(JMSException.class,
        () -> producer.bulkSend(batch, null, null, new long[] { 0, -5000, 60000 }));
    assertEquals("207", e.getErrorCode());
    // Positions count from 1: the refused message is batch[1], reported as position 2.
    assertTrue(e.getMessage().contains("position 2"), e.getMessage());
    // The message before the refused one has an id; the refused one never got one.
    assertNotNull(batch[0].getJMSMessageID());
    assertNull(batch[1].getJMSMessageID());
    // Rolling back removes "kept" too, so the non-transacted consumer finds the queue empty.
    tx.rollback();
    MessageConsumer consumer = session.createConsumer(queue);
    assertNull(consumer.receiveNoWait(), "a message of the failed batch was left behind");

    // The same producer still sends after the failed batch; "x" and "y" become visible only at
    // commit.
    producer.bulkSend(new Message[] { tx.createTextMessage("x"), tx.createTextMessage("y") });
    tx.commit();
    assertEquals("x", text(consumer.receive(5000)));
    assertEquals("y", text(consumer.receive(5000)));
  }

  /** ReceiveNoData discards a message; purgeSeen removes what a locking browser saw. */
  @Test
  void receiveNoDataAndPurgeSeen() throws Exception
  {
    Queue queue = createQueue(TEXT);
    MessageProducer producer = session.createProducer(queue);
    for (String body : new String[] { "a", "b", "c", "d" })
      producer.send(session.createTextMessage(body));

    AQjmsConsumer consumer = (AQjmsConsumer) session.createConsumer(queue);
    // Discards "a" without returning it, so the next receive yields "b".
    consumer.receiveNoData();
    assertEquals("b", text(consumer.receive(5000)));

    // The third argument true asks for a locking browser; enumerating it sees "c" and "d".
    QueueBrowser browser = session.createBrowser(queue, null, true);
    assertEquals(List.of("c", "d"), texts(browser.getEnumeration()));
    ((AQjmsQueueBrowser) browser).purgeSeen();
    // After purgeSeen removed the two browsed messages, a new consumer finds nothing.
    assertNull(session.createConsumer(queue).receiveNoWait(), "purgeSeen left a message");
  }

  // ------------------------------------------------------------------ native-client URL

  /**
   * Over a native-client URL (no native library: the PL/SQL statements): messages of
   * each kind sent there arrive at a thin consumer and the other way round, a long text body is
   * written after the enqueue, and an ANYDATA queue takes JMS messages with long bodies.
   */
  @Test
  void nonThinConnectionSendsAndReceivesThroughPlsql() throws Exception
  {
    // One queue for text and map messages and one ANYDATA queue.
    Queue queue = createQueue(ANY_JMS);
    Queue anydata = createQueue(ANYDATA);
    // The fixture's URL with ":thin:" replaced by ":oci8:", giving a native-client connection with
    // the same credentials.
    java.sql.Connection jdbc = DriverManager.getConnection(url().replace(":thin:", ":oci8:"), credentials());
    QueueConnection oci = AQjmsQueueConnectionFactory.createQueueConnection(jdbc);
    try {
      // Started so that receives on the oci session deliver messages.
      oci.start();
      QueueSession ociSession = oci.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      // Looks the fixture's queue up by name, so both connections address one queue.
      Queue ociQueue = ociSession.createQueue(queue.getQueueName());
      MessageProducer ociProducer = ociSession.createProducer(ociQueue);
      TextMessage first = numbered("over PL/SQL", 7);
      first.setJMSCorrelationID("plsql-1");
      ociProducer.send(first);
      ociProducer.send(map("m", 5));
      // 1500 copies of "abc " give a 6000-character body.
      String longText = String.join("", Collections.nCopies(1500, "abc "));
      ociProducer.send(ociSession.createTextMessage(longText));

      MessageConsumer thin = session.createConsumer(queue);
      Message got = thin.receive(5000);
      assertEquals("over PL/SQL", text(got));
      assertEquals(7, got.getIntProperty("n"));
      assertEquals("plsql-1", got.getJMSCorrelationID());
      // The id set by the oci send is the one the thin consumer sees.
      assertEquals(first.getJMSMessageID(), got.getJMSMessageID());
      assertEquals(5, assertInstanceOf(MapMessage.class, thin.receive(5000)).getInt("m"));
      assertTrue(longText.equals(text(thin.receive(5000))), "the long text came back changed");

      // The reverse direction: a thin send received over the oci session.
      session.createProducer(queue).send(numbered("over the thin driver", 8));
      Message back = ociSession.createConsumer(ociQueue).receive(5000);
      assertEquals("over the thin driver", text(back));
      assertEquals(8, back.getIntProperty("n"));

      MessageProducer anyProducer = ociSession.createProducer(ociSession.createQueue(anydata.getQueueName()));
      anyProducer.send(ociSession.createTextMessage(longText));
      BytesMessage bytes = ociSession.createBytesMessage();
      // Each byte holds its index cast to byte, so values wrap every 256 (index 256 holds 0).
      byte[] body = new byte[3000];
      for (int i = 0; i < body.length; i++)
        body[i] = (byte) i;
      bytes.writeBytes(body);
      anyProducer.send(bytes);
      MessageConsumer anyConsumer = session.createConsumer(anydata);
      assertTrue(longText.equals(text(anyConsumer.receive(5000))), "the long text came back changed");
      BytesMessage gotBytes = assertInstanceOf(BytesMessage.class, anyConsumer.receive(5000));
      // The reported body length sizes the array, so readBytes reads the whole body.
      byte[] read = new byte[(int) gotBytes.getBodyLength()];
      gotBytes.readBytes(read);
      assertArrayEquals(body, read);
    } finally {
      // The JMS connection is closed before the JDBC connection it wraps.
      oci.close();
      jdbc.close();
    }
  }

  /** An XML document, which always travels in the PL/SQL statements, goes out and comes back. */
  @Test
  void xmlDocumentTravelsThroughThePlsqlStatements() throws Exception
  {
    // A queue whose payload is XMLType.
    Queue documents = createQueue("SYS.XMLTYPE");
    // createORAMessage wraps the XMLType as an ADT message.
    AQjmsAdtMessage out = session.createORAMessage(new XMLType("<order id=\"7\"/>"));
    out.setJMSCorrelationID("xml-1");
    session.createProducer(documents).send(out);

    // Casts the received datum to XMLType, so the payload comes back as the document type.
    ORADataFactory asXml = (datum, sqlType) -> (XMLType) datum;
    AdtMessage in = assertInstanceOf(AdtMessage.class, session.createReceiver(documents, asXml).receive(5000));
    assertEquals("<order id=\"7\"/>", assertInstanceOf(XMLType.class, in.getAdtPayload()).getDocument());
    assertEquals("xml-1", in.getJMSCorrelationID());
  }

  // ------------------------------------------------------------------ helpers

  private TextMessage numbered(String body, int n) throws JMSException
  {
    TextMessage message = session.createTextMessage(body);
    // Sets the property "n" that the tests compare after receipt.
    message.setIntProperty("n", n);
    return message;
  }

  private MapMessage map(String key, int value) throws JMSException
  {
    MapMessage message = session.createMapMessage();
    // One int entry under the given key.
    message.setInt(key, value);
    return message;
  }

  private static String text(Message message) throws JMSException
  {
    // A timed-out receive returns null; this turns that into a named failure.
    assertNotNull(message, "no message received");
    return assertInstanceOf(TextMessage.class, message).getText();
  }

  private static List<String> texts(Enumeration<?> messages) throws JMSException
  {
    // Drains the enumeration in its order, so the list shows browse order.
    List<String> bodies = new ArrayList<>();
    while (messages.hasMoreElements())
      bodies.add(text((Message) messages.nextElement()));
    return bodies;
  }
}
