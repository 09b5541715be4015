package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.Queue;
import jakarta.jms.Topic;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSDequeueOptions;
import oracle.jdbc.internal.JMSMessage;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.util.RepConversion;
import oracle.sql.ANYDATA;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.xdb.XMLType;

/**
    AQjmsConsumer is the implementation of the
    AQjmsQueueReceiver, AQjmsTopicSubscriber and AQjmsTopicReceiver interfaces.
*/

public class AQjmsConsumer extends AQjmsObject
       implements AQjmsQueueReceiver, AQjmsTopicSubscriber,
       AQjmsTopicReceiver
{
  /**
   * Owning session that supplies the database connection, dequeue statements, acknowledge mode,
   * driver name and close-check interval for every dequeue path. closeConsumerResources sets it to
   * null.
   */
  AQjmsSession         jms_sess;
  /**
   * Fixed at construction except during purgeSeen. Its selector type decides which dequeue option
   * is filled: 30 a message id, 20 a correlation id, 50 a rule condition. Any other type leaves
   * all three unset.
   */
  AQjmsSelector        selector;
  AQjmsDestination     cons_dest;       // Destination for the consumer
  /**
   * 10 for a queue receiver and 20 for a topic subscriber, as getQueue and getTopic show. The
   * ORA-25242 retry helpers act only for 20, and receiveNoData, receiveSignature and
   * bulkReceiveFromAQ pass a consumer name only for 20.
   */
  int                  dest_type;
  /**
   * Validated to 1 through 5 in the constructor. browse and browseNoWait overwrite it with 2 or 1
   * and leave that value for later receives, and purgeSeen sets 3 while it runs. Every engine
   * returns null for mode 4 without building a message.
   */
  int                  deq_mode;
  /**
   * Navigation used after the first receive of a sequence. It is read from AQjmsConstants at
   * construction and can be changed by setNavigationMode, which accepts only 1, 2 or 3.
   */
  int                  navig_mode;
  /**
   * The constructor sets 2 and nothing else assigns it. Only the buffered receives pass 1 instead,
   * and bulkDequeue binds this field directly, so bulk receives always run with 2.
   */
  int                  visibility;

  /**
   * Passed as the consumer name for topic dequeues. It is required for dest_type 20, and
   * closeConsumerResources uses it to deactivate the client subscriber.
   */
  String               cons_name;

  // true until the next receive, which then uses FIRST_MESSAGE navigation;
  // set again by restart()
  volatile boolean          first_receive;

  /**
   * Set from the is_angel constructor argument. Only getNoLocal reads it; no dequeue path in this
   * class consults it.
   */
  boolean              nolocal;
  /**
   * Read only when object messages are built. setXmlReceive changes it, and the change applies to
   * later dequeues.
   */
  boolean              xml_receive;  // TRUE indicates object payload represented in XML

  // Factories for non-JMS payload types
  CustomDatumFactory   cd_factory;
  /**
   * The constructor leaves at most one of the three factories non-null. The dequeue paths test
   * them in different orders, but they still pick the same factory.
   */
  OracleDataFactory    od_factory;
  ORADataFactory orad_factory;

  //Callable statement for dequeueing
  private OracleCallableStatement    deq_stmt;

   //Transformation applied on dequeue
   private String                        transfxm;
   /**
    * Captured once at construction through getClientIDForce. closeConsumerResources deactivates
    * the subscriber under this value, so a later change of the connection's client id is not seen
    * here.
    */
   private String                        client_id;

  // Boolean value indicating whether the consumer info's complete
  // If false, any attempt to get the selector or nolocal
  // should result in an exception
  private boolean                    hasInfo = true;

  // Boolean value indicating whether the consumer is durable subscriber
  // The durable subscriber are those subscribers with name.
  private boolean                    durable = true;

  /**
   * Non-null while a listener is served through the worker path. Setting a null listener drops
   * this reference. getMessageListener and getListenerWorkerThread read it.
   */
  AQjmsListenerWorker m_lsnrWorker = null;

  // Constructors of AQjmsConsumer; see primary constructor definition for explanation
  AQjmsConsumer(AQjmsSession sess, Destination dest, int c_type,
                int deq_mode, String name, Object factory)
                throws JMSException
  {
    // Delegates with no selector, no transformation and nolocal false.
    this(sess,dest,c_type,deq_mode,name,factory,null,null,false);
  }

  // Constructors of AQjmsConsumer; see primary constructor definition for explanation
  AQjmsConsumer(AQjmsSession sess, Destination dest, int c_type,
                int deq_mode, String name, Object factory, AQjmsSelector sel, String tfxm)
                throws JMSException
  {
    // Same as the primary constructor with nolocal false.
    this(sess,dest,c_type,deq_mode,name,factory,sel,tfxm,false);
  }

   // Constructor of AQjmsConsumer
   //  session:  AQjmsSession that creates this JMS Consumer
   //  dest:  Destination from which messages are received.
   //  c_type: Specifies Queue or Topic
   //   deq_mode: Specifies the locking behavior for the implied
   //                  retrieval of a message
   //   name: Name of the consumer itself
   //   factory: Custom factory or a null value
   AQjmsConsumer(AQjmsSession session, Destination dest, int c_type,
                 int deq_mode, String name, Object factory,
                 AQjmsSelector sel, String tfxm, boolean is_angel)
                 throws JMSException
  {
    // Runs first, as Java requires. The checks below can still throw after it, before attach(this)
    // at the end registers the consumer with the session.
    super("MessageConsumer", session);

    // Tracing brackets construction; the exit trace is written before the client id is read and
    // the consumer is attached.
    AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor", "entry");

    // A null destination is rejected with error 200. The cast on the previous statement has
    // already accepted null.
    if ( dest == null )
      AQjmsError.throwEx(200);

    jms_sess = session;
    cons_dest = (AQjmsDestination)dest;
    dest_type = c_type;

    deq_stmt = null;

    // A temporary destination can only be consumed through its own connection
    if (dest instanceof AQjmsDestination)
    {
      // Compares the session's connection with the connection that owns the temporary destination
      // by reference. A consumer on another connection gets error 231.
      if ((((AQjmsDestination)dest).isTemp())
          && (jms_sess.getJmsConnection() != AQjmsConnection.getJmsConnection
          ((AQjmsDestination)dest)))
        AQjmsError.throwEx(231);
    }

    // Check if deq_mode is valid.
    if (!((deq_mode == 1)
         || (deq_mode == 2)
         || (deq_mode == 3)
         || (deq_mode == 4)
         || (deq_mode == 5)))
       AQjmsError.throwEx(124);
    else
      this.deq_mode = deq_mode;

    // Get navigation from properties.
    navig_mode = AQjmsConstants.getNavigationMode ();
    // Visibility starts at 2. Only the buffered receive methods pass 1 instead of this field.
    visibility = 2;

    // A durable subscriber must have a name.
    if ((c_type == 20) && (name == null))
    {
       // Error 116 for a topic subscriber (c_type 20) without a name. Queue receivers may have a
       // null name, which the dequeue paths then pass as the consumer name.
       AQjmsError.throwEx(116);
    }

    // Store the consumer name
    cons_name = name;

    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor",
      "dest_type: "+dest_type);

    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor",
      "cons_dest: "+cons_dest.getCompleteName());

    if (cons_name != null)
    {
      AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor",
        "consumer_name: "+cons_name);
    }

    // The destination's ADT type name drives the factory check here and the payload conversion in
    // every non-sharded dequeue path.
    String p_type = cons_dest.getAdtType();

    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor",
      "p_type: "+p_type);

    // Sharded queues need no payload factory check
    if(!cons_dest.isSharded())
    {
      // Built-in JMS payload types are decoded by the *_C classes, so a caller-supplied factory is
      // rejected with error 136 rather than ignored.
      if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
          p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
          p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")||
          p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")||
          p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")||
          p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        if (factory != null)
          AQjmsError.throwEx(136);

        // For these cases, the message will always be AQjmsXXXMessage
        cd_factory = null;
        od_factory = null;
        orad_factory = null;
      }
      else if (p_type.equalsIgnoreCase("SYS.ANYDATA")) // anydata
      {
        if (factory != null)
          AQjmsError.throwEx(223);

        // Maps the five JMS ADT names to the *_C classes in the session's type map.
        // convertAnydataToMessage later tests the object returned by toJdbc against these same
        // classes.
        Map map = jms_sess.getTypeMap();
        try
        {
          map.put("SYS.AQ$_JMS_TEXT_MESSAGE", Class.forName("oracle.jms.AQjmsTextMessage_C"));
          map.put("SYS.AQ$_JMS_BYTES_MESSAGE", Class.forName("oracle.jms.AQjmsBytesMessage_C"));
          map.put("SYS.AQ$_JMS_STREAM_MESSAGE", Class.forName("oracle.jms.AQjmsStreamMessage_C"));
          map.put("SYS.AQ$_JMS_MAP_MESSAGE", Class.forName("oracle.jms.AQjmsMapMessage_C"));
          map.put("SYS.AQ$_JMS_OBJECT_MESSAGE", Class.forName("oracle.jms.AQjmsObjectMessage_C"));
        }catch (Exception e) {
          // A missing class is only traced. Construction continues, and the ANYDATA conversion
          // later gets whatever toJdbc produces for that type.
          AQjmsOracleDebug.traceEx(5, "AQjmsConsumer-constructor-typemap-ex",e);
        }
      }
      else // for all other adt and opaque datatypes
      {
        // Any other ADT or opaque type has no built-in decoder, so a factory is mandatory; without
        // one the constructor throws error 137.
        if (factory == null)
          AQjmsError.throwEx(137);

        // All three are cleared first so that the instanceof chain below leaves exactly one
        // factory set.
        cd_factory = null;
        od_factory = null;
        orad_factory = null;

        // The order matters only for an object that implements more than one factory interface. In
        // that case CustomDatumFactory wins, then OracleDataFactory, then ORADataFactory.
        if ( factory instanceof  CustomDatumFactory )
        {
          cd_factory = (CustomDatumFactory) factory;
        }
        else if ( factory instanceof OracleDataFactory )
        {
          od_factory = (OracleDataFactory) factory;
        }
        else if ( factory instanceof ORADataFactory )
        {
          orad_factory = (ORADataFactory) factory;
        }
        else
        {
          // Error 222 for a factory that implements none of the three interfaces.
          AQjmsError.throwEx(222);
        }
      }
    }

    // Initializes other fields

    selector = sel;

    if (selector != null)
      AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor",
        "selector: "+selector.getSelectorString());
    // The nolocal flag arrives in the parameter named is_angel.
    nolocal = is_angel;
    // Makes the next receive use navigation 1; receiveFromAQ, receiveNoData, receiveSignature and
    // bulkReceiveFromAQ clear it again.
    first_receive = true;
    transfxm = tfxm;
    AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor","exit");

    // Read only after all validation, so a constructor that throws never attaches the consumer to
    // the session.
    client_id = jms_sess.jms_conn.getClientIDForce();

    // Registers this consumer with the session. closeConsumerResources undoes this through
    // removeConsumer.
    jms_sess.attach(this);

    // Counts consumers on a temporary destination. closeConsumerResources balances it with
    // removeConsForTempDest.
    if (cons_dest.isTemp())
      cons_dest.addConsForTempDest();
  }

 // A variation of the above which sets the hasInfo field
 AQjmsConsumer(AQjmsSession session, Destination dest, int c_type,
                 int deq_mode, String name, Object factory,
                 AQjmsSelector sel, String tfxm, boolean is_angel, boolean info)
                 throws JMSException
   {
     // Completes full construction first, then records whether the selector and nolocal may be
     // queried. getMessageSelector and getNoLocal throw error 233 when info is false.
     this(session, dest, c_type, deq_mode, name, factory, sel, tfxm, is_angel);
     hasInfo = info;
   }

  // Dequeues from a sharded queue through the native library and builds the message
  private AQjmsMessage ocideqSQ(String queue_name,
                                String cons_name,
                                int navig,
                                int dq_mode,
                                String corr_id,
                                String deq_cnd,
                                byte[] msg_id,
                                int visibility,
                                int deliveryMode,
                                long wt,
                                boolean xmlReceive, long[] handles, long context,
                                String transfxm, AQjmsSession conn) throws Exception {

    // Filled by the native call: type, payload, header properties, user properties,
    // message id, priority, correlation id, expiration
    Object[] outparams = new Object[8];

    // The native call fills outparams rather than returning the message, so its return value is
    // ignored here.
    ocideq2(queue_name, cons_name, navig, dq_mode, corr_id, deq_cnd, msg_id,
            visibility, deliveryMode, wt, xmlReceive, handles, context,
            transfxm, conn, outparams);

    // The casts assume the native call stored the listed types. Unboxing the type, priority or
    // expiration slot throws if that slot was left null.
    Integer messageType  = ((Integer)outparams[0]);
    byte[] newmessage  = ((byte[])outparams[1]);
    String hdr_props  = ((String)outparams[2]);
    String usr_props  = ((String)outparams[3]);
    byte[] orig_msgid  = ((byte[])outparams[4]);
    Integer priority  = ((Integer)outparams[5]);
    String corrid  = ((String)outparams[6]);
    Integer expiration  = ((Integer)outparams[7]);

    // The same conversion that jdbcDequeueCommonSh uses, here always without stream mode.
    return convertToAQjmsMessages(conn, messageType.intValue(), newmessage,
                            hdr_props, usr_props, orig_msgid,
                            priority.intValue(), corrid, expiration.intValue());
  }

  /**
   * Stream mode defaults to false for callers that have no stream marker.
   */
  static AQjmsMessage convertToAQjmsMessages (AQjmsSession jms_sess, int type, byte[] message,
                                              String hdrProps, String usrProps, byte[] originalMsgId,
                                              int priority, String coordId, int expirationTime)
  throws JMSException
  {
     return convertToAQjmsMessages(jms_sess, type, message, hdrProps, usrProps, originalMsgId,
                                   priority, coordId, expirationTime, false);
  }

  /**
   * Builds a message from a raw sharded-queue payload plus header and user property strings. The
   * type code selects the class, and an unknown code throws a plain JMSException. The expiration
   * is stored in seconds; callers convert it to an absolute time afterwards.
   */
  static AQjmsMessage convertToAQjmsMessages (AQjmsSession jms_sess, int type, byte[] message,
                                              String hdrProps, String usrProps, byte[] originalMsgId,
                                              int priority, String coordId, int expirationTime,
                                              boolean oracleUseStream)
  throws JMSException
  {
    AQjmsMessage rmesg = null;
    switch (type) {

     case 0: // text message
       try {
         // The payload bytes are decoded as UTF-8. A null payload gives a text message with a null
         // body instead of an error.
         String mesg = (message == null)? null : (new String(message, "UTF8"));
         rmesg = new AQjmsTextMessage (jms_sess, mesg);
       } catch (UnsupportedEncodingException unsupEnc) {
         AQjmsError.throwEx("Failed to convert payload to String",unsupEnc);
       }
       break;
     case 1: // bytes message
       rmesg = new AQjmsBytesMessage (jms_sess, message);
       break;
     case 2: // stream message
       // oracleUseStream is true only when jdbcDequeueCommonSh found the JMS_OracleMessageLength
       // marker. It selects the three-argument constructor for a payload that arrives as a LOB
       // locator.
       if (oracleUseStream)
         rmesg = new AQjmsStreamMessage (jms_sess, message, true);
       else
         rmesg = new AQjmsStreamMessage (jms_sess, message);
       break;
     case 3: // map message
       rmesg = new AQjmsMapMessage (jms_sess, message);
       break;
     case 4: // object message
       rmesg = new AQjmsObjectMessage (jms_sess, message, false);
       break;
     case 100: // plain message
       // Type 100 ignores the payload, so the message carries only headers and properties.
       rmesg = new AQjmsMessage (jms_sess, true);
       break;
     default:
       throw new JMSException("Unknow message type: "+ type);
    }

    // Access mode 2 is in force only while the header, property, id, priority and correlation
    // setters run. The message leaves this method in mode 0, the mode the other paths also hand
    // out.
    rmesg.setAccessMode (2);

    rmesg.setJmsHeaders (hdrProps);

    rmesg.setUserProperties (usrProps);

    rmesg.setJMSMessageID (originalMsgId);

    rmesg.setJMSPriority (priority);

    rmesg.setJMSCorrelationID (coordId);

    rmesg.setAccessMode (0);

    //expirationTime is in seconds
    rmesg.setJMSExpiration (expirationTime);
    return rmesg;
  }

  // Native sharded queue dequeue; results are returned through outparams
  private native AQjmsMessage ocideq2(String queue_name,
                         String cons_name,
                         int navig,
                         int dq_mode,
                         String corr_id,
                         String deq_cnd,
                         byte[] msg_id,
                         int visibility,
                         int deliveryMode,
                         long wt,
                         boolean xmlReceive, long[] handles, long context,
                         String transfxm, AQjmsSession conn, Object[] outparams) throws Exception;

  /**
   *
   * This native call dequeues messages from the queue.
   *
   * @param    queue_name           Name of the queue
   * @param    cons_name            Consumer name of the message to be dequeued
   * @param    ptype                payload type
   * @param    mtype                means general payload type vs.  regular payload type
   * @param    navig                Navigation option.
   * @param    dq_mode              Consumption option.
   * @param    corr_id              Message correlation.
   * @param    deq_cnd              Conditional dequeue expression.
   * @param    msg_id               The ID of the message to be dequeued
   * @param    visibility           Dequeue visibility.
   * @param    deliveryMode         Delivery mode of the messages to dequeue.
   * @param    wt                   waiting time in seconds.
   * @param    xmlReceive           object payload represented in XML
   * @param    handles              OCI handles
   * @param    context              OCI AQ context
   * @param    transfxm             transformation
   * @param    conn                 AQjmsSession that is used to create the AQjmsMessage
   */
  private native AQjmsMessage ocideq(String queue_name,
                                     String cons_name,
                                     int ptype, boolean mtype,
                                     int navig,
                                     int dq_mode,
                                     String corr_id,
                                     String deq_cnd,
                                     byte[] msg_id,
                                     int visibility,
                                     int deliveryMode,
                                     long wt,
                                     boolean xmlReceive, long[] handles, long context,
                                     String transfxm, AQjmsSession conn)
       throws Exception;

    /**
     * Consumers built with info false throw error 233. Otherwise the method returns the selector
     * text, or null when no selector was given.
     */
    @Override
    public synchronized String getMessageSelector () throws JMSException
    {
      checkClosed("getMessageSelector");

      if (!hasInfo)
        AQjmsError.throwEx(233);

      if (selector == null)
        return null;
      else
        return selector.getSelectorString ();
    }

  /**
   * A session-level listener excludes per-consumer listeners (error 198). The notification
   * registration answers only when JMS notification, a sharded destination, JDBC AQ and the thin
   * driver all apply. In every other case the worker answers, and null means no listener of that
   * kind is set.
   */
  public synchronized MessageListener getMessageListener()
        throws JMSException
  {
    checkClosed("getMessageListener");
    if (jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    // Return the listener of either the JDBC notification or the listener worker
    if (!AQjmsConstants.useJmsNotification() || !cons_dest.isSharded() ||
        !AQjmsConstants.useJdbcAQ() || !jms_sess.getDriver().equalsIgnoreCase("thin"))
    {
      if (m_lsnrWorker != null)
        return m_lsnrWorker.getMessageListener();
    }
    else if (ntfReg != null)
      return ntfReg.getMessageListener();

    return null;
  }

  /**
   * Synchronized like purgeSeen, so callers never observe the temporary selector that purgeSeen
   * installs.
   */
  synchronized AQjmsSelector getAQjmsSelector() throws JMSException
  {
    checkClosed("getAQjmsSelector");
    return selector;
  }

  // Dequeue used by the listener worker; the commit is left to the caller
  Message receiveForListener() throws JMSException
  {
    // Always dequeues with navigation 1, mode 3, wait 0 and skipCommit true, so every call looks
    // from the head of the queue and never commits. It takes no receive lock, and the engine
    // choice mirrors receiveFromAQ. Sharded queues go through jdbcDequeueSh, which adds a closed
    // check.
    Message msg = null ;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "entry");

    // Choose between the thick/thin drivers and the AQ implementations
    if( !AQjmsConstants.useJdbcAQ() ||  !jms_sess.getDriver().equalsIgnoreCase("thin") || returnXMLType (cons_dest))
    {
        // The consumer name is passed even for queue receivers, unlike receiveNoData, which passes
        // null for dest_type 10.
        msg = dequeue(cons_dest, (long)0, cons_name, 1,
                      3, (AQjmsSignature) null, true, visibility, 1);
    }
    else{
        if(cons_dest.isSharded())
            msg = jdbcDequeueSh(cons_dest, (long)0, cons_name, 1,
                      3, true, visibility, 1);
        else
            msg = jdbcDequeue(cons_dest, (long)0, cons_name, 1,
                      3, true, visibility, 1);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "exit");

    return msg;
  }

  /**
   * Commits only for acknowledge modes 1 and 3. Under other modes the dequeue stays uncommitted
   * and is left to the session. Any failure, including the commit itself, is rethrown as error
   * 120.
   */
  private void doCommit(AQjmsSession sess) throws JMSException
  {
    try {
      // The acknowledge mode is read on every call, so a session change applies to the next
      // message.
      int ackmode = sess.getAcknowledgeMode();
      if( ackmode == 1 || ackmode == 3)
      {
        sess.commitNoCheck();
        AQjmsOracleDebug.trace(3, "AQjmsConsumer.doCommit",
          "acknowledged one message received by committing the database connection");
      }
    } catch (Exception e) {
      AQjmsError.throwEx(120, e);
    }
  }

  /**
   * Uses the same branch condition as getMessageListener. On the worker path an existing worker
   * receives the new listener, and a null listener drops this consumer's reference to it; with no
   * worker, a new one is created and launched. On the notification path the listener goes to
   * setMessageListenerForNotification.
   */
  public synchronized void setMessageListener(MessageListener listener)
        throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");
    checkClosed("setMessageListener(MessageListener)");

    if (jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    // Choose between the listener worker and the JDBC notification
    if(!AQjmsConstants.useJmsNotification() || !cons_dest.isSharded() ||
       !AQjmsConstants.useJdbcAQ() ||  !jms_sess.getDriver().equalsIgnoreCase("thin"))
    {
        if (m_lsnrWorker != null) {
          m_lsnrWorker.setMessageListener(listener);
          if(listener == null)
            m_lsnrWorker = null;
        } else {
          // allocate the listener worker thread
          m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, listener);
          // internal launch will not use a ThreadProxy
          m_lsnrWorker.launch();
        }

    }else{ // set the listener to the jdbc thin AQ implementation:
      setMessageListenerForNotification(listener);
    }
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
  }

  // Privileged call for use internally by AQjmsSession to link the session consumer listener
  // with the consumer
  synchronized void setPrivilegedMessageListener(MessageListener listener)
          throws JMSException
  {
    // Same worker logic as setMessageListener, but it skips the session-listener check and never
    // takes the notification path. A session can therefore link its own listener here even though
    // it has one.
    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.setMessageListener", "entry");
    checkClosed("setPrivilegedMessageListener(MessageListener)");

    if (m_lsnrWorker != null) {
      m_lsnrWorker.setMessageListener(listener);
      if(listener == null)
        m_lsnrWorker = null;
    } else {
      m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, listener);
      // internal launch will not use a ThreadProxy
      m_lsnrWorker.launch();
    }

    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.setMessageListener", "exit");
  }

  /**
    Sets the message listener with a dispatch scheduler and thread proxy
    @param listener the message listener
    @param scheduler the dispatch scheduler
    @param tProxy the thread proxy used to launch the listener worker
    @exception JMSException
  */
  public synchronized void setMessageListener(MessageListener listener,
     DispatchScheduler scheduler, ThreadProxy tProxy)
          throws JMSException
  {
    // Always uses the worker path. An existing worker gets the scheduler with the listener, and a
    // new worker is launched through the given thread proxy instead of the internal launch.
    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.setMessageListener", "entry");
    checkClosed("setMessageListener(MessageListener, DispatchScheduler");

    if (jms_sess.getMessageListener() != null)
      AQjmsError.throwEx(198);

    if (m_lsnrWorker != null) {
      m_lsnrWorker.setMessageListener(listener, scheduler);
      if(listener == null)
        m_lsnrWorker = null;
    } else {
      m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, listener, scheduler);
      m_lsnrWorker.launch(tProxy);
    }

    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.setMessageListener", "exit");
  }


  /**
    Retrieves the listener worker thread (if any)
    @return the listener worker thread or null
  */
  public synchronized Thread getListenerWorkerThread()
  {
    // Null both when no listener is set and when the listener is served by JDBC notification
    // instead of a worker.
    if (m_lsnrWorker != null)
      return m_lsnrWorker.getListenerWorkerThread();
    else
      return null;
  }

  public Message receive()
         throws JMSException
  {
    // -1 means an unbounded wait in every dequeue engine.
    return receiveFromAQ( -1L );
  }

  @Override
  public Message receiveNoWait()
               throws JMSException
  {
    // A timeout of 0 gives a single dequeue with wait 0, returning null when no message is ready.
    return receiveFromAQ( 0L );
  }

  public Message receive(long timeout)
        throws JMSException
  {
     // A timeout of 0 is mapped to -1, so receive(0) waits forever as JMS requires. Negative
     // values pass through and also wait forever.
     if (timeout == 0)
       timeout = -1;

     return receiveFromAQ(timeout);
  }

  @Override
  public Message receive(AQjmsSignature signature)
         throws JMSException
  {
    // The signature is bound only on the PL/SQL statement path of is82compatible sessions. The
    // JDBC AQ path that receiveFromAQ may choose does not use it.
    return receiveFromAQ(-1L, signature);
  }

  @Override
  public Message receive(long timeout, AQjmsSignature signature)
         throws JMSException
  {
     // The same 0-to-unbounded mapping as receive(long).
     if (timeout == 0)
      timeout = -1;

     return receiveFromAQ(timeout, signature);
  }

  /**
   * Buffered receive uses visibility 1 with delivery mode 3, the value jdbcDequeueCommonSh names
   * persistent-or-buffered. Sharded destinations reject it with error 244.
   */
  public Message bufferReceive() throws JMSException
  {
    if(cons_dest.isSharded())
      AQjmsError.throwEx(244, "bufferReceive");

    return receiveFromAQ(-1L, (AQjmsSignature) null, 1, 3);
  }

  public Message bufferReceiveNoWait() throws JMSException
  {
    if(cons_dest.isSharded())
      AQjmsError.throwEx(244, "bufferReceiveNoWait");

    return receiveFromAQ(0L, (AQjmsSignature) null, 1, 3);
  }

  /**
   * The two-argument overload repeats this sharded check.
   */
  public Message bufferReceive(long timeout) throws JMSException {
    if(cons_dest.isSharded())
      AQjmsError.throwEx(244, "bufferReceive");

    return bufferReceive(timeout, null);
  }

  public Message bufferReceive(long timeout, AQjmsSignature sig) throws JMSException {
    if(cons_dest.isSharded())
      AQjmsError.throwEx(244, "bufferReceive");

    // 0 becomes an unbounded wait here as well; bufferReceiveNoWait is the non-waiting form.
    if (timeout == 0)
      timeout = -1;

    return receiveFromAQ(timeout, sig, 1, 3);
  }

  Message receiveFromAQ(long timeout) throws JMSException
  {
    // Uses the consumer's visibility and delivery mode 1.
    return receiveFromAQ(timeout, (AQjmsSignature) null, this.visibility, 1);
  }

  Message receiveFromAQ(long timeout, AQjmsSignature signature) throws JMSException
  {
    return receiveFromAQ(timeout, signature, this.visibility, 1);
  }

  /**
   * Core of single-message receives. It takes the receive lock and returns null if the lock is not
   * granted, checks the connection and session listener, and chooses navigation. It then calls the
   * JDBC AQ engine for the thin driver with JDBC AQ enabled and a non-XMLType payload, or dequeue
   * otherwise. The lock is released on every exit from the try, and error 257 also closes the
   * whole JMS connection.
   */
  Message receiveFromAQ(long timeout, AQjmsSignature signature, int visibility, int delivery_mode) throws JMSException
  {
    Message msg = null;
    AQjmsConnection conn = null;
    String errorCode = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "entry");

    // lockReceive will wait until other receive calls are done
    if (!lockReceive ("receiveFromAQ(sig)", timeout))
    {
      return null;
    }

    try {
      CheckConnClosed("receiveFromAQ");
      jms_sess.checkConnectionClosed();
      conn = jms_sess.getJmsConnection();
      // Synchronous receive is refused with error 198 while the session has its own listener.
      if (jms_sess.getMessageListener () != null)
        AQjmsError.throwEx(198);

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.receive-2", "timeout(millisecs): "+timeout);

      // Check to see if txn in prog and MSI and txn have different value
      jms_sess.checkForGlobalTxn();

      // Send either FIRST or NEXT depending on whether this is first receive.
      int navigation;
      // first_receive is cleared before the dequeue runs. A first receive that times out or fails
      // still makes later receives use navig_mode.
      if (first_receive) {
        navigation = 1;
        first_receive = false;
      } else {
        navigation = navig_mode;
      }

      // Restart from the first message if the topic subscriber name changed
      // since the last read, or if NEXT navigation is disabled for the
      // WebLogic global transaction
      if ((cons_dest.isTopic()) && (jms_sess.diffSubName (cons_name))
      || ( (WebLogicHelper.runningInWLServer())
        && (jms_sess.isInGlobalTransaction())
        && (jms_sess.wlsXaTopicNextDisabled) ) )
        navigation = 1;

      // XMLType payloads, including those produced by a transformation, always take the PL/SQL or
      // OCI path. returnXMLType queries the database when a transformation is set.
      if(AQjmsConstants.useJdbcAQ() &&  jms_sess.getDriver().equalsIgnoreCase("thin") && !returnXMLType (cons_dest) )
      {
        AQjmsOracleDebug.trace(2, "AQjmsConsumer.receiveFromAQ", "taking jdbc AQ dequeue code path");
        if(cons_dest.isSharded())
          msg = jdbcDequeueCommonSh(cons_dest, timeout, cons_name, navigation, deq_mode, false, visibility, delivery_mode);
        else
          msg = jdbcDequeueCommon(cons_dest, timeout, cons_name, navigation, deq_mode, false, visibility, delivery_mode);
      }
      else
      {
        AQjmsOracleDebug.trace(2, "AQjmsConsumer.receiveFromAQ", "taking PL/SQL dequeue code path");
        msg = dequeue (cons_dest, timeout, cons_name, navigation, deq_mode, signature, false, visibility, delivery_mode);
      }
    }
    catch (JMSException j){
      // Only error 257 is remembered for the finally block; every JMSException is rethrown
      // unchanged.
      if ((Integer.toString(257)).equals(j.getErrorCode()))
      {
        errorCode = Integer.toString(257);
      }
      throw j;
    }
    finally {
      unlock( "receiveFromAQ(sig)");
      // Failures while closing are ignored so that the original 257 exception still propagates to
      // the caller.
      if ((Integer.toString(257)).equals(errorCode)) {
        // The connection is unusable after a socket read failure
        try {
          conn.close();
        } catch (Exception se) {}
      }
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");
    return msg;
  }

  /**
   * With a transformation set, the payload type is the transformation's destination type, read
   * through AQjmsUtil over the database connection; otherwise it is the destination's own ADT
   * type. The comparison ignores case.
   */
  private boolean returnXMLType(AQjmsDestination cons_dest) throws JMSException {
    String dataType = (transfxm == null) ?  cons_dest.getAdtType () :  AQjmsUtil.getTransType( jms_sess.getDBConnection(), cons_dest, transfxm).getDestType();

    return ("SYS.XMLTYPE".equalsIgnoreCase(dataType));
  }

  /**
   * Adds a closed check around jdbcDequeueCommon. receiveFromAQ calls jdbcDequeueCommon directly.
   */
  Message jdbcDequeue(AQjmsDestination dest, long timeout,
        String cons, int navigation,
        int dq_mode, boolean skipCommit, int phb_visibility,
        int delivery_mode) throws JMSException
  {
    Message obj = null;

    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.jdbcDequeue","entry");

    checkClosed("jdbcDequeue");
    obj =   jdbcDequeueCommon(dest, timeout, cons, navigation, dq_mode, skipCommit, phb_visibility, delivery_mode);
    AQjmsOracleDebug.trace(4,
      "AQjmsConsumer.jdbcDequeue","exit");

    return obj;
  }

  // Dequeues one message using the JDBC AQ implementation
  Message jdbcDequeueCommon(AQjmsDestination dest, long timeout,
         String cons, int navigation, int dq_mode,
         boolean skipCommit, int phb_visibility, int phb_delivery_mode) throws JMSException
  {
    // Builds AQDequeueOptions from the selector, mode, navigation, visibility and transformation,
    // then polls conn.dequeue in close-check slices. It converts the struct or ANYDATA payload by
    // ADT type, copies the AQ properties and commits unless skipCommit is set. A network timeout
    // changed for a bounded wait is restored in finally.
    OracleConnection conn = null;

    try
    {
      // The cast requires the session connection to be an OracleConnection. Any failure, including
      // a ClassCastException, is reported as error 112.
      conn = (OracleConnection)jms_sess.getDBConnection();
    }
    catch (Exception sqlE)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeue", sqlE);
      AQjmsError.throwEx(112, sqlE);
    }

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue","After getDbConnection");

    AQjmsMessage mesg = null;
    // -1 marks that the network timeout was never read, so finally leaves it alone.
    int savedNetworkTimeout = -1;

    try {
      AQDequeueOptions deqopt = new AQDequeueOptions();
      //Should always get the message Id
      deqopt.setRetrieveMessageId(true);
      String q_name = null;

      if ( dest == null )
        AQjmsError.throwEx(200);

      q_name = dest.getCompleteName();

      if(q_name == null)
      {
        AQjmsError.throwEx(200);
      }

      String p_type = null;
      // The ADT name used to decode the payload is the transformation's target type when one is
      // set, the same rule returnXMLType applies.
      if(transfxm == null)
        p_type = dest.getAdtType();
      else
        p_type = AQjmsUtil.getTransType( jms_sess.getDBConnection(), dest, transfxm).getDestType();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
          "destination name: "+q_name+"  destination data type: "+p_type);

      // set consumer_name.
      deqopt.setConsumerName(cons);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
          "consumer name: "+cons);

      // set message_selection_criteria.
      if (selector != null)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
            "selector: "+selector);

        if (selector.getSelectorType() == 30) // message id
        {
          deqopt.setDequeueMessageId(selector.getSelectorMessageId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
            "selector msgid: "+RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if (selector.getSelectorType() == 20) // correlation id
        {
          deqopt.setCorrelation(selector.getSelectorCorrelationId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
            "selector correlation: "+selector.getSelectorCorrelationId());
        }
        else if (selector.getSelectorType() == 50) // dequeue condition
        {
          deqopt.setCondition(selector.getRule());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
            "selector dequeue condition: "+selector.getRule());
        }
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
          "dequeue mode: "+dq_mode+" navigation: "+navigation);

      //Set dequeue mode, navigation, visibility and delivery mode options
      deqopt.setDequeueMode(AQjmsConstants.toDequeueModeEnum(dq_mode));
      deqopt.setNavigation(AQjmsConstants.toNavigationEnum(navigation));

      // Any visibility other than 1 forces delivery mode 1. Only the buffered receives, which pass
      // visibility 1, keep delivery mode 3.
      if (phb_visibility != 1)
        phb_delivery_mode = 1;

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
          "visibility : "+phb_visibility+" delivery mode: "+phb_delivery_mode);

      deqopt.setVisibility(AQjmsConstants.toDequeueVisibilityEnum(phb_visibility));
      deqopt.setDeliveryFilter(AQjmsConstants.toDeliveryFilterEnum(phb_delivery_mode));

      //set the transformation
      deqopt.setTransformation(transfxm);

      // Example with a close-check interval of 5 s: a timeout of 12000 ms gives {12, 5, 3, 2},
      // meaning waits of 5, 5 and 2 seconds. A timeout of -1 gives {-1, 5, 0, 0}.
      long[] values = calculateValuesForTimeout (timeout);

      long sec_timeout = values [0];
      long interval = values [1];
      long iterations = values [2];
      long last_interval = values [3];

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
          "Timeout: " + sec_timeout + " seconds.  Iterations: "
          + iterations  + " Interval: " +interval +" Last interval: " + last_interval);

      //Set the timeout
      deqopt.setWait ((int)interval);
      AQMessage aqmsg = null;

      // Unbounded wait: dequeue one interval at a time until a message arrives, the consumer
      // closes, or an error other than 25228 or 25263 occurs.
      if (sec_timeout == -1)
        while (true)
        {
          try
          {
            AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
                "wait time: "+interval);

            // The helper may switch deqopt to FIRST_MESSAGE, and that navigation then stays for
            // the remaining rounds of this call.
            aqmsg = jdbcConnectionDequeueCheck25242(conn, q_name, deqopt,p_type);
            if( aqmsg != null )
              break;
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeue", e);
            // Errors 25228 and 25263 count as an empty wait and start another round. Any other
            // SQLException leaves through the outer handler.
            if ((e.getErrorCode() != 25228) && (e.getErrorCode() != 25263))
              throw e;

            // No message yet: try again unless the consumer was closed
            if (isClosed())
              return null;
          }
        }
      else
      {
        // For a bounded wait above 0 ms the socket timeout is aligned with the dequeue wait. The
        // configured network timeout is used when it is not -1 and exceeds the timeout; otherwise
        // the timeout times the configured factor is used (4000 ms with factor 2 gives 8000 ms).
        // Any failure here is silently ignored.
        if(jms_sess.isNetworkTimeoutRequired() && (timeout != 0))
        {
          try {
            savedNetworkTimeout = conn.getNetworkTimeout();
            if(AQjmsConstants.getNetworkTimeOut() != -1 && AQjmsConstants.getNetworkTimeOut() > timeout)
            {
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
                     "Network Timeout in milliseconds: "+ AQjmsConstants.getNetworkTimeOut());
              conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), AQjmsConstants.getNetworkTimeOut());
            }
            else
            {
              AQjmsOracleDebug.trace(5, "TESTING AQjmsConsumer.jdbcDequeue",
                     "Network Timeout in milliseconds: "+ new Long(timeout*AQjmsConstants.getNetworkTimeOutFactor()).intValue());

              conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), new Long(timeout*AQjmsConstants.getNetworkTimeOutFactor()).intValue());
            }
          }
          catch (Exception e)
          {
          }
        }
        // Bounded wait: at most iterations dequeues, the last one using last_interval. A null
        // result or a 25228/25263 error moves on to the next slice; if every slice fails, aqmsg
        // stays null and the method returns null below.
        for (int i = 0; i < iterations; i++)
        {
          try {
            if (i == (iterations - 1))
              deqopt.setWait ((int) last_interval);

            AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
                "wait time: "+last_interval);

            aqmsg = jdbcConnectionDequeueCheck25242(conn, q_name, deqopt, p_type);

            if (aqmsg != null)
              break;
          }
          catch (SQLException e) {
            AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeue", e);
            if ((e.getErrorCode() != 25228) && (e.getErrorCode() != 25263))
              throw e;
            // Closing the consumer during a wait returns null instead of retrying.
            if (isClosed())
              return null;
          }
        }
      }

      // No message received or remove-no-data mode
      if (aqmsg == null || dq_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeue", "remove no data");
        return null;
      }
      ANYDATA anydata = null;
      OracleStruct payload = null;
      int typecode = 0;

      // ANYDATA payloads keep typecode 0 and are decoded only by the SYS.ANYDATA branch. A struct
      // payload passes its type code to whichever factory decodes it.
      if (aqmsg.isANYDATAPayload())
        anydata = aqmsg.getANYDATAPayload();
      else if (aqmsg.isSTRUCTPayload())
      {
        payload = (OracleStruct)aqmsg.getStructPayload();
        typecode = payload.getOracleMetaData().getTypeCode();
      }
      else
        AQjmsError.throwEx(122, "invalid message payload type");

      AQjmsOracleDebug.trace(4,
          "AQjmsConsumer.jdbcDequeue", "payload type:"+p_type+"payload type code:" + typecode);

      // A generic aq$_jms_message payload carries its own message type, which picks one of five
      // concrete classes. Any other value is error 108.
      if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) // aq$_jms_message generic message
      {
        AQjmsGenMessage_C gen_mesg =
          (AQjmsGenMessage_C)AQjmsGenMessage_C.getFactory().create(payload, typecode);

        int mtype = gen_mesg.getMessageType();

        switch (mtype)
        {
          case 0:
            mesg = new AQjmsTextMessage(jms_sess, gen_mesg);
            break;
          case 1:
            mesg = new AQjmsBytesMessage(jms_sess, gen_mesg);
            break;
          case 2:
            mesg = new AQjmsStreamMessage(jms_sess, gen_mesg);
            break;
          case 3:
            mesg = new AQjmsMapMessage (jms_sess, gen_mesg);
            break;
          case 4:
            mesg = new AQjmsObjectMessage (jms_sess, gen_mesg);
            break;

          default:
            AQjmsError.throwEx(108,
             "The message_type within aq$_jms_message ADT "+mtype+
                           " is not valid JMS message type");
        }
        AQjmsOracleDebug.trace(5,
                    "AQjmsConsumer.jdbcDequeue", "general payload messaeg retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        AQjmsTextMessage_C text_mesg =
          (AQjmsTextMessage_C)AQjmsTextMessage_C.getFactory().create(payload, typecode);
        mesg = new AQjmsTextMessage(jms_sess, text_mesg);
        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","text_message retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        AQjmsBytesMessage_C bytes_mesg =
          (AQjmsBytesMessage_C)AQjmsBytesMessage_C.getFactory().create(payload, typecode);
        mesg = new AQjmsBytesMessage(jms_sess, bytes_mesg);
        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","bytes_message retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        AQjmsMapMessage_C map_mesg =
          (AQjmsMapMessage_C)AQjmsMapMessage_C.getFactory().create(payload, typecode);
        mesg = new AQjmsMapMessage(jms_sess, map_mesg);
        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","map_message retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        AQjmsObjectMessage_C object_mesg =
          (AQjmsObjectMessage_C)AQjmsObjectMessage_C.getFactory().create(payload, typecode);
        // Object messages are the only JMS bodies that receive the xml_receive flag.
        mesg = new AQjmsObjectMessage(jms_sess, object_mesg, xml_receive);
        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","object_message retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        AQjmsStreamMessage_C stream_mesg =
          (AQjmsStreamMessage_C)AQjmsStreamMessage_C.getFactory().create(payload, typecode);
        mesg = new AQjmsStreamMessage(jms_sess, stream_mesg);
        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","stream_message retrieved");
      }
      else if (p_type.equalsIgnoreCase("SYS.ANYDATA"))
      {
        // The ANYDATA conversion is decided by the Java class of the unwrapped value, not by
        // p_type.
        mesg = convertAnydataToMessage (anydata);
      }
      else //adt, opaque, raw and xmltype
      {
        // Remaining payload types use the factory validated in the constructor. Only one is set,
        // so the od, cd, orad test order always picks it; none set gives error 129.
        if ( od_factory != null)
        {
          OracleData user_obj = od_factory.create(payload, typecode);
          mesg = new AQjmsAdtMessage(jms_sess, user_obj);
        }
        else if ( cd_factory != null )
        {
          CustomDatum user_obj = cd_factory.create((Datum) payload, typecode);
          mesg = new AQjmsAdtMessage(jms_sess, user_obj);
        }
        else if ( orad_factory != null )
        {
          ORAData user_obj = orad_factory.create((Datum) payload, typecode);
          mesg = new AQjmsAdtMessage(jms_sess, user_obj);
        }
        else
          AQjmsError.throwEx(129);

        AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue","adt message retrieved");
      }

      // set AQ-specific message properties.
      AQMessageProperties props = aqmsg.getMessageProperties();

      // The AQ enqueue time is copied as epoch milliseconds.
      long epoch_et =props.getEnqueueTime().getTime();

      mesg.setEnqueueTime(epoch_et);
      AQjmsOracleDebug.trace(5,
        "AQjmsConsumer.jdbcDequeue","set AQ enqueue time as "+epoch_et);

      //Set the message state
      mesg.setMessageState(props.getState().getCode());

      byte[] msgid= aqmsg.getMessageId();
      mesg.setJMSMessageID(msgid);

      String corrid=props.getCorrelation();
      mesg.setJMSCorrelationID (corrid);

      // This is the raw AQ priority. It is normalized below only for compliant sessions and
      // messages whose isJMSBody is true.
      int priority = props.getPriority();
      mesg.setJMSPriority(priority);

      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue", "msg_id: " +RepConversion.bArray2String(msgid) +
              " corrid: "+corrid+" priority: "+priority);

      int msg_delay      = props.getDelay();
      mesg.setDelay(msg_delay);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue", "msg_delay(secs): "+msg_delay);

      // The expiration stays in seconds here; the absolute conversion happens after all properties
      // are read.
      int msg_exp = props.getExpiration();
      mesg.setJMSExpiration ((long)msg_exp);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue", "exptime(secs): "+msg_exp);

      int attempts = props.getDequeueAttemptsCount();
      mesg.setAttempts (attempts);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue", "attempts: "+attempts);

      //The message is redelivered if there were earlier dequeue attempts.
      if (attempts > 0)
        mesg.setJMSRedelivered(true);
      else mesg.setJMSRedelivered(false);

      String excpQ = props.getExceptionQueue();
      mesg.setExceptionQueue (excpQ);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeue", "exception queue: "+excpQ);

      // Set the Sender  if there is one
      AQAgent sender = props.getSender();
      // A missing or empty sender name means no sender is set on the message.
      if (sender != null && sender.getName() != null && ! sender.getName().equals(""))
      {
        AQjmsAgent agent = new AQjmsAgent(sender.getName(), sender.getAddress(), sender.getProtocol());
        mesg.setSenderID(agent);
        AQjmsOracleDebug.trace(5,
          "AQjmsConsumer.jdbcDequeue", "Sender: "+agent);
      }

      //Set the original message ID
      mesg.setOriginalMessageId (props.getPreviousQueueMessageId());

      // For consumer set the normalized JMS spec priority
      // only for normal JMS message not Oracle JMS message
      if ((mesg.isJMSBody())
       && (jms_sess.getCompliant()))
      {
        // toJMSPriority maps the AQ value onto the JMS scale. Messages whose isJMSBody is false
        // keep the raw AQ priority.
        mesg.setJMSPriority (AQjmsMessage.toJMSPriority(mesg.getJMSPriority()));
      }

      // ADT messages skip property extraction entirely, so they never become header-only copies or
      // take a delivery mode from properties.
      if(!(mesg instanceof AQjmsAdtMessage))
      {
        // Extracting String properties from the AQ$JMS_HEADER ADT
        AQjmsMessageHeaderExt msg_header = mesg.getMessageHeaderExt();

        AQjmsPropertyList msg_prop_vec = null;
        Hashtable htbl = null;

        if(msg_header != null)
          msg_prop_vec = msg_header.getProperties();

        // A missing header or property list yields an empty table, never null, so both property
        // lookups below always run.
        if (msg_prop_vec == null)
        {
          // Construct empty properties for this message
          htbl = new Hashtable();
        }
        else
        {
          htbl = AQjmsMessage.convertPropertyListToHashtable(msg_prop_vec);
        }

        mesg.setPropertiesHashtable(htbl);

        // check "JMS_OracleHeaderOnly" to see if this is a
        // header message or not.
        if( (htbl != null) && htbl.get("JMS_OracleHeaderOnly") != null)
        {
          AQjmsOracleDebug.trace(5,
            "AQjmsConsumer.jdbcDequeue", " Header only, Copying to generic msg");
          // The copy constructor turns the typed message into a plain AQjmsMessage without its
          // body type. The expiration, receive time and destination set below go to this copy.
          mesg = new AQjmsMessage(mesg);
          mesg.setHeaderOnly();
        }
        // When present, the JMS_OracleDeliveryMode property overrides JMSDeliveryMode;
        // getIntProperty converts its value.
        if( (htbl != null) && htbl.get("JMS_OracleDeliveryMode") != null)
          mesg.setJMSDeliveryMode(mesg.getIntProperty("JMS_OracleDeliveryMode"));
      }

      // Convert the relative expiration in seconds into an absolute time
      if (mesg.getJMSExpiration () <= 0)
        mesg.setJMSExpiration (0);
      else
        mesg.setJMSExpiration((mesg.getJMSExpiration()*1000)
                                   + mesg.getJMSTimestamp());

      // The receive time is wall-clock milliseconds taken after conversion, just before the
      // message is made read-only.
      long epoch_rt = System.currentTimeMillis();
      mesg.setReceiveTime(epoch_rt);
      AQjmsOracleDebug.trace(5,
                  "AQjmsConsumer.jdbcDequeue", "recv_time: "+epoch_rt);

      // Properties become read-only and the access mode 0 before the message is handed out. The
      // destination stored is the dest argument, not cons_dest.
      mesg.setPropReadOnly(true);
      mesg.setAccessMode(0);
      mesg.setJMSDestination (dest);

      // The commit happens only after the whole message is built, so a conversion failure above
      // leaves this dequeue uncommitted by this method.
      if (!skipCommit)
        doCommit(jms_sess);
    } catch (SQLException sqlE) {
      // A cancelled call (1013) returns null instead of throwing.
      if(sqlE.getErrorCode() == 1013) // user canceled
      {
        return null;
      }

      // 17002 becomes error 257, which makes receiveFromAQ close the JMS connection.
      if (sqlE.getErrorCode() == 17002) {
        AQjmsError.throwEx(257, sqlE);
      }
      AQjmsError.throwEx(120,sqlE);
    }
    catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeue", e);
      AQjmsError.throwEx(120,e);
    }finally {
      // The saved network timeout is restored whenever it was read, including a saved value of
      // zero (no timeout).
      if(savedNetworkTimeout >= 0 && conn != null)
        try {
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "Setting network timeout to: " + savedNetworkTimeout);
          // A new single-thread executor is created for each change. The value restored is the one
          // read before the wait, and it is restored even when the dequeue failed.
          conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), savedNetworkTimeout);
        } catch (Exception ne){}
    }

    return mesg;
  }

  // Dequeues one message from a sharded queue
  private Message jdbcDequeueSh(AQjmsDestination dest,  long timeout, String cons, int navigation,
         int dq_mode, boolean skipCommit, int phb_visibility, int phb_delivery_mode) throws JMSException
  {
    // Closed-check wrapper used by receiveForListener; receiveFromAQ calls jdbcDequeueCommonSh
    // directly.
    Message mesg = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "entry");
    checkClosed("jdbcDequeueSh");
    mesg =  jdbcDequeueCommonSh(dest, timeout, cons, navigation, dq_mode, skipCommit, phb_visibility, phb_delivery_mode);
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "exit");

    return mesg;
  }

  private Message jdbcDequeueCommonSh(AQjmsDestination dest,  long timeout, String cons, int navigation,
         int dq_mode, boolean skipCommit, int phb_visibility, int phb_delivery_mode) throws JMSException
  {
    // Uses the internal OracleConnection's jmsDequeue, which returns the raw JMS payload with
    // header and user property strings instead of an ADT. Unlike the non-sharded engine it sets no
    // navigation or transformation on the options, and its delivery filter is always 3. A streamed
    // payload is returned uncommitted with its LOB locator.
    oracle.jdbc.internal.OracleConnection conn = null;

    try{
      conn = (oracle.jdbc.internal.OracleConnection)jms_sess.getDBConnection();
    }catch(Exception sqlE){
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeueSh", sqlE);
      AQjmsError.throwEx(112, sqlE);
    }

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh","After getDbConnection");

    AQjmsMessage mesg = null;

    int savedNetworkTimeout = -1;
    try {
      JMSDequeueOptions deqopt = new JMSDequeueOptions();
      //Should always get the message Id
      deqopt.setRetrieveMessageId(true);
      String q_name = null;

      if ( dest == null )
        AQjmsError.throwEx(200);

      q_name = dest.getCompleteName();

      if(q_name == null)
      {
        AQjmsError.throwEx(200);
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
          "destination name: "+q_name);

      // set consumer_name.
      deqopt.setConsumerName(cons);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
          "consumer name: "+cons);

      // set message_selection_criteria.
      if (selector != null)
      {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
            "selector: "+selector);

        if (selector.getSelectorType() == 30) // message id
        {
          deqopt.setDequeueMessageId(selector.getSelectorMessageId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
                     "selector msgid: "+RepConversion.bArray2String(selector.getSelectorMessageId()));
        }
        else if (selector.getSelectorType() == 20) // correlation id
        {
          deqopt.setCorrelation(selector.getSelectorCorrelationId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
              "selector correlation: "+selector.getSelectorCorrelationId());
        }
        else if (selector.getSelectorType() == 50) // dequeue condition
        {
          deqopt.setCondition(selector.getRule());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
             "selector dequeue condition: "+selector.getRule());
        }
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
                 "dequeue mode: "+dq_mode+" navigation: "+navigation);

      // Set dequeue mode, visibility and delivery mode options
      deqopt.setDequeueMode(AQjmsConstants.toJmsDequeueModeEnum(dq_mode));

      // Sharded queues always dequeue both persistent and buffered messages
      final int JMS_PERSISTENT_OR_BUFFERED = 3;
      // The caller's delivery mode is overwritten, so buffered and ordinary receives filter alike
      // on sharded queues.
      phb_delivery_mode = JMS_PERSISTENT_OR_BUFFERED;

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
          "visibility : "+phb_visibility+" delivery mode: "+phb_delivery_mode);

      // Visibility still comes from the caller.
      deqopt.setVisibility(AQjmsConstants.toJmsDequeueVisibilityEnum(phb_visibility));
      deqopt.setDeliveryMode(AQjmsConstants.toJmsDeliveryFilterEnum(phb_delivery_mode));
      long[] values = calculateValuesForTimeout (timeout);

      long sec_timeout = values [0];
      long interval = values [1];
      long iterations = values [2];
      long last_interval = values [3];

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
          "Timeout: " + sec_timeout + " seconds.  Iterations: "
          + iterations  + " Interval: " +interval +" Last interval: " + last_interval);

      //Set the timeout
      deqopt.setWait ((int)interval);

      // Stream the payload as a LOB locator when enabled by the client
      if (AQjmsConstants.useJmsStreaming() && jms_sess.getDriver().equalsIgnoreCase("thin") &&
          !skipCommit && ((jms_sess.getAcknowledgeMode() == 2) ||
                          (jms_sess.getAcknowledgeMode() == 0))) {

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
                    "Streaming is enabled by the client");
        // Streaming is requested only when this call would not commit anyway: the thin driver,
        // skipCommit false, and acknowledge mode 0 or 2, which are the modes doCommit leaves
        // uncommitted.
        deqopt.setStreamingMode(JMSDequeueOptions.StreamingMode.DEQ_STREAMING_FLAG_GET_LOB_LOCATOR);
      }

      // Dequeue is expected to return single msg
      JMSMessage jmsmsg = null;

      // The polling loops match jdbcDequeueCommon. Here a handled 25242 makes the helper return
      // null, which simply starts another round.
      if (sec_timeout == -1)
      {
        while (true)
        {
          try
          {
            AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
                "wait time: "+interval);

            jmsmsg = jdbcConnectionDequeueCheck25242Sh(conn, q_name, deqopt);
            if( jmsmsg != null ) break;
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeueSh", e);
            if ((e.getErrorCode() != 25228) && (e.getErrorCode() != 25263))
              throw e;
            // No message yet: try again unless the consumer was closed
            if (isClosed()) return null;
          }
        }
      }
      else
      {
        // The same network-timeout adjustment as jdbcDequeueCommon, restored in finally.
        if(jms_sess.isNetworkTimeoutRequired() && (timeout != 0))
        {
          try {
            savedNetworkTimeout = conn.getNetworkTimeout();
            if(AQjmsConstants.getNetworkTimeOut() != -1 && AQjmsConstants.getNetworkTimeOut() > timeout)
            {
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue",
                     "Network Timeout in milliseconds: "+ AQjmsConstants.getNetworkTimeOut());

              conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), AQjmsConstants.getNetworkTimeOut());
            }
            else
            {
              AQjmsOracleDebug.trace(5, "TESTING AQjmsConsumer.jdbcDequeue",
                     "Network Timeout in milliseconds: "+ new Long(timeout*AQjmsConstants.getNetworkTimeOutFactor()).intValue());

              conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), new Long(timeout*AQjmsConstants.getNetworkTimeOutFactor()).intValue());
            }
          }
          catch (Exception e)
          {
          }
        }

        for (int i = 0; i < iterations; i++)
        {
          try {
            if (i == (iterations - 1))
              deqopt.setWait ((int) last_interval);

            AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh",
                "wait time: "+last_interval);

            jmsmsg = jdbcConnectionDequeueCheck25242Sh(conn, q_name, deqopt);

            if (jmsmsg != null)
              break;
          }
          catch (SQLException e) {
            AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeueSh", e);
            if ((e.getErrorCode() != 25228) && (e.getErrorCode() != 25263))
              throw e;

            if (isClosed())
              return null;
          }
        }
      }

      // No message received or remove-no-data mode
      if (jmsmsg == null || dq_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.jdbcDequeueSh", "remove no data");
        return null;
      }

      byte[] msgid = jmsmsg.getMessageId();
      byte[] payload = jmsmsg.getPayload();
      JMSMessageProperties jmsmsgprops = jmsmsg.getJMSMessageProperties();
      String hdrProps = jmsmsgprops.getHeaderProperties();
      String usrProps = jmsmsgprops.getUserProperties();
      // This type code selects the message class in convertToAQjmsMessages.
      int mesgType = jmsmsgprops.getJMSMessageType().getCode();
      // The AQ properties arrive separately from the JMS property strings. Priority, correlation
      // and expiration feed the conversion, and the rest are set afterwards.
      AQMessageProperties props = jmsmsg.getAQMessageProperties();
      int priority = props.getPriority();
      String corrid = props.getCorrelation();
      int msg_exp = props.getExpiration();

      boolean jms_stream_receive = false;
      long orig_len = 0; // length of the original payload
      int compare_index = -1; // index of the last occurrence of the key ",23,JMS_OracleMessageLength"
      String key = ",23,JMS_OracleMessageLength";

      // The key carries the original payload length and marks a payload that
      // was enqueued as a stream (blob/clob). The length is the value after
      // the last ","; the key is removed and the property count decremented.
      if( (compare_index = usrProps.lastIndexOf(key)) >= 1)
      {
        // Example: user properties beginning "3," and ending ",4096" with the key before that tail
        // give orig_len 4096. Only the text before the key is kept, and its leading count becomes
        // 2. A non-numeric tail throws NumberFormatException, which the outer handler reports as
        // error 120.
        String temp_str = usrProps.substring(usrProps.lastIndexOf(",")+1).trim();
        orig_len = Long.parseLong(temp_str);
        usrProps = usrProps.substring(0, compare_index);
        int comma_index = usrProps.indexOf(",");
        String prop_len = usrProps.substring(0, comma_index);
        long actual_len = Long.parseLong(prop_len) - 1;
        String new_len = Long.toString(actual_len);
        // replaceFirst treats prop_len as a regular expression. A plain digit count matches its
        // first occurrence, which is the leading field.
        usrProps = usrProps.replaceFirst(prop_len, new_len);
        jms_stream_receive = true;
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "msg_id: "
           +RepConversion.bArray2String(msgid)+" type: "+mesgType+" corrid: "+corrid+" priority: "
           +priority+" headerProperties: "+hdrProps
           +" userProperties: "+usrProps);

      mesg = AQjmsConsumer.convertToAQjmsMessages (jms_sess, mesgType, payload, hdrProps, usrProps, msgid,
                      priority, corrid, msg_exp, jms_stream_receive);

      // Set AQ-specific message properties.
      long epoch_et =props.getEnqueueTime().getTime();
      mesg.setEnqueueTime(epoch_et);
      AQjmsOracleDebug.trace(5,
        "AQjmsConsumer.jdbcDequeueSh","set AQ enqueue time as "+epoch_et);

      //Set the message state
      mesg.setMessageState(props.getState().getCode());

      int msg_delay   = props.getDelay();
      mesg.setDelay(msg_delay);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeueSh", "msg_delay(secs): "+msg_delay);

      // Sets the same seconds value already stored by the conversion, just before the absolute
      // conversion below.
      mesg.setJMSExpiration ((long)msg_exp);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeueSh", "exptime(secs): "+msg_exp);

      int attempts = props.getDequeueAttemptsCount();
      mesg.setAttempts (attempts);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeueSh", "attempts: "+attempts);

      //The message is redelivered if there were earlier dequeue attempts.
      if (attempts > 0)
      {
        mesg.setJMSRedelivered(true);
      }
      else
      {
        mesg.setJMSRedelivered(false);
      }

      String excpQ = props.getExceptionQueue();
      mesg.setExceptionQueue (excpQ);
      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.jdbcDequeueSh", "exception queue: "+excpQ);

      // Set the Sender  if there is one
      AQAgent sender = props.getSender();
      // The same sender rule as the non-sharded engine: an empty or missing name sets no sender.
      if (sender != null && sender.getName() != null && ! sender.getName().equals(""))
      {
        AQjmsAgent agent = new AQjmsAgent(sender.getName(), sender.getAddress(), sender.getProtocol());
        mesg.setSenderID(agent);
        AQjmsOracleDebug.trace(5,
          "AQjmsConsumer.jdbcDequeueSh", "Sender: "+agent);
      }

      //Set the original message ID
      mesg.setOriginalMessageId (props.getPreviousQueueMessageId());

      // Convert the relative expiration in seconds into an absolute time
      if (mesg.getJMSExpiration () <= 0)
      {
        mesg.setJMSExpiration (0);
      }
      else
      {
        // Example: an expiration of 60 s with JMSTimestamp T becomes T + 60000 ms. A value of 0 or
        // less means the message never expires.
        mesg.setJMSExpiration((mesg.getJMSExpiration()*1000)
                                   + mesg.getJMSTimestamp());
      }

      // No access-mode reset is needed here, because convertToAQjmsMessages already left the
      // message in mode 0.
      Date d = new Date();
      long epoch_rt = d.getTime();
      mesg.setReceiveTime(epoch_rt);
      AQjmsOracleDebug.trace(5,
        "AQjmsConsumer.jdbcDequeueSh", "recv_time: "+epoch_rt);

      mesg.setPropReadOnly(true);

      mesg.setJMSDestination (dest);

      // For a streamed payload the payload bytes are the lob locator; the body
      // is read later, and the dequeue is not committed here.
      if (jms_stream_receive) {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeueSh", "bodyLength : " + orig_len);

        // The body length is the original size taken from the property marker, not the size of the
        // locator bytes.
        mesg.setBodyLength(orig_len);
        mesg.setLargeBody(true);
        mesg.setLobLocator(payload);
      }
      else if(!skipCommit)
        doCommit(jms_sess);
    } catch (SQLException sqlE) {
      // The same cancel and connection-loss handling as jdbcDequeueCommon.
      if(sqlE.getErrorCode() == 1013) // user canceled
      {
        return null;
      }
      else if(sqlE.getErrorCode() == 17002)  // Connection closed
      {
        AQjmsError.throwEx(257, sqlE);
      }

      AQjmsError.throwEx(120,sqlE);
    } catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.jdbcDequeueSh", e);
      AQjmsError.throwEx(120,e);
    }finally {
      if(savedNetworkTimeout >= 0 && conn != null)
        try {
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.jdbcDequeue", "Setting network timeout to: " + savedNetworkTimeout);
          conn.setNetworkTimeout(Executors.newSingleThreadExecutor(), savedNetworkTimeout);
        } catch (Exception ne){}
    }

    return mesg;
  }

    // Executes the dequeue statement; on ORA-25242 inside a WebLogic XA topic
    // transaction it retries once with FIRST_MESSAGE navigation
    private void executeDequeueSqlCheck25242 (int stmtParameter)
        throws SQLException {
        // Retries at most once per session: wlsXaTopicNextDisabled is set before the retry, and
        // while it is set later 25242 errors are rethrown. receiveFromAQ also uses FIRST
        // navigation in that state. stmtParameter is the navigation bind index: 6 for the single
        // dequeue statement, 5 for the array statement.
        try {
            deq_stmt.execute ();
        } catch (SQLException se) {
            if ((! WebLogicHelper.runningInWLServer())
                || (dest_type != 20)
                || (! jms_sess.isInGlobalTransaction ())
                || jms_sess.wlsXaTopicNextDisabled
                || (se.getErrorCode () != 25242))
            {
                throw se;
            }
            else
            {
                jms_sess.wlsXaTopicNextDisabled = true;
                AQjmsOracleDebug.trace (5,
                             "AQjmsConsumer.executeDequeueSqlCheck25242",
                             "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");
            }

            // Only the navigation bind is replaced; every other bind from the first attempt is
            // reused.
            deq_stmt.setObject (stmtParameter, Integer.valueOf (1),
                                Types.INTEGER);
            deq_stmt.execute ();
        }
    }

    private AQjmsMessage executeOciDequeueCheck25242 (String queue_name,
                                                      String cons_name,
                                                      int ptype,
                                                      boolean mtype,
                                                      int[] navig,
                                                      int dq_mode,
                                                      String corr_id,
                                                      String deq_cnd,
                                                      byte[] msg_id,
                                                      int visibility,
                                                      int delivery_mode,
                                                      long wt,
                                                      long[] handles,
                                                      long context,
                                                      boolean sharded)
        throws Exception
    {
        // navig is a one-element array so that the FIRST navigation set on retry remains for the
        // caller's later polling rounds of the same dequeue.
        try {
            return syncedOCIDeq (queue_name, cons_name, ptype, mtype, navig[0],
                                 dq_mode, corr_id, deq_cnd, msg_id, visibility, delivery_mode, wt,
                                 xml_receive, handles, context, transfxm, jms_sess, sharded);
        } catch (SQLException se) {
            if ((! WebLogicHelper.runningInWLServer())
                || (dest_type != 20)
                || (! jms_sess.isInGlobalTransaction ())
                || jms_sess.wlsXaTopicNextDisabled
                || (se.getErrorCode () != 25242))
            {
                throw se;
            }
            else
            {
                jms_sess.wlsXaTopicNextDisabled = true;
                AQjmsOracleDebug.trace (5,
                             "AQjmsConsumer.executeOciDequeueCheck25242",
                             "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");
            }

            navig [0] = 1;
            return syncedOCIDeq (queue_name, cons_name, ptype, mtype, navig[0],
                                 dq_mode, corr_id, deq_cnd, msg_id, visibility, delivery_mode, wt,
                                 xml_receive, handles, context, transfxm, jms_sess, sharded);
        }
    }

    private AQMessage jdbcConnectionDequeueCheck25242 (OracleConnection conn,
                                                       String q_name,
                                                       AQDequeueOptions deqopt,
                                                       String typename)
        throws SQLException
    {
        // The retry changes navigation on the caller's deqopt, so later polling rounds of the same
        // dequeue keep FIRST_MESSAGE.
        try {
            return conn.dequeue (q_name, deqopt, typename);
        } catch (SQLException se) {
            if ((! WebLogicHelper.runningInWLServer())
                || (dest_type != 20)
                || (! jms_sess.isInGlobalTransaction ())
                || jms_sess.wlsXaTopicNextDisabled
                || (se.getErrorCode () != 25242))
            {
                throw se;
            }
            else
            {
                jms_sess.wlsXaTopicNextDisabled = true;
                AQjmsOracleDebug.trace (5,
                             "AQjmsConsumer.jdbcConnectionDequeueCheck25242",
                             "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");
            }

            deqopt.setNavigation(AQDequeueOptions.NavigationOption.FIRST_MESSAGE);
            return conn.dequeue (q_name, deqopt, typename);
        }
    }

    // On ORA-25242 inside a WebLogic XA topic transaction no message is returned
    private JMSMessage jdbcConnectionDequeueCheck25242Sh (oracle.jdbc.internal.OracleConnection conn,
                                                         String q_name,
                                                         JMSDequeueOptions deqopt)
        throws SQLException
    {
      // Unlike the other three helpers this one does not retry. It sets the session flag and
      // returns null, and the caller's polling loop dequeues again.
      try {
            return conn.jmsDequeue (q_name, deqopt);
      } catch (SQLException se) {
            if ((! WebLogicHelper.runningInWLServer())
                || (dest_type != 20)
                || (! jms_sess.isInGlobalTransaction ())
                || jms_sess.wlsXaTopicNextDisabled
                || (se.getErrorCode () != 25242))
            {
                throw se;
            }
            else
            {
                jms_sess.wlsXaTopicNextDisabled = true;
                AQjmsOracleDebug.trace (5,
                             "AQjmsConsumer.jdbcConnectionDequeueCheck25242Sh",
                             "handling ORA-25242 error -> retry with the navigation mode FIRST_MESSAGE");
            }

            return null;
      }
    }

  /**
   * Unwraps the ANYDATA datum and converts it by the Java class that toJdbc returns. The five JMS
   * *_C classes map to their messages, and any other OracleData or ORAData becomes an
   * AQjmsAdtMessage. A null datum, or an object of neither interface, is error 224.
   */
  private AQjmsMessage convertAnydataToMessage(ANYDATA anydata) throws JMSException, SQLException
  {
    AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage", "entry");
    Datum m_payObj = anydata.accessDatum();
    if (m_payObj == null)
      AQjmsError.throwEx(224);

    Object msg = m_payObj.toJdbc();

    AQjmsMessage temp_mesg = null;

    if (!(msg instanceof OracleData) && !(msg instanceof ORAData))
    {
      AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage",
             "anydata-invalid obj");
      if (msg != null)
        AQjmsOracleDebug.trace(3, "AQjmsConsumer.dequeue",
             "anydata-invalid obj class:"+msg.getClass().getName());

      AQjmsError.throwEx(224);
    }
    else
    {
      if (msg instanceof AQjmsTextMessage_C)
      {
        AQjmsOracleDebug.trace(5,
               "AQjmsConsumer.convertAnydataToMessage","text_message retrieved from anydata");
        temp_mesg = new AQjmsTextMessage(jms_sess, (AQjmsTextMessage_C)msg);
      }
      else if (msg instanceof AQjmsBytesMessage_C)
      {
        AQjmsOracleDebug.trace(5,
               "AQjmsConsumer.convertAnydataToMessage","bytes_message retrieved from anydata");
        temp_mesg = new AQjmsBytesMessage(jms_sess, (AQjmsBytesMessage_C)msg);
      }
      else if (msg instanceof AQjmsMapMessage_C)
      {
        AQjmsOracleDebug.trace(5,
                 "AQjmsConsumer.convertAnydataToMessage","map_message retrieved from anydata");
        temp_mesg = new AQjmsMapMessage(jms_sess, (AQjmsMapMessage_C)msg);
      }
      else if (msg instanceof AQjmsObjectMessage_C)
      {
        AQjmsOracleDebug.trace(5,
                "AQjmsConsumer.convertAnydataToMessage","object_message retrieved from anydata");
        temp_mesg = new AQjmsObjectMessage(jms_sess, (AQjmsObjectMessage_C)msg, xml_receive);
      }
      else if (msg instanceof AQjmsStreamMessage_C)
      {
        AQjmsOracleDebug.trace(5,
                "AQjmsConsumer.convertAnydataToMessage","stream_message retrieved from anydata");
        temp_mesg = new AQjmsStreamMessage(jms_sess, (AQjmsStreamMessage_C)msg);
      }
      else if ((msg instanceof XMLType) || (msg instanceof ORAData))
      {
        // Objects implementing ORAData take this branch before the OracleData fallback.
        temp_mesg = new AQjmsAdtMessage (jms_sess, (ORAData)msg);
      }
      else
      { // Assume it's an adt_message type of data
        // Reached only for OracleData objects, since the outer test excluded everything that is
        // neither OracleData nor ORAData.
        temp_mesg = new AQjmsAdtMessage(jms_sess, (OracleData)msg);
      }
    }
    AQjmsOracleDebug.trace(3, "AQjmsConsumer.convertAnydataToMessage", "exit");

    return temp_mesg;
  }

  // Removes the messages with the given ids from the queue without returning them.
  // Stops at the first failure and rethrows it after restoring selector and mode.
  synchronized void purgeSeen(Hashtable msgids, int ver) throws JMSException
  {
    // Each id becomes a selector of the form JMSMessageID = '<id>', built with selector type 10
    // and the given version. receiveNoData(0) then consumes that message without waiting. Only the
    // Hashtable's values are read, not its keys.
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "entry");
    JMSException jx = null;

    if (msgids != null)
    {
      AQjmsSelector old_sel = selector;
      int old_deq_mode =  deq_mode;
      deq_mode = 3;
      for (Enumeration e = msgids.elements(); e.hasMoreElements(); )
      {
        try
        {
          String orig_id = (String)e.nextElement();
          String new_sql =  "JMSMessageID = '" + orig_id + "'";
          selector = new AQjmsSelector(new_sql, 10,
            ver, jms_sess.dbversion, jms_sess.getCompliant());

          receiveNoData(0L);
        }
        catch (JMSException ex)
        {
          AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.purgeSeen", ex);
          jx = ex;
          break;
        }
      }
      selector = old_sel;
      deq_mode = old_deq_mode;

      if (jx != null) throw jx;
    }
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "exit");
  }

  Message dequeue(AQjmsDestination dest, long timeout, String cons,
                   int navigation, int dq_mode, AQjmsSignature signature, boolean skipCommit)
            throws JMSException
  {
    // Uses the consumer's visibility field and delivery mode 1.
    return dequeue(dest, timeout, cons, navigation, dq_mode, signature, skipCommit, visibility,
                   1);
  }

  // Dequeues one message through the OCI AQ library or the PL/SQL dequeue statement
  Message dequeue(AQjmsDestination dest, long timeout, String cons,
                  int navigation, int dq_mode, AQjmsSignature signature,
                  boolean skipCommit,int phb_visibility, int phb_delivery_mode)
            throws JMSException
  {
    // Two engines share this method: the native OCI dequeue and the session's prepared PL/SQL
    // statement with positional binds. OCI runs when the session has an AQ context, no custom
    // factory is set and the payload is not ANYDATA. Both poll in close-check slices. Non-sharded
    // messages then get JMS properties, header-only and delivery-mode handling, and every message
    // gets an absolute expiration, receive time and redelivery flag.
    AQjmsMessage mesg = null;
    long sec_timeout;
    int mtype = -1;
    boolean gen_payload = false;
    String selector_corrid = null;
    String selector_condition = null;
    byte[] selector_msg_id = null;

    long interval;
    long iterations;
    long last_interval;

    Hashtable htbl = null;
    Map tmap = null;
    long oci_aq_cntxt = 0;

    long[] oci_handles = null;
    Object factory = null;
    int[] navig = null;

    // The OCI AQ library receives the consumer name in upper case
    String oci_cons_name = (cons == null) ? null : cons.toUpperCase();

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "entry");

    checkClosed("dequeue");

    // Rounds up to whole seconds, unlike calculateValuesForTimeout, which rounds down. 2500 ms
    // gives 3 s here and 2 s there.
    if (timeout >= 0)
      sec_timeout = (timeout+999)/1000; // rounds to next sec
    else
      sec_timeout = -1;

    int close_check_interval = jms_sess.getCloseCheckInterval();

    AQjmsOracleDebug.trace(5,
        "AQjmsConsumer.dequeue", "sec_timeout: "+sec_timeout+
        "  close_check_interval: "+close_check_interval);

    // Wait in slices of close_check_interval so that a close is noticed
    if (sec_timeout > close_check_interval)
    {
      // Example with a close-check interval of 5: 12 s gives two full slices plus a last slice of
      // 2, so 3 iterations. 10 s gives 2 iterations with a last slice of 5.
      iterations = (sec_timeout) / close_check_interval;
      last_interval = (sec_timeout) % close_check_interval;
      if (last_interval > 0)
        iterations++;
      else
        last_interval = close_check_interval;
    }
    else
    {
      iterations = 1;
      // A timeout of at most one interval is a single wait of the whole timeout. -1 also lands
      // here, but the unbounded loop handles it.
      last_interval = sec_timeout;
    }
    AQjmsOracleDebug.println("Timeout: " + sec_timeout + " Iterations: "
        + iterations + " Interval: " + close_check_interval +
        " Last_interval: " + last_interval);

    interval = close_check_interval;

    if ( dest == null || dest.getCompleteName() == null )
      AQjmsError.throwEx(200);

    jms_sess.getJmsConnection();

    try{
        // Failure to reach the database connection is error 112.
        tmap = jms_sess.getDBConnection().getTypeMap();
    } catch(Exception sqlE){
        AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue", sqlE);
        AQjmsError.throwEx(112, sqlE);
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "After getDbConnection");

    try {
        // Maps the AQ agent type on this connection's type map; a missing class is error 146.
        tmap.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
    } catch (Exception e) {
      AQjmsError.throwEx(146);
    }

    try {
      String p_type;
      if(transfxm == null)
      {
        p_type = dest.getAdtType ();
      }
      else
      {
        p_type = AQjmsUtil.getTransType( jms_sess.getDBConnection(), dest, transfxm).getDestType();
      }

      String q_name =  dest.getCompleteName();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
        "q_name: "+q_name+"  p_data_type: "+p_type);

      boolean isSharded = dest.isSharded();

      // Non-sharded destinations choose a *_C factory and an mtype code for the native call from
      // the payload type. Sharded destinations skip this and always use delivery mode 3.
      if(!isSharded){
        if (phb_visibility != 1)
          phb_delivery_mode = 1;

        if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))  // aq$_jms_message
        {
          // gen_payload becomes the native mtype flag that marks the generic aq$_jms_message
          // payload.
          gen_payload = true;
          factory = AQjmsGenMessage_C.getFactory();
          mtype = 0;
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        {
          factory = AQjmsTextMessage_C.getFactory();
          mtype = 0;
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
        {
          factory = AQjmsBytesMessage_C.getFactory();
          mtype = 1;
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        {
          factory = AQjmsStreamMessage_C.getFactory();
          mtype = 2;
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        {
          factory = AQjmsMapMessage_C.getFactory();
          mtype = 3;
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        {
          factory = AQjmsObjectMessage_C.getFactory();
          mtype = 4;
        }
        else if (p_type.equalsIgnoreCase("SYS.ANYDATA")){
          // ANYDATA leaves factory null. It also rules out the OCI engine, so the statement path
          // decodes it through convertAnydataToMessage.
          factory = null;
        }
        else if ( cd_factory == null && od_factory == null && orad_factory == null)
          AQjmsError.throwEx(129, p_type);
        else
        { // other ADT etc.. Factory type has been verified in constructor
          // Tested in cd, od, orad order; the constructor set only one of them.
          factory = ( cd_factory != null ) ? cd_factory :
                    ((od_factory != null) ? od_factory : orad_factory );
        }
      }
      else{
        phb_delivery_mode = 3;
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
                "visibility : "+phb_visibility+" delivery mode: "+phb_delivery_mode);

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
                "Payload type"+mtype);

      if (selector != null)
      {
        AQjmsOracleDebug.println ("AQjmsConsumer selector: "+selector);

        // These values feed the OCI call. The statement path below binds them again from the same
        // selector.
        if (selector.getSelectorType () == 30){
          selector_msg_id = selector.getSelectorMessageId ();
          AQjmsOracleDebug.println ("AQjmsConsumer selector-msgid: "+
                RepConversion.bArray2String( selector.getSelectorMessageId ()));}
        else if (selector.getSelectorType () == 20){
          selector_corrid= selector.getSelectorCorrelationId ();
          AQjmsOracleDebug.println ("AQjmsConsumer selector corr_id: "+selector_corrid);}
        else if (selector.getSelectorType () == 50){
          selector_condition = selector.getRule();
          AQjmsOracleDebug.println ("AQjmsConsumer selector deq_cnd: "+selector_condition);}
      }

      // Use the OCI AQ library when available and no custom factory is needed;
      // otherwise use the dequeue statement.
      boolean use_oci_deq_lib;
      // A null p_type can reach this point only for a sharded destination, where it still permits
      // the OCI engine.
      if( jms_sess.hasOciAQContext() && (cd_factory == null && od_factory == null)
          && (orad_factory == null) && (p_type == null ? isSharded : (!p_type.equalsIgnoreCase("SYS.ANYDATA"))))
      {
        oci_handles = jms_sess.getOCIHandles();
        oci_aq_cntxt= jms_sess.oci_aq_cntxt;
        navig= new int[1];
        navig[0]= navigation;
        use_oci_deq_lib= true;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue","use_ociaq_lib = true");
      }
      else {
        use_oci_deq_lib= false;
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue","use_ociaq_lib = false");
        // The statement comes from the session and may be cached there. It is destroyed after use
        // when caching is off, and on every exception.
        deq_stmt = jms_sess.getDequeueStmt();

        // Positional binds: 1 queue, 2 consumer, 3 message id, 4 correlation, 5 mode, 6
        // navigation, 7 visibility, 8 wait in seconds. Outputs are 9 to 22, 24 and the payload at
        // 25, and 23 is an input fixed at 1. Binds 26 to 29 exist only when is82compatible, and 30
        // to 31 only when is102compatible.
        deq_stmt.setString(1, q_name);
        deq_stmt.setString(2,cons);
        AQjmsOracleDebug.trace(5,
                    "AQjmsConsumer.dequeue","consumer_name: "+cons);

        // Exactly one of message id, correlation and condition is bound per selector type, and the
        // other binds are nulled. A cached statement therefore keeps no selector value from an
        // earlier call.
        if (selector != null)
        {
          AQjmsOracleDebug.println ("AQjmsConsumer selector: "+selector);
          if (selector.getSelectorType () == 30)
          {
            selector_msg_id = selector.getSelectorMessageId ();
            deq_stmt.setBytes (3, selector_msg_id);
            deq_stmt.setString (4, null);
            if(jms_sess.is82compatible())
              deq_stmt.setString (26, null);
            AQjmsOracleDebug.println ("AQjmsConsumer selector-msgid: "+
                  RepConversion.bArray2String( selector.getSelectorMessageId ()));
          }
          else if (selector.getSelectorType () == 20)
          {
            deq_stmt.setNull (3, oracle.jdbc.OracleTypes.RAW);
            deq_stmt.setString (4, selector_corrid);
            if(jms_sess.is82compatible())
              deq_stmt.setString (26, null);
            AQjmsOracleDebug.println ("AQjmsConsumer selector-corrid: "+selector_corrid);
          }
          else if (selector.getSelectorType () == 50)
          {
            deq_stmt.setNull (3, oracle.jdbc.OracleTypes.RAW);
            deq_stmt.setString (4, null);
            if(jms_sess.is82compatible())
              deq_stmt.setString (26, selector_condition);
            AQjmsOracleDebug.println ("AQjmsConsumer selector-condition: "+
                  selector_condition);
          }
          else
          {
            deq_stmt.setNull (3, oracle.jdbc.OracleTypes.RAW);
            deq_stmt.setString (4, null);
            if(jms_sess.is82compatible())
              deq_stmt.setString(26, null);
          }
        }
        else
        {
          deq_stmt.setNull (3, oracle.jdbc.OracleTypes.RAW);
          deq_stmt.setString (4, null);
          if(jms_sess.is82compatible())
            deq_stmt.setString (26, null);
        }

        deq_stmt.setObject (5, Integer.valueOf (dq_mode), Types.INTEGER);
        deq_stmt.setObject (6, Integer.valueOf (navigation), Types.INTEGER);
        deq_stmt.setObject (7, Integer.valueOf (phb_visibility), Types.INTEGER);
        AQjmsOracleDebug.trace(5,
                    "AQjmsConsumer.dequeue","dq_mode: "+dq_mode+
                    " navig: "+navigation+" visibility: "+phb_visibility);
        // The wait is one close-check interval; the bounded loop rebinds it for the last slice.
        deq_stmt.setLong (8, interval);

        deq_stmt.registerOutParameter (9, oracle.jdbc.OracleTypes.TIMESTAMP);
        deq_stmt.registerOutParameter (10, Types.INTEGER);
        deq_stmt.registerOutParameter (11, oracle.jdbc.OracleTypes.RAW);
        deq_stmt.registerOutParameter (12, Types.VARCHAR);
        deq_stmt.registerOutParameter (13, Types.INTEGER);
        deq_stmt.registerOutParameter (14, Types.INTEGER);
        deq_stmt.registerOutParameter (15, Types.INTEGER);
        deq_stmt.registerOutParameter (16, Types.INTEGER);
        deq_stmt.registerOutParameter (17, Types.VARCHAR);
        deq_stmt.registerOutParameter (18, Types.ARRAY, "SYS.AQ$_RECIPIENTS");
        deq_stmt.registerOutParameter (19, Types.VARCHAR);
        deq_stmt.registerOutParameter (20, Types.VARCHAR);
        deq_stmt.registerOutParameter (21, Types.INTEGER);
        deq_stmt.registerOutParameter (22, oracle.jdbc.OracleTypes.RAW);
        deq_stmt.setObject (23, Integer.valueOf(1), Types.INTEGER);
        deq_stmt.registerOutParameter (24, oracle.jdbc.OracleTypes.RAW);

        // XMLType and ANYDATA payloads are opaque types
        if(!p_type.equalsIgnoreCase("SYS.XMLTYPE") && !p_type.equalsIgnoreCase("SYS.ANYDATA"))
        {
          deq_stmt.registerOutParameter(25, Types.STRUCT, p_type);
        }
        else
        {
          deq_stmt.registerOutParameter(25, oracle.jdbc.OracleTypes.OPAQUE, p_type);
        }

        if(jms_sess.is82compatible())
        {
          if (signature != null)
            deq_stmt.setObject (27, signature);
          else
            deq_stmt.setNull(27, Types.STRUCT, "SYS.AQ$_SIG_PROP");

          // Output 28 is read after the dequeue and stored as the message signature.
          deq_stmt.registerOutParameter (28, Types.STRUCT, "SYS.AQ$_SIG_PROP");
          deq_stmt.setString(29, transfxm);
        }

        if(jms_sess.is102compatible())
        {
          // The delivery-mode bind exists only on is102compatible sessions; on other sessions the
          // statement path does not pass phb_delivery_mode.
          deq_stmt.setObject(30, Integer.valueOf(phb_delivery_mode), Types.INTEGER);
          deq_stmt.registerOutParameter(31, Types.INTEGER);
        }
      }

      // Unbounded wait: poll until a call returns without 25228 or 25263, the consumer closes, or
      // another error propagates, yielding the thread between rounds.
      if (sec_timeout == -1)
      {
        while (true)
        {
          boolean retry = false;
          try
          {
            AQjmsOracleDebug.println ("AQjmsConsumer.dequeue: wt_time: "+interval);

            // The OCI result replaces mesg each round, while the statement path leaves its results
            // in the output binds read after the loop.
            if (use_oci_deq_lib)
              mesg = executeOciDequeueCheck25242 (q_name, oci_cons_name, mtype, gen_payload,
                                                  navig, dq_mode, selector_corrid,
                                                  selector_condition, selector_msg_id,
                                                  phb_visibility, phb_delivery_mode, interval,
                                                  oci_handles, oci_aq_cntxt, isSharded);
            else
              executeDequeueSqlCheck25242 (6);
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.println ("SQL excpetion-1:"+e.getErrorCode ());
            if( (e.getErrorCode () != 25228) &&
                (e.getErrorCode () != 25263))
            {
              AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue-sqlex", e);
              throw e;
            }
            // No message yet: try again unless the consumer was closed
            if (isClosed())
              return null;
            retry = true;
          }
          AQjmsOracleDebug.println ("Checking if session is closed: retry: "+retry);
          if (!retry)
            break;
          Thread.yield();
        }
      }
      else
      {
        // Bounded wait: a 25228/25263 on the last slice is rethrown, and the outer handler turns
        // it into a null result outside mode 4. A close between slices returns null.
        for (int i = 0; i < iterations; i++)
        {
          boolean retry = false;
          try
          {
            // interval is overwritten for the last slice. The OCI call receives it directly, and
            // the statement path rebinds it to 8.
            if (i == (iterations -1))
              interval = last_interval;

            AQjmsOracleDebug.println ("AQjmsConsumer.dequeue: wt_time: "+interval);

            if (use_oci_deq_lib)
              mesg = executeOciDequeueCheck25242 (q_name, oci_cons_name, mtype, gen_payload,
                                                  navig, dq_mode, selector_corrid,
                                                  selector_condition, selector_msg_id,
                                                  phb_visibility, phb_delivery_mode, interval,
                                                  oci_handles,oci_aq_cntxt, isSharded);
            else
            {
              if (i == (iterations -1))
                deq_stmt.setLong (8, interval);
              executeDequeueSqlCheck25242 (6);
            }
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.println ("SQL excpetion-2:"+e.getErrorCode ());
            if( (i >= (iterations -1)) || ((e.getErrorCode () != 25228) &&
                (e.getErrorCode () != 25263)) )
            {
              throw e;
            }
            if (isClosed())
              return null;
            retry = true;
          }
          AQjmsOracleDebug.println ("Checking if session is closed: retry: "+retry);
          if (!retry)
            break;
          Thread.yield();
        }
      }
      // Mode 4 removes without data, so it returns after the wait without reading outputs or
      // committing.
      if (dq_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue","exit-1");

        // release the temp dequeue statment
        if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
          jms_sess.destroyStmt(deq_stmt);

        return null;
      }

      int attempts;
      if (use_oci_deq_lib)
      {
        // The OCI engine returns null when syncedOCIDeq swallowed an IllegalStateException or
        // found the physical connection closed. Outside mode 4 that raises error 122, which the
        // JMSException handler below wraps as error 120.
        if( mesg == null )
        {
          AQjmsOracleDebug.trace(1, "AQjmsConsumer.dequeue",
                "Encounter null message and the dequeue mode is not DEQUEUE_REMOVE_NODATA");
          throw new AQjmsException("Encounter null message with dequeue mode not DEQUEUE_REMOVE_NODATA", 122);
        }
        // Attempts come from the message the native call built.
        attempts = mesg.getAttempts ();
      }
      else
      {
        if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) // aq$_jms_message generic message
        {
          // Bind 25 holds the payload, and the factory chosen above decodes it.
          AQjmsGenMessage_C gen_mesg = (AQjmsGenMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          int msg_typ = gen_mesg.getMessageType();
          switch (msg_typ)
          {
            case 0:
              mesg = new AQjmsTextMessage (jms_sess, gen_mesg);
              break;
            case 1:
              mesg = new AQjmsBytesMessage(jms_sess, gen_mesg);
              break;
            case 2:
              mesg = new AQjmsStreamMessage(jms_sess, gen_mesg);
              break;
            case 3:
              mesg = new AQjmsMapMessage (jms_sess, gen_mesg);
              break;
            case 4:
              mesg = new AQjmsObjectMessage (jms_sess, gen_mesg);
              break;
            default:
              AQjmsError.throwEx(108,
                  "The message_type within aq$_jms_message ADT "+msg_typ+
                  " is not valid JMS message type");
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "general payload messaeg retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        {
          AQjmsTextMessage_C text_mesg = (AQjmsTextMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          mesg = new AQjmsTextMessage(jms_sess, text_mesg);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "text_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
        {
          AQjmsBytesMessage_C bytes_mesg = (AQjmsBytesMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          mesg = new AQjmsBytesMessage(jms_sess, bytes_mesg);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "bytes_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        {
          AQjmsMapMessage_C map_mesg = (AQjmsMapMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          mesg = new AQjmsMapMessage(jms_sess, map_mesg);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "map_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        {
          AQjmsObjectMessage_C object_mesg = (AQjmsObjectMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          mesg = new AQjmsObjectMessage(jms_sess, object_mesg, xml_receive);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "object_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        {
          AQjmsStreamMessage_C stream_mesg = (AQjmsStreamMessage_C)deq_stmt.getObject (25, (OracleDataFactory)factory);
          mesg = new AQjmsStreamMessage(jms_sess, stream_mesg);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "stream_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.ANYDATA"))
        {
          AQjmsOracleDebug.trace(5,
                "AQjmsConsumer.dequeue", "before receiving anydata message");
          // ANYDATA is read without a factory and converted by its runtime class.
          mesg = convertAnydataToMessage ((ANYDATA)deq_stmt.getObject(25));
        }
        else //adt, opaque, raw and xmltype
        {
          // Dispatches on the factory's interface: CustomDatum and ORAData use their dedicated
          // getters, and OracleDataFactory uses getObject.
          if (factory instanceof CustomDatumFactory)
          {
            CustomDatum user_obj=
                (CustomDatum) deq_stmt.getCustomDatum( 25, (CustomDatumFactory)factory );

            mesg= new AQjmsAdtMessage(jms_sess, user_obj );
          }
          else if (factory instanceof ORADataFactory)
          {
            ORAData user_obj=
                (ORAData) deq_stmt.getORAData( 25, (ORADataFactory)factory );

            mesg= new AQjmsAdtMessage(jms_sess, user_obj);
          }
          else
          {
            OracleData user_obj = (OracleData)deq_stmt.getObject (25, (OracleDataFactory)factory);
            mesg = new AQjmsAdtMessage(jms_sess, user_obj);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "adt_message retrieved");
        }
        // Set AQ-specific message properties.
        long epoch_et = deq_stmt.getTIMESTAMP(9).timestampValue().getTime();
        mesg.setEnqueueTime(epoch_et);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "set AQ enqueue_time as "+epoch_et);

        mesg.setMessageState (deq_stmt.getInt(10));

        byte[] msgid = deq_stmt.getBytes (11);
        mesg.setJMSMessageID (msgid);

        String coordId = deq_stmt.getString (12);
        mesg.setJMSCorrelationID (coordId);

        int priority = deq_stmt.getInt (13);
        mesg.setJMSPriority (priority);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
            "msg_id: "+RepConversion.bArray2String( msgid )+
            " corrid: "+deq_stmt.getString(12)+" priority: "+deq_stmt.getInt(13));

        int msg_delay      = deq_stmt.getInt (14);
        mesg.setDelay (msg_delay);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
              "msg_delay(secs): "+msg_delay);

        long msg_exp = deq_stmt.getLong (15);
        mesg.setJMSExpiration (msg_exp);
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
               "exptime(secs): "+msg_exp);

        attempts = deq_stmt.getInt (16);
        mesg.setAttempts (attempts);

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
              "attempts: "+attempts);

        mesg.setExceptionQueue (deq_stmt.getString (17));
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
             "excp_q: "+deq_stmt.getString(17));

        // A sender is built only from a non-empty name, with address and protocol taken from binds
        // 20 and 21.
        String sender_name = deq_stmt.getString (19);
        // Optionally set the Sender
        if (sender_name != null && !sender_name.equals (""))
        {
          AQjmsAgent sender = new AQjmsAgent ();
          sender.setName( sender_name);
          sender.setAddress( deq_stmt.getString (20) );
          sender.setProtocol (deq_stmt.getInt(21));
          mesg.setSenderID (sender);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",  "Sender"+sender);
        }

        mesg.setOriginalMessageId(deq_stmt.getBytes(22));

        if(jms_sess.is82compatible())
          mesg.setSignature ((AQjmsSignature) deq_stmt.getObject (28, AQjmsSignature.getFactory()));
      } // end of dequeue via statement

      // Sharded messages skip priority normalization and property extraction; only the expiration,
      // receive-time and redelivery steps below apply to them.
      if(!isSharded) {
        // For consumer set the normalized JMS spec priority only for the
        // normal JMS messages not the Oracle JMS messages
        if ((mesg.isJMSBody())
            && (jms_sess.getCompliant ()))
        {
          mesg.setJMSPriority(AQjmsMessage.toJMSPriority (mesg.getJMSPriority()));
        }

        // Extracting String properties from the AQ$JMS_HEADER ADT
        if(!(mesg instanceof AQjmsAdtMessage))
        {
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
            "after receive-0 "+mesg);

          AQjmsMessageHeaderExt msg_header = mesg.getMessageHeaderExt();
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
            "after receive-1");

          AQjmsPropertyList msg_prop_vec = msg_header.getProperties();
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
            "after receive-2");

          if (msg_prop_vec == null)
          {
            // Construct empty properties for this message
            htbl = new Hashtable();
          }
          else
          {
            htbl = AQjmsMessage.convertPropertyListToHashtable(msg_prop_vec);
          }

          mesg.setPropertiesHashtable(htbl);
        }

        // check "JMS_OracleHeaderOnly" to see if this is a
        // header message or not.
        if((htbl != null) && htbl.get("JMS_OracleHeaderOnly") != null)
        {
          // Copy all the headers and properties to a generic message.
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
             " Header only, Copying to generic msg");
          // htbl stays null for ADT messages, so only messages with JMS bodies can become
          // header-only copies.
          AQjmsMessage genericMesg = new AQjmsMessage(mesg);
          mesg = genericMesg;
          mesg.setHeaderOnly();
        }

        // The JMS_OracleDeliveryMode property gives the delivery mode
        if( (htbl != null) && htbl.get("JMS_OracleDeliveryMode") != null)
          mesg.setJMSDeliveryMode(Integer.parseInt(mesg.getStringProperty("JMS_OracleDeliveryMode")));
      }

      // Convert the relative expiration in seconds into an absolute time
      if (mesg.getJMSExpiration () <= 0)
        mesg.setJMSExpiration (0);
      else
        mesg.setJMSExpiration ((mesg.getJMSExpiration()*1000) + mesg.getJMSTimestamp());

      // Redelivery is based on attempts read either from the OCI message or from bind 16,
      // whichever engine ran.
      Date d = new Date();
      mesg.setReceiveTime(d.getTime());

      if (attempts > 0)
        mesg.setJMSRedelivered(true);
      else  mesg.setJMSRedelivered(false);

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "recv_time: "+d);

      mesg.setPropReadOnly(true);
      mesg.setAccessMode(0);
      mesg.setJMSDestination (dest);

      // The commit follows the full conversion. In mode 4 this point is never reached.
      if (!skipCommit)
        doCommit(jms_sess);

      // release the temp dequeue statment
      if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
        jms_sess.destroyStmt(deq_stmt);

    } catch (SQLException sqlE) {
      // The statement is destroyed on every exception path, regardless of the caching setting.
      jms_sess.destroyStmt(deq_stmt);

      // No-message errors (25228, 25263) give a null result except in mode 4, where they surface
      // as error 120. A cancel (1013) also gives null.
      if ((sqlE.getErrorCode () == 25228 || sqlE.getErrorCode () == 25263) &&
           dq_mode != 4)
      {
        mesg = null; // if no message, return null
      }
      else if(sqlE.getErrorCode () == 1013) // user canceled
      {
        mesg = null;
      }
      else
      {
        AQjmsError.throwEx(120,sqlE);
      }

    } catch (JMSException j) {
      // JMSExceptions raised during conversion, including error 122 above, are wrapped as error
      // 120.
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue-ex3", j);
      AQjmsError.throwEx(120, j);
    } catch (Exception e) {
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue-ex3", e);
      AQjmsError.throwEx(120, e);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue","exit-2");
    return mesg;
  } // end dequeue

  @Override
  public void close() throws JMSException {
    super.close();
  }

  @Override
  void markClosed() {
    // After the base class marks the consumer closed, a receive still in use gets its blocking
    // call cancelled through the session so that it can return.
    super.markClosed();

    if (jms_sess != null && isInUse()) {
      jms_sess.cancelBlockingReceive();
    }
  }

  /*
   * For consumers, this is a forced close.
   */
  @Override
  protected synchronized void localClose() throws JMSException
  {
    // A forced close delegates to closeConsumerResources while holding this object's lock.
    AQjmsOracleDebug.trace(4,
        "AQjmsConsumer.localClose", "entry");

    closeConsumerResources();

    AQjmsOracleDebug.trace(4,
        "AQjmsConsumer.close", "exit");
  }

  synchronized void closeConsumerResources() {
    AQjmsOracleDebug.trace(4,
        "AQjmsConsumer.closeConsumerResources", "entry");

    // Detaching from the session mirrors the attach in the constructor and happens before any
    // field is cleared.
    jms_sess.removeConsumer(this);

    AQjmsOracleDebug.trace(5,
          "AQjmsConsumer.close", "deq_stmt closed" );

    // A durable subscriber of a compliant session with full info and a non-empty name is
    // deactivated under the client id captured at construction. A missing map entry is only
    // traced.
    if (isDurable())
    {
      if ( jms_sess.getCompliant() && hasInfo)
      {
        if ( (cons_name != null) && (! cons_name.equals("")) &&(client_id != null))
          // unregister subscriber, if has client id.
          if (AQjmsClientSubscriberMap.deactivateClientSubscriber(client_id,cons_name))
          {
            AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.close", "deactivate subscriber "+ cons_name+ " success.");
          }
          else
          {
            AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.close", "deactivate subscriber, " + cons_name + " not found.");
          }
      }
    }  // if isDurable() ==  true

    // Balances addConsForTempDest from the constructor.
    if (cons_dest.isTemp())
      cons_dest.removeConsForTempDest();

    // drop the references held by this consumer
    selector = null;
    // Dropping these references means a closed consumer no longer reaches the session,
    // destination, factories or statement.
    cons_dest = null;
    cd_factory = null;
    od_factory = null;
    orad_factory = null;
    jms_sess = null;
    deq_stmt = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.localClose","exit-2");
  }

  /**
    Retrieves the Queue for this queue-specific Queue Receiver
    @return Queue for this Receiver
  */
  public synchronized Queue getQueue() throws JMSException
  {
     checkClosed ("getQueue");

     // Only queue receivers (dest_type 10) return the destination; topic consumers get error 107.
     if ( dest_type  == 10 )
         return cons_dest;
     else AQjmsError.throwEx(107,
              "TopicSubscriber");

     return null;
  }

  @Override
  public synchronized Topic getTopic() throws JMSException
  {
      checkClosed ("getTopic");
      // Only topic consumers (dest_type 20) return the destination; queue receivers get error 107.
      if ( dest_type  == 20 )
           return cons_dest;
      else
      AQjmsError.throwEx(107,
              "QueueReceiver");

      return null;
  }


  public synchronized boolean getNoLocal () throws JMSException
  {
      // Topic-only: queue receivers get error 107, and consumers built with info false get error
      // 233.
      checkClosed ("getNoLocal");
      if ( dest_type == 10 )
        AQjmsError.throwEx(107,
              "QueueReceiver");

      if (!hasInfo)
        AQjmsError.throwEx(233);

      return nolocal;
  }

  /**
    Gets the navigation mode used by the consumer.
    @return the navigation mode
  */
  @Override
  public synchronized int getNavigationMode() throws JMSException
  {
     checkClosed ("getNavigationMode");
     return navig_mode;
  }

  @Override
  public synchronized void setNavigationMode (int navig_mode)
    throws JMSException
  {
      checkClosed ("setNavigationMode");
      // Only navigation 1, 2 or 3 is accepted, with error 128 otherwise. The new mode applies from
      // the next receive that is not first in its sequence, since a first receive always uses 1.
      if ((navig_mode == 1)
            || (navig_mode == 3)
            || (navig_mode == 2) )
        this.navig_mode = navig_mode;
      else
        AQjmsError.throwEx(128);

      AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.setNavigationMode", "navig_mode: "+navig_mode);
  }

    @Override
    public synchronized void setTransformation(String transform)
    {
        // The new value applies from the next dequeue. There it changes the payload type used for
        // decoding, and, through returnXMLType, the engine receiveFromAQ chooses.
        transfxm = transform;
    }

    @Override
    public synchronized String getTransformation()
    {
        return transfxm;
    }

  /**
   * Defaults to true. closeConsumerResources deactivates the client subscriber only while it is
   * true.
   */
  boolean isDurable() {
    return durable;
  }

  void setDurable(boolean flag) {
    durable = flag;
  }

  // receiveNoData consumes a message off the queue without returning it.
  @Override
  public synchronized void receiveNoData() throws JMSException
  {
     AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveNoData-1", "entry");

     // -1 waits until a message is removed.
     receiveNoData(-1L);

     AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveNoData-1", "exit");
  }

  @Override
  public synchronized void receiveNoData(long timeout) throws JMSException
  {
     // Requires a started connection (error 113). The timeout passes through unchanged, so 0 means
     // no wait here, unlike receive(long).
     AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveNoData-2", "entry");

     AQjmsOracleDebug.trace(5,
         "AQjmsConsumer.receiveNoData", "timeout: "+timeout);

     checkClosed ("receiveNoData");
     if (!jms_sess.getJmsConnection().isStarted())
       AQjmsError.throwEx(113);

     // Need to check Tx
     jms_sess.checkForGlobalTxn();

     // Determine if First or Next Message Navigation Option
     int navigation;
     // Navigation is chosen and first_receive cleared before lockReceive. A call that cannot take
     // the lock still uses up the FIRST navigation.
     if (first_receive) {
       navigation = 1;
       first_receive = false;
     } else {
       navigation = navig_mode;
     }

     // lockReceive will wait until other receive calls are done
     if (!lockReceive ("receiveNoData", timeout)) return;

     try {
       // A dest_type other than 10 or 20 dequeues nothing and returns normally.
       if( dest_type == 10 ) {
         // Queue receivers pass no consumer name. In mode 4 dequeue returns before doCommit, so
         // the removal is left to the session's transaction.
         dequeue(cons_dest, timeout, null, navigation, 4, null, false);
       } else
       if( dest_type == 20 ) {
         dequeue(cons_dest, timeout, cons_name, navigation, 4, null, false);
       }
     } finally {
       unlock ("receiveNoData");
     }
     AQjmsOracleDebug.trace(4,
           "AQjmsConsumer.receiveNoData-2", "exit");
  }

  @Override
  public Message receiveSignature() throws JMSException
  {
    AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveSignature-1", "entry");
    return receiveSignature(-1L);
  }

  // Return the next message within the wait time interval or exception.
  @Override
  public synchronized Message receiveSignature(long timeout) throws JMSException
  {
    // Same flow as receiveNoData, using mode 5 and returning the message. The timeout is not
    // remapped: 0 is a single non-waiting attempt and -1 an unbounded wait.
    Message msg = null;

    AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveSignature-2", "entry");

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.receiveSignature-2",
          "timeout: "+timeout);

    checkClosed ("receiveSignature");
    if (!jms_sess.getJmsConnection().isStarted())
      AQjmsError.throwEx(113);

    // Need to check Tx
    jms_sess.checkForGlobalTxn();

    // Determine if First or Next Message Navigation Option
    int navigation;
    if (first_receive)
    {
      navigation = 1;
      first_receive = false;
    }
    else navigation = navig_mode;

    // lockReceive will wait until other receive calls are done
    if (!lockReceive ("receiveSignature", timeout)) return null;

    try {
      if( dest_type == 10 )
        msg = dequeue(cons_dest, timeout, null, navigation, 5, null, false);
      else
      if( dest_type == 20 )
        msg = dequeue(cons_dest, timeout, cons_name, navigation, 5, null, false);
    } finally {
      unlock ("receiveSignature");
    }
    AQjmsOracleDebug.trace(4,
                "AQjmsConsumer.receiveSignature-2", "exit");
    return msg;
  }


  public void setXmlReceive(boolean recv_mode)
  {
    // Affects object messages built by later dequeues, including bulk ones.
    xml_receive = recv_mode;
  }

  // browse: lock selects the locked browse mode
  public Message browse(long timeout, boolean lock) throws JMSException
  {
    // Sets deq_mode to 2 when locking and 1 otherwise, and leaves it set, so later receive calls
    // on this consumer use that mode too.
    if (timeout == 0)
      timeout = -1;

    if (lock)
      deq_mode = 2;
    else deq_mode = 1;

    return receiveFromAQ(timeout);
  }

  public Message browseNoWait(boolean lock) throws JMSException
  {
    if (lock)
      deq_mode = 2;
    else deq_mode = 1;

    // The same mode change as browse, followed by a single non-waiting receive.
    return receiveFromAQ(0L);
  }

  void restart()
  {
    // The next receive, receiveNoData, receiveSignature or bulk receive then uses navigation 1;
    // receiveForListener always does.
    first_receive = true;
  }

  @Override
  public void finalize()
  {
    // Only traces; it releases no resources.
    AQjmsOracleDebug.println("AQjmsConsumer.finalize");
  }

  // Calls the native dequeue synchronized on the physical connection
  private AQjmsMessage syncedOCIDeq
                   (
                    String queue_name,
                    String cons_name,
                    int ptype,
                    boolean mtype,
                    int navig,
                    int dq_mode,
                    String corr_id,
                    String deq_cnd,
                    byte[] msg_id,
                    int visibility,
                    int delivery_mode,
                    long wt,
                    boolean xml_receive,
                    long[] handles,
                    long context,
                    String transfxm,
                    AQjmsSession session,
                    boolean sharded) throws Exception
  {
    // Native dequeues that synchronize on the same physical connection from _getPC are serialized.
    // A closed physical connection skips the call and returns null. Without a physical connection
    // the logical one is used directly, and a closed logical connection is error 112. An
    // IllegalStateException from anywhere in the block is swallowed and also yields null.
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "Calling Native Deq-2");
    AQjmsOracleDebug.println("Context: " + context);
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "msg_dequeue_mode: " + dq_mode);
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "consumer_name: " + cons_name);

    AQjmsMessage retmsg= null;
    // Uses the consumer's own session for the connection, while the session parameter is only
    // passed on to the native call.
    AQjmsSession thissess= this.jms_sess;

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "ENTRY");

    try {
      Connection dbconn= thissess.getDBConnection();
      Connection pcconn= ((OracleConnection)dbconn)._getPC();

      if( pcconn != null ) {
        // sync on the physical connection
        synchronized (pcconn) {
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq",
            "in connection sync block, conn= "+dbconn+", pc-conn="+pcconn);
          if( !pcconn.isClosed() ){
            if(sharded){
              retmsg= ocideqSQ
                (queue_name,cons_name,navig,dq_mode,corr_id,deq_cnd,msg_id,
                visibility, delivery_mode, wt, xml_receive, handles, context, transfxm, session);
            }
            else {
              retmsg= ocideq
                (queue_name,cons_name,ptype,mtype,navig,dq_mode,corr_id,deq_cnd,msg_id,
                visibility, delivery_mode, wt, xml_receive, handles, context, transfxm, session);
            }
          }
        } // sync block
      } else {
        if( !dbconn.isClosed() ) {
          if(sharded){
            retmsg= ocideqSQ
              (queue_name,cons_name,navig,dq_mode,corr_id,deq_cnd,msg_id,
              visibility, delivery_mode, wt, xml_receive, handles, context, transfxm, session);
          }
          else {
            retmsg= ocideq
              (queue_name,cons_name,ptype,mtype,navig,dq_mode,corr_id,deq_cnd,msg_id,
              visibility, delivery_mode, wt, xml_receive, handles, context, transfxm, session);
          }
        } else {
          AQjmsOracleDebug.trace(1, "AQjmsConsumer.syncedOCIDeq",
            "WARNING!!: Physical connection is null");
          AQjmsError.throwEx(112, "db connection is closed");
        }
      }
    }
    catch ( jakarta.jms.IllegalStateException isx )
    {
      // no message is returned
    }
    finally {
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq",
          "EXIT: retmsg="+retmsg);
    }

    return retmsg;
  }

  public Message[] bulkReceive(int num_msg) throws JMSException
  {
    // Waits without limit for up to num_msg messages.
    return bulkReceiveFromAQ(-1L, num_msg, null);
  }

  public Message[] bulkReceive(int num_msg, long timeout) throws JMSException
  {
    // Unlike receive(long), 0 is passed through and means no wait.
    return bulkReceiveFromAQ(timeout, num_msg, null);
  }

  public Message[] bulkReceiveNoWait(int num_msg) throws JMSException
  {
    return bulkReceiveFromAQ(0L, num_msg, null);
  }

  Message[] bulkReceiveFromAQ(long timeout, int num_msg, AQjmsSignature signature) throws JMSException
  {
    Message[] msg_arr = null;

    // Returns null without error when the connection is not started (unlike receiveNoData's error
    // 113) or when the lock is refused. Navigation is chosen and first_receive cleared before the
    // lock, and the current deq_mode is used.
    AQjmsOracleDebug.trace(4, "AQjmsConsumer.batchReceivefromAQ", "entry");

    checkClosed ("bulkReceiveFromAQ");
    if (!jms_sess.getJmsConnection().isStarted()) return null;

    if (jms_sess.getMessageListener () != null)
      AQjmsError.throwEx(198);

    AQjmsOracleDebug.trace(5,
              "AQjmsConsumer.batchReceiveFromAQ", "timeout(millisecs): "+timeout);

    // Check to see if txn in prog and MSI and txn have different value
    jms_sess.checkForGlobalTxn();

    // Determine if First or Next Message Navigation Option
    int navigation;
    if (first_receive)
    {
      navigation = 1;
      first_receive = false;
    }
    else navigation = navig_mode;

    // lockReceive will wait until other receive calls are done
    if (!lockReceive ("batchReceiveFromAQ(sig)", timeout))
    {
      return null;
    }

    try {
      // Queue receivers pass no consumer name; topic subscribers pass theirs.
      if( dest_type == 10)
        msg_arr = bulkDequeue(cons_dest, timeout, num_msg, null, navigation, deq_mode, signature, false);
      else
      if( dest_type == 20 )
        msg_arr = bulkDequeue(cons_dest, timeout, num_msg, cons_name, navigation, deq_mode, signature, false);
    } finally {
      unlock ("bulkReceiveFromAQ(sig)");
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");
    return msg_arr;
  }


  // Dequeues up to num_msg messages with the array dequeue statement
  Message[] bulkDequeue(AQjmsDestination dest, long timeout, int num_msg, String cons,
    int navigation, int dq_mode, AQjmsSignature signature,
    boolean skipCommit) throws JMSException
  {
    // Array dequeue through the session statement that matches the payload type, polling in
    // close-check slices like dequeue. Afterwards it builds one message per returned element with
    // its property record and message id. Only the six JMS ADT types are supported (error 127
    // otherwise), and a returned count of 0 or less leaves the result null.
    Message[] mesg = null;
    long sec_timeout;
    long iterations;
    long last_interval;
    Hashtable htbl = null;
    Map tmap = null;
    byte[][] msg_ids = null;
    String selector_corrid = null;
    String selector_condition = null;

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "entry");

    // Sharded queues are dequeued as generic JMS messages
    if ( dest.isSharded() )
    {
      // The generic type is written on the destination object itself, so later ADT-type lookups on
      // that destination see SYS.AQ$_JMS_MESSAGE too.
      dest.setAdtType("SYS.AQ$_JMS_MESSAGE");
    }

    checkClosed ("bulkDequeue");

    // Rounds up to whole seconds, as dequeue does.
    if (timeout >= 0)
      sec_timeout = (timeout+999)/1000; // rounds to next sec
    else
      sec_timeout = -1;

    int close_check_interval = jms_sess.getCloseCheckInterval();

    AQjmsOracleDebug.trace(5,
        "AQjmsConsumer.bulkDequeue", "sec_timeout: "+sec_timeout+
        "  close_check_interval: "+close_check_interval);

    // Wait in slices of close_check_interval so that a close is noticed
    if (sec_timeout > close_check_interval)
    {
      // The same slicing as dequeue: with an interval of 5, 12 s gives waits of 5, 5 and 2.
      iterations = sec_timeout / close_check_interval;
      last_interval = sec_timeout % close_check_interval;
      if (last_interval > 0)
        iterations++;
      else
        last_interval = close_check_interval;
    }
    else
    {
      iterations = 1;
      last_interval = sec_timeout;
    }
    AQjmsOracleDebug.println("Timeout: " + sec_timeout + " Iterations: "
        + iterations + " Interval: " + close_check_interval +
        " Last_interval: " + last_interval);

    if ( dest == null || dest.getCompleteName() == null )
      AQjmsError.throwEx(200);

    jms_sess.getJmsConnection();

    try{
      tmap = jms_sess.getDBConnection().getTypeMap();
    } catch(Exception sqlE){
      AQjmsError.throwEx(112, sqlE);
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "After getDbConnection");

    try{
      // Registers the AQ and JMS ADT names with their Java classes on the connection's type map,
      // so getObject on the array outputs can build them. Any missing class is error 146.
      tmap.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
      tmap.put("SYS.AQ$_SIG_PROP", Class.forName("oracle.jms.AQjmsSignature"));
      tmap.put("SYS.AQ$_RECIPIENTS", Class.forName("oracle.jms.AQjmsRecipients"));
      tmap.put("SYS.AQ$_JMS_MESSAGE_PROPERTY", Class.forName("oracle.jms.AQjmsMessageProperty"));
      tmap.put("SYS.AQ$_JMS_TEXT_MESSAGE", Class.forName("oracle.jms.AQjmsTextMessage_C"));
      tmap.put("SYS.AQ$_JMS_BYTES_MESSAGE", Class.forName("oracle.jms.AQjmsBytesMessage_C"));
      tmap.put("SYS.AQ$_JMS_STREAM_MESSAGE", Class.forName("oracle.jms.AQjmsStreamMessage_C"));
      tmap.put("SYS.AQ$_JMS_MAP_MESSAGE", Class.forName("oracle.jms.AQjmsMapMessage_C"));
      tmap.put("SYS.AQ$_JMS_OBJECT_MESSAGE", Class.forName("oracle.jms.AQjmsObjectMessage_C"));
      tmap.put("SYS.AQ$_JMS_MESSAGE", Class.forName("oracle.jms.AQjmsGenMessage_C"));
    }catch (Exception e){
      AQjmsError.throwEx(146);
    }

    try {
      String p_type;
      if(transfxm == null)
        p_type = dest.getAdtType();
      else
        p_type = AQjmsUtil.getTransType( jms_sess.getDBConnection(), dest, transfxm).getDestType();

      String q_name =  dest.getCompleteName();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
           "q_name: "+q_name+"  p_data_type: "+p_type);

      if (selector != null)
      {
        AQjmsOracleDebug.println ("AQjmsConsumer selector: "+selector);
        if (selector.getSelectorType () == 30)
        {
          // The array statement has no message id parameter, so the id goes in the condition.
          selector_condition = "tab.msgid = '" + RepConversion.bArray2String( selector.getSelectorMessageId ()) + "'";
          AQjmsOracleDebug.println ("AQjmsConsumer selector-msgid: "+
                RepConversion.bArray2String( selector.getSelectorMessageId ()));
        }
        else if (selector.getSelectorType () == 20)
        {
          selector_corrid = selector.getSelectorCorrelationId ();
          AQjmsOracleDebug.println ("AQjmsConsumer selector corr_id: "+selector_corrid);
        }
        else if (selector.getSelectorType () == 50)
        {
          selector_condition = selector.getRule ();
          AQjmsOracleDebug.println ("AQjmsConsumer selector deq_cnd: "+selector_condition);
        }
      }

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "use_ociaq_lib = false");
      // The array statement depends on p_type, which is the transformation's target type when a
      // transformation is set.
      deq_stmt=jms_sess.getArrayDequeueStmt(p_type);

      // Array binds: 1 queue, 2 count, 3 consumer, 4 mode, 5 navigation, 6 visibility, 7 wait, 8
      // correlation, 9 condition, 10 signature, 11 transformation. Outputs are 12 properties, 13
      // payload array, 14 message ids and 15 returned count.
      deq_stmt.setString (1, q_name);
      deq_stmt.setObject (2, Integer.valueOf (num_msg), Types.INTEGER);
      deq_stmt.setString (3,cons);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "consumer_name: "+cons);
      if (selector != null)
      {
        AQjmsOracleDebug.println ("AQjmsConsumer selector: "+selector);
        if (selector.getSelectorType () == 20)
        {
          deq_stmt.setString (8, selector_corrid);
          deq_stmt.setString (9, null);
          AQjmsOracleDebug.println ("AQjmsConsumer selector-corrid: "+selector_corrid);
        }
        else if (selector.getSelectorType () == 50 || selector.getSelectorType () == 30)
        {
          deq_stmt.setString (8, null);
          deq_stmt.setString (9, selector_condition);
          AQjmsOracleDebug.println ("AQjmsConsumer selector-condition: "+selector_condition);
        }
        else
        {
          deq_stmt.setString (8, null);
          deq_stmt.setString (9, null);
        }
      }
      else
      {
        deq_stmt.setString (8, null);
        deq_stmt.setString (9, null);
      }

      deq_stmt.setObject (4, Integer.valueOf (dq_mode), Types.INTEGER);
      deq_stmt.setObject (5, Integer.valueOf (navigation), Types.INTEGER);
      // Binds the visibility field rather than a parameter, so bulk receives always run with
      // visibility 2.
      deq_stmt.setObject (6, Integer.valueOf (visibility), Types.INTEGER);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
          "dq_mode: "+dq_mode+"navig: "+navigation+"visibility: "+visibility);
      deq_stmt.registerOutParameter (12, Types.ARRAY, "SYS.AQ$_JMS_MESSAGE_PROPERTIES");

      if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_MESSAGES");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_TEXT_MESSAGES");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_BYTES_MESSAGES");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_STREAM_MESSAGES");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_MAP_MESSAGES");
      }
      else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        deq_stmt.registerOutParameter (13, Types.ARRAY, "SYS.AQ$_JMS_BYTES_MESSAGES");
      }
      else
      {
        AQjmsError.throwInvalidDestEx(127);
      }

      deq_stmt.registerOutParameter (14, Types.ARRAY, "SYS.AQ$_JMS_ARRAY_MSGIDS");
      deq_stmt.registerOutParameter (15, Types.INTEGER);
      // Unlike dequeue, the signature is bound here without any compatibility check.
      if (signature != null)
        deq_stmt.setObject (10, signature);
      else
        deq_stmt.setNull (10, Types.STRUCT, "SYS.AQ$_SIG_PROP");

      deq_stmt.setString(11, transfxm);

      // Each round binds the wait to 7 before executing, and the 25242 helper rebinds navigation
      // at 5.
      if (sec_timeout == -1)
      {
        while (true)
        {
          boolean retry = false;
          try
          {
            long wait_time = close_check_interval;
            AQjmsOracleDebug.println ("AQjmsConsumer.bulkDequeue: wt_time: "+wait_time);
            deq_stmt.setLong(7, wait_time);
            executeDequeueSqlCheck25242 (5);
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.println ("SQL excpetion-1:"+e.getErrorCode ());
            if ((e.getErrorCode () != 25228) && (e.getErrorCode () != 25263))
            {
              AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.bulkDequeue-sqlex", e);
              throw e;
            }
            retry = true;
          }
          AQjmsOracleDebug.println ("Checking if session is closed: retry: "+retry);
          if (isClosed())
          {
            AQjmsOracleDebug.println ("Session closed: return");
            if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
              jms_sess.destroyStmt(deq_stmt);
            return null;
          }
          if (!retry)
            break;
          Thread.yield();
        }
      }
      else
      {
        for (int i = 0; i < iterations; i++)
        {
          boolean retry = false;
          try
          {
            long wait_time;
            if (i == (iterations -1))
              wait_time = last_interval;
            else
              wait_time = close_check_interval;
            AQjmsOracleDebug.println ("AQjmsConsumer.bulkDequeue: wt_time: "+wait_time);
            deq_stmt.setLong(7, wait_time);
            executeDequeueSqlCheck25242 (5);
          }
          catch (SQLException e)
          {
            AQjmsOracleDebug.println ("SQL excpetion-2:"+e.getErrorCode ());
            // As in dequeue, a no-message error on the last slice reaches the outer handler, which
            // returns null outside mode 4.
            if ((i >= (iterations -1)) || ((e.getErrorCode () != 25228) && (e.getErrorCode () != 25263)))
              throw e;
            retry = true;
          }
          AQjmsOracleDebug.println ("Checking if session is closed: retry: "+retry);
          if (isClosed())
          {
            AQjmsOracleDebug.println ("Session closed: return");
            if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
              jms_sess.destroyStmt(deq_stmt);
            return null;
          }
          if (!retry)
            break;
          Thread.yield();
        }
      }

      if (dq_mode == 4)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue","exit-1");
        if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
          jms_sess.destroyStmt(deq_stmt);
        return null;
      }

      // Out parameter 15 holds the number of dequeued messages
      if(deq_stmt.getInt(15) > 0){
        if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) // aq$_jms_message generic message
        {
          AQjmsGenMessage_C[] gen_mesg_arr =
            ((AQjmsGenMessages_C)deq_stmt.getObject (13, AQjmsGenMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[gen_mesg_arr.length];
          for (int i = 0; i<gen_mesg_arr.length ; i++) {
            int msg_typ = gen_mesg_arr[i].getMessageType();
            switch (msg_typ) {
              case 0:
                mesg[i] = new AQjmsTextMessage (jms_sess, gen_mesg_arr[i]);
                break;
              case 1:
                mesg[i] = new AQjmsBytesMessage (jms_sess, gen_mesg_arr[i]);
                break;
              case 2:
                mesg[i] = new AQjmsStreamMessage (jms_sess, gen_mesg_arr[i]);
                break;
              case 3:
                mesg[i] = new AQjmsMapMessage (jms_sess, gen_mesg_arr[i]);
                break;
              case 4:
                mesg[i] = new AQjmsObjectMessage (jms_sess, gen_mesg_arr[i]);
                break;
              default:
                AQjmsError.throwEx(108,
                  "The message_type within aq$_jms_message ADT "+msg_typ+
                  " is not valid JMS message type");
            }
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "general payload messaeg retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        {
          AQjmsTextMessage_C[] text_mesg_arr =
            ((AQjmsTextMessages_C)deq_stmt.getObject (13, AQjmsTextMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[text_mesg_arr.length];
          for (int i = 0; i<text_mesg_arr.length ; i++) {
            mesg[i] = new AQjmsTextMessage(jms_sess, text_mesg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "text_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
        {
          AQjmsBytesMessage_C[] bytes_mesg_arr =
            ((AQjmsBytesMessages_C)deq_stmt.getObject (13, AQjmsBytesMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[bytes_mesg_arr.length];
          for (int i = 0; i<bytes_mesg_arr.length ; i++) {
            mesg[i] = new AQjmsBytesMessage(jms_sess, bytes_mesg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "bytes_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        {
          AQjmsMapMessage_C[] map_mesg_arr =
            ((AQjmsMapMessages_C)deq_stmt.getObject (13, AQjmsMapMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[map_mesg_arr.length];
          for (int i = 0; i<map_mesg_arr.length ; i++) {
            mesg[i] = new AQjmsMapMessage (jms_sess, map_mesg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "map_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        {
          AQjmsObjectMessage_C[] object_mesg_arr =
            ((AQjmsObjectMessages_C)deq_stmt.getObject (13, AQjmsObjectMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[object_mesg_arr.length];
          for (int i = 0; i<object_mesg_arr.length ; i++) {
            mesg[i] = new AQjmsObjectMessage (jms_sess, object_mesg_arr[i], xml_receive);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "object_message retrieved");
        }
        else if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        {
          AQjmsStreamMessage_C[] stream_mesg_arr =
            ((AQjmsStreamMessages_C)deq_stmt.getObject (13, AQjmsStreamMessages_C.getOracleDataFactory())).getArray();
          mesg = new Message[stream_mesg_arr.length];
          for (int i = 0; i<stream_mesg_arr.length ; i++) {
            mesg[i] = new AQjmsStreamMessage (jms_sess, stream_mesg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "stream_message retrieved");
        }
        else
        {
          AQjmsError.throwInvalidDestEx(127);
        }

        // The property records and message ids are read by the same index as the payload array.
        AQjmsMessageProperty[] msg_props =
          ((AQjmsMessageProperties)deq_stmt.getObject (12,
          AQjmsMessageProperties.getOracleDataFactory())).getArray();
        OracleArray arr = (OracleArray)deq_stmt.getArray(14);
        if(arr != null)
        {
          msg_ids = (byte[][])arr.getArray();
        }

        // Set AQ-specific message properties.
        for (int i = 0; i < mesg.length; i++)
        {
          long epoch_et = msg_props[i].getEnqueueTime().getTime();
          ((AQjmsMessage) mesg[i]).setEnqueueTime(epoch_et);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "set AQ enqueue_time as "+epoch_et);
          ((AQjmsMessage) mesg[i]).setMessageState(msg_props[i].getState());
          ((AQjmsMessage) mesg[i]).setJMSMessageID(msg_ids[i]);
          mesg[i].setJMSCorrelationID(msg_props[i].getCorrelation());
          mesg[i].setJMSPriority(msg_props[i].getPriority());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
              "msg_id: "+mesg[i].getJMSMessageID()+" corrid: "+msg_props[i].getCorrelation()
              +" priority: "+msg_props[i].getPriority());
          ((AQjmsMessage) mesg[i]).setDelay(msg_props[i].getDelay());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "msg_delay(secs): "+msg_props[i].getDelay());
          // The boxed expiration in seconds is converted to an absolute time further down.
          mesg[i].setJMSExpiration(msg_props[i].getExpiration().longValue());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "exptime(secs): "+msg_props[i].getExpiration());
          ((AQjmsMessage) mesg[i]).setAttempts(msg_props[i].getAttempts());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
              "attempts: "+msg_props[i].getAttempts().intValue());
          ((AQjmsMessage) mesg[i]).setExceptionQueue(msg_props[i].getExceptionQueue());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "excp_q: "+msg_props[i].getExceptionQueue());
          ((AQjmsMessage) mesg[i]).setSenderID(msg_props[i].getSenderId());
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "Sender"+msg_props[i].getSenderId());
          ((AQjmsMessage) mesg[i]).setOriginalMessageId(msg_props[i].getOriginalMsgid());
          ((AQjmsMessage) mesg[i]).setSignature(msg_props[i].getSignature());

          // normalized JMS spec priority only for normal JMS messages
          if (((AQjmsMessage) mesg[i]).isJMSBody() && jms_sess.getCompliant())
          {
            mesg[i].setJMSPriority(AQjmsMessage.toJMSPriority(mesg[i].getJMSPriority()));
          }

          if (cd_factory == null && od_factory == null && orad_factory == null)
          {
            AQjmsPropertyList msg_prop_vec = ((AQjmsMessage) mesg[i]).getMessageHeaderExt().getProperties();
            if (msg_prop_vec == null)
            {
              htbl = new Hashtable();
            }
            else
            {
              htbl = AQjmsMessage.convertPropertyListToHashtable(msg_prop_vec);
            }
            ((AQjmsMessage) mesg[i]).setPropertiesHashtable(htbl);
          }

          if ((htbl != null) && htbl.get("JMS_OracleHeaderOnly") != null)
          {
            AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", " Header only, Copying to generic msg");
            AQjmsMessage genericMesg = new AQjmsMessage((AQjmsMessage) mesg[i]);
            mesg[i] = genericMesg;
            ((AQjmsMessage) mesg[i]).setHeaderOnly();
          }
          if ((htbl != null) && htbl.get("JMS_OracleDeliveryMode") != null)
          {
            mesg[i].setJMSDeliveryMode(Integer.parseInt(mesg[i].getStringProperty("JMS_OracleDeliveryMode")));
          }

          // Convert the relative expiration in seconds into an absolute time
          if (mesg[i].getJMSExpiration() <= 0)
            mesg[i].setJMSExpiration(0);
          else
            mesg[i].setJMSExpiration((mesg[i].getJMSExpiration()*1000) + mesg[i].getJMSTimestamp());

          Date d = new Date();
          ((AQjmsMessage) mesg[i]).setReceiveTime(d.getTime());
          // Redelivered is set whenever the element's attempt count is above 0.
          if (msg_props[i].getAttempts().intValue() > 0)
            mesg[i].setJMSRedelivered(true);
          else
            mesg[i].setJMSRedelivered(false);
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "recv_time: "+d);
          ((AQjmsMessage) mesg[i]).setPropReadOnly(true);
          ((AQjmsMessage) mesg[i]).setAccessMode(0);
          mesg[i].setJMSDestination(dest);
        }
      }

      // The whole batch is committed once, after every element is built. With a count of 0 the
      // commit still runs.
      if (!skipCommit)
        doCommit(jms_sess);

      // release the temp dequeue statment
      if (!jms_sess.isDeqStmtCachingEnabled() && deq_stmt != null )
        jms_sess.destroyStmt(deq_stmt);

    } catch (SQLException sqlE) {
      // The same exception policy as dequeue, except there is no separate cancel case, so a 1013
      // here becomes error 120.
      jms_sess.destroyStmt(deq_stmt);
      if ((sqlE.getErrorCode () == 25228 || sqlE.getErrorCode () == 25263) &&
           dq_mode != 4)
      {
        mesg = null; // if no message, return null
      }
      else
      {
        AQjmsError.throwEx(120, sqlE);
      }
    } catch (Exception e) {
      jms_sess.destroyStmt(deq_stmt);
      AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.bulkDequeue-ex3", e);
      AQjmsError.throwEx(120, e);
    }

    AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "exit-2");
    return mesg;
  }

  // Returns {timeout in seconds, interval, iterations, last interval}
  private long[] calculateValuesForTimeout(long timeout)
  {
    // Rounds down to whole seconds but never to 0 for a positive timeout: 500 ms gives 1 s and
    // 2500 ms gives 2 s. A timeout of 0 stays 0, which means one non-waiting call, and negative
    // values give -1 with zero iterations.
    long sec_timeout;
    if (timeout == 0)
      sec_timeout = 0;
    else if (timeout > 0)
    {
      sec_timeout = timeout / 1000;
      if (sec_timeout == 0)
        sec_timeout = 1;
    }
    else
      sec_timeout = -1;

    long interval = jms_sess.getCloseCheckInterval();
    long iterations = 0;
    long last_interval = 0;

    if (sec_timeout != -1)
    {
      // Example with an interval of 5: 10 s gives {10, 5, 2, 5}, because a zero remainder makes
      // the last slice a full interval.
      if (sec_timeout > interval)
      {
        iterations = sec_timeout / interval;
        last_interval = sec_timeout % interval;
        if (last_interval > 0)
          iterations++;
        else
          last_interval = interval;
      }
      else
      {
        iterations = 1;
        last_interval = sec_timeout;
      }
    }

    long[] values = new long[4];
    values[0] = sec_timeout;
    values[1] = interval;
    values[2] = iterations;
    values[3] = last_interval;
    return values;
  }

  /**
   * Set only while a JDBC notification listener is registered. getMessageListener and the
   * notification methods below act on it, doing nothing or reporting disabled when it is null.
   */
  private AQjmsNtfRegistration ntfReg = null;

  AQjmsNtfRegistration getNtfReg()
  {
    return ntfReg;
  }

  // Registers the listener through JDBC notification
  private synchronized void setMessageListenerForNotification(MessageListener listener) throws JMSException
  {
    // A first call registers a new notification and keeps it only if registration succeeds. Later
    // calls change the listener on the existing registration, and a null listener drops this
    // consumer's reference to it.
    if (ntfReg == null)
    {
      AQjmsNtfRegistration registration = new AQjmsNtfRegistration(this, jms_sess, listener);
      try {
        registration.registerJdbcNotification();
        ntfReg = registration;
        // The registration is attached to this consumer through the base class, and the session
        // flag records that a JMS registration was made.
        attach(ntfReg);
        jms_sess.usedJMSRegistration = true;
      } catch (JMSException e) {
        AQjmsOracleDebug.traceEx(5, "setMessageListenerForNotification", e);
        throw e;
      }
    }
    else
    {
      ntfReg.setMessageListener(listener);
      if (listener == null)
        ntfReg = null;
    }
  }

  @Override
  void startJMSNotification() throws JMSException
  {
    // Does nothing when no notification listener is registered.
    if (ntfReg != null)
    {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.startJMSNotification", "starting JMS Notification");
      ntfReg.startJMSNotification();
    }
  }

  @Override
  void stopJMSNotification() throws JMSException
  {
    // Does nothing when no notification listener is registered.
    if (ntfReg != null)
    {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.stopJMSNotification", "stopping JMS Notification");
      ntfReg.stopJMSNotification();
    }
  }

  boolean isRegistrationDisabled() throws JMSException
  {
    if (ntfReg != null)
    {
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.isRegistrationDisabled", "check the status of the registration");
      return ntfReg.isRegistrationDisabled();
    }
    // A consumer with no registration counts as disabled.
    return true;
  }

  void disableConsumerExceptionListener()
  {
    // Nothing to disable without a registration.
    if (ntfReg == null)
      return;
    ntfReg.disableConsumerExceptionListener();
  }
}
