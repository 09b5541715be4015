// Stand-in database: the driver's JMS calls on sharded queues (jmsEnqueue, jmsDequeue, the LOB
// locator of a streamed body) on the message store, and how conditions read a sharded message.
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSDequeueOptions;
import oracle.jdbc.internal.JMSEnqueueOptions;
import oracle.jdbc.internal.JMSMessage;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.internal.JMSMessageProperties.JMSMessageType;
import standin.types.AQAgentImpl;
import standin.types.AQMessagePropertiesImpl;
import standin.types.BlobImpl;
import standin.types.JMSMessageImpl;
import standin.types.JMSMessagePropertiesImpl;

/**
 * A sharded-queue message is an ordinary {@link Message} whose payload is the body bytes and whose
 * {@link Message#extra} holds the JMS message type code, the header and user-property strings
 * exactly as the library wrote them, and whether the body came from a stream. The strings read
 * "count,nameLen,name,type,valueLen,value,..." (type 20 boolean "1"/"0", 21-26 numbers, 27 text);
 * conditions and subscriber rules read properties and headers from them.
 */
final class ShardedMessages
{
  static final String TYPE = "jms.type", HEADER = "jms.header", USER = "jms.user", STREAMED = "jms.streamed";
  private static final String LENGTH_PROPERTY = "JMS_OracleMessageLength";

  private ShardedMessages()
  {
  }

  // ---------------------------------------------------------------- jmsEnqueue / jmsDequeue

  /** Stores the message as work of {@code tx}; its id goes into {@code msg} when asked for. */
  static void enqueue(DbConnection c, Transaction tx, String queue, JMSEnqueueOptions opts, JMSMessage msg,
      AQMessageProperties p) throws SQLException
  {
    MessageStore.Enqueue e = new MessageStore.Enqueue();
    e.queue = queue;
    e.payload = msg.getPayload();
    if (p != null)
      takeProperties(e, p);
    e.immediate = opts.getVisibility() == JMSEnqueueOptions.VisibilityOption.IMMEDIATE;
    e.deliveryMode = opts.getDeliveryMode() == JMSEnqueueOptions.DeliveryMode.BUFFERED ? MessageStore.BUFFERED
        : MessageStore.PERSISTENT;
    JMSMessageProperties j = msg.getJMSMessageProperties();
    e.extra = new LinkedHashMap<>();
    e.extra.put(TYPE, j.getJMSMessageType().getCode());
    e.extra.put(HEADER, j.getHeaderProperties() == null ? "" : j.getHeaderProperties());
    e.extra.put(USER, j.getUserProperties() == null ? "" : j.getUserProperties());
    e.extra.put(STREAMED, msg instanceof JMSMessageImpl && ((JMSMessageImpl) msg).isStreamed());
    synchronized (c.db) {
      if (!c.db.queue(queue, c.user).isSharded())
        throw Errors.error(Errors.BAD_ARGUMENT, "queue " + queue + " is not a sharded queue");
      Message m = MessageStore.enqueue(c, tx, e);
      if (opts.getRetrieveMessageId() && msg instanceof JMSMessageImpl)
        ((JMSMessageImpl) msg).setMessageId(m.id);
    }
  }

  /**
   * Takes one message as the options say (either delivery mode). Removing dequeues take the first
   * eligible message; browse and locked ones go on from the last one returned. A streamed body
   * asked for as a LOB locator comes back as the locator, with its length appended to the user
   * properties as JMS_OracleMessageLength.
   */
  static JMSMessage dequeue(DbConnection c, Transaction tx, String queue, JMSDequeueOptions opts) throws SQLException
  {
    MessageStore.Dequeue d = new MessageStore.Dequeue();
    d.queue = queue;
    d.consumer = opts.getConsumerName();
    d.msgid = opts.getDequeueMessageId();
    d.correlation = opts.getCorrelation();
    d.condition = opts.getCondition();
    d.mode = opts.getDequeueMode().ordinal() + 1;
    d.navigation = (d.mode == MessageStore.BROWSE || d.mode == MessageStore.LOCKED) ? MessageStore.NEXT
        : MessageStore.FIRST;
    d.immediate = opts.getVisibility() == JMSDequeueOptions.VisibilityOption.IMMEDIATE;
    d.deliveryFilter = opts.getDeliveryMode().ordinal() + 1;
    d.wait = opts.getWait();
    MessageStore.Dequeued r = MessageStore.dequeue(c, tx, d);
    Message m = r.message();
    JMSMessagePropertiesImpl j = jmsProperties(m);
    byte[] payload = (byte[]) r.payload();
    if (opts.getStreamingMode() != null && Boolean.TRUE.equals(m.extra.get(STREAMED)) && payload != null) {
      j.setUserProperties(withLength(j.getUserProperties(), payload.length));
      payload = m.id.clone();
    }
    JMSMessageImpl out = new JMSMessageImpl(j);
    out.setPayload(payload);
    out.setAQMessageProperties(properties(m, r.state(), r.attempts()));
    if (opts.getRetrieveMessageId())
      out.setMessageId(m.id);
    return out;
  }

  /** The streamed body a LOB locator from {@link #dequeue} stands for (the message must still be stored). */
  static OracleBlob blob(DbConnection c, byte[] locator) throws SQLException
  {
    c.checkUsable();
    synchronized (c.db) {
      // The locator handed out by dequeue is the message id itself, unlike an Oracle LOB locator,
      // which is an opaque value of its own. It resolves only while that message is still stored
      // in a sharded queue.
      for (Queue q : c.db.queues.values())
        if (q.isSharded())
          for (Message m : q.messages)
            if (Arrays.equals(m.id, locator) && m.payload instanceof byte[])
              return new BlobImpl((byte[]) m.payload);
    }
    throw Errors.error(22275, "invalid LOB locator specified");
  }

