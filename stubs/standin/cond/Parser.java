// Stand-in database: tokenizer and recursive-descent parser for queue conditions and subscriber rules.
package standin.cond;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Grammar (SQL precedence, keywords and function names case-insensitive):
 * <pre>
 * cond    := and (OR and)*            and  := not (AND not)*        not := NOT not | pred
 * pred    := sum [ (= | &lt;&gt; | != | ^= | &lt; | &gt; | &lt;= | &gt;=) sum
 *                | [NOT] IN ( sum {, sum} ) | [NOT] BETWEEN sum AND sum
 *                | [NOT] LIKE sum [ESCAPE sum] | IS [NOT] NULL ]
 * sum     := prod ((+|-) prod)*       prod := pow ((*|/) pow)*       pow := unary (** unary)*
 * unary   := (+|-) unary | primary
 * primary := number | 'text' | NULL | :bind | ( cond ) | name[.name]* [ ( args ) ]
 * </pre>
 */
final class Parser
{
  /** JMS header names to the columns handed to Message.column. */
  static final Map<String, String> HEADER_COLUMNS = Map.of(
      "JMSType", "tab.user_data.header.type", "JMSXUserID", "tab.user_data.header.userid",
      "JMSXAppID", "tab.user_data.header.appid", "JMSXGroupID", "tab.user_data.header.groupid",
      "JMSXGroupSeq", "tab.user_data.header.groupseq", "JMSCorrelationID", "corrid",
      "JMSPriority", "priority", "JMSTimestamp", "enq_time", "JMSMessageID", "tab.msgid");

  /** Queue-table columns a condition may name bare or as tab.x, and the name passed on. */
  private static final Map<String, String> COLUMNS = Map.ofEntries(
      Map.entry("priority", "priority"), Map.entry("corrid", "corrid"), Map.entry("correlation", "corrid"),
      Map.entry("enq_time", "enq_time"), Map.entry("enqueue_time", "enq_time"), Map.entry("msgid", "tab.msgid"),
      Map.entry("delay", "delay"), Map.entry("expiration", "expiration"), Map.entry("retry_count", "retry_count"),
      Map.entry("state", "state"), Map.entry("deq_time", "deq_time"), Map.entry("q_name", "q_name"),
      Map.entry("exception_queue", "exception_queue"));

  private static final Set<String> RESERVED =
      Set.of("AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "ESCAPE");

  private enum Kind { NUM, STR, ID, QID, BIND, SYM, EOF }

  private static final class Tok
  {
    final Kind kind; final String text; final int pos;
    Tok(Kind kind, String text, int pos) { this.kind = kind; this.text = text; this.pos = pos; }
  }

  private final String src;
  private final List<Tok> toks = new ArrayList<>();
  private int at;

  private Parser(String src) { this.src = src; }

  static Node parse(String text) throws SQLException
  {
    Parser p = new Parser(text);
    p.lex();
    Node n = p.pred(p.or());
    if (p.peek().kind != Kind.EOF) throw p.syntax();
    return n;
  }

  // ---- tokenizer ------------------------------------------------------------------------------

  private void lex() throws SQLException
  {
    int i = 0, n = src.length();
    while (i < n)
    {
      char c = src.charAt(i);
      int s = i;
      if (Character.isWhitespace(c)) { i++; continue; }
      if (c == '\'')
      {
        StringBuilder sb = new StringBuilder();
        for (i++; ; i++)
        {
          if (i >= n) throw new SQLException("quoted string not properly terminated", "42000", 1756);
          if (src.charAt(i) == '\'')
          {
            if (i + 1 < n && src.charAt(i + 1) == '\'') { sb.append('\''); i++; }
            else { i++; break; }
          }
          else sb.append(src.charAt(i));
        }
        toks.add(new Tok(Kind.STR, sb.toString(), s));
      }
      else if (c == '"')
      {
        int e = src.indexOf('"', i + 1);
        if (e < 0) throw new SQLException("missing double quote in identifier", "42000", 1740);
        toks.add(new Tok(Kind.QID, src.substring(i + 1, e), s));
        i = e + 1;
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(src.charAt(i + 1)) && !afterName()))
      {
        while (i < n && Character.isDigit(src.charAt(i))) i++;
        if (i < n && src.charAt(i) == '.') { i++; while (i < n && Character.isDigit(src.charAt(i))) i++; }
        if (i + 1 < n && (src.charAt(i) == 'e' || src.charAt(i) == 'E')
            && (Character.isDigit(src.charAt(i + 1)) || ((src.charAt(i + 1) == '+' || src.charAt(i + 1) == '-')
                                                         && i + 2 < n && Character.isDigit(src.charAt(i + 2)))))
        {
          i += 2;
          while (i < n && Character.isDigit(src.charAt(i))) i++;
        }
        toks.add(new Tok(Kind.NUM, src.substring(s, i), s));
      }
      else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#' || (c == ':' && i + 1 < n && isNameChar(src.charAt(i + 1))))
      {
        i++;
        while (i < n && isNameChar(src.charAt(i))) i++;
        toks.add(c == ':' ? new Tok(Kind.BIND, src.substring(s + 1, i), s) : new Tok(Kind.ID, src.substring(s, i), s));
      }
      else
      {
        String two = i + 1 < n ? src.substring(i, i + 2) : "";
        if (two.equals("**") || two.equals("<>") || two.equals("!=") || two.equals("^=") || two.equals("<=") || two.equals(">="))
          i += 2;
        else if ("(),+-*/=<>.".indexOf(c) >= 0)
          i++;
        else
          throw new SQLException("invalid character at position " + (i + 1) + ": " + c, "42000", 911);
        toks.add(new Tok(Kind.SYM, src.substring(s, i), s));
      }
    }
    toks.add(new Tok(Kind.EOF, "", n));
  }

