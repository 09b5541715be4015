package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/*
 * The AQjmsObject is the base class for the JMS classes Connection, Session, MessageProducer, MessageConsumer.
 *
 * Provides methods needed by the AQjmsConnection, AQjmsSession classes to perform
 * Connection and Session level operations like :
 *
 *   startAll, stopAll
 *   isStarted, and isOpen
 *
 * Children are kept as weak references.
 */


public class AQjmsObject
{

  /**
   * Lock order is m_sync first, then m_children, as attach, detach, children, close and
   * startAll/stopAll all take them. A path that took them the other way round could deadlock.
   */
  private final Object m_sync = new Object();
  /**
   * Entries are WeakReference objects wrapping the children, as added by attach.
   */
  private final List   m_children = new ArrayList();
  private String m_id;
  private AQjmsObject m_parent;
  private String m_dmsName;


  // Section to decide the states of various objects
  private volatile int m_state = OPEN; 
  /**
   * Copied from the parent at construction, so a session created on a started connection starts
   * out started.
   */
  private volatile boolean m_isStarted = false;
  /**
   * Thread holding the session lock. It is cleared when the use count drops back to zero.
   */
  private volatile Thread  m_useThread = null;
  /**
   * For a session, a reentrant lock count owned by m_useThread. For a consumer, the number of
   * operations in progress. close() waits until it reaches zero.
   */
  private volatile int m_useCount = 0 ;

  // When a receive operation is being done the value of m_lockedByRecv is true
  // Otherwise m_lockedByRecv is false
  private volatile boolean m_lockedByRecv = false ;

  /**
   * States only move forward: OPEN, MARK_CLOSE, CLOSING, CLOSED. Every state except OPEN makes
   * isOpen() false, so new operations are rejected as soon as a close begins.
   */
  private static final int OPEN = 1;
  private static final int MARK_CLOSE = 2;
  private static final int CLOSING = 3;
  private static final int CLOSED = 4;
 
  private static final int CLOSEWAITTIME = 1000;// milliseconds

  // base constructor
  public AQjmsObject(String prefix, AQjmsObject parent) {

      m_id = AQjmsUtil.newID(prefix);
      m_parent = parent;
     
      if (m_parent != null)
        {
          // Inherits the started state of the parent at creation time only; later changes arrive
          // through startAll/stopAll.
          m_isStarted = m_parent.isStarted();
          // The name is built from the parent's name, e.g. a parent named "/JMS/A" and an id "B"
          // give "/JMS/A/B".
          m_dmsName = m_parent.m_dmsName + "/" + m_id;
        }
      else
          /* This is a root object */
          m_dmsName = DMS_ROOT + "/" + m_id;

  }/*AQjmsObject*/

  /*
   * Overriding the finalize method of java.lang.Object.
   * Invokes the close() method
   */
  protected void finalize() throws Throwable  {
    try
      {
          // Errors are swallowed because nothing can handle them here. A repeated close returns at
          // once once the state is CLOSED.
          close();
      }
    catch (Throwable e) {
    }
    super.finalize();
  }/*finalize*/
  

  public final String getID() {
      return m_id;
  }

  /*
   * Attach an AQjmsObject to this object
   */
  final void attach(AQjmsObject child) throws JMSException {

    synchronized (m_sync)
    {
      // Rejected once a close has begun (MARK_CLOSE or later), so no child can be added after
      // close has marked the children.
      checkClosed("attach");
      synchronized (m_children)
      {
        AQjmsUtil.sync(m_children);
        m_children.add(new WeakReference(child));
      }
    } /*sync*/
  }/*attach*/

  /*
   * Detach a child of this object.
   */
  final void detach(AQjmsObject child) throws JMSException {
    
    synchronized (m_sync)
    {
      // Once closing, the list is cleared by closeWait, so removing here is not needed.
      if (m_state != OPEN)
        return; // No need to detach
      synchronized (m_children)
      {
          m_children.remove(child);
      }
    } /*sync*/
  }/*detach*/

