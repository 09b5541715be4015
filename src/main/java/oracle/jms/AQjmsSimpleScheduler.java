package oracle.jms;

import jakarta.jms.Message;

/** 
  *  A <code>DispatchScheduler</code> is used by MessageListener to schedule
  *  the retrieval of a message asynchronously.
  */

public class AQjmsSimpleScheduler implements DispatchScheduler
{


  /** the default constructor.
   */
  public AQjmsSimpleScheduler()
  {
     this (null,
           AQjmsConstants.getMinSleepTime(),
           AQjmsConstants.getMaxSleepTime());
  }
  
  /** A constructor that takes an id.
   * @param id user-specified id
   */
  public AQjmsSimpleScheduler(String id)
  {
     this (id,
           AQjmsConstants.getMinSleepTime(),
           AQjmsConstants.getMaxSleepTime());
  }
  
  /** The main constructor of AQjmsSimpleScheduler.
   * @param id user-specified id
   * @param min min sleep time
   * @param max max sleep time
   */
  public AQjmsSimpleScheduler(String id, long min, long max)
  {
     m_id = id;
     m_minSleepTime = min;
     m_maxSleepTime = max;   
  }
  
  /**
   *  A <code>DispatchScheduler</code> is notified about the exception
   *  during monitoring. Different implementations might take different
   *  actions.
   *
   * @param     code           error code
   * @param     exception      the exception
   */
  @Override
  public void feedException(int code, Exception exception)
  {
    // After an error the wait restarts at the listener retry interval, capped at the maximum sleep
    // time.
    m_duration = AQjmsConstants.getListenerRetry();
    if(m_duration > m_maxSleepTime) m_duration = m_maxSleepTime;
  }

  /**
   *  A <code>DispatchScheduler</code> is notified about the data being
   *  retrieved. Different implementations might take different actions.
   *
   * @param     message            the message or null if no message was
   *            returned for whatever reason (time-out, error, etc.)
   */
  @Override
  public void feedData(Message message)
  {
    // Each empty poll doubles the wait from the minimum up to the maximum; a received message
    // resets it to 0 so polling resumes at once.
    if (message == null) {
     
      doubleDuration();
      AQjmsOracleDebug.trace(3,
         "AQjmsSimpleScheduler.feedData", "Got a null message, the sleep "+
         "time is doubled to " + m_duration);
      
    } else { // there is a message
      
      m_duration = 0;
      AQjmsOracleDebug.trace(3,
        "AQjmsSimpleScheduler.feedData", "Got a non null message, the sleep "+
        "time is reset to 0");
      
    }
  }

  /**
   *  A <code>DispatchScheduler</code> returns the next time to sleep
   *  before calling on the MessageConsumer to retrieve a message for the
   *  MessageListener. The consumer should take this as a hint only.
   *  Different implementations might take different approaches.
   *
   * @return nextSleepTime the sleep time before next monitoring
   */
  @Override
  public long getNextSleepTime()
  {
    long duration;
    
    // Waits below the minimum are returned as 0, so a reset duration means no sleep.
    if( m_duration < m_minSleepTime )
      duration =  0;
    else if( m_duration >  m_maxSleepTime )
      duration = m_maxSleepTime;
    else
      duration = m_duration;

    return duration;
  }

  private void doubleDuration()
  {
    // From 0 the first step is the minimum; e.g. min 1000, max 15000 gives 1000, 2000, 4000, 8000,
    // then 15000.
    if(m_duration==0) m_duration = m_minSleepTime;
    else m_duration *= 2;
    if(m_duration > m_maxSleepTime) m_duration = m_maxSleepTime;
  }

  /////////////////////////////////////////////////////////////
  // fields
  
  long m_minSleepTime;
  long m_maxSleepTime;
  long m_duration=0;
  String m_id;

} /* end AQjmsSimpleScheduler */
