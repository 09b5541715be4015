/*
 * Implements the queue sender by passing the session and destination to the shared producer base
 * with kind code 10.
 */
package oracle.jms;

import jakarta.jms.JMSException;

public class AQjmsQueueSenderImpl extends AQjmsProducer
  implements AQjmsQueueSender
{

  public AQjmsQueueSenderImpl(AQjmsSession session,
                             AQjmsDestination destination) throws JMSException
  {
    super(session, destination, 10);
  }
} /* end AQjmsQueueSenderImpl */