  /*
   * Return the number of children of this Object.
   */
  final public int children() throws JMSException {

    synchronized (m_sync)
    {
      checkClosed("children");
      synchronized (m_children)
      {
        AQjmsUtil.sync(m_children);
        return m_children.size();
      }
    } /*sync*/
  }/*children*/

  /*
   * Return a child of this object.
   */
  final AQjmsObject anyChild() {
      AQjmsObject child = null;

      synchronized (m_children)
      {
        AQjmsUtil.sync(m_children);
        if (m_children.size() > 0)
        {
          Iterator iter = m_children.iterator();
          child = AQjmsUtil.get(iter);
        }
      }

      return child;
  }/*anyChild*/


  /*
   * Checks if this object is open for use.
   */
  final public boolean isOpen() {
    return m_state == OPEN;
  }/*isOpen*/

  /*
   * Checks if this object and all its ancestors are open.
   */
  final boolean isConnOpen() {
    // False as soon as this object or any ancestor has left OPEN.
    if (m_parent != null)
      return m_parent.isConnOpen() && m_state == OPEN;
    else
      return (m_state == OPEN);
  }/*isConnOpen*/

  final void CheckConnClosed(String s) throws JMSException {
    if (isConnOpen() == false)
      AQjmsUtil.throwClosed(this, s + "():");
  }/*CheckConnClosed*/


  
  /*
   * Checks if this object is closed
   */
  final boolean isClosed() {
    return !isOpen();
  }/*isClosed*/

  /*
   * Checks if this object is being closed.
   */
  final boolean isClosing() {
    return m_state == CLOSING;
  }/*isClosing*/

  
  /*
   * Checks if this object is in Started state.
   * If the object is a Session, the checking is done for the
   * m_isStarted flag at the Session, or else for the parent.
   */
  final boolean isStarted() {

    if (this instanceof Session == false)
    {
      // Non-session objects report the started flag of their nearest session, or of the root if
      // they have no parent.
      return m_parent == null? m_isStarted : m_parent.isStarted();
    }
    return m_isStarted;
  }/*isStarted*/

 
  
  /*
   * Checks whether a Connection/Session/Consumer/Producer is closed.
   * If it is closed, AQjmsUtil.throwClosed(AQjmsObject,op) is called
   */
  public final void checkClosed(String op) throws JMSException {

    if (isOpen() == false)
    {
        AQjmsUtil.throwClosed(this, op + "():");
    }
  }/*checkClosed*/

  /*
   * Move the state from OPEN to MARK_CLOSE.
   * Any other state is left unchanged.
   */
  void markClosed() {

    synchronized (m_sync)
    {
      // MARK_CLOSE makes checkClosed fail for new calls while the owner waits for in-progress
      // operations to finish.
      if (m_state == OPEN)
        m_state = MARK_CLOSE;
    }/*sync*/
  }/*markClosed*/


  /*
   * Closes all the children of this object and clears the list of children.
   * The first failure is rethrown after all children have been handled.
   */
  final void closeWait() throws JMSException {

    /* Keep a list of throwable objects */
    List throwEx = new ArrayList();

    // Close all the children of this object
    synchronized (m_children)
    {
      // Failures are collected rather than thrown, so one failing child does not stop the others
      // from being closed.
      for (Iterator iter = m_children.iterator(); iter.hasNext(); )
      {
          AQjmsObject child = AQjmsUtil.get(iter);
          if (child != null)
          {
              try 
              {
                  SYNCDBG("closeWait","b4 close of "+child.getID());
                  child.close();
                  SYNCDBG("closeWait","after close of "+child.getID());
              }
              catch (Exception e)
              {
                  AQjmsOracleDebug.traceEx(2, "close of " + child.getID() , e);
                  throwEx.add(e);
              }
          } // child != null
      }
      // Cleared even if some children failed to close.
      m_children.clear();
    }
    if (throwEx.size() > 0)
    {
        // Throw the first one if anything happens
        AQjmsError.throwEx("close of some children failed", (Exception)throwEx.get(0));
    }
  }/*closeWait*/


  /*
   * Any local cleanup that is required after the children
   * have been closed.
   */
  protected void localClose() throws JMSException {
    return;
  }/*localClose*/


