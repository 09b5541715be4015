package oracle.AQ;

/**
 * Checked exception of the oracle.AQ API. It carries an error code and may link a "next"
 * exception, the lower-level failure that caused it.
 *
 * <p>For errors raised by this package the code is a key of the message catalogue
 * oracle.jms.AQjmsMessages (see AQUtil). For a wrapped SQL failure (AQOracleSQLException) it is
 * the vendor code of the SQLException.
 *
 * <p>This is deliberately not a java.sql.SQLException: callers catch SQLException and
 * AQException in separate clauses. AQOracleSession passes on only exceptions whose class name
 * is exactly "oracle.AQ.AQException", so this class must keep its name and package.
 *
 * @see oracle.AQ.AQOracleSQLException
 */
public class AQException extends Exception
{
  /**
   * Catalogue code or vendor code; AQjmsException turns it into the JMS error code string.
   */
  private int error_code;

  /**
   * The exception this one was built from, or null. It is also the cause.
   */
  private Exception next_exception;

  /**
   * Construct an AQException with a message and an error code.
   */
  AQException(String reason, int errorcode)
  {
    super(reason);
    error_code = errorcode;
    // Without a next exception the cause stays unset.
    next_exception = null;
  }

  /**
   * Construct an AQException with a message, an error code and a next exception. A non-null
   * next exception also becomes the cause.
   */
  AQException(String reason, int errorcode, Exception next)
  {
    super(reason);
    error_code = errorcode;
    next_exception = next;
    // initCause may be called only once. Skipping it for null leaves the cause open instead of
    // fixing it to null.
    if (next != null)
      initCause(next);
  }

  /**
   * Returns the error code of this exception.
   */
  public int getErrorCode()
  {
    return error_code;
  }

  /**
   * Returns the linked exception, or null if there is none.
   */
  public Exception getNextException()
  {
    return next_exception;
  }
}
