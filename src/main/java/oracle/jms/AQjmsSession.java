package oracle.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueReceiver;
import jakarta.jms.QueueSender;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.StreamMessage;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicPublisher;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.AQ.AQOracleAdmin;
import oracle.AQ.AQOracleAgent;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQOracleQueueTable;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueueProperty;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.jdbc.util.RepConversion;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;
import oracle.sql.converter.CharacterSetMetaData;

/**
 * AQjmsSession implements the JMS Session interface. One session class serves both queue and
 * topic use, as a QueueSession and as a TopicSession. It owns a JDBC connection taken from
 * genConn, and only session types 10 (queue), 20 (topic) and 30 (generic) are accepted.
 * <p>
 * A session whose sess_type is 20 rejects the queue-only calls createQueue, the queue
 * createBrowser and createTemporaryQueue with error 234. Conversely, a session whose sess_type is
 * 10 rejects the topic calls createTopic, createSubscriber, createDurableSubscriber,
 * createTemporaryTopic and unsubscribe(String) with error 234.
 * <p>
 * Prepared statements are cached per session and reused, so a session's statement fields must not
 * be driven from more than one thread at a time.
 */
public class AQjmsSession extends AQjmsObject implements QueueSession, TopicSession
{

  // Instance member variables
  ////////////////////////////////////////////////////////////////////
  int                   cl_check_interval   = AQjmsConstants.getCloseCheckInterval();

  /**
   * Connection object for this session
   */
  AQjmsConnection       jms_conn;
  

  /**
   * Int value for the session's ACK mode
   */
  int                   ack_mode;               
  /**
   * boolean indicating if this session is transacted
   */
  boolean               transacted;             
  
  /**
   * Session type: 10 = queue session (createQueueSession), 20 = topic session
   * (createTopicSession), 30 = generic session (createSession). The constructor rejects any other
   * value.
   */
  int                   sess_type;
  /**
   * Read without a lock by commit, rollback and the notification start, stop and wait methods.
   * Volatile makes a write from one thread visible to them. Its only writer is AQjmsConsumer,
   * which sets it to true.
   */
  volatile boolean      usedJMSRegistration;

  /**
   * Prepared on first use in removeSubscriber and reused by later calls. After any SQLException it
   * is closed and set back to null, so the next call prepares it again.
   */
  private CallableStatement rems_stmt;
  /**
   * Cached across alterDurableSubscriber calls until a SQLException discards it.
   */
  private CallableStatement alts_stmt;
  private CallableStatement bind_stmt;   // cached bind_agent statement
  private CallableStatement ubnd_stmt;   // cached unbind_agent statement
  private CallableStatement chks_stmt;   // cached by checkSubscriberExists

  /**
   * Consumers created by this session. Scanned by removeSubscriber for the consumer that belongs
   * to a removed subscriber; every element is cast to AQjmsConsumer.
   */
  private Hashtable     cons_list;

  private QueueBrowser  queue_browser;

  private MessageListener privileged_listener;

  /**
   * OCI handles for this session
   */
  long[]                oci_handles            = new long[3];
  /**
   * AQ context in OCI
   */
  long                  oci_aq_cntxt           = 0L;

  // cached single-message enqueue/dequeue statements
  /**
   * Cached text statement
   */
  OracleCallableStatement st_text                = null;
  /**
   * Cached bytes statement
   */
  OracleCallableStatement st_bytes               = null;
  /**
   * Cached map statement
   */
  OracleCallableStatement st_map                 = null;
  /**
   * Cached stream statement
   */
  OracleCallableStatement st_stream              = null;
  /**
   * Cached object statement
   */
  OracleCallableStatement st_object              = null;
  /**
   * Cached ADT statement, prepared by getAdtStmt()
   */
  OracleCallableStatement st_adt                 = null;
  /**
   * Cached ADT enqueue statement without a recipient list, prepared by getAdtNoRecplStmt()
   */
  OracleCallableStatement st_adt_rep             = null;

  /**
   * Cached dequeue statement
   */
  OracleCallableStatement deq_stmt               = null;
  
  // cached array enqueue statements
  OracleCallableStatement st_array_enqueue       = null;
  OracleCallableStatement st_array_text_enqueue  = null;
  OracleCallableStatement st_array_bytes_enqueue = null;
  OracleCallableStatement st_array_stream_enqueue  = null;
  OracleCallableStatement st_array_map_enqueue  = null;
  OracleCallableStatement st_array_object_enqueue  = null;
  
  // cached array dequeue statements
  OracleCallableStatement st_array_dequeue       = null;
  OracleCallableStatement st_array_text_dequeue  = null;
  OracleCallableStatement st_array_bytes_dequeue = null;
  OracleCallableStatement st_array_stream_dequeue  = null;
  OracleCallableStatement st_array_map_dequeue  = null;
  OracleCallableStatement st_array_object_dequeue  = null;

  /**
   * The statement getters prepare on this field, while the agent and access methods use
   * getDBConnection().
   */
  Connection              db_conn                = null;   // back pointer to db connection
  // handler for emulated XA; null when emulated XA is off
  private EmulatedXAHandler xaHandler;

  /**
   * Statement caching flag. The constructor resets it to false; otherwise it is only stored by
   * setDeqStmtCachingFlag() and returned by isDeqStmtCachingEnabled().
   */
  boolean               cache_deq_stmt         = false;

  /**
   * Indicate if native library is loaded or not
   */
  static boolean        loaded_library         = false;

  /**
   * Client session GUID, used to represent this session for non-durable subscribers
   */
  private String        clientSessionGUID      = null; // to sync with server (non)durable subscriber

  /**
   * Variable to cache dbversion of the underlying database; fetched eagerly in the constructor.
   * <p>
   * It chooses the single-message enqueue and dequeue statement text. It is read only when a
   * statement is first prepared, so changing it later has no effect on statements already cached.
   * <p>
   * It also chooses the remove-subscriber statement text. removeSubscriber binds a third parameter
   * only when is92compatible() is true, so the chosen text must take that parameter in exactly that
   * case.
   */
  short                 dbversion;
  
  /**
   * Static and shared by every session in the JVM, not owned by one session. It is keyed provider
   * key, then client ID, then durable subscriber name, to the topic; every read and write must
   * hold the lock on this map itself, because the session's own lock does not cover other
   * sessions.
   */
  private static final Map<String, Map<String, Map<String, Topic>>> s_subt = new HashMap<String, Map<String, Map<String, Topic>>>();
  /**
   * Synchronization object for the connection state. isSessionClosed holds it while it reads
   * jms_conn and db_conn and may null jms_conn, so the check and the reset happen as one step;
   * isConnectionClosed also reads jms_conn under it.
   */
  private final Object  m_consync = new Object();

  private boolean       compliant = AQjmsConstants.IS_COMPLIANT;
  
  ExceptionListener excpLsnr = null;

  /**
   * The live list is returned by getConsumerExcpLsnrList, not a copy. Callers iterating it
   * should hold the session lock.
   */
  ArrayList<AQjmsConsumerExceptionListener> consExcpListenerList = new ArrayList<AQjmsConsumerExceptionListener>();

  /**
   * The thread that checkSessionStarted still lets through after the session counts as closed;
   * every other thread gets the illegal-state error 131.
   */
  private Thread        closingThread = null;
    
  AQjmsGeneralDBConnection genConn;

  private String        prevSubName = null;

  private boolean       sendConsistent = true;

  boolean wlsXaTopicNextDisabled;

  // cached temporary LOBs
  OracleBlob cachedTempBlob = null;
  OracleClob cachedTempClob = null;

  /**
   * m_inlis is true between startListener() and stopListener() around a listener callback. All
   * reads and writes go through m_lsync.
   */
  private Object m_lsync = new Object(); // listener synchronization object
  private boolean m_inlis = false; // indicates a callback currently in progress

  private static final int MAX_SUBSCRIBER_LEN_122_COMPATIBLE = 128;
  private static final int MAX_QUEUE_NAME_LEN = 24;
  private static final int MAX_QUEUETABLE_NAME_LEN = 24;
  private static final int MAX_SUBSCRIBER_LEN = 30;
  
  /** 
   * This constructor is called by the Connection class to create a Session.
   * 
   */

  AQjmsSession( AQjmsConnection jms_conn,
                int ack_mode,
                boolean transacted,
                int sess_type,
                AQjmsGeneralDBConnection genConn)
    throws JMSException
  {
    super("Session", jms_conn);
    this.jms_conn = jms_conn;
    this.ack_mode = ack_mode;
    this.transacted = transacted;
    this.compliant  = jms_conn.getCompliant();
    this.genConn = genConn;

    this.db_conn = genConn.getDBConnection();

    // fetch eagerly
    dbversion =  jms_conn.getDBVersion();
    AQjmsOracleDebug.trace(5, "AQjmsSession.constructor", "dbversion="+dbversion);

    // Needs db_conn, which is assigned just above. Until this runs, db_max_bytes is 0 and maxBytes
    // returns 0.
    setDBRatio();
    
    rems_stmt = alts_stmt = bind_stmt = ubnd_stmt = chks_stmt = null;

    // valid session types: 10, 20 and 30
    if ((sess_type == 10)   ||
        (sess_type == 20)   ||
        (sess_type == 30))
      this.sess_type = sess_type;
    else 
     {
        AQjmsOracleDebug.trace( 1, "AQjmsSession.constructor1",
                                  "Invalid type - not a Queue or Topic");
        AQjmsError.throwEx(122,
                           "invalid type");
     } 


    // with emulated xa, the handler takes part in commit/rollback of a global transaction
    if (AQjmsConstants.useEmulatedXA())
      xaHandler = new EmulatedXAHandler(db_conn, this);  
    else
      xaHandler = null;  
    
    // In a transaction only the parameter is changed; an unrecognised mode is also reset in the
    // stored field.
    if(isInTransactionRechecked())
    {
      ack_mode = AUTO_ACKNOWLEDGE;
    }
    else if ((ack_mode != AUTO_ACKNOWLEDGE) &&
             (ack_mode != CLIENT_ACKNOWLEDGE) &&
             (ack_mode != DUPS_OK_ACKNOWLEDGE))
    {
      AQjmsOracleDebug.trace( 1,
                "AQjmsSession.constructor1",
                "Wrong ACKOWLEDGE MODE: ack_mode, "+
                 "setting it to AUTO_ACKNOWLEDGE");
      ack_mode = AUTO_ACKNOWLEDGE; 
      this.ack_mode = ack_mode;
    }

    cons_list = new Hashtable();
    queue_browser = null;
    privileged_listener = null;
    cache_deq_stmt = false;  

    AQjmsOracleDebug.trace(3, "AQjmsSession.constructor1", "oci enabled = " + AQDriverManager.isOciAQEnabled());
    getOCIHandles();
    
    // set multi-retry
    if (hasOciAQContext() || 
      (getDriver().equalsIgnoreCase("thin") && AQjmsConstants.useJdbcAQ()))
       setMultiRetry();

    // set events
    if (AQjmsConstants.ORDER_WITH_SELECTOR)
      enableEventForMsgOrder();
    // need to disable auto-commit in the case of non-XA session
    if (!((OracleConnection)db_conn).getUsingXAFlag())
      try {
        // JDBC commit and rollback fail on a connection in auto-commit mode, and an
        // auto-committing connection would also commit each statement on its own.
        this.db_conn.setAutoCommit(false);
      }
      catch (SQLException e) {
        AQjmsError.throwEx("can not set autocommit for the db connection", e);
      }

    // Attaching last means a constructor that throws earlier never leaves a half-built session
    // registered with the connection.
    jms_conn.attach(this);
  }
  

  /**
   * Checks if kprb is used.
   * 
   * @return true if kprb is used. false otherwise.
   */
  boolean isKprb ()
  {
     String protocol = ((oracle.jdbc.internal.OracleConnection) db_conn).getProtocolType();

     AQjmsOracleDebug.trace( 3,
                            "AQjmsSession.isKbrp",
                            "protocol:" +  protocol);

     // A null protocol counts as not kprb.
     return ( ( protocol != null) &&  protocol.equals ( "kprb"));

  }

 /**
  * Method to determine if the character set is a known
  * single byte character set that oracle supports
  */

 private boolean isKnownSingleCharset (int csid)
 {
    // These ids are treated as one byte per character without a CharacterSetMetaData lookup.
    if ( csid == 1  || 
         csid == 2  ||
         csid == 31 )
        return true;
     else
        return false;
 }


/**
 * Same rule as setDBRatio, but for the client character set, and the result is returned rather
 * than stored.
 */
private int getClientRatio() throws JMSException {
  AQjmsOracleDebug.trace( 5, "AQjmsSession.getClientRatio", "enter");
  short clientCsid = 0;
  try {
    clientCsid = ((oracle.jdbc.internal.OracleConnection) db_conn).getJdbcCsId();
 } catch (SQLException sqe) {
    AQjmsOracleDebug.traceEx(3, "AQjmsSession.getClientRatio get the csid from jdbc", sqe);
    AQjmsError.throwEx("Failed to obtain the Client CSID from JDBC connection", sqe);
  }
  
  AQjmsOracleDebug.trace(5, "AQjmsSession.getClientRatio", "The Client csid = " + clientCsid);
  int ratio = 0;
  if (isKnownSingleCharset(clientCsid)) {
    ratio = 1;
  }
  else {
    ratio = CharacterSetMetaData.getRatio(clientCsid, 2002);
    if (ratio == 0)
      AQjmsError.throwEx("The Client CSID obtained from JDBC is bad", null);
    else
      ratio *= 2; // now winds up in bytes
  }
  
  AQjmsOracleDebug.trace(5, "AQjmsSession.getClientRatio", "exit");
  return ratio;
}

  /**
   * Maximum number of bytes per character of the database character set. Set by setDBRatio() in
   * the constructor (0 before that), used by maxBytes(), and passed to the native AQ context by
   * getOCIHandles() through ociinit.
   */
  private int db_max_bytes;
  
  /**
   * Stores bytes per character for the database character set: 1 for the listed single-byte ids,
   * otherwise the looked-up ratio doubled. A ratio of 0 is reported as a bad id.
   */
  private void setDBRatio() throws JMSException {
    AQjmsOracleDebug.trace( 5, "AQjmsSession.setDBRatio", "enter");
    short dbCsid = 0;
    try {      
      dbCsid = ((oracle.jdbc.internal.OracleConnection) db_conn).getDbCsId();

    } catch (SQLException sqe) {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.setRatio get the csid from db", sqe);
      AQjmsError.throwEx("Failed to obtain the DB CSID from JDBC connection", sqe);
    }
    
    AQjmsOracleDebug.trace(5, "AQjmsSession.setRatio", "The DB csid = " + dbCsid);

    if (isKnownSingleCharset(dbCsid)) {
      db_max_bytes = 1;
    }
    else {
      int ratio = CharacterSetMetaData.getRatio(dbCsid, 2002);
      if (ratio == 0)
        AQjmsError.throwEx("The DB CSID obtained from JDBC is bad", null);
      else
        db_max_bytes = ratio * 2; // now winds up in bytes
    }
    
    AQjmsOracleDebug.trace(5, "AQjmsSession.setRatio", "exit");
  }
  
  /**
   * Converts a character count to a byte bound. With db_max_bytes 6, 100 chars gives 600. The
   * product is plain int arithmetic, so it wraps past Integer.MAX_VALUE.
   */
  int maxBytes(int chars) {
    return db_max_bytes*chars;
  }

   boolean getCompliant()
   {
     AQjmsOracleDebug.trace(4, "AQjmsSession.getCompliant", "Session <compliant>:" + compliant);
     return compliant; 
   }

   // This native method inits OCI and retrieves the OCI handles.
   private native long ociinit(long[] oci_handles, int driver, int dbversion, boolean uda, short dbCsId, int dbMaxBytes, int clientRatio)
   throws Exception;


   // This native method frees the AQ OCI context.
   private native void ocifrctx(long[] dbhndls, long ocictx, int dbversion) 
   throws Exception;

    
   // This native method breaks the transaction.
   private native void ocibreak(long ociHandleEnv, long ociHandleSvc, long ociHandleUsr) 
   throws Exception;   

  /** Create a instance of AQjmsBytesMessage class
  *
  * @throws JMSException JMS API threw an exception
  */
  public BytesMessage createBytesMessage() throws JMSException
  {
    AQjmsBytesMessage msg = null;
    checkSessionStarted();

    {
      msg = new AQjmsBytesMessage(this);
      AQjmsOracleDebug.trace( 5, "AQjmsSession.createBytesMesage",
                              "returning bytes message");
    }

    return msg;
  }

  /** Create a instance of AQjmsMapMessage class
   *
   * @throws JMSException JMS API threw an exception
   */
  public synchronized MapMessage createMapMessage ()
  throws JMSException
  {
    AQjmsMapMessage msg = null;
    checkSessionStarted();

    {
      msg = new AQjmsMapMessage(this);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createMapMessage",
                             "returning map message");
   }

