package oracle.jms;

import jakarta.jms.JMSException;

/**
 * A <code>AQjmsConsumerClosedException</code> exception is a 
 * <code>JMSException</code> with the additional information that it
 * occurs during an operation on a closed consumer.
 */

public class AQjmsConsumerClosedException extends JMSException
{
  /**
   * The vendor code becomes the JMS error code string, so 24035 is reported as "24035".
   */
  AQjmsConsumerClosedException(String cause, int vendorCode)
  {
    super(cause, Integer.toString(vendorCode));
  }
}
