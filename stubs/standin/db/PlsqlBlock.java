// Stand-in database: reads the anonymous PL/SQL blocks the library sends.
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A parsed block: "[declare PRAGMA AUTONOMOUS_TRANSACTION;] begin p1(...); p2(...); end;" or
 * "{call p(...)}". Each argument is named ("queue_name => ?") or positional, and is a bind
 * marker (numbered in text order from 1), a literal (true/false/null, number, 'string'), or a
 * comparison "(? = literal)" that is true when the bound value equals the literal.
 */
final class PlsqlBlock
{
  /** One argument of a call. */
  static final class Arg
  {
    /** Formal name in lower case, null when positional. */
    final String name;
    /** Bind marker number, 0 for a literal. */
    final int marker;
    /** The literal value (Boolean, BigDecimal, String or null). */
    final Object literal;
    /** Whether the argument is the marker's bound value compared with the literal. */
    final boolean comparison;

    Arg(String name, int marker, Object literal)
    {
      this(name, marker, literal, false);
    }

    Arg(String name, int marker, Object literal, boolean comparison)
    {
      this.name = name;
      this.marker = marker;
      this.literal = literal;
      this.comparison = comparison;
    }
  }

  /** One procedure call: the lower-case procedure name and its arguments. */
  static final class Call
  {
    final String procedure;
    final List<Arg> args = new ArrayList<>();

    Call(String procedure)
    {
      this.procedure = procedure;
    }
  }

  final boolean autonomous;
  final List<Call> calls = new ArrayList<>();
  /** Number of bind markers in the text. */
  final int markers;

  private final List<String> tokens;
  private int pos;
  private int markerCount;

  private PlsqlBlock(String text) throws SQLException
  {
    tokens = tokenize(text);
    boolean auto = false;
    if (accept("{")) {
      expect("call");
      calls.add(call());
      expect("}");
    } else {
      if (accept("declare")) {
        while (!peek("begin")) {
          // Any other declaration is skipped unread, whereas Oracle would compile it and report
          // its errors.
          if (accept("pragma") && accept("autonomous_transaction"))
            auto = true;
          else
            next();
        }
      }
      expect("begin");
      while (!peek("end")) {
        calls.add(call());
        expect(";");
      }
      expect("end");
      accept(";");
    }
    if (pos < tokens.size())
      throw bad("unexpected '" + tokens.get(pos) + "'");
    autonomous = auto;
    markers = markerCount;
  }

  static PlsqlBlock parse(String text) throws SQLException
  {
    return new PlsqlBlock(text);
  }

  private Call call() throws SQLException
  {
    Call c = new Call(next());
    if (accept("(") && !accept(")")) {
      do {
        String name = null;
        if (tokens.size() > pos + 1 && tokens.get(pos + 1).equals("=>")) {
          name = next();
          next();
        }
        c.args.add(arg(name));
      } while (accept(","));
      expect(")");
    }
    return c;
  }

  private Arg arg(String name) throws SQLException
  {
    String t = next();
    if (t.equals("?"))
      return new Arg(name, ++markerCount, null);
    if (t.equals("(")) {
      Arg bound = arg(name);
      expect("=");
      Arg compared = arg(name);
      expect(")");
      return new Arg(name, bound.marker, compared.literal, true);
    }
    if (t.startsWith("'"))
      return new Arg(name, 0, t.substring(1, t.length() - 1).replace("''", "'"));
    switch (t) {
      case "true": return new Arg(name, 0, Boolean.TRUE);
      case "false": return new Arg(name, 0, Boolean.FALSE);
      case "null": return new Arg(name, 0, null);
      default:
        try {
          return new Arg(name, 0, new BigDecimal(t));
        } catch (NumberFormatException e) {
          throw bad("cannot read argument '" + t + "'");
        }
    }
  }

  // ---------------------------------------------------------------- tokens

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
      throw bad("expected '" + t + "'" + (pos < tokens.size() ? " at '" + tokens.get(pos) + "'" : " at the end"));
  }

  private String next() throws SQLException
  {
    if (pos >= tokens.size())
      throw bad("unexpected end of the block");
    return tokens.get(pos++);
  }

  private static SQLException bad(String why)
  {
    return Errors.error(Errors.BAD_STATEMENT, "cannot read the PL/SQL block: " + why);
  }

  /** Splits into lower-cased words (identifiers with dots, $ and #), markers, literals, symbols. */
  static List<String> tokenize(String s) throws SQLException
  {
    List<String> out = new ArrayList<>();
    int i = 0, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (s.startsWith("--", i)) {
        while (i < n && s.charAt(i) != '\n')
          i++;
      } else if (s.startsWith("/*", i)) {
        int e = s.indexOf("*/", i + 2);
        i = (e < 0) ? n : e + 2;
      } else if (c == '\'') {
        int j = i + 1;
        while (true) {
          if (j >= n)
            throw bad("unterminated string");
          if (s.charAt(j) == '\'') {
            if (j + 1 < n && s.charAt(j + 1) == '\'') {
              j += 2;
              continue;
            }
            break;
          }
          j++;
        }
        out.add(s.substring(i, j + 1));
        i = j + 1;
      } else if (s.startsWith("=>", i)) {
        out.add("=>");
        i += 2;
      } else if (Character.isLetterOrDigit(c) || c == '_' || c == '"' || c == '-' && i + 1 < n
          && Character.isDigit(s.charAt(i + 1))) {
        int j = i + 1;
        while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#.\"".indexOf(s.charAt(j)) >= 0))
          j++;
        // Quoted identifiers lose their quotes and are lower-cased, so "Foo" and foo name the same
        // thing, unlike Oracle, where a quoted identifier keeps its case.
        out.add(s.substring(i, j).replace("\"", "").toLowerCase(Locale.ROOT));
        i = j;
      } else {
        out.add(String.valueOf(c));
        i++;
      }
    }
    return out;
  }
}
