// Stand-in database: a subscriber of a multi-consumer queue.
package standin.db;

/** A durable (or session-bound non-durable) subscriber; its rule selects the messages it gets. */
public final class Subscriber
{
  public final Agent agent;
  /** Rule text (a condition over the message), null for all messages. */
  public String rule;
  public String transformation;
  /** Non-null for a non-durable subscriber: the session it belongs to. */
  public String sessionGuid;

  Subscriber(Agent agent, String rule, String transformation)
  {
    this.agent = agent;
    this.rule = rule;
    this.transformation = transformation;
  }
}
