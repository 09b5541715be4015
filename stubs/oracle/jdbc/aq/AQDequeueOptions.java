// Stand-in for the database driver's AQDequeueOptions: only the members this project calls,
// plus a getter per setter so the stand-in database can read the options.
package oracle.jdbc.aq;

import java.sql.SQLException;

/** Options of one dequeue. */
public class AQDequeueOptions
{
  /** Read without locking, read and lock, remove and return, or remove without returning data. */
  public enum DequeueMode { BROWSE, LOCKED, REMOVE, REMOVE_NODATA }

  /** Which message is taken relative to the reader's position. */
  public enum NavigationOption { FIRST_MESSAGE, NEXT_MESSAGE, NEXT_TRANSACTION }

  /** Whether the dequeue is part of the current transaction or takes effect at once. */
  public enum VisibilityOption { IMMEDIATE, ON_COMMIT }

  /** Which messages are eligible: persistent ones, buffered ones or both. */
  public enum DeliveryFilter { PERSISTENT, BUFFERED, PERSISTENT_OR_BUFFERED }

  private boolean retrieveMessageId;
  private String consumerName;
  private byte[] dequeueMessageId;
  private String correlation;
  private String condition;
  private DequeueMode dequeueMode = DequeueMode.REMOVE;
  private NavigationOption navigation = NavigationOption.NEXT_MESSAGE;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
  private DeliveryFilter deliveryFilter = DeliveryFilter.PERSISTENT;
  private String transformation;
  private int wait = -1;

  public AQDequeueOptions()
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

  /** Subscriber name for multi-consumer queues; null for single-consumer queues. */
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

  public void setNavigation(NavigationOption navigation) throws SQLException
  {
    this.navigation = navigation;
  }

  public NavigationOption getNavigation()
  {
    return navigation;
  }

  public void setVisibility(VisibilityOption visibility) throws SQLException
  {
    this.visibility = visibility;
  }

  public VisibilityOption getVisibility()
  {
    return visibility;
  }

  public void setDeliveryFilter(DeliveryFilter filter) throws SQLException
  {
    this.deliveryFilter = filter;
  }

  public DeliveryFilter getDeliveryFilter()
  {
    return deliveryFilter;
  }

  /** Name of a transformation applied to the payload, or null. */
  public void setTransformation(String transformation) throws SQLException
  {
    this.transformation = transformation;
  }

  public String getTransformation()
  {
    return transformation;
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
}
