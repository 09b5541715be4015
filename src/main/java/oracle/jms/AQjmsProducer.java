package oracle.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageEOFException;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import oracle.AQ.AQOracleAgent;
import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleOpaque;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQFactory;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSEnqueueOptions;
import oracle.jdbc.internal.JMSFactory;
import oracle.jdbc.internal.JMSMessage;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.sql.ANYDATA;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;

/**
 * Holds the session, an optional fixed destination and per-producer defaults that the overloads
 * without explicit mode, priority or time to live read. The type field gates entry points: the
 * destination-less send and bulkSend overloads accept types 10 and 30, the destination-less
 * publish overloads accept only 20, getQueue needs 10 and getTopic needs 20.
 */
public class AQjmsProducer extends AQjmsObject implements MessageProducer
{
  // The Jms Session associated with this Producer.
  AQjmsSession           jms_sess;

  // The Destination associated with this Producer.
  AQjmsDestination       prod_dest;

  // The type of producer: 10 queue sender, 20 topic publisher, 30 generic producer
  int                    type;

  /**
   * Holds whatever setDisableMessageID last stored; getDisableMessageID returns it unchanged, and
   * the constructor starts it at true.
   */
  boolean                msgid_enabled;

  /**
   * Holds whatever setDisableMessageTimestamp last stored; getDisableMessageTimestamp returns it
   * unchanged, and the constructor starts it at true.
   */
  boolean                timestamp_enabled;

  /**
   * Default priority for overloads that take none and for bulkEnqueue when no priorities array is
   * given. In compliant sessions jdbcEnqueue, the non-sharded enqueue path and the bulk property
   * builder pass a JMS-body message's priority through AQjmsMessage.toJMSPriority before it
   * reaches AQ.
   */
  int                    m_priority;

  /**
   * Default time to live in milliseconds. The enqueue paths treat both 0 and -1 as no expiration,
   * giving AQ -1 seconds and JMSExpiration 0; any other value is divided by 1000 for AQ, e.g. 2500
   * gives 2 seconds.
   */
  long                   m_timetolive;
  
  /**
   * Default JMS delivery mode, 2 for persistent or 1 for non-persistent; setDeliveryMode refuses
   * anything else, and deliveryModeFromJMSToAQ maps it to the AQ mode at enqueue time.
   */
  int                    del_mode;  

  // User specific transformation
  private String         transfxm;

  /**
   * Taken once at construction; jdbcEnqueue, jdbcEnqueueSh, enqueue and bulkEnqueue stamp it as
   * the JMS_OracleConnectionID string property on non-ADT messages whose destination is a topic.
   */
  private String         connection_id;

  /**
   * Package-private, so producers are built inside this package from a session, a destination that
   * may be null for a producer naming its destination per call, and the type code.
   */
  AQjmsProducer(AQjmsSession jms_sess, AQjmsDestination prod_dest, int type)
    throws JMSException
  {
    super("Producer", jms_sess);

    this.jms_sess = jms_sess;

    this.prod_dest = prod_dest;

    this.type = type;

    // persistent delivery
    del_mode = 2;

    // A compliant session starts at priority 4, any other at 1; setPriority can change it later.
    m_priority = jms_sess.getCompliant() ? 4 : 1;

    // -1: messages never expire
    m_timetolive = -1L;

    timestamp_enabled = true;

    msgid_enabled = true;
    
    transfxm = null;

    // Read once here, so each send reuses this id instead of asking the connection again.
    connection_id = jms_sess.jms_conn.getConnectionID();
    
    // Register this producer with its session.
    jms_sess.attach(this);
  }

  /**
   * Native enqueue used by enqueue for non-sharded destinations when the session has an OCI AQ
   * context and the message is neither ADT nor bound for an ANYDATA queue. enqueue passes the type
   * code from getTypeCodeOfJMSMessage, the generic-payload flag, visibility, AQ delivery mode,
   * expiration in seconds, recipients, the session's OCI handles and context and the
   * transformation, and reads the message id from the message object right after this call
   * returns.
   */
  private native void ocienq( String       queue_name,
                              Message      message,
                              int          mode,
                              boolean      impl,
                              int          pri,
                              int          vis,
                              int          del_mode,
                              long         exp_time,
                              AQjmsAgent[] recp_list,
                              long[]       handles,
                              long         ocictx,
                              String       transfxm)
    throws Exception;
    
  /**
   * Sharded counterpart of ocienq that also takes the JMS headers and user properties as strings
   * and the body as bytes; enqueue clears the write-LOB-later flag after it, so no separate LOB
   * write follows.
   */
  private native void ocienq2( String       queue_name,
                               Message      message,
                               int          mode,
                               boolean      impl,
                               int          pri,
                               int          vis,
                               int          del_mode,
                               long         exp_time,
                               AQjmsAgent[] recp_list,
                               long[]       handles,
                               long         ocictx,
                               String       transfxm,
                               String       jmsHeaders,
                               String       userProperties,
                               byte[]       bytesCont)
    throws Exception;

  // Methods
  public synchronized void setDisableMessageID(boolean b)
    throws JMSException
  {
    // Each accessor calls checkClosed first, giving it the accessor's name, before reading or
    // changing the field.
    checkClosed("setDisableMessageID");
    msgid_enabled = b;
  }

  public synchronized boolean getDisableMessageID()
    throws JMSException
  {
    checkClosed("getDisableMessageID");
    return msgid_enabled;
  }

  public synchronized void setDisableMessageTimestamp(boolean b)
    throws JMSException
  {
    checkClosed("setDisableMessageTimestamp");
    timestamp_enabled = b;
  }

  public synchronized boolean getDisableMessageTimestamp()
    throws JMSException
  {
    checkClosed("getDisableMessageTimestamp");
    return timestamp_enabled;
  }

  public synchronized void setDeliveryMode(int del_mode)
    throws JMSException
  {
    checkClosed("setDeliveryMode");
    // only PERSISTENT (2) and NON_PERSISTENT (1) are accepted
    if ((del_mode != 2) && (del_mode != 1))
      AQjmsError.throwEx(101, 
                         Integer.toString(del_mode));
    this.del_mode = del_mode;
  }

  public synchronized int getDeliveryMode()
    throws JMSException
  {
    checkClosed("getDeliveryMode");
    return del_mode;
  }

  public synchronized void setPriority(int m_priority)
    throws JMSException
  {
    checkClosed("setPriority");
    // Stored as given; in compliant sessions the non-sharded enqueue paths remap it for JMS-body
    // messages with AQjmsMessage.toJMSPriority before binding.
    this.m_priority = m_priority;
  }

  public synchronized int getPriority()
    throws JMSException
  {
    checkClosed("getPriority");
    return m_priority;
  }

  public synchronized void setTimeToLive(long m_timetolive)
    throws JMSException
  {
    checkClosed("setTimeToLive");
    this.m_timetolive = m_timetolive;
  }

  public synchronized long getTimeToLive()
    throws JMSException
  {
    checkClosed("getTimeToLive");
    return m_timetolive;
  }

  public synchronized Queue getQueue()
    throws JMSException
  {
    checkClosed("getQueue");
    // Only a type-10 producer reports its queue; types 20 and 30 both get error 107 naming
    // TopicPublisher.
    if (type == 10)
      return prod_dest;
    AQjmsError.throwEx(107, "TopicPublisher");
    // Reached only if throwEx returns; Java still needs a return statement after the call.
    return null;
  }
  
  // Set user defined transformation
  public synchronized void setTransformation(String transfxm)
  {
    // Unlike the other setters, this one and its getter do not call checkClosed. A non-null value
    // makes getAdtType use the transformation's source type, forces temporary LOBs in useTempLobs,
    // and is handed to jdbcEnqueue's options, the enqueue statement, the OCI calls and the array
    // statement.
    this.transfxm = transfxm;
  }
  
  // Get user defined transformation
  public synchronized String getTransformation()
  {
    return transfxm;
  }

  // Methods
  public synchronized void send(Message message)
    throws JMSException
  {
    // Accepts queue senders (10) and generic producers (30); the fixed destination's kind picks
    // the queue send or the topic publish, with the producer defaults and no sequence deviation,
    // relative id, immediate visibility or recipients.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "entry");

    checkClosed("send");
    if (type != 10 && type != 30)
      AQjmsError.throwEx(107, "TopicPublisher");

    // A missing fixed destination raises UnsupportedOperationException, which is unchecked, rather
    // than a JMSException.
    if (prod_dest == null)
      throw new UnsupportedOperationException("send is called without a valid Queue");

    if (prod_dest.isQueue())
      send(prod_dest, message, del_mode, m_priority, m_timetolive, null, null, false);
    else
      publish(prod_dest, message, del_mode, m_priority , m_timetolive, null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "exit");
  }

  public synchronized void send( Message message, int deliveryMode, int priority, 
                                 long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "entry");
    
