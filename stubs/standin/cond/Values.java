// Stand-in database: value rules of the condition evaluator (conversions, comparison, LIKE, timestamp literals).
package standin.cond;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * Runtime values are null (SQL NULL, also the empty string), String, BigDecimal, Instant
 * (timestamps) and {@link Raw} (RAW columns such as the message id). Predicates yield Boolean, with
 * null for UNKNOWN. A conversion the database would reject at run time yields null here, so the row
 * simply does not match.
 */
final class Values
{
  private Values() {}

  /** A RAW value, held as upper-case hex. */
  static final class Raw
  {
    final String hex;
    Raw(String hex) { this.hex = hex.toUpperCase(Locale.ROOT); }
    @Override public String toString() { return hex; }
  }

  /** Brings a value handed in by the database (column or property) into the evaluator's types. */
  static Object normalize(Object v)
  {
    if (v == null) return null;
    if (v instanceof String) return ((String) v).isEmpty() ? null : v;
    if (v instanceof Boolean) return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    if (v instanceof Number) return toDecimal((Number) v);
    if (v instanceof Date) return ((Date) v).toInstant();      // java.sql.Timestamp keeps its nanos
    if (v instanceof LocalDateTime) return ((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant();
    if (v instanceof TemporalAccessor) return Instant.from((TemporalAccessor) v);
    if (v instanceof byte[]) return new Raw(hex((byte[]) v));
    if (v instanceof Character) return v.toString();
    return v;
  }

  static BigDecimal toDecimal(Number n)
  {
    if (n instanceof BigDecimal) return (BigDecimal) n;
    if (n instanceof Double || n instanceof Float)
    {
      double d = n.doubleValue();
      return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
    }
    if (n instanceof java.math.BigInteger) return new BigDecimal((java.math.BigInteger) n);
    return BigDecimal.valueOf(n.longValue());
  }

  static String hex(byte[] b)
  {
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (byte x : b) sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
    return sb.toString().toUpperCase(Locale.ROOT);
  }

  /** Implicit conversion to a number; null when not possible. */
  static BigDecimal num(Object v)
  {
    if (v instanceof BigDecimal) return (BigDecimal) v;
    if (v instanceof Boolean) return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
    if (v instanceof String)
    {
      try { return new BigDecimal(((String) v).trim()); } catch (NumberFormatException e) { return null; }
    }
    return null;
  }

  /** Implicit conversion to text; null when not possible. */
  static String text(Object v)
  {
    if (v == null || v instanceof String) return (String) v;
    if (v instanceof BigDecimal)
    {
      BigDecimal d = (BigDecimal) v;
      // A value between minus one and one keeps its leading zero here (0.5 gives "0.5"), while
      // Oracle's number-to-text conversion drops it and gives ".5".
      return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }
    if (v instanceof Raw) return ((Raw) v).hex;
    if (v instanceof Boolean) return ((Boolean) v) ? "1" : "0";
    return null;
  }

  /**
   * Compares two values: numbers numerically, text as text, timestamps by instant, RAW by hex.
   * Text meeting a number is converted to a number, text meeting RAW to hex. Null when either side
   * is null or the types cannot be compared.
   */
  static Integer compare(Object a, Object b)
  {
    if (a == null || b == null) return null;
    if (a instanceof Boolean) a = num(a);
    if (b instanceof Boolean) b = num(b);
    if (a instanceof BigDecimal || b instanceof BigDecimal)
    {
      BigDecimal x = num(a), y = num(b);
      return x == null || y == null ? null : x.compareTo(y);
    }
    if (a instanceof Raw || b instanceof Raw)
    {
      String x = rawHex(a), y = rawHex(b);
      return x == null || y == null ? null : x.compareTo(y);
    }
    if (a instanceof Instant && b instanceof Instant) return ((Instant) a).compareTo((Instant) b);
    if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
    return null;
  }

  private static String rawHex(Object v)
  {
    if (v instanceof Raw) return ((Raw) v).hex;
    if (v instanceof String && ((String) v).matches("[0-9A-Fa-f]+")) return ((String) v).toUpperCase(Locale.ROOT);
    return null;
  }

  static Object arith(char op, Object a, Object b)
  {
    BigDecimal x = num(a), y = num(b);
    if (x == null || y == null) return null;
    switch (op)
    {
      case '+': return x.add(y);
      case '-': return x.subtract(y);
      case '*': return x.multiply(y);
      // Division by zero gives null here, so the row does not match. Oracle raises an error for a
      // zero divisor instead.
      case '/': return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL128);
      default:  // '^' : power
        try
        {
          return y.stripTrailingZeros().scale() <= 0 && y.abs().compareTo(BigDecimal.valueOf(999)) <= 0
              ? (y.signum() >= 0 ? x.pow(y.intValue()) : BigDecimal.ONE.divide(x.pow(-y.intValue()), MathContext.DECIMAL128))
              : BigDecimal.valueOf(Math.pow(x.doubleValue(), y.doubleValue()));
        }
        catch (ArithmeticException | NumberFormatException e) { return null; }
    }
  }

  /** SQL LIKE: % any run, _ one character, esc (may be null) quotes the next character. */
  static Boolean like(String s, String pattern, String esc)
  {
    if (s == null || pattern == null) return null;
    // An escape of other than one character gives null here, so the row does not match. Oracle
    // raises an error instead.
    if (esc != null && esc.length() != 1) return null;
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      if (esc != null && c == esc.charAt(0))
      {
        if (++i >= pattern.length()) return null;   // escape at the end: an error in the database
        re.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(i))));
      }
      else if (c == '%') re.append(".*");
      else if (c == '_') re.append('.');
      else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.DOTALL).matcher(s).matches();
  }

  /**
   * Reads a timestamp-with-zone literal by its format. Elements: YYYY MM DD HH24 HH12 HH MI SS FF[1-9]
   * TZR TZD TZH TZM; anything else in the format is punctuation, which the value may or may not
   * repeat. Elements left over when the value ends keep their defaults (zone: the JVM's).
   */
  static Instant toTimestampTz(String value, String format) throws SQLException
  {
    if (value == null || format == null) return null;
    // Year and month default to 1 and January here. Oracle's TO_TIMESTAMP_TZ defaults them to the
    // current year and month, with the day defaulting to 1 in both.
    int[] f = {1, 1, 1, 0, 0, 0, 0};                 // year month day hour minute second nano
    ZoneId zone = null;
    int tzh = Integer.MIN_VALUE, tzm = 0;
    String fmt = format.toUpperCase(Locale.ROOT);
    int v = 0, p = 0;
    while (p < fmt.length())
    {
      char c = fmt.charAt(p);
      if (!Character.isLetter(c)) { p++; continue; }
      String el = null;
      for (String e : new String[] {"YYYY", "HH24", "HH12", "HH", "MM", "DD", "MI", "SS", "FF", "TZR", "TZD", "TZH", "TZM"})
        if (fmt.startsWith(e, p)) { el = e; break; }
      if (el == null) throw new SQLException("date format not recognized: " + format, "22007", 1821);
      p += el.length();
      int ffDigits = 9;
      if (el.equals("FF") && p < fmt.length() && fmt.charAt(p) >= '1' && fmt.charAt(p) <= '9') ffDigits = fmt.charAt(p++) - '0';
      while (v < value.length() && !Character.isLetterOrDigit(value.charAt(v))
             && !(el.startsWith("TZ") && (value.charAt(v) == '+' || value.charAt(v) == '-'))) v++;
      if (v >= value.length()) continue;
      int start = v;
      switch (el)
      {
        case "TZR":
        case "TZD":
          while (v < value.length() && !Character.isWhitespace(value.charAt(v))) v++;
          if (el.equals("TZR"))
          {
            try { zone = ZoneId.of(value.substring(start, v)); }
            catch (java.time.DateTimeException e) { throw new SQLException("timezone region not found: " + value.substring(start, v), "22009", 1882); }
          }
          break;
        case "TZH":
          if (value.charAt(v) == '+' || value.charAt(v) == '-') v++;
          tzh = Integer.parseInt(digits(value, v, 2, format));
          v += digitsLen(value, v, 2);
          if (value.charAt(start) == '-') tzh = -tzh;
          break;
        default:
          int max = el.equals("YYYY") ? 4 : el.equals("FF") ? ffDigits : 2;
          String d = digits(value, v, max, format);
          v += d.length();
          int n = Integer.parseInt(d);
          switch (el)
          {
            case "YYYY": f[0] = n; break;
            case "MM":   f[1] = n; break;
            case "DD":   f[2] = n; break;
            case "MI":   f[4] = n; break;
            case "SS":   f[5] = n; break;
            case "TZM":  tzm = n; break;
            case "FF":   f[6] = Integer.parseInt((d + "000000000").substring(0, 9)); break;
            default:     f[3] = n; break;                 // HH24 HH12 HH
          }
      }
    }
    if (v < value.length() && !value.substring(v).isBlank())
      throw new SQLException("literal does not match format string: " + value, "22007", 1861);
    if (tzh != Integer.MIN_VALUE)
      zone = java.time.ZoneOffset.ofHoursMinutes(tzh, tzh < 0 ? -tzm : tzm);
    try
    {
      return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5], f[6])
                          .atZone(zone != null ? zone : ZoneId.systemDefault()).toInstant();
    }
    catch (java.time.DateTimeException e)
    {
      throw new SQLException("invalid timestamp: " + value, "22008", 1861);
    }
  }

  private static int digitsLen(String s, int from, int max)
  {
    int i = from;
    while (i < s.length() && i - from < max && Character.isDigit(s.charAt(i))) i++;
    return i - from;
  }

  private static String digits(String s, int from, int max, String format) throws SQLException
  {
    int n = digitsLen(s, from, max);
    if (n == 0) throw new SQLException("literal does not match format string: " + s + " / " + format, "22007", 1861);
    return s.substring(from, from + n);
  }
}
