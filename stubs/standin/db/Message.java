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
  /** The sender's signature (a SYS.AQ$_SIG_PROP struct), or null. */
  public Object signature;
  /** Place among messages of equal sort keys: the sequence number, unless a sequence deviation moved it. */
  public double order;
  /** Commit order (the COMMIT_TIME sort key); Long.MAX_VALUE until the enqueue commits. */
  public long commitSeq = Long.MAX_VALUE;
  /** Epoch ms from which the message is expired (Long.MAX_VALUE: never). */
  public long expireAt = Long.MAX_VALUE;
  /** Epoch ms at which its last delivery was consumed (retention counts from here). */
  public long doneAt;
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
    this.order = seq;
  }

  /**
   * The local delivery entry of {@code consumer} (null for a single-consumer queue), or null. A
   * delivery to a remote subscriber (one with an address) is not a local consumer's.
   */
  public Delivery delivery(String consumer)
  {
    for (Delivery d : deliveries)
      if (d.address == null && (consumer == null ? d.consumer == null
          : d.consumer != null && Agent.upper(d.consumer).equals(Agent.upper(consumer))))
        return d;
    return null;
  }

  /** One consumer's view of the message. */
  public static final class Delivery
  {
    /** Consumer name, null on a single-consumer queue. */
    public final String consumer;
    /** Address of a remote subscriber or recipient (a queue, "owner.name[@link]"), else null. */
    public final String address;
    public int state = READY;
    public int attempts;
    /** Epoch ms at which a WAITING delivery becomes READY. */
    public long readyAt;
    /** The transaction holding it (locked or removed, not yet committed), else null. */
    public Transaction lockedBy;
    /** True while {@link #lockedBy} holds it for removal (a REMOVE dequeue not yet committed). */
    public boolean removing;
    /** True once removed by a committed dequeue. */
    public boolean consumed;

    public Delivery(String consumer)
    {
      this(consumer, null);
    }

    public Delivery(String consumer, String address)
    {
      this.consumer = consumer;
      this.address = (address == null || address.isBlank()) ? null : address.trim();
    }
  }
}