  /** The JMS part of a stored message: type code and the two strings as stored. */
  static JMSMessagePropertiesImpl jmsProperties(Message m)
  {
    JMSMessagePropertiesImpl j = new JMSMessagePropertiesImpl();
    int code = (Integer) m.extra.getOrDefault(TYPE, 100);
    for (JMSMessageType t : JMSMessageType.values())
      if (t.getCode() == code)
        j.setJMSMessageType(t);
    j.setHeaderProperties((String) m.extra.get(HEADER));
    j.setUserProperties((String) m.extra.get(USER));
    return j;
  }

  /** Copies the queueing properties the sender set (priority to recipients) into {@code e}. */
  static void takeProperties(MessageStore.Enqueue e, AQMessageProperties p) throws SQLException
  {
    e.priority = p.getPriority();
    e.delay = p.getDelay();
    e.expiration = p.getExpiration();
    e.correlation = p.getCorrelation();
    e.exceptionQueue = p.getExceptionQueue();
    e.sender = agent(p.getSender());
    AQAgent[] to = (p instanceof AQMessagePropertiesImpl) ? ((AQMessagePropertiesImpl) p).getRecipientList() : null;
    if (to != null) {
      e.recipients = new ArrayList<>();
      for (AQAgent a : to)
        e.recipients.add(agent(a));
    }
  }

  /** The queueing properties of a message as a consumer found it. */
  static AQMessagePropertiesImpl properties(Message m, int state, int attempts) throws SQLException
  {
    AQMessagePropertiesImpl p = new AQMessagePropertiesImpl();
    p.setPriority(m.priority);
    p.setDelay(m.delay);
    p.setExpiration(m.expiration);
    p.setCorrelation(m.correlation);
    p.setExceptionQueue(m.exceptionQueue);
    if (m.sender != null)
      p.setSender(new AQAgentImpl(m.sender.name(), m.sender.address(), m.sender.protocol()));
    p.setDequeueAttemptsCount(attempts);
    p.setPreviousQueueMessageId(m.originalId);
    p.setEnqueueTime(m.enqueueTime);
    p.setState(AQMessageProperties.MessageState.values()[state]);
    return p;
  }

  private static Agent agent(AQAgent a) throws SQLException
  {
    return (a == null) ? null : new Agent(a.getName(), a.getAddress(), a.getProtocol());
  }

  /** The user-property string with one more entry, JMS_OracleMessageLength (a long), at its end. */
  private static String withLength(String props, long length)
  {
    String s = (props == null || props.isBlank()) ? "0" : props;
    int comma = s.indexOf(',');
    int count = Integer.parseInt((comma < 0 ? s : s.substring(0, comma)).trim());
    String v = Long.toString(length);
    return (count + 1) + (comma < 0 ? "" : s.substring(comma)) + "," + LENGTH_PROPERTY.length() + ","
        + LENGTH_PROPERTY + ",24," + v.length() + "," + v;
  }

  // ---------------------------------------------------------------- conditions

  /** tab.user_data.header.* of a sharded message: JMSType from the header string, JMSX* from the user properties. */
  static Object column(Message m, String name)
  {
    switch (name) {
      case "tab.user_data.header.type": return value(entries((String) m.extra.get(HEADER)).get("JMSType"));
      case "tab.user_data.header.userid": return property(m, "JMSXUserID");
      case "tab.user_data.header.appid": return property(m, "JMSXAppID");
      case "tab.user_data.header.groupid": return property(m, "JMSXGroupID");
      case "tab.user_data.header.groupseq": return property(m, "JMSXGroupSeq");
      default: return null;
    }
  }

  /**
   * A user property: Boolean (type 20), a number (21-26) or a String; JMS_OracleDeliveryMode,
   * unless set, is the header's JMSDeliveryMode as 2 (PERSISTENT) or 1.
   */
  static Object property(Message m, String name)
  {
    String[] e = entries((String) m.extra.get(USER)).get(name);
    if (e == null && name.equals("JMS_OracleDeliveryMode")) {
      String mode = (String) value(entries((String) m.extra.get(HEADER)).get("JMSDeliveryMode"));
      return mode == null ? null : BigDecimal.valueOf(mode.equals("PERSISTENT") ? 2 : 1);
    }
    return value(e);
  }

  private static Object value(String[] e)
  {
    if (e == null)
      return null;
    switch (e[0]) {
      case "20": return Boolean.valueOf(e[1].equals("1"));
      case "21": case "22": case "23": case "24": case "25": case "26":
        try {
          return new BigDecimal(e[1]);
        } catch (NumberFormatException nan) {
          return Double.valueOf(e[1]);
        }
      default: return e[1];
    }
  }

  /** name → {type code, value text} of a header or user-property string; a malformed rest is ignored. */
  static Map<String, String[]> entries(String s)
  {
    Map<String, String[]> out = new LinkedHashMap<>();
    if (s == null)
      return out;
    try {
      int at = s.indexOf(',');
      int n = (at < 0) ? 0 : Integer.parseInt(s.substring(0, at).trim());
      for (int i = 0; i < n; i++) {
        int c = s.indexOf(',', ++at);
        int len = Integer.parseInt(s.substring(at, c));
        String name = s.substring(c + 1, c + 1 + len);
        at = c + 2 + len;
        c = s.indexOf(',', at);
        String type = s.substring(at, c);
        at = c + 1;
        c = s.indexOf(',', at);
        len = Integer.parseInt(s.substring(at, c));
        out.put(name, new String[] { type, s.substring(c + 1, c + 1 + len) });
        at = c + 1 + len;
      }
    } catch (RuntimeException malformed) {
      // keep what was read
    }
    return out;
  }
}
