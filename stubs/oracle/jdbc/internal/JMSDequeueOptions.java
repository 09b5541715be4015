// Stand-in for the database driver's JMSDequeueOptions: only the members this project calls,
// plus a getter per setter so the stand-in database can read the options.
package oracle.jdbc.internal;

import java.sql.SQLException;

/** Options of one sharded-queue JMS dequeue. */
public class JMSDequeueOptions
{
  /** Read without locking, read and lock, remove and return, or remove without returning data. */
  public enum DequeueMode { BROWSE, LOCKED, REMOVE, REMOVE_NODATA }

  /** Whether the dequeue is part of the current transaction or takes effect at once. */
  public enum VisibilityOption { IMMEDIATE, ON_COMMIT }

  /** Which messages are eligible: persistent ones, buffered ones or both. */
  public enum DeliveryFilter { PERSISTENT, BUFFERED, PERSISTENT_OR_BUFFERED }

  /** Streaming of the payload: hand back a LOB locator instead of the payload bytes. */
  public enum StreamingMode { DEQ_STREAMING_FLAG_GET_LOB_LOCATOR }

  private boolean retrieveMessageId;
  private String consumerName;
  private byte[] dequeueMessageId;
  private String correlation;
  private String condition;
  private DequeueMode dequeueMode = DequeueMode.REMOVE;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
  private DeliveryFilter deliveryFilter = DeliveryFilter.PERSISTENT;
  private int wait = -1;
  private StreamingMode streamingMode;

  public JMSDequeueOptions()
  {
  }

  /** Whether the dequeued message carries its message id. */
  public void setRetrieveMessageId(boolean retrieve) throws SQLException
  {
    this.retrieveMessageId = retrieve;
  }

  public boolean getRetrieveMessageId()
  {
    return retrieveMessageId;
  }

  /** Subscriber name (null for single-consumer queues). */
  public void setConsumerName(String name) throws SQLException
  {
    this.consumerName = name;
  }

  public String getConsumerName()
  {
    return consumerName;
  }

  /** Dequeue only the message with this id (null: any message). */
  public void setDequeueMessageId(byte[] id) throws SQLException
  {
    this.dequeueMessageId = (id == null) ? null : id.clone();
  }

  public byte[] getDequeueMessageId()
  {
    return (dequeueMessageId == null) ? null : dequeueMessageId.clone();
  }

  /** Dequeue only messages with this correlation (null: any). */
  public void setCorrelation(String correlation) throws SQLException
  {
    this.correlation = correlation;
  }

  public String getCorrelation()
  {
    return correlation;
  }

  /** A condition on the message, like a SQL WHERE clause (null: none). */
  public void setCondition(String condition) throws SQLException
  {
    this.condition = condition;
  }

  public String getCondition()
  {
    return condition;
  }

  public void setDequeueMode(DequeueMode mode) throws SQLException
  {
    this.dequeueMode = mode;
  }

  public DequeueMode getDequeueMode()
  {
    return dequeueMode;
  }

  public void setVisibility(VisibilityOption visibility) throws SQLException
  {
    this.visibility = visibility;
  }

  public VisibilityOption getVisibility()
  {
    return visibility;
  }

  /** Which messages are eligible (the name follows the caller; the value is a filter). */
  public void setDeliveryMode(DeliveryFilter filter) throws SQLException
  {
    this.deliveryFilter = filter;
  }

  public DeliveryFilter getDeliveryMode()
  {
    return deliveryFilter;
  }

  /** Seconds to wait for a message: -1 waits without limit (the default), 0 does not wait. */
  public void setWait(int seconds) throws SQLException
  {
    this.wait = seconds;
  }

  public int getWait()
  {
    return wait;
  }

  /** Null (the default) returns the payload bytes. */
  public void setStreamingMode(StreamingMode mode) throws SQLException
  {
    this.streamingMode = mode;
  }

  public StreamingMode getStreamingMode()
  {
    return streamingMode;
  }
}
