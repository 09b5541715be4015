package oracle.AQ;

import java.util.Date;
import java.util.Vector;

/**
 * The properties of a message. Before an enqueue the caller sets the ones that are sent:
 * correlation, priority, delay, expiration, exception queue, sender, original message id,
 * recipient list and signature. A dequeue fills all of them, plus enqueue time, state and
 * attempts.
 *
 * <p>Defaults: priority 1, no delay (0), no expiration (-1), everything else unset (null or 0).
 */
public class AQMessageProperty
{
  /**
   * Nothing in this class validates the values; the setters store whatever they are given.
   */
  private int priority = 1;
  private int delay = 0;
  /**
   * Expiration is a long, while delay is an int.
   */
  private long expiration = -1;
  private String correlation = null;
  private String exception_queue = null;
  private AQAgent sender = null;
  private byte[] orig_msgid = null;
  private AQSignature signature = null;

  /**
   * Elements are AQAgent objects. A null or empty list sends the message to the queue's
   * subscribers.
   */
  private Vector recipient_list = null;

  /**
   * Set by dequeue only.
   */
  private Date enqueue_time = null;
  /**
   * Reads as 0 (ready) until a dequeue sets it.
   */
  private int state = 0;
  private int attempts = 0;

  public AQMessageProperty()
  {
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  /**
   * Delay before the message can be dequeued; 0 for none.
   */
  public int getDelay()
  {
    return delay;
  }

  public void setDelay(int delay)
  {
    this.delay = delay;
  }

  /**
   * Expiration in seconds; -1 means it does not expire.
   */
  public long getExpiration()
  {
    return expiration;
  }

  public void setExpiration(long expiration)
  {
    this.expiration = expiration;
  }

  public String getCorrelation()
  {
    return correlation;
  }

  public void setCorrelation(String correlation)
  {
    this.correlation = correlation;
  }

  public String getExceptionQueue()
  {
    return exception_queue;
  }

  public void setExceptionQueue(String queue)
  {
    exception_queue = queue;
  }

  public AQAgent getSender()
  {
    return sender;
  }

  public void setSender(AQAgent sender)
  {
    this.sender = sender;
  }

  public byte[] getOrigMessageId()
  {
    return orig_msgid;
  }

  public void setOrigMessageId(byte[] msgid)
  {
    orig_msgid = msgid;
  }

  public AQSignature getSignature()
  {
    return signature;
  }

  public void setSignature(AQSignature signature)
  {
    this.signature = signature;
  }

  public Vector getRecipientList()
  {
    // Returns the Vector itself, so changes made by the caller change the property.
    return recipient_list;
  }

  public void setRecipientList(Vector recipients)
  {
    // Stored as given. The elements are expected to be AQAgent, but nothing here checks that.
    recipient_list = recipients;
  }

  public Date getEnqueueTime()
  {
    return enqueue_time;
  }

  public void setEnqueueTime(Date time)
  {
    enqueue_time = time;
  }

  /**
   * The message state as returned by dequeue: 0 ready, 1 waiting, 2 processed, 3 expired.
   */
  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  /**
   * The dequeue attempts count returned by dequeue.
   */
  public int getAttempts()
  {
    return attempts;
  }

  public void setAttempts(int attempts)
  {
    this.attempts = attempts;
  }
}