  protected AQjmsObject getParent() {
      return m_parent;
  }/*getParent*/


  /*
   * Any local cleanup that is required before the children
   * are closed.
   */
  protected void preClose() throws JMSException {
      return ;
  }

  /*
   * Closing of a Connection/Session/Consumer
   */
  public void close() throws JMSException {

    SYNCDBG("close", "ENTRY:waiting for sync");
    
    Throwable throwEx = null; // First exception thrown during close

    synchronized (m_sync)
    {
      // Entry code
      // If currently used, wait with a timeout and try
      markClosed();

      // Another thread is running close(). Wait until it reaches CLOSED, then return without
      // closing twice.
      while (m_state == CLOSING)
      {
        SYNCDBG("close", "state CLOSING, wait");
        AQjmsUtil.wait(m_sync, 1000);
        SYNCDBG("close", "state CLOSING, finished wait");
      }
      //If someone else closed it, end it
      if (m_state == CLOSED)
      {
        SYNCDBG("close", "ALREADY CLOSED");
        return;
      }
      // Claims the close for this thread. notifyAll wakes threads waiting in getLock so they
      // recheck checkClosed and fail.
      m_state = CLOSING;
      m_sync.notifyAll();

      // Mark the children closed
      synchronized (m_children)
      {
        // Children are marked before waiting, so no new operation can start on them while this
        // close waits for the use count.
        for (Iterator iter = m_children.iterator(); iter.hasNext(); )
        {
          AQjmsObject child = AQjmsUtil.get(iter);
          if (child != null)
          {
            SYNCDBG("close","b4 markClosed of "+child.getID());
            child.markClosed();
            SYNCDBG("close","after markClosed of "+child.getID());
          }
        } /*for*/
      } /*sync*/

      // Waiting code for child who are receiving
      while (m_useCount > 0)
      {

        SYNCDBG("close","usecount is "+m_useCount+" WAIT");
        AQjmsUtil.wait(m_sync, 1000);
        SYNCDBG("close","Finished WAIT: usecount is "+m_useCount);
        // No way out even if timeout expires
      } /*while*/
    }/*sync*/


    /* Local clean up */
    try {
        // The cleanup steps run outside m_sync. Each runs even if an earlier one failed, and only
        // the first throwable is kept.
        preClose();
    } catch (Throwable e) {  throwEx = e; }

    /* Close all your children (bottom - up) */
    SYNCDBG("close","b4 closeWait");
    try {
      closeWait();
    } catch (Throwable e) {  if (throwEx == null)/* preserve 1st exception */ throwEx = e; }
    
    SYNCDBG("close","after closeWait");

    /* Any local cleanup to be done */
    try {
      localClose();
    } catch (Throwable e) {  if (throwEx == null)/* preserve 1st exception */ throwEx = e; }


    /* Final Exit code */
    synchronized (m_sync)
    {
      // Set even when a cleanup step failed, so later close() calls return immediately.
      m_state = CLOSED;
      // Wake up all the waiters
      m_sync.notifyAll();
    }

    SYNCDBG("close","EXIT");

    /* re-throw any exception */
    if (throwEx != null)
      AQjmsError.throwEx("Error in close", throwEx);
  }/*close*/

  boolean isInUse() {
      return m_useCount > 0;
  }

  boolean lockedByReceive() {
      return m_lockedByRecv;
  }

  /* convenience methods for locking */
  final boolean lockReceive(String op, long timeout) throws JMSException {
      return getLock(op, timeout, true);
  }
  final boolean lock(String op, long timeout) throws JMSException {
      return getLock(op, timeout, false);
  }

