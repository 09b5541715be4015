package oracle.jms;

/**
 * JMS exception signalling that a destination has been closed.
 */
public class AQjmsDestinationClosedException extends jakarta.jms.JMSException
{
  AQjmsDestinationClosedException(String msg, int code)
  {
    // The numeric code is stored as the JMS error code string.
    super(msg, Integer.toString(code));
  }
}
