// Stand-in database: syntax tree of a condition and its evaluation against one message.
package standin.cond;

import java.math.BigDecimal;
import java.util.List;

/**
 * One node of a parsed condition. {@link #eval} returns a value (see {@link Values}); predicate
 * nodes return Boolean, null meaning UNKNOWN.
 */
abstract class Node
{
  abstract Object eval(Condition.Message m);

  /** True for nodes that yield a truth value rather than a value. */
  boolean isPredicate() { return false; }

  // ---- values ---------------------------------------------------------------------------------

  static final class Literal extends Node
  {
    final Object value;
    Literal(Object value) { this.value = value; }
    Object eval(Condition.Message m) { return value; }
  }

  /** A column of the message row, by the normalised name given to Message.column. */
  static final class Column extends Node
  {
    final String name;
    Column(String name) { this.name = name; }
    Object eval(Condition.Message m)
    {
      Object v = Values.normalize(m.column(name));
      return name.equals("tab.msgid") && v instanceof String ? new Values.Raw((String) v) : v;
    }
  }

  /** tab.user_data.header.properties or dbms_aqjms.aq$_pr(...): the property list itself. */
  static final class PropertyList extends Node
  {
    Object eval(Condition.Message m) { return this; }
  }

  /** A bind variable; the stand-in binds nothing, so it reads as NULL. */
  static final class Bind extends Node
  {
    Object eval(Condition.Message m) { return null; }
  }

  static final class Negate extends Node
  {
    final Node arg;
    Negate(Node arg) { this.arg = arg; }
    Object eval(Condition.Message m)
    {
      BigDecimal d = Values.num(arg.eval(m));
      return d == null ? null : d.negate();
    }
  }

  static final class Arith extends Node
  {
    final char op;
    final Node left, right;
    Arith(char op, Node left, Node right) { this.op = op; this.left = left; this.right = right; }
    Object eval(Condition.Message m) { return Values.arith(op, left.eval(m), right.eval(m)); }
  }

  /** decode(expr, search1, result1, ..., [default]); NULL matches NULL. */
  static final class Decode extends Node
  {
    final List<Node> args;
    Decode(List<Node> args) { this.args = args; }
    Object eval(Condition.Message m)
    {
      Object v = args.get(0).eval(m);
      int i = 1;
      for (; i + 1 < args.size(); i += 2)
      {
        Object s = args.get(i).eval(m);
        Integer c = Values.compare(v, s);
        if ((v == null && s == null) || (c != null && c == 0)) return args.get(i + 1).eval(m);
      }
      return i < args.size() ? args.get(i).eval(m) : null;
    }
  }

  /** Ways a user property is read. */
  enum Read { PTYPE, STRVAL, NUMVAL, STRING, NUMBER, BOOLEAN_AS_INT }

  /**
   * A user property lookup. PTYPE gives 100 for text and 200 for numbers and booleans (booleans
   * are kept as numbers in the property list); STRVAL and STRING the text of a text property;
   * NUMVAL a number or boolean as a number; NUMBER a number only; BOOLEAN_AS_INT 1/0 of a boolean
   * only. Each gives NULL for an unset property or one of another kind. A non-zero headerFlag
   * (last argument of the sharded lookups) makes the name a JMS header name, read by {@link #header}.
   */
  static final class Property extends Node
  {
    final Node name, headerFlag;
    final Read read;
    Property(Node name, Read read, Node headerFlag) { this.name = name; this.read = read; this.headerFlag = headerFlag; }
    Object eval(Condition.Message m)
    {
      String n = Values.text(name.eval(m));
      if (n == null) return null;
      BigDecimal flag = headerFlag == null ? null : Values.num(headerFlag.eval(m));
      Object v = flag != null && flag.signum() != 0 ? header(m, n) : m.property(n);
      if (v == null || (v instanceof String && ((String) v).isEmpty())) return null;
      boolean isText = v instanceof String, isBool = v instanceof Boolean, isNum = v instanceof Number;
      switch (read)
      {
        case PTYPE:          return isText ? BigDecimal.valueOf(100) : isNum || isBool ? BigDecimal.valueOf(200) : null;
        case STRVAL:
        case STRING:         return isText ? v : null;
        case NUMVAL:         return isNum || isBool ? Values.normalize(v) : null;
        case NUMBER:         return isNum ? Values.normalize(v) : null;
        default:             return isBool ? Values.normalize(v) : null;
      }
    }

    /** A JMS header read by its JMS name (the sharded lookups with last argument 1). */
    static Object header(Condition.Message m, String jmsName)
    {
      if (jmsName.equals("JMSDeliveryMode"))
      {
        BigDecimal mode = Values.num(Values.normalize(m.property("JMS_OracleDeliveryMode")));
        return mode == null ? null : mode.intValue() == 2 ? "PERSISTENT" : mode.intValue() == 1 ? "NON_PERSISTENT" : null;
      }
      String col = Parser.HEADER_COLUMNS.get(jmsName);
      return col == null ? m.property(jmsName) : m.column(col);
    }
  }