  /*
   * Deal with concurrency of a session.
   * Only one thread can be used in a session at a time; a receive
   * operation also waits until the session is started.
   * Non-session objects delegate to their parent.
   */
  private final boolean getLock(String op, long timeout, boolean receiveOp) throws JMSException{

    long tt = AQjmsUtil.javaTimeout(timeout);
    // Deadline used only after a wait has returned. A timeout of -1 is never checked, so the wait
    // is unbounded.
    long st = System.currentTimeMillis() + tt;
    boolean retry = false;

    SYNCDBG("getLock", "after sync, timeout=" + tt);

    // if I am closed, then throw exception
    this.checkClosed(op);
    
    if (this instanceof Session == false)
    {
      // A consumer or producer locks its parent session. The consumer's own count is raised only
      // after that succeeds, so close() waits for it.
      boolean res = m_parent == null? true : m_parent.getLock(op, timeout, receiveOp);
      // need to lock the consumer
      // after successfully locked the parent
      if (this instanceof MessageConsumer && res)
      {
        synchronized (m_sync) 
        {
          m_useCount++;
        }
        SYNCDBG("getLock", "acquired consumer lock, usecount=" + m_useCount);
      }
      return res;
    }

    synchronized (m_sync)
    {
      // If currently used, wait with a timeout and try
      while (m_useCount > 0 || (receiveOp && !isStarted()))
      {
        // The owning thread may re-acquire the lock, but a receive still waits until the session
        // is started.
        if (m_useThread != Thread.currentThread() || (receiveOp && !isStarted()))
        {
          SYNCDBG("getLock", (m_useThread != null
                  ? "Waiting for thread " + m_useThread.getName()
                  : "Waiting for start")
                  + ", timeout=" + tt);
          // Woken by unlock, startAll or close, each of which calls notifyAll on m_sync.
          AQjmsUtil.wait(m_sync, tt);
          retry = true; // waiting means we need to reenter the code

          // check again, we might have been finished in the session close() method
          // if I am closed, then throw exception
          this.checkClosed(op);

          // check if we have timeout once instead of multiple times slicing the timeout
          if ( timeout != -1
               && System.currentTimeMillis() > st)
          {
            SYNCDBG("getLock", "TIMEDOUT");

            // Returns false without changing the count or the owner.
            return false;
          }
        }
        else
        {
          /* We reach this code only when it is not a receive opration or the serssion is started */
          SYNCDBG("getLock", "Thread " + m_useThread.getName() 
                  + " try to require lock mulitple times, grant it again.");
          break;
        }
      } /* while */
      if (retry)
      {
        SYNCDBG("getLock", "Successful wakeup from wait");
      }
      m_useThread = Thread.currentThread();
      // Reflects only the most recent acquisition, including a reentrant one.
      m_lockedByRecv = receiveOp;
      m_useCount++;
      SYNCDBG("getLock", "acquired session lock, usecount=" + m_useCount);
      return true;
    }/*sync*/
  }/*getLock*/


  /*
   * Releases a lock obtained by lock() or lockReceive().
   * Only the thread owning the session lock can release it.
   */
  final void unlock(String op) {

    if (this instanceof Session == false)
    {
      // need to unlock the consumer if locked
      if (m_parent != null)
      {
          if (this instanceof MessageConsumer)
          {
            synchronized (m_sync)
            {
              m_useCount--;
            }
            SYNCDBG("unLock", "released consumer lock, usecount=" + m_useCount);
          }
          // The consumer count is released before the session lock, mirroring the order taken in
          // getLock.
          m_parent.unlock(op);
      }
      return;
    }

   synchronized (m_sync)  {
    SYNCDBG("releaseLock", "after sync");
    // A non-owner's unlock changes nothing, so the count stays balanced only when the locking
    // thread unlocks.
    if (Thread.currentThread() != m_useThread)
    {
      SYNCDBG("releaseLock", "Thread " + (m_useThread != null ? m_useThread.getName() : "NULL")
              + " receiving, but Thread " + Thread.currentThread().getName() + " trying to unlock");
      // Not the owner thread, ignore
      return;
    }

    // Release the session lock held by this Thread
    m_useCount--;
    // Cleared even if an outer reentrant hold remains.
    m_lockedByRecv = false;

    // Flush current thread
    if (m_useCount == 0) {
      // Freeing the owner at zero lets any thread acquire next.
      m_useThread = null;
    }
    // Wake up all the waiters
    m_sync.notifyAll();
    SYNCDBG("unLock", "released session lock, EXIT, usecount=" + m_useCount);
   }/*sync*/
  }/*unlock*/