    // Same routing as send(Message) but with the caller's values; any deliveryMode other than 2
    // maps to AQ buffered mode in deliveryModeFromJMSToAQ.
    checkClosed("send(msg,mode,prio,ttl)");
    if (type != 10 && type != 30)
      AQjmsError.throwEx(107, "TopicPublisher");
    if (prod_dest == null)
      throw new UnsupportedOperationException("send is called without a valid Queue");
    if (prod_dest.isQueue())
      send( prod_dest, message, deliveryMode, priority, timeToLive, 
            null, null, false);
    else
      publish( prod_dest, message, deliveryMode, priority, timeToLive, 
               null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "exit");
  }


  // Queue methods
  public synchronized void send(Queue queue, Message message)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");

    checkClosed("send(q,msg)");
    // No producer-type check is made here; a null queue makes the internal send fall back to the
    // fixed destination.
    send(queue, message, del_mode, m_priority, m_timetolive, null, null, false);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
  }


  public synchronized void send( Queue queue, Message message, int deliveryMode,
                                 int priority, long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");

    checkClosed("send(q,msg,mode,prio,ttl)");
    // The caller's mode, priority and time to live replace the producer defaults; everything else
    // matches send(Queue, Message).
    send( queue, message, deliveryMode, priority, timeToLive, 
          null, null, false);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
  }

  // AQjmsProducer bufferSend Queue
  public synchronized void bufferSend(Queue queue, Message message, int priority,
                                      long timeToLive)
    throws JMSException
  {
    // buffered messages are not allowed on sharded queues
    if (((AQjmsDestination)queue).isSharded())
    {
      AQjmsError.throwEx(244, "bufferSend");
    }
    
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferSend", "entry");

    checkClosed("send(q,msg,prio,ttl)");
    // Buffered send: JMS mode 1 maps to AQ buffered mode 2, and immediate true gives immediate
    // visibility, the one case in which the non-sharded JDBC and statement paths keep the buffered
    // mode instead of forcing persistent.
    send(queue, message, 1, priority, timeToLive, 
         null, null, true);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferSend", "exit");
  }

  // AQjmsProducer send for both queue and topic
  synchronized void send( Queue queue, Message message, int deliveryMode,
                          int priority, long timeToLive, Integer seq_deviation,
                          byte[] relative_msgid, boolean immediate)
    throws JMSException
  {
    // Common target of the queue send overloads: resolves the destination, then picks the enqueue
    // implementation. A null queue means the fixed destination, which must exist and have a queue
    // name (else 143); a given queue must have a queue name (143) and be an AQjmsDestination
    // (125).
    AQjmsDestination dest_queue = null;

    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-main", "entry");

    checkClosed("send(q,msg,mode,prio,ttl,dev..)");
    if (message == null)
      AQjmsError.throwEx(133);
    if (queue == null)
    {
      if ((prod_dest == null) || (prod_dest.getQueueName() == null))
      {
        AQjmsError.throwInvalidDestEx(143);
      }
      else
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "prod_dest: " + 
                 prod_dest.getCompleteName());
        dest_queue = prod_dest;
      }
    }
    else if (queue.getQueueName() == null)
    {
      AQjmsError.throwInvalidDestEx(143);
    }
    else
    {
      if (queue instanceof AQjmsDestination)
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "queue: " + 
                 ((AQjmsDestination) queue).getCompleteName());
        dest_queue = (AQjmsDestination) queue;
      }
      else
      {
        AQjmsError.throwInvalidDestEx(125);
      }
    }

    AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "dest_queue: " + 
            dest_queue.getCompleteName());

    // call JDBC enqueue if so configured and driver is thin;
    // XMLType payloads always go through the statement based enqueue
    if (AQjmsConstants.useJdbcAQ() && jms_sess.getDriver().equalsIgnoreCase("thin") &&
       !isXMLType(message))
    {
        // jdbcEnqueueSh takes no sequence deviation or relative message id, so those arguments are
        // dropped on the sharded branch and kept for jdbcEnqueue; a queue send passes no recipient
        // list to either.
        if (dest_queue.isSharded())
        { 
          jdbcEnqueueSh(dest_queue,  message, deliveryMode,
                      priority, timeToLive, immediate, null);      
        }
        else
        {
          jdbcEnqueue(dest_queue,  message, deliveryMode,
                      priority, timeToLive, seq_deviation, relative_msgid, immediate, null);
        }
    }
    else
        enqueue( dest_queue,  message, deliveryMode, priority, 
          timeToLive, seq_deviation, relative_msgid, immediate, null);
        
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-main", "exit");
  }
  
  /**
   * Detects an XMLType payload by comparing the payload's runtime class name with
   * oracle.xdb.XMLType, so that class does not have to be loaded here and a subclass would not
   * match; non-ADT messages give false at once.
   */
  private boolean isXMLType(Message message) throws JMSException
  {
    if (!(message instanceof AQjmsAdtMessage))
       return false;
    Object payload = ((AQjmsAdtMessage)message).getAdtPayload();
  
    if (payload.getClass().getName().equals("oracle.xdb.XMLType"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  // get adt type for the destination; consider transformation
  private String getAdtType(AQjmsDestination dest) throws JMSException
  {
    // With a transformation the message is checked and built against the transformation's source
    // type looked up through AQjmsUtil instead of the queue's payload type; e.g. a text message
    // can target a queue of another type when that source is SYS.AQ$_JMS_TEXT_MESSAGE.
    if (transfxm == null)
    {
      // no transformation defined
      return dest.getAdtType();
    }
    else
    {
      // get the source type for transformation defined
      return AQjmsUtil.getTransType(jms_sess.getDBConnection(), 
                                           dest, transfxm).getSourceType();
    }
  }

  // Return true if using temporary lobs; temp lobs are also forced when a
  // transformation is defined or for immediate visibility.
  private boolean useTempLobs(boolean immediate)
  {
    // Example: a session that does not use temp LOBs, no transformation and immediate false gives
    // false; setting any transformation or sending with immediate true gives true.
    return (jms_sess.toUseTempLobs() || (transfxm != null) || immediate);
  }
  
  // AQ JDBC enqueue
  synchronized void jdbcEnqueue( AQjmsDestination queue,
                                 Message     message,
                                 int         mode,
                                 int         pri,
                                 long        exp,
                                 Integer     seq_dev,
                                 byte[]      rel_msgid,
                                 boolean     temp_lob,
                                 AQjmsAgent[] agent)
    throws JMSException
  {
    // Enqueues one message to a non-sharded destination through the JDBC AQ API, in this order:
    // convert and check the message, stamp properties and the timestamp, take the lock, fill AQ
    // message properties and enqueue options, build the payload object, enqueue, write any
    // deferred LOB, set the send headers, then commit outside a transaction. The temp_lob argument
    // carries the caller's immediate flag, and the progress marker tells the finally block whether
    // a half-written message must be rolled back or purged.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.jdbcEnqueue", "entry");
  
    // mark the progress so we know how to recover when problems occur
    String progress = "START";
    
    if (message == null)
      AQjmsError.throwEx(133);
    if (queue == null)
      AQjmsError.throwEx(127);

    // A foreign message is copied into a new AQjms message while an AQjmsMessage comes back as the
    // same object, so jmsmsg and message differ only after a conversion.
    AQjmsMessage jmsmsg = (AQjmsMessage) convertForeignMessage(jms_sess, message);
    // Streaming enqueue is only supported on sharded queues
    if ( (jmsmsg.getInputStream() != null) && !queue.isSharded())
    {
        // A message with an input stream is refused on non-sharded destinations with error 245,
        // before the lock is taken.
        AQjmsError.throwInvalidDestEx(245);
    }
    
    byte[] msgid = null;

    try
    {
      // Get the adt_type of the queue to decide on expected message type
      String adt_type = getAdtType(queue);
  
      // If header only copy to SYS.AQ$_JMS_XXX_MESSAGE is done here.
      if (jmsmsg.isHeaderOnly())
      {
        // A header-only message is replaced by a new typed message matching the queue type, so
        // jmsmsg is no longer the caller's object and the send headers are copied back at the end.
        jmsmsg = (AQjmsMessage)convertHeaderMessage(jmsmsg, adt_type);
        jmsmsg.setStringProperty2("JMS_OracleHeaderOnly", "yes");
      }
  
      // Check that JMS Message is of type expected by adt type
      checkMessageType(adt_type, jmsmsg, false);
  
      // Set delivery mode property; not done for ADT messages
      if (!(jmsmsg instanceof AQjmsAdtMessage))
      {
        // Recorded as a string, e.g. "2" for a persistent send; ADT messages carry no such
        // property.
        jmsmsg.setStringProperty2("JMS_OracleDeliveryMode", 
                                       "" + mode);
      }
      // If the destination is a topic, set the connection id property
      if (queue.isTopic())
      {
        if (!(jmsmsg instanceof AQjmsAdtMessage))
        {
          jmsmsg.setStringProperty2("JMS_OracleConnectionID", 
                                         connection_id);
        }
      }
      // Set JMSTimestamp
      long process_time = System.currentTimeMillis();
      // The same process_time later gives JMSExpiration, so the timestamp and expiration of one
      // send share one clock reading.
      jmsmsg.setJMSTimestamp(process_time);
  
      // Only one enqueue at a time
      if (!lock("jdbcEnqueue", -1))
        AQjmsError.throwEx(122);
  
      OracleConnection oc = (OracleConnection) jms_sess.getDBConnection();

      // Form the message header info for non-ADT messages.
      if (!(jmsmsg instanceof AQjmsAdtMessage))
      {
        AQjmsMessageHeaderExt mhdr = jmsmsg.getMessageHeaderExt();
        // Without a reply-to, an agent with a single-space name, null address and protocol 0 is
        // set, so the header sent here has one.
        if (mhdr.getReplyto() == null)
           mhdr.setReplyto(new AQjmsAgent(" ", null, 0));
        AQjmsConnection conn = jms_sess.getJmsConnection();
        // The user id is the JMS connection's user name, or null when the session has no JMS
        // connection.
        mhdr.setUserid( (conn == null) ? null : conn.getUserName());
        // Convert the hashtable of extra properties to AQ$_PROPERTY type
        mhdr.setProperties(
              AQjmsMessage.convertHashtableToPropertyList(
            jmsmsg.getPropertiesHashtable()));
      }
  
      // Create JDBC enqueue options and message properties
      String queue_name = queue.getCompleteName();
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "destination Name: " + queue_name); 
      AQMessageProperties mprops = AQFactory.createAQMessageProperties();
      // Delay and exception queue come from the message itself, not from producer state.
      mprops.setDelay(jmsmsg.getDelay());
      mprops.setExceptionQueue(jmsmsg.getExceptionQueue());
      // Compute AQ priority if JMS-compliant mode
      if (jmsmsg.isJMSBody() && jms_sess.getCompliant())
        pri = AQjmsMessage.toJMSPriority(pri);
      // pri may have been remapped just above; the same value later becomes the message's
      // JMSPriority.
      mprops.setPriority(pri);
      mprops.setCorrelation(jmsmsg.getJMSCorrelationID());
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "set correlation: " + jmsmsg.getJMSCorrelationID()); 
      // A sender id on the message is copied field by field into a fresh AQAgent; without one AQ
      // gets no sender.
      AQjmsAgent sender_id = jmsmsg.getSenderID();  
      if (sender_id != null)
      {
        AQAgent s_agent = AQFactory.createAQAgent();
        s_agent.setName(sender_id.getName());
        s_agent.setAddress(sender_id.getAddress());  
        s_agent.setProtocol(sender_id.getProtocol());
        mprops.setSender(s_agent);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", 
              "set sender_name: " + sender_id.getName() +
              "\nset sender_addr: " + sender_id.getAddress() + 
              "\nset sender_protocol: " + sender_id.getProtocol());  
      } 
  
      // Check if recipient list is specified
      if(agent != null && agent.length > 0)
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", 
                   "recipient list specified");           
        // Recipients are copied into new AQAgents in the same order; a null or empty array leaves
        // AQ's recipient list unset.
        AQAgent[] r_agents = new AQAgent[agent.length];
        for (int index = 0; index < agent.length; index++)
        {
          r_agents[index] = AQFactory.createAQAgent();
          r_agents[index].setAddress(agent[index].getAddress());
          r_agents[index].setName(agent[index].getName());
          r_agents[index].setProtocol(agent[index].getProtocol());
        } 
        mprops.setRecipientList(r_agents); 
      }
      else
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", 
                    "recipient list not specified"); 
      }
      
      // Process expiration (seconds, -1 for none)
      int expire_sec = 0;
      // Example: exp 90500 ms gives 90 s, exp 999 ms gives 0 s, and exp 0 or -1 gives -1.
      if (exp != 0L && exp != -1L)
        expire_sec = (int) (exp / 1000);
      else
        expire_sec = -1;
      mprops.setExpiration(expire_sec);
      
      AQEnqueueOptions enq_opt = new AQEnqueueOptions();
  
      // Set the return msgid to true
      enq_opt.setRetrieveMessageId(true);
  
      // visibility: 1 immediate, 2 on commit
      int visibility = 0;
  
      // temp_lob true (immediate) gives visibility 1 and false gives 2; AQjmsConstants turns the
      // number into the JDBC visibility enum.
      if (temp_lob)
        visibility = 1;
      else
        visibility = 2;
      enq_opt.setVisibility(AQjmsConstants.toEnqueueVisibilityEnum(visibility));  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "visibility: " + visibility);         
  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "JMS delivery mode: " + mode);
      // Example: JMS mode 2 maps to AQ 1 whatever the visibility, while JMS mode 1 maps to AQ 2
      // and is forced back to 1 below unless the send is immediate.
      int aq_del_mode = deliveryModeFromJMSToAQ(mode);
  
      // Only immediate visibility allows buffered delivery; otherwise persistent
      if(!temp_lob)
        aq_del_mode = 1;
  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "AQ delivery mode: " + aq_del_mode);  
      enq_opt.setDeliveryMode(
                AQjmsConstants.toEnqueueDeliveryModeEnum(aq_del_mode)
      );
  
      // set transformation
      if (transfxm  != null)
      {
        // The options carry the transformation only when one is set; getAdtType already used it to
        // choose the expected source type.
        enq_opt.setTransformation(transfxm);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", "set transformation: " + transfxm);
      }
  
      // sequence deviation and relative message id
      if( seq_dev != null)
      {
        // The deviation goes through AQjmsConstants.toSequenceDeviationEnum; a relative message id
        // is applied only together with a deviation.
        enq_opt.setSequenceDeviation(AQjmsConstants.toSequenceDeviationEnum(seq_dev));
        if ( rel_msgid != null)
          enq_opt.setRelativeMessageId(rel_msgid);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueue", 
                   "set seq_deviation: " + seq_dev +
                   "\nset relative_msgid: " + rel_msgid);
      }

      // Build the payload object
      Object jdbc_object = null;
      // ADT payloads must implement OracleData, CustomDatum or ORAData, tried in that order, so a
      // payload implementing several is converted with toJDBCObject; a null payload raises 104 and
      // any other type 129.
      if (jmsmsg instanceof AQjmsAdtMessage)
      {
        Object  co_payload = ((AQjmsAdtMessage) jmsmsg).getAdtPayload();
        if (co_payload == null)
          AQjmsError.throwEx(104);
  
        if (co_payload instanceof OracleData)
        {
          // Get from user defined OracleData
          jdbc_object = ((OracleData) co_payload).toJDBCObject(oc);
        }
        else if (co_payload instanceof CustomDatum)
          // Get from user defined CustomDatum
          jdbc_object = ((CustomDatum) co_payload).toDatum(
                       (oracle.jdbc.driver.OracleConnection) oc);
        else if (co_payload instanceof ORAData)
          // Get from user defined ORAData
          jdbc_object = ((ORAData) co_payload).toDatum(oc);
        else
        {
          AQjmsError.throwEx(129);
        }
      }
      else if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        // Generic-type queues get the container from getGenMessageCont and other queues the typed
        // container from getMessageCont; both use temp LOBs when useTempLobs says so and are
        // converted with the connection.
        jdbc_object = jmsmsg.getGenMessageCont(jms_sess, useTempLobs(temp_lob), 
              false).toJDBCObject(oc);
      }
      else 
      {
        jdbc_object = jmsmsg.getMessageCont(jms_sess, useTempLobs(temp_lob), 
                          false).toJDBCObject(oc);
      }       

      // User properties are checked after the payload is built and before anything is enqueued.
      jmsmsg.validateUserProperties();

      // Enqueue the Message
      AQMessage oramessage = AQFactory.createAQMessage(mprops);

      // Set type data
      if (adt_type.equalsIgnoreCase("SYS.ANYDATA") || (jdbc_object instanceof OracleOpaque))
      {
        // ANYDATA queues and opaque results are wrapped with ANYDATA.convertDatum; any other
        // result must be an OracleStruct.
        oramessage.setPayload(ANYDATA.convertDatum((Datum)jdbc_object));
      }
      else
      {
        oramessage.setPayload((OracleStruct) jdbc_object);
      }
      // The progress marker moves START, MESSAGE_INSERTED, LOB_WRITTEN, SEND_COMPLETED; only a
      // failure between this enqueue and the LOB write leaves it at MESSAGE_INSERTED, the one
      // state the finally block repairs.
      oc.enqueue(queue_name, enq_opt, oramessage);
      progress = "MESSAGE_INSERTED";
      // msgid is kept for purgeEmptyMessage in case the LOB write that follows fails.
      msgid = oramessage.getMessageId();

      // check if Write LOB later. If yes, write LOB.
      if (jmsmsg.getWriteLobLater())
      {
        // Deferred LOB content is written after the row exists, keyed by the queue table name and
        // the new message id, with the ANYDATA flag passed through.
        jmsmsg.writeLob(jms_sess, queue.getCompleteTableName(), oramessage.getMessageId(), 
                        adt_type.equalsIgnoreCase("SYS.ANYDATA"));
      }
  
      progress = "LOB_WRITTEN";
  
      // set the JMSMessageID, the same as AQ
      jmsmsg.setJMSMessageID(oramessage.getMessageId());
  
      // Set all other JMS headers to the values used for this send.
      jmsmsg.setJMSDestination(queue);
      
      jmsmsg.setJMSDeliveryMode(mode);
      
      // Here JMSExpiration is process_time plus the full time to live in milliseconds, e.g. 1000 +
      // 2500 = 3500; 0 or -1 gives 0.
      if (exp != 0L && exp != -1L)
        jmsmsg.setJMSExpiration(process_time + exp);
      else
        jmsmsg.setJMSExpiration(0);
          
      jmsmsg.setJMSPriority(pri);

      // Copy the send headers to the message passed in by the user
      if (message != jmsmsg)
        copyAQjmsMessageSendHeaders(jmsmsg, message);

      // Outside a transaction the session commits right after the headers are set; inside one the
      // enqueue waits for the caller's commit.
      progress = "SEND_COMPLETED";
      // Call commit in autocommit mode
      if (!jms_sess.isInTransactionRechecked())
        jms_sess.forceCommit();
    }
    catch (SQLException cause)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.jdbcEnqueue", cause);
      // SQL error 24033 is swallowed without raising; every other SQL error is wrapped in
      // AQjmsException, and other exception types pass through to the finally block unchanged.
      if (cause.getErrorCode() != 24033)
         throw new AQjmsException(cause);
    }
    finally
    {
      // checking progress to decide if error recovery is needed
      try
      {
        // Recovery runs only when the row was inserted but the LOB write did not finish: outside a
        // transaction everything is rolled back, inside one the incomplete message is purged by id
        // and a failed purge marks the session inconsistent. Errors here are swallowed so they do
        // not replace the exception already in flight.
        if (progress.equals("MESSAGE_INSERTED"))
        {
          // in autocommit we have to abort 
          if (!jms_sess.isInTransactionRechecked())
            jms_sess.forceRollback();
          else {
            // a rollback does not undo the empty message, so purge it
            if (!purgeEmptyMessage(queue.getCompleteName(), msgid))
              jms_sess.setConsistency(false);
          }
        }
      }
      catch(Throwable th) { }

      // messageSendCallback(false) runs in finally; if it reports a truncated temporary LOB, the
      // session's cached temp BLOB or CLOB, chosen by isBlob, is dropped.
      try { jmsmsg.messageSendCallback(false); }
      catch(AQjmsTempLobTruncateException tlte)
      {
        if (tlte.isBlob())
          jms_sess.cachedTempBlob = null;
        else
          jms_sess.cachedTempClob = null;
      } catch(Throwable th) { }

      // The lock is released last, after recovery and the callback, and any error from unlock is
      // ignored.
      try { unlock("jdbcEnqueue"); }
      catch(Throwable th) { }

      AQjmsOracleDebug.trace(3, "AQjmsProducer.jdbcEnqueue", "exit");
    }
  }

  /**
   * Enqueues one message to a sharded destination through the JDBC JMS enqueue, sending JMS
   * headers and user properties as strings and the body as bytes or a stream. Compared with
   * jdbcEnqueue it does no type check, header-only conversion, delivery-mode property, priority
   * remap, transformation or sequence deviation, keeps AQ buffered mode for non-persistent sends
   * whatever the visibility, and has no progress-based recovery; streams are closed in finally
   * together with the lock release.
   */
  private synchronized void jdbcEnqueueSh( AQjmsDestination queue,
                                 Message     message,
                                 int         mode,
                                 int         pri,
                                 long        exp,
                                 boolean     temp_lob,
                                 AQjmsAgent[] agent)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.jdbcEnqueueSh", "entry");
  
    if (message == null)
      AQjmsError.throwEx(133);
    if (queue == null)
      AQjmsError.throwEx(127);

    // convert foreign message to AQjmsMessage
    AQjmsMessage jmsmsg = (AQjmsMessage) convertForeignMessage(jms_sess, message);

    // Both references start null so finally closes only streams that were actually obtained.
    InputStream is = null;
    PushbackInputStream pis = null;
    
    try
    {
      // If the destination is a topic, set the connection id property
      if (queue.isTopic())
      {
        if (!(jmsmsg instanceof AQjmsAdtMessage))
        {
          jmsmsg.setStringProperty2("JMS_OracleConnectionID", 
                                         connection_id);
        }
      }

      // Set JMSTimestamp
      long process_time = System.currentTimeMillis();
      // Stamped before the lock; JMSExpiration below adds the time to live to this same value.
      jmsmsg.setJMSTimestamp(process_time);
  
      // get locks for coordination
      if (!lock("jdbcEnqueueSh", -1))
        AQjmsError.throwEx(122);
        
      // get connection
      oracle.jdbc.internal.OracleConnection oc = (oracle.jdbc.internal.OracleConnection) jms_sess.getDBConnection();

      // Form the message header info for non-ADT messages.
      if (!(jmsmsg instanceof AQjmsAdtMessage))
      {
        // Only reply-to and user id are set here; the property hashtable is not converted into the
        // header, since user properties travel separately through getUserProperties.
        AQjmsMessageHeaderExt mhdr = jmsmsg.getMessageHeaderExt();
        if (mhdr.getReplyto() == null)
           mhdr.setReplyto(new AQjmsAgent(" ", null, 0));
        AQjmsConnection conn = jms_sess.getJmsConnection();
        mhdr.setUserid( (conn == null) ? null : conn.getUserName());
      }
  
      // Create JDBC enqueue options and message properties      
      String queue_name = queue.getCompleteName();
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "destination Name: " + queue_name); 
      AQMessageProperties mprops = AQFactory.createAQMessageProperties();

      // delay, exception queue and priority are set directly on the message properties
      mprops.setDelay(jmsmsg.getDelay());
      mprops.setExceptionQueue(jmsmsg.getExceptionQueue());
      // The priority is passed as given; this path has no compliant-mode remap.
      mprops.setPriority(pri);

      mprops.setCorrelation(jmsmsg.getJMSCorrelationID());
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "set correlation: " + jmsmsg.getJMSCorrelationID()); 
      AQjmsAgent sender_id = jmsmsg.getSenderID();  
      if (sender_id != null)
      {
        AQAgent s_agent = AQFactory.createAQAgent();
        s_agent.setName(sender_id.getName());
        s_agent.setAddress(sender_id.getAddress());  
        s_agent.setProtocol(sender_id.getProtocol());
        mprops.setSender(s_agent);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", 
              "set sender_name: " + sender_id.getName() +
              "\nset sender_addr: " + sender_id.getAddress() + 
              "\nset sender_protocol: " + sender_id.getProtocol());  
      } 
  
      // Check if recipient list is specified
      if(agent != null && agent.length > 0)
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", 
                   "recipient list specified");           
        AQAgent[] r_agents = new AQAgent[agent.length];
        for (int index = 0; index < agent.length; index++)
        {
          r_agents[index] = AQFactory.createAQAgent();
          r_agents[index].setAddress(agent[index].getAddress());
          r_agents[index].setName(agent[index].getName());
          r_agents[index].setProtocol(agent[index].getProtocol());
        } 
        mprops.setRecipientList(r_agents); 
      }
      else
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", 
                    "recipient list not specified"); 
      }
      
      // Process expiration (seconds, -1 for none)
      int expire_sec = 0;
      // Same seconds conversion as jdbcEnqueue, e.g. 60000 ms gives 60 and 0 or -1 gives -1.
      if (exp != 0L && exp != -1L)
        expire_sec = (int) (exp / 1000);
      else
        expire_sec = -1;
      mprops.setExpiration(expire_sec);
      
      JMSEnqueueOptions enq_opt = new JMSEnqueueOptions();

      // Always return msgid
      enq_opt.setRetrieveMessageId(true);
  
      // visibility: 1 immediate, 2 on commit
      int visibility = 0;
      if (temp_lob)
        visibility = 1;
      else
        visibility = 2;
      enq_opt.setVisibility(AQjmsConstants.toJmsEnqueueVisibilityEnum(visibility));  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "visibility: " + visibility);         
  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "JMS delivery mode: " + mode);
      // Unlike jdbcEnqueue, the mapped AQ mode is not forced to persistent for on-commit
      // visibility, so a non-persistent send keeps AQ mode 2.
      int aq_del_mode = deliveryModeFromJMSToAQ(mode);
  
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "AQ delivery mode: " + aq_del_mode);  
      enq_opt.setDeliveryMode(
                AQjmsConstants.toJmsEnqueueDeliveryModeEnum(aq_del_mode)
      );
  
      // Set JMS message properties
      JMSMessageProperties jmsmsgprops = JMSFactory.createJMSMessageProperties();
      // User properties and JMS headers are serialized by the message, and getJmsHeaders receives
      // the delivery mode used for this send.
      String userProps = jmsmsg.getUserProperties();
      jmsmsgprops.setUserProperties(userProps);
      String jmsHeaders = jmsmsg.getJmsHeaders(mode);
      jmsmsgprops.setHeaderProperties(jmsHeaders);
      // The type enum comes from getTypeEnumOfJMSMessage, which tests the concrete AQjms
      // subclasses before the base class.
      JMSMessageProperties.JMSMessageType jmsMsgType = getTypeEnumOfJMSMessage(jmsmsg);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "JMSMessageType: " + jmsMsgType);
      jmsmsgprops.setJMSMessageType(jmsMsgType);

      JMSMessage jmsmsgmessage = JMSFactory.createJMSMessage(jmsmsgprops);

      // Set payload
      if ( (jmsmsg != null) &&
           (jmsmsg.getInputStream() != null) )
      {
        // streaming is not allowed for non-persistent messages
        if (mode == 1)
        {
          // A streamed body is refused for JMS non-persistent mode 1 with error 247.
          AQjmsError.throwEx(247);
        }

        // a streamed message must not carry body content of its own
        if (jmsmsg.getBytesCont() != null)
        {
          // A streamed BytesMessage must have an empty own body and a streamed StreamMessage may
          // hold at most 4 own bytes; more raises 251, e.g. a StreamMessage with 6 body bytes is
          // refused.
          if (jmsmsg instanceof BytesMessage && jmsmsg.getBytesCont().length > 0)
          {
            AQjmsError.throwEx(251);
          }
          
          if (jmsmsg instanceof StreamMessage && jmsmsg.getBytesCont().length > 4)
          {
            AQjmsError.throwEx(251);
          }
        }

        is = jmsmsg.getInputStream();

        try
        {
          // A one-byte pushback lets the code peek at the stream: -1 means empty, otherwise the
          // byte is unread so the enqueue reads the stream from its first byte.
          pis = new PushbackInputStream(is, 1);
          int val = pis.read();
          if (val == -1)
          {
            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "Streaming Enqueue with empty inputstream");
            // For an empty stream only a StreamMessage with exactly 4 own bytes gets them as
            // payload; otherwise no payload is set.
            if ( (jmsmsg instanceof StreamMessage) && (jmsmsg.getBytesCont().length == 4) )
            {
              jmsmsgmessage.setPayload(jmsmsg.getBytesCont());
            }
          }
          else
          {
            pis.unread(val);

            AQjmsOracleDebug.trace(5, "AQjmsProducer.jdbcEnqueueSh", "Streaming Enqueue");

            // The pushback wrapper, not the raw stream, becomes the payload because it still holds
            // the peeked byte.
            jmsmsgmessage.setPayload(pis);
          }
        } catch (IOException e)
        {
          // unlocking happens in finally
          AQjmsError.throwEx(157, e);
        }
      }
      else
      {
        // Without a stream the message's bytes content is the payload.
        jmsmsgmessage.setPayload(jmsmsg.getBytesCont());
      }
      
      // call jdbc enqueue
      oc.jmsEnqueue(queue_name, enq_opt, jmsmsgmessage, mprops);
      // The id is read from the JDBC message after jmsEnqueue returns and becomes the
      // JMSMessageID.
      jmsmsg.setJMSMessageID(jmsmsgmessage.getMessageId());
      
      // Set all other JMS headers to the values used for this send.
      jmsmsg.setJMSDestination(queue);
      jmsmsg.setJMSDeliveryMode(mode);
      // Same expiration rule as jdbcEnqueue: process_time plus the full time to live, or 0.
      if (exp != 0L && exp != -1L)
        jmsmsg.setJMSExpiration(process_time + exp);
      else
        jmsmsg.setJMSExpiration(0);
      jmsmsg.setJMSPriority(pri);

      // Copy the send headers to the message passed in by the user
      if (message != jmsmsg)
        copyAQjmsMessageSendHeaders(jmsmsg, message);

      // Call commit in autocommit mode
      if (!jms_sess.isInTransactionRechecked())
        jms_sess.forceCommit();
    }
    catch (SQLException cause)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.jdbcEnqueueSh", cause);
      // As in jdbcEnqueue, error 24033 is swallowed and other SQL errors are wrapped.
      if (cause.getErrorCode() != 24033)
         throw new AQjmsException(cause);
    }
    finally
    {
      // unlock
      try { unlock("jdbcEnqueueSh"); }
      catch(Throwable th) { }
      
      try
      {
        // Both the original stream and its pushback wrapper are closed; an IOException while
        // closing is ignored.
        if (is != null)
          is.close();
        if (pis != null)
          pis.close();
      } catch (IOException e) { /* ignore */ }
      AQjmsOracleDebug.trace(3, "AQjmsProducer.jdbcEnqueueSh", "exit");
    }
  }
    
  /**
   * Enqueues one message through the OCI native calls or a PL/SQL statement from the session,
   * reached when the JDBC AQ path is not chosen. Non-sharded destinations get header-only
   * conversion, type checking, priority remap, the delivery-mode property and temp-LOB handling,
   * which sharded ones skip. The OCI branch runs when the session has an OCI AQ context and the
   * message is neither ADT nor bound for an ANYDATA queue; otherwise parameters are bound by name
   * through getIndex. Both branches share the deferred LOB write, header update, commit and
   * progress-based recovery of jdbcEnqueue.
   */
  synchronized void enqueue( AQjmsDestination queue,
                             Message     message,
                             int         mode,
                             int         pri,
                             long        exp,
                             Integer     seq_dev,
                             byte[]      rel_msgid,
                             boolean     temp_lob,
                             AQjmsAgent[] agent)
    throws JMSException
  {
    // These locals are declared before the try so the catch and finally blocks can reach the
    // statement, message id and progress.
    String queue_name = "";
    OracleCallableStatement ocstmt   = null;
    byte msgid[] = null;
    long tclock1 = 0;
    long tclock2 = 0;
    Object   co_payload = null;
    boolean is_anydata = false;
    boolean use_temp_lob = false;
    boolean create_new_lob = true;

    // mark the progress so we know how to recover when problems occur
    String progress = "START";

    // One Date gives both JMSTimestamp and the base for JMSExpiration.
    Date process_date = new java.util.Date();

    AQjmsOracleDebug.trace(4, "AQjmsProducer.enqueue", "entry");

    if (message == null)
      AQjmsError.throwEx(133);

    // Get locks
    if (!lock("enqueue", -1))
      AQjmsError.throwEx(122);


    // The lock is taken before this try, so a refused lock raises 122 without reaching the finally
    // block's unlock; from here on finally releases it.
    try
    {
      // Kept to detect whether a converted copy was sent, in which case the send headers are
      // copied back to this original.
      Message origMsg = message;
    
      // Convert foreign JMS message to proprietary one.
      message = convertForeignMessage(jms_sess, message);
    
      // get the queue adt type
      String q_adt_type = getAdtType(queue);
     
      // Sharded destinations skip header-only conversion, priority remap, the delivery-mode
      // property, the type check, temp-LOB selection, the header property list and user property
      // validation below.
      boolean isSharded = queue.isSharded();
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "isSharded: " + isSharded); 

      if (!isSharded)
      {
        // No streaming to non sharded queues
        if ( (message instanceof AQjmsMessage) &&
             (((AQjmsMessage) message).getInputStream() != null) )
        {
          // Streaming is refused on non-sharded destinations with error 245.
          AQjmsError.throwInvalidDestEx(245);
        }

        // If header only copy to SYS.AQ$_JMS_XXX_MESSAGE is done here.
        message = convertHeaderMessage(message, q_adt_type);

        // Compute AQ priority if JMS-compliant mode
        if ( ((AQjmsMessage) message).isJMSBody() && jms_sess.getCompliant())
          pri = AQjmsMessage.toJMSPriority(pri);
        
        if (((AQjmsMessage) message).isHeaderOnly())
          ((AQjmsMessage) message).setStringProperty2("JMS_OracleHeaderOnly", "yes");

        // Set delivery mode property; not done for ADT messages
        if (!(message instanceof AQjmsAdtMessage))
        {
          ((AQjmsMessage) message).setStringProperty2("JMS_OracleDeliveryMode", 
                                         "" + mode);
        }
      }
  
      // If the destination is a topic, set the connection id property
      if (queue.isTopic())
      {
        if (!(message instanceof AQjmsAdtMessage))
        {
          ((AQjmsMessage) message).setStringProperty2("JMS_OracleConnectionID", 
                                                       connection_id);
        }
      }

      // Set JMSTimestamp
      message.setJMSTimestamp(process_date.getTime());

      if ( queue == null )
        AQjmsError.throwEx(127);

      // Get destination connection
      AQjmsConnection local_conn = jms_sess.getJmsConnection();

      // For sharded destinations is_anydata and use_temp_lob stay false, so the OCI branch runs
      // whenever the session has an OCI context and the message is not ADT.
      if (!isSharded)
      {
          is_anydata = q_adt_type.equalsIgnoreCase("SYS.ANYDATA");
          use_temp_lob = useTempLobs(temp_lob);
      }

      // The OCI layer is used for non-ADT messages on non-ANYDATA queues
      boolean using_oci = (jms_sess.hasOciAQContext() && 
                           (!(message instanceof AQjmsAdtMessage)) &&
                           !is_anydata); 

      // using_oci is passed as use_generic, so on a SYS.AQ$_JMS_MESSAGE queue an OCI send accepts
      // any of the five typed message classes even without session generic-message support.
      if (!isSharded)
      {
        checkMessageType(q_adt_type, message, using_oci);
      }

      // Get the queue name
      queue_name = queue.getCompleteName();
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "q_name: " + queue_name);

      // Expiration in seconds, -1 for none
      long exp_sec;
      // Seconds are kept in a long here; e.g. 90500 ms gives 90, and 0 or -1 gives -1.
      if (exp != 0L && exp != -1L)
        exp_sec = exp / 1000;
      else
        exp_sec = -1;

      // The connection's type map is fetched here; the statement branch adds SYS.AQ$_AGENT to it
      // before binding agents.
      Map map = jms_sess.getDBConnection().getTypeMap();

      // Set the header; this converts the hash of additional properties
      // into the AQ property list
      if (!(message instanceof AQjmsAdtMessage))
      {
        // Non-ADT header: a blank reply-to agent when none is set and the JMS connection's user
        // name; non-sharded sends also convert the property hashtable into the AQ property list.
        AQjmsMessageHeaderExt mhdr = ((AQjmsMessage) message).getMessageHeaderExt();
        if (mhdr.getReplyto() == null)
           mhdr.setReplyto(new AQjmsAgent(" ", null, 0));
        mhdr.setUserid(local_conn.getUserName());

        // No user properties in the header for sharded queues
        if(!isSharded)
        {
          mhdr.setProperties(
            AQjmsMessage.convertHashtableToPropertyList(
               ((AQjmsMessage) message).getPropertiesHashtable()));
        }
      }

      // Delay, exception queue and signature are read before the enqueue; delay and exception
      // queue are written back onto the message after it.
      int delay = ((AQjmsMessage) message).getDelay();
      String equeq = ((AQjmsMessage) message).getExceptionQueue();
      AQjmsSignature sig = ((AQjmsMessage) message).getSignature();
      
      // genPayload marks a generic SYS.AQ$_JMS_MESSAGE queue and is passed to the OCI calls and
      // bound as gen_payload.
      boolean 	genPayload = 	"SYS.AQ$_JMS_MESSAGE".equalsIgnoreCase(q_adt_type);
      
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "JMS delivery mode: " + mode);
      int aq_del_mode = deliveryModeFromJMSToAQ(mode);

      // visibility: 1 immediate, 2 on commit
      int ocivisibility = 0;
      if(temp_lob)
        ocivisibility = 1;
      else
        ocivisibility = 2;
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "AQ delivery mode: " + aq_del_mode);
      // Example: on a non-sharded queue JMS mode 1 with immediate false maps to AQ 2 and is forced
      // to 1; on a sharded queue it stays 2.
      if(!isSharded)
      {
        // Only immediate visibility allows buffered delivery; otherwise persistent
        if (ocivisibility != 1)
          aq_del_mode = 1;
        ((AQjmsMessage) message).validateUserProperties();
      }
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "visibility: " + ocivisibility);
      // OCI branch: no statement is prepared, and the message id is taken from the message object
      // after the native call.
      if (using_oci)
      {
        long[] ociHandles = jms_sess.getOCIHandles();
        // Type codes: 0 text, 1 bytes, 2 stream, 3 map, 4 object and 100 for a plain AQjmsMessage.
        int jms_type = getTypeCodeOfJMSMessage(message); 
        AQjmsOracleDebug.println("Context: " + jms_sess.oci_aq_cntxt);
        if (queue.isSharded())
        {
          String userProps = ((AQjmsMessage)message).getUserProperties();
          String jmsHeaders = ((AQjmsMessage)message).getJmsHeaders(mode);
          byte[] bytesCont = ((AQjmsMessage)message).getBytesCont();
          ocienq2(queue_name, message, jms_type, genPayload, pri, ocivisibility, aq_del_mode, exp_sec, agent, 
                 ociHandles, jms_sess.oci_aq_cntxt, transfxm, jmsHeaders, userProps, bytesCont);
          // no separate LOB write necessary
          ((AQjmsMessage)message).setWriteLobLater(false);
        }
        else
        {
          ocienq( queue_name, message, jms_type, genPayload, pri, ocivisibility, aq_del_mode, exp_sec, agent, 
                 ociHandles, jms_sess.oci_aq_cntxt, transfxm);
        }
        progress = "MESSAGE_INSERTED";
        
        msgid = ((AQjmsMessage)message).getJMSMessageIDAsBytes();
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "message id: " + message.getJMSMessageID());
      }
      else
      {

      // Put classes for sendable ADT's and objects
      try {
        // Statement branch: the agent SQL type must be in the type map before agents are bound; a
        // missing class raises through throwEx.
        map.put("SYS.AQ$_AGENT", 
        Class.forName( 
        "oracle.AQ.AQOracleAgent"));
      } catch (ClassNotFoundException exception) {
        AQjmsError.throwEx(
         "Unable to put the " +
         "oracle.AQ.AQOracleAgent class " +
         "into sql map", exception);
      }

      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "message type: " + message.getClass().getName());

      // statement kind: 1 JMS message, 2 ADT with recipients, 3 ADT without recipients
      int stmt_kind = 0;
      // The statement and its kind follow the payload: ADT messages use the recipient-list
      // statement (kind 2) or the one without (kind 3), other AQjms messages the session's enqueue
      // statement for that message (kind 1); the kind selects parameter positions in getIndex.
      if (message instanceof AQjmsAdtMessage)
      {
        co_payload = ((AQjmsAdtMessage) message).getAdtPayload();
        if (co_payload == null)
          AQjmsError.throwEx(104);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "co_payload: " + co_payload.getClass().getName());
        if (agent != null && agent.length > 0)
        {
          AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "recipient list specified");
          ocstmt = jms_sess.getAdtStmt();
          stmt_kind = 2;
        }
        else
        {
          AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "recipient list not specified");
          ocstmt = jms_sess.getAdtNoRecplStmt();
          stmt_kind = 3;
        }
      }
      else if (message instanceof AQjmsMessage)
      {
        ocstmt = (jms_sess.getEnqueueStmt(message));
        stmt_kind = 1;
      }
      else
        AQjmsError.throwEx(129);
      
      // Set attributes on statement
      
      // queue name
      ocstmt.setString(getIndex(stmt_kind, "queue_name"), queue_name);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set queue_name: " + queue_name);
      // sender name address and protocol
      AQjmsAgent sender_id = ((AQjmsMessage) message).getSenderID(); 
      // Sender slots are bound in both cases, with the message's sender fields or with null name
      // and address and protocol 0.
      if (sender_id != null)
      {
        ocstmt.setString(getIndex(stmt_kind, "sender_name"), sender_id.getName());
        ocstmt.setString(getIndex(stmt_kind, "sender_addr"), sender_id.getAddress()); 
        ocstmt.setInt(getIndex(stmt_kind, "sender_protocol"), sender_id.getProtocol());
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                   "set sender_name: " + sender_id.getName() +
                   "\nset sender_addr: " + sender_id.getAddress() + 
                   "\nset sender_protocol: " + sender_id.getProtocol());
      }
      else 
      {
        // null specified
        ocstmt.setString(getIndex(stmt_kind, "sender_name"), null);
        ocstmt.setString(getIndex(stmt_kind, "sender_addr"), null);
        ocstmt.setInt(getIndex(stmt_kind, "sender_protocol"), 0);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue",
                   "set sender_name: null" +
                   "\nset sender_addr: null" + 
                   "\nset sender_protocol: null");         
      }
      // set original msgid to null
      ocstmt.setNull(getIndex(stmt_kind, "original_msgid"), Types.BINARY);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set original_msgid: null");      
      // correlation
      ocstmt.setString(getIndex(stmt_kind, "correlation"), 
                               message.getJMSCorrelationID());
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set correlation: " + message.getJMSCorrelationID());
      // visibility
      ocstmt.setObject(getIndex(stmt_kind, "visibility"), 
                               Integer.valueOf(ocivisibility), Types.INTEGER);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set visibility: " + ocivisibility);
      // priority
      ocstmt.setObject(getIndex(stmt_kind, "priority"), Integer.valueOf(pri),
                               Types.INTEGER);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set priority: " + pri);
      // delay
      ocstmt.setObject(getIndex(stmt_kind, "delay"), Integer.valueOf(delay), 
                               Types.INTEGER);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set delay: " + delay);
      // expiration
      ocstmt.setLong(getIndex(stmt_kind, "expiration"), exp_sec); 
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set expiration: " + exp_sec);
      
      // sequence deviation: only 2 and 3 are accepted
      if (seq_dev != null)
      {
        // Any other deviation raises 154 before binding; with a valid one the relative id is bound
        // when given and as a BINARY null otherwise, and with no deviation both are null.
        if ((seq_dev.intValue() != 2) &&
                (seq_dev.intValue() != 3) )
          AQjmsError.throwEx(154);
        else
        {
          ocstmt.setObject(getIndex(stmt_kind, "sequence_deviation"), seq_dev, Types.INTEGER);
          if ( rel_msgid != null)
            ocstmt.setObject(getIndex(stmt_kind, "relative_msgid"), rel_msgid, Types.BINARY);
          else
            ocstmt.setNull(getIndex(stmt_kind, "relative_msgid"), Types.BINARY);
          AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", 
                   "set seq_deviation: " + seq_dev +
                   "\nset relative_msgid: " + rel_msgid);
        }
      }
      else     // not set
      {
        ocstmt.setNull(getIndex(stmt_kind, "sequence_deviation"), Types.NUMERIC);
        ocstmt.setNull(getIndex(stmt_kind, "relative_msgid"), Types.BINARY);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", 
                   "set seq_deviation: null\nset relative_msgid: null");
      }
      // exception queue
      ocstmt.setString(getIndex(stmt_kind, "exception_queue"), equeq);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set exception_queue: " + equeq);
      // payload_type
      ocstmt.setObject(getIndex(stmt_kind, "payload_type"), Integer.valueOf(1), 
                               Types.INTEGER);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set payload_type: 1");
      // msgid - register it
      int idx;
      // The message id comes back through this BINARY out parameter and is read after execute.
      ocstmt.registerOutParameter(getIndex(stmt_kind, "msgid"), Types.BINARY);
      AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "register out parameter msgid.");      
      // recipients
      idx = getIndex(stmt_kind, "recipients");
      // Optional parameters: getIndex returns -1 when the chosen statement kind on this database
      // version has no such slot, and the bind is skipped. Recipients are bound as a
      // SYS.AQ$_RECIPIENTS array or a typed null.
      if (idx != -1)
      {
        if (agent != null && agent.length > 0)
          ocstmt.setObject(idx, createRecpArrayfromAgentList(agent), Types.ARRAY);
        else 
          ocstmt.setNull(idx, Types.ARRAY,"SYS.AQ$_RECIPIENTS");
        
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set recipients: " + agent);
      }
      // object_user_data
      idx = getIndex(stmt_kind, "object_user_data");
      if (idx != -1)
      {
        // Here CustomDatum is tested before OracleData and ORAData, the reverse of jdbcEnqueue's
        // first check; any other payload in this slot raises 129.
        if (co_payload instanceof CustomDatum)      
          ocstmt.setCustomDatum(idx, (CustomDatum) co_payload);
        else if (co_payload instanceof OracleData)
          ocstmt.setObject(idx, (OracleData) co_payload);
        else if (co_payload instanceof ORAData)      
          ocstmt.setObject(idx, (ORAData) co_payload);
        else
          AQjmsError.throwEx(129);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set object_user_data: " + co_payload);
      }
      // jms_message
      idx = getIndex(stmt_kind, "jms_message");
      if (idx != -1)
      {
        // The content is built with use_temp_lob, and its write-LOB-later flag then becomes
        // create_new_lob, bound below as 1 or 0.
        ocstmt.setObject(idx, ((AQjmsMessage)message).getMessageCont(jms_sess, use_temp_lob, false));         
        create_new_lob = ((AQjmsMessage)message).getWriteLobLater();
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set jms_message: " + message);
      }
      // signature
      idx = getIndex(stmt_kind, "signature");
      if (idx != -1)
      {
        // A missing signature is bound as a typed SYS.AQ$_SIG_PROP null.
        if (sig != null)
          ocstmt.setObject(idx, sig); 
        else
          // signature is disabled
          ocstmt.setNull(idx, Types.STRUCT,"SYS.AQ$_SIG_PROP");        
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set signature: " + sig);
      }
     
      // transformation
      idx = getIndex(stmt_kind, "transformation");
      if (idx != -1)
      { 
        ocstmt.setString(idx, transfxm);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set transformation: " + transfxm);         
      }
      
      // gen_payload
      idx = getIndex(stmt_kind, "gen_payload");
      if (idx != -1)
      {
        if (genPayload)
          ocstmt.setInt(idx, 1);
        else
          ocstmt.setInt(idx, 0);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set gen_payload: " + genPayload);        
      }

      // create_new_lob
      idx = getIndex(stmt_kind, "create_new_lob");
      if (idx != -1) {
        // create_new_lob stays true unless a jms_message slot was bound above.
        int flag = (create_new_lob ? 1 : 0);
        ocstmt.setObject(idx, Integer.valueOf(flag), Types.INTEGER);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set create_new_lob: " + flag);
      }

      // delivery_mode
      idx = getIndex(stmt_kind, "delivery_mode");
      if (idx != -1) {
         ocstmt.setInt(idx, aq_del_mode);
         AQjmsOracleDebug.trace(5, "AQjmsProducer.enqueue", "set AQ delivery_mode: " + aq_del_mode);
      }

      // Execute and time the call
      tclock1 = System.currentTimeMillis();
      // Execution is timed and logged at trace level 1; only after it succeeds does progress
      // become MESSAGE_INSERTED.
      ocstmt.execute();
      tclock2 = System.currentTimeMillis();
      progress = "MESSAGE_INSERTED";
      AQjmsOracleDebug.trace(1, "AQjmsProducer.enqueue", "execute Query " + 
                                  (tclock2 - tclock1) + " msecs" );

      // On this branch the out parameter also becomes the message's JMSMessageID.
      msgid = ocstmt.getBytes(getIndex(stmt_kind, "msgid"));
      ((AQjmsMessage) message).setJMSMessageID(msgid);
      }

      // Both branches reach the deferred LOB write; is_anydata is false on sharded destinations,
      // and the sharded OCI call already cleared the flag.
      if( ((AQjmsMessage) message).getWriteLobLater())
        ((AQjmsMessage) message).writeLob(jms_sess, 
                                                queue.getCompleteTableName(), msgid, is_anydata);
      progress = "LOB_WRITTEN";

      // Read again from the message so msgid is set the same way after either branch.
      msgid = ((AQjmsMessage) message).getJMSMessageIDAsBytes();

      message.setJMSDestination(queue);
      message.setJMSDeliveryMode(mode);
      // Expiration is rebuilt from whole seconds: a time to live of 2500 ms gives exp_sec 2, so
      // JMSExpiration is the timestamp plus 2000, while jdbcEnqueue adds the full 2500.
      if (exp != 0L && exp != -1L)
        message.setJMSExpiration(process_date.getTime() + exp_sec * 1000);
      else
        message.setJMSExpiration(0);
      message.setJMSPriority(pri);

      ((AQjmsMessage) message).setDelay(delay);
      ((AQjmsMessage) message).setExceptionQueue(equeq);

      // Copy the send headers to the message passed in by the user
      if (origMsg != message)
        copyAQjmsMessageSendHeaders(message, origMsg);

      progress = "SEND_COMPLETED";

      // Call commit in autocommit mode
      if (!jms_sess.isInTransactionRechecked())
        jms_sess.forceCommit();
    }
    catch( SQLException cause)
    {
      // On an SQL error the statement is handed to destroyStmt first, with any error from that
      // only traced; then 24033 is swallowed and other codes are wrapped.
      try {
        if (ocstmt != null)
          jms_sess.destroyStmt(ocstmt);
      }  catch (Exception ex){
        AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex);
      }
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", cause);
      if (cause.getErrorCode() != 24033)
         throw new AQjmsException(cause);
    }
    catch (JMSException cause)
    {
      // JMSExceptions, including those from throwEx above, propagate unchanged; any other
      // exception becomes error 122.
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", cause);
      throw cause;
    }
    catch (Exception cause)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", cause);
      AQjmsError.throwEx(122, cause);
    }
    finally
    {
      // Purge the empty msg in case of error
      try
      {
        // Same recovery as jdbcEnqueue: rollback outside a transaction, purge inside one, and a
        // failed purge marks the session inconsistent.
        if (progress.equals("MESSAGE_INSERTED"))
        {
          // in autocommit we have to abort 
          if (!jms_sess.isInTransactionRechecked())
            jms_sess.forceRollback();
          else 
          {
            // a rollback does not undo the empty message, so purge it
            if (!purgeEmptyMessage(queue.getCompleteName(), msgid))
              jms_sess.setConsistency(false);
          }
        }
      }
      catch(Throwable th) { }

      // Same callback and temp-LOB cleanup as jdbcEnqueue, applied to the message that was
      // actually sent.
      try { ((AQjmsMessage)message).messageSendCallback(false);}
      catch(AQjmsTempLobTruncateException tlte)
      {
        if (tlte.isBlob())
          jms_sess.cachedTempBlob = null;
        else
          jms_sess.cachedTempClob = null;
      } catch(Throwable th) { }

      try { unlock("enqueue"); }
      catch(Throwable th) { }

      AQjmsOracleDebug.trace(4, "AQjmsProducer.enqueue", "exit");
    }
  }
  
  /*
   * private method to purge an empty (invalid) msg in case of error
   */
  private boolean purgeEmptyMessage(String queueName, byte[] msgId)
  {
    // Calls dbms_aqjms.aq$_purge_message with the queue name and message id on the session's JDBC
    // connection; any exception is traced and turns the result to false, which callers answer by
    // marking the session inconsistent.
    AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "enter");

    boolean b = true;
    
    StringBuffer sb = new StringBuffer();
    sb.append("begin dbms_aqjms.aq$_purge_message(queue_name => ?, msgid => ?); end; ");
    String purgeSql = sb.toString();
    try
    {
      Connection jdbc_conn = jms_sess.getDBConnection();
      AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "the purge statement:\n" + purgeSql);
      CallableStatement stmt = jdbc_conn.prepareCall(purgeSql);
      stmt.setString(1, queueName);
      stmt.setBytes(2, msgId);
      stmt.execute();
      
      AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "purging the empty message is successful");
    }
    catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(1, "AQjmsProducer.purgeEmptyMessage encountered exception", e);
      b = false;
    }

    AQjmsOracleDebug.trace(3, "AQjmsProducer.purgeEmptyMessage", "exit: success=" + b);
    return b;
  }

  // get the AQ delivery mode from JMS delivery mode:
  // JMS persistent (2) maps to AQ persistent (1), anything else to AQ buffered (2)
  private int deliveryModeFromJMSToAQ(int jms_del_mode)
  {
    // Example: JMS 2 (persistent) gives AQ 1; JMS 1, or any other value passed by the
    // explicit-mode overloads, gives AQ 2.
    if (jms_del_mode == 2)
      return 1;
    else
      return 2;
  }

  // Get the index in enqueue statement
  private int getIndex(int flag, String param_name)
    throws JMSException 
  {
    // Positions come from AQjmsInterOp by database version, statement kind and parameter name; -1
    // means the statement has no such parameter.
    int index = AQjmsInterOp.getEnqueueStmtIndex(jms_sess.getDBVersion(), flag, param_name);
    if (index != -1)
      AQjmsOracleDebug.trace(5, "AQjmsProducer.getIndex", "parameter: " + param_name + ", index: " + index);

    return index;
  }
  // Topic methods
  public synchronized Topic getTopic()
    throws JMSException
  {
    // Only a type-20 producer reports its topic; others get error 107 naming QueueReceiver.
    checkClosed("getTopic");
    if (type == 20)
      return (Topic) prod_dest;
    AQjmsError.throwEx(107, "QueueReceiver");
    return null;
  }

  public synchronized void publish(Message message)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "entry");

    // Only topic publishers (type 20) may publish without naming a destination; senders and
    // generic producers get error 107.
    checkClosed("publish");
    if (type != 20)
      AQjmsError.throwEx(107, "QueueSender");

    if (prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    publish(prod_dest, message, del_mode, m_priority , m_timetolive, null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "exit");
  }

  public synchronized void publish( Message message, int deliveryMode,
                                    int priority, long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "entry");
    
    checkClosed("publish(msg,mode,prio,ttl)");
    if (type != 20)
      AQjmsError.throwEx(107, "QueueSender");

    if (prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");
   
    publish( prod_dest, message, deliveryMode, priority, timeToLive, 
              null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "exit");
  }

  // Topic methods
  public synchronized void publish(Topic destination, Message message)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "entry");
    // No closed or type check here; the internal publish runs checkClosed and resolves the topic.
    publish(destination, message, del_mode, m_priority, m_timetolive, null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "exit");
  }

  public synchronized void publish( Topic destination, Message message,
                                    int deliveryMode, int priority, 
                                    long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "entry");
   
    publish( destination, message, deliveryMode, priority, timeToLive, 
              null, null, false, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "exit");
  }
  
  public synchronized void bufferPublish( Topic destination, Message message, int priority, 
                                          long timeToLive) 
    throws JMSException
  {
    // buffered messages are not allowed on sharded queues
    if (((AQjmsDestination)destination).isSharded())
    {
      AQjmsError.throwEx(244, "bufferPublish");
    }
    
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferPublish", "entry");

    // Same buffered path as bufferSend: JMS mode 1 and immediate visibility, with no recipient
    // list.
    publish( destination, message, 1, priority, 
             timeToLive, null, null, true, null);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferPublish", "exit");
  }

  synchronized void publish( Topic destination, Message message, 
                            int deliveryMode, int priority, long timeToLive,
                            Integer seq_deviation, byte[] relative_msgid, 
                            boolean immediate, AQjmsAgent[] agent)
    throws JMSException
  {
    // Common target of the topic overloads and of generic sends to topics. A null destination
    // falls back to the fixed destination, which needs a topic name, and a non-AQjms destination
    // is refused, both with 166; routing then matches the queue send except that the recipient
    // list is passed on.
    AQjmsDestination dest_queue = null;

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-5", "entry");

    checkClosed("publish(t,msg,mode,prio,ttl,seq..)");
    if (message == null)
      AQjmsError.throwEx(133);
    if (destination == null)
    {
      if ((prod_dest == null) || (prod_dest.getTopicName() == null))
      {
        AQjmsError.throwInvalidDestEx(166);
      }
      else
      {
        dest_queue = prod_dest;
      }
    }
    else if (destination instanceof AQjmsDestination)
    {
      AQjmsOracleDebug.trace(5, "AQjmsProducer.publish", "topic: " + 
               ((AQjmsDestination) destination).getCompleteName());
      dest_queue = (AQjmsDestination) destination;
    }
    else
    {
      AQjmsError.throwInvalidDestEx(166);
    }
  
    // call JDBC enqueue if so configured and driver is thin;
    // XMLType payloads always go through the statement based enqueue
    if (AQjmsConstants.useJdbcAQ() && jms_sess.getDriver().equalsIgnoreCase("thin") &&
        !isXMLType(message))
    {
        // jdbcEnqueueSh drops the sequence deviation and relative id but keeps the recipients.
        if (dest_queue.isSharded())
        { 
          jdbcEnqueueSh(dest_queue,  message, deliveryMode,
                      priority, timeToLive, immediate, agent);      
        }
        else
        {
          jdbcEnqueue(dest_queue,  message, deliveryMode,
                      priority, timeToLive, seq_deviation, relative_msgid, immediate, agent);
        }
    }
    else
    {
        enqueue( dest_queue,  message, deliveryMode, priority, 
          timeToLive, seq_deviation, relative_msgid, immediate, agent);
    }
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-5", "exit");
  }

  public synchronized void publish(
                        Message  message,
                        AQjmsAgent[] recipientList)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "entry");
    // Publishes with a recipient list that the enqueue paths turn into AQ agents; the producer
    // defaults supply mode, priority and time to live.
    checkClosed("publish(msg,rcplist)");
    if (type != 20)
      AQjmsError.throwEx(107, "QueueSender");

    if (prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    publish( prod_dest, message, del_mode, 
             m_priority, m_timetolive, null, null,
             false, recipientList);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "exit");
  }

  // Topic methods
  public synchronized void publish(
                         Topic destination, 
                         Message  message, 
                         AQjmsAgent[] recipientList)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "entry");

    publish( destination, message, del_mode, 
             m_priority, m_timetolive, null,  
             null, false, recipientList);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "exit");
  }


  public synchronized void publish(Message   message, 
                                   AQjmsAgent[] recipientList,
                                   int          deliveryMode, 
                                   int          priority, 
                                   long         timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "entry");
    
    // Type and destination checks come first here; the closed check happens in the internal
    // publish.
    if (type != 20)
      AQjmsError.throwEx(107, "QueueSender");

    if (prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");

    publish( prod_dest, message, deliveryMode, priority, 
             timeToLive, null, null, false, recipientList);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "exit");
  }

  // Topic methods
  public synchronized void publish( Topic topic, 
                                    Message message, 
                                    AQjmsAgent[] recipientList,
                                    int deliveryMode, int priority, 
                                    long timeToLive)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "entry");

    publish( topic, message, deliveryMode, priority, timeToLive, 
              null, null, false, recipientList);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "exit");
  }

  private OracleArray createRecpArrayfromAgentList(AQjmsAgent[] recipientList) 
     throws JMSException{
      // Builds a SYS.AQ$_RECIPIENTS array for the enqueue statement. A null or empty list raises
      // 145 and a null entry 201; each agent is copied in order into an AQOracleAgent and the
      // object array goes to createOracleArray on the session's connection. SQL errors are wrapped
      // in AQjmsException, and failing to get the connection raises 112.
      Connection jdbc_conn = null;
      int recpCnt = 0;
      AQjmsOracleDebug.trace(5, "AQjmsProducer.createRecpArrayfromAgentList", "entry");
      if (recipientList == null || recipientList.length == 0)
       AQjmsError.throwEx(145);
      // number of agents in recipient list
      recpCnt = recipientList.length;
      Object [] recpArray = new Object[recpCnt];
      try{
        for (int i = 0; i < recpCnt; i++) {
         AQjmsAgent recp = recipientList[i];
         if (recp == null)
          AQjmsError.throwEx(201);
         AQOracleAgent recp_agent = new AQOracleAgent(recp.getName(), 
                                                   recp.getAddress(),
                                                   recp.getProtocol());
         AQjmsOracleDebug.trace(5, "AQjmsProducer", 
                   "recp[" + i + "]: " + 
                    recp.getName() + "::" +
                   recp.getAddress() + "::" +
                   recp.getProtocol());
         recpArray[i] = recp_agent;
        } 
      }
      catch(SQLException ex) {
        throw new AQjmsException(ex);
      }
      try{
         jdbc_conn = jms_sess.getDBConnection();
       }
       catch(Exception exp){
         AQjmsError.throwEx(112, 
                          exp);
       } 
      OracleArray oraArray = null;
      try{
       oraArray = (OracleArray) ((OracleConnection)jdbc_conn).
        createOracleArray("SYS.AQ$_RECIPIENTS", recpArray);
      } catch(SQLException ex) {
          AQjmsOracleDebug.traceEx(3, "AQjmsProducer.createRecpArrayfromAgentList", ex);
          throw new AQjmsException(ex);
      }
      AQjmsOracleDebug.trace(5, "AQjmsProducer.createRecpArrayfromAgentList", "exit");
      return oraArray;
  }
  
    @Override
    public void close() throws JMSException
    {
        super.close();
    }
    
    @Override
    protected synchronized void localClose() throws JMSException
    {
      AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "ENTRY");
      // Closing only drops the session reference; isProducerClosed treats a null session as
      // closed.
      jms_sess = null;
      AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "EXIT");
    }
    
    /**
     * Checks whether Producer is closed or not - Internal method only
     */
    boolean isProducerClosed()
    {
      if (jms_sess == null)
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.isProducerClosed", "Producer closed");
        return true;
      }
      else
        return false;
    }

    /**
     * checks whether jms message is of the same type as specified by adt type.
     * @param adt_type ADT type of the queue
     * @param message jms message 
     * @param use_generic whether the generic message type may be used
     */
    void checkMessageType( String adt_type, Message message, boolean use_generic)
        throws JMSException
    {
        // Each of the five typed AQjms messages is accepted on its own SYS.AQ$_JMS_*_MESSAGE type,
        // on SYS.ANYDATA, or on SYS.AQ$_JMS_MESSAGE when use_generic holds; an ADT message is
        // accepted on any type except the six JMS types, and anything else raises 108 with the
        // class and type. Example: an AQjmsTextMessage sent to SYS.AQ$_JMS_BYTES_MESSAGE raises
        // 108.
        AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType", "adt type: " + adt_type);
        AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType", "message_class: " + message.getClass().getName());

        // After the next statement use_generic is true only for a generic-type queue when the
        // caller allowed it or the session supports generic messages.
        boolean gen_message	= adt_type.equalsIgnoreCase
                                  ("SYS.AQ$_JMS_MESSAGE");
                                  
        // The generic message type accepts any JMS message when it is usable
        use_generic = gen_message && (use_generic || jms_sess.hasGenMsgSupport());
        
        if (message instanceof AQjmsTextMessage)
  	{
	  if (adt_type.equalsIgnoreCase(
  	        "SYS.AQ$_JMS_TEXT_MESSAGE") ||
	      adt_type.equalsIgnoreCase(
                "SYS.ANYDATA") ||
              use_generic)
  	  {
	    return; 
 	  }
	  else
	    AQjmsError.throwEx(108,
  	                       "TextMessage", adt_type);
	}
	else if (message instanceof AQjmsBytesMessage)
	{
	  if (adt_type.equalsIgnoreCase(
   	        "SYS.AQ$_JMS_BYTES_MESSAGE") ||
   	      adt_type.equalsIgnoreCase(
     	        "SYS.ANYDATA") ||
              use_generic)
   	  {
	    return; 
  	  }
	  else
	    AQjmsError.throwEx(108,
   	                       "BytesMessage", adt_type);
	}
	else if (message instanceof AQjmsStreamMessage)
	{
	  if (adt_type.equalsIgnoreCase(
   	        "SYS.AQ$_JMS_STREAM_MESSAGE") ||
   	      adt_type.equalsIgnoreCase(
     	        "SYS.ANYDATA") ||
              use_generic)
   	  {
	    return; 
  	  }
	  else
	    AQjmsError.throwEx(108,
   	                       "StreamMessage", adt_type);
	}
	else if (message instanceof AQjmsMapMessage)
	{
	  if (adt_type.equalsIgnoreCase(
   	        "SYS.AQ$_JMS_MAP_MESSAGE") ||
   	      adt_type.equalsIgnoreCase(
     	        "SYS.ANYDATA") ||
              use_generic)
   	  {
	    return; 
  	  }
	  else
	    AQjmsError.throwEx(108,
   	                       "MapMessage", adt_type);
	}
	else if (message instanceof AQjmsObjectMessage)
	{
	  if (adt_type.equalsIgnoreCase(
   	        "SYS.AQ$_JMS_OBJECT_MESSAGE") ||
   	      adt_type.equalsIgnoreCase(
     	        "SYS.ANYDATA") ||
              use_generic)
   	  {
	    return; 
  	  }
	  else
	    AQjmsError.throwEx(108,
   	                       "ObjectMessage", adt_type);
	}
	else if (message instanceof AQjmsAdtMessage)
	{
	  // The test is a negation: any type other than the six JMS types, e.g. a user-defined object
	  // type or SYS.ANYDATA, accepts the ADT payload.
	  if (!adt_type.equalsIgnoreCase(
     	        "SYS.AQ$_JMS_MESSAGE") &&
              !adt_type.equalsIgnoreCase(
                "SYS.AQ$_JMS_TEXT_MESSAGE") &&
              !adt_type.equalsIgnoreCase(
                "SYS.AQ$_JMS_BYTES_MESSAGE") &&
              !adt_type.equalsIgnoreCase(
                "SYS.AQ$_JMS_MAP_MESSAGE") &&
              !adt_type.equalsIgnoreCase(
                "SYS.AQ$_JMS_OBJECT_MESSAGE") &&
              !adt_type.equalsIgnoreCase(
                "SYS.AQ$_JMS_STREAM_MESSAGE"))
   	  {
	    return; 
  	  }
	  else
	    AQjmsError.throwEx(108,
   	                       "AdtMessage", adt_type);
	}
	else
	{
	  // The base AQjmsMessage and foreign classes land here, since only the concrete subclasses
	  // are listed above.
	  AQjmsError.throwEx(108,
	                     message.getClass().getName(), 
	                     adt_type);
	}
    }

    /**
     * convert a header only AQjms message to the message type of the queue's adt type.
     * @param message AQjms base message or AQjms primitive message type
     * @param adt_type adt type of the queue.
     * @return AQjms message matching the adt type, or the message itself
     */
    private static Message convertHeaderMessage( Message message, 
                                                 String adt_type)
      throws JMSException
    {
      // Only header-only AQjms messages are converted: text, stream, map and object queues get the
      // matching typed message, while bytes, ANYDATA and generic queues all get a bytes message.
      // Any other queue type, or a message with a body, comes back as the same object.
      if ((message instanceof AQjmsMessage) && ((AQjmsMessage)message).isHeaderOnly())
      {
        AQjmsMessage jmsmsg	= (AQjmsMessage) message;

	if (adt_type.equalsIgnoreCase(
		"SYS.AQ$_JMS_TEXT_MESSAGE"))
	  return new AQjmsTextMessage(jmsmsg);
	if (adt_type.equalsIgnoreCase(
 		"SYS.AQ$_JMS_BYTES_MESSAGE") ||
                adt_type.equalsIgnoreCase(
 		"SYS.ANYDATA") ||
                adt_type.equalsIgnoreCase(
 		"SYS.AQ$_JMS_MESSAGE"))
	  return new AQjmsBytesMessage(jmsmsg);
	if (adt_type.equalsIgnoreCase(
		"SYS.AQ$_JMS_STREAM_MESSAGE"))
	  return new AQjmsStreamMessage(jmsmsg);
	if (adt_type.equalsIgnoreCase(
		"SYS.AQ$_JMS_MAP_MESSAGE"))
	  return new AQjmsMapMessage(jmsmsg);
	if (adt_type.equalsIgnoreCase(
		"SYS.AQ$_JMS_OBJECT_MESSAGE"))
	  return new AQjmsObjectMessage(jmsmsg);
      } 
      return message;
    }
    
    /**
     * Convert Message from a foreign JMS provider to AQjms if necessary.
     * On the enqueue path, a foreign JMS message is always
     * converted into an AQjmsMessage.
     */
    private static Message convertForeignMessage( AQjmsSession session, Message message)
      throws JMSException
    {
      // Null and AQjms messages return as they are. A foreign message gets a new message of the
      // first matching JMS type, tested bytes, map, object, stream, text, else a plain message,
      // then its client headers, properties and body are copied.
      if (message == null || (message instanceof AQjmsMessage))
      {
        return message;
      }
      
      Message new_msg = null;
      
      if (message instanceof BytesMessage)
      {
        new_msg = session.createBytesMessage();
      }
      else if (message instanceof MapMessage)
      {
        new_msg = session.createMapMessage();        
      }
      else if (message instanceof ObjectMessage)
      {
        new_msg = session.createObjectMessage();        
      }
      else if (message instanceof StreamMessage)
      {
        new_msg = session.createStreamMessage();
      }
      else if (message instanceof TextMessage)
      {
        new_msg = session.createTextMessage();
      }
      else // generic message
      {
         new_msg = session.createMessage();
      }
      
      //
      // Copy client headers; send headers are copied back after the send
      //
      {
        copyForeignClientHeaders(message, new_msg);
      }      
      
      // Copy properties.
      {
        // Non-system properties are copied as they are, system properties only when AQjmsMessage
        // reports them settable; null names and null values are skipped.
        Enumeration  e = message.getPropertyNames();
        while(e != null && e.hasMoreElements())
        {          
          String name = (String) e.nextElement();
          if (name != null)
          {
            Object value = message.getObjectProperty(name);
            if (value != null)
            {
              if (!AQjmsMessage.isSystemProperty(name))
              {
                new_msg.setObjectProperty(name, value);
              }
              else
              {
                if (AQjmsMessage.isSettableSystemProperty(name))
                {
                  new_msg.setObjectProperty(name, value);
                }
              }
            }
          }
        }
      }

      //
      // Copy Payload
      //
      
      if (message instanceof BytesMessage)
      {
        ((BytesMessage) message).reset();
        // The foreign body is reset and copied in 1024-byte chunks until readBytes returns -1;
        // e.g. a 2500-byte body takes chunks of 1024, 1024 and 452.
        int readbytes = 0;
        byte[] buf = new byte[1024];
        while ( (readbytes = ((BytesMessage) message).readBytes(buf)) != -1)
        {
          ((BytesMessage) new_msg).writeBytes(buf, 0, readbytes);
        }
      }
      else if (message instanceof MapMessage)
      {
        // Map entries are copied by name with getObject, keeping each value as the foreign map
        // returns it.
        Enumeration enum_mem = ((MapMessage) message).getMapNames();
        while ( enum_mem != null && enum_mem.hasMoreElements())
        {
          String name = (String) enum_mem.nextElement();
          ((MapMessage) new_msg).setObject(name, ((MapMessage) message).getObject(name));
        }
      }
      else if (message instanceof ObjectMessage)
      {
        // A null object is not set, leaving the new object message without a body object.
        Serializable so = ((ObjectMessage) message).getObject();
        if (so != null)
        {
          ((ObjectMessage) new_msg).setObject(so);
        }
      }
      else if (message instanceof StreamMessage)
      {
        ((StreamMessage) message).reset();      
        // Stream values are read back in order after reset; the loop ends at the first null value
        // or when MessageEOFException signals the end.
        try
        {
          Object obj = null;
          while ( (obj =((StreamMessage) message).readObject()) != null)
          {
            ((StreamMessage) new_msg).writeObject(obj);
          }
        }
        catch(MessageEOFException eof)
        {
          // ignore.
        }      
      }
      else if (message instanceof TextMessage)
      {
        // A null text leaves the new text message without text.
        String str = ((TextMessage) message).getText();
        if (str != null)
        {
          ((TextMessage) new_msg).setText(str);
        }
      }
      
      // return new message
      return new_msg;
    }
    
    // Copies the headers set by the send from sent_msg to orig_msg
    private static void copyAQjmsMessageSendHeaders(Message sent_msg, Message orig_msg) 
      throws JMSException
    {
      // destination
      try 
      { 
        // A foreign message that rejects the AQ destination keeps its old destination; the other
        // five send headers are copied without such a guard.
        orig_msg.setJMSDestination(sent_msg.getJMSDestination());
      }
      catch(JMSException jmseNotNeeded)
      {
        // A foreign message may reject an AQ destination; the header is skipped.
        AQjmsOracleDebug.traceEx(5, "Foreign message does not accept an AQ destination as the JMSDestination header -> ignored", jmseNotNeeded);
      }

      orig_msg.setJMSDeliveryMode(sent_msg.getJMSDeliveryMode());
      orig_msg.setJMSExpiration(sent_msg.getJMSExpiration());

      // priority
      orig_msg.setJMSPriority(sent_msg.getJMSPriority());

      // Messageid
      orig_msg.setJMSMessageID(sent_msg.getJMSMessageID());

      // timestamp      
      orig_msg.setJMSTimestamp(sent_msg.getJMSTimestamp());
    }
    
    /**
     * Copies correlation id, reply-to and type from a foreign message. Reply-to is kept only when
     * it is an AQjmsDestination or AQjmsAgent; another provider's destination is skipped with a
     * trace, and an error reading or setting it is ignored.
     */
    private static void copyForeignClientHeaders(Message old_msg, Message new_msg) 
      throws JMSException
    {
      // JMSCorrelationID
      new_msg.setJMSCorrelationID(old_msg.getJMSCorrelationID());
          
      // JMSReplyTo
      try 
      {
        Destination jmsreply_to = old_msg.getJMSReplyTo();
        if (jmsreply_to instanceof AQjmsDestination || jmsreply_to instanceof AQjmsAgent)
          new_msg.setJMSReplyTo(jmsreply_to);
        else if (jmsreply_to != null)
          AQjmsOracleDebug.trace(5, "AQjmsProducer.copyForeignClientHeaders",
                         "Skip copying foreign JMSReplyTo header " + jmsreply_to);
      }
      catch(JMSException jmse)
      {
        // Ignore not acceptable replyto headers when switching providers.
        AQjmsOracleDebug.traceEx(5, "Error copying foreign JMSReplyTo header -> ignored", jmse);
      }
                    
      // JMSType
      new_msg.setJMSType(old_msg.getJMSType());
    }
    
    public Destination  getDestination()
      throws JMSException
    {                     
      // Returns the fixed destination, null when the producer was created without one.
      checkClosed("getDestination");
      return prod_dest;
    }

    public void send( Destination dest, Message msg) 
      throws JMSException
    {
      // Serves only producers without a fixed destination: a non-AQjms destination raises 127, a
      // fixed destination raises UnsupportedOperationException, and the destination's kind picks
      // queue send or topic publish with the producer defaults.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");
      
      checkClosed("send(dest,msg)");
      
      // Destination is not AQjmsDestination
      if (!(dest instanceof AQjmsDestination))
        AQjmsError.throwInvalidDestEx(127);        
      
      // Destination has been set at creation time, this method is not allowed.
      if (prod_dest != null)
        throw new UnsupportedOperationException("MessageProducer was assigned a destination at creation time");  
      
      // Call send(dest,msg) or publish(dest,msg)
      if ( ((AQjmsDestination) dest).isQueue())
        send( (Queue) dest, msg, del_mode, m_priority, 
              m_timetolive, null, null, false);
      else
        publish( (Topic) dest, msg, del_mode, m_priority , m_timetolive, 
                 null, null, false, null);
      
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
    }

    public void send( Destination dest,
                      Message message, 
                      int deliveryMode, 
                      int priority, 
                      long timeToLive)
        throws JMSException
    {
      // Unlike the two-argument form there is no fixed-destination check, so a producer with its
      // own destination can still send elsewhere with explicit values.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");
      
      checkClosed("send(dest,msg,mode,prio,ttl)");
      
      // Destination is not AQjmsDestination
      if (!(dest instanceof AQjmsDestination))
        AQjmsError.throwInvalidDestEx(127);        
      
      // Call send(dest,msg) or publish(dest,msg)
      if (((AQjmsDestination) dest).isQueue())
        send( (Queue) dest, message, deliveryMode, priority,
              timeToLive, null, null, false);
      else
        publish( (Topic) dest, message, deliveryMode, priority , timeToLive, 
                 null, null, false, null);
      
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
    }

    /**
     * Sends a buffered message to the given destination.
     * @param dest destination to send the buffered message to
     * @param msg message to send
     * @param priority for the buffered message.
     * @param timeToLive for the buffered message.
     */
    public synchronized void bufferSend(Destination dest,
                                        Message msg,
                                        int priority,
                                        long timeToLive)
        throws JMSException
    {
        // buffered messages are not allowed on sharded queues
        if (((AQjmsDestination)dest).isSharded())
        {
          AQjmsError.throwEx(244, "bufferSend");
        }
        
        AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferSend", "entry");
        
        // Non-sharded AQ destinations continue with JMS mode 1 and immediate visibility, through
        // the queue send or the topic publish by destination kind.
        checkClosed("bufferSend(dest,msg,prio,ttl)");
      
        // Destination is not AQjmsDestination
        if (!(dest instanceof AQjmsDestination))
          AQjmsError.throwInvalidDestEx(127);        
      
        // Call send(dest,msg) or publish(dest,msg)
        if (((AQjmsDestination) dest).isQueue())
          send((Queue)dest, msg, 1, priority, 
               timeToLive, null, null, true);
        else
          publish((Topic)dest, msg, 1, priority, 
                  timeToLive, null, null, true, null);

        AQjmsOracleDebug.trace(4, "AQjmsProducer.bufferSend", "exit");
    }

    synchronized void send( Destination dest, 
                            Message message, 
                            int deliveryMode, 
                            int priority, 
                            long timeToLive,
                            Integer sequenceDeviation, 
                            byte[]  relativeMessageId, 
                            boolean immediate)
        throws JMSException
    {
      // Routes by destination kind, carrying the sequence deviation, relative id and immediate
      // flag; topics get no recipient list.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-5", "entry");
      
      checkClosed("send(dest,msg,mode,prio,ttl, seq_deviation, relative_msg_id, visib)");
      
      // Destination is not AQjmsDestination
      if (!(dest instanceof AQjmsDestination))
        AQjmsError.throwInvalidDestEx(127);        
      
      // Call send(dest,msg) or publish(dest,msg)
      if (((AQjmsDestination) dest).isQueue())
        send( (Queue) dest, message, deliveryMode, priority,
              timeToLive, sequenceDeviation, relativeMessageId, immediate);
      else
        publish( (Topic) dest, message, deliveryMode, priority , timeToLive, 
                 sequenceDeviation, relativeMessageId, immediate, null);
      
      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-5", "exit");
    }

    // bulk methods
    public void bulkSend(Message[] messages) throws JMSException
    {
      // Bulk form of send(Message): types 10 and 30 only and a fixed destination required; the
      // null per-message arrays make bulkEnqueue fill in producer defaults.
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "entry");

      checkClosed("bulkSend");
      if (type != 10 && type != 30)
        AQjmsError.throwEx(107, "TopicPublisher");

      if (prod_dest == null)
        throw new UnsupportedOperationException("bulkSend is called without a valid Destination");

      if (prod_dest.isQueue())
        bulkSend(prod_dest, messages, null, null, null, null, null);
      else
        bulkPublish(prod_dest, messages, null, null, null, null, null, null);

      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "exit"); 
    }



    public void bulkSend(Message[] messages, 
                         int[]     deliveryModes,
                         int[]     priorities, 
                         long[]    timeToLives)
         throws JMSException
     {
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "entry");

      checkClosed("bulkSend(msg,mode,prio,ttl)");
      if (type != 10 && type != 30)
        AQjmsError.throwEx(107, "TopicPublisher");
      if (prod_dest == null)
        throw new UnsupportedOperationException("bulkSend is called without a valid Destination");
      if (prod_dest.isQueue())
        bulkSend( prod_dest, messages, deliveryModes, priorities, timeToLives, 
                  null, null);
      else
        bulkPublish( prod_dest, messages, deliveryModes, priorities, timeToLives, 
                     null, null, null);

      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "exit");
    }


    // Destination methods
    public void bulkSend(Destination destination, Message[] messages)
        throws JMSException
    {
      AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-3", "entry");

      // Bulk send to a named destination with producer defaults; unlike send(Destination,
      // Message), a fixed destination does not block it.
      checkClosed("bulkSend(dest,msg)");
      // Destination is not AQjmsDestination
      if (!(destination instanceof AQjmsDestination))
        AQjmsError.throwInvalidDestEx(127);

      // Call send(dest,msg) or publish(dest,msg)
      if (((AQjmsDestination) destination).isQueue())
        bulkSend( (Queue) destination, messages, null, null, null,
                  null, null);
      else
        bulkPublish((Topic) destination, messages, null, null, null, 
                    null, null, null);

      AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
    }

    public void bulkSend(Destination destination, 
                         Message[] messages, 
                         int[] deliveryModes,
                         int[] priorities, 
                         long[] timeToLives)
        throws JMSException
    {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "entry");

        checkClosed("bulkSend(dest,msg,mode,prio,ttl)");
	
	// Destination is not AQjmsDestination
	if (!(destination instanceof AQjmsDestination))
	  AQjmsError.throwInvalidDestEx(127);
  	
	// Call send(dest,msg) or publish(dest,msg)
	if (((AQjmsDestination) destination).isQueue())
	  bulkSend( (Queue) destination, messages, deliveryModes, priorities, 
                  timeToLives, null, null);
	else
	  bulkPublish( (Topic) destination, messages, deliveryModes, priorities, 
                     timeToLives, null, null, null);

        AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "exit");
    }


    // AQjmsProducer bulk send to a queue
    synchronized void bulkSend( Queue queue, 
                                Message[] messages, 
                                int[] deliveryModes,
                                int[] priorities, 
                                long[] timeToLives,
                                Integer sequenceDeviation, 
                                byte[] relativeMessageId)
        throws JMSException
    {
     // A null array or any null element raises 133 before the destination is looked at; resolution
     // then matches the single-message send, and bulkEnqueue gets no recipients.
     AQjmsDestination dest_queue = null;

     AQjmsOracleDebug.trace(4, "AQjmsProducer.send-main", "entry");

    if (messages == null)
    {
      AQjmsError.throwEx(133);
    }
    else
    {
       for (int i = 0; i < messages.length; i++ )
           if (messages[i] == null)
           AQjmsError.throwEx(133);
    }
    if (queue == null)
    {
      if ((prod_dest == null) || (prod_dest.getQueueName() == null))
      {
        AQjmsError.throwInvalidDestEx(143);
      }
      else
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "prod_dest: " + 
                 prod_dest.getCompleteName());
        dest_queue = prod_dest;
      }
    }
    else if (queue.getQueueName() == null)
    {
      AQjmsError.throwInvalidDestEx(143);
    }
    else
    {
      if (queue instanceof AQjmsDestination)
      {
        AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "queue: " + 
                 ((AQjmsDestination) queue).getCompleteName());
        dest_queue = (AQjmsDestination) queue;
      }
      else
      {
        AQjmsError.throwInvalidDestEx(125);
      }
    }

      AQjmsOracleDebug.trace(5, "AQjmsProducer.send", "dest_queue: " + 
            dest_queue.getCompleteName());

    bulkEnqueue( dest_queue,  messages, deliveryModes, priorities,
                timeToLives, sequenceDeviation, relativeMessageId,null);

     AQjmsOracleDebug.trace(4, "AQjmsProducer.send-main", "exit");
  }
   private AQjmsMessageHeaderExt getHeaderWithProperties( Message msg,
                                                          AQjmsConnection local_conn) 
                                                        throws JMSException
   {
         // Builds the AQ header of a non-ADT message as the single-message paths do: blank
         // reply-to when missing, the JMS connection's user name and the converted property list.
         // ADT messages give null, and callers then leave the container's header unset.
         AQjmsMessageHeaderExt mhdr = null;
        try {
           if (!(msg instanceof AQjmsAdtMessage)){  
            mhdr = ((AQjmsMessage) msg).getMessageHeaderExt();
           if (mhdr.getReplyto() == null)
             mhdr.setReplyto(new AQjmsAgent(" ", 
                                    null, 0));
           
           mhdr.setUserid(local_conn.getUserName());

            mhdr.setProperties(
            AQjmsMessage.convertHashtableToPropertyList(
                 ((AQjmsMessage) msg).getPropertiesHashtable()));
         }
     } catch(SQLException e)
     {
       throw new AQjmsException(e); 
     }
    return mhdr;
  }
  private OracleArray convertToORADATAArray(Message[] messages,
                                 AQjmsDestination queue,AQjmsConnection local_conn,
                                 Connection jdbc_conn )
                                 throws JMSException, SQLException
  {
      // Builds the payload array whose SQL collection type matches the queue's payload type, e.g.
      // SYS.AQ$_JMS_TEXT_MESSAGES for a text queue, each slot holding the message's container
      // built with temporary LOBs and its header from getHeaderWithProperties; any other queue
      // type raises 127.
      OracleArray ora_array = null;
      String adt_type ;
      AQjmsGenMessage_C [] msg;
      AQjmsTextMessage_C [] text_msg;
      AQjmsBytesMessage_C [] bytes_msg;
      AQjmsStreamMessage_C [] stream_msg;
      AQjmsMapMessage_C [] map_msg;
      AQjmsObjectMessage_C [] object_msg;

      adt_type = getAdtType(queue);
      AQjmsMessageHeaderExt mhdr = null;
      if (adt_type.equalsIgnoreCase
           ("SYS.AQ$_JMS_MESSAGE"))
      {
         msg = new AQjmsGenMessage_C[messages.length];
         for (int i = 0; i < messages.length; i++)
         { 
           if (messages[i] instanceof AQjmsTextMessage)
           {
            msg[i] =
              ((AQjmsTextMessage)messages[i]).
                        getGenMessageCont(jms_sess, true, true);
           }
           else if (messages[i] instanceof AQjmsBytesMessage)
           {
            msg[i] =
              ((AQjmsBytesMessage)messages[i]).
                        getGenMessageCont(jms_sess, true, true);
           }
           else if (messages[i] instanceof AQjmsStreamMessage)
           {
            msg[i] =
              ((AQjmsStreamMessage)messages[i]).
                        getGenMessageCont(jms_sess, true, true);
           }
           else if (messages[i] instanceof AQjmsMapMessage)
           {
            msg[i] =
              ((AQjmsMapMessage)messages[i]).
                        getGenMessageCont(jms_sess, true, true);
           }
           else if (messages[i] instanceof AQjmsObjectMessage)
           {
            msg[i] =
              ((AQjmsObjectMessage)messages[i]).
                        getGenMessageCont(jms_sess, true, true);
           }
         // The header is attached per message right after its container is built.
         mhdr = getHeaderWithProperties(messages[i],local_conn);
         if ( mhdr != null)
           msg[i].setHeader(mhdr);
     }
         ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
          createOracleArray("SYS.AQ$_JMS_MESSAGES", msg);
      }
      else if (adt_type.equalsIgnoreCase
          ("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
         text_msg = new AQjmsTextMessage_C[messages.length];
         for (int j = 0; j < messages.length; j++)
         {
           // bulkEnqueue has already run checkMessageType, so on a text queue each message here is
           // a text message and every slot is filled; the other typed branches below work the same
           // way.
           if (messages[j] instanceof AQjmsTextMessage)
           {
            text_msg[j] = (AQjmsTextMessage_C)
              ((AQjmsTextMessage)messages[j]).getMessageCont(jms_sess, true, true);
         mhdr = getHeaderWithProperties(messages[j],local_conn);
         if (mhdr != null)
           text_msg[j].setHeader(mhdr);
           }
          }
        ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_TEXT_MESSAGES", text_msg);
      }
      else if (adt_type.equalsIgnoreCase
          ("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
         bytes_msg = new AQjmsBytesMessage_C[messages.length];
         for (int j = 0; j < messages.length; j++)
         {
           if (messages[j] instanceof AQjmsBytesMessage)
           {
            bytes_msg[j] = (AQjmsBytesMessage_C)
              ((AQjmsBytesMessage)messages[j]).getMessageCont(jms_sess, true, true);
         mhdr = getHeaderWithProperties(messages[j],local_conn);
         if (mhdr != null) 
           bytes_msg[j].setHeader(mhdr);
           }
         }
         ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_BYTES_MESSAGES", bytes_msg);
      }
      else if (adt_type.equalsIgnoreCase
          ("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
         stream_msg = new AQjmsStreamMessage_C[messages.length];
         for (int k = 0; k < messages.length; k++)
         {
           if (messages[k] instanceof AQjmsStreamMessage)
           {
            stream_msg[k] = (AQjmsStreamMessage_C)
              ((AQjmsStreamMessage)messages[k]).getMessageCont(jms_sess, true, true);
         mhdr = getHeaderWithProperties(messages[k],local_conn);
         if (mhdr != null) 
           stream_msg[k].setHeader(mhdr);
           }
         }
        ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_STREAM_MESSAGES", stream_msg);
      }
      else if (adt_type.equalsIgnoreCase
          ("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
         map_msg = new AQjmsMapMessage_C[messages.length];
         for (int l = 0; l < messages.length; l++)
         {
           if (messages[l] instanceof AQjmsMapMessage)
           {
            map_msg[l] = (AQjmsMapMessage_C)
              ((AQjmsMapMessage)messages[l]).getMessageCont(jms_sess, true, true);
         mhdr = getHeaderWithProperties(messages[l],local_conn);
         if ( mhdr != null)
           map_msg[l].setHeader(mhdr);
           }
         }
         ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_MAP_MESSAGES", map_msg);
      }
      else if (adt_type.equalsIgnoreCase
          ("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
         object_msg = new AQjmsObjectMessage_C[messages.length];
         for (int m = 0; m < messages.length; m++)
         {
           if (messages[m] instanceof AQjmsObjectMessage)
           {
            object_msg[m] = (AQjmsObjectMessage_C)
              ((AQjmsObjectMessage)messages[m]).getMessageCont(jms_sess, true, true);
         mhdr = getHeaderWithProperties(messages[m],local_conn);
         if (mhdr != null) 
           object_msg[m].setHeader(mhdr);
           }
         }
         ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_OBJECT_MESSAGES", object_msg);
      }
      else
        // wrong adt type
         AQjmsError.throwEx(127);
      return ora_array; 
  }
  private OracleArray convertToMessagePropertyArray(
                          Message[] messages,int[] priorities,
                          long[] timeToLives, AQjmsAgent[][] agent,
                          Connection jdbc_conn )
               throws SQLException, JMSException
 {
      // Builds one SYS.AQ$_JMS_MESSAGE_PROPERTIES entry per message, indexed like the messages:
      // priority, remapped for JMS-body messages in compliant sessions, expiration in seconds,
      // delay, exception queue, signature, recipients from agent[i] when given, sender and
      // correlation id. Example: a time to live of 30000 gives expiration 30, and 0 or -1 gives
      // -1.
      AQjmsAgent sender_id ;
      Integer temp_int ;
      AQjmsMessageProperty[] msg_prop = 
             new AQjmsMessageProperty[messages.length];
      for(int i = 0; i < messages.length; i++) {
        // Create a MessageProperty instance
        msg_prop[i] = new AQjmsMessageProperty( );
        // Compute AQ priority if JMS-compliant mode
        if (((AQjmsMessage)messages[i]).isJMSBody() && 
             jms_sess.getCompliant())
        {
           temp_int = new Integer(AQjmsMessage.toJMSPriority(priorities[i]));
           msg_prop[i].setPriority(temp_int);
        } 
        else
        {
            temp_int = new Integer(priorities[i]);
            msg_prop[i].setPriority(temp_int);
        }
        // Process expiration (seconds, -1 for none)
        int expire_sec = 0;
       if (timeToLives[i] != 0L && timeToLives[i] != -1L) 
        expire_sec = (int) (timeToLives[i] / 1000);
       else 
        expire_sec = -1;
        temp_int = new Integer(expire_sec);
        msg_prop[i].setExpiration(temp_int);
        temp_int = new Integer(((AQjmsMessage)messages[i]
                                  ).getDelay());
        msg_prop[i].setDelay(temp_int); 
        // Setting Exception Queue
        msg_prop[i].setExceptionQueue(
                     ((AQjmsMessage)messages[i]).getExceptionQueue()); 

        // Setting Signature
        msg_prop[i].setSignature(
          ((AQjmsMessage)messages[i]).getSignature());
        // Checking for Recipient List
       if(agent != null && agent[i] != null && agent[i].length > 0)
       {
           AQjmsRecipients r_list = new AQjmsRecipients(agent[i]);
           msg_prop[i].setRecipientList(r_list);
       }
       // Setting Sender_id
       sender_id = ((AQjmsMessage)messages[i]).
                getSenderID();
        msg_prop[i].setSenderId(sender_id);
       // Setting Correlation
       msg_prop[i].setCorrelation(
         ((AQjmsMessage)messages[i]).getJMSCorrelationID());
     }
      OracleArray ora_array = (OracleArray) ((OracleConnection)jdbc_conn).
           createOracleArray("SYS.AQ$_JMS_MESSAGE_PROPERTIES", msg_prop);
       return ora_array;
 }
  // AQjmsProducer bulk publish to a topic
  synchronized void bulkPublish( Topic destination, 
                                 Message[] messages, 
                                 int [] deliveryModes,
                            int[] priorities, long[] timeToLives, 
                            Integer sequenceDeviation, byte[] relativeMessageId,
                               AQjmsAgent[][] agents)
    throws JMSException
  {
     // Topic counterpart of the internal bulkSend: a null array raises 133, destination resolution
     // follows the single publish with error 166, and per-message recipient lists are passed on;
     // null elements are caught later in bulkEnqueue.
     AQjmsDestination dest_queue = null;

    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkPublish-5", "entry");

    checkClosed("bulkPublish(t,msg,mode,prio,ttl,seq..)");
    if (messages == null)
    {
      AQjmsError.throwEx(133);
    }
    if (destination == null)
    {
      if ((prod_dest == null) || (prod_dest.getTopicName() == null))
      {
        AQjmsError.throwInvalidDestEx(166);
      }
      else
      {
        dest_queue = prod_dest;
      }
    }
    else if (destination instanceof AQjmsDestination)
    {
      AQjmsOracleDebug.trace(5, "AQjmsProducer.publish", "topic: " + 
               ((AQjmsDestination) destination).getCompleteName());
      dest_queue = (AQjmsDestination) destination;
    }
    else
    {
      AQjmsError.throwInvalidDestEx(166);
    }
  
     bulkEnqueue(dest_queue,messages, deliveryModes, priorities, timeToLives, 
                    sequenceDeviation, relativeMessageId,agents);

    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-5", "exit");
  }
  synchronized void bulkEnqueue( AQjmsDestination queue,
                                 Message[] messages,
                                 int [] deliveryModes,
                                 int [] priorities,
                                 long[] timetolivearray,
                                 Integer seq_dev,
                                 byte[] rel_msgid,
                                 AQjmsAgent[][] agent)
    throws JMSException
  {
    // Enqueues a whole array with one call to the session's array enqueue statement. Null
    // per-message arrays are filled with producer defaults, messages are converted and type
    // checked, payloads and message properties become SQL arrays, and the statement returns
    // message ids plus an error array. Messages get their ids and send headers in order until the
    // first reported error, which is thrown; a full success commits outside a transaction.
    Connection jdbc_conn      = null;
    OracleCallableStatement ocstmt   = null;
    Map map       = null;
    byte msgid[][] = null;
    OracleArray ora_array = null;
    OracleArray msg_properties=null;
    AQjmsException jms_excep = null;
    AQjmsArrayErrorInfo[] jms_iterror=null;
    boolean gen_message   = false;

    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkEnqueue", "entry");
    
    // sharded queues always use the generic message type
    if (queue.isSharded())
    {
      // For a sharded destination the destination object itself is switched to the generic type,
      // so getAdtType below and later uses of this object see SYS.AQ$_JMS_MESSAGE.
      queue.setAdtType("SYS.AQ$_JMS_MESSAGE");
    }

    try
    {
      if (queue == null)
            AQjmsError.throwEx(127);
    
      // One timestamp is shared by every message in the batch and is the base for their
      // expirations.
      Date tldate = new java.util.Date();
      // Get JMS coordination
      if ( !lock("bulkEnqueue", -1))
        AQjmsError.throwEx(122);

      // Get connection
      AQjmsConnection local_conn = jms_sess.getJmsConnection();
      // Get destination adt type
      String adt_type = getAdtType(queue);
      
      String queue_name = queue.getCompleteName();
      AQjmsOracleDebug.trace(5, "AQjmsProducer.bulkEnqueue", "q_name: " + queue_name);
      try{
         jdbc_conn = jms_sess.getDBConnection();
         //  get map
         map = jdbc_conn.getTypeMap();
       }
       catch(Exception exp){
         AQjmsError.throwEx(112, 
                          exp);
       }
 
      if ( messages == null)
            AQjmsError.throwEx(133);
            
      // Fill in producer defaults for missing per-message values
      if ( deliveryModes == null)
      {
        // Example: three messages and no deliveryModes array give {del_mode, del_mode, del_mode};
        // priorities and time to live are filled the same way.
        deliveryModes = new int[messages.length];
        for (int i = 0; i < messages.length; i++)
        { 
          deliveryModes[i] = del_mode;
        }
      }
      
      if ( priorities == null)
      {
        priorities = new int[messages.length];
        for (int i = 0; i < messages.length; i++)
        { 
           priorities[i] = m_priority;
        }
      }
      if (timetolivearray ==  null)
      { 
        timetolivearray = new long[messages.length];
        for (int i = 0; i < messages.length; i++)
        { 
            timetolivearray[i] = m_timetolive;
        }
      }  
      // Originals are kept per index so send headers can be copied back to the caller's objects
      // after conversion.
      Message[] origMsgsArray = new Message[messages.length];
      for (int k = 0; k < messages.length; k++)
      {
        if (messages[k] == null) { 
          AQjmsError.throwEx(133); 
        } 
        origMsgsArray[k] = messages[k];
        // Convert foreign JMS message to proprietary one.
        messages[k] = convertForeignMessage(jms_sess, messages[k]);
        messages[k] = convertHeaderMessage(messages[k], adt_type);
        // gen_message is false here, so the generic type accepts typed messages only when the
        // session reports generic message support.
        checkMessageType(adt_type, messages[k], gen_message);
       }
      ora_array = convertToORADATAArray(messages,queue,local_conn,jdbc_conn);
      msg_properties = convertToMessagePropertyArray(messages,priorities,
                                 timetolivearray,agent,jdbc_conn);
      for (int l = 0;l < messages.length; l++)
       {
         if ( ((AQjmsMessage) messages[l]).isHeaderOnly()) 
           ((AQjmsMessage) messages[l]).setStringProperty2("JMS_OracleHeaderOnly", 
                                                                 "yes");
         if (!(messages[l] instanceof AQjmsAdtMessage))
         {
           ((AQjmsMessage) messages[l]).setStringProperty2("JMS_OracleDeliveryMode", 
                                                                "" + deliveryModes[l]);
         }
         messages[l].setJMSTimestamp(tldate.getTime());
         if (queue.isTopic())
         {
           if (!(messages[l] instanceof AQjmsAdtMessage))
           {
             ((AQjmsMessage) messages[l]).setStringProperty2("JMS_OracleConnectionID", 
                                                                       connection_id);
           }
        }
        ((AQjmsMessage) messages[l]).validateUserProperties();
      }
      //
      // Call the array enqueue statement
      //
      if ( !gen_message) 
      {
        // Maps the SQL object types used by the array statement to Java classes in the type map; a
        // missing class ends in the ClassNotFoundException handler with 146. Positions are fixed:
        // 1 queue name, 2 payloads, 3 count, 4 properties, 5 delivery mode, 6 relative id, 7
        // deviation, 8 transformation, 9 to 11 outputs. Position 5 is bound to 2 for the whole
        // batch; per-message modes reach only the JMS_OracleDeliveryMode property and
        // JMSDeliveryMode.
        map.put("SYS.AQ$_AGENT", 
        Class.forName( 
              "oracle.AQ.AQOracleAgent"));
        map.put("SYS.AQ$_SIG_PROP", 
        Class.forName( 
              "oracle.jms.AQjmsSignature"));
        map.put("SYS.AQ$_RECIPIENTS", 
        Class.forName(
           "oracle.jms.AQjmsRecipients"));
         map.put("SYS.AQ$_MESSAGE_PROPERTY", 
              Class.forName(
              "oracle.jms.AQjmsMessageProperty"));
        map.put("SYS.AQ$_JMS_ARRAY_ERROR_INFO", 
           Class.forName(
              "oracle.jms.AQjmsArrayErrorInfo"));
        ocstmt = jms_sess.getArrayEnqueueStmt(adt_type);
        // queue name
        ocstmt.setString(1, queue_name); 
        //payload array
        ocstmt.setObject(2, ora_array, Types.ARRAY);
        // number of messages
        ocstmt.setObject(3, Integer.valueOf(messages.length),
                               Types.INTEGER);
        // message properties
        ocstmt.setObject(4,  msg_properties, Types.ARRAY);
        // delivery_mode for all messages
        ocstmt.setObject(5, Integer.valueOf(2),
                         Types.INTEGER);
     
      // sequence deviation: only 2 and 3 are accepted
        if (seq_dev != null)
        {
          // Deviation values other than 2 and 3 raise 154; the relative id goes to position 6 only
          // with a valid deviation, otherwise both are bound as nulls.
          if ((seq_dev.intValue() != 2) &&
                (seq_dev.intValue() != 3) )
            AQjmsError.throwEx(154);
          else
          {
            ocstmt.setObject(7, seq_dev, Types.INTEGER);
            AQjmsOracleDebug.trace(5, "AQjmsProducer.bulkEnqueue", 
                   "seq_dev: " + seq_dev );
            if ( rel_msgid != null)
              ocstmt.setObject(6, rel_msgid, Types.BINARY);
            else
              ocstmt.setNull(6, Types.BINARY);
          }
        }
        else     // not set
        {
        ocstmt.setNull(7, Types.INTEGER);
        ocstmt.setNull(6, Types.BINARY);
        }
         // transformation
         ocstmt.setString(8, transfxm); 
        
        // Outputs: position 9 returns the message id array, 10 the error array read through
        // AQjmsArrayErrors, and 11 an integer.
        ocstmt.registerOutParameter(9, Types.ARRAY,"SYS.AQ$_JMS_ARRAY_MSGIDS");  
        ocstmt.registerOutParameter(10, Types.ARRAY, "SYS.AQ$_JMS_ARRAY_ERRORS");
        ocstmt.registerOutParameter(11, Types.INTEGER);
       ocstmt.execute();
       /*
        * Process the msgid and error arrays to set the
        * JMSMessageID of each message
        */  
        OracleArray jmsMsgIDArray = (OracleArray) 
                   ocstmt.getArray(9);
        AQjmsArrayErrors array_errors = (AQjmsArrayErrors) 
                   ocstmt.getObject(10, 
                                     AQjmsArrayErrors.getOracleDataFactory());
        if (array_errors != null) {
          jms_iterror =
            array_errors.getArray();
         }
        // The id array is indexed like messages, so msgid[m] belongs to messages[m].
        msgid = (byte[][])jmsMsgIDArray.getArray();
        for (int m = 0; m < messages.length; m++ ) 
        {
          // A message gets its id when there is no error array or its own entry is null. At the
          // first non-null entry an AQjmsException with error 207 naming the position and text is
          // built and thrown at once, so earlier messages keep their ids and headers, later ones
          // get none, and no commit happens.
          if (jms_iterror == null)
          {
            ((AQjmsMessage) messages[m]).setJMSMessageID(msgid[m]);
          }
          // No error for this message
          else if (jms_iterror[m] == null)
          {
            ((AQjmsMessage) messages[m]).setJMSMessageID(msgid[m]);
          }
          else if(jms_excep == null)
          {
            jms_excep = new 
               AQjmsException(
                "Array enqueue error at position "
                + ((jms_iterror[m]).getErrorPosition())
                + " with message " 
                 + ((jms_iterror[m]).getErrorMsg())
                    , 207);
          }
          else
          {
            // chain further errors
            jms_excep = new 
               AQjmsException(
                "Array enqueue error at position "
                + (jms_iterror[m]).getErrorPosition()
                + " with message " 
                 + (jms_iterror[m]).getErrorMsg()
                    , 207,
                                    jms_excep);
          }
          if ((jms_iterror != null) && (jms_excep != null))
          {
              throw jms_excep;
          }
          messages[m].setJMSDestination(queue);
          messages[m].setJMSDeliveryMode(deliveryModes[m]);
          // Expiration adds the full time to live in milliseconds to the shared timestamp; 0 or -1
          // gives 0.
          if (timetolivearray[m] != 0L && timetolivearray[m] != -1L)
          {
            messages[m].setJMSExpiration(
               tldate.getTime() + timetolivearray[m]);
          }
          else
            messages[m].setJMSExpiration(0);
          messages[m].setJMSPriority(priorities[m]);
          // Copy the send headers to the message passed in by the user
          if ( origMsgsArray[m] != messages[m])
            copyAQjmsMessageSendHeaders(messages[m],
                   origMsgsArray[m]);
        }
        // Call commit in autocommit mode
        if (!jms_sess.isInTransactionRechecked())
          jms_sess.forceCommit();
      }
    }
    catch (JMSException jmse)
    {
      // JMSExceptions, including the array error thrown above, pass through after tracing.
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.bulkEnqueue", jmse);
      throw jmse;
    }
    catch (SQLException cause)
    {
      // SQL errors destroy the statement and, except for 24033, are wrapped; a missing type-map
      // class raises 146 and any other exception 204.
      try {
        if (ocstmt != null)
          jms_sess.destroyStmt(ocstmt);
      }  catch (Exception ex){
        AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex);
      }
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex3", cause);
      if (cause.getErrorCode() != 24033)
        throw new AQjmsException(cause);
    }
    catch( ClassNotFoundException cause)
    {
      AQjmsError.throwEx(146, cause);
    }
    catch( Exception cause)
    {
      AQjmsError.throwEx(204, cause);
    }
    finally
    {
      try
      {
        // messageSendCallback(true) is called for the messages in order; an error ends the loop
        // and is ignored, and then the lock is released.
        for (int x = 0; x < messages.length; x++)
        { 
          ((AQjmsMessage)messages[x]).messageSendCallback(true);
        }
      }
      catch(Throwable th) { }
      try { unlock("bulkEnqueue"); }
      catch(Throwable th) { }
    }
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkEnqueue", "exit");
  }

  // Type code of the message for the OCI layer
  private int getTypeCodeOfJMSMessage(Message message)
    throws JMSException
  {
    // Order matters: the five concrete subclasses are tested before the AQjmsMessage base, which
    // gets 100; a non-AQjms message raises 122.
    int code = 0;
    if (message instanceof AQjmsTextMessage)
      code = 0;
    else if (message instanceof AQjmsBytesMessage)
      code = 1;
    else if (message instanceof AQjmsStreamMessage)
      code = 2;
    else if (message instanceof AQjmsMapMessage)
      code = 3;
    else if (message instanceof AQjmsObjectMessage)
      code = 4;
    else if (message instanceof AQjmsMessage)
      code = 100;
    else
      AQjmsError.throwEx(122, "wrong msg type");
    return code;
  }

  // Message type of the message for the JDBC JMS enqueue
  private JMSMessageProperties.JMSMessageType getTypeEnumOfJMSMessage(Message message)
    throws JMSException
  {
    // Same subclass-first order as getTypeCodeOfJMSMessage but returning the JDBC JMS message type
    // enum; the final return is reached only if throwEx returns.
    if (message instanceof AQjmsTextMessage)
      return JMSMessageProperties.JMSMessageType.TEXT_MESSAGE;
    if (message instanceof AQjmsBytesMessage)
      return JMSMessageProperties.JMSMessageType.BYTES_MESSAGE;
    if (message instanceof AQjmsStreamMessage)
      return JMSMessageProperties.JMSMessageType.STREAM_MESSAGE;
    if (message instanceof AQjmsMapMessage)
      return JMSMessageProperties.JMSMessageType.MAP_MESSAGE;
    if (message instanceof AQjmsObjectMessage)
      return JMSMessageProperties.JMSMessageType.OBJECT_MESSAGE;
    if (message instanceof AQjmsMessage)
      return JMSMessageProperties.JMSMessageType.MESSAGE;
    AQjmsError.throwEx(122, "wrong msg type");
    return JMSMessageProperties.JMSMessageType.MESSAGE;
  }

  //--------------------------------------------------------------------------------
  // JMS 2.0 members. The library implements JMS 1.1 (see AQjmsConnectionMetaData), so each
  // of them fails with error 102, "Feature not supported".
  //--------------------------------------------------------------------------------

  public void setDeliveryDelay(long deliveryDelay) throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  public long getDeliveryDelay() throws JMSException
  {
    AQjmsError.throwEx(102);
    return 0L;
  }

  public void send(Message message, jakarta.jms.CompletionListener completionListener)
    throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  public void send(Message message, int deliveryMode, int priority, long timeToLive,
                   jakarta.jms.CompletionListener completionListener)
    throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  public void send(Destination destination, Message message,
                   jakarta.jms.CompletionListener completionListener)
    throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  public void send(Destination destination, Message message, int deliveryMode, int priority,
                   long timeToLive, jakarta.jms.CompletionListener completionListener)
    throws JMSException
  {
    AQjmsError.throwEx(102);
  }
}
