/*
 * Checks the text AQjmsSelector makes from JMS message selectors for a given destination kind,
 * payload type, client version and final flag. getSelectorType shows how the selector will be
 * applied: in these cases 30 carries a message id and 20 a correlation id, both with no rule,
 * while 50 and 10 come with a rule from getRule. Most queue cases go through queue(), which fixes
 * a JMS queue at DB_19. Strong typing is read once when the library's classes load, so strongRule
 * loads a fresh copy with the system property set and puts the property back afterwards. The last
 * test pins the parser's token numbers.
 */
package oracle.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.jms.InvalidSelectorException;
import jakarta.jms.JMSException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

/**
 * Message selectors as AQjmsSelector turns them into dequeue conditions and
 * subscriber rules, through AQjmsParser, AQjmsDeqSel and the JavaCC-generated
 * token managers.
 */
class AQjmsSelectorTest
{
  private static final int QUEUE = 10;
  private static final int TOPIC = 20;
  /** Payload type of JMS destinations (not ADT, ANYDATA or sharded). */
  private static final int JMS = 1;
  /** Payload type of sharded JMS destinations. */
  private static final int SHARDED = 4;
  /**
   * A client version new enough for header and property selectors on queues, unlike DB_81.
   */
  private static final short DB_19 = 19000;
  /** A client older than 8.2: queue selectors may only name the message or correlation id. */
  private static final short DB_81 = 8100;

  private static AQjmsSelector queue(String selector) throws JMSException
  {
    // Every queue() selector is for a JMS-payload queue at DB_19, with the last flag true.
    return new AQjmsSelector(selector, QUEUE, JMS, DB_19, true);
  }

  /** Weakly typed lookup of a user property: its string or its number value. */
  private static String weak(String property)
  {
    String props = "tab.user_data.header.properties";
    // get_ptype gives the property's stored type, and decode calls get_strval for 100, get_numval
    // for 200 and gives null otherwise, so the comparison works on whichever kind the property
    // holds.
    return "decode(dbms_aqjms.get_ptype('" + property + "', " + props + "), 100, dbms_aqjms.get_strval('"
        + property + "', " + props + "), 200, dbms_aqjms.get_numval('" + property + "', " + props + "), null)";
  }

  @Test
  void headerSelectorsBecomeColumnConditions() throws JMSException
  {
    AQjmsSelector q = queue("JMSPriority > 3 or JMSCorrelationID like 'ab%'");
    assertEquals(50, q.getSelectorType());
    // On a queue JMSPriority is compared as 9 minus the priority column, so JMSPriority > 3 picks
    // column values below 6; the topic rule below uses the column as it is.
    assertEquals("(9 - priority) > 3 OR corrid LIKE 'ab%'", q.getRule());

    AQjmsSelector t = new AQjmsSelector("JMSType = 'car' AND JMSPriority > 3", TOPIC, JMS, DB_19, false);
    assertEquals(10, t.getSelectorType());
    // On a topic the type header is read from the message's user_data header, and keywords come
    // out in upper case.
    assertEquals("tab.user_data.header.type = 'car' AND priority > 3", t.getRule());

    // milliseconds keep three digits: 1005 ms is 1.005 s, not 1.05 s
    assertEquals("enq_time > to_timestamp_tz('1970-01-01 00:00:01.005 UTC', 'YYYY-MM-DD HH24:MI:SS.FF TZR TZD')",
        queue("JMSTimestamp > 1005").getRule());
  }

  @Test
  void weaklyTypedUserProperty() throws JMSException
  {
    assertEquals("decode(dbms_aqjms.get_ptype('color', tab.user_data.header.properties), 100, "
        + "dbms_aqjms.get_strval('color', tab.user_data.header.properties), 200, "
        + "dbms_aqjms.get_numval('color', tab.user_data.header.properties), null) = 'red'",
        queue("color = 'red'").getRule());
    // Hex 0x1F and octal 017 come out as decimal 31 and 15, and 2.5f loses its float suffix.
    assertEquals(weak("n") + " = 31 OR " + weak("n") + " = 15 OR " + weak("n") + " = 2.5",
        queue("n = 0x1F or n = 017 or n = 2.5f").getRule());
  }