  private final static String DMS_ROOT = "/JMS";

 /*
  * Starting and stopping the session hierarchy
  * happens through this method only.
  */  
  final synchronized void startAll(String op) throws JMSException  {

    SYNCDBG("startAll", "ENTRY");

    // Only the root walks its children. A non-root object just sets its own flag and does not
    // recurse further.
    if (m_parent == null)
    /* Only the root object propagates the start to its children */
    {
      synchronized (m_sync)
      {
        checkClosed(op);
        if (m_isStarted == false)
        /* If not already started */
        {
          m_isStarted = true;

          // Recursively Start the tree
          synchronized (m_children)
          {
            for (Iterator iter = m_children.iterator(); iter.hasNext(); )
            {
              AQjmsObject child = AQjmsUtil.get(iter);
              if (child != null)
              {
                SYNCDBG("startAll", "Calling start for: "+child.getID());
                // Sessions start their notification handling before their own started flag is set.
                if ( child instanceof Session )
                {
        	        // Do notification handling for the attached consumers
        		    child.startJMSNotification();
                }				
                child.startAll(op);
              } /*if */
            } /*for*/
          } /*sync*/
        } // Already started
        else 
        {
            SYNCDBG("startAll", "startAll is ignored if the object is already started");
            return;
        }
      } /*sync*/

    }   /* Connection Start */
    else
    {
      synchronized (m_sync)
      {
        if (m_isStarted == false)
        {
          m_isStarted = true;
          // Wakes receivers waiting for start in getLock.
          m_sync.notifyAll();
          SYNCDBG("startAll", "Session: Woke up receivers");
        }
      }
    }

    SYNCDBG("startAll", "EXIT");
  }/*startAll*/


  final synchronized void stopAll(String op) throws JMSException
  {
    SYNCDBG("stopAll", "ENTRY");

    if (m_parent == null)
    /* Only the root object propagates the stop to its children */
    {
      synchronized (m_sync)
      {
        checkClosed(op);
        if (m_isStarted)
        {
          m_isStarted = false;

          // Recursively Stop the tree
          synchronized (m_children)
          {
            for (Iterator iter = m_children.iterator(); iter.hasNext(); )
            {
              AQjmsObject child = AQjmsUtil.get(iter);
              if (child != null)
              {
                SYNCDBG("stopAll", "Calling stop for: " + child.getID());
                if ( child instanceof Session )
                {
                  child.stopJMSNotification();
                }
                child.stopAll(op);
              } /*if */
            } /*for*/
          } /*sync*/
        }
        else
        {
            SYNCDBG("stopAll", "stopAll is ignored if the object is already stopped");
            return;
        }

      } /*sync*/

    }
    else
    {
      synchronized (m_sync)
      {
        if (m_isStarted)
        {
          // No notifyAll is needed: getLock waiters only wait for a release or for a start, never
          // for a stop.
          m_isStarted = false;
          SYNCDBG("stopAll", "Session: Woke up receivers");
        }
      }
    }

    SYNCDBG("stopAll", "EXIT");
  } /* stopAll */


  // handle JMS notification
  void handleJMSNotification()
       throws JMSException, TimeoutException
  {

    // Only session children are forwarded, and this walk does not take the m_children lock.
    for (Iterator iter = m_children.iterator(); iter.hasNext(); ) {
       AQjmsObject child = AQjmsUtil.get(iter);
       if ( child != null )
         if ( child instanceof Session )
           child.handleJMSNotification();
    }
  }


  // startJMSNotification
  // Need to be overriden by sessions
  void startJMSNotification()
       throws JMSException {

  }


  // stopJMSNotification
  // Need to be overriden by sessions
  void stopJMSNotification()
       throws JMSException {
  }


  private void SYNCDBG(String op, String msg) {
    AQjmsOracleDebug.trace(6, "[" + Thread.currentThread().getName() + "] " + op + " (" + getID() + ") ", msg);
  }

};/*AQjmsObject*/