    return msg;
  }

  /** Create a instance of AQjmsMessage class
   * 
   * @throws JMSException JMS API threw an exception
   */
  public synchronized Message createMessage ()
  throws JMSException
  {
    AQjmsMessage msg = null;

    checkSessionStarted();

    {
      msg = new AQjmsMessage( this, true );
      // A plain Message carries headers and properties but no body.
      msg.setHeaderOnly();
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createMessage",
                             "return message");
    }
     return msg;
  }
  
  /** Create a instance of AQjmsObjectMessage class
   *
   * @throws JMSException JMS API threw an exception
   */
  public synchronized ObjectMessage createObjectMessage ()
  throws JMSException
  {
     AQjmsObjectMessage om = null;

     checkSessionStarted();

     {
       om = new AQjmsObjectMessage(this);
       AQjmsOracleDebug.trace( 5,
                              "AQjmsSession.createObjectMessage",
                              "return object message");
     }
     return om;
  }

  /** Create a instance of AQjmsObjectMessage class
   * using passed Object.
   *
   * @throws JMSException JMS API threw an exception
   */
  public synchronized ObjectMessage createObjectMessage (Serializable obj)
  throws JMSException
  {
    ObjectMessage om = null;

    checkSessionStarted();

    {
      om = new AQjmsObjectMessage(this);
      om.setObject(obj);
      AQjmsOracleDebug.trace( 5,
                              "AQjmsSession.createObjectMessage",
                              "return initialized object message");
    }

    return om;
  }

  public synchronized AdtMessage createAdtMessage ()
    throws JMSException
  {
    // The null is cast so the call picks the CustomDatum overload. An uncast null would be
    // ambiguous.
    return (createAdtMessage((CustomDatum)null));
  }

  public synchronized AQjmsAdtMessage createAdtMessage (CustomDatum adtClsObj)
    throws JMSException
  {
    AQjmsAdtMessage msg = null;
    checkSessionStarted();

    {
      msg = new AQjmsAdtMessage(this,adtClsObj);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createAdtMessage",
                             "return adt message");
    }

    return msg;
  }


  public synchronized AdtMessage createORAMessage ()
    throws JMSException
  {
    // The cast picks the ORAData overload. An uncast null would be ambiguous between the ORAData
    // and OracleData overloads.
    return (createORAMessage((ORAData)null));
  }

  public synchronized AQjmsAdtMessage createORAMessage (OracleData adtClsObj)
    throws JMSException
  {
    AQjmsAdtMessage msg = null;
    checkSessionStarted();

    {
      msg = new AQjmsAdtMessage(this,adtClsObj);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createAdtMessage",
                             "return adt message");
    }

    return msg;
  }

  public synchronized AQjmsAdtMessage createORAMessage (ORAData adtClsObj)
    throws JMSException
  {
    AQjmsAdtMessage msg = null;
    checkSessionStarted();

    {
      msg = new AQjmsAdtMessage(this,adtClsObj);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createAdtMessage",
                             "return adt message");
    }

    return msg;
  }

  /** Create a instance of AQjmsStreamMessage class
   *
   * @throws JMSException JMS API threw an exception
   */
  public synchronized StreamMessage createStreamMessage ()
  throws JMSException
  {
    AQjmsStreamMessage sm = null;

    checkSessionStarted();

    {
      sm = new AQjmsStreamMessage(this);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createStreamMessage",
                             "return stream message");
    }

     return sm;
  }

  /** Create a instance of AQjmsTextMessage class
   *
   * @throws JMSException JMS API threw an exception
   */
  public synchronized TextMessage createTextMessage ()
  throws JMSException
  {
    TextMessage tm = null;

    checkSessionStarted();

    {
      tm = new AQjmsTextMessage(this);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createTextMessage",
                             "return text message");
    }

    return tm;
  }

  /** Create a instance of AQjmsTextMessage class
   *
   * @throws JMSException JMS API threw an exception
   */
   public synchronized TextMessage createTextMessage (StringBuffer message)
       throws JMSException
    {
        TextMessage tm = null;

        checkSessionStarted();

        {
            tm = new AQjmsTextMessage(this);
            // A null buffer throws NullPointerException here, before setText runs.
            tm.setText(message.toString());
            AQjmsOracleDebug.trace( 5,
                                    "AQjmsSession.createTextMessage",
                                    "return initialized text message");
        }

        return tm;
    }

  public synchronized TextMessage createTextMessage (String message)
  throws JMSException
  {
     TextMessage tm = null;

     checkSessionStarted();

    {
      tm = new AQjmsTextMessage(this);
      tm.setText(message);
      AQjmsOracleDebug.trace( 5,
                             "AQjmsSession.createTextMessage",
                             "return initialized text message");
    }

    return tm;
  }

  /**
  * Specifies whether this session has been defined for transactions.
  *
  * @return true if the session is transacted, false otherwise
  * @throws JMSException JMS API threw an exception
  */
  public synchronized boolean getTransacted ()
  throws JMSException
  {
    checkSessionStarted();

    return transacted;
  }

  /**
  * Gets the acknowledgement mode for the current session.
  *
  * @return the acknowledgement mode for the session
  * @throws JMSException JMS API threw an exception
  */
  public synchronized int getAckMode ()
  throws JMSException
  {
    checkSessionStarted();

    return ack_mode;
  }

  // throws if a send left this session in an inconsistent state.
  void checkConsistency()
    throws JMSException
  {
    if (!sendConsistent)
    {
      JMSException ex = new JMSException("Cannot not commit in an inconsistent state, must rollback");
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.checkConsistency", ex);
      throw ex;
    }  
  }

  void setConsistency(boolean consistent)
  {
    // Only forceRollback sets this back to true. Until then checkConsistency rejects every commit.
    sendConsistent = consistent;
    
    // Under emulated XA an inconsistent send also marks the enclosing global transaction
    // rollback-only, so it cannot commit either.
    if (consistent == false && xaHandler != null)
      xaHandler.setRollbackOnlyIfInGlobalTxn();
  }

  /**
  * Commits all messages done in this transaction and releases any
  * locks currently held
  *
  * @throws JMSException JMS API threw an exception
  */
  @Override
  public void commit ()
  throws JMSException
  {
    checkSessionStarted();

    if (!transacted)
      AQjmsError.throwIllegalStateEx(227,null);
    
    // Notification-based sessions must acknowledge notified messages as part of the transaction.
    // That path takes its own lock and commits itself, so it returns here.
    if (usedJMSRegistration) {// will commit internally.
      ackJmsNtfsAndCommit();
      return;
    }

    if (!lock("commit", -1)) {
      AQjmsError.throwEx(122);
    }
    // The finally block releases the lock even when the commit throws, including on an
    // inconsistent-state rejection.
    try {
      commitNoCheck();
    } finally {
      unlock("commit");
    }   
  }
  
  void ackJmsNtfsAndCommit() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.ackJmsNtfsAndCommit", "entry");
    if (!lock("ackJmsNtfsAndCommit", -1)) {
      AQjmsError.throwEx(122);
    }
    try {
      // Acknowledgement is sent before the database commit, and both happen under one session
      // lock, so no other operation runs between them.
      ackMultiJmsNtfs(JMSNotificationRegistration.Directive.COMMIT);
      AQjmsOracleDebug.trace(5, "AQjmsSession.ackJmsNtfsAndCommit", "ready to commit");
      commitNoCheck();
    } finally {
      unlock("ackJmsNtfsAndCommit");
    }
  }
    
  private void ackMultiJmsNtfs(JMSNotificationRegistration.Directive directive) throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.ackMultiJmsNtfs", "entry Operation= " + (directive == JMSNotificationRegistration.Directive.COMMIT ? "Commit" : "Rollback"));
    try {
      ArrayList<AQjmsNtfRegistration> ntfRegs = new ArrayList<AQjmsNtfRegistration>();
      Enumeration consEnum = cons_list.elements();
      while(consEnum.hasMoreElements()) {
        AQjmsNtfRegistration reg = ((AQjmsConsumer)consEnum.nextElement()).getNtfReg();
        // Consumers without a registration, or whose last notified message was already
        // acknowledged, are left out.
        if (reg != null && reg.getLastMessageId() != null)
          ntfRegs.add(reg);
      }
      // No consumer has an unacknowledged notified message, so nothing is sent to the database.
      if (ntfRegs.size() == 0) {
        AQjmsOracleDebug.trace(4, "AQjmsSession.ackMultiJmsNtfs", "All messages are Acknowledged, No Ack to be sent.");
        return;
      }
      // lastMessageIDs[i] and jntfRegsConv.get(i) describe the same registration, so both are
      // filled in one loop in the same order.
      byte[][] lastMessageIDs = new byte[ntfRegs.size()][];
      ArrayList<JMSNotificationRegistration> jntfRegsConv = new ArrayList<JMSNotificationRegistration>(ntfRegs.size());
      int i = 0;
      for (AQjmsNtfRegistration ntfReg : ntfRegs) {
        byte[] lastMessageID = ntfReg.getLastMessageId();
        lastMessageIDs[i++] = lastMessageID;
        jntfRegsConv.add(ntfReg.getJDBCRegistration());
        AQjmsOracleDebug.trace(4, "AQjmsSession.ackMultiJmsNtfs", "Ack for registration= " + ntfReg+ " lastMessageID="+RepConversion.bArray2String(lastMessageID));
      }
      // acknowledge while holding the session monitor
      synchronized(this) {

       ((oracle.jdbc.internal.OracleConnection)getDBConnection()).ackJMSNotification(jntfRegsConv, lastMessageIDs, directive);
      }
      AQjmsOracleDebug.trace(4, "AQjmsSession.ackMultiJmsNtfs", "after called db conn.ackJMSNotification");
      // Pending ids are cleared only after the database call returns. If it throws, they stay set,
      // so a later commit or rollback sends the same acknowledgement again.
      for (AQjmsNtfRegistration reg : ntfRegs) {
        reg.setLastMessageId(null);
      }
    } catch (SQLException se) {
      AQjmsError.throwEx("failed to ack last notified message", se);
    }
  }

  @Override
  void startJMSNotification() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.startJMSNotification", "entry");
    if (usedJMSRegistration) {
      if (!lock("startJMSNotification", -1)) {
        AQjmsError.throwEx(122);
      }
      try {
        Enumeration consEnum = cons_list.elements();
        while(consEnum.hasMoreElements()) {
          // The session state is rechecked before each consumer, so a session that stops being
          // started halts the loop partway through.
          checkSessionStarted();
          ((AQjmsConsumer) consEnum.nextElement()).startJMSNotification();
        }
      } finally {
        unlock("startJMSNotification");
      }
    }
    AQjmsOracleDebug.trace(4, "AQjmsSession.startJMSNotification", "exit");
  }

  @Override
  void stopJMSNotification() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.stopJMSNotification", "entry");
    if (usedJMSRegistration) {
      if (!lock("stopJMSNotification", -1)) {
        AQjmsError.throwEx(122);
      }
      try {
        Enumeration consEnum = cons_list.elements();
        while(consEnum.hasMoreElements()) {
          checkSessionStarted();
          ((AQjmsConsumer) consEnum.nextElement()).stopJMSNotification();
        }
      } finally {
        unlock("stopJMSNotification");
      }
    }
    AQjmsOracleDebug.trace(4, "AQjmsSession.stopJMSNotification", "exit");
  }

  @Override
  void handleJMSNotification() throws JMSException, TimeoutException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.handleJMSNotification", "entry");
    if (usedJMSRegistration) {
      long timeoutInMillis = AQjmsConstants.getJmsNotificationTimeout();
      long pollingIntervalInMillis = 1000;
      // A timeout shorter than one second becomes the polling interval itself, so the first sleep
      // never outlasts the whole timeout.
      if (timeoutInMillis < pollingIntervalInMillis) {
        pollingIntervalInMillis = timeoutInMillis;
      }
      AQjmsOracleDebug.trace(5, "AQjmsSession.handleJMSNotification", "timeoutInMillis " + timeoutInMillis);
      AQjmsOracleDebug.trace(5, "AQjmsSession.handleJMSNotification", "check the state of the registration");
      boolean timedOut = false;
      long endTime = System.currentTimeMillis() + timeoutInMillis;
      Enumeration consEnum = cons_list.elements();
      while (consEnum.hasMoreElements()) {
        AQjmsConsumer cons = (AQjmsConsumer) consEnum.nextElement();
        // One deadline covers every consumer together, not each consumer in turn. A consumer whose
        // registration is already disabled exits at once, and the first consumer still enabled
        // past the deadline raises TimeoutException.
        while (!(timedOut=(System.currentTimeMillis() > endTime))) {
          checkSessionStarted();
          if (cons.isRegistrationDisabled()) {
            break;
          } else {
            try {
              AQjmsOracleDebug.trace(5, "AQjmsSession.handleJMSNotification", "state of the registration is not DISABLED");
              // An interrupt only cuts the current sleep short. The loop keeps polling until the
              // registration is disabled or the deadline passes.
              Thread.sleep(pollingIntervalInMillis);
            } catch (InterruptedException ie) {
              // that's ok, continue checking.
            }
            // The wait grows by one second per round and stops growing once it reaches 30000 ms.
            // With a 5000 ms timeout the sleeps run 1000, 2000, 3000 ms, so the last one can
            // overrun the deadline by most of an interval. When the timeout is 1000 ms or less the
            // interval equals it and never grows.
            if (pollingIntervalInMillis < 30000 && pollingIntervalInMillis != timeoutInMillis)
                pollingIntervalInMillis += 1000;
          }
        }
        if (timedOut) {
          throw new TimeoutException("The timeout value specified, "+timeoutInMillis+" ms exceeded, stop() on Connection timed out !");
        }
      }
    }
    AQjmsOracleDebug.trace(4, "AQjmsSession.handleJMSNotification", "exit");
  }

   /**
    * Commits under the session lock but without the started and transacted checks that commit()
    * makes.
    */
   void forceCommit() throws JMSException
  {
    if (!lock("forceCommit", -1)) {
      AQjmsError.throwEx(122);
    } 
    try {
      commitNoCheck();
    } finally {
      unlock("forceCommit");
    }
  }   

  // commits without checking the session state or taking the session lock.
  synchronized void commitNoCheck() throws JMSException {
    // Runs before the database commit, so work from a send that left the session inconsistent is
    // never committed. The caller has to roll back first.
    checkConsistency();
    Connection conn = getDBConnection();

    try {
      conn.commit();
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }

    if (AQjmsConstants.ignorePriority() == false) {
      // Runs only after a successful commit, because an SQLException is rethrown above before this
      // point.
      restartConsumers();
    }
  }
  
  /**
  * Rolls back any messages done in this transaction and releases any
  * locks currently held.
  *
  * @throws JMSException JMS API threw an exception
  */
  @Override
  public synchronized void rollback ()
  throws JMSException
  {
    checkSessionStarted();

    if (!transacted)
      AQjmsError.throwIllegalStateEx(228,null);
    
    if (usedJMSRegistration) { // will rollback internally.
      ackJmsNtfsAndRollback();
      return;
    }

    forceRollback();
  }
    
  private void ackJmsNtfsAndRollback() throws JMSException {
    AQjmsOracleDebug.trace(4, "AQjmsSession.ackJmsNtfsAndRollback", "entry");
    if (!lock("ackJmsNtfsAndRollback", -1)) {
      AQjmsError.throwEx(122);
    } 
    try {
      // The rollback directive is acknowledged first, then the local transaction is rolled back
      // under the same lock.
      ackMultiJmsNtfs(JMSNotificationRegistration.Directive.ROLLBACK);
      AQjmsOracleDebug.trace(5, "AQjmsSession.ackJmsNtfsAndRollback", "ready to rollback");
      forceRollback();
     } finally {
      unlock("ackJmsNtfsAndRollback");
    }
  }
  
  // rolls back, marks the session consistent again and restarts the consumers.
  synchronized void forceRollback() throws JMSException
  {
    Connection conn = getDBConnection();

    try {
      conn.rollback();
      // The session is marked consistent only after the database rollback succeeds. If the
      // rollback throws, commits stay blocked.
      setConsistency(true);
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }

    // Consumers are restarted after every rollback, whereas commitNoCheck restarts them only when
    // priority is not ignored.
    restartConsumers();
  }

   @Override
   void markClosed()
   {
     super.markClosed();
     if(lockedByReceive()) {
       // A receive blocked on the session lock is cancelled, so it does not keep waiting on a
       // closed session.
       cancelBlockingReceive();
     }
   }

    /**
     * Best effort and never throws: every Throwable is traced and dropped. With an OCI context it
     * breaks the OCI call; without one it cancels the JDBC connection.
     */
    void cancelBlockingReceive() {
        try {
            if (oci_aq_cntxt != 0) {
                String osname = AQjmsUtil.getSystemProperty("os.name");
                // A null os.name counts as non-Windows. On Windows with an OCI context set,
                // nothing is cancelled at all.
                if (osname == null || !osname.toUpperCase().startsWith("WINDOWS")) {
                    AQjmsOracleDebug.trace(5, "AQjmsSession.cancelBlockingReceive",
                                   System.currentTimeMillis() +
                                   ": Calling OCIBreak");
                    ocibreak(getOCIServiceHandle(), getOCIErrorHandle(), oci_aq_cntxt);
                }
            } else {
                AQjmsOracleDebug.trace(5, "AQjmsSession.cancelBlockingReceive",
                               System.currentTimeMillis() +
                               ": Calling OracleConnection.cancel");
                if (db_conn != null) 
                    ((OracleConnection)db_conn).cancel();
            }
        }
        catch (Throwable t) {
            AQjmsOracleDebug.trace(4, "AQjmsSession.cancelBlockingReceive",
                            "Got exception: " + t);
        }
    }

	
  /*
   * This method is called prior to close
   */
	protected synchronized void preClose() throws JMSException {
	    // Rolls back only when the connection exists and is open; a null or closed connection
	    // skips the rollback. A rollback failure is rethrown as AQjmsException.
	    AQjmsOracleDebug.trace(4,"AQjmsSession.preClose", "ENTRY" );
	    Connection dbc = getOurDBConnection(); 
	    try
	    {
	      /* rollback any pending transaction of this session unless it is
	         global or external
	      */
	      if((dbc != null)&&(!(dbc.isClosed())))
	      {
	        // A global transaction or an external connection is left untouched, because the
	        // transaction is not this session's to end.
	        if((!isInGlobalTransactionRechecked()) && !(genConn.isExternal()))
                {
		  AQjmsOracleDebug.trace(4,"AQjmsSession.preClose", "abort txn" );
	          dbc.rollback();
		}
		else
		  AQjmsOracleDebug.trace(4,"AQjmsSession.preClose", "not aborting txn" );	
	      }
	
	    } catch(SQLException se)
	    {
	      AQjmsOracleDebug.traceEx( 1,
	      "AQjmsSession.preClose: failed to rollback the transaction before close", se);
	      throw new AQjmsException(se);
	    }
	    AQjmsOracleDebug.trace(4,"AQjmsSession.preClose", "EXIT" );

	}

	public void close() throws JMSException
	{
	    try
	    {
            // closingThread holds the caller only while super.close() runs. The finally clears it
            // even when close throws.
            closingThread = Thread.currentThread();
            super.close();
	    }
	    finally
	    {
		closingThread = null;
	    }

	}

  /** 
   * Called to close the Session after preClose().
   */
  protected synchronized void localClose() throws JMSException
  {
    // Every step below catches its own Throwable, so one failed release does not stop the later
    // ones. The internal connection is closed last and the references are cleared after that.
    String attrs = null;

    AQjmsOracleDebug.trace(3, "AQjmsSession.localClose", "entry ...");

    // Nondurable subscribers are removed first, while the database connection is still open.
    if (clientSessionGUID != null)
    {
        try
        {
		removeAQNondurableSubscribers(clientSessionGUID);
        }
        catch (Throwable t)
        {
                AQjmsOracleDebug.traceEx(5, 
                   "AQjmsSession.localClose: removeAQNondurableSubscribers("
                   + clientSessionGUID + ")", t);
        }
    }

    // free cache blob.
    if(cachedTempBlob != null)
    {
        try
        {
          AQjmsOracleDebug.trace(5, "AQjmsSession.localClose", "to free cached temporary Blob");
          cachedTempBlob.free();
        }
        catch (Throwable t)
        {
          AQjmsOracleDebug.traceEx(5, "AQjmsSession.localClose: free cached temporary Blob", t);
        }
        // Cleared even when free() failed, so a later pass never frees the same LOB twice.
        cachedTempBlob = null;
    }

    if(cachedTempClob != null)
    {
        try
        {
          AQjmsOracleDebug.trace(5, "AQjmsSession.localClose", "to free cached temporary Clob");
          cachedTempClob.free();
        }
        catch (Throwable t)
        {
          AQjmsOracleDebug.traceEx(5, "AQjmsSession.localClose: free cached temporary Clob", t);
        }
        cachedTempClob = null;
    }

    Connection dbc = getOurDBConnection(); 

    try
    {
      // OCI handles are freed only while a context exists and the connection is still open. A null
      // dbc ends up in the catch below.
      if ((oci_aq_cntxt != 0) && (!dbc.isClosed()))
      {
        freeOCIHandles();
      }
    }
    catch (Throwable t)
    {
       AQjmsOracleDebug.traceEx(5, "AQjmsSession.localClose: freeing oci handles",
				t);
    }

    try
    {
       if( rems_stmt != null )
       {
         rems_stmt.close();
         rems_stmt = null;
       }

       if( alts_stmt != null )
       {
         alts_stmt.close();
         alts_stmt = null;
       }

       if( bind_stmt != null )
       {
         bind_stmt.close();
         bind_stmt = null;
       }

       if( ubnd_stmt != null )
       {
         ubnd_stmt.close();
         ubnd_stmt = null;
       }

       if( chks_stmt != null )
       {
         chks_stmt.close();
         chks_stmt = null;
       }
    }
    catch (Throwable t)
    {
       AQjmsOracleDebug.traceEx(2, "AQjmsSession.localClose: close cached statements",
                                      t);
    }

    // Must list every cached OracleCallableStatement field. A statement added to the fields but
    // not here is never destroyed.
    destroyStmt(st_text);
    destroyStmt(st_bytes);
    destroyStmt(st_map);
    destroyStmt(st_object);
    destroyStmt(st_stream);
    destroyStmt(st_adt);
    destroyStmt(st_adt_rep);
    destroyStmt(deq_stmt);

    destroyStmt(st_array_enqueue);
    destroyStmt(st_array_text_enqueue);
    destroyStmt(st_array_bytes_enqueue);
    destroyStmt(st_array_stream_enqueue);
    destroyStmt(st_array_map_enqueue);
    destroyStmt(st_array_object_enqueue);

    // discard cached array dequeue statements
    destroyStmt(st_array_dequeue);
    destroyStmt(st_array_text_dequeue);
    destroyStmt(st_array_bytes_dequeue);
    destroyStmt(st_array_stream_dequeue);
    destroyStmt(st_array_map_dequeue);
    destroyStmt(st_array_object_dequeue);

    // close the internal Connection
   try {
        AQjmsOracleDebug.trace(4, "AQjmsSession.localClose", "Closing general Connection");
        // Closed only after all cached statements above have been released.
        genConn.close();
   } catch (Throwable t)
   {
        AQjmsOracleDebug.traceEx(2, "AQjmsSession.localClose: close db connection",
                                       t);
   }

    // After this the session holds no connection, so later calls that need one cannot use it.
    jms_conn = null;
    db_conn = null;
    genConn = null;

  }

    //
    // calls used by consumer listener code
    //

    void startListener() {
        synchronized(m_lsync) {
            m_inlis = true;
        }
    }

    void stopListener() {
        synchronized(m_lsync) {
            m_inlis = false;
        }
    }

    boolean inListener() {
        int i=0;
        boolean status;
	    synchronized(m_lsync) {
            status = m_inlis;
        }
        return status;
    }

    //
    // methods for QueueSession
    //

    public synchronized void recover() throws JMSException 
    {

      // recover() is a no-op unless the mode is CLIENT_ACKNOWLEDGE or the caller is inside a
      // listener callback.
      checkSessionStarted();

      int mode=0;
      mode = getAcknowledgeMode();
      // Recover is not allowed on a transacted session.
      if (mode == Session.SESSION_TRANSACTED)
            AQjmsError.throwIllegalStateEx(238, null);

      Connection dbconn = null;

      if (mode == Session.CLIENT_ACKNOWLEDGE || inListener()) 
      {
         // With JMS registration, notifications are acknowledged and rolled back instead, and the
         // consumers are not restarted.
         if (usedJMSRegistration)
         {
            AQjmsOracleDebug.trace(5, "AQjmsSession.recover", "before calling session.ackJmsNtfsAndRollback");
            ackJmsNtfsAndRollback();
            return;
         }
         // Rolling back the session's database transaction undoes its uncommitted dequeues, so
         // those messages can be received again.
         try {
           dbconn = getDBConnection();
           dbconn.rollback();
         } catch (SQLException ex)
         {
           throw new AQjmsException(ex);
         }
         // Runs only after a successful rollback; a SQLException skips it.
         restartConsumers();
      }
   }

   public synchronized MessageListener getMessageListener() throws JMSException 
   {
      return privileged_listener;
   }

   public synchronized void setMessageListener(MessageListener p_lsnr) throws JMSException 
   {
      // The new listener, including null, also goes to every consumer already in cons_list. Once
      // it is set, createReceiver refuses with error 107.
      privileged_listener = p_lsnr;
      /* Set the Privileged Message Listener for the currently existing consumers. */     
        Enumeration elist = cons_list.elements();
        while(elist.hasMoreElements())
        {
            AQjmsConsumer cons = (AQjmsConsumer)elist.nextElement();
            cons.setPrivilegedMessageListener(p_lsnr);
        }    
    }

    public synchronized void setExceptionListener(ExceptionListener lsnr)
    {
        excpLsnr = lsnr;
    }

    public synchronized ExceptionListener getExceptionListener()
    {
        return excpLsnr;
    }

    synchronized ArrayList<AQjmsConsumerExceptionListener> getConsumerExcpLsnrList()
    {
        return consExcpListenerList;
    }

    synchronized void addConsumerExcpLsnr(AQjmsConsumerExceptionListener lsnr)
    {
        consExcpListenerList.add(lsnr);
    }

    synchronized void removeConsumerExcpLsnr(AQjmsConsumerExceptionListener lsnr)
    {
        consExcpListenerList.remove(lsnr);
    }

    /*
     * Create a JMS destination given a queue name
     */
    public synchronized Queue createQueue(String name) throws JMSException {
        AQjmsOracleDebug.trace(3, "AQjmsSession.createQueue IN",
                               "queuename: " + name);

        checkClosed("createQueue");

        if (sess_type == 20) {
            AQjmsError.throwIllegalStateEx(234,
                                               null);
        }

        // A name such as "schema.q" is split into owner and queue name.
        String owner = getAQOwner(name);
        String qname = getAQName(name);

        Queue i_dest = null;
        try {
          i_dest = getQueue(owner, qname);
        } catch (Exception ex)
        {
          AQjmsOracleDebug.traceEx(5,
          "AQjmsSession.createQueue: getQueue failed: ", ex);
          // Any failure of the lookup, not only a JMSException, is reported as error 190 with the
          // given name.
          AQjmsError.throwEx(190, name, ex);
        }

        AQjmsOracleDebug.trace(3, "AQjmsSession.createQueue EXIT ", "");
        return i_dest;
    }

    /*
     * Create a queue receiver 
     */
    public synchronized QueueReceiver createReceiver(Queue dest)
        throws JMSException
        {

          QueueReceiver r = null;

          MessageListener tmp = null;

          checkSessionStarted();

          // A null queue gets InvalidDestinationException with message 143. A non-AQ or non-queue
          // destination gets error 125.
          if (dest == null)
            throw new InvalidDestinationException(AQjmsError.getMessage(143));

          if (!(dest instanceof AQjmsDestination) ||
                (!((AQjmsDestination)dest).isQueue()))
          {
            AQjmsError.throwInvalidDestEx(125);
          }

          tmp = getMessageListener();

          // Receivers cannot be added after a session-wide MessageListener is set.
          if (tmp != null)
          {
            AQjmsError.throwEx(107,
                               "createReceiver after MessageListener of Session is set");

          }

          r = new AQjmsConsumer(this, dest,
                     10, 3,
                     null, null); 

          // Registered so a later setMessageListener reaches this consumer.
          cons_list.put(r, r);

          return r;
        }

    /*
     * Create a durable queue receiver 
     */
    public synchronized QueueReceiver createReceiver(Queue dest, Object subscriber)
        throws JMSException
        {

      QueueReceiver r = null;

      MessageListener tmp = null;

      checkSessionStarted();

      if (dest == null)
        throw new InvalidDestinationException(AQjmsError.getMessage(143));

      if (!(dest instanceof AQjmsDestination) ||
                (!((AQjmsDestination)dest).isQueue()))
      {
         AQjmsError.throwInvalidDestEx(125);
      }

      tmp = getMessageListener();

      if (tmp != null)
      {
        AQjmsError.throwEx(107,
                                      "createReceiver after MessageListener of Session is set");

      }
      r = new AQjmsConsumer(this, dest, 10, 
              3, null, subscriber);

      cons_list.put(r, r);

      return r;
    }

    /*
     * Create a queue receiver with selector
     */
    public QueueReceiver createReceiver(Queue dest, String msgSelector)
        throws JMSException
        {
          // Goes through the synchronized overload with no subscriber.
          return createReceiver(dest, msgSelector, null);
        }

    /*
     * Create a durable queue receiver with selector
     */
    public synchronized QueueReceiver createReceiver(Queue dest, String msgSelector,
        Object subscriber) throws JMSException
        {

          QueueReceiver r = null;
          AQjmsSelector selector = null;

          MessageListener tmp = null;

          Connection dbconn = null;

          checkSessionStarted();

          if (dest == null)
            throw new InvalidDestinationException(AQjmsError.getMessage(143));

          if (!(dest instanceof AQjmsDestination) ||
                (!((AQjmsDestination)dest).isQueue()))
          {
            AQjmsError.throwInvalidDestEx(125);
          }

          tmp = getMessageListener();

          if (tmp != null)
          {
            AQjmsError.throwEx(107,
                               "createReceiver after MessageListener of Session is set"); 
          }

          // A null or empty selector both leave selector null, so every message matches.
          if (msgSelector != null)
          {
            if( !("".equals(msgSelector)) )
            {
                AQjmsDestination queue = (AQjmsDestination)dest;

                // Precedence: a sharded queue wins over everything else. Otherwise a subscriber
                // picks one kind, a SYS.ANYDATA payload type another, and anything else the last.
                if(queue.isSharded()) {
                    selector = new AQjmsSelector(msgSelector, 10, 4, dbversion, queue);
                }
                else { 
                  if (subscriber != null) 
                    selector = new AQjmsSelector(msgSelector, 10, 2, dbversion, getCompliant());
	          else if (((AQjmsDestination)dest).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
                    selector = new AQjmsSelector(msgSelector, 10, 3, dbversion, getCompliant());
	          else
                    selector = new AQjmsSelector(msgSelector, 10, 1, dbversion, getCompliant());
                }
            }
          }

          AQjmsOracleDebug.trace(5, "AQjmsSession.createReceiver", "Selector: "+selector);

          r = new AQjmsConsumer(this, dest, 10,
             3, null, subscriber, selector, null); 

          cons_list.put(r, r);

          return r;
        }

    /*
     * Create a QueueSender for this session
     */
    public synchronized QueueSender createSender(Queue dest) throws JMSException 
    {
        Connection dbconn = null;

        checkSessionStarted();

        // A null queue is accepted. In JMS that makes a sender whose destination is given on each
        // send.
        if (dest != null)
        {
          if (!(dest instanceof AQjmsDestination) ||
                (!((AQjmsDestination)dest).isQueue()))
            AQjmsError.throwInvalidDestEx(125);
        }

        AQjmsQueueSenderImpl p = new AQjmsQueueSenderImpl(this,
                                                    (AQjmsDestination)dest);

        return p;
    }

    /*
     * Create a QueueBrowser for the session
     */
    public QueueBrowser createBrowser(Queue dest) throws JMSException {
        return createBrowser(dest, null, null, false);
    }

    /*
     * Create a QueueBrowser for the session
     */
    public QueueBrowser createBrowser(Queue dest, Object last_msg_nfo)
      throws JMSException
      {
        return createBrowser(dest, null, last_msg_nfo, false);
      }

    /*
     * Create a QueueBrowser for the session
     */
    public QueueBrowser createBrowser(Queue dest, String msgSelector)
        throws JMSException 
    {
        return createBrowser(dest, msgSelector, null, false);
    }

    /*
     * Create a QueueBrowser for the session
     */
    public QueueBrowser createBrowser(Queue dest, String msgSelector,
     boolean nowait) throws JMSException 
    {
        return createBrowser(dest, msgSelector, null, nowait);
    }


    /*
     * Create a QueueBrowser for the session with selector
     */
    public QueueBrowser createBrowser(Queue dest, String msgSelector,
      Object last_msg_nfo)  throws JMSException
      {
        return createBrowser(dest, msgSelector, last_msg_nfo, false);
      }

    /*
     * Create a QueueBrowser for the session with selector
     */

    public synchronized QueueBrowser createBrowser(Queue dest, String msgSelector,
     Object last_msg_nfo, 
     boolean nowait) throws JMSException 
    {
        QueueBrowser br=null;
        AQjmsSelector selector = null;
        String qualifier = null;
        int selector_type;

        checkSessionStarted();

        if (dest == null)
          throw new InvalidDestinationException(AQjmsError.getMessage(143));

        if (sess_type == 20)
        {
          AQjmsError.throwIllegalStateEx(234,
                                             null);
        }

        if (!(dest instanceof AQjmsDestination) ||
              (!((AQjmsDestination)dest).isQueue()))
        {
          AQjmsError.throwInvalidDestEx(125);
        }

        // get qualified name
        qualifier = ((AQjmsDestination)dest).getCompleteName();

        // nowait picks selector_type 2; otherwise it is 1.
        selector_type = (nowait ? 
              2 : 1);

        if (msgSelector != null)
        {
          if( !("".equals(msgSelector)) )
          {
              AQjmsDestination queue = (AQjmsDestination)dest;
              if(queue.isSharded()) {
                  selector = new AQjmsSelector(msgSelector, 10, 4, dbversion, queue);
              }
              else { 

	        // For browsers, last_msg_nfo plays the part the subscriber plays in createReceiver.
	        if (last_msg_nfo != null)
                    selector = new AQjmsSelector(msgSelector, 10, 2, dbversion, getCompliant());
	        else if (((AQjmsDestination)dest).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
                    selector = new AQjmsSelector(msgSelector, 10, 3, dbversion, getCompliant());
	        else
                    selector = new AQjmsSelector(msgSelector, 10, 1, dbversion, getCompliant());
              }
          }
        }

        br = new AQjmsQueueBrowser(this, dest, 10, 
           selector_type, null, selector, last_msg_nfo);

        return br;
    }

    //
    // methods for TopicSession
    //

    /*
     * Create a AQjmsTopicBrowser for the session
     */

    public TopicBrowser createBrowser(Topic dest, String subName)
      throws JMSException {
      return createBrowser(dest, subName, null, null, false);
      }

    public TopicBrowser createBrowser(Topic dest, String subName,
                                         boolean nowait)
                                         throws JMSException 
    {
        return createBrowser(dest, subName, null, null, nowait);
    }

    public TopicBrowser createBrowser(Topic dest, String subName,
     Object browser_data) throws JMSException {
        return createBrowser(dest, subName, null, browser_data, false);
        }

    public TopicBrowser createBrowser(Topic dest, String subName, Object browser_data,
     boolean nowait) throws JMSException {
        return createBrowser(dest, subName, null, browser_data, nowait);
        }

    /*
     * Create a AQjmsTopicBrowser for the session
     */

    public TopicBrowser createBrowser(Topic dest, String subName, String msgSelector)
        throws JMSException 
    {
        return createBrowser(dest, subName, msgSelector, null, false);
    }

    public TopicBrowser createBrowser(Topic dest, String subName, String msgSelector,
     boolean nowait) throws JMSException 
    {
        return createBrowser(dest, subName, msgSelector, null, nowait);
    }

    public TopicBrowser createBrowser(Topic dest, String subName, String msgSelector,
     Object browser_data) 
    throws JMSException 
    {
        return createBrowser(dest, subName, msgSelector, browser_data, false);
    }

    public synchronized TopicBrowser createBrowser(  Topic dest, String subName, 
     String msgSelector,
     Object browser_data, boolean nowait) throws JMSException 
    {
        TopicBrowser br=null;
        AQjmsSelector selector = null;
        String qualifier = null;
        int selector_type;

        checkSessionStarted();

        // Topic browsers need dbversion 9000 or higher.
        if (dbversion < 9000)
        {
          AQjmsError.throwEx(102);
        }

        // A null topic raises error 166 through throwEx here, not InvalidDestinationException as
        // for queues. This overload does not check sess_type.
        if (dest == null)
          AQjmsError.throwEx(166);

        if (!(dest instanceof AQjmsDestination) ||
              (!((AQjmsDestination)dest).isTopic()))
        {
          AQjmsError.throwInvalidDestEx(126);
        }

        // get qualified name
        qualifier = ((AQjmsDestination)dest).getCompleteName(); 

        selector_type = (nowait ? 
              2 : 1);

        if (msgSelector != null)
        {
          if( !("".equals(msgSelector)) )
          {
              AQjmsDestination topic = (AQjmsDestination) dest;
              if(topic.isSharded()) {
                  selector = new AQjmsSelector(msgSelector, 20, 4, dbversion, topic);
              }
              else { 
                  // Built as createTopicReceiver builds it: a dequeue condition for the subscriber.
                  // A non-null browser_data selects the same payload kind as a subscriber id does there.
                  if (browser_data != null)
                      selector = new AQjmsSelector(msgSelector, 10, 2, dbversion, getCompliant());
	          else if (((AQjmsDestination)dest).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
                      selector = new AQjmsSelector(msgSelector, 10, 3, dbversion, getCompliant());
	          else
                      selector = new AQjmsSelector(msgSelector, 10, 1, dbversion, getCompliant());
              }
          }
        }

        br = new AQjmsTopicBrowser(this, dest, 20, 
               selector_type, subName, selector, browser_data);

        return br;
    }

    /*
     * Create a temporary queue.
     */
    public synchronized TemporaryQueue createTemporaryQueue() throws JMSException 
    {
        checkSessionStarted();
        // Same sess_type guard as createQueue.
        if (sess_type == 20) {
            AQjmsError.throwIllegalStateEx(234,
                                                null);
        }

        return makeTemporaryQueue(false);
    }

    /**
     * Creates a sharded queue.
     *<p>
     * If <code>multipleConsumers</code> is set to <code>true</code>, the queue is a
     * multiconsumer queue; otherwise it is a single-consumer queue.
     *<p>
     * The storage clause, max retries and comment are left at their defaults; use
     * {@link #createJMSShardedQueue(String, boolean, String, int, String)} to set them.
     *
     *@param queueName 
     *  Name of the queue to be created. The value is specified as
     *  {@code [&lt;schema&gt;.]&lt;name&gt;}, where the schema is optional. 
     *
     *@param multipleConsumers
     *  If set to <code>true</code>, the queue is a multiconsumer queue,
     *  otherwise a single-consumer queue.
     *
     *@return
     *  A newly created JMS sharded queue.
     *
     *@throws JMSException
     *  If the queue name is invalid or a database error occurs.
     *  
     *@see #createJMSShardedQueue(String, boolean, String, int, String)
     *
     *@see oracle.jms.AQjmsDestination
     */

    public synchronized Destination createJMSShardedQueue(String queueName, 
        boolean multipleConsumers)throws JMSException
    {
        return createJMSShardedQueue(queueName, multipleConsumers, null, 0, null);
    }

    /**
     * Creates a sharded queue with the given properties.
     *<p>
     * If <code>multipleConsumers</code> is set to <code>true</code>, the queue is a
     * multiconsumer queue; otherwise it is a single-consumer queue.
     *
     *@param queueName 
     *  Name of the queue to be created. The value is specified as
     *  {@code [&lt;schema&gt;.]&lt;name&gt;}, where the schema is optional. 
     *@param multipleConsumers 
     *  If set to <code>true</code>, the queue is a multiconsumer queue,
     *  otherwise a single-consumer queue.
     *@param queueTableStorage
     *  Corresponds to <i>storage_clause</i> of DBMS_AQADM.CREATE_SHARDED_QUEUE.
     *  Specify <code>null</code> for default storage.
     *@param maxRetries
     *  Corresponds to <i>max_retries</i> of DBMS_AQADM.CREATE_SHARDED_QUEUE.
     *  A value of 0 leaves it unspecified.
     *@param comment
     *  Corresponds to <i>comment</i> of DBMS_AQADM.CREATE_SHARDED_QUEUE. 
     *
     *@return
     *  A newly created sharded queue.
     *
     *@throws JMSException
     *  If the queue name is invalid or a database error occurs.
     *  
     *@see #createJMSShardedQueue(String, boolean)
     *
     *@see oracle.jms.AQjmsDestination
     */

    public synchronized Destination createJMSShardedQueue(String queueName, boolean multipleConsumers,
       String queueTableStorage, int maxRetries, String comment) throws JMSException
    {
        AQOracleQueue queue = null;
        String username = null;

        // A null, empty or all-blank name fails with error 134 before any SQL is built.
        if (queueName == null || queueName.trim().equals(""))
            AQjmsError.throwEx(134);

        String qName = null;
        String guid = null;

        // owner and name of the queue
        username = getAQOwner(queueName);
        // Owner and name are used only for the Java-side objects; the SQL gets the full queueName.
        qName = getAQName(queueName);

        AQjmsOracleDebug.trace(5, "AQjmsSession.createJMSShardedQueue", 
               "Queue Owner: " + username + " and Queue Name: " + qName);

        // The four string and number arguments are bound as parameters.
        String cmdStr = "begin dbms_aqadm.create_sharded_queue("+
                "queue_name => ?, "+
                "storage_clause => ?, "+
                "max_retries => ?, "+
                "comment => ?, ";

        // Only one of two fixed literals for multiple_consumers is appended to the SQL text; no
        // caller text goes into it.
        if (multipleConsumers) {
          cmdStr = cmdStr + "multiple_consumers => true); end;";
        }
        else {
          cmdStr = cmdStr + "multiple_consumers => false); end;";
        }

        CallableStatement qry = null; 

        try {
            qry = getDBConnection().prepareCall(cmdStr);
            qry.setString(1, queueName);
            qry.setString(2, queueTableStorage); 
            // a zero maxRetries is passed as NULL
            if(maxRetries != 0) {
              ((oracle.jdbc.OracleCallableStatement)qry).setObject(3, Integer.valueOf(maxRetries), java.sql.Types.INTEGER);
            } else {
              ((oracle.jdbc.OracleCallableStatement)qry).setNull(3, java.sql.Types.INTEGER); 
            }
            qry.setString(4, comment);
            qry.execute();

        } catch (SQLException ex) {
            AQjmsOracleDebug.traceEx(3, "AQjmsSession.createJMSShardedQueue", ex);
            throw new AQjmsException(ex);
        } finally {
            try {
              // A failure closing the statement is ignored, so it cannot hide the result of
              // execute().
              if (qry != null) qry.close();
              qry = null;
            } catch (SQLException e) {}
        }

        AQQueueProperty qppty = new AQQueueProperty();

        /** 
         * Setup initial queue properties.
         */

        qppty.setSharded(true);
        qppty.setComment(comment);
        qppty.setMaxRetries(maxRetries);

        AQjmsDestinationProperty i_prop = null;

        AQjmsDestination i_dest = null;

        try {
          // Runs only after the database queue exists. If this step fails, the queue stays created
          // and an AQjmsException is thrown.
          queue = new AQOracleQueue(this, username, qName, null, 
                                  qppty, 3, null, false);

          i_prop = 
            new AQjmsDestinationProperty(queue.getProperty(true));

          // A multiconsumer queue becomes destination type 20 and a single-consumer queue type 10.
          if (multipleConsumers) {
              i_dest = new AQjmsDestination(username, qName,
                20, queue.getPayloadType(), 
                queue.getObjectPayloadType(), i_prop, null, false);
          } else {
            i_dest = new AQjmsDestination(username, qName,
                10, queue.getPayloadType(),
                queue.getObjectPayloadType(), i_prop, null, false);
          }

        } catch (AQException ae)
        {
          AQjmsOracleDebug.traceEx(3, "AQjmsSession.createJMSShardedQueue", ae);
          throw new AQjmsException(ae);
        } finally
        {
          // The AQOracleQueue handle is closed whether or not building the destination succeeded.
          if (queue != null)
            queue.close();
        }

        return i_dest;
    }

  public synchronized Topic createTopic(String topicName) throws JMSException
  {
    checkClosed("createQueue");

    // Topic operations are refused with illegal-state error 234 when sess_type is 10.
    if (sess_type == 10)
      AQjmsError.throwIllegalStateEx(234, null);

    Topic dest;
    String owner = getAQOwner(topicName);
    String name = null;

    name = getAQName(topicName);

    // get the topic
    dest = null;
    try
    {
      dest = getTopic(owner, name);
    }
    catch(Exception e)
    {
      AQjmsOracleDebug.traceEx(5, "AQjmsSession.createTopic: getTopic failed: ", e);
      AQjmsError.throwEx(243,
        topicName, e);
    }

    return dest;
  }

  public TopicSubscriber createSubscriber(Topic dest) throws JMSException
  {
    checkSessionStarted();

    return createNondurableSub(dest, null, false, null, null);
  }

  public TopicSubscriber createSubscriber(Topic dest, String selector,
    boolean no_local) throws JMSException
  {
    checkSessionStarted();

    return createNondurableSub(dest, selector, no_local, null, null);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false, null, null);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name,
    Object consumer) throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false, consumer, null);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name,
    String selector, boolean no_local) throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, no_local, null,null);
  }

  public synchronized TopicSubscriber createDurableSubscriber(Topic topic, String name,
    String selector, boolean no_local, Object consumer) throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, no_local, consumer,
                                   null);
  }

  /**
   * Create a durable subscriber on the given topic.
   *
   * @param name          name of durable subscription
   */
  public synchronized TopicSubscriber createDurableSubscriber(Topic topic, String name,
    String selector, boolean no_local, Object consumer, String transform)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, no_local, consumer,
                                   transform, false, false);
  }

  private synchronized TopicSubscriber createDurableSubscriber(Topic topic, String name,
    String selector, boolean no_local, Object consumer, String transform,
    boolean forceCreateOldSub,
    boolean nondurable) throws JMSException
  {
    AQjmsSelector aq_selector = null;
    AQjmsAgent agt = null;
    TopicSubscriber session_sub = null;
    Map oneProvider;
    Map oneClient;

    checkSessionStarted();
    if (sess_type == 10)
      AQjmsError.throwIllegalStateEx(234, null);

    getDBConnection();
    if (name == null)
      AQjmsError.throwEx(116);
    // The name is cut to the database's maximum subscriber name length; every later lookup and the
    // agent use this shortened form.
    String uniqueName = chopit(name, getMaxSubscriberNameLen());

    if (topic == null )
      throw new InvalidDestinationException(AQjmsError.getMessage(166));
    if ( (!(topic instanceof AQjmsDestination)) || (!((AQjmsDestination)topic).isTopic()) )
      AQjmsError.throwInvalidDestEx(126);
    // A durable subscriber cannot be created once the session has a MessageListener; error 107 is
    // raised instead.
    if (getMessageListener() != null)
      AQjmsError.throwEx(107,
        "createDurableSubscriber after MessageListener of Session is set");

    try
    {
        agt = new AQjmsAgent();
        agt.setName(uniqueName);
    }
    catch(SQLException sqle)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.createDurableSubscriber - error createing agent", sqle);
      throw new AQjmsException(sqle);
    }

    try
    {
      // The selector is built before any map or database change, so a bad selector or a UDT topic
      // with no consumer fails with nothing to undo.
      aq_selector = getAQJmsSelector((AQjmsDestination)topic, selector, no_local, consumer);
    }
    catch(JMSException e)
    {
      throw e;
    }
    
    // forceCreateOldSub skips compliant mode even when the connection is compliant, so no client
    // subscriber map entry is made or checked.
    if (forceCreateOldSub == false && getCompliant())
    {
      // compliant mode
      session_sub = createSubInCompliantMode(topic, uniqueName, selector,
        aq_selector, no_local, consumer, transform, agt);
    }
    else
    {
      session_sub = createSubInOldMode(topic, uniqueName, aq_selector,
        no_local, consumer, transform, agt);
    }

    // The session keeps each subscriber as both key and value in cons_list. This happens before
    // the durable flag and the s_subt entry are set.
    cons_list.put(session_sub, session_sub);

    final AQjmsConsumer cons = (AQjmsConsumer)session_sub;

    cons.setDurable(!nondurable);

    // Only durable subscribers are recorded in s_subt; a subscriber created with nondurable=true
    // is never added.
    if(cons.isDurable())
    {
      // s_subt: provider key -> client id -> durable subscriber name -> topic
      String clientID = jms_conn.getClientIDForce();
      synchronized (s_subt)
      {
        oneProvider = (Map)s_subt.get(genConn.providerKey);
        if (oneProvider == null)
        {
          oneProvider = new HashMap();
          s_subt.put(genConn.providerKey, oneProvider);
        }

        oneClient = (Map)oneProvider.get(clientID);
        if (oneClient == null)
        {
          oneClient = new HashMap();
          oneProvider.put(clientID, oneClient);
        }

        // The key is the caller's name as given, not the shortened uniqueName that the agent, the
        // client map and the consumer use.
        oneClient.put(name, topic);
      }
    }

    return session_sub;
  }

  private AQjmsSelector getAQJmsSelector(AQjmsDestination dest, String selector,
                         boolean no_local,
                         Object consumer) throws JMSException
  {
    String adt_type = null;
    AQjmsSelector aq_selector = null;
    boolean shardedQueue = false;
    boolean messageModel = false;
    int selectorType;

    // adt_type is read only for non-sharded destinations and stays null otherwise; every later use
    // of adt_type sits on a non-sharded branch.
    shardedQueue = dest.isSharded();
    if (!shardedQueue)
    {
      adt_type = dest.getAdtType();
      // These six JMS message payload types use selector type 1. ANYDATA uses type 3, other UDT
      // payloads type 2, and sharded topics type 4.
      if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
          adt_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
          adt_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
          adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
          adt_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
          adt_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") )
            messageModel = true;
      else
        messageModel = false;
    }

    String trueSel = "";
    String modSel = "";
    
    trueSel = selector;

    // no_local is folded into the selector only for sharded topics and the six JMS message types;
    // for ANYDATA and UDT payloads it is not applied here.
    if (no_local && (shardedQueue || messageModel))
    {
      // A null, empty or whitespace-only selector is treated as absent, so only the connection-ID
      // test remains. Otherwise the user's selector is wrapped in parentheses so that an OR inside
      // it cannot bind to the added AND. For example, "a=1 or b=2" with connection ID C7 becomes
      // "(a=1 or b=2) and (JMS_OracleConnectionID <> 'C7')".
      if ((trueSel != null) && (!trueSel.trim().equals("")))
      {
        // need to prepare new selector string with the 'no_local' folded into
        // it ...
        modSel = "(" + trueSel + ") and (JMS_OracleConnectionID <> '" +
                 jms_conn.getConnectionID() + "')";
      }
      else
        modSel = "JMS_OracleConnectionID <> '" +
                 jms_conn.getConnectionID() + "'";

      AQjmsOracleDebug.trace(5, "AQjmsSession.getAQJmsSelector", "The fixed selector for noLocal option is: " + modSel);

      trueSel = modSel;
    }

    if ( (trueSel != null) && (!trueSel.equals("")) )
    {
      if (shardedQueue)
      {
        aq_selector = new AQjmsSelector(trueSel, 20,
                                        4, dbversion,
                                        dest);
      }
      else
      {
        if (messageModel)
        {
          aq_selector =
          new AQjmsSelector(trueSel, 20,
                            1, dbversion, getCompliant());
        }
        else
        {
          // Determine if the base type is ANYDATA or UDT
          if (adt_type.equalsIgnoreCase("SYS.ANYDATA"))
            // ANYDATA
            selectorType = 3;
          else
          {
            // UDT
            if (consumer == null)
              AQjmsError.throwEx(137);
            selectorType = 2;
          }

          aq_selector =
            new AQjmsSelector(trueSel, 20,
                              selectorType, dbversion, getCompliant());
        }
      }
    }

    // return the selector
    return aq_selector;
  }

  /**
   * The client subscriber map entry is written first and the database is brought in line after it.
   * Every failure path puts the map back as it was: a newly added entry is removed, and an entry
   * that replaced an earlier one is restored from old_sub. Any new error path must do the same, or
   * the map and the database drift apart.
   */
  private TopicSubscriber createSubInCompliantMode(Topic topic, String uniqueName,
    String selector, AQjmsSelector aq_selector, boolean no_local,
    Object consumer, String transform, AQjmsAgent agt) throws JMSException
  {
    TopicSubscriber session_sub = null;

    // add the new durable subscriber to the subscriber map first
    String client_id = jms_conn.getClientIDForce();
    AQjmsDestination dest = (AQjmsDestination)topic;
    AQjmsCliSubMapEntry old_sub =
      AQjmsClientSubscriberMap.createClientSubscriber(client_id, uniqueName, topic,
        selector, no_local, jms_conn.getConnectionID(), transform);

    if (old_sub == null)
      AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + uniqueName + " is NOT in subscriber map.");
    else
      AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + uniqueName + " is in subscriber map.");

    if (checkSubscriberExists(topic, agt))
    {
      AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + uniqueName + " is in database.");

      if (old_sub == null)
      {
        AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode",
          "The subscriber " + uniqueName + " is not in subscribers map in memory.");
        try
        {
          session_sub = alterDurableSubscriber(topic, agt, aq_selector,
            no_local, consumer, false, transform);
          AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "alterDurableSubscriber is called.");
        }
        catch(AQjmsException aq_ex)
        {
          AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex",
            "error number: " + aq_ex.getErrorNumber());
          // check if secure queue ...
          if (aq_ex.getErrorNumber() != 1031 ||
              !(((AQjmsDestination)topic).isSecure()))
          {
            // error is not related to secure queue ..
            // remove old entry from subscriber map
            AQjmsClientSubscriberMap.removeClientSubscriber(client_id, uniqueName);
            throw aq_ex;
          }

          // secure queues ...
          // allow duplicate subscribers for secure queues.
          // i.e., allow multiple clients share one subscriber
          AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "secure queue - agent exists");
          session_sub = new AQjmsConsumer(this, topic,
                             20,
                             3,
                             uniqueName, consumer, aq_selector, transform);
        }
      }
      else
      {
        AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode",
          "The subscriber " + uniqueName + " is in subscribers map in memory.");
        // check to see both topic and selector are the same for old
        // and new subscriber
        boolean diff_topic = true;
        boolean diff_sel = true;
        try
        {
          // The selector is compared only when the topics match. diff_sel starts as true, so a
          // topic difference alone forces the drop-and-recreate branch.
          diff_topic = !AQjmsUtil.topicEquals(dest, (AQjmsDestination)old_sub.m_topic);
          if (!diff_topic)
            diff_sel =
              !AQjmsUtil.selectorEquals(selector, old_sub.m_selector);
        }
        catch (JMSException jms_ex)
        {
          // there was an exception while trying to decide on the topic and
          // selector comparison.
          AQjmsClientSubscriberMap.recoverClientSubscriber(
             client_id, uniqueName, old_sub);
          throw jms_ex;
        }

        if (!diff_topic && !diff_sel)
        {
          // both topic and selector are the same
          AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode",
            "the topic and selector are the same for old and new subscribers");
          AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "Always alter the subscriber.");
          try
          {
            session_sub = alterDurableSubscriber(topic, agt, aq_selector,
                                           no_local, consumer, false,
                                           transform);
          }
          catch(AQjmsException aq_ex)
          {
            AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode-2 - aq_ex",
              "error number: " + aq_ex.getErrorNumber());
            // check if secure queue ...
            if (aq_ex.getErrorNumber() != 1031
                || !(((AQjmsDestination)topic).isSecure()))
            {
              // error is not related to secure queue ..
              // recover the old entry in the subscriber map
              AQjmsClientSubscriberMap.recoverClientSubscriber(
                 client_id, uniqueName, old_sub);
              throw aq_ex;
            }

            // secure queues ...
            // allow duplicate subscribers for secure queues.
            // i.e., allow multiple clients share one subscriber
            AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "secure queue - agent exists");
            session_sub = new AQjmsConsumer(this, topic,
                             20,
                             3,
                             uniqueName, consumer, aq_selector, transform);
          }
        }
        else
        {
          // must be destroyed first and then recreated
          AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode",
            "the topic and selector are different for old and new subscribers");
          try
          {
            // lets try to drop the guy first ...
            removeSubscriber(old_sub.m_topic, agt);

            // now lets create the new subscriber ...
            session_sub = addDurableSubscriber(topic, agt, aq_selector,
                                          no_local,
                                          consumer, false,
                                          transform, false);
            AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber is removed and then recreated.");
          }
          catch(AQjmsException aq_ex)
          {
            // this is can be a combination of two errors:
            // (a) remove sub failed
            // (b) create sub failed

            AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex",
              "error number: " + aq_ex.getErrorNumber());

            // remove entry from subscriber map
            AQjmsClientSubscriberMap.removeClientSubscriber(
               client_id, uniqueName);
            throw aq_ex;
          }
        }
      }
    } // subs exist
    else
    {
      AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + uniqueName + " is not in database.");
      try
      {
        // The map holds an entry but the database has no subscriber, so the entry is stale. A
        // subscription left on a different topic is dropped before adding. Error 24035 from that
        // drop is ignored so the add can still go ahead.
        if (old_sub != null)
        {
          // this entry has stale information to be removed from the
          // subscriber map.

          // check the topic to decide
          if(!AQjmsUtil.topicEquals(dest, (AQjmsDestination)old_sub.m_topic))
          {
            AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode",
              "Recreate the subscriber with same name but different topic.");
            // they are different. recreate sub is needed.
            try
            {
              removeSubscriber(old_sub.m_topic, agt);
            }
            catch (AQjmsException aq_ex)
            {
              if (aq_ex.getErrorNumber() == 24035)
              {
                // need to ignore this error...
                AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_jex",
                   "error number: " + aq_ex.getErrorNumber());
              }
              else
                throw aq_ex;
            }
            AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber is removed and then recreated.");
          }
        }
        // If this add fails, the catch below removes the map entry created at the start, including
        // one that replaced a stale entry.
        session_sub = addDurableSubscriber(topic, agt, aq_selector, no_local,
                                      consumer, false, transform,
                                      false);
      }
      catch(AQjmsException aq_ex)
      {
        // remove entry from subscriber map
        AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex",
          "error number: " + aq_ex.getErrorNumber());

        AQjmsClientSubscriberMap.removeClientSubscriber(
          client_id, uniqueName);
        throw aq_ex;
      }
    }
    return session_sub;
  }

  /**
   * Creates the subscriber without the client subscriber map. An add is tried first. On 24034 the
   * existing subscriber is altered instead. On 1031 for a secure topic, a consumer is attached
   * only if the agent already exists in the database.
   */
  private TopicSubscriber createSubInOldMode(Topic topic, String uniqueName,
    AQjmsSelector aq_selector, boolean no_local,
    Object consumer, String transform, AQjmsAgent agt) throws JMSException
  {

    // not compliant
    TopicSubscriber session_sub = null;
    try
    {
      session_sub = addDurableSubscriber(topic, agt, aq_selector, no_local,
                                    consumer, false, transform, false);
    }
    catch(AQjmsException aq_ex)
    {
      AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInOldMode - aq_ex",
        "error number: " + aq_ex.getErrorNumber());
      // check if secure queue ...
      if (aq_ex.getErrorNumber() == 1031 &&
          ((AQjmsDestination)topic).isSecure())
      {
        // allow duplicate subscribers for secure queues.
        // i.e., allow multiple clients share one subscriber
        AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInOldMode", "secure queue - check if agent exists");
        if (checkSubscriberExists(topic, agt))
        {
          session_sub = new AQjmsConsumer(this, topic,
                                20,
                                3,
                                uniqueName, consumer, aq_selector, transform);
        }
        else
          throw aq_ex;
      }
      else if (aq_ex.getErrorNumber() == 24034)
      {
        session_sub = alterDurableSubscriber(topic, agt, aq_selector,
                                       no_local, consumer, false, transform);
      }
      else
      {
        // error is not related to secure queue ..
        throw aq_ex;
      }
    }

    return session_sub;
  }

  /**
   * These overloads always pass forceCreateOldSub=true and nondurable=false, so the result is a
   * durable subscriber made the non-compliant way.
   */
  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name)
     throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false, null, null, true, false);
  }

  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name,
                                      Object consumer)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, null, false, consumer, null, true, false);
  }

  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name,
                                      String selector,
                                      Object consumer)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, false, consumer, null, true, false);
  }

  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name,
                                      String selector, boolean no_local)
    throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, no_local, null, null, true, false);
  }

  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name,
                           String selector, boolean no_local,
                           Object consumer, String transform)
  throws JMSException
  {
    return createDurableSubscriber(topic, name, selector, no_local, consumer, transform, true, false);
  }

  /**
   * Get a reference to an existing durable subscription on this topic.
   * Returns null if the subscriber is not in the database.
   */
  public TopicSubscriber getDurableSubscriber(Topic dest,
                                          String name)
    throws JMSException, InvalidDestinationException
  {
    return getDurableSubscriber(dest, name, null);
  }

  public synchronized TopicSubscriber getDurableSubscriber(Topic dest,
                                          String name, Object consumer)
    throws JMSException, InvalidDestinationException
  {
    AQjmsOracleDebug.trace(5, "AQjmsSession.getDurableSubscriber", "entry");

    checkSessionStarted();

    // get a new agent to represent the subscriber
    AQjmsAgent agent;
    if (name == null)
      AQjmsError.throwEx(116);

    if (dest == null )
      throw new InvalidDestinationException(AQjmsError.getMessage(166));
    if ( (!(dest instanceof AQjmsDestination)) || (!((AQjmsDestination)dest).isTopic()) )
      AQjmsError.throwInvalidDestEx(126);
    if (getMessageListener() != null)
      AQjmsError.throwEx(107,
        "getDurableSubscriber after MessageListener of Session is set");


    String uniqueName = chopit(name, getMaxSubscriberNameLen());
    TopicSubscriber session_sub = null;

    try
    {
        agent = new AQjmsAgent();
        agent.setName(uniqueName);
    }
    catch(SQLException sqle)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.getDurableSubscriber - error createing agent", sqle);
      throw new AQjmsException(sqle);
    }


    // If the subscriber is not in database, return NULL.
    if (!checkSubscriberExists(dest, agent))
    {
      AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber",
        "subscriber is not in database, return null!!!");
      return null;
    }

    AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber",
        "found the subscriber in the database");

    // When the map knows this client's subscriber, its stored selector, noLocal flag and
    // transformation are reused. When it does not, the consumer is built with no selector, no
    // transformation and noLocal false.
    AQjmsCliSubMapEntry sub_entry =
      AQjmsClientSubscriberMap.addClientSubscriber(jms_conn.getClientIDForce(),
                             uniqueName, dest);
    if (sub_entry != null)
    {
      AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber",
        "found the subscriber in the map");
      AQjmsDestination aq_dest = (AQjmsDestination)dest;
      // The selector is rebuilt from the raw selector stored in the map, so no_local is folded in
      // again using this connection's ID rather than the ID of the connection that first created
      // the subscriber.
      AQjmsSelector aq_sel = getAQJmsSelector(aq_dest, sub_entry.m_selector,
                                              sub_entry.m_noLocal,
                                              consumer);

      session_sub = new AQjmsConsumer(this, dest,
                        20,
                        3,
                        uniqueName, consumer, aq_sel,
                        sub_entry.m_transformation,
                        sub_entry.m_noLocal, true);
    }
    else
    {
      AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber",
        "Did not found the subscriber in the map");
      session_sub = new AQjmsConsumer(this, dest,
                            20,
                            3,
                            uniqueName, consumer, null, null, false, false);
    }

    // session has to save a reference to the subscriber created
    cons_list.put(session_sub, session_sub);

    AQjmsOracleDebug.trace(5, "AQjmsSession.getDurableSubscriber", "exit");
    return session_sub;
  }


  /**
   * Creates a subscriber for a topic in a foreign database.
   *  
   *
   * @param dest          The foreign topic being subscribed to
   * @param jmsagent      The agent representing the subscriber, and
   *                      the address of the remote messaging gateway
   */
  public synchronized void createRemoteSubscriber(Topic dest, AQjmsAgent jmsagent,
                                     String selector)
    throws JMSException
  {
    createRemoteSubscriber(dest, jmsagent, selector, null, null, false);
  }

  public synchronized void createRemoteSubscriber(Topic dest, AQjmsAgent jmsagent,
                                     String selector, Object consumer)
    throws JMSException
  {
    createRemoteSubscriber(dest, jmsagent, selector, consumer, null, false);
  }

  public synchronized void createRemoteSubscriber(Topic dest, AQjmsAgent jmsagent,
                                     String selector, Object consumer,
                                     String transform)
    throws JMSException
  {
    createRemoteSubscriber(dest, jmsagent, selector, consumer, transform, false);
  }

  /**
   * The agent must carry a non-empty address, otherwise error 197 is raised. no_local is never
   * applied to remote subscribers, and null is passed as the consumer to addDurableSubscriber.
   * Error 24034 means the subscriber already exists, so it is altered instead.
   */
  public synchronized void createRemoteSubscriber(Topic topic, AQjmsAgent jmsagent,
    String in_selector, Object consumer,
    String transformation, boolean nonDurable) throws JMSException
  {
    AQjmsSelector aq_selector = null;
    String adt_type = null;
    int selectorType = -1;
    AQjmsDestination dest = null;

    getDBConnection();

    if (jmsagent == null)
      AQjmsError.throwEx(105);

    String address = null;
    try
    {
      address = jmsagent.getAddress();
    }
    catch (SQLException sqle)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.createRemoteSubscriber1 - get address of remote subscriber", sqle);
      throw new AQjmsException(sqle);
    }

    if (address == null || address.equals(""))
      AQjmsError.throwEx(197);

    if (topic == null )
      AQjmsError.throwEx(166);
    if ( (!(topic instanceof AQjmsDestination)) || (!((AQjmsDestination)topic).isTopic()) )
      AQjmsError.throwInvalidDestEx(126);

    // The selector is built the same way as in getAQJmsSelector, including the rule that a UDT
    // payload needs a consumer, but without folding in a no_local clause.
    if ( (in_selector != null) && (!in_selector.equals("")) )
    {
      // check the selector
      adt_type = ((AQjmsDestination)topic).getAdtType();
      dest = (AQjmsDestination) topic;
      if (dest.isSharded())
        aq_selector = new AQjmsSelector(in_selector, 20,
                                        4, dbversion,
                                        dest);
      else
      {
        if (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
            adt_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
            adt_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
            adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
            adt_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
            adt_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") )
          aq_selector =
            new AQjmsSelector(in_selector, 20,
                              1, dbversion, getCompliant());
        else
        {
          // Determine if the base type is ANYDATA or UDT
          if (adt_type.equalsIgnoreCase("SYS.ANYDATA"))
            // ANYDATA
            selectorType = 3;
          else
          {
            // UDT
            if (consumer == null)
              AQjmsError.throwEx(137);
            selectorType = 2;
          }

          aq_selector =
            new AQjmsSelector(in_selector, 20,
                              selectorType, dbversion, getCompliant());
        }
      }
    }

    try
    {
      addDurableSubscriber(topic, jmsagent, aq_selector, false, null, true,
                           transformation, nonDurable);
    }
    catch(AQjmsException aq_ex)
    {
      AQjmsOracleDebug.trace(3, "AQjmsSession.createRemoteSubscriber - aq_ex",
        "error number: " + aq_ex.getErrorNumber());
      if (aq_ex.getErrorNumber() != 24034)
      {
        throw aq_ex;
      }
      else
      {
        alterDurableSubscriber(topic, jmsagent, aq_selector,
                               false, null, true, transformation);
      }
    }
  }




  /**
   * Removes a subscriber from a topic in a foreign database.
   * 
   *
   * @param dest          The foreign topic from which is subscribe is
   *                      being removed
   * @param jmsagent      The agent representing the subscriber, and
   *                      the address of the remote messaging gateway
   */
  synchronized void removeRemoteSubscriber(Topic dest, AQjmsAgent jmsagent)
    throws JMSException
  {
    // Checks run in this order: agent, address, then topic. A missing or empty address raises
    // error 197 before the topic is looked at.
    getDBConnection();

    String address = "";

    if (jmsagent == null)
      AQjmsError.throwEx(105);

    try
    {
      address = jmsagent.getAddress();
    }
    catch(SQLException sqle)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeRemoteSubscriber2 - get address of remote subscriber", sqle);
      throw new AQjmsException(sqle);
    }

    if (address == null || address.equals(""))
      AQjmsError.throwEx(197);

    if (dest == null )
      AQjmsError.throwEx(166);
    if ( (!(dest instanceof AQjmsDestination)) || (!((AQjmsDestination)dest).isTopic()) )
      AQjmsError.throwInvalidDestEx(126);

    removeSubscriber(dest, jmsagent);
  }

  /**
   * Asks the database whether the agent subscribes to the topic. Any exception raised inside the
   * try yields false instead of being thrown.
   */
  synchronized boolean checkSubscriberExists(Topic dest, AQjmsAgent subscriber)
  {
    String s_addr = "";
    String s_name = "";
    Map map = null;
    Object ot = null;
    int prot = 0;
    AQOracleAgent aqagent = null;
    int s_exists = 0;

    AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "entry");

    try
    {
      if (subscriber == null)
	AQjmsError.throwEx(105);

      Connection ora_conn = this.getDBConnection();

      s_name = subscriber.getName();
      s_addr = subscriber.getAddress();
      prot = subscriber.getProtocol();

      String t_name = ((AQjmsDestination)dest).getCompleteName();

      try 
      {
	map = ora_conn.getTypeMap();
      }
      catch (Exception e)
      {
        AQjmsError.throwEx(112, e);
      }

      try 
      {
	ot = Class.forName("oracle.AQ.AQOracleAgent");
	// Maps the database type SYS.AQ$_AGENT to AQOracleAgent so the agent can be bound with
	// setObject as type 2002 (java.sql.Types.STRUCT).
	map.put("SYS.AQ$_AGENT", ot);
      }
      catch (Exception ex)
      {
	AQjmsError.throwEx(146, ex);
      }

      aqagent = new AQOracleAgent(s_name, s_addr, prot);

      AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "subs_name: "+s_name+" subs_addr: "+s_addr+" subs_prot: "+prot);

      if(this.chks_stmt != null)
      {
	this.chks_stmt.clearParameters();
      }
      else
      {
        // create a new chks_stmt
	AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "before subs_exists t_name: "+t_name);

        String  checkStmt = AQjmsInterOp.getCheckStmtByVersion(dbversion);

	AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "subscriber_exists statement: "+checkStmt);

        this.chks_stmt = ora_conn.prepareCall(checkStmt);
      }

      chks_stmt.setString(1, t_name);
      chks_stmt.setObject(2, aqagent, 2002);
      chks_stmt.setObject(3, Integer.valueOf(1));
      chks_stmt.registerOutParameter(4, java.sql.Types.NUMERIC);
      chks_stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
      chks_stmt.registerOutParameter(6, java.sql.Types.VARCHAR);
      chks_stmt.registerOutParameter(7, java.sql.Types.VARCHAR);

      // The 10-compatible statement has one more VARCHAR out parameter, which moves the existence
      // flag from position 8 to 9. The registrations must match the placeholders of the statement
      // chosen by getCheckStmtByVersion.
      if (this.is10compatible()) 
      {
        chks_stmt.registerOutParameter(8, java.sql.Types.VARCHAR);
        chks_stmt.registerOutParameter(9, java.sql.Types.NUMERIC);
        chks_stmt.execute();
        s_exists = chks_stmt.getInt(9);
      } 
      else 
      {
        chks_stmt.registerOutParameter(8, java.sql.Types.NUMERIC);
        chks_stmt.execute();
        s_exists = chks_stmt.getInt(8);
      }
    }
    catch (SQLException ex)
    {
      try 
      {
        chks_stmt.close();
      }
      catch (Exception e)  {; }
      chks_stmt = null;
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.checkSubscriberExists-sqlex", ex);
      s_exists = 0;
    }
    catch (Exception ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.checkSubscriberExists-ex", ex);
      s_exists = 0;
    }
    finally
    {
      // The statement is closed and the field cleared on every exit. After a SQLException the
      // catch block has already done this, and this block finds null.
      AQjmsOracleDebug.trace(3, "AQjmsSession.checkSubscriberExists", "always close the check stmt");
      if(chks_stmt!=null)
      {
        try 
        {
          chks_stmt.close();
        }
        catch (Exception e) {;}
        chks_stmt=null;
      }
    }

    AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "exit s_exists="+s_exists);

    // Only an out value of exactly 1 counts as existing. Any exception caught above also leaves 0
    // here, so errors read as "does not exist" instead of propagating.
    if (s_exists == 1)
      return true;
    else
      return false;
  }

  public synchronized AQjmsTopicReceiver createTopicReceiver(
									 Topic topic,
									 String msg_select_str,
									 String subscriber_name)
    throws JMSException
  {
    // Delegates with no subscriber id, so the selector is chosen by payload type.
    return createTopicReceiver(topic, msg_select_str, subscriber_name, null);
  }

  public synchronized AQjmsTopicReceiver createTopicReceiver
    (
     Topic topic, 
     String msg_select_str, 
     String subscriber_name, 
     Object subscriber_id
     ) throws JMSException
  {
    AQjmsTopicReceiver subs = null;
    AQjmsDestination dest = null;
    AQjmsSelector sel = null;
    AQjmsConsumer cons = null;

    checkSessionStarted();

    if ( topic == null ) 
      AQjmsError.throwEx(166);
    if( !(topic instanceof AQjmsDestination) || !(((AQjmsDestination)topic).isTopic()) )
      AQjmsError.throwInvalidDestEx(126);
    // A receiver cannot be added once a session MessageListener is set. This is checked after the
    // session state and the topic have been validated.
    if(getMessageListener() != null)
      AQjmsError.throwEx(107,"createTopicReceiver after MessageListener is set");

    // A null or empty selector string leaves sel null, so the receiver has no selector. Sharded
    // topics build the selector from the destination. Otherwise the choice depends first on
    // whether a subscriber id was given, then on a SYS.ANYDATA payload type.
    if((msg_select_str != null) && (!msg_select_str.equals("")))
    {
      dest = (AQjmsDestination) topic;
      if(dest.isSharded())
      {
	sel = new AQjmsSelector(msg_select_str, 
				20, 
				4, this.dbversion, dest);
      }
      else
      {
	if(subscriber_id != null)
	{
          	sel = new AQjmsSelector(msg_select_str, 
			      10, 
			      2, this.dbversion, this.getCompliant());
	}
      	else if (((AQjmsDestination)topic).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
      	{
	  	sel = new AQjmsSelector(msg_select_str, 
			      10, 
			      3, this.dbversion, this.getCompliant());
      	}
      	else
      	{
	  	sel = new AQjmsSelector(msg_select_str, 
			      10, 
			      1, this.dbversion, this.getCompliant());
      	}
      }
    }

    // Even if there is a subscriber specified, we donot verify that the
    // subscriber is same as the orig subscriber

    cons = new AQjmsConsumer(this, topic,
    			     20, 
			     3, 
			     subscriber_name, subscriber_id,
			     sel, 
			     null);

    // Consumers are keyed by themselves, so the table serves as the set of this session's
    // consumers.
    cons_list.put(cons, cons);

    subs = (AQjmsTopicReceiver)cons;
    return subs;

  }

  /**
   * Adds the agent as a durable subscriber in the database, then, unless verify_only is set, wraps
   * it in a consumer registered with this session. SQL errors are rethrown as AQjmsException after
   * the statement is closed.
   */
  private synchronized TopicSubscriber
    addDurableSubscriber(Topic topic,
			 AQjmsAgent subscriber,
			 AQjmsSelector sel,
			 boolean NoLocal,
			 Object subscriber_id,
			 boolean verify_only, 
			 String abnd_subs_name, boolean simple_durable)
    throws JMSException
  {
    TopicSubscriber subs = null;
    String s_addr = "";
    String s_name = "";
    int prot = 0;
    CallableStatement call_stmt = null;
    AQOracleAgent aqagent = null;
    Connection ora_conn = this.getDBConnection();
    String msg_select_str = null;
    Map map = null;
    Object ot = null;
    AQjmsConsumer cons = null;

    // if the destination is null, throw an exception
    if ( topic == null ) 
      AQjmsError.throwInvalidDestEx(166);
    if(!(topic instanceof AQjmsDestination) || !(((AQjmsDestination)topic).isTopic()))
    {
      AQjmsError.throwInvalidDestEx(126);
    }

    // a subscriber agent is required
    if ( subscriber == null )
      AQjmsError.throwEx(105);

    try
    {
      s_name = subscriber.getName();
      s_addr = subscriber.getAddress();
      prot = subscriber.getProtocol();

      String t_name = ((AQjmsDestination)topic).getCompleteName();

      try 
      {
	map = ora_conn.getTypeMap();
      }
      catch (Exception e)
      {
	AQjmsError.throwEx(112, e);
      }

      try 
      {
	ot = Class.forName("oracle.AQ.AQOracleAgent");
	map.put("SYS.AQ$_AGENT", ot);
      }
      catch (Exception ex)
      {
	AQjmsError.throwEx(146, ex);
      } 

      aqagent = new AQOracleAgent(s_name,s_addr,prot);

      // get the rule from the selector if specified
      if(sel != null)
      {
	// Only selector types 10 and 40 supply a rule. Any other type, like a null selector, binds a
	// null rule as parameter 3.
	if( sel.getSelectorType() == 10)
	{
	  // selector type 10 
	  msg_select_str = sel.getRule();
	  AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "Rule: "+msg_select_str);
	}
	else if(sel.getSelectorType() == 40)
	{
	  // selector type 40 
	  msg_select_str = sel.getAdtRule();
	}
      }

      String  subsStmt =
	  AQjmsInterOp.getAddSubStmtByVersion(dbversion, 
		simple_durable);

      AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "add_subscriber statement:"+subsStmt);
      call_stmt = ora_conn.prepareCall(subsStmt);

      call_stmt.setString(1, t_name);
      call_stmt.setObject(2, aqagent, 2002);

      call_stmt.setString(3, msg_select_str);

      // Parameters 4 and 5 are bound only at the compatibility levels checked here, so they must
      // stay in step with the statement text returned by getAddSubStmtByVersion for this
      // dbversion.
      if (this.is82compatible()) 
      {
	// Both branches bind the same value when the name is null, so a null name goes to the database
	// as SQL NULL.
	if (abnd_subs_name != null)
	  call_stmt.setString(4, abnd_subs_name);
	else
	  call_stmt.setString(4, null);
	if (this.is92compatible()) 
	{
	  if (((AQjmsDestination)topic).isSecure())
	      call_stmt.setInt(5, 1);
	  else
	      call_stmt.setInt(5, 0);
	}
      } 
      call_stmt.execute();
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.addDurableSubscriber", ex);
      throw new AQjmsException(ex);
    } 
    finally
    {
      try 
      {
	if (call_stmt != null) 
	  call_stmt.close();
      }
      catch (Exception e) {;}
    }

    // With verify_only, the subscriber is still added in the database, but no consumer is created
    // and null is returned.
    if(!verify_only)
    {
      cons = new AQjmsConsumer(this, topic, 
			       20, 
			       3, 
			       s_name, subscriber_id,
			       sel, 
			       abnd_subs_name, 
			       NoLocal);
      
      cons_list.put(cons,cons);
      subs = (TopicSubscriber)cons;
    }
    return subs;
  }

  /**
   * Adds a non-durable subscriber.
   *
   * The subscriber's name is generated automatically and passed back. 
   */
  private synchronized TopicSubscriber
    addAQNondurableSubscriber(
		Topic topic, 
		String msg_select_str,
		boolean NoLocal, 
		Object abnd_subs_name,
		String transformation)
	throws JMSException
  {
    TopicSubscriber subs = null;
    Connection ora_conn = null;
    AQjmsSelector sel = null;
    AQjmsConsumer cons = null;
    String t_name = null;
    String selector = null;
    String queryStmt = null;

    ora_conn = this.getDBConnection();

    // Same session-type check as in unsubscribe: a session of type 10 cannot create non-durable
    // subscribers.
    if (sess_type == 10)
    {
      AQjmsError.throwIllegalStateEx(234, null);
    }
    
    // if the destination is null, throw an exception
    if ( topic == null ) 
      throw new InvalidDestinationException(AQjmsError.getMessage(166));
    else if(!(topic instanceof AQjmsDestination) || !(((AQjmsDestination)topic).isTopic()))
    {
      AQjmsError.throwInvalidDestEx(126);
    }

    if(getMessageListener() != null)
      AQjmsError.throwEx(107,
			 "create subscriber after MessageListener of Session is set");

    sel = this.getAQJmsSelector((AQjmsDestination) topic, 
				msg_select_str, 
				NoLocal, 
				abnd_subs_name);

    queryStmt =
	    AQjmsInterOp.getAddAQNondurableSubStmtByVersion(dbversion);

    AQjmsOracleDebug.trace(5, "AQjmsSession.addAQNondurableSubscriber", "add nondurable subscriber statement: "+queryStmt);

    t_name = ((AQjmsDestination)topic).getCompleteName();

    if(sel != null)
    {
      if( sel.getSelectorType() == 10)
      {
	// selector type 10
	selector = sel.getRule();
      }
      else if(sel.getSelectorType() == 40)
      {
	// selector type 40
	selector = sel.getAdtRule();
      }
    }

    CallableStatement stmt = null;
    String nondurableSubscriber = null;

    try
    {
      stmt=ora_conn.prepareCall(queryStmt);
      stmt.setString(1, t_name);
      stmt.setString(2, selector);
      stmt.setString(3, transformation);

      // Parameter 4 is in/out only while the session has no GUID yet; binding NULL lets the server
      // generate one. Once a GUID is held, it is bound as input only.
      if( this.clientSessionGUID == null )
      {
	// server will generate client_session_guid
	// if the value passed is NULL
	stmt.setString(4, null);
        stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
      }
      else
      {
	stmt.setString(4, this.clientSessionGUID);
      }
 
      stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
      
      stmt.execute();
      // The generated subscriber name comes back in parameter 5 and becomes the consumer's name.
      nondurableSubscriber = stmt.getString(5);
      AQjmsOracleDebug.trace(5, "AQjmsSession.addAQNondurableSubscriber", "subscriber name: "+nondurableSubscriber);

      // Only the first successful call stores the GUID. If that call fails with SQLException, the
      // field stays null and the next call asks the server again.
      if( this.clientSessionGUID == null )
      {
	// set the client_session_guid that was generated on the server side with
	// the first nondurable subscriber, so it can be stored at the session level
	// to be used with any subsequent nondurable subscriber
	this.clientSessionGUID = stmt.getString(4);
        AQjmsOracleDebug.trace(5, "AQjmsSession.addAQNondurableSubscriber", "session GUID: "+this.clientSessionGUID);
      }
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.addAQNondurableSubscriber", ex);
      throw new AQjmsException(ex);
    }
    finally
    {
      try 
      {
        if (stmt != null) 
	    stmt.close();
      }
      catch (Exception e) {;}
    }
    
    // The consumer is marked non-durable right after construction, before it is added to
    // cons_list.
    cons = new AQjmsConsumer(this, topic, 
    			     20, 
    			     3, 
    			     nondurableSubscriber, 
    			     abnd_subs_name,
    			     sel, 
    			     transformation, 
    			     NoLocal);

    // add to consumer list
    cons.setDurable( false );
    cons_list.put(cons, cons);

    subs = (TopicSubscriber)cons;

    return subs;
  }

  /**
   * Adds a non-durable subscriber through the SQ statement.
   * Subscriber's name is generated automatically and passed back. 
   */
  private TopicSubscriber addAQNondurableSubscriberSQ(
		Topic topic, 
		String msg_select_str,
		boolean NoLocal, 
		Object subscriber_id,
		String transformation)
	throws JMSException
  {
    TopicSubscriber subs = null;
    Connection ora_conn = null;
    AQjmsSelector sel = null;
    AQjmsConsumer cons = null;
    String t_name = null;
    String selector = null;
    String queryStmt = null;

    ora_conn = getDBConnection();

    if (sess_type == 10)
        AQjmsError.throwIllegalStateEx(234, null);
    
    // if the destination is null, throw an exception
    if ( topic == null ) 
      throw new InvalidDestinationException(AQjmsError.getMessage(166));
    else if(!(topic instanceof AQjmsDestination) || !(((AQjmsDestination)topic).isTopic()))
    {
      AQjmsError.throwInvalidDestEx(126);
    }

    if(getMessageListener() != null)
    {
      AQjmsError.throwEx(107,	"create subscriber after MessageListener of Session is set");
    }

    // set the AQjmsSelector if specified
    sel = this.getAQJmsSelector((AQjmsDestination) topic, 
				msg_select_str, 
				NoLocal, 
				subscriber_id);

    //
    // Now add the subscriber
    //
    queryStmt = AQjmsInterOp.getAddAQNondurableSubSQStmtByVersion(dbversion);
    AQjmsOracleDebug.trace(5, "AQjmsSession.addAQNondurableSubscriberSQ", "add nondurable subscribe sql statement: "+queryStmt);

    t_name = ((AQjmsDestination)topic).getCompleteName();

    if(sel != null)
    {
      if( sel.getSelectorType() == 10)
      {
	// selector type 10
	selector = sel.getRule();
      }
      else if(sel.getSelectorType() == 40)
      {
	// selector type 40
	selector = sel.getAdtRule();
      }
    }

    CallableStatement stmt = null;
    String nondurableSubscriber = null;

    try
    {
      stmt=ora_conn.prepareCall(queryStmt);
      stmt.setString(1, t_name);
      stmt.setString(2, selector);
      stmt.setString(3, transformation);
      // Here parameter 4 returns the generated subscriber name; this statement takes no session
      // GUID.
      stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
      stmt.execute();
      nondurableSubscriber = stmt.getString(4);
      AQjmsOracleDebug.trace(5, "AQjmsSession.addAQNondurableSubscriberSQ", "nondurable subscriber is added: topic=" + t_name + ", subscriber name=" + nondurableSubscriber);
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsSession.addAQNondurableSubscriberSQ", ex);
      throw new AQjmsException(ex);
    }
    finally
    {
      try 
      {
        if (stmt != null) 
	    stmt.close();
      }
      catch (Exception e) {;}
    }

    cons = new AQjmsConsumer(this, topic, 
    			     20, 
    			     3, 
    			     nondurableSubscriber, 
    			     subscriber_id,
    			     sel, 
    			     transformation, 
    			     NoLocal);
    // add to consumer list
    cons.setDurable( false );	// give the consumer the hint that, it is being a nondurable subscriber
    cons_list.put(cons, cons);

    subs = (TopicSubscriber)cons;
    return subs;
  }

  /**
   * Removes a non-durable subscriber through the SQ statement.
   * @param destination destination of the subscriber
   * @param subscriberName name of the subscriber
   * @exception JMSException unexpected exception
   */
  private void removeAQNondurableSubscriberSQ(AQjmsDestination destination, String subscriberName)
      throws JMSException
  {
	Connection ora_conn = getOurDBConnection();

	// The destination must be non-null, and a destination that is not a topic is rejected with
	// error 126.
	if(!destination.isTopic())
		AQjmsError.throwInvalidDestEx(126);

	String  queryStmt = AQjmsInterOp.getRemoveAQNondurableSubSQStmtByVersion(dbversion);
	String t_name = destination.getCompleteName();
	CallableStatement stmt = null;

	try
	{
		stmt=ora_conn.prepareCall(queryStmt);
		stmt.setString(1, t_name);
		stmt.setString(2, subscriberName);
		stmt.execute();
		AQjmsOracleDebug.trace(5, "AQjmsSession.removeAQNondurableSubscriberSQ", "nondurable subscriber is removed: topic=" + t_name + ", subscriber name=" + subscriberName);
	}
	catch (SQLException ex)
	{
		AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeAQNondurableSubscriberSQ", ex);
		throw new AQjmsException(ex);
	}
	finally
	{
		try { if(stmt!=null) stmt.close(); } catch (Exception e) {;}
	}
  }


  // Removes the nondurable subscribers that belong to the given session GUID
  private void removeAQNondurableSubscribers(String sessionGuid)
      throws JMSException
  {
	Connection ora_conn = getOurDBConnection();

	// One call removes every non-durable subscriber recorded under the given session GUID.
	String  queryStmt = AQjmsInterOp.getRemoveAQNondurableSubsStmtByVersion(dbversion);
	AQjmsOracleDebug.trace(5, "AQjmsSession.removeAQNondurableSubscribers", "remove nondurable subscribers by session GUID statement: "+queryStmt);
	CallableStatement stmt = null;

	try
	{
		stmt=ora_conn.prepareCall(queryStmt);
		AQjmsOracleDebug.trace(5, "AQjmsSession.removeAQNondurableSubscribers", "session GUID : "+sessionGuid);
		stmt.setString(1, sessionGuid);
		stmt.execute();
	}
	catch (SQLException ex)
	{
		AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeAQNondurableSubscribers", ex);
		throw new AQjmsException(ex);
	}
	finally
	{
		try { if(stmt!=null) stmt.close(); } catch (Exception e) {;}
	}
  }

  /**
   * Alters an existing durable subscription with the same bindings as addDurableSubscriber, using
   * the statement cached in alts_stmt.
   */
  private synchronized TopicSubscriber
    alterDurableSubscriber(Topic topic,
			 AQjmsAgent subscriber,
			 AQjmsSelector sel,
			 boolean NoLocal,
			 Object subscriber_id,
			 boolean verify_only, 
			 String abnd_subs_name)
    throws JMSException
  {
    TopicSubscriber subs = null;
    String s_addr = "";
    String s_name = "";
    int prot = 0;
    AQOracleAgent aqagent = null;
    Connection ora_conn = this.getDBConnection();
    String msg_select_str = null;
    Map map = null;
    Object ot = null;
    AQjmsConsumer cons = null;

    // if the destination is null, throw an exception
    if ( topic == null ) 
    {
      AQjmsError.throwInvalidDestEx(166);
    }
    if(!(topic instanceof AQjmsDestination) || !(((AQjmsDestination)topic).isTopic()))
    {
      AQjmsError.throwInvalidDestEx(126);
    }

    // a subscriber agent is required
    if ( subscriber == null )
    {
      AQjmsError.throwEx(105);
    }

    try
    {
      s_name = subscriber.getName();
      s_addr = subscriber.getAddress();
      prot = subscriber.getProtocol();

      String t_name = ((AQjmsDestination)topic).getCompleteName();

      try 
      {
	map = ora_conn.getTypeMap();
      }
      catch (Exception e)
      {
	AQjmsError.throwEx(112, e);
      }

      try 
      {
	ot = Class.forName("oracle.AQ.AQOracleAgent");
	map.put("SYS.AQ$_AGENT", ot);
      }
      catch (Exception ex)
      {
	AQjmsError.throwEx(146);
      }

      aqagent = new AQOracleAgent(s_name,s_addr,prot);

      if(sel != null)
      {
	if( sel.getSelectorType() == 10)
	{
	  // selector type 10
	  msg_select_str = sel.getRule();
	  AQjmsOracleDebug.trace(5, "AQjmsSession.alterDurableSubscriber", "Rule: "+msg_select_str);
	}
	else if(sel.getSelectorType() == 40)
	{
	  // selector type 40 
	  msg_select_str = sel.getAdtRule();
	  AQjmsOracleDebug.trace(5, "AQjmsSession.alterDurableSubscriber", "Alter Rule: "+msg_select_str);
	}
      }

      // This statement is kept open across calls and reused after clearParameters. It is discarded
      // only on SQLException, after which the next call prepares it again.
      if(this.alts_stmt != null)
      {
	this.alts_stmt.clearParameters();
      }
      else
      {
        // create a new alts_stmt
        String subsStmt = AQjmsInterOp.getAlterSubStmtByVersion(dbversion);
	AQjmsOracleDebug.trace(5, "AQjmsSession.alterDurableSubscriber", "alter_subscriber statement : "+subsStmt);
	this.alts_stmt = ora_conn.prepareCall(subsStmt);
      }

      alts_stmt.setString(1, t_name);
      alts_stmt.setObject(2, aqagent, 2002);

      alts_stmt.setString(3, msg_select_str);

      if (this.is82compatible()) 
      {
	if (abnd_subs_name != null)
	  alts_stmt.setString(4, abnd_subs_name);
	else
	  alts_stmt.setString(4, null);
	if (this.is92compatible()) 
	{
	  if (((AQjmsDestination)topic).isSecure())
	      alts_stmt.setInt(5, 1);
	  else
	      alts_stmt.setInt(5, 0);
	}
      } 

      alts_stmt.execute();

      AQjmsOracleDebug.trace(5, "AQjmsSession.alterDurableSubscriber", "Alter Subscriber");
    }
    catch (SQLException ex)
    {
      try {alts_stmt.close();}catch(Exception e) {; }
      alts_stmt=null;

      AQjmsOracleDebug.traceEx(3, "AQjmsSession.alterDurableSubscriber", ex);
      throw new AQjmsException(ex);
    }

    if(!verify_only)
    {
      cons = new AQjmsConsumer(this, topic, 
			       20, 
			       3, 
			       s_name, subscriber_id,
			       sel, 
			       abnd_subs_name, 
			       NoLocal);
      
      cons_list.put(cons,cons);
      subs = (TopicSubscriber)cons;
    }
    return subs;
  }

  // Returns false if the name equals (ignoring case) the previous subscriber
  // name; otherwise remembers the name and returns true
  boolean diffSubName(String subName) 
  {
    // A null name is never treated as a repeat, because equalsIgnoreCase returns false for null. A
    // repeated name returns false without updating prevSubName.
    if( (prevSubName != null) && prevSubName.equalsIgnoreCase( subName ) )
      return( false );

    this.prevSubName = subName;
    return( true );
  }

  public synchronized TopicPublisher createPublisher(Topic topic) 
    throws JMSException
  {
    AQjmsTopicPublisherImpl pub = null;

    checkSessionStarted();

    //check the type of argument
    if ((topic != null) && 
        (!(topic instanceof AQjmsDestination) || 
	!(((AQjmsDestination)topic).isTopic())))
      AQjmsError.throwInvalidDestEx(126);

    pub = new AQjmsTopicPublisherImpl(this, (AQjmsDestination)topic);
    return (TopicPublisher)pub;
  }

  public synchronized TemporaryTopic createTemporaryTopic()
    throws JMSException
  {
    checkSessionStarted();

    if (sess_type == 10)
      AQjmsError.throwIllegalStateEx(234, null);
    return makeTemporaryQueue(true);
  }

  //	Unsubscribes a durable subscription that has been created by a client. 
  public synchronized void unsubscribe(String name) 
    throws JMSException
  {
    checkSessionStarted();

    // Verify that the session is a TopicSession
    if (sess_type == 10)
      AQjmsError.throwIllegalStateEx(234, null);

    if(name == null)
      throw new InvalidDestinationException(AQjmsError.getMessage(235));

    String cltid = jms_conn.getClientIDForce();

    // The registry is static and shared across sessions, so every lookup and removal happens under
    // its lock. This method also holds the session's monitor while it takes that lock.
    synchronized (s_subt) 
    {
      // get the map of clientids for the provider
      Map subs = (Map) s_subt.get(genConn.providerKey);
      if(subs==null)
      {
	throw new InvalidDestinationException(
	   AQjmsError.getMessage(235));
      }
      // get the map of subscribers
      Map subscribers = (Map) subs.get(cltid);
      if(subscribers==null)
      {
	throw new InvalidDestinationException(
	   AQjmsError.getMessage(235));
      }

      // get the topic for this subscriber
      Topic topic = (Topic)subscribers.get(name);
      if(topic==null)
      {
	throw new InvalidDestinationException(
	   AQjmsError.getMessage(235));
      }

      // The database unsubscribe runs before the entry is removed, so if it throws, the name stays
      // registered and the call can be repeated.
      unsubscribe(topic, name);

      subscribers.remove(name);
      // Empty inner maps are pruned, so a missing key at any level means there are no
      // subscriptions. The null checks above report that case as error 235.
      if( subscribers.isEmpty() )
      {
	subs.remove(cltid);
      }

      if( subs.isEmpty() )
      {
	s_subt.remove(genConn.providerKey);
      }

    }
  }

  /**
   * Unsubscribe a durable topic subscriber.
   *
   * @param topic Topic to unsubscribe
   * @param sbscrName Durable topic subscriber name
   *
   * @exception JMSException if JMS implementation fails
   */
  public synchronized void unsubscribe(Topic topic, String sbscrName)
    throws JMSException
  {
    String realsubscrName = null;

    final String methodName = "AQjmsSession.unsubscribe";
    AQjmsOracleDebug.trace(3, methodName, "entry");

    /////////////////////////////////////////////////////
    // is session closed?
    /////////////////////////////////////////////////////
    checkSessionStarted();

    // The returned connection is not used here; removeSubscriber fetches it again.
    getDBConnection();

    /////////////////////////////////////////////
    // argument checking
    /////////////////////////////////////////////
    if (sbscrName == null)
      AQjmsError.throwEx(116);

    if (topic == null)
      AQjmsError.throwEx(166);

    // realsubscrName, not sbscrName, is used for both the in-memory map and the AQ agent. Any two
    // names that give the same result here address the same subscriber.
    realsubscrName = chopit(sbscrName, getMaxSubscriberNameLen());

    // Is the destination a AQjmsDestination instance?
    // Is the given destined a topic type?
    if (!(topic instanceof AQjmsDestination) ||
        !(((AQjmsDestination) topic).isTopic()))
      AQjmsError.throwInvalidDestEx(126);
    AQjmsOracleDebug.trace(3, methodName,
      "subs name:" + realsubscrName + ", topic name:" + ((AQjmsDestination) topic).getTopicName());
    // In compliant mode the client's in-memory map entry is removed as well
    // as the AQ subscriber; otherwise only the AQ subscriber is removed.
    if (getCompliant())
    {
      AQjmsOracleDebug.trace(3,
        methodName, "unsubscribe in compliant mode, consult in memeory map before remove AQ subscriber.");
      // Holding the map lock across both removals keeps other holders of that lock from running
      // between the map update and the AQ removal.
      synchronized (AQjmsClientSubscriberMap.getMapLock())
      {
        AQjmsClientSubscriberMap.unsubscribeClientSubscriber(jms_conn.getClientIDForce(), realsubscrName);
        try
        {
          AQjmsAgent agent = new AQjmsAgent();
          agent.setName(realsubscrName);
          removeSubscriber(topic, agent);
        }
        catch (SQLException exc)
        {
          throw new AQjmsException(exc);
        }
      }
    }
    else
    {
      AQjmsOracleDebug.trace(3,
        methodName, "unsubscribe in old mode, just remove the AQ subscriber.");
      try
      {
        AQjmsAgent agent = new AQjmsAgent();
        agent.setName(realsubscrName);
        removeSubscriber(topic, agent);
      }
      catch (SQLException exc)
      {
        throw new AQjmsException(exc);
      }
    }
    AQjmsOracleDebug.trace(3, methodName, "exit");
  }

  /**
   * Unsubscribe a durable topic subscriber.
   *
   * @param topic Topic to unsubscribe
   * @param agent Durable topic subscriber agent
   *
   * @exception JMSException if JMS implementation fails
   */
  public synchronized void unsubscribe(Topic topic, AQjmsAgent agent)
    throws JMSException
  {
    checkSessionStarted();
    removeRemoteSubscriber(topic, agent);
  }


  // remove the registration info for the specified subscriber
  private synchronized void removeSubscriber(Topic topic, AQjmsAgent agent)
    throws JMSException
  {
    java.util.Map user_map = null;

    AQjmsOracleDebug.trace(3,
      "AQjmsSession.removeSubscriber", "enter");

    // Also rejects a closed session before any argument is checked.
    Connection sess_conn = getDBConnection();

    if (topic == null)
      AQjmsError.throwInvalidDestEx(166);

    // Is the destination a AQjmsDestination instance?
    // Is the given destined a topic type?
    if (!(topic instanceof AQjmsDestination) ||
        !(((AQjmsDestination) topic).isTopic()))
    {
      AQjmsError.throwInvalidDestEx(126);
    }

    if (agent == null)
      AQjmsError.throwEx(105);

    try
    {
      java.lang.String complete_name =
        ((AQjmsDestination) topic).getCompleteName();
      String agent_name = agent.getName();
      String agent_addr = agent.getAddress();
      int agent_prot = agent.getProtocol();

      // Create the agent datum
      // first update the type map for this session using the database conn.
      try
      {
        // Registers SYS.AQ$_AGENT in this connection's own type map before the agent object is
        // bound below. A null map makes put throw, which is reported as error 146.
        user_map = sess_conn.getTypeMap();
      }
      catch (Exception e)
      {
        AQjmsError.throwEx(112, e);
      }

      try
      {
        user_map.put("SYS.AQ$_AGENT",
                     Class.forName("oracle.AQ.AQOracleAgent"));
      }
      catch (Exception e)
      {
        AQjmsError.throwEx(146);
      }

      oracle.AQ.AQOracleAgent agent_to_remove =
        new oracle.AQ.AQOracleAgent(agent_name, agent_addr, agent_prot);

      // The statement is reused for every call on this session; only its parameter values are
      // reset.
      if (rems_stmt != null)
      {
        rems_stmt.clearParameters();
      }
      else
      {
        // first create the statement if needed
        String remove_subs_stmt =
          AQjmsInterOp.getRemoveSubStmtByVersion(dbversion);
        AQjmsOracleDebug.trace(5,
          "AQjmsSession.removeSubscriber",
          "remove_subscriber statement: " + remove_subs_stmt);

        rems_stmt = sess_conn.prepareCall(remove_subs_stmt);
      }

      // set up the statement
      rems_stmt.setString(1, complete_name);
      // 2002 is java.sql.Types.STRUCT, so the agent is passed as a database object rather than as
      // a plain value.
      rems_stmt.setObject(2, agent_to_remove, 2002);
      // The third parameter is bound only in this mode: 1 for a secure topic, 0 otherwise.
      if (is92compatible())
      {
        if (((AQjmsDestination) topic).isSecure())
        {
          rems_stmt.setInt(3, 1);
        }
        else
        {
          rems_stmt.setInt(3, 0);
        }
      }

      // issue the statement
      rems_stmt.execute();

      // Find the consumer with given name and disable its exception listener
      try
      {
        AQjmsConsumer c;

        for (Enumeration e = cons_list.elements(); e.hasMoreElements(); )
        {
          c = (AQjmsConsumer) e.nextElement();
          if (c.cons_name != null && c.cons_name.equals(agent_name) &&
              c.cons_dest.getCompleteName().equals(complete_name))
          {
            // Found it: disable consumer exception listener
            c.disableConsumerExceptionListener();
            // Stops at the first match. A second consumer with the same name and destination keeps
            // its listener, and consumers with a null name are never matched.
            break;
          }
        }
      }
      catch (Exception ee)
      {
        // Ignore exception, since subscriber was removed
        AQjmsOracleDebug.traceEx(3,
          "AQjmsSession.removeSubscriber", ee);
      }
    }
    catch (SQLException sql_exc)
    {
      try
      {
        // The cached statement is dropped so the next call prepares a fresh one. A failure while
        // closing it is ignored, so the original SQLException is the one reported.
        if (rems_stmt != null)
        {
          rems_stmt.close();
          rems_stmt = null;
        }
      }
      catch (Exception e1)
      {}

      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.removeSubscriber", sql_exc);
      throw new AQjmsException(sql_exc);
    }

    AQjmsOracleDebug.trace(3,
      "AQjmsSession.removeSubscriber", "exit");
  }

  /*
   * JMS callback notification APIs
   */
  synchronized
    Map<String,JMSNotificationRegistration> registerJMSNotification
      (String[] emailAddresses, Map<String,Properties> pklIds, String clientId)
      throws SQLException, JMSException
  {
    // Goes through getDBConnection so a closed session fails with error 131 before the driver is
    // reached. The connection must be the driver's internal OracleConnection, or the cast throws
    // ClassCastException; the same holds for the three methods below.
    return ((oracle.jdbc.internal.OracleConnection) getDBConnection()).
      registerJMSNotification(emailAddresses, pklIds, clientId);
  }
  
  synchronized void 
    unregisterJMSNotification(JMSNotificationRegistration reg)
      throws JMSException, SQLException
  {
    ((oracle.jdbc.internal.OracleConnection) getDBConnection()).unregisterJMSNotification(reg);
  }

  synchronized void startJMSNotification(JMSNotificationRegistration reg)
  throws JMSException, SQLException
  {
    ((oracle.jdbc.internal.OracleConnection) getDBConnection()).startJMSNotification(reg);
  }
  
  synchronized void ackJMSNotification(JMSNotificationRegistration reg, byte[] marker, JMSNotificationRegistration.Directive directive)
  throws SQLException, JMSException
  {
    ((oracle.jdbc.internal.OracleConnection) getDBConnection()).
    ackJMSNotification(reg, marker, directive);
  }

  public void run()
  {}

  /**
   * Returns the database connection associated with this session.
   *
   * @exception JMSException if the session is closed
   */

  public Connection getDBConnection() throws JMSException
  {
    // Have to check whether the session is closed. JMS requires that when
    // close method returns nothing further should be possible on
    // session object. Have to check before every getDBConnection()call
    checkSessionStarted();

    return db_conn;
  }

  // This method does not check whether session is closed or not.
  // It should be called internally to perform cleanup.
  // getDBConnection() should not be called here, it checks for session
  // being valid and might throw exception
  private Connection getOurDBConnection()
  {
    return db_conn;
  }

  /**
   * Returns the type map associated with the database connection.
   *
   * @exception JMSException if JMS/JDBC implementation fails
   */

  public java.util.Map getTypeMap() throws JMSException
  {
    java.sql.Connection sess_conn = null;

    java.util.Map user_map = null;

    try
    {
      sess_conn = getDBConnection();

      // A null type map is returned as is and only traced.
      user_map = ((OracleConnection) sess_conn).getTypeMap();

      if (user_map != null)
        AQjmsOracleDebug.trace(5,
          "AQjmsSession.getTypeMap", "typemap found");
      else
        AQjmsOracleDebug.trace(5,
          "AQjmsSession.getTypeMap", "typemap NULL");
    }
    catch (SQLException sql_exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.getTypeMap", sql_exc);
      throw new AQjmsException(sql_exc);
    }

    return user_map;
  }

  // checks whether session is in "closed" or "valid" state after creation.
  private void checkSessionStarted()
    throws JMSException
  {
    // The thread that is closing the session may still use it.
    if (isSessionClosed() && Thread.currentThread() != closingThread)
    {
      AQjmsError.throwIllegalStateEx(131, null);
    }
  }

  /**
   * Returns the connection associated with this session.
   */

  public AQjmsConnection getJmsConnection() throws JMSException
  {
    return jms_conn;
  }  

  // FOR OPERATIONAL INTERFACE METHODS

  /**
   * Creates the queue table
   *
   * @param schema   Name of the Schema that will own the queue table to be
   *        created
   * @param table_name   Name of the queue table to be created
   * @param table_prop   Properties of the queue table
   * @return  The queue table that is created
   * @exception JMSException in case of any failure in creating the table
   */
  public AQQueueTable createQueueTable(String schema, String table_name, 
                                       AQQueueTableProperty table_prop) 
    throws JMSException
  { 
    // Same as the four-argument overload with secure set to false.
    return createQueueTable(schema, table_name, table_prop, false);
  }

  public synchronized AQQueueTable createQueueTable(String schema,
                                                    String table_name,
                                                    AQQueueTableProperty table_prop,
                                                    boolean secure)
    throws JMSException
  {
    AQOracleSession sess = null;

    java.sql.Connection sess_conn = null;

    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      return sess.createQueueTable(schema, table_name, table_prop, secure);
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.createQueueTable", exc);
      throw new AQjmsException(exc);
    }
  }

  /**
   * Gets the queue table with the given schema and name. 
   * 
   * Raises exception if a matching table cannot be found in the
   * database
   * 
   * @param schema   Name of the Schema that owns the queue table
   * @param table_name   Name of the queue table
   * @return  The queue table of interest
   * @exception JMSException in case of any failure in retrieving the table
   */
  public synchronized AQQueueTable getQueueTable(String schema, 
                                    String table_name)
    throws JMSException
  { 
    AQOracleSession sess = null;
    java.sql.Connection sess_conn = null;

    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      return sess.getQueueTable(schema, table_name);
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.getQueueTable", exc);
      throw new AQjmsException(exc);
    }
  }

  /**
   * Creates the queue with given properties
   *
   * @param table   The table that will contain the queue to be created
   * @param q_name  Name of the queue to be created
   * @param q_prop   Properties of the queue
   * @return  The queue that is created
   * @exception JMSException in case of any failure in creating the queue
   */
  public synchronized Queue 
    createQueue(AQQueueTable table,
                String q_name, AQjmsDestinationProperty q_prop)
    throws JMSException
  {
    // Same as the four-argument overload with secure set to false.
    return createQueue(table, q_name, q_prop, false);
  }

  /**
   *  Create a Queue with a given name under the queue table specified 
   */
  public synchronized Queue 
    createQueue(AQQueueTable table,
                String q_name, AQjmsDestinationProperty q_prop,
                boolean secure)
      throws JMSException
  {
    AQOracleSession sess = null;
    AQOracleQueue q = null;
    java.sql.Connection sess_conn = null;

    sess_conn = getDBConnection();

    if (q_prop == null)
      AQjmsError.throwEx(121);

    if (table == null)
      AQjmsError.throwEx(187);

    try
    {
      // A queue cannot go into a multi-consumer table (error 144), while createTopic requires one
      // (error 142). Both argument checks and this check run before any AQ session is opened.
      if(((oracle.AQ.AQOracleQueueTable)table).isMulticonsumerEnabled())
        AQjmsError.throwEx(144);

      sess = new AQOracleSession(sess_conn);
      q = (oracle.AQ.AQOracleQueue) sess.createQueue(table, q_name, q_prop,
                                                     secure);

      AQjmsDestinationProperty prop =
        new AQjmsDestinationProperty(q.getProperty(true));
      AQjmsDestination jq =
        new AQjmsDestination(q.getOwner(), q.getName(), 
                             10, q.getPayloadType(),
                             q.getObjectPayloadType(), prop, q.getQueueTableName(),
                             table.isSecure());
      return jq;
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.createQueue", exc);
      throw new AQjmsException(exc);
    }
    finally
    {
      // Close failures are swallowed so they never replace the returned destination or the
      // AQjmsException already being thrown.
      try
      {
        if (q != null)
        {
          q.close();
        }
      }
      catch (Throwable e)
      {}
      try
      {
        if (sess != null)
        {
          sess.close();
        }
      }
      catch (Throwable e)
      {}
    }
  }

  /**
   * Creates the topic with given properties
   *
   * @param table   The table that will contain the topic to be created
   * @param t_name  Name of the topic to be created
   * @param t_prop   Properties of the topic
   * @return  The topic that is created
   * @exception JMSException in case of any failure in creating the topic
   */
  public Topic createTopic(AQQueueTable table,
                           String t_name, AQjmsDestinationProperty t_prop)
    throws JMSException
  {
    // Same as the four-argument overload with secure set to false.
    return createTopic(table, t_name, t_prop, false);
  }
  
  public synchronized Topic 
    createTopic(AQQueueTable table, String t_name,
                          AQjmsDestinationProperty t_prop, boolean secure)
    throws JMSException
  {
    AQOracleSession sess = null;
    AQOracleQueue q = null;
    java.sql.Connection sess_conn = null;

    sess_conn = getDBConnection();

    if (table == null)
      AQjmsError.throwEx(187);

    if (t_prop == null)
      AQjmsError.throwEx(121);

    try
    {
      // Queue type 1 is rejected here with error 151. getQueue, in contrast, accepts a queue in a
      // multi-consumer table only when it has this type.
      if (t_prop.getQueueType() == 1)
        AQjmsError.throwEx(151);

      if(!((oracle.AQ.AQOracleQueueTable)table).isMulticonsumerEnabled())
        AQjmsError.throwEx(142);

      sess = new AQOracleSession(sess_conn);
      q = (oracle.AQ.AQOracleQueue) sess.createQueue(table, t_name, t_prop,
                                                     secure);
      AQjmsOracleDebug.trace(5,
        "AQjmsSession.createTopic", "Queue table: " + q.getQueueTableName());
      AQjmsDestinationProperty prop =
        new AQjmsDestinationProperty(q.getProperty(true));

      AQjmsDestination jq =
        new AQjmsDestination(q.getOwner(), q.getName(), 
                             20, q.getPayloadType(),
                             q.getObjectPayloadType(), prop, q.getQueueTableName(),
                             table.isSecure());
      return (Topic) jq;
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(5,
        "AQjmsSession.createTopic", exc);
      throw new AQjmsException(exc);
    }
    finally
    {
      try
      {
        if (q != null)
        {
          q.close();
        }
      }
      catch (Throwable e)
      {}
      try
      {
        if (sess != null)
        {
          sess.close();
        }
      }
      catch (Throwable e)
      {}
    }
  }

  /**
   * Gets the queue with the given name in the given schema in the database.
   * 
   * Raises exception if one cannot be found
   * 
   * @param schema   Name of the schema that owns the queue
   * @param q_name  Name of the Queue to be retrieved
   * @return  The queue of interest
   * @exception JMSException in case of any failure in retrieving the queue or if
   *            the queue cannot be located
   */
  public synchronized Queue getQueue(String schema, String q_name)
    throws JMSException
  {
    AQjmsOracleDebug.trace(3,
      "AQjmsSession.getQueue IN", " owner: " + schema + ", name: " + q_name);

    AQOracleSession sess = null;
    AQOracleQueue q = null;
    java.sql.Connection sess_conn = null;
    AQjmsDestination jq = null;
    AQOracleQueueTable aqqt = null;
    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      AQjmsOracleDebug.trace(5,
        "AQjmsSession.getQueue", "created AQOracleSession");
      q = (oracle.AQ.AQOracleQueue) sess.getQueue(schema, q_name);
      AQjmsOracleDebug.trace(5,
        "AQjmsSession.getQueue", "finish AQOracleSession.getQueue()");
      AQjmsDestinationProperty prop =
        new AQjmsDestinationProperty(q.getProperty(true));
      jq =
          new AQjmsDestination(q.getOwner(), q.getName(), 
                               10, q.getPayloadType(),
                               q.getObjectPayloadType(), prop, q.getQueueTableName(),
                               q.isSecure());
      // getQueueTable is synchronized on this session too; the lock is already held, so the call
      // re-enters it. The AQ session it opens is closed in the finally block through aqqt.
      aqqt = (AQOracleQueueTable)
        getQueueTable(q.getOwner(), q.getQueueTableName());
      // In a multi-consumer table, only queue type 1 is accepted here; any other type gives error
      // 130, and the destination built above is discarded.
      if(aqqt.isMulticonsumerEnabled() &&
         (prop.getQueueType() != 1))
        AQjmsError.throwEx(130);
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(5,
        "AQjmsSession.getQueue", exc);
      throw new AQjmsException(exc);
    }
    finally
    {
      try
      {
        if (q != null)
        {
          q.close();
        }
      }
      catch (Throwable e)
      {}
      try
      {
        if (sess != null)
        {
          sess.close();
        }
      }
      catch (Throwable e)
      {}
      // Closes the AQ session that getQueueTable opened, which the first two closes do not cover.
      try
      {
        if (aqqt != null)
        {
          aqqt.getAQSession().close();
        }
      }
      catch (Throwable e)
      {}
    }
    AQjmsOracleDebug.trace(3,
      "AQjmsSession.getQueue EXIT", "");

    return jq;
  }


  // prepare the AQjmsDestination from the AQOracleQueue info;
  // returns null if the queue does not carry a JMS payload type
  public Destination getJmsDestination(AQOracleQueue q)
    throws JMSException
  {
    Destination dst = null;

    AQjmsDestinationProperty prop = null;

    getDBConnection();

    try
    {
      // Payload names are compared ignoring case. Any other payload type leaves dst null, so
      // callers must handle a null result.
      String payname = q.getObjectPayloadType();
      boolean isJMSType =
        (payname.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
         payname.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
         payname.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
         payname.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
         payname.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
         payname.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"));
      if (isJMSType)
      {
        AQjmsOracleDebug.trace(5,
          "AQjmsSession.getJmsDestination", "before newAQjmsDestProp");
        prop = new AQjmsDestinationProperty(q.getProperty(true));
        // A multi-consumer queue whose type is not 1 gets the value createTopic passes; every
        // other queue gets the value createQueue passes.
        if (q.isMultiConsumer() &&
            prop.getQueueType() != 1)
          dst =
              new AQjmsDestination(q.getOwner(), q.getName(), 
                                   20, q.getPayloadType(),
                                   q.getObjectPayloadType(), prop, q.getQueueTableName(),
                                   q.isSecure());
        else
          dst = new AQjmsDestination(q.getOwner(), q.getName(), 
                                     10,
                                     q.getPayloadType(), q.getObjectPayloadType(),
                                     prop, q.getQueueTableName(), q.isSecure());
      }
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(5,
        "AQjmsSession.geJmsDestination", exc);
      throw new AQjmsException(exc);
    }
    return dst;
  }

  /**
   * Gets the topic with the given name in the given schema in the database.
   * 
   * Raises exception if one cannot be found
   * 
   * @param schema   Name of the schema that owns the topic
   * @param t_name  Name of the topic to be retrieved
   * @return  The topic of interest
   * @exception JMSException in case of any failure in retrieving the topic or if
   *            the topic cannot be located
   */
  public synchronized Topic getTopic(String schema, String t_name)
    throws JMSException
  {
    AQOracleSession sess = null;
    AQOracleQueue q = null;
    java.sql.Connection sess_conn = null;
    AQjmsDestination jt = null;
    AQOracleQueueTable aqqt = null;

    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      q = (oracle.AQ.AQOracleQueue) sess.getQueue(schema, t_name);

      AQjmsDestinationProperty prop =
        new AQjmsDestinationProperty(q.getProperty(true));

      jt = new AQjmsDestination(q.getOwner(), q.getName(), 
                                20, q.getPayloadType(),
                                q.getObjectPayloadType(), prop, q.getQueueTableName(),
                                q.isSecure());

      aqqt = 
        (AQOracleQueueTable)getQueueTable(q.getOwner(), q.getQueueTableName());
      // A topic must live in a multi-consumer table. Otherwise error 142 is thrown and the
      // destination built above is discarded.
      if(!aqqt.isMulticonsumerEnabled())
        AQjmsError.throwEx(142);
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(5,
        "AQjmsSession.getTopic", exc);
      throw new AQjmsException(exc);
    }
    finally
    {
      try
      {
        if (q != null)
        {
          q.close();
        }
      }
      catch (Throwable e)
      {}
      try
      {
        if (sess != null)
        {
          sess.close();
        }
      }
      catch (Throwable e)
      {}
      try
      {
        if (aqqt != null)
        {
          aqqt.getAQSession().close();
        }
      }
      catch (Throwable e)
      {}
    }
    return jt;
  }

  // check if the session is closed

  boolean isSessionClosed()
    throws JMSException
  {
    boolean rc = false;

    // Once this object is closed, the connection state is not consulted.
    if (isClosed())
      return true;

    synchronized (m_consync)
    {
      if (jms_conn == null)
        rc = true;
      else
      {
        // If no database connection is set, the session counts as open as long as jms_conn is
        // non-null.
        if (db_conn != null)
        {
          try
          {
            rc = db_conn.isClosed();
          }
          catch (Exception e)
          {
            // A failure while asking the connection is treated the same as a closed connection.
            rc = true;
          }
        }

        // Nulling jms_conn makes every later call return true without querying db_conn again.
        if (rc)
        {
          // nullify the connection to be consistent
          jms_conn = null;
        }
      }
    }

    return rc;
  }

  // getting close check interval
  int getCloseCheckInterval()
  {
    return cl_check_interval;
  }

  /**
   * Sets the close check interval of this session for termination status.
   *
   * @param nlsecs Number of seconds of the check interval
   * @exception JMSException if JMS implementation fails
   */
  public synchronized void setCloseCheckInterval(int nlsecs)
    throws JMSException
  {
    // The minimum is 1 second. Zero or a negative value throws error 123 with "1" as its argument
    // and leaves the current interval unchanged.
    if (nlsecs >= 1)
    {
      cl_check_interval = nlsecs;
    }
    else
    {
      AQjmsError.throwEx(123,
                         Integer.toString(1));
    }
  }

  /**
   * Grants the given system privilege to the grantee 
   * 
   * @param privilege  Privilege to be granted
   * @param grantee   Name of the user to whom the privilege is granted
   * @param admin_option  whether or not it should be permitted to grant 
   *                      this privilege to others
   * @exception JMSException if JMS implementation fails
   */
  public void grantSystemPrivilege(String privilege, 
                                   String grantee, boolean admin_option)
    throws JMSException
  {
    java.sql.Connection sess_conn = null;
    AQOracleSession sess = null;

    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      AQOracleAdmin.grantSystemPrivilege(sess, privilege, grantee, 
                                         admin_option);
      sess.close();
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.grantSystemPrivilege", exc);
      throw new AQjmsException(exc);
    }
  }

  /**
   * Revokes the given system privilege from the grantee 
   * 
   * @param privilege  Privilege to be revoked
   * @param revokee    Name of the user from whom the privilege is revoked
   * @exception JMSException if JMS implementation fails
   */
  public void revokeSystemPrivilege(String privilege, String revokee)
    throws JMSException
  {
    java.sql.Connection sess_conn = null;
    AQOracleSession sess = null;

    sess_conn = getDBConnection();

    try
    {
      sess = new AQOracleSession(sess_conn);
      AQOracleAdmin.revokeSystemPrivilege(sess, privilege, revokee);
      sess.close();
    }
    catch (AQException exc)
    {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsSession.revokeSystemPrivilege", exc);
      throw new AQjmsException(exc);
    }
  }

  /**
   * Creates an AQ agent.
   *
   * @param agent_name Agent name
   *
   * @exception JMSException if JMS implementation fails
   */
  public void createAQAgent(String agent_name) throws JMSException
  {
    AQjmsOracleDebug.trace(
        4, 
        "AQjmsSession.createAQAgent-1", 
        "entry");
    
    // Neither HTTP nor SMTP is enabled, and the certificate location is null.
    createAQAgent(agent_name, false, false, null);
    
    AQjmsOracleDebug.trace(
        4, 
        "AQjmsSession.createAQAgent-1", 
        "exit");
  }

  /**
   * Creates an AQ agent.
   *
   * @param agent_name Agent name
   * @param enable_http If true, HTTP is enabled
   * @param enable_smtp If true, SMTP is enabled
   * @param certificate_location The certificate location in the wallet.
   *
   * @exception JMSException if JMS implementation fails
   */
  public void createAQAgent(String agent_name,
                            boolean enable_http, boolean enable_smtp,
                            String certificate_location) throws JMSException
  {    
    // The two flags are written into the PL/SQL text below instead of being bound. Only the
    // literals "true" or "false" ever replace them, while the agent name and certificate location
    // stay bound parameters.
    final String stmt_dml = "begin dbms_aqadm.create_aq_agent(" +
        "agent_name=> ?, " +
        "certificate_location => ?, " +
        "enable_http => #enable_http#, " +
        "enable_smtp => #enable_smtp#); " +
    "end;";
    
    java.sql.CallableStatement stmt = null;
    String enable_http_str = "false";
    String enable_smtp_str = "false";
    
    AQjmsOracleDebug.trace(
        4, 
        "AQjmsSession.createAQAgent-2", 
        "entry"); 
    
    // A null name fails with error 229 before any statement is prepared. certificate_location may
    // be null, as the one-argument overload shows.
    if (agent_name == null)
      AQjmsError.throwEx(229, 
        "agentName");
    
    if (enable_http)
      enable_http_str = "true";
    if (enable_smtp)
      enable_smtp_str = "true";
    
    String stmt_dml2 = stmt_dml.replace("#enable_http#", enable_http_str);
    stmt_dml2 = stmt_dml2.replace("#enable_smtp#", enable_smtp_str);
    
    // create the statement
    try
    {
      Connection sess_conn = getDBConnection();
      stmt = sess_conn.prepareCall(stmt_dml2);
      stmt.setString(1, agent_name);
      stmt.setString(2, certificate_location);
    
      stmt.execute();
      
      try { stmt.close(); } catch (Exception e) {};
    }
    catch(java.sql.SQLException sql_exc)
    {
      // stmt is still null if prepareCall failed; the exception close then throws is swallowed. A
      // JMSException from getDBConnection is not caught here and propagates unchanged.
      try { stmt.close(); } catch (Exception e) {};      
      throw new AQjmsException(sql_exc);
    };
    
    AQjmsOracleDebug.trace(
        4, 
        "AQjmsSession.createAQAgent-2", 
        "exit");
  };

  /**
    Alters an agent's database access privileges.

    @param   agentName      -  Name of the agent

    @param   enableHttp     -  allow agent to access Oracle database via HTTP protocol
    @param    enableSmtp    -  allow agent to access Oracle database via SMTP protocol
    @param    certLocation  -  location of the agent's certificate
    References --
    (1)  dbms_aqadm.alter_aq_agent

  */
  public void alterAQAgent(String agentName, boolean enableHttp, boolean enableSmtp, String certLocation) throws JMSException
  {
    CallableStatement alterAgent_stmt   = null;
    String stmt = null;
    String HTTP_flag = "false";
    String SMTP_flag = "false";

    final String methodName = "AQjmsSession.alterAQAgent";
    
    AQjmsOracleDebug.trace(4, methodName,
      "entry"); 

    // certLocation is not checked and is bound as given.
    if ( agentName == null)
      AQjmsError.throwEx(229, "agentName");

    if (enableHttp)
      HTTP_flag = "true";

    if (enableSmtp)
      SMTP_flag = "true";

    try {
      // The two flags are spliced into the block as literals and can only be the constants true or
      // false. The caller's strings travel through the two bind parameters.
      stmt =  "begin dbms_aqadm.alter_aq_agent(agent_name=> ?, certificate_location => ?, " +
              "enable_http => " + HTTP_flag + ", enable_smtp => " + SMTP_flag + "); end;";

      // A fresh statement is prepared and closed on every call here, unlike bind and unbind, which
      // keep theirs.
      alterAgent_stmt = getDBConnection().prepareCall(stmt);
      alterAgent_stmt.setString(1, agentName);
      alterAgent_stmt.setString(2, certLocation);
      alterAgent_stmt.execute();

      // A failed close after a successful execute is ignored, so the call still counts as a
      // success.
      try {
        alterAgent_stmt.close();
        alterAgent_stmt = null;
      }
      catch(Exception ex){}
    }
    catch (SQLException ex)
    {
      // The statement is null if prepareCall itself failed. The resulting NullPointerException is
      // swallowed, so the original SQLException is still the one wrapped and thrown.
      try {
        alterAgent_stmt.close();
        alterAgent_stmt = null;
      }
      catch( Exception e1){}

      throw new AQjmsException(ex);
    }
    // The exit trace is reached only on success; a failure leaves an entry trace with no exit.
    AQjmsOracleDebug.trace(4, methodName,
      "exit");
  }

  /**
   *   Removes the Agent from the OracleAQ server's address list.
   *   The Agent is no longer registered for use in the OracleAQ server.
   *   @param agentName        Name of the agent to be removed
   *
   *   @exception  JMSException
   *    when exception occurs while accessing the database
   *    when dbms_aqadm.drop_aq_agent returns an error
   *
   */
  public void dropAQAgent(String agentName) throws JMSException
  {
    CallableStatement dropAgent_stmt = null;
    String stmt = null;

    final String methodName = "AQjmsSession.dropAQAgent";
    
    AQjmsOracleDebug.trace(4, methodName,
      "entry"); 

    if ( agentName == null)
      AQjmsError.throwEx(229, "agentName");

    try
    {
        // use PLSQL block to execute DBMS_AQADM.DROP_AQ_AGENT
        stmt =  "begin dbms_aqadm.drop_aq_agent(agent_name=> ? ); end;";

        dropAgent_stmt = getDBConnection().prepareCall (stmt);

        dropAgent_stmt.setString(1, agentName);
        dropAgent_stmt.execute();

        try {
          dropAgent_stmt.close();
          dropAgent_stmt = null;
        }
        catch(Exception ex){}
     }
      catch (SQLException ex)
      {

        try {
          dropAgent_stmt.close();
          dropAgent_stmt = null;
        }
        catch( Exception e1){}

          throw new AQjmsException(ex);
      }
    AQjmsOracleDebug.trace(4, methodName,
      "exit");
  }

  /**
	   *   Grants the agent identified by agentName access to the database user
	   *   identified by dbUserName.
	   *   @param agentName        Name of the agent
	   *   @param dbUserName       Database user-id
	   *
	   *   @exception  JMSException
	   *    when exception occurs while accessing the database
	   *    when dbms_aqadm.enable_db_access returns an error
	   *
	   */
  public void enableDBAccess(String agentName, String dbUserName) throws JMSException
  {
    CallableStatement enableDBaccess_stmt = null;
    String stmt = null;

    final String methodName = "AQjmsSession.enableDBAccess";
    
    AQjmsOracleDebug.trace(4, methodName,
      "entry"); 

    if ( agentName == null)
      AQjmsError.throwEx(229, "agentName");

    if ( dbUserName == null)
         AQjmsError.throwEx(229, "dbUserName");
    try
    {
        // use PLSQL block to execute DBMS_AQADM.ENABLE_DB_ACCESS
        stmt =  "begin dbms_aqadm.enable_db_access(agent_name=> ?, db_username => ? ); end;";

        enableDBaccess_stmt = getDBConnection().prepareCall (stmt);

        enableDBaccess_stmt.setString(1, agentName);
        enableDBaccess_stmt.setString(2, dbUserName);
        enableDBaccess_stmt.execute();

        try {
          enableDBaccess_stmt.close();
          enableDBaccess_stmt = null;
        }
        catch(Exception ex){}
    }
      catch (SQLException ex)
      {
        try {
          enableDBaccess_stmt.close();
          enableDBaccess_stmt = null;
        }
        catch( Exception e1){}

          throw new AQjmsException(ex);
      }
    AQjmsOracleDebug.trace(4, methodName,
      "exit");
  }

  /**
   * <br> Drop the ability of the agent identified by agentName to perform
   * <br> enqueue and dequeue operations on the database user identified by
   * <br> dbUserName.
   * <br>
   * <br>
   * @param agentName   name of the agent whose database access is revoked.
   * @param dbUserName  the database login user name.
   *
   * @exception  JMSException
   *    when exception occurs while accessing the database
   *    when dbms_aqadm.disable_db_access returns an error
   *
   */
  public void disableDBAccess(String agentName, String dbUserName) throws JMSException
  {
    CallableStatement disableDBAccess_stmt        = null;
    String stmt       = null;

    final String methodName = "AQjmsSession.disableDBAccess";
    
    AQjmsOracleDebug.trace(4, methodName,
      "entry"); 

    if ( agentName == null)
      AQjmsError.throwEx(229, "agentName");

    if ( dbUserName == null)
      AQjmsError.throwEx(229, "dbUserName");

    try
    {
        // use PLSQL block to execute DBMS_AQADM.DISABLE_DB_ACCESS
        stmt =  "begin dbms_aqadm.disable_db_access(agent_name=> ?, db_username => ? ); end;";

        disableDBAccess_stmt = getDBConnection().prepareCall (stmt);

        disableDBAccess_stmt.setString(1, agentName);
        disableDBAccess_stmt.setString(2, dbUserName);
        disableDBAccess_stmt.execute();

        try {
          disableDBAccess_stmt.close();
          disableDBAccess_stmt = null;
        }
        catch(Exception ex){}
    }
      catch (SQLException ex)
      {
        try {
          disableDBAccess_stmt.close();
          disableDBAccess_stmt = null;
        }
        catch( Exception e1){}

        throw new AQjmsException(ex);
      }
    AQjmsOracleDebug.trace(4, methodName,
      "exit");
  }

  public boolean isDeqStmtCachingEnabled() 
  {
        return(this.cache_deq_stmt);
  }

  public void setDeqStmtCachingFlag(boolean flag)
  {
      this.cache_deq_stmt = flag;
  }

  /**
   * Binds an agent through dbms_aq.bind_agent, passing it as a SYS.AQ$_AGENT object. The statement
   * is cached in bind_stmt and reused on later calls.
   */
  public void bindAgent(AQjmsAgent agent, String certlocation) throws JMSException
  {
    Map    map = null;

    // This local shadows the db_conn field for the rest of the method.
    Connection db_conn  = getDBConnection();

    // The connection is fetched before the null check, so a missing agent is reported only after
    // getDBConnection() has run.
    if (agent == null)
        AQjmsError.throwEx(105);

    try
    {
        String name=agent.getName();
        String address=agent.getAddress();
        int protocol=agent.getProtocol();

        // map SYS.AQ$_AGENT in oracle object mode
        try{
           // A failure to read the type map is reported as error 112.
           map = db_conn.getTypeMap();
        }
        catch (Exception ex) {
          AQjmsError.throwEx(112, ex);
        }

        try {
                  // Maps SYS.AQ$_AGENT to AQOracleAgent so the object bound below converts as a
                  // STRUCT. A failure to load or register the class is reported as error 146.
                  map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
        }
        catch (Exception ex) {
          AQjmsError.throwEx(146, ex);
        }

        // create an agent oracle object and send it to bind
        AQOracleAgent agent_o = new AQOracleAgent( name,address,protocol);

      
        // On reuse, only the old bind values are cleared. The statement text never changes once
        // prepared.
        if (bind_stmt != null)
          bind_stmt.clearParameters();
        else
          bind_stmt = db_conn.prepareCall ( "begin dbms_aq.bind_agent(agent=>?, certificate_location=>?); end;");

        // Parameter 1 is the agent object and parameter 2 is the certificate location.
        bind_stmt.setObject(1, agent_o, OracleTypes.STRUCT);
        bind_stmt.setString(2, certlocation);
        bind_stmt.execute();
      }
      catch (SQLException exe)
      {
        // After a SQL failure the cached statement is closed and dropped, so the next call
        // prepares a new one. If prepareCall itself failed, close() throws on null and the
        // exception is swallowed.
        try {
          bind_stmt.close();
        }
        catch( Exception e1){}
        bind_stmt = null;
          
        throw new AQjmsException(exe); 
      }
  }

  /**
   * Counterpart of bindAgent that uses dbms_aq.unbind_agent. It registers the same type mapping
   * and caches its statement in ubnd_stmt.
   */
  public void unbindAgent(AQjmsAgent agent) throws JMSException
  {
    Map    map = null;

    Connection db_conn  = getDBConnection();

    if (agent == null)
        AQjmsError.throwEx(105);

    try
    {
        String name=agent.getName();
        String address=agent.getAddress();
        int protocol=agent.getProtocol();

        // map SYS.AQ$_AGENT in oracle object mode
        try{
           map = db_conn.getTypeMap();
        }
        catch (Exception ex) {
          AQjmsError.throwEx(112, ex);
        }

        try {
                  map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
        }
        catch (Exception ex) {
          AQjmsError.throwEx(146, ex);
        }

        // create an agent oracle object and send it to unbind
        AQOracleAgent agent_o = new AQOracleAgent( name,address,protocol);

        // Reused like bind_stmt; only the single agent parameter is bound.
        if (ubnd_stmt != null)
          ubnd_stmt.clearParameters();
        else
          ubnd_stmt = db_conn.prepareCall ( "begin dbms_aq.unbind_agent(agent=>?); end;");

        ubnd_stmt.setObject(1, agent_o, OracleTypes.STRUCT);
        ubnd_stmt.execute();

    }
    catch (SQLException exe)
    {
      // Closed and nulled on failure so the next call starts with a freshly prepared statement.
      try {
        ubnd_stmt.close();
      }
      catch( Exception e1){}
      ubnd_stmt = null;
        
      throw new AQjmsException(exe); 
    }
  }


  // get the text message enqueue statement
  OracleCallableStatement getTextStmt() throws SQLException
  {
    // Every single-message getter follows the same pattern. The first call prepares the text
    // chosen by dbversion, and later calls clear the parameters and return the same object.
    // Callers must bind all parameters again each time.
    final String stmtName = "getTextStmt";
	if (st_text == null)
    {
      String stmt = AQjmsInterOp.getEnquTextMsgStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_text statement: "+stmt);
      st_text = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_text.clearParameters();

    return st_text;
  }

  // get the MapMessage enqueue statement
  OracleCallableStatement getMapStmt() throws SQLException
  {
    final String stmtName = "getMapStmt";
	if (st_map == null)
    {
      String stmt = AQjmsInterOp.getEnquMapMsgStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_map statement: "+stmt);
      st_map = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_map.clearParameters();

    return st_map;
  }

  // get the StreamMessage enqueue statement
  OracleCallableStatement getStreamStmt() throws SQLException
  {
    final String stmtName = "getStreamStmt";
	if (st_stream == null)
    {
      String stmt = AQjmsInterOp.getEnquStreamMsgStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_stream statement: "+stmt);
      st_stream = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_stream.clearParameters();

    return st_stream;
  }

  // get the BytesMessage enqueue statement
  OracleCallableStatement getBytesStmt() throws SQLException
  {
    final String stmtName = "getBytesStmt";
	if (st_bytes == null)
    {
      String stmt = AQjmsInterOp.getEnquBytesMsgStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_bytes statement: "+stmt);
      st_bytes = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_bytes.clearParameters();

    return st_bytes;
  }
  // get the ObjectMessage enqueue statement
  OracleCallableStatement getObjectStmt() throws SQLException
  {
    final String stmtName = "getObjectStmt";
	if (st_object == null)
    {
      String stmt = AQjmsInterOp.getEnquObjectMsgStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_object statement: "+stmt);
      st_object = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_object.clearParameters();

    return st_object;
  }

  // get the adt statement
  OracleCallableStatement getAdtStmt() throws SQLException
  {
    final String stmtName = "getAdtStmt";
	if (st_adt == null)
    {
      String stmt = AQjmsInterOp.getEnquAdtStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_adt statement: "+stmt);
      st_adt = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_adt.clearParameters();

    return st_adt;
  }

  // get the adt no-recipient-list statement
  OracleCallableStatement getAdtNoRecplStmt() throws SQLException
  {
    final String stmtName = "getAdtNoRecplStmt";
	if (st_adt_rep == null)
    {
      String stmt = AQjmsInterOp.getEnquAdtNoRecplStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"enqueue_adt_norecpl statement: "+stmt);
      st_adt_rep = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      st_adt_rep.clearParameters();

    return st_adt_rep;
  }

  // get the enqueue statement for the particular message
  // type
  OracleCallableStatement getEnqueueStmt(Message message) throws SQLException
  {
    // Only the five JMS message classes are matched. Any other message returns null, and the
    // caller must handle that.
    if (message instanceof AQjmsTextMessage)
      return getTextStmt();
    else
    if (message instanceof AQjmsBytesMessage)
      return getBytesStmt();
    else
    if (message instanceof AQjmsStreamMessage)
      return getStreamStmt();
    else
    if (message instanceof AQjmsMapMessage)
      return getMapStmt();
    else
    if (message instanceof AQjmsObjectMessage)
      return getObjectStmt();
    else
      return null;
  }
  
  // get the dequeue statement
  OracleCallableStatement getDequeueStmt() throws SQLException
  {
    final String stmtName = "getDequeueStmt";
	// Cached like the enqueue statements. The dequeue text also depends on dbversion at the time
	// of the first call.
	if (deq_stmt == null)
    {
      String stmt = AQjmsInterOp.getDequeueStmtByVersion(dbversion);
      AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName,
		"dequeue statement: "+stmt);
      deq_stmt = (OracleCallableStatement)db_conn.prepareCall(stmt);
    }
    else
      deq_stmt.clearParameters();

    return deq_stmt;
  }

  // get the array enqueue statement
  OracleCallableStatement getArrayEnqueueStmt(String payload_type_name) throws SQLException
  {

    // Returns the cached array enqueue statement for one of six JMS payload types, or null for any
    // other name. A null payload_type_name throws NullPointerException.
    final String stmtName = "getArrayEnqueueStmt: ";

    String stmt;

    // Identify the package where the array enqueue stored procedures have been stored
    String pkgName = (is19compatible() ? "dbms_aqjms." : "dbms_aqjms_internal.");
 
    AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName+"pkgName: ", pkgName);

    // Use the appropriate procedure of the package for this message type
    if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
    {
      if (st_array_enqueue == null)
      {
        // There are 11 placeholders, bound by position: 1 queue_name, 2 messages, 3 num_messages,
        // 4 message_props, 5 visibility, 6 relative_msgid, 7 sequence_deviation, 8 transformation,
        // 9 msgids, 10 errors, 11 num_enqueued. All six enqueue variants share this order, so
        // callers can bind them the same way.
        stmt = "begin "+pkgName+"aq$_jms_enqueue_messages( queue_name => ?, messages => ?, num_messages => ?, "+
             "message_props => ?, visibility => ?, relative_msgid => ?, "+ 
             "sequence_deviation => ?, transformation => ?, msgids => ?, "+
             "errors => ?, num_enqueued => ? ); end; ";
        st_array_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_enqueue.clearParameters();
      
      return st_array_enqueue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
    {
      if (st_array_text_enqueue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_enqueue_text_messages( queue_name => ?, messages => ?, num_messages => ?, "+
               "message_props => ?, visibility => ?, relative_msgid => ?, "+
               "sequence_deviation => ?, transformation => ?, msgids => ?, "+
               "errors => ?, num_enqueued => ? ); end; ";
        st_array_text_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_text_enqueue.clearParameters();
      
      return st_array_text_enqueue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
    {
      if (st_array_bytes_enqueue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_enqueue_bytes_messages( queue_name => ?, messages => ?, num_messages => ?, "+
             "message_props => ?, visibility => ?, relative_msgid => ?, "+
             "sequence_deviation => ?, transformation => ?, msgids => ?, "+
             "errors => ?, num_enqueued => ? ); end; ";
        st_array_bytes_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_bytes_enqueue.clearParameters();
      
      return st_array_bytes_enqueue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
    {
      if (st_array_stream_enqueue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_enqueue_str_messages( queue_name => ?, messages => ?, num_messages => ?, "+
             "message_props => ?, visibility => ?, relative_msgid => ?, "+
             "sequence_deviation => ?, transformation => ?, msgids => ?, "+
             "errors => ?, num_enqueued => ? ); end; ";
        st_array_stream_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_stream_enqueue.clearParameters();
      
      return st_array_stream_enqueue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
    {
      if (st_array_map_enqueue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_enqueue_map_messages( queue_name => ?, messages => ?, num_messages => ?, "+
             "message_props => ?, visibility => ?, relative_msgid => ?, "+
             "sequence_deviation => ?, transformation => ?, msgids => ?, "+
             "errors => ?, num_enqueued => ? ); end; ";
        st_array_map_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_map_enqueue.clearParameters();
      
      return st_array_map_enqueue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
    {
      if (st_array_object_enqueue == null)
      {
        stmt = "begin "+pkgName+
               "aq$_jms_enqueue_obj_messages( queue_name => ?, messages => ?, num_messages => ?, "+
               "message_props => ?, visibility => ?, relative_msgid => ?, "+ 
               "sequence_deviation => ?, transformation => ?, msgids => ?, "+ 
               "errors => ?, num_enqueued => ? ); end; ";
        st_array_object_enqueue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_object_enqueue.clearParameters();
      
      return st_array_object_enqueue;
    }
    else
    {
      // Unknown payload types get no statement. Nothing is cached for them.
      return null;
    }
  }

  // get the array dequeue statement
  OracleCallableStatement getArrayDequeueStmt(String payload_type_name) throws SQLException
  {

    // Dequeue counterpart of getArrayEnqueueStmt. It uses the same package choice, the same six
    // type names, and the same null result for anything else.
    final String stmtName = "getArrayDequeueStmt: ";

    String stmt;

    // Identify the package where the array dequeue stored procedures have been stored
    String pkgName = (is19compatible() ? "dbms_aqjms." : "dbms_aqjms_internal.");
 
    AQjmsOracleDebug.trace(5, "AQjmsSession."+stmtName+"pkgName: ", pkgName);

    // Use the appropriate procedure of the package for this message type
    if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
    {
      if (st_array_dequeue == null)
      {
        // There are 15 placeholders, bound by position: 1 queue_name, 2 num_messages, 3
        // consumer_name, 4 dequeue_mode, 5 navigation, 6 visibility, 7 wait, 8 correlation, 9
        // deq_condition, 10 signature, 11 transformation, 12 message_props, 13 messages, 14
        // msgids, 15 num_dequeued. Every dequeue variant keeps this order.
        stmt = "begin "+pkgName+"aq$_jms_dequeue_messages( queue_name => ?, num_messages => ?, consumer_name => ?, "+
               "dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_dequeue.clearParameters();
      
      return st_array_dequeue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
    {
      if (st_array_text_dequeue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_dequeue_text_messages( queue_name => ?, num_messages => ?, consumer_name => ?, "+
               "dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_text_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_text_dequeue.clearParameters();
      
      return st_array_text_dequeue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
    {
      if (st_array_bytes_dequeue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_dequeue_bytes_messages( queue_name => ?, num_messages => ?, "+
               "consumer_name => ?, dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_bytes_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_bytes_dequeue.clearParameters();
      
      return st_array_bytes_dequeue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
    {
      if (st_array_stream_dequeue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_dequeue_stream_messages( queue_name => ?, num_messages => ?, "+
               "consumer_name => ?, dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_stream_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_stream_dequeue.clearParameters();
      
      return st_array_stream_dequeue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
    {
      if (st_array_map_dequeue == null)
      {
        stmt = "begin "+pkgName+"aq$_jms_dequeue_map_messages( queue_name => ?, num_messages => ?, "+
               "consumer_name => ?, dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_map_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_map_dequeue.clearParameters();
      
      return st_array_map_dequeue;
    }
    else if (payload_type_name.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
    {
      if (st_array_object_dequeue == null)
      {
        stmt = "begin "+pkgName+
               "aq$_jms_dequeue_object_messages( queue_name => ?, num_messages => ?, "+
               "consumer_name => ?, dequeue_mode => ?, navigation => ?, visibility => ?, "+
               "wait => ?, correlation => ?, deq_condition => ?, "+
               "signature => ?, transformation => ?, "+
               "message_props => ?, messages => ?, msgids => ?, num_dequeued => ? ); end; ";
        st_array_object_dequeue = (OracleCallableStatement)db_conn.prepareCall(stmt);
      }
      else
        st_array_object_dequeue.clearParameters();
      
      return st_array_object_dequeue;
    }
    else
    {
      // As with enqueue, an unrecognised payload type returns null without preparing anything.
      return null;
    }
  }

  //------------------------------------------------------------------------

  /**
   * destroyStmt - clears the cached field holding the statement and closes it.
   * Statements that are not cached by this session are left open.
   *
   * @param inst	the Statement.
   */
  void destroyStmt(OracleCallableStatement inst)
  {
    // A null statement is ignored, so callers may pass a field that was never prepared.
    if (inst == null) return;

    // Matching is by identity against the cached fields only. A statement held in none of them is
    // neither cleared nor closed, and stays the caller's to close.
    boolean handled = false;
    if (inst == st_text)
    {
      st_text = null;
      handled = true;
    }
    else if (inst == st_map)
    {
      st_map = null;
      handled = true;
    }
    else if (inst == st_bytes)
    {
      st_bytes = null;
      handled = true;
    }
    else if (inst == st_stream)
    {
      st_stream = null;
      handled = true;
    }
    else if (inst == st_object)
    {
      st_object = null;
      handled = true;
    }
    else if (inst == st_adt)
    {
      st_adt = null;
      handled = true;
    }
    else if (inst == st_adt_rep)
    {
      st_adt_rep = null;
      handled = true;
    }
    else if (inst == deq_stmt)
    {
      deq_stmt = null;
      handled = true;
    }
    else if (inst == st_array_enqueue)
    {
      st_array_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_text_enqueue)
    {
      st_array_text_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_bytes_enqueue)
    {
      st_array_bytes_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_stream_enqueue)
    {
      st_array_stream_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_map_enqueue)
    {
      st_array_map_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_object_enqueue)
    {
      st_array_object_enqueue = null;
      handled = true;
    }
    else if (inst == st_array_dequeue)
    {
      st_array_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_text_dequeue)
    {
      st_array_text_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_bytes_dequeue)
    {
      st_array_bytes_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_stream_dequeue)
    {
      st_array_stream_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_map_dequeue)
    {
      st_array_map_dequeue = null;
      handled = true;
    }
    else if (inst == st_array_object_dequeue)
    {
      st_array_object_dequeue = null;
      handled = true;
    }
    // The matching field is set to null before close is called, so even a failing close leaves no
    // stale cached reference behind.
    if (handled)
    {

      // Close failures are swallowed; the cache slot is already empty at this point.
      try
      { inst.close(); } catch (Throwable t) 
      { 
      }
    }
  }
     //--------------------------------------------------------------------------------------

  /**
   * getOCIHandles - Get the OCIEnv Handle, OCIError Handle, OCISvcCtx Handle from the JDBC
   * driver's connection, and store them in the oci_handles[] array. Make a native AQ call 
   * to initialize the Native library.
   * 
   * @return the OCI handles, or null when OCI is not used
   * @exception JMSException
   */
  protected long[] getOCIHandles() throws JMSException
  {
    long[] retVal = null;
    long oih=0, oeh=0, sch=0; 

    // Use OCI only with the 'oci' or 'oci8' driver when OCI AQ and the
    // native path are enabled
    String drv = getDriver();

        // The native path needs all three: an 'oci' or 'oci8' driver name in any case, OCI AQ
        // enabled in AQDriverManager, and the native path constant. Otherwise this returns null
        // and leaves oci_handles and the AQ context as they are.
        if ((drv.equalsIgnoreCase("oci8") || drv.equalsIgnoreCase("oci")) 
					&& AQDriverManager.isOciAQEnabled() 
                                        && AQjmsConstants.OCI_NATIVE_PATH)
	{
	  Properties dbProps = new Properties();

	  Connection ourDBConnection = getOurDBConnection();

	  try
	  {
		// Don't do it again & again
		if (loaded_library == false)
		{

			String os = AQjmsUtil.getSystemProperty( "os.name" ); 
			//
			// Load the library based on platform etc.
			//
			String libName = null;
			// System.loadLibrary maps the bare name to the platform file name, for example "oci"
			// to oci.dll on Windows and "clntsh" to libclntsh.dylib on macOS.
			if ( os.toUpperCase().startsWith( "WINDOWS" ) ) libName = "oci";

			else {
				if ( os.equalsIgnoreCase( "OpenVMS" ) ) libName = "libclntsh";
				
				
				else if ( os.toUpperCase().startsWith( "MAC OS" ) )  
				  libName = "clntsh";
				
			}

			if (libName != null) {
				final String finalLibName = libName;
				
				
				// doPrivileged lets the load run with this code's own permissions when a security
				// manager is present, whatever the caller's permissions are.
				AccessController.doPrivileged(new PrivilegedAction() { 
						public Object run() {
							System.loadLibrary(finalLibName);
							return null;
						}
					});
				
				loaded_library = true;
			}
		}
	  }
	  catch (Exception e)// If this call failed
	  {
			// A failed load (UnsatisfiedLinkError is an Error) is only traced. The method still
			// goes on to fetch the handles.
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.loadLibrary excp:", e);
	  }
          catch (Error le)// If this call failed
	  {
			AQjmsOracleDebug.traceErr(3, "AQjmsSession.loadLibrary error:", le);
	  }

	  try {
	    // The handles come from the driver's internal connection. Any failure here is reported
	    // through AQjmsError with code 122.
	    dbProps = ((oracle.jdbc.internal.OracleConnection) ourDBConnection).getOCIHandles();
	  }
	  catch (Exception ex){
		  AQjmsError.throwEx(122, "Properties Not Found",ex);   }


	  AQjmsOracleDebug.trace(5, "AQjmsSession.getOCIHandles():", 
					"Got DBAccess properties ");

	  // All three properties must be present and numeric. Long.parseLong throws
	  // NumberFormatException on a missing (null) or non-numeric value.
	  oih = Long.parseLong(dbProps.getProperty("OCIEnvHandle"));
	  oeh = Long.parseLong(dbProps.getProperty("OCIErrHandle"));
	  sch = Long.parseLong(dbProps.getProperty("OCISvcCtxHandle"));

	  // oci_handles starts as three zeros. When the driver returns the same three handles as last
	  // time, the existing AQ context is reused and no native init is done.
	  if (oih == oci_handles[0] && oeh==oci_handles[1] && sch == oci_handles[2])
	    retVal = oci_handles;
	  else
	    { // re-init
	      // The old context must be freed before the array is overwritten, because freeOCIHandles
	      // passes oci_handles to ocifrctx and needs the old handles still in place.
	      freeOCIHandles();
      
	      oci_handles[0] = oih;
	      oci_handles[1] = oeh;
	      oci_handles[2] = sch;
	      AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():", "(Re)got oci handles ");
	      retVal = oci_handles;

		  // The native trace index comes from the thread name after its first 7 characters. For
		  // example, "Thread-12" gives "12" and tIndex 12. A name shorter than 7 characters or
		  // with a non-numeric tail leaves tIndex at 0.
		  String tName = Thread.currentThread().getName();
		  int tIndex = 0; 
		  try {
			  AQjmsOracleDebug.println("Tname.substring:"+tName.substring(7)   + "::");
			  tIndex = Integer.parseInt(tName.substring(7));  
		  }
		  catch (Exception ex) {  }



	      // now init the AQ context 
	      
	    try
	    {
	    // If ociinit fails, oci_handles already holds the new handles while oci_aq_cntxt stays 0,
	    // so hasOciAQContext() reports false.
	    oci_aq_cntxt =  ociinit(oci_handles, AQjmsOracleDebug.getTraceLevel(), tIndex,
		                    toUseTempLobs(), dbversion, db_max_bytes, getClientRatio());
	    }
	    catch (Exception ee) {
	      AQjmsError.throwEx(122, "OCI Init failed!", ee);}

	    AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():", 
				   "(Re)initialized AQ context");

	    }
	}
      return retVal;
  }

  //------------------------------------------------------------------------
  /**
   * Sets the multi_retry flag on the server for queue and topic sessions
   * when the database supports generic messages.
   */
  private void setMultiRetry() throws JMSException
  {
    // do only for q & ps sessions
    if (((sess_type==20) || (sess_type==30)) 
	    && hasGenMsgSupport())
    {
	    String plsStr = null;
		CallableStatement st = null;

	    try
	    {
		    plsStr = "{call dbms_aqin.set_multi_retry(TRUE)}";
		    st = db_conn.prepareCall(plsStr);
		    st.execute(plsStr);

	      	    AQjmsOracleDebug.trace(3, "AQjmsSession.setMultiRetry", "setting the " +
				    "multi_retry flag to true");
	    }
	    catch (SQLException ex) {
	      	    AQjmsOracleDebug.traceEx(3, "AQjmsSession.setMultiRetry", ex);
		    throw new AQjmsException(ex);
	    }
	    finally
	    {
		// Close errors are swallowed so they cannot replace the SQLException already being
		// rethrown.
		try
		{ if (st != null) st.close(); } catch (Throwable t) { }
	    }

    }
  }

  //----------------------------------------------------------------------------
  // Sets the dequeue sort flag on the server; does nothing before 11g
  
  private void enableEventForMsgOrder() throws JMSException {
      // Sessions against databases older than 11 leave the dequeue sort flag unset.
      if(is11compatible()) {
	    String plsStr = null;
		CallableStatement st = null;
	
try {
	  plsStr = "{call dbms_aqin.set_deq_sort(TRUE)}";
	st = db_conn.prepareCall(plsStr);
	  st.execute(plsStr);

 	AQjmsOracleDebug.trace(3, "AQjmsSession." +
	      						"enableEventForMsgOrder", "setting the multi_retry flag to true");
	    }
	    catch (SQLException ex) {
	      	AQjmsOracleDebug.traceEx(3, "AQjmsSession." +
	      						"enableEventForMsgOrder", ex);
		    throw new AQjmsException(ex);
	    }
	    finally
	    {
		try
		{ if (st != null) st.close(); } catch (Throwable t) { }
	    }
	}
  }

      // Getters of the oci service and error handles
      //----------------------------------------------------------------------------

  private long getOCIServiceHandle() 
  {
    // Index layout, as filled in getOCIHandles: 0 is the environment handle, 1 the error handle, 2
    // the service context handle.
    return oci_handles[2];
  }

  //----------------------------------------------------------------------------

  private long getOCIErrorHandle() 
  {
    return oci_handles[1];
  }

  //------------------------------------------------------------------------
   /**
    * Free the AQ Context in oci
    */
  void freeOCIHandles() throws JMSException
  {
    // The native free happens only while a context exists.
    if (oci_aq_cntxt != 0)
    {
	  Properties prop2 = null;
	  try {
		  Connection ourDBConnection = getOurDBConnection();
		  // Returning here skips the reset at the end, so oci_aq_cntxt keeps its value when the
		  // connection is already closed.
		  if (ourDBConnection.isClosed()) return;

	    prop2 =  ((oracle.jdbc.internal.OracleConnection) ourDBConnection).getDBAccessProperties();
	  }
	  catch (Exception ex){
		  AQjmsError.throwEx(122, "Properties Not Found",ex);}

	  // With no access properties the native free is skipped, but the context is still zeroed
	  // below.
	  if (prop2 != null)
	  {
	  try 
	    { ocifrctx(oci_handles, oci_aq_cntxt, AQjmsOracleDebug.getTraceLevel());  }
	  catch (Exception ex)
	    { 
	      AQjmsOracleDebug.traceEx(3, "freeOCIHandles excp:", ex);
		  AQjmsError.throwEx(122, "Freeing OCI handles",ex);
	   }

	  AQjmsOracleDebug.trace(3, "AQjmsSession.freeOCIHandles():", 
				     "Freed AQ context");
	  }
    } // END - if (!= 0) - no need to do it multiple times
    
    // Zeroing makes repeated calls do nothing and lets hasOciAQContext() report false.
    oci_aq_cntxt = 0;
  }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 8.2
   *
   * @return boolean true when the database version compatible with 8.2.
   */
  boolean is82compatible()
  { return AQjmsInterOp.is82compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 9.2
   *
   * @return boolean true when the database version compatible with 9.2.
   */
  boolean is92compatible()
  { return AQjmsInterOp.is92compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 10.0
   *
   * @return boolean true when the database version compatible with 10.0.
   */
  boolean is10compatible()
  { return AQjmsInterOp.is10compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 10.2
   *
   * @return boolean true when the database version compatible with 10.2.
   */
  boolean is102compatible()
  { return AQjmsInterOp.is102compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 11.0
   *
   * @return boolean true when the database version compatible with 11.0.
   */
  boolean is11compatible()
  { return AQjmsInterOp.is11compatible(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to 11.2
   *
   * @return boolean true when the database version compatible with 11.2.
   */
  boolean is112compatible()
  { return AQjmsInterOp.is112compatible(dbversion); }

  /**
   * Whether the database version is compatible to 12.1
   *
   * @return boolean true when the database version compatible with 12.1.
   */
  boolean is121compatible()
  { return AQjmsInterOp.is121compatible(dbversion); }


  /**
   * Whether the database version is compatible to 12.2
   *
   * @return boolean true when the database version compatible with 12.2.
   */
  boolean is122compatible()
  { return AQjmsInterOp.is122compatible(dbversion); }

  /**
   * Whether the database version is compatible to 19
   *
   * @return boolean true when the database version compatible with 19.
   */
  boolean is19compatible()
  { return AQjmsInterOp.is19compatible(dbversion); }


  //------------------------------------------------------------------------
  /**
   * Whether the database version is compatible to oracle 10g to use temp lobs
   * and to honor the use lob property. so instead of doing these in several places,
   * define one wrapper method.
   *
   * @return boolean true when use temp lobs,
   */
  boolean toUseTempLobs()
  { return (is10compatible() && jms_conn.isUseTempLobs()); }

  //------------------------------------------------------------------------
  /**
   * Returns the database version
   *
   * @return short
   */
  short getDBVersion()
  { return dbversion; }

  //------------------------------------------------------------------------
  /**
   * Whether the db has support for generic message format
   *
   * @return boolean true when DB supports the generic message format.
   */
  boolean hasGenMsgSupport()
  { return AQjmsInterOp.hasGenMsgSupport(dbversion); }

  //------------------------------------------------------------------------
  /**
   * Whether the session has OCI AQ context.
   *
   *@return boolean true when the AQ OCI context has been initialized.
   */
  public boolean hasOciAQContext()
  { return oci_aq_cntxt != 0; }

  //------------------------------------------------------------------------
  /**
   * Returns the driver type
   *
   * @return String driver type
   */
  String getDriver()
  { return jms_conn.getDriver(); }

  //------------------------------------------------------------------------
  /**
   * removeConsumer - Removes a consumer from the list of current consumers
   *   (called from the consumer's close function), and close nondurable subscription.
   *  
   * @param cons    consumer
   */
  public synchronized void removeConsumer(AQjmsConsumer cons)
  {
    // dest_type 20 marks a topic consumer, as set in createConsumer. Only nondurable topic
    // subscriptions need removing on the server; durable ones and queue consumers outlive the
    // consumer object.
    if (cons.dest_type == 20 && !cons.isDurable())
    {
	try
	{
	    AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
				   "Before removing nondurable subscriber "+cons.cons_name);

	    // With AQ nondurable subscribers, sharded-queue subscribers are removed at once, and
	    // removal of the others is put off while the session is closing and a client session GUID
	    // is set.
	    if (AQjmsConstants.useAQNondurableSubscriber() && cons.cons_dest.isSharded())  // sharded queue subscriber
		removeAQNondurableSubscriberSQ(cons.cons_dest, cons.cons_name);
	    else if (AQjmsConstants.useAQNondurableSubscriber() && clientSessionGUID != null && 
		  isClosing())
	    {
		 // removal of the subscriber on the server is delayed
		 AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
			 "Delay removing nondurable subscriber "+cons.cons_name
			 +" on server ");
	    }
	    else
	    {
	      // Otherwise the subscriber is removed now by its agent name: an AQ nondurable one, or,
	      // without them, a durable one under a generated name.
	      AQjmsAgent the_agent = new AQjmsAgent();
	      the_agent.setName(cons.cons_name);
	      removeSubscriber(cons.cons_dest, the_agent);
	    }
	    AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", 
				   "End removing nondurable subscriber "+cons.cons_name);
	}
	catch (Exception e0)
	{ AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeConsumer", e0);  }
    }

    cons.disableConsumerExceptionListener();
    // cons_list holds each consumer as both key and value, so removing by the consumer itself
    // works.
    cons_list.remove(cons);

  }
    
  //------------------------------------------------------------------------
  /**
   * disableConsumerExceptionListenerForQ
   * 
   * @param queuename the name of the queue that the EL is tied to
   *
   */
  void disableConsumerExceptionListenerForQ(String queuename)
  {
        // Now remove all consumer's ExceptionListeners
      Enumeration e = cons_list.elements();
      AQjmsConsumer cons;
      
      while(e.hasMoreElements())
      {     
          cons = (AQjmsConsumer) e.nextElement();

          // Exact, case-sensitive match against the destination's complete name.
          if (cons.cons_dest.getCompleteName().equals(queuename))
          {
              cons.disableConsumerExceptionListener();
          }
      }
  }

  //------------------------------------------------------------------------
  /**
   *   Prints a message when this session is garbage collected
   */
  public void finalize()
  {
    AQjmsOracleDebug.println("AQjmsSession.finalize");
  }

  //------------------------------------------------------------------------
  /**
   * getAQOwner - Gets the owner part of a input destination name
   * @param destName  the destination name
   * @return owner part of the input destination name. If it has no owner part, it returns the 
   *   default user name
   * @exception JMSException
   */
  private String getAQOwner(String destName) throws JMSException
  {
    // A name without a dot gets the connected user as owner. For example, "SCOTT.Q1" gives owner
    // "SCOTT", and "Q1" gives the current user. Only the first dot splits: "A.B.C" gives owner
    // "A".
    if (destName.indexOf('.') == -1)
    {
      try
      { return getDBConnection().getMetaData().getUserName(); }
      catch (SQLException se)
      { throw new AQjmsException(se); }
    }
    else
      return destName.substring(0, destName.indexOf('.'));
  }

  //------------------------------------------------------------------------
  /**
   * getAQName - Gets the queue name part of a AQ destination
   * @param destName   the destination name
   * @return the queue name part of the input destination name.
   */
  private String getAQName(String destName)
  {
    // Counterpart of getAQOwner: "SCOTT.Q1" gives "Q1", and "A.B.C" gives "B.C".
    if (destName.indexOf('.') == -1)
      return destName;
    else
      return destName.substring(1+destName.indexOf('.')); 
  }

  //------------------------------------------------------------------------
  /**
   * Return max. length of a non-durable subscriber name.
   *
   * @return the max. number of characters
   */
  private int getMaxSubscriberNameLen() {

    // 12.2 and later allow 128 characters; earlier releases allow 30.
    if (is122compatible())
    // use max length for Oracle v12.2
      return 128;
    else
    // use max length for Oracle v12.1 and prior
      return 30;

  }
 
  //------------------------------------------------------------------------
  /**
   * getTempName - Gets a AQ-allowed temporary queue or topic name
   * @return the name of the temporary Queue or Topic
   * @exception JMSException
   */
  private String getTempName() throws JMSException
  {
    String clientCode = jms_conn.getConnectionID();
    int count = jms_conn.getTempCount(); 
    // For example, count 5 and connection ID "ABC" give "TMPQ_5_ABC". The count comes before the
    // ID, so truncation by callers cuts the ID first.
    return "TMPQ_"+count+"_"+clientCode;
  }

  //------------------------------------------------------------------------
  /**
   * getSubsName - Gets a AQ-allowed non-durable subscriber name
   * @return the name of the subscriber
   * @exception JMSException
   */
  private String getSubsName() throws JMSException
  {
    String clientCode = jms_conn.getConnectionID();
    int count = jms_conn.getTempCount(); 
    // Fixed at 30 characters regardless of database version. A long connection ID loses its tail,
    // while the prefix and count survive.
    return chopit("TSUB_"+count+"_"+clientCode, 30);
  }
    
  //------------------------------------------------------------------------
  /**
   * chopit - Returns the substring of length len of the input name.
   * @param name   the name to chop
   * @param len    the max. length of the name expected
   * @return the substring of input with length lesser or equal to the "len" 
   */
  private static String chopit(String name, int len)
  {
    // A null name is returned unchanged; a name at or under len is returned as is.
    if (name != null)
      if (name.length() > len)
      {
	AQjmsOracleDebug.trace(5, "AQjmsSession.chopit", name + " -> " + name.substring(0, len));
	name = name.substring(0,len);
      }
    return name;
  }

  /**
   * makeTemporaryQueue - returns a temporary Queue or Topic
   * @param multiConsumer   whether the temporary destination is a multi-consumer topic
   * @return a temporary Queue or Topic
   * @exception JMSException
   */
  private AQjmsDestination makeTemporaryQueue(boolean multiConsumer) throws JMSException
  {
    String   queuetableowner;
    String   queuetablename;
    String   queuename;

    // An empty name has no dot, so the owner is always the connected user.
    queuetableowner = getAQOwner("");
    queuename = getTempName(); 
    // Queue and queue table share one name, cut to 24 characters. "TMPQ_12_" uses 8 of them,
    // leaving 16 for the connection ID.
    queuename = chopit(queuename, 24);
    queuetablename = queuename;
    queuetablename = chopit(queuetablename, 24);

    AQQueueTable qtab = null;
    AQjmsDestination dest = null;

    // From 12.1 on, unless pre-12 temporary destinations are requested, a sharded queue is created
    // and no queue table is built. The owner and table name are then unused.
    if (is121compatible() && !AQjmsConstants.usePre12TempDestination()) { 

      dest =  (AQjmsDestination)createJMSShardedQueue(queuename, multiConsumer);
    } else {
      AQQueueTableProperty qtabProp = null;
      try
      {
      	qtabProp = new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE");
      	// Messages are ordered by priority first, then by enqueue time.
      	qtabProp.setSortOrder("priority,enq_time");
      	qtabProp.setMultiConsumer(multiConsumer);
      }
      catch (AQException e)
      { throw new AQjmsException(e); }

      qtab = createQueueTable(queuetableowner, queuetablename, qtabProp, true); // creating temp
      if (multiConsumer) 
	dest = (AQjmsDestination) createTopic(qtab, queuename,
					      			    	new AQjmsDestinationProperty(), true);
      else
	dest = (AQjmsDestination) createQueue(qtab, queuename,
					      			    	new AQjmsDestinationProperty(), true);
    }

    // Temporary destinations are started with both enqueue and dequeue enabled before being handed
    // out.
    dest.start(this, true, true, true); // for Temp queue, enable enqueue/dequeue	
    // Registered with the connection, which tracks the temporary destinations it created.
    jms_conn.registerTemp(dest);
    return dest;
  }

  //------------------------------------------------------------------------
  /**
   * createNondurableSub - creates a nondurable topic subscriber
   * 
   * @param topic
   * @param selector
   * @param noLocal
   *  
   * @return a TopicSubscriber
   */
  private TopicSubscriber createNondurableSub(Topic topic, String selector,
	      											    boolean noLocal,
	      											    Object adtName, String adt_type) throws JMSException
  {
    TopicSubscriber subscriber = null;
    String subsName;

    if (topic == null)
      throw new InvalidDestinationException(AQjmsError.getMessage(166));

    // Before 11.2, or when AQ nondurable subscribers are off, a nondurable subscriber is emulated
    // by a durable subscription with a generated name. removeConsumer removes it again by that
    // name.
    if (!AQjmsConstants.useAQNondurableSubscriber() ||
        !is112compatible())
    {      
      subsName = getSubsName();
      subscriber = createDurableSubscriber(topic, subsName, selector, noLocal, adtName, adt_type, true, true);
      AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using durable subscriber: "+subsName);
    }
    else if (is121compatible() && ((AQjmsDestination)topic).isSharded()) { // sharded queue subscriber
			  
      subscriber = addAQNondurableSubscriberSQ(topic, selector, noLocal, adtName, adt_type);
      AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using 12g APIs");
    }
    else
    {
	subscriber = addAQNondurableSubscriber(topic, selector, noLocal, adtName, adt_type);
   	AQjmsOracleDebug.trace(3, "AQjmsSession.createNondurableSub", "Created nondurable subscriber using 11.2 APIs");
    }

    return subscriber;
  }

    //------------------------------------------------------------------------
    /**
     * restartConsumers - Restarts all consumers
     */
    public synchronized void restartConsumers()
    {
	// Synchronized like removeConsumer and createConsumer, so cons_list is not changed by those
	// methods while it is walked.
	AQjmsOracleDebug.trace(5, "AQjmsSession.restartConsumers", "entry");
	
	Enumeration e = cons_list.elements();
	AQjmsConsumer tmpCon;
	
	while ( e.hasMoreElements() )
	{	    
	    tmpCon = (AQjmsConsumer)e.nextElement();
	    tmpCon.restart();
	}
    }


    //------------------------------------------------------------------------
    /**
     * checkForGlobalTxn - lets the emulated XA handler check for a global
     * transaction; does nothing when emulated XA is off.
     * 
     * @exception JMSException
     */
   void checkForGlobalTxn() throws JMSException
   {
	   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "entry");

	   if (xaHandler == null)
	   {
		   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
			   "oracle.jms.useEmulatedXA is off");
	   }
	   else
	   {
		   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
		     	"oracle.jms.useEmulatedXA is on");
		   
		   xaHandler.checkForGlobalTxn();
	   }

	   AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "exit");
   }


	//------------------------------------------------------------------------
	/**
	 * Whether the session is in a global transaction, rechecked by the
	 * emulated XA handler. Always false when emulated XA is off.
	 * @return boolean
	 * @exception JMSException
	 */
	boolean isInGlobalTransactionRechecked() throws JMSException
	{
		boolean result = false;
		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", "entry");
		
		if (xaHandler == null)
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", 
				"oracle.jms.useEmulatedXA is off");
		}
		else
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", 
				"oracle.jms.useEmulatedXA is on");
			
			// Passing true makes the handler recheck the global transaction state.
			// isInGlobalTransaction reads the cached flag instead and cannot throw.
			result =  xaHandler.inGlobalTrans(true);
		}
		
		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTransRechecked", "exit");
		return result;
	}

	// uses the handler's flag without rechecking
	boolean isInGlobalTransaction()
	{
		boolean result = false;
		AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", "entry");

		if (xaHandler == null)
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", 
				"oracle.jms.useEmulatedXA is off");
		}
		else
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", 
				"oracle.jms.useEmulatedXA is on");
		
			result = xaHandler.globalTxnFlag;
		}
	
		AQjmsOracleDebug.trace(3, "AQjmsSession.isInGlobalTransaction", "exit");
		return result;
	}
	
	boolean isInTransactionRechecked() throws JMSException
	{
		// The local transacted flag is checked first; the global recheck runs only when it is
		// false.
		return transacted || isInGlobalTransactionRechecked();
	}

    
    //----------------------------------------------------------------
  // QueueSession
  //----------------------------------------------------------------

  /**
   * Get the session's acknowledge mode
   *
   * @see jakarta.jms.Session#getAcknowledgeMode
   * 
   * @return  The session's acknowledgement mode.
   * @exception JMSException
   */
  public int getAcknowledgeMode() throws JMSException
  {
    checkSessionStarted();

    boolean isntx = isInTransactionRechecked();

    // Any local or global transaction makes the reported mode SESSION_TRANSACTED, whatever
    // ack_mode holds.
    return isntx? jakarta.jms.Session.SESSION_TRANSACTED : ack_mode;
  }


  //--------------------------------------------------------------------------------------

  /**
   * Create a MessageProducer
   *
   * @see jakarta.jms.Session#createProducer
   *
   * @param the_destination  destination
   * 
   * @return The created JMS-AQ MessageProducer
   * @exception JMSException
   */
  public synchronized MessageProducer createProducer(Destination the_destination)
      throws JMSException
  {    
    AQjmsProducer the_producer = null;

    checkSessionStarted();

    // A null destination is allowed and gives a producer without a fixed destination. Only
    // AQjmsDestination instances are accepted otherwise.
    if (the_destination != null && !(the_destination instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(127);
	
    the_producer = new AQjmsProducer(this, (AQjmsDestination)the_destination, 30);    

    return (MessageProducer) the_producer;
  }


  //--------------------------------------------------------------------------------------    

  /**
   * create a consumer 
   *   
   * @param destination
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    // The short overloads pass no ADT class or type.
    return createConsumer(destination,null,null,null,false);
  }

  /**
   * create a consumer 
   *   
   * @param destination
   * @param selector
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination,
	  				String selector)
		              		throws JMSException
  {
    return createConsumer(destination,selector,null,null,false);
  }

  /**
   * create a consumer 
   *   
   * @param destination
   * @param selector
   * @param noLocal
   * 
   * @return The created MessageConsumer
   * @exception JMSException
   */
  public MessageConsumer createConsumer(Destination destination,
	  				String selector,
	 	 			boolean noLocal)
	  			      throws JMSException
  {
    return createConsumer(destination,selector,null,null,noLocal);
  }

  /**
   * Create a MessageConsumer
   *
   * @see jakarta.jms.Session#createConsumer
   *
   * @param destination 
   * @param selector     
   * @param AdtClassobj   for ADT type payload messages
   * @param AdtType
	* @param noLocal 
   * @exception JMSException
   */
  public synchronized MessageConsumer createConsumer(Destination destination,
					String selector,  Object AdtClassobj, 
					String AdtType,  boolean noLocal)
    	  			      throws JMSException
  {

    AQjmsSelector selobj = null;
    TopicSubscriber subscriber = null;
    int destType;

    checkSessionStarted();

    if (destination == null)
      throw new InvalidDestinationException(AQjmsError.getMessage(200));

    if (!(destination instanceof AQjmsDestination))
      AQjmsError.throwInvalidDestEx(127);

    // Synchronous consumers cannot be created once a session-level MessageListener is set (error
    // 107).
    if (getMessageListener() != null)
      AQjmsError.throwEx(107, "createConsumer after MessageListener of Session is set");

    if (((AQjmsDestination) destination).isQueue())
      destType = 10;
    else
      destType = 20;

    if (destType == 10)
    {
		 int selectorType;
      
		 // An empty selector is treated like a null one: no selector object.
		 if (selector == null || selector.equals(""))
      {
			selobj = null;
		 }
		 else if (((AQjmsDestination)destination).isSharded()) {
			// Sharded queues use selector type 4, which gets the destination instead of the
			// compliance flag, whether or not an ADT class is given.
			selectorType = 4;
			  selobj = new AQjmsSelector(selector, destType, selectorType,
															 dbversion, (AQjmsDestination)destination);
		 }
		 else
		 {
			// Selector types for other queues: 2 when an ADT class is given, 3 for SYS.ANYDATA
			// payloads, and 1 otherwise.
			if (AdtClassobj != null) //for type check
			{
				selectorType = 2;
				selobj = new AQjmsSelector(selector, destType, selectorType,  dbversion, getCompliant());
			}
			else //for deciding between 2 flavors of query
			{
				if (((AQjmsDestination)destination).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				{
					selectorType = 3; 
					selobj = new AQjmsSelector(selector, destType,selectorType, dbversion, getCompliant());
				}
				else
				{
					selectorType = 1; 
					selobj = new AQjmsSelector(selector, destType,selectorType, dbversion, getCompliant());
				}
			}

      }

		 AQjmsOracleDebug.trace(5, "AQjmsSession.createConsumer",
			 "Selector for Queue: " + selobj);

      subscriber = (TopicSubscriber) new AQjmsConsumer(this, destination, destType,
                                             3, null, AdtClassobj, selobj, AdtType);

    }
    else // Topic
    {
      // Topics go through createNondurableSub; durable topic subscribers are not created here.
      subscriber = createNondurableSub((Topic) destination, selector, noLocal, AdtClassobj, AdtType);
    }

    // Put it in the table of consumers of this session
    cons_list.put(subscriber, subscriber);

    return (MessageConsumer) subscriber;

  }

  //------------------------------------------------------------------------
  /**
   * Whether the connection of this session has been closed
   *
   * @return boolean true when the connection is gone
   */
  boolean isConnectionClosed()
  {
    boolean closed = false;
    // The connection counts as closed once jms_conn is null. It is read under m_consync so the
    // check sees the connection-state lock's view.
    synchronized (m_consync)
    {
      if (jms_conn == null)
        closed = true;
    }
    return closed;
  }

  //------------------------------------------------------------------------
  /**
   * Throws an IllegalStateException when the connection has been closed
   *
   * @exception JMSException
   */
  void checkConnectionClosed() throws JMSException
  {
    if (isConnectionClosed())
      AQjmsError.throwIllegalStateEx(131, null);
  }

  //------------------------------------------------------------------------
  /**
   * Whether a network timeout has to be set
   *
   * @return boolean
   */
  boolean isNetworkTimeoutRequired()
  { return AQjmsConstants.SET_NETWORK_TIMEOUT; }

  /**
   * JMS 2.0 method that creates a shared non-durable consumer.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * JMS 2.0 method that creates a shared non-durable consumer with a selector.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName,
    String messageSelector)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * JMS 2.0 method that creates an unshared durable consumer.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * JMS 2.0 method that creates an unshared durable consumer with a selector.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createDurableConsumer(Topic topic, String name,
    String messageSelector, boolean noLocal)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * JMS 2.0 method that creates a shared durable consumer.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createSharedDurableConsumer(Topic topic, String name)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * JMS 2.0 method that creates a shared durable consumer with a selector.
   * Not supported: the library reports JMS 1.1, so this always fails with
   * error 102 (feature not supported).
   *
   * @exception JMSException always
   */
  public MessageConsumer createSharedDurableConsumer(Topic topic, String name,
    String messageSelector)
    throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }
}
