// Stand-in value class behind the database driver's AQMessageProperties interface.
package standin.types;

import java.sql.Timestamp;

import oracle.jdbc.aq.AQAgent;
import oracle.jdbc.aq.AQMessageProperties;

/**
 * Plain message properties. Besides the interface members it has the accessors the stand-in
 * database needs to store a message and to describe a dequeued one.
 */
public class AQMessagePropertiesImpl implements AQMessageProperties
{
  private int delay;
  private String exceptionQueue;
  private int priority;
  private String correlation;
  private AQAgent sender;
  private AQAgent[] recipients;
  private int expiration = -1;
  private int dequeueAttemptsCount;
  private byte[] previousQueueMessageId;
  private Timestamp enqueueTime;
  private MessageState state = MessageState.READY;

  /** Defaults: no delay, priority 0, no expiry (-1), state READY, nothing else set. */
  public AQMessagePropertiesImpl()
  {
  }

  @Override
  public void setDelay(int seconds)
  {
    this.delay = seconds;
  }

  @Override
  public int getDelay()
  {
    return delay;
  }

  @Override
  public void setExceptionQueue(String queue)
  {
    this.exceptionQueue = queue;
  }

  @Override
  public String getExceptionQueue()
  {
    return exceptionQueue;
  }

  @Override
  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  @Override
  public int getPriority()
  {
    return priority;
  }

  @Override
  public void setCorrelation(String correlation)
  {
    this.correlation = correlation;
  }

  @Override
  public String getCorrelation()
  {
    return correlation;
  }

  @Override
  public void setSender(AQAgent sender)
  {
    this.sender = sender;
  }

  @Override
  public AQAgent getSender()
  {
    return sender;
  }

  @Override
  public void setRecipientList(AQAgent[] recipients)
  {
    this.recipients = (recipients == null) ? null : recipients.clone();
  }

  /** The explicit recipients given at enqueue, or null. */
  public AQAgent[] getRecipientList()
  {
    return (recipients == null) ? null : recipients.clone();
  }

  @Override
  public void setExpiration(int seconds)
  {
    this.expiration = seconds;
  }

  @Override
  public int getExpiration()
  {
    return expiration;
  }

  public void setDequeueAttemptsCount(int count)
  {
    this.dequeueAttemptsCount = count;
  }

  @Override
  public int getDequeueAttemptsCount()
  {
    return dequeueAttemptsCount;
  }

  public void setPreviousQueueMessageId(byte[] id)
  {
    this.previousQueueMessageId = (id == null) ? null : id.clone();
  }

  @Override
  public byte[] getPreviousQueueMessageId()
  {
    return (previousQueueMessageId == null) ? null : previousQueueMessageId.clone();
  }

  public void setEnqueueTime(Timestamp time)
  {
    this.enqueueTime = time;
  }

  @Override
  public Timestamp getEnqueueTime()
  {
    return enqueueTime;
  }

  public void setState(MessageState state)
  {
    this.state = state;
  }

  @Override
  public MessageState getState()
  {
    return state;
  }
}
