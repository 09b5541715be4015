// Stand-in database: a queue table (what create_queue_table stores and all_queue_tables shows).
package standin.db;

/** A queue table; every field is as the dictionary view reports it. */
public final class QueueTable
{
  public final String owner;
  public final String name;
  /** OBJECT, RAW or JMS_BYTES (sharded queues). */
  public final String type;
  /** Owner-qualified object type name (e.g. SYS.AQ$_JMS_TEXT_MESSAGE), null unless OBJECT. */
  public final String objectType;
  public final String sortOrder;
  public final boolean multipleConsumers;
  /** 0 none, 1 transactional. */
  public final int messageGrouping;
  public final String comment;
  public final String compatible;
  public final int primaryInstance;
  public final int secondaryInstance;
  public final boolean secure;
  public final boolean sharded;

  QueueTable(String owner, String name, String type, String objectType, String sortOrder,
             boolean multipleConsumers, int messageGrouping, String comment, String compatible,
             int primaryInstance, int secondaryInstance, boolean secure, boolean sharded)
  {
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.objectType = objectType;
    this.sortOrder = sortOrder;
    this.multipleConsumers = multipleConsumers;
    this.messageGrouping = messageGrouping;
    this.comment = comment;
    this.compatible = compatible;
    this.primaryInstance = primaryInstance;
    this.secondaryInstance = secondaryInstance;
    this.secure = secure;
    this.sharded = sharded;
  }

  public String key()
  {
    return owner + "." + name;
  }
}