  /**
   * Strong typing is fixed when AQjmsConstants loads, from the system property
   * oracle.jms.stronglyTypedSelectors; a fresh class loader sees it set.
   */
  @Test
  void stronglyTypedUserProperty() throws Exception
  {
    assertEquals("tab.user_data.header.get_string_property ('color')  = 'red'", strongRule("color = 'red'"));
    assertEquals("(tab.user_data.header.get_boolean_property_as_int ('urgent') ) = 1", strongRule("urgent"));
    // Under strong typing a plain property is read as a string, a bare boolean property is
    // compared with 1, and > between strings is refused; strongRule hands back the exception
    // rather than throwing it.
    assertInstanceOf(InvalidSelectorException.class, strongRule("color > 'red'"));
  }

  @Test
  void likeInBetweenIsNull() throws JMSException
  {
    // The Java escapes double each backslash, so the selector's escape character is a single
    // backslash, and it is passed on to the SQL ESCAPE clause.
    assertEquals(weak("color") + " LIKE 'r\\_d%' ESCAPE '\\'", queue("color LIKE 'r\\_d%' ESCAPE '\\'").getRule());
    // The rule joins NOT and LIKE with two spaces, and these assertions pin the spacing exactly.
    assertEquals(weak("color") + " NOT  LIKE 'x%'", queue("color NOT LIKE 'x%'").getRule());
    // A quote escaped with a backslash in the selector appears doubled in the SQL literal.
    assertEquals(weak("color") + " IN ('red', 'it''s')", queue("color IN ('red', 'it\\'s')").getRule());
    assertEquals(weak("size") + " NOT  BETWEEN 1 AND 10", queue("size NOT BETWEEN 1 AND 10").getRule());
    assertEquals(weak("color") + " IS  NULL ", queue("color IS NULL").getRule());
    assertEquals(weak("color") + " IS  NOT  NULL ", queue("color IS NOT NULL").getRule());
  }

  /** On a sharded destination a clause between two properties looks both up by the clause's type. */
  @Test
  void shardedClauseBetweenProperties() throws JMSException
  {
    // Both properties are looked up with the string search because LIKE compares strings; under
    // BETWEEN size and low both use the number search.
    assertEquals(search("string", "name") + " LIKE " + search("string", "pattern"),
        new AQjmsSelector("name LIKE pattern", QUEUE, SHARDED, DB_19, true).getRule());
    assertEquals(search("number", "size") + " BETWEEN " + search("number", "low") + " AND 10",
        new AQjmsSelector("size BETWEEN low AND 10", QUEUE, SHARDED, DB_19, true).getRule());
  }

  private static String search(String type, String property)
  {
    return "sys.dbms_aqjms.search_" + type + "_property(:v1,'" + property + "',:v2,:v3,:v4,0)";
  }

  @Test
  void messageIdSelector() throws JMSException
  {
    AQjmsSelector q = queue("JMSMessageID = 'ID:0A0b0C'");
    assertEquals(30, q.getSelectorType());
    // The id bytes are read from the hex after the ID: prefix, with digits in either case.
    assertArrayEquals(new byte[] {0x0A, 0x0B, 0x0C}, q.getSelectorMessageId());
    assertNull(q.getRule());

    AQjmsSelector t = new AQjmsSelector("JMSMessageID = 'ID:0A0B0C'", TOPIC, JMS, DB_19, true);
    // On a topic the same selector becomes a rule on the msgid column instead.
    assertEquals("tab.msgid = '0A0B0C'", t.getRule());
  }

  @Test
  void correlationIdSelector() throws JMSException
  {
    // At DB_81 a queue selector on the correlation id alone becomes a correlation lookup, and the
    // doubled quote is undone.
    AQjmsSelector q = new AQjmsSelector("JMSCorrelationID = 'it''s'", QUEUE, JMS, DB_81, true);
    assertEquals(20, q.getSelectorType());
    assertEquals("it's", q.getSelectorCorrelationId());
    assertNull(q.getRule());

    AQjmsSelector mixed = queue("JMSCorrelationID = 'abc' AND JMSPriority > 1");
    assertEquals(50, mixed.getSelectorType());
    // Joined with a header condition, the correlation id becomes a rule on the corrid column.
    assertEquals("corrid = 'abc' AND (9 - priority) > 1", mixed.getRule());
  }

