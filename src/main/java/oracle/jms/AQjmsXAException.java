package oracle.jms;

import jakarta.jms.JMSException;

import javax.transaction.xa.XAException;

/**
 * XAException raised by the emulated XA resource when the session's local commit or rollback
 * fails. The error code is XAER_RMERR; the JMSException is kept as cause.
 */
public class AQjmsXAException extends XAException
{
  AQjmsXAException(JMSException cause, String message)
  {
    super(message);
    // XAException(String) leaves the public errorCode at 0, so it is set here.
    this.errorCode = XAException.XAER_RMERR;
    // XAException has no constructor that takes a cause.
    initCause(cause);
  }
}
