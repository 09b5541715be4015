package oracle.AQ;

/**
 * Properties of a queue: the values AQOracleSession.createQueue and AQOracleQueue.alterQueue
 * send to dbms_aqadm, and the values getQueue and AQOracleQueue.getProperty read back from
 * ALL_QUEUES.
 *
 * <p>A new object describes a normal queue with auto-commit on, not sharded, and nothing else
 * set. Serializable, because the JMS subclass AQjmsDestinationProperty is part of a serializable
 * destination.
 */
public class AQQueueProperty implements java.io.Serializable
{
  /**
   * 0 for a normal queue, 1 for an exception queue.
   */
  private int queue_type = 0;

  /**
   * These three stay null until set. AQOracleSession and AQOracleQueue read the fields directly
   * and bind a null as SQL NULL, so that the server applies its own default.
   */
  Integer max_retries = null;
  Double retry_interval = null;
  Double retention_time = null;

  private String comment = null;
  private boolean auto_commit = true;
  private boolean sharded = false;

  public AQQueueProperty()
  {
  }

  /**
   * A copy of prop (nothing set when prop is null), unset values staying unset.
   */
  protected AQQueueProperty(AQQueueProperty prop)
  {
    if (prop == null)
      return;
    // Integer and Double are immutable, so sharing the boxed values lets neither copy change the
    // other; an unset (null) value stays unset.
    queue_type = prop.queue_type;
    max_retries = prop.max_retries;
    retry_interval = prop.retry_interval;
    retention_time = prop.retention_time;
    comment = prop.comment;
    auto_commit = prop.auto_commit;
    sharded = prop.sharded;
  }

  public int getQueueType()
  {
    return queue_type;
  }

  /**
   * @param q_type 0 for a normal queue, 1 for an exception queue
   * @exception oracle.AQ.AQException 180 for any other value
   */
  public void setQueueType(int q_type) throws AQException
  {
    // Only 0 and 1 pass. throwAQEx always throws, so a rejected value leaves queue_type unchanged.
    if (q_type != 0 && q_type != 1)
      AQUtil.throwAQEx(180);

    queue_type = q_type;
  }

  /**
   * Returns 0 while the value is not set.
   */
  public int getMaxRetries()
  {
    // 0 cannot be told apart from an explicit setMaxRetries(0); only the null field shows "not
    // set", and that is what gets bound as SQL NULL.
    if (max_retries == null)
      return 0;
    return max_retries.intValue();
  }

  public void setMaxRetries(int retries)
  {
    // Once set, the value is sent instead of NULL. No setter here puts it back to unset.
    max_retries = Integer.valueOf(retries);
  }

  /**
   * The retry delay, sent as retry_delay; 0 while not set.
   */
  public double getRetryInterval()
  {
    if (retry_interval == null)
      return 0;
    return retry_interval.doubleValue();
  }

  public void setRetryInterval(double interval)
  {
    retry_interval = Double.valueOf(interval);
  }

  /**
   * The retention time; -1 means forever (FOREVER in ALL_QUEUES). 0 while not set.
   */
  public double getRetentionTime()
  {
    // 0 means both "not set" and a real retention of 0; -1 is the forever value.
    if (retention_time == null)
      return 0;
    return retention_time.doubleValue();
  }

  public void setRetentionTime(double time)
  {
    retention_time = Double.valueOf(time);
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public boolean isAutoCommitEnabled()
  {
    return auto_commit;
  }

  public boolean isSharded()
  {
    return sharded;
  }

  public void setSharded(boolean sharded)
  {
    this.sharded = sharded;
  }

  /**
   * Lists the properties one per line; values not set show as null.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("[AQQueueProperty]");
    // Any value other than 1 prints as NORMAL; setQueueType admits only 0 and 1.
    if (queue_type == 1)
      buf.append("\n  queue type       : EXCEPTION");
    else
      buf.append("\n  queue type       : NORMAL");
    // String concatenation prints an unset boxed value as "null".
    buf.append("\n  max retries      : " + max_retries);
    buf.append("\n  retry interval   : " + retry_interval);
    buf.append("\n  retention time   : " + retention_time);
    buf.append("\n  comment          : " + comment);
    buf.append("\n  auto commit      : " + auto_commit);
    buf.append("\n  sharded          : " + sharded);
    return buf.toString();
  }
}
