// Stand-in database: a small SELECT engine over its views.
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads "select item, ... from view [alias], ... [where cond and ...]". An item is a column
 * ("col" or "alias.col"), a bind marker, a literal or sys_guid(); a condition compares two
 * such operands with = <> != < <= > >=. The views are joined as a cartesian product filtered
 * by the conditions. Hints and comments are ignored.
 */
final class Query
{
  /** An operand: a column, a bind marker, a literal or a function. */
  private record Operand(String alias, String column, int marker, Object literal, String function)
  {
  }

  private record Cond(Operand left, String op, Operand right)
  {
  }

  private final List<String> tokens;
  private int pos;
  private int markers;
  private final List<Operand> items = new ArrayList<>();
  private final List<String> labels = new ArrayList<>();
  private final List<String[]> tables = new ArrayList<>();
  private final List<Cond> conds = new ArrayList<>();

  private Query(String sql) throws SQLException
  {
    tokens = PlsqlBlock.tokenize(sql);
    expect("select");
    do {
      Operand o = operand();
      items.add(o);
      // An item that is neither a column nor a function is labelled EXPRn by its position (the
      // second item gives EXPR2), where Oracle labels it by its text.
      String label = o.column != null ? o.column : o.function != null ? o.function + "()" : "EXPR" + items.size();
      if (accept("as") || (pos < tokens.size() && !peek(",") && !peek("from")))
        label = next();
      labels.add(label.toUpperCase());
    } while (accept(","));
    expect("from");
    do {
      String view = next();
      String alias = (pos < tokens.size() && !peek(",") && !peek("where") && !peek(";")) ? next() : view;
      tables.add(new String[] { view, alias });
    } while (accept(","));
    // Only conditions joined by and are read: or, not, parentheses, group by or order by leave
    // tokens over and fail below, where Oracle accepts them.
    if (accept("where")) {
      do {
        Operand l = operand();
        String op = next();
        if ((op.equals("<") || op.equals(">") || op.equals("!")) && (peek("=") || peek(">")))
          op += next();
        conds.add(new Cond(l, op, operand()));
      } while (accept("and"));
    }
    accept(";");
    if (pos < tokens.size())
      throw Errors.error(Errors.BAD_STATEMENT, "cannot read the query at '" + tokens.get(pos) + "'");
  }

  /** Runs the query with the statement's binds; returns the column labels and rows. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  static DbResultSet run(DbStatement st, String sql) throws SQLException
  {
    Query q = new Query(sql);
    st.checkBound(q.markers, Map.of());
    List<List<Map<String, Object>>> sources = new ArrayList<>();
    for (String[] t : q.tables)
      sources.add(Views.rows(t[0], st.conn));
    List<Object[]> out = new ArrayList<>();
    q.join(st, sources, 0, new Map[q.tables.size()], out);
    return new DbResultSet(st, q.labels.toArray(new String[0]), out);
  }

  @SuppressWarnings("unchecked")
  private void join(DbStatement st, List<List<Map<String, Object>>> sources, int level,
                    Map<String, Object>[] current, List<Object[]> out) throws SQLException
  {
    if (level == sources.size()) {
      for (Cond c : conds)
        if (!compare(eval(st, c.left, current), c.op, eval(st, c.right, current)))
          return;
      Object[] row = new Object[items.size()];
      for (int i = 0; i < row.length; i++)
        row[i] = eval(st, items.get(i), current);
      out.add(row);
      return;
    }
    for (Map<String, Object> r : sources.get(level)) {
      current[level] = r;
      join(st, sources, level + 1, current, out);
    }
  }

  private Object eval(DbStatement st, Operand o, Map<String, Object>[] current) throws SQLException
  {
    if (o.marker > 0)
      return st.bound(o.marker, null);
    if ("sys_guid".equals(o.function))
      return Database.newId();
    if (o.function != null)
      throw Errors.error(904, "unknown function " + o.function);
    if (o.column == null)
      return o.literal;
    // An unqualified column found in several views takes its value from the first view listed,
    // where Oracle reports it as ambiguously defined.
    for (int i = 0; i < tables.size(); i++)
      if ((o.alias == null || o.alias.equals(tables.get(i)[1])) && current[i].containsKey(o.column))
        return current[i].get(o.column);
    throw Errors.error(904, "invalid identifier " + (o.alias == null ? "" : o.alias + ".") + o.column);
  }

  private static boolean compare(Object l, String op, Object r) throws SQLException
  {
    if (l == null || r == null)
      return false;
    // A number against text compares as text, unlike Oracle, which converts the text to a number
    // first.
    int c = (l instanceof Number && r instanceof Number) ? Values.number(l).compareTo(Values.number(r))
        : Values.str(l).compareTo(Values.str(r));
    switch (op) {
      case "=": return c == 0;
      case "<>": case "!=": return c != 0;
      case "<": return c < 0;
      case "<=": return c <= 0;
      case ">": return c > 0;
      case ">=": return c >= 0;
      default: throw Errors.error(Errors.BAD_STATEMENT, "unknown operator " + op);
    }
  }

  private Operand operand() throws SQLException
  {
    String t = next();
    if (t.equals("?"))
      return new Operand(null, null, ++markers, null, null);
    if (t.startsWith("'"))
      return new Operand(null, null, 0, t.substring(1, t.length() - 1).replace("''", "'"), null);
    if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')
      return new Operand(null, null, 0, new BigDecimal(t), null);
    if (accept("(")) {
      expect(")");
      return new Operand(null, null, 0, null, t);
    }
    int dot = t.lastIndexOf('.');
    return (dot < 0) ? new Operand(null, t, 0, null, null) : new Operand(t.substring(0, dot), t.substring(dot + 1), 0, null, null);
  }

  private boolean peek(String t)
  {
    return pos < tokens.size() && tokens.get(pos).equals(t);
  }

  private boolean accept(String t)
  {
    if (peek(t)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String t) throws SQLException
  {
    if (!accept(t))
      throw Errors.error(Errors.BAD_STATEMENT, "cannot read the query: expected '" + t + "'");
  }

  private String next() throws SQLException
  {
    if (pos >= tokens.size())
      throw Errors.error(Errors.BAD_STATEMENT, "cannot read the query: unexpected end");
    return tokens.get(pos++);
  }
}
