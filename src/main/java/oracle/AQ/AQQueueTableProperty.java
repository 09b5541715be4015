package oracle.AQ;

/**
 * Properties of a queue table: the values AQOracleSession.createQueueTable passes to
 * dbms_aqadm.create_queue_table, and the values AQOracleSession.getQueueTable reads back from
 * ALL_QUEUE_TABLES.
 *
 * <p>Defaults: single consumer, no message grouping, auto-commit on, not secure, no storage
 * clause, sort order, comment or compatible level (createQueueTable then sends "8.1"), instances
 * 0 and non-repudiation 0.
 */
public class AQQueueTableProperty
{
  private String payload_type;
  private String storage_clause = null;
  private String sort_order = null;
  private boolean multi_consumer = false;
  /**
   * Stored without checking, so values other than 0 and 1 pass through unchanged.
   */
  private int message_grouping = 0;
  private String comment = null;
  /**
   * Private and with no setter in this class, so it stays true.
   */
  private boolean auto_commit = true;
  private int primary_instance = 0;
  private int secondary_instance = 0;
  /**
   * null here makes createQueueTable send "8.1".
   */
  private String compatible = null;
  /**
   * Private and with no setter in this class, so it stays 0.
   */
  private int non_repudiation = 0;
  private boolean secure = false;

  /**
   * Creates the properties of a queue table with the given payload type.
   *
   * @param p_type "RAW", "JMS_BYTES" or the name of an object type, such as
   *               "SYS.AQ$_JMS_MESSAGE"
   * @exception oracle.AQ.AQException 129 if p_type is null or empty
   */
  public AQQueueTableProperty(String p_type) throws AQException
  {
    // Only null and "" are refused; a blank such as " " is kept as given.
    if (p_type == null || p_type.equals(""))
      AQUtil.throwAQEx(129);

    // Set only here, so the payload type is never null or empty and cannot change afterwards.
    payload_type = p_type;
  }

  public String getPayloadType()
  {
    return payload_type;
  }

  public String getStorageClause()
  {
    return storage_clause;
  }

  /**
   * The sort list, e.g. "priority,enq_time", or null for the server default.
   */
  public String getSortOrder()
  {
    return sort_order;
  }

  public void setSortOrder(String sort_order)
  {
    this.sort_order = sort_order;
  }

  public boolean isMulticonsumerEnabled()
  {
    return multi_consumer;
  }

  public void setMultiConsumer(boolean enable)
  {
    multi_consumer = enable;
  }

  /**
   * 0 for no grouping, 1 for transactional grouping.
   */
  public int getMessageGrouping()
  {
    return message_grouping;
  }

  public void setMessageGrouping(int grouping)
  {
    message_grouping = grouping;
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

  public int getPrimaryInstance()
  {
    return primary_instance;
  }

  public void setPrimaryInstance(int inst)
  {
    primary_instance = inst;
  }

  public int getSecondaryInstance()
  {
    return secondary_instance;
  }

  public void setSecondaryInstance(int inst)
  {
    secondary_instance = inst;
  }

  public String getCompatible()
  {
    return compatible;
  }

  public void setCompatible(String compatible)
  {
    this.compatible = compatible;
  }

  public int getNonRepudiation()
  {
    return non_repudiation;
  }

  public boolean isSecure()
  {
    return secure;
  }

  public void setSecure(boolean secure)
  {
    this.secure = secure;
  }
}
