package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Topic;

/**
 * Consumer bound to a Topic, exposing it the way a JMS QueueReceiver exposes its queue.
 */
public interface TopicReceiver extends MessageConsumer
{
 /**
  * Get the <code>Topic</code> associated to this <code>TopicReceiver</code>.
  *
  * @return the <code>Topic</code> associated to this <code>TopicReceiver</code>.
  *
  * @exception JMSException if an internal error occurs during the operation.
  * @exception JMSSecurityException if the destination's security read fails
  */
  public Topic getTopic()
                 throws JMSException;

}
