// Stand-in for the database driver's JMSMessageProperties: only the members this project calls.
package oracle.jdbc.internal;

import java.sql.SQLException;

/** The JMS part of a sharded-queue message: encoded header and user properties, and the message type. */
public interface JMSMessageProperties
{
  /** JMS message body type; {@link #getCode()} gives its numeric code. */
  enum JMSMessageType
  {
    TEXT_MESSAGE(0), BYTES_MESSAGE(1), STREAM_MESSAGE(2), MAP_MESSAGE(3), OBJECT_MESSAGE(4), MESSAGE(100);

    private final int code;

    JMSMessageType(int code)
    {
      this.code = code;
    }

    public int getCode()
    {
      return code;
    }
  }

  void setHeaderProperties(String properties) throws SQLException;

  String getHeaderProperties() throws SQLException;

  void setUserProperties(String properties) throws SQLException;

  String getUserProperties() throws SQLException;

  void setJMSMessageType(JMSMessageType type) throws SQLException;

  JMSMessageType getJMSMessageType() throws SQLException;
}
