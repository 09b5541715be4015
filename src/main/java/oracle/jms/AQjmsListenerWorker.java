/*
 * Runs a background loop that hands messages from one consumer to a MessageListener. Each pass
 * locks the consumer, receives one message and calls onMessage. In auto or dups-ok acknowledge
 * mode it then commits or rolls back. It unlocks the consumer and asks a DispatchScheduler how
 * many milliseconds to wait before the next pass. The scheduler is fed each received message and
 * each failure, so it can adapt that wait. The loop ends once the worker is closed, the listener
 * is null or locking reports an illegal state; launch must be called to start the thread.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.Session;

import java.security.AccessController;
import java.security.PrivilegedAction;

class AQjmsListenerWorker extends AQjmsObject implements Runnable {
  private AQjmsSession m_sess;

  private AQjmsConsumer m_consumer;

  private Thread m_workThread;

  private DispatchScheduler m_scheduler;

  private MessageListener m_listener;

  /**
   * Separate monitor for sleeping, so a waiting loop does not hold the worker's own lock that
   * setMessageListener and dispatchOneMsg synchronize on.
   */
  private Object m_sleepObj = new Object();

  AQjmsListenerWorker(AQjmsSession sess,
                      AQjmsConsumer consumer,
                      MessageListener listener) throws JMSException
  {
    this(sess, consumer, listener, null);
  }

  AQjmsListenerWorker(AQjmsSession sess,
                      AQjmsConsumer consumer,
                      MessageListener listener,
                      DispatchScheduler scheduler) throws JMSException
  {
    
    super("AQjmsListenerWorker", consumer);

    m_sess = sess;
    m_consumer = consumer;
    m_listener = listener;
    m_scheduler = scheduler; 

    // With no scheduler given, the configured default picks one: a value of 2 selects the stat
    // scheduler and any other value the simple scheduler.
    if ( m_scheduler == null ) {
      if ( AQjmsConstants.getDefaultScheduler() == 2 ) {
        m_scheduler = new AQjmsStatScheduler(null);
       AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.constructor", 
			      "Using AQjmsStatScheduler as the DispatchScheduler");
      } else {
        m_scheduler = new AQjmsSimpleScheduler(null);
        AQjmsOracleDebug.trace(3, 
			        "AQjmsListenerWorker.constructor", 
			        "Using AQjmsSimpleScheduler as the DispatchScheduler");
      }
    }

    consumer.attach(this);
  }

  /**
   * Synchronized with dispatchOneMsg, so a listener change never lands in the middle of a delivery
   * and takes effect on the next pass; null makes that next pass end the loop.
   */
  synchronized void setMessageListener(MessageListener lsnr) {
    m_listener = lsnr;
    if (m_listener == null)
      notifyAll();
  }

  /**
   * Also swaps the scheduler, which run consults for every sleep after the current pass.
   */
  synchronized void setMessageListener(MessageListener lsnr,
                                       DispatchScheduler scheduler)
  {
    m_listener = lsnr;
    m_scheduler = scheduler;
    if (m_listener == null)
      notifyAll();
  }

  synchronized MessageListener getMessageListener() {
    return m_listener;
  }

  /**
   * Wakes a loop waiting in doSleep, so it goes straight to the next dispatchOneMsg, which sees
   * the closed state and stops instead of sleeping out the full time.
   */
  protected void preClose() {
    synchronized (m_sleepObj) {
      m_sleepObj.notifyAll();
    }
  }

  /**
   * A sleep time of 0 skips waiting entirely, so the next message is fetched immediately; a false
   * result from dispatchOneMsg is the only way the thread finishes.
   */
  public void run() {
    while (true) {
      AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.run", 
			      "Before dispatchOneMsg to dispatch a " +
			      "message to the listener");
       
      boolean ret = dispatchOneMsg();
      if (!ret) {
        AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.run", 
			      "dispatchOneMsg return false, EXIT");

        return;
      }
      
      AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.run", 
			      "After dispatchOneMsg, Before get the next sleep time ");
      
      long sleepTime = m_scheduler.getNextSleepTime();

      AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.run", 
			      "sleep " + sleepTime + " millisecond.");
      
      if (sleepTime != 0)
        doSleep(sleepTime);
    }
  }

  /**
   * Returns without waiting when closed or the listener is gone; an interrupted or failed wait is
   * only traced, and the following dispatch pass re-checks the state.
   */
  private void doSleep(long sleepTime) {
    synchronized (m_sleepObj) {
      if ( isClosed() || m_listener == null) {
        AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.doSleep", 
			      "consumer is closed or listener is " +
			      "set to null, EXIT");
       	return;
      }

      try {
        
        AQjmsOracleDebug.trace(3, 
			        "AQjmsListenerWorker.doSleep", 
			        "try to wait for " + 
				sleepTime + " milliseconds");
                
        m_sleepObj.wait(sleepTime);
      } catch (Exception e) {
        
        AQjmsOracleDebug.traceEx(
			  3,
                          "AQjmsListenerWorker.doSleep: Sleep thread "+
			  "might be interrupted.",
                          e);
      }
      
      AQjmsOracleDebug.trace(3, 
			      "AQjmsListenerWorker.doSleep", 
			      "exit");
    }
  }

  /**
   * Scheduler errors are swallowed, so a faulty scheduler can never stop message delivery.
   */
  private void feedSchedulerData(Message msg) {
    try {
      if (m_scheduler != null)
        m_scheduler.feedData(msg);
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(
			  3,
                          "ListenerWorker.feedSchedulerData: Error " +
			   "in feeding data to DispatchScheduler",
                          e);
    }
  }

  /**
   * Type 1 is used here for lock and receive failures and type 2 for failures raised by the
   * listener.
   */
  private void feedSchedulerException(int exceptionType, Exception exception) {
    try {
      if (m_scheduler != null)
        m_scheduler.feedException(exceptionType, exception);
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(
			  3,
                          "ListenerWorker.feedSchedulerException: "+
			  "Error in feeding exception to "+
			  "DispatchScheduler",
                          e);
    }
  }

  
  /**
   * Returns false only when closed, when the listener is null, or when locking throws
   * IllegalStateException; every other error still returns true so the loop retries after the
   * scheduler's sleep.
   */
  private synchronized boolean dispatchOneMsg() {

    AQjmsOracleDebug.trace(3, 
			 "AQjmsListenerWorker.dispatchOneMsg", 
			 "entry");
    
    if ( isClosed() || m_listener == null) {
      
      AQjmsOracleDebug.trace(3, 
			 "AQjmsListenerWorker.dispatchOneMsg", 
			 "consumer is closed or listener "+
			 "is set to null, EXIT");
      
      return false;
    }

    try {
      m_consumer.lockReceive("ListenerWorker.dispatchOneMsg", -1);
    } catch (jakarta.jms.IllegalStateException ie) {
      return false;
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(
			  3,
                          "ListenerWorker.dispatchOneMsg: Error "+
			  "in acquiring the lock.",
                          e);
      feedSchedulerException(1, e);
      return true;
    }

    
    AQjmsOracleDebug.trace(3, 
			         "AQjmsListenerWorker.dispatchOneMsg", 
				 "lockReceive returns, got the lock");
    
    Message msg = null;
    AQjmsException listenerEx = null;
    try {
      // On a receive failure the lock is released before the error is passed to the connection,
      // and the pass counts as done.
      msg = m_consumer.receiveForListener();
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(3,
                  "ListenerWorker.dispatchOneMsg: Error in "+
		  "receiving message",
                  e);
      feedSchedulerException(1, e);
      m_consumer.unlock("ListenerWorker.dispatchOneMsg");
      feedExceptionToConnection(e);
      return true;
    }

    
    // Wrapped because getJMSMessageID may throw; a tracing failure must not block delivery.
    try {
      
      AQjmsOracleDebug.trace(3, 
			 "AQjmsListenerWorker.dispatchOneMsg", 
			 "Received the message: " +
			 (msg == null ? "null message" : msg.getJMSMessageID()));
    
    } catch (Exception e) {
      
    }
    
    // Fed even when no message arrived, so the scheduler also sees empty polls.
    feedSchedulerData(msg);

    if (msg != null) {
      try {
        // startListener and stopListener bracket onMessage; stopListener sits in finally so it
        // runs even when the listener throws.
        m_sess.startListener();

        AQjmsOracleDebug.trace(3, 
				         "AQjmsListenerWorker.dispatchOneMsg", 
					     "Before calling onMessage method");
	
        m_listener.onMessage(msg);
        
        AQjmsOracleDebug.trace(3, 
			 "AQjmsListenerWorker.dispatchOneMsg", 
			 "After calling onMessage method");
      } catch (Throwable t) {
        listenerEx = new AQjmsException("Error in onMessage Method", t);
	
        AQjmsOracleDebug.traceEx(3, 
			        "ListenerWorker.dispatchOneMsg: "+
				"error in onMessage of "+
				"MessageListener class", 
				listenerEx);
      } finally {
        m_sess.stopListener();
      }

      // Only auto and dups-ok modes are settled here: for example, a listener throwing in
      // AUTO_ACKNOWLEDGE triggers forceRollback and a type 2 scheduler report, while other modes
      // leave the session untouched.
      try {
        int ackMode = m_sess.getAcknowledgeMode();
        if (ackMode == Session.AUTO_ACKNOWLEDGE ||
            ackMode == Session.DUPS_OK_ACKNOWLEDGE) {
          if (listenerEx == null) {
            m_sess.forceCommit();
            
            AQjmsOracleDebug.trace(3, 
			"AQjmsListenerWorker.dispatchOneMsg", 
			"acknowledged the message just received.");
          }
          else {
            m_sess.forceRollback();
            
            AQjmsOracleDebug.trace(3, 
			"AQjmsListenerWorker.dispatchOneMsg", 
			"recover the message just received.");

            feedSchedulerException(2, 
				   listenerEx);
          }
        }
      } catch (Exception e) {

        AQjmsOracleDebug.traceEx(3, 
				 "ListenerWorker.dispatchOneMsg: "+
				 "error in acknowledgement or recovery "+
				 "after onMessage", 
			         e);
      }
    }

    // Reached whatever the listener or acknowledgement outcome, since those errors are caught
    // above, so the consumer lock is always released once receive succeeded.
    m_consumer.unlock("ListenerWorker.dispatchOneMsg");
    

    AQjmsOracleDebug.trace(3, 
	        "AQjmsListenerWorker.dispatchOneMsg", 
		"unlock the session and EXIT");
    
    return true;
  }

  void launch() throws JMSException {
    launch(null);
  }

  /**
   * Without a proxy the worker starts its own daemon thread, so it does not keep the JVM alive;
   * with a proxy, that proxy creates the thread. A start failure is traced and rethrown as a JMS
   * error.
   */
  void launch(ThreadProxy threadProxy) throws JMSException {
    try {
      if ( threadProxy == null ) {
        m_workThread = new Thread(this);

	AccessController.doPrivileged(
		             new PrivilegedAction() {
		  public Object run() {
		    m_workThread.setDaemon(true);
		    return null;
		  }
		}
	);

        m_workThread.start();
      } else {
        m_workThread = threadProxy.launch(this);
      }
    } catch (Exception e) {
      
      AQjmsOracleDebug.traceEx(
			  3,
                          "ListenerWorker.launch: error in staring "+
			  "the listening thread",
                          e);

      AQjmsError.throwEx(237, e);
    }
  }

  /**
   * Null until launch has run.
   */
  Thread getListenerWorkerThread() {
    return m_workThread;
  }

  /**
   * Non-JMS exceptions are wrapped before being passed to the session's connection; a failure
   * while reporting is only traced.
   */
  private void feedExceptionToConnection(Exception e) {
    JMSException ex = null;
    try {
      if (e instanceof JMSException)
        ex = (JMSException)e;
      else
        ex = new AQjmsException(e.getMessage(), e);

      m_sess.jms_conn.feedJMSException(ex);
    } catch (Exception excpt) {

      AQjmsOracleDebug.traceEx(
			  3,
                          "ListenerWorker.feedExceptionToConnection: "+
			  "Error in feeding exception to Connection",
                          excpt);
    }
  }
}
