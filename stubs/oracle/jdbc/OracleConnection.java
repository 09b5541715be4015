// Stand-in for the database driver's OracleConnection: only the members this project calls.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;

/**
 * A connection with the queueing extensions the library uses. The JDBC members it calls
 * (createBlob, createClob, getTypeMap, setTypeMap, get/setNetworkTimeout...) come from
 * {@link Connection}.
 */
public interface OracleConnection extends Connection
{
  /** The physical connection behind a logical one (this connection itself when not pooled). */
  Connection _getPC() throws SQLException;

  /** Cancels the statement currently running on this connection. */
  void cancel() throws SQLException;

  /**
   * Builds a collection value of the named SQL collection type.
   * @param elements a Java array ({@code Object[]} or a subtype) holding the elements
   */
  java.sql.Array createOracleArray(String typeName, Object elements) throws SQLException;

  /** Dequeues one message from {@code queue}; {@code payloadType} is the SQL payload type name. */
  AQMessage dequeue(String queue, AQDequeueOptions opts, String payloadType) throws SQLException;

  /** Enqueues {@code msg} into {@code queue}; fills the message id of {@code msg} when asked to. */
  void enqueue(String queue, AQEnqueueOptions opts, AQMessage msg) throws SQLException;

  /** The user (schema) this connection is logged in as. */
  String getUserName() throws SQLException;

  /** Whether this connection takes part in a distributed (XA) transaction. */
  boolean getUsingXAFlag();
}