  private boolean afterName()
  {
    if (toks.isEmpty()) return false;
    Tok t = toks.get(toks.size() - 1);
    return t.kind == Kind.ID || t.kind == Kind.QID || (t.kind == Kind.SYM && t.text.equals(")"));
  }

  private static boolean isNameChar(char c) { return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#'; }

  // ---- token helpers --------------------------------------------------------------------------

  private Tok peek() { return toks.get(at); }
  private Tok peek(int k) { return toks.get(Math.min(at + k, toks.size() - 1)); }

  private boolean isKw(Tok t, String kw) { return t.kind == Kind.ID && t.text.equalsIgnoreCase(kw); }

  private boolean kw(String kw)
  {
    if (!isKw(peek(), kw)) return false;
    at++;
    return true;
  }

  private boolean sym(String s)
  {
    if (peek().kind != Kind.SYM || !peek().text.equals(s)) return false;
    at++;
    return true;
  }

  private void expectSym(String s) throws SQLException { if (!sym(s)) throw syntax(); }

  private SQLException syntax()
  {
    Tok t = peek();
    return new SQLException("syntax error in condition at position " + (t.pos + 1)
                            + (t.kind == Kind.EOF ? " (end of text)" : " near '" + t.text + "'") + ": " + src,
                            "42000", 933);
  }

  private Node value(Node n) throws SQLException
  {
    if (n.isPredicate()) throw syntax();
    return n;
  }

  private Node pred(Node n) throws SQLException
  {
    if (!n.isPredicate()) throw syntax();
    return n;
  }

  // ---- conditions -----------------------------------------------------------------------------

  private Node or() throws SQLException
  {
    Node n = and();
    while (kw("OR")) n = new Node.Logic('|', pred(n), pred(and()));
    return n;
  }

  private Node and() throws SQLException
  {
    Node n = not();
    while (kw("AND")) n = new Node.Logic('&', pred(n), pred(not()));
    return n;
  }

  private Node not() throws SQLException
  {
    if (kw("NOT")) return new Node.Logic('!', pred(not()), null);
    return predicate();
  }

  private Node predicate() throws SQLException
  {
    Node left = sum();
    Tok t = peek();
    if (t.kind == Kind.SYM && Set.of("=", "<>", "!=", "^=", "<", ">", "<=", ">=").contains(t.text))
    {
      at++;
      return new Node.Compare(t.text, value(left), value(sum()));
    }
    if (kw("IS"))
    {
      boolean not = kw("NOT");
      if (!kw("NULL")) throw syntax();
      return new Node.IsNull(value(left), not);
    }
    boolean not = isKw(t, "NOT") && (isKw(peek(1), "IN") || isKw(peek(1), "BETWEEN") || isKw(peek(1), "LIKE"));
    if (not) at++;
    if (kw("IN"))
    {
      expectSym("(");
      List<Node> list = new ArrayList<>();
      do list.add(value(sum())); while (sym(","));
      expectSym(")");
      return new Node.In(value(left), list, not);
    }
    if (kw("BETWEEN"))
    {
      Node low = value(sum());
      if (!kw("AND")) throw syntax();
      return new Node.Between(value(left), low, value(sum()), not);
    }
    if (kw("LIKE"))
    {
      Node pattern = value(sum()), escape = null;
      if (kw("ESCAPE"))
      {
        escape = value(sum());
        if (escape instanceof Node.Literal)
        {
          Object e = ((Node.Literal) escape).value;
          if (e != null && (Values.text(e) == null || Values.text(e).length() != 1))
            throw new SQLException("escape character must be character string of length 1", "22019", 1425);
        }
      }
      return new Node.Like(value(left), pattern, escape, not);
    }
    return left;                                      // a parenthesised condition, or an error for the caller
  }

  // ---- values ---------------------------------------------------------------------------------

  private Node sum() throws SQLException
  {
    Node n = prod();
    while (true)
    {
      if (sym("+")) n = new Node.Arith('+', value(n), value(prod()));
      else if (sym("-")) n = new Node.Arith('-', value(n), value(prod()));
      else return n;
    }
  }

  private Node prod() throws SQLException
  {
    Node n = pow();
    while (true)
    {
      if (sym("*")) n = new Node.Arith('*', value(n), value(pow()));
      else if (sym("/")) n = new Node.Arith('/', value(n), value(pow()));
      else return n;
    }
  }

  private Node pow() throws SQLException
  {
    Node n = unary();
    while (sym("**")) n = new Node.Arith('^', value(n), value(unary()));
    return n;
  }

  private Node unary() throws SQLException
  {
    if (sym("-"))
    {
      Node n = value(unary());
      if (n instanceof Node.Literal && ((Node.Literal) n).value instanceof BigDecimal)
        return new Node.Literal(((BigDecimal) ((Node.Literal) n).value).negate());
      return new Node.Negate(n);
    }
    if (sym("+")) return value(unary());
    return primary();
  }

  private Node primary() throws SQLException
  {
    Tok t = peek();
    switch (t.kind)
    {
      case NUM:  at++; return new Node.Literal(new BigDecimal(t.text));
      case STR:  at++; return new Node.Literal(t.text.isEmpty() ? null : t.text);
      case BIND: at++; return new Node.Bind();
      case SYM:
        if (!sym("(")) throw syntax();
        Node n = or();
        expectSym(")");
        return n;
      case ID:
        if (kw("NULL")) return new Node.Literal(null);
        return name();                                // a reserved word there is a syntax error
      case QID:
        return name();
      default:
        throw syntax();
    }
  }

  /** name[.name]* as a column, or a function call when '(' follows. */
  private Node name() throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    while (true)
    {
      Tok t = peek();
      // Unquoted names are folded to lower case to meet the lower-case keys of COLUMNS and the
      // call names, while quoted names are kept as written; so a quoted "PRIORITY" finds no column
      // and fails with 904 here, unlike Oracle, where it names the same column as unquoted
      // priority.
      if (t.kind == Kind.ID && !RESERVED.contains(t.text.toUpperCase(Locale.ROOT))) sb.append(t.text.toLowerCase(Locale.ROOT));
      else if (t.kind == Kind.QID) sb.append(t.text);
      else throw syntax();
      at++;
      if (!sym(".")) break;
      sb.append('.');
    }
    String name = sb.toString();
    if (sym("("))
    {
      List<Node> args = new ArrayList<>();
      if (!sym(")"))
      {
        do args.add(value(or())); while (sym(","));
        expectSym(")");
      }
      return call(name, args);
    }
    if (name.equals("tab.user_data.header.properties")) return new Node.PropertyList();
    if (name.equals("tab.user_data") || name.startsWith("tab.user_data.")) return new Node.Column(name);
    String col = COLUMNS.get(name.startsWith("tab.") ? name.substring(4) : name);
    if (col == null) throw invalidIdentifier(name);
    return new Node.Column(col);
  }

