// Stand-in for the database driver's JMSMessage: only the members this project calls.
package oracle.jdbc.internal;

import java.io.InputStream;
import java.sql.SQLException;

import oracle.jdbc.aq.AQMessageProperties;

/** A sharded-queue JMS message: payload bytes, JMS properties, queueing properties and id. */
public interface JMSMessage
{
  void setPayload(byte[] payload) throws SQLException;

  /** Takes the payload from {@code in}, read to its end. */
  void setPayload(InputStream in) throws SQLException;

  byte[] getPayload() throws SQLException;

  /** The message id, known after an enqueue that asked for it or after a dequeue. */
  byte[] getMessageId() throws SQLException;

  JMSMessageProperties getJMSMessageProperties() throws SQLException;

  AQMessageProperties getAQMessageProperties() throws SQLException;
}
