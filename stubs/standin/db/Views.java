// Stand-in database: the dictionary views the library reads (queue tables, queues) and the
// small system views (dual, v$version).
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * View name (lower case) → rows (lower-case column name → value). Text columns hold the
 * values the readers compare with (NORMAL_QUEUE/EXCEPTION_QUEUE, SINGLE/MULTIPLE, YES/NO,
 * TRUE/FALSE, retention as text with FOREVER for -1); numbers are BigDecimal.
 */
final class Views
{
  /** Builds the rows of a view for a connection. */
  interface View
  {
    List<Map<String, Object>> rows(DbConnection c) throws SQLException;
  }

  private static final Map<String, View> VIEWS = new HashMap<>();

  static {
    register("dual", c -> List.of(row("dummy", "X")));
    // The banner is a fixed text naming this in-memory database and its own VERSION, unlike
    // Oracle, whose v$version reports the release of the database actually running.
    register("v$version", c -> List.of(row("banner", "Stand-in queueing database (in memory) " + Database.VERSION)));
    register("all_queue_tables", c -> queueTables(c, false));
    register("user_queue_tables", c -> queueTables(c, true));
    register("all_queues", c -> queues(c, false));
    register("user_queues", c -> queues(c, true));
  }

  private Views()
  {
  }

  static synchronized void register(String name, View v)
  {
    VIEWS.put(name, v);
  }

  static List<Map<String, Object>> rows(String name, DbConnection c) throws SQLException
  {
    View v;
    synchronized (Views.class) {
      v = VIEWS.get(name.startsWith("sys.") ? name.substring(4) : name);
    }
    if (v == null)
      throw Errors.error(942, "table or view " + name + " does not exist");
    return v.rows(c);
  }

  private static Map<String, Object> row(Object... kv)
  {
    Map<String, Object> r = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2)
      r.put((String) kv[i], kv[i + 1]);
    return r;
  }

  private static List<Map<String, Object>> queueTables(DbConnection c, boolean mine)
  {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (QueueTable t : c.db.queueTables())
      if (!mine || t.owner.equals(Database.upper(c.user)))
        rows.add(row("owner", t.owner, "queue_table", t.name, "type", t.type, "object_type", t.objectType,
            "sort_order", t.sortOrder, "recipients", t.multipleConsumers ? "MULTIPLE" : "SINGLE",
            "message_grouping", t.messageGrouping == 1 ? "TRANSACTIONAL" : "NONE", "compatible", t.compatible,
            "primary_instance", new BigDecimal(t.primaryInstance), "secondary_instance",
            new BigDecimal(t.secondaryInstance), "owner_instance", BigDecimal.ONE, "user_comment", t.comment,
            "secure", t.secure ? "YES" : "NO", "sharded", t.sharded ? "TRUE" : "FALSE"));
    return rows;
  }

  private static List<Map<String, Object>> queues(DbConnection c, boolean mine)
  {
    List<Map<String, Object>> rows = new ArrayList<>();
    synchronized (c.db) {
      for (Queue q : c.db.queues.values())
        if (!mine || q.owner.equals(Database.upper(c.user)))
          rows.add(row("owner", q.owner, "name", q.name, "queue_table", q.table.name,
              "queue_type", q.exceptionQueue ? "EXCEPTION_QUEUE" : "NORMAL_QUEUE",
              "max_retries", new BigDecimal(q.maxRetries), "retry_delay", number(q.retryDelay),
              "enqueue_enabled", q.enqueueEnabled ? "YES" : "NO", "dequeue_enabled", q.dequeueEnabled ? "YES" : "NO",
              "retention", q.retention == -1 ? "FOREVER" : number(q.retention).toPlainString(),
              "user_comment", q.comment, "sharded", q.isSharded() ? "TRUE" : "FALSE"));
    }
    return rows;
  }

  private static BigDecimal number(double d)
  {
    return BigDecimal.valueOf(d).stripTrailingZeros();
  }
}