  /** to_timestamp_tz(text, format) with non-literal arguments (literal calls are folded). */
  static final class ToTimestamp extends Node
  {
    final Node value, format;
    ToTimestamp(Node value, Node format) { this.value = value; this.format = format; }
    Object eval(Condition.Message m)
    {
      // Where the database raises an error for text or a format it cannot parse, this stub gives
      // NULL, so the message does not match.
      try { return Values.toTimestampTz(Values.text(value.eval(m)), Values.text(format.eval(m))); }
      catch (java.sql.SQLException e) { return null; }
    }
  }

  /** Small general functions: upper, lower, length, abs, nvl, mod. */
  static final class Function extends Node
  {
    final String fn;
    final List<Node> args;
    Function(String fn, List<Node> args) { this.fn = fn; this.args = args; }
    Object eval(Condition.Message m)
    {
      Object a = args.get(0).eval(m);
      switch (fn)
      {
        case "upper":  return a == null ? null : Values.text(a) == null ? null : Values.text(a).toUpperCase();
        case "lower":  return a == null ? null : Values.text(a) == null ? null : Values.text(a).toLowerCase();
        case "length": return Values.text(a) == null ? null : BigDecimal.valueOf(Values.text(a).length());
        case "abs":    return Values.num(a) == null ? null : Values.num(a).abs();
        case "nvl":    return a != null ? a : args.get(1).eval(m);
        default:       // mod
          BigDecimal x = Values.num(a), y = Values.num(args.get(1).eval(m));
          return x == null || y == null ? null : y.signum() == 0 ? x : x.remainder(y);
      }
    }
  }

  // ---- predicates -----------------------------------------------------------------------------

  abstract static class Predicate extends Node
  {
    @Override boolean isPredicate() { return true; }
  }

  static final class Compare extends Predicate
  {
    final String op;
    final Node left, right;
    Compare(String op, Node left, Node right) { this.op = op; this.left = left; this.right = right; }
    Object eval(Condition.Message m)
    {
      Integer c = Values.compare(left.eval(m), right.eval(m));
      if (c == null) return null;
      switch (op)
      {
        case "=":  return c == 0;
        case "<":  return c < 0;
        case ">":  return c > 0;
        case "<=": return c <= 0;
        case ">=": return c >= 0;
        default:   return c != 0;                     // <> != ^=
      }
    }
  }

  static final class In extends Predicate
  {
    final Node left;
    final List<Node> list;
    final boolean not;
    In(Node left, List<Node> list, boolean not) { this.left = left; this.list = list; this.not = not; }
    Object eval(Condition.Message m)
    {
      Object v = left.eval(m);
      Boolean r = false;
      for (Node n : list)
      {
        Integer c = Values.compare(v, n.eval(m));
        if (c == null) r = null;
        else if (c == 0) { r = true; break; }
      }
      return not ? Logic.not(r) : r;
    }
  }

  static final class Between extends Predicate
  {
    final Node value, low, high;
    final boolean not;
    Between(Node value, Node low, Node high, boolean not) { this.value = value; this.low = low; this.high = high; this.not = not; }
    Object eval(Condition.Message m)
    {
      Object v = value.eval(m);
      Integer a = Values.compare(v, low.eval(m)), b = Values.compare(v, high.eval(m));
      Boolean r = Logic.and(a == null ? null : a >= 0, b == null ? null : b <= 0);
      return not ? Logic.not(r) : r;
    }
  }

  static final class Like extends Predicate
  {
    final Node value, pattern, escape;
    final boolean not;
    Like(Node value, Node pattern, Node escape, boolean not) { this.value = value; this.pattern = pattern; this.escape = escape; this.not = not; }
    Object eval(Condition.Message m)
    {
      String esc = null;
      if (escape != null)
      {
        esc = Values.text(escape.eval(m));
        if (esc == null) return null;
      }
      Boolean r = Values.like(Values.text(value.eval(m)), Values.text(pattern.eval(m)), esc);
      return not ? Logic.not(r) : r;
    }
  }

  static final class IsNull extends Predicate
  {
    final Node value;
    final boolean not;
    IsNull(Node value, boolean not) { this.value = value; this.not = not; }
    Object eval(Condition.Message m) { return (value.eval(m) == null) != not; }
  }

  static final class Logic extends Predicate
  {
    final char op;                                    // '&' and, '|' or, '!' not
    final Node left, right;
    Logic(char op, Node left, Node right) { this.op = op; this.left = left; this.right = right; }
    Object eval(Condition.Message m)
    {
      Boolean a = (Boolean) left.eval(m);
      if (op == '!') return not(a);
      if (op == '&') return Boolean.FALSE.equals(a) ? Boolean.FALSE : and(a, (Boolean) right.eval(m));
      return Boolean.TRUE.equals(a) ? Boolean.TRUE : or(a, (Boolean) right.eval(m));
    }
    static Boolean not(Boolean a) { return a == null ? null : !a; }
    static Boolean and(Boolean a, Boolean b)
    {
      if (Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b)) return false;
      return a == null || b == null ? null : true;
    }
    static Boolean or(Boolean a, Boolean b)
    {
      if (Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b)) return true;
      return a == null || b == null ? null : false;
    }
  }
}
