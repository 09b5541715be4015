package oracle.jms;

import oracle.AQ.AQException;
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
    super();
  }

  /**
   * Copies the properties of an AQ queue. Max retries, retry interval and retention time are
   * copied when they are not 0: the source reports a value it has not set as 0, so a 0 stays
   * unset here and the server keeps applying its own default.
   */
  public AQjmsDestinationProperty(AQQueueProperty prop)
  {
    super();

    if (prop == null)
      return;

    try
    {
      setQueueType(prop.getQueueType());
    }
    catch (AQException ex)
    {
      // The source holds a valid queue type, which this object accepts as well.
      AQjmsOracleDebug.traceEx(3, "AQjmsDestinationProperty", ex);
    }

    if (prop.getMaxRetries() != 0)
      setMaxRetries(prop.getMaxRetries());
    if (prop.getRetryInterval() != 0)
      setRetryInterval(prop.getRetryInterval());
    if (prop.getRetentionTime() != 0)
      setRetentionTime(prop.getRetentionTime());
    setComment(prop.getComment());
    setSharded(prop.isSharded());
  }
}
