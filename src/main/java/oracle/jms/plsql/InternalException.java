package oracle.jms.plsql;

/**
 * An unknown value-type code reached a handler or TypeConversion; reported with code -24193.
 */
class InternalException extends JmsPlsException
{
  private static final long serialVersionUID = 1L;

  InternalException()
  {
    // The code and text are fixed, so every unknown type code reports the same -24193.
    super(-24193, "Internal error: invalid value type");
  }
}
