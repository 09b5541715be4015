package oracle.jms;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.QueueSession;
import jakarta.jms.TopicSession;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import oracle.AQ.AQOracleAgent;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Session that serves both the queue and topic JMS APIs over one database connection. Prepared
 * statements are cached per session and reused, so a session's statement fields must not be driven
 * from more than one thread at a time.
 */
public class AQjmsSession extends AQjmsObject
       implements QueueSession, TopicSession
{
  private CallableStatement bind_stmt;   // cached bind_agent statement
  private CallableStatement ubnd_stmt;   // cached unbind_agent statement
  /**
   * Chooses the single-message enqueue and dequeue statement text. It is read only when a
   * statement is first prepared, so changing it later has no effect on statements already cached.
   */
  short dbversion;

  // cached single-message enqueue/dequeue statements
  OracleCallableStatement st_text = null;
  OracleCallableStatement st_bytes = null;
  OracleCallableStatement st_map = null;
  OracleCallableStatement st_stream = null;
  OracleCallableStatement st_object = null;
  OracleCallableStatement st_adt = null;
  OracleCallableStatement st_adt_rep = null;
  OracleCallableStatement deq_stmt = null;

  // cached array enqueue statements
  OracleCallableStatement st_array_enqueue = null;
  OracleCallableStatement st_array_text_enqueue = null;
  OracleCallableStatement st_array_bytes_enqueue = null;
  OracleCallableStatement st_array_stream_enqueue = null;
  OracleCallableStatement st_array_map_enqueue = null;
  OracleCallableStatement st_array_object_enqueue = null;

  // cached array dequeue statements
  OracleCallableStatement st_array_dequeue = null;
  OracleCallableStatement st_array_text_dequeue = null;
  OracleCallableStatement st_array_bytes_dequeue = null;
  OracleCallableStatement st_array_stream_dequeue = null;
  OracleCallableStatement st_array_map_dequeue = null;
  OracleCallableStatement st_array_object_dequeue = null;

  /**
   * The statement getters prepare on this field, while the agent and access methods use
   * getDBConnection().
   */
  Connection  db_conn = null;          // back pointer to db connection
  /**
   * Only stored and returned by the accessors below.
   */
  boolean     cache_deq_stmt = false;  // statement caching flag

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
}
