// Stand-in for the database driver's AQMessage: only the members this project calls.
package oracle.jdbc.aq;

import java.sql.SQLException;

import oracle.jdbc.OracleStruct;
import oracle.sql.ANYDATA;

/** A message for enqueue/dequeue: properties, one payload (a struct or an ANYDATA) and its id. */
public interface AQMessage
{
  void setPayload(OracleStruct payload) throws SQLException;

  void setPayload(ANYDATA payload) throws SQLException;

  boolean isSTRUCTPayload() throws SQLException;

  OracleStruct getStructPayload() throws SQLException;

  boolean isANYDATAPayload() throws SQLException;

  ANYDATA getANYDATAPayload() throws SQLException;

  /** The message id, known after an enqueue that asked for it or after a dequeue. */
  byte[] getMessageId() throws SQLException;

  AQMessageProperties getMessageProperties() throws SQLException;
}
