package oracle.jms;

import jakarta.jms.IllegalStateException;
import jakarta.jms.InvalidDestinationException;
import jakarta.jms.InvalidSelectorException;
import jakarta.jms.JMSException;
import jakarta.jms.MessageEOFException;
import jakarta.jms.MessageNotReadableException;
import jakarta.jms.MessageNotWriteableException;
import jakarta.jms.TransactionInProgressException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error factory of the JMS layer. Every throw method always throws; none returns normally, even
 * though each is declared void so that callers write it as a statement.
 *
 * <p>The text of a code is the entry keyed by the code ("101" ... "257") in the message catalogue
 * oracle.jms.AQjmsMessages, read in the default locale, so the language follows
 * Locale.getDefault(). Each text is a MessageFormat pattern: {0} and {1} are filled from the
 * arguments; a placeholder without an argument stays in the text as written, and a null
 * argument prints as "null". The code becomes the JMS error code of the exception as a decimal
 * string, so 163 is reported as "163".
 */
public final class AQjmsError
{
  /**
   * Base name of the message catalogue; the localised variants are AQjmsMessages_xx.
   */
  static final String MESSAGES_BUNDLE = "oracle.jms.AQjmsMessages";

  /**
   * No instances; only static lookup and throw methods.
   */
  private AQjmsError()
  {
  }

  /**
   * Returns the catalogue text of the code in the default locale, unformatted, so {0} and {1}
   * are still in it, or null when the catalogue has no such code.
   */
  public static String getMessage(int code)
  {
    try
    {
      // Locale.getDefault() is read on each call, so a change of default locale affects every
      // later message. ResourceBundle caches the bundle and falls back to the base catalogue when
      // no localised variant has the key.
      ResourceBundle bundle = ResourceBundle.getBundle(MESSAGES_BUNDLE, Locale.getDefault());
      // The key is the decimal code: code 163 looks up "163".
      return bundle.getString(Integer.toString(code));
    }
    catch (MissingResourceException ex)
    {
      // A missing code is only traced; callers still throw, with a null message.
      AQjmsOracleDebug.trace(3, "AQjmsError.getMessage", "no text for code " + code);
      return null;
    }
  }

  /**
   * Throws an AQjmsException with the text of the code.
   */
  public static void throwEx(int code) throws JMSException
  {
    // Unlike AQUtil.throwAQEx(int), this goes through MessageFormat even with no arguments. {0}
    // stays as written, but single quotes are processed, so a lone ' disappears and '' becomes '.
    throw traced(new AQjmsException(format(code), code));
  }

  /**
   * Throws an AQjmsException with the text of the code, {0} filled with arg.
   */
  public static void throwEx(int code, String arg) throws JMSException
  {
    throw traced(new AQjmsException(format(code, arg), code));
  }

  /**
   * Throws an AQjmsException with the text of the code, {0} and {1} filled with arg1 and arg2.
   */
  public static void throwEx(int code, String arg1, String arg2) throws JMSException
  {
    throw traced(new AQjmsException(format(code, arg1, arg2), code));
  }

  /**
   * Throws an AQjmsException with the text of the code, {0} filled with the message of the
   * cause. The cause is linked (when it is an Exception) and set as the cause.
   */
  public static void throwEx(int code, Throwable cause) throws JMSException
  {
    // describe turns a null cause into null, which prints as "null"; a cause without message
    // contributes its class name.
    throw traced(
      new AQjmsException(format(code, describe(cause)), code, cause));
  }

  /**
   * Throws an AQjmsException with the text of the code, {0} filled with arg, linking the cause.
   */
  public static void throwEx(int code, String arg, Throwable cause) throws JMSException
  {
    throw traced(new AQjmsException(format(code, arg), code, cause));
  }

  /**
   * Throws an AQjmsException with the given text, which is not looked up in the catalogue, and
   * without error code, linking the cause.
   */
  public static void throwEx(String msg, Throwable cause) throws JMSException
  {
    throw traced(new AQjmsException(msg, cause));
  }

  /**
   * Throws a MessageEOFException with the text of the code, {0} filled with arg.
   */
  public static void throwEOFileEx(int code, String arg) throws JMSException
  {
    // The code goes in as the JMS error code in decimal, the same form AQjmsException reports.
    throw traced(
      new MessageEOFException(format(code, arg), Integer.toString(code)));
  }

  /**
   * Throws a jakarta.jms.IllegalStateException with the text of the code, {0} filled with arg.
   */
  public static void throwIllegalStateEx(int code, String arg) throws JMSException
  {
    throw traced(
      new IllegalStateException(format(code, arg), Integer.toString(code)));
  }

