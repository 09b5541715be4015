/*
 * Receives messages and per-session exceptions, and reports the next sleep time.
 */
package oracle.jms;

import jakarta.jms.Message;

public interface DispatchScheduler
{
  public void feedException(int sessID, Exception ex);
  public void feedData (Message message);
  public long getNextSleepTime();
}
