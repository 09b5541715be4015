package oracle.jms;

import jakarta.jms.Topic;

/**
  Client for a Subscriber for durable or nondurable 
*/
class AQjmsCliSubMapEntry 
{
  /**
   * Number of consumers currently open on this subscription; the map refuses to recreate or
   * unsubscribe while it is above zero.
   */
  int                   m_activeCount;
  /**
   * Despite the comment, this holds the connection_id passed to the map when the entry is made.
   */
  String                m_connection_id;    // the id of the session on which
                                            // the durable subscriber was 
                                            // created or remade  
  Topic                 m_topic;            // the topic 
  String                m_selector;         // the message selector
  boolean               m_noLocal;          // should local messages be 
                                            // excluded
  String                m_transformation;  // transformation 

  AQjmsCliSubMapEntry(int             ac, 
                      Topic           t,   
                      String          sel,    
                      boolean         nl,   
                      String          cid,
                      String          transf)   
  {
    m_activeCount =  ac;
    m_topic       =  t;
    m_selector    = sel;
    m_noLocal     = nl;
    m_connection_id = cid;
    m_transformation = transf;
  }
  
};