  /**
   * Throws an InvalidDestinationException with the text of the code.
   */
  public static void throwInvalidDestEx(int code) throws JMSException
  {
    throw traced(
      new InvalidDestinationException(format(code), Integer.toString(code)));
  }

  /**
   * Throws an InvalidSelectorException with the text of the code, {0} filled with arg.
   */
  public static void throwInvalidSelectorEx(int code, String arg) throws JMSException
  {
    throw traced(
      new InvalidSelectorException(format(code, arg), Integer.toString(code)));
  }

  /**
   * Throws an InvalidSelectorException with the text of the code, {0} filled with arg, linking
   * the cause (a ParseException, or an Error such as TokenMgrError, which is kept as cause only).
   */
  public static void throwInvalidSelectorEx(int code, String arg, Throwable cause)
    throws JMSException
  {
    // setLinkedException accepts only an Exception, so an Error such as TokenMgrError is kept only
    // through initCause.
    throw traced(link(
      new InvalidSelectorException(format(code, arg), Integer.toString(code)), cause));
  }

  /**
   * Throws a MessageFormatException (an AQjmsMessageFormatException) with the text of the code,
   * {0} filled with arg.
   */
  public static void throwMsgFormatEx(int code, String arg) throws JMSException
  {
    throw traced(
      new AQjmsMessageFormatException(format(code, arg), code));
  }

  /**
   * Throws a MessageFormatException (an AQjmsMessageFormatException) with the text of the code,
   * {0} filled with arg, linking the cause.
   */
  public static void throwMsgFormatEx(int code, String arg, Throwable cause) throws JMSException
  {
    throw traced(link(
      new AQjmsMessageFormatException(format(code, arg), code), cause));
  }

  /**
   * Throws a MessageNotReadableException with the text of the code.
   */
  public static void throwMsgNotReadableEx(int code) throws JMSException
  {
    throw traced(
      new MessageNotReadableException(format(code), Integer.toString(code)));
  }

  /**
   * Throws a MessageNotWriteableException with the text of the code.
   */
  public static void throwMsgNotWriteableEx(int code) throws JMSException
  {
    throw traced(
      new MessageNotWriteableException(format(code), Integer.toString(code)));
  }

  /**
   * Throws a TransactionInProgressException with the text of the code, {0} filled with arg.
   */
  public static void throwTranInProgressEx(int code, String arg) throws JMSException
  {
    throw traced(
      new TransactionInProgressException(format(code, arg), Integer.toString(code)));
  }

  /**
   * The text of the code with the arguments filled in, or null when the catalogue has no such
   * code. A text that is not a valid pattern is returned as it is.
   */
  static String format(int code, Object... args)
  {
    String text = getMessage(code);

    // Codes missing from the catalogue give null instead of an exception, so the throw methods
    // still throw.
    if (text == null)
      return null;

    try
    {
      // Arguments are Strings, so the locale does not change their form; a placeholder with no
      // argument, such as {1} when one argument is given, is left as written.
      return MessageFormat.format(text, args);
    }
    catch (IllegalArgumentException ex)
    {
      // An unmatched brace or similar makes MessageFormat reject the pattern; the raw text is
      // better than losing the error.
      return text;
    }
  }

  /**
   * The text that stands for a cause in {0}: its message, or its class name when it has none.
   */
  private static String describe(Throwable cause)
  {
    if (cause == null)
      return null;

    // Throwable.toString with a null message is just the class name.
    return (cause.getMessage() != null) ? cause.getMessage() : cause.toString();
  }

  /**
   * Links the cause to the exception: an Exception becomes the linked exception, and any
   * Throwable becomes the cause.
   */
  private static <E extends JMSException> E link(E ex, Throwable cause)
  {
    if (cause != null)
    {
      if (cause instanceof Exception)
        ex.setLinkedException((Exception) cause);
      // initCause fails with IllegalStateException if a cause is already set, so link must get an
      // exception built without one; both callers pass one just built with only text and code.
      ex.initCause(cause);
    }
    return ex;
  }

  /**
   * Traces the exception about to be thrown at level 3 and returns it.
   */
  private static <E extends JMSException> E traced(E ex)
  {
    // Traced before the throw, so caught exceptions still appear in the trace.
    AQjmsOracleDebug.trace(3, "AQjmsError",
                           "JMS-" + ex.getErrorCode() + ": " + ex.getMessage());
    return ex;
  }
}
