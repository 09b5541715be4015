package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;

import java.util.Hashtable;

/**
  Map for a Subscriber for durable or nondurable 
*/

class AQjmsClientSubscriberMap 
{
  /**
   * Client id to a table of subscription names (upper case) to entries; shared by the whole class
   * loader.
   */
  private static Hashtable m_clientMap = new Hashtable();

  static private Object mapLock = new Object();
  /**
   * Lets callers hold the same lock across several map calls.
   */
  static Object getMapLock() {return mapLock;} 

  /*------------------------------------------------------------*/
  /* create a new client subscriber if not present in the map   */
  /*------------------------------------------------------------*/

  static AQjmsCliSubMapEntry createClientSubscriber(String  cid,
                                                    String  name,
                                                    Topic   topic,
                                                    String  selector,
                                                    boolean noLocal, 
                                                    String  connection_id,
                                                    String  transformation)
     throws JMSException
  {
    AQjmsCliSubMapEntry returned_value = null;
    synchronized (mapLock) {
    // Names are compared without case; every method upper-cases before lookup.
    name = name.toUpperCase();
  
    //--------------------------------------
    // check to see if clientId is present
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    // First subscription for this client id: create its name table and an active entry.
    if (name_table == null)
    {
      name_table = new Hashtable();
      AQjmsClientSubscriberMap.m_clientMap.put(cid, name_table);

      name_table.put(name, 
                     new AQjmsCliSubMapEntry(1, topic, selector, noLocal, connection_id, transformation));
    }
    else 
    // it is present
    {
      //------------------------------------
      // check to see if name is present
      // there is no topic case
      //------------------------------------
      AQjmsCliSubMapEntry entry = (AQjmsCliSubMapEntry)name_table.get(name);
      if (entry == null)
      // doesn't exist add it
      {
        name_table.put(name, new AQjmsCliSubMapEntry(1, topic, selector, 
                  noLocal, connection_id, transformation));
  
      }
      else                                        
      // name is present, 
      {
        // An active subscription with this name cannot be redefined; error 230 is raised.
        if (entry.m_activeCount > 0)              
        {
          AQjmsError.throwEx(230);
          return null;
        }
  
        // update the connection id and the subscriberId
        name_table.put(name, new AQjmsCliSubMapEntry(1, topic, selector, 
                     noLocal, connection_id, transformation));
        // Returns the old entry so the caller can restore it with recoverClientSubscriber if the
        // new one fails.
        returned_value = entry;
      }
    }
  } // synchronized

    return returned_value;
  } 

  /*---------------------------------------------------------*/
  /* add/verify new client if present in the map             */
  /*---------------------------------------------------------*/
  static AQjmsCliSubMapEntry addClientSubscriber(String  cid,
                                                 String  name,
                                                 Topic   topic) 
      throws JMSException
  {

    AQjmsCliSubMapEntry entry = null;
    synchronized(mapLock) { 

    name = name.toUpperCase();

    //--------------------------------------
    // check to see if clientId is present
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    if (name_table != null)
    {
      //---------------
      // It is present
      //---------------
      entry = (AQjmsCliSubMapEntry)name_table.get(name);
      if (entry != null)                     
      {
        // A consumer is only added when the topic matches; a different topic yields null, leaving
        // the count unchanged.
        if (AQjmsUtil.topicEquals((AQjmsDestination)topic, (AQjmsDestination)entry.m_topic))
          entry.m_activeCount++;
        else
          entry = null;
      }
    } // verify
    
    } // end of synchronized block

    return entry;
  } // method
  

  //---------------------------------------------------------
  // get the client/durable-subscriber entry, if there
  // return null otherwise
  //---------------------------------------------------------
  static AQjmsCliSubMapEntry getClientSubscriber(String  cid,
                                                 String  name) 
  {

    AQjmsCliSubMapEntry entry = null;

    synchronized(mapLock) { 

    name = name.toUpperCase();

    //--------------------------------------
    // check to see if clientId is present
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    if (name_table == null)
    {
      entry = null;
    }
    else
    {
      //---------------
      // It is present
      //---------------
      entry = (AQjmsCliSubMapEntry)name_table.get(name);
    } // get
    
    } // end of synchronized block

    return entry;
  } // method
  

  //---------------------------------------------------------
  // recover client/durable-subscriber entry
  //---------------------------------------------------------
  static void recoverClientSubscriber(String  cid,
                                      String  name,
                                      AQjmsCliSubMapEntry entry)
  {
    synchronized(mapLock) { 

    name = name.toUpperCase();
    //--------------------------------------
    // check to see if clientId is present
    // if it is not present then, add it
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    if (name_table == null)
    {
      //---------------
      // not present
      //---------------
      name_table = new Hashtable();
      AQjmsClientSubscriberMap.m_clientMap.put(cid, name_table);
    }

    // Replaces any entry under this name, possibly undoing a change made by
    // createClientSubscriber.
    name_table.put(name, entry); 
    
    } // end of synchronized block
  } // method
  

  //---------------------------------------------------------
  // remove client/durable-subscriber entry not deactivate
  // return the entry, one can inspect the number of active
  // subscribers on this shared durable subscriber
  //---------------------------------------------------------
  static AQjmsCliSubMapEntry removeClientSubscriber(String  cid,
                                                 String  name)
  {
    AQjmsCliSubMapEntry entry = null;

    synchronized(mapLock) { 

    name = name.toUpperCase();
    //--------------------------------------
    // check to see if clientId is present
    // if it not is remove it
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    // Removes regardless of the active count; the caller can inspect the returned entry.
    if (name_table == null)
      return null;

    entry = (AQjmsCliSubMapEntry)name_table.remove(name); 
    
    } // end of synchronized block

    return entry;
  } // method
  

  //---------------------------------------------------------
  // deactivate client/durable-subscriber entry
  //---------------------------------------------------------
  static boolean deactivateClientSubscriber(String  cid,
                                            String  name) 
  {
    synchronized(mapLock) {

    name = name.toUpperCase();

    //--------------------------------------
    // check to see if clientId is present
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    if (name_table == null)
      return false;

    AQjmsCliSubMapEntry entry = (AQjmsCliSubMapEntry)name_table.get(name); 
    if (entry == null)
      return false;

    // The count never drops below zero; true is returned even when it was already zero.
    if (entry.m_activeCount > 0)
      entry.m_activeCount--;

    } // end of synchronized block

    return true;
  } // method
  

  //---------------------------------------------------------
  // unsubscribe client/durable-subscriber entry
  //---------------------------------------------------------
  static boolean unsubscribeClientSubscriber(String  cid,
                                         String  name)
             throws JMSException
  {

    // This method does not take mapLock, so callers that need it must hold getMapLock themselves.
    name = name.toUpperCase();
    //--------------------------------------
    // check to see if clientId is present
    // if it not is remove it
    //--------------------------------------
    Hashtable name_table = (Hashtable)AQjmsClientSubscriberMap.m_clientMap.get(cid);
    if (name_table == null)
      return false;

    AQjmsCliSubMapEntry entry = (AQjmsCliSubMapEntry)name_table.get(name); 
    if (entry == null)
      return false;

    // An active subscription cannot be removed; error 230 is raised before anything changes.
    if (entry.m_activeCount > 0)
      AQjmsError.throwEx(230);

    name_table.remove(name); 

    return true;
  } // method
  
}
