// Stand-in for the database driver's JMSNotificationEvent: only the members this project calls.
package oracle.jdbc.internal;

import java.sql.SQLException;

import oracle.jdbc.aq.AQMessageProperties;

/** One notified message: id, payload bytes, JMS properties and queueing properties. */
public interface JMSNotificationEvent
{
  byte[] getMessageId() throws SQLException;

  byte[] getPayload() throws SQLException;

  JMSMessageProperties getJMSMessageProperties() throws SQLException;

  AQMessageProperties getMessageProperties() throws SQLException;
}
