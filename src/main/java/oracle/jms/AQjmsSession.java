package oracle.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.ObjectMessage;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueSession;
import jakarta.jms.StreamMessage;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import oracle.AQ.AQDriverManager;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleData;
import oracle.jdbc.internal.JMSNotificationRegistration;
import oracle.jdbc.util.RepConversion;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;
import oracle.sql.converter.CharacterSetMetaData;

/**
 * One session class serves both queue and topic use. It owns a JDBC connection taken from genConn,
 * and only session types 10, 20 and 30 are accepted.
 */
public class AQjmsSession extends AQjmsObject implements QueueSession, TopicSession
{

  int                   cl_check_interval   = AQjmsConstants.getCloseCheckInterval();

  
  AQjmsConnection       jms_conn;
  

  int                   ack_mode;               
  boolean               transacted;             
  
  int                   sess_type;
  /**
   * Read without a lock by commit, rollback and the notification start, stop and wait methods.
   * Volatile makes a write from one thread visible to them.
   */
  volatile boolean      usedJMSRegistration;

  private CallableStatement rems_stmt;
  private CallableStatement alts_stmt;
  private CallableStatement bind_stmt;
  private CallableStatement ubnd_stmt;
  private CallableStatement chks_stmt;

  private Hashtable     cons_list;

  private QueueBrowser  queue_browser;

  private MessageListener privileged_listener;

  long[]                oci_handles            = new long[3];
  long                  oci_aq_cntxt           = 0L;

  OracleCallableStatement st_text                = null;
  OracleCallableStatement st_bytes               = null;
  OracleCallableStatement st_map                 = null;
  OracleCallableStatement st_stream              = null;
  OracleCallableStatement st_object              = null;
  OracleCallableStatement st_adt                 = null;
  OracleCallableStatement st_adt_rep             = null;

  OracleCallableStatement deq_stmt               = null;
  
  // Statement handles for Array Enqueue
  OracleCallableStatement st_array_enqueue       = null;
  OracleCallableStatement st_array_text_enqueue  = null;
  OracleCallableStatement st_array_bytes_enqueue = null;
  OracleCallableStatement st_array_stream_enqueue  = null;
  OracleCallableStatement st_array_map_enqueue  = null;
  OracleCallableStatement st_array_object_enqueue  = null;
  
  // Statement handles for Array Dequeue
  OracleCallableStatement st_array_dequeue       = null;
  OracleCallableStatement st_array_text_dequeue  = null;
  OracleCallableStatement st_array_bytes_dequeue = null;
  OracleCallableStatement st_array_stream_dequeue  = null;
  OracleCallableStatement st_array_map_dequeue  = null;
  OracleCallableStatement st_array_object_dequeue  = null;

  Connection              db_conn                = null;
  private EmulatedXAHandler xaHandler;

  boolean               cache_deq_stmt         = false;

  static boolean        loaded_library         = false;

  private String        clientSessionGUID      = null;

  // Variable to cache dbversion of the underlying database.
  short                 dbversion;
  
  /**
   * Static, so this map is shared by every session in the JVM, not owned by one session.
   */
  private static final Map<String, Map<String, Map<String, Topic>>> s_subt = new HashMap<String, Map<String, Map<String, Topic>>>();
  private final Object  m_consync = new Object();

  private boolean       compliant = AQjmsConstants.IS_COMPLIANT;
  
  ExceptionListener excpLsnr = null;

  ArrayList<AQjmsConsumerExceptionListener> consExcpListenerList = new ArrayList<AQjmsConsumerExceptionListener>();

  private Thread        closingThread = null;
    
  AQjmsGeneralDBConnection genConn;

  private String        prevSubName = null;

  private boolean       sendConsistent = true;

  boolean wlsXaTopicNextDisabled;

  OracleBlob cachedTempBlob = null;
  OracleClob cachedTempClob = null;
  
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
    
    // Only the parameter is changed here; the ack mode already stored is kept.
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
   * Sets the maximum number of bytes per character of the database character set.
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
}