  @Test
  void malformedSelectorsAreInvalid()
  {
    assertThrows(InvalidSelectorException.class, () -> queue("color = "));
    assertThrows(InvalidSelectorException.class, () -> queue("color = 'red"));
    // Unknown JMS header names are refused.
    assertThrows(InvalidSelectorException.class, () -> queue("JMSFoo = 1"));
    // A DB_81 client may not select on priority on a queue.
    assertThrows(InvalidSelectorException.class,
        () -> new AQjmsSelector("JMSPriority > 3", QUEUE, JMS, DB_81, true));
  }

  /** AQjmsParser names token kinds by number only, so the grammar's declaration order is pinned. */
  @Test
  void tokenKindsMatchTheParser()
  {
    String[] image = AQjmsParserConstants.tokenImage;
    assertEquals(49, image.length);
    String[] punctuation = {";", "(", ",", ")", "+", "-", "*", "/", "**", ".", "=", "<>", "!=", ">", ">=", "<", "<="};
    // tokenImage holds each kind's quoted text; the 17 punctuation kinds take numbers 32 to 48,
    // the last of the 49.
    for (int i = 0; i < punctuation.length; i++)
      assertEquals('"' + punctuation[i] + '"', image[32 + i], "kind " + (32 + i));
    // Keywords AND to FALSE take 6 to 16, the four number literal kinds 17 to 20, and IDENTIFIER,
    // STRING_LITERAL and QUOTED_IDENTIFIER take 27, 30 and 31.
    assertArrayEquals(new int[] {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 27, 30, 31},
        new int[] {AQjmsParserConstants.AND, AQjmsParserConstants.BETWEEN, AQjmsParserConstants.IN,
            AQjmsParserConstants.IS, AQjmsParserConstants.LIKE, AQjmsParserConstants.NOT,
            AQjmsParserConstants.NULL, AQjmsParserConstants.OR, AQjmsParserConstants.ESCAPE,
            AQjmsParserConstants.TRUE, AQjmsParserConstants.FALSE, AQjmsParserConstants.HEX_LITERAL,
            AQjmsParserConstants.OCTAL_LITERAL, AQjmsParserConstants.SUFFIXED_LITERAL,
            AQjmsParserConstants.DECIMAL_LITERAL, AQjmsParserConstants.IDENTIFIER,
            AQjmsParserConstants.STRING_LITERAL, AQjmsParserConstants.QUOTED_IDENTIFIER});
  }

  /** A queue selector's rule (or the exception) with the classes loaded afresh under strong typing. */
  private static Object strongRule(String selector) throws Exception
  {
    String key = "oracle.jms.stronglyTypedSelectors";
    // setProperty returns the old value so the finally block can restore it, or clear the key if
    // there was none.
    String old = System.setProperty(key, "true");
    // Classes loaded here run their static setup again and read the property; the AQjmsSelector
    // this test class already loaded does not.
    try (URLClassLoader loader = JobFixture.freshLibrary())
    {
      Class<?> cls = loader.loadClass(AQjmsSelector.class.getName());
      // The fresh class is not the AQjmsSelector compiled into this test, so it can only be
      // reached by reflection; setAccessible lets the calls through whatever access the
      // constructor and getRule have.
      Constructor<?> ctor = cls.getDeclaredConstructor(String.class, int.class, int.class, short.class, boolean.class);
      ctor.setAccessible(true);
      Method getRule = cls.getDeclaredMethod("getRule");
      getRule.setAccessible(true);
      try
      {
        return getRule.invoke(ctor.newInstance(selector, QUEUE, JMS, DB_19, true));
      }
      catch (InvocationTargetException e)
      {
        // Reflection wraps whatever the constructor or getRule throws, so the cause is returned
        // for the caller to check its type.
        return e.getCause();
      }
    }
    finally
    {
      if (old == null)
        System.clearProperty(key);
      else
        System.setProperty(key, old);
    }
  }
}
