package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.QueueSession;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import oracle.AQ.AQException;
import oracle.AQ.AQOracleAdmin;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQOracleQueueTable;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.internal.JMSNotificationRegistration;

public class AQjmsSession extends AQjmsObject implements QueueSession, TopicSession
{

  // Instance member variables
  ////////////////////////////////////////////////////////////////////
  int cl_check_interval = AQjmsConstants.getCloseCheckInterval();
  AQjmsConnection jms_conn;

  /**
   * Prepared on first use in removeSubscriber and reused by later calls. After any SQLException it
   * is closed and set back to null, so the next call prepares it again.
   */
  private java.sql.CallableStatement rems_stmt;

  /**
   * Scanned by removeSubscriber for the consumer that belongs to a removed subscriber; every
   * element is cast to AQjmsConsumer.
   */
  private java.util.Hashtable cons_list;

  /**
   * Chooses the remove-subscriber statement text. removeSubscriber binds a third parameter only
   * when is92compatible() is true, so the chosen text must take that parameter in exactly that
   * case.
   */
  short dbversion;

  Connection db_conn = null;


  /**
   * Lock held by isSessionClosed while it reads jms_conn and db_conn and may null jms_conn, so the
   * check and the reset happen as one step.
   */
  private final Object m_consync = new Object();
  /**
   * The thread that checkSessionStarted still lets through after the session counts as closed;
   * every other thread gets the illegal-state error 131.
   */
  private Thread closingThread = null;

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

}
