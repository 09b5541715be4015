// Stand-in for the database driver's JMSEnqueueOptions: only the members this project calls,
// plus a getter per setter so the stand-in database can read the options.
package oracle.jdbc.internal;

import java.sql.SQLException;

/** Options of one sharded-queue JMS enqueue. */
public class JMSEnqueueOptions
{
  /** Whether the message is stored persistently or kept in memory only. */
  public enum DeliveryMode { PERSISTENT, BUFFERED }

  /** When the enqueued message becomes visible: at once, or with the enqueuing transaction. */
  public enum VisibilityOption { IMMEDIATE, ON_COMMIT }

  private boolean retrieveMessageId;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
  private DeliveryMode deliveryMode = DeliveryMode.PERSISTENT;

  public JMSEnqueueOptions()
  {
  }

  /** Whether the enqueue fills in the message id of the enqueued message. */
  public void setRetrieveMessageId(boolean retrieve) throws SQLException
  {
    this.retrieveMessageId = retrieve;
  }

  public boolean getRetrieveMessageId()
  {
    return retrieveMessageId;
  }

  public void setVisibility(VisibilityOption visibility) throws SQLException
  {
    this.visibility = visibility;
  }

  public VisibilityOption getVisibility()
  {
    return visibility;
  }

  public void setDeliveryMode(DeliveryMode mode) throws SQLException
  {
    this.deliveryMode = mode;
  }

  public DeliveryMode getDeliveryMode()
  {
    return deliveryMode;
  }
}
