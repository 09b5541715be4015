package example;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSubscriber;

import java.util.Properties;

import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleBlob;
import oracle.jms.AQjmsDestination;
import oracle.jms.AQjmsDestinationProperty;
import oracle.jms.AQjmsFactory;
import oracle.jms.AQjmsSession;
import oracle.jms.plsql.BytesMsgHandler;
import oracle.sql.NUMBER;

/**
 * Shows the library at work against the in-memory stand-in database (stubs/): a queue and a
 * topic through the JMS API, then the stored procedures' bytes handler called as the database's
 * PL/SQL would call it.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    Properties info = new Properties();
    info.setProperty("user", "SCOTT");
    info.setProperty("password", "tiger");
    Connection connection = AQjmsFactory
        .getConnectionFactory("jdbc:oracle:thin:@localhost:1521:EXAMPLE", info).createConnection();
    // Non-transacted with auto-acknowledge, so each message is acknowledged as receive returns it.
    // The cast gives access to createQueueTable, createQueue and getQueue.
    AQjmsSession session = (AQjmsSession) connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // Without start() the receive calls below get no messages, since a JMS connection delivers
    // nothing to its consumers until it is started.
    connection.start();

    // A queue: one text and one map message there and back.
    AQQueueTable table = session.createQueueTable("SCOTT", "EX_QT",
        new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE"));
    // One table of payload type SYS.AQ$_JMS_MESSAGE holds both the text and the map message sent
    // below.
    Queue queue = session.createQueue(table, "EX_QUEUE", new AQjmsDestinationProperty());
    ((AQjmsDestination) queue).start(session, true, true);
    MessageProducer sender = session.createProducer(queue);
    sender.send(session.createTextMessage("hello, queue"));
    MapMessage order = session.createMapMessage();
    order.setString("item", "book");
    order.setInt("quantity", 3);
    sender.send(order);
    MessageConsumer receiver = session.createConsumer(queue);
    // The casts here and below rely on the two messages coming back in send order, text first.
    // receive(2000) waits up to two seconds.
    System.out.println("queue: " + ((TextMessage) receiver.receive(2000)).getText());
    MapMessage map = (MapMessage) receiver.receive(2000);
    System.out.println("queue: item=" + map.getString("item") + " quantity=" + map.getInt("quantity"));

    // A topic with two durable subscribers, one of them with a selector.
    AQQueueTableProperty multi = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    // A topic needs a multi-consumer queue table.
    multi.setMultiConsumer(true);
    Topic topic = session.createTopic(session.createQueueTable("SCOTT", "EX_TT", multi), "EX_TOPIC",
        new AQjmsDestinationProperty());
    ((AQjmsDestination) topic).start(session, true, true);
    // Both subscribers exist before anything is published, because a durable subscriber only gets
    // messages published after it was created.
    TopicSubscriber all = session.createDurableSubscriber(topic, "ALL_NEWS");
    // The selector matches the string property set on each message below. noLocal is false, so
    // messages published on this same connection are still delivered.
    TopicSubscriber sport = session.createDurableSubscriber(topic, "SPORT_NEWS", "section = 'sport'", false);
    MessageProducer publisher = session.createProducer(topic);
    // ALL_NEWS should get both messages and SPORT_NEWS only "sport news".
    for (String section : new String[] { "weather", "sport" })
    {
      TextMessage news = session.createTextMessage(section + " news");
      news.setStringProperty("section", section);
      publisher.send(news);
    }
    String[] names = { "ALL_NEWS", "SPORT_NEWS" };
    TopicSubscriber[] subscribers = { all, sport };
    // names[i] labels subscribers[i]. receive(500) returns null once nothing arrives for half a
    // second, which ends the inner loop.
    for (int i = 0; i < subscribers.length; i++)
      for (Message m; (m = subscribers[i].receive(500)) != null; )
        System.out.println("topic: " + names[i] + " got '" + ((TextMessage) m).getText() + "'");

    // One of the library's own errors: a queue that does not exist.
    try
    {
      // A missing queue comes back as a JMSException whose error code is the library's catalogue
      // code.
      session.getQueue("SCOTT", "NO_SUCH_QUEUE");
    }
    catch (JMSException e)
    {
      System.out.println("error " + e.getErrorCode() + ": " + e.getMessage());
    }
    // The bytes handler below uses no JMS connection, so this one can be closed first.
    connection.close();

    // The stored procedures' part: what the database's PL/SQL does with a bytes message body.
    // The database's own JVM has its driver registered, which answers jdbc:default:connection:.
    java.sql.DriverManager.registerDriver(new oracle.jdbc.OracleDriver());
    // One-element arrays serve as OUT parameters. prepare(-1, ...) writes the new handle into
    // handle[0].
    int[] handle = new int[1];
    BytesMsgHandler.prepare(-1, handle, null, null);
    // read_number is called with the same third argument, so that the read agrees with the write.
    BytesMsgHandler.write_number(handle[0], new NUMBER(42), 2);
    BytesMsgHandler.write_utf(handle[0], "written in the database");
    int[] size = new int[1];
    byte[][] body = new byte[1][];
    // flush returns the body in body[0] and its length in size[0].
    BytesMsgHandler.flush(handle[0], size, body, new OracleBlob[1]);
    // Prepared again with the flushed body for reading. Reads must follow the write order: number
    // first, then UTF.
    BytesMsgHandler.prepare(handle[0], handle, body[0], null);
    NUMBER[] number = new NUMBER[1];
    BytesMsgHandler.read_number(handle[0], number, 2);
    oracle.jdbc.OracleClob[] text = new oracle.jdbc.OracleClob[1];
    BytesMsgHandler.read_utf(handle[0], text);
    // Clob positions start at 1, so (1, length) is the whole text.
    System.out.println("plsql: " + size[0] + " bytes flushed, read back " + number[0].intValue() + " and '"
        + text[0].getSubString(1, (int) text[0].length()) + "'");
    // Releases the handle; handle[0] is not used afterwards.
    BytesMsgHandler.clean(handle[0]);
  }
}
