// Stand-in database: a queue or topic with its subscribers, messages and privileges.
package standin.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A queue (a topic is a queue in a multi-consumer table). All fields are guarded by the
 * database lock (synchronized on the {@link Database}).
 */
public final class Queue
{
  /** Default number of failed dequeue attempts before a message goes to the exception queue. */
  static final int DEFAULT_MAX_RETRIES = 5;

  public final String owner;
  public final String name;
  public final QueueTable table;
  /** True for an exception queue (QUEUE_TYPE EXCEPTION_QUEUE). */
  public final boolean exceptionQueue;
  public int maxRetries = DEFAULT_MAX_RETRIES;
  /** Seconds before a rolled-back message is ready again. */
  public double retryDelay;
  /** Seconds processed messages are kept; -1 keeps them forever. */
  public double retention;
  public String comment;
  public boolean enqueueEnabled;
  public boolean dequeueEnabled;
  /** Durable subscribers in the order they were added (multi-consumer queues only). */
  public final List<Subscriber> subscribers = new ArrayList<>();
  /** Messages in enqueue order, committed or not (see {@link Message#enqueuedBy}). */
  public final List<Message> messages = new ArrayList<>();
  /** grantee → privilege (ENQUEUE, DEQUEUE) → grant option. */
  public final Map<String, Map<String, Boolean>> grants = new LinkedHashMap<>();

  Queue(String owner, String name, QueueTable table, boolean exceptionQueue)
  {
    this.owner = owner;
    this.name = name;
    this.table = table;
    this.exceptionQueue = exceptionQueue;
  }

  public String key()
  {
    return owner + "." + name;
  }

  public boolean isMultiConsumer()
  {
    return table.multipleConsumers;
  }

  public boolean isSharded()
  {
    return table.sharded;
  }

  /** The subscriber that is the same agent as {@code a}, or null. */
  public Subscriber subscriber(Agent a)
  {
    for (Subscriber s : subscribers)
      if (s.agent.sameAs(a))
        return s;
    return null;
  }

  /** The subscriber with this name (any address), or null. */
  public Subscriber subscriber(String name)
  {
    for (Subscriber s : subscribers)
      if (Agent.upper(s.agent.name()).equals(Agent.upper(name)))
        return s;
    return null;
  }
}
