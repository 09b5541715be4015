package oracle.AQ;

import java.sql.SQLException;

/**
 * An AQException that wraps a java.sql.SQLException raised by the database. It takes over the
 * SQLException's message and vendor code, and links the SQLException as next exception and
 * cause, so that AQjmsException(AQException) sets it as the JMS linked exception.
 */
public class AQOracleSQLException extends AQException
{
  /**
   * Construct an AQOracleSQLException from a SQLException.
   */
  AQOracleSQLException(SQLException ex)
  {
    // ex must not be null, because its message and code are read here before anything else.
    super(ex.getMessage(), ex.getErrorCode(), ex);
  }
}
