package oracle.jms;

import jakarta.jms.JMSException;

/**
 * This exception is thrown when a socket-connection to the database server 
 * could not be established.
 * 
 */

public class AQjmsServerNotReachableException
       extends JMSException
{


  /**
   * The error number travels as the JMS error code string, e.g. 25 becomes "25".
   */
  AQjmsServerNotReachableException(String reason, int errno) {
    super(reason, Integer.toString(errno));

  }

}
