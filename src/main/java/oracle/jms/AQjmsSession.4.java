package oracle.jms;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.JMSException;
import jakarta.jms.QueueSession;
import jakarta.jms.TemporaryTopic;
import jakarta.jms.Topic;
import jakarta.jms.TopicPublisher;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import oracle.AQ.AQOracleAgent;

public class AQjmsSession extends AQjmsObject implements QueueSession, TopicSession
{
  AQjmsConnection jms_conn;

  // Type of session
  int				sess_type;
  /**
   * Cached across alterDurableSubscriber calls until a SQLException discards it.
   */
  private CallableStatement alts_stmt;

  private CallableStatement chks_stmt;

  // Consumers created by this session
  private Hashtable cons_list;

  // version of DB we are running against
  short				dbversion;

  // guid to be used to represent session for non-durable
  private String	clientSessionGUID = null;
  /**
   * Shared by every session in the JVM. The levels are provider key, then client ID, then
   * subscription name, which maps to the subscribed topic. In this class, access is guarded by
   * synchronizing on the map itself.
   */
  private static final Map<String, Map<String, Map<String, Topic>>> s_subt = new HashMap<>();

  AQjmsGeneralDBConnection genConn = null;
  private String prevSubName = null;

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

}