  private Node call(String name, List<Node> args) throws SQLException
  {
    String fn = name.startsWith("sys.") ? name.substring(4) : name;
    switch (fn)
    {
      case "decode":
        if (args.size() < 3) throw argCount(fn);
        return new Node.Decode(args);
      case "dbms_aqjms.get_ptype":  return property(fn, args, 2, Node.Read.PTYPE);
      case "dbms_aqjms.get_strval": return property(fn, args, 2, Node.Read.STRVAL);
      case "dbms_aqjms.get_numval": return property(fn, args, 2, Node.Read.NUMVAL);
      case "tab.user_data.header.get_string_property":         return property(fn, args, 1, Node.Read.STRING);
      case "tab.user_data.header.get_number_property":         return property(fn, args, 1, Node.Read.NUMBER);
      case "tab.user_data.header.get_boolean_property_as_int": return property(fn, args, 1, Node.Read.BOOLEAN_AS_INT);
      case "dbms_aqjms.search_string_property":  return search(fn, args, Node.Read.STRING);
      case "dbms_aqjms.search_number_property":  return search(fn, args, Node.Read.NUMBER);
      case "dbms_aqjms.search_boolean_property": return search(fn, args, Node.Read.BOOLEAN_AS_INT);
      case "dbms_aqjms.aq$_pr":
        if (args.size() != 1) throw argCount(fn);
        return new Node.PropertyList();
      case "to_timestamp_tz":
        if (args.size() < 1 || args.size() > 2) throw argCount(fn);
        // With one argument the format here is this fixed text, whereas Oracle takes the session's
        // NLS_TIMESTAMP_TZ_FORMAT, so a one-argument literal must be written in this layout to
        // parse.
        Node fmt = args.size() == 2 ? args.get(1) : new Node.Literal("YYYY-MM-DD HH24:MI:SS.FF TZR");
        if (args.get(0) instanceof Node.Literal && fmt instanceof Node.Literal)
          return new Node.Literal(Values.toTimestampTz(Values.text(((Node.Literal) args.get(0)).value),
                                                       Values.text(((Node.Literal) fmt).value)));
        return new Node.ToTimestamp(args.get(0), fmt);
      case "upper": case "lower": case "length": case "abs":
        if (args.size() != 1) throw argCount(fn);
        return new Node.Function(fn, args);
      case "nvl": case "mod":
        if (args.size() != 2) throw argCount(fn);
        return new Node.Function(fn, args);
      default:
        throw invalidIdentifier(name);
    }
  }

  private Node property(String fn, List<Node> args, int count, Node.Read read) throws SQLException
  {
    if (args.size() != count) throw argCount(fn);
    if (count == 2 && !(args.get(1) instanceof Node.PropertyList))
      throw new SQLException("inconsistent datatypes: " + fn + " expects a property list", "42000", 932);
    return new Node.Property(args.get(0), read, null);
  }

  private Node search(String fn, List<Node> args, Node.Read read) throws SQLException
  {
    if (args.size() != 6) throw argCount(fn);
    return new Node.Property(args.get(1), read, args.get(5));
  }

  private static SQLException invalidIdentifier(String name)
  {
    // The name is upper-cased even when it came from a quoted identifier, unlike Oracle, which
    // reports a quoted name in its own case.
    return new SQLException("invalid identifier: \"" + name.toUpperCase(Locale.ROOT) + "\"", "42000", 904);
  }

  private static SQLException argCount(String fn)
  {
    return new SQLException("invalid number of arguments: " + fn, "42000", 909);
  }
}
