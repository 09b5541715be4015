package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * An <CODE>AQjmsTopicBrowser</CODE> is used to look at messages on a topic
 * without removing them.
 * An <CODE>AQjmsTopicBrowser</CODE> enumerates all the messages selected.
 * 
 * <P>
 * Messages may have expired and may not be enumerated.
 * </P>
 */
public class AQjmsTopicBrowser extends AQjmsObject
                               implements TopicBrowser, Enumeration
{
  /**
   * The peeked message held in msg by hasMoreElements is handed out by the next nextElement call
   * before any new receive, so one message is never skipped or read twice.
   */
  TopicReceiver receiver = null;
  byte[] next_msg_id = null;
  int dequeue_mode = 0;
  int browse_counter = 0;
  boolean sel_msgid_flag = false;
  AQjmsSession jms_sess = null;
  AQjmsSelector b_selector = null;
  AQjmsDestination jms_dest = null;
  AQjmsMessage msg = null;
  AQjmsMessage new_msg = null;
  Hashtable msgid_seen = null;

  AQjmsTopicBrowser(Session sess,
                    Destination tpc,
                    int deliveryMode,
                    int dqmode,
                    String selector,
                    AQjmsSelector match,
                    Object clientData) 
         throws JMSException
  {
    // create AQjmsTopicBrowser object
    super("TopicBrowser", (AQjmsSession)sess);
    jms_sess = (AQjmsSession) sess;
    dequeue_mode = dqmode;
    jms_dest = (AQjmsDestination) tpc;
    b_selector =  match;
    // Collects the ids of every message returned by nextElement; purgeSeen hands them to the
    // consumer and then empties the table.
    msgid_seen = new Hashtable();

    // create topic receiver object
    receiver = new AQjmsConsumer(jms_sess, tpc, deliveryMode, dequeue_mode, 
                                 selector, clientData, match, null);

    // attach browser to session so it closes automatically
    ((AQjmsSession)sess).attach(this);
  }

  /**
   * Since a provider typically allocates significant resources outside
   * the JVM on behalf of a <CODE>TopicBrowser</CODE>, clients should 
   * close them
   * when they are not need. Relying on garbage collection to eventually
   * clean up these resources may not be timely.
   */

  public void    close()
                      throws JMSException
  {
    // The underlying receiver is closed through localClose, which the session also calls, because
    // the browser attaches itself to it.
    super.close();
  }

  /**
   * Closes the underlying receiver. This is called by attached ancestors.
   */
  public void localClose ()
  {
    // Failures while closing the receiver are ignored so that closing the session can go on.
    try
    {
      AQjmsOracleDebug.trace(5, "AQjmsTopicBrowser.close", "closing receiver");
      receiver.close();
    }
    catch (Exception e) {}
  }

  /**
   * Return the <CODE>TopicBrowser</CODE>'s topic. Useful especially for an
   * anonymous topic.
   *
   *@return the <CODE>TopicBrowser</CODE>'s topic.
   */

  public Topic getTopic()
                    throws JMSException
  {
    // Without a destination, error 166 is thrown; the return of null after it only satisfies the
    // compiler.
    if (jms_dest != null)
      return jms_dest;
    else
      AQjmsError.throwEx(166);

    return null;
  }

  /** 
   * Returns the <CODE>TopicBrowser</CODE>'s enumeration.
   *
   *
   *@return the <CODE>TopicBrowser</CODE>'s enumeration.
   */

  public Enumeration getEnumeration()
  {
    return this;
  }

  /** 
   * Get the <CODE>TopicBrowser</CODE>'s message selector expression.
   *
   *@return this <CODE>TopicBrowser</CODE>'s message selector.
   */

  public String getMessageSelector()
                                throws JMSException
  {
    return(receiver.getMessageSelector());
  }

  /** 
   * Returns the next unseen message in the enumeration.
   *
   * @throws NoSuchElementException if no more elements in the enumeration.
   */

  public Object nextElement() throws NoSuchElementException
  {

    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement","entry"); 

    try
    {
      // get next message in enumeration
      if (msg != null)
      {
        // Hand over the message peeked by hasMoreElements and clear the slot so the next call
        // receives again.
        new_msg = msg;
        msg = null;
      }
      else
      {
        // A selection by message id yields at most one message, so once
        // it has been returned there are no further elements.
        if (sel_msgid_flag) 
        {
          AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement",
             "no such element exception - deq by msgid"); 
          throw new NoSuchElementException();
        }
 
        // receiveNoWait does not block; a null result means nothing is available at the moment,
        // not that the topic has ended for good.
        new_msg = (AQjmsMessage)receiver.receiveNoWait();

        // no message available
        if (new_msg == null)
        {
          AQjmsOracleDebug.trace(3, "AQjmsTopicBrowser.nextElement",
               "no such element exception"); 
          throw new NoSuchElementException(); 
        }
      }


      AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement","exit"); 
      // 30: selection by message id
      if (b_selector != null)
      {
        // Once a message id selection has produced its message, later calls end the enumeration
        // without receiving again.
        if (b_selector.getSelectorType() == 30) 
           sel_msgid_flag = true;
      }
    }
    catch (JMSException e)
    {
      // Receive errors are reported as the end of the enumeration because Enumeration methods
      // cannot throw JMSException.
      AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", e);
      // return NoSuchElement Exception instead of null
      throw new NoSuchElementException(); 
    }

    // remember the message id for purgeSeen
    try
    {
      // A failure to read the id only leaves the message out of a later purgeSeen; the message is
      // still returned.
      String s =  new_msg.getJMSMessageID();
      msgid_seen.put(s, s);
    }
    catch (JMSException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", e);
    }

    return new_msg;

  }

  /** 
   * Returns true if there are more messages to inspect (ie the next
   * peek will yield a message).
   *
   *@return true - if there are more messages in the enumeration.
   */

  public boolean hasMoreElements()
  {

    if (sel_msgid_flag)
    {
      AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements", 
                   "null message returned from"
                    + " receive-deq by msgid"); 
      // A selection by message id that already matched returns false without touching the
      // receiver.
      return false;
    }

    // if msg already exists, ensure that dequeue does not occur again.
    if (msg != null)
    {
      AQjmsOracleDebug.trace(5, "AQjmsTopicBrowser.hasMoreElements", 
                   "message already exists"); 
      return true;
    }

    // otherwise, perform the receive with a check for null message results
    try
    {
      // The received message is kept in msg so that nextElement returns this same message.
      msg = (AQjmsMessage)receiver.receiveNoWait();
      if (msg == null) 
      {
        AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements", 
                   "null message returned from"
                    + " receive"); 
        return false;
      }
    }
    catch (JMSException e)
    {
      AQjmsOracleDebug.traceEx(3, 
                         "AQjmsTopicBrowser.hasMoreElements - no message", e);
      // Errors count as no more elements, just like an empty receive.
      return false;
    }

    // otherwise, a message was found by receive
    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.hasMoreElements", 
                "received message"); 

    // subsequent calls to hasmore elements should check the above sel_flag
    // to return right away (30: selection by message id)
    if (b_selector != null) 
    {
      if (b_selector.getSelectorType() == 30) 
         sel_msgid_flag = true;
    }

    return true;
  }

  /** 
   * Proprietary method.
   * Purges the messages seen by this browser.
   * Throws an exception if this operation is invoked without using 
   * <CODE>LOCKED</CODE> for the dequeue mode.
   *
   */

  public void purgeSeen()
                  throws JMSException
  {
    Object prop = null;
    int remove_mode = 0;
    int destcharset = 0;
    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "entry");

    // check dequeue mode must be LOCKED (2)
    if (dequeue_mode != 2)
    {
      AQjmsOracleDebug.trace(3, "AQjmsTopicBrowser.purgeSeen", 
                              "invalid dequeue mode, not LOCKED");
      // Purging applies only to browsers opened in dequeue mode 2 (LOCKED); any other mode raises
      // error 124.
      AQjmsError.throwEx(124);
    }

    String adtname = jms_dest.getAdtType();

    // The destination's ADT type picks the charset code passed to purgeSeen: 1 for the JMS payload
    // types listed, 3 for SYS.ANYDATA, 2 for anything else. A null ADT name would throw here.
    if (adtname.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") || 
        adtname.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") || 
        adtname.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") || 
        adtname.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") || 
        adtname.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") || 
        adtname.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") )
    {
      // JMS message payload
      destcharset = 1;
    }

    else if (adtname.equalsIgnoreCase("SYS.ANYDATA"))
      destcharset = 3;
    else 
      destcharset = 2; 

    ((AQjmsConsumer)receiver).purgeSeen(msgid_seen, 
                                   destcharset);  
    // reset the msgid_seen map
    msgid_seen.clear();

    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "purged");
  }

  /**
   * Proprietary method.
   * Set the name of an XSL transformation to be applied to a XML message.
   * <br> Input: name of XSL transformation
   */
  public void setTransformation(String xslname)
  {
    ((AQjmsConsumer)receiver).setTransformation(xslname);
  }

  /**
   * Proprietary method.
   * Get the name of an XSL transformation to be applied to a XML message.
   * <br> return name of the current XSL transformation.
   */
  public String getTransformation()
  {
    return ((AQjmsConsumer)receiver).getTransformation();
  }
}
