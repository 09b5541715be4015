package oracle.jms;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.JMSException;
import jakarta.jms.QueueSession;
import jakarta.jms.Topic;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AQjmsSession extends AQjmsObject
   implements QueueSession, TopicSession
{
  AQjmsConnection jms_conn;
  int sess_type;
  private Hashtable cons_list;
  short dbversion;
  /**
   * Static and shared by every session, keyed provider key, then client ID, then durable
   * subscriber name, to the topic; every read and write must hold the lock on this map itself,
   * because the session's own lock does not cover other sessions.
   */
  private static final Map<String, Map<String, Map<String, Topic>>> s_subt = new HashMap<>();

  AQjmsGeneralDBConnection genConn = null;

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



}
