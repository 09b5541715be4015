package oracle.jms.plsql;

/**
 * Base of the errors the PL/SQL message handlers report by their own code; ExceptionHandler
 * returns getErrorCode() to PL/SQL instead of recording the exception and answering -24197.
 * Codes used by this package:
 * <pre>
 *   -24193  internal error: unknown value-type code (InternalException)
 *   -24194  value cannot be converted to the requested type (TypeConversionException)
 *   -24195  message body is write-only and cannot be read
 *   -24196  message body is read-only and cannot be written
 *   -24197  any other Java exception (ExceptionHandler; never carried by this class)
 *   -24198  invalid message handle
 * </pre>
 */
class JmsPlsException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * PL/SQL receives these values unchanged through getErrorCode(), so changing one changes what
   * the PL/SQL callers see.
   */
  static final int NOT_READABLE = -24195;
  static final int NOT_WRITEABLE = -24196;
  static final int INVALID_HANDLE = -24198;

  /**
   * Only the constructor assigns it, so an exception keeps its code for life.
   */
  private int errorCode;

  JmsPlsException(int errorCode, String message)
  {
    super(message);
    this.errorCode = errorCode;
  }

  /**
   * The negative code handed back to PL/SQL.
   */
  int getErrorCode()
  {
    return errorCode;
  }
}
