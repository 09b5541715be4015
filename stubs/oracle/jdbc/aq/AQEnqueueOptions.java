// Stand-in for the database driver's AQEnqueueOptions: only the members this project calls,
// plus a getter per setter so the stand-in database can read the options.
package oracle.jdbc.aq;

import java.sql.SQLException;

/** Options of one enqueue. */
public class AQEnqueueOptions
{
  /** When the enqueued message becomes visible: at once, or with the enqueuing transaction. */
  public enum VisibilityOption { IMMEDIATE, ON_COMMIT }

  /** Whether the message is stored persistently or kept in memory only. */
  public enum DeliveryMode { PERSISTENT, BUFFERED }

  /** Where the message goes relative to the message given by {@link #setRelativeMessageId}. */
  public enum SequenceDeviationOption { BEFORE, TOP }

  private boolean retrieveMessageId;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
  private DeliveryMode deliveryMode = DeliveryMode.PERSISTENT;
  private String transformation;
  private SequenceDeviationOption sequenceDeviation;
  private byte[] relativeMessageId;

  public AQEnqueueOptions()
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

  /** Name of a transformation applied to the payload, or null. */
  public void setTransformation(String transformation) throws SQLException
  {
    this.transformation = transformation;
  }

  public String getTransformation()
  {
    return transformation;
  }

  /** Null (the default) means no deviation from the normal order. */
  public void setSequenceDeviation(SequenceDeviationOption deviation) throws SQLException
  {
    this.sequenceDeviation = deviation;
  }

  public SequenceDeviationOption getSequenceDeviation()
  {
    return sequenceDeviation;
  }

  public void setRelativeMessageId(byte[] id) throws SQLException
  {
    this.relativeMessageId = (id == null) ? null : id.clone();
  }

  public byte[] getRelativeMessageId()
  {
    return (relativeMessageId == null) ? null : relativeMessageId.clone();
  }
}
