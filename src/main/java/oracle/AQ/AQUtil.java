package oracle.AQ;

import java.text.MessageFormat;

import oracle.jms.AQjmsError;

/**
 * Error factory of the oracle.AQ layer. Every throwAQEx method always throws an AQException;
 * none returns normally.
 *
 * <p>The codes are keys of the message catalogue oracle.jms.AQjmsMessages, the same catalogue
 * the JMS layer uses, so the text is read through AQjmsError.getMessage(int). The code becomes
 * the exception's error code.
 */
public final class AQUtil
{
  /**
   * No instances; only static throw methods.
   */
  private AQUtil()
  {
  }

  /**
   * Throws an AQException with the catalogue text of the code. The text is used as stored, so
   * a {0} placeholder stays in it.
   */
  public static void throwAQEx(int code) throws AQException
  {
    // The text is not passed through MessageFormat, so placeholders and single quotes stay as
    // stored. A code missing from the catalogue gives a null message, but the exception is still
    // thrown with the code.
    throw traced(new AQException(AQjmsError.getMessage(code), code));
  }

  /**
   * Throws an AQException with the catalogue text of the code, {0} replaced by arg.
   */
  public static void throwAQEx(int code, String arg) throws AQException
  {
    String text = AQjmsError.getMessage(code);

    // A text MessageFormat cannot parse is used unformatted, so that an AQException is thrown
    // all the same. A null argument shows as "null".
    if (text != null)
    {
      try
      {
        // MessageFormat treats single quotes as quoting, so a lone ' in the text is dropped here
        // but kept by throwAQEx(int). A {1} placeholder has no argument and stays as written.
        text = MessageFormat.format(text, new Object[] {arg});
      }
      catch (IllegalArgumentException ex)
      {
      }
    }

    throw traced(new AQException(text, code));
  }

  /**
   * Throws an AQException with the catalogue text of the code, linking ex as next exception
   * and cause.
   */
  public static void throwAQEx(int code, Exception ex) throws AQException
  {
    throw traced(new AQException(AQjmsError.getMessage(code), code, ex));
  }

  /**
   * Traces the exception about to be thrown at level 3 and returns it.
   */
  private static AQException traced(AQException ex)
  {
    // Traced before the throw, so the trace holds every AQ error even when a caller catches it.
    AQOracleDebug.trace(3, "AQUtil.throwAQEx",
                        "AQ-" + ex.getErrorCode() + ": " + ex.getMessage());
    return ex;
  }
}
