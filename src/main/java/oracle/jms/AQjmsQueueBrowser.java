package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Queue;
import jakarta.jms.QueueBrowser;
import jakarta.jms.QueueReceiver;
import jakarta.jms.Session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * <p>The<code>AQjmsQueueBrowser</code> class is used to inspect contents of a JMS
 * <code>Queue</code> as described in JMS Specification. It implements a method
 * <code>purgeSeen</code> which removes only those messages from the queue with
 * messageids of previously browsed messages.
 */
public class AQjmsQueueBrowser
  extends AQjmsObject implements QueueBrowser, Enumeration {

  QueueReceiver receiver;
  byte[] next_msg_id;
  int dequeue_mode;
  int browse_counter;
  /**
   * Set once a browse with selector type 30 has yielded a message. From then on the enumeration
   * always reports its end without fetching.
   */
  boolean sel_msgid_flag = false;
  AQjmsSession jms_sess;
  AQjmsSelector b_selector;
  AQjmsDestination jms_dest;

  /**
   * Holds the message fetched ahead by hasMoreElements that nextElement has not yet handed out. It
   * is null when nothing is buffered.
   */
  AQjmsMessage msg = null;
  AQjmsMessage new_msg = null;

  /**
   * Message IDs handed out by nextElement, with each ID stored as both key and value. purgeSeen
   * passes them on and then clears the table.
   */
  Hashtable msgid_seen = null;

  AQjmsQueueBrowser(Session s, Destination q, int ack_mode,
                    int dequeue_mode, String selector, 
                    AQjmsSelector b_selector,
                    Object form) throws JMSException
  {
    super("QueueBrowser",(AQjmsSession) s);
    jms_sess = (AQjmsSession) s;
    this.dequeue_mode = dequeue_mode;
    jms_dest = (AQjmsDestination) q;
    this.b_selector = b_selector;

    msgid_seen = new Hashtable();

    // Browsing goes through an ordinary consumer built with the given dequeue mode, and every
    // fetch is a receiveNoWait on it.
    receiver =
      new AQjmsConsumer(jms_sess, q, ack_mode, dequeue_mode, selector, form,
                        b_selector, null);

    ((AQjmsSession)s).attach(this);
  }

  public void close() throws JMSException
  {
    super.close();
  }

  protected synchronized void localClose()
  {
    // Any exception from closing the receiver is swallowed and not reported.
    try {
      AQjmsOracleDebug.trace(5, "AQjmsQueueBrowser.close", "closing receiver");
      receiver.close();
    } catch (Exception e) {}
  }

  
  /**
   * <p>Get the queue associated with this queue browser.
   *
   * @return the queue
   *
   * @exception JMSException Any JMS error
   */
  public synchronized Queue getQueue() throws JMSException
  {
    checkClosed("getQueue");

    // A null destination is reported as error 143.
    if (jms_dest != null) 
      return jms_dest;
    else
      AQjmsError.throwEx(143);

    return null;
  }

  /**
   * <p>Get an enumeration for browising the current queue messages
   * in the order they would be received.
   *
   * @return an enumeration for browising the messages
   *
   * @exception JMSException Any JMS error
   */
  public synchronized Enumeration getEnumeration() throws JMSException
  {
    checkClosed("getEnumeration");

    // The browser is its own enumeration, so every call returns the same object and shares one
    // cursor. A second enumeration continues where the first stopped.
    return this;
  } 

  /**
   * <p>Get this queue browser's message selector expression.
   *
   * @return this queue browser's message selector, or <code>null</code> if no
   *         message selector exists for the message consumer (that is, if the
   *         message selector was not set or was set to null or the empty string)
   *
   * @exception JMSException Any JMS error
   */
  public synchronized String getMessageSelector() throws JMSException
  {
    checkClosed("getMessageSelector");

    return receiver.getMessageSelector();
  }

  /* Enumeration methods */
  
  /**
   * <p>Get the next message in the enumeration.
   *
   * @return the next message object in the enumeration
   *
   * @exception NoSuchElementException
   *   any error
   */
  synchronized public Object nextElement() throws NoSuchElementException
  {
    AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement", "entry");
    try {
      checkClosed("nextElement");

      // The message prefetched by hasMoreElements is handed out first, so a
      // hasMoreElements/nextElement pair consumes exactly one message.
      if (msg != null) {
        // message already received as result of
        // hasMoreElements
        new_msg = msg;
        msg = null;
      }
      else {
        // After a single-message browse has delivered, no further fetch is made.
        if (sel_msgid_flag) {
          AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement",
                                 "no such element exception - deq by msgid");
          throw new NoSuchElementException();
        }

        // Without a prior hasMoreElements, the message is fetched here. A null means nothing is
        // visible now and is signalled as NoSuchElementException.
        new_msg = (AQjmsMessage) receiver.receiveNoWait();
        if (new_msg == null) {
          AQjmsOracleDebug.trace(3, "AQjmsQueueBrowser.nextElement",
                                 "No such element exception");
          throw new NoSuchElementException();
        }
      }

      AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement", "exit");

      /* See if current browse returns only one message at a time */
      if (b_selector != null && b_selector.getSelectorType() == 30)
        sel_msgid_flag = true;

      // The ID is recorded for purgeSeen. If reading it fails, the failure is only traced and the
      // message is still returned, but purgeSeen will not remove it.
      try {
        String msgid = new_msg.getJMSMessageID();
        msgid_seen.put(msgid, msgid);
      } catch (JMSException e) {
        AQjmsOracleDebug.traceEx(3, "AQjmsQueueBrowser.nextElement", e);
      }

      return new_msg;
    } catch (JMSException e) {
      AQjmsOracleDebug.traceEx(3, "AQjmsQueueBrowser.nextElement", e);

      /* Enumeration.nextElement() cannot throw a JMSException */
      throw new NoSuchElementException();
    }
  }

  
  /**
   * <p>Return true if more messages exist in enumeration.
   *
   * @return true if more messages exist in enumeration
   *
   */
  public boolean hasMoreElements()
  {
    // Once a single-message browse has delivered, the end is reported without fetching.
    if (sel_msgid_flag) {
      AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements",
             "null message returned from receive-deq by msgid");
      return false;
    }

    // Repeated calls do not fetch again while a prefetched message is waiting.
    if (msg != null) {
      // message already received
      AQjmsOracleDebug.trace(5, "AQjmsQueueBrowser.hasMoreElements",
                             "message already exists");
      return true;
    }

    // The fetched message waits in msg for nextElement and is not added to msgid_seen until then.
    try {
      // receive message - may return null
      msg = (AQjmsMessage) receiver.receiveNoWait();

      if (msg == null) {
        AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements",
                               "null message returned from receive");
        return false;
      }
    } catch (JMSException e) {
      AQjmsOracleDebug.traceEx(3, "AQjmsQueueBrowser.hasMoreElements" +
                               " - no message", e);
      // A receive error ends the enumeration instead of propagating. The exception, and any linked
      // exception, only go to the trace.
      if (e.getLinkedException() != null)
        AQjmsOracleDebug.traceEx(3, "AQjmsQueueBrowser.hasMoreElements" +
                                 " - no message- linked ex",
                                 e.getLinkedException());

      return false;
    }

    AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements",
                           "received message");

    /* See if current browse returns only one message at a time */
    if (b_selector != null && b_selector.getSelectorType() == 30)
      sel_msgid_flag = true;

    return true;
  }


  /**
   * <p>Remove all the messages seen by this QB.  An application needs
   * to invoke <code>purgeSeen</code> after enumerating the QB. This
   * method works only when <code>dequeue_mode</code> is LOCKED.
   *
   * @exception JMSException Any JMS error
   */
  public void purgeSeen() throws JMSException
  {
    Object obj = null;
    int flag = 0;

    AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.purgeSeen", "entry");

    // Only dequeue mode 2, which the trace names LOCKED, is accepted. Any other mode fails with
    // error 124 before anything is purged.
    if (dequeue_mode != 2) {
      AQjmsOracleDebug.trace(3, "AQjmsQueueBrowser.purgeSeen",
                             "invalid dequeue mode, not LOCKED");
      AQjmsError.throwEx(124);
    }

    // getAdtType must not return null here, or equalsIgnoreCase throws NullPointerException.
    String type = jms_dest.getAdtType();
    int type_code;

    // 1 = JMS message types, 3 = ANYDATA, 2 = any other payload
    if ( type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
         type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
         type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
         type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
         type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
         type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      type_code = 1;
    else if (type.equalsIgnoreCase("SYS.ANYDATA"))
      type_code = 3;
    else
      type_code = 2;

    ((AQjmsConsumer) receiver).purgeSeen(msgid_seen, type_code);
    // The table is cleared only after the consumer's purgeSeen returns. If that call throws, the
    // IDs remain for a later call.
    msgid_seen.clear();

    AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.purgeSeen", "purged");
  }

  /**
   * <p>Specify a transformation to be applied when receiving a message.
   * 
   * @param xform Name of a Oracle transformation
   *
   */
  public void setTransformation(String xform) 
  {
    ((AQjmsConsumer) receiver).setTransformation(xform);
  }
  
  /**
   * <p>Get the name of transformation to be applied when receiving a message
   * 
   * @return name of a Oracle transformation
   *
   */
  public String getTransformation() 
  {
    return ((AQjmsConsumer) receiver).getTransformation();
  }
}
