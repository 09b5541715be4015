package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.QueueReceiver;

/** 
  *  A<code>QueueReceiver</code> receives messages
  *  that have been delivered to a queue.
  * 
  * <p> If the <code> Queue (with non-null payload) has more than one
  * payload type </code> registered then any get methods by
  * AQjmsQueueReceiver should return a null message. The type should be
  * specified by using selectors.
  *
  *@see                 AQjmsSignature
  */
public interface AQjmsQueueReceiver extends QueueReceiver {
   
   /**
    * Returns the ongoing navigation mode specified by the user.
    * Refer to navigation mode constants defined in 
    * {@link  oracle.jms.AQjmsConstants AQjmsConstants}
    * 
    */
   public int getNavigationMode() throws JMSException;
   
   /**
    * Method to set the transformation that must be applied to a message
    * before being dequeued.
    * 
    */
   public void     setTransformation(String transformation);

   /**
    * Method to get the transformation to be applied before dequeuing the
    * message.
    * 
    */
   public String   getTransformation();
   
  /**
   * Set the navigation mode. The navigation mode and the selector string
   * together determine which messages will be returned by
   * <code>AQjmsQueueReceiver.receive()</code> call.
   * 
   * <p>setNavigationMode(AQjmsConstants.NAVIGATION_FIRST_MSG) ensures that
   * the next message call will be the first message that matches the
   * selector string.
   * 
   * <p>setNavigationMode(AQjmsConstants.NAVIGATION_NEXT_MSG) ensures that
   * the next message call will be a message that follows the message this
   * <code>AQjmsQueueReceiver</code>  previously received matching the selector
   * string.
   * 
   * <p>setNavigationMode(AQjmsConstants.NAVIGATION_NEXT_TRANSACTION) ensures
   * that the next message call will be the first message from the next
   * transaction group that matches the selector string and the remote
   * subscriber name.
   * 
   * <p>The supplied value must be one of the NAVIGATION constants defined in
   * {@link  oracle.jms.AQjmsConstants AQjmsConstants}. The default value is
   * NAVIGATION_FIRST_MSG.
   * 
   * <p>
   * When a remote subscriber has been specified then *NEXT_TRANSACTION* will
   * always result in a *FIRST_MSG*.
   * 
   * @throws JMSException    If navigation mode is incorrect or an internal 
   *                         error occurs.
   * @param navigationMode   The navigation mode for this receiver.   
   * 
   */
   public void     setNavigationMode(int navigationMode)
                  throws JMSException;

   /**
    * Receive next message for which there is no corresponding data in the payload.
    * <p>This method must be used in place of
    * the receive() call for all messages that are of type
    * NULL or JMS_TEXT, MAP, Bytes, and Stream.
    * 
    *  NOTE - If you perform a browse operation following an invocation of
    *  receiveNoData() method within the same transaction, the dequeue
    *  operation will not "see" the messages retrieved during the browse.
    *  
    *  @exception JMSException  General exception
    */
   public void receiveNoData()
               throws JMSException;

   /**
    * Receive next message for which there is no corresponding data in the payload.
    * 
    * <p>This method must be used in place of
    * the receive() call for all messages that are of type 
    * NULL or JMS_TEXT, MAP, Bytes, and Stream.
    * 
    * @param timeout - Number of seconds to wait at the dequeue side
    * 
    * @exception JMSException  General exception
    * 
    * NOTE - If you perform a browse operation following an invocation of
    * receiveNoData() method within the same transaction, the dequeue
    * operation will not "see" the messages retrieved during the browse. The
    * user is advised to perform a commit in such cases.
    * 
    */
   public void  receiveNoData(long timeout)
                    throws JMSException;
   
   /**
    * Receive a message whose type does not matter.
    * 
    * <p>This method can be used whenever 
    * the type of the message (text, map, stream, bytes, and object) is 
    * unknown at application development time.
    * If a message is a payload message, this method returns only the 
    * metadata for the message and sets the return parameter data to NULL.
    * Once the type of the message is known, the application can explicitly 
    * fetch the data and then transactionally complete the dequeue operation. 
    * Refer to {@link oracle.jms.AQjmsSignature AQjmsSignature}.
    * 
    * @exception JMSException  General exception
    */
   public Message  receive(AQjmsSignature typeof)
               throws JMSException;
   
   /**
    * Receive a message whose type does not matter.
    * 
    * <p>This method can be used whenever 
    * the type of the message (text, map, stream, bytes, and object) is 
    * unknown at application development time.
    * If a message is a payload message, this method returns only the 
    * metadata for the message and sets the return parameter data to NULL.
    * Once the type of the message is known, the application can explicitly 
    * fetch the data and then transactionally complete the dequeue operation. 
    * Refer to {@link oracle.jms.AQjmsSignature AQjmsSignature}.
    * 
    * @param timeout - Number of seconds to wait at the dequeue side
    * 
    * @exception JMSException  General exception
    */
   public Message  receive(long timeout,AQjmsSignature typeof)
                    throws JMSException;

   /**
    * Receives the next message and returns the signature of the payload.
    * This is relevant only when a queue has payload message corresponding
    * to Oracle Object Payload.
    *
    * @exception JMSException  General exception
    *
    * @returns Message - The next message. This method will return null if
    *  there is no next message.
    */
   public Message  receiveSignature()
               throws JMSException;

   /**
    * Receives the next message and returns the signature of the payload.
    * This is relevant only when a queue has payload message corresponding
    * to Oracle Object Payload.
    *
    * @param timeout - Number of seconds to wait at the dequeue side
    *
    * @exception JMSException  General exception
    *
    * @returns Message - The next message. This method will return null if
    *  there is no next message.
    */
   public Message  receiveSignature(long timeout)
                    throws JMSException;

  
} /* end AQjmsQueueReceiver */
