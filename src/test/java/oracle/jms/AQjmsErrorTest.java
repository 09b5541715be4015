package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.jms.JMSRuntimeException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A library error reaches the caller with its code and with the text of that code from the
 * message catalogue oracle.jms.AQjmsMessages, in the language of the default locale and with
 * its argument filled in. No database is needed: a connection factory for an unknown JDBC
 * driver fails in its constructor with error 135, "Driver {0} not supported".
 */
class AQjmsErrorTest
{
  private static final String BUNDLE = "oracle.jms.AQjmsMessages";
  private static final String DRIVER = "nodriver";

  private Locale savedLocale;

  @BeforeEach
  void saveLocale()
  {
    // The tests change the JVM-wide default locale, so it is restored after each one for the tests
    // that follow.
    savedLocale = Locale.getDefault();
  }

  @AfterEach
  void restoreLocale()
  {
    Locale.setDefault(savedLocale);
  }

  /** The catalogue text of the code in the locale, with {0} filled. */
  private static String expectedText(Locale locale, int code, Object arg)
  {
    String pattern = ResourceBundle.getBundle(BUNDLE, locale).getString(Integer.toString(code));
    return MessageFormat.format(pattern, arg);
  }

  /** Creates a factory for an unknown driver and returns the error it raises. */
  private static AQjmsException unknownDriverError()
  {
    return assertThrows(AQjmsException.class,
        () -> new AQjmsQueueConnectionFactory("localhost", "orcl", 1521, DRIVER));
  }

  @Test
  void unknownDriverIsReportedInTheDefaultLocale()
  {
    // The base catalogue text is taken before any locale switch and serves as the expected English
    // message.
    String english = MessageFormat.format(new AQjmsMessages().getString("135"), DRIVER);
    Locale.setDefault(Locale.US);
    AQjmsException ex = unknownDriverError();
    assertEquals("135", ex.getErrorCode());
    assertEquals(english, ex.getMessage());

    Locale.setDefault(Locale.ITALY);
    ex = unknownDriverError();
    assertEquals("135", ex.getErrorCode());
    assertEquals(135, ex.getErrorNumber());
    // The Italian text is read from the same catalogue, so the test does not fix the translation's
    // wording.
    assertEquals(expectedText(Locale.ITALY, 135, DRIVER), ex.getMessage());
    // The Italian entry was used, not the base (English) catalogue.
    assertNotEquals(english, ex.getMessage());
  }

  @Test
  void jms2MethodIsReportedAsNotSupported()
  {
    Locale.setDefault(Locale.ITALY);

    JMSRuntimeException ex = assertThrows(JMSRuntimeException.class,
        () -> new AQjmsConnectionFactory().createContext());

    assertEquals("102", ex.getErrorCode());
    // The expected text is the raw catalogue entry, unformatted, in the Italian locale set above.
    assertEquals(ResourceBundle.getBundle(BUNDLE, Locale.ITALY).getString("102"),
                 ex.getMessage());
  }
}
