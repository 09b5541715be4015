package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

/**
 * A client uses an <CODE>AQjmsTopicReceiver</CODE> to receive messages on a
 * topic. An <CODE>AQjmsTopicReceiver</CODE> thus corresponds to an Oracle
 * AQ consumer for a topic.
 * 
 * <P>
 * This interface contains proprietary methods.
 * </P>
 */
public interface AQjmsTopicReceiver extends TopicReceiver
{
 /**
  * Proprietary method.
  * Receives the next message produced for this message consumer.
  * <P>
  * This call blocks indefinitely until a message is produced or until this
  * message consumer is closed.
  * 
  * <P>
  * If this <CODE>receive</CODE> is done from withing a transacted jms session
  * then the message gets received as part of the current transaction, which can
  * be either committed or rolled back by the client.
  * 
  * @param signature
  *          signature for which receive messages
  * @return the next message produced for this message consumer, or null if
  *         this message consumer is concurrently closed
  */
 public Message receive(AQjmsSignature signature) throws JMSException;

 /**
  * Proprietary method.
  * Receives the next message that arrives within the specified timeout
  * interval.
  * <P>
  * This call blocks until a message arrives, the timeout expires, or this
  * message consumer is closed. A <CODE>timeout</CODE> of zero never expires,
  * and the call blocks indefinitely.
  * 
  * <P>
  * If this <CODE>receive</CODE> is done from withing a transacted jms session
  * then the message gets received as part of the current transaction, which can
  * be either committed or rolled back by the client.
  * 
  * @param timeout
  *          the timeout value (in millisecond) for this receive call.
  * @param signature
  *          signature for which receive messages
  * @return the next message produced for this message consumer, or null if the
  *         timeout expires or this message consumer is concurrently closed
  */
 public Message receive(long timeout, AQjmsSignature signature) throws JMSException;


 /**
  * Proprietary method.
  * Receive to retrieve signature
  * Receives the next message produced for this message consumer. This call blocks indefinitely 
  * until a message is produced or until this message consumer is closed.
  * 
  * @return the next message produced for this message consumer, or null if this message consumer is concurrently closed
  */
 public Message receiveSignature()
  throws JMSException;

 /**
  * Proprietary method.
  * Receive to retrieve signature
  * Receives the next message that arrives within the specified timeout interval.
  * <P>
  * This call blocks until a message arrives, the timeout expires, or this message consumer is closed. 
  * A <CODE>timeout</CODE> of zero never expires,
  * and the call blocks indefinitely.
  * 
  * <P>
  * If this <CODE>receiveSignature</CODE> is done from withing a transacted jms session
  * then the message gets received as part of the current transaction, which can
  * be either committed or rolled back by the client.
  * 
  * @param timeout the timeout value (in millisecond) for this receive call.
  * @return the next message produced for this message consumer, or null if the  timeout expires or this message consumer is concurrently closed
  */
 public Message receiveSignature(long timeout)
  throws JMSException;


 /**
  * Proprietary method.
  * Receive the next message matching the selector, without data. This call allows the user to peek at the
  * next message without dequeuing it.
  * This call blocks indefinitely for a message to be produced or until this
  * message consumer is closed.
  * 
  */
 public void receiveNoData()
                    throws JMSException;

 /**
  * Proprietary method.
  * Receive the next message matching the selector, without data within the
  * specified timeout interval. This call allows the user to peek at the
  * next message without dequeuing it. This call blocks until a message is produced or until the timeout expires or
  * this message consumer is closed. A <CODE>timeout</CODE> 
  * of zero never expires,
  * and the call blocks indefinitely.
  * 
  */
 public void receiveNoData(long timeout)
                    throws JMSException;

 /**
  * Proprietary method.
  * Sets the message consumer's current navigation mode. This method can be
  * used to set the messages navigation option prior to receiving any messages.
  * The default value for navigation mode is <code>FIRST_MESSAGE</code>.
  * The possible values are <br>
  * <UL>
  * <li> <CODE>FIRST_MESSAGE</CODE> - retrieve the first message that satisfies
  * criteria <li> <CODE>NEXT_MESSAGE</CODE> - retrieve the next message
  * satisfying the criteria <li> <CODE>NEXT_TRANSACTION </CODE> - retrieve
  * message from the next transaction must be used only for queues.
  * </UL>
  * @param navigation navigation for the dequeue call (one of the above)
  * 
  */
 public void setNavigationMode(int navigation) throws JMSException;

 /**
  * Proprietary method.
  * Gets the message consumer's current navigation mode.
  * @return the navigation mode.
  * 
  */
 public int getNavigationMode() throws JMSException;

 /**
  * Proprietary method.
  * Set the name of an XSL transformation to be applied to a XML message.
  * <br> Input: name of XSL transformation
  */
 public void setTransformation(String xslname);

 /**
  * Proprietary method.
  * Get the name of an XSL transformation to be applied to a XML message.
  * <br> return name of the current XSL transformation.
  */
 public String getTransformation();
}
