// Stand-in database: a message kept in a queue, with one delivery entry per consumer.
package standin.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A message. Fields are guarded by the database lock. A single-consumer queue gives the message
 * one {@link Delivery} with consumer null; a multi-consumer queue one per recipient (the
 * explicit recipient list, else the subscribers whose rule matched at enqueue).
 */
public final class Message
{
  public static final int READY = 0, WAITING = 1, PROCESSED = 2, EXPIRED = 3;

  /** 16-byte message id. */
  public final byte[] id;
  public final Queue queue;
  /** Enqueue order within the database. */
  public final long seq;
  /** The payload: a struct, an ANYDATA, RAW bytes or a sharded-queue body. */
  public Object payload;
  /** Payload type name (e.g. SYS.AQ$_JMS_TEXT_MESSAGE, RAW). */
  public String payloadType;
  public int priority = 1;
  /** Seconds after the enqueue before the message is ready (0 = at once). */
  public int delay;
  /** Seconds the message stays ready before it expires (-1 = never). */
  public int expiration = -1;
  public String correlation;
  public Timestamp enqueueTime;
  public String exceptionQueue;
  public Agent sender;
  public byte[] originalId;
  /** Explicit recipient list given at enqueue, or null. */
  public List<Agent> recipients;
  /** 1 persistent, 2 buffered. */
  public int deliveryMode = 1;
  /** Further properties a message path keeps (sharded header/user-property strings...). */
  public final java.util.Map<String, Object> extra = new java.util.HashMap<>();
  public final List<Delivery> deliveries = new ArrayList<>();
  /** The transaction that enqueued it, until that commits; such a message is seen by no one else. */
  public Transaction enqueuedBy;

  Message(byte[] id, Queue queue, long seq)
  {
    this.id = id;
    this.queue = queue;
    this.seq = seq;
  }

  /** The delivery entry of {@code consumer} (null for a single-consumer queue), or null. */
  public Delivery delivery(String consumer)
  {
    for (Delivery d : deliveries)
      if (consumer == null ? d.consumer == null
          : d.consumer != null && Agent.upper(d.consumer).equals(Agent.upper(consumer)))
        return d;
    return null;
  }

  /** One consumer's view of the message. */
  public static final class Delivery
  {
    /** Consumer name, null on a single-consumer queue. */
    public final String consumer;
    public int state = READY;
    public int attempts;
    /** The transaction holding it (locked or removed, not yet committed), else null. */
    public Transaction lockedBy;
    /** True once removed by a committed dequeue. */
    public boolean consumed;

    public Delivery(String consumer)
    {
      this.consumer = consumer;
    }
  }
}
