/*
 * JMS exception for parse errors, whose numeric error code is stored as its string error code.
 */
package oracle.jms;

import jakarta.jms.JMSException;

public class AQjmsParseException extends JMSException {

  AQjmsParseException(String reason, int errorCode)
  {
    super(reason, Integer.toString(errorCode));
  }
}
