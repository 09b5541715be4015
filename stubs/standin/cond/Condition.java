// Stand-in database: a dequeue condition or subscriber rule, parsed once and evaluated per message.
package standin.cond;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A SQL boolean condition over one stored message, as the JMS selector translator writes them
 * (see {@link Parser} for the grammar). Evaluation uses SQL three-valued logic: comparisons with
 * NULL are UNKNOWN, and a message matches only when the whole condition is TRUE. As in the
 * database, an empty string is NULL. Conditions are cached by text and are immutable, so one
 * instance may be used from any thread.
 */
public final class Condition
{
  /** What the evaluator needs of a stored message. */
  public interface Message
  {
    /**
     * A header column by name, lower case: "priority", "corrid", "enq_time" (a java.sql.Timestamp),
     * "tab.msgid" (upper-case hex, no ID: prefix), "tab.user_data.header.type" and other
     * "tab.user_data..." names, or another queue-table column ("delay", "expiration",
     * "retry_count", "state", "deq_time", "q_name", "exception_queue"). Null when absent.
     */
    Object column(String name);

    /**
     * A user property (String, Number or Boolean) by its exact name, or null when unset. Also
     * asked for JMS_OracleConnectionID, JMS_OracleDeliveryMode and, on sharded queues, JMSX names.
     */
    Object property(String name);
  }

  private static final int CACHE_LIMIT = 1024;
  private static final Map<String, Condition> CACHE = new ConcurrentHashMap<>();

  private final String text;
  private final Node root;

  private Condition(String text, Node root) { this.text = text; this.root = root; }

  /**
   * Parses a condition. SQLException codes: 904 unknown column or function, 909 wrong argument
   * count, 933 syntax error, 911/1756/1740 bad characters or quoting, 1425 bad ESCAPE literal,
   * 1821/1861/1882 bad timestamp literal.
   */
  public static Condition parse(String text) throws SQLException
  {
    if (text == null || text.isBlank()) throw new SQLException("missing condition", "42000", 933);
    Condition c = CACHE.get(text);
    if (c == null)
    {
      c = new Condition(text, Parser.parse(text));
      if (CACHE.size() >= CACHE_LIMIT) CACHE.clear();
      CACHE.put(text, c);
    }
    return c;
  }

  /** True only when the condition is TRUE for the message (NULL/unknown counts as no match). */
  public boolean matches(Message m)
  {
    return Boolean.TRUE.equals(root.eval(m));
  }

  @Override public String toString() { return text; }
}
