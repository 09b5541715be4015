package oracle.jms;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace facade of the JMS layer. The trace level is read once, when the class is loaded, from
 * the system property oracle.jms.traceLevel (default 0, tracing off). A call writes to
 * System.err only when its level is at most the trace level:
 * <ul>
 * <li>1 internal errors, XA and timing</li>
 * <li>2 (rarely used)</li>
 * <li>3 errors and important events</li>
 * <li>4 method entry and exit</li>
 * <li>5 details</li>
 * <li>6 raw debug output of println</li>
 * </ul>
 * Callers build their text before the call, so an off trace costs one comparison per call and
 * nothing more.
 *
 * <p>The class is not final: oracle.AQ.AQOracleDebug extends it so that both layers share one
 * trace and one level.
 */
public class AQjmsOracleDebug
{
  /**
   * Name of the system property holding the trace level, a number from 0 (off) to 6. A value
   * that is not a number leaves tracing off.
   */
  public static final String TRACE_LEVEL_PROPERTY = "oracle.jms.traceLevel";

  /**
   * Level at which println writes its raw text.
   */
  static final int PRINTLN_LEVEL = 6;

  /**
   * The trace level in force, fixed at class load.
   */
  private static final int s_traceLevel = readTraceLevel();

  /**
   * Only subclasses, such as the trace facade of the oracle.AQ layer, create instances; every
   * member is static.
   */
  protected AQjmsOracleDebug()
  {
  }

  /**
   * Returns the trace level read from oracle.jms.traceLevel, 0 when tracing is off.
   */
  public static int getTraceLevel()
  {
    // Fixed at class load, so setting the property later has no effect.
    return s_traceLevel;
  }

  /**
   * Writes "where: msg" when level is at most the trace level.
   */
  public static void trace(int level, String where, String msg)
  {
    // This comparison is the only cost when the level is off; no date or text is built.
    if (level > s_traceLevel)
      return;

    write(level, "", where, msg, null);
  }

  /**
   * Writes the exception and its stack trace when level is at most the trace level.
   */
  public static void traceEx(int level, String where, Throwable ex)
  {
    if (level > s_traceLevel)
      return;

    write(level, "EXCEPTION ", where, String.valueOf(ex), ex);
  }

  /**
   * Like traceEx, for errors (java.lang.Error and its subclasses, such as the selector token
   * manager's TokenMgrError) that the caller catches and turns into a JMS error.
   */
  public static void traceErr(int level, String where, Throwable err)
  {
    if (level > s_traceLevel)
      return;

    write(level, "ERROR ", where, String.valueOf(err), err);
  }

  /**
   * Writes the text as it is, without prefix, at trace level 6 only.
   */
  public static void println(String msg)
  {
    // No record header here, just the text, and only at the highest level.
    if (PRINTLN_LEVEL > s_traceLevel)
      return;

    System.err.println(msg);
  }

  /**
   * One trace record: time, thread, level and origin, then the text and, for an exception, its
   * stack trace. The stream is locked so that records of different threads do not interleave.
   */
  private static void write(int level, String kind, String where, String msg, Throwable ex)
  {
    // Read System.err once, so the header and the stack trace go to the same stream even if
    // System.setErr runs in between.
    PrintStream out = System.err;
    // A new formatter per record, because SimpleDateFormat is not thread-safe; it is only made
    // once a record passes the level check.
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());

    synchronized (out)
    {
      out.println("[AQjms " + time + " " + Thread.currentThread().getName() + " L" + level + "] "
                  + kind + where + ": " + msg);
      if (ex != null)
        ex.printStackTrace(out);
    }
  }

  /**
   * Reads oracle.jms.traceLevel; a missing, non-numeric or negative value, or a security manager
   * refusing the read, gives 0.
   */
  private static int readTraceLevel()
  {
    String value = null;

    try
    {
      value = System.getProperty(TRACE_LEVEL_PROPERTY);
    }
    catch (SecurityException ex)
    {
      return 0;
    }

    if (value == null)
      return 0;

    try
    {
      // Trimmed, so " 5 " reads as 5.
      int level = Integer.parseInt(value.trim());
      // A negative value turns tracing off; any value of 6 or more traces everything, since no
      // call uses a level above 6.
      return (level < 0) ? 0 : level;
    }
    catch (NumberFormatException ex)
    {
      return 0;
    }
  }
}
