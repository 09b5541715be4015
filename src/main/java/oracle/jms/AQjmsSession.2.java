package oracle.jms;
import jakarta.jms.Destination;
import jakarta.jms.ExceptionListener;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.JMSException;
import jakarta.jms.MessageListener;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueReceiver;
import jakarta.jms.QueueSender;
import jakarta.jms.QueueSession;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import oracle.AQ.AQException;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQQueueProperty;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleConnection;

/**
 * Serves as both a QueueSession and a TopicSession. A session whose sess_type is 20 rejects the
 * queue-only calls createQueue, the queue createBrowser and createTemporaryQueue with error 234.
 */
public class AQjmsSession extends AQjmsObject implements QueueSession, TopicSession {
    AQjmsConnection jms_conn;
    int sess_type;
    private MessageListener privileged_listener;
    private Hashtable cons_list;
    long oci_aq_cntxt = 0;
    short dbversion;
    OracleCallableStatement st_text = null;
    OracleCallableStatement st_bytes = null;
    OracleCallableStatement st_map = null;
    OracleCallableStatement st_stream = null;
    OracleCallableStatement st_object = null;
    OracleCallableStatement st_adt = null;
    OracleCallableStatement st_adt_rep = null;
    OracleCallableStatement deq_stmt = null;

    // array enqueue statements
    OracleCallableStatement st_array_enqueue = null;
    OracleCallableStatement st_array_text_enqueue = null;
    OracleCallableStatement st_array_bytes_enqueue = null;
    OracleCallableStatement st_array_stream_enqueue = null;
    OracleCallableStatement st_array_map_enqueue = null;
    OracleCallableStatement st_array_object_enqueue = null;

    // array dequeue stmtns
    OracleCallableStatement st_array_dequeue = null;
    OracleCallableStatement st_array_text_dequeue = null;
    OracleCallableStatement st_array_bytes_dequeue = null;
    OracleCallableStatement st_array_stream_dequeue = null;
    OracleCallableStatement st_array_map_dequeue = null;
    OracleCallableStatement st_array_object_dequeue = null;
  

    Connection db_conn = null;
    private String clientSessionGUID = null;
    private Thread closingThread = null;

    AQjmsGeneralDBConnection genConn = null;
    
    // cached temporary LOBs
    OracleBlob cachedTempBlob = null;
    OracleClob cachedTempClob = null;
        
    volatile boolean usedJMSRegistration = false;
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

    /**
     * m_inlis is true between startListener() and stopListener() around a listener callback. All
     * reads and writes go through m_lsync.
     */
    private Object m_lsync = new Object(); // listener synchronization object
    private boolean m_inlis = false; // indicates a callback currently in progress

    private static final int MAX_SUBSCRIBER_LEN_122_COMPATIBLE = 128;
    private static final int MAX_QUEUE_NAME_LEN = 24;
    private static final int MAX_QUEUETABLE_NAME_LEN = 24;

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

    ExceptionListener excpLsnr = null;
    /**
     * The live list is returned by getConsumerExcpLsnrList, not a copy. Callers iterating it
     * should hold the session lock.
     */
    ArrayList<AQjmsConsumerExceptionListener> consExcpListenerList = new ArrayList<AQjmsConsumerExceptionListener>();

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
                  // A non-null browser_data selects the same selector kind as a subscriber does
                  // for receivers.
                  if (browser_data != null)
                      selector = new AQjmsSelector(msgSelector, 20, 2, dbversion, getCompliant());
	          else if (((AQjmsDestination)dest).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
                      selector = new AQjmsSelector(msgSelector, 20, 3, dbversion, getCompliant());
	          else
                      selector = new AQjmsSelector(msgSelector, 20, 1, dbversion, getCompliant());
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

      private CallableStatement rems_stmt = null;
      private CallableStatement alts_stmt = null;
      private CallableStatement bind_stmt = null;
      private CallableStatement ubnd_stmt = null;
      private CallableStatement chks_stmt = null;

  private static final int MAX_SUBSCRIBER_LEN = 30;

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

}
