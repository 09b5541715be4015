package oracle.jms;

import oracle.AQ.AQQueueProperty;

/**
 * Properties of a JMS destination (queue or topic): queue type, retries, retry interval,
 * retention, comment and whether it is sharded. Everything is inherited from AQQueueProperty;
 * this class only gives the JMS API its own type and a copy constructor. A new object
 * describes a normal destination with nothing set.
 */
public class AQjmsDestinationProperty extends AQQueueProperty
{
  public AQjmsDestinationProperty()
  {
    // Nothing set: a normal, unsharded destination with auto-commit on.
    super();
  }

  /**
   * Copies the properties of an AQ queue; values it has not set stay unset.
   */
  public AQjmsDestinationProperty(AQQueueProperty prop)
  {
    // prop may be null, giving an object with nothing set. The boxed values are shared with prop
    // but cannot change, being immutable.
    super(prop);
  }
}
