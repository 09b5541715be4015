package oracle.AQ;

/**
 * Constants shared by the AQ API. oracle.jms.AQjmsConstants extends this class, so the
 * constants are also reachable as AQjmsConstants.&lt;name&gt;.
 */
public class AQConstants
{
  /**
   * Navigation modes of a receiver, as documented for AQjmsQueueReceiver.setNavigationMode:
   * the first message that matches, the first message of the next transaction group, and the
   * message after the one received last. The values are the dequeue navigation codes that
   * AQjmsConsumer.setNavigationMode accepts (1 to 3).
   */
  public static final int NAVIGATION_FIRST_MSG = 1;
  /**
   * The same values as AQDequeueOption.NAVIGATION_, so a receiver's mode can go into a dequeue
   * option unchanged.
   */
  public static final int NAVIGATION_NEXT_TRANSACTION = 2;
  public static final int NAVIGATION_NEXT_MSG = 3;
}
