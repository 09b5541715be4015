package oracle.jms.plsql;

/**
 * A stored value cannot be read as the requested JMS type (the JMS MessageFormatException
 * analogue); reported with code -24194.
 */
class TypeConversionException extends JmsPlsException
{
  private static final long serialVersionUID = 1L;

  /**
   * The code is always -24194, whatever the source and target types were.
   */
  TypeConversionException()
  {
    super(-24194, "Invalid type conversion");
  }
}
