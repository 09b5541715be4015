package oracle.jms;

import jakarta.jms.ExceptionListener;
import jakarta.jms.JMSException;

/**
 * Exception listener of one JDBC notification registration (a consumer with a message listener
 * on a sharded destination). The registration keeps it, and so does the session. When the
 * acknowledgement after a notification finds the consumer closed (error 24035) or the
 * destination stopped or dropped (error 24010), the registration raises the matching JMS
 * exception through it, which is passed to the session's ExceptionListener or, when the session
 * has none, to the connection's.
 *
 * <p>A listener is active from creation until disable(); an inactive listener means that its
 * consumer is closing, and notifications that find it so are dropped.
 */
class AQjmsConsumerExceptionListener
{
  private final AQjmsNtfRegistration m_registration;
  private final AQjmsSession m_session;
  /**
   * volatile so that a disable() on one thread is seen by isActive() on a notification thread.
   */
  private volatile boolean m_active = true;

  AQjmsConsumerExceptionListener(AQjmsNtfRegistration registration, AQjmsSession session)
  {
    m_registration = registration;
    m_session = session;
  }

  /**
   * Whether the listener is still active, that is disable() has not been called.
   */
  boolean isActive()
  {
    return m_active;
  }

  /**
   * Marks the listener inactive and takes it off its session's list.
   */
  void disable()
  {
    AQjmsOracleDebug.trace(4, "AQjmsConsumerExceptionListener.disable",
                           "registration: " + m_registration);
    // Cleared before leaving the session's list, so a notification arriving during removal already
    // finds the listener inactive.
    m_active = false;
    // With no session there is no list to leave; marking inactive is enough.
    if (m_session != null)
      m_session.removeConsumerExcpLsnr(this);
  }

  /**
   * Reports that the consumer has been closed (error 24035) as an
   * AQjmsConsumerClosedException carrying msg.
   */
  void raiseConsumerClosedException(AQjmsSession session, String msg) throws JMSException
  {
    // Builds the exception with the code 24035.
    raise(session, new AQjmsConsumerClosedException(msg, AQjmsConstants.CONSUMER_CLOSE_ERR));
  }

  /**
   * Reports that the destination has been stopped or dropped (error 24010) as an
   * AQjmsDestinationClosedException carrying msg.
   */
  void raiseDestinationClosedException(AQjmsSession session, String msg) throws JMSException
  {
    // Builds the exception with the code 24010.
    raise(session, new AQjmsDestinationClosedException(msg, AQjmsConstants.DEST_CLOSE_ERR));
  }

  /**
   * Passes the exception to the session's ExceptionListener, or to the connection's when the
   * session has none; with no listener at all it is only traced.
   */
  private void raise(AQjmsSession session, JMSException exc) throws JMSException
  {
    // Traced first, so the exception is recorded even when no listener receives it.
    AQjmsOracleDebug.traceEx(3, "AQjmsConsumerExceptionListener.raise", exc);

    // The caller's session takes precedence; the one given at creation is the fallback. One of the
    // two must be non-null.
    if (session == null)
      session = m_session;

    // The session's listener wins; the connection's is asked only when the session has none.
    ExceptionListener listener = session.getExceptionListener();
    if (listener == null)
    {
      AQjmsConnection conn = session.getJmsConnection();
      if (conn != null)
        listener = conn.getExceptionListener();
    }

    if (listener != null)
      listener.onException(exc);
    else
      AQjmsOracleDebug.trace(3, "AQjmsConsumerExceptionListener.raise",
                             "no exception listener, exception dropped");
  }
}
