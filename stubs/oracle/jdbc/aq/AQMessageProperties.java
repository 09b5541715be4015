// Stand-in for the database driver's AQMessageProperties: only the members this project calls.
package oracle.jdbc.aq;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The queueing properties of a message. The setters are used when enqueuing; the getters
 * when a dequeued message or notification is turned back into a JMS message.
 */
public interface AQMessageProperties
{
  /** State of a queued message; {@link #getCode()} gives the numeric state code. */
  enum MessageState
  {
    READY(0), WAITING(1), PROCESSED(2), EXPIRED(3);

    private final int code;

    MessageState(int code)
    {
      this.code = code;
    }

    public int getCode()
    {
      return code;
    }
  }

  /** Delay in seconds before the message becomes ready. */
  void setDelay(int seconds) throws SQLException;

  int getDelay() throws SQLException;

  void setExceptionQueue(String queue) throws SQLException;

  String getExceptionQueue() throws SQLException;

  void setPriority(int priority) throws SQLException;

  int getPriority() throws SQLException;

  void setCorrelation(String correlation) throws SQLException;

  String getCorrelation() throws SQLException;

  void setSender(AQAgent sender) throws SQLException;

  AQAgent getSender() throws SQLException;

  void setRecipientList(AQAgent[] recipients) throws SQLException;

  /** Seconds the message stays available once ready; -1 for no expiry. */
  void setExpiration(int seconds) throws SQLException;

  int getExpiration() throws SQLException;

  int getDequeueAttemptsCount() throws SQLException;

  /** Id the message had in the queue it was propagated from, or null. */
  byte[] getPreviousQueueMessageId() throws SQLException;

  Timestamp getEnqueueTime() throws SQLException;

  MessageState getState() throws SQLException;
}
