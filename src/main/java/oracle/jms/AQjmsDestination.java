/*
 * Holds one Advanced Queuing destination that acts as a queue or a topic, and as temporary or not,
 * according to the type field (10 queue, 20 topic) and the is_temp flag. Owner, name, queue table,
 * payload type, property and secure flag are set at construction and read by every operation
 * afterwards. Each administrative method, directly or through a shorter overload, follows one
 * path: cast the session to AQjmsSession, build a fresh oracle.AQ.AQOracleQueue from these fields,
 * run one operation, close it, and rethrow any AQException as AQjmsException. Temporary
 * destinations also count their consumers so that delete can refuse while any remain.
 */
package oracle.jms;

import java.util.Date;
import java.util.Hashtable;

/**
 * The AQjmsDestination interface represents both queue and topic. The type
 * field in the class would be used to identify it.
 *
 * @see AQjmsConstants
 */
public class AQjmsDestination implements jakarta.jms.Queue, jakarta.jms.Topic,
                                         java.io.Serializable, jakarta.jms.TemporaryQueue, jakarta.jms.TemporaryTopic
{
  // 10 for a queue, 20 for a topic
  private int type;
  /**
   * Schema owner; a null or empty owner leaves names unqualified in getCompleteName,
   * getCompleteTableName and toString.
   */
  private String owner;
  private String name;
  /**
   * Queue table name, qualified by owner in getCompleteTableName.
   */
  private String table;
  // 2 for a raw payload
  private int pload_type;
  /**
   * ADT payload type name; forced to null when pload_type is 2, whatever the caller passed.
   */
  private String p_data_type;
  /**
   * Destination settings handed to every AQOracleQueue built here and consulted by isSharded.
   */
  private AQjmsDestinationProperty property;
  private Hashtable dest_properties;
  /**
   * Exposed through getTransTable and setTransTable; cloneDestination gives the copy a shallow
   * clone, so entries are shared but later puts into either table are not.
   */
  private Hashtable trans_list;
  /**
   * Passed as the last argument to each AQOracleQueue built here and returned by isSecure.
   */
  private boolean secure;
  /**
   * Set to true only by makeTemp; delete and the consumer counters do nothing while it is false.
   */
  private boolean is_temp;
  /**
   * Consumers attached to a temporary destination, changed only under this object's lock.
   */
  private int temp_cons = 0;
  /**
  * create an AQjmsDestination object
  */
  AQjmsDestination(String owner, String name, int type, int pload_type,
          String p_data_type, String table, boolean secure)
          throws jakarta.jms.JMSException
  {
    // set the fields
    this.owner = owner;
    this.name = name;
    this.type = type;
    // A raw payload carries no ADT, so the type name is discarded: a pload_type of 2 with
    // p_data_type "X" stores null.
    if (pload_type == 2)
      this.p_data_type = null;
    else
      this.p_data_type = p_data_type;
    this.pload_type = pload_type;
    // This constructor always starts from a default AQjmsDestinationProperty; the other
    // constructor takes one from the caller.
    property = new AQjmsDestinationProperty();
    this.table = table;
    // Every new destination gets its own empty transaction table and starts as non-temporary.
    this.trans_list = new Hashtable();
    this.secure = secure;
    this.is_temp = false;
  }

  /**
  * create an AQjmsDestination object
  */  
  AQjmsDestination(String owner, String name, int type, int pload_type,
          String p_data_type, AQjmsDestinationProperty p, String table, 
	  boolean secure) throws jakarta.jms.JMSException
  {
    // set the fields
    this.owner = owner;
    this.name = name;
    this.type = type;
    if (pload_type == 2)
      this.p_data_type = null;
    else
      this.p_data_type = p_data_type;
    this.pload_type = pload_type;
    // The caller's property object is stored by reference, so later changes made through it are
    // seen here and by isSharded.
    this.property = p;
    this.table = table;
    this.trans_list = new Hashtable();
    this.secure = secure;
    this.is_temp = false;
  }

  /**
   * Gets the name of this queue.
   *
   * @return A string containing the name of this queue, or null if this
   *         destination is not a queue.
   *
   * @exception JMSException          .
   */
  public String getQueueName() throws jakarta.jms.JMSException
  {
    // Queue and topic getters share the name field; only type 10 answers here, and any other type
    // is written to the debug output and yields null.
    if(type == 10)
      return name;
    else  {
      AQjmsOracleDebug.println("Type: "+type);
    }
    return null;
  }

  /**
   * Gets the name of this topic.
   *
   * @return A string containing the name of this topic, or null if this
   *         destination is not a topic.
   *
   * @exception JMSException          .
   */
  public String getTopicName() throws jakarta.jms.JMSException
  {
    // Mirror of getQueueName: type 20 returns the name, a queue destination returns null.
    if(type == 20)
      return name;
    else  {
      AQjmsOracleDebug.println("Type: "+type);
    }
    return null;
  }

  String getName()
  {
    // Returns the bare name whatever the type, unlike getQueueName and getTopicName.
    return name;
  }

  /**
   * Gets the owner of this queue.
   *
   * @return A string containing the queue owner.
   *
   * @exception JMSException          .
   */
  public String getQueueOwner() throws jakarta.jms.JMSException
  {
      // The owner is returned whatever the type, so a topic answers here too.
      return owner;
  }

  /**
   * Gets the owner of this topic.
   *
   * @return A string containing the topic owner.
   *
   * @exception JMSException          .
   */
  public String getTopicOwner() throws jakarta.jms.JMSException
  {
      return owner;
  }

  /**
   * Returns the ADT type for this queue. Returns null for raw queues.
   */
  String getAdtType()   {
    return p_data_type;
  }

  void setAdtType(String n)   {
    // Replaces the ADT name without checking pload_type, so a raw destination can be given a type
    // name after construction.
    p_data_type = n;
  }

  /**
  *  returns the payload data type for this Queue
  */

  int getPloadType()  {
    return pload_type;
  }

  /**
   * Returns the queue table for this Queue. 
   *
   * @return   name of queue table for this Queue
   */
  String getQueueTableName()
  {
    return table;
  }

  /**
   * Returns the destination properties for this queue.
   *
   * @return AQjmsDestinationProperty object of this queue.
   */
  AQjmsDestinationProperty getProperty()
  {
    return property;
  }

  /**
   * get the complete name for this queue . ie. owner.queue
   */
  public String getCompleteName()
  {
    String completeName;
    String qualified = null;
    // Null and empty owners are treated alike: owner "APP" with name "ORDERS" gives "APP.ORDERS",
    // while owner "" gives "ORDERS".
    if( (owner == null) || (owner.equals("")) )
      qualified = name;
    else
      qualified = owner + "." + name;

    completeName = qualified;
    return completeName;
  }

  /**
   * get the complete name for this queue table. ie. owner.queueTable
   */
  public String getCompleteTableName()
  {
    String completeName;
    String qualified = null;
    // Same rule as getCompleteName applied to the table, e.g. owner "APP" and table "ORDERS_TAB"
    // give "APP.ORDERS_TAB".
    if( (owner == null) || (owner.equals("")) )
      qualified = table;
    else
      qualified = owner + "." + table;

    completeName = qualified;
    return completeName;
  }

  /* return the owner-qualified name of the queue */
  public String toString() {

    String completeName;
    String qualified = null;
    // Yields the same text as getCompleteName.
    if((owner == null) || (owner.equals("")))
      qualified = name;
    else
      qualified = owner + "." + name;

    completeName = qualified;
    return completeName;
  }

  public void start(jakarta.jms.Session session, boolean enqueue,
                    boolean dequeue) throws jakarta.jms.JMSException
  {
    // The three-flag form never listens.
    start(session, enqueue, dequeue, false);
  }

  public void start(jakarta.jms.Session session, boolean enqueue,
                    boolean dequeue, boolean listen) throws jakarta.jms.JMSException{
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        // A session that is not an AQjmsSession makes this cast throw ClassCastException; the
        // handle lives only for this one call.
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		 owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.start(enqueue,dequeue,listen);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
     } 
  }

  public void stop(jakarta.jms.Session session, boolean enqueue,
                   boolean dequeue, boolean wait)
    throws jakarta.jms.JMSException
  {
    // Delegates with blocked set to false.
    stop(session, enqueue, dequeue, wait, false);
  }

  public void stop(jakarta.jms.Session session, boolean enqueue,
                   boolean dequeue, boolean wait, boolean blocked)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
	 	  owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.stop(enqueue,dequeue,wait,blocked);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void alter(jakarta.jms.Session session, AQjmsDestinationProperty property)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        // The handle is built from the stored property while the argument goes only to alterQueue,
        // so this.property is not changed by this call.
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		 owner,name,table,this.property,pload_type,p_data_type,secure);
        AQ_queue.alterQueue(property);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void drop(jakarta.jms.Session session) throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		 owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.drop();
        // The session's consumer exception listener for the owner-qualified name is turned off
        // only after drop and close succeed; an AQException skips that step.
        AQ_queue.close();
        ((AQjmsSession)session).disableConsumerExceptionListenerForQ(
          getCompleteName());
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void schedulePropagation(jakarta.jms.Session session, String dblink,
                                  Date startTime, Double duration,
                                  String nextTime, Double latency)
    throws jakarta.jms.JMSException
  {
    // Delegates with a null destination queue; the other propagation overloads below do the same.
    schedulePropagation(session, dblink, null, startTime, duration,
            nextTime, latency);
  }

  public void schedulePropagation(jakarta.jms.Session session, String dblink,
                                  String destQueue, Date startTime,
                                  Double duration, String nextTime,
                                  Double latency) throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		  owner,name,table,property,pload_type,p_data_type,secure);
        // Scheduling arguments are handed on unchanged, nulls included.
        AQ_queue.schedulePropagation(dblink,destQueue,startTime,
                                     duration, nextTime, latency);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void unschedulePropagation(jakarta.jms.Session session, String dblink)
    throws jakarta.jms.JMSException
  {
    unschedulePropagation(session, dblink, null);
  }

  public void unschedulePropagation(jakarta.jms.Session session, String dblink,
                                    String destQueue)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.unschedulePropagation(dblink, destQueue);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void alterPropagationSchedule(jakarta.jms.Session session, String dblink,
                                       Double duration, String nextTime,
                                       Double latency)
    throws jakarta.jms.JMSException
  {
    alterPropagationSchedule(session, dblink, null, duration, nextTime,
                             latency);
  }

  public void alterPropagationSchedule(jakarta.jms.Session session, String dblink,
                                       String destQueue, Double duration,
                                       String nextTime, Double latency)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		  owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.alterPropagationSchedule(dblink,destQueue,
                                          duration, nextTime, latency);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void enablePropagationSchedule(jakarta.jms.Session session, String dblink)
    throws jakarta.jms.JMSException
  {
    enablePropagationSchedule(session, dblink, null);
  }

  public void enablePropagationSchedule(jakarta.jms.Session session, String dblink,
                                        String destQueue)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		 owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.enablePropagationSchedule(dblink, destQueue);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void disablePropagationSchedule(jakarta.jms.Session session, String dblink)
    throws jakarta.jms.JMSException
  {
    disablePropagationSchedule(session, dblink, null);
  }

  public void disablePropagationSchedule(jakarta.jms.Session session, String dblink,
                                         String destQueue)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
		 owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.disablePropagationSchedule(dblink, destQueue);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void grantQueuePrivilege(jakarta.jms.Session session,
                                  String privilege,
                                  String grantee, boolean grantOption)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
	owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.grantQueuePrivilege(privilege, grantee, grantOption);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void grantTopicPrivilege(jakarta.jms.Session session,
                                  String privilege,
                                  String grantee, boolean grantOption)
    throws jakarta.jms.JMSException
  {
    // Topic grants take the queue privilege path unchanged.
    grantQueuePrivilege(session, privilege, grantee, grantOption);
  }

  public void revokeQueuePrivilege(jakarta.jms.Session session,
                                   String privilege,
                                   String grantee)
    throws jakarta.jms.JMSException
  {
    oracle.AQ.AQOracleQueue AQ_queue = null;
    try
      {
        AQ_queue = new oracle.AQ.AQOracleQueue((AQjmsSession)session, 
	owner,name,table,property,pload_type,p_data_type,secure);
        AQ_queue.revokeQueuePrivilege(privilege, grantee);
        AQ_queue.close();
      }
    catch(oracle.AQ.AQException AQEx)
      {
        throw new AQjmsException(AQEx);
      } 
  }

  public void revokeTopicPrivilege(jakarta.jms.Session session,
                                   String privilege,
                                   String grantee)
    throws jakarta.jms.JMSException
  {
    // Topic revokes take the queue privilege path unchanged.
    revokeQueuePrivilege(session, privilege, grantee);
  }
  
  boolean isQueue()  {
    // A type other than 10 or 20 makes both isQueue and isTopic false.
    return (type == 10);
  }

  boolean isTopic()  {
    return (type == 20);
  }
  
  public boolean isSecure()  {
    return (secure);
  }
  
  Hashtable getTransTable()  {
    // Returns the live table, not a copy.
    return trans_list;
  }

  void setTransTable(Hashtable tbl)  {
    trans_list = tbl;
  }

  public AQjmsDestination cloneDestination() throws jakarta.jms.JMSException {
    //Construct a new AQjmsDestination based on existing destination properties
    AQjmsDestination dest = null;
    // The copy goes through the constructor without a property argument, so it gets a fresh
    // default property rather than this one's, and it starts non-temporary with no consumers
    // counted.
    dest = new AQjmsDestination(owner, name, type, pload_type, p_data_type,
            table, secure);
    dest.setTransTable( (Hashtable) trans_list.clone());
    return dest;
  }

  boolean isTemp() {
    return is_temp;
  }

  void makeTemp() {
    is_temp = true;
  }

  public void delete() throws jakarta.jms.JMSException {
    // On a non-temporary destination delete does nothing.
    if (is_temp == true) {
      // a temporary destination still in use by consumers cannot be deleted
      if (temp_cons > 0)
        AQjmsError.throwEx(241);
      // Reached only when temp_cons is zero or below.
      AQjmsConnection.findCloseTemp(this);
    }
  }

  synchronized void addConsForTempDest() {
    // Synchronized so that consumers created concurrently are all counted; on a permanent
    // destination temp_cons stays at 0.
    if (is_temp == true)
      temp_cons++;
  }

  synchronized void removeConsForTempDest() {
    // No lower bound is applied; delete refuses only while the count is above zero.
    if(is_temp == true)
      temp_cons--;
  }

  final boolean isSharded(){
    return this.property.isSharded();
  }
  
}
