package oracle.jms;

import javax.transaction.xa.XAException;

/**
 * This is a sub class of JMSException. This class can be used by clients to
 * trap AQ JMS related exceptions and in terms take actions accordingly.
 *
 */
public class AQjmsException extends jakarta.jms.JMSException {
  /**
   * Construct a AQjmsException with user message and oracle error code.
   */

  AQjmsException(String reason, int errorcode) {
    super(reason, Integer.toString(errorcode));
  }
  
  /**
   * Construct a AQjmsException with linked exception.
   */

  AQjmsException(String reason, Throwable cause) {
    super(reason);
    // Only an Exception can be linked; an Error is still kept as the cause.
    if (cause instanceof Exception)
      setLinkedException((Exception)cause);
    initCause(cause);
  }
  
  /**
   * Construct a AQjmsException with user message, oracle error code and linked
   * exception.
   */
  
  AQjmsException(String reason, int errorcode, Throwable cause) {
    super(reason, Integer.toString(errorcode));
    if (cause instanceof Exception)
        setLinkedException((Exception)cause);
    initCause(cause);
  }
  
  /**
   * Construct a AQjmsException with a SQLException error.
   */

  AQjmsException (java.sql.SQLException sqex) {
    super(sqex.getMessage(), Integer.toString(sqex.getErrorCode()));
    setLinkedException(sqex);
    initCause(sqex);
  }

  /**
   * Construct a AQjmsException with an AQException error.
   */  
  
  AQjmsException(oracle.AQ.AQException AQex) {
    super(AQex.getMessage(), Integer.toString(AQex.getErrorCode()));
    // The linked exception is the AQ exception's next exception, which may be null, while the AQ
    // exception itself becomes the cause.
    setLinkedException(AQex.getNextException());
    initCause(AQex);
  }

  /**
   * Construct a AQjmsException with an XAException error.
   */    
  
  AQjmsException(XAException xaex) {
    // The XA error code, often negative, is stored as the JMS error code string.
    super(xaex.getMessage(), Integer.toString(xaex.errorCode));
    setLinkedException(xaex);
    initCause(xaex);
  }
  
  /**
   * Get Oracle error number
   *
   * @return The error code of this exception as a number. If the error
   * code is not numeric, the method returns 0.
   */
  public int getErrorNumber() {
    int errCode = 0;
    try {
      // Returns 0 when the code is not numeric; a null code also parses as a NumberFormatException
      // and gives 0.
      errCode = Integer.parseInt(getErrorCode());
    } catch (NumberFormatException nfe) {
    }
    return errCode;
  }
}
