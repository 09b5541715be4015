// Stand-in for the database driver's internal OracleConnection: only the members this project calls.
package oracle.jdbc.internal;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.aq.AQMessageProperties;

/**
 * The driver-internal view of a connection: version and character-set information, native
 * client handles, and the JMS enqueue/dequeue/notification API used for sharded queues.
 * It extends {@code oracle.jdbc.driver.OracleConnection} (and so {@code oracle.jdbc.OracleConnection})
 * because the project casts the same connection object to all of them.
 */
public interface OracleConnection extends oracle.jdbc.driver.OracleConnection
{
  /** Server version as major*1000 + minor*100 (for example 12100 for 12.1). */
  short getVersionNumber() throws SQLException;

  /** The JDBC URL this connection was opened with. */
  String getURL() throws SQLException;

  /** Driver protocol name, for example "thin", "oci" or "kprb" (server-side default connection). */
  String getProtocolType();

  /** Character set id of the database. */
  short getDbCsId() throws SQLException;

  /** Character set id the client side uses. */
  short getJdbcCsId() throws SQLException;

  /** Native client handles ("OCIEnvHandle", "OCIErrHandle", "OCISvcCtxHandle") as decimal strings. */
  Properties getOCIHandles() throws SQLException;

  /** Database access properties of a native-client connection (null when there are none). */
  Properties getDBAccessProperties() throws SQLException;

  /** A BLOB for the given LOB locator bytes. */
  OracleBlob createBlob(byte[] lobLocator) throws SQLException;

  /** Enqueues a JMS message into a sharded queue. */
  void jmsEnqueue(String queue, JMSEnqueueOptions opts, JMSMessage msg, AQMessageProperties props)
    throws SQLException;

  /** Dequeues a JMS message from a sharded queue; null when none is available. */
  JMSMessage jmsDequeue(String queue, JMSDequeueOptions opts) throws SQLException;

  /**
   * Registers JMS notifications, one per name.
   * @param names   the subscription names ("queue:consumer")
   * @param options per-name registration properties
   * @param selector a selector rule, or null
   * @return the registrations keyed by the names passed in
   */
  Map<String, JMSNotificationRegistration> registerJMSNotification(String[] names,
      Map<String, Properties> options, String selector) throws SQLException;

  void startJMSNotification(JMSNotificationRegistration reg) throws SQLException;

  void stopJMSNotification(JMSNotificationRegistration reg) throws SQLException;

  void unregisterJMSNotification(JMSNotificationRegistration reg) throws SQLException;

  /** Acknowledges the notifications of {@code reg} up to and including {@code lastMessageId}. */
  void ackJMSNotification(JMSNotificationRegistration reg, byte[] lastMessageId,
      JMSNotificationRegistration.Directive directive) throws SQLException;

  /** Acknowledges several registrations at once; {@code lastMessageIds[i]} belongs to {@code regs.get(i)}. */
  void ackJMSNotification(List<JMSNotificationRegistration> regs, byte[][] lastMessageIds,
      JMSNotificationRegistration.Directive directive) throws SQLException;
}
