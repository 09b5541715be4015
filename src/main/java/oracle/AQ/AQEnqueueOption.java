package oracle.AQ;

/**
 * Options of an enqueue, passed to AQQueue.enqueue and propEnqueue.
 *
 * <p>Defaults: on-commit visibility, no sequence deviation, no relative message id and no
 * transformation.
 */
public class AQEnqueueOption
{
  /**
   * Visibility: the enqueue is part of the caller's transaction (on commit), or is committed on
   * its own at once (immediate). The same codes as AQjmsConstants uses for enqueue visibility.
   */
  public static final int VISIBILITY_IMMEDIATE = 1;
  public static final int VISIBILITY_ON_COMMIT = 2;

  /**
   * Sequence deviation: before the message given by the relative message id, or at the top of
   * the queue. The same codes as AQjmsConstants.DEVIATION_BEFORE and DEVIATION_TOP.
   */
  public static final int DEVIATION_BEFORE = 2;
  /**
   * DEVIATION_BEFORE is meaningful only with a relative message id from setRelMessageId. Nothing
   * here ties the two together.
   */
  public static final int DEVIATION_TOP = 3;

  private int visibility = VISIBILITY_ON_COMMIT;
  /**
   * Stored as given, not copied.
   */
  private byte[] rel_msgid = null;
  private String transformation = null;

  /**
   * Read directly by AQOracleQueue.enqueue; null means no deviation and is bound as NULL.
   */
  Integer seq_deviation = null;

  public AQEnqueueOption()
  {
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
    if (visibility != VISIBILITY_IMMEDIATE && visibility != VISIBILITY_ON_COMMIT)
      AQUtil.throwAQEx(192);

    this.visibility = visibility;
  }

  /**
   * @exception oracle.AQ.AQException 154 unless deviation is DEVIATION_BEFORE or DEVIATION_TOP
   */
  public void setSequenceDeviation(int deviation) throws AQException
  {
    // Only these two codes pass.
    if (deviation != DEVIATION_BEFORE && deviation != DEVIATION_TOP)
      AQUtil.throwAQEx(154);

    // Boxed, so that null can mean "no deviation". Once set, no method of this class resets it to
    // null.
    seq_deviation = Integer.valueOf(deviation);
  }

  /**
   * The message that a DEVIATION_BEFORE enqueue is placed before.
   */
  public byte[] getRelMessageId()
  {
    return rel_msgid;
  }

  public void setRelMessageId(byte[] msgid)
  {
    rel_msgid = msgid;
  }

  /**
   * Name of a transformation applied to the message at enqueue, or null.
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
