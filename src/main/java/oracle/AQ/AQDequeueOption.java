package oracle.AQ;

/**
 * Options of a dequeue, passed to AQQueue.dequeue and propDequeue.
 *
 * <p>Defaults: remove mode, next-message navigation, on-commit visibility, wait forever, and no
 * consumer name, message id, correlation, condition, signature or transformation.
 */
public class AQDequeueOption
{
  /**
   * Dequeue modes, the codes AQjmsConstants maps to BROWSE, LOCKED, REMOVE and REMOVE_NODATA.
   */
  public static final int DEQUEUE_BROWSE = 1;
  /**
   * setDequeueMode checks a range, so the modes must stay consecutive from 1 to 4. A code outside
   * that range is rejected with 124.
   */
  public static final int DEQUEUE_LOCKED = 2;
  public static final int DEQUEUE_REMOVE = 3;
  public static final int DEQUEUE_REMOVE_NODATA = 4;

  /**
   * Navigation, the codes AQjmsConstants maps to FIRST_MESSAGE, NEXT_TRANSACTION and
   * NEXT_MESSAGE.
   */
  public static final int NAVIGATION_FIRST_MESSAGE = 1;
  /**
   * setNavigationMode also checks a range from 1 to 3.
   */
  public static final int NAVIGATION_NEXT_TRANSACTION = 2;
  public static final int NAVIGATION_NEXT_MESSAGE = 3;

  /**
   * Visibility, the same codes as for enqueue.
   */
  public static final int VISIBILITY_IMMEDIATE = 1;
  public static final int VISIBILITY_ON_COMMIT = 2;

  /**
   * Wait time in seconds, or one of these; the same values as AQjmsConstants.WAIT_FOREVER and
   * WAIT_NONE.
   */
  public static final int WAIT_FOREVER = -1;
  /**
   * A wait of 0 returns at once; any positive value is seconds.
   */
  public static final int WAIT_NONE = 0;

  private String consumer_name = null;
  /**
   * Stored and returned as given, not copied, so later changes to the caller's array show through.
   */
  private byte[] message_id = null;
  private String correlation = null;
  private int dequeue_mode = DEQUEUE_REMOVE;
  private int navigation = NAVIGATION_NEXT_MESSAGE;
  private int visibility = VISIBILITY_ON_COMMIT;
  private int wait_time = WAIT_FOREVER;
  private String condition = null;
  private AQSignature signature = null;
  private String transformation = null;

  public AQDequeueOption()
  {
  }

  /**
   * The consumer to dequeue for; needed on multi-consumer queues.
   */
  public String getConsumerName()
  {
    return consumer_name;
  }

  public void setConsumerName(String name)
  {
    consumer_name = name;
  }

  /**
   * Dequeue only the message with this id, or null for any.
   */
  public byte[] getMessageId()
  {
    return message_id;
  }

  public void setMessageId(byte[] msgid)
  {
    message_id = msgid;
  }

  /**
   * Dequeue only messages with this correlation, or null for any.
   */
  public String getCorrelation()
  {
    return correlation;
  }

  public void setCorrelation(String correlation)
  {
    this.correlation = correlation;
  }

  public int getDequeueMode()
  {
    return dequeue_mode;
  }

  /**
   * @exception oracle.AQ.AQException 124 unless mode is one of the DEQUEUE_ constants
   */
  public void setDequeueMode(int mode) throws AQException
  {
    if (mode < DEQUEUE_BROWSE || mode > DEQUEUE_REMOVE_NODATA)
      AQUtil.throwAQEx(124);

    dequeue_mode = mode;
  }

  public int getNavigationMode()
  {
    return navigation;
  }

  /**
   * @exception oracle.AQ.AQException 128 unless mode is one of the NAVIGATION_ constants
   */
  public void setNavigationMode(int mode) throws AQException
  {
    if (mode < NAVIGATION_FIRST_MESSAGE || mode > NAVIGATION_NEXT_MESSAGE)
      AQUtil.throwAQEx(128);

    navigation = mode;
  }

  public int getVisibility()
  {
    return visibility;
  }

  /**
   * @exception oracle.AQ.AQException 192 unless visibility is VISIBILITY_IMMEDIATE or
   * VISIBILITY_ON_COMMIT
   */
  public void setVisibility(int visibility) throws AQException
  {
    // Only these two codes pass; the check is not a range.
    if (visibility != VISIBILITY_IMMEDIATE && visibility != VISIBILITY_ON_COMMIT)
      AQUtil.throwAQEx(192);

    this.visibility = visibility;
  }

  public int getWaitTime()
  {
    return wait_time;
  }

  /**
   * @param wait seconds to wait, WAIT_NONE or WAIT_FOREVER
   * @exception oracle.AQ.AQException 181 if wait is below WAIT_FOREVER
   */
  public void setWaitTime(int wait) throws AQException
  {
    // -1 passes as forever and 0 as no wait. -2 or lower gives 181, and there is no upper bound.
    if (wait < WAIT_FOREVER)
      AQUtil.throwAQEx(181);

    wait_time = wait;
  }

  /**
   * A condition on the message properties or payload, or null.
   */
  public String getCondition()
  {
    return condition;
  }

  public void setCondition(String condition)
  {
    this.condition = condition;
  }

  public AQSignature getSignature()
  {
    return signature;
  }

  public void setSignature(AQSignature signature)
  {
    this.signature = signature;
  }

  /**
   * Name of a transformation applied to the message at dequeue, or null.
   */
  public String getTransformation()
  {
    return transformation;
  }

  public void setTransformation(String transformation)
  {
    this.transformation = transformation;
  }
}
